/*
 * Turns fills arriving in the session's order-fill monitor list into small popup windows, one per
 * top-level order. intervalAdded filters each new fill by the display and user settings, climbs to
 * the root order and hands it to showAlert, which either builds, places and shows a new
 * OrderFillPopup or refreshes the open one. Each popup listens to its order's "orderInfo" property
 * to refresh its labels, can be dragged, can toggle a fills table, and on close removes itself
 * from popupsByOrder. That map and lastPopup are the state the outer class and its popups share.
 */
package com.peltalor.generalgui.util;

import com.peltalor.api.Fill;
import com.peltalor.api.MarketDepth;
import com.peltalor.api.Session;
import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.Price;
import com.peltalor.api.Side;
import com.peltalor.generalgui.ui.comp.PriceLabel;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.FillsMiniTableModel;
import com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.shared.PriceUtils;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.LabelEditLayout;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.util.Disposable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.AbstractList;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.log4j.Logger;

/**
 * Provides an alerting service when new fills have been received.
 */
public class OrderFillAlerts implements ListDataListener {

    private static final ResourceBundle bundle = ResourceBundle
            .getBundle("com.peltalor.generalgui.ui.ui_resources");

    /**
     * Shared by every popup's close button, loaded once from the same bundle as the texts.
     */
    private static final Icon CLOSE_ICON = ImageLoader.loadImageFromBundle(
            bundle, "Cancel_image");

    /**
     * Keyed by the root order, so fills of child orders reuse their parent's popup; an entry is
     * removed only in OrderFillPopup.dispose.
     */
    private Map<Order, OrderFillPopup> popupsByOrder = new HashMap<>();

    /**
     * Buy and sell colours are read once, when the class loads, so later changes to the display
     * settings do not reach new popups.
     */
    private static final Color BUY_BG = GUISettings.getDisplaySettings()
            .getColor(126);
    private static final Color BUY_FG_COLOR = GUISettings.getDisplaySettings()
            .getColor(127);
    private static final Color SELL_BG = GUISettings.getDisplaySettings()
            .getColor(128);
    private static final Color SELL_FG_COLOR = GUISettings.getDisplaySettings()
            .getColor(129);

    private static Font BIGFONT = new Font("Dialog", Font.BOLD, 14);

    public static final String COPYRIGHT = "Copyright (c) Example Software Ltd 2000-2005";

    private static Logger logger = Logger.getLogger(OrderFillAlerts.class);

    private String userName;

    /**
     * The popup the next new one is placed beside: the most recently created popup, or the one the
     * user last dragged.
     */
    private OrderFillPopup lastPopup;

    /**
     * The session's fill monitor list; intervalAdded reads new fills from it by index.
     */
    private DefaultListModel alertsModel;

    /**
     * Creates a new instance.
     * 
     * @param session
     *            The session.
     */
    public OrderFillAlerts(final Session session) {
        // Registering as a listener right after fetching the model means only fills appended after
        // construction raise alerts.
        alertsModel = session.getOrderManager().getOrderFillMonitor(
                "OrderFillAlertsPopups");
        userName = SessionContext.getSessionContext().getUserContext()
                .getUserName();
        alertsModel.addListDataListener(this);
    }

