/*
 * A Swing dialog that steps through an array of BulkOrder records one at a time. Each record is
 * loaded into selection widgets, spinners and text fields, its validation messages are shown, and
 * the edited values are written back into the same BulkOrder objects. setOrders must run before
 * loadOrder or either button is used, because those paths read the orders list and its iterator.
 * Loading resolves tradable, order type, account, dates and prices through BulkOrderUtils and
 * records each failure in validity flags; widget listeners and propertyChange keep the cached
 * selections in step with edits and rerun showValidationErrors. Lots, the investment decision code
 * and both checkboxes are also pushed to the shared OrderHandler, and stepping past the last order
 * disposes the dialog.
 */
package com.peltalor.tools.bulkOrders;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.Exchange;
import com.peltalor.api.Market;
import com.peltalor.api.OrderType;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.csv.bulkorder.BulkOrder;
import com.peltalor.generalgui.layout.LabelLayout;
import com.peltalor.generalgui.ui.any.AnyChoiceUtil;
import com.peltalor.generalgui.ui.any.WithAnyChoiceWidgetI;
import com.peltalor.generalgui.ui.comp.AbstractWidget;
import com.peltalor.generalgui.ui.comp.AccountSelectionWidget;
import com.peltalor.generalgui.ui.comp.CommoditySelectionWidget;
import com.peltalor.generalgui.ui.comp.ContractDateSelectionWidget;
import com.peltalor.generalgui.ui.comp.DateSelectionWidget;
import com.peltalor.generalgui.ui.comp.ExchangeSelectionWidget;
import com.peltalor.generalgui.ui.comp.LotsPanel;
import com.peltalor.generalgui.ui.comp.OrderTypeSelectionWidget;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.trading.PriceTextField;
import com.peltalor.generalgui.util.NumberSpinner;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.tools.bulkOrders.exceptions.InvalidBulkOrderException;
import com.peltalor.tools.bulkOrders.exceptions.InvalidBulkOrderFieldException;
import com.peltalor.tools.bulkOrders.exceptions.InvalidBulkOrderValueException;
import com.peltalor.tools.bulkOrders.model.BulkOrderUtils;
import com.peltalor.tools.bulkOrders.model.OrderLocaliser;
import com.peltalor.tools.bulkOrders.validator.BulkOrderValidator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;
import java.util.ResourceBundle;
import java.util.TreeSet;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import org.apache.log4j.Logger;

/**
 * Listens for property changes from the OrderHandler and from the order type widget, both
 * registered in buildLayout.
 */
public class BulkOrderEditor extends JDialog implements PropertyChangeListener{

	private static final long serialVersionUID = -522326816166472743L;
	Logger logger = Logger.getLogger(BulkOrderEditor.class);
	private static final ResourceBundle bundle = ResourceBundle
			.getBundle("com.peltalor.generalgui.ui.ui_resources");
	private static final ResourceBundle ticketBundle = ResourceBundle
			.getBundle("com.peltalor.tools.ticket.ticket");

	private static final String EXCHANGE_SELECTION = bundle.getString("ExchangeSelection");
	private static final String COMMODITY_SELECTION = bundle
			.getString("CommoditySelection");
	private static final String CONTRACTDATE_SELECTION = bundle
			.getString("ContractDateSelection");
	private static final String GTD_SELECTION = bundle
			.getString("GTDSelection");
	private static final String ACCOUNT_SELECTION = bundle
			.getString("AccountSelection");

	public static final String VALIDATION_ERROR_LOTS = bundle.getString("BulkOrderValidationErrorLots");
	public static final String VALIDATION_ERROR_EXCHANGE = bundle.getString("BulkOrderValidationErrorExchange");
	public static final String VALIDATION_ERROR_COMMODITY = bundle.getString("BulkOrderValidationErrorCommodity");
	public static final String VALIDATION_ERROR_TRADABLE = bundle.getString("BulkOrderValidationErrorTradable");
	public static final String VALIDATION_ERROR_PRICE_1 = bundle.getString("BulkOrderValidationErrorPrice1");
	public static final String VALIDATION_ERROR_PRICE_2 = bundle.getString("BulkOrderValidationErrorPrice2");
	public static final String VALIDATION_ERROR_ACCOUNT = bundle.getString("BulkOrderValidationErrorAccount");
	public static final String VALIDATION_ERROR_GTD = bundle.getString("BulkOrderValidationErrorGTD");
	public static final String VALIDATION_ERROR_TRIGGER_TIME = bundle.getString("BulkOrderValidationErrorTriggerTime");
	public static final String VALIDATION_ERROR_ORDER_TYPE = bundle.getString("BulkOrderValidationErrorOrderType");
	public static final String VALIDATION_ERROR_PRIORITY = bundle.getString("BulkOrderValidationErrorPriority");
	
	/**
	 * Shared cap: the reference document rejects inserts beyond it, and the investment decision
	 * key filter stops accepting characters at this length.
	 */
	public static final int REFERENCE_TEXTFIELD_LIMIT = 20;
	public static final int MAX_COUNT_INVEST_DESCISSION_CODE = 200;
	private static TreeSet<String> investmentDecisionShortCodeSet = new TreeSet<String>();

	JLabel errorLabel;

	private JRadioButton buyButton;
	private JRadioButton sellButton;

	ExchangeSelectionWidget exchangeSelection;
	CommoditySelectionWidget commoditySelection;
	ContractDateSelectionWidget contractDateSelection;
	OrderTypeSelectionWidget orderTypeSelection;

	/**
	 * Lots run from 0 to Integer.MAX_VALUE in steps of 1; the spinner's own range does not decide
	 * validity, isLotsValid does.
	 */
	JSpinner lotsSpinner = NumberSpinner.create(new SpinnerNumberModel(
			0, 0, Integer.MAX_VALUE, 1), false);

	PriceTextField price1Field;
	PriceTextField price2Field;
	PriceTextField price3Field;

