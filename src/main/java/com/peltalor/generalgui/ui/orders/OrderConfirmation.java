/*
 * Asks the user to confirm order actions before they are sent: new orders, amendments of one or
 * many orders, cancels, activation changes, and taking an order to market or accepting it as is.
 * Each public static entry point turns the order into an OrderSpecification. For amendments it
 * first merges in the changed fields. It then gets the shared instance, whose colours are
 * refreshed for the order's side, and calls showOrderDialog or showSingleOrderDialog. Those
 * methods build a header and one or two OrderPanel grids and show a Yes/No DialogPane whose
 * approval re-runs checkPriceBounds, or they only run that check when no dialog is wanted. The
 * static isBuy flag is written before panels are built and read by them for lot signs and leg
 * sides, so that order of steps matters.
 */
package com.peltalor.generalgui.ui.orders;

import com.peltalor.api.CommodityTradable;
import com.peltalor.api.Exchange;
import com.peltalor.api.Order;
import com.peltalor.api.OrderType;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.Price;
import com.peltalor.api.ProtectionOrderSpecification;
import com.peltalor.api.ProtectionSettings;
import com.peltalor.api.Side;
import com.peltalor.api.StrategyLeg;
import com.peltalor.api.Strategy;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.comp.PriceLabel;
import com.peltalor.generalgui.ui.comp.button.PatsButton;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.GUIColors;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.settings.GUITradingSettings;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.DialogPaneUI;
import com.peltalor.util.AutoSizingLabel;
import com.peltalor.util.MutableColor;
import com.peltalor.util.Utils;
import com.peltalor.util.font.DisplayScaling;
import com.peltalor.util.font.FontFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

/**
 * Holds the styling state for one shared instance: colours, fonts and the last dialog position.
 * All public entry points are static and reach that instance through getInstance, so a
 * confirmation from any caller reopens where the previous one was closed.
 */
public class OrderConfirmation {

    /** Message bundle */
    private static final ResourceBundle bundle =
        ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    /** Default foreground lable color */
    private static final Color DEFAULT_LABEL_COLOR = new Color(0, 0, 127);

    /** Default order label color */
    private static final Color ORDER_LABEL_COLOR = new Color(0, 127, 0);

    /** Amount to offeset larger font */
    private static final float LARGER_FONT_OFFSET = 6.0f;

    /** Font for labels in the header area */
    private static final Font HEADER_LABEL_FONT =
        FontFactory.createFont(Utils.getAllowsBoldFonts() ? Font.BOLD : Font.PLAIN, 18);

    /** Order index: new order */
    private static final int NEW_ORDER = 0;

    /** Order index: order ammendment */
    private static final int AMEND_ORDER = 1;

    /** Order index: cancel order */
    private static final int CANCEL_ORDER = 2;

    /** Order index: activate order */
    private static final int ACTIVATE_ORDER = 5;
    /**
     * Order index for deactivation. Like ACTIVATE_ORDER it is only passed on as the dialog
     * modifier, and applyMouseLocation maps both of them to the add-order mouse setting through
     * its default branch.
     */
    private static final int DEACTIVATE_ORDER = 6;

    /** Order index: take order to market */
    private static final int GOTO_MARKET = 3;

    /** Broker intervention */
    private static final int BROKER_INTERVENTION_SUBMIT_ALL = 3;

    /** One day in milliseconds */
    private static final int ONE_DAY = 1000 * 60 * 60 * 24;

    /** Date format used for expiry dates */
    private static final DateFormat dateFormat =
        DateFormat.getDateInstance(DateFormat.SHORT);

    /** GUI trading settings */
    private static final GUITradingSettings tradingSettings =
        GUISettings.getTradingSettings();

    /** Singleton instance */
    private static OrderConfirmation singleton = null;

    /** Background color */
    private Color backgroundColor;

    /** Value color */
    private Color valueForeground;

    /** Side label foreground color */
    private Color sideForeground;

    /** Side label background color */
    private Color sideBackground;

    /** Label color */
    private Color labelForeground;

    /** Label fonts */
    private Font labelFont;

    /** Value fonts */
    private Font valueFont;

    /** Last dialog location used */
    private Point dialogLocation;

    /** Buy or sell ? */
    private static boolean isBuy;

    /** Reusable number formatter used to format margin amounts */
    private static NumberFormat NUMBER_FORMAT = DecimalFormat.getNumberInstance();

    /** Logger */
    private static Logger logger = Logger.getLogger(OrderConfirmation.class);

    /**
     * Ensures no nasty grouping characters.
     */
    static {
        // Turns off grouping so margin amounts render as, for example, 12345.5 rather than
        // 12,345.5. The formatter otherwise keeps its locale decimal symbol and its default
        // fraction digits.
        NUMBER_FORMAT.setGroupingUsed(false);
    }

    /**
     * Sees if the user really wants to send a new order.
     * 
     * @param order1       First order specification
     * @param order2       Second order specification
     * @param parent       Parent window
     * @param showDialog   False to only check the price bounds
     * 
     * @return True if the order is to be sent, false otherwise.
     */
    public static boolean confirmOrder(OrderSpecification order1,
        OrderSpecification order2, Component parent, boolean showDialog)
    {
        // Delegates with secondOnTop false, so the header keeps its buy/sell bar and a linked
        // order is drawn below the first one.
        return confirmNewOrder(order1, order2, parent, false, showDialog);
    }

    /**
     * Sees if the user really wants to send a new order.
     * 
     * @param order1   First order specification
     * @param order2   Second order
     * @param parent   Parent window
     * @param title    Title
     * 
     * @return True if the order is to be sent, false otherwise.
     */
    public static boolean confirmOrderWithTitle(OrderSpecification order1,
        OrderSpecification order2, Component parent, String title, boolean showDialog)
    {
        // Passes secondOnTop as true, so the header has no buy/sell bar and the second order is
        // drawn above the first with the BSConf headings. showOrderDialog sets isBuy from order1
        // before building panels whenever a parent is given.
        return getInstance(order1.getBuySell()).showOrderDialog(NEW_ORDER, title,
            order1, order2, null, parent, true, showDialog);
    }

    /**
     * Sees if the user really wants to send a new order.
     * 
     * @param order1    First order specification 
     * @param order2    Second order specification
     * @param parent    Parent window
     * @param secondOnTop        True to show the second order on top
     * 
     * @return True if the order is to be sent, false otherwise.
     */
    public static boolean confirmNewOrder(OrderSpecification order1,
        OrderSpecification order2, Component parent, boolean secondOnTop, boolean showDialog)
    {
        // getInstance recolours the shared instance for order1's side before the dialog is built.
        // The static isBuy set next must match that same side, because OrderPanel reads it for
        // margin signs and strategy leg sides.
        OrderConfirmation ordConf = getInstance(order1.getBuySell());

        // Gets the buy/sell indicator
        isBuy = order1.getBuySell() == Side.BUY;

        // Display dialog.
        return (ordConf.showOrderDialog(NEW_ORDER, getOrderTitle(order1),
            order1, order2, null, parent, secondOnTop, showDialog));
    }

    /**
     * Gets user confirmation they wish to take an order to market.
     * 
     * @param proposedOrder   Order to take to market
     * @param parent          Parent window
     * 
     * @return True if the order is to be taken to market, false otherwise.
     */
    public static boolean confirmGotoMarket(Order proposedOrder,
        Component parent, boolean showDialog)
    {
        // See if user wishes no confirmation.
        if (!tradingSettings.getDialogDisplay(GUITradingSettings.GOTO_MARKET_INDEX))
        {
            // With the go-to-market dialog switched off the call approves at once. It does not run
            // even the price bounds check that a showDialog of false would still perform.
            return true;
        }

        // Copies the live order into a specification using its working lots rather than its total
        // lots, so the confirmation shows the quantity still working.
        OrderSpecification order =
            new OrderSpecification(proposedOrder.getBuySell(),
            proposedOrder.getTradable(), proposedOrder.getOrderInfo()
            .getTraderAccount(), proposedOrder.getOrderType(),
            proposedOrder.getOrderInfo().getPrice(), proposedOrder
            .getOrderInfo().getPrice2(), proposedOrder.getOrderInfo()
            .getWorkingLots(), proposedOrder.getOrderInfo()
            .isLocalInactive(), proposedOrder.getOrderInfo()
            .getOpenClose(), proposedOrder.getOrderInfo().getGTD(),
            proposedOrder.getOrderInfo().getReference());
        // getInstance both fetches the shared instance and recolours it for this order's side, so
        // it must run before showOrderDialog builds any component.
        OrderConfirmation ordConf =
            getInstance(proposedOrder.getBuySell());

        // The long reference is not a constructor argument and must be copied separately, or the
        // panel's second-reference row would be missing.
        order.setBigReference(proposedOrder.getOrderInfo().getBigReference());

        // Display dialog.
        return (ordConf.showOrderDialog(GOTO_MARKET,
            "Goto Market", order, null, null, parent, false,
            showDialog));
    }

