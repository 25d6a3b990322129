/*
 * Builds a settings screen where per-tradable trading settings are edited in a tree table, one
 * section at a time. A selector tree on the left lists the section titles. Picking a title swaps
 * in that section's table columns (always led by the tree column) and installs an optional helper
 * panel next to the table. Helper panels fire "Value" property changes, which the details panel
 * writes into the selected cell of the settings model. Selecting a table cell pushes that cell's
 * value back into the helper. commit, abort and resetToDefaults forward to the model, and commit
 * and reset first stop any cell edit that is still open.
 */
package com.peltalor.tools.settings;

import com.peltalor.api.Tradable;
import com.peltalor.api.ExchangeList;
import com.peltalor.api.OrderType;
import com.peltalor.api.Price;
import com.peltalor.api.TradableTypeModel;
import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.model.TradableTreeModel;
import com.peltalor.api.Market;
import com.peltalor.generalgui.ui.comp.AccountCellEditor;
import com.peltalor.generalgui.ui.comp.LotsPanel;
import com.peltalor.generalgui.ui.comp.OrderTypeComboBox;
import com.peltalor.generalgui.ui.comp.PriceField;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.editing.IntegerSpinnerEditor;
import com.peltalor.generalgui.ui.rendering.ColorTableCellRenderer;
import com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.settings.SettingsPanel;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.swingext.ColorPanel;
import com.peltalor.swingext.FormComboBox;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.swingext.ResourceIcon;
import com.peltalor.swingext.treetable.JTreeTable;
import com.peltalor.util.Utils;
import com.peltalor.util.font.FontFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.plaf.TreeUI;
import javax.swing.plaf.metal.MetalTreeUI;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Various trading related settings
 *
 */
class EETraderSettingsContractTab extends SettingsScreen implements PropertyChangeListener
{
    /**
     * Section titles in display order. Index i here lines up with groupColumnSets[i], helpers[i],
     * helperLocation[i] and the i-th child of the selector tree. Each string also serves as a
     * groupMap key and as a selector node's user object. This is an instance field read by the
     * inner details panel, and it is initialised before the constructor body creates that panel.
     */
    final String[] tabTitles =
    {
        bundle.getString("CS_PriceAlert"),
        bundle.getString("CS_OrderType"),
        bundle.getString("CS_PriceCheck"),
        bundle.getString("CS_TickSize"),
        bundle.getString("CS_LotsButtons"),
        bundle.getString("CS_Colors"),
        bundle.getString("CS_Commission"),
        bundle.getString("CS_DefaultQuantity"),
        bundle.getString("CS_Reflector"),
        bundle.getString("CS_Accounts"),
        bundle.getString("CS_FatFinger"),
        bundle.getString("CS_BroadcastMessage"),
    };

    /**
     * Loaded once when the class initialises, before any instance field that reads it.
     * ResourceBundle.getString throws MissingResourceException for an absent key, so every key
     * used in this class must exist in the bundle.
     */
    private static final ResourceBundle bundle =
        ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    /**
     * The only content panel. propertyChange also reaches into it for its treeTable.
     */
    EETraderContractDetailsPanel detailsPanel;

    /**
     * The panel is both added as the centre child for layout and passed to addPanel.
     */
    EETraderSettingsContractTab()
    {
        super(new BorderLayout());

        detailsPanel = new EETraderContractDetailsPanel();

        add(detailsPanel, BorderLayout.CENTER);

        addPanel(detailsPanel);
    }

    @Override
    public void init()
    {
        // Nothing to initialize; the panel is set up in its constructor.
    }

    /**
     * Directly selects one of the sections.
     * @param key the section title used to look up the columns to show.
     * @param index the index of the helper panel to install
     */
    void selectSection(String key, int index)
    {
        // The key must equal one of the tabTitles strings, or the visible columns stay as they
        // are. The index must lie within the helpers array, or an ArrayIndexOutOfBoundsException
        // is thrown.
        detailsPanel.setSelection(key, index);
    }

