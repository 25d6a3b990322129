package com.peltalor.generalgui.ui.comp;

import com.peltalor.swingext.AbstractSelectableListModel;

public class VolumeSlidingRangeModel extends AbstractSelectableListModel
{

    private int increment;
    private int[] fixedValues;
    private int[] values;

    /**
     * Creates a list of volume values based from a list of fixed values and an increment
     * @param fixedValues fixed values to show. Values must be in ascending order.
     * @param incValue increment between values
     * @param size max number of items to show in list.
     */
    public VolumeSlidingRangeModel(int[] fixedValues, int incValue, int size )
    {
        if( size < 1 )
            throw new IllegalArgumentException("Size must not be less than 1");
        increment = incValue;
        this.size = size;
        this.fixedValues = fixedValues;
        values = new int[size];
        updateValues();
    }

    private void updateValues()
    {
        // If there are more fixed values than slots, only the first ones fit. Otherwise the rest
        // are extrapolated by the increment. For example, fixed {1,5,10}, increment 100 and size 5
        // give {1,5,10,110,210}.
        if( fixedValues.length > values.length )
        {
            System.arraycopy(fixedValues, 0, values, 0, values.length );
        }
        else
        {
            System.arraycopy(fixedValues, 0, values, 0, fixedValues.length );
            for( int i=fixedValues.length; i<values.length; i++ )
            {
                values[ i ] = values[ i-1 ] + increment;
            }
        }
        fireContentsChanged(this, 0, size-1 );
    }

    @Override
    public Object getElementAt(int i)
    {
        if( i < 0 || i > getSize() - 1 )
            throw new IllegalArgumentException("index value is not valid.");
        // The list is shown in reverse, so row 0 is the largest value and the last row is
        // values[0].
        return values[ (size - 1) - i ];
    }

    @Override
    public void setSelectedKey( long value )
    {
        shiftValues( value );
    }

    @Override
    public boolean isKeySelected( long i )
    {
        int value = indexOfValue( values[0] );
        // Accepts a shift only if the smallest shown value does not move below the first fixed
        // value's position.
        return i+value >= 0;
    }

    /**
     * Aligns values list by shifting it according to nShift value.
     * @param nShift -. values will shift down. +, values will shift up.
     */
    protected void shiftValues( long nShift )
    {
        // Converts the lowest shown value to a virtual index, shifts it, and refills. Fixed values
        // are used where the index falls inside them; beyond that the values continue by the
        // increment.
        int nFixedIndex = indexOfValue(values[0]) + (int)nShift;
        int nIndex = 0;
        while( nFixedIndex < fixedValues.length && nIndex < values.length )
        {
            values[nIndex++] = fixedValues[nFixedIndex++];
        }
        if( nIndex == 0 )
        {
            // nothing copied or outside range -- offset by nShift*INCREMENT
            values[0] += (increment*nShift);
            nIndex++;
        }
        for( int i=nIndex; i<values.length; i++ )
            values[i] = values[i-1] + increment;
        fireContentsChanged(this, 0, size - 1 );
    }

    private int indexOfValue( int value )
    {
        // Values must be positive, so a shift can never drive the ticker to zero or below.
        if( value <= 0 )
            throw new IllegalArgumentException("Value must be > 0");

        for( int i=0; i<fixedValues.length; i++ )
        {
            if( value == fixedValues[i] )
                return i;
        }
        // Find the number of steps to >= value. (Can be 0).
        int index = fixedValues.length-1;
        int start = fixedValues[ index ];
        while( start < value )
        {
            start += increment;
            index++;
        }
        return index;
    }
}
