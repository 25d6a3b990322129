package com.peltalor.api;

/**
 * The value of an algo parameter
 */
public class AlgoValue<TYPE> {
	protected TYPE value;
	private AlgoTag tag;
	
	public AlgoValue(AlgoTag tag, TYPE value) {
		this.value  = value;
		this.tag = tag;
	}
	
	public String getTagValueString() {
		Object value = getValue();
		String tag = getTag().getTag();
		// Anything from the first underscore on is dropped, provided it is not at index 0, e.g.
		// "6062_x" becomes "6062=...".
		int indexOf = tag.indexOf('_');
		if (indexOf>0) tag = tag.substring(0,indexOf);
		// Throws NullPointerException when the value is null.
		return tag+'='+value.toString();
	}
	
	@SuppressWarnings("unchecked")
	public boolean equals(Object o) {
		if (o instanceof AlgoValue) {
			AlgoValue eq = (AlgoValue)o;
			if (value == null)
				return (eq.value==null) && tag.equals(eq.tag);
			else 
				return value.equals(eq.value) && tag.equals(eq.tag);
		} else {
			// Any other object is compared with the wrapped value, so a value can equal a raw
			// Integer or String.
			return getValue().equals(o);
		}
	}

	public TYPE getValue() {
		return value;
	}
		
	/**
	 * Returns the tag of this value
	 * @return AlgoTag returns the tag of this value
	 */
	public AlgoTag getTag() {
		return tag;
	}
}
