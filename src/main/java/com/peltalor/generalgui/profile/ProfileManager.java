/*
 * Entry point for profile import and export. It delegates to one shared ProfileImporter and one
 * shared ProfileExporter, and holds the file names and suffixes that both sides rely on.
 */
package com.peltalor.generalgui.profile;

import java.io.File;

public class ProfileManager {

	static final String ZIP_EXTENSION = ".zip";
	static final String XML_EXTENSION = ".xml";
	static final String PRISM_EXTENSION = "prism" + XML_EXTENSION;
	static final String BESTX_EXTENSION = "bestx" + XML_EXTENSION;
	/**
	 * The exporter writes and the importer looks for exactly this entry name.
	 */
	public static final String USER_SETTINGS_FILE = "PM-settings" + XML_EXTENSION;
	public static final String DEFAULT_EXPORT_FILENAME = "profile" + ZIP_EXTENSION;
	public static final String EXPORT_EXTENSION = ZIP_EXTENSION;
	
	private static ProfileImporter importer = new ProfileImporter();
	private static ProfileExporter exporter = new ProfileExporter();
	
	public static void importProfile( File importFile ) throws ImportFailedException {		
		importer.importProfile( importFile );
	}

	public static void exportProfile( File exportFile ) throws ExportFailedException {
		exporter.exportProfile( exportFile );
	}
	
	static boolean isProfileFile( String name ) {
		// Matches by suffix only, so desk.prism.xml and mybestx.xml both count, while
		// USER_SETTINGS_FILE does not.
		return name.endsWith( PRISM_EXTENSION ) || name.endsWith( BESTX_EXTENSION );
	}
}
