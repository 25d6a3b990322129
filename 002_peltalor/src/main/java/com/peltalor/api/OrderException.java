/*
 * Checked exception for order operations that carries a Type category. The one-argument
 * constructor leaves the category as UNKNOWN_ERROR, while the two-argument one delegates and then
 * sets it.
 */
package com.peltalor.api;

public class OrderException extends Exception {
    static final long serialVersionUID = -3387516993124229928L;

    public enum Type {NO_ACCOUNT, USER_CANNOT_TRADE, VIEW_ONLY_TRADER, MISSING_CURRENCY, UNKNOWN_ERROR}

    ;

    private Type errorType = Type.UNKNOWN_ERROR;
    public static final String COPYRIGHT = "Copyright (c) Sample Vendor Co 2000-2005";

    public OrderException(String s) {
        super(s);
    }

    public OrderException(String s, Type errorType) {
        this(s);
        this.errorType = errorType;
    }
}
