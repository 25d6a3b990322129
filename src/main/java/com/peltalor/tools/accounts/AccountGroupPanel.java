/*
 * Shows two account grids side by side, the accounts available to an AccountGroup and the accounts
 * selected for it, and moves accounts between them through the group's assignAccounts and
 * deselectAccounts. The constructor builds the grids first. Then destroyTimer creates the move
 * actions and buttons, and stopTimer lays out the panel with a tool bar from createToolBar; that
 * order matters because the layout and setSelectAll read those buttons and actions. Every move
 * records a Move that captures the source grid's selection before the group changes, so the undo
 * action can reverse the latest move. Each search field uses a PredictiveDocument that selects
 * matching rows as the user types, and Enter in that field moves them.
 */
package com.peltalor.tools.accounts;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.generalgui.ui.ButtonUtils;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.icons.TriangleIcon;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.swingext.PopupToggleButton;
import com.peltalor.swingext.TimerPanel;
import com.peltalor.swingext.grid.GridEvent;
import com.peltalor.swingext.grid.GridListener;
import com.peltalor.swingext.layoutmanagers.CenterLayout;
import com.peltalor.util.font.FontFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import com.peltalor.util.help.HelpAware;

/**
 * The AccountGroupPanel class implements the GUI for tabs in the Accounts
 * window. It shows a grid of active accounts and a grid of selected
 * accounts, with buttons and search fields to move accounts between them.
 * This GUI also provides access to an apply button and an undo button.
 */
public class AccountGroupPanel extends TimerPanel implements HelpAware, PropertyChangeListener {

   /** The ResourceBundle for internationalization */
   private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
   
   /**
    * Left grid, built from the group's available accounts; selectedGrid below is built from its
    * selected accounts.
    */
   private AccountsGrid activeGrid;
   private AccountsGrid selectedGrid;
   /**
    * Preferred size of each of the four move buttons: 20 pixels wide and 40 high.
    */
   private static Dimension BUTTON_SIZE = new Dimension(20, 40);
   /**
    * Only the latest move is kept, so undo reverses one step; it stays null until the first move,
    * and undo does nothing before then.
    */
   private Move lastMove;
   private BasicAction undoAction;
   private AccountGroup accountGroup;
   private JPopupMenu popupMenu;
   private JLabel activeLabel;
   private JLabel searchActiveLabel;
   private JLabel selectedLabel;
   private JLabel searchSelectedLabel;
   private JButton applyButton;
   private JButton addButton;
   private JButton removeButton;
   private JButton addAllButton;
   private JButton removeAllButton;
   private String addDisabledTip;
   private String addEnabledTip;
   private String removeEnabledTip;
   private String removeDisabledTip;
   private BasicAction addAction;
   private BasicAction addAllAction;
   private BasicAction removeAction;
   private BasicAction removeAllAction;
   private JPanel selectedPanel;
   private JTextField activeSearchField;
   private JTextField selectedSearchField;
   private ListFocusListener focusListener;
   /**
    * Mirrored by selectAllCheckBox; while true, the grid listener keeps the add and remove actions
    * disabled.
    */
   private boolean allSelected;
   private JCheckBox selectAllCheckBox;

