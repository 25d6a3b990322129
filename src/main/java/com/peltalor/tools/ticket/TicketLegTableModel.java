/*
 * Swing table model with one row per strategy leg. Its columns hold the principal flag, tradable
 * name, side, scaled volume ratio and protection, and the per-leg offset ticks and hot/cold zone
 * recalcs. populateColumns copies the three per-leg values into arrays, either from the legs or,
 * when loading an existing order, from that order's info. Edits change only these arrays, and the
 * map methods report them keyed by tradable code. Loading from an order makes the table read-only;
 * setStrategy makes it editable again.
 */
package com.peltalor.tools.ticket;

import com.peltalor.api.PrismStrategyLeg;
import com.peltalor.api.PrismStrategy;
import com.peltalor.api.Side;
import com.peltalor.api.PrismOrder;
import com.peltalor.api.PrismOrderInfo;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.context.SessionContext;

import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;

public class TicketLegTableModel extends AbstractTableModel {
	private static final long serialVersionUID = -1;
	/**
	 * Column indices; they must match the positions in COL_STRINGS and COL_CLASSES.
	 */
	public static final int COLPRINCIPAL = 0;
	public static final int COLNAME = 1;
	public static final int COLBUYSELL = 2;
	public static final int COLVOLRATIO = 3;
	public static final int COLVOLPROTECTION = 4;
	public static final int COLOFFSETTICKS = 5;
	public static final int COLHOTRECALC = 6;
	public static final int COLCOLDRECALC = 7;

	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	private static final Logger logger = Logger.getLogger(TicketLegTableModel.class);
	private static final String[] COL_STRINGS = { "PrismTicketTableColPrincipal", "PrismTicketTableColName",
			"PrismTicketTableColBuySell", "PrismTicketTableColVolRatio", "PrismTicketTableColVolProtection",
			"PrismTicketTableColOffsetTicks", "PrismTicketTableColHotRecalc", "PrismTicketTableColColdRecalc" };
	private static final Class[] COL_CLASSES = { Boolean.class, String.class, String.class, Integer.class,
			Integer.class, Integer.class, Integer.class, Integer.class };
	/**
	 * Built when the class loads. Static fields initialise in textual order, so this must stay
	 * below bundle and logger.
	 */
	private static final String[] COL_NAMES = loadColumnNames();

	/**
	 * Per-row values indexed like the strategy legs. Principal legs hold null, and the arrays are
	 * replaced whenever the strategy changes.
	 */
	private Integer[] offsetTicks;
	private Integer[] hotZoneRecalcs;
	private Integer[] coldZoneRecalcs;


	private boolean readOnly = false;

	private PrismStrategy strategy;
	/**
	 * Multiplier for the volume columns. It starts at 0, so those columns show 0 until
	 * setVolumeScale is called.
	 */
	private int volumeScale = 0;

	public HashMap<String, Integer> hotZoneRecalcMap() {
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		for (int i = 0; i < getRowCount(); i++) {
			// Legs that share a tradable code collapse into one entry, and the later row wins.
			map.put(strategy.getLeg(i).getTradableCode(), (Integer) getValueAt(i, COLHOTRECALC));
		}
		return map;
	}

	public HashMap<String, Integer> coldZoneRecalcMap() {
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		for (int i = 0; i < getRowCount(); i++) {
			map.put(strategy.getLeg(i).getTradableCode(), (Integer) getValueAt(i, COLCOLDRECALC));
		}
		return map;
	}

	public Map<String, Integer> offsetTicksMap() {
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		for (int i = 0; i < getRowCount(); i++) {
			map.put(strategy.getLeg(i).getTradableCode(), (Integer) getValueAt(i, COLOFFSETTICKS));
		}
		return map;
	}

	public HashMap<String, Integer> volumeProtectionMap() {
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		for (int i = 0; i < getRowCount(); i++) {
			// Unlike the other maps, this reads the raw protection from the leg, without applying
			// the volume scale.
			map.put(strategy.getLeg(i).getTradableCode(), strategy.getLeg(i).getVolumeProtection());
		}
		return map;
	}

