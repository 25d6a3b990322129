/*
 * Supplies the row prices for a ladder that either lists book entries read from the tradable or
 * steps evenly from a start price, depending on whether the order handler has dome control
 * selected. rebuildRows fills the prices array that getPriceAt returns and records in noMarket
 * whether a start price was missing, so getValueAt can put a "No Market" label in the bottom price
 * cell.
 */
package com.peltalor.tools.reflector.model;

import com.peltalor.api.Price;
import com.peltalor.api.RoundingMode;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.shared.PriceUtils;

public class DomeLadderModel extends OrderLadderModel2
{
    /**
     * Set in the last statement of rebuildRows; the early returns in dome mode leave it at its
     * previous value.
     */
    private boolean noMarket = false;
    /**
     * Number of ladder rows, 10 until setRowCount changes it; each rebuild sizes the prices array
     * to it.
     */
    int rowCount = 10;
    
	public DomeLadderModel(RflrModel model)
	{
		super(model);
	}

	public void setRowCount(int newRowCount) 
	{
		// Rebuilding here, not on the next refresh, keeps the prices array in step with the new
		// row count before any cell is read.
		rowCount = newRowCount;
		rebuildRows();
		// fire all the data as this is replacing all rows/rebuilding the table...
		fireTableDataChanged();
	}

	/**
	 * True when the price equals by value any book entry at indices 30 to 49, read with the
	 * handler's implied-price setting; a null price is never a duplicate.
	 */
	private boolean hasDuplicatePrice(Tradable tradable, Price price) 
	{
		if (price != null) {
			for(int i = 30;i<50;i++) {
				Price cmp = tradable.getBookEntry(i, ((DefaultOrderHandler)this.getModel().getOrderHandler()).getImpliedPrices()); //get impliied price here....
				if (cmp != null && cmp.getValue() == price.getValue()) {
					return true;
				}
	
			}
		}
		return false;
	}

	private Price [] prices;

    @Override
    public void rebuildRows() {
        // A fresh array of nulls on each rebuild, so every row the branches below do not fill
        // reads back as null.
        prices = new Price[rowCount];
        Price startPrice = getModel().getStartOfferPrice();
        // dome control set up
        DefaultOrderHandler orderHandler = (DefaultOrderHandler) getModel().getOrderHandler();
        if (orderHandler.isDomeControlSelected()) {
            if (startPrice == null) {
                return;
            }
            // fill the rows bottom-up from the book entries starting at index 50
            Tradable tradable = model.getTradable();
            if (tradable == null) {
                return;
            }
            // At most 20 entries are read: with rowCount 25, indices 50 to 69 are scanned and,
            // since the first accepted price lands in row 24, rows 0 to 4 always stay null.
            int count = Math.min(rowCount, 20);
            // Rows fill from the bottom up: with rowCount 10 the first accepted entry goes to row
            // 9, the next to row 8; null, zero-volume or duplicate entries are skipped and leave
            // top rows null.
            int rowCounter = rowCount - 1;
            for (int i = 50; i < 50 + count; i++) {
                Price celPrice = tradable.getBookEntry(i, orderHandler.getImpliedPrices());
                if (!hasDuplicatePrice(tradable, celPrice)) {
                    if (celPrice != null && celPrice.getVolume() > 0) {
                        prices[rowCounter--] = celPrice;
                    }
                }
            }
        } else {
            // offset each row from the start price by its distance to the bottom row
            if (anchorPrice != null) {
                // An anchor set through setAnchorAtRow takes the place of the start offer price as
                // the reference.
                startPrice = anchorPrice;
            }
            for (int i = 0; i < rowCount; i++) {
                if (startPrice == null) {

                    prices[i] = null;
                    continue;
                }
                // The bottom row uses a step of 0 and each row above one more: with rowCount 10,
                // row 0 is scaleBy(9, ...) and row 9 is scaleBy(0, ...).
                prices[i] = PriceUtils.scaleBy(rowCount - 1 - i, startPrice, model.getTradable());
            }
        }
        // Dome mode only gets here with a start price, so noMarket can only turn true in stepped
        // mode with neither anchor nor start price.
        noMarket = startPrice == null;
    }
    
	@Override
	public int getRowCount()
	{
		return rowCount;
	}

	@Override
	public Price getPriceAt(int rowIndex) 
    {
		// Covers reads before the first rebuild or after a rebuild with zero rows.
		if(prices == null || prices.length == 0) {
			return null;
		}
        if (rowIndex < 0 || rowIndex >= prices.length) {
            return null;
        }
        return prices[rowIndex];
	}

    @Override
    protected boolean isBidStartSensitive()
    {
        // START_BID_CHANGE events are therefore ignored and never force a rebuild.
        return false;
    }

    @Override
    protected boolean isOfferStartSensitive()
    {
        // START_OFFER_CHANGE resets the dirty range and forces rebuildRows on the next refresh,
        // since the rows derive from the start offer price.
        return true;
    }

    @Override
    public void setAnchorAtRow(int row)
    {
        // Row 0 clears the anchor so rebuilds return to the start offer price; row 3 sets it to
        // startPrice.addTicks(3). With no start price nothing changes.
        if(row==0)
        {
            setAnchorPrice(null);
        }
        else
        {
            Price startPrice = getModel().getStartOfferPrice();
            if(startPrice!=null)
            {
                setAnchorPrice(startPrice.addTicks(row));
            }
        }
    }

    @Override
    protected RoundingMode getRoundingMode()
    {
        // Otherwise null is passed on to getPriceCellData.
        if(PriceUtils.hasSavedPrice(model.getTradable()))
        {
            return RoundingMode.ROUND_UP;
        }
        else
        {
            return null;
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) 
    {
        // Only the bottom price cell gets the label; other cells still render through the base
        // class with null prices.
        if (columnIndex==PRICE_COLUMN && noMarket && rowIndex==getRowCount()-1) 
        {
            return "No Market";
        }
        if(!noMarket)
        {
            // With special prices on, row 0 is reserved: a placeholder price cell flagged to clear
            // the anchor, and volume cells showing the nariyuki quantities, active with last
            // visible set so isLastVisible returns true.
            if(model.isSpecialPricesEnabled() && rowIndex==0)
            {
                if(columnIndex==PRICE_COLUMN)
                {
                    LadderCell cell = new LadderCell(null, false, false, false, false, false, false, false, false, 0, false, false, false, false, false, false);
                    cell.setPlaceholder(true);
                    cell.setClearAnchor(true);
                    return cell;
                }
                if(columnIndex==VOLUME_BID_COLUMN || columnIndex == VOLUME_OFFER_COLUMN)
                {
                    int volume;
                    if(columnIndex == VOLUME_BID_COLUMN)
                    {
                        volume = model.getNariyukiBidQuantity();
                    }
                    else
                    {
                        volume = model.getNariyukiOfferQuantity();
                    }
                    LadderCellValue cellValue = new LadderCellValue(volume, null, null, false);
                    cellValue.setLastVisible(true);
                    cellValue.setActive(true);
                    return cellValue;
                }
            }
        }
        return super.getValueAt(rowIndex, columnIndex);
    }

    @Override
    public boolean isFullLadder()
    {
        // Makes updateOrderIndicators look only above the top row when the ladder is shorter than
        // twice the visible depth.
        return true;
    }

}
