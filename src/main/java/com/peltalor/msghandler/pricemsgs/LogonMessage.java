/*
 * Builds and reads the fixed 127-byte logon record. It holds version numbers, a link id, the
 * environment, the handshake frequency, four flag fields, a 6-byte spare gap, the API user, the
 * API version and a token. Field values start from the class constants. The four-argument
 * constructor overrides the frequency, environment and user, and optionally the API version and
 * token; init restores the constants. parse reads the fields from offset 0 in declaration order,
 * while write puts the same sequence at offset 2.
 */
package com.peltalor.msghandler.pricemsgs;

import com.peltalor.msghandler.MessageException;
import com.peltalor.util.EnvironmentType;
import com.peltalor.util.JnlpAwareProperties;
import com.peltalor.util.dingo.DisplayState;

/**
 * The Logon Message field definition
 */
public class LogonMessage extends PriceMessage {
	public static final String COPYRIGHT = "Copyright (c) Example Vendor Ltd 2000-2005";
	static final int MESSAGE_ID_SIZE = 4;
	static final int MAJOR_VERSION_SIZE = 4;
	static final int MINOR_VERSION_SIZE = 4;
	static final int LINK_ID_SIZE = 8;
	static final int ENVIRONMENT_ID_SIZE = 6;
	static final int HANDSHAKE_FREQUENCY_SIZE = 6;
	static final int ENABLE_DOM_SIZE = 1;
	static final int ENABLE_API_DET_SIZE = 1;
	static final int ENABLE_TOKEN_SIZE = 1;
	static final int ENABLE_PRICE_TYPES_SIZE = 1;
	static final int SPARE = 6;
	static final int API_USER_SIZE = 10;
	static final int API_VERSION_SIZE = 25;
	static final int TOKEN_SIZE = 50;
	/**
	 * Sums to 127: 4 + 4 + 4 + 8 + 6 + 6 + 1 + 1 + 1 + 1 + 6 + 10 + 25 + 50.
	 */
	static final int MESSAGE_LENGTH = MESSAGE_ID_SIZE + MAJOR_VERSION_SIZE + MINOR_VERSION_SIZE +
	 				   LINK_ID_SIZE + ENVIRONMENT_ID_SIZE + HANDSHAKE_FREQUENCY_SIZE +
					   ENABLE_DOM_SIZE + ENABLE_API_DET_SIZE + ENABLE_TOKEN_SIZE + 
					   ENABLE_PRICE_TYPES_SIZE + SPARE + API_USER_SIZE +
					   API_VERSION_SIZE + TOKEN_SIZE;
	
	static final int MAJOR_VERSION = 2;
	static final int MINOR_VERSION = 10;
	static final String LINK_ID = "PATSAPI";
	static final String ENV = "TEST";
	static final int HANDSHAKE_FREQ = 5000;
	static final boolean ENABLE_DOM = true;
	static final boolean USE_TOKEN = false;
	static final int ENABLE_PRICE_TYPES = 2;
	static final String API_VERSION = "5.0";
	static final String TOKEN = "                                                  ";
	
	private int majorVersion = MAJOR_VERSION;
	private int minorVersion = MINOR_VERSION;
	private String linkId = LINK_ID;
	private String environment = ENV;
	private int handshakeFrequency = HANDSHAKE_FREQ;
	private boolean enableDom = ENABLE_DOM;
	/**
	 * Turned on only when the constructor receives a non-null API version; init sets it back to
	 * false.
	 */
	private boolean enableApiDetails = false;
	private int enablePriceTypes = ENABLE_PRICE_TYPES;
	/**
	 * Turned on only when the PriceToken property is present; init sets it back to false.
	 */
	private boolean useToken = USE_TOKEN;
	private String apiVersion = API_VERSION;
	private String token = "";
	/**
	 * Left null by the no-argument constructor and by init.
	 */
	private String apiUser;
	
	public LogonMessage() {
		super(CLIENT_SYNCH_ID);
	}
	
	/**
	 * Builds a logon message with the given parameters.
	 * A "PriceToken" property, if set, enables the token.
	 */
	public LogonMessage(int frequency, EnvironmentType envType, String apiVersion, String apiUser) {
		super(CLIENT_SYNCH_ID);
		this.apiUser = apiUser;
		
		// Any non-null property value, even an empty string, turns the token on and becomes the
		// token text.
		String token = JnlpAwareProperties.getProperty("PriceToken");
		if (token != null) {
			this.useToken = true;
			this.token = token;
		}
		
		this.handshakeFrequency = frequency;
		// The enum's toString text becomes the environment, which has a 6-byte field on the wire.
		environment = envType.toString();
		
		if (apiVersion != null) {
			this.apiVersion = apiVersion;
			this.enableApiDetails = true;
		}
	}
	
