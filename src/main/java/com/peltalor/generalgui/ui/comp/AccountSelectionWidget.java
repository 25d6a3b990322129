/*
 * Provides an account picker that holds two interchangeable views, stacked in a CardLayout: a
 * read-only text field with a browse button that opens an AccountPopupDlg, and an editable combo
 * box over a filtered account model. The general setting for the account selection method picks
 * the visible card: 1 shows the popup view and 2 the pulldown. Both views read and write the
 * selected account through the OrderHandler at this widget's accountIndex, so the handler is the
 * state they share. Property events from the handler, the trader account group context and the GUI
 * settings refresh the views, hide the popup or switch the card. Calling dispose unregisters those
 * listeners and detaches the pulldown model.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.context.TraderAccountGroupContext;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.settings.GUIGeneralSettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.swingext.desktop.BaseDesktop;
import com.peltalor.util.WildcardListModel;
import com.peltalor.util.Disposable;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.log4j.Logger;

/**
 * The {@link AccountSelectionWidget} is a widget that allows for the selection
 * of an available trading account/broker account. This widget is simply a
 * container for several different Account selection GUI types. See the
 * {@link WidgetGuiType} enum for the supported GUI types.
 */
public class AccountSelectionWidget extends AbstractWidget implements AmendableComponent, Disposable, PropertyChangeListener{

    /**
     * This attribute holds the supported widget GUI types for this class.
     * 
     * @see AccountSelectionWidget#isGuiTypeSupported(AbstractWidget.WidgetGuiType)
     */
    static {
        // Fills the inherited supportedGuiList that isGuiTypeSupported consults. Only POPUP and
        // PULLDOWN are listed, so setGuiType throws for any other type.
        supportedGuiList = Arrays.asList(new WidgetGuiType[]{ WidgetGuiType.POPUP, WidgetGuiType.PULLDOWN });
    }

    /**
     * Action command given to the browse button and fired by the pulldown after each selection, so
     * listeners can recognise an account change.
     */
    public static final String                  ACCOUNT_SELECTION_ACTION = "ACCOUNT_SELECTION_ACTION";

    /**
     * The settings are read again on each use rather than cached, so getContentComponent and
     * setPopupVisible2 follow a changed selection method without a rebuild.
     */
    private final static GUIGeneralSettings     generalSettings          = GUISettings.getGeneralSettings();
    private final static Logger                 logger                   = Logger.getLogger(AccountSelectionWidget.class);
    private final static Color                  DISABLED_COLOR           = Color.RED;
    private final static Color                  NORMAL_COLOR             = new Color(51, 51, 51);
	
	/**
	 * When true, the popup view uses a 2-column field with a small button below it; otherwise it
	 * uses a 15-column field with a "..." button beside it.
	 */
	private Boolean vertical = false;

    /**
     * Slot in the order handler's selected accounts. Several widgets on one handler can each edit
     * a different slot by using different indices.
     */
    private int                                 accountIndex             = 0;
    private String                              title;
    private List<AbstractAccountComponent>      accountComponents        = new LinkedList<AbstractAccountComponent>();

    private OrderHandler                        orderHandler;
    /**
     * accountField and browseButton are created by the popup view's buildGui and accountComboBox
     * by the pulldown's. They live on the outer class so setToolTips, getContentComponent and
     * setEditable2 can reach them once the constructor has run.
     */
    private JTextField                          accountField;
    private String                              toolTip                  = null;
    private JButton                             browseButton;
    private AccountComboBox                     accountComboBox          = null;
    private int                                 tabOrder                 = -1;
    private TraderAccountGroupContext           traderAccountGroupContext;
    /**
     * Used only as a temporary in buildGui2. It ends up holding the pulldown view.
     */
    AbstractAccountComponent                    currentComponent;
    /**
     * Text shown when no account is selected. When it is null, a view given a null account keeps
     * its previous text.
     */
    protected String                            nullSelectionName;