    /**
     * Gets user confirmation they wish to take an order as is.
     * 
     * @param proposedOrder   Order to accept as is
     * @param parent          Parent window 
     * 
     * @return True if the order is to be accepted, false otherwise.
     */
    public static boolean confirmAcceptAsIs(Order proposedOrder,
        Component parent, boolean showDialog)
    {
        // Copy order
        OrderType order2 = proposedOrder.getOrderType();
        // The order type for the copy is looked up on the tradable's exchange from the current
        // type's recommended sub-order type. The dialog therefore shows the type that accepting as
        // is would use, not the order's own type.
        Exchange exchange =
            proposedOrder.getTradable().getExchange();
        // Unlike confirmGotoMarket, this copy uses the total lots from getLots. No settings switch
        // is checked, so the dialog appears whenever showDialog is true and a parent exists.
        OrderSpecification order =
            new OrderSpecification(proposedOrder.getBuySell(),
            proposedOrder.getTradable(), proposedOrder.getOrderInfo()
            .getTraderAccount(), exchange
            .getOrderType(order2.getRecommendedSubOrderType()),
            proposedOrder.getOrderInfo().getPrice(), proposedOrder
            .getOrderInfo().getPrice2(), proposedOrder.getOrderInfo()
            .getLots(), proposedOrder.getOrderInfo()
            .isLocalInactive(), proposedOrder.getOrderInfo()
            .getOpenClose(), proposedOrder.getOrderInfo().getGTD(),
            proposedOrder.getOrderInfo().getReference());

        OrderConfirmation ordConf =
            getInstance(proposedOrder.getBuySell());

        order.setBigReference(proposedOrder.getOrderInfo().getBigReference());

        // Display dialog.
        return (ordConf.showOrderDialog(GOTO_MARKET,
            "Accept as is", order, null, null, parent, false,
            showDialog));
    }

    /**
     * Seees if the user really wants to amend an order.
     * 
     * @param proposedOrder       Order that which will be ammended 
     * @param proposedAmendment   Amendment properties
     * @param parent              Parent window
     * 
     * @return True if the order is to be amended, false otherwise.
     */
    public static boolean confirmAmendment(Order proposedOrder,
        OrderAmendment proposedAmendment, Component parent, boolean showDialog)
    {
        // Sets the shared side flag from the original order. The side is never taken from the
        // amendment, so each value below comes from the amendment when given and from the original
        // order otherwise.
        isBuy = proposedOrder.getBuySell() == Side.BUY;

        Order firstOrder = proposedOrder;

        // Declared once and reused for the OCO leg further down, where it is overwritten with that
        // leg's account.
        AbstractTradable2 acct;

        // check to see if we need to amend the account.
        if (proposedAmendment.getTraderAccount() == null)
        {
            // A null account in the amendment means unchanged, so the original account is kept.
            // The cast assumes an AbstractTradable2 because OrderPanel later computes margin
            // against this account.
            acct = (AbstractTradable2) firstOrder.getOrderInfo().getTraderAccount();
        }
        else
        {
            acct = (AbstractTradable2) proposedAmendment.getTraderAccount();
        }

        OrderType orderType;

        // check to see if we need to amend the order type.
        if (proposedAmendment.getOrderType() == null)
        {
            // The type falls back in two steps: the amendment's type, then the type held in the
            // order info, then the order's own type if the info holds none.
            orderType = firstOrder.getOrderInfo().getOrderType();
        }
        else
        {
            orderType = proposedAmendment.getOrderType();
        }

        if(orderType == null)
            orderType = firstOrder.getOrderType(); // fall back

        Price price, price2;

        // Compare the price
        if (proposedAmendment.getPrice() == null)
        {
            // A null price means the price is not being amended. For example, amending only lots
            // from 5 to 8 keeps the original price on display.
            price = firstOrder.getOrderInfo().getPrice();
        }
        else
        {
            price = proposedAmendment.getPrice();
        }

        if (proposedAmendment.getPrice2() == null)
        {
            // The second price follows the same null-means-unchanged rule. It is shown only for
            // order types that need two prices.
            price2 = firstOrder.getOrderInfo().getPrice2();
        }
        else
        {
            price2 = proposedAmendment.getPrice2();
        }

        // Simple methods to compare elements of the amendment with the original order.
        int lots =
            proposedAmendment.getLots() == -1
            ? firstOrder.getOrderInfo().getLots()
                : proposedAmendment.getLots();
            // Integer fields use -1 rather than null to mean unchanged. Lots of -1 with an
            // original of 10 shows 10, while an amendment of 12 shows 12; open/close follows the
            // same rule.
            int openClose =
                proposedAmendment.getOpenClose() == -1
                ? firstOrder.getOrderInfo().getOpenClose()
                    : proposedAmendment.getOpenClose();
                // References and the good-till date use null for unchanged, as the prices do.
                String ref =
                    proposedAmendment.getReference() == null
                    ? firstOrder.getOrderInfo().getReference()
                        : proposedAmendment.getReference();
                    String bref =
                        proposedAmendment.getBigReference() == null
                        ? firstOrder.getOrderInfo().getBigReference()
                            : proposedAmendment.getBigReference();

                        Date d =
                            proposedAmendment.getGoodTillDate() == null
                            ? firstOrder.getOrderInfo().getGTD()
                                : proposedAmendment.getGoodTillDate();

                            // Stays null unless an OCO amendment carries a second part. A null
                            // linked spec makes showOrderDialog draw a single order panel.
                            OrderSpecification spec2 = null;

                        // Contruct details of the order that is about to be ammended
                        OrderSpecification spec1 =
                            new OrderSpecification(firstOrder.getBuySell(),
                            firstOrder.getTradable(), acct,
                            orderType, price, price2, lots,
                            firstOrder.getOrderInfo().isLocalInactive(),
                            openClose, d, ref);

                        // Set after construction because the constructor takes only the short
                        // reference.
                        spec1.setBigReference(bref);

                        // Construct details of linked order (if present)
                        if(firstOrder.getOrderType().isOCO())
                        {
                            // For OCO orders the linked side comes from the amendment's
                            // second-order part. If that part is null, the dialog shows only the
                            // first order.
                            OrderAmendment ocoOrder =
                                proposedAmendment.getOcoOrder2Amendment();

                            if (ocoOrder != null)
                            {
                                // Sub-object index 1 is taken as the opposite OCO order, and it
                                // supplies the fallback price and account. The order must have at
                                // least two sub-objects, or get(1) throws.
                                Order orders = firstOrder.getSubObjects().get(1);

                                if(ocoOrder.getPrice() == null)
                                    price = orders.getOrderInfo().getPrice();
                                else
                                    price = proposedAmendment.getOcoOrder2Amendment().getPrice();

                                if(ocoOrder.getTraderAccount() == null)
                                    acct = (AbstractTradable2) orders.getOrderInfo().getTraderAccount();
                                else
                                    acct= (AbstractTradable2) proposedAmendment.getOcoOrder2Amendment().getTraderAccount();

                                // The linked spec reuses the first order's side, lots, inactive
                                // flag and good-till date. It takes its second price, open/close
                                // flag and reference directly from the OCO amendment, with no
                                // unchanged fallback.
                                spec2 =
                                    new OrderSpecification(firstOrder.getBuySell(),
                                    firstOrder.getSubObjects().get(1).getTradable(), acct,
                                    firstOrder.getSubObjects().get(1).getOrderType(), price,
                                    ocoOrder.getPrice2(), lots,
                                    firstOrder.getOrderInfo().isLocalInactive(),
                                    ocoOrder.getOpenClose(), d,
                                    ocoOrder.getReference());

                                // Attaching the linked spec makes showOrderDialog treat the order
                                // as wholesale. That can hide the lots row on the second panel in
                                // JTrader sessions.
                                spec1.setOcoOppOrderSpecification(spec2);
                                spec1.setBigReference(ocoOrder.getBigReference());

                            }
                        }
                        // Display dialog.
                        return (getInstance(firstOrder.getBuySell())
                        .showOrderDialog(AMEND_ORDER,
                        bundle.getString("ConfAmendText"), spec1,
                        spec2,
                        firstOrder.getOrderInfo().getShortId(),
                            parent, false, showDialog));
    }

