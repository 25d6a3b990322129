/*
 * A Swing panel keeps an account group as two account lists, selected and available, shows them
 * through an AccountGroupPanel, and pushes the selected list and default account into the
 * TraderAccountGroupContext that the session returns for the parent component. The constructor can
 * fill the selected list from the data source's accounts. It then picks a default account, from
 * the enclosing tab in JTrader sessions or else from the data source, and checks it against the
 * session contract model. Moves between the lists go through assignAccounts and deselectAccounts,
 * which refresh the context. saveState and loadState keep the lists in Preferences by account
 * name, and each time the tab is activated the listener rebuilds the available list and drops
 * stale selections.
 */
package com.peltalor.tools.accounts;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.model.InstrumentTableModel;
import com.peltalor.generalgui.jwt.JWTWindowPane;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.context.TraderAccountGroupContext;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.tabbing.TabComponentHolder;
import com.peltalor.generalgui.ui.tabbing.TabbableComponent;
import com.peltalor.swingext.BasicAction;
import com.peltalor.util.Utils;
import com.peltalor.util.help.HelpAware;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.ListModel;

public class AccountGroup extends JPanel implements TabComponentHolder, HelpAware
{
   /**
    * Supplies the text of the invalid-account warning that validateAccount posts.
    */
   private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
   
   /**
    * Preferences keys: two child nodes hold the account lists, and plain keys hold the default
    * account name, the grid font and the select-all flag.
    */
   private static final String AVAILABLE_ACCOUNTS_NODE = "AVAILABLE_ACCOUNTS_NODE";
   private static final String SELECTED_ACCOUNTS_NODE = "SELECTED_ACCOUNTS_NODE";
   private static final String GROUP_DEFAULT_ACCOUNT = "GROUP_DEFAULT_ACCOUNT";
   private static final String FONT_KEY = "FONT_KEY";
   private static final String SELECT_ALL_NODE = "selectAll";

   /**
    * Moves made here add an account to one of the two models and remove it from the other.
    */
   private AccountsTableModel m_unselectedAccounts;
   private GroupSelectionListener m_groupSelectionListener;

   private String m_groupName;
   private AccountGroupPanel m_accountGroupPanel;
   /**
    * Decides which TraderAccountGroupContext the session hands back; it is null when the
    * two-argument constructor is used.
    */
   private Component parentComponent;

   /**
    * Assigned only with the result of validateAccount.
    */
   private AbstractTradable2 m_defaultAccount;
   private AbstractTradable2 m_savedDefaultAccount;
   private AccountsTableModel m_selectedAccounts;



   /**
    * Passes a null parent component, so context lookups use null.
    */
   public AccountGroup(String groupName, boolean include_all)
   {
      this(null, groupName, include_all);
   }

   public AccountGroup(Component component, String groupName, boolean includeAll)
   {
      this.parentComponent = component;
      setLayout(new BorderLayout());
      m_groupName = groupName;

      ListModel contractModel = SessionContext.getSessionContext().getSession().getDataSource().getAccounts();
      m_groupSelectionListener = new GroupSelectionListener();
      m_unselectedAccounts = new AccountsTableModel(false, this);
      m_selectedAccounts = new AccountsTableModel(true, this);
      // With includeAll, every data-source account starts out selected. The available list stays
      // empty until the tab is activated.
      if(includeAll) {
         for(int j = 0; j < contractModel.getSize(); j++) {
            AbstractTradable2 contract = (AbstractTradable2)contractModel.getElementAt(j);
            m_selectedAccounts.addAccount(contract);
         }
      }
      // The panel must exist before setDefaultAccount runs, because that method looks up the tab
      // from the panel and scrolls it.
      m_accountGroupPanel = new AccountGroupPanel(this);
      if(SessionContext.getSessionContext().isJTrader()) {
         // The panel is not yet added to this container, so the tab lookup may return null; the
         // data-source default is then used.
         TabbableComponent tc = TabbableComponent.findTabbableComponent(m_accountGroupPanel);
         if (tc != null) {
            m_savedDefaultAccount = TabbableComponent.findTabbableComponent(m_accountGroupPanel).getAccount();
         }
      }
      if(m_savedDefaultAccount == null) {
         m_savedDefaultAccount = SessionContext.getSessionContext().getSession().getDataSource().getDefaultAccount();
      }
      setDefaultAccount(m_savedDefaultAccount);
      add(m_accountGroupPanel, BorderLayout.CENTER);
   }

