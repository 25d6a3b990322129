/*
 * Settings screen with two panels side by side. One holds check boxes that switch four named
 * message logs on or off, and the other holds a spinner for the maximum log file size. Each panel
 * follows the SettingsPanel cycle: load copies the current MessageLogger state into the widgets,
 * commit writes the widgets back, abort reloads, and resetToDefaults restores built-in values
 * without committing. The log panel keeps its labels current by polling the live loggers every
 * five seconds for their size text and full state.
 */
package com.peltalor.generalgui.dingostuff;

import com.peltalor.generalgui.ui.settings.SettingsPanel;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.util.dingo.MessageLogger;
import com.peltalor.util.dingo.NamedCount;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.text.DefaultFormatter;

import org.apache.log4j.Logger;

public class LogSettingsScreen extends SettingsScreen {

	private static final Logger logger = Logger.getLogger(LogSettingsScreen.class);
	private static final ResourceBundle bundle;

	static {
		// All labels and panel titles come from this bundle; a missing bundle or key throws
		// MissingResourceException while the class or a panel is being set up.
		bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	}

	/**
	 * Per-box defaults, used by load before stored states are applied and by resetToDefaults.
	 */
	private final static boolean DEFAULT_LOG_ENABLED_STATE_PROMARK = true;
	private static final boolean DEFAULT_LOG_ENABLED_STATE_PRICES = false;
	private static final boolean DEFAULT_LOG_ENABLED_STATE_STAS = true;
	private static final boolean DEFAULT_LOG_ENABLED_STATE_JAPI = true;

	public LogSettingsScreen() {
		SpringLayout sl = new SpringLayout();
		setLayout(sl);
		LogScreen logScreen = new LogScreen();
		add(logScreen);

		LogSizeScreen logSizeScreen = new LogSizeScreen();
		add(logSizeScreen);

		// Only the horizontal position is constrained: the size panel's west edge sits five pixels
		// right of the log panel's east edge.
		sl.putConstraint("West", logSizeScreen, 5, "East", logScreen);

		addPanel(logScreen);
		addPanel(logSizeScreen);
	}

	@Override
	public void init() {
	}

	private class LogScreen extends SettingsPanel {

		private final String PROMARK_LOGNAME = bundle.getString("PromarkLog");
		private final String PRICE_LOGNAME = bundle.getString("PriceLog");
		private final String STAS_LOGNAME = bundle.getString("StasLog");
		private final String JAPI_LOGNAME = bundle.getString("JapiLog");

		private JCheckBox promarkLogging = new JCheckBox(PROMARK_LOGNAME);
		private JCheckBox pricesLogging = new JCheckBox(PRICE_LOGNAME);
		private JCheckBox stasLogging = new JCheckBox(STAS_LOGNAME);
		private JCheckBox japiLogging = new JCheckBox(JAPI_LOGNAME);
		/**
		 * commit reuses these NamedCount objects, overwriting their counts and putting them back
		 * into the shared map; a count of 1 means enabled and 0 means disabled.
		 */
		private NamedCount promarkLog = new NamedCount("promark", DEFAULT_LOG_ENABLED_STATE_PROMARK ? 1 : 0);
		private NamedCount priceLog = new NamedCount("priceFeed", 1);
		private NamedCount stasLog = new NamedCount("stas", DEFAULT_LOG_ENABLED_STATE_STAS ? 1 : 0);
		private NamedCount japiLog = new NamedCount("japi", DEFAULT_LOG_ENABLED_STATE_JAPI ? 1 : 0);

