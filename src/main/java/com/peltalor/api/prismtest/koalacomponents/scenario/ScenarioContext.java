/*
 * Shared state for one scenario run: the session that steps act on, plus a name-keyed map through
 * which steps publish and read values such as specifications or listener registries. dispose
 * removes its no-op listener from every tradable in its set.
 */
package com.peltalor.api.prismtest.koalacomponents.scenario;

import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.PriceChangeListener;
import com.peltalor.util.Disposable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ScenarioContext implements Disposable {
    
    private Map<String, Object> values = new HashMap<String, Object>();
    private Set<Tradable> tradables = new HashSet<Tradable>(); 
    private PriceChangeListener priceListener = new PriceChangeListener() {

        @Override
        public void priceChange(PriceEvent evt) {
        }        
    };
    
    public Session session;
    
    public ScenarioContext(Session session) {
        this.session = session;
    }
    
    /**
     * Setting an existing name replaces the earlier value; getValue returns null for a name never
     * set.
     */
    public void setValue(String name, Object value) {
        values.put(name, value);
    }

    public Object getValue(String name) {
        return values.get(name);
    }
    
    @Override
    public void dispose() {
        for (Tradable tradable : tradables) {
            tradable.removeStateListener(priceListener);            
            tradable.removeQuoteListener(priceListener);
        }
    }

}
