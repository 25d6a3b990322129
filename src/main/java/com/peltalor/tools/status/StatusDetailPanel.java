package com.peltalor.tools.status;

import com.peltalor.api.Order;
import com.peltalor.generalgui.branding.Branding;
import com.peltalor.generalgui.ui.comp.HelpEnabledWindowPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Detail window of one order: its history (one row per order info change) above its fills, both
 * in the eight-column layout of OrderHistoryTableModel and FillHistoryTableModel.
 */
public class StatusDetailPanel extends HelpEnabledWindowPane {

	/**
	 * Fixed once when the class loads. Later display changes do not resize new panels.
	 */
	public static final Dimension WINDOW_SIZE =
			IS_4K_DISPLAY ? new Dimension(1350, 750)
						  : new Dimension(550, 300);

	protected StatusDetailPanel(Order order, Component parent) {
		applySize(WINDOW_SIZE);
		setIcon2(Branding.getIconImage());
		setDocked(false);
		setLayout(new BorderLayout());
		setName("StatusDetail");

		// Two rows of equal height, with the history table above the fills table.
		JPanel tables = new JPanel(new GridLayout(2, 1));
		tables.add(new JScrollPane(new JTable(new OrderHistoryTableModel(order))));
		tables.add(new JScrollPane(new JTable(new FillHistoryTableModel(order))));
		add(tables, BorderLayout.CENTER);
		// Shown from the constructor, so the window is visible before a caller sets its title.
		setVisible(true);
	}

	public void setDetailTitle(String title) {
		setTitle(title);
	}

	protected void init() {
	}

	public String getHelpId() {
		return "StatusDetail";
	}
}
