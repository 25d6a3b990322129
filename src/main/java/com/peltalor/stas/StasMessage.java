package com.peltalor.stas;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import com.peltalor.util.dingo.MessageHeader;

import org.apache.log4j.Logger;

/**
 * A simple tag/value protocol separated by a delimiter.
 */
public final class StasMessage implements Serializable {

	private static final Logger logger = Logger.getLogger(StasMessage.class);

	private static final byte TAG_VALUE_DELIMITER = 0x01; // soh
	private static final byte TAG_VALUE_SEPARATOR = '=';
	private static final String TAG_VALUE_SEPARATOR_STRING = "=";
	private static final String START_GROUP = "<SG";
	private static final String END_GROUP = "EG>";
	private static final String ARROW = "->";
	private static final String SUB_MESSAGE_START_PREFIX = "    START_SUBMESSAGE.";
	private static final String SUB_MESSAGE_END_PREFIX = "    END_SUBMESSAGE.";
	private static final String GROUP_PREFIX = "    SUBGROUP";
	private static final String MULTI_VALUE_PREFIX = "    MULTI_VALUE";
	private static final String PAIRS_SEPARATOR_REGEX = "\\|";
	private static final String EOL = "\r\n";

	public static final String MSG_LOOPBACK = "3001";
	public static final String MSG_END_OF_DAY = "3002";
	public static final String MSG_END_OF_WEEK = "3003";
	/// <summary>Client sends an order to STAS</summary>
	public static final String MSG_API_NEW_ORDER = "3301";
	/// <summary>Client sends an amend or suspend or un-suspend order to STAS</summary>
	public static final String MSG_API_AMEND_ORDER = "3302";
	/// <summary>Client sends an cancel order to STAS</summary>
	public static final String MSG_API_CANCEL_ORDER = "3303";
	/// <summary>Client sends an query order to STAS</summary>
	public static final String MSG_API_QUERY_ORDER = "3304";
	// <summary>Client sends a cancel download request to STAS</summary>
	public static final String MSG_API_CANCEL_DOWNLOAD = "3305";
	/** Client sends usermessage acknowledgement to STAS */
	public static final String MSG_API_USERMESSAGE_ACK = "3306";
	/** Client sends remote activate message to STAS */
	public static final String MSG_API_REMOTE_ACTIVATE = "3307";
	/** Client sends remote deactivate message to STAS */
	public static final String MSG_API_REMOTE_DEACTIVATE = "3308";
	/** Client sends create inactive order message to STAS */
	public static final String MSG_API_REMOTE_CREATE_INACTIVE_ORDER = "3309";
	/** Client sends off markert trade message to STAS */
	public static final String MSG_API_OFF_MARKET_TRADE = "3310";
	/** Client sends id preallocation request */
	public static final String MSG_API_PREALLOCATE_ID_REQ = "3341";
	/** Client sends report request */
	public static final String MSG_API_REPORT_REQ = "3342";
	/** Handshake is received in response with the Version */
	public static final String MSG_API_HANDSHAKE = "3361";
	/** Client sends login to STAS */
	public static final String MSG_API_LOGIN = "3362";
	/** Client sends logoff to STAS */
	public static final String MSG_API_LOGOFF = "3363";
	/** Client sends bandwidth change requests to STAS */
	public static final String MSG_API_BANDWIDTH = "3364";
	/** Client sends strategy creation request */
	public static final String MSG_API_STRATEGY_CREATION = "3365";
	/// <summary>STAS sends an order to the client</summary>
	public static final String MSG_STAS_ORDER = "3601";
	/// <summary>STAS sends fill/confirmation to the client</summary>
	public static final String MSG_STAS_FILL = "3602";
	/// <summary>STAS sends usermessage to the client</summary>
	public static final String MSG_STAS_USERMESSAGE = "3603";
	/// <summary>STAS sends data download complete message to the client</summary>
	public static final String MSG_STAS_DOWNLOAD_COMPLETE = "3620";
	/// <summary>STAS sends report download complete message to the client</summary>
	public static final String MSG_STAS_REPORT_DOWNLOAD_COMPLETE = "3621";
	/// <summary>STAS sends response to preallocation id request to the client</summary>
	public static final String MSG_STAS_PREALLOCATE_ID_RSP = "3622";
	/// <summary>STAS sends reset message to the client</summary>
	public static final String MSG_STAS_DATA_RESET = "3623";
	/// <summary>STAS sends handshake to the client</summary>
	public static final String MSG_STAS_HANDSHAKE = "3624";
	/// <summary>STAS sends login success message to the client</summary>
	public static final String MSG_STAS_LOGIN_SUCCESS = "3625";
	/// <summary>STAS sends login failed message to the client</summary>
	public static final String MSG_STAS_LOGIN_FAILED = "3626";
	/// <summary>STAS sends force logout message to the client</summary>
	public static final String MSG_STAS_FORCED_LOGOUT = "3627";
	/** STAS sends strategy creation successful message to the client */
	public static final String MSG_STAS_STRATEGY_CREATION_OK = "3628";
	/** STAS sends strategy creation failed message to the client */
	public static final String MSG_STAS_STRATEGY_CREATION_FAILED = "3629";
	/// <summary>STAS sends a change of commodity</summary>
	public static final String MSG_STAS_COMMODITY = "3655";
	/// <summary>STAS sends an update for commodity</summary>
	public static final String MSG_STAS_COMMODITY_UPD = "3656";
	/// <summary>STAS sends a delete of commodity</summary>
	public static final String MSG_STAS_COMMODITY_DEL = "3657";
	/// <summary>STAS sends a change of contract date</summary>
	public static final String MSG_STAS_CONTRACT_DATE = "3658";
	/// <summary>STAS sends an update for contract date</summary>
	public static final String MSG_STAS_CONTRACT_DATE_UPD = "3659";
	/// <summary>STAS sends a delete of contract date</summary>
	public static final String MSG_STAS_CONTRACT_DATE_DEL = "3660";
	/// <summary>STAS sends a change of exchange rate</summary>
	public static final String MSG_STAS_EXCHANGE_RATE = "3661";
	/// <summary>STAS sends an update for exchange rate</summary>
	public static final String MSG_STAS_EXCHANGE_RATE_UPD = "3662";
	/// <summary>STAS sends a delete of exchange rate</summary>
	public static final String MSG_STAS_EXCHANGE_RATE_DEL = "3663";
	/// <summary>STAS sends a change of exchange</summary>
	public static final String MSG_STAS_EXCHANGE = "3664";
	/// <summary>STAS sends an update for exchange</summary>
	public static final String MSG_STAS_EXCHANGE_UPD = "3665";
	/// <summary>STAS sends a delete of exchange</summary>
	public static final String MSG_STAS_EXCHANGE_DEL = "3666";
	/// <summary>STAS sends a change of order type</summary>
	public static final String MSG_STAS_ORDER_TYPE = "3667";
	/// <summary>STAS sends an update for order type</summary>
	public static final String MSG_STAS_ORDER_TYPE_UPD = "3668";
	/// <summary>STAS sends a delete of order type</summary>
	public static final String MSG_STAS_ORDER_TYPE_DEL = "3669";
	/// <summary>STAS sends a change of rating</summary>
	public static final String MSG_STAS_RATING = "3670";
	/// <summary>STAS sends a on change of margin</summary>
	public static final String MSG_STAS_MARGIN = "3673";
	/// <summary>STAS sends an update for margin</summary>
	public static final String MSG_STAS_MARGIN_UPD = "3674";
	/// <summary>STAS sends a delete of margin</summary>
	public static final String MSG_STAS_MARGIN_DEL = "3675";
	/// <summary>STAS sends a change of sod position</summary>
	public static final String MSG_STAS_SOD_POSITION = "3676";
	/// <summary>STAS sends an update for sod position</summary>
	public static final String MSG_STAS_SOD_POSITION_UPD = "3677";
	/// <summary>STAS sends a delete of sod position</summary>
	public static final String MSG_STAS_SOD_POSITION_DEL = "3678";
	/// <summary>STAS sends a change of trader account</summary>
	public static final String MSG_STAS_TRADER_ACCOUNT = "3679";
	/// <summary>STAS sends an update for trader account</summary>
	public static final String MSG_STAS_TRADER_ACCOUNT_UPD = "3680";
	/// <summary>STAS sends a delete of trader account</summary>
	public static final String MSG_STAS_TRADER_ACCOUNT_DEL = "3681";
	/// <summary>STAS sends price insert message</summary>
	public static final String MSG_STAS_PRICE_INSERT = "3688";
	/// <summary>STAS sends option group reference data</summary>
	public static final String MSG_STAS_OPTION_GROUP = "3689";
	/// <summary>STAS sends a change of global trader status</summary>
	public static final String MSG_STAS_GT_STATUS_UPDATE = "3701";
	//Prices
	public static final String MSG_API_PRICESUBSCRIPTION = "PSUB";
	public static final String MSG_STAS_PRICE = "PUPD";
	//PRISM
	public static final String MSG_PRISM_DOWNLOAD_REQUEST = "4326";
	public static final String MSG_PRISM_DOWNLOAD_COMPLETE = "4620";
	public static final String MSG_PRISM_REPORTS_REQUEST = "4342";
	public static final String MSG_PRISM_REPORTS_COMPLETE = "4621";
	public static final String MSG_CREATE_PRISM_TEMPLATE = "4365";
	public static final String MSG_UPDATE_PRISM_TEMPLATE = "4366";
	public static final String MSG_DELETE_PRISM_TEMPLATE = "4367";
	public static final String MSG_PRISM_TEMPLATE_CREATION_SUCCESS = "4628";
	public static final String MSG_PRISM_TEMPLATE_CREATION_FAILURE = "4629";
	public static final String MSG_PRISM_TEMPLATE = "4658";
	public static final String MSG_PRISM_TEMPLATE_UPDATE = "4659";
	public static final String MSG_PRISM_TEMPLATE_DELETE = "4660";
	public static final String MSG_PRISM_DOWNLOAD_ITEM = "4000";
	public static final String MSG_PRISM_STOP_ORDER = "4001";
	public static final String MSG_PRISM_START_ORDER = "4002";
	public static final String MSG_NEW_RISK_ALLOCATION = "4003";
	public static final String MSG_AMEND_RISK_ALLOCATION = "4004";
	public static final String MSG_RISK_ALLOCATION_APPROVED = "4005";
	public static final String MSG_RISK_ALLOCATION_REJECTED = "4006";
	/// <summary>STAS sends a start end of session process message to the client</summary>
	public static final String MSG_START_EOS = "3750";
	/// <summary>STAS sends a data synchronisation request message to the client</summary>
	public static final String MSG_START_EOS_DATA_SYNC = "3760";
	/// <summary>STAS sends a adjustment message to the client</summary>
	public static final String MSG_SODNLV_ADJUSTMENT = "3770";
	/// <summary>STAS sends a end data synchronisation message to the client</summary>
	public static final String MSG_END_EOS_DATA_SYNC = "3780";
	/// <summary>STAS sends a end end of session process message to the client</summary>
	public static final String MSG_END_EOS = "3790";
	//TAG USER
	/// <summary>STAS sends a tag user update to the client</summary>
	public static final String MSG_STAS_TAG_USER_INSERT = "3700";
	/// <summary>STAS sends a tag user delete to the client</summary>
	public static final String MSG_STAS_TAG_USER_DELETE = "3705";
	/// <summary>STAS sends a ta of tag user update to the client</summary>
	public static final String MSG_STAS_TAG_TA_INSERT = "3702";
	/// <summary>STAS sends a ta of tag user delete to the client</summary>
	public static final String MSG_STAS_TAG_TA_DELETE = "3703";
	/// <summary>STAS sends tag user data</summary>
	public static final String MSG_STAS_TAG_USERS = "4701";
	/// <summary>STAS sends tag ta data</summary>
	public static final String MSG_STAS_TAG_TAS = "4711";
	/// <summary>STAS sends tag ta ccat data</summary>
	public static final String MSG_STAS_TA_CCAT = "4721";
	public static final String MSG_STAS_EX_CON_CCAT = "4731";
	/// <summary>STAS sends a PATS user update to the client</summary>
	public static final String MSG_STAS_PATS_USER_INSERT = "4801";
	public static final String MSG_STAS_PATS_USER_UPDATE = "4802";
	public static final String MSG_STAS_PATS_USER_DELETE = "4803";
	public static final String MSG_STAS_USER_ATTRIBUTE_INSERT = "4820";
	public static final String MSG_STAS_USER_ATTRIBUTE_DELETE = "4821";
	public static final String MSG_STAS_OT_CONFIG_INSERT = "3652";
	public static final String MSG_STAS_OT_CONFIG_UPDATE = "3653";
	public static final String MSG_STAS_OT_CONFIG_DELETE = "3654";

