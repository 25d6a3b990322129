package com.peltalor.api.prism;

import com.peltalor.api.OrderManager;
import com.peltalor.api.OrderPriceType;
import com.peltalor.api.PrismConstants;
import com.peltalor.api.PrismManager;
import com.peltalor.api.PrismSpecification;
import com.peltalor.api.PrismStrategyLeg;
import com.peltalor.api.PrismTradable;
import com.peltalor.api.Session;
import com.peltalor.api.SyntheticOrderManager;
import com.peltalor.api.exchange.TradableRules;
import com.peltalor.api.prism.audit.Audit;
import com.peltalor.api.prism.digesterFactories.BuySellFactory;
import com.peltalor.api.prism.digesterFactories.ColorFactory;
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
 * Client-side prism manager. It loads and stores strategies as XML, audits additions and removals,
 * and decides whether a strategy may be edited or removed.
 */
public class ClientPrismManager extends AbstractPrismManager implements TradableRules<PrismTradable> {
    private Digester digester;

    /**
     * Creates the client prism manager for the given session.
     *
     * @param session the session this manager works on
     */
    public ClientPrismManager(Session session) {
	// The constructor registers order type 207 as a limit-price order type. It also registers a
	// time-in-force on the synthetic exchange model, so both are present before any strategy is
	// loaded.
	super(session);

	// Register with the synthetic exchange
	PrismOrderType order = new PrismOrderType(207,
		OrderPriceType.LIMIT_PRICE);

	PrismTimeInForce tif = new PrismTimeInForce();

	prismSyntheticExchange.getModel().addElement(order);
	prismSyntheticExchange.getModel().addElement(tif);

	// Creating a client manager switches on prism auditing globally, so later Audit calls from any
	// prism code are recorded.
	Audit.PRISM_AUDITING_ENABLED = true;

	logger.warn("Client prism manager is created");
    }

    /**
     * Overrides the super-class to also add a logging call.
     */
    @Override
    protected void addPrismStrategy(PrismTradable strategy) {
	super.addPrismStrategy(strategy);
	// The audit entry includes the full XML of the specification so the added strategy can be
	// reconstructed from the log.
	Audit.logEvent(strategy.getAuditKey(), strategy.getFullDisplayName(), bundle
		.getString("CLIENTPRISMMANAGER_ADDING_PRISM_STRATEGY")
		+ "\n" + strategy.getSpecification().getXMLString());
	if (strategy.isShadowOnFill()) {
	    Audit.logEvent(strategy.getAuditKey(), strategy.getFullDisplayName(), bundle
		    .getString("CLIENTPRISMMANAGER_ADDING_PRISM_STRATEGY_SHADOW_ON_FILL"));
	}

	if (strategy.isIlliquidManagement()) {
	    Audit.logEvent(strategy.getAuditKey(), strategy.getFullDisplayName(), bundle
		    .getString("CLIENTPRISMMANAGER_ILLIQUID_MARKET_MANAGEMENT"));
	}
    }