    /**
     * Stops cell editing if any of the tabs change so table selection remains
     * consistent.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        String eventName = evt.getPropertyName();

        // Only this event name, compared case-insensitively, triggers the stop; every other
        // property change is ignored.
        if("settingsTreeSelectionChanged".equalsIgnoreCase(eventName))
        {
            JTreeTable treeTable = detailsPanel.treeTable;

            // The cast succeeds because the details panel constructor registers an
            // AccountCellEditor as the default editor for AbstractTradable2.
            AccountCellEditor editor = (AccountCellEditor)
                treeTable.getDefaultEditor(com.peltalor.api.AbstractTradable2.class);
            
            // Ends any account edit in progress before the section view changes, so the edited
            // value is applied rather than left in a cell that may be hidden.
            editor.stopCellEditing();
        }
    }

    /**
     * A non-static inner class, so it reads the outer instance's tabTitles and the static bundle.
     * Its field initialisers, including the helper panels, run before its constructor body.
     */
    class EETraderContractDetailsPanel extends SettingsPanel
        implements PropertyChangeListener, ListSelectionListener, TreeSelectionListener
    {
        /**
         * Helper panel per section, indexed like tabTitles; null means the section has no helper.
         * Only index 4 (lots buttons) and index 5 (colors) have one. The selector tree yields
         * indices 0 to 11, so the final element is reached only through setSelection with index
         * 12.
         */
        private HelperPanel[] helpers =
        {
            null,                             // Price alert
            null,                             // Order type
            null,                             // Price check
            null,                             // Tick size
            new LotsHelperPanel(),            // Lots Buttons
            new ColorHelperPanel(),           // Colors
            null,                             // Commission
            null,                             // Default lots
            null,                             // Reflector
            null,                             // Accounts
            null,                             // Fat finger
            null,                             // Messages
            null
        };

        /**
         * BorderLayout constraint used when adding the matching helper to centerPanel.
         * installHelper ignores the location whenever the helper at that index is null.
         */
        private final Object[] helperLocation =
        {
            null,                             // Price alert
            null,                             // Order type
            null,                             // Price check
            null,                             // Tick size
            BorderLayout.EAST,                // Lots Buttons
            BorderLayout.EAST,                // Colors
            null,                             // Commission
            null,                             // Default lots
            null,                             // Reflector
            null,                             // Accounts
            BorderLayout.EAST,                // Fat finger
            null,                             // Messages
            null
        };

        // The first column must be included in all others.  The rules for
        // its behavior are handled elsewhere.

        // This array maps columns to tab, with the columns separated by tab
        // indicating which ones are required for each tab
        private final int[][] groupColumnSets =
        {
            // Price alerts
            {
                1,
                3,
                2,
                4,
                5,
                6
            },
            
            // Order type
            {
                7
            },

            // Price check
            {
                8
            },

            // Tick Size
            {
                9,
                10
            },

            // Lots Buttons
            {
                11
            },

            // Colors
            {
                12,
                13
            },

            // Commission
            {
                14
            },

            // Default lots
            {
                15
            },

            // Reflector
            {
                17,
                18
            },

            // Accounts
            {
                19
            },

            // Fat finger
            {
                20,
                21,
                22
            },

            // Messages
            {
                23
            }
        };

        // Holds relative width of each column measured in characters.
        private final int[] columnWidths =
        {
            0,                                // First column
            8,                                // Price alert
            8,                                // Price alert
            8,                                // Price alert
            8,                                // Price alert
            8,                                // Price alert
            8,                                // Price alert
            8,                                // Order type
            8,                                // Price check
            8,                                // Tick size
            8,                                // Tick size
            8,                                // Lots buttons
            8,                                // Colors
            8,                                // Colors
            10,                               // Commission
            10,                               // Default lots
            10,
            15,                               // Reflector
            15,                               // Reflector
            15,                               // Accounts
            8,                                // Fat finger
            8,                                // Fat finger
            8,                                // Fat finger
            8                                 // Broadcast message
        };
        
        /**
         * Passed to treeTable.setEditorBackground as the fill colour for cells being edited.
         */
        private final Color EDITOR_BACKGROUND = new Color(254,252,175);

        /**
         * Source of every cell value. It is read and written through getValueAt(node, column) and
         * setValueAt, and controlled through commitChanges, clearCache, reset and reloadColumns.
         */
        private EETraderContractSettingsModel model;

        /**
         * Raw map from section title to TableColumn[], with the tree column at index 0. It is
         * filled once in the constructor from the full column set, before those columns are
         * removed from the view.
         */
        private final HashMap groupMap = new HashMap();
        private JTreeTable treeTable;
        private JTree selectorTree;
        /**
         * Holds the table's scroll pane at CENTER and the current helper at its helperLocation.
         */
        private JPanel centerPanel;
        /**
         * The helper currently shown, or null; propertyChange, valueChanged and
         * setHelperEnabledState do nothing to a helper while this is null.
         */
        private HelperPanel helperPanel;

        /**
         * The constructor runs in a fixed order. It builds the table, then attaches renderers and
         * editors to the automatically created columns, and sets their widths. Next it captures
         * each section's columns into groupMap and only then removes every column from the view,
         * since capturing depends on getColumn(i) still finding them. Finally it builds the
         * selector tree and listeners, and selecting row 0 fires valueChanged, which adds the
         * first section's columns back.
         */
        EETraderContractDetailsPanel()
        {
            super();

            setLayout(new BorderLayout());

            model = new EETraderContractSettingsModel();

            centerPanel = new JPanel(new BorderLayout());

            // Set up the JTreeTable that we'll be using to display all of our
            // data.
            treeTable = new JTreeTable(model)
            {
                @Override
                protected void treeSizeChanged(Dimension size)
                {
                    // Whenever the tree's size changes, the tree column is resized so that its
                    // widest node stays fully visible.
                    EETraderContractDetailsPanel.this.adjustTreeColumnWidth();
                }

                @Override
                protected void paintComponent(Graphics g)
                {
                    // The row height follows the height of the default font from FontFactory and
                    // is reapplied after every paint, so a change to that font takes effect on a
                    // later paint.
                    super.paintComponent(g);
                    FontMetrics metrics =
                        g.getFontMetrics(FontFactory.getDefaultFont());
                    setRowHeight(metrics.getHeight());
                }
            };

            // When the session has a tradable tree model, the table subscribes to its
            // "treeIntervalAdded" notifications. With no model at this point, no such subscription
            // is made.
            TradableTreeModel treeModel =
                SessionContext.getSessionContext().getTradableTreeModel();
            if(treeModel != null)
            {
                treeModel.addListener("treeIntervalAdded", treeTable);
            }
            // With auto-resize off, columns keep their preferred widths and the scroll pane
            // scrolls horizontally instead of squeezing them.
            treeTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            treeTable.setEditorBackground(EDITOR_BACKGROUND);

            JScrollPane scrollPane = new JScrollPane(treeTable);
            centerPanel.add(scrollPane, BorderLayout.CENTER);

            // Need to add this panel so it gets a peer so we can query
            // properties of it later
            treeTable.addNotify();
            Color background = treeTable.getBackground();
            JTableHeader tableHeader = treeTable.getTableHeader();
            tableHeader.setOpaque(false);
            // The viewport and header take the table's background, so the area past the last row
            // and column matches the cells.
            scrollPane.getViewport().setBackground(background);
            scrollPane.getColumnHeader().setBackground(background);

            // Only allow single selection in this panel
            treeTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // Single selection combined with cell selection means at most one cell is selected,
            // and the selected row and column then identify exactly the cell the helper edits.
            treeTable.setCellSelectionEnabled(true);
            treeTable.setDefaultRenderer(
                Price.class, PriceTableCellRenderer.getSingleLineInstance());
            treeTable.setDefaultRenderer(Color.class,
                new ColorTableCellRenderer());

            // Integer cells are edited with a spinner limited to the range 0 to Integer.MAX_VALUE
            // in steps of 1.
            treeTable.setDefaultEditor(
                Integer.class, new IntegerSpinnerEditor(0, Integer.MAX_VALUE, 1));
            treeTable.setDefaultEditor(Price.class, new PriceCellEditor());
            // The outer propertyChange later fetches this editor by the same class key and casts
            // it back to AccountCellEditor.
            treeTable.setDefaultEditor(
                AbstractTradable2.class, new AccountCellEditor());

            // The tree column draws no icons and no selection border or fill, leaving only the
            // text.
            DefaultTreeCellRenderer treeRenderer = new DefaultTreeCellRenderer();
            treeRenderer.setBorderSelectionColor(null);
            treeRenderer.setBackgroundSelectionColor(null);
            treeRenderer.setLeafIcon(null);
            treeRenderer.setClosedIcon(null);
            treeRenderer.setDisabledIcon(null);
            treeRenderer.setOpenIcon(null);
            treeTable.setTreeRenderer(treeRenderer);

            // At this point the column model still holds every automatically created column in
            // model order, so getColumn(n) below returns the column for model index n.
            TableColumnModel tableColumnModel = treeTable.getColumnModel();

            // Prevent default column creation
            treeTable.setAutoCreateColumnsFromModel(false);

            // Assign column renderers/editors
            TableColumn column =
                tableColumnModel.getColumn(11);
            // Model column 11 holds the lots-buttons string, which this renderer shows as a word
            // rather than the raw list. These TableColumn objects are the same ones stored in
            // groupMap, so their renderers and editors survive being removed and re-added.
            column.setCellRenderer(new LotsButtonColumnRenderer());

            column = tableColumnModel.getColumn(7);
            // Model column 7 belongs to the order type section.
            column.setCellEditor(new OrderTypeCellEditor());

            column = tableColumnModel.getColumn(9);
            TickSizeCellEditor tseditor = new TickSizeCellEditor();
            // Model column 9 is the first tick-size column.
            column.setCellEditor(tseditor);

            // Set column widths
            int mWidth = treeTable.getFontMetrics(
                treeTable.getFont()).charWidth('m');
            // Each width counts characters and is multiplied by the width of 'm' in the table
            // font. For example, if 'm' is 9 px, an 8-character column gets 72 px and a
            // 15-character column gets 135 px. An entry of 0 (the tree column) is skipped, because
            // adjustTreeColumnWidth sizes that column. The model must have at least as many
            // columns as columnWidths has entries, or getColumn throws.
            for(int i = 0; i < columnWidths.length; i++)
            {
                if(columnWidths[i] != 0)
                {
                    column = tableColumnModel.getColumn(i);
                    column.setPreferredWidth(columnWidths[i] * mWidth);
                }
            }

            // Map each section title to its columns
            for(int i = 0; i < tabTitles.length; i++)
            {
                // Model column numbers for section i, in the order they will appear. For example,
                // tick size (i = 3) has {9, 10}, giving cols = [column 0, column 9, column 10].
                // Price alerts shows 1, 3, 2, 4, 5, 6 in that order.
                int[] groupCols = groupColumnSets[i];

                // Add one for the first column
                TableColumn[] cols = new TableColumn[groupCols.length + 1];

                // The array is one longer than the group so the tree column can occupy slot 0 and
                // the group's columns follow in order.
                for(int j = 0; j < groupCols.length + 1; j++)
                {
                    // We're grabbing the tree column and whatever specific
                    // column we're interested in.
                    if(j == 0)
                    {
                        cols[j] = tableColumnModel.getColumn(0);
                    }
                    else
                    {
                        cols[j] = tableColumnModel.getColumn(groupCols[j - 1]);
                    }
                }

                // Map each of the columns for easy look up later
                groupMap.put(tabTitles[i], cols);
            }

            // Now that the map is in place, start with no columns shown
            clearTableColumns();

            // Reordering is disabled, so the view order always matches the group arrays.
            treeTable.getTableHeader().setReorderingAllowed(false);

            // Use the default border
            JPanel selPanel = new JPanel();
            // The outer empty border adds a 3 px gap around an etched, titled border.
            Border traderBorder = BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(3, 3, 3, 3),
                BorderFactory.createTitledBorder(
                    BorderFactory.createEtchedBorder(),
                    bundle.getString("CS_SettingsBorderTitle")));

            selPanel.setBorder(traderBorder);

            // Build the selection tree
            DefaultMutableTreeNode root = new DefaultMutableTreeNode();
            // One leaf per title, so a leaf's index under the root equals its title's index, which
            // valueChanged uses to pick the helper.
            for(int i = 0; i < tabTitles.length; i++)
            {
                root.add(new DefaultMutableTreeNode(tabTitles[i]));
            }
            // setUI ignores the UI it is given and always installs a MetalTreeUI whose hash lines
            // are forced to yellow. The override also covers later updateUI calls, so a
            // look-and-feel change keeps this UI.
            selectorTree = new JTree(root)
            {
                @Override
                public void setUI(TreeUI ui)
                {
                    super.setUI(new MetalTreeUI()
                    {
                         @Override
                         protected void setHashColor(Color color)
                         {
                            super.setHashColor(Color.yellow);
                         }
                    });
                }
            };

            // The tree takes the bordered panel's background so it blends into that panel.
            Color ltGrey = selPanel.getBackground();
            selectorTree.setBackground(ltGrey);
            
            // Bold is applied only when Utils.getAllowsBoldFonts returns true.
            if (Utils.getAllowsBoldFonts() == true)
            {
                selectorTree.setFont(
                    selectorTree.getFont().deriveFont(Font.BOLD));
            }
            selectorTree.setRootVisible(false);
            selectorTree.setShowsRootHandles(true);
            // "JTree.lineStyle" set to "Angled" is the client property the Metal tree UI reads to
            // draw angled connecting lines.
            selectorTree.putClientProperty("JTree.lineStyle", "Angled");

            DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
            // Selected and unselected cells share the same background, so the only visible
            // selection cue is the white text set on the next lines.
            renderer.setBackgroundNonSelectionColor(ltGrey);
            renderer.setBackgroundSelectionColor(ltGrey);
            renderer.setTextSelectionColor(Color.white);
            renderer.setBorderSelectionColor(null);
            renderer.setLeafIcon(null);
            renderer.setClosedIcon(null);
            renderer.setDisabledIcon(null);
            renderer.setOpenIcon(null);
            selectorTree.setCellRenderer(renderer);

            Font font = selectorTree.getFont();
            FontMetrics metrics = selectorTree.getFontMetrics(font);
            // Rows get 1.5 times the font height, truncated; for example, a 15 px font height
            // gives 22 px rows.
            selectorTree.setRowHeight((int)(metrics.getHeight() * 1.5));
            selectorTree.getSelectionModel().setSelectionMode(
                TreeSelectionModel.SINGLE_TREE_SELECTION);

            add(centerPanel, BorderLayout.CENTER);
            selPanel.add(selectorTree);
            add(selPanel, BorderLayout.WEST);

            // Add listener
            selectorTree.addTreeSelectionListener(this);
            // Both the row and the column selection models are observed, so moving to another cell
            // in the same row still updates the helper.
            treeTable.getSelectionModel().addListSelectionListener(this);
            treeTable.getColumnModel().getSelectionModel().addListSelectionListener(this);


            // Default to viewing the first section
            selectorTree.setSelectionRow(0);
            // This must follow the row-0 selection just above, because adjustTreeColumnWidth reads
            // column 0 and clearTableColumns left the view empty until that selection added the
            // first section's columns.
            adjustTreeColumnWidth();
        }

