/*
 * Builds a grid of toggle buttons from a list of filter strings, skipping blank ones, and
 * preselects the one equal to the chosen filter. Each click reaches the caller's listener with the
 * filter text as its action command. The list is kept by reference, so refresh rebuilds the grid
 * from its current contents, replaces the old panel and repacks.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.swingext.desktop.BaseDialog;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * This popup dialog creates a number of buttons - one for each filter value
 * in the passed in List. It allows one filter to be selected.
 */
public class PositionFilterPopupDlg extends BaseDialog {
	
	private ActionListener actionListener;
	/**
	 * Held as passed in; refresh reads whatever the list holds at that time.
	 */
	private List<String> filters;
	private JPanel buttonPanel;
	private ButtonGroup buttonGroup;
	private List<AbstractButton> buttons;
	/**
	 * Empty string from the shorter constructors, which matches no button since blank entries are
	 * skipped.
	 */
	private String selectedFilter;
	
	public PositionFilterPopupDlg(JFrame parentFrm, ActionListener actionListener,
			List<String> filterList) {
		this(parentFrm, actionListener, "", filterList);
	}
	
	public PositionFilterPopupDlg(JDialog parentDlg, ActionListener actionListener,
			List<String> filterList) {
		this(parentDlg, actionListener, "", filterList);
	}
	
	public PositionFilterPopupDlg(JFrame parentFrm, ActionListener actionListener,
			String selectedFilter, List<String> filterList) {
		super(parentFrm);
		setUp(actionListener, selectedFilter, filterList);
	}
	
	public PositionFilterPopupDlg(JDialog parentDlg, ActionListener actionListener,
			String selectedFilter, List<String> filterList) {
		super(parentDlg);
		setUp(actionListener, selectedFilter, filterList);
	}
	
	private void setUp(ActionListener actionListener, String selectedFilter,
			List<String> filterList) {
		this.actionListener = actionListener;
		this.selectedFilter = selectedFilter;
		filters = filterList;
		buildButtons();
	}
	
	/**
	 * The old panel is removed from the content pane before the new one is built.
	 */
	public void refresh() {
		if (buttonPanel != null) {
			this.remove(buttonPanel);
		}
		buttonPanel = null;
		buildButtons();
		pack();
	}
	
	protected void init() {
	}
	
	public void dispose() {
		super.dispose();
	}
	
	protected void buildButtons() {
		Container contentPane = getContentPane();
		if (filters == null) return;
		// Columns follow the parity of size minus one: 5 filters give 4, so two columns; 4 filters
		// give 3, so three. Blank entries still count here.
		int numTime = filters.size() - 1;
		int cols = 3;
		if (numTime % 2 == 0) {
			cols = 2;
		}
		buttonPanel = new JPanel(new GridLayout(0, cols));
		buttons = new ArrayList<AbstractButton>(filters.size());
		buttonGroup = new ButtonGroup();
		for(int j = 0; j < filters.size(); j++) {
			String time = filters.get(j);
			AbstractButton button = new JToggleButton(time);
			// A null or blank entry is skipped after its button is made, so it gets no place in
			// the panel, the group or buttons.
			if (time == null || time.trim().length() == 0) continue;
			buttonPanel.add(button);
			buttonGroup.add(button);
			// If the filter occurs more than once, the last matching button ends up selected.
			if (selectedFilter != null && selectedFilter.equals(time)) {
				buttonGroup.clearSelection();
				button.setSelected(true);
			}
			button.setActionCommand(time);
			button.addActionListener(actionListener);
			button.setFocusable(false);
			buttons.add(button);
		}
		// The constructors do not pack; only refresh does.
		contentPane.add(buttonPanel, BorderLayout.CENTER);
	}
}
