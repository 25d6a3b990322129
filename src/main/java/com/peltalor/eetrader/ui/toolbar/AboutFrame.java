/*
 * Builds a modal, non-resizable about pane showing product, build and JVM details, the session's
 * server and price addresses with link-state icons, user, trading type and location, plus a
 * launch-page link, a link status panel and a close button. The constructor builds the layout
 * first, which fills serverLabels and priceLabels, and then sets the initial icons. Only
 * afterwards does it register a session listener whose state changes re-run the same two icon
 * updates. Version and build strings and the icon table are loaded once per class from resource
 * bundles.
 */
package com.peltalor.eetrader.ui.toolbar;

import com.peltalor.api.ConnectionStateEvent;
import com.peltalor.api.OrderOrigin;
import com.peltalor.api.PriceFeed;
import com.peltalor.api.Session;
import com.peltalor.api.SessionListener;
import com.peltalor.generalgui.branding.Branding;
import com.peltalor.generalgui.ui.ButtonUtils;
import com.peltalor.generalgui.ui.comp.HelpEnabledWindowPane;
import com.peltalor.generalgui.ui.comp.JNLPActivator;
import com.peltalor.generalgui.ui.comp.LinkStatusPanel;
import com.peltalor.generalgui.ui.comp.LogoPanel;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.swingext.LabelEditLayout;
import com.peltalor.swingext.ResourceIcon;
import com.peltalor.util.LocationProvider;
import com.peltalor.util.demo.DemoContext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;

/**
 * The "About" dialog
 */
public class AboutFrame extends HelpEnabledWindowPane {
	/**
	 * Filled by createDetailsPanel with one label per server or price address, in display order;
	 * the icon updaters index them by the session's port and by the price feed's current address
	 * index.
	 */
	JLabel priceLabels[], serverLabels[];
	private static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	private static final ResourceBundle comp_bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.comp.component_resources");
	private static ResourceBundle systemBundle = ResourceBundle.getBundle("com.peltalor.generalgui.system");
	private static JNLPActivator jnlpActivator = new JNLPActivator();
	
	/**
	 * Resolved once at class load; ResourceBundle.getString throws MissingResourceException if a
	 * key is absent, which would fail class initialization.
	 */
	private static String COPYRIGHT_STRING = systemBundle.getString("com.peltalor.generalgui.system.copyright");
	private static String VERSION_STRING = systemBundle.getString("com.peltalor.generalgui.system.version");
	private static String BUILD_STRING = systemBundle.getString("com.peltalor.generalgui.system.buildnumber");
	private static String BUILD_JVM_STRING = systemBundle.getString("com.peltalor.generalgui.system.buildJVM");
	private static String RUNTIME_JVM_STRING = System.getProperty("java.version");
	
	// link state icons, indexed by connection state
	private static ResourceIcon[] linkImages = new ResourceIcon[7];
	
	private JPanel detailsPanel;
	
	static {
		// Slot 0 is left null, so a state value of 0 clears the icon; states 1 to 6 map to these
		// images, and a state is only valid as an index from 0 to 6.
		linkImages[1] = ImageLoader.loadImageFromBundle(comp_bundle, "OpenedLinkImage");
		linkImages[2] = ImageLoader.loadImageFromBundle(comp_bundle, "ConnectingLinkImage");
		linkImages[3] = ImageLoader.loadImageFromBundle(comp_bundle, "ConnectedLinkImage");
		linkImages[4] = ImageLoader.loadImageFromBundle(comp_bundle, "ClosedLinkImage");
		linkImages[5] = ImageLoader.loadImageFromBundle(comp_bundle, "FailedLinkImage");
		linkImages[6] = ImageLoader.loadImageFromBundle(comp_bundle, "InvalidLinkImage");
	}
	
	public AboutFrame() {
		super();		
		
		// Must run before the listener is added below, because stateChanged uses the label arrays
		// that buildLayout creates.
		buildLayout();
		
		super.setTitle(bundle.getString("AboutMenuItem"));
		super.setModal(true);
		super.setDocked(false);
		super.setResizable2(false);
		super.setIcon2(Branding.getIconImage());
		
		SessionContext.getSessionContext().getSession().addOrderListener(new AppFrameSessionListener());
	}

	@Override
	public boolean isCloseable() {
		return false;
	}

	@Override
	public void init() {
	}

