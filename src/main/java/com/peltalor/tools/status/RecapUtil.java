/*
 * Groups orders into contracts, adds up their filled lots on each side, and turns their fills into
 * RecapRecord rows for a recap report. The constructor first orders the input through a TreeMap
 * keyed by tradable. buildFills then files each order under a display-name key in an
 * insertion-ordered map, so contract numbering follows that sorted order. getRecapRecords walks
 * that map and, per side, either groups outright fills by price or pairs strategy leg fills across
 * buy and sell. A given listener is attached to every order's fill model and, for incomplete
 * strategy orders, to "filledLots". The static recapAveragePrice runs the whole pipeline to get
 * one average price string.
 */
package com.peltalor.tools.status;

import com.peltalor.api.Fill;
import com.peltalor.api.MarketDepth;
import com.peltalor.api.Order;
import com.peltalor.api.Price;
import com.peltalor.api.PriceFormat;
import com.peltalor.api.Side;
import com.peltalor.api.Strategy;
import com.peltalor.api.StrategyLeg;
import com.peltalor.api.Tradable;
import com.peltalor.api.TradableComparator;
import com.peltalor.generalgui.ui.shared.PriceUtils;
import com.peltalor.tools.status.reports.RecapRecord;

import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.ListModel;
import javax.swing.event.ListDataListener;

public class RecapUtil {

	/**
	 * Supplies the contract header pattern and the "RecapBought" and "RecapSold" labels used on
	 * the first row of each side.
	 */
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	/**
	 * One contract's totals: the tradable of the first order filed under its key, running
	 * filled-lot counts per side, and one fill ListModel per order on each side.
	 */
	static class RecapFill {

		private Tradable orderTradable;

		private int filledBuyLots;
		private int filledSellLots;

		private List<ListModel> buyFills;
		private List<ListModel> sellFills;

		public RecapFill(Tradable t) {
			buyFills = new LinkedList<ListModel>();
			sellFills = new LinkedList<ListModel>();
			orderTradable = t;
		}

		public Tradable getOrderTradable() {
			return orderTradable;
		}

		public int getFilledBuyLots() {
			return filledBuyLots;
		}

		public int getFilledSellLots() {
			return filledSellLots;
		}

		public void setFilledBuyLots(int lots) {
			filledBuyLots = lots;
		}

		public void setFilledSellLots(int lots) {
			filledSellLots = lots;
		}

		public List<ListModel> getBuyFills() {
			return buyFills;
		}

		public List<ListModel> getSellFills() {
			return sellFills;
		}
	}

	/**
	 * May be null; it is attached only where it implements ListDataListener or
	 * PropertyChangeListener.
	 */
	private EventListener listener;
	/**
	 * Strategy orders that were not completed when the fills were built.
	 */
	private List<Order> trackedOrders;
	/**
	 * Contract key to totals; LinkedHashMap keeps the sorted order in which keys were first seen.
	 */
	private Map<String, RecapFill> fillsByContract;

	public RecapUtil(EventListener fillModelListener, Order[] allOrders) {
		listener = fillModelListener;
		Order[] sortedOrders = sortOrders(allOrders);
		buildFills(sortedOrders);
	}

