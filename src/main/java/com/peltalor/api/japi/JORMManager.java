/*
 * Computes an option risk margin for one account and tradable, then charges the larger of a
 * buy-side and a sell-side hedge total. calculateOptionMargin reads the start-of-day adjustment,
 * then asks netPositions to net the position legs into NettedFill lists and price what stays
 * unmatched. Its result goes to netWorkingOrders, which offsets the working orders, and finally
 * the prospective new lots are priced. Written lots are valued through the account's rating table,
 * and bought lots through the option's calculateValue. Intermediate results travel between the
 * methods as positional lists of numbers.
 */
package com.peltalor.api.japi;

import com.peltalor.api.Fill2;
import com.peltalor.api.Option;
import com.peltalor.api.Order;
import com.peltalor.api.OrderEntryModel;
import com.peltalor.api.Position;
import com.peltalor.api.Price;
import com.peltalor.api.Session;
import com.peltalor.api.Side;
import com.peltalor.api.Tradable;
import com.peltalor.api.common.StartOfDayTrade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.ListModel;

public class JORMManager {
    /**
     * True only when the session has feature 32 and the tradable is an option. A null session
     * gives false; tradable must not be null when the feature is present.
     */
    public static boolean isOptionOrmApplicable(Session session, Tradable tradable) {
        boolean orm = false;

        if (session != null && session.hasFeature(32)) {
            if (tradable.getTradableType() == Tradable.Type.OPTION) {
                orm = true;
            }
        }
        return orm;
    }

