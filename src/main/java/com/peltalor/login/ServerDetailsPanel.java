/*
 * Lets the user keep a list of login servers, pick one of them, and set SSL and the handshake
 * interval and timeout before logging in. The servers list holds each entry as a URL string, and
 * ServerTableModel shows only its host and port. addRow, removeRow and setValueAt change both the
 * list and the table, so a row index and a list index refer to the same server. buildUi reads the
 * preferences through loadServers, saveSettings writes them back under numbered keys, and Bus
 * events carrying startup parameters replace the list and lock editing. Every selection change or
 * finished edit goes through onServerChanged, so the LoginHandler can refresh its login action.
 */
package com.peltalor.login;

import com.peltalor.generalgui.branding.Branding;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.util.JnlpAwareProperties;
import com.peltalor.util.Utils;
import com.peltalor.util.config.Config;
import com.peltalor.util.demo.DemoContext;
import com.peltalor.util.font.DisplayScaling;
import com.peltalor.util.help.HelpAware;
import com.peltalor.util.interconnect.Bus;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Logger;

class ServerDetailsPanel extends JPanel implements HelpAware, ActionListener, ListSelectionListener {

	private static final long serialVersionUID = -8638907587749429541L;

	// constants
	public static final String ENABLE_ACTIONS = "ENABLE_SERVER_ACTIONS"; //$NON-NLS-1$

	// log4j facility
	private static Logger logger = Logger
		.getLogger(ServerDetailsPanel.class);

	// resources
	private static ResourceBundle systemBundle = ResourceBundle
		.getBundle("com.peltalor.generalgui.system"); //$NON-NLS-1$

	private static ResourceBundle bundle = ResourceBundle.getBundle(
		"com.peltalor.generalgui.ui.ui_resources" //$NON-NLS-1$
	);

	/**
	 * Rereads both bundles. Labels, titles and tooltips that were already built keep the text they
	 * were given.
	 */
	public static void reloadBundles() {
		systemBundle = ResourceBundle
			.getBundle("com.peltalor.generalgui.system"); //$NON-NLS-1$
		bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources"); //$NON-NLS-1$
	}

	// constants
	public static final String SERVER_NAMES_NODE = "servers"; //$NON-NLS-1$

	/**
	 * Evaluated once when the class loads, and used by buildUi to choose the table's preferred
	 * width.
	 */
	public static final boolean IS_4K_DISPLAY = DisplayScaling.is4KDisplay();

	// properties
	protected LoginHandler loginHandler;
	protected Preferences systemNode;
	protected Preferences loginNode;
	protected Preferences systemLoginNode;
	/**
	 * Holds the saved servers as keys "0", "1" and so on, each mapped to a URL string.
	 * saveSettings writes this layout and loadServers reads it.
	 */
	private Preferences loginServerNode;
	protected Preferences systemServersNode;
	/**
	 * Holds the URL form of each table row, in row order. It is the source for saving and for
	 * getSelectedServer.
	 */
	private List<String> servers = new LinkedList<>();
	/**
	 * Reused by getServerList on every call, so callers get the same list object with fresh
	 * content each time.
	 */
	private List<String> orderedServers = new LinkedList<>();

	// ui components
	private String selectedServer;
	private JTable serverTable;
	private ServerTableModel tableModel = new ServerTableModel();
	private AddServerAction addAction;
	private RemoveServerAction removeAction;
	private JCheckBox sslCheckBox;

	private static final boolean DEFAULT_SSL = false;

	// the SSL property
	private static final String SSL = "stasSsl"; //$NON-NLS-1$
	private static final String HANDSHAKE_INTERVAL_PROPERTY = "stasHandshakeInterval"; //$NON-NLS-1$
	private static final String HANDSHAKE_TIMEOUT_PROPERTY = "stasHandshakeTimeout"; //$NON-NLS-1$
	private JSpinner handshakeIntervalSpinner;
	private JSpinner handshakeTimeoutSpinner;

	/**
	 * The nodes must be set before buildUi runs, because buildUi reads the login node for the SSL
	 * and handshake values and loadServers reads the servers node.
	 */
	ServerDetailsPanel(LoginHandler loginHandler) {

		// setup
		this.loginHandler = loginHandler;

		// cache preference nodes
		this.systemNode = Config.getSystemNode();
		this.loginNode = Config.getLoginNode();
		this.systemLoginNode = systemNode.node("login"); //$NON-NLS-1$
		this.loginServerNode = loginNode.node(SERVER_NAMES_NODE);
		this.systemServersNode = systemLoginNode.node("servers"); //$NON-NLS-1$

		this.buildUi();
	}

