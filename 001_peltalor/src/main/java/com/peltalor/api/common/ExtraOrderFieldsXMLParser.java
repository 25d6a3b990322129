/*
 * Reads the extra order field XML with a SAX parser and builds one ExtraOrderFieldsDescription per
 * Exchange element. The constructor registers one decoder per element name. The handler looks up
 * each start tag by its qualified name and passes the tag's attributes to the matching decoder;
 * elements without a decoder are ignored. The decoders share state: a Field attaches to the last
 * description created, and an Option attaches to the last field of that description. So document
 * order, not nesting, decides where each entry goes.
 */
package com.peltalor.api.common;

import com.peltalor.api.ExtraOrderField;
import com.peltalor.util.types.Pair;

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

public class ExtraOrderFieldsXMLParser
{
	/**
	 * Accumulates across calls: parse adds to this same list and returns it, so a reused parser
	 * also returns exchanges from earlier calls.
	 */
	private List<ExtraOrderFieldsDescription> extraOrderFieldsDescriptions = new ArrayList<ExtraOrderFieldsDescription>();
	
	private static final Logger logger = Logger.getLogger(ExtraOrderFieldsXMLParser.class);
	public ExtraOrderFieldsXMLParser()
	{
		decoders.put("Exchange", new Decoder()
				{
					public void parse(Attributes attributes)
					{
						ExtraOrderFieldsDescription extraOrderFieldsDescription = new ExtraOrderFieldsDescription(attributes.getValue("name"));
						extraOrderFieldsDescriptions.add(extraOrderFieldsDescription);
					}
				});
		decoders.put("Field", new Decoder()
				{
					public void parse(Attributes attributes)
					{
						// A Field that appears before any Exchange is dropped without notice.
						if(extraOrderFieldsDescriptions.size() > 0)
						{
							ExtraOrderFieldsDescription extraOrderFieldsDescription = extraOrderFieldsDescriptions
									.get(extraOrderFieldsDescriptions.size() - 1);
							if (extraOrderFieldsDescription != null)
							{
								String type = attributes.getValue("type");
								String name = attributes.getValue("name");
								String fieldIndex = attributes.getValue("fieldIndex");
								String index = attributes.getValue("index");
								
								// A missing attribute leaves that Field default in place: 0 for
								// indexes, fixTag and length, and null for the strings. A
								// non-numeric value makes Integer.parseInt throw
								// NumberFormatException, which is none of the exception types
								// parse catches.
								ExtraOrderFieldsDescription.Field field = extraOrderFieldsDescription.createField(name);
								if(fieldIndex != null)
									field.setFieldIndex(Integer.parseInt(fieldIndex));
								if(index != null)
									field.setIndex(Integer.parseInt(index));
								String defaultValue = attributes.getValue("default");
								if(defaultValue != null)
									field.setDefault(defaultValue);
								String stasField = attributes.getValue("stasField");
								if(stasField != null)
									field.setStasField(stasField);
								String fixTag = attributes.getValue("fixTag");
								if(fixTag != null)
									field.setFixTag(Integer.parseInt(fixTag));
								String length = attributes.getValue("length");
								if(length != null)
									field.setLength(Integer.parseInt(length));
								// Any type other than "freeText" gives an option-based field; with
								// no type attribute the flag stays false.
								if(type != null)
									field.setFreeTextField(type.equals("freeText"));
							}
						}
					}
				});
		decoders.put("Option", new Decoder()
				{
					public void parse(Attributes attributes)
					{
						if(extraOrderFieldsDescriptions.size() > 0)
						{
							ExtraOrderFieldsDescription extraOrderFieldsDescription = extraOrderFieldsDescriptions
									.get(extraOrderFieldsDescriptions.size() - 1);
							List<ExtraOrderField> fields = extraOrderFieldsDescription.getFields();
							if (fields != null && fields.size() > 0)
							{
								// Fields added by the Field decoder come from createField, so the
								// cast holds for parsed descriptions.
								ExtraOrderFieldsDescription.Field field = (ExtraOrderFieldsDescription.Field)fields.get(fields.size() - 1);
								// Each Option becomes both a (display, value) pair for
								// getDisplayValue and a definition that also keeps fixValue; the
								// anonymous subclasses make each one print as its display text.
								Pair<String, String> pair = new Pair<String, String>(attributes.getValue("display"), attributes.getValue("value")) {
									public String toString() {
										return (String) getFirst();
									}
								};
								ExtraOrderFieldsDescription.FieldValueDefinition fieldValueDefinition =
										new ExtraOrderFieldsDescription.FieldValueDefinition(attributes.getValue("display"),
												attributes.getValue("value"),
												attributes.getValue("fixValue")) {
											@Override
											public String toString() {
												return getCaption();
											}
										};
								field.add(pair);
								field.add(fieldValueDefinition);
							}
						}
					}
				});
	}
	
	public List<ExtraOrderFieldsDescription> parse(InputStream xml)
	{
		try
		{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// external entities are never needed for this configuration file
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser parser = factory.newSAXParser();
			DefaultHandler handler = new DefaultHandler()
			{
					// Only start tags are handled; end tags and text fall through to
					// DefaultHandler's empty methods.
					public void startElement(String uri, String localName, String qName,
							Attributes attributes)
					{
						Decoder decoder = decoders.get(qName);
						if (decoder != null)
						{
							decoder.parse(attributes);
						}
					}
			};
			parser.parse(xml, handler);
		}
		catch (ParserConfigurationException e)
		{
			// Errors are logged, not thrown; the caller gets whatever descriptions were read
			// before the failure, which may be none.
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
		return extraOrderFieldsDescriptions;
	}
	
	private static interface Decoder 
	{
		void parse(Attributes attributes);
	}

	/**
	 * Filled by the constructor; Java runs this initializer before the constructor body, even
	 * though it is written after it.
	 */
	private Map<String, Decoder> decoders = new HashMap<String, Decoder>();

}