	DateSelectionWidget gtdSelection;
	JTextField triggerTimeField;
	/**
	 * Priority is bounded to 0..9 by the spinner model.
	 */
	JSpinner prioritySpinner = NumberSpinner.create(new SpinnerNumberModel(
			0, 0, 9, 1), false);
	AccountSelectionWidget accountSelection;
	JTextField referenceField = new JTextField(10);
	private LotsPanel lotsPanel;

	JPanel mainPanel = null;
	JPanel buttonPanel = null;
	protected JCheckBox ancillaryTradingCheckBox;
	protected JCheckBox commodityDerivativeCheckBox;
	protected JTextField investmentDecisionCodeField;
	protected JPanel checkBoxPanel;
	protected JPanel spacerPanel;

	JButton saveButton = new JButton(bundle.getString("SaveButtonText"));
	private JButton nextButton = new JButton(
			bundle.getString("FillAlertNext"));
	Icon cancelIcon = ImageLoader.loadImageFromBundle(bundle,
			"Cancel_image");

	/**
	 * Positioned just after the order being edited, so nextIndex() is that order's 1-based
	 * position, used for the title counter and for switching Next to Cancel.
	 */
	private ListIterator<BulkOrder> orderIterator;
	private List<BulkOrder> orders;
	private OrderHandler orderHandler;
	/**
	 * The element from the orders list currently shown; saveCurrentOrder mutates it in place, so
	 * edits land in the caller's array objects.
	 */
	private BulkOrder currentOrder;

	/**
	 * Values cached from loading or from widget events; showValidationErrors checks these rather
	 * than re-reading every widget.
	 */
	private Tradable tradable;
	private OrderType orderType;
	private AbstractTradable2 traderAccount;
	private Date gtdDate;
	private Date triggerDate;

	/**
	 * Instrument flags start true and are cleared only by the matching lookup failure in
	 * loadOrder; syncSelections sets all three back to true once a valid contract is selected.
	 */
	private boolean exchangeValid = true;
	private boolean commodityValid = true;
	private boolean tradableValid = true;
	/**
	 * Lots and priority count as invalid until a successful parse in loadOrder or a spinner change
	 * marks them valid.
	 */
	private boolean lotsValid = false;
	private boolean priorityValid = false;
	private JPanel inputPanel;
	private InvestmentDecisionComboBoxActionListner investmentDecisionListener = new InvestmentDecisionComboBoxActionListner();

	/**
	 * Each constructor only picks the dialog owner (a frame, another dialog, or none) and then
	 * shares buildLayout.
	 */
	public BulkOrderEditor(JFrame frame, OrderHandler handler) {
		super(frame);
		buildLayout(handler);
	}

	public BulkOrderEditor(JDialog frame, OrderHandler handler) {
		super(frame);
		buildLayout(handler);
	}

	public BulkOrderEditor(OrderHandler handler) {
		buildLayout(handler);
	}

