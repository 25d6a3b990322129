/*
 * A non-modal dialog with one check box per filter Action of a Grid. Clicking a box writes its
 * state into the action's boolean value, and syncCheckBoxes later copies the action values back
 * into the boxes on the event thread. Ok and closing the window both re-enable the launching
 * component and call grid.filterPopupEvent(). Clear sets every action false, resyncs the boxes and
 * repaints the grid. Every Action passed in must be a BasicAction, because the listeners cast to
 * it. The constructor builds, sizes and shows the dialog itself.
 */
package com.peltalor.generalgui.ui.filter;

import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.swingext.grid.Grid;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;

public class FilterOptionsPane extends JDialog {
	private static final long serialVersionUID = -4879848914827251700L;
	public static final String COPYRIGHT = "Copyright (c) Acme Software 2000-2005";
	/**
	 * Holds the same boxes, in the same order, as checkBoxPanel; rebuild empties both together.
	 */
	private ArrayList<JCheckBox> checkBoxes = new ArrayList<JCheckBox>();
	private JPanel checkBoxPanel = null;
	
	/**
	 * Dialog with one check box per filter action of the given grid.
	 */
	public FilterOptionsPane(final Grid grid, Frame frame, Action[] actions, Action clearAction, String title, final JComponent launchingComponent) {
		super(frame, title, false);
		
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Runs when the dialog is closed from its window frame, and does the same work as
				// Ok.
				launchingComponent.setEnabled(true);
				grid.filterPopupEvent();
			}
		});
		setLocationRelativeTo(grid);
		
		// With the row count fixed and columns 0, GridLayout adds columns as needed: 100 actions
		// give 5 rows of 20, and 101 give 10 rows of 11. With the vertical scrollbar off, overflow
		// scrolls horizontally.
		int rows = (actions.length <= 100) ? 5 : 10;
		
		checkBoxPanel = new JPanel(new GridLayout(rows, 0));
		
		JScrollPane sp = new JScrollPane(checkBoxPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		JPanel cp = new JPanel(new BorderLayout());
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		
		JButton okButton = new JButton("Ok", ImageLoader.getOkIcon());
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
				launchingComponent.setEnabled(true);
				grid.filterPopupEvent();
				dispose();
			}
		});
		
		// The button runs clearAction as well as the listener added below.
		JButton clearButton = new JButton(clearAction);
		
		buttonPanel.add(okButton);
		buttonPanel.add(clearButton);
		
		clearButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for (Iterator i = checkBoxes.iterator(); i.hasNext();) {
					final JCheckBox checkBox = (JCheckBox) i.next();
					((BasicAction) checkBox.getAction()).setBooleanValue(false);
				}
				// Resyncs the boxes so they show the cleared action values.
				syncCheckBoxes();
				grid.repaint();
			}
		});
		
		checkBoxPanel.setBorder(BorderFactory.createCompoundBorder(
				 BorderFactory.createEmptyBorder(10, 10, 10, 10),
				 BorderFactory.createBevelBorder(BevelBorder.RAISED)));
		addCheckBoxes(actions);
		
		getContentPane().add(cp);
		cp.add(sp, BorderLayout.CENTER);
		cp.add(buttonPanel, BorderLayout.SOUTH);
		pack();
		// The first pack yields real sizes; the width then becomes twice the button row's width
		// (150 gives 300) and the height grows by 20, and the second pack applies it.
		setPreferredSize(new Dimension((int)buttonPanel.getPreferredSize().getWidth()*2, (int)getPreferredSize().getHeight()+20));
		pack();
		// Runs after the constructor returns, because syncCheckBoxes queues its work.
		syncCheckBoxes();
		setVisible(true);
	}

	
	/**
	 * Replaces every box with one per new action; a null array leaves the dialog unchanged.
	 */
	protected void rebuild(Action[] actions) {
		if (actions != null) {
			checkBoxPanel.removeAll();
			checkBoxes.clear();
			addCheckBoxes(actions);
			pack();
		}
	}
	
	private void addCheckBoxes(Action[] actions) {
		for (int i = 0; i < actions.length; i++) {
			final JCheckBox checkBox = new JCheckBox(actions[i]);
			checkBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Copies the box's new selection into its BasicAction.
					JCheckBox src = (JCheckBox) e.getSource();
					((BasicAction) src.getAction()).setBooleanValue(src.isSelected());
				}
			});
			checkBoxes.add(checkBox);
			checkBoxPanel.add(checkBox);
		}
		checkBoxPanel.revalidate();
		checkBoxPanel.repaint();
	}
	
	private void syncCheckBoxes() {
		// Defers the copy to the event dispatch thread, after any pending events.
		SwingUtilities.invokeLater(new Runnable(){
			public void run() {
				for (Iterator i = checkBoxes.iterator(); i.hasNext();) {
					final JCheckBox checkBox = (JCheckBox) i.next();
					checkBox.setSelected(((BasicAction) checkBox.getAction()).getBooleanValue());
				}
			}});
	}
}