    /**
     * Adds the XML-digester rules used when loading prism specifications from
     * XML.
     */
    private void addDigesterRules() {
	// Every rule below is keyed under this root. A prismSpecification element outside a prisms
	// root is ignored.
	String pattern = "prisms/prismSpecification";
	String subPattern;

	// New prism specification created
	digester.addObjectCreate(pattern, PrismSpecification.class);
	// Attributes on the element are copied onto PrismSpecification properties with matching names.
	digester.addSetProperties(pattern);
	// hand the specification to addLoadedSpecification
	digester.addSetNext(pattern, "addLoadedSpecification");
	// set the prism name
	subPattern = pattern + "/" + "name";
	digester.addCallMethod(subPattern, "setName", 0);
	// set the pricing value
	subPattern = pattern + "/" + "pricingValue";
	digester.addCallMethod(subPattern, "setPricingValue", 0);
	// set the hot zone size
	subPattern = pattern + "/" + "hotZoneSize";
	digester.addCallMethod(subPattern, "setHotZoneSize", 0,
		new Class[] { Integer.class });
	// set the prism color.
	ColorFactory colourFactory = new ColorFactory();
	// The colour element is built by ColorFactory rather than by a call-method rule, so its
	// content can be turned into a colour object.
	subPattern = pattern + "/" + "colour";
	// created by the colour factory
	digester.addFactoryCreate(subPattern, colourFactory);
	// hand the colour to setColour
	digester.addSetNext(subPattern, "setColour");
	// set the depth level
	subPattern = pattern + "/" + "depthLevel";
	digester.addCallMethod(subPattern, "setDepthLevel", 0,
		new Class[] { Integer.class });

	// set the prism use of settlement levels for pricing
	subPattern = pattern + "/" + "isSettlementUsed";
	digester.addCallMethod(subPattern, "setIsSettlementUsed", 0,
		new Class[] { Boolean.class });
	// set the prism auto-shadow on fill
	subPattern = pattern + "/" + "shadowOnFill";
	digester.addCallMethod(subPattern, "setShadowOnFill", 0,
		new Class[] { Boolean.class });
	// set the illiquid market management preference
	subPattern = pattern + "/" + "illiquidMangement";
	digester.addCallMethod(subPattern, "setIlliquidManagement", 0,
		new Class[] { Boolean.class });

	// create the principal leg
	String pattern1 = pattern + "/" + "principalLeg";
	digester.addObjectCreate(pattern1, PrismStrategyLeg.class);
	// hand the leg to addPrincipalLeg
	digester.addSetNext(pattern1, "addPrincipalLeg");

	// set whether this is the principal leg
	subPattern = pattern1 + "/" + "isPrincipalLeg";
	digester.addCallMethod(subPattern, "setIsPrincipal", 0,
		new Class[] { Boolean.class });
	// set the tradable code
	subPattern = pattern1 + "/" + "tradable";
	digester.addCallMethod(subPattern, "setTradableCode", 0);

	// factory for the buy/sell direction
	BuySellFactory tradeDirection = new BuySellFactory();

	// set the trader account
	TraderAccountFactory traderAccountFactory = new TraderAccountFactory(session);
	subPattern = pattern1 + "/" + "traderAccount";
	// created by the trader account factory
	digester.addFactoryCreate(subPattern, traderAccountFactory);
	// hand the account to setTraderAccount
	digester.addSetNext(subPattern, "setTraderAccount");

	// set the strategy leg trade direction
	subPattern = pattern1 + "/" + "buySell";
	// created by the buy/sell factory
	digester.addFactoryCreate(subPattern, tradeDirection);
	// hand the direction to setBuySell
	digester.addSetNext(subPattern, "setBuySell");

	// set the strategy leg volume ratio
	subPattern = pattern1 + "/" + "volumeRatio";
	digester.addCallMethod(subPattern, "setVolumeRatio", 0,
		new Class[] { Integer.class });
	// set the strategy leg price ratio
	subPattern = pattern1 + "/" + "priceRatio";
	digester.addCallMethod(subPattern, "setPriceRatio", 0,
		new Class[] { Double.class });
	// set the strategy leg volume protection
	subPattern = pattern1 + "/" + "volumeProtection";
	digester.addCallMethod(subPattern, "setVolumeProtection", 0,
		new Class[] { Integer.class });

	// set the leg orderType
	subPattern = pattern1 + "/" + "orderType";
	digester.addCallMethod(subPattern, "setOrderType", 0,
		new Class[] { Integer.class });
	// set whether to use implied or not in the bid/offer calculation
	subPattern = pattern1 + "/" + "usesImplied";
	digester.addCallMethod(subPattern, "setUsesImplied", 0,
		new Class[] { Boolean.class });
	// set the leg offset ticks
	subPattern = pattern1 + "/" + "offsetTicks";
	digester.addCallMethod(subPattern, "setOffsetTicks", 0,
		new Class[] { Integer.class });
	// set the hot zone recalculation value
	subPattern = pattern1 + "/" + "hotZoneRecalc";
	digester.addCallMethod(subPattern, "setHotZoneRecalc", 0,
		new Class[] { Integer.class });
	// set the cold zone recalculation value
	subPattern = pattern1 + "/" + "coldZoneRecalc";

	digester.addCallMethod(subPattern, "setColdZoneRecalc", 0,
		new Class[] { Integer.class });
	// set the rounding preference
	subPattern = pattern1 + "/" + "roundingPreference";
	digester.addCallMethod(subPattern, "setRoundingPreference", 0);

	subPattern = pattern1 + "/" + "legNumber";
	digester.addCallMethod(subPattern, "setLegNumber", 0,
		new Class[] { Integer.class });

	// create the shadow leg
	pattern1 = pattern + "/" + "shadowLeg";
	digester.addObjectCreate(pattern1, PrismStrategyLeg.class);

	// hand the leg to addShadowLeg
	digester.addSetNext(pattern1, "addShadowLeg");

	// set whether this is the principal leg
	subPattern = pattern1 + "/" + "isPrincipalLeg";
	digester.addCallMethod(subPattern, "setIsPrincipal", 0,
		new Class[] { Boolean.class });
	// set the tradable code
	subPattern = pattern1 + "/" + "tradable";
	digester.addCallMethod(subPattern, "setTradableCode", 0);

	// set the trader account
	subPattern = pattern1 + "/" + "traderAccount";
	digester.addFactoryCreate(subPattern, traderAccountFactory);
	// hand the account to setTraderAccount
	digester.addSetNext(subPattern, "setTraderAccount");

	// set the strategy leg trade direction
	subPattern = pattern1 + "/" + "buySell";
	// created by the buy/sell factory
	digester.addFactoryCreate(subPattern, tradeDirection);
	// hand the direction to setBuySell
	digester.addSetNext(subPattern, "setBuySell");

	// set the strategy leg volume ratio
	subPattern = pattern1 + "/" + "volumeRatio";
	digester.addCallMethod(subPattern, "setVolumeRatio", 0,
		new Class[] { Integer.class });
	// set the strategy leg price ratio
	subPattern = pattern1 + "/" + "priceRatio";
	digester.addCallMethod(subPattern, "setPriceRatio", 0,
		new Class[] { Double.class });
	// set the strategy leg volume protection
	subPattern = pattern1 + "/" + "volumeProtection";
	digester.addCallMethod(subPattern, "setVolumeProtection", 0,
		new Class[] { Integer.class });

	// set the leg orderType
	subPattern = pattern1 + "/" + "orderType";
	digester.addCallMethod(subPattern, "setOrderType", 0,
		new Class[] { Integer.class });
	// set whether to use implied or not in the bid/offer calculation
	subPattern = pattern1 + "/" + "usesImplied";
	digester.addCallMethod(subPattern, "setUsesImplied", 0,
		new Class[] { Boolean.class });
	// set the leg offset ticks
	subPattern = pattern1 + "/" + "offsetTicks";
	digester.addCallMethod(subPattern, "setOffsetTicks", 0,
		new Class[] { Integer.class });
	// set the hot zone recalculation value
	subPattern = pattern1 + "/" + "hotZoneRecalc";
	digester.addCallMethod(subPattern, "setHotZoneRecalc", 0,
		new Class[] { Integer.class });
	// set the cold zone recalculation value
	subPattern = pattern1 + "/" + "coldZoneRecalc";

	digester.addCallMethod(subPattern, "setColdZoneRecalc", 0,
		new Class[] { Integer.class });
	// set the rounding preference
	subPattern = pattern1 + "/" + "roundingPreference";
	digester.addCallMethod(subPattern, "setRoundingPreference", 0);

	subPattern = pattern1 + "/" + "legNumber";
	digester.addCallMethod(subPattern, "setLegNumber", 0,
		new Class[] { Integer.class });
    }

