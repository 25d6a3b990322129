/*
 * Turns string cells from test tables into trading API objects: prism specifications with their
 * legs, ladder prices on a test future, and orders that are placed or amended through the
 * session's order manager. It also walks an order tree by a text path such as "VS:0 Shadow:1
 * Sub:2", lists the paths a user can pick from, and converts between such a path and four separate
 * selections built from the constant arrays, with formatOrderLevel and parseVsPath. Numeric cells
 * go through Integer.parseInt or Double.parseDouble, so a malformed cell ends the call with a
 * NumberFormatException. Every member is static and the class keeps no mutable state.
 */
package com.peltalor.api.prismtest.koalacomponents.utils;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.ConfigurableStrategy;
import com.peltalor.api.Exchange;
import com.peltalor.api.Market;
import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.PricingValue;
import com.peltalor.api.PrismManager;
import com.peltalor.api.PrismOrder;
import com.peltalor.api.PrismOrderSpecification;
import com.peltalor.api.PrismSpecification;
import com.peltalor.api.PrismStrategy;
import com.peltalor.api.PrismStrategyLeg;
import com.peltalor.api.Price;
import com.peltalor.api.Session;
import com.peltalor.api.Side;
import com.peltalor.api.StrategyExchangeManager;
import com.peltalor.api.Tradable;
import com.peltalor.api.VirtualStrategyOrder;
import com.peltalor.api.prismtest.TestFuture;
import com.peltalor.api.prismtest.TestPrice;
import com.peltalor.api.prismtest.koalacomponents.data.KoalaNamedTable;
import com.peltalor.api.prismtest.koalacomponents.data.KoalaStringTable;
import com.peltalor.core.bep.BEPOrder;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.ListModel;

public final class Utils4Tickets {

    /**
     * First part of a path; element 0, "Prism", stands for the top order and is the default that
     * parseVsPath fills in.
     */
    public static final String[] ORDER_LEVEL_VS_TYPES = {"Prism", "VS:0", "VS:1"};
    /**
     * Second part of a path; element 0, "VS", means the virtual strategy order itself, so
     * formatOrderLevel then drops the remaining parts.
     */
    public static final String[] ORDER_LEVEL_VS = {"VS", "Principal", "Shadow:0", "Shadow:1", "Shadow:2", "Shadow:3", "Shadow:4", "Shadow:5", "Shadow:6", "Shadow:7", "Shadow:8", "Shadow:9"};
    /**
     * "." means no sub-order, and "Sub" makes formatOrderLevel append " Sub:" followed by the
     * index.
     */
    public static final String[] ORDER_LEVEL_TOP_OR_SUB = {".", "Sub"};


    private Utils4Tickets() {
    }

    /**
     * Builds a path from four selections. For example ("VS:1","Shadow:2","Sub","3") gives "VS:1
     * Shadow:2 Sub:3", ("VS:1","VS",...) gives "VS:1", and ("Prism",...) gives "Prism". A null
     * vsType returns null, but once vs or topOrSub is reached it must be non-null, or equals
     * throws a NullPointerException.
     */
    public static String formatOrderLevel(String vsType, String vs, String topOrSub, String subIndex) {
        if (vsType == null) {
            return null;
        }
        if (vsType.equals(ORDER_LEVEL_VS_TYPES[0])) {
            return vsType;
        }

        if (vs.equals(ORDER_LEVEL_VS[0])) {
            return vsType;
        }

        if (topOrSub.equals(ORDER_LEVEL_TOP_OR_SUB[0])) {
            return vsType + ' ' + vs;
        } else {
            return vsType + ' ' + vs + " Sub:" + subIndex;
        }
    }


    /**
     * Ids run from 1 to 20 with 18 unused; toString returns the stored name, and getID returns the
     * numeric id.
     */
    public enum OrderState {
        QUEUED(1, "QUEUED"),
        SENT(2, "SENT"),
        WORKING(3, "WORKING"),
        REJECTED(4, "REJECTED"),
        CANCELLED(5, "CANCELLED"),
        BALANCE_CANCELLED(6,
                "BALANCE_CANCELLED"),
        PART_FILLED(7, "PART_FILLED"),
        FILLED(8, "FILLED"),
        CANCEL_PENDING(9, "CANCEL_PENDING"),
        AMEND_PENDING(10, "AMEND_PENDING"),
        UNCONFIRMED_FILLED(11, "UNCONFIRMED_FILLED"),
        UNCONFIRMED_PART_FILLED(12,
                "UNCONFIRMED_PART_FILLED"),
        HELD(13, "HELD"),
        CANCELLED_HELD(14, "CANCELLED_HELD"),
        INACTIVE(15, "INACTIVE"),
        CANCELLED_INACTIVE(16,
                "CANCELLED_INACTIVE"),
        PART_REJECTED(17, "PART_REJECTED"),
        PARKED(19, "PARKED"),
        AWAITING_CONFIRMATION(20,
                "AWAITING_CONFIRMATION");

