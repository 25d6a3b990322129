/*
 * Wraps one BEPLegSpec as a strategy leg: tradable, volume ratio, price ratio and spec are
 * delegated to it, while price, side, delta and raw price return fixed null or 0.
 */
package com.peltalor.core.bep;

import com.peltalor.api.BEPLegSpec;
import com.peltalor.api.BEPStrategyLeg;
import com.peltalor.api.Side;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;

public class ClientBEPStrategyLeg implements BEPStrategyLeg {

    /**
     * Public and mutable; each getter reads it on every call, so reassigning it changes what this
     * leg reports.
     */
    public BEPLegSpec legSpec;

    public ClientBEPStrategyLeg(BEPLegSpec legSpec) {
        this.legSpec = legSpec;
    }

    public Price getPrice() {
        return null;
    }

    @Override
    public Tradable getTradable() {
        return legSpec.getTradable();
    }

    @Override
    public int getVolumeRatio() {
        return legSpec.getVolumeRatio();
    }

    @Override
    public double getPriceRatio() {
        return legSpec.getPriceRatio();
    }

    @Override
    public Side getBuySell() {
        return null;
    }

    @Override
	public int getDelta() {
		return 0;
	}

    @Override
    public String getRawPrice() {
        return null;
    }

    @Override
    public BEPLegSpec getSpec() {
        return legSpec;
    }
}
