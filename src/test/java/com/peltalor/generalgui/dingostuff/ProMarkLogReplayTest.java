package com.peltalor.generalgui.dingostuff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.peltalor.util.dingo.DingoApp;
import com.peltalor.util.dingo.LogEntry;
import com.peltalor.util.dingo.LogPlayer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProMarkLogReplayTest {

    private static final String LOG =
            "0:2026-12-12 09:00:00.000000:info:33:UserMessage\u0001START:morning session\n"
            + "2:2026-12-12 09:00:00.500000:info:26:UserMessage\u0001COMMENT:second\n";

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
}