    /**
     * Returns 0 for any tradable that is not an Option. The book view is cast to JTraderPosition
     * before that check, so the cast must succeed even for non-options.
     */
    public double calculateOptionMargin(Tradable tradable, JTraderAccount account, int newLots, Price price,
            boolean includeUnmatchedBuyCharge) {

        JTraderPosition kontraktPosition = (JTraderPosition) tradable.getBookView(account);

        double netPositionHedgeCharge = 0.0d;
        double netPositionSellHedgeCharge = 0.0d;
        double netWorkingBuyHedgeCharge = 0.0d;
        double netWorkingSellBuyHedgeCharge = 0.0d;
        double netNewBuyHedgeCharge = 0.0d;
        double netNewSellHedgeCharge = 0.0d;

        double sellHedgeComponent = 0.0d;
        double buyHedgeComponent = 0.0d;

        double totalMargin = 0.0d;

        int lotsOwned = 0;
        int lotsWritten = 0;
        double unhedgedLotCharge = 0.0d;

        if (tradable instanceof Option) {

            StartOfDayTrade sodTrade = kontraktPosition.getOpenAdjustment();

            if (sodTrade != null) {
                // Only one of lotsOwned and lotsWritten gets a value. lotsWritten takes the
                // size of the negative net.
                int sodNet = sodTrade.getBoughtLots() - sodTrade.getSoldLots();
                if (sodNet > 0) {
                    // we own
                    lotsOwned = sodNet;
                } else if (sodNet < 0) {
                    // we write
                    lotsWritten = -sodNet;
                }
            }

            // Written start-of-day lots are reduced by the bought count, floored at zero, and the
            // rest is priced as unhedged. For example, 10 written with 4 bought leaves 6 lots
            // charged.
            if (lotsWritten > 0) {
                lotsWritten = lotsWritten - kontraktPosition.getBuyCount();
                if (lotsWritten < 0)
                    lotsWritten = 0;

                // work out unhedgedLot charge
                unhedgedLotCharge = getOptionValue(tradable, lotsWritten, account);
            }

            // NetPositions
            List netPosition = netPositions(tradable, account, lotsWritten, includeUnmatchedBuyCharge);
            // Slots 0 and 1 of the netPositions result are its buy and sell hedge charges. Slot 2,
            // the owned lots left unspent, is passed as the last argument to netWorkingOrders.
            netPositionHedgeCharge = ((Double) netPosition.get(0)).doubleValue();
            netPositionSellHedgeCharge = ((Double) netPosition.get(1)).doubleValue();

            // Net Working Orders
            List netWorkingOrders = netWorkingOrders(tradable, account, lotsOwned, ((Integer) netPosition.get(2))
                    .intValue());
            // Slots 0 to 3 are the buy charge, the sell charge, and the owned and written lots
            // left after offsetting working orders.
            netWorkingBuyHedgeCharge = ((Double) netWorkingOrders.get(0)).doubleValue();
            netWorkingSellBuyHedgeCharge = ((Double) netWorkingOrders.get(1)).doubleValue();
            int remainingBuyCount = ((Integer) netWorkingOrders.get(2)).intValue();
            int remainingSellCount = ((Integer) netWorkingOrders.get(3)).intValue();

            // New Buy Hedge
            if (newLots > 0) {
                // A new buy is offset by any excess of remaining written over remaining owned
                // lots, floored at zero. For example, 5 new lots with 3 written and 1 owned leaves
                // 3 lots. With no price given, the offer level is used; if that is also null, the
                // buy charge stays 0.
                newLots = newLots - Math.max(remainingSellCount - remainingBuyCount, 0);
                if (newLots < 0)
                    newLots = 0;
                if (price == null) {
                    price = tradable.getLevel(Tradable.OFFER_PRICE);
                }
                if (price != null) {
                    netNewBuyHedgeCharge = ((Option) tradable).calculateValue(price.getValue(), newLots, Side.BUY);
                }
            } else if (newLots < 0) {
                // New Sell Hedge
                netNewSellHedgeCharge = getOptionValue(tradable, Math.max(Math.abs(newLots) - Math.max(
                        remainingBuyCount - remainingSellCount, 0), 0), account);
            }

            // A new sell is charged on its size less any excess of remaining owned over written
            // lots. For example, -6 with 4 owned and 1 written charges 3 lots. The sell side then
            // sums the working, new and position sell charges.
            sellHedgeComponent = netWorkingSellBuyHedgeCharge + netNewSellHedgeCharge + netPositionSellHedgeCharge;

            buyHedgeComponent = netPositionHedgeCharge + netWorkingBuyHedgeCharge + netNewBuyHedgeCharge;

            // Without includeUnmatchedBuyCharge the whole sell side is zeroed, so the margin is
            // the buy side alone. With it, the unhedged start-of-day written charge is added to
            // the sell side.
            if (includeUnmatchedBuyCharge) {
                sellHedgeComponent = sellHedgeComponent + unhedgedLotCharge;
            } else {
                sellHedgeComponent = 0;
            }

            // Take the greater
            totalMargin = Math.max(buyHedgeComponent, sellHedgeComponent);

        }
        return totalMargin;
    }

