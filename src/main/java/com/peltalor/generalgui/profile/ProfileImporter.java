/*
 * Restores a profile from either a plain XML preferences file or a zip archive in the layout
 * ProfileExporter writes. The file is validated first and then dispatched on its extension. An XML
 * file is imported straight into Preferences. For a zip, the settings entry is imported and each
 * profile file is extracted flat into the config directory. A zip without the settings entry fails
 * only after all of its other entries have been processed. Every failure other than an
 * ImportFailedException is wrapped in one that names the file.
 */
package com.peltalor.generalgui.profile;

import com.peltalor.util.config.Config;
import com.peltalor.util.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.prefs.InvalidPreferencesFormatException;
import java.util.prefs.Preferences;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

class ProfileImporter {

	public void importProfile( File importFile ) throws ImportFailedException {
		validateImportFile( importFile );
		String filename = importFile.getName();
		try {
			// Validation has already required one of these two extensions, so one branch is always
			// taken.
			if( filename.endsWith( ProfileManager.ZIP_EXTENSION )) {
				importZipFile( importFile );
			} else if( filename.endsWith( ProfileManager.XML_EXTENSION )) {
				importPreferences( new FileInputStream( importFile ));
			}
		} catch( ImportFailedException e ) {
			// Rethrown unwrapped so that messages such as the missing-settings one reach the
			// caller unchanged.
			throw e;
		} catch( Exception e ) {
			throw new ImportFailedException( "Failed to read preferences from " + importFile, e );
		}
	}
	
	private void validateImportFile( File importFile ) throws ImportFailedException {
		
		if( importFile == null || !importFile.isFile() || !hasImportExtension( importFile.getName() )) {
			throw new ImportFailedException( "Not a valid import file" );
		}
	}
	
	private boolean hasImportExtension( String name ) {
		return name.endsWith( ProfileManager.ZIP_EXTENSION ) || name.endsWith( ProfileManager.XML_EXTENSION );
	}
	
	private void importZipFile( File importFile ) throws IOException, InvalidPreferencesFormatException, ImportFailedException {
		boolean imported = false;
		ZipFile zipFile = new ZipFile( importFile );
		Enumeration<? extends ZipEntry> entries = zipFile.entries();

		while( entries.hasMoreElements() ) {
			ZipEntry entry = (ZipEntry)entries.nextElement();
			if( entry.isDirectory() ) {
				continue;
			}
			// Only an exact name match counts, so a settings file stored inside a folder of the
			// archive is neither imported nor extracted.
			if( entry.getName().equals( ProfileManager.USER_SETTINGS_FILE )) {	
				importPreferences( zipFile.getInputStream( entry ));
				imported = true;
			} else if( ProfileManager.isProfileFile( entry.getName() )) {
				extractEntry( entry, zipFile );
			}
		}
		zipFile.close();
		if( !imported ) {
			throw new ImportFailedException( "Zip file did not contain any settings file" );
		}
	}
	
	private void importPreferences( InputStream in ) throws IOException, InvalidPreferencesFormatException {
		
		Preferences.importPreferences( in );

		// An unset property defaults to the empty string, so the flag below is set only when this
		// factory is configured; the factory name is compared ignoring case.
		if( System.getProperty( "java.util.prefs.PreferencesFactory", "" ).equalsIgnoreCase( "com.peltalor.util.config.XMLPreferencesFactory" )) {
			System.setProperty( "com.peltalor.util.config.XMLPreferencesFactory.importPreferences", "true");
		}
	}
	
	private void extractEntry( ZipEntry entry, ZipFile zipfile ) throws IOException {
		
		// Extracted files replace any existing file of the same name in the config directory.
		String directory = Config.getConfigDirectory().getAbsolutePath();
		// only the entry's file name is used so nothing is written outside the config directory
		String output = directory + File.separator + new File( entry.getName() ).getName();
		InputStream in = zipfile.getInputStream( entry );
		OutputStream out = new FileOutputStream( output );
		StreamUtils.copy( in, out );
		in.close();
		out.close();
	}
}
