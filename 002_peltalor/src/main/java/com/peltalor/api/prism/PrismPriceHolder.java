/*
 * Holds a price ladder: up and down rows of price items up to a fixed depth, one best item, a
 * volume ratio and a price ratio. PrismPriceCalculator uses these holders both for each leg and
 * for the combined result. For each row it asks getAvailableLots and then takeVolume in the same
 * direction, and these consume volume by raising each item's volumeUsed until resetVolumeUsed sets
 * it back to 0. copyHolder gives a snapshot whose items start with volumeUsed at 0.
 */
package com.peltalor.api.prism;

/**
 * A class which holds the <em>DOM</em> for the <em>PrismTradable</em>. It keeps track of
 * what events occur on the <em>DOM</em>.
 */
public class PrismPriceHolder {
    private PriceItem[] upItems;
    private PriceItem[] downItems;
    private PriceItem bestItem;
    /**
     * The sign picks which side of rows a direction reads. The absolute value is how many units of
     * this ladder make one combined unit.
     */
    int ratio;
    private double priceRatio;

    public PriceItem[] getUpItems() {
        return upItems;
    }

    public void setUpItem(int itemIndex, int volumeToSet, double price) {
        upItems[itemIndex] = new PriceItem(volumeToSet, price);
    }

    public PriceItem[] getDownItems() {
        return downItems;
    }

    public void setDownItem(int itemIndex, int volumeToSet, double price) {
        downItems[itemIndex] = new PriceItem(volumeToSet, price);
    }

    public PriceItem getBestItem() {
        return bestItem;
    }

    public void setBestItem(int volumeToSet, double price) {
        bestItem = new PriceItem(volumeToSet, price);
    }

    public PrismPriceHolder(int domDepth, int ratio, double priceRatio) {
		this.upItems = new PriceItem[domDepth];
		this.downItems = new PriceItem[domDepth];
		this.ratio = ratio;
		this.priceRatio = priceRatio;
	}
    
	public int getRatio() {
        return ratio;
    }

	public void clearItems() {
		bestItem = null;
		for(int i = 0;i<downItems.length;i++) {
			downItems[i] = null;
		}
		for(int i = 0;i<upItems.length;i++) {
			upItems[i] = null;
		}
		
	}

	public double getPriceRatio() {
		return priceRatio;
	}

	/**
	 * Returns the first row with at least |ratio| unused volume, and stops at the first null row.
	 * A row with some but fewer than |ratio| units left is marked used up, and its leftover
	 * carries into the next row as a negative volumeUsed. Example: ratio 3, row 0 with volume 5
	 * and 3 used leaves 2. Row 0 becomes fully used and row 1's volumeUsed becomes -2. With volume
	 * 4, row 1 then has 6 available and is returned.
	 */
	private PriceItem findAvailableItem(PriceItem[] rows) {
		for(int i = 0; i < rows.length; i++) {
		    PriceItem bestAvail = rows[i];
		    if (bestAvail == null) {
		        return null;
		    }
		    int availableVolume = bestAvail.volume - bestAvail.volumeUsed;
		    if (availableVolume > 0 && availableVolume < Math.abs(ratio)) {
		     // We need more available volume on the underlying market

                bestAvail.volumeUsed = bestAvail.volume;
                if (i >= rows.length - 1) {
                    // Theoretically we might end up here
                    return null;
                }
                bestAvail = rows[i + 1];
                if (bestAvail == null) {
                    return null;
                }
                bestAvail.volumeUsed = -availableVolume;
            } else if (availableVolume >= Math.abs(ratio)) {
                // The first item of the opposite side contains enough volume
                // on an underlying market
                return bestAvail;
            }
		}
		return null;
	}

	public int getAvailableLots(boolean region) {
		PriceItem[] rows;
		// A positive ratio reads the up rows for region true. A negative ratio reads the up rows
		// for region false, so negative legs use the opposite side.
		if(region && (ratio > 0) || !region && (ratio <0))
			rows = upItems;
		else
			rows = downItems;
			
	    PriceItem bestAvail = findAvailableItem(rows);
	    if (bestAvail == null) {
	        // -1 means no row can supply a full unit. computeLegItems treats any value up to 0 as
	        // no price.
	        return -1;
	    }
	    // Integer division by the ratio. Example: 6 units available with ratio 3 give 2 combined
	    // lots.
	    return (bestAvail.volume - bestAvail.volumeUsed) / Math.abs(ratio);
	}

	/**
	 * zone picks the rows directly, without the ratio. Example: rows with volumes 2, 3 and 4 and a
	 * requested volume of 4 give an item of volume 5 at row 1's price. A request of 0 returns
	 * null, and so do running out of rows and a null row.
	 */
	public PriceItem getItemAtVolume(boolean zone, int volume) {
	    int currentVolume = 0;
	    int index = 0;
	    PriceItem price = null;
	    PriceItem[] rows;
	    if(zone)
	        rows = upItems;
	    else
	        rows = downItems;
	    while (currentVolume < volume) {
	        if (index >= rows.length) {
	            return null;
	        }
	        price = rows[index];
	        if (price == null) {
	            return null;
	        }
	        currentVolume += price.volume;
	        index++;
	    }
	    if (price == null) {
	        return null;
	    }
	    
	    return new PriceItem(currentVolume, price.price);
	}

	public double takeVolume(boolean upward, int volume) {
		PriceItem[] rows;
		if(upward && (ratio > 0) || !upward && (ratio <0))
			rows = upItems;
		else
			rows = downItems;
			
	    PriceItem bestAvail = findAvailableItem(rows);
	    if (bestAvail == null) {
	        // Something went wrong it is not supposed to be null
	        throw new IllegalArgumentException("Trying to take too large volume");
	    }
	    // Uses up volume times |ratio| units, but returns the signed price of one combined unit,
	    // not of the whole volume. Example: price ratio -1 and price 100 give -100.
	    bestAvail.volumeUsed += volume * Math.abs(ratio);
	    return priceRatio * bestAvail.price; 
	}

    public void resetVolumeUsed() {
        // Stops at the first null row, the same boundary findAvailableItem uses.
        for (int i = 0; i < upItems.length && upItems[i] != null; i++) {
            upItems[i].volumeUsed = 0;
        }
        for (int i = 0; i < downItems.length && downItems[i] != null; i++) {
            downItems[i].volumeUsed = 0;
        }
    }
    
    public String toString(){
    	return PriceFormatter.format(this);
    }
    
    protected PrismPriceHolder copyHolder() {
        PrismPriceHolder holder = new PrismPriceHolder(upItems.length, ratio, priceRatio);

        for (int i = 0; i < upItems.length; i++) {
            if (upItems[i] != null) {
                holder.upItems[i] = upItems[i].clone();
            }
            if (downItems[i] != null) {
                holder.downItems[i] = downItems[i].clone();
            }
        }
        // The best item is shared rather than cloned. Its volume and price are final, and only
        // volumeUsed can differ.
        holder.bestItem = bestItem;
        
        return holder;
    }
    
    protected Object clone() throws CloneNotSupportedException {
        return copyHolder();
    }
    
    public static class PriceItem {
        public final int volume;
        public final double price;
        private int volumeUsed;

        PriceItem(int volume, double price) {
			this.volume = volume;
            this.price = price;
            volumeUsed = 0;
        }

		public int getVolumeUsed() {
			return volumeUsed;
		}

        public String toString() {
            return "{price:" + price + ",volume:" + volume + ",volUsed:" + volumeUsed +"}";
        }
        
        public PriceItem clone() {
            return new PriceItem(volume, price);
        }
    }
}