   /**
    * Adds to the selected list, removes from the available list, then sends the selected model and
    * the default account to the context.
    */
   void assignAccounts(AbstractTradable2[] selected)
   {
      List accounts = Arrays.asList(selected);
      m_selectedAccounts.addAccounts(accounts);
      m_unselectedAccounts.removeAccounts(accounts);
      refreshContext();
   }

   private void refreshContext()
   {
      TraderAccountGroupContext context = SessionContext.getSessionContext().getAccountGroupContext(parentComponent);
      context.updateAccounts(m_selectedAccounts.getModel(), m_defaultAccount);
   }

   /**
    * Unlike refreshContext, sends only the account list and leaves the default account alone.
    */
   private void refreshAccounts()
   {
      TraderAccountGroupContext context = SessionContext.getSessionContext().getAccountGroupContext(parentComponent);
      context.setAccountList(m_selectedAccounts.getModel());
   }

   /**
    * Does not refresh the context. validateAccount uses it, and its callers send the default
    * account afterwards.
    */
   void selectAccount(AbstractTradable2 account)
   {
      m_selectedAccounts.addAccount(account);
      m_unselectedAccounts.removeAccount((Object)account);
   }

   void deselectAccounts(AbstractTradable2[] selected)
   {
      List accounts = Arrays.asList(selected);
      m_selectedAccounts.removeAccounts(accounts);
      m_unselectedAccounts.addAccounts(accounts);
      refreshContext();
   }

   @Override
   public String getName()
   {
      return m_groupName;
   }

   @Override
   public void setName(String name)
   {
      m_groupName = name;
   }

   public AbstractTradable2 getDefaultAccount()
   {
      return m_defaultAccount;
   }

   public void setDefaultAccount(AbstractTradable2 account)
   {
      setDefaultAccount(account, false);
   }

   /**
    * The account is validated first, so a removed account is replaced before it reaches the tab
    * and the context. The reassign flag goes only to the tab's setAccount; loadState passes true.
    */
   public void setDefaultAccount(AbstractTradable2 defaultAccount, boolean reassign)
   {
      m_defaultAccount = validateAccount(defaultAccount);
      
      if(SessionContext.getSessionContext().isJTrader())  {
         TabbableComponent tc = TabbableComponent.findTabbableComponent(m_accountGroupPanel);
         if(tc != null) {
            tc.setAccount(m_defaultAccount, reassign);
         }
      }
      SessionContext.getSessionContext().getAccountGroupContext(parentComponent).setSelectedAccount(m_defaultAccount);
      m_accountGroupPanel.scrollToCurrentAccount();
   }

   @Override
   public void dispose()
   {
      m_accountGroupPanel = null;
   }


   @Override
   public void saveState(Preferences prefs)
      throws BackingStoreException
   {
      // Preferences.clear removes only this node's own keys. That is why each child node is
      // cleared again before it is rewritten. When all accounts are selected, old child nodes
      // stay, and loadState ignores them.
      prefs.clear();
      if(m_defaultAccount != null) {
         prefs.put(GROUP_DEFAULT_ACCOUNT, m_defaultAccount.getName());
      }
      prefs.putBoolean(SELECT_ALL_NODE, m_accountGroupPanel.isAllSelected());

      if(!m_accountGroupPanel.isAllSelected())
      {
         Preferences availableNode = prefs.node(AVAILABLE_ACCOUNTS_NODE);
         availableNode.clear();
         // Keys are running indices. For example, available accounts A and B are stored as "0"=A
         // and "1"=B.
         int count = 0;
         for(int i = 0; i < m_unselectedAccounts.getAccountCount(); i++) {
            availableNode.put(count++ + "", m_unselectedAccounts.getAccountAt(i).getName());
         }

         Preferences selectedNode = prefs.node(SELECTED_ACCOUNTS_NODE);
         selectedNode.clear();
         count = 0;
         for(int i = 0; i < m_selectedAccounts.getAccountCount(); i++)
         {
            selectedNode.put(count++ + "", m_selectedAccounts.getAccountAt(i).getName());
         }
      }
      prefs.put(FONT_KEY, Utils.fontToString(m_accountGroupPanel.getGridFont()));
   }


