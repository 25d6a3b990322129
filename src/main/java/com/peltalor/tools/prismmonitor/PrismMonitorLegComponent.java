/*
 * Shows one leg of a prism order as a panel with three parts: a progress bar split into filled,
 * hung and working lots, a button that sends hung sub-orders to market, and a line of lot counts.
 * The constructor registers this component as a property listener on the order and on its current
 * sub-orders, builds the widgets, then calls refreshStatus. After that, each "orderInfo" or
 * "subObjects" event triggers a full recount over the sub-orders whose tradable is the leg's
 * tradable. dispose detaches the listeners again. Pressing mouse button 3 opens a context menu for
 * the leg's tradable.
 */
package com.peltalor.tools.prismmonitor;

import com.peltalor.api.LegSpec;
import com.peltalor.api.Order;
import com.peltalor.api.OrderException;
import com.peltalor.api.PrismOrder;
import com.peltalor.api.PrismStrategyLeg;
import com.peltalor.api.Side;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.eetrader.ui.message.MessageType;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.selector.TradableContextMenu;
import com.peltalor.generalgui.ui.settings.GUIColors;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.tools.prismmonitor.PrismMonitorProgressComponent.ColorBar;
import com.peltalor.util.Disposable;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.MouseInputAdapter;
import javax.swing.plaf.basic.BasicButtonUI;

import org.apache.log4j.Logger;

public class PrismMonitorLegComponent extends JComponent implements Disposable, PropertyChangeListener {

	private static final Logger logger = Logger.getLogger(PrismMonitorLegComponent.class);
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	private final static Icon GOTO_MARKET_ICON = ImageLoader.loadImage(PrismMonitorLegComponent.class, "/com/peltalor/generalgui/images/green_m.gif");
	private final static Icon GOTO_MARKET_DISABLED_ICON = ImageLoader.loadImage(PrismMonitorLegComponent.class, "/com/peltalor/generalgui/images/disabled_m.png");

	/**
	 * Indices into colorBars, so they must match the array order below. The progress bar paints
	 * the bars in array order, so filled, hung and working segments stack from left to right.
	 */
	private final static int FILLED_BAR_INDEX = 0, HUNG_BAR_INDEX = 1, WORKING_BAR_INDEX = 2;

	/**
	 * The progress bar receives this same array and writes into it through setBarValue, so bar
	 * values live in these ColorBar objects.
	 */
	private final ColorBar[] colorBars = new ColorBar[] { new ColorBar(Color.BLACK,
			Color.WHITE), new ColorBar(Color.ORANGE, Color.BLACK), new ColorBar(Color.GREEN, Color.BLACK) };

	private PrismMonitorProgressComponent progressBar;
	private PrismStrategyLeg leg;
	private PrismOrder order;
	private OrderHandler orderHandler;
	private JButton gotoMarketButton;
	private JLabel lotsLabel, volumeLabel;

	/**
	 * Constructor.
	 * 
	 * @param leg
	 * @param order
	 * @param orderHandler
	 */
	public PrismMonitorLegComponent(PrismStrategyLeg leg, PrismOrder order, OrderHandler orderHandler) {
		this.leg = leg;
		this.orderHandler = orderHandler;
		this.order = order;
		// refreshStatus uses progressBar, gotoMarketButton and both labels, so it must stay after
		// initComponents.
		addOrderListeners();
		initComponents();
		layoutComponents();
		GuiUtils.addMouseListenerRecursive(this, new TradableMouseListener());
		refreshStatus();
	}

	/**
	 * Removes all necessary listeners.
	 */
	@Override
	public void dispose() {
		removeOrderListeners();
	}

