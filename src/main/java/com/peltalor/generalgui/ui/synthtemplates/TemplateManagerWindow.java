/*
 * Builds an abstract Swing window for editing strategy templates: a strategy table above a leg
 * table in a vertical split, with button bars driven by a map of named actions. Subclasses supply
 * both table models, the titles, window key, icon path and updateFrame. A selection listener on
 * the strategy table keeps selectedTemplate current, and that field decides which actions are
 * enabled, whether legs can be removed and whether dropped or pushed tradables are accepted.
 * Tradables arrive by drag and drop or through updateTradable/updateTradables, pass validateDrop,
 * and then go to the strategy model for the selected row. The font and both tables' column order
 * and widths are written to Preferences; on load only the column layout is restored.
 */
package com.peltalor.generalgui.ui.synthtemplates;

import com.peltalor.api.Tradable;
import com.peltalor.api.TradableComparator;
import com.peltalor.generalgui.jwt.JWTWindowPane;
import com.peltalor.generalgui.ui.ButtonUtils;
import com.peltalor.generalgui.ui.comp.ProMarkGrid;
import com.peltalor.generalgui.ui.selector.TradableListTransferable;
import com.peltalor.generalgui.ui.shared.ComponentWhichCanHaveItsTradablesUpdated;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.fontchooser.FontChooser;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.swingext.table.ColorfulTableHeaderGenerator;
import com.peltalor.swingext.table.StrongCellEditingGenerator;
import com.peltalor.swingext.table.TableColumnModelMemento;
import com.peltalor.swingext.table.TableStyler;
import com.peltalor.util.font.FontFactory;

import java.awt.BorderLayout;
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
import java.util.Iterator;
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
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellEditor;

import org.apache.log4j.Logger;

