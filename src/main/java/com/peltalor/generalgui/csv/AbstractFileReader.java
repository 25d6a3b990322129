/*
 * Reads a text file line by line and splits each line into comma-separated values, handling double
 * quotes. open creates the reader. Each hasNext call reads one line, keeps it in currentLine and
 * its parsed values in currentValues, and closes the reader at end of file or on a read error.
 * next returns null here, so the parsed values are reachable only through the protected fields.
 */
package com.peltalor.generalgui.csv;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class AbstractFileReader<T> implements Iterator<T> {
    private final static Logger logger = Logger.getLogger(AbstractFileReader.class);
    
    private File file;
    private BufferedReader reader;
    
    protected String currentLine;
    protected List<String> currentValues;
    protected ValueParser valueParser = new ValueParser();
    
    public void open(File file) throws FileNotFoundException {
        this.file = file;
        
        reader = new BufferedReader(new InputStreamReader(new FileInputStream(this.file)));
    }

    /**
     * Each call consumes a line, so hasNext must be called once before each next; calling it twice
     * in a row skips a line.
     */
    public boolean hasNext() {
        if(reader == null) {
            return false;
        }
        
        try {
            currentLine = reader.readLine();
        } catch (IOException e) {
            // A read error is logged and treated as end of data, closing the reader.
            logger.error("[hasNext] " + e);
            closeReader();
            return false;
        }
        
        if(currentLine == null) {
            closeReader();
            return false;
        }
            
        currentValues = parseLine(currentLine);
        
        return true;
    }
    
    /**
     * Returns null whatever was read; currentValues still holds the last parsed line.
     */
    public T next() {
        return null;
    }

    public void remove() {

    }
    
    private void closeReader() {
        try {
            reader.close();
        } catch (IOException e) {
            logger.error("[closeReader] " + e);
        }
        // With reader set to null, every later hasNext returns false until open is called again.
        reader = null;
    }
    
    /**
     * Splits at commas outside quotes. A quote opens a quoted part, and a quote right after a
     * closed quoted part adds a literal quote, so a,"x""y",z gives [a, x"y, z]. An empty line
     * gives one empty value and a trailing comma an extra empty one. An unclosed quote takes the
     * rest of the line, commas included.
     */
    public List<String> parseLine(String line) {
        List<String> values = new ArrayList<String>();
        StringBuffer sb = new StringBuffer();
        boolean inQuotes = false;
        boolean quoted = false;

        scan:
        for(int i=0; i<line.length(); i++) {
            final int ch = line.charAt(i);

            if(inQuotes) {
                quoted = true;
                switch (ch) {
                case '"':
                    inQuotes = false;
                    break;
                default:
                    sb.append((char) ch);
                break;
                }
            } else {
                switch (ch) {
                case '"':
                    inQuotes = true;
                    
                    if (quoted) {
                        sb.append('"');
                    }
                    break;
                case ',':
                    values.add(sb.toString());
                    sb = new StringBuffer();
                    // Reset so that a quote at the start of the next field opens it rather than
                    // adding a literal quote.
                    quoted = false;
                break;
                // Carriage returns outside quotes are dropped; inside quotes they are kept.
                case '\r':
                    break;
                case '\n':
                    //stop at the end of the line
                    break scan;
                default:
                    sb.append((char) ch);
                }
            }
        }

        values.add(sb.toString());
        return values;
    }
    
}
