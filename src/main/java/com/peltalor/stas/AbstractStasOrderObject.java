/*
 * Wraps an order message as a set of short string keys in the field store inherited from
 * AbstractStasObject, with getters and setters that convert ints, doubles, booleans, dates and
 * single characters to and from those fields. Numeric reads give getInt a default per key: -1 for
 * total lots and trade ID, 0 for priority and min cancel size, and the min cancel size for the
 * max. sendTo stamps a client send time and then hands over to the superclass. OrderMessageHandler
 * keys incoming messages for a chosen subclass by their OID field. populateFrom copies a
 * MiFID2Data2 block onto the client, decision, trading capacity and flag fields.
 */
package com.peltalor.stas;

import com.peltalor.api.MiFID2Data2;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Date;

/**
 * Abstract class which represents all Order Messages received and sent to the
 * server.
 *
 */
public abstract class AbstractStasOrderObject extends AbstractStasObject {

    /**
     * Declared transient, so Java serialization skips it; no setter in this class writes it into a
     * message field, so it stays only in this object.
     */
    private transient Object specification;

    public AbstractStasOrderObject(String sMessageId) {
        super(sMessageId);
    }

    public String getOrderId() {
        return getField("OID");
    }

    public void setOrderId(String sOrderId) {
        setField("OID", sOrderId);
    }

    public void setPrice(String sPrice) {
        setField("Pr", sPrice);
    }

    public String getPrice() {
        return getField("Pr");
    }

    public void setPrice2(String sPrice) {
        setField("Pr2", sPrice);
    }

    public String getPrice2() {
        return getField("Pr2");
    }

    public void setTotalLots(int iTotalLots) {
        setInt("TLt", iTotalLots);
    }

    public int getTotalLots() {
        // Gives -1 to getInt as the default for TLt, so an unset lot count reads as -1 rather than
        // 0; getTradeId uses the same default for TID.
        return getInt("TLt", -1);
    }

    public void setOrderCode(String sOrderCode) {
        setField("OC", sOrderCode);
    }

    public String getOrderCode() {
        return getField("OC");
    }

    public void setGoodTillDate(Date sGoodTilDate) {
        // Written with setDateOnly but read back with getDate2, so the two superclass formats must
        // stay compatible for a round trip through GTD to work.
        setDateOnly("GTD", sGoodTilDate);
    }

    public Date getGoodTillDate() {
        return getDate2("GTD");
    }

    public void setPriority(int iPriority) {
        setInt("Pri", iPriority);
    }

    public int getPriority() {
        return getInt("Pri", 0);
    }

    public void setAutoApiMode() {
        // Hard-codes "A" into APIM; setApiMode writes any value to the same key, and
        // setApiUserFlagged always calls this first.
        setField("APIM", "A");
    }

    public void clearApiUser() {
        // Writes an empty string rather than null, so the APUr key is still set afterwards with no
        // content.
        setField("APUr", "");
    }

    /**
     * Overridden here to set the client timer on orders.
     * 
     * @throws IOException
     */
    @Override
    public void sendTo(MessageChannel con) throws IOException {
        // Mark the time on the way out the door
        setDate2("CTX", new Date());
        // CTX is stamped before super.sendTo so the stamp goes out with this send; each call to
        // sendTo overwrites it with the current time.
        super.sendTo(con);
    }

    /**
     * Only pnl is converted, through setDouble; the other five values are stored exactly as the
     * strings passed in.
     */
    public void setMarketData(double pnl, String bid, String offer,
            String ltp, String ltv, String ydsp) {
        setDouble("PnL", pnl);
        setField("Bid", bid);
        setField("Ofr", offer);
        setField("LTP", ltp);
        setField("LTV", ltv);
        setField("YDSP", ydsp);
    }

    public void setMarkPrice(double sMarkPrice) {
        setDouble("Mar", sMarkPrice);
    }

    public void setOpenPrice(double sOpenPrice) {
        setDouble("Opr", sOpenPrice);
    }

    /**
     * Generic handler that turns messages with the given id into instances of the given class;
     * clazz is a raw Class, so nothing checks at compile time that it matches STASOBJECT. The
     * constructor is package-private, so only this package can build one.
     */
    protected static class OrderMessageHandler<STASOBJECT extends AbstractStasOrderObject>
            extends AbstractMessageHandler<STASOBJECT> {

        private String msgId;
        private Class clazz;

        OrderMessageHandler(String string, Class clazz) {
            msgId = string;
            this.clazz = clazz;
        }

        @Override
        protected Class getDestinationClass() {
            return this.clazz;
        }

        @Override
        public String getMessageId() {
            return msgId;
        }

        @Override
        public String getDestinationId(StasMessage message) {
            // Uses the same OID key as getOrderId and setOrderId as the destination id, so a
            // message without an OID gives whatever getField returns for a missing key.
            return message.getField("OID");
        }
    }