	/**
	 * Construct with a link to the given strategy. If strategy is null,
	 * a strategy must be linked later using {@link #setStrategy(com.peltalor.api.PrismStrategy)}.
	 * @param strategy strategy to link to
	 */
	TicketLegTableModel(PrismStrategy strategy) {
		this.strategy = strategy;
		populateColumns(null);
	}

	/**
	 * With a null order nothing is loaded and there is no strategy, so the table reports zero rows
	 * until setStrategy or loadFromOrder is called.
	 */
	TicketLegTableModel(PrismOrder prismStrategy) {
		if (prismStrategy != null)
		{
			loadFromOrder(prismStrategy);
		}
	}

	private static String[] loadColumnNames() {
		String[] ss = new String[COL_STRINGS.length];
		// A missing resource key falls back to the key itself as the header and is logged, so the
		// table still builds.
		for (int i = COL_STRINGS.length - 1; i >= 0; i--) {
			try {
				ss[i] = bundle.getString(COL_STRINGS[i]);
			}
			catch (MissingResourceException e) {
				ss[i] = COL_STRINGS[i];
				logger.error("Column name string missing for " + COL_STRINGS[i], e);
			}
		}
		return ss;
	}


	@Override
	public int getRowCount() {
		if (strategy == null){
			return 0;
		}
		// Rows are the principal legs plus the shadow legs, while cell access bounds rows by
		// getLegCount.
		return strategy.getPrincipalLegs().size() + strategy.getShadowLegs().size();
	}

	@Override
	public int getColumnCount() {
		return COL_NAMES.length;
	}

	@Override
	public String getColumnName(int columnIndex) {
		// Out-of-range indices give an empty header instead of an exception.
		return (columnIndex >= 0 && columnIndex < getColumnCount()) ? COL_NAMES[columnIndex] : "";
	}

	@Override
	public Class getColumnClass(int columnIndex) {
		return COL_CLASSES[columnIndex];
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// Only the three per-leg numeric columns can be edited, and only when the table is not
		// read-only.
		if (rowIndex >= 0 && rowIndex < strategy.getLegCount()) {
			switch (columnIndex) {
				case COLPRINCIPAL:
					return false;
				case COLOFFSETTICKS:
					return !readOnly;
				case COLHOTRECALC:
					return !readOnly;
				case COLCOLDRECALC:
					return !readOnly;
				case COLVOLPROTECTION:
					return false;
				case COLBUYSELL:
				case COLVOLRATIO:
				case COLNAME:
					return false;

			}
		}
		return false;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		if (rowIndex >= 0 && rowIndex < strategy.getLegCount()) {
			switch (columnIndex) {
				case COLPRINCIPAL: {
					return strategy.getLeg(rowIndex).isPrincipal();
				}
				case COLNAME: {
					// The name is looked up from the session data source on every call; an unknown
					// tradable code gives null.
					Tradable tradable = SessionContext.getSessionContext().getSession()
							.getDataSource().getTradable(strategy.getLeg(rowIndex).getTradableCode());
					if(tradable == null){
						return null;
					}
					return tradable.getFullDisplayName();
				}
				case COLBUYSELL:
					return strategy.getLeg(rowIndex).getBuySell() == Side.BUY ? "BUY" : "SELL";
				case COLOFFSETTICKS:
					return offsetTicks[rowIndex];
				case COLVOLRATIO:
					// Example: a ratio of 2 with a volume scale of 5 shows 10.
					return (strategy.getLeg(rowIndex).getVolumeRatio() * volumeScale);
				case COLVOLPROTECTION:
					return (strategy.getLeg(rowIndex).getVolumeProtection() * volumeScale);
				case COLHOTRECALC:
					return hotZoneRecalcs[rowIndex];
				case COLCOLDRECALC:
					return coldZoneRecalcs[rowIndex];
			}
		}
		return null;
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		// Tables loaded from an order ignore every edit.
		if(readOnly)
		{
			return;
		}
		if (rowIndex >= 0 && rowIndex < strategy.getLegCount())
		{
			switch (columnIndex)
			{
				case COLOFFSETTICKS:
					// Principal legs always keep null, whatever is entered. For other legs,
					// offsets below -10 are dropped silently, and a null value is stored.
					if(getValueAt(rowIndex,COLPRINCIPAL) == Boolean.TRUE)
					{
						offsetTicks[rowIndex] = null;
					}
					else if (isWithinRange((Integer) aValue, -10, Integer.MAX_VALUE))
					{
						offsetTicks[rowIndex] = (Integer) aValue;
					}
					break;
				case COLHOTRECALC:
					// Recalc values below 1 are dropped silently, and null is accepted.
					if(getValueAt(rowIndex,COLPRINCIPAL) == Boolean.TRUE)
					{
						hotZoneRecalcs[rowIndex] = null;
					}
					else if (isWithinRange((Integer) aValue, 1, Integer.MAX_VALUE))
					{
						hotZoneRecalcs[rowIndex] = (Integer) aValue;
					}
					break;
				case COLCOLDRECALC:
					if(getValueAt(rowIndex,COLPRINCIPAL) == Boolean.TRUE)
					{
						coldZoneRecalcs[rowIndex] = null;
					}
					else if (isWithinRange((Integer) aValue, 1, Integer.MAX_VALUE))
					{
						coldZoneRecalcs[rowIndex] = (Integer) aValue;
					}
				case COLBUYSELL:
				case COLVOLRATIO:
				case COLNAME:
					break;
			}
		}
	}

