package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.swingext.FormComboBox;
import com.peltalor.util.WildcardListModel;

import java.awt.Dimension;

import javax.swing.ComboBoxModel;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import org.apache.log4j.Logger;

/**
 * Account ComboBox
 */
public class AccountComboBox extends FormComboBox {
  private static Logger logger = Logger.getLogger(AccountComboBox.class);
  /**
   * default width of editor field
   */
  public static final int DEFAULT_FIELD_WIDTH = 12;

  private String nullSelectionName;

  // Select account when typing in editor field if an unambiguous match is found.
  private boolean autoSelectEnabled = true;

  /**
   * Creates a new account combo box without wildcard matching.
   *
   * @param model - the ComboBoxModel for the field
   */
  public AccountComboBox(ComboBoxModel model) {
    this(model, DEFAULT_FIELD_WIDTH, 0, null);
  }


  /**
   * Creates a new account combo box without wildcard matching.
   *
   * @param model               - the ComboBoxModel for the field
   * @param nameOfNullSelection - the text that stands for no account
   */
  public AccountComboBox(ComboBoxModel model, String nameOfNullSelection) {
    this(model, DEFAULT_FIELD_WIDTH, 0, nameOfNullSelection);
  }

  /**
   * Creates a new account combo box.
   *
   * @param model         - the ComboBoxModel for the field
   * @param widthInChars  - the width of the field in number of characters
   * @param wildcardStyle - the type of completion to use; 0 leaves the model unwrapped.
   */
  public AccountComboBox(ComboBoxModel model, int widthInChars, final int wildcardStyle, String nameOfNullSelection) {
    // A style of 0 uses the model unchanged; any other value wraps it in a WildcardListModel.
    super((wildcardStyle == 0 ? model : new WildcardListModel(model, wildcardStyle)), widthInChars);
    setAllowsVariablePopupWidth(true);
    setPopupRenderer(getRenderer());
    setEditable(true);
    setCompletionEnabled(true);
    setStrictCompletionEnabled(true);

    nullSelectionName = nameOfNullSelection;

    final JTextField textField = (JTextField) getEditor().getEditorComponent();
    textField.setDocument(new PlainDocument() {
      // After each inserted piece of text, the whole field text is matched against account display
      // names.
      public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        super.insertString(offs, str, a);

        String match = textField.getText();
        // If enabled, select account when unambiguous match is found.
        if (isAutoSelectEnabled() && match != null && match.length() > 0) {
          AbstractTradable2 account = findAccount(match);
          // Selection is only set when the match differs from the current item, which keeps
          // repeated keystrokes from re-selecting.
          if (account != getSelectedItem() && account != null)
            setSelectedItem(account);
        }
      }
    });

    // The field starts with the model's selection, or its first element when none is selected, or
    // empty for an empty model.
    Object selected = model.getSelectedItem();
    if (selected == null && model.getSize() > 0)
      selected = model.getElementAt(0);

    textField.setText(selected != null ? selected.toString() : "");
  }

  /**
   * @see javax.swing.JComponent#getMaximumSize()
   */
  public Dimension getMaximumSize() {
    return getPreferredSize();
  }

  /**
   * Find account by searching for a matching display-name.
   *
   * @param displayName The search string.
   * @return Returns account with matching display-name or null.
   */
  public AbstractTradable2 findAccount(final String displayName) {
    // The null-selection text maps to no account. A null displayName throws here.
    if (displayName.equals(nullSelectionName))
      return null;

    for (int index = 0; index < getModel().getSize(); index++) {
      // Only accept accounts
      Object object = getModel().getElementAt(index);
      // Elements that are not accounts, such as a null entry, are skipped.
      if (!(object instanceof AbstractTradable2))
        continue;

      AbstractTradable2 account = (AbstractTradable2) object;
      // Matching uses the exact full display name; the first equal one in model order wins.
      if (displayName.equals(account.getFullDisplayName()))
        return account;
    }

    return null;
  }

  public boolean isAutoSelectEnabled() {
    return autoSelectEnabled;
  }

  /**
   * If true, then selection will follow unambigiuous matches during completion. Enabled by default.
   *
   * @param autoSelectEnabled
   */
  public void setAutoSelectEnabled(boolean autoSelectEnabled) {
    this.autoSelectEnabled = autoSelectEnabled;
  }

}
