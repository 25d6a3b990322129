/*
 * Swing table model over a list of template legs, with one row per leg and thirteen columns. The
 * header keys, column classes and COL* indices are parallel, so all three must stay aligned.
 * getValueAt and setValueAt map each column to a getter or setter on the leg. When a leg's
 * isPrincipalSet is true, most of its columns are locked. Changes go out as TableModelEvents to
 * the model's own listener list. setValueAt never turns off the last principal leg, and
 * togglePrincipal never makes a third one.
 */
package com.peltalor.tools.prism.templatemanager.models;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.Side;
import com.peltalor.api.Tradable;
import com.peltalor.tools.prism.templatemanager.TemplateLeg;

import java.util.Collections;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.event.EventListenerList;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;

public class LegTableModel implements TableModel {

	private final static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	private final static Logger logger = Logger.getLogger(LegTableModel.class);
	/**
	 * Resource keys for the headers, in column order.
	 */
	private final static String[] COL_STRINGS = { "LegTableColPrincipal", "LegTableColContract", "LegTableColBuySell",
			"LegTableColLots", "LegTableColRoundingPref", "LegTableColPriceRatio", "LegTableColHotRecalc",
			"LegTableColColdRecalc", "LegTableColVolumePro", "LegTableColOrderType", "LegTableColOffsetTicks",
			"LegTableColImpliedPrices", "LegTableColTraderAccount" };

	/**
	 * A missing key falls back to the key itself and is logged, so no header is ever null.
	 */
	private static String[] loadColumnNames() {
		String[] names = new String[LegTableModel.COL_STRINGS.length];
		for (int i = LegTableModel.COL_STRINGS.length - 1; i >= 0 ; i--) {
			try {
				names[i] = bundle.getString(LegTableModel.COL_STRINGS[i]);
			} catch (MissingResourceException mre) {
				names[i] = LegTableModel.COL_STRINGS[i];
				logger.error("Column name string missing for " + LegTableModel.COL_STRINGS[i], mre);
			}
		}
		
		return names;
	}

	/**
	 * Static fields initialise in source order, so bundle, logger and COL_STRINGS are already set
	 * when this runs. Moving this line above them would throw.
	 */
	private final static String[] COL_NAMES = loadColumnNames();

	/**
	 * getColumnClass indexes this array directly, so an out-of-range column throws rather than
	 * returning a default.
	 */
	private final static Class[] COL_CLASSES = { 
		Boolean.class, // principal \ secondary
		String.class, // contract
		Side.class, // buy sell
		Integer.class, // lots
		String.class, // rounding
		Double.class, // price ratio
		Integer.class, // hot recalc
		Integer.class, // cold recalc
		String.class, // volume protection
		String.class, // order type
		Integer.class, // ticks offset
		Boolean.class, // use impileds
		AbstractTradable2.class // trader account
	};

	public static final int COLPRINCIPAL = 0;
	public static final int COLCONTRACT = 1;
	public static final int COLBUYSELL = 2;
	public static final int COLLOTS = 3;
	public static final int COLROUNDINGPREF = 4;
	public static final int COLPRICERATIO = 5;
	public static final int COLHOTRECALC = 6;
	public static final int COLCOLDRECALC = 7;
	public static final int COLVOLUMEPRO = 8;
	public static final int COLORDERTYPE = 9;
	public static final int COLOFFSETTICKS = 10;
	public static final int COLIMPLIEDPRICES = 11;
	public static final int COLTRADERACCOUNT = 12;

	private EventListenerList listeners;
	private List<TemplateLeg> legs;

	public LegTableModel() {
		listeners = new EventListenerList();
		// The starting list is empty and immutable; removeLeg's bounds check keeps it from being
		// modified.
		legs = Collections.emptyList();
	}

	/**
	 * The list is kept by reference, so removeLeg changes the caller's list, which must therefore
	 * be modifiable.
	 */
	public void setLegs(List<TemplateLeg> legs) throws IllegalArgumentException {
		if (legs != null) {
			this.legs = legs;
		} else {
			throw new IllegalArgumentException("null is not an acceptable value");
		}
		fireTableDataChanged();
	}
	
	public TemplateLeg getLeg(int rowIndex) {
		// Returns null for an out-of-range row, for example -1 when nothing is selected.
		return (rowIndex >= 0 && rowIndex < getRowCount()) ? legs.get(rowIndex) : null;
	}
	
