/*
 * An abstract Swing ticket window for placing an order on one tradable. Subclasses supply the side
 * panel, the trade label and the order specification. The base class builds a foldable west panel
 * (lots and live prices), the trade panel and the buttons around one WholeSaleOrderHandler, which
 * holds the tradable, account and lots. The trade button is enabled only when the trade panel has
 * a price and the handler reports a valid order context and a selected tradable. Static fields
 * carry the last location on each screen, the implied-price choice and the west-panel state from a
 * released ticket to the next one opened.
 */
package com.peltalor.tools.wholesale;

import com.peltalor.api.ExchangeList;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Price;
import com.peltalor.api.Side;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.ticket.TradePanel;
import com.peltalor.generalgui.branding.Branding;
import com.peltalor.generalgui.ui.comp.HelpEnabledWindowPane;
import com.peltalor.generalgui.ui.comp.LivePricePanel;
import com.peltalor.generalgui.ui.comp.LotsPanel;
import com.peltalor.generalgui.ui.comp.button.PatsButton;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.selector.TradableListTransferable;
import com.peltalor.generalgui.ui.settings.GUIDisplaySettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.shared.ComponentWhichCanHaveItsTradablesUpdated;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.swingext.desktop.BaseDesktop;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.util.Utils;
import com.peltalor.util.font.FontFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

public abstract class WholeSaleTicket extends HelpEnabledWindowPane implements ComponentWhichCanHaveItsTradablesUpdated, ChangeListener
{
    //////////////
    // STATICS //
    //////////////
    
    protected static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    protected final static ResourceBundle ticketBundle = ResourceBundle.getBundle("com.peltalor.eetrader.ui.ticket.ticket_ui_resources");
    
    protected final static GUIDisplaySettings displaySettings = GUISettings.getDisplaySettings();
    
    /**
     * The buy and sell colours are read once, when the class loads, and are then fixed for every
     * ticket.
     */
    final static Color SELL_BG_COLOR = displaySettings.getColorScheme(143);
    final static Color SELL_FG_COLOR = displaySettings.getColorScheme(144);
    final static Color BUY_BG_COLOR = displaySettings.getColorScheme(145);
    final static Color BUY_FG_COLOR = displaySettings.getColorScheme(146);
    
    private final static Icon WEST_FOLDING_LEFT_ARROW = ImageLoader.loadImageFromBundle(bundle, "Popleft_image");
    
    private final static Icon WEST_FOLDING_RIGHT_ARROW = ImageLoader.loadImageFromBundle(bundle, "Popright_image");

    /**
     * One remembered window location per screen, indexed by screen index. Entries start null and
     * are filled by positionWindow, windowOpened and release. The array length is the screen count
     * at class load.
     */
    private static final Point[] lastLocation = new Point[GuiUtils.getScreenCount()];
    
    /**
     * Shared by all tickets: it is seeded from the general settings, overwritten on release, and
     * used as the default when saved preferences have no "Implieds" entry.
     */
    private static boolean impliedPrices = GUISettings.getGeneralSettings().isImplieds();
    
    /**
     * Written on release from the west panel's visibility. When it is true, a ticket opened later
     * unfolds its west panel on its first windowOpened event.
     */
    private static boolean westPanelExpanded;

    private static final Logger logger = Logger.getLogger(WholeSaleTicket.class);
    
    ////
    // instance fields
    ////
    TradePanel tradePanel;

    JCheckBox closeAfterTradeBox;

    OrderHandler orderHandler;
    
    /**
     * Buy until setSide, toggleSide or loadContent changes it.
     */
    Side side = Side.BUY;

    AbstractButton changeButton;
    
    AbstractButton tradeButton;
    
    AbstractButton cancelButton;

    protected LivePricePanel livePricePanel;

    protected LotsPanel lotsPanel;

    private JPanel westPanel;

    private AbstractButton westPanelButton;
    
    /**
     * Default constructor which builds up the layout.
     */
    public WholeSaleTicket() {
        // buildLayout relies on orderHandler and tradePanel already existing from init, and it
        // creates tradeButton. updateFrame needs that button, so it must run afterwards.
        // updateFrame then leaves the button disabled unless a price and an order context already
        // exist.
        buildLayout();
        updateFrame();
        
        positionWindow();
        setResizable2(false);
        setIcon2(Branding.getIconImage());
    }

