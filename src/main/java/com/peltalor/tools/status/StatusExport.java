/*
 * Writes one or more orders to a file the user picks, either as an aligned text report or as
 * comma-separated rows. All the work happens inside the constructor. It builds a save dialog with
 * text and CSV filters, and the dialog's approveSelection stores the final name in the file field,
 * which the constructor then opens. For text, each order goes through printOrderText. For CSV, a
 * header row is written once, then writeCsvOrder emits the order row and, when the user asks for
 * details, one row per history entry and per fill. Orders already recorded in the session's export
 * context are skipped unless includeExported is set, and every order written is added to that
 * context afterwards.
 */
package com.peltalor.tools.status;

import com.peltalor.api.ExchangeField;
import com.peltalor.api.Fill;
import com.peltalor.api.MarketDepth;
import com.peltalor.api.Tradable;
import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderType;
import com.peltalor.api.Price;
import com.peltalor.api.Position;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.settings.GUIDisplaySettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.shared.PriceUtils;
import com.peltalor.swingext.DialogPane;
import com.peltalor.util.Utils;

import java.awt.Component;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListModel;
import javax.swing.filechooser.FileFilter;

import org.apache.log4j.Logger;

/**
 * Export the order details to a text file. The text file contains the details on the selected order and the
 * list of fills received on this order.
 */
public class StatusExport {
    private static final Logger logger = Logger.getLogger(StatusExport.class);
    /**
     * Read once when the class loads. The fractional and LCD display flags are asked of it again
     * for each order, so a change to those settings shows in the next export.
     */
    private static final GUIDisplaySettings displaySettings = GUISettings.getDisplaySettings();

    /**
     * Target of the export. MyFileChooser.approveSelection sets it before the dialog closes, and
     * the constructor reads it through getFile. It already carries any extension the chooser
     * appended.
     */
    private File file;

