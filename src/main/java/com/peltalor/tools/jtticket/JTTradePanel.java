/*
 * Builds the order-entry panel of a trade ticket and keeps it in step with a shared
 * TradeTicketModel. The constructor flags for OCO, cross and block decide which rows buildLayout
 * creates. User edits in the selectors, spinners and text fields are written into the model. Model
 * events come back through ticketPropertyListener, which re-syncs the widgets and, from a plain
 * panel, mirrors tradable, order type and price into the parent ticket's cross and block panels.
 * The panel registers as a state listener on the selected tradable and on up to two strategy legs,
 * and it must detach whenever those change. setCurrentOrder loads an order for amendment and
 * updateEnablement turns amendable-field bits into enabled controls; canSubmitOrder combines field
 * checks with model permissions, and dispose undoes the registrations.
 */
package com.peltalor.tools.jtticket;

import com.peltalor.api.CommodityTradable;
import com.peltalor.api.Exchange;
import com.peltalor.api.Market;
import com.peltalor.api.HedgeType;
import com.peltalor.api.IcebergAttributes;
import com.peltalor.api.Order;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderSourceListener;
import com.peltalor.api.OrderType;
import com.peltalor.api.PositionChangeEvent;
import com.peltalor.api.PositionEventListener;
import com.peltalor.api.Price;
import com.peltalor.api.PriceChangeListener;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.PriceableEvent;
import com.peltalor.api.RoundingMode;
import com.peltalor.api.Side;
import com.peltalor.api.SpeculativeHedgeType;
import com.peltalor.api.StopLimitOrder;
import com.peltalor.api.StopOrder;
import com.peltalor.api.Strategy;
import com.peltalor.api.Tradable;
import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.common.ExchangeStatus;
import com.peltalor.generalgui.layout.FlowAlignLayout;
import com.peltalor.generalgui.layout.LabelLayout;
import com.peltalor.generalgui.layout.VerticalFlowLayout;
import com.peltalor.generalgui.ui.comp.AbstractWidget;
import com.peltalor.generalgui.ui.comp.AccountSelectionWidget;
import com.peltalor.generalgui.ui.comp.CommoditySelectionWidget;
import com.peltalor.generalgui.ui.comp.ContractDateSelectionWidget;
import com.peltalor.generalgui.ui.comp.DateSelectionWidget;
import com.peltalor.generalgui.ui.comp.ExchangeSelectionWidget;
import com.peltalor.generalgui.ui.comp.LotsPanel;
import com.peltalor.generalgui.ui.comp.OrderRouteSelectionWidget;
import com.peltalor.generalgui.ui.comp.OrderTypeSelectionWidget;
import com.peltalor.generalgui.ui.comp.PriceLabel;
import com.peltalor.generalgui.ui.comp.ReferenceField;
import com.peltalor.generalgui.ui.comp.SpeculativeHedgeSelectionWidget;
import com.peltalor.generalgui.ui.comp.TradableDlg;
import com.peltalor.generalgui.ui.comp.lme.PromptSelectorPopup;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.context.TraderAccountGroupContext;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.selector.SelectorTreeCellRenderer;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.trading.PriceTextField;
import com.peltalor.generalgui.util.NumberSpinner;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.swingext.PopupToggleButton;
import com.peltalor.tools.common.AccountsPanel;
import com.peltalor.tools.common.AutoCompleteKeyListener;
import com.peltalor.tools.common.FlagParser;
import com.peltalor.tools.common.OrderUtils;
import com.peltalor.tools.jtticket.comp.CountdownLabel;
import com.peltalor.tools.ticket.AmendableLotsPanel;
import com.peltalor.tools.ticket.OpenCloseSelectorPanel;
import com.peltalor.tools.ticket.StaticTicketModel;
import com.peltalor.tools.ticket.TicketUtil;
import com.peltalor.tools.ticket.TradeTicketModel;
import com.peltalor.util.Disposable;
import com.peltalor.util.font.FontFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.SystemColor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

/**
 * Order entry panel of a jTrader trade ticket.
 */
@SuppressWarnings("serial")
final class JTTradePanel extends JPanel implements PriceChangeListener, PositionEventListener, OrderSourceListener, Disposable, ActionListener, ChangeListener {
    /**
     * Keys read through TicketUtil.parseBoolean: REMOVE_OPEN_CLOSE (default false) keeps topPanel
     * out of leftPanel, ENABLE_CONNECT8 (default false) adds the open/close code combo box, and
     * ENABLE_OCO (default true) decides whether the OCO menu item is built and enabled.
     */
    private static final String REMOVE_OPEN_CLOSE = "remove-open-close";
    private static final String ENABLE_CONNECT8 = "enable-connect8";
    private static final String ENABLE_OCO = "enable-oco";

  private final static Logger logger = Logger.getLogger(JTTradePanel.class);

	/**
	 * Every label, button and status text comes from this bundle through getString, which throws
	 * MissingResourceException for an absent key, so a missing entry fails field initialisation of
	 * the whole panel.
	 */
	protected final static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	/**
	 * Model shared with the selection widgets; this panel writes user edits into it, listens to
	 * its property events through ticketPropertyListener, and disposes it in dispose.
	 */
	private TradeTicketModel ticketModel;

	/**
	 * Owning ticket, which holds the state several panels share: side, exchange behaviour, the
	 * OCO/cross/block/basis/against-actual mode flags, and the sibling ocoPanel, crossPanel,
	 * blockPanel and mainTradePanel.
	 */
	private JTTradeTicket parentTicket;

	protected final ButtonGroup buttonGroup = new ButtonGroup();

	/** Identifies an open order. */
	public static final String DEFAULT_OPEN_CLOSE = "O";

	/** Identifies closing an existing position. */
	public static final String ORDER_POSITION_CLOSE = "C";

	/**
	 * Assigned only when the panel is built for NORMAL behaviour outside OCO, cross and block;
	 * updateBlockVolume calls reset on it, so it must exist wherever that method can run.
	 */
	CountdownLabel countdownLabel;

	/**
	 * Rows of this panel come from the order of add calls, which go in label/field pairs; filler
	 * JPanels stand in for missing fields so the pairing does not shift.
	 */
	protected JPanel leftPanel = new JPanel(new LabelLayout());

	protected JPanel topPanel = new JPanel();

	protected OpenCloseSelectorPanel openCloseSelector = null;

	protected JPanel referencePanel = new JPanel(new LabelLayout());

	protected JPanel rightPanel;

	protected JPanel lotsContainer;

	protected JPanel statusPanel;

	protected JPanel orderTypePanel;

	protected JPanel legPanel;

	protected JPanel rfqPanel;

	protected JPanel clipPanel;

	protected JLabel exchangeLabel = new JLabel(bundle.getString("ExchangeText"));

	protected JLabel commodityLabel = new JLabel(bundle.getString("CommodityText"));

	protected JLabel contractDateLabel = new JLabel(bundle.getString("ContractDateSelection") + ":");

	protected JLabel orderTypeLabel = new JLabel(bundle.getString("OrderTypeText"));

	protected JLabel lotsLabel = new JLabel(bundle.getString("LotsText"));

	protected JLabel amountLabel = new JLabel(bundle.getString("AmountName") + ":");

	protected JLabel priceLabel = new JLabel(bundle.getString("Price") + ":");

	protected JLabel limitPriceLabel = new JLabel(bundle.getString("LimitPriceText"));

	protected JLabel accountLabel = new JLabel(bundle.getString("AccountText"));

	protected JLabel orderRouteLabel = new JLabel(bundle.getString("OrderRouteText"));

	protected JLabel referenceLabel = new JLabel(bundle.getString("ReferenceText"));

	protected JLabel reference2Label = new JLabel(bundle.getString("Reference2Text"));

	protected JLabel investmentDecisionLabel = new JLabel(bundle.getString("InvestmentDecisionShortCodeText"));


	protected JLabel bidLabel = new JLabel(bundle.getString("BidLabelText"));

	protected JLabel offerLabel = new JLabel(bundle.getString("OfferLabelText"));

	protected JLabel lastLabel = new JLabel(bundle.getString("LastLabelText"));

	protected JLabel goodTillDateLabel = new JLabel(bundle.getString("GoodTillDate"));

	protected JLabel statusLabel = new JLabel(bundle.getString("StatusStatus"));

  	protected JLabel statusValueLabel = new JLabel();

  	protected JLabel timeLabel = new JLabel(bundle.getString("Time"));

	protected JLabel marginRequirementLabel = new JLabel(bundle.getString("MarginRequirement"));

	protected JLabel marginValueLabel = new JLabel();

	protected JLabel confMarginLabel = new JLabel(bundle.getString("ConfMargin"));

	protected JLabel confMarginValueLabel = new JLabel();

	protected JLabel timeLabel2 = new JLabel(bundle.getString("Time") + ":");

  	protected JLabel priorityLabel = new JLabel(bundle.getString("Priority"));

	protected JLabel rfqVolumeLabel = new JLabel(bundle.getString("RFQVolume"));

	protected JLabel rfqValueLabel = new JLabel();

	protected JLabel rfqTimerLabel = new JLabel(bundle.getString("RFQTimer"));

	protected JLabel contractDateLabel2 = new JLabel(bundle.getString("ContractDateSelection") + ":");

	/**
	 * Extra width given to the contract date selector over the price field in sizeComponents; with
	 * a price field 90 pixels wide the contract selector gets 145.
	 */
	private static final Integer CONTRACT_DATE_WIDTH = 55;

	protected ExchangeSelectionWidget exchangeSelector;

	protected CommoditySelectionWidget commoditySelector;

	protected ContractDateSelectionWidget contractDateSelector;

	protected OrderTypeSelectionWidget orderTypeSelector;

	protected OrderRouteSelectionWidget orderRouteSelector;

	protected AccountSelectionWidget accountSelector;

    protected AccountsPanel amountSelector;

	/**
	 * Shared singleton; multipleAccountsListener is registered on it in buildLayout and must be
	 * removed in dispose, otherwise it keeps this panel reachable.
	 */
	private StaticTicketModel staticTicketModel = StaticTicketModel.getInstance();

    protected SpeculativeHedgeSelectionWidget speculativeHedgeSelector;

    protected JComboBox openCloseComboBox;

