/*
 * Converts the session's reference data into STAS objects once and replays them to each client
 * that logs on. init walks the data source's accounts, its exchanges with their order types, its
 * currencies, and each commodity with its futures, options, strategies and daily prompts. It
 * appends the converted objects to static lists, taking sequence numbers from the server as it
 * goes. sendReferenceData then sends a user permissions message, those lists in a fixed order, the
 * order types that suit the client kind, the order history of every order and a closing
 * BareMessage. init must therefore have run before any logon is answered.
 */
package com.peltalor.stas.sessionServer;

import com.peltalor.api.Currency;
import com.peltalor.api.Exchange;
import com.peltalor.api.Exchange.ExchangeBehaviour;
import com.peltalor.api.PromptContract;
import com.peltalor.api.Future;
import com.peltalor.api.Option;
import com.peltalor.api.Session;
import com.peltalor.api.Strategy;
import com.peltalor.api.Tradable;
import com.peltalor.api.Tradable.Type;
import com.peltalor.api.StrategyLeg;
import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderType;
import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.japi.JCommodity;
import com.peltalor.api.japi.JOrderType;
import com.peltalor.api.japi.JTradable;
import com.peltalor.api.Side;
import com.peltalor.api.Market;
import com.peltalor.stas.Externals;
import com.peltalor.stas.Externals.LegSide;
import com.peltalor.stas.StasMessage3621;
import com.peltalor.stas.STASContractDate;
import com.peltalor.stas.StasContract;
import com.peltalor.stas.StasCurrency;
import com.peltalor.stas.StasExchange;
import com.peltalor.stas.StasOrderInfo;
import com.peltalor.stas.StasOrderType;
import com.peltalor.stas.StasTraderAccount;
import com.peltalor.stas.StasConnection;
import com.peltalor.stas.StasObject;
import com.peltalor.stas.ServerClientThread;
import com.peltalor.stas.BareMessage;
import com.peltalor.stas.UserPermissionsMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

public class ReferenceDataPublisher
{
    /**
     * These lists are static, so every instance shares them; init appends to them and
     * sendReferenceData only reads them.
     */
    private static List<StasObject>traderAccounts = new LinkedList<StasObject>();
    private static List<StasExchange> exchanges = new LinkedList<StasExchange>();
    private static List<StasContract> contracts = new LinkedList<StasContract>();
    private static List<STASContractDate> contractDates = new LinkedList<STASContractDate>();
    private static List<StasCurrency>currencies = new LinkedList<StasCurrency>();
    private static List<StasObject>orderTypesNormal = new LinkedList<StasObject>();
    private static List<StasObject>orderTypesBrokerClient = new LinkedList<StasObject>();
    
    private Session session;
    private StasSessionServer server;
    
    public ReferenceDataPublisher(StasSessionServer server)
    {
        this.server = server;
        this.session = server.getSession();
    }
    
    /**
     * The call order fixes who gets which sequence numbers: trader accounts take theirs first,
     * then contracts, then contract dates, while exchanges, currencies and order types take none.
     */
    public void init()
    {
        loadTraderAccounts();
        loadExchanges();
        loadCurrencies();
        loadContracts();
        loadContractDates();
    }
    
    /**
     * Creates one StasContract per commodity of every exchange; an exchange whose commodity list
     * is null is skipped.
     */
    private void loadContracts()
    {
        ListModel exchanges = session.getDataSource().getExchanges();
        
        for (int i = 0; i < exchanges.getSize(); i++)
        {
            Exchange e = (Exchange) exchanges.getElementAt(i);
            ListModel coms = e.getCommodities();
            if(coms == null)
                continue;
            
            for (int j = 0; j < coms.getSize(); j++)
            {
                Market c = (Market) coms.getElementAt(j);
                contracts.add(createContract(c));
            }
        }
    }
    