    /**
     * This is the AccountSelectionWidget constructor.
     * 
     * @param title
     *            The title of the AccountSelectionWidget. This title is used
     *            as the title of the account popup dialog.
     * @param orderHandler
     *            The orderHandler to associate with this AccountSelectionWidget.
     */
    public AccountSelectionWidget(String title, OrderHandler orderHandler) {
        this(title, null, orderHandler);
    }
    public AccountSelectionWidget(String title, String nameOfNullSelection, OrderHandler orderHandler) {
        this(title, nameOfNullSelection, orderHandler, false);
    }
    public AccountSelectionWidget(String title, String nameOfNullSelection, OrderHandler orderHandler, boolean vertical) {
        this(title, nameOfNullSelection, orderHandler, vertical, 0);
    }
    /**
     * Order matters here. The handler must be assigned before buildGui2 because both view
     * constructors read the selected account from it. nullSelectionName must be set before
     * buildGui2 because the pulldown filters its model with it. updateGuiType runs last, once both
     * cards exist.
     */
    public AccountSelectionWidget(String title, String nameOfNullSelection, OrderHandler orderHandler, boolean vertical, int index) {
        this.accountIndex = index;
        this.vertical = vertical;
        // A null handler is replaced by a DefaultOrderHandler, so later code calls the handler
        // without null checks.
        if (orderHandler == null) {
            this.orderHandler = new DefaultOrderHandler();
        } else {
            this.orderHandler = orderHandler;
        }
        
        this.orderHandler.addPropertyChangeListener(this);

        this.setNullSelectionName(nameOfNullSelection);
        this.title = title;
        
        // The context is looked up by the handler's parent, so widgets whose handlers share a
        // parent share one trader account group.
        traderAccountGroupContext = SessionContext.getSessionContext().getAccountGroupContext(this.orderHandler.getParent());
        traderAccountGroupContext.addPropertyChangeListener("SELECTED_TRADER_ACCOUNTS_CHANGED", this);
        
        buildGui2();
        updateGuiType();
        GUISettings.getSettings().addSettingsListener(this);
    }

    @Override
    public Component getContentComponent(){
        // Any selection method other than 1, including 2, returns the combo editor. The button is
        // returned only for the popup method.
        Component component;
        // selection method 1 is the popup, 2 the pulldown
        if (generalSettings.getAccountSelectionMethod() == 1){
            component = browseButton;
        } else {
            component = accountComboBox.getEditor().getEditorComponent();
        }
        return component;
    }
    // Methods
    /**
     * This method builds the GUI components of a
     * {@link AccountSelectionWidget}.
     */
    private void buildGui2() {
        // The popup card is added first, and setPopupVisible2 relies on it being at index 0 of
        // accountComponents. CardLayout shows the first added card until updateGuiType switches
        // it.
        setLayout(new CardLayout());
              
        currentComponent = new AccountPopupComponent();
        accountComponents.add(currentComponent);
        add(currentComponent, WidgetGuiType.POPUP.toString());
        
        currentComponent = new AccountPulldownComponent();
        accountComponents.add(currentComponent);
        add(currentComponent, WidgetGuiType.PULLDOWN.toString());

        setOpaque(false);
    }

    public AbstractTradable2 getSelectedAccount() {
        return orderHandler.getSelectedAccount(accountIndex);
    }

    public void setSelectedAccount(AbstractTradable2 acct){
        orderHandler.setSelectedAccount(accountIndex, acct);
    }
    
    /**
     * Scans the session data source's account list linearly and matches on toString(). It returns
     * the first match, or null when nothing matches, and PopupActionListener then stores that null
     * as the selection.
     */
    private AbstractTradable2 findAccountByName(String name){
        ListModel lm = SessionContext.getSessionContext().getSession().getDataSource().getAccounts();
        for(int i = 0 ; i < lm.getSize(); i++){
            AbstractTradable2 account = (AbstractTradable2)lm.getElementAt(i);
            if(account.toString().equals(name)){
                return account;
            }
        }
        return null;
    }