	protected JTable getTable() {
		return serverTable;
	}

	protected void buildUi() {

		// setup
		this.setLayout(new BorderLayout());

		JPanel serversPanel = new JPanel(new BorderLayout());

		serversPanel.setBorder(
			BorderFactory
				.createTitledBorder(bundle.getString("Servers")) //$NON-NLS-1$
		);

		// build the actions panel
		// --------------------------------------------------------
		JPanel actionsPanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.LINE_END;
		c.weightx = 1.0f;
		c.gridx = 0;
		c.weighty = 0f;
		GuiUtils.setNoMargin(actionsPanel);

		addAction = new AddServerAction();
		addAction.addTo(actionsPanel, c);

		removeAction = new RemoveServerAction();
		c.gridy = 1;
		removeAction.addTo(actionsPanel, c);

		// add a spacer
		JLabel spacerLabel = new JLabel();
		c.gridy = 2;
		// The spacer takes all the spare vertical weight, so the two action buttons stay at the
		// top of the column.
		c.weighty = 1f;
		actionsPanel.add(spacerLabel, c);
		// --------------------------------------------------------

		serverTable = new JTable(tableModel) {

			private static final long serialVersionUID = 3717945664770213163L;

			// update the selected server once editing stops
			@Override
			public void editingStopped(ChangeEvent e) {
				// The edited value reaches setValueAt inside super.editingStopped. Calling
				// onServerChanged after it lets selectedServer pick up the rebuilt URL.
				super.editingStopped(e);
				onServerChanged();
			}
		};

		if (Utils.getAllowsBoldFonts()) {
			Font boldFont = serverTable.getFont().deriveFont(Font.BOLD);
			serverTable.setFont(boldFont);
		}
		serverTable.getTableHeader().setFont(serverTable.getFont());
		final int height = (int) serverTable.getTableHeader()
			.getPreferredSize().getHeight();
		// Rows get the header's height, which matches the chosen font because the header font was
		// set just above.
		serverTable.setRowHeight(height);

		// prevent clicking on cells
		serverTable.setCellSelectionEnabled(false);
		serverTable.setColumnSelectionAllowed(false);
		serverTable.setRowSelectionAllowed(true);
		serverTable
			.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// set the height based on 2 rows
		Dimension dim = new Dimension(
			(IS_4K_DISPLAY ? 400 : 150),
			(height * 2)
				+ (serverTable.getTableHeader()
					.getPreferredSize().height)
		);
		// The viewport shows two rows plus the header. For example, a 20-pixel header gives
		// 20*2+20 = 60 pixels of height, with a width of 150, or 400 on a 4K display.
		serverTable.setPreferredScrollableViewportSize(dim);

		// track selection changes
		serverTable.getSelectionModel().addListSelectionListener(this);

		// listen to enters and end edit on enter
		serverTable.registerKeyboardAction(this,
			KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false),
			JComponent.WHEN_FOCUSED);
		// Enter is bound on both press and release, so actionPerformed can end an edit on either
		// stroke.
		serverTable.registerKeyboardAction(this,
			KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true),
			JComponent.WHEN_FOCUSED);

		// add the components
		serversPanel.add(new JScrollPane(
			serverTable,
			JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
			JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), BorderLayout.WEST);

		serversPanel.add(actionsPanel, BorderLayout.CENTER);

		JPanel settingsPanel = new JPanel(new GridBagLayout());
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.LINE_START;
		c.gridx = 0;
		c.gridy = GridBagConstraints.RELATIVE;
		c.weighty = 0;
		c.insets = new Insets(0, 4, 0, 4);

		settingsPanel.setBorder(
			BorderFactory
				.createTitledBorder(
					bundle.getString("SettingsTitle")
				)
		);

		sslCheckBox = new JCheckBox();

		JLabel sslCheckBoxLabel = new JLabel(
			bundle.getString("SSLAuthentication")
		);

		sslCheckBox
			.setToolTipText(bundle.getString("AD_cert_tooltip")); //$NON-NLS-1$
		sslCheckBox.setEnabled(true);
		sslCheckBox.setMargin(new Insets(0, 0, 0, 0));

		// In demo mode the SSL row is left out of the settings panel, but the checkbox is still
		// created and is still read by isSslEnabled.
		if (DemoContext.INSTANCE.isDemo() == false) {
			c.weightx = 1;
			c.gridx = 0;
			settingsPanel.add(sslCheckBoxLabel, c);
			c.gridx = 1;
			c.insets = new Insets(0, 2, 0, 4);
			c.weightx = 0;
			settingsPanel.add(sslCheckBox, c);
			c.insets = new Insets(0, 4, 0, 4);
		}

		// SSL connectivity in the system bundle hides the choice, and isSslEnabled reports true
		// anyway. force-ssl shows the box locked on. Otherwise the stored preference decides, and
		// it is false when nothing is stored.
		if (isSslConnectivity()) {
			sslCheckBoxLabel.setVisible(false);
			sslCheckBox.setVisible(false);
		} else if (isForceSsl()) {
			sslCheckBox.setSelected(true);
			sslCheckBox.setEnabled(false);
		} else {
			sslCheckBox.setSelected(loginNode.getBoolean(
				SSL,
				DEFAULT_SSL
			));
		}

		c.fill = GridBagConstraints.NONE;
		handshakeIntervalSpinner = new JSpinner();
		// The stored preference comes first, then the branding value, whose default here is 5.
		// With nothing stored and no branding entry, the spinner starts at 5.
		int interval = loginNode.getInt(
			HANDSHAKE_INTERVAL_PROPERTY,
			Branding.getIntProperty(
				HANDSHAKE_INTERVAL_PROPERTY,
				5
			)
		);
		// The range runs from 0 to Integer.MAX_VALUE in steps of 1, so the spinner's value is an
		// Integer, which the getters cast to.
		SpinnerNumberModel spinnerModel = new SpinnerNumberModel(
			interval,
			0,
			Integer.MAX_VALUE,
			1
		);
		handshakeIntervalSpinner.setModel(spinnerModel);
		Dimension size = handshakeIntervalSpinner
			.getPreferredSize();
		// The width is fixed at 80, while the height keeps the spinner's own preferred value.
		size.width = 80;
		handshakeIntervalSpinner.setPreferredSize(size);

		JLabel handshakeIntervalLabel = new JLabel(
			bundle.getString("HandshakeInterval")
		); //$NON-NLS-1$
		c.weightx = 1;
		c.gridx = 0;
		settingsPanel.add(handshakeIntervalLabel, c);
		c.weightx = 0;
		c.gridx = 1;
		settingsPanel.add(handshakeIntervalSpinner, c);

		handshakeTimeoutSpinner = new JSpinner();
		// Uses the same lookup order as the interval, with 15 as the last fallback.
		int timeout = loginNode.getInt(
			HANDSHAKE_TIMEOUT_PROPERTY,
			Branding.getIntProperty(
				HANDSHAKE_TIMEOUT_PROPERTY,
				15
			)
		);
		spinnerModel = new SpinnerNumberModel(timeout, 0,
			Integer.MAX_VALUE, 1);
		handshakeTimeoutSpinner.setModel(spinnerModel);
		size = handshakeTimeoutSpinner.getPreferredSize();
		size.width = 80;
		handshakeTimeoutSpinner.setPreferredSize(size);

		JLabel handshakeTimeoutLabel = new JLabel(
			bundle.getString("HandshakeTimeout")
		); //$NON-NLS-1$
		c.weightx = 1;
		c.gridx = 0;
		settingsPanel
			.add(handshakeTimeoutLabel, c);
		c.weightx = 0;
		c.gridx = 1;
		settingsPanel.add(handshakeTimeoutSpinner, c);

		this.add(serversPanel, BorderLayout.CENTER);
		this.add(settingsPanel, BorderLayout.SOUTH);

		// Adding and removing are blocked whenever the login uses system configuration.
		// AddServerAction may also block adding through its last-row check.
		this.addAction.setEnableState(!loginHandler
			.isSystemConfiguration());
		this.removeAction.setEnableState(!loginHandler
			.isSystemConfiguration());

		// listen for startup parameter changes
		Bus.Listener l = new Bus.Listener() {
			@Override
			public void grab(Object key, Object value) {
				// A null value means startup parameters were withdrawn: the list is reloaded from
				// preferences and the buttons are re-enabled. A non-null value replaces the list
				// and disables both buttons.
				LoginHandler.StartupParamsContainer paramsContainer = (LoginHandler.StartupParamsContainer) value;
				boolean toEnable = paramsContainer == null;
				applyStartupParams(paramsContainer);
				addAction.setEnableState(toEnable);
				removeAction.setEnableState(toEnable);
			}
		};
		Bus.getInstance().addListener(
			"eventProperty", //$NON-NLS-1$
			l
		);

		// load server data
		loadServers();

		// This runs after loadServers, so the demo locks take effect last. The fixed selection
		// "DEMO:DEMO" parses to host DEMO and port DEMO, which hasValidServer accepts.
		if (DemoContext.INSTANCE.isDemo()) {
			serverTable.setEnabled(false);
			addAction.setEnableState(false);
			removeAction.setEnableState(false);
			selectedServer = "DEMO:DEMO"; //$NON-NLS-1$
		}

	}

	/**
	 * Returns true only for "on" or "true", in any case. The value is compared untrimmed, so "
	 * true " gives false.
	 */
	public boolean isForceSsl() {
		String config = JnlpAwareProperties
			.getProperty("force-ssl"); //$NON-NLS-1$
		if (config != null && config.trim().length() > 0) {
			if (config.equalsIgnoreCase("on") || config.equalsIgnoreCase("true")) { //$NON-NLS-1$ //$NON-NLS-2$
				return true;
			}
		}
		return false;
	}

	/**
	 * SSL connectivity counts as enabled even though the checkbox is hidden in that case.
	 */
	public boolean isSslEnabled() {
		return this.isSslConnectivity()
			|| sslCheckBox.isSelected();
	}

	public int getHandshakeTimeout() {
		return ((Integer) handshakeTimeoutSpinner.getValue())
			.intValue();
	}

	public int getHandshakeInterval() {
		return ((Integer) handshakeIntervalSpinner.getValue())
			.intValue();
	}

	// ---------------------------------------------------------------------
	// action methods
	// ---------------------------------------------------------------------
	void loadServers() {

		// The list is cleared first so servers removed from the preferences do not linger. The
		// table is then rebuilt from the new list below.
		servers.clear();
		Map<Integer, String> serversMap = new HashMap<>();

		// add servers if using a regular login
		try {

			// Saved servers are loaded only when the handler has no environment. Otherwise the
			// list stays empty.
			if (loginHandler.getEnvironment() == null) {

				String[] svs = loginServerNode.keys();
				String s;
				if (svs != null) {
					for (int i = 0; i < svs.length; i++) {
						// The keys are the indices that saveSettings wrote, and they are parsed as
						// integers to restore the saved order.
						serversMap
							.put(
								Integer
									.parseInt(svs[i]),
								loginServerNode
									.get(svs[i],
										null
									)
							);
					}
					// Reads indices 0 to size-1 only, so the keys must run from 0 without gaps, as
					// saveSettings writes them. For example, keys 0, 1 and 3 give size 3, index 2
					// is null, and the server stored under key 3 is not loaded. Null and duplicate
					// URLs are skipped.
					for (int i = 0; i < serversMap.size(); i++) {
						s = serversMap.get(
							i
						);
						if (s != null && !servers.contains(s)) {
							servers.add(s);
						}
					}
				}
			}

			// Must follow the list load so the rows match servers. It also resets the column
			// widths.
			tableModel.initTableModel();
			// The previously saved selection is restored only if selectServerRow finds it in the
			// list.
			selectedServer = loginNode
				.get(
					"server", //$NON-NLS-1$
					null
				);

			// ensure that the initial selected server is in
			// the table
			selectServerRow();

			// force-ssl overrides the stored value here as well.
			sslCheckBox
				.setSelected(isForceSsl() || loginNode
					.getBoolean(SSL, DEFAULT_SSL));

			handshakeIntervalSpinner.setValue(new Integer(loginNode
				.getInt(
					HANDSHAKE_INTERVAL_PROPERTY,
					Branding.getIntProperty(
						HANDSHAKE_INTERVAL_PROPERTY,
						5
					)
				)));
			handshakeTimeoutSpinner
				.setValue(new Integer(
					loginNode
						.getInt(
							HANDSHAKE_TIMEOUT_PROPERTY,
							Branding.getIntProperty(
								HANDSHAKE_TIMEOUT_PROPERTY,
								15
							)
						)));

		} catch (BackingStoreException e) {
			// On a preference failure, the table is rebuilt from whatever servers holds, and the
			// selection and the settings keep their previous values.
			tableModel.initTableModel();
			logger.error("error", e); //$NON-NLS-1$
		}

	}

	public boolean hasValidServer() {
		boolean isValid = false;

		// check the selected server
		if (selectedServer != null) {
			String[] server = parseServerUrl(selectedServer);
			String protocol = server[0];
			if (protocol == null) {
				protocol = "socket"; //$NON-NLS-1$
			}
			String host = server[1];
			String port = server[2];
			isValid = (host == null || host.trim()
				.equals("")) == false ? //$NON-NLS-1$
					(protocol.startsWith("http") // http may have null port
						? true
						: // socket protocol requires a port
						(port != null && !port.trim()
							.equals(""))) //$NON-NLS-1$
						: false;
		}

		return isValid;
	}

	/**
	 * Unlike onServerChanged, this does not consider system configuration, although
	 * AddServerAction still applies its last-row check. The SSL checkbox is left as it is.
	 */
	public void setControlsEnabled(boolean toEnable) {
		serverTable.setEnabled(toEnable);
		addAction.setEnableState(toEnable);
		removeAction.setEnableState(toEnable);
		handshakeIntervalSpinner.setEnabled(toEnable);
		handshakeTimeoutSpinner.setEnabled(toEnable);
	}

	/**
	 * In system configuration only the handshake values are written. The server list is neither
	 * cleared nor rewritten, and neither the selection nor SSL is stored.
	 */
	public void saveSettings() {

		// save the servers, the selected server and the
		// connection settings to the preferences node
		try {

			// if using startup parameters, then don't override
			// previously set values
			if (!loginHandler.isSystemConfiguration()) {
				this.loginServerNode.clear();
			}

			// Indices are assigned only to servers that are written, so blank rows leave no gap
			// and loadServers can read them back. For example, ["a", "", "b"] is stored as 0=a and
			// 1=b.
			int i = 0;
			String server;
			for (Iterator iterator = servers.iterator(); iterator
				.hasNext();) {
				server = (String) iterator.next();

				// don't add the blank row every user has
				if (!server.trim().equals("") //$NON-NLS-1$
					&& !loginHandler.isSystemConfiguration()) {
					loginServerNode
						.put(String.valueOf(i++), server);
				}
			}
			if (selectedServer != null
				&& !loginHandler.isSystemConfiguration()) {
				loginNode.put("server", //$NON-NLS-1$
					selectedServer);
			}
			if (!loginHandler.isSystemConfiguration()
				&& !isSslConnectivity()) {
				// SSL is not stored when the system bundle sets SSL connectivity, since the
				// checkbox is hidden in that case.
				loginNode.putBoolean(SSL, isSslEnabled());
			}
			loginNode.putInt(
				HANDSHAKE_INTERVAL_PROPERTY,
				getHandshakeInterval()
			);
			loginNode.putInt(
				HANDSHAKE_TIMEOUT_PROPERTY,
				getHandshakeTimeout()
			);

		} catch (BackingStoreException e) {
			// ignore
		}

	}

	// ---------------------------------------------------------------------
	// helper methods
	// ---------------------------------------------------------------------
	protected String getSelectedServer() {
		// The view row index is used directly as a list index, which holds because no row sorter
		// is set on the table.
		int rowToSelect = serverTable.getSelectedRow();
		String selectedServer = null;
		if (rowToSelect != -1) {
			selectedServer = servers.get(rowToSelect);
		}
		// handle the case where there are no servers, the user
		// adds one and fills it in, the user deletes that
		// server then adds one and doesn't fill it in then
		// selects a new server. The selected server is the
		// blank server and should be set to null
		if (selectedServer != null && selectedServer.equals("")) { //$NON-NLS-1$
			selectedServer = null;
		}
		return selectedServer;
	}

	/**
	 * Returns a copy of servers with the current selection moved to the front. For example, [a, b,
	 * c] with c selected gives [c, a, b]. With no selection, or with the first server already
	 * selected, the order is unchanged.
	 */
	protected List<String> getServerList() {

		this.orderedServers.clear();

		if (servers != null) {
			orderedServers.addAll(servers);
		}

		// rearrange the list so that the selected server is first
		String sel = getSelectedServer();
		if (orderedServers.indexOf(sel) > 0) {
			orderedServers.remove(sel);
			orderedServers.add(0, sel);
		}

		return orderedServers;
	}

	/**
	 * Selects the row of selectedServer, or clears the selection when selectedServer is null or
	 * not in the list.
	 */
	protected void selectServerRow() {
		int row = -1;
		if (selectedServer != null) {
			row = servers.indexOf(selectedServer);
		}
		if (row == -1) {
			serverTable.clearSelection();
		} else {

			// make sure that the selected row index is still
			// valid. If it isn't, then default to the first
			// row
			if (row >= serverTable.getRowCount()) {
				// Guards against the list and the table being out of step.
				row = 0;
			}

			serverTable.setRowSelectionInterval(row, row);
		}
	}

	// ---------------------------------------------------------------------
	// user interaction processing methods
	// ---------------------------------------------------------------------
	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Every selection change, including one made in code, refreshes selectedServer and the
		// login action state.
		onServerChanged();
	}

	// ---------------------------------------------------------------------
	// implementation of ActionListener
	// ---------------------------------------------------------------------
	@Override
	public void actionPerformed(ActionEvent e) {
		// stop cell editing when enter pressed
		if (e.getSource() == serverTable) {
			// Commits the edit so the typed value reaches setValueAt.
			if (serverTable.isEditing()) {
				serverTable.getCellEditor().stopCellEditing();
			}
		}
	}

	/**
	 * Called on selection changes and after each finished edit. The add action re-checks the last
	 * row here, so it turns on once the new row's column 1 is filled.
	 */
	protected void onServerChanged() {

		// enable/disable the add and delete buttons
		addAction.setEnableState(!loginHandler
			.isSystemConfiguration());
		removeAction.setEnableState(!loginHandler
			.isSystemConfiguration());

		selectedServer = getSelectedServer();

		// notify the client that the serverlist has changed
		loginHandler.updateLoginActionState();

	}

	// return: first element is protocol, second is
	// host, third is port, fourth is path
	protected String[] parseServerUrl(String url) {

		String[] result = new String[4];
		String protocol = null;
		String host = null;
		String port = null;
		String path = null;

		// the protocol
		int i = url.indexOf("://"); //$NON-NLS-1$
		if (i >= 0) {
			protocol = url.substring(0, i);
			url = url.substring(i + 3);
		}

		// path
		i = url.indexOf('/');
		if (i != -1) {
			if (i < url.length() - 1) {
				path = url.substring(i + 1);
			}
			url = url.substring(0, i);
		}

		// port
		i = url.indexOf(":"); //$NON-NLS-1$
		if (i != -1) {
			if (i < url.length() - 1) {
				port = url.substring(i + 1);
			}
			url = url.substring(0, i);
		}

		// host
		host = url;

		// build and return results
		result[0] = protocol;
		result[1] = host;
		result[2] = port;
		result[3] = path;

		return result;
	}

	protected class ServerTableModel extends DefaultTableModel {

		private static final long serialVersionUID = 7874314923387131051L;

		/**
		 * This is the same Vector handed to setDataVector, so clearing it here clears the model's
		 * rows.
		 */
		protected Vector data = new Vector();
		protected Vector<String> columnNames = new Vector<>(3);

		private ServerTableModel() {

			// add column names
			columnNames
				.add(bundle.getString("IPAddress")); //$NON-NLS-1$
			columnNames.add(bundle.getString("Port")); //$NON-NLS-1$

			// build the initial model
			setDataVector(data, columnNames);

		}

		/**
		 * Rebuilds the rows from servers, or a single DEMO row in demo mode. Each URL is split
		 * with parseServerUrl into the host and port columns, dropping the protocol and path.
		 * setDataVector recreates the table's columns, so the widths are set again after each
		 * rebuild, and serverTable must already exist.
		 */
		public void initTableModel() {
			data.clear();

			if (DemoContext.INSTANCE.isDemo()) {
				Vector row = new Vector(2);
				row.add("DEMO"); //$NON-NLS-1$
				row.add("DEMO"); //$NON-NLS-1$
				data.add(row);
			} else {
				int sz = servers.size();
				String s;
				String[] sr;
				for (int k = 0; k < sz; k++) {
					s = servers.get(k);
					sr = parseServerUrl(s);
					Vector row = new Vector(2);
					row.add(sr[1]);
					row.add(sr[2]);
					data.add(row);
				}
			}

			// rebuild the model
			setDataVector(data, columnNames);

			// setup the table layout
			ServerDetailsPanel.this.serverTable
				.getColumnModel().getColumn(0)
				.setPreferredWidth(100);

			ServerDetailsPanel.this.serverTable
				.getColumnModel().getColumn(1)
				.setPreferredWidth(50);
		}

		/**
		 * Adds <code>row</code> to the underlying data model.
		 * The row will have nulls added for each column in the
		 * model if <code>row.length</code> is less than the
		 * number of columns
		 * <p>
		 * Note that if <code>row.length</code> is greater than
		 * the number of columns in the model the extra data in
		 * the row is ignored.
		 *
		 * @see #insertRow
		 */
		@Override
		public void addRow(Object[] data) {
			// The array passed in is laid out as parseServerUrl gives it (protocol, host, port,
			// path); the table row holds its host and port.
			Vector row = new Vector(2);
			row.add(data[1]);
			row.add(data[2]);
			// servers gets the socket URL of the new row, so the list and the table stay the same
			// length.
			ServerDetailsPanel.this.servers
				.add(getExternalForm(row.toArray()));
			super.addRow(row);
		}

		@Override
		public void removeRow(int row) {
			// A row of -1, meaning no selection, is ignored. Both removals use the same index to
			// keep the list and the table aligned.
			if (row >= 0) {
				super.removeRow(row);
				ServerDetailsPanel.this.servers.remove(row);
			}
		}

		@Override
		public void setValueAt(Object aValue, int row,
				int column) {
			super.setValueAt(aValue, row, column);
			ServerDetailsPanel.this.servers.set(row,
				getExternalForm(row));
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			return ServerDetailsPanel.this.loginHandler
				.isSystemConfiguration() == false;
		}

		// construct a url for a specific row
		protected String getExternalForm(Object[] data) {
			String protocol = "socket"; //$NON-NLS-1$
			String host = (String) data[0];
			String port = (String) data[1];
			StringBuffer sb = new StringBuffer();
			if (protocol != null) {
				String trimmed = protocol.trim();
				if (trimmed.equals("") == false) { //$NON-NLS-1$
					sb.append(trimmed);
					sb.append("://"); //$NON-NLS-1$
				}
			}
			if (host != null) {
				String trimmed = host.trim();
				if (trimmed.equals("") == false) { //$NON-NLS-1$
					sb.append(trimmed);
				} else {
					sb.append("127.0.0.1"); //$NON-NLS-1$
				}
			}
			if (port != null) {
				String trimmed = port.trim();
				if (trimmed.equals("") == false) { //$NON-NLS-1$
					sb.append(":"); //$NON-NLS-1$
					sb.append(trimmed);
				}
			}
			return sb.toString();
		}

		protected String getExternalForm(int row) {
			return getExternalForm(((Vector) data
				.get(row)).toArray());
		}

	}

	protected class AddServerAction extends BasicAction {

		protected AddServerAction() {
			super(bundle.getString("AddServer"), null); //$NON-NLS-1$
			this.putValue(
				SMALL_ICON,
				ImageLoader
					.loadImageFromBundle(
						bundle,
						"InsertAfterRow_image" //$NON-NLS-1$
					)
			);
		}

		/**
		 * Adding is allowed only when the last row's column 1, which initTableModel fills with the
		 * port, is non-blank. An empty table allows adding whenever toEnable is true.
		 */
		public void setEnableState(boolean toEnable) {
			boolean allowAdd = toEnable;
			if (allowAdd && tableModel != null) {
				int rowCount = tableModel.getRowCount();
				if (rowCount > 0) {
					// only allow adding a row if the
					// last row is valid
					String host = (String) tableModel
						.getValueAt(rowCount - 1, 1);
					allowAdd = host != null
						&& host.trim().equals("") == false; //$NON-NLS-1$
				}
			}
			this.setEnabled(allowAdd);
		}

		@Override
		public void actionPerformed(ActionEvent e) {

			String protocol = null;
			int rowCount = tableModel.getRowCount();
			if (rowCount > 0) {
				protocol = (String) tableModel.getValueAt(
					rowCount - 1,
					0
				);
			} else {
				protocol = "socket"; //$NON-NLS-1$
			}

			// The new row gets an empty host and port.
			tableModel.addRow(new String[]{
				protocol,
				null,
				null,
				null
			});

			// select and start editing the host column on
			// the added row
			rowCount = tableModel.getRowCount();
			// The new row is the last one. Its first column is selected and put into editing so
			// the user can type the host at once.
			int row = rowCount - 1;
			serverTable.setRowSelectionInterval(row, row);
			serverTable.getColumnModel()
				.getSelectionModel()
				.setSelectionInterval(
					0,
					0
				);
			serverTable.requestFocus();
			serverTable.editCellAt(row, 0);

			// Enablement here depends only on system configuration.
			setEnabled(!loginHandler.isSystemConfiguration());

		}
	}

	protected class RemoveServerAction extends BasicAction {

		protected RemoveServerAction() {
			super(bundle.getString("RemoveServer"), null); // $NON-NLS-1$
			this.putValue(
				SMALL_ICON,
				ImageLoader
					.loadImageFromBundle(
						bundle,
						"DeleteRow_image" //$NON-NLS-1$
					)
			);
		}

		public void setEnableState(boolean toEnable) {
			this.setEnabled(toEnable);
		}

		@Override
		public void actionPerformed(ActionEvent e) {

			// Removal is refused in system configuration, even if the button happens to be
			// enabled.
			if (loginHandler.isSystemConfiguration()) {
				return;
			}

			// A pending edit is finished first so it is written to its own row before the indices
			// shift.
			if (serverTable.getCellEditor() != null) {
				serverTable.getCellEditor()
					.stopCellEditing();
			}

			int row = serverTable.getSelectedRow();
			tableModel.removeRow(row);

			// Selection moves to the row above, or to the new first row when row 0 was removed.
			// For example, removing row 2 selects row 1.
			if (row > 0) {
				serverTable.setRowSelectionInterval(row - 1,
					row - 1);
			} else if (serverTable.getRowCount() > 0) {
				serverTable.setRowSelectionInterval(0, 0);
			}
			addAction.setEnableState(!loginHandler
				.isSystemConfiguration());

		}
	}

	/**
	 * A non-null container replaces the list with its servers, dropping nulls and duplicates,
	 * selects the first row, and locks SSL to the given value. A null container reloads from
	 * preferences and unlocks SSL unless force-ssl is on.
	 */
	public void applyStartupParams(LoginHandler.StartupParamsContainer paramsContainer) {
		servers.clear();
		if (paramsContainer != null) {
			for (String s : paramsContainer.params.servers) {
				if (s != null && !servers.contains(s)) {
					servers.add(s);
				}
			}
			tableModel.initTableModel();
			if (tableModel.getRowCount() > 0) {
				serverTable.setRowSelectionInterval(0, 0);
			}
			sslCheckBox.setSelected(paramsContainer.params.ssl);
			sslCheckBox.setEnabled(false);
		} else {
			loadServers();
			sslCheckBox.setEnabled(!isForceSsl());
		}

	}

	/**
	 * Commits a pending cell edit so that servers holds the typed text before anything reads it.
	 */
	public void stopTableEditing() {
		if (serverTable.getCellEditor() != null) {
			serverTable.getCellEditor()
				.stopCellEditing();
		}
	}

	@Override
	public String getHelpId() {
		return "Login.ServerPanel"; //$NON-NLS-1$
	}

	/**
	 * Returns true when the system bundle's connectivity key equals "SSL" in any case. A missing
	 * key gives false.
	 */
	private boolean isSslConnectivity() {
		String propVal = null;
		if (systemBundle
			.containsKey("com.peltalor.generalgui.system.connectivity")) { //$NON-NLS-1$
			propVal = systemBundle
				.getString("com.peltalor.generalgui.system.connectivity"); //$NON-NLS-1$
		}
		if (propVal != null && propVal.equalsIgnoreCase("SSL")) { //$NON-NLS-1$
			return true;
		}

		return false;
	}
}