	/**
	 * Builds every widget and wires the selection cascade: exchange changes feed the commodity
	 * widget, and commodity changes feed the contract date widget. Any exception while building is
	 * logged and not rethrown, and sizing and packing still run afterwards.
	 */
	private void buildLayout(OrderHandler handler) {

		saveButton.setIcon(ImageLoader.loadImageFromBundle(bundle, "OK_image"));

		try {

			// Save writes the fields into the current order and then advances, exactly as Next
			// does.
			saveButton.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent ae) {
					saveCurrentOrder();
				}
			});

			nextButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					nextOrder();
				}
			});

			this.orderHandler = handler;

			mainPanel = new JPanel(new BorderLayout());
			inputPanel = new JPanel(new LabelLayout());
			inputPanel.setOpaque(false);
			mainPanel.add(inputPanel, BorderLayout.WEST);

			JPanel southPanel = new JPanel(new LabelLayout());
			mainPanel.add(southPanel, BorderLayout.SOUTH);
			southPanel.setOpaque(false);

			JPanel eastPanel = new JPanel(new GridBagLayout());
			eastPanel.setOpaque(false);
			mainPanel.add(eastPanel, BorderLayout.EAST);

			lotsPanel = new LotsPanel(false);

			// Keeps the OrderHandler's lots in step with the lots panel, while this dialog listens
			// to the handler for "lots" in return.
			LotsPanel.OrderHandlerLotsPropertyListener lotsListener = new LotsPanel.OrderHandlerLotsPropertyListener(
					orderHandler);
			lotsPanel.addPropertyChangeListener(lotsListener);
			// Registered before orderTypeSelection and the other widgets exist, which is why
			// updateFieldsForOrderType and syncSelections guard against null fields.
			handler.addPropertyChangeListener(this);

			errorLabel = new JLabel();
			errorLabel.setForeground(Color.RED);

			GridBagConstraints constraints = new GridBagConstraints();
			constraints.gridx = 0;
			constraints.gridy = 0;
			eastPanel.add(lotsPanel, constraints);
			constraints.gridy = 1;
			eastPanel.add(errorLabel, constraints);

			inputPanel.add(new JLabel(bundle.getString("BulkOrderBuySell")));

			JPanel sidePanel = new JPanel();
			sidePanel.setOpaque(false);
			buyButton = new JRadioButton(bundle.getString("Buy"));
			buyButton.setSelected(true);
			buyButton.setOpaque(false);
			sellButton = new JRadioButton(bundle.getString("Sell"));
			sellButton.setOpaque(false);
			// Switching side only recolours the panels; the side is written to the order only on
			// save.
			ActionListener sideListener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					updateColors();
				}
			};
			buyButton.addActionListener(sideListener);
			sellButton.addActionListener(sideListener);
			sidePanel.add(buyButton);
			sidePanel.add(sellButton);
			inputPanel.add(sidePanel);
			ButtonGroup group = new ButtonGroup();
			group.add(buyButton);
			group.add(sellButton);

			inputPanel.add(new JLabel(bundle.getString("ExchangeText")));
			exchangeSelection = new ExchangeSelectionWidget(
					EXCHANGE_SELECTION, true);
			// Widgets start on the EMPTY choice until loadOrder selects the order's real values.
			exchangeSelection.selectChoice(WithAnyChoiceWidgetI.Choice.EMPTY);
			inputPanel.add(exchangeSelection);

			inputPanel.add(new JLabel(bundle.getString("CommodityText")));
			commoditySelection = new CommoditySelectionWidget(orderHandler,
					exchangeSelection.getExchange(), COMMODITY_SELECTION);
			commoditySelection.setAnyChoice(WithAnyChoiceWidgetI.Choice.EMPTY);
			inputPanel.add(commoditySelection);
			exchangeSelection.addPropertyChangeListener(
					"EXCHANGE_SELECTION_CHANGE", commoditySelection);

			inputPanel.add(new JLabel(bundle.getString("JTContractDateText")));
			contractDateSelection = new ContractDateSelectionWidget(orderHandler,
					commoditySelection.getCommodity(),
					orderHandler.getSelectedTradable(),
					CONTRACTDATE_SELECTION);
			contractDateSelection.setAnyChoice(WithAnyChoiceWidgetI.Choice.EMPTY);
			inputPanel.add(contractDateSelection);
			commoditySelection.addPropertyChangeListener(
					"COMMODITYCHANGED",contractDateSelection);

			inputPanel.add(new JLabel(bundle.getString("OrderTypeText")));
			orderTypeSelection = new OrderTypeSelectionWidget(orderHandler,
					exchangeSelection.getExchange(), handler.getOrderType(),
					ticketBundle.getString("ORDER_TYPE_SELECTOR_TITLE"),
					handler.getSupportedTicketTypes(), handler
							.getSupportedOrderTypes(exchangeSelection
									.getExchange()),
					AbstractWidget.TradeTicketType.JTRADER);
			inputPanel.add(orderTypeSelection);
			// Order type changes arrive in propertyChange as "orderType", which re-enables fields
			// to match the new type.
			orderTypeSelection.addPropertyChangeListener(this);

			inputPanel.add(new JLabel(bundle.getString("LotsText")));
			styleSpinnerEditor(lotsSpinner);
			// Any change, including one made by loadOrder's setValue, pushes the lots to the
			// handler and marks lots as seen; isLotsValid still rechecks the value itself.
			lotsSpinner.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {
					Integer lots = Integer.parseInt(String.valueOf(lotsSpinner.getValue()));
					orderHandler.setLots(lots);
					lotsValid = true;
					// showValidationErrors returns at once on a null order, so changes made before
					// any order is loaded are harmless.
					showValidationErrors(currentOrder);
				}
				
			});
				
			inputPanel.add(lotsSpinner);
			
			
			inputPanel.add(new JLabel(bundle.getString("PriceText")));
			price1Field = new PriceTextField(orderHandler, this, 0);
			inputPanel.add(price1Field);
			// Each edit of the main price revalidates immediately, so the error label tracks
			// typing.
			price1Field.getDocument().addDocumentListener(
					new DocumentListener() {
						@Override
						public void changedUpdate(DocumentEvent event) {
							update();
						}

						@Override
						public void insertUpdate(DocumentEvent event) {
							update();
						}

						@Override
						public void removeUpdate(DocumentEvent event) {
							update();
						}

						// Guarded because setText during construction or loading can fire before
						// an order is set.
						private void update() {
							if(currentOrder!=null){
								showValidationErrors(currentOrder);
							}
						}
					});

			inputPanel.add(new JLabel(bundle.getString("LimitPriceText")));
			price2Field = new PriceTextField(orderHandler, this, 1);
			inputPanel.add(price2Field);
			price2Field.getDocument().addDocumentListener(
					new DocumentListener() {
						@Override
						public void changedUpdate(DocumentEvent event) {
							update();
						}

						@Override
						public void insertUpdate(DocumentEvent event) {
							update();
						}

						@Override
						public void removeUpdate(DocumentEvent event) {
							update();
						}

						private void update() {
							if(currentOrder!=null){
								showValidationErrors(currentOrder);
							}
						}
					});

			inputPanel.add(new JLabel(bundle.getString("Price3Text")));
			// The third price field has no listener, and updatePriceFieldsEnabled always leaves it
			// disabled.
			price3Field = new PriceTextField(orderHandler, this, 2);
			inputPanel.add(price3Field);

			inputPanel.add(new JLabel(bundle.getString("GoodTillDate")));
			// Starts on today's date and stays disabled until the selected order type uses dates.
			gtdSelection = new DateSelectionWidget(GTD_SELECTION,new Date());
			gtdSelection.addPropertyChangeListener(new PropertyChangeListener(){
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					// Keeps gtdDate equal to what the widget shows, so the GTD error clears as
					// soon as the user picks a date.
					gtdDate=gtdSelection.getDate();
					if(currentOrder!=null){
						showValidationErrors(currentOrder);
					}
				}				
			});
			gtdSelection.setEnabled(false);
			inputPanel.add(gtdSelection);

			inputPanel.add(new JLabel(bundle.getString("BulkOrdersTriggerTimeColumnHeader")+":"));
			triggerTimeField = new JTextField(10);
			inputPanel.add(triggerTimeField);
			// The trigger time text is parsed on every edit, including loadOrder's setText, so
			// triggerDate always reflects the current field contents.
			triggerTimeField.getDocument().addDocumentListener(
					new DocumentListener() {
						@Override
						public void removeUpdate(DocumentEvent event) {
							setText();
						}

						@Override
						public void insertUpdate(DocumentEvent event) {
							setText();
						}

						@Override
						public void changedUpdate(DocumentEvent event) {
							setText();
						}

						// An unparsable or partly typed value leaves triggerDate null, which makes
						// showValidationErrors report the trigger time error when the field is
						// enabled.
						public void setText() {
							try {
								triggerDate = BulkOrderUtils.parseDateTime(triggerTimeField.getText());
							} catch (ParseException e) {
								logger.warn("[setBulkOrderInputOrder] Error Parsing Trigger Date "+e);
								triggerDate=null;
							}
							if(currentOrder!=null){
								showValidationErrors(currentOrder);
							}
						}
					});
			triggerTimeField.setEnabled(false);

			inputPanel.add(new JLabel(bundle.getString("Priority")));
			inputPanel.add(prioritySpinner);
			styleSpinnerEditor(prioritySpinner);
			// Any value change marks priority valid, since the spinner model only holds integers
			// in 0..9.
			prioritySpinner.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {
					Integer priority=Integer.parseInt(String.valueOf(prioritySpinner.getValue()));
					priorityValid = true;
					showValidationErrors(currentOrder);
				}});
			prioritySpinner.setEnabled(false);

			inputPanel.add(new JLabel(bundle.getString("Account")+":"));
			accountSelection = new AccountSelectionWidget(ACCOUNT_SELECTION,
					orderHandler);
			inputPanel.add(accountSelection);

			inputPanel.add(new JLabel(bundle.getString("ReferenceText")));
			inputPanel.add(referenceField);

			// Replaces the field's document so inserts that would pass 20 characters are dropped
			// whole, not truncated: with 18 characters present, pasting 3 inserts nothing. A
			// stored reference longer than 20 therefore leaves the field empty after setText.
			referenceField.setDocument(new PlainDocument() {
				private static final long serialVersionUID = 1L;

				public void insertString(int offs, String str, AttributeSet a)
						throws BadLocationException {
					if (str == null) {
						return;
					}
					if ((getLength() + str.length()) <= REFERENCE_TEXTFIELD_LIMIT) {
						super.insertString(offs, str, a);
					}
				}
			});

			buildInvestmentDecisionControls();

			buttonPanel = new JPanel(new BorderLayout());
			buttonPanel.add(saveButton, BorderLayout.WEST);
			buttonPanel.add(nextButton, BorderLayout.EAST);

			this.add(mainPanel);
			this.add(buttonPanel, BorderLayout.SOUTH);

		} catch (Exception ex) {
			logger.error(ex.getLocalizedMessage(), ex);
		}

		updateSizes();
		pack();
	}
	
	/**
	 * Builds the investment decision code field and the two checkboxes. The text field sends its
	 * text to the handler when the user presses Enter; each checkbox pushes its state to the
	 * handler on click.
	 */
	private void buildInvestmentDecisionControls() {
		investmentDecisionCodeField = new JTextField(10);
		investmentDecisionCodeField.addActionListener(investmentDecisionListener);
		// Consumes every typed character that is not a digit 0..9, and every character once the
		// text reaches REFERENCE_TEXTFIELD_LIMIT. The filter applies only to typing, not to
		// setText.
		investmentDecisionCodeField.addKeyListener(new KeyAdapter(){
			public void keyTyped(KeyEvent e) {
				char c = e.getKeyChar();
				if (investmentDecisionCodeField.getText().length() >= REFERENCE_TEXTFIELD_LIMIT || c < '0' || c > '9'){
				e.consume();
				}
			}
		});
		inputPanel.add(new JLabel(bundle.getString("InvestmentDecisionShortCodeText")));
		inputPanel.add(investmentDecisionCodeField);
		
		
		// Recoloured with the side colour in updateColors, like the checkbox panel, because
		// neither is set non-opaque.
		spacerPanel = new JPanel();
		spacerPanel.setSize(100, 20);
		
		checkBoxPanel = new JPanel();
		checkBoxPanel.setLayout(new BoxLayout(checkBoxPanel, BoxLayout.X_AXIS));
		commodityDerivativeCheckBox = new JCheckBox(bundle.getString("CommodityDerivativeIndicatorText")+"  ");
		ancillaryTradingCheckBox = new JCheckBox(bundle.getString("AncillaryTradingText"));
		commodityDerivativeCheckBox.setOpaque(false);
		ancillaryTradingCheckBox.setOpaque(false);
		checkBoxPanel.add(commodityDerivativeCheckBox);
		checkBoxPanel.add(ancillaryTradingCheckBox);
		
		//add empty spacer panel
		inputPanel.add(spacerPanel);
		//add the commodity derivative and ancillary trading checkboxes
		inputPanel.add(checkBoxPanel);
		
		ancillaryTradingCheckBox.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				orderHandler.setAncillaryTrading(ancillaryTradingCheckBox
						.isSelected());
			}
		});
		
		commodityDerivativeCheckBox.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				orderHandler.setCommodityDerivativeIndicator(commodityDerivativeCheckBox
						.isSelected());
			}
		});
	}
	
	/**
	 * Called from resetState before each load; programmatic setSelected and setText fire no
	 * ActionEvent, so the handler is not told about this reset.
	 */
	private void clearInvestmentFields() {
		investmentDecisionCodeField.setText("");
		commodityDerivativeCheckBox.setSelected(false);
		ancillaryTradingCheckBox.setSelected(false);
	}
	
	/**
	 * Copies the order's stored flags and code without passing them through the digit filter, so a
	 * stored code is shown exactly as read.
	 */
	private void loadInvestmentFields() {
		if (currentOrder != null) {
			commodityDerivativeCheckBox.setSelected(currentOrder.getCommodityDerivative());
			ancillaryTradingCheckBox.setSelected(currentOrder.getAncillaryTrading());
			investmentDecisionCodeField.setText(currentOrder.getInvestmentDecisionCode());
		}
	}
	
	/**
	 * A null field text is stored as an empty code so the order never holds null here.
	 */
	private void saveInvestmentFields() {
		if (currentOrder != null) {
			currentOrder.setCommodityDerivative(commodityDerivativeCheckBox.isSelected());
			currentOrder.setAncillaryTrading(ancillaryTradingCheckBox.isSelected());
			currentOrder.setInvestmentDecisionCode(investmentDecisionCodeField.getText()==null?"":investmentDecisionCodeField.getText());
		}
	}

	/**
	 * Aligns widths to the price field's preferred width while keeping each widget's own height.
	 * The contract date combo gets 55 extra pixels. For example, a price width of 120 makes every
	 * combo 120 wide and the contract date 175.
	 */
	private void updateSizes() {
		int height = (int) lotsSpinner.getPreferredSize().getHeight();
		int comboHeight = (int) exchangeSelection.getPreferredSize()
				.getHeight();
		int width = (int) price1Field.getPreferredSize().getWidth();

		exchangeSelection.setPreferredSize(new Dimension(width, comboHeight));
		contractDateSelection.setPreferredSize(new Dimension(width+55,
				comboHeight));
		commoditySelection.setPreferredSize(new Dimension(width, comboHeight));
		orderTypeSelection.setPreferredSize(new Dimension(width, comboHeight));
		accountSelection.setPreferredSize(new Dimension(width, comboHeight));
		if (gtdSelection != null)
			gtdSelection.setPreferredSize(new Dimension(width, comboHeight));
		lotsSpinner.setPreferredSize(new Dimension(width, height));
		prioritySpinner.setPreferredSize(new Dimension(width, height));
		triggerTimeField.setPreferredSize(new Dimension(width, (int) triggerTimeField
				.getPreferredSize().getHeight()));

	}

	/**
	 * The button starts in Next mode; nextOrder switches it to Cancel if the first order is also
	 * the last. Arrays.asList wraps the caller's array, so the BulkOrder objects edited later are
	 * the caller's own.
	 */
	public void setOrders(BulkOrder[] orders) {
		setNextButtonMode(false);
		this.orders = Arrays.asList(orders);
		this.orderIterator = this.orders.listIterator();
		nextOrder();
	}

	/**
	 * Shared by Next, Save and setOrders. With 3 orders, loading the third makes nextIndex() 3,
	 * which equals the size, so the button becomes Cancel. The next press finds no more orders and
	 * disposes the dialog.
	 */
	private void nextOrder() {
		if (orderIterator.hasNext()) {
			loadOrder(orderIterator.next());
			if (orderIterator.nextIndex() == orders.size()) {
				setNextButtonMode(true);
			}
		} else {
			this.dispose();
		}
	}

	/**
	 * true shows the Cancel text and icon; false restores the Next text with no icon.
	 */
	private void setNextButtonMode(boolean cancel) {
		if (cancel) {
			nextButton.setText(bundle.getString("Cancel"));
			nextButton.setIcon(cancelIcon);
		} else {
			nextButton.setText(bundle.getString("FillAlertNext"));
			nextButton.setIcon(null);
		}
	}

	/**
	 * The steps run in dependency order: the tradable is resolved before the order type and
	 * prices, which are parsed against it. Field enabling follows the order type selection, and
	 * validation runs last so it sees every flag set here.
	 */
	public void loadOrder(BulkOrder order) {
		// Clears flags and traderAccount first; without this, a failed account lookup would keep
		// the previous order's account.
		resetState();
		currentOrder = order;

		applySide(order.getBuySell());
		
		try {
			tradable = BulkOrderUtils.getTradable(order.getExchange(),
					order.getContract(), order.getMaturity());
		} catch (InvalidBulkOrderFieldException fieldError){
			tradable=AnyChoiceUtil.EMPTY_TRADABLE;
			exchangeValid = false;
		} catch (InvalidBulkOrderException orderError){
			tradable=AnyChoiceUtil.EMPTY_TRADABLE;
			commodityValid = false;
		} catch (InvalidBulkOrderValueException valueError){
			tradable=AnyChoiceUtil.EMPTY_TRADABLE;
			tradableValid =false;
		} catch (Exception e){
			tradable=AnyChoiceUtil.EMPTY_TRADABLE;
			tradableValid =false;
		}
		
		if (tradable != null) {
			Exchange exchange = tradable.getExchange();
			Market market = tradable.getCommodity2();
			
			exchangeSelection.setExchange3(exchange);
			commoditySelection.setCommodity(market);
			contractDateSelection.setContractDate2(tradable);
		}
		
		// An unrecognised order type is logged and shown as the EMPTY choice, which
		// isValidOrderType rejects.
		try{
			orderType = BulkOrderUtils.getOrderType(order.getOrderType(),
					tradable);
		} catch (IllegalArgumentException e){
			logger.warn("[setBulkOrderInputOrder] Error Parsing Order Type "+e);
			orderType=null;
		} 
		if (orderType!=null) {
			orderTypeSelection.setOrderType2(orderType);
		} else {
			orderTypeSelection.setOrderType2(AnyChoiceUtil.EMPTY_ORDER_TYPE);
		}
		
		try{
			traderAccount = BulkOrderUtils.getAccount(order.getAccount());
		} catch (Exception e){
			logger.warn("[setBulkOrderInputOrder] Error Parsing Account "+e);
		}
		if (traderAccount!=null){
			accountSelection.setSelectedAccount(traderAccount);
		} else {
			traderAccount=null;
			accountSelection.setSelectedAccount(AnyChoiceUtil.EMPTY_TRADER_ACCOUNT);
		}
		
		
		// Null or empty lots reset the handler to its default and leave lots invalid. A value that
		// passes isValidLots is set on both the spinner and the handler.
		if (order.getLots()!=null&&!"".equals(order.getLots())){
			try {
				if (BulkOrderUtils.isValidLots(order.getLots())){
					int lots=Integer.parseInt(order.getLots());
					lotsSpinner.setValue(new Integer(lots));
					orderHandler.setLots(Integer.parseInt(order.getLots()));
					lotsValid = true;
				} else {
					logger.warn("[setBulkOrderInputOrder] invalid lots " + order.getLots());
					orderHandler.resetLotsToDefault();
					lotsValid = false;
				}
			} catch (NumberFormatException e){
				logger.warn("[setBulkOrderInputOrder] Error Parsing Lots "+e);
				lotsValid=false;
			} catch (Exception e){
				logger.warn("[setBulkOrderInputOrder] Error Lots "+e);
				lotsValid=false;
			}
		} else {
			logger.warn("[setBulkOrderInputOrder] empty lots ");
			orderHandler.resetLotsToDefault();
			lotsValid=false;
		}
		
		// Reset to 0 first, so an order without a priority shows 0 rather than the previous
		// order's value.
		prioritySpinner.setValue(Integer.parseInt("0"));
		if (order.getPriority()!=null&&!"".equals(order.getPriority())){
			try{
				prioritySpinner
						.setValue(Integer.parseInt(order.getPriority()));
				priorityValid=true;
			} catch (NumberFormatException e){
				logger.warn("[setBulkOrderInputOrder] Error Parsing Priority "+e);
				priorityValid=false;
			}
		} 
		
		// Triggers the document listener, which parses the text into triggerDate.
		triggerTimeField.setText(order.getTriggerTime());
		
		// The widget falls back to today, but gtdDate stays null for a blank or unparsable GTD, so
		// the GTD error still appears when dates apply.
		gtdSelection.setDate(new Date());
		if (BulkOrderTextUtil.isNotBlank(order.getGtd())){
			try{
				gtdDate = BulkOrderUtils.parseDate(order.getGtd());
				if (gtdDate != null) {
					gtdSelection.setDate(gtdDate);
				}
			} catch (ParseException e){
				logger.warn("[setBulkOrderInputOrder] Error Parsing GTD Date "+e);
				gtdDate=null;
			}
		} else {
			gtdDate=null;
		}
		
		referenceField.setText(order.getReference());
		
		loadInvestmentFields();
		
		// Runs after the tradable is resolved, because both prices are parsed and formatted
		// against it.
		loadPrices(order);

		updateFieldsForOrderType();
		// The counter is shown only for multi-order batches. The iterator already moved past this
		// order, so the second of three reads "2/3".
		String nr = "";
		if (orders.size() > 1) {
			nr = (orderIterator.nextIndex() + "/" + orders.size());
		}

		this.setTitle(bundle.getString("BulkOrderEdit") + " - "
				+ order.getMemo() + " " + order.getRemark() + " " + nr);
		showValidationErrors(order);
		pack();
	}

	/**
	 * A null or blank side defaults to buy. Otherwise the first trimmed character decides,
	 * case-sensitively: " Sell" gives 'S'. Any other character leaves the radio selection as it
	 * was.
	 */
	private void applySide(String valueBuySell) {
		char buySell = 'B';
		if (valueBuySell != null && valueBuySell.trim().length() > 0) {
			buySell = valueBuySell.trim().charAt(0);
		}
		if (buySell == 'B') {
			buyButton.setSelected(true);
		} else if (buySell == 'S') {
			sellButton.setSelected(true);
		}
		updateColors();
	}

	/**
	 * Only the panels that are not set non-opaque get the side colour; the input panels are
	 * transparent so the colour shows through them.
	 */
	private void updateColors() {
		if (buyButton.isSelected()) {
			mainPanel.setBackground(BulkOrderRowColorizer.BUY_BG);
			buttonPanel.setBackground(BulkOrderRowColorizer.BUY_BG);
			checkBoxPanel.setBackground(BulkOrderRowColorizer.BUY_BG);
			spacerPanel.setBackground(BulkOrderRowColorizer.BUY_BG);
		} else if (sellButton.isSelected()) {
			mainPanel.setBackground(BulkOrderRowColorizer.SELL_BG);
			buttonPanel.setBackground(BulkOrderRowColorizer.SELL_BG);
			checkBoxPanel.setBackground(BulkOrderRowColorizer.SELL_BG);
			spacerPanel.setBackground(BulkOrderRowColorizer.SELL_BG);
		}
		mainPanel.repaint();
		buttonPanel.repaint();
		checkBoxPanel.repaint();
		spacerPanel.repaint();
	}

	/**
	 * Enables GTD, trigger time, priority and the price fields according to what the selected
	 * order type requires; with no order type selected, nothing changes.
	 */
	private void updateFieldsForOrderType() {
		if (orderTypeSelection == null)
			return;
		OrderType orderType = orderTypeSelection.getOrderType();
		if (orderType != null) {
			if (BulkOrderRequirements.hasDates(orderType)) {
				gtdSelection.setEnabled(true);
			} else {
				gtdSelection.setEnabled(false);
			}
			
			boolean enabled = BulkOrderRequirements.hasTimes(orderType);
			triggerTimeField.setEnabled(enabled);
			prioritySpinner.setEnabled(BulkOrderRequirements.hasRealSyntheticTimes(orderType));
			updatePriceFieldsEnabled();
		}
	}

	/**
	 * Prices need both a commodity and an order type; the second price is enabled only for order
	 * types with multiple prices.
	 */
	private void updatePriceFieldsEnabled() {
		OrderType orderType = orderTypeSelection.getOrderType();
		if (commoditySelection.getCommodity() != null && orderType != null) {
			price1Field.setEnabled(BulkOrderRequirements.hasPrices(orderType));
			price2Field.setEnabled(BulkOrderRequirements.hasMultiplePrices(orderType));
			price3Field.setEnabled(false);
		} else {
			price1Field.setEnabled(false);
			price2Field.setEnabled(false);
			price3Field.setEnabled(false);
		}
	}

	/**
	 * Returns null when the text does not parse, logging at error level instead of throwing.
	 */
	public Date getTriggerTime() {
		Date triggerTime=null;
		try {
			triggerTime=BulkOrderUtils.parseDateTime(triggerTimeField.getText());
		} catch (ParseException e) {
			logger.error("[getTriggerTime] Error Parsing trigger time");
		}
		return triggerTime;
	}

	/**
	 * Writes every field back into currentOrder even when validation errors are shown, then
	 * advances with nextOrder. String.valueOf turns a null selection into the text "null".
	 */
	protected void saveCurrentOrder() {
		if (currentOrder != null) {
			
			currentOrder.setBuySell(buyButton.isSelected() ? "B" : "S");
			
			currentOrder.setExchange(String.valueOf(exchangeSelection.getExchange()));
			currentOrder.setContract(String.valueOf(commoditySelection.getCommodity()));
			currentOrder.setOrderType(String.valueOf(orderTypeSelection.getOrderType()));
			// With no contract date selected, the order keeps its previous maturity.
			if (contractDateSelection.getContractDate()!=null)
				currentOrder.setMaturity((contractDateSelection.getContractDate().getShortDisplayName()));

			OrderLocaliser.localiseAttributes(currentOrder);
			
			currentOrder.setAccount(String.valueOf(accountSelection
					.getSelectedAccount()));
			currentOrder.setReference(referenceField.getText()==null?"":referenceField.getText());
			
			saveInvestmentFields();
			
			currentOrder.setLots(String.valueOf(lotsSpinner.getValue()));
			// An enabled field with unparsable text leaves the stored trigger time unchanged; a
			// disabled field clears it.
			if (triggerTimeField.isEnabled()) {
				if (getTriggerTime() != null) {
						currentOrder
								.setTriggerTime(BulkOrderUtils.formatDateTime(getTriggerTime()));
				}
			} else {
				currentOrder.setTriggerTime("");
			}
			
			// A disabled priority spinner leaves the stored priority as it was.
			if(prioritySpinner.isEnabled()){
				currentOrder.setPriority(String.valueOf(prioritySpinner.getValue()));
			}

			// The tradable is re-resolved from the strings just written. If that fails, GTD and
			// prices are not written at all.
			Tradable tradable = null;
			try {
				tradable = BulkOrderUtils.getTradable(currentOrder.getExchange(),
						currentOrder.getContract(), currentOrder.getMaturity());
			} catch (IllegalArgumentException e) {
				logger.error("Error Parsing Tradable");
			}
			if (tradable != null) {
				OrderType orderType = orderTypeSelection.getOrderType();
				
				if (orderType != null) {
					// GTD and prices are written only when the order type uses them; otherwise the
					// stored values stay. An empty price field stores null.
					if (BulkOrderRequirements.hasDates(orderType) && gtdSelection.getDate()!=null) {
							currentOrder.setGtd(BulkOrderUtils.formatDate(gtdSelection.getDate()));
					} 
					if (BulkOrderRequirements.hasPrices(orderType)) {
						if (price1Field.getText() != null &&price1Field.getText().length()!=0){
							currentOrder.setPrice1(String.valueOf(tradable.getStatus().parsePrice(
								price1Field.getText())));
						} else {
							currentOrder.setPrice1(null);
						}
					} 
					if (BulkOrderRequirements.hasMultiplePrices(orderType)) {
						if (price2Field.getText() != null && price2Field.getText().length()!=0){
							currentOrder.setPrice2(String.valueOf(tradable.getStatus().parsePrice(
								price2Field.getText())));
						} else {
							currentOrder.setPrice2(null);
						}
					} 
				} 
			}
			nextOrder();
		}
	}

	/**
	 * Each price goes through BulkOrderUtils.parsePrice with the current tradable and is
	 * reformatted for display.
	 */
	public void loadPrices(BulkOrder order) {
		String priceStr;
		Price price = BulkOrderUtils.parsePrice(order.getPrice1(), tradable);
		priceStr = BulkOrderUtils.formatPrice(price);
		price1Field.setText(priceStr);
		price = BulkOrderUtils.parsePrice(order.getPrice2(), tradable);
		priceStr = BulkOrderUtils.formatPrice(price);
		price2Field.setText(priceStr);
	}
	
	/**
	 * The account and order type are refreshed only for their own property names and only when
	 * non-null. The tradable is re-read on every event: a valid contract clears all three
	 * instrument errors, anything else marks the tradable invalid.
	 */
	public void syncSelections(String propertyName){
		if (accountSelection!=null&&accountSelection.getSelectedAccount()!=null&&"selectedAccount".equals(propertyName)){
			traderAccount = accountSelection.getSelectedAccount();
		}
		
		if (orderTypeSelection!=null&&orderTypeSelection.getOrderType()!=null&&"orderType".equals(propertyName)){
			orderType = orderTypeSelection.getOrderType();
		}
		
		if (contractDateSelection!=null) {
			if (isValidTradable(contractDateSelection.getContractDate())) {
				tradable = contractDateSelection.getContractDate();
				exchangeValid = true;
				commodityValid = true;
				tradableValid = true;
			} else {
				tradable = null;
				tradableValid = false;
			}
		}

		// A blank enabled field leaves triggerDate as the document listener last set it.
		if (triggerTimeField!=null&&triggerTimeField.isEnabled()){
			if (BulkOrderTextUtil.isNotBlank(triggerTimeField.getText())){
				triggerDate=getTriggerTime();
			}
		}
		
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		String prop = evt.getPropertyName();
		if (prop.equals("orderType")) {
			updateFieldsForOrderType();
		} else if (prop.equals("lots")&&lotsSpinner.getValue()!=evt.getNewValue()) {
			lotsSpinner.setValue(evt.getNewValue());
		} 
		syncSelections(prop);
		if (currentOrder!=null)
			showValidationErrors(currentOrder);
	}
	
	/**
	 * Requires both the flag and a current spinner value that BulkOrderUtils.isValidLots accepts.
	 */
	public boolean isLotsValid(){
		if (lotsValid==false||!BulkOrderUtils.isValidLots(String.valueOf(lotsSpinner.getValue()))){
			return false;
		}
		return true;
	}
	
	/**
	 * The early return checks the stored BulkOrder through BulkOrderValidator together with the
	 * lots check. The remaining checks use the live widgets and cached values and build one HTML
	 * message with a line per problem.
	 */
	private void showValidationErrors(BulkOrder bulkOrder){
		if (bulkOrder==null){
			return;
		}
		errorLabel.setText("");
		if (BulkOrderValidator.validateAll(bulkOrder,true)&&isLotsValid()){
			return;
		}
		
		StringBuffer errorBuffer = new StringBuffer();
		// The instrument checks form one chain, so at most one of the exchange, commodity or
		// tradable messages appears.
		if (!exchangeValid){
			BulkOrderTextUtil.appendLine(errorBuffer,VALIDATION_ERROR_EXCHANGE);
		} else if (!commodityValid) {
			BulkOrderTextUtil.appendLine(errorBuffer,VALIDATION_ERROR_COMMODITY);
		} else if (!tradableValid) {
			BulkOrderTextUtil.appendLine(errorBuffer,VALIDATION_ERROR_TRADABLE);
		} else if (!isValidTradable(tradable)){
			BulkOrderTextUtil.appendLine(errorBuffer,VALIDATION_ERROR_TRADABLE);
		}
		
		// Order type and price errors are reported only once the tradable is valid, since prices
		// are checked against it.
		if (isValidTradable(tradable)&&!isValidOrderType(orderType)){
			BulkOrderTextUtil.appendLine(errorBuffer,VALIDATION_ERROR_ORDER_TYPE);
		}
		
		if (isValidTradable(tradable)&&price1Field.isEnabled()&&!BulkOrderValidator.isPriceValid(price1Field.getText(), true, tradable)) {
			BulkOrderTextUtil.appendLine(errorBuffer,VALIDATION_ERROR_PRICE_1);
		}
		
		// The second price counts as required only for order types with multiple prices.
		if (isValidTradable(tradable)&&isValidOrderType(orderType)&&price2Field.isEnabled()&&!BulkOrderValidator.isPriceValid(price2Field.getText(), BulkOrderRequirements.hasMultiplePrices(orderType),tradable)){
			String priceType = VALIDATION_ERROR_PRICE_2;
			BulkOrderTextUtil.appendLine(errorBuffer, priceType);
		}
		
		if (!isValidTraderAccount(traderAccount)){
			BulkOrderTextUtil.appendLine(errorBuffer,VALIDATION_ERROR_ACCOUNT);
		}
		if (!isLotsValid()){
			BulkOrderTextUtil.appendLine(errorBuffer,VALIDATION_ERROR_LOTS);
		}
		
		// Trigger time, GTD and priority are checked only when the order type needs them and their
		// widget is enabled.
		if (BulkOrderRequirements.hasTimes(orderTypeSelection.getOrderType())&&triggerTimeField.isEnabled()){
			if (triggerDate==null){
				BulkOrderTextUtil.appendLine(errorBuffer,VALIDATION_ERROR_TRIGGER_TIME);
			}
		}	
		
		if (BulkOrderRequirements.hasDates(orderTypeSelection.getOrderType())&&gtdSelection.isEnabled()){
			if (gtdDate==null){
				BulkOrderTextUtil.appendLine(errorBuffer,VALIDATION_ERROR_GTD);
			}
		}
		
		if (BulkOrderRequirements.hasRealSyntheticTimes(orderTypeSelection.getOrderType())&&prioritySpinner.isEnabled()){
			if (!priorityValid){
				BulkOrderTextUtil.appendLine(errorBuffer,VALIDATION_ERROR_PRIORITY);
			}
		}
		BulkOrderTextUtil.setHtmlText(errorLabel, errorBuffer);
	}
	
	/**
	 * Both null and the EMPTY placeholder count as no selection; the next two methods follow the
	 * same rule for accounts and order types.
	 */
	public boolean isValidTradable(Tradable tradable2) {
		return tradable2!=null && !tradable2.equals(AnyChoiceUtil.EMPTY_TRADABLE);
	}
	

	public boolean isValidTraderAccount(AbstractTradable2 traderAccount2) {
		return traderAccount2!=null && !traderAccount2.equals(AnyChoiceUtil.EMPTY_TRADER_ACCOUNT);
	}
	
	public boolean isValidOrderType(OrderType orderType) {
		return orderType!=null && !orderType.equals(AnyChoiceUtil.EMPTY_ORDER_TYPE);
	}
	
	/**
	 * Restores the defaults for the next load: instrument flags true, lots and priority
	 * unconfirmed, no account, and investment fields cleared.
	 */
	public void resetState(){
		exchangeValid=true;
		commodityValid=true;
		tradableValid=true;
		lotsValid=false;
		priorityValid=false;
		traderAccount=null;
		
		clearInvestmentFields();
	}

	/**
	 * Assumes the spinner uses a JSpinner.DefaultEditor. The font keeps its style minus bold, so
	 * BOLD|ITALIC (3) becomes ITALIC (2).
	 */
	private void styleSpinnerEditor(JSpinner spinner) {
		JFormattedTextField spinnerField = ((JSpinner.DefaultEditor) spinner
				.getEditor()).getTextField();
		spinnerField.setHorizontalAlignment(SwingConstants.LEFT);
		Font labelFont = spinnerField.getFont();
		spinnerField.setFont(labelFont.deriveFont(labelFont.getStyle()
				& ~Font.BOLD));
	}
	
	/**
	 * Reads the code from a JComboBox selection if the source is a combo box, otherwise from the
	 * text field, and hands it to the OrderHandler.
	 */
	private class InvestmentDecisionComboBoxActionListner implements ActionListener {
		public void actionPerformed(ActionEvent event) {

			Object source = event.getSource();
			String shortCode;
			if (source instanceof JComboBox) {
				JComboBox cb = (JComboBox) source;
				Object newValue = cb.getSelectedItem();
				shortCode = (String) newValue;
			} else {
				// the listener is also attached to the short code text field
				shortCode = ((JTextField) source).getText();
			}
			orderHandler.setInvestmentDecisionShortCode(shortCode);
			
		}
	}
}
