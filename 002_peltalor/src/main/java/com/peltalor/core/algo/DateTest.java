/*
 * Prints the current time in medium time format for every locale the JVM reports, each under that
 * locale's display name, so formats can be compared.
 */
package com.peltalor.core.algo;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTest {

	public static void main(String[] args) {
		Locale[] jvmlocales = Locale.getAvailableLocales();
		Date d = new Date();
		for (Locale locale : jvmlocales) {
			DateFormat timeformat = DateFormat.getTimeInstance(DateFormat.MEDIUM, locale);
			System.out.println(locale.getDisplayName() + ":\n" + timeformat.format(d));
		}
	}
}
