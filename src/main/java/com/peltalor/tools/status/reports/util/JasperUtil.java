/*
 * Compiles a single JasperReports XML report definition into a compiled report file, using fixed
 * source and destination paths given in main; compilation errors are printed rather than rethrown.
 */
package com.peltalor.tools.status.reports.util;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;

/**
 * A class to handle compilation of the jasper reports for Promark status tools
 */
public class JasperUtil {

	public static void main(String[] args) {
		JasperUtil.compileReport(
			"C:\\work\\trading_gui\\promark\\tools\\orderbook\\src\\main"+
			"\\resources\\com\\patsystems\\tools\\status\\reports\\recap.jrx"+
			"ml", 
			"C:\\work\\trading_gui\\promark\\tools\\orderbook\\src\\main"+
			"\\resources\\com\\patsystems\\tools\\status\\reports\\recap.jas"+
			"per");
	}

	private static void compileReport(String source, String destination) {
		try {
			JasperCompileManager.compileReportToFile(source, destination);
		}
		catch (JRException e) {
			// The JRException is printed and swallowed, so main still returns normally when
			// compilation fails.
			e.printStackTrace();
		}
	}
}
