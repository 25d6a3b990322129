/*
 * Server-side prism manager. On creation it adds two prism order types to the synthetic exchange.
 * addToOrderManager then binds order types 207 and 208 to the synthetic order manager, but only
 * when one exists.
 */
package com.peltalor.api.prism;

import com.peltalor.api.OrderManager;
import com.peltalor.api.OrderPriceType;
import com.peltalor.api.Session;
import com.peltalor.api.SyntheticOrderManager;

public class ServerPrismManager extends AbstractPrismManager {

	public ServerPrismManager(Session session) {
		super(session);

		PrismOrderType prismOrderType = new PrismOrderType(207, OrderPriceType.LIMIT_PRICE);
		PrismLimitOrderType plOrderType = new PrismLimitOrderType();

		prismSyntheticExchange.getOrderTypes().addElement(prismOrderType);
		prismSyntheticExchange.getOrderTypes().addElement(plOrderType);

		logger.warn("Server prism manager is created");
	}

	@Override
	public void addToOrderManager(OrderManager om) {
		SyntheticOrderManager prismOrderManager = getSyntheticOrderManager();

		// With no synthetic order manager, the given order manager is left unchanged.
		if (prismOrderManager != null) {
			// order type ids 207 and 208 are handled by the prism order manager
			om.setOrderTypeOptions(prismSyntheticExchange.getOrderType(207),
					prismOrderManager);
			om.setOrderTypeOptions(prismSyntheticExchange.getOrderType(208),
					prismOrderManager);
		}
	}

	@Override
	public boolean isClientSidePrismManager() {
		// ServerPrismManager is run on server side
		return false;
	}

}
