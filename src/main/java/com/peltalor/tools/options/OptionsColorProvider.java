/*
 * Picks the background and foreground colours for each cell of the options table. The row entry's
 * colour type chooses a base pair, model column 17 overrides it, and the row reported by
 * findAtmIndex is darkened. The pair is then handed to the price colour rules and the tradable
 * status rules, which adjust it in place. Every call and every instance share one static
 * two-element array, so callers must read it before the next getColors call.
 */
package com.peltalor.tools.options;

import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.rendering.ObjectStatusColorRuleHelper;
import com.peltalor.generalgui.ui.rendering.PriceColorRuleHelper;
import com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer;
import com.peltalor.generalgui.ui.settings.GUIDisplaySettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.table.FilteredSortedTableModel;
import com.peltalor.util.compound.AbstractCompoundObjectTableModel;
import com.peltalor.util.compound.CompoundRowLocator;

import java.awt.Color;

import javax.swing.JTable;

/**
 * Provides details of the colours to be used for the rendering of the Model
 */
public class OptionsColorProvider extends CompoundRowLocator {
  /* our last colors array */
  private static final Color[] colors = new Color[2];
  private PriceColorRuleHelper priceColorRules = new PriceColorRuleHelper();
  private ObjectStatusColorRuleHelper statusColorRules = new ObjectStatusColorRuleHelper();
  private static final GUIDisplaySettings displaySettings = GUISettings.getDisplaySettings();
  final static Color BG = displaySettings.getColorScheme(132);
  final static Color FG = displaySettings.getColorScheme(133);
  final static Color STRIKE_BG = GUISettings.getDisplaySettings().getColorScheme(138);
  final static Color STRIKE_FG = GUISettings.getDisplaySettings().getColorScheme(139);
  private final static double FACTOR = 0.93;

  /**
   * Chooses the background and foreground colours for a cell.
   */
  @Override
  public Color[] getColors(final JTable table, final Object obj, final int row, final int col, final boolean isSelected, final boolean hasFocus) {

    // getColors sets the base colours from the row entry's colour type, then lets model column 17
    // override them, darkens the highlighted row, and finally runs the price rules and the status
    // rules.
    AbstractCompoundObjectTableModel.TableRowEntry entry = findRowEntry(table, row);
    int colModel = table.convertColumnIndexToModel(col);
    FilteredSortedTableModel model = (FilteredSortedTableModel) table.getModel();
    // The view row goes through the filtering and sorting model to a model row, because
    // findAtmIndex and getTradableAtPosition index model rows.
    final int realRow = model.mappedRowToRealRow(row);
    final int realCol = table.convertColumnIndexToModel(col);
    OptionsTableModel ltm = (OptionsTableModel) model.getModel();

    Color bg = null;
    Color fg = null;

    // Colour types other than 0, 1 and 6 leave both colours null, and the rule helpers get nulls
    // unless column 17 sets them.
    switch (entry.getColorType()) {
      case 0:
      case 1:
      case 6:
        bg = BG;
        fg = FG;
        break;
    }

    switch (colModel) {
      case 17:
        bg = STRIKE_BG;
        fg = STRIKE_FG;
        break;
    }

    // Darkening a null background would throw, so a highlighted row is darkened only when it
    // picked up a background in one of the switches above.
    if (realRow == ltm.findAtmIndex() && bg != null) {
      bg = darken(bg);
    }

    // index 1 holds the background, index 0 the foreground
    colors[1] = bg;
    colors[0] = fg;

    Tradable tradable = ltm.getTradableAtPosition(realRow, realCol);
    // Price rules run only for Price values drawn by a PriceTableCellRenderer, and status rules
    // run after them on the colours the price rules left.
    if (obj instanceof Price && table.getCellRenderer(row, col) instanceof PriceTableCellRenderer) {
      priceColorRules.chooseColors((Price) obj, tradable, colors);
    }

    statusColorRules.applyTradableStatus(tradable, colors);

    return colors;
  }

  /**
   * Scales each channel by 0.93 and truncates, so a red of 200 becomes 186. The three-argument
   * constructor makes an opaque colour, so any alpha is dropped.
   */
  private Color darken(Color color) {
    return new Color(Math.max((int) (color.getRed() * FACTOR), 0), Math.max((int) (color.getGreen() * FACTOR), 0), Math
        .max((int) (color.getBlue() * FACTOR), 0));
  }

  public void setOrderHandler(OrderHandler orderHandler) {
    priceColorRules.setOrderHandler(orderHandler);
  }

}
