/*
 * A help-enabled window that shows the audit log's text in a read-only text area. The text is
 * loaded when the window is built and again each time the refresh button is pressed. The window is
 * shown as soon as it is constructed.
 */
package com.peltalor.eetrader.ui.auditmanager;

import com.peltalor.generalgui.branding.Branding;
import com.peltalor.generalgui.ui.comp.HelpEnabledWindowPane;
import com.peltalor.util.audit.AuditLog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Window showing the audit trail written during this run of the application.
 */
public class AuditWindowPane extends HelpEnabledWindowPane {

	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	private JTextArea auditArea;

	public AuditWindowPane() {
		super();
		setTitle(bundle.getString("AuditWindowTitle"));
		setIcon2(Branding.getIconImage());

		// 25 rows by 80 columns set the preferred size, and the area stays read-only.
		auditArea = new JTextArea(25, 80);
		auditArea.setEditable(false);
		// The text is loaded before the area is added to the scroll pane, so the window opens with
		// content.
		refresh();

		JButton refreshButton = new JButton(bundle.getString("AuditRefresh"));
		refreshButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				refresh();
			}
		});
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(refreshButton);

		add(new JScrollPane(auditArea), BorderLayout.CENTER);
		add(buttonPanel, BorderLayout.SOUTH);
		setVisible(true);
	}

	private void refresh() {
		// The whole text is replaced by the log's current content on every refresh.
		auditArea.setText(AuditLog.getAuditContent());
		// Moving the caret to the end scrolls the pane to the newest entries.
		auditArea.setCaretPosition(auditArea.getDocument().getLength());
	}

	@Override
	protected void init() {
	}

	@Override
	public String getHelpId() {
		return "Audit";
	}
}
