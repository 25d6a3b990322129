/*
 * Shows a modal dialog that puts a caller-supplied component above right-aligned OK and Cancel
 * buttons, and records whether OK closed it. The constructor builds, packs and shows the window
 * itself. Because the dialog is modal, setVisible blocks, so the constructor returns only after
 * the dialog is disposed; the caller then reads wasCommitted for the outcome.
 */
package com.peltalor.login;

import com.peltalor.generalgui.branding.Branding;
import com.peltalor.swingext.desktop.BaseDialog;
import com.peltalor.swingext.ImageLoader;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;

class ConfirmDialog extends BaseDialog {
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources"); //$NON-NLS-1$
    private static final Icon OK_ICON = ImageLoader.getOkIcon();
    private static final Icon CANCEL_ICON = ImageLoader.loadImageFromBundle(bundle, "Cancel_image"); //$NON-NLS-1$

    ConfirmDialog(Component content, String dialogTitle) {
        // No owner window; toolkit modality blocks input to every other window of the
        // application's toolkit while this dialog is open.
        super(null, Dialog.ModalityType.TOOLKIT_MODAL);

        setTitle(dialogTitle);
        setModal(true);
        setLocationRelativeTo(null);
        setResizable(false);
        setIconImage(Branding.getIconImage().getImage());

        layoutContent(content);
    }

    /** Set when the dialog is closed with OK. */
    private boolean committed = false;

    /**
     * OK and Cancel buttons; both close the dialog, and only OK commits it.
     */
    private JPanel getButtonPanel(Icon okIcon, Icon cancelIcon) {
        JButton okButton = new JButton(bundle.getString("OK"), okIcon); //$NON-NLS-1$
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Set before dispose so the flag is already true when the blocked setVisible call
                // in the constructor returns.
                committed = true;
                dispose();
            }
        });
        JButton cancelButton = new JButton(bundle.getString("Cancel"), cancelIcon); //$NON-NLS-1$
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        // Enter triggers OK; closing the window from its frame leaves committed false, the same as
        // Cancel.
        getRootPane().setDefaultButton(okButton);
        return buttonPanel;
    }

    boolean wasCommitted() {
        return committed;
    }

    private void layoutContent(Component content) {
        setLayout(new BorderLayout());

        JPanel contentPanel = new JPanel(new BorderLayout());
        add(contentPanel, BorderLayout.CENTER);

        contentPanel.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
        contentPanel.add(content, BorderLayout.CENTER);
        contentPanel.add(getButtonPanel(OK_ICON, CANCEL_ICON), BorderLayout.SOUTH);

        pack();
        // Must stay the last step: on a modal dialog this call blocks until OK or Cancel disposes
        // the window.
        setVisible(true);
    }
}