    /**
     * Returns the buy hedge charge, the sell hedge charge, the remaining owned lots and the remaining written lots
     * of the account's working orders.
     */
    @SuppressWarnings("unchecked")
    private List<Number> netWorkingOrders(Tradable tradable, JTraderAccount account, int numOwnedLots,
            int numWrittenLots) {

        Position kontraktPosition = tradable.getBookView(account);
        List<Number> chargeNumbers = new ArrayList<Number>();

        ArrayList<Order> workingWriteOrders = new ArrayList<Order>();
        ArrayList<Order> workingBuyOrders = new ArrayList<Order>();
        HashMap<Order, Integer> orderLotsMap = new HashMap<Order, Integer>();

        // 1 get all active orders
        Iterator it = account.getPositionFor(tradable).getLegIterator();

        // Collects, from each leg model, the account's own orders that are in an accepted state
        // and not remote-inactive, keyed to their working lots. Any side other than BUY counts as
        // a write order.
        while (it.hasNext()) {

            OrderEntryModel orderEntryModel = (OrderEntryModel) it.next();
            ListModel currentModel = orderEntryModel.getListModel();

            for (int orderQuantity = 0; orderQuantity < currentModel.getSize(); orderQuantity++) {
                Order order = (Order) currentModel.getElementAt(orderQuantity);

                // This is an identity comparison: only orders whose trader account is this exact
                // account object are counted.
                if (account == order.getOrderInfo().getTraderAccount()) {

                    if (isOrmOrderState(order.getOrderInfo().getOrderState())
                            && !order.getOrderInfo().isRemoteInactive()) {

                        orderLotsMap.put(order, order.getOrderInfo().getWorkingLots());

                        if (order.getSide() == Side.BUY) {
                            workingBuyOrders.add(order);
                        } else {
                            workingWriteOrders.add(order);
                        }
                    }
                }
            }
        }

        // 2. Ammend the lots for applying negative offsetting positions
        // Reduce by the FILLS and see what is left

        int remainingOwn = Math.max((kontraktPosition.getBuyCount() - kontraktPosition.getOpenCount()), 0);
        // Net owned and net written lots from the position, each floored at zero so that at most
        // one is non-zero. For example, 7 bought and 3 open gives 4 owned and 0 written.
        int remainingWritten = Math.max((kontraktPosition.getOpenCount() - kontraktPosition.getBuyCount()), 0);
        int workingWrittenLots = 0;

        // Owned lots offset write orders in list order. An order smaller than the owned lots left
        // is zeroed; otherwise the order keeps the excess and the owned lots are used up. For
        // example, 4 owned against write orders of 3 and 5 leaves 0 and 4, so 4 written lots
        // remain.
        for (int i = 0; i < workingWriteOrders.size(); i++) {

            int currentLots = 0;
            int newLots = 0;

            if (remainingOwn > orderLotsMap.get(workingWriteOrders.get(i)).intValue()) {
                remainingOwn = remainingOwn - orderLotsMap.get(workingWriteOrders.get(i)).intValue();
                orderLotsMap.put(workingWriteOrders.get(i), 0);
            } else {
                currentLots = orderLotsMap.get(workingWriteOrders.get(i)).intValue();
                newLots = currentLots - remainingOwn;
                orderLotsMap.put(workingWriteOrders.get(i), newLots);
                remainingOwn = 0;
            }

            workingWrittenLots = workingWrittenLots + orderLotsMap.get(workingWriteOrders.get(i)).intValue();
        }

        // Now work out what to charge
        double sellHedgeCharge = getOptionValue(tradable, Math.max(workingWrittenLots - remainingOwn, 0), account);
        // Written lots are charged through the rating table. Buy orders are then offset by written
        // lots in the same way, and each buy order with lots left is valued at its own order
        // price.
        double buyHedgeCharge = 0.0d;

        for (int i = 0; i < workingBuyOrders.size(); i++) {

            int currentLots = 0;
            int newLots = 0;

            if (remainingWritten > orderLotsMap.get(workingBuyOrders.get(i)).intValue()) {
                remainingWritten = remainingWritten - orderLotsMap.get(workingBuyOrders.get(i)).intValue();
                orderLotsMap.put(workingBuyOrders.get(i), 0);
            } else {
                currentLots = orderLotsMap.get(workingBuyOrders.get(i)).intValue();
                newLots = currentLots - remainingWritten;
                orderLotsMap.put(workingBuyOrders.get(i), newLots);
                remainingWritten = 0;
            }

            // The tradable is cast to JOption here, so it must be one whenever any buy order keeps
            // lots.
            if (orderLotsMap.get(workingBuyOrders.get(i)).intValue() > 0) {
                buyHedgeCharge += ((JOption) tradable).calculateValue(workingBuyOrders.get(i).getOrderInfo().getPrice()
                        .getValue(), orderLotsMap.get(workingBuyOrders.get(i)).intValue(), Side.BUY);
            }
        }

        // The list order is fixed, because calculateOptionMargin reads these slots by index.
        chargeNumbers.add(Double.valueOf(buyHedgeCharge));
        chargeNumbers.add(Double.valueOf(sellHedgeCharge));
        chargeNumbers.add(Integer.valueOf(remainingOwn));
        chargeNumbers.add(Integer.valueOf(remainingWritten));

        return chargeNumbers;
    }

