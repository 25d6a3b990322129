/*
 * Serves as a demo price connection that replays price messages from a file and takes further
 * messages pushed in through enqueue, with no network involved. The constructor registers the
 * instance as the price sink of RandomOrderGenerator and then preloads the queue by reading the
 * prices file line by line through parseMessage. receive hands queued messages out one at a time,
 * blocking while the queue is empty. send acts only on subscription messages, pausing or resuming
 * generation for the matching tradables and clearing their orders; the remaining overrides return
 * fixed values or do nothing.
 */
package com.peltalor.api.demo;

import com.peltalor.api.ExchangeList;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.api.japi.JOrderManager;
import com.peltalor.msghandler.MessageConnection;
import com.peltalor.msghandler.MessageException;
import com.peltalor.msghandler.MessageFactory;
import com.peltalor.msghandler.pricemsgs.PriceMessage;
import com.peltalor.msghandler.pricemsgs.Resettable;
import com.peltalor.msghandler.pricemsgs.SubscriptionMessage;
import com.peltalor.util.demo.DemoContext;
import com.peltalor.util.dingo.MessageLogger;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.swing.ListModel;

import org.apache.log4j.Logger;

public class DemoFeedHandler extends MessageConnection {
   protected final static Logger logger = Logger
         .getLogger(DemoFeedHandler.class);

   /**
    * Unbounded FIFO queue shared by the file loader, enqueue and receive; add does not block, and
    * take waits for an element.
    */
   private BlockingQueue<PriceMessage> messageQueue = new LinkedBlockingQueue<PriceMessage>();

   public DemoFeedHandler(MessageLogger messageLogger) throws SocketException {
      // Set up logger
      this.messageLogger = messageLogger;

      // Set up data feeder/manipulator
      RandomOrderGenerator.getInstance().setPriceSink(this);

      // The file's messages are queued in file order before the constructor returns.
      loadMessages();
   }

   /**
    * Receives a price message from a source from which we loaded price messages and
    * possibly changed them.
    * 
    * @see com.peltalor.msghandler.MessageConnection#receive()
    */
   @Override
   public PriceMessage receive() throws Exception {
      // Blocks the calling thread until a message is queued, so callers should expect this to wait
      // indefinitely when nothing arrives.
      return messageQueue.take();
   }

   @Override
   public void send(PriceMessage msg) throws MessageException {
      // Without a session the message is dropped; messages that are not subscriptions are also
      // ignored.
      Session session = RandomOrderGenerator.getInstance().getSession();
      if (session != null) {
         if (msg instanceof SubscriptionMessage) {
            SubscriptionMessage subMsg = (SubscriptionMessage) msg;
            // Ids 202 and 210 subscribe (one contract, or with an empty date every contract of the
            // commodity) and resume generation; 203 and 211 unsubscribe and pause it. The book is
            // republished either way.
            boolean subscribe = msg.getMessageId() == 202 || msg.getMessageId() == 210;
            for (Tradable tradable : lookupTradables(subMsg.getExchange(), subMsg.getCommodity(), subMsg.getDate())) {
               RandomOrderGenerator.getInstance().setPaused(tradable, !subscribe);
               ((JOrderManager) session.getOrderManager()).clearOrdersFor(tradable);
            }
         }
      }
   }

   @Override
   public void sendRequest(Resettable msg) throws MessageException {

   }

   @Override
   public boolean isConnected() {
      return true;
   }

   @Override
   public String getRemoteName() {
      return "DEMO";
   }

   @Override
   public synchronized void close() {

   }

   @Override
   public String describeMessage(PriceMessage msg) throws Exception {
      return null;
   }

   public void enqueue(PriceMessage msg) {
      // Adds to the tail of the queue and wakes a receive call blocked in take.
      messageQueue.add(msg);
   }

   /**
    * Key format is exchange/commodity/date, e.g. "X/Y/Z" for exchange X, commodity Y, date Z. An
    * empty date (a commodity subscription) gives every tradable of commodity Y.
    */
   private List<Tradable> lookupTradables(String exchange, String commodity, String date) {
      // Reached only from send after its session null check, so getSession here is non-null on
      // that path.
      ExchangeList dataSource = RandomOrderGenerator.getInstance().getSession().getDataSource();
      List<Tradable> result = new ArrayList<Tradable>();
      if (date != null && date.length() > 0) {
         result.add(dataSource.getTradable(exchange + '/' + commodity + '/' + date));
      } else {
         // Reads the commodity's tradables model by index and copies every element into the result
         // list.
         ListModel model = dataSource.getExchange(exchange).getCommodity(commodity).getTradablesModel();
         for (int index = 0; index < model.getSize(); index++) {
            result.add((Tradable) model.getElementAt(index));
         }
      }
      return result;
   }

   private void loadMessages() {
      try {
         // Any exception, such as a missing file or a read error, is logged and ends loading;
         // messages queued before it stay in the queue.
         FileReader fr = new FileReader(DemoContext.INSTANCE.getPricesFilePath());
         BufferedReader br = new BufferedReader(fr);
         String line;
         PriceMessage msg = null;
         // Read lines one by one
         while ((line = br.readLine()) != null) {
            // Lines that do not yield a message come back as null and are skipped.
            msg = parseMessage(line);
            if (msg != null) {
               messageQueue.add(msg);
            }
         }
         br.close();
      } catch (Exception ex) {
         logger.error("Error while reading " + DemoContext.INSTANCE.getPricesFilePath());
      }
   }

   private PriceMessage parseMessage(String line) {
      PriceMessage msg = null;
      try {
         // Worked example: for "... recd 202 rest", substring(index) gives "recd 202 rest",
         // cutting at the first space gives " 202 rest", and the first four characters " 202" trim
         // to id 202. Because index must be above zero, a line that starts with "recd" is not
         // parsed.
         int index = line.indexOf("recd");
         if (index > 0) {
            line = line.substring(index);
            line = line.substring(line.indexOf(" "));
            int msgId = Integer.parseInt(line.substring(0, 4).trim());
            // The length is the character count of the text from that leading space to the end of
            // the line.
            int length = line.length();

            msg = MessageFactory.getInstance().getInitializedMessage(msgId);
            // getBytes encodes with the platform default charset.
            byte[] data = line.getBytes();

            if (msg != null) {
               msg.setMessageLength(length);
               // Each parsed message is stamped with the JVM's nanoTime at parse time instead of a
               // value taken from the file.
               msg.setSequenceNumber(System.nanoTime());
               msg.parse(data);
            } else {
               logger.warn("Message with id " + msgId + " skipped");
            }
         }
      } catch (Exception ex) {
         // Any failure, for example no space after "recd", fewer than four characters left, a
         // non-numeric id or an error inside parse, turns the line into null so the loader skips
         // it.
         msg = null;
      }
      return msg;
   }

}
