/*
 * Builds a trade ticket's action strip, laid out to match the model's ticket mode. The strip holds
 * buy, sell, amend and activate/deactivate buttons, a close-after checkbox and an icon button that
 * opens the template dialog. The panel listens to the TradeTicketModel, and every property event
 * goes through propertyChange. Depending on the event, it rebuilds the layout, syncs the checkbox,
 * relabels buy/sell or refreshes the activation button, and then always recomputes enabled states.
 * setGridMode picks between a column-based ticket layout and a compact single-column grid, and
 * gridMode remembers the choice for later mode changes. The button actions forward to the model's
 * submit methods, passing the panel.
 */
package com.peltalor.tools.ticket;

import com.peltalor.api.Order;
import com.peltalor.api.OrderType;
import com.peltalor.api.OrderManager;
import com.peltalor.generalgui.ui.comp.AmendableComponent;
import com.peltalor.generalgui.ui.comp.button.PatsButton;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.settings.GUIColors;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.swingext.ResourceIcon;
import com.peltalor.swingext.layoutmanagers.ColumnLayout;
import com.peltalor.tools.ticket.brokerintervention.BrokerInterventionActionPanel;
import com.peltalor.util.Disposable;
import com.peltalor.util.font.DisplayScaling;
import com.peltalor.util.font.FontFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.GrayFilter;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

public class TicketActionPanel extends JComponent implements Disposable, PropertyChangeListener {
	
	private static final long serialVersionUID = 661842429084173635L;

	
	/**
	 * Shared by the constructor, the inner actions and listeners; supplies mode, enable flags,
	 * prices of the selected order and the submit targets.
	 */
	private TradeTicketModel ticketModel;
	
	private AbstractButton buyButton;
	private AbstractButton sellButton;
	private AbstractButton amendButton;
	private AbstractButton templateButton;
	/**
	 * Selected state is kept in step with the model in both directions; its label switches between
	 * close-after-trade and close-after-amend with the mode.
	 */
	private JCheckBox closeAfterTradeBox = new JCheckBox(TicketUtil.CLOSE_AFTER_TRADE);
	
	/**
	 * Its label is set by refreshActivationButton and is what ActivationActionListener branches
	 * on.
	 */
	private AbstractButton activationButton;

	/**
	 * Must stay equal to the label refreshActivationButton writes (TicketUtil.ACTIVATE), otherwise
	 * a click on the activation button matches no branch and does nothing; the same holds for
	 * DEACTIVATION_TEXT.
	 */
	public static String ACTIVATION_TEXT = TicketUtil.ACTIVATE;
	
	public static String DEACTIVATION_TEXT = TicketUtil.DEACTIVATE;
	
	private static final Font DEFAULT_FONT = FontFactory.getDefaultFont();
	private static final boolean IS_4K_DISPLAY = DisplayScaling.is4KDisplay();
	
	private static final Font SMALLER_BUTTON_FONT = DEFAULT_FONT.deriveFont(Font.BOLD);
	/**
	 * On a 4K display buy/sell fonts are 40 or 50 points, otherwise 20 or 40; SMALLER_BUTTON_FONT
	 * keeps the default size and only adds bold.
	 */
	private static final Font BUTTON_FONT = DEFAULT_FONT.deriveFont(Font.BOLD, IS_4K_DISPLAY ? 40.0f : 20.0f);
	private static final Font BIGGER_BUTTON_FONT = DEFAULT_FONT.deriveFont(Font.BOLD, IS_4K_DISPLAY ? 50.0f : 40.0f);

	/**
	 * Set only by setGridMode; propertyChange reads it so a "ticketMode" change rebuilds with the
	 * same layout style.
	 */
	private boolean gridMode = false;
	
