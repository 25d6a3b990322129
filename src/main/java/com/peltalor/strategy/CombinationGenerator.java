package com.peltalor.strategy;

import java.math.BigInteger;
import java.util.Arrays;

/**
 * Enumerates every r-element subset of 0..n-1 as increasing index arrays in lexicographic order.
 */
public class CombinationGenerator {

    private int[] indices;
    private int n, r;
    private BigInteger total, remaining;

    /**
     * Create combination generator for choosing <code>r</code> items on an
     * <code>n</code> element set.
     *
     * @param n - size of base set
     * @param r - size of desired item set
     */
    public CombinationGenerator(int n, int r) {
        // r must not exceed n and n must be at least 1; r = 0 is accepted and yields one empty
        // combination.
        if (r > n) {
            throw new IllegalArgumentException();
        }
        if (n < 1) {
            throw new IllegalArgumentException();
        }
        this.n = n;
        this.r = r;
        indices = new int[r];
        // The count is n!/(r!(n-r)!); for example n=4 and r=2 gives 24/(2*2) = 6 combinations.
        total = factorial(n).divide(factorial(r).multiply(factorial(n - r)));

        reset();
    }

    public void reset() {
        for (int i = 0; i < indices.length; i++) {
            // The first combination is 0..r-1.
            indices[i] = i;
        }
        remaining = new BigInteger(total.toString());
    }

    /**
     * Check if the generator has more combinations left.
     *
     * @return are there more combinations left?
     */
    public boolean hasNext() {
        int comparison = remaining.compareTo(BigInteger.ZERO);
        if (comparison == 1) {
            return true;
        } else {
            return false;
        }
    }

    private static BigInteger factorial(int n) {
        BigInteger result = BigInteger.ONE;
        for (int i = n; i > 1; i--) {
            result = result.multiply(new BigInteger(Integer.toString(i)));
        }
        return result;
    }

    /**
     * Get next combination from the list.
     *
     * @return each combination in order; only valid while {@link #hasNext()}
     * returns true
     */
    public int[] next() {
        // The first call returns the initial indices unchanged instead of advancing them.
        if (remaining.equals(total)) {
            remaining = remaining.subtract(BigInteger.ONE);
            return indices;
        }

        int i = r - 1;
        // Find the rightmost index that is not yet at its maximum n-r+i.
        while (indices[i] == n - r + i) {
            i--;
        }
        indices[i] = indices[i] + 1;
        for (int j = i + 1; j < r; j++) {
            // Reset the indices after position i to consecutive values following the incremented
            // one.
            indices[j] = indices[i] + j - i;
        }

        remaining = remaining.subtract(BigInteger.ONE);

        // The same array is returned on every call and overwritten by the next one, so callers
        // must copy it to keep a combination.
        return indices;
    }

    public static void main(String args[]) {
        CombinationGenerator x = new CombinationGenerator(4, 4);
        while (x.hasNext()) {
            int[] c = x.next();
            System.out.println(Arrays.toString(c));
        }
    }
}
