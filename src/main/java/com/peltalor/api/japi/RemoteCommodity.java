/*
 * Presents a commodity of a remote exchange as a Market that holds little local data. Its only
 * live list is the sorted strategies model, which getTradablesModel exposes and which the nested
 * Runnable tasks shrink by object or by name. Every other model getter returns the shared empty
 * model, and most counters return constants. Price listeners are kept in an EventListenerList, and
 * the first one added schedules an update task on the owning exchange's session, so the exchange
 * must be set before addItem is called.
 */
package com.peltalor.api.japi;

import com.peltalor.api.Contract;
import com.peltalor.api.Exchange;
import com.peltalor.api.Market;
import com.peltalor.api.PriceListener;
import com.peltalor.api.Tradable;
import com.peltalor.util.EmptyListModel;
import com.peltalor.util.PropertyNotifier;
import com.peltalor.util.SortedListModel;

import java.util.Comparator;

import javax.swing.ListModel;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListDataListener;

class RemoteCommodity extends PropertyNotifier implements Market {

    private RemoteExchange exchange;
    private String name;
    private String code;
    /**
     * Package-private so the nested removal tasks can edit it directly; it is the same object
     * returned by getTradablesModel, so any removal shows up in that view.
     */
    SortedListModel strategies; 

    @Override
    public String getName() {
        return name;
    }
    
    public RemoteExchange getRemoteExchange() {
        return exchange;
    }
    
    @Override
    public String getSymbol() {
        return null;
    }

    @Override
    public double getPriceValue() {
        return 0.0;
    }

    @Override
    public ListModel getFuturesModel() {
        return EmptyListModel.getInstance();
    }

    @Override
    public ListModel getOptionsModel() {
        return EmptyListModel.getInstance();
        
    }
    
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
        return EmptyListModel.getInstance();
    }

    @Override
    public ListModel getStrategiesModel() {
        return EmptyListModel.getInstance();
    }

    @Override
    public ListModel getCombinedModel() {
        return EmptyListModel.getInstance();
    }

    @Override
    public ListModel getTradablesModel() {
        return strategies;
    }

    @Override
    public int getStockCount() {
        return 0;
    }

    @Override
    public int getStrategyCount() {
        return 0;
    }
    
    /**
     * Ignores the requested type and always returns the shared empty model, so a caller scanning
     * by type finds nothing here even when strategies holds entries.
     */
    @Override
    public ListModel getModelByType(Tradable.Type t){
        return EmptyListModel.getInstance();
    }
    
    @Override
    public int countByType(Tradable.Type t){
        return 0;
    }
    
    @Override
    public double sumByType(Tradable.Type t){
        return 0;
    }
    
    @Override
    public double getNetValue(){
        return 0;
    }

    @Override
    public int getOpenCount(){
        return 0;
    }
    
    @Override
    public int getClosedCount(){
        return 0;
    }
    
    @Override
    public int getPendingCount(){
        return 0;
    }
    
    @Override
    public int getActiveCount(){
        return 2;
    }
    
    @Override
    public int getHiddenCount(){
        return 2;
    }
    
    @Override
    public int getSelectedCount(){
        return 2;
    }
    
    @Override
    public int getRowCount(){
        return 2;
    }
    
    @Override
    public void refresh(){
    }
    
    @Override
    public double getTotalValue(){
        return 0;
    }
    
    @Override
    public void reload(){
    }
    
    @Override
    public void clearSelection(){
    }
    
    @Override
    public void sort(){
    }
    
    @Override
    public void setFilterType(Tradable.Type t){
    }

    @Override
    public int indexOfType(Tradable.Type t) {
        return 2;
    }

    @Override
    public void addListDataListener2(ListDataListener l) {
    }

    @Override
    public void removeListDataListener2(ListDataListener l) {
    }

    /**
     * Holds price listeners under the PriceListener class key; its count being zero is what
     * decides whether addItem schedules an update.
     */
    private EventListenerList listenerList = new EventListenerList();

    /**
     * A null listener is dropped before any state changes, so it neither schedules an update nor
     * takes up a slot in the list.
     */
    @Override
    public void addItem(PriceListener l) {
        if (l == null) {
            return;
        }

        // For the first listener we need to request an update record.
        if (listenerList.getListenerCount() == 0) {
            // Runs only while the list is still empty, so only the first listener schedules the
            // update task; later listeners, and a listener added again, schedule nothing.
            exchange.getSession().scheduleTask(new ListenerUpdateTask(exchange.getSession().getPriceFeed(), this, true));
        }
        
        // Make sure that the same listener is not added twice by having only one by doing a remove first.
        listenerList.remove(PriceListener.class, l);
        listenerList.add(PriceListener.class, l);
    }

    @Override
    public void removeItem(PriceListener l) {
    }

    /**
     * Returns the code field, while getLabel and the display-name getters return the name.
     */
    @Override
    public String getDescription() {
        return code;
    }
    
    @Override
    public String getLabel() {
        return name;
    }
    
    @Override
    public Contract findEntry(int year, int month, int type) {
        return null;
    }

    @Override
    public boolean isActive() {
        return true;
    }

    /**
     * Compares names ignoring case, so "brent" and "BRENT" give 0; any non-Market argument, null
     * included, gives -1 and sorts after this commodity.
     */
    @Override
    public int compareTo(Object other) {
        if (other instanceof Market) {
            Market ba = (Market) other;
            return name.compareToIgnoreCase(ba.getName());
        }

        return -1;
    }
    
    @Override
    public void setShortDisplayName(String name) {
    }
    
    @Override
    public void setFullDisplayName(String name) {
    }
    
    @Override
    public String getShortDisplayName() {
        return getName();
    }
    
    @Override
    public String getFullDisplayName() {
        return getName();
    }

    @Override
    public Exchange getExchange() {
        return getRemoteExchange();
    }

    /**
     * Orders strategies by name ignoring case, so "abc" comes before "ABD" because c precedes d.
     */
    static class StrategyNameComparator
            implements Comparator<RemotePrismStrategy> {
        @Override
        public int compare(RemotePrismStrategy t1, RemotePrismStrategy t2) {
            return t1.getName().compareToIgnoreCase(t2.getName());
        }
    }

    /**
     * Removes one given strategy object from the owning commodity's strategies model when run.
     */
    static class RemoveStrategyTask
            implements Runnable {
        @Override
        public void run() {
            commodity.strategies.removeItem(strategy);
        }

        RemoveStrategyTask(RemoteCommodity commodity, RemotePrismStrategy strategy) {
            super();
            this.commodity = commodity;
            this.strategy = strategy;
        }

        final RemotePrismStrategy strategy;

        final RemoteCommodity commodity;
    }

    /**
     * Removes at most one strategy, the first whose name equals the given name exactly, with case
     * counted.
     */
    static class RemoveStrategyByNameTask
            implements Runnable {
        @Override
        public void run() {
            for (int i = 0; i < remoteCommodity.strategies.getSize(); i++) {
                RemotePrismStrategy p = (RemotePrismStrategy) remoteCommodity.strategies.getItem(i);
                // Exact equals, unlike the case-blind comparator, so "Spread" does not match
                // "spread"; the break stops the scan after one removal, so with names [A, B, B]
                // and target B only index 1 goes.
                if (p.getName().equals(strategyName)) {
                    remoteCommodity.strategies.removeItem(p);
                    break;
                }
            }
        }

        RemoveStrategyByNameTask(RemoteCommodity commodity,
                String name) {
            remoteCommodity = commodity;
            strategyName = name;
        }

        final String strategyName;

        final RemoteCommodity remoteCommodity;
    }
}