        @Override
        public void load()
        {
            // no-op
        }

        /**
         * Stopping the editor first pushes any half-finished cell edit into the model, so
         * commitChanges includes it.
         */
        @Override
        public void commit()
        {
            // Stop editing
            if(treeTable.getCellEditor() != null)
            {
                treeTable.getCellEditor().stopCellEditing();
            }

            model.commitChanges();
        }

        @Override
        public void abort()
        {
            // Discards what the model holds through clearCache. No open cell editor is stopped
            // here.
            model.clearCache();
        }

        /**
         * When details is true the whole model is reset; otherwise only the model columns
         * currently on screen are reloaded.
         */
        @Override
        public void resetToDefaults(boolean details)
        {
            // Stop editing
            if(treeTable.getCellEditor() != null)
            {
                treeTable.getCellEditor().stopCellEditing();
            }
            
            if(details)
            {
                // Total reset
                model.reset();
            }
            else
            {
                // Reset just details view
                TableColumnModel tcm = treeTable.getColumnModel();
                // With only the tree column visible there is nothing to reload.
                if(tcm.getColumnCount() > 1)
                {
                    // The array is sized for every visible column except the tree column. For
                    // example, the tick size view shows model columns 0, 9 and 10, so reset
                    // becomes {9, 10}.
                    int[] reset = new int[tcm.getColumnCount() - 1];
                    Enumeration cols = tcm.getColumns();
                    int i = 0;
                    while(cols.hasMoreElements())
                    {
                        TableColumn col = (TableColumn)cols.nextElement();
                        // Model index 0 is the tree column and is skipped; exactly one visible
                        // column has it, which matches the array size above.
                        if(col.getModelIndex() != 0)
                        {
                            reset[i++] = col.getModelIndex();
                        }
                    }
                    
                    model.reloadColumns(reset);
                }
            }
        }

