/*
 * Edits one date-valued algo tag of the trade ticket through two spinners, one for the calendar
 * day and one for the time of day, both bound to the same tag value in the ticket model. Each
 * spinner owns a DateAndTimeModel that listens to the ticket model for the tag and writes merged
 * dates back to it, so an edit in either spinner keeps the other spinner's part of the date.
 * Controls are enabled or disabled once, at construction, from the selected order's amendable
 * fields, and dispose detaches both listeners.
 */
package com.peltalor.tools.ticket.algo;

import com.peltalor.api.AlgoTag;
import com.peltalor.api.AlgoValue;
import com.peltalor.api.DateAlgoValue;
import com.peltalor.api.Order;
import com.peltalor.tools.ticket.TicketUtil;
import com.peltalor.tools.ticket.TradeTicketModel;
import com.peltalor.util.Disposable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JSpinner;

class AlgoDateAndTime extends JPanel implements Disposable {

    JSpinner dateSpinner;

    JSpinner timeSpinner;

    DateAndTimeModel timeModel;

    DateAndTimeModel dateModel;

    private AlgoTag algoTag;

    private TradeTicketModel ticketModel;

    AlgoDateAndTime(AlgoTag algoTag, TradeTicketModel ticketModel) {
        super();

        this.algoTag = algoTag;
        this.ticketModel = ticketModel;

        timeModel = new DateAndTimeModel(true);
        dateModel = new DateAndTimeModel(false);
        dateSpinner = TicketUtil.createDateSpinner(dateModel);
        timeSpinner = TicketUtil.createTimeSpinner(timeModel);

        setLayout(new BorderLayout());
        setBorder(BorderFactory.createTitledBorder(algoTag.getDisplayName()));
        add(dateSpinner, BorderLayout.NORTH);
        add(timeSpinner, BorderLayout.SOUTH);

        updateEnabledState();
    }

    /**
     * With no selected order, or one without order info, the controls stay enabled; otherwise bit
     * value 4 of the amendable fields mask decides, e.g. mask 6 gives 6 & 4 = 4 and enables, mask
     * 3 gives 0 and disables.
     */
    private void updateEnabledState() {

        boolean controlsEnabled = true;

        Order order = this.ticketModel.getSelectedOrder();
        if (order != null && order.getOrderInfo() != null) {
            int amendableFieldsMask = order.getOrderInfo().getAmendableFields();
            controlsEnabled = ((amendableFieldsMask & 4) != 0);
        }

        Component[] components = getComponents();
        for (Component c : components) {
            c.setEnabled(controlsEnabled);
        }

        setEnabled(controlsEnabled);
    }

    public void dispose() {
        dateModel.dispose();
        timeModel.dispose();

    }

    private class DateAndTimeModel extends TicketUtil.AbstractSpinnerDateModel implements Disposable, PropertyChangeListener {

        /**
         * True for the time spinner, which takes hours, minutes and seconds from an edit; false
         * for the date spinner, which takes year, month, day and milliseconds.
         */
        private boolean timeSpinner;

        DateAndTimeModel(boolean timeSpinner) {
            super();
            this.timeSpinner = timeSpinner;
            ticketModel.addPropertyChangeListener(algoTag.getTag(), this);
            updateValueFromModel();
        }

        protected void checkEnabled() {
        }

        public boolean ignoreUpdates() {
            return false;
        }

        public void propertyChange(PropertyChangeEvent evt) {
            updateValueFromModel();
        }

        /**
         * Copies the model value into the spinner only when the two differ by more than 1000 ms,
         * so a model at 10:00:00.400 against a spinner at 10:00:00.000 is left alone and nothing
         * is written back through setValue.
         */
        public void updateValueFromModel() {
            AlgoValue model = ticketModel.getAlgoValue(algoTag);
            if (model != null) {
                Date dateField = (Date) model.getValue();
                Date spinnerValue = (Date) this.getValue();

                long delta = dateField.getTime() - spinnerValue.getTime();
                if (Math.abs(delta) > 1000) {
                    this.setValue(model.getValue());
                }
            }
        }

        /**
         * Merges the edited fields into the model's current date so the other spinner's part
         * survives: with the model at 09:30:00 and the time spinner set to 14:15:05, the model's
         * day is kept and the time becomes 14:15:05. With no model value the new date is taken
         * whole. The result is shown and then stored as a new DateAlgoValue.
         */
        public void setValue(Object obj) {
            AlgoValue model = ticketModel.getAlgoValue(algoTag);

            Date newDate = (Date) obj;
            Calendar c = Calendar.getInstance();
            c.setTime(newDate);

            if (model != null) {
                Date existingDate = (Date) model.getValue();
                Calendar existingC = Calendar.getInstance();
                existingC.setTime(existingDate);

                if (timeSpinner) {
                    existingC.set(Calendar.HOUR_OF_DAY, c.get(Calendar.HOUR_OF_DAY));
                    existingC.set(Calendar.MINUTE, c.get(Calendar.MINUTE));
                    existingC.set(Calendar.SECOND, c.get(Calendar.SECOND));
                    newDate = existingC.getTime();
                }
                else {
                    existingC.set(Calendar.YEAR, c.get(Calendar.YEAR));
                    existingC.set(Calendar.MONTH, c.get(Calendar.MONTH));
                    existingC.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH));
                    existingC.set(Calendar.MILLISECOND, c.get(Calendar.MILLISECOND));
                    newDate = existingC.getTime();
                }
            }

            setAbsoluteValue(newDate);

            DateAlgoValue datefieldvalue = new DateAlgoValue(algoTag, newDate);
            ticketModel.setAlgoValue(datefieldvalue);
        }

        public void dispose() {
            ticketModel.removePropertyChangeListener(algoTag.getTag(), this);
        }

    }

}
