/*
 * Describes the extra order fields of one exchange as a list of Field objects. Each Field carries
 * a name, position indices, length, default, FIX tag and caption/value pairs used to show a stored
 * value by its caption. Fields are appended by addField, set up through setters, and sortFields
 * orders them by fieldIndex. clone and copyDescription rebuild a description whose fields repeat
 * the source settings and start with their default as value. getFieldFor makes a one-field copy
 * holding a chosen value.
 */
package com.peltalor.api.common;

import com.peltalor.api.ExchangeField;
import com.peltalor.util.pair.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ExtraOrderFieldsDescription implements Cloneable {
    private String exchange;
    private final List<ExchangeField> fieldList = new ArrayList<ExchangeField>();
    /**
     * Orders fields by ascending fieldIndex; for example indices 3, 1, 2 sort to 1, 2, 3.
     */
    private Comparator fieldComparator = new Comparator() {
        @Override
        public int compare(Object obj1, Object obj2) {
            ExchangeField f1 = (ExchangeField) obj1;
            ExchangeField f2 = (ExchangeField) obj2;

            return f1.getFieldIndex() < f2.getFieldIndex() ? -1 : 1;
        }
    };

    public ExtraOrderFieldsDescription(String exchange) {
        this.exchange = exchange;
    }

    /**
     * Returns the live list, so callers that change it change this description.
     */
    public List<ExchangeField> getFields() {
        return this.fieldList;
    }

    public String getExchange() {
        return exchange;
    }


    /**
     * Appends a field with only a name set; callers fill in the rest through the returned Field's
     * setters.
     */
    public Field addField(String name) {
        Field field = new Field(name);
        fieldList.add(field);
        return field;
    }

    protected ExtraOrderFieldsDescription copyDescription() {
        ExtraOrderFieldsDescription desc = new ExtraOrderFieldsDescription(this.exchange);
        for (ExchangeField field : this.getFields()) {
            Field f = desc.addField(field.getName());
            f.setIndex(field.getIndex());
            f.setFieldIndex(field.getFieldIndex());
            // Value definitions are carried over only from this class's own Field type; other
            // ExchangeField implementations leave the copy with its empty list.
            if (field instanceof Field)
                f.setFieldValueDefinitions(((Field) field).getFieldValueDefinitions());
            f.setLength(field.getLength());
            f.setStasField(field.getStasField());
            f.setDefault(field.getDefault());
            // The possible-value list and the value definitions are shared with the source field,
            // not copied.
            f.setPossibleValues(field.getPossibleValues());
            f.setFreeTextField(field.isFreeTextField());
            f.setFixTag(field.getFixTag());
            // setValue turns an empty-string default into a null value.
            f.setValue(field.getDefault());//init that by the value from definition
        }

        return desc;
    }

    public void sortFields() {
        // Sorts in place, so getFields callers see the new order.
        Collections.sort(fieldList, fieldComparator);
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return this.copyDescription();
    }


    /**
     * Non-static inner class, so each Field needs an enclosing description, which addField and
     * getFieldFor supply.
     */
    public class Field implements ExchangeField {
        private List<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();
        private List<FieldValueDefinition> fieldValueDefinitions = new ArrayList<FieldValueDefinition>();
        private String name;
        private String value;
        private int length;
        private int fieldIndex;
        private int index;
        private String defaultOption;
        private String stasField;
        /**
         * Caption found for the current value: setValue resets it and getDisplayValue fills it.
         */
        private String cachedDisplayValue;
        private boolean isFreeTextField;
        private int fixTag;

        public Field(String name) {
            this.name = name;
        }

        @Override
        public int getLength() {
            return length;
        }

        public void setLength(int length) {
            this.length = length;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            // An empty string is stored as null, so getValue never returns "", and the cached
            // caption is cleared on every set.
            if ("".equals(value)) {
                this.value = null;
            }
            else {
                this.value = value;
            }
            cachedDisplayValue = null;
        }

        @Override
        public int getFieldIndex() {
            return fieldIndex;
        }

        public void setFieldIndex(int fieldIndex) {
            this.fieldIndex = fieldIndex;
        }

        @Override
        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        @Override
        public String getDefault() {
            return defaultOption;
        }

        public void setDefault(String defaultOption) {
            this.defaultOption = defaultOption;
        }

        public void setStasField(String stasField) {
            this.stasField = stasField;
        }

        @Override
        public String getStasField() {
            return stasField;
        }

        @Override
        public List<Pair<String, String>> getPossibleValues() {
            return getTemplateValuePairs();
        }

        public void setPossibleValues(List<Pair<String, String>> pairs) {
            this.pairs = pairs;
        }

        public void setFieldValueDefinitions(List<FieldValueDefinition> fieldValueDefinitions) {
            this.fieldValueDefinitions = fieldValueDefinitions;
        }

        @Override
        public boolean isFreeTextField() {
            return isFreeTextField;
        }

        public void setFreeTextField(boolean value) {
            this.isFreeTextField = value;
        }

        @Override
        public int getFixTag() {
            return fixTag;
        }

        public void setFixTag(int fixTag) {
            this.fixTag = fixTag;
        }

        /**
         * Free-text fields show the raw value. Otherwise the first pair whose second element
         * equals the value gives the caption, which is then cached. A null or unmatched value
         * gives "" and is not cached. With pairs ("Day","0") and ("GTC","1") and value "1", for
         * example, the result is "GTC".
         */
        @Override
        public String getDisplayValue() {
            if (isFreeTextField()) {
                return getValue();
            }
            if (cachedDisplayValue != null) {
                return cachedDisplayValue;
            }

            String value = getValue();
            if (value != null) {
                for (Pair<String, String> pair : getPossibleValues()) {
                    if (pair.getSecond().equals(value)) {
                        cachedDisplayValue = pair.getFirst();
                        return cachedDisplayValue;
                    }
                }
            }
            return "";
        }

        public List<Pair<String, String>> getTemplateValuePairs() {
            return pairs;
        }

        public List<FieldValueDefinition> getFieldValueDefinitions() {
            return fieldValueDefinitions;
        }

        /**
         * Adds to the current list, which copies made by copyDescription or getFieldFor may share,
         * so they see the added pair too.
         */
        public Field add(Pair<String, String> pair) {
            this.pairs.add(pair);
            return this;
        }

        public Field add(FieldValueDefinition fieldValueDefinition) {
            this.fieldValueDefinitions.add(fieldValueDefinition);
            return this;
        }

        @Override
        public ExchangeField getFieldFor(String value) {
            // The new field's pair and definition lists are the same objects as this field's, and
            // the given value passes through setValue.
            Field result = new Field(this.name);
            result.setDefault(this.defaultOption);
            result.setFieldIndex(this.fieldIndex);
            result.setFreeTextField(this.isFreeTextField);
            result.setIndex(this.index);
            result.setLength(this.length);
            result.setPossibleValues(this.pairs);
			result.setFieldValueDefinitions(this.fieldValueDefinitions);
            result.setStasField(this.stasField);
            result.setFixTag(this.fixTag);
            result.setValue(value);
            return result;
        }
    }

	/**
	 * Holds a caption, value and FIX value that never change; its package-private constructor
	 * limits creation to this package.
	 */
	public static class FieldValueDefinition {
		private final String caption;
		private final String value;
		private final String fixValue;

		FieldValueDefinition(String caption, String value, String fixValue){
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
