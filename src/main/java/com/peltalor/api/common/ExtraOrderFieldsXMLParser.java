/*
 * Reads an XML stream with SAX and builds a list of ExtraOrderFieldsDescription objects from three
 * element names. The constructor registers one Decoder per name, and the startElement handler
 * sends each element's attributes to the matching Decoder. Exchange starts a new description,
 * Field adds a field to the most recent description, and Option adds a choice to the most recent
 * field of that description. Because each step attaches to the last object created, document order
 * matters: a Field belongs to the Exchange before it, and an Option belongs to the Field before
 * it.
 */
package com.peltalor.api.common;

import com.peltalor.api.ExchangeField;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.peltalor.util.pair.Pair;

public class ExtraOrderFieldsXMLParser
{
	/**
	 * Descriptions accumulate across readDescriptions calls on one instance, and that method
	 * returns this same list.
	 */
	private List<ExtraOrderFieldsDescription> descriptions = new ArrayList<ExtraOrderFieldsDescription>();

	private final static Logger logger = Logger.getLogger(ExtraOrderFieldsXMLParser.class);

	public ExtraOrderFieldsXMLParser()
	{

		// The decoders field is declared further down, but field initializers run before the
		// constructor body, so the map already exists here.
		decoders.put("Exchange", new Decoder(){
			public void parse(Attributes attrs)
			{
				ExtraOrderFieldsDescription retDesc = new ExtraOrderFieldsDescription(attrs.getValue("name"));
				descriptions.add(retDesc);
			}
		});
		decoders.put("Field", new Decoder(){
			public void parse(Attributes attrs)
			{
				// A Field that comes before any Exchange is silently ignored.
				if (descriptions.size() > 0)
				{
					ExtraOrderFieldsDescription exFd = descriptions.get(descriptions.size() - 1);
					if (exFd != null)
					{
						String fieldType = attrs.getValue("type");
						String fieldName = attrs.getValue("name");
						String fixIndexAt = attrs.getValue("fieldIndex");
						String destIndexAt = attrs.getValue("index");
						ExtraOrderFieldsDescription.Field field = exFd.addField(fieldName);
						// Numeric attributes must parse as int. A NumberFormatException leaves
						// readDescriptions uncaught, because its catch blocks cover only parser,
						// SAX and I/O exceptions.
						if (fixIndexAt != null)
							field.setFieldIndex(Integer.parseInt(fixIndexAt));
						if (destIndexAt != null)
							field.setIndex(Integer.parseInt(destIndexAt));

						String _default = attrs.getValue("default");
						if (_default != null)
							field.setDefault(_default);
						String stasField = attrs.getValue("stasField");
						if (stasField != null)
							field.setStasField(stasField);
						String fixTag = attrs.getValue("fixTag");
						if (fixTag != null)
							field.setFixTag(Integer.parseInt(fixTag));
						String length = attrs.getValue("length");
						if (length != null)
							field.setLength(Integer.parseInt(length));
						// The field counts as free text only when type is exactly "freeText";
						// without a type attribute the field's own setting is kept.
						if (fieldType != null)
							field.setFreeTextField(fieldType.equals("freeText"));
					}

				}
			}
		});
		decoders.put("Option", new Decoder(){
			public void parse(Attributes attrs)
			{
				if (descriptions.size() > 0)
				{
					ExtraOrderFieldsDescription exFd = descriptions.get(descriptions.size() - 1);
					List<ExchangeField> fields =  exFd.getFields();
					// An Option that comes before any Field of the current Exchange is ignored.
					if (fields != null && fields.size() > 0)
					{
						ExtraOrderFieldsDescription.Field field = (ExtraOrderFieldsDescription.Field) fields.get(fields.size() - 1);
						// Each option is stored twice on the field, as a display/value Pair and as
						// a FieldValueDefinition that also carries fixValue; both print their
						// display text.
						Pair<String, String> pair = new Pair<String, String>(attrs.getValue("display"), attrs.getValue("value"))
						{
							/**
							 * Note that this object is overridden only
							 * to provide a customized toString() method
							 */
							public String toString()
							{
								return getFirst();
							};

						};
						ExtraOrderFieldsDescription.FieldValueDefinition descr = new ExtraOrderFieldsDescription.FieldValueDefinition(attrs.getValue("display"), attrs.getValue("value"), attrs.getValue("fixValue"))
						{
							/**
							 * Note that this object is overridden only
							 * to provide a customized toString() method
							 */
							public String toString()
							{
								return getCaption();
							};

						};

						field.add(pair);
						field.add(descr);
					}
				}
			}
		});

	}
	public List<ExtraOrderFieldsDescription> readDescriptions(final InputStream fis)
	{
		SAXParserFactory spf = SAXParserFactory.newInstance();

		SAXParser saxParser;
		try
		{
			// external entities are not resolved
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxParser = spf.newSAXParser();
			saxParser.parse(fis, new DefaultHandler(){
				public void startElement(String uri, String localName,String qName, Attributes attributes)
				{
					// Lookup uses the qualified name, so a namespace prefix would stop a match.
					// Unknown elements are skipped, so only the order of the three known elements
					// matters, not their nesting.
					Decoder decoder = decoders.get(qName);
					if (decoder != null)
					decoder.parse(attributes);
				}
			});
		}
		catch (ParserConfigurationException e)
		{
			// Each failure is only logged, and the method then returns whatever was parsed before
			// it.
			logger.error("Invalid XML ", e);
		}
		catch (SAXException e)
		{
			logger.error("Invalid XML ", e);
		}
		catch (IOException e)
		{
			logger.error("Invalid XML ", e);
		}

		return descriptions;
	}

	/**
	 * Maps an element name to its decoder; the constructor fills it with the entries Exchange,
	 * Field and Option.
	 */
	private Map<String, Decoder> decoders = new HashMap<String, Decoder>();
	private interface Decoder
	{
		public void parse(Attributes attrs);
	}



}
