/*
 * Keeps running integer counters for each exchange and tradable pair, one per counter type, and
 * fires a property change named after the pair each time a counter is updated. Updates are
 * synchronized and replace the pair's map with a fresh one, so the old map passed to listeners
 * still holds the previous counts.
 */
package com.peltalor.api.common;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.Exchange;
import com.peltalor.api.OrderStats;
import com.peltalor.util.PropertyNotifier;
import com.peltalor.util.pair.Pair;

import java.util.HashMap;

import org.apache.log4j.Logger;

public class OrderCounterStatistics extends PropertyNotifier implements OrderStats
{
    public static final String COPYRIGHT = "Copyright (c) Acme Trading Co 2000-2005";

    private static Logger logger = Logger.getLogger(OrderCounterStatistics.class);

    private HashMap<Pair<Exchange, AbstractTradable2>, HashMap<CounterType, Integer>> counters;

    public OrderCounterStatistics()
    {
        counters = new HashMap<Pair<Exchange, AbstractTradable2>, HashMap<CounterType, Integer>>();
    }

    public synchronized void recordCounter(Pair<Exchange, AbstractTradable2> identifier, CounterType type,
        Integer increment)
    {
        logger.debug("An update was received for " + identifier + ", on counter " + type + " adding " + increment);
        if (counters.containsKey(identifier))
        {
            HashMap<CounterType, Integer> counterMap = counters.remove(identifier);
            HashMap<CounterType, Integer> newMap = new HashMap<CounterType, Integer>();
            // A type not yet counted starts at the increment; the loop then copies the other types
            // and adds the increment to the matching one. For example, {A=3} updated with A and 2
            // gives {A=5}, and updated with B and 1 gives {A=3, B=1}.
            if (!counterMap.containsKey(type))
                newMap.put(type, increment);
            for (CounterType counterType : counterMap.keySet())
            {
                Integer value = counterMap.get(counterType);
                if (counterType.equals(type))
                    value += increment;
                newMap.put(counterType, value);
            }
            counters.put(identifier, newMap);
            firePropertyChange(identifier.toString(), counterMap, newMap);
        }
        else
        {
            HashMap<CounterType, Integer> newMap = new HashMap<CounterType, Integer>();
            newMap.put(type, increment);
            counters.put(identifier, newMap);
            // The first update for a pair fires with a null old value.
            firePropertyChange(identifier.toString(), null, newMap);
        }
    }
}
