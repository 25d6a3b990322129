/*
 * Base for table cell choices that pair a display label with a numeric code, shown through
 * toString.
 */
package com.peltalor.generalgui.ui.orders.table;

abstract class CellObject {
    protected String label = null;
    protected int code = 0;
    protected static Object[] values = {"No Values"};

    public int getCode(){
        return code;
    }

    public String toString() {
        return label;
    }
}
