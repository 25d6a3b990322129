/*
 * Round-trips bulk orders through BulkOrderCsvFileWriter and BulkOrderCollector and reads
 * hand-written CSV to pin down the cell rules. These are quoted cells with commas and doubled
 * quotes, null written as an empty cell, short rows, and boolean cells where "TRUE" reads true but
 * "yes" reads false. It also checks that a trigger time round-trips through BulkOrderUtils.
 */
package com.peltalor.generalgui.csv.bulkorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.peltalor.tools.bulkOrders.model.BulkOrderUtils;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BulkOrderCsvTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Side, lots, contract and reference vary; the other fields checked are fixed, and price2 and
     * the ancillary flag are left unset.
     */
    private BulkOrder order(String buySell, String lots, String contract, String reference) {
        BulkOrder order = new BulkOrder();
        order.setBuySell(buySell);
        order.setLots(lots);
        order.setOrderType("Limit");
        order.setPrice1("101.5");
        order.setExchange("CME");
        order.setContract(contract);
        order.setMaturity("Mar26");
        order.setAccount("ACC1");
        order.setReference(reference);
        order.setCommodityDerivative(true);
        return order;
    }

    @Test
    public void exportedOrdersImportBackInTheSameOrder() throws Exception {
        File file = folder.newFile("orders.csv");
        // The second order has a null reference, which the writer puts out as an empty cell.
        BulkOrderCsvFileWriter writer = new BulkOrderCsvFileWriter(file,
                Arrays.asList(order("Buy", "5", "ES", "first"), order("Sell", "2", "NQ", null)));
        writer.write();

        // The collector reads the file by path and returns the orders in row order.
        List<BulkOrder> read = new BulkOrderCollector(file.getPath()).collect();

        assertEquals(2, read.size());
        BulkOrder first = read.get(0);
        assertEquals("Buy", first.getBuySell());
        assertEquals("5", first.getLots());
        assertEquals("Limit", first.getOrderType());
        assertEquals("101.5", first.getPrice1());
        // The unset price2 reads back as null and the unset ancillary flag as false.
        assertNull(first.getPrice2());
        assertEquals("ES", first.getContract());
        assertEquals("ACC1", first.getAccount());
        assertEquals("first", first.getReference());
        assertTrue(first.getCommodityDerivative());
        assertFalse(first.getAncillaryTrading());
        assertEquals("Sell", read.get(1).getBuySell());
        // a null field is written as an empty cell and reads back as null
        assertNull(read.get(1).getReference());
    }

    @Test
    public void exportedCellsWithCommasAndQuotesImportBackWhole() throws Exception {
        File file = folder.newFile("export.csv");
        // The reference holds a comma and quotes, so export must quote it and import must undo
        // that.
        BulkOrder order = order("Buy", "5", "ES", "hedge, \"spring\"");
        new BulkOrderCsvFileWriter(file, Arrays.asList(order)).write();

        BulkOrder read = new BulkOrderCollector(file.getPath()).collect().get(0);

        assertEquals("hedge, \"spring\"", read.getReference());
        assertTrue(read.getCommodityDerivative());
    }

    @Test
    public void afternoonTriggerTimeKeepsItsHalfOfDay() throws Exception {
        // 15:30 is past noon, so parsing then formatting must keep the hour above 12 to return the
        // same text.
        String text = "12/12/2026 15:30:00";

        assertEquals(text, BulkOrderUtils.formatDateTime(BulkOrderUtils.parseDateTime(text)));
    }

    @Test
    public void quotedCellsKeepCommasAndDoubledQuotes() throws Exception {
        File file = folder.newFile("quoted.csv");
        FileWriter out = new FileWriter(file);
        // Twelve cells, ending in CRLF: price1 is the fourth, quoted to keep its comma, the
        // account is the tenth, and the reference is the twelfth, with each inner quote doubled.
        out.write("Buy,1,Limit,\"1,5\",,,CME,ES,Mar26,ACC1,,\"say \"\"hi\"\"\"\r\n");
        out.close();

        BulkOrder order = new BulkOrderCollector(file.getPath()).collect().get(0);

        assertEquals("1,5", order.getPrice1());
        assertEquals("say \"hi\"", order.getReference());
        assertEquals("ACC1", order.getAccount());
    }

    @Test
    public void shortRowsLeaveTrailingColumnsUnsetAndOnlyTrueIsTrue() throws Exception {
        File file = folder.newFile("short.csv");
        FileWriter out = new FileWriter(file);
        // The first row has only three cells, so exchange (the seventh) and priority stay null
        // rather than empty.
        out.write("Sell,3,Market\n");
        // Cells sixteen and seventeen hold "yes" and "TRUE": the commodity derivative flag reads
        // false and the ancillary flag true.
        out.write("Buy,1,Limit,1,,,CME,ES,Mar26,ACC1,,,,,,yes,TRUE\n");
        out.close();

        List<BulkOrder> read = new BulkOrderCollector(file.getPath()).collect();

        assertEquals("Market", read.get(0).getOrderType());
        assertNull(read.get(0).getExchange());
        assertNull(read.get(0).getPriority());
        assertFalse(read.get(1).getCommodityDerivative());
        assertTrue(read.get(1).getAncillaryTrading());
    }
}