    private Component parentComponent;
    private ResourceBundle bundle;
    private JFileChooser fileChooser;
    private FileFilter textFilter;
    private FileFilter csvFilter;
    /**
     * The English locale makes the dd-MMM patterns always print English month abbreviations,
     * whatever locale the export itself uses.
     */
    private static DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
    private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);

    /**
     * Fifty spaces. padRight and padLeft slice this string for their padding, so one call can add
     * at most 50 spaces; a larger gap makes substring throw.
     */
    protected static final String SPACE50 = "                                                  ";

    /**
     * Exports a single order and passes false for includeExported, so an order already exported in
     * this session writes nothing.
     */
    public StatusExport(Component parentComponent, Order order, Locale locale) {
        this(parentComponent, StatusExport.wrapOrder(order), locale, false);
    }

    /**
     * Single-order form that lets the caller decide whether an order already exported in this
     * session is written again.
     */
    public StatusExport(Component parentComponent, Order order, Locale locale, boolean includeExported) {
        this(parentComponent, StatusExport.wrapOrder(order), locale, includeExported);
    }

    /**
     * Shows the save dialog during construction and, if the user approves, writes every order in
     * the array before returning; a cancelled dialog writes nothing. The locale selects the
     * resource bundle for all labels, the CSV encoding and the display-name variants.
     */
    public StatusExport(Component parentComponent, Order[] orders, Locale locale, boolean includeExported) {
        this.parentComponent = parentComponent;
        // MyFileChooser is an inner class, so it can set this instance's file field and read
        // bundle. bundle is assigned on the next line, before anything in the chooser reads it.
        fileChooser = new MyFileChooser();
        bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources", locale);

        // Both extensions start with a dot. approveSelection appends them directly to a name, and
        // ExtensionFilter.accept expects the dot at the start of the matched suffix.
        textFilter = new StatusExport.ExtensionFilter(bundle.getString("TextFiles") + " (*.txt)", new String(".txt"));
        csvFilter = new StatusExport.ExtensionFilter(bundle.getString("CsvFiles") + " (*.csv)", new String(".csv"));
        fileChooser.addChoosableFileFilter(textFilter);
        fileChooser.addChoosableFileFilter(csvFilter);

        fileChooser.setDialogTitle(bundle.getString("Export"));
        // Proposes a default file name inside the directory of the previous export. That directory
        // is held in a static field reached through StatusUtilHandler.CacheFileLocation, so it
        // carries over from one export to the next.
        fileChooser.setSelectedFile(new File(StatusUtilHandler.CacheFileLocation.previousFileDir, bundle.getString("PatsExport")));
        // Text is the filter selected at the start, so a user who never changes it gets the text
        // format.
        fileChooser.setFileFilter(textFilter);

        // APPROVE_OPTION comes back only after MyFileChooser.approveSelection reaches
        // super.approveSelection. By then file is set and any overwrite has been confirmed.
        if (fileChooser.showSaveDialog(parentComponent) == JFileChooser.APPROVE_OPTION) {
            // Stays empty when the accept-all filter is selected, which sends the export down the
            // text branch.
            String extension = "";
            // file holds the name approveSelection settled on, extension included.
            // Remembers the directory for the next export. getParentFile() returns null for a bare
            // file name with no directory part, in which case this line throws before anything is
            // written.
            StatusUtilHandler.CacheFileLocation.previousFileDir = file.getParentFile().getPath();
            // The format follows the filter still selected when the dialog closed, not the name
            // typed. For example, "orders.csv" saved under the text filter is renamed
            // "orders.csv.txt" by approveSelection and written as text.
            final FileFilter filter = fileChooser.getFileFilter();
            if (filter instanceof StatusExport.ExtensionFilter) {
                extension = ((StatusExport.ExtensionFilter) filter).getExtension();
            }
            // Declared outside the try so that the finally block can close the file even if
            // creating the PrintStream or writing fails.
            BufferedOutputStream writer = null;
            try {
                writer = new BufferedOutputStream(new FileOutputStream(getFile()));
                PrintStream printstream = null;

                if (extension.equals(".csv")) {

                    // Only the CSV path uses a locale-dependent encoding; the text path below
                    // always uses UTF-8.
                    String encodingStr = getEncodingName(locale);
                    // Autoflush is off, so nothing is guaranteed to reach the file until the
                    // explicit flush after the loops.
                    printstream = new PrintStream(writer, false, encodingStr);
                    //now ask whether we should write details (j=0) or not (j=1)
                    int j = DialogPane.showConfirmDialog(parentComponent, bundle.getString("StatusIncludeDetails"), bundle.getString("StatusIncludeDetailsTitle"), JOptionPane.YES_NO_OPTION);
                    // The header and the details question each happen once per export, so the
                    // yes/no answer applies to every order in the array.
                    writeCsvHeader(printstream);
                    // writeCsvHeader only uses print, so this println is what ends the header row.
                    printstream.println();
                    for (int ii = 0; ii < orders.length; ii += 1) {
                        writeCsvOrder(printstream, orders[ii], locale, j == JOptionPane.YES_OPTION, includeExported);
                        // This runs for every array entry, including one that writeCsvOrder
                        // skipped as already exported, so each entry adds one empty line.
                        printstream.println();
                    }
                } else {
                    // Text output is UTF-8 for every locale; only the bundle labels change with
                    // the locale.
                    printstream = new PrintStream(writer, false, StatusExport.UTF8_CODE);

                    for (int ii = 0; ii < orders.length; ii += 1) {
                        printOrderText(printstream, orders[ii], locale, includeExported);
                    }
                }

                // Closing the PrintStream also closes the BufferedOutputStream beneath it; the
                // finally block below closes that stream again on every path.
                printstream.flush();
                printstream.close();
            } catch (Throwable t) {
                logger.error("Error writing/closing status export file.", t);
            } finally {
                // Closes the underlying stream even when the PrintStream was never created, for
                // example when the encoding name is rejected.
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (Exception e) {
                        logger.error("Error closing status export file.", e);
                    }
                }
            }
        }

    }

    private final static String UTF8_CODE = "UTF-8";
    private static final String BIG5_CODE = "Big5";
    private static final String GB2312_CODE = "GB2312";
    private static final String SHIFT_JIS_CODE = "Shift-JIS";

    // Chooses the character encoding of the CSV file from the locale's language
    private String getEncodingName(Locale locale) {
        String encodingStr = null;
        // Only language and country are consulted. For example, "zh" with no country gives Big5,
        // "zh" with any country gives GB2312, "ja" gives Shift-JIS, and "en" or any other language
        // gives UTF-8.
        String language = locale.getLanguage();
        String country = locale.getCountry();
        if (language.equalsIgnoreCase("en")) {
            encodingStr = StatusExport.UTF8_CODE;
        } else if (language.equalsIgnoreCase("zh")) {
            // An empty country is the only case that selects Big5 for Chinese.
            if (country.isEmpty()) {
                encodingStr = StatusExport.BIG5_CODE;
            } else {
                encodingStr = StatusExport.GB2312_CODE;
            }
        } else if (language.equalsIgnoreCase("ja")) {
            encodingStr = StatusExport.SHIFT_JIS_CODE;
        } else {
            encodingStr = StatusExport.UTF8_CODE;
        }
        return encodingStr;
    }

    /**
     * Lets the single-order constructors reuse the array constructor. A null order becomes a
     * one-element array holding null.
     */
    private static Order[] wrapOrder(Order order) {
        List<Order> list = new ArrayList<>();
        list.add(order);
        return list.toArray(new Order[list.size()]);
    }

    /**
     * Writes one order as a block of "label value" lines, starting with a blank line. A history
     * table and a fill table follow, sharing one header. Labels come from the bundle through
     * Utils.padRight, while the table columns use this class's own padRight and padLeft.
     */
    protected void printOrderText(PrintStream printstream, Order order, Locale locale, boolean includeExported) {
        // A previously exported order writes nothing at all, not even the leading blank line, and
        // is not recorded again.
        if (!includeExported && SessionContext.getSessionContext().getOrderExportContext().containsOrder(order)) {
            return;
        }

        // True for every locale except Locale.ROOT. When true, exchange, commodity and order type
        // use their full or short display names instead of their plain names.
        boolean englishLanguage = !Locale.ROOT.equals(locale);

        // The order type here comes from the order itself, whereas writeCsvOrderRow takes it from
        // the OrderInfo it is given.
        final OrderType orderType = order.getOrderType();
        final OrderInfo orderInfo = order.getOrderInfo();
        printstream.println();
        printstream.println(Utils.padRight(bundle.getString("StatusOrderID")) + orderInfo.getPATSId());
        printstream.println(Utils.padRight(bundle.getString("StatusExchangeID")) + (orderInfo.getExchangeOrderId() == null? "" : orderInfo.getExchangeOrderId()));

        String exchangeStr = "";
        String futureStr = "";
        String underlyingDateStr = "";
        // With no tradable, the exchange, commodity and contract-date lines still print, with
        // empty values.
        Tradable tradable = order.getTradable();
        if (tradable != null) {
            if (tradable.getExchange() != null) {
                if (englishLanguage) {
                    exchangeStr = tradable.getExchange().getFullDisplayName();
                } else {
                    exchangeStr = tradable.getExchange().getName();
                }
            }
            if (tradable.getCommodity2() != null) {
                if (englishLanguage) {
                    futureStr = tradable.getCommodity2().getFullDisplayName();
                } else {
                    futureStr = tradable.getCommodity2().getName();
                }
            }
            if (tradable.getSymbol2() != null) {
                underlyingDateStr = tradable.getSymbol2();
            }
        }

        printstream.println(Utils.padRight(bundle.getString("StatusExchange")) + exchangeStr);
        printstream.println(Utils.padRight(bundle.getString("StatusCommodity")) + futureStr);
        printstream.println(Utils.padRight(bundle.getString("StatusContractDate")) + underlyingDateStr);

        printstream.println(Utils.padRight(bundle.getString("StatusBuyOrSell")) + order.getBuySell().getDisplayName(locale));
        printstream.println(Utils.padRight(bundle.getString("StatusOrderType")) + (englishLanguage ? order.getOrderType().getShortDisplayName() : order.getOrderType().getOrderType()));
        // Completed orders omit the Lots line, so blocks for completed and live orders differ by
        // one line.
        if (!order.getOrderInfo().isCompleted()) {
            printstream.println(Utils.padRight(bundle.getString("StatusLots")) + order.getOrderInfo().getLots());
        }
        // Decides which price lines get values, while both labels always print. 0 leaves both
        // empty, 1 fills only Price, and 2 or more fill Price and Price2.
        final int numPricesReqd = orderType.getNumPricesReqd();
        final boolean displayFractionalPrices = displaySettings.isDisplayFractionalPrices();
        final boolean displayLcdPrices = displaySettings.isDisplayLcdPrices();

        // There is no null check here, so getPrice must be non-null whenever the order type needs
        // at least one price, and getPrice2 whenever it needs two.
        printstream.println(Utils.padRight(bundle.getString("StatusPrice")) +
                ((numPricesReqd < 1) ? "" : orderInfo.getPrice().format(displayFractionalPrices, displayLcdPrices)));
        printstream.println(Utils.padRight(bundle.getString("StatusPrice2")) +
                ((numPricesReqd < 2) ? "" : orderInfo.getPrice2().format(displayFractionalPrices, displayLcdPrices)));

        String lastTradeStr =  describeLastTrade(tradable);
        printstream.println(Utils.padRight(bundle.getString("StatusLastTradedPriceVolume")) + lastTradeStr);

        printstream.println(Utils.padRight(bundle.getString("StatusAccount")) + (orderInfo.getTraderAccount() == null? "" : orderInfo.getTraderAccount()));
        printstream.println(Utils.padRight(bundle.getString("StatusUser")) + (orderInfo.getUser() == null ? "" : orderInfo.getUser()));
        // The expiry date is asked for twice with the same tradable: once to test for null and
        // once to format it.
        printstream.println(Utils.padRight(bundle.getString("StatusExpiryDate")) + (orderInfo.getOrderExpiryDate(tradable) == null ? "" :
                dateFormat.format(orderInfo.getOrderExpiryDate(tradable))));
        // describePositionChange returns an empty string when there is no tradable.
        printstream.println(Utils.padRight(bundle.getString("StatusPosition")) + describePositionChange(orderInfo, tradable));
        printstream.println(Utils.padRight(bundle.getString("Reference")) + (orderInfo.getReference() == null? "" : orderInfo.getReference()));
        printstream.println(Utils.padRight(bundle.getString("Reference2")) + (orderInfo.getBigReference() == null? "" : orderInfo.getBigReference()));
        printstream.println(Utils.padRight(bundle.getString("StatusAccountRefOne")) + (orderInfo.getAccountRefOne() == null? "" : orderInfo.getAccountRefOne()));
        printstream.println(Utils.padRight(bundle.getString("StatusAccountRefTwo")) + (orderInfo.getAccountRefTwo() == null? "" : orderInfo.getAccountRefTwo()));

        printstream.println(Utils.padRight(bundle.getString("StatusESAReference")) + (orderInfo.getESAReference() == null? "" : orderInfo.getESAReference()));
        printstream.println(Utils.padRight(bundle.getString("StatusExecutionID")) + (orderInfo.getExecutionID() == null? "" : orderInfo.getExecutionID()));

        // The same trigger time fills two lines, first as full date and time, then as date only.
        printstream.println(Utils.padRight(bundle.getString("StatusTriggerTime")) +
                (orderInfo.getSyomsTriggerTime() == null? "" : dateTimeFormat.format(orderInfo.getSyomsTriggerTime())));
        printstream.println(Utils.padRight(bundle.getString("StatusTriggerDate")) +
                (orderInfo.getSyomsTriggerTime() == null? "" : dateFormat.format(orderInfo.getSyomsTriggerTime())));
        // The Open/Close label uses getOpenClose(false), while the speculative/hedge line reads
        // the no-argument getOpenClose, and the two results go through different mappings.
        printstream.println(Utils.padRight(bundle.getString("StatusOpenClose")) + describeOpenClose(orderInfo.getOpenClose(false)));
        printstream.println(Utils.padRight(bundle.getString("StatusSpecHedge")) + describeHedgeType(orderInfo));
        // A missing reason prints a single space rather than nothing.
        printstream.println(Utils.padRight(bundle.getString("StatusReason")) + (orderInfo.getReason() != null ? orderInfo.getReason() : " "));

        String averagePriceStr = "";
        // The average fill price is shown only when both it and the tradable exist, because
        // adjustToTick needs the tradable.
        if ((orderInfo.getAveragePrice(true) != null) && (tradable != null)) {
            // When the tick-adjusted value is a MarketDepth, it is formatted with the display
            // flags. Otherwise the raw average, not the adjusted value, is formatted by
            // PriceUtils.formatPrice.
            final Price adjustedFillPrice = PriceUtils.adjustToTick(orderInfo.getAveragePrice(true), tradable, order.getBuySell());
            if (adjustedFillPrice instanceof MarketDepth) {
                averagePriceStr = adjustedFillPrice.format(displayFractionalPrices, displayLcdPrices);
            } else {
                averagePriceStr = PriceUtils.formatPrice(orderInfo.getAveragePrice(true).doubleValue(), tradable, order.getBuySell());
            }
        }
        printstream.println(Utils.padRight(bundle.getString("StatusAvFillPrice")) + averagePriceStr);
        printstream.println(Utils.padRight(bundle.getString("StatusTotalFilled")) + orderInfo.getFilledLots());
        printstream.println(Utils.padRight(bundle.getString("StatusWorkingLots")) + orderInfo.getWorkingLots());
        printstream.println(Utils.padRight(bundle.getString("StatusStatus")) + orderInfo.getStateDescription(locale));
        printstream.println(Utils.padRight(bundle.getString("StatusPriority")) + orderInfo.getSyomsPriority());

        //now fields
        List<ExchangeField> fields = order.getOrderInfo().getExtraOrderFields();
        // At most five extra fields are printed, labelled BrokerDeskField1 to 5 in list order,
        // each as "name: value". Entries past the fifth are ignored, and a null or empty list
        // prints no lines.
        if (fields != null) {
            if (fields.size() > 0) {
                ExchangeField explFrom = fields.get(0);
                String displayValue = explFrom.getDisplayValue();
                printstream.println(Utils.padRight(bundle.getString("StatusBrokerDeskField1")) + explFrom.getName() + ": " +
                        (displayValue != null ? displayValue : ""));
            }
            if (fields.size() > 1) {
                ExchangeField explFrom = fields.get(1);
                String displayValue = explFrom.getDisplayValue();
                printstream.println(Utils.padRight(bundle.getString("StatusBrokerDeskField2")) + explFrom.getName() + ": " +
                        (displayValue != null ? displayValue : ""));
            }
            if (fields.size() > 2) {
                ExchangeField explFrom = fields.get(2);
                String displayValue = explFrom.getDisplayValue();
                printstream.println(Utils.padRight(bundle.getString("StatusBrokerDeskField3")) + explFrom.getName() + ": " +
                        (displayValue != null ? displayValue : ""));
            }
            if (fields.size() > 3) {
                ExchangeField explFrom = fields.get(3);
                String displayValue = explFrom.getDisplayValue();
                printstream.println(Utils.padRight(bundle.getString("StatusBrokerDeskField4")) + explFrom.getName() + ": " +
                        (displayValue != null ? displayValue : ""));
            }
            if (fields.size() > 4) {
                ExchangeField explFrom = fields.get(4);
                String displayValue = explFrom.getDisplayValue();
                printstream.println(Utils.padRight(bundle.getString("StatusBrokerDeskField5")) + explFrom.getName() + ": " +
                        (displayValue != null ? displayValue : ""));
            }
        }
        // A missing timestamp prints a single space after the label.
        printstream.println(Utils.padRight(bundle.getString("StatusTimeCreated")) +
                (orderInfo.getTimeSent() != null? dateTimeFormat.format(orderInfo.getTimeSent()) : " "));
        printstream.println(Utils.padRight(bundle.getString("StatusTimeHostRecd")) +
                (orderInfo.getTimeHostReceived() != null? dateTimeFormat.format(orderInfo.getTimeHostReceived()) : " "));
        printstream.println(Utils.padRight(bundle.getString("StatusTimeExchRecd")) +
                (orderInfo.getTimeExchangeReceived() != null? dateTimeFormat.format(orderInfo.getTimeExchangeReceived()) : " "));
        printstream.println(Utils.padRight(bundle.getString("StatusTimeExchAckn")) +
                (orderInfo.getTimeExchangeAck() != null? dateTimeFormat.format(orderInfo.getTimeExchangeAck()) : " "));

        printstream.println(Utils.padRight(bundle.getString("StatusAPIMCode")) + order.getApim());
        printstream.println(Utils.padRight(bundle.getString("StatusSequence")) + orderInfo.getSequence());
        printstream.println(Utils.padRight(bundle.getString("StatusExcelGenerated")) +  order.isExternallyPlaced());

        // Trade value is filled lots times the tradable's theoretical value times the average
        // price. For example, 3 lots × 10 × 101.5 gives 3045.0, which the tradable's status then
        // formats through getPriceFor. The line is left out entirely when the tradable or the
        // average price is missing.
        if ((tradable != null) && (orderInfo.getAveragePrice(true) != null)) {
            double tradeValue = orderInfo.getFilledLots() * tradable.getTheoreticalValue() *
                    orderInfo.getAveragePrice(true).doubleValue();
            if (order.getTradable().getStatus() != null) {
                printstream.println(Utils.padRight(bundle.getString("TradeValueName")) + order.getTradable().getStatus().getPriceFor(tradeValue).getDisplayString());
            } else {
                // With no status object, a fixed "0.0000" is printed instead of the computed
                // value.
                printstream.println(Utils.padRight(bundle.getString("TradeValueName")) + "0.0000");
            }
        }
        printstream.println(Utils.padRight(bundle.getString("StatusOrderRoute")) +
                (orderInfo.getOrderRoute() != null ? orderInfo.getOrderRoute() : ""));

        //Fill history
        ListModel orderHistory = order.getOrderHistory();
        // Column widths are 25, 25, 20, 10, 10, 10 and 25, each followed by one space, then a last
        // column of 25 with no space before it. History rows and fill rows are padded to the same
        // widths so they line up under this one header.
        String headerString = padRight(bundle.getString("OrderHistory"), 25) +
                " " + padRight(bundle.getString("Status"), 25) +
                " " + padLeft(bundle.getString("FillPrice"), 20) +
                " " + padLeft(bundle.getString("FillLots"), 10) +
                " " + padLeft(bundle.getString("Balance"), 10) +
                " " + padRight(bundle.getString("Account"), 10) +
                " " + padRight(bundle.getString("Time"), 25) +
                padRight(bundle.getString("StatusFilledTime"), 25);

        // When the history table is printed, the header goes out here and is nulled, so the fill
        // table below does not repeat it.
        if (orderHistory.getSize() > 0) {
            printstream.println();
            printstream.println(headerString); //print header
            headerString = null;    // as printed
            for (int ii = 0; ii < orderHistory.getSize(); ii += 1) {
                // Each history element must be an OrderInfo, or the cast throws
                // ClassCastException.
                OrderInfo info = (OrderInfo) orderHistory.getElementAt(ii);
                // The first column joins buy/sell, lots, ": " and the price, cut to 25 characters.
                // The fill-price column is blank for history rows. Balance is lots minus filled
                // lots, so 10 lots with 4 filled shows 6.
                printstream.println(
                    padRight(order.getBuySell().getDisplayName(locale) + info.getLots() + ": " +
                                (info.getPrice() != null ?
                                        info.getPrice().format(displayFractionalPrices, displayLcdPrices) :
                                        ""), 25) +
                    " " + padRight(info.getStateDescription(locale), 25) +
                    " " + padLeft("", 20) +
                    " " + padLeft("" + info.getFilledLots(), 10) +
                    " " + padLeft("" + (info.getLots() - info.getFilledLots()), 10) +
                    " " + padRight("" + (info.getTraderAccount() != null? info.getTraderAccount().toString() : ""), 10) +
                    " " + padRight(
                            (info.getOrderState() == 1) ?
                                "" :
                                (info.getTimeHostReceived() != null ?
                                        dateTimeFormat.format(info.getTimeHostReceived()) :
                                        " "), 25) +
                    padRight("", 15));
            }
        }

        //Print fills
        ListModel fillModel = order.getFills();
        if (fillModel.getSize() > 0) {
            // The header is printed here only when there was no history table to carry it.
            if (headerString != null) {
                printstream.println();
                printstream.println(headerString); //print header
            }
            for (int ii = 0; ii < fillModel.getSize(); ii += 1) {
                Fill fill = (Fill) fillModel.getElementAt(ii);
                String symbol2 = "";
                Tradable tradable2 =  fill.getTradable();
                if (tradable2 != null) {
                    // getSymbol2 is appended to the short buy/sell name, and the combined value is
                    // cut to 25 characters.
                    symbol2 = tradable2.getSymbol2();
                }
                printstream.println(
                        padRight(fill.getBuySell().getShortName(locale) + symbol2, 25) +
                        " " + padRight("", 25) +
                        " " + padLeft("" + fill.getPrice().format(displayFractionalPrices, displayLcdPrices), 20) +
                        " " + padLeft("" + fill.getLots(), 10) +
                        " " + padLeft("", 10) +
                        " " + padRight("", 10) +
                        " " + padRight(fill.getTimeHostReceived() != null ? dateTimeFormat.format(fill.getTimeHostReceived()) : "", 25) +
                        padRight(fill.getTimeFilled() != null ? dateTimeFormat.format(fill.getTimeFilled()) : "", 25));
            }
        }
        // Recording the order after its block means a later export without includeExported skips
        // it.
        SessionContext.getSessionContext().getOrderExportContext().addOrder(printstream, order);
    }

    /**
     * Maps the no-argument getOpenClose value: 3 or 5 gives "Speculative", 4 or 6 gives "Hedge",
     * and any other value gives an empty string.
     */
    private String describeHedgeType(OrderInfo info) {
        String str = "";
        switch (info.getOpenClose()) {
            case 3:
            case 5:
                str = "Speculative";
                break;
            case 4:
            case 6:
                str = "Hedge";
                break;
            default:
                break;
        }
        return str;
    }

    /**
     * Formats the tradable's book entry as display string followed by volume in brackets; for
     * example, display "101.5" with volume 20 gives "101.5 (20)". Returns an empty string when
     * there is no tradable or no entry.
     */
    private String describeLastTrade(Tradable tradable) {
        String lastTradeStr = "";
        if (tradable != null) {
            Price price = tradable.getBookEntry(5, false);
            if (price != null) {
                lastTradeStr = price.getDisplayString() + " (" + price.getVolume() + ")";
            }
        }
        return lastTradeStr;
    }

    /**
     * Writes the single CSV header line without a line ending; the caller adds it. Each label has
     * one trailing colon stripped. Its column order is the order writeCsvOrderRow and the fill
     * rows in writeCsvOrder must follow, and there is no comma after the last column.
     */
    private void writeCsvHeader(PrintStream printstream) {
        printstream.print(stripColon(bundle.getString("StatusOrderID")));
        printstream.print(",");
        printstream.print(stripColon(bundle.getString("StatusExchangeID")));
        printstream.print(",");
        // FillID is filled only by the fill rows; order rows leave it empty.
        printstream.print(stripColon(bundle.getString("StatusFillID")));
        printstream.print(",");
        printstream.print(stripColon(bundle.getString("StatusStatus")));
        printstream.print(",");

        printstream.print(stripColon(bundle.getString("StatusExchange")));
        printstream.print(",");
        printstream.print(stripColon(bundle.getString("StatusCommodity")));
        printstream.print(",");
        printstream.print(stripColon(bundle.getString("StatusContractDate")));
        printstream.print(",");

        printstream.print(stripColon(bundle.getString("StatusBuyOrSell")));
        printstream.print(",");
        printstream.print(stripColon(bundle.getString("StatusOrderType")));
        printstream.print(",");
        printstream.print(stripColon(bundle.getString("StatusLots")));
        printstream.print(",");
        printstream.print(stripColon(bundle.getString("StatusPrice")));
        printstream.print(",");
        printstream.print(stripColon(bundle.getString("StatusPrice2")));
        printstream.print(",");
        printstream.print(stripColon(bundle.getString("StatusLastTradedPriceVolume")));
        printstream.print(",");

        // FillPrice stays empty on order rows and carries the price on fill rows.
        printstream.print(stripColon(bundle.getString("StatusFillPrice")));
        printstream.print(",");
        printstream.print(stripColon(bundle.getString("StatusAccount")));
        printstream.print(",");
        printstream.print(stripColon(bundle.getString("StatusUser")));
        printstream.print(",");
        printstream.print(stripColon(bundle.getString("StatusExpiryDate")));
        printstream.print(",");
        printstream.print(stripColon(bundle.getString("StatusPosition")));
        printstream.print(",");
        printstream.print(stripColon(bundle.getString("Reference")));
        printstream.print(",");
        printstream.print(stripColon(bundle.getString("Reference2")));
        printstream.print(",");
        printstream.print(stripColon(bundle.getString("StatusAccountRefOne")));
        printstream.print(",");
        printstream.print(stripColon(bundle.getString("StatusAccountRefTwo")));
        printstream.print(",");
        printstream.print(stripColon(bundle.getString("StatusESAReference")));
        printstream.print(",");
        printstream.print(stripColon(bundle.getString("StatusExecutionID")));
        printstream.print(",");
        printstream.print(stripColon(bundle.getString("StatusTriggerTime")));
        printstream.print(",");
        printstream.print(stripColon(bundle.getString("StatusTriggerDate")));
        printstream.print(",");
        printstream.print(stripColon(bundle.getString("StatusOpenClose")));
        printstream.print(",");
        printstream.print(stripColon(bundle.getString("StatusSpecHedge")));
        printstream.print(",");
        printstream.print(stripColon(bundle.getString("StatusReason")));
        printstream.print(",");
        printstream.print(stripColon(bundle.getString("StatusAvFillPrice")));
        printstream.print(",");
        printstream.print(stripColon(bundle.getString("StatusTotalFilled")));
        printstream.print(",");
        printstream.print(stripColon(bundle.getString("StatusWorkingLots")));
        printstream.print(",");
        printstream.print(stripColon(bundle.getString("StatusPriority")));
        printstream.print(",");
        printstream.print(stripColon(bundle.getString("StatusBrokerDeskField1")));
        printstream.print(",");
        printstream.print(stripColon(bundle.getString("StatusBrokerDeskField2")));
        printstream.print(",");
        printstream.print(stripColon(bundle.getString("StatusBrokerDeskField3")));
        printstream.print(",");
        printstream.print(stripColon(bundle.getString("StatusBrokerDeskField4")));
        printstream.print(",");
        printstream.print(stripColon(bundle.getString("StatusBrokerDeskField5")));
        printstream.print(",");
        printstream.print(stripColon(bundle.getString("StatusTimeCreated")));
        printstream.print(",");
        printstream.print(stripColon(bundle.getString("StatusTimeHostRecd")));
        printstream.print(",");
        printstream.print(stripColon(bundle.getString("StatusTimeExchRecd")));
        printstream.print(",");
        printstream.print(stripColon(bundle.getString("StatusTimeExchAckn")));
        printstream.print(",");
        // FilledTime is filled only by the fill rows.
        printstream.print(stripColon(bundle.getString("StatusFilledTime")));
        printstream.print(",");

        printstream.print(stripColon(bundle.getString("StatusAPIMCode")));
        printstream.print(",");
        printstream.print(stripColon(bundle.getString("StatusSequence")));
        printstream.print(",");
        printstream.print(stripColon(bundle.getString("StatusExcelGenerated")));
        printstream.print(",");
        
        printstream.print(stripColon(bundle.getString("TradeValueName"))); 
        printstream.print(",");

        printstream.print(stripColon(bundle.getString("StatusOrderRoute")));

    }

    /**
     * Writes one complete CSV line. The order supplies the tradable, buy/sell side, APIM code and
     * externally-placed flag, and the given OrderInfo supplies everything else. This lets the same
     * method print both the current state and each history entry, and the trailing println ends
     * the row.
     */
    private void writeCsvOrderRow(PrintStream printstream, Order order, OrderInfo orderInfo, Locale locale) {

        // Same rule as in printOrderText: any locale other than Locale.ROOT selects the display
        // names.
        boolean englishLanguage = !Locale.ROOT.equals(locale);
        final OrderType orderType = orderInfo.getOrderType();
        // The CSV uses the short id, while the text report prints getPATSId.
        printstream.print(orderInfo.getShortId());
        printstream.print(",");
        printstream.print(orderInfo.getExchangeOrderId() == null? "" : orderInfo.getExchangeOrderId());
        printstream.print(",");
        // This second comma leaves the FillID column empty on order rows.
        printstream.print(",");     //no FillID
        printstream.print(orderInfo.getStateDescription(locale));
        printstream.print(",");

        Tradable tradable = order.getTradable();
        String exchangeStr = "";
        String futureStr = "";
        String underlyingDateStr = "";
        if (tradable != null) {
            if (tradable.getExchange() != null) {
                if (englishLanguage) {
                    exchangeStr = tradable.getExchange().getFullDisplayName();
                } else {
                    exchangeStr = tradable.getExchange().getName();
                }
            }
            if (tradable.getCommodity2() != null) {
                if (englishLanguage) {
                    futureStr = tradable.getCommodity2().getFullDisplayName();
                } else {
                    futureStr = tradable.getCommodity2().getName();
                }
            }
            if (tradable.getSymbol2() != null) {
                underlyingDateStr = tradable.getSymbol2();
            }
        }

        printstream.print(exchangeStr);
        printstream.print(",");
        printstream.print(futureStr);
        printstream.print(",");
        printstream.print(underlyingDateStr);
        printstream.print(",");

        printstream.print(order.getBuySell().getDisplayName(locale));
        printstream.print(",");
        printstream.print((englishLanguage ? orderType.getShortDisplayName() : orderType.getOrderType()));
        printstream.print(",");
        printstream.print(orderInfo.getLots());
        printstream.print(",");

        final boolean displayFractionalPrices = displaySettings.isDisplayFractionalPrices();
        final boolean displayLcdPrices = displaySettings.isDisplayLcdPrices();

        final int numPricesReqd = orderType.getNumPricesReqd();
        String strPrice = "";
        // Unlike the text report, a null price here gives an empty field instead of failing.
        if ((numPricesReqd >= 1) && (orderInfo.getPrice() != null)) {
            strPrice = orderInfo.getPrice().format(displayFractionalPrices, displayLcdPrices);
        }
        // Quoting keeps a formatted price that contains a comma inside one field; an empty price
        // still prints as two quote characters.
        printstream.print(quote(strPrice));
        printstream.print(",");
        String strPrice2 = "";
        if ((numPricesReqd >= 2) && (orderInfo.getPrice2() != null)) {
            strPrice2 = orderInfo.getPrice2().format(displayFractionalPrices, displayLcdPrices);
        }
        printstream.print(quote(strPrice2));
        printstream.print(",");

        // The last-trade text is not quoted.
        String lastTradeStr =  describeLastTrade(tradable);
        printstream.print(lastTradeStr);
        printstream.print(","); // last trade column
        // The FillPrice column is left empty on order rows.
        printstream.print(",");   //no FillPrice
        printstream.print(orderInfo.getTraderAccount());
        printstream.print(",");
        printstream.print(orderInfo.getUser() == null? "" : orderInfo.getUser());
        printstream.print(",");
        printstream.print(orderInfo.getOrderExpiryDate(tradable) != null? dateFormat.format(orderInfo.getOrderExpiryDate(tradable)) :
                "");
        printstream.print(",");
        printstream.print(describePositionChange(orderInfo, tradable));
        printstream.print(",");
        // Each reference is wrapped in double quotes only when present, so a missing one gives a
        // truly empty field.
        printstream.print(orderInfo.getReference() == null? "" : "\"" + orderInfo.getReference() + "\"");
        printstream.print(",");
        printstream.print(orderInfo.getBigReference() == null? "" : "\"" + orderInfo.getBigReference() + "\"");
        printstream.print(",");
        printstream.print(orderInfo.getAccountRefOne() == null? "" : "\"" + orderInfo.getAccountRefOne() + "\"");
        printstream.print(",");
        printstream.print(orderInfo.getAccountRefTwo() == null? "" : "\"" + orderInfo.getAccountRefTwo() + "\"");
        printstream.print(",");

        printstream.print(orderInfo.getESAReference() == null? "" : orderInfo.getESAReference() );
        printstream.print(",");
        printstream.print(orderInfo.getExecutionID() == null? "" : orderInfo.getExecutionID() );
        printstream.print(",");
        // The CSV TriggerTime column holds the time only (HH:mm:ss), whereas the text report
        // prints the full date and time.
        printstream.print(orderInfo.getSyomsTriggerTime() != null? timeFormat.format(orderInfo.getSyomsTriggerTime()) : "");
        printstream.print(",");
        printstream.print(orderInfo.getSyomsTriggerTime() != null? dateFormat.format(orderInfo.getSyomsTriggerTime()) : "");
        printstream.print(",");

        printstream.print(describeOpenClose(orderInfo.getOpenClose(false)));
        printstream.print(",");
        // Here 3 or 5 gives "Speculative" and any other value, including 0, gives "Hedge".
        // describeHedgeType, used by the text report, leaves unlisted values blank.
        printstream.print(((orderInfo.getOpenClose() == 3 ||
                orderInfo.getOpenClose() == 5) ? "Speculative" : "Hedge"));
        printstream.print(",");
        // The reason is quoted when present; when missing, a single space fills the field.
        printstream.print(orderInfo.getReason() != null ? quote(orderInfo.getReason()) : " ");
        printstream.print(",");

        String averagePriceStr = "";
        if ((orderInfo.getAveragePrice(true) != null) && (tradable != null)) {
            final Price adjustedFillPrice = PriceUtils.adjustToTick(orderInfo.getAveragePrice(true), tradable, order.getBuySell());
            String avgPriceStr = "";
            if (adjustedFillPrice instanceof MarketDepth) {
                avgPriceStr = adjustedFillPrice.format(displayFractionalPrices, displayLcdPrices);
            } else {
                avgPriceStr = PriceUtils.formatPrice(orderInfo.getAveragePrice(true).doubleValue(), tradable, order.getBuySell());
            }
            averagePriceStr = quote(avgPriceStr);
        }
        printstream.print(averagePriceStr);
        printstream.print(",");
        printstream.print(orderInfo.getFilledLots());
        printstream.print(",");
        printstream.print(orderInfo.getWorkingLots());
        printstream.print(",");

        printstream.print(orderInfo.getSyomsPriority());
        printstream.print(",");

        // Always emits exactly five field columns, each ending with a comma. For example, two
        // fields with values a and b give "a,b,,,,", and a null list gives five bare commas.
        List<ExchangeField> fields = orderInfo.getExtraOrderFields();
        if (fields != null) {
            for (int ii = 0; ii < 5; ii += 1) {
                if (fields.size() > ii) {
                    ExchangeField explFrom = fields.get(ii);
                    String displayVal = explFrom.getDisplayValue();
                    printstream.print(displayVal != null ? displayVal : "");
                    printstream.print(",");
                } else  {
                    printstream.print(",");
                }
            }
        } else {
            printstream.print(",,,,,");
        }

        // A present timestamp is written with a leading space, and a missing one as a single
        // space, so these four fields are never completely empty.
        printstream.print(orderInfo.getTimeSent() != null? " " + dateTimeFormat.format(orderInfo.getTimeSent()) : " ");
        printstream.print(",");
        printstream.print(orderInfo.getTimeHostReceived() != null? " " + dateTimeFormat.format(orderInfo.getTimeHostReceived()) : " ");
        printstream.print(",");
        printstream.print(orderInfo.getTimeExchangeReceived() != null? " " + dateTimeFormat.format(orderInfo.getTimeExchangeReceived()) : " ");
        printstream.print(",");
        printstream.print(orderInfo.getTimeExchangeAck() != null? " " + dateTimeFormat.format(orderInfo.getTimeExchangeAck()) : " ");
        printstream.print(",");
        //aka filled time
        printstream.print(",");

        // The APIM code is converted with Character.toString, so it prints as a single character.
        printstream.print(Character.toString(order.getApim()));
        printstream.print(",");
        printstream.print(orderInfo.getSequence());
        printstream.print(",");
        printstream.print(order.isExternallyPlaced());
        printstream.print(",");
        
        // Same formula as the text report. When it cannot be computed, the field is left empty but
        // the comma after it still prints, which keeps the route column in place.
        if ((tradable != null) && (orderInfo.getAveragePrice(true) != null)) {
            double tradeValue = orderInfo.getFilledLots() * tradable.getTheoreticalValue() *
                    orderInfo.getAveragePrice(true).doubleValue();
            if (order.getTradable().getStatus() != null) {
                printstream.print(order.getTradable().getStatus().getPriceFor(tradeValue).getDisplayString());
            } else {
                printstream.print("0.0000");
            }
        }
        printstream.print(",");
        printstream.print((orderInfo.getOrderRoute() != null ? orderInfo.getOrderRoute() : ""));
        // Ends the row, so each call produces exactly one line.
        printstream.println("");
    }

    /**
     * Looks up the position through getBookView, using the order's trader account cast to
     * AbstractTradable2, so the account must be of that type or null. The result is buy count
     * minus open count with an explicit plus sign: 7 and 3 give "+4", 3 and 7 give "-4", and equal
     * counts give "0". The string is empty when there is no tradable or no position.
     */
    private String describePositionChange(OrderInfo orderInfo, Tradable tradable) {
        String str = "";
        Position position = (tradable == null) ? null : tradable.getBookView((com.peltalor.api.AbstractTradable2) orderInfo.getTraderAccount());
        if (position != null) {
            final int qtyChange = position.getBuyCount() - position.getOpenCount();
            str = Integer.toString(qtyChange);
            if (qtyChange > 0) {
                str = "+" + qtyChange;
            }
        }
        return str;
    }

    /**
     * Maps 0 to "Open", 1 to "Close" and 7 to "Close Yesterday"; every other value gives
     * "Unknown".
     */
    private String describeOpenClose(int flag) {
        String openCloseStr = "";
        if (flag == 0) {
            openCloseStr = "Open";
        } else if (flag == 1) {
            openCloseStr = "Close";
        } else if (flag == 7) {
            openCloseStr = "Close Yesterday";
        } else {
            openCloseStr = "Unknown";
        }
        return openCloseStr;
    }

    /**
     * Writes the order's current row first. When printChildren is true, it then writes one row per
     * history entry and one per fill, followed by a blank line if there were any fills.
     */
    private void writeCsvOrder(PrintStream printstream, Order order, Locale locale, boolean printChildren, boolean includeExported) {
        if (!includeExported && SessionContext.getSessionContext().getOrderExportContext().containsOrder(order)) {
            return;
        }
        final boolean displayFractionalPrices = displaySettings.isDisplayFractionalPrices();
        final boolean displayLcdPrices = displaySettings.isDisplayLcdPrices();

        final OrderInfo orderInfo = order.getOrderInfo();
        writeCsvOrderRow(printstream, order, orderInfo, locale);

        if (printChildren) {
            ListModel orderHistory = order.getOrderHistory();

            for (int ii = 0; ii < orderHistory.getSize(); ii += 1) {
                OrderInfo info = (OrderInfo) orderHistory.getElementAt(ii);
                // Comparison is by reference, so only the very object already printed is skipped;
                // a distinct OrderInfo with the same content is printed again.
                if (info == orderInfo) {
                    continue;   //already printed
                }
                writeCsvOrderRow(printstream, order, info, locale);
            }
            
            ListModel fillModel = order.getFills();
            // Each fill row carries the order's short id, the fill id, lots, price, the fill's
            // host-received and filled times, the order's exchange-received time and sequence.
            // Every other column is kept as an empty field so values stay under their header
            // names.
            if (fillModel.getSize() > 0) {
                for (int ii = 0; ii < fillModel.getSize(); ii += 1) {
                    Fill fill = (Fill) fillModel.getElementAt(ii);
                    printstream.print(orderInfo.getShortId());
                    printstream.print(",");
                    printstream.print(",");    //ExchId
                    printstream.print(fill.getId());
                    printstream.print(",");
                    printstream.print(",");  //status
                    printstream.print(",");
                    printstream.print(",");
                    printstream.print(",");
                    printstream.print(",");
                    printstream.print(",");
                    printstream.print(fill.getLots());
                    printstream.print(",");
                    printstream.print(",");
                    printstream.print(",");
                    printstream.print(",");
                    // A null fill price gives an empty field here, while the text report formats
                    // the price without a check.
                    printstream.print(fill.getPrice() != null ? fill.getPrice().format(displayFractionalPrices, displayLcdPrices) : "");
                    printstream.print(",");
                    printstream.print(",");
                    printstream.print(",");
                    printstream.print(",");
                    printstream.print(",");
                    printstream.print(",");
                    printstream.print(",");
                    printstream.print(",");
                    printstream.print(",");
                    printstream.print(",");
                    printstream.print(",");
                    printstream.print(",");
                    printstream.print(",");
                    printstream.print(",");
                    printstream.print(",");
                    printstream.print(",");
                    printstream.print(",");
                    printstream.print(",");
                    printstream.print(",");
                    printstream.print(",");
                    printstream.print(",");
                    printstream.print(",");
                    printstream.print(",");
                    printstream.print(",");
                    printstream.print(",");
                    printstream.print(",");
                    // Fill timestamps are padded with a space on both sides, unlike the order
                    // rows, which add only a leading space.
                    printstream.print(fill.getTimeHostReceived() != null? " " + dateTimeFormat.format(fill.getTimeHostReceived()) + " " : "");
                    printstream.print(",");
                    printstream.print(orderInfo.getTimeExchangeReceived() != null? " " + dateTimeFormat.format(orderInfo.getTimeExchangeReceived()) + " " : "");
                    printstream.print(",");
                    printstream.print(",");   //TimeExchAck
                    printstream.print(fill.getTimeFilled() != null? " " + dateTimeFormat.format(fill.getTimeFilled()) + " " : "");
                    printstream.print(",");
                    printstream.print(",");     //APIM Code
                    printstream.print(orderInfo.getSequence());
                    printstream.print(",");  //sequence
                    printstream.print(",");  //Excel generated
                    //value
                    printstream.print(",");
                    printstream.println();
                }
                // Separates the fills from the next order's rows. Orders without fills get no
                // extra line here, only the one from the constructor's loop.
                printstream.println();
            }
        }
        // Recorded after all of its rows, so a later export without includeExported leaves the
        // order out.
        SessionContext.getSessionContext().getOrderExportContext().addOrder(printstream, order);
    }

    /**
     * Wraps the value in double quotes without changing its content.
     */
    private String quote(String str) {
        return "\"" + str + "\"";
    }

    /**
     * Pads with trailing spaces or cuts to exactly len characters. For example, padRight("Filled",
     * 10) gives "Filled" plus 4 spaces, padRight("ABCDEFGHIJK", 5) gives "ABCDE", and null becomes
     * len spaces. len minus the length must not exceed 50.
     */
    public static String padRight(String str, int len) {
        if (str == null) {
            str = "";
        }
        if (str.length() > len) {
            return str.substring(0, len);
        }
        if (str.length() == len) {
            return str;
        }
        return str + SPACE50.substring(0, len - str.length());
    }

    /**
     * Right-aligns to exactly len characters. Short values get leading spaces, so padLeft("42", 5)
     * gives three spaces then "42". Long values keep their rightmost characters, so
     * padLeft("123456", 4) gives "3456".
     */
    public static String padLeft(String str, int len) {
        if (str == null) {
            str = "";
        }
        if (str.length() > len) {
            return str.substring(str.length() - len);
        }
        if (str.length() == len) {
            return str;
        }
        return SPACE50.substring(0, len - str.length()) + str;
    }

    /**
     * Called only from MyFileChooser.approveSelection, while the save dialog is open.
     */
    private void setFile(File file) {
        this.file = file;
    }

    private File getFile() {
        return file;
    }

    /**
     * Removes a single trailing colon, so "Order ID:" becomes "Order ID" and "a::" becomes "a:". A
     * null or empty value is returned as is.
     */
    private String stripColon(String value) {
        if ((value != null) && (!value.isEmpty())){
            if (value.endsWith(":")) {
                value = value.substring(0, value.length() - 1);
            }
        }
        return value;
    }

    /**
     * Dialog filter keyed on one extension that includes its leading dot. The constructor and
     * approveSelection read that extension back to choose the output format and to complete file
     * names.
     */
    protected static class ExtensionFilter extends FileFilter {
        protected String desc;
        protected String extension;

        public ExtensionFilter(String desc, String extension) {
            this.desc = desc;
            this.extension = extension;
        }

        @Override
        public boolean accept(File f) {
            // Directories are always accepted so the user can still move through folders while the
            // filter is active.
            if (f.isDirectory()) {
                return true;
            }

            String filename = f.getName();
            int filenameLength = filename.length();
            // The match is case-sensitive, so "DATA.TXT" is hidden under the ".txt" filter. With a
            // dot-led extension, the character test looks at the extension's own dot.
            if (filename.endsWith(extension) &&
                ((filename.charAt(filenameLength-extension.length())) == '.')) {
                return true;
            }
            return false;
        }

        @Override
        public String getDescription() {
            return desc;
        }

        public String getExtension() {
            return extension;
        }
    }

    /**
     * Before approving, records the chosen file, adding the selected filter's extension (".txt" for
     * all files) when the name has no dot or lacks it, and asks before overwriting an existing file.
     */
    protected class MyFileChooser extends JFileChooser {
        @Override
        public void approveSelection() {
            // The selection can be null; then file keeps its earlier value, which is null unless
            // an earlier approval set it.
            File f = getSelectedFile();

            if (f != null) {
                final FileFilter filter = getFileFilter();
                // The accept-all filter is not an ExtensionFilter, so it falls back to ".txt".
                String ext = (filter instanceof StatusExport.ExtensionFilter) ? ((StatusExport.ExtensionFilter) filter).getExtension() : ".txt";
                // A name with no dot gets the extension appended: "report" becomes "report.csv"
                // under the CSV filter and "report.txt" under the accept-all filter.
                if (f.getName().indexOf(".") == -1) {
                    File f1 = new File(
                            fileChooser.getSelectedFile().getPath() + ext);
                    setFile(f1);
                } else if ((filter instanceof StatusExport.ExtensionFilter) && !f.getAbsolutePath().contains(ext)) {
                    setFile(new File(f.getAbsolutePath() + ext));
                } else {
                    setFile(f);
                }
            }

            // The existence test uses the name after the extension is added, which is the name the
            // constructor then writes.
            if (getFile() != null && getFile().exists()) {
                // The question text is wrapped in a panel with a label before going to DialogPane.
                JPanel messagePanel = new JPanel();
                messagePanel.add(
                        new JLabel(bundle.getString("StatusFileOverwrite")));
                int n = DialogPane.showConfirmDialog(parentComponent, messagePanel, bundle.getString("FileExistsTitle"), JOptionPane.YES_NO_OPTION);

                // Only an explicit YES approves the save. Any other answer keeps the dialog open.
                if (n != JOptionPane.YES_OPTION) {
                    // Returning without calling super keeps the dialog open. If the user then
                    // cancels, showSaveDialog does not return APPROVE_OPTION and nothing is
                    // written.
                    return;
                }
            }

            // Closes the dialog with APPROVE_OPTION, which the constructor's check waits for
            // before opening file.
            super.approveSelection();
        }
    }
}
