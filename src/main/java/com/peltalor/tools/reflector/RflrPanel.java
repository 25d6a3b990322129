/*
 * Builds the Swing price-ladder panel: an upper ladder table and a lower volume table around a
 * splitter, with pull, market and dime buttons, two one-bar sentiment charts, tick scroll buttons,
 * a market indicator and an optional side scroll pane. The panel listens as a
 * PropertyChangeListener to the model, the order handler, the tool, the volume colour settings and
 * the GUI settings, and `propertyChange` picks a reaction by event source and then by property
 * name. Scrolling changes the row offset or row unit of `PricesPanelLayout` and then calls
 * `layoutContainer`; the recentre and tick buttons, the mouse wheel and `AutoScrollTimer` all
 * follow that pattern. An order drag runs in a fixed sequence: `onColumnsResized` opens a dime
 * popup, `onTableLoaded` tracks the pointer and starts or stops auto-scrolling, the scroll methods
 * move the popup's price, and `onRowSelected` closes it and may amend the order.
 */
package com.peltalor.tools.reflector;

import com.peltalor.api.Price;
import com.peltalor.api.RoundingMode;
import com.peltalor.api.Side;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.jwt.JWTChart;
import com.peltalor.generalgui.jwt.chart.AbstractPlotModel;
import com.peltalor.generalgui.jwt.chart.ChartException;
import com.peltalor.generalgui.jwt.chart.PlotModel;
import com.peltalor.generalgui.jwt.chart.XAxis;
import com.peltalor.generalgui.jwt.chart.YAxis;
import com.peltalor.generalgui.ui.comp.button.PatsButton;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.shared.PriceUtils;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.swingext.RepeatButtonModel;
import com.peltalor.swingext.ResourceIcon;
import com.peltalor.tools.reflector.model.DomeLadderModel;
import com.peltalor.tools.reflector.model.OrderGroup;
import com.peltalor.tools.reflector.model.OrderLadderModel;
import com.peltalor.tools.reflector.model.OrderLadderModel2;
import com.peltalor.tools.reflector.model.OrderPositionListener;
import com.peltalor.tools.reflector.model.PriceLadderModel;
import com.peltalor.tools.reflector.model.RflrModel;
import com.peltalor.tools.reflector.panels.DomeSplitter;
import com.peltalor.tools.reflector.panels.RflrMarketIndicatorModel;
import com.peltalor.util.Disposable;
import com.peltalor.util.font.FontFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Logger;

/**
 * Reflector DOME panel: price ladder tables, volume charts and tick controls.
 */
public class RflrPanel extends JPanel implements ReflectorTableListener, Disposable, MouseWheelListener, PropertyChangeListener {
	public static final String COPYRIGHT = "Copyright (c) Example Vendor Ltd 2000-2005";
	private static final Logger logger = Logger.getLogger(RflrPanel.class);
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	/**
	 * Chart bar background colours read once in the constructor; `updateColors` later reads the
	 * settings directly, so these are only used for the initial chart colours.
	 */
	private GUIColor offerBackgroundColor;
	private GUIColor bidBackgroundColor;
	
	private ResourceIcon cancelIcon = ImageLoader.loadImageFromBundle(bundle, "Cancel_image");

	/**
	 * Only the top and bottom values are used: each one is the height in pixels of the strip near
	 * the splitter where dragging starts auto-scrolling.
	 */
	private static final Insets SCROLL_INSETS = new Insets(20, 20, 20, 20);
	/**
	 * Auto-scroll states passed to `AutoScrollTimer.setAutoScrolling`; any value above zero counts
	 * as scrolling, and zero stops the timer.
	 */
	public static final int AUTOSCROLL_INACTIVE = 0;
	public static final int AUTOSCROLL_UP = 1;
	public static final int AUTOSCROLL_DOWN = 2;
	public static final String MORE_ROWS = "MORE_ROWS";
	public static final String LESS_ROWS = "LESS_ROWS";
	private static final Icon TICK_UP_ICON = ImageLoader.loadImageFromBundle(bundle, "DOMEUp_image");
	private static final Icon TICK_DOWN_ICON = ImageLoader.loadImageFromBundle(bundle, "DOMEDown_image");
	private static final Icon TICK_RECENTER_ICON = ImageLoader.loadImageFromBundle(bundle, "DOMERecenter_image");

	private static final String BID_LABEL = bundle.getString("DOMEBidHeader");
	private static final String OFFER_LABEL = bundle.getString("DOMEOfferHeader");

	/**
	 * Created near the end of the constructor and set to null by `dispose`, so every handler that
	 * uses it assumes the panel has not been disposed.
	 */
	private AutoScrollTimer autoScrollTimer;

	private OrderHandler orderHandler;

	private ComponentListener componentListener = new RflrComponentListener();
	private PropertyChangeListener sentimentListener = new SentimentTableModelListener();
	
	/**
	 * The upper table shows the ladder model and the lower table shows the volume model; both use
	 * the same column order, which `setSide` sets.
	 */
	private RflrTable upperTable;
	private RflrTable lowerTable;
	/**
	 * Both hidden tables share the depth table model and keep only its centre column; `showPopup`
	 * sets the model's side before it shows one of them.
	 */
	private RflrTable upperHiddenTable;
	private RflrTable lowerHiddenTable;
	private RflrTable popupTable;	// seperate, additional panel for inside market values

	/**
	 * Dime popups are created on first use, one per side, and are reused for later drags until
	 * `dispose`.
	 */
	private DimePopup buyDimePopup;
	private DimePopup sellDimePopup;
	/**
	 * Non-null only while an order drag is in progress; the drag handlers return early or skip
	 * their work when it is null, and `onRowSelected` clears it.
	 */
	private DimePopup activeDimePopup;

	private RflrModel model;

	private JPanel topLeftPanel;
	private JButton bidPullButton;
	/**
	 * Package-private so that code in the same package can reach the splitter; its preferred
	 * height follows the market indicator size setting.
	 */
	DomeSplitter domeSplitter;

	private JPanel topCenterPanel;
	private JPanel bottomCenterPanel;
	private JPanel topRightPanel;
	private JButton offerPullButton;
	private JPanel bottomLeftPanel;
	private JPanel bottomRightPanel;
	/**
	 * Starts at -1 so the first `setSide` call always passes its change test, whatever side is
	 * configured.
	 */
	private int currentSide = -1;
	private OrderPopup orderPopup;
	/**
	 * Public BorderLayout holder: the market indicator goes in West and the side scroll pane goes
	 * in East.
	 */
	public JPanel rightSidePanel;

	private Font font= FontFactory.getDefaultFont();

	private JButton bidDimeButton = null;
	private JWTChart bidChart = null;
	private JButton offerDimeButton = null;
	private JWTChart offerChart = null;

	/**
	 * One-value plot models that feed the bid and offer volume charts; `updateSentiment` writes
	 * percentages into them.
	 */
	private BidSentiment bidSentiment = new BidSentiment();
	private OfferSentiment offerSentiment = new OfferSentiment();

	/**
	 * Owns the row offset and row unit that every scroll and resize path in this panel changes.
	 */
	private PricesPanelLayout layout;
	private RflrTool tool;

	/**
	 * Added to or removed from `rightSidePanel` when the tool's market indicator setting changes.
	 */
	private com.peltalor.tools.reflector.panels.MarketIndicator marketIndicator;

	/**
	 * Created lazily by `getTickAdjuster`; some `propertyChange` branches call it directly.
	 */
	private com.peltalor.tools.reflector.panels.TickAdjustPanel tickAdjuster;
	private JButton bidMarketButton;
	private JButton offerMarketButton;

