/*
 * Writes a list of RecapRecords as a fixed-width plain-text recap. writeTo walks the records in
 * order. It prints a contract heading whenever the contract name changes and one line per record.
 * After each run of records that share a contract and side, it calls writeTotals with the lots
 * summed over that run. Labels come from a shared resource bundle, and columns are padded with
 * StatusExport.padRight; grouping depends on input order, since only adjacent records are
 * compared.
 */
package com.peltalor.tools.status.reports;

import com.peltalor.tools.status.StatusExport;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.List;
import java.util.ResourceBundle;

public class RecapWriter {

  private List<RecapRecord> records;
  /**
   * Falls back to CRLF when the line.separator property is not set.
   */
  private String lineSeparator = System.getProperty("line.separator", "\r\n");

  /**
   * Loaded once for the class; getString throws MissingResourceException for a missing key, so
   * every non-blank bought/sold value must be a key in this bundle.
   */
  private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

  public RecapWriter(List<RecapRecord> records) {
    this.records = records;
  }

  /**
   * FileWriter uses the platform default encoding; writeTo closes the writer, so the file is
   * closed whether this returns or throws.
   */
  public void writeToFile(File fileName) throws IOException {
    writeTo(new BufferedWriter(new FileWriter(fileName)));
  }

  /*
   * Writes each contract name followed by its trade lines, with a totals
   * block after every run of records of the same contract and side.
   * The writer is closed afterwards.
   */
  public void writeTo(Writer writer) throws IOException {

    RecapRecord last = null;
    // Sum of lots over the current run of single-leg records; multi-leg rows never add to it.
    int lastTotalLots = 0;

    try { 
      for (RecapRecord rec : records) {

        if (last != null) {
          // What type has changed - buy or sell?
          if (rec.getBuySell() != last.getBuySell() || !rec.getContractName().equals(last.getContractName())) {

            // A change of side or contract closes the previous run. In the Jun05 sample, buys of
            // 56, 1 and 18 give a totals line of 75 before the first sell, and the count restarts
            // for the sells.
            writeTotals(writer, last, lastTotalLots);

            lastTotalLots = 0;
          } 
        }

        // Should start new contract output?
        if (last == null || !rec.getContractName().equals(last.getContractName())) {
          // The heading is written after any totals for the previous contract, so each totals
          // block sits under the run it sums.
          writer.write(rec.getContractName());
          writer.write(lineSeparator);
          writer.write(lineSeparator);
        }

        // When both legs are null, the single-leg layout is used; boughtSold must be non-null here
        // because it is trimmed.
        if (rec.getTradable1() == null && rec.getTradable2() == null) {

          String boughtSold = rec.getBoughtSold();
          if (!boughtSold.trim().equals("")) {
            boughtSold = bundle.getString(boughtSold); 
          }
          
          writer.write(StatusExport.padRight(boughtSold, 10));

          
          Integer lots = rec.getLots();
          // Lots must be non-null, since they are unboxed into the run total.
          lastTotalLots += lots.intValue();
          writer.write(StatusExport.padRight(lots.toString(), 10));
          writer.write(' ');
          
          writer.write(StatusExport.padRight(bundle.getString("RecapAtPrice"), 4));
          writer.write(StatusExport.padRight(rec.getPriceString(), 25));
        } 
        else {
          
          if (rec.getTradable1() == null) {
            // A missing first leg is replaced by a run of spaces, so the second leg is written
            // further along the line instead of in the first columns.
            writer.write("                                                                       ");
          }
          else {
            writeTradeLine(writer, rec.getBoughtSold(), rec.getLots().toString(), rec.getTradable1(), rec.getPriceString());
          }
          
          // It is possible to have only a single leg at times
          if (rec.getTradable2() != null) {
            writeTradeLine(writer, rec.getBoughtSold2(), rec.getLots2().toString(), rec.getTradable2(), rec.getPriceString2());
          }
        }

        writer.write(lineSeparator);
        last = rec;
      }

      // Closes the last run, which no later record can trigger; an empty list writes nothing, but
      // the writer is still flushed and closed.
      if (last != null) {
        writeTotals(writer, last, lastTotalLots);
      }

      writer.flush();
    } finally {
      writer.close();
    }
  }

  /**
   * Writes one leg: label, lots, tradable name, the at-price text and the price, padded to 10, 10,
   * 20, 4 and 25 characters, with a single space after the lots and another after the tradable.
   */
  private void writeTradeLine(Writer writer, String boughtSoldStr, String lotsStr, String tradable, String priceStr)
      throws IOException {
    
    String boughtSold = boughtSoldStr;
    if (!boughtSold.trim().equals("")) {
      boughtSold = bundle.getString(boughtSold); 
    }
    
    writer.write(StatusExport.padRight(boughtSold, 10));
    writer.write(StatusExport.padRight(lotsStr, 10));
    writer.write(' ');

    writer.write(StatusExport.padRight(tradable, 20));

    writer.write(' ');
    writer.write(StatusExport.padRight(bundle.getString("RecapAtPrice"), 4));
    writer.write(StatusExport.padRight(priceStr, 25));
  }

  /**
   * Prints a dashed rule, the total label, a lot count, and the total average price taken from the
   * last record of the run.
   */
  private void writeTotals(Writer writer, RecapRecord last,
      int lastTotalLots) throws IOException {

    // Now output totals for previous trades
    writer.write("----------------------------------------------------------");
    writer.write(lineSeparator);

    writer.write(StatusExport.padRight(bundle.getString("RecapTotal"), 10));

    // A single-leg run shows the summed count; otherwise the record's totalLots wins and the sum
    // is used only when it is null.
    writer.write(StatusExport.padRight(((last.getTradable1() == null && last.getTradable2() == null) || last.getTotalLots() == null ? Integer.toString(lastTotalLots) : last.getTotalLots().toString()), 10));
    writer.write(' ');

    writer.write(StatusExport.padRight(bundle.getString("RecapAtPrice"), 4));
    writer.write(StatusExport.padRight(last.getTotalAveragePrice(), 20));
    writer.write(StatusExport.padRight(bundle.getString("RecapAveragePrice"), 25));

    writer.write(lineSeparator);
    writer.write(lineSeparator);

  }
}
