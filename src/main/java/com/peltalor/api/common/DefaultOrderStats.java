/*
 * Keeps integer counters per exchange and trader account pair, fires a property change each time a
 * counter is added to, and can persist the counters to and restore them from a Preferences tree.
 * updateStats is the only writer: it swaps in a rebuilt counter map on each call rather than
 * editing the old one. loadState replays the stored values through updateStats, so loading adds to
 * any counts already held.
 */
package com.peltalor.api.common;

import com.peltalor.api.Exchange;
import com.peltalor.api.OrderStats;
import com.peltalor.api.RefDataManager;
import com.peltalor.api.TraderAccount;
import com.peltalor.util.PropertyChangeSupportEx;
import com.peltalor.util.pair.Pair;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.apache.log4j.Logger;

public class DefaultOrderStats extends PropertyChangeSupportEx implements OrderStats {

    public static final String COPYRIGHT = "Copyright (c) Example Vendor 2000-2005";
    private static Logger logger = Logger.getLogger(DefaultOrderStats.class);
    
    /**
     * Inner maps are replaced, never edited, once stored, so a map handed out by getCounters does
     * not change under the caller.
     */
    private HashMap<Pair<Exchange,TraderAccount>, HashMap<CounterType, Integer>> statistics = new HashMap<Pair<Exchange,TraderAccount>, HashMap<CounterType, Integer>>();
    
    
    /**
     * Adds a value to the given counter
     * @param key the Exchange and Trader Account to update
     * @param counter the CounterType to update
     * @param value the Value to add to the counter
     */
    public synchronized void updateStats(Pair<Exchange,TraderAccount> key, CounterType counter, Integer value) {
        logger.debug("An update was received for " + key + ", on counter " + counter + " adding " + value);
        if (statistics.containsKey(key)) {
            // Builds a new map so the event carries the previous map unchanged beside the new one.
            // For example, {A=2} plus A by 3 gives {A=5}, and {A=2} plus B by 1 gives {A=2, B=1}.
            HashMap<CounterType, Integer> oldValues = statistics.remove(key), newValues = new HashMap<CounterType, Integer>();
            // A counter not yet present starts at the added value; the loop then copies the others
            // unchanged.
            if (!oldValues.containsKey(counter)){
                newValues.put(counter, value);
            }
            for (CounterType counterKey : oldValues.keySet()) {
                Integer val = oldValues.get(counterKey);
                if (counterKey.equals(counter)) {
                    val =  val + value;
                }
                newValues.put(counterKey, val);
            }
            statistics.put(key, newValues);
            firePropertyChange(key.toString(), oldValues, newValues);
        } else {
            HashMap<CounterType, Integer> newValues = new HashMap<CounterType, Integer>();
            newValues.put(counter, value);
            statistics.put(key, newValues);
            // A first update for a pair fires with a null old value.
            firePropertyChange(key.toString(), null, newValues);
        }
    }

    /* (non-Javadoc)
     * @see com.peltalor.api.OrderStats#getCounter(com.peltalor.api.Exchange, com.peltalor.api.TraderAccount, com.peltalor.api.OrderStats.CounterType)
     */
    public Integer getCounter(Exchange ex, TraderAccount ta, CounterType counter){
        // Null when the pair has no counters or this counter has never been updated.
        Map<CounterType,Integer> map = getCounters(ex, ta);
        return (map == null) ? null : map.get(counter);
    }

    /* (non-Javadoc)
     * @see com.peltalor.api.OrderStats#getCounters(com.peltalor.api.Exchange, com.peltalor.api.TraderAccount)
     */
    public Map<CounterType,Integer> getCounters(Exchange ex, TraderAccount ta){
        // Looks up through a freshly built Pair, so a match depends on Pair's equality; this read
        // is not synchronized.
        return statistics.get(new Pair<Exchange,TraderAccount>(ex,ta));
    }

    public synchronized void saveState(Preferences node) throws BackingStoreException {
        Pair<Exchange,TraderAccount> counter;
        Preferences counterNode;
        HashMap<CounterType, Integer> counters;
        CounterType type;
        for (Iterator keyIterator = statistics.keySet().iterator();keyIterator.hasNext();) {
            counter = (Pair)keyIterator.next();
            // Writes one child node per pair, named by the pair's string form, with one int per
            // counter named by its enum string.
            counterNode = node.node(counter.toString());
            counters = statistics.get(counter);
            for (Iterator baseValue = counters.keySet().iterator(); baseValue.hasNext();){
                type = (CounterType)baseValue.next();
                // Fill counters are never saved, so they are not restored by loadState.
                if (type != CounterType.FILL_COUNTER) counterNode.putInt(type.toString(), counters.get(type).intValue());
            }
        }	
    }

    public void loadState(RefDataManager refDataManager, Preferences node) throws BackingStoreException {
        String[] children = node.childrenNames();
        for (String child : children) {
            // Expects the first two underscore-separated parts of each child name to be exchange
            // and account identifiers resolved through the reference data manager.
            String[] pair = child.split("_");
            Exchange ex = refDataManager.getExchange(pair[0]);
            TraderAccount ta = refDataManager.getTraderAccount(pair[1]);
            Pair<Exchange,TraderAccount> key = new Pair<Exchange,TraderAccount>(ex,ta);
            Preferences counterNode = node.node(child);
            for (String type : counterNode.keys()) {
                int val = counterNode.getInt(type,0);
                // An unknown counter name makes valueOf throw IllegalArgumentException, stopping
                // the load.
                CounterType ct = CounterType.valueOf(type);
                // Values are added to, not set over, existing counts, and each one fires a
                // property change.
                this.updateStats(key,ct,val);
            }
        }
    }
}
