/*
 * Answers each externals message delivered through the shared handler by building a contract date
 * from the message's exchange, code, description and externals and sending it straight back on the
 * originating connection. Registration happens in the constructor and lasts until dispose is
 * called, so each relay must be disposed to stop receiving messages.
 */
package com.peltalor.stas.sessionServer;

import com.peltalor.api.Session;
import com.peltalor.stas.ExternalsMessage;
import com.peltalor.stas.ObjectListener;
import com.peltalor.stas.STASContractDate;
import com.peltalor.stas.StasConnection;
import com.peltalor.stas.StasObject;
import com.peltalor.util.Disposable;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Receives externals messages and answers each one, on the connection it came from, with a
 * contract date that carries a fixed expiry and last trade date.
 */
public class ContractDateRelay implements ObjectListener, Disposable {

    private static final String DATE_ONLY_FORMAT_STRING = "yyyyMMdd";
    /**
     * SimpleDateFormat is not thread-safe, so each thread lazily gets its own instance from the
     * ThreadLocal instead of sharing one.
     */
    private static final ThreadLocal<DateFormat> DATE_ONLY_FORMAT =
    		new ThreadLocal<DateFormat>() {
				@Override
				protected synchronized DateFormat initialValue() {
					return new SimpleDateFormat(DATE_ONLY_FORMAT_STRING);
				}
		};
    	
    private StasSessionServer server;
    private Session session;

    public ContractDateRelay(StasSessionServer server) {
        this.server = server;
        session = server.getSession();
        // Listening starts here and continues until dispose removes this instance from the static
        // handler.
        ExternalsMessage.MESSAGE_HANDLER.addListener(this);
    }

    public void publishContractDate(ExternalsMessage msg, StasConnection fromConnection) {
        STASContractDate cd = new STASContractDate();
        cd.setExchange5(msg.getExchange());
        cd.setContract(msg.getCode());
        cd.setContractDate(msg.getCodeDesc());
        cd.setExternals(msg.getExternals());
        // The relayed contract date carries no guid of its own.
        cd.setGuid(null);
        
        try {
            // Expiry and last trade date both come from one fixed literal parsed with the yyyyMMdd
            // pattern, not from the message.
            Date fakeDate = DATE_ONLY_FORMAT.get().parse("20180131");
            cd.setExpiryDate(fakeDate);
            cd.setLastTradeDate(fakeDate);
        } catch (ParseException e) {
            //unreachable
        }
        
        fromConnection.send(cd);
    }

    @Override
    public void dispose() {
        ExternalsMessage.MESSAGE_HANDLER.removeListener(this);
    }

    @Override
    public void newObject(StasObject myObject, StasConnection fromConnection) {
        // The cast throws ClassCastException if the handler ever delivers anything other than an
        // ExternalsMessage.
        publishContractDate((ExternalsMessage) myObject, fromConnection);
    }
}
