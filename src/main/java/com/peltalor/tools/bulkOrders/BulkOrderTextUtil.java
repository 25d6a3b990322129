/*
 * Small string helpers for building HTML label text and Y/N flag characters.
 */
package com.peltalor.tools.bulkOrders;

import javax.swing.JLabel;

public class BulkOrderTextUtil {

	/**
	 * Whitespace-only strings count as blank, so "  " gives false.
	 */
	public static boolean isNotBlank(String value) {
		if (value != null && value.trim().length() > 0) {
			return true;
		} else {
			return false;
		}
	}

	public static void appendLine(StringBuffer stringBuffer, String value) {
		stringBuffer.append(value);
		stringBuffer.append("<br>");
	}

	/**
	 * The label is cleared first, so an empty buffer leaves it blank rather than showing its old
	 * text. Wrapping the text in html tags makes appendLine's <br> render as line breaks.
	 */
	public static void setHtmlText(JLabel label, StringBuffer buffer) {
		label.setText("");
		if (buffer.length() > 0) {
			StringBuffer htmlBuffer = new StringBuffer();
			htmlBuffer.append("<html>");
			htmlBuffer.append(buffer);
			htmlBuffer.append("</html>");
			label.setText(htmlBuffer.toString());
		}
	}

	public static Character toYesNo(boolean value) {
		if (value == true) {
			return Character.valueOf('Y');
		} else {
			return Character.valueOf('N');
		}
	}
}
