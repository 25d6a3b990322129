/*
 * Moves preference nodes found at configured paths: migrations maps a slash-separated source path
 * to a pair of a target path and an AfterMethod. migrate tries each source path against the given
 * node in the map's key iteration order. It returns the first non-null result of that pair's
 * nodeCreated, or null when no path matches.
 */
package com.peltalor.util;

import com.peltalor.util.pair.Pair;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.prefs.Preferences;

import org.apache.log4j.Logger;

/**
 * Migrates preferences value with given name to the path.
 *
 */
public class PathPreferencesMigrator 
	implements PreferencesMigrator {
	
	private static Logger logger = Logger.getLogger(PathPreferencesMigrator.class);
	
	private Map<String, Pair<String, AfterMethod>> migrations;

	/**
	 * Constructor
	 * @param migrations
	 */
	public PathPreferencesMigrator(Map<String, Pair<String, AfterMethod>> migrations) {
		this.migrations = migrations;
	}
	
	private Map<String, String[]> segmentCache = new HashMap<String, String[]>();
	/**
	 * Split arrays are cached per path string; StringTokenizer drops empty tokens, so a/b and
	 * /a//b/ both give [a, b].
	 */
	private String[] splitPath(String path) {
		String[] segments = segmentCache.get(path);
		if (segments == null) {
			StringTokenizer tokenizer = new StringTokenizer(path, "/");
			segments = new String[tokenizer.countTokens()];
			segmentCache.put(path, segments);
			for (int i=0, count=segments.length; i<count; i++) {
				segments[i] = tokenizer.nextToken();
			}
		}
		return segments;
	}

	private Preferences matchAndCreate(String path, Preferences node) {
		String[] segments = splitPath(path);
		if ((segments == null) || (segments.length==0)) {
			return null;
		}
		
		if (!node.name().equalsIgnoreCase(segments[segments.length-1])) {
			return null;
		}
		
		Preferences current = node.parent();
		
		int i = segments.length-2;
		// Walks up comparing names while ignoring case. For example, path a/b/c matches a node c
		// whose parent is b under a, and leaves current at the parent of a.
		while ((i>=0) && (current != null) && current.name().equalsIgnoreCase(segments[i])) {
			current = current.parent();
			i--;
		}
		
		if (i>=0) {
			return null;
		}

		String target = migrations.get(path).getFirst();
		String[] segmentsTarget = splitPath(target);
		// The target path is built downward from that ancestor, creating nodes as needed: with
		// target x/y it becomes current.node(x).node(y).
		Preferences targetNode = current;
		for (int j=0; j<segmentsTarget.length; j++) {
			targetNode = targetNode.node(segmentsTarget[j]);
		}
		
		return migrations.get(path).getSecond().nodeCreated(node, targetNode);
	}

	/* (non-Javadoc)
	 * @see com.peltalor.util.PreferencesMigrator#migrate(java.util.prefs.Preferences)
	 */
	public Preferences migrate(Preferences preferences) {
		Set<String> iter = migrations.keySet();
		for (String key: iter) {
			Preferences result = matchAndCreate(key, preferences);
			if (result != null) {
				return result;
			}
		}
		return null;
	}

}
