package com.peltalor.translation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.springframework.util.StringUtils;

/**
 *  Migrates language resource files by pushing the values of a tab separated
 *  translation file into the existing property files.
 */
public class ResourceFileMigrator {

	/**
	 * Column positions in each tab separated row of the translation file; column 1 is never read,
	 * and a row must have at least four columns to be used.
	 */
	private static final int COL_KEY = 0;
	private static final int COL_JAPANESE = 2;
	private static final int COL_PROPERTY_FILE_NAME = 3;
	
	private static final String INPUT_DIR = "C:\\temp\\translate\\current\\";
	
	private static final String OUTPUT_DIR = "C:\\temp\\translate\\new\\";
	
	private static final String COMPARE_WITH = "C:\\temp\\translate";
	
	/**
	 * This literal is a single tab character, so the split is on tabs and not on spaces.
	 */
	private static final String TAB_SPLITTER = "	";
	private static final String EQUALS_SPLITTER = "=";
	
	private static final String COMMENT = "#";
	
	/**
	 * Sentinel key passed to writeEntry to request an empty output line; a property actually named
	 * BLANK_LINE would be written as a blank line.
	 */
	private static final String BLANK_LINE = "BLANK_LINE";
	
	private static final String UI_TRANSLATION_FILE = "translation.properties";
	
	/**
	 * Maps a property file name (column 3, trimmed) to its key to value map. The inner maps are
	 * LinkedHashMaps, so keys keep the order of the translation file.
	 */
	private Map<String, Map<String, String>> _bundles = new HashMap<String, Map<String, String>>();
	
	public static void main(String[] args) {
		new ResourceFileMigrator().migrate();
	}
	
