/*
 * Lays out the iceberg order controls of a trade ticket: total and price spinners, min and max
 * clip spinners, random and fixed radio buttons, and a label with the number of clips. The
 * components are built once, on the first createPanel call. Until then, the model's property
 * events are ignored. After that, each event re-syncs the radio buttons and the min-clip
 * visibility, recomputes the clip count, forwards the event to both clip spinners, and
 * re-evaluates which controls stay enabled. dispose must be called to detach the panel from the
 * model.
 */
package com.peltalor.tools.ticket;

import com.peltalor.api.OrderType;
import com.peltalor.generalgui.ui.comp.AmendableComponent;
import com.peltalor.generalgui.ui.comp.ClipSpinner;
import com.peltalor.generalgui.ui.comp.SpinnerWithBigButtons;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.util.Disposable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class IcebergPanel extends JPanel implements OrderTypePanelProvider, Disposable, PropertyChangeListener {

    /**
     * Set only after the components exist. It gates both initialize and propertyChange, because
     * each of them dereferences the component fields.
     */
    private boolean built = false;
    private TradeTicketModel model;
    private ClipSpinner minClipSpinner;
    /**
     * The max spinner uses the amendable subclass, while the min spinner is a plain ClipSpinner.
     */
    private AmendableClipSpinner maxClipSpinner;
    private JRadioButton fixedButton;
    private JRadioButton randomButton;
    private JLabel clipCountLabel;
    private SpinnerWithBigButtons priceSpinner;
    private SpinnerWithBigButtons totalSpinner;

    /**
     * Listeners are registered here, before any component exists, so propertyChange() ignores events
     * arriving before initialize() has built the components; dispose() removes exactly
     * this set of names.
     */
    IcebergPanel(final TradeTicketModel model) {
        this.model = model;
        model.addPropertyChangeListener("icebergType", this);
        model.addPropertyChangeListener("ticketMode", this);
        model.addPropertyChangeListener("clipsize", this);
        model.addPropertyChangeListener("minclipsize", this);
        model.addPropertyChangeListener("lots", this);
        model.addPropertyChangeListener("selectedOrders", this);
    }

    protected void initialize(){
        // Runs once. refreshSelection and updateEnabled touch the spinners and buttons, so they
        // must follow buildLayout. The flag is raised last, so events that arrive during building
        // are still ignored.
        if(!built){
            buildLayout();
            refreshSelection();
            updateEnabled();
            built = true;
        }
    }

    private void buildLayout() {
        // A gap of 2 pixels. Total and price take the LEFT_TO_RIGHT slots, and the clip panel is
        // the single LAST_COMPONENT placed to their right.
        setLayout(new OrderParamLayout(2));

        priceSpinner = TicketUtil.createPriceSpinner(0, model);
        totalSpinner = TicketUtil.createVolumeSpinner(model);

        totalSpinner.setTitle(TicketUtil.TOTAL);
        priceSpinner.setTitle(TicketUtil.PRICE);

        add(totalSpinner, OrderParamLayout.LEFT_TO_RIGHT);
        // The fixed button must exist before createClipPanel runs, because that method sets its
        // selection and adds it to the button group and to the radio row. It is not added to this
        // panel directly.
        fixedButton = new JRadioButton(TicketUtil.FIXED);
        fixedButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                model.setIcebergType(OrderHandler.IcebergType.FIXED);
            }
        });
        add(priceSpinner, OrderParamLayout.LEFT_TO_RIGHT);
        add(createClipPanel(), OrderParamLayout.LAST_COMPONENT);
    }

    private Component createClipPanel() {

        // The second argument selects which clip the spinner edits: false here for the max clip,
        // true below for the min clip. The model is passed as the OrderHandler.
        maxClipSpinner = new AmendableClipSpinner(model, false);
        maxClipSpinner.setTitle(TicketUtil.MAX_CLIP);

        minClipSpinner = new ClipSpinner(model, true);
        minClipSpinner.setTitle(TicketUtil.MIN_CLIP);

        // Shows only the prefix until the first property change rewrites the text with real
        // counts.
        clipCountLabel = new JLabel(TicketUtil.CLIP_COUNT + "      ");
        randomButton = new JRadioButton("Random");
        randomButton.setSelected(model.getIcebergType() == OrderHandler.IcebergType.RANDOM);
        fixedButton.setSelected(model.getIcebergType() == OrderHandler.IcebergType.FIXED);

        randomButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                model.setIcebergType(OrderHandler.IcebergType.RANDOM);
            }
        });
        // The group makes random and fixed mutually exclusive. Each click writes the chosen type
        // to the model rather than changing the spinners directly.
        ButtonGroup bg = new ButtonGroup();
        bg.add(randomButton);
        bg.add(fixedButton);

        // Min and max spinners share the top row, the radio buttons sit in the middle, and the
        // clip count is at the bottom, all inside an etched border.
        JPanel jp = new JPanel();
        jp.setLayout(new BorderLayout());

        JPanel bigPanel = new JPanel(new GridLayout(1, 2));

        bigPanel.add(minClipSpinner);
        bigPanel.add(maxClipSpinner);

        jp.add(bigPanel, BorderLayout.NORTH);

        JPanel radios = new JPanel(new GridLayout(1, 2));
        radios.add(randomButton);
        radios.add(fixedButton);

        jp.add(radios, BorderLayout.CENTER);
        clipCountLabel.setAlignmentX(Component.RIGHT_ALIGNMENT);

        jp.add(clipCountLabel, BorderLayout.SOUTH);
        jp.setBorder(BorderFactory.createEtchedBorder());
        return jp;
    }

    /**
     * A ClipSpinner that is also tagged as an AmendableComponent and reports a tab order of -1.
     */
    private class AmendableClipSpinner extends ClipSpinner implements AmendableComponent {
        AmendableClipSpinner(OrderHandler orderHandler, boolean minClip) {
            super(orderHandler, minClip);
        }

        @Override
        public int getTabOrder() {
            return -1;
        }
    }

    /**
     * Both arguments are ignored. Every call returns this same panel, and it is built only on the
     * first call.
     */
    public JComponent createPanel(final OrderType order, TradeTicketModel model) {
        initialize();

        return this;
    }

    public void propertyChange(final PropertyChangeEvent evt) {
        if (!built) {
            return;
        }

        // Only a type change re-syncs the buttons and the min-clip visibility. The recount,
        // forwarding and enabling below run for every registered property.
        if (evt.getPropertyName().equals("icebergType")) {
            refreshSelection();
        }
        double lots = model.getLots();
        double clip = model.getClipSize();
        double minclip = model.getMinClipSize();
        // The count is ceil(lots / clip), followed by ceil(lots / minclip) for RANDOM. For
        // example, with lots 100, clip 30 and minclip 10, RANDOM shows "4 - 10" and FIXED shows
        // "4".
        clipCountLabel.setText(TicketUtil.CLIP_COUNT + " " + (int) Math
                .ceil(lots / clip) + (model.getIcebergType() == OrderHandler.IcebergType.RANDOM ? " - " + (int) Math
                .ceil(lots / minclip) : ""));
        // The clip spinners receive this panel's events instead of being registered with the model
        // here.
        maxClipSpinner.propertyChange(evt);
        minClipSpinner.propertyChange(evt);
        updateEnabled();
        repaint();
    }

    private void updateEnabled() {
        // In AMEND mode most controls lock. Price and total stay editable only if the model's
        // field exists and reports canBeAltered. The max clip stays editable only for FIXED. Min
        // clip and the type buttons always lock.
        boolean enabled = model.getTicketMode() != OrderHandler.TicketMode.AMEND;

        priceSpinner.setEnabled(enabled
                || model.getPriceSpinnerField() != null
                && model.getPriceSpinnerField().canBeAltered());

        totalSpinner.setEnabled(enabled
                || model.getVolumeField() != null
                && model.getVolumeField().canBeAltered());

        maxClipSpinner.setEnabled(enabled || model.getIcebergType() == OrderHandler.IcebergType.FIXED);
        minClipSpinner.setEnabled(enabled);
        fixedButton.setEnabled(enabled);
        randomButton.setEnabled(enabled);
    }

    private void refreshSelection() {
        // RANDOM shows the min spinner and retitles the max one "max". FIXED hides the min spinner
        // and uses the plain clip title. Any other type leaves visibility and titles as they were.
        if (model.getIcebergType() == OrderHandler.IcebergType.RANDOM) {
            minClipSpinner.setVisible(true);
            maxClipSpinner.setTitle("max");
        }
        if (model.getIcebergType() == OrderHandler.IcebergType.FIXED) {
            minClipSpinner.setVisible(false);
            maxClipSpinner.setTitle(TicketUtil.CLIP);
        }
        randomButton.setSelected(model.getIcebergType() == OrderHandler.IcebergType.RANDOM);
        fixedButton.setSelected(model.getIcebergType() == OrderHandler.IcebergType.FIXED);
    }

    /**
     * Removes exactly the six registrations made in the constructor. The Swing components are left
     * in place.
     */
    public void dispose() {
        model.removePropertyChangeListener("icebergType", this);
        model.removePropertyChangeListener("ticketMode", this);
        model.removePropertyChangeListener("clipsize", this);
        model.removePropertyChangeListener("minclipsize", this);
        model.removePropertyChangeListener("lots", this);
        model.removePropertyChangeListener("selectedOrders", this);
    }
}
