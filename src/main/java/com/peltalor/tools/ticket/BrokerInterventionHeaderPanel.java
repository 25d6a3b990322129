/*
 * Shows the selected order of a trade ticket in broker intervention mode: its side, lots, price,
 * id, and working and filled counts, plus a button that asks the model to terminate. ModelListener
 * rebuilds the panel whenever the model's ticket mode or order changes. rebuild fills the labels
 * through updateFromOrder, which also moves OrderStateListener onto that order so later order info
 * changes refresh the labels. dispose detaches both listeners and the window tracker, which
 * paintComponent creates on first paint. While its window is active the panel paints a gradient
 * instead of its plain background.
 */
package com.peltalor.tools.ticket;

import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.Price;
import com.peltalor.api.Side;
import com.peltalor.generalgui.ui.ButtonUtils;
import com.peltalor.generalgui.ui.comp.PriceLabel;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.swingext.layoutmanagers.CenterLayout;
import com.peltalor.swingext.layoutmanagers.ColumnLayout;
import com.peltalor.util.Disposable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Header panel for the ticket when in broker intervention mode.
 *
 */
public class BrokerInterventionHeaderPanel extends JPanel implements Disposable {

    /** The logger for this class. */
    private static final Logger logger = Logger.getLogger(BrokerInterventionHeaderPanel.class);

	private PriceLabel priceLabel = new PriceLabel();
	private JLabel sideLabel = new JLabel();
	private JLabel lotsLabel = new JLabel();
	private JLabel statusLabel = new JLabel();
	private JLabel idLabel = new JLabel();
	private TradeTicketModel model;
	private OrderStateListener orderListener = new OrderStateListener();
	private ModelListener modelListener;
	private JButton actionButton;
    private Paint backgroundPaint;
    WindowTracker windowTracker;

