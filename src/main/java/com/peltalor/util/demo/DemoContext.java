package com.peltalor.util.demo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

import com.peltalor.util.JnlpAwareProperties;
import com.peltalor.util.StreamUtils;
import com.peltalor.util.config.Config;

/**
 * What the program needs to know when it runs as a demo: whether it does, the demo user, and the
 * files the demo session plays (recorded STAS messages, recorded prices, the price configuration
 * of the random order generator). The files ship as resources of this package and are copied to
 * the login settings directory, where the user may change them.
 */
public enum DemoContext {

	INSTANCE;

	private static final Logger logger = Logger.getLogger(DemoContext.class);

	private static final String DEMO_PASSWORD_PROPERTY = "peltalor.demo.password";
	private static final String DEFAULT_DEMO_PASSWORD = "demo";

	public static final String STAS_FILE = "democomms.log";
	public static final String PRICES_FILE = "demoprices.log";
	public static final String PRICE_CONFIG_FILE = "demopriceconfig.csv";

	private static final String[] DEMO_FILES = { STAS_FILE, PRICES_FILE, PRICE_CONFIG_FILE };

	/**
	 * Stays "demo" until setCustomPath gets a non-blank value.
	 */
	private String customPath = "demo";

	public boolean isDemo() {
		return Config.isDemo();
	}

	/**
	 * There is no licence server for the demo: no licence is held.
	 */
	public boolean isLicensed() {
		return false;
	}

	/**
	 * There is no licence server for the demo: every licence is refused.
	 */
	public boolean validateLicense(String license) {
		logger.info("Licence refused: no licence server");
		return false;
	}

	public String getDemoPassword() {
		return JnlpAwareProperties.getPropertyWithDefault(DEMO_PASSWORD_PROPERTY, DEFAULT_DEMO_PASSWORD);
	}

	/**
	 * Sets the name the demo user's files are saved under (the login name).
	 */
	public void setCustomPath(String customPath) {
		// Null and blank names are ignored, and surrounding spaces are trimmed.
		if (customPath != null && customPath.trim().length() > 0)
			this.customPath = customPath.trim();
	}

	public String getCustomPath() {
		return customPath;
	}

	/**
	 * The demo user name and the custom path are always the same value.
	 */
	public String getUserName() {
		return customPath;
	}

	public String getStasFilePath() {
		return getDemoFile(STAS_FILE).getAbsolutePath();
	}

	public String getPricesFilePath() {
		return getDemoFile(PRICES_FILE).getAbsolutePath();
	}

	public String getPriceConfigFilePath() {
		return getDemoFile(PRICE_CONFIG_FILE).getAbsolutePath();
	}

	private File getDemoFile(String name) {
		return new File(Config.getLoginSettingsDir(), name);
	}

	/**
	 * Copies the demo files that the login settings directory does not hold yet from the resources
	 * of this package.
	 */
	public void copyDemoFiles() {
		for (String name : DEMO_FILES) {
			File file = getDemoFile(name);
			// An existing copy is never overwritten, so the user's changes survive later starts.
			if (file.exists())
				continue;
			// A plain name resolves against this class's package.
			InputStream in = DemoContext.class.getResourceAsStream(name);
			if (in == null) {
				logger.warn("No demo file " + name + " among the resources");
				continue;
			}
			try {
				// Creates the login settings directory on first use.
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				try {
					StreamUtils.copy(in, out);
				} finally {
					out.close();
					in.close();
				}
			} catch (Exception e) {
				// A failed copy is logged, and the remaining files are still tried.
				logger.error("Failed to copy demo file " + name + " to " + file, e);
			}
		}
	}
}
