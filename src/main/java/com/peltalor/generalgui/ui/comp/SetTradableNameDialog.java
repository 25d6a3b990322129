/*
 * A modal-less popup for editing the full and short display names of a MutableDisplayName, with
 * the text fields prefilled from its current values. Every edit to either field re-checks whether
 * OK may be enabled. OK writes back only the names that changed, Cancel leaves them untouched, and
 * Reset sets both to null. Each of the three buttons then hides the dialog rather than disposing
 * of it.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.generalgui.branding.Branding;
import com.peltalor.swingext.LabelEditLayout;
import com.peltalor.swingext.desktop.BaseDialog;
import com.peltalor.util.MutableDisplayName;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Popup box to let the user set the full and short display names of a tradable.
 * Reset clears both names.
 * <br><br>
 */
public class SetTradableNameDialog
        extends BaseDialog
        implements ActionListener, DocumentListener {

    // Internationalisation detail
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    /**
     * These are keys into the ui_resources bundle. The full-name and short-name texts are also
     * used as the LabelEditLayout constraints, so they become the field labels.
     */
    public static final String
            TRADABLE_EDITOR_TITLE_RESOURCE_NAME = "TradableNameEditorTitle",
            TRADABLE_SHORTNAME_RESOURCE_NAME = "TradableNameEditorShortName",
            TRADABLE_FULLNAME_RESOURCE_NAME = "TradableNameEditorFullName",
            TRADABLE_EDITOR_OK_RESOURCE_NAME = "OK",
            TRADABLE_EDITOR_CANCEL_RESOURCE_NAME = "Cancel",
            TRADABLE_EDITOR_RESET_RESOURCE_NAME = "ResetText";

    /**
     * The object being edited. It is read once when the fields are built and written only from the
     * OK and Reset branches.
     */
    MutableDisplayName tradableName;
    JTextField fullNameField, shortNameField;
    JButton okButton = new JButton(bundle.getString(TRADABLE_EDITOR_OK_RESOURCE_NAME));
    JButton cancelButton = new JButton(bundle.getString(TRADABLE_EDITOR_CANCEL_RESOURCE_NAME));
    JButton resetButton = new JButton(bundle.getString(TRADABLE_EDITOR_RESET_RESOURCE_NAME));

    /**
     * Constructor for dialog.
     *
     * @param forTradable the MutableDisplayName to access as class properties
     */
    public SetTradableNameDialog(MutableDisplayName forTradable) {
        tradableName = forTradable;

        buildLayout();
        // The dialog is packed after the layout is built, so its size fits the fields and buttons.
        pack();
    }

    private void buildLayout() {
        setTitle(bundle.getString(TRADABLE_EDITOR_TITLE_RESOURCE_NAME));
        setIconImage(Branding.getIconImage().getImage());
        // OK starts enabled even if a prefilled name is blank. Its state is only recomputed once a
        // field's document changes.
        fullNameField = new JTextField(tradableName.getFullDisplayName());
        shortNameField = new JTextField(tradableName.getShortDisplayName());

        fullNameField.getDocument().addDocumentListener(this);
        shortNameField.getDocument().addDocumentListener(this);

        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        JPanel inputPanel = new JPanel(new LabelEditLayout());
        contentPane.add(inputPanel, BorderLayout.CENTER);

        // The resource string passed here is the label that LabelEditLayout shows beside the
        // field.
        inputPanel.add(fullNameField, bundle.getString(TRADABLE_FULLNAME_RESOURCE_NAME));
        inputPanel.add(shortNameField, bundle.getString(TRADABLE_SHORTNAME_RESOURCE_NAME));

        JPanel buttonPanel = new JPanel(new FlowLayout());
        buttonPanel.add(resetButton);
        buttonPanel.add(cancelButton);
        buttonPanel.add(okButton);

        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        resetButton.addActionListener(this);
        contentPane.add(buttonPanel, BorderLayout.SOUTH);
    }

    public void actionPerformed(ActionEvent actionEvent) {
        if (actionEvent.getSource() == okButton) {
            // The setter is only called when the text differs from the stored name, so an
            // untouched field causes no write.
            if (!tradableName.getFullDisplayName().equals(fullNameField.getText())) {
                tradableName.setFullDisplayName(fullNameField.getText());
            }
            if (!tradableName.getShortDisplayName().equals(shortNameField.getText())) {
                tradableName.setShortDisplayName(shortNameField.getText());
            }
            setVisible(false);
        } else if (actionEvent.getSource() == cancelButton) {
            setVisible(false);
        } else if (actionEvent.getSource() == resetButton) {
            // The short name is cleared before the full name. The typed field text is ignored on
            // this path.
            tradableName.setShortDisplayName(null);
            tradableName.setFullDisplayName(null);
            setVisible(false);
        }
        else {
        	// Any action source other than the three buttons just re-evaluates the OK state.
        	updateOkButton();
        }
    }

    private void updateOkButton() {
        String fullName = fullNameField.getText();
        String shortName = shortNameField.getText();
        // Both names must contain a non-whitespace character. For example, a full name "Acme" with
        // a short name of "  " trims to length 0 and disables OK.
        if ( (fullName != null && fullName.trim().length() > 0) &&
        	 (shortName != null && shortName.trim().length() > 0) ) {
        	okButton.setEnabled(true);
        }
        else {
        	okButton.setEnabled(false);
        }
    }

	/* (non-Javadoc)
	 * @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
	 */
	public void insertUpdate(DocumentEvent e) {
		updateOkButton();

	}

	/* (non-Javadoc)
	 * @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
	 */
	public void removeUpdate(DocumentEvent e) {
		updateOkButton();

	}

	/* (non-Javadoc)
	 * @see javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent)
	 */
	public void changedUpdate(DocumentEvent e) {
		// Attribute-only changes also go through the same check. The check only reads the field
		// text.
		updateOkButton();

	}
}
