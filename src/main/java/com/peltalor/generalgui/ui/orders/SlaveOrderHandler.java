/*
 * Wraps a shared master OrderHandler so that several views can work from one set of order
 * settings. Most calls are forwarded to the master. When there is no master, getters answer null,
 * 0, false or a fixed default, setters do nothing, and most order actions throw OrderException.
 * Property changes from the master are re-fired with this handler as the event source. Switching
 * masters through setMaster fires one event per tracked property so that listeners can resync.
 * Each slave addRefs its master and releases it once its own reference count reaches zero, and
 * saveState and loadState persist the master's class and state so a master can be recreated.
 */
package com.peltalor.generalgui.ui.orders;

import com.peltalor.api.SpeculativeHedgeType;
import com.peltalor.api.Exchange;
import com.peltalor.api.InactiveType;
import com.peltalor.api.MiFID2Data;
import com.peltalor.api.Order;
import com.peltalor.api.OrderType;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Price;
import com.peltalor.api.Side;
import com.peltalor.api.Tradable;
import com.peltalor.api.AbstractTradable2;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.BasicAction;
import com.peltalor.util.PropertyNotifier;
import com.peltalor.util.autocomplete.AutoSource;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JComponent;

import org.apache.log4j.Logger;

public class SlaveOrderHandler extends PropertyNotifier implements OrderHandler {
    private static final Logger logger = Logger.getLogger( SlaveOrderHandler.class );
    
    /**
     * The handler that calls are forwarded to. Null means the handler is detached, and each method
     * then falls back to its no-master answer. setMaster unwraps a SlaveOrderHandler argument to
     * that slave's master, but the constructor stores its argument as given.
     */
    private OrderHandler master = null;
    /**
     * Message for the OrderException that order actions throw when there is no master to forward
     * to.
     */
    private static final String NO_MASTER_ERROR = "No Master Order Handler, Please report Error ";
    
    /**
     * Number of owners holding this handler. The creator counts as 1, each addRef adds one and
     * each dispose removes one. At zero or below, the master is released and the property
     * listeners are cleared.
     */
    private int refCount = 1;
    
    protected boolean active;
    
    protected Component parentComponent;
    
    /**
     * This exact instance is registered on the master and later passed to
     * removePropertyChangeListener. That is why clone builds a fresh one for the copy instead of
     * sharing this one.
     */
    private PropertyChangeListener masterListener = newMasterListener();

    /**
     * The listener is an inner class bound to the instance that calls this method, so re-fired
     * events carry that instance as source. For example, a master firing lots from 1 to 5 reaches
     * this handler's listeners as an event named lots, old 1, new 5, with this handler as source.
     */
    private PropertyChangeListener newMasterListener() {
        return new PropertyChangeListener() {
            @Override
            public void propertyChange( PropertyChangeEvent evt ) {
                PropertyChangeEvent event = new PropertyChangeEvent( SlaveOrderHandler.this, evt.getPropertyName(),
                        evt.getOldValue(), evt.getNewValue() );
                // The subclass hook receives the master's original event, with the master as
                // source, while this handler's listeners get the re-sourced copy.
                propertyChanged( evt );
                firePropertyChange( event );
            }
        };
    }
    
    /**
     * Hook for subclasses. It runs before listeners are notified, both for forwarded master events
     * and for the events fireIfChanged raises. It does nothing here.
     */
    protected void propertyChanged( PropertyChangeEvent event ) {
    }
    
    /**
     * Trade listeners local to this handler. Being a HashSet, it ignores duplicate adds and
     * notifies in no defined order.
     */
    private Set<TradeActionListener> tradeActionListeners = new HashSet<TradeActionListener>();
    
    /**
     * A null master is allowed and leaves the handler detached. A non-null master is listened to
     * and addRef'd, so that reference is released again by dispose or by setMaster with another
     * value.
     */
    public SlaveOrderHandler( OrderHandler master ) {
        this.master = master;
        if ( master != null ) {
            master.addPropertyChangeListener( masterListener );
            master.addRef();
        }
    }
    