    public String getReference() {
        return getField("Ref");
    }

    public void setReference(String s) {
        setField("Ref", s);
    }

    public String getExchange() {
        return getField("Ex");
    }

    public void setExchange(String s) {
        setField("Ex", s);
    }

    public String getContract() {
        return getField("C");
    }

    public void setContract(String s) {
        setField("C", s);
    }

    public String getContractDate() {
        return getField("CD");
    }

    public void setContractDate(String s) {
        setField("CD", s);
    }

    public String getTraderAccount() {
        return getField("TA");
    }

    public void setTraderAccount(String s) {
        setField("TA", s);
    }

    public void setTraderUser(String s) {
        setField("TUsr", s);
    }

    public int getMinCancelSize() {
        return getInt("MiCS", 0);
    }

    public void setRanFlag(boolean ranFlag) {
        setBoolean("RAN", ranFlag);
    }

    public boolean isRanFlag() {
        // Read with isYes, the counterpart in the superclass of setBoolean, so RAN holds whatever
        // form setBoolean writes.
        return isYes("RAN");
    }

    public int getMaxCancelSize() {
        // Defaults to the min cancel size, which itself defaults to 0. Example: MiCS=5 and no MxCS
        // gives 5; neither key set gives 0; MxCS=8 gives 8 whatever MiCS holds.
        return getInt("MxCS", getMinCancelSize());
    }

    public void setMinCancelSize(int minCancelSize) {
        setInt("MiCS", minCancelSize);
    }

    public void setMaxCancelSize(int maxCancelSize) {
        setInt("MxCS", maxCancelSize);
    }

    public void setBatchCount(int batchCount) {
        setInt("BtCt", batchCount);
    }

    public String getUser() {
        return getField("Usr");
    }

    public void setUser(String user) {
        setField("Usr", user);
    }

    public String getBookOrderFlag() {
        return getField("BOF");
    }

    public void setBookOrderFlag(String bookOrderFlag) {
        setField("BOF", bookOrderFlag);
    }

    public String getBridgeRef() {
        return getField("BgRf");
    }

    public void setBridgeRef(String bridgeRef) {
        setField("BgRf", bridgeRef);
    }

    public String getBadge() {
        return getField("Bdg");
    }

    public void setBadge(String badge) {
        setField("Bdg", badge);
    }

    public String getEarlyAccount() {
        return getField("EAc");
    }

    public void setEarlyAccount(String earlyAccount) {
        setField("EAc", earlyAccount);
    }

    public String getExchangeRef() {
        return getField("XR");
    }

    public void setExchangeRef(String exchangeRef) {
        setField("XR", exchangeRef);
    }

    /**
     * @return the api user
     */
    public String getApiUser() {
        return getField("APUr");
    }

    public String getCounterParty() {
        return getField("CP");
    }

    public void setCounterParty(String s) {
        setField("CP", s);
    }

    /**
     * Request Name
     */
    public String getRequestName() {
        return getField("ReN");
    }

    public void setRequestName(String sRequestName) {
        setField("ReN", sRequestName);
    }

    public String getIsin() {
        return getField("ISI");
    }

    public void setIsin(String isin) {
        setField("ISI", isin);
    }

    public void setErrorRef(String errorRef) {
        setField("ERf", errorRef);
    }

    public String getErrorRef() {
        return getField("ERf");
    }

    public void setMessage(String sMessage) {
        setField("Me", sMessage);
    }

    public String getMessage2() {
        return getField("Me");
    }

    /**
     * Writes at most three levels and sets PfLv to the count written, so PfLv ends as the smaller
     * of the array length and 3. Example: two levels write L1Pr, L1Vo, L2Pr, L2Vo and PfLv=2; a
     * fourth level is ignored. An empty array writes nothing and leaves earlier level fields and
     * PfLv as they were, and a shorter array does not clear L3 keys from an earlier longer one. A
     * null array throws NullPointerException on the length check.
     */
    public void setPriceLevels(PriceVolume[] aPriceLevels) {
        if (aPriceLevels.length > 0) {
            setField("L1Pr", aPriceLevels[0].getPrice());
            setInt("L1Vo", aPriceLevels[0].getVolume());
            setInt("PfLv", 1);
        }

        if (aPriceLevels.length > 1) {
            setField("L2Pr", aPriceLevels[1].getPrice());
            setInt("L2Vo", aPriceLevels[1].getVolume());
            setInt("PfLv", 2);
        }

        if (aPriceLevels.length > 2) {
            setField("L3Pr", aPriceLevels[2].getPrice());
            setInt("L3Vo", aPriceLevels[2].getVolume());
            setInt("PfLv", 3);
        }
    }

