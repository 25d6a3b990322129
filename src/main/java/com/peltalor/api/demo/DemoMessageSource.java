/*
 * Stands in for a network message channel. The client reads from an in-memory blocking queue,
 * which is first filled from a recorded message file and later by enqueue calls and by replies to
 * written messages. Writes are inspected rather than sent. An order-id request is answered with
 * twenty preallocated ids, and a price subscription pauses or resumes the random order generator
 * for that tradable. Once the session reports the matching state, the generator starts on its own
 * thread and feeds messages back into this source.
 */
package com.peltalor.api.demo;

import com.peltalor.api.ConnectionStateEvent;
import com.peltalor.api.Session;
import com.peltalor.api.SessionListener;
import com.peltalor.api.Tradable;
import com.peltalor.api.japi.JOrderManager;
import com.peltalor.stas.MessageChannel;
import com.peltalor.stas.OrderEntryMessage;
import com.peltalor.stas.StasMessage;
import com.peltalor.stas.StasPreAllocatedOrderIDs;
import com.peltalor.stas.SubscriptionMessage;
import com.peltalor.util.NamedThreadFactory;
import com.peltalor.util.demo.DemoContext;
import com.peltalor.util.dingo.MessageLogger;
import com.peltalor.util.dingo.MessageLogger.LogMessageTag;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;

public class DemoMessageSource implements MessageChannel {

    private static final Logger logger = Logger.getLogger(DemoMessageSource.class);
    /**
     * Unbounded and thread-safe, so the generator thread, the router and writeMessage can all add
     * messages while the reader blocks in take.
     */
    private BlockingQueue<StasMessage> messageQueue = new LinkedBlockingQueue<StasMessage>();
    private MessageLogger messageLogger;
    private DemoOrderRouter messageRouter;
    private RandomOrderGenerator priceGenerator;
    private ExecutorService executor;
    private Session session;

    public DemoMessageSource(Session session, MessageLogger messageLogger) {
        super();
        this.messageLogger = messageLogger;
        this.session = session;
        messageRouter = new DemoOrderRouter(session, this);
        // Runs after the queue exists and before the listener is registered, so recorded messages
        // are read ahead of anything generated later.
        loadRecordedMessages();

        // Starts the price generator once, on the first matching state change, then unregisters itself.
        session.addOrderListener(new SessionListener() {
            @Override
            public void stateChanged(ConnectionStateEvent evt) {
                if(evt.getSubCode() == 0 &&
                        session.getState() == 3) {
                    priceGenerator = RandomOrderGenerator.getInstance();
                    priceGenerator.setMessageSink(DemoMessageSource.this);
                    priceGenerator.setSession(session);
                    // One named thread runs the generator. Removing the listener right after stops
                    // a later matching event from starting a second generator.
                    executor = Executors.newFixedThreadPool(1, new NamedThreadFactory("DemoPriceMessageGenerator"));
                    executor.execute(priceGenerator);
                    session.removeOrderListener(this);
                }
            }
            @Override
            public void forcedLogout(String message) {
            }
        });
    }

    @Override
    public StasMessage readMessage() throws IOException {
        StasMessage message = null;
        try {
            // Blocks until a message is available. If the wait fails or is interrupted, the
            // exception is swallowed and null is returned to the caller.
            message = messageQueue.take();
        } catch (Exception e) {
        }
        return message;
    }

    @Override
    public void writeMessage(StasMessage message) throws IOException {
        // Messages of type "3341" get a reply, and price subscriptions (those of the STAS demo
        // price feed, which the session server uses) resume or pause the demo's random orders for
        // the contract, as the in-process demo feed does; every other written message is dropped.
        if (message.getField("Msg").compareTo("3341") == 0) {
            List<String> list = preallocateOrderIds();
            // The list is empty when the order queue has no id to peek, and then no reply is
            // queued.
            if (list.size() > 0) {
                StasPreAllocatedOrderIDs ids = new StasPreAllocatedOrderIDs();
                ids.setOrderIds(list);
                enqueue(ids.getStasMessage());
            }
        } else if (StasMessage.MSG_API_PRICESUBSCRIPTION.equals(message.getField("Msg"))) {
            SubscriptionMessage subscription = (SubscriptionMessage) SubscriptionMessage.MESSAGE_HANDLER.getStasObject(message);
            Tradable tradable = session.getDataSource().getTradable(
                    subscription.getExchange() + '/' + subscription.getCode() + '/' + subscription.getCodeDesc());
            // Unsubscribing pauses generation for the tradable and subscribing resumes it. The
            // tradable is looked up by exchange, code and description joined with slashes.
            RandomOrderGenerator.getInstance().setPaused(tradable, !subscription.isSubscribed());
        }
    }

    @Override
    public boolean isReady() {
        // Always ready, because reads come from the local queue.
        return true;
    }

    @Override
    public void flush() throws IOException {
        // nothing to do here
    }

    public void routeMessage(OrderEntryMessage orderMessage)
    {
        // Passes null as the router's second argument.
        messageRouter.onNewOrder(orderMessage, null);
    }

    public void enqueue(StasMessage message) {
        messageQueue.add(message);
    }

    private List<String> preallocateOrderIds() {
        List<String> list = new ArrayList<String>();
        String id = ((JOrderManager)session.getOrderManager()).getOrderQueue().peekId();
        // Start value used when the peeked id is not a number. For a peeked id of "500" the list
        // runs from "520" to "539"; for a non-numeric id it runs from "1000000" to "1000019".
        int last = 1000000;
        if (id != null) {
            try {
                last = Integer.valueOf(id) + 20;
            } catch (Exception e) {
            }
            for (int i = 0; i < 20; i++) {
                list.add(String.valueOf(last++));
            }
        }
        return list;
    }

    private void loadRecordedMessages()
    {
        try {
            FileReader file = new FileReader(DemoContext.INSTANCE.getStasFilePath());
            BufferedReader reader = new BufferedReader(file);
            String line = null;
            while ((line = reader.readLine()) != null) {
                // Only lines with "recd" after their first character count, so a line that starts
                // with it is skipped.
                if (line.indexOf("recd") > 0) {
                    StasMessage message = null;
                    // The message text starts at "Msg" and a character with code 1 is appended
                    // after it, but the lengths passed to parse and log leave that character out.
                    String dataLine = line.substring(line.indexOf("Msg")) + (char)1;
                    // A line that fails to parse is dropped without logging or queueing, and
                    // loading goes on with the next line.
                    try {
                        message = new StasMessage();
                        byte[] buffer = dataLine.getBytes();
                        message.parseMessage(buffer, dataLine.length() - 1);
                        logMessage(buffer, 0, dataLine.length() - 1, LogMessageTag.RECEIVED_MESSAGE);
                        messageQueue.add(message);
                    } catch (Exception e) {
                    }
                }
            }
            reader.close();
        } catch (Exception e) {
            logger.error("Error while reading " + DemoContext.INSTANCE.getStasFilePath());
        }
    }

    /**
     * Does nothing without a logger. A write failure is logged and swallowed, so it never stops
     * loading.
     */
    private void logMessage(byte[] bytes, int offset, int length, LogMessageTag messageTag) {
        if (messageLogger != null) {
            try {
                messageLogger.write(bytes, offset, length, messageTag);
            }
            catch (IOException e) {
                logger.error("Error while logging stas message");
            }
        }
    }

}
