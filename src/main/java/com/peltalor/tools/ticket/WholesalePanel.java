/*
 * Builds the ticket panel for wholesale order types and rebuilds it from scratch on each
 * createPanel call, using the trade model's order type id and selected tradable. Outside the
 * warning case it shows total and price spinners, per-leg price spinners for some strategies, and
 * one panel specific to the type: account, RFQ, bid/offer users or basis fields. Edits to the
 * wholesale side go to the cross-ticket handler taken from the model, while the first reference
 * and close checkbox write to the trade model. Property events from the model and the leg spinners
 * meet in propertyChange, which pushes leg prices, starts the timer or toggles the spinners. A
 * strategy on a type that is not a spread gets only a warning label.
 */
package com.peltalor.tools.ticket;

import com.peltalor.api.Exchange;
import com.peltalor.api.OrderType;
import com.peltalor.api.Price;
import com.peltalor.api.Strategy;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.comp.AccountSelectionWidget;
import com.peltalor.generalgui.ui.comp.PriceSpinnerWithBigButtons;
import com.peltalor.generalgui.ui.comp.ReferenceField;
import com.peltalor.generalgui.ui.comp.SpinnerWithBigButtons;
import com.peltalor.swingext.LabelEditLayout;
import com.peltalor.util.Disposable;
import com.peltalor.util.NamedThreadFactory;
import com.peltalor.util.Utils;
import com.peltalor.util.font.FontFactory;