    /**
     * Seees if the user really wants to amend multiple orders.
     * 
     * @param proposedOrders List of orders that which will be ammended 
     * @param proposedOrder2 Amendment properties
     * @param parent         Parent window
     * 
     * @return True if the order is to be amended, false otherwise.
     */
    public static boolean confirmAmendments(List proposedOrders,
        OrderAmendment proposedOrder2, Component parent, boolean showDialog)
    {
        // Null or empty input returns false without showing anything, so the caller sees the
        // amendment as not confirmed.
        if (proposedOrders == null || proposedOrders.size() == 0)
        {
            return (false);
        }

        // If only one order use the single confirm dialog.
        if (proposedOrders.size() == 1)
        {
            // A one-order list goes through confirmAmendment, which adds the OCO handling and the
            // order id row that this multi-order path leaves out.
            return (confirmAmendment((Order) proposedOrders.get(0),
                proposedOrder2, parent, showDialog));
        }

        // As we have multiple orders, use the first one for the details.
        Order firstOrder = (Order)proposedOrders.get(0);

        // Gets buy/sell indicator.
        isBuy = firstOrder.getBuySell() == Side.BUY;

        // The first order supplies every unchanged field; differences among the other selected
        // orders are not shown.
        AbstractTradable2 acct;

        // check to see if we need to amend the account.
        if (proposedOrder2.getTraderAccount() == null)
        {
            acct = (AbstractTradable2) firstOrder.getOrderInfo().getTraderAccount();
        }
        else
        {
            acct = (AbstractTradable2) proposedOrder2.getTraderAccount();
        }

        Price price, price2;

        // Compare the price
        if (proposedOrder2.getPrice() == null)
        {
            price = firstOrder.getOrderInfo().getPrice();
        }
        else
        {
            price = proposedOrder2.getPrice();
        }

        if (proposedOrder2.getPrice2() == null)
        {
            price2 = firstOrder.getOrderInfo().getPrice2();
        }
        else
        {
            price2 = proposedOrder2.getPrice2();
        }

        // Open/close uses -1 for unchanged. Lots are not taken from the amendment here; the loop
        // below totals the current lots of all selected orders.
        int openClose =
            proposedOrder2.getOpenClose() == -1
            ? firstOrder.getOrderInfo().getOpenClose()
                : proposedOrder2.getOpenClose();
            int lots = 0;

            // Collate lots
            for (int loopCounter = 0;
            loopCounter < proposedOrders.size();
            loopCounter++)
            {
                // Sums total lots across the selection. For example, orders of 2, 3 and 5 lots
                // show 10 on the panel, and that total feeds the margin figure.
                lots += ((Order) proposedOrders.get(loopCounter))
                .getOrderInfo().getLots();
            }

            // Construct details of the order that is about to be ammended (use first order).
            OrderSpecification spec1 =
                new OrderSpecification(firstOrder.getBuySell(),
                firstOrder.getTradable(), acct, firstOrder.getOrderType(),
                price, price2, lots,
                firstOrder.getOrderInfo().isLocalInactive(),
                openClose,
                firstOrder.getOrderInfo().getGTD(),
                firstOrder.getOrderInfo().getReference());

            // Only the first order's long reference is shown.
            spec1.setBigReference(firstOrder.getOrderInfo().getBigReference());

            // When this dialog is switched off, the amendments are approved with no price bounds
            // check. Otherwise MessageFormat puts the order count into ConfMultipleAmendText, for
            // example 3 for three selected orders, and the first order's combined spec is shown.
            if (tradingSettings.getDialogDisplay(AMEND_ORDER))
            {
                // Display dialog.
                return (getInstance(firstOrder.getBuySell())
                .showSingleOrderDialog(AMEND_ORDER, MessageFormat
                .format(bundle
                .getString("ConfMultipleAmendText"),
                new Object[]
                    {
                    Integer.valueOf(
                        proposedOrders.size())
                    }), spec1, firstOrder, parent,
                    showDialog));
            }

            // If no dialog then return true
            return (true);
    }

    /**
     * Seees if the user really wants to cancel an order.
     * 
     * @param proposedOrder    Order that which will be cancelled
     * @param parent           Parent window
     * 
     * @return True if the order is to be cancalled, false otherwise.
     */
    public static boolean confirmCancel(Order proposedOrder,
        Component parent)
    {
        // Check if they have switched off cancel order dialog
        if (!tradingSettings.getDialogDisplay(GUITradingSettings.PULL_ORDER_INDEX))
        {
            // When the pull-order dialog is off, the cancel is approved at once. Otherwise the
            // dialog is always shown because showDialog is fixed to true, and actionApproved skips
            // the price check for CANCEL_ORDER.
            return (true);
        }

        // Show dialog
        return (getInstance(proposedOrder.getBuySell())
        .showOrderDialog(
        CANCEL_ORDER,
        bundle.getString("ConfCancelText"),
        createOrderSpec(proposedOrder),
        null,
        proposedOrder.getOrderInfo().getShortId(),
        parent, false, true));
    }

    /**
     * Seees if the user really wants to activate/deactivate an order
     * 
     * @param isActive         True to activate, false to deactivate
     * @param proposedOrder    Order that which will be activated or deactivated
     * @param parent           Parent window
     * 
     * @return True if the order is to be activated or deactivated, false otherwise.
     */
    public static boolean confirmActivation(boolean isActive,
        Order proposedOrder, Component parent)
    {
        // Check if they have switched off the activation dialog
        if (!GUISettings.getDisplaySettings().isConfirmActivation())
        {
            // Activation is gated by a display settings switch, not by the trading settings dialog
            // indexes that the other entry points use.
            return true;
        }

        // Show dialog
        return getInstance(proposedOrder.getBuySell()).showOrderDialog(
            isActive ? ACTIVATE_ORDER : DEACTIVATE_ORDER,
            isActive
                ? bundle.getString("ConfActivateText")
                : bundle.getString("ConfDeactivateText"),
            createOrderSpec(proposedOrder),
            null,
            proposedOrder.getOrderInfo().getShortId(),
            parent,
            false,
            true);
    }

    /** Check price bounds */
    private static boolean checkPriceBounds(OrderSpecification order,
        Component parent)
    {
        // Orders without a price pass the check. So do tradables whose configured bound is zero or
        // negative.
        Price price = order.getPrice();

        if(price!=null)
        {
            Tradable trad =
                order.getTradable();

            // Get order price bounds
            int bounds =
                GUISettings.getContractSettings().getPriceCheck(trad);

            // bounds is a tick count from the contract settings. For example, bounds 4 accepts
            // prices from four ticks below to four ticks above the reference price.
            if(bounds>0)
            {
                // Gets last price
                Price last =
                    trad.getBookEntry(5,false);

                // Book entry 5 is tried first as the reference price, and entry 29 only when 5 is
                // missing or has zero volume. An entry with zero volume is discarded, which leaves
                // no reference.
                if(last==null||
                    last.getVolume()==0)
                {
                    last =
                        trad.getBookEntry(29,false);

                    if(last!=null&&
                        last.getVolume()==0)
                    {
                        last =
                            null;
                    }
                }

                if(last==null)
                {
                    // With no reference price the user is asked whether to go on, and only a
                    // return of 0 from the confirm dialog lets the order through.
                    if(DialogPane.showConfirmDialog(parent,
                        bundle.getString("OrderNoLastPrice"),
                        bundle.getString("OrderPriceTitle"),
                        0,
                        2)==
                            0)
                    {
                        return (true);
                    }

                    return (false);
                }

                // Calculate price bounds
                Price upper =
                    last.addTicks(bounds);

                // The bounds are built with addTicks, so they follow the tradable's tick size
                // rather than a fixed amount.
                Price lower =
                    last.addTicks(-bounds);

                // Check price against bounds
                double level =
                    price.getValue();

                // The comparison is on numeric values and inclusive, so a price exactly on a bound
                // passes. With a reference of 100.0, a tick of 0.5 and bounds 4, the range is 98.0
                // to 102.0, and 102.5 triggers the warning.
                if(level<lower.getValue()||
                    level>upper.getValue())
                {
                    // Price, lower and upper fill the OrderPriceBounds placeholders in that order.
                    Object[] objects =
                        new Object[]
                        {
                        price,
                        lower,
                        upper
                        };

                    if(DialogPane.showConfirmDialog(parent,
                        MessageFormat.format(bundle.getString("OrderPriceBounds"),objects),
                        bundle.getString("OrderPriceTitle"),
                        0,
                        2)==
                            0)
                    {
                        return (true);
                    }

                    return (false);
                }
            }
        }

        // Reached when there is no price, no positive bound, or the price lies inside the range.
        return (true);
    }

