/*
 * Shows a load-test dialog with a table over the supplied model in the centre, editable host and
 * port fields on top, and Start Test and Cancel buttons below. Host and port are copied from the
 * runner when the dialog is built and edited locally. They are written back to the runner only
 * when Start Test is pressed, just before it starts the sessions.
 */
package com.peltalor.api.japi.loadtest;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableModel;

public class ConnectionDialog extends JDialog {

	private TestRunner runner;
	private TableModel tableModel;
	private String ip;
	private int port;

	ConnectionDialog(TestRunner runner, TableModel model) {
		this.runner = runner;
		this.tableModel = model;
		// These are local copies, so edits in the fields do not reach the runner until Start Test
		// is pressed.
		this.ip = runner.getIp();
		this.port = runner.getPort();
		initLayout();
		setVisible(true);
		pack();
	}

	private void initLayout() {
		JScrollPane scrollPane = new JScrollPane();
		JTable table = new JTable(tableModel);

		scrollPane.setViewportView(table);

		getContentPane().add(scrollPane, BorderLayout.CENTER);
		getContentPane().add(createConnectionPanel(), BorderLayout.NORTH);
		getContentPane().add(createButtonPanel(), BorderLayout.SOUTH);
	}

	private Component createButtonPanel() {

		JPanel panel = new JPanel();
		JButton button = new JButton("Cancel");

		button.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Ends the whole JVM, not just the dialog.
				System.exit(0);

			}
		});

		JButton button1 = new JButton("Start Test");

		button1.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				// The edited values are pushed first because the runner builds each session
				// address from its own host and port.
				runner.setIp(ip);
				runner.setPort(port);
				runner.startSessions();
			}
		});

		panel.add(button1);
		panel.add(button);

		return panel;
	}

	private Component createConnectionPanel() {
		final JTextField ipField = new JTextField(15);
		final JTextField portField = new JTextField(6);
		JPanel panel = new JPanel();

		// A null host shows as the text "null".
		ipField.setText("" + ip);
		portField.setText("" + port);

		ipField.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {

				// Runs only when Enter is pressed in the field, so text typed without Enter is not
				// stored.
				ip = ipField.getText();
			}
		});

		portField.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {

				try {
					port = Integer.parseInt(portField.getText());
				} catch (NumberFormatException e) {
					// On text that is not an integer the field shows 0, but the stored port keeps
					// its previous value.
					portField.setText("0");
				}

			}
		});

		panel.add(ipField);
		panel.add(portField);

		return panel;
	}

}
