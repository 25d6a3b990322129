/*
 * Builds a rejected-order snapshot with state 4, the code JApiOrder.reject also sets, from an
 * existing OrderInfo. It copies the order terms, resets filled lots to 0, clears the user and
 * stores the given text as the reason.
 */
package com.peltalor.api.japi;

import com.peltalor.api.IcebergAttributes;
import com.peltalor.api.OrderInfo;

public class JRejectedOrder extends OrderInfo {

    /**
     * Holds the source's iceberg attributes in this class's own field, which the override below
     * returns.
     */
    private IcebergAttributes icebergAttributes;

    public JRejectedOrder(String s, OrderInfo orderInfo) {
        gtd = orderInfo.getGTD();
        filledLots = 0;
        lots = orderInfo.getLots();
        openClose = orderInfo.getOpenClose();
        patsId = orderInfo.getPATSId();
        price = orderInfo.getPrice();
        price2 = orderInfo.getPrice2();
        reference = orderInfo.getReference();
        // Cleared here but overwritten with s further down, so the final reason is always s.
        reason = "";
        traderAccount = orderInfo.getTraderAccount();
        user = "";
        syomsPriority = orderInfo.getSyomsPriority();
        syomsTriggerTime = orderInfo.getSyomsTriggerTime();
        orderState = 4;
        orderType = orderInfo.getOrderType();
        reason = s;
        icebergAttributes = orderInfo.getIcebergAttributes();
        populateMiFID2Data(orderInfo);
    }

    @Override
    public IcebergAttributes getIcebergAttributes() {
        return icebergAttributes;
    }

    @Override
    public int stasIndex() {
        return apiIndex();
    }
}
