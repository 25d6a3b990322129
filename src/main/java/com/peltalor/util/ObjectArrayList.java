package com.peltalor.util;

import java.lang.reflect.Array;
import java.util.AbstractList;

/**
 * A list that is backed by an object array,
 * <p>
 * This list is <strong>not</strong> thread safe, and the array size is not extended if too many items are added,  unless allowed by capacity.
 * <p>
 * The list returned by {@code Arrays.asList} is similarly not thread safe.  This list differs from it as it is an extendable type.
 */
public class ObjectArrayList extends AbstractList
{
    /** Underlying Elements. */
    private Object[]    elements;
    /** Current size/length. */
    private int         size;

    /**
     * Constructor specifying the size of the underlying array of Elements.
     * <p>
     * The capacity should correspond to the number of items that will be added, as the backing store is never extended.
     * 
     * @param   capacity    Capacity of list.
     */
    public ObjectArrayList(int capacity)
    {
        elements = new Object[capacity];
    }

    /**
     * Constructor specifying the object array (and capacity) to use.
     * <p>
     * All elements of the array are part of the list, so no further items can be added.
     * 
     * @param   initialElements Object to use for this list.
     */
    public ObjectArrayList(Object[] initialElements)
    {
        // The array is shared, not copied, so outside changes show in the list.
        elements = initialElements;
        size = elements.length;
    }

    /** {@inheritDoc}*/
    public boolean add(Object o)
    {
        // There is no growth; adding past capacity throws ArrayIndexOutOfBoundsException, and with
        // the array constructor the list is full at once.
        elements[size++] = o;
        return true;
    }

    /** {@inheritDoc}*/
    public Object set(int index, Object element)
    {
        // Index is checked against the array length, not the size, so slots past size can be
        // written.
        Object oldValue = elements[index];
        elements[index] = element;
        return oldValue;
    }

    /** {@inheritDoc}*/
    public Object get(int index)
    {
        return elements[index];
    }

    /** {@inheritDoc}*/
    public int size()
    {
        return size;
    }

    /** {@inheritDoc}*/
    public Object[] toArray(Object[] a)
    {
        // A larger array of the same component type is allocated when a.length < size. A null
        // is placed after the last element when there is room.
        if (a.length < size)
            a = (Object[]) Array.newInstance(a.getClass().getComponentType(), size);
        System.arraycopy(elements, 0, a, 0, size);
        if (size < a.length)
            a[size] = null;
        return a;
    }

    /**
     * Gets underlying array of elements.
     * <p>
     * This should only be used in specialised situations.
     * <p>
     * Note that the element array may not be of the same size as number of items added,
     * unless the list has the same capacity specified within the constructor.
     * 
     * @return Backing store array.  This may contain unused elements.
     */
    Object[] getElements()
    {
        return elements;
    }
}
