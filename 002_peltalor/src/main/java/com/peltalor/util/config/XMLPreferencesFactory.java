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
		// The flag is set before loading, so a failed load is never retried and the error is
		// silently dropped.
		if (!systemInit)
		{
			systemInit = true;

			try
			{
				InputStream input = new FileInputStream(systemLoginFile);

				Preferences.importPreferences(input);

				input.close();
			}
			catch (Exception e)
			{
			}

		}

		return (preferences);
	}

	public Preferences userRoot()
	{
		if (!userInit)
		{
			userInit = true;

			try
			{
				// The login file, then the system file, then the disclaimer file for PTA, are
				// loaded in order; a missing file stops the files after it from loading, with no
				// error reported.
				InputStream input = new FileInputStream(userLoginFile);

				Preferences.importPreferences(input);

				input.close();

				input = new FileInputStream(systemLoginFile);

				Preferences.importPreferences(input);

				input.close();
				
				if ( Config.isPTA() )
				{
					File defaultPreferencesFile = disclaimerFile;
					input = new FileInputStream(defaultPreferencesFile);
					Preferences.importPreferences(input);
					input.close();
					
				}
				
			}
			catch (Exception e)
			{
			}
		}

		return (preferences);
	}
}
