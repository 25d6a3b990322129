package com.peltalor.eetrader.ui.message;

import com.peltalor.util.Disposable;
import com.peltalor.util.MessageCenter;
import com.peltalor.util.StatefulMessage;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Shows each stateful message posted to the message center as a fading panel in a window on top
 * of the screen, until the user acknowledges it.
 */
public class AlertManager implements ListDataListener {

	private static AlertManager instance;

	private final JWindow window;
	private final JPanel alertPanel;

	/**
	 * Starts showing alerts above the given application window; only the first call counts.
	 */
	public static synchronized void install(Window owner) {
		if (instance == null) {
			// Later calls are ignored even with a different owner. The window stays tied to the
			// first owner.
			instance = new AlertManager(owner);
		}
	}

	private AlertManager(Window owner) {
		window = new JWindow(owner);
		// Always on top keeps alerts visible above the application's other windows.
		window.setAlwaysOnTop(true);
		alertPanel = new JPanel();
		alertPanel.setLayout(new BoxLayout(alertPanel, BoxLayout.Y_AXIS));
		alertPanel.addContainerListener(new ContainerAdapter() {
			@Override
			public void componentRemoved(ContainerEvent e) {
				// A faded panel removes itself; the window goes away with the last one.
				if (e.getChild() instanceof Disposable) {
					((Disposable) e.getChild()).dispose();
				}
				if (alertPanel.getComponentCount() == 0) {
					window.setVisible(false);
				} else {
					// Repacking shrinks the window to the alerts that remain.
					showWindow();
				}
			}
		});
		window.getContentPane().add(alertPanel);
		// Registered once and never removed in this class.
		MessageCenter.getInstance().getMessages().addListDataListener(this);
	}

	/**
	 * Only additions create alerts. Removals and changes do nothing, so a panel stays until it
	 * removes itself.
	 */
	public void intervalAdded(ListDataEvent e) {
		ListModel messages = (ListModel) e.getSource();
		// index0 to index1 is an inclusive range, so a single added item runs once.
		for (int i = e.getIndex0(); i <= e.getIndex1(); i++) {
			Object message = messages.getElementAt(i);
			// NOT_ACTIVE messages are skipped. Each other stateful message gets its own panel.
			if (message instanceof StatefulMessage && ((StatefulMessage) message).getState() != StatefulMessage.MessageState.NOT_ACTIVE) {
				showAlert((StatefulMessage) message);
			}
		}
	}

	public void intervalRemoved(ListDataEvent e) {
	}

	public void contentsChanged(ListDataEvent e) {
	}

	private void showAlert(final StatefulMessage message) {
		// Panel and window changes are queued onto the event dispatch thread, as Swing requires.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				alertPanel.add(new FadingMessagePanel(message));
				showWindow();
			}
		});
	}

	/**
	 * Sizes the window to its alerts and centres it at the top of the screen.
	 */
	private void showWindow() {
		window.pack();
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// For example, a 1920-wide screen and a 400-wide window give x = 760, at the top edge.
		window.setLocation((screen.width - window.getWidth()) / 2, 0);
		window.setVisible(true);
	}
}
