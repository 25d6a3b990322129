/*
 * Edits one indexed price slot of an order handler through a text field and keeps the two in step.
 * Every text change goes through the setText override, which parses the text into the held price
 * via the selected tradable; refreshText then writes that price back to the handler. Key releases
 * push the typed price to the handler, and handler events for this slot pull the price in while
 * tracking is on. A hover ticker offers prices, and its selection arrives through actionPerformed.
 * dispose must be called to stop listening to the handler.
 */
package com.peltalor.generalgui.ui.trading;

import com.peltalor.api.RoundingMode;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.jwt.GlobalEventsLogger;
import com.peltalor.generalgui.ui.comp.PriceTicker;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.settings.GUISettings;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTextField;

public class PriceTextField extends JTextField implements ActionListener, FocusListener, KeyListener, MouseListener, MouseMotionListener, PropertyChangeListener{

    private PriceTicker ticker;
    private Price price;
    private OrderHandler orderHandler;
    /**
     * Selects the handler's price slot; events named "price" plus this number, such as price2 for
     * index 2, belong to this field.
     */
    private int index = 0;

    /**
     * Topmost ancestor of the component given to the constructor; it receives the mouse motion
     * listener that hides the ticker.
     */
    private Component root;

    public PriceTextField(OrderHandler model, Component root, int index)
    {
        super(10);
        this.orderHandler = model;
        this.index = index;
        this.root = findRoot(root);

        price = model.getPrice(index);

        orderHandler.addPropertyChangeListener(this);

        // Shows the initial price and writes it back to the handler through refreshText.
        refreshText();
        if(this.root != null)
        {
            this.root.addMouseMotionListener(this);
        }
        this.addMouseListener(this);
        addKeyListener(this);
        addFocusListener(this);

    }

    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
    }


    @Override
    public void mouseDragged(MouseEvent e)
    {
    }

    @Override
    public void mouseMoved(MouseEvent e)
    {
        if(ticker != null && ticker.isShowing())
        {
            // Both positions are taken on screen, so the root's event and the ticker's bounds are
            // compared in one coordinate space.
            Point mousePos = e.getLocationOnScreen();
            Point tickerPos = ticker.getLocationOnScreen();
            if(!new Rectangle(tickerPos.x, tickerPos.y, ticker.getWidth(), ticker.getHeight()).contains(mousePos.x, mousePos.y))
            {
                ticker.hidePopup();
            }
        }
    }


    @Override
    public void keyPressed(KeyEvent key)
    {
    }

    @Override
    public void keyReleased(KeyEvent key) {
        //For any change inside the field, we store the price into the model.

        //in case the price was updated, update the model.
        updatePriceFromText();
        // The price is pushed to the handler even when parsing left it unchanged or cleared it
        // because the text was empty.
        orderHandler.setPrice(index, price);

    }

    @Override
    public void keyTyped(KeyEvent key)
    {
    }

    @Override
    public void focusGained(FocusEvent event)
    {
        selectAll();
    }

    /**
     * When losing the focus, the text is refreshed from the current price and the change is logged.
     */
    @Override
    public void focusLost(FocusEvent event)
    {
        logPriceChange("Focus Lost  ");
    }




    /**
     * Tries to show the price ticker if applicable.
     */
    @Override
    public void mouseEntered(MouseEvent event)
    {
        Tradable tradable = orderHandler.getSelectedTradable();
        if(isEnabled() && (ticker == null || !ticker.isShowing()) && tradable != null && !tradable.getName().equalsIgnoreCase(""))
        {
            //In case that the price field has no price, the tradable's entry for price 0 is taken as starting point.
            Price currentPrice = price;
            if(price == null)
            {
                currentPrice = tradable.getBookEntryByPrice(0.0);
            }

            // This field is passed as the action listener, so a choice made in the ticker comes
            // back through actionPerformed.
            this.ticker = PriceTicker.showTicker(
                    this,
                    this.getVisibleRect(),
                    4,
                    0,
                    currentPrice,
                    tradable,
                    PriceTicker.TickerType.AMEND_TICKER,
                    PriceTextField.this
                    );
        }
    }


    /**
     * Refreshes the text of the field from the current price.
     */
    @Override
    public void mouseExited(MouseEvent event)
    {
        refreshText();
    }

    @Override
    public void mouseClicked(MouseEvent event)
    {
    }

    @Override
    public void mousePressed(MouseEvent event)
    {
    }

    @Override
    public void mouseReleased(MouseEvent event)
    {
    }

    /**
     * Listens to the ticker selector.
     */
    @Override
    public void actionPerformed(ActionEvent event)
    {
        if(ticker != null &&  orderHandler.getSelectedTradable() != null)
        {
            if(event.getActionCommand() == "ValueSelected")
            {
                // Takes the ticker's choice; refreshText then shows it and stores it in the
                // handler.
                this.price = ticker.getSelectedPrice();
                refreshText();
            }
        }
    }

    /**
     * Tries to retrieve a price out of the text field.
     * An empty text clears the price.
     */
    private void updatePriceFromText()
    {
        String txt = this.getText();

        // Having no selected tradable also clears the price, even when the text is not empty.
        if(txt.length() > 0 && orderHandler.getSelectedTradable() != null)
        {
            Price newPrice = orderHandler.getSelectedTradable().getBookEntryByName(txt);
            // Text with no matching book entry leaves the previous price in place; a match is
            // rounded to the nearest valid price by the tradable's status.
            if(newPrice != null)
            {
                price = orderHandler.getSelectedTradable().getStatus().toPrice(newPrice.getValue(), RoundingMode.ROUND_NEAREST);
            }
        }
        else
        {
            price = null;
        }
    }

    /**
     * Displays the text in the field.
     */
    private void refreshText()
    {
    	
        if(price == null)
        {
            // Clearing the text also sets the price to null through the setText override.
            setText("");
            orderHandler.setPrice(index, null);
        }
        else
        {
            // The setText override parses the formatted text back into price before the handler
            // gets it; if that text matches no entry, the previous price stays.
            setText(price.format(GUISettings.getDisplaySettings().isDisplayFractionalPrices(), GUISettings.getDisplaySettings().isDisplayLcdPrices()));
            orderHandler.setPrice(index, price);
        }
    }

    @Override
    public void setText(String t)
    {
        super.setText(t);
        //Keep the price in sync with the text.
        updatePriceFromText();
    }


    /**
     * Returns the top-most parent of the given component.
     */
    private Component findRoot(Component component) {
        Component root = component;

        // Walks up the parent chain; a component without a parent is its own root, and null gives
        // null.
        while (root != null && root.getParent() != null)
        {
            root = root.getParent();
        }
        return root;
    }




    public void setPrice(Price price)
    {
        if(price != null)
        {
            // The held price becomes whatever the text parses to, while the handler receives the
            // argument itself.
            setText(price.toString());
            orderHandler.setPrice(index, price);
        }
        else
        {
            this.price = null;
            setText("");
            orderHandler.setPrice(index, this.price);
        }
    }





    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        String prop = evt.getPropertyName();
        // On a buysellAction event the text is refreshed from the held price and the change is
        // logged.
        if("buysellAction".equalsIgnoreCase(prop)){
            logPriceChange("Property Change  ");
        }
        else if(prop.equals("price" + index))
        {
            // Handler changes for this slot are taken over only while its price tracking is on;
            // otherwise the field keeps its own value.
            if(orderHandler.isPriceTrackingEnabled(index))
            {
                price = orderHandler.getPrice(index);
                refreshText();
            }
        }
    }

    private void logPriceChange(String logInfo) {
        // Logs the text before and after refreshText, then the price the handler now holds for
        // this slot.
        GlobalEventsLogger.getInstance().logComponent(this, "Before Price Changed to text " + logInfo + this.getText());
        refreshText();
        GlobalEventsLogger.getInstance().logComponent(this, "Price Changed to text " + logInfo + this.getText());
        GlobalEventsLogger.getInstance().logComponent(this, "Price Changed to " + logInfo + orderHandler.getPrice(index));
    }


    /**
     * This method must be called when this class is no longer used.
     * It removes this field as listener from the order handler.
     */
    public void dispose()
    {
        if(orderHandler != null)
        {
            orderHandler.removePropertyChangeListener(this);
        }
    }
}