    public void setStopLossPrice(String sStopLossPrice) {
        setField("StLPr", sStopLossPrice);
    }

    public void setStopOrderType(int iStopOrderType) {
        setInt("StOT", iStopOrderType);
    }

    public void setStopStatus1(String sStopStatus1) {
        setField("StS1", sStopStatus1);
    }

    public String getProfileLevel() {
        return getField("PfLv");
    }

    public void setStopStatus2(String sStopStatus2) {
        setField("StS2", sStopStatus2);
    }

    /**
     * @return the creation date, or the current date if none is set
     */
    public Date getCreateDate() {
        // The current time is returned but not stored in CrDt, so two calls on an object without
        // CrDt give two different dates.
        Date dCreateDate = getDate2("CrDt");
        if (dCreateDate == null)
            dCreateDate = new Date();
        return dCreateDate;
    }

    public Date getTriggerDate() {
        // Reads with the same true flag that setTriggerDate writes with; the two must keep
        // matching flags to read back what was stored.
        return getDateTime("TgD", true);
    }

    public void setTriggerDate(Date sTriggerDate) {
        setDateTime("TgD", sTriggerDate, true);
    }

    public void setAuthUser(String sAUth) {
        setField("AUs", sAUth);
    }

    public String getApiMode() {
        return getField("APIM");
    }

    public String getSourceLocation() {
        return getField("sLoc");
    }

    public String getOrderType() {
        return getField("OTy");
    }

    public void setOrderType(String orderType) {
        setField("OTy", orderType);
    }

    public int getTradeId() {
        return getInt("TID", -1);
    }

    public void setTradeId(int iId) {
        setInt("TID", iId);
    }

    public void setApiUserFlagged(String apiUser) {
        setAutoApiMode();
        if (apiUser != null) {
            // Prefixes the user with a pipe, so "trader1" is stored as "|trader1" in APUr and
            // getApiUser returns it with the pipe; null clears APUr to an empty string. APIM is
            // set to "A" in both cases.
            setField("APUr", "|" + apiUser);
        } else {
            clearApiUser();
        }
    }

    /* Block and off-market trade details */

    public void setCashPrice(String cashPrice) {
        setField("CPr", cashPrice);
    }

    public void setValueMethodology(String methodology) {
        setField("VMth", methodology);
    }

    public void setStrategyName(String strategyName) {
        setField("StNm", strategyName);
    }

    public void setExchangeCode(String exchangeCode) {
        setField("ExCd", exchangeCode);
    }

    public void setSettlementRef(String settlementRef) {
        setField("SRf", settlementRef);
    }

    public void setClearingAccount(String clearingAccount) {
        setField("ClAc", clearingAccount);
    }

    public void setBookCode(String bookCode) {
        setField("BkCd", bookCode);
    }

    public void setClearingMember(String clearingMember) {
        setField("ClMb", clearingMember);
    }

    public void setAveragePrice(String averagePrice) {
        // The only setter here that takes its key from StasConstants instead of a literal.
        setField(StasConstants.KEY_AVERAGE_PRICE, averagePrice);
    }

    public void setTriggerPrice(String triggerPrice) {
        setField("TgPr", triggerPrice);
    }

    /**
     * Keeps the specification or amendment this request was made from, on this side only.
     */
    public void setSpecification(Object specification) {
        this.specification = specification;
    }

    public void setDynamicType(String dynamicType) {
        setField("Dyn", dynamicType);
    }

    public String getDynamicType() {
        return getField("Dyn");
    }

    public void setClientOrderId(String clientOrderId) {
        setField("ClOID", clientOrderId);
    }

    public void setTimeInForce(String value) {
        setField("TIF", value);
    }

    public void setApiMode(String apiMode) {
        setField("APIM", apiMode);
    }

    public void setApiUser(String apiUser) {
        setField("APUr", apiUser);
    }

    public void setNegotiationHandle(String nHandle) {
        setField("NGH", nHandle);
    }

    /**
     * Client ID (Short Code)
     */
    public String getClientId() {
        return getField("CLID");
    }

    public void setClientId(String clientId) {
        setField("CLID", clientId);
    }

    public Character getClientIdType() {
        String s = getField("CLIDT");
        // Takes only charAt(0), so a stored value longer than one character yields just its first
        // character; the field must not be an empty string, because charAt(0) on one throws
        // StringIndexOutOfBoundsException.
        return s == null ? null : s.charAt(0);
    }