    @Override
    public void fireTradeActionEvent( TradeActionEvent event ) {
        // Local listeners run first. The event then goes to the master, and the master's lots are
        // reset to their default after every trade action. With no master, only the local
        // listeners hear the event.
        for ( TradeActionListener listener : tradeActionListeners ) {
            listener.tradeActionPerformed( event );
        }
        if ( master != null ) {
            master.fireTradeActionEvent( event );
            master.resetLotsToDefault();
        }
    }
    
    @Override
    public void addTradeActionListener( TradeActionListener listener ) {
        tradeActionListeners.add( listener );
    }
    
    @Override
    public void removeTradeActionListener( TradeActionListener listener ) {
        tradeActionListeners.remove( listener );
    }
    
    /**
     * From here through getMinClipSize, setters forward to the master and do nothing when
     * detached. Getters return the master's value, or null or 0 when detached.
     */
    @Override
    public void resetLotsToDefault() {
        if ( master != null ) {
            master.resetLotsToDefault();
        }
    }
    
    @Override
    public void setSelectedTradable( Tradable tradable, boolean changeDefaults ) {
        if ( master != null ) {
            master.setSelectedTradable( tradable, changeDefaults );
        }
    }
    
    @Override
    public void setSelectedTradable( Tradable tradable ) {
        if ( master != null ) {
            master.setSelectedTradable( tradable );
        }
    }
    
    @Override
    public Tradable getSelectedTradable() {
        if ( master != null ) {
            return master.getSelectedTradable();
        }
        return null;
    }
    
    @Override
    public void setSelectedOrders( Order[] orders ) {
        if ( master != null ) {
            master.setSelectedOrders( orders );
        }
    }

    @Override
    public void setSelectedAccount( AbstractTradable2 account ) {
        if ( master != null ) {
            master.setSelectedAccount( account );
        }
    }
    
    @Override
    public void setSelectedAccount( int aSelectedTraderNo, AbstractTradable2 aAccount ) {
        if ( master != null ) {
            master.setSelectedAccount( aSelectedTraderNo, aAccount );
        }
    }
    
    @Override
    public void setSelectedPositionFilter( String filter ) {
        if ( master != null ) {
            master.setSelectedPositionFilter( filter );
        }
    }
    
    @Override
    public Order[] getSelectedOrders() {
        if ( master != null ) {
            return master.getSelectedOrders();
        }
        return null;
    }
    
    @Override
    public AbstractTradable2 getSelectedAccount() {
        if ( master != null ) {
            return master.getSelectedAccount();
        }
        return null;
    }
    
    @Override
    public AbstractTradable2 getSelectedAccount( int traderno ) {
        if ( master != null ) {
            return master.getSelectedAccount( traderno );
        }
        return null;
    }
    
    @Override
    public Map<Integer, AbstractTradable2> getTraderAcctMap() {
        if ( master != null ) {
            return master.getTraderAcctMap();
        }
        return null;
    }
    
    @Override
    public String getSelectedPositionFilter() {
        if ( master != null ) {
            return master.getSelectedPositionFilter();
        }
        return null;
    }
    
    @Override
    public int getLots() {
        if ( master != null ) {
            return master.getLots();
        }
        return 0;
    }

    @Override
    public void setLots( int newLots ) {
        if ( master != null ) {
            master.setLots( newLots );
        }
    }
    
    @Override
    public void setOrderSpecificationType( int specType ) {
        if ( master != null ) {
            master.setOrderSpecificationType( specType );
        }
    }
    
    @Override
    public int getOrderSpecificationType() {
        if ( master != null ) {
            return master.getOrderSpecificationType();
        }
        return 0;
    }
    
    @Override
    public void setClipSize( int clip ) {
        if ( master != null ) {
            master.setClipSize( clip );
        }
    }

    @Override
    public void setMinClipSize( int clip ) {
        if ( master != null ) {
            master.setMinClipSize( clip );
        }
    }
    
    @Override
    public void setHiddenVolume( int hiddenVolume ) {
        if ( master != null ) {
            master.setHiddenVolume( hiddenVolume );
        }
    }
    
    @Override
    public int getClipSize() {
        if ( master != null ) {
            return master.getClipSize();
        }
        return 0;
    }

    @Override
    public int getHiddenVolume() {
        if ( master != null ) {
            return master.getHiddenVolume();
        }
        return 0;
    }
    
