package com.peltalor.generalgui.util;

import java.awt.Image;
import java.awt.TrayIcon;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JDialog;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * System tray icon that shows a Swing popup menu on the platform's popup trigger.
 * The menu is shown from a small undecorated dialog, which is hidden again when the menu closes.
 */
public class PTATrayIcon extends TrayIcon {

	private JPopupMenu popupMenu;

	private JDialog invoker;

	public PTATrayIcon(Image image, JPopupMenu popupMenu) {
		super(image);
		this.popupMenu = popupMenu;
		// The tiny always-on-top dialog is the visible component the Swing menu is shown from; the
		// listener below hides it again.
		invoker = new JDialog();
		invoker.setUndecorated(true);
		invoker.setAlwaysOnTop(true);
		invoker.setSize(1, 1);
		popupMenu.addPopupMenuListener(new PopupMenuListener() {
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
			}

			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				invoker.setVisible(false);
			}

			public void popupMenuCanceled(PopupMenuEvent e) {
				invoker.setVisible(false);
			}
		});
		addMouseListener(new PopupListener());
	}

	private void showPopup(MouseEvent e) {
		invoker.setLocation(e.getX(), e.getY());
		invoker.setVisible(true);
		// The menu opens at the dialog's origin, which was just moved to the event position.
		popupMenu.show(invoker.getContentPane(), 0, 0);
		invoker.toFront();
	}

	private class PopupListener extends MouseAdapter {
		/**
		 * The popup trigger comes on press on some platforms and on release on others, so both
		 * handlers check it.
		 */
		public void mousePressed(MouseEvent e) {
			if (e.isPopupTrigger()) {
				showPopup(e);
			}
		}

		public void mouseReleased(MouseEvent e) {
			if (e.isPopupTrigger()) {
				showPopup(e);
			}
		}
	}
}
