/*
 * Static helpers for the web-service layer. Reflected fields become name/type metadata, orders are
 * found by PATS id in the order manager's open lists and then its filled lists, and accounts are
 * found by display name. Strings are also checked as prices or lots, or parsed as dates. The
 * formatters are built once in the static block, and the two date formats are locked while
 * parsing, since SimpleDateFormat keeps mutable state.
 */
package com.peltalor.tools.ws;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.Order;
import com.peltalor.api.OrderManager;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.tools.ws.services.dataobjects.MetaData;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import javax.swing.ListModel;

public class WsUtil {

    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);

    private static final DateFormat DATE_TIME_FORMAT = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);

    private static final Pattern PRICE_PATTERN;

    private static final Pattern LOTS_PATTERN;

    private static final DecimalFormat DECIMAL_FORMATTER;

    static {

        // Dates are read in the JVM default zone, so "18/01/2012" means local midnight.
        DATE_FORMAT.setTimeZone(TimeZone.getDefault());
        DATE_TIME_FORMAT.setTimeZone(TimeZone.getDefault());
        // "12.5" and "-3" match the price pattern; "abc" and "" do not.
        PRICE_PATTERN = Pattern.compile("-?\\d+.?+\\d*");
        // Lots are unsigned digits only, so "-1" fails.
        LOTS_PATTERN = Pattern.compile("\\d+");
        // 2.0 formats as "2" and 3.14159 as "3.14".
        DECIMAL_FORMATTER = new DecimalFormat("0.##");
    }

    /**
     * Prints two sample date-time parses to standard output.
     */
    public static void main(String[] args) throws Exception {

        Date date = WsUtil.parseDateTime("18/01/2012 12:00:00");

        System.out.println(date);

        date = WsUtil.parseDateTime("18/01/2012 17:00:00");

        System.out.println(date);
    }

    private WsUtil() {

    }

    /**
     * Output length equals input length; slots of static fields stay null, and null or empty input
     * gives an empty array.
     */
    public static MetaData[] toMetaData(Field[] fields) {

        MetaData[] meta = new MetaData[0];

        if (fields != null && fields.length > 0) {

            meta = new MetaData[fields.length];

            for (int i = 0; i < meta.length; i++) {

                if (Modifier.isStatic(fields[i].getModifiers())) {

                    // Ignore static fields

                    continue;
                }

                String dataType = fields[i].getType().getName();

                // Primitive names such as int have no dot, so pos is -1 and the name is kept.
                int pos = dataType.lastIndexOf(".");

                if (pos >= 0) {

                    dataType = dataType.substring(pos + 1);
                }

                meta[i] = new MetaData(fields[i].getName(), dataType);
            }
        }

        return meta;
    }

    /**
     * Null or blank ids return null; open orders are searched before filled ones.
     */
    public static Order findOrder(final String orderId, OrderManager orderManager) {

        Order order = null;

        // Do we have an order Id?

        if (orderId != null && orderId.trim().length() > 0) {

            // Yes, so look first in working orders

            order = findOrderInList(orderId, orderManager.getOpenOrders());

            if (order == null) {

                // Not there, so look in filled orders

                order = findOrderInList(orderId, orderManager.getFilledOrders());
            }
        }

        return order;
    }

    public static String formatDecimal(double digit) {

        return DECIMAL_FORMATTER.format(digit);
    }

    /**
     * Returns the first list entry whose full display name equals name ignoring case, or null.
     */
    public static AbstractTradable2 findInstrument(String name) {

        AbstractTradable2 ret = null;

        ListModel tradables = SessionContext.getSessionContext().getSession().getDataSource().getAccounts();

        if (tradables != null && tradables.getSize() > 0) {

            for (int i = 0; i < tradables.getSize(); i++) {

                AbstractTradable2 tradable = (AbstractTradable2) tradables.getElementAt(i);

                if (tradable != null && name.equalsIgnoreCase(tradable.getFullDisplayName())) {

                    ret = tradable;

                    break;
                }
            }
        }

        return ret;
    }

    public static boolean isPrice(String value) {

        return PRICE_PATTERN.matcher(value).matches();
    }

    public static boolean isLots(String value) {

        return LOTS_PATTERN.matcher(value).matches();
    }

    /**
     * With keepTheTimeOfDay, "18/01/2012" parsed at 14:30:05 yields 18 Jan 2012 14:30:05 with zero
     * milliseconds, since setTime also replaces the clock's milliseconds.
     */
    public static Date parseDate(String date, boolean keepTheTimeOfDay) throws ParseException {

        Date ret;
        synchronized (DATE_FORMAT) {
            ret = DATE_FORMAT.parse(date);
        }

        if (!keepTheTimeOfDay) {

            return ret;
        }

        // The clock fields are read before setTime overwrites this calendar with the parsed day.
        Calendar currentTime = Calendar.getInstance();

        int hour = currentTime.get(Calendar.HOUR_OF_DAY);
        int minute = currentTime.get(Calendar.MINUTE);
        int second = currentTime.get(Calendar.SECOND);

        currentTime.setTime(ret);

        currentTime.set(Calendar.HOUR_OF_DAY, hour);
        currentTime.set(Calendar.MINUTE, minute);
        currentTime.set(Calendar.SECOND, second);

        return currentTime.getTime();
    }

    public static Date parseDateTime(String dateTime) throws ParseException {

        synchronized (DATE_TIME_FORMAT) {
            return DATE_TIME_FORMAT.parse(dateTime);
        }
    }

    /**
     * The loop stops at the first match; a null list gives null.
     */
    private static Order findOrderInList(String orderId, ListModel orders) {

        Order order = null;

        if (orders != null) {

            for (int i = 0; i < orders.getSize() && order == null; i++) {

                Order pData = (Order) orders.getElementAt(i);

                if (orderId.equals(pData.getOrderInfo().getPATSId())) {

                    order = pData;
                }
            }
        }

        return order;
    }
}
