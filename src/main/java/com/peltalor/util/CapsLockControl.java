package com.peltalor.util;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * A simple warning control to warn when Caps Lock is on.
 */

public class CapsLockControl extends JComponent implements Disposable
{
	//class member data

	boolean capsOn;

	private JLabel capsLabel = new CapsLabel();
	private JLabel label = capsLabel;

	private Timer timer;
	
	//constructor

	public CapsLockControl()
	{
		//set up UI

		setOpaque(false);
		setLayout(new FlowLayout(FlowLayout.LEFT));
		label.setVisible(false);
		add(label);
		
		//set up timer
		
		timer = new Timer(500, new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				refreshCapsState();
			}
		});
		timer.start();

		// Polling stops while the window is hidden, so it starts again each time the control shows.
		addHierarchyListener(new HierarchyListener()
		{
			public void hierarchyChanged(HierarchyEvent e)
			{
				if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && isShowing())
				{
					timer.start();
				}
			}
		});
	}
	
	private void disposeIfDetached() {
		if (getParent() == null) {
			dispose();
		}
		JRootPane rootPane = SwingUtilities.getRootPane(this);
		if (rootPane != null && 
			!rootPane.isShowing()) {
			dispose();
		}
		
	}

	//helpers

	private void refreshCapsState()
	{
		// The value is saved before polling so the repaint below runs only when the state really
		// changed.
		boolean newCapsOn = capsOn;

		// The timer polls the toolkit every 500 ms because Caps Lock changes made outside the
		// window raise no key event here.
		capsOn = Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_CAPS_LOCK);
		// Once the control has no parent or its root pane is hidden, the timer stops; it starts
		// again when the control is shown.
		disposeIfDetached();
		if (label != capsLabel &&
			capsOn)
		{
			EventQueue.invokeLater(new Runnable()
			{
				public void run()
				{
					label.setText("Caps");
		}
			});
		}

		// Changes only are acted on; without this the parent would be invalidated every 500 ms.
		if (newCapsOn == capsOn) return;

		if (label == capsLabel)
		{
			label.setVisible(capsOn);
		}

		// The label shows or hides without changing this component's bounds, so the parent must
		// re-lay out and repaint.
		Container parent = getParent();
		if (parent != null)
		{
			parent.invalidate();
			parent.repaint();
		}
	}

	//overridden methods

	public Dimension getPreferredSize()
	{
		Dimension dim = label.getPreferredSize();  

		// Ten pixels of padding around the label leave room for the flow layout gaps.
		dim.width += 10;
		dim.height += 10;

		return dim;
	}
	
	/**
	 * Only the poll timer is stopped; the component can stay in its container.
	 */
	public void dispose() {
		timer.stop();
	}

	/**
	 * A label that draws itself as a warning triangle.
	 * 
	 */
	private class CapsLabel extends JLabel
	{

		CapsLabel()
		{
			//set up UI

			setFont(new Font(Font.DIALOG, Font.BOLD, 7));
			setOpaque(false);
			setText("CAPS");
			setHorizontalAlignment(JLabel.CENTER);
			setVerticalAlignment(JLabel.BOTTOM);
			setForeground(Color.BLACK);

			setToolTipText("Warning, Caps Lock is on!");
		}		

		protected void paintComponent(Graphics g)
		{
			Graphics2D graphics = (Graphics2D)g;
			graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

			//fill the background

			Rectangle bounds = getBounds();

	   		// The triangle is drawn inside the label's own bounds: apex at top centre, corners one
	   		// pixel in from the bottom edges.
	   		Polygon polygon = new Polygon(new int[]{1, bounds.width/2, bounds.width-1}, new int[]{bounds.height-2, 1, bounds.height-1}, 3);

	   		graphics.setColor(Color.YELLOW);
	   		graphics.fillPolygon(polygon);
			graphics.setColor(Color.red);
	   		graphics.setStroke(new BasicStroke(2.0f));
			graphics.drawPolygon(polygon);

			// The text is painted after the triangle so it stays on top of the fill.
			super.paintComponent(g);
		}	

		public Dimension getPreferredSize()
		{
			Dimension dim = super.getPreferredSize();

			// The height is set to the width plus nothing, giving a near-square box so the
			// triangle is not flattened by a wide text.
			return new Dimension(dim.width + 10, dim.width);
		}	
	}
}