   /**
    * Create a new AccountGroupPanel for the given account group.
    * @param newAccountGroup the account group shown by this panel
    */
   AccountGroupPanel(AccountGroup newAccountGroup) {

      // Setup account group
      accountGroup = newAccountGroup;

      // Initialize labels
      activeLabel = new JLabel(bundle.getString("Active_Accounts"));
      searchActiveLabel = new JLabel(bundle.getString("Search_Active_Accounts"));
      selectedLabel = new JLabel(bundle.getString("Selected_Accounts"));
      searchSelectedLabel = new JLabel(bundle.getString("Search_Selected_Accounts"));

      // Create and configure active grid
      activeGrid = new AccountsGrid(accountGroup.getAvailableAccounts());
      // Multiple selection lets several rows, contiguous or not, be picked at once, so add and
      // remove can move many accounts in one step.
      activeGrid.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
      // Each grid gets its own listener instance, but the listener decides what to do from the
      // event source.
      activeGrid.addGridListener(new AccountsGridListener());
      SearchBoxListener listener = new SearchBoxListener();

      // Create and configure selected grid
      selectedPanel = new JPanel();
      selectedPanel.setLayout(new BorderLayout());
      activeSearchField = new JTextField();
      activeSearchField.addKeyListener(listener);
      // The document reads the field's text back, so each document must be paired with the field
      // it is installed on.
      activeSearchField.setDocument(new PredictiveDocument(activeGrid, activeSearchField));
      selectedSearchField = new JTextField();
      selectedSearchField.addKeyListener(listener);
      selectedGrid = new AccountsGrid(accountGroup.getSelectedAccounts());
      selectedSearchField.setDocument(new PredictiveDocument(selectedGrid, selectedSearchField ));
      selectedGrid.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
      selectedGrid.addGridListener(new AccountsGridListener());
      selectedPanel.add(selectedGrid, BorderLayout.CENTER);

      // Now add focuslisteners
      focusListener = new ListFocusListener();
      // The same listener serves both grids and tells them apart by the event source.
      selectedGrid.addFocusListener(focusListener);
      activeGrid.addFocusListener(focusListener);

      allSelected = false;

      // Finally, create the move buttons and lay out the panel
      destroyTimer();
      stopTimer();
   }

   /**
    * Lays out the panel: the tool bar at the top, then the labels, the
    * active grid, the move buttons, the selected grid and the search fields.
    */
private void stopTimer() {
        // The tool bar goes north and the grid-bag screen goes in the center.
        setLayout(new BorderLayout());
        add(createToolBar() , BorderLayout.NORTH);

        GridBagConstraints constraints;
        GridBagLayout layout = new GridBagLayout();
        constraints = new GridBagConstraints();
        JPanel screen = new JPanel(layout);
        // Grid-bag columns are 0 for the active side, 1 for the move buttons and 2 for the
        // selected side; rows are labels, grids, search labels and search fields.
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.gridheight = 1;
        constraints.gridwidth = 1;
        constraints.fill = GridBagConstraints.NONE;
        constraints.insets = new Insets(5, 5, 5, 0);
        constraints.anchor = GridBagConstraints.WEST;
        screen.add(activeLabel, constraints);

        // add selected label
        constraints.gridx = 2;
        constraints.insets = new Insets(5, 00, 5, 5);
        screen.add(selectedLabel, constraints);

        // add active grid
        constraints.insets = new Insets(0, 5, 0, 0);
        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 1.0;
        // Only the grid row gets weighty 1.0, so the grids take all extra height.
        constraints.weighty = 1.0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.BOTH;
        screen.add(activeGrid, constraints);

        // Move buttons
        constraints.insets = new Insets(2, 2, 2, 2);
        constraints.gridx++;
        constraints.fill = GridBagConstraints.NONE;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.anchor = GridBagConstraints.CENTER;
        JPanel moveButtonPanel = new JPanel(new CenterLayout(CenterLayout.Axis.CENTER_Y_AXIS));
        JPanel buttons = new JPanel();
        // One column of four rows with 2-pixel gaps: add all, add, remove and remove all, from top
        // to bottom.
        buttons.setLayout(new GridLayout(4, 1, 2, 2));
        buttons.add(addAllButton);
        buttons.add(addButton);
        buttons.add(removeButton);
        buttons.add(removeAllButton);
        moveButtonPanel.add(buttons);
        screen.add(moveButtonPanel, constraints);

        // selected grid
        constraints.fill = GridBagConstraints.BOTH;
        constraints.gridx = 2;
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        constraints.insets = new Insets(0, 0, 0, 5);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        screen.add(selectedGrid, constraints);

        // Predictive search row
        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.insets = new Insets(0, 5, 0, 0);
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.WEST;
        screen.add(searchActiveLabel, constraints);

        // Add selected search box label
        constraints.gridx = 2;
        constraints.insets = new Insets(0, 0, 0, 5);
        screen.add(searchSelectedLabel, constraints);

        // Add search boxes
        constraints.gridy++;
        constraints.insets = new Insets(0, 5, 5, 0);
        constraints.gridx = 0;
        // weightx 1.0 lets the search fields stretch across; weighty stays 0.0 from the previous
        // row.
        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        screen.add(activeSearchField, constraints);
        constraints.gridx = 2;
        constraints.insets = new Insets(0, 0, 5, 5);
        screen.add(selectedSearchField, constraints);

        // Finally, add the screen
        add(screen, BorderLayout.CENTER);
    }

