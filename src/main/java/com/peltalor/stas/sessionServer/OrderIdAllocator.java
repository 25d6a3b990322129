package com.peltalor.stas.sessionServer;

import com.peltalor.stas.ObjectListener;
import com.peltalor.stas.StasConnection;
import com.peltalor.stas.StasObject;
import com.peltalor.stas.StasPreAllocatedOrderIDs;
import com.peltalor.stas.StrategyMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers each strategy message with a block of 100 newly allocated order IDs.
 */
class OrderIdAllocator implements ObjectListener {

    /**
     * Shared by every allocator and never reset, so IDs keep rising across calls starting at
     * 10000. The counter is guarded by the class lock.
     */
    private static int maxOrderId = 10000;

    OrderIdAllocator() {
        StrategyMessage.MESSAGE_HANDLER.addListener(this);
    }

    public void allocate(StrategyMessage sm, StasConnection fromConnection) {
        StasPreAllocatedOrderIDs preAllocIDs = new StasPreAllocatedOrderIDs();
        List<String> orderIdList = new ArrayList<String>();
        synchronized (OrderIdAllocator.class) {
            for (int i = 0; i < 100; i++) {
                // The post-increment hands out consecutive IDs; a first call yields "10000" to
                // "10099".
                orderIdList.add(maxOrderId++ + "");
            }
        }
        preAllocIDs.setOrderIds(orderIdList);
        fromConnection.send(preAllocIDs);
    }

    @Override
    public void newObject(StasObject myObject, StasConnection fromConnection) {
        allocate((StrategyMessage) myObject, fromConnection);
    }
}