    /**
     * The popup window for fill alerts.
     */
    private class OrderFillPopup extends JDialog implements Disposable,
            PropertyChangeListener {

        /**
         * Where the mouse was pressed inside the dialog, kept so that dragging moves the window
         * without it jumping under the cursor.
         */
        private int xOffset;

        private int yOffset;

        private JPanel orderInfoPanel;

        private JLabel nameLabel = new JLabel();

        private JLabel workingFillLabel = new JLabel();

        private JLabel orderIdLabel = new JLabel();

        private JLabel accountLabel = new JLabel();

        private PriceLabel avaregePrice = new PriceLabel();

        private JLabel lotsLabel = new JLabel();

        private JLabel orderTypeLabel = new JLabel();

        private JLabel counterPartyLabel = new JLabel();

        /**
         * Table model for the fills table; it wraps either the order's own fill list or a merged
         * list built in defineFillsPanel.
         */
        private FillsMiniTableModel fillModel;

        private JPanel fillPanel;

        /**
         * May be null, in which case the popup gets no listeners, labels or undecorated styling.
         */
        private Order order;

        /**
         * Returns a fresh 5-pixel vertical spacer on each call, because one component can't be
         * added to a container twice.
         */
        private Component getfiller() {
            return Box.createRigidArea(new Dimension(0, 5));
        }

        /**
         * Creates a popup for the given order.
         * 
         * @param order
         *            The order.
         */
        public OrderFillPopup(final Order order) {

            this.order = order;

            JPanel panel = new JPanel(new BorderLayout(2, 2));
            panel.setBorder(BorderFactory.createLineBorder(Color.WHITE, 2));
            orderInfoPanel = new JPanel();
            orderInfoPanel.setLayout(new BorderLayout(2, 2));
            // Must run before buildInfoPanel and updateLabels, because fillModel and fillPanel are
            // created here.
            defineFillsPanel();
            buildInfoPanel(orderInfoPanel);
            panel.add(orderInfoPanel, BorderLayout.CENTER);
            panel.add(buildButtonPanel(), BorderLayout.SOUTH);
            getContentPane().add(panel);
            if (order != null) {
                order.addPropertyChangeListener("orderInfo", this);
                updateLabels();
                // Without a title bar the window can only be moved by dragging its body, through
                // the two mouse listeners added next.
                setUndecorated(true);
                addMouseListener(new MouseClickAdapter());
                addMouseMotionListener(new FillMotionListener());
            }
        }

        private Component buildButtonPanel() {
            JPanel panel = new JPanel();
            BoxLayout layout2 = new BoxLayout(panel, BoxLayout.X_AXIS);
            panel.setLayout(layout2);
            panel.setBorder(BorderFactory.createEmptyBorder(2, 3, 2, 3));
            JButton button1 = new JButton(bundle
                    .getString("FillAlertDetails"));
            button1.addActionListener(new DetailsListener());
            panel.add(button1);
            
            JButton button2 = new JButton(bundle.getString("FillAlertClose"),
                    CLOSE_ICON);
            panel.add(button2);
            button2.addActionListener(new CloseListener());
            return panel;
        }

        public void propertyChange(PropertyChangeEvent evt) {
            this.updateLabels();
        }

        private class MouseClickAdapter extends MouseAdapter {

            @Override
            public void mousePressed(final MouseEvent e) {
                // Stores the press point so that mouseDragged can subtract it from the screen
                // position.
                xOffset = e.getX();
                yOffset = e.getY();
            }
        }

        private class FillMotionListener extends MouseMotionAdapter {

            @Override
            public void mouseDragged(final MouseEvent e) {
                Point point = e.getPoint();

                // The event point is relative to the source component, so it is converted to
                // screen coordinates before the window is moved.
                SwingUtilities.convertPointToScreen(point, (Component) e
                        .getSource());
                setLocation(point.x - xOffset, point.y - yOffset);
                // Dragging makes this popup the anchor for placing the next one.
                lastPopup = OrderFillPopup.this;
            }
        }

        private class CloseListener implements ActionListener {

            public void actionPerformed(final ActionEvent e) {
                close();
            }
        }

        private class DetailsListener implements ActionListener {
            /**
             * Starts false, so the first click shows the fills table and the second hides it.
             */
            private boolean onOff;

            public void actionPerformed(final ActionEvent e) {
                onOff = !onOff;
                showFillTable(onOff);
            }
        }

        /**
         * Create the detail panel.
         */
        @SuppressWarnings("unchecked")
        private void buildInfoPanel(final Container cont) {
            JPanel upperPanel = new JPanel();
            JPanel lowerPanel = new JPanel();

            upperPanel.setBorder(getBorder(5));
            lowerPanel.setBorder(getBorder(2));

            // Returns null when the order or its side is missing, which leaves the panel's default
            // colours in place.
            upperPanel.setBackground(getBuySellBgColor());
            upperPanel.setForeground(getBuySellFgColor());
            workingFillLabel.setFont(BIGFONT);
            buildUpperPanel(upperPanel);
            buildLowerPanel(lowerPanel);
            JPanel jp = new JPanel(new BorderLayout(2, 2));
            jp.add(upperPanel, BorderLayout.CENTER);
            jp.add(lowerPanel, BorderLayout.SOUTH);
            cont.add(jp, BorderLayout.CENTER);
        }

        private void buildLowerPanel(final JPanel lowerPanel) {
            lowerPanel.setLayout(new LabelEditLayout(5));
            lowerPanel.add(accountLabel, bundle.getString("FillAccount"));
            lowerPanel.add(orderIdLabel, bundle.getString("FillOrderID"));
            lowerPanel.add(lotsLabel, bundle.getString("FillAlertLots"));
            lowerPanel.add(orderTypeLabel, bundle
                    .getString("FillAlertOrderType"));
            lowerPanel
                    .add(counterPartyLabel, bundle.getString("FillCounterParty"));
        }

        private void buildUpperPanel(final JPanel upperPanel) {
            BoxLayout layout1 = new BoxLayout(upperPanel, BoxLayout.Y_AXIS);
            upperPanel.setLayout(layout1);
            upperPanel.setAlignmentX(0.5f);
            workingFillLabel.setForeground(getBuySellFgColor());
            nameLabel.setForeground(getBuySellFgColor());
            avaregePrice.setForeground(getBuySellFgColor());
            upperPanel.add(workingFillLabel);
            upperPanel.add(getfiller());
            upperPanel.add(nameLabel);
            upperPanel.add(getfiller());
            avaregePrice.setAlignmentX(0.5f);
            nameLabel.setAlignmentX(0.5f);
            workingFillLabel.setAlignmentX(0.5f);
            upperPanel.add(avaregePrice);
        }

        private Color getBuySellBgColor() {
            if (order == null || order.getBuySell() == null)
                return null;
            return (order.getBuySell() == Side.BUY) ? BUY_BG : SELL_BG;
        }

        private Color getBuySellFgColor() {
            if (order == null || order.getBuySell() == null)
                return null;
            return (order.getBuySell() == Side.BUY) ? BUY_FG_COLOR
                    : SELL_FG_COLOR;
        }

        /**
         * Lowered bevel with an equal inner margin on all four sides, for example 5 pixels for the
         * upper panel and 2 for the lower.
         */
        private Border getBorder(final int emptySpace) {
            return BorderFactory.createCompoundBorder(BorderFactory
                    .createBevelBorder(BevelBorder.LOWERED), BorderFactory
                    .createEmptyBorder(emptySpace, emptySpace, emptySpace,
                            emptySpace));
        }

        /**
         * Rebuilds every label from the order's current OrderInfo; called at construction, on
         * every "orderInfo" change and from showAlert for repeat fills.
         */
        private void updateLabels() {
            if (order == null)
                return;
            OrderInfo details = order.getOrderInfo();
            String bOrS = (order.getBuySell() == Side.BUY) ? bundle
                    .getString("FillAlertBought") : bundle
                    .getString("FillAlertSold");
            // For example, 3 filled lots and 2 working lots give the bought text followed by "3
            // W2"; the working part appears only when working lots are above zero.
            String fillStr = bOrS + ' ' + details.getFilledLots();
            if (details.getWorkingLots() > 0)
                fillStr += " W" + order.getOrderInfo().getWorkingLots();
            Double avgPrice = order.getOrderInfo().getAveragePrice(true);
            if (avgPrice != null) {
                // The average price is rounded to the tradable's tick for the order's side; only a
                // MarketDepth result is passed to the label as a Price, otherwise the raw average
                // is formatted as text.
                Price price = PriceUtils.roundToTick(avgPrice, order
                        .getTradable(), order.getBuySell());
                if (price instanceof MarketDepth) {
                    avaregePrice.setPrice(price, 0);
                } else {
                    avaregePrice.setPrice(PriceUtils.formatPrice(avgPrice
                        .doubleValue(), order.getTradable(), order.getBuySell()));
                }
            } else {
                // No average price, for example before any fill, shows a dash.
                avaregePrice.setPrice("-");
            }
            nameLabel.setText(order.getTradable().getFullDisplayName());
            orderIdLabel.setText(order.getOrderInfo().getPATSId());
            accountLabel.setText(order.getOrderInfo().getTraderAccount()
                    .getFullDisplayName());
            workingFillLabel.setText(fillStr);
            lotsLabel.setText(details.getLots() + "");
            orderTypeLabel.setText(order.getOrderType().getShortDisplayName());
            counterPartyLabel.setText(getCounterParty(order));
            
        }

        /**
         * Takes the counterparty of the order's first fill only, and an empty string when the
         * order has no fills.
         */
        private String getCounterParty(final Order order) {
            String counterParty = "";
            ListModel model = order.getFills();
            if (model != null && model.getSize() > 0) {
                counterParty = ((Fill) model.getElementAt(0)).getCounterParty();
            }
            return counterParty;
        }

        @Override
        public void dispose() {
            // Removing the map entry first means a later fill for the same order opens a new popup
            // instead of updating this disposed one.
            popupsByOrder.remove(order);
            // Detaches from the order and the fill model so the order no longer refers to this
            // window after it closes.
            order.removePropertyChangeListener("orderInfo", this);
            fillModel.dispose();
            super.dispose();
        }

        /**
         * Turns the popup message off and destroys the component.
         */
        public void close() {
            // Hides the window before disposing it; dispose also unregisters it from
            // popupsByOrder.
            setVisible(false);
            dispose();
        }

        /**
         * Uses the order's own fill list when it has any fills; otherwise it merges the fills of
         * all direct child orders, leaving out duplicates, into a new list. A null order gets an
         * empty list.
         */
        @SuppressWarnings("unchecked")
        private void defineFillsPanel() {
            // Fills.
            ListModel models = null;
            if (order == null) {
                fillModel = new FillsMiniTableModel(new DefaultListModel());
            } else {
                models = order.getFills();
                if (models != null && models.getSize() > 0) {
                    fillModel = new FillsMiniTableModel(models);
                } else {
                    // A parent order can have no fills of its own while its children carry them,
                    // so the children's fills are shown instead.
                    AbstractList subOrders = order.getSubObjects();
                    DefaultListModel newModel = new DefaultListModel();
                    if (subOrders != null) {
                        for (Order childOrder : (AbstractList<Order>) subOrders) {
                            models = childOrder.getFills();
                            for (int ix = 0; ix < models.getSize(); ix++) {
                                if (!newModel.contains((Fill) models
                                        .getElementAt(ix))) {
                                    newModel.addElement(models.getElementAt(ix));
                                }
                            }
                        }
                    }
                    // Because this merged list is not the order's own, showAlert appends later
                    // child fills to it directly.
                    fillModel = new FillsMiniTableModel(newModel);
                }
            }
            fillPanel = new JPanel();
            fillPanel.setOpaque(false);
            JTable table = new JTable();
            table.setModel(fillModel);
            table
                    .setDefaultRenderer(String.class,
                            new BuySellRenderer());
            table.setDefaultRenderer(Price.class, PriceTableCellRenderer
                    .getSingleLineInstance());
            JScrollPane sp = new JScrollPane();
            // The scroll pane is fixed at 130 by 80 pixels by setting the minimum, preferred and
            // maximum sizes to the same value.
            sp.setMaximumSize(new Dimension(130, 80));
            sp.setMinimumSize(sp.getMaximumSize());
            sp.setPreferredSize(sp.getMaximumSize());
            sp.setViewportView(table);
            fillPanel.add(sp);
        }

        /**
         * Right-aligns string cells and colours them by the side of the fill in that row, looked
         * up through fillModel by row index.
         */
        private class BuySellRenderer extends DefaultTableCellRenderer {
            public Component getTableCellRendererComponent(JTable table,
                    Object value, boolean isSelected, boolean hasFocus, int row,
                    int column) {

                JLabel comp = (JLabel) super.getTableCellRendererComponent(
                        table, value, isSelected, hasFocus, row, column);

                comp.setHorizontalAlignment(SwingConstants.RIGHT);

                Fill fill = fillModel.getFill(row);
                Color bgColor = (fill.getBuySell().equals(Side.BUY)) ? BUY_BG
                        : SELL_BG;
                Color fgColor = (fill.getBuySell().equals(Side.BUY)) ? BUY_FG_COLOR
                        : SELL_FG_COLOR;
                comp.setBackground(bgColor);
                comp.setForeground(fgColor);
                return comp;
            }
        }

        /**
         * The table is added to or removed from the south of orderInfoPanel, and pack resizes the
         * dialog to fit.
         */
        private void showFillTable(boolean onOff) {
            if (onOff) {
                orderInfoPanel.add(fillPanel, BorderLayout.SOUTH);
            } else {
                orderInfoPanel.remove(fillPanel);
            }
            pack();
        }

    }

