/*
 * Keeps preferences in memory as a tree of nodes, each with its own key-value map and child map.
 * The root can hold a defaults URL and a user file URI. Sync reads the defaults and then the user
 * file into the tree, turning dotted keys into child nodes. Flush writes the whole subtree back to
 * the user file as flat dotted key=value lines, so the two formats match on a round trip.
 */
package com.peltalor.util.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.prefs.AbstractPreferences;
import java.util.prefs.BackingStoreException;

public class FilePreferences extends AbstractPreferences {

	private HashMap<String, String> valueMap = new HashMap<String, String>();
	private HashMap<String, FilePreferences> children = new HashMap<String, FilePreferences>();
	private FilePreferences parent;
	private URL systemURL;
	private URI userURL;
	@SuppressWarnings("unused")
	private boolean isDirecory;

	protected FilePreferences(FilePreferences parent, String name) {
		super(parent, name);
		this.parent = parent;
	}

	protected FilePreferences(FilePreferences parent, URL systemURL, URI userURL) {
		super(parent, "");
		this.parent = parent;
		this.systemURL = systemURL;
		this.userURL = userURL;
	}

	@Override
	protected void putSpi(String key, String value) {
		// A key such as "a.b.c" creates or reuses child "a", then its child "b", and stores "c"
		// there. A leading dot gives index 0, so the whole key is kept as a plain key in this
		// node.
		int nodeIdx = key.indexOf('.');
		if (nodeIdx > 0) {
			String firstKey = key.substring(0, nodeIdx);
			String rest = key.substring(nodeIdx + 1, key.length());
			FilePreferences child = children.get(firstKey);
			if (child == null) {
				child = new FilePreferences(this, firstKey);
				children.put(firstKey, child);
			}
			child.putSpi(rest, value);
		} else {
			valueMap.put(key, value);
		}
	}

	@Override
	protected String getSpi(String key) {
		return valueMap.get(key);
	}

	@Override
	protected void removeSpi(String key) {
		valueMap.remove(key);
	}

	@Override
	protected void removeNodeSpi() throws BackingStoreException {
		if (parent != null) {
			// Removes this node from its parent's map, and deletes the user file if this node has
			// one.
			parent.children.remove(this.name());
			if (this.userURL != null) {
				File userFile = new File(this.userURL);
				userFile.delete();
			}
		} else {
			throw new BackingStoreException("cannot remove root node " + this.name());
		}
	}

	protected void removeChild(String key) throws BackingStoreException {
		children.remove(key);
	}

	@Override
	protected String[] keysSpi() throws BackingStoreException {
		return valueMap.keySet().toArray(new String[valueMap.size()]);
	}

	@Override
	protected String[] childrenNamesSpi() throws BackingStoreException {
		return children.keySet().toArray(new String[children.size()]);
	}

	@Override
	protected AbstractPreferences childSpi(String name) {
		FilePreferences child = children.get(name);
		if (child == null) {
			child = new FilePreferences(this, name);
			children.put(name, child);
		}
		return child;
	}

	private void readFile(InputStream defaultStream) throws IOException {
		ResourceBundle defaults = new PropertyResourceBundle(defaultStream);
		Enumeration<String> keysEnum = defaults.getKeys();
		while (keysEnum.hasMoreElements()) {
			String key = keysEnum.nextElement();
			// putSpi splits dotted keys into nested nodes, and a repeated key overwrites the
			// earlier value in the map.
			this.putSpi(key, defaults.getString(key));
		}
	}

	@Override
	protected void syncSpi() throws BackingStoreException {
		try {
			// Defaults are read first and the user file second, so user values override defaults
			// with the same key. A missing defaults resource is skipped, and the user file is
			// still read.
			if (systemURL != null) {
				try {
					InputStream systemStream = systemURL.openStream();
					readFile(systemStream);
					systemStream.close();
				} catch (FileNotFoundException ex) {

				}
			}
			if (userURL != null) {
				InputStream userStream = new FileInputStream(new File(userURL));
				readFile(userStream);
				userStream.close();
			}
		} catch (FileNotFoundException ex) {

		} catch (IOException ex) {
			ex.printStackTrace();
			throw new BackingStoreException(ex);
		}
	}

	@Override
	protected void flushSpi() throws BackingStoreException {
		// Only nodes that have a user URI write anything. The write covers this node and every
		// descendant.
		if (userURL != null) {
			try {
				FileOutputStream fos = new FileOutputStream(new File(this.userURL));
				this.saveValues(fos, "");
				fos.flush();
				fos.close();
			} catch (Exception ex) {
				throw new BackingStoreException(ex);
			}
		}
	}

	protected void saveValues(FileOutputStream fos, String path) throws IOException {
		Iterator<String> keys = valueMap.keySet().iterator();
		while (keys.hasNext()) {
			String key = keys.next();
			String value = path + key + "=" + escapeValue(valueMap.get(key)) + "\n";
			System.out.println(value);
			fos.write(value.getBytes());
		}

		keys = children.keySet().iterator();
		while (keys.hasNext()) {
			String key = keys.next();
			FilePreferences child = children.get(key);
			// Each level adds its child name and a dot, so value "c" under children "a" then "b"
			// is written as "a.b.c=...".
			child.saveValues(fos, path + key + ".");
		}
	}

	private static String escapeValue(String value) {
		// Backslashes are doubled before line breaks become "\n" and "\r", so the new backslashes
		// are not doubled again. For example, a value with a real newline between "x" and "y" is
		// written as x\ny.
		return value.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r");
	}
}
