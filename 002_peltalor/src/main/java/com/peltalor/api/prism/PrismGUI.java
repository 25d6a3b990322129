/*
 * Shows one PrismOrder as a dialog holding a timestamped log table. The constructor adds a summary
 * row from the strategy legs and the order request, then appends rows as events arrive: sub-orders
 * on "subObjects", order status on "orderInfo", and fills added to the order's leg list. Every row
 * has a time column, one column per strategy leg and a final column for the whole order. TableRow
 * stores the cells, and PrismTableModel appends rows to a DefaultListModel that it reads back by
 * index.
 */
package com.peltalor.api.prism;

import com.peltalor.api.Fill;
import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderRequest;
import com.peltalor.api.PrismStrategyLeg;
import com.peltalor.api.PrismTradable;
import com.peltalor.api.Side;
import com.peltalor.util.ListModelTableModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class PrismGUI extends JDialog {
    /**
     * Shows minutes, seconds and milliseconds only, so a row stamped at 10:04:07.012 shows as
     * 04:07.012.
     */
    private static final DateFormat dateFormat = new SimpleDateFormat("mm:ss.SSS");

    private PrismOrder order;

    private PrismTableModel tableModel;

    /**
     * Counts the sub-orders that addLegRows has already rendered. Each "subObjects" event then
     * adds rows only for new sub-orders instead of repeating the earlier ones.
     */
    private int renderedLegCount = 0;

    public PrismGUI(PrismOrder order) {
	this.order = order;

	tableModel = new PrismTableModel();

	setTitle(order.getOrderInfo().getPATSId());
	setupLayout();
	addSummaryRow();
	pack();
	setVisible(true);

	// Sub-orders that exist before the listener is registered are rendered by this direct call,
	// and later ones through the listener.
	addLegRows();
	order.addPropertyChangeListener("subObjects",
		new PropertyChangeListener() {
	    @Override
	    public void propertyChange(PropertyChangeEvent evt) {
		addLegRows();
	    }
	}

	);
	order.addPropertyChangeListener("orderInfo",
		new PropertyChangeListener() {
	    @Override
	    public void propertyChange(PropertyChangeEvent evt) {
		addOrderRow();
	    }
	}

	);
	order.getLegList().addListDataListener(
		new ListDataListener() {
	    @Override
	    public void intervalAdded(ListDataEvent evt) {
		// The event range is inclusive at both ends, so each newly added element is turned into
		// exactly one fill row.
		for (int ii = evt.getIndex0(); ii <= evt.getIndex1(); ++ii) {
		    Fill fill = (Fill) order.getLegList().getElementAt(ii);
		    addFillRow(fill);
		}
	    }

	    @Override
	    public void intervalRemoved(ListDataEvent evt) {
	    }

	    @Override
	    public void contentsChanged(ListDataEvent evt) {
	    }
	}

	);
    }

    private void addFillRow(Fill fill) {
	TableRow row = new TableRow();
	Order leg = fill.getOrder();
	Order parent = leg.getParent();
	// The sub-object count is the default column. It is replaced by the strategy leg number when
	// the parent is a principal or shadow leg; for example, shadow leg number 2 writes
	// legStrings[2], which is table column 3.
	int index = leg.getSubObjectCount();

	StringBuilder str = new StringBuilder();

	if (parent instanceof PrismPrincipalLeg) {
	    PrismPrincipalLeg p = (PrismPrincipalLeg) parent;
	    str.append("P");
	    index = p.getLegGroup().getLeg().getLegNumber();
	}
	if (parent instanceof ShadowLeg) {
	    ShadowLeg sl = (ShadowLeg) parent;
	    index = sl.getLeg().getLegNumber();
	}

	// A fill of 3 lots under a principal leg reads "PFILL3@<price>(<id>)". There is no space after
	// the P here, unlike in addLegRows.
	str.append("FILL");
	str.append(fill.getLots());
	str.append("@");
	str.append(fill.getPrice().getDisplayString());
	str.append("(");
	str.append(leg.getOrderInfo().getPATSId());
	str.append(")");

	row.setLegString(index, str.toString());
	tableModel.addRow(row);
    }

    private void addOrderRow() {
	TableRow row = new TableRow();
	OrderInfo info = order.getOrderInfo();
	StringBuilder str = new StringBuilder();
	// With 4 working and 6 filled lots this gives "W4F6", or "W4F6 hung" when prism is enabled. It
	// goes in the order slot, and every leg slot gets describeLeg.
	str.append("W").append(info.getWorkingLots());
	str.append("F").append(info.getFilledLots());
	if (order.isPrismEnabled())
	    str.append(" hung");
	row.setLegString(order.getStrategy().getSubObjectCount(), str.toString());

	for (int ii = 0; ii < order.getStrategy().getSubObjectCount(); ii++) {
	    row.setLegString(ii, order.describeLeg(ii));
	}

	tableModel.addRow(row);
    }

    private void addLegRows() {
	int count = order.getSubObjectCount();
	// With 2 sub-orders already rendered and a count of 5, rows are built for indexes 2, 3 and 4,
	// and the counter becomes 5. Each row fills only the slot for its leg number and leaves the
	// rest null.
	for (int ii = renderedLegCount; ii < count; ++ii) {
	    TableRow row = new TableRow();
	    Order leg = (Order) order.getSubOrders().get(ii);
	    Order parent = leg.getParent();
	    PrismStrategyLeg spec = order.getStrategy().getLegFor(leg.getTradable());
	    StringBuilder str = new StringBuilder();

	    if (parent instanceof PrismPrincipalLeg) {
		str.append("P ");
	    }
	    str.append((leg.getSide() == Side.BUY) ? "B" : "S")
		    .append(leg.getOrderInfo().getLots());
	    str.append(" ");
	    str.append(leg.getOrderInfo().getPrice().getDisplayString());
	    str.append(" ");
	    str.append(leg.getOrderInfo().getPATSId());

	    row.setLegString(spec.getLegNumber(), str.toString());

	    tableModel.addRow(row);
	}
	renderedLegCount = count;
    }

    private void addSummaryRow() {
	TableRow row = new TableRow();
	PrismTradable strategy = order.getStrategy();
	for (int ii = 0; ii < strategy.getSubObjectCount(); ++ii) {
	    PrismStrategyLeg spec = strategy.getLeg(ii);
	    StringBuilder str = new StringBuilder();
	    if (spec.isPrincipal()) {
		str.append("P ");
	    }
	    if (spec.getBuySell() == Side.BUY) {
		str.append("B");
	    } else {
		str.append("S");
	    }
	    str.append(spec.getVolumeRatio());
	    // The price ratio appears only when it is not exactly 1.0, and offset ticks only when
	    // non-zero. Volume protection is always shown.
	    if (spec.getPriceRatio() != 1.0) {
		str.append(" Pratio=");
		str.append(spec.getPriceRatio());
	    }
	    if (spec.getOffsetTicks() != 0) {
		str.append(" OT=").append(spec.getOffsetTicks());
	    }
	    str.append(" VP=").append(spec.getVolumeProtection());

	    row.setLegString(ii, str.toString());
	}

	StringBuilder str = new StringBuilder();
	OrderRequest prismOrder = order.getOrder();
	if (prismOrder.getSide() == Side.BUY) {
	    str.append("B");
	} else {
	    str.append("S");
	}
	str.append(prismOrder.getLots());
	str.append(" ")
	.append(prismOrder.getPrice().getDisplayString())
	.append(" ");
	str.append(prismOrder.getOrderType().getOrderType());
	// The slot after the last leg holds the request's side, lots, price and order type.
	row.setLegString(strategy.getSubObjectCount(), str.toString());

	tableModel.addRow(row);
    }

    private void setupLayout() {
	JTable table = createTable();
	JScrollPane scrollPane = new JScrollPane();
	scrollPane.setViewportView(table);

	this.getContentPane().add(scrollPane);
    }

    private JTable createTable() {
	JTable factoryTable = new JTable(tableModel);
	factoryTable.setShowHorizontalLines(false);
	return factoryTable;
    }

    private class TableRow {
	Date timestamp = new Date();
	String[] legStrings;

	/**
	 * The array has one slot per strategy leg plus one for the order. Table columns are shifted by
	 * one because column 0 is the time.
	 */
	TableRow() {
	    legStrings =
		new String[((ClientPrismStrategy) order.getStrategy()).
			getSubObjectCount() + 1];
	}

	Object getValueAt(int column) {
	    if (column < 0)
		return null;
	    if (column == 0) {
		return dateFormat.format(timestamp);
	    }
	    // With 3 legs, columns 1 to 3 read legStrings[0] to [2], and column 4 reads the order
	    // slot.
	    return legStrings[column - 1];
	}

	void setLegString(int leg, String value) {
	    legStrings[leg] = value;
	}
    }

    private class PrismTableModel extends ListModelTableModel {
	PrismTableModel() {
	    super(new DefaultListModel());
	}

	@Override
	public String getColumnName(int col) {
	    if (col == 0)
		return "time";
	    // The last header is the strategy's short name, and each leg column is headed by its
	    // tradable's full display name.
	    if (col == getColumnCount() - 1)
		return ((ClientPrismStrategy) order.getStrategy()).getShortDisplayName();
	    return ((ClientPrismStrategy) order.getStrategy()).getLeg(col - 1).
	    getTradable().getFullDisplayName();
	}

	@Override
	public int getColumnCount() {
	    // The leg count plus the time column and the order column.
	    return ((ClientPrismStrategy) order.getStrategy()).getSubObjectCount() + 2;
	}

	@Override
	public Object getValueAt(int row, int col) {
	    TableRow r = getRow(row);
	    if (r == null)
		return null;
	    return r.getValueAt(col);
	}

	public void addRow(TableRow row) {
	    ((DefaultListModel) getModel()).addElement(row);
	}

	public TableRow getRow(int row) {
	    return (TableRow) getModel().getElementAt(row);
	}
    }
}