    /** 
     * Returns confirmation.
     */
    private boolean showOrderDialog(final int orderModifier, final String title,
        final OrderSpecification order, final OrderSpecification linked,
        String orderId, Component parent, boolean secondOnTop, boolean showDialog)
    {
        // Wholesale is set when the spec has an OCO opposite or a wholesale order type. It only
        // affects whether lots show on the second panel.
        boolean isWholeSale = false;

        // Confirm dialog
        if(order.getOcoOppOrderSpecification()!=null||
            (order.getOrderType()!=null&&
                order.getOrderType().isWholeSale()))
        {
            isWholeSale = true;
        }

        // Only price check
        if(!showDialog)
        {
            // With showDialog false nothing is drawn. The result is just the bounds check, which
            // may still pop up its own warning.
            return (checkPriceBounds(order,parent));
        }

        // Without a parent component no dialog is built and the order is approved, without the
        // price check as well.
        if (parent != null)
        {
            // Pass through buy sell indicator
            isBuy = (order.getBuySell() == Side.BUY);

            // Build up header panel.
            JPanel content = new JPanel(new BorderLayout());
            // Background and value colours come from the fields that getInstance refreshed for
            // this side, so callers must get the instance through getInstance first.
            content.setBackground(backgroundColor); 

            JPanel header = new JPanel(new BorderLayout());
            header.setBackground(backgroundColor); 

            JLabel label =
                new JLabel(title, JLabel.CENTER);

            label.setFont(HEADER_LABEL_FONT);
            label.setForeground(valueForeground);
            label.setBorder(
                BorderFactory.createEmptyBorder(1, 1, 1, 1));
            header.add(label, BorderLayout.NORTH);

            // The buy/sell bar is left out when the second order is on top, because each of the
            // two panels then carries its own coloured heading.
            if (!secondOnTop)
            {
                label = new JLabel(bundle.getString(isBuy
                            ? "BuyText"
                                : "SellText"), JLabel.CENTER);

                // Change the colors for the buy/sell in the
                // header area so that they match the other
                // colors on the page.
                label.setBackground(sideBackground);
                label.setForeground(sideForeground);
                label.setOpaque(true);
                label.setBorder(
                    BorderFactory.createLoweredBevelBorder());
                header.add(label, BorderLayout.CENTER);
            }

            content.add(header, BorderLayout.NORTH);

            // This is a single order.
            if (linked == null)
            {
                // Setup order panel
                OrderPanel orderPanel =
                    new OrderPanel(orderModifier,
                    order,orderId,1,isWholeSale);
                // A single order gets one panel numbered 1, so the JTrader lots hiding, which
                // needs panel number 2, never applies.
                orderPanel.setBorder(
                    BorderFactory.createCompoundBorder(
                        BorderFactory.createRaisedBevelBorder(),
                        BorderFactory.createEmptyBorder(8,0,8,0)));

                // Add to window.
                content.add(orderPanel, BorderLayout.CENTER);
            }
            else
            {
                // Linked orders
                JPanel orderPanel =
                    new JPanel(new BorderLayout());
                orderPanel.setBackground(backgroundColor);

                // Setup first order panel.
                JPanel firstPanel =
                    new JPanel(new BorderLayout());

                firstPanel.setBackground(backgroundColor);
                firstPanel.setBorder(
                    BorderFactory.createEtchedBorder());

                // In second-on-top mode the headings use the BSConf texts with display colours 105
                // and 103. Otherwise both headings use the fixed green ORDER_LABEL_COLOR.
                if (secondOnTop)
                {
                    label =
                        new JLabel(bundle.getString("BSConfFirstOrder"), JLabel.CENTER);

                    label.setForeground(GUISettings.getDisplaySettings().getColor(105));
                }
                else
                {
                    label =
                        new JLabel(bundle.getString("ConfFirstOrder"), JLabel.CENTER);

                    label.setForeground(ORDER_LABEL_COLOR);
                }

                label.setFont(HEADER_LABEL_FONT);
                firstPanel.add(label, BorderLayout.NORTH);
                firstPanel.add(new OrderPanel(orderModifier,
                    order,orderId,1,isWholeSale),BorderLayout.CENTER);

                // Now show linked order
                JPanel secondPanel =
                    new JPanel(new BorderLayout());

                secondPanel.setBackground(backgroundColor);
                secondPanel.setBorder(
                    BorderFactory.createEtchedBorder());

                if (secondOnTop)
                {
                    label =
                        new JLabel(
                        bundle.getString("BSConfSecondOrder"), JLabel.CENTER);

                    label.setForeground(GUISettings.getDisplaySettings().getColor(103));
                }
                else
                {
                    label =
                        new JLabel(
                        bundle.getString("ConfSecondOrder"), JLabel.CENTER);

                    label.setForeground(ORDER_LABEL_COLOR);
                }

                label.setFont(HEADER_LABEL_FONT);
                secondPanel.add(label, BorderLayout.NORTH);
                // The linked order is built as panel number 2, with the same modifier and order id
                // as the first.
                secondPanel.add(new OrderPanel(orderModifier,
                    linked,orderId,2,isWholeSale),BorderLayout.CENTER);

                // In this mode BorderLayout places the linked panel NORTH and the first panel
                // SOUTH, so the linked order reads first.
                if (secondOnTop)
                {
                    orderPanel.add(firstPanel, BorderLayout.SOUTH);
                    orderPanel.add(secondPanel, BorderLayout.NORTH);
                }
                else
                {
                    orderPanel.add(firstPanel, BorderLayout.NORTH);
                    orderPanel.add(secondPanel, BorderLayout.SOUTH);
                }

                orderPanel.setBorder(
                    BorderFactory.createCompoundBorder(
                        BorderFactory.createRaisedBevelBorder(),
                        BorderFactory.createEmptyBorder(8,0,8,0)));

                // Add to window.
                content.add(orderPanel, BorderLayout.CENTER);
            }

            // Create pane to show dialog
            DialogPane pane =
                new DialogPane(content, -1, -1,
                    null, new Object[]
                        {
                    DialogPane.YES_BUTTON,DialogPane.NO_BUTTON

                        }, DialogPane.YES_BUTTON)
                        {
                    // Runs when Yes is pressed. Returning 1 keeps the dialog open after the user
                    // rejects a bounds warning, and returning 0 lets it close. Cancels skip the
                    // check.
                    @Override
                    public int actionApproved(){
                        if(orderModifier!=CANCEL_ORDER)
                        {
                            // Keep the dialog open if the price is rejected
                            if(!checkPriceBounds(order,this))
                            {
                                return (1);
                            }
                        }

                        return (0);
                    }
                        };

                        // The UI is kept so its button components can be styled now and its
                        // highlight cleared after the dialog closes.
                        final DialogPaneUI paneUI =
                            (DialogPaneUI)pane.getUI();

                        // Sets colors of verify buttons
                        JComponent[] components =
                            paneUI.getButtonComponents();

                        // Only buttons get the trade style; any other component the pane UI
                        // returns is left unchanged.
                        for(int i=0;i<components.length;i++)
                        {
                            if(components[i] instanceof AbstractButton)
                            {
                                PatsButton.installTradeStyle((AbstractButton)components[i],
                                    null);
                            }
                        }

                        // Mouse placement is set on the pane before the dialog is created and
                        // shown.
                        applyMouseLocation(pane,orderModifier);

                        // Create dialog
                        JDialog tradingDialog =
                            pane.createDialog(parent,bundle.getString("ConfTitle"));

                        // Setup dialog
                        if(dialogLocation!=null)
                        {
                            // Reuses the location cached from the previous confirmation of either
                            // kind. After the dialog closes, its location is stored back and the
                            // pane value is compared with YES_BUTTON, so closing any other way
                            // counts as No. The dialog is then disposed and the pane message
                            // cleared.
                            tradingDialog.setLocation(dialogLocation);
                        }

                        // Show dialog and wait.
                        tradingDialog.setVisible(true);

                        // Cache position
                        dialogLocation =
                            tradingDialog.getLocation();

                        // Get value.
                        boolean confirm =
                            (pane.getValue()==DialogPane.YES_BUTTON);

                        // Remove highlight
                        paneUI.clearHighlight();

                        // Dispose of and clear confirmation dialog.
                        tradingDialog.dispose();

                        // Clear dialog
                        pane.setMessage(null);

                        // Return confirmed or not
                        return (confirm);
        }

        // Return confirmation
        return (true);
    }

    /** 
     * Returns confirmation.
     */
    private boolean showSingleOrderDialog(int orderModifier,
        String title, final OrderSpecification order, final Order linked, Component parent, boolean showDialog)
    {
        // Single-panel variant used for multi-order amendments. Wholesale comes only from an OCO
        // opposite, there is no order id row, the buy/sell bar is always shown, and the buttons
        // get no trade styling.
        boolean isWholeSale = false;

        // Confirm dialog
        if(order.getOcoOppOrderSpecification()!=null)
        {
            isWholeSale = true;
        }

        // Only price check
        if(!showDialog)
        {
            // As in showOrderDialog, only the bounds check runs when no dialog is wanted.
            return (checkPriceBounds(order,parent));
        }

        // With no parent the amendment is approved without a price check.
        if (parent != null)
        {
            // Pass through buy sell indicator
            isBuy = (order.getBuySell() == Side.BUY);

            // Build up header panel.
            JPanel content = new JPanel(new BorderLayout());
            content.setBackground(backgroundColor); 

            JPanel header = new JPanel(new BorderLayout());
            header.setBackground(backgroundColor); 

            JLabel label =
                new JLabel(title, JLabel.CENTER);

            label.setFont(HEADER_LABEL_FONT);
            label.setForeground(valueForeground);
            label.setBorder(
                BorderFactory.createEmptyBorder(1, 1, 1, 1));
            header.add(label, BorderLayout.NORTH);

            label = new JLabel(bundle.getString(isBuy
                        ? "BuyText"
                            : "SellText"), JLabel.CENTER);

            // Change the colors for the buy/sell in the
            // header area so that they match the other
            // colors on the page.
            label.setBackground(sideBackground);
            label.setForeground(sideForeground);
            label.setOpaque(true);
            label.setBorder(
                BorderFactory.createLoweredBevelBorder());
            header.add(label, BorderLayout.CENTER);

            content.add(header, BorderLayout.NORTH);


            // Setup order panel
            OrderPanel orderPanel =
                new OrderPanel(orderModifier,
                order,null,1,isWholeSale);
            orderPanel.setBorder(
                BorderFactory.createCompoundBorder(
                    BorderFactory.createRaisedBevelBorder(),
                    BorderFactory.createEmptyBorder(8,0,8,0)));

            // Add to window.
            content.add(orderPanel, BorderLayout.CENTER);

            // Create pane to show dialog
            DialogPane pane =
                new DialogPane(content, -1, -1,
                    null, new Object[]
                        {
                    DialogPane.YES_BUTTON,DialogPane.NO_BUTTON

                        }, DialogPane.YES_BUTTON)
                        {
                    // Same approval hook as in showOrderDialog. Here the check uses the combined
                    // spec built from the first order's price.
                    @Override
                    public int actionApproved(){
                        if(orderModifier!=CANCEL_ORDER)
                        {
                            // Keep the dialog open if the price is rejected
                            if(!checkPriceBounds(order,this))
                            {
                                return (1);
                            }
                        }

                        return (0);
                    }
                        };

                        final DialogPaneUI paneUI =
                            (DialogPaneUI)pane.getUI();

                        applyMouseLocation(pane,orderModifier);

                        // Create dialog
                        JDialog tradingDialog =
                            pane.createDialog(parent,bundle.getString("ConfTitle"));

                        // Setup dialog
                        if(dialogLocation!=null)
                        {
                            // dialogLocation is shared with showOrderDialog, so both dialog kinds
                            // open at the last position used. The result is true only when the
                            // pane value is YES_BUTTON.
                            tradingDialog.setLocation(dialogLocation);
                        }

                        // Show dialog and wait.
                        tradingDialog.setVisible(true);

                        // Cache position
                        dialogLocation =
                            tradingDialog.getLocation();

                        // Get value.
                        boolean confirm =
                            (pane.getValue()==DialogPane.YES_BUTTON);

                        // Remove highlight
                        paneUI.clearHighlight();

                        // Return confirmation
                        return (confirm);
        }

        // Return confirmation
        return (true);
    }

