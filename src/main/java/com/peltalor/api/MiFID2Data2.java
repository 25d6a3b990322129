/*
 * Holds the thirteen MiFID II order reporting fields as nullable values. setMiFID2Data assigns all
 * of them at once. populateMiFID2Data(OrderInfo) copies the order-level subset, and
 * populateMiFID2Data(MiFID2Data2) copies every field from another instance.
 * setPTATradeTicketMiFID2Data sets only the investment decision, commodity derivative and
 * ancillary trading fields, and derives the decision type itself. Each bulk method writes through
 * the public setters, so a subclass that overrides a setter sees every assignment.
 */
package com.peltalor.api;

public class MiFID2Data2 {
  private String clientIdShortCode;
  /**
   * Character is boxed so that null can mean unset, which no code character can be confused with.
   */
  private Character clientIdType;
  private Character commodityDerInd;
  private Character DEA;
  private String executionDecision;
  private Character executionDecisionType;
  private String investmentDecision;
  private Character investmentDecisionType;
  private Character liquidityProvider;
  private Character shortSelling;
  private Character tradingCapacity;
  private String waiverFlag;
  private Character ancillaryTrading;

  public String getClientIdShortCode() {
    return clientIdShortCode;
  }

  public void setClientIdShortCode(String clientIdShortCode) {
    this.clientIdShortCode = clientIdShortCode;
  }

  public Character getClientIdType() {
    return clientIdType;
  }

  public void setClientIdType(Character clientIdType) {
    this.clientIdType = clientIdType;
  }

  public Character getCommodityDerInd() {
    return commodityDerInd;
  }

  public void setCommodityDerInd(Character commodityDerInd) {
    this.commodityDerInd = commodityDerInd;
  }

  public Character getDEA() {
    return DEA;
  }

  public void setDEA(Character dEA) {
    this.DEA = dEA;
  }

  public String getExecutionDecision() {
    return executionDecision;
  }

  public void setExecutionDecision(String executionDecision) {
    this.executionDecision = executionDecision;
  }

  public Character getExecutionDecisionType() {
    return executionDecisionType;
  }

  public void setExecutionDecisionType(Character executionDecisionType) {
    this.executionDecisionType = executionDecisionType;
  }

  public String getInvestmentDecision() {
    return investmentDecision;
  }

  public void setInvestmentDecision(String investmentDecision) {
    this.investmentDecision = investmentDecision;
  }

  public Character getInvestmentDecisionType() {
    return investmentDecisionType;
  }

  public void setInvestmentDecisionType(Character investmentDecisionType) {
    this.investmentDecisionType = investmentDecisionType;
  }

  public Character getLiquidityProvider() {
    return liquidityProvider;
  }

  public void setLiquidityProvider(Character liquidityProvider) {
    this.liquidityProvider = liquidityProvider;
  }

  public Character getShortSelling() {
    return shortSelling;
  }

  public void setShortSelling(Character shortSelling) {
    this.shortSelling = shortSelling;
  }

  public Character getTradingCapacity() {
    return tradingCapacity;
  }

  public void setTradingCapacity(Character tradingCapacity) {
    this.tradingCapacity = tradingCapacity;
  }

  public String getWaiverFlag() {
    return waiverFlag;
  }

  public void setWaiverFlag(String waiverFlag) {
    this.waiverFlag = waiverFlag;
  }

  public Character getAncillaryTrading() {
    return ancillaryTrading;
  }

  public void setAncillaryTrading(Character ancillaryTrading) {
    this.ancillaryTrading = ancillaryTrading;
  }

  /**
   * Overwrites every field. Passing null for an argument clears that field rather than keeping its
   * current value.
   */
  public void setMiFID2Data(String clientIdShortCode, Character clientIdType, Character commodityDerInd, Character dea, String executionDecision,
      Character executionDecisionType, String investmentDecision, Character investmentDecisionType, Character liquidityProvider, Character shortSelling,
      Character tradingCapacity, String waiverFlag, Character ancillaryTrading) {
    this.setClientIdShortCode(clientIdShortCode);
    this.setClientIdType(clientIdType);
    this.setCommodityDerInd(commodityDerInd);
    this.setDEA(dea);
    this.setExecutionDecision(executionDecision);
    this.setExecutionDecisionType(executionDecisionType);
    this.setInvestmentDecision(investmentDecision);
    this.setInvestmentDecisionType(investmentDecisionType);
    this.setLiquidityProvider(liquidityProvider);
    this.setShortSelling(shortSelling);
    this.setTradingCapacity(tradingCapacity);
    this.setWaiverFlag(waiverFlag);
    this.setAncillaryTrading(ancillaryTrading);

  }

  /**
   * A null orderInfo leaves all fields untouched.
   */
  public void populateMiFID2Data(OrderInfo orderInfo) {

    if (orderInfo != null) {
      // The client id short code and type, DEA, execution decision and execution decision type are
      // passed as null, so any values they held are cleared. The other eight fields come from
      // orderInfo.
      this.setMiFID2Data(null, null, orderInfo.getCommodityDerInd(), null, null, null, orderInfo.getInvestmentDecision(),
          orderInfo.getInvestmentDecisionType(), orderInfo.getLiquidityProvider(), orderInfo.getShortSelling(), orderInfo.getTradingCapacity(),
          orderInfo.getWaiverFlag(), orderInfo.getAncillaryTrading());
    }

  }


  /**
   * Copies all thirteen fields, so nulls in spec overwrite existing values. A null spec changes
   * nothing.
   */
  public void populateMiFID2Data(MiFID2Data2 spec) {

    if (spec != null) {
      this.setClientIdShortCode(spec.getClientIdShortCode());
      this.setClientIdType(spec.getClientIdType());
      this.setCommodityDerInd(spec.getCommodityDerInd());
      this.setDEA(spec.getDEA());
      this.setExecutionDecision(spec.getExecutionDecision());
      this.setExecutionDecisionType(spec.getExecutionDecisionType());
      this.setInvestmentDecision(spec.getInvestmentDecision());
      this.setInvestmentDecisionType(spec.getInvestmentDecisionType());
      this.setLiquidityProvider(spec.getLiquidityProvider());
      this.setShortSelling(spec.getShortSelling());
      this.setTradingCapacity(spec.getTradingCapacity());
      this.setWaiverFlag(spec.getWaiverFlag());
      this.setAncillaryTrading(spec.getAncillaryTrading());
    }

  }

  /**
   * Decision type recorded on the trade ticket path whenever an investment decision is given.
   */
  private static final Character investmentDecisionTypePTADefaultvalue = '1';

  public void setPTATradeTicketMiFID2Data(String investmentDecision, Character commodityDerInd, Character ancillaryTrading) {
    Character investmentDecisionType = null;
    // Null and empty both count as no decision and leave the type null. For example, "ABC" gives
    // type '1', while "" gives null.
    if (investmentDecision != null && !investmentDecision.isEmpty()) {
      investmentDecisionType = investmentDecisionTypePTADefaultvalue;
    }
    // The nine fields not passed here, such as trading capacity and waiver flag, are reset to
    // null, not preserved.
    this.setMiFID2Data(null, null, commodityDerInd, null, null, null, investmentDecision, investmentDecisionType, null, null, null, null, ancillaryTrading);
  }
}