    /**
     * Builds and shows a popup for a root order the first time it has a fill, and after that only
     * refreshes the open one.
     */
    private void showAlert(final Order order, Fill fill) {
        OrderFillPopup popup = popupsByOrder.get(order);
        if (popup == null) {
            Dimension dim = GuiUtils.getScreenSize();
            popup = new OrderFillPopup(order);
            popupsByOrder.put(order, popup);
            // Each new popup is placed one popup width to the right of the last visible one. For
            // example, with a 1920 by 1080 screen and a 300 by 200 last popup at (1700, 100), x
            // becomes 2000; 2000 plus 300 is past 1920, so it moves to (0, 300). If the bottom
            // would then pass the screen height, y goes back to 0.
            if (lastPopup != null && lastPopup.isVisible()) {
                Point point = lastPopup.getLocation();
                Dimension dim1 = lastPopup.getSize();
                point.x += dim1.width;
                // The new popup becomes the anchor before setLocation, so the location set below
                // applies to it and not to the previous popup.
                lastPopup = popup;
                if (point.x + dim1.width > dim.width) {
                    point.x = 0;
                    point.y += dim1.height;
                }
                if (point.y + dim1.height > dim.height)
                    point.y = 0;
                lastPopup.setLocation(point);
            } else {
                lastPopup = popup;
            }
            // Always on top, so the alert stays visible above other application windows.
            popup.setAlwaysOnTop(true);
            popup.setVisible(true);
        } else {
            // Only merged lists built in defineFillsPanel are DefaultListModel instances that
            // differ from order.getFills(); the fill is appended there unless it is already
            // present, and the order's own fill list is never changed here.
            popup.updateLabels();
            ListModel model = popup.fillModel.getModel();
            if (model instanceof DefaultListModel) {
                DefaultListModel modelx = (DefaultListModel) model;
                if (modelx != order.getFills() && !modelx.contains(fill))
                    modelx.addElement(fill);
            }

        }
        // Packs in both cases, so the window grows to fit longer label texts after a refresh.
        popup.pack();
    }

    /**
     * Runs for each block of fills appended to the monitor list and does nothing when fill popups
     * are switched off in the general settings.
     */
    public void intervalAdded(final ListDataEvent e) {

        if (!GUISettings.getGeneralSettings().isDisplayOrderFilledAlertsPopup())
            return;

        // When filtering is on, only orders whose user matches the logged-in user name, ignoring
        // case, raise an alert.
        boolean filterOnUser = GUISettings.getGeneralSettings().isFilterOrderFilledAlertsPopup();
        for (int ix = e.getIndex0(); ix <= e.getIndex1(); ix++) {
            Fill fill = (Fill) alertsModel.get(ix);
            Order order = fill.getOrder();
            if (order != null
                    && (!filterOnUser || userName.equalsIgnoreCase(order
                            .getOrderInfo().getUser()))) {
                // Walks up to the topmost parent so that all fills in one order tree share one
                // popup.
                while (order.getParentOrder() != null) {
                    order = order.getParentOrder();
                }
                
                showAlert(order, fill);
            }
        }

    }

    /**
     * Removals and changes in the monitor list raise no alerts and close no popups.
     */
    public void intervalRemoved(ListDataEvent e) {
    }

    public void contentsChanged(ListDataEvent e) {

    }

}
