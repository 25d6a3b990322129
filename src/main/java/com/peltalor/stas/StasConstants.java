/*
 * Defines the vocabulary of the STAS message format: string constants that are the short tags
 * naming message fields, plus a few literal field values, integer codes and an enum of GUI kinds.
 * Message classes such as StasContract pass these constants to generic accessors like getField and
 * setNamedValue, so the tag string, not the constant's name, decides which field is read or
 * written. Several constants share one tag string, and one is defined as an alias of another, so
 * they address the same field. The string and int constants are static final and hold no
 * per-instance state.
 */
package com.peltalor.stas;

/**
 * STAS message field names and related constants.
 */
public class StasConstants {
  // System ones
  public static final String ORDER_ID = "OID";
  /**
   * Each value is the exact, case-sensitive key used to read or write a field, so editing a value
   * changes which field every user of the constant touches, while renaming the constant changes
   * nothing in a message.
   */
  public static final String PARENT_ORDER_ID = "POD";
  /**
   * USER_ID ("Usr") is the base of TARGET_USER_ID ("TUsr") and of the local form "lUsr" below,
   * while API_USER ("APUr") is a separate key.
   */
  public static final String USER_ID = "Usr";
  public static final String LOGIN_NAME = "LgN";
  public static final String TARGET_USER_ID = "TUsr";
  public static final String PASSWORD = "Pwd";
  public static final String PASSWORD_2 = "Pwd2";
  public static final String OTP = "OTP";
  public static final String MDE = "MDE";
  public static final String TRADER_ACCOUNT = "TA";
  public static final String TRADER_ACCOUNT_GROUP = "TAG";
  public static final String TRADER_ACCOUNT_DISPLAY_LABEL = "ALbl";
  public static final String ORDER_TYPE = "OTy";
  /**
   * ORDER_TYPE ("OTy") and ORDER_TYPE_ID ("TID") are different keys despite the shared name stem.
   */
  public static final String ORDER_TYPE_ID = "TID";
  public static final String EXCHANGE = "Ex";
  /**
   * The string "C" is also the value of DEFAULT_COG and CLIENT below; String.equals cannot tell
   * these apart, so code that mixes tags and values must keep track of which it holds.
   */
  public static final String COMMODITY = "C";
  public static final String CONTRACT_DATE = "CD";
  public static final String NG_HANDLER = "NGH";
  public static final String BUY_SELL = "BS";
  public static final String PRICE1 = "Pr";
  public static final String PRICE2 = "Pr2";
  public static final String TARGET_LOTS = "TLt";
  public static final String ACTUAL_LOTS = "ALt";
  public static final String AMOUNT_REQUESTED = "ARq";
  public static final String TIME_SENT = "CTX";
  public static final String OPEN_CLOSE = "OC";
  public static final String XREF = "XR";
  public static final String GOOD_TILL_DATE = "GTD";
  public static final String SYOMS_PRIORITY = "Pri";
  public static final String BATCH_COUNT = "BtCt";

  public static final String APIM = "APIM";
  public static final String API_USER = "APUr";
  public static final String MIN_CLIP_SIZE = "MiCS";
  public static final String MAX_CLIP_SIZE = "MxCS";
  public static final String RANDOMIZE_CLIP = "RAN";

  public static final String TICKET_TYPE = "TicT";
  public static final String TICKET_VERSION = "TicV";

  public static final String PNL = "PnL";
  public static final String MARGIN = "Mar";

  public static final String BID = "Bid";
  public static final String OFFER = "Ofr";

  public static final String EXCHANGE_ORDER_ID = "EID";

  public static final String CURRENCY = "Cur";
  public static final String EXCHANGE_RATE = "ER";
  public static final String VALUE_OF_POINT = "VOP";
  public static final String CONTRACT_VALUE_MULTIPLIER = "CVAL";
  public static final String TICKS_PER_POINT = "TPP";
  public static final String TICKS_SIZE = "TSz";
  public static final String EXCHANGE_FIELD = "EAc";
  public static final String ACCOUNT_BACK_OFFICE_ID = "BOF";
  public static final String BADGE = "Bdg";
  public static final String LOSS_LIMIT = "LL";
  public static final String IS_TIME_TRIGGERED = "TT";
  public static final String IS_SYNTHETIC = "Syn";
  public static final String IS_PATS_ORDER_TYPE = "POTy";