	static final Logger logger = Logger.getLogger(TicketActionPanel.class);

	
	/**
	 * Stays null unless the session feature is present; layoutTicketMode adds it in
	 * BROKER_INTERVENTION mode.
	 */
	private Component brokerInterventionPanel;
	
	
	
	
	TicketActionPanel(TradeTicketModel newModel) {
		ticketModel = newModel;
		
		// broker intervention feature
		if (SessionContext.getSessionContext().getSession().hasFeature(26)) {
			brokerInterventionPanel = new BrokerInterventionActionPanel(ticketModel);
		}
		
		
		ResourceIcon saveIcon = ImageLoader.loadImage(TicketActionPanel.class, "/com/peltalor/generalgui/images/save.png");
		// Greyed copy of the save icon, used as the disabled icon when updateEnabledStates turns
		// template saving off.
		ImageIcon icon = new ImageIcon(GrayFilter.createDisabledImage(
				saveIcon.getImage()));
		
		// Icon-only button drawn flat: no border, fill, focus ring or margin.
		templateButton = new JButton(null, saveIcon);
		templateButton.setBorderPainted(false);
		templateButton.setOpaque(false);
		templateButton.setFocusPainted(false);
		templateButton.setContentAreaFilled(false);
		templateButton.setDisabledIcon(icon);
		templateButton.setPressedIcon(ImageLoader.loadImage(TicketActionPanel.class, "/com/peltalor/generalgui/images/save_pressed.png"));
		templateButton.setRolloverEnabled(false);
		templateButton.setMargin(new Insets(0, 0, 0, 0));
		templateButton.setToolTipText(TicketUtil.TEMPLATE_ENABLED_TOOLTIP);
		
		// Each trade button gets its own submit action plus the model's submit action; buy/sell
		// labels come from the model and are rewritten on "selectedTradable".
		buyButton = new PatsButton(new BuyAction(), ticketModel.createSubmitAction(), TicketUtil.getBuyActionName(ticketModel), GUIColors.GLOBAL_BUY_BG);
		sellButton = new PatsButton(new SellAction(), ticketModel.createSubmitAction(), TicketUtil.getSellActionName(ticketModel), GUIColors.GLOBAL_SELL_BG);
		amendButton = new PatsButton(new AmendAction(), ticketModel.createSubmitAction(), TicketUtil.AMEND, Color.GREEN);

		activationButton = new JButton();
		activationButton.setBackground(Color.LIGHT_GRAY);
		ActivationActionListener listener = new ActivationActionListener();
		activationButton.addActionListener(listener);
		
		// General registration, so every property the model fires reaches propertyChange.
		ticketModel.addPropertyChangeListener(this);
		
		// Placeholder only: both branches of layoutTicketMode set their own layout manager
		// straight away.
		setLayout(new FlowLayout());
		
		layoutTicketMode(ticketModel.getTicketMode());
		
		PatsButton.installTradeStyle(activationButton, ticketModel.createSubmitAction());
		
		closeAfterTradeBox.setSelected(ticketModel.isCloseAfterTrade());
			// Pushes user toggles to the model; model-side changes come back through the
			// "closeAfterTrade" branch of propertyChange.
			closeAfterTradeBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					ticketModel.setCloseAfterTrade(closeAfterTradeBox.isSelected());
				}
			});
		
		templateButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				Container c = getParent();
				if (c == null) {
					c = getParent();
				}
				// Opens the template dialog on the current model, parented on the panel's
				// container.
				new TemplateDlg(ticketModel, c);
			}
		});
		
		// Initial state uses hasAmendments; later updates in updateEnabledStates use canSubmit
		// instead.
		amendButton.setEnabled(ticketModel.hasAmendments());
		
		// Named registration for "selectedTradable", made in addition to the general one above.
		ticketModel.addPropertyChangeListener("selectedTradable", this);
	}
	
	/**
	 * @return this panel's list of trade buttons
	 */
	public List<Component> getTradeButtons() {
		// A new list on each call, sell button first, then buy.
		List list = new ArrayList();
		list.add(sellButton);
		list.add(buyButton);
		return list;
	}
	

	private class AmendableTradeButton extends TradeButton implements AmendableComponent {
		AmendableTradeButton(AbstractAction amendAction, String text, Color bg) {
			super(amendAction, text, bg);
		}

		@Override
		public int getTabOrder() {
			return -1;
		}
	}

	/**
	 * Remembers its enabled colour, shows grey while disabled and shows the rollover look while it
	 * has keyboard focus.
	 */
	private class TradeButton extends JButton {
		private Color background;

		TradeButton(AbstractAction action, String text, Color colour) {
			super(action);

			setText(text);
			background = colour;
			setBackground(background);

			setFocusable(true);
			setBorderPainted(true);
			setFocusPainted(true);
			setRolloverEnabled(true);

			addFocusListener(new FocusListener() {
				public void focusGained(FocusEvent e) {
					getModel().setRollover(true);
				}

				public void focusLost(FocusEvent e) {
					getModel().setRollover(false);
				}
			});
		}

		@Override
		public void setEnabled(boolean b) {
			// The action is updated first; a button built from an Action follows the action's
			// enabled property, so the two agree.
			getAction().setEnabled(b);

			if (b) {
				setBackground(background);
			} else {
				setBackground(Color.GRAY);
			}
			super.setEnabled(b);
		}
	}
	/**
	 * Embedded tickets get default-size bold for amend/activation and 20 pt (40 on 4K) for
	 * buy/sell; other contexts get 20/40 and 40/50 points. Each button is then shrunk with
	 * sizeButton, so sizing must come after the fonts are set.
	 */
	private void updateButtonFonts() {
		Font specificButtonFont = BUTTON_FONT;

		amendButton.setFont(SMALLER_BUTTON_FONT);
		activationButton.setFont(SMALLER_BUTTON_FONT);
		if (ticketModel.getTicketContextMode() != TradeTicketModel.TicketContextMode.EMBEDDED) {
			specificButtonFont = BIGGER_BUTTON_FONT;

			amendButton.setFont(BUTTON_FONT);
			activationButton.setFont(BUTTON_FONT);
		}

		amendButton.setMargin(new Insets(0, 0, 0, 0));
		activationButton.setMargin(new Insets(0, 0, 0, 0));

		buyButton.setFont(specificButtonFont);
		sellButton.setFont(specificButtonFont);

		sizeButton(buyButton);
		sizeButton(sellButton);
		sizeButton(amendButton);
		sizeButton(activationButton);
	}

	/**
	 * Resizes a button so that its as small as it can be without printing the text 
	 * over the edge.
	 */
	private void sizeButton(AbstractButton button) {
		// Example: text width 60 and insets of 5 on each side give a preferred width of 60+5+5+7 =
		// 77. Height is max ascent plus max descent plus the vertical insets. Minimum equals
		// preferred, and maximum is twice the bare text size without insets.
		Font f = button.getFont();
		FontMetrics fm = button.getFontMetrics(f);
		int width = fm.stringWidth(button.getText());
		int height = fm.getMaxAscent() + fm.getMaxDescent();
		button.setPreferredSize(new Dimension(width + button.getInsets().left + button.getInsets().right + 7, height + button.getInsets().top + button.getInsets().bottom));
		button.setMinimumSize(button.getPreferredSize());
		button.setMaximumSize(new Dimension(2*width, 2*height));
	}	
	
	private class ActivationActionListener implements ActionListener {
		/**
		 * Acts on the label currently shown. Activation may return a different order, which
		 * becomes the selected one only if non-null. Failures of either call are logged and not
		 * rethrown.
		 */
		public void actionPerformed(ActionEvent ae) {
			if (activationButton.getText().equals(ACTIVATION_TEXT)) {
				try {
					Order activatedOrder = ticketModel.activateOrder(ticketModel.getSelectedOrder());
					if (activatedOrder != null) {
						ticketModel.setSelectedOrder(activatedOrder);
					}
				} catch (Exception e) {
					logger.error(e);
				}
			} else if (activationButton.getText().equals(DEACTIVATION_TEXT)) {
				try {
					ticketModel.deactivateOrderWithMifid(ticketModel.getSelectedOrder());
				} catch (Exception e) {
					logger.error(e);
				}
			}
		}
	}
	
	/**
	 * Returns whether the button should be visible: false when no order is selected. Deactivation
	 * is tested after activation, so if both are allowed the label ends up DEACTIVATE. If neither
	 * is allowed the label is left as it was and the button is hidden.
	 */
	private boolean refreshActivationButton() {
		final boolean result;
		
		if (ticketModel.getSelectedOrder() == null) {
			result = false;
		} else {
			OrderManager orderManager = SessionContext.getSessionContext().getSession().getOrderManager();
			boolean canActivate = false;
			
			if (orderManager.canActivateOrder(ticketModel.getSelectedOrder())) {
				activationButton.setText(TicketUtil.ACTIVATE);
				canActivate = true;
			}
			
			if (orderManager.canDeactivateOrder(ticketModel.getSelectedOrder())) {
				activationButton.setText(TicketUtil.DEACTIVATE);
				canActivate = true;
			}
			
			result = canActivate;
		}
		
		return result;
	}
	
	private void layoutTicketMode(OrderHandler.TicketMode mode) {
		// Clears the previous children so repeated mode changes don't stack components.
		removeAll();
		
		// Broker intervention shows only the broker panel; all other modes get the button,
		// checkbox and template panels.
		if (mode == OrderHandler.TicketMode.BROKER_INTERVENTION) {
			setLayout(new BorderLayout());
			add(brokerInterventionPanel);
		} else {
			updateButtonFonts();

			setOpaque(true);

			setLayout(new ColumnLayout(2));
			JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 15, 5));
			JPanel amendPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

			buttonPanel.setBackground(Color.LIGHT_GRAY);
			amendPanel.setBackground(Color.LIGHT_GRAY);

			// AMEND shows amend and activation; BUY_OR_SELL shows both trade buttons, BUY only
			// buy, SELL only sell, and any other mode shows none.
			if (mode == OrderHandler.TicketMode.AMEND) {
				buttonPanel.add(amendButton);
				buttonPanel.add(activationButton);

				activationButton.setVisible(refreshActivationButton());

				String closeAfterAmendStr = TicketUtil.CLOSE_AFTER_AMEND;
				closeAfterTradeBox.setText(closeAfterAmendStr);
			} else {
				if (mode == OrderHandler.TicketMode.BUY_OR_SELL || mode == OrderHandler.TicketMode.BUY) {
					buttonPanel.add(buyButton);
				}
				if (mode == OrderHandler.TicketMode.BUY_OR_SELL || mode == OrderHandler.TicketMode.SELL) {
					buttonPanel.add(sellButton);
				}
				closeAfterTradeBox.setText(TicketUtil.CLOSE_AFTER_TRADE);
			}

			add(buttonPanel, BorderLayout.CENTER);

			closeAfterTradeBox.setOpaque(false);
			amendPanel.add(closeAfterTradeBox);

			add(amendPanel, BorderLayout.WEST);

			JPanel templatePanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			templatePanel.setBackground(Color.LIGHT_GRAY);
			templatePanel.add(templateButton);

			add(templatePanel, BorderLayout.EAST);

			// Only buy and sell are enabled here; amend and the template button are set by
			// updateEnabledStates on the next property event.
			buyButton.setEnabled(ticketModel.canBuy());
			sellButton.setEnabled(ticketModel.canSell());
		}
	}

	/**
	 * Compact layout: one column with as many rows as children and 2-pixel gaps; it has no
	 * checkbox or template button, and shows two labels for broker intervention.
	 */
	private void layoutGridMode(OrderHandler.TicketMode mode) {
		removeAll();

		updateButtonFonts();

		setOpaque(false);
		setLayout(new GridLayout(0, 1, 2, 2));

		sellButton.setMargin(new Insets(0, 0, 0, 0));
		buyButton.setMargin(new Insets(0, 0, 0, 0));

		if (mode == OrderHandler.TicketMode.BROKER_INTERVENTION) {
			add(new JLabel("Broker Intrv."));
			add(new JLabel("Not supported"));
		} else if (mode == OrderHandler.TicketMode.AMEND) {
			add(activationButton);
			activationButton.setVisible(refreshActivationButton());
			add(amendButton);
		} else {
			if (mode == OrderHandler.TicketMode.BUY_OR_SELL || mode == OrderHandler.TicketMode.BUY) {
				add(buyButton);
			}

			if (mode == OrderHandler.TicketMode.BUY_OR_SELL || mode == OrderHandler.TicketMode.SELL) {
				add(sellButton);
			}
		}

		revalidate();
	}

	/**
	 * Runs after every property event. The template button changes only when an order type is set;
	 * with none it keeps its previous state and tooltip.
	 */
	private void updateEnabledStates() {
		buyButton.setEnabled(ticketModel.canBuy());
		sellButton.setEnabled(ticketModel.canSell());
		amendButton.setEnabled(ticketModel.canSubmit());
		
		if (ticketModel.getOrderType() != null) {
			final int orderTypeId = ticketModel.getOrderType().getOrderTypeId();
			// order types that can be saved as a template
			final boolean enabled = orderTypeId == 2
			|| orderTypeId == 1
			|| orderTypeId == 5
			|| orderTypeId == 27
			|| OrderType.isFixAlgo(orderTypeId);
			
			// Enabled for the listed order type ids or any FIX algo type; the tooltip tells which
			// case applies.
			templateButton.setEnabled(enabled);
			
			if (enabled) {
				templateButton.setToolTipText(TicketUtil.TEMPLATE_ENABLED_TOOLTIP);
			} else {
				templateButton.setToolTipText(TicketUtil.TEMPLATE_DISABLED_TOOLTIP);
			}
		}
	}

	public void propertyChange(PropertyChangeEvent event) {
		if (event.getPropertyName().equals("ticketMode")) {
			if (gridMode) {
				layoutGridMode(ticketModel.getTicketMode());
			} else {
				layoutTicketMode(ticketModel.getTicketMode());
			}
		} else if (event.getPropertyName().equals("closeAfterTrade")) {
			// Updates the box only when it differs from the model.
			if (closeAfterTradeBox.isSelected() != ticketModel.isCloseAfterTrade()) {
				closeAfterTradeBox.setSelected(ticketModel.isCloseAfterTrade());
			}
		} else if (event.getPropertyName().equals("selectedTradable")) {
			buyButton.setText(TicketUtil.getBuyActionName(ticketModel));
			sellButton.setText(TicketUtil.getSellActionName(ticketModel));			
		} else {
			// In amend mode a parameter change re-asks the order manager whether activation or
			// deactivation is possible.
			if (event.getPropertyName().equals("PARAM_CHANGE") && ticketModel.getTicketMode() == OrderHandler.TicketMode.AMEND ) {
				activationButton.setVisible(refreshActivationButton());
			}
		}
		// Reached for every event, including after a relayout for "ticketMode".
		updateEnabledStates();
	}

	public void dispose() {
		// Removes the registration made with addPropertyChangeListener(this) in the constructor.
		ticketModel.removePropertyChangeListener(this);
	}

	private class BuyAction extends BasicAction {
		public void actionPerformed(ActionEvent actionEvent) {
			// The panel is passed to the model as the component the submit came from; SellAction
			// and AmendAction do the same.
			ticketModel.submitBuy(TicketActionPanel.this);
		}
	}

	private class SellAction extends BasicAction {
		public void actionPerformed(ActionEvent actionEvent) {
			ticketModel.submitSell(TicketActionPanel.this);
		}
	}

	private class AmendAction extends BasicAction {
		public void actionPerformed(ActionEvent actionEvent) {
			ticketModel.submitAmend(TicketActionPanel.this);
		}
	}
	
	/**
	 * Stores the choice, then rebuilds for the model's current ticket mode.
	 */
	public void setGridMode(boolean state) {
		this.gridMode = state;
		
		removeAll();
		
		if (state) {
			layoutGridMode(ticketModel.getTicketMode());
		} else {
			layoutTicketMode(ticketModel.getTicketMode());
		}
	}

	/**
	 * Returns the live button, not a copy.
	 */
	public AbstractButton getBuyButton() {
		return buyButton;
	}

	public AbstractButton getSellButton() {
		return sellButton;
	}
}