    @Override
    public int getMinClipSize() {
        if ( master != null ) {
            return master.getMinClipSize();
        }
        return 0;
    }
    
    /**
     * Check the order context
     */
    @Override
    public boolean hasValidOrderContext() {
        // The && skips the master call when there is none. The other boolean queries in this class
        // use the same pattern, so they answer false when detached.
        return master != null && master.hasValidOrderContext();
    }

    @Override
    public void setImpliedPrices( boolean cond ) {
        if ( master != null ) {
            master.setImpliedPrices( cond );
        }
    }
    
    @Override
    public boolean getImpliedPrices() {
        return master != null && master.getImpliedPrices();
    }
    
    @Override
    public boolean canTrade( Tradable tradable , Price price , TradeInitiator tradeinitator ) {
        return master != null && master.canTrade( tradable , price , tradeinitator );
    }
    
    @Override
    public boolean canTrade( Tradable tradable , Price price , int type ) {
        return master != null && master.canTrade( tradable , price , type );
    }
    
    @Override
    public Order newOrder( OrderSpecification orderSpec, OrderSpecification imbalanceSpec, boolean checked,
            Component parent ) throws OrderException {
        // The master builds the order. A queued-failure timer is then armed on it, using the
        // interval from the trading settings. Without a master this returns null rather than
        // throwing.
        if ( master != null ) {
            Order order = master.newOrder( orderSpec, imbalanceSpec, checked, parent );
            // set the timer
            master.setOrderQueuedTimer( order, GUISettings.getTradingSettings().getFailureNotificationQueued() );
            return order;
        }
        return null;
    }
    
    @Override
    public OrderSpecification createOrderSpecification( Side buySell, Tradable tradable, AbstractTradable2 account,
            int polarity, Price price, Price trigPrice, int lots, boolean inactive, int openClose, Date goodTillDate,
            String expiryDateIndicator) {
        if ( master != null ) {
            return master.createOrderSpecification( buySell, tradable, account, polarity, price, trigPrice, lots,
                        inactive, openClose, goodTillDate, expiryDateIndicator );
        }
        return null;
    }
    
    @Override
    public Order newOrder( OrderSpecification orderSpec, boolean checked, Component parent ) throws OrderException {
        // Same flow as the four-argument newOrder but without an imbalance spec. The master's
        // order gets the queued-failure timer, and null comes back when detached.
        if ( master != null ) {
            Order order = master.newOrder( orderSpec, checked, parent );
            // set the timer
            master.setOrderQueuedTimer( order, GUISettings.getTradingSettings().getFailureNotificationQueued() );
            return order;
        }
        return null;
    }
    
    @Override
    public List<Order> newBuySellOrders( OrderSpecification sellSpec, OrderSpecification buySpec, boolean checked,
            Component parent ) throws OrderException {
        // Both specs go to the master in one call. No queued-failure timer is armed here, and when
        // detached the call throws instead of returning null.
        if ( master != null ) {
            return master.newBuySellOrders( sellSpec, buySpec, checked, parent );
        }
        throw new OrderException( NO_MASTER_ERROR );
    }
    
    @Override
    public void cancelOrders( Side buySell, Tradable tradable, final Price price , AbstractTradable2 account, Component parent ) throws OrderException {
        // This and the following order actions, through deactivateOrder, throw OrderException with
        // NO_MASTER_ERROR when detached instead of silently doing nothing.
        if ( master != null ) {
            master.cancelOrders( buySell, tradable, price, account, parent );
        }
        else {
            throw new OrderException( NO_MASTER_ERROR );
        }
    }
    
    @Override
    public void cancelOrder( Order order, Component parent ) throws OrderException{
        if ( master != null ) {
            master.cancelOrder( order, parent );
        }
        else {
            throw new OrderException( NO_MASTER_ERROR );
        }
    }
    
    @Override
    public boolean amendOrder( Order order, OrderAmendment orderAmendment, Component parent ) throws OrderException {
        if ( master != null ) {
            return master.amendOrder( order, orderAmendment, parent );
        }
        else {
            throw new OrderException( NO_MASTER_ERROR );
        }
    }
    
    @Override
    public boolean amendOrder( Order order, OrderAmendment orderAmendment, Component parent, boolean checked )
            throws OrderException {
        if ( master != null ) {
            return master.amendOrder( order, orderAmendment, parent, checked );
        }
        else {
            throw new OrderException( NO_MASTER_ERROR );
        }
    }