    /**
     * Copies the tradable, account, auto-lots and lots from another handler into this ticket's own
     * handler, and does not keep the handler it is given. The tradable goes through selectTradable
     * so that the trade panel follows it. A null handler changes nothing.
     */
    public void applyOrderHandler(OrderHandler orderHandler) {
		if (orderHandler != null) {
			selectTradable(orderHandler.getSelectedTradable());
			this.orderHandler.setSelectedAccount(orderHandler.getSelectedAccount());
			this.orderHandler.setAutoLots(orderHandler.getAutoLots());
			this.orderHandler.setLots(orderHandler.getLots());
		}
	}
    
    @Override
    public void release() {
        // The listener is removed first so the trade panel cannot call back into a released
        // ticket. The location is stored under the screen it lies on, so the next ticket opened on
        // that screen starts there. The implied and west-panel choices go to the statics before
        // the handler is disposed.
        super.release();
        tradePanel.removeChangeListener(this);
        Point location = getLocation2();
        lastLocation[GuiUtils.getScreenIndexAt(location)] = location;
        impliedPrices = livePricePanel.isImpliedPricesSelected();
        westPanelExpanded = westPanel.isVisible();
        orderHandler.dispose();
    }
    
    @Override
    public boolean isCloseable() {
        return false;
    }
    
    @Override
    public void updateTradable(Tradable tradable) {
        selectTradable(tradable);
    }
    
    @Override
    public void updateTradables(ArrayList<Tradable> tradables) {
        // Only the first tradable is used, and an empty list is ignored.
        if (tradables.size() > 0) {
            selectTradable(tradables.get(0));
        }
    }
    
    protected abstract JPanel createSidePanel();
    
    protected abstract String getTradeLabel();

    protected abstract OrderSpecification createOrderSpec();
    
    
    /**
     * Initialise the controllers and models and instantiate but not construct
     * the UI
     */
    @Override
    protected void init() {
        // The handler must exist before the TradePanel that is built on it. Its "hasOrderContext"
        // events re-run updateFrame, so the trade button follows the context.
        orderHandler = new WholeSaleOrderHandler();
        orderHandler.addPropertyChangeListener("hasOrderContext", new OrderHandlerPropertyChangeListener());
        tradePanel = new TradePanel(ticketBundle, orderHandler, true);
    }
    
    protected void setSide(Side side) {
        // The keys map as sellKey = "ChangeToBuy" and buyKey = "ChangeToSell", so the change
        // button always names the opposite side. On Side.BUY it shows the "ChangeToSell" text.
        applySide(side, "ChangeToBuy", "ChangeToSell");
    }
    
    protected void applySide(Side side, String sellKey, String buyKey) {
        this.side = side;
        westPanel.setBackground(side == Side.BUY ? BUY_BG_COLOR : SELL_BG_COLOR);
        livePricePanel.setForeground(side == Side.BUY ? BUY_FG_COLOR : SELL_FG_COLOR);
        changeButton.setText(ticketBundle.getString(side == Side.BUY ? buyKey : sellKey));
    }
    
    @Override
    protected void saveContent(Preferences preferences) throws BackingStoreException {
        super.saveContent(preferences);
        preferences.put("BuySell", side.toString());
        Tradable tradable = orderHandler.getSelectedTradable();
        Preferences handlerNode = preferences.node("OrderHandler");
        orderHandler.saveState(handlerNode);
        if (tradable != null) {
            SessionContext.getSessionContext().registerPreload(tradable.getCommodity2(), tradable.getTradableType());
            preferences.put("Tradable", tradable.getExchangeCode());
    	}
        preferences.putBoolean("CloseAfterTrade", closeAfterTradeBox.isSelected());
        preferences.putBoolean("LotsPanel", westPanel.isVisible());
        preferences.putBoolean("Implieds", livePricePanel.isImpliedPricesSelected());
        
    }

    @Override
    protected void loadContent(Preferences preferences) throws BackingStoreException {
        // Any stored side other than the BUY string restores as SELL, and a missing key gives BUY.
        // Handler state is loaded before the tradable is selected. Defaults are: close-after-trade
        // on, implieds from the shared static, and lots panel folded. Unfolding goes through the
        // button's doClick, so the icon, visibility and window shift match a user click.
        final ExchangeList exchangeList = SessionContext.getSessionContext().getSession().getDataSource();
        super.loadContent(preferences);
        Side localSide = Side.BUY;
        if (!preferences.get("BuySell", Side.BUY.toString()).equals(Side.BUY.toString())) {
            localSide = Side.SELL;
        }
        setSide(localSide);
        Preferences node = preferences.node("OrderHandler");
        orderHandler.loadState(node);
        String prefTradable = preferences.get("Tradable", null);
        if (prefTradable != null) {
            selectTradable(exchangeList.getTradable(prefTradable));
        }

        closeAfterTradeBox.setSelected(preferences.getBoolean("CloseAfterTrade", true));
        livePricePanel.setImpliedPricesSelected(preferences.getBoolean("Implieds", impliedPrices));
        if (preferences.getBoolean("LotsPanel",false)) {
            westPanelButton.doClick();
        }
    }
    
