package com.peltalor.tools.status;

import com.peltalor.api.Fill;
import com.peltalor.api.MarketDepth;
import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.Price;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.branding.Branding;
import com.peltalor.generalgui.ui.shared.PriceUtils;
import com.peltalor.util.Utils;
import com.peltalor.util.font.FontFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.PrintJob;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.ListModel;

/**
 * The StatusPrint class prints Orders and Fills.
 */
public class StatusPrint
{
 /*
  * Print options for a subset of the orders in the order book.
  * ALL prints all orders.
  * WORKING prints all un-finished orders.
  * COMPLETED prints all finished orders.
  * SELECTED attempts to print selected rows
  */
 private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

 public static final int ALL       = 1;
 public static final int WORKING   = 2;
 public static final int COMPLETED = 3;
 public static final int SELECTED  = 4;

 public static final int FILTERED_ALL       = 5;
 public static final int FILTERED_WORKING   = 6;
 public static final int FILTERED_COMPLETED = 7;

 /*
  * The following is used to optimise printing of the
  * Orders to make the printout more readable.
  */

 /** Left alignment */
 protected static final int LEFT   = 0;
 /** Right alignment */
 protected static final int RIGHT  = 1;
 /** Centre alignment */
 protected static final int CENTRE = 2;

 /** Order headings */
 protected static final String oHeadings[] =
 {  bundle.getString("PrintHeadingOrderID"),
    bundle.getString("PrintHeadingType"),
    bundle.getString("PrintHeadingStatus"),
    bundle.getString("PrintHeadingDetails"),
    bundle.getString("PrintHeadingLots"),
    bundle.getString("PrintHeadingPrice"),
    bundle.getString("PrintHeadingFilled"),
    bundle.getString("PrintHeadingFills"),
    bundle.getString("PrintHeadingAveragePrice"), " ",
    bundle.getString("PrintHeadingAccount"),
    bundle.getString("PrintHeadingUserID"), 
    bundle.getString("PrintHeadingEntryTime") 
 };

 /** Order column widths - proportion of overall page printing area*/
 protected static final double oWidths[] =
 {  0.08, 0.07, 0.03, 0.2, 0.04, 0.07, 0.04, 0.04, 0.08, 0.02, 0.11, 0.10, 0.13 };

 /** Order column alignment */
 protected static final int oAligns[] =
 { LEFT, LEFT, LEFT, LEFT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, LEFT, LEFT, LEFT, LEFT };

 /** Fill headings */
 protected static final String fHeadings[] =
 { null, bundle.getString("PrintHeadingTimeFilled"),
   null, bundle.getString("PrintHeadingContract"),
   bundle.getString("PrintHeadingLots"),
   bundle.getString("PrintHeadingPrice")
 };

 /** Fill column widths */
 protected static final double fWidths[] =
 { oWidths[0] * 0.1, oWidths[0] * 0.9 + oWidths[1], oWidths[2], oWidths[3], oWidths[4], oWidths[5] };

 /** Fill column alignment */
 protected static final int fAligns[] =
 { LEFT, LEFT, LEFT, LEFT, RIGHT, RIGHT };

 private Dimension pageDimension;

 private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

 /*
  * Full path of the last printed order, reused for
  * the lines of its order history.
  */
 private String orderPath;
 private PrintJob printJob;

 /**
  * StatusPrint constructor
  *
  * @param parent The parent frame object used to create the print job
  * @param model The model containing the orders to print
  * @param printOption The 'visibility' to write the data
  * @param printFills True if the fills for this order are to be written
  * @param printOrderHistory True if the order history for this order are to be written
  */
 public StatusPrint(Component parent, ListModel model, int printOption, boolean printFills, boolean printOrderHistory)
 {
  print(parent, model, printOption, printFills, printOrderHistory);
 }