        /**
         * The root node's column-11 value serves as the default lots string for both the lots
         * helper and the lots renderer.
         */
        private String getDefaultLotsButtons()
        {
            Object root = model.getRoot();

            return (String)model.getValueAt(root, 11);
        }
        
        /**
         * Nothing happens when the same helper is requested again. Otherwise the old helper is
         * removed and unsubscribed before the new one is added and subscribed, so only the current
         * helper feeds propertyChange. A null helper simply leaves the area empty.
         */
        private void installHelper(HelperPanel helper, Object location)
        {
            if(helper != helperPanel)
            {
                if(helperPanel != null)
                {
                    centerPanel.remove(helperPanel);
                    helperPanel.removePropertyChangeListener(this);
                }

                helperPanel = helper;

                if(helperPanel != null)
                {
                    centerPanel.add(helperPanel, location);
                    helperPanel.addPropertyChangeListener(this);
                    // Matches the new helper's enabled state to the current cell selection right
                    // away.
                    setHelperEnabledState();
                }

                // The child set of this panel changed, so layout and painting are redone.
                revalidate();
                repaint();
            }
        }

        /**
         * The count is read once and index 0 is removed that many times, because each removal
         * shifts the remaining columns down. The removed TableColumn objects stay referenced from
         * groupMap for reuse.
         */
        private void clearTableColumns()
        {
            TableColumnModel tableColumnModel = treeTable.getColumnModel();
            int columns = tableColumnModel.getColumnCount();

            for(int i = 0; i < columns; i++)
            {
                tableColumnModel.removeColumn(tableColumnModel.getColumn(0));
            }
        }

        // This adjusts the width of the tree column so that the widest node
        // is fully displayed.
        protected void adjustTreeColumnWidth()
        {
            // Add some extra room beyond the tree's preferred width
            int lastColumn = 20 + treeTable.getTreePreferredSize().width;
            // The width is the tree's preferred width plus 20 px; for example, a 130 px tree gives
            // a 150 px column. This throws if no column is in the view.
            TableColumn treeColumn = treeTable.getColumnModel().getColumn(0);
            treeColumn.setPreferredWidth(lastColumn);
            // Both the preferred and the actual width are set because auto-resize is off, and the
            // table would not otherwise adjust the current width.
            treeColumn.setWidth(lastColumn);
            treeTable.invalidate();
            treeTable.validate();
        }

        @Override
        public void valueChanged(TreeSelectionEvent evt)
        {
            // The path is null when the selection was cleared, and then nothing changes.
            TreePath path = selectorTree.getSelectionPath();
            if(path != null)
            {
                DefaultMutableTreeNode mtn =
                    (DefaultMutableTreeNode)path.getLastPathComponent();
                Object userObject = mtn.getUserObject();
                // The selected node's user object is its title string, so it can serve directly as
                // the groupMap key.
                TableColumn[] columns = (TableColumn[])groupMap.get(userObject);
                
                if(columns != null)
                {
                    // Clear all of the columns currently in view and add the
                    // columns needed for display
                    clearTableColumns();
                    TableColumnModel tableColumnModel = treeTable.getColumnModel();
                    for(int i = 0; i < columns.length; i++)
                    {
                        tableColumnModel.addColumn(columns[i]);
                    }
                }

                // Install the helper which should correspond to the data
                // visible in the tree
                int helperIndex = mtn.getParent().getIndex(mtn);
                // The helper index comes from the node's position under the root, which equals the
                // title's index in tabTitles.
                installHelper(helpers[helperIndex], helperLocation[helperIndex]);

                // Clear selection
                treeTable.getSelectionModel().clearSelection();
                // Clearing both selection models fires list selection events; with no cell
                // selected, setHelperEnabledState then disables the helper.
                treeTable.getColumnModel().getSelectionModel().clearSelection();
            }
        }

