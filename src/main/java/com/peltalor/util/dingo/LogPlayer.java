/*
 * Contract for a log source: it checks and loads files of its types, gives entries by row, writes
 * entries, and lists factories for received entries.
 */
package com.peltalor.util.dingo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public interface LogPlayer {
    public LogEntry getItemAt(int row) throws Exception;
    public List<ReceivedFactory> getReceivedFactories();
    public String getDisplayName();
    public boolean isReady();
    public void writeItem(LogEntry item) throws IOException;
    public boolean canRead(File f);
    public void load(File f) throws FileNotFoundException;
    public String[] getFileTypes();
}
