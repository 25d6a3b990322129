package com.peltalor.generalgui.ui.orders;

import static com.peltalor.generalgui.ui.DemoSessionSupport.stub;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * A slave handler and its copies share one master and hold one reference on it each.
 */
public class SlaveOrderHandlerTest {

    @Test
    public void disposingACopyKeepsTheMasterForTheSlave() {
        // The master starts with one reference. The stub counts addRef up and dispose down.
        final int[] refs = { 1 };
        OrderHandler master = stub(OrderHandler.class, (name, args) -> {
            if (name.equals("addRef")) refs[0]++;
            if (name.equals("dispose")) refs[0]--;
            return null;
        });
        SlaveOrderHandler slave = new SlaveOrderHandler(master);
        slave.getCopy().dispose();
        // The slave and its copy each added one reference, 1 + 2 = 3. Disposing the copy drops the
        // count back to 2.
        assertEquals(2, refs[0]);
        slave.dispose();
        assertEquals(1, refs[0]);
    }
}
