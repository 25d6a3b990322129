/*
 * Settings panel for the price display colours and for the timing and flag options that go with
 * them. The colour rows live in a ColorSettingsTableModel, shown in a table that allows one
 * selected row. Selecting a row copies its colour into the ColorPanel, and the modify and reset
 * actions then write a picked colour back to that row or clear its override. The check boxes and
 * spinners mirror values held in displaySettings: load and resetToDefaults fill them, commit
 * writes them back, and abort only reverts the table model. Every listener callback ends in
 * refreshActions, so the enabled state of both actions follows the current selection and colours.
 */
package com.peltalor.tools.settings;

import com.peltalor.generalgui.ui.settings.ColorSettingsTableModel;
import com.peltalor.generalgui.ui.settings.SettingsPanel;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.ColorPanel;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.swingext.table.ColorCellRenderer;
import com.peltalor.swingext.table.ColumnSizer;
import com.peltalor.util.Utils;
import com.peltalor.util.font.FontFactory;

import java.awt.BorderLayout;
import java.awt.Color;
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

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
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

// this panel displays the table of configurable colors, a ColorPanel to allow users to modify those colors, and displays auxillary information
class PriceColorsPanel extends SettingsPanel implements ItemListener, PropertyChangeListener, ListSelectionListener, TableModelListener {

  private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

  /**
   * Number of table rows the scroll viewport is sized to show before scrolling is needed.
   */
  private static final int COLOR_ROWS_HINT = 8;
  /**
   * Upper bound for both time spinners; their lower bound is 0 and their step is 1.
   */
  private static final int MAXIMUM_TIME = 60;

  private JTable table;
  private ColorSettingsTableModel tableModel;
  private ColorPanel colorPanel;
  private JSpinner priceChangeTimeSpinner;
  private JSpinner marketTimeSpinner;
  private JCheckBox alwaysShownCheckBox;
  private JCheckBox tagOrderCheckBox;
  private JCheckBox flashPricesCheckBox;
  private JCheckBox lastVolumeCheckBox;

  // actions
  private ResetColorAction resetColorAction;
  private ModifyColorAction modifyColorAction;

  /**
   * Bold form of the default font; init also measures the row height from it, so each row is
   * exactly one line of this font tall.
   */
  private static final Font tableFont = FontFactory.getDefaultFont().deriveFont(Font.BOLD);

  /**
   * Read only in init, after the columns are packed; when true the table view drops the column
   * that was first.
   */
  private boolean compactTable;

  PriceColorsPanel() {
    tableModel = new ColorSettingsTableModel();
    init();
  }

