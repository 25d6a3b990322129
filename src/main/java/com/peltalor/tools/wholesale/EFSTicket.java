/*
 * Basis ticket that builds a LiffeBasisOrderSpecification with the EFS order type for the selected
 * tradable. The specification combines side, account, price, lots, open/close flag and reference
 * with the ISIN, cash price, methodology and reference-number fields. selectTradable rejects
 * strategies, and tradables whose exchange lacks order type 46, with a dialog and keeps the
 * current selection. Otherwise it retitles the window and passes the tradable to the order handler
 * and the trade panel, and the trade button text follows the side.
 */
package com.peltalor.tools.wholesale;

import com.peltalor.api.LiffeBasisOrderSpecification;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Side;
import com.peltalor.api.Strategy;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.comp.OverLayedIcon;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.desktop.DesktopController;

import java.awt.Component;
import java.text.MessageFormat;

public class EFSTicket extends LiffeBasisTicket {

    
    /**
     * Creates a new <code>EFSTicket</code> instance.
     */
    public EFSTicket() {
        super();
        setTitle(MessageFormat.format(bundle.getString("EFSTradeTicketTitle"), ""));
        OverLayedIcon icon = ToolBarModel.getInstance().findTool("EFS").getOverlayIcon();
        if (icon != null) {
            setIcon2(icon.getBaseIcon());
        }
    }

    @Override
    protected String getTradeLabel() {
        return bundle.getString(side == Side.BUY ? "EFSBuyTradeButton" : "EFSSellTradeButton");
    }
    
    @Override
    protected OrderSpecification createOrderSpec() {
        orderHandler.setReference(referenceField.getText());
        // The reference is pushed into the handler and read back from it, the open/close toggle
        // becomes 1 or 0, and the extra fields go in as typed text.
        return new LiffeBasisOrderSpecification(side, orderHandler.getSelectedTradable(),  orderHandler.getSelectedAccount(), LiffeBasisOrderSpecification.getEFSOrderType(orderHandler.getSelectedTradable()), tradePanel.getPrice(), orderHandler.getLots(), openCloseButton.isSelected() ? 1 : 0, orderHandler.getReference(), isinField.getText(), cashPriceField.getText(), methodologyField.getText(), referenceNoField.getText());
    }

    @Override
    protected void setSide(Side side) {
        // Base styling runs first, then the trade button text is replaced with the EFS label for
        // the side, matching getTradeLabel.
        super.setSide(side);
        if (side == Side.BUY) {
            tradeButton.setText(bundle.getString("EFSBuyTradeButton"));
        }
        else {
            tradeButton.setText(bundle.getString("EFSSellTradeButton"));
        }
    }

    @Override
    protected void selectTradable(Tradable tradable) {
    	if (tradable != null && (tradable.getExchange().getOrderType(46) == null 
            || tradable instanceof Strategy)) {
            Component c = (Component) DesktopController.getInstance().getActiveDesktop().getFrame();
            if (tradable.getExchange().getOrderType(46) == null) {
                DialogPane.showMessageDialog(c, MessageFormat.format(bundle.getString("EFSUnsupportedExchange"), tradable.getExchange().getName()),
                        bundle.getString("EFSUnsupportedExchangeTitle"), 1);
            }
            else {
                DialogPane.showMessageDialog(c, MessageFormat.format(bundle.getString("EFSUnsupported"), tradable.getFullDisplayName()),
                        bundle.getString("EFSUnsupportedTitle"), 1);
            }
        	return;
        }

        // A null tradable clears the tradable name from the title and is still passed to the
        // handler and the trade panel.
        if (tradable == null) {
            setTitle(MessageFormat.format(bundle.getString("EFSTradeTicketTitle"), ""));
        }
        else {
            setTitle(MessageFormat.format(bundle.getString("EFSTradeTicketTitle"), tradable.getFullDisplayName()));
        }
    	orderHandler.setSelectedTradable(tradable);
    	
        // This ticket's change listener is detached while the trade panel takes the new tradable
        // and reattached afterwards, so the ticket does not receive the change it caused itself.
        tradePanel.removeChangeListener(this);
    	tradePanel.setTradable(tradable);
        tradePanel.addChangeListener(this);
    }
    
    @Override
    protected String getDefaultName() {
        return "EFS";
    }
    
    @Override
    public String getHelpId() {
        return "EFSTicket";
    }
}
