/*
 * Implements Market as an inert commodity entry for choosers. Its name serves as both display
 * names, getName and toString, and every list getter except getModelByType returns the one model
 * given to the constructor. Counts and values are zero, lookups return null, and setters and
 * listener registration do nothing, so nothing changes after construction.
 */
package com.peltalor.generalgui.ui.any;

import com.peltalor.api.Contract;
import com.peltalor.api.Exchange;
import com.peltalor.api.Market;
import com.peltalor.api.PriceListener;
import com.peltalor.api.Tradable;

import java.beans.PropertyChangeListener;

import javax.swing.ListModel;
import javax.swing.event.ListDataListener;

/**
 * Placeholder commodity whose every tradable model is the single given model.
 */
public class AnyCommodity implements Market {
    /**
     * All three fields are set only by the constructor.
     */
    private String name;
    private Exchange exchange;
    private ListModel tradables;

    /**
     * No argument is checked or copied; AnyChoiceUtil adds the tradable to the model after this
     * call, and the getters expose that addition.
     */
    public AnyCommodity(Exchange e, String name, ListModel tradables) {
        this.exchange = e;
        this.name = name;
        this.tradables = tradables;
    }

    /**
     * Ranks equal to any argument, Market or not.
     */
    @Override
    public int compareTo(Object arg0) {
        return 0;
    }

    /**
     * Ignores the argument, so both display names keep returning the constructor's name.
     */
    @Override
    public void setShortDisplayName(String displayName) {

    }

    @Override
    public void setFullDisplayName(String displayName) {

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

    @Override
    public boolean isActive() {
        return false;
    }

    /**
     * Registration is dropped; since no property ever changes, no event would be sent.
     */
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

    @Override
    public Exchange getExchange() {
        return exchange;
    }

    /**
     * Callers reading the symbol must handle null.
     */
    @Override
    public String getSymbol() {
        return null;
    }

    @Override
    public double getPriceValue() {
        return 0;
    }

    /**
     * The futures, options, stocks, strategies, combined and tradables getters all return the same
     * instance, so one addition appears in all of them.
     */
    @Override
    public ListModel getFuturesModel() {
        return tradables;
    }

    @Override
    public ListModel getOptionsModel() {
        return tradables;
    }

    /**
     * Null for every month, year and type.
     */
    @Override
    public Contract findEntry(int month, int year, int type) {
        return null;
    }

    /**
     * Counts are fixed at 0 and are not read from the tradables model, which holds one entry when
     * built by AnyChoiceUtil.
     */
    @Override
    public int getFutureCount() {
        return 0;
    }

    @Override
    public int getOptionCount() {
        return 0;
    }

    @Override
    public ListModel getStocksModel() {
        return tradables;
    }

    @Override
    public ListModel getStrategiesModel() {
        return tradables;
    }

    @Override
    public void addListDataListener2(ListDataListener l) {

    }

    @Override
    public void removeListDataListener2(ListDataListener l) {

    }

    @Override
    public ListModel getCombinedModel() {
        return tradables;
    }

    @Override
    public int getStockCount() {
        return 0;
    }

    @Override
    public ListModel getTradablesModel() {
        return tradables;
    }

    /**
     * Unlike the other model getters, returns null for every type.
     */
    @Override
    public ListModel getModelByType(Tradable.Type aType) {
        return null;
    }

    @Override
    public int getStrategyCount() {
        return 0;
    }

    @Override
    public double getTotalValue() {
        return 0;
    }

    @Override
    public int getOpenCount() {
        return 0;
    }

    @Override
    public int getClosedCount() {
        return 0;
    }

    @Override
    public int getPendingCount() {
        return 0;
    }

    @Override
    public int countByType(Tradable.Type type) {
        return 0;
    }

    @Override
    public double sumByType(Tradable.Type t) {
        return 0;
    }

    @Override
    public double getNetValue() {
        return 0;
    }

    @Override
    public void refresh() {

    }

    @Override
    public int getActiveCount() {
        return 0;
    }

    @Override
    public void reload() {

    }

    @Override
    public int getHiddenCount() {
        return 0;
    }

    @Override
    public void clearSelection() {

    }

    @Override
    public int getSelectedCount() {
        return 0;
    }

    @Override
    public void sort() {

    }

    @Override
    public int getRowCount() {
        return 0;
    }

    @Override
    public void setFilterType(Tradable.Type type) {

    }

    @Override
    public int indexOfType(Tradable.Type type) {
        return 0;
    }

    @Override
    public void addItem(PriceListener listener) {

    }

    @Override
    public void removeItem(PriceListener listener) {

    }

    /**
     * Lets list and combo renderers that call toString show the name.
     */
    @Override
    public String toString() {
        return name;
    }

    /**
     * Null, as is getLabel.
     */
    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public String getLabel() {
        return null;
    }

}
