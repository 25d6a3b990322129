/*
 * A user permissions message, "3625". Feature checks draw on two sources. When the "GUI" field
 * names any user GUI other than NOGUI, most checks consult per-function licences, which handle
 * collects from the message's sub-messages. Otherwise they test single bits of the long flag word
 * in "Flg". Some checks return true outright for a GUI user, and a few look only at the bit. Each
 * setter changes one bit through setFlag; the other accessors read or write plain fields.
 */
package com.peltalor.stas;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class UserPermissionsMessage extends AbstractStasObject {
  private static final long ENABLE_CLIENT_ROLE1 = 1<<4;
  private static final long ENABLE_CLIENT_ROLE2 = 1<<5;
  private static final long ENABLE_CLIENT_ROLE3 = 1<<6;
  private static final long ENABLE_CLIENT_ROLE4 = 1<<7;
  private static final long ENABLE_IQ_TRADER = 1<<8;
  private static final long ENABLE_BROKER_DESK = 1<<9;
  private static final long ENABLE_CHARTING = 1<<10;
  private static final long ENABLE_PROMARK = 1<<12;
  private static final long ENABLE_PRISM = 1<<13;
  private static final long ENABLE_MATRIX = 1<<14;
  private static final long ENABLE_REPORTS = 1<<15;
  private static final long ENABLE_BOI = 1<<18;
  private static final long ENABLE_CROSSING = 1<<19;
  private static final long ENABLE_REFLECTOR = 1<<20;
  private static final long ENABLE_REMOTE_INACTIVE = 1<<24;
  private static final long ENABLE_BROKER_INTERVENTION = 1<<25;
  private static final long ENABLE_OPTIONS = 1<<27;
  private static final long ENABLE_STRATEGY = 1<<28;
  private static final long ENABLE_FLOOR = 1<<29;
  private static final long ENABLE_DOM = 1<<30;
  /**
   * Bits 31 and above need a long shift, because 1<<31 in int arithmetic is negative and would
   * sign-extend when widened to long.
   */
  private static final long ENABLE_POST_TRADE_AMEND = 1l<<31;
  private static final long ENABLE_BUYING_POWER = 1l<<32;
  private static final long ENABLE_ORDER_THROTTLE = 1l<<34;
  private static final long ENABLE_ORM = 1l<<35;

  private static final String VMS_CORE_SYSTEM = "N";
  private static final String GLOBAL_TRADING_CORE_SYSTEM = "Y";
  private static final String TURKDEX_CORE_SYSTEM = "T";
  public static final MessageType<UserPermissionsMessage> MESSAGE_HANDLER = new ClassMessageHandler2<UserPermissionsMessage>(UserPermissionsMessage.class, null, "3625");
  /**
   * Licence entries keyed by function id, filled only by handle. A later entry with the same id
   * replaces the earlier one, and nothing is ever removed.
   */
  private Map<Integer, ClientFunction> functions = new HashMap<Integer, ClientFunction>();

  public UserPermissionsMessage() {
    super("3625");
  }

  public String getTradingAccount() {
    return getField("TA");
  }

  public void setTradingAccount(final String tradingAccount) {
    setField("TA", tradingAccount);
  }
  public String getUser() {
    return getField("Usr");
  }

  public void setUser(final String user) {
    setField("Usr", user);
  }

  public String getLoginName() {
    return getField("LgN");
  }

  public void setTradeDate(final Date date) {
    setDateOnly("TrD", date);
  }

  public String getGlobalToken() {
    return getField("GTOK");
  }

  private void setFlag(final long aFlag, final boolean on) {
    // This is a read-modify-write of the flag word, with a missing field treated as 0. Example:
    // with 0x400 (charting) stored, setBrokerDesk(true) ORs in 0x200 to give 0x600.
    // setCharting(false) then ANDs with ~0x400, leaving 0x200. Other bits are left untouched.
    final long oldValue = getHexLong("Flg", 0);
    long newValue;
    if (on) {
      newValue = oldValue | aFlag;
    } else {
      newValue = oldValue & ~aFlag;
    }
    setHexLong("Flg", newValue);
  }

  public boolean canUseBrokerDesk() {
    // For a GUI user the "Flg" bit is ignored entirely, and a missing licence entry counts as not
    // allowed.
    return isGuiEnabled() ? hasLicence(ClientFunction.LicencedFunctions.BROKERDESKFIELDS) :  ((getHexLong("Flg", 0l) & ENABLE_BROKER_DESK) != 0);
  }

  public void setBrokerDesk(final boolean on) {
    setFlag(ENABLE_BROKER_DESK, on);
  }

  public boolean canUseCharting() {
    return isGuiEnabled() ? hasLicence(ClientFunction.LicencedFunctions.CHARTING) :  ((getHexLong("Flg", 0l) & ENABLE_CHARTING) != 0);
  }

  public void setCharting(final boolean on) {
    setFlag(ENABLE_CHARTING, on);
  }

  public boolean isProMarkEnabled() {
    return ((getHexLong("Flg", 0l) & ENABLE_PROMARK) != 0);
  }

  public void setProMark(final boolean on) {
    setFlag(ENABLE_PROMARK, on);
  }

  public boolean isIqTrader() {
    return ((getHexLong("Flg", 0l) & ENABLE_IQ_TRADER) != 0);
  }

  public boolean canUsePrism() {
    return isGuiEnabled() ? hasLicence(ClientFunction.LicencedFunctions.PRISM) :   ((getHexLong("Flg", 0l) & ENABLE_PRISM) != 0);
  }

  public boolean canUseExcelIntegration(){
    // There is no flag bit for this feature, so a user without a GUI always gets false.
    return isGuiEnabled() ? hasLicence(ClientFunction.LicencedFunctions.EXCELINTEGRATION) : false;
  }

  public void setPrism(final boolean on) {
    setFlag(ENABLE_PRISM, on);
  }

  public boolean isMatrixEnabled(){
    // A GUI user always has this, with no licence lookup; other users need the bit.
    return isGuiEnabled()  ||  ((getHexLong("Flg", 0l) & ENABLE_MATRIX) != 0);
  }

  public void setMatrix(final boolean on) {
    setFlag(ENABLE_MATRIX, on);
  }

  public boolean isReportsEnabled(){
    return isGuiEnabled()  ||  ((getHexLong("Flg", 0l) & ENABLE_REPORTS) != 0);
  }

  public void setReports(final boolean on) {
    setFlag(ENABLE_REPORTS, on);
  }

  public boolean canUseBoi() {
    return isGuiEnabled()  ||  ((getHexLong("Flg", 0l) & ENABLE_BOI) != 0);
  }


  public void setBoi(final boolean on) {
    setFlag(ENABLE_BOI, on);
  }

  public boolean isReflectorEnabled(){
    return isGuiEnabled()  ||  ((getHexLong("Flg", 0l) & ENABLE_REFLECTOR) != 0);
  }

  public void setReflector(final boolean on) {
    setFlag(ENABLE_REFLECTOR, on);
  }

  public boolean canUseCoreInactiveOrders(){
    return isGuiEnabled() ?  hasLicence(ClientFunction.LicencedFunctions.COREINACTIVEORDERS) : ((getHexLong("Flg", 0l) & ENABLE_REMOTE_INACTIVE) != 0);
  }

  public void setRemoteInactive(final boolean on) {
    setFlag(ENABLE_REMOTE_INACTIVE, on);
  }

  public boolean canUseOptions(){
    return isGuiEnabled() ?  hasLicence(ClientFunction.LicencedFunctions.OPTIONS) : ((getHexLong("Flg", 0l) & ENABLE_OPTIONS) != 0);
  }

  public void setOptions(final boolean on) {
    setFlag(ENABLE_OPTIONS, on);
  }

  public boolean isStrategyEnabled(){
    return isGuiEnabled()  ||  ((getHexLong("Flg", 0l) & ENABLE_STRATEGY) != 0);
  }

  public void setStrategy(final boolean on) {
    setFlag(ENABLE_STRATEGY, on);
  }

  public boolean isFloorEnabled(){
    // Only the bit counts here, whatever the GUI.
    return ((getHexLong("Flg", 0l) & ENABLE_FLOOR) != 0);
  }

  public void setFloor(final boolean on) {
    setFlag(ENABLE_FLOOR, on);
  }

  public boolean canUseDom() {
    return isGuiEnabled() ?  hasLicence(ClientFunction.LicencedFunctions.DOM) : ((getHexLong("Flg", 0l) & ENABLE_DOM) != 0);
  }

  public void setDom(final boolean on) {
    setFlag(ENABLE_DOM, on);
  }

  public boolean canUsePostTradeAmend(){
    return isGuiEnabled() ? hasLicence(ClientFunction.LicencedFunctions.POSTTRADEAMEND) : ((getHexLong("Flg", 0l) & ENABLE_POST_TRADE_AMEND) != 0);
  }

  public void setPostTradeAmend(final boolean on) {
    setFlag(ENABLE_POST_TRADE_AMEND, on);
  }

  public boolean canUseBuyingPower(){
    return isGuiEnabled() ? hasLicence(ClientFunction.LicencedFunctions.BUYINGPOWER) : ((getHexLong("Flg", 0l) & ENABLE_BUYING_POWER) != 0);
  }

  public void setBuyingPower(final boolean on) {
    setFlag(ENABLE_BUYING_POWER, on);
  }

  public boolean canUseBrokerIntervention() {
    return isGuiEnabled()  ? hasLicence(ClientFunction.LicencedFunctions.BROKERINTERVENTION) : ((getHexLong("Flg", 0l) & ENABLE_BROKER_INTERVENTION) != 0);
  }

  public void setBrokerIntervention(final boolean on){
    setFlag(ENABLE_BROKER_INTERVENTION, on);
  }

  public boolean canUseOrm() {
    if (isGuiEnabled()) {
      return hasLicence(ClientFunction.LicencedFunctions.ORM);
    }
    return ((getHexLong("Flg", 0l) & ENABLE_ORM) != 0);
  }

  public boolean isMarketDataEnabled(){
    return isYesOrDefault("MDE");
  }

  public void setOrm(final boolean on) {
    setFlag(ENABLE_ORM, on);
  }

  public boolean isFddwEnabled(){
    return isYes("FDDw");
  }
  public boolean isFodwEnabled(){
    return isYes("FODw");
  }

  /**
   * The user may use the API only, without a trading screen.
   */
  public boolean isNoGuiAccess(){
    return isYes("NGA");
  }

  /**
   * The host wants heartbeats from this client.
   */
  public boolean isHeartbeatEnabled(){
    return isYes("HBt");
  }

  /**
   * The host sends the orders and fills of the day after the logon without being asked.
   */
  public boolean isAutoDownload(){
    return isYes("ADl");
  }

  public String getText(){
    return getField("Txt");
  }

  public StasConstants.UserGui getUserGui(){
    // This starts from NOGUI and keeps it when the "GUI" field is missing or holds an id that
    // matches no UserGui value. The first value with a matching id wins.
    StasConstants.UserGui userGui = StasConstants.UserGui.NOGUI;
    final int userGuiId = getInt("GUI",StasConstants.UserGui.NOGUI.getGuiId());
    for(final StasConstants.UserGui value : StasConstants.UserGui.values()){
      if (value.getGuiId()==userGuiId){
        userGui=value;
        break;
      }
    }
    return userGui;
  }

  public boolean isJTrader(){
    return getUserGui()==StasConstants.UserGui.JTRADER;
  }

  @Override
  public void handle(final StasMessage stasMessage, final MessageType messageType) {
    // Base handling runs first. Then each sub-message becomes a ClientFunction stored under its
    // id, so licence-based checks can only succeed after this has run.
    super.handle(stasMessage, messageType);

    for (final IndexedConnection iterable_element : stasMessage.getSubMessages()) {
      final ClientFunction func = new ClientFunction(iterable_element);
      functions.put(func.getFunctionId(), func);
    }
  }

  private boolean hasLicence(final ClientFunction.LicencedFunctions licence) {
    // A missing entry gives false rather than an error.
    final ClientFunction clientFunction = functions.get(licence.getFunctionId());
    return clientFunction!=null ? clientFunction.isAllowed() : false;
  }

  private boolean isGuiEnabled() {
    // The feature checks call this to choose between licences and flag bits, so it re-reads and
    // scans the GUI field on every check.
    return getUserGui()!=StasConstants.UserGui.NOGUI;
  }

  public String getRole() {
    return getField("ROL");
  }

  public String getCurrency(){
    return getField("Cur");
  }
}
