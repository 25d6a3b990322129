/*
 * Keeps prism strategies in two places: a map keyed by strategy code for lookup, and the sorted
 * tradable list of a PrismExchange that getTradables exposes. createTradable checks a
 * specification, builds a ClientPrismStrategy and adds it to both; removeTradable drops it from
 * both. Changes to the sorted list are synchronized on the list itself, while the map is not
 * synchronized. The template status listener methods and modifyTradable do nothing, and getGroups
 * returns null.
 */
package com.peltalor.api.prism;

import com.peltalor.api.Exchange;
import com.peltalor.api.PrismManager;
import com.peltalor.api.PrismSpecification;
import com.peltalor.api.PrismStrategy;
import com.peltalor.api.PrismStrategyLeg;
import com.peltalor.api.Session;
import com.peltalor.api.SyntheticOrderManager;
import com.peltalor.api.exchange.PrismExchange;
import com.peltalor.util.SortedListModel;

import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public abstract class AbstractPrismManager implements PrismManager {
	/**
	 * Loaded when the class is initialised, so a missing bundle makes the class fail to load.
	 */
	protected static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.api.prism.prism");
	/**
	 * Keyed by each strategy's getCode; createPrismStrategy and removePrismStrategy keep it in
	 * step with the sorted list.
	 */
	protected HashMap<String, PrismStrategy> prismMap = new HashMap<String, PrismStrategy>();
	protected Session session;
	
	protected PrismOrderManager prismOrderManager;
	protected static Logger logger = Logger.getLogger(AbstractPrismManager.class);

	protected  PrismExchange prismSyntheticExchange = new PrismExchange();
	
	public AbstractPrismManager(Session session) {
		this.session = session;
		prismOrderManager = new PrismOrderManager(session);
	}

	
	public Exchange getExchange() {
		return prismSyntheticExchange;
	}
	
	public SortedListModel getTradables() {
		return prismSyntheticExchange.getSortedTradables();
	}
	
	
	public SyntheticOrderManager getSyntheticOrderManager() {
		return prismOrderManager;
	}
	

	public PrismStrategy createTradable(PrismSpecification specification) {
		return createPrismStrategy(specification);
	}
	
	public PrismStrategy modifyTradable(PrismStrategy strategy, PrismSpecification newSpecification) {
		return strategy;
	}
	public PrismStrategy getTradableFromCode(String code) {
		return prismMap.get(code);
	}
	public void removeTradable(PrismStrategy tradable) {
			removePrismStrategy(tradable);
	}

	

	public List<String> getGroups() {
		return null;
	}

	public void addPrismTemplateStatusListener(PrismTemplateStatusListener l) {
	}

	public void removePrismTemplateStatusListener(PrismTemplateStatusListener l) {
	}

	public void notifyPrismTemplateStatus(String exchange, String group,
			String name, int result) {
	}

	protected void addPrismStrategy(PrismStrategy strategy){
		SortedListModel tradables = prismSyntheticExchange.getSortedTradables();
		synchronized(tradables){
			tradables.add(strategy);
		}
	}

	protected boolean isValid(PrismSpecification spec){
		//preconditions of valid construction
		String newStrategyCode = String.format("%s/%s/%s", getExchange().getName(), spec.getGroup(), spec.getName());
		for(PrismStrategy prismStrategy : prismMap.values()){
			if(prismStrategy.getGroup()!=null){
				if(prismStrategy.getCode().equals(newStrategyCode)){
					return false;
				}
			}else{
				if(prismStrategy.getName().equals(spec.getName())){
					return false;
				}
			}
		}
		//check valid legs
		if(spec.getPrincipalLegs()==null || spec.getPrincipalLegs().size()==0 || spec.getNumberOfLegs()<2){
			return false;
		}
		for(Object o : spec.getPrincipalLegs()){
			PrismStrategyLeg leg = (PrismStrategyLeg)o;
			if(leg==null || leg.getTradableCode()==null){
				return false;
			}
			// Every principal and shadow leg must name a tradable code that resolves in the
			// session's data source.
			if(session.getDataSource().getTradable(leg.getTradableCode())==null){
				return false;
			}
		}
		for(Object o : spec.getShadowLegs()){
			PrismStrategyLeg leg = (PrismStrategyLeg)o;
			if(leg==null || leg.getTradableCode()==null){
				return false;
			}
			if(session.getDataSource().getTradable(leg.getTradableCode())==null){
				return false;
			}
		}
		return true;
	}
	
	protected PrismStrategy createPrismStrategy(PrismSpecification spec){
		if(isValid(spec)){
			PrismStrategy strategy = new ClientPrismStrategy(spec, session);
			// An invalid specification returns null and changes neither the list nor the map.
			addPrismStrategy(strategy);
			prismMap.put(strategy.getCode(), strategy);
			return strategy;
		}else{
			return null;
		}
	}
	
	protected void removePrismStrategy(PrismStrategy strategy){
		SortedListModel tradables = prismSyntheticExchange.getSortedTradables();
		prismMap.remove(strategy.getCode());
		synchronized(tradables){
			tradables.removeItem(strategy);
		}
	}
}
