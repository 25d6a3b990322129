/*
 * Checks that CombinationGenerator(4, 2) yields each 2-of-4 index subset exactly once, in
 * lexicographic order, and that asking for more items than the set holds is refused.
 */
package com.peltalor.strategy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class CombinationGeneratorTest {

	@Test
	public void everySubsetComesOnceInLexicographicOrder() {
		CombinationGenerator generator = new CombinationGenerator(4, 2);
		List<int[]> all = new ArrayList<int[]>();
		while (generator.hasNext()) {
			// Cloned so each stored subset keeps its values whatever later calls to next do with
			// that array.
			all.add(generator.next().clone());
		}
		assertArrayEquals(new int[][] { { 0, 1 }, { 0, 2 }, { 0, 3 }, { 1, 2 }, { 1, 3 }, { 2, 3 } },
				all.toArray(new int[0][]));
		assertFalse(generator.hasNext());
	}

	@Test(expected = IllegalArgumentException.class)
	public void moreItemsThanTheSetHoldsAreRefused() {
		new CombinationGenerator(2, 3);
	}
}
