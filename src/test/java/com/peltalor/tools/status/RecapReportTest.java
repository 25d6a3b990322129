/*
 * Fills the compiled recap report template from two recap records, one single-contract line and
 * one two-leg strategy line, and checks the HTML it exports. The records go to the report through
 * a bean collection data source and an empty parameter map. The printed report is written to a
 * temporary HTML file and read back as UTF-8 text. The asserts then look for the records' text and
 * prices and check that the bought key is not printed as a key.
 */
package com.peltalor.tools.status;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.peltalor.api.Side;
import com.peltalor.tools.status.reports.RecapRecord;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.engine.util.JRLoader;

import org.junit.Test;

/**
 * The recap report template loads as RecapPanel loads it, fills from recap records as RecapUtil
 * makes them (bought/sold given as bundle keys) and exports as the recap window's HTML export does.
 */
public class RecapReportTest {

	@Test
	public void recapTemplateFillsAndExports() throws Exception {
		List<RecapRecord> records = new ArrayList<RecapRecord>();
		records.add(new RecapRecord("1. LIFFE EURIBOR Jun05", 56, 97.49, "97.490", Side.BUY, "RecapBought", "97.490", 56));
		records.add(new RecapRecord("2. Liffe EURIBOR MAR06 FLY", "MAR06 96.750 C", 1, 0.1, "0.100", "RecapBought",
				"MAR06 96.625 C", 2, 0.095, "0.095", "RecapSold", Side.BUY, "0.005", 1));

		// The template is read already compiled from the class loader of RecapRecord, so no report
		// compile step runs in the test.
		InputStream in = RecapRecord.class.getClassLoader().getResourceAsStream("com/peltalor/tools/status/reports/recap.jasper");
		JasperReport report = (JasperReport) JRLoader.loadObject(in);
		// No report parameters are set; the rows come only from the records' bean getters.
		JasperPrint print = JasperFillManager.fillReport(report, new HashMap<String, Object>(), new JRBeanCollectionDataSource(records));

		File html = File.createTempFile("recap", ".html");
		// The file is removed when the JVM exits, so repeated runs leave no exports behind.
		html.deleteOnExit();
		JasperExportManager.exportReportToHtmlFile(print, html.getAbsolutePath());
		String text = new String(Files.readAllBytes(html.toPath()), StandardCharsets.UTF_8);

		assertTrue(text.contains("LIFFE EURIBOR Jun05"));
		assertTrue(text.contains("97.490"));
		// the second leg of the strategy record
		assertTrue(text.contains("MAR06 96.625 C"));
		assertTrue(text.contains("Sold"));
		// The bundle key must not reach the output as it stands: the template has to print the
		// key's text in its place.
		assertFalse(text.contains("RecapBought"));
	}
}
