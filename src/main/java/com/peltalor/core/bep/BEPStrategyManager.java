package com.peltalor.core.bep;

import com.peltalor.api.BEPSpec;
import com.peltalor.api.ConfigurableStrategy;
import com.peltalor.api.Exchange;
import com.peltalor.api.OrderManager;
import com.peltalor.api.OrderType;
import com.peltalor.api.Session;
import com.peltalor.api.StrategyExchangeManager;
import com.peltalor.api.SyntheticOrderManager;
import com.peltalor.api.Tradable;
import com.peltalor.api.exchange.BepExchange;
import com.peltalor.api.exchange.SyntheticExchange;
import com.peltalor.util.SortedListModel;
import com.peltalor.util.audit.AuditLog;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.swing.ListModel;

import org.apache.log4j.Logger;

/**
 * Manages BEP strategies.
 */
public class BEPStrategyManager implements StrategyExchangeManager {
    private static Logger logger = Logger.getLogger(BEPStrategyManager.class);

    private Session session;
    private ClientBEPOrderManager orderManager;    
    private HashMap<String, ConfigurableStrategy> strategies = new HashMap<String, ConfigurableStrategy>();
    protected BepExchange exchange;
    
    /**
     * Creates a new {@link BEPStrategyManager} with the specified session.
     * 
     * @param session the session with which this manager will operate self.
     */
    public BEPStrategyManager(Session session) {
        this.session = session;
        this.exchange = new BepExchange(session);
    }

