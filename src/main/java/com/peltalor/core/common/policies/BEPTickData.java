/*
 * Holds the tick size table for BEP prices: a static initializer fills one shared TickDataHolder
 * with six TickData entries, each registered under a BEPSpec.TickSize value, and getTickDataHolder
 * hands out that same instance to every caller.
 */
package com.peltalor.core.common.policies;

import com.peltalor.api.BEPSpec;
import com.peltalor.core.common.ticks.TickData;
import com.peltalor.core.common.ticks.TickDataHolder;

public class BEPTickData {

    /**
     * Filled once when the class loads; callers share and can modify this single instance.
     */
    private static TickDataHolder tickDataHolder = new TickDataHolder();

    static {
        tickDataHolder.addTickData(new TickData(0D, 0), BEPSpec.TickSize.defaultSize);                                // 0.00000
        // In each entry after the default, the first TickData argument times the second equals 1,
        // e.g. .01 and 100.
        tickDataHolder.addTickData(new TickData(1D, 1), BEPSpec.TickSize.overOne);                              // 1.00000
        tickDataHolder.addTickData(new TickData(.1, 10), BEPSpec.TickSize.overTen);                        // 0.10000
        tickDataHolder.addTickData(new TickData(.01, 100), BEPSpec.TickSize.overHundred);                  // 0.01000
        tickDataHolder.addTickData(new TickData(.001, 1000), BEPSpec.TickSize.overThousand);               // 0.00100
        tickDataHolder.addTickData(new TickData(.0001, 10000), BEPSpec.TickSize.overTenThousand);          // 0.00010
    }

    public static TickDataHolder getTickDataHolder() {
        return tickDataHolder;
    }
}
