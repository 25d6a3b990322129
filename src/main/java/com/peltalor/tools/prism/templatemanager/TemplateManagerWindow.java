package com.peltalor.tools.prism.templatemanager;

import com.peltalor.api.PrismManager;
import com.peltalor.api.PrismStrategy;
import com.peltalor.api.Tradable;
import com.peltalor.api.TradableComparator;
import com.peltalor.api.exchange.SyntheticExchangeManager;
import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.eetrader.ui.message.MessageType;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.jwt.JWTWindowPane;
import com.peltalor.generalgui.ui.ButtonUtils;
import com.peltalor.generalgui.ui.comp.ProMarkGrid;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.selector.TradableListTransferable;
import com.peltalor.generalgui.ui.shared.ComponentWhichCanHaveItsTradablesUpdated;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.swingext.desktop.WindowException;
import com.peltalor.swingext.fontchooser.FontChooser;
import com.peltalor.swingext.table.ColorfulTableHeaderGenerator;
import com.peltalor.swingext.table.TableColumnModelMemento;
import com.peltalor.swingext.table.TableStyler;
import com.peltalor.tools.prism.templatemanager.models.LegTableModel;
import com.peltalor.tools.prism.templatemanager.models.TemplateTableModel;
import com.peltalor.util.Message;
import com.peltalor.util.font.FontFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Logger;

/**
 * Window for managing (opening, changing) Prism templates.
 */