    /**
     * The ticks-size field gets the commodity's sum over its futures and the ticks-per-point field
     * gets the count of its futures; createContractDate compares each tradable against these same
     * two values. The cast to JCommodity requires every market to be one and throws
     * ClassCastException otherwise.
     */
    private StasContract createContract(Market c)
    {
        StasContract s = new StasContract();
        s.setCommodity(c.getName());
        s.setCurrency(c.getSymbol());
        s.setTicksSize(c.sumByType(Type.FUTURE));
        s.setTicksPerPoint(c.countByType(Type.FUTURE));
        s.setValueOfPoint(c.getNetValue());
        s.setExchange(c.getExchange().getName());
        s.setSequenceNumber(server.getNextSequenceNumber());
        s.setGuid(((JCommodity)c).getGuid());
        return s;
    }
    /**
     * Loads a list of all contract dates from the exchanges list
     */
    private void loadContractDates()
    {
        ListModel exchanges = session.getDataSource().getExchanges();
        
        for (int i = 0; i < exchanges.getSize(); i++)
        {
            Exchange e = (Exchange) exchanges.getElementAt(i);
            ListModel coms = e.getCommodities();
            if(coms == null)
                continue;
            
            for (int j = 0; j < coms.getSize(); j++)
            {
                Market c = (Market) coms.getElementAt(j);
                
                // Futures, options, strategies and daily prompts are taken in that order, so
                // within each commodity the contract dates are grouped by type.
                ListModel fs = c.getModelByType(Type.FUTURE);
                for (int k = 0; k < fs.getSize(); k++)
                {
                    Future f = (Future) fs.getElementAt(k);
                    createContractDate(f);
                }
                
                ListModel os = c.getModelByType(Type.OPTION);
                for (int k = 0; k < os.getSize(); k++)
                {
                    Option op = (Option) os.getElementAt(k);
                    createContractDate(op);
                }
                
                ListModel ds = c.getModelByType(Type.STRATEGY);
                for (int k = 0; k < ds.getSize(); k++)
                {
                    Strategy s = (Strategy) ds.getElementAt(k);
                    createContractDate(s);
                }
                
                ListModel pms = c.getModelByType(Type.DAILY_PROMPTS);
                for (int k = 0; k < pms.getSize(); k++)
                {
                    PromptContract pm = (PromptContract) pms.getElementAt(k);
                    createContractDate(pm);
                }
            }
        }        
    }
    
    /**
     * Builds the contract date for one tradable and, besides returning it, appends it to the
     * shared list. The externals list is chosen by the tradable's class; any class other than the
     * four handled leaves externals null.
     */
    STASContractDate createContractDate(Tradable t)
    {
        STASContractDate c = new STASContractDate();
        c.setExchange5(t.getExchange().getName());
        c.setContract(t.getCommodity2().getName());
        c.setSequenceNumber(server.getNextSequenceNumber());
        
        List<Externals> externals=null;
        if(t instanceof Future)
        {
            externals = futureExternals((Future)t);
        }
        else if(t instanceof Option)
        {
            externals = optionExternals((Option)t);
        }
        else if(t instanceof Strategy)
        {
            externals = strategyLegs((Strategy)t);
            // A strategy with a leg of an unhandled type returns null before anything is added to
            // the list, so that strategy is left out of the download even though its sequence
            // number has already been taken.
            if(externals == null) 
                return null;
        }
        else if(t instanceof PromptContract)
        {
            externals = dailyPromptExternals((PromptContract)t);
        }
        c.setExternals(externals);
        
        // Precision and trade size are set only where they differ from the commodity's values
        // (future count and future sum, as in createContract). For a commodity with 4 futures, a
        // tradable with 4 price decimals leaves precision unset, while one with 2 sets it to 2.
        if(t.getPriceDecimals() != t.getCommodity2().countByType(Type.FUTURE))
            c.setPricePrecision(t.getPriceDecimals());
        if(t.getCommodity() != t.getCommodity2().sumByType(Type.FUTURE))
            c.setTradeSize(t.getCommodity());
        
        c.setExpiryDate(t.getExpiryDate());
        c.setLastTradeDate(t.getExpiries());
        c.setContractDate(t.getSymbol2());
        if(t instanceof JTradable)
            c.setExpiryDate(((JTradable)t).getExpiryDate());
        
        
        contractDates.add(c);
        return c;
    }
    
