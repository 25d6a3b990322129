/*
 * Supplies a fixed number of price rows for the ladder. With dome control selected the rows come
 * from the tradable's book entries; otherwise they descend from the anchor price, or from the
 * start bid when no anchor is set. rebuildRows fills the array, setRowCount rebuilds and notifies
 * listeners, and getPriceAt returns null for any unfilled or out-of-range row.
 */
package com.peltalor.tools.reflector.model;

import com.peltalor.api.Price;
import com.peltalor.api.RoundingMode;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.shared.PriceUtils;

public class PriceLadderModel extends OrderLadderModel2 {

	public static final String COPYRIGHT = "Copyright (c) Example Trading Co 2000-2005";
	
	int rowCount = 10;
    private Price[] prices;
                
    public PriceLadderModel(RflrModel model){
        super(model);
    }

    public void setRowCount(int rowCount){
        this.rowCount = rowCount;
        rebuildRows();
		fireTableDataChanged();
    }

    @Override
    public void rebuildRows() {
        prices = new Price[rowCount];
        Price startPrice = getModel().getStartBidPrice();
        // The cast requires the order handler to be a DefaultOrderHandler.
        DefaultOrderHandler orderHandler = (DefaultOrderHandler) getModel().getOrderHandler();
        if(orderHandler.isDomeControlSelected()){
            Tradable dataTable = model.getTradable();
            
            // An early return leaves every slot null.
            if (dataTable == null || startPrice == null) {
            	return;
            }
            // dome book entries are read from index 30 onwards, at most 20 of them
            for (
                    int j = 0, 
                    size = Math.min(rowCount, 20), 
                    index = 30; 
                    index < 30+size; index++) 
            {

            	// With rowCount 10 the indexes read are 30 to 39; null or zero-size entries are
            	// skipped and later ones move up, so the trailing slots stay null.
            	Price p = dataTable.getBookEntry(index, orderHandler.getImpliedPrices());
                if (p != null && p.getSize() > 0) {
                    prices[j++] = p;
                }
            }
        }else{
            if (anchorPrice != null) {
                startPrice = anchorPrice;
            }
            if(startPrice == null){
                return;
            }
            for (int i=0; i<rowCount; i++) {
                // Row i is scaled by -i from the start, so row 0 is the anchor or the start bid.
                prices[i] = PriceUtils.scaleBy(-i,startPrice,model.getTradable());
            }            
        }
    }

    @Override
    public int getRowCount() {
        return rowCount;
    }
    
    @Override
    public Price getPriceAt(final int r){
    	if(prices == null || prices.length==0 || r<0 || r>=prices.length){
    		return null;
    	}
        return prices[r];
    }

    @Override
    protected boolean isBidStartSensitive(){
        return true;
    }
    
    @Override
    protected boolean isOfferStartSensitive(){
        return false;
    }
    
    @Override
    public void setAnchorAtRow(final int anchorRow){
		// Row 0 clears the anchor; any other row anchors at addTicks(-anchorRow) from the start
		// bid, and nothing happens when the start bid is null.
		if(anchorRow==0){
			setAnchorPrice((Price)null);
		} else {
			Price s = getModel().getStartBidPrice();
			if(s!=null){
				setAnchorPrice(s.addTicks(-anchorRow));
			}
		}    
   }

    @Override
    protected RoundingMode getRoundingMode() {
        // ROUND_DOWN applies only when a saved price exists for the tradable; otherwise null is
        // returned.
        if(PriceUtils.hasSavedPrice(model.getTradable())){
            return RoundingMode.ROUND_DOWN;
        }
        return null;
    }
    
	@Override
	public boolean isFullLadder() {
		return false;
	}
}
