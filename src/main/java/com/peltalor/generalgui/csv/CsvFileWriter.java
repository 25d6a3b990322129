package com.peltalor.generalgui.csv;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class CsvFileWriter implements WriterI {
    private File file;
    private String[][] rows;

    public CsvFileWriter(String outputFileName) {
        this.file = new File(outputFileName);
    }
    
    public CsvFileWriter(File file) {
        this.file = file;
    }
    
    public void setRows(String[][] rows) {
        this.rows = rows;
    }
    
    /**
     * A null cell is written as an empty field; rows may differ in length, and an empty row writes
     * nothing, not even a line break.
     */
    public void write() throws IOException {
        FileWriter writer = new FileWriter(this.file);
        
        for(int i=0; i<this.rows.length; i++) {
            String[] row = this.rows[i];
            
            for(int j=0; j<row.length; j++) {
                if(row[j] != null) {
                    writer.append(quote(row[j]));
                }
                
                if(j == row.length -1) {
                    writer.append(CSV.LINE_SEPARATOR);
                } else {
                    writer.append(',');
                }
            }
        }
        
        writer.flush();
        writer.close();
    }
    
    /**
     * Encloses a value holding a comma, a quote or a line break in double quotes, with inner quotes
     * doubled; any other value, null included, is returned as it is.
     */
    public static String quote(String value) {
        if(value == null || value.indexOf(',') < 0 && value.indexOf('"') < 0 && value.indexOf('\n') < 0 && value.indexOf('\r') < 0) {
            return value;
        }
        return '"' + value.replace("\"", "\"\"") + '"';
    }
}