public class TemplateManagerWindow extends JWTWindowPane implements ComponentWhichCanHaveItsTradablesUpdated,
        DropTargetListener, PropertyChangeListener {

    private static final long serialVersionUID = -1L;

    // Key names for user preferences
    private static final String KEY_FONT_NAME = "fontName";

    private static final String KEY_FONT_SIZE = "fontSize";

    private static final String KEY_FONT_STYLE = "fontStyle";

    private static final String KEY_STRATEGY_TABLE_COLS = "STRATEGY_TABLE_COLUMNS";

    private static final String KEY_STRATEGY_TABLE_WIDTHS = "STRATEGY_TABLE_WIDTHS";

    private static final String KEY_LEG_TABLE_COLS = "LEG_TABLE_COLUMNS";

    private static final String KEY_LEG_TABLE_WIDTHS = "LEG_TABLE_WIDTHS";

    /** Internationalisation support. */
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    /** Debug log. */
    private static final Logger logger = Logger.getLogger(TemplateManagerWindow.class);

    /** Split pane holding the strategies table and the legs table. */
    private JSplitPane splitPane;

    /** Panel holding the strategies table. */
    private JPanel strategyPanel;

    /** Panel holding buttons for controlling the strategies table. */
    private JComponent strategyControlsPanel;

    /** Scroll pane to enable many entries in strategy list. */
    private JScrollPane strategyScrollPane;

    /** Table holding Prism templates. */
    private TemplateTable strategyTable;

    /** Panel holding the legs table and its controls. */
    private JPanel legPanel;

    /** Table used to hold legs. */
    private LegTable legTable;

    /** Scroll pane to enable many entries in leg list. */
    private JScrollPane legScrollPane;

    /** Panel holding controls for manipulating legs. */
    private JComponent legControlsPanel;

    /** Panel holding controls for manipulating the entire template */
    private JComponent buttonPanel;

    /** Holds the actions for the controls. Maps action keys to bean objects. */
    private Map<String, BasicAction> actionMap;

    /** The template selected in the strategy table. <br>
     * Null if nothing selected. */
    private PrismTemplate selectedTemplate;

    public static final String PRISM_NAME_EXPRESSION = "[^a-z]+";

    /** Default constructor - no arguments. */
    public TemplateManagerWindow() throws WindowException {

        // First check the prism manager is enabled on the toolbar, if not abort the construction.
        if (!ToolBarModel.getInstance().findTool("PrismTemplateManager").isVisibleByDefault()) {
            // Construction is aborted when the Prism tool is not visible on the toolbar, so no
            // window is created.
            throw new WindowException("Prism tool is disabled.");
        }

        // Set the frame icon image.
        String frameIconName = bundle.getString("PrismTemplateManager_image");
        setIcon2(ImageLoader.loadImage(TemplateManagerWindow.class, frameIconName));
        setTitle(bundle.getString("PrismTemplateManagerTitle"));

        // The action map has to be filled before updateFrame(), because createButtonPanel() looks
        // each button's action up by key and would build buttons with no action otherwise.
        this.notifyManager();

        // Initialize the frame
        updateFrame();
        // Drop target on the leg scroll pane, so drops outside the rows of the leg table are accepted too
        new DropTarget(this.legScrollPane, DnDConstants.ACTION_MOVE, this);

        // Catch any drops that occur directly on the legTable
        new DropTarget(this.legTable, DnDConstants.ACTION_MOVE, this);

        // Listen for templates being selected to populate leg table and update actions
        this.strategyTable.getSelectionModel().addListSelectionListener(createStrategySelectionListener());
        // Property changes on the strategy table enable or disable Save and Cancel to match
        // whether any template is modified.
        this.strategyTable.addPropertyChangeListener(this);
        // An unfinished cell edit is ended when the table loses focus, for example when Save is
        // clicked.
        this.strategyTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        ColorfulTableHeaderGenerator.installHoverHighlight(strategyTable.getTableHeader());

        // Listen for leg selections to update actions
        this.legTable.getSelectionModel().addListSelectionListener(createLegSelectionListener());
        this.legTable.addPropertyChangeListener(this);
        this.legTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        ColorfulTableHeaderGenerator.installHoverHighlight(legTable.getTableHeader());

        // State is restored only after both tables exist, because loadContent() sets their fonts
        // and column layouts.
        this.restoreState(true);
        TemplateManagerTool.registerWindow(this);
    }

    /**
     * Create and add the UI frame components
     */
    private void updateFrame() {

        TemplateTableModel templateTableModel = new TemplateTableModel();
        this.strategyTable = new TemplateTable(templateTableModel);
        this.removeColumnIfRestricted(templateTableModel);

        this.legTable = new LegTable(new LegTableModel());
        linkStrategyToLegs(strategyTable, legTable);
        this.strategyTable.getTableHeader().addMouseListener(new MouseAdapter() {
            private int lastColumn = -1;
            private boolean isAscending = false;

            @Override
            public void mousePressed(MouseEvent e) {
                // Only a double-click sorts; single clicks are ignored here.
                if (e.getClickCount() != 2)
                    return;

                int selectedColumn = strategyTable.columnAtPoint(e.getPoint());
                // Double-clicking the same header again reverses the direction. Switching to a new
                // column keeps the direction last used, and the very first double-click sorts with
                // isAscending false.
                if (selectedColumn == lastColumn) {
                    isAscending = !isAscending;
                }
                TemplateTableModel model = (TemplateTableModel) strategyTable.getModel();
                model.sortByColumn(strategyTable.convertColumnIndexToModel(selectedColumn), isAscending);
                lastColumn = selectedColumn;
            }
        });
        TableStyler.applyStyle(this.strategyTable);
        TableStyler.applyStyle(this.legTable);
        this.strategyScrollPane = new JScrollPane(this.strategyTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        this.legScrollPane = new JScrollPane(this.legTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        // Strategy table buttons.
        this.strategyControlsPanel = createButtonPanel(new String[] { "StrategyControlAdd", "StrategyControlCopy",
                "StrategyControlDelete" }, new String[] { "StrategyControlFont" });
        // Leg table buttons.
        this.legControlsPanel = createButtonPanel(new String[] { "LegControlDelete" }, null);
        // Central buttons
        this.buttonPanel = createButtonPanel(new String[] { "PrismTemplateManagerControlSave",
                "PrismTemplateManagerControlCancel" }, null);

        this.strategyPanel = new JPanel(new BorderLayout());
        TitledBorder strategyPanelBorder = BorderFactory.createTitledBorder(bundle.getString("StrategyBorderTitle"));
        this.strategyPanel.setBorder(strategyPanelBorder);
        this.strategyPanel.add(this.strategyScrollPane, BorderLayout.CENTER);
        this.strategyPanel.add(this.strategyControlsPanel, BorderLayout.NORTH);

        this.legPanel = new JPanel(new BorderLayout());
        TitledBorder legPanelBorder = BorderFactory.createTitledBorder(bundle.getString("LegBorderTitle"));
        this.legPanel.setBorder(legPanelBorder);
        this.legPanel.add(this.legScrollPane, BorderLayout.CENTER);
        this.legPanel.add(this.legControlsPanel, BorderLayout.SOUTH);

        this.splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, this.strategyPanel, this.legPanel);
        this.splitPane.setOneTouchExpandable(true);
        this.splitPane.setResizeWeight(0.5);

        this.getContainer().setLayout(new BorderLayout());
        this.getContainer().add(this.splitPane, BorderLayout.CENTER);
        this.getContainer().add(this.buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * Names are validated, and the group column shown, when the session's prism manager runs on
     * the server rather than on this client.
     */
    private static boolean isNameValidationEnabled() {
        SyntheticExchangeManager manager = SessionContext.getSessionContext().getSession().getDataSource().getSyntheticExchangeManager(4);
        return manager instanceof PrismManager && !((PrismManager) manager).isClientSidePrismManager();
    }

    private void removeColumnIfRestricted(TemplateTableModel model) {
        if (!isNameValidationEnabled()) {
            TableColumnModel columnModel = strategyTable.getColumnModel();
            // Column 0 is removed only from the view when name validation is off; the model still
            // holds it. The model index is converted to a view index because the view order can
            // differ from the model order.
            TableColumn column = columnModel.getColumn(strategyTable.convertColumnIndexToView(0));
            columnModel.removeColumn(column);
        }
    }

    /**
     * This window does not treat any tradable as relevant.
     */
    @Override
    protected boolean isTradableRelevant2(Tradable newTradable) {
        // Tradables are added to this window only by drag and drop or by updateTradable(), never
        // as relevant tradables.
        return false;
    }

    /**
     * Create a button panel for a list of actions.
     * 
     * Buttons can be added on both the West and East side of the panel.
     * 
     * The panel uses border layout to lay out the buttons left and right justified.
     * 
     * The buttons of each side share a grid layout for consistency of size. If an element is null it is ignored.
     * 
     * @param leftButtonsArray an array of action keys to add to the left of the panel
     * @param rightButtonsArray an array of action keys to add to the right of the panel
     * 
     * @return a new JComponent
     */
    private JComponent createButtonPanel(String[] leftButtonsArray, String[] rightButtonsArray) {

        JPanel mainPanel = new JPanel(new BorderLayout());

        // West
        JPanel leftPanel = new JPanel(new GridLayout(1, 0));

        for (int i = 0; leftButtonsArray != null && i < leftButtonsArray.length; i++) {
            if (leftButtonsArray[i] != null) {
                leftPanel.add(new JButton(getAction(leftButtonsArray[i])));
            }
        }
        mainPanel.add(leftPanel, BorderLayout.WEST);

        // East
        JPanel rightPanel = new JPanel(new GridLayout(1, 0));

        for (int i = 0; rightButtonsArray != null && i < rightButtonsArray.length; i++) {
            if (rightButtonsArray[i] != null) {
                JButton button = new JButton(getAction(rightButtonsArray[i]));
                // Only the font button is given the toolbar icon style.
                if (rightButtonsArray[i].equals("StrategyControlFont")) {
                    ButtonUtils.withToolBarIcon(button, button.getIcon());
                }
                rightPanel.add(button);

            }
        }
        mainPanel.add(rightPanel, BorderLayout.EAST);
        // A 1-pixel bottom and 2-pixel right inset keep the buttons off the panel edge.
        mainPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 1, 2));
        return mainPanel;
    }

    /**
     * Create the actions for the tool bar buttons required to manage the Prisms.
     * <p>
     * This also puts the actions in a map for later use.
     */
    private void notifyManager() {
        // Create the actions for the tool bar buttons.
        // And put these actions in a map for later use.
        actionMap = new HashMap<String, BasicAction>();
        actionMap.put("StrategyControlAdd", createAddAction());
        actionMap.put("StrategyControlCopy", createCopyAction());
        actionMap.put("StrategyControlDelete", createDeleteAction());
        actionMap.put("StrategyControlFont", createFontAction());

        actionMap.put("LegControlDelete", createLegDeleteAction());

        actionMap.put("PrismTemplateManagerControlSave", createSaveAction());
        actionMap.put("PrismTemplateManagerControlCancel", createCancelAction());
    }

    /**
     * Look up the action bean for a particular action key.
     * 
     * @param actionKey the name of the action
     * @return the bean used by Swing components
     */
    private BasicAction getAction(String actionKey) {
        // get the action from the hash map.
        return actionMap.get(actionKey);
    }

    /**
     * Creates and returns the action beans for a new template
     */
    private BasicAction createAddAction() {
        return new BasicAction(bundle.getString("StrategyControlAdd"), bundle.getString("StrategyControlAddLong"),
                ImageLoader.loadImage(TemplateManagerWindow.class, bundle.getString("StrategyControlAddImage")),
                bundle.getString("StrategyControlAddTip")) {
            private static final long serialVersionUID = -1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                TemplateTableModel model = (TemplateTableModel) strategyTable.getModel();
                model.addNewTemplate(strategyTable.getRowCount());
                // Deferred to a later event so the new row is already in the table when the editor
                // is opened on it. The row is taken as the last one because the template was added
                // at the old row count, that is, at the end.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // Model column 1 is the cell that is edited and fully selected for the new
                        // template, so typing replaces its initial text.
                        int column = strategyTable.convertColumnIndexToView(1);
                        int row = strategyTable.getRowCount() - 1;
                        Object value = strategyTable.getValueAt(row, column);
                        TableCellEditor cellEditor = strategyTable.getCellEditor();
                        // Any edit still in progress is committed first, so the new row's editor
                        // does not replace it.
                        if (cellEditor != null)
                            cellEditor.stopCellEditing();
                        strategyTable.getSelectionModel().setSelectionInterval(row, row);
                        strategyTable.getColumnModel().getSelectionModel().setSelectionInterval(column, column);
                        strategyTable.editCellAt(row, column);
                        Component c = strategyTable.getCellEditor().getTableCellEditorComponent(strategyTable, value,
                                true, row, column);
                        // This cast requires the editor for this column to be a JTextField.
                        JTextField textField = (JTextField) c;
                        textField.selectAll();
                        textField.requestFocus();
                    }
                });
            }
        };
    }

    /**
     * Creates and returns the action bean for the copy template action.
     */
    private BasicAction createCopyAction() {
        BasicAction copyAction = new BasicAction(bundle.getString("StrategyControlCopy"),
                bundle.getString("StrategyControlCopyLong"),
                ImageLoader.loadImage(TemplateManagerWindow.class, bundle.getString("StrategyControlCopyImage")),
                bundle.getString("StrategyControlCopyTip")) {

            private static final long serialVersionUID = -1L;

            public void actionPerformed(ActionEvent e) {
                PrismTemplate selectedForCopy = ((TemplateTableModel) strategyTable.getModel()).getTemplateAt(strategyTable
                        .getSelectedRow());
                if (selectedForCopy == null) {
                    logger.warn("Why is it possible to press \"Copy\" when no selection or invalid selection is done?\n"
                            + " Selected row: " + strategyTable.getSelectedRow());

                    return;
                }
                ((TemplateTableModel) strategyTable.getModel()).pasteTemplate((strategyTable.getSelectedRow() + 1),
                        selectedForCopy);
            }
        };
        // Copy starts disabled and the strategy selection listener enables it once a template is
        // selected.
        copyAction.setEnabled(false);
        return copyAction;
    }

    /**
     * Creates and returns the action bean for the font action.
     * 
     */
    private BasicAction createFontAction() {
        BasicAction fontAction = new BasicAction(bundle.getString("FontsActionLabel"),
                bundle.getString("FontsMessage"), ProMarkGrid.FONT_ACTION_ICON, bundle
                        .getString("FontsToolTip")) {
            private static final long serialVersionUID = -1L;

            public void actionPerformed(ActionEvent e) {

                Font newFont = FontChooser.chooseFont(TemplateManagerWindow.this, strategyTable.getFont());
                if (newFont != null) {
                    strategyTable.setFont(newFont);
                    // The row height follows the font with 4 pixels of padding, for example a
                    // 12-point font gives 16-pixel rows. Both tables get the same font so they
                    // stay aligned.
                    strategyTable.setRowHeight(newFont.getSize() + 4);
                    legTable.setFont(newFont);
                    legTable.setRowHeight(newFont.getSize() + 4);
                }
            }
        };
        fontAction.setEnabled(true);
        return fontAction;
    }

    /**
     * Creates and returns the action bean for the delete template action.
     */
    private BasicAction createDeleteAction() {
        BasicAction deleteAction = new BasicAction(bundle.getString("StrategyControlDelete"),
                bundle.getString("StrategyControlDeleteLong"),
                ImageLoader.loadImage(TemplateManagerWindow.class, bundle.getString("StrategyControlDeleteImage")),
                bundle.getString("StrategyControlDeleteTip")) {

            private static final long serialVersionUID = -1L;

            public void actionPerformed(ActionEvent e) {

                // Only a selected template that reports itself removable is deleted; otherwise the
                // user gets a warning.
                if (selectedTemplate != null && selectedTemplate.isRemovable()) {
                    ((TemplateTableModel) strategyTable.getModel()).deleteTemplate(selectedTemplate);
                } else {
                    MessagePoster.postComponentMessage("Cannot delete the prism template.", Message.MessageSeverity.WARN,
                            TemplateManagerWindow.this);
                }
            }
        };
        // Delete starts disabled and the strategy selection listener enables it once a template is
        // selected.
        deleteAction.setEnabled(false);
        return deleteAction;
    }

    /**
     * Creates and returns the action bean for the delete leg action.
     */
    private BasicAction createLegDeleteAction() {
        BasicAction deleteAction = new BasicAction(bundle.getString("LegControlDelete"),
                bundle.getString("LegControlDeleteLong"),
                ImageLoader.loadImage(TemplateManagerWindow.class, bundle.getString("LegControlDeleteImage")),
                bundle.getString("LegControlDeleteTip")) {
            private static final long serialVersionUID = -1L;

            public void actionPerformed(ActionEvent e) {
                // Legs can be deleted only from a selected template without a strategy, matching
                // the rule for adding legs.
                if (selectedTemplate != null && !selectedTemplate.hasStrategy()) {
                    int[] rowsToDelete = legTable.getSelectedRows();
                    Arrays.sort(rowsToDelete);
                    // Rows are removed from the highest index down, so each removal leaves the
                    // indices still to be removed unchanged. For example, with rows {1, 3}
                    // selected, row 3 goes first and row 1 still points at the same leg. The sort
                    // above puts the indices in ascending order so this reverse walk is correct
                    // whatever order the selection model returns.
                    for (int i = rowsToDelete.length - 1; i >= 0; i--) {
                        // The leg is fetched before its row is removed, so the same object can
                        // then be removed from the template itself and the table and template stay
                        // in step.
                        TemplateLeg leg = ((LegTableModel) legTable.getModel()).getLeg(rowsToDelete[i]);
                        ((LegTableModel) legTable.getModel()).removeLeg(rowsToDelete[i]);
                        selectedTemplate.removeLeg(leg);
                    }
                    ((TemplateTableModel) strategyTable.getModel()).templateUpdated(selectedTemplate);

                    return;

                }
                MessagePoster.postComponentMessage("Can not delete the Leg.", Message.MessageSeverity.WARN,
                        TemplateManagerWindow.this);
            }
        };
        // Leg delete starts disabled and the leg selection listener enables it once a leg is
        // selected.
        deleteAction.setEnabled(false);
        return deleteAction;
    }

    /**
     * Create action for the Save button on the template window.
     * 
     * The Save button is disabled by default and becomes enabled whenever the strategy table reports modified templates.<br>
     */
    private BasicAction createSaveAction() {
        BasicAction saveAction = new BasicAction(bundle.getString("PrismTemplateManagerControlSave"),
                bundle.getString("PrismTemplateManagerControlSaveLong"),
                ImageLoader.loadImage(TemplateManagerWindow.class, bundle
                        .getString("PrismTemplateManagerControlSaveImage")),
                bundle.getString("PrismTemplateManagerControlSaveTip")) {

            private static final long serialVersionUID = -1L;

            public void actionPerformed(ActionEvent e) {

                TemplateTableModel model = (TemplateTableModel) strategyTable.getModel();
                List<PrismTemplate> allModified = model.getModifiedTemplates();
                // Nothing happens when there are no modified templates.
                if (allModified.isEmpty())
                    return;
                List<PrismTemplate> validTemplates = new ArrayList<PrismTemplate>();
                StringBuffer invalidPrismNames = new StringBuffer();
                String invalidMessage = null;

                for (int i = 0; i < allModified.size(); i++) {
                    PrismTemplate template = allModified.get(i);
                    boolean isValidFormat = java.util.regex.Pattern.matches(PRISM_NAME_EXPRESSION, template.getName());

                    // The name pattern is checked only when the session has name validation
                    // enabled. Templates that fail it are collected for one combined error. Of the
                    // templates that fail validate(), only the first message is kept for display.
                    if (isNameValidationEnabled() && !isValidFormat) {
                        invalidPrismNames.append("\n" + template.getName());
                    } else if (template.validate() == null) {
                        validTemplates.add(template);
                    } else if (invalidMessage == null) {
                        invalidMessage = template.validate();
                    }
                }

                if (invalidPrismNames.length() > 0) {
                    String message = "Below Prism Names are invalid : " + invalidPrismNames;
                    MessagePoster.postMessage(message, MessageType.PRISM, javax.swing.JOptionPane.ERROR_MESSAGE);
                }
                // If no template qualifies, the user sees the first validation message when there
                // is one, and a generic warning otherwise.
                if (validTemplates.size() == 0) {
                    if (invalidMessage == null) {
                        MessagePoster.postComponentMessage("No Valid PrismTemplate to save",
                                Message.MessageSeverity.WARN, TemplateManagerWindow.this);
                    } else {
                        MessagePoster.postComponentMessage(invalidMessage, Message.MessageSeverity.WARN,
                                TemplateManagerWindow.this);
                    }

                    return;
                }
                String[] args = new String[2];
                // The confirmation shows how many templates were modified and how many of them are
                // valid, for example "5" and "3".
                args[0] = String.valueOf(allModified.size());
                args[1] = String.valueOf(validTemplates.size());

                int dialogResponse = JOptionPane.showConfirmDialog(null, MessageFormat.format(bundle
                        .getString("PrismTemplateManagerCheckOnSave"), args), bundle
                        .getString("PrismTemplateManagerCheckOnSaveTitle"), JOptionPane.OK_CANCEL_OPTION);

                if (dialogResponse == JOptionPane.YES_OPTION) {
                    for (PrismTemplate template : validTemplates) {
                        model.revertTemplate(template);
                    }
                    this.setEnabled(false);
                }
            }
        };
        // Save starts disabled and propertyChange() enables it when templates are modified.
        saveAction.setEnabled(false);
        return saveAction;
    }

    /**
     * Create action for the Cancel button on the template window.
     * 
     * The Cancel button is disabled by default and becomes enabled whenever the strategy table reports modified templates.<br>
     */
    private BasicAction createCancelAction() {
        BasicAction cancelAction = new BasicAction(bundle.getString("PrismTemplateManagerControlCancel"),
                bundle.getString("PrismTemplateManagerControlCancelLong"),
                ImageLoader.loadImage(TemplateManagerWindow.class, bundle
                        .getString("PrismTemplateManagerControlCancelImage")),
                bundle.getString("PrismTemplateManagerControlCancelTip")) {

            private static final long serialVersionUID = -1L;

            public void actionPerformed(ActionEvent e) {
                TemplateTableModel model = (TemplateTableModel) strategyTable.getModel();
                List<PrismTemplate> dirty = model.getModifiedTemplates();
                if (!dirty.isEmpty()) {
                    Object[] args = new Object[1];
                    args[0] = Integer.valueOf(dirty.size());
                    int response = JOptionPane.showConfirmDialog(null, MessageFormat.format(bundle
                            .getString("PrismTemplateManagerDiscardText"), args), bundle
                            .getString("PrismTemplateManagerDiscardChanges"), JOptionPane.OK_CANCEL_OPTION);
                    if (response != JOptionPane.OK_OPTION)
                        return;
                }
                // The selection is cleared before reloading, so the leg table is emptied rather
                // than pointing at a template that is being replaced.
                strategyTable.getSelectionModel().clearSelection();
                model.loadTemplates();
                strategyTable.revalidate();
                strategyTable.repaint();
            }
        };
        // Cancel starts disabled and propertyChange() enables it when templates are modified.
        cancelAction.setEnabled(false);
        return cancelAction;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        TemplateTableModel model = (TemplateTableModel) strategyTable.getModel();
        List<PrismTemplate> dirty = model.getModifiedTemplates();
        // With no pending changes, the window closes through the normal path.
        if (!dirty.isEmpty()) {
            int response = JOptionPane.showConfirmDialog(null, MessageFormat.format(bundle
                    .getString("PrismTemplateManagerSaveText"), dirty.size()), bundle
                    .getString("PrismTemplateManagerSaveChanges"), JOptionPane.YES_NO_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE);
            if (response == JOptionPane.YES_OPTION) {
                // Save
                for (PrismTemplate template : dirty) {
                    if (template.validate() == null) {
                        model.revertTemplate(template);
                    } else {
                        MessagePoster.postComponentMessage(template.validate(), Message.MessageSeverity.WARN, this);
                    }
                }
                // If any template is still modified after saving (for example, one that failed
                // validation), the window stays open.
                if (((TemplateTableModel) strategyTable.getModel()).getModifiedTemplates().size() > 0) {
                    return;
                }
            } else if (response == JOptionPane.NO_OPTION) {
                // Discard
                strategyTable.getSelectionModel().clearSelection();
                model.loadTemplates();
            } else if (response == JOptionPane.CANCEL_OPTION || response == JOptionPane.CLOSED_OPTION) {
                // Nothing, just cancel
                return;
            }
            // Both saving and discarding end by closing the window.
            tryClose(false);
        } else {
            super.windowClosing(e);
        }
    }

    /**
     * Controls the enabling/disabling of the leg panel actions. Note leg delete action is only enabled if both the
     * template and the leg are not null.
     * 
     */
    private ListSelectionListener createLegSelectionListener() {
        return new ListSelectionListener() {

            BasicAction deleteAction = getAction("LegControlDelete");

            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Only the final selection event is handled, not the intermediate events during a
                // drag-select.
                if (e.getValueIsAdjusting()) {
                    return;
                }
                ListSelectionModel sm = (ListSelectionModel) e.getSource();
                int rowIndex = sm.getMinSelectionIndex();
                TemplateLeg thisTL = ((LegTableModel) legTable.getModel()).getLeg(rowIndex);
                // Leg delete is enabled only when a leg row and a template are both selected.
                deleteAction.setEnabled(thisTL != null && selectedTemplate != null);
            }
        };
    }

    /**
     * Creates a list selection listener to enable/disable controls when there is a change in the table selection.
     * 
     * This also loads the legs of the selected template into the leg table.
     * 
     * @return a new selection listener for this window
     */
    private ListSelectionListener createStrategySelectionListener() {
        return new ListSelectionListener() {

            BasicAction copyAction = getAction("StrategyControlCopy");

            BasicAction deleteAction = getAction("StrategyControlDelete");

            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Only the final selection event is handled, so the legs are reloaded once per
                // change.
                if (e.getValueIsAdjusting()) return;
                
                ListSelectionModel sm = (ListSelectionModel) e.getSource();
                // With a multiple selection, the topmost selected template drives the leg table.
                // An index of -1 means nothing is selected.
                int rowIndex = sm.getMinSelectionIndex();
                if (rowIndex == -1) {
                    selectedTemplate = null;
                } else {
                    selectedTemplate = ((TemplateTableModel) strategyTable.getModel()).getTemplateAt(rowIndex);
                }
                copyAction.setEnabled(selectedTemplate != null);
                deleteAction.setEnabled(selectedTemplate != null);
                
                // A leg edit in progress is cancelled before the legs are swapped, so the edit
                // cannot apply to the next template's legs.
                if (legTable.isEditing()) {
                    legTable.editingCanceled(null);
                }
                
                if (selectedTemplate == null) {
                	((LegTableModel) legTable.getModel()).setLegs(Collections.EMPTY_LIST);
                } else {
                	List<TemplateLeg> legs = selectedTemplate.getLegs();
                	((LegTableModel) legTable.getModel()).setLegs(legs);
                }
            }
        };
    }

    public void dragEnter(DropTargetDragEvent dtde) {

        if (dtde.getTransferable() != null && canAcceptDrop(dtde.getTransferable())) {
            dtde.acceptDrag(DnDConstants.ACTION_MOVE);
        } else {
            dtde.rejectDrag();
        }
    }

    public void dragOver(DropTargetDragEvent dtde) {
        // empty
    }

    public void dropActionChanged(DropTargetDragEvent dtde) {
        // empty
    }

    public void dragExit(DropTargetEvent dte) {
        // empty
    }

    public void drop(DropTargetDropEvent dtde) {

        Transferable trans = dtde.getTransferable();
        // The drop is accepted before the data is read. If reading fails, the method returns
        // without calling dropComplete.
        dtde.acceptDrop(DnDConstants.ACTION_MOVE);
        List<Tradable> tradableList;
        try {
            tradableList = (List<Tradable>) trans.getTransferData(TradableListTransferable.PATS_TRADABLE_FLAVOUR);
        } catch (Exception e) {
            logger.debug("DnD on Leg Table failed: ", e);
            return;
        }
        // Sort the dropped tradables before adding them as legs
        Collections.sort(tradableList, new TradableComparator());
        // Add each tradable as a leg
        for (Tradable tradable : tradableList) {
            updateTradable(tradable);
        }
        dtde.dropComplete(true);
    }

    /**
     * Returns true if the list of tradables can be added as legs to the selected template.
     * 
     * @param trans the transferable containing the tradables list
     * @return true if there is a selected template that can have legs added to it.
     */
    private boolean canAcceptDrop(Transferable trans) {
        // A drop is accepted only for the tradable-list flavour, and only onto a selected template
        // without a strategy, with room for every dropped tradable.
        if ((trans == null) || (!trans.isDataFlavorSupported(TradableListTransferable.PATS_TRADABLE_FLAVOUR))) {
            return false;
        }
        ArrayList<Tradable> tradableList;

        try {
            tradableList = (ArrayList<Tradable>) trans.getTransferData(TradableListTransferable.PATS_TRADABLE_FLAVOUR);
        } catch (Exception ex) {
            logger.error("Drop on leg table failed: ", ex);
            return false;
        }

        if (selectedTemplate == null) {
            MessagePoster.postComponentMessage(bundle.getString("CantDropNoSelectedTemplate"),
                    Message.MessageSeverity.WARN, this);
            return false;
        }
        if (selectedTemplate.hasStrategy()) {
            MessagePoster.postComponentMessage(bundle.getString("CantDropRestrictTemplate"),
                    Message.MessageSeverity.WARN, this);
            return false;
        }
        // A template can hold at most 16 legs in total. With 10 legs already present, dropping 7
        // more (17) is refused as a whole rather than partly accepted.
        if (tradableList.size() + legTable.getRowCount() > 16) {
            MessagePoster.postComponentMessage(MessageFormat.format(bundle.getString("CantDropTooManyContracts"),
                    String.valueOf(tradableList.size())), Message.MessageSeverity.WARN, this);
            return false;
        }
        // A drop is refused outright if any dropped tradable is a Prism, even when the others
        // would be valid.
        for (Tradable tradable : tradableList) {
            if (tradable instanceof PrismStrategy) {
                MessagePoster.postComponentMessage(bundle.getString("CantDropPrisms"), Message.MessageSeverity.WARN,
                        this);
                return false;
            }
        }
        return true;
    }

    /**
     * Listens to various components and updates the UI accordingly.
     * 
     * @see PropertyChangeListener#propertyChange(PropertyChangeEvent)
     */
    public void propertyChange(PropertyChangeEvent evt) {
        // Update the save and cancel actions whenever the template fields are modified
        if (evt.getSource() instanceof TemplateTable) {
            // Save and Cancel are enabled exactly when at least one template is modified.
            boolean enabled = !((TemplateTableModel) strategyTable.getModel()).getModifiedTemplates().isEmpty();
            getAction("PrismTemplateManagerControlSave").setEnabled(enabled);
            getAction("PrismTemplateManagerControlCancel").setEnabled(enabled);
        } else if (evt.getSource() instanceof LegTable) {

            // "ancestor" events come from the table being added to or removed from the hierarchy,
            // not from editing.
            if (evt.getPropertyName().equals("ancestor"))
                return;

            // detect editing property changes and mark the selected template as modified
            if (evt.getNewValue() == null) {
                // A leg has finished being edited, the property has changed to null
                TemplateTableModel rtm = (TemplateTableModel) strategyTable.getModel();

                int row = strategyTable.getSelectedRow();

                if (row != -1) {
                    rtm.markModified(rtm.getTemplateAt(row));
                    // Sets model column 10 of the selected template row to TRUE.
                    rtm.setValueAt(Boolean.TRUE, strategyTable.getSelectedRow(), 10);
                }
            }
        }
    }

    /**
     * Update a leg within a template with a new Tradable.
     * 
     * Legs can only be added to a selected template that has no strategy attached. Prism tradables are ignored.
     * 
     * @param rpt the new Tradable to use
     */
    @Override
    public void updateTradable(final Tradable rpt) {
        // Legs are added only to a selected template without a strategy; Prism tradables are
        // ignored.
        if (selectedTemplate == null || selectedTemplate.hasStrategy())
            return;
        if (rpt instanceof PrismStrategy)
            return;

        selectedTemplate.addLeg(new TemplateLeg(selectedTemplate, rpt));
        ((TemplateTableModel) strategyTable.getModel()).templateUpdated(selectedTemplate);

        // The leg table is reloaded from the template so it shows the new leg.
        List<TemplateLeg> legs = selectedTemplate.getLegs();
        ((LegTableModel) legTable.getModel()).setLegs(legs);

        // Called after the null check above, which refreshLegs() relies on because it reads
        // selectedTemplate directly.
        refreshLegs();
    }

    @Override
    public void updateTradables(ArrayList<Tradable> tradables) {
        for (Tradable tradable : tradables) {
            updateTradable(tradable);
        }
    }

    /**
     * Link the strategy and leg tables by listening for strategy table changes that then update the leg table model as
     * appropriate.
     */
    private void linkStrategyToLegs(TemplateTable strategyTable, LegTable legTable) {
        final LegTableModel legModel = (LegTableModel) legTable.getModel();
        final TemplateTableModel templateModel = (TemplateTableModel) strategyTable.getModel();

        templateModel.addTableModelListener(new TableModelListener() {

            public void tableChanged(TableModelEvent e) {
                // Only single-cell updates to template column 4 are acted on; inserts, deletes and
                // edits to other columns leave the legs alone.
                if (e.getType() != TableModelEvent.UPDATE)
                    return;
                if (e.getColumn() != 4)
                    return;

                int row = e.getFirstRow();
                Integer followLegCount = (Integer) templateModel.getValueAt(row, e.getColumn());

                // Each leg's quantity (leg column 6) is capped by the template's follow-leg count
                // (template column 4). A count of 0 resets every leg to 1. Otherwise only larger
                // quantities are lowered: with a count of 2, a leg of 5 becomes 2 and a leg of 1
                // stays 1. Rows with no quantity are skipped.
                for (int templateRow = 0; templateRow < legModel.getRowCount(); templateRow++) {
                    Integer legQty = (Integer) legModel.getValueAt(templateRow, 6);
                    if (legQty == null)
                        continue;
                    if (followLegCount.intValue() == 0) {
                        legModel.setValueAt(1, templateRow, 6);
                    } else if (followLegCount.compareTo(legQty) < 0) {
                        legModel.setValueAt(followLegCount, templateRow, 6);
                    }
                }
            }
        });
    }

    /**
     * With defaults true, gives both tables the default font, row height and column layout by
     * loading the content state from an empty transient node; a window the desktop restores gets
     * its saved state afterwards through loadState. With false the tables are left as they are.
     */
    private void restoreState(boolean defaults) {
        if (!defaults) {
            return;
        }
        try {
            Preferences node = Preferences.userRoot().node("tempState").node(getDefaultName());
            node.clear();
            loadContent(node);
            node.removeNode();
        } catch (BackingStoreException e) {
            logger.error("Could not restore the default window state", e);
        }
    }

    @Override
    protected void saveContent(Preferences prefs) throws BackingStoreException {
        super.saveContent(prefs);

        prefs.put(KEY_FONT_NAME, this.strategyTable.getFont().getName());
        prefs.putInt(KEY_FONT_SIZE, this.strategyTable.getFont().getSize());
        prefs.putInt(KEY_FONT_STYLE, this.strategyTable.getFont().getStyle());

        TableColumnModelMemento memento = TableColumnModelMemento.capture(this.strategyTable);
        StringBuffer buf = new StringBuffer();
        // Column indices and widths are stored as space-separated lists with the same count and
        // order; loadContent() reads them back pairwise.
        for (int i = 0; i < memento.columns.length; i++) {
            buf.append(memento.columns[i]).append(" ");
        }
        prefs.put(KEY_STRATEGY_TABLE_COLS, buf.toString());
        buf = new StringBuffer();
        for (int i = 0; i < memento.columns.length; i++) {
            buf.append(memento.widths[i]).append(" ");
        }
        prefs.put(KEY_STRATEGY_TABLE_WIDTHS, buf.toString());

        memento = TableColumnModelMemento.capture(this.legTable);
        buf = new StringBuffer();
        for (int i = 0; i < memento.columns.length; i++) {
            buf.append(memento.columns[i]).append(" ");
        }
        prefs.put(KEY_LEG_TABLE_COLS, buf.toString());
        buf = new StringBuffer();
        for (int i = 0; i < memento.columns.length; i++) {
            buf.append(memento.widths[i]).append(" ");
        }
        prefs.put(KEY_LEG_TABLE_WIDTHS, buf.toString());
    }

    @Override
    protected void loadContent(Preferences prefs) throws BackingStoreException {
        super.loadContent(prefs);

        String fontName = prefs.get(KEY_FONT_NAME, "Dialog");
        int fontSize = prefs.getInt(KEY_FONT_SIZE, 12);
        int fontStyle = prefs.getInt(KEY_FONT_STYLE, Font.PLAIN);
        Font newFont = prefs.get(KEY_FONT_NAME, null) == null ? FontFactory.getDefaultFont()
                : new Font(fontName, fontStyle, fontSize);
        this.strategyTable.setFont(newFont);
        this.strategyTable.setRowHeight(newFont.getSize() + 4);

        this.legTable.setFont(newFont);
        this.legTable.setRowHeight(newFont.getSize() + 4);

        // With no stored value the lists are empty and an empty memento is restored. Every width
        // must pair with a column token, and a non-numeric token makes parseInt throw
        // NumberFormatException.
        StringTokenizer colTok = new StringTokenizer(prefs.get(KEY_STRATEGY_TABLE_COLS, ""));
        StringTokenizer widthTok = new StringTokenizer(prefs.get(KEY_STRATEGY_TABLE_WIDTHS, ""));
        int count = colTok.countTokens();
        int[] cols = new int[count];
        int[] widths = new int[count];
        for (int i = 0; i < count; i++) {
            cols[i] = Integer.parseInt(colTok.nextToken());
            widths[i] = Integer.parseInt(widthTok.nextToken());
        }
        TableColumnModelMemento memento = new TableColumnModelMemento(cols, widths);
        TableColumnModelMemento.restore(this.strategyTable, memento);

        colTok = new StringTokenizer(prefs.get(KEY_LEG_TABLE_COLS, ""));
        widthTok = new StringTokenizer(prefs.get(KEY_LEG_TABLE_WIDTHS, ""));
        count = colTok.countTokens();
        cols = new int[count];
        widths = new int[count];
        for (int i = 0; i < count; i++) {
            cols[i] = Integer.parseInt(colTok.nextToken());
            widths[i] = Integer.parseInt(widthTok.nextToken());
        }
        memento = new TableColumnModelMemento(cols, widths);
        TableColumnModelMemento.restore(this.legTable, memento);
    }

    /**
     * Requires a non-null selectedTemplate. Only legs that use implied prices are checked for
     * strategy overlap.
     */
    private void refreshLegs() {
        for (TemplateLeg leg : selectedTemplate.getLegs()) {
            if (leg.getUsesImplied()) {
                this.legTable.checkStrategyOverlap(leg.getLegNumber());
            }
        }
    }

    @Override
    public String getHelpId() {
        return "PrismTemplateManager";
    }

    @Override
    protected String getDefaultName() {
        return "PrismTemplateManager";
    }
}