  public static final String DISABLE_RISK = "dRsk";
  public static final String INACTIVE_ORDER = "InAc";

  public static final String TIME_IN_UTC = "UTC";
  public static final String AMEND_ORDER_TYPE = "AOT";

  public static final String SENT = "Snt";
  public static final String NUMBER_OF_DATES_REQ = "DRq";
  public static final String NUMBER_OF_PRICES_REQ = "PrR";

  /**
   * A literal value rather than a tag; by its name it is the default content for the API_USER
   * field.
   */
  public static final String API_USER_DEFAULT = "PATSGUI";

  public static final String TEXT = "Txt";
  public static final String FREQUENCY = "Frq";
  /**
   * DOWNLOAD_REQUEST_FLAG, ENABLED_FUNCTIONALITY_FLAG and ORDER_UPDATE_TYPE all hold "Flg", so any
   * of them reads or writes the same field of a message; which meaning applies depends on the
   * message that carries it.
   */
  public static final String DOWNLOAD_REQUEST_FLAG = "Flg";

  public static final String ENABLED_FUNCTIONALITY_FLAG = "Flg";

  public static final String CLIENT_ID = "CID";

  public static final String TRADE_DATE = "TrD";
  public static final String TRADE_DATE_AND_TIME = "TrDtT";
  public static final String APPLICATION_ID = "AID";
  public static final String REFERENCE_DATA_SEQUENCE_NUMBER = "RSq";

  /**
   * OLD_API_VERSION ("API") and API_VERSION ("APIU"), declared under Login further down, are
   * separate keys and never alias each other.
   */
  public static final String OLD_API_VERSION = "API";

  public static final String ORDER_STATUS = "Sts";

  public static final String KEY_EXCHANGE_ACK = "EAk";

  public static final String KEY_EXCHANGE_RECEIVED = "ERx";
  public static final String KEY_HOST_RECEIVED = "HRx";
  public static final String KEY_AVERAGE_PRICE = "AvP";
  public static final String FILLED_LOTS = "Fil";
  public static final String MINUMUM_VOLUME = "MnV";
  public static final String OPTION_PREMIUM ="Opr";
  /**
   * OPTION_PREMIUM ("Opr") and OPTION_PREMIUM2 ("OPr") differ only in the case of one letter; they
   * are distinct keys under String.equals and would merge under any case-insensitive comparison.
   */
  public static final String OPTION_PREMIUM2 ="OPr";
  public static final String ALERT_PRICE = "AlP";
  public static final String KEY_CREATION_DATE = "CrDt";
  public static final String KEY_ORDERHISTORY_SEQ = "OHSq";
  /**
   * KEY_REASON shares "Txt" with TEXT, so both names address one field.
   */
  public static final String KEY_REASON = "Txt";

  public static final String EXTERNAL1 = "X1";
  public static final String EXTERNAL2 = "X2";
  public static final String EXTERNAL3 = "X3";
  public static final String EXTERNAL4 = "X4";
  public static final String EXTERNAL5 = "X5";

  /**
   * Another literal value, not a tag; by its name it goes with APPLICATION_ID.
   */
  public static final String PROMARK_APPLICATION_ID = "PATSPRO";

  /**
   * DEFAULT_COG equals CLIENT ("C"), and CLIENT and GATEWAY read as values for the
   * CLIENT_OR_GATEWAY tag; DEFAULT_RSq is "0" as a string, and its suffix matches the
   * REFERENCE_DATA_SEQUENCE_NUMBER tag "RSq".
   */
  public static final String DEFAULT_COG = "C";
  public static final String DEFAULT_RSq = "0";
  public static final String CLIENT_OR_GATEWAY = "CoG";
  public static final String CLIENT = "C";
  public static final String GATEWAY = "G";
  public static final String SEQUENCE_NUMBER = "Seq";
  public static final String MESSAGE_ID = "Msg";
  public static final String ENCRYPTION_TYPE = "EnT";
  public static final String NEW_ENCRYPTION_TYPE = "PEA";

