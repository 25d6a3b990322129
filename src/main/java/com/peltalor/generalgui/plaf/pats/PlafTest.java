/*
 * Demo panel that installs PatLookAndFeel by class name, then builds a menu bar, buttons, a text
 * field, a text area, an editor pane and a text pane so their delegates can be seen. main creates
 * the frame on the event dispatch thread.
 */
package com.peltalor.generalgui.plaf.pats;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class PlafTest extends JPanel
{
	/**
	 * Builds the test panel and installs its menu bar on the given frame.
	 */
	public PlafTest(JFrame root) {

        // The look and feel must be set before any component is created, because components take
        // their delegates when built. On failure a message is printed and the current look and
        // feel is kept.
        try {
            UIManager.setLookAndFeel("com.peltalor.generalgui.plaf.pats.PatLookAndFeel");
		} catch (Exception e) {
            System.out.println("Can't assign L&F: " + e.toString());
        }

		// The menu bar is built after the look and feel is set, so its menus and items get the new
		// delegates.
		root.setJMenuBar(createMenuBar());

		setLayout(new FlowLayout());

		// Test JButton
		ActionListener al = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The cast assumes that this listener is added only to JButtons.
				System.out.println("Name=" + ((JButton)e.getSource()).getText());
			}
		};

		JButton b = new JButton("Opaque");
		b.addActionListener(al);

		add(b);
		b = new JButton("Non-Opaque");
		b.setOpaque(false);
		b.addActionListener(al);
		add(b);
		b = new JButton("BUY");
		b.setFont(new Font("Dialog", Font.BOLD, 36));
		b.setForeground(Color.blue);
		// The fixed 200x100 size and 36-point bold font show the button shading on a large button.
		b.setPreferredSize(new Dimension(200, 100));
		b.addActionListener(al);
		add(b);

		// Test text field
		JTextField tf = new JTextField("JTextField");
		tf.setFont(new Font("Serif", Font.BOLD, 24));
		add(tf);

		// Test text fields
		JTextArea ta = new JTextArea("JTextArea");
		ta.setRows(5);
		ta.setFont(new Font("Serif", Font.BOLD, 24));
		// The scroll pane lets the 5 rows set by setRows size the text area.
		add(new JScrollPane(ta));

		JEditorPane ep = new JEditorPane();
		ep.setText("JEditorPane");
		ep.setFont(new Font("Serif", Font.BOLD, 24));
		ep.setSize(100, 100);
		add(ep);

		JTextPane tp = new JTextPane();
		tp.setText("JTextPane");
		tp.setFont(new Font("Serif", Font.BOLD, 24));
		tp.setSize(100, 100);
		add(tp);
	}

	private JMenuBar createMenuBar() {

		JMenuBar mb = new JMenuBar();

		JMenu m = new JMenu("File");
		m.add(new JMenuItem("Exit"));
		mb.add(m);

		m = new JMenu("Other");
		// These items exercise the check box and radio menu item delegates alongside the plain
		// items.
		m.add(new JCheckBoxMenuItem("Check Box"));
		m.add(new JRadioButtonMenuItem("RadioButton"));
		m.add(new JMenuItem("L&F Test 1"));
		m.add(new JMenuItem("L&F Test 2"));
		m.add(new JMenuItem("L&F Test 3"));
		m.add(new JMenuItem("L&F Test 4"));
		m.add(new JMenuItem("L&F Test 5"));
		mb.add(m);

		return mb;
	}

	public static void main(String[] args) {
		// Swing components are created and shown on the event dispatch thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame root = new JFrame();
				root.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				root.setContentPane(new PlafTest(root));
				root.setSize(500, 400);
				root.setVisible(true);
			}
		});
	}
}