        /**
         * Directly selects one of the sections.
         * @param key the section title used to look up the columns to show.
         * @param index the index of the helper panel to install
         */
        public void setSelection(String key, int index)
        {
            // This does the same work as the tree-selection path but takes the helper index from
            // the caller, and leaves the selector tree's own highlight unchanged.
            TableColumn[] columns = (TableColumn[])groupMap.get(key);

            if(columns != null)
            {
                // Clear all of the columns currently in view and add the
                // columns needed for display
                clearTableColumns();
                TableColumnModel tableColumnModel = treeTable.getColumnModel();
                for(int i = 0; i < columns.length; i++)
                {
                    tableColumnModel.addColumn(columns[i]);
                }
            }

            // Install the helper which should correspond to the
            // data visible in the tree
            installHelper(helpers[index], helperLocation[index]);

            // Clear selection
            treeTable.getSelectionModel().clearSelection();
            // Clearing the selection disables any newly installed helper until the user picks a
            // cell.
            treeTable.getColumnModel().getSelectionModel().clearSelection();
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt)
        {
            // This string matches HelperPanel.VALUE_PROPERTY; events from the table or other
            // sources with other names are ignored.
            if(evt.getPropertyName().equals("Value"))
            {
                if(helperPanel != null)
                {
                    int rowIndex = treeTable.getSelectedRow();
                    int tvColumnIndex = treeTable.getSelectedColumn();

                    if(rowIndex != -1 && tvColumnIndex != -1)
                    {
                        Object node = treeTable.getNodeForRow(rowIndex);
                        // The selected view column is mapped to its model column, because the view
                        // shows only a subset of the model's columns.
                        int tmColumnIndex = treeTable.convertColumnIndexToModel(tvColumnIndex);

                        // Need a node and a valid column
                        if(node != null && tmColumnIndex != -1)
                        {
                            Object oldValue = model.getValueAt(node, tmColumnIndex);
                            Object newValue = evt.getNewValue();

                            // A write happens only on a real change. Identical references are
                            // skipped, a null new value counts as a change, and otherwise equals
                            // decides. For example, two distinct "1:2:5" strings are equal, so
                            // nothing is written.
                            if(newValue != oldValue &&
                              (newValue == null || !newValue.equals(oldValue)))
                            {
                                model.setValueAt( evt.getNewValue(),
                                                  node, tmColumnIndex);

                                // Check value we set and set in helper panel if
                                // it doesn't match what we tried to set.  We do
                                // the comparison as above to make that check.
                                Object tmpValue = model.getValueAt(
                                                    node, tmColumnIndex);
                                if(newValue != tmpValue &&
                                  (newValue == null || !newValue.equals(tmpValue)))
                                {
                                    // This fires another Value event, but propertyChange then
                                    // finds the helper's value equal to the model's and writes
                                    // nothing more.
                                    helperPanel.setValue(tmpValue);
                                }

                                // Now reset back to 'selected'. Basically make the
                                // TreeTable forget the cell was ever edited
                                treeTable.changeSelection (
                                    rowIndex, tvColumnIndex, false, false);

                            } // if
                        } // Have node and column
                    } // Have valid selection
                } // Have helper panel
            } // We have a value property
        }

        /**
         * The selected cell's model value is copied into the helper, which may fire a Value event
         * back into propertyChange. propertyChange writes only when that value differs from the
         * model's.
         */
        @Override
        public void valueChanged(ListSelectionEvent evt)
        {
            if(helperPanel != null)
            {
                // Update helper with value
                int rowIndex = treeTable.getSelectedRow();
                int tvColumnIndex = treeTable.getSelectedColumn();

                if(rowIndex != -1 && tvColumnIndex != -1)
                {
                    Object node = treeTable.getNodeForRow(rowIndex);
                    int tmColumnIndex = treeTable.convertColumnIndexToModel(tvColumnIndex);

                    // We can't change first column
                    if(node != null && tmColumnIndex > 0)
                    {
                        Object value = model.getValueAt(node, tmColumnIndex);
                        helperPanel.setValue(value);
                    }
                }

                setHelperEnabledState();
            }
        }

        /**
         * Determines if the helper panel should be enabled.  The helper is
         * only enabled when a cell outside the first column is selected.
         */
        public void setHelperEnabledState()
        {
            // With no helper installed there is nothing to enable or disable.
            if(helperPanel != null)
            {
                int rowIndex = treeTable.getSelectedRow();
                int tvColumnIndex = treeTable.getSelectedColumn();

                if(rowIndex != -1 && tvColumnIndex != -1)
                {
                    Object node = treeTable.getNodeForRow(rowIndex);
                    int tmColumnIndex = treeTable.convertColumnIndexToModel(tvColumnIndex);

                    // We can't change first column
                    helperPanel.setEnabled(node != null && tmColumnIndex > 0);
                }
                
                // No selection
                else
                {
                    // With no cell selected, the helper is disabled.
                    helperPanel.setEnabled(false);
                }
            }
        }
        
        // Helper panels facilitate editing of cell values.  A helper panel
        // fires value changed events.  It's up to the panel to decide how a
        // value is represented.
        abstract class HelperPanel extends JPanel
        {
            /**
             * Must equal the literal that the outer propertyChange tests for.
             */
            public static final String VALUE_PROPERTY = "Value";

            protected Object value;

            void setValue(Object value)
            {
                this.value = value;
                // Passing null as the old value makes PropertyChangeSupport fire on every call,
                // even when the same value is set twice in a row.
                firePropertyChange(VALUE_PROPERTY, null, value);
            }

            Object getValue()
            {
                return value;
            }
        }