 /**
  * print
  * The 'arrangement' of the order lines is performed outside the print loop
  * since some of the page calculations are performed inside the loop.
  *
  * @param parent The parent frame
  * @param model The model containing the order data
  * @param printOption The 'visibility' to write the data
  * @param printFills True if the fills for these orders should be written
  * @param printOrderHistory True if the order history for these orders should be written
  */
 private void print(Component parent, ListModel model, int printOption, boolean printFills, boolean printOrderHistory)
 {
  // An empty model opens no print dialog and starts no thread, so nothing is printed and no job is
  // left open.
  if (model.getSize() == 0) return;

  /*
   * Arrange the order/fill lines in a vector so that
   * the page-break check inside the print loop doesn't
   * have to worry about fills.
   */
  Vector lines = new Vector();
  // Every order is followed by its history lines and then its fills, so each group prints under
  // the order it belongs to. The whole list is built here, on the calling thread, before the print
  // thread starts.
  for(int index = 0; index < model.getSize(); ++index)
  {
   Order order = (Order)model.getElementAt(index);

   lines.addElement(order);

   if (printOrderHistory)
   {
    ListModel orderInfos = order.getOrderHistory();
    for (int i = 0; i < orderInfos.getSize(); i++)
    {
     // Each history entry is wrapped together with its order because the print loop needs the
     // order's tradable and unit to format the entry's average price.
     lines.addElement(new OrderInfoRecord(order, orderInfos.getElementAt(i)));
     // A null entry prints as half a line of blank space. Here one follows every single history
     // entry, not just the group.
     lines.addElement(null);
  }
   }

   if (printFills)
   {
    ListModel fills = order.getFills();

    for(int i = 0; i < fills.getSize(); ++i)
    {
     lines.addElement(fills.getElementAt(i));
    }

    // This null gap is added even when the order has no fills, so with fills enabled every order
    // ends with a blank half line.
    lines.addElement(null);
   }
  }
  /*
   * Print data
   */
  printJob = Toolkit.getDefaultToolkit().getPrintJob((JFrame)parent, "Orders", null);

  // A null job means the print dialog was cancelled; nothing is queued and no thread is started.
  if (printJob == null) return;

  // The actual drawing runs on its own low-priority thread, so a long report does not hold up the
  // calling thread. The loop reads the lines vector and the flags captured here.
  Runnable r = new Runnable()
  {
   public void run()
   {
    boolean newPage = true;
    int pageCount = 1;
    Graphics g = null;
    int pageResolution = printJob.getPageResolution();
    // This is stored in a field because drawCell builds its clip rectangle from the page size.
    pageDimension = printJob.getPageDimension();
    /*
     * Calculate printing margins
     */
    int pageMargin = (pageResolution/10) + 10;  // add 10 as nice non-standard margin

    int x0 = pageMargin;
    // The right margin is one tenth of the resolution plus 10, the same as the left. At 72 dpi
    // that gives 7 + 10 = 17 units on each side.
    int x1 = pageDimension.width - (pageResolution/10) - 10;
    int wx = x1 - x0;
    // The top margin is half an inch, and the bottom limit below is a quarter inch up from the
    // page edge.
    int y0 = pageResolution/2;
    int y1, ly;
    int y = 0;

    boolean useBold = Utils.getAllowsBoldFonts();
    /*
     * Set up fonts
     */
    Font titleFont = FontFactory.createFont(useBold ? Font.BOLD : Font.PLAIN, 16);
    Font status = FontFactory.createFont(0, 8);
    Font fillFont = FontFactory.createFont(Font.ITALIC, 8);
    Font boldFont = FontFactory.createFont(useBold ? Font.BOLD : Font.PLAIN, 8);
    Font boldFillFont = FontFactory.createFont(useBold ? Font.BOLD | Font.ITALIC : Font.ITALIC, 8);
    FontMetrics fontMetrics = null;
    /*
     * Create and initialise buffers for printing order details
     */
    Object lineValues[] = new Object[13];
    Object fillValues[] = new Object[6];

    // y1 is the lowest y that body rows may reach. It is lowered once, on the first page, to leave
    // room for the footer, and the same value is reused on every later page.
    y1 = pageDimension.height - (pageResolution/4);

    /*
     * Print page
     */
    for(int index = 0; index < lines.size(); ++index)
    {
     if (newPage)
     {
      newPage = false;
      // The previous page's graphics is disposed before a new one is requested, which moves the
      // job on to the next page.
      if (g != null) g.dispose();
      /*
       * Graphics initialised to black and title font
       */
      g = printJob.getGraphics();
      g.setColor(Color.black);
      g.setFont(titleFont);
      fontMetrics = g.getFontMetrics();
      /*
       * Print main header
       */
      y = y0;

      String heading = bundle.getString("OrderText") + (printFills ? ("/" + bundle.getString("FillText")) : "" ) + " " + bundle.getString("ReportText");
      // ALL has no case, so it keeps the plain heading. The two filtered working and completed
      // cases replace the heading entirely, dropping the order and fill text.
      switch (printOption)
      {
       case WORKING:  heading += " - " + bundle.getString("WorkingOrders");  break;
       case COMPLETED:heading += " - " + bundle.getString("CompletedOrders");break;
       case SELECTED: heading += " - " + bundle.getString("SelectedOrders"); break;
       case FILTERED_ALL:
       {
        heading = bundle.getString("Filtered") + " " + heading;
        break;
       }
       case FILTERED_WORKING:
       {
        heading = bundle.getString("Filtered")+ "  - " + bundle.getString("WorkingOrders");
        break;
       }
       case FILTERED_COMPLETED:
       {
        heading = bundle.getString("Filtered")+ "  - " + bundle.getString("CompletedOrders");
        break;
       }
      }

      drawCell(g, heading, x0, wx, y, CENTRE);
      y += fontMetrics.getHeight();
      y += pageResolution/8;

      g.drawLine(x0, y, x1, y);
      y += pageResolution/2;    // space

      // Header text (the product name) and print date are drawn at the top edge of the page
      g.setFont(boldFont);
      // A y of 1 puts this header text and the print date at the very top edge, above the margin
      // used for the title.
      drawCell(g, Branding.getProductName(), x0, wx, 1, LEFT);
      g.setFont(boldFont);
      drawCell(g, dateFormat.format(new Date()), x0, wx, 1, RIGHT);
      /*
       * Print headings
       */
      g.setFont(boldFont);
      fontMetrics = g.getFontMetrics();

      // The column headings, with the fill sub-headings below them, are repeated at the top of
      // every page.
      y = printRow(g, x0, wx, y, oHeadings, oWidths, oAligns);

      if (printFills)
      {
       g.setFont(boldFillFont);
       y = printRow(g, x0, wx, y, fHeadings, fWidths, fAligns);
       g.setFont(boldFont);
      }

      y += pageResolution/16;
      g.drawLine(x0, y, x1, y);
      y += pageResolution/16;

      String user;
      /*
       * Print page footer
       */
      if (pageCount == 1)
       y1 = y1 - fontMetrics.getHeight() - pageResolution/4;

      ly = y1 + (pageResolution/8);

      g.drawLine(x0, ly, x1, ly);

      user = SessionContext.getSessionContext().getUserContext().getUserName();
      drawCell(g, bundle.getString("UserText") + " " + user, x0, wx, ly + (pageResolution/8), LEFT);
      // The page number goes up as each footer is drawn, so the first page prints 1.
      drawCell(g, bundle.getString("PageText") + " " + (pageCount++), x0, wx, ly + (pageResolution/8), RIGHT);

      // Body rows use the small status font, and the page-break test at the end of the loop uses
      // these metrics.
      g.setFont(status);
      fontMetrics = g.getFontMetrics();

     }  // New page

     Object object = lines.elementAt(index);

     if (object instanceof Order)
     {
      /*
       * Printed attributes that are also on the status order screen
       */
      Order order = (Order)object;
      lineValues[0] = order.getDetails().getShortId();
      lineValues[1] = order.getTradable().getShortDisplayName();
      lineValues[2] = order.getDetails().getShortDescription();
      String tradingUnit = order.getSide().getDisplayName();
      // The order's path is kept in a field so the history lines that follow show the same path.
      orderPath = order.getTradable().getFullDisplayName() + " \\ " + tradingUnit;
      lineValues[3] = orderPath;
      lineValues[4] = order.getDetails().getLots() + "";
      lineValues[5] = order.getDetails().getPrice();
      lineValues[6] = order.getDetails().getFilledLots() + "";
      // Both the filled and the fills columns show the filled lot count.
      lineValues[7] = order.getDetails().getFilledLots() + "";
      String formatPrice = "";
      if (order.getDetails().getAveragePrice(true)!=null && order.getTradable() != null)
      {
       Price price = PriceUtils.adjustToTick(order.getDetails().getAveragePrice(true), order.getTradable(), order.getSide());
       // A MarketDepth price keeps its own display text; any other price is formatted from its
       // numeric value using the order's tradable and unit.
       if (price instanceof MarketDepth)
       {
        formatPrice = price.getDisplayString();
      }
       else
        formatPrice = PriceUtils.formatPrice(order.getDetails().getAveragePrice(true).doubleValue(), order.getTradable(), order.getSide());
      }
      lineValues[8] = formatPrice;
      lineValues[9] = null;
      /*
       * Extra printed attributes
       */
      lineValues[10] = order.getDetails().getTraderAccount().getFullDisplayName();
      lineValues[11] = order.getDetails().getUser();
      // A missing entry time prints as an empty cell, not the text "null".
      lineValues[12] = order.getDetails().getTime() == null ? ""  : dateFormat.format(order.getDetails().getTime());

      g.setFont(status);
      y = printRow(g, x0, wx, y, lineValues, oWidths, oAligns);
     }
     else
      if ((object instanceof OrderInfoRecord) && ((OrderInfoRecord)object).getInfo() instanceof OrderInfo)
      {
       OrderInfoRecord orderInfoRecord = (OrderInfoRecord)object;
       OrderInfo orderInfo = (OrderInfo)orderInfoRecord.getInfo();

      /*
       * Printed attributes that are also on the status order screen
       */
      lineValues[0] = "";
      lineValues[1] = "";
      lineValues[2] = orderInfo.getShortDescription();
      // The path comes from the last Order line printed, which the line list guarantees is this
      // entry's parent.
      lineValues[3] = orderPath;
      lineValues[4] = orderInfo.getLots() + "";
      lineValues[5] = orderInfo.getPrice();
      lineValues[6] = orderInfo.getFilledLots() + "";
      lineValues[7] = orderInfo.getFilledLots() + "";
      String formatPrice = "";
      if (orderInfo.getAveragePrice(true) != null && orderInfoRecord.getOrder().getTradable() != null)
       {
       Price price = PriceUtils.adjustToTick(orderInfo.getAveragePrice(true), orderInfoRecord.getOrder().getTradable(), orderInfoRecord.getOrder().getSide());
       if (price instanceof MarketDepth)
        formatPrice = price.getDisplayString();
       else
        formatPrice = PriceUtils.formatPrice(orderInfo.getAveragePrice(true).doubleValue(), orderInfoRecord.getOrder().getTradable(), orderInfoRecord.getOrder().getSide());
      }
      lineValues[8] = formatPrice;
      lineValues[9] = null;
      /*
       * Extra printed attributes
       */
      lineValues[10] = orderInfo.getTraderAccount().getName();
      lineValues[11] = orderInfo.getUser();
      lineValues[12] = orderInfo.getTime() == null ? "" : dateFormat.format(orderInfo.getTime());

      // History entries use the italic font so they stand out from the order rows.
      g.setFont(fillFont);
      y = printRow(g, x0, wx, y, lineValues, oWidths, oAligns);
      }
     else    // Fill
      if (object instanceof Fill)
     {
      Fill fill = (Fill)object;

      fillValues[0] = null;
      fillValues[1] = dateFormat.format(fill.getTimeFilled());
      fillValues[2] = null;
      fillValues[3] = fill.getTradable().getCommodity2().getName() + " \\ " + fill.getTradable().getShortDisplayName();
      fillValues[4] = fill.getLots() + "";
      fillValues[5] = fill.getPrice().getDisplayString();

      g.setFont(fillFont);
      y = printRow(g, x0, wx, y, fillValues, fWidths, fAligns);
     }
     else  // null
     {
      // A null separator moves down half a line height in the current font.
      y += fontMetrics.getHeight() / 2;
     }
     /*
      * Check if at page end and set flag if at end
      */
     newPage = ( y + fontMetrics.getHeight() ) > y1;
    }
   /*
    * Tidy up and end print job
    */
    if (g != null)  g.dispose();
    // end() sends the last page; this is only reached after the whole line list has been printed.
    printJob.end();
  }
 };

 Thread t = new Thread(r, "Orderbook print");
 // Minimum priority keeps the print rendering from competing with the interface threads.
 t.setPriority(Thread.MIN_PRIORITY);

 t.start();
 }

