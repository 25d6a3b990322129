/*
 * Builds a settings screen with one panel for editing a list of GUI colors: either the palette of
 * one trading tool, or the global color scheme. The panel shows a ColorSettingsTableModel in a
 * single-selection table beside a ColorPanel picker. Selecting a row copies its color into the
 * picker, and the modify action writes the picker's color back into the row as a pending override.
 * Selection, picker and model events all lead to updateActionStates, so the buttons follow the
 * current state. The model holds edits until commit() pushes them to the settings, while load()
 * and abort() discard them through revert().
 */
package com.peltalor.generalgui.ui.settings;

import com.peltalor.eetrader.ui.toolbar.TradingToolDescriptor;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.ColorPanel;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.swingext.table.ColorCellRenderer;
import com.peltalor.swingext.table.ColumnSizer;
import com.peltalor.util.Utils;
import com.peltalor.util.font.FontFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;

/**
 * User interface for the GUI color settings.
 */

public class ColorSettingsScreen extends SettingsScreen
{

	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	/**
	 * Read by the inner panel's init() and commit() to decide whether the price-change time row is
	 * shown and saved; null means the global scheme.
	 */
	private TradingToolDescriptor tradingTool;
	
	/**
	 * creates a panel that allows the color of a specific trading tool to be customized
	 * @param tradingTool 
	 */
	public ColorSettingsScreen(TradingToolDescriptor tradingTool) {
		
		super();
		// Must be assigned before the ColorsPanel below is built, because its init() reads this
		// field rather than its own constructor argument.
		this.tradingTool = tradingTool;
		setLayout(new BorderLayout());
		setName(bundle.getString("SettingsColours"));

		ColorsPanel colors = new ColorsPanel(tradingTool);
	    add(colors, BorderLayout.CENTER);
	    addPanel(colors);
	}

	public void init()
	{
		
	}
	
	/**
	 * Bold form of the default font; the table's row height is taken from its metrics.
	 */
	private static final Font tableFont = FontFactory.getDefaultFont().deriveFont(Font.BOLD);
	