        private final int id;
        private final String name;

        private OrderState(final int id, final String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public String toString() {return this.name;}

        public int getID() {
            return id;
        }
    }


    /**
     * The names array holds the specification fields at indices 0 to 6: name, depth level, pricing
     * value display text, hot zone size, then three boolean flags. The colour is always set to
     * green.
     */
    public static final PrismSpecification createPrismSpecification(KoalaStringTable strTable) {
        String[] specs = strTable.names;
        PrismSpecification newSpec = new PrismSpecification();
        newSpec.setColour(Color.GREEN);
        newSpec.setName(specs[0]);
        newSpec.setDepthLevel(Integer.parseInt(specs[1]));
        newSpec.setPricingValue(PricingValue.getPricingValueFromDisplayValue(specs[2]));
        newSpec.setHotZoneSize(Integer.parseInt(specs[3]));
        newSpec.setIsSettlementUsed(Boolean.parseBoolean(specs[4]));
        newSpec.setShadowOnFill(Boolean.parseBoolean(specs[5]));
        newSpec.setIlliquidManagement(Boolean.parseBoolean(specs[6]));

        String[][] specLegs = strTable.rows;

        // The loop stops at the first row whose principal-flag cell is null or empty, so any rows
        // after a blank row are never read.
        for (int i = 0; (i < specLegs.length) && (null != specLegs[i][0]) && (!"".equals(specLegs[i][0])); i++) {

            // Leg columns: 0 principal flag, 1 tradable code, 2 side, 3 volume ratio, 4 rounding,
            // 5 price ratio, 6 hot zone recalc, 7 cold zone recalc, 8 volume protection, 9 order
            // type, 10 offset ticks, 11 implied.
            PrismStrategyLeg newLeg = new PrismStrategyLeg(specLegs[i][1]);
            // The leg number is the row index, whether the leg ends up principal or shadow.
            newLeg.setLegNumber(i);
            newLeg.setIsPrincipal(Boolean.parseBoolean(specLegs[i][0]));
            // Only the exact text "Buy" gives BUY; any other text, including "buy", gives SELL.
            newLeg.setBuySell(specLegs[i][2].equals("Buy") ? Side.BUY : Side.SELL);
            newLeg.setVolumeRatio(Integer.parseInt(specLegs[i][3]));
            int volProt = Integer.parseInt(specLegs[i][8]);
            // Volume protection is raised to at least 1, so 0 or -5 both become 1.
            if (volProt < 1) {
                volProt = 1;
            }
            newLeg.setVolumeProtection(volProt);
            newLeg.setHotZoneRecalc(Integer.parseInt(specLegs[i][6]));
            newLeg.setColdZoneRecalc(Integer.parseInt(specLegs[i][7]));
            newLeg.setOffsetTicks(Integer.parseInt(specLegs[i][10]));
            // "Limit" maps to order type 2 and any other text to 1.
            newLeg.setOrderType(specLegs[i][9].equals("Limit") ? 2 : 1);
            newLeg.setPriceRatio(Double.parseDouble(specLegs[i][5]));
            newLeg.setRoundingPreference(specLegs[i][4]);
            newLeg.setUsesImplied(Boolean.parseBoolean(specLegs[i][11]));

            if (newLeg.isPrincipal()) {
                newSpec.addPrincipalLeg(newLeg);
            } else {
                newSpec.addShadowLeg(newLeg);
            }
        }
        return newSpec;
    }

