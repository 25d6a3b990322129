/*
 * Manages prism strategies on the client side. The constructor adds two synthetic order types to
 * the shared prismSyntheticExchange and turns on auditing. load builds a Digester whose rules turn
 * each prisms/prismSpecification element into a PrismSpecification with principal and shadow legs,
 * and each finished specification is handed to addLoadedSpecification, which creates the strategy.
 * store writes each sorted tradable's specification XML back inside a prisms root element. The add
 * and remove overrides write audit records after the base class has changed its state.
 */
package com.peltalor.api.prism;

import com.peltalor.api.OrderManager;
import com.peltalor.api.OrderPriceType;
import com.peltalor.api.PrismConstants;
import com.peltalor.api.PrismManager;
import com.peltalor.api.PrismSpecification;
import com.peltalor.api.PrismStrategy;
import com.peltalor.api.PrismStrategyLeg;
import com.peltalor.api.ExchangeList;
import com.peltalor.api.Session;
import com.peltalor.api.SyntheticOrderManager;
import com.peltalor.api.exchange.ClientSideExchangeManager;
import com.peltalor.api.prism.digesterFactories.BuySellFactory;
import com.peltalor.api.prism.digesterFactories.ColorFactory;
import com.peltalor.api.prism.util.PrismAuditWriter;
import com.peltalor.util.SortedListModel;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.digester.Digester;
import org.xml.sax.SAXException;

/**
 * Client Side PrismManager class that
<ul>
<li>Manages Client Prism strategies, load/store, add/remove
<li>Uses the Prism XML factories to manage prism strategies loaded from/stored to XML
</ul>
 * @see com.peltalor.api.prism.AbstractPrismManager
 */
public class ClientPrismManager extends AbstractPrismManager implements ClientSideExchangeManager<PrismStrategy> {

	/**
	 * Created afresh by each load call, so it stays null until the first load; addDigesterRules
	 * relies on it already being set.
	 */
	private Digester digester;