    /**
     * A lone option, future or daily prompt goes out as a single leg with index 0, with its type
     * letter in the main code.
     */
    private List<Externals> optionExternals(Option op)
    {
        Externals e = new Externals(0,op.getExchange().getName());
        List<Externals> rc = new ArrayList<Externals>();
        fillOptionLeg(e,op,false);
        rc.add(e);
        return rc;
    }

    /**
     * addType decides where the type letter goes: into the leg type when true, into the main code
     * when false. Options also carry their code as the instrument, which the future and daily
     * prompt variants never set.
     */
    private void fillOptionLeg(Externals e, Option op,boolean addType)
    {
        e.setContractType(op.getCommodity2().getLabel());
        e.setContractCode(op.getTickSizeText());
        String typeName = tradableCode(op);
        if( addType )
        {
            e.setLegType(typeName);
        }
        else
            e.setMainCode(typeName);
        e.setInstrument(op.getCode());
    }

    private void fillFutureLeg(Externals e, Future f, boolean addType)
    {
        e.setContractType(f.getCommodity2().getLabel());
        e.setContractCode(f.getTickSizeText());
        String typeName = tradableCode(f);
        if( addType )
        {
            e.setLegType(typeName);
        }
        else
            e.setMainCode(typeName);
    }

    private void fillDailyPromptLeg(Externals e, PromptContract f, boolean addType)
    {
        e.setContractType(f.getCommodity2().getLabel());
        e.setContractCode(f.getTickSizeText());
        String typeName = tradableCode(f);
        if( addType )
        {
            e.setLegType(typeName);
        }
        else
            e.setMainCode(typeName);
    }

    private List<Externals> futureExternals(Future f)
    {
        Externals e = new Externals(0,f.getExchange().getName());
        List<Externals> rc = new ArrayList<Externals>();
        fillFutureLeg(e,f,false);
        rc.add(e);
        return rc;
    }
    
    private List<Externals> dailyPromptExternals(PromptContract f)
    {
        Externals e = new Externals(0,f.getExchange().getName());
        List<Externals> rc = new ArrayList<Externals>();
        fillDailyPromptLeg(e,f,false);
        rc.add(e);
        return rc;
    }
    
    /**
     * Produces one Externals per leg, indexed by leg position. The first leg's main code is the
     * strategy's own letter and its own letter goes into the leg type; later legs put their own
     * letter into the main code. For a two-leg future strategy of subtype 3, leg 0 has main code B
     * and leg type F, and leg 1 has main code F.
     */
    private List<Externals>strategyLegs(Strategy s)
    {
        List<Externals> rc = new ArrayList<Externals>();
        for (int i = 0; i < s.getSubObjectCount(); i++)
        {
            Externals e = new Externals(i,s.getExchange().getName());
            StrategyLeg l = s.getLeg(i);
            
            Tradable t = l.getTradable();
            
            if(i == 0)
            {
                e.setMainCode(tradableCode(s));
            }

            if(t instanceof Future)
            {
                fillFutureLeg(e,(Future)t,i==0);
            }
            else if( t instanceof Option)
            {
                fillOptionLeg(e, (Option)t,i==0);
            }
            else if( t instanceof PromptContract)
            {
                fillDailyPromptLeg(e, (PromptContract)t,i==0);
            }
            else
            {
                // we don't know what it is so we can't sensibly send it to STAS
                System.out.println("Can't find strategy leg " + i + " " + s.getFullDisplayName());
                // Returning null here drops every leg built so far, not just this one.
                return null;
            }
            LegSide side = legSide(l.getBuySell());
            e.setQuantity(l.getVolumeRatio(), side);
            
            rc.add(e);
        }
        return rc;
    }
    