	/**
	 * Sums order-level filled lots per key and side; for example, two buy orders for one key with
	 * 3 and 5 filled lots give filledBuyLots 8.
	 */
	private void buildFills(Order[] allOrders) {
		fillsByContract = new LinkedHashMap<String, RecapFill>();
		trackedOrders = new ArrayList<Order>();

		int lots;
		String nm;
		Order o;
		int sz = allOrders.length;
		RecapFill fillData;
		Tradable t;
		Map<String, RecapFill> fills = fillsByContract;
		StringBuilder sb = new StringBuilder(128);
		for (int i = 0; i < sz; i++) {
			o = allOrders[i];
			t = o.getTradable();
			// buildContractKey appends to the builder, so it must be emptied first or keys would
			// run together.
			sb.delete(0, sb.length());
			buildContractKey(sb, t);
			nm = sb.toString();

			fillData = fills.get(nm);
			// A later order whose tradable gives the same display key joins this entry, keeping
			// the first order's tradable.
			if (fillData == null) {
				fillData = new RecapFill(t);
				fills.put(nm, fillData);
			}
			lots = o.getOrderInfo().getFilledLots();

			List<ListModel> fillList;
			// Any side other than BUY is counted as a sell.
			if (o.getSide() == Side.BUY) {
				fillData.setFilledBuyLots(fillData.getFilledBuyLots() + lots);
				fillList = fillData.getBuyFills();
			}
			else {
				fillData.setFilledSellLots(fillData.getFilledSellLots() + lots);
				fillList = fillData.getSellFills();
			}
			ListModel lm = o.getFills();
			fillList.add(lm);

			// Also listen to any changes so we can update the panel.
			if (listener != null && listener instanceof ListDataListener) {
				lm.addListDataListener((ListDataListener) listener);
			}

			if (t.getTradableType() == Tradable.Type.STRATEGY && !o.getOrderInfo().isCompleted()) {
				if (listener != null && listener instanceof PropertyChangeListener) {
					o.addPropertyChangeListener("filledLots", (PropertyChangeListener) listener);
				}
				trackedOrders.add(o);
			}
		}

	}

	/**
	 * TreeMap with TradableComparator groups orders per tradable; within a group the input order
	 * is kept, and tradables the comparator calls equal share one group. An empty array yields an
	 * empty array.
	 */
	private Order[] sortOrders(Order[] allOrders) {
		Map<Tradable, List<Order>> sortMap = new TreeMap<Tradable, List<Order>>(new TradableComparator());
		Order order;
		Tradable sortKey;

		// Group orders by tradable.
		for (int pos = 0; pos < allOrders.length; pos++) {
			order = allOrders[pos];
			Tradable commod = order.getTradable();

			if (sortMap.containsKey(commod)) {
				List<Order> commodList = sortMap.get(commod);
				commodList.add(order);
			}
			else {
				List<Order> commodList = new ArrayList<Order>();
				commodList.add(order);
				sortMap.put(commod, commodList);
			}
		}

		List<Order> sortedList = new ArrayList<Order>();
		Set<Tradable> fillkeys = sortMap.keySet();

		for (Iterator<Tradable> itFillsList = fillkeys.iterator(); itFillsList.hasNext();) {
			sortKey = itFillsList.next();

			for (Order curOrder : sortMap.get(sortKey))
				sortedList.add(curOrder);
		}

		Order[] sorted = new Order[0];
		return sortedList.toArray(sorted);
	}

	/**
	 * Appends the exchange short name, then the commodity2 short name only on exchanges that use
	 * commodities, then the tradable short name, space separated. Returns the whole builder
	 * content, including any text that was already in it.
	 */
	public String buildContractKey(StringBuilder sb, Tradable t) {
		if (t.getExchange().usesCommodities()) {
			sb.append(t.getExchange().getShortDisplayName())
				.append(" ").append(t.getCommodity2().getShortDisplayName())
				.append(" ").append(t.getShortDisplayName());
		}
		else {
			sb.append(t.getExchange().getShortDisplayName())
				.append(" ").append(t.getShortDisplayName());
		}

		return sb.toString();
	}

	/**
	 * Builds a fresh list on each call from the current fill models, so fills that arrived since
	 * construction are included. Contracts are numbered from 1 in map order, and buy rows come
	 * before sell rows for each contract.
	 */
	public List<RecapRecord> getRecapRecords() {

		Map<String, RecapFill> fills = fillsByContract;
		List<RecapRecord> contracts = new ArrayList<RecapRecord>();

		int num = 1;
		List<Fill> leg1;

		String contractHeader = bundle.getString("RecapContractHeader");
		for (String contract : fills.keySet()) {
			// Pattern argument 0 is the contract number, argument 1 the contract key.
			String hd = MessageFormat.format(contractHeader, num++, contract);

			RecapFill fillsData = fills.get(contract);
			if (!fillsData.getBuyFills().isEmpty()) {
				if (isStrategyOrder(fillsData)) {
					addStrategyRecords(contracts, hd, fillsData, true);
				}
				else {
					leg1 = flattenFills(fillsData.getBuyFills());
					addFillRecords(contracts, hd, leg1, true);
				}
			}
			if (!fillsData.getSellFills().isEmpty()) {
				if (isStrategyOrder(fillsData)) {
					addStrategyRecords(contracts, hd, fillsData, false);
				}
				else {
					leg1 = flattenFills(fillsData.getSellFills());
					addFillRecords(contracts, hd, leg1, false);
				}
			}
		}

		return contracts;
	}