    @Override
    public boolean amendOrders( ArrayList orders, OrderAmendment orderAmendment, Component parent )
            throws OrderException {
        if ( master != null ) {
            return master.amendOrders( orders, orderAmendment, parent );
        }
        else {
            throw new OrderException( NO_MASTER_ERROR );
        }
    }
    
    
    @Override
    public Order activateOrder( Order order ) throws OrderException {
        if ( master != null ) {
            return master.activateOrder( order );
        }
        else {
            throw new OrderException( NO_MASTER_ERROR );
        }
    }
    
    @Override
    public Order activateOrder( Order order, MiFID2Data _mifid2Spec ) throws OrderException {
        if ( master != null ) {
            return master.activateOrder( order , _mifid2Spec );
        }
        else {
            throw new OrderException( NO_MASTER_ERROR );
        }
    }    
    
    @Override
    public void setOrderQueuedTimer( Order order, int interval ) throws OrderException{
        if ( master != null ) {
            master.setOrderQueuedTimer( order, interval );
        }
        else {
            throw new OrderException( NO_MASTER_ERROR );
        }
    }
    
    @Override
    public Order deactivateOrder( Order order, InactiveType type, MiFID2Data adSpec ) throws OrderException {
        if ( master != null ) {
            return master.deactivateOrder( order, type, adSpec );
        }
        else {
            throw new OrderException( NO_MASTER_ERROR );
        }
    }
    
    @Override
    public com.peltalor.swingext.BasicAction getAction( String key ) {
        // Actions belong to the master. When detached this returns null, as getPullActions does.
        if ( master != null ) {
            return master.getAction( key );
        }
        return null;
    }
    
    @Override
    public com.peltalor.swingext.BasicAction[] getPullActions() {
        if ( master != null ) {
            return master.getPullActions();
        }
        return null;
    }
    
    /**
     * Releases one reference. Example: created with 1 and addRef'd once gives 2. The first dispose
     * leaves 1 and changes nothing. The second reaches 0, detaches through setMaster(null), which
     * removes masterListener and disposes the master, and then drops all property listeners. Later
     * calls only decrement and clear the listeners again.
     */
    @Override
    public void dispose() {
        refCount--;
        if ( refCount <= 0 ) {
            if ( master != null ) {
                setMaster( (OrderHandler)null );
            }
            removeAllPropertyChangeListeners();
        }
    }
    
    public void setMaster( OrderHandler master ) {
        // The compare is by reference against the argument as given. A SlaveOrderHandler argument
        // is unwrapped one level, so this handler listens to that slave's master directly rather
        // than chaining through the other slave.
        if ( this.master != master ) {
            OrderHandler oldMaster = this.master;

            if ( master instanceof SlaveOrderHandler ) {
                this.master = ((SlaveOrderHandler)master).master;
            }
            else {
                this.master = master;
            }
            
            // The new master is listened to and addRef'd before the old one is released. Change
            // events fire only when there is a new master, so detaching with null fires nothing.
            if ( this.master != null ) {
                this.master.addPropertyChangeListener( masterListener );
                this.master.addRef();
                firePropertyChanges( oldMaster, this.master );
            }
            // Undoes what attaching did: the old master loses this listener and the reference
            // taken by the constructor or an earlier setMaster.
            if ( oldMaster != null ) {
                oldMaster.removePropertyChangeListener( masterListener );
                oldMaster.dispose();
            }
        }
    }
    