        /**
         * Lets the user pick a colour and then either install it into the selected cell or clear
         * the cell to null.
         */
        private class ColorHelperPanel extends HelperPanel implements
            ActionListener, PropertyChangeListener
        {
            private ColorPanel colorPanel;
            private JButton defaultButton;
            private JButton installButton;

            ColorHelperPanel()
            {
                super();
                
                // ColorPanel here provides the colour picking; the two buttons are added to it as
                // an accessory further down.
                colorPanel = new ColorPanel(1);
                JPanel accessory = new JPanel();

                defaultButton = new JButton();
                defaultButton.setToolTipText(bundle.getString("ResetColorText"));
                ResourceIcon icon = ImageLoader.loadImageFromBundle(
                    bundle, "ResetColor_image");
                defaultButton.setIcon(icon);
                // Each button gets a greyed-out variant of its icon for the disabled state.
                defaultButton.setDisabledIcon(ImageLoader.createDisabledIcon((Icon)icon));

                installButton = new JButton();
                installButton.setToolTipText(bundle.getString("ModifyColorText"));
                icon = ImageLoader.loadImageFromBundle(
                    bundle, "InstallColor_image");
                installButton.setIcon(icon);
                installButton.setDisabledIcon(ImageLoader.createDisabledIcon((Icon)icon));

                // Zero margins keep the icon buttons tight around their images.
                Insets insets = new Insets(0, 0, 0, 0);
                installButton.setMargin(insets);
                defaultButton.setMargin(insets);

                // Make both buttons the same size
                installButton.setPreferredSize(defaultButton.getPreferredSize());

                accessory.add(installButton);
                accessory.add(defaultButton);

                colorPanel.setAccessory(accessory);
                add(colorPanel);

                colorPanel.addPropertyChangeListener(this);
                defaultButton.addActionListener(this);
                installButton.addActionListener(this);
                
                // The buttons start out matching the current enabled state and the value, which is
                // still null.
                setButtonStates();
            }

            @Override
            public void setEnabled(boolean enabled)
            {
                // Enabling the panel enables the picker as well and recomputes which buttons may
                // be pressed.
                super.setEnabled(enabled);
                colorPanel.setEnabled(enabled);
                setButtonStates();
            }

            @Override
            void setValue(Object value)
            {
                // Only null or a Color is accepted. Any other value is ignored, with no event
                // fired and the stored value unchanged. A null value is stored but leaves the
                // picker showing its last colour.
                if(value == null || value instanceof Color)
                {
                    if(value != null)
                    {
                        colorPanel.setSelectedColor((Color)value);
                    }
                    
                    super.setValue(value);
                }
                
                // Button states are refreshed even when the value was rejected.
                setButtonStates();
            }

            @Override
            public void propertyChange(PropertyChangeEvent evt)
            {
                String propertyName = evt.getPropertyName();
                // Picking a colour only updates the buttons; the colour reaches the cell only when
                // the install button is pressed.
                if(propertyName.equals("selectedColor"))
                {
                    setButtonStates();
                }
            }

            /**
             * The reset button sets null and the install button sets the picker's colour. setValue
             * fires Value, and the outer panel then writes the result into the selected cell.
             */
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                // Install
                setValue(
                    evt.getSource() == defaultButton ?
                        null :
                        colorPanel.getSelectedColor());
            }