    public void setClientIdType(Character ch) {
        // A null argument leaves CLIDT untouched instead of clearing it; every other Character
        // setter in this class follows the same rule.
        if (ch != null) {
            setField("CLIDT", String.valueOf(ch));
        }
    }

    public Character getCommodityDerInd() {
        String s = getField("CDInd");
        return (s == null) ? null : s.charAt(0);
    }

    public void setCommodityDerInd(Character ch) {
        if (ch != null) {
            setField("CDInd", String.valueOf(ch));
        }
    }

    public Character getDea() {
        String s = getField("DEA");
        return (s == null) ? null : s.charAt(0);
    }

    public void setDea(Character ch) {
        if (ch != null) {
            setField("DEA", String.valueOf(ch));
        }
    }

    public String getExecutionDecision() {
        return getField("ExecD");
    }

    public void setExecutionDecision(String s) {
        setField("ExecD", s);
    }

    public Character getExecutionDecisionType() {
        String s = getField("ExecT");
        return s == null ? null : s.charAt(0);
    }

    public void setExecutionDecisionType(Character ch) {
        if (ch != null) {
            setField("ExecT", String.valueOf(ch));
        }
    }

    public String getInvestmentDecision() {
        return getField("InvD");
    }

    public void setInvestmentDecision(String value) {
        setField("InvD", value);
    }

    public Character getInvestmentDecisionType() {
        String s = getField("InvT");
        return (s == null) ? null : s.charAt(0);
    }

    public void setInvestmentDecisionType(Character ch) {
        if (ch != null) {
            setField("InvT", String.valueOf(ch));
        }
    }

    public Character getLiquidityProvider() {
        String s = getField("LiqP");
        return (s == null) ? null : s.charAt(0);
    }

    public void setLiquidityProvider(Character ch) {
        if (ch != null) {
            setField("LiqP", String.valueOf(ch));
        }
    }

    public Character getShortSelling() {
        String s = getField("Ssell");
        return (s == null) ? null : s.charAt(0);
    }

    public void setShortSelling(Character ch) {
        if (ch != null) {
            setField("Ssell", String.valueOf(ch));
        }
    }

    public Character getTradingCapacity() {
        String s = getField("TCap");
        return (s == null) ? null : s.charAt(0);
    }

    public void setTradingCapacity(Character ch) {
        if (ch != null) {
            setField("TCap", String.valueOf(ch));
        }
    }

    public String getWaiverFlag() {
        return getField("WFlg");
    }

    public void setWaiverFlag(String value) {
        setField("WFlg", value);
    }

    public Character getAncillaryTrading() {
        String s = getField("AncT");
        return (s == null) ? null : s.charAt(0);
    }

    public void setAncillaryTrading(Character ch) {
        if (ch != null) {
            setField("AncT", String.valueOf(ch));
        }
    }

    /* Request and response timestamps */
    public Timestamp getRequestInTimestamp() {
        return getTimestamp("rqITS", false);
    }

    public Timestamp getRequestOutTimestamp() {
        return getTimestamp("rqOTS", false);
    }

    public Timestamp getResponseInTimestamp() {
        return getTimestamp("rsITS", false);
    }

    public Timestamp getResponseOutTimestamp() {
        return getTimestamp("rsOTS", false);
    }

    public String getExchangeText() {
        return getField("exTxt");
    }

    /**
     * Populates the {@code AbstractStasOrderObject} with values from the
     * provided {@code MiFID2Data2}
     *
     * @param data
     */
    public void populateFrom(MiFID2Data2 data) {
        // A null argument changes nothing. Because the Character setters skip nulls, fields that
        // data leaves null keep their earlier values. The string setters for client ID, execution
        // decision, investment decision and waiver flag pass their values to setField as they are,
        // null included.
        if (data != null) {
            setClientId(data.getClientIdShortCode());
            setClientIdType(data.getClientIdType());
            setCommodityDerInd(data.getCommodityDerInd());
            setDea(data.getDEA());
            setExecutionDecision(data.getExecutionDecision());
            setExecutionDecisionType(data.getExecutionDecisionType());
            setInvestmentDecision(data.getInvestmentDecision());
            setInvestmentDecisionType(data.getInvestmentDecisionType());
            setLiquidityProvider(data.getLiquidityProvider());
            setShortSelling(data.getShortSelling());
            setTradingCapacity(data.getTradingCapacity());
            setWaiverFlag(data.getWaiverFlag());
            setAncillaryTrading(data.getAncillaryTrading());
        }
    }
}