    /**
     * Sends one event per tracked property, comparing the old and new master. A missing old master
     * is read as false, 0, null or UNITS. newMaster is never null here, because setMaster calls
     * this only after that check. Example: attaching a master whose lots are 5 to a detached
     * handler sends lots from 0 to 5.
     */
    private void firePropertyChanges( OrderHandler oldMaster, OrderHandler newMaster ) {
        fireIfChanged( "hasOrderContext", Boolean.valueOf( oldMaster == null ? false : oldMaster.hasValidOrderContext() ),
                Boolean.valueOf( newMaster.hasValidOrderContext() ) );
        fireIfChanged( "selectedTradable", oldMaster == null ? null : oldMaster.getSelectedTradable(),
                newMaster.getSelectedTradable() );
        fireIfChanged( "selectedOrders", oldMaster == null ? null : oldMaster.getSelectedOrders(),
                newMaster.getSelectedOrders() );
        fireIfChanged( "autoLots", Boolean.valueOf( oldMaster == null ? false : oldMaster.getAutoLots() ),
                Boolean.valueOf( newMaster.getAutoLots() ) );
        fireIfChanged( "lots", Integer.valueOf( oldMaster == null ? 0 : oldMaster.getLots() ),
                Integer.valueOf( newMaster.getLots() ) );
        fireIfChanged( "lotsMultipler", oldMaster == null ? OrderHandler.LotsMultiple.UNITS : oldMaster
                .getLotsMultiple(), newMaster.getLotsMultiple() );
        fireIfChanged( "clipsize", Integer.valueOf( oldMaster == null ? 0 : oldMaster.getClipSize() ),
                Integer.valueOf( newMaster.getClipSize() ) );
        fireIfChanged( "minclipsize", Integer.valueOf( oldMaster == null ? 0 : oldMaster.getMinClipSize() ),
                Integer.valueOf( newMaster.getMinClipSize() ) );
        fireIfChanged( "reference", oldMaster == null ? null : oldMaster.getReference(), newMaster.getReference() );
        fireIfChanged( "bigReference", oldMaster == null ? null : oldMaster.getBigReference(), newMaster
                .getBigReference() );
        fireIfChanged( "syomsTriggerTime", oldMaster == null ? null : oldMaster.getTriggerTime(), newMaster
                .getTriggerTime() );
        fireIfChanged( "syomsPriority", Integer.valueOf( oldMaster == null ? 0 : oldMaster.getPriority() ),
                Integer.valueOf( newMaster.getPriority() ) );
        fireIfChanged( "selectedAccount", oldMaster == null ? null : oldMaster.getSelectedAccount(), newMaster
                .getSelectedAccount() );
        fireIfChanged( "selectedPositionFilter", oldMaster == null ? null : oldMaster.getSelectedPositionFilter(),
                newMaster.getSelectedPositionFilter() );
        fireIfChanged( "FX_MODE", Boolean.valueOf( oldMaster == null ? false : oldMaster.isInFxMode() ), Boolean
                .valueOf( newMaster.isInFxMode() ) );
        fireIfChanged( "IMPLIEDS", Boolean.valueOf( oldMaster == null ? false : oldMaster.getImpliedPrices() ), Boolean
                .valueOf( newMaster.getImpliedPrices() ) );
    }

    /**
     * Skips only when both values are null. Any non-null new value is sent even if it equals the
     * old one, and a non-null old value is sent when the new one is null. So the Boolean and
     * Integer properties always reach the hook and firePropertyChange; for example,
     * hasOrderContext going false to false is still passed on.
     */
    private void fireIfChanged( String name, Object oldValue, Object newValue ) {
        if ( (oldValue != null && !oldValue.equals( newValue )) || newValue != null ) {
            PropertyChangeEvent event = new PropertyChangeEvent( this, name, oldValue, newValue );
            propertyChanged( event );
            firePropertyChange( event );
        }
    }
    
    @Override
    public boolean isLotsEdited() {
        // Boolean lot queries answer false when detached. enableDefaultLots does nothing without a
        // master.
        return master != null && master.isLotsEdited();
    }

    @Override
    public void enableDefaultLots( boolean b ) {
        if ( master != null ) {
            master.enableDefaultLots( b );
        }
    }

    @Override
    public boolean isDefaultLotsEnabled() {
        return master != null && master.isDefaultLotsEnabled();
    }

    @Override
    public void gotoMarket( Order order, Component parent ) throws OrderException {
        if ( master != null ) {
            master.gotoMarket( order, parent );
        }
        else {
            throw new OrderException( NO_MASTER_ERROR );
        }
    }

    @Override
    public void setShortKeys( JComponent comp ) {
        if ( master != null ) {
            master.setShortKeys( comp );
        }
    }
    
    @Override
    public void setReference( String reference ) {
        if ( master != null ) {
            master.setReference( reference );
        }
    }
    
