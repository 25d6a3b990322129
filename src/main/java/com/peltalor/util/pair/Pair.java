/*
 * Holds two values of independent types and gives them value-based hashing, equality and a
 * "first_second" string form.
 */
package com.peltalor.util.pair;

public class Pair<First, Second> {

    private First first;
    private Second second;
    public static final String SEPARATOR = "_";

    public First getFirst() {
        return first;
    }

    public Second getSecond() {
        return second;
    }

    public Pair(First first, Second second) {
        super();
        this.first = first;
        this.second = second;
    }

    /**
     * A null component counts as 0, and the two hashes are combined with XOR.
     */
    public int hashCode() {
        int hashFirst = first != null ? first.hashCode() : 0;
        int hashSecond = second != null ? second.hashCode() : 0;

        return (hashFirst ^ hashSecond);
    }

    public boolean equals(Object other) {
        if (other instanceof Pair) {
            Pair otherPair = (Pair) other;
            if (other == this) {
                return true;
            }

            if (first != null && first.equals(otherPair.getFirst())) {
                if (second != null && second.equals(otherPair.getSecond())) {
                    return true;
                }
            }
            
            return false;
        } else {
            return false;
        }

    }

    public String toString()
    {
        // String.valueOf prints null as "null", so a pair of 3 and null becomes "3_null".
        return String.valueOf(this.first) + SEPARATOR + String.valueOf(this.second);
    }
}
