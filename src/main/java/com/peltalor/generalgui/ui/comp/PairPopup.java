/*
 * Dialog showing one toggle button per string pair, labelled with the pair's first value, in a
 * button group so only one can be selected. The button whose second value equals the given
 * selected value starts selected. Clicks go to the caller's listener with the first value as the
 * action command. updatePairs swaps in a new list and rebuilds the grid.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.util.pair.Pair;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

public class PairPopup extends JDialog {
	/**
	 * Set only by updatePairs, to the first pair whose second value matches; it keeps its old
	 * value when nothing matches.
	 */
	private Pair<String, String> selectedPair;
	private List<Pair<String, String>> pairs;
	private ActionListener actionListener;
	/**
	 * Keyed by first value; duplicate first values keep only the last button.
	 */
	private Map buttons;

	public PairPopup(Window window,
			List<Pair<String, String>> pairs,
			ActionListener actionListener,
			String selectedValue) {
		super(window);
		this.pairs = pairs;
		this.actionListener = actionListener;
		this.buildButtons(selectedValue);
	}
	
	protected void init() {
	}
	
	public void updatePairs(
			List<Pair<String, String>> pairs,
			String selectedValue) {
		// A null list leaves the current buttons in place.
		if (pairs == null) return;
		if (this.pairs != null) {
			// The old grid is cleared before a new one is added; the constructor path never
			// reaches this.
			getContentPane().removeAll();
		}
		this.pairs = pairs;
		//Check if there's a pair already selected.
		for (Pair<String, String> p : pairs) {
			// A match records the selected pair; the buttons are then built for the new list
			// below.
			if (p.getSecond().equals(selectedValue)) {
				selectedPair = p;
				//Stop searching; buttons are built below.
				break;
			}
		}
		//Build the buttons for the new list.
		this.buildButtons(selectedValue);
	}
	
	protected void buildButtons(String selectedValue) {
		if (pairs == null) return;
		int cols = 3;
		// Two columns for an even count, three for an odd one, with rows as needed: 4 pairs give a
		// 2 by 2 grid, 5 give two rows of three.
		if (pairs.size() % 2 == 0) {
			cols = 2;
		}
		JPanel buttonPanel = new JPanel(new GridLayout(0, cols));
		ButtonGroup buttonGroup = new ButtonGroup();
		if (buttons != null) {
			buttons.clear();
		}
		buttons = new HashMap();
		for(int j = 0; j < pairs.size(); j++) {
			Pair<String, String> pair = pairs.get(j);
			String name = pair.getFirst();
			JToggleButton button = new JToggleButton(name);
			buttonGroup.add(button);
			buttons.put(name, button);
			// If several pairs match, each is selected in turn and the group keeps only the last.
			if (pair.getSecond().equals(selectedValue)) {
				button.setSelected(true);
			}
			// The listener tells buttons apart by first value, not by the pair's second value.
			button.setActionCommand(name);
			button.addActionListener(actionListener);
			button.setFocusable(false);
			buttonPanel.add(button);
		}
		add(buttonPanel, BorderLayout.CENTER);
	}
}
