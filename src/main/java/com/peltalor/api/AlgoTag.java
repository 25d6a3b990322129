package com.peltalor.api;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * The definition of an algo parameter
 */
public class AlgoTag {
	/**
	 * One logger for all tags; it only reports date values that cannot be parsed.
	 */
	private static Logger logger = Logger.getLogger(AlgoTag.class);
	
	public enum PatsField {
		LOTS_FIELD,PRICE1_FIELD,PRICE2_FIELD,
		NONE
	}
	
	public enum Type {
			VOLUME,
			NUMBER,
			PRICE,
			DATE_AND_TIME,
			STRING,
			ENUM
	}
	
	protected Type type;
	private String name;
	private String tag;
	protected String toolTip;
	protected List<AlgoOption> possibleValues;
	
	protected PatsField patsField = PatsField.NONE;
	
	/**
	 * Subclasses fill in toolTip, patsField and the options; type can still change later, because
	 * adding an option forces ENUM.
	 */
	protected AlgoTag(String name, String tag, Type type) {
		this.name = name;
		this.tag = tag;
		this.type = type;
	}
	
	public List<AlgoOption> getPossibleValues() {
		return possibleValues;
	}
	
	public static class AlgoOption {
		
		private String displayValue;
		private String wireValue;

		private AlgoOption(String displayValue, String wireValue) {
			this.displayValue = displayValue; this.wireValue = wireValue;
		}
		public String toString() {
			return displayValue;
		}
		
		public String getWireValue() {
			return wireValue;
		}
		
		public String getDisplayValue() {
			return toString();
		}
		
	}
	
	/**
	 * Any option added switches the tag to ENUM, whatever type the constructor set, so createValue
	 * then matches wire values.
	 */
	protected void addValueOption(String displayValue, String wireValue) {
		if (possibleValues==null)
			possibleValues = new ArrayList<AlgoOption>();
		possibleValues.add(new AlgoOption(displayValue, wireValue));
		type = Type.ENUM;
	}
	
	public Type getType() {
		return type;
	}
	
	public AlgoValue createValue(String value, Tradable tradable) {
		switch (type) {
		case DATE_AND_TIME:
			try {
				// An unparseable date is logged and rejected with an IllegalArgumentException.
				return new DateAlgoValue(this,DateAlgoValue.format.parse(value));
			} catch (ParseException e) {
				logger.error("Could not interprete date '" + value + "'",e);
				throw new IllegalArgumentException("Could not interprete date '" + value + "'", e);
			}
		case ENUM:
			// A wire value with no matching option falls back to a plain string value and does not
			// fail.
			for (AlgoOption option : possibleValues) {
				if (option.getWireValue().equals(value)) {
					return new OptionAlgoValue(this, option);
				}
			}
			return new AlgoValue<String>(this, value);
		case VOLUME:
		case NUMBER:
			// A non-numeric value throws NumberFormatException, which this method does not catch.
			return new AlgoValue<Integer>(this, new Integer(value));
		case PRICE:
			// PRICE needs a non-null tradable; the other types ignore it.
			Price price = tradable.getStatus().parsePrice(value);
			return new FormattedAlgoValue(this, price, tradable.getStatus());
		}
		return new AlgoValue<String>(this, value);
	}
	
	/**
	 * {@inheritDoc}
	 * @see Object#hashCode()
	 */
	@Override
	public int hashCode() {
		return tag.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		// Compares the tag with the other object's toString(), so another AlgoTag with the same
		// tag, or the tag string itself, is equal. This is not symmetric with String.equals.
		return tag.equals(String.valueOf(obj));
	}

	/**
	 * Retrieves the internationalised name for this algo tag.
	 * @return String The internationalised name for this algo tag
	 */
	public String getDisplayName() {
		return name;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		return tag;
	}

	/**
	 * The internationalised tooltip for this tag or null when no tooltip exists
	 * @return String Returns the internationalised string describing this tag
	 */
	public String getTooltip() {
		return toolTip;
	}
	
	/**
	 * Retrieves the fieldType associated with this tag.
	 * @return PatsField The Pats field type denoting Final Lots, Price 1 or Price 2
	 */
	public PatsField getPatsField() {
		return patsField;
	}

	public String getTag() {
		return tag;
	}
}
