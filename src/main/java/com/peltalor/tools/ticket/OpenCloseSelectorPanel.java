/*
 * Radio-button panel for choosing an order's open/close code. Each click writes the code straight
 * to the OrderHandler, and the initial selection is read back from that handler. The panel also
 * listens to the shared StaticTicketModel singleton for "enableCloseYest" changes, which show or
 * hide the close-yesterday choice. If close-yesterday is selected when such a change arrives, both
 * the handler and the UI are moved back to open. The two factories differ only in layout: a
 * one-column grid or a left-aligned flow.
 */
package com.peltalor.tools.ticket;

import com.peltalor.generalgui.ui.orders.OrderHandler;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Panel to select the open / close field of an order.
 * <p>
 * Can be embedded in a ticket or displayed separately.
 */
public class OpenCloseSelectorPanel extends JPanel implements PropertyChangeListener {

	private static final long serialVersionUID = 6268916531695379239L;

	/**
	 * Style codes taken by the private constructor; only the two factories pass them, so buildUi
	 * always finds one of its two layouts.
	 */
	public static final int EMBEDDED_TICKET_STYLE = 0;
	public static final int SEPERATE_TICKET_STYLE = 1;

	private static final ResourceBundle ticketBundle = ResourceBundle.getBundle("com.peltalor.tools.ticket.ticket");

	/**
	 * Open starts selected, so it stays selected if the handler's initial code is none of 0, 1 or
	 * 7.
	 */
	private JRadioButton openRadio = new JRadioButton(ticketBundle.getString("OPEN_CLOSE_OPEN"), true);
	private JRadioButton closeRadio = new JRadioButton(ticketBundle.getString("OPEN_CLOSE_CLOSE"));
	private JRadioButton closeYesterdayRadio = new JRadioButton(ticketBundle.getString("OPEN_CLOSE_CLOSE_YEST"));
	private int style = EMBEDDED_TICKET_STYLE;

	private OrderHandler handler;

	public static OpenCloseSelectorPanel createEmbedded(OrderHandler handler) {
		return new OpenCloseSelectorPanel(handler, EMBEDDED_TICKET_STYLE);
	}

	public static OpenCloseSelectorPanel createSeparate(OrderHandler handler) {
		return new OpenCloseSelectorPanel(handler, SEPERATE_TICKET_STYLE);
	}

	private OpenCloseSelectorPanel(final OrderHandler rHandler, final int rStyle) {
		super();
		this.handler = rHandler;
		this.style = rStyle;
		buildUi();
		// Registration is on the singleton, so every panel instance receives every enableCloseYest
		// change.
		StaticTicketModel.getInstance().addPropertyChangeListener(this);
	}

	private void buildUi() {
		// The group makes the radios mutually exclusive, so selecting one clears the others and
		// getOpenClose sees at most one selected.
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(this.openRadio);
		buttonGroup.add(this.closeRadio);
		buttonGroup.add(this.closeYesterdayRadio);

		if (this.style == EMBEDDED_TICKET_STYLE) {
			setLayout(new GridLayout(0, 1));
		} else if (this.style == SEPERATE_TICKET_STYLE) {
			setLayout(new FlowLayout(FlowLayout.LEFT));
		}

		add(this.openRadio);
		add(this.closeRadio);
		add(this.closeYesterdayRadio);

		// Sets the initial visibility from the singleton; later changes arrive through
		// propertyChange.
		closeYesterdayRadio.setVisible(StaticTicketModel.getInstance().isEnableCloseYest());

		// open = 0, close = 1, close yesterday = 7
		ActionListener ackL = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				final Object ts = e.getSource();

				// The three radios share one listener, told apart by identity of the event source.
				if (ts == openRadio) {
					handler.setOpenClose(0);
				} else if (ts == closeRadio) {
					handler.setOpenClose(1);
				} else if (ts == closeYesterdayRadio) {
					handler.setOpenClose(7);
				}
			}
		};

		this.openRadio.addActionListener(ackL);
		this.closeRadio.addActionListener(ackL);
		this.closeYesterdayRadio.addActionListener(ackL);
		// setSelected fires no ActionEvent, so syncing from the handler here does not write the
		// same code back to it.
		setOpenClose(this.handler.getOpenClose());
	}

	@Override
	public void setEnabled(final boolean enabled) {
		// Disabling a Swing panel does not disable its children, so each radio is set explicitly.
		this.openRadio.setEnabled(enabled);
		this.closeRadio.setEnabled(enabled);
		this.closeYesterdayRadio.setEnabled(enabled);
		super.setEnabled(enabled);
	}

	/**
	 * An unknown code leaves the current selection unchanged.
	 */
	public void setOpenClose(final int openClose) {
		if (openClose == 0) {
			this.openRadio.setSelected(true);
		} else if (openClose == 1) {
			this.closeRadio.setSelected(true);
		} else if (openClose == 7) {
			this.closeYesterdayRadio.setSelected(true);
		}
	}

	public int getOpenClose() {
		// Returns -1 if no radio is selected.
		int openClose = -1;
		if (this.openRadio.isSelected()) {
			openClose = 0;
		} else if (this.closeRadio.isSelected()) {
			openClose = 1;
		} else if (this.closeYesterdayRadio.isSelected()) {
			openClose = 7;
		}
		return openClose;
	}

	private void updateCloseYesterday(final boolean newValue) {

		// Resets before hiding so a hidden radio never stays the chosen code; the handler is
		// updated directly because setSelected does not trigger the action listener.
		if (closeYesterdayRadio.isSelected()) {
			handler.setOpenClose(0);
			openRadio.setSelected(true);
		}

		closeYesterdayRadio.setVisible(newValue);
		// Any flag change re-enables all three radios.
		setEnabled(true);

	}

	@Override
	public void propertyChange(final PropertyChangeEvent evt) {
		if (evt.getPropertyName().equalsIgnoreCase("enableCloseYest")) {
			// The name match ignores case, and the new value must be a non-null Boolean to unbox.
			final boolean enable = (Boolean) evt.getNewValue();
			updateCloseYesterday(enable);
		}

	}
}
