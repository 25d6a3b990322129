package com.peltalor.tools.bulkOrders.validator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.peltalor.generalgui.csv.bulkorder.BulkOrder;
import com.peltalor.generalgui.csv.bulkorder.BulkOrderCollector;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Orders loaded from a bulk order CSV file are refused by the validator when their side or lots
 * are not valid, before any contract is looked up.
 */
public class BulkOrderValidatorTest {

    @Test
    public void ordersWithBadSideOrLotsFromTheFileAreRefused() throws Exception {
        File csv = File.createTempFile("bulk", ".csv");
        csv.deleteOnExit();
        // Each line has one fault: zero lots, lots that are not a number, and an unknown side.
        Files.write(csv.toPath(), Arrays.asList(
            "B,0,Limit,100,,,DEMO,FUT,Dec26,ACC1",
            "S,ten,Limit,100,,,DEMO,FUT,Dec26,ACC1",
            "X,5,Limit,100,,,DEMO,FUT,Dec26,ACC1"), StandardCharsets.UTF_8);

        List<BulkOrder> orders = new BulkOrderCollector(csv.getAbsolutePath()).collect();

        assertEquals(3, orders.size());
        // Lots stay the file's text, so the validator, not the reader, has to refuse them.
        assertEquals("0", orders.get(0).getLots());
        for (BulkOrder order : orders) {
            assertFalse(order.getBuySell() + "/" + order.getLots(), BulkOrderValidator.validateAll(order, false));
        }
    }
}