	/**
	 * Lot-weighted average over all fills on one side; for example, 2 lots at 100 and 3 at 105
	 * give (200 + 315) / 5 = 103 before tick rounding. One record is emitted per distinct price,
	 * in ascending price order from the TreeMap.
	 */
	private void addFillRecords(List<RecapRecord> contracts, String hd, List<Fill> leg1, boolean isBuy) {

		Fill lastFill = null;
		Map<Double, Integer> fillMap;
		String formattedPrice;

		int totalLots = 0;
		double totalPrice = 0;

		fillMap = new TreeMap<Double, Integer>();
		for (Iterator<Fill> it1 = leg1.iterator(); it1.hasNext();) {
			Fill fill = it1.next();
			lastFill = fill;

			// Skip fills with no lots.
			int lots = fill.getLots();
			// Zero-lot fills stay out of the totals and the price map, but they still become
			// lastFill.
			if (lots == 0)
				continue;

			Double dlPrice = fill.getPrice().getValue();
			totalPrice += dlPrice * lots;
			totalLots += lots;

			Integer val = fillMap.get(dlPrice);
			fillMap.put(dlPrice, (val == null) ? lots : val + lots);
		}

		if (lastFill != null) {
			// Rounding to a tick takes the side, so buy and sell averages may round differently.
			Price pr = PriceUtils.roundToTick(totalPrice / totalLots, lastFill.getTradable(), isBuy ? Side.BUY : Side.SELL);

			// Depth prices carry their own display text; other prices are formatted for the
			// tradable and side.
			if (pr instanceof MarketDepth) {
				formattedPrice = pr.getDisplayString();
			}
			else {
				formattedPrice = PriceUtils.formatPrice(pr.getValue(), lastFill.getTradable(), isBuy ? Side.BUY : Side.SELL);
			}

			int i = 0;
			Tradable tradable = lastFill.getTradable();
			Side s = isBuy ? Side.BUY : Side.SELL;
			Iterator<Map.Entry<Double, Integer>> it;

			String headerKey = isBuy ? "RecapBought" : "RecapSold";
			it = fillMap.entrySet().iterator();
			double prc;
			while (it.hasNext()) {
				Map.Entry<Double, Integer> entry = it.next();
				prc = entry.getKey().doubleValue();
				Price p = tradable.getBookEntryByPrice(prc);
				// Only the first row gets the Bought or Sold label; every row repeats the same
				// average and total lots.
				contracts.add(new RecapRecord(hd, entry.getValue(), prc, p.getDisplayString(), s, (i++ == 0 ? headerKey : ""), formattedPrice, totalLots));
			}
		}
	}

	/**
	 * Concatenates the elements of each model in list order, casting each to Fill; a null list
	 * gives an empty list.
	 */
	private List<Fill> flattenFills(List<ListModel> fills) {
		List<Fill> fillList = new Vector<Fill>();

		if (fills == null)
			return fillList;

		ListModel fillsModel;
		for (Iterator<ListModel> it = fills.iterator(); it.hasNext();) {
			fillsModel = it.next();
			int sz = fillsModel.getSize();
			for (int i = 0; i < sz; i++) {
				Fill fill = (Fill) fillsModel.getElementAt(i);
				fillList.add(fill);
			}
		}

		return fillList;
	}