  /**
   * These codes are the strings "1" to "4" rather than ints, so they fit the String field setters
   * directly and must be compared with equals, not ==, against values read back.
   */
  public static final String NUMERIC_BUY_VALUE = "1";
  public static final String NUMERIC_SELL_VALUE = "2";
  public static final String NUMERIC_TWO_SIDED_VALUE = "3";
  public static final String NUMERIC_CROSS_VALUE = "4";
  

  //Market Reference
  public static final String REFERENCE = "Ref";
  public static final String EXCHANGE_ISO_CODE = "EISO";
  public static final String GLOBAL_TRADING_STATUS = "Act";
  /**
   * The LINK_ tags are the EXCHANGE, COMMODITY and CONTRACT_DATE tags ("Ex", "C", "CD") with an
   * "ln" prefix.
   */
  public static final String LINK_EXCHANGE = "lnEx";
  public static final String LINK_COMMODITY = "lnC";
  public static final String LINK_CONTRACT_DATE = "lnCD";

  //Market Data
  public static final String LAST_PRICE = "LTP";
  public static final String LAST_VOL = "LTV";
  public static final String YDSP = "YDSP";
  public static final String BID_VOL = "BVOL";
  public static final String OFFER_VOL = "OVOL";
  /**
   * Implied tags put an "i" before the direct ones: "iBid" for "Bid" and "iOfr" for "Ofr"; the
   * implied volumes are "iBVol" and "iOVol", while the direct volumes use "BVOL" and "OVOL" in a
   * different case.
   */
  public static final String IMPLIED_BID = "iBid";
  public static final String IMPLIED_OFFER = "iOfr";
  public static final String IMPLIED_BID_VOL = "iBVol";
  public static final String IMPLIED_OFFER_VOL = "iOVol";
  public static final String AGAINST_ACTUAL_USER = "AUs";
  public static final String ACCESS_TYPE = "Acs";
  public static final String ADJUSTMENT = "Adj";
  public static final String ADMIN_USER = "Adm";
  public static final String APPLICATION_VERSION = "ApV";
  public static final String AVERAGE_MARKET_DATA_FEED = "AvM";
  public static final String AVERAGE_TAS = "AvT";
  public static final String PEAK_MDF = "PkM";
  public static final String PEAK_TAS = "PkT";
  public static final String BATCH_ID = "BtID";
  public static final String BATCH_STATUS = "BtSt";
  public static final String BATCH_TYPE = "BtTy";
  public static final String BIG_REF_FIELD = "BgRf";
  public static final String BREACH_TYPE = "BRC";
  public static final String BROADCAST_GROUP = "Brd";
  public static final String CASH_PRICE = "CP";
  public static final String CHILD_COUNT = "CCnt";
  public static final String CLIENT_VERSION = "CVr";
  public static final String COMMODITY_INDICATOR = "CIR";
  public static final String CONFIG = "Cfg";
  public static final String CONTRACT_DATE_GENERATED = "CDG";
  public static final String CONTRACT_TYPE = "CTy";
  public static final String CROSS_TRADE = "XTr";
  public static final String CUSTOM_DECIMALS = "CDe";
  public static final String DATE_FILLED = "DF";
  public static final String DATE_TIME = "DT";
  public static final String DAY_NUMBER = "Day";
  public static final String DECIMALS = "Dcs";
  public static final String DESCRIPTION = "Dsc";
  public static final String DONE_FOR_DAY = "DFD";
  public static final String ESA_REF_FIELD = "ERf";
  public static final String ENCRYPT_KEY = "Key";
  public static final String ENCRYPTION = "Enc";
  /**
   * END_FIELD_GROUP_ ("EG>") mirrors START_FIELD_GROUP ("<SG") with the angle bracket on the outer
   * side; no other tag in this class uses those characters, so neither can collide with a field
   * name here.
   */
  public static final String END_FIELD_GROUP_ = "EG>";
  public static final String ENVIRONMENT = "Env";
  public static final String ESA_TEMPLATE = "ETe";
  public static final String EXCHANGE_FILL_ID = "EFID";
  public static final String EXCHANGE_INFO = "ExI";
  public static final String EXCHANGE_RAW_PRICE = "ErPr";
  public static final String EXCHANGE_TRADE_ID = "TdID";
  public static final String OFFMARKET_TRADE_ID = "OFFMARKET";
  public static final String EXECUTION_ID = "XcnId";
  public static final String EXPIRY_DATE = "XD";
  public static final String EXTERNAL_COMMODITY_TYPE = "XCT";
  /**
   * Near and far pairs: "FiN" and "FiF" for amounts filled, "APN" and "APF" for average prices,
   * with the last letter telling them apart.
   */
  public static final String FAR_AMOUNT_FILLED = "FiF";
  public static final String FAR_AVERAGE_PRICE = "APF";
  public static final String FILE_FORMAT = "Fmt";
  public static final String FILL_ID = "FID";
  public static final String FILL_NO = "FNo";
  public static final String FILL_SUB_TYPE = "FSTy";
  public static final String FILL_TYPE = "FTy";
  /**
   * Position tags follow one pattern: "P", then f, s or w (the FILLED_, SOD_ and WORKING_ names),
   * then l or s for long or short, e.g. "Pfl", "Pss", "Pws".
   */
  public static final String FILLED_LONG_POSITION = "Pfl";
  public static final String FILLED_SHORT_POSITION = "Pfs";
  public static final String FLATTEN = "Fla";
  public static final String FULL_REFERENCE_DOWNLOAD_FORCED = "FDDw";
  public static final String FULL_ORDER_DOWNLOAD_FORCED = "FODw";
  public static final String CORE_SYSTEM_TYPE = "GTOK";
  public static final String GTC_FLAG = "GTC";
  public static final String ICS_FAR_LEG_PRICE = "IFLg";
  public static final String ICS_NEAR_LEG_PRICE = "INLg";
  public static final String IDLE_TERMINATION = "IdT";
  public static final String IDLE_WARNING = "IdWT";
  public static final String ISIN_CODE = "ISI";
  public static final String LEG_BUY_OR_SELL = "LBS";
  public static final String LEG_CONTRACT = "LC";
  public static final String LEG_CONTRACT_DATE = "LCD";
  public static final String LEG_ID = "LID";
  public static final String LEG_NUMBER = "Leg";
  public static final String LICENCE = "Lnc";
  public static final String LINKED_ORDER = "Lnk";
  public static final String ORDER_ROUTE = "Rts";
  public static final String TIME_IN_FORCE = "TIF";
  public static final String CLIENT_ORDER_ID = "ClOID";
  /**
   * XLINK_LOCAL_ tags are existing tags with an "l" prefix: "lUsr" for USER_ID, "lTA" for
   * TRADER_ACCOUNT, "lBOF" for ACCOUNT_BACK_OFFICE_ID, "lOID" for ORDER_ID and "lEAc" for
   * EXCHANGE_FIELD.
   */
  public static final String XLINK_LOCAL_USERNAME = "lUsr";
  public static final String XLINK_LOCAL_TRADER_ACCOUNT = "lTA";
  public static final String XLINK_LOCAL_BOF = "lBOF";
  public static final String XLINK_LOCAL_ORDER_ID = "lOID";
  public static final String XLINK_LOCAL_EXCHANGE_ACCOUNT_CODE = "lEAc";
  public static final String LOTS_POSTED = "LtsP";
  public static final String MARKET_REF = "MkR";
  public static final String MAX_ORDER_SIZE = "MOO";
  public static final String METHODOLOGY = "Me";
  public static final String NEAR_AMOUNT_FILLED = "FiN";
  public static final String NEAR_AVERAGE_PRICE = "APN";
  public static final String NEW_PASSWORD = "NPw";
  public static final String OLD_STATUS = "OSt";
  public static final String PATH_NAME = "Pth";
  public static final String PATS_ID = "PID";
  public static final String QUERY_ENABLED = "QE";
  public static final String QUEUE_ID = "QID";
  public static final String QUOTE_ID = "QUOTEID";
  public static final String RFQA_ENABLED = "RFQA";
  public static final String RFQT_ENABLED = "RFQT";
  public static final String RATINGS = "Rat";
  /**
   * RAW_PRICE and RAW_PRICE2 are PRICE1 and PRICE2 ("Pr", "Pr2") with an "r" prefix.
   */
  public static final String RAW_PRICE = "rPr";
  public static final String RAW_PRICE2 = "rPr2";
  public static final String REF_NO = "ReN";
  public static final String RESULT = "Res";
  public static final String SOD_LONG_POSITION = "Psl";
  public static final String SOD_SHORT_POSITION = "Pss";
  public static final String STAS_DATABASE_ID = "DBID";
  public static final String SARA_GROUP = "Sg";
  public static final String SARA_GROUP_PARENT = "Sgp";
  public static final String SENDER_LOCATION_ID = "sLoc";
  public static final String START_FIELD_GROUP = "<SG";
  public static final String SUB_ORDER_STATE = "SbS";
  public static final String SYOMS_DATE_SENT = "SyDS";
  public static final String SYOMS_TIME_SENT = "SyTS";
  public static final String SYOMS_STAGE = "SyST";
  public static final String TARGET_LOTS_DELTA = "TLd";
  public static final String TAS_NAME = "TsN";
  public static final String TOTAL_AMOUNT_FILLED = "FlT";
  public static final String TRADER_ACCOUNT2 = "TA2";
  public static final String TRIGGER_DATE_AND_TIME = "TgD";
  public static final String TRIGGERED_DATE = "TriD";
  public static final String TRIGGERED_TIME = "TriT";
  public static final String USER_ROLE = "ROL";
  public static final String USER_TYPE = "UTy";

