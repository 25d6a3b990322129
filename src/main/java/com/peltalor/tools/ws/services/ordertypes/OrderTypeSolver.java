package com.peltalor.tools.ws.services.ordertypes;

import com.peltalor.api.Exchange;
import com.peltalor.api.ExchangeList;
import com.peltalor.api.OrderType;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.tools.ws.webserver.ErrorReply;
import com.peltalor.tools.ws.webserver.XQuery;
import com.peltalor.tools.ws.webserver.XReply;
import com.peltalor.tools.ws.webserver.XSolver;

import javax.swing.ListModel;

import org.apache.log4j.Logger;

/**
 * <p>Title: OrderTypeSolver</p>
 * <p>Description: </p> When Instantiated with a session, we provide a means to
 * get the order types for a specified exchange or tradable id <br>The following
 * criteria must be matched
 * <br>First . tradableId
 * <br>Second. exchange
 */
public class OrderTypeSolver extends XSolver {
	private static Logger logger =
		Logger.getLogger(OrderTypeSolver.class);
	private Session session;

	public OrderTypeSolver(Session s) {
		session = s;
	}
	/* (non-Javadoc)
	 * @see com.peltalor.tools.ws.webserver.XSolver#execute(com.peltalor.tools.ws.webserver.XQuery)
	 */
	public XReply execute(XQuery q) throws Exception {
		OrderTypeQuery orderTypeQuery = (OrderTypeQuery)q;

		Exchange ex = this.getExchange(orderTypeQuery);

		if (ex == null) {
			// Also reported when only an exchange name was given and it did not match.
			String msg = "No contract found for  " + orderTypeQuery.tradableId +
				". Drag and drop contract to ensure contract name is correct.";
			logger.warn(msg);
			return new ErrorReply(msg);
		}
		ListModel model = ex.getOrderTypes();
			OrderTypeReply reply = new OrderTypeReply();
			// Entries keep the model's order; each is the order type's short display name.
			reply.orderTypes = new String[model.getSize()];
			for (int i = 0; i < model.getSize(); i ++) {
				OrderType o = (OrderType)model.getElementAt(i);
				reply.orderTypes[i] = o.getShortDisplayName();
			}
			return reply;
	}

	/* (non-Javadoc)
	 * @see com.peltalor.tools.ws.webserver.XSolver#getHandledQueryClass()
	 */
	public Class getHandledQueryClass() {
		return OrderTypeQuery.class;
	}
	/* (non-Javadoc)
	 * @see com.peltalor.tools.ws.webserver.XSolver#getHandledReplyClasses()
	 */
	public Class[] getHandledReplyClasses() {
		return new Class[] { OrderTypeReply.class };
	}

	/***
	 * Get the exchange for this order type query given the exchange and tradable
	 * fields.
	 * @param orderTypeQuery
	 * @return  the exchange object
	 */
	private Exchange getExchange(OrderTypeQuery orderTypeQuery) {
		// The tradable id takes precedence; the exchange name is only a fallback when the tradable
		// is blank or not found.
		ExchangeList exchangeList = this.session.getDataSource();
		Exchange ex = null;
		if (orderTypeQuery.tradableId != null &&
			orderTypeQuery.tradableId.trim().length() > 0) {
			Tradable tdt = exchangeList.getTradable(orderTypeQuery.
				tradableId);
			if (tdt != null){
				ex = tdt.getExchange();
			}
		}
		if (ex == null && orderTypeQuery.exchange != null &&
			orderTypeQuery.exchange.trim().length() > 0) {
			ex = exchangeList.getExchange(orderTypeQuery.exchange);
		}
		return ex;
	}

}
