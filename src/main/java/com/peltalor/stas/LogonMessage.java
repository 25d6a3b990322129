/*
 * Builds the logon request "3362". The full constructor fills in the user, the encrypted password
 * fields, heartbeat interval, account, versions, client group, the API version "8.5", the JVM
 * version and an integer flag word. Login options are single bits in the flags field. The bit
 * setters change that field only in memory; it reaches "Flg" only through setReconnection, the two
 * sequence setters, or writeWithFlags. The sequence setters also turn on the reconnection bit.
 */
package com.peltalor.stas;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.apache.log4j.Logger;

import com.peltalor.api.ApiException2;

public class LogonMessage extends AbstractStasObject {
  static public final MessageType<LogonMessage> MESSAGE_HANDLER=new ClassMessageHandler2<LogonMessage>(LogonMessage.class,  "Usr", "3362");
  private static final Logger logger = Logger.getLogger(LogonMessage.class);
  private static final String DAPI_VERSION="8.5";

  /**
   * This starts with bits 1 to 6 set, so 2+4+8+16+32+64 = 126. LIVE_CLIENT, RECONNECTION and
   * OPTION_RANGE start cleared.
   */
  private int flags = RESET | WANT_ORDERS | WANT_FILLS | WANT_ALERTS | WANT_STRATEGY_CREATION_ORDER_TYPES | IFX_ENABLED;

  static final private int LIVE_CLIENT = 1<<0;
  static final private int RESET = 1<<1;
  static final private int WANT_ORDERS = 1<<2;
  static final private int WANT_FILLS = 1<<3;
  static final private int WANT_ALERTS = 1<<4;
  static final private int WANT_STRATEGY_CREATION_ORDER_TYPES = 1<<5;
  static final private int IFX_ENABLED = 1<<6;
  static final private int RECONNECTION = 1<<7;
  static final private int OPTION_RANGE = 1<<8;

  public LogonMessage() {
    super("3362");
  }

  public LogonMessage(final String user, final String password, final String newPassword, final EncryptionType encryptionType, final String accountId, final int heartbeatInterval, final String appversion,
      final String apiUser, final String otp, final boolean cGgroupNotCustom, final String customizedLogonFlag) throws ApiException2 {
    this(user, password, newPassword, encryptionType, accountId, heartbeatInterval, appversion, apiUser, otp, cGgroupNotCustom, customizedLogonFlag, "", "");
  }

  public LogonMessage(final String loginName, final String password,
      final String newPassword, final EncryptionType encryptionType,
      final String accountId, final int heartbeatInterval,
      final String appversion, final String apiUser, final String otp,
      final boolean cGgroupNotCustom, final String customizedLogonFlag,
      final String eplatformId, final String edatabaseId)
          throws ApiException2 {
    super("3362");
    ensureMessage();
    setField("Usr", loginName);
    // SHAPATS sends the password twice: hashed with SHA256 into "Pwd" and with PATS_SPECIAL into
    // "Pwd2". Every other type fills only "Pwd".
    if (EncryptionType.SHAPATS == encryptionType){
      setField("Pwd", encryptPassword(password, EncryptionType.SHA256, cGgroupNotCustom));
      setField("Pwd2", encryptPassword(password, EncryptionType.PATS_SPECIAL, cGgroupNotCustom));
    } else {
      setField("Pwd", encryptPassword(password, encryptionType, cGgroupNotCustom));
    }
    // A new password is sent only when it is non-empty. It is encrypted with the encryption type
    // exactly as passed in.
    if ((newPassword!=null) && (newPassword.length()>0)) {
      setField("NPw", encryptPassword(newPassword, encryptionType, cGgroupNotCustom));
    }
    // An empty one-time password is still sent; only null skips it.
    if (otp!=null){
      setField("OTP",otp);
    }
    setInt("Frq", heartbeatInterval);
    setField("AID", accountId);
    setField("ApV", appversion);
    setField("CoG", cGgroupNotCustom?"G":"C");
    setField("APIU", apiUser);
    setField("API", DAPI_VERSION);
    setInt("Flg", flags);
    // Null counts as empty. The trimmed value is what gets sent, so " y " becomes "y" in "CT"; any
    // other value leaves "CT" unset.
    final String trimmedFlag = customizedLogonFlag==null?"":customizedLogonFlag.trim();
    if (trimmedFlag.equalsIgnoreCase("Y")){
      setField("CT", trimmedFlag);
    }

    setField("SCId", eplatformId);
    setField("TCId", edatabaseId);
    setField("RqID", loginName);
    setField("JV",System.getProperty("java.version"));
    flags = 0x5c;
  }