  /**
   * GUID is the tag StasContract passes to getNamedValue and setNamedValue to hold a Guid object
   * rather than a String field.
   */
  public static final String GUID = "GUID";
  public static final String GUID_COUNT = "GUIDC";
  public static final String GUID_LIST = "GUIDL";
  public static final String COUNT = "COUNT";
  public static final String VALUES = "VALUES";
  public static final String ATTRIBUTE= "Attr";
  public static final String SUBEXCHANGE = "SubEx";
  public static final String NUMB_OF_VOLUMES_REQUIRED = "VlR";
  public static final String WORKING_LONG_POSITION = "Pwl";
  public static final String WORKING_SHORT_POSITION = "Pws";
  /**
   * Assigned from YDSP rather than a repeated literal, so both names hold the same string and stay
   * in step if that tag changes.
   */
  public static final String YESTERDAY_SETTLEMENT_PRICE = YDSP;
  public static final String IS_DELETED = "IsD";
  /**
   * Protection limits use "L", then a level from 1 to 3, then "Pr" or "Vo", giving six tags from
   * "L1Pr" to "L3Vo".
   */
  public static final String PROTECTION_LIMIT1_PRICE = "L1Pr";
  public static final String PROTECTION_LIMIT1_VOLUME = "L1Vo";
  public static final String PROTECTION_LIMIT2_PRICE = "L2Pr";
  public static final String PROTECTION_LIMIT2_VOLUME = "L2Vo";
  public static final String PROTECTION_LIMIT3_PRICE = "L3Pr";
  public static final String PROTECTION_LIMIT3_VOLUME = "L3Vo";
  public static final String PROTECTION_STOP_TYPE = "StOT";
  public static final String PROTECTION_STOP_PRICE = "StLPr";
  public static final String PROTECTION_STOP_STEPS1 = "StS1";
  public static final String PROTECTION_STOP_STEPS2 = "StS2";
  public static final String PROTECTION_PROFIT_LEVEL = "PfLv";
  public static final String COUNTER_PARTY_ID = "CtP";
  //Algo
  public static final String ALGO_VALUES = "Dyn";
  public static final String ALGO_FILE = "XMLf";
  
