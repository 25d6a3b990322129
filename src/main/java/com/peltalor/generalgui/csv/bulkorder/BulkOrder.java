/*
 * Holds one bulk order as plain strings, plus two booleans and a few extra text fields.
 * BulkOrderCsvFileReader fills an instance from one CSV row, and BulkOrderCsvFileWriter reads the
 * getters back into a row. Each field has a plain getter and setter, and no value is checked or
 * converted here. The two date patterns are public constants that the code shown here does not
 * apply to gtd or triggerTime itself.
 */
package com.peltalor.generalgui.csv.bulkorder;

public class BulkOrder {
    /**
     * Day comes before month, and the year has four digits. The shown code only declares this
     * pattern; gtd stays an unparsed String.
     */
    public static final String GTD_DATE_FORMAT = "dd/MM/yyyy";
    /**
     * Uses "HH", the 24-hour clock, so a parser using this pattern can tell morning from
     * afternoon.
     */
    public static final String TRIGGER_TIME_DATE_FORMAT = "dd/MM/yyyy HH:mm:ss";

    /**
     * Numeric-looking values such as lots and the three prices are kept as text. A cell like "10"
     * or "abc" is stored unchanged, because no number check happens in this class.
     */
    private String buySell;
    private String lots;
    private String orderType;
    private String price1;
    private String price2;
    private String price3;
    private String exchange;
    private String contract;
    private String maturity;
    private String account;
    private String gtd;
    private String reference;
    private String triggerTime;
    private String priority;

    /**
     * memo, remark and flag have no entry in BULK_ORDER_COLUMN. So the shown CSV reader and writer
     * neither set nor emit them, and they stay null or false unless set directly.
     */
    private String memo;
    private String remark;
    private boolean flag;

    private String investmentDecisionCode;
    /**
     * Primitive booleans default to false. A row too short to reach column 15 or 16 therefore
     * yields false, not an unset value.
     */
    private boolean commodityDerivative;
    private boolean ancillaryTrading;

    /**
     * Like memo and remark, these four comments have no CSV column index in BulkOrderMatrix.
     */
    private String commentA;
    private String commentB;
    private String commentC;
    private String commentD;

    public String getBuySell() {
        return buySell;
    }

    public void setBuySell(String buySell) {
        this.buySell = buySell;
    }

    public String getLots() {
        return lots;
    }

    public void setLots(String lots) {
        this.lots = lots;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getPrice1() {
        return price1;
    }

    public void setPrice1(String price1) {
        this.price1 = price1;
    }

    public String getPrice2() {
        return price2;
    }

    public void setPrice2(String price2) {
        this.price2 = price2;
    }

    public String getPrice3() {
        return price3;
    }

    public void setPrice3(String price3) {
        this.price3 = price3;
    }

    public String getExchange() {
        return exchange;
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }

    public String getContract() {
        return contract;
    }

    public void setContract(String contract) {
        this.contract = contract;
    }

    public String getMaturity() {
        return maturity;
    }

    public void setMaturity(String maturity) {
        this.maturity = maturity;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getGtd() {
        return gtd;
    }

    public void setGtd(String gtd) {
        this.gtd = gtd;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getTriggerTime() {
        return triggerTime;
    }

    public void setTriggerTime(String triggerTime) {
        this.triggerTime = triggerTime;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public String getInvestmentDecisionCode() {
        return investmentDecisionCode;
    }

    public void setInvestmentDecisionCode(String investmentDecisionCode) {
        this.investmentDecisionCode = investmentDecisionCode;
    }

    /**
     * Autoboxes the primitive field, so the result is never null. An order that never had this set
     * returns Boolean.FALSE.
     */
    public Boolean getCommodityDerivative() {
        return commodityDerivative;
    }

    public void setCommodityDerivative(boolean commodityDerivative) {
        this.commodityDerivative = commodityDerivative;
    }

    /**
     * Same boxing as getCommodityDerivative: never null, and false until set.
     */
    public Boolean getAncillaryTrading() {
        return ancillaryTrading;
    }

    public void setAncillaryTrading(boolean ancillaryTrading) {
        this.ancillaryTrading = ancillaryTrading;
    }

    public String getCommentA() {
        return commentA;
    }

    public void setCommentA(String commentA) {
        this.commentA = commentA;
    }

    public String getCommentB() {
        return commentB;
    }

    public void setCommentB(String commentB) {
        this.commentB = commentB;
    }

    public String getCommentC() {
        return commentC;
    }

    public void setCommentC(String commentC) {
        this.commentC = commentC;
    }

    public String getCommentD() {
        return commentD;
    }

    public void setCommentD(String commentD) {
        this.commentD = commentD;
    }
}
