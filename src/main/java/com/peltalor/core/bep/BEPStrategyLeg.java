/*
 * Adapts a BEPLegSpec to BepLegStrategy: the tradable and both ratios come from the spec, while
 * side, delta and raw price are fixed at null, 0 and null.
 */
package com.peltalor.core.bep;

import com.peltalor.api.BEPLegSpec;
import com.peltalor.api.BepLegStrategy;
import com.peltalor.api.Side;
import com.peltalor.api.Tradable;

public class BEPStrategyLeg implements BepLegStrategy {
    /**
     * Public and returned by getBepLegSpec; reassigning it changes what every getter reports.
     */
    public BEPLegSpec spec;

    public BEPStrategyLeg(BEPLegSpec spec) {
        this.spec = spec;
    }

    @Override
    public Tradable getTradable() {
        return spec.getTradable();
    }

    @Override
    public int getVolumeRatio() {
        return spec.getVolumeRatio();
    }

    @Override
    public double getPriceRatio() {
        return spec.getPriceRatio();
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
	public BEPLegSpec getBepLegSpec() {
		return spec;
	}
}
