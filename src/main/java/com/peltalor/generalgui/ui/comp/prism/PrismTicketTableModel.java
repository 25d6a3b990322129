/*
 * Backs an editable Swing table with one row per strategy leg and eight fixed columns, whose
 * headers come from a resource bundle. Principal flag, name, side and volume values are read live
 * from the leg on each getValueAt call. The offset, hot-recalc and cold-recalc values are copied
 * into per-leg arrays when the model is built, so edits made through setValueAt go only into those
 * arrays. One constructor seeds the arrays from the strategy's own legs. The other seeds them from
 * an order, taking per-leg values from the order's info.
 */
package com.peltalor.generalgui.ui.comp.prism;

import com.peltalor.api.PrismOrder;
import com.peltalor.api.PrismOrderInfo;
import com.peltalor.api.PrismStrategyLeg;
import com.peltalor.api.PrismStrategy;
import com.peltalor.api.Side;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.context.SessionContext;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;

public class PrismTicketTableModel extends AbstractTableModel {

	private static final long serialVersionUID = -1L;

	/**
	 * Column indexes; they must match the positions in COL_STRINGS and COL_CLASSES, which are
	 * indexed by the same numbers.
	 */
	public static final int COLPRINCIPAL = 0;
	public static final int COLNAME = 1;
	public static final int COLBUYSELL = 2;
	public static final int COLVOLRATIO = 3;
	public static final int COLVOLPROTECTION = 4;
	public static final int COLOFFSETTICKS = 5;
	public static final int COLHOTRECALC = 6;
	public static final int COLCOLDRECALC = 7;

	/**
	 * Per-leg editable values, indexed by leg index, which is also the row index; a null entry
	 * shows as a blank cell.
	 */
	private Integer[] offsetTicks;
	private Integer[] hotZoneRecalc;
	private Integer[] coldZoneRecalc;

	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	private static final Logger logger = Logger.getLogger(PrismTicketTableModel.class);

	private static final String[] COL_STRINGS = { "PrismTicketTableColPrincipal", "PrismTicketTableColName", "PrismTicketTableColBuySell", "PrismTicketTableColVolRatio", "PrismTicketTableColVolProtection", "PrismTicketTableColOffsetTicks", "PrismTicketTableColHotRecalc", "PrismTicketTableColColdRecalc" };

	/**
	 * JTable picks its default renderer from getColumnClass, so the Boolean principal column is
	 * drawn as a checkbox and the Integer columns as numbers.
	 */
	private static final Class[] COL_CLASSES = { Boolean.class, String.class, String.class, Integer.class, Integer.class, Integer.class, Integer.class, Integer.class };

	private PrismStrategy strategy;
	private int volumeMultiplier = 1;
	/**
	 * True when the strategy has more than one leg; it decides whether the principal leg's values
	 * are blanked. The order constructor never sets it, so it stays false there.
	 */
	boolean multiLeg = false;

	public PrismTicketTableModel (PrismStrategy strategy) {
		this.strategy = strategy;

		//create arrays to hold our variables so we can edit them
		if (strategy!=null) {
			this.offsetTicks = new Integer[strategy.getLegCount()];
			this.hotZoneRecalc = new Integer[strategy.getLegCount()];
			this.coldZoneRecalc = new Integer[strategy.getLegCount()];

			// Must be set before the loop, because the loop reads it to decide about the principal
			// leg.
			multiLeg =(strategy.getLegCount()>1);

			for (int i=0;i<strategy.getLegCount();i++) {
				// A principal leg is blanked only in a single-leg strategy; in a multi-leg
				// strategy it keeps its own leg values like any other leg.
				if (strategy.getLeg(i).isPrincipal()&&!this.multiLeg) {
					offsetTicks[i] = null;
					hotZoneRecalc[i] = null;
					coldZoneRecalc[i] = null;
				}
				else {
					offsetTicks[i] = strategy.getLeg(i).getOffsetTicks();
					hotZoneRecalc[i] = strategy.getLeg(i).getHotZoneRecalc();
					coldZoneRecalc[i] = strategy.getLeg(i).getColdZoneRecalc();
				}
			}
		}
	}

	/**
	 * Unlike the strategy constructor, this one blanks the principal leg whatever the leg count. A
	 * null order leaves strategy and the arrays null.
	 */
	PrismTicketTableModel(PrismOrder order) {
		if (order != null) {
			this.strategy = order.getTradable();

			//create arrays to hold our variables so we can edit them
			this.offsetTicks = new Integer[strategy.getLegCount()];
			this.hotZoneRecalc = new Integer[strategy.getLegCount()];
			this.coldZoneRecalc = new Integer[strategy.getLegCount()];

			for (int i=0;i<strategy.getLegCount();i++) {
				PrismStrategyLeg leg = strategy.getLeg(i);
				if (leg.isPrincipal()) {
					offsetTicks[i] = null;
					hotZoneRecalc[i] = null;
					coldZoneRecalc[i] = null;
				}
				else {
					PrismOrderInfo limits = order.getOrderInfo();
					// The leg's tradable is looked up by code and passed, together with the leg's
					// own default, to the order info, which returns the value shown for that leg.
					Tradable tradable = SessionContext.getSessionContext().getSession().getDataSource().getTradable(strategy.getLeg(i).getTradableCode());
					offsetTicks[i] = limits.getOffsetTicksForLeg(tradable, leg.getOffsetTicks());
					hotZoneRecalc[i] = limits.getHotRecalcForLeg(tradable, leg.getHotZoneRecalc());
					coldZoneRecalc[i] = limits.getColdRecalcForLeg(tradable, leg.getColdZoneRecalc());
				}
			}
		}
	}

