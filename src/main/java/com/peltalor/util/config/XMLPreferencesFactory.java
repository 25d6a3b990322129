package com.peltalor.util.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.prefs.Preferences;
import java.util.prefs.PreferencesFactory;

// Keeps the user's configuration data in XML format
public class XMLPreferencesFactory implements PreferencesFactory
{
	/**
	 * One shared root serves both the system and user trees, so both calls return the same object.
	 */
	private Preferences preferences;

	private File userLoginFile;

	private File systemLoginFile;

	private File disclaimerFile;
	
	private boolean userInit;

	private boolean systemInit;

	public XMLPreferencesFactory() throws Exception
	{
		File loginFile = Config.getLoginSettingsFile();
		File systemFile = Config.getSystemSettingsFile();
		File disclaimerSettingsFile = Config.getDisclaimerSettingsFile();

		userLoginFile = loginFile;
		systemLoginFile = systemFile;
		disclaimerFile = disclaimerSettingsFile;

		preferences = new XMLPreferences(null, "", loginFile, systemFile,disclaimerSettingsFile);
	}

	public Preferences systemRoot()
	{
		// The flag is set before loading, so a failed load is reported and not retried.
		if (!systemInit)
		{
			systemInit = true;

			importFile(systemLoginFile);
		}

		return (preferences);
	}

	public Preferences userRoot()
	{
		if (!userInit)
		{
			// Set before loading: importing a file calls userRoot() again.
			userInit = true;

			// The login file, then the system file, then the disclaimer file for PTA, are
			// loaded in order; a file that fails to load is reported and does not stop the
			// files after it.
			importFile(userLoginFile);

			importFile(systemLoginFile);

			if ( Config.isPTA() )
			{
				importFile(disclaimerFile);
			}
		}

		return (preferences);
	}

	private void importFile(File file)
	{
		try
		{
			InputStream input = new FileInputStream(file);
			try
			{
				Preferences.importPreferences(input);
			}
			finally
			{
				input.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