	private static final int hashSG = START_GROUP.hashCode();
	private static final int hashEG = END_GROUP.hashCode();
	private static final int hashPreAlloc = MSG_STAS_PREALLOCATE_ID_RSP.hashCode();
	private static final int hashGtStaus = MSG_STAS_GT_STATUS_UPDATE.hashCode();

	private final Map<String, String> fields = new HashMap<String, String>();
	private final List<String> fieldOrder = new LinkedList<String>();
	private final List<IndexedConnection> subMessages = new LinkedList<IndexedConnection>();
	private IndexedConnection currentGroup = null;
	/**
	 * this is a map of a list of values, to support repeating fields like OrderID
	 */
	private Map<String, List<String>> multiValues;
	public MessageHeader handler;

	public StasMessage() {
	}

	public StasMessage(String msgId) {
		setField("Msg", msgId);

	}

	public void setField(String tag, String value) {
		int hashCode = tag.hashCode();
		if (currentGroup != null) {
			currentGroup.sendMessage(tag, value);
			if (currentGroup.isSkipped()) {
				currentGroup = null;
			}
		} else if (hashCode == hashSG && tag.equals(START_GROUP)) {
			currentGroup = new IndexedConnection(new StasMessage(), Integer.parseInt(value));//handle recursively indexed ...
			subMessages.add(currentGroup);
		} else if (hashCode == hashEG && tag.equals(END_GROUP)) {
			logger.error("out of synch");
		} else if (isMultiValueTag(tag)) {
			if (multiValues == null) {
				multiValues = new HashMap<String, List<String>>();
			}
			List<String> list = multiValues.get(tag);
			if (list == null) {
				list = new ArrayList<String>();
				if (multiValues.put(tag, list) == null) {
					fieldOrder.add(tag);
				}
			}
			if (value != null) {
				list.add(value);
			}
		} else if (value == null) {
			fields.remove(tag);
		} else if (fields.put(tag, value) == null) {
			fieldOrder.add(tag);
		}
	}