    /**
     * This is an accessor that is called by the XML digester when loading prism
     * strategies from file.
     *
     * @param specification
     *            the prism strategy specification to add
     *
     */
    public void addLoadedSpecification(PrismSpecification specification) {
	// Each specification is audited and created as soon as its element closes, so a parse failure
	// part-way keeps the strategies already created.
	Audit.logMessage(bundle
		.getString("CLIENTPRISMMANAGER_LOADING_XML_PRISM_STRATEGY_STARTED"));
	createPrismStrategy(specification);
	Audit.logMessage(bundle
		.getString("CLIENTPRISMMANAGER_LOADING_XML_PRISM_STRATEGY_COMPLETED"));
    }

    /**
     * Registers the prism order types with the given order manager, handled by
     * the synthetic order manager.
     *
     * @param om
     *            The OrderManager to register the order types with
     */
    @Override
    public void addToOrderManager(OrderManager om) {
	// Look up the prism manager from the data source
	PrismManager prsm = (PrismManager) session.getDataSource().getManager(4);
	// With no prism manager in the data source, no prism order types are registered with this
	// order manager.
	if (prsm == null) {
	    return;
	}
	SyntheticOrderManager sman = prsm.getSyntheticOrderManager();
	// Both prism order types, 207 and 208, are routed to the same synthetic order manager.
	om.registerOrderType(prismSyntheticExchange.getOrderType(207), sman);
	om.registerOrderType(prismSyntheticExchange.getOrderType(208), sman);
    }

