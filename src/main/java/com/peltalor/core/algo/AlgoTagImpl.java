/*
 * Adds setters to AlgoTag for the possible values, tooltip and field mapping, which are stored in
 * fields inherited from the base class.
 */
package com.peltalor.core.algo;

import com.peltalor.api.AlgoTag;

import java.util.List;

public class AlgoTagImpl extends AlgoTag {
	
	public AlgoTagImpl(String name, String tag, Type type ) {
		super( name, tag, type );
	}
	
	public void setPossibleValues( List<AlgoOption> options ) {
		possibleValues = options;
		// A non-empty option list forces the type to ENUM. A null or empty list leaves the type as
		// it was constructed.
		if ( possibleValues != null && possibleValues.size() > 0 ) {
			this.type = Type.ENUM;
		}
	}
	
	public void setToolTip( String toolTip ) {
		this.toolTip = toolTip;
	}

	public void setPatsField(PatsField patsField) {
		this.patsField = patsField;
	}
}
