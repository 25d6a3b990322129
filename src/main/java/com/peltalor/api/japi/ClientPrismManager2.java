package com.peltalor.api.japi;

import com.peltalor.api.Exchange;
import com.peltalor.api.Market;
import com.peltalor.api.OrderManager;
import com.peltalor.api.PrismSpecification;
import com.peltalor.api.PrismStrategyLeg;
import com.peltalor.api.PricingValue;
import com.peltalor.api.PrismManager;
import com.peltalor.api.PrismStrategy;
import com.peltalor.api.Side;
import com.peltalor.api.SyntheticOrderManager;
import com.peltalor.api.Tradable;
import com.peltalor.api.prism.PrismTemplateStatusListener;
import com.peltalor.api.prism.audit.Audit;
import com.peltalor.stas.LegParameters;
import com.peltalor.stas.OrderSide;
import com.peltalor.stas.StasMessage4365;
import com.peltalor.stas.StasMessage4367;
import com.peltalor.stas.StrategyDefinition2;
import com.peltalor.stas.StrategyDefinitionVariant;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.ListModel;

import org.apache.log4j.Logger;

/**
 * Prism manager that sends strategy create, modify and delete requests to the server. It
 * resolves the exchange named "PRISM" through the session data source on each call.
 */
class ClientPrismManager2 implements PrismManager {

    private static final Logger logger = Logger.getLogger(ClientPrismManager2.class);
    private JSession session;
    private List<PrismTemplateStatusListener> statusListeners = new ArrayList<PrismTemplateStatusListener>();
    protected static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.api.prism.prism");

    ClientPrismManager2(JSession session) {
        this.session = session;

        // Audit is always turned on
        Audit.PRISM_AUDITING_ENABLED = true;
    }

    public JExchange getJExchange() {
        // Returns null if no "PRISM" exchange is registered. The cast fails if that exchange is
        // not a JExchange.
        return (JExchange) session.getDataSource().getExchange("PRISM");
    }
    
    @Override
    public ListModel getTradables() {
        Exchange exchange = session.getDataSource().getExchange("PRISM");
        // A missing "PRISM" exchange gives null, not an empty model.
        return (exchange != null) ? exchange.getTradables() : null;
    }
    
    @Override
    public SyntheticOrderManager getSyntheticOrderManager() {
        return null;
    }

    /**
     * Creates a new Prism Template from the specified <tt>PrismSpecification</tt>.
     */
    public PrismStrategy createStrategy(PrismSpecification spec) {
        // The request is sent before the local strategy object is built, so the returned object is
        // built from the same message but does not depend on a reply.
        StasMessage4365 sm = new StasMessage4365();
        fillRequest(sm, spec);
        session.sendRequest(sm);
        // The group names the commodity. A missing "PRISM" exchange throws here, after the request
        // has already gone out.
        RemotePrismStrategy newStrategy = new RemotePrismStrategy((JCommodity) session.getDataSource().getExchange("PRISM")
                .getCommodity(spec.getGroup()), sm);
        Audit.logMessages(newStrategy.getExchangeCode(), newStrategy.getFullDisplayName(), bundle.getString("CLIENTPRISMMANAGER_ADDING_PRISM_STRATEGY") + "\n" + newStrategy.getCopyOfSpecification().getXMLString());
        if (newStrategy.getShadowOnFill())
        {
            Audit.logMessages(newStrategy.getExchangeCode(), newStrategy.getFullDisplayName(), bundle.getString("CLIENTPRISMMANAGER_ADDING_PRISM_STRATEGY_SHADOW_ON_FILL"));
        }
        if (newStrategy.getIlliquidManagement())
        {
            Audit.logMessages(newStrategy.getExchangeCode(), newStrategy.getFullDisplayName(), bundle.getString("CLIENTPRISMMANAGER_ILLIQUID_MARKET_MANAGEMENT"));
        }
        return newStrategy;
    }