	/**
	 * Every output write appends, so running twice into the same output directory duplicates every
	 * line of the output files.
	 */
	private void migrate() {
		try {
			// First read the map of seen values 
			loadTranslations(COMPARE_WITH + "\\" + UI_TRANSLATION_FILE);

			// Get all the property files
			String[] files = listPropertyFiles();
			// Files with no rows in the translation file are skipped, and no output file is
			// written for them.
			for (String file : files) {
				// Make sure there are updates for it
				if (_bundles.get(file) == null) {
					System.out.println("File will not be processed, there are no updates for it : " + file);
				} else {
					System.out.println("Processing " + file);
					migrateFile(file);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Get the list of all files that have the extension '.properties'
	 */
	private String[] listPropertyFiles() {
		ArrayList<String> list = new ArrayList<String>();
        File dir = new File(INPUT_DIR);
        
        File[] files = dir.listFiles();
        for (int i=0; i < files.length; i++) {
        	if (files[i].isFile()) {
        		String name = files[i].getName();
        		if (name.endsWith(".properties") || name.endsWith(".PROPERTIES")) {
        			list.add(name);
        		}
        	}
        }
		return list.toArray(new String[list.size()]);
	}
	
	private void migrateFile(String fileName) throws Exception {
		// Reading the input file writes the output file as a side effect; the keys it returns are
		// then checked against the bundle.
		HashSet<String> seenSet = readKeys(fileName);
		reportMissingKeys(fileName, seenSet);
	}
	
	/**
	 *  The seen set holds all the seen keys, ideally the _bundle for a file and
	 *  all that were seen will match up, adding up to the total
	 */
	private void reportMissingKeys(String fileName, HashSet<String> seenSet) {
		Map<String, String> bundle = _bundles.get(fileName);

		Set<String> keys = bundle.keySet();
		Iterator<String> iter = keys.iterator();
		while (iter.hasNext()) {
			// Bundle keys are already trimmed when loaded, so this trim is only a guard. A key is
			// reported when it never showed up as a property line or a missing marker comment.
			String key = iter.next().trim();
			if (!seenSet.contains(key)) {
				log("This key has no value : " + key);
			}
		}
	}
	
	private HashSet<String> readKeys(String fileName) throws Exception {
		HashSet<String> seenSet = new HashSet<String>();
		// Checkout the language file to migrate
		FileInputStream fis = new FileInputStream(INPUT_DIR + fileName);
		// The reader uses the platform default charset, and neither the stream nor the reader is
		// closed.
		BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
		String line = null;
		Map<String, String> bundle = _bundles.get(fileName);
		while ((line = reader.readLine()) != null) {
			if (StringUtils.hasText(line)) {
				if (line.startsWith(COMMENT)) {
					// A comment holding the missing marker is replaced with the translated entry.
					// Any other comment is copied through unchanged.
					if (containsMissingMarker(line)) {
						// Replace the appropriate value into the pair
						String handledKey = handleMissingMarker(fileName, bundle, line);
						if (handledKey != null) {
							seenSet.add(handledKey);
						}
					} else {
						writeEntry(fileName, COMMENT, line);
					}
				} else {
					// Any non blank line that does not start with # is taken as key=value.
					// Continuation lines with no "=" are dropped from the output.
					String newKey = migrateLine(fileName, bundle, line);
					if (newKey != null) {
						seenSet.add(newKey);
					}
				}
			} else {
				writeEntry(fileName, BLANK_LINE, "");
			}
		}
		return seenSet;
	}
	
	/**
	 *  Handle a comment line carrying the missing marker, writing the known
	 *  translation for its key when there is one
	 */
	private String handleMissingMarker(String fileName, Map<String,String> bundle, String line) {
		if (!containsMissingMarker(line)) {
			return null;
		}
		String key = null;
		// For example "#!Missing! foo.bar=Hello" gives the key "foo.bar". If nothing follows the
		// marker, key stays null; containsKey(null) is then false on a LinkedHashMap, so nothing
		// is written and null is returned.
		String[] missingParts = line.split("!Missing!");
		// Get the key, toss the comment if it is found
		if (missingParts.length > 1) {
			String[] keyParts = missingParts[1].split(EQUALS_SPLITTER, 2);
			key = keyParts[0].trim();
		}
		// The comment is kept with its marker renamed, so the source text stays above the new
		// value.
		String englishVal = line.replace("!Missing!", "!English!");
		// Make sure it is known to us
		if (bundle.containsKey(key)) {
			String val = bundle.get(key);
			writeEntry(fileName, COMMENT, englishVal);
			writeEntry(fileName, key, val);
		}

		// The key is returned even when the bundle has no value for it, so it still counts as seen
		// and reportMissingKeys will not list it.
		return key;
	}
	
	private boolean containsMissingMarker(String line) {
		return line.contains("!Missing!");
	}
	
	/**
	 *  Process a line of the existing language file
	 */
	private String migrateLine(String fileName, Map<String,String> bundle, String line) {
		String key = null;
		String val = null;
		// The line is split on the first "=" only, so "=" characters in the value are kept. Lines
		// using ":" or whitespace as the separator have no second part and are dropped.
		String[] parts = line.split(EQUALS_SPLITTER, 2);
		if (parts.length != 2) {
			return key;
		}
		
		// Look up the key to get the new value
		key = parts[0].trim();
		val = parts[1];
		// bundle is never null on the path from migrate, and parts[1] is never null after a two
		// part split, so only the valNew == null branch can run.
		if (bundle != null && key != null) {
			String valNew = bundle.get(key);	
			if (valNew == null || val == null) {
				if (valNew == null && val != null) {
					// Maintain this value, it is not in the current translations properties
					writeEntry(fileName, key, val);
				}
				return key;
			} else {
				// Check if the value was changed at all, for now just check ignoring case
				// the comparison is 'new' to 'existing'
				// Make sure to treat newlines the same
				String normalizedVal = normalizeNewlines(val);
				// Matching ignores case, outer whitespace and escaped \n sequences. On a match the
				// existing text is kept byte for byte; otherwise the value from the translation
				// file is written.
				if (valNew.trim().equalsIgnoreCase(normalizedVal.trim())) {
					// Write the current value, the value has not changed at all
					writeEntry(fileName, key, val);
				} else {
					// There is a discrepancy in value, output the translated value
					writeEntry(fileName, key, valNew);
				}
			}
		}
		return key;
	}
	
	/**
	 * key may be the BLANK_LINE or COMMENT sentinel; any other key is written as key=val with no
	 * escaping.
	 */
	private void writeEntry(String fileName, String key, String val) {
		if (key.equals(BLANK_LINE)) {
			appendLine(OUTPUT_DIR + fileName, "");
		} else if (key.equals(COMMENT)) {
			appendLine(OUTPUT_DIR + fileName, val);
		} else {
			appendLine(OUTPUT_DIR + fileName, key + EQUALS_SPLITTER + val);
		}
	}
	
	/**
	 *  Append a line to the given file
	 */
	public void appendLine(String file, String content) {
		PrintWriter out = null;
		try {
			// The file is opened in append mode and closed again for every line; that is simple
			// but slow on large files.
			out = new PrintWriter(new FileWriter(file, true));
			out.println(content);
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}
	
	private void log(String msg) {
		System.out.println(msg);
	}

	private String normalizeNewlines(String val) {
		// This replaces the two character escape backslash n, not a real line break. For example
		// "a\nb" becomes "a b".
		return val.replace("\\n", " ");
	}
	
	/**
	 *  The existing UI has strings pulled out into this file.  Need to load it
	 *  up so they are only replaced
	 */
	private void loadTranslations(String file) throws FileNotFoundException {
		FileInputStream fis = new FileInputStream(file);
		int total = 0;
		BufferedReader reader = new BufferedReader(new InputStreamReader(fis, StandardCharsets.UTF_8));
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				if (StringUtils.hasText(line)) {
					total++;
					String[] parts = line.split(TAB_SPLITTER);
					// Rows whose fourth column does not contain "properties" are counted in total
					// but ignored. A later row with the same file and key overwrites the earlier
					// value.
					if (parts.length > COL_PROPERTY_FILE_NAME && parts[COL_PROPERTY_FILE_NAME].contains("properties")) {
						String key = parts[COL_KEY].trim();
						// Column 2 holds the value that gets written into the property files.
						String val = parts[COL_JAPANESE].trim();
						String propertyFileName = parts[COL_PROPERTY_FILE_NAME].trim();
						// Get the bundle
						if (_bundles.get(propertyFileName) == null) {
							_bundles.put(propertyFileName, new LinkedHashMap<String, String>());
						}
						_bundles.get(propertyFileName).put(key, val);
					}
				}
			}
			
			logSummary();
			
			log("TOTAL = " + total);
		} catch (Exception e) {
			// A read failure is only printed, so migrate carries on with whatever bundles were
			// loaded.
			e.printStackTrace();
		}
	}
	
	private void logSummary() {
		Set<Entry<String, Map<String, String>>> entries = _bundles.entrySet();
		Iterator<Entry<String, Map<String, String>>> iter = entries.iterator();
		while (iter.hasNext()) {
			Entry<String, Map<String, String>> entry = iter.next();
			String key = entry.getKey();
			Map<String, String> value = entry.getValue();
			log(key + " => " + value.size() + " entries");
		}
	}
}
