/*
 * Rewrites stored grid preferences. migrate walks the tree depth first until it meets a node named
 * tabs whose parent is quote.adaptor (both matched ignoring case), and does not descend below it.
 * There, migrateTicketNodes copies the ticket and pull all children into a grid child of every
 * other child of tabs, through the recursive migrateNode, then deletes the two sources. Errors are
 * logged, not rethrown.
 */
package com.peltalor.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;

import org.apache.log4j.Logger;

/**
 * Migrator for Grid preferences
 */
public class GridPreferencesMigrator implements PreferencesMigrator {
	
	private static final Logger LOGGER = Logger.getLogger(GridPreferencesMigrator.class);
	
	private static Map<String, String> nameDict = new HashMap<String, String>();
	static {
		nameDict.put("ticket", "grid");
		nameDict.put("twolinehq", "two-lines");
		nameDict.put("onelinehq", "one-line");
	}
	
	/**
	 * Maps old grid type names to the new ones
	 * @param oldName
	 * @return new name
	 */
	private static String mapNodeName(String oldName) {
		// Lookup ignores case, but a miss returns the name unchanged: TwoLineHQ becomes two-lines,
		// while Other stays Other.
		String newName = nameDict.get(oldName.toLowerCase());
		return newName == null ? oldName : newName;
	}
	
	/**
	 * copies the properties from the old node into the new one and makes a replacement of node name 
	 * like "ticket" to "grid" and so on
	 * @param oldNode
	 * @param newNode
	 */
	private void migrateNode(Preferences oldNode, Preferences newNode) {
		try {
			String[] keys = oldNode.keys();
			for (int i=0; i<keys.length; i++) {
				String key = keys[i];
				String oldValue = oldNode.get(key, null);
				// Key names pass through the mapping too, not only child node names; values are
				// copied as strings.
				newNode.put(mapNodeName(key), oldValue);
			}
			String[] childNames = oldNode.childrenNames();
			for (String name: childNames) {
				migrateNode(oldNode.node(name), newNode.node(mapNodeName(name)));
			}
		} catch (Throwable throwable) {
			LOGGER.error("migration error for node: " + newNode.name(), throwable);
		}
	}
	
	private void migrateTicketNodes(Preferences node) {
		Preferences ticketNode = null;
		Preferences pullAll = null; 
		List<Preferences> otherNodes = new ArrayList<Preferences>();
		try {
			String[] childNames = node.childrenNames();
			for (String name: childNames) {
				if (name.equalsIgnoreCase("ticket")) {
					ticketNode = node.node(name);
				} else if (name.equalsIgnoreCase("pull all")) {
					pullAll = node.node(name);
				} else {
					otherNodes.add(node.node(name));
				}
			}
			if (ticketNode != null) {
				for (Preferences otherNode: otherNodes) {
					migrateNode(ticketNode, otherNode.node("grid"));
				}
			}
			// Pull all is copied after ticket into the same grid nodes, so where both hold a key,
			// the pull all value is the one kept.
			if (pullAll != null) {
				for (Preferences otherNode: otherNodes) {
					migrateNode(pullAll, otherNode.node("grid"));
				}
			}
			// Removal waits until every sibling has received both copies.
			if (ticketNode != null) {
				ticketNode.removeNode();
			}
			if (pullAll != null) {
				pullAll.removeNode();
			}
		} catch (Throwable throwable) {
			LOGGER.error("migration error for node: " + node.name(), throwable);
		}
	}

	/* (non-Javadoc)
	 * @see com.peltalor.util.PreferencesMigrator#migrate(java.util.prefs.Preferences)
	 */
	public Preferences migrate(Preferences preferences) {
		if (preferences == null) {
			return null;
		}
		
		if (preferences.name().equalsIgnoreCase("tabs")) {
			if (preferences.parent().name().equalsIgnoreCase("quote.adaptor")) {
				migrateTicketNodes(preferences);
				return preferences;
			}
		}
		
		try {
			String[] childNames = preferences.childrenNames();
			for (String name: childNames) {
				migrate(preferences.node(name));
			}
			
		} catch (Throwable throwable) {
			LOGGER.error("migration error for node: " + preferences.name(), throwable);
		}
		return preferences;
	}

}