	private JPanel createDetailsPanel() {
		Session session = SessionContext.getSessionContext().getSession();

		JPanel box = new JPanel(new LabelEditLayout());

		box.add(new JLabel(Branding.getProductName()), bundle.getString("Product"));
		box.add(new JLabel(VERSION_STRING), bundle.getString("Version"));
		box.add(new JLabel(BUILD_STRING), bundle.getString("Build"));
		box.add(new JLabel(session.getServerTime()), bundle.getString("ApiSettingsName"));
		box.add(new JLabel(BUILD_JVM_STRING), bundle.getString("BuildJVM"));
		box.add(new JLabel(RUNTIME_JVM_STRING), bundle.getString("RuntimeJVM"));

		// trading server
		String[] servers = session.getAvailableServers();
		// With no servers, a single empty entry still produces one label, so serverLabels is never
		// empty and the heading row still appears.
		if (servers == null || servers.length == 0)
			servers = new String[] { "" };
		serverLabels = new JLabel[servers.length];
		String server_label = (servers.length == 1) ? bundle.getString("ServerAddress") : bundle.getString("ServerAddresses");
		for (int index = 0; index < servers.length; index++) {
			String parts[] = servers[index].split("//");
			serverLabels[index] = new JLabel(parts[parts.length-1]);
			serverLabels[index].setHorizontalTextPosition(JLabel.LEFT);
			box.add(serverLabels[index], server_label);
			// Only the first row carries the singular or plural heading; later rows get an empty
			// label so they line up as a continuation.
			server_label = "";
		}
		
		// price server
		String[] priceServers = session.getAccountNames();
		if (priceServers == null || priceServers.length == 0)
			priceServers = new String[] { " " };
		priceLabels = new JLabel[priceServers.length];
		// In demo mode the array is still sized, but its slots stay null and nothing is added;
		// notifyManager returns early in demo mode, so those slots are never read.
		if(!DemoContext.INSTANCE.isDemo()) {
			String label = (priceServers.length == 1) ? bundle.getString("PriceAddress") : bundle.getString("PriceAddresses");
			for (int index = 0; index < priceServers.length; index++) {
				priceLabels[index] = new JLabel(priceServers[index]);
				priceLabels[index].setHorizontalTextPosition(JLabel.LEFT);
				box.add(priceLabels[index], label);
				label = "";
			}
		}

		// User Name
		box.add(new JLabel(session.getUserName2()), bundle.getString("User"));
		
		if (session.isSecure())
			box.add(new JLabel(session.getVersion()), bundle.getString("UserID"));
		
		// trading type
		String type;
		// The session's risk manager value is compared with OrderOrigin.AUTOMATIC; null or any
		// other value reads as Manual.
		if (OrderOrigin.AUTOMATIC.equals(session.getRiskManager()))
			type = bundle.getString("TradeType.Automated");
		else
			type = bundle.getString("TradeType.Manual");			
		box.add(new JLabel(type), bundle.getString("TradeType") + ":");
		
		// location
		String[] location = LocationProvider.resolveLocation(session.getServerHost());
		// location[0] is always shown, so resolveLocation must return at least two entries; the
		// second row appears only when location[1] is non-empty.
		box.add(new JLabel(location[0]), bundle.getString("TraderLocation") + ":");
		if (location[1] != null && !"".equals(location[1]))
			box.add(new JLabel(location[1]), bundle.getString("CountryState") + ":");

		return box;
	}