    /**
     * The tradable named by the table title is cast to TestFuture, so any other tradable type
     * throws a ClassCastException. Column 0 of each row is read as the price and column 1 as the
     * volume, and the row index is passed on as the price flag. The table therefore needs at least
     * 58 rows.
     */
    public static final void fillTicketLadder(Session session, KoalaNamedTable ladderTable) {
        TestFuture tf = (TestFuture) (session.getDataSource().getTradable(ladderTable.title));
        List tpl = new LinkedList();
        // Adds rows 30 to 37 and 50 to 57 interleaved, in the order 30, 50, 31, 51 and so on,
        // followed by rows 2, 3, 29 and 5.
        for (int i = 0; i < 8; i++) {
            tpl.add(makeTicket(tf, ladderTable.rows[30 + i][0], ladderTable.rows[30 + i][1], (30 + i)));
            tpl.add(makeTicket(tf, ladderTable.rows[50 + i][0], ladderTable.rows[50 + i][1], (50 + i)));
        }

        tpl.add(makeTicket(tf, ladderTable.rows[2][0], ladderTable.rows[2][1], 2));
        tpl.add(makeTicket(tf, ladderTable.rows[3][0], ladderTable.rows[3][1], 3));
        tpl.add(makeTicket(tf, ladderTable.rows[29][0], ladderTable.rows[29][1], 29));
        tpl.add(makeTicket(tf, ladderTable.rows[5][0], ladderTable.rows[5][1], 5));

        // All prices are handed to the future in one call, after every row has been read.
        tf.setPrices(tpl);
    }

    /**
     * A null or empty price cell yields price 0.0 and volume 0, so a blank row is still sent with
     * its flag. A non-empty price needs a parseable volume. Each price is stamped with the current
     * time.
     */
    private static TestPrice makeTicket(TestFuture tf, String px, String vol, int enumFlag) {
        if ((null != px) && (!"".equals(px))) {
            return tf.createPrice(Double.parseDouble(px), Integer.parseInt(vol), enumFlag, new Date());
        } else {
            return tf.createPrice(0.0, 0, enumFlag, new Date());
        }
    }

    /**
     * Order columns: 0 contract code, 1 description, 2 side, 3 price, 4 quantity, 5 sub-account, 6
     * order type, 7 clip size, 8 active flag, 9 virtual strategy flag. The strategy is looked up
     * under "Prism/" plus the code.
     */
    public static Order placePrismOrder(Session session, PrismManager pm, String[] orderDetails) {
        String cCode = orderDetails[0];
        Side bs = orderDetails[2].equals("Buy") ? Side.BUY : Side.SELL;
        double px = Double.parseDouble(orderDetails[3]);
        int qty = Integer.parseInt(orderDetails[4]);
        String subAcc = orderDetails[5];
        // "Limit" gives order type 2 and any other text gives 208; columns 7 and 9 are read only
        // for type 208.
        int type = orderDetails[6].equals("Limit") ? 2 : 208;
        String desc = orderDetails[1];

        PrismStrategy pt = pm.getTradableFromCode("Prism/" + cCode);
        AbstractTradable2 sa = session.getDataSource().getAccount(subAcc);
        int prismOrderType = PrismOrderSpecification.PRISM_ORDER;
        // The && short-circuits, so a limit order never reads column 9; type 208 with "TRUE" in
        // any letter case becomes a virtual strategy order.
        if (type == 208 && orderDetails[9].equalsIgnoreCase("TRUE")) {
            prismOrderType = PrismOrderSpecification.VIRTUAL_STRATEGY_ORDER;
        }
        PrismOrderSpecification spo = new PrismOrderSpecification(bs, pt, sa, pm.getExchange().getOrderType(type), pt.getPriceFormat().toPrice(px), qty, false, 0, desc, prismOrderType);
        if (type == 208) {
            spo.setClipSize(Integer.parseInt(orderDetails[7]));
        }
        // The active flag is compared case-sensitively: only "TRUE" places the order active, and
        // "true" or a blank cell places it inactive.
        spo.setInactive(!orderDetails[8].equals("TRUE"));
        try {

            return session.getOrderManager().placeOrder(spo);

        } catch (OrderException e) {
            // Wraps the checked OrderException so that callers need not declare it, keeping it as
            // the cause.
            throw new RuntimeException(e);
        }
    }