    /**
     * Returns the buy hedge charge, the sell hedge charge and the lots left over of the netted position fills.
     */
    @SuppressWarnings("unchecked")
    private List<Number> netPositions(Tradable tradable, JTraderAccount account, int numOwnLots,
            boolean includeUnhedgedWrittenPositions) {

        JTraderPosition kontraktPosition = (JTraderPosition) tradable.getBookView(account);

        int sellHedgeSize = 0; // if we write number of lots in which we are
        // unhedged
        int buyHedgeSize = 0; // if we own number of lots over which we are
        // unhedged.

        List buyFillsNotMatched = new ArrayList();
        List writeFillsNotMatched = new ArrayList();

        List<Number> numbers = new ArrayList<Number>();
        double sellHedgeCharge = 0.0d;
        double buyHedgeCharge = 0.0d;

        // Holds the legs that make up the current net, newest first, with start-of-day legs moved
        // to the front.
        List<NettedFill> nettedFills = buildNettedFills(kontraktPosition);

        // check for SOD trades
        StartOfDayTrade sodTrade = kontraktPosition.getOpenAdjustment();

        // The start-of-day net sets at most one of the two hedge sizes.
        if (sodTrade != null) {
            int sodNet = sodTrade.getBoughtLots() - sodTrade.getSoldLots();
            if (sodNet > 0) {
                // we own
                buyHedgeSize = sodNet;
            } else if (sodNet < 0) {
                // we write
                sellHedgeSize = -sodNet;
            }
        }

        // Now we can apply the position hedge
        // For each fill we need to apply first and set the fill to the lots
        // left
        // over after the application of the hedge

        // net positions that are on the correct side
        int remainingOwn = Math.max((buyHedgeSize - kontraktPosition.getOpenCount()), 0);
        // The start-of-day hedge is reduced by the opposite side's count, floored at zero, then
        // spent against same-side netted fills in order. For example, 5 owned with 2 open and buy
        // fills of 2 and 4 leaves those fills at 0 and 3.
        int remainingWritten = Math.max((sellHedgeSize - kontraktPosition.getBuyCount()), 0);

        for (int i = 0; i < nettedFills.size(); i++) {

            int lots = nettedFills.get(i).getLots();
            int newLots = 0;

            if (nettedFills.get(i).getBuySell() == Side.BUY) {
                if (lots >= remainingOwn) {
                    newLots = lots - remainingOwn;
                    remainingOwn = 0;
                } else {
                    remainingOwn = remainingOwn - lots;
                    newLots = 0;
                }
                // Every fill joins the list for its side, even when it has been reduced to zero
                // lots.
                buyFillsNotMatched.add(nettedFills.get(i));
            } else {
                if (lots >= remainingWritten) {
                    newLots = lots - remainingWritten;
                    remainingWritten = 0;
                } else {
                    remainingWritten = remainingWritten - lots;
                    newLots = 0;
                }
                writeFillsNotMatched.add(nettedFills.get(i));
            }
            nettedFills.get(i).setLots(newLots);
        }

        int buyIterator = 0;
        int writeIterator = 0;

        // Post the hedge we need to determine unhedged positions in
        // combination with the orders
        // We have two lists which we can match starting off from zero.
        while ((buyIterator < buyFillsNotMatched.size()) && (writeIterator < writeFillsNotMatched.size())) {

            // Walks the buy and write lists together, subtracting the smaller lot count from the
            // larger and advancing the index of the exhausted side; ties advance the buy index.
            // The loop stops when either list runs out.
            int lots = ((NettedFill) buyFillsNotMatched.get(buyIterator)).getLots();
            int writtenLots = ((NettedFill) writeFillsNotMatched.get(writeIterator)).getLots();

            int nullLots = 0;
            int writeLots = 0;

            // swap them and increase the write iterator
            if (lots > writtenLots) {

                lots = lots - writtenLots;
                writtenLots = 0;

                ((NettedFill) buyFillsNotMatched.get(buyIterator)).setLots(lots);
                ((NettedFill) writeFillsNotMatched.get(buyIterator)).setLots(writtenLots);

                writeIterator = writeIterator + 1;
            } else {
                writtenLots = writtenLots - lots;
                lots = 0;

                ((NettedFill) buyFillsNotMatched.get(buyIterator)).setLots(nullLots);
                ((NettedFill) writeFillsNotMatched.get(buyIterator)).setLots(writtenLots);

                buyIterator = buyIterator + 1;
            }
        }

        // When the buys run out first, the remaining write lots are charged through the rating
        // table, but only if includeUnhedgedWrittenPositions is set. Otherwise the leftover buys
        // are reduced by numOwnLots and priced through the option.
        if (buyIterator == buyFillsNotMatched.size()) {
            // we have at least written all our lots that are unhedged
            if (includeUnhedgedWrittenPositions) {
                while (writeIterator < nettedFills.size()) {
                    sellHedgeCharge = sellHedgeCharge
                            + getOptionValue(tradable, nettedFills.get(writeIterator).getLots(),
                                    account);
                    writeIterator = writeIterator + 1;
                }
            }
        } else {
            while (buyIterator < nettedFills.size()) {

                // numOwnLots is spent against each leftover leg in turn. Smaller legs are zeroed,
                // and the first leg at least as large keeps the excess. For example, 3 owned
                // against legs of 2 and 5 leaves 0 and 4.
                if (numOwnLots > nettedFills.get(buyIterator).getLots()) {
                    numOwnLots = numOwnLots - nettedFills.get(buyIterator).getLots();
                    nettedFills.get(buyIterator).setLots(0);
                } else {
                    remainingWritten = nettedFills.get(buyIterator).getLots() - numOwnLots;
                    nettedFills.get(buyIterator).setLots(remainingWritten);
                    numOwnLots = 0;
                    // we need to keep it around
                }

                // And Work out the hedge
                Side buySell = nettedFills.get(buyIterator).getLots() > 0 ? Side.BUY : Side.SELL;
                // A leg with lots left is valued as a buy and a zeroed leg as a sell.
                buyHedgeCharge = buyHedgeCharge
                        + ((JOption) tradable).calculateValue(nettedFills.get(buyIterator)
                                .getPrice(), nettedFills.get(buyIterator).getLots(), buySell);

                buyIterator = buyIterator + 1;
            }
        }

        numbers.add(Double.valueOf(buyHedgeCharge));
        numbers.add(Double.valueOf(sellHedgeCharge));
        // Slot 2 carries the owned lots not spent above.
        numbers.add(Integer.valueOf(numOwnLots));

        return numbers;
    }

