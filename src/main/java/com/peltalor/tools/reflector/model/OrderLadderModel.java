/*
 * Builds a table of price rows for one part of the ladder: the bid side, the offer side or the gap
 * between them, as chosen by setSide. The rows are rebuilt from the RflrModel's start bid and
 * start offer whenever the side changes or rebuildRows is called, capped by MAX_ROWS and, on
 * display, by the tool's row limit. Clicks on the price column become trades through a trade
 * initiator picked by side, or set and release anchors for bracket orders. setBracketed switches
 * the gap ladder between highlighted cells and following the start prices.
 */
package com.peltalor.tools.reflector.model;

import com.peltalor.api.OrderException;
import com.peltalor.api.Price;
import com.peltalor.api.RoundingMode;
import com.peltalor.generalgui.ui.orders.TradeAction;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.tools.reflector.RflrTool;

import java.awt.Component;
import java.util.ResourceBundle;

public class OrderLadderModel extends OrderLadderModel2{
	
	// 0 = bid side, 1 = offer side, -1 = between bid and offer
	private int side = 0;
	/**
	 * Tick count from computeRowCount; on the bid and offer sides rows holds one more entry than
	 * this.
	 */
	private int rowCount = 0;
	private Price[] rows;
	private RflrTool tool;
	
	// set when the ladder between bid and offer is bracketed
	private boolean bracketed = false;
	
	private static final int MAX_ROWS = 500;
	
	public OrderLadderModel(final RflrModel model) {
        super(model);
        this.tool = model.getTool();
    }
	
    public void setSide(final int side) {
        this.side = side;
        rowCount = computeRowCount();
        rebuildRows(); 
    }
	
	public int getSide() {
		return side;
	}
	
	protected void highlightCell(LadderCell cell) {
		if(side == -1 && bracketed) {
			cell.setHighlighted(true);
		}
	}
	
	@Override
	public void rebuildRows(){
	    // Recomputed here too, so callers that rebuild directly still get a count that matches the
	    // current spread.
	    rowCount = computeRowCount();
	    final Price startBid = getModel().getStartBidPrice();
	    final Price startOffer = getModel().getStartOfferPrice();
	    // Bid side example: if computeRowCount gives 5, rows gets six entries whose addTicks
	    // offsets run from 5 down to 0 from the start bid. If the start price needed is null, rows
	    // keeps its previous contents.
	    if (side == 0 && startBid != null) {
            rows = new Price[rowCount+1];
            for (int i=0; i<rowCount+1; i++) {
            	rows[i]= startBid.addTicks(rowCount-i);
            }            	
        }
        // Offer side offsets run from -1 to -(rowCount+1) from the start offer; with rowCount 5
        // that is -1 through -6.
        if (side == 1 && startOffer != null) {
            rows = new Price[rowCount+1];
            for (int i=0; i<rowCount+1; i++) {
            	rows[i]= startOffer.addTicks(-1-i);
            }            	
        }
        // The gap ladder has exactly rowCount rows, at offsets rowCount down to 1 from the start
        // bid; computeRowCount has already taken one off for this side.
        if (side == -1) { 
        	rows = new Price[rowCount];
            for (int i=0; i<rowCount; i++) {
            	rows[i]= startBid.addTicks(rowCount-i);
            }            	
        }
		// Listeners are notified even when rows was left unchanged.
		fireTableDataChanged();
	}
	
	
	
	@Override
	public int getRowCount(){
		// A positive tool limit caps the displayed rows, while zero, a negative limit or no tool
		// shows all rowCount rows; for example rowCount 12 with limit 8 gives 8.
		int limit = tool!=null?tool.getMaxRowsInTicker():rowCount;
		return limit > 0 ? rowCount <= limit ? rowCount : limit : rowCount;
		
	}
    
	public int computeRowCount() {
        // Zero rows when the spread is not wide, when either start price is missing, or when the
        // bid is not below the offer.
        if(!getModel().isSpreadWide()){
            return 0;
        }
		final Price startBid = getModel().getStartBidPrice();
		final Price startOffer = getModel().getStartOfferPrice();
		if(startBid==null || startOffer==null){
		    return 0;
		}
		if(startBid.getValue() < startOffer.getValue()){
		    if(side == -1){
		        // The compareTo2 result, less one on the gap side, is capped at MAX_ROWS.
		        return Math.min(startOffer.compareTo2(startBid)-1, MAX_ROWS);
		    }else{
		        return Math.min(startOffer.compareTo2(startBid), MAX_ROWS);
		    }
		}
		return 0;
	}

	@Override
	public Price getPriceAt(final int r){
		if(rows == null || r>=rows.length){
			return null;
		}
		int limit = tool!=null?tool.getMaxRowsInTicker():rowCount;
		int offset = 0;
		// Only the bid side is shifted: with rowCount 12 and limit 8 the offset is 4, so displayed
		// row 0 reads rows[4], at offset 8 from the start bid, and the rows nearest the bid stay
		// in view.
		if(side == 0){
			if(limit > 0){
				offset = limit<rowCount?rowCount-limit:0;
			}
		}
		if(r+offset < 0 || r+offset>=rows.length){
			return null;
		}
		return rows[r+offset];
	}
	