	/**
	 * Client Prism Manager constructor that:
<ul>
<li>Registers the Prism Order Types (LIMIT and iceberg)
</ul>
	 * @param session The Session object that this Prism manager is attached to
	 */
	public ClientPrismManager(Session session) {
		super(session);

		// Create the synthetic order types and add to synthetic order types list
		PrismOrderType limitOrder = new PrismOrderType(207,OrderPriceType.LIMIT_PRICE);
		PrismOrderType icebergOrder = new PrismIcebergOrderType();
		
		prismSyntheticExchange.getOrderTypeModel().addElement(limitOrder);	
		prismSyntheticExchange.getOrderTypeModel().addElement(icebergOrder);	
		
		// Enable auditing
		PrismAuditWriter.PRISM_AUDITING_ENABLED = true;
		logger.warn("Client prism manager is created");
	}
	@Override
	protected void addPrismStrategy(PrismStrategy ps) {
		// The base class adds the strategy first; the audit then records the full specification
		// XML, plus one extra entry each for the shadow-on-fill and illiquid-management flags when
		// they are set.
		super.addPrismStrategy(ps);
		// Add for auditing
		PrismAuditWriter.push (ps.getCode(), ps.getFullDisplayName(), bundle.getString("CLIENTPRISMMANAGER_ADDING_PRISM_STRATEGY")+"\n"+ps.getCopyOfSpecification().getXMLString());
		if (ps.getShadowOnFill()){
			PrismAuditWriter.push (ps.getCode(), ps.getFullDisplayName(), bundle.getString("CLIENTPRISMMANAGER_ADDING_PRISM_STRATEGY_SHADOW_ON_FILL"));
		}
		if (ps.getIlliquidManagement()){
			PrismAuditWriter.push (ps.getCode(), ps.getFullDisplayName(), bundle.getString("CLIENTPRISMMANAGER_ILLIQUID_MARKET_MANAGEMENT"));
		}
	}
	/**
	 * The patterns are absolute paths from the prisms root, and rules fire in the order they are
	 * registered for a pattern. The manager must already be pushed on the digester stack, because
	 * the specification's addSetNext targets it.
	 */
	private void addDigesterRules() {

		// Prism Strategy Specification with its principal and shadow legs

		String prismXMLNode = "prisms/prismSpecification";
		ColorFactory cf;
		TraderAccountFactory taf;
		BuySellFactory bsf;
		
		digester.addObjectCreate(prismXMLNode, PrismSpecification.class);
		digester.addSetProperties(prismXMLNode);
		// SetNext runs at the element's end, so addLoadedSpecification receives a specification
		// only after its name, flags and all legs have been applied.
		digester.addSetNext(prismXMLNode, "addLoadedSpecification");
		
		digester.addCallMethod(prismXMLNode+"/"+"name", "setName", 0);
		digester.addCallMethod(prismXMLNode+"/"+"pricingValue", "setPricingValue", 0);
		// A zero parameter count passes the element's body text; the type array converts that
		// text, for example "5" becomes Integer 5, while rules with no type array pass a String.
		digester.addCallMethod(prismXMLNode+"/"+"hotZoneSize", "setHotZoneSize", 0,new Class[] {Integer.class});
		cf = new ColorFactory ();
		digester.addFactoryCreate(prismXMLNode+"/"+"colour", cf);
		digester.addSetNext(prismXMLNode+"/"+"colour", "setColour");
		digester.addCallMethod(prismXMLNode+"/"+"depthLevel", "setDepthLevel", 0,new Class[] {Integer.class});
		digester.addCallMethod(prismXMLNode+"/"+"isSettlementUsed", "setIsSettlementUsed", 0,new Class[] {Boolean.class});
		digester.addCallMethod(prismXMLNode+"/"+"shadowOnFill", "setShadowOnFill", 0,new Class[] {Boolean.class});
		digester.addCallMethod(prismXMLNode+"/"+"illiquidMangement", "setIlliquidManagement", 0,new Class[] {Boolean.class});
		
		// One PrismStrategyLeg is created per principalLeg element, filled from its child
		// elements, then given to the specification through addPrincipalLeg when the element
		// closes.
		String legNode = prismXMLNode+"/"+"principalLeg";
		digester.addObjectCreate(legNode, PrismStrategyLeg.class);
		digester.addSetNext(legNode, "addPrincipalLeg");
		digester.addCallMethod(legNode+"/"+"isPrincipalLeg", "setIsPrincipal", 0, new Class[] {Boolean.class});
		digester.addCallMethod(legNode+"/"+"tradable", "setTradableCode", 0);
		// These factories are built once and shared by the principal-leg and shadow-leg rules; the
		// trader account factory needs the session to resolve accounts.
		bsf = new BuySellFactory ();
		taf = new TraderAccountFactory (session);
		digester.addFactoryCreate(legNode+"/"+"traderAccount", taf);
		digester.addSetNext(legNode+"/"+"traderAccount", "setTraderAccount");
		digester.addFactoryCreate(legNode+"/"+"buySell", bsf);
		digester.addSetNext(legNode+"/"+"buySell", "setBuySell");
		digester.addCallMethod(legNode+"/"+"volumeRatio", "setVolumeRatio", 0,new Class[] {Integer.class});
		digester.addCallMethod(legNode+"/"+"priceRatio", "setPriceRatio", 0,new Class[] {Double.class});
		digester.addCallMethod(legNode+"/"+"volumeProtection", "setVolumeProtection", 0,new Class[] {Integer.class});
		digester.addCallMethod(legNode+"/"+"orderType", "setOrderType", 0,new Class[] {Integer.class});
		digester.addCallMethod(legNode+"/"+"usesImplied", "setUsesImplied", 0,new Class[] {Boolean.class});
		digester.addCallMethod(legNode+"/"+"offsetTicks", "setOffsetTicks", 0,new Class[] {Integer.class});
		digester.addCallMethod(legNode+"/"+"hotZoneRecalc", "setHotZoneRecalc", 0,new Class[] {Integer.class});
		digester.addCallMethod(legNode+"/"+"coldZoneRecalc", "setColdZoneRecalc", 0,new Class[] {Integer.class});
		digester.addCallMethod(legNode+"/"+"roundingPreference", "setRoundingPreference", 0);
		digester.addCallMethod(legNode+"/"+"legNumber", "setLegNumber", 0,new Class[] {Integer.class});
		
		// Shadow Legs
		String sLegNode = prismXMLNode+"/"+"shadowLeg";
		// Shadow legs use the same child rules as principal legs; only the attach method,
		// addShadowLeg, differs.
		digester.addObjectCreate(sLegNode, PrismStrategyLeg.class);
		digester.addSetNext(sLegNode, "addShadowLeg");
		digester.addCallMethod(sLegNode+"/"+"isPrincipalLeg", "setIsPrincipal", 0, new Class[] {Boolean.class});
		digester.addCallMethod(sLegNode+"/"+"tradable", "setTradableCode", 0);
		digester.addFactoryCreate(sLegNode+"/"+"traderAccount", taf);
		digester.addSetNext(sLegNode+"/"+"traderAccount", "setTraderAccount");
		digester.addFactoryCreate(sLegNode+"/"+"buySell", bsf);
		digester.addSetNext(sLegNode+"/"+"buySell", "setBuySell");
		digester.addCallMethod(sLegNode+"/"+"volumeRatio", "setVolumeRatio", 0,new Class[] {Integer.class});
		digester.addCallMethod(sLegNode+"/"+"priceRatio", "setPriceRatio", 0,new Class[] {Double.class});
		digester.addCallMethod(sLegNode+"/"+"volumeProtection", "setVolumeProtection", 0,new Class[] {Integer.class});
		digester.addCallMethod(sLegNode+"/"+"orderType", "setOrderType", 0,new Class[] {Integer.class});
		digester.addCallMethod(sLegNode+"/"+"usesImplied", "setUsesImplied", 0,new Class[] {Boolean.class});
		digester.addCallMethod(sLegNode+"/"+"offsetTicks", "setOffsetTicks", 0,new Class[] {Integer.class});
		digester.addCallMethod(sLegNode+"/"+"hotZoneRecalc", "setHotZoneRecalc", 0,new Class[] {Integer.class});
		digester.addCallMethod(sLegNode+"/"+"coldZoneRecalc", "setColdZoneRecalc", 0,new Class[] {Integer.class});
		digester.addCallMethod(sLegNode+"/"+"roundingPreference", "setRoundingPreference", 0);
		digester.addCallMethod(sLegNode+"/"+"legNumber", "setLegNumber", 0,new Class[] {Integer.class});
	}
	/**
	 * The Digester calls this by name for every parsed specification, so it must stay public with
	 * this signature. The audit entries bracket the strategy creation.
	 */
	public void addLoadedSpecification(PrismSpecification ps) {
		PrismAuditWriter.push(bundle.getString("CLIENTPRISMMANAGER_LOADING_XML_PRISM_STRATEGY_STARTED"));
		createPrismStrategy(ps);			
		PrismAuditWriter.push(bundle.getString("CLIENTPRISMMANAGER_LOADING_XML_PRISM_STRATEGY_COMPLETED"));
	}
	public boolean isClientSidePrismManager() {
		return true;
	}
	/**
	 * Registers the prism order types in the OrderManager
	 * @param om The order manager object
	 */
	public void addToOrderManager(OrderManager om) {
		// Register with om for PRISM & PRISM_ICEBERG
		ExchangeList refDataManager = session.getDataSource();
		// Looks up the synthetic exchange manager under id 4 and casts it; when none is
		// registered, no order types are mapped.
		PrismManager prsmManager = (PrismManager) refDataManager.getSyntheticExchangeManager(4);
		if (prsmManager == null)
			return ;		
		SyntheticOrderManager prsmOrderManager = prsmManager.getSyntheticOrderManager();
		// Both the limit and the iceberg order types route to the same synthetic order manager.
		om.registerSyntheticOrderManager(prismSyntheticExchange.getOrderType (207), prsmOrderManager);
		// Similarly for prism Iceberg order type
		om.registerSyntheticOrderManager(prismSyntheticExchange.getOrderType (208), prsmOrderManager);
	}
	/**
	 * A new Digester is built per call so that rules are never registered twice. Configuration and
	 * parse failures surface as IOException, and oldFile toggles a global tradable-code swapping
	 * flag only for the duration of the parse.
	 */
	public void load(InputStream is, boolean oldFile) throws IOException {
		digester = new Digester();
		// Stored prism files carry no DOCTYPE, so refuse one to keep external entities out
		try {
			digester.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException pce) {
			throw new IOException("Could not configure XML parser for loading prism strategies");
		} catch (SAXException se) {
			throw new IOException("Could not configure XML parser for loading prism strategies");
		}
		// Makes this manager the bottom stack object, so that addSetNext on specifications invokes
		// addLoadedSpecification here.
		digester.push(this);
		
		addDigesterRules();
		// Set just before parsing; the finally block resets it to false even when parsing fails,
		// so later code that reads it sees the default.
		PrismConstants.setNeedsSwappingTradableCodes (oldFile);
		try {
			// I/O errors from the stream propagate as they are; only SAXException is logged and
			// rewrapped below.
			digester.parse(is);
		} catch (SAXException se) {
			String msg="Could not parse XML file for loading prism strategies";
			logger.error(msg,se);
			throw new IOException(msg);
		} finally{
			PrismConstants.setNeedsSwappingTradableCodes (false);
		}
	}
	/**
	 * Writes the root tag, each strategy's specification XML in sorted order, then the closing
	 * tag, using the platform default charset. Closing the writer also closes the caller's stream.
	 */
	public void store(OutputStream os) throws IOException {
		SortedListModel tbls = this.prismSyntheticExchange.getSortedTradables();
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os));
		// Root element of the prisms XML
		writer.write("\n<prisms>");
		writer.flush();
		ClientPrismStrategy prsmStgy;
		// Locks the model so it cannot change during the index loop, provided other code locks the
		// same object.
		synchronized (tbls) {
			for (int i = 0; i < tbls.size(); i++) {
				// Every element must be a ClientPrismStrategy, or the cast throws
				// ClassCastException and the output is left without its closing tag.
				prsmStgy = (ClientPrismStrategy) tbls.getItem(i);
				writer.write(prsmStgy.getCopyOfSpecification().getXMLString());
				writer.flush();
			}			
		}		
		writer.write("\n</prisms>");
		writer.flush();
		writer.close();
	}
	/**
	 * A strategy can be removed only when it has neither working orders nor price listeners.
	 */
	public boolean isRemovable(PrismStrategy tbl) {
		return !((ClientPrismStrategy)tbl).areThereWorkingOrders() && !((ClientPrismStrategy)tbl).areTherePriceListeners();
	}
	/**
	 * Unlike removal, modification is blocked only by working orders; price listeners do not
	 * prevent it.
	 */
	public boolean isModifiable(PrismStrategy tradable) {
		return !hasWorkingOrders (tradable);
	}
	/**
	 * Any two ClientPrismManager instances compare equal regardless of their session; every other
	 * object, null included, is unequal.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof ClientPrismManager)
			return true;
		else
			return false;
	}
	private boolean hasWorkingOrders (PrismStrategy tbl){
		return ((ClientPrismStrategy)tbl).areThereWorkingOrders();
	}
	@Override
	protected void removePrismStrategy(PrismStrategy ps) {
		// The base class removes the strategy first, then the audit records the removed
		// specification's XML after a tab.
		super.removePrismStrategy(ps);
		// Add for auditing
		PrismAuditWriter.push (ps.getCode(), ps.getFullDisplayName(), bundle.getString("CLIENTPRISMMANAGER_REMOVING_PRISM_STRATEGY")+"\t"+ps.getCopyOfSpecification().getXMLString());
	}
}