	/**
	 * A missing key falls back to the key text itself and is logged, so a gap in the bundle gives
	 * a raw header instead of failing class initialisation.
	 */
	private static String[] loadColumnNames() {
		String[] ret = new String[COL_STRINGS.length];
		for (int i = COL_STRINGS.length - 1; i >= 0; i--) {
			try {
				ret[i] = bundle.getString(COL_STRINGS[i]);
			}
			catch (MissingResourceException ex) {
				ret[i] = COL_STRINGS[i];
				logger.error("Column name string missing for " + COL_STRINGS[i], ex);
			}
		}
		return ret;
	}

	/**
	 * Declared after bundle, logger and COL_STRINGS because static initialisers run in textual
	 * order, and loadColumnNames needs all three to be set already.
	 */
	private static final String[] COL_NAMES = loadColumnNames();

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	@Override
	public int getRowCount() {
		if (strategy==null) {
			return 0;
		}
		// Row count is the principal legs plus the shadow legs, while the cell methods bound rows
		// by getLegCount.
		return strategy.getPrincipalLegs().size() + strategy.getShadowLegs().size();
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	@Override
	public int getColumnCount() {
		return COL_NAMES.length;
	}

	@Override
	public String getColumnName(int column) {
		// An out-of-range column gets an empty header rather than an exception.
		return column >= 0 && column < getColumnCount() ? COL_NAMES[column] : "";
	}

	@Override
	public Class getColumnClass(int columnIndex) {
		// There is no bounds check here: an index outside 0–7 throws
		// ArrayIndexOutOfBoundsException.
		return COL_CLASSES[columnIndex];
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#isCellEditable(int, int)
	 */
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// Only the three per-leg value columns are editable; principal, name, side and volume
		// columns are read-only.
		if(rowIndex >= 0 && rowIndex < this.strategy.getLegCount()){
			switch (columnIndex) {
			case COLOFFSETTICKS :
				return true;
			case COLHOTRECALC :
				return true;
			case COLCOLDRECALC :
				return true;
			default :
				return false;
			}
		}
		return false;
	}

	/*(non-Javadoc)
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		if(rowIndex >= 0 && rowIndex < this.strategy.getLegCount()){
			switch(columnIndex){
			case COLNAME :
				// The display name is looked up from the session data source on every call; an
				// unknown code gives a null cell.
				Tradable tradable = SessionContext.getSessionContext().getSession().getDataSource().getTradable(strategy.getLeg(rowIndex).getTradableCode());
				return tradable == null ? null : tradable.getFullDisplayName();
			case COLPRINCIPAL :
				return strategy.getLeg(rowIndex).isPrincipal();
			case COLBUYSELL :
				return strategy.getLeg(rowIndex).getBuySell() == Side.BUY ? "BUY" : "SELL";
			case COLVOLRATIO:
				// With volumeMultiplier left at 1 these two columns show the leg's own values; a ratio of 3 with
				// multiplier 2 would show 6.
				return strategy.getLeg(rowIndex).getVolumeRatio() * volumeMultiplier;
			case COLVOLPROTECTION:
				return strategy.getLeg(rowIndex).getVolumeProtection() * volumeMultiplier;
			case COLOFFSETTICKS :
				return offsetTicks[rowIndex];
			case COLHOTRECALC :
				return hotZoneRecalc[rowIndex];
			case COLCOLDRECALC :
				return coldZoneRecalc[rowIndex];
			default :
				return null;
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
	 */
	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		if(rowIndex >= 0 && rowIndex < this.strategy.getLegCount()){
			switch (columnIndex) {
			case COLOFFSETTICKS :
				// getValueAt autoboxes the principal flag through Boolean.valueOf, which returns
				// the shared Boolean.TRUE constant, so the identity test works. A single-leg
				// principal is forced back to null whatever was typed.
				if(getValueAt(rowIndex, COLPRINCIPAL) == Boolean.TRUE && !multiLeg ){
					offsetTicks[rowIndex] = null;
					break;
				}
				// The offset must be -10 or more: -10 is stored, -11 is dropped and the old value
				// kept. A null value passes and clears the cell. A non-Integer value throws
				// ClassCastException.
				if (isInRange((Integer) aValue, -10, Integer.MAX_VALUE))
					offsetTicks[rowIndex] = (Integer) aValue;
				break;
			case COLHOTRECALC :
				if(getValueAt(rowIndex, COLPRINCIPAL) == Boolean.TRUE && !multiLeg){
					hotZoneRecalc[rowIndex] = null;
					break;
				}
				// Recalc values must be at least 1, so 0 or a negative entry is silently ignored.
				if (isInRange((Integer) aValue, 1, Integer.MAX_VALUE))
					hotZoneRecalc[rowIndex] = (Integer) aValue;
				break;
			case COLCOLDRECALC :
				if(getValueAt(rowIndex, COLPRINCIPAL) == Boolean.TRUE && !multiLeg){
					coldZoneRecalc[rowIndex] = null;
					break;
				}
				if (isInRange((Integer) aValue, 1, Integer.MAX_VALUE))
					coldZoneRecalc[rowIndex] = (Integer) aValue;
				break;
			}
		}
	}

	/**
	 * Null counts as in range, so a cleared cell is accepted; both bounds are inclusive, e.g. (1,
	 * 1, MAX) gives true.
	 */
	private static boolean isInRange(Integer value, int minValue, int maxValue) throws IllegalArgumentException {
		if (value == null)
			return true;
		if (value < minValue)
			return false;
		return value <= maxValue;
	}
}
