/*
 * Accepts items whose integer column value lies within optional inclusive min and max bounds;
 * subclasses supply getColumnObject.
 */
package com.peltalor.swingext.filteredgrid;

public abstract class IntegerRangeFilter<TYPE> implements ColumnFilter<Integer, TYPE> {
    private Integer min;
    private Integer max;

    /** include the min and max values */
    public boolean accepts(TYPE f) {
    	
    	// Without bounds every item passes, even one with a null value; once a bound is set, null
    	// values are rejected.
    	if (min==null && max==null)
    		return true;
    	
        Integer val = getColumnObject(f);
        
        if (val==null)
        	return false;
        
        // Both ends count: with min 5 and max 10, the values 5 and 10 pass while 4 and 11 fail.
        return ((min==null) || min <= val) &&
        	    ((max == null) || max >= val);
    }

    public void clear()
    {
        max = null;
        min = null;
    }

    public boolean isFiltered()
    {
        return min!=null || max!=null;
    }

    public void addFilterValue(Integer filterValue)
    {
    	// Sets an open lower bound: the value 7 accepts 7 and above and displays "7 - ...".
    	min = filterValue;
    	max = null;
    }

    public String getDisplayValue()
    {
    	if (min==null && max==null)
    	{
    		return null;
    	}
    	else if (min==null)
    	{
    		return "... - "+max;
    	}
    	else if (max==null)
    	{
    		return min+" - ...";
    	}
    	else
    	{
    		return min+"-"+max;
    	}
    }

    public Integer getMin() {
        return min;
    }

    public void setMin(Integer min) {
        this.min = min;
    }

    public Integer getMax() {
        return max;
    }

    public void setMax(Integer max) {
        this.max = max;
    }
   
}
