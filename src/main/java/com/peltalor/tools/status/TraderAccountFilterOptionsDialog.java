/*
 * A non-modal dialog that lets the user switch per-account filter actions on an order grid, either
 * with check boxes or with a wildcard text field, and reapplies the grid's shared StatusFilter
 * after each change. The constructor takes the actions from the column filter factory and saves
 * each action's boolean state into originalSelections. It then binds one check box to each action.
 * Cancel, or closing the window, writes the saved states back; Ok keeps the current states and
 * stores the typed text in the auto-complete source. A "showAccountsWithOrders" change on the
 * status tool rebuilds the boxes, and dispose removes that listener.
 */
package com.peltalor.tools.status;

import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.swingext.grid.ColActionFilterFactory;
import com.peltalor.swingext.grid.Grid;
import com.peltalor.tools.status.model.DefaultOrderTableModel;
import com.peltalor.util.FilteredSortedListModel;
import com.peltalor.util.autocomplete.AutoComboTextField;
import com.peltalor.util.autocomplete.AutoSource;
import com.peltalor.util.autocomplete.AutoSourceRegistry;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;
import java.util.regex.PatternSyntaxException;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class TraderAccountFilterOptionsDialog extends JDialog implements PropertyChangeListener {

    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    private JComponent launchingComponent;

    private Grid grid;

    private BasicAction[] filterActions;

    /**
     * Parallel to filterActions: index i holds the state action i had when the dialog opened, and
     * Cancel writes these values back.
     */
    private boolean[] originalSelections;

    private ActionListener okListener;

    private ActionListener cancelListener;

    private String dialogName;

    private AutoComboTextField filterField;

    private AutoSource autoCompleteStore;

    private FilteredSortedListModel filterModel;

    private StatusFilter statusFilter;

    private JPanel checkBoxPanel = null;

    private ColActionFilterFactory filterFactory;

    /**
     * Looked up from the toolbar model when the dialog is created; it is used only to add and
     * remove the showAccountsWithOrders listener.
     */
    private StatusTool statusTool = (StatusTool) ToolBarModel.getInstance().findTool(StatusTool.TOOL_NAME);

    public TraderAccountFilterOptionsDialog(Grid grid, Frame frame, String frameTitle, JComponent launchingComponent, ColActionFilterFactory actionFactory) {

        super(frame, frameTitle, false);
        this.filterFactory = actionFactory;
        this.launchingComponent = launchingComponent;
        this.grid = grid;

        // The grid model must be a DefaultOrderTableModel whose list model is a
        // FilteredSortedListModel holding a StatusFilter; otherwise these casts throw
        // ClassCastException.
        filterModel = (FilteredSortedListModel) ((DefaultOrderTableModel) grid.getModel()).getListModel();
        statusFilter = (StatusFilter)filterModel.getFilter();

        dialogName = getClass().getSimpleName();
        // Keyed by the simple class name, so every instance of this dialog shares one history of
        // typed filters.
        autoCompleteStore = AutoSourceRegistry.getInstance().getSource(dialogName);
        okListener = new OKActionListener();
        cancelListener = new CancelActionListener();

        this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent we) {
                // Closing the window acts exactly like Cancel, so each action receives a null
                // event.
                cancelListener.actionPerformed(null);
            }
        });

        JPanel controlPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

        JButton okButton = new JButton("Ok", ImageLoader.getOkIcon());
        okButton.addActionListener(okListener);
        controlPanel.add(okButton);

        JButton cancelButton = new JButton("Cancel", ImageLoader.getCancelIcon());
        cancelButton.addActionListener(cancelListener);
        controlPanel.add(cancelButton);

        // The button's own Action comes from the factory; the listener added below also deselects
        // every filter action and empties the text field.
        JButton clearButton = new JButton(actionFactory.getAction(grid.getModel()));

        clearButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // SELECTED_KEY is set as well as the boolean value so that the bound check box
                // unticks. The filter is reapplied once, after the loop.
                for (BasicAction action : filterActions) {
                    action.setBooleanValue(false);
                    action.putValue(Action.SELECTED_KEY, false);
                    action.actionPerformed(e);
                }

                filterModel.setFilter(statusFilter);
                filterField.setText("");
            }
        });
        controlPanel.add(clearButton);

        BasicAction[] actions = actionFactory.getActions(grid.getModel());

        filterActions = new BasicAction[actions.length];
        originalSelections = new boolean[actions.length];
        // make each check box reflect the current state of the associated action
        for (int i = 0; i < actions.length; i++) {
            BasicAction action = actions[i];

            filterActions[i] = action;
            originalSelections[i] = action.getBooleanValue();

            // Each JCheckBox built from the action therefore starts ticked exactly when the
            // action's boolean value is true.
            action.putValue(Action.SELECTED_KEY, action.getBooleanValue());
        }

        // GridLayout with 0 columns fixes the row count and adds columns as needed: 12 actions
        // give 5 rows by 3 columns, and 101 actions give 10 rows by 11 columns.
        int rows = 5;

        if (filterActions.length > 100) {
            rows = 10;
        }

        checkBoxPanel = new JPanel(new GridLayout(rows, 0));

        addCheckBoxes(filterActions);

        // With the vertical scrollbar off, a long account list grows sideways and scrolls
        // horizontally.
        JScrollPane scrollPane = new JScrollPane(checkBoxPanel, JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setBorder(null);

        JPanel rightSide = new JPanel(new BorderLayout());
        rightSide.add(scrollPane, BorderLayout.CENTER);

        JPanel textFilterPanel = new JPanel(new BorderLayout());

        textFilterPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("StatusAccountFilterField")));

        filterField = new RegexTextField();
        filterField.setAlignmentX(0.5f);

        // nothing to filter, so the text field is read-only
        if (filterActions == null || filterActions.length == 0) {
            filterField.setEditable(false);
        }

        textFilterPanel.add(filterField, BorderLayout.NORTH);
        rightSide.add(textFilterPanel, BorderLayout.SOUTH);

        JPanel framePanel = new JPanel(new BorderLayout());
        framePanel.add(rightSide);

        framePanel.add(controlPanel, BorderLayout.SOUTH);

        getContentPane().add(framePanel);

        setLocationRelativeTo(grid);
        pack();

        // this is done twice, because we otherwize don't get the current height of the bottom panel, as the first pack give this component
        // zero height. But we have to pack() before we can get a preffered size - a bit of a catch 22 !
        setPreferredSize(new Dimension((int) controlPanel.getPreferredSize().getWidth() * 2, (int) getPreferredSize().getHeight() + 20));

        pack();

        // This is registered only after checkBoxPanel exists, because propertyChange rebuilds it.
        statusTool.addPropertyChangeListener("showAccountsWithOrders", this);

    }
    /**
     * Removes all the checkboxes from the panel and adds
     * new ones.
     */
    private void rebuildCheckBoxes(Action[] actions) {

        // A null array leaves the boxes, filterActions and originalSelections unchanged.
        if (actions != null) {
            // Cancel restores the states from when the dialog opened, matched by account name.
            java.util.Map<Object, Boolean> opened = new java.util.HashMap<Object, Boolean>();
            // An account that is still listed keeps its opening state, and a new one takes its
            // current value; if two actions share a name, the later one wins in the map.
            for (int i = 0; i < filterActions.length; i++) {
                opened.put(filterActions[i].getValue(Action.NAME), originalSelections[i]);
            }
            filterActions = new BasicAction[actions.length];
            originalSelections = new boolean[actions.length];
            for (int i = 0; i < actions.length; i++) {
                filterActions[i] = (BasicAction) actions[i];
                Boolean wasSelected = opened.get(filterActions[i].getValue(Action.NAME));
                originalSelections[i] = (wasSelected != null) ? wasSelected : filterActions[i].getBooleanValue();
                filterActions[i].putValue(Action.SELECTED_KEY, filterActions[i].getBooleanValue());
            }
            // The old boxes are removed before new ones are added. The repaint and pack then
            // resize the dialog to the new number of columns.
            checkBoxPanel.removeAll();

            addCheckBoxes(actions);

            checkBoxPanel.repaint();

            pack();
        }
    }

    private void addCheckBoxes(Action[] actions) {

        // The boxes bind to the given actions; rebuildCheckBoxes refreshes filterActions and
        // originalSelections to match them.
        for (Action action : actions) {
            final JCheckBox checkBox = new JCheckBox(action);

            checkBox.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    JCheckBox source = (JCheckBox) e.getSource();

                    BasicAction action = (BasicAction) source.getAction();
                    boolean selected = source.isSelected();

                    // Clearing the field first matters: if it held text, removeUpdate runs
                    // updateActions and deselects every action, and only then is this box's own
                    // state applied, so the click wins.
                    filterField.setText("");

                    action.setBooleanValue(selected);
                    action.putValue(Action.SELECTED_KEY, selected);
                    action.actionPerformed(e);
                    filterModel.setFilter(statusFilter);
                }
            });

            checkBoxPanel.add(checkBox);
        }
    }

    @SuppressWarnings("serial")
    private class RegexTextField extends AutoComboTextField {

        /**
         * One reused event whose source is the text field and whose command is
         * Action.SELECTED_KEY, passed to every action on each text change.
         */
        private final ActionEvent actionEvent = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, Action.SELECTED_KEY);

        public RegexTextField() {

            super(AutoSourceRegistry.getInstance().getSource(dialogName));

            setCaseSensitive(false);
            setAutoComplete(false);
            setText("");
            // Auto-complete stays off while the text is reset, then takes its setting from the
            // general GUI settings.
            setAutoComplete(GUISettings.getGeneralSettings().isEnableAutoComplete());

            this.getDocument().addDocumentListener(new DocumentListener() {

                @Override
                public void insertUpdate(DocumentEvent e) {
                    updateActions();
                }

                @Override
                public void removeUpdate(DocumentEvent e) {
                    updateActions();
                }

                // Attribute-only changes do not alter the text, so no refiltering is needed.
                @Override
                public void changedUpdate(DocumentEvent e) {
                }
            });
            // Pressing Enter in the field fires Ok, which closes the dialog only when no
            // suggestion popup is showing.
            addActionListener(okListener);
        }

        /**
         * Based upon the value of the text field update the underlying filter.
         * Keeps the existing actions in sync with the underlying filter.
         */
        private void updateActions() {

            // Text "ab" becomes "AB", gains a trailing '*' as "AB*", and turns into "AB.*",
            // matching upper-cased names that start with AB. "a*c" becomes "A.*C.*". Empty text
            // deselects every action.
            String text = getText();

            if (!text.isEmpty()) {

                String regex = text.toUpperCase();

                if (regex.lastIndexOf('*') != regex.length() - 1) {
                    regex = regex + '*';
                }

                regex = regex.replaceAll("[*]", ".*");

                for (BasicAction action : filterActions) {
                    boolean match = false;

                    try {
                        // Each action's NAME must be a String. A pattern such as "[" throws
                        // PatternSyntaxException, so every action is deselected.
                        match = ((String) action.getValue(BasicAction.NAME)).toUpperCase().matches(regex);
                    } catch (PatternSyntaxException pe) {
                        // if the pattern is invalid just assume it doesn't match.
                    }
                    action.setBooleanValue(match);
                    action.putValue(Action.SELECTED_KEY, match);

                    action.actionPerformed(actionEvent);
                }
            } else {
                for (BasicAction action : filterActions) {
                    action.setBooleanValue(false);
                    action.putValue(Action.SELECTED_KEY, false);

                    action.actionPerformed(actionEvent);
                }
            }

            // The filter is reapplied once, after every action is updated, and the grid is
            // repainted to show the result.
            filterModel.setFilter(statusFilter);

            grid.repaint();
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // The property name is compared without regard to case.
        if ("showAccountsWithOrders".equalsIgnoreCase(evt.getPropertyName())) {
            // The factory is asked again for actions, so the set of boxes follows the tool's
            // current setting.
            rebuildCheckBoxes(filterFactory.getActions(this.grid.getModel()));
        }
    }

    @Override
    public void dispose() {
        // The listener is removed before disposing, so the status tool stops calling this dialog.
        statusTool.removePropertyChangeListener("showAccountsWithOrders", this);
        super.dispose();
    }

    private class OKActionListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            /*
             * Ensure that the user has changed the value and pressed the
             * action button, not just hit enter to adopt the suggested value.
             */
            if (!filterField.isPopupVisible()) {
                // The raw text is stored trimmed and upper-cased, not the converted regex.
                String regex = filterField.getText().trim().toUpperCase();

                autoCompleteStore.addValue(regex);

                setVisible(false);

                // Ok leaves the current selections in place. It hides the dialog, re-enables the
                // launching component, notifies the grid and disposes.
                launchingComponent.setEnabled(true);
                grid.filterPopupEvent();
                dispose();
            }
        }
    }

    private class CancelActionListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            // for cancel just restore the original set of active filters
            for (int i = 0, n = filterActions.length; i < n; i++) {
                BasicAction action = filterActions[i];

                action.setBooleanValue(originalSelections[i]);
                action.putValue(Action.SELECTED_KEY, originalSelections[i]);
                // e is null when the window was closed rather than the Cancel button pressed.
                action.actionPerformed(e);
            }

            filterModel.setFilter(statusFilter);

            setVisible(false);

            launchingComponent.setEnabled(true);
            grid.filterPopupEvent();
            dispose();
        }
    }
}