    public SyntheticExchange getSyntheticExchange() {
    	return exchange;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public SyntheticOrderManager getSyntheticOrderManager() {
    	// Created on first use and reused afterwards, so limit and market orders share one
    	// manager.
    	if (orderManager == null) {
    		orderManager = new ClientBEPOrderManager(session);
    	}
        
        return orderManager;
    }
    
    public SortedListModel getTradableModel(){
    	return exchange.getSortedTradables();
    }
    
    /**
     * @param spec the spec
     * @return the strategy
     */
    public ConfigurableStrategy createStrategy(BEPSpec spec) {
        BEPStrategy strategy = new BEPStrategy(spec, session);
        final SortedListModel tradables = exchange.getSortedTradables();

        // The model and the code map are updated under the model's lock so they change together. A
        // strategy whose code already exists replaces the map entry for that code.
        synchronized(tradables) {
            tradables.insertSorted(strategy);
            strategies.put(strategy.getExchangeCode(), strategy);
        }

        AuditLog.logFields(strategy.getExchangeCode(), strategy.getFullDisplayName(), "Adding new BestX Strategy\t" + BEPXMLConverter.getXMLString(Arrays.asList(strategy.flush())));

        return strategy;
    }

    /**
     * Applies the settings in the {@link BEPSpec} object to the specified strategy.
     * If the strategy can be removed, it is removed from the model and a new strategy is created
     * instead; otherwise its colour and depth are updated when its spec equals the given one.
     * 
     * @param strategy the strategy to modify
     * @param spec the spec to apply to the strategy
     * @return the new strategy
     */
    public ConfigurableStrategy modifyStrategy(ConfigurableStrategy strategy, BEPSpec spec) {
        // A removable strategy is replaced by a new one, so callers must use the returned
        // strategy. Otherwise only colour and depth are applied, and only when the spec equals the
        // current one.
        if (canRemove(strategy)){
            removeStrategy(strategy);
            return createStrategy(spec);
        }

        if (strategy.flush().equals(spec)){
            strategy.setColor(spec.getColor());
            strategy.setDepth(spec.getDepth());
        }
        
        return strategy;
    }

    /**
     * Given a code, returns the matching strategy if available.
     * 
     * @param code the code for the strategy.
     * @return the matching strategy if available, or null if not found.
     */
    public ConfigurableStrategy getStrategyByCode(String code) {
        return strategies.get(code);
    }

    /**
     * Registers the synthetic order manager for the buy and sell BEP order types.
     * 
     * @param om the order manager to update.
     */
    @Override
    public void addToOrderManager(OrderManager om) {
        SyntheticOrderManager exman = getSyntheticOrderManager();
        om.setOrderTypeOptions(this.exchange.getOrderType(OrderType.ORDER_TYPE_BEP_LIMIT), exman);
        om.setOrderTypeOptions(this.exchange.getOrderType(OrderType.ORDER_TYPE_BEP_MARKET), exman);
    }

    /**
     * Removes the specified strategy from the state if it can be removed.
     * 
     * @param strategy the strategy to remove
     */
    public void removeStrategy(ConfigurableStrategy strategy) {
        final SortedListModel tradables = exchange.getSortedTradables();

        // A strategy that still has listeners or orders is left in place without an audit entry.
        if (strategy != null && canRemove(strategy)){
            synchronized(tradables) {
                tradables.removeIfPresent(strategy);
                strategies.remove(strategy.getExchangeCode());
            }

            AuditLog.logFields(strategy.getExchangeCode(), strategy.getFullDisplayName(), "Removing BestX Strategy\t" + BEPXMLConverter.getXMLString(Arrays.asList(strategy.flush())));
        }
    }

    public void loadStrategies(final InputStream is, boolean createOrders) throws IOException {
        for(BEPSpec spec : BEPXMLConverter.getBEPSpecifications(is, session, createOrders)){
            createStrategy(spec);
        }

        // The stream is closed only after every spec has been turned into a strategy.
        is.close();
    }

    public void saveStrategies(final OutputStream os) throws IOException {
        final List<BEPSpec> specs = new ArrayList<BEPSpec>();
        final SortedListModel model = exchange.getSortedTradables();

        synchronized(model){
            for(int i = 0; i < model.size(); ++i){
                // Every model entry is expected to be a BEPStrategy. Specs are gathered under the
                // lock and written after it is released.
                final BEPStrategy strategy = (BEPStrategy)model.getItem(i);
                BEPSpec flush = strategy.flush();

                specs.add(flush);
            }
        }

        final String xml = BEPXMLConverter.getXMLString(specs);
        // Uses the platform default charset. Closing the writer also closes the given stream.
        final BufferedWriter bwr = new BufferedWriter(new OutputStreamWriter(os));
        bwr.write(xml);
        bwr.flush();
        bwr.close();
    }

    /**
     * Returns true if the strategy can be removed from the model safely.
     * 
     * @param s the strategy to remove
     * @return true if the strategy can be removed
     */
    public boolean canRemove(ConfigurableStrategy s){
        // Throws ClassCastException for strategies that are not BEPStrategy. A strategy can be
        // removed only when it has no listeners and has never been given a BEPOrder.
        BEPStrategy strategy = (BEPStrategy)s;
        return (!strategy.hasListeners() && !strategy.hasOrders());
    }

    /**
     * Returns true if the strategy can be modified safely.
     * 
     * @param s the strategy to modify
     * @return true if the strategy can be modified
     */
    public boolean canModify(ConfigurableStrategy s){
        return canRemove(s);
    }

    @Override
    public boolean equals(Object obj) {
        // Any two managers compare equal whatever their session.
        return obj instanceof BEPStrategyManager;
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void removeTradable(ConfigurableStrategy tradable) {
        removeStrategy(tradable);
    }
    
    /**
     * {@inheritDoc}.
     */
    @Override
    public ConfigurableStrategy getTradableFromCode(String code) {
        return getStrategyByCode(code);
    }
    
    /**
     * {@inheritDoc}.
     */
    @Override
    public ConfigurableStrategy modifyTradable(ConfigurableStrategy tradable, BEPSpec spec) {
        return modifyStrategy(tradable, spec);
    }
    
    /**
     * {@inheritDoc}.
     */
    @Override
    public ConfigurableStrategy createTradable(BEPSpec spec) {
        return createStrategy(spec);
    }
    
    /**
     * {@inheritDoc}.
     */
    @Override
    public ListModel getTradables() {
        return getTradableModel();
    }
    
    /**
     * {@inheritDoc}.
     */
    @Override
    public Exchange getExchange() {
        return getSyntheticExchange();
    }
    
    /**
     * {@inheritDoc}.
     */
    @Override
    public boolean isModifiable(ConfigurableStrategy tradable) {
        return canModify(tradable);
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public boolean isRemovable(ConfigurableStrategy tradable) {
        return canRemove(tradable);
    }

}