  private void init() {
    resetColorAction = new ResetColorAction();
    modifyColorAction = new ModifyColorAction();
    setLayout(new GridBagLayout());
    setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createEmptyBorder(0, 0, 0, 0),
        BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), bundle.getString("ColorsBorderTitle"))));

    // The panel listens to the model so that colour edits, reverts and resets re-evaluate the
    // action states.
    tableModel.addTableModelListener(this);
    table = new JTable(tableModel);
    table.setRowSelectionAllowed(true);
    table.setColumnSelectionAllowed(false);
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // Selection changes reach valueChanged, which copies the selected row's colour into the
    // ColorPanel.
    table.getSelectionModel().addListSelectionListener(this);
    table.setFont(tableFont);

    // Column index 2 of the model is drawn with a colour swatch renderer.
    table.getColumnModel().getColumn(2).setCellRenderer(new ColorCellRenderer());
    ColumnSizer.packColumns(table, true);

    // in compact mode, move the first column to the end and remove it.
    if (compactTable) {
      // Removing a column from the column model hides it from the view only; the model keeps the
      // data, so model row and column indexes used elsewhere are unchanged.
      table.getColumnModel().moveColumn(0, 3);
      table.getColumnModel().removeColumn(table.getColumnModel().getColumn(3));
    }

    // Example: a 16 pixel line height gives a viewport 8 × 16 = 128 pixels high, and its width is
    // the table's preferred width plus 32 pixels.
    int tableRowHeight = table.getFontMetrics(tableFont).getHeight();
    table.setRowHeight(tableRowHeight);
    Dimension tableViewSize = table.getPreferredSize();
    tableViewSize.height = COLOR_ROWS_HINT * tableRowHeight;
    tableViewSize.width += 32;
    table.setPreferredScrollableViewportSize(tableViewSize);

    // color panel
    JPanel colorPanelContainer = new JPanel(new BorderLayout());
    // The ColorPanel fires "selectedColor" when the user picks a colour; propertyChange then
    // re-evaluates whether the modify action is enabled.
    colorPanel = new ColorPanel(1);
    colorPanel.addPropertyChangeListener("selectedColor", this);

    JPanel actionPanel = new JPanel();
    actionPanel.setLayout(new BoxLayout(actionPanel, BoxLayout.Y_AXIS));
    actionPanel.putClientProperty("DisplayActionIconProperty", Boolean.TRUE);
    actionPanel.putClientProperty("DisplayActionTextProperty", Boolean.TRUE);

    // Glue above and below centres the two action buttons vertically, with a 4 pixel strut between
    // them.
    actionPanel.add(Box.createVerticalGlue());
    modifyColorAction.addTo(actionPanel);
    actionPanel.add(Box.createVerticalStrut(4));
    resetColorAction.addTo(actionPanel);
    actionPanel.add(Box.createVerticalGlue());

    colorPanelContainer.add(actionPanel, BorderLayout.WEST);
    colorPanelContainer.add(colorPanel, BorderLayout.CENTER);

    // number spinners
    priceChangeTimeSpinner = new JSpinner(new SpinnerNumberModel(0, 0, MAXIMUM_TIME, 1));
    priceChangeTimeSpinner.setFont(displaySettings.getDefaultFont());
    marketTimeSpinner = new JSpinner(new SpinnerNumberModel(0, 0, MAXIMUM_TIME, 1));
    marketTimeSpinner.setFont(displaySettings.getDefaultFont());

    // when checked, the on-market time spinner is disabled
    alwaysShownCheckBox = new JCheckBox(bundle.getString("OnMarketAlwaysShown"));
    alwaysShownCheckBox.addItemListener(this);

    // now lay out
    GridBagConstraints titleConstraints = new GridBagConstraints();
    titleConstraints.gridx = 0;
    titleConstraints.gridy = 0;
    titleConstraints.gridwidth = 2;
    titleConstraints.gridheight = 1;
    titleConstraints.insets = new Insets(2, 2, 2, 2);
    titleConstraints.weightx = 1.0;
    titleConstraints.weighty = 1.0;
    titleConstraints.fill = GridBagConstraints.BOTH;
    this.add(new JScrollPane(table), titleConstraints);

    titleConstraints.gridx = 2;
    titleConstraints.gridwidth = 1;
    titleConstraints.weightx = 0;
    titleConstraints.weighty = 0;
    this.add(colorPanelContainer, titleConstraints);

    // Rows 1 to 3 each hold a single check box in column 0, anchored left and not stretched.
    titleConstraints.gridy++;
    titleConstraints.gridx = 0;
    titleConstraints.anchor = GridBagConstraints.WEST;
    titleConstraints.fill = GridBagConstraints.NONE;
    lastVolumeCheckBox = new JCheckBox(bundle.getString("ShowLastVolumeColourChange"));
    this.add(lastVolumeCheckBox, titleConstraints);

    titleConstraints.gridy++;
    titleConstraints.gridx = 0;
    titleConstraints.anchor = GridBagConstraints.WEST;
    titleConstraints.fill = GridBagConstraints.NONE;
    flashPricesCheckBox = new JCheckBox(bundle.getString("FlashBidOfferPrices"));
    this.add(flashPricesCheckBox, titleConstraints);

    titleConstraints.gridy++;
    titleConstraints.gridx = 0;
    tagOrderCheckBox = new JCheckBox(bundle.getString("TAGOrderIndicator"));
    this.add(tagOrderCheckBox, titleConstraints);

    // Row 4 puts the right-aligned label in column 0, with a wider left inset, and the price
    // change spinner in column 1; the increment of gridx after that is overwritten when the next
    // row sets gridx to 1.
    titleConstraints.gridy++;
    titleConstraints.gridx = 0;
    titleConstraints.insets = new Insets(2, 6, 2, 0);
    this.add(new JLabel(bundle.getString("PriceChangeColorTime"), SwingConstants.RIGHT), titleConstraints);
    titleConstraints.gridx++;
    titleConstraints.insets = new Insets(2, 0, 2, 2);
    this.add(priceChangeTimeSpinner, titleConstraints);
    titleConstraints.gridx++;

    // Row 5 puts the market time spinner under the price change spinner and the always-shown check
    // box to its right in column 2.
    titleConstraints.gridy++;
    titleConstraints.gridx = 1;
    this.add(marketTimeSpinner, titleConstraints);
    titleConstraints.gridx++;
    titleConstraints.insets = new Insets(2, 2, 2, 2);
    this.add(alwaysShownCheckBox, titleConstraints);

    // Sets the first action states; no row is selected yet, so both actions start disabled.
    refreshActions();
  }

  @Override
  public void load() {
    // Discards any uncommitted colour edits held in the model before the other controls are
    // filled.
    tableModel.revert();
    lastVolumeCheckBox.setSelected(displaySettings.isStoredShowLastVolumeColourChange());
    flashPricesCheckBox.setSelected(displaySettings.isStoredFlashBidOfferPrices());
    priceChangeTimeSpinner.setValue(Utils.getCachedInteger(displaySettings.getPriceChangeColorTime()));
    marketTimeSpinner.setValue(Utils.getCachedInteger(displaySettings.getOnMarketColorTime()));
    alwaysShownCheckBox.setSelected(displaySettings.isOnMarketAlwaysShown());
    // Set directly because setSelected fires no ItemEvent when the check box already has that
    // state, in which case itemStateChanged would not run.
    marketTimeSpinner.setEnabled(!alwaysShownCheckBox.isSelected());
    tagOrderCheckBox.setSelected(displaySettings.isEnableTagOrderIndicator());
    refreshActions();
  }

  @Override
  public void commit() {
    // The model's colours are committed first, then each control's value is written to
    // displaySettings.
    tableModel.commit();
    displaySettings.setShowLastVolumeColourChange(lastVolumeCheckBox.isSelected());
    displaySettings.setFlashBidOfferPrices(flashPricesCheckBox.isSelected());
    // The spinner models were built with int arguments, so getValue returns an Integer and this
    // cast holds.
    Integer priceChange = (Integer) priceChangeTimeSpinner.getValue();
    displaySettings.setPriceChangeColorTime(priceChange.intValue());
    Integer marketChange = (Integer) marketTimeSpinner.getValue();
    displaySettings.setOnMarketColorTime(marketChange.intValue());
    displaySettings.setOnMarketAlwaysShown(alwaysShownCheckBox.isSelected());
    displaySettings.setEnableTagOrderIndicator(tagOrderCheckBox.isSelected());
    refreshActions();
  }

  @Override
  public void abort() {
    // Only the colour table is reverted; the check boxes and spinners keep their values until load
    // runs again.
    tableModel.revert();
    refreshActions();
  }

  @Override
  public void resetToDefaults(boolean globalReset) {
    // Clears every colour override in the model and refreshes the actions, since the selected row
    // may now report itself unmodified. The three check boxes and the price change spinner then
    // take values from displaySettings, while the market time spinner and the always-shown check
    // box keep their current values.
    tableModel.resetAllToDefaults();
    refreshActions();
    tagOrderCheckBox.setSelected(displaySettings.isStoredEnableTagOrderIndicator());
    flashPricesCheckBox.setSelected(displaySettings.isFlashBidOfferPrices());
    lastVolumeCheckBox.setSelected(displaySettings.isShowLastVolumeColourChange());
    priceChangeTimeSpinner.setValue(Utils.getCachedInteger(displaySettings.getStoredPriceChangeColorTime()));
  }

  /**
   * Returns null when no row is selected, and valueChanged passes that null on to the ColorPanel.
   */
  private Color getSelectedColor() {
    int row = table.getSelectedRow();
    return (row == -1) ? null : tableModel.getColor(row);
  }

  /**
   * Each action works out its enabled state from the current table selection, the model and the
   * ColorPanel.
   */
  private void refreshActions() {
    resetColorAction.update();
    modifyColorAction.update();
  }

  /* listener implementations */
  // view listens to the table selection
  @Override
  public void valueChanged(ListSelectionEvent event) {
    // Selecting a row loads its colour into the editor; clearing the selection passes null
    // instead.
    colorPanel.setSelectedColor(getSelectedColor());
    refreshActions();
  }

  // view listens to the selected color of the ColorPanel
  @Override
  public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
    // only one property fires;
    refreshActions();
  }

  // view listens to the table model
  @Override
  public void tableChanged(TableModelEvent tableModelEvent) {
    refreshActions();
  }

  // listen to the checkbox
  @Override
  public void itemStateChanged(ItemEvent event) {
    // Disables the market time spinner while the always-shown box is checked and enables it again
    // when the box is cleared.
    marketTimeSpinner.setEnabled(!alwaysShownCheckBox.isSelected());
  }

  /* modifyColorAction -- modifies a color identified by the ColorPanel */
  private class ModifyColorAction extends BasicAction {
    ModifyColorAction() {
      putValue(SHORT_DESCRIPTION, PriceColorsPanel.bundle.getString("ModifyColorText"));
      putValue(SMALL_ICON, ImageLoader.loadImageFromBundle(PriceColorsPanel.bundle, "ModifyColor_image"));
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
      // Does nothing unless a row is selected and the ColorPanel holds a colour. After it writes
      // the colour, the action disables itself until refreshActions runs again.
      int row = table.getSelectedRow();
      Color color = colorPanel.getSelectedColor();
      if (row == -1 || color == null) {
        return;
      }
      tableModel.setColor(row, color);
      setEnabled(false);
    }

    public void update() {
      // Enabled only when a row is selected and the ColorPanel holds a non-null colour.
      setEnabled(table.getSelectedRow() != -1 && colorPanel.getSelectedColor() != null);
    }
  }

  /* resetColorAction -- resets a color to the default color */
  private class ResetColorAction extends BasicAction {
    ResetColorAction() {
      putValue(SHORT_DESCRIPTION, PriceColorsPanel.bundle.getString("ResetColorText"));
      putValue(SMALL_ICON, ImageLoader.loadImageFromBundle(PriceColorsPanel.bundle, "ResetColor_image"));
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
      int row = table.getSelectedRow();
      if (row == -1) {
        return;
      }
      // Only rows the model reports as modified are cleared; the action then disables itself
      // because that row no longer carries an override.
      if (tableModel.isModified(row)) {
        tableModel.clearOverride(row);
        setEnabled(false);
      }
    }

    public void update() {
      int row = table.getSelectedRow();
      // Enabled only when a row is selected and the model reports that row as modified.
      setEnabled(row == -1 ? false : tableModel.isModified(row));
    }
  }
}
