/*
 * Shows a compact trade ticket: lots and price spinners side by side, an optional gradient header
 * with the contract name and, for LME tradables, a carry button above lots and a price-direction
 * selector above price. setTradable drives the view by passing the tradable to the price spinner,
 * updating the label and showing or hiding the LME controls. Price and direction are kept in step
 * both ways: picking a direction rewrites the sign of the price, and each spinner change sets the
 * direction from the sign of the price. The carry button creates a prompt selector popup on its
 * first use; a carry strategy picked there comes back through setTradable and the order handler.
 * Listener methods forward to both spinners, so they depend on initLayout having built them, which
 * the constructor does.
 */
package com.peltalor.eetrader.ui.ticket;

import com.peltalor.api.Exchange;
import com.peltalor.api.Market;
import com.peltalor.api.Price;
import com.peltalor.api.Strategy;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.comp.LotsSpinnerWithBigButtons;
import com.peltalor.generalgui.ui.comp.PriceSpinnerWithBigButtons;
import com.peltalor.generalgui.ui.comp.lme.PriceDirectionComponent;
import com.peltalor.generalgui.ui.comp.lme.PromptSelectorPopup;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.selector.SelectorTreeCellRenderer;
import com.peltalor.generalgui.ui.shared.ComponentWhichCanHaveItsTradablesUpdated;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.swingext.desktop.WindowUtils;
import com.peltalor.util.Disposable;
import com.peltalor.util.font.DisplayScaling;
import com.peltalor.util.font.FontFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

/**
 * Representation of a trade ticket within a brief form.<br>
 * The ticket is represented by two spinners, lots and price, both surrounded
 * by a suitable label.
 */
public class TradePanel extends JPanel implements Disposable, ActionListener
{
    /**
     * Static, so one titled border with an empty title is shared by every instance.
     */
    private static final Border DEFAULT_PANEL_BORDER;

    /**
     * Stays null when the image resource is not found, and the carry button then has no icon.
     */
    private static ImageIcon carryIcon;

    private static Logger logger;

    private static final Font DEFAULT_FONT;

    protected static Font labelFont;

    protected static Font editFont;

    protected static Dimension buttonSize;

    private LotsSpinnerWithBigButtons lotsSpinner;

    private PriceSpinnerWithBigButtons priceSpinner;

    private ResourceBundle bundle;

    private JLabel contractLabel;

    private JButton carryButton;
    
    private PriceDirectionComponent directionComponent;

    private GradientPanel gradientPanel;

    private JPanel spinnerPanel;

    /**
     * Each entry is added to the selector popup when CarryAction first creates it.
     */
    private ArrayList<PropertyChangeListener> listeners;

    /**
     * Created by CarryAction on the first click that finds a market, then reused for the panel's
     * lifetime.
     */
    private PromptSelectorPopup selectorPopup;

    private OrderHandler orderHandler;

    private boolean showTitle;

    /**
     * The type of the last non-null price given to setPrice; actionPerformed uses it to fetch that
     * same kind of price again.
     */
    private int priceCode;

    static
    {
        // The carry image is looked up through SelectorTreeCellRenderer's class loader.
        URL url = SelectorTreeCellRenderer.class.getClassLoader().getResource(
                "com/peltalor/generalgui/images/carry.gif");
        if( url != null )
            carryIcon = new ImageIcon(url);
        DEFAULT_PANEL_BORDER = BorderFactory.createTitledBorder("");

         logger = Logger.getLogger(TradePanel.class);
         DEFAULT_FONT = FontFactory.getDefaultFont();
         labelFont = DEFAULT_FONT;
         // The spinner edit text is bold, 40 points on a 4K display and 24 points otherwise.
         editFont = DEFAULT_FONT.deriveFont(Font.BOLD, DisplayScaling
                 .is4KDisplay() ? 40 : 24);
         buttonSize = new Dimension(70, 40);
    }

