/*
 * Holds the fixed colours of the interface and a numbered table of colour settings, where each
 * entry gives a setting key, a group, a description key and a default colour. A scheme number is
 * simply a position in that table, so each lookup reads one field of the entry at that position,
 * and callers can walk from 0 to getColorCount() minus 1. The buy and sell constants are the
 * defaults of many table entries, so they set the starting look of every side-coloured area at
 * once. Whether buy and sell colours are swapped is not stored here: it is read from the settings
 * on each call, and five methods give that one answer.
 */
package com.peltalor.generalgui.ui.settings;

import java.awt.Color;

/**
 * The colours of the user interface: the global buy and sell colours and a few named colours the
 * tools build their own palettes from, and the palette of global colour settings, indexed by
 * number (the display settings store each under its key and group, with the default given here).
 */
public class GUIColors
{
	/**
	 * Pale tints given as red, green and blue on the 0–255 scale; COLOR_LIGHT_YELLOW, for
	 * instance, is full red and green with blue at 204. In PALETTE, light blue is the default at 9
	 * and 99, light orange at 21, and light yellow at 122, 130 and 138, so editing one of these
	 * moves every such default together.
	 */
	public static final Color COLOR_LIGHT_YELLOW = new Color(255, 255, 204);
	public static final Color COLOR_LIGHT_GREEN = new Color(204, 255, 204);
	/**
	 * COLOR_LIGHT_CYAN and COLOR_LIGHT_BLUE differ only in green, 255 against 229.
	 */
	public static final Color COLOR_LIGHT_CYAN = new Color(204, 255, 255);
	public static final Color COLOR_LIGHT_BLUE = new Color(204, 229, 255);
	public static final Color COLOR_LIGHT_ORANGE = new Color(255, 218, 170);
	/**
	 * Paler than COLOR_LIGHT_ORANGE in each channel below 255: green 236 against 218, and blue 210
	 * against 170.
	 */
	public static final Color COLOR_LIGHTER_ORANGE = new Color(255, 236, 210);
	public static final Color COLOR_DARK_RED = new Color(153, 0, 0);

	/**
	 * Plain blue buy and plain red sell backgrounds. These and the other constants must stay
	 * declared above PALETTE, because static fields are set in text order. Moving one below either
	 * fails to compile or, if it is named through the class, leaves a null default in the table.
	 * GLOBAL_BUY_BG is the default of entries 6, 31, 62, 95, 103, 119, 126 and 145.
	 */
	public static final Color GLOBAL_BUY_BG = new Color(0, 0, 255);
	/**
	 * White text on both sides; the foregrounds pair with the backgrounds, so entries 6 and 7, for
	 * example, take GLOBAL_BUY_BG and GLOBAL_BUY_FG.
	 */
	public static final Color GLOBAL_BUY_FG = Color.WHITE;
	/**
	 * GLOBAL_SELL_BG is the default of entries 18, 33, 64, 97, 105, 120, 128 and 143, mirroring
	 * the buy list.
	 */
	public static final Color GLOBAL_SELL_BG = new Color(255, 0, 0);
	public static final Color GLOBAL_SELL_FG = Color.WHITE;
	/**
	 * Each side colour is mixed toward white. A channel at 0 in the base becomes 153 here and 204
	 * in the LIGHT pair, which is 60 and 80 percent of 255, while the base channel at 255 stays at
	 * 255.
	 */
	public static final Color GLOBAL_BUY_DULL = new Color(153, 153, 255);
	public static final Color GLOBAL_SELL_DULL = new Color(255, 153, 153);
	/**
	 * GLOBAL_BUY_LIGHT is the default at 10, and GLOBAL_SELL_LIGHT at 22 and 101.
	 */
	public static final Color GLOBAL_BUY_LIGHT = new Color(204, 204, 255);
	public static final Color GLOBAL_SELL_LIGHT = new Color(255, 204, 204);

	/**
	 * Setting (display group) telling that buys are shown in the sell colours and sells in the buy
	 * colours, as is the custom on some markets.
	 */
	public static final String BUY_SELL_COLORS_REVERSED_KEY = "BuySellColorsReversed";

