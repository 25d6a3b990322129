/*
 * Builds the Swing panel of a trade ticket for prism orders and keeps its controls in step with
 * the ticket model. createPanel builds the layout once per TradeTicketModel, then registers the
 * panel for the model's selectedOrders and selectedTradable changes, each of which reruns
 * updateEnabledState. The hotzone spinner and check boxes read and write the model's
 * PrismSpecifics, and listeners on PrismSpecifics push outside changes back into those controls.
 * Order type 208 adds a clip spinner and the suspend-while-hung check box; for other types those
 * fields stay null.
 */
package com.peltalor.tools.ticket;

import com.peltalor.api.OrderType;
import com.peltalor.generalgui.ui.comp.ClipSpinner;
import com.peltalor.generalgui.ui.comp.LotsSpinnerWithBigButtons;
import com.peltalor.generalgui.ui.comp.SpinnerWithBigButtons;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.util.NumberSpinner;
import com.peltalor.swingext.layoutmanagers.CenterLayout;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Implement the trade ticket panel for prism orders.  The volume and price spinners (and, for order type 208,
 * a clip spinner) sit in the centre; the hotzone size spinner and the "Hide in Cold Zone" check box (plus the
 * "Susp while hung" check box for order type 208) sit on the right side.
 */
public class PrismPanel implements OrderTypePanelProvider, PropertyChangeListener {

    private SpinnerWithBigButtons priceSpinner;
    private LotsSpinnerWithBigButtons volumeSpinner;
    private ClipSpinner clipSpinner;
    private JPanel mainPanel;
    private TradeTicketModel ticketModel;
    private JLabel hotZoneLabel;
    private JSpinner hotZoneSpinner;
    private JCheckBox hideInColdZoneCheckBox;
    private JCheckBox suspWhileHungCheckBox;

    /**
     * Order type code; only 208 adds the clip spinner and the suspend-while-hung check box,
     * otherwise the panel has two spinners and one check box.
     */
    private int orderType;

    public PrismPanel(int orderType) {
        this.orderType =orderType;
    }

    @Override
    public JComponent createPanel(OrderType order, TradeTicketModel ticketModel) {
        // The panel is built on the first call and rebuilt whenever a different ticket model is
        // passed; repeated calls with the same model return the cached panel without adding
        // listeners again. updateEnabledState must run after buildPanel because it dereferences
        // the spinners and check boxes that buildPanel creates.
        if (mainPanel == null || this.ticketModel != ticketModel) {
            this.ticketModel = ticketModel;
            buildPanel();
            updateEnabledState();
            ticketModel.addPropertyChangeListener("selectedOrders", this);
            ticketModel.addPropertyChangeListener("selectedTradable", this);
        }
        return mainPanel;
    }

    private void buildPanel() {
        // The grid column count matches the spinners added below: three for type 208 (volume,
        // price, clip), two otherwise.
        int spinnerCount =  orderType == 208 ? 3 : 2;
        JPanel topLeftPanel = new JPanel(new GridLayout(1, spinnerCount));
        volumeSpinner = TicketUtil.createVolumeSpinner(ticketModel);
        volumeSpinner.setTitle(TicketUtil.VOLUME);

        topLeftPanel.add(volumeSpinner);

        priceSpinner = TicketUtil.createPriceSpinner(0, ticketModel);
        priceSpinner.setTitle(TicketUtil.PRICE);
        topLeftPanel.add(priceSpinner);

        if (orderType == 208) {
            clipSpinner = new ClipSpinner(ticketModel, false);
            clipSpinner.setTitle(TicketUtil.CLIP);
            TicketUtil.applySmallSpinnerStyle(clipSpinner);
            topLeftPanel.add(clipSpinner);
        }

        // the top left panel contains the price and volume panels
        mainPanel = new JPanel(new BorderLayout());
        mainPanel.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        mainPanel.setLayout(new BorderLayout());
        mainPanel.add(topLeftPanel, BorderLayout.CENTER);

        // The hotzone and check-box controls go on the east edge, so the spinner grid in the
        // centre takes the remaining width.
        JPanel sidePanel = buildSidePanel();
        mainPanel.add(sidePanel, BorderLayout.EAST);
    }

    /**
     * @return the panel that contains right side of the prism panel
     */
    private JPanel buildSidePanel() {
        JPanel sidePanel = new JPanel(new CenterLayout(CenterLayout.Axis.CENTER_BOTH));
        JPanel borderPanel = new JPanel(new BorderLayout(2, 2));
        borderPanel.add(buildHotZonePanel(), BorderLayout.NORTH);
        borderPanel.add(buildCheckBoxPanel(), BorderLayout.SOUTH);
        sidePanel.add(borderPanel);
        return sidePanel;
    }


    /**
     * @return the panel that contains the hotzone spinner and label
     */
    private JPanel buildHotZonePanel() {
        JPanel hotZonePanel = new JPanel();
        hotZonePanel.setLayout(new BorderLayout());
        hotZoneLabel = new JLabel("hotzone size");
        hotZoneLabel.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        // The spinner's model reads and writes the hotzone directly through PrismSpecifics, so the
        // spinner and the specifics share one value instead of each keeping its own.
        hotZoneSpinner = NumberSpinner.create(new HotZoneSpinnerModel(ticketModel), false);
        hotZonePanel.add(hotZoneSpinner);
        hotZonePanel.add(hotZoneLabel, BorderLayout.NORTH);
        return hotZonePanel;
    }


