package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.Price;
import com.peltalor.api.PriceChangeListener;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.BasicAction;
import com.peltalor.util.Disposable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * GUI component that displays the <b>Bid</b>, <b>Offer</b> and <b>Last</b>
 * prices for a given {@link com.peltalor.api.Tradable}. It registers as a
 * {@link com.peltalor.api.PriceChangeListener} of its
 * {@link com.peltalor.api.Tradable} to refresh the price information
 * whenever it is notified of a change.
 * <p>
 * To reflect the state of the {@link com.peltalor.generalgui.ui.orders.OrderHandler}
 * (selected {@link com.peltalor.api.Tradable} and <b>Implied Prices</b>
 * mode), this class registers as a {@link java.beans.PropertyChangeListener}
 * of it.
 * <p>
 * When <b>Implied Prices</b> mode is active the Bid and Offer rows display
 * the book entries including implied prices.
 * <p>
 * The <b>Implied Prices</b> indicator (presence of <i>checkbox</i>) is only
 * displayed if during construction it was indicated that it <i>wants</i> to
 * show such an indicator.
 * <p>
 * Calling the <code>setTradable()</code> method sets the Tradable and causes
 * its prices to be displayed if different from the previous. If
 * <code>setTradable()</code> is called with a <b>null</b> argument, the
 * displayed prices are cleared.
 * <p>
 * Clicking one of the {@link PriceLabel}s fires a
 * {@link #PRICE_SELECTED_PROPERTY} event with its price.
 * @see com.peltalor.generalgui.ui.orders.OrderHandler
 * @see com.peltalor.api.Tradable
 * @see com.peltalor.api.PriceChangeListener
 * @see PriceLabel
 * @see com.peltalor.swingext.BasicAction
 * @see TrackingPrice
 */
public class LivePricePanel
		extends JPanel
		implements PriceChangeListener, Disposable
{
  private final static ResourceBundle bundle = ResourceBundle.getBundle( "com.peltalor.generalgui.ui.ui_resources" );

  public static final String PRICE_SELECTED_PROPERTY = "priceSelected";
  public static final String TRACKER_SELECTED_PROPERTY = "trackerSelected";

  private Component bidComponent;
  private PriceLabel bidPriceLabel = new PriceLabel();
  private Component offerComponent;
  private PriceLabel offerPriceLabel = new PriceLabel();
  private Component lastComponent;
  private PriceLabel lastPriceLabel = new PriceLabel();
  private AbstractButton impliedPricesCheckBox;
	private boolean impliedPricesFlag;
  private Tradable tradable;
  private OrderHandler orderHandler;
  private OrderHandlerPropertyListener orderHandlerListener;

	/**
	 * Simple constructor that builds the prices component with an
   * <b>Implied Prices</b> mode indicator and no tracked price.
	 */
	public LivePricePanel() {
    // Tracking is disabled, so the Bid, Offer and Last captions are plain labels and no tracker
    // events are fired.
    this( true, false, TrackingPrice.NONE );
  }

	/**
	 * Complete constructor that builds the prices component.
	 * @param wantsImplieds <b>true</b> set the <i>Implied Prices</i> indicator
	 *                      control in the component, otherwise <b>false</b>
	 * @param trackingEnabled <b>true</b> if prices with this component should
   *                      be presented as {@link javax.swing.JCheckBox}
   *                      otherwise <b>false</b>.
   * @param initialTrackingPrice Indicate which prices if any should be initially
   *                      tracked.
   * @see TrackingPrice
	 * @see com.peltalor.generalgui.ui.orders.OrderHandler
	 */
	public LivePricePanel( boolean wantsImplieds, boolean trackingEnabled,
                         TrackingPrice initialTrackingPrice ) {
		// Builds every child component. The orderHandler field is still null at this point, so the
		// implied flag is not read from a handler here.
		buildComponents( wantsImplieds, trackingEnabled, initialTrackingPrice );
	}

	/**
	 * Set the supplied {@link com.peltalor.api.Tradable} to this component.
   * If the current Tradable is different from the one supplied it removes
   * itself from the current Tradable's list of
   * {@link com.peltalor.api.PriceChangeListener}s. A call with a <b>null</b>
   * Tradable clears the prices from the panel.
	 * @param tradable the Tradable whose prices are displayed, or <b>null</b>
	 */
	public void setTradable( Tradable tradable ) {
		// The comparison is by identity. Passing the same Tradable again neither re-registers the
		// listener nor refreshes the prices.
		if (this.tradable != tradable) {
      if (this.tradable != null) {
        // Detach from the old Tradable before switching, so its price changes stop reaching this
        // panel.
        this.tradable.removeStateListener( this );
      }
			this.tradable = tradable;

      if (tradable != null ) {
        this.tradable.addStateListener( this );

        // Levels 0, 1 and 5 feed the Bid, Offer and Last rows. updatePrices below overwrites Bid
        // and Offer with book entries.
        bidPriceLabel.setPrice( tradable.getLevel( Tradable.BID_PRICE ),
                                tradable.getPriceDecimals() );
        offerPriceLabel.setPrice( tradable.getLevel( Tradable.OFFER_PRICE ),
                                  tradable.getPriceDecimals() );
        Price lastPrice = tradable.getLevel( Tradable.LAST_PRICE );
        lastPriceLabel.setPrice( lastPrice, tradable.getPriceDecimals() );
      } else {
        // A null Tradable blanks all three rows. updatePrices is skipped in that case because it
        // returns early without a Tradable.
        bidPriceLabel.setPrice( null, 0 );
        offerPriceLabel.setPrice( null, 0 );
        lastPriceLabel.setPrice( null, 0 );
      }

      if (tradable != null) {
        updatePrices();
      }
		}
	}

  /**
   * Call this method to make this component listen and respond to changes
   * from an {@link com.peltalor.generalgui.ui.orders.OrderHandler}.
   * The component proceeds to register as a listener of changes.
   * @param orderHandler <code>OrderHandler</code> to set.
   */
  public void setOrderHandler( OrderHandler orderHandler )
  {
    // Swapping handlers moves the single shared listener from the old handler to the new one.
    if (this.orderHandler != orderHandler) {
      if (this.orderHandler != null) {
        this.orderHandler.removePropertyChangeListener( orderHandlerListener );
      }

      // The listener is created lazily once and reused for every handler that is set later.
      if (orderHandlerListener == null) {
        orderHandlerListener = new OrderHandlerPropertyListener();
      }

      this.orderHandler = orderHandler;

      if (this.orderHandler != null) {
        this.orderHandler.addPropertyChangeListener( orderHandlerListener );

        // Simulate initial state
        setTradable( orderHandler.getSelectedTradable() );
        // The handler's current implied mode is copied in, because no IMPLIEDS event arrives for
        // state that already exists.
        setImpliedPricesSelected( this.orderHandler.getImpliedPrices() );
      }
    }
  }

	/**
	 * Implementation of the {@link com.peltalor.api.PriceChangeListener}
   * interface. The prices are refreshed on the Swing event thread.
	 * @param evt the price change event
	 * @see com.peltalor.api.PriceChangeListener
	 */
  public void priceChange( PriceEvent evt ) {
    // Price events may come from a thread other than the Swing event thread, so the labels are
    // only touched through invokeLater.
    SwingUtilities.invokeLater( new Runnable() {
      public void run() {
        updatePrices();
      }
    });
	}

	/**
	 * Call this method when this component is no longer used.
	 */
	public void dispose() {
    // The tradable field is left set, so a later setTradable with the same Tradable will not
    // re-register this panel.
    if (tradable != null) {
      tradable.removeStateListener( this );
    }

    if (orderHandler != null) {
      orderHandler.removePropertyChangeListener( orderHandlerListener );
      orderHandler = null;
    }
	}

	/**
	 * Override so that it can be set upon all the individual components.
	 */
	public void setForeground( Color fg ) {
		super.setForeground( fg );

    // setForeground can run from the JPanel constructor before the children exist. A null check on
    // one child stands for all six.
    if (bidComponent != null) {
      bidComponent.setForeground( fg );
      bidPriceLabel.setForeground( fg );
      offerComponent.setForeground( fg );
      offerPriceLabel.setForeground( fg );
      lastComponent.setForeground( fg );
      lastPriceLabel.setForeground( fg );
    }
	}

  /**
   * Set this component's <i>checkbox</i> in correspondence with the supplied
   * indicator.
   * @param impliedPricesSelected <b>boolean</b> to set the component's indicator.
   */
  public void setImpliedPricesSelected( boolean impliedPricesSelected ) {
    // Without a checkbox the mode lives in impliedPricesFlag. With one, the checkbox selection is
    // the only state.
    if (impliedPricesCheckBox != null) {
      impliedPricesCheckBox.setSelected( impliedPricesSelected );
    } else {
      impliedPricesFlag = impliedPricesSelected;
    }

    updatePrices();
  }

  /**
   * Accessor for the <i>Implied Prices</i> value currently set in the component.
   * @return <b>true</b> for ON, otherwise <i>OFF</i>.
   */
  public boolean isImpliedPricesSelected() {
    if (impliedPricesCheckBox == null) {
			return( impliedPricesFlag );
		}

		return impliedPricesCheckBox.isSelected();
  }

  /**
   * This component forwards the enabling/disabling to all of its children.
   * @see javax.swing.JComponent#setEnabled(boolean)
   */
  public void setEnabled( boolean enabled ) {
    super.setEnabled( enabled );

    // setEnabled can also be called during superclass construction, before the fields are
    // assigned. Until then this only updates the panel itself.
    if (bidPriceLabel == null || offerPriceLabel == null || lastPriceLabel == null ||
        bidComponent == null  || offerComponent == null || lastComponent == null) {
      return;
    }
    bidPriceLabel.setEnabled( enabled );
    offerPriceLabel.setEnabled( enabled );
    lastPriceLabel.setEnabled( enabled );

    bidComponent.setEnabled( enabled );
    offerComponent.setEnabled( enabled );
    lastComponent.setEnabled( enabled );
  }

	/*
	 * Implementation
	 */
	private void buildComponents( boolean wantsImplieds, boolean trackingEnabled,
                                TrackingPrice trackingPrice ) {
    if (trackingEnabled) {
      JCheckBox checkBox;
      // Each checkbox starts selected only if it matches the initial tracking price. That gives at
      // most one selected checkbox at a time.
      bidComponent = checkBox = new JCheckBox( bundle.getString( "Bid" ),
                                               TrackingPrice.BID == trackingPrice );
      checkBox.setMargin( new Insets( 0, 0, 0, 0 ) );
      checkBox.addActionListener( new ActionListener() {
        // The checkboxes behave like radio buttons: clicking one clears the other two, and
        // unchecking it reports NONE.
        public void actionPerformed( ActionEvent e ) {
          ((JCheckBox)offerComponent).setSelected( false );
          ((JCheckBox)lastComponent).setSelected( false );
          TrackingPrice trackingPrice = null;

          if (((JCheckBox)bidComponent).isSelected()) {
            trackingPrice = TrackingPrice.BID;
          } else {
            trackingPrice = TrackingPrice.NONE;
          }
          firePropertyChange( LivePricePanel.TRACKER_SELECTED_PROPERTY,
                              null, trackingPrice );
          updatePrices();
        }
      } );
      offerComponent = checkBox = new JCheckBox( bundle.getString( "Offer" ),
                                                 TrackingPrice.OFFER == trackingPrice );
      checkBox.setMargin( new Insets( 0, 0, 0, 0 ) );
      checkBox.addActionListener( new ActionListener() {
        public void actionPerformed( ActionEvent e ) {
          ((JCheckBox)bidComponent).setSelected( false );
          ((JCheckBox)lastComponent).setSelected( false );
          TrackingPrice trackingPrice = null;

          if (((JCheckBox)offerComponent).isSelected()) {
            trackingPrice = TrackingPrice.OFFER;
          } else {
            trackingPrice = TrackingPrice.NONE;
          }
          firePropertyChange( LivePricePanel.TRACKER_SELECTED_PROPERTY,
                              null, trackingPrice );
          updatePrices();
        }
      } );
      lastComponent = checkBox = new JCheckBox( bundle.getString( "Last" ),
                                                TrackingPrice.LAST == trackingPrice );
      checkBox.setMargin( new Insets( 0, 0, 0, 0 ) );
      checkBox.addActionListener( new ActionListener() {
        public void actionPerformed( ActionEvent e ) {
          ((JCheckBox)offerComponent).setSelected( false );
          ((JCheckBox)bidComponent).setSelected( false );
          TrackingPrice trackingPrice = null;

          if (((JCheckBox)lastComponent).isSelected()) {
            trackingPrice = TrackingPrice.LAST;
          } else {
            trackingPrice = TrackingPrice.NONE;
          }
          firePropertyChange( LivePricePanel.TRACKER_SELECTED_PROPERTY,
                              null, trackingPrice );
          updatePrices();
        }
      } );
    } else {
      bidComponent = new JLabel( bundle.getString( "Bid" ) );
      offerComponent = new JLabel( bundle.getString( "Offer" ) );
      lastComponent = new JLabel( bundle.getString( "Last" ) );
    }

		// Zero rows and one column gives one row per component added: Bid, Offer, Last, plus the
		// implied checkbox when present.
		setLayout( new GridLayout( 0, 1 ) );
    setOpaque( false );

		// Rows layout for Bid, Offer, Last
		JPanel bidRowPanel = new JPanel( new BorderLayout() );
		bidRowPanel.add( bidComponent, BorderLayout.WEST );
		bidRowPanel.add( bidPriceLabel, BorderLayout.EAST );
		add( bidRowPanel );
		JPanel offerRowPanel = new JPanel( new BorderLayout() );
		offerRowPanel.add( offerComponent, BorderLayout.WEST );
		offerRowPanel.add( offerPriceLabel, BorderLayout.EAST );
		add( offerRowPanel );
		JPanel lastRowPanel = new JPanel( new BorderLayout() );
		lastRowPanel.add( lastComponent, BorderLayout.WEST );
		lastRowPanel.add( lastPriceLabel, BorderLayout.EAST );
		add( lastRowPanel );

		// Set Implied Prices indicator checkbox control
		if (wantsImplieds) {
      // This assumes BasicAction.addTo adds a toggle control to this panel and returns it.
      impliedPricesCheckBox = new ImpliedPricesAction().addTo( this );
      impliedPricesCheckBox.setOpaque( true );
		} else if (orderHandler != null) {
			// orderHandler is still null when this runs from the constructor, so the flag starts
			// false until a handler is set.
			impliedPricesFlag = orderHandler.getImpliedPrices();
		}

		// Clicking a price label fires a price selection; hovering highlights it
    bidPriceLabel.addMouseListener( new PriceLabelMouseListener() );
		offerPriceLabel.addMouseListener( new PriceLabelMouseListener() );
		lastPriceLabel.addMouseListener( new PriceLabelMouseListener() );
	}

	private void updatePrices() {
    if (bidPriceLabel == null || lastPriceLabel == null ||
        offerPriceLabel == null || tradable == null) {
      return;
    }
    // Clearing the forced sizes lets each label report its natural size for the new text before
    // the widths are compared again.
    bidPriceLabel.setPreferredSize( null );
    offerPriceLabel.setPreferredSize( null );
    lastPriceLabel.setPreferredSize( null );
    // Implied mode decides whether the Bid and Offer book entries include implied prices.
    if (isImpliedPricesSelected()) {
      bidPriceLabel.setPrice( tradable.getBookEntry( 0, true ),
                              tradable.getPriceDecimals() );
      offerPriceLabel.setPrice( tradable.getBookEntry( 1, true ),
                                tradable.getPriceDecimals() );
    } else {
      bidPriceLabel.setPrice( tradable.getBookEntry( 0, false ),
                              tradable.getPriceDecimals() );
      offerPriceLabel.setPrice( tradable.getBookEntry( 1, false ),
                                tradable.getPriceDecimals() );
    }
    lastPriceLabel.setPrice( tradable.getLevel( Tradable.LAST_PRICE ),
                             tradable.getPriceDecimals() );

    /* To properly align the prices and yet maximize the space for with of the
     * rows we will calculate the widest of the 3 rows and make them all equal
     * to it.
     */
    Dimension dim = bidPriceLabel.getPreferredSize();
    // rowWidth ends up as the widest of the three labels and rowHeight as the bid label's height.
    // For example, widths of 40, 55 and 48 make all three rows 55 wide.
    if (dim != null) {
      int rowHeight = dim.height;
      int rowWidth = dim.width;

      dim = offerPriceLabel.getPreferredSize();
      if (dim == null || rowWidth <= dim.width) {
        rowWidth = dim.width;
      }
      dim = lastPriceLabel.getPreferredSize();
      if (dim == null || rowWidth <= dim.width) {
        rowWidth = dim.width;
      }

      // Sizes are only forced once the labels report a positive size. Before that the natural
      // sizes are kept.
      if (rowHeight > 0 && rowWidth > 0) {
        dim = new Dimension( rowWidth, rowHeight );
        bidPriceLabel.setPreferredSize( dim );
        offerPriceLabel.setPreferredSize( dim );
        lastPriceLabel.setPreferredSize( dim );
      }
    }

    // The tracked price is re-fired on every refresh, so listeners follow the live value of the
    // checked row.
    if (bidComponent instanceof AbstractButton &&
        ((AbstractButton)bidComponent).isSelected()) {
      firePropertyChange( PRICE_SELECTED_PROPERTY, null, bidPriceLabel.getPrice() );
    } else if (offerComponent instanceof AbstractButton &&
               ((AbstractButton)offerComponent).isSelected()) {
      firePropertyChange( PRICE_SELECTED_PROPERTY, null, offerPriceLabel.getPrice() );
    } else if (lastComponent instanceof AbstractButton &&
               ((AbstractButton)lastComponent).isSelected()) {
      firePropertyChange( PRICE_SELECTED_PROPERTY, null, lastPriceLabel.getPrice() );
    }
	}

  private final class OrderHandlerPropertyListener
      implements PropertyChangeListener {
    public void propertyChange( PropertyChangeEvent evt ) {
      String propertyName = evt.getPropertyName();
      // The handler may have been cleared since this event was queued, hence the null check.
      if (propertyName.equals( "selectedTradable" )) {
        if (orderHandler != null) {
          setTradable( orderHandler.getSelectedTradable() );
        }
      } else if (propertyName.equals( "IMPLIEDS" )) {
        // This assumes the IMPLIEDS event always carries a non-null Boolean value.
        setImpliedPricesSelected( ((Boolean)evt.getNewValue()).booleanValue() );
      }
    }
  }

  private final class PriceLabelMouseListener
      extends MouseAdapter {
    /**
     * The colours are shared by all three labels, but each label has its own listener instance, so
     * this state is per label.
     */
    private Color originalForeGround;
    private Color originalBackGround;

    public void mouseClicked( MouseEvent e ) {
      if (e.getSource() instanceof PriceLabel) {
        PriceLabel source = (PriceLabel)e.getSource();
        // Clicks on a disabled label are ignored, matching the hover highlight, which also only
        // applies to enabled labels.
        if (source.isEnabled()) {
          firePropertyChange( PRICE_SELECTED_PROPERTY, null, source.getPrice() );
        }
      }
    }

    public void mouseEntered( MouseEvent e ) {
      if (e.getSource() instanceof JComponent &&
          ((JComponent)e.getSource()).isEnabled()) {
        JComponent source = (JComponent)e.getSource();
        originalForeGround = source.getForeground();
        originalBackGround = source.getBackground();
        source.setForeground( SystemColor.textHighlightText );
        source.setBackground( SystemColor.textHighlight );
        source.setOpaque( true );
      }
    }

    public void mouseExited( MouseEvent e ) {
      if (e.getSource() instanceof JComponent) {
        JComponent source = (JComponent)e.getSource();
        // The colours are restored even if the label was disabled on entry. In that case they are
        // the values from the last highlight, or null if there was none.
        source.setForeground( originalForeGround );
        source.setBackground( originalBackGround );
        source.setOpaque( false );
      }
    }
  }

  private final class ImpliedPricesAction
      extends BasicAction {
    public ImpliedPricesAction() {
      // The action's initial boolean value comes from the general settings, not from the order
      // handler.
      super( LivePricePanel.bundle.getString( "ImpliedPrices" ) );
			putValue( "BooleanValue", GUISettings.getGeneralSettings().isImplieds() );
    }

    public void actionPerformed( ActionEvent e ) {
      // The checkbox state is read back later by isImpliedPricesSelected. This only triggers the
      // refresh.
      if (tradable != null) {
        updatePrices();
      }
    }
  }

  /**
   * Only the checkboxes are cleared. No tracker event is fired and the prices are not refreshed.
   */
  public void clearTrackingSelection() {
    if (bidComponent instanceof AbstractButton) {
      ((AbstractButton)bidComponent).setSelected( false );
    }
    if (offerComponent instanceof AbstractButton) {
      ((AbstractButton)offerComponent).setSelected( false );
    }
    if (lastComponent instanceof AbstractButton) {
      ((AbstractButton)lastComponent).setSelected( false );
    }
  }
}// LivePricePanel