		LogScreen() {

			setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
					bundle.getString("Logs")), BorderFactory.createEmptyBorder(0, 0, 0, 0)));

			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

			// periodically refresh the logger sizes and failure state
			new Timer(5000, new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// javax.swing.Timer fires this on the event dispatch thread every 5000 ms, so
					// the check box text and colour can be changed directly here.
					updateCheckBoxes();
				}
			}).start();

			add(promarkLogging);
			add(pricesLogging);
			add(stasLogging);
			add(japiLogging);
		}

		@Override
		public void load() {
			// getLogs maps log names to NamedCount entries, and each element is cast below, so an
			// element of any other type throws ClassCastException.
			Collection loggers = MessageLogger.getLogs().values();
			// Defaults are set first, so a log missing from the map keeps its default. For
			// example, if only stas is stored with count 0, stas is unchecked and the rest stay
			// promark on, prices off, japi on.
			promarkLogging.setSelected(DEFAULT_LOG_ENABLED_STATE_PROMARK);
			pricesLogging.setSelected(DEFAULT_LOG_ENABLED_STATE_PRICES);
			stasLogging.setSelected(DEFAULT_LOG_ENABLED_STATE_STAS);
			japiLogging.setSelected(DEFAULT_LOG_ENABLED_STATE_JAPI);

			for (Iterator iter = loggers.iterator(); iter.hasNext();) {

				NamedCount nc = (NamedCount) iter.next();

				// Only a count of exactly 1 checks a box, so a count of 2 unchecks it; names other
				// than the four known ones are ignored.
				if (nc.name.equals("priceFeed")) {
					pricesLogging.setSelected(nc.count == 1);
				} else if (nc.name.equals("stas")) {
					stasLogging.setSelected(nc.count == 1);
				} else if (nc.name.equals("promark")) {
					promarkLogging.setSelected(nc.count == 1);
				} else if (nc.name.equals("japi")) {
					japiLogging.setSelected(nc.count == 1);
				}

			}
			// Refreshes the labels now instead of waiting up to five seconds for the timer.
			updateCheckBoxes();
		}

		@Override
		public void commit() {
			Map loggers = MessageLogger.getLogs();
			// The shared map is emptied first, so after commit it holds exactly these four entries
			// and drops any other name it held.
			loggers.clear();
			promarkLog.count = promarkLogging.isSelected() ? 1 : 0;
			priceLog.count = pricesLogging.isSelected() ? 1 : 0;
			stasLog.count = stasLogging.isSelected() ? 1 : 0;
			japiLog.count = japiLogging.isSelected() ? 1 : 0;
			// The keys match the NamedCount names, so load finds the entries again by name.
			loggers.put("promark", promarkLog);
			loggers.put("priceFeed", priceLog);
			loggers.put("stas", stasLog);
			loggers.put("japi", japiLog);
			updateCheckBoxes();
		}

		@Override
		public void abort() {
			// Discards unsaved box changes by rereading the shared map.
			load();
		}

		@Override
		public void resetToDefaults(boolean global) {
			promarkLogging.setSelected(DEFAULT_LOG_ENABLED_STATE_PROMARK);
			pricesLogging.setSelected(DEFAULT_LOG_ENABLED_STATE_PRICES);
			stasLogging.setSelected(DEFAULT_LOG_ENABLED_STATE_STAS);
			japiLogging.setSelected(DEFAULT_LOG_ENABLED_STATE_JAPI);
		}

		/**
		 * Reads the map of live MessageLogger objects; a name
		 * missing from it leaves its box label and colour as they were.
		 */
		private void updateCheckBoxes() {
			// Unlike getLogs, which load and commit use, getLoggers holds MessageLogger instances,
			// looked up here by the same four names.
			Map loggers = MessageLogger.getLoggers();
			MessageLogger pricesLog = (MessageLogger) loggers.get("priceFeed");
			if (pricesLog != null) {
				pricesLogging.setText(PRICE_LOGNAME + " (" + pricesLog.getSizeText() + ")");
				// A full log turns its box red, otherwise black, so the colour goes back once the
				// log is no longer full.
				if (pricesLog.isFull()) {
					pricesLogging.setForeground(Color.RED);
				} else {
					pricesLogging.setForeground(Color.BLACK);
				}
			}
			MessageLogger stasLog = (MessageLogger) loggers.get("stas");
			if (stasLog != null) {
				stasLogging.setText(STAS_LOGNAME + " (" + stasLog.getSizeText() + ")");
				if (stasLog.isFull()) {
					stasLogging.setForeground(Color.RED);
				} else {
					stasLogging.setForeground(Color.BLACK);
				}
			}
			MessageLogger promarkLogger = (MessageLogger) loggers.get("promark");
			if (promarkLogger != null) {
				promarkLogging.setText(PROMARK_LOGNAME + " (" + promarkLogger.getSizeText() + ")");
				if (promarkLogger.isFull()) {
					promarkLogging.setForeground(Color.RED);
				} else {
					promarkLogging.setForeground(Color.BLACK);
				}
			}
			MessageLogger japiLogger = (MessageLogger) loggers.get("japi");
			if (japiLogger != null) {
				japiLogging.setText(JAPI_LOGNAME + " (" + japiLogger.getSizeText() + ")");
				if (japiLogger.isFull()) {
					japiLogging.setForeground(Color.RED);
				} else {
					japiLogging.setForeground(Color.BLACK);
				}
			}

		}
	}

	/**
	 * Default spinner value in the units taken by MessageLogger.setMaxLogSizeMb; used at
	 * construction and by resetToDefaults.
	 */
	private final static int DEFAULT_FILE_SIZE_LIMIT = 500;

	private class LogSizeScreen extends SettingsPanel {
		private JSpinner sizeSpinner;
		private SpinnerNumberModel model;

		LogSizeScreen() {
			setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
					bundle.getString("LogFileLimit")), BorderFactory.createEmptyBorder(0, 0, 0, 0)));
			JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
			top.add(new JLabel(bundle.getString("LogSizeMax")));
			// Range 0 to 9999 in steps of 1, starting at the default of 500.
			model = new SpinnerNumberModel(DEFAULT_FILE_SIZE_LIMIT, 0, 9999, 1);
			sizeSpinner = new JSpinner(model);
			top.add(sizeSpinner);
			// The editor's text field is narrowed to three columns and left aligned, and its
			// formatter is set to refuse edits that leave invalid text.
			JFormattedTextField tf = ((JSpinner.NumberEditor) sizeSpinner.getEditor()).getTextField();
			tf.setColumns(3);
			tf.setHorizontalAlignment(SwingConstants.LEFT);
			((DefaultFormatter) tf.getFormatter()).setAllowsInvalid(false);

			// Caps the spinner at its preferred size so a stretching layout does not widen it.
			sizeSpinner.setMaximumSize(sizeSpinner.getPreferredSize());

			add(top);
		}

		@Override
		public void abort() {
			load();
		}

		@Override
		public void commit() {
			MessageLogger.setMaxLogSizeMb(model.getNumber().intValue());
		}

		@Override
		public void load() {
			// Shows the limit MessageLogger currently holds, which may differ from the default
			// after an earlier commit.
			sizeSpinner.setValue(MessageLogger.getMaxLogSizeMb());

		}

		@Override
		public void resetToDefaults(boolean global) {
			// Only the spinner changes; the limit in MessageLogger stays until commit.
			sizeSpinner.setValue(DEFAULT_FILE_SIZE_LIMIT);
		}
	}

}
