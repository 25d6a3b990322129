package com.peltalor.util;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders objects by their natural order (Comparable.compareTo), nulls first; objects that are
 * not Comparable by their text.
 */
public class NaturalOrderComparator implements Comparator, Serializable
{
    public int compare(Object o1, Object o2)
    {
        // The same reference, including two nulls, counts as equal.
        if (o1 == o2)
            return 0;
        if (o1 == null)
            return -1;
        if (o2 == null)
            return 1;
        if (o1 instanceof Comparable)
        {
            try
            {
                return ((Comparable) o1).compareTo(o2);
            }
            catch (ClassCastException e)
            {
                // not comparable with each other: by their text
            }
        }
        // Text order gives mixed types an order instead of an exception.
        return String.valueOf(o1).compareTo(String.valueOf(o2));
    }
}