    /**
     * Modifies the specified <tt>PrismStrategy</tt> with the specified
     * <tt>PrismSpecification</tt>
     * 
     * @param tradable - Prism Template to modify
     * @param spec - PrismSpecification containing attributes to set on Prism
     *        Template
     * @return a new <tt>PrismStrategy</tt>
     */
    public PrismStrategy modifyStrategy(PrismStrategy tradable, PrismSpecification spec) {
        // The update request is sent, then a new local strategy is built from it. The passed
        // tradable is not used.
        StrategyDefinitionVariant sd = new StrategyDefinitionVariant();
        fillRequest(sd, spec);
        session.sendRequest(sd);
        
        RemotePrismStrategy newStrategy = new RemotePrismStrategy((JCommodity) session.getDataSource()
            .getExchange("PRISM").getCommodity(spec.getGroup()), sd);
        
        return newStrategy;
    }

    /**
     * Sends a request to delete the specified Prism Template.
     */
    public void deleteStrategy(PrismStrategy ps) {
        // A null tradable is logged and ignored rather than throwing.
        if (ps == null){
            logger.warn("Attempt to delete a Prism Template failed due to null tradable.");
            return;
        }
        StasMessage4367 sm = new StasMessage4367();
        // The delete is keyed by exchange, commodity name and strategy name. The logged exchange
        // code is not part of the request.
        sm.setExchange(ps.getExchange().getName());
        sm.setCode(ps.getCommodity2().getName());
        sm.setCodeDesc(ps.getName());
        sm.setUser(session.getUserName2());
        session.sendRequest(sm);
        
        Audit.logMessages(ps.getExchangeCode(), ps.getFullDisplayName(), bundle.getString("CLIENTPRISMMANAGER_REMOVING_PRISM_STRATEGY") + "\t" + ps.getCopyOfSpecification().getXMLString());
        logger.warn("Sent request to delete Prism Template " +ps.getExchangeCode());
    }

    /**
     * Returns a collection of commodities/groups that prism strategies can be
     * applied to
     * 
     * @return a collection of commodities/groups that prism strategies can be
     *         applied to.
     */
    @Override
    public List<String> getGroups() {
        // Null when there is no "PRISM" exchange, so callers must handle null as well as an empty
        // list.
        List<String> groups = null;
        JExchange exchange = getJExchange();
        if (exchange != null) {
            groups = exchange.getCommodityNames();
        }
        return groups;
    }

    /**
     * Attempts to retrieve a specific PrismStrategy from its exchange code.
     * 
     * @param exchangeCode - Exchange Code of the Prism
     * @return the specified PrismStrategy, or null if not found.
     */
    public PrismStrategy findStrategy(String exchangeCode) {
        JExchange exchange = (JExchange) session.getDataSource().getExchange("PRISM");
        PrismStrategy tradable;
        if (exchange != null) {
            ListModel commodityList = exchange.getCommodities();
            // Nested scan over every commodity's Prism strategies. The first tradable whose
            // exchange code matches is returned. A null exchangeCode throws once any non-null
            // tradable is reached.
            for (int i = 0; i < commodityList.getSize(); i++) {
                Market commodity = (Market) commodityList.getElementAt(i);
                if (commodity != null) {
                    ListModel strategies = commodity.getModelByType(Tradable.Type.PRISM_STRATEGY);
                    for (int j = 0; j < strategies.getSize(); j++) {
                        tradable = (PrismStrategy) strategies.getElementAt(j);
                        if (tradable != null && exchangeCode.equals(tradable.getExchangeCode())) {
                            return tradable;
                        }
                    }
                }
            }
        }
        return null;
    }
    
    @Override
    public void addToOrderManager(OrderManager om) {
       // not implemented
    }

    @Override
    public boolean isClientSidePrismManager() {
        return false;
    }

    /**
     * Notification that a Prism status has changed. Informs all listeners.
     */
    @Override
    public void notifyPrismTemplateStatus(String exchangeName, String group, String key, int value) {
        // Informs all listeners that a status message has been received for a
        // group regarding a Prism status
        for (PrismTemplateStatusListener listener : statusListeners) {
            listener.statusUpdate(exchangeName, group, key, value);
        }
    }

