/*
 * Single-selection JTable over a TicketLegTableModel, with row height derived from the shared font
 * height.
 */
package com.peltalor.tools.ticket;

import com.peltalor.util.font.FontFactory;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public class SelectionTable extends JTable {

  private static final long serialVersionUID = -2761843754047342375L;

  public SelectionTable(TicketLegTableModel model) {
    super(model);

    setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // Five pixels above the font height; for example, a 12-pixel font gives 17-pixel rows.
    setRowHeight(FontFactory.getFontHeight() + 5);
    configureHeader();
    configureTable();
  }

  private void configureTable() {

  }

  private void configureHeader() {

  }
}