	/**
	 * One colour setting of the palette.
	 */
	private static class Entry
	{
		/**
		 * Setting name, distinct across the table; the unnamed slots use Colour followed by their
		 * own position, so Colour40 sits at 40.
		 */
		final String key;
		/**
		 * Twelve group names appear in the table, and the entries of one group need not be
		 * adjacent: TickerColours, for example, covers 95 to 98 and also 130 to 131.
		 */
		final String group;
		/**
		 * Named slots drop any Color from the key and add Desc, so BidNormalColorFg gives
		 * BidNormalFgDesc; unnamed slots simply append Desc.
		 */
		final String description;
		/**
		 * Many entries point at the same constant object; java.awt.Color offers no setters, so one
		 * entry cannot alter the colour another entry holds.
		 */
		final Color defaultColor;

		/**
		 * All four fields are set once here. The first three are plain strings, so swapping two of
		 * them in a table row still compiles and only shows up at run time.
		 */
		Entry(String key, String group, String description, Color defaultColor)
		{
			this.key = key;
			this.group = group;
			this.description = description;
			this.defaultColor = defaultColor;
		}
	}

	/**
	 * The palette; the position of an entry is its colour scheme number.
	 */
	private static final Entry[] PALETTE = {
		new Entry("BidNormalColorFg", "PriceColours", "BidNormalFgDesc", Color.BLACK), // 0
		new Entry("BidNormalColorBg", "PriceColours", "BidNormalBgDesc", Color.WHITE), // 1
		new Entry("BidRisingColorFg", "PriceColours", "BidRisingFgDesc", new Color(0, 128, 0)), // 2
		new Entry("BidRisingColorBg", "PriceColours", "BidRisingBgDesc", Color.WHITE), // 3
		new Entry("BidFallingColorFg", "PriceColours", "BidFallingFgDesc", new Color(192, 0, 0)), // 4
		new Entry("BidFallingColorBg", "PriceColours", "BidFallingBgDesc", Color.WHITE), // 5
		new Entry("BidOnMarketBg", "PriceColours", "BidOnMarketBgDesc", GLOBAL_BUY_BG), // 6
		new Entry("BidOnMarketFg", "PriceColours", "BidOnMarketFgDesc", GLOBAL_BUY_FG), // 7
		new Entry("BidFirmColorFg", "PriceColours", "BidFirmFgDesc", Color.BLACK), // 8
		new Entry("BidFirmColorBg", "PriceColours", "BidFirmBgDesc", COLOR_LIGHT_BLUE), // 9
		new Entry("BidOtherUserBg", "PriceColours", "BidOtherUserBgDesc", GLOBAL_BUY_LIGHT), // 10
		new Entry("BidOtherUserFg", "PriceColours", "BidOtherUserFgDesc", Color.BLACK), // 11
		new Entry("OfferNormalColorFg", "PriceColours", "OfferNormalFgDesc", Color.BLACK), // 12
		new Entry("OfferNormalColorBg", "PriceColours", "OfferNormalBgDesc", Color.WHITE), // 13
		new Entry("OfferRisingColorFg", "PriceColours", "OfferRisingFgDesc", new Color(0, 128, 0)), // 14
		new Entry("OfferRisingColorBg", "PriceColours", "OfferRisingBgDesc", Color.WHITE), // 15
		new Entry("OfferFallingColorFg", "PriceColours", "OfferFallingFgDesc", new Color(192, 0, 0)), // 16
		new Entry("OfferFallingColorBg", "PriceColours", "OfferFallingBgDesc", Color.WHITE), // 17
		new Entry("OfferOnMarketBg", "PriceColours", "OfferOnMarketBgDesc", GLOBAL_SELL_BG), // 18
		new Entry("OfferOnMarketFg", "PriceColours", "OfferOnMarketFgDesc", GLOBAL_SELL_FG), // 19
		new Entry("OfferFirmColorFg", "PriceColours", "OfferFirmFgDesc", Color.BLACK), // 20
		new Entry("OfferFirmColorBg", "PriceColours", "OfferFirmBgDesc", COLOR_LIGHT_ORANGE), // 21
		new Entry("OfferOtherUserBg", "PriceColours", "OfferOtherUserBgDesc", GLOBAL_SELL_LIGHT), // 22
		new Entry("OfferOtherUserFg", "PriceColours", "OfferOtherUserFgDesc", Color.BLACK), // 23
		new Entry("LastNormalColor", "LastColours", "LastNormalDesc", Color.BLACK), // 24
		new Entry("LastRisingColor", "LastColours", "LastRisingDesc", new Color(0, 128, 0)), // 25
		new Entry("LastFallingColor", "LastColours", "LastFallingDesc", new Color(192, 0, 0)), // 26
		new Entry("LastVolumeColor", "LastColours", "LastVolumeDesc", Color.BLACK), // 27
		new Entry("LastRisingColorBg", "LastColours", "LastRisingBgDesc", Color.WHITE), // 28
		new Entry("LastFallingColorBg", "LastColours", "LastFallingBgDesc", Color.WHITE), // 29
		new Entry("LastVolumeColorBg", "LastColours", "LastVolumeBgDesc", Color.WHITE), // 30
		new Entry("StrategyBuyBg", "StrategyColours", "StrategyBuyBgDesc", GLOBAL_BUY_BG), // 31
		new Entry("StrategyBuyFg", "StrategyColours", "StrategyBuyFgDesc", GLOBAL_BUY_FG), // 32
		new Entry("StrategySellBg", "StrategyColours", "StrategySellBgDesc", GLOBAL_SELL_BG), // 33
		new Entry("StrategySellFg", "StrategyColours", "StrategySellFgDesc", GLOBAL_SELL_FG), // 34
		new Entry("Colour35", "OtherColours", "Colour35Desc", Color.BLACK), // 35
		new Entry("Colour36", "OtherColours", "Colour36Desc", Color.WHITE), // 36
		new Entry("Colour37", "OtherColours", "Colour37Desc", Color.BLACK), // 37
		new Entry("Colour38", "OtherColours", "Colour38Desc", Color.WHITE), // 38
		new Entry("Colour39", "OtherColours", "Colour39Desc", Color.BLACK), // 39
		new Entry("Colour40", "OtherColours", "Colour40Desc", Color.WHITE), // 40
		new Entry("Colour41", "OtherColours", "Colour41Desc", Color.BLACK), // 41
		new Entry("Colour42", "OtherColours", "Colour42Desc", Color.WHITE), // 42
		new Entry("Colour43", "OtherColours", "Colour43Desc", Color.BLACK), // 43
		new Entry("Colour44", "OtherColours", "Colour44Desc", Color.WHITE), // 44
		new Entry("Colour45", "OtherColours", "Colour45Desc", Color.BLACK), // 45
		new Entry("Colour46", "OtherColours", "Colour46Desc", Color.WHITE), // 46
		new Entry("Colour47", "OtherColours", "Colour47Desc", Color.BLACK), // 47
		new Entry("Colour48", "OtherColours", "Colour48Desc", Color.WHITE), // 48
		new Entry("Colour49", "OtherColours", "Colour49Desc", Color.BLACK), // 49
		new Entry("Colour50", "OtherColours", "Colour50Desc", Color.WHITE), // 50
		new Entry("Colour51", "OtherColours", "Colour51Desc", Color.BLACK), // 51
		new Entry("Colour52", "OtherColours", "Colour52Desc", Color.WHITE), // 52
		new Entry("Colour53", "OtherColours", "Colour53Desc", Color.BLACK), // 53
		new Entry("Colour54", "OtherColours", "Colour54Desc", Color.WHITE), // 54
		new Entry("Colour55", "OtherColours", "Colour55Desc", Color.BLACK), // 55
		new Entry("Colour56", "OtherColours", "Colour56Desc", Color.WHITE), // 56
		new Entry("Colour57", "OtherColours", "Colour57Desc", Color.BLACK), // 57
		new Entry("Colour58", "OtherColours", "Colour58Desc", Color.WHITE), // 58
		new Entry("Colour59", "OtherColours", "Colour59Desc", Color.BLACK), // 59
		new Entry("Colour60", "OtherColours", "Colour60Desc", Color.WHITE), // 60
		new Entry("Colour61", "OtherColours", "Colour61Desc", Color.BLACK), // 61
		new Entry("FillsBuyBg", "FillsColours", "FillsBuyBgDesc", GLOBAL_BUY_BG), // 62
		new Entry("FillsBuyFg", "FillsColours", "FillsBuyFgDesc", GLOBAL_BUY_FG), // 63
		new Entry("FillsSellBg", "FillsColours", "FillsSellBgDesc", GLOBAL_SELL_BG), // 64
		new Entry("FillsSellFg", "FillsColours", "FillsSellFgDesc", GLOBAL_SELL_FG), // 65
		new Entry("Colour66", "OtherColours", "Colour66Desc", Color.WHITE), // 66
		new Entry("Colour67", "OtherColours", "Colour67Desc", Color.BLACK), // 67
		new Entry("Colour68", "OtherColours", "Colour68Desc", Color.WHITE), // 68
		new Entry("Colour69", "OtherColours", "Colour69Desc", Color.BLACK), // 69
		new Entry("Colour70", "OtherColours", "Colour70Desc", Color.WHITE), // 70
		new Entry("Colour71", "OtherColours", "Colour71Desc", Color.BLACK), // 71
		new Entry("Colour72", "OtherColours", "Colour72Desc", Color.WHITE), // 72
		new Entry("Colour73", "OtherColours", "Colour73Desc", Color.BLACK), // 73
		new Entry("Colour74", "OtherColours", "Colour74Desc", Color.WHITE), // 74
		new Entry("Colour75", "OtherColours", "Colour75Desc", Color.BLACK), // 75
		new Entry("Colour76", "OtherColours", "Colour76Desc", Color.WHITE), // 76
		new Entry("Colour77", "OtherColours", "Colour77Desc", Color.BLACK), // 77
		new Entry("Colour78", "OtherColours", "Colour78Desc", Color.WHITE), // 78
		new Entry("Colour79", "OtherColours", "Colour79Desc", Color.BLACK), // 79
		new Entry("Colour80", "OtherColours", "Colour80Desc", Color.WHITE), // 80
		new Entry("Colour81", "OtherColours", "Colour81Desc", Color.BLACK), // 81
		new Entry("Colour82", "OtherColours", "Colour82Desc", Color.WHITE), // 82
		new Entry("Colour83", "OtherColours", "Colour83Desc", Color.BLACK), // 83
		new Entry("Colour84", "OtherColours", "Colour84Desc", Color.WHITE), // 84
		new Entry("Colour85", "OtherColours", "Colour85Desc", Color.BLACK), // 85
		new Entry("Colour86", "OtherColours", "Colour86Desc", Color.WHITE), // 86
		new Entry("Colour87", "OtherColours", "Colour87Desc", Color.BLACK), // 87
		new Entry("Colour88", "OtherColours", "Colour88Desc", Color.WHITE), // 88
		new Entry("Colour89", "OtherColours", "Colour89Desc", Color.BLACK), // 89
		new Entry("Colour90", "OtherColours", "Colour90Desc", Color.WHITE), // 90
		new Entry("Colour91", "OtherColours", "Colour91Desc", Color.BLACK), // 91
		new Entry("Colour92", "OtherColours", "Colour92Desc", Color.WHITE), // 92
		new Entry("Colour93", "OtherColours", "Colour93Desc", Color.BLACK), // 93
		new Entry("Colour94", "OtherColours", "Colour94Desc", Color.WHITE), // 94
		new Entry("TickerBuyBg", "TickerColours", "TickerBuyBgDesc", GLOBAL_BUY_BG), // 95
		new Entry("TickerBuyFg", "TickerColours", "TickerBuyFgDesc", GLOBAL_BUY_FG), // 96
		new Entry("TickerSellBg", "TickerColours", "TickerSellBgDesc", GLOBAL_SELL_BG), // 97
		new Entry("TickerSellFg", "TickerColours", "TickerSellFgDesc", GLOBAL_SELL_FG), // 98
		new Entry("ConfirmBuyBg", "ConfirmationColours", "ConfirmBuyBgDesc", COLOR_LIGHT_BLUE), // 99
		new Entry("ConfirmBuyFg", "ConfirmationColours", "ConfirmBuyFgDesc", Color.BLACK), // 100
		new Entry("ConfirmSellBg", "ConfirmationColours", "ConfirmSellBgDesc", GLOBAL_SELL_LIGHT), // 101
		new Entry("ConfirmSellFg", "ConfirmationColours", "ConfirmSellFgDesc", Color.BLACK), // 102
		new Entry("ConfirmBuySideBg", "ConfirmationColours", "ConfirmBuySideBgDesc", GLOBAL_BUY_BG), // 103
		new Entry("ConfirmBuySideFg", "ConfirmationColours", "ConfirmBuySideFgDesc", GLOBAL_BUY_FG), // 104
		new Entry("ConfirmSellSideBg", "ConfirmationColours", "ConfirmSellSideBgDesc", GLOBAL_SELL_BG), // 105
		new Entry("ConfirmSellSideFg", "ConfirmationColours", "ConfirmSellSideFgDesc", GLOBAL_SELL_FG), // 106
		new Entry("Colour107", "OtherColours", "Colour107Desc", Color.BLACK), // 107
		new Entry("Colour108", "OtherColours", "Colour108Desc", Color.WHITE), // 108
		new Entry("Colour109", "OtherColours", "Colour109Desc", Color.BLACK), // 109
		new Entry("Colour110", "OtherColours", "Colour110Desc", Color.WHITE), // 110
		new Entry("LastPriceGraphBg", "GraphColours", "LastPriceGraphBgDesc", Color.BLACK), // 111
		new Entry("LastPriceGraphFg", "GraphColours", "LastPriceGraphFgDesc", Color.GREEN), // 112
		new Entry("LastPriceGraphGrid", "GraphColours", "LastPriceGraphGridDesc", Color.DARK_GRAY), // 113
		new Entry("LastPriceGraphText", "GraphColours", "LastPriceGraphTextDesc", Color.WHITE), // 114
		new Entry("Colour115", "OtherColours", "Colour115Desc", Color.BLACK), // 115
		new Entry("Colour116", "OtherColours", "Colour116Desc", Color.WHITE), // 116
		new Entry("Colour117", "OtherColours", "Colour117Desc", Color.BLACK), // 117
		new Entry("Colour118", "OtherColours", "Colour118Desc", Color.WHITE), // 118
		new Entry("LastTradedBid", "LastTradedColours", "LastTradedBidDesc", GLOBAL_BUY_BG), // 119
		new Entry("LastTradedOffer", "LastTradedColours", "LastTradedOfferDesc", GLOBAL_SELL_BG), // 120
		new Entry("LastTradedLast", "LastTradedColours", "LastTradedLastDesc", Color.BLACK), // 121
		new Entry("LastTradedLastBg", "LastTradedColours", "LastTradedLastBgDesc", COLOR_LIGHT_YELLOW), // 122
		new Entry("LastTradedVolume", "LastTradedColours", "LastTradedVolumeDesc", Color.DARK_GRAY), // 123
		new Entry("Colour124", "OtherColours", "Colour124Desc", Color.WHITE), // 124
		new Entry("Colour125", "OtherColours", "Colour125Desc", Color.BLACK), // 125
		new Entry("AmendBuyBg", "AmendColours", "AmendBuyBgDesc", GLOBAL_BUY_BG), // 126
		new Entry("AmendBuyFg", "AmendColours", "AmendBuyFgDesc", GLOBAL_BUY_FG), // 127
		new Entry("AmendSellBg", "AmendColours", "AmendSellBgDesc", GLOBAL_SELL_BG), // 128
		new Entry("AmendSellFg", "AmendColours", "AmendSellFgDesc", GLOBAL_SELL_FG), // 129
		new Entry("TickerAmendBg", "TickerColours", "TickerAmendBgDesc", COLOR_LIGHT_YELLOW), // 130
		new Entry("TickerFg", "TickerColours", "TickerFgDesc", Color.BLACK), // 131
		new Entry("OptionsBg", "OptionsColours", "OptionsBgDesc", Color.WHITE), // 132
		new Entry("OptionsFg", "OptionsColours", "OptionsFgDesc", Color.BLACK), // 133
		new Entry("Colour134", "OtherColours", "Colour134Desc", Color.WHITE), // 134
		new Entry("Colour135", "OtherColours", "Colour135Desc", Color.BLACK), // 135
		new Entry("Colour136", "OtherColours", "Colour136Desc", Color.WHITE), // 136
		new Entry("Colour137", "OtherColours", "Colour137Desc", Color.BLACK), // 137
		new Entry("OptionsStrikeBg", "OptionsColours", "OptionsStrikeBgDesc", COLOR_LIGHT_YELLOW), // 138
		new Entry("OptionsStrikeFg", "OptionsColours", "OptionsStrikeFgDesc", Color.BLACK), // 139
		new Entry("Colour140", "OtherColours", "Colour140Desc", Color.WHITE), // 140
		new Entry("Colour141", "OtherColours", "Colour141Desc", Color.BLACK), // 141
		new Entry("Colour142", "OtherColours", "Colour142Desc", Color.WHITE), // 142
		new Entry("WholesaleSellBg", "WholesaleColours", "WholesaleSellBgDesc", GLOBAL_SELL_BG), // 143
		new Entry("WholesaleSellFg", "WholesaleColours", "WholesaleSellFgDesc", GLOBAL_SELL_FG), // 144
		new Entry("WholesaleBuyBg", "WholesaleColours", "WholesaleBuyBgDesc", GLOBAL_BUY_BG), // 145
		new Entry("WholesaleBuyFg", "WholesaleColours", "WholesaleBuyFgDesc", GLOBAL_BUY_FG), // 146
	};