    /**
     * Adds a PrismTemplateStatusListener
     * 
     * @param listener
     */
    @Override
    public void addPrismTemplateStatusListener(PrismTemplateStatusListener listener) {
        statusListeners.add(listener);
    }

    @Override
    public void removePrismTemplateStatusListener(PrismTemplateStatusListener listener) {
        statusListeners.remove(listener);
    }

    /*
     * Utility method for filling the request object.
     */
    private LegParameters toLegRecord(PrismStrategyLeg sl) {
        LegParameters result = new LegParameters();
        result.setPrincipal(sl.isPrincipal());
        result.setExchangeCode(sl.getTradable().getExchange().getName());
        result.setCode(sl.getTradable().getCommodity2().getName());
        result.setCodeDescription(sl.getTradable().getSymbol2());
        // Any side other than BUY is sent as SELL.
        result.setBuySell((sl.getBuySell() == Side.BUY) ? OrderSide.BUY : OrderSide.SELL);
        result.setVolumeRatio(sl.getVolumeRatio());
        result.setPriceRatio(sl.getPriceRatio());
        result.setLegOrderType(sl.getOrderType());
        result.setVolumeProtection(sl.getVolumeProtection());
        result.setUseImplied(sl.getUsesImplied());
        result.setOffsetTicks(sl.getOffsetTicks());
        result.setHotZoneRecalc(sl.getHotZoneRecalc());
        result.setColdZoneRecalc(sl.getColdZoneRecalc());
        result.setRounding(sl.getRoundingPreference().name());
        result.setLeg(sl.getLegNumber());
        // The trading account is set only when the leg has one. Otherwise the record keeps its
        // default.
        if (sl.getTraderAccount() != null)
          result.setTradingAccount(sl.getTraderAccount().getName());
        return result;
    }

    /**
     * A helper method which fills the specified StrategyDefinition2 with
     * information from a PrismSpecification
     * 
     * @param request - StrategyDefinition2 to fill
     * @param spec - PrismSpecification to read information from
     */
    private void fillRequest(StrategyDefinition2 request, PrismSpecification spec) {
        request.setExchange(session.getDataSource().getExchange("PRISM").getName());
        request.setCode(spec.getGroup());
        request.setCodeDesc(spec.getName());
        request.setNumLegs(spec.getNumberOfLegs());
        request.setPricingValue(PricingValue.formatPricingValue(spec.getPricingValue()));
        request.setHotZoneSize(spec.getHotZoneSize());
        request.setColour(spec.getColour());
        request.setDepthLevel(spec.getDepthLevel());
        request.setSettlementUsed(spec.isSettlementUsed());
        
        // Principal legs are added before shadow legs, which fixes their order in the request.
        // Each leg's number is still carried separately.
        for (PrismStrategyLeg leg : spec.getPrincipalLegs()) {
            request.addLeg(toLegRecord(leg));
        }

        for (PrismStrategyLeg leg : spec.getShadowLegs()) {
            request.addLeg(toLegRecord(leg));
        }

        request.setShadowOnFill(spec.getShadowOnFill());
        request.setVolumeTracker(spec.getIlliquidManagement());
        request.setPublic(spec.isPublic());
        request.setUser(spec.getUser());
    }

   @Override
   public void removeTradable(PrismStrategy tradable) {
      deleteStrategy(tradable);
   }

   @Override
   public PrismStrategy getTradableFromCode(String exchangeCode) {
      return findStrategy(exchangeCode);
   }

   @Override
   public PrismStrategy modifyTradable(PrismStrategy tradable, PrismSpecification spec) {
      return modifyStrategy(tradable, spec);
   }

   @Override
   public PrismStrategy createTradable(PrismSpecification spec) {
      return createStrategy(spec);
   }

   @Override
   public Exchange getExchange() {
      return getJExchange();
   }
}
