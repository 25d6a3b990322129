/*
 * Keeps the client-side registry of prism strategies in two places: a map keyed by full display
 * name for lookup by code, and the synthetic exchange's sorted list model. createTradable checks a
 * specification, builds a ClientPrismStrategy and adds it to both places, and removeTradable takes
 * it out of both. The template status listener methods do nothing, modifyTradable changes nothing,
 * and getGroups returns null.
 */
package com.peltalor.api.prism;

import com.peltalor.api.Exchange;
import com.peltalor.api.PrismManager;
import com.peltalor.api.PrismSpecification;
import com.peltalor.api.PrismStrategyLeg;
import com.peltalor.api.PrismTradable;
import com.peltalor.api.Session;
import com.peltalor.api.SyntheticOrderManager;
import com.peltalor.api.exchange.PrismExchange;
import com.peltalor.util.SortedListModel;

import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public abstract class AbstractPrismManager implements PrismManager {
    protected static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.api.prism.prism");

    /**
     * Keyed by getFullDisplayName, which is also the key that getTradableFromCode and
     * removePrismStrategy use.
     */
    protected HashMap<String, PrismTradable> prismMap = new HashMap<String, PrismTradable>();

    protected Session session;

    protected PrismOrderManager prismOrderManager;

    protected static Logger logger = Logger.getLogger(AbstractPrismManager.class);

    /**
     * Its sorted list model is changed only under a lock on the model itself.
     */
    protected PrismExchange prismSyntheticExchange = new PrismExchange();

    public AbstractPrismManager(Session session) {
        this.session = session;
        this.prismOrderManager = new PrismOrderManager(session);
    }

    @Override
    public Exchange getExchange() {
        return prismSyntheticExchange;
    }

    @Override
    public SortedListModel getTradables() {
        return prismSyntheticExchange.getSortedTradables();
    }

    @Override
    public SyntheticOrderManager getSyntheticOrderManager() {
        return prismOrderManager;
    }

    @Override
    public PrismTradable createTradable(PrismSpecification xmlStrategy) {
        return createPrismStrategy(xmlStrategy);
    }

    /**
     * Returns the given tradable unchanged.
     */
    @Override
    public PrismTradable modifyTradable(PrismTradable tradable, PrismSpecification xmlStrategy) {
        return tradable;
    }

    @Override
    public PrismTradable getTradableFromCode(String code) {
        return prismMap.get(code);
    }

    @Override
    public void removeTradable(PrismTradable prismStrategy) {
        removePrismStrategy(prismStrategy);
    }

    @Override
    public List<String> getGroups() {
        return null;
    }

    @Override
    public void addPrismTemplateStatusListener(PrismEventListener listener) {}

    public void removePrismTemplateStatusListener(PrismEventListener listener) {}

    @Override
    public void notifyPrismTemplateStatus(String execAlg, String group, String template, int errorCode) {}

    protected void addPrismStrategy(PrismTradable newStrategy) {
        SortedListModel model = prismSyntheticExchange.getSortedTradables();
        // Locks the model object itself, as removePrismStrategy does, so inserts and removals do
        // not interleave.
        synchronized (model) {
            model.insertSorted(newStrategy);
        }
    }

    protected boolean isValid(PrismSpecification strategy) {
        // The candidate name is exchange/group/name and is compared with the full display names of
        // existing tradables; e.g. group G and name N on exchange X give X/G/N.
        String newName = String.format("%s/%s/%s", getExchange().getName(), strategy.getGroup(), strategy
                .getName());
        // Check user has not picked a name that exists already
        for (PrismTradable tradable : prismMap.values()) {
            // Tradables without a group are compared by bare name instead, so a new grouped
            // strategy is rejected if an ungrouped one has the same name.
            if (tradable.getGroup() != null) {
                if (tradable.getFullDisplayName().equals(newName)) {
                    return false;
                }
            } else {
                if (tradable.getName().equals(strategy.getName())) {
                    return false;
                }
            }
        }

        // At least one principal leg and at least two legs overall are required.
        if ((strategy.getPrincipalLegs() == null) || (strategy.getPrincipalLegs().size() == 0)
                || (strategy.getNumberOfLegs() < 2)) {
            return false;
        }
        // Check that all principal legs have a valid ids
        for (PrismStrategyLeg leg : strategy.getPrincipalLegs()) {
            // Each principal leg must be non-null and its code must resolve in the session's data
            // source; a single bad leg rejects the whole specification.
            if (leg != null && leg.getTradableCode() != null) {
                if (session.getDataSource().getTradableByCode(leg.getTradableCode()) == null) {
                    return false;
                }
            } else {
                return false;
            }
        }
        // Check that all shadow legs have a valid id
        for (PrismStrategyLeg leg : strategy.getShadowLegs()) {
            // Shadow legs get the same check as principal legs.
            if (leg != null && leg.getTradableCode() != null) {
                if (session.getDataSource().getTradableByCode(leg.getTradableCode()) == null) {
                    return false;
                }
            } else {
                return false;
            }
        }

        return true;
    }

    protected PrismTradable createPrismStrategy(PrismSpecification strat) {
        // An invalid specification yields null, and nothing is registered.
        if (!isValid(strat)) {
            return null;
        }

        PrismTradable prismStrategy = new ClientPrismStrategy(strat, session);
        // The strategy is registered in both the list model and the map; removePrismStrategy
        // undoes both.
        addPrismStrategy(prismStrategy);
        prismMap.put(prismStrategy.getFullDisplayName(), prismStrategy);

        return prismStrategy;
    }

    protected void removePrismStrategy(PrismTradable prismStrategy) {
        SortedListModel model = prismSyntheticExchange.getSortedTradables();

        // Removal uses the same display-name key as insertion, so a renamed tradable would not be
        // found in the map.
        prismMap.remove(prismStrategy.getFullDisplayName());
        synchronized (model) {
            model.removeIfPresent(prismStrategy);
        }
    }
}