	/**
	 * Listens to the model, updates status.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		String propertyName = evt.getPropertyName();
		if ("subObjects".equals(propertyName)) {
			Integer newValue = (Integer) evt.getNewValue();
			// For "subObjects" the new value is used as the index of a sub-order, and indexes at
			// or past the current count are skipped. With 3 sub-orders, newValue 2 attaches to the
			// third one and newValue 3 is ignored.
			if (newValue < order.getSubObjectCount()) {
				Order subOrder = order.getSubObjects().get(newValue);
				if (subOrder != null)
					subOrder.addPropertyChangeListener("orderInfo", this);
			}
		}
		// Both event kinds lead to a full recount rather than an incremental update.
		if ("orderInfo".equals(propertyName) || "subObjects".equals(propertyName))
			refreshStatus();
	}

	/**
	 * Registers all necessary listeners with this order's data model.
	 * 
	 * @see #removeOrderListeners
	 */
	private void addOrderListeners() {
		if (order != null) {
			order.addPropertyChangeListener("orderInfo", this);
			order.addPropertyChangeListener("subObjects", this);
			// Covers only sub-orders present at this moment; later ones get their listener in
			// propertyChange.
			for (Order subOrder : order.getSubObjects())
				subOrder.addPropertyChangeListener("orderInfo", this);
		}
	}

	/**
	 * Removes all necessary orderListeners with this order's data model
	 * 
	 * @see #addOrderListeners
	 */
	private void removeOrderListeners() {
		if (order != null) {
			order.removePropertyChangeListener("orderInfo", this);
			order.removePropertyChangeListener("subObjects", this);
			// Walks the sub-orders present at dispose time, mirroring addOrderListeners.
			for (Order subOrder : order.getSubObjects())
				subOrder.removePropertyChangeListener("orderInfo", this);
		}
	}

	/**
	 * Creates the info panel consisting of a lots label and a quantity label.
	 * 
	 * @return the info panel
	 */
	private JPanel createInfoPanel() {

		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridy = 0;
		constraints.gridx = 0;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.weighty = 1.0;
		constraints.weightx = 1.0;
		constraints.insets = new Insets(0, 5, 0, 0);
		panel.add(lotsLabel, constraints);
		constraints.gridx++;
		constraints.anchor = GridBagConstraints.EAST;
		constraints.insets = new Insets(0, 0, 0, 5);
		panel.add(volumeLabel, constraints);

		return panel;
	}

	/**
	 * Initializes all subcomponents and sets some attributes.
	 */
	private void initComponents() {

		// The scaled lot total is the bar's full width, so each segment is drawn in proportion to
		// it.
		progressBar = new PrismMonitorProgressComponent(getScaledLots(), colorBars, leg.getTradable().getFullDisplayName());

		gotoMarketButton = new JButton(GOTO_MARKET_ICON);
		gotoMarketButton.setBorderPainted(false);
		gotoMarketButton.setOpaque(false);
		gotoMarketButton.setMargin(new Insets(0, 0, 0, 0));
		gotoMarketButton.setUI(new BasicButtonUI());
		gotoMarketButton.setDisabledIcon(GOTO_MARKET_DISABLED_ICON);
		gotoMarketButton.addActionListener(new GotoMarketActionListener());

		lotsLabel = new JLabel(bundle.getString("Lots"));
		volumeLabel = new JLabel();

		// Buy volume is shown in blue and sell volume in red, and alternate colors swap the two.
		Side buySell = leg.getBuySell();
		if (!GUIColors.isAlternateColors())
			volumeLabel.setForeground(buySell == Side.BUY ? Color.BLUE : Color.RED);
		else
			volumeLabel.setForeground(buySell == Side.BUY ? Color.RED : Color.BLUE);
	}

	/**
	 * Adds all components to the GUI and sets all layout attributes.
	 */
	private void layoutComponents() {

		setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridy = 0;
		constraints.gridx = 0;
		constraints.weightx = 1.0;
		constraints.gridheight = 2;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		add(progressBar, constraints);
		constraints.gridx++;
		constraints.weighty = 0.0;
		constraints.weightx = 0.0;
		constraints.anchor = GridBagConstraints.SOUTHEAST;
		constraints.fill = GridBagConstraints.NONE;
		add(gotoMarketButton, constraints);
		constraints.gridx = 0;
		constraints.gridy = 2;
		constraints.weighty = 1.0;
		constraints.weightx = 1.0;
		constraints.gridheight = 1;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		add(createInfoPanel(), constraints);

		setBorder(BorderFactory.createEtchedBorder());
	}

	/**
	 * Returns the lots of the order scaled by the volume ratio of this leg.
	 * 
	 * @return scaled lots.
	 */
	private int getScaledLots() {
		// Example: a volume ratio of 2 and an order of 5 lots give 10, which is the bar width and
		// the volume label text.
		return leg.getVolumeRatio() * order.getOrderInfo().getLots();
	}