   /** Creates the tool bar with the popup menu button, apply and undo
    * buttons, the select all check box and the font size button */
private JToolBar createToolBar() {
      popupMenu = new JPopupMenu();
      JToolBar toolBar = new JToolBar();
      toolBar.setFloatable(false);

      // Add the popup menu button
      if(!SessionContext.getSessionContext().isJTrader()) {
        PopupToggleButton fontSize =
           new PopupToggleButton("", null, popupMenu);

        fontSize.setAlignment(SwingConstants.TOP);
        ButtonUtils.withToolBarIcon(fontSize, new TriangleIcon(5.0, 1));
        toolBar.add(fontSize);
      }

      // Add the apply button
      if(!SessionContext.getSessionContext().isJTrader()) {
        applyButton = new JButton(accountGroup.createApplyAction()) {

         // Override to append account group's default account
         public String getToolTipText(MouseEvent evt) {
            // Appends the group's default account to the hover tip, giving "tip: account".
            return super.getToolTipText(evt) + ": " + accountGroup.getDefaultAccount();
         }
        };
        ButtonUtils.withToolBarIcon(applyButton, ImageLoader.loadImage(
            getClass(), bundle.getString("apply")));

        applyButton.setEnabled(true);
        applyButton.setToolTipText(bundle.getString("applyToActiveScreensTip"));

        // Add apply button to toolbar
        toolBar.add(applyButton);
      }

      // And the undo button
      undoAction = new UndoMoveAction();
      JButton undoButton = new JButton(undoAction);
      ButtonUtils.withToolBarIcon(undoButton, ImageLoader.loadImage(getClass(), bundle.getString("undo")));
      undoButton.setToolTipText(bundle.getString("undoMoveTip"));
      toolBar.add(undoButton);

// add check box
      selectAllCheckBox = new JCheckBox(bundle.getString("selectAllCheckBox"));
      selectAllCheckBox.setOpaque(false);
      // allSelected is still false here, so the box starts unchecked and setSelectAll(false)
      // enables the controls and the undo action; undo then does nothing until a Move exists.
      selectAllCheckBox.setSelected(isAllSelected());
      setSelectAll(isAllSelected());
      selectAllCheckBox.addActionListener(new ActionListener() {

         // The guard ignores any action event that arrives while setSelectAll is still running.
         private boolean isUpdating = false;

         public void actionPerformed(ActionEvent e) {

            if (isUpdating) {
               return;
            }
            isUpdating = true;

            final JCheckBox srcCheckBox = (JCheckBox) e.getSource();

            setSelectAll(srcCheckBox.isSelected());
            isUpdating =false;
         }
      });

      toolBar.add(selectAllCheckBox);
// end add check box
      toolBar.add(Box.createHorizontalGlue());

      // Add the font size adjustment as the last button
      AbstractButton setFontAction = activeGrid.getAction("SetFontAction").addTo(toolBar);
      ButtonUtils.withToolBarIcon(setFontAction, setFontAction.getIcon());
      
      activeGrid.addPropertyChangeListener("fontSizes", this);

      return toolBar;
   }

   public String getHelpId() {
      return "Accounts";
   }

   /**
    * When selectAll is true, selects every active row (0 to rowCount-1), moves those rows with
    * addSelectedAccounts, and then disables undo and the panel's controls; when false, re-enables
    * both. Either way it clears both grid selections afterwards.
    */
   public void setSelectAll(boolean selectAll) {
      allSelected = selectAll;
      selectAllCheckBox.setSelected(selectAll);
      if (selectAll) {
         activeGrid.setSelectedRows(0,activeGrid.getModel().getRowCount()-1);
         addSelectedAccounts();
   	   undoAction.setEnabled(false);
         setEnabled(false);
      }
      else {
   	   undoAction.setEnabled(true);
         setEnabled(true);
      }
      selectedGrid.clearRowSelection();
      activeGrid.clearRowSelection();
   }

