/*
 * Builds an order from the ticket's current selection and sends it to the handler with no editing
 * step. tradeWithTwoPrices checks the selection, finds an order type, computes lots and stores a
 * specification or an error; execute then throws that error, refuses non-positive lots, verifies
 * the price and calls handler.newOrder with a confirmation flag. applyOrderSpec installs a
 * ready-made specification instead.
 */
package com.peltalor.generalgui.ui.orders;

import com.peltalor.api.HiddenVolumeOrder;
import com.peltalor.api.OrderType;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.settings.GUITradingSettings;
import com.peltalor.swingext.desktop.BaseDesktop;

import javax.swing.JComponent;

/**
 * TradeAction that does not allow the user to edit the details of the order
 *
 */
public class DirectTradeAction implements TradeAction
{
	
	protected static final GUITradingSettings tradingSettings = GUISettings.getTradingSettings();
	
	protected OrderHandler handler;
	
	protected OrderSpecification order;
	
	protected OrderSpecification lastOrder = null;
	
	private OrderException error;
	
	public final static String ZERO_LOTS = "Order may not have zero lots";
	
	/**
	 * confirm the trade and if the result is positive
	 * send it to the exchange
	 */
	@Override
	public void execute(BaseDesktop desktop)
		throws OrderException
	{
        
		// fail with an error
		if (error != null)
		{
			// Errors found while building the order in tradeWithTwoPrices are raised here, and the
			// same error is raised again until the next trade call clears it.
			throw error;
		}
		
        // A trade call or applyOrderSpec must have set order before execute; zero or negative lots
        // are refused before the price check.
        if (order.getLots()<=0){
        	throw new OrderException(ZERO_LOTS);
        }
		// verify price
		boolean flag = DefaultOrderHandler.verifyOrderPrice(order,null);
		// didn't work 
		if (!flag) 
			return;
		// didn't work 
		if (!flag) 
			return;
		
		// new order
		if (handler != null)
		{
			try
			{
				// The selected desktop window must be a JComponent; the handler's OrderException
				// is rethrown as a new one carrying only its localized message.
				handler.newOrder(order, needsConfirmation(),
					(JComponent) desktop.getSelectedWindow());
			}
			catch (OrderException e)
			{
				// keep same message
				throw new OrderException(e.getLocalizedMessage());
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.peltalor.generalgui.ui.orders.TradeAction#applyOrderSpec(com.peltalor.generalgui.ui.orders.OrderHandler, com.peltalor.api.OrderSpecification)
	 */
	@Override
	public void applyOrderSpec(OrderHandler handler, OrderSpecification order)
	{
		this.handler = handler;
		this.order = order;
	}

	boolean needsConfirmation()
	{
		// Subclasses may override; ConfirmTradeAction always returns true.
		return tradingSettings.getDialogDisplay( 0 );
	}

	@Override
	public void trade(OrderHandler handler, TradeInitiator initiator, Price order)
	{
		this.tradeWithTwoPrices(handler, initiator, order, null);
	}

	@Override
	public void tradeWithTwoPrices(OrderHandler handler, TradeInitiator initiator, Price price1, Price price2)
	{
		// Clearing first means each trade call starts fresh and an earlier failure is not carried
		// over.
		error = null;
		OrderSpecification order = null;
		Tradable selectedTradable = handler.getSelectedTradable();
		if (handler.getSelectedTradable() == null)
		{
			error = new OrderException("No tradable object selected");
			
			return;
		}
		
		// The number of prices given picks among order types: a null price2 asks for a one-price
		// type, otherwise two.
		int numPrices = 1;
		if (price2 != null)
			numPrices = 2;
		
		if (initiator.findOrderType( selectedTradable.getExchange(), numPrices, handler ) == null)
		{
			error = new OrderException("Order Type not supported by exchange");
			return;
		}
		
		if (initiator.findOrderType( selectedTradable.getExchange(), numPrices, handler ).getNumPricesReqd() > 0 && price1 == null)
		{
			error = new OrderException("This order cannot be sent without a price");
			return;
		}

		int lots = initiator.computeLots( handler, price1 );
        OrderType orderType = initiator.findOrderType(selectedTradable.getExchange(), numPrices, handler);
    	// Type id 140 builds a HiddenVolumeOrder, any other type a plain OrderSpecification; the
    	// two constructors take lots in different argument positions.
    	if (orderType != null && orderType.getOrderTypeId() == 140) {
	        order = new HiddenVolumeOrder( initiator.resolveBuySell( handler ),
										selectedTradable,
										handler.getSelectedAccount(),
										orderType,
										price1,
										price2,
										false,-1, null,
										handler.getReference(),
										lots,
										0 );
		}
		else
		{
			order = new OrderSpecification( initiator.resolveBuySell( handler ),
											selectedTradable,
											handler.getSelectedAccount(),
											orderType,
											price1,
											price2,
											lots,
											false,-1, null,
											handler.getReference() );
		}
		// Order and handler change only on success; after an early return the earlier order stays
		// but the error is set, so execute throws before using it.
		this.order = order;
		this.handler = handler;
	}

	@Override
	public boolean accepts(TradeActionCreator creator)
	{
		return false;
	}
}