    @Override
    public void setPreferredSize(Dimension d) {
        // Applied to both cards as well, so the hidden card has the same size when it is switched
        // in.
        super.setPreferredSize(d);
        for(AbstractAccountComponent aac : accountComponents){
            aac.setPreferredSize(d);
        }
    }
    
    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        // Hiding the widget also closes any open popup dialog. Showing it again does not reopen
        // the dialog.
        if(!visible){
            setPopupVisible2(null, null, visible);
        }
    }

    // Implemented methods

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // "General" comes from the settings listener: the card is switched and "focusComponents"
        // is fired because getContentComponent may now return a different component.
        // "selectedAccount" comes from the handler and pushes the account into both views.
        // "DeactivatedSelectedOrders" closes the popup. The account group event makes each view
        // display the context's valid account.
        String propertyName = evt.getPropertyName();

        if("General".equals(propertyName)){
            updateGuiType();
            firePropertyChange("focusComponents", null,null);
        } else if ("selectedAccount".equals(propertyName)){
            refreshSelectedAccount();
        } else if ("DeactivatedSelectedOrders".equals(propertyName)){
            setPopupVisible2(null, null, false);
        } else if ("SELECTED_TRADER_ACCOUNTS_CHANGED".equals(propertyName)){
            refreshContextAccounts();
        }
    }

    private void refreshSelectedAccount() {
        // Both views are updated, not only the visible one, so switching cards always shows the
        // current account.
        for(AbstractAccountComponent aac : accountComponents){
            aac.setAccount(orderHandler.getSelectedAccount(accountIndex));
        }
    }
    private void refreshContextAccounts(){
        for(AbstractAccountComponent aac : accountComponents){
            aac.setContextAccounts();
        }
    }
    private void updateGuiType() {
        // Only methods 1 and 2 change the card, and any other value leaves the current card in
        // place. An exception from setGuiType is logged and not rethrown, so the constructor and
        // propertyChange carry on.
        int method = generalSettings.getAccountSelectionMethod();
        try {
            if (method == 2){
                setGuiType(WidgetGuiType.PULLDOWN);
            } else if (method == 1){
                setGuiType(WidgetGuiType.POPUP);
            }
        } catch (Exception e) {
            logger.error("Unsupported GUI type selected: ", e);
        }
    }
    protected void setNullSelectionName(String nullSelectionName){
        this.nullSelectionName = nullSelectionName;
    }

    public String getActionCommand() {
        return ACCOUNT_SELECTION_ACTION;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Cards are shown by the enum's toString, which matches the names used when buildGui2 added
     * them.
     */
    public void setGuiType(WidgetGuiType guiType) throws Exception {
        if (isGuiTypeSupported(guiType)){
            ((CardLayout) getLayout()).show(this, guiType.toString());
        } else {
            throw new Exception("GUI type not supported");
        }
    }
    
    @Override
    public void setEnabled(boolean enabled){
        // The call is passed to both views and does not reach super, so the enabled flag of the
        // widget panel itself is left unchanged.
        for(AbstractAccountComponent aac : accountComponents){
            aac.setEnabled(enabled);
        }
    }
    
    @Override
    public boolean isEnabled(){
        // The loop returns on its first pass, so the result is the state of the popup view, which
        // was added first. It returns false only when the list is empty.
        for(AbstractAccountComponent aac : accountComponents){
            return aac.isEnabled();
        }
        return false;
    }

    // Static methods
    public static synchronized boolean isGuiTypeSupported(WidgetGuiType guiType) {
        // Synchronized static access to the shared list of supported types.
        return supportedGuiList.contains(guiType);
    }

    @Override
    public int getTabOrder() {
        return tabOrder;
    }

    public void setTabOrder(int tabOrder) {
        this.tabOrder = tabOrder;
    }

    /**
     * Contract that each card implements, so the outer widget can pass the same call to every view
     * without knowing its type.
     */
    private abstract class AbstractAccountComponent extends JPanel{

        /**
         * This method allows the {@link JPanel} component to be enabled or
         * disabled.
         * 
         * @param enabled
         *            True to enable the component, false to disable it.
         */
        public abstract void setEnabled(boolean enabled);
        
        public abstract boolean isEnabled();

        /**
         * This method allows the account selector to be editable or not.
         * 
         * @param editable
         *            True for an editable type JTextField, false for Read-Only
         *            type.
         */
        public abstract void setEditable(boolean editable);

        public abstract void setAccount(AbstractTradable2 account);
        
        public abstract void setContextAccounts();

        @Override
        public void setPreferredSize(Dimension d) {
            super.setPreferredSize(d);
        }

        public abstract void setPopupVisible(ManagedWindow desktop, Point p, boolean v);

        public abstract void setAccountFont(Font f);
    }
    
    public void setPopupVisible2(ManagedWindow desktop, Point p, boolean v){
        // Acts only when the first view is the popup view and the selection method is 1. In
        // pulldown mode a call does nothing, so the combo's popup is never toggled through this
        // method.
        AbstractAccountComponent aac = accountComponents.get(0);
        if(aac instanceof AccountPopupComponent && generalSettings.getAccountSelectionMethod() == 1){
            aac.setPopupVisible(desktop, p, v);
        }
    }
    @Override
    public void dispose(){
        // Removes the three listeners registered in the constructor and clears the pulldown's
        // model through resetModel. The popup view's own dispose is not called here.
        orderHandler.removePropertyChangeListener(this);
        for(AbstractAccountComponent aac : accountComponents){
            if(aac instanceof AccountPulldownComponent){
                ((AccountPulldownComponent)aac).resetModel();
            }
        }
        traderAccountGroupContext.removePropertyChangeListener("SELECTED_TRADER_ACCOUNTS_CHANGED", this);

        GUISettings.getSettings().removeSettingsListener(this);
    }
    /**
     * Popup view. A read-only field shows the account, and the button opens an AccountPopupDlg.
     * The dialog is created lazily and its reference is dropped when it is hidden, closed or used,
     * so each component holds at most one dialog.
     */
    public class AccountPopupComponent extends AbstractAccountComponent implements Disposable{

        private BaseDesktop                     desktop;
        private AccountPopupDlg                 accountPopupDlg;
        private PopupWindowListener             popWindowListener;
        private PopupActionListener             popAccountActionListener;

        // Constructors

        /**
         * The default constructor.
         */
        public AccountPopupComponent() {
            // buildGui fills the field with the account's toString. The lines below replace that
            // text with getFullDisplayName, or with nullSelectionName when no account is selected.
            buildGui();

            setNullSelectionName(nullSelectionName);
            
            AbstractTradable2 selectedAccount = getSelectedAccount();
            if(selectedAccount != null){
                accountField.setText(selectedAccount.getFullDisplayName());
            } else if(nullSelectionName != null){
                accountField.setText(nullSelectionName);
            } 
        }
        @Override
        public void setEnabled(boolean enabled) {
            accountField.setEnabled(enabled);
            browseButton.setEnabled(enabled);
        }
        @Override
        public boolean isEnabled() {
            return accountField.isEnabled();
        }
        @Override
        public void setEditable(boolean editable) {
            accountField.setEditable(editable);
        }
        @Override
        public void setContextAccounts() {
            // Shows the account that the context considers valid for the current selection. The
            // result is only displayed and is not written back to the handler here.
            setAccount(traderAccountGroupContext.getValidAccount(getSelectedAccount()));
        }
        @Override
        public void setAccount(AbstractTradable2 account) {
            // With a null account and a null nullSelectionName the field text is left unchanged.
            // An open dialog is kept in step with the displayed account.
            if (account != null) {
                accountField.setText(account.toString());
            } else if(nullSelectionName != null){
                accountField.setText(nullSelectionName);
            }
            if (accountPopupDlg != null) {
                accountPopupDlg.setSelectedAccount(account);
            }
            // Without a widget-level tooltip the field uses its own text as its tooltip; otherwise
            // the widget tooltip set through setToolTips is used.
            if ((AccountSelectionWidget.this.toolTip == null)) {
                if ((accountField.getText() != null) ||
                    (accountField.getText() != "")) {
                    accountField.setToolTipText(accountField.getText());
                }
            } else {
                accountField.setToolTipText(AccountSelectionWidget.this.toolTip);
            }
        }
        @Override
        public void setPreferredSize(Dimension d) {
            super.setPreferredSize(d);
        }
        // Methods
        private void buildGui() {
        	
            setLayout(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                    GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0);

            // The vertical layout has little width, so the field gets 2 columns instead of 15.
            if (vertical)
            	accountField = new JTextField(2);
            else
            	accountField = new JTextField(15);

            accountField.setEditable(false);
            // Recolours the field after each insertion or attribute change. setText with new
            // non-empty text ends in an insertion, so every displayed account triggers a recolour.
            accountField.getDocument().addDocumentListener( new DocumentListener() {
                @Override
                public void removeUpdate(DocumentEvent e) {}
                @Override
                public void insertUpdate(DocumentEvent e) {
                    updateForeground(accountField);
                }
                @Override
                public void changedUpdate(DocumentEvent e) {
                    updateForeground(accountField);
                }
            });

            AbstractTradable2 inAcct = orderHandler.getSelectedAccount(accountIndex);
            if (inAcct != null) {
                accountField.setText(inAcct.toString());
                if (AccountSelectionWidget.this.toolTip == null) {
                    accountField.setToolTipText(accountField.getText());
                } else {
                    accountField.setToolTipText(AccountSelectionWidget.this.toolTip);
                }
            }
            
            add(accountField, gbc);

            // The vertical layout puts the button below the field (gridy); otherwise it sits
            // beside the field (gridx) and fills vertically to match the field's height.
            if (vertical) {
            	browseButton = new JButton();
            	
            	gbc.gridy++;
            	gbc.fill = GridBagConstraints.HORIZONTAL;
            	
            	 browseButton.setMargin(new Insets(2, 2, 2, 2));
            	 browseButton.setPreferredSize(new Dimension(10, 12));
            	
            } else {
            	browseButton = new JButton("...");
            	
            	gbc.gridx++;
            	gbc.fill = GridBagConstraints.VERTICAL;            	
            	
            }
            
            // A zero weight leaves all extra horizontal space to the text field.
            gbc.weightx = 0;
            // This margin replaces the 2-pixel margin that the vertical branch set earlier.
            browseButton.setMargin(GuiUtils.getNoMargin());

            browseButton.setActionCommand(getActionCommand());
            browseButton.addActionListener( new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                	// No desktop or point is passed. Since the button can only be clicked while
                	// visible, the dialog is placed at this component's screen location.
                	showPopup(null, null);
                }
            });
            browseButton.setFocusable(true);
            browseButton.setBorderPainted(true);
            browseButton.setFocusPainted(true);
            browseButton.setRolloverEnabled(true);
            
            // Rollover follows keyboard focus, so a focused button shows the same highlight as one
            // under the mouse.
            browseButton.addFocusListener( new FocusListener() {
                
                @Override
                public void focusLost(FocusEvent e) {
                    browseButton.getModel().setRollover(false);
                }
                @Override
                public void focusGained(FocusEvent e) {
                    browseButton.getModel().setRollover(true);
                }
            });
            
            add(browseButton, gbc);

            setOpaque(false);
        }

        /**
         * On the first call this builds the dialog, owned by the window that holds the desktop
         * when the desktop is a Component, or else the window that holds this view. A JDialog
         * owner passes itself as the second argument and a JFrame owner passes the handler's
         * parent. Any other ancestor, including none, leaves the dialog null and nothing is shown.
         * Later calls only move and refresh the existing dialog. Both paths end by syncing the
         * dialog with the handler's selected account.
         */
        private void showPopup(ManagedWindow desktop, Point p ) {

            if (accountPopupDlg == null) {
                AbstractTradable2 selAcct = orderHandler.getSelectedAccount(accountIndex);

                Window parentWindow = (desktop != null && desktop instanceof Component)?SwingUtilities.getWindowAncestor((Component) desktop) : SwingUtilities.getWindowAncestor(this);

                if (parentWindow instanceof JDialog) {
                    accountPopupDlg = new AccountPopupDlg((JDialog) parentWindow, parentWindow, selAcct, new PopupActionListener(), nullSelectionName);
                } else if (parentWindow instanceof JFrame) {
                      accountPopupDlg = new AccountPopupDlg((JFrame) parentWindow, AccountSelectionWidget.this.orderHandler.getParent(), selAcct, new PopupActionListener(), nullSelectionName);
                }

                if (accountPopupDlg != null) {
                    accountPopupDlg.addWindowListener(new PopupWindowListener());
                    // Positioned at this component's screen location while it is showing;
                    // otherwise the caller's point is used.
                    if(isShowing()){
                        accountPopupDlg.setLocation(this.getLocationOnScreen());
                    } else {
                        accountPopupDlg.setLocation(p);
                    }
                    accountPopupDlg.pack();
                    accountPopupDlg.setTitle(AccountSelectionWidget.this.title);
                    accountPopupDlg.setVisible(true);
                }
            } else {
                if(isShowing()){
                    accountPopupDlg.setLocation(this.getLocationOnScreen());
                } else {
                    accountPopupDlg.setLocation(p);
                }
                accountPopupDlg.refresh();
            }
            if(accountPopupDlg != null){
                accountPopupDlg.setSelectedAccount(orderHandler.getSelectedAccount(accountIndex));
            }
        }
        @Override
        public void setPopupVisible(ManagedWindow desktop, Point p, boolean v){
            if (v) {
                showPopup(desktop, p);
            } else {
                hidePopup();
            }
            
        }

        private void hidePopup() {
            // The reference is dropped so the next showPopup builds a new dialog.
            if (accountPopupDlg != null) {
                accountPopupDlg.setVisible(false);
                accountPopupDlg = null;
            }
        }

        @Override
        public void setAccountFont(Font f) {
            accountField.setFont(f);
        } 
        
        @Override
        public void dispose() {
            // Disposes any dialog and always clears the reference, so later calls are harmless.
            if (this.accountPopupDlg != null) {
                if (popWindowListener != null) {
                    accountPopupDlg.removeWindowListener(popWindowListener);
                }
                accountPopupDlg.dispose();
            }
            accountPopupDlg = null;
        }
        /**
         * Closing and closed both dispose and drop the dialog. The null check turns whichever
         * event comes second into a no-op.
         */
        private class PopupWindowListener extends WindowAdapter {

            @Override
            public void windowClosing(WindowEvent e) {
                if (accountPopupDlg != null) {
                    accountPopupDlg.dispose();
                    accountPopupDlg.removeWindowListener(this);
                    accountPopupDlg = null;
                }
            }

            @Override
            public void windowClosed(WindowEvent e) {
                if (accountPopupDlg != null) {
                    accountPopupDlg.dispose();
                    accountPopupDlg.removeWindowListener(this);
                    accountPopupDlg = null;
                }
            }
        }

        /**
         * The dialog sends the chosen account's name as the action command. The name is shown in
         * the field, resolved through findAccountByName, and written to the handler only when it
         * is a different object from the current selection. The handler then fires
         * selectedAccount, which refreshes both views. Finally the dialog is hidden, disposed and
         * dropped.
         */
        private class PopupActionListener implements ActionListener {

            @Override
            public void actionPerformed(ActionEvent e) {

                String acctToSet = e.getActionCommand();
                accountField.setText(acctToSet);
                if(getSelectedAccount() != findAccountByName(acctToSet)){
                    setSelectedAccount(findAccountByName(acctToSet));
                }

                if (AccountPopupComponent.this.accountPopupDlg != null) {
                    accountPopupDlg.setVisible(false);
                    AccountPopupComponent.this.dispose();
                    AccountPopupComponent.this.accountPopupDlg = null;
                }

            }
        }
    }
    
    
    /**
     * Pulldown view: an editable combo over the context's filtered account model, which also holds
     * the nullSelectionName entry. Picking an item writes it to the handler and fires
     * ACCOUNT_SELECTION_ACTION.
     */
    private class AccountPulldownComponent extends AbstractAccountComponent implements ActionListener{
        /**
         * Built in buildGui from the context. resetModel treats it as a WildcardListModel.
         */
        ComboBoxModel cbm = null;

        public AccountPulldownComponent() {
            buildGui();
            
            AbstractTradable2 account = orderHandler.getSelectedAccount(accountIndex);
            if(account != null){
                accountComboBox.setSelectedItem(account);
            } else if(nullSelectionName != null) {
                // The null entry is selected by its name string, and the editor text is set
                // explicitly so the name appears in the field.
                cbm.setSelectedItem(nullSelectionName);
                ((JTextField)accountComboBox.getEditor().getEditorComponent()).setText(nullSelectionName);
            }
        }
        @Override
        public void setEnabled(boolean enabled) {
            accountComboBox.setEnabled(enabled);
        }
        @Override
        public boolean isEnabled() {
            return accountComboBox.isEnabled();
        }
        @Override
        public void setEditable(boolean editable) {
            accountComboBox.setEditable(editable);
        }
        @Override
        public void setContextAccounts() {
            setAccount(traderAccountGroupContext.getValidAccount(getSelectedAccount()));
        }
        @Override
        public void setAccount(AbstractTradable2 account) {
        	if(cbm != null){
                // Starts from the current editor text, so a null account with no nullSelectionName
                // keeps whatever text is already there. An account is shown by its full display
                // name rather than its toString.
                String acctToDisplay = ((JTextField)accountComboBox.getEditor().getEditorComponent()).getText();
                if (account != null) {
                    cbm.setSelectedItem(account);
                    acctToDisplay = account.getFullDisplayName();
                } else if(nullSelectionName != null){
                    cbm.setSelectedItem(nullSelectionName);
                    acctToDisplay = nullSelectionName;
                } 
                ((JTextField)accountComboBox.getEditor().getEditorComponent()).setText(acctToDisplay);
        	}
        }
        @Override
        public void setPreferredSize(Dimension d) {
            super.setPreferredSize(d);
            // accountComboBox is an outer field and stays null until the pulldown view has built
            // its combo.
            if(accountComboBox != null){
                accountComboBox.setPreferredSize(d);
            }
        }
        // Methods
        public void resetModel() {
            ((WildcardListModel)cbm).setModel(null);
        }
        private void buildGui() {
            // The model must exist before the combo is constructed on it. It is filtered by the
            // trader account group context, with nullSelectionName passed in.
            cbm = traderAccountGroupContext.getFilteredAccounts(nullSelectionName);
            accountComboBox = new AccountComboBox(cbm, nullSelectionName);
            
            accountComboBox.setEditable(true);
            accountComboBox.addActionListener(this);
            
            // The background follows selection and the text is the value's toString. Accounts
            // whose isHidden() is false are drawn in DISABLED_COLOR; other accounts and any
            // non-account entry, such as the null-selection string, use NORMAL_COLOR.
            accountComboBox.setPopupRenderer(new DefaultListCellRenderer(){
                private static final long serialVersionUID = 3551497583798987580L;

                @Override
                public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                    super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                    if (isSelected) {
                        setBackground(list.getSelectionBackground());
                    } else {
                        setBackground(list.getBackground());
                    }
                    setText(value.toString());
                    if(value instanceof AbstractTradable2 && !((AbstractTradable2)value).isHidden()){
                        setForeground(DISABLED_COLOR);
                    } else {
                        setForeground(NORMAL_COLOR);
                    }
                    return this;
                }
            });
            
            // The editor is recoloured just like the popup field. The call after registering the
            // listener sets the colour for the account already selected at build time.
            if(accountComboBox.getEditor().getEditorComponent() instanceof JTextField ){
                final JTextField tf = (JTextField)accountComboBox.getEditor().getEditorComponent();
                tf.getDocument().addDocumentListener(new DocumentListener() {
                    @Override
                    public void removeUpdate(DocumentEvent e) {}
                    @Override
                    public void insertUpdate(DocumentEvent e) {
                        updateForeground(tf);
                        
                    }
                    @Override
                    public void changedUpdate(DocumentEvent e) {
                        updateForeground(tf);
                        
                    }
                });
                updateForeground(tf);
            }
            
            setLayout(new GridLayout());
            GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0);
            add(accountComboBox, gbc);
            setOpaque(false);
        }
        @Override
        public void actionPerformed(ActionEvent e) {
            // Any selected item that is not an account, such as the null-selection string, sets
            // the selection to null. The cast on null chooses the AbstractTradable2 overload of
            // setSelectedAccount.
            if(cbm.getSelectedItem() instanceof AbstractTradable2){
                setSelectedAccount((AbstractTradable2)cbm.getSelectedItem());
            } else {
                setSelectedAccount((AbstractTradable2)null);
            }


            fireActionEvent(ACCOUNT_SELECTION_ACTION);
        }
        @Override
        public void setPopupVisible(ManagedWindow desktop, Point p, boolean v){
            // The combo's own popup is toggled. The desktop and point are not used by this view.
            accountComboBox.setPopupVisible(v);
        }
        @Override
        public void setAccountFont(Font f) {
            accountComboBox.setFont(f);
        } 
    }
    
    /**
     * The field tooltip is stored even when blank, and the popup view's setAccount then uses it
     * whenever it is non-null. Blank or null values are not applied right away. The button tooltip
     * is applied only and not stored.
     */
    public void setToolTips(String inputFieldToolTip, String buttonToolTip) {
        this.toolTip = inputFieldToolTip;
        if (inputFieldToolTip != null && !inputFieldToolTip.trim().equals("")) {
            accountField.setToolTipText(this.toolTip);
        }

        if (buttonToolTip != null && !buttonToolTip.trim().equals("")) {
            browseButton.setToolTipText(buttonToolTip);
        }

    }

	public void setEditable2(boolean isEditable) {
		// Toggles auto-selection on the combo; it does not change whether the combo is editable.
		accountComboBox.setAutoSelectEnabled(isEditable);		
	}
	
    /**
     * The colour depends on the account selected in the handler, not on the field's text. When
     * nothing is selected the foreground is left as it was. A selected account whose isHidden() is
     * false gives DISABLED_COLOR; otherwise NORMAL_COLOR.
     */
    private void updateForeground(JTextField tf) {
    	AbstractTradable2 selectedAccount = orderHandler.getSelectedAccount(accountIndex);
    	if(selectedAccount!=null){
    		if(!selectedAccount.isHidden()){
    			tf.setForeground(DISABLED_COLOR);
    		} else {
    			tf.setForeground(NORMAL_COLOR);
    		}
    	}
	}
}
