/*
 * Shows one order held by an AbstractOrderAmendmentModel in a Swing panel, lets the user edit its
 * account, reference, lots and up to two prices, and sends the changes through an OrderHandler as
 * an OrderAmendment. Model events arrive through orderChanged, which reloads widgets via
 * updateFromModel, sets enable state via disableFields and enableFields, and refreshes titles and
 * the fills table via updateFieldValues. A lock check box is selected at startup and keeps the
 * editors disabled until cleared. updateButtonStates gates Apply on the lock, the typed lots and a
 * two-price ordering check. Side-dependent colors come from shared GUIColor objects whose change
 * events reach propertyChange and recolor the panel.
 */
package com.peltalor.tools.status;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.Fill;
import com.peltalor.api.Order;
import com.peltalor.api.OrderType;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.Price;
import com.peltalor.api.PriceChangeListener;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.Side;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.comp.AccountSelectionWidget;
import com.peltalor.generalgui.ui.comp.LotsSpinnerWithBigButtons;
import com.peltalor.generalgui.ui.comp.PriceLabel;
import com.peltalor.generalgui.ui.comp.PriceSpinnerWithBigButtons;
import com.peltalor.generalgui.ui.comp.ReferenceField;
import com.peltalor.generalgui.ui.orders.AbstractOrderAmendmentModel;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.orders.FillsMiniTableModel;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.util.Disposable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.log4j.Logger;

/**
 * <p>
 * Title: OrderAmendmentPanel
 * </p>
 * <p>
 * Description: This panel allows for amending an order if permitted to do so as
 * reported through the order interface. User can amend the account, reference,
 * lots, first price, and second price values. If the order does not allow
 * amendment of the account, lots, or price values, they are in display-only
 * mode.
 * 
 * A fills table is displayed as well for the order.
 * </p>
 */
