/*
 * Dialog that offers the session's accounts as a grid of toggle buttons, with an optional top
 * button for no account, all in one ButtonGroup so that at most one is selected. Clicks go
 * straight to the ActionListener given at construction, and each account button's action command
 * is its label. The account list comes from the account-group context of the parent component. An
 * inner listener subscribed to that context reselects the matching button when the default account
 * changes, and rebuilds the whole grid through refresh when the chosen accounts change; dispose
 * unsubscribes it.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.context.TraderAccountGroupContext;
import com.peltalor.swingext.desktop.BaseDialog;
import com.peltalor.util.Disposable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.ListModel;
import javax.swing.UIManager;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class AccountPopupDlg extends BaseDialog implements Disposable{

  private ActionListener actionListener;
  private AbstractTradable2 traderAccount;
  private List<AbstractButton> accountButtons;
  private String nullSelectionName;
  private JToggleButton nullButton;
  private JPanel buttonPanel;
  private JScrollPane scrollPane;
  private ButtonGroup buttonGroup;
  private AccountChangListener changeListener;
  private TraderAccountGroupContext accountGroupContext;
  private Component parentComponent;
  private ComboBoxModel accountModel;

  public AccountPopupDlg(JDialog parent, Component parentComponent, AbstractTradable2 traderAccount, ActionListener target, String nullSelectionName) {
      super(parent);
      initialize(parentComponent,traderAccount,target,nullSelectionName);
  }

  public AccountPopupDlg(JFrame parent, Component parentComponent, AbstractTradable2 traderAccount, ActionListener target, String nullSelectionName) {
      super(parent);
      initialize(parentComponent,traderAccount,target,nullSelectionName);
  }

  private void initialize(Component parentComponent, AbstractTradable2 traderAccount, ActionListener target, String nullSelectionName){
      this.traderAccount = traderAccount;
      actionListener = target;
      this.nullSelectionName = nullSelectionName;
      // The fields are set before buildUi runs, because it reads parentComponent and
      // nullSelectionName.
      this.parentComponent = parentComponent;
      buildUi();
  }

  protected void buildUi(){
      accountGroupContext = SessionContext.getSessionContext().getAccountGroupContext(parentComponent);
      // The null filter is cast so that the String overload is chosen.
      accountModel = accountGroupContext.getFilteredAccounts((String)null);
      // refresh disposes the previous listener first, so only one stays subscribed to the context.
      changeListener = new AccountChangListener(accountModel);
      accountButtons = new ArrayList<AbstractButton>(accountModel.getSize());
      buttonGroup = new ButtonGroup();
      JToggleButton aButton = null;
      if(nullSelectionName != null){
          nullButton = new JToggleButton(nullSelectionName);
          nullButton.setBackground(Color.GREEN.brighter());
          buttonGroup.add(nullButton);
          nullButton.addActionListener(actionListener);
          add(nullButton,BorderLayout.NORTH);
      }
      int numberOfAccounts = accountModel.getSize();
      // Exactly one account gets one column; any other count, zero included, gets two.
      int columns = (numberOfAccounts == 1) ? 1 : 2;
      buttonPanel = new JPanel(new GridLayout(0,columns));
      for(int i = 0; i < numberOfAccounts; i++){
          AbstractTradable2 account = (AbstractTradable2)accountModel.getElementAt(i);
          String accountName = account.toString();
          aButton = new JToggleButton(accountName);
          // Accounts that are not hidden get red text.
          if(!account.isHidden()){
            aButton.setForeground(Color.RED);
          }
          buttonGroup.add(aButton);
          accountButtons.add(aButton);
          // The label doubles as the action command, so the receiving listener sees the account's
          // toString text.
          aButton.setActionCommand(aButton.getText());
          aButton.addActionListener(actionListener);
          // Account buttons cannot take keyboard focus.
          aButton.setFocusable(false);
          buttonPanel.add(aButton);
      }
      // An odd count in two columns gets a disabled filler so the last row is full; 5 accounts
      // make 6 cells.
      if(columns > 1 && (numberOfAccounts % 2) != 0){
       JToggleButton fillerButton = new JToggleButton();
       fillerButton.setEnabled(false);
       buttonPanel.add(fillerButton);
      }
      // aButton is still null when there are no accounts; the height is then unused. Rows are
      // count / 2 + 1, e.g. 3 for 5.
      scrollPane = createScrollPane(buttonPanel, (numberOfAccounts / 2) + 1,aButton != null ? aButton.getPreferredSize().height : 0);
      add(scrollPane,BorderLayout.CENTER);
  }

  /**
   * The dialog is disposed first, then the context listener is removed; the listener's own dispose
   * also reselects the context's current account.
   */
  public void dispose() {
    super.dispose();
    if(changeListener != null){
      changeListener.dispose();
    }
  }

  public void refresh(){
      // The old listener, scroll pane and null button are removed; buildUi then adds new ones.
      if(changeListener != null){
        changeListener.dispose();
      }
      if(scrollPane != null){
          remove(scrollPane);
      }
      if(nullButton != null){
          remove(nullButton);
      }
      accountButtons = null;
      buttonGroup = null;
      buttonPanel = null;
      buildUi();
      // pack resizes the dialog to fit the rebuilt grid, which may have a different number of
      // rows.
      pack();
  }

  public void setSelectedAccount(final AbstractTradable2 account){
      // The old selection is cleared first, so an account with no matching button leaves nothing
      // selected.
      if(buttonGroup != null)
        buttonGroup.clearSelection();
      
      if(account == null){
          // With no null button, a null account just leaves the group cleared.
          if(nullButton != null && nullSelectionName != null){
            nullButton.setSelected(true);
          }
          return;
      }
      String name = account.toString();
      // Buttons are matched by their label text against the account's toString, and the first
      // match wins if two accounts share a name.
      for (AbstractButton button : accountButtons) {
        if(button.getText().equals(name)){
          button.setSelected(true);
          return;
        }
      }
  }

  private JScrollPane createScrollPane(Component toScroll, int entriesInPanel, int buttonHeight){
      JScrollPane pane = new JScrollPane(toScroll,
      JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      Dimension preferedSize = pane.getPreferredSize();
      int height = preferedSize.height;
      // The cap applies only above 15 rows, which means 30 or more accounts. With 30 accounts
      // entriesInPanel is 16 and the height becomes 15 button heights; otherwise the pane's own
      // preferred height is used.
      if(entriesInPanel > 15){
          height = (buttonHeight * 15);
      }
      // The scroll bar width is added to the pane's width so that a vertical bar does not cover
      // the buttons.
      pane.setPreferredSize(new Dimension(pane.getPreferredSize().width + UIManager.getInt("ScrollBar.width"),height));
      pane.setWheelScrollingEnabled(true);
      return pane;
  }

  private class AccountChangListener implements Disposable, PropertyChangeListener, ListDataListener{

      /**
       * Each instance subscribes to both context properties when it is created, so it must be
       * disposed to unsubscribe.
       */
      AccountChangListener(ListModel model){
          accountGroupContext.addPropertyChangeListener("SELECTED_DEFAULT_TRADER_ACCOUNT",this);
          accountGroupContext.addPropertyChangeListener("SELECTED_TRADER_ACCOUNTS_CHANGED",this);
      }

      public void propertyChange(PropertyChangeEvent evt) {
          if(evt.getPropertyName().equals("SELECTED_DEFAULT_TRADER_ACCOUNT")){
              // The default account is read from the context itself, not from the event's values.
              AccountPopupDlg.this.setSelectedAccount(accountGroupContext.getSelectedAccount());
          }else if(evt.getPropertyName().equals("SELECTED_TRADER_ACCOUNTS_CHANGED")){
              refresh();
          }
      }

      /**
       * Any interval or contents change reported here hides the dialog.
       */
      public void intervalAdded(ListDataEvent e) {
          AccountPopupDlg.this.setVisible(false);
      }

      public void intervalRemoved(ListDataEvent e) {
          AccountPopupDlg.this.setVisible(false);
      }

      public void contentsChanged(ListDataEvent e) {
          AccountPopupDlg.this.setVisible(false);
      }

      public void dispose() {
        accountGroupContext.removePropertyChangeListener("SELECTED_DEFAULT_TRADER_ACCOUNT",this);
        accountGroupContext.removePropertyChangeListener("SELECTED_TRADER_ACCOUNTS_CHANGED",this);
        AccountPopupDlg.this.setSelectedAccount(accountGroupContext.getSelectedAccount());
      }
  }
}