public abstract class TemplateManagerWindow extends JWTWindowPane 
	implements  ComponentWhichCanHaveItsTradablesUpdated, 
				DropTargetListener,
				PropertyChangeListener,
				TableModelListener {
	
    public static final String COPYRIGHT = "Copyright (c) Example Trading Co 2000-2006";
    private static final long serialVersionUID = -1;
    
    /**
     * Preferences keys. The three font keys are written by saveContent; the four table keys hold
     * space-separated integer lists read back by loadContent.
     */
    private static final String KEY_FONT_NAME = "fontName";
    private static final String KEY_FONT_SIZE = "fontSize";
    private static final String KEY_FONT_STYLE = "fontStyle";
    private static final String KEY_STRATEGY_TABLE_COLS = "STRATEGY_TABLE_COLUMNS";
    private static final String KEY_STRATEGY_TABLE_WIDTHS = "STRATEGY_TABLE_WIDTHS";
    private static final String KEY_LEG_TABLE_COLS = "LEG_TABLE_COLUMNS";
    private static final String KEY_LEG_TABLE_WIDTHS = "LEG_TABLE_WIDTHS";
    
    /**
     * Supplies every label, tooltip, icon path and dialog text used below. getString throws
     * MissingResourceException for an absent key, so each key used here must exist in this bundle.
     */
    private static final ResourceBundle bundle = ResourceBundle.getBundle(
            "com.peltalor.generalgui.ui.ui_resources");
    private static final Logger logger = Logger.getLogger(TemplateManagerWindow.class);
    
    private StrategyTable strategyTable;
    private JScrollPane legScrollPane;
    private LegTable legTable;
    /**
     * Filled by createActions before buildLayout runs, because the button bars and the leg
     * selection listener look their actions up in this map.
     */
    private Map<String, BasicAction> actions;
    
    /**
     * Keys into the actions map. The same key places a button in a bar and finds the action later
     * to change its enabled state.
     */
    private static final String ACTION_STRATEGY_CONTROL_ADD = "StrategyControlAdd";
    private static final String ACTION_STRATEGY_CONTROL_COPY = "StrategyControlCopy";
    private static final String ACTION_STRATEGY_CONTROL_DELETE = "StrategyControlDelete";
    private static final String ACTION_FONT = "StrategyControlFont";
    private static final String ACTION_LEG_CONTROL_DELETE = "LegControlDelete";
    private static final String ACTION_SAVE = "TemplateManagerControlSave";
    private static final String ACTION_CANCEL = "TemplateManagerControlCancel";
    
    /**
     * Template of the selected strategy row, or null when no row is selected. Only the strategy
     * selection listener sets it, and action states, leg deletion and drop validation read it.
     */
    private StrategyTemplate selectedTemplate;
    
	/**
	 * The subclass's abstract methods are called from here, before the subclass constructor body
	 * runs, so their implementations must not rely on subclass instance fields.
	 */
	public TemplateManagerWindow() {
		super();
        setIcon2(ImageLoader.loadImage(TemplateManagerWindow.class, getIconPath())); 
        setTitle(getWindowKey());
        // Must come before buildLayout: createButtonBar builds each JButton from getAction, which
        // would fail on a null map.
        createActions();
        buildLayout();
        // Drop targets are installed on both the scroll pane and the table. A drop on the empty
        // area under the last leg row hits the viewport, not the table, and would otherwise be
        // missed.
        new DropTarget(legScrollPane, DnDConstants.ACTION_MOVE, this);
        new DropTarget(legTable, DnDConstants.ACTION_MOVE, this);
        // Registered after buildLayout because the tables only exist from that point. The leg
        // listener also caches its delete action when created, which needs createActions to have
        // run.
        strategyTable.getSelectionModel().addListSelectionListener(
                createStrategySelectionListener());
        getStrategyTableModel().addTableModelListener(this);
        legTable.getSelectionModel().addListSelectionListener(
                createLegSelectionListener());
        legTable.addPropertyChangeListener(this);
        StrongCellEditingGenerator.decorate(strategyTable);
        ColorfulTableHeaderGenerator.installHoverHighlight(strategyTable.getTableHeader());
        ColorfulTableHeaderGenerator.installHoverHighlight(legTable.getTableHeader());
        setCloseVetoed(true);
        // Called last so the subclass sees fully built tables, actions and listeners.
        updateFrame();
    }
	
	protected abstract AbstractStrategyTableModel getStrategyTableModel();
	protected abstract AbstractLegTableModel getLegTableModel();
	protected abstract String getManagerTitle();
	protected abstract String getWindowKey();
	protected abstract String getIconPath();

	protected abstract void updateFrame();
	
	/**
	 * The leg table is created before the strategy table, but both exist before any listener or
	 * style is attached to them.
	 */
	private void buildLayout() {

        legTable = new LegTable(getLegTableModel());
        strategyTable = new StrategyTable(getStrategyTableModel());

        // Handles double-clicks only. A second double-click on the same column flips isAscending,
        // while a click on a new column keeps the current flag. Trace: double-click column 2 gives
        // false, column 2 again gives true, then column 3 also gives true.
        strategyTable.getTableHeader().addMouseListener(new MouseAdapter() {
            int lastColumn = -1;
            boolean isAscending = false;
            public void mousePressed(MouseEvent evt) {
                if(evt.getClickCount() != 2) {
                    return;
                }
                int col = strategyTable.columnAtPoint(evt.getPoint());
                if(col == lastColumn) {
                    isAscending = !isAscending;
                }
                ((AbstractStrategyTableModel) strategyTable.getModel())
                    .setTemplateEnabled(col, isAscending);
                lastColumn = col;
            }
        });

        TableStyler.applyStyle(strategyTable);
        TableStyler.applyStyle(legTable);

        // Both tables sit in scroll panes so their headers show and long lists scroll.
        // legScrollPane is kept in a field because the constructor registers it as a drop target.
        JScrollPane strategyScrollPane = new JScrollPane(strategyTable,
                                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        legScrollPane = new JScrollPane(legTable,
                                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        // Strategy bar: add, copy and delete on the left and the font button on the right. The leg
        // and window bars pass null for the right side, so their right panels stay empty.
        JComponent strategyButtons = createButtonBar(new String[] {
                                                         ACTION_STRATEGY_CONTROL_ADD,
                                                         ACTION_STRATEGY_CONTROL_COPY,
                                                         ACTION_STRATEGY_CONTROL_DELETE},
                                                     new String[] {
                                                         ACTION_FONT});

        JComponent legButtons = createButtonBar(new String[] {
                                                    ACTION_LEG_CONTROL_DELETE},
                                                null);

        JComponent windowButtons = createButtonBar(new String[] {
                                                       ACTION_SAVE,
                                                       ACTION_CANCEL},
                                                   null);

        JPanel strategyPanel = new JPanel(new BorderLayout());
        strategyPanel.setBorder(BorderFactory.createTitledBorder(
                                    getManagerTitle()));
        strategyPanel.add(strategyScrollPane, BorderLayout.CENTER);
        strategyPanel.add(strategyButtons, BorderLayout.NORTH);

        JPanel legPanel = new JPanel(new BorderLayout());
        legPanel.setBorder(BorderFactory.createTitledBorder(
                               bundle.getString("TemplateManager_LegBorderTitle")));
        legPanel.add(legScrollPane, BorderLayout.CENTER);
        legPanel.add(legButtons, BorderLayout.SOUTH);

        // A resize weight of 0.5 splits extra height evenly between the strategy and leg panels
        // when the window grows.
        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                                              strategyPanel,
                                              legPanel);
        splitPane.setOneTouchExpandable(true);
        splitPane.setResizeWeight(0.5);

        getContainer().setLayout(new BorderLayout());
        getContainer().add(splitPane, BorderLayout.CENTER);
        getContainer().add(windowButtons, BorderLayout.SOUTH);
	}

	/**
	 * Null arrays and null entries are skipped. GridLayout(1, 0) makes one row of equal-width
	 * buttons, with the left group pinned WEST and the right group EAST. The empty border adds 1
	 * pixel below and 2 pixels on the right.
	 */
	private JComponent createButtonBar(String [] leftKeys, String [] rightKeys) {
        JPanel superPanel = new JPanel(new BorderLayout());
        JPanel panel1 = new JPanel(new GridLayout(1, 0));

        for(int i = 0; leftKeys != null && i < leftKeys.length; i++) {
            if(leftKeys[i] == null) {
                continue;
            }
            JButton button = new JButton(getAction(leftKeys[i]));
            panel1.add(button);
        }

        superPanel.add(panel1, BorderLayout.WEST);

        JPanel panel2 = new JPanel(new GridLayout(1, 0));
        for(int i = 0; rightKeys != null && i < rightKeys.length; i++) {
            if(rightKeys[i] == null) {
                continue;
            }
            JButton button = new JButton(getAction(rightKeys[i]));
            // Only the font button gets tool-bar icon styling, using the icon already taken from
            // its action.
            if(rightKeys[i].equals(ACTION_FONT)) {
                ButtonUtils.withToolBarIcon(button, button.getIcon());
            }
            panel2.add(button);
        }

        superPanel.add(panel2, BorderLayout.EAST);
        superPanel.setBorder(
            BorderFactory.createEmptyBorder(0, 0, 1, 2));

        return superPanel;
    }

    private void createActions() {
        actions = new HashMap<String, BasicAction>();
        actions.put(ACTION_STRATEGY_CONTROL_ADD, createAddAction());
        actions.put(ACTION_STRATEGY_CONTROL_COPY, createCopyAction());
        actions.put(ACTION_STRATEGY_CONTROL_DELETE, createDeleteStrategyAction());
        actions.put(ACTION_FONT, createFontAction());
        actions.put(ACTION_LEG_CONTROL_DELETE, notifyManager());
        actions.put(ACTION_SAVE, createSaveAction());
        actions.put(ACTION_CANCEL, createCancelAction());
    }

    /**
     * Returns null for a key that was never registered. The callers that call setEnabled on the
     * result depend on the key being one of those put in createActions.
     */
    private BasicAction getAction(String key) {
        return actions.get(key);
    }

    private BasicAction createAddAction() {
        BasicAction action = new BasicAction(
            bundle.getString("TemplateManager_StrategyControlAdd"),
            bundle.getString("TemplateManager_StrategyControlAddLong"),
            ImageLoader.loadImage(TemplateManagerWindow.class,
                bundle.getString("TemplateManager_StrategyControlAddImage")),
            bundle.getString("TemplateManager_StrategyControlAddTip")) {

            private static final long serialVersionUID = -1L;

            // Appends a template through the model, then starts editing its first cell so the user
            // can type a name straight away.
            public void actionPerformed(ActionEvent evt) {
                getStrategyTableModel().moveTemplateDown(strategyTable.getRowCount());

                // Deferred so the table has processed the model's change event and getRowCount
                // includes the new row before it is selected and edited.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // Model column 0 is converted to its view index, so the editor opens on
                        // the right column even after the user reorders columns.
                        int column = strategyTable.convertColumnIndexToView(0);
                        int row = strategyTable.getRowCount() - 1;

                        Object value = strategyTable.getValueAt(row, column);

                        TableCellEditor editor = strategyTable.getCellEditor();

                        // Any edit in progress is stopped first. Otherwise editCellAt would leave
                        // the old editor active.
                        if(editor != null) {
                            editor.stopCellEditing();
                        }

                        strategyTable.getSelectionModel().setSelectionInterval(row, row);
                        strategyTable.getColumnModel().getSelectionModel().setSelectionInterval(column, column);
                        strategyTable.editCellAt(row, column);

                        // Casts the editor component to JTextField, so the first model column's
                        // editor must be a text field. selectAll makes typing replace the current
                        // value.
                        JTextField field = (JTextField) strategyTable.getCellEditor().getTableCellEditorComponent(strategyTable, value, true, row, column);

                        field.selectAll();
                        field.requestFocus();
                    }
                });
            }
        };

        return action;
    }

    private BasicAction createCopyAction() {
        BasicAction action = new BasicAction(
            bundle.getString("TemplateManager_StrategyControlCopy"),
            bundle.getString("TemplateManager_StrategyControlCopyLong"),
            ImageLoader.loadImage(TemplateManagerWindow.class,
                bundle.getString("TemplateManager_StrategyControlCopyImage")),
            bundle.getString("TemplateManager_StrategyControlCopyTip")) {
            private static final long serialVersionUID = -1L;

            public void actionPerformed(ActionEvent evt) {
                // Passes the selected row index to the model. Copy starts disabled and is enabled
                // by updateActionStates only while a template is selected.
                getStrategyTableModel().moveTemplateUp(strategyTable.getSelectedRow());
            }
        };

        action.setEnabled(false);

        return action;
    }

    private BasicAction createFontAction() {
        BasicAction action = new BasicAction(
            bundle.getString("FontsActionLabel"),
            bundle.getString("FontsMessage"),
            ProMarkGrid.FONT_ACTION_ICON,
            bundle.getString("FontsToolTip")) {
            private static final long serialVersionUID = -1L;

            // FontChooser returns null when the user cancels, and then nothing changes. The same
            // font goes to both tables so they stay alike.
            public void actionPerformed(ActionEvent evt) {
                Font font = FontChooser.chooseFont(TemplateManagerWindow.this,
                                strategyTable.getFont());

                if(font != null) {
                    strategyTable.setFont(font);
                    // Row height is the font's point size plus 4, so a 12-point font gives
                    // 16-pixel rows.
                    strategyTable.setRowHeight(font.getSize() + 4);
                    legTable.setFont(font);
                    legTable.setRowHeight(font.getSize() + 4);
                }
            }
        };

        action.setEnabled(true);
        return action;
    }

    private BasicAction createDeleteStrategyAction() {
        BasicAction action = new BasicAction(
            bundle.getString("TemplateManager_StrategyControlDelete"),
            bundle.getString("TemplateManager_StrategyControlDeleteLong"),
            ImageLoader.loadImage(TemplateManagerWindow.class,
                bundle.getString("TemplateManager_StrategyControlDeleteImage")),
            bundle.getString("TemplateManager_StrategyControlDeleteTip")) {
            private static final long serialVersionUID = -1L;

            public void actionPerformed(ActionEvent evt) {
                // Re-checks the same condition that updateActionStates uses to enable this action,
                // and shows a message when it does not hold.
                if (selectedTemplate != null && selectedTemplate.isModified()) {
                    getStrategyTableModel().duplicateTemplate(
                        strategyTable.getSelectedRow());
                } else {
                    postUserInputMessage("Can not delete the Strategy.", 3);
                }
            }
        };

        action.setEnabled(false);

        return action;
    }

    /**
     * Builds the leg-removal action. It is enabled by the leg selection listener when a leg row is
     * selected and a template is selected.
     */
    private BasicAction notifyManager() {
        BasicAction action = new BasicAction(
            bundle.getString("TemplateManager_LegControlDelete"),
            bundle.getString("TemplateManager_LegControlDeleteLong"),
            ImageLoader.loadImage(TemplateManagerWindow.class,
                bundle.getString("TemplateManager_LegControlDeleteImage")),
            bundle.getString("TemplateManager_LegControlDeleteTip")) {
            private static final long serialVersionUID = -1L;

            public void actionPerformed(ActionEvent evt) {
                // Legs can only be changed on a template that is not active.
                if (selectedTemplate != null && !selectedTemplate.isActive()) {
                    int selection[] = legTable.getSelectedRows();
                    // The selected leg rows are sorted ascending before being handed over, so the
                    // model gets them in index order whatever order the user selected them in.
                    Arrays.sort(selection);
                    getStrategyTableModel().setLegIndices(
                        strategyTable.getSelectedRow(), selection);
                } else {
                    postUserInputMessage("Can not delete the Leg.", 3);
                }
            }
        };

        action.setEnabled(false);

        return action;
    }

    private BasicAction createSaveAction() {
        BasicAction action = new BasicAction(
            bundle.getString("TemplateManagerControlSave"),
            bundle.getString("TemplateManagerControlSaveLong"),
            ImageLoader.loadImage(TemplateManagerWindow.class,
                bundle.getString("TemplateManagerControlSaveImage")),
            bundle.getString("TemplateManagerControlSaveTip")) {
            private static final long serialVersionUID = -1L;

            public void actionPerformed(ActionEvent evt) {
                // Nothing happens with no templates. Save is also disabled in that state by
                // tableChanged.
                List templates = getStrategyTableModel().getTemplates();
                if(templates.isEmpty() ) {
                	return;
                }
                List validTemplates = new ArrayList();
                String errMsg = null;
                // Collects the templates whose getName() is null and remembers the first non-null
                // name in errMsg. When nothing is collected, that name or a generic text is shown.
                for(int i=0; i<templates.size(); i++) {
                    StrategyTemplate template = (StrategyTemplate)templates.get(i);
                    if(template.getName() == null) {
                        validTemplates.add(templates.get(i));
                    }else{
                        if(errMsg == null){
                            errMsg = template.getName();
                        }
                    }
                }
                if(validTemplates.size() == 0) {
                    if(errMsg == null){
                        postUserInputMessage("No Valid Template to save", 3);
                    }else{
                        postUserInputMessage( errMsg, 3);                            
                    }
                } else {
                    // The confirm dialog shows the total template count and the collected count,
                    // such as 5 and 3. Only OK goes on to add the templates.
                    int choice = JOptionPane.showConfirmDialog(null,
                        MessageFormat.format(bundle.getString("TemplateManagerCheckOnSave"),
                            String.valueOf(templates.size()),
                            String.valueOf(validTemplates.size())),
                        bundle.getString("TemplateManagerCheckOnSaveTitle"),
                        JOptionPane.OK_CANCEL_OPTION);
                    
                    if (choice == JOptionPane.OK_OPTION) {
                        for (Object validTemplate : validTemplates) {
                            // Each template is added on its own. A false return posts a message
                            // for that template, and the loop still goes on with the rest.
                            if (!getStrategyTableModel().addTemplate(
                                (StrategyTemplate) validTemplate)) {
                                postUserInputMessage("Cannot save strategy ", 3);
                            }
                        }
                    }
                }
            }
        };

        action.setEnabled(false);

        return action;
    }

    private BasicAction createCancelAction() {
        BasicAction action = new BasicAction(
            bundle.getString("TemplateManagerControlCancel"),
            bundle.getString("TemplateManagerControlCancelLong"),
            ImageLoader.loadImage(TemplateManagerWindow.class,
                bundle.getString("TemplateManagerControlCancelImage")),
            MessageFormat.format(
                bundle.getString("TemplateManagerControlCancelTip"),
                getManagerTitle())) {
            private static final long serialVersionUID = -1L;

            public void actionPerformed(ActionEvent evt) {
                // When there are templates, the user must confirm before they are discarded. With
                // none, the table is reloaded at once.
                List templates = getStrategyTableModel().getTemplates();
                if(!templates.isEmpty()) {
                    int choice = JOptionPane.showConfirmDialog(null,
                        MessageFormat.format(
                            bundle.getString("TemplateManagerDiscardText"),
                            templates.size()),
                        bundle.getString("TemplateManagerDiscardChanges"),
                        JOptionPane.OK_CANCEL_OPTION);

                    // Only an explicit OK discards. Cancel or closing the dialog (CLOSED_OPTION)
                    // aborts.
                    if(choice != JOptionPane.OK_OPTION) {
                        return;
                    }
                }
                
                // Clearing the selection first fires the strategy selection listener with no
                // selection, so selectedTemplate becomes null and Copy and Delete are disabled
                // before the model reloads.
                strategyTable.getSelectionModel().clearSelection();
                getStrategyTableModel().reloadTemplates();
                
                // Revalidate and repaint so the table redraws from the reloaded model.
                strategyTable.revalidate();
                strategyTable.repaint();
            }
        };

        action.setEnabled(false);

        return action;
    }

    @Override
	public void windowClosing(WindowEvent evt) {
        // With no templates, closing goes straight to the superclass. Otherwise a Yes/No/Cancel
        // dialog decides what happens.
        List templates = getStrategyTableModel().getTemplates();
        if (!templates.isEmpty()) {
            int choice = JOptionPane.showConfirmDialog(null,
                MessageFormat.format(
                    bundle.getString("TemplateManagerSaveText"),
                templates.size()),
                bundle.getString("TemplateManagerSaveChanges"),
                JOptionPane.YES_NO_CANCEL_OPTION);
            // Yes adds each template whose getName() is null and posts the name of every other
            // one. If the model still holds templates afterwards, the window stays open.
            if (choice == JOptionPane.YES_OPTION) {
                for (Object template1 : templates) {
                    StrategyTemplate template = (StrategyTemplate) template1;

                    if (template.getName() == null) {
                        if (!getStrategyTableModel().addTemplate(template)) {
                            postUserInputMessage("Cannot save strategy", 3);
                        }
                    } else {
                        postUserInputMessage(template.getName(), 3);
                    }
                }
                if (getStrategyTableModel().getTemplates().size() > 0) {
                    return;
                }
            } else if (choice == JOptionPane.NO_OPTION) {
                strategyTable.getSelectionModel().clearSelection();
                getStrategyTableModel().reloadTemplates();
            } else if (choice == JOptionPane.CANCEL_OPTION) {
                return;
            }
            tryClose(false);
        } else {
            super.windowClosing(evt);
        }
    }
    
    private ListSelectionListener createLegSelectionListener() {
        return new ListSelectionListener() {
            // Looked up once, when the listener is created, so the same action instance is enabled
            // and disabled on every event.
            BasicAction deleteAction =
                getAction(ACTION_LEG_CONTROL_DELETE);

            public void valueChanged(ListSelectionEvent lse) {
                // Events fired during an ongoing mouse drag are skipped, so the state is only
                // worked out once the selection settles.
                if(lse.getValueIsAdjusting()) {
                    return;
                }

                // The lowest selected index stands for the whole selection. It is -1 when nothing
                // is selected, which disables the action.
                int index = ((ListSelectionModel) lse.getSource()).
                    getMinSelectionIndex();

                if(index < 0) {
                    deleteAction.setEnabled(false);
                } else {
                    // The action is enabled only if the leg model says that row is enabled and a
                    // strategy template is selected.
                    deleteAction.setEnabled(getLegTableModel().isRowEnabled(index) && selectedTemplate != null);
                }
            }
        };
    }
    
    /**
     * Copy needs a selected template. Delete also needs that template to report isModified.
     */
    public void updateActionStates() {
        BasicAction copyAction =
            getAction(ACTION_STRATEGY_CONTROL_COPY);
        BasicAction deleteAction =
            getAction(ACTION_STRATEGY_CONTROL_DELETE);

        copyAction.setEnabled(selectedTemplate != null);
        deleteAction.setEnabled(selectedTemplate != null && selectedTemplate.isModified());
    }

    private ListSelectionListener createStrategySelectionListener() {
        return new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent lse) {
                if(lse.getValueIsAdjusting()) {
                    return;
                }
                // The lowest selected index is used because the strategy table is read as a single
                // selection. -1 means no selection, so selectedTemplate becomes null.
                int index = ((ListSelectionModel) lse.getSource()).getMinSelectionIndex();
                if(index == -1) {
                    selectedTemplate = null;
                }else{
                    selectedTemplate = getStrategyTableModel().getTemplate(index);
                }
                
                updateActionStates();

                // A leg edit in progress is cancelled, not committed, whenever the strategy
                // selection changes.
                if(legTable.isEditing()) {
                    legTable.editingCanceled(null);
                }

                getStrategyTableModel().deleteTemplate(
                        strategyTable.getSelectedRow());
            }
        };
    }
    
    //DROPTARGETLISTENER METHODS
    public void dragEnter(DropTargetDragEvent dtde) {
        // Runs canAcceptTransfer, and so validateDrop, each time a drag enters. A refused drag can
        // therefore post a user message on entry.
        if(dtde.getTransferable() != null &&
                canAcceptTransfer(dtde.getTransferable())) {
            dtde.acceptDrag(DnDConstants.ACTION_MOVE);
        } else {
            dtde.rejectDrag();
        }
    }

    /**
     * Left empty on purpose; DropTargetListener requires it, and acceptance is decided once in
     * dragEnter.
     */
    public void dragOver(DropTargetDragEvent dtde) {

    }

    public void dropActionChanged(DropTargetDragEvent dtde) {

    }

    public void dragExit(DropTargetEvent dte) {

    }

    /**
     * The drop is accepted before the data is read. If reading fails, the error is logged at debug
     * level and dropComplete is never called.
     */
    public void drop(DropTargetDropEvent dtde) {
        Transferable transferable = dtde.getTransferable();
        dtde.acceptDrop(DnDConstants.ACTION_MOVE);

        List tradables;
        try {
            tradables = (List) transferable.getTransferData(TradableListTransferable.PATS_TRADABLE_FLAVOUR);
        } catch (Exception e) {
            logger.debug("DnD on Leg Table failed: ", e);
            return;
        }

        // Tradables are sorted with TradableComparator so they are applied in a fixed order
        // whatever order they were dragged in. Each one then goes through updateTradable, which
        // validates it again on its own.
        Collections.sort(tradables, new TradableComparator());
        for(Iterator iter = tradables.iterator(); iter.hasNext(); ) {
            Tradable tradable = (Tradable) iter.next();
            updateTradable(tradable);
        }
        dtde.dropComplete(true);
    }

    /**
     * Refuses a null transferable, any flavour other than the tradable list, and any failure while
     * reading the data. A list that is not an ArrayList fails the cast, which the catch also
     * handles.
     */
    private boolean canAcceptTransfer(Transferable transferable) {
        if(transferable == null) {
            return false;
        }

        if(!transferable.isDataFlavorSupported(TradableListTransferable.
                PATS_TRADABLE_FLAVOUR)) {
            return false;
        }

        ArrayList tradables;
        try {
            tradables = (ArrayList) transferable.getTransferData(
                TradableListTransferable.PATS_TRADABLE_FLAVOUR);
        } catch (Exception e) {
            logger.error("Drop on leg table failed: ", e);
            return false;
        }

        return validateDrop(tradables);
    }
    
    /**
     * Checks run in this order: a template must be selected, it must not be active, and the
     * strategy model must describe the tradables for the selected row without error. The first
     * failure posts its message and returns false.
     */
    private boolean validateDrop(List tradables) {
        if (selectedTemplate == null) {
            postUserInputMessage(MessageFormat.format(bundle
                    .getString("TemplateManager_CantDropNoSelectedTemplate"),
                    getManagerTitle()), 3);
            return false;
        } else if (selectedTemplate.isActive()) {
            postUserInputMessage(MessageFormat.format(bundle
                    .getString("TemplateManager_CantDropRestrictTemplate"),
                    getManagerTitle()), 3);
            return false;
        }

        // describeTradables returns null when the tradables fit the selected template. Otherwise
        // it returns the error text, which is shown as is.
        String error = getStrategyTableModel().describeTradables(
                        strategyTable.getSelectedRow(), tradables);

        if(error != null) {
            postUserInputMessage(error, 3);
            return false;
        }
        return true;
    }

    public void propertyChange(PropertyChangeEvent pce) {
        // Only events from the leg table are handled. "ancestor" changes fire when the table is
        // added to or removed from a container and are ignored.
        if(pce.getSource() instanceof LegTable) {
            if(pce.getPropertyName().equals("ancestor")) {
                return;
            } else if(pce.getNewValue() == null) {
                AbstractStrategyTableModel model =
                    (AbstractStrategyTableModel) strategyTable.getModel();

                int row = strategyTable.getSelectedRow();
                // Nothing happens when no strategy row is selected (row -1).
                if(row != -1) {
                    model.insertTemplate(row);
                }
            }
        }
    }
    
    /**
     * Save and Cancel follow whether the strategy model holds any templates: three templates
     * enable both, and an empty model disables both.
     */
    public void tableChanged(TableModelEvent e) {
        if(e.getSource() instanceof AbstractStrategyTableModel) {
            boolean canSave = !getStrategyTableModel().getTemplates().isEmpty();
            getAction(ACTION_SAVE).setEnabled(canSave);
            getAction(ACTION_CANCEL).setEnabled(canSave);
        }
    }
    
    @Override
    public void updateTradable(Tradable tradable) {
        // A single tradable is wrapped in a one-element list so it goes through the same checks as
        // a dropped list.
        if(!validateDrop(Arrays.asList(new Tradable[]{tradable}))) {
            return;
        }

        // The tradable is applied to whichever strategy row is selected when this call runs.
        getStrategyTableModel().setTradable(strategyTable.getSelectedRow(), tradable);
    }

    @Override
    public void updateTradables(ArrayList<Tradable> l) {
        // The whole list is validated once here, and each item is validated again inside
        // updateTradable, so any message can appear more than once.
        if(!validateDrop(l)) {
            return;
        }

        for(Tradable next : l) {
            updateTradable(next);
        }
    }

	@Override
	protected void saveContent(Preferences prefs) throws BackingStoreException {
		super.saveContent(prefs);
        // The strategy table's font stands for both tables because the font action always sets the
        // same font on each.
        prefs.put(KEY_FONT_NAME, strategyTable.getFont().getName());
        prefs.putInt(KEY_FONT_SIZE, strategyTable.getFont().getSize());
        prefs.putInt(KEY_FONT_STYLE, strategyTable.getFont().getStyle());

        // Column order and widths are stored as space-separated integers. For example, columns [2,
        // 0, 1] with widths [80, 120, 60] become "2 0 1 " and "80 120 60 ".
        TableColumnModelMemento colModel = TableColumnModelMemento.capture(
                strategyTable);
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < colModel.columns.length; i++) {
            sb.append(colModel.columns[i]).append(" ");
        }
        prefs.put(KEY_STRATEGY_TABLE_COLS, sb.toString());
        
        sb = new StringBuffer();
        // Bounded by columns.length, so the width string always has as many entries as the column
        // string.
        for(int i = 0; i < colModel.columns.length; i++) {
            sb.append(colModel.widths[i]).append(" ");
        }
        prefs.put(KEY_STRATEGY_TABLE_WIDTHS, sb.toString());
        
        
        // Same format for the leg table, under its own pair of keys.
        colModel = TableColumnModelMemento.capture(legTable);
        sb = new StringBuffer();
        for(int i = 0; i < colModel.columns.length; i++) {
            sb.append(colModel.columns[i]).append(" ");
        }
        prefs.put(KEY_LEG_TABLE_COLS, sb.toString());
        
        sb = new StringBuffer();
        for(int i = 0; i < colModel.columns.length; i++) {
            sb.append(colModel.widths[i]).append(" ");
        }
        prefs.put(KEY_LEG_TABLE_WIDTHS, sb.toString());
	}

	@Override
	protected void loadContent(Preferences prefs)
			throws BackingStoreException {
		super.loadContent(prefs);
		// The stored font settings are read but the default font is applied
		prefs.get(KEY_FONT_NAME, "Dialog");
        prefs.getInt(KEY_FONT_SIZE, 12);
        prefs.getInt(KEY_FONT_STYLE, Font.PLAIN);
        Font font = FontFactory.getDefaultFont();
        strategyTable.setFont(font);
        strategyTable.setRowHeight(font.getSize() + 4);
        legTable.setFont(font);
        legTable.setRowHeight(font.getSize() + 4);
      
        // The column string sets the token count, and the widths are read in step. Missing keys
        // give empty strings and empty arrays, so restore gets a memento with no columns. A
        // non-numeric token throws NumberFormatException out of this method.
        StringTokenizer tok = new StringTokenizer(prefs.get(KEY_STRATEGY_TABLE_COLS, ""));
        StringTokenizer tok2 = new StringTokenizer(prefs.get(KEY_STRATEGY_TABLE_WIDTHS, ""));
        int tokens = tok.countTokens();
        int []columns = new int[tokens];
        int []widths = new int[tokens];
        for(int i = 0; i < tokens; i++) {
            columns[i] = Integer.parseInt(tok.nextToken());
            widths[i] = Integer.parseInt(tok2.nextToken());
        }
        TableColumnModelMemento memento = new TableColumnModelMemento(columns, widths);
        TableColumnModelMemento.restore(strategyTable, memento);

        // Same parsing for the leg table's column layout.
        tok = new StringTokenizer(prefs.get(KEY_LEG_TABLE_COLS, ""));
        tok2 = new StringTokenizer(prefs.get(KEY_LEG_TABLE_WIDTHS, ""));
        tokens = tok.countTokens();
        columns = new int[tokens];
        widths = new int[tokens];
        for(int i = 0; i < tokens; i++) {
            columns[i] = Integer.parseInt(tok.nextToken());
            widths[i] = Integer.parseInt(tok2.nextToken());
        }
        memento = new TableColumnModelMemento(columns, widths);
        TableColumnModelMemento.restore(legTable, memento);
	}
}
