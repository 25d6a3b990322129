package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.ConnectionStateEvent;
import com.peltalor.api.Session;
import com.peltalor.api.SessionListener;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.swingext.ResourceIcon;

import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Provides a panel which is used to display the server status of the price server
 * and order server respectively.
 */
public class LinkStatusPanel extends JPanel implements SessionListener {
	/**
	 * Not final, so reloadBundle can swap it; icons loaded in the static block keep the old
	 * bundle.
	 */
	private static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.comp.component_resources");
	
	public static void reloadBundle() {
		bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.comp.component_resources");
	}

	/**
	 * Indexed by the connection state value returned from session.getState and getFeatureLevel;
	 * index 0 is never loaded and stays null.
	 */
	public static ResourceIcon[] linkImages = new ResourceIcon[7];
	static {
		linkImages[1] = ImageLoader.loadImageFromBundle(bundle, "OpenedLinkImage");
		linkImages[2] = ImageLoader.loadImageFromBundle(bundle, "ConnectingLinkImage");
		linkImages[3] = ImageLoader.loadImageFromBundle(bundle, "ConnectedLinkImage");
		linkImages[4] = ImageLoader.loadImageFromBundle(bundle, "ClosedLinkImage");
		linkImages[5] = ImageLoader.loadImageFromBundle(bundle, "FailedLinkImage");
		linkImages[6] = ImageLoader.loadImageFromBundle(bundle, "InvalidLinkImage");
	}

	private JLabel[] labels;
	private Session session;

	/**
	 * Creates a new link status panel for the given session.
	 *
	 * @param session the session to represent
	 */
	public LinkStatusPanel(Session session) {
		this.session = session;
		GroupLayout layout = new GroupLayout(this);
		setLayout(layout);

		// The label count is taken from getLastError plus one: one label for the server, and a
		// second only when the count exceeds 1.
		int linkCount = session.getLastError() + 1;
		labels = new JLabel[linkCount];

		// nothing has been opened yet.
		ResourceIcon closedImage = linkImages[4];
		labels[0] = new JLabel(bundle.getString("ServerText"), closedImage, SwingConstants.LEFT); //NON-NLS //$NON-NLS-2$
		add(labels[0]);

		// Build horizontal and vertical group for label
		GroupLayout.SequentialGroup hGroup = layout.createSequentialGroup();
		layout.setHorizontalGroup(hGroup);
		hGroup.addComponent(labels[0]);

		GroupLayout.ParallelGroup vGroup = layout.createParallelGroup(GroupLayout.Alignment.CENTER);
		layout.setVerticalGroup(vGroup);
		vGroup.addComponent(labels[0], 0, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE);

		// link 1
		if (linkCount > 1) {
			labels[1] = new JLabel(bundle.getString("PriceServerText"), closedImage, SwingConstants.LEFT); //NON-NLS
			add(labels[1]);
			hGroup.addGap(10);
			hGroup.addComponent(labels[1]);
			vGroup.addComponent(labels[1]);
		} // end if

		// This panel registers itself as a listener on the session.
		session.addOrderListener(this);
		updateIcons();
	} // LinkStatusPanel( Session )

	/**
	 * Creates a new link status panel for the given session.
	 *
	 * @param session the session to represent
	 * @param ticker label text for the server link
	 * @param market label text for the price server link
	 */
	public LinkStatusPanel(Session session, String ticker, String market) {
		this.session = session;
		GroupLayout layout = new GroupLayout(this);
		setLayout(layout);

		int linkCount = session.getLastError() + 1;
		labels = new JLabel[linkCount];

		// nothing has been opened yet.
		ResourceIcon closedImage = linkImages[4];
		labels[0] = new JLabel(ticker, closedImage, SwingConstants.LEFT); //NON-NLS //$NON-NLS-2$
		add(labels[0]);

		// Build horizontal and vertical group for label
		GroupLayout.SequentialGroup hGroup = layout.createSequentialGroup();
		layout.setHorizontalGroup(hGroup);
		hGroup.addComponent(labels[0]);

		GroupLayout.ParallelGroup vGroup = layout.createParallelGroup(GroupLayout.Alignment.CENTER);
		layout.setVerticalGroup(vGroup);
		vGroup.addComponent(labels[0], 0, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE);

		// link 1
		if (linkCount > 1) {
			labels[1] = new JLabel(market, closedImage, SwingConstants.LEFT); //NON-NLS
			add(labels[1]);
			hGroup.addGap(10);
			hGroup.addComponent(labels[1]);
			vGroup.addComponent(labels[1]);
		} // end if

		session.addOrderListener(this);
		updateIcons();
	}

	@Override
	public void stateChanged(ConnectionStateEvent evt) {
		// Icons are refreshed only for state-change events.
		if (evt.getSubCode() == 0) {
			updateIcons();
		}
	}

	@Override
	public void forcedLogout(String reason) {
	}

	private void updateIcons() {
		int lastError = session.getLastError();

		// get state of order socket
		int state = session.getState();
		ResourceIcon imageF = linkImages[state];

		// icon changed
		if (labels[0].getIcon() != imageF) {
			labels[0].setIcon(imageF);
		}

		// other sockets
		for (int i = 0; i < lastError && i + 1 < labels.length && labels[i + 1] != null; i++) {
			imageF = linkImages[session.getFeatureLevel(i)];
			if (labels[i + 1].getIcon() != imageF) {
				labels[i + 1].setIcon(imageF);
			}
		}
	}
} // LinkStatusPanel
