/*
 * Provides a desktop ticket window for sending a request for quote on a single tradable whose
 * exchange has CME behaviour. User choices (buy or sell radio, volume checkbox, lots spinner,
 * account) feed a shared OrderHandler, whose property changes re-evaluate whether the RFQ button
 * is enabled. Pressing RFQ calls the handler's rfqCME and closes the window unless an
 * OrderException is raised. Window placement cascades per screen through a static location array.
 * Side, handler state, tradable and lots-panel visibility are written to and read back from
 * Preferences using the same keys.
 */
package com.peltalor.eetrader.ui.ticket;

import com.peltalor.api.Exchange;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderManager;
import com.peltalor.api.Tradable;
import com.peltalor.api.ExchangeList;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.OrderType;
import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.Side;
import com.peltalor.generalgui.branding.Branding;
import com.peltalor.generalgui.ui.comp.AccountSelectionWidget;
import com.peltalor.generalgui.ui.comp.HelpEnabledWindowPane;
import com.peltalor.generalgui.ui.comp.LotsPanel;
import com.peltalor.generalgui.ui.comp.LotsSpinnerWithBigButtons;
import com.peltalor.generalgui.ui.comp.button.PatsButton;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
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
import java.awt.Component;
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
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.apache.log4j.Logger;

public class RFQTradeTicket extends HelpEnabledWindowPane implements ComponentWhichCanHaveItsTradablesUpdated {
   //=================================================================
   
   protected static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
   protected static final ResourceBundle ticketBundle = ResourceBundle.getBundle("com.peltalor.eetrader.ui.ticket.ticket_ui_resources");
   protected static final GUIDisplaySettings displaySettings = GUISettings.getDisplaySettings();

   /**
    * Buy and sell colour pairs used by the radio listeners, setSide and the initial setup in
    * updateFrame; background and foreground are applied together through applyColors.
    */
   static final Color SELL_BG_COLOR = displaySettings.getColorScheme(143);
   static final Color SELL_FG_COLOR = displaySettings.getColorScheme(144);
   static final Color BUY_BG_COLOR = displaySettings.getColorScheme(145);
   static final Color BUY_FG_COLOR = displaySettings.getColorScheme(146);      

   private static final Icon WEST_FOLDING_LEFT_ARROW = ImageLoader.loadImageFromBundle(bundle, "Popleft_image");
   private static final Icon WEST_FOLDING_RIGHT_ARROW = ImageLoader.loadImageFromBundle(bundle, "Popright_image");
   /**
    * One remembered window position per screen, sized once at class load and shared by every
    * ticket, so a new ticket opens at the slot for the screen it lands on.
    */
   private static final Point[] lastLocation = new Point[GuiUtils.getScreenCount()];
   /**
    * Shared by all tickets; when true, windowOpened clicks the toggle so a newly opened ticket
    * starts with the lots panel expanded.
    */
   private static boolean westPanelExpanded = false;
   
   private static final Logger logger = Logger.getLogger(RFQTradeTicket.class);
   
   // ----------------------------------------------------------------
   // Data Members
   // ----------------------------------------------------------------
   OrderHandler orderHandler;  //shared state handler for ticket    
   /**
    * Side recorded for saving; the buy and sell radios update it, while the RFQ action reads the
    * radios directly.
    */
   Side side = Side.BUY;
   AbstractButton rfqButton, cancelButton;
   
   private LotsSpinnerWithBigButtons lotsSpinner;
   private JRadioButton buyRadio, sellRadio, bothRadio, tradableRadio;
   private JCheckBox volumeCheckBox;
   private AccountSelectionWidget accountSelector;
   protected LotsPanel lotsPanel;
   private LotsPanel.OrderHandlerLotsPropertyListener lotsListener;
   
   private JPanel westPanel;
   private AbstractButton westToggleButton;
   private JPanel radioPanel;
   private JPanel topPanel;
   private JPanel centerPanel;
   