	public String getField(String field) {
		return fields.get(field);
	}

	public void parseMessage(byte[] dingoFields, int length) {
		int tagStart = 0;
		for (int offset = 0; offset <= length && offset < dingoFields.length; offset++) {
			if (dingoFields[offset] == TAG_VALUE_DELIMITER && offset > tagStart) {
				String pair = new String(dingoFields, tagStart, offset - tagStart);
				// ignore empty tags
				if (pair.length() > 2) {
					String key;
					String val;
					int at = pair.indexOf(TAG_VALUE_SEPARATOR_STRING);
					if (at > 0) {
						key = pair.substring(0, at);
						val = pair.substring(at + 1, pair.length());
					} else {
						key = pair;
						val = "";
					}
					setField(key, val);
				}
				tagStart = offset + 1;
			}
		}
	}

	public int serialize(byte[] buffer, int offset) {
		offset = writeFields(buffer, offset, fields, fieldOrder);
		for (IndexedConnection sub : subMessages) {
			offset = writeField(buffer, START_GROUP, "" + sub.getIndex(), offset);
			offset = sub.getConnection().serialize(buffer, offset);
			offset = writeField(buffer, END_GROUP, "" + sub.getIndex(), offset);
		}
		if (multiValues != null) {
			for (String tag : multiValues.keySet()) {
				offset = writeList(buffer, tag, multiValues.get(tag), offset);
			}
		}
		writeLength(buffer, offset - 2);
		return offset;
	}

