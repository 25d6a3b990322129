/*
 * Starts a recalculation of a DOMCalculator whose callback gives the default spec and no legs,
 * waits for the callback to report updated prices, then drops the calculator and checks that
 * garbage collection can reclaim it.
 */
package com.peltalor.core.bep.price;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.peltalor.api.BEPSpec;
import com.peltalor.generalgui.ui.DemoSessionSupport;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The depth of market calculator of a strategy.
 */
public class DOMCalculatorTest {

	@Test(timeout = 60000)
	public void discardedCalculatorIsReleasedAfterABackgroundRecalculation() throws Exception {
		final CountDownLatch updated = new CountDownLatch(1);
		// The stub counts the latch down on each pricesUpdated call, which tells the test that the
		// background recalculation has run.
		PriceCalculatorCallback callback = DemoSessionSupport.stub(PriceCalculatorCallback.class, (name, args) -> {
			if (name.equals("pricesUpdated")) updated.countDown();
			return name.equals("getSpec") ? BEPSpec.DEFAULT : name.equals("getLegs") ? Collections.emptyList() : null;
		});
		DOMCalculator calculator = new DOMCalculator(callback);
		calculator.recalculate(false);
		assertTrue("no background recalculation", updated.await(10, TimeUnit.SECONDS));
		WeakReference<DOMCalculator> discarded = new WeakReference<DOMCalculator>(calculator);
		// Clearing the local is needed, as otherwise the test's own reference would keep the
		// calculator reachable.
		calculator = null;
		// Up to 50 collections with 100 ms pauses, about five seconds, stopping as soon as the
		// reference is cleared.
		for (int i = 0; i < 50 && discarded.get() != null; i++) {
			System.gc();
			Thread.sleep(100);
		}
		assertNull("the calculator's thread keeps it", discarded.get());
	}
}
