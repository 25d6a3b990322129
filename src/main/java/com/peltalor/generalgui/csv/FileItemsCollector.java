/*
 * Gathers, into a list, each element a reader yields for one named file, reading until the reader
 * reports no more lines.
 */
package com.peltalor.generalgui.csv;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class FileItemsCollector<T> implements ItemsCollectorI<T> {
    private String fileName;
    private AbstractFileReader<T> reader;
    
    public FileItemsCollector(String fileName) {
        this.fileName = fileName;
    }
    
    /**
     * Must be set before collect, which otherwise throws NullPointerException.
     */
    public void setReader(AbstractFileReader<T> reader) {
        this.reader = reader;
    }
    
    /**
     * Opens the file through the reader and calls next once per true hasNext, so the list gets one
     * entry per line, nulls included when next returns null; a missing file throws
     * FileNotFoundException.
     */
    public List<T> collect() throws FileNotFoundException, URISyntaxException {
        File file = new File(fileName);
        
        reader.open(file);
        
        List<T> objects = new ArrayList<T>();
        
        while (reader.hasNext()) {
            objects.add(reader.next());
        }
        
        return objects;
    }
    
}
