/*
 * Checks PriceAlarm limits and state changes, using proxy stubs for prices and tradables that
 * answer by method name. A Recorder registered on the shared PriceAlarmMonitor logs each callback
 * as a short string. flushEventThread waits for queued event-thread work before state is read. The
 * grid tests build a PriceAlarmGrid on the event thread and then click headers or read cell
 * colours after the columns are moved or sorted.
 */
package com.peltalor.generalgui.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.peltalor.api.Price;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.PriceFormat;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.DemoSessionSupport;
import com.peltalor.tools.pricealarms.PriceAlarmGrid;
import com.peltalor.tools.pricealarms.a;
import com.peltalor.tools.pricealarms.model.PriceAlarmTableModel;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

/**
 * The rules of a price alarm: refused limits, and the alarm going on at a limit and off again
 * between the limits.
 */
public class PriceAlarmTest {

    @ClassRule
    public static ExternalResource settings = DemoSessionSupport.settings("priceAlarm");

    /** A stand-in for the api interface: answers by method name, else a neutral value. */
    private static <T> T stub(Class<T> type, final Object... answers) {
        // Answers come in name and value pairs, and the first pair whose name matches the called
        // method wins, before the defaults below apply.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
            for (int i = 0; i < answers.length; i += 2) {
                if (answers[i].equals(method.getName())) {
                    return answers[i + 1];
                }
            }
            Class<?> r = method.getReturnType();
            // Equality is by identity and hashCode is the identity hash, so two stubs with the
            // same answers are never equal.
            if (method.getName().equals("equals")) return proxy == args[0];
            if (method.getName().equals("hashCode")) return System.identityHashCode(proxy);
            if (method.getName().equals("toString")) return type.getSimpleName();
            if (r == boolean.class) return false;
            if (r == int.class) return 0;
            if (r == long.class) return 0L;
            if (r == double.class) return 0d;
            return null;
        }));
    }

    /** A PriceEvent keeps a copy of its price, so the stub hands out a copy of the same value. */
    private static Price price(double value) {
        Price copy = stub(Price.class, "getValue", value, "getDisplayString", String.valueOf(value));
        return stub(Price.class, "getValue", value, "getDisplayString", String.valueOf(value), "copy", copy);
    }

    private static Tradable tradable(String code) {
        PriceFormat formatter = stub(PriceFormat.class, "formatPrice", "1");
        // Both the exchange code and the identifier return the given code, and each test passes
        // its own code.
        return stub(Tradable.class, "getExchangeCode", code, "getIdentifier", code, "getStatus", formatter);
    }

    private static class Recorder implements PriceAlarmMonitor.PriceAlarmListener {
        final List<String> events = new ArrayList<String>();

        public void alarmOn(PriceAlarm alarm, int type, Price price) {
            // The type is appended to the word on, so with the test's limits the strings read on1
            // for the high limit and on2 for the low.
            events.add("on" + type);
        }

        public void alarmOff(PriceAlarm alarm) {
            events.add("off");
        }

        public void alarmChanged(PriceAlarm alarm) {
            events.add("changed");
        }
    }

    private static void flushEventThread() throws Exception {
        // An empty invokeAndWait returns only after all work queued earlier on the event thread
        // has run.
        SwingUtilities.invokeAndWait(() -> { });
    }

    @Test
    public void lowLimitAtOrAboveHighLimitIsRefused() {
        PriceAlarm alarm = PriceAlarm.getOrCreateAlarm(tradable("ALARM-REFUSED"));

        // The first price acts as the high limit, as the accepted call of 110 over 90 below shows,
        // so a high of 90 with a low of 110 must be refused.
        assertFalse(alarm.setLimits(price(90), true, price(110), true));

        // After the refusal, neither limit is kept.
        assertNull(alarm.getHighLimit());
        assertNull(alarm.getLowLimit());
    }

    @Test
    public void lastPriceAtALimitSetsTheAlarmOnUntilItIsBackBetweenTheLimits() throws Exception {
        Tradable tradable = tradable("ALARM-LIMITS");
        PriceAlarm alarm = PriceAlarm.getOrCreateAlarm(tradable);
        Recorder recorder = new Recorder();
        PriceAlarmMonitor.getInstance().addListener(recorder);
        try {
            assertTrue(alarm.setLimits(price(110), true, price(90), true));
            // A last price of 110 equals the high limit, which is enough to set the alarm on.
            alarm.priceChange(new PriceEvent(tradable, price(110), Integer.valueOf(1), PriceEvent.LAST_PRICE_CHANGED));
            flushEventThread();
            assertEquals(PriceAlarmMonitor.ALARM_HIGH, alarm.getPriceAlarmState());

            // The price goes to 100, back between 90 and 110, which turns the alarm off, and then
            // to 85, below the low limit, which turns it on again as low.
            alarm.priceChange(new PriceEvent(tradable, price(100), Integer.valueOf(1), PriceEvent.LAST_PRICE_CHANGED));
            alarm.priceChange(new PriceEvent(tradable, price(85), Integer.valueOf(1), PriceEvent.LAST_PRICE_CHANGED));
            flushEventThread();

            assertEquals(PriceAlarmMonitor.ALARM_LOW, alarm.getPriceAlarmState());
            // The expected order traces the steps: changed for the new limits, on1 at 110, off at
            // 100, and on2 at 85.
            assertEquals("[changed, on1, off, on2]", recorder.events.toString());
        } finally {
            // The monitor is shared, so the recorder is removed even when an assertion fails.
            PriceAlarmMonitor.getInstance().removeListener(recorder);
        }
    }

    /** The price alarm tool's grid on the alarms set so far, and its table of all columns. */
    private static JTable gridTable(final PriceAlarmGrid[] grid) throws Exception {
        DemoSessionSupport.userNode(); // the grid reads its general settings from a user node
        final JTable[] table = new JTable[1];
        SwingUtilities.invokeAndWait(() -> {
            grid[0] = new PriceAlarmGrid(new PriceAlarmTableModel());
            // The search takes a table with more than one column, passing over any one-column
            // table inside the grid.
            table[0] = DemoSessionSupport.find(grid[0], JTable.class, t -> t.getColumnCount() > 1);
        });
        return table[0];
    }

    /** Clicks the header of the view column; true when the remove all question came up (it is closed unanswered). */
    private static boolean headerClickAsks(final PriceAlarmGrid grid, JTableHeader header, int viewColumn) throws Exception {
        Rectangle r = header.getHeaderRect(viewColumn);
        // The click lands halfway across the header cell, one pixel from its top.
        final MouseEvent click = new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + r.width / 2, 1, 1, false, MouseEvent.BUTTON1);
        final CountDownLatch done = new CountDownLatch(1);
        // The click is posted with invokeLater rather than invokeAndWait, because a modal question
        // shown on the event thread would block until it closed.
        SwingUtilities.invokeLater(() -> {
            grid.mouseClicked(click);
            done.countDown();
        });
        // Every 50 ms without a finished click, the test looks for any showing dialog, disposes it
        // on the event thread, and then waits up to 10 seconds for the click handler to return.
        while (!done.await(50, TimeUnit.MILLISECONDS)) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    SwingUtilities.invokeLater(w::dispose);
                    done.await(10, TimeUnit.SECONDS);
                    return true;
                }
            }
        }
        return false;
    }

    @Test(timeout = 60000)
    public void onlyTheCancelHeaderAsksToRemoveAllAlarmsAfterTheColumnsAreMoved() throws Exception {
        // An alarm is set so that the grid has a row.
        assertTrue(PriceAlarm.getOrCreateAlarm(tradable("ALARM-GRID")).setLimits(price(110), true, price(90), true));
        PriceAlarmGrid[] grid = new PriceAlarmGrid[1];
        final JTable table = gridTable(grid);
        // After the move, view column 0 holds model column 1 and view column 1 holds model column
        // 0, so the question must follow the model column and not the view position.
        SwingUtilities.invokeAndWait(() -> table.getColumnModel().moveColumn(1, 0)); // the market column dragged first

        assertFalse("the market header asked to remove all alarms", headerClickAsks(grid[0], table.getTableHeader(), 0));
        assertTrue("the moved cancel header did not ask to remove all alarms", headerClickAsks(grid[0], table.getTableHeader(), 1));
    }

    @Test(timeout = 60000)
    public void aSortedGridColoursTheBreachedAlarmsRowOnly() throws Exception {
        Tradable breached = tradable("ALARM-COLOUR-A");
        PriceAlarm low = PriceAlarm.getOrCreateAlarm(breached);
        // Both alarms have the same limits, and only the first gets a price, 85, below its low
        // limit.
        assertTrue(low.setLimits(price(110), true, price(90), true));
        assertTrue(PriceAlarm.getOrCreateAlarm(tradable("ALARM-COLOUR-B")).setLimits(price(110), true, price(90), true));
        low.priceChange(new PriceEvent(breached, price(85), Integer.valueOf(1), PriceEvent.LAST_PRICE_CHANGED));
        flushEventThread();
        PriceAlarmGrid[] grid = new PriceAlarmGrid[1];
        final JTable table = gridTable(grid);
        SwingUtilities.invokeAndWait(() -> grid[0].setColumnSort(PriceAlarmTableModel.TYPE_COLUMN, false)); // quiet alarms first

        // The columns may not be in model order, so the price and type columns are converted to
        // view indexes.
        int price = table.convertColumnIndexToView(PriceAlarmTableModel.PRICE_COLUMN);
        // Each row is checked by its own type text rather than by a fixed position, since the sort
        // and any alarms set in earlier tests decide the rows.
        for (int row = 0; row < table.getRowCount(); row++) {
            Color[] colours = new a().getColors(table, null, row, price, false, false);
            boolean breach = "Lower Limit".equals(table.getValueAt(row, table.convertColumnIndexToView(PriceAlarmTableModel.TYPE_COLUMN)));
            assertEquals("price cell of row " + row + " (" + table.getValueAt(row, table.convertColumnIndexToView(PriceAlarmTableModel.TYPE_COLUMN)) + ")",
                    breach ? Color.BLUE : Color.WHITE, colours[1]);
        }
    }
}
