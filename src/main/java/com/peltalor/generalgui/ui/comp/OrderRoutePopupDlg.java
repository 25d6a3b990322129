/*
 * Shows a dialog of mutually exclusive toggle buttons for choosing an order route: a "Default"
 * button along the top and one button for each non-blank route in a grid below. Each button sends
 * its route text as the action command to the supplied listener, and the Default button sends an
 * empty string. The constructors store the listener, current selection and route list through
 * configure, which builds the buttons at once; rebuild tears them down and builds them again from
 * the same stored values.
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

public class OrderRoutePopupDlg extends BaseDialog {
	private ActionListener actionListener;
	private String selectedOrderRoute;
	private List<String> orderRouteList;
	private List<AbstractButton> buttons;
	private javax.swing.JPanel orderRoutePanel;
	private ButtonGroup buttonGroup;
	

	public OrderRoutePopupDlg(JFrame parent, ActionListener actionListener, String selectedOrderRoute, List<String> orderRouteList) {
		super(parent);
		configure(actionListener, selectedOrderRoute, orderRouteList);
	}

	public OrderRoutePopupDlg(JFrame parent, ActionListener actionListener, List<String> orderRouteList) {
		// Passing an empty selection makes the Default button start selected.
		this(parent, actionListener, "", orderRouteList);
	}

	public OrderRoutePopupDlg(JDialog parent, ActionListener actionListener, List<String> orderRouteList) {
		this(parent, actionListener, "", orderRouteList);				
	}

	public OrderRoutePopupDlg(JDialog parent, ActionListener actionListener, String selectedOrderRoute, List<String> orderRouteList) {
		super(parent);
		configure(actionListener, selectedOrderRoute, orderRouteList);		
	}

	private void configure(ActionListener listener, String selOrderRoute, List<String> oList) {
		this.actionListener = listener;
		this.selectedOrderRoute = selOrderRoute;
		this.orderRouteList = oList;
		buildGui();
	}

	protected void init() {
	}

	public void rebuild() {
		if (orderRoutePanel != null) {
			remove(orderRoutePanel);
		}
		// Index 0 of buttons is always the Default button, because buildGui adds it before the
		// route buttons, so removing it and the panel clears everything buildGui placed in the
		// dialog.
		if ((buttons != null) && !buttons.isEmpty()) {
			remove(buttons.get(0));
		}
		orderRoutePanel = null;
		buildGui();
		pack();
	} 

	@Override
	public void dispose() {
		super.dispose();
	}

	/**
	 * Build the gui
	 */
	protected void buildGui() {
		Container contentPane = this.getContentPane();
		
		// With no list nothing is added, not even the Default button, and orderRoutePanel stays
		// null.
		if (orderRouteList == null) {
			return;
		}
		
		// two columns when the number of routes minus one is even, otherwise three
		int numColumns = (orderRouteList.size() - 1) % 2 == 0 ? 2 : 3;
		// For example, 5 routes give 4, which is even, so 2 columns; 4 routes give 3, so 3
		// columns; rows grow as needed.
		orderRoutePanel = new JPanel(new GridLayout(0, numColumns));
		this.buttons = new ArrayList<AbstractButton>(orderRouteList.size());
		buttonGroup = new ButtonGroup();  
		addDefaultButton(contentPane);
		for (int i = 0; i < orderRouteList.size(); ++i) {
			String orderRoute = orderRouteList.get(i);
			JToggleButton button = new JToggleButton(orderRoute);			
			if(orderRoute != null && orderRoute.trim().length() != 0) {
				orderRoutePanel.add(button);
				buttonGroup.add(button);
				if (selectedOrderRoute != null && selectedOrderRoute.equals(orderRoute)) {
					// Clearing first keeps a single selection in the group; if the list holds the
					// same route twice, the later button ends up selected.
					buttonGroup.clearSelection();
					button.setSelected(true);
				}
				button.setActionCommand(orderRoute);
				button.addActionListener(actionListener);
				button.setFocusable(false);
				buttons.add(button);
			}
		}
		contentPane.add(orderRoutePanel, BorderLayout.CENTER);
	}

	private void addDefaultButton(Container contentPane) {
		JToggleButton button = new JToggleButton("Default");
		if ((selectedOrderRoute == null) || (selectedOrderRoute.trim().length() == 0)) {
			button.setSelected(true);
		}
		button.setActionCommand("");
		button.addActionListener(actionListener);
		button.setFocusable(false);
		contentPane.add(button, BorderLayout.NORTH);
		buttonGroup.add(button);
		buttons.add(button);
	}
}