 /**
  * printRow - prints a row on the printed page at the specified y
  * position. The cell of each object is printed using the column
  * position, width and alignment specified for each object column.
  * The y position of the bottom of the row is returned by this method.
  *
  * @param   g The graphics context
  * @param   x The left-hand x co-ordinate
  * @param   w The width of the print area
  * @param   y The top y co-ordinate
  * @param   cells The row cells to be printed
  * @param   widths The 'fractional' widths of the each cell
  * @param   aligns The alignments of each cell
  *
  * @return The position of the y position below the row.
  */
 protected int printRow(Graphics g, int x, int w, int y, Object cells[],
               double widths[], int aligns[])
 {
  FontMetrics fontMetrics = g.getFontMetrics();
  double dx = (double)x;
  double dw;
  for(int index = 0; index < cells.length; ++index)
  {
   // Each column gets its fraction of the print width. For example, 0.2 of an 800-unit area gives
   // a 160-unit column. The pixel positions are kept in doubles so rounding does not build up
   // across the columns.
   dw = ((double)w) * (widths[index]);
   int y1 = drawCell(g, cells[index], (int)dx, (int)dw, y, aligns[index]);
   // A cell split over two lines returns a lower y, so the row takes the height of its tallest
   // cell.
   if (y1 > y) y = y1;
   dx += dw;
  }
  y += fontMetrics.getHeight();

  return y;
 }

