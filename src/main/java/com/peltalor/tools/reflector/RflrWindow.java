/*
 * Hosts the Reflector trading ladder in a managed desktop pane by wiring an OrderHandler, a
 * per-window RflrModel and an RflrPanel together, with a column of side controls and, in JTrader
 * sessions, protection and last-price-stop panels. Construction runs initialize, which registers
 * listeners on the handler and model, selects the tradable and then builds the layout; updateFrame
 * and pack2 unregister those listeners again. Tool property changes toggle which controls are
 * visible. Model events post warnings and refresh the flatten and reverse buttons, and handler
 * events retitle the window and keep the implieds box in step. State is written by saveContent,
 * and loadContent restores it by releasing the old model and running initialize again.
 */
package com.peltalor.tools.reflector;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.ConfigurableStrategy;
import com.peltalor.api.Exchange;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderManager;
import com.peltalor.api.Position;
import com.peltalor.api.PrismTradable;
import com.peltalor.api.ProtectionOrderSpecification;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.jwt.JWTPrivacyPanel;
import com.peltalor.generalgui.jwt.JWTWindowPane;
import com.peltalor.generalgui.ui.comp.AccountSelectionWidget;
import com.peltalor.generalgui.ui.comp.LotsPanel;
import com.peltalor.generalgui.ui.comp.LotsSpinnerWithBigButtons;
import com.peltalor.generalgui.ui.comp.OverLayedIcon;
import com.peltalor.generalgui.ui.comp.PullAllButton;
import com.peltalor.generalgui.ui.comp.ReferenceField;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.selector.TradableListTransferable;
import com.peltalor.generalgui.ui.settings.GUIGeneralSettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.shared.ComponentWhichCanHaveItsTradablesUpdated;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.generalgui.util.EventLogger;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.swingext.PopupToggleButton;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.swingext.layoutmanagers.ProportionalLayout;
import com.peltalor.swingext.layoutmanagers.centredroppable.CentreAndDroppableLayoutConstraints;
import com.peltalor.swingext.layoutmanagers.centredroppable.layout.CentreAndDroppableLayoutManager;
import com.peltalor.tools.reflector.model.ProtectionSettings;
import com.peltalor.tools.reflector.model.RflrModel;
import com.peltalor.tools.reflector.panels.GotoPanel;
import com.peltalor.tools.reflector.panels.HoldStatusPanel;
import com.peltalor.tools.reflector.panels.LastPriceStopsPanel;
import com.peltalor.tools.reflector.panels.PanelListener;
import com.peltalor.tools.reflector.panels.PositionPanel;
import com.peltalor.tools.reflector.panels.ReflectorProtectionPanel;
import com.peltalor.tools.reflector.panels.RightClickMenu;
import com.peltalor.tools.reflector.panels.TickAdjustPanel;
import com.peltalor.util.Message;
import com.peltalor.util.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.event.MouseInputAdapter;

import org.apache.log4j.Logger;

/**
 * Acts as the drop listener of its own DropTarget and as a property listener on both the order
 * handler and its PositionPanel, so the propertyChange method below tells the two sources apart by
 * property name.
 */
