package com.peltalor.tools.prismmonitor;

import com.peltalor.api.OrderInfo;
import com.peltalor.api.PrismOrder;
import com.peltalor.api.prism.TradeDistance;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.util.Disposable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/****************************************************************************
 * Label showing a prism order's D/C and its zone icon
 ****************************************************************************/
public class PrismMonitorZoneLabel
    extends JLabel
 implements Disposable, PropertyChangeListener
{
    // Icons for the cold zone, hot zone and stopped states.
    private static final ImageIcon COLD_ZONE_ICON =
        new ImageIcon(ImageLoader.loadAwtImage(
            PrismMonitorZoneLabel.class, "/com/peltalor/generalgui/images/snow.png"));
    private static final ImageIcon HOT_ZONE_ICON =
        new ImageIcon(ImageLoader.loadAwtImage(
            PrismMonitorZoneLabel.class, "/com/peltalor/generalgui/images/hot_flame.png"));
    private static final ImageIcon PRISM_STOPPED_ICON =
        new ImageIcon(ImageLoader.loadAwtImage(
            PrismMonitorZoneLabel.class, "/com/peltalor/generalgui/images/stop.png"));
    
    // The order this is bound to, if any:
    private PrismOrder order;

    // Build a default order label:
    public PrismMonitorZoneLabel()
    {
        this(null);
    }

    // Build an label for the given order:
    public PrismMonitorZoneLabel(PrismOrder order)
    {
        setHorizontalTextPosition(RIGHT);
        setIconTextGap(2);
        setOrder(order);
    }

    // Modifier for properties bound to the selection of order:
    public void setOrder(PrismOrder order)
    {
        // Stop listening to the previous order:
        dispose();

        this.order = order;

        if (this.order != null)
        {
            this.order.addPropertyChangeListener("state",this);
            // The trade distance is listened to for all properties, since "DC" and "HZ" both come from
            // it.
            this.order.getDistance().addPropertyChangeListener(this);
        }
        updateDisplay();
    }



    @Override
    public void dispose()
    {
        if (this.order != null)
        {
            this.order.removePropertyChangeListener("state", this);
            this.order.getDistance().removePropertyChangeListener(this);
        }

    }

    @Override
    public void propertyChange(PropertyChangeEvent event)
    {
        String property = event.getPropertyName();
        // Any state change refreshes, since the order may enter or leave the stopped state.
        if (   "state".equals(property) ||
               "DC".equals(property) ||
               "HZ".equals(property))
        {
            updateDisplay();
        }
    }

    /************************************************************************
     * The text to show is the absolute D/C
     *
     * @return      The text to show in the label.
     ***********************************************************************/
    private String formatZoneText()
    {
        String    result    = "";

        if (this.order != null)
        {
            TradeDistance    monitor    = order.getDistance();
            if (   monitor != null &&
                   monitor.getDistance() != null )
            {
                // Only the size of the distance is shown; a distance of -7 displays as 7.
                result = Integer.toString(Math.abs(monitor.getDistance().intValue()));
            }
        }

        return(result);
    }


    /****************************************************************************
     * Work out if we are in the hot zone or not (the distance is within the
     * order's threshold).
     **************************************************************************/
    private boolean isInHotZone()
    {
        boolean    result    = false;

        if (this.order != null)
        {
            TradeDistance    monitor    = order.getDistance();
            result =
                (monitor != null &&
                 monitor.getDistance() != null &&
                 Math.abs(monitor.getDistance().intValue()) <= order.getOrderInfo().getHotZoneSize() 
                 );
        }

        return(result);
    }

    /****************************************************************************
     * Work out if the order is stopped.
     **************************************************************************/
    private boolean isStopped()
    {
        boolean    result    = false;
        if (this.order != null)
        {
            result = order.getOrderInfo().getOrderState() == OrderInfo.ORDER_STATE_STOPPED;
        }

        return(result);
    }

    /****************************************************************************
     * Update the display, based on D/C and order properties, and state.
     **************************************************************************/
    private void updateDisplay()
    {
        setText(formatZoneText());
        ImageIcon        icon    = null;
        if (this.order != null)
        {
            // The stopped state takes priority over the zone icons.
            if (isStopped())
            {
                icon = PRISM_STOPPED_ICON;
            }
            else
            {
                if (isInHotZone())
                {
                    icon = HOT_ZONE_ICON;
                }
                else
                {
                    icon = COLD_ZONE_ICON;
                }
            }
        }

        // With no order the icon is null, and the text is empty.
        setIcon(icon);
    }

 }