            /**
             * Reset is enabled only while a value is set; install is enabled only while the picker
             * has a colour; both also require the panel to be enabled.
             */
            private void setButtonStates()
            {
                boolean enabled = isEnabled();
                defaultButton.setEnabled(enabled && value != null);
                installButton.setEnabled(
                    enabled && colorPanel.getSelectedColor() != null);
            }
        }

        /**
         * Edits the lots-buttons value: a list of button labels joined by ':' (for example
         * "1:5:10"), the marker "DEFAULT_LOTS" for the root's list, or null.
         */
        private class LotsHelperPanel extends HelperPanel
            implements ActionListener, ItemListener, DocumentListener
        {
            private static final String BUTTON_INDEX = "ButtonIndex";

            private LotsPanel lotsPanel;

            private JButton fromParent;
            private JButton useDefault;

            private DigitsOnlyTextField numberField;
            /**
             * Filled inside the anonymous LotsPanel initialiser below, so it holds LotsPanel's own
             * buttons.
             */
            private AbstractButton[] lotsButtons;
            /**
             * The last button toggled on. The number field edits this button's label and stays
             * read-only until one has been chosen.
             */
            private AbstractButton selectedButton;

            /**
             * Set while setValue runs. Changing the field text there fires document events that
             * would otherwise call updateSelectedButton and re-enter setValue.
             */
            private boolean inSetValue;

            LotsHelperPanel()
            {
                super();
            
                setLayout(new GridBagLayout());

                // The instance initialiser of this anonymous subclass runs after LotsPanel(true)
                // finishes, so getButtons already returns the built buttons. One ButtonGroup makes
                // them mutually exclusive, and each reports its state changes to this panel.
                lotsPanel = new LotsPanel(true)
                {
                    {
                        // Add the buttons to a group
                        ButtonGroup group = new ButtonGroup();
                        LotsHelperPanel.this.lotsButtons = getButtons();
                        for(int i = 0; i < LotsHelperPanel.this.lotsButtons.length; i++)
                        {
                            group.add(LotsHelperPanel.this.lotsButtons[i]);
                            LotsHelperPanel.this.lotsButtons[i].addItemListener(LotsHelperPanel.this);
                        }
                    }
                };

                // A single grid column; each later component goes one row lower by incrementing
                // gridy.
                GridBagConstraints gbc = new GridBagConstraints();
                gbc.gridx = 0;
                gbc.gridy = 0;
                gbc.gridwidth=1;
                gbc.gridheight=1;
                gbc.weightx = 0;
                gbc.weighty = 0;
                gbc.fill = GridBagConstraints.HORIZONTAL;
                gbc.anchor = GridBagConstraints.NORTH;
                gbc.insets = new Insets(3, 3, 3, 3);
                add(lotsPanel, gbc);

                fromParent = new JButton(bundle.getString("FromParent"));
                useDefault = new JButton(bundle.getString("UseDefault"));
            
                gbc.gridy++;
                add(fromParent, gbc);
                gbc.gridy++;
                add(useDefault, gbc);

                numberField = new DigitsOnlyTextField(8);
                gbc.gridy++;
                // Only the last row takes extra vertical space, which keeps the whole stack at the
                // top of the panel.
                gbc.weighty = 1;
                add(numberField, gbc);

                fromParent.addActionListener(this);
                useDefault.addActionListener(this);

                // Typing in the field updates the selected button through the document listener.
                numberField.getDocument().addDocumentListener(this);
                // Pressing Enter in the field reaches actionPerformed, which matches neither
                // button and does nothing.
                numberField.addActionListener(this);
            }

            @Override
            public void setEnabled(boolean enabled)
            {
                super.setEnabled(enabled);
                lotsPanel.setEnabled(enabled);
                fromParent.setEnabled(enabled);
                useDefault.setEnabled(enabled);
                // The field stays read-only until a lots button has been chosen, even when the
                // panel is enabled.
                numberField.setEditable(enabled && selectedButton != null);
            }

            @Override
            void setValue(Object value)
            {
                // Ignores calls made while a setValue is already running, such as those triggered
                // through the document listener.
                if(inSetValue)
                {
                    return;
                }

                inSetValue = true;

                // We can handle Strings and null
                if(value == null || value instanceof String)
                {
                    getDefaultLotsButtons();
                    // A string equal to the root's list is replaced by the marker; for example,
                    // with the root at "1:5:10", the value "1:5:10" becomes "DEFAULT_LOTS".
                    boolean isDefault = value != null && value.equals(getDefaultLotsButtons());
                    if(isDefault)
                    {
                        value = "DEFAULT_LOTS";
                    }

                    // Fires the Value event with null, the marker, or the list string, so the
                    // model receives that form.
                    super.setValue(value);

                    if(value instanceof String)
                    {
                        // The marker is turned back into the root's actual list so that the
                        // buttons show real labels. A null value leaves the buttons as they were.
                        if(value.equals("DEFAULT_LOTS"))
                        {
                            value = getDefaultLotsButtons();
                        }
                        lotsPanel.setButtons((String)value);
                    }

                    // The field is synced to the selected button's label while inSetValue is still
                    // set, so the document events this fires do not feed back.
                    String selectedText = lotsPanel.getSelectedText();
                    if(selectedText == null || !(selectedText.equals(numberField.getText())))
                    {
                        numberField.setText(selectedText);
                    }
                }

                // Clears the guard so that later typing can update the buttons again.
                inSetValue = false;
            }

            @Override
            public void actionPerformed(ActionEvent evt)
            {
                Component comp = (Component)evt.getSource();
                if(comp == fromParent)
                {
                    // Sets the cell to null.
                    setValue(null);
                }
                else if(comp == useDefault)
                {
                    // Sets the cell to the marker that stands for the root's list.
                    setValue("DEFAULT_LOTS");
                }
            }

            @Override
            public void itemStateChanged(ItemEvent evt)
            {
                JToggleButton button = (JToggleButton)evt.getSource();
                // Deselection events from the ButtonGroup are ignored; only the newly selected
                // button is acted on.
                if(evt.getStateChange() == ItemEvent.SELECTED)
                {
                    selectedButton = button;
                    // Setting the field text fires document events, so updateSelectedButton
                    // rebuilds the list from the labels and passes it to setValue.
                    numberField.setText(button.getText());
                    numberField.setEditable(true);
                    numberField.requestFocus();
                }
            }

            @Override
            public void insertUpdate(DocumentEvent evt)
            {
                updateSelectedButton();
            }

            @Override
            public void removeUpdate(DocumentEvent evt)
            {
                updateSelectedButton();
            }

            /**
             * Attribute changes do not alter the text, so there is nothing to sync.
             */
            @Override
            public void changedUpdate(DocumentEvent evt)
            {
                // no op
            }

            private void updateSelectedButton()
            {
                // Nothing is done while setValue is running or before any button has been chosen.
                if(!inSetValue &&
                   selectedButton != null)
                {
                    String text = numberField.getText();

                    // Empty text is ignored, so clearing the field leaves the button's label
                    // unchanged.
                    if(text.length() > 0)
                    {
                        selectedButton.setText(text);

                        // Push into the underlying TableModel
                        StringBuffer strVal = new StringBuffer();
                        int i;
                        // The labels are joined with ':' in button order; for example, labels 1, 5
                        // and 10 give "1:5:10". This requires at least one button.
                        for(i = 0; i < lotsButtons.length - 1; i++)
                        {
                            strVal.append(lotsButtons[i].getText()).append(":");
                        }

                        strVal.append(
                            lotsButtons[lotsButtons.length - 1].getText());

                        // setValue turns a list equal to the root's into the marker before firing.
                        setValue(strVal.toString());
                    }
                }
            }
        }

        /**
         * Shows one of three localised words in the lots column instead of the raw list: default,
         * inherited from the parent row, or set on this row.
         */
        private class LotsButtonColumnRenderer extends DefaultTableCellRenderer
        {
            private final String DEFAULT_STRING =
                bundle.getString("DefaultLots");
            private final String PARENT_STRING =
                bundle.getString("ParentLots");
            private final String SET_STRING =
                bundle.getString("SetLots");

            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
            {
                Component comp =
                    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

                // For null, the cell shows the empty text that DefaultTableCellRenderer produces
                // for null.
                if(value != null)
                {
                    JTreeTable treeTable = (JTreeTable)table;
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode)treeTable.getNodeForRow(row);
                    // Both the root's list and the marker count as default; since the root's own
                    // cell equals the root's list, the root row always shows the default word.
                    boolean isDefault = value.equals(getDefaultLotsButtons()) ||
                                        value.equals("DEFAULT_LOTS");
                    
                    if(!isDefault)
                    {
                        DefaultMutableTreeNode parentNode =
                            (DefaultMutableTreeNode)node.getParent();
                        if(parentNode != null)
                        {
                            // The parent's column-11 value is read from the tree table model and
                            // compared with this row's value.
                            Object parentValue = treeTable.getTreeTableModel().getValueAt(parentNode, 11);
                            if(value.equals(parentValue))
                            {
                                setValue(PARENT_STRING);
                                // This case returns without the centring call below.
                                return comp;
                            }
                            else
                            {
                                // The value differs from the parent's, so it counts as set on this
                                // row.
                                setValue(SET_STRING);
                            }
                        }
                        else
                        {
                            setValue(SET_STRING);
                        }
                    }
                    else
                    {
                        // This setValue is DefaultTableCellRenderer's, which sets the label text
                        // and not the cell.
                        setValue(DEFAULT_STRING);
                    }
                    ((JLabel)comp).setHorizontalAlignment(JLabel.CENTER);
                }

                return comp;
            }
        }

        /**
         * An order type combo box whose choices are rebuilt for each row before editing starts.
         */
        private class OrderTypeCellEditor extends DefaultCellEditor
        {
            private OrderTypeComboBox comboBox;

            public OrderTypeCellEditor()
            {
                super(new OrderTypeComboBox(2));
                // editorComponent is the combo box just passed to super.
                comboBox = (OrderTypeComboBox)editorComponent;
                // DefaultCellEditor routes setValue and getCellEditorValue through this delegate
                // field, so replacing it changes how values go into and come out of the combo box.
                delegate = new DefaultCellEditor.EditorDelegate()
                {
                    @Override
                    public void setValue(Object value)
                    {
                        comboBox.setSelectedItem(value);
                    }

                    @Override
                    public Object getCellEditorValue()
                    {
                        OrderType order =
                            (OrderType)comboBox.getSelectedItem();
                        // Returns the selected OrderType's getOrderType() result, or null if
                        // nothing is selected.
                        return (order == null) ? null :
                            order.getOrderType();
                    }
                };
            }

            @Override
            public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
            {
                DefaultMutableTreeNode node =
                    (DefaultMutableTreeNode)((JTreeTable)table).getNodeForRow(row);

                Object userObject = node.getUserObject();
                // The choices are loaded for this row's user object before super selects the
                // cell's value, so that selection happens against the correct list.
                comboBox.setOrderTypesFrom(userObject);

                return super.getTableCellEditorComponent(table, value, isSelected, row, column);
            }
        }

        /**
         * Offers the row's tick multiples as choices, plus a default entry that stands for null.
         */
        private class TickSizeCellEditor extends DefaultCellEditor
        {
            private FormComboBox comboBox;

            /**
             * The first list entry. getCellEditorValue compares by reference, which works because
             * this same String object is the one added to the list.
             */
            private final String DEFAULT_TEXT = bundle.getString("DefaultTicks");
            /**
             * One model is kept and refilled in place rather than a new one being created per
             * edit.
             */
            private DefaultComboBoxModel tickList;
            private double lastTickSize;
            private int lastTPP;

            /**
             * The loop runs from 1 to 999, so the list ends up holding the default entry plus 999
             * tick entries.
             */
            private final int MINIMUM_LIST_SIZE = 1000;

            public TickSizeCellEditor()
            {
                super(new FormComboBox());
                comboBox = (FormComboBox)editorComponent;
                comboBox.setAllowsVariablePopupWidth(true);
                comboBox.setPopupRenderer(comboBox.getRenderer());

                delegate = new DefaultCellEditor.EditorDelegate()
                {
                    @Override
                    public void setValue(Object value)
                    {
                        comboBox.setSelectedItem(value);
                    }

                    @Override
                    public Object getCellEditorValue()
                    {
                        String value = (String)comboBox.getSelectedItem();
                        // Choosing the default entry stores null in the cell; any other choice
                        // stores the formatted string.
                        return (value == DEFAULT_TEXT) ? null : value;
                    }
                };
            }

            @Override
            public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
            {
                JTreeTable treeTable = (JTreeTable)table;
                Object node = ((DefaultMutableTreeNode)treeTable.getNodeForRow(row)).getUserObject();

                int defaultTPP;
                double defaultTickSize;

                // The tick size and precision come from the row's user object, depending on its
                // type. Anything that is neither TradableTypeModel nor Market is cast to Tradable,
                // and any other type throws ClassCastException.
                if(node instanceof TradableTypeModel)
                {
                    defaultTickSize = ((TradableTypeModel)node).getAmount();
                    defaultTPP = ((TradableTypeModel)node).getPrecision();
                }
                else if(node instanceof Market)
                {
                    defaultTickSize = ((Market)node).getTotalValue();
                    defaultTPP = ((Market)node).getStrategyCount();
                }
                else
                {
                    defaultTickSize = ((Tradable)node).getCommodity();
                    defaultTPP = ((Tradable)node).getPriceDecimals();
                }

                ExchangeList exchangeList =
                    SessionContext
                            .getSessionContext()
                            .getSession()
                            .getDataSource();

                // The zero price in the row's format; the list entries are built as tick offsets
                // from it.
                Price basePrice = exchangeList
                    .getPriceFormat(defaultTPP, defaultTickSize)
                    .getPriceFor(0.0);

                // We need two values, tick size and tick precision to
                // determine if we need to render new list values or if it's
                // ok to recycle the ones we have.
                if((tickList == null) ||
                   (defaultTPP != lastTPP) ||
                   (Math.abs(defaultTickSize - lastTickSize) > 0.000001))
                {
                    if(tickList == null)
                    {
                        tickList = new DefaultComboBoxModel();
                    }
                    else
                    {
                        // Clearing the existing model rather than replacing it keeps the same
                        // instance that setModel installs.
                        tickList.removeAllElements();
                    }
                    tickList.addElement(DEFAULT_TEXT);

                    // Create list
                    boolean fractional = GUISettings.getDisplaySettings().isDisplayFractionalPrices();
                    boolean signed = GUISettings.getDisplaySettings().isDisplayLcdPrices();

                    for(int i = 1; i < MINIMUM_LIST_SIZE; i++)
                    {
                        // Entry i is the base price moved up by i ticks and formatted with the
                        // current display settings.
                        Price offset = basePrice.addTicks(i);
                        tickList.addElement(
                            offset.format(fractional, signed));
                    }
                }

                // The model is set before super selects the cell's value, so the selection is made
                // against this row's list.
                comboBox.setModel(tickList);

                return super.getTableCellEditorComponent(table, value, isSelected, row, column);
            }
        }

        private class PriceCellEditor extends DefaultCellEditor
        {
            private PriceField priceField;
            /**
             * The value the edit began with, returned when the typed text cannot be parsed.
             */
            private Object oldValue;

            public PriceCellEditor()
            {
                super(new PriceField());
                priceField = (PriceField)editorComponent;

                // An empty field is allowed.
                priceField.setAllowsEmptyField(true);

                delegate = new DefaultCellEditor.EditorDelegate()
                {
                    @Override
                    public void setValue(Object value)
                    {
                        oldValue = value;
                        priceField.setValue(value);
                        // The whole text is selected so that typing replaces it.
                        priceField.selectAll();
                    }

                    @Override
                    public Object getCellEditorValue()
                    {
                        try
                        {
                            return priceField.getValue();
                        }
                        catch(ParseException pe)
                        {
                            // Fall back to the value the editor started with
                        }

                        // Unparseable text falls back to the starting value, so the cell keeps its
                        // old value.
                        return oldValue;
                    }
                };
            }

            @Override
            public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
            {
                JTreeTable treeTable = (JTreeTable)table;
                Object node = ((DefaultMutableTreeNode)treeTable.getNodeForRow(row)).getUserObject();

                // The row's user object is given to the field as a Tradable; a different type
                // throws ClassCastException.
                priceField.setTradable((Tradable)node);
                priceField.setValue(value);

                // super calls the delegate's setValue, which records oldValue and selects the text
                // for this edit.
                return super.getTableCellEditorComponent(table, value, isSelected, row, column);
            }
        }
    }
}
