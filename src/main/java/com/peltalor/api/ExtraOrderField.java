package com.peltalor.api;

import com.peltalor.util.pair.Pair;

import java.util.List;

/**
 * Describes one configurable extra order field, and the key names under which such fields are
 * grouped.
 */
public interface ExtraOrderField {

	public static final String EXCHANGE_FIELDS = "exchangeFields";
	public static final String BACK_OFFICE_ID = "backOfficeID";
	public static final String BADGE_NUMBER = "badgeNumber";
	public static final String BIG_REF_NUMBER ="bigRefNumber";
	
	
	/**
	 * The name that will be shown to the user.
	 */
	public String getName();
	
	/**
	 * The max length of the field.
	 */
	public int getLength();
	
	/**
	 * The possible values of the field.
	 * 
	 * Each pair holds the value the user sees and the value that is sent for it.
	 */
	public List<Pair<String, String>> getPossibleValues();
	
	/**
	 * The value entered as input into the field by the user
	 * @return value
	 */
	public String getValue();
	
	/**
	 * 
	 * @param fieldName
	 * @return an {@link ExtraOrderField} matching <code>fieldName</code> or null if none exist
	 */
	public ExtraOrderField getFieldFor(String fieldName);
	
	/**
	 * @return The field as it is to be displayed.
	 */
	public String getDisplayValue();
	
	/**
	 * 
	 * @return the name of the field that will get sent to stas <code>e.g. USER</code>
	 */
	public String getStasField();
	
	/**
	 * 
	 * @return the position of the field within the exchange fields.
	 */
	public int getFieldIndex();

	/**
	 * Distinct from getFieldIndex, which gives the position within the exchange fields.
	 */
	public int getIndex();
	
	/**
	 * @return The default value used by this field
	 */
	public String getDefault();
	/**
	 * @return whether the field takes free text.
	 */
	public boolean isFreeTextField();
	
	/**
	 * The FIX tag number that carries this field's value.
	 */
	public int getFixTag();
}