   // ----------------------------------------------------------------
   // Constructors
   // ----------------------------------------------------------------
   // <editor-fold defaultstate="'collapsed'" desc="Constructor(s)">
   public RFQTradeTicket() {
      // updateFrame binds the lots listener, spinner and account selector to orderHandler, so the
      // handler must already be assigned when this runs.
      super(); 
      updateFrame();
      
      // Positioning comes after the widgets exist, so the window listener it adds can click the
      // west toggle button.
      notifyManager();
      
      setResizable2(false);
      setIcon2(Branding.getIconImage());
   }
   // </editor-fold>
   
   @Override
   public void show() {
      super.show();
      // Remembers where this ticket was shown, keyed by the screen that contains it, so the next
      // ticket on that screen starts from here.
      lastLocation[GuiUtils.getScreenIndexAt(getLocation2())] = getLocation2();
   }
   
   // ----------------------------------------------------------------
   // ComponentWhichCanHaveItsTraddablesUpdatedInterface
   // ----------------------------------------------------------------
   // <editor-fold defaultstate="collapsed" desc="ComponentWhichCanHaveItsTradablesUpdated">
   @Override
   public boolean isCloseable() {
      return false;
   }
      
   @Override
   public void updateTradable(Tradable tradable) {
      // если инструмент удовлетворяет условиям, то отображаем его в окне
      if (tradable.getExchange().getExchangeBehaviour() == Exchange.ExchangeBehaviour.CME) {      
         setTradable(tradable);
      }
   }

   @Override
   public void updateTradables(ArrayList<Tradable> tradables) {
      // Only the first tradable is used, and no exchange check is made here; an empty list leaves
      // the ticket unchanged.
      if (tradables.size() > 0) {
         setTradable(tradables.get(0));
      }
   }
   // </editor-fold>

