/*
 * Shows a stateful message's text in a red-bordered panel whose Ok button acknowledges the
 * message, and fades the panel away once the message becomes inactive. The panel listens for
 * property changes on the message; each change rewrites the text and, in the NOT_ACTIVE state,
 * starts a timer that lowers the paint alpha until the panel removes itself from its parent.
 * dispose removes the listener added in the constructor.
 */
package com.peltalor.eetrader.ui.message;

import com.peltalor.util.Disposable;
import com.peltalor.util.StatefulMessage;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.Timer;

/**
 * The Class FadingMessagePanel.
 */
public class FadingMessagePanel extends JPanel implements Disposable,
		PropertyChangeListener {

	/** The message being displayed. */
	private StatefulMessage message;

	/** The message area. */
	private JTextArea messageArea;

	/**
	 * Instantiates a new fading message panel.
	 * 
	 * @param message
	 *            the message
	 */
	public FadingMessagePanel(StatefulMessage message) {
		this.message = message;
		setLayout(new BorderLayout());
		Font font;
		setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createLineBorder(Color.RED, 3), BorderFactory
				.createCompoundBorder(BorderFactory.createEmptyBorder(3, 3, 3,
						3), BorderFactory.createCompoundBorder(
						BorderFactory.createLineBorder(Color.RED),
						BorderFactory.createEmptyBorder(3, 3, 3, 3)))));
		messageArea = new JTextArea();
		font = new Font("Dialog", Font.BOLD, 16);
		messageArea.setFont(font);
		messageArea.setOpaque(false);
		messageArea.setEditable(false);
		final JButton button = new JButton("Ok");
		add(messageArea, BorderLayout.CENTER);
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(button);
		button.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Only tells the message; any resulting state change comes back through
				// propertyChange.
				FadingMessagePanel.this.message.acknowledge();
			}

		});
		add(buttonPanel, BorderLayout.SOUTH);
		this.message.addPropertyChangeListener(this);
		setOpaque(true);
		// Also starts the fade at once if the message is already inactive.
		refreshText();
	}

	/**
	 * Dispose.
	 * 
	 * @see com.peltalor.util.Disposable#dispose()
	 */
	public void dispose() {
		message.removePropertyChangeListener(this);
	}

	/**
	 * Property change.
	 * 
	 * @param evt
	 *            the evt
	 * 
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		refreshText();
	}

	/**
	 * Refresh text.
	 */
	private void refreshText() {
		messageArea.setText(message.getDisplayText());
		if (message.getState() == StatefulMessage.MessageState.NOT_ACTIVE)
			startFade();
	}

	public void paint(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		Composite c = g2d.getComposite();
		// All children are painted under this alpha so border, text and button fade together; the
		// saved composite is restored afterwards.
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
				alpha));

		super.paint(g);

		g2d.setComposite(c);
	}

	private float alpha = .95f;

	Timer fadeTimer = new Timer(50, new ActionListener() {

		public void actionPerformed(ActionEvent e) {
			// Each 50 ms tick keeps 60% of the opacity: .95, .57, .342, .205, .123, then .074,
			// which is below .1, so removal comes on the fifth tick, about a quarter second after
			// the start.
			alpha = alpha * .6f;
			// The parent is repainted so the area behind the translucent panel is redrawn too.
			getParent().repaint();
			if (alpha < .1f) {
				fadeTimer.stop();
				getParent().remove(FadingMessagePanel.this);
			}
		}

	});

	public void startFade() {
		fadeTimer.start();
	}

}
