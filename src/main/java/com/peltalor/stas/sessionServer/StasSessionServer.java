/*
 * Serves a logged-on session to clients that connect on a port. The constructor first builds the
 * reference data from the session and then creates the message handlers, several of which register
 * themselves with their message types' static handlers. startServer then accepts clients on a
 * daemon thread. The server also hands out the sequence numbers stamped on the reference data and
 * permissions messages. main starts a standalone server: it sets up the session and price feed,
 * logs on, installs an order validator, listens on port 4444 and then blocks.
 */
package com.peltalor.stas.sessionServer;

import com.peltalor.api.PriceFeedFactory;
import com.peltalor.api.ConnectionStateEvent;
import com.peltalor.api.LoginParams;
import com.peltalor.api.SessionListener;
import com.peltalor.api.Fill;
import com.peltalor.api.Session;
import com.peltalor.api.SessionFactory;
import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.OrderValidator;
import com.peltalor.api.PriceFeed;
import com.peltalor.api.PriceServerDetails;
import com.peltalor.stas.StasFill;
import com.peltalor.stas.StasConnection;
import com.peltalor.stas.ConnectionListener;
import com.peltalor.stas.ObjectListener;
import com.peltalor.stas.ServerClientThread;
import com.peltalor.stas.ConnectionState;
import com.peltalor.util.ProductType;
import com.peltalor.util.config.Config;
import com.peltalor.util.Disposable;
import com.peltalor.util.demo.DemoContext;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class StasSessionServer implements Disposable
{
    public final static String DO_NOT_FORWARD_MARKER = "INTERNAL_USE_ONLY";

    private int port;
    private Session session;
    private ReferenceDataPublisher download;
    /**
     * After construction this class calls only orderRouter, in dispose; the other handler fields
     * are only assigned.
     */
    private HandshakeResponder handshaker;
    private OrderIdAllocator orderIdManager;
    private OrderRouter orderRouter;
    private PriceSubscriptionRouter priceRouter;
    private ContractDateRelay strategyRouter;
    private LogonHandler loginHandler;
    private ReplyForwarder reportHandler;
    private ContractRouter contractRouter;
    
    /**
     * A server that serves no clients and so registers no handlers (the demo order router takes
     * only its sequence numbers).
     */
    protected StasSessionServer()
    {
    }

    public StasSessionServer(Session s, int port)
    {
        this.session = s;
        this.port = port;
        handshaker = new HandshakeResponder();
        orderIdManager = new OrderIdAllocator();
        download = new ReferenceDataPublisher(this);
        // init runs before LogonHandler and ReplyForwarder are created, so the shared reference
        // lists are already filled when any handler holding the publisher exists.
        download.init();
        loginHandler = new LogonHandler(download);
        reportHandler = new ReplyForwarder(download);
        orderRouter = new OrderRouter(this);
        priceRouter = new PriceSubscriptionRouter(this);
        strategyRouter = new ContractDateRelay(this);
        contractRouter = new ContractRouter(this,download);
    }

    public void setOrderValidator(OrderValidator validator)
    {
        session.getOrderManager().setOrderValidator(validator);
    }
    
    public Session getSession()
    {
        return session;
    }
    
    private int sequenceNumber = 0;
    /**
     * Returns the current value and then advances it, so the first call gives 0 and each later
     * call one more.
     */
    public int getNextSequenceNumber()
    {
        return sequenceNumber++;
    }

    @Override
    public void dispose()
    {
        ServerClientThread.disconnectAll();
        orderRouter.dispose();
    }

    private class ClientConnectionListener implements ConnectionListener
    {
        @Override
        public void stasConnectionStateChanged(ConnectionState oldState, ConnectionState newState)
        {
            System.out.println("Client connection: " + newState);            
        }

        @Override
        public void messagesReceived(int numMessages)
        {
            // Prints only when the count is a multiple of 100, so 200 prints and 250 does not; a
            // count of 0 also prints.
            if(numMessages % 100 == 0)
                System.out.println("received " + numMessages + " messages from Client"); 
        }
    }
    
    public void startServer() throws IOException
    {
        // Listening runs on its own thread, so startServer returns at once. The thread is a daemon
        // and does not on its own keep the JVM running. An IOException from listen is printed and
        // ends that thread without reaching the caller.
        Thread t = new Thread(new Runnable() {

            @Override
            public void run()
            {
                try
                {
                    ServerClientThread.listen(port,new ClientConnectionListener());
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }
    
    public int getNumberOfClients()
    {
        return ServerClientThread.getClientCount();
    }

    public static void main(String[] args) throws Exception
    {
        Config.init(ProductType.JAPI_SERVER, "1.0","Demo");
        
        Session s = SessionFactory.createFactory().createSession();
        PriceFeedFactory priceFactory = PriceFeedFactory.getPriceFeedFactory();

        // Registers the fill logger before logon and before any client can connect.
        listenForFills();
        
        // Without a price feed factory, the server still starts, only with no feed set on the
        // session.
        if(priceFactory != null)
        {
            PriceFeed pf = priceFactory.getPriceFeed();
            pf.setupConnection((PriceServerDetails[]) null);
            s.setPriceFeed(pf);
        }
        else
        {
            System.err.println("You must set Price feed factory ");
        }
        logOn(s);
        StasSessionServer server = new StasSessionServer(s,4444);
        // Rejects a new order or an amendment of exactly 13 lots with a message; any other size
        // returns null.
        server.setOrderValidator(new OrderValidator() {
            
            @Override
            public void orderUpdate(Order tradableOrder, OrderInfo info)
            {
            }
            
            @Override
            public void fillReceived(Fill fill)
            {
            }
            
            @Override
            public String validateNewOrderRequest(OrderSpecification order)
            {
                if(order.getLots() == 13)
                    return "13 is my unlucky number";

                return null;
            }
            
            @Override
            public String validateAmendRequest(Order order, OrderInfo info, OrderAmendment amendment)
            {
                if(amendment.getLots() == 13)
                    return "13 is my unlucky number";
                
                return null;
            }
        });

        server.startServer();

        // The main thread waits on the server's monitor so the process stays alive, which the
        // daemon listening thread would not do.
        synchronized (server)
        {
            server.wait();            
        }
    }
    
    /**
     * Logs the session on (the demo session on the demo data) and waits for its download, as the
     * server publishes the reference data the session holds when the server is made.
     */
    private static void logOn(final Session s) throws InterruptedException
    {
        if (Config.isDemo())
            DemoContext.INSTANCE.copyDemoFiles();
        final CountDownLatch loggedOn = new CountDownLatch(1);
        // The listener is added before the login request is sent, so the state change cannot
        // happen unwatched; it counts down once the session reports state 3.
        s.addOrderListener(new SessionListener() {
            @Override
            public void stateChanged(ConnectionStateEvent evt)
            {
                if (s.getState() == 3)
                    loggedOn.countDown();
            }

            @Override
            public void forcedLogout(String message)
            {
            }
        });
        LoginParams params = new LoginParams();
        params.username = DemoContext.INSTANCE.getUserName();
        params.password = DemoContext.INSTANCE.getDemoPassword();
        params.productType = ProductType.JAPI_SERVER;
        s.sendOrderRequest(params, null);
        // Waits at most 60 seconds; if the state has not reached 3 by then, the logon fails with
        // IllegalStateException.
        if (!loggedOn.await(60, TimeUnit.SECONDS))
            throw new IllegalStateException("The session did not log on");
    }

    private static void listenForFills()
    {
        // Prints a line for each StasFill received from any connection; the fill itself is not
        // used further.
        StasFill.MESSAGE_HANDLER.addListener(new ObjectListener<StasFill>()
        {
            @Override
            public void newObject(StasFill obj, StasConnection origin)
            {
                System.out.println("received control fill");
            }
        });
    }
}
