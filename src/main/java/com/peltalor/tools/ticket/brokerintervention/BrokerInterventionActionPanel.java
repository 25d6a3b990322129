/*
 * Builds the broker intervention view: a button row (Delete, Add, Add/Set Remaining) above a grid
 * of pending orders, and a footer with the submit button, the close-after-trade check box and the
 * max lots warning. The grid is backed by BrokerInterventionTableModel. A RowSelectionListener
 * passes user row selections to it, so switching rows queues the edited order and loads the chosen
 * one into the ticket model. Whenever the panel moves the selection itself, it first removes that
 * listener and adds it back afterwards, so its own selection is not fed back into the table model.
 */
package com.peltalor.tools.ticket.brokerintervention;

import com.peltalor.generalgui.ui.comp.ProMarkGrid;
import com.peltalor.generalgui.ui.settings.GUIColors;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.swingext.grid.CellStyle;
import com.peltalor.swingext.grid.GridColumn;
import com.peltalor.swingext.grid.GridEvent;
import com.peltalor.swingext.grid.GridListener;
import com.peltalor.swingext.layoutmanagers.ColumnLayout;
import com.peltalor.tools.ticket.TicketUtil;
import com.peltalor.tools.ticket.TradeTicketModel;
import com.peltalor.util.Disposable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;

/**
 * Panel with buttons and a grid for showing pending orders and allowing them to be changed or removed
 */
public class BrokerInterventionActionPanel extends JPanel implements Disposable {

    private TradeTicketModel ticketModel;
    private final static Font DEFAULT_FONT = new Font(Font.DIALOG, Font.PLAIN, 14);
    private JCheckBox closeAfterTradeCheckBox = new JCheckBox(TicketUtil.CLOSE_AFTER_TRADE);

    /**
     * Each column is keyed by the name of a BrokerInterventionTableModel.Column constant, so
     * renaming a constant means changing its key here.
     */
    private final static GridColumn[] COLUMN_DEFINITIONS = new GridColumn[] {
            new GridColumn(BrokerInterventionTableModel.Column.ORDER_TYPE_COLUMN.toString(), "Type", "Order Type", 10,
                    2, 0),
            new GridColumn(BrokerInterventionTableModel.Column.LOTS_COLUMN.toString(), "Lots", "Lots", 10,
                    2, 0),
            new GridColumn(BrokerInterventionTableModel.Column.PRICE_COLUMN.toString(), "Price", "Price", 15,
                    2, 0),
            new GridColumn(BrokerInterventionTableModel.Column.REFERENCE_COLUMN.toString(), "Ref", "Ref", 30,
                    2, 0)
    };

    /**
     * Names the CellColorProvider class MissingLotsColorizer in this package, which paints non-positive lots cells.
     */
    private static final String COLOR_RULE = "com.peltalor.tools.ticket.brokerintervention.MissingLotsColorizer";
    /**
     * Grid style that names COLOR_RULE as the cell colour rule and takes its column count from the
     * number of Column constants.
     */
    private final static CellStyle GRID_DEFINITION =
            new CellStyle("biGrid", Color.WHITE, Color.BLACK, GUIColors.COLOR_LIGHT_YELLOW, Color.BLACK, 1,
                    DEFAULT_FONT, DEFAULT_FONT, false, false, false, false, true, false, 1, 0,
                    BrokerInterventionTableModel.Column.values().length, null, null, COLOR_RULE, COLUMN_DEFINITIONS);
    private BrokerInterventionTableModel tableModel;
    private ProMarkGrid grid;
    private RowSelectionListener rowSelectionListener;
    private JButton addLotsButton;
    private JButton deleteButton;

