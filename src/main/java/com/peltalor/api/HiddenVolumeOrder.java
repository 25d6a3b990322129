package com.peltalor.api;

import java.util.Date;

/**
 * Specification of an order of which only the main volume is shown on the market while the
 * hidden volume stays out of the book. The order is for the main and hidden volume together.
 */
public class HiddenVolumeOrder extends OrderSpecification {

    /**
     * Both parts are kept so the split can be read back; the base class gets only their sum as its
     * lots.
     */
    private final int mainVolume;
    private final int hiddenVolume;

    public HiddenVolumeOrder(Side buySell, Tradable tradable, AbstractTradable2 account, OrderType orderType,
            Price price1, Price price2, boolean inactive, int openClose, Date gtd, String reference,
            int mainVolume, int hiddenVolume) {
        // The lots are the total, e.g. 10 shown and 40 hidden give 50.
        super(buySell, tradable, account, orderType, price1, price2, mainVolume + hiddenVolume, inactive, openClose,
                gtd, reference);
        this.mainVolume = mainVolume;
        this.hiddenVolume = hiddenVolume;
    }

    /**
     * The volume shown on the market.
     */
    public int getMainVolume() {
        return mainVolume;
    }

    /**
     * The volume kept out of the book.
     */
    public int getHiddenVolume() {
        return hiddenVolume;
    }
}