	public void removeLeg(int index) {
		if (index >= 0 && index < getRowCount()) {
			legs.remove(index);
			// Every later leg's number drops by one. For example, after removing index 1, the legs
			// numbered 2 and 3 become 1 and 2.
			for (int i = index; i < legs.size(); i++) {
				legs.get(i).setLegNumber(legs.get(i).getLegNumber() - 1);
			}
			fireRowsDeleted(index, index);
		} else {
			logger.warn("No selection or index out of bounds, this should no be possible. Actions for delete should listen for selections and enable/disble accordingly.\n Row count: "+getRowCount()+", row index: "+index);
		}
	}

	public int getColumnCount() {
		return COL_NAMES.length;
	}

	public String getColumnName(int columnIndex) {
		// An out-of-range column gets an empty header.
		return (columnIndex >= 0 && columnIndex < getColumnCount()) ? COL_NAMES[columnIndex] : "";
	}

	public int getRowCount() {
		return legs.size();
	}

	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// There is no bounds check here, so a bad row throws. setValueAt calls this first.
		TemplateLeg l = legs.get(rowIndex);
		// Contract is never editable. Hot and cold recalc, volume protection and offset ticks are
		// always editable. Every other column is editable only while isPrincipalSet is false.
		switch (columnIndex) {
		case COLPRINCIPAL:
			return l.isPrincipalSet() ? false : true;
		case COLCONTRACT:
			return false;
		case COLBUYSELL:
			return l.isPrincipalSet() ? false : true;
		case COLLOTS:
			return l.isPrincipalSet() ? false : true;
		case COLROUNDINGPREF:
			return l.isPrincipalSet() ? false : true;
		case COLPRICERATIO:
			return l.isPrincipalSet() ? false : true;
		case COLHOTRECALC:
			return true;
		case COLCOLDRECALC:
			return true;
		case COLVOLUMEPRO:
			return true;
		case COLORDERTYPE:
			return l.isPrincipalSet() ? false : true;
		case COLOFFSETTICKS:
			return true;
		case COLIMPLIEDPRICES:
			return l.isPrincipalSet() ? false : true;
		case COLTRADERACCOUNT:
			return l.isPrincipalSet() ? false : true;
		}
		return false;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		if (rowIndex >= 0 && rowIndex < legs.size()) {
			TemplateLeg l = legs.get(rowIndex);
			switch (columnIndex) {
			case COLPRINCIPAL:
				return l.getPrincipal();
			case COLCONTRACT:
				Tradable tradable = l.getTradable();
				// The contract column shows the tradable's full display name, or null when no
				// tradable is set.
				return tradable != null ? l.getTradable().getFullDisplayName() : null;
			case COLBUYSELL:
				return l.getBuySell();
			case COLLOTS:
				return l.getVolumeRatio();
			case COLROUNDINGPREF:
				return l.getRoundingPreference();
			case COLPRICERATIO:
				return l.getPriceRatio();
			case COLHOTRECALC:
				return l.getHotZoneRecalc();
			case COLCOLDRECALC:
				return l.getColdZoneRecalc();
			case COLVOLUMEPRO:
				return l.getVolumeProtection();
			case COLORDERTYPE:
				return l.getOrderTypeString();
			case COLOFFSETTICKS:
				return l.getOffsetTicks();
			case COLIMPLIEDPRICES:
				return l.getUsesImplied();
			case COLTRADERACCOUNT:
				return l.getTraderAccount();
			}
		}
		return null;
	}

	public Class getColumnClass(int columnIndex) {
		return COL_CLASSES[columnIndex];
	}

	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		// Edits to cells that are not editable are dropped with no event, and so are edits to
		// unknown columns.
		if (isCellEditable(rowIndex, columnIndex)) {
			TemplateLeg l = legs.get(rowIndex);
			switch (columnIndex) {
			case COLPRINCIPAL:
				// toggle whether principal or not
				if (l.getPrincipal() && countPrincipals() == 1) break;
				togglePrincipal(l);
				break;
			case COLCONTRACT:
				break;
			case COLBUYSELL:
				l.setBuySell((Side) aValue);
				break;
			case COLLOTS:
				l.setVolumeRatio((Integer) aValue);
				break;
			case COLROUNDINGPREF:
				// Any object is accepted here; its string form is stored.
				l.setRoundingPreference(aValue.toString());
				break;
			case COLPRICERATIO:
				l.setPriceRatio((Double) aValue);
				break;
			case COLHOTRECALC:
				l.setHotZoneRecalc((Integer) aValue);
				break;
			case COLCOLDRECALC:
				l.setColdZoneRecalc((Integer) aValue);
				break;
			case COLVOLUMEPRO:
				l.setVolumeProtection((Integer) aValue);
				break;
			case COLORDERTYPE:
				l.setOrderTypeString((String) aValue);
				// Choosing Market clears the offset and refreshes that cell too. Offset edits are
				// then ignored while the type stays Market.
				if ("Market".equals(aValue)) {
					l.setOffsetTicks(null);
					fireCellUpdated(rowIndex, COLOFFSETTICKS);
				}
				break;
			case COLOFFSETTICKS:
				// Returning here also skips the cell-updated event.
				if ("Market".equals(l.getOrderTypeString())) return;
				l.setOffsetTicks((Integer) aValue);
				break;
			case COLIMPLIEDPRICES:
				l.setUsesImplied((Boolean)aValue);
				break;
			case COLTRADERACCOUNT:
				l.setTraderAccount((AbstractTradable2)aValue);
				break;
			}
			// A principal demotion has already fired a whole-row event, so this cell event comes
			// in addition to it.
			fireCellUpdated(rowIndex, columnIndex);
		}
	}

	private void togglePrincipal(TemplateLeg l) {
		if (l.getPrincipal()) { // if currently principal, change to secondary
			l.setPrincipal(false);
			// The demoted leg gets defaults for any fields still unset: recalcs 1, offset 0,
			// volume protection 1.
			if (l.getHotZoneRecalc() == null) l.setHotZoneRecalc(1);
			if (l.getColdZoneRecalc() == null) l.setColdZoneRecalc(1);
			if (l.getOffsetTicks() == null) l.setOffsetTicks(0);
			if (l.getVolumeProtection() == null) l.setVolumeProtection(1);
			// The leg number is used as the row index, which relies on leg numbers matching list
			// positions.
			fireRowsUpdated(l.getLegNumber(), l.getLegNumber());
		} else if (countPrincipals() < 2) { // if currently secondary, change to principal and implement primary only params
			l.setPrincipal(true);
			// With a tradable, the order type is taken from its exchange. Promotion fires no row
			// event, only the cell event from setValueAt.
			if (l.getTradable() != null) l.setOrderTypeString(l.getTradable().getExchange().getOrderType(2).getOrderType());
		}
	}

	public void addTableModelListener(TableModelListener l) {
		this.listeners.add(TableModelListener.class, l);

	}

	public void removeTableModelListener(TableModelListener l) {
		listeners.remove(TableModelListener.class, l);
	}

	public void fireTableDataChanged() {
		this.fireTableChanged(new TableModelEvent(this));
	}

	public void fireRowsUpdated(int firstRow, int lastRow) {
		this.fireTableChanged(new TableModelEvent(this, firstRow, lastRow, TableModelEvent.ALL_COLUMNS,
				TableModelEvent.UPDATE));
	}

	public void fireRowsDeleted(int firstRow, int lastRow) {
		this.fireTableChanged(new TableModelEvent(this, firstRow, lastRow, TableModelEvent.ALL_COLUMNS,
				TableModelEvent.DELETE));
	}

	public void fireCellUpdated(int rowIndex, int columnIndex) {
		this.fireTableChanged(new TableModelEvent(this, rowIndex, rowIndex, columnIndex));
	}

	public void fireTableChanged(TableModelEvent e) {
		Object[] listeners = this.listeners.getListenerList();

		// The listener array holds class and listener pairs. Walking backward in steps of two
		// notifies the most recently added listener first.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == TableModelListener.class) {
				((TableModelListener) listeners[i + 1]).tableChanged(e);
			}
		}
	}

	/**
	 * Counts legs whose getPrincipal is true. It rescans the whole list on every call.
	 */
	public int countPrincipals() {
		int count = 0;
		for (TemplateLeg l : legs)
			if (l.getPrincipal())
				count++;
		return count;
	}
}
