package com.peltalor.tools.ws.services.dataobjects;

import com.peltalor.api.ExchangeField;

/**
 * Name and display value of one exchange field attached to an order.
 */
public class BrokerDeskField {

    public BrokerDeskField() {

    }

    public BrokerDeskField(ExchangeField field) {

	name = field.getName();
	value = field.getDisplayValue();
    }

    /**
     * Name of the extra field
     */
    public String name;

    /**
     * Value of the extra field
     */
    public String value;
}
