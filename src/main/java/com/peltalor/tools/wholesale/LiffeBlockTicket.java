/*
 * Builds a block-trade ticket on top of the wholesale ticket, where one order carries two parties:
 * the first uses the inherited orderHandler and the second uses secondOrderHandler. Each party
 * gets its own reference field, account selector and open/close toggle. The two panels are
 * coloured for opposite sides. Only tradables whose exchange has order type 44 are accepted.
 * createOrderSpec turns both parties' inputs into a single LiffeBlockOrderSpecification.
 * loadContent and saveContent keep the accounts, references and toggles in Preferences.
 * secondOrderHandler is created in init, and createSidePanel, applyOrderHandler and setSide
 * dereference the objects made there and in createSidePanel, so those must run first.
 */
package com.peltalor.tools.wholesale;

import com.peltalor.api.LiffeBlockOrderSpecification;
import com.peltalor.api.Side;
import com.peltalor.api.Strategy;
import com.peltalor.api.Tradable;
import com.peltalor.api.ExchangeList;
import com.peltalor.api.OrderSpecification;
import com.peltalor.eetrader.ui.ticket.IndividualLegTradePanel;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.comp.AccountSelectionWidget;
import com.peltalor.generalgui.ui.comp.OverLayedIcon;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.LabelEditLayout;
import com.peltalor.swingext.desktop.DesktopController;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;

public class LiffeBlockTicket extends com.peltalor.tools.wholesale.WholeSaleTicket {
	/**
	 * Fields ending in 1 belong to the party held by orderHandler. Fields ending in 2 belong to
	 * the party held by secondOrderHandler.
	 */
	private JPanel panel1;
	private JPanel panel2;
	private LabelEditLayout layout1;
	private LabelEditLayout layout2;
	private JTextField reference1Field;
	private JTextField reference2Field;
	private AbstractButton openClose1Button;
	private AbstractButton openClose2Button;
	/**
	 * Holds the second party's account and reference. It is assigned in init, and every method
	 * that reads it assumes init has already run.
	 */
	private OrderHandler secondOrderHandler;

	public LiffeBlockTicket() {
		super();
		// The title is formatted with an empty name until a tradable is chosen; selectTradable
		// later fills in the tradable's display name.
		setTitle(MessageFormat.format(bundle.getString("BlockTradeTicketTitle"), new Object[] { "" })); //$NON-NLS-1$ //$NON-NLS-2$
		OverLayedIcon block = ToolBarModel.getInstance().findTool("Block").getOverlayIcon();
		// The icon is set only when the toolbar's Block tool has an overlay icon.
		if (block != null) {
			setIcon2(block.getBaseIcon());
		}
		EscapeKeyListener listener = new EscapeKeyListener();
		getActionMap().put("escape", listener); //$NON-NLS-1$
		// WHEN_IN_FOCUSED_WINDOW makes Escape fire wherever focus sits inside the ticket's window,
		// not only when the ticket itself has focus.
		getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escape"); //$NON-NLS-1$
	}

	@Override
	public void applyOrderHandler(OrderHandler orderHandler) {
		super.applyOrderHandler(orderHandler);
		// Copies the first handler's account into the second handler, so both parties start on the
		// same account until one is changed.
		secondOrderHandler.setSelectedAccount(orderHandler.getSelectedAccount());
	}

	@Override
	protected JPanel createSidePanel() {
		JPanel panel = new JPanel();
		// Two rows, one panel per party: the first party on top, the second below.
		panel.setLayout(new GridLayout(2, 1));
		layout1 = new LabelEditLayout();
		panel1 = new JPanel(layout1);
		panel1.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		layout2 = new LabelEditLayout();
		panel2 = new JPanel(layout2);
		panel2.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		reference1Field = new JTextField(15);
		// A null TransferHandler removes Swing's default cut, copy, paste and drag-and-drop
		// support from the reference field.
		reference1Field.setTransferHandler(null);
		reference2Field = new JTextField(15);
		reference2Field.setTransferHandler(null);
		AccountSelectionWidget account1Selection = new AccountSelectionWidget(ticketBundle.getString("Account"), orderHandler); //$NON-NLS-1$
		AccountSelectionWidget account2Selection = new AccountSelectionWidget(ticketBundle.getString("Account"), secondOrderHandler); //$NON-NLS-1$
		openClose1Button = new JToggleButton(new OpenCloseAction());
		// Each toggle gets its own action instance. The selected state of each is read
		// independently in createOrderSpec and saveContent.
		openClose2Button = new JToggleButton(new OpenCloseAction());
		panel1.add(reference1Field, ticketBundle.getString("Reference")); //$NON-NLS-1$
		panel1.add(account1Selection, account1Selection.getTitle());
		panel1.add(openClose1Button, ""); //$NON-NLS-1$
		panel2.add(reference2Field, ticketBundle.getString("Reference")); //$NON-NLS-1$
		panel2.add(account2Selection, account2Selection.getTitle());
		panel2.add(openClose2Button, ""); //$NON-NLS-1$
		panel.add(panel1);
		panel.add(panel2);
		// setSide colours panel1, panel2 and their layouts, so it can only be called once they
		// exist; calling it here applies the current side's colours.
		setSide(side);
		return panel;
	}

