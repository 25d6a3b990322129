/*
 * Parses BEP strategy XML into BEPSpec objects against a logged-in test session, writes them back
 * with getXMLString and parses the result again, checking that a name containing an ampersand
 * survives both ways.
 */
package com.peltalor.core.bep;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.junit.Test;

import com.peltalor.api.BEPSpec;
import com.peltalor.api.LoginParams;
import com.peltalor.api.prismtest.TestSession;
import com.peltalor.api.prismtest.koalacomponents.utils.Utils4Tickets;

/**
 * BestX strategies stored and loaded again, as the BEP exchange's store and load do.
 */
public class BEPXMLConverterTest {

	@Test
	public void testStrategyNamedWithAmpersandReadsBackAfterStore() throws Exception {
		// The login lets the converter resolve each leg's tradable code; the finally block stops
		// the session.
		TestSession session = new TestSession();
		session.sendOrderRequest(new LoginParams(), null);
		try {
			// The leg names its tradable by the code the session gives for Bund Dec05, so parsing
			// can find it again; the same leg is used twice.
			String leg = "<BEPLegSpecification><tradable>"
					+ Utils4Tickets.findTradable(session, "XEUREX", "Bund", "Dec05").getCode()
					+ "</tradable><volumeRatio>1</volumeRatio><priceRatio>1.0</priceRatio></BEPLegSpecification>";
			// The input escapes the ampersand; pricing takes the first TickSize constant's name.
			String xml = "<BEPStrategies><BEPSpecification><name>Cash &amp; Carry</name><pricing>"
					+ BEPSpec.TickSize.values()[0] + "</pricing><color red=\"1\" green=\"2\" blue=\"3\"/><depth>5</depth>"
					+ leg + leg + "</BEPSpecification></BEPStrategies>";
			List<BEPSpec> specs = BEPXMLConverter.getBEPSpecifications(new ByteArrayInputStream(xml.getBytes("UTF-8")), session, false);
			assertEquals("Cash & Carry", specs.get(0).getName());
			// The stored text must escape the ampersand again, since a bare one is not well-formed
			// XML and the second parse depends on it.
			String stored = BEPXMLConverter.getXMLString(specs);
			specs = BEPXMLConverter.getBEPSpecifications(new ByteArrayInputStream(stored.getBytes("UTF-8")), session, false);
			assertEquals("Cash & Carry", specs.get(0).getName());
		} finally {
			session.stopSession();
		}
	}
}
