package com.peltalor.tools.ticket;

import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
import com.peltalor.generalgui.ui.orders.OrderHandler.TicketMode;
import com.peltalor.generalgui.ui.shared.TradingContext;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

/**
 * The second side of a ticket: the counterpart of a cross or block, or the wholesale (basis)
 * details of the main ticket. It listens to the main ticket and follows its tradable and mode,
 * and it is cleared with reset so one instance serves the ticket for its whole life.
 */
public class ReusableTicketModel extends TradeTicketModel implements PropertyChangeListener {

    /** leg prices of a wholesale strategy order, in leg order */
    private ArrayList<Price> prices = new ArrayList<Price>();
    /** basis: ISIN code */
    private String label;
    /** basis: cash price */
    private String code;
    /** basis: methodology */
    private String memo;
    /** basis: reference number */
    private String summary;
    /** against actuals: the bid side's user */
    private String bidUser;
    /** against actuals: the offer side's user */
    private String offerUser;
    /** a cross is only requested (RFQ), not placed */
    private boolean crossPendingFlag;
    private boolean autoSubmit;

    public ReusableTicketModel(TradingContext context, AbstractTradingTool tool) {
        super(context, tool);
    }

    /**
     * Follows the main ticket's tradable and ticket mode.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if ("orderTradable".equals(evt.getPropertyName())) {
            Tradable tradable = (Tradable) evt.getNewValue();
            // Compared by reference: an event carrying the instance already selected does not call
            // setSelectedTradable again, and a null new value changes the selection only if one
            // was set.
            if (tradable != getSelectedTradable()) {
                setSelectedTradable(tradable);
            }
        } else if ("ticketMode".equals(evt.getPropertyName())) {
            // Applied on every such event, even when the mode is unchanged; a null new value is
            // passed on as null.
            setTicketMode((TicketMode) evt.getNewValue());
        }
    }

    /**
     * Clears the wholesale details and leg prices.
     */
    public void reset() {
        // A new list is assigned rather than the old one cleared, so a list already obtained from
        // getPrices keeps its contents after reset.
        prices = new ArrayList<Price>();
        label = null;
        code = null;
        memo = null;
        summary = null;
        bidUser = null;
        offerUser = null;
        crossPendingFlag = false;
        autoSubmit = false;
    }

    /**
     * Returns the live list, not a copy; edits made through it change the model until reset or
     * setPrices replaces it.
     */
    public ArrayList<Price> getPrices() {
        return prices;
    }

    public void setPrices(ArrayList<Price> prices) {
        // The caller's list is kept as is, so later changes the caller makes to it show in the
        // model.
        this.prices = prices;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getBidUser() {
        return bidUser;
    }

    public void setBidUser(String bidUser) {
        this.bidUser = bidUser;
    }

    public String getOfferUser() {
        return offerUser;
    }

    public void setOfferUser(String offerUser) {
        this.offerUser = offerUser;
    }

    public boolean isCrossPendingFlag() {
        return crossPendingFlag;
    }

    public void setCrossPendingFlag(boolean crossPendingFlag) {
        this.crossPendingFlag = crossPendingFlag;
    }

    public void setAutoSubmit(boolean autoSubmit) {
        this.autoSubmit = autoSubmit;
    }
}