	@Override
	public void parse(byte[] buffer) throws MessageException {
		int curPos = 0;

		messageId = readInt(buffer, curPos, MESSAGE_ID_SIZE);				
		curPos += MESSAGE_ID_SIZE;
		
		majorVersion = readInt(buffer, curPos, MAJOR_VERSION_SIZE);		
		curPos += MAJOR_VERSION_SIZE;
		
		minorVersion = readInt(buffer, curPos, MINOR_VERSION_SIZE);		
		curPos += MINOR_VERSION_SIZE;
		
		linkId = readString(buffer, curPos, LINK_ID_SIZE);		
		curPos += LINK_ID_SIZE;
		
		environment = readString(buffer, curPos, ENVIRONMENT_ID_SIZE);		
		curPos += ENVIRONMENT_ID_SIZE;
		
		handshakeFrequency = readInt(buffer, curPos, HANDSHAKE_FREQUENCY_SIZE);		
		curPos += HANDSHAKE_FREQUENCY_SIZE;
		
		enableDom = readBoolean(buffer, curPos, ENABLE_DOM_SIZE);		
		curPos += ENABLE_DOM_SIZE;
		
		enableApiDetails = readBoolean(buffer, curPos, ENABLE_API_DET_SIZE);		
		curPos += ENABLE_API_DET_SIZE;
		
		useToken = readBoolean(buffer, curPos, ENABLE_TOKEN_SIZE);		
		curPos += ENABLE_TOKEN_SIZE;
		
		enablePriceTypes = readInt(buffer, curPos, ENABLE_PRICE_TYPES_SIZE);		
		curPos += ENABLE_PRICE_TYPES_SIZE;
		// The 6 spare bytes at offsets 36 to 41 are skipped rather than read, so the API user
		// starts at offset 42 and the token at 77.
		curPos += SPARE;
		
		apiUser = readString(buffer, curPos, API_USER_SIZE);		
		curPos += API_USER_SIZE;
		
		apiVersion = readString(buffer, curPos, API_VERSION_SIZE);		
		curPos += API_VERSION_SIZE;
		
		token = readString(buffer, curPos, TOKEN_SIZE);		
	}
	
	@Override
	public int write(byte[] buffer) throws MessageException {
		int curPos = 2;
		writeInt(buffer, curPos, MESSAGE_ID_SIZE, messageId);
		curPos += MESSAGE_ID_SIZE;
		
		writeInt(buffer, curPos, MAJOR_VERSION_SIZE, majorVersion);
		curPos += MAJOR_VERSION_SIZE;
		writeInt(buffer, curPos, MINOR_VERSION_SIZE, minorVersion);
		curPos += MINOR_VERSION_SIZE;
		writeString(buffer, curPos, LINK_ID_SIZE, linkId);
		curPos += LINK_ID_SIZE;
		writeString(buffer, curPos, ENVIRONMENT_ID_SIZE, environment);		
		curPos += ENVIRONMENT_ID_SIZE;
		writeInt(buffer, curPos, HANDSHAKE_FREQUENCY_SIZE, handshakeFrequency);		
		curPos += HANDSHAKE_FREQUENCY_SIZE;
		writeBoolean(buffer, curPos, ENABLE_DOM_SIZE, enableDom);		
		curPos += ENABLE_DOM_SIZE;
		writeBoolean(buffer, curPos, ENABLE_API_DET_SIZE, enableApiDetails);
		curPos += ENABLE_API_DET_SIZE;
		
		writeBoolean(buffer, curPos, ENABLE_TOKEN_SIZE, useToken);		
		curPos += ENABLE_TOKEN_SIZE;
		writeInt(buffer, curPos, ENABLE_PRICE_TYPES_SIZE, enablePriceTypes);
		curPos += ENABLE_PRICE_TYPES_SIZE;
		// The spare bytes are skipped here too, so they keep whatever the buffer already held.
		curPos += SPARE;
		writeString(buffer, curPos, API_USER_SIZE, apiUser);		
		curPos += API_USER_SIZE;
		writeString(buffer, curPos, API_VERSION_SIZE, apiVersion);		
		curPos += API_VERSION_SIZE;
		writeString(buffer, curPos, TOKEN_SIZE, token);		
		
		// Returns the fixed field total, 127, rather than curPos. The token written last ends at
		// offset 129, because writing began at 2.
		return MESSAGE_LENGTH;
	}
	
	@Override
	public boolean matchesFilter(DisplayState displayState) {
		return false;
	}
	
	@Override
	public void init() {
		majorVersion = MAJOR_VERSION;
		minorVersion = MINOR_VERSION;
		linkId = LINK_ID;
		environment = ENV;
		handshakeFrequency = HANDSHAKE_FREQ;
		enableDom = ENABLE_DOM;
		enableApiDetails = false;
		enablePriceTypes = ENABLE_PRICE_TYPES;
		useToken = USE_TOKEN;
		apiVersion = API_VERSION;
		// The token returns to an empty string, not the 50-character TOKEN constant.
		token = "";
		apiUser = null;
	}
}