    /**
     * Only Side.BUY maps to the buy side; every other value, null included, gives the sell side.
     */
    private LegSide legSide(Side side)
    {
        if(side == Side.BUY)
            return LegSide.BUY_SIDE;
        
        return LegSide.SELL_SIDE;
    }
    
    /**
     * Returns a letter code by type and subtype: F for futures, C for options of subtype 0 and P
     * for other options, a listed letter for the strategy subtypes in the switch, and Fd or Fr for
     * daily prompts of subtype 0 or 1. An unlisted strategy subtype, another daily prompt subtype
     * or any other type falls through to E; a strategy of subtype 4, for example, leaves the
     * switch without a match and returns E.
     */
    private String tradableCode(Tradable t)
    {
        if(t.getTradableType() == Type.FUTURE)
            return "F";

        if(t.getTradableType() == Type.OPTION)
        {
            if(t.getSubtype() == 0)
                return "C";
            else
                return "P";
        }
        
        if(t.getTradableType() == Type.STRATEGY)
        {
            switch(t.getSubtype())
            {
                case 3: return "B";
                case 5: return "Y";
                case 8: return "E";
                case 17: return "W";
                case 26: return "O";
                case 33: return "S";
                case 107: return "E";
            }
        }
        else if(t.getTradableType()== Type.DAILY_PROMPTS)
        {
            if(t.getSubtype() == 0)
                return "Fd";
            if(t.getSubtype() == 1)
                return "Fr";
        }
            
        return "E";
    }
    
    /**
     * Creates one StasCurrency per data-source currency, with its name and exchange rate and no
     * sequence number.
     */
    private void loadCurrencies()
    {
        ListModel list = session.getDataSource().getCurrencies();

        for (int i = 0; i < list.getSize(); i++)
        {
            Currency c = (Currency) list.getElementAt(i);
            StasCurrency sc = new StasCurrency();
            sc.setCurrency(c.getName());
            sc.setRate(c.getExchangeRate());
            currencies.add(sc);
        }
    }

    /**
     * Each exchange's order types are loaded in the same pass as the exchange, so order types come
     * out grouped by exchange in list order.
     */
    private void loadExchanges()
    {
        ListModel exchanges = session.getDataSource().getExchanges();
        
        for (int i = 0; i < exchanges.getSize(); i++)
        {
            StasExchange stasEx = new StasExchange();
            Exchange e = (Exchange) exchanges.getElementAt(i);
            stasEx.setExchange(e.getName());
            stasEx.setEiso(e.getISOCode());
            setExchangeCode(e,stasEx);
            // The class name is needed because the local exchanges, which holds the data source's
            // model, hides the static list.
            ReferenceDataPublisher.exchanges.add(stasEx);
            
            loadOrderTypes(e);
        }
    }
    
    /**
     * Maps the exchange behaviour to a one-letter ticket type; any behaviour not listed leaves the
     * ticket type unset.
     */
    private static void setExchangeCode(Exchange e, StasExchange stasEx)
    {
        if(e.getExchangeBehaviour() == ExchangeBehaviour.CME)
            stasEx.setTicketType("E");
        else if(e.getExchangeBehaviour() == ExchangeBehaviour.LME)
            stasEx.setTicketType("L");
        else if(e.getExchangeBehaviour() == ExchangeBehaviour.FX)
            stasEx.setTicketType("F");
        else if(e.getExchangeBehaviour() == ExchangeBehaviour.TGE)
            stasEx.setTicketType("T");
        else if(e.getExchangeBehaviour() == ExchangeBehaviour.TDEXPLUS)
            stasEx.setTicketType("X");
        else if(e.getExchangeBehaviour() == ExchangeBehaviour.CTP)
            stasEx.setTicketType("Y");        
    }
    