    /**
     * Uses the same columns 0 to 6 as placePrismOrder but targets code plus "/BestX". Here "Limit"
     * gives type 2 and any other text gives 1; clip size and the active flag are not used.
     */
    public static Order placeBestXOrder(Session session, StrategyExchangeManager se, String[] orderDetails) {
        String cCode = orderDetails[0];
        Side bs = orderDetails[2].equals("Buy") ? Side.BUY : Side.SELL;
        double px = Double.parseDouble(orderDetails[3]);
        int qty = Integer.parseInt(orderDetails[4]);
        String subAcc = orderDetails[5];
        int type = orderDetails[6].equals("Limit") ? 2 : 1;
        String desc = orderDetails[1];

        ConfigurableStrategy ct = se.getTradableFromCode(cCode + "/BestX");
        AbstractTradable2 sa = session.getDataSource().getAccount(subAcc);
        OrderSpecification spo = new OrderSpecification(bs, ct, sa, se.getExchange().getOrderType(type), ct.getPriceFormat().toPrice(px), null, qty, false, 0, null, desc);

        try {

            return session.getOrderManager().placeOrder(spo);

        } catch (OrderException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Amend columns: 0 description, 1 price, 2 quantity, 3 sub-account. A blank price is passed as
     * a null Price and a blank quantity as -1. A given price is converted with the order's own
     * tradable price format.
     */
    public static void amendOrder(Session session, Order o, String[] amendDetails) {
        Double px = (null != amendDetails[1] && !amendDetails[1].equals("")) ? Double.parseDouble(amendDetails[1]) : null;
        int qty = (null != amendDetails[2] && !amendDetails[2].equals("")) ? Integer.parseInt(amendDetails[2]) : -1;
        String subAcc = amendDetails[3];
        String desc = amendDetails[0];

        AbstractTradable2 sa = session.getDataSource().getAccount(subAcc);
        Price pPascal = (null == px) ? null : o.getTradable().getPriceFormat().toPrice(px);
        OrderAmendment amd = new OrderAmendment(sa, pPascal, null, qty, -1, null, desc);
        try {

            session.getOrderManager().amendOrder(o, amd);

        } catch (OrderException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The tokenizer splits on both ':' and ' ', so "VS:0 Shadow:1 Sub:2" becomes VS, 0, Shadow, 1,
     * Sub, 2. That path selects virtual strategy 0, then its shadow order 1, then that order's
     * sub-object 2. A first token other than "VS" throws IllegalArgumentException, and a path cut
     * short after a keyword makes nextToken throw.
     */
    public static Order findPrismOrderByPath(PrismOrder spo, String path) throws IndexOutOfBoundsException {

        if (path.equals("Prism")) {
            return spo;
        }

        StringTokenizer st = new StringTokenizer(path, ": ");
        if (!(st.nextToken().equals("VS"))) {
            throw new IllegalArgumentException("Bad path '" + path + "'");
        }

        int vindex = Integer.parseInt(st.nextToken());

        // An empty list gives null before vindex is used; otherwise vindex goes straight to get.
        if (spo.getVirtualStrategyOrders().isEmpty()) {
            return null;
        }
        VirtualStrategyOrder sso = (VirtualStrategyOrder) spo.getVirtualStrategyOrders().get(vindex);
        // A path of just "VS:n" returns the virtual strategy order itself.
        if (!st.hasMoreTokens()) {
            return sso;
        }
        // The third token picks the branch: "Principal" takes no index of its own, while "Shadow"
        // is followed by a leg index.
        String ormask = st.nextToken();
        if (ormask.equals("Principal")) {
            if (!st.hasMoreTokens()) {
                // "Principal" alone returns the principal order of the virtual strategy.
                return sso.getPrincipalOrder();
            } else {
                if (!(st.nextToken().equals("Sub"))) {
                    throw new IllegalArgumentException("Bad path '" + path + "'");
                } else {
                    int subIndex = Integer.parseInt(st.nextToken());

                    List subsList = sso.getPrincipalOrder().getSubObjects();
                    // A sub index at or beyond the list size gives null rather than an exception.
                    if (subIndex >= subsList.size()) {
                        return null;
                    }

                    return (Order) subsList.get(subIndex);
                }
            }
        } else if (ormask.equals("Shadow")) {
            // For "VS:0 Shadow:3", legIndex is 3; an index at or beyond the shadow list size gives
            // null.
            int legIndex = Integer.parseInt(st.nextToken());

            List legs = sso.getShadowOrders();
            if (legIndex >= legs.size()) {
                return null;
            }

            Order leg = (Order) legs.get(legIndex);

            if (!st.hasMoreTokens()) {
                return leg;
            } else {
                if (!(st.nextToken().equals("Sub"))) {
                    throw new IllegalArgumentException("Bad path '" + path + "'");
                } else {
                    int subIndex = Integer.parseInt(st.nextToken());

                    List subsList = leg.getSubObjects();
                    if (subIndex >= subsList.size()) {
                        return null;
                    }

                    return (Order) subsList.get(subIndex);
                }
            }
        } else {
            throw new IllegalArgumentException("Bad path '" + path + "'");
        }
    }

    /**
     * "BEP" returns the order itself, and "Sub:n" returns its n-th sub-object, or null when n is
     * at or beyond the size. Any other first token throws IllegalArgumentException, and tokens
     * after the index are ignored.
     */
    public static Order findBepOrderByPath(BEPOrder spo, String path) throws IndexOutOfBoundsException {

        if (path.equals("BEP")) {
            return spo;
        }

        StringTokenizer st = new StringTokenizer(path, ": ");
        if (!(st.nextToken().equals("Sub"))) {
            throw new IllegalArgumentException("Bad path '" + path + "'");
        }

        int vindex = Integer.parseInt(st.nextToken());

        List subs = spo.getSubObjects();
        if (vindex >= subs.size()) {
            return null;
        }
        return (Order) subs.get(vindex);
    }

    /**
     * Splits a path back into the four selections that formatOrderLevel joins. A null path gives
     * four nulls, and any path not starting with "VS" (such as "Prism") gives
     * {"Prism","VS",".","0"}. "VS:1" gives {"VS:1","VS",".","0"}, and "VS:0 Shadow:1 Sub:2" gives
     * {"VS:0","Shadow:1","Sub","2"}.
     */
    public static String[] parseVsPath(String path) {
        String[] result = new String[4];
        if (path == null) {
            return result;
        }

        result[0] = ORDER_LEVEL_VS_TYPES[0];
        result[1] = ORDER_LEVEL_VS[0];
        result[2] = ORDER_LEVEL_TOP_OR_SUB[0];
        result[3] = "0";

        if (!path.startsWith("VS")) {
            return result;
        }

        String[] vsPathParts = path.split(" ");
        if (vsPathParts.length > 0) {
            result[0] = vsPathParts[0];
        }
        if (vsPathParts.length > 1) {
            result[1] = vsPathParts[1];
        }
        if (vsPathParts.length > 2) {
            String[] subPathParts = vsPathParts[2].split(":");
            // The third space-separated part counts only if it looks like "Sub:<n>", in any letter
            // case; otherwise the "." and "0" defaults stay.
            if (subPathParts.length > 1 && subPathParts[0].equalsIgnoreCase("Sub")) {
                result[2] = ORDER_LEVEL_TOP_OR_SUB[1];
                result[3] = subPathParts[1];
            }
        }

        return result;
    }

    /**
     * Each of the 5 virtual strategy indices contributes 55 paths: itself, Principal, 5 principal
     * subs, and 8 shadows each with 5 subs. Together with "Prism" that makes 276 entries, or 277
     * with the leading blank. Every entry uses the format that findPrismOrderByPath parses.
     */
    public static String[] listVsPaths(boolean includeBlank) {
        List<String> result = new ArrayList<String>();
        if (includeBlank) {
            result.add("");
        }
        result.add("Prism");

        for (int i = 0; i < 5; i++) {
            result.add("VS:" + i);
            result.add("VS:" + i + " Principal");
            for (int j = 0; j < 5; j++) {
                result.add("VS:" + i + " Principal Sub:" + j);
            }

            for (int j = 0; j < 8; j++) {
                result.add("VS:" + i + " Shadow:" + j);
                for (int k = 0; k < 5; k++) {
                    result.add("VS:" + i + " Shadow:" + j + " Sub:" + k);
                }
            }
        }

        return result.toArray(new String[0]);
    }

    /**
     * Returns "BEP" followed by Sub:0 to Sub:9, 11 entries, or 12 when a leading blank is
     * requested.
     */
    public static String[] listBepPaths(boolean includeBlank) {
        List<String> result = new ArrayList<String>();
        if (includeBlank) {
            result.add("");
        }
        result.add("BEP");

        for (int i = 0; i < 10; i++) {
            result.add("Sub:" + i);
        }

        return result.toArray(new String[0]);
    }

    /**
     * Looks up the exchange by name, then the market as given and, failing that, upper-cased, and
     * returns null when either lookup fails. The first tradable whose short display name matches,
     * ignoring case, is returned; if none matches the result is null.
     */
    public static Tradable findTradable(Session session, String exchangeName, String marketName, String tradableShortName) {
        Exchange ex = session.getDataSource().getExchange(exchangeName);
        if (ex == null) {
            return null;
        }
        Market market = ex.getCommodity(marketName);
        if (market == null) {
            market = ex.getCommodity(marketName.toUpperCase());
        }
        if (market == null) {
            return null;
        }

        ListModel lm = market.getTradablesModel();
        for (int i = 0; i < lm.getSize(); i++) {
            Tradable t = (Tradable) lm.getElementAt(i);
            if (t.getShortDisplayName().equalsIgnoreCase(tradableShortName)) {
                return t;
            }
        }
        return null;
    }

    /**
     * Reads the same header fields as createPrismSpecification, but each leg row carries the
     * instrument in parts. Columns 1 to 3 are month, month code and tradable name. The remaining
     * columns are shifted by two: side 4, volume ratio 5, rounding 6, price ratio 7, hot 8, cold
     * 9, protection 10, order type 11, offset 12, implied 13.
     */
    public static final PrismSpecification createPrismSpecificationByInstrument(KoalaStringTable strTable) {
        String[] specs = strTable.names;
        PrismSpecification newSpec = new PrismSpecification();
        newSpec.setColour(Color.GREEN);
        newSpec.setName(specs[0]);
        newSpec.setDepthLevel(Integer.parseInt(specs[1]));
        newSpec.setPricingValue(PricingValue.getPricingValueFromDisplayValue(specs[2]));
        newSpec.setHotZoneSize(Integer.parseInt(specs[3]));
        newSpec.setIsSettlementUsed(Boolean.parseBoolean(specs[4]));
        newSpec.setShadowOnFill(Boolean.parseBoolean(specs[5]));
        newSpec.setIlliquidManagement(Boolean.parseBoolean(specs[6]));

        String[][] specLegs = strTable.rows;

        for (int i = 0; (i < specLegs.length) && (null != specLegs[i][0]) && (!"".equals(specLegs[i][0])); i++) {
            String contractMonth = specLegs[i][1];
            String contractMonthCode = specLegs[i][2];
            String tradableName = specLegs[i][3];
            StringBuilder tradableCode = new StringBuilder();
            // Tradable "ABC" with month code "X" and month "Y" gives "ABC/X/Y". A month code of
            // "BestX", in any letter case, gives "ABC/BestX" and ignores the month.
            if ("BestX".equalsIgnoreCase(contractMonthCode))
                tradableCode.append(tradableName).append("/BestX");
            else
                tradableCode.append(tradableName).append('/').append(contractMonthCode).append('/').append(contractMonth);

            PrismStrategyLeg newLeg = new PrismStrategyLeg(tradableCode.toString());
            newLeg.setLegNumber(i);
            newLeg.setIsPrincipal(Boolean.parseBoolean(specLegs[i][0]));
            newLeg.setBuySell(specLegs[i][4].equals("Buy") ? Side.BUY : Side.SELL);
            newLeg.setVolumeRatio(Integer.parseInt(specLegs[i][5]));
            // As in createPrismSpecification, volume protection below 1 is raised to 1.
            int volProt = Integer.parseInt(specLegs[i][10]);
            if (volProt < 1) {
                volProt = 1;
            }
            newLeg.setVolumeProtection(volProt);
            newLeg.setHotZoneRecalc(Integer.parseInt(specLegs[i][8]));
            newLeg.setColdZoneRecalc(Integer.parseInt(specLegs[i][9]));
            newLeg.setOffsetTicks(Integer.parseInt(specLegs[i][12]));
            newLeg.setOrderType(specLegs[i][11].equals("Limit") ? 2 : 1);
            newLeg.setPriceRatio(Double.parseDouble(specLegs[i][7]));
            newLeg.setRoundingPreference(specLegs[i][6]);
            newLeg.setUsesImplied(Boolean.parseBoolean(specLegs[i][13]));

            if (newLeg.isPrincipal()) {
                newSpec.addPrincipalLeg(newLeg);
            } else {
                newSpec.addShadowLeg(newLeg);
            }
        }
        return newSpec;
    }

}