   @Override
   public void loadState(Preferences prefs)
      throws BackingStoreException
   {
      // Maps names to contract-model accounts. If two rows share a name, the later row wins.
      // Stored names that are missing from the map are skipped below.
      InstrumentTableModel instModel = SessionContext.getSessionContext().getContractModel();
      Map accountMap = new HashMap();
      for(int i = 0; i < instModel.getRowCount(); i++) {
         AbstractTradable2 account = instModel.getInstrumentAt(i);
         accountMap.put(account.getName(), account);
      }

      boolean selectAll = prefs.getBoolean(SELECT_ALL_NODE, false);
      if(selectAll) 
      {
         assignAccounts((AbstractTradable2[])accountMap.values().toArray(new AbstractTradable2[0]));
         m_accountGroupPanel.setSelectAll(selectAll);
      } else {
         // The available list is read before the selected list. An account named in both ends up
         // selected, because the selected pass runs last.
         if(prefs.nodeExists(AVAILABLE_ACCOUNTS_NODE))
         {
            Preferences availableNode = prefs.node(AVAILABLE_ACCOUNTS_NODE);
            String[] keys = availableNode.keys();
            for(int i = 0; i < keys.length; i++)
            {
               AbstractTradable2 account = (AbstractTradable2)accountMap.get(availableNode.get(keys[i], null));
               if(account != null)
               {
                  m_unselectedAccounts.addAccount(account);
                  m_selectedAccounts.removeAccount((Object)account);
               }
            }
         }
         if(prefs.nodeExists(SELECTED_ACCOUNTS_NODE))
         {
            Preferences selectedNode = prefs.node(SELECTED_ACCOUNTS_NODE);
            String[] keys = selectedNode.keys();
            for(int i = 0; i < keys.length; i++)
            {
               AbstractTradable2 account = (AbstractTradable2)accountMap.get(selectedNode.get(keys[i], null));
               if(account != null)
               {
                  m_selectedAccounts.addAccount(account);
                  m_unselectedAccounts.removeAccount((Object)account);
               }
            }
         }
      }
      m_accountGroupPanel.setGridFont(prefs.get(FONT_KEY, Utils.fontToString(GUISettings.getGeneralSettings().getFont())));
      // Only the list is sent here. The default account follows through setDefaultAccount.
      refreshAccounts();
      String defaultAcctName = prefs.get(GROUP_DEFAULT_ACCOUNT, null);
      // A missing or blank name keeps the default chosen in the constructor. A name not in the map
      // gives null, so validateAccount posts the warning and the default becomes null.
      if(defaultAcctName != null && defaultAcctName.trim().length() > 0)
      {
         setDefaultAccount((AbstractTradable2)accountMap.get(defaultAcctName), true);
      }
   }



//------------------------
//------------------------
//TabComponentHolder implementation
//------------------------
//------------------------
   @Override
   public JComponent getContentComponent()
   {
      return this;
   }

   @Override
   public void setActions(Action[] actions)
   {
      // A null entry becomes a menu separator.
      for(int i = 0; i < actions.length; i++)
         if(actions[i] == null)
            m_accountGroupPanel.getPopupMenu().addSeparator();
         else
            m_accountGroupPanel.getPopupMenu().add(actions[i]);
   }

   @Override
   public TabbableComponent.TabEventListener getTabEventListener()
   {
      return m_groupSelectionListener;
   }