	private static int writeList(byte[] buffer, String tag, List<String> vals, int offset) {
		for (String val : vals) {
			offset = writeField(buffer, tag, val, offset);
		}
		return offset;
	}

	private static int writeFields(byte[] buffer, int offset, Map<String, String> fields, Collection<String> keys) {
		for (String key : keys) {
			String val = fields.get(key);
			if (val != null && val.length() > 0) {
				offset = writeField(buffer, key, val, offset);
			}
		}
		return offset;
	}

	private static int writeField(byte[] buffer, String key, String val, int offset) {
		byte[] keyBA = key.getBytes();
		byte[] valBA = val.getBytes();
		for (byte aKeyBA : keyBA) {
			buffer[offset++] = aKeyBA;
		}
		buffer[offset++] = TAG_VALUE_SEPARATOR;
		for (byte aValBA : valBA) {
			buffer[offset++] = aValBA;
		}
		buffer[offset++] = TAG_VALUE_DELIMITER;
		return offset;
	}

	private static void writeLength(byte[] buffer, int length) {
		buffer[0] = (byte) (length >> 8 & 0xFF);
		buffer[1] = (byte) (length & 0xFF);
	}

	private boolean isMultiValueTag(String tag) {
		String msgId = getField("Msg");
		if (msgId != null && ((hashPreAlloc == msgId.hashCode() && msgId.equals(MSG_STAS_PREALLOCATE_ID_RSP))
				|| (hashGtStaus == msgId.hashCode() && msgId.equals(MSG_STAS_GT_STATUS_UPDATE)))) {
			return tag.equals("OID");
		}
		return false;
	}

