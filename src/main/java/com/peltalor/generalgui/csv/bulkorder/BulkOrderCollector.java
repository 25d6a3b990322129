/*
 * Binds the generic file collector to BulkOrderCsvFileReader, so collect yields BulkOrder items
 * built from the named file's rows.
 */
package com.peltalor.generalgui.csv.bulkorder;

import com.peltalor.generalgui.csv.FileItemsCollector;

import java.io.FileNotFoundException;
import java.net.URISyntaxException;
import java.util.List;

public class BulkOrderCollector extends FileItemsCollector<BulkOrder> {

    public BulkOrderCollector(String fileName) {
        super(fileName);
        // The reader is installed during construction, so it is already in place before any call
        // to collect.
        super.setReader(new BulkOrderCsvFileReader());
    }

    @Override
    public List<BulkOrder> collect() throws FileNotFoundException, URISyntaxException {
        return super.collect();
    }
}