    public BrokerInterventionActionPanel(TradeTicketModel model) {
        ticketModel = model;
        tableModel = new BrokerInterventionTableModel(model);
        // The check box starts from the model's flag and writes each toggle straight back to it;
        // SubmitButton reads that flag after submitting.
        closeAfterTradeCheckBox.setSelected(model.isCloseAfterTrade());
        closeAfterTradeCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                model.setCloseAfterTrade(closeAfterTradeCheckBox.isSelected());
            }
        });
        buildLayout();
    }

    private void buildLayout() {
        setLayout(new BorderLayout());
        add(createButtonPanel(), BorderLayout.NORTH);
        add(createGrid(), BorderLayout.CENTER);
        add(createFooterPanel(), BorderLayout.SOUTH);
    }


    /**
     *
     * Panel consists of:
     *    Add lots button, remaining lots button, delete button
     *
     * @return the panel
     */
    private JComponent createButtonPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        addLotsButton = new AddLotsButton(ticketModel, this);
        deleteButton = new JButton("Delete");
        deleteButton.setIcon(ImageLoader.loadImage(getClass(), "/com/peltalor/generalgui/images/remove.gif"));
        deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Detaching the listener keeps grid.setSelectedRow from reaching
                // tableModel.setSelectedRow, which would queue the current order before the row
                // changes.
                grid.removeGridListener(rowSelectionListener);
                // selectNewOrderRow loads queued order 0 into the ticket model and makes row 0 the
                // selected row; with fewer than two rows it does nothing and the selection stays
                // where it was.
                tableModel.selectNewOrderRow();
                grid.setSelectedRow(tableModel.getSelectedRow());
                grid.addGridListener(rowSelectionListener);
            }
        });
        panel.add(deleteButton);
        panel.add(addLotsButton);
        panel.add(new RemainingLotsButton(ticketModel, this));
        return panel;
    }


    private JComponent createGrid() {
        grid = new ProMarkGrid(GRID_DEFINITION, tableModel);
        grid.setPreferredSize(new Dimension(800, 200));
        grid.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        rowSelectionListener = new RowSelectionListener();
        // Row 0 matches the table model's initial selectedRow, and it is set before the listener
        // is added, so it triggers no queueing.
        grid.setSelectedRow(0);
        grid.addGridListener(rowSelectionListener);
        return grid;
    }


    /**
     *
     * Panel consists of:
     *    Submit button, close after trade check box, max lots warning label
     *
     * @return the panel
     */
    private JComponent createFooterPanel() {
        JPanel panel = new JPanel(new ColumnLayout(2));
        panel.add(new SubmitButton(ticketModel, tableModel), BorderLayout.CENTER);
        panel.add(closeAfterTradeCheckBox, BorderLayout.WEST);

        JPanel panel2 = new JPanel(new FlowLayout(FlowLayout.CENTER));
        panel2.add(new MaxLotsWarningLabel(ticketModel));

        panel.add(panel2, BorderLayout.EAST);
        return panel;
    }

    /**
     * Removes the table model's listener from the ticket model.
     */
    public void dispose() {
        tableModel.dispose();
    }

    /**
     * Queue the current order and select the first row
     */
    public void removeSelectedRow() {
        // Same detach and reattach pattern as the Delete button, for the same reason.
        grid.removeGridListener(rowSelectionListener);
        // Example: if the selected row is 2, queueOrder(2) stores the ticket's values, then
        // setSelectedRow(0) queues row 2 again and loads queued order 0; if the selected row is
        // already 0, setSelectedRow(0) changes nothing.
        ticketModel.queueOrder(tableModel.getSelectedRow());
        tableModel.setSelectedRow(0);
        grid.setSelectedRow(tableModel.getSelectedRow());
        grid.addGridListener(rowSelectionListener);
    }

    private class RowSelectionListener implements GridListener {

        public void gridRowSelectionChanged(GridEvent evt) {
            // Empty selections are ignored; in single selection mode the first selected index is
            // the only one.
            if (grid.getSelectedRowCount() > 0) {
                int i = grid.getSelectedRows()[0];
                tableModel.setSelectedRow(i);
            }
        }

        public void gridFocusCellChanged(GridEvent evt) {
        }

        public void gridActiveCellChanged(GridEvent evt) {
        }

        public void gridCellClicked(GridEvent evt) {
        }

        public void gridCellDoubleClicked(GridEvent evt) {
        }
    }
}
