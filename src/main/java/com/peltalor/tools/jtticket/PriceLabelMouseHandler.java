/*
 * Handles mouse events on PriceLabel components inside a JTTradeTicket. Hovering swaps a label's
 * colours and leaving clears them. Pressing a label copies its price into the matching field of
 * the trade panel that the ticket finds for it.
 */
package com.peltalor.tools.jtticket;

import com.peltalor.api.Exchange;
import com.peltalor.api.Price;
import com.peltalor.generalgui.ui.comp.PriceLabel;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PriceLabelMouseHandler extends MouseAdapter {
	
	JTTradeTicket ticket;
	
	PriceLabelMouseHandler(JTTradeTicket parentPanel) {
		ticket = parentPanel;
	}

	@Override
	public void mouseEntered(MouseEvent evt) {
		Object source = evt.getSource();
		if (source instanceof PriceLabel) {
			PriceLabel pl = (PriceLabel)source;
			// Swaps the colours so the hovered label shows inverted.
			Color temp = pl.getBackground();
			pl.setBackground(pl.getForeground());
			pl.setForeground(temp);
			pl.repaint();
		}
	}

	@Override
	public void mouseExited(MouseEvent evt) {
		Object source = evt.getSource();
		if (source instanceof PriceLabel) {
			PriceLabel pl = (PriceLabel)source;
			// Null colours make the label inherit its parent's colours instead of restoring the
			// ones saved before.
			pl.setBackground(null);
			pl.setForeground(null);
			pl.repaint();
		}
	}
	
	@Override
	public void mousePressed(MouseEvent evt) {
		Object source = evt.getSource();
		if (! (source instanceof PriceLabel)) {
			return;
		}

		PriceLabel priceLabel = (PriceLabel) source;
		Price price = priceLabel.getPrice();
		// A null price is ignored. A zero price is also ignored, unless the ticket's exchange
		// behaviour is FX.
		if ((price == null) || 
			(price.getValue() == 0 && ticket.exchangeBehaviour != Exchange.ExchangeBehaviour.FX)) {
			return;
		}

		JTTradePanel panel = ticket.findTradePanel(priceLabel);
		String priceString = price.toString();
		// Near-leg labels set only the front-leg field and far-leg labels set only the back-leg
		// field, and only when that field exists and is enabled.
		if (source == panel.nearLegBidLabel ||
				source == panel.nearLegOfferLabel) {
			if (panel.frontLegPriceField != null && panel.frontLegPriceField.isEnabled()) panel.frontLegPriceField.setText(priceString);
		} else if (source == panel.farLegBidLabel ||
				source == panel.farLegOfferLabel) {
			if (panel.backLegPriceField != null && panel.backLegPriceField.isEnabled()) panel.backLegPriceField.setText(priceString);
		} else {
			if (panel.priceField != null && panel.priceField.isEnabled()) {
				panel.setPriceText(priceString);
				// The text is read back from the field and parsed by the selected tradable's
				// status, so the handler receives the value as the field formatted it.
				Price priceObj = panel.getOrderHandler().getSelectedTradable().getStatus().parsePrice(panel.priceField.getText());
				panel.getOrderHandler().setPrice(0, priceObj);
			}
			if (panel.price2Field != null && panel.price2Field.isEnabled()) {
				panel.setPrice2Text(priceString);
				Price priceObj = panel.getOrderHandler().getSelectedTradable().getStatus().parsePrice(panel.price2Field.getText());
				panel.getOrderHandler().setPrice(1, priceObj);
			}
		}
	}
}