    /**
     * Returns singleton
     */
    private static OrderConfirmation getInstance(Side side)
    {        
        // Create new instance if necessary
        if (singleton == null)
        {
            // Created lazily on first use and then reused for every confirmation, which is how
            // dialogLocation survives between calls.
            singleton = new OrderConfirmation();
        }

        // Update color references
        singleton.updateColors(side);

        // Return singleton
        return (singleton);
    }

    /**
     * Update color references.
     */
    private void updateColors(Side side)
    {
        // This local isBuy shadows the static field. The method only reads the side argument and
        // leaves the shared flag alone.
        boolean isBuy = (side == Side.BUY);

        // Updates current references
        Color labelColor = GUISettings.getDisplaySettings().getDefaultColor(isBuy
            ? 100
                : 102);

        // Buy and sell use paired display colour keys. Colours are reread from the current
        // settings on every call, so a settings change shows on the next dialog.
        valueForeground = GUISettings.getDisplaySettings().getColor(isBuy
            ? 100
                : 102);

        backgroundColor = GUISettings.getDisplaySettings().getColor(isBuy
            ? 99
                : 101);

        sideBackground = GUISettings.getDisplaySettings().getColor(isBuy
            ? 103
                : 105);

        // After the side colours, labels fall back to dark blue when the configured value colour
        // equals that key's default; otherwise labels reuse the value colour. Fonts are rebuilt
        // too: values use the default font grown by LARGER_FONT_OFFSET, so a 12 point default
        // gives 18 point values.
        sideForeground = GUISettings.getDisplaySettings().getColor(isBuy
            ? 104
                : 106);

        // Checks whether label color matches key color
        labelForeground =
            valueForeground.equals(labelColor)
            ? DEFAULT_LABEL_COLOR
                : valueForeground;

        // Find label font
        labelFont =
            GUISettings.getDisplaySettings().getDefaultFont();

        // Creates value font
        valueFont =
            labelFont.deriveFont(labelFont.getSize()+LARGER_FONT_OFFSET);
    }

    /**
     * Creates an order specification.
     */
    private static OrderSpecification createOrderSpec(Order order)
    {
        // For orders in state 15 use the full quantity rather
        // than the working quantity.
        OrderInfo oi =
            order.getOrderInfo();
        
        // For example, with 10 total lots and 6 working lots the dialog shows 6, or 10 when the
        // order is in state 15.
        int lots =
            oi.getWorkingLots();
        
        if(oi.getOrderState()==15)
        {
            lots =
                oi.getLots();
        }

        // The spec always sets the inactive flag to false and open/close to 0, whatever the order
        // holds.
        OrderSpecification spec =
            new OrderSpecification(order.getBuySell(),
            order.getTradable(),
                oi.getTraderAccount(),
                order.getOrderType(),
                oi.getPrice(),
                oi.getPrice2(),
                lots,
                false,
                0,
                oi.getGTD(),
                oi.getReference());

        // The long reference is copied separately because the constructor takes only the short
        // one.
        spec.setBigReference(oi.getBigReference());

        return (spec);
    }

    /**
     * Sets where the mouse is placed when the dialog is shown.
     */
    private void applyMouseLocation(DialogPane pane, int orderModifier)
    {
        // Map the order modifier onto the trading settings dialog index
        int dialogIndex;

        // Activation, deactivation and new orders all fall through to the add-order index.
        switch (orderModifier)
        {
        case AMEND_ORDER:
            dialogIndex = GUITradingSettings.AMEND_ORDER_INDEX;
            break;
        case CANCEL_ORDER:
            dialogIndex = GUITradingSettings.PULL_ORDER_INDEX;
            break;
        case GOTO_MARKET:
            dialogIndex = GUITradingSettings.GOTO_MARKET_INDEX;
            break;
        default:
            dialogIndex = GUITradingSettings.ADD_ORDER_INDEX;
            break;
        }

        // An unrecognised mouse setting leaves the pane's own default placement unchanged.
        switch (tradingSettings.getMouseButton(dialogIndex))
        {
        case GUITradingSettings.MOUSE_CENTER_BUTTON:
            pane.setMouseLocation(DialogPane.CENTER_MOUSE);
            break;
        case GUITradingSettings.MOUSE_YES_BUTTON:
            pane.setMouseLocation(DialogPane.YES_BUTTON);
            break;
        case GUITradingSettings.MOUSE_NO_BUTTON:
            pane.setMouseLocation(DialogPane.NO_BUTTON);
            break;
        default:
            break;
        }
    }

    /**
     * Returns the dialog title for a new order.
     */
    private static String getOrderTitle(OrderSpecification order)
    {
        OrderType orderType = order.getOrderType();

        if (orderType != null)
        {
            // Order type ids 42 to 45 each have a dedicated title key. Any other id, or a null
            // type, falls back to the new or new-inactive text chosen by the spec's inactive flag.
            switch (orderType.getOrderTypeId())
            {
            case 42:
                return bundle.getString("ConfirmSendCross");
            case 43:
                return bundle.getString("ConfirmSendBasis");
            case 44:
                return bundle.getString("ConfirmSendBlock");
            case 45:
                return bundle.getString("ConfirmSendAgainstActuals");
            default:
                break;
            }
        }

        return bundle.getString(order.isInactive() ? "ConfNewInactiveText" : "ConfNewText");
    }

    /**
     * Protection confirmation panel.
     */
    private class ConfirmPanel extends JPanel
    {
        /** The confirm Panel */
        public ConfirmPanel(ProtectionSettings pSettings, Tradable trad,
            AbstractTradable2 account, boolean isActive)
        {
            // Protection summary built from the net position in the tradable's book view for the
            // account. isActive switches the headings to the automatic wording and suppresses the
            // price lines.
            buildGui(pSettings,trad,account,isActive);
        }

        public ConfirmPanel(ProtectionSettings pSettings, Tradable trad,
            AbstractTradable2 account)
        {
            // The three-argument form is the non-active case.
            buildGui(pSettings,trad,account,false);
        }

        private void buildGui(ProtectionSettings pSettings, Tradable trad,
            AbstractTradable2 account, boolean isActive)
        {
            setBackground(Color.LIGHT_GRAY);

            // buildSpacer must run first, because northPanel, centrePanel and southPanel all add
            // or recolour SPACER and SPACER2, which would otherwise still be null. centrePanel
            // also runs before southPanel, so southPanel's recolouring wins where both touch
            // SPACER2.
            buildSpacer(trad,account);

            JPanel top=northPanel(isActive);
            JPanel centre= centrePanel(pSettings,trad,account,isActive);
            JPanel bottom = southPanel(trad,account,pSettings,isActive);

            // The child panels are made transparent so the light grey background set above shows
            // through.
            top.setOpaque(false);
            centre.setOpaque(false);
            bottom.setOpaque(false);

            JPanel jp = new JPanel(new BorderLayout());
            jp.add(top,BorderLayout.NORTH);
            jp.add(centre,BorderLayout.CENTER);
            jp.add(bottom,BorderLayout.SOUTH);
            jp.setOpaque(false);

            // Minimum widths are set after the children exist so they match this panel's minimum
            // width. SPACER2 takes its minimum height from SPACER.
            SPACER.setMinimumSize(new Dimension(
                getMinimumSize().width, SPACER.getMinimumSize().height));
            SPACER2.setMinimumSize(new Dimension(
                getMinimumSize().width, SPACER.getMinimumSize().height));

            add(jp);
        }

        private void buildSpacer(Tradable t, AbstractTradable2 account)
        {
            // The placeholder text is painted in the same colour as the background, so SPACER
            // shows as a plain coloured bar whose height comes from the text.
            SPACER = new JLabel("aaaaaa", SwingConstants.CENTER);
            SPACER.setBackground(spacer);
            SPACER.setForeground(spacer);
            SPACER.setOpaque(true);
            SPACER.setBorder(
                BorderFactory.createLoweredBevelBorder());

            // Get side of market
            boolean markBuy = (t.getBookView(account).getBuyCount() - t.getBookView(account).getSellCount() <= 0);

            // Build labels for top cell.
            if(markBuy)
            {
                // A net position of zero or less (buy count minus sell count) selects the Buy text
                // and buy colours, and a long position selects Sell. For example, 3 bought and 5
                // sold gives -2, so Buy.
                SPACER2 = new JLabel(bundle.getString("BuyText"),
                    SwingConstants.CENTER);
            }
            else 
            {
                SPACER2 = new JLabel(bundle.getString("SellText"),
                    SwingConstants.CENTER);
            }

            // Change the colors for the buy/sell in the
            // header area so that they match the other
            // colors on the page.
            MutableColor bgColor =
                GUISettings.getDisplaySettings().getColorScheme(markBuy
                    ? 103
                        : 105);

            MutableColor fgColor =
                GUISettings.getDisplaySettings().getColorScheme(markBuy
                    ? 104
                        : 106);

            // Schemes 103/104 and 105/106 are the same keys updateColors uses for the order dialog
            // side bar.
            SPACER2.setBackground(bgColor);
            SPACER2.setForeground(fgColor);
            SPACER2.setHorizontalAlignment(SwingConstants.CENTER);
            SPACER2.setOpaque(true);
            SPACER2.setBorder(
                BorderFactory.createLoweredBevelBorder());

        }

