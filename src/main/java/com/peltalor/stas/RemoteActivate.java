/*
 * Order message of type MSG_API_REMOTE_ACTIVATE; its handler registers the class for that type and
 * names the "OID" field, and the constructor passes the type to AbstractStasOrderObject.
 */
package com.peltalor.stas;

import org.apache.log4j.Logger;

public class RemoteActivate extends AbstractStasOrderObject {
	private static final Logger logger = Logger.getLogger(RemoteActivate.class);
    public static MessageType<RemoteActivate> MESSAGE_HANDLER = new ClassMessageHandler2<RemoteActivate>(RemoteActivate.class, "OID", StasMessage.MSG_API_REMOTE_ACTIVATE);

    public RemoteActivate() {
        super(StasMessage.MSG_API_REMOTE_ACTIVATE);
    }
}
