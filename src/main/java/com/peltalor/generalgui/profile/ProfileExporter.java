/*
 * Builds a profile archive: a zip file whose first entry, named by USER_SETTINGS_FILE, holds the
 * user preference subtree exported as XML, followed by one entry per regular file in the config
 * directory that ProfileManager.isProfileFile accepts. exportProfile opens the stream, writes the
 * settings and then the config files, and then closes the archive. Any exception along the way is
 * wrapped in an ExportFailedException that names the target file.
 */
package com.peltalor.generalgui.profile;

import com.peltalor.util.config.Config;
import com.peltalor.util.StreamUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class ProfileExporter {

	public void exportProfile( File exportFile ) throws ExportFailedException {
		
		try {
			ZipOutputStream zipout = createZipStream( exportFile );
			writeSettings( zipout );
			writeConfigFiles( zipout );
			// Closing writes the zip's central directory, so the archive is only complete once
			// this runs after both kinds of entry have been written.
			zipout.close();
		} catch( Exception e ) {
			throw new ExportFailedException( "Failed to write preferences to " + exportFile, e );
		}
	}

	private ZipOutputStream createZipStream( File exportFile ) throws FileNotFoundException {
		ZipOutputStream zipout = new ZipOutputStream( new FileOutputStream( exportFile ) );
		zipout.setLevel( Deflater.BEST_COMPRESSION );
		zipout.setMethod( ZipOutputStream.DEFLATED );
		return zipout;
	}

	private void writeSettings( ZipOutputStream zipout ) throws IOException, BackingStoreException {
		byte[] content = exportPreferences();
		writeEntry( ProfileManager.USER_SETTINGS_FILE, new ByteArrayInputStream( content ), zipout );
	}
	
	private void writeEntry( String name, InputStream in, ZipOutputStream out ) throws IOException {
		ZipEntry entry = new ZipEntry( name );
		out.putNextEntry( entry );
		StreamUtils.copy( in, out );
		out.closeEntry();
	}
	
	private byte[] exportPreferences() throws IOException, BackingStoreException {
		ByteArrayOutputStream byteout = new ByteArrayOutputStream();
		Preferences node = Config.getUserNode();
		// Syncing first pushes pending changes to the backing store and pulls in its current state
		// before the subtree is exported.
		node.sync();
		node.exportSubtree( byteout );
		return byteout.toByteArray();
	}
	
	private void writeConfigFiles( ZipOutputStream zipout ) throws IOException {

		File[] files = Config.getConfigDirectory().listFiles();

		for (File file : files) {
			if (isProfileFile( file )) {
				FileInputStream in = new FileInputStream( file );
				writeEntry( file.getName(), in, zipout );
				in.close();
			}
		}
	}
	
	private boolean isProfileFile( File file ) {
		// isFile excludes directories, so a directory whose name looks like a profile file is
		// skipped.
		return file.isFile() && ProfileManager.isProfileFile( file.getName() );
	}
}