	/**
	 * The construction order matters: tables must exist before `initButtons` takes actions from
	 * them, and the buttons and charts must exist before the volume panels and top panels use
	 * them.
	 */
	RflrPanel(OrderHandler orderHandler, RflrTool ref, RflrModel refModel) {
		bidBackgroundColor = RflrTool.VOLUME_BID_BACKGROUND;
		offerBackgroundColor = RflrTool.VOLUME_OFFER_BACKGROUND;
		// Each of these colour objects reports changes to `propertyChange`, which recognises them
		// by identity and calls `updateColors`.
		RflrTool.VOLUME_OFFER_FOREGROUND.addPropertyChangeListener(this);
		RflrTool.VOLUME_OFFER_BACKGROUND.addPropertyChangeListener(this);
		RflrTool.VOLUME_BID_FOREGROUND.addPropertyChangeListener(this);
		RflrTool.VOLUME_BID_BACKGROUND.addPropertyChangeListener(this);

		this.orderHandler = orderHandler;
		this.tool = ref;
		this.model = refModel;
		// Events from the tool, the order handler and the model all arrive in the same
		// `propertyChange` and are told apart by `evt.getSource()`.
		ref.addPropertyChangeListener(this);
		orderHandler.addPropertyChangeListener(this);
        refModel.addPropertyChangeListener(this);

		putClientProperty("ButtonMarginProperty", GuiUtils.getNoMargin());
		putClientProperty("DisplayActionTextProperty", Boolean.FALSE);

		// A value of 0 puts bids on the left; `setSide` treats any other value as offers on the
		// left.
		int displayMode = GUISettings.getDisplaySettings().getDomeBidOfferLocation();
		// Both visible tables register this panel as their cell listener, so clicks, drags and row
		// overflow come back through the `ReflectorTableListener` callbacks below.
		upperTable = new RflrTable(displayMode, refModel.getLadderTableModel(), orderHandler);
		upperTable.setName("Upper Panel");
        upperTable.addCellListener(this);
		lowerTable = new RflrTable(displayMode, refModel.getVolumeTableModel(), orderHandler);
		lowerTable.setName("Lower Panel");
		lowerTable.addCellListener(this);
		// hidden tables, shown inside the order popup
		upperHiddenTable = new RflrTable(displayMode, refModel.getDepthTableModel(), orderHandler);
		// Without a header, the popup shows only the price rows.
		upperHiddenTable.setTableHeader(null);
        upperHiddenTable.addCellListener(this);
		lowerHiddenTable = new RflrTable(displayMode, refModel.getDepthTableModel(), orderHandler);
		lowerHiddenTable.setTableHeader(null);
		lowerHiddenTable.addCellListener(this);

		// keep only the centre column in the hidden tables
		removeHiddenColumns(upperHiddenTable);
		removeHiddenColumns(lowerHiddenTable);

		// Creates the charts, the pull buttons and the dime buttons; the volume panels built next
		// add the dime buttons and charts by reference.
		initButtons();

        model.addPropertyChangeListener(sentimentListener);

		// Reads the first visible column of the hidden table after columns were removed; when it
		// maps to model column 4, the bottom panels are built in mirrored order.
		boolean swapped = (upperHiddenTable.convertColumnIndexToModel(0) == 4);

		if (swapped) {
			bottomLeftPanel = buildOfferVolumePanel(true);
			bottomRightPanel = buildBidVolumePanel(true);
		} else {
			bottomLeftPanel = buildBidVolumePanel(false);
			bottomRightPanel = buildOfferVolumePanel(false);
		}

		// The initial row unit comes from the reflector row count in the display settings;
		// Ctrl+wheel and the row buttons change it later.
		layout = new PricesPanelLayout(this);
		layout.setRowUnit(GUISettings.getDisplaySettings().getReflectorRowCount());
		setLayout(layout);

		topLeftPanel = new JPanel(new GridLayout(1, 2));
		// Market buttons exist only for a JTrader session; their label, colour and action depend
		// on whether bids are on the left.
		if (SessionContext.getSessionContext().isJTrader()) {
			bidMarketButton = createBidMarketButton(displayMode == 0 );
			topLeftPanel.add(bidMarketButton);
		}
		topLeftPanel.add(bidPullButton);
		add(topLeftPanel, PricesPanelLayout.TOP_LEFT_COMPONENT);

		topRightPanel = new JPanel(new GridLayout(1, 2));
		topRightPanel.add(offerPullButton);
		if (SessionContext.getSessionContext().isJTrader()) {
			offerMarketButton = createOfferMarketButton(displayMode == 0 );
			topRightPanel.add(offerMarketButton);
		}
		add(topRightPanel, PricesPanelLayout.TOP_RIGHT_COMPONENT);

		// Because `currentSide` starts at -1, this call always runs: it replaces the bottom panels
		// built above, re-adds them, and sets both tables' column order for the configured side.
		setSide(displayMode);

		// The final argument gives the indicator an initial size of 6; `updateDomeSize` may change
		// it shortly after.
		marketIndicator = new com.peltalor.tools.reflector.panels.MarketIndicator(
			new RflrMarketIndicatorModel(refModel),
			RflrTool.MARKET_INDICATOR_RAISING.getColor(),
			RflrTool.MARKET_INDICATOR_FALLING.getColor(),
			6);

        //Allow quantities and depth value to be shown
        rightSidePanel = new JPanel();
        rightSidePanel.setLayout(new BorderLayout());
        add(rightSidePanel, PricesPanelLayout.RIGHT_SIDE_COMPONENT);

        // Added only when enabled; the `MARKET_INDICATOR_ENABLED` branch of `propertyChange` adds
        // or removes it later.
        if (ref.isMarketIndicatorEnabled())
        	rightSidePanel.add(marketIndicator, "West");

		add(upperTable, PricesPanelLayout.CENTER_UPPER_COMPONENT);
		// `updateDomeSize` uses both the splitter and `marketIndicator`, so it must come after
		// both are created.
		domeSplitter = new DomeSplitter(ref, refModel);
		updateDomeSize();
		add(domeSplitter, PricesPanelLayout.CENTER_MIDDLE_COMPONENT);

		topCenterPanel = new JPanel(new GridLayout(1, 2));
		// The tick button is registered as an order listener on both ladder models so it can
		// highlight when orders lie beyond the rows on screen.
		JButton upButton = new TickButton(true); // top button up

		refModel.getLadderTableModel().addOrderListener((OrderPositionListener) upButton);
		refModel.getVolumeTableModel().addOrderListener((OrderPositionListener) upButton);
		upButton.setMargin(new Insets(1, 1, 1, 1));
		upButton.setIcon(TICK_UP_ICON);
		topCenterPanel.add(upButton);
		JButton upRecenterButton = new JButton();
		upRecenterButton.setMargin(new Insets(1, 1, 1, 1));
		upRecenterButton.setIcon(TICK_RECENTER_ICON);
		// Recentring resets the row offset and lays out at once instead of waiting for a
		// revalidate.
		upRecenterButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				layout.resetRowOffset();
				layout.layoutContainer(RflrPanel.this);
			}
		}
			);
		topCenterPanel.add(upRecenterButton);
		add(topCenterPanel, PricesPanelLayout.TOP_CENTER_COMPONENT);

		bottomCenterPanel = new JPanel(new GridLayout(1, 2));
		TickButton downButton = new TickButton(false); // bottom button, 'down'

		refModel.getLadderTableModel().addOrderListener((OrderPositionListener) downButton);
		refModel.getVolumeTableModel().addOrderListener((OrderPositionListener) downButton);

		bottomCenterPanel.add(downButton);
		JButton downRecenterButton = new JButton();
		downRecenterButton.setMargin(new Insets(1, 1, 1, 1));
		downRecenterButton.setIcon(TICK_RECENTER_ICON);
		downRecenterButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				layout.resetRowOffset();
				layout.layoutContainer(RflrPanel.this);
			}
		}
			);
		bottomCenterPanel.add(downRecenterButton);

		add(bottomCenterPanel, PricesPanelLayout.BOTTOM_CENTER_COMPONENT);

		add(lowerTable, PricesPanelLayout.CENTER_LOWER_COMPONENT);
		add(bottomLeftPanel, PricesPanelLayout.BOTTOM_LEFT_COMPONENT);
		add(bottomRightPanel, PricesPanelLayout.BOTTOM_RIGHT_COMPONENT);

		// A "DOME" settings change makes `propertyChange` call `setSide` and then `updateColors`.
		GUISettings.getSettings().addSettingsListener("DOME", this);
		
		// Runs only after the tables, buttons and listeners above are attached.
		refModel.init(); // Populate the model

		addMouseWheelListener(this);

		// Created here, after the tables that call back into drag handling.
		autoScrollTimer = new AutoScrollTimer();

		addComponentListener(componentListener);
		
		refreshTables();
		
		updateColors();
		
		// The side pane may already be requested by the model at construction; later changes go
		// through the "insidemarketstyle" event.
		if (refModel.getInsideMarketStyle() == InsideMarketStyle.IN_SIDE_PANEL)
			showSideScrollPane();
	}

	/**
	 * Reuses the existing button if there is one, so the button stays where it was added. With
	 * bids on the left, the right-hand button acts as an offer-market button in red; otherwise it
	 * acts as a bid-market button in blue.
	 */
	private JButton createOfferMarketButton(boolean isBidUp) {
		offerMarketButton = (offerMarketButton == null) ? new JButton() : offerMarketButton;
		offerMarketButton.setForeground(isBidUp ? Color.RED : Color.BLUE);
		offerMarketButton.setText(isBidUp ? bundle.getString("OfferMarket") : bundle.getString("BidMarket"));
		offerMarketButton.setAction(isBidUp ? orderHandler.getAction("OfferMarket") : orderHandler.getAction("BidMarket"));
		offerMarketButton.setMargin(new Insets(2, 0, 2, 0));
		offerMarketButton.setHorizontalTextPosition(SwingConstants.LEFT);
		offerMarketButton.setOpaque(true);
		return offerMarketButton;
	}

	/**
	 * Mirror of `createOfferMarketButton` for the left-hand button: bid market in blue when bids
	 * are on the left, offer market in red otherwise.
	 */
	private JButton createBidMarketButton(boolean isBidUp) {
		bidMarketButton = (bidMarketButton == null) ? new JButton() : bidMarketButton;
		bidMarketButton.setForeground(isBidUp ? Color.BLUE : Color.RED);
		bidMarketButton.setText(isBidUp ? bundle.getString("BidMarket") : bundle.getString("OfferMarket"));
		bidMarketButton.setAction(isBidUp ? orderHandler.getAction("BidMarket") : orderHandler.getAction("OfferMarket"));
		bidMarketButton.setMargin(new Insets(2, 0, 2, 0));
		bidMarketButton.setHorizontalTextPosition(SwingConstants.LEFT);
		bidMarketButton.setOpaque(true);
		return bidMarketButton;
	}

	/**
	 * The argument is true when bids are on the left; both buttons are reconfigured in place.
	 */
	private void updateMarketButtons(boolean swapped) {
		createOfferMarketButton(swapped);
		createBidMarketButton(swapped);
	}

	// keep only the centre column
	private void removeHiddenColumns(RflrTable table) {
		
        // Each removal looks up the current view index of a model column, because removing a
        // column shifts the columns after it. With identity order: model 0 is at view 0; model 4
        // is then at view 3; model 1 is at view 0; model 3 is at view 1. Only model column 2
        // remains.
        TableColumnModel columnModel = table.getColumnModel();
        columnModel.removeColumn(columnModel.getColumn(table.convertColumnIndexToView(0)));
        columnModel.removeColumn(columnModel.getColumn(table.convertColumnIndexToView(4)));
		
        columnModel.removeColumn(columnModel.getColumn(table.convertColumnIndexToView(1)));
        columnModel.removeColumn(columnModel.getColumn(table.convertColumnIndexToView(3)));
	}

	/**
	 * Sizes 1, 2 and 3 give a splitter height and indicator size of 3, 6 or 12 pixels, with a
	 * splitter width of 5. Any other value leaves both unchanged.
	 */
	private void updateDomeSize() {
		switch (tool.getMarketIndicatorSize()) {
		case 1:
			domeSplitter.setPreferredSize(new Dimension(5, 3));
			marketIndicator.setIndicatorSize(3);
			break;
		case 2:
			domeSplitter.setPreferredSize(new Dimension(5, 6));
			marketIndicator.setIndicatorSize(6);
			break;
		case 3:
			domeSplitter.setPreferredSize(new Dimension(5, 12));
			marketIndicator.setIndicatorSize(12);
			break;
		}
	}

	private void initButtons() {
		// These initial bar colours last only until `updateColors` runs at the end of the
		// constructor and replaces them on every `VolumePlot`.
		bidChart = createVolumeChart(getBidPlotModel(), offerBackgroundColor.getColor(),RflrTool.VOLUME_BID_FOREGROUND.getColor());
		offerChart = createVolumeChart(getOfferPlotModel(), bidBackgroundColor.getColor(),RflrTool.VOLUME_OFFER_FOREGROUND.getColor());

		cancelIcon = ImageLoader.loadImageFromBundle(bundle, "Cancel_image");
		
		bidPullButton = new JButton();
		bidPullButton.setMargin(new Insets(2, 0, 2, 0));
		bidPullButton.setAction(orderHandler.getAction("PullContractBids"));
		bidPullButton.setText(BID_LABEL);
		bidPullButton.setOpaque(true);
		bidPullButton.setBackground(Color.lightGray);
		bidPullButton.setIcon(cancelIcon);

		offerPullButton = new JButton();
		offerPullButton.setMargin(new Insets(2, 0, 2, 0));
		offerPullButton.setAction(orderHandler.getAction("PullContractOffers"));
		offerPullButton.setBackground(Color.lightGray);
		offerPullButton.setText(OFFER_LABEL);
		offerPullButton.setHorizontalTextPosition(SwingConstants.LEFT);
		offerPullButton.setOpaque(true);
		offerPullButton.setIcon(cancelIcon);

		// The dime buttons take their actions from the tables, so `lowerTable` and `upperTable`
		// must already exist.
		bidDimeButton = new JButton(lowerTable.getAction("BidDimeAction"));
		bidDimeButton.setMargin(new Insets(2, 0, 2, 0));
		bidDimeButton.setBackground(RflrTool.VOLUME_BID_DIME_BACKGROUND.getColor());
		bidDimeButton.setFont(font);

		offerDimeButton = new JButton(upperTable.getAction("OfferDimeAction"));
		offerDimeButton.setBackground(RflrTool.VOLUME_OFFER_DIME_BACKGROUND.getColor());
		offerDimeButton.setMargin(new Insets(2, 0, 2, 0));
		offerDimeButton.setFont(font);
		
		PatsButton.installTradeStyle(offerDimeButton, null);
		PatsButton.installTradeStyle(bidDimeButton, null);
	}

	/**
	 * If building the plot throws, the error is logged and an empty chart is returned;
	 * `updateColors` then finds no `VolumePlot` in it and does nothing.
	 */
	private JWTChart createVolumeChart(PlotModel plotmodel, Color fillFirst, Color fillRest) {
		JWTChart chart = new JWTChart();
		try {
			// A hidden 0 to 100 axis with one tick interval matches the 0 to 100 percent values
			// that `updateSentiment` puts into the plot models.
			YAxis yaxis = new YAxis(0, 100);

			yaxis.setTickIntervals(100, 100);
			yaxis.setLabel("");
			yaxis.setVisible(false);

			VolumePlot plot = new VolumePlot(plotmodel, new XAxis(0, 100), yaxis);
			plot.setBarBackground(fillFirst);
			plot.setBarForeground(fillRest);
            plot.setTitle("");
	        plot.setUnit("%");
            plot.setValueLabelVisible(true);

			chart.addPlot(plot);
		} catch (ChartException ex) {
			logger.error("ChartException: Unable to create plot: ", ex);
		} catch (Exception ex) {
			logger.error("Unknown Exception: Unable to create plot: ", ex);
		}
		return chart;
	}

	/**
	 * A two-cell grid in which the dime button sits on the outer edge: first when bids are on the
	 * left, last when this panel is placed on the right (`swapped`). The chart therefore always
	 * sits next to the centre.
	 */
	private JPanel buildBidVolumePanel(boolean swapped) {
		JPanel buttonsPanel = new JPanel(new GridLayout(1, 1, 0, 10));
		buttonsPanel.add(bidDimeButton);

		JPanel bottomLeftPanel = new JPanel(new GridLayout(1, 2));
		
		if (!swapped) {
			bottomLeftPanel.add(buttonsPanel);
			bottomLeftPanel.add(bidChart);
		} else {
			bottomLeftPanel.add(bidChart);
			bottomLeftPanel.add(buttonsPanel);
		}
		return bottomLeftPanel;
	}

	/**
	 * Mirror of `buildBidVolumePanel`: unswapped, it is the right panel with the button last;
	 * swapped, it is the left panel with the button first.
	 */
	private JPanel buildOfferVolumePanel(boolean swapped) {
		JPanel buttonsPanel = new JPanel(new GridLayout(1, 1, 0, 10));
		buttonsPanel.add(offerDimeButton);

		JPanel bottomRightPanel = new JPanel(new GridLayout(1, 2));
		if (!swapped) {
			bottomRightPanel.add(offerChart);
			bottomRightPanel.add(buttonsPanel);
		} else {
			bottomRightPanel.add(buttonsPanel);
			bottomRightPanel.add(offerChart);
		}
		return bottomRightPanel;
	}

	public RflrModel getModel() {
		return model;
	}

	/**
	 * Does nothing when the side has not changed. Otherwise it replaces the bottom panels, swaps
	 * the actions and labels of the pull buttons, and sets the column order of the visible tables;
	 * the hidden tables are not reordered.
	 */
	public void setSide(int newSide) {
		if (newSide != this.currentSide) {
			this.currentSide = newSide;
			if (bottomLeftPanel != null)
				remove(bottomLeftPanel);
			if (bottomRightPanel != null)
				remove(bottomRightPanel);
			
			// The field names stay fixed but their roles swap: `bidPullButton` always sits on the
			// left, so with offers on the left it pulls offers and shows the offer label.
			if (newSide == 0) {
				// Bid left on DOME
				bidPullButton.setAction(orderHandler.getAction("PullContractBids"));
				offerPullButton.setAction(orderHandler.getAction("PullContractOffers"));
				bidPullButton.setText(BID_LABEL);
				offerPullButton.setText(OFFER_LABEL);

				bottomLeftPanel = buildBidVolumePanel(false);
				bottomRightPanel = buildOfferVolumePanel(false);

			} else { // Offer left on DOME
				bidPullButton.setAction(orderHandler.getAction("PullContractOffers"));
				offerPullButton.setAction(orderHandler.getAction("PullContractBids"));
				bidPullButton.setText(OFFER_LABEL);
				offerPullButton.setText(BID_LABEL);

				bottomLeftPanel = buildOfferVolumePanel(true);
				bottomRightPanel = buildBidVolumePanel(true);

			}

			// Market buttons exist only in a JTrader session, so they are updated only then.
			if (SessionContext.getSessionContext().isJTrader())
				updateMarketButtons(newSide == 0);

			// Icons and text position are set again after the `setAction` calls above, because
			// `setAction` reconfigures the button from the action.
			offerPullButton.setIcon(cancelIcon);
			bidPullButton.setIcon(cancelIcon);
			offerPullButton.setHorizontalTextPosition(SwingConstants.LEFT);

			// The new panels are added under the same layout constraints as the panels removed
			// above.
			add(bottomLeftPanel, PricesPanelLayout.BOTTOM_LEFT_COMPONENT);
			add(bottomRightPanel, PricesPanelLayout.BOTTOM_RIGHT_COMPONENT);
			
			upperTable.setColumnOrder(newSide);
			lowerTable.setColumnOrder(newSide);

		}
	}

	@Override
	public void dispose() {
		// Detaches from the sources registered in the constructor and releases popups. After this
		// the timer, listeners and popups are null, so the panel's event handlers must not run
		// again.
		orderHandler.removePropertyChangeListener(this);
		
		if (impliedPricesPanel != null && model != null) {
			model.removePropertyChangeListener(impliedPricesPanel);
		}
		
		GUISettings.getSettings().removeSettingsListener("DOME", this);
		domeSplitter.dispose();
		if (impliedPricesPanel != null)
			impliedPricesPanel.dispose();

		tool.removePropertyChangeListener(this);
		RflrTool.VOLUME_OFFER_FOREGROUND.removePropertyChangeListener(this);
		RflrTool.VOLUME_OFFER_BACKGROUND.removePropertyChangeListener(this);
		RflrTool.VOLUME_BID_FOREGROUND.removePropertyChangeListener(this);
		RflrTool.VOLUME_BID_BACKGROUND.removePropertyChangeListener(this);

		// Stops the timer before dropping it, so it cannot fire into scroll methods on a disposed
		// panel.
		if (autoScrollTimer != null)
			autoScrollTimer.stop();
		autoScrollTimer = null;
		
		bidSentiment = null;
		offerSentiment = null;

		removeComponentListener(componentListener);
		componentListener = null;
		
		// The listener is removed from the model before it is set to null; reversing these steps
		// would leave the model holding a listener it can no longer be asked to remove.
		model.removePropertyChangeListener(sentimentListener);
		sentimentListener = null;
		
		upperHiddenTable.dispose();
		lowerHiddenTable.dispose();
		
		if (buyDimePopup != null)
			buyDimePopup.dispose();
		if (sellDimePopup != null)
			sellDimePopup.dispose();
		
		buyDimePopup = null;
		sellDimePopup = null;
		activeDimePopup = null;
	}

	/* (non-Javadoc)
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Branches test the source before the name, so an event from the model or the order
		// handler never reaches the name-only checks further down, such as `MarketIndicatorSize`.
		Object source = evt.getSource();
		String prop = evt.getPropertyName();

		if (source == model) {
			if (prop.equals("selectedAccount")) {
				upperTable.invalidate();
				upperTable.repaint();
				lowerTable.invalidate();
				lowerTable.repaint();
			} else if (prop.equals("insidemarketstyle")) {
				// Switching to the side-panel style builds or re-adds the scroll pane. Any other
				// style removes it if it exists, and `revalidate` then lays out the change.
				if (model.getInsideMarketStyle() == InsideMarketStyle.IN_SIDE_PANEL) {
					showSideScrollPane();
					revalidate();
				} else {
					if (sideScrollPane != null) {
						rightSidePanel.remove(sideScrollPane);
						revalidate();
					}
				}
				
				repaint();
			} else
				if (prop.equals("tickSize")) {
					// After a tick size change, the row offset is scaled by old/new so that the
					// view stays near the same prices. For example, an offset of 7 with old 0.25
					// and new 0.5 gives 7 × 0.5 = 3.5, which the int cast truncates to 3. Both old
					// and new values must be non-null Doubles.
					tickAdjuster.setPrice(orderHandler.getSelectedTradable());
					
					marketIndicator.getIndicatorModel().refresh();
					refreshTables();
					double factor = ((Double) evt.getOldValue()).doubleValue() / ((Double) evt.getNewValue()).doubleValue();
					int offset = (int) (layout.getRowOffset() * factor);
					layout.setRowOffset(offset);
					layout.layoutContainer(RflrPanel.this);
				} else if (prop.equals("OVER_CHANGE") || prop.equals("UNDER_CHANGE") || prop.equals("NARIYUKI_CHANGE") || prop.equals("REFERENCE_CHANGE"))
					repaint();
				else if (prop.equals("RECENTER_REFLECTOR")) {
					layout.resetRowOffset();
					layout.layoutContainer(RflrPanel.this);
				}
				
		} else if (source == orderHandler) {
			// An account change repaints both visible tables, the same as the model's own
			// "selectedAccount" event.
			if (prop.equals("selectedAccount")) {
				upperTable.invalidate();
				upperTable.repaint();
				lowerTable.invalidate();
				lowerTable.repaint();
			} else if (prop == "selectedTradable" && tickAdjuster != null) {
				// The tick adjuster follows the selected tradable only once it has been created by
				// `getTickAdjuster`.
				tickAdjuster.setPrice(orderHandler.getSelectedTradable());
			}
		} else if (source == GUISettings.getSettings() && prop.equals("DOME")) {
			// Settings changed
			setSide(GUISettings.getDisplaySettings().getDomeBidOfferLocation());
			// `updateColors` runs after `setSide` because the colours of the pull buttons depend
			// on the new `currentSide`.
			updateColors();
		} else if (evt.getPropertyName().equals("MarketIndicatorSize")) {
			// Matched by name from any source not handled above, typically the tool; the splitter
			// and indicator are resized and laid out at once.
			updateDomeSize();
			layout.layoutContainer(this);
		} else if (evt.getSource() == RflrTool.VOLUME_OFFER_FOREGROUND || 
				evt.getSource() == RflrTool.VOLUME_OFFER_BACKGROUND || 
				evt.getSource() == RflrTool.VOLUME_BID_FOREGROUND || 
				evt.getSource() == RflrTool.VOLUME_BID_BACKGROUND) {
			updateColors();
		} else if (prop.equals("MARKET_INDICATOR_ENABLED")) {
	        // `getLayout().layoutContainer` lays out immediately, so the indicator appears or
	        // disappears without waiting for a revalidate.
	        if (tool.isMarketIndicatorEnabled()) {
	        	rightSidePanel.add(marketIndicator, "West");
	        } else {
	        	rightSidePanel.remove(marketIndicator);
	        }
	        getLayout().layoutContainer(this);
			repaint();
		} else if (prop.equals("Contract")) {
			tickAdjuster.setPrice(orderHandler.getSelectedTradable());
		}

	}
	
	/**
	 * The dime buttons always get black text. Chart colours depend on the hidden table's column
	 * mapping, and pull button colours depend on `currentSide`.
	 */
	private void updateColors() {
		offerDimeButton.setBackground(RflrTool.VOLUME_OFFER_DIME_BACKGROUND.getColor());
		offerDimeButton.setForeground(Color.BLACK);

		bidDimeButton.setBackground(RflrTool.VOLUME_BID_DIME_BACKGROUND.getColor());
		bidDimeButton.setForeground(Color.BLACK);
		
		// When the first hidden column does not map to model column 4, each chart gets its own
		// side's colours; otherwise the bid and offer colours are swapped between the two charts.
		if (upperHiddenTable.convertColumnIndexToModel(0) != 4) {
			for (Iterator it = offerChart.getPlots().iterator(); it.hasNext();) {
				Object o = it.next();
				if (o instanceof VolumePlot) {
					((VolumePlot) o).setBarBackground(RflrTool.VOLUME_OFFER_BACKGROUND.getColor());;
					((VolumePlot) o).setBarForeground(RflrTool.VOLUME_OFFER_FOREGROUND.getColor());
				}
			}

			for (Iterator it = bidChart.getPlots().iterator(); it.hasNext();) {
				Object o = it.next();
				if (o instanceof VolumePlot) {
					((VolumePlot) o).setBarBackground(RflrTool.VOLUME_BID_BACKGROUND.getColor());
					((VolumePlot) o).setBarForeground(RflrTool.VOLUME_BID_FOREGROUND.getColor());
				}
			}
			
		} else {
			for (Iterator it = bidChart.getPlots().iterator(); it.hasNext();) {
				Object o = it.next();
				if (o instanceof VolumePlot) {
					((VolumePlot) o).setBarBackground(RflrTool.VOLUME_OFFER_BACKGROUND.getColor());
					((VolumePlot) o).setBarForeground(RflrTool.VOLUME_OFFER_FOREGROUND.getColor());
				}
			}

			for (Iterator it = offerChart.getPlots().iterator(); it.hasNext();) {
				Object o = it.next();
				if (o instanceof VolumePlot) {
					((VolumePlot) o).setBarBackground(RflrTool.VOLUME_BID_BACKGROUND.getColor());
					((VolumePlot) o).setBarForeground(RflrTool.VOLUME_BID_FOREGROUND.getColor());
				}
			}
		}
		
		// first column is on the left, 0 -> bid, 1-> offer
		if (currentSide == 0) {
			// Since `setSide` swaps what each pull button does, the colours follow the side shown
			// beside the button rather than the field name.
			bidPullButton.setBackground(RflrTool.VOLUME_BID_BACKGROUND.getColor());
			bidPullButton.setForeground(RflrTool.VOLUME_BID_FOREGROUND.getColor());
			offerPullButton.setBackground(RflrTool.VOLUME_OFFER_BACKGROUND.getColor());
			offerPullButton.setForeground(RflrTool.VOLUME_OFFER_FOREGROUND.getColor());
		} else {
			bidPullButton.setBackground(RflrTool.VOLUME_OFFER_BACKGROUND.getColor());
			bidPullButton.setForeground(RflrTool.VOLUME_OFFER_FOREGROUND.getColor());
			offerPullButton.setBackground(RflrTool.VOLUME_BID_BACKGROUND.getColor());
			offerPullButton.setForeground(RflrTool.VOLUME_BID_FOREGROUND.getColor());
		}
	}
	
	/**
	 * Passes the flag to the order handler, and to the implied prices panel when one exists.
	 */
	public void setImpliedPrices(boolean on) {
		orderHandler.setImpliedPrices(on);
		if (impliedPricesPanel != null)
			impliedPricesPanel.setImpliedPrices(on);
	}
	
	/**
	 * Handles the row count and hold toggle commands for every `PanelListener` made by
	 * `createDisplayListener`.
	 */
	private MiscListener miscListener = new MiscListener();
	private com.peltalor.tools.reflector.panels.OrderControlPanel impliedPricesPanel;
    Component sideScrollPane;

	/**
	 * Each call makes a new `PanelListener` and registers it on the model, so repeated calls
	 * register several listeners.
	 */
	public com.peltalor.tools.reflector.panels.PanelListener createDisplayListener() {
		com.peltalor.tools.reflector.panels.PanelListener p = new com.peltalor.tools.reflector.panels.PanelListener(miscListener);
		model.addPropertyChangeListener(p);
		return p;
	}

	public com.peltalor.tools.reflector.panels.TickAdjustPanel getTickAdjuster() {
		// Built once; later calls return the same instance. Its decrease and increase commands
		// change the tick size by one step through `adjustPriceByTicks`.
		if (tickAdjuster == null) {
		tickAdjuster = new com.peltalor.tools.reflector.panels.TickAdjustPanel(
			new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (e.getActionCommand() == "DecreaseTicks") {
						adjustPriceByTicks( -1);
					} else if (e.getActionCommand() == "IncreaseTicks") {
						adjustPriceByTicks(1);
					}
				}
			});
			tickAdjuster.setPrice(orderHandler.getSelectedTradable());
		}
		return tickAdjuster;
	}

	public void setLotsOnHold(boolean b) {
		model.setLotsPriceLocked(b);
	}

	public void setOrdersOnHold(boolean b) {
		model.setOrderPriceLocked(b);
	}
	
	/**
	 * `popupTable` exists only after the side scroll pane has been shown, hence the null check.
	 */
	public void refreshTables() {
		upperTable.refreshFonts();
		lowerTable.refreshFonts();
		upperHiddenTable.refreshFonts();
		lowerHiddenTable.refreshFonts();
		
		if (popupTable != null)
			popupTable.refreshFonts();
	}

	/* (non-Javadoc)
	 * @see com.peltalor.tools.reflector.ReflectorTableListener#onRowsChanged(javax.swing.JTable, int, int)
	 */
	@Override
	public void onRowsChanged(JTable srcTable, int column, int numRows) {
		// When the lower table overflows at its top, selection and focus move to the last row of
		// the upper table in the same column. Overflow from the upper table instead scrolls the
		// layout by `numRows` and selects the upper table's first row.
		if (srcTable == lowerTable) {
			lowerTable.clearSelection();
			upperTable.getSelectionModel().setSelectionInterval(upperTable.getRowCount()-1, upperTable.getRowCount()-1);
			upperTable.getColumnModel().getSelectionModel().setSelectionInterval(column, column);
			upperTable.requestFocusInWindow();
		} else {
			layout.addRowOffset(numRows);
			layout.layoutContainer(this);
			upperTable.getSelectionModel().setSelectionInterval(0, 0);
			upperTable.getColumnModel().getSelectionModel().setSelectionInterval(column, column);
			
		}
	}

	@Override
	public void onRowsRemoved(JTable srcTable, int column,  int index) {
		// Mirror of `onRowsChanged`: leaving the upper table selects row index-1 of the lower
		// table (index 1 selects row 0). Otherwise the offset is reduced by `index` and the lower
		// table's last row is selected.
		if (srcTable == upperTable) {
			upperTable.clearSelection();
			lowerTable.getSelectionModel().setSelectionInterval(index-1, index-1);
			lowerTable.getColumnModel().getSelectionModel().setSelectionInterval(column, column);
			lowerTable.requestFocusInWindow();
		} else {
			layout.subtractRowOffset(index);
			layout.layoutContainer(this);
			lowerTable.getSelectionModel().setSelectionInterval(lowerTable.getRowCount()-1, lowerTable.getRowCount()-1);
			lowerTable.getColumnModel().getSelectionModel().setSelectionInterval(column, column);
		}
	}

	public void centerOnPrice(Price price) {
		// The target and both ladder bounds are rounded to the nearest tick, so the `compareTo2`
		// results used as the row offset are taken on tick-aligned prices.
		Tradable tradable = orderHandler.getSelectedTradable();
		RoundingMode roundMode = RoundingMode.ROUND_NEAREST;
		Price topPrice = PriceUtils.adjustToTickSize(model.getStartOfferPrice(), tradable, roundMode, true);
		Price bottomPrice = PriceUtils.adjustToTickSize(model.getStartBidPrice(), tradable, roundMode, true);
		Price selPrice = PriceUtils.adjustToTickSize(price, tradable, roundMode, true);

		// When either bound cannot be rounded, the layout is left as it is.
		if (bottomPrice != null && topPrice != null) {
			int offset;
			// Prices below the top bound are measured from the bottom bound; all others are
			// measured from the top bound.
			if (selPrice.getValue() < topPrice.getValue()) {
				offset = selPrice.compareTo2(bottomPrice);
			} else {
				offset = selPrice.compareTo2(topPrice);
			}
			layout.setRowOffset(offset);
			layout.layoutContainer(this);
		}
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseWheelListener#mouseWheelMoved(java.awt.event.MouseWheelEvent)
	 */
	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		// notches * units = wheel rotation
		int movement = e.getUnitsToScroll() / e.getScrollAmount();
		// Wheel movement becomes signed notches: 3 units with a scroll amount of 3 gives 1, and -3
		// gives -1. With Ctrl held, the row unit changes and fonts are refreshed for the new row
		// size.
		if ((e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) != 0) {
			layout.setRowUnit(layout.getRowUnit() + movement);
			layout.layoutContainer(this);
			refreshTables();
			repaint();
		}
		else if ((e.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) != 0) {
			// With Shift held, the tick size changes in the opposite direction to the notch sign,
			// so -1 makes one step up.
			adjustPriceByTicks( -movement);
		} else {
			// Without modifiers, the tool's reverse setting decides whether a notch adds to or
			// subtracts from the row offset.
			if (tool.isReverseScrollDirectionEnabled())
				layout.addRowOffset(movement);
			else
				layout.subtractRowOffset(movement);

			layout.layoutContainer(this);
		}
	}

	/**
	 * Returns true only for exactly 1, 10, and so on up to 1,000,000,000; zero, negative values
	 * and every other number return false.
	 */
	private boolean isPowerOfTen(int priceDecimalCount) {
		switch (priceDecimalCount) {
			case 1:
			case 10:
			case 100:
			case 1000:
			case 10000:
			case 100000:
			case 1000000:
			case 10000000:
			case 100000000:
			case 1000000000:
				return true;
			default:
				return false;
		}
	}

	/**
	 * @param stepCount number of steps to take (plus for up, minus for down)
	 */
	void adjustPriceByTicks( int stepCount) {
		// Changes the saved tick size override of the selected tradable by `stepCount` steps,
		// keeps it between the tradable's tick size and 10000, and saves the settings. Does
		// nothing when the price format cannot be adjusted.
		Tradable tradable = orderHandler.getSelectedTradable();
		
		if (! tradable.getPriceFormat().canAdjust()) {
			return;
		}

		// The current override value is the starting point for the steps, not the market price.
		double activePrice = PriceUtils.getSavedPrice(tradable);

		double tickSize = tradable.getTickSize();
		double divisor = activePrice/tickSize;

		int priceDecimalCount = tradable.getPriceDecimals();
		double adjustedTickSize = activePrice;

		// In decimal formats the value moves along a fixed ladder, for example up from 0.1 to
		// 0.25, 0.5, 1, then 10, and down from 1 to 0.5, 0.25, 0.1, 0.05. Only one of the two
		// loops runs, `stepCount` times in its direction.
		if (isPowerOfTen(priceDecimalCount)) {
			for (int i = 0; i < stepCount; ++i) 
				adjustedTickSize = nextPriceStep(adjustedTickSize);

			for (int i = 0; i > stepCount; --i) 
				adjustedTickSize = previousPriceStep(adjustedTickSize);

			// The result never goes below the tradable's own tick size.
			if (adjustedTickSize < tickSize)
				adjustedTickSize = tickSize;

		} else { // non-decimal prices

			// For non-decimal formats, a reference value is built by putting the decimal count
			// after "0.", so a count of 4 gives 0.4.
			double tmpTickSize = Double.parseDouble("0." + priceDecimalCount);

			// Stepping down from exactly 1 starts from the reference value instead of 1.
			if (stepCount < 0 && activePrice == 1)
				activePrice = tmpTickSize;

			// Below 1 the value doubles or halves per step (0.25 up one step gives 0.5) and snaps
			// to 1 when it lands within 1e-5 of the reference value. From 1 upward it moves by
			// factors of ten.
			if (activePrice < 1) {
				adjustedTickSize = activePrice * Math.pow(2, stepCount);
				if (Math.abs(adjustedTickSize - tmpTickSize) < 0.00001)
					adjustedTickSize = 1;
			} else
				adjustedTickSize = activePrice * Math.pow(10, stepCount);

			// Adjust the tick size to be the smallest required 'tick' step
			if (adjustedTickSize < tickSize)
				adjustedTickSize = tickSize;
		}

		// Upper limit that applies to both branches.
		if (adjustedTickSize > 10000)
			adjustedTickSize = 10000;

		// A value equal to the tradable's tick size clears the override (it is stored as null)
		// instead of storing a duplicate.
		if (tickSize == adjustedTickSize) {
			// Value not changing
			GUISettings.getContractSettings().setTickSize(tradable, null);
		}
		else {
			GUISettings.getContractSettings().setTickSize(tradable, Double.toString(adjustedTickSize));
		}
		// Every adjustment is saved at once, including one that clears the override.
		GUISettings.getSettings().saveSettings(false);

	}

	/**
	 * One upward step: tiny values (about 1e-6 and below) and values of 1 or more multiply by 10.
	 * A value whose reciprocal rounds to a power of ten multiplies by 2.5 (0.1 gives 0.25). All
	 * others double (0.25 gives 0.5, 0.5 gives 1).
	 */
	private double nextPriceStep(double val) {
		double step_size;
		// 10E-11 is 1e-10, a small tolerance for floating-point error in the threshold test.
		if (val - 10E-11 < 1e-6) {
			step_size = 10*val;
		} else if (val >= 1.0) {
			// up 10x to next decimal
			step_size = 10*val;
		} else if (val < 1.0 && isPowerOfTen((int) (0.5 + 1/val))) {
			step_size = 2.5*val;
		} else {
			step_size = 2*val;
		}
		return step_size;
	}




	/**
	 * One downward step, the inverse of `nextPriceStep` on its ladder: 10 gives 1; 1 and 0.5 halve
	 * because 1/(2·val) rounds to 1; 0.25 divides by 2.5 to give 0.1; and 0.1 halves to 0.05
	 * because 1/0.1 rounds to 10.
	 */
	private double previousPriceStep(double val) {
		double step_size;
		// At or below about 1e-5, the value drops by factors of ten.
		if (val - 10E-11 <= 1e-5) {
			step_size = val/10;
		} else if (val >= 10) {
			// down 10x to previous decimal
			step_size = val/10;
		} else if (val <= 1.000000001 && isPowerOfTen((int) (0.5 + 1/(2*val)))) {
			// The upper limit 1.000000001 lets a value of 1 that carries floating-point error
			// still count as 1.
			step_size = val/2;
		} else if (val <= 1.000000001 && isPowerOfTen((int) (0.5 + 1/val))) {
			step_size = val/2;
		} else {
			step_size = val/2.5;
		}
		return step_size;
	}


	/**
	 * Colour counterpart of `refreshTables`: all four tables, plus the indicator colours when the
	 * indicator exists.
	 */
	void refreshIndicators() {
		upperTable.refreshColors();
		lowerTable.refreshColors();
		upperHiddenTable.refreshColors();
		lowerHiddenTable.refreshColors();
        if(marketIndicator != null) {
        	marketIndicator.setRaisingColor(RflrTool.MARKET_INDICATOR_RAISING.getColor());
        	marketIndicator.setFallingColor(RflrTool.MARKET_INDICATOR_FALLING.getColor());
        }
	}

	/**
	 * Ignores unknown commands. The hold commands require the event source to be a
	 * `JToggleButton`, and its selected state becomes the lock.
	 */
	class MiscListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			String action = e.getActionCommand();
			
			// The row unit can change by one in either direction; the layout runs at once so the
			// new number of rows shows without waiting for a revalidate.
			if (action.equals("C_LESS_ROWS")) {
				refreshTables();
				layout.setRowUnit(layout.getRowUnit() - 1);
				layout.layoutContainer(RflrPanel.this);
				repaint();
				return;
			}
			if (action.equals("C_MORE_ROWS")) {
				layout.setRowUnit(layout.getRowUnit() + 1);
				layout.layoutContainer(RflrPanel.this);
				repaint();
				return;
			}
			
			if (action.equals("ORDER_ON_HOLD") || action.equals("ORDER_ON_HOLD")) {
				JToggleButton buttn = (JToggleButton) e.getSource();
				model.setOrderPriceLocked(buttn.isSelected());
				return;
			}
			if (action.equals("LOTS_ON_HOLD") || action.equals("LOTS_ON_HOLD")) {
				JToggleButton buttn = (JToggleButton) e.getSource();
				model.setLotsPriceLocked(buttn.isSelected());
				return;
			}
		}
	}

	/**
	 * A tick scroll button. When the tool marks outside orders, it jumps to the nearest order off
	 * screen and turns yellow while one exists in its direction.
	 */
	private class TickButton extends JButton implements OrderPositionListener {
		private static final long serialVersionUID = 3335376052242556707L;
		boolean upperHighLight = false;
		boolean lowerHighLight = false;
		boolean up;
		/**
		 * Read once in the constructor, so later changes to the tool setting do not affect buttons
		 * that already exist.
		 */
		boolean enableIndicateOutsideOrders;

		TickButton(boolean up) {
			enableIndicateOutsideOrders = tool.isIndicateOutsideOrdersEnabled();
			
			this.up = up;
			// Set before the icon and listeners so that the button's behaviour comes from this
			// model.
			setModel(new RepeatButtonModel());
			setMargin(new Insets(1, 1, 1, 1));

			if (up) {
				setIcon(TICK_UP_ICON);
				addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent ae) {
						// Up button: in DOME control mode it scrolls one row only while the ladder
						// has fewer than 20 rows. Otherwise it centres on the nearest order above,
						// or scrolls one row when there is none.
						final DomeLadderModel domeLadder = RflrPanel.this.getModel().getLadderTableModel();
						final PriceLadderModel volumeLadder = RflrPanel.this.getModel().getVolumeTableModel();

						final int domeRowCount = domeLadder.getRowCount();
						if (isDomeControlSelected() ) {
							if (domeRowCount < 20)
								layout.incrementRowOffset();
						}
						else if (enableIndicateOutsideOrders) {
							// The search starts at the ladder's first row, or at the volume
							// ladder's first row when the ladder is empty.
							Price hiddenOrderPrice = domeLadder.findNearestOrderPrice(true,
								(domeRowCount < 1) ? volumeLadder.getPriceAt(0) : domeLadder.getPriceAt(0));
							
				        	if (hiddenOrderPrice != null) {
				        		centerOnPrice(hiddenOrderPrice);
				        	} else {
				        		layout.incrementRowOffset();
				        	}
						} else {
			        		layout.incrementRowOffset();
						}
						// Every path ends with a layout, including the DOME control case where the
						// offset may not have changed.
						layout.layoutContainer(RflrPanel.this);
					}
				});
			} else {
				setIcon(TICK_DOWN_ICON);
				addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent ae) {
						// Down button: mirror of the up action, but it tests the volume ladder's
						// row count and searches below its last row.
						final DomeLadderModel domeLadder = RflrPanel.this.getModel().getLadderTableModel();
						final PriceLadderModel volumeLadder = RflrPanel.this.getModel().getVolumeTableModel();
				        
						final int volumeRowCount = volumeLadder.getRowCount();
						if (isDomeControlSelected()) {
							if (volumeRowCount < 20)
								layout.decrementRowOffset();
						}
						else if (enableIndicateOutsideOrders) {
							// When the volume ladder is empty, the search starts from the last row
							// of the ladder instead.
							Price hiddenOrderPrice = volumeLadder.findNearestOrderPrice(false, 
								(volumeRowCount < 1) ? domeLadder.getPriceAt(domeLadder.getRowCount()-1) : volumeLadder.getPriceAt(volumeLadder.getRowCount()-1));
					        
				        	if (hiddenOrderPrice != null)
				        		centerOnPrice(hiddenOrderPrice);
				        	else
				        		layout.decrementRowOffset();
						} else {
							layout.decrementRowOffset();
						}
						layout.layoutContainer(RflrPanel.this);
					}
				});
			}
		}

		/**
		 * Requires the order handler to be a `DefaultOrderHandler`; any other handler type makes
		 * this cast throw.
		 */
		private boolean isDomeControlSelected() {
			return ((DefaultOrderHandler) orderHandler).isDomeControlSelected();
		}

		@Override
		public void hasOrderAbove(boolean hasOrder, OrderLadderModel2 model) {
			// Only the up button with outside-order marking reacts. The flag is stored first and
			// the background is set later on the event thread, so the latest flag wins when
			// several calls queue up.
			if (up && enableIndicateOutsideOrders) {
				upperHighLight = hasOrder;
				EventQueue.invokeLater(new Runnable() {
					@Override
					public void run() {
						setBackground(upperHighLight ? Color.YELLOW : Color.GRAY);
					}
				});
			}
		}

		@Override
		public void hasOrderBelow(boolean hasOrder, OrderLadderModel2 model) {
			// Mirror of `hasOrderAbove` for the down button.
			if (!up && enableIndicateOutsideOrders) {
				lowerHighLight = hasOrder;
				EventQueue.invokeLater(new Runnable() {
					@Override
					public void run() {
						setBackground(lowerHighLight ? Color.YELLOW : Color.GRAY);
					}
				});
			}
		}
	}

	/**
	 * Shows or hides the inside-market popup for a clicked cell.
	 */
	@Override
	public void onCellClicked(int row, int column, JTable table) {
		// Popups apply only when the spread is wide and the style is in-popups. A narrow spread
		// hides any popup, and a wide spread with another style does nothing.
		if (model.isSpreadWide() && model.getInsideMarketStyle() == InsideMarketStyle.IN_POPUPS) {
			// On row 0 of the lower table, column 1 opens the bid popup when no drag is active.
			// Column 0 opens it during a drag unless price amend is 1. Other columns on that row
			// change nothing.
			if (row == 0 && table == lowerTable) {
				if (column == 1 && activeDimePopup == null)
					showPopup(true, column);
				else if (column == 0 && activeDimePopup != null && tool.getPriceAmend() != 1)
					showPopup(true, column); // column 0
			} else {
				// On the last row of the upper table, columns 3 and 4 do the same for the offer
				// side; any other real column (not -1) hides the popup.
				if (row == upperTable.getRowCount()-1 && table == upperTable) {
					if (column == 3 && activeDimePopup == null)
						showPopup(false, column);
					else if (column == 4 && activeDimePopup != null && tool.getPriceAmend() != 1)
						showPopup(false, column);
					else if (column != -1)
						hidePopup();
				} else {
					// A click on a valid cell elsewhere in either visible table hides the popup.
					if (column > -1 && row > -1 && (table == upperTable || table == lowerTable)) {
						hidePopup();
					}
				}
			}
		} else if (! model.isSpreadWide()) {
			// Hides the popup whenever the spread is not wide, whichever table or cell was
			// clicked.
			hidePopup();
		}
	}

	private void showSideScrollPane( ) {
		// The scroll pane and `popupTable` are built once and then reused; later calls only resize
		// the pane and add it again.
		if (sideScrollPane == null)
		{
			// Create a Scroll pane to track main table.
			final JScrollPane sideScroll = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			sideScroll.setBorder(BorderFactory.createLineBorder(Color.YELLOW));
	        sideScroll.getViewport().setLayout(new SideViewportLayout());
	        sideScroll.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
	        
	        sideScroll.getViewport().setBackground(RflrTool.PRICE_INSIDE_BACKGROUND.getColor());
	        
	        sideScrollPane = sideScroll;
			
			// Create new table, if not present
			if (popupTable == null)
			{
				// `popupTable` shows the depth model's centre column, as the hidden tables do, and
				// is kept after the pane is removed.
				popupTable = new RflrTable(GUISettings.getDisplaySettings().getDomeBidOfferLocation(), model.getDepthTableModel(), orderHandler);
				// Not stored in a field; the synchroniser keeps its own link between the upper
				// table, `popupTable` and the scroll pane.
				new RowHeightSynchronizer(upperTable, popupTable, sideScroll);
				removeHiddenColumns(popupTable);
				popupTable.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
			}
			// Add table to viewport
			sideScroll.setViewportView(popupTable);
		} 

		// Set the row height and rows before setting the preferred size.
		model.getDepthTableModel().setSide(-1);
		// Side -1 is set before the row count is read, so the height below uses the row count for
		// that setting.
		model.getDepthTableModel().setSide(-1);
		// The size follows the upper table: for example, a row height of 16 with 10 depth rows
		// gives 160 pixels, and a centre column 100 wide gives a width of 70.
		int tableHeight = upperTable.getRowHeight() * model.getDepthTableModel().getRowCount();
		int tableWidth = (int) (upperTable.getColumnModel().getColumn(2).getWidth() * 0.7);
		popupTable.setRowHeight(upperTable.getRowHeight());
		sideScrollPane.setPreferredSize(new Dimension(tableWidth, tableHeight)); // change the scroll table size to match the move
		// Adding into East again is harmless; BorderLayout keeps one East component.
		rightSidePanel.add(sideScrollPane, BorderLayout.EAST);

		// Cause a layout
		invalidate();
	}

	/**
	 * `bid` picks the depth side (0 or 1) and the hidden table that the order popup shows. The
	 * popup is made on first use and reused after that.
	 */
	private void showPopup(boolean bid, int column) {
		if (! model.isSpreadWide())
			return;
		
		if (orderPopup == null)
			orderPopup = new OrderPopup();
		// The column is turned into a view index for placement, while the width is read from the
		// column model at `column` as passed in.
		Point loc = layout.getCellLocation(orderPopup, bid, upperTable.convertColumnIndexToView(column));
		int width = upperTable.getColumnModel().getColumn(column).getWidth();
		if (bid) {
			// The side is set before `getRowCount`, so the popup height matches the number of
			// depth rows on the side being shown.
			model.getDepthTableModel().setSide(0);
			int height = upperTable.getRowHeight() * model.getDepthTableModel().getRowCount();
			upperHiddenTable.setRowHeight(upperTable.getRowHeight());
			model.getDepthTableModel().setSide(0);
			orderPopup.showTable(upperHiddenTable, bid, upperTable.getHeight(), loc, this, width, height);
		} else {
			model.getDepthTableModel().setSide(1);
			int height = upperTable.getRowHeight() * model.getDepthTableModel().getRowCount();
			lowerHiddenTable.setRowHeight(upperTable.getRowHeight());
			model.getDepthTableModel().setSide(1);
			orderPopup.showTable(lowerHiddenTable, bid, lowerTable.getHeight(), loc, this, width, height);
		}
		orderPopup.repaint();
		// Both visible tables get the popup as overlay; `hidePopup` and `onRowSelected` clear it.
		upperTable.setOverlay(orderPopup);
		lowerTable.setOverlay(orderPopup);
	}

	public void hidePopup() {
		// Does nothing before the first popup is created; otherwise it hides the popup, clears
		// overlays and stops any auto-scroll.
		if (orderPopup != null) {
			orderPopup.setVisible(false);
			upperTable.setOverlay((OrderPopup) null);
			lowerTable.setOverlay((OrderPopup) null);

			if (autoScrollTimer.isAutoScrolling())
				autoScrollTimer.setAutoScrolling(AUTOSCROLL_INACTIVE, null, -1);
		}
	}

	@Override
	public void onColumnsResized(JTable table, int row, int column, int x, int y, int xoff, int yoff) {
	// non-zero availability
		OrderGroup cell = (OrderGroup) table.getValueAt(row, table.convertColumnIndexToView(column));
		// Starts an order drag only on a cell that has quantity or lots; empty cells and null
		// values are ignored.
		if (cell != null && (cell.getQuantity() != 0 || cell.getTotalLots() != 0)) {
			// Locks the side being dragged so that its order state stays the same during the drag;
			// `onRowSelected` unlocks both sides.
			if (cell.getSide() == Side.BUY) {
				model.setBidOrderStateLocked(true);
				if (buyDimePopup == null)
					buyDimePopup = new DimePopup( 1, upperTable.getPopupStyle());
				activeDimePopup = buyDimePopup;
			}

			if (cell.getSide() == Side.SELL) {
				model.setOfferOrderStateLocked(true);
				if (sellDimePopup == null)
					sellDimePopup = new DimePopup( 0, upperTable.getPopupStyle());
				activeDimePopup = sellDimePopup;
			}

			// Binds the popup to the cell, table, row and column it started from; the later drag
			// callbacks read these back.
			activeDimePopup.bind(cell, table, row, column);
			
			// The popup is one cell in size, using the upper table's first-column width and its
			// row height.
			int width = upperTable.getColumnModel().getColumn(0).getWidth();
			activeDimePopup.setSize(new Dimension(width, upperTable.getRowHeight()));
			
			activeDimePopup.setActive(true);
			activeDimePopup.setLocation(x, y);		// position of picker
			activeDimePopup.setVisible(true);
			activeDimePopup.setLabelOffset(xoff, yoff); // position of the label
		}
	}


	/**
	 * Follows a dime drag across the tables, auto-scrolling near the edges.
	 */
	@Override
	public void onTableLoaded( RflrTable srcTable, int row, int col, int x, int y) {
		// Tracks a drag in screen coordinates: it decides the price shown under the pointer and
		// whether auto-scroll should start or stop. Does nothing when no drag is active.
		if ( activeDimePopup == null)
			return;

		// The hidden tables live inside the order popup, so points over them are never matched to
		// the panel's own child components.
		boolean isTableHidden = (srcTable == upperHiddenTable) || (srcTable == lowerHiddenTable);
		// `getComponentAt` returns null outside the panel, or the panel itself over empty space;
		// neither counts as a table.
		Component c = getComponentAt(x - getLocationOnScreen().x, y - getLocationOnScreen().y);
		
		boolean isTable = (c instanceof RflrTable);
		// When the pointer crosses into another visible table, that table becomes the source and
		// the row is worked out again (-1 when outside its rows). Any open order popup is closed.
		if (c != srcTable && !isTableHidden && isTable) {
			// switch the source table to currentTable
			srcTable = (RflrTable) c;
			Point pp = new Point(x - srcTable.getLocationOnScreen().x, y - srcTable.getLocationOnScreen().y);
			row = srcTable.rowAtPoint(pp);
			srcTable.requestFocus(true);
			if (orderPopup != null && orderPopup.isVisible())
				hidePopup();
		}
		
		// Get the price stored in the popup
		Price price = activeDimePopup.getCurrentPrice();

		// Set when the pointer is over the splitter or a valid cell, which are the places where
		// auto-scroll is checked.
		boolean scroltest = false;
		if (!isTable) {
			activeDimePopup.setActive(false);
			if (c instanceof DomeSplitter)
				scroltest = true;
		}
		else {
			// A cell is valid in a hidden table, or in the popup's own column with a real row;
			// elsewhere the popup is marked inactive.
			if (isTableHidden || (srcTable.convertColumnIndexToView(col) == activeDimePopup.getColumn() && row >=0)) {
				
				// With price amend 1, the price is the tick distance from the original price under
				// the pointer. In wide-spread mode, when the pointer is on a different table than
				// the one where the drag started, that distance moves toward zero by the depth row
				// count minus one. For example, a distance of 7 with 4 depth rows becomes 4.
				if (tool.getPriceAmend() == 1 && price != null) {
					price = getPriceUnderDime();
			
					// Calculate the price differential scaling
					if (price != null && activeDimePopup != null)
					{
						int priceDiff = price.compareTo2(activeDimePopup.getOriginalPrice());
						
						// Use real number of rows when dwg mode
						if ((activeDimePopup.getSourceTable() != srcTable) && model.isSpreadWide()) {
							if (priceDiff < 0)
								priceDiff += model.getDepthTableModel().computeRowCount() - 1;
							else 
								priceDiff -= model.getDepthTableModel().computeRowCount() - 1;
						}

						// Scale the price
						price = PriceUtils.scaleBy(priceDiff,activeDimePopup.getOriginalPrice(), orderHandler.getSelectedTradable());
					}
					
				} 
				else {
					// Otherwise the price is simply the price of the cell under the pointer.
					price = ((OrderLadderModel2) srcTable.getModel()).getCellPrice(row, col);
				} 

				if (activeDimePopup != null)
					activeDimePopup.setActive(true);
				scroltest = true;
			}
			else {
				activeDimePopup.setActive(false);
			}
		}

		// Auto-scroll starts only when inactive, so a repeated callback does not restart the timer
		// or reset its delay.
		if (scroltest) {
			Point p = new Point(x, y);
			// Have we left the popup, need a way to keep track
			if (isTableHidden) {
				// Inside the popup, the top row's strip starts scrolling up, and the bottom row's
				// strip starts scrolling down if the popup can still scroll.
				Point pp = orderPopup.getLocationOnScreen();

				int height = orderPopup.getTable().getRowHeight();
				Rectangle r = new Rectangle(pp.x, pp.y, orderPopup.getWidth(), height);
				if (r.contains(p)) {
					if (!autoScrollTimer.isAutoScrolling())
						autoScrollTimer.setAutoScrolling(AUTOSCROLL_UP, srcTable, row);
				} else {
					r.y += orderPopup.getHeight() - height;
					if (r.contains(p)) {
						if (!autoScrollTimer.isAutoScrolling() && orderPopup.canScroll(false))
							autoScrollTimer.setAutoScrolling(AUTOSCROLL_DOWN, srcTable, row);
						}
					else {
						if (autoScrollTimer.isAutoScrolling())
							autoScrollTimer.setAutoScrolling(AUTOSCROLL_INACTIVE, null, -1);
					}
				}
			} else {
				// The scroll strips are in panel coordinates, so the screen point is converted
				// first.
				SwingUtilities.convertPointFromScreen(p, this);
				// The strip under the top buttons starts AUTOSCROLL_DOWN, which calls
				// `incrementRowOffset`, the same offset change the up tick button makes; the
				// bottom strip does the reverse.
				if (getTopScrollArea().contains(p)) {
					if (!autoScrollTimer.isAutoScrolling())
						autoScrollTimer.setAutoScrolling(AUTOSCROLL_DOWN, srcTable, row);
				}
				else if (getBottomScrollArea().contains(p)) {
					if (!autoScrollTimer.isAutoScrolling())
						autoScrollTimer.setAutoScrolling(AUTOSCROLL_UP, srcTable, row);
				}
				else if (autoScrollTimer.isAutoScrolling()) {
					autoScrollTimer.setAutoScrolling(AUTOSCROLL_INACTIVE, null, -1);
				}

			}
		}
		else {
			// disable scrolling
			if (autoScrollTimer.isAutoScrolling())
				autoScrollTimer.setAutoScrolling(AUTOSCROLL_INACTIVE, null, -1);
		}
		// Runs on every path, even when the popup is inactive, so the popup follows the pointer.
		updateDimeValue(price, x, y);
	}

	/**
	 * Returns the price of the cell under the popup's pointer. Returns null with no drag, or when
	 * the pointer is not over a table in this panel, so hidden tables inside the popup also give
	 * null.
	 */
	private Price getPriceUnderDime() {	
		if (activeDimePopup == null)
			return null;
		
		Point pos = activeDimePopup.getPointerLocation();
		Component c = getComponentAt(pos.x - getLocationOnScreen().x, pos.y - getLocationOnScreen().y);
		if (!(c instanceof RflrTable))
			return null;
		
		RflrTable table = (RflrTable) c;
		int rowp = table.rowAtPoint(new Point(pos.x - table.getLocationOnScreen().x, pos.y - table.getLocationOnScreen().y));
		int colp = table.convertColumnIndexToModel(table.columnAtPoint(new Point(pos.x - table.getLocationOnScreen().x, pos.y - table.getLocationOnScreen().y)));

		// The table model must be an `OrderLadderModel2`; the column is converted to a model index
		// first.
		return ((OrderLadderModel2) table.getModel()).getCellPrice(rowp, colp);		
	}

	/**
	 * A strip `SCROLL_INSETS.top` (20 pixels) tall, just below the top buttons and as wide as the
	 * splitter. With top panel bounds y 0 and height 24, it covers y 24 to 44.
	 */
	private Rectangle getTopScrollArea() {
		Rectangle rr = topCenterPanel.getBounds();
		return new Rectangle(domeSplitter.getLocation().x,
			rr.y + rr.height, domeSplitter.getWidth(), SCROLL_INSETS.top);
	}

	/**
	 * A strip 20 pixels tall that ends at the top of the bottom buttons, as wide as the splitter.
	 */
	private Rectangle getBottomScrollArea() {
		Rectangle rr = bottomCenterPanel.getBounds();
		return new Rectangle(domeSplitter.getLocation().x,
			rr.y - SCROLL_INSETS.bottom, domeSplitter.getWidth(), SCROLL_INSETS.bottom);
	}


	void scrollUpOneRow(RflrTable srcTable, int index) {
		// On a visible table, the whole ladder scrolls and the price is read again under the
		// pointer. On a hidden table, only the popup's rows scroll, and only for `index` from 0 to
		// rowCount-2.
		if (srcTable != upperHiddenTable && srcTable != lowerHiddenTable) {
			model.enableTableModels();
			layout.decrementRowOffset();
			layout.layoutContainer(this);
			if (activeDimePopup != null) {
				Price price = getPriceUnderDime();
				if (tool.getPriceAmend() == 1 && price != null) {
					// With price amend 1, the price is rebuilt from the original by a tick
					// distance, using the same cross-table correction as `onTableLoaded`.
					int priceDiff = activeDimePopup.getOriginalPrice().compareTo2(price);
					// Use real number of rows when dwg mode
					if ((activeDimePopup.getSourceTable() != srcTable) && model.isSpreadWide()) {
						if (priceDiff < 0)
							priceDiff += model.getDepthTableModel().computeRowCount() - 1;
						else 
							priceDiff -= model.getDepthTableModel().computeRowCount() - 1;
					}
					price = activeDimePopup.getOriginalPrice().addTicks(-priceDiff);
				}

				// With no price under the pointer, the popup is left where it is.
				if (price == null)
					return;

				activeDimePopup.shiftUp();
				activeDimePopup.setPrice(price, model.formatPriceKey(price));
				activeDimePopup.invalidate();
				activeDimePopup.repaint();
			}
		} else if (index >= 0 && index < srcTable.getModel().getRowCount() - 1){
			// In the popup, each scrolled row moves the dime up and adds one tick to its current
			// price.
			orderPopup.scrollRow(true);
			if (activeDimePopup != null) {
				activeDimePopup.shiftUp();
				final Price price = activeDimePopup.getCurrentPrice().addTicks(1);
				activeDimePopup.setPrice(price, model.formatPriceKey(price));
				activeDimePopup.invalidate();
				activeDimePopup.repaint();
			}
		}
	}

	/**
	 * Scroll down one row.
	 */
	void scrollDownOneRow(RflrTable srcTable, int index) {
		// Mirror of `scrollUpOneRow`, moving the offset the other way. In the popup, the dime
		// moves and loses a tick only when `scrollRow` reports that the popup actually scrolled.
		if (srcTable != upperHiddenTable && srcTable != lowerHiddenTable) {
			model.enableTableModels();
			layout.incrementRowOffset();
			layout.layoutContainer(this);
			if (activeDimePopup != null) {
				Price price = getPriceUnderDime();
				if (tool.getPriceAmend() == 1 && price != null) {
					int priceDiff = activeDimePopup.getOriginalPrice().compareTo2(price);
					// Use real number of rows when dwg mode
					if ((activeDimePopup.getSourceTable() != srcTable) && model.isSpreadWide()) {
						if (priceDiff < 0)
							priceDiff += model.getDepthTableModel().computeRowCount() - 1;
						else 
							priceDiff -= model.getDepthTableModel().computeRowCount() - 1;
					}
					price = activeDimePopup.getOriginalPrice().addTicks(-priceDiff);
				}

				if (price == null)
					return;
				
				activeDimePopup.shiftDown();
				activeDimePopup.setPrice(price, model.formatPriceKey(price));
				activeDimePopup.invalidate();
				activeDimePopup.repaint();
			}
		} else if (index >= 0 && index < srcTable.getModel().getRowCount() - 1){
			// Gated on `scrollRow`'s result, so the dime's price never gets ahead of the rows
			// shown.
			if (orderPopup.scrollRow(false)) {
				if (activeDimePopup != null) {
					activeDimePopup.shiftDown();
					final Price price = activeDimePopup.getCurrentPrice().addTicks(-1);
					activeDimePopup.setPrice(price, model.formatPriceKey(price));
					activeDimePopup.invalidate();
					activeDimePopup.repaint();
				}
			}
		}
	}

	/**
	 * Updates the internal dime popup.
	 */
	public void updateDimeValue (Price d, int x, int y) 
	{
		if (activeDimePopup != null) {
			activeDimePopup.moveTo(x, y);
			// Marks a pending popup on all four tables; `onRowSelected` clears the flag only on
			// the two visible tables.
			activeDimePopup.setPrice(d, model.formatPriceKey(d));
			(upperTable).popupPending = 
			(upperHiddenTable).popupPending = 
			(lowerTable).popupPending = 
			(lowerHiddenTable).popupPending = true;
			activeDimePopup.repaint();
		}
	}


	/* (non-Javadoc)
	 * @see com.peltalor.tools.reflector.ReflectorTableListener#onRowSelected(javax.swing.JTable, int, int)
	 */
	@Override
	public void onRowSelected(JTable srcTable, int row1, int col1) {
		// Ends a drag. Auto-scroll always stops, even when no drag is active.
		if (autoScrollTimer.isAutoScrolling())
			autoScrollTimer.setAutoScrolling(AUTOSCROLL_INACTIVE, null, -1);

		if (activeDimePopup == null)
			return;

		// An unconfirmed popup counts as cancelled and is only closed. A confirmed, visible popup
		// amends the order only when the chosen price is non-null and its value differs from the
		// original.
		if (!activeDimePopup.isConfirmed())
		{
			// The order has been cancelled.
			activeDimePopup.closePopup();
		}
		else if (activeDimePopup.isVisible()) {
			// See if we have to amend the order price
			activeDimePopup.closePopup();

			final Price selectedPrice = activeDimePopup.getSelectedPrice();
			final Price originalPrice = activeDimePopup.getOriginalPrice();
			if (selectedPrice != null && selectedPrice.getValue() != originalPrice.getValue())
				model.amendOrder(activeDimePopup.getOrder(), selectedPrice, this);
		}

		// Reset the Dime popup
		activeDimePopup = null;

		// Clean-up runs on both paths: overlays are cleared and both sides unlocked, so a new drag
		// starts from a neutral state.
		upperTable.setOverlay((OrderPopup) null);
		lowerTable.setOverlay((OrderPopup) null);

		model.setBidOrderStateLocked(false);
		model.setOfferOrderStateLocked(false);

		(upperTable).popupPending = 
		(lowerTable).popupPending = false;
	}

	/**
	 * Swing timer that repeats single-row scrolls while a drag stays in a scroll strip. It starts
	 * at 500 ms and switches to 50 ms on its third tick.
	 */
	private class AutoScrollTimer extends Timer {
		private final static int LONG_DELAY = 500;
		private final static int SHORT_DELAY = 50;
		private final static int DELAY_THRESHOLD = 3;
		private int eventCount;
		private RflrTable currentTable;
		private int currentRow = 0;
		int autoScrolling =  AUTOSCROLL_INACTIVE;

		public AutoScrollTimer() {
			// Timer(delay) sets the initial delay too, so the first scroll comes 500 ms after
			// start; `setDelay` later changes only the gap between ticks.
			super(LONG_DELAY, null);
			addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {
					// The counter must equal the threshold exactly, so the switch to 50 ms happens
					// once. The counter keeps growing until `stop` clears it, and callers start
					// the timer only while it is inactive.
					if (autoScrolling > AUTOSCROLL_INACTIVE) {
						if (++eventCount == DELAY_THRESHOLD) {
							setDelay(SHORT_DELAY);
						}
						switch (autoScrolling) {
						case AUTOSCROLL_UP:
							// The row moves before each call: up passes the row above (row 5 gives
							// 4), and down passes the row below.
							scrollUpOneRow(currentTable, --currentRow);
							break;
						case AUTOSCROLL_DOWN:
							scrollDownOneRow(currentTable, ++currentRow);
							break;
						}
					}
				}
			});
		}

		public RflrTable getTable() { return currentTable; }

		public boolean isAutoScrolling() {
			// Any positive state counts as active.
			return autoScrolling > 0;
		}

		public void setAutoScrolling(int autoScrolling, RflrTable table, int currentIndex) {
			this.currentTable = table;
			this.autoScrolling = autoScrolling;
			this.currentRow = currentIndex;
			// Starting always resets to the long delay; zero or a negative value stops the timer
			// and clears the counter.
			if (autoScrolling > 0) { // start
				setDelay(LONG_DELAY);
				start();
			} else {
				stop();
				eventCount = 0;
			}
		}
	}

	public PlotModel getBidPlotModel() {
		return bidSentiment;
	}

	public PlotModel getOfferPlotModel() {
		return offerSentiment;
	}

	public class SentimentTableModelListener implements PropertyChangeListener {
		@Override
		public void propertyChange(final PropertyChangeEvent event) {
			// Reacts only to volume change events and runs the update on the event dispatch
			// thread, calling it directly when already there.
			if ("BID_VOLUME_CHANGE".equals(event.getPropertyName()) || "OFFER_VOLUME_CHANGE".equals(event.getPropertyName())) {
				if (!SwingUtilities.isEventDispatchThread()) {
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							updateSentiment(event);
						}
					});
				} else {
					updateSentiment(event);
				}
			}
		}
	} // class SentimentTableModelListener

	private void updateSentiment(PropertyChangeEvent event) {
		// A ratio becomes a rounded percentage: 0.666 gives 66.6, which rounds to 67. A dime
		// button is enabled only when its ratio is above zero.
		int percent = (int) Math.round(model.getBidVolumeRatio() * 100);
		bidSentiment.setValue(percent);
        bidDimeButton.setEnabled(model.getBidVolumeRatio() > 0);

		percent = (int) Math.round(model.getOfferVolumeRatio() * 100);
		offerSentiment.setValue(percent);
        offerDimeButton.setEnabled(model.getOfferVolumeRatio() > 0);
        
        if (event.getPropertyName() == "insidemarketstyle") {
        	if (model.getInsideMarketStyle() == InsideMarketStyle.IN_SIDE_PANEL) {
        		showSideScrollPane();
        	}
        }
	}
	
	/**
	 * Single-point plot model: `getPoint` returns the stored value for any index, and `setValue`
	 * tells registered listeners to redraw.
	 */
	public class BidSentiment extends AbstractPlotModel {

		public static final String COPYRIGHT = "Copyright (c) Example Vendor Ltd 2000-2005";
		private Integer value = Integer.valueOf(0);

		/**
		 * Stores the new value before firing, so listeners that read `getPoint` during the event
		 * see it.
		 */
		public void setValue(int point) {
			this.value = Integer.valueOf(point);

			//we just need to tell any registered PlotModelListeners that our data has changed
			super.firePlotModelEvent();
		}

		/**
		 * @see com.peltalor.generalgui.jwt.chart.PlotModel#getPointCount()
		 */
		@Override
		public int getPointCount() {
			return 1;
		}

		/**
		 * @see com.peltalor.generalgui.jwt.chart.PlotModel#getPoint(int)
		 */
		@Override
		public Object getPoint(int i) {
			return value;
		}
	} // class BidSentiment

	/**
	 * Same single-point model as `BidSentiment`, holding the offer side's percentage.
	 */
	public class OfferSentiment extends AbstractPlotModel {

		public static final String COPYRIGHT = "Copyright (c) Example Vendor Ltd 2000-2005";
		private Integer value = Integer.valueOf(0);

		public void setValue(int point) {
			this.value = Integer.valueOf(point);

			//we just need to tell any registered PlotModelListeners that our data has changed
			super.firePlotModelEvent();
		}

		/**
		 * @see com.peltalor.generalgui.jwt.chart.PlotModel#getPointCount()
		 */
		@Override
		public int getPointCount() {
			return 1;
		}

		/**
		 * @see com.peltalor.generalgui.jwt.chart.PlotModel#getPoint(int)
		 */
		@Override
		public Object getPoint(int i) {
			return value;
		}
	} // class OfferSentiment

	/**
	 * Sets the number of visible rows available for display (on the DOME)
	 */
	public void setVisibleRows(int rowUnit) {
		// Sets the same row unit that Ctrl+wheel and the row commands change; no layout runs here.
		layout.setRowUnit(rowUnit);
	}

	/**
	 * Returns the number of visible rows on the DOME
	 * @return number of visible rows on the DOME
	 */
	public int getVisibleRows() {
		return layout.getRowUnit();
	}

	/**
	 * A resize refreshes table fonts and repaints; move, show and hide events are ignored.
	 */
	private class RflrComponentListener implements ComponentListener {
		@Override
		public void componentResized(ComponentEvent e) {
			refreshTables();
			repaint();
		}
		@Override
		public void componentMoved(ComponentEvent e) {}
		@Override
		public void componentShown(ComponentEvent e) {}
		@Override
		public void componentHidden(ComponentEvent e) {}
	}

}