	private boolean isStrategyOrder(RecapFill fills) {
		return fills.getOrderTradable().getTradableType() == Tradable.Type.STRATEGY;
	}

	/**
	 * The fills on one order side can be leg fills of either direction. Buys add price × lots ×
	 * ratio and sells subtract it, and the sum is divided by the order's filled lots on that side
	 * and negated for sells. For example, on the buy side with 5 lots filled, a leg bought at 100
	 * and a leg sold at 98, each 5 lots with ratio 1, give (500 − 490) / 5 = 2.
	 */
	private void addStrategyRecords(List<RecapRecord> contracts, String hd, RecapFill fillData, boolean isBuy) {
		List<Fill> legFills;
		Tradable tradable;
		Map<PriceTradable, Integer> legBuys;
		Map<PriceTradable, Integer> legSells;

		Fill fill;
		int lots;
		double ratio;
		double price;

		boolean strategyCustom = false;
		boolean strategyFly = false;
		boolean mixedUnderlying = false;

		legFills = flattenFills(isBuy ? fillData.getBuyFills() : fillData.getSellFills());

		// Ordered by PriceTradable: leg tradable first, then price.
		legBuys = new TreeMap<PriceTradable, Integer>();
		legSells = new TreeMap<PriceTradable, Integer>();

		double totalPrice = 0;

		tradable = null;
		for (Iterator<Fill> it1 = legFills.iterator(); it1.hasNext();) {
			fill = it1.next();
			Tradable fillTradable = fill.getTradable();

			// Skip fills with no lots.
			lots = fill.getLots();
			if (lots == 0)
				continue;

			// Get just the price.
			price = fill.getPrice().getValue();
			ratio = getRatio(fill);

			Map<PriceTradable, Integer> legMap;
			if (fill.getBuySell() == Side.BUY) {
				legMap = legBuys;
				totalPrice += price * lots * ratio;
			}
			else {
				legMap = legSells;
				totalPrice += -price * lots * ratio;
			}

			// Check if we already include a fill with this price, and if
			// so, add on the quantity.
			PriceTradable pt = new PriceTradable(price, fillTradable);
			Integer val = legMap.get(pt);
			if (val == null) {
				legMap.put(pt, lots);
			}
			else {
				val += lots;
				legMap.put(pt, val);
			}

			// Ends as the order tradable of the last fill that has an order; it drives rounding
			// and formatting of the average and stays null if no fill has an order.
			if (fill.getOrder() != null) {
				tradable = fill.getOrder().getTradable();
			}
		}

		// If nothing to report, then skip...
		if (legBuys.size() > 0 || legSells.size() > 0) {

			// Order-level lots, not the leg lots summed above.
			int totalLots = isBuy ? fillData.getFilledBuyLots() : fillData.getFilledSellLots();
			double avgPrice = totalPrice / totalLots;
			if (!isBuy)
				avgPrice = -avgPrice;

			String formattedPrice;
			Price pr = PriceUtils.roundToTick(avgPrice, tradable, isBuy ? Side.BUY : Side.SELL);
			if (pr instanceof MarketDepth) {
				formattedPrice = pr.getDisplayString();
			}
			else {
				formattedPrice = PriceUtils.formatPrice(pr.getValue(), tradable, isBuy ? Side.BUY : Side.SELL);
			}

			// Subtype values and mixed underlyings decide whether leg names are prefixed with
			// their commodity2 name; an invalid strategy shows no average.
			if (tradable instanceof Strategy) {
				strategyCustom = (tradable.getSubtype() == 47);
				strategyFly = (tradable.getSubtype() == 112);
				mixedUnderlying = hasMixedUnderlying((Strategy) tradable);
				if (!((Strategy) tradable).isValid()) {
					formattedPrice = "";
				}
			}

			Set<Map.Entry<PriceTradable, Integer>> currentLeg;
			Set<Map.Entry<PriceTradable, Integer>> opposingLeg;

			currentLeg = isBuy ? legBuys.entrySet() : legSells.entrySet();
			opposingLeg = isBuy ? legSells.entrySet() : legBuys.entrySet();
			PriceTradable pt;
			int lot;
			// Labels appear only on the first row, since both are cleared after each record.
			String outright = isBuy ? "RecapBought" : "RecapSold";
			String opposite = isBuy ? "RecapSold" : "RecapBought";
			Side side = isBuy ? Side.BUY : Side.SELL;

			Iterator<Map.Entry<PriceTradable, Integer>> itCurrentLeg;
			Iterator<Map.Entry<PriceTradable, Integer>> itOpposingLeg;

			Tradable outType = fillData.getOrderTradable();
			itCurrentLeg = currentLeg.iterator();
			itOpposingLeg = opposingLeg.iterator();
			// Pairs current-side and opposing-side entries row by row, with the shorter side
			// leaving null fields. For example, two buy entries and one sell entry give two rows,
			// the second with no opposing leg.
			while (itCurrentLeg.hasNext() || itOpposingLeg.hasNext()) {
				// Reset all record fields
				String baseTradableName = null;
				Double currentLegPrice = null;
				String currentLegFormattedPrice = null;
				Integer currentLegLots = null;
				String opposingTradableName = null;
				Double opposingLegPrice = null;
				Integer opposingLegLots = null;
				String opposingLegFormattedPrice = null;

				// Populate the current leg.
				if (itCurrentLeg.hasNext()) {
					Map.Entry<PriceTradable, Integer> entry = itCurrentLeg.next();
					pt = entry.getKey();
					lot = entry.getValue();
					currentLegLots = lot;
					Tradable t = pt.tradable;
					// The order tradable's price format is used unless the leg's getCommodity
					// value is lower than the order tradable's.
					PriceFormat formatter = outType.getStatus();
					if (t != null) {
						if (strategyCustom || strategyFly || mixedUnderlying)
							baseTradableName = t.getCommodity2().getShortDisplayName() + " " + t.getShortDisplayName();
						else
							baseTradableName = t.getShortDisplayName();

						if (t.getCommodity() < outType.getCommodity()) {
							formatter = t.getStatus();
						}
					}
					currentLegPrice = pt.price;
					if (currentLegPrice != null)
						currentLegFormattedPrice = formatter.getPriceFor(currentLegPrice).getDisplayString();
				}
				else {
					// Once this side runs out, its label stays blank.
					outright = "";
				}

				// Populate the opposing leg.
				if (itOpposingLeg.hasNext()) {
					Map.Entry<PriceTradable, Integer> entry = itOpposingLeg.next();
					pt = entry.getKey();
					lot = entry.getValue();
					opposingLegLots = lot;
					Tradable t = pt.tradable;
					PriceFormat formatter = outType.getStatus();
					if (t != null) {
						if (strategyCustom || strategyFly || mixedUnderlying)
							opposingTradableName = t.getCommodity2().getShortDisplayName() + " " + t.getShortDisplayName();
						else
							opposingTradableName = t.getShortDisplayName();

						if (t.getCommodity() < outType.getCommodity()) {
							formatter = t.getStatus();
						}
					}
					opposingLegPrice = pt.price;
					if (opposingLegPrice != null)
						opposingLegFormattedPrice = formatter.getPriceFor(opposingLegPrice).getDisplayString();
				}
				else {
					opposite = "";
				}

				// Create the record
				RecapRecord record = new RecapRecord(hd, baseTradableName, currentLegLots, currentLegPrice, currentLegFormattedPrice, outright, opposingTradableName, opposingLegLots,
						opposingLegPrice, opposingLegFormattedPrice, opposite, side, formattedPrice, totalLots);
				contracts.add(record);
				outright = "";
				opposite = "";
			}
		}
	}