    /**
     * Obvious constructor.
     */
    public TradePanel(ResourceBundle bundle_, OrderHandler orderHandler_,
            boolean title)
    {
        super(new BorderLayout());

        bundle = bundle_;
        showTitle = title;
        orderHandler = orderHandler_;
        listeners = new ArrayList<PropertyChangeListener>();

        // The spinner fields stay null until initLayout has run.
        initLayout();
    }

    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        // One listener is registered on both spinners, so it hears changes from either.
        lotsSpinner.addPropertyChangeListener(listener);
        priceSpinner.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
        lotsSpinner.removePropertyChangeListener(listener);
        priceSpinner.removePropertyChangeListener(listener);
    }

    public void addChangeListener(ChangeListener listener)
    {
        lotsSpinner.addChangeListener(listener);
        priceSpinner.addChangeListener(listener);
    }

    public void removeChangeListener(ChangeListener listener)
    {
        lotsSpinner.removeChangeListener(listener);
        priceSpinner.removeChangeListener(listener);
    }

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e)
	{
		// Reloads the price spinner with the tradable's price of the type in priceCode, honouring
		// the order handler's implied-price flag; it needs the spinner to hold a tradable.
		Tradable t = priceSpinner.getTradable();
		priceSpinner.setPrice(t.getPrice(priceCode, 
				orderHandler.getImpliedPrices()));
	}
	
    public void setPrice(Price price)
    {
        if( price != null )
        {
            // The type is recorded before the value check, so even a price shown as empty updates
            // priceCode.
            priceCode = price.getType();
            // A zero price is shown as empty unless it is one of the three free-standing types:
            // value 0 with FREE_STANDING_BID_PRICE is shown, while value 0 of any other type
            // clears the spinner.
            if( price.getValue() != 0
					|| price.getType() == Tradable.FREE_STANDING_PRICE
					|| price.getType() == Tradable.FREE_STANDING_BID_PRICE 
					|| price.getType() == Tradable.FREE_STANDING_OFFER_PRICE) 
            {
                // The spinner is given a copy of the price, not the caller's object.
                priceSpinner.setPrice(price.copy());
            }
            else
            {
            	priceSpinner.setPrice(null);
            }
        }
        else
        {
            priceSpinner.setPrice(null);
        }
    }

    public Price getPrice()
    {
        return priceSpinner.getPrice();
    }

    // --------------------------------------------------------------------------------------------
    // General overidden methods

    public void setBackground(Color c)
    {
        // The null checks cover calls made before the spinners exist, such as those from the
        // JPanel constructor; the panel's own background is not changed here.
        if( priceSpinner != null )
            priceSpinner.setBackground(c);
        if( lotsSpinner != null )
            lotsSpinner.setBackground(c);
        if( gradientPanel != null )
            gradientPanel.setBackground(c);
    }

    public Tradable getTradable()
    {
        return priceSpinner.getTradable();
    }

    /**
     * Sets the tradable. For an LME tradable the carry button and the price
     * direction component are shown.
     * @param tradable the tradable
     */
    public void setTradable(Tradable tradable)
    {
        // The price spinner is updated first, so getTradable below already returns the new
        // tradable.
        priceSpinner.setTradable(tradable);
        if( contractLabel != null )
        {
            if( tradable != null )
                contractLabel.setText(tradable.getFullDisplayName());
            else
                contractLabel.setText("N/A");
        }

        if( tradable != null )
        {
        	// Both flags default to false, so a tradable with no exchange, or a non-LME one, hides
        	// the LME controls.
        	boolean showButton = false;
        	boolean isOutright = false;
        	Exchange exchange = tradable.getExchange();
        	if (exchange != null)
        	{
	            if(exchange.getExchangeBehaviour() == Exchange.ExchangeBehaviour.LME)
	            {
	                showButton = true;
	                // Controls on the direction component show only when the subtype equals 107.
	                isOutright = getTradable().getSubtype() == 107;
	                // An open popup is switched at once; a hidden one is given the current
	                // tradable by CarryAction when it is next shown.
	                if(selectorPopup != null
	                        && selectorPopup.isPopupShowing())
	                    selectorPopup.setTradable(tradable);
	            }
        	}
            // A null tradable leaves the carry button and direction component as they were.
            carryButton.setVisible(showButton);
            directionComponent.setVisible(showButton);
            directionComponent.showControls(isOutright);
            // Showing or hiding components changes the layout, so it must be validated again.
            revalidate();            
        }
    }

    /**
     * Dispose method
     */
    public void dispose()
    {
        // Only the two spinners are disposed; a popup that CarryAction created is left alone.
        if( lotsSpinner != null )
            lotsSpinner.dispose();

        if( priceSpinner != null )
            priceSpinner.dispose();
    }

    /**
     * Sets all the child components' enabled state to whatever is passed in
     * and forces a layout so that the border height updates itself
     */
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        if( lotsSpinner != null )
            lotsSpinner.setEnabled(enabled);
        if( priceSpinner != null )
            priceSpinner.setEnabled(enabled);
        doLayout();
    }

    public void setForeground(Color foregr)
    {
        if( lotsSpinner != null )
            lotsSpinner.setForeground(foregr);
        if( priceSpinner != null )
            priceSpinner.setForeground(foregr);
        super.setForeground(foregr);
    }

    // --------------------------------------------------------------------------------------------
    // Private stuff

    /**
     * GUI layout initialisation method
     */
    protected void initLayout()
    {
        // Must run first, since the lots and price panels place the carry button, the direction
        // component and the spinners it creates.
        createSpinners();

        // One row, with a column per component and a 1-pixel gap: lots on the left, price on the
        // right.
        spinnerPanel = new JPanel(new GridLayout(1, 0, 1, 0));
        spinnerPanel.add(createLotsPanel());
        spinnerPanel.add(createPricePanel());

        JPanel layoutPanel = new JPanel(new BorderLayout());
        // The header exists only when a title was requested.
        if( gradientPanel != null )
        {
            layoutPanel.add(gradientPanel, BorderLayout.NORTH);
        }
        layoutPanel.add(spinnerPanel, BorderLayout.CENTER);

        setBorder(DEFAULT_PANEL_BORDER);
        add(layoutPanel, BorderLayout.NORTH);
    }

    /**
     * Create them and strip inappropriate key bindings so as to allow the
     * popup manager to catch them.
     */
    private void createSpinners()
    {
        // Any failure is logged, and every field the block had not yet reached stays null.
        try
        {
            lotsSpinner = new LotsSpinnerWithBigButtons(bundle
                    .getString("Volume"), labelFont, orderHandler, true);
            lotsSpinner.setEditFont(editFont);
            lotsSpinner.setButtonSize(buttonSize);

            priceSpinner = new PriceSpinnerWithBigButtons(bundle
                    .getString("Price"), labelFont, true);
            priceSpinner.setEditFont(editFont);
            priceSpinner.setButtonSize(buttonSize);

            // Only the WHEN_FOCUSED input map of each text component is changed, for Enter, Ctrl+B
            // and Ctrl+I.
            KeyStroke k = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
            priceSpinner.getTextComponent().getInputMap().remove(k);
            lotsSpinner.getTextComponent().getInputMap().remove(k);

            k = KeyStroke.getKeyStroke(KeyEvent.VK_B, KeyEvent.CTRL_MASK);
            priceSpinner.getTextComponent().getInputMap().remove(k);
            lotsSpinner.getTextComponent().getInputMap().remove(k);

            k = KeyStroke.getKeyStroke(KeyEvent.VK_I, KeyEvent.CTRL_MASK);
            priceSpinner.getTextComponent().getInputMap().remove(k);
            lotsSpinner.getTextComponent().getInputMap().remove(k);
            
            // Without a title, contractLabel stays null, which setTradable checks before setting
            // its text.
            if (showTitle)
            {
	            contractLabel = new JLabel(bundle.getString("Contract"));
	            contractLabel.setOpaque(false);
	            gradientPanel = new GradientPanel(new FlowLayout(FlowLayout.CENTER));
	            gradientPanel.add(contractLabel);
            }

            carryButton = new JButton(new CarryAction());
            carryButton.setIcon(carryIcon);
            carryButton.setMargin(new Insets(1, 1, 1, 1));
            // Hidden until setTradable sees an LME tradable.
            carryButton.setVisible(false);
            setupPriceDirection();
        }
        catch(Exception e)
        {
            logger.error("Failed to create spinner fields", e);
        }
    }

    /**
     * Create a custom component to display buttons for selecting price 
     * direction. 
     * This is only shown for LME.
     */
    private void setupPriceDirection() 
    {
        // Hidden until setTradable sees an LME tradable; its action rewrites the price and a
        // change listener on both spinners sets its direction back from the price.
        directionComponent = new PriceDirectionComponent();
        directionComponent.setVisible(false);
        directionComponent.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent aev )
            {
                Price p = getPrice();
                // Without both a price and a tradable, a direction click changes nothing.
                if( p != null )
                {
                    Tradable t = getTradable();
                    if( t != null )
                    {
                        PriceDirectionComponent.PriceDirection direction = directionComponent.getDirection();
                        
                        double point = p.getValue();
                        
                        // For example, -2.5 with B becomes 2.5, any value with LEVEL becomes 0,
                        // and 3 with C becomes -3; a value that already has the right sign is
                        // kept.
                        switch( direction )
                        {
                        case B:
                            // Always positive
                            if( point < 0 )
                                point = Math.abs(point);
                            break;
                        case LEVEL:
                            // Zero
                            point = 0;
                            break;
                        case C:
                            // Always negative
                            if( point > 0 )
                                point = -point;
                            break;
                        } // switch
                        
                        // The tradable's status turns the number back into a Price, and setPrice
                        // then applies its zero rule to it.
                        p = t.getStatus().toPrice(point);
                        setPrice(p);
                   }
                }
            } // actionperformed
            
        });
        
        // Registered through addChangeListener, so a change to either spinner sets the direction
        // again from the current price.
        addChangeListener(new ChangeListener()
        {
            /* (non-Javadoc)
             * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
             */
            public void stateChanged(ChangeEvent ev)
            {
                Price p = getPrice();
                
                // With no tradable or no price, the direction is left unchanged.
                if( getTradable() == null )
                    return;

                // Zero is found by Price equality with the status's zero, so a price whose value
                // is 0 but that is not equal to it matches no branch and leaves the direction
                // unchanged.
                Price zero = getTradable().getStatus().toPrice(0.0);
                if( p != null )
                {
                	if(p.equals(zero))
                	{
                		directionComponent.setDirection(PriceDirectionComponent.PriceDirection.LEVEL);
                	}
                	else
                	{
                	    if(p.getValue() > 0)
                	    {
                	        directionComponent.setDirection(PriceDirectionComponent.PriceDirection.B);
                	    }
                	    else if( p.getValue() < 0 )
                	    {
                	    	directionComponent.setDirection(PriceDirectionComponent.PriceDirection.C);
                	    }

                	}
                }
                
            }
            
        });

    }

    private JPanel createLotsPanel()
    {
        // The carry button sits above the lots spinner with a 1-pixel gap.
        JPanel lotsPanel = new JPanel(new BorderLayout(0, 1));
        lotsPanel.setBorder(BorderFactory.createEmptyBorder(2, 1, 0, 0));
        lotsPanel.add(carryButton, BorderLayout.NORTH);
        lotsPanel.add(lotsSpinner, BorderLayout.CENTER);
        return lotsPanel;
    }

    private JPanel createPricePanel()
    {
        // The direction component sits above the price spinner, just as the carry button sits
        // above lots.
        JPanel pricePanel = new JPanel(new BorderLayout(0, 1));
        pricePanel.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
        pricePanel.add(directionComponent, BorderLayout.NORTH);
        pricePanel.add(priceSpinner, BorderLayout.CENTER);
        return pricePanel;
    }

    /**
     * Toggles the carry selector popup, first creating it from the tradable's second commodity
     * market.
     */
    private class CarryAction extends AbstractAction
    {

        public void actionPerformed(ActionEvent evt)
        {
            Tradable t = getTradable();
            // With no tradable, or no second commodity, m is null and no popup is created.
            Market m = (t == null ? null : t.getCommodity2());

            if( selectorPopup == null && m != null )
            {
                JButton source = (JButton) evt.getSource();
                // The popup is anchored to the button's parent panel.
                selectorPopup = new PromptSelectorPopup(source.getParent(), m);

                selectorPopup.setContextComponent(TradePanel.this);
                selectorPopup.setTradable(t);
                // Picks made in the popup arrive as "selectedTradable" changes and are handled by
                // TradableSelectionListener.
                selectorPopup.addPropertyChangeListener(
                        "selectedTradable",
                        new TradableSelectionListener());

                for( PropertyChangeListener l : listeners )
                {
                    selectorPopup.addPropertyChangeListener(l);
                }
            }

            if( selectorPopup != null )
            {
                if( selectorPopup.isPopupShowing() )
                {
                    selectorPopup.hidePopup();
                }
                else
                {
                    // After showing, the popup is pointed at the current tradable so it opens on
                    // the present contract.
                    selectorPopup.show(PromptSelectorPopup.Position.ABOVE);
                    Tradable old = getTradable();
                    if( old != null )
                    {
                        selectorPopup.setTradable(old);
                    }
                }
            }
        }

    }

    private class GradientPanel extends JPanel
    {

        public GradientPanel(LayoutManager lm)
        {
            super(lm);
        }

        /**
         * GradientPaint is acyclic here, so the top half is solid white and the lower half blends
         * to the background; at height 20, rows 0 to 10 are white and rows 10 to 20 blend.
         */
        public void paintComponent(Graphics g)
        {
            Rectangle bounds = getBounds();

            Graphics2D g2 = (Graphics2D) g;
            GradientPaint gradient = new GradientPaint(0, bounds.height / 2,
                    Color.WHITE, 0, bounds.height, getBackground(), false);
            g2.setPaint(gradient);
            g.fillRect(0, 0, bounds.width, bounds.height);

            g.setColor(Color.BLACK);
            // A 1-pixel black outline is drawn inside the bounds, hence the minus one on width and
            // height.
            g2.drawRect(0, 0, bounds.width - 1, bounds.height - 1);
        }
    }

    private class TradableSelectionListener implements PropertyChangeListener
    {

        public void propertyChange(PropertyChangeEvent evt)
        {
            // Anything that is not an LME carry strategy, including null, is ignored.
            Tradable newValue = (Tradable) evt.getNewValue();

            if( isLmeStrategy(newValue) )
            {
                setTradable(newValue);
                // The order handler and an enclosing window that can update its tradables both get
                // the new choice.
                orderHandler.setSelectedTradable(newValue);
                ManagedWindow window = WindowUtils.getWindow(TradePanel.this);
                if( newValue != null
                        && window instanceof ComponentWhichCanHaveItsTradablesUpdated )
                {
                    ((ComponentWhichCanHaveItsTradablesUpdated) window)
                            .updateTradable(newValue);
                }
            }
        }
    }
  
    /**
     * Checks whether the tradable is an LME strategy of type 107.
	 * @param tradable to check
	 * @return true if it is an LME strategy of type 107
	 */
    public static boolean isLmeStrategy(Tradable tradable)
    {
        // The checks run in order, so the cast to Strategy happens only after the tradable type is
        // confirmed as STRATEGY.
        if (tradable == null) return false;
        if(tradable.getExchange().getExchangeBehaviour() != Exchange.ExchangeBehaviour.LME) return false;
        if(tradable.getTradableType() != Tradable.Type.STRATEGY) return false;        
        if(((Strategy)tradable).getTypeId() != Strategy.STRATEGY_CARRY) return false;
        return true;
    }

}
