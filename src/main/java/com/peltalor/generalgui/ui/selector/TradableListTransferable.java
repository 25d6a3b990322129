/*
 * Carries a selection of tradables and commodities through a drag and drop within this JVM. It
 * offers the selection as plain text, as the tradable list, as the commodity list, or as the
 * tradables whose type is STRATEGY. Tree nodes add their tradables through addTradable. A bus
 * listener registered in the constructor removes a tradable from the list when an ExpiryDelegate
 * event carries it, so the list can shrink while a drop is still pending. Flavours are matched by
 * reference, so callers must pass these exact static constants.
 */
package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.Market;
import com.peltalor.api.Tradable;
import com.peltalor.api.common.ExpiryDelegate;
import com.peltalor.util.interconnect.Bus;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.ArrayList;
import java.util.List;

/**
 * Transferable object for use within drag and drop operations
 */
public class TradableListTransferable implements Transferable {

	/**
	 * Filled by addTradable and pruned by the bus listener. getTransferData and getTradables
	 * return this same list rather than a copy, so a receiver sees later removals.
	 */
	private ArrayList<Tradable> tradables = new ArrayList<Tradable>();

	/**
	 * list of commodities to drop from the selector.
	 */
	private ArrayList<Market> commodities = new ArrayList<Market>();

	/**
	 * Uses the JVM-local object MIME type, so the data only moves inside this JVM. This class
	 * tells the three flavours apart by reference, not by their names.
	 */
	public static final DataFlavor PATS_TRADABLE_FLAVOUR = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType, "Pats");

	public static final DataFlavor PATS_COMMODITY_FLAVOUR = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType, "PatsCommodity");

	public static final DataFlavor PATS_STRATEGIES_FLAVOUR = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType, "PatsStrategy");

	/**
	 * Default data flavors (string and tradables)
	 */
	private static DataFlavor[] flavors = new DataFlavor[] { DataFlavor.stringFlavor, PATS_TRADABLE_FLAVOUR, };

	/**
	 * Data flavours when instance contains a commodity.
	 */
	private static DataFlavor[] flavorsWhenPopulatedWithCommodity = new DataFlavor[] { DataFlavor.stringFlavor, PATS_TRADABLE_FLAVOUR, PATS_COMMODITY_FLAVOUR };

	/**
	 * The listener is registered on the shared Bus when the object is built, and it holds a
	 * reference to this instance.
	 */
	public TradableListTransferable() {

		// listen for tradables disposed
		Bus.getInstance().addListener(ExpiryDelegate.class, new Bus.Listener() {

			@Override
			public void grab(final Object type, final Object data) {
				// Data of any other type is ignored. ArrayList.remove drops only the first equal
				// entry, so a tradable added twice stays in the list once.
				if (data instanceof Tradable) {
					final Tradable tradable = (Tradable) data;
					tradables.remove(tradable);
				}
			}

		});

	}

	public void addTradable(final Tradable tradable) {
		tradables.add(tradable);
	}

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		return flavors;
	}

	@Override
	public boolean isDataFlavorSupported(final DataFlavor flavour) {
		// The commodity flavour is reported only while at least one commodity is held. Any other
		// flavour falls through to the fixed tradable and string checks.
		if ((flavour == PATS_COMMODITY_FLAVOUR) && (commodities.size() > 0)) {
			return true;
		} else {
			return (flavour == PATS_TRADABLE_FLAVOUR) || (flavour == DataFlavor.stringFlavor);
		}
	}

	@Override
	public synchronized Object getTransferData(final DataFlavor flavor) throws UnsupportedFlavorException {
		// Synchronized, so each branch reads the lists while holding this object's monitor. The
		// string form is rebuilt on every call.
		if (flavor == DataFlavor.stringFlavor) {
			// create a string of the tradables and commodities
			return buildTextData();
		} else if (flavor == PATS_TRADABLE_FLAVOUR) {
			// Return the tradables, dropping the commodities.
			return tradables;
		} else if (flavor == PATS_COMMODITY_FLAVOUR) {
			// Return the commodities.
			return commodities;
		} else if (flavor == PATS_STRATEGIES_FLAVOUR) {

			// A new list on each call that keeps the tradables' order and holds only entries whose
			// getTradableType() is STRATEGY.
			final ArrayList<Tradable> strategies = new ArrayList<Tradable>();
			for (final Tradable tradable : tradables) {
				if (tradable.getTradableType() == Tradable.Type.STRATEGY) {
					strategies.add(tradable);
				}
			}
			// Return the strategies.
			return strategies;
		}

		else {
			// Any flavour not matched above, including null, ends here.
			throw new UnsupportedFlavorException(flavor);
		}
	}

	public List<Tradable> getTradables() {
		return tradables;
	}

	public List<Market> getCommodities() {
		return commodities;
	}

	/**
	 * Writes one line per commodity, using the full display name, then one line per tradable,
	 * using the exchange code. Every line ends in a newline. For example, one commodity and two
	 * tradables give three lines with a trailing newline, and empty lists give an empty string.
	 */
	private String buildTextData() {
		final StringBuilder sb = new StringBuilder();

		for (final Market commodity : commodities) {
			sb.append(commodity.getFullDisplayName());
			sb.append('\n');
		}

		for (final Tradable tradable : tradables) {
			sb.append(tradable.getExchangeCode());
			sb.append('\n');
		}
		return sb.toString();
	}

}
