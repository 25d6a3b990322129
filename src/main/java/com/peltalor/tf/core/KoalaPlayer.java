package com.peltalor.tf.core;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Shows a koala component in a window of its own, with a button that runs its test and shows the result.
 */
public final class KoalaPlayer {

	private KoalaPlayer() {
	}

	public static void execute(final KoalaComponent<?> component) {
		SwingUtilities.invokeLater(() -> {
			JFrame frame = new JFrame(component.getClass().getSimpleName());
			final JLabel result = new JLabel(" ");
			JButton testButton = new JButton("Test");
			testButton.addActionListener(e -> result.setText(play(component)));
			JPanel south = new JPanel(new BorderLayout(5, 0));
			south.add(testButton, BorderLayout.WEST);
			south.add(result, BorderLayout.CENTER);
			frame.getContentPane().add(component, BorderLayout.CENTER);
			frame.getContentPane().add(south, BorderLayout.SOUTH);
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.setSize(700, 600);
			frame.setVisible(true);
		});
	}

	/**
	 * Runs the component's test: its own answer, or the exception it throws.
	 */
	private static String play(KoalaComponent<?> component) {
		try {
			return component.test();
		} catch (Exception e) {
			return e.toString();
		}
	}
}