   private class GroupSelectionListener  implements TabbableComponent.TabEventListener
   {
      @Override
      public void componentActivated(JComponent component, boolean activated)
      {
         // Only activation of this group's own panel triggers the rebuild.
         if(component == m_accountGroupPanel)
         {
            if(activated)
            {
               // Rebuilds the available list. Each contract-model row that is not in the selected
               // list is added to it.
               m_unselectedAccounts.clearAccounts();
               InstrumentTableModel contractModel = SessionContext.getSessionContext().getContractModel();
               Set allContracts = new HashSet();
               List clonedSet2 = new ArrayList();
               List clonedSet1 = new ArrayList();
               for(int j = 0; j < contractModel.getRowCount(); j++)
               {
                  AbstractTradable2 contract = contractModel.getInstrumentAt(j);
                  allContracts.add(contract);
                  if(m_selectedAccounts.indexOfAccount(contract) < 0)
                  {
                     clonedSet2.add(contract);
                  } else
                  {
                     clonedSet1.add(contract);
                  }
               }
               m_unselectedAccounts.addAccounts(clonedSet2);
               refreshContext();
               // drop selected accounts that are no longer in the contract model
               for(int k = 0; k < m_selectedAccounts.getAccountCount(); k++)
               {
                  if (!allContracts.contains(m_selectedAccounts.getAccountAt(k)))
                  {
                     // After the entry at k is removed, the next account moves into index k, so k
                     // is decremented to check it. For example, with [A,B,C] and B stale at k=1,
                     // the loop continues at k=1 with C.
                     m_selectedAccounts.removeAccount(Integer.valueOf(k--));
                  }
               }
               // The contract model may have changed since the default was set, so the default is
               // checked again and sent to the context.
               m_defaultAccount = validateAccount(m_defaultAccount);
               SessionContext.getSessionContext().getAccountGroupContext(parentComponent).setSelectedAccount(getDefaultAccount());
            }
         }
      }
   }



   /**
    * Sets the group's default account on the context again and fires a default-account change. It
    * is obtained through createApplyAction.
    */
   private class ApplyAction extends BasicAction
   {
      @Override
      public void actionPerformed(ActionEvent e)
      {
         TraderAccountGroupContext context = SessionContext.getSessionContext().getAccountGroupContext(parentComponent);
         context.setSelectedAccount(getDefaultAccount());
         context.fireDefaultAccountChanged();
      }
   }


   private void showStatusMessage(String msg)
   {
      // Walks up from the panel to the first JWTWindowPane. If there is none, nothing is shown.
      for(Container parent = m_accountGroupPanel.getParent(); parent != null; parent = parent.getParent())
      {
         if(parent instanceof JWTWindowPane)
         {
            JWTWindowPane wPane = (JWTWindowPane)parent;
            wPane.postUserInputMessage(msg, 5);
            break;
         }
      }
   }

   /**
    * The data source's default, which can differ from this group's m_defaultAccount.
    */
   AbstractTradable2 getContextDefaultAccount() {
      return SessionContext.getSessionContext().getSession().getDataSource().getDefaultAccount();
   }
   
   /**
    * Checks the account against the contract model with equals, row by row. If it is not found, it
    * is removed from the selected list, replaced by the data-source default, and that replacement
    * is moved into the selected list. The replacement itself is not checked. A null account skips
    * the scan and returns null. In both invalid cases the warning is posted. For example, a
    * default account dropped from the contract model becomes the data-source default, with a
    * warning.
    */
   private AbstractTradable2 validateAccount(AbstractTradable2 account) {
      boolean valid = false;
      
      if (account != null) {
         InstrumentTableModel contractModel = SessionContext.getSessionContext().getContractModel();
         for(int j = 0; !valid && j < contractModel.getRowCount(); j++)
         {
            valid = account.equals(contractModel.getInstrumentAt(j));
         }
         if(!valid) {
            //account was removed and default needs to be reset
            m_selectedAccounts.removeAccount((Object)account);
            account = getContextDefaultAccount();
            selectAccount(account);
         }
      }
      if(!valid) {
         showStatusMessage(bundle.getString("invalidAccountWarning"));//NOI18N
      }
      return account;
   }

   /**
    * Returns the live model, not a copy, so changes made through it affect this group.
    */
   AccountsTableModel getAvailableAccounts() {
      return m_unselectedAccounts;
   }
   
   AccountsTableModel getSelectedAccounts() {
      return m_selectedAccounts;
   }

   BasicAction createApplyAction()
   {
      return new ApplyAction();
   }


   /**
    * Fixed help topic for every account group.
    */
   @Override
   public String getHelpId() {
      return "Accounts"; //NOI18N
   }
}
