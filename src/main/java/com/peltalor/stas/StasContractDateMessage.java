/*
 * Contract date variant for message 3689 that adds a lookup key built from the first externals.
 */
package com.peltalor.stas;

import org.apache.log4j.Logger;

public class StasContractDateMessage extends STASContractDate {
    private static Logger logger =  Logger.getLogger(StasContractDateMessage.class);

    public StasContractDateMessage() {
        super("3689");
    }

    public StasContractDateMessage(String messageId) {
        super(messageId);
    }

    public static MessageType<StasContractDateMessage> MESSAGE_HANDLER =
            new ClassMessageHandler2<StasContractDateMessage>(StasContractDateMessage.class, null, "3689");

    public String getLookupKey() {
        //The exchange part of the lookup key is in lower case; the contract code is cut to 6 characters.
        Externals two = getFirstExternals();
        String shortContract = two.getContractCode();
        if (shortContract != null && shortContract.length() > 6) shortContract = shortContract.substring(0, 6);
        // Needs at least one externals, since getFirstExternals returns null otherwise. Example:
        // exchange XYZ, contract type F and code ABCDEFGH give xyz/F/ABCDEF; a null code appears
        // as the text null.
        return getExchange3().toLowerCase() + "/" + two.getContractType() + "/" + shortContract;
    }
}