	private static boolean isWithinRange(Integer value, int min, int max) throws IllegalArgumentException {
		// A null value counts as in range, so clearing a cell stores null.
		if (value == null) {
			return true;
		}
		if (value < min) {
			return false;
		}
		return value <= max;
	}


	public void setVolumeScale(int volumeScale) {
		this.volumeScale = volumeScale;
		fireTableDataChanged();
	}

	public void setStrategy(PrismStrategy strategy) {

		// Setting a strategy clears read-only mode and reads the per-leg values again from the
		// legs.
		this.strategy = strategy;
		this.readOnly = false;
		populateColumns(null);
		fireTableDataChanged();
	}

	public void loadFromOrder(PrismOrder prismStrategy)
	{
		this.readOnly = true;
		// The order's tradable becomes the strategy, and its order info supplies the per-leg
		// values.
		this.strategy = prismStrategy.getTradable();
		populateColumns(prismStrategy.getOrderInfo());
		fireTableDataChanged();
	}

	private void populateColumns(PrismOrderInfo limits) {
		if (strategy != null) {
			// Fresh arrays are sized to the leg count; with a null strategy the previous arrays
			// are kept.
			offsetTicks = new Integer[strategy.getLegCount()];
			hotZoneRecalcs = new Integer[strategy.getLegCount()];
			coldZoneRecalcs = new Integer[strategy.getLegCount()];
			for (int i = 0; i < strategy.getLegCount(); i++) {
				PrismStrategyLeg leg = strategy.getLeg(i);

				if(leg.isPrincipal())
				{
					offsetTicks[i] = null;
					hotZoneRecalcs[i] = null;
					coldZoneRecalcs[i] = null;
				}
				else if (limits == null)
				{
					offsetTicks[i] = leg.getOffsetTicks();
					hotZoneRecalcs[i] = leg.getHotZoneRecalc();
					coldZoneRecalcs[i] = leg.getColdZoneRecalc();
				}
				else
				{
					// Each order-info lookup gets the resolved tradable together with the leg's
					// own value.
					Tradable tradable = SessionContext.getSessionContext().getSession().getDataSource().getTradable(leg.getTradableCode());
					offsetTicks[i] = limits.getOffsetTicksForLeg(tradable, leg.getOffsetTicks());
					hotZoneRecalcs[i] = limits.getHotRecalcForLeg(tradable, leg.getHotZoneRecalc());
					coldZoneRecalcs[i] = limits.getColdRecalcForLeg(tradable, leg.getColdZoneRecalc());
				}
			}
		}

	}

}
