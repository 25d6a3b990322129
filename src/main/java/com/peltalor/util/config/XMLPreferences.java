/*
 * Implements a java.util.prefs preference tree whose nodes keep their entries and children in
 * memory and save them to and load them from XML files. Changes made through putSpi, removeSpi,
 * childSpi and node removal mark only the root dirty. flushSpi then writes the login, system,
 * optional disclaimer and per-user subtrees as exported XML, and clears the flag. syncSpi works
 * the other way: it finds, creates or migrates the per-user file and loads it with
 * Preferences.importPreferences. The file locations are static and shared by every node, and
 * settingsFile is set only during a sync, so user settings are written only after a sync has found
 * that file.
 */
package com.peltalor.util.config;

import com.peltalor.util.ProductType;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.prefs.AbstractPreferences;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.apache.log4j.Logger;

// Keeps the user's configuration data in XML format
public class XMLPreferences extends AbstractPreferences
{
	private static final Logger logger = Logger.getLogger(XMLPreferences.class);

	/**
	 * Static, so each constructor call overwrites the login, system and disclaimer file locations
	 * for all nodes; childSpi passes the same files on, which keeps them consistent.
	 */
	private static File loginSettingsFile;

	private static File systemSettingsFile;
	
	//PTA DisclaimerSettings File
	private static File disclaimerSettingsFile;

	/**
	 * Per-user settings file; it stays null until a sync finds it, and flushSpi skips the user
	 * export while it is null.
	 */
	private static File settingsFile;

	// Flag to indicate that these preferences need to be flushed.
	private boolean dirty = false;

	// Preference parent
	private XMLPreferences parent = null;

	// Node name for display purposes
	private String nodeName = null;

	// Maps of all current entries, children
	private Map<String, String> entries = new HashMap<String, String>();

	/**
	 * Keyed by the name given to childSpi; removeNodeSpi removes a node from its parent's map by
	 * nodeName.
	 */
	private Map<String, XMLPreferences> children = new HashMap<String, XMLPreferences>();

	public XMLPreferences(XMLPreferences parent, String name , File loginSettingsFile , File systemSettingsFile, File disclaimerFile)
	{
		super(parent, name);
		this.loginSettingsFile = loginSettingsFile;
		this.systemSettingsFile = systemSettingsFile;
		this.disclaimerSettingsFile = disclaimerFile;
		dirty = false;
		this.parent = parent;
		nodeName = name;
	}

	public void setNodeName(String name)
	{
		this.nodeName = name;
	}

