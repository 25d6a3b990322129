/*
 * Checks that an AlgoLoader, built from a stylesheet URL and a folder URL, turns an algo file in
 * that folder into an Algo with its tags. Each test builds a fresh loader over its own temporary
 * folder, which holds an identity stylesheet and one bean definition describing a single numeric
 * tag. The tests cover a file that loads, a missing file, and an order type with a prefix before a
 * bang.
 */
package com.peltalor.core.algo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.peltalor.api.Algo;
import com.peltalor.api.AlgoTag;
import com.peltalor.api.ServiceException;

public class AlgoLoaderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The identity stylesheet copies every attribute and node unchanged, so the loader's transform
	 * leaves the algo file as written and only the loading is tested.
	 */
	private static final String IDENTITY = "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
			+ "<xsl:template match=\"@*|node()\"><xsl:copy><xsl:apply-templates select=\"@*|node()\"/></xsl:copy></xsl:template>"
			+ "</xsl:stylesheet>";

	/**
	 * One AlgoImpl holding one AlgoTagImpl with three constructor arguments, name "Ticks", tag
	 * "6271" and type NUMBER; the first test reads back the last two.
	 */
	private static final String TICKS_ALGO = "<beans xmlns=\"http://www.springframework.org/schema/beans\""
			+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.springframework.org/schema/beans"
			+ " http://www.springframework.org/schema/beans/spring-beans.xsd\">"
			+ "<bean id=\"algoDefinition\" class=\"com.peltalor.core.algo.AlgoImpl\"><property name=\"algoTags\"><list>"
			+ "<bean class=\"com.peltalor.core.algo.AlgoTagImpl\"><constructor-arg value=\"Ticks\"/>"
			+ "<constructor-arg value=\"6271\"/><constructor-arg value=\"NUMBER\"/></bean>"
			+ "</list></property></bean></beans>";

	/**
	 * Both files go into the per-test temporary folder, and the tests then name algo files
	 * relative to its root.
	 */
	private AlgoLoader loader() throws Exception {
		File xsl = folder.newFile("identity.xsl");
		Files.write(xsl.toPath(), IDENTITY.getBytes("UTF-8"));
		Files.write(folder.newFile("Ticks.xml").toPath(), TICKS_ALGO.getBytes("UTF-8"));
		return new AlgoLoader(xsl.toURI().toURL(), folder.getRoot().toURI().toURL());
	}

	@Test
	public void anAlgoFileIsTransformedIntoItsTags() throws Exception {
		Algo algo = loader().getAlgo("Ticks.xml", "Ticks");
		List<AlgoTag> tags = algo.getAlgoTags();
		assertEquals(1, tags.size());
		assertEquals("6271", tags.get(0).getTag());
		assertEquals(AlgoTag.Type.NUMBER, tags.get(0).getType());
	}

	@Test
	public void aMissingAlgoFileGivesAnAlgoThatReportsItAndIsNotLoadedAgain() throws Exception {
		AlgoLoader loader = loader();
		Algo missing = loader.getAlgo("Missing.xml", "Missing");
		// The second request returns the same object, so the failed lookup is kept and the file is
		// not looked for again.
		assertSame(missing, loader.getAlgo("Missing.xml", "Missing"));
		// The error does not come from getAlgo but when the tags are read, as a ServiceException
		// carrying the enum's text as message and the file name as detail.
		try {
			missing.getAlgoTags();
			fail("a missing algo file must be reported");
		} catch (ServiceException e) {
			assertEquals(InvalidAlgo.AlgoError.XML_FILE_MISSING.toString(), e.getMessage());
			assertEquals("Missing.xml", e.getErrorDetail());
		}
	}

	@Test
	public void anOrderTypeNamingItsImplementationAfterABangLoadsItsAlgo() throws Exception {
		// With "TickOffsetAlgo!Ticks" as order type, the same file still yields its one tag.
		Algo algo = loader().getAlgo("Ticks.xml", "TickOffsetAlgo!Ticks");
		assertEquals(1, algo.getAlgoTags().size());
	}
}
