/*
 * Picks and builds the order-parameter panel for the ticket from the model's tradable and order
 * type. It then sizes the panel and registers its price and lots spinners with the model as
 * focusables. createTicketPanel is the entry point: it calls updateCurrentPanel to set
 * currentPanel, then sizes and registers it. Most providers are reused single instances; wholesale
 * and iceberg panels are created lazily on first use, and fix-algo types get a new panel on every
 * call.
 */
package com.peltalor.tools.ticket;

import com.peltalor.api.OrderType;
import com.peltalor.generalgui.ui.comp.PriceSpinnerWithBigButtons;
import com.peltalor.tools.ticket.algo.AlgoParamPanel;
import com.peltalor.tools.ticket.algo.FixAlgoPanel;
import com.peltalor.util.font.DisplayScaling;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;

import javax.swing.FocusManager;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class TicketPanelManager {

  static final int SPINNER_WIDTH = 90;
  static final int WIDE_SPINNER_WIDTH = 200;

  TradeTicketModel model;
  JComponent currentPanel;

  /**
   * Read once at class load, so both size constants are fixed from then on.
   */
  private static final boolean IS_4K_DISPALY = DisplayScaling.is4KDisplay();
  private static final Dimension ALGO_ORDER_TYPE_SIZE = IS_4K_DISPALY ? new Dimension(795, 135) : new Dimension(435, 135);
  private static final Dimension NON_ALGO_ORDER_TYPE_SIZE = IS_4K_DISPALY ? new Dimension(710, 100) : new Dimension(350, 100);
  
  private OrderParamsPanel defaultPanel = new OrderParamsPanel();
  private AlgoParamPanel algoPanel = new AlgoParamPanel();
  private IcebergPanel icebergPanel;
  private OrderTypePanelProvider prismPanel207 = new PrismPanel(207);
  private OrderTypePanelProvider prismPanel208 = new PrismPanel(208);
  private WholesalePanel wholesalePanel;
  private OrderTypePanelProvider protectionPanel = new ProtectionPanel();

  TicketPanelManager(final TradeTicketModel model) {
    this.model = model;

  }

  /** set the current panel base on the type of order being used */
  protected void updateCurrentPanel() {
    // Without a tradable, the prompt label is shown whatever the order type.
    if (model.getSelectedTradable() == null) {
      currentPanel = new JLabel(TicketUtil.SELECT_INSTRUMENT);
    }
    else {
      final OrderTypePanelProvider panelProvider = selectPanelFor(model.getOrderType());
      if (panelProvider != null) {
        final JComponent jc = panelProvider.createPanel(model.getOrderType(), model);

        // A provider returning null leaves the previous currentPanel in place.
        if (jc != null) {
          currentPanel = jc;
        }
      }
      else {
        currentPanel = new JLabel(TicketUtil.SELECT_TYPE);
      }
    }
  }

  private OrderTypePanelProvider selectPanelFor(final com.peltalor.api.OrderType ot) {

    // Check order decides ties: the id matches win over the wholesale, ticket-type, fix-algo and
    // algo tests, so a wholesale type with id 207 still gets prismPanel207.
    if (ot == null) {
      return null;
    }
    else if (ot.getOrderTypeId() == 134) {
      return protectionPanel;
    }
    else if (ot.getOrderTypeId() == 207) {
      return prismPanel207;
    }
    else if (ot.getOrderTypeId() == 208) {
      return prismPanel208;
    }
    else if (ot.isWholeSale()) {
      // Created once with this manager's model, then reused.
      if (wholesalePanel == null) {
        wholesalePanel = new WholesalePanel(model);
      }

      return wholesalePanel;
    }
    else if (ot.getTicketTypeId() == 2) {
      if (icebergPanel == null) {
        icebergPanel = new IcebergPanel(model);
      }

      return icebergPanel;
    }
    else if (com.peltalor.api.OrderType.isFixAlgo(ot.getOrderTypeId())) {
      // A new instance on each call, unlike the other providers.
      return new FixAlgoPanel();
    }
    else if (ot.isAlgo()) {
      return algoPanel;
    }
    else {
      return defaultPanel;
    }
  }

  /**
   * create a panel for the current tradable
   * @param ot the order type
   */
  public JComponent createTicketPanel(OrderType ot) {
    updateCurrentPanel();
    int height = 100;
    if(ot != null && ot.isAlgo()) {
      height = 135;
    }
    // Only fix-algo types get the algo size; every other type gets the non-algo size, e.g. 435x135
    // versus 350x100 on a non-4K display.
    if(ot != null && com.peltalor.api.OrderType.isFixAlgo(ot.getOrderTypeId())) {
    	currentPanel.setPreferredSize(ALGO_ORDER_TYPE_SIZE);
    } else {
    	currentPanel.setPreferredSize(NON_ALGO_ORDER_TYPE_SIZE);
    }
    //get all the spinners and register them with the model
    registerComponents(currentPanel);

    return currentPanel;
  }

  /**
   * Depth-first walk over the children: spinners are registered but not descended into, other
   * JComponents are searched recursively, and a null root is ignored.
   */
  private void registerComponents(final JComponent cp) {
    if (cp != null) {
      final java.awt.Component[] co = cp.getComponents();

      for (final java.awt.Component element : co) {
        if (element instanceof TicketPriceSpinner) {
          model.registerFocusable((TicketPriceSpinner)element);
        }
        else if (element instanceof TicketLotsSpinner) {
          model.registerFocusable((TicketLotsSpinner)element);
        }
        else if (element instanceof java.awt.Container && element instanceof JComponent) {
          registerComponents((JComponent)element);
        }
      }
    }
  }

  public void commitFocusedSpinner() {
    // Resets the shared default panel, then commits any price typed into the focused spinner.
    if (defaultPanel != null) {
      defaultPanel.reset();
    }

    final KeyboardFocusManager fm = FocusManager.getCurrentKeyboardFocusManager();
    java.awt.Component component = fm.getFocusOwner();

    // Walks up from the focus owner, so focus inside a spinner's editor still finds the spinner;
    // yields null when nothing has focus or the focus is outside such a spinner.
    Container parent = SwingUtilities.getAncestorOfClass(PriceSpinnerWithBigButtons.class, component);

    if (parent != null) {
      PriceSpinnerWithBigButtons pswb = (PriceSpinnerWithBigButtons)parent;
      pswb.applyTypedPrice();
    }

  }
}
