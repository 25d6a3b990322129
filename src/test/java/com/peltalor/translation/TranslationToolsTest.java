package com.peltalor.translation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;

/**
 * The translation file tools, run as a user runs them. Their folders are the Windows paths
 * "C:\temp\translate\...": in a Linux working folder these are names of files and folders in it,
 * so the folder is laid out under those names and the tools are started in it.
 */
public class TranslationToolsTest {

	/**
	 * On Linux each of these strings is a single file or folder name, backslashes included.
	 */
	private static final String CURRENT = "C:\\temp\\translate\\current\\";
	private static final String NEW = "C:\\temp\\translate\\new\\";

	private Path work;

	@Before
	public void layOut() throws Exception {
		// A fresh folder for each test, so the tools' output never carries over.
		work = Files.createTempDirectory("translate");
		// The lines cover a comment, a placeholder, a line marked #!Missing!, a blank line and a
		// value holding an image name.
		List<String> bundle = Arrays.asList("# Ticket", "Buy=Buy", "Sell=Sell the {0} lots",
				"#!Missing! Cancel=Cancel", "", "Title=Order Ticket - main.png");
		// listed through the folder, read through the joined name
		Files.createDirectory(work.resolve(CURRENT));
		Files.write(work.resolve(CURRENT).resolve("a.properties"), bundle, StandardCharsets.UTF_8);
		// On Linux "C:\temp\translate\current\a.properties" is one name directly in the work
		// folder, so it is a different file from a.properties inside the folder named CURRENT.
		Files.write(work.resolve(CURRENT + "a.properties"), bundle, StandardCharsets.UTF_8);
		// Each line holds the key, the English text, the translation and the bundle file,
		// separated by tabs. Title has no line, so it stays untranslated.
		Files.write(work.resolve("C:\\temp\\translate\\translation.properties"), Arrays.asList(
				"Buy\tBuy\tKaufen\ta.properties",
				"Sell\tSell\tVerkaufe {0} Lots\ta.properties",
				"Cancel\tCancel\tAbbrechen\ta.properties"), StandardCharsets.UTF_8);
	}

	private void run(Class<?> main, String... options) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList(options));
		// The tool runs in a new JVM from this JVM's own java. Options such as -D are placed
		// before the class path and main class, so the JVM takes them.
		command.add(0, new File(System.getProperty("java.home"), "bin/java").getPath());
		command.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"), main.getName()));
		// The work folder is the working directory, so the tools' relative Windows names resolve
		// to the names laid out in it.
		Process p = new ProcessBuilder(command)
				.directory(work.toFile()).redirectErrorStream(true)
				.redirectOutput(work.resolve("out.txt").toFile()).start();
		// If the tool is still running after 60 seconds, exitValue throws
		// IllegalThreadStateException and the test fails.
		p.waitFor(60, TimeUnit.SECONDS);
		assertEquals(0, p.exitValue());
	}

	@Test
	public void migratorPutsTheTranslationsIntoTheBundle() throws Exception {
		run(ResourceFileMigrator.class);
		// The #!Missing! line becomes #!English! followed by the translated line. Blank lines,
		// comments and untranslated keys are kept in place.
		assertEquals(Arrays.asList("# Ticket", "Buy=Kaufen", "Sell=Verkaufe {0} Lots",
				"#!English! Cancel=Cancel", "Cancel=Abbrechen", "", "Title=Order Ticket - main.png"),
				Files.readAllLines(work.resolve(NEW + "a.properties"), StandardCharsets.UTF_8));
	}

	@Test
	public void migratorKeepsJapaneseOnAMachineWhoseCharsetIsNotTheFiles() throws Exception {
		// Only Buy is translated here. The translation file is UTF-8 while the tool's default
		// charset will be MS932.
		Files.write(work.resolve("C:\\temp\\translate\\translation.properties"),
				Arrays.asList("Buy\tBuy\t\u8cb7\u3044\ta.properties"), StandardCharsets.UTF_8);
		run(ResourceFileMigrator.class, "-Dfile.encoding=MS932"); // a Japanese Windows machine
		// The bundle is expected to be written in the machine's charset, so it is read back as
		// MS932.
		assertTrue(Files.readAllLines(work.resolve(NEW + "a.properties"), Charset.forName("MS932"))
				.contains("Buy=\u8cb7\u3044"));
	}

	@Test
	public void wordCountLeavesOutKeysPlaceholdersAndImages() throws Exception {
		// The count is 1 + 3 + 2 = 6. Keys, the {0} placeholder, commented lines, the dash and
		// main.png are not counted.
		run(ResourceFileUtil.class);
		// Buy, Sell the lots, Order Ticket
		assertEquals(Arrays.asList("a.properties => count=6", "TOTAL COUNT=6"),
				Files.readAllLines(work.resolve(NEW + "results.txt"), StandardCharsets.UTF_8));
	}
}
