package com.peltalor.tools.scrollticker.model;

import com.peltalor.generalgui.ui.ticker.TickerDisplayObject;
import com.peltalor.generalgui.ui.ticker.model.TickerModel;

public class VisibilityModel extends TickerModel {

    private static final long serialVersionUID = 6556785833314924052L;

    @Override
    public boolean passesFilter(TickerDisplayObject tickerObj) {

        // Pass type 0 objects whose volume reaches the minimum
        if (tickerObj.type == 0 && tickerObj.getVolume().intValue() >= this.minVolume) {
            return true;
        }

        // Always show prices that are RFQ
        if (this.isRfq(tickerObj)) {
            return true;
        }
        
        // Hide type 2 objects
        if(tickerObj.type == 2) {
            return false;
        }

        // Else fail
        return false;
    }
}