   public boolean isAllSelected() {
      return allSelected;
   }

   /**
    * Add and remove are enabled only when the panel is enabled and their grid has a selection;
    * add-all and remove-all follow the flag directly.
    */
   public void setEnabled(boolean enabled) {
      super.setEnabled(enabled);
      searchActiveLabel.setEnabled(enabled);
      activeSearchField.setEnabled(enabled);
      searchSelectedLabel.setEnabled(enabled);
      selectedSearchField.setEnabled(enabled);
      activeLabel.setEnabled(enabled);
      activeGrid.setEnabled(enabled);
      addAction.setEnabled(enabled && !activeGrid.getSelectionModel().isSelectionEmpty());
      addAllAction.setEnabled(enabled);
      removeAction.setEnabled(enabled && !selectedGrid.getSelectionModel().isSelectionEmpty());
      removeAllAction.setEnabled(enabled);
   }

   /** Attempt to predictively match the given string with an account name */
   private String predictiveMatch(String str, AccountsGrid grid) {
      // Returns null when str is empty or nothing matches, the matching account's text when
      // exactly one matches, and str itself when several match.
      String result = null;

      // Clearing first means a failed match leaves no stale rows selected.
      grid.clearRowSelection();
      if (str.length() > 0) {
         String lowerStr = str.toLowerCase();
         String account;
         int start = -1;
         int end = -1;

         Object accounts[] = ((AccountsTableModel)grid.getModel()).getAccounts();
         for (int index = 0; index < accounts.length; index++) {
            account = ((AbstractTradable2)accounts[index]).getFullDisplayName().toLowerCase();

            // The scan stops at the first account whose first letter sorts after the typed one,
            // and at the end of the first run of matches, so it finds matches only as one
            // contiguous block in an order sorted by display name.
            if (account.charAt(0) > lowerStr.charAt(0)) {
               break;

            }

            if (account.startsWith(lowerStr)) {

               if (start == -1) {

                  start = index;
               }
               end = index;
            } 
            else {

               if (start != -1) {
                  break;
               }
            }
         }

         // Example: typing "ab" against "aa", "abc", "abd", "b" gives start 1 and end 2, so rows 1
         // to 2 are selected and "ab" is returned unchanged.
         if (start != -1) {
            grid.setSelectedRows(start, end);
            grid.scrollToRow(start);

            if (start == end) {
               // With one match, the account's toString becomes the field's whole text.
               result = ((AccountsTableModel)grid.getModel()).getAccountAt(start).toString();
            }
            else {
               result = str;
            }
         }
      }
      return result;
   }

   private void destroyTimer() {

      // Set up AddActions, etc
      addDisabledTip = bundle.getString("addActionDisabledTip");
      addEnabledTip = bundle.getString("addActionEnabledTip");
      removeDisabledTip = bundle.getString("removeActionDisabledTip");
      removeEnabledTip = bundle.getString("removeActionEnabledTip");
      // addButton and removeButton override setEnabled so that their tip switches between the
      // enabled and disabled text whenever their action's state changes.
      addAction = new AddAction();
      addAllAction = new AddAllAction();
      removeAction = new RemoveAction();
      removeAllAction = new RemoveAllAction();
      addButton = new JButton(addAction) {

         public void setEnabled(boolean enabled) {
            String tip = addDisabledTip;

            if (enabled) {
               tip = addEnabledTip;
            }
            setToolTipText(tip);
            super.setEnabled(enabled);
         }
      };
      addButton.setPreferredSize(BUTTON_SIZE);
      addAllButton = new JButton(addAllAction);
      addAllButton.setToolTipText(bundle.getString("addAllActionTip"));
      addAllButton.setPreferredSize(BUTTON_SIZE);
      addAllButton.setEnabled(true);
      removeButton = new JButton(removeAction) {

         public void setEnabled(boolean enabled) {
            String tip = removeDisabledTip;

            if (enabled) {
               tip = removeEnabledTip;
            }
            setToolTipText(tip);
            super.setEnabled(enabled);
         }
      };
      removeButton.setPreferredSize(BUTTON_SIZE);
      removeAllButton = new JButton(removeAllAction);
      removeAllButton.setToolTipText(bundle.getString("removeAllActionTip"));

      removeAllButton.setPreferredSize(BUTTON_SIZE);
      removeAllButton.setEnabled(true);
   }

