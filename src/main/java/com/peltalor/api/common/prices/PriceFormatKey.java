/*
 * Pairs a ticks-per-point count with a tick size so that the format classes' getInstance caches
 * can share one instance for each distinct pair.
 */
package com.peltalor.api.common.prices;

/**
 * Value object used to lookup defined PriceFormat instances.
 */
class PriceFormatKey
{
    private int ticksPerPoint;
    private double tickSize;


    public PriceFormatKey(int ticksPerPoint, double tickSize)
    {
        this.ticksPerPoint = ticksPerPoint;
        this.tickSize = tickSize;
    }


    @Override
    public boolean equals(Object obj)
    {
        if (obj == this)
        {
            return true;
        }

        if (!(obj instanceof PriceFormatKey))
        {
            return false;
        }

        PriceFormatKey key = (PriceFormatKey) obj;

        // Double.compare treats 0.0 and -0.0 as different tick sizes, so those two keys never
        // match.
        return (this.ticksPerPoint == key.ticksPerPoint && Double.compare(this.tickSize,  key.tickSize) == 0);
    }


    @Override
    public int hashCode()
    {
        // The sum is truncated to an int; for example, (10, 0.5) gives 470 + 23.5, which becomes
        // 493.
        return (int) (this.ticksPerPoint * 47 + this.tickSize * 47);
    }
}