        private JPanel southPanel(Tradable trad, AbstractTradable2 acc, ProtectionSettings pSettings, boolean isActive)
        {
            JLabel right,left;

            // side and prices
            int side = trad.getBookView(acc).getBuyCount() - trad.getBookView(acc).getSellCount();

            // Active mode forces side to 0, so no price lines are built and the bar is recoloured
            // below.
            if(isActive)
            {
                side = 0;
            }

            // Get side of market and corresponding prices
            boolean markBuy = (side <= 0);

            // type is the protection order type's full name, and posSize is the absolute net
            // position, so -4 gives 4 lots. Prices are offsets from the account's average price,
            // converted through the tradable status.
            String type = trad.getExchange().getOrderType(pSettings.getOrderType()).getFullDisplayName();
            int posSize = Math.abs((trad.getBookView(acc).getBuyCount() - trad.getBookView(acc).getSellCount()));
            Price bestQ = trad.getStatus().toPrice(
                trad.getBookView(acc).getAveragePrice());

            String limit =bundle.getString("ProLimit")+" ";
            String stop = type+" ";
            String ord = bundle.getString("ProOrder");
            String end = " "+
                bundle.getString("Profor")+
                " "+
                posSize+
                " "+
                bundle.getString("Prolots")+" ";

            // Profit and loss lock-ins are tick counts applied with addTicks.
            int lPrice = pSettings.getProfitLockin();
            int sPrice = pSettings.getLossLockin();
            // Building Prices
            if(side != 0)
            {
                // In the markBuy branch, the stop text ends with the average plus the profit
                // lock-in and the limit text with the average minus the loss lock-in. The other
                // branch puts the average plus the loss lock-in on the limit text and the average
                // minus the profit lock-in on the stop text. For example, an average of 100, a
                // tick of 1, profit 10 and loss 5 give stop 110 and limit 95 when markBuy.
                if(markBuy)
                { 
                    limit += ord + end;
                    stop += ord + end;
                    Price lp = bestQ.addTicks(lPrice);
                    Price sp = bestQ.addTicks(sPrice*-1);
                    stop += lp.getDisplayString();
                    limit += sp.getDisplayString();
                }
                else
                {
                    limit += ord + end;
                    stop += ord + end;
                    Price lp = bestQ.addTicks(sPrice);
                    Price sp = bestQ.addTicks(lPrice*-1);
                    stop += sp.getDisplayString();
                    limit += lp.getDisplayString();
                }
            }
            else
            {
                // With no position, or in active mode, the side bar loses its side colours and
                // becomes black text on the spacer colour. Only the non-active case replaces its
                // text with the no-position message, and limit and stop keep just their prefixes.
                SPACER2.setBackground(spacer);
                SPACER2.setForeground(Color.BLACK);
                if(!isActive){SPACER2.setText(bundle.getString("ProNoPos"));}
                SPACER2.setHorizontalAlignment(SwingConstants.CENTER);

            }

            // Build up lables in center area.
            right = new JLabel(limit,SwingConstants.CENTER);
            right.setFont(valueFont);
            left = new JLabel(stop,SwingConstants.CENTER);
            left.setFont(valueFont);

            // The grid has three rows but only two labels, so the third row stays empty.
            JPanel jp = new JPanel(new GridLayout(3,1));
            jp.add(right);
            jp.add(left);

            jp.setOpaque(false);
            return jp;
        }

        private JPanel centrePanel(ProtectionSettings pSettings, Tradable trad, AbstractTradable2 account, boolean isActive)
        {
            String ticks = " "+bundle.getString("Proticks");

            // Four label/value rows are added in row-major order: the heading with exchange,
            // commodity and symbol separated by backslashes, then the account, the profit lock-in
            // ticks and the loss lock-in ticks.
            JPanel jp = new JPanel(new GridLayout(4,2));
            JLabel top =new JLabel("");
            top.setBackground(jp.getBackground());
            JLabel right,left1,left,right1,right2,left2,middle,left3;
            String onString;

            if(isActive){onString = bundle.getString("ProAutoOn");}
            else {onString = bundle.getString("ProPosOn");}

            right = new JLabel(onString+" ",SwingConstants.RIGHT);

            left =  new JLabel(trad.getExchange()+"\\"+trad.getCommodity2()+"\\"+trad.getSymbol2());
            right1 = new JLabel(bundle.getString("Proforac")+" ",SwingConstants.RIGHT);
            left1=  new JLabel(account.getFullDisplayName());
            right2 = new JLabel(bundle.getString("ProTPA")+" ",SwingConstants.RIGHT);
            left2=  new JLabel(pSettings.getProfitLockin()+ticks);
            left3 = new JLabel(bundle.getString("ProSLA")+" ",SwingConstants.RIGHT);
            middle = new JLabel(pSettings.getLossLockin()+ticks);

            jp.add(right);
            jp.add(left);
            jp.add(right1);
            jp.add(left1);
            jp.add(right2);
            jp.add(left2);
            jp.add(left3);
            jp.add(middle);
            jp.setOpaque(false);
            JPanel centre = new JPanel(new BorderLayout());
            centre.add(jp,BorderLayout.CENTER);

            // In active mode SPACER2 gets new text with its foreground equal to its background.
            // southPanel runs after this and then sets the foreground to black.
            if(isActive) {
                SPACER2.setText("Order Types:");
                SPACER2.setBackground(spacer);
                SPACER2.setForeground(spacer);
            }

            // SPACER2 ends this section as its footer, under the label grid.
            centre.add(SPACER2,BorderLayout.SOUTH);
            return centre;
        }

        private JPanel northPanel(boolean isActive)
        {
            JPanel north = new JPanel(new BorderLayout());
            //set label
            JLabel northLabel;
            // The heading text depends on active mode, and SPACER goes under it as a coloured bar.
            if(!isActive){ northLabel = new JLabel(bundle.getString("ProHead"),SwingConstants.CENTER);}
            else {northLabel = new JLabel(bundle.getString("ProAuto"),SwingConstants.CENTER);}
            northLabel.setFont(HEADER_LABEL_FONT);
            north.add(northLabel,BorderLayout.NORTH);
            north.add(SPACER,BorderLayout.SOUTH);
            north.setOpaque(false);
            northLabel.setOpaque(false);
            return north;

        }

        /**
         * Both labels are assigned in buildSpacer and shared by the three section builders.
         */
        private JLabel SPACER,SPACER2;

        /**
         * Field initialisers run before the constructor body, so this colour is ready when
         * buildGui uses it. A new GUIColor is created for each panel instance.
         */
        private Color spacer =
            new GUIColor(
                "PROTECTION_CONF",
                "StatusMelBgColor",
                GUIColors.COLOR_LIGHT_ORANGE,
                "MelBgDesc").getColor();

    }

    /**
     * Order panel, shows order information.  This can be set up
     * to show primary or linked order information.
     */
    private class OrderPanel extends JPanel
    {
        /** Label insets */
        private Insets labelInsets =
            new java.awt.Insets(1, 3, 1, 3);

        /** Layout constrainst */
        private GridBagConstraints labelConstraints, fieldConstraints;