    /**
     * Copies each order type's fields into a StasOrderType and files it by id:
     * ORDER_TYPE_BROKER_INT_LIMIT goes to the broker-client list and every other id to the normal
     * list. A client later gets only one of the two lists, chosen by isClient in
     * sendReferenceData.
     */
    private void loadOrderTypes(Exchange e)
    {
        ListModel ordTypes = e.getOrderTypes();
        
        for (int j = 0; j < ordTypes.getSize(); j++)
        {
            StasOrderType o = new StasOrderType();
            OrderType ot = (OrderType)ordTypes.getElementAt(j);
            o.setTradeId(ot.getOrderTypeId());
            o.setExchange(e.getName());
            o.setDisplayQty(ot.getNumDatesReqd());
            o.setPriority(ot.getNumPricesReqd());
            o.setOrderTypeName(ot.getOrderType());
            o.setSynthetic(ot.isSynthetic());
            o.setTradeable(ot.isTimeTriggered());
            o.setTickType(ot.getTicketTypeId());
            o.setValueRatio(ot.getNumVolumesReqd());
            o.setDisplayQty(ot.getNumDatesReqd());
            o.setGtc(ot.isMultiDayOrder());
            // The XML format is set only for a JOrderType that has an algo file name; other order
            // types leave it unset.
            if(ot instanceof JOrderType && ((JOrderType)ot).getAlgoFileName() != null)
                o.setXmlFormat(((JOrderType)ot).getAlgoFileName());
            if(ot.getOrderTypeId() == OrderType.ORDER_TYPE_BROKER_INT_LIMIT)
                orderTypesBrokerClient.add(o);
            else
                orderTypesNormal.add(o);
        }
    }
    
    /**
     * Each account in the data source, read as an AbstractTradable2, becomes a StasTraderAccount.
     * Its code becomes the back-office id, its scale the level and its name the trading account.
     * Access is set to true for every one, and each takes its own sequence number.
     */
    private void loadTraderAccounts()
    {
        ListModel accounts = session.getDataSource().getAccounts();
        
        for (int i = 0; i < accounts.getSize(); i++)
        {
            AbstractTradable2 t = (AbstractTradable2) accounts.getElementAt(i);
            StasTraderAccount st = new StasTraderAccount();
            st.setBackOfficeId(t.getCode());
            st.setLevel(t.getScale());
            st.setTradingAccount(t.getName());
            st.setSequenceNumber(server.getNextSequenceNumber());
            st.setAccess(true);
            traderAccounts.add(st);
        }
    }
    
    /**
     * The connection must be a ServerClientThread, as the cast throws otherwise. Each logon gets a
     * new permissions message with its own sequence number, the default account and the current
     * time as trade date. The shared lists follow in the order accounts, exchanges, currencies,
     * contracts and contract dates, then order types.
     */
    public void sendReferenceData(StasConnection connection,String userName)
    {
        ServerClientThread server = (ServerClientThread)connection;
        UserPermissionsMessage user = new UserPermissionsMessage();
        user.setUser(userName);
        
        user.setTradingAccount(session.getDataSource().getDefaultAccount().getName());
        user.setSequenceNumber(this.server.getNextSequenceNumber());
        user.setTradeDate(new Date());
        setPermissions(user);

        connection.send(user);
        for (StasObject c : traderAccounts)
        {
            if(c instanceof StasMessage3621)
                System.out.println("rdlc");
            connection.send(c);
        }
        
        for (StasExchange c : exchanges)
            connection.send(c);

        for (StasCurrency c : currencies)
            connection.send(c);

        for (StasContract c : contracts)
            connection.send(c);

        for (STASContractDate c : contractDates)
            connection.send(c);

        // A connection whose isClient is true gets the broker-client order types, and any other
        // connection gets the normal ones.
        if(server.isClient())
        {
            for (StasObject c : orderTypesBrokerClient)
            {
                
                if(c instanceof StasMessage3621)
                    System.out.println("rdlc");
                connection.send(c);
            }
        }
        else
        {
            for (StasObject c : orderTypesNormal)
            {
                if(c instanceof StasMessage3621)
                    System.out.println("rdlc");
                connection.send(c);
            }
        }
        
        // All orders go first and then the working orders, each with its history; the BareMessage
        // is sent only after everything else.
        ListModel all = session.getOrderManager().getOrders();
        ListModel working = session.getOrderManager().getWorkingOrders();
        sendModel(server,all);
        sendModel(server,working);

        connection.send(new BareMessage());
    }