	/**
	 * Private and empty: every member is static, so no instance is ever needed.
	 */
	private GUIColors()
	{
	}

	public static int getColorCount()
	{
		// The table holds 147 entries, so valid scheme numbers run from 0 to 146.
		return PALETTE.length;
	}

	/**
	 * The setting key of the colour scheme.
	 */
	public static String getKey(int colorScheme)
	{
		// Reads the entry by position with no range check of its own, so a number below 0, or at
		// or above getColorCount(), throws ArrayIndexOutOfBoundsException; the other three lookups
		// behave the same way.
		return PALETTE[colorScheme].key;
	}

	/**
	 * The group (a resource key) the colour scheme is listed under.
	 */
	public static String getGroup(int colorScheme)
	{
		// For example, getGroup(95) gives TickerColours, and getGroup(94) gives OtherColours from
		// the unnamed run before it.
		return PALETTE[colorScheme].group;
	}

	/**
	 * The description (a resource key) of the colour scheme.
	 */
	public static String getDescription(int colorScheme)
	{
		// For example, getDescription(0) gives BidNormalFgDesc and getDescription(40) gives
		// Colour40Desc.
		return PALETTE[colorScheme].description;
	}

	/**
	 * Returns only the table's default, never a colour the user has stored; for 6 it is the
	 * GLOBAL_BUY_BG object itself.
	 */
	public static Color getDefaultColor(int colorScheme)
	{
		return PALETTE[colorScheme].defaultColor;
	}

