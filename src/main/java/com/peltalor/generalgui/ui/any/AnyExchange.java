/*
 * Implements Exchange as an inert exchange entry for choosers, carrying only a name and a
 * commodity model. The name serves as both display names, getName and toString. getCommodities
 * returns the stored model, while the commodity count, lookups and other getters return zero,
 * null, or a new empty collection. Listener and subscription calls do nothing.
 */
package com.peltalor.generalgui.ui.any;

import com.peltalor.api.Exchange;
import com.peltalor.api.ExchangeField;
import com.peltalor.api.Market;
import com.peltalor.api.OrderType;
import com.peltalor.api.exchange.translator.MaturityTranslator;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

/**
 * Placeholder exchange that only exposes the given commodity model.
 */
public class AnyExchange implements Exchange {
    private String name;
    private ListModel commodities;

    /**
     * The model is kept by reference; AnyChoiceUtil fills it after this constructor runs.
     */
    public AnyExchange(String name, ListModel commodities) {
        this.name = name;
        this.commodities = commodities;
    }

    /**
     * Ranks equal to any argument.
     */
    @Override
    public int compareTo(Object arg0) {
        return 0;
    }

    /**
     * Get short name of this object
     *
     * @return short name
     */
    @Override
    public String getShortDisplayName() {
        return name;
    }

    @Override
    public String getFullDisplayName() {
        return name;
    }

    /**
     * Always reports inactive.
     */
    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener change) {

    }

    @Override
    public void addPropertyChangeListener(String propertyName, PropertyChangeListener change) {

    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener change) {

    }

    @Override
    public void removePropertyChangeListener(String propertyName, PropertyChangeListener change) {

    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Returns false even though getCommodities returns a model.
     */
    @Override
    public boolean usesCommodities() {
        return false;
    }

    @Override
    public ListModel getCommodities() {
        return commodities;
    }

    /**
     * The filter flag is ignored; the result is the same stored model.
     */
    @Override
    public ListModel getCommodities(boolean filterEmptyCommodities) {
        return commodities;
    }

    /**
     * Returns a new mutable list per call, never shared, empty for every code.
     */
    @Override
    public List<Market> getCommoditiesForCode(String code) {
        return new ArrayList<Market>();
    }

    /**
     * Null even for the name of the commodity held in its own model.
     */
    @Override
    public Market getCommodity(String name) {
        return null;
    }

    /**
     * Fixed at 0, not taken from the commodity model's size.
     */
    @Override
    public int getCommoditiesCount() {
        return 0;
    }

    /**
     * Each call builds a new empty model, so additions to one result are not seen by the next
     * call.
     */
    @Override
    public ListModel getTradables() {
        return new DefaultListModel();
    }

    @Override
    public ListModel getOrderTypes() {
        return new DefaultListModel();
    }

    @Override
    public OrderType getOrderType(int orderType) {
        return null;
    }

    @Override
    public OrderType getOrderType(String name) {
        return null;
    }

    @Override
    public int getConnectivityStatus() {
        return 0;
    }

    @Override
    public void addSyntheticOrderType(OrderType syntheticOrderType) {

    }

    /**
     * Null, as are the ISO code, extra fields and maturity translator.
     */
    @Override
    public Exchange.ExchangeBehaviour getExchangeBehaviour() {
        return null;
    }

    @Override
    public String getISOCode() {
        return null;
    }

    @Override
    public List<ExchangeField> getExtraOrderFields() {
        return null;
    }

    @Override
    public int getMinimumNumberOfDecimalsForAveragePrice() {
        return 0;
    }

    @Override
    public void subscribe(boolean subscribe) {

    }

    @Override
    public MaturityTranslator getMaturityTranslator() {
        return null;
    }

    /**
     * Renderers that call toString show the name.
     */
    @Override
    public String toString() {
        return name;
    }

}