	@Override
	protected boolean isBidStartSensitive(){
	    // While bracketed, the gap ladder stops following start price changes; both start checks
	    // answer the same way.
	    return side == -1 && !bracketed;
	}
	
	@Override
    protected boolean isOfferStartSensitive(){
        return side == -1 && !bracketed;
    }

	/**
	 * Left empty, so this ladder ignores anchor rows.
	 */
	@Override
	public void setAnchorAtRow(final int anchorRow) {
	}
	
	@Override
	protected RoundingMode getRoundingMode() {
		// Bid prices round down and offer prices round up; the gap side passes null.
		switch(side){
		case 0: return RoundingMode.ROUND_DOWN;
		case 1: return RoundingMode.ROUND_UP;
		default: return null;
		}
	}
	
	// order type ids: 3 for the offer side, 1 for the bid side
	private TradeInitiator selectInitiator(boolean forShort) {
		TradeInitiator action = null;
		if(side==1){
			action = getInitiator(3, forShort);
		} else if(side==0){
			action = getInitiator(1, forShort);
		} else {
			// On the gap side forShort picks the order type id instead of being passed on, and
			// false is passed in its place.
			if(forShort){
				action = getInitiator(3, false);
			} else {
				action = getInitiator(1, false);
			}
		}			
		return action;
	}
			
	/**
	 * Only column value 2, the price column, is handled here; every other value goes to the
	 * superclass.
	 */
	@Override
	public void handleClick(final int row, final int val, final boolean forShort, final boolean isAlt, final Component parent) {
	    final RflrModel model = getModel();
	    final Price price =getPriceAt(row);
        switch (val) {
            case 2:
            	TradeInitiator action = selectInitiator(forShort);
            	if(isAlt){
        			// An alt-click with no anchor set records the clicked price as the anchor for
        			// this side and clears the other; on the gap side it clears both.
        			if(model.getAnchor(false) == null){
        				if(side == 1){
        					model.setAnchorBid(null);
        					model.setAnchorOffer(price);
        				} else if(side == 0){
        					model.setAnchorOffer(null);
        					model.setAnchorBid(price);
        				} else {
        					model.setAnchorOffer(null);
        					model.setAnchorBid(null);
        				}
        			} else {
        				// 10010: bracket order type
        				if(model.getTradable().getExchange().getOrderType(10010) == null){
    						// When the exchange lacks the bracket order type the click is refused
    						// and both anchors are cleared.
    						model.showError(ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources").getString("BRACKET_not_supported"));
    						model.setAnchorBid(null);
    						model.setAnchorOffer(null);
    						return;
    					}
        				TradeAction tradeAction = action.executeAtPrice(model.getOrderHandler(), price);
        				try {
							tradeAction.execute(DesktopController.getInstance().getActiveDesktop());
						} catch (OrderException e) {
							model.showError(e.getLocalizedMessage());
						}
    					// Anchors are cleared after the attempt, whether it succeeded or raised an
    					// OrderException.
    					model.setAnchorBid(null);
    					model.setAnchorOffer(null);
        			}
            	} else {
            		try{
            		action = selectInitiator(forShort);

            		TradeAction ta;
            		// With both offer and quantity visible, the order carries protection built by
            		// createProtectionOrder; otherwise a plain order is placed at the clicked
            		// price.
            		if(model.isOfferVisible() && model.isQuantityVisible()) {
            			ta = action.executeWithOrder(model.getOrderHandler(), createProtectionOrder(model, action, price));
            		} else {
            			ta = action.executeAtPrice(model.getOrderHandler(), price);
            		}
					ta.execute(DesktopController.getInstance().getActiveDesktop());
            	} catch (OrderException e) {
					model.showError(e.getLocalizedMessage());
				}
            }
                break;
            default:
                super.handleClick(row, val, forShort, isAlt, parent);
                break;
        }
    }
	
	@Override
    public Object getValueAt(final int row, final int column) {
        final Price price = getPriceAt(row);
        switch(column){
        case 2:
            // The price cell uses this ladder's rounding mode, and it is highlighted when the gap
            // side is bracketed.
            final LadderCell cell = getModel().getPriceCellData(price, getRoundingMode());
            highlightCell(cell);
            return cell;
        default:
            return super.getValueAt(row, column);
        }
    }
	
	public void setBracketed(boolean bracketed) {
		// Ignored unless the model's lots price is locked; an actual change only sets needsRebuild
		// and does not rebuild the rows here.
		if(model.isLotsPriceLocked()){
			if(bracketed != this.bracketed) {
				this.bracketed = bracketed;
				needsRebuild = true;
			}
		}
	}

	@Override
	public boolean isFullLadder() {
		return false;
	}

	
	
}
