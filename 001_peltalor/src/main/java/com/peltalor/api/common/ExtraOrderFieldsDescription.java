/*
 * Holds the extra order fields set up for one exchange, as a list of inner Field objects.
 * createField both builds a field and registers it, sort orders the list by field index, and clone
 * rebuilds a description field by field. Each Field keeps its current value and a list of
 * display/value pairs. getDisplayValue maps the stored value back to its display text and caches
 * the result until setValue changes it.
 */
package com.peltalor.api.common;

import com.peltalor.api.ExtraOrderField;
import com.peltalor.util.types.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ExtraOrderFieldsDescription implements Cloneable
{
	private String exchange;
	private final List<ExtraOrderField> fields = new ArrayList<ExtraOrderField>();
	/**
	 * Orders fields by ascending getFieldIndex(); sort() uses it.
	 */
	private Comparator FIELD_INDEX_COMPARATOR = new Comparator() { 
		public int compare(Object o1, Object o2) { 
			ExtraOrderField lhs = (ExtraOrderField)o1, rhs = (ExtraOrderField)o2; 
			return lhs.getFieldIndex() < rhs.getFieldIndex() ? -1 : 1; 
		} 
	};
	public ExtraOrderFieldsDescription(String exchange)
	{
		this.exchange = exchange;
	}
	
	public List<ExtraOrderField> getFields()
	{
		return fields;
	}
	
	public String getExchange()
	{
		return exchange;
	}
	
	/**
	 * The Field is appended before it is returned, so the caller fills in its settings while it is
	 * already in the list; nothing checks for duplicate names.
	 */
	public Field createField(String name)
	{
		Field f = new Field(name);
		fields.add(f);
		return f;
	}
	
	/**
	 * Prints the exchange, then each field with its position in the current list order.
	 */
	public void dump()
	{
		System.out.println("ExtraOrderFieldsDescription: " + exchange);
		int i = 0;
		for (Iterator iter = fields.iterator(); iter.hasNext();)
		{
			ExtraOrderField f = (ExtraOrderField) iter.next();
			System.out.println("Field #" + i + ": " + f);
			i++;
		}
	}

	/**
	 * Copies each field's settings, field index included, and starts its value at the default.
	 * The possible value list and value definitions are not copied, so clones share them with the
	 * original.
	 */
	protected ExtraOrderFieldsDescription clone()
	{
		ExtraOrderFieldsDescription clone = new ExtraOrderFieldsDescription(exchange);
		List<ExtraOrderField> fields = getFields();
		for(ExtraOrderField field : fields)
		{
			Field clonedField = clone.createField(field.getName());
			clonedField.setIndex(field.getIndex());
			clonedField.setFieldIndex(field.getFieldIndex());
			// Only Field instances carry value definitions; for any other ExtraOrderField the
			// clone keeps its own new empty definitions list.
			if (field instanceof Field)
				clonedField.setFieldValueDefinitions(((Field) field).getFieldValueDefinitions());
			clonedField.setLength(field.getLength());
			clonedField.setStasField(field.getStasField());
			clonedField.setDefault(field.getDefault());
			clonedField.setPossibleValues(field.getPossibleValues());
			clonedField.setFreeTextField(field.isFreeTextField());
			clonedField.setFixTag(field.getFixTag());
			// An empty default ends up as a null value, because setValue maps "" to null.
			clonedField.setValue(field.getDefault());
		}
		return clone;
	}
	
	/**
	 * Sorts the list in place, so a list obtained earlier from getFields sees the new order.
	 */
	public void sort() { 
		Collections.sort(fields, FIELD_INDEX_COMPARATOR);
	} 

	/**
	 * Non-static inner class, so each Field is tied to the description that created it; each pair
	 * holds (display text, stored value) for getDisplayValue.
	 */
	public class Field implements ExtraOrderField
	{
		private List<Pair<String, String>> pairs = new ArrayList<Pair<String,String>>();
		private List<FieldValueDefinition> fieldValueDefinitions = new ArrayList<FieldValueDefinition>();
		private String name;
		private String value;
		private int length;
		private int fieldIndex;
		private int index;
		private String defaultOption;
		private String stasField;
		/**
		 * Display text last found for the current value; setValue clears it.
		 */
		private String cachedDisplayValue;
		private boolean isFreeTextField;
		private int fixTag;

		public Field(String name)
		{
			this.name = name;
		}
		
		public int getLength()
		{
			return length;
		}
		
		public void setLength(int length)
		{
			this.length = length;
		}
		
		public String getName()
		{
			return name;
		}
		
		public String getValue()
		{
			return value;
		}
		
		/**
		 * Empty input is stored as null, so "" and unset look the same to getValue and
		 * getDisplayValue; either way the cached display text is dropped.
		 */
		public void setValue(String value)
		{
			if ("".equals(value))
				this.value = null;
			else 
				this.value = value;
			cachedDisplayValue = null;
		}
		
		public int getFieldIndex()
		{
			return fieldIndex;
		}
		
		public void setFieldIndex(int fieldIndex)
		{
			this.fieldIndex = fieldIndex;
		}
		
		public int getIndex()
		{
			return index;
		}
		
		public void setIndex(int index)
		{
			this.index = index;
		}
		
		public String getDefault()
		{
			return defaultOption;
		}
		
		public void setDefault(String defaultOption)
		{
			this.defaultOption = defaultOption;
		}
		
		public void setStasField(String stasField) {
			this.stasField = stasField;
		}
		
		public String getStasField() {
			return stasField;
		}
		
		/**
		 * Returns the same list the field holds, not a copy, so changes made by callers show up in
		 * this field.
		 */
		public List<Pair<String, String>> getPossibleValues()
		{
			return getTemplateValuePairs();
		}
		
		/**
		 * Keeps the list reference itself, so clone and getFieldFor end up sharing one pairs list
		 * with the source field.
		 */
		public void setPossibleValues(List<Pair<String, String>> pairs)
		{
			this.pairs = pairs;
		}
		
		public void setFieldValueDefinitions(List<FieldValueDefinition> values)
		{
			this.fieldValueDefinitions = values;
		}
		
		public boolean isFreeTextField() {
			return isFreeTextField;
		}
		
		public void setFreeTextField(boolean freeTextField) {
			this.isFreeTextField = freeTextField;
		}
		
		public int getFixTag()
		{
			return fixTag;
		}
		
		public void setFixTag(int fixTag)
		{
			this.fixTag = fixTag;
		}
		
		/**
		 * Free-text fields show the raw value. Otherwise the value is matched against each pair's
		 * second element, and that pair's first element is returned and cached. For example, with
		 * pairs ("Day","0") and ("Good till cancel","1") and value "1", the result is "Good till
		 * cancel". A null or unmatched value gives "" and is not cached, so the search repeats on
		 * every call.
		 */
		public String getDisplayValue()
		{
			if(isFreeTextField())
				return getValue();
			if(cachedDisplayValue != null)
				return cachedDisplayValue;
			String value = getValue();
			if(value != null)
			{
				List<Pair<String, String>> options = getPossibleValues();
				for(Pair<String, String> option : options)
				{
					if(option.getSecond().equals(value))
					{
						cachedDisplayValue = option.getFirst();
						return cachedDisplayValue;
					}
				}
			}
			return "";
		}
		
		public List<Pair<String, String>> getTemplateValuePairs()
		{
			return pairs;
		}
		
		public List<FieldValueDefinition> getFieldValueDefinitions() {
			return fieldValueDefinitions;
		}
		
		/**
		 * Returns this for chaining; pairs and definitions are separate lists, and the parser adds
		 * one of each for every Option.
		 */
		public Field add(Pair<String, String> attributes)
		{
			pairs.add(attributes);
			return this;
		}
		
		public Field add(FieldValueDefinition definition)
		{
			fieldValueDefinitions.add(definition);
			return this;
		}

		/**
		 * Builds a new Field with the same settings and the given value, but does not add it to
		 * this description's list; the pairs and definitions lists are shared, not copied, and ""
		 * becomes null through setValue.
		 */
		public ExtraOrderField getFieldFor(String newValue){
			Field value = new Field(name);
			value.setDefault(defaultOption);
			value.setFieldIndex(fieldIndex);
			value.setFreeTextField(isFreeTextField);
			value.setIndex(index);
			value.setLength(length);
			value.setPossibleValues(pairs);
			value.setFieldValueDefinitions(fieldValueDefinitions);
			value.setStasField(stasField);
			value.setFixTag(fixTag);
			value.setValue(newValue);
			return value;
		}
	}
	/**
	 * Immutable caption, value and fix-value triple; the constructor is package-private, so only
	 * code in this package can create one.
	 */
	public static class FieldValueDefinition {
		private final String caption;
		private final String value;
		private final String fixValue;

		FieldValueDefinition(String caption, String value, String fixValue) {
			this.caption = caption;
			this.value = value;
			this.fixValue = fixValue;
		}

		public String getCaption() {
			return caption;
		}

		public String getValue() {
			return value;
		}

		public String getFixValue() {
			return fixValue;
		}
	}

}