    @Override
    public String getReference() {
        // Returns an empty string, not null, when detached; getBigReference does the same.
        // firePropertyChanges, however, uses null as a missing old master's reference.
        if ( master != null ) { 
            return master.getReference();
        }
        else {
            return "";
        }
    }
 
    @Override
    public void setBigReference( String bigReference ) {
        if ( master != null ) {
            master.setBigReference( bigReference );
        }
    }
    
    @Override
    public String getBigReference() {
        String bigReference = "";
        if ( master != null ) { 
            bigReference = master.getBigReference();
        }
        return bigReference;
    }
 
    @Override
    public Date getTriggerTime() {
        // The trigger time and priority are held by the master. Without one they read null and 0,
        // and the setters do nothing.
        if ( master != null ) {
            return master.getTriggerTime();
        }
        return null;
    }

    @Override
    public void setTriggerTime( Date triggerTime ) {
        if ( master != null ) {
            master.setTriggerTime( triggerTime );
        }
    }

    @Override
    public int getPriority() {
        if ( master != null ) {
            return master.getPriority();
        }
        return 0;
    }

    @Override
    public void setPriority( int priority ) {
        if ( master != null ) {
            master.setPriority( priority );
        }
    }

    @Override
    public boolean lifoAmendOrders( List<Order> ordersToAmend, int volumeRemaining, Component parent )
            throws OrderException {
        if ( master != null ) {
            return master.lifoAmendOrders( ordersToAmend, volumeRemaining, parent );
        }
        else {
            throw new OrderException( NO_MASTER_ERROR );
        }
    }

    /**
     * From here to getWholeSaleAndOco, ticket-level methods answer locally and never consult the
     * master. Getters give null, 0, an empty array or BASIS, and the other methods ignore their
     * input.
     */
    @Override
    public TicketMode getTicketMode() {
        return null;
    }

    public ProtectOrderTickType getProtectOrderTickType() {
        return null;
    }

    @Override
    public void setPrice( int i, Price price ) {

    }

    @Override
    public Price getPrice( int index ) {
        return null;
    }

    @Override
    public void checkEnabled() {

    }
    
    @Override
    public OrderType getOrderType() {
        return null;
    }

    public void setOrderType( OrderType orderType ) {
    }

    @Override
    public int[] getSupportedOrderTypes( Exchange exchange ) {
        return new int[ 0 ];
    }

    @Override
    public int[] getSupportedTicketTypes() {
        return new int[ 0 ];
    }
    public void setGtd( Date gtd ) {

    }

    public Date getGtd() {
        return null;
    }

    public void setSpecWithFlag( SpeculativeHedgeType spec, boolean b ) {
    }

    public void setSpec( SpeculativeHedgeType spec ) {

    }

    public SpeculativeHedgeType getSpec() {
        return null;
    }

    public void setIcebergType( IcebergType type ) {

    }
    
    @Override
    public int getOpenClose() {
        return 0;
    }

    public int resolveOpenClose( boolean buyChecked ) {
        return 0;
    }

    @Override
    public void setOpenClose( int newOpenClose ) {
        // empty
    }

    public void setWholeSaleAndOco( WholeSaleAndOCO oco ) {
    }

    public WholeSaleAndOCO getWholeSaleAndOco() {
        return WholeSaleAndOCO.BASIS;
    }

    @Override
    public boolean splitAmendOrders( List<Order> ordersToAmend, int volumeRemaining, Component parent )
            throws OrderException {
        // Like lifoAmendOrders, split amends and the request-for-quote calls below forward to the
        // master and throw OrderException when detached.
        if ( master != null ) {
            return master.splitAmendOrders( ordersToAmend, volumeRemaining, parent );
        }
        else {
            throw new OrderException( NO_MASTER_ERROR );
        }
    }

    @Override
    public void rfq() throws OrderException {
        if ( master != null ) {
            master.rfq();
        }
        else {
            throw new OrderException( NO_MASTER_ERROR );
        }
    }

    @Override
    public void rfqCMECross() throws OrderException {
        if ( master != null ) {
            master.rfqCMECross();
        }
        else {
            throw new OrderException( NO_MASTER_ERROR );
        }
    }

