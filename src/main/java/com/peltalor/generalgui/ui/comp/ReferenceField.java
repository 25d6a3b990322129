package com.peltalor.generalgui.ui.comp;

import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.util.autocomplete.AutoTextField;
import com.peltalor.util.Disposable;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.log4j.Logger;

/**
 * Swing text field bound to a particular order handler reference.  This keeps the
 * backing data model up to date with the user input and also reflects any changes
 * in the model back to the displayed data.  It can also provide the user with a
 * list of options to choose from.
 * <br><br>
 */
public class ReferenceField
        extends AutoTextField
        implements AmendableComponent, Disposable {

    public static final String COPYRIGHT = "Copyright (c) Example Software Inc 2000-2005";

    private static Logger logger = Logger.getLogger(ReferenceField.class);

    /**
     * Limit on the number of characters the field accepts.
     */
    public final static int MAX_LENGTH = 25;

    private OrderHandler orderHandler;
    private OHReferenceListener handlerListener;
    private OrderHandler.Reference referenceType;
    /**
     * True while text is being pushed to the handler, so the handler's change events do not write
     * the same text back into the field.
     */
    private boolean updating;


    /**
     * Constructs a new ReferenceField associated with the specified order handler.
     * When the user inputs values they are pushed into the order handler.
     */
    public ReferenceField(OrderHandler handler) {
        this(handler, OrderHandler.Reference.REFERENCE);
    }


    /**
     * Constructs a new ReferenceField associated with the specified order handler.
     * When the user inputs values they are pushed into the order handler.
     *
     * @param handler       the order handler to bind to.
     * @param refType       the type of reference to use.
     */
    public ReferenceField(OrderHandler handler, OrderHandler.Reference refType) {
        // Suggestions are taken once for the given reference type; the handler must not be null.
        super(handler.getReferenceSuggestions(refType));
        referenceType = refType;
        // Suggestions must match whole values, not partial ones.
        setAllowPartialMatch(false);
        // Order handler, listener and field prefill
        orderHandler = handler;
        handlerListener = new OHReferenceListener();
        // The constructor registers the listener with this field, so the instance does not need to
        // be kept.
        new FocListener(); // installs listeners etc
        // The field is filled from the handler before the document listener is added, so the
        // prefill is not pushed back to the handler.
        refreshText();

        // Model changes
        getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                pushTextToHandler();
            }

            public void removeUpdate(DocumentEvent e) {
                pushTextToHandler();
            }

            // Attribute-only changes leave the text the same, so nothing is pushed.
            public void changedUpdate(DocumentEvent e) {
            }
        });

        // Behaviour
        setMaxLength(MAX_LENGTH);
    }


    //
    // Utility methods
    //

    /**
     * Refreshes the displayed text from the order handler.
     */
    void refreshText() {
        // Any type other than REFERENCE or INVESTMENT_DECISION is treated as the big reference,
        // both here and in pushTextToHandler.
        if (referenceType == OrderHandler.Reference.REFERENCE) super.setText(orderHandler.getReference());
        else if (referenceType == OrderHandler.Reference.INVESTMENT_DECISION)
            super.setText(orderHandler.getInvestmentDecisionShortCode());
        else super.setText(orderHandler.getBigReference());
    }


    /**
     * Releases resources taken up by the field.  It is no longer bound to an order handler.  May
     * subsequently be garbage collected.
     */
    public void dispose() {
        // Only the handler property listeners are removed; the document and focus listeners stay
        // on the field.
        handlerListener.dispose();
    }


    /**
     * Returns -1.
     */
    public int getTabOrder() {
        return -1;
    }


    //
    // Inner class to track changes to the reference in the order handler
    //
    private class OHReferenceListener
            implements Disposable, PropertyChangeListener {

        OHReferenceListener() {
            orderHandler.addPropertyChangeListener("reference", this);
            orderHandler.addPropertyChangeListener("bigReference", this);
            orderHandler.addPropertyChangeListener("InvestmentDecisionShortCode", this);
        }

        public void propertyChange(java.beans.PropertyChangeEvent evt) {
            // Skips events caused by this field's own push, which stops the update from looping.
            if (updating) return;
            String oldText = getText();
            String newText = valueOf(evt.getNewValue());
            final String prop = evt.getPropertyName();
            // A case-insensitive match counts as no change, which stops the cursor jumping while
            // the user types.
            if (oldText != null && oldText.equalsIgnoreCase(newText)) return;

            // The handler sends all three properties to each listener, so only the one matching
            // this field's type is applied.
            if (referenceType == OrderHandler.Reference.REFERENCE &&
                    "reference".equalsIgnoreCase(prop)) setText(newText);
            else if (referenceType == OrderHandler.Reference.BIG_REFERENCE &&
                    "bigReference".equalsIgnoreCase(prop)) setText(newText);
            else if (referenceType == OrderHandler.Reference.INVESTMENT_DECISION &&
                    "InvestmentDecisionShortCode".equalsIgnoreCase(prop)) setText(newText);
        }

        private String valueOf(Object o) {
            return o == null ? "" : o.toString();
        }

        public void dispose() {
            orderHandler.removePropertyChangeListener("reference", this);
            orderHandler.removePropertyChangeListener("bigReference", this);
            orderHandler.removePropertyChangeListener("InvestmentDecisionShortCode", this);
        }
    }// InnerClass 


    //
    // Push text to the order handler from the field
    //
    private void pushTextToHandler() {
        // Set in a try block and cleared in finally, so a failing setter cannot leave echo events
        // blocked.
        updating = true;
        try {
            if (referenceType == OrderHandler.Reference.REFERENCE) orderHandler.setReference(getText());
            else if (referenceType == OrderHandler.Reference.INVESTMENT_DECISION)
                orderHandler.setInvestmentDecisionShortCode(getText());
            else orderHandler.setBigReference(getText());
        } finally {
            updating = false;
        }
    }


    //
    // Inner class to select all text when the field gains the focus.
    //
    private class FocListener implements FocusListener {

        FocListener() {
            addFocusListener(this);
        }

        /**
         * Selecting all text on focus means typing replaces the old reference.
         */
        public void focusGained(java.awt.event.FocusEvent e) {
            select(0, getDocument().getLength());
        }

        public void focusLost(java.awt.event.FocusEvent e) {
            // Pushed again on focus loss, so the handler holds the final text even after case-only
            // edits.
            pushTextToHandler();
        }
    } // Inner class... 

}
