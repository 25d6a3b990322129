/*
 * Carries what one volume cell of the ladder renders: a volume, an optional linked price with its
 * display text and a flag, all fixed at construction, plus display flags set afterwards. The bid,
 * offer and last visibility getters return true only when the cell is also active, so
 * setActive(true) is needed for any of them to show.
 */
package com.peltalor.tools.reflector.model;

import com.peltalor.api.Price;

public class LadderCellValue
{

    private int volume;
    private String priceText;
    /**
     * When non-null, handleClick trades at this price instead of the row price.
     */
    private Price linkedPrice;
    private boolean flagged;
    private boolean highlighted;
    /**
     * True unless setHighlight passes false; highlighted and enabled are always set together.
     */
    private boolean enabled = true;
    private boolean bidVisible;
    private boolean offerVisible;
    private boolean lastVisible;
    private boolean active;

    public LadderCellValue(int volume, Price linkedPrice, String priceText, boolean flagged)
    {
        this.volume = volume;
        this.linkedPrice = linkedPrice;
        this.priceText = priceText;
        this.flagged = flagged;
    }

    public int getVolume()
    {
        return volume;
    }

    public Price getLinkedPrice()
    {
        return linkedPrice;
    }

    public String getPriceText()
    {
        return priceText;
    }

    public boolean isFlagged()
    {
        return flagged;
    }

    public void setHighlight(boolean val, boolean en)
    {
        highlighted = val;
        enabled = en;
    }

    public boolean isHighlighted()
    {
        return highlighted;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }

    public boolean isActive()
    {
        return active;
    }

    public void setBidVisible(boolean b)
    {
        bidVisible = b; 
    }

    public boolean isBidVisible()
    {
        return active && bidVisible;
    }

    public void setOfferVisible(boolean b)
    {
        offerVisible = b; 
    }

    public boolean isOfferVisible()
    {
        return active && offerVisible;
    }

    public void setLastVisible(boolean b)
    {
        lastVisible = b; 
    }

    public boolean isLastVisible()
    {
        return active && lastVisible;
    }
    
}
