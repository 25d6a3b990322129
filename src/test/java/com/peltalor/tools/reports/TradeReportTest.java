package com.peltalor.tools.reports;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.peltalor.generalgui.ui.DemoSessionSupport;
import com.peltalor.stas.OrderSide;
import com.peltalor.stas.StasOrderInfo;

import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

/**
 * The trade report, as the reports window makes it from the downloaded order records: one
 * account section with the order and the totals, under headings from the bundle.
 */
public class TradeReportTest {

	@Test
	public void reportListsTheOrderAndTotalsUnderReadableHeadings() throws Exception {
		DemoSessionSupport.loggedInSession();
		StasOrderInfo bought = new StasOrderInfo();
		bought.setOrderId("1000003");
		bought.setSide(OrderSide.BUY);
		bought.setPrice("4500.00");
		bought.setTotalLots(2);
		bought.setFilledQuantity(2);
		bought.setOrderType("Limit");
		bought.setTraderAccount("DEMO01");
		// Two lots ordered and two filled on a buy, so the totals below follow from this record
		// alone.
		bought.setEntryDate(new Date());

		TradeReport report = new TradeReport();
		report.serialize(Arrays.asList(bought));
		String text = report.getContent();

		assertTrue(text, text.contains("DEMO01"));
		assertTrue(text, text.contains("1000003"));
		// Bought counts the two filled lots; no order sold, so sold is 0.
		assertTrue(text, text.contains("Total bought = 2"));
		assertTrue(text, text.contains("Total sold = 0"));
		// a heading missing from the bundle would show as its key
		assertFalse(text, text.contains("ReportTotalBought"));
		assertFalse(text, text.contains("ReportOrderID"));
	}

	@Test
	public void csvReportQuotesAReferenceHoldingAComma() throws Exception {
		DemoSessionSupport.loggedInSession();
		StasOrderInfo order = new StasOrderInfo();
		order.setOrderId("1000004");
		order.setSide(OrderSide.SELL);
		order.setReference("Hedge, March");

		CsvReportSerializer csv = new CsvReportSerializer();
		csv.serialize(Arrays.asList(order));
		String text = csv.getContent();

		// The quotes and the commas around them show the reference stays one field with its comma
		// kept as data.
		assertTrue(text, text.contains(",\"Hedge, March\","));
	}
}