	/**
	 * Gives an average only for one tradable traded on one side, with no listener attached. It
	 * takes the last record's total average. It returns an empty string when the test fails, no
	 * record is built, or the average is null.
	 */
	public static String recapAveragePrice(Order[] orders) {
		String recapAverage = "";
		if (isSingleContract(orders)) {
			Order[] sorted = StatusUtilHandler.getNonEmptyOrders(orders);
			RecapUtil recap = new RecapUtil(null, sorted);
			List<RecapRecord> records = recap.getRecapRecords();
			for (RecapRecord record : records) {
				recapAverage = record.getTotalAveragePrice();
			}
		}

		if (recapAverage == null)
			recapAverage = "";

		return recapAverage;
	}

	/**
	 * Distinct tradables are counted by their equals and hashCode. A null array gives zero
	 * distinct tradables and so false, with hasBuyAndSell never reached.
	 */
	public static boolean isSingleContract(Order[] orders) {
		Set<Tradable> distinctTradables = new HashSet<Tradable>();
		if (orders != null) {
			for (Order order : orders) {
				distinctTradables.add(order.getTradable());
			}
		}
		return distinctTradables.size() == 1 && !hasBuyAndSell(orders);
	}

	/**
	 * Sides other than BUY and SELL count toward neither.
	 */
	private static boolean hasBuyAndSell(Order[] orders) {
		int buy = 0;
		int sell = 0;
		for (Order order : orders) {
			Side side = order.getSide();
			if (side == Side.BUY)
				buy++;
			else if (side == Side.SELL)
				sell++;
		}

		return buy > 0 && sell > 0;
	}

