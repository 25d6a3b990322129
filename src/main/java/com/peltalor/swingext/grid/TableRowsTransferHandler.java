package com.peltalor.swingext.grid;

import com.peltalor.util.Utils;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A simple table handler that just extracts a String value from a table by getting it's value, converting it to a String,
 * and adding it to the buffer. Along the way it will put a tab character between the columns.
 */
public class TableRowsTransferHandler extends TextExportTransferHandler {
  private int maxCellWidth = 10;

  /**
   * Over ridden to extract the table data out of the JComponent
   * @param source The JComponent that contains the TableModel data
   * @return The table data in a String format
   */
  @Override
  protected String getTransferText(JComponent source) {

    JTable table = (JTable)source;

    // Grab the selected row data
    int[] selectedRows = table.getSelectedRows();
    int columnCount = table.getColumnCount();
    TableColumnModel tableColumnModel = table.getColumnModel();
    // Get max width of column data
    Map cellColumnWidths = new HashMap();
    // Capture Header Values
    StringBuffer buff = new StringBuffer();
    for(int f = 0; f < columnCount; f++) {
      TableColumn column = tableColumnModel.getColumn(f);
      Integer cellWidth = getColumnWidth(table, f);
      cellColumnWidths.put(f, cellWidth);
      // Each column is padded to its width so the text lines up when viewed in a fixed-width font.
      buff.append(Utils.padRight(getColumnTitle(column), cellWidth.intValue()));
      if(f != columnCount - 1) {
        buff.append("\t");
      }
    }
        
    buff.append("\n");

    // Capture text for rows content
    for(int i = 0; i < selectedRows.length; i++) {
      for(int j = 0; j < columnCount; j++) {
        Object value = table.getValueAt(selectedRows[i], j);
        // Null cells are written as empty padded fields so the columns stay aligned.
        buff.append(Utils.padRight( (value == null) ? "" : String.valueOf(value), ((Integer)cellColumnWidths.get(j)).intValue()));
        if(j != columnCount - 1) {
          buff.append("\t");
        }
      }

      // No newline follows the last row, while the header line always ends with one.
      if(i != selectedRows.length - 1) {
        buff.append("\n");
      }
    }

    return buff.toString();
  }
  
  private String getColumnTitle(TableColumn column){
    String title = null;
    Object headerValue = column.getHeaderValue();
    if(headerValue instanceof Icon){
      // Icon headers have no useful text, so the column identifier is used as the title.
      title = String.valueOf(column.getIdentifier());
    }else{
      title =  String.valueOf(column.getHeaderValue());
    }
    return title;
  }

  private Integer getColumnWidth(JTable table, int column){
    int[] selectedRows = table.getSelectedRows();
    for(int i = 0; i < selectedRows.length; i++) {
      Object value = table.getValueAt(selectedRows[i], column);
      if(value instanceof String){
        String cellValue = (String) value;
        // maxCellWidth is a field that only ever grows, so a wide value raises the width for every
        // later column and every later export from this handler, never just the current column.
        if(maxCellWidth < cellValue.length()){
          maxCellWidth = cellValue.length();
        }
      }
    }
    // Only String values count toward the width; other values are converted to text later but do
    // not widen the column, and the width is never below 10.
    return new Integer(maxCellWidth);
  }
}
