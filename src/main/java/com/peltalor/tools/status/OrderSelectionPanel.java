package com.peltalor.tools.status;

import com.peltalor.generalgui.jwt.GridBagUtils;
import com.peltalor.swingext.GradientPanel;
import com.peltalor.swingext.ImageLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumnModel;

/**
 * Panel used to choose how orders are sorted: by last change, nearest to market,
 * or by a custom list of sort fields moved from the available list to the selected table.
 */
public class OrderSelectionPanel extends JPanel
                                 implements ActionListener,
                                            MouseListener,
                                            ListSelectionListener
{
	/**
	 * Shared by every panel instance; all button, radio and combo texts and the icon images are
	 * looked up here, so a missing key fails construction.
	 */
	private final static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	private JList availableList;

	private DefaultListModel availableModel;
	private DefaultListModel selectedModel;

	private SelectedOrdersTableModel selectedTableModel;

	private JScrollPane availableScroll;
	private JScrollPane selectedScroll;

	private JButton addButton;
	private JButton removeButton;
	private JButton moveUpButton;
	private JButton moveDownButton;

	private Icon addIcon;
	private Icon removeIcon;

	private Icon moveUpIcon;
	private Icon moveDownIcon;

	private Icon disabledAddIcon;
	private Icon disabledRemoveIcon;

	private Icon disabledMoveUpIcon;
	private Icon disabledMoveDownIcon;

	private JList activeList;
	private JTable selectedTable;

	private JComboBox sortCombo;

	private JRadioButton lastChangedRadio;
	private JRadioButton customRadio;
	private JRadioButton nearestRadio;

	/**
	 * Source of the default sort fields that loadOrders copies into the available list.
	 */
	private TableSortSettings orderSource;
	private StatusOrder[] allOrders;

	/**
	 * Set by setAvailableOrders and setSelectedOrders; false after a null array was passed, in
	 * which case the list keeps its old contents.
	 */
	private boolean availableLoaded = false;
	private boolean selectedLoaded = false;

	/**
	 * Values accepted by setNearestVisible; any other value leaves the nearest radio as it is.
	 */
	public static final int COMPLETED_GRID = 0;
	public static final int WORKING_GRID = 1;

	private ButtonGroup sortGroup;
	private JPanel sortPanel;

	private boolean nearestSelected;
	private boolean lastChangedSelected;
	private boolean customSelected;

	/**
	 * Values for setSortMode's first argument; the three selected flags below mirror these so
	 * exactly one is true after a successful call.
	 */
	public static final int LAST_CHANGED = 0;
	public static final int NEAREST = 1;
	public static final int CUSTOM = 2;

	/**
	 * Construct an order selection panel
	 */
	protected OrderSelectionPanel()
	{
		// Bevelled gradient background holding the radio row on top and the two lists with their
		// buttons below.
		GradientPanel panel = new GradientPanel();

		panel.setDirection(3);
		panel.setCycles(1);

		panel.setBorder(BorderFactory.createLoweredBevelBorder());

		this.setOpaque(false);

		sortGroup = new ButtonGroup();

		panel.setLayout(new BorderLayout());

		sortPanel = new JPanel();
		sortPanel.setOpaque(false);
		sortPanel.setLayout(new BoxLayout(sortPanel, BoxLayout.X_AXIS));
	
		panel.add(sortPanel, BorderLayout.NORTH);

		lastChangedRadio = new JRadioButton(bundle.getString("LastChangedText"));
		lastChangedRadio.setOpaque(false);
		lastChangedRadio.addActionListener(this);

		nearestRadio = new JRadioButton(bundle.getString("NearestText"));
		nearestRadio.addActionListener(this);

		customRadio = new JRadioButton(bundle.getString("CustomText"));
		customRadio.addActionListener(this);

		// Radios are transparent so the gradient shows through behind them.
		lastChangedRadio.setOpaque(false);
		nearestRadio.setOpaque(false);
		customRadio.setOpaque(false);

		sortGroup.add(lastChangedRadio);
		sortGroup.add(nearestRadio);
		sortGroup.add(customRadio);

		sortPanel.add(lastChangedRadio);
		sortPanel.add(nearestRadio);
		sortPanel.add(customRadio);
		// Glue keeps the radios packed to the left when the panel widens.
		sortPanel.add(Box.createGlue());


		// Each disabled icon is derived from its enabled one, so updateButtonIcons can swap
		// between the pair without reloading.
		addIcon = ImageLoader.loadImageFromBundle(bundle, "Add_image");
		disabledAddIcon = ImageLoader.createDisabledIcon(addIcon);
		addButton = new JButton(bundle.getString("AddText"), addIcon);

		removeIcon = ImageLoader.loadImageFromBundle(bundle, "Remove_image");
		disabledRemoveIcon = ImageLoader.createDisabledIcon(removeIcon);
		removeButton = new JButton(bundle.getString("RemoveText"), removeIcon);

		addButton.addActionListener(this);
		removeButton.addActionListener(this);

		moveUpIcon = ImageLoader.loadImageFromBundle(bundle, "StatusUp_image");
		disabledMoveUpIcon = ImageLoader.createDisabledIcon(moveUpIcon);
		// Move buttons show only an icon, no text.
		moveUpButton = new JButton(moveUpIcon);

		moveDownIcon = ImageLoader.loadImageFromBundle(bundle, "StatusDown_image");
		disabledMoveDownIcon = ImageLoader.createDisabledIcon(moveDownIcon);
		moveDownButton = new JButton(moveDownIcon);

		moveUpButton.addActionListener(this);
		moveDownButton.addActionListener(this);

		JPanel panel2 = new JPanel(new BorderLayout());
		panel2.setOpaque(false);
		panel2.setLayout(new BorderLayout());
		panel2.setBorder((BorderFactory.createEtchedBorder()));
		availableList = new JList();

		availableList.setOpaque(false);

		availableList.addListSelectionListener(this);
		availableList.addMouseListener(this);

		availableModel = new DefaultListModel();
		selectedModel = new DefaultListModel();

		// loadOrders needs availableModel, selectedModel and orderSource, so it must run after
		// they exist. It calls setSortMode, which checks selectedTable for null because the table
		// is not built yet.
		orderSource = new TableSortSettings();
		loadOrders();

		availableList.setModel(availableModel);
		availableList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// Starts disabled to match last changed sorting; setSortMode(CUSTOM) enables it.
		availableList.setEnabled(false);
		availableList.setForeground(Color.black);

		// The table shows selectedModel directly, so changes to that model appear in the table
		// without copying.
		selectedTableModel = new SelectedOrdersTableModel(selectedModel);
		selectedTable = new JTable(selectedTableModel);
		selectedTable.setModel(selectedTableModel);
		selectedTable.getSelectionModel().addListSelectionListener(this);
		selectedTable.setShowHorizontalLines(false);
		selectedTable.setShowVerticalLines(false);
		selectedTable.addMouseListener(this);

		availableScroll = new JScrollPane(availableList);

		sortCombo = new JComboBox();

		sortCombo.addItem(bundle.getString("Ascending"));
		sortCombo.addItem(bundle.getString("Descending"));
		
		// The Order column is edited with the Ascending/Descending combo, whose item texts must
		// equal the strings SelectedOrdersTableModel compares against.
		DefaultCellEditor ed = new DefaultCellEditor(sortCombo);

		TableColumnModel selectedTableColumnModel = selectedTable.getColumnModel();
		selectedTableColumnModel.getColumn(1).setCellEditor(ed);

		// Clearing both headers leaves the table without column titles.
		selectedTableColumnModel.getColumn(0).setHeaderValue(null);
		selectedTableColumnModel.getColumn(1).setHeaderValue(null);

		selectedScroll = new JScrollPane(selectedTable);

		selectedScroll.getViewport().setBackground(selectedTable.getBackground());

		JTextArea addHelpText = new JTextArea();
		JTextArea removeHelpText = new JTextArea();

		// Sizes the selected table like the available list so the two columns start equal width.
		selectedScroll.setPreferredSize(availableScroll.getViewport().getPreferredSize());

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(1,1,1,1);

		JPanel gridPanel = new JPanel();
		gridPanel.setOpaque(false);
		gridPanel.setLayout(gbl);

		gbc.gridy = 0;
		gbc.gridwidth = 1;
	
		gbc.gridy++;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = java.awt.GridBagConstraints.BOTH;
		// Available list spans rows 1 to 4 in column 0; column 1 is skipped so the add/remove
		// buttons land in column 2.
		gbc.gridheight = 4;
		gridPanel.add(availableScroll, gbc);
		
		gbc.gridx++;
		gbc.gridx++;
		gbc.weightx = 0;
		gbc.weighty = 1.0;
		gbc.gridheight = 1;
		gbc.fill = java.awt.GridBagConstraints.BOTH;
		// Empty filler above the buttons; it and the filler below share spare height so the
		// buttons sit vertically centred.
		gridPanel.add(new JComponent() {}, gbc);	

		gbc.weightx = 0;
		gbc.weighty = 0;	
		gbc.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gbc.gridheight = 1;

		gbc.gridy++;
		gridPanel.add(addButton, gbc);
		
		gbc.gridy++;
		gridPanel.add(removeButton, gbc);		

		gbc.fill = java.awt.GridBagConstraints.BOTH;
		gbc.gridy++;
		gbc.weighty = 1.0;
		gbc.gridheight = 1;
		gridPanel.add(new JComponent() {}, gbc);

		gbc.gridy = 1;		
		gbc.gridx++;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = java.awt.GridBagConstraints.BOTH;
		// Selected table spans rows 1 to 4 in column 3, mirroring the available list.
		gbc.gridheight = 4;
		gridPanel.add(selectedScroll, gbc);

		gbc.gridy = 1;		
		gbc.gridx++;
		gbc.weightx = 0;
		gbc.weighty = 1.0;
		gbc.gridheight = 1;
		gbc.fill = java.awt.GridBagConstraints.BOTH;
		gridPanel.add(new JComponent() {}, gbc);

		gbc.weightx = 0;
		gbc.weighty = 0;	
		gbc.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gbc.gridheight = 1;

		gbc.gridy++;
		gridPanel.add(moveUpButton, gbc);
		
		gbc.gridy++;
		gridPanel.add(moveDownButton, gbc);		

		gbc.fill = java.awt.GridBagConstraints.BOTH;
		gbc.gridy++;
		gbc.weighty = 1.0;
		gbc.gridheight = 1;
		gridPanel.add(new JComponent() {}, gbc);
		
		panel.add(gridPanel, BorderLayout.CENTER);

		this.setLayout(new GridBagLayout());
		// The outer GridBagLayout with 3-pixel insets gives a margin around the gradient panel.
		this.add(panel, GridBagUtils.createConstraints(new Insets(3,3,3,3)));
	}

	/**
	 * Respond to component events.
	 * @param evt
	 */
	public void actionPerformed(ActionEvent evt)
	{
		// Selection changes arrive through valueChanged, so only the button and radio branches are
		// reached here.
		Object source = evt.getSource();

		if (source == availableList)
		{
			updateButtonIcons();
		}
		else if (source == selectedTable)
		{
			updateButtonIcons();
		}
		else if (source == addButton)
		{
			addSelectedOrders();
		}
		else if (source == removeButton)
		{
			removeSelectedOrders();
		}
		else if (source == moveUpButton)
		{
			moveUp();
		}
		else if (source == moveDownButton)
		{
			moveDown();
		}
		else if (source == lastChangedRadio)
		{
			setSortMode(LAST_CHANGED,true);
		}
		else if (source == nearestRadio)
		{
			setSortMode(NEAREST,true);
		}
		else if (source == customRadio)
		{
			setSortMode(CUSTOM,true);
		}
	}

	/**
	 * Respond to potential list changes.
	 * @param lse
	 */
	public void valueChanged(ListSelectionEvent lse)
	{
		// The list reports itself as source; the table's selection model reports the
		// DefaultListSelectionModel instead, which is why the two cases are split.
		if (lse.getSource() instanceof JList)
		{
			JList source = (JList)lse.getSource();
			if (source == availableList)
			{
				// Skips intermediate events during a drag so icons are updated once per finished
				// selection.
				if (!lse.getValueIsAdjusting())
				{

					setActiveList(source);
					updateButtonIcons();
				}
			}
		}
		else if (lse.getSource() instanceof DefaultListSelectionModel)
		{
			if (!lse.getValueIsAdjusting())
			{
				DefaultListSelectionModel source = (DefaultListSelectionModel)lse.getSource();
				updateButtonIcons();
			}
		}
	}

	/**
	 * Set the currently selected JList
	 * @param activeList
	 */
	private void setActiveList(JList activeList)
	{
		this.activeList = activeList;
	}

	/**
	 * Get the currently selected JList
	 * @return the currently selected JList
	 */
	private JList getActiveList()
	{
		return activeList;
	}

	/**
	 * Get an array of the currently selected sort fields
	 * @return an array of the currently selected sort fields
	 */
	public StatusOrder[] getSelectedOrders()
	{
		// Copies in display order, which is the order the custom sort fields take effect.
		Object[] os = selectedModel.toArray();
		StatusOrder[] tsa = new StatusOrder[os.length];
		for (int i=0; i<os.length; i++)
			tsa[i] = (StatusOrder)os[i];
		return tsa;
	}

	/**
	 * Set the currently selected sort fields.
	 * @param orders An array of sort fields
	 */
	public void setSelectedOrders(StatusOrder[] orders)
	{
		if(orders != null)
		{
			// The array elements themselves are stored, so later ascending changes in the table
			// modify the caller's StatusOrder objects.
			selectedModel.clear();
			for (int i=0; i<orders.length; i++)
			{
				selectedModel.add(i, orders[i]);
			}
			selectedLoaded =true;
		}
		else
		{
			selectedLoaded =false;
		}
	}

	/**
	 * Get an array of all available sort fields
	 * @return an array of all available sort fields
	 */
	public StatusOrder[] getAvailableOrders()
	{
		Object[] os = availableModel.toArray();
		StatusOrder[] tsa = new StatusOrder[os.length];
		for (int i=0; i<os.length; i++)
			tsa[i] = (StatusOrder)os[i];
		return tsa;
	}

	/**
	 * Set the currently available sort fields.
	 * @param orders An array of sort fields
	 */
	public void setAvailableOrders(StatusOrder[] orders)
	{
		if(orders != null)
		{
			availableModel.clear();
			for (int i=0; i<orders.length; i++)
				availableModel.add(i, orders[i]);
			availableLoaded = true;
		}
		else
		{
			availableLoaded = false;
		}
	}

	/**
	 * Move the sort fields selected in the available list to the selected table
	 */
	private void addSelectedOrders()
	{
		// Only set after a selection in the available list; the add button and double click do
		// nothing until then.
		if (getActiveList() != null)
		{
			Object[] selectedValues = getActiveList().getSelectedValues();
			if (selectedValues.length != 0)
			{
				for (int i=0; i<selectedValues.length; i++)
				{
					// removeElement drops the first equal entry, so with duplicates only one copy
					// leaves the available list per value.
					selectedModel.addElement(selectedValues[i]);
					availableModel.removeElement(selectedValues[i]);
				}
			}
		}
		// Forgets the list so another add needs a fresh selection.
		setActiveList((JList)null);
		updateButtonIcons();
	}

	/**
	 * Move the sort fields selected in the selected table back to the available list.
	 */
	private void removeSelectedOrders()
	{
		if (selectedTable != null)
		{
			int[] selectedRows = selectedTable.getSelectedRows();
			int selected = selectedTable.getSelectedRowCount();
			if (selected != 0)
			{
				// Walks selected rows from highest to lowest so removing a row never shifts the
				// index of one still to be removed. Example: rows 1 and 3 remove 3 first, then 1
				// stays valid.
				for (int i=selected-1; i>=0; i--)
				{
					
					availableModel.addElement(selectedModel.elementAt(selectedRows[i]));
					selectedModel.removeElementAt(selectedRows[i]);
				}
			}
		}
		updateButtonIcons();
	}

	/**
	 * Move all selected rows in the sort field table up one row.
	 */
	private void moveUp()
	{
		if (selectedTable != null)
		{
			int[] selectedRows = selectedTable.getSelectedRows();
			if (selectedRows.length != 0)
			{
				// If the first selected row is already at the top nothing moves, even when other
				// selected rows could.
				if (selectedRows[0] == 0)
				{

					return;
				}
				// Ascending order keeps adjacent selected rows in sequence: rows 2,3 move to 1,2
				// without swapping each other. The table selection is not moved along with the
				// rows.
				for (int i=0; i<selectedRows.length; i++)
				{
		
					StatusOrder changedOrder = (StatusOrder)selectedModel.elementAt(selectedRows[i]);
					selectedModel.removeElementAt(selectedRows[i]);
					selectedModel.insertElementAt(changedOrder,selectedRows[i]-1);
				}
			}
		}

	}

	/**
	 * Move all selected rows in the sort field table down one row.
	 */
	private void moveDown()
	{
		if (selectedTable != null)
		{
			int[] selectedRows = selectedTable.getSelectedRows();
			if (selectedRows.length != 0)
			{
				// Stops when the last selected row is already at the bottom, so no insert goes
				// past the end.
				if (selectedRows[selectedRows.length - 1] == (selectedModel.getSize() -1))
				{
					return;
				}
				// move from the bottom so adjacent selected rows keep their order
				for (int i=selectedRows.length-1; i>=0; i--)
				{
			
					StatusOrder changedOrder = (StatusOrder)selectedModel.elementAt(selectedRows[i]);
					selectedModel.removeElementAt(selectedRows[i]);
					selectedModel.insertElementAt(changedOrder,selectedRows[i]+1);
				}
			}
		}
	}

	/**
	 * Clear both lists and all sort mode flags.
	 */
	public void clearOrders()
	{
		// Leaves the radio buttons and component states untouched; only the lists and the flags
		// are reset.
		availableModel.clear();
		selectedModel.clear();
		lastChangedSelected = false;
		nearestSelected = false;
		customSelected = false;
	}

	/**
	 * Reload the available sort fields, clear the selected ones and reset to last changed sorting.
	 *
	 */
	public void loadOrders()
	{
		availableModel.clear();
		// Elements from the default array are stored directly, not copied.
		allOrders = orderSource.getDefaultSortFields();
		for (int i=0; i<allOrders.length; i++)
		{
			availableModel.add(i, allOrders[i]);
		}
		selectedModel.clear();
		setSortMode(LAST_CHANGED, true);
	}

	/**
	 * Show the nearest to market button for the working grid and hide it for the completed grid
	 */
	public void setNearestVisible(int grid)
	{
		if(grid == WORKING_GRID )
		{
			nearestRadio.setVisible(true);
		}
		else if(grid == COMPLETED_GRID)
		{
			nearestRadio.setVisible(false);
		}
	}

	/**
	 * Set the currently selected sort radio button
	 * @param which indicates 0 = last changed, 1 = nearest, 2 = custom
	 * @param enabled indicates whether the sort mode is applied
	 */
	public void setSortMode(int which, boolean enabled)
	{
		// With enabled false nothing changes except the button icons.
		if( enabled )
		{
			switch(which)
			{
				case LAST_CHANGED:
				case NEAREST:
					availableList.setEnabled(false);
					// A null background makes the component inherit its parent's colour, giving
					// the greyed look of the inactive list.
					availableList.setBackground(null);
					availableList.clearSelection();

					// Null while loadOrders runs from the constructor, before the table is built.
					if (selectedTable != null)
					{
						selectedTable.setEnabled(false);
						selectedTable.setBackground(null);
						selectedTable.setForeground(SystemColor.textInactiveText);
						selectedTable.clearSelection();

						availableScroll.getViewport().setBackground(null);
						selectedScroll.getViewport().setBackground(null);
						selectedScroll.getViewport().setForeground(SystemColor.textInactiveText);
					}
					// LAST_CHANGED and NEAREST share the disabling code; only the flags and radios
					// differ.
					lastChangedSelected = (which == LAST_CHANGED);
					lastChangedRadio.setSelected(which==LAST_CHANGED);

					nearestSelected = (which == NEAREST);
					nearestRadio.setSelected(which==NEAREST);
					customRadio.setSelected(false);
					customSelected = false;
					break;

				case CUSTOM:
					customSelected = enabled;
					customRadio.setSelected(enabled);
					availableList.setEnabled(true);
					availableList.setBackground(SystemColor.window);
					availableList.setForeground(SystemColor.textText);
					availableScroll.getViewport().setBackground(SystemColor.window);

					if (selectedTable != null)
					{
						selectedTable.setEnabled(true);
						selectedTable.setBackground(SystemColor.window);
						selectedTable.setForeground(SystemColor.textText);
						selectedScroll.getViewport().setBackground(SystemColor.window);
						selectedScroll.getViewport().setForeground(SystemColor.textText);
					}
					nearestSelected = false;
					lastChangedSelected = false;
					break;
			}
		}
		updateButtonIcons();
	}

	/**
	 * Used to get whether this panel is set to show orders sorted by last changed
	 * @return true the orders should be sorted by last changed
	 */
	public boolean isLastChangedSelected()
	{
		return lastChangedSelected;
	}

	/**
	 * Used to get whether this panel is set to show orders sorted by nearest to market
	 * @return true the orders should be sorted by nearest to market
	 */
	public boolean isNearestSelected()
	{
		return nearestSelected;
	}

	/**
	 * Used to get whether this panel is set to show orders sorted by a user defined sort
	 * @return true the orders should be sorted by a user defined sort
	 */
	public boolean isCustomSelected()
	{
		return customSelected;
	}

	/**
	 * Update icons for current state
	 *
	 */
	private void updateButtonIcons()
	{
		// Outside custom mode every button shows its disabled icon. Only icons change; the buttons
		// stay enabled and their actions still run.
		if (customSelected)
		{
			if ((availableModel.getSize() == 0) || (availableList.getSelectedValue() == null))
			{
				addButton.setIcon(disabledAddIcon);
			}
			else
			{
				addButton.setIcon(addIcon);
			}
			if ((selectedModel.getSize() == 0) || (selectedTable.getSelectedRowCount() == 0))
			{
				removeButton.setIcon(disabledRemoveIcon);
				moveUpButton.setIcon(disabledMoveUpIcon);
				moveDownButton.setIcon(disabledMoveDownIcon);
			}
			else
			{
				removeButton.setIcon(removeIcon);
				// Only the lead selected row is checked, so with several rows the arrows reflect
				// the first one.
				if (selectedTable.getSelectedRow() != (selectedTable.getRowCount() - 1))
				{
					moveDownButton.setIcon(moveDownIcon);
				}
				else
				{
					moveDownButton.setIcon(disabledMoveDownIcon);
				}

				if (selectedTable.getSelectedRow() == 0)
				{
					moveUpButton.setIcon(disabledMoveUpIcon);
				}
				else
				{
					moveUpButton.setIcon(moveUpIcon);
				}
			}
		}
		else
		{
			addButton.setIcon(disabledAddIcon);
			removeButton.setIcon(disabledRemoveIcon);
			moveUpButton.setIcon(disabledMoveUpIcon);
			moveDownButton.setIcon(disabledMoveDownIcon);
		}
	}

	/**
	 * Respond to double clicks in order to move sort fields between the available list and the selected table.
	 */
	public void mouseClicked(MouseEvent me)
	{
		Component comp = me.getComponent();
		int clicks = me.getClickCount();
		// A double click moves items just like the add or remove button.
		if ((comp == availableList) && (clicks == 2))
		{
			addSelectedOrders();
		}
		else if ((comp == selectedTable) && (clicks == 2))
		{
			removeSelectedOrders();
		}
	}

	/**
	 * @see java.awt.event.MouseListener#mouseReleased(MouseEvent)
	 */
	public void mouseReleased(MouseEvent me)
	{
	}

	/**
	 * @see java.awt.event.MouseListener#mousePressed(MouseEvent)
	 */
	public void mousePressed(MouseEvent me)
	{
	}

	/**
	 * @see java.awt.event.MouseListener#mouseExited(MouseEvent)
	 */
	public void mouseExited(MouseEvent me)
	{
	}

	/**
	 * @see java.awt.event.MouseListener#mouseEntered(MouseEvent)
	 */
	public void mouseEntered(MouseEvent me)
	{
	}
}