    @Override
    public void rfqCME( Side aSide, boolean aSelectProduct, int theGroupNo ) throws OrderException {
        if ( master != null ) {
            master.rfqCME( aSide, aSelectProduct, theGroupNo );
        }
        else {
            throw new OrderException( NO_MASTER_ERROR );
        }
    }

    /**
     * The copy shares the same master, addRefs it and registers its own masterListener, so it
     * forwards calls and gets master events.
     */
    @Override
    public OrderHandler getCopy() {
        return new SlaveOrderHandler( this.master );
    }

    @Override
    public void copy( OrderHandler oh ) {
        // Copying from another slave gives this handler a clone of that slave's master through
        // setMaster. setMaster addRefs the clone and releases the previous master, if any. Any
        // other handler is passed to the current master's copy, and nothing happens when detached.
        if ( oh instanceof SlaveOrderHandler ) {
            setMaster( ((SlaveOrderHandler)oh).master.clone() );
        }
        else if ( master != null ) {
            master.copy( oh );
        }
    }

    @Override
    public void checkOrder( Order order, boolean checked ) throws OrderException {
        if ( master != null ) {
            master.checkOrder( order, checked );
        }
        else {
            throw new OrderException( NO_MASTER_ERROR );
        }
    }

    @Override
    public void checkDefaultTraderAccount() {
        if ( master != null ) {
            master.checkDefaultTraderAccount();
        }
    }

    @Override
    public void addRef() {
        // Only counts. Each call needs one more dispose before this handler detaches from its
        // master.
        refCount++;
    }

    @Override
    public void setAutoLots( boolean onOff ) {
        if ( master != null ) {
            master.setAutoLots( onOff );
        }
    }

    @Override
    public void setUpdateReference( boolean onOff ) {
        if ( master != null ) {
            master.setUpdateReference( onOff );
        }
    }

    @Override
    public void setAutoLots( boolean onOff, boolean setAllVolumes ) {
        if ( master != null ) {
            master.setAutoLots( onOff, setAllVolumes );
        }
    }
    
    @Override
    public boolean getAutoLots() {
        // Auto-lots, reference updates and reference suggestions all live on the master. When
        // detached, getAutoLots is false and getReferenceSuggestions is null.
        return master != null && master.getAutoLots();
    }
    
    @Override
    public AutoSource getReferenceSuggestions( Reference refType ) {
        if ( master != null ) {
            return master.getReferenceSuggestions( refType );
        }
        return null;
    }

    @Override
    public LotsMultiple getLotsMultiple() {
        // UNITS is the detached answer, the same default firePropertyChanges uses for a missing
        // old master.
        if ( master != null ) {
            return master.getLotsMultiple();
        }
        return OrderHandler.LotsMultiple.UNITS;
    }

    @Override
    public void setLotsMultiple( LotsMultiple newLotsMultiple ) {
        if ( master != null ) {
            master.setLotsMultiple( newLotsMultiple );
        }
    }

    @Override
    public boolean isInFxMode() {
        return master != null && master.isInFxMode();
    }

    @Override
    public int getMaxValue() {
        // The volume bounds are 0 when detached, and setMinValue does nothing without a master.
        if ( master != null ) {
            return master.getMaxValue();
        }
        return 0;
    }

    @Override
    public int getMinValue() {
        if ( master != null ) {
            return master.getMinValue();
        }
        return 0;
    }

    @Override
    public void setMinValue( int newMinValue ) {
        if ( master != null ) {
            master.setMinValue( newMinValue );
        }
    }

    @Override
    public void setInactiveType( InactiveType type ) {
        if ( master != null ) {
            master.setInactiveType( type );
        }
    }

    @Override
    public InactiveType getInactiveType() {
        // LOCAL_INACTIVE is the detached answer for the inactive type.
        if ( master != null ) {
            return master.getInactiveType();
        }
        return InactiveType.LOCAL_INACTIVE;
    }

    @Override
    public void saveState( Preferences prefs ) throws BackingStoreException {
        // Writes the master's class name under masterclass and its state under the child node
        // master, the two entries loadState reads back. Nothing is written when detached.
        if ( master != null ) {
            prefs.put( "masterclass", master.getClass().getName() );
            master.saveState( prefs.node( "master" ) );
        }
    }

