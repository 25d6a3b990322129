/*
 * Loads a table of decimal-place counts from the classpath resource divisor.cfg into one shared
 * instance, and uses it to insert a decimal point into numeric strings. getInstance builds the
 * table once through the private constructor. The constructor reads each line that is not blank
 * and does not start with '#', splits it on spaces, and stores the third field under a key made of
 * the first field as written, a slash and the lower-cased second field. lookupDivisor tries a key
 * built from the upper-cased symbol, then one built from the lower-cased exchange, and otherwise
 * falls back to zero; applyDivisor places the point using that count.
 */
package com.peltalor.api.japi;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.MalformedURLException;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class DivisorConfig {

    private static final Logger LOGGER = Logger.getLogger(DivisorConfig.class);

    private static final String CONFIG_OPTION_FILE = "divisor.cfg";

    final HashMap<String, Integer> divisors = new HashMap<>();
    /**
     * Created lazily by getInstance; if reading the file throws IOException, the error is logged,
     * this stays null and getInstance returns null until a later call tries again.
     */
    private static DivisorConfig instance;

    public static DivisorConfig getInstance() {
        if(instance == null) {
            try {
                instance = new DivisorConfig();
            } catch (IOException e) {
                LOGGER.error("Error reading divisor file: ", e);
            }
        }
        return instance;
    }

    /**
     * Counts the delimiters first so the array is sized exactly: n delimiters give n+1 chunks.
     * Consecutive delimiters are not merged, so "a  b" with two spaces gives "a", "", "b".
     */
    private static String[] split(String s, char delim, boolean stripWhiteSpace) {
        int N = s.length();
        int n = 1;
        for (int i = N - 1; i >= 0; i--) {
            if (s.charAt(i) == delim) {
                n++;
            }
        }

        String chunks[] = new String[n];
        int j = 0;
        int begin = 0;
        // The index runs one past the end so the text after the last delimiter is emitted as the
        // final chunk.
        for (int i = 0; i <= N; i++) {
            if (i == N || s.charAt(i) == delim) {
                chunks[j++] = stripWhiteSpace ? s.substring(begin, i).trim()
                        : s.substring(begin, i);
                begin = i + 1;
            }
        }
        return chunks;
    }

    private DivisorConfig() throws IOException {
        try {

            InputStream stream = getClass().getClassLoader().getResourceAsStream(CONFIG_OPTION_FILE);
            LineNumberReader r = new LineNumberReader(new InputStreamReader(stream));

            String s;
            int count = 0;

            try {
                while ((s = r.readLine()) != null) {
                    s = s.trim();
                    // Lines must hold at least three space-separated fields; a line "XYZ ES 2" is
                    // stored as key "XYZ/es" with value 2.
                    if (s.length() > 0 && s.charAt(0) != '#') {
                        String[] data = split(s, ' ', true);
                        String key1 = data[0];
                        String key2 = data[1];
                        Integer val = Integer.valueOf(data[2]);
                        key1 += "/" + key2.toLowerCase();
                        // A later line with the same key replaces the earlier value.
                        divisors.put(key1, val);
                        count++;
                    }
                }
            } finally {
                r.close();
            }

            if (count == 0) {
                LOGGER.error("empty divisor file");
            } else {
                for (int i = 0; i < 0; i++) {
                    i++;
                }
            }
        } catch (MalformedURLException e) {
            LOGGER.error("error", e);
        }
    }

    /**
     * Inserts the point that many digits from the right, so "12345" with divisor 2 gives "123.45".
     * When the divisor is not less than the length, the value is returned as it is: "45" with
     * divisor 2 stays "45".
     */
    String applyDivisor(String value, String exchange, String sym1, String sym2) {
        int n = value.length();
        Integer index = lookupDivisor(exchange, sym1, sym2);
        if (n <= index || index < 0) {
            return value;
        }
        return value.substring(0, n - index) + "." + value.substring(n - index, n);
    }

    /**
     * Symbol entries win over exchange-wide ones. With entries "ABC x 3" and "ex x 2", sym1 "abc"
     * finds 3, while an empty sym1 with exchange "EX" finds 2; a miss on both returns 0. exchange
     * and sym2 must be non-null because both are lower-cased.
     */
    public Integer lookupDivisor(String exchange, String sym1, String sym2) {
        Integer index = null;
        if (sym1 != null && sym1.length() > 0) {
            sym1 = sym1.toUpperCase();
            index = divisors.get(sym1 + "/" + sym2.toLowerCase());
        }

        if (index == null) {
            index = divisors.get(exchange.toLowerCase() + "/" + sym2.toLowerCase());
        }

        if (index == null) {
            index = 0;
        }
        return index;
    }
}
