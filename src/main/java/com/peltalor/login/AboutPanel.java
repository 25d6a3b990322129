/*
 * Shows a read-only summary of the version, build number, build JVM and runtime JVM, each as a
 * value label paired with a localized caption. The three build values are read once from the
 * system resource bundle when the class loads, and the runtime value comes from the java.version
 * system property. The constructor caches the user, system and login preference nodes and then
 * builds the panel, and actionPerformed does nothing.
 */
package com.peltalor.login;

import com.peltalor.swingext.LabelEditLayout;
import com.peltalor.util.config.Config;
import com.peltalor.util.help.HelpAware;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This panel displays information about the system including build number,
 * build JRE revision, runtime JRE revision, etc.
 */

@SuppressWarnings("serial")
class AboutPanel extends JPanel implements HelpAware, ActionListener {
	// class variables
	private static ResourceBundle systemBundle = ResourceBundle.getBundle("com.peltalor.generalgui.system");

	// constants
	public static final String VERSION_STRING =
	    systemBundle.getString("com.peltalor.generalgui.system.version");
	public static final String BUILD_STRING =
	    systemBundle.getString("com.peltalor.generalgui.system.buildnumber");
	public static final String BUILD_JVM_STRING =
	    systemBundle.getString("com.peltalor.generalgui.system.buildJVM");
	/**
	 * Unlike the three values above, which are fixed when the class loads, this one reports the
	 * JVM that is actually running the program.
	 */
	public static final String RUNTIME_JVM_STRING =
	    System.getProperty("java.version");

	// resources
	private static ResourceBundle bundle = ResourceBundle
	    .getBundle("com.peltalor.generalgui.ui.ui_resources");

	/**
	 * Replaces only the caption bundle, so captions on panels already built keep their old text
	 * and the version constants are not reread.
	 */
	public static void reloadBundles() {
		bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	}

	// properties
	protected Preferences userNode;
	protected Preferences systemNode;
	protected Preferences loginNode;
	protected LoginHandler loginHandler;

	/**
	 * The preference nodes are cached before buildPanel runs, although buildPanel itself does not
	 * read them.
	 */
	AboutPanel(LoginHandler loginHandler) {
		this.loginHandler = loginHandler;

		// cache the preferences nodes
		userNode = Config.getUserNode();
		systemNode = Config.getSystemNode();
		loginNode = Config.getLoginNode();

		buildPanel();
	}

	protected void buildPanel() {

		JPanel aboutPanel = new JPanel();
		// Each value label is added with its localized caption string as the layout constraint.
		aboutPanel.setLayout(new LabelEditLayout());

		String labelText = bundle.getString("Version");
		aboutPanel.add(new JLabel(VERSION_STRING), labelText);

		labelText = bundle.getString("Build");
		aboutPanel.add(new JLabel(BUILD_STRING), labelText);

		labelText = bundle.getString("BuildJVM");
		aboutPanel.add(new JLabel(BUILD_JVM_STRING), labelText);

		labelText = bundle.getString("RuntimeJVM");
		aboutPanel.add(new JLabel(RUNTIME_JVM_STRING), labelText);

		add(aboutPanel, BorderLayout.CENTER);

	}

	// help
	@Override
	public String getHelpId() {
		return "Login.AboutPanel";
	}

	// ---------------------------------------------------------------------
	// implementation of ActionListener
	// ---------------------------------------------------------------------
	@Override
	public void actionPerformed(ActionEvent e) {
	}
}