	/**
	 * Whether buys are shown in the sell colours and sells in the buy colours. False until the
	 * settings are set up.
	 */
	public static boolean isBuySellColorsReversed()
	{
		// Before the settings are sealed, the answer is false without touching them, so anything
		// painted that early uses the unswapped buy and sell colours.
		if (!GUISettings.isSealed())
		{
			return false;
		}
		// Read fresh on each call, so a change in the settings shows on the next query; a missing
		// key counts as false.
		return GUISettings.getSettings().getBoolean(BUY_SELL_COLORS_REVERSED_KEY, false);
	}

	/**
	 * Whether the ticket side colours are inverted (buy and sell colours swapped).
	 */
	public static boolean isInvertedColors()
	{
		// Gives the same answer as isBuySellColorsReversed on every call, so the ticket side
		// colours follow the global swap.
		return isBuySellColorsReversed();
	}

	/**
	 * Whether order sides are shown in the alternative (swapped) colours.
	 */
	public static boolean isAlternativeSideColors()
	{
		// Delegates in the same way as isInvertedColors; changing one of these aliases alone would
		// let order sides and tickets differ.
		return isBuySellColorsReversed();
	}

	/**
	 * Whether the sell icon stands for buying (the icons follow the swapped colours).
	 */
	public static boolean isSellIconEnabled()
	{
		// True exactly when the buy and sell colours are swapped, so the icons switch together
		// with the colours.
		return isBuySellColorsReversed();
	}

	/**
	 * Whether rows take the alternate (swapped) side colours.
	 */
	public static boolean isAlternateColors()
	{
		// The last of four aliases of the one reversed setting; like the others, it reads the
		// setting anew rather than caching it.
		return isBuySellColorsReversed();
	}
}