	class ColorsPanel extends SettingsPanel implements ItemListener, 
														PropertyChangeListener, ListSelectionListener, 
														TableModelListener
	{
		/**
		 * Number of rows the scroll pane is sized to show; with a 16 pixel font height the
		 * viewport is 8 * 16 = 128 pixels tall.
		 */
		private static final int COLOR_ROWS_HINT = 8;

		/**
		 * Upper bound of the price-change time spinner, which runs from 0 to this value in steps
		 * of 1.
		 */
		private static final int MAXIMUM_TIME = 60;
		
		private JTable colorTable;
		private ColorSettingsTableModel colorModel;
		private ColorPanel colorPanel;
		private JSpinner priceChangeTimeSpinner;
		
		private ResetColorsToDefaultsAction resetToDefaultsAction;
		private ResetColorAction resetAction;
		private ModifyColorAction modifyAction;
		
		/**
		 * Set only by the tool constructor; when true, init() hides the category column.
		 */
		private boolean tradingToolSpecific;
		
		ColorsPanel(TradingToolDescriptor tradingTool){
			colorModel = new ColorSettingsTableModel(tradingTool);
			tradingToolSpecific = true;
			init();
		}
		
		/**
		 * Leaves tradingToolSpecific false, so all four columns stay visible.
		 */
		ColorsPanel()
		{
			colorModel = new ColorSettingsTableModel();
			init();
		}
		
		private void init() {
			
			resetAction = new ResetColorAction();
			modifyAction = new ModifyColorAction();
			resetToDefaultsAction = new ResetColorsToDefaultsAction();
			
			setLayout(new GridBagLayout());
			setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3), 
				BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), bundle.getString("ColorsBorderTitle"))));
			
			// Registered before the table is built, so any model change, including overrides set
			// by the actions, re-evaluates the button states.
			colorModel.addTableModelListener(this);
			colorTable = new JTable(colorModel);
			colorTable.setRowSelectionAllowed(true);
			colorTable.setColumnSelectionAllowed(false);
			colorTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			colorTable.getSelectionModel().addListSelectionListener(this);
			colorTable.setFont(tableFont);
			
			TableColumn colorColumn = colorTable.getColumnModel().getColumn(ColorSettingsTableModel.COLOR_COLUMN_INDEX);
			colorColumn.setCellRenderer(new ColorCellRenderer());
			
			// Columns are packed while all four are still present, so widths are sized against the
			// full model.
			ColumnSizer.packColumns(colorTable, true);		
			if(tradingToolSpecific){
				//this moves the category column to the end
				//so it can be removed for this implementation
				colorTable.getColumnModel().moveColumn(0,3);
				// Only the table's column model drops the category column; the model itself still
				// reports four columns.
				colorTable.getColumnModel().removeColumn(colorTable.getColumnModel().getColumn(3));
			}			
			// One row per font line; this height also sets the viewport size below.
			int rh = colorTable.getFontMetrics(tableFont).getHeight();
			colorTable.setRowHeight(rh);		
					
			Dimension size = colorTable.getPreferredSize();
			size.height = COLOR_ROWS_HINT * rh;	
			size.width += 32;
			colorTable.setPreferredScrollableViewportSize(size);
		
			JPanel colorButtonPanel = new JPanel(new BorderLayout());
		
			colorPanel = new ColorPanel(1);
			// Picker changes reach propertyChange, which enables the modify action once a color is
			// chosen and a row is selected.
			colorPanel.addPropertyChangeListener("selectedColor", this);
		
			JPanel buttonPanel = new JPanel();
			GuiUtils.setMargin(buttonPanel, new Insets(2, 2, 2, 2));
			buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
			buttonPanel.putClientProperty("DisplayActionIconProperty", Boolean.TRUE);
			buttonPanel.putClientProperty("DisplayActionTextProperty", Boolean.TRUE);
			buttonPanel.add(Box.createVerticalGlue());
			// Only the modify action gets a button here; the reset-all button is placed in the
			// grid further down.
			modifyAction.addTo(buttonPanel);
			buttonPanel.add(Box.createVerticalStrut(4));
			buttonPanel.add(Box.createVerticalGlue());
					
			colorButtonPanel.add(buttonPanel, BorderLayout.WEST);
			colorButtonPanel.add(colorPanel, BorderLayout.CENTER);
		
			// Starts at 0; load() fills in the stored value.
			priceChangeTimeSpinner = new JSpinner(new SpinnerNumberModel(0, 0, MAXIMUM_TIME, 1));
			priceChangeTimeSpinner.setFont(displaySettings.getDefaultFont());
		
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.gridwidth = 2;
			gbc.gridheight = 1;
			gbc.insets = new Insets(3, 3, 3, 3);
			gbc.weightx = 1;
			gbc.weighty = 1;
			gbc.fill = GridBagConstraints.BOTH;
		
			JScrollPane scroller = new JScrollPane(colorTable);
			add(scroller, gbc);
			gbc.gridx = 2;
			gbc.gridwidth = 1;
			gbc.weightx = 0;
			add(colorButtonPanel, gbc);
		
			// The time spinner and reset-all button are added only for the global scheme, on a
			// second grid row: label in column 0, spinner in column 1, button in column 2.
			if (tradingTool == null) {
				gbc.gridy++;
				gbc.gridx = 0;
				gbc.weightx = 1;
				add(new JLabel(bundle.getString("PriceChangeColorTime"), SwingConstants.RIGHT), gbc);
				gbc.gridx++;
				gbc.weightx = 0;
				gbc.fill = GridBagConstraints.HORIZONTAL;
				add(priceChangeTimeSpinner, gbc);
			
				gbc.gridx++;
				resetToDefaultsAction.addTo(this, gbc);
			}
		
			// Sets the first enabled states; with no row selected, the modify action starts
			// disabled.
			updateActionStates();
		}
		
		/**
		 * Drops pending overrides and reloads the spinner from the display settings, even when the
		 * spinner is not shown.
		 */
		public void load()
		{
			colorModel.revert();
			priceChangeTimeSpinner.setValue(Utils.getCachedInteger(displaySettings.getPriceChangeColorTime()));
			
			updateActionStates();
		}
		
		/**
		 * The spinner value is read in every case but stored only for the global scheme, matching
		 * where the spinner is displayed.
		 */
		public void commit(){
			colorModel.commit();
			Integer priceDisplayTime = (Integer ) priceChangeTimeSpinner.getValue();
			if (tradingTool == null)
				displaySettings.setPriceChangeColorTime(priceDisplayTime);
			
			updateActionStates();
		}
		
		public void abort(){
			colorModel.revert();
			updateActionStates();
		}
		
		/**
		 * Overrides every row that differs from its default and sets the spinner to the stored
		 * time; nothing is saved until commit().
		 */
		public void resetToDefaults(boolean incBtnBars){
			colorModel.resetAllToDefaults();
			priceChangeTimeSpinner.setValue(Utils.getCachedInteger(displaySettings.getStoredPriceChangeColorTime()));
			updateActionStates();
		}	
		
		/**
		 * Returns null when no row is selected (getSelectedRow gives -1), which clears the picker
		 * in valueChanged.
		 */
		private Color getSelectedColor() {
			int index = colorTable.getSelectedRow();
			return (index == -1) ? null : colorModel.getColor(index);
		}
		
		/**
		 * Shared refresh called after each model, selection or picker change; each action
		 * recomputes its own enabled flag.
		 */
		private void updateActionStates() {
			resetAction.update();
			modifyAction.update();
			resetToDefaultsAction.update();
		}
		
		/* (non-Javadoc)
		 * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
		 */
		public void valueChanged(ListSelectionEvent e) {
			colorPanel.setSelectedColor(getSelectedColor());
			updateActionStates();
		}

		/* (non-Javadoc)
		 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
		 */
		public void propertyChange(PropertyChangeEvent e) {
			updateActionStates();
		}
		
		/* (non-Javadoc)
		 * @see javax.swing.event.TableModelListener#tableChanged(javax.swing.event.TableModelEvent)
		 */
		public void tableChanged(TableModelEvent e) {
			updateActionStates();
		}

		/* (non-Javadoc)
		 * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
		 */
		public void itemStateChanged(ItemEvent e) {
			
		}
	
		private class ResetColorAction extends BasicAction {
			
			ResetColorAction() {
				putValue(SHORT_DESCRIPTION, bundle.getString("ResetColorText"));
				putValue(Action.SMALL_ICON, ImageLoader.loadImageFromBundle(bundle, "ResetColor_image"));
			}
			
			/* (non-Javadoc)
			 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
			 */
			public void actionPerformed(ActionEvent e) {
				int index = colorTable.getSelectedRow();
				if (index != -1 && colorModel.isModified(index)) {
					colorModel.clearOverride(index);
					setEnabled(false);
				}
			}
			
			public void update() {
				int index = colorTable.getSelectedRow();
				setEnabled(index != -1 && !colorModel.isModified(index));
			}
		}
	
		/**
		 * Resets every row after a confirmation dialog; enabled only while some row differs from
		 * its default.
		 */
		private class ResetColorsToDefaultsAction extends BasicAction {
			
			ResetColorsToDefaultsAction() {
				putValue(NAME, bundle.getString("ResetColorsToDefaultsName"));
				putValue(SHORT_DESCRIPTION, bundle.getString("ResetColorsToDefaultsText"));
			}
			
			/* (non-Javadoc)
			 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
			 */
			public void actionPerformed(ActionEvent e) {
				
				Component source = (Component) e.getSource();
				int retval = DialogPane.showConfirmDialog(source, 
					bundle.getString("ColorResetConfirm"),
					bundle.getString("ColorResetTitle"),
					2);
					
				if (retval == 0) {
					colorModel.resetAllToDefaults();
				}
			}
			
			/**
			 * hasChanges compares each row's effective color, the override or else the stored one,
			 * with its default.
			 */
			public void update() {
				setEnabled(colorModel.hasChanges());
			}
		}
	
		/**
		 * Copies the picker's color into the selected row as a pending override.
		 */
		private class ModifyColorAction extends BasicAction {
		
			ModifyColorAction() {
				putValue(SHORT_DESCRIPTION, bundle.getString("ModifyColorText"));
				putValue(SMALL_ICON, ImageLoader.loadImageFromBundle(bundle, "ModifyColor_image"));
			}
		
			/* (non-Javadoc)
			 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
			 */
			public void actionPerformed(ActionEvent e) {
			
				int index = colorTable.getSelectedRow();
				Color color = colorPanel.getSelectedColor();
			
				if (index != -1 && color != null) {
					colorModel.setColor(index, color);
					// setColor has already fired tableChanged, which re-enabled this action, so
					// disabling it here keeps it off until the selection or the picker color
					// changes again.
					setEnabled(false);
				}
			}
		
			public void update() {		
				setEnabled(colorTable.getSelectedRow() != -1 && colorPanel.getSelectedColor() != null);
			}
		}	
	}
}