    /**
     * @return the panel that contains the check boxes
     */
    private JPanel buildCheckBoxPanel() {
        JPanel checkBoxPanel = new JPanel();
        checkBoxPanel.setLayout(new BoxLayout(checkBoxPanel, BoxLayout.Y_AXIS));

        hideInColdZoneCheckBox = new JCheckBox("Hide in Cold Zone");
        // The box starts from the current specifics value; the action listener below pushes user
        // clicks into the specifics, and the property listener further down pulls specifics
        // changes back into the box.
        hideInColdZoneCheckBox.setSelected(ticketModel.getPrismSpecifics().isHidden());

        hideInColdZoneCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ticketModel.getPrismSpecifics().setHidden(hideInColdZoneCheckBox.isSelected());
            }
        });
        checkBoxPanel.add(hideInColdZoneCheckBox);

        if (orderType == 208) {
            suspWhileHungCheckBox = new JCheckBox("Susp while hung");
            suspWhileHungCheckBox.setSelected(ticketModel.getPrismSpecifics().isSuspendedWhileHung());
            suspWhileHungCheckBox.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    ticketModel.getPrismSpecifics().setSuspendedWhileHung(suspWhileHungCheckBox.isSelected());
                }
            });
            ticketModel.getPrismSpecifics().addPropertyChangeListener(PrismSpecifics.SUSPENDED_WHILE_HUNG_PROPERTY, new PropertyChangeListener() {

                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    // The box is only touched when it disagrees with the specifics; setSelected
                    // raises no action event, so this does not call setSuspendedWhileHung again.
                    if (ticketModel.getPrismSpecifics().isSuspendedWhileHung() != suspWhileHungCheckBox.isSelected()) {
                        suspWhileHungCheckBox.setSelected(ticketModel.getPrismSpecifics().isSuspendedWhileHung());
                    }
                }
            });
            checkBoxPanel.add(suspWhileHungCheckBox);
        }

        ticketModel.getPrismSpecifics().addPropertyChangeListener(PrismSpecifics.HIDDEN_IN_COLDZONE_PROPERTY, new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (ticketModel.getPrismSpecifics().isHidden() != hideInColdZoneCheckBox.isSelected()) {
                    hideInColdZoneCheckBox.setSelected(ticketModel.getPrismSpecifics().isHidden());
                }
            }
        });
        return checkBoxPanel;
    }


    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Either subscribed change (selected orders or selected tradable) can change which fields
        // may be altered, so the whole enabled state is recomputed.
        updateEnabledState();
    }

    private void updateEnabledState() {
        // Each spinner is enabled only when the model has the matching field and that field
        // reports it can be altered; a null field disables the spinner.
        priceSpinner.setEnabled(
                ticketModel.getPriceSpinnerField() != null && ticketModel.getPriceSpinnerField().canBeAltered());
        volumeSpinner.setEnabled(
                ticketModel.getVolumeField() != null && ticketModel.getVolumeField().canBeAltered());

        // In amend mode the hotzone and flag controls are disabled; every other ticket mode
        // enables them.
        boolean enabled = ticketModel.getTicketMode() != OrderHandler.TicketMode.AMEND;
        hotZoneLabel.setEnabled(enabled);
        hotZoneSpinner.setEnabled(enabled);
        hideInColdZoneCheckBox.setEnabled(enabled);
        // The null check covers order types other than 208, which never create this box.
        if(suspWhileHungCheckBox != null) {
            suspWhileHungCheckBox.setEnabled(enabled);
        }
    }


    /**
     * Bind the hotzone spinner ui to the {@link PrismSpecifics}.
     */
    private class HotZoneSpinnerModel extends SpinnerNumberModel {
        PrismSpecifics attr;

        public HotZoneSpinnerModel(TradeTicketModel ticketModel) {
            super(ticketModel.getPrismSpecifics().getHotZone(), 0, 1000, 1);
            attr = ticketModel.getPrismSpecifics();

            // sync the model to the attribute
            attr.addPropertyChangeListener(new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    // A hotzone change in the specifics is written back through setValue;
                    // setHotZone fires only when the value differs, so this echo stops there, and
                    // fireStateChanged tells the spinner to redisplay.
                    if (evt.getPropertyName().equals(PrismSpecifics.HOTZONE_PROPERTY)) {
                        setValue(evt.getNewValue());
                    }
                }
            });
        }

        @Override
        public Object getValue() {
            return attr.getHotZone();
        }

        @Override
        public void setValue(Object value) {
            // Values that are not Integer are ignored, leaving the hotzone and the spinner
            // unchanged.
            if (value instanceof Integer) {
                attr.setHotZone((Integer) value);
                fireStateChanged();
            }
        }

        @Override
        public Object getNextValue() {
            return attr.getHotZone() + 1;
        }

        @Override
        public Object getPreviousValue() {
            // Stepping down stops at 1: from a hotzone of 5 this returns 4, but from 1 the
            // candidate 0 is <= 0, so the current 1 is returned.
            return (attr.getHotZone() - 1 <= 0) ? attr.getHotZone() : attr.getHotZone() - 1;
        }
    }
}