  // FIX transparency
  public static final String FREE_TEXT_FIELD1 = "FFT1";
  public static final String FREE_TEXT_FIELD2 = "FFT2";
  public static final String CONTRACT_CATEGORY = "CCat";

  /**
   * Integer codes, not tags: the fill-type values run 1, 2, 3, 5, 6, 7, 8 and then 52, so they are
   * not a contiguous range and cannot index an array sized by their count.
   */
  public static final int PATS_NORMAL_FILL = 1;
  public static final int PATS_EXTERNAL_FILL = 2;
  public static final int PATS_NETTED_FILL = 3;
  public static final int PATS_RETAINED_FILL = 5;
  public static final int PATS_REPLACEMENT_FILL = 6;
  public static final int PATS_GTC_REPLACEMENT_FILL = 7;
  public static final int PATS_PARENT_FILL = 8;
  public static final int WHOLESALE_LEG_FILL = 52;
  
  public static final String ORIGINAL_MESSAGE = "MESSAGE";
  public static final String LOGGED_TIME = "LOGGED_TIME";

  /**
   * Group ids are the ints 0, 1, 2, 400 and 401; the jump from 2 to 400 means a lookup should use
   * a map or switch keyed by the id.
   */
  public static final int FILL_GROUP_ID = 0;
  public static final int LEG_GROUP_ID = 1;
  public static final int ORDER_GROUP_ID = 2;
  public static final int PRISM_LEG_GROUP_ID = 400;
  public static final int LEG_ALLOCATION_GROUP_ID = 401;