public class OrderAmendmentPanel extends JPanel implements PriceChangeListener, AbstractOrderAmendmentModel.OrderChangedListener, Disposable,
    ActionListener, KeyListener, PropertyChangeListener
{

  //
  // Logging
  //
  private static Logger logger = Logger.getLogger(OrderAmendmentPanel.class);

  /**
   * Supplies the Apply, Cancel and lock texts; the separate bundle below supplies the reference
   * and price captions.
   */
  private static final ResourceBundle resourceBundle = GuiUtils.getResourceBundle();

  //
  // Models
  //
  private AbstractOrderAmendmentModel model;
  /**
   * Created by the no-argument constructor and handed to the account selector, reference field and
   * lots spinner; every amendment is sent through it, and dispose disposes it.
   */
  private OrderHandler orderHandler;

  //
  // GUI Components
  //
  AccountSelectionWidget accountSelector;

  private JPanel accountPanel;
  private ReferenceField referenceField;

  private JPanel spinnerPanel;
  private LotsSpinnerWithBigButtons lotsSpinner;
  private PriceSpinnerWithBigButtons priceSpinner;
  private PriceSpinnerWithBigButtons secondPriceSpinner;
  private TitledBorder lotsBorder;
  private TitledBorder priceBorder;
  private TitledBorder secondPriceBorder;

  /**
   * Replaced from the model on each updateFieldValues call and read by BuySellRenderer to find the
   * fill behind each row.
   */
  private FillsMiniTableModel fillsModel;
  private JPanel fillsPanel;
  private JTable fillsTable;
  private JScrollPane fillsScrollPane;

  private JPanel pricesPanel;
  private JPanel lotsPanel;
  private JPanel pricePanel;
  private JPanel secondPricePanel;

  private JLabel referenceLabel;
  private JLabel bidLabel;
  private JLabel offerLabel;
  private JLabel lastLabel;
  private PriceLabel bidPriceLabel;
  private PriceLabel offerPriceLabel;
  private PriceLabel lastPriceLabel;

  /**
   * Action commands that actionPerformed matches to tell the lock box, Apply and Cancel apart; any
   * other command is only logged.
   */
  private static final String C_LOCK = "C_LOCK";
  private static final String C_APPLY = "C_APPLY";
  private static final String C_CANCEL = "C_CANCEL";

  private JLabel statusLabel;
  private JPanel statusPanel;
  private JLabel idLabel;
  private JPanel idPanel;
  private JPanel buttonPanel;

  private JCheckBox lockCheckBox;
  private JButton applyButton;
  private JButton cancelButton;

  //
  // Colors
  //
  private GUIColor buyBgColor;
  /**
   * These GUIColor references stay null until updateColors assigns them, and the panel listens on
   * them for color changes, so they must be set before listeners are added.
   */
  private GUIColor sellBgColor;
  private GUIColor buyFgColor;
  private GUIColor sellFgColor;
  /**
   * Background used when there is no model or the order side is neither BUY nor SELL;
   * disableFields also applies it, and the next updateColors call replaces it.
   */
  private Color defaultBackground = Color.LIGHT_GRAY;
  /**
   * Recomputed by each updateColors call and pushed to labels, spinners, border titles and the
   * lock box.
   */
  private Color foregroundColor = Color.BLACK;

  //
  // Resources
  //
  private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

  //
  // Fills table colors
  //
  private static final Color BUY_BG = GUISettings.getDisplaySettings().getColor(126);
  /**
   * Read once from display settings when the class loads and used only by BuySellRenderer for
   * fills rows, apart from the GUIColor fields that color the panel itself.
   */
  private static final Color BUY_FG_COLOR = GUISettings.getDisplaySettings().getColor(127);
  private static final Color SELL_BG = GUISettings.getDisplaySettings().getColor(128);
  private static final Color SELL_FG_COLOR = GUISettings.getDisplaySettings().getColor(129);

  /**
   * The delegated constructor builds the widgets with no model, and setModel only attaches the
   * model and its listener, so the widgets keep the empty state until the model reports an order
   * change.
   */
  public OrderAmendmentPanel(AbstractOrderAmendmentModel model)
  {
    this();
    setModel(model);
  }

  public OrderAmendmentPanel()
  {
    // The second argument turns on double buffering for the panel.
    super(new GridBagLayout(), true);

    // The handler must exist before layoutComponents, because the reference field and lots spinner
    // are built around it.
    orderHandler = new DefaultOrderHandler();
    accountSelector = new AccountSelectionWidget("Amend Orders Account", orderHandler);

    layoutComponents();

    // With no model yet this clears the editors and leaves them disabled; it also ends in
    // updateColors, which first assigns the four GUIColor fields.
    updateFromModel();

    updateColors();

    // Registration has to follow updateColors because the color fields are null before it runs;
    // dispose removes these listeners.
    buyFgColor.addPropertyChangeListener(this);
    sellFgColor.addPropertyChangeListener(this);
    buyBgColor.addPropertyChangeListener(this);
    sellBgColor.addPropertyChangeListener(this);
  }

  /**
   * Layout components of this panel according to the following:
   * 
   * |   accountPanel  |  spinnerPanel   | secondPricePanel  |    pricesPanel     |
   * |------------------------------------------------------------------------|
   * |   statusPanel   |   buttonPanel   |  idPanel (rest of the row)             |
   */
  private void layoutComponents()
  {

    // The insets give five pixels of horizontal space on each side of every grid cell and none
    // vertically.
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.insets = new Insets(0, 5, 0, 5);

    // The panels must be built before the key listeners below are attached to their fields;
    // createLotsAndPricePanel also builds the fills panel it embeds.
    createAccountPanel();
    createLotsAndPricePanel();
    createPricesPanel();
    createButtonPanel();
    createStatusPanel();
    createIdPanel();
    createSecondPricePanel();

    // Releasing Enter in the panel or any of these fields reaches keyReleased, which clicks Apply
    // when it is enabled.
    this.addKeyListener(this);
    referenceField.addKeyListener(this);
    lotsSpinner.getTextComponent().addKeyListener(this);
    priceSpinner.getTextComponent().addKeyListener(this);
    secondPriceSpinner.getTextComponent().addKeyListener(this);

    constraints.gridx = 0; // column
    constraints.gridy = 0; // row
    constraints.gridwidth = 1; // # columns occupied
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.anchor = GridBagConstraints.LINE_START;
    this.add(accountPanel, constraints);

    constraints.gridx = 1; // column
    constraints.gridy = 0; // row
    constraints.gridwidth = 1; // # columns occupied
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.anchor = GridBagConstraints.CENTER;
    this.add(spinnerPanel, constraints);

    constraints.gridx = 2; // column
    constraints.gridy = 0; // row
    constraints.gridwidth = 1; // # columns occupied
    constraints.fill = GridBagConstraints.BOTH;
    constraints.anchor = GridBagConstraints.CENTER;
    this.add(secondPricePanel, constraints);

    constraints.gridx = 3; // column
    constraints.gridy = 0; // row
    constraints.gridwidth = 1; // # columns occupied
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.anchor = GridBagConstraints.CENTER;
    this.add(pricesPanel, constraints);

    constraints.gridx = 0; // column
    constraints.gridy = 1; // row
    constraints.gridwidth = 1; // # columns occupied
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.anchor = GridBagConstraints.LINE_END;
    this.add(statusPanel, constraints);

    constraints.gridx = 1; // column
    constraints.gridy = 1; // row
    constraints.gridwidth = 1; // # columns occupied
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.anchor = GridBagConstraints.CENTER;
    this.add(buttonPanel, constraints);

    constraints.gridx = 2; // column
    constraints.gridy = 1; // row
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.gridwidth = GridBagConstraints.REMAINDER; // rest of the row
    constraints.anchor = GridBagConstraints.LINE_START;
    this.add(idPanel, constraints);

    // The panel starts locked, so enableFields returns early and the editors stay disabled until
    // the user clears the box.
    lockCheckBox.setSelected(true);

    // configure button enable state
    updateButtonStates();
  }

  /**
   * Three stacked rows: account selector, reference caption and reference field, the field built
   * with the shared order handler.
   */
  private void createAccountPanel()
  {
    referenceLabel = new JLabel(bundle.getString("OrderReferenceName"));
    referenceField = new ReferenceField(orderHandler);
    referenceField.setColumns(25);

    accountPanel = new JPanel(new GridLayout(3, 1));
    accountPanel.setOpaque(false);
    accountPanel.add(accountSelector);
    accountPanel.add(referenceLabel);
    accountPanel.add(referenceField);
  }

  /**
   * Used to manage lots and set of price spinners for an order.
   * <p>
   */
  private void createLotsAndPricePanel()
  {
    // Lots spinner on the west, first price spinner in the centre and the fills mini-table on the
    // east of one BorderLayout panel.
    spinnerPanel = new JPanel(new BorderLayout());
    spinnerPanel.setOpaque(false);

    // The title starts as a placeholder "0"; updateFieldValues replaces it with filled over total
    // lots once a model is present.
    lotsBorder = new TitledBorder(new EmptyBorder(0, 0, 0, 0), "0", TitledBorder.CENTER, TitledBorder.ABOVE_TOP, this.getFont(), Color.GRAY);
    lotsPanel = new JPanel();
    lotsPanel.setOpaque(false);
    lotsSpinner = new LotsSpinnerWithBigButtons(orderHandler, true);

    lotsSpinner.setBorder(lotsBorder);
    lotsPanel.add(lotsSpinner);
    // The panel listens on the handler here and on both price spinners below, so their property
    // events reach propertyChange, which re-checks the buttons on "lots" and "PRICE_EVENT".
    orderHandler.addPropertyChangeListener(this);

    priceBorder = new TitledBorder(new EmptyBorder(0, 0, 0, 0), "0", TitledBorder.CENTER, TitledBorder.ABOVE_TOP, this.getFont(), Color.GRAY);
    pricePanel = new JPanel();
    pricePanel.setOpaque(false);
    priceSpinner = new PriceSpinnerWithBigButtons(true);
    priceSpinner.setForeground(Color.YELLOW);
    priceSpinner.setBorder(priceBorder);
    priceSpinner.addPropertyChangeListener(this);
    pricePanel.add(priceSpinner);

    createFillsPanel();

    spinnerPanel.add(lotsPanel, BorderLayout.WEST);
    spinnerPanel.add(pricePanel, BorderLayout.CENTER);
    spinnerPanel.add(fillsPanel, BorderLayout.EAST);
  }

  /**
   * The second price spinner sits in its own grid column; updateFromModel hides it when the order
   * has fewer than two prices.
   */
  private void createSecondPricePanel()
  {
    secondPriceBorder = new TitledBorder(new EmptyBorder(0, 0, 0, 0), "0", TitledBorder.CENTER, TitledBorder.ABOVE_TOP, this.getFont(), Color.GRAY);
    secondPricePanel = new JPanel();
    secondPricePanel.setOpaque(false);
    secondPriceSpinner = new PriceSpinnerWithBigButtons(true);
    secondPriceSpinner.setForeground(Color.YELLOW);
    secondPriceSpinner.setBorder(secondPriceBorder);
    secondPriceSpinner.addPropertyChangeListener(this);
    secondPricePanel.add(secondPriceSpinner);
  }

  /**
   * The renderers apply only to columns whose class is String or Price; the table model itself is
   * set later by updateFieldValues.
   */
  private void createFillsPanel()
  {
    fillsPanel = new JPanel();
    fillsPanel.setOpaque(false);
    fillsTable = new JTable();
    fillsTable.setDefaultRenderer(String.class, new BuySellRenderer());
    fillsTable.setDefaultRenderer(Price.class, PriceTableCellRenderer.getSingleLineInstance());

    fillsScrollPane = new JScrollPane();
    // Setting minimum and preferred size to the maximum pins the scroll pane at 130 by 80 pixels
    // whatever the number of rows.
    fillsScrollPane.setMaximumSize(new Dimension(130, 80));
    fillsScrollPane.setMinimumSize(fillsScrollPane.getMaximumSize());
    fillsScrollPane.setPreferredSize(fillsScrollPane.getMaximumSize());
    fillsScrollPane.setViewportView(fillsTable);
    fillsPanel.add(fillsScrollPane);
  }

  private void createPricesPanel()
  {
    // Four rows by two columns: bid, offer and last captions each sit beside their price label.
    pricesPanel = new JPanel(new GridLayout(4, 2));
    pricesPanel.setOpaque(false);

    //
    // Price labels
    //
    bidLabel = new JLabel(bundle.getString("Bid"));
    bidLabel.setForeground(Color.WHITE);

    offerLabel = new JLabel(bundle.getString("Offer"));
    offerLabel.setForeground(Color.WHITE);

    lastLabel = new JLabel(bundle.getString("Last"));
    lastLabel.setForeground(Color.WHITE);

    bidPriceLabel = new PriceLabel();
    bidPriceLabel.setForeground(Color.YELLOW);

    offerPriceLabel = new PriceLabel();
    offerPriceLabel.setForeground(Color.YELLOW);

    lastPriceLabel = new PriceLabel();
    lastPriceLabel.setForeground(Color.YELLOW);

    pricesPanel.add(bidLabel);
    pricesPanel.add(bidPriceLabel);

    pricesPanel.add(offerLabel);
    pricesPanel.add(offerPriceLabel);

    pricesPanel.add(lastLabel);
    pricesPanel.add(lastPriceLabel);

    JLabel label = new JLabel("                   ");

    pricesPanel.add(label);
    pricesPanel.add(label);
  }

  private void createStatusPanel()
  {
    // Right alignment puts the status text against the button panel in the next column.
    statusPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    statusPanel.setOpaque(false);
    statusLabel = new JLabel();

    statusPanel.add(statusLabel);
  }

  private void createIdPanel()
  {
    idPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    idPanel.setOpaque(false);
    idLabel = new JLabel();

    idPanel.add(idLabel);

  }

  /**
   * Apply, Cancel and the lock box all report to actionPerformed, which tells them apart by their
   * action commands.
   */
  private void createButtonPanel()
  {
    buttonPanel = new JPanel();
    buttonPanel.setOpaque(false);

    //
    // Create the lock check box and buttons
    //
    lockCheckBox = new JCheckBox();
    lockCheckBox.setOpaque(false);
    lockCheckBox.setForeground(Color.WHITE);
    lockCheckBox.setVerticalTextPosition(JCheckBox.TOP);
    lockCheckBox.setVerticalAlignment(JCheckBox.CENTER);
    lockCheckBox.setText(resourceBundle.getString("ButtonLockText"));
    lockCheckBox.setActionCommand(C_LOCK);
    lockCheckBox.addActionListener(this);

    applyButton = new JButton(resourceBundle.getString("Apply"), ImageLoader.getApplyIcon());
    applyButton.setActionCommand(C_APPLY);
    applyButton.addActionListener(this);

    cancelButton = new JButton(resourceBundle.getString("Cancel"), ImageLoader.getCancelIcon());
    cancelButton.setActionCommand(C_CANCEL);
    cancelButton.addActionListener(this);

    buttonPanel.add(applyButton);
    buttonPanel.add(cancelButton);
    buttonPanel.add(lockCheckBox);
  }

  /**
   * Used to render fills mini-table in customizable colors (Buys vs. Sells).
   */
  private class BuySellRenderer extends DefaultTableCellRenderer
  {
    /**
     * Colors a row by the side of the fill at the same row index in fillsModel, so view rows must
     * match model rows; any side other than BUY gets the sell colors.
     */
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
      JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

      label.setHorizontalAlignment(SwingConstants.RIGHT);

      Fill fill = fillsModel.getFill(row);
      Color bgColor = fill.getBuySell().equals(Side.BUY) ? BUY_BG : SELL_BG;
      Color fgColor = fill.getBuySell().equals(Side.BUY) ? BUY_FG_COLOR : SELL_FG_COLOR;

      label.setBackground(bgColor);
      label.setForeground(fgColor);

      return label;
    }
  }

  /**
   * Used to disable and change associated foreground colors.
   */
  private void disableFields()
  {
    // Turns off every editor and both buttons but never the lock box, so the user can still
    // unlock; the gray background set here lasts only until updateColors runs again.
    accountSelector.setEnabled(false);
    accountSelector.setFocusable(false);
    referenceField.setEnabled(false);
    referenceField.setFocusable(false);

    lotsSpinner.setEnabled(false);
    lotsSpinner.setFocusable(false);
    lotsBorder.setTitleColor(Color.GRAY);

    priceSpinner.setEnabled(false);
    priceSpinner.setFocusable(false);
    priceBorder.setTitleColor(Color.GRAY);

    secondPriceSpinner.setEnabled(false);
    secondPriceSpinner.setFocusable(false);
    secondPriceBorder.setTitleColor(Color.GRAY);

    fillsTable.setEnabled(false);
    fillsScrollPane.getViewport().setBackground(Color.GRAY);

    cancelButton.setEnabled(false);
    cancelButton.setFocusable(false);
    applyButton.setEnabled(false);
    applyButton.setFocusable(false);

    setBackground(defaultBackground);
  }

  /**
   * Conditionally enable components depending on locked state of panel and what
   * order type allows.
   */
  private void enableFields()
  {
    // Does nothing while locked, without a model, or when the model refuses amendment, so widgets
    // keep whatever state disableFields left.
    if (lockCheckBox.isSelected() || model == null || !model.canAmend2())
    {
      return; // do nothing
    }

    accountSelector.setEnabled(true);
    accountSelector.setFocusable(true);
    referenceField.setEnabled(true);
    referenceField.setFocusable(true);
    lockCheckBox.setEnabled(true);
    lockCheckBox.setFocusable(true);

    // Buttons are re-evaluated because the lock is now off and Apply may become available.
    updateButtonStates();

    // An inactive order gets only the account and reference editors enabled above, which matches
    // the reference-and-account branch of submitAmendment; the spinners stay disabled.
    if (model.isActive())
    {
      OrderInfo info = model.getOrder().getOrderInfo();
      // Each editor is enabled only when its bit is set in this mask; a mask of 12 (4 plus 8)
      // enables the lots and first price spinners while the second price spinner and account
      // selector stay disabled.
      int amendFields = info.getAmendableFields();

      // For each supported amendable field, enable the corresponding widget

      boolean lotsAllowed = (amendFields & 4) != 0;
      lotsSpinner.setEnabled(lotsAllowed);
      lotsSpinner.setFocusable(lotsAllowed);
      lotsBorder.setTitleColor(Color.WHITE);

      boolean priceAllowed = (amendFields & 8) != 0;
      priceSpinner.setEnabled(priceAllowed);
      priceSpinner.setFocusable(priceAllowed);
      priceBorder.setTitleColor(Color.YELLOW);

      boolean stopAllowed = (amendFields & 0x10) != 0;
      secondPriceSpinner.setEnabled(stopAllowed);
      secondPriceSpinner.setFocusable(stopAllowed);
      secondPriceBorder.setTitleColor(Color.YELLOW);

      // Overrides the unconditional enable above, so for a live order the account selector follows
      // its own bit.
      boolean accountAllowed = (amendFields & 1) != 0;
      accountSelector.setEnabled(accountAllowed);
      accountSelector.setFocusable(accountAllowed);
    }
  }

  /**
   * Clears every editor, reloads account, lots, prices and labels from the model, and leaves
   * editors disabled unless enableFields allows them; the closing updateColors call also resets
   * the border title colors.
   */
  private void updateFromModel()
  {
    // clear field values
    statusLabel.setText(" ");
    // A single space rather than empty text keeps the labels from collapsing to zero height.
    idLabel.setText(" ");
    lotsSpinner.setTradable(null);
    lotsSpinner.applyLots(0);
    lotsSpinner.getTextComponent().setText("");
    priceSpinner.setTradable(null);
    priceSpinner.getTextComponent().setText("");
    secondPriceSpinner.setTradable(null);
    secondPriceSpinner.getTextComponent().setText("");

    // The null checks let a model without an order, or an order without info, pass through with
    // the account selector left as it was.
    if (model != null)
    {
      // Set various values based on order parameters
      Order order = model.getOrder();

      OrderInfo orderInfo = order == null ? null : order.getOrderInfo();
      AbstractTradable2 account = orderInfo == null ? null : (AbstractTradable2) orderInfo.getTraderAccount();

      if (account != null)
      {
        accountSelector.setSelectedAccount(account);
      }
    }

    // Everything is disabled first, so enableFields, which returns early in several cases, starts
    // from a known state.
    disableFields();

    if (model != null && model.canAmend2())
    {
      enableFields();

      // Add order quantity value to the lots spinner
      lotsSpinner.applyLots(model.getOrderCount());

      // Add tradable and price value to the price spinner
      priceSpinner.setTradable(model.getTradable());
      priceSpinner.setPrice(model.getOrderItem(1));

      // If the order has only one price, do not initialize
      // the second price spinner.
      if (model.getOrderQuantity() < 2)
      {
        // With a quantity of 1 the spinner is hidden and keeps the null tradable and empty text
        // set above; with 2 or more it shows the second order price.
        secondPriceSpinner.setVisible(false);
      }
      else
      {
        secondPriceSpinner.setVisible(true);
        secondPriceSpinner.setTradable(model.getTradable());
        secondPriceSpinner.setPrice(model.getOrderItem(2));
      }

      // Set your label header
      statusLabel.setText(model.getOrderLabel());
      idLabel.setText("ID: " + model.getOrderDescription());

      // Initialize the account selector from the order's trader account.
      accountSelector.setSelectedAccount((AbstractTradable2) model.getOrder().getOrderInfo().getTraderAccount());
      accountSelector.getSelectedAccount();
    }

    revalidate();
    updateColors();
  }

  /**
   * Reassigns the four GUIColor fields from StatusTool on every call, then picks colors by order
   * side: BUY uses the buy pair, SELL the sell pair, and no model or any other side uses light
   * gray with black text.
   */
  private void updateColors()
  {
    buyBgColor = StatusTool.COLOR_STATUS_BUY_BG;
    sellBgColor = StatusTool.COLOR_STATUS_SELL_BG;
    buyFgColor = StatusTool.COLOR_STATUS_BUY_FG;
    sellFgColor = StatusTool.COLOR_STATUS_SELL_FG;

    if (model == null)
    {
      setBackground(defaultBackground);
      foregroundColor = Color.BLACK;
    }
    else if (model.getOrderSide() == Side.BUY)
    {
      setBackground(buyBgColor.getColor());
      foregroundColor = buyFgColor.getColor();
    }
    else if (model.getOrderSide() == Side.SELL)
    {
      setBackground(sellBgColor.getColor());
      foregroundColor = sellFgColor.getColor();
    }
    else
    {
      setBackground(defaultBackground);
      foregroundColor = Color.BLACK;
    }

    // Pushes the chosen foreground to spinners, labels, border titles and the lock box, overriding
    // the gray, white and yellow set elsewhere; the fills viewport takes the panel background.
    priceSpinner.setForeground(foregroundColor);
    secondPriceSpinner.setForeground(foregroundColor);
    lotsSpinner.setForeground(foregroundColor);
    fillsScrollPane.getViewport().setBackground(getBackground());
    bidLabel.setForeground(foregroundColor);
    offerLabel.setForeground(foregroundColor);
    lastLabel.setForeground(foregroundColor);
    bidPriceLabel.setForeground(foregroundColor);
    offerPriceLabel.setForeground(foregroundColor);
    lastPriceLabel.setForeground(foregroundColor);
    idLabel.setForeground(foregroundColor);
    statusLabel.setForeground(foregroundColor);
    lotsBorder.setTitleColor(foregroundColor);
    priceBorder.setTitleColor(foregroundColor);
    secondPriceBorder.setTitleColor(foregroundColor);
    referenceLabel.setForeground(foregroundColor);
    lockCheckBox.setForeground(foregroundColor);

    repaint();
  }

  /**
   * Update text, values and fills table model.
   */
  private void updateFieldValues()
  {
    // Refreshes what follows the order's current state: reference text, selected account, border
    // titles and the fills table model.
    if (model != null)
    {
      // Set reference fields value
      referenceField.setText(model.getOrderText());

      // set account values based on model state
      if (model.getOrderState() != null)
      {
        // The model's order state is used as the selected account, the same value submitAmendment
        // compares the selection with.
        accountSelector.setSelectedAccount(model.getOrderState());
      }

      // The lots title reads filled over total, so 3 filled of 10 shows "3/10"; for a model that
      // cannot amend, the title keeps its earlier text.
      if (model.canAmend2())
      {
        // Set lots and prices values
        lotsBorder.setTitle("" + model.getFilledLots() + "/" + model.getTotalLots());
      }

      // Price titles change only for non-null items, so an order without a second price leaves the
      // previous title in place.
      if (model.getOrderItem(1) != null)
      {
        priceBorder.setTitle("P1: " + model.getOrderItem(1));
      }
      if (model.getOrderItem(2) != null)
      {
        secondPriceBorder.setTitle("P2: " + model.getOrderItem(2));
      }

      // Initialize model
      fillsModel = (FillsMiniTableModel) model.getFillsTableModel();

      // Initialize and configure fills model and table
      if (fillsModel != null)
      {
        // A null fills model leaves the table on whatever model it had before.
        fillsTable.setModel(fillsModel);
      }

      // Revalidate and repaint data table
      fillsTable.revalidate();
      fillsTable.repaint();
    }
  }

  /**
   * The previous model is detached and disposed only when the new one is not equal to it; the
   * widgets are not reloaded here.
   */
  public void setModel(AbstractOrderAmendmentModel orderModel)
  {
    if (model != null)
    {
      if (!model.equals(orderModel))
      {
        if (model != null)
        {
          model.removeOrderChangedListener(this);
          model.dispose();
        }
      }
    }
    model = orderModel;

    if (model != null)
    {
      model.addOrderChangedListener(this);
    }
  }

  /**
   * Used to dispose this panel and all its children.
   * 
   * <p>
   * The receiver should not be used after this is called.
   */
  public void dispose()
  {
    // Disposes the model, stops listening to the shared colors, then disposes the spinners and the
    // handler; the panel is not meant to be used afterwards.
    if (model != null)
    {
      model.dispose();
    }

    buyFgColor.removePropertyChangeListener(this);
    sellFgColor.removePropertyChangeListener(this);
    buyBgColor.removePropertyChangeListener(this);
    sellBgColor.removePropertyChangeListener(this);

    lotsSpinner.dispose();
    priceSpinner.dispose();
    secondPriceSpinner.dispose();
    orderHandler.dispose();

    priceSpinner.removePropertyChangeListener(this);
    secondPriceSpinner.removePropertyChangeListener(this);
  }

  /**
   * Apply needs a model with an order, the lock cleared and, when lots are typed and the order is
   * not completed, more lots than already filled; with 5 filled, typing 5 disables Apply and
   * typing 6 allows it. Cancel follows the lock alone.
   */
  private void updateButtonStates()
  {
    if (model == null)
    {
      applyButton.setEnabled(false);
    }
    else if (model.getOrder() == null)
    {
      applyButton.setEnabled(false);
    }
    else if (lotsSpinner.getTypedLots() != null && (lotsSpinner.getTypedLots() <= model.getOrder().getOrderInfo().getFilledLots()) && (!model.getOrder().getOrderInfo().isCompleted()))
    {
      applyButton.setEnabled(false);
    }
    else
    {
      applyButton.setEnabled(!lockCheckBox.isSelected());
    }

    cancelButton.setEnabled(!lockCheckBox.isSelected());

    // check for valid price spinner state here ...
    if (priceSpinner.getPrice() != null && secondPriceSpinner.getPrice() != null)
    {
      // Runs only when both spinners hold a price, and can then only turn Apply off, never on.
      if (!isPriceValid())
      {
        applyButton.setEnabled(false);
      }
    }
  }

  /**
   * True only for stop order types needing at least two prices with both prices set: a buy needs
   * the first price at or below the second, a sell at or above it, and any other side passes. For
   * a buy, 100 and 101 pass while 102 and 101 do not.
   */
  private boolean isPriceValid()
  {
    if (model == null)
      return false;
    if (model.getOrder() == null)
      return false;

    OrderType o2 = model.getOrder().getOrderType2();

    if (!o2.isStop())
      return false;

    if (o2.getNumPricesReqd() < 2)
      return false;

    Price p1 = priceSpinner.getPrice();
    Price p2 = secondPriceSpinner.getPrice();

    if (p1 == null || p2 == null)
      return false;

    Side orderSide = model.getOrder().getSide();

    if (orderSide == Side.BUY)
    {
      // not greater than
      return (p1.compareTo(p2) <= 0);
    }
    else if (orderSide == Side.SELL)
    {
      // not less than
      return (p1.compareTo(p2) >= 0);
    }
    else
    {
      return true;
    }
  }

  /**
   * Price change event for current tradable.
   */
  public void priceChange(PriceEvent evt)
  {
    // Bid, offer and last labels take the tradable's levels 0, 1 and 5 with its price decimals; a
    // null event or tradable blanks all three.
    if (evt != null && evt.getTradable() != null)
    {
      Tradable tradable = evt.getTradable();
      bidPriceLabel.setPrice(tradable.getLevel(0), tradable.getPriceDecimals());
      offerPriceLabel.setPrice(tradable.getLevel(1), tradable.getPriceDecimals());
      lastPriceLabel.setPrice(tradable.getLevel(5), tradable.getPriceDecimals());
    }
    else
    {
      bidPriceLabel.setText(" ");
      offerPriceLabel.setText(" ");
      lastPriceLabel.setText(" ");
    }
  }

  /**
   * Invoked when a key is pressed and released.
   */
  public void keyTyped(KeyEvent e)
  {
  }

  /**
   * Invoked when a key is pressed.
   */
  public void keyPressed(KeyEvent e)
  {
  }

  /**
   * Invoked when a key is released.
   */
  public void keyReleased(KeyEvent e)
  {
    // doClick fires the same action command as a mouse click, so Enter goes through the Apply path
    // in actionPerformed.
    if (e.getKeyCode() == KeyEvent.VK_ENTER)
    {
      if (applyButton.isEnabled())
      {
        applyButton.doClick();
      }
    }
  }

  /**
   * Handles button action events.
   */
  public void actionPerformed(ActionEvent e)
  {
    // Apply sends the amendment and Cancel discards edits by reloading from the model; both then
    // clear the pressed state of the source, which is cast to JButton.
    String actionCommand = e.getActionCommand();

    if (C_APPLY.equals(actionCommand))
    {
      submitAmendment();
      ((JButton) e.getSource()).getModel().setPressed(false);
    }
    else if (C_CANCEL.equals(actionCommand))
    {
      updateFromModel();
      updateFieldValues();
      ((JButton) e.getSource()).getModel().setPressed(false);
    }
    else if (C_LOCK.equals(actionCommand))
    {
      // Unlocking enables only what enableFields permits; updateColors follows because
      // disableFields paints the light-gray background.
      if (lockCheckBox.isSelected())
      {
        disableFields();
      }
      else
      {
        enableFields();
      }
      updateColors();
      updateButtonStates();
    }
    else
    {
      logger.error("ButtonActionListener.actionPerformed: Unknown action command (" + actionCommand + ")");
    }
  }

  /**
   * Order status change event. Update various values and components based on
   * the old and new order.
   */
  public void orderChanged(Order orderOld, Order orderNew)
  {
    // Reloads editors only when the order object differs, then sets enable state by whether an
    // order exists; a present order that can no longer be amended triggers a second reload, which
    // clears and disables the editors. updateFieldValues runs last so titles and fills reflect the
    // new order.
    if (orderOld != orderNew)
    {
      updateFromModel();
    }

    if (orderNew == null)
    {
      disableFields();
    }

    if (orderNew != null)
    {
      enableFields();
    }

    if (model != null && model.getOrder() != null && !model.canAmend2())
    {
      updateFromModel();
    }

    updateButtonStates();
    updateFieldValues();
    repaint();
  }

  /**
   * Handles updating an order if any values have changed such as reference,
   * prices and account values. If these do not change in any way, order is not
   * amended.
   */
  private void submitAmendment()
  {
    // Inactive orders may change only reference and account; live orders may also change prices
    // and lots. In both cases nothing is sent unless at least one field differs from the model.
    if (!model.canAmend2())
    {
      return; // this model does not support amend
    }

    if (!model.isActive())
    {
      // we can't amend an inactive order, so just amend reference, account

      boolean refChanged = !referenceField.getText().equals(model.getOrderText());
      // The reference is compared as typed but sent trimmed, and the account is compared with the
      // model's order state.
      boolean acctChanged = !accountSelector.getSelectedAccount().equals(model.getOrderState());

      if (refChanged | acctChanged)
      {
        // Null values and -1 in the amendment mark fields left unchanged; only account and
        // reference may be filled here.
        OrderAmendment amendment = new OrderAmendment(acctChanged ? accountSelector.getSelectedAccount() : null, null, // No prices allowed,
            null, -1, // No quantity updates allowed,
            -1, null,
            refChanged ? referenceField.getText().trim() : null);

        try
        {
          orderHandler.amendOrder(model.getOrder(), amendment, this);
        }
        catch (OrderException e)
        {
          // Handler errors are only logged; the panel keeps the edited values and shows no
          // message.
          logger.error("Could not amend order ", e);
        }
      }
    }
    else
    {
      // This is a live order which may allow one or more amended fields.

      boolean refChanged = !referenceField.getText().equals(model.getOrderText());
      boolean acctChanged = !accountSelector.getSelectedAccount().equals(model.getOrderState());
      // A spinner with no price counts as unchanged rather than as clearing the price.
      boolean price1Changed = (priceSpinner.getPrice() == null) ? false : (!priceSpinner.getPrice().equals(model.getOrderItem(1)));
      // The second price counts only when the order has more than one price, matching the hidden
      // spinner for single-price orders.
      boolean price2Changed = (model.getOrderQuantity() > 1) && (secondPriceSpinner.getPrice() != null) &&
          !secondPriceSpinner.getPrice().equals(model.getOrderItem(2));

      // Compares typed lots with the order count: an order of 10 with 12 typed sends 12, while an
      // empty lots field sends -1.
      boolean qtyChanged = (this.lotsSpinner.getTypedLots() == null) ? false : (model.getOrderCount() != this.lotsSpinner.getTypedLots().intValue());

      if (refChanged | acctChanged | price1Changed | price2Changed | qtyChanged)
      {
        OrderAmendment amendment = new OrderAmendment(acctChanged ? accountSelector.getSelectedAccount() : null, price1Changed ? priceSpinner.getPrice() : null, price2Changed ? secondPriceSpinner.getPrice() : null, qtyChanged ? lotsSpinner.getTypedLots().intValue() : -1, // new qty
            -1,
            null,
            refChanged ? referenceField.getText().trim() : null);

        try
        {
          orderHandler.amendOrder(model.getOrder(), amendment, this);
        }
        catch (OrderException e)
        {
          logger.error("Could not amend order ", e);
        }
      }
    }
  }

  /**
   * Observable property change listener. As GUI color property change occurs, update colors.
   */
  public void propertyChange(PropertyChangeEvent evt)
  {
    // The GUIColor objects report "colorChange", which recolors the panel; "lots" and
    // "PRICE_EVENT" from the handler and price spinners re-check the buttons.
    if (evt.getPropertyName() == "colorChange")
    {
      updateColors();
    }

    if (evt.getPropertyName().equals("lots"))
    {
      updateButtonStates();
    }

    if (evt.getPropertyName().equals("PRICE_EVENT"))
    {
      updateButtonStates();
    }
  }

}
