/*
 * Settings screen with two side-by-side panels, one for the menu and one for the toolbar. In each,
 * the user moves TradingToolDescriptor entries between an available list and an ordered selected
 * list. load fills both lists from the ToolBarModel singleton. commit writes the choice back into
 * the descriptors, as split size for the menu panel or divider position for the toolbar panel, and
 * fires both change events. The panels exist only when the session is not JTrader or the JTrader
 * settings flag is on; otherwise the screen stays empty. For JTrader users, the first two toolbar
 * entries are grey and cannot be moved or removed.
 */
package com.peltalor.tools.settings;

import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.eetrader.ui.toolbar.TradingToolDescriptor;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.settings.SettingsPanel;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.swingext.ImageLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class TradingToolsSettingsScreen extends SettingsScreen {
	/**
	 * Shared by both panels for titles, labels and button icons.
	 */
	static private ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	public TradingToolsSettingsScreen() {
		super();
	}

	public void init() {
		setLayout(new BorderLayout());
		boolean toolbar = GUISettings.getGeneralSettings().isEnableJtraderSettings();
		JPanel outerPanel = new JPanel(new BorderLayout());
		// The BorderLayout given to outerPanel's constructor is replaced at once by a horizontal
		// box, so the two panels sit side by side.
		BoxLayout bl3 = new BoxLayout(outerPanel, BoxLayout.X_AXIS);
		outerPanel.setLayout(bl3);
		if (!SessionContext.getSessionContext().isJTrader() || toolbar) {
			OrderingSettingsPanel osp = new OrderingSettingsPanel(true);
			OrderingSettingsPanel osp2 = new OrderingSettingsPanel(false);
			addPanel(osp);
			addPanel(osp2);
		
			outerPanel.add(osp);
			outerPanel.add(osp2);
		}
		add(outerPanel, BorderLayout.CENTER);
	}

	/**
	 * One instance per target. isMenu picks which descriptor property load, commit and
	 * resetToDefaults read and write, and the selected list's order becomes the toolbar order on
	 * commit.
	 */
	class OrderingSettingsPanel extends SettingsPanel implements ActionListener, ListSelectionListener {
		DefaultListModel selectedModel;
		DefaultListModel availableModel;
		JList selected;
		JList available;
		JButton remove;
		JButton add;
		JButton up;
		JButton down;
		boolean isMenu;


		OrderingSettingsPanel(boolean isMenu) {
			Border InnerTitledBorder = BorderFactory.createBevelBorder(3);
			Border EmptyBorder = BorderFactory.createEmptyBorder(10,10,10,10);
			Border titledEmptyBorder = BorderFactory.createCompoundBorder(
					BorderFactory.createTitledBorder(InnerTitledBorder, (isMenu)?bundle.getString("SettingsMenu"):bundle.getString("SettingsToolbar")),EmptyBorder);
			setBorder(titledEmptyBorder);
			availableModel = new DefaultListModel();
			selectedModel = new DefaultListModel();
			available = new JList(availableModel);
			selected = new JList(selectedModel);
			// The prototype fixes each list's width at ten wide characters, so the width does not
			// follow the longest tool name.
			selected.setPrototypeCellValue("MMMMMMMMMM");
			available.setPrototypeCellValue("MMMMMMMMMM");
			selected.setVisibleRowCount(10);
			available.setVisibleRowCount(10);
			// Only the selected list has the listener and the grey renderer, because the fixed
			// entries live only there.
			selected.addListSelectionListener(this);
			selected.setCellRenderer(new DefaultItemsColorCellRenderer());
			JScrollPane selectedScrollPane = new JScrollPane();
			selectedScrollPane.setViewportView(selected);
			JScrollPane availableScrollPane = new JScrollPane();
			availableScrollPane.setViewportView(available);
			// Icon-only buttons: add moves entries right into the selected list, remove moves them
			// back left.
			remove = new JButton("");
			remove.setMargin(new Insets(1,1,1,1));
			remove.setIcon(ImageLoader.loadImageFromBundle(bundle, "Left_image"));
			remove.addActionListener(this);
			add = new JButton("");
			add.setMargin(new Insets(1,1,1,1));
			add.setIcon(ImageLoader.loadImageFromBundle(bundle, "Right_image"));
			add.addActionListener(this);
			up = new JButton("");
			up.setMargin(new Insets(1,1,1,1));
			up.setIcon(ImageLoader.loadImageFromBundle(bundle, "DOMEUp_image"));
			up.addActionListener(this);
			down = new JButton("");
			down.setMargin(new Insets(1,1,1,1));
			down.setIcon(ImageLoader.loadImageFromBundle(bundle, "DOMEDown_image"));
			down.addActionListener(this);
			this.isMenu = isMenu;
			BoxLayout bl = new BoxLayout(this, BoxLayout.X_AXIS);
			setLayout(bl);
			JPanel outerPanel = new JPanel(new BorderLayout());
			outerPanel.add(new JLabel(bundle.getString("SettingsAvailable")), BorderLayout.NORTH);
			outerPanel.add(availableScrollPane, BorderLayout.CENTER);
			add(outerPanel);
			JPanel buttonPanel = new JPanel();
			BoxLayout bl2 = new BoxLayout(buttonPanel, BoxLayout.Y_AXIS);
			buttonPanel.setLayout(bl2);
			buttonPanel.add(add);
			buttonPanel.add(remove);
			add(buttonPanel);
			JPanel outerPanel2 = new JPanel(new BorderLayout());
			outerPanel2.add(new JLabel(bundle.getString("SettingsSelected")), BorderLayout.NORTH);
			outerPanel2.add(selectedScrollPane, BorderLayout.CENTER);
			JPanel buttonPanel2 = new JPanel(new GridLayout(1,2));
			buttonPanel2.add(up);
			buttonPanel2.add(down);
			outerPanel2.add(buttonPanel2, BorderLayout.SOUTH);
			add(outerPanel2);

		}

		/**
		 * Descriptors change only in commit, and load rebuilds the lists, so there is nothing to
		 * undo here.
		 */
		public void abort() {
		}

		public void commit() {
			// Available entries are marked -1. Selected ones get split size 0 in the menu panel,
			// or their list index as divider position in the toolbar panel; for example, selected
			// [A, B, C] gives 0, 1, 2.
			for (int i = 0; i < availableModel.getSize(); i++)
			{
				TradingToolDescriptor ttd  = (TradingToolDescriptor) availableModel.getElementAt(i);
				if (isMenu)
					ttd.setSplitSize(-1);
				else
					ttd.setDividerPosition(-1);
			}
			for (int i = 0; i < selectedModel.getSize(); i++)
			{
				TradingToolDescriptor ttd  = (TradingToolDescriptor) selectedModel.getElementAt(i);
				if (isMenu)
					ttd.setSplitSize(0);
				else
					ttd.setDividerPosition(i);
			}

			// Both events fire whichever panel commits.
			ToolBarModel.getInstance().fireToolbarChanged();
			ToolBarModel.getInstance().fireMenuChanged();
		}

		public void load() {
			availableModel.clear();
			selectedModel.clear();
            int size = ToolBarModel.getInstance().getSize();
			for (int i = 0; i < size; i++) {
                if (ToolBarModel.getInstance().getElementAt(i) instanceof TradingToolDescriptor) {
                    TradingToolDescriptor ttd = (TradingToolDescriptor) ToolBarModel.getInstance().getElementAt(i);
                    if (ttd.isAvailable()) {
                        // An entry is offered only if it is available, maximizable, and has a
                        // negative min height (menu) or default width (toolbar).
                        if (ttd.isMaximizable() && ((isMenu && ttd.getMinHeight() < 0) || (!isMenu && ttd.getDefaultWidth() < 0)))
                            availableModel.addElement(ttd);
                    }
                }
			}


			// The menu panel is filled from getToolbarTools and the toolbar panel from
			// getActiveTools; only maximizable tools are kept.
			Iterator it = (isMenu)?ToolBarModel.getInstance().getToolbarTools().iterator():ToolBarModel.getInstance().getActiveTools().iterator();
			for (;it.hasNext();)
			{
				TradingToolDescriptor ttd = (TradingToolDescriptor) it.next();
				if (ttd.isMaximizable()) {
					selectedModel.addElement(ttd);
				}
			}
		}

		/**
		 * Reclassifies by preferred width (menu) or min width (toolbar) and leaves the descriptors
		 * alone until commit; globalReset is not used.
		 */
		public void resetToDefaults(boolean globalReset) {
			availableModel.clear();
			selectedModel.clear();
			ToolBarModel model = ToolBarModel.getInstance();
			int size = ToolBarModel.getInstance().getSize();
			for (int i = 0; i < size; i++) {
				if (model.getElementAt(i) instanceof TradingToolDescriptor) {
					TradingToolDescriptor ttd = (TradingToolDescriptor) model.getElementAt(i);
					if (ttd.isMaximizable()) {
						if ((isMenu && (ttd.getPreferredWidth() < 0)) || (!isMenu && (ttd.getMinWidth() < 0)))
							availableModel.addElement(ttd);
						else
							selectedModel.add(0,ttd);
					}
				}
			}
		}

		public void actionPerformed(ActionEvent e) {
			Object source = e.getSource();
			if (source == up) {
				int ind = selected.getSelectedIndex();
				// ind < 1 covers both no selection (-1) and the top row.
				if (ind < 1) return;
				Object obj = selectedModel.getElementAt(ind);
				selectedModel.removeElementAt(ind);
				selectedModel.add(ind - 1, obj);
				selected.setSelectedIndex(ind - 1);
			} else if (source == down) {
				int ind = selected.getSelectedIndex();
				// The upper bound stops the last row; with five rows, index 4 is greater than 3
				// and returns.
				if (ind < 0 || ind > selectedModel.getSize() - 2) return;
				Object obj = selectedModel.getElementAt(ind);
				selectedModel.removeElementAt(ind);
				selectedModel.add(ind + 1, obj);
				selected.setSelectedIndex(ind + 1);
			} else if (source == add) {
				int[] selectedIndices = available.getSelectedIndices();
				ArrayList al = new ArrayList();
				// Entries are copied first and removed afterwards, so the selected indices stay
				// valid while copying.
				for (int i = 0; i < selectedIndices.length; i++) {
					Object obj = availableModel.getElementAt(selectedIndices[i]);
					selectedModel.addElement(obj);
					al.add(obj);
				}
				int count = 0;
				// The moved entries form the tail block; for example, 3 existing plus 2 added
				// gives a size of 5 and selects indices 3 and 4.
				int newselected = selected.getModel().getSize() - selectedIndices.length;
				while (count < selectedIndices.length) {
					selectedIndices[count++] = newselected++;
				}
				selected.setSelectedIndices(selectedIndices);
				for (Iterator iterator = al.iterator(); iterator.hasNext();) {
					// removeElement matches by object, not index, so the removals do not shift the
					// remaining lookups.
					availableModel.removeElement(iterator.next());
				}
			} else if (source == remove) {
				int[] selectedIndices = selected.getSelectedIndices();
				ArrayList al = new ArrayList();
				for (int i = 0; i < selectedIndices.length; i++) {
					Object obj = selectedModel.getElementAt(selectedIndices[i]);
					availableModel.addElement(obj);
					al.add(obj);
				}
				int count = 0;
				// Same tail-block selection as for add, but in the available list.
				int newselected = available.getModel().getSize() - selectedIndices.length;
				while (count < selectedIndices.length) {
					selectedIndices[count++] = newselected++;
				}
				available.setSelectedIndices(selectedIndices);
				for (Iterator iterator = al.iterator(); iterator.hasNext();) {
					selectedModel.removeElement(iterator.next());
				}
			}
		}

		public void valueChanged(ListSelectionEvent e) {
			int[] selectedIndices = selected.getSelectedIndices();
			// for JTrader users the first two toolbar entries are fixed
			if (isJTraderUser()) {
				// getSelectedIndices is ascending, so the lowest selected index decides: below 2
				// disables all three buttons, and 2 disables only up. With no selection the
				// buttons keep their state, and for non-JTrader users they are never changed.
				for (int i = 0; i < selectedIndices.length; i++) {
					if (selectedIndices[i] < 2 && !isMenu) {
						up.setEnabled(false);
						down.setEnabled(false);
						remove.setEnabled(false);
						return;
					} else if (selectedIndices[i] -1 < 2 && !isMenu) {
						up.setEnabled(false);
						down.setEnabled(true);
						remove.setEnabled(true);
						return;
					} else {
						up.setEnabled(true);
						down.setEnabled(true);
						remove.setEnabled(true);
					}
				}
			}
		}

		private boolean isJTraderUser() {
			return SessionContext.getSessionContext().isJTrader();
		}

		private class DefaultItemsColorCellRenderer extends DefaultListCellRenderer
		{
			public DefaultItemsColorCellRenderer() {
				super();
			}

			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) 	{
				Component cellRendererComponent = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				// Greys exactly the rows that valueChanged locks for JTrader users in the toolbar
				// panel.
				if ((index == 0 || index == 1) && !isMenu && isJTraderUser())
					cellRendererComponent.setForeground(Color.GRAY);
				return cellRendererComponent;
			}
		}
	}

}