  //updates
  public static final String LAST_TRADE_DATE = "LT";

  /**
   * ORDER_UPDATE_TYPE is a third name for "Flg", shared with DOWNLOAD_REQUEST_FLAG and
   * ENABLED_FUNCTIONALITY_FLAG.
   */
  public static final String ORDER_UPDATE_TYPE = "Flg";
  public static final String ORDER_UPDATE_ACTION = "UpA";
  public static final String GT_UPDATE_RELATION = "RLN";

  //strategy
  public static final String STRATEGY_LEG_RATIO_FLAG = "RFg";
  
  //Login
  public static final String API_VERSION = "APIU";

  //Session Level Parameters
  public static final String SENDER_COMP_ID = "SCId";
  public static final String TARGET_COMP_ID = "TCId";

  //Capability Parameters
  public static final String FRACTIONAL_PRICES = "FrPr";
  public static final String IMPLIED_PRICES = "ImPr";
  public static final String UNSOLICITED_CLORDID = "UnOID";
  public static final String UNSOLICITED_ORDERS = "UnOr";
  public static final String CANCEL_ON_DISCONNECT = "COD";

  public static final String SCHEDULE = "Schd";
  public static final String MARKET_DATA_LEVEL = "MDLv";
  
  //from GUI to Core
  public static final String MULTIUSER_REQUEST_ID = "RqID";

  //JTrader Admin
  public static final String REQUEST_ID = "RequestID";
  /**
   * From REQUEST_ID down to SUSPEND_WHILE_HUNG the keys are long readable words rather than short
   * tags; they are still matched as exact strings, so any sender must reproduce each value
   * character for character.
   */
  public static final String PRISM_ADMIN = "PrismAdmin";
  public static final String ACTUAL_MESSAGE_ID = "ActualMsg";
  public static final String TEMPLATE_ID = "TemplageID";
  public static final String NUMBER_OF_LEGS = "NumLegs";
  public static final String PRICING_VALUE = "PricingValue";
  public static final String HOT_ZONE_SIZE = "HotZoneSize";
  public static final String COLOR = "Colour";
  public static final String DEPTH_LEVEL = "DepthLevel";
  public static final String SETTLEMENT_USED = "SettlementUsed";
  public static final String SHADOW_ON_FILL = "ShadowOnFill";
  public static final String VOLUME_TRACKER = "VolumeTracker";
  public static final String PUBLIC = "Public";
  public static final String PRINCIPAL = "Principal";
  public static final String VOLUME_RATIO = "VolumeRatio";
  public static final String PRICE_RATIO = "PriceRatio";
  public static final String LEG_ORDER_TYPE = "LegOrderType";
  public static final String VOLUME_PROTECTION = "VolumeProtection";
  public static final String USE_IMPLIED = "UseImplied";
  public static final String OFFSET_TICKS = "OffsetTicks";
  public static final String HOT_ZONE_RECALC = "HotZoneRecalc";
  public static final String COLD_ZONE_RECALC = "ColdZoneRecalc";
  public static final String ROUNDING = "Rounding";
  public static final String OWNER = "Owner";
  public static final String ENABLED = "Enabled";
  public static final String OID_LIST = "OIDList";
  public static final String HIDE_IN_COLD_ZONE = "HideInColdZone";
  public static final String SUSPEND_WHILE_HUNG = "SuspendWhileHung";