 /**
  * drawCell - draws the argument object row cell at the specified x, y
  * position. A path that is too wide for the cell is split over two lines.
  *
  * @param   g The graphics context
  * @param   o The cell object
  * @param   x The left-hand x co-ordinate
  * @param   w The width of the print area
  * @param   y The top y co-ordinate
  * @param   align The alignment for printing the row cell
  *
  * @return The top y co-ordinate of the last text line drawn.
  */
 protected int drawCell(Graphics g, Object o, int x, int w, int y, int align)
 {
  // A null cell draws nothing and takes up no height, which leaves that column blank.
  if (o == null) return y;
  /*
   * Set clip for graphics operations to clip if necessary
   */
  FontMetrics fontMetrics = g.getFontMetrics();
  // The clip runs from the cell's top-left corner to the page size, so it cuts off nothing to the
  // left of or above the cell. Text can still run across into the next column.
  Rectangle r = new Rectangle(x, y, pageDimension.width, pageDimension.height);

  g.clipRect(0, 0, pageDimension.width, pageDimension.height);
  Rectangle clipRect = g.getClipBounds();

  if (clipRect != null)
   r = clipRect.intersection(r);

  g.setClip(r);
  /*
   * Adjust x-position according to alignment and width
   */
  if (align != LEFT)
  {
   int width = fontMetrics.stringWidth(o.toString());
   if (align == CENTRE)
    x += (w - width)/2;
   else
    if (align == RIGHT)
     x += w - width;
  }

  String text = o.toString();
  // The text is split only when it holds both a backslash and a slash and is too wide. It breaks
  // just after the last slash, and the second line starts one ascent lower.
  if (hasPathSeparator(text) && fontMetrics.stringWidth(text) > w)
  {
    //Split String into 2 if it exceeds label width
    g.drawString(text.substring(0, text.lastIndexOf("/")+1), x, y + fontMetrics.getAscent());
    y += fontMetrics.getAscent();
    g.drawString(text.substring(text.lastIndexOf("/")+1), x, y + fontMetrics.getAscent());
  }
  else
    g.drawString(text, x, y + fontMetrics.getAscent());
  /*
   * Restore previous clip
   */
  g.setClip(clipRect);

  // For a split cell this returns the top of the second line, which printRow uses to grow the row.
  return y;
 }

 /**
  * hasPathSeparator
  * Checks whether string contains both a backslash and a slash
  *
  * @param cStr The string to check
  * @return True if the string contains both separators
  */
 private boolean hasPathSeparator(String cStr)
 {
  if (cStr != null && cStr.indexOf("\\") != -1 && cStr.indexOf("/") != -1)
   return true;
  else
   return false;
 }

 /**
  * OrderInfoRecord
  * Wrapper class holding reference to the parent order as well as
  * a reference to the OrderInfo object referred to in the order's
  * OrderInfoContainer.
  */
 private static class OrderInfoRecord
 {
  Order order;
  Object info;

  public OrderInfoRecord (Order order, Object info)
  {
   this.order = order;
   this.info = info;
  }

  public Order getOrder()
  {
   return order;
  }

  public Object getInfo()
  {
   return info;
  }
 }
}
