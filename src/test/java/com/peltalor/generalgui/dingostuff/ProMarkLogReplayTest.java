package com.peltalor.generalgui.dingostuff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.peltalor.api.Order;
import com.peltalor.api.Session;
import com.peltalor.api.demo.DemoSession;

import com.peltalor.util.dingo.DingoApp;
import com.peltalor.util.dingo.LogEntry;
import com.peltalor.util.dingo.LogPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.ListModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProMarkLogReplayTest {

    private static final String LOG =
            "0:2026-12-12 09:00:00.000000:info:33:UserMessage\u0001START:morning session\n"
            + "2:2026-12-12 09:00:00.500000:info:26:UserMessage\u0001COMMENT:second\n";

    /** A start, an order on a demo contract, one on a contract the demo does not list, a comment. */
    private static final String PLACE_LOG =
            "0:2026-12-12 09:00:00.000000:syst:14:Start ProMark\u0001\n"
            + "1:2026-12-12 09:00:01.000000:user:80:Place\u0001BS=Buy\u0001CD=CME/ES/MAR27\u0001OT=Limit\u0001LTS=2\u0001PR=5000.00\u0001Acc=DEMO1\u0001Inactive=false\u0001\n"
            + "2:2026-12-12 09:00:02.000000:user:80:Place\u0001BS=Buy\u0001CD=CME/XX/MAR27\u0001OT=Limit\u0001LTS=2\u0001PR=5000.00\u0001Acc=DEMO1\u0001Inactive=false\u0001\n"
            + "3:2026-12-12 09:00:03.000000:info:36:UserMessage\u0001COMMENT:after the orders\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File writeLog() throws Exception {
        File dir = folder.newFolder("logs");
        Files.write(new File(dir, "promark.log").toPath(), LOG.getBytes(StandardCharsets.UTF_8));
        return dir;
    }

    @Test
    public void playerHandsOutEachEntryAtItsSequence() throws Exception {
        ProMarkPlayer player = new ProMarkPlayer(null, null);
        player.canRead(writeLog());

        LogEntry first = player.getItemAt(0);
        assertEquals("UserMessage:START:morning session", first.toString());
        // the entry read ahead waits until its sequence comes up
        assertNull(player.getItemAt(1));
        LogEntry second = player.getItemAt(2);
        assertEquals(2, second.getHeader().getSequence());
        assertEquals("UserMessage\u0001COMMENT:second", second.getOriginalMessage());
        assertNull(player.getItemAt(3));
        assertFalse(player.isReady());
    }

    @Test
    public void replayWithoutWindowPlaysAndRewritesTheLog() throws Exception {
        File dir = writeLog();
        DingoApp app = new DingoApp();
        app.setPlayers(new LogPlayer[] { new ProMarkPlayer(null, null) });
        app.setLogDirectory(dir.getPath());

        app.refreshLog();

        assertEquals(LOG, new String(Files.readAllBytes(new File(dir, "promark.log").toPath()), StandardCharsets.UTF_8));
    }

    @Test(timeout = 180000)
    public void startLogsTheSessionOnSoThatAPlaceEntryPlacesItsOrder() throws Exception {
        System.setProperty("peltalor.api.demo", "true");
        System.setProperty("APPLICATION.DIR", folder.newFolder("app").getAbsolutePath());
        File dir = folder.newFolder("dingo");
        Files.write(new File(dir, "promark.log").toPath(), PLACE_LOG.getBytes(StandardCharsets.UTF_8));
        Session session = new DemoSession();
        DingoApp app = new DingoApp();
        app.setPlayers(new LogPlayer[] { new ProMarkPlayer(session, null) });
        app.setLogDirectory(dir.getPath());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            app.refreshLog();
        } finally {
            System.setOut(stdout);
        }

        ListModel orders = session.getOrderManager().getOrders();
        assertEquals(1, orders.getSize());
        Order order = (Order) orders.getElementAt(0);
        assertEquals("CME/ES/MAR27", order.getTradable().getExchangeCode());
        assertEquals(2, order.getOrderInfo().getLots());
        // the entry of the unlisted contract fails; the replay goes on to the end and writes the log back
        assertTrue(out.toString(), out.toString().contains("4 entries replayed from " + dir.getAbsolutePath() + ", 1 failed"));
        assertEquals(PLACE_LOG, new String(Files.readAllBytes(new File(dir, "promark.log").toPath()), StandardCharsets.UTF_8));
    }
}