   // ----------------------------------------------------------------
   // Overridden Methods
   // ----------------------------------------------------------------
   // <editor-fold defaultstate="collapsed" desc="Overridden Methods">
   // Initialize the order handler
   @Override
   protected void init() {
      orderHandler = new DefaultOrderHandler();
      // Any handler property change (tradable, account, lots) re-runs the enable test for the RFQ
      // button, keeping it in step with the handler state.
      orderHandler.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
         @Override
         public void propertyChange(java.beans.PropertyChangeEvent evt) {
            updateRfqEnabled();
         }
      });
   }
   
   @Override
   protected void saveContent(Preferences pref) throws BackingStoreException {

      super.saveContent(pref);
      // Keys written here match those read in loadContent: BuySell, the OrderHandler child node,
      // Tradable (an exchange code) and LotsPanel.
      pref.put("BuySell", side.toString());
      Tradable tradable = orderHandler.getSelectedTradable();
      Preferences prefOrderHandler = pref.node("OrderHandler");
      orderHandler.saveState(prefOrderHandler);

      if (tradable != null) {
         // Registers the tradable's commodity and type for preload with the session context,
         // alongside storing its exchange code.
         SessionContext.getSessionContext().registerPreload(tradable.getCommodity2(), tradable.getTradableType());
         pref.put("Tradable", tradable.getExchangeCode());
      }
      pref.putBoolean("LotsPanel", westPanel.isVisible());
   }

   protected void setSide(Side s) {
      side = s;
      westPanel.setBackground(side == Side.BUY ? BUY_BG_COLOR : SELL_BG_COLOR);
   }

   @Override
   protected void loadContent(Preferences pref) throws BackingStoreException {
      // The data source is fetched first because the saved tradable is resolved from it by
      // exchange code further down.
      ExchangeList el = SessionContext.getSessionContext().getSession().getDataSource();

      super.loadContent(pref);

      Side defaultSide = Side.BUY;

      // Any stored value other than the BUY string is restored as SELL; a missing key falls back
      // to BUY.
      if (!pref.get("BuySell", Side.BUY.toString()).equals(Side.BUY.toString())) {
         defaultSide = Side.SELL;
      }

      setSide(defaultSide);
      (defaultSide == Side.BUY ? buyRadio : sellRadio).doClick();
      // The radio click goes through its listener, so colours, the volume checkbox, the lots
      // widgets and the RFQ button state are set before the handler state is loaded.
      Preferences prefOrderHandler = pref.node("OrderHandler");
      orderHandler.loadState(prefOrderHandler);
      String _strTradable = pref.get("Tradable", null);

      if (_strTradable != null) {
         setTradable(el.getTradable(_strTradable));
      }

      // westPanel always starts hidden and the toggle flips visibility, so one click when the
      // saved flag is true restores the expanded state.
      if (pref.getBoolean("LotsPanel", false)) {
         // expand it
         westToggleButton.doClick();
      }
   }
   
   /**
    * No exchange check is made here, unlike updateTradable; a null tradable clears the selection
    * and leaves an empty title.
    */
   protected void setTradable(Tradable tradable) {
      orderHandler.setSelectedTradable(tradable);
      setTitle(tradable != null ? tradable.getFullDisplayName() : "");
   }
   
   //--- Drag and Drop -----------------------------------------------------------------------------------------
   private final class DropTargetListenerImpl implements DropTargetListener {
      public void dragEnter(DropTargetDragEvent dtde) {
      }

      public void dragOver(DropTargetDragEvent dtde) {
      }

      public void dropActionChanged(DropTargetDragEvent dtde) {
      }

      public void dragExit(DropTargetEvent dte) {
      }

      /**
       * Accepts the drop as a copy and takes only the first tradable of the dragged list. A
       * missing exchange or a non-CME exchange is rejected with an exception, which is caught and
       * logged as a warning together with any transfer or cast failure. dropComplete(true) is
       * reached in every case.
       */
      public void drop(DropTargetDropEvent dtde) {
         dtde.acceptDrop(DnDConstants.ACTION_COPY);
         Transferable tr = dtde.getTransferable();
         DataFlavor df = TradableListTransferable.PATS_TRADABLE_FLAVOUR;
         try {
            Object data = tr.getTransferData(df);
            ArrayList<Tradable> tradables = (ArrayList<Tradable>)data;
            if (tradables.size() > 0) {
               Tradable tradable = tradables.get(0);
               Exchange exchange = tradable.getExchange();        
               if (exchange != null && exchange.getExchangeBehaviour() == Exchange.ExchangeBehaviour.CME) {
                  updateTradable(tradable);
               }
               else {
                  throw new Exception("Exchange does not support RFQ");
               }
            }
         } catch (Exception ex) {
            logger.warn("Drop failed ", ex);
         }
         dtde.dropComplete(true);
      }
   } // </editor-fold>

   private void updateFrame() {
      JPanel centerContainer;

      // Window content: collapsible lots panel in WEST, and in CENTER the radio panel above the
      // account, cancel and RFQ controls.
      setLayout(new BorderLayout(3, 3));

      JPanel accountPanel = buildAccountPanel();

      // ----------------------------------------------------------------
      // Setup widgets
      // ----------------------------------------------------------------         
      // West Panel contains the volume widget
      JPanel p = new JPanel(new BorderLayout());
      westToggleButton = new WestPanelAction().addTo(p, BorderLayout.EAST);
      westPanel = new JPanel(new BorderLayout(3, 3));
      westPanel.setVisible(false); // start out closed
      westPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

      // Volume Panel
      lotsPanel = new LotsPanel();
      lotsListener = new LotsPanel.OrderHandlerLotsPropertyListener(orderHandler);
      lotsPanel.addPropertyChangeListener(lotsListener);
      westPanel.add(lotsPanel, BorderLayout.NORTH);

      p.add(westPanel);
      add(p, BorderLayout.WEST);

      // Radio Panel
      radioPanel = new JPanel(new GridBagLayout());
      int row = 0;
      // A gridheight of 0 equals GridBagConstraints.REMAINDER, so the volume spinner fills column
      // 0 down through every row of the radio panel.
      GridBagConstraints gridBagConstraints1 = new GridBagConstraints(0, row, 1, 0, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START,
	      GridBagConstraints.BOTH, new Insets(1, 0, 1, 1), 0, 0);

      lotsSpinner = new LotsSpinnerWithBigButtons("Volume", new java.awt.Font("Dialog", 1, 16), orderHandler, true);
      lotsSpinner.setEditFont(new java.awt.Font("Dialog", 1, 24));
      lotsSpinner.setButtonSize(new Dimension(70, 40));

      radioPanel.add(lotsSpinner, gridBagConstraints1);

      // BUY 
      buyRadio = new JRadioButton("");
      // Radio listeners use volumeCheckBox, which is created below; this works because they only
      // fire on user clicks or doClick, after construction finishes.
      buyRadio.addActionListener(new ActionListener() {
	 public void actionPerformed(ActionEvent e) {
	    JRadioButton rb = (JRadioButton) e.getSource();
	    if (rb.isSelected()) {
	       side = Side.BUY;
	       westPanel.setBackground(BUY_BG_COLOR);
	       applyColors(BUY_BG_COLOR, BUY_FG_COLOR);
	       volumeCheckBox.setEnabled(true);
	       setLotsEnabled(volumeCheckBox.isSelected());    
               updateRfqEnabled();
	    }
	 }
      });

      // SELL
      sellRadio = new JRadioButton(bundle.getString("RFQTicketSellOption"));
      sellRadio.addActionListener(new ActionListener() {
	 public void actionPerformed(ActionEvent e) {
	    JRadioButton rb = (JRadioButton) e.getSource();
	    if (rb.isSelected()) {
	       westPanel.setBackground(SELL_BG_COLOR);          
	       side = Side.SELL;
	       applyColors(SELL_BG_COLOR, SELL_FG_COLOR);
	       volumeCheckBox.setEnabled(true);
	       setLotsEnabled(volumeCheckBox.isSelected());      
               updateRfqEnabled();
	    }
	 }
      });

      // BOTH
      bothRadio = new JRadioButton(bundle.getString("RFQTicketBothOption"));
      bothRadio.addActionListener(new ActionListener() {
	 public void actionPerformed(ActionEvent e) {
	    JRadioButton rb = (JRadioButton) e.getSource();
	    if (rb.isSelected()) {
	       westPanel.setBackground(null); // null bg because both is a neutral color            
	       applyColors(null, null);    
	       volumeCheckBox.setEnabled(true);
	       setLotsEnabled(volumeCheckBox.isSelected());   
               updateRfqEnabled();
	    }
	 }
      });

      // TRADABLE
      tradableRadio = new JRadioButton(bundle.getString("RFQTicketTradableOption"));
      tradableRadio.addActionListener(new ActionListener() {
	 public void actionPerformed(ActionEvent e) {
	    JRadioButton rb = (JRadioButton) e.getSource();
	    if (rb.isSelected()) {
	       westPanel.setBackground(null);
	       applyColors(null, null);               
	       // Tradable mode forces the volume on and locks the checkbox, since updateRfqEnabled
	       // requires lots above zero when this radio is selected.
	       volumeCheckBox.setSelected(true);
	       volumeCheckBox.setEnabled(false);
	       setLotsEnabled(volumeCheckBox.isSelected());   
               updateRfqEnabled();
	    }
	 }
      });

      // Volume checkbox
      volumeCheckBox = new JCheckBox(bundle.getString("RFQTicketVolumeOption"));
      volumeCheckBox.addActionListener(new ActionListener() {
	 public void actionPerformed(ActionEvent e) {
	    JCheckBox rb = (JCheckBox) e.getSource();
	    if (rb.isSelected()) {
	       setLotsEnabled(true);
	    } else {
	       setLotsEnabled(false);
	    }
	 }
      });
      volumeCheckBox.setSelected(true);

      // Only buy and sell are grouped, which makes them mutually exclusive; the RFQ action treats
      // neither being selected as two-sided.
      ButtonGroup radioGroup = new ButtonGroup();
      radioGroup.add(buyRadio);
      radioGroup.add(sellRadio);
      // add the widgets
      ++gridBagConstraints1.gridx;
      gridBagConstraints1.gridheight = 1;

      // The buy radio has empty text and no opaque fill; its label goes into the same grid cell
      // shifted 30 pixels right, so it appears beside the radio indicator.
      buyRadio.setOpaque(false);

      gridBagConstraints1.insets = new Insets(0, 8, 0, 0);
      radioPanel.add(buyRadio, gridBagConstraints1);

      gridBagConstraints1.insets = new Insets(0, 30, 0, 0);
      radioPanel.add(new JLabel(bundle.getString("RFQTicketBuyOption")),gridBagConstraints1);

      gridBagConstraints1.insets = new Insets(0, 8, 0, 0);
      // The sell radio goes one row down in column 1; its text comes from its own constructor
      // argument.
      ++gridBagConstraints1.gridy;
      radioPanel.add(sellRadio, gridBagConstraints1);

      centerContainer = new JPanel(new BorderLayout(3, 3));
      centerContainer.add(radioPanel, BorderLayout.CENTER);
      centerContainer.add(accountPanel, BorderLayout.SOUTH);

      centerPanel = centerContainer;
      add(centerPanel, BorderLayout.CENTER);

      // Initialize West Panels
      buyRadio.setSelected(true);
      westPanel.setBackground(BUY_BG_COLOR);
      // setSelected does not fire ActionListeners, so the buy listener's colour and checkbox work
      // is repeated by hand here.
      applyColors(BUY_BG_COLOR, BUY_FG_COLOR); // needed
      volumeCheckBox.setEnabled(true);
      volumeCheckBox.setSelected(true);

      requestPack();

      DropTargetListener dtl = new DropTargetListenerImpl();
      // Registers this ticket as a drop target so tradables dragged from a selector reach
      // DropTargetListenerImpl.drop.
      new DropTarget(this, dtl);
   }

   protected JPanel buildAccountPanel() {
      topPanel = new JPanel(new GridBagLayout());
      int row = 0;
      GridBagConstraints gridBagConstraints = new GridBagConstraints(0, row, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START,
	      GridBagConstraints.BOTH, new Insets(1, 0, 1, 1), 0, 0);
      // The account widget is bound to the shared handler, so choosing an account updates the
      // handler and, through init's listener, the RFQ button state.
      accountSelector = new com.peltalor.generalgui.ui.comp.AccountSelectionWidget(null, "", orderHandler);
      topPanel.add(accountSelector, gridBagConstraints);
      gridBagConstraints.gridy++;
      cancelButton = new CancelAction().addTo(topPanel, gridBagConstraints);

      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 0;
      // The RFQ button sits in column 1 and spans both rows beside the account selector and cancel
      // button.
      gridBagConstraints.gridheight = 2;
      gridBagConstraints.insets = new Insets(1, 1, 1, 1);
      rfqButton = new RFQAction().addTo(topPanel, gridBagConstraints);
      // Bold when the platform allows bold fonts, otherwise plain, at size 40.
      rfqButton.setFont(FontFactory.createFont(Utils.getAllowsBoldFonts() ? Font.BOLD : Font.PLAIN, 40));
      PatsButton.installTradeStyle(rfqButton, null);
      return topPanel;

   }

   // </editor-fold>
   
   //--- WindowListener------------------------------------------------------------------------------------------------
   private class WindowListenerImpl extends WindowAdapter {
      private Rectangle screenBounds;
      private Point location;

      public WindowListenerImpl(Rectangle aScreenBounds, Point aLocation) {
	 super();
	 screenBounds = aScreenBounds;
	 location = aLocation;
      }

      /**
       * At this point, we have all the information we need to correctly
       * position our window.
       */
      public void windowOpened(WindowEvent e) {
	 // Places the next ticket one frame width to the right of this one; if that falls off the
	 // screen it wraps to the screen's left edge one frame height lower, and failing that it uses
	 // the screen's top-left. For a 1920x1080 screen at origin and a 400x300 frame at x=1600, y=0:
	 // x becomes 2000 and does not fit, so the result is (0, 300), which fits.
	 Rectangle frameBounds = getBoundsRect();
	 frameBounds.x += frameBounds.width;
	 if (!screenBounds.contains(frameBounds)) {
	    frameBounds.y += frameBounds.height;
	    frameBounds.x = screenBounds.x;
	    if (!screenBounds.contains(frameBounds)) {
	       frameBounds.x = screenBounds.x;
	       frameBounds.y = screenBounds.y;
	    }
	 }
	 // Updates the Point handed over by notifyManager, which notifyManager took from or stored
	 // into lastLocation for this screen.
	 location.setLocation(frameBounds.x, frameBounds.y);

	 if (westPanelExpanded) {
	    westToggleButton.doClick();
	 }

	 requestFocus();

	 // Removes itself so the positioning runs only on the first open.
	 removeListener3(this);
      }
   }
   
   private void notifyManager() {
      // Nothing is positioned when there is no active desktop.
      BaseDesktop desktop = DesktopController.getInstance().getActiveDesktop();
      if (desktop != null) {
	 ManagedWindow selectedWin = desktop.getSelectedWindow();
	 // The target screen is the one under the desktop's selected window; a null location is passed
	 // when no window is selected.
	 int screenIndex = GuiUtils.getScreenIndexAt(selectedWin == null ? null : selectedWin.getLocation2());
	 Rectangle desktopRectangle = GuiUtils.getScreenBoundsByIndex(screenIndex);
	 Point location = lastLocation[screenIndex];

	 // First ticket on a screen starts at that screen's top-left corner, and that point is stored
	 // for later tickets.
	 if (location == null) {
	    location = new Point(desktopRectangle.x, desktopRectangle.y);
	    lastLocation[screenIndex] = location;
	 }

	 // The copy keeps this window's position unchanged when the window listener later moves the
	 // shared point on for the next ticket.
	 setWindowLocation(new Point(location)); // giving a copy
	 addListener3(new WindowListenerImpl(desktopRectangle, location));
      }
   }	
   
   private void applyColors(Color bg, Color fg) {
      // Covers every child of the radio panel plus the enclosing panels and the window. A null
      // background makes Swing components inherit their parent's colour, which the both and
      // tradable modes rely on.
      Component[] ca = radioPanel.getComponents();
      Component c;
      for (int i=0; i < ca.length; ++i) {
	 c = ca[i];
	 c.setBackground(bg);
	 c.setForeground(fg);
      }
      
      radioPanel.setBackground(bg);
      topPanel.setBackground(bg);
      centerPanel.setBackground(bg);
      setBackground(bg);
      // Keeps the buy radio's foreground black whatever colour pair was applied.
      buyRadio.setForeground(Color.BLACK);
   }

   private void updateRfqEnabled() {
      // Needs both a tradable and an account. Lots must be above zero only in tradable mode: with
      // the tradable radio selected and lots 0 the button is disabled, with buy selected and lots
      // 0 it is enabled.
      rfqButton.setEnabled(orderHandler.getSelectedTradable() != null && orderHandler.getSelectedAccount() != null
         && (orderHandler.getLots() > 0 || !tradableRadio.isSelected()));
   }
   
   private void setLotsEnabled(boolean b) {
      lotsSpinner.setEnabled(b);
      lotsPanel.setEnabled(b);
   }

   @Override
   public String getHelpId() {
      return "RFQTradeTicket";
   }

   /**
    * The window is made visible before the tradable, lots and account are set; the tradable passes
    * through updateTradable, so a non-CME tradable is ignored. The ticket is then added to the
    * active desktop, or to a new default desktop made active when there is none.
    */
   public static void show(AbstractTradable2 account, Tradable tradable, int lots) {
      RFQTradeTicket tt = new RFQTradeTicket();
      tt.setVisible(true);
      tt.updateTradable(tradable);
      tt.lotsSpinner.applyLots(lots);
      tt.orderHandler.setSelectedAccount(account);
      
      DesktopController dc = DesktopController.getInstance();
      BaseDesktop target = dc.getActiveDesktop();
      if (target == null) {
	 target = dc.createDefaultDesktop();
	 dc.setActiveDesktop(target);
      }
      target.setActive(true);
      target.addWindow(tt);       
   }
   
   private final class WestPanelAction extends BasicAction {
      public WestPanelAction() {
	 super();

	 putValue(SMALL_ICON, WEST_FOLDING_LEFT_ARROW);
      }

      /**
       * Swaps the arrow icon, flips the lots panel's visibility and repacks the window. The window
       * is then shifted by the panel width so its right edge stays in place: at x=500 with a
       * 200-wide panel, opening moves it to 300 and closing moves it back to 500. An opening shift
       * below 0 is clamped to 0.
       */
      public void actionPerformed(ActionEvent e) {
	 AbstractButton button = (AbstractButton) e.getSource();

	 if (westPanel.isVisible()) {
	    button.setIcon(WEST_FOLDING_LEFT_ARROW);
	 } else {
	    button.setIcon(WEST_FOLDING_RIGHT_ARROW);
	 }

	 westPanel.setVisible(!westPanel.isVisible());

	 requestPack();
	 Dimension size = westPanel.getSize();
	 Point location = getLocation2();

	 if (westPanel.isVisible()) {
	    location.x -= size.width;
	 } else {
	    location.x += size.width;
	 }

	 if (location.x < 0) {
	    location.x = 0;
	 }

	 setWindowLocation(location);
      }

      /**
       * Shows the button as an icon only, with 1-pixel side margins, so the toggle stays narrow.
       */
      public AbstractButton addTo(Container aContainer, Object constraints) {
	 AbstractButton r = super.addTo(aContainer, constraints);

	 r.setText("");
	 Insets i = r.getMargin();
	 i.left = 1;
	 i.right = 1;
	 r.setMargin(i);

	 return r;
      }
   }	
   
   // ***************************************************************
   // Actions
   // ***************************************************************
   protected final class CancelAction extends BasicAction {
      // ----------------------------------------------------------------
      // Constructors
      // ----------------------------------------------------------------
      public CancelAction() {
	 super(ticketBundle.getString("Cancel"));
      }

      public void actionPerformed(ActionEvent e) {
	 // Closes without going through the confirmation path used by tryClose(true).
	 tryClose(false);
      }
   }

   protected class RFQAction extends BasicAction {
      
      public RFQAction() {
	 super(bundle.getString("RFQTicketRFQButton"));
      }
      
      public void actionPerformed(ActionEvent e) {
	 boolean closeWindow = true;

	 try {
	    // Buy and sell come from the grouped radios; if neither is selected the request is
	    // two-sided.
	    Side side;
	    if (buyRadio.isSelected()) { side = Side.BUY; }
	    else if (sellRadio.isSelected()) { side = Side.SELL; }
	    else { side = Side.TWO_SIDED; }
	    
            // With the volume checkbox cleared the request is sent with 0 lots.
            int lots = volumeCheckBox.isSelected() ? lotsSpinner.getTypedLots().intValue() : 0;
	    orderHandler.rfqCME(side, tradableRadio.isSelected(), lots);    
	 } catch (OrderException ex) {
	    // An order error keeps the ticket open and shows the localized message in an error dialog,
	    // so the user can correct the input and retry; other exceptions are not caught here.
	    closeWindow = false;
	    DialogPane.showMessageDialog(GuiUtils.getWindowAncestor(RFQTradeTicket.this), new String[]{bundle.getString("PlaceOrderError"),
		  ex.getLocalizedMessage()}, bundle.getString("OrderErrorTitle"), 0);
	 } // try-catch block      

	 if (closeWindow) {
	    tryClose(false);
	 }
      }

      private void buyOrSellOrders(Side side) throws OrderException {
	 orderHandler.setAutoLots(false);

	 Tradable newTradable = orderHandler.getSelectedTradable();
	 AbstractTradable2 account = orderHandler.getSelectedAccount();
	 int lots = volumeCheckBox.isSelected() ? lotsSpinner.getTypedLots().intValue() : 0;
	 
	 OrderManager om = SessionContext.getSessionContext().getSession().getOrderManager();

	 OrderType rfqOrderType = newTradable.getExchange().getOrderType(OrderType.ORDER_TYPE_RFQ);

	 if (account != null) {
	    OrderSpecification os = new OrderSpecification(side, newTradable, account, rfqOrderType, null, null, lots, false, 0, null, "RFQ");
	    
	    if (os != null) {
	       om.placeOrder(os);
	    }
	 } 
      }      
   }
}
