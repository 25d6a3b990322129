/*
 * Builds one static RatioRegistry when the class loads, mapping six Ratio entries to BEPSpec
 * tick-size constants. getTickDataHolder returns that shared registry itself, so any change a
 * caller makes is seen by every other user.
 */
package com.peltalor.core.common.b;

import com.peltalor.api.BEPSpec;
import com.peltalor.core.common.d.Ratio;
import com.peltalor.core.common.d.RatioRegistry;

public class TickSizes {
	private static RatioRegistry tickDataHolder = new RatioRegistry();

	static {
		tickDataHolder.putRatio(new Ratio(0.0, 0), BEPSpec.TickSize.defaultSize);
		tickDataHolder.putRatio(new Ratio(1.0, 1), BEPSpec.TickSize.overOne);
		tickDataHolder.putRatio(new Ratio(0.1, 10), BEPSpec.TickSize.overTen);
		tickDataHolder.putRatio(new Ratio(0.01, 100), BEPSpec.TickSize.overHundred);
		tickDataHolder.putRatio(new Ratio(0.001, 1000), BEPSpec.TickSize.overThousand);
		tickDataHolder.putRatio(new Ratio(0.0001, 10000), BEPSpec.TickSize.overTenThousand);
	}

	public static RatioRegistry getTickDataHolder() {
		return tickDataHolder;
	}
}
