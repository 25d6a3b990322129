package com.peltalor.api.prismtest.koalacomponents.data;

import java.io.Serializable;

/**
 * The expected state of one order, as entered in an order check: the order's reference and its level in the
 * PRISM order, and the values its details must show.
 */
public class CheckOrderData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Every field is kept as typed text; TicketCheckOrder.findMismatch skips a field whose value
     * is null or empty.
     */
    public String orderRef;
    public String orderLevel;
    public String account;
    public String state;
    public String lots;
    public String price;
    public String workingLots;
    public String filledLots;
    public String hung;
    public String subOrderCount;
    public String hotzone;

}
