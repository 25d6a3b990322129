/*
 * Sorts orders alphabetically, ignoring case, by either the reference or the big reference from
 * their order info. The constructor fixes the choice in bigReference, which is true only for
 * OrderHandler.Reference.BIG_REFERENCE. compareNullity, compareValues and toString all read that
 * same flag. A missing reference sorts first and two missing references are equal.
 */
package com.peltalor.generalgui.sorting;

import com.peltalor.api.Order;
import com.peltalor.generalgui.ui.orders.OrderHandler;

public class OrderReferenceComparator extends AbstractOrderChainComparator implements OrderSorting {
    /**
     * Any value other than BIG_REFERENCE makes both comparisons read getReference.
     */
    private OrderHandler.Reference referenceType = OrderHandler.Reference.REFERENCE;
    private boolean bigReference;


    public OrderReferenceComparator(String desc) {
        this(desc, OrderHandler.Reference.REFERENCE);
    }


    public OrderReferenceComparator(String desc, OrderHandler.Reference referenceType) {
        super(desc);
        this.referenceType = referenceType;
        bigReference = (this.referenceType == OrderHandler.Reference.BIG_REFERENCE);
    }


    @Override
    public int compareValues(Order localOrder, Order mgrOrder) {
        return (bigReference ? localOrder.getOrderInfo().getBigReference() : localOrder.getOrderInfo()
                .getReference()).compareToIgnoreCase(
                bigReference ? mgrOrder.getOrderInfo().getBigReference() : mgrOrder.getOrderInfo()
                        .getReference());
    }


    @Override
    public int compareNullity(Order localOrder, Order mgrOrder) {
        // Each side picks its getter from the same flag as compareValues, so the null test covers
        // exactly the string compared there.
        String localRef = bigReference ? localOrder.getOrderInfo().getBigReference() : localOrder
                .getOrderInfo().getReference();
        String mgrRef = bigReference ? mgrOrder.getOrderInfo().getBigReference() : mgrOrder.getOrderInfo()
                .getReference();
        if (localRef == null && mgrRef == null) {
            return 0;
        }
        if (localRef == null) {
            return -1;
        } else if (mgrRef == null) {
            return 1;
        }
        return COMPARABLE;
    }


    @Override
    public String toString() {
        String referenceName = bigReference ? "bigreference" : "reference";
        return describe("OrderReferenceComparator - compares Order1's" + referenceName + " with Order2's " + referenceName);
    }

}
