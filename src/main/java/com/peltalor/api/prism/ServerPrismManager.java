package com.peltalor.api.prism;

import com.peltalor.api.OrderManager;
import com.peltalor.api.OrderPriceType;
import com.peltalor.api.OrderType;
import com.peltalor.api.Session;
import com.peltalor.api.SyntheticOrderManager;

/** PRISM support for execution on a server.
 *
 * Adds the PRISM order types to the synthetic exchange of the session.
 *
 * The server side prism registers its synthetic order manager for those order types in addToOrderManager,
 * which is what differs from the client side.
 *
 * Client side prism support is reported as false for the server.
 */

public class ServerPrismManager extends AbstractPrismManager {
	public ServerPrismManager(Session session) {
        super(session);

		// these are the synthetic children ..
		PrismOrderType pLimitPrice = new PrismOrderType(207, OrderPriceType.LIMIT_PRICE);
		PrismOrderType pIceberg = new PrismIcebergOrderType();

		// add new orders
		prismSyntheticExchange.getOrderTypeModel().addElement(pLimitPrice);
		prismSyntheticExchange.getOrderTypeModel().addElement(pIceberg);

		logger.warn("Server prism manager is created");
    }

	@Override
	public void addToOrderManager(OrderManager om) {
		SyntheticOrderManager som = getSyntheticOrderManager();
		if(som != null){
			// Both types are registered against the same synthetic order manager; with no manager
			// available, nothing is registered and the order manager keeps its existing handling
			// for them.
			om.registerSyntheticOrderManager(prismSyntheticExchange.getOrderType(OrderType.ORDER_TYPE_PRISM), som);
			om.registerSyntheticOrderManager(prismSyntheticExchange.getOrderType(OrderType.ORDER_TYPE_PRISM_ICEBERG), som);
		}
	}

	@Override
	public boolean isClientSidePrismManager() {
		// Client side PRISM is always reported as false here.
		return false;
	}
}