	private JPanel createLogoPanel() {
		JPanel panel = new JPanel();
		panel.setOpaque(false);
		
		LogoPanel logo = new LogoPanel();
		JPanel logoPanel = new JPanel();
		logoPanel.add(logo);
		
		JLabel lblcopyright = new JLabel(COPYRIGHT_STRING);
		
		GroupLayout layout = new GroupLayout(panel);
		panel.setLayout(layout);		
		
		GroupLayout.ParallelGroup hParallel = layout.createParallelGroup(GroupLayout.Alignment.CENTER);
		hParallel.addComponent(logoPanel).addComponent(lblcopyright);		
		layout.setHorizontalGroup(layout.createSequentialGroup().addGroup(hParallel));
		
		GroupLayout.SequentialGroup vSeq = layout.createSequentialGroup();
		
		vSeq.addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER).
				addComponent(logoPanel));
		vSeq.addComponent(lblcopyright);		
		layout.setVerticalGroup(vSeq);
		
		return panel;
	}

	public void buildLayout() {
		JPanel panel = new JPanel(new BorderLayout(5, 5));
		panel.add(createLogoPanel(), BorderLayout.NORTH);
		// Kept in a field; the label arrays are set as a side effect of this call and must exist
		// before the icon updates at the end of buildLayout.
		detailsPanel = createDetailsPanel();
		panel.add(detailsPanel, BorderLayout.CENTER);
		panel.add(updateFrame(), BorderLayout.SOUTH);

		// add to our content pane
		setLayout(new BorderLayout());
		add(panel);

		// borders
		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		notifyManager();
		updateServerIcons();
		requestPack();
	}

		
	private JPanel updateFrame() {
		JPanel bottomPanel = new JPanel();
		bottomPanel.setOpaque(false);
		
		JButton launchPageButton = new JButton(bundle.getString("LaunchPageLink"));
		ButtonUtils.flatten(launchPageButton);
		launchPageButton.setForeground(Color.BLUE);
		String launchpage_url = jnlpActivator.getCodeBaseUrl();
		// Without a code base URL the button is disabled; the listener checks again at click time
		// before opening it.
		if (launchpage_url == null) {
			launchPageButton.setEnabled(false);
		}
		else {
			launchPageButton.setToolTipText(launchpage_url);
		}
		launchPageButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (jnlpActivator.getCodeBaseUrl() != null)
					jnlpActivator.openCodeBase();
			}
		});

		LinkStatusPanel status = new LinkStatusPanel(SessionContext.getSessionContext().getSession());
		status.setOpaque(false);
		
		JButton closeButton = new JButton(bundle.getString("AboutBoxClose"));		
		closeButton.setAlignmentX(CENTER_ALIGNMENT);
		closeButton.setFocusPainted(false);
		closeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				tryClose(true);
			}
		});
		
		bottomPanel.setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridy = 0;
		constraints.gridx = 0;
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.insets = new Insets(2,2,2,2);
		
		bottomPanel.add(launchPageButton, constraints);
		// The launch link, status panel and close button are stacked in one centred column by
		// bumping gridy while gridx stays 0.
		constraints.gridy++;
		bottomPanel.add(status, constraints);
		constraints.gridy++;
		bottomPanel.add(closeButton, constraints);

		return bottomPanel;
	}

	/**
	 * Registered on the session by the constructor; each connection state change refreshes both
	 * the price icons and the server icons, and a forced logout is ignored.
	 */
	public class AppFrameSessionListener implements SessionListener {
		@Override
		public void stateChanged(ConnectionStateEvent evt) {
			notifyManager();
			updateServerIcons();
		}

		@Override
		public void forcedLogout(String reason) {
		}

	}

	private void updateServerIcons() {
		Session session = SessionContext.getSessionContext().getSession();
		// Only the label whose index equals session.getPort() gets the state icon and all others
		// are cleared; for example, port 1 with state 3 puts linkImages[3] on serverLabels[1].
		int state = session.getState();
		for (int index = 0; index < serverLabels.length; index++) {
			ResourceIcon icon = null;
			if (index == session.getPort())
				icon = linkImages[state];
			serverLabels[index].setIcon(icon);
		}
	}

	@Override
	public String getHelpId() {
		return "AboutWindow";
	}

	/**
	 * Drags the pane by the point where it was grabbed: mousePressed records the press offset in
	 * pane coordinates, and mouseDragged subtracts it, converts to screen coordinates and moves
	 * the pane there, so the grab point stays under the cursor.
	 */
	private class MotionListener extends MouseMotionAdapter implements MouseInputListener {
		int xOffset, yOffset;

		@Override
		public void mouseDragged(MouseEvent e) {
			Point p = e.getPoint();
			p.x -= xOffset;
			p.y -= yOffset;
			SwingUtilities.convertPointToScreen(p, (Component) e.getSource());

			AboutFrame.this.setLocation(p);
		}

		@Override
		public void mouseClicked(MouseEvent e) {

		}

		@Override
		public void mousePressed(MouseEvent e) {
			// Converted to pane coordinates so that the offset is measured from the pane's corner,
			// not from the child component that received the press.
			e = SwingUtilities.convertMouseEvent((Component) e.getSource(), e, AboutFrame.this);
			xOffset = e.getX();
			yOffset = e.getY();
		}

		@Override
		public void mouseReleased(MouseEvent e) {
		}

		@Override
		public void mouseEntered(MouseEvent e) {
		}

		@Override
		public void mouseExited(MouseEvent e) {
		}

	}

	private void notifyManager() {
		PriceFeed pf = SessionContext.getSessionContext().getSession().getPriceFeed();
		// Skipped when there is no price feed or in demo mode; in demo mode priceLabels holds only
		// null slots.
		if (pf == null || DemoContext.INSTANCE.isDemo()) {
			return;
		}
		int state = pf.getLinkState();
		for (int index = 0; index < priceLabels.length; index++) {
			ResourceIcon icon = null;
			// Same scheme as updateServerIcons, with the feed's current address index selecting
			// the single label that gets the icon.
			if (index == pf.getCurrentAddressIndex())
				icon = linkImages[state];
			priceLabels[index].setIcon(icon);
		}
	}

}