    /**
     * Walks the position's legs from last to first, collecting legs on the side of the net (bought
     * count minus open count) until the net's size is covered. For example, a net of +5 with buy
     * legs of 3 and then 4 from the end yields fills of 3 and 2 lots. A zero net yields an empty
     * list.
     */
    @SuppressWarnings("unchecked")
    private List<NettedFill> buildNettedFills(Position kontraktPosition) {

        ArrayList<NettedFill> nettedFills = new ArrayList<NettedFill>();

        int lotsToNet = kontraktPosition.getBuyCount() - kontraktPosition.getOpenCount();

        int remainingLots = Math.abs(lotsToNet);
        int addedLots = 0;

        ListModel legList = kontraktPosition.getLegModel();
        int legIterator = legList.getSize() - 1;

        // Now we need to go through each leg and find offsetting positions
        while (remainingLots > 0 && legIterator >= 0) {

            Fill2 currentLeg = (Fill2) legList.getElementAt(legIterator);
            addedLots = addNettedFill(currentLeg, nettedFills, remainingLots, lotsToNet,
                    (currentLeg instanceof StartOfDayTrade));
            // addNettedFill returns the lots still to cover. The value goes negative when the last
            // leg overshoots, which ends the loop.
            remainingLots = addedLots;
            legIterator = legIterator - 1;
        }
        return nettedFills;
    }