	public BrokerInterventionHeaderPanel(TradeTicketModel model){
		this.model = model;
		// Overriding setEnabled with an empty body turns every enable or disable request into a
		// no-op, so the button keeps the enabled state it was created with.
		this.actionButton = new JButton(ImageLoader.getCancelIcon()){
            @Override
            public void setEnabled(boolean newValue){
                // force the button enabled
            }
        };

		setLayout(new ColumnLayout(2));
		setBackground(Color.LIGHT_GRAY);
        setOpaque(true);

		// rebuild only reads the model, so it can run before modelListener exists; the listener
		// registered just after it triggers every later rebuild.
		rebuild();
		modelListener = new ModelListener();
        new WindowDragListener(this);
		actionButton.setMargin(new Insets(2, 2, 2, 2));
		actionButton.setOpaque(false);
		actionButton.setBorder(null);

        ButtonUtils.styleToolBarButton(actionButton, actionButton.getIcon(), 24, null);

		actionButton.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				// The click only notifies the model; what terminating means is left to the model
				// and its listeners.
				model.fireTerminate();
			}
		});
	}

	private void rebuild() {
		// Clearing first means that a null model, or any mode other than broker intervention,
		// leaves the panel empty.
		removeAll();
		if(model != null)
			if(model.getTicketMode() == OrderHandler.TicketMode.BROKER_INTERVENTION){
				add(idLabel, BorderLayout.CENTER);
				add(createLotsPanel(), BorderLayout.WEST);
				add(createStatusPanel(), BorderLayout.EAST);
				// Fills the labels from the currently selected order and starts observing that
				// order.
				updateFromOrder(model.getSelectedOrder());
			}
	}

	private Component createStatusPanel() {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		panel.add(statusLabel);
		panel.add(actionButton);
		panel.setOpaque(false);
		panel.setBackground(Color.LIGHT_GRAY);
		return panel;
	}

	private Component createLotsPanel() {
		JPanel main = new JPanel(new ColumnLayout(2));
		JPanel inside = new JPanel(new FlowLayout(FlowLayout.LEFT));

		// Derived from this panel's font, so the side text (the Side value's toString) is bold 18
		// point.
		sideLabel.setFont(getFont().deriveFont(Font.BOLD, 18));
		main.add(sideLabel, BorderLayout.WEST);
		inside.add(new LabelledComponent(lotsLabel, "Lots:"));
		inside.add(new LabelledComponent(priceLabel, "Price:"));
		inside.setOpaque(false);

		main.add(inside, BorderLayout.CENTER);
		main.setOpaque(false);
		return main;
	}


	@Override
	public void dispose() {
		// Passing null only detaches from the current order; the labels keep their text.
		orderListener.listenToOrder(null);
		modelListener.dispose();
        // The tracker exists only after the panel has been painted at least once.
        if(windowTracker != null){
            windowTracker.dispose();
        }
	}

    /**
     * Observes at most one order at a time, and only its orderInfo property.
     */
    private class OrderStateListener implements PropertyChangeListener {
		private Order order;

		public void listenToOrder(Order order){
			// The old registration is removed before any new one is added, so repeated calls with
			// the same order, which propertyChange causes through updateFromOrder, replace the
			// listener instead of stacking it.
			if(this.order != null){
				this.order.removePropertyChangeListener("orderInfo", this);
			}
			this.order = order;
			if(this.order != null){
				this.order.addPropertyChangeListener("orderInfo", this);
			}
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			updateFromOrder(order);
		}
	}

	private void updateFromOrder(Order order) {
		if(order != null && order.getOrderInfo() != null){
			OrderInfo orderInfo = order.getOrderInfo();
			idLabel.setText(orderInfo.getPATSId());
			lotsLabel.setText("" + orderInfo.getLots());
			Price price = orderInfo.getPrice();
			if(price == null){
				priceLabel.setText("");
			} else {
				priceLabel.setPrice(price, order.getTradable().getPriceDecimals());
			}

			StringBuilder sb = new StringBuilder();
			// Working and filled counts are shown only when non-zero: 3 working and 2 filled gives
			// "W:3 F:2", 0 working and 5 filled gives "F:5", and both zero leaves the label empty.
			if(orderInfo.getWorkingLots() != 0){
				sb.append("W:").append(orderInfo.getWorkingLots()).append(" ");
			}
			if(orderInfo.getFilledLots() != 0){
				sb.append("F:").append(orderInfo.getFilledLots());
			}
			statusLabel.setText(sb.toString());
			// Buy orders show in blue, and every other side in red.
			sideLabel.setForeground(order.getBuySell() == Side.BUY ? Color.BLUE : Color.RED);
			sideLabel.setText(order.getBuySell().toString());
		} else {
			// With no order, or an order without order info yet, every label is blanked.
			idLabel.setText("");
			priceLabel.setText("");
			statusLabel.setText("");
			lotsLabel.setText("");
			sideLabel.setText("");
		}

		// Runs in both branches, so a null order also stops listening to the previously observed
		// order.
		orderListener.listenToOrder(order);

	}

	private class LabelledComponent extends JPanel{

		/**
		 * Puts the caption to the left of the component and centres the pair horizontally; the
		 * component gets an etched border and a bold 16 point font derived from this panel's font.
		 */
		LabelledComponent(JComponent comp, String label) {
			setLayout(new CenterLayout(CenterLayout.Axis.CENTER_X_AXIS));
			JPanel inside = new JPanel(new BorderLayout());
			inside.add(comp, BorderLayout.CENTER);
			inside.add(new JLabel(label), BorderLayout.WEST);

			comp.setFont(getFont().deriveFont(Font.BOLD, 16));
			comp.setBorder(BorderFactory.createEtchedBorder());
			comp.setOpaque(false);
			setOpaque(false);
			inside.setOpaque(false);
			add(inside);
		}
	}

	/**
	 * Any change to either ticketMode or order rebuilds the whole panel.
	 */
	private class ModelListener implements Disposable, PropertyChangeListener {
		ModelListener(){
			model.addPropertyChangeListener("ticketMode", this);
			model.addPropertyChangeListener("order", this);
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			rebuild();
		}

		@Override
		public void dispose() {
			model.removePropertyChangeListener("ticketMode", this);
			model.removePropertyChangeListener("order", this);
		}

	}

    @Override
    protected void paintComponent(Graphics g){
        Window window = SwingUtilities.getWindowAncestor(this);
        // Created lazily on the first paint and released in dispose.
        if (windowTracker == null){
            windowTracker = new WindowTracker(this);
        }
        // An active window gets the gradient; an inactive one falls back to the normal opaque
        // light grey fill.
        if(window.isActive()){
            int height = getBounds().height;
            int width = getBounds().width;
            Graphics2D g2d = (Graphics2D) g;
            if(backgroundPaint == null){
                // Cyclic gradient from light grey at the top to (220, 220, 220) at half the height
                // and back again, e.g. for height 40 the lightest row is y=20; it is built once,
                // from the height at the first active paint, and then reused.
                backgroundPaint = new GradientPaint(0.0F, 0.0F, Color.LIGHT_GRAY, 0.0F, height/2, new Color(220, 220, 220), true);
            }
            g2d.setPaint(backgroundPaint);
            g2d.fillRect(0, 0, width, height);
        } else {
            super.paintComponent(g);
        }
    }
}