    /**
     * Load stored prism strategies from XML
     *
     * @param is the stream to read the XML from
     * @param oldFile whether the stream is in the old file format
     */
    public void load(InputStream is, boolean oldFile) throws IOException {
	/*---------------------------------------------------------------------------
		 |                         load the prism                         |
		 ---------------------------------------------------------------------------*/
	// Create a new digester and push ourselves on the stack
	digester = new Digester();
	// Do not resolve external entities or DTDs from the loaded file
	try {
	    // If a parser rejects these features, loading carries on with only a warning. The file is
	    // then parsed with the parser's default entity handling.
	    digester.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    digester.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    digester.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	} catch (ParserConfigurationException | SAXException e) {
	    logger.warn("Could not disable external entities for loading prism strategies", e);
	}
	// The manager must be at the bottom of the stack before the rules are added. The
	// prisms/prismSpecification set-next rule calls addLoadedSpecification on it.
	digester.push(this);
	// Add the XML mapping rules
	addDigesterRules();

	// flag the old file format while parsing
	PrismConstants.setNeedsSwap(oldFile);
	// Only SAXException is wrapped here. IOExceptions raised while reading the stream propagate
	// unchanged, and the swap flag is still reset.
	try {
	    digester.parse(is);
	} catch (SAXException e) {
	    // wrap in IOException
	    IOException ioException = new IOException(
		    "Could not parse XML file for loading prism strategies");
	    logger.error(ioException.getMessage(), e);
	    throw ioException;
	} finally {
	    // Always cleared, even when parsing fails, so that the old-format flag does not stay set
	    // for later parsing elsewhere.
	    PrismConstants.setNeedsSwap(false);
	}
    }

    /**
     * Saves prism strategies as an XML to an output stream
     */
    public void store(OutputStream os) throws IOException {
	SortedListModel strategyModel = prismSyntheticExchange.getStrategies();
	// The writer uses the platform default charset. No XML declaration is written, so the reader
	// must accept that encoding.
	BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os));

	writer.write("\n<prisms>");
	writer.flush();

	// The model is locked while iterating so the strategy list cannot change mid-write. Each
	// strategy is assumed to be a ClientPrismStrategy.
	synchronized (strategyModel) {
	    for (int it = 0; it < strategyModel.size(); it++) {
		writer.write(((ClientPrismStrategy) strategyModel.getItem(it))
			.getSpecification().getXMLString());
		writer.flush();
	    }
	}

	writer.write("\n</prisms>");
	writer.flush();
	// Closing the writer also closes the caller's stream.
	writer.close();
    }

    /**
     * Checks to see if the specified strategy can be removed. A strategy
     * cannot be removed while it has active orders or listeners.
     *
     * @param i
     *            the strategy to check
     */
    @Override
    public boolean isRemovable(PrismTradable i) {
	// If this strategy has active orders or listeners then we cannot remove it
	return !((ClientPrismStrategy) i).hasActiveOrders()
		&& !((ClientPrismStrategy) i).hasListeners();
    }

    /**
     * Checks if the specified item is able to be modified.
     */
    @Override
    public boolean isModifiable(PrismTradable i) {
	// Locked items are not editable.
	return !isLockedByOrders(i);
    }

    @Override
    public boolean isClientSidePrismManager() {
	return true;
    }

    /**
     * Checks if the specified item is locked by orders
     *
     * @return boolean
     * @param i
     *            the strategy to check
     */
    private boolean isLockedByOrders(PrismTradable i) {
	// A strategy with active orders is locked: it can be neither modified nor removed.
	return ((ClientPrismStrategy) i).hasActiveOrders();
    }

    /**
     * Overrides the super-class to also add a logging call.
     *
     */
    @Override
    protected void removePrismStrategy(PrismTradable strategy) {
	super.removePrismStrategy(strategy);
	Audit.logEvent(strategy.getAuditKey(), strategy.getFullDisplayName(), bundle
		.getString("CLIENTPRISMMANAGER_REMOVING_PRISM_STRATEGY")
		+ "\t"
		+ strategy.getSpecification().getXMLString());
    }

    /**
     * Returns true if the argument is an instance of ClientPrismManager, false
     * otherwise.
     */
    @Override
    public boolean equals(Object obj) {
	// Any two ClientPrismManager instances compare equal. hashCode is not overridden alongside
	// this.
	if (obj instanceof ClientPrismManager) {
	    return true;
	}

	return false;
    }
}
