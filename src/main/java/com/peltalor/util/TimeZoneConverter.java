package com.peltalor.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;

import com.peltalor.util.config.Config;

/**
 * Knows the time zone in which the times sent for each exchange are given, and reads those
 * times in it. The times of the STAS server are in the zone of the entry "STAS"; an exchange
 * with no zone of its own, or whose zone is "STAS", uses that one. The zones are kept in the
 * system preferences and edited in the settings as a table of (exchange, zone) rows.
 */
public class TimeZoneConverter {

	private static final Logger logger = Logger.getLogger(TimeZoneConverter.class);

	public static final String STAS = "STAS";

	private static final String NODE_NAME = "timeZones";

	private static TimeZoneConverter instance;

	/** exchange name (upper case) to a zone ID, or to STAS */
	private final Map<String, String> zones = new TreeMap<String, String>();

	private TimeZoneConverter() {
		// Starts with only STAS, mapped to this machine's zone; loadTimeZones must be called to
		// use the saved zones.
		resetZones();
	}

	public static synchronized TimeZoneConverter getInstance() {
		if (instance == null)
			instance = new TimeZoneConverter();
		return instance;
	}

	/**
	 * Loads the zones saved in the preferences.
	 */
	public static void loadTimeZones() {
		getInstance().load();
	}

	private synchronized void load() {
		try {
			Preferences node = getNode();
			String[] keys = node.keys();
			// With nothing saved, the current zones are kept rather than emptied.
			if (keys.length == 0)
				return;
			zones.clear();
			for (String exchange : keys)
				zones.put(exchange, node.get(exchange, STAS));
			// STAS must always be present, because getTimeZone falls back on its entry for every
			// unknown exchange.
			if (!zones.containsKey(STAS))
				zones.put(STAS, TimeZone.getDefault().getID());
		} catch (BackingStoreException e) {
			logger.error("Unable to load time zones", e);
		}
	}

	private void resetZones() {
		zones.clear();
		zones.put(STAS, TimeZone.getDefault().getID());
	}

	private static Preferences getNode() {
		return Config.getSystemNode().node(NODE_NAME);
	}

	/**
	 * @return the zone the times of the exchange are given in
	 */
	public synchronized TimeZone getTimeZone(String exchange) {
		// Keys are upper-cased when saved from a table, and lookups upper-case too, so exchange
		// names match regardless of case.
		String zone = exchange == null ? null : zones.get(exchange.toUpperCase());
		if (zone == null || zone.equals(STAS))
			zone = zones.get(STAS);
		// TimeZone.getTimeZone gives GMT for an unknown ID.
		return TimeZone.getTimeZone(zone);
	}

	/**
	 * Reads a time sent for an exchange in the zone of that exchange.
	 */
	public Date parseDate(String exchange, DateFormat format, String text) throws ParseException {
		// The zone stays set on the caller's format after the call.
		format.setTimeZone(getTimeZone(exchange));
		return format.parse(text);
	}

	/**
	 * @return a table of the zones: the exchange name, then its TimeZone (or "STAS")
	 */
	public synchronized DefaultTableModel createTableModel() {
		DefaultTableModel model = new DefaultTableModel(new Object[] { "Exchange", "Time Zone" }, 0);
		for (Map.Entry<String, String> entry : zones.entrySet()) {
			// STAS rows hold the plain string and other rows a TimeZone. saveTimeZones stores any
			// value that is not a TimeZone as STAS.
			Object zone = entry.getValue().equals(STAS) ? STAS : TimeZone.getTimeZone(entry.getValue());
			model.addRow(new Object[] { entry.getKey(), zone });
		}
		return model;
	}

	/**
	 * Keeps and saves the zones of the table given (as made by createTableModel).
	 */
	public synchronized void saveTimeZones(TableModel model) {
		zones.clear();
		for (int row = 0; row < model.getRowCount(); row++) {
			Object exchange = model.getValueAt(row, 0);
			Object zone = model.getValueAt(row, 1);
			if (exchange == null)
				continue;
			zones.put(exchange.toString().toUpperCase(),
					zone instanceof TimeZone ? ((TimeZone) zone).getID() : STAS);
		}
		if (!zones.containsKey(STAS))
			zones.put(STAS, TimeZone.getDefault().getID());
		save();
	}

	/**
	 * Goes back to the zone of this machine for STAS and no zone for any exchange.
	 */
	public synchronized void resetTimeZones() {
		resetZones();
		save();
	}

	private void save() {
		try {
			Preferences node = getNode();
			// Cleared first so that exchanges removed from the table are also removed from the
			// preferences.
			node.clear();
			for (Map.Entry<String, String> entry : zones.entrySet())
				node.put(entry.getKey(), entry.getValue());
			node.flush();
		} catch (BackingStoreException e) {
			logger.error("Unable to save time zones", e);
		}
	}
}
