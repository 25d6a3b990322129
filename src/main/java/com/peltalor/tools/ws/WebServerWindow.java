/*
 * Shows whether the web server singleton is running and how many clients are connected, with a
 * button that starts or stops it. The pane registers itself as a property change listener on the
 * server, and every event makes notifyManager rewrite the labels and the button text. Construction
 * throws WindowException when the tool's isVisibleByDefault is false, so no pane or listener
 * exists then. A pane that is built is locked, has dispose vetoed and reports itself as not
 * closeable.
 */
package com.peltalor.tools.ws;

import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.jwt.JWTWindowPane;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.swingext.LabelEditLayout;
import com.peltalor.swingext.desktop.WindowException;
import com.peltalor.tools.ws.webserver.ProMarkServer;
import com.peltalor.util.font.DisplayScaling;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Frame to show status of our server
 */
public class WebServerWindow extends JWTWindowPane implements PropertyChangeListener {
	
	public static final String COPYRIGHT = "Copyright (c) Example Corp 2000-2005";
	
	private static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	//check if the display is of a 4K virtual resolution and enable appropriate settings 
	private static boolean is4kDisplay = DisplayScaling.is4KDisplay();
	
	// change resolution dependent settings
	private static Dimension windowSize = is4kDisplay ? new Dimension(500, 300) : new Dimension(235, 140); 

	/** Server status label */
	private JLabel statusLabel;
	/** Connected clients label */
	private JLabel clientsLabel;
	/** start/stop Button */
	private JButton startButton;
	/** tool */
	private WebserverTool tool;

	public WebServerWindow() throws WindowException {
		// The tool is looked up in the toolbar model by TOOL_NAME. It is then handed this pane
		// through setWindow, so a later createWindow restores this pane and does not build a new
		// one.
		this((WebserverTool) ToolBarModel.getInstance().findTool(WebserverTool.TOOL_NAME));
		tool.setWindow(this);
	}
	
	/**
	 * {@inheritDoc}
	 * @param tradable the tradable being tested
	 * @return false - Contract and operations are not relevant 
	 */
	@Override
	protected boolean isTradableRelevant2(Tradable tradable) {
		return false;
	}

	public WebServerWindow(WebserverTool tool) throws WindowException {
		super();
		this.tool = tool;
		if (tool.isVisibleByDefault()) {
			updateFrame();
			// Registration follows updateFrame because notifyManager, run on every event, needs
			// the labels and button to exist.
			ProMarkServer.getInstance().addPropertyChangeListener(this);
			addToManager();
		} else {
			throw new WindowException("Excel Integraion is disabled.");
		}


		setLocked2(true);
		setDisposeVetoed(true);
	}

	/** {@inheritDoc} */
	@Override
	protected void init() {
		setTitle(bundle.getString("WebServerTitle"));
		String filename = bundle.getString("WebServer_image");
		setIcon2(ImageLoader.loadImage(WebServerWindow.class, filename));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isCloseable() {
		return false;
	}

	private void updateFrame() {
		statusLabel = new JLabel(bundle.getString("WebServerNotStarted"));
		clientsLabel = new JLabel(bundle.getString("WebServerNoClients"));
		startButton = new JButton(bundle.getString("WebServerStart"));
		// setAction configures the button from the action's properties, which can replace its
		// text, so the label is set again on the next line.
		startButton.setAction(new StartServerAction());
		startButton.setText(bundle.getString("WebServerStart"));

		JPanel labels = new JPanel();
		labels.setLayout(new LabelEditLayout());
		labels.add(statusLabel, bundle.getString("WebServerStatus"));
		labels.add(clientsLabel, bundle.getString("WebServerClientsConnected"));

		// panel for the Button
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(startButton);

		// This just formats the frame
		JPanel internalPanel = new JPanel(new BorderLayout());
		internalPanel.add(labels, BorderLayout.CENTER);
		internalPanel.add(buttonPanel, BorderLayout.SOUTH);

		this.setLayout(new FlowLayout());
		this.add(internalPanel);

		// The server may already be running when the pane is built, for example after loadState
		// restarted it, so the labels are filled from its current state. Without this they would
		// wait for the first event.
		notifyManager();
		// windowSize is fixed once at class load: 500 by 300 on a 4K display, otherwise 235 by
		// 140.
		setSize(windowSize); 
	}

	private void notifyManager() {
		int numClients = ProMarkServer.getInstance().getClientCount();
		// Zero clients has its own string. Any other count is put into the WebServerNumberClients
		// pattern as {0}, so 3 clients formats that pattern with 3.
		if (numClients == 0) {
			clientsLabel.setText(bundle.getString("WebServerNoClients"));
		} else {
			Object args[] = { Integer.valueOf(numClients) };
			clientsLabel.setText(MessageFormat.format(bundle
					.getString("WebServerNumberClients"), args));
		}
		if (ProMarkServer.getInstance().isRunning()) {
			statusLabel.setText(bundle.getString("WebServerRunning"));
			startButton.setText(bundle.getString("WebServerStop"));
		} else {
			statusLabel.setText(bundle.getString("WebServerNotStarted"));
			startButton.setText(bundle.getString("WebServerStart"));
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void show() {
		super.show();
	}

	class StartServerAction extends BasicAction {
		StartServerAction() {
			putValue(Action.SHORT_DESCRIPTION, bundle.getString("WebServerStart"));
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			// The choice uses the server's state at click time, not the button text. Starting goes
			// through the tool so it can build or refresh its solvers with the saved port and
			// login; stopping calls the server directly.
			if (ProMarkServer.getInstance().isRunning()) {
				ProMarkServer.getInstance().stop();
			} else {
				tool.startServer();				
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void propertyChange(PropertyChangeEvent e) {
		// Every event, whatever its property name, refreshes both labels and the button text.
		notifyManager();
	}

	@Override
	public String getHelpId() {
		return "ExcelIntegration";
	}
	
	@Override
	protected String getDefaultName() {
		return WebserverTool.TOOL_NAME;
	}	
}
