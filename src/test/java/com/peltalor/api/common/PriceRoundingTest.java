package com.peltalor.api.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.peltalor.api.RoundingMode;

public class PriceRoundingTest {

	@Test
	public void decimalPricesSnapToTheTickInTheDirectionAsked() {
		// 100.3 is 401.2 ticks of 0.25: nearest gives 401 ticks (100.25), up gives 402 (100.5).
		assertEquals(100.25, PriceRounding.roundDecimalPrice(100.3, 0.25, RoundingMode.ROUND_NEAREST), 1e-9);
		assertEquals(100.5, PriceRounding.roundDecimalPrice(100.3, 0.25, RoundingMode.ROUND_UP), 1e-9);
		// 100.45 is 401.8 ticks; down still gives 401, not the nearer 402.
		assertEquals(100.25, PriceRounding.roundDecimalPrice(100.45, 0.25, RoundingMode.ROUND_DOWN), 1e-9);
		// a price already on a tick stays there whichever way it rounds
		assertEquals(100.25, PriceRounding.roundDecimalPrice(100.25, 0.25, RoundingMode.ROUND_UP), 1e-9);
	}

	@Test
	public void halfTicksRoundAwayFromZero() {
		// 0.625 is 2.5 ticks. The negative case gives -0.75, not -0.5, so halves go away from zero
		// rather than upward.
		assertEquals(0.75, PriceRounding.roundDecimalPrice(0.625, 0.25, RoundingMode.ROUND_NEAREST), 1e-9);
		assertEquals(-0.75, PriceRounding.roundDecimalPrice(-0.625, 0.25, RoundingMode.ROUND_NEAREST), 1e-9);
	}

	@Test
	public void fractionalPricesRoundOnTheFractionOfThePoint() {
		// 100 and 17.4/32 on a tick of one 32nd rounds down to 100 17/32
		assertEquals(100 + 17.0 / 32, PriceRounding.roundFractionalPrice(100 + 17.4 / 32, 32, 1.0 / 32, 0, RoundingMode.ROUND_NEAREST), 1e-9);
	}

	@Test
	public void fractionalPricesRoundUpAndToNearestToTheNextFraction() {
		// 100 and 17.6/32 goes up to 100 18/32 when rounded up or to the nearest, down to 100 17/32
		assertEquals(100 + 18.0 / 32, PriceRounding.roundFractionalPrice(100 + 17.6 / 32, 32, 1.0 / 32, 0, RoundingMode.ROUND_UP), 1e-9);
		// 17.6/32 is 0.6 of a tick past 17/32, so the nearest tick is the next one up.
		assertEquals(100 + 18.0 / 32, PriceRounding.roundFractionalPrice(100 + 17.6 / 32, 32, 1.0 / 32, 0, RoundingMode.ROUND_NEAREST), 1e-9);
		assertEquals(100 + 17.0 / 32, PriceRounding.roundFractionalPrice(100 + 17.6 / 32, 32, 1.0 / 32, 0, RoundingMode.ROUND_DOWN), 1e-9);
	}
}
