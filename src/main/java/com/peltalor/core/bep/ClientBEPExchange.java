/*
 * Keeps the client-side registry of BEP strategies: a sorted list model owned by the BEP synthetic
 * exchange plus a map from code to strategy, changed together under the list's lock. Strategies
 * are created from specs, replaced or partly updated on modification, and removed only while no
 * price listeners or orders are attached, with each add and removal written to the audit log. load
 * and store move the whole set through BEPXMLConverter, and one lazily created order manager is
 * registered for both BEP order types.
 */
package com.peltalor.core.bep;

import com.peltalor.api.BEPExchange;
import com.peltalor.api.BEPSpec;
import com.peltalor.api.BEPStrategy;
import com.peltalor.api.OrderManager;
import com.peltalor.api.OrderType;
import com.peltalor.api.Session;
import com.peltalor.api.SyntheticOrderManager;
import com.peltalor.api.exchange.BEPSyntheticExchange;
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

import org.apache.log4j.Logger;

public class ClientBEPExchange implements BEPExchange {

	/*
	 * Represents Exchange of all BestX Strategies(BEPStrategy).
	 */
	private Session session;
	private ClientBEPOrderManager bepOrderManager;   
	/**
	 * Index by code kept in step with the sorted tradable list; adding a strategy whose code is
	 * already present replaces the map entry.
	 */
	private HashMap<String,BEPStrategy> bepMap = new HashMap<String,BEPStrategy>();
    
	/**
     * Holds a reference to the underlying BEP specific exchange to which this local front-end
     * trades instruments
     */    
    protected BEPSyntheticExchange bepSyntheticExchange;
    
    private static Logger logger = Logger.getLogger(ClientBEPExchange.class);

    public ClientBEPExchange(Session session){
    	this.session = session;
    	bepSyntheticExchange = new BEPSyntheticExchange(session);
    }
    
    @Override
    public SyntheticExchange getExchange() {
		return bepSyntheticExchange;
	}


    @Override
    public SyntheticOrderManager getSyntheticOrderManager() {
    	// Created on first request and then reused, so both order types registered in
    	// addToOrderManager share one manager.
    	if(bepOrderManager == null)
    		bepOrderManager = new ClientBEPOrderManager(session);
    	return bepOrderManager;
	}
    
    @Override
    public SortedListModel getTradables(){
		return bepSyntheticExchange.getSortedTradables();
	}
    
    @Override
    public BEPStrategy createTradable(BEPSpec spec) {
		ClientBEPStrategy strategy = new ClientBEPStrategy(spec,session);
		SortedListModel tradables = bepSyntheticExchange.getSortedTradables();
		// Locks the shared list model so the list and the map change together for any code that
		// also synchronizes on it.
		synchronized(tradables){
			tradables.add(strategy);    			
			bepMap.put(strategy.getCode(),strategy);
		}
		
		// Log strategy information
		AuditLog.logFields(
				new String[]{
						strategy.getCode(),strategy.getFullDisplayName(),
						"Adding new BestX Strategy\t"+
						BEPXMLConverter.getXMLString(Arrays.asList(new BEPSpec[]{strategy.getSpec()}))
				}
		);

    	return strategy;
    }
    
    @Override
    public BEPStrategy modifyTradable(BEPStrategy strategy,BEPSpec newSpecification) {
    
    	// When the strategy is free of listeners and orders, it is removed and a new one built, so
    	// callers must use the returned strategy rather than the argument.
    	if(isRemovable(strategy)){
    		removeTradable(strategy);
    		return createTradable(newSpecification);
    	}
    	
    	//Can only modify depth and color if there are any active listeners attached or order attached.  
    	if(strategy.getSpec().equals(newSpecification)){
    		// Otherwise color and depth are copied only when the current spec equals the new one
    		// by BEPSpec.equals; any other request returns the strategy unchanged.
    		strategy.setColor(newSpecification.getColor());
    		strategy.setDepth(newSpecification.getDepth());
    	}
    		
		return strategy;
	}
    
	@Override
	public BEPStrategy getTradableFromCode(String code) {
		return bepMap.get(code);
	}

	@Override
	public void addToOrderManager(OrderManager om) {
		SyntheticOrderManager som = getSyntheticOrderManager();
		om.registerSyntheticOrderManager(bepSyntheticExchange.getOrderType(OrderType.ORDER_TYPE_BEP_LIMIT),som);
		om.registerSyntheticOrderManager(bepSyntheticExchange.getOrderType(OrderType.ORDER_TYPE_BEP_MARKET),som);
	}

	@Override
	public void removeTradable(BEPStrategy strategy) {
		SortedListModel tradables = bepSyntheticExchange.getSortedTradables();
		// A null strategy or one still in use is ignored without an audit entry.
		if(strategy!=null && isRemovable(strategy)){
			synchronized (tradables) {
				tradables.removeItem(strategy);
				bepMap.remove(strategy.getCode());
			}
			
			// Log strategy removal
			AuditLog.logFields(
					new String[]{
							strategy.getCode(),strategy.getFullDisplayName(),
							"Removing BestX Strategy\t"+
							BEPXMLConverter.getXMLString(Arrays.asList(new BEPSpec[]{strategy.getSpec()}))
					}
			);
		}
	}

	@Override
	public void load(InputStream istream,boolean oldFile) throws IOException {
		// Each parsed spec goes through createTradable, so every loaded strategy also gets an
		// audit entry; the stream is closed only after all are created, and a parse exception
		// propagates before the close.
		List<BEPSpec> specifications = BEPXMLConverter.getBEPSpecifications(istream,session,oldFile);
		for (BEPSpec bepSpec : specifications) {
			createTradable(bepSpec);
		}
		istream.close();
	}

	@Override
	public void store(OutputStream os) throws IOException {
		List<BEPSpec> bepSpecList = new ArrayList<BEPSpec>();
		SortedListModel tradables = bepSyntheticExchange.getSortedTradables();
		synchronized(tradables){
			// Every item is cast to ClientBEPStrategy because its spec is needed for
			// serialization.
			for(int i=0;i<tradables.size();i++)
				bepSpecList.add(((ClientBEPStrategy)tradables.getItem(i)).getSpec());
		}
		String xml = BEPXMLConverter.getXMLString(bepSpecList);
		// Uses the platform default charset; closing the writer also closes the caller's stream.
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os));
		writer.write(xml);
		writer.flush();
		writer.close();
	}

	@Override
	public boolean isRemovable(BEPStrategy tradable) {
		ClientBEPStrategy strategy = (ClientBEPStrategy) tradable;
		// Requires a ClientBEPStrategy; any other BEPStrategy implementation throws
		// ClassCastException.
		return !strategy.hasPriceListeners() && !strategy.hasOrders();
	}
	
	@Override
	public boolean isModifiable(BEPStrategy tradable) {
		return isRemovable(tradable);
	}
	
	@Override
	public boolean equals(Object obj) {
		// Any two instances compare equal regardless of session or contents.
		return (obj instanceof ClientBEPExchange);
	}
}
