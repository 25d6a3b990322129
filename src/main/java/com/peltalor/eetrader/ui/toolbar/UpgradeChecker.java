package com.peltalor.eetrader.ui.toolbar;

import com.peltalor.generalgui.branding.Branding;
import com.peltalor.util.JnlpAwareProperties;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.jnlp.BasicService;
import javax.jnlp.ServiceManager;
import javax.jnlp.UnavailableServiceException;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * Checks if and new version needs to be deployed if so it will prompt the user and then launch the new version
 * 
 */
public final class UpgradeChecker
{

	private static final String HTTP_PROTOCOL = "http";

	private static final String JNLP_EXTENTION = ".jnlp";

	private static Logger logger = Logger.getLogger(UpgradeChecker.class);

	/** Resource bundle for i18n messages */
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	private static final UpgradeChecker INSTANCE = new UpgradeChecker();

	private static final String YES = "Yes";

	private static final String NO = "No";

	/**
	 * Return the {@link UpgradeChecker} singleton instance
	 * 
	 * @return The {@link UpgradeChecker}
	 */
	public static UpgradeChecker getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Constructor
	 */
	private UpgradeChecker()
	{
		super();
	}

	/**
	 * Check if their is a new version that needs to be upgraded to- if so prompt the user and launch the new version
	 * 
	 * @param parent The parent frame
	 */
	public void checkForUpgrade(JFrame parent)
	{
		String newVersion = Branding.getNewVersion();
		// An empty new version means there is no upgrade; getNewVersion must not return null here.
		if (newVersion.trim().length() > 0)
		{
			Boolean isForced = Branding.isForceUpgrade();
			JOptionPane pane = showUpgradeDialog(isForced.booleanValue(), newVersion, parent);
			Object value = pane.getValue();
			String result = value instanceof String ? (String) value : null;
			if (YES.equalsIgnoreCase(result))
			{
				launchNewVersion(newVersion);
			}
			else if (isForced)
			{
				System.exit(0);
			}
		}
	}

	/**
	 * Shows a dialog the user to confirm if they want to upgrade
	 * 
	 * @param isNewVer Flag indicating if the upgrade is forced
	 * @param newVersion The new version number
	 * @param parent Parent window
	 * @return The option pane holding the user's choice
	 */
	private JOptionPane showUpgradeDialog(boolean isNewVer, String newVersion, JFrame parent)
	{
		String[] options = new String[2];
		options[0] = YES;
		options[1] = NO;
		String msg;
		if (isNewVer)
		{
			msg = bundle.getString("ForceUpgradeMessage");
			msg = MessageFormat.format(msg, newVersion);
		}
		else
		{
			msg = bundle.getString("UpgradeMessage");
			msg = MessageFormat.format(msg, newVersion);
		}

		JOptionPane pane = new JOptionPane(msg, JOptionPane.QUESTION_MESSAGE, JOptionPane.DEFAULT_OPTION, null, options);
		JDialog dialog = pane.createDialog(parent, bundle.getString("UpgradeTitle"));
		dialog.setModal(true);
		dialog.setAlwaysOnTop(true);
		// The dialog cannot be closed from its title bar, so the user has to pick Yes or No.
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		dialog.pack();
		dialog.setIconImage(Branding.getIconImage().getImage());
		dialog.setVisible(true);
		return pane;
	}

	/**
	 * Launches the new version of the application over the web
	 * 
	 * @param newName The new version name
	 */
	private void launchNewVersion(String newName)
	{
		try
		{
			String fullName = buildNewCodeBaseUrl(newName);
			// Only URLs starting with "http", which also matches https, and ending in ".jnlp" are
			// launched.
			if (fullName.startsWith(HTTP_PROTOCOL) && fullName.endsWith(JNLP_EXTENTION))
			{
				URL codeBase = new URL(fullName);

				// pass the url as a single argument so it cannot add further arguments
				Runtime.getRuntime().exec(new String[] { "javaws", String.valueOf(codeBase) });

				// The running instance exits once the new version has been launched.
				System.exit(0);
			}
			else
				logger.error("New Version JNLP url creation Failed : " + fullName);
		}
		catch (MalformedURLException e)
		{
			logger.error(e.getMessage(), e);
		}
		catch (IOException e)
		{
			logger.error(e.getMessage(), e);
		}

	}

	private String getCodeBase()
	{
		String codeBase = "";
		try
		{
			BasicService bs = (BasicService) ServiceManager.lookup("javax.jnlp.BasicService");
			if (bs != null)
			{
				URL url = bs.getCodeBase();
				// When the service gives no codebase, the "codebase" property is used; with no
				// JNLP service at all the result is empty.
				codeBase = url == null ? JnlpAwareProperties.getPropertyWithDefault("codebase", "") : url.toString();
			}
		}
		catch (UnavailableServiceException e)
		{
		}
		return codeBase;

	}

	/**
	 * Build the url of the new version to download
	 * 
	 * @param newName The name of the new version-
	 * @return The URL of the new version
	 */
	private String buildNewCodeBaseUrl(String newName)
	{
		String codeBase = getCodeBase();
		StringBuilder builder = new StringBuilder();
		String[] parts = codeBase.split("/");
		if (parts.length > 3)
		{
			parts[3] = newName;

			for (String part : parts)
			{
				builder.append(part).append("/");
			}

			builder.append(getJnlpFileName());
		}

		String fullName = builder.toString();
		logger.warn("New Code base url is " + fullName);
		return fullName;
	}

	/**
	 * Retrieve the JNLP file name
	 * 
	 * @return The JNLP file name
	 */
	private String getJnlpFileName()
	{
		String fileName = getOriginalJnlpName();

		// The name after the last separator is kept, with backslash tried first and then slash.
		int index = fileName.lastIndexOf("\\"); // for windows
		if (index == -1)
		{
			index = fileName.lastIndexOf("/"); // for linux
		}
		if (index > 0)
		{
			fileName = fileName.substring(index + 1);
		}
		// A trailing numeric suffix is removed, for example "app-123.jnlp" becomes "app.jnlp". The
		// unescaped dot matches any character.
		return fileName.replaceAll("-([0-9]+).jnlp", ".jnlp");
	}

	/**
	 * Retrieve the filename of the original JNLP file
	 * 
	 * @return The filename of the original JNLP file
	 */
	private String getOriginalJnlpName()
	{

		// Each system property is tried in turn, and the first value ending in ".jnlp" is kept;
		// otherwise the last lookup's value is returned.
		String fileName = System.getProperty("jnlpx.origFilenameArg", "");
		if (!fileName.endsWith(JNLP_EXTENTION))
		{
			fileName = System.getProperty("jnlp.application.href", "");
		}
		if (!fileName.endsWith(JNLP_EXTENTION))
		{
			fileName = System.getProperty("FileName", "");
		}
		return fileName;
	}

}