	/**
	 * Sends this leg's hung sub-orders with working lots to the market.
	 */
	private void gotoMarket() {
		// Iterates over a copy, so changes to the sub-order list during gotoMarket calls do not
		// disturb the loop. A sub-order qualifies if its parent is a LegSpec, it still has working
		// lots, and its tradable is the leg's tradable by identity.
		for (Order subOrder : new ArrayList<Order>(order.getSubObjects()))
			if (subOrder.getParentOrder() instanceof LegSpec && subOrder.getOrderInfo().getWorkingLots() > 0 &&
			        subOrder.getTradable() == leg.getTradable()) {
				// A failure for one sub-order is posted and logged, and the loop goes on with the
				// rest.
				try {
					orderHandler.gotoMarket(subOrder, this);
				} catch (OrderException e) {
					String message = "Error sending order to market " + subOrder;
					MessagePoster.postMessage(message, MessageType.ORDER, 3);
					logger.error(message, e);
				}
			}
	}

	/**
	 * Shows the context menu on this leg component.
	 * 
	 * @param x
	 * @param y
	 */
	private void showContextMenu(int x, int y) {
		// Without a leg there is nothing to select, so no menu is shown.
		if (leg != null) {
			List<Tradable> tradables = new ArrayList<>();
			tradables.add(leg.getTradable());

			TradableContextMenu menu = new TradableContextMenu();
			menu.setSelection(tradables);
			menu.show(this, x, y);
		}
	}

	/**
	 * Refreshes the visual status of this leg component.
	 */
	private void refreshStatus() {

		Tradable tradable = leg.getTradable();

		int filledLots = 0, hungLots = 0, workingLots = 0;
		int gotoMarketCount = 0;

		// Filled lots count for every matching sub-order. Working lots count as hung when the
		// parent is a LegSpec and as working otherwise. Example: A (LegSpec parent, filled 2,
		// working 3) and B (other parent, filled 1, working 4) give filled 3, hung 3 and working
		// 4, shown as "F3 / W4 / H3".
		for (Order subOrder : order.getSubObjects()) {
			if (subOrder.getTradable() == tradable) {
				Order spec = subOrder.getParentOrder();

				filledLots += subOrder.getOrderInfo().getFilledLots();
				if (spec instanceof LegSpec) {
					hungLots += subOrder.getOrderInfo().getWorkingLots();
					// The button is enabled through isGotoMarketAllowed, while gotoMarket chooses
					// sub-orders by their working lots.
					if (subOrder.isGotoMarketAllowed())
						gotoMarketCount++;
				} else
					workingLots += subOrder.getOrderInfo().getWorkingLots();
			}
		}

		// The width is reset on every refresh because the order's lot count can change.
		progressBar.setWidth(getScaledLots());
		progressBar.setBarValue(FILLED_BAR_INDEX, filledLots);
		progressBar.setBarValue(HUNG_BAR_INDEX, hungLots);
		progressBar.setBarValue(WORKING_BAR_INDEX, workingLots);
		// The progress component draws its title overlay only for a non-black color, so the title
		// is highlighted only while some lots are hung.
		progressBar.setOverlayColor(hungLots == 0 ? Color.BLACK : Color.ORANGE);

		gotoMarketButton.setEnabled(gotoMarketCount > 0);

		StringBuilder builder = new StringBuilder(bundle.getString("Lots") + " ");
		builder.append("F").append(filledLots);
		builder.append(" / ").append("W").append(workingLots);
		builder.append(" / ").append("H").append(hungLots);
		lotsLabel.setText(builder.toString());
		volumeLabel.setText(Integer.toString(getScaledLots()));
	}

	private class GotoMarketActionListener implements ActionListener {

		/**
		 * Sends orders to market
		 * 
		 * @see #gotoMarket()
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			gotoMarket();
		}
	}

	private class TradableMouseListener extends MouseInputAdapter {

		/**
		 * Just ensures context menu is displayed.
		 * 
		 * @see #showContextMenu(int, int)
		 */
		@Override
		public void mousePressed(MouseEvent e) {
			// Only button 3 opens the menu; other buttons are ignored.
			if (e.getButton() == MouseEvent.BUTTON3)
				showContextMenu(e.getX(), e.getY());
		}
	}
}
