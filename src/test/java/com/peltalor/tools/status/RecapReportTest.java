package com.peltalor.tools.status;

import static org.junit.Assert.assertTrue;

import com.peltalor.tools.status.reports.RecapRecord;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.util.JRLoader;

import org.junit.Test;

/**
 * The recap report template loads as RecapPanel loads it, fills from recap records and exports
 * as the recap window's HTML export does.
 */
public class RecapReportTest {

	@Test
	public void recapTemplateFillsAndExports() throws Exception {
		InputStream in = RecapRecord.class.getClassLoader().getResourceAsStream("com/peltalor/tools/status/reports/recap.jasper");
		JasperReport report = (JasperReport) JRLoader.loadObject(in);
		JasperPrint print = JasperFillManager.fillReport(report, new HashMap<String, Object>(), RecapRecord.newJRDataSource());

		File html = File.createTempFile("recap", ".html");
		html.deleteOnExit();
		JasperExportManager.exportReportToHtmlFile(print, html.getAbsolutePath());
		String text = new String(Files.readAllBytes(html.toPath()), StandardCharsets.UTF_8);

		assertTrue(text.contains("LIFFE EURIBOR Jun05"));
		assertTrue(text.contains("97.495"));
		// the second leg of the multi-leg record
		assertTrue(text.contains("MAR06 96.625 C"));
	}
}