	public List<String> getMultiValues(String tag) {
		return multiValues == null ? null : multiValues.get(tag);
	}

	public void setMultiValues(String tag, List<String> value) {
		if (multiValues == null) {
			multiValues = new HashMap<String, List<String>>();
		}
		multiValues.put(tag, value);
	}

	public List<IndexedConnection> getSubMessages() {
		return subMessages;
	}

	public void addSubMessage(StasMessage subMessage, int index) {
		subMessages.add(new IndexedConnection(subMessage, index));
		// sub messages carry no message id of their own
		subMessage.fields.remove("Msg");
		subMessage.fieldOrder.remove("Msg");
	}

	public void setFieldInSubMessages(String tag, String value) {
		for (IndexedConnection subMessage : subMessages) {
			subMessage.getConnection().setField(tag, value);
		}
	}

	public void removeField(String tag) {
		fields.remove(tag);
		fieldOrder.remove(tag);
	}

	public boolean isGroupOpen() {
		return currentGroup != null;
	}

	public void clearSubMessages() {
		subMessages.clear();
	}

	public StasMessage copy() {
		StasMessage result = new StasMessage();
		List<IndexedConnection> subMessages = getSubMessages();

		result.fields.putAll(this.fields);
		result.fieldOrder.addAll(this.fieldOrder);
		for (IndexedConnection subMessage : subMessages) {
			result.addSubMessage(subMessage.getConnection().copy(), subMessage.getIndex());
		}
		if (this.multiValues != null) {
			for (Map.Entry<String, List<String>> entry : this.multiValues.entrySet()) {
				result.setMultiValues(entry.getKey(), new ArrayList<String>(entry.getValue()));
			}
		}

		return result;
	}
}