	/**
	 * Allows 0, but canSubmitOrder requires lots greater than 0 on plain panels, so 0 means "not
	 * yet entered" rather than a valid size.
	 */
	protected JSpinner lotsSpinner = NumberSpinner.create(new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1), false);

	/**
	 * Priority spinner from TicketUtil.createPrioritySpinner, shown next to priorityLabel;
	 * updateEnablement enables it only for time-triggered order types with bit 0x80 set.
	 */
	protected JSpinner bigRef;

	/**
	 * Iceberg minimum clip size
	 */
	protected JSpinner clipMinSpinner = NumberSpinner.create(new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1),
			false);

	/**
	 * Iceberg maximum clip size
	 */
	protected JSpinner clipMaxSpinner = NumberSpinner.create(new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1),
			false);

	/**
	 * ReferenceField bound to the model; its key releases refresh the frame so submit enablement
	 * follows the text.
	 */
	protected JTextField referenceField;

	protected JTextField bigReferenceField;

    protected JCheckBox ancillaryTradingCheckBox;
    protected JCheckBox commodityDerivativeCheckBox;
    protected JComboBox<String> investmentDecisionComboBox;

    protected JPanel checkBoxPanel;

    protected JPanel emptyPanel;

	/**
	 * PriceTextField for model price index 0; price2Field below is index 1. Both are created in
	 * initPriceFields and also registered as property listeners on the parent ticket.
	 */
	protected PriceTextField priceField = null;

	protected PriceTextField price2Field = null;

	/**
	 * Built by createTriggerDateSpinner, while sellSpinner is built by createTriggerTimeSpinner;
	 * the two sit side by side in the time row and both take the order's trigger time when
	 * amending.
	 */
	protected JSpinner buySpinner = null;

	protected JSpinner sellSpinner = null;

	/**
	 * Built only for panels that are neither OCO, cross nor block, and it stays null if its
	 * constructor throws, so every use is null-checked.
	 */
	protected DateSelectionWidget goodTillDateSelector;

	protected JRadioButton openRadioButton = new JRadioButton(bundle.getString("OpenButtonText"));

	protected JRadioButton tradeCloseRadioButton = new JRadioButton(bundle.getString("TradeCloseButtonText"));

	protected JCheckBox fixedClipCheckBox = new JCheckBox(bundle.getString("FixedClip"));

	protected JButton selectButton = new JButton(bundle.getString("SelectButton"));

	/**
	 * Set when the select button opens a TradableDlg; the window listener below disposes it and
	 * sets it back to null when it closes.
	 */
	TradableDlg tradableDialog = null;

    protected JToggleButton contangoButton;

    protected JToggleButton backwardationButton;

	/**
	 * Popup button holding the OCO/cross/block/basis/against-actual menu; clicking it while one of
	 * those modes is active switches that mode off (see actionPerformed).
	 */
	protected PopupToggleButton ticketMenuButton;

	protected LotsPanel lotsPanel;

	protected PriceLabel bidPriceLabel = new PriceLabel();

	protected PriceLabel offerPriceLabel = new PriceLabel();

	protected PriceLabel lastPriceLabel = new PriceLabel();

    /**
     * True if this is a one cancels other order panel
     */
    protected boolean isOco;

    /**
     * True if this is a cross order panel
     */
    protected boolean isCross;

    /**
     * True if this is a block order panel
     */
    protected boolean isBlock;

    /**
     * Cleared at the end of setCurrentOrder once the order's values have been applied.
     */
    protected boolean pendingUpdate;

    /**
     * Last value given to setFastMarketMode; reapplied on order type changes for IFX exchanges
     * because button enablement depends on the order type too.
     */
    protected boolean fastMarket;

    /**
     * Order being amended; null for a new order. setCurrentOrder sets it back to null unless the
     * ticket mode is AMEND, and isAmountMode, computeEnabledFlags and updateEnablement all branch
     * on it.
     */
    protected Order currentOrder;

    /**
     * This panel's own copy of the selection, registered as a state listener target; every
     * reassignment must be paired with removeStateListener on the old value and addStateListener
     * on the new one.
     */
    protected Tradable selectedTradable;

    /**
     * Amendable-field bits last applied by updateEnablement; -1 has every bit set, which enables
     * every field and marks the panel as creating rather than amending.
     */
    protected Integer enabledFlags = -1;

    protected JLabel isinLabel = new JLabel(bundle.getString("ISINCode"));

    protected JLabel cashPriceLabel = new JLabel(bundle.getString("CashPrice"));

    protected JLabel methodologyLabel = new JLabel(bundle.getString("Methodology"));

    protected JLabel referenceNoLabel = new JLabel(bundle.getString("ReferenceNo"));

    protected JLabel minClipSizeLabel = new JLabel(bundle.getString("MinClipSize"));

    protected JLabel maxClipSizeLabel = new JLabel(bundle.getString("MaxClipSize"));

    protected JLabel clipCountLabel = new JLabel(bundle.getString("ClipCount") + " ");

    protected JTextField isinField = new JTextField(10);

    protected JTextField cashPriceField = new JTextField(10);

    protected JTextField methodologyField = new JTextField(10);

    protected JTextField referenceNoField = new JTextField(10);

    protected JLabel bidUserLabel = new JLabel("Bid User");

    protected JLabel offerUserLabel = new JLabel("Offer User");

    protected JTextField bidUserField = new JTextField(10);

    protected JTextField offerUserField = new JTextField(10);

    protected JLabel frontLegPriceLabel;

    protected JLabel backLegPriceLabel;

    protected JLabel lockedLabel;

    protected JLabel ydspLabel;

    protected JLabel bidHeaderLabel;

    protected JLabel offerHeaderLabel;

    protected PriceLabel nearLegVolumeLabel;

    protected PriceLabel farLegVolumeLabel;

    protected JTextField frontLegPriceField = new JTextField(10);

    protected JTextField backLegPriceField = new JTextField(10);

    protected JCheckBox nearLegCheckBox;

    protected JCheckBox farLegCheckBox;

    protected PriceLabel nearLegBidLabel;

    protected PriceLabel nearLegOfferLabel;

    protected PriceLabel farLegBidLabel;

    protected PriceLabel farLegOfferLabel;

    /**
     * Last trade price of the near leg, refreshed by price events; used to prefill an empty front
     * leg price field when its checkbox is ticked. farLegLastPrice plays the same part for the
     * back leg.
     */
    protected Price lastTradePrice = null;

    protected Price farLegLastPrice = null;

    protected JButton rfqButton;

    protected JLabel indicativeBidLabel;

    protected JLabel indicativeOfferLabel;

    protected PriceLabel indicativeBidPriceLabel;

    protected PriceLabel indicativeOfferPriceLabel;

    protected JLabel buySellRfqLabel;

    protected JMenuItem ocoMenuItem;

    protected JMenuItem crossMenuItem;

    protected JMenuItem blockMenuItem;

    protected JMenuItem basisMenuItem;

    protected JMenuItem againstActualMenuItem;

    /**
     * Cached leg volumes so updatePriceDisplays repaints the volume labels only when book entry 77
     * actually changes.
     */
    protected long nearLegVolume = 0;

    protected long farLegVolume = 0;

    /**
     * Leg state filled by refreshTradable for strategies of type 47 and cleared when the selection
     * changes; the leg contracts also carry this panel as a state listener.
     */
    protected Market nearLegPrice = null;

    protected Market farLegPrice = null;

    protected CommodityTradable nearLegContract = null;

    protected CommodityTradable farLegContract = null;

    /**
     * True once both leg contracts of a type-47 strategy were read without error in
     * refreshTradable.
     */
    protected boolean spreadValid = false;

    protected static final Integer TIMER_DELAY = 30;

    /**
     * Derived from TIMER_DELAY: 30 times 10 gives 300.
     */
    protected static final Integer TIMER_INITIAL_DELAY = TIMER_DELAY * 10;

    /**
     * Order type id sets handed to setSupportedOrderTypeIds: 6 and 7 are the ids getStopOrderType
     * and getStopLimitOrderType look up, 2 is the id getDefaultOrderType returns, and the
     * one-element set is applied when the OCO menu item switches OCO on.
     */
    protected int[] orderTypeIdsDefault = {6, 7};

    protected int[] orderTypeIdsOco = {2, 6, 7};

    protected int[] orderTypeIdsBlock = {2};

    /**
     * The codes Vector is handed to AutoCompleteKeyListener in buildAncillaryControls and is
     * refilled in place by refreshInvestmentDecisionCodes, so the object given to that listener is
     * the one that holds the current codes.
     */
    private InvestmentDecisionComboBoxActionListner investmentDecisionListener = new InvestmentDecisionComboBoxActionListner();
    private Vector<String> investmentDecisionCodes = new Vector<String>();
    /**
	 * Popup for carry prompts
	 */
	private PromptSelectorPopup promptSelectorPopup;

	/**
	 * List of registered property listeners for the PromptSelectorPopup
	 */
	private ArrayList<PropertyChangeListener> extraPropertyListeners;

	/**
	 * Loaded once in the static block; if the image resource is absent it stays null and the carry
	 * button shows no icon.
	 */
	private static ImageIcon carryIcon;

	static {
    // Resolves the image through SelectorTreeCellRenderer's class loader; a null URL just leaves
    // carryIcon unset.
    URL url = SelectorTreeCellRenderer.class.getClassLoader().getResource("com/peltalor/generalgui/images/carry.gif");
		if (url != null) {
			carryIcon = new ImageIcon(url);
		}
	}

	private JButton carryButton;

	/**
	 * On focus loss the text is rewritten through parsePriceText, which blanks text it cannot
	 * parse; attached to the leg interval fields in buildStrategyLegFields and removed in
	 * clearLegFields.
	 */
	FocusAdapter legFocusListener = new FocusAdapter() {
		@Override
		public void focusLost(FocusEvent e) {
			JTextField textfield = (JTextField) e.getSource();

			textfield.setText(parsePriceText(textfield.getText()));
		}
	};

	/**
	 * Action listener for clicks on buttons in the TradableDlg dialog. Sets
	 * the tradable selection to that chosen in the dialog.
	 */
	ActionListener tradableDialogActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
			// The dialog's action command is looked up as a tradable of the current contract
			// selector; an unknown command leaves the selection as it was, but the dialog is
			// closed either way.
			Tradable tradable = contractDateSelector.findTradable(evt.getActionCommand());
			if (tradable != null) {
				contractDateSelector.setContractDate2(tradable);
			}
			if (tradableDialog != null) {
				tradableDialog.setVisible(false);
				tradableDialog.dispose();
			}
		}
	};

	/**
	 * windowClosing and windowClosed both dispose, detach and clear the dialog; whichever fires
	 * first does the work and the other finds tradableDialog already null.
	 */
	WindowAdapter tradableDialogWindowListener = new WindowAdapter() {
		@Override
		public void windowClosing(WindowEvent e) {
			if (tradableDialog != null) {
				tradableDialog.dispose();
				tradableDialog.removeWindowListener(this);
				tradableDialog = null;
			}
		}

		@Override
		public void windowStateChanged(WindowEvent e) {
			super.windowStateChanged(e);
		}

		@Override
		public void windowClosed(WindowEvent we) {
			if (tradableDialog != null) {
				tradableDialog.dispose();
				tradableDialog.removeWindowListener(this);
				tradableDialog = null;
			}
		}
	};

	/**
     * Listener for property changes from the ticket model and the selection widgets.
     */
    private PropertyChangeListener ticketPropertyListener = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent evt) {
			// Central dispatcher for events from the ticket model, the exchange, contract date and
			// order type selectors and the accounts panel; each branch below handles one property
			// name.
			final String pname = evt.getPropertyName();
            Object source = evt.getSource();
			if (pname.equals("EXCHANGE_SELECTION_CHANGE")) {
                Exchange selectedExchange = exchangeSelector.getExchange();

                // Menu items depend on whether an exchange is selected at all, so enablement is
                // refreshed before the null check.
                updateMenuEnablement(selectedExchange != null, selectedExchange);

				if (selectedExchange != null) {
					Exchange.ExchangeBehaviour exchangeBehaviour = selectedExchange.getExchangeBehaviour();
					applyExchangeSettings(selectedExchange);
		            updateContangoButtons(exchangeBehaviour == Exchange.ExchangeBehaviour.LME);
					// Re-selecting the current side refreshes the side-dependent parts of the
					// ticket for the new exchange.
					parentTicket.selectSide(parentTicket.side);
				}
		            // Carry controls follow the LME case; for any other exchange an open prompt
		            // popup is closed.
		            if (isLmeExchange()) {
		              setCarryVisibility(TicketUtil.isLmeStrategy(selectedTradable), false);
		            }
				else if (promptSelectorPopup != null) {
					promptSelectorPopup.hidePopup();
				}
				refreshCommonDisplays(currentOrder);
			}
			else if (pname.equals("selectedTradable")) {
			    // Derives exchange and commodity from the new tradable, or from the commodity
			    // selector when it is null; each selector is then set only if it differs, so
			    // nothing is set again when already matching.
			    Tradable newSelectedTradable = ticketModel.getSelectedTradable();
                Exchange newExchange = null;
				Market newCommodity = null;
				if (newSelectedTradable != null) {
                    newExchange = newSelectedTradable.getExchange();
                    newCommodity = newSelectedTradable.getCommodity2();
                }
				if (newSelectedTradable == null) {
				    newCommodity = commoditySelector.getCommodity();
                    newExchange = newCommodity == null ? null : newCommodity.getExchange();
                }

                if (exchangeSelector.getExchange() != newExchange) exchangeSelector.setExchange3(newExchange);

                if (commoditySelector.getCommodity() != newCommodity)
                    commoditySelector.setCommodity(newCommodity);
				if (contractDateSelector.getContractDate() != newSelectedTradable)
					contractDateSelector.setContractDate2(newSelectedTradable);

                // Passed to refreshTradable as contractSelectionChanged: when there was no
                // previous tradable the order type and time fields are left alone; when one
                // tradable replaces another they are reset.
                boolean previouslyNull = (selectedTradable == null);
                if (selectedTradable != newSelectedTradable) {
                    // Listeners are removed while selectedTradable still holds the old value,
                    // because unregisterSelectionListeners reads that field;
                    // updateAccountSelection then registers for the new one.
                    unregisterSelectionListeners();

                    if (selectedTradable != null) selectedTradable.removeStateListener(JTTradePanel.this);
                    selectedTradable = newSelectedTradable;

                    updateAccountSelection();

                    if (selectedTradable != null) {
                        applyExchangeSettings(selectedTradable.getExchange());
                    }

					refreshTradable(previouslyNull);

					// Only a plain panel (not OCO or cross, and for the block panel also not
					// block) on a NORMAL exchange pushes its selection to the cross and block
					// panels, so those panels follow the main one.
					if (parentTicket.crossPanel != null
                            && !isOco && !isCross && parentTicket.exchangeBehaviour == Exchange.ExchangeBehaviour.NORMAL) {
                        parentTicket.crossPanel.setTradableSelection(selectedTradable);
                    }
                    if (parentTicket.blockPanel != null
                            && !isOco && !isCross && !isBlock && parentTicket.exchangeBehaviour == Exchange.ExchangeBehaviour.NORMAL) {
                        parentTicket.blockPanel.setTradableSelection(selectedTradable);
                    }
                    if (promptSelectorPopup != null) {
					promptSelectorPopup.setTradable(selectedTradable);
				}
				}

                refreshCommonDisplays(currentOrder);
			}
			else if (pname.equals("orderType")) {
                // Two directions: an event from the model is pushed into the selector; an event
                // from the selector is copied into the model unless the model already holds that
                // type, in which case the early return also skips the resize message at the end.
                if (source == ticketModel) {
                    orderTypeSelector.setOrderType2(ticketModel.getOrderType());
                } else {
				    if (ticketModel.getOrderType() == orderTypeSelector.getOrderType()) {
					return;
				}
				ticketModel.setOrderType(orderTypeSelector.getOrderType());
                }
				if (orderTypeSelector.getOrderType() != null) {

                    applyOrderTypeChange(exchangeSelector.getExchange(),orderTypeSelector.getOrderType());

                    refreshOrderTypeState();
					refreshOrderTypeState2();

					// OCO panels are named "OCO" in buildOrderTypeSelector, so this refreshes the
					// split-volume checkbox when the OCO leg's order type changes.
					if ("OCO".equals(orderTypeSelector.getName())) {
						refreshClipSize();
					}
				}
				else {
					// With no order type chosen, price entry stays open on plain and OCO panels.
					if (!isCross && !isBlock) {
						priceField.setEnabled(true);
						if (price2Field != null) {
							price2Field.setEnabled(true);
						}
					}
				}

                if (parentTicket.crossPanel != null
                        && !isOco && !isCross && !isBlock && parentTicket.exchangeBehaviour == Exchange.ExchangeBehaviour.NORMAL) {
                    parentTicket.crossPanel.orderTypeSelector.setOrderType2(orderTypeSelector.getOrderType());
                }
                if (parentTicket.blockPanel != null
                        && !isOco && !isCross && !isBlock && parentTicket.exchangeBehaviour == Exchange.ExchangeBehaviour.NORMAL) {
                    parentTicket.blockPanel.orderTypeSelector.setOrderType2(orderTypeSelector.getOrderType());
                }
				parentTicket.updateFrame();
				refreshCommonDisplays(currentOrder);
                // Fast market disables the buy and sell buttons only for order type id 1, so the
                // mode is reapplied after every order type change on IFX.
                if (parentTicket.exchangeBehaviour == Exchange.ExchangeBehaviour.IFX) {
                    setFastMarketMode(fastMarket);
                }
                // Clip panel visibility and clip values depend on the order type, and the
                // investment decision display is refreshed alongside.
                applyClipSettings(orderTypeSelector);
                refreshInvestmentDecision();
			}
            else if (pname.equals("mifid2Fields"))
            {
               rebuildInvestmentDecisionModel();
            }
			else if (pname.equals("lots")) {
				// The spinner is set only when it differs from the model, so the model's value is
				// not echoed back through stateChanged.
				if (Integer.parseInt(lotsSpinner.getValue().toString()) != ticketModel.getLots()) {
					lotsSpinner.setValue(evt.getNewValue());
				}
				refreshClipSize();
				refreshCommonDisplays(currentOrder);
				applyClipSettings(lotsSpinner);
			}
			else if (pname.equals("selectedAccount")) {
                // Account listeners are dropped and re-added for the new account, then the route
                // list and its label's visibility follow the account.
                unregisterSelectionListeners();
				updateAccountSelection();
                orderRouteSelector.refresh();
				orderRouteLabel.setVisible(orderRouteSelector.isVisible());
				refreshCommonDisplays(currentOrder);
                parentTicket.updateFrame();
			}
			else if (pname.equals("price0") || pname.equals("price1")) {
                  refreshCommonDisplays(currentOrder);

				if (parentTicket.crossPanel != null
						&& !isOco && !isCross && !isBlock && parentTicket.exchangeBehaviour == Exchange.ExchangeBehaviour.NORMAL) {
					parentTicket.crossPanel.priceField.setText(priceField.getText());
				}
				if (parentTicket.blockPanel != null
						&& !isOco && !isCross && !isBlock && parentTicket.exchangeBehaviour == Exchange.ExchangeBehaviour.NORMAL) {
					parentTicket.blockPanel.priceField.setText(priceField.getText());
				}

				parentTicket.updateFrame();
			}
			else if (pname.equals("inactive")) {
				// Checkbox is set only when it disagrees with the model.
				if (parentTicket.inactiveCheckBox.isSelected() != ticketModel.isInactiveNow()) {
					parentTicket.inactiveCheckBox.setSelected(ticketModel.isInactiveNow());
				}
			}
			else if (pname.equals("syomsTriggerTime")) {
				parentTicket.updateFrame();
			}
			else if (pname.equals("ticketMode")) {
			  // BUY and SELL modes choose the side; other ticket modes leave it unchanged.
			  if (evt.getNewValue() == OrderHandler.TicketMode.BUY) {
          parentTicket.selectSide(Side.BUY);
			  }
			  else if (evt.getNewValue() == OrderHandler.TicketMode.SELL) {
          parentTicket.selectSide(Side.SELL);
			  }
			}

			// Every handled or unhandled property except CHECK_ENABLED ends with a resize request
			// to the ticket.
			if (!"CHECK_ENABLED".equals(pname)) {
				parentTicket.showOrderError(OrderActionType.RESIZE.toString());
			}
		}
	};

	/**
	 * Listen for changes to the jTrader multiple accounts state.
	 */
	private PropertyChangeListener multipleAccountsListener = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent evt) {
			// Switching multiple accounts swaps the single account row for the accounts panel (or
			// back), which changes the panel size.
			if (evt.getPropertyName().equalsIgnoreCase(
					"multipleAccounts")) {
				setAccountFieldsVisible(isAmountMode());
                parentTicket.updateFrame();
				parentTicket.showOrderError(OrderActionType.RESIZE.toString());
			}
		}
	};

    /**
     * Flags and model are stored before buildLayout because it reads all of them and parentTicket
     * while creating the rows.
     */
    public JTTradePanel(final JTTradeTicket parentTicket, boolean isOCO, boolean isCross, boolean isBlock, TradeTicketModel model) {

        this.ticketModel = model;
        this.parentTicket = parentTicket;
        isOco = isOCO;
        this.isCross = isCross;
        this.isBlock = isBlock;

        setLayout(new BorderLayout(10, 5));

		buildLayout();
    }

	/**
	 * Order matters: initPriceFields creates bigRef and the time spinners that alignSpinners
	 * reads, buildExchangeAndCommodity creates commoditySelector before the contract selector uses
	 * it, and buildToggleButtons creates carryButton before it is placed.
	 */
	private void buildLayout() {
		initPriceFields(ticketModel);
		alignSpinners();
		leftPanel.add(exchangeLabel);
		Tradable selectedTradable = ticketModel.getSelectedTradable();

		Exchange selectedExchange = buildExchangeAndCommodity(selectedTradable);

		buildToggleButtons(selectedTradable);

		leftPanel.add(contractDateLabel);
		contractDateSelector = new ContractDateSelectionWidget(ticketModel, commoditySelector.getCommodity(),
                selectedTradable, JTTradeTicket.CONTRACTDATE_SELECTION);

		// Contract date selector and carry button share one row.
		JPanel contractDatePanel = new JPanel(new FlowAlignLayout(0, 0));
		contractDatePanel.add(contractDateSelector);
		JPanel carrybuttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
		carrybuttonPanel.add(carryButton);
		contractDatePanel.add(carrybuttonPanel);

		leftPanel.add(contractDatePanel);

		// Commodity changes are forwarded to the contract date selector so its list follows the
		// commodity.
		commoditySelector.addPropertyChangeListener("COMMODITYCHANGED", contractDateSelector);
		leftPanel.add(orderTypeLabel);
		orderTypePanel = new JPanel(new FlowAlignLayout(0, 0));

		// orderTypePanel must exist before this call, which adds the selector to it and the panel
		// to leftPanel.
		buildOrderTypeSelector(selectedExchange);

        // The menu button is built for every panel but placed only in the order type row of a
        // plain non-FX panel.
        ticketMenuButton = buildOpenCloseMenu();
        ticketMenuButton.setMargin(new Insets(0,1,0,1));
        ticketMenuButton.setBackground(SystemColor.control);
        ticketMenuButton.setForeground(SystemColor.controlText);

        // Lots row exists only on plain panels; FX exchanges label it as amount and have no ticket
        // menu button.
        if (!isOco && !isCross && !isBlock) {
			JPanel lotsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
			lotsPanel.add(lotsSpinner);
			// The digit filter replaces the editor's existing key listeners, and the focus reset
			// turns an empty field back into 0.
			addSpinnerDigitFilter(lotsSpinner);
			addSpinnerFocusReset(lotsSpinner);

			if (isFxExchange()) {
				leftPanel.add(amountLabel);
			} else {
                updateCarryButton();

                JPanel orderTypePanelLots = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
                orderTypePanelLots.add(ticketMenuButton);
                orderTypePanel.add(orderTypePanelLots);

                ticketMenuButton.addActionListener(this);
				leftPanel.add(lotsLabel);
			}

			lotsSpinner.addChangeListener(this);
            lotsSpinner.setForeground(SystemColor.textText);
			leftPanel.add(lotsPanel);
		}

		leftPanel.add(priceLabel);

        // Contango and backwardation buttons sit beside the price field and stay hidden until an
        // LME strategy is selected.
        JPanel priceButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
        priceButtonPanel.add(contangoButton);
        priceButtonPanel.add(backwardationButton);

        JPanel priceFieldAndButtonPanel = new JPanel(new FlowAlignLayout(0, 0));
        priceFieldAndButtonPanel.add(priceField);
        priceFieldAndButtonPanel.add(priceButtonPanel);

        leftPanel.add(priceFieldAndButtonPanel);
		priceField.addActionListener(this);
		bidPriceLabel.setVerticalAlignment(SwingConstants.CENTER);
		offerPriceLabel.setVerticalAlignment(SwingConstants.CENTER);
		lastPriceLabel.setVerticalAlignment(SwingConstants.CENTER);

		initPriceFieldsRight();

		// Clicks on the bid, offer and last labels go to the parent ticket's mouse listener on
		// plain and OCO panels.
		if (!isCross && !isBlock) {
			bidPriceLabel.addMouseListener(parentTicket.mouseListener);
			offerPriceLabel.addMouseListener(parentTicket.mouseListener);
			lastPriceLabel.addMouseListener(parentTicket.mouseListener);
		}

		// addGoodTillDateField adds the limit price label and price2Field; OCO and plain panels
		// both get that row.
		if (isOco) {
			addGoodTillDateField();
		}

        if (!isOco && !isCross && !isBlock) {

            addGoodTillDateField();

            leftPanel.add(goodTillDateLabel);
            // Good-till-date selector and model stay in sync both ways: selector edits set the
            // model's GTD, and PARAM_CHANGE from the model sets the selector. It starts disabled
            // until updateEnablement finds a date-requiring order type.
            try {
              goodTillDateSelector = new DateSelectionWidget(JTTradeTicket.GTD_SELECTION, new java.util.Date());
              goodTillDateSelector.addPropertyChangeListener(new PropertyChangeListener() {
                 public void propertyChange(PropertyChangeEvent e) {
                   ticketModel.setGtd(goodTillDateSelector.getDate());
                 }
              });
              ticketModel.addPropertyChangeListener("PARAM_CHANGE", new PropertyChangeListener() {
                  public void propertyChange(PropertyChangeEvent e) {
                    goodTillDateSelector.setDate(ticketModel.getGtd());
                  }
                });
              goodTillDateSelector.setEnabled(false);
              goodTillDateSelector.setForeground(SystemColor.textText);
              goodTillDateSelector.setEnabled(false);
              leftPanel.add(goodTillDateSelector);
            }
            catch (Exception ex1) {
              leftPanel.add(new JPanel());
              logger.error(ex1);
            }

        } else {

            // OCO, cross and block panels have no right-hand status panel, so bid, offer and last
            // appear in the left column.
            leftPanel.add(bidLabel);
            leftPanel.add(bidPriceLabel);
            leftPanel.add(this.offerLabel);
            leftPanel.add(offerPriceLabel);
            leftPanel.add(lastLabel);
            leftPanel.add(lastPriceLabel);

        }

        price2Field.addActionListener(this);

		accountSelector = new AccountSelectionWidget(JTTradeTicket.ACCOUNT_SELECTION, ticketModel);

        int height = (int) exchangeSelector.getPreferredSize().getHeight();
        int width = (int) priceField.getPreferredSize().getWidth();
        // The accounts panel is sized like the other selectors (exchange selector height, price
        // field width) and adds its own rows to leftPanel.
        amountSelector = new AccountsPanel(ticketModel, new Dimension(width, height));
        amountSelector.addPropertyChangeListener(ticketPropertyListener);
        amountSelector.addTo(leftPanel);

		leftPanel.add(accountLabel);
		leftPanel.add(accountSelector);
		leftPanel.add(orderRouteLabel);

		orderRouteSelector = new OrderRouteSelectionWidget(JTTradeTicket.ORDER_ROUTE_SELECTION, ticketModel);
		orderRouteSelector.setEnabled(true);
		leftPanel.add(orderRouteSelector);

        // Bid and offer user rows are added but start hidden.
        bidUserLabel.setVisible(false);
        bidUserField.setVisible(false);
        offerUserLabel.setVisible(false);
        offerUserField.setVisible(false);
        leftPanel.add(bidUserLabel);
        leftPanel.add(bidUserField);
        leftPanel.add(offerUserLabel);
        leftPanel.add(offerUserField);

		referenceField = new ReferenceField(ticketModel);
		referenceField.setColumns(10);
		leftPanel.add(referenceLabel);
		leftPanel.add(referenceField);

		bigReferenceField = new ReferenceField(ticketModel, OrderHandler.Reference.BIG_REFERENCE);
		bigReferenceField.setColumns(10);
		leftPanel.add(reference2Label);
		leftPanel.add(bigReferenceField);

        buildAncillaryControls();
        addReferenceKeyListeners();


        // Trigger date spinner then trigger time spinner, laid out in one horizontal row.
        leftPanel.add(timeLabel2);

        JPanel timePanel = new JPanel();
        timePanel.setLayout(new BoxLayout(timePanel, BoxLayout.X_AXIS));
        timePanel.add(buySpinner);
        timePanel.add(sellSpinner);
        leftPanel.add(timePanel);

        leftPanel.add(priorityLabel);
        leftPanel.add(bigRef);

        leftPanel.add(marginRequirementLabel);
        leftPanel.add(marginValueLabel);

        leftPanel.add(confMarginLabel);
        leftPanel.add(confMarginValueLabel);
		// Chooses between the single account rows and the multi-account panel for the current
		// mode.
		setAccountFieldsVisible(isAmountMode());
        leftPanel.add(new JPanel());

		// Classification comes from the parent ticket; the open/close selector is placed only for
		// NORMAL behaviour.
		Exchange.ExchangeBehaviour behaviour = parentTicket.classifyBehaviour(selectedExchange);
		buildOpenCloseSelector(behaviour);

        // Speculative/hedge choice: selector changes reach the model through setSpecWithFlag with
        // false, and CLEAR_SPECULATIVE_HEDGE from the model is applied with setSpec.
        speculativeHedgeSelector =
        new SpeculativeHedgeSelectionWidget(ticketModel, ticketModel.getSpec().toString(), TicketUtil.SPEC_HEDGE_TITLE);
        speculativeHedgeSelector.addPropertyChangeListener("SPECULATIVE_HEDGE_CHANGE",
          new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
              ticketModel.setSpecWithFlag((SpeculativeHedgeType) evt.getNewValue(), false);
            }
          });

        ticketModel.addPropertyChangeListener("CLEAR_SPECULATIVE_HEDGE", new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                ticketModel.setSpec((SpeculativeHedgeType) evt.getNewValue());
            }
        });

    	// The selector lives in topPanel and starts hidden; refreshSelectorState shows it for CTP
    	// exchanges.
    	topPanel.add(speculativeHedgeSelector, BorderLayout.SOUTH);
    	speculativeHedgeSelector.setVisible(false);

        // Basis reference fields (ISIN, cash price, methodology, reference number) exist only on
        // plain panels; their key listeners refresh the frame as a field becomes empty or filled.
        if (!isOco && !isCross && !isBlock){

            referencePanel.setLayout(new LabelLayout());
            referencePanel.add(isinLabel);
            referencePanel.add(isinField);
            referencePanel.add(cashPriceLabel);
            referencePanel.add(cashPriceField);
            referencePanel.add(methodologyLabel);
            referencePanel.add(methodologyField);
            referencePanel.add(referenceNoLabel);
            referencePanel.add(referenceNoField);

            addContractKeyListeners();
        }

		// Right column of a plain panel: lots buttons at the top, clip panel in the centre, status
		// labels at the bottom.
		if (!isOco && !isCross && !isBlock) {
			rightPanel = new JPanel(new BorderLayout());

			buildClipPanel();

			lotsContainer = new JPanel(new FlowAlignLayout());

			// Lot buttons come from contract settings for the tradable and are rebuilt on
			// selection or mode changes, and on selected orders while amending.
			lotsPanel = new AmendableLotsPanel(GUISettings.getContractSettings().getLotsButtons(selectedTradable));

			ticketModel.addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					if (evt.getPropertyName().equals("selectedTradable")
							|| evt.getPropertyName().equals("ticketMode")
							|| (evt.getPropertyName().equals("selectedOrders")
									&& ticketModel.getTicketMode() == OrderHandler.TicketMode.AMEND)) {
						refreshLotsButtons();
						invalidate();
					}
				}
			});

			// Lot button clicks reach the model through this listener.
			LotsPanel.OrderHandlerLotsPropertyListener listener = new LotsPanel.OrderHandlerLotsPropertyListener(ticketModel);
			lotsPanel.addPropertyChangeListener(listener);
			lotsContainer.add(lotsPanel);

			rightPanel.add(lotsContainer, BorderLayout.NORTH);

			LabelLayout labelLayout = new LabelLayout();

			labelLayout.setHAlign(1);

			statusPanel = new JPanel(labelLayout);

			statusPanel.add(bidLabel);
			statusPanel.add(bidPriceLabel);
			statusPanel.add(this.offerLabel);
			statusPanel.add(offerPriceLabel);

			// FX layout shows exchange status and a countdown clock, and selects the open radio
			// button.
			if (isFxExchange()) {
				statusPanel.add(statusLabel);
				statusPanel.add(statusValueLabel);
				statusPanel.add(timeLabel);

				CountdownLabel clock = new CountdownLabel();
				clock.setAllowNegative(false);
				statusPanel.add(clock);

				openRadioButton.setSelected(true);

				rightPanel.add(statusPanel, BorderLayout.SOUTH);

			} else if (behaviour == Exchange.ExchangeBehaviour.NORMAL) {

				statusPanel.add(lastLabel);
				statusPanel.add(lastPriceLabel);

				statusPanel.add(rfqVolumeLabel);
				statusPanel.add(rfqValueLabel);
				statusPanel.add(rfqTimerLabel);
				countdownLabel = new CountdownLabel();
				statusPanel.add(countdownLabel);

				rfqVolumeLabel.setVisible(false);
				rfqValueLabel.setVisible(false);
				rfqTimerLabel.setVisible(false);
				countdownLabel.setVisible(false);
			} else if (behaviour == Exchange.ExchangeBehaviour.LME) {
        statusPanel.add(lastLabel);
        statusPanel.add(lastPriceLabel);
			}

			rightPanel.add(statusPanel, BorderLayout.SOUTH);

			add(rightPanel, BorderLayout.EAST);
		}
		// Cross and block panels follow the main panel, so their selection, order type, price,
		// time and priority controls are locked.
		if (isCross || isBlock) {
			exchangeSelector.setEnabled(false);
			commoditySelector.setEnabled(false);
			contractDateSelector.setEnabled(false);
			orderTypeSelector.setEnabled(false);
			priceField.setEnabled(false);
			buySpinner.setEnabled(false);
			sellSpinner.setEnabled(false);
			bigRef.setEnabled(false);
		}

		// OCO panels do not take trigger times or priority.
		if (isOco) {
      buySpinner.setEnabled(false);
      sellSpinner.setEnabled(false);
			bigRef.setEnabled(false);
		}

		// Leg panel is built for every panel; setLegPanelVisible attaches or removes the main
		// panel's legPanel.
		legPanel = new JPanel(new BorderLayout());

		JPanel legGridPanel = new JPanel(new GridBagLayout());
        frontLegPriceLabel = new JLabel("    " + bundle.getString("FrontLegPrice") + ":");
        backLegPriceLabel = new JLabel(bundle.getString("BackLegPrice") + ":");
        lockedLabel = new JLabel(bundle.getString("Locked"));
        ydspLabel = new JLabel(bundle.getString("YDSP"));
        bidHeaderLabel = new JLabel(bundle.getString("Bid"));
        offerHeaderLabel = new JLabel(bundle.getString("Offer"));
        nearLegVolumeLabel = new PriceLabel();
        farLegVolumeLabel = new PriceLabel();
        nearLegBidLabel = new PriceLabel();
        nearLegOfferLabel = new PriceLabel();
        farLegBidLabel = new PriceLabel();
        farLegOfferLabel = new PriceLabel();
      nearLegBidLabel.addMouseListener(parentTicket.mouseListener);
      nearLegOfferLabel.addMouseListener(parentTicket.mouseListener);
      farLegBidLabel.addMouseListener(parentTicket.mouseListener);
      farLegOfferLabel.addMouseListener(parentTicket.mouseListener);

		frontLegPriceField.addActionListener(this);

		frontLegPriceField.addMouseListener(parentTicket.mouseListener);
		backLegPriceField.addActionListener(this);

		backLegPriceField.addMouseListener(parentTicket.mouseListener);

        nearLegCheckBox = new JCheckBox("");
        farLegCheckBox = new JCheckBox("");

		nearLegCheckBox.addActionListener(this);
		farLegCheckBox.addActionListener(this);

        // Typing in a leg price field refreshes the frame on each key release.
        KeyAdapter legKeyListener = new KeyAdapter() {
			public void keyReleased(KeyEvent ke) {
				parentTicket.updateFrame();
			}
		};
        frontLegPriceField.addKeyListener(legKeyListener);
        backLegPriceField.addKeyListener(legKeyListener);

		addLegPanelFields(legGridPanel);

		// RFQ grid: row 0 holds the indicative bid and offer headings, row 1 the label, RFQ button
		// and the two indicative prices.
		rfqPanel = new JPanel(new BorderLayout());
		JPanel rfqGridPanel = new JPanel(new GridBagLayout());
		rfqPanel.add(rfqGridPanel, "Center");

		buySellRfqLabel = new JLabel(bundle.getString("BuySellRFQ") + ":");
        indicativeBidLabel = new JLabel(bundle.getString("IndicativeBidPriceHeading"));
        indicativeOfferLabel = new JLabel(bundle.getString("IndicativeOfferPriceHeading"));
		rfqButton = new JButton("RFQ");
		rfqButton.setBackground(SystemColor.control);
		rfqButton.setPreferredSize(new Dimension(100, 20));

		rfqButton.addActionListener(this);

        indicativeBidPriceLabel = new PriceLabel();
        indicativeOfferPriceLabel = new PriceLabel();
        indicativeBidPriceLabel.setVerticalAlignment(SwingConstants.CENTER);
        indicativeOfferPriceLabel.setVerticalAlignment(SwingConstants.CENTER);
		rfqGridPanel.add(rfqButton, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(4, 5, 8, 5), 0, 0));

		rfqGridPanel.add(buySellRfqLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        rfqGridPanel.add(indicativeBidPriceLabel, new GridBagConstraints(2, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 15), 0, 0));
        rfqGridPanel.add(indicativeOfferPriceLabel, new GridBagConstraints(3, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 8, 0, 0), 0, 0));
        rfqGridPanel.add(indicativeBidLabel, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        rfqGridPanel.add(indicativeOfferLabel, new GridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 8, 0, 0), 0, 0));


		// Sizing needs every selector created, so it runs after all rows are built.
		sizeComponents();

		// ticketPropertyListener is attached to these three here, after all widgets exist and
		// carry their initial values.
		contractDateSelector.addPropertyChangeListener(ticketPropertyListener);
		orderTypeSelector.addPropertyChangeListener(ticketPropertyListener);
		ticketModel.addPropertyChangeListener(ticketPropertyListener);

		// With no account on the model, the account group context's selection is used, falling
		// back to the data source's default account, and it becomes account 0 of the accounts
		// panel as well.
		if (ticketModel.getSelectedAccount() == null) {
			TraderAccountGroupContext context = SessionContext.getSessionContext().getAccountGroupContext(parentTicket.getParent());

			AbstractTradable2 acc = context.getSelectedAccount() != null ?
					context.getSelectedAccount() : SessionContext.getSessionContext().getSession().getDataSource().getDefaultAccount();

			accountSelector.setSelectedAccount(acc);
			amountSelector.setAccount(0, acc);
		}
		updateMenuItems();
		add(leftPanel, BorderLayout.WEST);

		staticTicketModel.addPropertyChangeListener("multipleAccounts", multipleAccountsListener);

		// LME starts with contango/backwardation hidden and the carry button shown outside AMEND
		// mode.
		if (isLmeExchange()) {
		  updateContangoButtons(true);
		  setCarryVisibility(false, false);
		} else
		  updateContangoButtons(false);


	}

    /**
     * Editable investment decision combo with auto-complete over investmentDecisionCodes (limit
     * argument 20), plus two MiFID checkboxes whose clicks go straight to the model.
     */
    private void buildAncillaryControls() {
        investmentDecisionComboBox = new JComboBox<>();
        // The default combo editor's component is a JTextField, which is what the cast relies on.
        JTextField editorComponent = (JTextField) investmentDecisionComboBox.getEditor().getEditorComponent();
        editorComponent.setText("");
        editorComponent.addKeyListener(new AutoCompleteKeyListener(investmentDecisionComboBox, investmentDecisionCodes, 20));
        editorComponent.setColumns(10);
        investmentDecisionComboBox.addActionListener(investmentDecisionListener);
        leftPanel.add(investmentDecisionLabel);
        leftPanel.add(investmentDecisionComboBox);

        emptyPanel = new JPanel();
        emptyPanel.setSize(100, 20);
        checkBoxPanel = new JPanel();
        checkBoxPanel.setLayout(new BoxLayout(checkBoxPanel, BoxLayout.X_AXIS));
        ancillaryTradingCheckBox = new JCheckBox(bundle.getString("AncillaryTradingText"));
        commodityDerivativeCheckBox = new JCheckBox(bundle.getString("CommodityDerivativeIndicatorText") + "  ");
        checkBoxPanel.add(commodityDerivativeCheckBox);
        checkBoxPanel.add(ancillaryTradingCheckBox);
        leftPanel.add(emptyPanel);
        leftPanel.add(checkBoxPanel);

        ancillaryTradingCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ticketModel.setAncillaryTrading(ancillaryTradingCheckBox.isSelected());
            }
        });
        commodityDerivativeCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ticketModel.setCommodityDerivativeIndicator(commodityDerivativeCheckBox.isSelected());
            }
        });

        refreshInvestmentDecision();
    }

    /**
     * Lot button enablement follows the model's volume field; with no volume field the current
     * enablement is kept.
     */
    private void refreshLotsButtons() {
      lotsPanel.setButtons(GUISettings.getContractSettings().getLotsButtons(ticketModel.getSelectedTradable()));

      if (ticketModel.getVolumeField() != null) {
        lotsPanel.setEnabled(ticketModel.getVolumeField().canBeAltered());
      }
    }

    private void addReferenceKeyListeners() {
        KeyAdapter keyAdapter = new KeyAdapter() {
			public void keyReleased(KeyEvent ke) {
				parentTicket.updateFrame();
			}
		};

        referenceField.addKeyListener(keyAdapter);
        bigReferenceField.addKeyListener(keyAdapter);
    }

    /**
     * Amount mode hides the single account and margin rows and shows the accounts panel; leaving
     * it drops any secondary accounts so only account 0 remains.
     */
    private void setAccountFieldsVisible(boolean amountMode) {
		accountLabel.setVisible(!amountMode);
  		accountSelector.setVisible(!amountMode);
  		marginRequirementLabel.setVisible(!amountMode);
  		marginValueLabel.setVisible(!amountMode);
  		confMarginLabel.setVisible(!amountMode);
      	confMarginValueLabel.setVisible(!amountMode);

  		amountSelector.setVisible(amountMode);


  		if (!amountMode) {
  			amountSelector.clearSecondaryAccounts();
  		}

	}

    /**
     * Grid layout: column 0 labels, 1 price fields, 2 lock checkboxes under the Locked heading, 3
     * volumes under the ydspLabel heading, 4 bid, 5 offer; row 1 is the near leg and row 2 the far
     * leg. The panel ends hidden.
     */
    private void addLegPanelFields(JPanel aLegPanel) {

            legPanel.add(aLegPanel, BorderLayout.WEST);

            aLegPanel.add(frontLegPriceLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            aLegPanel.add(backLegPriceLabel, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

            aLegPanel.add(frontLegPriceField, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 2, 0, 5), 0, 0));
            aLegPanel.add(backLegPriceField, new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 2, 0, 5), 0, 0));

            aLegPanel.add(nearLegCheckBox, new GridBagConstraints(2, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            aLegPanel.add(farLegCheckBox, new GridBagConstraints(2, 2, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

            aLegPanel.add(lockedLabel, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            aLegPanel.add(nearLegVolumeLabel, new GridBagConstraints(3, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            aLegPanel.add(ydspLabel, new GridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
            aLegPanel.add(farLegVolumeLabel, new GridBagConstraints(3, 2, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            aLegPanel.add(nearLegBidLabel, new GridBagConstraints(4, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            aLegPanel.add(farLegBidLabel, new GridBagConstraints(4, 2, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            aLegPanel.add(bidHeaderLabel, new GridBagConstraints(4, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            aLegPanel.add(offerHeaderLabel, new GridBagConstraints(5, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            aLegPanel.add(nearLegOfferLabel, new GridBagConstraints(5, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            aLegPanel.add(farLegOfferLabel, new GridBagConstraints(5, 2, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

            setLegPanelVisible(false);
    }

    private void buildOpenCloseSelector(Exchange.ExchangeBehaviour behaviour) {
		// The selector is created for every behaviour but placed only for NORMAL; topPanel also
		// holds the speculative/hedge selector, so REMOVE_OPEN_CLOSE keeps both out of the panel.
		openCloseSelector = OpenCloseSelectorPanel.createSeparate(ticketModel);
		if (behaviour == Exchange.ExchangeBehaviour.NORMAL) {
			topPanel.setLayout(new BorderLayout());
			topPanel.add(openCloseSelector, BorderLayout.WEST);
            if (TicketUtil.parseBoolean(ENABLE_CONNECT8, false)) {
                // Open/close code combo starts on "O" and disabled; refreshTradable enables it for
                // strategies on exchanges the parent ticket reports as Connect8.
                openCloseComboBox = new JComboBox();
                List openCloseCharacters = parentTicket.getOpenCloseCharacters();
                Vector listSource = new Vector(openCloseCharacters);
                openCloseComboBox.setModel(new DefaultComboBoxModel(listSource));
                openCloseComboBox.setSelectedItem(DEFAULT_OPEN_CLOSE);
                openCloseComboBox.addActionListener(this);
                openCloseComboBox.setEnabled(false);
                topPanel.add(openCloseComboBox, BorderLayout.EAST);
            }

            if (!TicketUtil.parseBoolean(REMOVE_OPEN_CLOSE, false))
    			leftPanel.add(topPanel);
		}
	}

    private void buildOrderTypeSelector(Exchange exchange) {
        // The selector is offered the ticket types and the exchange's supported order types, and
        // is told whether it serves an OCO panel.
        orderTypeSelector = new OrderTypeSelectionWidget(
                    ticketModel,
                    exchange,
                    ticketModel.getOrderType(),
                    TicketUtil.ORDER_TYPE_SELECTOR_TITLE,
                    ticketModel.getSupportedTicketTypes(),
                    ticketModel.getSupportedOrderTypes(exchange),
                    AbstractWidget.TradeTicketType.JTRADER,
                    isOco);

		// An OCO panel with a tradable is limited to the two stop types and named "OCO";
		// selectedTradable is set before getMidPrice because that method reads the field to seed
		// price 0.
		if (isOco && ticketModel.getSelectedTradable() != null) {
			setupSyntheticOrderTypes(ticketModel.getSelectedTradable().getExchange());
			orderTypeSelector.setName("OCO");
			selectedTradable = ticketModel.getSelectedTradable();
			ticketModel.setPrice(0, getMidPrice());
		}
        orderTypePanel.add(orderTypeSelector);
        leftPanel.add(orderTypePanel);
    }

    void buildToggleButtons(Tradable selectedTradable) {

		if (promptSelectorPopup != null) promptSelectorPopup.hidePopup();

		// Carry button is created with the prompt popup action; the two checks below leave it
		// hidden in every case, and updateContangoButtons or setCarryVisibility decide later.
		carryButton = new JButton(new CarryAction());
		carryButton.setVisible(false);
		carryButton.setIcon(carryIcon);
		carryButton.setMargin(new Insets(1, 1, 1, 1));

		Font f = FontFactory.getDefaultFont().deriveFont(Font.BOLD);
		contangoButton = new JToggleButton(bundle.getString("ContangoButton"));
        contangoButton.setVisible(false);
		contangoButton.setBackground(SystemColor.control);
        contangoButton.setFont(f);
        contangoButton.setMargin(new java.awt.Insets(0, 15, 0, 15));
        contangoButton.addActionListener(this);

        backwardationButton = new JToggleButton(bundle.getString("BackwardationButton"));
        backwardationButton.setVisible(false);
        backwardationButton.setBackground(SystemColor.control);
        backwardationButton.setFont(f);
        backwardationButton.setMargin(new java.awt.Insets(0, 15, 0, 15));
        backwardationButton.addActionListener(this);

        // Listeners in this list are added to every prompt popup CarryAction creates.
        extraPropertyListeners = new ArrayList<>();

        if (selectedTradable != null)
          carryButton.setVisible(true);

		if (selectedTradable != null) {
		    carryButton.setVisible(false);
		}
    }

    private void updateContangoButtons(boolean isLme) {
		// Contango and backwardation need both an LME strategy and LME behaviour; the carry button
		// needs LME behaviour outside AMEND mode.
		backwardationButton.setVisible(TicketUtil.isLmeStrategy(selectedTradable) && isLme);
		contangoButton.setVisible(TicketUtil.isLmeStrategy(selectedTradable) && isLme);
		carryButton.setVisible(isLme && ticketModel.getTicketMode() != OrderHandler.TicketMode.AMEND);
    }

	/**
	 * Shows the prompt selector popup for the commodity of the selected tradable.
	 */
	private class CarryAction extends AbstractAction {
		public void actionPerformed(ActionEvent actionEvent) {
			// A showing popup is closed first, then a new one is built, anchored to the carry
			// button's parent; with no tradable or commodity nothing is shown.
			if ((promptSelectorPopup != null) && promptSelectorPopup.isPopupShowing()) {
				promptSelectorPopup.hidePopup();
			}

			Tradable tradable = ticketModel.getSelectedTradable();
			Market commodity = tradable == null ? null : tradable.getCommodity2();
			if (commodity != null) {
				promptSelectorPopup = new PromptSelectorPopup(carryButton.getParent(), commodity);
				promptSelectorPopup.addPropertyChangeListener("selectedTradable", new TradableSelectionListener());
				for (PropertyChangeListener listener : extraPropertyListeners) {
					promptSelectorPopup.addPropertyChangeListener(listener);
				}
				promptSelectorPopup.show(PromptSelectorPopup.Position.ABOVE);
				promptSelectorPopup.setTradable(tradable);
			}
		}
	}

	/**
	 * Accepts only LME strategies from the popup: sets commodity (and with it the exchange), the
	 * field and the contract selector, then refreshTradable(true) keeps the current order type and
	 * time fields.
	 */
	private class TradableSelectionListener
			implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
			Tradable tradable = (Tradable) propertyChangeEvent.getNewValue();
			if (TicketUtil.isLmeStrategy(tradable) && (tradable != null)) {
				Market commodity = tradable == null ? null : tradable.getCommodity2();
				setCommodity(commodity);
				selectedTradable = tradable;

				contractDateSelector.setCommodity3(commodity, true);
				contractDateSelector.setContractDate2(tradable);
				refreshTradable(true);
			}
		}
	}


    private Exchange buildExchangeAndCommodity(Tradable selectedTradable) {
    	// The exchange comes from the tradable, or null; isFxExchange picks which constructor form
    	// of the exchange widget is used.
    	Exchange selectedExchange = selectedTradable != null ? selectedTradable.getExchange() : null;

		try {
			if (isFxExchange()) {
				exchangeSelector = new ExchangeSelectionWidget(true, JTTradeTicket.EXCHANGE_SELECTION);

			}
			else {
				exchangeSelector = new ExchangeSelectionWidget(JTTradeTicket.EXCHANGE_SELECTION, true);
			}

			exchangeSelector.setExchange3(selectedExchange);
			leftPanel.add(exchangeSelector);
		}
		catch (Exception e) {
			leftPanel.add(new JPanel());
			logger.error(e);
		}
		leftPanel.add(commodityLabel);
		commoditySelector = new CommoditySelectionWidget(ticketModel, selectedExchange, JTTradeTicket.COMMODITY_SELECTION);

        if (selectedTradable != null) commoditySelector.setCommodity(selectedTradable.getCommodity2());

		// Exchange changes go both to the commodity selector and to ticketPropertyListener.
		exchangeSelector.addPropertyChangeListener("EXCHANGE_SELECTION_CHANGE", commoditySelector);
		exchangeSelector.addPropertyChangeListener("EXCHANGE_SELECTION_CHANGE", ticketPropertyListener);
		leftPanel.add(commoditySelector);

      return selectedExchange;
    }

	/**
	 * Makes sure the exchange has the stop and stop/limit order types, adding
	 * synthetic ones where missing, selects the stop order type and limits the
	 * order type selector to these two types.
	 *
	 * @param ex
	 *            The exchange the order is to be sent to.
	 */
	private void setupSyntheticOrderTypes(final Exchange ex) {
		OrderType sop = null;
		OrderType slop = null;

		// Both helpers register a synthetic type on the exchange when it lacks one, so ids 6 and 7
		// are both available before the selector is limited to them.
		sop = getStopOrderType(ex);
		slop = getStopLimitOrderType(ex);

		ticketModel.setOrderType(sop);

		orderTypeSelector.setSupportedOrderTypeIds(orderTypeIdsDefault);
	}

	/**
	 * Looks up id 6; when absent, builds a StopOrder for the exchange name and registers it with
	 * addSyntheticOrderType before returning it.
	 */
	private OrderType getStopOrderType(final Exchange ex) {
		OrderType sop;
		sop = ex.getOrderType(6);
		if (sop == null) {
			sop = new StopOrder(ex.getName());
			ex.addSyntheticOrderType(sop);
		}
		return sop;
	}

	/**
	 * Same as getStopOrderType for id 7 with a StopLimitOrder.
	 */
	private OrderType getStopLimitOrderType(final Exchange ex) {
		OrderType slop;
		slop = ex.getOrderType(7);
		if (slop == null) {
			slop = new StopLimitOrder(ex.getName());
			ex.addSyntheticOrderType(slop);
		}
		return slop;
	}

	/**
	 * Empty text stays empty. Otherwise the text is parsed with the tradable's status, passed
	 * through getPriceFor with ROUND_NEAREST and formatted with the display settings; unparsable
	 * text becomes empty. Requires a selected tradable.
	 */
	private String parsePriceText(String priceText) {
		String ret = "";

		if (priceText.length() > 0) {
			Price price = selectedTradable.getStatus().parsePrice(priceText);
			if (price != null)
				ret = ticketModel.getSelectedTradable().getStatus().getPriceFor(price.getValue(), RoundingMode.ROUND_NEAREST).format(GUISettings.getDisplaySettings().isDisplayFractionalPrices(),
						GUISettings.getDisplaySettings().isDisplayLcdPrices());
		}

		return ret;
	}

    private void addContractKeyListeners() {
        // Reacts on both key typed and key released so the frame follows each edit of the basis
        // reference fields.
        KeyAdapter keyAdapter = new KeyAdapter() {
            public void keyReleased(KeyEvent ke) {
                onTextKey(ke);
            }
            public void keyTyped(KeyEvent ke) {
                onTextKey(ke);
            }
        };
        isinField.addKeyListener(keyAdapter);
        cashPriceField.addKeyListener(keyAdapter);
        methodologyField.addKeyListener(keyAdapter);
        referenceNoField.addKeyListener(keyAdapter);
    }

    /**
     * Refreshes only while trimmed text is under two characters, i.e. empty or one character:
     * typing "A" into an empty field refreshes, typing "B" after it does not.
     */
    private void onTextKey(KeyEvent ke) {
        JTextField tf = (JTextField)ke.getSource();
        String text = tf.getText().trim();

        if (text.length() < 2) {
            parentTicket.updateFrame();
        }
    }


    private void initPriceFields(OrderHandler model) {

        // Creates the priority, price and trigger spinners from the model; priceField is price
        // index 0 and price2Field index 1.
        bigRef = TicketUtil.createPrioritySpinner(model, 0);
        priceField = new PriceTextField(model, this, 0);
        price2Field = new PriceTextField(model, this, 1);

        sellSpinner = TicketUtil.createTriggerTimeSpinner(model);
        buySpinner = TicketUtil.createTriggerDateSpinner(model);

        parentTicket.addPropertyChangeListener(priceField);
		parentTicket.addPropertyChangeListener(price2Field);
		priceField.addKeyListener(priceKeyListener);
		price2Field.addKeyListener(priceKeyListener);
    }

	/**
	 * Up and Down go to the parent ticket's key handler; every other key is left to the field.
	 */
	private KeyAdapter priceKeyListener = new KeyAdapter() {
		@Override
		public void keyPressed(KeyEvent e) {
			// Only listens for Up and Down Keys
			if (e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN) {
				parentTicket.handleKeyEvent(e);
			}
		}
	};

    /**
     * Registers this panel for the selected tradable and account through OrderUtils and for the
     * accounts panel's tradables; unregisterSelectionListeners undoes both.
     */
    private void updateAccountSelection() {

		OrderUtils.addListeners(selectedTradable, this, accountSelector.getSelectedAccount());

        amountSelector.addTradableListener(this);
    }

	/**
	 * Re-applies the stored flags so enablement follows the order type just chosen.
	 */
	private void refreshOrderTypeState() {
		updateEnablement(enabledFlags);

	}

	private void refreshOrderTypeState2() {
		updateEnablement(enabledFlags);
  }

	/**
	 * Enables the fields allowed by the amendable field flags
	 * (1 account, 4 lots, 8 price, 0x10 second price, 0x20 references,
	 * 0x40 trigger time, 0x80 priority); -1 enables all.
	 */
	protected void updateEnablement(int flags) {
		// Stored first so later calls that pass enabledFlags reuse these bits. With 0x0C only bits
		// 4 and 8 are set: lots and price are enabled while account, references, time and priority
		// stay off.
		enabledFlags = flags;

		if (lotsSpinner != null) {
      lotsSpinner.setEnabled((enabledFlags & 4) != 0);
		}


		if (lotsPanel != null) {
		  lotsPanel.setEnabled((enabledFlags & 4) != 0);
		}

		// Amending a child of a parent with order type id 0 while the ticket is not in OCO mode
		// keeps lots fixed.
		if (currentOrder != null && currentOrder.getParentOrder() != null && !parentTicket.ocoEnabled && currentOrder.getParentOrder().getOrderType().getOrderTypeId() == 0) {
			lotsSpinner.setEnabled(false);
		}

		Market commodity = getSelectedCommodityContract();
		OrderType orderType = orderTypeSelector.getOrderType();

		boolean priceReq2 = commodity != null && orderType != null
				&& orderType.getNumPricesReqd() >= 2;

		boolean priceReq;
		boolean dateReq;
		boolean time;
		boolean priorityReq;

		// OCO panels need only a commodity for price, gate the second price on bit 0x10 as well,
		// and take no date, time or priority.
		if (isOco) {
			priceReq = commodity != null;
			dateReq = false;
			time = false;

			priceReq2 = priceReq2 && (enabledFlags & 0x10) != 0;
			priorityReq = false;
		} else {
			priceReq = commodity != null
					&& orderType != null
					&& orderType.getNumPricesReqd() >= 1;
			dateReq = commodity != null
					&& orderType != null
					&& orderType.getNumDatesReqd() >= 1;

			time = commodity != null
          && orderType != null
					&& orderType.isTimeTriggered();

			priorityReq = commodity != null
					&& orderType != null
          && orderType.isTimeTriggered();

			// For an existing order, trigger time and priority stay editable only while the order
			// is pending.
			if (time && currentOrder != null)
				time = currentOrder.getOrderInfo().isPending();
            if (priorityReq && currentOrder != null)
                priorityReq = currentOrder.getOrderInfo().isPending();

		}

		priceField.setEnabled(!isCross && !isBlock && priceReq && (enabledFlags & 8) != 0);

		if (price2Field != null) {
			price2Field.setEnabled(priceReq2 && (enabledFlags & 0x10) != 0);
		}

		// Exchange selector is disabled while amending (setCurrentOrder disables it before calling
		// here), so the date stays locked then even when the type needs one.
		if (goodTillDateSelector != null) {
            boolean exchEnabled = exchangeSelector.isEnabled();
            goodTillDateSelector.setEnabled(dateReq && exchEnabled);
		}

		// Bit 1 set enables the account selector only when the ticket's selected order is
		// completed, and otherwise leaves it as it was; bit 1 clear disables it.
		if ((enabledFlags & 1) != 0) {
			if (parentTicket.selectedOrder != null && parentTicket.selectedOrder.getOrderInfo().isCompleted()) {
				accountSelector.setEnabled(true);
			}
		} else {
			accountSelector.setEnabled(false);
		}

		// isAmountMode depends on currentOrder, so visibility is reapplied here.
		setAccountFieldsVisible(isAmountMode());

		referenceField.setEnabled((enabledFlags & 0x20) != 0);

		bigReferenceField.setEnabled((enabledFlags & 0x20) != 0);

		if (sellSpinner != null) {
            sellSpinner.setEnabled(time && (enabledFlags & 0x40) != 0);
        }

  		if (buySpinner != null) {
        buySpinner.setEnabled(time && (enabledFlags & 0x40) != 0);
        }

		if (bigRef != null) {
        bigRef.setEnabled(priorityReq && (enabledFlags & 0x80) != 0);
		}

		if ((enabledFlags & 8) != 0) {
		  setPriceFieldsEnabled(true);
		}
		else {
		  setPriceFieldsEnabled(false);
		}

		if (crossMenuItem != null) {
			// Selectable outside AMEND when all flags are on or the session lacks feature 10;
			// since availability needs feature 10 and order type 42, the item is enabled only with
			// feature 10, flags -1, outside AMEND, and an exchange offering type 42.
			boolean selectable = ticketModel.getTicketMode() != OrderHandler.TicketMode.AMEND && (enabledFlags == -1 || !parentTicket.session.hasFeature(10));

			boolean featureAvailable = parentTicket.session.hasFeature(10) && exchangeSelector.getExchange() != null && exchangeSelector.getExchange().getOrderType(42) != null;

			crossMenuItem.setEnabled(selectable && featureAvailable);
		}
		// OCO item needs flags -1 outside AMEND, the ENABLE_OCO setting and a selected exchange.
		if (ocoMenuItem != null) {
			boolean selectable = ticketModel.getTicketMode() != OrderHandler.TicketMode.AMEND && enabledFlags == -1;

			boolean featureAvailable = TicketUtil.parseBoolean(ENABLE_OCO, true) && exchangeSelector.getExchange() != null;

			ocoMenuItem.setEnabled(selectable && featureAvailable);
		}

        if (isLmeExchange()) {
            // On LME the select, contango and backwardation buttons are usable only when every
            // field is amendable.
            selectButton.setEnabled(enabledFlags == -1);
            contangoButton.setEnabled(enabledFlags == -1);
            backwardationButton.setEnabled(enabledFlags == -1);
        }
	}

	/**
	 * Null checks cover the leg checkboxes, which are created partway through buildLayout.
	 */
	private void setPriceFieldsEnabled(boolean enable) {
      if( frontLegPriceField != null)
      frontLegPriceField.setEnabled(enable);
      if(backLegPriceField != null)
      backLegPriceField.setEnabled(enable);
      if( nearLegCheckBox != null)
      nearLegCheckBox.setEnabled(enable);
      if(farLegCheckBox != null)
      farLegCheckBox.setEnabled(enable);
	}

	private void alignSpinners() {
		initSpinnersRight(lotsSpinner);
		initSpinnersRight(clipMaxSpinner);
		initSpinnersRight(clipMinSpinner);
		initSpinnersRight(bigRef);
		initSpinnersRight(buySpinner);
		initSpinnersRight(sellSpinner);
	}

	/**
	 * Casts the editor to JSpinner.DefaultEditor, so a spinner with a custom editor would fail
	 * here; sets its text field to LEFT alignment.
	 */
	private void initSpinnersRight(JSpinner spinner) {
        JFormattedTextField formattedTextField = ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField();
        formattedTextField.setHorizontalAlignment(JTextField.LEFT);
	}

	private void initPriceFieldsRight() {
		// Passes 10 to OrderUtils.setLabelWidth for each of the bid, offer and last labels.
		OrderUtils.setLabelWidth(this, 10, bidPriceLabel);
		OrderUtils.setLabelWidth(this, 10, offerPriceLabel);
		OrderUtils.setLabelWidth(this, 10, lastPriceLabel);

	}

	private void addSpinnerFocusReset(final JSpinner spinner) {
		// Casts to NumberEditor, so the spinner must use a number model.
		final JFormattedTextField textfield = ((JSpinner.NumberEditor)spinner.getEditor()).getTextField();
		textfield.addFocusListener(new FocusAdapter() {

			@Override
			public void focusGained(FocusEvent e) {
				// selectAll is queued with invokeLater so it runs after the focus event has been
				// fully processed.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						textfield.selectAll();
					}
				});
			}

			@Override
			public void focusLost(FocusEvent e) {
				String text = textfield.getText();
				// A cleared field becomes 0 on focus loss instead of leaving blank text.
				if (text == null || text.trim().length() == 0) {
					textfield.setValue(0);
				}
			}
		});

	}

	private void addSpinnerDigitFilter(final JSpinner spinner) {
		final JFormattedTextField textfield = ((JSpinner.NumberEditor)spinner.getEditor()).getTextField();

		// Every key listener already on the editor field is removed before the filter is added, so
		// this adapter is the only one left on it.
		KeyListener[] keyListeners = textfield.getKeyListeners();
		for (KeyListener listener : keyListeners) {
			textfield.removeKeyListener(listener);
		}

		textfield.addKeyListener(new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent ke) {
				char c = ke.getKeyChar();

				// Non-digit characters are consumed, so minus signs and separators cannot be
				// typed.
				if (!Character.isDigit(c)) {
					ke.consume();
				}
			}

			@Override
			public void keyReleased(KeyEvent ke) {
				int pos = textfield.getCaretPosition();
				String s = textfield.getText();

				// Text that does not parse leaves i null, so the edit is still committed below and
				// the formatter decides.
				Integer i = null;
				try {
					i = Integer.parseInt(s);
				} catch (Exception ex) {
					// Do nothing
				}

				// Text already equal to the spinner value needs no commit.
				if (i != null && (spinner.getValue() instanceof Integer) && i
						.intValue() == ((Integer)spinner.getValue()).intValue()) {
					return;
				}

				try {
					spinner.commitEdit();
					// Caret stays where it was if the commit left the text unchanged, otherwise it
					// moves to the end.
					if (textfield.getText().equals(s)) {
						textfield.setCaretPosition(pos);
					} else {
						textfield.setCaretPosition(textfield.getText().length());
					}
				} catch (ParseException pe) {
					textfield.setCaretPosition(textfield.getText().length());
				}

				// Keeps typed leading zeros: with value 5 and text "0012", the commit sets 12, the
				// formatter may show "12", and since 12 equals the value but the lengths differ (4
				// vs 2), "0012" and the caret are restored.
				if (i != null && (spinner.getValue() instanceof Integer) && i
						.intValue() == ((Integer)spinner.getValue()).intValue() && s
						.length() != String.valueOf(i).length()) {
					textfield.setText(s);
					textfield.setCaretPosition(pos);
				}
			}
		});

	}

	/**
	 * Selectors take the price field's preferred width and the exchange selector's height; lots
	 * and priority take the lots spinner's height.
	 */
	private void sizeComponents() {
		int height = (int) lotsSpinner.getPreferredSize().getHeight();
		int height2 = (int) exchangeSelector.getPreferredSize().getHeight();
		int width = (int) priceField.getPreferredSize().getWidth();

		exchangeSelector.setPreferredSize(new Dimension(width, height2));
        contractDateSelector.setPreferredSize(new Dimension(width + CONTRACT_DATE_WIDTH, height2));
        commoditySelector.setPreferredSize(new Dimension(width, height2));
        orderRouteSelector.setPreferredSize(new Dimension(width, height2));
        accountSelector.setPreferredSize(new Dimension(width, height2));

        if (goodTillDateSelector != null) {
            goodTillDateSelector.setPreferredSize(new Dimension(width, height2));
        }

    	speculativeHedgeSelector.setPreferredSize(new Dimension(width, height2));

		lotsSpinner.setPreferredSize(new Dimension(width, height));
		bigRef.setPreferredSize(new Dimension(width, height));
	}

	public void savePreferences(String prefix, Preferences parent) {

		// Keys live in a child node named by prefix; loadPreferences reads the same keys.
		Preferences prefs = parent.node(prefix);
		// The contract is stored as its exchange code only for CommodityTradable; loadPreferences
		// resolves it through the data source's getTradable.
		if (selectedTradable instanceof CommodityTradable) {
			prefs.put("contract", selectedTradable.getExchangeCode());
		}

        if (commoditySelector.getCommodity() != null) {
			prefs.put("commodity", commoditySelector.getCommodity()
                    .getShortDisplayName());
		}
        if (exchangeSelector.getExchange() != null) {
			prefs.put("exchange", exchangeSelector.getExchange()
                    .getShortDisplayName());
		}
        if (orderTypeSelector != null && orderTypeSelector.getOrderType() != null) {
			prefs.put("ordertype", orderTypeSelector.getOrderType()
					.toString());
			int ot = orderTypeSelector.getOrderType()
            .getOrderTypeId();
			// Good-till date is stored as epoch milliseconds only for order type id 54.
			if (goodTillDateSelector != null && ot == 54) {
				prefs.put("gtDate", String.valueOf(goodTillDateSelector
				.getDate().getTime()));
			}
		}
		if (lotsSpinner != null)
			prefs.put("lots", lotsSpinner.getValue().toString());
		// Empty and "0" prices are not stored, so a later load leaves those fields as clearTicket
		// left them.
		if (priceField != null && !priceField.getText().equals("")
				&& !priceField.getText().equals("0"))
			prefs.put("price", priceField.getText());
		if (price2Field != null && !price2Field.getText().equals("")
				&& !price2Field.getText().equals("0"))
			prefs.put("price2", price2Field.getText());
		if (amountSelector != null)
			amountSelector.savePreferences(prefs);
        if (accountSelector != null && accountSelector.getSelectedAccount() != null)
			prefs.put("account", accountSelector.getSelectedAccount()
                    .toString());
        // Contango and backwardation states are stored only for LME strategies.
        if (TicketUtil.isLmeStrategy(selectedTradable)) {
            prefs.putBoolean("contango", contangoButton.isSelected());
            prefs.putBoolean("backward", backwardationButton.isSelected());
        }
		prefs.putBoolean("open", openRadioButton.isSelected());
		prefs.put("specHedge", this.speculativeHedgeSelector.getHedgeType());
		prefs.put("ref", referenceField.getText());
        prefs.put("bigRef", bigReferenceField.getText());

		prefs.putBoolean("clipsizefixed", (fixedClipCheckBox.isSelected()));
		prefs.put("clipsizemin", clipMinSpinner.getValue().toString());
		prefs.put("clipsizemax", clipMaxSpinner.getValue().toString());

		if (parentTicket.splitVolumeCheckBox != null) {
			prefs.putBoolean("splitVolume", parentTicket.splitVolumeCheckBox.isSelected());
		}
	}

	public void loadPreferences(String prefix, Preferences parent) {
		// Order matters: the ticket is cleared first, then exchange, commodity and contract are
		// restored before the order type, which needs selectedTradable; prices, date, accounts,
		// references, clips and split follow, and enablement is reapplied last.
		Preferences prefs = parent.node(prefix);

		updateContangoButtons(isLmeExchange());

		parentTicket.clearTicket();

		// Missing keys fall back to defaults: open false, contango and backwardation false, fixed
		// clip true, clip sizes 1, split false.
		openRadioButton.setSelected(prefs.getBoolean("open", false));
		this.speculativeHedgeSelector.applyHedgeType(prefs.get("specHedge", parentTicket.specValue));
		tradeCloseRadioButton.setSelected(!openRadioButton.isSelected());
    	contangoButton.setSelected(prefs.getBoolean("contango", false));
    	backwardationButton.setSelected(prefs.getBoolean("backward", false));

		String tmp = prefs.get("exchange", null);
		if (tmp != null) {
			exchangeSelector.setExchangeByName(tmp);
		}

		tmp = prefs.get("commodity", null);
		if (tmp != null) {
			commoditySelector.selectCommodityByName(tmp);
		}

		tmp = prefs.get("contract", null);
		if (tmp != null) {
			// A code that no longer resolves gives null, which clears the contract and tradable
			// selection.
			Tradable tradable = parentTicket.session.getDataSource().getTradable(tmp);
			contractDateSelector.setContractDate2(tradable);
			setTradableSelection(tradable);
		}

		tmp = prefs.get("ordertype", null);
		// Order type is looked up by its stored name on the tradable's exchange; without a
		// tradable the current type is kept.
		if (tmp != null && selectedTradable != null) {
			if (isOco) {
				orderTypeSelector.setOrderType2(selectedTradable.getExchange().getOrderType(tmp));
        	}
			else {
			orderTypeSelector.setOrderType2(selectedTradable.getExchange().getOrderType(tmp));
			}
		}

        int lots = prefs.getInt("lots", 0);
		// Lots apply only to plain panels, which are the only ones with a lots row.
		if (!isOco && !isCross && !isBlock) {
			lotsSpinner.setValue(lots);
		}

		tmp = prefs.get("price", null);
		if (!"".equals(tmp) && tmp != null) {
			setPriceText(tmp);
		}

		tmp = prefs.get("price2", null);
		if (!"".equals(tmp) && tmp != null) {
			setPrice2Text(tmp);
		}

		long gtDate = prefs.getLong("gtDate", 0L);
		if (gtDate != 0 && goodTillDateSelector != null) {
			goodTillDateSelector.setDate(new java.util.Date(gtDate));
		}

    	amountSelector.loadPreferences(prefs);

        String tmpa = prefs.get("account", null);
        if (tmpa != null) {
            setAccount(parentTicket.session.getDataSource().getAccount(tmpa));
        }

		// A missing key gives null, and setText(null) clears the field.
		referenceField.setText(prefs.get("ref", null));
		bigReferenceField.setText(prefs.get("bigRef", null));
		fixedClipCheckBox.setSelected(prefs.getBoolean("clipsizefixed", true));
		clipMinSpinner.setValue(prefs.getInt("clipsizemin", 1));
		clipMaxSpinner.setValue(prefs.getInt("clipsizemax", 1));

		boolean b = prefs.getBoolean("splitVolume", false);
		if (parentTicket.splitVolumeCheckBox != null) {
			parentTicket.splitVolumeCheckBox.setSelected(b);
		}
		// Split state is written to the parent ticket's model even when the checkbox does not
		// exist.
		parentTicket.ticketModel.setLotSplit(b);
		applyClipSettings(fixedClipCheckBox);

		updateEnablement(enabledFlags);
	}

    protected void setOrderType(OrderType type) {
        if (orderTypeSelector != null) {
          orderTypeSelector.setOrderType2(type);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////
    // Begin Amend Order Support
    ////////////////////////////////////////////////////////////////////////////////////////

    /**
	 * Update display with fields from the specified order.
	 *
	 * @param order
	 *            Order to update display with.
	 */
    protected void setCurrentOrder(final Order order) {
        try {
			this.currentOrder = order == null ? null : order;
        } catch (Throwable e1) {
          logger.error(e1);
        }

        // Multi-selection widgets are enabled only without an order; amending locks exchange,
        // commodity, contract and date.
        boolean allowMultiselect = currentOrder == null;
        boolean allowOrderType = allowMultiselect;

		if (currentOrder != null) {
            // Selection and order type are switched to the order's before its values are written
            // into the fields.
            setTradableSelection(currentOrder.getTradable());
			setOrderType(currentOrder.getOrderType());

            if (!isOco)
				parentTicket.selectSide(currentOrder.getBuySell());

			final OrderInfo info = currentOrder.getOrderInfo();
            int fields = info.getAmendableFields();
            setLots((long) currentOrder.getOrderInfo().getLots());

            final Price aprice = info.getPrice();
			// Sign picks the button for LME strategies: -2.5 selects contango, any value of 0 or
			// more selects backwardation.
			if (TicketUtil.isLmeStrategy(currentOrder.getTradable()) && aprice != null) {
					if (aprice.getValue()< 0) {
						contangoButton.setSelected(true);
						backwardationButton.setSelected(false);
					}
					else {
						contangoButton.setSelected(false);
						backwardationButton.setSelected(true);
					}
			}
			// Prices are written through invokeLater, so they land after events queued by the
			// selection and order type changes above.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
                    setPriceText( aprice == null ? "" : aprice.format(GUISettings.getDisplaySettings().isDisplayFractionalPrices(), GUISettings.getDisplaySettings().isDisplayLcdPrices()));
					ticketModel.setPrice(0, aprice);

                    final Price apr2 = info.getPrice2();
                    setPrice2Text( apr2 == null ? "" : apr2.format(GUISettings.getDisplaySettings().isDisplayFractionalPrices(), GUISettings.getDisplaySettings().isDisplayLcdPrices()));
					ticketModel.setPrice(1, apr2);
				}
			});

			setAccount((AbstractTradable2) info.getTraderAccount());

			setGoodTillDate(info.getGTD());

            updateOpenClose();
            if (openCloseComboBox != null)
                openCloseComboBox.setSelectedItem(info.getOpenCloseValue());

			referenceField.setText(info.getReference());

            bigReferenceField.setText(info.getBigReference());

			if (buySpinner != null && info.getTime() != null) {
				buySpinner.setValue(info.getTime().getTime());
			}

			if (sellSpinner != null && info.getTime() != null) {
				sellSpinner.setValue(info.getTime().getTime());
			}

			if (bigRef != null) {
				int priority = info.getSyomsPriority();
				// A negative priority is shown as 0.
				priority = priority < 0 ? 0 : priority;
                bigRef.setValue(priority);
            	}

			// With bit 0x100 set the order may change type: slot 0 keeps the current type id and
			// each amendable name fills the next slot, an unknown name leaving 0. Current id 2
			// with amendable names X and an unknown Y gives {2, idX, 0}.
			String[] amendableOrderTypes = currentOrder.getOrderType().getAmendableOrderTypes();
			if (amendableOrderTypes != null && orderTypeSelector != null && (fields & 0x100) != 0) {
				int[] supported = new int[amendableOrderTypes.length+1];
				supported[0] = currentOrder.getOrderType().getOrderTypeId();
				for (int i=0; i<amendableOrderTypes.length; i++) {
					OrderType amendableType = currentOrder.getTradable().getExchange().getOrderType(amendableOrderTypes[i]);
					if (amendableType != null) {
						supported[i+1] = amendableType.getOrderTypeId();
					}

				}

				orderTypeSelector.setSupportedOrderTypeIds(supported);
                // Order type stays locked for children of an OCO parent.
                allowOrderType = currentOrder.getParentOrder() == null || !currentOrder.getParentOrder().getOrderType().isOCO();
			}
		} else {
			parentTicket.selectSide(parentTicket.side);
    }

        parentTicket.changeButton.setEnabled(allowMultiselect);
        exchangeSelector.setEnabled(allowMultiselect);
        commoditySelector.setEnabled(allowMultiselect);
        contractDateSelector.setEnabled(allowMultiselect);
        if (goodTillDateSelector != null) {
            goodTillDateSelector.setEnabled(allowMultiselect);
        }
        if (orderTypeSelector != null) {
        orderTypeSelector.setEnabled(allowOrderType);
        }
        if (openCloseSelector != null) {
            if (ticketModel.getTicketMode() == OrderHandler.TicketMode.AMEND) {
                openCloseSelector.setEnabled(false);
           }
            else {
                 openCloseSelector.setEnabled(true);
           }
        }

		// Outside AMEND the fields are prefilled from the order but currentOrder is cleared, so
		// computeEnabledFlags returns -1 and the panel acts as a new ticket.
		if(ticketModel.getTicketMode() == OrderHandler.TicketMode.AMEND) {
			ticketModel.setSelectedOrder(currentOrder);
        }
        else {
			this.currentOrder = null;
        }

        updateEnablement(computeEnabledFlags());
        updateIcebergFields(currentOrder);
        pendingUpdate = false;
    }

    private int computeEnabledFlags() {

        // Amendable fields come from the order except in BUY_OR_SELL mode or without an order,
        // which give -1.
        int enabledFlags = currentOrder != null && ticketModel.getTicketMode() != OrderHandler.TicketMode.BUY_OR_SELL
                ? currentOrder.getOrderInfo().getAmendableFields() : -1;

		if (currentOrder != null) {
			Order parent = currentOrder.getParentOrder();
			// A wholesale parent locks everything with 0; an OCO parent gives 0x23 when the child
			// is completed and 0x0B otherwise.
			if (ticketModel.getTicketMode() == OrderHandler.TicketMode.AMEND && parent != null && parent.getOrderType().isWholeSale()) {
				enabledFlags = 0;
			} else if (ticketModel.getTicketMode() == OrderHandler.TicketMode.AMEND && parent != null && parent.getOrderType().isOCO()) {
				// account and lots, plus references when completed or price otherwise
				int base = 3;
				if (currentOrder.getOrderInfo().isCompleted()) {
					enabledFlags = base | 0x20;
				} else {
					enabledFlags = base | 8;
				}
			}
		}

        return enabledFlags;
        }

    public void updateIcebergFields(final Order anOrder) {
        // For iceberg and reserved quantity types the order's clip sizes are shown and the
        // fixed-clip checkbox is locked; a random clip disables both spinners, a fixed clip
        // enables the min spinner. A null order changes nothing.
        if (anOrder != null) {
            OrderType orderType = anOrder.getOrderType();
            IcebergAttributes iceberg = anOrder.getOrderInfo().getIcebergAttributes();

            if (isIcebergOrderType(orderType) || isReservedQtyOrderType(orderType)) {
                clipMinSpinner.setValue(iceberg.getMinimumRandomClipSize());
                clipMaxSpinner.setValue(iceberg.getMaximumRandomClipSize());

                fixedClipCheckBox.setEnabled(false);
                if (!iceberg.getIsFixedClipSize()) {
                    fixedClipCheckBox.setSelected(false);
                    clipMinSpinner.setEnabled(false);
                    clipMaxSpinner.setEnabled(false);
                } else {
                    fixedClipCheckBox.setSelected(true);
                    clipMinSpinner.setEnabled(true);
                }
                applyClipSettings(fixedClipCheckBox);
            }
        }
    }

    /**
     * Requires currentOrder and openCloseSelector to be set.
     */
    private void updateOpenClose() {
        int openClose = currentOrder.getOrderInfo().getOpenClose();
        openCloseSelector.setOpenClose(openClose);
    }

    protected void updatePriceFromSelectionLater() {
    	// Runs at once on the event dispatch thread, otherwise queues the update there.
    	if (SwingUtilities.isEventDispatchThread()) {
    		updatePriceFromSelection();
    	} else {
	    	SwingUtilities.invokeLater(new Runnable() {
	    		public void run() {
	    			updatePriceFromSelection();
	    		}
	    	});
    	}
    }

    private void updatePriceFromSelection() {
		// Only a new order is reseeded: price 0 from getMidPrice, the front leg cleared, and on
		// non-LME plain panels price2 set to the same parsed price.
		if (currentOrder == null) {
			priceField.setPrice(getMidPrice());
			frontLegPriceField.setText("");

            if (!isLmeExchange() && !isOco) {
                Price tempPrice = null;
                if (selectedTradable != null) {
                    tempPrice = selectedTradable.getStatus().parsePrice(priceField.getText());
                }
                price2Field.setPrice(tempPrice);
			}
			parentTicket.updateFrame();
	    }
	}

    /**
     * Picks one book entry by the side's ticket default: DEFAULT_TO_OFFER reads entry 1,
     * DEFAULT_TO_BID entry 0, DEFAULT_TO_LAST and any other value entry 5. A BUY ticket whose buy
     * default is DEFAULT_TO_OFFER gets entry 1. Null without a tradable.
     */
    protected synchronized Price getMidPrice() {
      Price ret = null;

      boolean implied = ticketModel.getImpliedPrices();
      final StaticTicketModel stm = StaticTicketModel.getInstance();
      if (selectedTradable != null) {
        StaticTicketModel.TicketPriceDefaults ticketPriceDefaults = parentTicket.side == Side.BUY ? stm.getBuyTicketDefaults() : stm.getSellTicketDefaults();
        switch (ticketPriceDefaults) {
        case DEFAULT_TO_OFFER:
          ret = selectedTradable.getBookEntry(1, implied);
          break;

        case DEFAULT_TO_BID:
          ret = selectedTradable.getBookEntry(0, implied);
          break;

          case DEFAULT_TO_LAST:
            ret = selectedTradable.getBookEntry(5, implied);
            break;

          default:
            ret = selectedTradable.getBookEntry(5, implied);
          }
      }

      return ret;
      }


    /**
     * True for STRATEGY tradables whose strategy type id is 47.
     */
    private boolean isStrategyGroup47(Tradable aTradable) {
	    boolean ret = false;
		if (aTradable != null &&
				aTradable.getTradableType() == Tradable.Type.STRATEGY &&
				((Strategy)aTradable).getTypeId() == 47) {
			ret = true;
		}

		return ret;
	}

	private boolean isIceOrIpeExchange(final Exchange e) {
		boolean ret = false;

		// Case-insensitive prefix test on the exchange name for the two prefixes shown.
		if (e.getName().toUpperCase().startsWith("ICE")||e.getName().toUpperCase().startsWith("IPE")) {
			ret = true;
		}
		return ret;
	}

	protected boolean canSubmitOrder() {

		boolean cs = false;

		try {
			if (selectedTradable == null) {
				return false;
			}
			// Requires a tradable, a parsable price when the price field is enabled, an account
			// (account 0 in amount mode), and an order type.
			cs = selectedTradable != null && (!priceField.isEnabled() || selectedTradable.getStatus().parsePrice(priceField.getText()) != null) && (isAmountMode() ? amountSelector.getAccount(0) != null : accountSelector.getSelectedAccount() != null) && orderTypeSelector.getOrderType() != null;

			if (cs) {
                int ot = orderTypeSelector.getOrderType().getOrderTypeId();
				// Order type ids 47 and 48 cannot be submitted from this panel.
				if (ot == 47 || ot == 48) {
					cs = false;
        }
    }

			// Plain panels also need lots above 0 and, for two-price order types, an enabled
			// second price field.
			if (!isOco && !isCross && !isBlock) {
				int lots = Integer.parseInt(lotsSpinner.getValue().toString());
				OrderType at = orderTypeSelector.getOrderType();
				int numPrices = 0;
				if (at != null) {
					numPrices = orderTypeSelector.getOrderType().getNumPricesReqd();
				}

				cs &= lots > 0;

				if (numPrices >= 2) {
					cs &= price2Field.isEnabled();
                }

			}

			// Basis orders need all reference fields filled.
			if (parentTicket.basisEnabled) {
				cs &= areReferencesFilled();
			}

			// An OCO panel with an enabled second price needs it to parse.
			if (isOco) {
				cs &= price2Field == null || !price2Field.isEnabled() || selectedTradable.getStatus().parsePrice(price2Field.getText()) != null;
			}
		} catch (Exception e) {
			logger.error(e);
		}

		// Result is also gated by clip validity and the model's buy, sell or submit permission.
		return cs && isLotsValid() && isWithinSubmitPermission(ticketModel);
    }

    public boolean isWithinSubmitPermission(OrderHandler ordHandler) {
        boolean canSub;
        // Casts to TradeTicketModel, so other handler types are not accepted.
        TradeTicketModel ordmod = (TradeTicketModel) ordHandler;

        // New orders, and anything outside AMEND, check buy or sell permission for the ticket's
        // side.
        if (currentOrder == null || ordmod.getTicketMode() != OrderHandler.TicketMode.AMEND) {
            if(parentTicket.side == Side.BUY)
                canSub = ordmod.canBuy();
            else
                canSub = ordmod.canSell();
        } else {
            Order parent = currentOrder.getParentOrder();
            // Amending an OCO child may submit when either the main panel's or the OCO panel's
            // model can submit.
            if (parent != null && parent.getOrderType().isOCO()) {
                canSub = parentTicket.mainTradePanel.ticketModel.canSubmit() ||
                         (parentTicket.ocoPanel != null && parentTicket.ocoPanel.ticketModel.canSubmit());
            } else {
                canSub = ordmod.canSubmit();
            }
        }
        return canSub;
    }

    /**
     * Trimmed text must be non-empty in all four basis fields.
     */
    public boolean areReferencesFilled(){
    	return  !isinField.getText().trim().equals("") &&
				!cashPriceField.getText().trim().equals("") &&
				!methodologyField.getText().trim().equals("") &&
				!referenceNoField.getText().trim().equals("");
    }

    /**
     * For iceberg orders (type 130) the clip size must be less than the lots; with random clips the
     * maximum clip size must be less than the lots and the minimum less than the maximum.
     * For reserved quantity orders the clip size must be less than the lots.
     */
    protected boolean isLotsValid() {
        int minClipSize;
        int maxClipSize;
        int lots;

        OrderType at = orderTypeSelector.getOrderType();
        if (isIcebergOrderType(at)) {
            minClipSize = Integer.parseInt(clipMinSpinner.getValue().toString());
            lots = Integer.parseInt(lotsSpinner.getValue().toString());
            maxClipSize = Integer.parseInt(clipMaxSpinner.getValue().toString());
            // Example with 10 lots: fixed clip 3 is valid; random min 2, max 10 is not because max
            // must stay below 10; random min 2, max 8 is valid.
            if (fixedClipCheckBox.isSelected()) {
                return minClipSize < lots;
            } else {
                return maxClipSize < lots && minClipSize < maxClipSize;
            }
        } else if (isReservedQtyOrderType(at)) {
            return Integer.parseInt(clipMinSpinner.getValue().toString()) < Integer.parseInt(lotsSpinner.getValue().toString());
        }

        return true;
    }

    ////////////////////////////////////////////////////////////////////////////////////////
    // End Amend Order Support
    ////////////////////////////////////////////////////////////////////////////////////////

    protected void setAccount(AbstractTradable2 acct) {
		// Single account selector and accounts panel slot 0 get the same account.
		accountSelector.setSelectedAccount(acct);

        amountSelector.setAccount(0, acct);
    }

    protected void setPriceText(String tmp) {
        // Frame is refreshed because submit enablement depends on the price text.
        priceField.setText(tmp);
        parentTicket.updateFrame();
    }

    protected void setPrice2Text(String tmp) {
        if (price2Field != null) {
            price2Field.setText(tmp);
            parentTicket.updateFrame();
        }
    }

    protected void setExchangeSelection(Exchange exchange) {
		exchangeSelector.setExchange3(exchange);
		// Clears the parent's pendingChange, so the next updateOrderTypeFromExchange on an OCO
		// panel can pick the stop type again.
		parentTicket.pendingChange = false;
	}

	protected void setCommodity(Market commodity) {
		// Exchange is set before commodity, taken from the commodity, or null.
		Exchange exchange = commodity == null ? null : commodity.getExchange();

		setExchangeSelection(exchange);
		commoditySelector.setCommodity(commodity);
	}

	protected void setTradableSelection(Tradable tradable) {
		// Commodity and contract are set, IFX status and fast market follow the tradable, then
		// refreshTradable(true) keeps the order type and time fields.
		setCommodity(tradable == null ? null : tradable.getCommodity2());
		contractDateSelector.setContractDate2(tradable);

	if (selectedTradable != null && parentTicket.exchangeBehaviour == Exchange.ExchangeBehaviour.IFX) {
	      statusValueLabel.setText(selectedTradable.getStrikes());
      statusValueLabel.repaint();
      setFastMarketMode(ExchangeStatus.describe(selectedTradable.getSubscriptionCount()) == ExchangeStatus.FAST.toString());
    }
		refreshTradable(true);
	}

  private void refreshSelectorState() {

    // CTP exchanges show the speculative/hedge selector and resize the ticket.
    if (selectedTradable != null && selectedTradable.getExchange().getExchangeBehaviour() == Exchange.ExchangeBehaviour.CTP) {
          speculativeHedgeSelector.setVisible(true);
        parentTicket.showOrderError(OrderActionType.RESIZE.toString());
      }

    }

	protected void applyOrderTypeChange(Exchange exchange, OrderType orderType) {

		// Compares the parent's hasAmendments with selectable (false here); when they differ it
		// stores the new value, adds or removes the RFQ panel accordingly and resizes.
		boolean selectable = false;

		if (parentTicket.hasAmendments != selectable) {
			parentTicket.hasAmendments = selectable;
            if (parentTicket.hasAmendments) {
				add(rfqPanel, BorderLayout.SOUTH);
		} else {
				remove(rfqPanel);
		}

            parentTicket.showOrderError(OrderActionType.RESIZE.toString());
        }
	}

	public boolean isFxExchange() {
		// IFX and FX behaviours both count as FX.
		return parentTicket.exchangeBehaviour == Exchange.ExchangeBehaviour.IFX || parentTicket.exchangeBehaviour == Exchange.ExchangeBehaviour.FX;
	}

  public boolean isLmeExchange() {
     return parentTicket.exchangeBehaviour == Exchange.ExchangeBehaviour.LME;
    }

	public void applyExchangeSettings(Exchange exchange) {
		// Parent ticket applies the exchange and its behaviour settings.
		if (parentTicket != null)
			parentTicket.setExchange(exchange);
	}

	/**
	 * Whether every basis reference (ISIN code, cash price, methodology, reference number) is
	 * filled in.
	 */
	protected boolean hasAllReferences() {
		// Same test as areReferencesFilled: trimmed text non-empty in all four basis fields.
		return isinField.getText().trim().length() > 0 && cashPriceField.getText().trim().length() > 0
				&& methodologyField.getText().trim().length() > 0 && referenceNoField.getText().trim().length() > 0;
	}

	protected void clearLegFields() {
		Component component;

		// Iterates from the end so removals do not shift components still to be visited; removing
		// the focus listener from components that lack it has no effect.
		for (int a = parentTicket.westGridPanel.getComponentCount() - 1; a >= 0; --a) {
			component = parentTicket.westGridPanel.getComponent(a);
			component.removeFocusListener(legFocusListener);
			parentTicket.westGridPanel.remove(component);
			component = null;
		}
	}

	protected AbstractTradable2 getSelectedAccount() {
		// Amount mode reads account 0 of the accounts panel, otherwise the single selector.
		return isAmountMode() ? amountSelector.getAccount(0) : accountSelector.getSelectedAccount();
	}

	/**
	 * Null account slots are skipped; without an accounts panel the list is empty.
	 */
	public List<AbstractTradable2> getAccountList() {
       List<AbstractTradable2> list = new ArrayList<AbstractTradable2>();
		if (amountSelector != null) {
            for (int a = 0; a < amountSelector.getAccountCount(); ++a) {
				AbstractTradable2 acc = amountSelector.getAccount(a);
                if (acc != null) {
					list.add(acc);
	}
	}
}

		return list;
	}

	protected Exchange getSelectedExchange() {
		return exchangeSelector.getExchange();
	}

	protected Tradable getSelectedTradableValue() {
		return selectedTradable;
	}

    public Price getMidPriceOf(final Tradable contract) {
      boolean implied = ticketModel.getImpliedPrices();
      // A missing side counts as 0: bid 100 and offer 102 give 101, but no bid with offer 102
      // gives 51. getPriceFor turns the value into a Price.
      double bidVal = contract.getBookEntry(0, implied) == null ? 0 : contract.getBookEntry(0, implied).getValue();
      double offerVal = contract.getBookEntry(1, implied) == null ? 0 : contract.getBookEntry(1, implied).getValue();


        double midVal = bidVal + (offerVal - bidVal) / 2;
        return contract.getStatus().getPriceFor(midVal);
    }

    /**
	 * Rebuild the strategy leg field display.
	 */
	protected void buildStrategyLegFields() {
		// Runs only on the main panel in block or cross mode with a tradable; each strategy leg
		// gets a row of label, disabled leg name and an interval field seeded with the mid of the
		// whole strategy. Non-strategies just clear the grid.
		if ((parentTicket.blockEnabled
				|| parentTicket.crossEnabled)
				&& parentTicket.mainTradePanel == this && selectedTradable != null) {
			JTextField swField;
			JTextField intField;

			clearLegFields();

			if (selectedTradable.getTradableType() == Tradable.Type.STRATEGY) {
				for (int a = 0; a < ((Strategy) selectedTradable).getLegCount(); ++a) {
					swField = new JTextField();
					swField.setText(((Strategy) selectedTradable).getLeg(a).getTradable().toString());
					swField.setEnabled(false);
          intField = new JTextField();
            intField.setText(selectedTradable.getStatus().format(getMidPriceOf(selectedTradable)));
          intField.addFocusListener(legFocusListener);
					parentTicket.westGridPanel.add(new Label("Leg " + (a + 1)));
          parentTicket.westGridPanel.add(swField);
					parentTicket.westGridPanel.add(intField);
				}
			}

        	parentTicket.showOrderError(OrderActionType.RESIZE.toString());
		}
        }
    
  protected void updateBlockVolume() {
    // Main panel in cross mode only: book entry 4's volume goes into parentTicket.selectedIndex,
    // the label stays blank below 1, and the countdown starts from the entry's change time divided
    // by 1000, so 30000 gives 30 seconds. Needs countdownLabel to exist.
    if (parentTicket.crossEnabled && parentTicket.mainTradePanel == this) {
      if (selectedTradable != null) {
        boolean implied = ticketModel.getImpliedPrices();
        Price price = selectedTradable.getBookEntry(4, implied);

        parentTicket.selectedIndex = price == null ? 0 : price.getVolume();

        rfqValueLabel.setText(parentTicket.selectedIndex.intValue() < 1 ? "" : Integer.toString(parentTicket.selectedIndex.intValue()));
        countdownLabel.reset();

        if (parentTicket.selectedIndex.intValue() > 0) {
          rfqValueLabel.setSize(rfqValueLabel.getPreferredSize());
          countdownLabel.setSeconds((int) (price.getChangeTime() / 1000L));
          countdownLabel.start();
        }
      } else {
        parentTicket.selectedIndex = 0;

        rfqValueLabel.setText("");
        countdownLabel.reset();
      }

      rfqValueLabel.repaint();
    }
  }

    /**
	 * Refreshes the panel for the tradable chosen in the contract date selector.
	 */
	protected void refreshTradable(boolean contractSelectionChanged) {
	    // Listener is detached from the old selection before selectedTradable is re-read from the
	    // contract date selector and reattached below.
	    if (selectedTradable != null) selectedTradable.removeStateListener(this);

		refreshSelectorState();
		updateContangoButtons(isLmeExchange());

		// On LME the carry controls follow the new tradable and the side is reselected; other
		// exchanges refresh block volume and strategy legs, and the Connect8 open/close combo is
		// enabled only for strategies on exchanges the parent ticket reports as Connect8.
		if (isLmeExchange()) {
      selectedTradable = contractDateSelector.getContractDate();
      setCarryVisibility(TicketUtil.isLmeStrategy(selectedTradable), false);
      parentTicket.selectSide(parentTicket.side);
    } else {
      selectedTradable = contractDateSelector.getContractDate();

      if (selectedTradable != null) {
        updateBlockVolume();
        buildStrategyLegFields();
      }

      if (TicketUtil.parseBoolean(ENABLE_CONNECT8, false)) {
          if (selectedTradable != null
                  && selectedTradable.getTradableType() == Tradable.Type.STRATEGY
                  && parentTicket.isConnect8Exchange(selectedTradable.getExchange())) {
              setOpenCloseEnabled(true);
          } else {
              setOpenCloseEnabled(false);
          }
      }
    }

    if (selectedTradable != null) selectedTradable.addStateListener(this);
		// bid, offer, volume and last changes
		updatePriceDisplays(selectedTradable, 51L);
		// Price fields are reseeded for the new tradable when no order is loaded.
		updatePriceFromSelectionLater();

			// Order type and trigger times are reset only when one tradable replaced another.
			if (!contractSelectionChanged) {
				updateOrderTypeFromExchange(selectedTradable);
				resetTimeFields(selectedTradable);
			}

		updateMenuItems();
		updateOcoOrderTypes();
		// Old legs are detached unless one of them is the new selection itself, and their prices
		// and labels are cleared before any new legs are read.
		if (nearLegContract != null) {
            if (selectedTradable != nearLegContract)
              nearLegContract.removeStateListener(this);
            nearLegContract = null;
            nearLegPrice = null;
            nearLegVolume = 0;
            nearLegVolumeLabel.setPrice(null);
            nearLegBidLabel.setPrice(null);
            nearLegOfferLabel.setPrice(null);
            lastTradePrice = null;
        }
		if (farLegContract != null) {
          if (selectedTradable != farLegContract)
            farLegContract.removeStateListener(this);
          farLegContract = null;
          farLegPrice = null;
          farLegVolume = 0;
          farLegVolumeLabel.setPrice(null);
          farLegBidLabel.setPrice(null);
          farLegOfferLabel.setPrice(null);
          farLegLastPrice = null;
        }

        // Type-47 strategies on exchanges outside the ICE/IPE prefixes and outside the parent's
        // disallowed list get leg tracking: far leg ticked, near unticked, and each leg's volume,
        // bid and offer shown with this panel listening to it.
        if (isStrategyGroup47(selectedTradable) && !isIceOrIpeExchange(selectedTradable.getExchange()) &&
                !JTTradeTicket.disallowedExchanges.contains(selectedTradable.getExchange().getName())) {
			try {
                spreadValid = true;

                Strategy aStrategy = (Strategy)selectedTradable;
                nearLegContract = (CommodityTradable)aStrategy.getLeg(0).getTradable();
                farLegContract = (CommodityTradable)aStrategy.getLeg(1).getTradable();

				farLegCheckBox.setSelected(true);
                nearLegCheckBox.setSelected(false);

                boolean implied = ticketModel.getImpliedPrices();

                if (nearLegContract != null) {
                    nearLegPrice = nearLegContract.getCommodity2();
					nearLegVolume = nearLegContract.getBookEntry(77, implied) == null ? 0 : (long) nearLegContract.getBookEntry(77, implied).getValue();

  				nearLegVolumeLabel.setPrice(nearLegContract.getBookEntry(77, implied), 0);
  				nearLegBidLabel.setPrice(nearLegContract.getBookEntry(0, implied), 0);
  				nearLegOfferLabel.setPrice(nearLegContract.getBookEntry(1, implied), 0);

                    lastTradePrice = nearLegContract.getBookEntry(5, implied);
                   nearLegContract.addStateListener(this);
                } else {
                    spreadValid = false;
                    logger.debug("Null contract in near leg");
                }

                if (farLegContract != null) {
                    farLegPrice = farLegContract.getCommodity2();
						farLegVolume = farLegContract.getBookEntry(77, implied) == null ? 0 : (long) farLegContract.getBookEntry(77, implied).getValue();

					farLegVolumeLabel.setPrice(farLegContract.getBookEntry(77, implied), 0);
					farLegBidLabel.setPrice(farLegContract.getBookEntry(0, implied), 0);
					farLegOfferLabel.setPrice(farLegContract.getBookEntry(1, implied), 0);

                    farLegLastPrice =  farLegContract.getBookEntry(5, implied);
                    farLegContract.addStateListener(this);
                } else {
                    spreadValid = false;
                    logger.debug("Null contract in far leg");
                }

                // Back leg price field is seeded from the far leg's last price.
                if (farLegLastPrice != null)
			backLegPriceField.setText(selectedTradable.getStatus().format(farLegLastPrice));
        	} catch (Exception e) {
                spreadValid = false;
                nearLegPrice = getSelectedCommodityContract();
                farLegPrice = nearLegPrice;
                logger.error("Failed to read ICS near and far leg parameters", e);
          }

			// Leg panel is hidden in both branches.
			setLegPanelVisible(false);
    } else {
      spreadValid = false;
			setLegPanelVisible(false);
    }

	}

    private void updateOcoOrderTypes() {
        // Both stop types are ensured on the exchange; when the main panel trades another tradable
        // the OCO panel offers ids {2, 6, 7} and selects 2, otherwise {6, 7} with the stop type
        // selected.
        if (parentTicket.ocoEnabled && isOco && selectedTradable != null) {
				getStopOrderType(selectedTradable.getExchange());
				getStopLimitOrderType(selectedTradable.getExchange());
				OrderType ot;

				// The allowed order types depend on whether the main panel trades the same tradable.
				if (parentTicket.mainTradePanel.getSelectedTradableValue() != selectedTradable) {
					orderTypeSelector.setSupportedOrderTypeIds(orderTypeIdsOco);
					ot = selectedTradable.getExchange().getOrderType(2);
				} else {
					orderTypeSelector.setSupportedOrderTypeIds(orderTypeIdsDefault);
					ot = getStopOrderType(selectedTradable.getExchange());
				}

					orderTypeSelector.setOrderType2(ot);

            }
        }


	/**
	 * Both trigger spinners are set to the current time.
	 */
	protected void resetTimeFields(Object state) {
		if (buySpinner != null) {
			Calendar d = Calendar.getInstance();

			buySpinner.setValue(d.getTime());
		}
		if(sellSpinner != null) {
			Calendar d = Calendar.getInstance();

			sellSpinner.setValue(d.getTime());
		}
	}

        protected void updateOrderTypeFromExchange(Object state) {

        	// With the OCO panel visible, the stop type is chosen once and pendingChange blocks
        	// repeats until setExchangeSelection clears it; otherwise the default type 2 is used,
        	// and if that leaves nothing selected the first entry is taken.
        	if (isOco && parentTicket != null && parentTicket.ocoPanel != null && parentTicket.ocoPanel.isVisible()) {
        		if (!parentTicket.pendingChange){
        			setFirstPriceOrderType();
        			parentTicket.pendingChange = true;
        		}
        	} else {
        		setDefaultOrderType();
        	}
        	if(orderTypeSelector.getOrderType() == null){
			orderTypeSelector.selectOrderTypeAt(0);
        	}
        }

    protected void setDefaultOrderType() {
        orderTypeSelector.setOrderType2(getDefaultOrderType());
    }

    /**
     * Id 2 on the selected exchange, null without an exchange.
     */
    protected OrderType getDefaultOrderType() {
        Exchange exchange = getSelectedExchange();
        return exchange == null ? null : exchange.getOrderType(2);
    }

    protected void setFirstPriceOrderType() {
        orderTypeSelector.setOrderType2(getStopOrderType(getSelectedExchange()));
    }

    protected void setOpenCloseEnabled(boolean b) {
        // Nothing to do when the Connect8 combo was not built.
        if (openCloseComboBox == null) {
            return;
        }
        openCloseComboBox.setEnabled(b);

        // On disabling, a code other than "O" or "C" snaps back to "O" if the open radio is
        // selected, else "C"; choosing "E" clears both radios in actionPerformed, so disabling
        // then selects "C".
        if (!b) {
            if (!DEFAULT_OPEN_CLOSE.equals(openCloseComboBox.getSelectedItem().toString()) &&
                    !ORDER_POSITION_CLOSE.equals(openCloseComboBox.getSelectedItem().toString())) {
                if (openRadioButton.isSelected()) {
                    openCloseComboBox.setSelectedItem(DEFAULT_OPEN_CLOSE);
                } else {
                    openCloseComboBox.setSelectedItem(ORDER_POSITION_CLOSE);
                }
            }
        }
    }

	/**
	 * Returns the selected commodity.
	 */
	protected Market getSelectedCommodityContract() {
		return commoditySelector.getCommodity();
	}

	/**
	 * First argument controls contango and backwardation visibility (callers pass whether the
	 * tradable is an LME strategy); the carry button follows LME behaviour outside AMEND.
	 */
	private void setCarryVisibility(boolean isLme, boolean roFbehaviour) {

		backwardationButton.setVisible(isLme);
      	contangoButton.setVisible(isLme);

		carryButton.setVisible(isLmeExchange() && ticketModel.getTicketMode() != OrderHandler.TicketMode.AMEND);
		parentTicket.showOrderError(OrderActionType.RESIZE.toString());
	}

	/**
	 * Disposes the prompt selector popup.
	 */
	protected void disposePopup() {
		if (promptSelectorPopup != null) {
			promptSelectorPopup.dispose();
		}
	}

	protected void setLots(long lots) {
    // The lots value is set only when the spinner exists.
    if (lotsSpinner != null)
    lotsSpinner.setValue(lots);
	}

	protected void setGoodTillDate(java.util.Date date) {
		if (goodTillDateSelector == null) {
			return;
		}
		// A missing date shows today.
		if (date == null) {
			goodTillDateSelector.setDate(new Date());
		} else {
			goodTillDateSelector.setDate(date);
		}
	}

	protected void setGoodTillDateText(String str_date) {
		if (goodTillDateSelector == null) {
			return;
		}
		// Non-empty text is parsed by the Date(String) constructor, which throws
		// IllegalArgumentException for text it cannot read; empty or null text shows today.
		if (!"".equals(str_date) && str_date != null) {
			goodTillDateSelector.setDate(new Date(str_date));
		} else {
			goodTillDateSelector.setDate(new Date());
		}
	}

	protected void setLegPanelVisible(boolean visible) {
		// Visibility is stored in the parent's fastMarketPanel flag and applied to the main
		// panel's legPanel, whichever panel calls; the main panel's menu button is disabled while
		// the legs show.
		if (parentTicket.fastMarketPanel != visible) {
			parentTicket.fastMarketPanel = visible;

      parentTicket.mainTradePanel.ticketMenuButton.setEnabled(!parentTicket.fastMarketPanel);
			if (parentTicket.fastMarketPanel) {
				parentTicket.mainTradePanel.add(parentTicket.mainTradePanel.legPanel, BorderLayout.SOUTH);
			} else {
				parentTicket.mainTradePanel.remove(parentTicket.mainTradePanel.legPanel);
			}
		}
	}

	private void buildClipPanel() {
		// If required clip panel not already added, build it.
    	if ( clipPanel == null) {
			// Built once, as the centre of the right panel; the spinners are six 'X' characters
			// wide and fixed clip starts ticked.
			clipPanel = new JPanel(new GridLayout(2, 1));
    		JPanel tmpP = new JPanel(new GridLayout(3, 1));
			tmpP.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), bundle.getString("ClipBorderTitle")));

        JPanel panel = new JPanel(new VerticalFlowLayout());
        panel.add(fixedClipCheckBox);
        fixedClipCheckBox.setSelected(true);
        fixedClipCheckBox.addActionListener(this);
        tmpP.add(panel);

	    	JPanel lotPanel = new JPanel(new FlowAlignLayout(0, 0));
			int charWidth = getToolkit().getFontMetrics(getFont()).charWidth('X') * 6;

			int height = (int) clipMinSpinner.getPreferredSize().getHeight();
        clipMinSpinner.setPreferredSize(new Dimension(charWidth, height));
        clipMaxSpinner.setPreferredSize(new Dimension(charWidth, height));

			lotPanel.add(minClipSizeLabel);
			lotPanel.add(clipMinSpinner);
			lotPanel.add(maxClipSizeLabel);
			lotPanel.add(clipMaxSpinner);

			// Spinner changes go through stateChanged to applyClipSettings.
			clipMinSpinner.addChangeListener(this);
			clipMaxSpinner.addChangeListener(this);

			JPanel lotPanel2 = new JPanel(new VerticalFlowLayout());

			lotPanel2.add(lotPanel);
			tmpP.add(lotPanel2);
			tmpP.add(clipCountLabel);

			clipPanel.add(tmpP);

			rightPanel.add(clipPanel, BorderLayout.CENTER);

        applyClipSettings(fixedClipCheckBox);
    }
    }

    /**
     * A fixed clip for an iceberg (130) or reserved quantity order sends clip size equal to the min
     * spinner. A random clip, for iceberg only, sends min and max. A reserved quantity order with the
     * box unchecked sends neither.
     */
    private void applyClipSettings(Object o) {

        // Does nothing on panels without a clip panel. Example: iceberg with fixed clip and min 5
        // sets clip size 5, type FIXED; random with min 2 and max 8 sets min 2, clip size 8, type
        // RANDOM.
        if (clipPanel != null) {
            OrderType ot = orderTypeSelector.getOrderType();

            if (isIcebergOrderType(ot) || isReservedQtyOrderType(ot)) {
                clipPanel.setVisible(true);

                refreshClipPanel(o);

                clipPanel.repaint();
            } else {
                clipPanel.setVisible(false);
            }

            if (ot != null) {
                boolean isIceberg = isIcebergOrderType(ot);    
                
                if (fixedClipCheckBox.isSelected() && (isIceberg || isReservedQtyOrderType(ot))) {
                    ticketModel.setClipSize(Integer.valueOf(clipMinSpinner.getValue().toString()));    
                    ticketModel.setIcebergType(OrderHandler.IcebergType.FIXED);
                } else if (isIceberg) {
                    ticketModel.setMinClipSize(Integer.valueOf(clipMinSpinner.getValue().toString()));
                    ticketModel.setClipSize(Integer.valueOf(clipMaxSpinner.getValue().toString()));
                    ticketModel.setIcebergType(OrderHandler.IcebergType.RANDOM);    
                }

                parentTicket.showOrderError(OrderActionType.RESIZE.toString());
            }
        }

    }

    private void adjustClipSpinners(Object o) {
        // Keeps min below max for random clips: min raised to 5 with max 5 moves max to 6; max
        // lowered to 3 with min 4 moves min to 2; max 1 leaves min alone because 0 is below 1.
        // Each setValue fires stateChanged again, and the second pass finds the pair ordered.
        if (!fixedClipCheckBox.isSelected()) {
            int maxClipSize = Integer.parseInt(clipMaxSpinner.getValue().toString());
            int minClipSize = Integer.parseInt(clipMinSpinner.getValue().toString());

            if (o == clipMinSpinner || o == fixedClipCheckBox) {
                if (minClipSize >= maxClipSize) {
                    clipMaxSpinner.setValue(minClipSize + 1);
                }
            } else if (o == clipMaxSpinner) {
                if (minClipSize > maxClipSize - 1) {
                    if ((maxClipSize - 1) >= 1) {
                        clipMinSpinner.setValue(maxClipSize - 1);
                    }
                }
            }
        }
    }

    /**
     * Spinners are ordered first, then the rows and clip count are redrawn for the current type.
     */
    private void refreshClipPanel(Object o) {
        adjustClipSpinners(o);

        int lots = Integer.parseInt(lotsSpinner.getValue().toString());
        int maxClipSize = Integer.parseInt(clipMaxSpinner.getValue().toString());
        int minClipSize = Integer.parseInt(clipMinSpinner.getValue().toString());
        OrderType ot = orderTypeSelector.getOrderType();

        setClipFieldsVisible(true);

        // Reserved quantity shows a single clip field and the count lots/clip rounded up: 10 lots
        // with clip 3 gives 4.
        if (isReservedQtyOrderType(ot)) {
            fixedClipCheckBox.setVisible(false);

            maxClipSizeLabel.setVisible(false);
            clipMaxSpinner.setVisible(false);

            minClipSizeLabel.setText(bundle.getString("Clip"));

            updateClipCountText(lots, minClipSize);
        } else if (isIcebergOrderType(ot)) {
            if (fixedClipCheckBox.isSelected()) {
                maxClipSizeLabel.setVisible(false);
                clipMaxSpinner.setVisible(false);

                minClipSizeLabel.setText(bundle.getString("Clip"));

                updateClipCountText(lots, minClipSize);

            } else {
                // Random clips show a range from lots/max to lots/min, each rounded up: 10 lots
                // with max 4 and min 2 gives "3 - 5".
                minClipSizeLabel.setText(bundle.getString("MinClipSize"));

                if (minClipSize != 0 && maxClipSize != 0) {
                    clipCountLabel.setText(bundle.getString("ClipCount") + " " + (int)Math.ceil((double) lots / maxClipSize) +
                                           " - " + (int)Math.ceil((double) lots / minClipSize));
                }
            }
        }

        leftPanel.repaint();
    }

    private void updateClipCountText(int lots, int clipSize) {
        // A clip size of 0 leaves the previous count text in place.
        if (clipSize != 0) {
            clipCountLabel.setText(bundle.getString("ClipCount") + " " + (int)Math.ceil((double) lots / clipSize));
        }
    }

    private void setClipFieldsVisible(boolean visible) {
        minClipSizeLabel.setVisible(visible);
        maxClipSizeLabel.setVisible(visible);
        clipMaxSpinner.setVisible(visible);
        clipMinSpinner.setVisible(visible);
        fixedClipCheckBox.setVisible(visible);
        clipCountLabel.setVisible(visible);
    }

	/**
	 * Adds the limit price row; price2Field starts disabled until updateEnablement finds a
	 * two-price order type.
	 */
	private void addGoodTillDateField() {
    	leftPanel.add(limitPriceLabel);

    	price2Field.setEnabled(false);
    	price2Field.addActionListener(this);
    	price2Field.addMouseListener(parentTicket.mouseListener);
      price2Field.setForeground(SystemColor.textText);
      leftPanel.add(price2Field);
	}

	public void refreshClipSize() {
		// Drives the split-volume checkbox: in OCO mode it shows and is enabled only when the OCO
		// panel's order type id is 2, main lots exceed 1 and this panel has all flags, with the
		// model's split following it. Main lots of 1 disable it and turn split off. Outside OCO it
		// is cleared and hidden.
		if ((parentTicket.ocoEnabled && parentTicket.ocoPanel != null) && parentTicket.splitVolumeCheckBox != null ) {

			parentTicket.splitVolumeCheckBox.setVisible(true);

        	OrderType orderType = parentTicket.ocoPanel.orderTypeSelector.getOrderType();
			if (orderType != null) {
				if (orderType.getOrderTypeId() == 2 && parentTicket.mainTradePanel.getLotsValue() > 1) {
					boolean create = enabledFlags == -1;
					parentTicket.splitVolumeCheckBox.setEnabled(create);
                	parentTicket.ticketModel.setLotSplit(parentTicket.splitVolumeCheckBox.isSelected());

            	} else {
					parentTicket.splitVolumeCheckBox.setEnabled(false);
                	parentTicket.ticketModel.setLotSplit(false);
            }

			}

		} else if (parentTicket.splitVolumeCheckBox != null) {
			parentTicket.splitVolumeCheckBox.setSelected(false);
            parentTicket.ticketModel.setLotSplit(false);
			parentTicket.splitVolumeCheckBox.setVisible(false);

		}

	}

	protected void updateCarryButton() {
		// Sets the ticket menu button's look by whether any mode is active; with none active the
		// model's wholesale/OCO setting is cleared.
		ticketMenuButton.setVerticalTextPosition(SwingConstants.CENTER);

		if (!parentTicket.ocoEnabled && !parentTicket.crossEnabled && !parentTicket.blockEnabled && !parentTicket.basisEnabled && !parentTicket.againstActualEnabled) {
			parentTicket.ticketModel.setWholeSaleAndOco((OrderHandler.WholeSaleAndOCO)null);
			ticketMenuButton.setHorizontalTextPosition(SwingConstants.LEFT);
			ticketMenuButton.setIcon(ImageLoader.loadImageFromBundle(bundle, "Popright_image"));

    } else {
			ticketMenuButton.setIcon(ImageLoader.loadImageFromBundle(bundle, "Popleft_image"));
			ticketMenuButton.setPopupShowing(false);
			ticketMenuButton.setHorizontalTextPosition(SwingConstants.RIGHT);
    }

	}

	/**
	 * Modes are exclusive: the other four are switched off and the chosen one toggled. Turning OCO
	 * on first limits the order type selector to id 2. The side is reapplied afterwards.
	 */
	private ActionListener menuItemActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent aEvent) {
			Object source = aEvent.getSource();

			if (source == ocoMenuItem) {
				if (ocoMenuItem.isEnabled()) {
					parentTicket.setCross(false);
					parentTicket.setBlock(false);
					parentTicket.setBasis(false);
					parentTicket.setAgainstActual(false);
					if (!parentTicket.ocoEnabled)
						orderTypeSelector.setSupportedOrderTypeIds(orderTypeIdsBlock);
					parentTicket.setOco(!parentTicket.ocoEnabled);
    }
  }
			else if (source == basisMenuItem) {
				if (basisMenuItem.isEnabled()) {
					parentTicket.setOco(false);
					parentTicket.setCross(false);
					parentTicket.setBlock(false);
					parentTicket.setAgainstActual(false);
					parentTicket.setBasis(!parentTicket.basisEnabled);
}
			}
			else if (source == blockMenuItem) {
				if (blockMenuItem.isEnabled()) {
					parentTicket.setOco(false);
					parentTicket.setCross(false);
					parentTicket.setBasis(false);
					parentTicket.setAgainstActual(false);
					parentTicket.setBlock(!parentTicket.blockEnabled);
				}
			}
			else if (source == crossMenuItem) {
				if (crossMenuItem.isEnabled()) {
					parentTicket.setOco(false);
					parentTicket.setBlock(false);
					parentTicket.setBasis(false);
					parentTicket.setAgainstActual(false);
					parentTicket.setCross(!parentTicket.crossEnabled);
				}
			}
			else if (source == againstActualMenuItem) {
				if (againstActualMenuItem.isEnabled()) {
					parentTicket.setOco(false);
					parentTicket.setCross(false);
					parentTicket.setBlock(false);
					parentTicket.setBasis(false);
					parentTicket.setAgainstActual(!parentTicket.againstActualEnabled);
				}
			}

			parentTicket.applySide(parentTicket.side);
		}
	};

    protected PopupToggleButton buildOpenCloseMenu() {
		JPopupMenu menu = new JPopupMenu();
		// The OCO item is added only when ENABLE_OCO holds; cross, block, basis and against-actual
		// are always added.
		PopupToggleButton result = new PopupToggleButton(bundle.getString("Ticket"), ImageLoader.loadImageFromBundle(bundle, "Popright_image"),  menu,true, SwingConstants.RIGHT);


        if (TicketUtil.parseBoolean(ENABLE_OCO, true)) {
    	ocoMenuItem = new JMenuItem(bundle.getString("OCOText"));
    	ocoMenuItem.addActionListener(menuItemActionListener);
    	menu.add(ocoMenuItem);
        }

    	crossMenuItem = new JMenuItem(bundle.getString("Cross"));
    	crossMenuItem.addActionListener(menuItemActionListener);
    	menu.add(crossMenuItem);

		blockMenuItem = new JMenuItem(bundle.getString("Block"));
		blockMenuItem.addActionListener(menuItemActionListener);
		menu.add(blockMenuItem);

		basisMenuItem = new JMenuItem(bundle.getString("Basis"));
		basisMenuItem.addActionListener(menuItemActionListener);
		menu.add(basisMenuItem);

		againstActualMenuItem = new JMenuItem(bundle.getString("AgainstActual"));
		againstActualMenuItem.addActionListener(menuItemActionListener);
		menu.add(againstActualMenuItem);
		return result;

    }

  /**
   * Enablement follows whether a tradable is selected and its exchange.
   */
  private void updateMenuItems() {

    Exchange exchange = null;
    boolean selectable = false;
    if (selectedTradable != null) {
          selectable = true;
      exchange = selectedTradable.getExchange();
    }

    updateMenuEnablement(selectable, exchange);
  }

  /**
   * Features 10, 11, 12 and 13 pair with order types 42, 44, 43 and 45; selectable is tested
   * before the exchange is dereferenced, so a null exchange is fine when selectable is false.
   */
  private void updateMenuEnablement(boolean selectable, Exchange exchange) {
    if (crossMenuItem != null) {
      crossMenuItem.setEnabled(parentTicket.session.hasFeature(10) && selectable && exchange.getOrderType(42) != null);
    }
    if (blockMenuItem != null) {
      blockMenuItem.setEnabled(parentTicket.session.hasFeature(11) && selectable && exchange.getOrderType(44) != null);
    }
    if (basisMenuItem != null) {
      basisMenuItem.setEnabled(parentTicket.session.hasFeature(12) && selectable && exchange.getOrderType(43) != null);
    }
    if (againstActualMenuItem != null) {
      againstActualMenuItem.setEnabled(parentTicket.session.hasFeature(13) && selectable && exchange.getOrderType(45) != null);
    }

    boolean ocoEnabled = TicketUtil.parseBoolean(ENABLE_OCO, true);

      if (ocoMenuItem != null) {
        ocoMenuItem.setEnabled(ocoEnabled && selectable);
      }
    }

    public int getLotsValue() {

		// Parses the spinner text value; the spinner allows only whole numbers from 0.
		return Integer.parseInt(lotsSpinner.getValue().toString());
    }

    /**
     * Selecting backwardation clears contango; any entered price becomes non-negative, so -3.5
     * becomes 3.5, and it is written to the model and the field.
     */
    private void setBackwardation(boolean backwardation) {
        if (backwardation == true)
            contangoButton.setSelected(false);
        backwardationButton.setSelected(backwardation);

        if (!priceField.getText().isEmpty()) {
            double priceVal = ticketModel.getSelectedTradable().getStatus().parsePrice(this.priceField.getText()).getValue();
            priceVal = Math.abs(priceVal);
            Price price = ticketModel.getSelectedTradable().getStatus().getPriceFor(priceVal);

            this.ticketModel.setPrice(0, price);
            priceField.setText(price.getDisplayString());
        }
    }

    /**
     * Selecting contango clears backwardation; a positive price is negated, so 3.5 becomes -3.5
     * and 0 stays 0.
     */
    private void setContango(boolean contango) {
        if (contango == true)
            backwardationButton.setSelected(false);
        contangoButton.setSelected(contango);

        if (!priceField.getText().isEmpty()) {
            double priceVal = ticketModel.getSelectedTradable().getStatus().parsePrice(this.priceField.getText()).getValue();
            if (priceVal > 0)
                priceVal = -priceVal;

            Price price = ticketModel.getSelectedTradable().getStatus().getPriceFor(priceVal);

            this.ticketModel.setPrice(0, price);
            priceField.setText(price.getDisplayString());
        }
    }

	@Override
	public void actionPerformed(ActionEvent e) {
		// Dispatches on the event source; each branch ends with a frame refresh.
		Object source = e.getSource();
		if (source == openCloseComboBox) {
			// "O" and "C" map to the open and close radios; any other code goes to the model as a
			// number and clears both radios.
			if (DEFAULT_OPEN_CLOSE.equals(openCloseComboBox.getSelectedItem())) {
				openRadioButton.setSelected(true);
			} else if (ORDER_POSITION_CLOSE.equals(openCloseComboBox.getSelectedItem())) {
				tradeCloseRadioButton.setSelected(true);
      } else {
        int openCloseCode = openCloseCodeToInt(String.valueOf(openCloseComboBox.getSelectedItem()).charAt(0));
        ticketModel.setOpenClose(openCloseCode);
				tradeCloseRadioButton.setSelected(false);
				openRadioButton.setSelected(false);
			}
		} else if (source == priceField) {
			refreshCommonDisplays(currentOrder);

			// Enter in the price field parses into model price 0 and mirrors the text to the cross
			// and block panels.
			Price price = ticketModel.getSelectedTradable().getStatus().parsePrice(priceField.getText());
			ticketModel.setPrice(0, price);
			if (parentTicket.crossPanel != null
					&& !isOco && !isCross && !isBlock && parentTicket.exchangeBehaviour == Exchange.ExchangeBehaviour.NORMAL) {
        parentTicket.crossPanel.priceField.setText(priceField.getText());
      }
			if (parentTicket.blockPanel != null
					&& !isOco && !isCross && !isBlock && parentTicket.exchangeBehaviour == Exchange.ExchangeBehaviour.NORMAL) {
			    parentTicket.blockPanel.priceField.setText(priceField.getText());
      }

    } else if (source == price2Field) {
      Price price2 = ticketModel.getSelectedTradable().getStatus().parsePrice(price2Field.getText());
      ticketModel.setPrice(1, price2);
    } else if (source == contangoButton) {
        setContango(contangoButton.isSelected());
    } else if (source == backwardationButton) {
        setBackwardation(backwardationButton.isSelected());
    } else if (source == selectButton) {
			// The dialog is parented to the enclosing JDialog or JFrame and placed at this panel's
			// screen position.
			Window aWindow = SwingUtilities.getWindowAncestor(this);

			if (aWindow instanceof JDialog) {
				tradableDialog = new TradableDlg((JDialog) aWindow, commoditySelector.getCommodity(), contractDateSelector.getContractDate(), tradableDialogActionListener);
      } else if (aWindow instanceof JFrame) {
				tradableDialog = new TradableDlg((JFrame) aWindow, commoditySelector.getCommodity(), contractDateSelector.getContractDate(), tradableDialogActionListener);
      }

			tradableDialog.addWindowListener(tradableDialogWindowListener);
			tradableDialog.setLocation(getLocationOnScreen());
			tradableDialog.pack();
			tradableDialog.setTitle(contractDateSelector.getTitle());
			tradableDialog.setVisible(true);
			selectButton.requestFocus();
		} else if (source == ticketMenuButton) {
            // Switches off whichever mode is active; leaving OCO with an OCO order selected gives
            // the main panel's model the first sub-order.
            if (parentTicket.ocoEnabled) {
    			parentTicket.setOco(false);
                Order dao = parentTicket.selectedOrder;
                if (dao != null && dao.getOrderType().isOCO()) {
					parentTicket.mainTradePanel.ticketModel.setSelectedOrder(dao.getSubObjects().get(0));
    }
				ticketMenuButton.setSelected(false);
            } else if (parentTicket.crossEnabled) {
			  parentTicket.setCross(false);
    			ticketMenuButton.setSelected(false);
            } else if (parentTicket.blockEnabled) {
      			parentTicket.setBlock(false);
      			ticketMenuButton.setSelected(false);
            } else if (parentTicket.basisEnabled) {
          		parentTicket.setBasis(false);
          		ticketMenuButton.setSelected(false);
            } else if (parentTicket.againstActualEnabled) {
    		parentTicket.setAgainstActual(false);
    			ticketMenuButton.setSelected(false);
            }
        } else if (source == nearLegCheckBox || source == farLegCheckBox) {
			// At least one leg stays locked: unticking the last one re-ticks it. A newly ticked
			// leg with an empty field gets that leg's last price, and with both legs locked the
			// main price field is disabled.
			if (!farLegCheckBox.isSelected() && !nearLegCheckBox.isSelected()) {
				((JCheckBox) source).setSelected(true);
			}

			if (((JCheckBox) source).isSelected()) {
				if (source == nearLegCheckBox) {
                    if (frontLegPriceField.getText().trim().equals(""))
                        if (lastTradePrice != null)
                            frontLegPriceField.setText(lastTradePrice.toString());
                }
				if (source == farLegCheckBox) {
                    if (backLegPriceField.getText().trim().equals(""))
                        if (farLegLastPrice != null)
					backLegPriceField.setText(farLegLastPrice.toString());
				}
			}

			if (nearLegCheckBox.isSelected() && farLegCheckBox.isSelected()) {
				priceField.setEnabled(false);
			} else {
				priceField.setEnabled(true);
			}
		} else if (source == rfqButton) {
			// A failed RFQ is dropped without a message.
			try {
				ticketModel.rfq();
				rfqButton.requestFocus();
			} catch (OrderException ex) {
      }
    } else if (source == fixedClipCheckBox) {
			applyClipSettings(source);
		}

    parentTicket.updateFrame();
    }

    /**
     * Maps 'D' to 3, 'E' to 4, 'F' to 5, 'G' to 6; any other character gives 0.
     */
    public int openCloseCodeToInt(char codeChar) {
      int result;

      switch (codeChar) {
      case 'D':
      result = 3;
        break;

      case 'E':
      result = 4;
			break;

      case 'F':
      result = 5;
			break;

      case 'G':
      result = 6;
		  break;

      default:
      result = 0;
		  break;
		}
      return result;
	}

    @Override
    public void stateChanged(ChangeEvent e) {
		final Object source = e.getSource();
        // A lots change refreshes the split checkbox and writes lots to the model; clip spinner
        // changes reapply clip settings.
        if (source == lotsSpinner) {
			refreshClipSize();
            ticketModel.setLots(Integer.parseInt(lotsSpinner.getValue().toString()));
		} else if (source == clipMinSpinner || source == clipMaxSpinner) {
			applyClipSettings(source);
		}

		// Frame refresh is queued so it runs after the current event.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				parentTicket.updateFrame();
	}
		});
    }

    @Override
    public void priceChange(final PriceEvent event) {
        updatePriceDisplays(event.getTradable(), event.getChanges());
	}

  /**
   * Leg contracts update only the leg labels and return, so a leg event does not touch the main
   * labels; a null contract also returns here while no near leg is set.
   */
  private void updatePriceDisplays(final Tradable contract, long changes) {
	  boolean implied = ticketModel.getImpliedPrices();

	  if (contract == nearLegContract) {
        if (nearLegContract != null) {
			long newVol = nearLegContract.getBookEntry(77, implied) == null ? 0 : (long) nearLegContract.getBookEntry(77, implied).getValue();
            if (nearLegVolume != newVol) {
                nearLegVolume = newVol;
				nearLegVolumeLabel.setPrice(nearLegContract.getBookEntry(77, implied), 0);
                nearLegVolumeLabel.repaint();
            }

			nearLegBidLabel.setPrice(nearLegContract.getBookEntry(0, implied), 0);
			nearLegOfferLabel.setPrice(nearLegContract.getBookEntry(1, implied), 0);

            nearLegBidLabel.repaint();
            nearLegOfferLabel.repaint();

                lastTradePrice = nearLegContract.getBookEntry(5, implied);
            }
            return;
        }

        if (contract == farLegContract) {
            if (farLegContract != null) {
			long newVol = farLegContract.getBookEntry(77, implied) == null ? 0 : (long) farLegContract.getBookEntry(77, implied).getValue();
            if (farLegVolume != newVol) {
                farLegVolume = newVol;
				farLegVolumeLabel.setPrice(farLegContract.getBookEntry(77, implied), 0);
                farLegVolumeLabel.repaint();
            }

			farLegBidLabel.setPrice(farLegContract.getBookEntry(0, implied), 0);
			farLegOfferLabel.setPrice(farLegContract.getBookEntry(1, implied), 0);
			farLegBidLabel.repaint();
			farLegOfferLabel.repaint();

              farLegLastPrice = farLegContract.getBookEntry(5, implied);

            }
            return;
        }

        // Change bits: 1 bid, 2 offer, 0x20 last, 0x2000 indicative entries 78 and 79, 0x10 block
        // volume; the last label also refreshes when bit 1 or 4 is set, so 0x21 updates bid and
        // last.
        if ((changes & 1L) != 0) {
			bidPriceLabel.setPrice(contract == null ? null : contract.getBookEntry(0, implied), 0);
			bidPriceLabel.repaint();
          }

        if ((changes & 2L) != 0) {
			offerPriceLabel.setPrice(contract == null ? null : contract.getBookEntry(1, implied), 0);
			offerPriceLabel.repaint();
          }

		if ((changes & 0x20L) != 0) {
               lastPriceLabel.setPrice(contract == null ? null : contract.getBookEntry(5, implied), 0);
               lastPriceLabel.repaint();
        }

		if ((changes & 5L) != 0) {
               lastPriceLabel.setPrice(contract == null ? null : contract.getBookEntry(5, implied), 0);
               lastPriceLabel.repaint();
        }

              if ((changes & 0x2000L) != 0) {
                indicativeBidPriceLabel.setPrice(contract == null ? null : contract.getBookEntry(78, implied), 0);
                indicativeBidPriceLabel.repaint();
                indicativeOfferPriceLabel.setPrice(contract == null ? null : contract.getBookEntry(79, implied), 0);
                indicativeOfferPriceLabel.repaint();
        }

        if ((changes & 0x10L) != 0) {
		  	updateBlockVolume();

        }

        // While the main panel monitors a cross, a bid or offer change that matches the monitored
        // price ends monitoring.
        if (parentTicket.crossEnabled && this == parentTicket.mainTradePanel && parentTicket.monitorCross
                && ((changes & 1L) != 0 || (changes & 2L) != 0) && contract instanceof CommodityTradable
                && parentTicket.matchCrossPrice((CommodityTradable) contract, parentTicket.monitorCrossPrice)) {
            parentTicket.setMonitorCross(false);
	}

        // FX shows the tradable's status text; IFX also switches fast market mode from the
        // exchange status code.
        if (isFxExchange() && contract != null) {
  	  statusValueLabel.setText(contract.getStrikes());
	    statusValueLabel.repaint();

        if (parentTicket.exchangeBehaviour == Exchange.ExchangeBehaviour.IFX) {
          setFastMarketMode(ExchangeStatus.fromCode(contract.getSubscriptionCount()) == ExchangeStatus.FAST);
        }
        }
    }

	/**
     * Returns true if multiple accounts mode is currently enabled.
	 */
    protected boolean isAmountMode() {
        // Amending an order uses the single account view even with multiple accounts on.
        return currentOrder == null &&
                 staticTicketModel.isMultipleAccounts();
    }

    /**
	 * Refresh the amount and margin displays.
	 */
    protected void refreshCommonDisplays(Order anOrder) {
    	// NORMAL and LME only: amount mode updates all totals; otherwise margin and confirmed
    	// margin come from OrderUtils.calculateAmounts results 0 and 1.
    	if (selectedTradable != null) {
    		if (parentTicket.exchangeBehaviour == Exchange.ExchangeBehaviour.NORMAL || parentTicket.exchangeBehaviour == Exchange.ExchangeBehaviour.LME) {
              amountSelector.setSide(parentTicket.side);
    			if (isAmountMode()) {
                    amountSelector.updateAllTotals();
    			} else {

    			  AbstractTradable2 account = getSelectedAccount();
    			  String priceText = OrderUtils.getOrderPriceText(ticketModel);
    			  String[] amounts = OrderUtils.calculateAmounts(selectedTradable, account, anOrder, parentTicket.side, priceText, getLotsValue());

            marginValueLabel.setText(amounts[0]);
    				confMarginValueLabel.setText(amounts[1]);
    			}

    			repaint();
    		}
        	}
    }

    /** Change display to indicate fast market or normal. */
    public void setFastMarketMode(boolean newmode) {
        // Buy and sell are disabled only in fast market with order type id 1; fast market relabels
        // them as request offer and request bid.
        fastMarket = newmode;
        OrderType type = orderTypeSelector.getOrderType();

        boolean rfq;
        rfq = type != null && type.getOrderTypeId() == 1;

        parentTicket.buyButton.setEnabled(!fastMarket || !rfq);
        parentTicket.sellButton.setEnabled(!fastMarket || !rfq);

        if (newmode) {
            parentTicket.buyButton.setFont(JTTradeTicket.FAST_MKT_FONT);
            parentTicket.buyButton.setText(bundle.getString("RequestOffer"));
            parentTicket.sellButton.setFont(JTTradeTicket.FAST_MKT_FONT);
            parentTicket.sellButton.setText(bundle.getString("RequestBid"));
        } else {
            parentTicket.buyButton.setFont(JTTradeTicket.NORMAL_MKT_FONT);
            parentTicket.buyButton.setText(bundle.getString("Buy"));
            parentTicket.sellButton.setFont(JTTradeTicket.NORMAL_MKT_FONT);
            parentTicket.sellButton.setText(bundle.getString("Sell"));
		}

        parentTicket.buyButton.repaint();
        parentTicket.sellButton.repaint();
        }

    @Override
    public void dispose() {
        // Undoes the registrations made during construction and selection; the model is disposed
        // here too.
        unregisterSelectionListeners();
        ticketModel.dispose();
        staticTicketModel.removePropertyChangeListener("multipleAccounts", multipleAccountsListener);
        exchangeSelector.removeNamedPropertyChangeListener("EXCHANGE_SELECTION_CHANGE", commoditySelector);
        commoditySelector.removeNamedPropertyChangeListener("COMMODITYCHANGED", contractDateSelector);
        ticketModel.removePropertyChangeListener(ticketPropertyListener);
        orderTypeSelector.removePropertyChangeListener(ticketPropertyListener);
        contractDateSelector.removePropertyChangeListener(ticketPropertyListener);

        commoditySelector.dispose();
        contractDateSelector.dispose();
        priceField.removeActionListener(this);
		priceField.removeMouseListener(parentTicket.mouseListener);
        priceField.dispose();
		amountSelector.removePropertyChangeListener(ticketPropertyListener);

	  if (frontLegPriceField != null) {
		frontLegPriceField.removeMouseListener(parentTicket.mouseListener);
	  }

	  if (backLegPriceField != null) {
		backLegPriceField.removeMouseListener(parentTicket.mouseListener);
        }
        // The order type selector and price2Field are disposed only by plain panels.
        if (!isOco && !isCross && !isBlock) {
            orderTypeSelector.dispose();
            if (price2Field != null) {
                price2Field.removeMouseListener(parentTicket.mouseListener);
                price2Field.removeActionListener(this);
                price2Field.dispose();
            }
        }
		bidPriceLabel.removeMouseListener(parentTicket.mouseListener);
		offerPriceLabel.removeMouseListener(parentTicket.mouseListener);
		lastPriceLabel.removeMouseListener(parentTicket.mouseListener);

		nearLegBidLabel.removeMouseListener(parentTicket.mouseListener);
		nearLegOfferLabel.removeMouseListener(parentTicket.mouseListener);
		farLegBidLabel.removeMouseListener(parentTicket.mouseListener);
		farLegOfferLabel.removeMouseListener(parentTicket.mouseListener);

        if (selectedTradable != null) selectedTradable.removeStateListener(this);
        if (nearLegContract != null)
          nearLegContract.removeStateListener(this);

        if (farLegContract != null)
          farLegContract.removeStateListener(this);

		if (selectedTradable != null) {
			unregisterSelectionListeners();
      selectedTradable.removeStateListener(this);
    }
		disposePopup();

	}

	private void unregisterSelectionListeners() {
		// Reads the current account and selectedTradable, so it must run before either is
		// replaced.
		OrderUtils.removeListeners(accountSelector.getSelectedAccount(), selectedTradable, this);
		amountSelector.removeListener(this);
	}

    /** Called when a position changes. */
    @Override
    public void positionChanged(PositionChangeEvent event) {
        // Position changes refresh margin and amounts.
        refreshCommonDisplays(currentOrder);
    }

	/** Called when an object source (e.g. an order) changes. */
    @Override
    public void onSourceChanged(PriceableEvent event) {
        // Source changes refresh margin and amounts.
        event.getPriceable();
        refreshCommonDisplays(currentOrder);
    }

    private boolean isIcebergOrderType(OrderType orderType) {
        // Matches OrderType.ORDER_TYPE_ICEBERG only; null gives false.
        if (orderType != null && orderType.getOrderTypeId() == OrderType.ORDER_TYPE_ICEBERG) {
            return true;
}

        return false;
    }

    private boolean isReservedQtyOrderType(OrderType orderType) {
        // Both reserved quantity ids match; null gives false.
        if (orderType != null) {
            int type = orderType.getOrderTypeId();
            if (type == OrderType.ORDER_TYPE_RESERVED_QTY || type == OrderType.ORDER_TYPE_GTC_RESERVED_QTY) {
                return true;
            }
            }

        return false;

    }

    public OrderHandler getOrderHandler() {
        return ticketModel;

    }

  /**
   * Copies the selected order's MiFID flags into the checkboxes; an investment decision code the
   * model does not know is recorded there first and the list rebuilt so the combo can select it.
   */
  private void refreshInvestmentDecision() {

    rebuildInvestmentDecisionModel();

		if (ticketModel.getSelectedOrder() != null) {
      OrderInfo info = ticketModel.getSelectedOrder().getOrderInfo();
      commodityDerivativeCheckBox.setSelected(FlagParser.parseFlag(info.getCommodityDerInd()));
     ancillaryTradingCheckBox.setSelected(FlagParser.parseFlag(info.getAncillaryTrading()));

      String code = info.getInvestmentDecision();
      if (code != null && !ticketModel.getInvestmentDecisionCodes().contains(code)) {
        ticketModel.setInvestmentDecisionShortCode(code);
          ticketModel.recordInvestmentDecision();

        rebuildInvestmentDecisionModel();
      }
      investmentDecisionComboBox.setSelectedItem(code);
    	}

    }

  /**
   * The combo is rebuilt from the model's codes with no selection and stays editable; the
   * auto-complete Vector is refilled to match.
   */
  private void rebuildInvestmentDecisionModel() {
    String[] strArr = new String[0];
    investmentDecisionComboBox.setModel(new DefaultComboBoxModel<>(ticketModel.getInvestmentDecisionCodes().toArray(strArr) ));
    investmentDecisionComboBox.setSelectedIndex(-1);
    investmentDecisionComboBox.setEditable(true);

    refreshInvestmentDecisionCodes();

	}

	private  void refreshInvestmentDecisionCodes() {
        investmentDecisionCodes.clear();
        for(String row : ticketModel.getInvestmentDecisionCodes()) {
            investmentDecisionCodes.add(row);
    	}
    }

	private class InvestmentDecisionComboBoxActionListner implements ActionListener {
        /**
         * Writes the chosen or typed code to the model; clearing the selection in
         * rebuildInvestmentDecisionModel can reach here with null.
         */
        public void actionPerformed(ActionEvent e) {
            JComboBox box = (JComboBox) e.getSource();
            String selItem = (String) box.getSelectedItem();
            // Pass the chosen or edited code to the ticket model
            ticketModel.setInvestmentDecisionShortCode(selItem);
    }

    }

}
