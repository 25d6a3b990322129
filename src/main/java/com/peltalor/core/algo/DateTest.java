/*
 * Prints the current time in the medium time style for every locale the JVM reports as available,
 * each line preceded by the locale's display name.
 */
package com.peltalor.core.algo;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTest {

    public static void main( String[] args ) {
        Locale[] locals = Locale.getAvailableLocales();
        Date now = new Date();

        for( Locale locale : locals ) {
            DateFormat f = DateFormat.getTimeInstance(DateFormat.MEDIUM, locale);
            System.out.println(locale.getDisplayName() + ":\n" + f.format(now));
        }

    }

}