        /** 
         * Setup order panel
         */
        OrderPanel(int orderModifier, OrderSpecification order,
            String orderId, int orderNumber, boolean isWholeSale)
        {
            // Transparent so the dialog's side colour shows through. Rows are added top to bottom
            // by advancing gridy on both constraints after each field.
            this.setOpaque(false);

            // Change layout
            this.setLayout(new GridBagLayout());

            // Setup labels
            labelConstraints =
                new GridBagConstraints(0, 0, 1, 1, 0, 0,
                GridBagConstraints.EAST,
                    GridBagConstraints.NONE, labelInsets, 0, 0);

            // Labels sit in column 0 anchored east. Values sit in column 1 anchored west and take
            // all extra width through weightx 1, so each label lines up against its value.
            fieldConstraints =
                new GridBagConstraints(1, 0, 1, 1, 1, 0,
                GridBagConstraints.WEST,
                    GridBagConstraints.NONE, labelInsets, 0, 0);

            // Calculate values for each field
            Tradable trad = order.getTradable();

            if (trad == null)
            {
                // With no tradable the panel stays empty, since none of the rows below are added.
                return;
            }

            OrderType orderType =
                order.getOrderType();

            // Add action name if necessary
            if (orderId != null)
            {
                // The order id row appears only when the caller passes an id. The account row that
                // follows calls getFullDisplayName without a null check, so the spec must carry an
                // account.
                addKeyedField("ConfOrderId", orderId, labelFont);
            }

            // Account
            addKeyedField("ConfAcct",
                order.getTraderAccount().getFullDisplayName(),
                labelFont);

            // Order type
            if (orderType != null)
            {
                addKeyedField("ConfType",
                    orderType.getShortDisplayName(),
                    labelFont);
            }

            // Reference
            if (order.getReference() != null
                && order.getReference().length() > 0)
            {
                // The reference rows are skipped when the reference is null or empty.
                addKeyedField("ConfRef",
                    order.getReference(),
                    labelFont);
            }
            // 2nd Reference
            if (order.getBigReference() != null
                && order.getBigReference().length() > 0)
            {
                addKeyedField("Conf2ndRef",
                    order.getBigReference(),
                    labelFont);
            }

            // Set up lots
            int lots = order.getLots();
            // Margin uses a quantity signed by the shared isBuy flag, so 5 lots on a sell becomes
            // -5. The flag must already match this order, which the confirm methods and
            // showOrderDialog set before panels are built.
            int actualLots = OrderConfirmation.isBuy ? lots : -lots;

            // Cast trad into a commodity tradable,
            // add as a combined field
            if (trad instanceof CommodityTradable)
            {
                // Combine exch & com with symbol.
                addField(
                    trad.getLotSize() + ":",
                    trad.getFullDisplayName(),
                    valueFont,true);

                // Only handle strategies
                if(trad instanceof Strategy)
                {
                    // Only strategies with two to four legs and type ids other than 1000 and 46
                    // get leg rows, and only when the display setting for new or amend dialogs is
                    // on. Cancel, activation and go-to-market dialogs never show legs.
                    Strategy strategy =
                        (Strategy)trad;

                    if (strategy.getTypeId() != 1000 &&
                        strategy.getTypeId() != 46 &&
                        strategy.getLegCount() > 1 &&
                        strategy.getLegCount() <= 4) 
                    {

                        if (orderModifier == NEW_ORDER)
                        {
                            if (GUISettings.getDisplaySettings().isShowStrategyLegsOnNew())
                            {
                                addStrategyDetails(strategy,lots);
                            }
                        }
                        else if (orderModifier == AMEND_ORDER)
                        {
                            if(GUISettings.getDisplaySettings().isShowStrategyLegsOnAmend())
                            {
                                addStrategyDetails(strategy,lots);
                            }
                        }
                    }
                }
            }

            // Margin
            if(SessionContext.getSessionContext().getSession().hasFeature(1))
            {
                // The margin rows are added only when the session has feature 1.
                try
                {
                    // The margin price is the order's price when its type needs one, and the
                    // tradable's level 1 otherwise.
                    Price useThisPrice =
                        orderType != null && orderType.getNumPricesReqd() > 0 ? order.getPrice()
                        : trad.getLevel(1);

                    // computeBookValue receives the signed lots, so a buy and a sell of the same
                    // size can give different figures.
                    double orderMargin =
                        trad.computeBookValue((AbstractTradable2) order.getTraderAccount(),
                            useThisPrice, actualLots);

                    addKeyedField("ConfMargin",
                        NUMBER_FORMAT.format(orderMargin),
                        valueFont);

                    // Modifier 0 is NEW_ORDER, and only new orders add the account commission as a
                    // total. For example, margin 1500 with commission 12.5 shows 1512.5.
                    if (orderModifier == 0)
                    {
                        orderMargin +=
                            ((AbstractTradable2) order.getTraderAccount()).getCommission();

                        addKeyedField("ConfTotalMargin",
                            NUMBER_FORMAT.format(orderMargin),
                            valueFont);
                    }
                }
                catch (OrderException ex)
                {
                    // A margin failure is only logged, and the dialog still opens without the
                    // margin rows.
                    logger.error("Failed to calculate margin", ex);
                }
            }

            // Set lots
            if (lots != -1)
            {
                // Lots of -1 hide the lots row entirely.
                boolean displayLots=true;

                // Hide lots for the second wholesale order in JTrader
                if(SessionContext.getSessionContext().isJTrader()&&
                    orderNumber==2&&
                    isWholeSale)
                {
                    displayLots=false;
                }
                if(displayLots)
                {
                    addKeyedField("ConfLots",
                        String.valueOf(lots),
                        valueFont);
                }
            }
            if (orderType != null)
            {
                // The number of prices required decides the rows: 0 shows none, 1 shows the first
                // price, and 2 or more show both. Each price is shown through a PriceLabel using
                // the tradable's price decimals.
                int numPriceReq =
                    orderType.getNumPricesReqd();

                Price price;

                // Set price
                if (numPriceReq >= 1)
                {
                    price = order.getPrice();
                    PriceLabel priceLabel = new PriceLabel();
                    priceLabel.setPrice(price,trad.getPriceDecimals()); 

                    addKeyedField("ConfPrice",
                        priceLabel,
                        valueFont);

                    if (numPriceReq >= 2)
                    {
                        price = order.getPrice2();
                        priceLabel = new PriceLabel();
                        priceLabel.setPrice(price,trad.getPriceDecimals()); 

                        addKeyedField("ConfPrice2",
                            priceLabel,
                            valueFont);
                    }
                }
            }

            // Display the expiry date
            Date expiry = trad.getExpiryDate();

            if(expiry!=null)
            {
                // The whole-day difference comes from integer division of epoch milliseconds. An
                // expiry tomorrow gives 1 and is shown, one two days away gives 2 and is not, and
                // past expiries give negative values and are shown.
                if(((expiry.getTime()/ONE_DAY)-
                    System.currentTimeMillis()/ONE_DAY)<=1)
                {
                    // Trading in expiring contract, get user confirmation
                    addKeyedField("ConfExpiry",
                        dateFormat.format(expiry),
                        labelFont);
                }
            }

            // GTD date
            if(orderType!=null)
            {
                // A type needing a date always gets a GTD row, empty when the spec has no date. It
                // uses the fixed English dd/MM/yy pattern, unlike the locale short format used for
                // expiry.
                if(orderType.getNumDatesReqd()>0)
                {
                    String dateStr = "";
                    Date date = order.getGtd();
                    if (date != null)
                    {
                        // Pretty print date
                        SimpleDateFormat sdft =
                            new SimpleDateFormat("dd/MM/yy", Locale.ENGLISH);

                        dateStr = sdft.format(date);
                    }

                    addKeyedField("ConfGTD", dateStr, labelFont);
                }
            }

            // Add stop,limit and trigger parameters
            if (order instanceof ProtectionOrderSpecification)
            {
                ProtectionOrderSpecification ppos =
                    (ProtectionOrderSpecification) order;

                // The protection panel spans several lines, so its label is anchored to the top.
                // The anchor is restored afterwards because every row shares labelConstraints.
                labelConstraints.anchor = GridBagConstraints.NORTHEAST;

                addKeyedField("ConfProtectDetails",
                    createProtectionPanel(order, ppos),
                    labelFont);

                labelConstraints.anchor = GridBagConstraints.EAST;
            }

        } // end of constructor

        /**
         * Add a strategy leg item to the order panel.
         */
        private void addStrategyDetails(Strategy strategy, int lots)
        {
            // Add details of strategy
            for (int loop1 = 0; loop1 < strategy.getLegCount(); loop1++)
            {
                // Each leg row shows side, quantity and ticker.
                StrategyLeg leg = strategy.getLeg(loop1);
                // Leg sides show as given when the user buys and flipped when the user sells, so
                // selling a strategy whose leg buys shows that leg as Sell.
                Side side = leg.getBuySell();

                String ticker =
                    leg.getTradable().getFullDisplayName();

                // Leg quantity is order lots times the leg's volume ratio, so 3 lots with ratio 2
                // gives 6.
                int legLots = lots * leg.getVolumeRatio();

                // Handle the confusion between user buy sell and real
                // market buy - sell.
                String legSide =
                    isBuy
                    ? (side == Side.BUY
                        ? Side.BUY.getDisplayName()
                            : Side.SELL.getDisplayName())
                            : (side == Side.BUY
                                ? Side.SELL.getDisplayName()
                                    : Side.BUY.getDisplayName());

                // Add other leg information
                if(leg.getDelta()==0)
                {
                    addField(
                        legSide + " " + legLots + " lots:",
                        ticker,
                        labelFont,true);
                }
                else
                {
                    // Legs with a delta show lots times delta divided by 100, so 10 lots with
                    // delta 45 shows 4.5. The division is in double, so fractions are kept.
                    double deltaShares =
                        lots *
                        leg.getDelta();

                    deltaShares/=100;

                    addField(
                        legSide + " " + deltaShares + " lots:",
                        ticker, labelFont,true);
                }
            }
        }

        /**
         * Returns the value of th expression (contract size *
         * price * order lots).
         *
         * @param order Order specification
         * @param orderType Order type used
         * @param lots Number of lots
         * @param numReqdPrices Number of prices required
         *
         * @return String value of the expression
         */
        private String getValue(final OrderSpecification order,
            final OrderType orderType, final int lots, final int numReqdPrices)
        {
            // Value is price times lots times the tradable's theoretical value, so 100 × 2 × 10
            // gives 2000. Stop types with two prices use the second price instead. The result is
            // formatted through the tradable status as a price display string, and the price taken
            // must be non-null.
            double val =
                order.getPrice()
                .getValue() *
                lots *
                order.getTradable().getTheoreticalValue();

            // Stop orders use the second price
            if (numReqdPrices >= 2 && orderType.isStop())
            {
                val =
                    order.getPrice2()
                    .getValue() *
                    lots *
                    order.getTradable().getTheoreticalValue();
            }

            return
                order.getTradable().getStatus()
                .toPrice(val).getDisplayString();
        }

