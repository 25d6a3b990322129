package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.Exchange;
import com.peltalor.api.Market;
import com.peltalor.api.Tradable;
import com.peltalor.api.TradableTypeModel;
import com.peltalor.swingext.DisplayableObjectComboBox;

/**
 * Combo box for selecting from the order types applicable to
 * an exchange, market, tradable or tradable type model. 
 */
public class OrderTypeComboBox extends DisplayableObjectComboBox {

    private static final int DEFAULT_EDITOR_WIDTH = 6;

    /**
     * Create an order type combo box with an editor of default size.
     * @param wildcardStyle the wildcard style to be used
     */  
    public OrderTypeComboBox(int wildcardStyle) {
        this(DEFAULT_EDITOR_WIDTH, wildcardStyle);        
    }

    /**
     * Create an order type combo box with an editor of specified size.
     * @param editorWidth the width of editor component
     * @param wildcardStyle the wildcard style to be used     
     */
    public OrderTypeComboBox(int editorWidth, int wildcardStyle) {
        super(editorWidth, wildcardStyle);        
    }

    /**
     * Get the order types for the specified object.
     * @param from the <code>Exchange</code>, <code>Market</code>,
     * <code>Tradable</code> or <code>TradableTypeModel</code>
     * to get the order types from
     */
    public void setOrderTypesFrom(Object from) {
        Exchange exchange;
        if (from instanceof Exchange) {
            exchange = (Exchange)from;
        }
        else if (from instanceof Market) {
            exchange = ((Market)from).getExchange();
        }
        else if (from instanceof Tradable) {
            exchange = ((Tradable)from).getExchange();
        }
        else if (from instanceof TradableTypeModel) {
            // A tradable type model reaches its exchange through its data source.
            exchange = ((TradableTypeModel)from).getDataSource().getExchange();
        }
        else {
            // Any other type is rejected; a null argument fails here when its class is read.
            throw new IllegalArgumentException("Invalid object type: " + from.getClass().getName());
        }
        setModel(exchange.getOrderTypes());
    }
}