import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.concurrent.ScheduledExecutorService;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class WholesalePanel extends JPanel implements OrderTypePanelProvider, Disposable, PropertyChangeListener {

    /**
     * Both bundles load when the class loads; if either is missing, getBundle throws
     * MissingResourceException and the class cannot be used.
     */
    protected final static ResourceBundle ticketUIBundle = ResourceBundle.getBundle(
            "com.peltalor.eetrader.ui.ticket.ticket_ui_resources");
    protected static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    private SpinnerWithBigButtons priceSpinner;
    private SpinnerWithBigButtons totalSpinner;
    private TradeTicketModel tradeModel;
    private JTextField referenceField;
    private JCheckBox openCloseCheckBox;
    private JTextField wholesaleReferenceField;
    private JCheckBox wholesaleOpenCloseCheckBox;
    private JPanel orderTypePanel;
    private JPanel strategyPricePanel;
    /**
     * Taken once from model.getCrossTicket; it receives the wholesale-side account, reference,
     * open/close, leg prices, RFQ and auto-submit flags, and the user and basis text fields.
     */
    private ReusableTicketModel wholesaleHandler;
    /**
     * One spinner per strategy leg, in the order of the strategy's sub-objects, so the price list
     * built from it follows the legs in order.
     */
    private ArrayList<PriceSpinnerWithBigButtons> priceSpinners = new ArrayList<>();
    private JTextField bidUserField;
    private JTextField offerUserField;
    private JTextField isinField;
    private JTextField cashPriceField;
    private JTextField methodologyField;
    private JTextField referenceNoField;
    /**
     * Created only by createRfqPanel, which replaces it on each RFQ rebuild.
     */
    private TimerLabel timerLabel;

    /**
     * Registers for every model property and copies the model's selected account into the handler
     * once; no components exist until createPanel runs.
     */
    public WholesalePanel(TradeTicketModel model) {
        tradeModel = model;
        model.addPropertyChangeListener(this);
        wholesaleHandler = model.getCrossTicket();
        wholesaleHandler.setSelectedAccount(model.getSelectedAccount());
    }

    /**
     * Stops the old timer before its label is removed so its scheduled task does not keep running,
     * then clears the handler, the leg spinners and the type panel before laying everything out
     * again.
     */
    protected void resetPanel() {
        if (timerLabel != null) {
            timerLabel.stopTimer();
        }
        removeAll();
        wholesaleHandler.reset();
        priceSpinners.clear();
        orderTypePanel = null;
        layoutComponents();
    }

    @Override
    public JComponent createPanel(OrderType orderType, TradeTicketModel model) {
        // Both arguments are ignored; the order type and tradable are read from the model given to
        // the constructor.
        resetPanel();
        return this;
    }

    /**
     * Detaches the leg spinners and stops any running timer; the listener on the trade model stays
     * in place.
     */
    @Override
    public void dispose() {
        for (PriceSpinnerWithBigButtons button : priceSpinners) {
            button.removePropertyChangeListener(this);
        }
        if (timerLabel != null) {
            timerLabel.stopTimer();
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Event names are compared as plain strings: model events and leg-spinner events both
        // arrive here.
        if (evt.getPropertyName().equals("PRICE_EVENT")) {
            // The whole list is rebuilt on every leg change, so the handler always gets one entry
            // per leg, not just the changed one.
            ArrayList<Price> list = new ArrayList<Price>();
            for (PriceSpinnerWithBigButtons button : priceSpinners) {
                list.add(button.getPrice());
            }
            wholesaleHandler.setPrices(list);
        } else if (evt.getPropertyName().equals("RFQRequest")) {
            // Starts the elapsed timer; a second request does not restart it or reset the count,
            // because the label schedules only when no timer is running.
            timerLabel.actionPerformed(null);
        } else if (evt.getPropertyName().equals("crossNotifyState")) {
            // Locks total and price while the cross is in its notify state; crossReady unlocks
            // them.
            setSpinnersEnabled(false);
        } else if (evt.getPropertyName().equals("crossReady")) {
            setSpinnersEnabled(true);
        }
    }

    public void setSpinnersEnabled(boolean enabled) {
        // Both spinners exist only after a layout that took the spinner path, so calls made before
        // that, or during the warning case, do nothing.
        if (priceSpinner != null && totalSpinner != null) {
            priceSpinner.setEnabled(enabled);
            totalSpinner.setEnabled(enabled);
        }
    }

    private void layoutComponents() {
        // Read on every layout, so a change of order type shows only after the next createPanel.
        int type = tradeModel.getOrderType().getOrderTypeId();

        setLayout(new OrderParamLayout(2, 4));

        // Ids 42, 44 and 49 count as spreads; a strategy on any other type shows only a warning,
        // with its own text for 43 and 46 and the AAUnsupported text for the rest, for example a
        // strategy on type 45.
        if (isStrategySelected() && !isSpreadOrderType()) {

            String warning = "";

            if (type == 43) {
                warning = bundle.getString("BasisUnsupported");
            } else if (type == 46) {
                warning = bundle.getString("EFSUnsupported");
            } else {
                warning = bundle.getString("AAUnsupported");
            }
            add(new JLabel(warning), "LEFT_TO_RIGHT");
        } else {
            // price spinner
            priceSpinner = TicketUtil.createPriceSpinner(0, tradeModel);

            // volume spinner
            totalSpinner = TicketUtil.createVolumeSpinner(tradeModel);

            // The shared factories create the spinners; the titles are set afterwards to the total
            // and price labels.
            totalSpinner.setTitle(TicketUtil.TOTAL);
            priceSpinner.setTitle(TicketUtil.PRICE);

            add(totalSpinner, "LEFT_TO_RIGHT");
            add(priceSpinner, "LEFT_TO_RIGHT");

            // per-leg price spinners for strategies
            if (isStrategySelected() && (type == 44 || type == 42)) {
                // Leg spinners appear only for strategies on type 44 or 42, so a strategy on type
                // 49 passes the spread check but gets no leg row.
                strategyPricePanel = createStrategyPricePanel();
                add(strategyPricePanel, "LEFT_TO_RIGHT");
            }

            // Special components
            if (type == 44) {
                // Account
                orderTypePanel = createAccountPanel();
            } else if (type == 42) {
                // Rfq panel
                orderTypePanel = createRfqPanel();
            } else if (type == 45) {
                // Bid offer panel
                orderTypePanel = createBidOfferPanel();
            } else if (type == 43) {
                // Basis panel
                orderTypePanel = createBasisPanel();
            }

            // add it
            if (orderTypePanel != null) {
                // Types without a case here, for example a plain instrument on type 46 or 49, get
                // no extra panel.
                add(orderTypePanel, "LAST_COMPONENT");
            }

        }

    }

    /**
     * Stacks two bordered groups: the trade model's reference and close checkbox, then the
     * handler's reference, account selector and close checkbox.
     */
    private JPanel createAccountPanel() {
        JPanel outerPanel = new JPanel();
        JPanel referencePanel = new JPanel();
        JPanel wholesalePanel = new JPanel();

        referencePanel.setLayout(new LabelEditLayout());

        wholesalePanel.setLayout(new LabelEditLayout());

        AccountSelectionWidget accountComboBox = new AccountSelectionWidget(ticketUIBundle.getString("Account"),
                wholesaleHandler);

        outerPanel.setLayout(new BoxLayout(outerPanel, BoxLayout.Y_AXIS));

        // add fields and checkboxes

        openCloseCheckBox = new JCheckBox(TicketUtil.CLOSE_POSITION_SHORT);
        referenceField = new ReferenceField(tradeModel);
        // A null transfer handler removes clipboard and drag-and-drop transfer for the field.
        referenceField.setTransferHandler(null);

        wholesaleOpenCloseCheckBox = new JCheckBox(TicketUtil.CLOSE_POSITION_SHORT);
        wholesaleReferenceField = new ReferenceField(wholesaleHandler);
        wholesaleReferenceField.setTransferHandler(null);

        // Open/close is 1 when checked and 0 otherwise; any initial model value other than 1 shows
        // as unchecked.
        openCloseCheckBox.setSelected(tradeModel.getOpenClose() == 1);
        // A ChangeListener on a checkbox also fires on rollover and press, so setOpenClose can be
        // called many times with the same value.
        openCloseCheckBox.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent arg0) {
                if (openCloseCheckBox.isSelected()) {
                    tradeModel.setOpenClose(1);
                } else {
                    tradeModel.setOpenClose(0);
                }
            }
        });

        // Mirrors the trade-model checkbox, but reads and writes the handler's own open/close
        // value.
        wholesaleOpenCloseCheckBox.setSelected(wholesaleHandler.getOpenClose() == 1);
        wholesaleOpenCloseCheckBox.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent arg0) {
                if (wholesaleOpenCloseCheckBox.isSelected()) {
                    wholesaleHandler.setOpenClose(1);
                } else {
                    wholesaleHandler.setOpenClose(0);
                }
            }
        });

        referencePanel.add(referenceField, TicketUtil.REFERENCE);
        referencePanel.add(openCloseCheckBox, "");
        referencePanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
                BorderFactory.createEmptyBorder(0, 5, 0, 5)));

        wholesalePanel.add(wholesaleReferenceField, TicketUtil.REFERENCE);
        wholesalePanel.add(accountComboBox, accountComboBox.getTitle());
        wholesalePanel.add(wholesaleOpenCloseCheckBox, "");
        wholesalePanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
                BorderFactory.createEmptyBorder(0, 5, 0, 5)));

        outerPanel.add(referencePanel);
        outerPanel.add(wholesalePanel);

        return outerPanel;
    }

    private JPanel createRfqPanel() {
        // Reuses the whole account panel and adds a row below it with the RFQ checkbox, the timer
        // and, for CME only, the FAK checkbox.
        JPanel outerPanel = createAccountPanel();
        JPanel checkBoxPanel = new JPanel();

        final JCheckBox isRFQ = new JCheckBox(bundle.getString("RfqButton"));
        final JCheckBox isFAK = new JCheckBox(ticketUIBundle.getString("FAK"));

        // Both boxes start unchecked; their listeners set the pending and auto-submit flags.
        isRFQ.setSelected(false);
        // The handler's pending flag follows the RFQ checkbox state.
        isRFQ.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent arg0) {
                if (isRFQ.isSelected()) {
                    wholesaleHandler.setCrossPendingFlag(true);
                } else {
                    wholesaleHandler.setCrossPendingFlag(false);
                }
            }
        });

        isFAK.setSelected(false);
        // The handler's auto-submit flag follows the FAK checkbox state.
        isFAK.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent arg0) {
                if (isFAK.isSelected()) {
                    wholesaleHandler.setAutoSubmit(true);
                } else {
                    wholesaleHandler.setAutoSubmit(false);
                }
            }
        });

        checkBoxPanel.setLayout(new BoxLayout(checkBoxPanel, BoxLayout.X_AXIS));

        checkBoxPanel.add(isRFQ);
        checkBoxPanel.add(Box.createHorizontalGlue());

        // A new label starts its count at 0 and shows 00:00 until the first tick.
        timerLabel = new TimerLabel();
        // Bold only when Utils allows bold fonts; the size is 12 either way.
        timerLabel.setFont(FontFactory.createFont(Utils.getAllowsBoldFonts() ? Font.BOLD : Font.PLAIN, 12));
        checkBoxPanel.add(timerLabel);
        // Apply FAK only on CME
        if (tradeModel.getSelectedTradable() != null
                && tradeModel.getSelectedTradable().getExchange().getExchangeBehaviour() == Exchange.ExchangeBehaviour.CME) {
            // Only added when a tradable is selected and its exchange behaves as CME; elsewhere
            // the checkbox is never shown, so its listener never changes auto-submit.
            checkBoxPanel.add(Box.createHorizontalGlue());
            checkBoxPanel.add(isFAK);
        }
        outerPanel.add(checkBoxPanel);

        return outerPanel;
    }

    private JPanel createBidOfferPanel() {
        JPanel outerPanel = new JPanel();
        JPanel bidOfferPanel = new JPanel();

        bidOfferPanel.setLayout(new LabelEditLayout());

        outerPanel.setLayout(new GridLayout(2, 1));

        bidUserField = new JTextField(10);
        bidUserField.setTransferHandler(null);
        // Bid and offer user names reach the handler only when their field loses focus, so text
        // still being typed is not yet set.
        bidUserField.addFocusListener(new FocusAdapter() {

            @Override
            public void focusLost(FocusEvent evt) {
                wholesaleHandler.setBidUser(bidUserField.getText());
            }

        });

        offerUserField = new JTextField(10);
        offerUserField.setTransferHandler(null);
        offerUserField.addFocusListener(new FocusAdapter() {

            @Override
            public void focusLost(FocusEvent evt) {
                wholesaleHandler.setOfferUser(offerUserField.getText());
            }

        });

        bidOfferPanel.add(bidUserField, bundle.getString("AABidUser"));

        bidOfferPanel.add(offerUserField, bundle.getString("AAOfferUser"));

        outerPanel.add(bidOfferPanel);

        return outerPanel;
    }

    private JPanel createBasisPanel() {
        JPanel basisPanel = new JPanel();

        basisPanel.setLayout(new LabelEditLayout());

        isinField = new JTextField(20);
        isinField.setTransferHandler(null);
        // The four basis fields map to differently named handler setters: ISIN to setLabel, cash
        // price to setCode, methodology to setMemo and reference number to setSummary, each on
        // focus loss.
        isinField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                wholesaleHandler.setLabel(isinField.getText());
            }

        });

        cashPriceField = new JTextField(20);
        cashPriceField.setTransferHandler(null);
        cashPriceField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                wholesaleHandler.setCode(cashPriceField.getText());
            }

        });

        methodologyField = new JTextField(20);
        methodologyField.setTransferHandler(null);
        methodologyField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                wholesaleHandler.setMemo(methodologyField.getText());
            }

        });

        referenceNoField = new JTextField(20);
        referenceNoField.setTransferHandler(null);
        referenceNoField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                wholesaleHandler.setSummary(referenceNoField.getText());
            }

        });

        basisPanel.add(isinField, bundle.getString("BasisISINCode"));
        basisPanel.add(cashPriceField, bundle.getString("BasisCashPrice"));
        basisPanel.add(methodologyField, bundle.getString("BasisMethodology"));
        basisPanel.add(referenceNoField, bundle.getString("BasisReferenceNo"));

        return basisPanel;
    }

    private JPanel createStrategyPricePanel() {
        JPanel pricePanel = new JPanel();
        // The cast relies on the caller's strategy check on the selected tradable.
        AbstractList<Tradable> subTradables = ((Strategy) tradeModel.getSelectedTradable()).getSubObjects();
        Iterator<Tradable> subTradablesItor = subTradables.iterator();

        // At most four columns, with rows added as needed: 6 legs give 4 columns and 2 rows. At
        // least one leg is needed, because GridLayout rejects zero rows together with zero
        // columns.
        pricePanel.setLayout(new GridLayout(0, Math.min(subTradables.size(), 4)));

        while (subTradablesItor.hasNext()) {
            Tradable tradable = subTradablesItor.next();
            PriceSpinnerWithBigButtons pspin = new PriceSpinnerWithBigButtons(tradable.getShortDisplayName(),
                    SpinnerWithBigButtons.DEFAULT_FONT, true);

            // Listening to each leg lets its PRICE_EVENT rebuild the handler's price list; dispose
            // removes these listeners.
            pspin.addPropertyChangeListener(this);

            // The spinner is stored and listened to before setTradable, so any PRICE_EVENT that
            // call fires already sees this leg in the list.
            priceSpinners.add(pspin);
            pspin.setTradable(tradable);
            pricePanel.add(pspin);
        }

        return pricePanel;
    }

    private boolean isSpreadOrderType() {
        boolean isSpread = false;

        // Ids 44, 42 and 49 are the types treated as spreads by the warning check in
        // layoutComponents.
        if (tradeModel.getOrderType().getOrderTypeId() == 44 || tradeModel.getOrderType().getOrderTypeId() == 42
                || tradeModel.getOrderType().getOrderTypeId() == 49) {
            isSpread = true;
        }

        return isSpread;
    }

    private boolean isStrategySelected() {
        boolean isStrategy = false;

        // True only when a tradable is selected and its type is STRATEGY.
        if (tradeModel.getSelectedTradable() != null
                && tradeModel.getSelectedTradable().getTradableType() == Tradable.Type.STRATEGY) {
            isStrategy = true;
        }

        return isStrategy;
    }

    /**
     * Shows elapsed minutes and seconds, driven by a repeating task that first runs after 1000 ms
     * and then every 1000 ms.
     */
    private class TimerLabel extends JLabel implements ActionListener {
        /**
         * Null while stopped; actionPerformed schedules only when it is null, so repeated starts
         * never stack timers.
         */
        ScheduledExecutorService timer;
        /**
         * Counts seconds since the first start; stopTimer does not reset it, so a restart on the
         * same label continues the count.
         */
        int counter = 0;

        TimerLabel() {
            super("00:00");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (timer == null) {
                // The task runs on the scheduler's own thread, so updateLabel calls setText and
                // repaint from there.
                timer = NamedThreadFactory.scheduleRepeating(new Runnable() {
                    @Override
                    public void run() {
                        updateLabel();
                    }
                }, "TimerLabel", 1000L, 1000L);
            }
        }

        private void stopTimer() {
            if (timer != null) {
                // shutdownNow ends future runs, and clearing the field lets a later
                // actionPerformed schedule a new timer.
                timer.shutdownNow();
                timer = null;
            }
        }

        private void updateLabel() {
            counter++;
            // Counter 75 gives 1 minute and 15 seconds, shown as "01:15"; from 100 minutes on the
            // minutes take three digits, for example 6000 gives "100:00".
            int mins = counter / 60;
            int secs = counter % 60;
            setText((mins < 10 ? "0" : "") + mins + ":" + (secs < 10 ? "0" : "") + secs);
            repaint();
        }
    }
}