	/**
	 * Returns nodeName rather than the name given to the superclass. After setNodeName,
	 * removeNodeSpi finds the node in its parent's map only if the new name equals the old key.
	 */
	public String name()
	{
		return nodeName;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.prefs.AbstractPreferences#putSpi(java.lang.String,
	 * java.lang.String)
	 */
	protected void putSpi(String key, String value)
	{
		synchronized (lock)
		{
			// Check to see if we are really putting a new value before
			// dirtying the map.
			if (!value.equals(entries.get(key)))
			{
				entries.put(key, value);
				setDirty(true);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.prefs.AbstractPreferences#getSpi(java.lang.String)
	 */
	protected String getSpi(String key)
	{
		synchronized (lock)
		{
			return (entries.get(key));
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.prefs.AbstractPreferences#removeSpi(java.lang.String)
	 */
	protected void removeSpi(String key)
	{
		synchronized (lock)
		{
			// Removing a key that is absent does not dirty the tree.
			if (entries.get(key) != null)
			{
				entries.remove(key);
				setDirty(true);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.prefs.AbstractPreferences#removeNodeSpi()
	 */
	protected void removeNodeSpi() throws BackingStoreException
	{
		synchronized (lock)
		{
			if (parent != null)
			{
				// The root has no parent, so nothing happens here for it; AbstractPreferences does
				// not allow removing the root in any case.
				parent.children.remove(nodeName);
				parent.setDirty(true);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.prefs.AbstractPreferences#keysSpi()
	 */
	protected String[] keysSpi() throws BackingStoreException
	{
		synchronized (lock)
		{
			String[] result = new String[entries.size()];

			return entries.keySet().toArray(result);
		}
	}

	/*
	 * (non-Javadoc) *
	 * 
	 * @see java.util.prefs.AbstractPreferences#childrenNamesSpi()
	 */
	protected String[] childrenNamesSpi() throws BackingStoreException
	{
		synchronized (lock)
		{
			String[] result = new String[children.size()];

			return children.keySet().toArray(result);
		}
	}

	public void copyNode(XMLPreferences node)
	{
		// Shares the other node's child objects rather than copying them, lets that node's values
		// win on equal keys, and does not mark the tree dirty.
		children.putAll(node.children);
		entries.putAll(node.entries);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.prefs.AbstractPreferences#childSpi(java.lang.String)
	 */
	protected AbstractPreferences childSpi(String name)
	{
		synchronized (lock)
		{
			XMLPreferences child = children.get(name);

			if (child == null)
			{
				// Example: when the user node is named "Alice", childSpi("alice") on the user
				// parent node returns the child stored under "Alice" and adds no second key.
				final Preferences userNode = Config.getUserNode();
				// Reuse the existing user node when the name differs only in case.
				if (isUserNameParentNode() && userNode != null && !(userNode.name().equals(name)) && userNode.name().equalsIgnoreCase(name))
					child = children.get(userNode.name());
				else
				{
					// A new child inherits the file locations, and adding it dirties the root so
					// the next flush rewrites the files.
					child = new XMLPreferences(this, name, loginSettingsFile, systemSettingsFile, disclaimerSettingsFile);
					children.put(name, child);
					setDirty(true);
				}
			}
			return (child);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.prefs.AbstractPreferences#sync()
	 */
	public void sync() throws BackingStoreException
	{

		// Calls syncSpi on this node only; it does not walk the descendants as
		// AbstractPreferences.sync does.
		syncSpi();

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.prefs.AbstractPreferences#syncSpi()
	 */
	
	protected void syncSpi() throws BackingStoreException
	{
		synchronized (lock)
		{
			try
			{
				// Chooses which file layout to read, based on the product.
				if (Config.isPTA())
				{
					readPTAUserPreferences();
				}
				else
				{
					readUserPreferences();
				}
			}
			catch (Exception ex)
			{
				// Read failures are logged and not thrown, so a sync never reports a failed load
				// to its caller.
				logger.error(ex.getMessage() ,ex);
			}
		}
	}

	public String getProductNodeName()
	{
		// Any product that is neither of the two checked below gets this default node name.
		String nodeName = "promark";
		ProductType product = Config.getProduct();
		if (product == ProductType.JTRADER)
		{
			nodeName = "jtrader";
		}
		else
		if (product == ProductType.PTA)
		{
			nodeName = "pta";
		}

		return nodeName;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.prefs.AbstractPreferences#flushSpi()
	 */
	protected void flushSpi() throws BackingStoreException
	{
		synchronized (lock)
		{
			try
			{
				// The dirty flag lives on the root, so a change anywhere in the tree rewrites
				// every file below.
				if (isDirty())
				{
					XMLPreferences root = getRootNode();
					
					String environmentNode = Config.getEnvironmentNode();
					// Example: product node "jtrader" and environment "env" give the relative path
					// "jtrader/env/login"; the three files are written only once that node exists.
					if (root.nodeExists(getProductNodeName() + "/" + environmentNode + "/" + "login"))
					{

						File file = loginSettingsFile;
						// Each file is replaced entirely by the exported subtree of its Config
						// node.
						FileOutputStream fos = new FileOutputStream(file);

						Config.getLoginNode().exportSubtree(fos);

						fos.close();

						file = systemSettingsFile;
						fos = new FileOutputStream(file);

						Config.getSystemNode().exportSubtree(fos);

						fos.close();
						
						if ( Config.isPTA() )
						{
							file = disclaimerSettingsFile;
							fos = new FileOutputStream(file);
							
							Config.getDisclaimerNode().exportSubtree(fos);
							fos.close();
						}
							
					}

					if (root.nodeExists(getProductNodeName() + "/" + environmentNode +"/"+ "user") && settingsFile != null)
					{

						File file = settingsFile;
						FileOutputStream fos = new FileOutputStream(file);

						Config.getUserNode().exportSubtree(fos);

						fos.close();
					}
					
					// Cleared only after every write succeeds; an exception leaves the root dirty,
					// so the next flush tries again.
					root.dirty = false;
				}
			}
			catch (Exception e)
			{
				throw (new BackingStoreException(e));
			}
		}
	}

	/**
	 * Walks the parent links up to the node that has no parent.
	 */
	private XMLPreferences getRootNode()
	{
		XMLPreferences root = this;
		while (root.parent != null)
			root = root.parent;
		return (root);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.prefs.AbstractPreferences#flush()
	 */
	public void flush() throws BackingStoreException
	{
		synchronized (lock)
		{
			flushSpi();
		}
	}

	/**
	 * Marks the root rather than this node, so isDirty and flushSpi see a change made on any node.
	 */
	protected void setDirty(boolean flag)
	{
		synchronized (lock)
		{
			XMLPreferences root = this;

			while (root.parent != null)
				root = root.parent;

			root.dirty = flag;
		}
	}

	protected boolean isDirty()
	{
		synchronized (lock)
		{
			return (getRootNode().dirty);
		}
	}

	private void readUserPreferences() throws Exception
	{
		// Matches existing file names without regard to case, so "Bob.xml" on disk is reused for
		// user name "bob".
		String userSettingsName = Config.userName + ".xml";
		// Only a node directly under the "<product>/<environment>/user" node looks up the per-user
		// file.
		if (isUserNameNode())
		{
			File loginFile = Config.getLoginSettingsFile();
			File settingsDir = new File(loginFile.getParentFile().getPath());
			if (settingsDir != null && settingsDir.isDirectory())
			{
				for (File userDir : settingsDir.listFiles())
				{
					String name = userDir.getName();
					if (userSettingsName.equalsIgnoreCase(name))
					{
						userSettingsName = name;
						break;
					}
				}
				settingsFile = new File(Config.getLoginSettingsFile().getParentFile(), userSettingsName);
			}
		}
		// A new file is written when none exists yet, or when the import property is "true".
		if (settingsFile != null && shouldCreateNewUserPreferences(settingsFile))
		{
			// On first login the default template is copied with its firstLogin entry switched to
			// true; otherwise the current in-memory user node is exported.
			if (!settingsFile.exists() && Config.isDefaultPreferencesFileExist())
			{
				settingsFile.createNewFile();
				// Create "first login" user and import the preference content
				BufferedWriter writer = new BufferedWriter(new FileWriter(settingsFile));
				writer.write(Config.getDefaultPreferencesFileContent().replace("<entry key=\"firstLogin\" value=\"false\"/>", "<entry key=\"firstLogin\" value=\"true\"/>"));
				writer.close();
			}
			else
			{
				settingsFile.createNewFile();
				FileOutputStream fos = new FileOutputStream(settingsFile);
				Config.getUserNode().exportSubtree(fos);
				fos.flush();
				fos.close();
			}
			// Clearing the import property keeps later syncs from overwriting the file again.
			System.setProperty("com.peltalor.util.config.XMLPreferencesFactory.importPreferences", "");
		}
		if (settingsFile != null)
		{
			InputStream input = new FileInputStream(settingsFile);
			Preferences.importPreferences(input);
			input.close();
		}
	}
	
		/**
		 * Uses the same case-insensitive lookup, but in the config directory. Returns null for a
		 * node that is not a user-name node, or when that directory is missing.
		 */
		private File getOldUserProfile() throws Exception
	{
		File oldUserProfile = null;
		String userSettingsName = Config.userName + ".xml";
		if (isUserNameNode())
		{
			File configDir = Config.getConfigDirectory();

			if (configDir != null && configDir.isDirectory())
			{
				for (File userDir : configDir.listFiles())
				{
					String name = userDir.getName();
					if (userSettingsName.equalsIgnoreCase(name))
					{
						userSettingsName = name;
						break;
					}
				}

				oldUserProfile = new File(Config.getConfigDirectory(), userSettingsName);
			}
		}
		return oldUserProfile;
	}
	
	/**
	 * Copies in 1024-byte chunks; opening toFile with FileOutputStream truncates it first.
	 */
	private void copyFileToFile(File fromFile,File toFile) throws Exception
	{
		InputStream in = new FileInputStream(fromFile);
		OutputStream out = new FileOutputStream(toFile);

		byte[] buf = new byte[1024];
		int lenBuf = 0;
		while ((lenBuf = in.read(buf)) != -1)
		{
			out.write(buf, 0, lenBuf);
		}
		out.flush();
		out.close();
		in.close();
		
	}
	
	/**
	 * Per-user reading for the Config.isPTA() product. It runs only for a user-name node with a
	 * known user and GUI type 1 or 2; otherwise it returns without loading anything.
	 */
	private void readPTAUserPreferences() throws Exception
	{
		if (!isUserNameNode())
		{
			return;
		}
		
		if (Config.userName == null || (Config.getUserGui() != 1 && Config.getUserGui() != 2))
		{
			return;
		}
		
		String settingsFileNmae = Config.userName + ".xml";
		
		settingsFile = new File(Config.getUserProfileDir() ,settingsFileNmae);
		
		// When the import property is "true", the in-memory user node replaces the file contents.
		if (isImportedUserPrefAvailable())
		{
			// export the settings option while login successfully
			OutputStream out = new FileOutputStream(settingsFile);
			Config.getUserNode().exportSubtree(out);
			out.flush();
			out.close();
		}
		else
		{
			// A profile left in the config directory is moved into the user profile directory,
			// together with the user's "_prism" and "_bestx" files, but only if no new settings
			// file exists yet; each old file is deleted after it is copied.
			File oldUserProfile = getOldUserProfile();
			if (oldUserProfile != null && oldUserProfile.exists())
			{
				if (!settingsFile.exists())
				{
					settingsFile.createNewFile();
					copyFileToFile(oldUserProfile, settingsFile);
					oldUserProfile.delete();	
					
					//copy the ProMark order sets
					File oldPromarkOrderSetFile = new File(Config.getConfigDirectory() , Config.userName + "_prism.xml");
					if (oldPromarkOrderSetFile.exists())
					{
						File newPromarkOrdreSetFile = new File(Config.getUserProfileDir() , Config.userName + "_prism.xml");
						newPromarkOrdreSetFile.createNewFile();
						copyFileToFile(oldPromarkOrderSetFile, newPromarkOrdreSetFile);
						oldPromarkOrderSetFile.delete();
					}
					
					//copy the bestx parameters
					File oldAlgoParamFile = new File(Config.getConfigDirectory() , Config.userName + "_bestx.xml");
					if (oldAlgoParamFile.exists())
					{
						File newAlgoParamFile = new File(Config.getUserProfileDir() , Config.userName + "_bestx.xml");
						newAlgoParamFile.createNewFile();
						copyFileToFile(oldAlgoParamFile, newAlgoParamFile);
						oldAlgoParamFile.delete();
					}
						
				}
			}
			else
			{
				// With no old profile, a new file is seeded from the profile of the product
				// matching the GUI type, with its product node renamed, or else from the in-memory
				// user node.
				if (!settingsFile.exists())
				{
					settingsFile.createNewFile();
					if (Config.getUserGui() == 1 && Config.promarkUserProfile != null)
					{
						copyFileToFile(Config.promarkUserProfile, settingsFile);
						updateProductNodeNameToPTA(settingsFile);
					}
					else
					if (Config.getUserGui() == 2 && Config.jtraderUserProfile != null)
					{
						copyFileToFile(Config.jtraderUserProfile, settingsFile);
						updateProductNodeNameToPTA(settingsFile);
					}
					else
					{
						OutputStream out = new FileOutputStream(settingsFile);
						Config.getUserNode().exportSubtree(out);
						out.flush();
						out.close();
					}
				}	
			}
		}
		
		// Reached on every path that got past the early returns, so the settings file always
		// exists here.
		InputStream input = new FileInputStream(settingsFile);
		Preferences.importPreferences(input);
		input.close();
		
	}
	
	/**
	 * Rewrites the file line by line, replacing only the exact '<node name="...">' text for the
	 * two other product nodes. The result goes to a sibling "_temp" file, the original is deleted,
	 * and the temp file is renamed over it.
	 */
	private File updateProductNodeNameToPTA(File originalFile) throws Exception
	{
		String ptaNode = "<node name=\""+"pta"+"\">";
		String promarkNode = "<node name=\""+"promark"+"\">";
		String jtraderNode = "<node name=\""+"jtrader"+"\">";
		File tempFile = new File(originalFile.getParentFile(), originalFile.getName() + "_temp");
		BufferedReader reader = new BufferedReader(new FileReader(originalFile));
		BufferedWriter writer = new BufferedWriter(new FileWriter(tempFile));
		String currentLine = null;
		while ((currentLine = reader.readLine()) != null)
		{
			if (currentLine.indexOf(promarkNode) != -1)
			{
				currentLine = currentLine.replace(promarkNode, ptaNode);
			}
			
			if (currentLine.indexOf(jtraderNode) != -1)
			{
				currentLine = currentLine.replace(jtraderNode, ptaNode);
			}
			
			writer.write(currentLine);
			writer.newLine();
		}
		reader.close();
		writer.flush();
		writer.close();
		
		originalFile.delete();
		tempFile.renameTo(originalFile);
		
		return tempFile;
	}

	private boolean shouldCreateNewUserPreferences(File settingsFile)
	{
		// First login means no settings file exists yet.
		boolean isFirstLogin = settingsFile.exists() ? false : true;
		String importAttr = System.getProperty("com.peltalor.util.config.XMLPreferencesFactory.importPreferences", "");

		return isFirstLogin || importAttr.equalsIgnoreCase("true");
	}

	private boolean isImportedUserPrefAvailable()
	{
		String importAttr = System.getProperty("com.peltalor.util.config.XMLPreferencesFactory.importPreferences", "");
		return importAttr.equalsIgnoreCase("true");
	}

	private boolean isUserNameNode()
	{
		// Example: with product node "jtrader" and environment "env", a node at
		// "/jtrader/env/user/bob" qualifies, because its parent's path matches.
		String userNameNodePath = "/" + getProductNodeName() + "/" + Config.getEnvironmentNode() + "/" + "user";

		if (parent() != null && userNameNodePath.equals(parent().absolutePath()))
		{
			return true;
		}

		return false;
	}

	private boolean isUserNameParentNode()
	{
		// True only for the "user" node itself, which is the parent of the per-user nodes.
		String userNameParentNodePath = "/" + getProductNodeName() + "/" + Config.getEnvironmentNode() + "/" + "user";
		
		if (userNameParentNodePath.equals(this.absolutePath()))
		{
			return true;
		}
		return false;
	}

}
