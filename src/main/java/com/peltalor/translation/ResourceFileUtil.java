package com.peltalor.translation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;

import org.springframework.util.StringUtils;

/**
 * Counts the words in the values of the resource files and writes the counts
 * to a results file.
 */
public class ResourceFileUtil {

	private static final String INPUT_DIR = "C:\\temp\\translate\\current\\";

	private static final String OUTPUT_DIR = "C:\\temp\\translate\\new\\";

	private static final String OUTPUT_FILE = "results.txt";

	private static final String EQUALS_SPLITTER = "=";

	private static final String SPACE_SPLITTER = " ";

	private static final String COMMENT = "#";

	private static final String BLANK_LINE = "BLANK_LINE";

	private int totalCount = 0;

	/**
	 * The extensions are compared after lowercasing, so files ending in ".PROPERTIES" are not
	 * counted.
	 */
	private static final String[] VALID_FILE_TYPES = { ".properties" };

	public static void main(String[] args) {
		new ResourceFileUtil().run();
	}

	private void run() {
		try {
			// Read the existing values from the current dir
			String[] files = listPropertyFiles(VALID_FILE_TYPES);
			for (String file : files) {
				System.out.println("Processing " + file);
				processFile(file);
			}

			// Log the results
			writeEntry(OUTPUT_FILE, "TOTAL COUNT", Integer.toString(totalCount));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Get the list of all files that end with one of the supplied extensions
	 */
	private String[] listPropertyFiles(String[] fileExtensions) {
		ArrayList<String> list = new ArrayList<String>();
		File dir = new File(INPUT_DIR);

		File[] files = dir.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				String name = files[i].getName();
				for (String ext : fileExtensions) {
					// A name matching several extensions would be added once for each match.
					if (name.endsWith(ext.toLowerCase())) {
						list.add(name);
					}
				}
			}
		}
		return list.toArray(new String[list.size()]);
	}

	private void processFile(String fileName) throws Exception {
		// Read the file and count words
		countFile(fileName);
	}

	/**
	 * Get a count of all words in the value of the supplied file.
	 */
	private void countFile(String fileName) throws Exception {
		FileInputStream fis = new FileInputStream(INPUT_DIR + fileName);
		BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
		String line = null;
		int count = 0;
		while ((line = reader.readLine()) != null) {
			if (StringUtils.hasText(line)) {
				// Lines beginning with the BLANK_LINE sentinel are skipped, since earlier output
				// of the migrator may contain that text.
				if (!line.startsWith(COMMENT) && !line.startsWith(BLANK_LINE)) {
					count += countValueWords(fileName, line);
				}
			}
		}
		totalCount += count;
		// Write to the results file
		writeEntry(OUTPUT_FILE, fileName + " => count", Integer.toString(count));
	}

	/**
	 * Get the value of the line, split it into words and count those words only
	 */
	private int countValueWords(String fileName, String line) {
		int ret = 0;
		// Only the text after the first "=" is counted. For example "k=Save the {0} file" counts 3
		// words.
		String[] parts = line.split(EQUALS_SPLITTER, 2);
		if (parts.length != 2) {
			return ret;
		}

		// Only count the value words, not the keys.
		// Treat escaped line breaks as spaces
		String val = normalizeNewlines(parts[1].trim());

		// Use the space splitter
		String[] words = val.split(SPACE_SPLITTER);
		ret = countWords(words);

		return ret;
	}

	private int countWords(String[] words) {
		int ret = 0;
		for (String word : words) {
			word = word.trim();
			// Placeholders {0} to {5}, lone dashes and image file names are not counted as words.
			// Higher placeholders such as {6} are counted.
			if (word.isEmpty() || word.equals("{0}") || word.equals("{1}") || word.equals("{2}") || word.equals("{3}")
					|| word.equals("{4}") || word.equals("{5}") || word.equals("-") || word.endsWith(".png")
					|| word.endsWith(".gif")) {
				continue;
			}
			ret++;
		}
		return ret;
	}

	private void writeEntry(String fileName, String key, String val) {
		if (key.equals(BLANK_LINE)) {
			appendLine(OUTPUT_DIR + fileName, "");
		} else if (key.equals(COMMENT)) {
			appendLine(OUTPUT_DIR + fileName, val);
		} else {
			appendLine(OUTPUT_DIR + fileName, key + EQUALS_SPLITTER + val);
		}
	}

    /** Append a line to the given file
	 * 
	 */
    public void appendLine(String file, String content) {
        PrintWriter out = null;
        try {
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
    
    private String normalizeNewlines(String val) {
    	return val.replace("\\n", " ");
    }
}
