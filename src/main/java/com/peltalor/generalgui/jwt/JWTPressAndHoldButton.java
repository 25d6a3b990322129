package com.peltalor.generalgui.jwt;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.Timer;
import javax.swing.UIManager;

/**
 * A custom button that is toggled when held is pressed for a certain
 * interval. The standard toggle is not allowed while the button is held.
 */
public class JWTPressAndHoldButton extends JToggleButton {
		
	private static final int DEFAULT_INTERVAL = 2000;
		
	private long pressStartTime = 0L;
	private int holdInterval = 2000;
	private Color holdColor = Color.green;
	/**
	 * Saved so the color set before a hold can be put back when the button is deselected.
	 */
	private Color originalBackground = this.getBackground();
	private boolean held = false;
	
	/**
	 * Construct a button with a placeholder label
	 */
	public JWTPressAndHoldButton() {
		// This constructor adds no mouse listener, so holding the button never selects it.
		super("Go Robin!");
	}
	
	/**
	 * Constuct a button with the specified label
	 * @param label the button label
	 */
	public JWTPressAndHoldButton(String label) {
		this(label, DEFAULT_INTERVAL);
	}
	
	/**
	 * Construct a press and hold button with the spcified label and interval
	 * @param label the button label
	 * @param interval amount of time the user must press the button to toggle
	 *	its state
	 */
	public JWTPressAndHoldButton(String label, int interval) {
		super(label);
		this.setHoldInterval(interval);
		this.addMouseListener(new ButtonMouseListener());
	}
	
	/**
	 * Constructor satisfies JToggleButton constructor
	 * @param action the <code>Action</code> instance
     * connected with this button
	 */
	public JWTPressAndHoldButton(AbstractAction action) {
		super(action);
		this.addMouseListener(new ButtonMouseListener());
	}
	
	/**
	 * Set the amount of time the user must press the
	 * button to toggle selection.
	 * @param holdInterval time in milliseconds.
	 */
	public void setHoldInterval(int holdInterval) {
		this.holdInterval = holdInterval;
	}
	
	/**
	 * Set the background color of button.
	 * @param col the color to set as the background
	 */
	@Override
	public void setBackground(Color col) {
		// Every external color change is remembered as the one to restore; the hold color skips
		// this through super.setBackground.
		originalBackground = col;
		super.setBackground(col);
	}
	
	/**
	 * Returns true if the button is currently selected.
	 * Pressing the button while selected will deselect the button.
	 * @return true if the button is currently selected
	 */
	@Override
	public boolean isSelected() {
		// Selection reflects only a completed hold, never the toggle model's state.
		return held;
	}
	
	/**
	 * Programmatically set the selection state of the button.
	 * @param selected true to select, false to deselect
	 */
	@Override
	public void setSelected(boolean selected) {
		this.held = selected;
		super.setSelected(selected);
		if(!held) {
			this.setBackground(originalBackground);
		}
	}
	
	/**
	 * A timer to invoke a method when the button press
	 * interval has been exceeded.  Checks to make sure
	 * the current press is the one that started the timer
	 * before the button state is changed.
	 */
	public class PressTimer implements ActionListener {
		
		private long startTime = 0L;
		
		public PressTimer(long time) {
			startTime = time;
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			// A timer whose press has since ended or been replaced finds a different stamp and
			// does nothing.
			if(pressStartTime == startTime) {
				JWTPressAndHoldButton.super.setBackground(holdColor);
				held = true;
			}
		}
		
	}
	
	/**
	 * A simple mouse adapter that polls for mouse pressess.
	 * The press is recored via a timestamp. A timer is fired off
	 * to invoke a method in the standard event queue based on the 
	 * interval specified by the user.  The timer will compare itself
	 * to the pressStartTime to be sure the current press is the one
	 * we're looking for.
	 */
	public class ButtonMouseListener extends MouseAdapter {
		
		@Override
		public void mousePressed(MouseEvent e) {
			if(isSelected()) {
				// Pressing a held button clears the hold, and a release before the interval then
				// deselects it.
				held = false;
			}
			// This millisecond stamp names the press; release and exit reset it to 0 so older
			// timers stop matching.
			pressStartTime = (new Date()).getTime();
			PressTimer timer = new PressTimer(pressStartTime);
			// A new one-shot timer starts on each press and is not cancelled; the stamp check
			// makes stale ones harmless.
			Timer t = new Timer(holdInterval, timer);
			t.setRepeats(false);
			t.start();
		}
		
		@Override
		public void mouseReleased(MouseEvent e) {
			/**
			 * The user let go of the button before the
			 * timer fired
			 */
			if(!held || (new Date()).getTime() < pressStartTime + holdInterval) {
				JWTPressAndHoldButton.this.setSelected(false);
				JWTPressAndHoldButton.this.setBackground(originalBackground);
				held = false;
			}
			pressStartTime = 0L;
		}
		
		@Override
		public void mouseExited(MouseEvent e) {
			// Leaving the button cancels the pending hold, because the timer no longer matches the
			// stamp.
			pressStartTime = 0L;
		}
		
	}
	
	public static void main(String[] args) {
		try {
			UIManager.setLookAndFeel("com.peltalor.generalgui.plaf.pats.PatLookAndFeel");
		} catch (Exception e) {
			System.out.println("Unable to load PATS Look & Feel: " + e.toString());
		}
		
		javax.swing.JFrame frame = new javax.swing.JFrame();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		javax.swing.JPanel panel = new javax.swing.JPanel(new java.awt.FlowLayout(FlowLayout.CENTER));
		panel.add(new JWTPressAndHoldButton("Last Price"));
		frame.setContentPane(panel);
		frame.setSize(200, 200);
		frame.setVisible(true);
	}
}
