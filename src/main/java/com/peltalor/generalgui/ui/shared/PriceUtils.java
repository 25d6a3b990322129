package com.peltalor.generalgui.ui.shared;

import com.peltalor.api.Price;
import com.peltalor.api.PriceFormat;
import com.peltalor.api.RoundingMode;
import com.peltalor.api.Side;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.settings.GUISettings;

/**
 * Price arithmetic on the tick grid of a tradable. The tick size is the one saved for the tradable
 * in the contract settings (a tick size of its own, e.g. to step a ladder by five ticks), else the
 * tick size of its commodity.
 */
public final class PriceUtils
{
	/**
	 * Share of a tick within which a value counts as lying on the tick.
	 */
	private static final double TICK_TOLERANCE = 1e-6;

	private PriceUtils()
	{
	}

	/**
	 * Whether a tick size of its own is saved for the tradable in the contract settings.
	 */
	public static boolean hasSavedPrice(Tradable tradable)
	{
		// A saved value that is missing, blank, unparsable, zero or negative counts as none.
		return tradable != null && parseTickSize(GUISettings.getContractSettings().getTickSize(tradable, false)) > 0;
	}

	/**
	 * The tick size prices of the tradable step by: the saved one, else the commodity's (0 with no tradable).
	 */
	public static double getSavedPrice(Tradable tradable)
	{
		double saved = parseTickSize(GUISettings.getContractSettings().getTickSize(tradable, false));
		// Falls back to tradable.getCommodity() when nothing positive is saved; with a null
		// tradable the parsed saved value is returned as it is.
		return saved > 0 || tradable == null ? saved : tradable.getCommodity();
	}

	private static double parseTickSize(String text)
	{
		if (text == null || text.trim().length() == 0)
		{
			return 0;
		}
		try
		{
			return Double.parseDouble(text.trim());
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	/**
	 * The price the given number of ticks (of the tick size prices step by) above the price, or
	 * below it for a negative number.
	 */
	public static Price scaleBy(int ticks, Price price, Tradable tradable)
	{
		if (price == null || tradable == null)
		{
			return price;
		}
		// For example, 100.0 moved by -3 ticks of 0.25 gives 99.25, which is then rounded to the
		// nearest price.
		double value = price.getValue() + ticks * getSavedPrice(tradable);
		return tradable.getStatus().toPrice(value, RoundingMode.ROUND_NEAREST);
	}

	/**
	 * The price moved onto the tick grid, rounding as asked.
	 * @param useSavedTickSize true for the tick size prices step by (getSavedPrice), false for the
	 * commodity's own tick size.
	 */
	public static Price adjustToTickSize(Price price, Tradable tradable, RoundingMode mode, boolean useSavedTickSize)
	{
		if (price == null || tradable == null)
		{
			return price;
		}
		double tick = useSavedTickSize ? getSavedPrice(tradable) : tradable.getCommodity();
		// With no positive tick size the price is returned unchanged.
		if (tick <= 0)
		{
			return price;
		}
		double ticks = price.getValue() / tick;
		double rounded;
		// A value within a millionth of a tick of a whole tick counts as on it. For example, 0.3 /
		// 0.1 gives 2.9999999999999996, which ROUND_DOWN would otherwise floor to 2 ticks.
		if (Math.abs(ticks - Math.rint(ticks)) < TICK_TOLERANCE)
		{
			rounded = Math.rint(ticks);
		}
		else if (mode == RoundingMode.ROUND_UP)
		{
			rounded = Math.ceil(ticks);
		}
		else if (mode == RoundingMode.ROUND_DOWN)
		{
			rounded = Math.floor(ticks);
		}
		else
		{
			// Any other mode rounds to the nearest tick, and rint sends halves to the even tick.
			rounded = Math.rint(ticks);
		}
		return tradable.getStatus().toPrice(rounded * tick, mode);
	}

	/**
	 * The price of the value when it lies on the commodity's tick grid, else null (an average
	 * price between ticks, which is then shown by formatPrice).
	 */
	public static Price roundToTick(double value, Tradable tradable)
	{
		return roundToTick(value, tradable, null);
	}

	/**
	 * As roundToTick(double, Tradable); the side tells how the price is rounded onto the tick.
	 */
	public static Price roundToTick(double value, Tradable tradable, Side side)
	{
		if (tradable == null)
		{
			return null;
		}
		double tick = tradable.getCommodity();
		// With no positive tick size, every value counts as on the grid.
		if (tick > 0)
		{
			double ticks = value / tick;
			// Off-grid values give null so that callers can format them with formatPrice.
			if (Math.abs(ticks - Math.rint(ticks)) >= TICK_TOLERANCE)
			{
				return null;
			}
		}
		return tradable.getStatus().toPrice(value, roundingFor(side));
	}

	/**
	 * The price of an average (fill) price: on the tick grid when it lies on it, else rounded
	 * for the side (a buy up, a sell down).
	 */
	public static Price adjustToTick(Double value, Tradable tradable, Side side)
	{
		if (value == null || tradable == null)
		{
			return null;
		}
		Price onTick = roundToTick(value.doubleValue(), tradable, side);
		// A value off the grid is still made into a price, rounded by side.
		return onTick != null ? onTick : tradable.getStatus().toPrice(value.doubleValue(), roundingFor(side));
	}

	/**
	 * The value formatted with the decimals of the tradable's prices (plus the ones the value
	 * needs, up to three more, for an average price between ticks).
	 */
	public static String formatPrice(double value, Tradable tradable)
	{
		return formatPrice(value, tradable, null);
	}

	public static String formatPrice(double value, Tradable tradable, Side side)
	{
		// The tradable must not be null.
		PriceFormat formatter = tradable.getStatus();
		int decimals = Math.max(tradable.getPriceDecimals(), formatter.getPrecision());
		int extra = 0;
		double scaled = value * Math.pow(10, decimals);
		// Adds decimals until the value is whole at that scale, at most three. For example, with 2
		// decimals, 100.125 scales to 10012.5, and one more decimal gives 100125, so 3 decimals
		// are shown.
		while (extra < 3 && Math.abs(scaled - Math.rint(scaled)) > TICK_TOLERANCE)
		{
			extra++;
			scaled *= 10;
		}
		return formatter.formatPrice(formatter.toPrice(value, decimals + extra, side == Side.BUY));
	}

	/**
	 * The price formatter of the tradable when it prices on the given tick size, or any tick
	 * size when anyTickSize is true; else null.
	 */
	public static PriceFormat findTickSize(Tradable tradable, double tickSize, boolean anyTickSize)
	{
		if (tradable == null)
		{
			return null;
		}
		// Here the tolerance is compared with the absolute difference of the tick sizes.
		if (anyTickSize || Math.abs(tradable.getCommodity() - tickSize) < TICK_TOLERANCE)
		{
			return tradable.getStatus();
		}
		return null;
	}

	private static RoundingMode roundingFor(Side side)
	{
		if (side == Side.BUY)
		{
			return RoundingMode.ROUND_UP;
		}
		if (side == Side.SELL)
		{
			return RoundingMode.ROUND_DOWN;
		}
		// A null side rounds to the nearest price.
		return RoundingMode.ROUND_NEAREST;
	}
}
