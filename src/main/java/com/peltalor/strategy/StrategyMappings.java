/*
 * Converts the XML-bound leg type and side values into the internal LegType2 and TradeSide values.
 */
package com.peltalor.strategy;

import com.peltalor.strategy.xmlbinding.BuySellSide;
import com.peltalor.strategy.xmlbinding.CoveringSide;
import com.peltalor.strategy.xmlbinding.LegType;

class StrategyMappings
{
    public static LegType2 toLegType(LegType type)
    {
        // The first constant in declaration order whose type name equals the XML value wins, so
        // "call" maps to CALL, not CALL_WEEKLY.
        for (LegType2 mappingType : LegType2.values())
        {
            if (mappingType.getTypeName().equals(type.value()))
            {
                return mappingType;
            }
        }
        throw new IllegalArgumentException("Unsupported LegType");
    }

    public static TradeSide toSideOf(BuySellSide side)
    {
        // EITHER maps to BUY; a null or unlisted side throws IllegalArgumentException.
        if (side == BuySellSide.BUY || side == BuySellSide.EITHER)
        {
            return TradeSide.BUY;
        }
        else if (side == BuySellSide.SELL)
        {
            return TradeSide.SELL;
        }
        throw new IllegalArgumentException("Unsupported BuySellSide");
    }

    public static TradeSide toSideOf(CoveringSide side)
    {
        if (side == CoveringSide.BUY || side == CoveringSide.EITHER)
        {
            return TradeSide.BUY;
        }
        else if (side == CoveringSide.SELL)
        {
            return TradeSide.SELL;
        }
        throw new IllegalArgumentException("Unsupported BuySellSide");
    }
}
