/*
 * Lets the user rename one favourites node in a small dialog. The dialog has a text field filled
 * with the node's current label, plus Reset, Cancel and OK buttons. Typing fires the document
 * listener, which keeps OK disabled while the text is blank. Each button writes its result into
 * the node through setUserDefinedName, or leaves the node alone, and then hides the dialog. The
 * dialog holds no result of its own; the node carries it.
 */
package com.peltalor.generalgui.ui.selector.favourites;

import com.peltalor.generalgui.branding.Branding;
import com.peltalor.swingext.LabelEditLayout;
import com.peltalor.swingext.desktop.BaseDialog;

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
 * A dialog shown to the user when the user wishes to change the name of a tree node in the Favourites tree.
 */
public class ChangeFavouritesNameDialog extends BaseDialog implements ActionListener, DocumentListener {    
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    
    private FavouritesNode favourite;
    
    JTextField nameField;
    
    JButton okButton = new JButton(bundle.getString("OK"));
    JButton cancelButton = new JButton(bundle.getString("Cancel"));
    JButton resetButton = new JButton(bundle.getString("ResetText"));
    
    public ChangeFavouritesNameDialog(FavouritesNode node) {
        // The node must be assigned before buildLayout runs, because buildLayout fills the text
        // field from the node's toString. pack then sizes the window to the finished layout.
        this.favourite = node;

        buildLayout();
        
        pack();
    }
    
    private void buildLayout() {
        setTitle(bundle.getString("SelectorFavouritesRenameDialogTitle"));
        setIconImage(Branding.getIconImage().getImage());

        nameField = new JTextField(favourite.toString());
        // The listener is added after the initial text is set, so that text fires no check. OK
        // therefore starts enabled even if the prefilled text is blank.
        nameField.getDocument().addDocumentListener(this);

        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());
        
        JPanel textPanel = new JPanel(new LabelEditLayout());
        contentPane.add(textPanel, BorderLayout.CENTER);
        
        textPanel.add(nameField, bundle.getString("SelectorFavouritesRenameDialogLabel"));
        
        JPanel buttonPanel = new JPanel(new FlowLayout());
        buttonPanel.add(resetButton);
        buttonPanel.add(cancelButton);
        buttonPanel.add(okButton);
        
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        resetButton.addActionListener(this);
        
        contentPane.add(buttonPanel, BorderLayout.SOUTH);
    }
    
    /**
     * OK stores the typed text, Cancel changes nothing, and Reset clears the user name. Each of
     * these only hides the dialog and does not dispose it. Any other event source that reaches
     * this method only re-checks the OK button.
     */
    @Override public void actionPerformed(ActionEvent ake) {
        if (ake.getSource() == okButton) {
            // Only update favourite name if it has changed
            if (!favourite.toString().equals(nameField.getText())) {
                // Comparing with toString means text equal to the label already shown stores
                // nothing. For example, accepting an untouched generated name keeps the node's
                // user name null.
                favourite.setUserDefinedName(nameField.getText());
            }
            setVisible(false);
        }
        else if (ake.getSource() == cancelButton) {
            setVisible(false);
        }
        else if (ake.getSource() == resetButton) {
            // Reset the name so that the node uses the default, generated name.
            favourite.setUserDefinedName(null);
            setVisible(false);
        }
        else {
            updateOkButtonState();
        }
    }
    
    private void updateOkButtonState() {
        String text = nameField.getText();
        // Trimming makes whitespace-only input count as empty, so "   " disables OK just as ""
        // does.
        if (text == null || text.trim().length() <= 0) {
            okButton.setEnabled(false);
        }
        else {
            okButton.setEnabled(true);
        }
    }
    
    /**
     * All three document callbacks, including attribute changes, run the same blank check.
     */
    public void insertUpdate(DocumentEvent de) {
        updateOkButtonState();
    }
    
    public void removeUpdate(DocumentEvent de) {
        updateOkButtonState();
    }
    
    public void changedUpdate(DocumentEvent de) {
        updateOkButtonState();
    }
}