   /**
    * Return the popup menu shown from the tool bar.
    */
   JPopupMenu getPopupMenu() {
      return popupMenu;
   }

   /**
    * Add the selected accounts from Active Grid to the Selected Grid, and
    * update data model accordingly.
    */
   void addSelectedAccounts() {
      // Move copies the grid's current selection, so it is built before the group changes.
      lastMove = new Move(activeGrid);
      AbstractTradable2 accounts[] = activeGrid.getSelectedAccounts();
      accountGroup.assignAccounts(accounts);
   }

   /**
    * Remove the selected accounts from Selected Grid and update data model
    */
   private void removeSelectedAccounts() {
      // As in addSelectedAccounts, the Move is built before the accounts are deselected.
      lastMove = new Move(selectedGrid);
      AbstractTradable2 accounts[] = selectedGrid.getSelectedAccounts();
      accountGroup.deselectAccounts(accounts);
   }

   /** 
    * A PlainDocument that selects the matching accounts in a grid as text
    * is typed into its field.
    */
   private class PredictiveDocument extends PlainDocument {

      /**
       * The grid searched and the field whose text is read back while editing.
       */
      AccountsGrid accountsGrid;
      JTextField   textField;

      PredictiveDocument(AccountsGrid grid, JTextField field) {
         accountsGrid = grid;
         textField = field;
      }

      /** Override to perform predictive matching */
      public void insertString(int offs,
                               String str,
                               AttributeSet attributes)
         throws BadLocationException {

         // Get original string
         String origValue = textField.getText();

         // Insert given string within original
         String value = origValue.substring(0, offs) + str;
         // Builds the text as it would look after the insert; for example, inserting "c" at 2 into
         // "ab" gives "abc".
         if (offs <= origValue.length()) {
            value += origValue.substring(offs);
         }

         // Check for predictive match
         String result = predictiveMatch(value, accountsGrid);
         // With no match, the text turns red and the typed text is inserted as it stands.
         if (result == null) {
            textField.setForeground(Color.RED);
         } 
         else {
            textField.setForeground(accountsGrid.getForeground());
            // super.remove skips this class's remove override, which would run the match again;
            // the whole text is then replaced by the result at offset 0.
            super.remove(0, origValue.length());
            str = result;
            offs = 0;
         }
         super.insertString(offs, str, attributes);

         // Finally, check for complete match
         if (accountsGrid.getSelectedAccounts().length == 1) {

            if (accountsGrid == selectedGrid) {
               selectedSearchField.selectAll();
            } 
            else {
               activeSearchField.selectAll();
            }
         }
      }

      public void remove(int offs,
                         int len)
         throws BadLocationException {

         String origValue = textField.getText();
         // Text after the removal; for example, removing length 1 at offset 2 from "abc" leaves
         // "ab".
         String value = origValue.substring(0, offs);

         if (offs <= origValue.length()) {
            value += origValue.substring(offs + len);
         }

         String result = predictiveMatch(value, accountsGrid);
         if (result == null) {
            textField.setForeground(Color.RED);
            // With no match, only the requested range is removed and the text stays red.
            super.remove(offs, len);
         } 
         else {
            textField.setForeground(accountsGrid.getForeground());
            // Otherwise the whole text is replaced by the match result.
            super.remove(0, origValue.length());
            super.insertString(0, result, null);
         }
      }
   }

   /**
    * Enables add or remove as the active cell changes in either grid; its other callbacks do
    * nothing.
    */
   private class AccountsGridListener implements GridListener {

