/*
 * Comparator that ranks options field by field, moving to the next field only on a tie.
 */
package com.peltalor.api;

import java.util.Comparator;

/**
 * <br>Orders two options by underlying (only if the compareUnderLying handle is true),
 * then by delivery month, strike and code.
 */
public class OptionsComparator implements Comparator<Option>
{
	private boolean compareUnderLying = true;
	
	public OptionsComparator() {
		this(true);
	}
	
	public OptionsComparator(boolean compareUnderLying) {
		this.compareUnderLying = compareUnderLying;
	}
	
	public boolean equals( Object obj )
	{
		return (obj == this);
	}

	public int compare( Option opt1, Option opt2 )
	{
		int result = 0;
		if (compareUnderLying) {
			// If either underlying is null this step is skipped rather than sorting nulls first;
			// months and codes are handled the same way.
			if (opt1.getUnderlying() != null && opt2.getUnderlying() != null) {
				result = opt1.getUnderlying().compareTo( opt2.getUnderlying() );
			}			
		}

		if (result == 0 && opt1.getContractMonths() != null && opt2.getContractMonths() != null ) {
			result = opt1.getContractMonths().compareTo( opt2.getContractMonths() );			
		}
		
		// Strikes compare numerically: 95.0 against 100.0 gives a negative result whatever the
		// codes are.
		if( result == 0 )
			result = new Double( opt1.getStrikePrice().getPrice() ).compareTo( opt2.getStrikePrice().getPrice() );
		if( result == 0 && opt1.getCode() != null && opt2.getCode() != null)
			result = opt1.getCode().compareTo( opt2.getCode() );
		return result;
	}
}