  /**
   * Empty or null clear text gives null for a group client, so that password field is set to null;
   * for a custom client it throws. A missing hash algorithm is rethrown as ApiException2 carrying
   * the original message.
   */
  private static String encryptPassword(final String clearText, final EncryptionType encryptionType, final boolean cGgroupNotCustom) throws ApiException2 {
    if ((clearText == null) || (clearText.length() == 0)) {
      if (cGgroupNotCustom) {
        return null;
      }
      throw new ApiException2("Cannot encrypt password. Zero length");
    }
    try {
      return encryptionType.encrypt(clearText);
    } catch (final NoSuchAlgorithmException exception) {
      throw new ApiException2(exception.getLocalizedMessage());
    }
  }

  public String getUser(){
    return getField("Usr");
  }

  @Override
  public void setSequenceNumber(final long sequenceNumber) {
    // Sets the reconnection bit and writes the flag word before storing the sequence in "RSq",
    // which getEndTime reads back.
    setReconnection(true);
    setInt("Flg", flags);
    setField("RSq", Long.toString(sequenceNumber));

  }

  @Override
  public void setSequence(final long sequenceNumber) {
    setReconnection(true);
    setInt("Flg", flags);
    setInt("Flg", flags);
    // The value is stored in "Seq", which getStartTime reads back. Both getters return -1 when
    // their field is missing.
    setField("Seq", Long.toString(sequenceNumber));
  }

  @Override
  public long getStartTime(){
    return getLong("Seq", -1);
  }
  @Override
  public long getEndTime(){
    return getLong("RSq", -1);
  }

  public boolean isLiveClient() {
    return (flags & LIVE_CLIENT)!=0;
  }
  public void setLiveClient(final boolean isLiveClient) {
    // All the bit setters follow the same pattern: OR in the mask to turn a bit on, AND with its
    // complement to turn it off. The change stays in memory until "Flg" is written.
    flags = isLiveClient ? flags | LIVE_CLIENT : flags & ~LIVE_CLIENT;
  }

  public void setOptionRange(final boolean active) {
    flags = active ? flags | OPTION_RANGE : flags & ~OPTION_RANGE;
  }


  public void setReset(final boolean isReset) {
    flags = isReset ? flags | RESET : flags & ~RESET;
  }

  public void setWantStrategyOrderTypes(final boolean isWantStrategyOrderTypes) {
    flags = isWantStrategyOrderTypes ? flags | WANT_STRATEGY_CREATION_ORDER_TYPES : flags & ~WANT_STRATEGY_CREATION_ORDER_TYPES;
  }

  public void setReconnection(final boolean reconnection) {
    // This sets or clears bit 7 (128) and, unlike the other bit setters, writes "Flg" at once. For
    // example, 126 becomes 254, and clearing the bit returns 126.
    flags = reconnection ? flags | RECONNECTION : flags & ~RECONNECTION;
    setInt("Flg", flags);
  }

  public void writeWithFlags(final MessageChannel out, final boolean writeFlagsAsInteger) throws IOException{
    // True writes the whole flag word as an integer. False sends only the live-client bit, as "1"
    // when it is set and null otherwise, and drops every other bit.
    if (writeFlagsAsInteger) {
      setInt("Flg", flags);
    } else {
      String liveClient = null;
      if (isLiveClient()) {
        liveClient = String.valueOf(LIVE_CLIENT);
      }
      setField("Flg", liveClient);
    }

    super.sendTo(out);
  }
  public void setLanguageCode(final String languageCode) {
    setField("Lnc",languageCode);
  }

  public void setDatabaseId(final String databaseId) {
    setField("DBID", databaseId);
  }

  public void setClientGroup(final String clientGroup) {
    setField("CoG", clientGroup);
  }

  public void setTsName(final String name) {
    setField("TsN", name);
  }
}
