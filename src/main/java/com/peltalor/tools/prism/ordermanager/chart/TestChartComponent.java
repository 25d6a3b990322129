/*
 * Opens a demo frame for the chart. A ChartPanel subclass renders Integer values, marks the
 * selected bar with a black frame and shows the last pressed index in the title. A plain JTable on
 * the same model sits under it in a split pane, and buttons add or delete columns. A background
 * thread, switched by the thread button's text, randomly adds columns and moves values up or down,
 * removing any column whose value drops below zero.
 */
package com.peltalor.tools.prism.ordermanager.chart;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

//-----------------------------------------------------------------------------------------------------------------------------------------------------
public class TestChartComponent {
	public static final String COPYRIGHT = "Copyright (c) Sample Vendor Corp 2000-2005";

	/**
	 * The thread button's text doubles as the run flag polled by the updater thread.
	 */
	private static final String START = "Start Thread";

	public static void main(String[] args) {
		final JFrame fm = new JFrame("Test Chart Table");
		ChartPanel b1 = new ChartPanel() {
			private static final long serialVersionUID = -1L;

			@Override
			public void updateBarComponent(BarComponent barComponent, Object value, boolean isSelected) {
				barComponent.setValue(((Integer) value).intValue());
				if (isSelected) {
					barComponent.setFillColor(Color.black);
				} else {
					// An unselected bar gets a frame in its own colour, which makes the frame
					// invisible, so only the selected bar shows the black frame.
					barComponent.setFillColor(barComponent.getBarColor());
				}
			}

			@Override
			protected void newIndexSelected(int index) {
				fm.setTitle("Test Chart Table [sel:" + index + "]");
			}
		};
		b1.setBorder(BorderFactory.createTitledBorder("Just Random Values "));

		final ChartTableModel dtm = b1.getChartTableModel();
		// A second view of the same model, showing values and names as a plain grid.
		JTable table = new JTable(dtm);
		fm.getContentPane().setLayout(new BorderLayout());
		final JSplitPane pane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, b1, new JScrollPane(table));
		fm.getContentPane().add(pane, "Center");

		final JButton btnAdd = new JButton("Add");
		final JButton btnDel0 = new JButton("Delete [0]");
		final JButton btnDel1 = new JButton("Delete [1]");
		final JButton btnDel2 = new JButton("Delete [2]");
		final JButton btnThread = new JButton("Start Thread");
		ActionListener o = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Object source = e.getSource();
				if (source == btnAdd) {
					// The name and value come from the current column count. For example, with 3
					// columns the new column is "col:3" with value 100 * (1 + 1) = 200.
					dtm.addColumn("col:" + dtm.getColumnCount(), new Integer(100 * (1 + dtm.getColumnCount() / 2)));
				}
				if (source == btnDel0) {
					dtm.removeColumnAt(0);
				}
				if (source == btnDel1) {
					dtm.removeColumnAt(1);
				}
				if (source == btnDel2) {
					dtm.removeColumnAt(2);
				}
				if (source == btnThread) {
					btnThread.setText(btnThread.getText().equals(START) ? "Stop Thread" : START);
				}
			}
		};
		btnAdd.addActionListener(o);
		btnDel0.addActionListener(o);
		btnDel1.addActionListener(o);
		btnDel2.addActionListener(o);
		btnThread.addActionListener(o);
		JPanel panel = new JPanel();
		panel.add(btnAdd);
		panel.add(btnDel0);
		panel.add(btnDel1);
		panel.add(btnDel2);
		panel.add(btnThread);
		fm.getContentPane().add(panel, "South");

		fm.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		fm.setSize(500, 500);
		fm.setVisible(true);
		// Set after the frame is visible, because a proportional divider location takes effect
		// only once the split pane is on screen and sized.
		pane.setDividerLocation(0.5);

		/* RUN */
		new Thread("Updater") {
			private final Random RANDOM = new Random();

			@Override
			public void run() {
				while (true) {
					// While stopped, the thread only checks the button once a second.
					if (btnThread.getText().equals(START)) {
						try {
							Thread.sleep(1000);
						} catch (Exception e) {
						}
						continue;
					}
					
					// About one pass in fifteen adds a column named "xxx" with value 20, so names
					// can repeat.
					if (RANDOM.nextInt(15) == 10) {
						dtm.addColumn("xxx", new Integer(20));
						try {
							Thread.sleep(10);
						} catch (Exception e) {
						}
					}
					if (dtm.getColumnCount() == 0) {
						continue;
					}
					// Picked, read and changed on the event thread, where the model adds and removes its
					// columns, so the column picked is still there when its value is read.
					try {
						SwingUtilities.invokeAndWait(new Runnable() {
							public void run() {
								if (dtm.getColumnCount() == 0) {
									return;
								}
								// Picks one existing column at random.
								int nextInt = RANDOM.nextInt(dtm.getColumnCount());
								if (dtm.getValueAt(0, nextInt) == null) {
									dtm.setValueAt(new Integer(RANDOM.nextInt(1000)), 0, nextInt);
								} else {
									// Moves the value by a random step from -25 to +25.
									int i = ((Integer) (dtm.getValueAt(0, nextInt))).intValue() + ((RANDOM.nextInt(51) - 25));
									if (i < 0) {
										dtm.removeColumnAt(nextInt);
										try {
											Thread.sleep(10);
										} catch (Exception e) {
										}
									} else {
										dtm.setValueAt(new Integer(i), 0, nextInt);
									}
								}
							}
						});
					} catch (Exception e) {
					}
					try {
						// Pauses between updates so the chart changes about ten times a second.
						Thread.sleep(100);
					} catch (Exception e) {
					}
				}
			}
		}.start();

	}
}
