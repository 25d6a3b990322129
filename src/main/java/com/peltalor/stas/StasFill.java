/*
 * Gives named access to the fields of a fill message. Each setter writes the tag its matching
 * getter reads. Numeric reads give a default when the field is absent: 0 for most ints, -1 for the
 * sequences, 2 for open/close. Many getters only pass through to inherited order accessors under
 * other names. The handler keys fills by "FID", the field setFillId writes.
 */
package com.peltalor.stas;

import java.sql.Timestamp;
import java.util.Date;

import com.peltalor.util.Guid;

/**
 * 3602: a fill (or confirmation) STAS sends to the client, keyed by its fill id. Off-market trade
 * requests carry their legs as fills too.
 */
public class StasFill extends AbstractStasOrderObject {

	public static final MessageType<StasFill> MESSAGE_HANDLER = new ClassMessageHandler2<StasFill>(StasFill.class, "FID",
			StasMessage.MSG_STAS_FILL);

	public StasFill() {
		super(StasMessage.MSG_STAS_FILL);
	}

	public String getFillId() {
		return getField("FID");
	}

	public void setFillId(String fillId) {
		setField("FID", fillId);
	}

	/**
	 * @return the contract's key, exchange/commodity/contract date
	 */
	public String getContractCode() {
		return getInstrumentKey();
	}

	/**
	 * Writes the commodity into "C". Together with setCdCode and setExchange it fills the three
	 * parts of the contract key.
	 */
	public void setCounterparty(String commodity) {
		setField("C", commodity);
	}

	public void setCdCode(String contractDate) {
		setField("CD", contractDate);
	}

	public void setExchange(String exchange) {
		setField("Ex", exchange);
	}

	public String getTradeAccount() {
		return getField("TA");
	}

	public void setTradeAccount(String account) {
		setField("TA", account);
	}

	/**
	 * @return the filled lots
	 */
	public int getFillSequence() {
		// An absent "Lt" reads as 0 lots, and an absent "FT" below reads as fill type 0.
		return getInt("Lt", 0);
	}

	public void setFillSequence(int lots) {
		setInt("Lt", lots);
	}

	public int getFillType() {
		return getInt("FT", 0);
	}

	public void setFillType(int fillType) {
		setInt("FT", fillType);
	}

	public Date getDate() {
		return getDateTime("FDt", false);
	}

	public void setDate(Date date) {
		setDate("FDt", date);
	}

	public Date getHrxTime() {
		return getDateTime("HRx", false);
	}

	public void setHrxTime(Date date) {
		setDate("HRx", date);
	}

	public String getUser() {
		return getField("Usr");
	}

	public OrderSide getSide() {
		return getSide("BS");
	}

	public void setSide(OrderSide side) {
		setSide("BS", side);
	}

	/**
	 * Only the date part of "TrD" is read, so any time of day in the field is dropped.
	 */
	public Date getTradeDate() {
		return getDate2("TrD");
	}

	public Guid getGUID() {
		return getNamedValue("GUID");
	}

	public String getExecFillId() {
		return getField("AcC");
	}

	public String getExchangePrice() {
		return getField("ExC");
	}

	public String getExecutionId() {
		return getField("ClC");
	}

	public String getCounterpartyType() {
		return getField("CP");
	}

	/**
	 * @return the decimals of the price
	 */
	public int getFillSourceType() {
		return getInt("PrDc", 0);
	}

	/**
	 * @return the leg number of a strategy fill (decimals of the lots on the client)
	 */
	public int getLeg() {
		// An absent "Leg" reads as 0.
		return getInt("Leg", 0);
	}

	public void setLeg(int leg) {
		setInt("Leg", leg);
	}

	public void setFillNumber(int number) {
		setInt("FNo", number);
	}

	public void setTradeId(String tradeId) {
		setField("TID", tradeId);
	}

	/**
	 * @return 0 open, 1 close, 2 (default) not given
	 */
	public int getOpenClose() {
		return getInt("OpC", 2);
	}

	/**
	 * Returns the sequence number from "Seq", -1 when the field is absent; "OHSq" below uses the
	 * same default.
	 */
	@Override
	public long getStartTime() {
		return getLong("Seq", -1);
	}

	public long getOrderHistorySequence() {
		return getLong("OHSq", -1);
	}

	public Character getAggregation() {
		return getCharacter("AggI");
	}

	/**
	 * The getters from here to getAncillaryType only rename inherited order accessors and read no
	 * field themselves.
	 */
	public String getClearingId() {
		return getClientId();
	}

	public Character getClearingIdType() {
		return getClientIdType();
	}

	public Character getCdIndicator() {
		return getCommodityDerInd();
	}

	public String getExecDate() {
		return getExecutionDecision();
	}

	public Character getExecType() {
		return getExecutionDecisionType();
	}

	public String getInvDate() {
		return getInvestmentDecision();
	}

	public Character getInvType() {
		return getInvestmentDecisionType();
	}

	public Character getLiquidityIndicator() {
		return getLiquidityProvider();
	}

	public Character getShortSell() {
		return getShortSelling();
	}

	public Character getTradeCapacity() {
		return getTradingCapacity();
	}

	public String getWorkflowFlag() {
		return getWaiverFlag();
	}

	public Character getAncillaryType() {
		return getAncillaryTrading();
	}

	public Timestamp getFillTimestamp() {
		return getTimestamp("FTS", true);
	}

	/**
	 * An absent or empty field gives null. Otherwise only the first character is kept, so "AB"
	 * reads as 'A'.
	 */
	private Character getCharacter(String fieldName) {
		String s = getField(fieldName);
		return (s == null || s.isEmpty()) ? null : s.charAt(0);
	}
}