	/**
	 * Returns 1 unless the fill belongs to a strategy order and its tradable is a different
	 * instance from the order's tradable. In that case the leg holding that same tradable instance
	 * gives |priceRatio / volumeRatio|, so a price ratio of 2 and a volume ratio of −1 give 2.
	 * Legs with a zero volume ratio are passed over.
	 */
	private double getRatio(Fill fill) {
		Order order = fill.getOrder();
		if (order == null || order.getTradable() == null)
			return 1.0D;
		if (order.getTradable().getTradableType() != Tradable.Type.STRATEGY)
			return 1.0D;
		if (fill.getTradable() != null && fill.getTradable() != order.getTradable()) {
			Strategy strategy = (Strategy) order.getTradable();
			for (int i = 0; i < strategy.getSubObjectCount(); i++) {
				StrategyLeg leg = strategy.getLeg(i);
				if (leg != null && leg.getTradable() == fill.getTradable())
					if (leg.getVolumeRatio() != 0)
						return Math.abs(leg.getPriceRatio() / leg.getVolumeRatio());
			}
			return 1.0D;
		}
		return 1.0D;
	}

	/**
	 * Compares each leg's commodity2 name with leg 0's, so the strategy needs at least one leg.
	 */
	private boolean hasMixedUnderlying(Strategy tradable) {
		String underlying = tradable.getLeg(0).getTradable().getCommodity2().getName();
		for (int i = 1; i < tradable.getLegCount(); i++) {
			if (!underlying.equals(tradable.getLeg(i).getTradable().getCommodity2().getName()))
				return true;
		}
		return false;
	}

	public Map<String, RecapFill> getFillsByContract() {
		return this.fillsByContract;
	}

	/**
	 * Map key for strategy leg fills: equality uses tradable identity plus price, and ordering
	 * uses compare2 on tradables, then price.
	 */
	private static class PriceTradable implements Comparable<PriceTradable> {
		private static final TradableComparator TRADABLE_COMPARATOR = new TradableComparator();
		Double price;
		Tradable tradable;

		public PriceTradable(Double price, Tradable tradable) {
			this.tradable = tradable;
			this.price = price;
		}

		@Override
		public int hashCode() {
			return price.hashCode() * 47 + tradable.hashCode() * 47;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof PriceTradable)) {
				return false;
			}
			PriceTradable other = (PriceTradable) obj;
			return tradable == other.tradable && price.equals(other.price);
		}

		@Override
		public int compareTo(PriceTradable mcre) {
			int compareResult = TRADABLE_COMPARATOR.compare2(tradable, mcre.tradable);
			if (compareResult == 0)
				compareResult = price.compareTo(mcre.price);
			return compareResult;
		}
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<Order> getTrackedOrders() {
		return trackedOrders;
	}
}