    /**
     * The model passed is newly created and empty, so sendModel sends nothing and the client
     * receives only the StasMessage3621.
     */
    public void sendAllData(ServerClientThread client)
    {
        ListModel working = createEmptyModel();
        sendModel(client, working);
        client.send(new StasMessage3621());        
    }
    
    /**
     * For each order, sends its own history and then the history of each direct sub-order;
     * sub-orders of sub-orders are not visited.
     */
    private void sendModel(ServerClientThread server,ListModel all)
    {
        for (int i = 0; i < all.getSize(); i++)
        {
            Order o = (Order) all.getElementAt(i);
            sendOrderInfos(server, o);
            if(o.getSubObjectCount() >0)
            {
                for (Order order : o.getSubObjects())
                {
                    sendOrderInfos(server, order);
                }
            }
        }
    }

    private void sendOrderInfos(ServerClientThread server, Order o)
    {
        ListModel model = o.getOrderHistory();
        
        // Walks the history from the last index down to 0, so a history of three entries is sent
        // as entries 2, 1, 0. Entries for which buildOrderInfo returns null are skipped.
        for (int j = model.getSize() - 1; j >= 0; j--)
        {
            OrderInfo info = (OrderInfo) model.getElementAt(j);
            StasOrderInfo obj =OrderRouter.buildOrderInfo(o,info,server.isClient());
            if(obj != null)
            {
                server.send(obj);
            }
        }
    }

    public ListModel createEmptyModel()
    {
        return new DefaultListModel();
    }
    
    // maps the session's numbered features onto the user's permission flags
    private void setPermissions(UserPermissionsMessage user)
    {
        // Flags are only ever switched on here, so a feature the session lacks leaves that flag at
        // the value the message starts with.
        if(session.hasFeature(22) || session.hasFeature(4))
            user.setPrism(true);

        if(session.hasFeature(33))
            user.setBoi(true);
        
        if(session.hasFeature(21))
            user.setBrokerDesk(true);
        
        if(session.hasFeature(26))
            user.setBrokerIntervention(true);

        if(session.hasFeature(1))
            user.setBuyingPower(true);

        if(session.hasFeature(23))
            user.setCharting(true);
        
        if(session.hasFeature(29))
            user.setDom(true);
        
        if(session.hasFeature(31))
            user.setFloor(true);
        
        if(session.hasFeature(15))
            user.setPostTradeAmend(true);

        if(session.hasFeature(37))
            user.setMatrix(true);
        
        if(session.hasFeature(30))
            user.setOptions(true);
        
        if(session.hasFeature(32))
            user.setOrm(true);
        
        if(session.hasFeature(25))
            user.setPostTradeAmend(true);
        
        if(session.hasFeature(4))
            user.setPrism(true);
        
        if(session.hasFeature(36))
            user.setProMark(true);

        if(session.hasFeature(34))
            user.setReflector(true);

        if(session.hasFeature(16))
            user.setRemoteInactive(true);
        
        if(session.hasFeature(38))
            user.setReports(true);
        
        if(session.hasFeature(9))
            user.setStrategy(true);

    }

}