      public void gridActiveCellChanged(GridEvent evt) {
         if (evt.getSource() == selectedGrid) { // Change in selected grid selection

            // Remove is enabled only for a selection that is not just the default account alone;
            // selecting only the default disables it, while the default plus another account
            // enables it.
            boolean enabled =
               selectedGrid.getSelectedAccounts().length > 0 &&
               (selectedGrid.getSelectedAccounts().length != 1 ||
                selectedGrid.getSelectedAccounts()[0] != accountGroup.getDefaultAccount());

            boolean actionEnabled = enabled;
            if (isAllSelected() == true) {
               actionEnabled = false;
            }
            removeAction.setEnabled(actionEnabled);

            // A selection in one grid clears the other grid's selection and search text, so only
            // one move direction is pending at a time.
            if (enabled) {
               activeGrid.clearRowSelection();
               activeSearchField.setText("");
            }
         } 
         else { // change in active grid selection
            boolean enabled = activeGrid.getSelectedRowCount() > 0;

            boolean actionEnabled = enabled;
            if (isAllSelected() == true) {
               actionEnabled = false;
            }
            addAction.setEnabled(actionEnabled);

            if (enabled) {
               selectedGrid.clearRowSelection();
               selectedSearchField.setText("");
            }
         }
      }

      public void gridCellClicked(GridEvent evt) {}

      public void gridCellDoubleClicked(GridEvent evt) {}

      public void gridFocusCellChanged(GridEvent evt) {}

      public void gridRowSelectionChanged(GridEvent evt) {}
   }

   private class ListFocusListener implements FocusListener {

      /**
       * Clears row selection of active grid when changes focus to selected 
       * grid.
       */
      public void focusGained(FocusEvent evt) {
         // Gaining focus in one grid clears the other grid's selection, as the grid listener does
         // for selections.
         if (evt.getSource() == selectedGrid) {
            activeGrid.clearRowSelection();
         } 
         else {
            if (evt.getSource() == activeGrid) {
               selectedGrid.clearRowSelection();
            }
         }

      }

      public void focusLost(FocusEvent evt) {}
   }

   /**
    * Moves selected accounts from Active Accounts grid to Selected Account
    * grid.
    */
   private class AddAction extends BasicAction {

      AddAction() {
         putValue(Action.SMALL_ICON,
                  ImageLoader.loadImage(
                     getClass(),
                     bundle.getString("select")));
         // Starts disabled; the grid listener and setEnabled turn it on once rows are selected.
         setEnabled(false);
      }

      public void actionPerformed(ActionEvent e) {
         addSelectedAccounts();
         activeGrid.clearRowSelection();

         // After the move, add is disabled if the active grid has no rows left.
         if (activeGrid.getModel().getRowCount() == 0) {
            setEnabled(false);
         }

      }
   }

   /**
    * Moves all accounts from Active Accounts grid to Selected Account grid.
    */
   private class AddAllAction extends BasicAction {

      AddAllAction() {
         putValue(Action.SMALL_ICON,
                  ImageLoader.loadImage(
                     getClass(),
                     bundle.getString("selectAll")));
         setEnabled(false);
      }

      public void actionPerformed(ActionEvent e) {
         // Selects rows 0 to rowCount-1 (for example 0 to 4 for five rows), so the following call
         // moves every row.
         activeGrid.setSelectedRows(0,
                                    activeGrid.
                                    getModel().getRowCount() - 1);
         addSelectedAccounts();
         activeGrid.clearRowSelection();
         // Disabling the button goes through its setEnabled override, which also switches its tip.
         addButton.setEnabled(false);

      }
   }

   /**
    * Removes a selected account from Selected Account grid.
    */
   private class RemoveAction extends BasicAction {

      RemoveAction() {
         putValue(Action.SMALL_ICON,
                  ImageLoader.loadImage(
                     getClass(),
                     bundle.getString("deselect")));
         setEnabled(false);
      }

      public void actionPerformed(ActionEvent e) {
         removeSelectedAccounts();
         selectedGrid.clearRowSelection();

         // Disables remove when one row is left after the move.
         if (selectedGrid.getModel().getRowCount() == 1) {
            setEnabled(false);
         }

      }
   }

   /**
    * Removes all accounts from Selected Accounts grid.
    */
   private class RemoveAllAction extends BasicAction {

      RemoveAllAction() {
         putValue(Action.SMALL_ICON,
                  ImageLoader.loadImage(
                     getClass(),
                     bundle.getString("deselectAll")));
         setEnabled(false);
      }