	@Override
	protected void selectTradable(Tradable tradable) {
		// order type 44 is the block trade order type of the exchange
		if ((tradable != null) && (tradable.getExchange().getOrderType(44) == null)) {
			// When the exchange lacks order type 44, a message dialog is shown over the active
			// desktop frame and the tradable is not selected: the title, the superclass state and
			// the layout are left unchanged.
			Component desktop = (Component) DesktopController.getInstance().getActiveDesktop().getFrame();
			if (tradable.getExchange().getOrderType(44) == null) {
				DialogPane.showMessageDialog(desktop, MessageFormat.format(bundle.getString("BlockUnsupportedExchange"), new Object[] { tradable.getExchange().getName() }), bundle.getString("BlockUnsupportedExchangeTitle"), //$NON-NLS-1$ 
						JOptionPane.INFORMATION_MESSAGE);
			} else {
				DialogPane.showMessageDialog(desktop, MessageFormat.format(bundle.getString("BlockUnsupported"), new Object[] { tradable.getFullDisplayName() }), bundle.getString("BlockUnsupportedTitle"), //$NON-NLS-1$
						JOptionPane.INFORMATION_MESSAGE);
			}
			return;
		}
		if (tradable == null) {
			setTitle(MessageFormat.format(bundle.getString("BlockTradeTicketTitle"), new Object[] { "" })); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			setTitle(MessageFormat.format(bundle.getString("BlockTradeTicketTitle"), new Object[] { tradable.getFullDisplayName() })); //$NON-NLS-1$
		}
		// The title is set before delegating; requestPack then resizes the frame for whatever the
		// trade panel now shows.
		super.selectTradable(tradable);
		requestPack();
	}

	@Override
	protected String getTradeLabel() {
		return bundle.getString("BlockTradeButton"); //$NON-NLS-1$
	}

	@Override
	protected OrderSpecification createOrderSpec() {
		OrderSpecification order = null;
		orderHandler.setReference(reference1Field.getText());
		secondOrderHandler.setReference(reference2Field.getText());
		Tradable tradable = orderHandler.getSelectedTradable();
		// The tradable type picks the constructor. FUTURE and OPTION use the single-instrument
		// form. STRATEGY adds the leg tradables from the trade panel. Any other type leaves order
		// null and returns it.
		Tradable.Type type = tradable.getTradableType();

		if ((type == Tradable.Type.FUTURE) || (type == Tradable.Type.OPTION)) {
			// Each toggle is passed as 1 when selected and 0 otherwise. For example, with
			// openClose1Button selected and openClose2Button not, the arguments are 1 and 0.
			order = new LiffeBlockOrderSpecification(side, tradable, orderHandler.getSelectedAccount(), secondOrderHandler.getSelectedAccount(), tradePanel.getPrice(), orderHandler.getLots(),
					openClose1Button.isSelected() ? 1 : 0, openClose2Button.isSelected() ? 1 : 0, orderHandler
							.getReference(), secondOrderHandler.getReference());
		} else if (type == Tradable.Type.STRATEGY) {
			// The cast relies on init having replaced tradePanel with an IndividualLegTradePanel.
			order = new LiffeBlockOrderSpecification(side, (Strategy) tradable, orderHandler.getSelectedAccount(), secondOrderHandler.getSelectedAccount(), tradePanel.getPrice(),
					((IndividualLegTradePanel) tradePanel).getLegTradables(), orderHandler.getLots(), openClose1Button.isSelected() ? 1 : 0, openClose2Button.isSelected() ? 1
							: 0, orderHandler.getReference(), secondOrderHandler.getReference());
		}
		return order;
	}