    /**
     * With no master, the saved class, or DefaultOrderHandler by default, is created and becomes
     * the master. Lookup or creation errors are only logged, and the master stays null, so the
     * "master" node is not read.
     */
    @Override
    public void loadState( Preferences prefs ) throws BackingStoreException {
        if ( master == null ) {
            // Falls back to DefaultOrderHandler when no class name was saved.
            String className = prefs.get( "masterclass", DefaultOrderHandler.class.getName() );
            try {
                // Class.newInstance needs an accessible no-argument constructor. Its checked
                // failures are the three caught below.
                OrderHandler created = (OrderHandler)Class.forName( className ).newInstance();
                setMaster( created );
                // setMaster took its own reference; the creator's one is dropped.
                created.dispose();
            } catch ( ClassNotFoundException e ) {
                logger.error( "Could not find class " + className, e );
            } catch ( IllegalAccessException e ) {
                logger.error( "Could not create class " + className, e );
            } catch ( InstantiationException e ) {
                logger.error( "Could not instansiate class " + className, e );
            }
        }
        // Runs whether the master already existed or was just created, reading the same child node
        // that saveState writes.
        if ( master != null ) {
            master.loadState( prefs.node( "master" ) );
        }
    }
    
    @Override
    public boolean isDefaultLotsSetForTradable() {
        if ( master != null ) {
            return master.isDefaultLotsSetForTradable();
        }
        else return false;
    }

    /**
     * The shallow clone first shares this handler's fields, including refCount; it then gets its own
     * listener set and masterListener and starts with no master. copy(this) then sets a cloned master
     * through setMaster, which throws NullPointerException when there is no master.
     */
    @Override
    public SlaveOrderHandler clone() {
        SlaveOrderHandler handler;
        try {
            handler = (SlaveOrderHandler)super.clone();
            handler.removeAllPropertyChangeListeners();
            // The copy gets its own set holding the current trade listeners, so adding or removing
            // on either handler leaves the other unchanged.
            handler.tradeActionListeners = new HashSet<TradeActionListener>( tradeActionListeners );
            // Clearing the shallow-copied master makes setMaster inside copy treat this as a fresh
            // attach. Otherwise it would remove the listener from, and dispose, the original's
            // master, releasing a reference the copy never took.
            handler.master = null;
            // Rebinding makes events re-sourced to the copy. The shallow-copied listener would
            // still name the original handler as source.
            handler.masterListener = handler.newMasterListener();
            handler.copy( this );
            return handler;
        } catch ( CloneNotSupportedException e ) {
            // Wrapping in an Error lets clone declare no checked exception.
            throw new Error( e );
        }
    }

    public boolean isActive() {
        // Local flag, not forwarded to the master and not changed by a master switch.
        return active;
    }

    public void setActive( boolean b ) {
        active = b;
    }

    @Override
    public Component getParent() {
        // Returns this handler's own component, not the master's.
        return parentComponent;
    }
    
    @Override
    public boolean isPriceTrackingEnabled( int index ) {
        // Price tracking per index is false when detached.
        return (master == null) ? false : master.isPriceTrackingEnabled( index );
    }

    @Override
    public String getInvestmentDecisionShortCode() {
        // Empty string when detached, matching getReference.
        return (master != null) ? master.getInvestmentDecisionShortCode() : "";
    }

    @Override
    public void setInvestmentDecisionShortCode(String investmentDecisionShortCode) {
        if (master != null) {
            master.setInvestmentDecisionShortCode(investmentDecisionShortCode);
        }
    }

	@Override
	public boolean isCommodityDerivativeIndicator() {
        // These MiFID II flags read false when detached, and their setters do nothing without a
        // master.
        return (master != null) ? master.isCommodityDerivativeIndicator() : false;
	}
	
    @Override
	public void setCommodityDerivativeIndicator(boolean commodityDerivativeIndicator) {
        if (master != null) {
            master.setCommodityDerivativeIndicator(commodityDerivativeIndicator);
        }	
	}    

    @Override
    public boolean isAncillaryTrading() {
        return (master != null) ? master.isAncillaryTrading() : false;
    }
	
    @Override
    public void setAncillaryTrading(boolean ancillaryTrading) {
        if (master != null) {
            master.setAncillaryTrading(ancillaryTrading);
        }
    }
}