      public void actionPerformed(ActionEvent e) {
         // Selects every selected-grid row so that removeSelectedAccounts moves them all back.
         selectedGrid.setSelectedRows(0,
                                      selectedGrid.
                                      getModel().getRowCount() - 1);
         removeSelectedAccounts();
         selectedGrid.clearRowSelection();
         removeAction.setEnabled(false);

      }
   }

   /**
    * Undoes the last move of accounts between the grids.
    */
   private class UndoMoveAction extends BasicAction {

      /**
       * Stays disabled until the first Move enables it.
       */
      UndoMoveAction() {
         setEnabled(false);

      }

      public void actionPerformed(ActionEvent e) {

         if (lastMove != null) {
            lastMove.undo();
         }

      }
   }

   /** Represents a move of accounts from one grid to another */
   private class Move {

      /**
       * The grid the accounts left, and a copy of its selection at the moment of the move.
       */
      AccountsGrid source;
      Object traderAccounts[];

      Move(AccountsGrid grid) {
         source = grid;

         // A null source leaves traderAccounts null, so undo does nothing.
         if (source != null) {
            traderAccounts = source.getSelectedAccounts();
            undoAction.setEnabled(true);
         }
      }

      void undo() {

         if (traderAccounts != null) {
            // Copies into an AbstractTradable2 array because the group methods take that type
            // while the field is an Object array.
            AbstractTradable2 accounts[] = new AbstractTradable2[traderAccounts.length];
            System.arraycopy(traderAccounts, 0, accounts, 0, traderAccounts.length);
            // Reverses the direction: accounts that left the active grid are deselected, and
            // accounts that left the selected grid are assigned again.
            if (source == activeGrid) {
               accountGroup.deselectAccounts(accounts);
            } 
            else if (source == selectedGrid) {
               accountGroup.assignAccounts(accounts);
            }
         }
      }
   }

   /**
    * When enter is pressed in a search field, moves the selected accounts
    * of the matching grid to the other grid.
    */
   private class SearchBoxListener extends KeyAdapter {

      public void keyPressed(KeyEvent evt) {

         // Enter is detected by its key character '\n'.
         if (evt.getKeyChar() == '\n') {

            if (evt.getSource() == activeSearchField) {
               addSelectedAccounts();
               activeSearchField.setText("");
            } else if (evt.getSource() == selectedSearchField) {
               removeSelectedAccounts();
               selectedSearchField.setText("");
            }
         }
      }
   }

   /**
    * Scroll the selectedGrid so that the account group's default account
    * will be visible.
    */
   void scrollToCurrentAccount() {
      // Finds the default account's row in the selected grid's model and scrolls to it.
      int row = ((AccountsTableModel)selectedGrid.getModel()).
         indexOfAccount(accountGroup.getDefaultAccount());

      selectedGrid.scrollToRow(row);
   }

   public Font getGridFont() {

      // Falls back to the default font when the active grid is null.
      if (activeGrid != null) {
         return activeGrid.getFont();
      } 
      else {
         return FontFactory.getDefaultFont();
      }
   }

    /** Sets the font on the panel and the grids */
   public void setGridFont(String fontDescription) {

      // Font.decode parses a description string; the font is applied to the panel, and to both
      // grids once they exist.
      Font font = Font.decode(fontDescription);
      if (font != null) {
         super.setFont(font);

         if (activeGrid != null && selectedGrid != null) {
            activeGrid.setFont(font);
            selectedGrid.setFont(font);
         }
      }
   }

   /** Reset font sizes to those set on active grid */
   public void propertyChange(PropertyChangeEvent evt) {
      // When all active grid font sizes are changed, update selected grid too
      if (evt.getPropertyName().equals("fontSizes")) {
         // Runs for the "fontSizes" property registered in createToolBar, copying the active
         // grid's size range and font name and style to the selected grid.
         selectedGrid.setFontSizes(
            activeGrid.getMinimumFontSize(),
            activeGrid.getMaximumFontSize());
         selectedGrid.setFontNameAndStyle(activeGrid.getFont());
      }
   }
}