    /**
     * A price is required first. After that, both a valid order context and a selected tradable
     * must be present.
     */
    protected boolean canTrade() {
    	if (tradePanel.getPrice() == null) {
    		return false;
    	}
        return orderHandler.hasValidOrderContext() && orderHandler.getSelectedTradable() != null;
    }

    /**
     * The listener is detached while setTradable runs, so change events fired by that call never
     * reach stateChanged. It is re-attached afterwards so that the next price can enable trading.
     */
    protected void selectTradable(Tradable tradable)
    {
        orderHandler.setSelectedTradable(tradable);
        tradePanel.removeChangeListener(this);
        tradePanel.setTradable(tradable);
        tradePanel.addChangeListener(this);
    }

    void updateFrame()
    {
        tradeButton.setEnabled(canTrade());
    }

    /**
     * The west panel starts hidden, with its fold button on the east edge of the centre panel. The
     * lots panel feeds lot changes to the handler, and price clicks in the live price panel are
     * forwarded to the trade panel.
     */
    private void buildLayout()
    {
        setLayout(new BorderLayout(3, 3));
        JPanel buttonPanel = createButtonPanel();
        JPanel centerPanel = new JPanel(new BorderLayout());
        westPanelButton = new WestPanelAction().addTo(centerPanel,BorderLayout.EAST);
        westPanel = new JPanel(new BorderLayout(3, 3));
        westPanel.setVisible(false);
        westPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        lotsPanel = new LotsPanel();
        LotsPanel.OrderHandlerLotsPropertyListener lotsPanelListener = new LotsPanel.OrderHandlerLotsPropertyListener(orderHandler);
        lotsPanel.addPropertyChangeListener(lotsPanelListener);
        westPanel.add(lotsPanel, BorderLayout.NORTH);
        livePricePanel = new LivePricePanel();
        livePricePanel.addPropertyChangeListener(new LivePricePanelPropertyChangeListener());
        livePricePanel.setOrderHandler(orderHandler);
        livePricePanel.setImpliedPricesSelected(impliedPrices);
        westPanel.add(livePricePanel, BorderLayout.SOUTH);
        centerPanel.add(westPanel);
        add(centerPanel, BorderLayout.WEST);

        JPanel sidePanel = new JPanel(new BorderLayout(3, 3));
        // createSidePanel is called from the constructor, before any subclass field initialisers
        // have run, so implementations must not depend on subclass instance fields.
        JPanel collPanel = createSidePanel();
        sidePanel.add(tradePanel, BorderLayout.CENTER);
        if (tradePanel != null)
        	tradePanel.addChangeListener(this);
        sidePanel.add(collPanel, BorderLayout.EAST);

        sidePanel.add(buttonPanel, BorderLayout.SOUTH);
        add(sidePanel, BorderLayout.CENTER);

        // The window is packed only after every component has been added, so it is sized to the
        // full layout.
        requestPack();

        // The DropTarget attaches itself to this component, so no reference to it is kept.
        new DropTarget(this, new DropTargetListenerImpl());

    }
    
    private final class DropTargetListenerImpl implements DropTargetListener {
        @Override
        public void dragEnter(DropTargetDragEvent dtde) {
        }

        @Override
        public void dragOver(DropTargetDragEvent dtde) {

        }

        @Override
        public void dropActionChanged(DropTargetDragEvent dtde) {

        }

        @Override
        public void dragExit(DropTargetEvent dte) {

        }

        @Override
        public void drop(DropTargetDropEvent event) {
            // The drop is accepted as a copy before the data is read. Only the first tradable in
            // the list is selected. Any failure (wrong flavour, bad cast) is logged, and the drop
            // is still reported as complete.
            event.acceptDrop(DnDConstants.ACTION_COPY);
            Transferable transferable = event.getTransferable();
            DataFlavor dataFlavor = TradableListTransferable.PATS_TRADABLE_FLAVOUR;
            try {
                ArrayList tradables = (ArrayList) transferable.getTransferData(dataFlavor);
                if (tradables.size() > 0) {
                    updateTradable((Tradable) tradables.get(0));
                }
            } catch (Exception e) {
                logger.warn("Drop failed ", e );
            }
            event.dropComplete(true);
        }
    }

    private final class LivePricePanelPropertyChangeListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // A price chosen in the live price panel goes straight to the trade panel, whose
            // change event then reaches stateChanged.
            if (evt.getPropertyName().equals("priceSelected")) {
                tradePanel.setPrice((Price) evt.getNewValue());
            }
        }
    }

    /**
     * Builds the panel holding the change, cancel and trade buttons and the
     * close-after-trade box.
     */
    protected JPanel createButtonPanel()
    {
        return buildButtonPanel(true, true);
    }
    
    protected JPanel buildButtonPanel(boolean addCancel, boolean addChange) {
        JPanel buttonPanel = new JPanel(new GridBagLayout());
        // Grid: column 0 holds the change button (row 0) and the cancel button (row 1). The trade
        // button spans both rows in column 1. The check box sits in column 2, row 1, anchored
        // south.
        GridBagConstraints constraints = new GridBagConstraints(0, 0, 1, 1, 1, 1,  GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, new Insets(1, 0, 1, 1), 0, 0);
        
        if(addChange)
            changeButton = new ChangeAction().addTo(buttonPanel, constraints);
        // gridy advances even when no change button is added, so the cancel button always sits in
        // row 1.
        constraints.gridy++;
        cancelButton = new CancelAction().addTo(buttonPanel, constraints);
        constraints.gridx = 1;
        constraints.gridy = 0;
        constraints.gridheight = 2;
        constraints.insets.left = 1;
        tradeButton = new TradeAction().addTo(buttonPanel, constraints);
        PatsButton.installTradeStyle(tradeButton, null);
        // The trade button uses a 40-point font, bold only where bold fonts are allowed.
        tradeButton.setFont(FontFactory.createFont(Utils.getAllowsBoldFonts() ? Font.BOLD : Font.PLAIN, 40));
        constraints.gridheight = 1;
        constraints.gridx++;
        constraints.gridy++;
        constraints.anchor = GridBagConstraints.SOUTH;
        
        closeAfterTradeBox = new JCheckBox(ticketBundle.getString("CAT"));
        // Close-after-trade defaults to on. loadContent later overrides it from preferences.
        closeAfterTradeBox.setSelected(true);
        buttonPanel.add(closeAfterTradeBox, constraints);
        return buttonPanel;
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // The change is ignored until the trade panel has a price. Then the ticket stops listening
        // and refreshes the trade button. Later price changes are not seen until selectTradable
        // re-attaches the listener.
        if (tradePanel.getPrice() != null) {
            tradePanel.removeChangeListener(this);
            updateFrame();
        }
        
    }
    
    protected class OpenCloseAction extends AbstractAction {
        public OpenCloseAction() {
            super(ticketBundle.getString("Open"));
        }
        
        @Override
        public void actionPerformed(ActionEvent ae) {
            AbstractButton button = (AbstractButton) ae.getSource();
            // The label follows the source button's selected state: "Close" when selected, "Open"
            // otherwise.
            button.setText(button.isSelected() ? ticketBundle.getString("Close") : ticketBundle.getString("Open"));
        }
    }
    
    protected final class ChangeAction extends BasicAction {
        public ChangeAction() {
            // The initial label is "ChangeToSell" because the side starts as buy, which matches
            // what applySide shows for buy.
            super(ticketBundle.getString("ChangeToSell"));
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            toggleSide();
        }
    }

    /**
     * The trade button.
     */
    protected class TradeAction extends BasicAction {

        public TradeAction() {
            // getTradeLabel is called while the button panel is built from the constructor, so it
            // runs before subclass fields are initialised.
            super(getTradeLabel());
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            placeOrder(e);
        }
    }

    /**
     * The order spec comes from the subclass. A null result or an OrderException both count as not
     * placed, and the exception is shown in an error dialog. onOrderPlaced always runs, and the
     * event source must be an AbstractButton.
     */
    public void placeOrder(ActionEvent e) {
        boolean placedOK = false;
        OrderSpecification orderSpecification = createOrderSpec();
        try {
            placedOK = orderHandler.newOrder(orderSpecification, true, this) != null;
        } catch (OrderException e1) {
            String[] msg = {bundle.getString("PlaceOrderError"), e1.getLocalizedMessage()};
            DialogPane.showMessageDialog(GuiUtils.getWindowAncestor(this), msg, bundle.getString("OrderErrorTitle"), JOptionPane.ERROR_MESSAGE);
        }
        onOrderPlaced(placedOK, (AbstractButton)e.getSource());
    }

    public void onOrderPlaced(boolean placedOK, AbstractButton source) {
        // The button's pressed state is cleared, and the window closes only when the box is ticked
        // and the order was placed.
        source.getModel().setPressed(false);
        if (closeAfterTradeBox.isSelected() && placedOK) {
            tryClose(false);
        }
    }

    public void toggleSide() {
        setSide(side == Side.BUY ? Side.SELL : Side.BUY);
    }

    protected final class CancelAction extends BasicAction {
        public CancelAction() {
            super(ticketBundle.getString("Cancel"));
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            // Closes the ticket without placing an order.
            tryClose(false);
        }
    }
    
    protected final class OrderHandlerPropertyChangeListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getPropertyName().equals("hasOrderContext")) {
                updateFrame();
            }

        }

    }
    
    private final class WestPanelAction extends BasicAction {
        public WestPanelAction() {
            // The action has an icon only; addTo blanks the text.
            this.putValue(Action.SMALL_ICON, WEST_FOLDING_LEFT_ARROW);
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            // The icon is chosen from the state before the toggle: a hidden panel about to open
            // gets the right arrow.
            AbstractButton button = (AbstractButton)e.getSource();
            if (westPanel.isVisible()) {
            	button.setIcon(WEST_FOLDING_LEFT_ARROW);
            }
            else {
            	button.setIcon(WEST_FOLDING_RIGHT_ARROW);
            }
            
            westPanel.setVisible(!westPanel.isVisible());
            requestPack();
            
            // The window is moved by the west panel's width so the right-hand part stays still,
            // and x is clamped at 0. Example: at x=300 with a 200-wide panel, opening moves the
            // window to 100. At x=100, it would move to -100, which is clamped to 0.
            Dimension dimension = westPanel.getSize();
            Point location = getLocation2();
            if (westPanel.isVisible()) {
                location.x = location.x - dimension.width;
            }
            else {
                location.x = location.x + dimension.width;
            }
            if (location.x < 0) {
                location.x = 0;
            }
            setWindowLocation(location);
        }

        @Override
        public AbstractButton addTo(Container comp, Object constraint) {
            AbstractButton button = super.addTo(comp, constraint);
            // The text is cleared and the side margins are set to 1, so the fold button stays a
            // narrow arrow strip.
            button.setText("");
            Insets margin = button.getMargin();
            margin.left = 1;
            margin.right = 1;
            button.setMargin(margin);
            return button;
        }
    }
    
    private void positionWindow() {
        // The screen is chosen from the active desktop's selected window, and null is passed when
        // none is selected. With no active desktop the window is not positioned and no listener is
        // added.
        BaseDesktop desktop = DesktopController.getInstance().getActiveDesktop();
        if (desktop != null) {
            ManagedWindow window = desktop.getSelectedWindow();
            int screenIndex = GuiUtils.getScreenIndexAt(window == null ? null : window.getLocation2());
            Rectangle screenBounds = GuiUtils.getScreenBoundsByIndex(screenIndex);
            // A new Point for the screen's top-left is stored in the array itself. The same object
            // is handed to the listener, so its setLocation updates the remembered entry, while
            // the window gets a copy.
            Point center = lastLocation[screenIndex];
            if(center == null) {
                center = new Point(screenBounds.x, screenBounds.y);
                lastLocation[screenIndex] = center;
            }
            setWindowLocation(new Point(center));
            addListener3(new WindowListenerImpl(screenBounds, center));
        }
    }

    private class WindowListenerImpl extends WindowAdapter {
        
        private Rectangle screenBounds;
        private Point location;
        
        public WindowListenerImpl(Rectangle screenBounds, Point location) {
            this.screenBounds = screenBounds;
            this.location = location;
        }

        @Override
        public void windowOpened(WindowEvent e) {
            // Picks the slot for the next ticket on this screen: one window-width to the right. If
            // that does not fit, it moves to the next row at the screen's left edge, and if that
            // does not fit either, to the screen's top-left. Example: on a 0,0,1920x1080 screen, a
            // 600x300 window at 1500,0 would end at 2100, so the next ticket goes to 0,300.
            Rectangle windowBounds = getBoundsRect();
            windowBounds.x += windowBounds.width;
            if (!screenBounds.contains(windowBounds)) {
                windowBounds.y += windowBounds.height;
                windowBounds.x = screenBounds.x;
                if (!screenBounds.contains(windowBounds)) {
                    windowBounds.x = screenBounds.x;
                    windowBounds.y = screenBounds.y;
                }
            }
            location.setLocation(windowBounds.x, windowBounds.y);
            if (westPanelExpanded) {
                westPanelButton.doClick();
            }
            requestFocus();
            // The listener removes itself, so this placement and the west-panel unfolding run only
            // on the first open.
            removeListener3(this);
        }
    }
}
