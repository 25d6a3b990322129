/*
 * A dialog that shows a list of markets as toggle buttons in a grid, preselecting the one equal to
 * the current commodity. The buttons share a ButtonGroup, so at most one is selected at a time.
 * Each button carries the market's short display name as its action command and forwards clicks to
 * the supplied listener. When the grid is taller than the parent's preferred height, the scroll
 * pane is limited to that height.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.Market;
import com.peltalor.swingext.desktop.BaseDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.ListModel;

public class CommodityPopup extends BaseDialog {
	private Market commodity;
	private ListModel commodityList;
	private ActionListener actionListener;
	/**
	 * Maps each short display name to its button. Markets sharing a short name keep only the last
	 * button under that name.
	 */
	private Map buttonsByName;

	public CommodityPopup(JDialog parent, Market commodity, ListModel commodityList, ActionListener actionListener) {
		super(parent);
		setup(commodity, commodityList, actionListener);
	}

	public CommodityPopup(JFrame parent, Market commodity, ListModel commodityList, ActionListener actionListener) {
		super(parent);
		setup(commodity, commodityList, actionListener);
	}

	private void setup(Market commodity, ListModel commodityList, ActionListener actionListener) {
		this.commodity = commodity;
		this.commodityList = commodityList;
		this.actionListener = actionListener;
		rebuildButtons();
	}

	protected void init() { }

	protected void rebuildButtons() {
		// With no list, no panel is built and the dialog stays empty.
		if (commodityList == null)
		{
			return;
		}

		// An even count gives 2 columns and an odd count gives 3, with rows added as needed: 8
		// markets form 4 rows of 2, 7 form 3 rows of 3, and an empty list gives 2 columns and no
		// buttons.
		int colCount = (commodityList.getSize() % 2 == 0) ? 2 : 3;
		JPanel buttonPanel = new JPanel(new GridLayout(0, colCount));
		ButtonGroup buttonGroup = new ButtonGroup();
		JToggleButton button = null;

		if (buttonsByName != null)
		{
			buttonsByName.clear();
		}

		buttonsByName = new HashMap();
		for (int i = 0; i < commodityList.getSize(); i++) {
			Market currentCommodity = (Market)commodityList.getElementAt(i);
			String commodityName = currentCommodity.getShortDisplayName();
			button = new JToggleButton(commodityName);

			buttonGroup.add(button);
			buttonsByName.put(commodityName, button);

			// Only a market equal to the current commodity starts selected; if none matches, no
			// button is selected.
			if (currentCommodity.equals(commodity)) {
				button.setSelected(true);
			}
			button.setActionCommand(commodityName);
			button.addActionListener(actionListener);
			button.setFocusable(false);

			buttonPanel.add(button);
		}

		/* Be sure and set the viewportview, otherwise we don't get the scroll bars */
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setViewportView(buttonPanel);

		/* Keep the dialog window the same height as the main window */
		int applicationSizeHeight = (int)getParent().getPreferredSize().getHeight();
		int buttonPanelHeight = (int)scrollPane.getViewport().getPreferredSize().getHeight();
		int buttonPanelWidth = (int)scrollPane.getViewport().getPreferredSize().getWidth();
		// The limit applies only when the content is taller than the parent: a 200×900 panel under
		// a parent 600 high gets a preferred size of 218×600, 18 pixels wider than the panel.
		if (buttonPanelHeight > applicationSizeHeight)
		{
			scrollPane.setPreferredSize(new Dimension(buttonPanelWidth + 18, applicationSizeHeight));
		}

		this.add(scrollPane, BorderLayout.CENTER);
	}
}