public class RflrWindow extends JWTWindowPane implements
		ComponentWhichCanHaveItsTradablesUpdated, DropTargetListener,
		PropertyChangeListener {

	private static final Logger logger = Logger.getLogger(RflrWindow.class);
	/**
	 * Supplies every label, tooltip, icon and dialog text used by the window.
	 */
	private static final ResourceBundle bundle = ResourceBundle
			.getBundle("com.peltalor.generalgui.ui.ui_resources");
	/**
	 * Read for the font that sizes the control column and for the domeOnTop flag that sets the
	 * frozen state.
	 */
	private static final GUIGeneralSettings generalSettings = GUISettings.getGeneralSettings();

	/**
	 * Preference keys shared by saveContent and loadContent; KEY_ORDER_HANDLER and
	 * KEY_PROTECTION_ATTRIBUTES name child nodes, and the others name values stored on the pane's
	 * own node.
	 */
	private static final String KEY_ORDER_HANDLER = "orderHandler";
	private static final String KEY_PROTECTION_ATTRIBUTES = "protectionAttributes";
	private static final String KEY_TRADABLE = "tradable";
	private static final String KEY_COMPACT = "compact";

	private static final String LOTS_KEY = "Lots";
	private static final String IMPLIED_PRICES_KEY = "ImpliedPrices";
	private static final String PRIVACY_KEY = "Privacy";
	/**
	 * On load, these two values go to the model's locks, and also to the ladder panel's hold flags
	 * when compact is set.
	 */
	private static final String HOLD_ORDERS = "HoldOrders";
	private static final String HOLD_PRICES = "HoldPrices";
	private static final String NUMROW_KEY = "NumOfRows";

	private final RflrTool tool;
	private ColorListener colorListener;
	private final EnableControlListener enableControlListener;
	protected RflrPanel rflrPanel;
	private JButton flattenButton;
	private JButton reverseButton;
	private JButton resetButton;
	private JToggleButton domeControlButton;
	/**
	 * Built in buildLayout and kept hidden; it sits EAST of centerPanel with a vertical separator.
	 */
	protected JPanel sideContainer = new JPanel(new BorderLayout(8,4));
	/**
	 * Holds centerPanel at CENTER and, when shown, the protection panel at SOUTH.
	 */
	private JPanel contentPanel = new JPanel( new BorderLayout());
	/**
	 * Outer layout panel holding the options row, ladder, control column and reference row; the
	 * resize listener and updatePanelSize set its preferred size.
	 */
	private JPanel centerPanel = new JPanel(new BorderLayout());
	/**
	 * Ladder area bounds parsed from saved preferences; a positive width overrides the computed
	 * size in updatePanelSize.
	 */
	private Rectangle savedBounds  = null;
	private JPanel controlPanel;
	private PositionPanel positionPanel =null;
	private JCheckBox impliedsCheckBox = null;
	private AccountSelectionWidget accountSelector = null;
	private RflrLotsKeypad lotsKeypad = null;
	private GotoPanel gotoPanel = null;
	private PanelListener sidePanel = null;
	private TickAdjustPanel tradeButtonsPanel = null;
	private HoldStatusPanel domPanel;
	/**
	 * Cleared by the tradable constructors and restored from KEY_COMPACT; when true, loadContent
	 * also pushes the hold flags into the ladder panel.
	 */
	private boolean compact = true;
	private OHPropertyListener orderHandlerListener;
	private PrivacyPanelMouseListener privacyMouseListener;
	private MessageListener messageListener = new MessageListener();
	private RflrModel reflectorModel;
	private RightClickMenu rightClickMenu = null;
	private JLabel referenceLabel;
	private ReferenceField referenceField;
	private JWTPrivacyPanel privacyPanel;
	private DropTarget dropTarget;
	private static final String ACTIVE_DOM_CONTROL_SELECTED = "ACTIVE_DOM_CONTROL_SELECTED";
	private ReflectorProtectionPanel protectionPanel;
	private LastPriceStopsPanel rightPanel;
	private PopupToggleButton expandMenuButton;
	private JCheckBoxMenuItem showProtectionItem;
	private JButton expandButton;
	/**
	 * Shared by all instances: pack2 records the closing window's bounds and ladder size here, and
	 * the next buildLayout consumes and clears them, so a newly opened window takes the place of
	 * the last one closed.
	 */
	private static Rectangle lastLocation = null;
	private static Dimension lastRflrPanelDimention = null;
	private JToggleButton indicativePriceButton;
	private PositionPropertyChangeListener positionListener;
	
	/**
	 * Builds a second window with the same content: this pane's state is written to a temporary
	 * preferences node, loaded into a fresh no-argument instance, and the node is then deleted.
	 * The lock, modal, bounds, title and icon settings are copied across afterwards. A
	 * BackingStoreException is swallowed, so the copy may carry only part of the state. The title
	 * is copied only when loading left the copy without one.
	 */
	@Override
	public ManagedWindow getParentWindow() {
		RflrWindow wnd = new RflrWindow();
		Preferences parentPreferences = Preferences.userRoot().node("tempState");
		try {
			saveState(parentPreferences);
			wnd.loadState(parentPreferences);
			parentPreferences.removeNode();
		} catch (BackingStoreException e) {
		}
		if (wnd != null) {
			wnd.setLocked(isSelected2());
			wnd.setModal(isMaximized());
			wnd.setBounds3(getBoundsRect());
			if (wnd.getTitle() == null) {
				wnd.setTitle(title);
			}
			wnd.setIcon2(getDisplayIcon());
		}
		return wnd;
	}

	/**
	 * Re-measures the control column width after each font change.
	 */
	@Override
	public void setFont(Font f){
		super.setFont(f);
		notifyManager();
	}
	
	/**
	 * Opens a window with no handler or tradable; initialize then falls back to a new
	 * DefaultOrderHandler and that handler's own selected tradable.
	 */
	public RflrWindow(RflrTool tool) {
		this(null, null, tool);
	}

	/**
	 * compact is cleared before initialize builds the layout. The tool-level colour and
	 * enable-control listeners are attached only after initialize has built the panels that their
	 * handlers refer to.
	 */
	public RflrWindow(OrderHandler orderHandler, Tradable tradable,
			final RflrTool tool) {
		this.tool = tool;
		compact = false;
		initialize(orderHandler, tradable);
		colorListener = new ColorListener();
		tool.addColorListener(colorListener);
		updateBackground(tradable);
		enableControlListener = new EnableControlListener();
		tool.addPropertyChangeListener(enableControlListener);
	}
	
	/**
	 * Fixes the control column's preferred width to the width of nine zeros in the general
	 * settings font. The height of 0 does not matter, because BorderLayout stretches a WEST child
	 * to the full height. Does nothing until createControlPanel has built the column.
	 */
	private void notifyManager(){
		if (controlPanel != null) {
			double caculatedWidth = SwingUtilities.computeStringWidth(controlPanel.getFontMetrics(generalSettings.getFont()), "000000000");
			controlPanel.setPreferredSize(new Dimension((int) caculatedWidth, 0));
		}
	}
	
	/**
	 * Used by getParentWindow. Looks up the Reflector tool from the tool bar model and installs a
	 * bare DefaultOrderHandler, but builds no layout; loadContent does that when it runs
	 * initialize.
	 */
	public RflrWindow() {
		tool = (RflrTool) ToolBarModel.getInstance().findTool("Reflector");
		setOrderHandler(new DefaultOrderHandler());
		colorListener = new ColorListener();
		tool.addColorListener(colorListener);
		enableControlListener = new EnableControlListener();
		tool.addPropertyChangeListener(enableControlListener);
	}

	/**
	 * Takes the tradable from the handler's current selection and the tool from the tool bar
	 * model.
	 */
	public RflrWindow(OrderHandler orderHandler) {
		this(orderHandler, orderHandler.getSelectedTradable(),
				(RflrTool) ToolBarModel.getInstance().findTool("Reflector"));
		updateBackground(orderHandler.getSelectedTradable());
	}

	/**
	 * Wires a handler to a new model and builds the whole pane, falling back to a new
	 * DefaultOrderHandler when none is given. loadContent calls this again after updateFrame has
	 * unhooked the previous model, so every listener added here must have a matching removal
	 * there.
	 */
	void initialize(OrderHandler initial, Tradable tradable) {
		if (initial == null) {
			initial = new DefaultOrderHandler();
		}
		setOrderHandler(initial);
		orderHandlerListener = new OHPropertyListener();
		
		getOrderHandler().addPropertyChangeListener(orderHandlerListener);
		getOrderHandler().addPropertyChangeListener(this);
		// Creates a new model on every call; updateFrame disposes the previous one before
		// loadContent runs this again.
		reflectorModel = new RflrModel(initial, tool);
		reflectorModel.addPropertyChangeListener("MESSAGE",messageListener);
		positionListener = new PositionPropertyChangeListener();
		reflectorModel.addPropertyChangeListener("TRADER_POSITION_CHANGE", positionListener);
		reflectorModel.addPropertyChangeListener("TOTAL_POSITION_CHANGE", positionListener);
		reflectorModel.addPropertyChangeListener("TRADABLE_UPDDATED", positionListener);
		final BasicAction s = reflectorModel.getInsideMarketStyleAction();
		getActionMap().put("Style", s);
		getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_I,InputEvent.CTRL_MASK, true), "Style");
		getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_PAUSE,0, true), "Style");
		// An explicit tradable wins; otherwise the handler's current selection is applied again,
		// which also attaches the colour listener to it.
		setTradable((tradable == null) ? getOrderHandler().getSelectedTradable() : tradable);
		buildLayout();
		// The frozen state follows the general domeOnTop flag.
		super.setFrozen(generalSettings.isNamedFlag("domeOnTop"));
		super.setDocked(true);
		final OverLayedIcon overlayedIcon = tool.getOverlayIcon();
		if (overlayedIcon != null) {
			setIcon2(overlayedIcon.getBaseIcon());
		}
		validate();
		// The pane is its own drop listener; drop below accepts lists of tradables.
		dropTarget = new DropTarget(this, this);
		updateTitle();
		updateBackground(tradable);
		// After the tool flags have set the initial visibility, these calls also hide flatten and
		// reverse when the current position is flat.
		setButtonVisibility(flattenButton, tool.isFlattenControlEnabled());
		setButtonVisibility(reverseButton, tool.isReverseControlEnabled());
	}

	/**
	 * Tears the window down. JTrader sessions first stop listening to the handler and hide the
	 * extra panels. Then the model, tool, tradable and mouse listeners are unhooked, the account
	 * selector and handler are disposed, and the drop target is detached. The bounds and ladder
	 * size are stored in the statics for the next window before every child is removed and the
	 * pane leaves its parent.
	 */
	@Override
	public void pack2() {
		
		if (SessionContext.getSessionContext().isJTrader()) {
			reflectorModel.getOrderHandler().removePropertyChangeListener(this);
			setProtectionPanelVisible(false);
			setRightPanelVisible(false);
		}

		// orderHandler is set to null at the end of this block, so a repeated call skips it.
		if (orderHandler != null) {
			updateFrame();
			tool.removeColorListener(colorListener);
			tool.removePropertyChangeListener(enableControlListener);
			accountSelector.dispose();
			orderHandler.removePropertyChangeListener(orderHandlerListener);
			orderHandler.removePropertyChangeListener(this);
			if (orderHandler.getSelectedTradable() != null) {
				orderHandler.getSelectedTradable().removePropertyChangeListener(
						colorListener);
			}
			positionPanel.removeMouseListener(privacyMouseListener);
			messageListener = null;
			colorListener = null;
			privacyMouseListener = null;
			orderHandlerListener = null;
			orderHandler.dispose();
			orderHandler = null;
		}
		
		if (rightClickMenu != null) {
			rightClickMenu.dispose();
		}
		if (dropTarget != null) {
			dropTarget.removeDropTargetListener(this);
		}
		
		rflrPanel.getModel().removePropertyChangeListener(rightClickMenu);	
	    
		dropTarget = null;
		
		// Captured before removeAll tears down the component tree; buildLayout and updatePanelSize
		// of the next window consume these values once.
		lastLocation = getBoundsRect();
		lastRflrPanelDimention = centerPanel.getSize();  
		super.pack2();
		removeAll();
		if (getParent() != null) {
			getParent().remove(this);
		}

	}

	/**
	 * Detaches this pane from the current handler and model, then disposes the model; the handler
	 * itself stays alive. loadContent calls this before running initialize again, so the old model
	 * and its listeners are released before replacements are registered.
	 */
	protected void updateFrame() {
		if (orderHandler != null) {
			orderHandler.removePropertyChangeListener(orderHandlerListener);
			orderHandler.removePropertyChangeListener(this);
		}
		if (reflectorModel != null) {
			reflectorModel.removePropertyChangeListener("TRADER_POSITION_CHANGE", positionListener);
			reflectorModel.removePropertyChangeListener("TOTAL_POSITION_CHANGE", positionListener);
			reflectorModel.removePropertyChangeListener("TRADABLE_UPDDATED", positionListener);
			reflectorModel.removePropertyChangeListener("MESSAGE",messageListener);
			reflectorModel.dispose();
		}
	}

	@Override
	public void addChild2(ManagedWindow child) {
		super.addChild2(child);
		
	}

	/**
	 * Returns the row count of the ladder table model, which is not the visible row count saved
	 * under NUMROW_KEY.
	 */
	public int getRowCount2() {
		return rflrPanel.getModel().getLadderTableModel()
				.getRowCount();
	}

	/**
	 * Set the selected Tradable and add a listener to update the default
	 * background color when it changes.
	 * 
	 * @param tradable
	 */
	protected void setTradable(Tradable tradable) {
		// The colour listener moves from the old tradable to the new one before the handler's
		// selection changes, so only the selected tradable triggers background refreshes.
		if (orderHandler.getSelectedTradable() != null) {
			orderHandler.getSelectedTradable().removePropertyChangeListener(
					colorListener);
		}
		if (tradable != null) {
			tradable.addPropertyChangeListener(colorListener);
		}
		orderHandler.setSelectedTradable(tradable);
		orderHandler.checkDefaultTraderAccount();
		updateBackground(tradable);
	}

	/**
	 * When a tradable is selected, returns a TradingContext of the handler and that tradable,
	 * passing on the copying flag; otherwise defers to the superclass.
	 */
	@Override
	public Object getAttribute(boolean copying) {
		if (orderHandler != null && orderHandler.getSelectedTradable() != null) {
			return new TradingContext(orderHandler, orderHandler.getSelectedTradable(), copying);
		}
		
		return super.getAttribute(copying);
	}

	/**
	 * Colours the control column from the tradable: a PrismTradable gives its colour, a
	 * ConfigurableStrategy gives the colour of its flush result, and anything else, null included,
	 * gives the side container's background. Does nothing until createControlPanel has built
	 * controlPanel.
	 */
	private void updateBackground(Tradable tradable) {
		if (tradable instanceof PrismTradable) {
			final Color temp = ((PrismTradable) tradable).getColour();
			if (controlPanel != null) {
				controlPanel.setBackground(temp);
			}
		} else if (tradable instanceof ConfigurableStrategy) {
			final Color temp = ((ConfigurableStrategy) tradable).flush()
					.getColor();
			if (controlPanel != null) {
				controlPanel.setBackground(temp);
			}
		} else {
			if (controlPanel != null) {
				controlPanel.setBackground(sideContainer.getBackground());
			}
		}
	}

	/**
	 * Must run before createOptionsPanel and createControlPanel, which place the account selector
	 * and the position panel. The window listens for POSITION_CHANGED on the position panel so it
	 * can widen the control column. An account chosen in the widget is pushed into the handler,
	 * and the handler's current account is preselected when it has one.
	 */
	private void createAccountWidgets() {
		positionPanel = new PositionPanel(orderHandler, reflectorModel);
		positionPanel.addPropertyChangeListener("POSITION_CHANGED", this);
		accountSelector = new AccountSelectionWidget(
				bundle.getString("AccountText"), null, orderHandler, false);
		if (orderHandler != null && orderHandler.getSelectedAccount() != null) {
			accountSelector.setSelectedAccount(orderHandler.getSelectedAccount());
		}
		
		accountSelector.addActionListener(
				new ActionListener() {

					public void actionPerformed(ActionEvent e) {
						orderHandler.setSelectedAccount(accountSelector
								.getSelectedAccount());
					}

		});
	
	}
	/**
	 * Assembles the pane. centerPanel gets the options row at NORTH, an inner panel with the
	 * ladder at CENTER, the control column at WEST, the reference row at SOUTH and the hidden side
	 * container at EAST. JTrader sessions also add the pull buttons to the reference row, a
	 * protection panel SOUTH of contentPanel and a last-price-stops panel EAST of the pane, both
	 * hidden. rflrPanel and the account widgets are created first because the options and control
	 * panels use them.
	 */
	private void buildLayout() {
		
		setLayout( new BorderLayout());
		addComponentListener(new ComponentAdapter() {

			
			// On each resize the centre panel's current size becomes its preferred size, so later
			// packs keep the size the user dragged to.
			public void componentResized(ComponentEvent e) {
				centerPanel.setPreferredSize(centerPanel.getSize());
			}
		});
		JPanel controlSideContentPanel = new JPanel(new BorderLayout());

		rflrPanel = new RflrPanel(orderHandler, tool, reflectorModel);

		createAccountWidgets();

		sideContainer.add(new JSeparator(SwingConstants.VERTICAL), BorderLayout.WEST);
		sideContainer.setVisible(false);
		centerPanel.add(sideContainer, BorderLayout.EAST);

		// This local shadows the field; the lines below that write this.centerPanel refer to the
		// outer panel.
		JPanel centerPanel = new JPanel(new BorderLayout());
		centerPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 1));
		centerPanel.add(rflrPanel, BorderLayout.CENTER);
		this.centerPanel.add(centerPanel, BorderLayout.CENTER);
		
		this.centerPanel.add(createOptionsPanel(), BorderLayout.NORTH);
		// Both come from the ladder panel, and createControlPanel places them in the control
		// column.
		sidePanel = rflrPanel.createDisplayListener();
		tradeButtonsPanel = rflrPanel.getTickAdjuster();

		JPanel referencePanel = new JPanel();
		JPanel first = new JPanel();
		referencePanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		referencePanel.setLayout(new BorderLayout());
		referenceLabel = new JLabel(bundle.getString("ReferenceText") + " ");
		referenceLabel.setVisible(tool.isReferenceControlEnabled());
		first.add(referenceLabel);
		referenceField = new ReferenceField(orderHandler);
		referenceField.setMaxLength(25);
		// The field is twice the size on 4K displays; 25 characters is the input limit.
		referenceField.setPreferredSize(IS_4K_DISPLAY ? new Dimension(180, 35) : new Dimension(90,20));
		referenceField.setVisible(tool.isReferenceControlEnabled());
		first.add(referenceField);
		referencePanel.add(first, BorderLayout.WEST);
		controlSideContentPanel.add(referencePanel, BorderLayout.NORTH);
		
		this.centerPanel.add(createControlPanel(), BorderLayout.WEST);
		this.centerPanel.add(controlSideContentPanel, BorderLayout.SOUTH);		
		
		// The expand trigger is added to the reference row but stays hidden until
		// setOrderButtonsVisible shows it.
		JPopupMenu popupShowMenu = createExpandMenu(referencePanel);
		if (SessionContext.getSessionContext().isJTrader()) {
			JPanel centerPanel2 = new JPanel();
			centerPanel2.add(createPullAllButton());
			centerPanel2.add(createPullButton());
			referencePanel.add(centerPanel2, BorderLayout.CENTER); 
			addProtectionMenuItem(popupShowMenu);
			protectionPanel = new ReflectorProtectionPanel(reflectorModel, this);
			rightPanel = new LastPriceStopsPanel(reflectorModel);
			add(rightPanel, BorderLayout.EAST);
			rightPanel.setVisible(false);
			contentPanel.add(protectionPanel, BorderLayout.SOUTH);
			protectionPanel.setVisible(false);
		}
		
		contentPanel.add(this.centerPanel, BorderLayout.CENTER);
		
		add(contentPanel, BorderLayout.CENTER);
		// Consumes the bounds left by the last closed window once, then clears them.
		if (lastLocation != null ) {
			super.setBounds3(lastLocation);
			lastLocation = null;
		}
		updatePanelSize();
		refreshLayout();
		setStandalone(false);
		repaint();
	}
	
	/**
	 * Chooses the ladder area size in rising priority. First comes the pane's preferred size, or
	 * the tool's large size, which is also applied to the pane, when there is none. A saved size
	 * with a positive width overrides that, and the size left by the last closed window overrides
	 * both and is used only once. Example: saved bounds of 400x600 plus a stored last size of
	 * 350x500 gives 350x500.
	 */
	private void updatePanelSize() {
		Dimension calculated = getPreferredSize2();
		if (calculated == null) {
			calculated = tool.getLargeSize();
			super.applySize(calculated);
		}
		if ((savedBounds != null) && (savedBounds.getWidth() > 0d)) {
			calculated = new Dimension((int)savedBounds.getWidth(), (int)savedBounds.getHeight());
		}
		if (lastRflrPanelDimention != null) {
			calculated = lastRflrPanelDimention;
			lastRflrPanelDimention  = null;
		}
		centerPanel.setPreferredSize(calculated);
	}
	
	/**
	 * Returns the exchange of the handler's selected tradable, or null when there is no handler or
	 * no tradable.
	 */
	private Exchange getExchange() {
		Exchange retVal = null;
		OrderHandler orderHandler = getOrderHandler();
		if (orderHandler != null) {
					Tradable tradable = orderHandler.getSelectedTradable();
					if (tradable != null) {
						retVal = tradable.getExchange();
					}
		}
		return retVal;
	}

	/**
	 * True only for exchanges whose behaviour is TDEXPLUS; such exchanges hide indicative-price
	 * centring.
	 */
	private  boolean isTdexPlus() {
		Exchange exchange = getExchange();
		return (exchange != null) && (exchange.getExchangeBehaviour() == Exchange.ExchangeBehaviour.TDEXPLUS);
	}

	/**
	 * Protection is offered only when the exchange returns an order type for code 134; this result
	 * drives the protection menu item and its trigger.
	 */
	private  boolean supportsProtection() {
		Exchange exchange = getExchange();
		return (exchange != null) && exchange.getOrderType(134) != null;
	}

	/**
	 * Needs the tool's centring flag and an exchange other than TDEXPLUS. With no tradable
	 * selected, isTdexPlus is false, so the tool flag alone decides.
	 */
	private boolean isIndicativePriceEnabled() {
		return tool.isIopCenteringEnabled() && !isTdexPlus();
	}
	
	/**
	 * Compares by reference, so only the exact instance selected in the handler counts as
	 * relevant; an equal but distinct Tradable does not.
	 */
	@Override
	protected boolean isTradableRelevant2(Tradable tradable) {
		boolean retVal = false;
		if (orderHandler != null) {
			final Tradable trad = orderHandler.getSelectedTradable();
			if (trad != null && trad == tradable) {
				retVal = true;
			}
		}

		return retVal;
	}
	
	/**
	 * Builds the top row: the implieds box and account selector, then either the pull and pull-all
	 * buttons at weights 25/45/15/15 or, in JTrader, an expand toggle at 25/45/30. The check box
	 * writes to the handler only when its state differs from the handler's, and OHPropertyListener
	 * mirrors IMPLIEDS changes back into the box.
	 */
	private JPanel createOptionsPanel() {
		
		final JPanel optionsPanel = new JPanel(SessionContext.getSessionContext().isJTrader() ? new ProportionalLayout(
				new int[] { 25, 45, 30 }, 5, 2) : new ProportionalLayout(new int[] { 25, 45, 15, 15}, 5, 2));
		optionsPanel.setBorder(BorderFactory.createEmptyBorder(3, 1, 3, 1));
		
		impliedsCheckBox = new JCheckBox(bundle.getString("Implieds"));
		impliedsCheckBox.setOpaque(false);
		impliedsCheckBox.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				if (impliedsCheckBox.isSelected() != orderHandler
						.getImpliedPrices()) {
					orderHandler.setImpliedPrices(impliedsCheckBox
							.isSelected());
				}

			}
		});
				impliedsCheckBox.setSelected(orderHandler.getImpliedPrices());
		optionsPanel.add(impliedsCheckBox);
		optionsPanel.add(accountSelector);
		if (!SessionContext.getSessionContext().isJTrader())
		{
		optionsPanel.add(createPullButton());
		optionsPanel.add(createPullAllButton());
		}
		
		if (SessionContext.getSessionContext().isJTrader())
		{
			JPanel p = new JPanel(new BorderLayout());
			p.add(createExpandToggle(), BorderLayout.EAST);		
			optionsPanel.add(p);
		}
		
		return optionsPanel;
	}

	private class PrivacyPanelMouseListener extends MouseAdapter {
		/**
		 * Any press flips the privacy panel to its position card.
		 */
		public void mousePressed(MouseEvent e) {
			privacyPanel
					.showCard("CARD_POSIT");
		}
	}

	/**
	 * Fills the control column with the centre-and-droppable layout. The lots spinner comes first;
	 * flatten, reverse, the tick adjuster, goto, indicative price, the side display and the active
	 * DOM button follow in slot 7; the position panel goes in slot 1, hold status in slot 8, and
	 * reset and the lots keypad in slot 5. Each control's first visibility follows its tool flag,
	 * and EnableControlListener applies the flags again later. The constraints object is reused,
	 * so each add takes the slot, axis and spacing last assigned.
	 */
	private Container createControlPanel() {
		
		controlPanel = new JPanel( new CentreAndDroppableLayoutManager(7));
		// slot, axis and spacing take the numeric codes of the centre-and-droppable layout
		final CentreAndDroppableLayoutConstraints ccc = new CentreAndDroppableLayoutConstraints(0, 0, 0);
		// Lots spinner
		controlPanel.add(new LotsSpinnerWithBigButtons(orderHandler, false), ccc);
		
		ccc.slot = 7;

		flattenButton = new JButton(bundle.getString("ReflectorFlatten"));
		flattenButton.setMargin(new Insets(0, 0, 0, 0));
		flattenButton.setActionCommand("FLATTEN");
		flattenButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent arg0) {
				flatten();

			}

		});
		ccc.axis = 2;
		controlPanel.add(flattenButton, ccc);
		flattenButton.setVisible(tool.isFlattenControlEnabled());
		
		reverseButton = new JButton(bundle.getString("RfrProtectionReverse"));
		reverseButton.setMargin(new Insets(0, 0, 0, 0));
		reverseButton.setActionCommand("REVERSE");
		reverseButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent arg0) {
				reverse();

			}

		});
		controlPanel.add(reverseButton, ccc);
		
		reverseButton.setVisible(tool.isReverseControlEnabled());
		
		if (tradeButtonsPanel != null) {
			controlPanel.add(tradeButtonsPanel, ccc);
		}
		tradeButtonsPanel.setVisible(tool.isTickSizeControlEnabled());
		
		gotoPanel = new GotoPanel(orderHandler, rflrPanel);
		controlPanel.add(gotoPanel, ccc);
		gotoPanel.setVisible(tool.isGotoControlEnabled());
		
		// A toggle with a label and an arrow icon; its selection drives the model's
		// use-last-traded flag through IndicativePriceItemListener.
		indicativePriceButton = new JToggleButton();
		indicativePriceButton.setLayout(new BorderLayout());
		indicativePriceButton.add(new JLabel(bundle
				.getString("RflrCenterIndicativePrice")),
				BorderLayout.CENTER);
		indicativePriceButton.add((new JLabel(ImageLoader.loadImageFromBundle(
				bundle, "Popright_image"))), BorderLayout.EAST);
		indicativePriceButton.setToolTipText(bundle
				.getString("RflrBtnToolTipIndicativePrice"));
		indicativePriceButton.addItemListener(new IndicativePriceItemListener(reflectorModel));
		indicativePriceButton.setMargin(new Insets(0, 20, 0, 4));
		
		indicativePriceButton.setVisible(isIndicativePriceEnabled());
		
		controlPanel.add(indicativePriceButton, ccc);
		ccc.axis = 1;
		controlPanel.add(sidePanel, ccc);
		addDomButton(ccc);

		ccc.axis = 3;
		
		ccc.slot = 1;
		ccc.axis = 3;
		controlPanel.add(positionPanel, ccc);
		
		ccc.slot = 8;
		domPanel = new HoldStatusPanel(orderHandler,reflectorModel);
		controlPanel.add(domPanel, ccc);
		domPanel.setVisible(tool.isHoldControlEnabled());
		
		positionPanel.setChangeVisible(tool.isChangeControlEnabled());
		
		ccc.slot = 5;
		
		ccc.spacing = 5;
		resetButton = new JButton(bundle.getString("ResetText"));
		resetButton.setMargin(new Insets(0, 0, 0, 0));
		resetButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent arg0) {
				// Reset sets the handler's lot count to zero.
				orderHandler.setLots(0);
			}

		});
		
		ccc.axis = 3;
		controlPanel.add(resetButton, ccc);
		resetButton.setVisible(tool.isResetControlEnabled());
		
		// Releasing the right button anywhere inside the hold status panel, including its
		// children, opens a new RightClickMenu at the pointer, but only while the hold control is
		// enabled. pack2 disposes the most recent menu.
		GuiUtils.addMouseListenerRecursive
		(domPanel, new MouseInputAdapter() {

			
			public void mouseReleased(MouseEvent e) {
				if (e.getButton() == MouseEvent.BUTTON3) {
					if (tool.isHoldControlEnabled()) {
						rightClickMenu = new RightClickMenu(orderHandler, reflectorModel);
						
						rightClickMenu.setVisible(true);
						rightClickMenu.setVisible(true);
						rightClickMenu.show((Component) e.getSource(), e.getX(),e.getY());
					}
				}
			}

		});
		
		// Changes from the keypad reach the handler through the lots property listener;
		// updateLotsKeypad sets its buttons from contract settings.
		lotsKeypad = new RflrLotsKeypad(orderHandler);
		LotsPanel.OrderHandlerLotsPropertyListener lsnr = new LotsPanel.OrderHandlerLotsPropertyListener(orderHandler);
		lotsKeypad.addPropertyChangeListener(lsnr);
		lotsKeypad.setVisible(tool.isLotsKeypadEnabled());
		ccc.axis = 1;
		controlPanel.add(lotsKeypad, ccc);
		// Sets the column width now that the column exists.
		notifyManager();
		return controlPanel;
	}

	/**
	 * Adds the active DOM toggle, whose clicks pass its state to the model. When the handler
	 * already has DOM control selected and the tool enables it, the button starts selected and the
	 * model is told at once. The handler must be a DefaultOrderHandler because of the cast.
	 */
	private void addDomButton(CentreAndDroppableLayoutConstraints ccc){
		domeControlButton = new JToggleButton(bundle.getString("ReflectorActiveDOMButton"));
		domeControlButton.setMargin(new Insets(0, 0, 0, 0));
		domeControlButton.setActionCommand("ReflectorActiveDOMButton");
		domeControlButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				reflectorModel.applyDomeControl(domeControlButton.isSelected());

			}

		});
		controlPanel.add(domeControlButton, ccc);
		domeControlButton.setVisible(tool.isDomeControlEnabled());
		DefaultOrderHandler defaultHandler = (DefaultOrderHandler)orderHandler;
		if (defaultHandler.isDomeControlSelected()
				&& tool.isDomeControlEnabled()) {
			domeControlButton.setSelected(defaultHandler
					.isDomeControlSelected());
			reflectorModel.applyDomeControl(domeControlButton.isSelected());
		}
	}
	
	/**
	 * Acts on the selected account's position in the selected tradable according to the tool's
	 * flatten action. NO_ACTION loads the net size, |buy - open|, into lots. CONFIRM_ACTION asks
	 * before calling revokeOrders, and DIRECT_TRADE calls it at once; failures are shown in a
	 * dialog. Example: buy count 7 and open count 3 load 4 lots. Without a tradable or a position
	 * nothing happens.
	 */
	private void flatten() {

		OrderManager ordManager = SessionContext.getSessionContext()
				.getSession().getOrderManager();
		final Tradable selectedTradable = orderHandler.getSelectedTradable();
		final AbstractTradable2 selectedAccount = orderHandler
				.getSelectedAccount();
		
		if (selectedTradable != null) {
			final Position pos = selectedTradable
					.getBookView(selectedAccount);
			if (pos != null) {
				final int flattenLots = Math.abs(pos.getBuyCount()
						- pos.getOpenCount());
				
				if (tool.getFlattenAction() == RflrTool.TradeAction.NO_ACTION
						&& flattenLots != -1) {
					orderHandler.setLots(flattenLots);
				}

				if (tool.getFlattenAction() == RflrTool.TradeAction.CONFIRM_ACTION) {
					int choice = DialogPane.showConfirmDialog(this, bundle
							.getString("FlattenConfirmation"), bundle
							.getString("Flatten"),
							JOptionPane.OK_CANCEL_OPTION);
					if (choice == JOptionPane.OK_OPTION) {
						try {
							ordManager.revokeOrders(pos,
									selectedAccount);
						} catch (Exception e1) {
							DialogPane.showMessageDialog(this, e1.getMessage());
						}
					}

				}
				
				if (tool.getFlattenAction() == RflrTool.TradeAction.DIRECT_TRADE) {
					try {
						ordManager.revokeOrders(pos,
								selectedAccount);
					} catch (OrderException e1) {
						DialogPane.showMessageDialog(this, e1.getMessage());
					}

				}

			}
		}

	}

	/**
	 * Follows the same pattern as flatten, driven by the reverse action. NO_ACTION loads twice the
	 * net size, so buy 7 and open 3 give 8 lots. CONFIRM_ACTION and DIRECT_TRADE call
	 * reallocateOrders, with or without a confirmation dialog.
	 */
	private void reverse() {

		OrderManager ordManager = SessionContext.getSessionContext()
				.getSession().getOrderManager();
		final Tradable selectedTradable = orderHandler.getSelectedTradable();
		final AbstractTradable2 selectedAccount = orderHandler
				.getSelectedAccount();

		if (selectedTradable != null) {
			final Position pos = selectedTradable
					.getBookView(selectedAccount);
			if (pos != null) {
				final int flattenLots = Math.abs(pos.getBuyCount()
						- pos.getOpenCount());
				

				if (tool.getReverseAction() == RflrTool.TradeAction.NO_ACTION
						&& flattenLots != -1) {
					orderHandler.setLots(flattenLots * 2);
				}

				if (tool.getReverseAction() == RflrTool.TradeAction.CONFIRM_ACTION) {
					int choice = DialogPane.showConfirmDialog(this, bundle
							.getString("ReverseConfirmation"), bundle
							.getString("Reverse"), JOptionPane.OK_CANCEL_OPTION);
					if (choice == JOptionPane.OK_OPTION) {
						try {
							ordManager.reallocateOrders(pos,
									selectedAccount);
						} catch (Exception e1) {
							DialogPane.showMessageDialog(this, e1.getMessage());
						}
					}
				}
				
				if (tool.getReverseAction() == RflrTool.TradeAction.DIRECT_TRADE) {
					try {
						ordManager.reallocateOrders(pos,
								selectedAccount);
					} catch (OrderException e2) {
						DialogPane.showMessageDialog(this, e2.getMessage());
					}
				}
			}
		}

	}

	/**
	 * A popup button whose menu holds every pull action the handler returns, registered with the
	 * event logger as Reflector.Pull. It is created in createOptionsPanel or, in JTrader, in
	 * buildLayout, so a window gets only one.
	 */
	protected PopupToggleButton createPullButton() {
		JPopupMenu popupPullMenu = new JPopupMenu();		
		final BasicAction[] pullActions = orderHandler.getPullActions();
		for (final BasicAction pullAction : pullActions) {
			pullAction.addTo(popupPullMenu);
		}
		
		PopupToggleButton button = new PopupToggleButton(bundle.getString("PullTrades"), null, popupPullMenu);
		button.setAlignment(1);
		button.setAdjustOnResize(true);
		button.setIcon(ImageLoader.loadImageFromBundle(bundle, "Popup_image"));
		button.setMargin(new Insets(0, 0, 0, 0));	
		button.setName("Reflector.Pull");
		EventLogger.getInstance().register(button);
		return button;
	}

	/**
	 * Wraps the handler's PullAllAccountOrders action with the bundle text as its label and
	 * registers it as Reflector.PullAll.
	 */
	protected PullAllButton createPullAllButton() {
		final PullAllButton button = new PullAllButton(orderHandler
				.getAction("PullAllAccountOrders"));
		button.setMargin(new Insets(0, 0, 0, 0));
		button.setText(bundle.getString("PullAllAccountOrders"));
		button.setName("Reflector.PullAll");
		EventLogger.getInstance().register(button);
		return button;
	}

	/**
	 * Creates the expand popup and its hidden trigger on the east side of the given panel. The
	 * menu is returned so that buildLayout can add items to it, and the trigger is kept for
	 * setOrderButtonsVisible.
	 */
	protected JPopupMenu createExpandMenu(JPanel panelChild) {

		JPopupMenu popupShowMenu = new JPopupMenu();
		
		expandMenuButton = new PopupToggleButton("", null, popupShowMenu);
		expandMenuButton.setIcon(ImageLoader.loadImageFromBundle(bundle,
		"Popright_image"));
		expandMenuButton.setAdjustOnResize(true);
		expandMenuButton.setAlignment(4);
		expandMenuButton.setMargin(new Insets(0, 0, 0, 0));
		expandMenuButton.setPreferredSize(IS_4K_DISPLAY ? new Dimension(40, 30) : new Dimension(20, 20));
		expandMenuButton.setVisible(false);
		final JPanel container = new JPanel();
		container.add(expandMenuButton);
		panelChild.add(container, BorderLayout.EAST);
		return popupShowMenu;
	}

	/**
	 * Must run after createExpandMenu, because setOrderButtonsVisible also shows or hides that
	 * trigger according to whether the current exchange supports protection.
	 */
	private void addProtectionMenuItem(JPopupMenu popupShowMenu) {
		showProtectionItem = new JCheckBoxMenuItem(
				new ShowProtectionPanelAction());
		setOrderButtonsVisible(supportsProtection());
		popupShowMenu.add(showProtectionItem);
	}

	/**
	 * Each click inverts the model's amendments flag and passes the result to
	 * setRightPanelVisible, which also swaps the arrow icon.
	 */
	protected JButton createExpandToggle() {
		expandButton = new JButton(); 

		expandButton.setIcon(ImageLoader.loadImageFromBundle(bundle,
				"Popright_image"));

		expandButton.setMargin(new Insets(0, 0, 0, 0));
		expandButton.setPreferredSize(IS_4K_DISPLAY ? new Dimension(40, 30) : new Dimension(20, 20));
		
		expandButton.addActionListener(new ActionListener() {

			
			public void actionPerformed(ActionEvent e) {
				
				boolean right =!reflectorModel.isShowAmendments();

				setRightPanelVisible(right);
			}
		});

		
		
		return expandButton;
	}

	/**
	 * A menu action that inverts the model's offer-visible flag and shows or hides the protection
	 * panel to match; the work is deferred with invokeLater so that it runs after the menu event
	 * completes.
	 */
	private class ShowProtectionPanelAction extends BasicAction {

		private boolean show = true;

		public ShowProtectionPanelAction() {
			super(bundle.getString("RflrSetProtectionLevels"));
		}

		
		public void actionPerformed(ActionEvent e) {
			SwingUtilities.invokeLater(new Runnable() {

				
				public void run() {
					show = !reflectorModel.isOfferVisible();
					reflectorModel.setOfferVisible(show);
					setProtectionPanelVisible(show);
					show = !show;
				}
			});

		}

	}

	private class IndicativePriceItemListener implements ItemListener {
		RflrModel reflectorModel = null;

		public IndicativePriceItemListener(RflrModel reflectorModel) {
			this.reflectorModel = reflectorModel;
		}

		
		/**
		 * Copies the outer toggle's selection into the model's use-last-traded flag on every state
		 * change.
		 */
		public void itemStateChanged(ItemEvent e) {
			reflectorModel.setUseLastTraded(indicativePriceButton
					.isSelected());
		}
	}

	/* Tradable updates */


	public void updateTradable(Tradable tradable) {
		ArrayList<Tradable> tradables = new ArrayList<Tradable>();
		tradables.add(tradable);
		updateTradables(tradables);
		updateBackground(tradable);
	}

	
	/**
	 * Selects each tradable in turn, so the last one in the list ends up selected. An exception
	 * stops the loop and is only logged.
	 */
	public void updateTradables(ArrayList<Tradable> tradables) {

		try {
			for (Tradable tradable : tradables) {
				setTradable(tradable);
			}
		} catch (Exception e) {
			logger.error("Unable to add tradable", e);
		}
	}

	/**
	 * Saves the current state for this pane.
	 */
	protected void saveContent(final Preferences node)
			throws BackingStoreException {
		
		super.saveContent(node);

		final Preferences handlerPreferences = node
				.node(KEY_ORDER_HANDLER);
		// The handler saves into its own child node.
		orderHandler.saveState(handlerPreferences);

		final Tradable selected = orderHandler.getSelectedTradable();
		if (selected != null) {
			// Registers the commodity for preloading and stores the exchange code, which
			// loadContent resolves back through the data source.
			SessionContext.getSessionContext().registerPreload(
					selected.getCommodity2(), selected.getTradableType());
			node.put(KEY_TRADABLE, selected.getExchangeCode());
		}

		node.putBoolean(KEY_COMPACT, compact);
		node.putInt(LOTS_KEY, orderHandler.getLots());
		node.putBoolean(IMPLIED_PRICES_KEY, orderHandler.getImpliedPrices());
		if (privacyPanel != null) {
			node.put(PRIVACY_KEY, privacyPanel.getCurrentCard());
		}

		// The ladder area bounds are stored as a string and parsed into savedBounds on load.
		node.put("rflrPanelSize", Utils.rectangleToString(centerPanel.getBounds()));
		node.putBoolean(HOLD_ORDERS,reflectorModel.isOrderPriceLocked());
		node.putBoolean(HOLD_PRICES,reflectorModel.isAnyLockEnabled());
		node.putInt(NUMROW_KEY, rflrPanel.getVisibleRows());
		node.putBoolean("ShowProtectionPanel", reflectorModel.isOfferVisible());
		node.putBoolean("iopCentering", reflectorModel.isUseLastTraded());
		node.putBoolean("expandright", reflectorModel.isShowAmendments());

		// Only as many profit targets as the cache reports are written, each as ticks and volume.
		// With a count of 2, profit.1.* and profit.2.* are stored and profit.3.* is left out.
		int count = reflectorModel.getDataCache().getNumbOfProfitTargets();
		Preferences protectionNode = node.node(KEY_PROTECTION_ATTRIBUTES);
		protectionNode.putInt("numberOfProfitTargets",count); 
		protectionNode.putBoolean("protect", reflectorModel.isQuantityVisible());
		protectionNode.putInt("lossLimit", reflectorModel.getDataCache().getLossLimit());
		protectionNode.putInt("frequency", reflectorModel.getDataCache().getFrequency());		
		protectionNode.put("stopType", reflectorModel.getDataCache().getStopType().toString());
		if (count >0) {
			int[] volume = reflectorModel.getDataCache().getProtection1();
			protectionNode.putInt("profit.1.ticks", volume[0]);
			protectionNode.putInt("profit.1.volume", volume[1]);
		}
		if (count >1) {
			int[] volume2 = reflectorModel.getDataCache().getProtection2();
			protectionNode.putInt("profit.2.ticks", volume2[0]);
			protectionNode.putInt("profit.2.volume", volume2[1]);
		}

		if (count >2) {
			int[] volume3 = reflectorModel.getDataCache().getProtection3();
			protectionNode.putInt("profit.3.ticks", volume3[0]);
			protectionNode.putInt("profit.3.volume", volume3[1]);
		}
		
		// Requires a DefaultOrderHandler.
		node.putBoolean(ACTIVE_DOM_CONTROL_SELECTED, ((DefaultOrderHandler) orderHandler)
				.isDomeControlSelected());
	}

	/**
	 * Loads the content of this pane.
	 */
	
	protected void loadContent(final Preferences node)
			throws BackingStoreException {
		super.loadContent(node);
		DefaultOrderHandler defaultHandler= ((DefaultOrderHandler) orderHandler);
		
		// The DOM selection is restored only while the tool enables DOM control; otherwise the
		// handler keeps its current value.
		if (tool.isDomeControlEnabled()) {
			defaultHandler.setDomeControlSelected(node.getBoolean(
					ACTIVE_DOM_CONTROL_SELECTED, defaultHandler
					.isDomeControlSelected()));
		}
		
		orderHandler.loadState(node.node(KEY_ORDER_HANDLER));

		String t;
		if ((t = node.get(KEY_TRADABLE, null)) != null) {
			setTradable(SessionContext.getSessionContext()
					.getSession().getDataSource().getTradable(t));
		}
		compact = node.getBoolean(KEY_COMPACT, false);
		// Default lots stay enabled only for a non-negative lot count.
		orderHandler.enableDefaultLots(orderHandler.getLots() >= 0);
		// A missing key parses as 0,0,0,0, and updatePanelSize ignores that zero width.
		savedBounds = Utils.parseRectangle( node.get("rflrPanelSize", "0,0,0,0"));
		// Rebuilds from scratch: the old model is released, then initialize creates a new model
		// and panels for the restored handler and tradable, so the steps below act on the new
		// components.
		updateFrame();
		initialize(orderHandler, orderHandler.getSelectedTradable());
		loadPanelState(node);

		// privacy state
		if (privacyPanel != null) {
			privacyPanel.showCard(node.get(PRIVACY_KEY,
					"CARD_CONTENT"));
		}

		// Implieds default to on and lots to 0 when unset.
		boolean implieds = node.getBoolean(IMPLIED_PRICES_KEY, true);
		orderHandler.setImpliedPrices(implieds);
		rflrPanel.setImpliedPrices(implieds);
		int lots = node.getInt(LOTS_KEY, 0);
		orderHandler.setLots(lots);
		
		// In compact mode the hold flags go to the ladder panel as well as to the model.
		if (compact) {
			rflrPanel.setOrdersOnHold(node.getBoolean(HOLD_ORDERS, true));
			rflrPanel.setLotsOnHold(node.getBoolean(HOLD_PRICES, true));
		}
		
		reflectorModel.setOrderPriceLocked(node.getBoolean(HOLD_ORDERS, true));
		reflectorModel.setLotsPriceLocked(node.getBoolean(HOLD_PRICES, true));
		// Ten visible rows when none are stored.
		rflrPanel.setVisibleRows(node.getInt(NUMROW_KEY, 10));
		loadProtectionAttributes(node);

	}

	protected void init() {

	}

	/**
	 * In JTrader, restores the visibility of the protection and right panels, both hidden by
	 * default, together with the menu check mark. The indicative price toggle is restored in every
	 * session, and its item listener passes the value on to the model.
	 */
	private void loadPanelState(final Preferences node) {
		if (SessionContext.getSessionContext().isJTrader()) {
			boolean show = node.getBoolean("ShowProtectionPanel", false);
			reflectorModel.setOfferVisible(show);
			setProtectionPanelVisible(show);
			showProtectionItem.setSelected(show);
			show = node.getBoolean("expandright", false);
			reflectorModel.setShowAmendments(show);
			setRightPanelVisible(show);
		}

		indicativePriceButton.setSelected(node.getBoolean("iopCentering", false));
	}

	/**
	 * Runs only when the protection panel exists, which means JTrader sessions. A stored stop type
	 * other than STOP's name yields TRAILING_STOP. Profit targets are read up to the stored count
	 * with missing entries as 0, and the panel is then refreshed from the cache.
	 */
	private void loadProtectionAttributes(final Preferences node) {
		if (protectionPanel != null) {
			Preferences protectionNode = node.node(KEY_PROTECTION_ATTRIBUTES);		
			ProtectionSettings pr = reflectorModel.getDataCache();
			reflectorModel.setQuantityVisible(protectionNode.getBoolean("protect", false));
			pr.setLossLimit(protectionNode.getInt("lossLimit",0));
			pr.setFrequency(protectionNode.getInt("frequency",0));
			pr.setStopType(
					(protectionNode.get("stopType","STOP").equals(ProtectionOrderSpecification.StopType.STOP.toString()))? 
							ProtectionOrderSpecification.StopType.STOP: ProtectionOrderSpecification.StopType.TRAILING_STOP);
			int count = protectionNode.getInt("numberOfProfitTargets",0);
			pr.setNumbOfProfitTargets(count);
			
			if (count >0) {			
				int value1 = protectionNode.getInt("profit.1.ticks", 0);
				int value2 = protectionNode.getInt("profit.1.volume", 0);
				pr.setProtection1(new int [] {value1, value2});
			}
			
			if (count > 1) {
				int value1 = protectionNode.getInt("profit.2.ticks", 0);
				int value2 = protectionNode.getInt("profit.2.volume", 0);
				pr.setProtection2(new int[] {value1, value2});
			}
			
			if (count > 2) {
				int value1 = protectionNode.getInt("profit.3.ticks", 0);
				int value2 = protectionNode.getInt("profit.3.volume", 0);
				pr.setProtection3(new int[] {value1, value2});
			}
			
			protectionPanel.updateFromModel();
		}
	}

	
	/**
	 * Drag feedback is not handled; only drop acts.
	 */
	public void dragEnter(DropTargetDragEvent dtde) {

	}

	
	public void dragOver(DropTargetDragEvent dtde) {

	}

	
	public void dropActionChanged(DropTargetDragEvent dtde) {

	}

	
	public void dragExit(DropTargetEvent dte) {

	}

	/**
	 * Set the initial or selected tradable to a tradable that a user has
	 * dropped on this window after a Tradable Drag and Drop operation.
	 */
	
	public void drop(DropTargetDropEvent dtde) {
		// The transfer data must be a list of tradables in the PATS tradable flavour;
		// updateTradables selects them in order and leaves the last one selected.
		dtde.acceptDrop(DnDConstants.ACTION_COPY);
		final Transferable transferable = dtde.getTransferable();
		final DataFlavor flavour = TradableListTransferable.PATS_TRADABLE_FLAVOUR;

		ArrayList<Tradable> tradables;

		try {
			tradables = (ArrayList<Tradable>) transferable
					.getTransferData(flavour);
		} catch (UnsupportedFlavorException e) {
			logger.debug("This is a not a valid drop target");
			return;
		} catch (IOException e) {
			logger.error("Error getting transfer data", e);
			return;
		}
		updateTradables(tradables);
		dtde.dropComplete(true);
	}

	/**
	 * Uses the value as the lot count while the ladder table has the focus.
	 */
	@Override
	public void setLayer(int layer) {
		// Any other focus owner leaves the lot count untouched.
		if (KeyboardFocusManager.getCurrentKeyboardFocusManager()
				.getFocusOwner() instanceof RflrTable) {
			orderHandler.setLots(layer);
		}
	}

	/**
	 * Formats the ReflectorTitle pattern with the tradable's full display name, or with an empty
	 * string when none is selected, then recolours the control column.
	 */
	private void updateTitle() {
		
		if (orderHandler == null) return;

		Tradable t = orderHandler.getSelectedTradable();
		setTitle(MessageFormat.format(bundle
				.getString("ReflectorTitle"), (t == null) ? "" : t
				.getFullDisplayName()));
		updateBackground(orderHandler.getSelectedTradable());
	}

	//
	// Listeners
	//
	class OHPropertyListener implements PropertyChangeListener {
		
		/**
		 * A selectedTradable event drops the colour listener from the old tradable, retitles the
		 * window and reloads the keypad buttons for the new contract. An IMPLIEDS event copies the
		 * new value into the check box only when it differs from the box's state.
		 */
		public void propertyChange(PropertyChangeEvent evt) {
			if (evt.getPropertyName().equals("selectedTradable")) {
				onSelectedTradableChanged(evt);
				updateTitle();
				updateLotsKeypad();
			}
			else 
				if (evt.getPropertyName().equals("IMPLIEDS")) {
					Boolean axis = (Boolean)evt.getNewValue();
					if ((impliedsCheckBox != null) && 
							(axis.booleanValue() != impliedsCheckBox.isSelected())) {
						impliedsCheckBox.setSelected(axis);
					}
				}	
		}
	}

	/**
	 * Only unhooks the old tradable; setTradable attaches to the new one.
	 */
	protected void onSelectedTradableChanged(PropertyChangeEvent evt) {
		Tradable t = (Tradable)evt.getOldValue();
		if (t != null) {
			t.removePropertyChangeListener(colorListener);
		}
	}

	/**
	 * Applies the contract-specific lot buttons for the selected tradable; it is skipped before
	 * the keypad exists or once pack2 has cleared the handler.
	 */
	private void updateLotsKeypad() {
		if (lotsKeypad != null && orderHandler != null) {
			lotsKeypad.applyContractSettings(GUISettings.getContractSettings().getLotsButtons(orderHandler.getSelectedTradable()));
		} 
	}

	@Override
	public String getHelpId() {
		return "Reflector";
	}

	private class MessageListener implements PropertyChangeListener {
		/**
		 * Posts each MESSAGE value from the model as a warning attached to this window.
		 */
		public void propertyChange(PropertyChangeEvent evt) {
			MessagePoster.postComponentMessage(
					(String) evt.getNewValue(),
					Message.MessageSeverity.WARN, RflrWindow.this);
		}
	}
	
	private class PositionPropertyChangeListener implements PropertyChangeListener {

		
		/**
		 * Every trader-position, total-position or tradable update from the model re-evaluates
		 * flatten and reverse visibility.
		 */
		public void propertyChange(PropertyChangeEvent evt) {
			setButtonVisibility(flattenButton, tool.isFlattenControlEnabled());
			setButtonVisibility(reverseButton, tool.isReverseControlEnabled());
		}
	}
	
	//
	// Shows the button only when it is enabled and the position is not flat.
	//
	
	private void setButtonVisibility(JButton button, boolean b) {
		// Ask the tradable if we are + or -
		final Tradable selectedTradable = orderHandler.getSelectedTradable();
		final AbstractTradable2 selectedAccount = orderHandler.getSelectedAccount();

		if (selectedTradable != null && selectedAccount != null)
		{
		// Example: with the control enabled, a buy count of 5 and an open count of 5 net to 0, so
		// the button hides; a buy count of 6 shows it.
		final Position pos = selectedTradable
				.getBookView(selectedAccount);
		if (button != null) {
			// Without an account or tradable the visibility is left unchanged; with them, the
			// button is shown only when enabled and the net position is not 0, and hidden as flat
			// when getBookView has no position, which flatten and reverse then pass over.
			button.setVisible(b && pos != null && pos.getBuyCount() - pos.getOpenCount() != 0); 
		}
		}
	}
	
	private class ColorListener implements PropertyChangeListener {
		
		/**
		 * Fires for tool colour changes and for any property change of the selected tradable; it
		 * refreshes the ladder indicators and the control column colour.
		 */
		public void propertyChange(PropertyChangeEvent evt) {
			rflrPanel.refreshIndicators();			
			updateBackground(orderHandler.getSelectedTradable());
			repaint();
		}
	}

	private class EnableControlListener implements PropertyChangeListener {
		/**
		 * Reacts only to ENABLE_CONTROL_PROPERTY_CHANGE and applies each tool flag to its control
		 * again. Every control is null-checked because the no-argument constructor registers this
		 * listener before any controls exist.
		 */
		public void propertyChange(PropertyChangeEvent evt) {
			if (evt.getPropertyName().equals(
					"ENABLE_CONTROL_PROPERTY_CHANGE")) {
				
				if (flattenButton != null) {
					setButtonVisibility(flattenButton, tool.isFlattenControlEnabled());
				}
				
				if (reverseButton != null) {
					setButtonVisibility(reverseButton, tool.isReverseControlEnabled());
				}				
				
				if (lotsKeypad != null) {
					lotsKeypad.setVisible(tool.isLotsKeypadEnabled());
				}
				
				if (resetButton != null) {
					resetButton.setVisible(tool.isResetControlEnabled());
				}
				
				if (tradeButtonsPanel != null) {
					tradeButtonsPanel.setVisible(tool.isTickSizeControlEnabled());
				}
				
				if (gotoPanel != null) {
					gotoPanel.setVisible(tool.isGotoControlEnabled());
				}
				
				if (accountSelector != null) {
					accountSelector.setVisible(tool.isAccountControlEnabled());
				}							
				
				if (domPanel != null) {
					domPanel.setVisible(tool.isHoldControlEnabled());
				}
				if (positionPanel != null) {
					positionPanel.setChangeVisible(tool.isChangeControlEnabled());
				}
			
				if (referenceField != null) {
					referenceLabel.setVisible(tool.isReferenceControlEnabled());
					referenceField.setVisible(tool.isReferenceControlEnabled());
				}
				
				// When DOM control is switched on, the tool is told the button's current
				// selection, and when it is switched off while the button is shown, the tool is
				// told false. The test uses the button's previous visibility, so repeated events
				// with the same flag fire nothing.
				if (domeControlButton != null) {
					if (tool.isDomeControlEnabled() && !domeControlButton.isVisible()) {
						tool.fireDomControlPropertyChange(domeControlButton
								.isSelected());
					} else if (!tool.isDomeControlEnabled()
							&& domeControlButton.isVisible()) {
						tool.fireDomControlPropertyChange(false);
					}

					domeControlButton.setVisible(tool.isDomeControlEnabled());
				}

				if (indicativePriceButton != null) {
					indicativePriceButton.setVisible(isIndicativePriceEnabled());
				}
					
				revalidate();
				repaint();
			}
		}
	}

	
	/**
	 * Handles events from two sources. A handler selectedTradable event in JTrader shows the
	 * protection controls when the new exchange supports protection and hides the panel when it
	 * does not. A POSITION_CHANGED event from the position panel widens the control column when
	 * the formatted position changes length. Example: going from 999 to 1000 changes 3 characters
	 * to 4 and triggers a resize.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		final String name = evt.getPropertyName();

		if (name == "selectedTradable") {

			boolean visible = supportsProtection();
			if (SessionContext.getSessionContext().isJTrader()) {
				setOrderButtonsVisible(visible);
				
				if (!visible) {
					showProtectionItem.setSelected(visible);
					setProtectionPanelVisible(visible);
				}
				
				// The window bounds are saved and restored around hiding the right panel, so the
				// window keeps its size.
				Component c = GuiUtils.getWindowAncestor(contentPanel);
				Rectangle r = c.getBounds();
				setRightPanelVisible(false);
				c.setBounds(r);
				c.revalidate();
			}
		}
		else 
		if ("POSITION_CHANGED".equalsIgnoreCase(name)) {
			String newS = String.valueOf(evt.getNewValue());
			String oldS = String.valueOf(evt.getOldValue());
			if (newS.length() != oldS.length()) {
				resizeForWidth(SwingUtilities.computeStringWidth(positionPanel.getPositionFontMetrics(), newS));
			}
		}
}

	/**
	 * Grows the control column to the given width, never below its current width, and widens the
	 * enclosing frame by the same amount before packing it. Example: with a column of 80 px, a
	 * suggested width of 95 and a frame 600 wide, the column becomes 95 and the frame 615. The
	 * window ancestor must be a JFrame.
	 */
	private void resizeForWidth(double suggestedWidth){
		Component c = GuiUtils.getWindowAncestor(contentPanel);
		if (c != null) {
			Dimension suggestedDimention = c.getSize();
			double newWidth = (suggestedWidth > controlPanel.getWidth() ? suggestedWidth : controlPanel.getWidth());
			Dimension originalDimension = controlPanel.getSize();
			controlPanel.setPreferredSize(new Dimension((int)newWidth,0));
			double widthToset = suggestedDimention.getWidth()+ (newWidth - originalDimension.getWidth());
			c.setPreferredSize(new Dimension((int)widthToset, (int)suggestedDimention.getHeight()));
			c.revalidate();
			((JFrame) c).pack();
		}
	}
	/**
	 * Needs both showProtectionItem and expandMenuButton, and those are built only in JTrader
	 * sessions.
	 */
	private void setOrderButtonsVisible(boolean visible) {
		showProtectionItem.setVisible(visible);
		expandMenuButton.setVisible(visible);
	
	}

	
	/**
	 * Does nothing outside JTrader, where rightPanel is never built. Otherwise it keeps the
	 * model's amendments flag, the panel's visibility and the expand arrow in step, pointing left
	 * when open and right when closed, then lays out again.
	 */
	private void setRightPanelVisible(boolean show) {
		if (rightPanel != null && reflectorModel != null) {
			rightPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
			reflectorModel.setShowAmendments(show);
			rightPanel.setVisible(show);
			if (show) {
				expandButton.setIcon(ImageLoader.loadImageFromBundle(bundle,
						"Popleft_image"));
			} else {
				expandButton.setIcon(ImageLoader.loadImageFromBundle(bundle,
						"Popright_image"));
			}
			refreshLayout();
		}
	}

	/**
	 * Keeps the model's offer-visible flag in step with the panel, and adds the panel to or
	 * removes it from contentPanel's SOUTH slot before laying out again.
	 */
	private void setProtectionPanelVisible(boolean visible) {
		if (protectionPanel != null && reflectorModel != null) {
			reflectorModel.setOfferVisible(visible);
			protectionPanel.setVisible(visible);
			if (!visible) {
				contentPanel.remove(protectionPanel);
			} else if (visible){
				contentPanel.add(protectionPanel, BorderLayout.SOUTH);
			}	
			refreshLayout();
		}

	}
	
	/**
	 * Lays out this pane and asks for a repack, so that size changes reach the window.
	 */
	private void refreshLayout() {
		doLayout();
		requestPack();
	}
	
	
	protected String getDefaultName() {
		return "Reflector";
	}
}