  public static final String USER_GUI = "GUI";
  public static final String USER_FUNCTION_ID = "FnId";
  /**
   * IS_LICENCE ("IsLic") and LICENCE_OK ("LicOK") are separate keys from LICENCE ("Lnc").
   */
  public static final String IS_LICENCE = "IsLic";
  public static final String LICENCE_OK = "LicOK";
  
  public static final String RISK_SESSION_ID = "SessID";
  
  public static final String ORDERTYPE_ENABLED = "Enb";

  public static final String AGGRESSOR_INDICATOR = "Aggr";
  
  
  //MIFID II Fields
  public static final String CLIENTID_SHORTCODE = "CLID";
  /**
   * CLIENTID_SHORTCODE ("CLID"), CLIENTID_TYPE ("CLIDT") and CLIENT_ID ("CID") share a stem but
   * are three separate keys.
   */
  public static final String CLIENTID_TYPE = "CLIDT";
  public static final String COMMODITY_DERIVATE_INDICATOR = "CDInd";
  public static final String DEA = "DEA";
  public static final String EXECUTION_DECISION = "ExecD";
  /**
   * Decision pairs: EXECUTION_DECISION and INVESTMENT_DECISION end in "D", and their _TYPE
   * partners end in "T".
   */
  public static final String EXECUTION_DECISION_TYPE= "ExecT";
  public static final String INVESTMENT_DECISION = "InvD";
  public static final String INVESTMENT_DECISION_TYPE= "InvT";
  public static final String LIQUIDITY_PROVIDER = "LiqP";
  public static final String SHORT_SELLING = "Ssell";
  public static final String TRADING_CAPACITY = "TCap";
  public static final String WAIVER_FLAG = "WFlg";
  //ancillary trading
  public static final String ANCILLARY_TRADING = "AncT";
  
  /**
   * Timestamp tags combine "rq" or "rs" (request or response, by their names) with "ITS" or "OTS"
   * (in or out), e.g. "rqITS" and "rsOTS".
   */
  public static final String REQUEST_IN_TIMESTAMP = "rqITS";
  public static final String REQUEST_OUT_TIMESTAMP = "rqOTS";
  public static final String RESPONSE_IN_TIMESTAMP = "rsITS";
  public static final String REPSONSE_OUT_TIMESTAMP = "rsOTS";
  public static final String EXTENDED_TXT = "exTxt";
  public static final String FILL_TIMESTAMP = "fTS";
  public static final String CONTINUOUS_TRADING = "CT";
  
  public static final String CLIENT_JAVA_VERSION = "JV";
  
  /**
   * Each constant carries a numeric id, set once in the constructor and exposed through getGuiId;
   * NOGUI 0, PROMARK 1 and JTRADER 2 equal their ordinal() values, but callers reading getGuiId
   * keep the ids stable if constants are reordered or inserted.
   */
  public static enum UserGui{
	  NOGUI (0), PROMARK (1), JTRADER (2);

	  private UserGui (int gui){
		  this.guiId = gui;
	  }

	  /**
	   * Assigned only in the constructor, so each constant's id is fixed for the life of the
	   * program even though the field is not final.
	   */
	  private int guiId;

	public int getGuiId() {
		return guiId;
	}
  
	  
  }
  
  

}
