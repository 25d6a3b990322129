/*
 * Checks that listener callbacks arrive in an expected order, given as a comma-separated list of
 * Kind:value pairs such as "PropertyChangeEvent:status,PriceEvent:3". The constructor splits that
 * list into a queue of property names and a queue of numeric price-change values, each with its
 * own cursor. propertyChange and priceChange log every event and advance a cursor only when the
 * event equals that queue's next entry. check waits and then reports whether both queues were
 * fully matched; the order between the two kinds is not compared.
 */
package com.peltalor.api.prismtest;

import com.peltalor.api.PriceEvent;
import com.peltalor.api.PriceListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class ExpectedPath implements PropertyChangeListener, PriceListener
{
    public static final String PROPERTY_EVENT = "PropertyChangeEvent";
    public static final String PRICE_EVENT = "PriceEvent";
    
    /**
     * Every received event as "Kind:value" text, kept only for the toString diagnostics.
     */
    private final ArrayList receivedEvents_ = new ArrayList();
    private final ArrayList propertyNames_ = new ArrayList();
    /**
     * Index of the next expected property name; it equals the list size once all of them have been
     * seen.
     */
    private int propertyCursor_ = 0;
    private final ArrayList priceNames_ = new ArrayList();
    private int priceCursor_ = 0;
    
    public ExpectedPath(final String sequence_)
    {
        final StringTokenizer st = new StringTokenizer(sequence_, ",");
        
        while (st.hasMoreTokens())
        {
            final String pair = st.nextToken();
            final StringTokenizer st2 = new StringTokenizer(pair, ":");
            
            // A pair must split into exactly two tokens; "a:b:c" gives three, and
            // "PropertyChangeEvent:" gives one because StringTokenizer drops empty tokens.
            if (st2.countTokens() != 2)
            {
                throw new IllegalArgumentException("Bad Pair [" + pair + 
                    "] in sequence [" + sequence_ + "]");
            }
            
            final String name = st2.nextToken();
            final String value = st2.nextToken();
            
            if (name.equals(PROPERTY_EVENT))
            {
               propertyNames_.add(value);
            }
            else if (name.equals(PRICE_EVENT))
            {
                try
                {
                    priceNames_.add(new Long(value));
                }
                catch (final NumberFormatException nfe)
                {
                    throw new IllegalArgumentException("Bad Numeric Value [" +
                        value + "] in Pair " + "[" + pair + "] in sequence [" +
                            sequence_ + "]");
                }
            }
            else
            {
                throw new IllegalArgumentException("Bad Event Name in [" +
                    pair + "] in sequence [" + sequence_ + "]");  
            }
        }
    }

    public void propertyChange(final PropertyChangeEvent pce_)
    {
        receivedEvents_.add(PROPERTY_EVENT + ":" + pce_.getPropertyName());
        
        // A repeated or unexpected name is logged but leaves the cursor in place, so extra events
        // in between are tolerated; once the cursor reaches the end, later names are only logged.
        if ((propertyCursor_ < propertyNames_.size()) && 
            (pce_.getPropertyName().equals(
               (String) propertyNames_.get(propertyCursor_))))
        {
           ++propertyCursor_;
        }
    }

   
    public void priceChange(final PriceEvent evt_)
    {
        receivedEvents_.add(PRICE_EVENT + ":" + evt_.getChanges());
        if ((priceCursor_ < priceNames_.size()) && 
                evt_.getChanges() == 
                    ((Long) priceNames_.get(priceCursor_)).longValue())
        {
           ++priceCursor_;
        }

    }
    /**
     * Sleeps first so that events fired asynchronously have time to arrive; with an empty sequence
     * both cursors already equal their list sizes and the result is true.
     */
    public boolean check(final long millis_) throws InterruptedException
    {
        Thread.sleep(millis_);
        return ((propertyCursor_ == propertyNames_.size()) && 
                (priceCursor_ == priceNames_.size()));
    }
    
    public String toString()
    {
        return "ExpectedPath: " + 
        "\nregistered propertyChange names: " + propertyNames_ + 
        "\nregistered price names: " + priceNames_ +
        "\nreceived names: " + receivedEvents_ +
        "\npropertyChange cursor: " + propertyCursor_ +
        "\nprice cursor: " + priceCursor_ + "\n";
    }


   
}
