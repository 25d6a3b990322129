package com.peltalor.core.bep;

import com.peltalor.api.BEPLegSpec;
import com.peltalor.api.InactiveType;
import com.peltalor.api.MiFID2Record;
import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderManager;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.AmendableOrder;
import com.peltalor.api.ConfigurableStrategy;
import com.peltalor.api.Price;
import com.peltalor.api.PriceFormatter;
import com.peltalor.api.RoundingMode;
import com.peltalor.api.Session;
import com.peltalor.api.Side;
import com.peltalor.api.SyntheticOrderManager;
import com.peltalor.api.Tradable;
import com.peltalor.core.bep.BEPOrder.OrderInfoSnapshot;
import com.peltalor.core.bep.BEPOrder.PENDING_TYPE;
import com.peltalor.util.audit.AuditLog;
import com.peltalor.util.pair.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class ClientBEPOrderManager implements SyntheticOrderManager {
	private static final Logger logger = Logger.getLogger(ClientBEPOrderManager.class);

	Session session;
	String sessionUser;

	public ClientBEPOrderManager(Session session) {
		this.session = session;
		sessionUser = session.getUserName2();
	}

	@Override
	public Order placeOrder(OrderSpecification os) throws OrderException {
		return submitOrder(os, null);
	}

	private Order submitOrder(OrderSpecification orderSpec, Order parent) throws OrderException {
		Tradable tradable = orderSpec.getTradable();
		// Only ConfigurableStrategy tradables can be split into legs. Any other tradable returns
		// null and nothing is placed.
		if (!(tradable instanceof ConfigurableStrategy)) {
			logger.warn("Wrong tradable type!");
			return null;
		}
		ConfigurableStrategy strategy = (ConfigurableStrategy) tradable;
		Order order;

		int orderType = orderSpec.getOrderType().getOrderTypeId();
		// Order type 10013 takes the split path. That path limits allocation to the order price
		// and tops up any shortfall evenly; every other type allocates across all quoted prices.
		boolean split = orderType == 10013;
		boolean prevEnabled = strategy.isEnabled();
		// The strategy is enabled only while the legs are built and placed. The finally block
		// restores the earlier flag even if placing a leg throws.
		try {
			strategy.setEnabled(true);
			if (split) {
				order = submitSplitOrder(orderSpec, strategy, parent, null);
			}
			else {
				order = submitLegOrder(orderSpec, strategy, parent, null);
			}
		}
		finally {
			strategy.setEnabled(prevEnabled);
		}
		// The book view is cast to BEPStrategyPosition, so a strategy whose book view is another
		// type fails here after the legs are already placed.
		BEPStrategyPosition position = (BEPStrategyPosition) order.getTradable().getBookView(order.getOrderInfo().getTraderAccount());
		position.addOrder(order);

		return order;
	}

	private Order submitSplitOrder(OrderSpecification orderSpec, ConfigurableStrategy strategy, Order parent, BEPOrder order)
			throws OrderException {
		// allocate the split order by the best prices on each leg
		Map<BEPLegSpec, Integer> legVolume = allocateByPrice(orderSpec.getLots(), strategy, orderSpec.getSide().equals(Side.SELL),
				orderSpec.getPrice());
		// This counts how many strategy lots the price-limited allocation covers, in leg volume
		// divided by each leg's ratio. For example, 6 volume on a ratio-3 leg is 2 lots.
		int lotsCount = 0;
		for (BEPLegSpec leg : strategy.flush().getLegsSpec()) {
			Integer total = legVolume.get(leg);
			if (total != null) {
				lotsCount += total / leg.getVolumeRatio();
			}
		}
		Map<BEPLegSpec, Integer> additionalAllocation;
		// If the qualifying prices cannot cover the order, the missing lots are spread over all
		// legs. For example, 10 lots with 7 covered leaves 3 lots to split evenly.
		if (lotsCount < orderSpec.getLots()) {
			additionalAllocation = splitLotsEvenly(orderSpec.getLots() - lotsCount, strategy);
		}
		else {
			additionalAllocation = new HashMap<BEPLegSpec, Integer>();
		}
		Map<BEPLegSpec, Integer> finalMap = new HashMap<BEPLegSpec, Integer>();
		for (BEPLegSpec leg : strategy.flush().getLegsSpec()) {
			Integer originalVolume = legVolume.get(leg);
			Integer additionalVolume = additionalAllocation.get(leg);
			// A leg's final volume is its price allocation plus its even top-up. Legs that end at
			// zero are left out, so no zero-lot leg orders are placed.
			int total = (originalVolume != null ? originalVolume : 0) + (additionalVolume != null ? additionalVolume : 0);
			if (total != 0) {
				finalMap.put(leg, total);
			}
		}

		return submitLegsWithLimit(orderSpec, strategy, finalMap, orderSpec.getPrice(), parent, order);
	}

	private Order submitLegOrder(OrderSpecification orderSpec, ConfigurableStrategy strategy, Order parent, BEPOrder order)
			throws OrderException {
		return submitLegs(orderSpec, strategy,
				allocateByPrice(orderSpec.getLots(), strategy, orderSpec.getSide().equals(Side.SELL), null), parent, order);
	}

	/**
	 * This expects at least one leg, because the lots are divided by the leg count.
	 */
	private Map<BEPLegSpec, Integer> splitLotsEvenly(int lotsToAllocate, ConfigurableStrategy strategy) {
		Map<BEPLegSpec, Integer> legVolume = new HashMap<BEPLegSpec, Integer>();
		List<BEPLegSpec> bestLegs = strategy.flush().getLegsSpec();
		// n = number of legs
		int n = bestLegs.size();

		// j = integer divide lots by leg counts (15 lots 12 legs = 1 lot per
		// leg)
		int j = lotsToAllocate / n;
		// this is the remainder; if we got 15 lots and 12 legs = remainder is 3
		// lots, which are added to the first leg
		int k = lotsToAllocate - (j * n);
		for (BEPLegSpec leg : bestLegs) {
			// This gives every leg j lots, and only the first leg also takes the remainder k. For
			// example, 15 lots over 4 legs gives j=3 and k=3, so the legs get 6, 3, 3 and 3.
			int lotSize = (j < lotsToAllocate) ? j : lotsToAllocate;
			lotSize += k;
			k = 0; // only add remainder lots once
			int volume = lotSize * leg.getVolumeRatio();
			lotsToAllocate -= lotSize;
			// With fewer lots than legs, j is 0. The first leg gets all the lots and the loop
			// stops at the next leg, whose volume is 0.
			if (volume > 0) {
				legVolume.put(leg, volume);
			}
			else {
				break;
			}
		}
		return legVolume;
	}

	/**
	 * This walks price levels from best to worst and takes lots until the target is met. A leg's
	 * volume that does not make a whole lot for its ratio is carried to that leg's next level.
	 */
	private Map<BEPLegSpec, Integer> allocateByPrice(int totalLotsToAllocate, ConfigurableStrategy strategy, boolean isSell,
			Price price) {
		Pair<BEPLegSpec, Pair<Integer, Double>>[] pairValues = sortLegQuotes(strategy, isSell, price);
		BEPLegSpec nextSpec;
		Map<BEPLegSpec, Integer> remainder = new HashMap<BEPLegSpec, Integer>();
		Map<BEPLegSpec, Integer> result = new HashMap<BEPLegSpec, Integer>();
		for (Pair<BEPLegSpec, Pair<Integer, Double>> nextPair : pairValues) {
			// A null slot marks the end of the data.
			if (nextPair == null) {
				break;
			}
			nextSpec = nextPair.getFirst();
			Integer remainderLots = remainder.get(nextSpec);
			int campedRemainder = (remainderLots == null) ? 0 : remainderLots;
			int vRatio = nextSpec.getVolumeRatio();
			// Volume carried from this leg's earlier levels is added here. For example, with ratio
			// 3, a level of 7 gives 2 lots and carries 1, and a next level of 2 then adds one more
			// lot.
			int volumeOnMarket = nextPair.getSecond().getFirst() + campedRemainder;
			int lotsAvailable = volumeOnMarket / vRatio;
			// The take is capped at the lots still wanted, and the volume is cut back to match, so
			// no leg is given more than the order needs.
			if (lotsAvailable > totalLotsToAllocate) {
				lotsAvailable = totalLotsToAllocate;
				volumeOnMarket = lotsAvailable * vRatio;
			}
			remainder.put(nextSpec, volumeOnMarket % vRatio);
			remainderLots = result.get(nextSpec);
			int lots = (remainderLots == null) ? 0 : remainderLots;
			if (volumeOnMarket >= vRatio) {
				// Results are stored as leg volume, that is whole lots times the ratio, added up
				// across levels of the same leg.
				result.put(nextSpec, lots + (volumeOnMarket / vRatio) * vRatio);
			}
			totalLotsToAllocate -= lotsAvailable;
			if (totalLotsToAllocate <= 0) {
				break;
			}
		}
		return result;
	}

	private Pair<BEPLegSpec, Pair<Integer, Double>>[] sortLegQuotes(final ConfigurableStrategy strategy, final boolean isSell,
			Price origPrice) {
		final boolean buy = !isSell;
		// collect the quotes of all legs: ascending prices when buying,
		// descending prices when selling
		List<BEPLegSpec> bestLegs = strategy.flush().getLegsSpec();
		int n = bestLegs.size();
		// Twenty levels deep on all tradables
		final int start = isSell ? 30 : 50;
		final int numberOfLevels = 20;
		Pair<BEPLegSpec, Pair<Integer, Double>>[] legPriceLots = new Pair[n * numberOfLevels];
		int i = 0;
		for (int j = 0; j < numberOfLevels; j++) {
			for (int k = 0; k < n; k++) {
				BEPLegSpec legSpec = bestLegs.get(k);
				boolean implied = legSpec.usesImplied();
				double priceRatio = legSpec.getPriceRatio();
				Price price = legSpec.getTradable().getBookEntry(start + j, implied);
				if (price != null) {
					int volume = price.getVolume();
					// Leg prices are scaled by the leg price ratio, so quotes from different legs
					// are compared in strategy terms.
					double d = price.getValue() * priceRatio;
					// if origPrice is null use all prices, otherwise only
					// allow price points that will qualify
					if (origPrice == null || (isSell && d >= origPrice.getValue() || buy && d <= origPrice.getValue())) {
						legPriceLots[i++] = new Pair<BEPLegSpec, Pair<Integer, Double>>(legSpec, new Pair<Integer, Double>(volume, d));
					}
				}
			}
		}
		// copy the collected entries into a fresh array
		n = i;
		// The new array is trimmed to the collected entries, so no null slots reach the sort.
		Pair<BEPLegSpec, Pair<Integer, Double>>[] legPriceLotsTemp = new Pair[n];
		System.arraycopy(legPriceLots, 0, legPriceLotsTemp, 0, n);
		legPriceLots = legPriceLotsTemp;

		// Buys sort prices in ascending order and sells in descending order, so the best price for
		// the side comes first. At equal prices, the larger volume comes first.
		int flip = buy ? 1 : -1; // if buy, then sort ascending, if sell,
									// descending
		Arrays.sort(legPriceLots, new Comparator<Pair<BEPLegSpec, Pair<Integer, Double>>>() {
			public int compare(Pair<BEPLegSpec, Pair<Integer, Double>> o1, Pair<BEPLegSpec, Pair<Integer, Double>> o2) {
				if (o1 == null) {
					return 0;
				}
				if (o2 == null) {
					return 0;
				}
				if (o1.getFirst() == null) {
					return 0;
				}
				if (o2.getFirst() == null) {
					return 0;
				}
				if (o1.getSecond() == null) {
					return 0;
				}
				if (o2.getSecond() == null) {
					return 0;
				}
				double one = o1.getSecond().getSecond().doubleValue();
				double two = o2.getSecond().getSecond().doubleValue();
				if (one < two) {
					return (flip * -1);
				}
				else if (one > two) {
					return (flip * 1);
				}
				else {
					// for same prices, put the larger volume first
					one = o1.getSecond().getFirst();
					two = o2.getSecond().getFirst();
					if (one < two) {
						return 1;
					}
					else if (one > two) {
						return -1;
					}
					return 0;
				}
			}
		});

		return legPriceLots;
	}

	private BEPOrder submitLegs(OrderSpecification orderSpec, ConfigurableStrategy strategy, Map<BEPLegSpec, Integer> legVolume,
			Order parent, BEPOrder order) throws OrderException {
		return submitLegsWithLimit(orderSpec, strategy, legVolume, null, parent, order);
	}

	/**
	 * Constructs the BEPOrder as well as the inner orders that are needed to fill the request. The New inner orders are set to
	 * pending in the BEPOrder object
	 * 
	 * @param orderSpec - the order specification
	 * @param strategy - the synthetic that the BEPOrder will trade
	 * @param legVolume - the calculated lots necessary on each market
	 * @param parent - (optional) the parent order
	 * @param order - (optional)- a partial BEPOrder object
	 * @return a fully constructed BEPOrder object
	 * @throws OrderException if any leg order has a problem being placed
	 */
	private BEPOrder submitLegsWithLimit(OrderSpecification orderSpec, ConfigurableStrategy strategy,
			Map<BEPLegSpec, Integer> legVolume, Price origPrice, Order parent, BEPOrder order) throws OrderException {
		// Without a limit price, legs use exchange order type 1. With a limit price, they use type
		// 2, and only type 2 legs are marked pending new below.
		int orderType = (origPrice == null) ? 1 : 2;
		// then place all the orders into a BEPOrder object

		if (order == null) {
			order = new BEPOrder(strategy, orderSpec, legVolume, parent, this, session);
		}

		OrderManager orderManager = session.getOrderManager();
		List<AmendableOrder> subOrders = new ArrayList<AmendableOrder>();

		// An inactive order only builds the BEPOrder. No leg is sent to the market until it is
		// resubmitted through setOrderActive.
		if (orderSpec.isInactive()) {
			// inactive orders are not sent to the market
			return order;
		}

		StringBuilder auditMsg = new StringBuilder("[");
		for (BEPLegSpec spec : legVolume.keySet()) {
			Tradable tradable = spec.getTradable();
			auditMsg.append(tradable.getExchangeCode()).append(", ");
			Price resizedPrice = priceForLeg(origPrice, order, spec);
			// A leg's own trader account takes precedence over the order's account. The leg price
			// is the order price divided by the leg price ratio and rounded for the side.
			AmendableOrder subOrder = new AmendableOrder(order, orderSpec.getSide(), tradable, (spec.getTraderAccount() == null) ? orderSpec
					.getTraderAccount() : spec.getTraderAccount(), tradable.getExchange().getOrderType(orderType), resizedPrice, null,
					legVolume.get(spec), orderSpec.getOpenClose(), null, orderSpec.getReference());
			subOrder.setBigReference(orderSpec.getBigReference());
			subOrders.add(subOrder);
		}
		// This drops the trailing ", " after the last exchange code. For an empty leg map there is
		// nothing to drop, and the log shows "[]".
		if (auditMsg.length() >= 2) {
			auditMsg.setLength(auditMsg.length() - 2);
		}
		auditMsg.append("]");

		auditOrderEvent(order, "Start BEP", "for orderType: " + orderSpec.getOrderType().getOrderType() + ", with " + subOrders.size()
				+ " legs: " + auditMsg.toString());

		for (AmendableOrder subOrder : subOrders) {
			int amendableFields = -5;
			if (order.hasAllTraderAccounts()) {
				amendableFields &= ~1;
			}
			order.addSubOrder(orderManager.placeOrder(subOrder));
		}
		// limit orders mark all sub orders as pending new

		for (Order subOrder : order.getSubOrders()) {
			if (orderType == 2) {
				order.addPending(subOrder, PENDING_TYPE.NEW);
			}
		}

		return order;
	}

	private void rebalanceOnFill(BEPOrder order, ConfigurableStrategy strategy, Map<Order, OrderInfoSnapshot> snapshot) {
		rebalance(order, strategy, true, snapshot);
	}

	/**
	 * Method for obtaining the total number of strategy lots that have been filled by all the sub orders of a BEP Order.
	 * 
	 * @param parent
	 */
	public void updateFills(BEPOrder parent) {
		OrderSpecification spec = parent.getSpec();

		ConfigurableStrategy strategy = (ConfigurableStrategy) parent.getTradable();
		List<BEPLegSpec> strategyLegs = strategy.flush().getLegsSpec();

		// Filled lots are counted in whole strategy lots, using each leg's volume ratio.
		int totalAllocation2 = countFilledLots(strategyLegs, parent, new HashMap<Order, BEPLegSpec>());
		int amendmentLots2 = spec.getLots() - totalAllocation2;

		auditOrderEvent(parent, "Update Market Fills", "Lots filled: " + totalAllocation2);

		// An amendment count of zero means fully filled. An amendment count equal to the order
		// lots means nothing has filled yet, and the same message is logged for both.
		if ((amendmentLots2 == 0) || (amendmentLots2 >= spec.getLots())) {
			auditOrderEvent(parent, "Update Market Fills", "order should be completely filled");
		}
		else if (amendmentLots2 < 0) {
			auditOrderEvent(parent, "Update Market Fills", "overfill occured");
		}
		// sync the total fills with the OrderInfo Object
		recordTotalFills(parent, totalAllocation2);
	}

	private void rebalanceOnCancel(BEPOrder order, ConfigurableStrategy strategy, Map<Order, OrderInfoSnapshot> snapshot) {
		rebalance(order, strategy, false, snapshot);
	}

	private int countFilledLots(List<BEPLegSpec> strategyLegSpecs, BEPOrder order, Map<Order, BEPLegSpec> legMap) {
		return countFilledLegs(strategyLegSpecs, order, legMap, null);
	}

	private int countFilledLegs(List<BEPLegSpec> strategyLegSpecs, BEPOrder order, Map<Order, BEPLegSpec> legMap,
			Map<BEPLegSpec, Integer> remainderMap) {

		int totalAllocation = 0;
		for (BEPLegSpec bestLegSpec : strategyLegSpecs) {
			Tradable tradable = bestLegSpec.getTradable();
			int remainder = 0;
			for (Order subOrder : order.getSubOrders()) {
				if (subOrder.getTradable().equals(tradable)) {
					legMap.put(subOrder, bestLegSpec); // cache it for later
					OrderInfo subOrderInfo = subOrder.getOrderInfo();
					int filledLots = subOrderInfo.getFilledLots();
					int volRatio = bestLegSpec.getVolumeRatio();
					// Leftover fills carry across sub orders on the same tradable. For example,
					// with ratio 3, fills of 5 and 4 count as 1 lot carrying 2, then (4+2)/3 = 2
					// lots, for 3 in total.
					int contributingLots = (filledLots + remainder) / volRatio;
					remainder = (filledLots + remainder) % volRatio;
					totalAllocation += contributingLots;
					auditOrderEvent(order,
							"Rebalance",
							"On " + tradable.getExchangeCode() + " => fill/total: " + filledLots + "/" + subOrderInfo.getLots()
									+ " vol ratio: " + volRatio + " contributing: " + contributingLots + " to BestX order");
				}
			}
			// Only non-zero leftovers are recorded. Rebalance later subtracts them from the new
			// leg sizes so that partial fills are not counted twice.
			if ((remainder > 0) && (remainderMap != null)) {
				remainderMap.put(bestLegSpec, remainder);
			}
		}
		return totalAllocation;
	}

	private BEPLegSpec findLegSpec(List<BEPLegSpec> strategyLegSpecs, Order sub) {
		for (BEPLegSpec bestLegSpec : strategyLegSpecs) {
			if (bestLegSpec.getTradable().equals(sub.getTradable())) {
				return bestLegSpec;
			}
		}
		return null;
	}

	/**
	 * Fills are only totalled once nothing is pending, every sub order matches a leg, and no sub
	 * order is still working.
	 */
	void updateOrderFills(BEPOrder order) {
		if (order.hasPendingOrders()) {
			return; // wait until all pending states have been cleared
		}
		ConfigurableStrategy strategy = (ConfigurableStrategy) order.getTradable();
		List<BEPLegSpec> bestLegSpecs = strategy.flush().getLegsSpec();
		Map<BEPLegSpec, Integer> remainder = new HashMap<BEPLegSpec, Integer>();
		int totalAllocation = 0;
		boolean filled = true;

		Map<BEPLegSpec, Integer> filledPerLeg = new HashMap<BEPLegSpec, Integer>();
		Map<Order, OrderInfoSnapshot> snapshot = BEPOrder.takeSnapshot(order);

		for (Order sub : order.getSubOrders()) {
			OrderInfo subInfo = sub.getOrderInfo();
			BEPLegSpec bestLegSpec = findLegSpec(bestLegSpecs, sub);
			if (bestLegSpec == null) {
				// no matching leg for this sub order, we have to wait.
				return;
			}

			int orderState = subInfo.getOrderState();

			// Sub orders in the first group of states count as settled. States 9, 10 and 20 stop
			// the update until they change, and any other state marks the order as not yet
			// finished.
			switch (orderState) {
				case 3:
				case 5:
				case 6:
				case 7:
				case 8:
				case 24:
					break;
				// no action to take until the order state changes
				case 9:
				case 10:
				case 20:
					return;
				// any other state means the sub order is still working
				default:
					filled = false;
					break;
			}
			Integer allocationForLeg = filledPerLeg.get(bestLegSpec);
			int allocationForLegN = (allocationForLeg == null) ? 0 : allocationForLeg.intValue();
			int fl = subInfo.getFilledLots();
			filledPerLeg.put(bestLegSpec, Integer.valueOf(allocationForLegN + fl));
			Integer tempRemainder = remainder.get(bestLegSpec);
			tempRemainder = (tempRemainder == null) ? 0 : tempRemainder;
			int parentLots = (fl + tempRemainder);
			int availableLots = parentLots / bestLegSpec.getVolumeRatio();
			remainder.put(bestLegSpec, parentLots % bestLegSpec.getVolumeRatio());

			totalAllocation += availableLots;
		}

		if (!filled) {
			return; // if any sub order is still working, just wait
		}
		recordTotalFills(order, totalAllocation);
		// if not all of the lots have been filled, then rebalance
		if (totalAllocation < order.getLots2()) {
			rebalanceOnCancel(order, strategy, snapshot);
		}
	}

	/**
	 * Amends the working quantities of the legs of the BEPOrder in proportion to the filled values.
	 * 
	 * @param order
	 * @param strategy
	 * @param amending
	 * @param snapshot
	 */
	private void rebalance(BEPOrder order, ConfigurableStrategy strategy, boolean amending, Map<Order, OrderInfoSnapshot> snapshot) {
		auditOrderEvent(order, "Rebalance", "rebalance starting: building legMap");
		if (order.getOrderInfo().isLocalInactive()) {
			return;
		}

		// A sub order that is cancelled or finished by a user other than sessionUser cancels the
		// whole BEPOrder instead of rebalancing it.
		if (!order.isShuttingDown()) {
			for (Order sub : order.getSubOrders()) {
				int subState = sub.getOrderInfo().getOrderState();
				if (((subState == 6) || (subState == 5) || (subState == 24))
						&& !sub.getOrderInfo().getUser().equalsIgnoreCase(sessionUser)) {
					auditOrderEvent(order, "Rebalance", "Order " + sub.getOrderInfo().getPATSId() + " cancelled by external trader.");
					try {
						cancel(order, new MiFID2Record());
					}
					catch (OrderException e) {
						logger.error("Error cancelling BPP order " + order.getOrderInfo().getPATSId(), e);
					}
					return;
				}
			}
		}

		if (order.hasPendingOrders()) {
			auditOrderEvent(order, "Rebalance", "exit without rebalancing(some orders are in a pending state");
			return; // wait until everything is complete before rebalancing
		}

		List<BEPLegSpec> bestLegSpecs = strategy.flush().getLegsSpec();

		// remainder volume per leg, and the leg of each sub order
		Map<BEPLegSpec, Integer> remainderMap = new HashMap<BEPLegSpec, Integer>();
		Map<Order, BEPLegSpec> legMap = new HashMap<Order, BEPLegSpec>();
		int totalAllocation = countFilledLegs(bestLegSpecs, order, legMap, remainderMap);

		auditOrderEvent(order, "Rebalance", legMap.keySet().size() + " orders across " + legMap.values().size() + " legs for F:"
				+ totalAllocation + "/T:" + order.getLots2());

		int amendmentLots = totalAllocation;
		// This is the number of strategy lots still to work. For example, 10 lots with 4 filled
		// gives 6, and a negative value means the order is overfilled.
		amendmentLots = order.getLots2() - amendmentLots;

		auditOrderEvent(order, "Rebalance", "BestX lots: " + totalAllocation + ", amending to " + amendmentLots + " lots.");

		boolean cancelledAllOrders = false;

		if (amendmentLots == 0) {
			recordTotalFills(order, totalAllocation);
			auditOrderEvent(order, "Rebalance", "rebalance count is zero");
			cancelledAllOrders = true;
		}
		else if (amendmentLots < 0) {
			logger.error("Cannot ask for negative fills!");
			auditOrderEvent(order, "Rebalance", "rebalance count is negative (overfill!)");
			cancelledAllOrders = true; // assume no more orders should be
										// amendable
		}
		else {
			recordTotalFills(order, totalAllocation);
		}

		Map<BEPLegSpec, Integer> legAllocations = order.isEvenSplit() ? splitLotsEvenly(amendmentLots, strategy) : order.getLegVolumes();

		Map<BEPLegSpec, Order> amendableLegMap = new HashMap<BEPLegSpec, Order>();
		auditOrderEvent(order, "Rebalance", "looking for amendable lots");
		for (Order subOrder : legMap.keySet()) {
			BEPLegSpec bestLegSpec = legMap.get(subOrder);
			OrderInfo oi = subOrder.getOrderInfo();
			boolean isAmendable = !oi.isCompleted();
			if (!isAmendable) {
				auditOrderEvent(order, "Rebalance", "order for " + subOrder.getTradable().getExchangeCode() + " not amendable: " + oi);
				// A completed sub order that still shows fewer filled lots than its size is
				// treated as unstable, and the whole rebalance is abandoned.
				if (oi.getOrderState() == 8 && (oi.getFilledLots() != oi.getLots())) {
					auditOrderEvent(
							order,
							"Rebalance",
							"Unstable Filled order state- [filled lots/lots]" + oi.getFilledLots() + "/" + oi.getLots()
									+ oi.toString());
					return;
				}
				continue;
			}

			else if ((oi.getFilledLots() == oi.getLots())) {
				// filled (could be overfilled), but parent hasn't been updated
				auditOrderEvent(order, "Rebalance",
						"Unstable " + oi.getOrderState() + " order state - [filled lots/lots]" + oi.getFilledLots() + "/"
								+ oi.getLots() + oi.toString());
				return; // if at least one leg order is completely filled, then don't do anything.
			}

			auditOrderEvent(order, "Rebalance", "keeping amendable order for " + subOrder.getTradable().getExchangeCode() + " : " + oi);
			amendableLegMap.put(bestLegSpec, subOrder); // keep for
														// amendment/cancel
														// later
		}

		// On the fill path, zero or negative remaining lots alone do not cancel everything. Only
		// overfill or shutdown, checked below, forces the cancel.
		cancelledAllOrders = cancelledAllOrders & !amending;

		if (totalAllocation >= order.getLots2() || order.isShuttingDown()) {
			cancelledAllOrders = true; // this is a cancel all if we have overfilled, or we're shutting down a package.
		}

		// With no allocation left but working legs still open, those legs are cancelled and the
		// tradables are released.
		if (cancelledAllOrders || (legAllocations.size() == 0 && amendableLegMap.size() != 0)) {
			auditOrderEvent(order, "Rebalance", "cancelling spurious ordersr ");
			cancelSpuriousOrders(order, amendableLegMap, snapshot);
			order.releaseTradables();
			return;
		}

		// When fewer legs are allocated than the strategy has, allocation restarts. Legs holding
		// partial fills get one lot first, then priced lots are added, then one lot goes to each
		// unused leg.
		if (legAllocations.size() < bestLegSpecs.size()) {
			legAllocations = new HashMap<BEPLegSpec, Integer>();
			int internalQty = amendmentLots;
			if (remainderMap.size() > 0) {
				for (BEPLegSpec leg : remainderMap.keySet()) {
					if (internalQty > 0) {
						legAllocations.put(leg, leg.getVolumeRatio());
						internalQty--;
					}
					else {
						auditOrderEvent(order, "Rebalance", "insufficient lots - overfill possible on sub-market " + leg);
					}
				}
			}
			if (internalQty > 0) {
				// consider use of all prices now
				Map<BEPLegSpec, Integer> allocation = allocateByPrice(internalQty, strategy, order.getSide()
						.equals(Side.SELL), order.getPrice());
				// The price allocation returns leg volume, so it is divided by the ratio before it
				// is taken from internalQty, which counts lots.
				for (BEPLegSpec leg : (Set<BEPLegSpec>) allocation.keySet()) {
					legAllocations.put(leg, allocation.get(leg) + (legAllocations.containsKey(leg) ? legAllocations.get(leg)
							: 0));
					internalQty -= allocation.get(leg) / leg.getVolumeRatio();
				}

				if (internalQty > 0) {
					for (BEPLegSpec leg : bestLegSpecs) {
						if (internalQty < 1) {
							break;
						}
						if (!legAllocations.containsKey(leg)) {
							legAllocations.put(leg, leg.getVolumeRatio());
							internalQty--;
						}
					}
				}
			}
			// "zero out" legs without an allocation
			for (BEPLegSpec leg : bestLegSpecs) {
				if (legAllocations.get(leg) == null) {
					legAllocations.put(leg, 0);
					order.addTradable(leg.getTradable());
				}
				else {
					order.removeTradable(leg.getTradable());
				}
			}
		}
		else {
			order.releaseTradables();
		}

		// then cancel/amend all working orders
		for (BEPLegSpec leg : (Set<BEPLegSpec>) legAllocations.keySet()) {
			Order order1 = amendableLegMap.get(leg);
			if (order1 != null) {
				int amendedLots = legAllocations.get(leg);
				// need to extract filled lots if any so that it isn't double counted for building our "refill" orders
				if (remainderMap.containsKey(leg)) {
					amendedLots -= remainderMap.get(leg);
				}
				amendOrCancelLeg(leg, order, order1, amendedLots, cancelledAllOrders, totalAllocation, true, snapshot);
			}
		}

		if (order.hasPendingOrders()) {
			return; // only send new orders if nothing is pending
		}

		// then place all new selections (if any)
		for (BEPLegSpec leg : legAllocations.keySet()) {
			Order legOrder = amendableLegMap.get(leg);
			int legVolume = legAllocations.get(leg);
			if (remainderMap.containsKey(leg)) {
				legVolume -= remainderMap.get(leg);
			}
			if (legOrder == null) {
				if (legVolume == 0) {
					auditOrderEvent(order, "Rebalance",
							"skeeping leg because 0 lot requiref for: " + leg.getTradable().getExchangeCode());
					continue;
				}

				auditOrderEvent(order, "Rebalance", "no amendable order for leg " + leg.getTradable().getExchangeCode()
						+ ", creating new order for " + legVolume + " lots");
				placeOverflowOrder(leg, order, order.getSpec(), legVolume, snapshot);
			}
			else {
				amendOrCancelLeg(leg, order, legOrder, legVolume, cancelledAllOrders, totalAllocation, false, snapshot);
			}
		}
	}

	/*
	 * Cancels the given amendable sub orders, unless the BEPOrder changed since the snapshot was taken.
	 */
	private void cancelSpuriousOrders(BEPOrder order, Map<BEPLegSpec, Order> amendableLegMap, Map<Order, OrderInfoSnapshot> snapshot) {
		// Cancels go out only if the sub orders still match the snapshot taken before the
		// rebalance began. Any change in between aborts the cancel, so stale state is never acted
		// on.
		if (!BEPOrder.snapshotsEqual(BEPOrder.takeSnapshot(order), snapshot)) {
			auditOrderEvent(order, "Rebalance", "BEP order change during rebalancing - exiting method cancelSpuriousOrders");
			return; // sub orders that we are currently manipulating may be out of date.
		}
		for (BEPLegSpec leg : amendableLegMap.keySet()) {
			Order order1 = amendableLegMap.get(leg);
			try {
				session.getOrderManager().setOrderLocked(order1, true);
				order.addPending(order1, PENDING_TYPE.CANCEL);
				auditOrderEvent(order, "Rebalance",
						"cancelling order for" + order1.getTradable().getExchangeCode() + ", orderInfo: " + order1.getOrderInfo());
			}
			catch (OrderException e) {
				String msg = "Error while rebalancing: cancelling order " + order1 + " failed...";
				logger.warn(msg, e);
				auditOrderEvent(order, "Rebalance", msg + e.getMessage());
			}

		}
	}

	private void amendOrCancelLeg(BEPLegSpec leg, BEPOrder order, Order order1, int reAllocation, boolean allCancel, int filledQuantity,
			boolean firstPass, Map<Order, OrderInfoSnapshot> snapshot) {
		OrderInfo oi = order1.getOrderInfo();
		int lots = oi.getLots();
		int filledLots = oi.getFilledLots();
		// The working amount is lots minus filled lots. For example, 10 lots with 4 filled gives 6
		// working.
		int delta = lots - filledLots; // this is the current working amount (delta) of the quantity
										// requested, e.g. 10 total orders, 4 filled, delta = 6
		int volRatio = leg.getVolumeRatio();

		// if reAllocation is 0, then set quantity to 0
		if (reAllocation <= 0) {
			// A zero or negative reallocation always cancels the leg. An amount equal to what is
			// already working is left alone.
			allCancel = true; // always cancels if removine lots.
		}
		else if (reAllocation == delta) {
			auditOrderEvent(order, "Rebalance", "attempting to ammend to the same working amount!: " + delta);
			return;
		}

		// The exchange quantity includes fills already done. For example, 4 filled plus 3 wanted
		// is sent as 7, which is below 10 and so amends down on the first pass.
		int quantity = allCancel ? 0 : reAllocation + filledLots; // remember, the amendment needs to be sent with the TOTAL FILL
																	// QTY included in the total quantity

		OrderAmendment oa = new OrderAmendment(quantity);

		auditOrderEvent(order, "Rebalance", "On leg " + leg.getTradable().getExchangeCode() + " ratio:" + volRatio + " desired:"
				+ reAllocation + " filled:" + filledLots + " requested:" + quantity);

		try {

			if (quantity == 0) {
				// cancels are only sent on the first pass
				if (!firstPass) {
					return;
				}
				auditOrderEvent(order, "Rebalance", "cancelling order for " + order1.getTradable().getExchangeCode() + " (" + filledLots + "/"
						+ filledQuantity + ")");
				if (!BEPOrder.snapshotsEqual(BEPOrder.takeSnapshot(order), snapshot)) {
					auditOrderEvent(order, "Rebalance",
							"BEP order change during rebalancing - exiting method amendOrCancelRefillOrder(1)");
					return; // sub orders that we are currently manipulating may be out of date.
				}
				session.getOrderManager().setOrderLocked(order1, true);
				order.addPending(order1, PENDING_TYPE.CANCEL);
			}
			else if (quantity < lots) {
				// Amending down
				if (!firstPass) {
					return;
				}
				auditOrderEvent(order, "Rebalance", "amending order for " + order1.getTradable().getExchangeCode() + " to: " + (quantity));
				// Downward amends also go ahead while the parent is amending, even if the snapshot
				// has changed. Upward amends always need a matching snapshot.
				if (order.isAmending() || BEPOrder.snapshotsEqual(BEPOrder.takeSnapshot(order), snapshot)) {
					session.getOrderManager().amendOrderChecked(order1, oa, true);
					order.addPending(order1, PENDING_TYPE.AMEND);
				}
				else {
					auditOrderEvent(order, "Rebalance",
							"BEP order change during rebalancing - exiting method amendOrCancelRefillOrder(2)");
				}
			}
			else if (quantity > lots) {
				// Amending up
				if (firstPass) {
					return;
				}
				auditOrderEvent(order, "Rebalance", "amending order for " + order1.getTradable().getExchangeCode() + " to: " + (quantity));
				if (BEPOrder.snapshotsEqual(BEPOrder.takeSnapshot(order), snapshot)) {
					try {
						session.getOrderManager().amendOrderChecked(order1, oa, true);
						order.addPending(order1, PENDING_TYPE.AMEND);
					}
					catch (Throwable t) {
						String msg = "Error while rebalancing: amending order " + order1 + " failed...";
						logger.warn(msg, t);
						auditOrderEvent(order, "Rebalance", msg + t.getMessage());
					}
				}
				else {
					auditOrderEvent(order, "Rebalance",
							"BEP order change during rebalancing - exiting method amendOrCancelRefillOrder(3)");
				}

			}
			else {
				auditOrderEvent(order, "Rebalance", "NOT amending to same amount:" + order1);
				return;
			}
		}
		catch (OrderException e) {
			String msg = "Error while rebalancing: amending order " + order1 + " failed...";
			logger.warn(msg, e);
			auditOrderEvent(order, "Rebalance", msg + e.getMessage());
		}
	}

	private void placeOverflowOrder(BEPLegSpec leg, BEPOrder order, OrderSpecification spec, int legVolume,
			Map<Order, OrderInfoSnapshot> snapshot) {
		Tradable tradable = leg.getTradable();
		Price resizedPrice = priceForLeg(order.getPrice(), order, leg);

		// Orders added during rebalance are always type 2 and amendable, and they are marked
		// pending new until the exchange acknowledges them.
		AmendableOrder amendableOrder = new AmendableOrder(order, spec.getSide(), tradable,
				(leg.getTraderAccount() == null) ? order.getTraderAccount2() : leg.getTraderAccount(),
				tradable.getExchange().getOrderType(2), resizedPrice, null, legVolume, spec.getOpenClose(), null,
				order.getReference());
		amendableOrder.setBigReference(spec.getBigReference());
		if (spec.isInactive()) {
			amendableOrder.applyAmendment(InactiveType.LOCAL_INACTIVE);
		}

		OrderManager orderManager = session.getOrderManager();
		Order legSubOrder = null;
		if (order.isAmending() || BEPOrder.snapshotsEqual(BEPOrder.takeSnapshot(order), snapshot)) {
			try {
				int amendableFields = -5;
				if (order.hasAllTraderAccounts()) {
					amendableFields &= ~1;
				}
				amendableOrder.setAmendable(true);
				amendableOrder.setAmendableFields(amendableFields);
				legSubOrder = orderManager.placeOrder(amendableOrder);

				order.addSubOrder(legSubOrder);
				order.addPending(legSubOrder, PENDING_TYPE.NEW);
				auditOrderEvent(order, "Rebalance", "place new order for " + legVolume + " lots for "
						+ tradable.getExchangeCode());
			}
			catch (OrderException e) {
				String msg = "Error while rebalancing: creating new order " + legSubOrder + " failed...";
				logger.warn(msg, e);
				auditOrderEvent(order, "Rebalance", msg + e.getMessage());
			}
		}
		else {
			auditOrderEvent(order, "Rebalance", "BEP order change during rebalancing - exiting method placeOverflowOrder");
		}
	}

	private void recordTotalFills(BEPOrder order, int quantity) {
		BEPOrderInfo oi = (BEPOrderInfo) order.getOrderInfo();
		// When the filled count has not changed, no new order info is added, so repeated updates
		// do not add duplicate history.
		if ((oi != null) && (oi.getFilledLots() == quantity)) {
			return;
		}
		// Each fill update appends a copy of the order info, and the new copy holds the fill
		// count.
		oi = new BEPOrderInfo(oi, !order.hasAllTraderAccounts());
		oi.setFilledLots(quantity);
		order.addOrderInfo(oi);

		auditOrderEvent(order, "Rebalance", "total fills for " + order.getTradable().getExchangeCode() + ": " + quantity);
	}

	/**
	 * Calls placeOrder for each item in the list.
	 * 
	 * @param orderSpecifications
	 * @return the list of Orders that have been submitted.
	 * @throws OrderException if a single order sub-leg fails to place
	 */
	public List<Order> placeOrder(List<OrderSpecification> orderSpecifications) throws OrderException {
		List<Order> orders = new ArrayList<Order>();
		for (OrderSpecification spec : orderSpecifications) {
			orders.add(placeOrder(spec));
		}
		return orders;
	}

	@Override
	public void amend(Order order, OrderAmendment amendment) throws OrderException {
		BEPOrder bpporder = (BEPOrder) order;

		List<Order> subOrders = bpporder.getSubOrders();
		OrderManager orderManager = session.getOrderManager();

		ConfigurableStrategy strategy = (ConfigurableStrategy) bpporder.getTradable();
		OrderInfo oi = bpporder.getOrderInfo();
		if (oi.isCompleted()) {
			return;
		}
		bpporder.amend(amendment);
		if (bpporder.getOrderInfo().isLocalInactive()) {
			return;
		}

		// A lot count of -1 means the lots are unchanged. A new size below the lots already filled
		// is refused without error.
		if (amendment.getLots() != -1) {
			if (amendment.getLots() < bpporder.getOrderInfo().getFilledLots()) {
				logger.warn("Trying to amend lots into a number less than number of lots already filled ");
				return;
			}
			rebalanceOnFill(bpporder, strategy, BEPOrder.takeSnapshot(bpporder));
			auditOrderEvent(bpporder, "Lot Amend", "amending BEP lots to " + amendment.getLots());
		}

		if (amendment.getPrice() != null) {
			bpporder.setPrice(amendment.getPrice());
		}

		for (Order subOrder : subOrders) {
			double priceRatio = bpporder.getPriceRatio(subOrder);
			// Each leg price is the parent price divided by this ratio, so a missing or
			// non-positive ratio stops the amend before any sub order is touched.
			if (!(priceRatio > 0.0)) {
				logger.error("Couldn't find price ratio of order " + subOrder.getOrderInfo().getShortId());
				throw new OrderException("Couldn't find price ratio of order " + subOrder.getOrderInfo().getShortId());
			}
			OrderAmendment resizedAmendment = adjustAmendment(subOrder, amendment, priceRatio, 1, oi.getFilledLots());
			if (subOrder.getOrderInfo().canCancel()) {
				orderManager.amendOrderChecked(subOrder, resizedAmendment, true);
			}
		}
	}

	/*
	 * Builds the amendment for a sub order, scaling the parent price by the leg's price ratio.
	 */
	private OrderAmendment adjustAmendment(Order subOrder, OrderAmendment amendment, double priceRatio, int auto, int filledLots) {
		Tradable tradable = subOrder.getTradable();
		Price price = null;
		if (amendment.getPrice() != null) {
			PriceFormatter cs = tradable.getStatus();
			// Buy legs round down and sell legs round up. For example, a parent price of 100 with
			// ratio 2 becomes a leg price of 50, rounded toward the side's limit.
			RoundingMode mode = subOrder.getSide().equals(Side.BUY) ? RoundingMode.ROUND_DOWN : RoundingMode.ROUND_UP;
			price = amendment.getPrice() == null ? null : cs.createPrice(amendment.getPrice().getValue() / priceRatio, 0, mode);
		}

		// The leg amendment sends lots as -1, because leg sizes are handled only by rebalance.
		return new OrderAmendment(amendment.getTraderAccount(), price, null, -1, amendment.getOpenClose(), null,
				amendment.getReference());

	}

	public void amend(List<Order> orders, OrderAmendment amendment) throws OrderException {
	}

	@Override
	public void cancel(Order order, MiFID2Record spec) throws OrderException {
		BEPOrder bestOrder = (BEPOrder) order;
		// The parent is locked first. Then every sub order that can still be cancelled is locked
		// and marked pending cancel, and the cancel completes as those pending states clear.
		bestOrder.lock();
		List<Order> subOrders = bestOrder.getSubOrders();
		OrderManager orderManager = session.getOrderManager();
		for (Order sub : subOrders) {
			if (sub.getOrderInfo().canCancel()) {
				orderManager.setOrderLocked(sub, true);
				bestOrder.addPending(sub, PENDING_TYPE.CANCEL);
			}
		}
	}

	public void cancel(List list, MiFID2Record spec) throws OrderException {
	}

	@Override
	public void stop(Order order) throws OrderException {
	}

	public void stop(List list) throws OrderException {
	}

	@Override
	public Order placeChildOrder(OrderSpecification orderSpecification, Order parent, boolean managed, int amendableFields)
			throws OrderException {
		return submitOrder(orderSpecification, parent);
	}

	// ----------------- Utility Methods ----------------------------

	/**
	 * scaleprice calcultates a price by a certain price ratio that is calculated by the BEPLegSpec. The prices are rounded
	 * according to a certain parameter(i.e. buy vs. sell)
	 * 
	 * @param currentPrice - the parent order price that we need rounded. a null indicate that if the current price of the parent
	 *            order is null, then we retain the 'null' price so that the BEPOrder is marketed out
	 * @param spec- a spec object that contains the priceRatio for scaling the prices
	 * @param strategyExchangeCode - the price formatter of the leg's tradable
	 * @return a price with the correct priceScale
	 */
	private Price scalePrice(Price currentPrice, BEPLegSpec spec, PriceFormatter strategyExchangeCode, RoundingMode mode) {
		// A null price stays null, so a parent without a price keeps legs without one.
		if (currentPrice == null) {
			return currentPrice;
		}
		return strategyExchangeCode.createPrice(currentPrice.getValue() / spec.getPriceRatio(), currentPrice.getVolume(), mode);
	}

	/**
	 * roundingForOrder extracts the rounding methodology from the parent order description. A buy side order should round the
	 * prices downwards; sell orders are rounded upwards.
	 * 
	 * @param order
	 */
	private RoundingMode roundingForOrder(BEPOrder order) {
		return order.getSide().equals(Side.BUY) ? RoundingMode.ROUND_DOWN : RoundingMode.ROUND_UP;
	}

	/**
	 * priceForLeg is what does the actual scaling of the order's parent. The returned value is what is supposed to be used for
	 * creating new AMendableOrders.
	 * 
	 * @param currentPrice - the parent order's order price
	 * @param currentOrder - the parent order; used to extract rounding methodology
	 * @param spec - the spec object for the leg
	 */
	private Price priceForLeg(Price currentPrice, BEPOrder currentOrder, BEPLegSpec spec) {
		return scalePrice(currentPrice, spec, spec.getTradable().getStatus(), roundingForOrder(currentOrder));
	}


	private void auditOrderEvent(Order order, String category, String entry) {
		OrderInfo oi = order.getOrderInfo();
		AuditLog.logFields(oi.getPATSId(), category, entry);
	}

	// Methods for handling the setOrderActive to trigger a re-placing the BEP.
	// method to go from local in-active to out to market.
	private void resubmitOrder(BEPOrder order) throws OrderException {

		BEPOrderInfo oi = new BEPOrderInfo(
				(BEPOrderInfo) order.getOrderInfo(), order.hasAllTraderAccounts());

		OrderSpecification spec = new OrderSpecification(order.getSide(), order.getTradable(), oi.getTraderAccount(), order.getOrderType(), oi.getPrice(),
				null, oi.getLots(), false, oi.getOpenClose(), null, oi.getReference());
		// The copied info is reset to state 1 before the legs are rebuilt onto the same BEPOrder.
		oi.setOrderState(1);
		order.addOrderInfo(oi);

		if (order.getOrderType().getOrderTypeId() == 10013) {
			submitSplitOrder(spec, (ConfigurableStrategy) order.getTradable(), order.getParent(), order);
		}
		else {
			submitLegOrder(spec, (ConfigurableStrategy) order.getTradable(), order.getParent(), order);
		}
	}

	public Order setOrderActive(Order order, boolean active) throws OrderException {
		BEPOrder bOrder = (BEPOrder) order;
		// if active == false means attempt to deactivate
		if (active) {
			if (bOrder.getOrderInfo().isLocalInactive()) {
				resubmitOrder(bOrder);
				return bOrder;
			}
		}
		throw new OrderException("Deactivation is not supported for this type of order");
	}

	public void gotoMarket(BEPOrder bepOrder) throws OrderException {
		session.getOrderManager().resetOrder(bepOrder);

	}

}