	@Override
	protected void setSide(Side side) {
		super.setSide(side);
		// panel2 always gets the colours opposite to panel1. For example, Side.BUY paints panel1
		// with the buy colours and panel2 with the sell colours, and any other side swaps them.
		if (side == Side.BUY) {
			panel1.setBackground(BUY_BG_COLOR);
			panel1.setForeground(BUY_FG_COLOR);
			layout1.setLabelColor(BUY_FG_COLOR);
			panel2.setBackground(SELL_BG_COLOR);
			panel2.setForeground(SELL_FG_COLOR);
			layout2.setLabelColor(SELL_FG_COLOR);
		} else {
			panel1.setBackground(SELL_BG_COLOR);
			panel1.setForeground(SELL_FG_COLOR);
			layout1.setLabelColor(SELL_FG_COLOR);
			panel2.setBackground(BUY_BG_COLOR);
			panel2.setForeground(BUY_FG_COLOR);
			layout2.setLabelColor(BUY_FG_COLOR);
		}
	}

	@Override
	protected void init() {
		super.init();
		secondOrderHandler = new DefaultOrderHandler();
		// Only changes to the second party's account are listened for; the listener is defined
		// below.
		secondOrderHandler.addPropertyChangeListener("selectedAccount", new OrderHandlerPropertyChangeListener()); //$NON-NLS-1$
		if (tradePanel != null) {
			// Any trade panel left by super.init is disposed before being replaced, so the two
			// panels are not both kept.
			tradePanel.dispose();
		}
		tradePanel = new IndividualLegTradePanel(ticketBundle, orderHandler);
	}

	@Override
	protected boolean canTrade() {
		// Trading also needs an account for the second party, on top of whatever the superclass
		// checks.
		return super.canTrade() && secondOrderHandler.getSelectedAccount() != null;
	}

	@Override
	protected void loadContent(Preferences prefs) throws BackingStoreException {
		// Stored account codes are resolved through the session's data source. An account is
		// applied only when a code was saved.
		ExchangeList exchanges = SessionContext.getSessionContext().getSession().getDataSource();
		super.loadContent(prefs);
		String accountId;
		accountId = prefs.get("TraderAccount1", null); //$NON-NLS-1$
		if (accountId != null) {
			orderHandler.setSelectedAccount(exchanges.getAccount(accountId));
		}
		accountId = prefs.get("TraderAccount2", null); //$NON-NLS-1$
		if (accountId != null) {
			secondOrderHandler.setSelectedAccount(exchanges.getAccount(accountId));
		}
		// When no reference is saved, the field keeps its current text.
		reference1Field.setText(prefs.get("Reference1", reference1Field.getText())); //$NON-NLS-1$
		if (prefs.getBoolean("OpenClose1", false)) { //$NON-NLS-1$
			// doClick flips the toggle, so this restores a saved true only if the button is still
			// unselected when loadContent runs. A saved false leaves the button untouched.
			openClose1Button.doClick();
		}
		reference2Field.setText(prefs.get("Reference2", reference2Field.getText())); //$NON-NLS-1$
		if (prefs.getBoolean("OpenClose2", false)) { //$NON-NLS-1$
			openClose2Button.doClick();
		}
	}

	@Override
	protected void saveContent(Preferences prefs) throws BackingStoreException {
		super.saveContent(prefs);
		// An account code is written only when an account is selected. References and toggle
		// states are always written.
		if (orderHandler.getSelectedAccount() != null) {
			prefs.put("TraderAccount1", orderHandler.getSelectedAccount().getCode()); //$NON-NLS-1$
		}
		if (secondOrderHandler.getSelectedAccount() != null) {
			prefs.put("TraderAccount2", secondOrderHandler.getSelectedAccount().getCode()); //$NON-NLS-1$
		}
		prefs.put("Reference1", reference1Field.getText()); //$NON-NLS-1$
		prefs.putBoolean("OpenClose1", openClose1Button.isSelected()); //$NON-NLS-1$
		prefs.put("Reference2", reference2Field.getText()); //$NON-NLS-1$
		prefs.putBoolean("OpenClose2", openClose2Button.isSelected()); //$NON-NLS-1$
	}

	private class EscapeKeyListener extends BasicAction {
		/**
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			// Escape asks the ticket to close through tryClose with false.
			LiffeBlockTicket.this.tryClose(false);
		}
	}

	private final class OrderHandlerPropertyChangeListener implements PropertyChangeListener {
		/**
		 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
		 */
		@Override
		public void propertyChange(PropertyChangeEvent event) {
			// updateFrame is called only when the event's property name is selectedAccount.
			if (event.getPropertyName().equals("selectedAccount")) { //$NON-NLS-1$
				updateFrame();
			}
		}
	}

	@Override
	public String getHelpId() {
		// Fixed identifier for this ticket's help entry.
		return "LiffeBlockTicket";
	}

}