        /**
         * Add a keyed entry to the panel
         *
         * @param key    Label key to add
         * @param value  Value to add
         * @param font   Font used to show value
         */
        private void addKeyedField(String key, String value, Font font)
        {
            // The label text is looked up in the bundle, and a missing key makes ResourceBundle
            // throw MissingResourceException.
            addField(bundle.getString(key), value, font,false);
        }

        /**
         * Add a field.
         *
         * @param labeltxt  Label text to add
         * @param value     Value to add
         * @param font      Font used to show value
         * @param big       True to show the value in an auto-sizing label
         */
        private void addField(String labeltxt, String value, Font font,boolean big)
        {
            // Add label to panel
            JLabel label =
                createLabel(labeltxt, font, labelForeground);

            // gridy advances right after the label is added, and the value then advances its own
            // gridy, so the label and value stay on matching rows.
            label.setHorizontalAlignment(SwingConstants.RIGHT);
            this.add(label, labelConstraints);
            labelConstraints.gridy++;

            // Create label for message

            if(big)
            {
                // Long values such as a full tradable name are capped at 225 pixels, or 400 on 4K
                // displays. A 300-pixel name is narrowed to 225 with its height kept, while
                // shorter values keep their natural width.
                int width =
                    225;
                if(DisplayScaling.is4KDisplay())
                    width =
                        400;

                label =
                    new AutoSizingLabel(value,null,
                        SwingConstants.LEFT);

                label.setFont(font);
                label.setForeground(valueForeground);

                Dimension size =
                    label.getPreferredSize();

                if(size!=null&&
                    size.height>0&&
                    size.width>width)
                {
                    label.setPreferredSize(
                        new Dimension(width,
                            label.getPreferredSize().height));
                }

                // Add value to panel
                this.add(label, fieldConstraints);
                fieldConstraints.gridy++;
            }
            else
            {
                // Plain values use a normal left-aligned label in column 1.
                label =
                    createLabel(value, font, valueForeground);

                label.setHorizontalAlignment(SwingConstants.LEFT);

                // Add value to panel
                this.add(label, fieldConstraints);
                fieldConstraints.gridy++;
            }
        }

        /**
         * Component variant used for price labels and the protection panel. The given font and the
         * value colour override whatever the component had.
         */
        private void addKeyedField(String labeltxt,
            Component value, Font font)
        {
            JLabel label =
                createLabel(bundle.getString(labeltxt), font,
                    labelForeground);

            label.setHorizontalAlignment(SwingConstants.RIGHT);
            this.add(label, labelConstraints);
            labelConstraints.gridy++;

            // Update font
            value.setFont(font);
            value.setForeground(valueForeground);

            // Add value to panel
            this.add(value, fieldConstraints);
            fieldConstraints.gridy++;
        }

        /** 
         * Creates a label with the specified text, font and foreground
         * color.
         *
         * @param text   Text to display
         * @param font   Font
         * @param color  Color
         */
        private JLabel createLabel(String text, Font font, Color color)
        {
            JLabel label = new JLabel(text);
            label.setFont(font);
            label.setForeground(color);

            return label;
        }

        private void addProtectLevel(JPanel protectPanel,
            GridBagConstraints gbag,
            int nProtectNumber,
            OrderSpecification parentOrderSpec,
            ProtectionOrderSpecification protectionSpec,
            int[] info)
        {
            // Check valid info exists, otherwise attach no protection elements for Limit
            if(info!=null)
            {
                // info holds an offset in info[0] and a quantity in info[1], and a null array adds
                // no row. The display mode comes from the spec's profit limit value, converted by
                // OrderHandler.
                OrderHandler.ProtectOrderTickType protectionType =
                    OrderHandler.ProtectOrderTickType.fromInteger(protectionSpec.getProfitLimit());

                // Each level starts a new row by advancing gridy and resetting the column to 0, so
                // the levels stack; the first row added lands at index 1.
                gbag.gridx = 0;
                gbag.gridy++;
                gbag.ipadx = 0;
                protectPanel.add(
                    createLabel(
                        "+"+String.valueOf(nProtectNumber),
                        labelFont, valueForeground),
                        gbag);

                gbag.gridx++;
                gbag.ipadx = 3; // pad x to provide better appearance
                switch(protectionType)
                {
                // Tick mode shows the absolute offset, so -3 and 3 both show Steps=3.
                case POTT_TICK:
                    protectPanel.add(
                        createLabel(
                            "Steps="+Math.abs(info[0]),
                            labelFont, valueForeground),
                            gbag);
                    break;
                case POTT_PRICE:
                    // Price mode adds the offset as ticks to the parent order price and formats
                    // the result using the fractional and LCD display settings. The parent spec
                    // must have a price.
                    String strPrice =
                        parentOrderSpec.getTradable().getStatus()
                        .formatPriceFlags(parentOrderSpec.getPrice().addTicks(info[0]),GUISettings
                            .getDisplaySettings().isDisplayFractionalPrices(), GUISettings.getDisplaySettings().isDisplayLcdPrices());

                    protectPanel.add(
                        createLabel(
                            "Price="+strPrice,
                            labelFont, valueForeground),
                            gbag);
                    break;
                default:
                    break;
                }

                gbag.gridx++;
                gbag.ipadx = 3; // pad x to provide better appearance
                // The quantity column always follows the mode column, even when neither mode
                // matched and no value label was added.
                protectPanel.add(
                    createLabel(
                        "Qty="+info[1],
                        labelFont, valueForeground),
                        gbag);
            }

        }

        /**
         * Creates the protections part of the confirm dialog.
         */
        private JPanel createProtectionPanel(final OrderSpecification parentOrderSpec,
            final ProtectionOrderSpecification parentProtectionSpec)
        {
            // false == stop, true == trailing stop
            boolean bTrailingStop;

            // Builds a small grid with up to three level rows, from the stop, limit and trailing
            // arrays, followed by a stop-loss row. The columns are label, value, and a third for
            // quantity or trailing frequency.
            OrderHandler.ProtectOrderTickType protectionType =
                OrderHandler.ProtectOrderTickType.fromInteger(parentProtectionSpec.getProfitLimit());

            // Add tick pairs etc
            JPanel protectPanel = new JPanel(new GridBagLayout());
            protectPanel.setOpaque(false);
            GridBagConstraints gbag =
                new GridBagConstraints(
                    0,0,1,1,0,0,
                    GridBagConstraints.NORTHWEST,
                    GridBagConstraints.NONE,
                    new Insets(0, 2, 0, 2),0,0);

            // Process level 1
            addProtectLevel(protectPanel,
                gbag,
                1,
                parentOrderSpec,
                parentProtectionSpec,
                parentProtectionSpec.getStopLevels());

            // Process level 2
            addProtectLevel(protectPanel,
                gbag,
                2,
                parentOrderSpec,
                parentProtectionSpec,
                parentProtectionSpec.getLimitLevels());

            // Process level 3
            addProtectLevel(protectPanel,
                gbag,
                3,
                parentOrderSpec,
                parentProtectionSpec,
                parentProtectionSpec.getTrailingLevels());

            // Stop loss
            gbag.gridx = 0;
            gbag.gridy++;
            // The stop is trailing when the loss limit type is TRAILING_STOP, and a trailing stop
            // always shows steps, even in price mode.
            bTrailingStop =
                parentProtectionSpec.getLossLimitType()==
                    ProtectionOrderSpecification.StopType.TRAILING_STOP;
            protectPanel.add(
                createLabel((bTrailingStop ? "Trailing Stop" : "Stop") + "",
                    labelFont, valueForeground),
                    gbag);
            gbag.gridx++;

            // Price mode applies the loss limit as a tick offset from the parent price. A parent
            // of 100.0, a tick of 0.5 and a loss limit of -4 give 98.0.
            if (protectionType == OrderHandler.ProtectOrderTickType.POTT_PRICE && !bTrailingStop)
            {
                String strPrice =
                    parentOrderSpec.getTradable().getStatus()
                    .formatPriceFlags(parentOrderSpec.getPrice().addTicks(parentProtectionSpec.getLossLimit()),GUISettings
                        .getDisplaySettings().isDisplayFractionalPrices(), GUISettings.getDisplaySettings().isDisplayLcdPrices());

                // Price based and not trailing
                protectPanel.add(
                    createLabel(
                        "Price=" +
                        strPrice,
                        labelFont, valueForeground),
                        gbag);
            }
            else
            {
                // Tick based
                protectPanel.add(
                    createLabel(
                        "Steps=" + Math.abs(parentProtectionSpec.getLossLimit()),
                        labelFont, valueForeground),
                        gbag);
            }

            // Only trailing stops get the third column, which shows the trailing offset as Freq.
            if (bTrailingStop)
            {
                gbag.gridx++;
                protectPanel.add(
                    createLabel("Freq=" +
                        parentProtectionSpec.getTrailingOffset(),
                        labelFont, valueForeground),
                        gbag);
            }

            return (protectPanel);
        }
    }
}