    /**
     * Adds a NettedFill only when the leg's own net is on the same side as offsetSide. The fill is
     * capped at remainingLots and priced at the leg price, or 0 when the leg has none;
     * start-of-day legs go to the front. Legs on the other side, or with a zero net, leave
     * remainingLots unchanged.
     */
    private int addNettedFill(Fill2 openPosition, List<NettedFill> nettedFills, int remainingLots, int offsetSide,
            boolean atheadOfPrevious) {

        int lots = openPosition.getBoughtLots() - openPosition.getSoldLots();

        Side bookside = null;

        if (lots > 0) {
            bookside = Side.BUY;
        } else if (lots < 0) {
            bookside = Side.SELL;
        }

        // Don't net if on wrong side of the position side.
        if (bookside != null && ((offsetSide > 0 && bookside == Side.BUY) || (offsetSide < 0 && bookside == Side.SELL))) {

            lots = Math.abs(openPosition.getBoughtLots() - openPosition.getSoldLots());

            NettedFill nettedFill = null;

            // NettedFill, the price and position of the offsetting.
            if (lots > remainingLots) {
                double price = 0;
                if (openPosition.getPrice() != null) {
                    price = openPosition.getPrice().getValue();
                }
                nettedFill = new NettedFill(price, remainingLots, bookside);
            } else {
                double price = 0;
                if (openPosition.getPrice() != null) {
                    price = openPosition.getPrice().getValue();
                }
                nettedFill = new NettedFill(price, lots, bookside);
            }

            if (atheadOfPrevious) {
                nettedFills.add(0, nettedFill);
            } else {
                nettedFills.add(nettedFill);
            }
            remainingLots = remainingLots - lots;
        }

        return remainingLots;

    }

    /**
     * Charges 0 when the account has no rating table.
     */
    private double getOptionValue(Tradable tradable, int lots, JTraderAccount account) {

        double charge = 0.0d;
        if (account.getRatingTable() != null) {
            charge = account.getRatingTable().calculateCharge(tradable, lots, account);
        }
        return charge;
    }

    /**
     * Accepts state codes 1, 2, 3, 6, 7 and 12 as states whose working lots count toward the
     * margin; every other code is excluded.
     */
    private boolean isOrmOrderState(int orderState) {

        boolean valid = false;

        switch (orderState) {
            case 1:
                valid = true;
                break;
            case 2:
                valid = true;
                break;
            case 3:
                valid = true;
                break;
            case 7:
                valid = true;
                break;
            case 12:
                valid = true;
                break;
            case 6:
                valid = true;
                break;
            default:
                valid = false;
        }

        return valid;
    }

    /**
     * Conveniance class for representing offsetting buy/sells to calculate hedges. These may contain zero entries to
     * fill the holes.
     */
    private class NettedFill {
        private Side buySell;
        private double price;
        private int lots;

        public NettedFill(double price, int lots, Side buySell) {
            this.price = price;
            this.lots = lots;
            this.buySell = buySell;
        }

        public int getLots() {
            return this.lots;
        }

        public double getPrice() {
            return this.price;
        }

        /**
         * The lots are mutable so the netting passes can reduce a leg in place. The side lists in
         * netPositions share these objects with nettedFills, so a change through one list is seen
         * through the other.
         */
        public void setLots(int newLots) {
            this.lots = newLots;
        }

        public Side getBuySell() {
            return this.buySell;
        }
    }

}
