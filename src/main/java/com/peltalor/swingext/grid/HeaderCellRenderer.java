/*
 * Paints table header cells through one shared renderer instance. Columns that are GridColumn2 are
 * styled from their column style, filter factory and customizer, and get a sort arrow.
 * configureCell only reads the sort order, from the wrapped SortableTableModel or else from the
 * model's comparator, while renderSorted also advances that column's order in the model.
 * paintIconAndText places the icon and text itself, and getPreferredSize takes the height from
 * font metrics cached by setFont, with the style padding as a floor.
 */
package com.peltalor.swingext.grid;

import com.peltalor.swingext.table.FilteredSortedTableModel;
import com.peltalor.swingext.table.RowComparator;
import com.peltalor.util.ActivatableFilter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.io.Serializable;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * Renderer for table headers which shows the sort state of a column.
 * Columns are styled from their {@link GridColumn2} settings; other
 * columns are rendered by the superclass.
 */
@SuppressWarnings("serial")
public class HeaderCellRenderer extends StyledCellRenderer implements Serializable
{
  private static HeaderCellRenderer instance;
  private static final Icon ascendingIcon = new UpArrowIcon();
  private static final Icon descendingIcon = new DownArrowIcon();
  /**
   * Paints nothing but reports the same 7x4 size as the arrows, so its space is still kept in the
   * layout.
   */
  private static final Icon unsortedIcon = new EmptyIcon();

  /**
   * Set from the column style's padding in styleHeader; getPreferredSize never returns a smaller
   * height.
   */
  private int minimumHeight;
  private FontMetrics fontMetrics2;

  public static HeaderCellRenderer getInstance()
  {
    if (instance == null)
      instance = new HeaderCellRenderer();

    return instance;
  }

  private HeaderCellRenderer()
  { super(); }

  /**
   * Set the font of this renderer to a specified Font.  Also update
   * the cached font metrics.
   *  
   * @param font the new Font
   */
  public void setFont(Font font)
  {
    // Only a changed font reaches the superclass and clears the cached metrics; the metrics are
    // then fetched again for the new font.
    if (font.equals(getFont()) == false)
    {
      // new font, so update the font metrics..
      super.setFont(font);
      fontMetrics2 = null;
    }

    if (fontMetrics2 == null)
      fontMetrics2 = getFontMetrics(font);
  }

  @Override
  public void configureCell(JTable table,
                            Object value,
                            boolean isSelected,
                            boolean hasFocus,
                            int row,
                            int column)
  {
    TableColumn tCol = table.getColumnModel().getColumn(column);
    if (tCol instanceof GridColumn2)
    {
      setHorizontalAlignment(((GridColumn2)tCol).getAlignment());
      styleHeader(tCol, table);
      updateSortIcon(value, table, tCol);
    }
    else
      super.configureCell(table, value, isSelected, hasFocus, row, column);
  }

  /**
   * Works like configureCell but also advances this column's sort order in the SortableTableModel;
   * when keepOrder is false, every other column's sort is cleared first. Columns that are not
   * GridColumn2 fall back to configureCell.
   */
  public void renderSorted(JTable table,
                           Object value,
                           boolean isSelected,
                           boolean hasFocus,
                           int row,
                           int column,
                           boolean keepOrder)
  {
    TableColumn tCol = table.getColumnModel().getColumn(column);
    if (tCol instanceof GridColumn2)
    {
      setHorizontalAlignment(((GridColumn2)tCol).getAlignment());
      styleHeader(tCol, table);
      updateSortIconWithToggle(value, table, tCol, keepOrder);
    }
    else
      configureCell(table, value, isSelected, hasFocus, row, column);
  }

  private void updateSortIconWithToggle(Object value, JTable table, TableColumn tCol, boolean keepOrder)
  {
    Icon icon = unsortedIcon;
    TableModel tModel = table.getModel();
    if (tModel instanceof FilteredSortedTableModel)
    {
      FilteredSortedTableModel fsModel = (FilteredSortedTableModel)tModel;
      boolean considerAsTable = fsModel.getModel() instanceof SortableTableModel;
      if (considerAsTable)
      {
        SortableTableModel sModel = (SortableTableModel)fsModel.getModel();
        // An Icon header value is left for setValue to show, and the sort order is not changed.
        if (value instanceof Icon == false)
        {
          int modelIndex = tCol.getModelIndex();
          // The state is read before clearSorting, so the toggle is based on this column's
          // previous order. Example: state 1 becomes 2 with the down arrow; 0 or 2 becomes 1 with
          // the up arrow, so this path never returns a column to unsorted.
          int state = sModel.getSortOrder(modelIndex);
          if(keepOrder == false)
          {
            sModel.clearSorting();
          }
          switch (state)
          {
            case 0:  // unsorted
            case 2:  // descending
              sModel.setSortOrder(modelIndex, 1);
              icon = ascendingIcon;
              break;
            case 1:  // ascending
              sModel.setSortOrder(modelIndex, 2);
              icon = descendingIcon;
              break;
            // Any other state sets no order and keeps the blank icon; after a clear, the column
            // stays unsorted.
            default:
              break;
          }
          setIcon(icon);
        }
      }
    }
  }

  private void updateSortIcon(Object value, JTable table, TableColumn tCol)
  {
    Icon icon = unsortedIcon;
    TableModel tModel = table.getModel();
    if (value instanceof Icon == false)
    {
      if (tModel instanceof FilteredSortedTableModel)
      {
        FilteredSortedTableModel fsModel = (FilteredSortedTableModel)tModel;
        int modelIndex = tCol.getModelIndex();
        // A wrapped SortableTableModel decides the arrow first; the model's comparator is asked
        // only when there is none.
        boolean considerAsTable = fsModel.getModel() instanceof SortableTableModel;
        if (considerAsTable)
        {
          int state = ((SortableTableModel)fsModel.getModel()).getSortOrder(modelIndex);
          switch (state)
          {
            case 1:  // ascending
              icon = ascendingIcon;
              break;
            case 2:  // descending
              icon = descendingIcon;
              break;
            // Other states remove the icon, so no space is kept for it; the blank icon remains
            // only when the model is not a FilteredSortedTableModel or has no comparator.
            default:
              icon = null;
              break;
          }
        }
        else
        {
          RowComparator comparator = fsModel.getComparator();
          if (comparator != null)
          {
            int state = comparator.getSortState(modelIndex);
            switch (state)
            {
              case 1:  // ascending
                icon = ascendingIcon;
                break;
              case 2:  // descending
                icon = descendingIcon;
                break;
              default:
                icon = null;
                break;
            }
          }
        }
      }

      setIcon(icon);
    }
  }

  private void styleHeader(TableColumn tCol, JTable table)
  {
    GridColumn2 gCol = (GridColumn2)tCol;
    GridColumn def = gCol.getDefinition();
    CellStyle cStyle = gCol.getStyle();
    JTableHeader header = table.getTableHeader();

    minimumHeight = cStyle.getPadding();
    setHorizontalAlignment(horizontalAlignment);

    Font f = cStyle.getSecondaryFont();
    // Going through setFont refreshes the cached metrics used for sizing and painting.
    setFont((f != null) ? f : table.getFont());

    Color c = gCol.getHighlightColor();
    if (c == null)
    {
      c = cStyle.getSelectedBackgroundColor();
    }
    // Background falls back from the column's highlight color to the style's selected background,
    // then to the header's own. An active column filter overrides it, and an active customizer
    // overrides it last with yellow.
    setBackground(c != null ? c : header.getBackground());

    ColActionFilterFactory filter = def.getColActionFilterFactory();
    if (filter != null && filter.isActive(table.getModel()))
      setBackground(filter.getHighlightColor());

    ActivatableFilter customizer = gCol.getCustomizer();
    if (customizer != null && customizer.isActive())
    {
      setBackground(Color.yellow);
    }

    c = gCol.getFillColor();
    if (c == null)
    {
      c = cStyle.getSelectedForegroundColor();
    }
    // Foreground falls back from the fill color to the style's selected foreground, then to the
    // header's foreground.
    setForeground((c != null) ? c : header.getForeground());
  }

  @Override
  protected void setValue(Object value)
  {
    // An Icon value replaces the text entirely; null becomes empty text, which paintIconAndText
    // treats as no text.
    if (value instanceof Icon)
    {
      setText("");
      setIcon((Icon)value);
    }
    else
      setText((value instanceof String) ? (String)value : (value == null) ? "" : value.toString());
  }

  public Dimension getPreferredSize()
  {
    Dimension d = super.getPreferredSize();

    Insets ins = getInsets();
    // Height is rebuilt from ascent, leading and insets, without descent, then raised to
    // minimumHeight. Example: ascent 12, leading 1 and insets of 2 and 2 give 17; a padding of 20
    // raises it to 20.
    d.height = fontMetrics2.getMaxAscent()
               + fontMetrics2.getLeading()
               + ins.top
               + ins.bottom;

    if (minimumHeight > d.height)
      d.height = minimumHeight;

    // set preferred height to minimum height if necessary
    return d;
  }

  @Override
  protected void setFocusBorder(boolean hasFocus)
  { setBorder(UIManager.getBorder("TableHeader.cellBorder")); }

  /**
   * Paints the icon and text of this renderer onto a given graphics context.
   *
   * @param      g   the graphics context to render to.
   */
  @Override
  protected void paintIconAndText(Graphics g)
  {
    Insets in = getInsets();

    cachedSize = getSize(cachedSize);

    g.setFont(getFont());
    g.setColor(getForeground());

    Icon icon = getIcon();
    int w1 = (icon == null) ? 0 : icon.getIconWidth();
    int h1 = (icon == null) ? 0 : icon.getIconHeight();

    // If setFont has not run yet, the metrics are fetched here from the current font.
    if (fontMetrics2 == null)
    {
      if (font == null)
        font = getFont();

      fontMetrics2 = getFontMetrics(font);
    }

    int w2 = (text == null) ? 0 : fontMetrics2.stringWidth(text);
    int h2 = fontMetrics2.getHeight();
    int gap = (text == null) ? 0 : 4;

    // Define relevant alignments.
    int desiredWidth = w1 + gap + w2;

    // Convert relative to absolute alignment.
    if (horizontalAlignment == SwingConstants.LEADING)
    {
      // The converted value is stored back in horizontalAlignment, so the absolute direction stays
      // in effect for later paints.
      horizontalAlignment = (isLeftToRight) ? SwingConstants.LEFT : SwingConstants.RIGHT;
    }
    else if (horizontalAlignment == SwingConstants.TRAILING)
    {
      horizontalAlignment = (isLeftToRight) ? SwingConstants.RIGHT : SwingConstants.LEFT;
    }

    // Compute icon and text positions
    int iconx = 0, textx = 0;

    String clippedText = getText();
    // Empty text counts as no text, which selects the icon-only branches below.
    if (clippedText.equals(""))
      clippedText = null;

    // Horizontal Alignment.
    switch (horizontalAlignment)
    {
      case SwingConstants.CENTER:
        if (clippedText != null && icon != null)
        {   // render icon and text
          // Left to right, the icon sits at the right edge and the text is centered on the width
          // minus the icon, ignoring the gap. Right to left, the icon sits at the left inset and
          // the text is offset as if icon, gap and text were centered together.
          if (isLeftToRight)
          {  // render icon at the right edge
            iconx = cachedSize.width - in.right - margin.right - w1;
            textx = (cachedSize.width - w2 - w1) / 2;
          }
          else
          {   // render icon to left of text
            textx = (cachedSize.width - desiredWidth) / 2;
            iconx = in.left + margin.left;
          }
        }
        else if (clippedText != null)
        {  // only render text
          textx = (cachedSize.width - w2) / 2;
        }
        else if (icon != null)
        {  // only render icon
          iconx = (cachedSize.width - w1) / 2;
        }
        break;

      case SwingConstants.RIGHT:
        if (clippedText != null && icon != null)
        {
          // With text, the icon goes to the left edge and the text is right-aligned.
          iconx = in.left + margin.left;
          textx = cachedSize.width - in.right - margin.right - w2;
        }
        else if (clippedText != null)
          textx = cachedSize.width - in.right - margin.right - w2;
        else
          iconx = cachedSize.width - in.right - margin.right - w1;
        break;

      case SwingConstants.LEFT:
      default:
        if (clippedText != null)
        {
          iconx = cachedSize.width - in.right - margin.right - w1;
          textx = in.left + margin.left;

          // When text and icon together do not fit, the icon moves to x = 1, where it can overlap
          // the text. Example: width 80, left inset 2, zero margin, icon 7 and text 70 give
          // desiredWidth 81; 2 + 81 >= 80, so iconx becomes 1.
          if ((textx + desiredWidth) >= cachedSize.width)
          {
            iconx = 1;
          }
        }
        else if (icon != null)
        {
          iconx = in.left + margin.left;
        }
        break;
    }

    // Draw icon
    if (icon != null)
    {
      int y = (cachedSize.height - h1) / 2;
      icon.paintIcon(table, g, iconx, y);
    }

    // Draw text
    if (clippedText != null)
    {
      // Center the text vertically.
      g.setColor(getForeground());
      // The font's full height is centered and the ascent is added to get the baseline: cell
      // height 20, font height 14 and ascent 11 give y = 3 + 11 = 14.
      int y = (cachedSize.height - h2) / 2 + fontMetrics2.getAscent();

      g.drawString(clippedText, textx, y);
    }
  }

  /**
   * Arrows are 7 pixels wide and 4 high, drawn as rows of 1, 3, 5 and 7 pixels centered on x + 3.
   */
  static abstract class ArrowIcon implements Icon
  {
    private final static int WIDTH = 7;
    private final static int HEIGHT = 4;

    public int getIconHeight()
    { return HEIGHT; }

    public int getIconWidth()
    { return WIDTH; }

  }

  static class UpArrowIcon extends ArrowIcon
  {
    public void paintIcon(Component c, Graphics g, int x, int y)
    {
      // The narrowest row is drawn first, so the tip points up.
      g.setColor(Color.black);
      g.drawLine(x + 3, y, x + 3, y);
      g.drawLine(x + 2, y + 1, x + 4, y + 1);
      g.drawLine(x + 1, y + 2, x + 5, y + 2);
      g.drawLine(x, y + 3, x + 6, y + 3);
    }
  }

  static class DownArrowIcon extends ArrowIcon
  {
    public void paintIcon(Component c, Graphics g, int x, int y)
    {
      // The widest row is drawn first, so the tip points down.
      g.setColor(Color.black);
      g.drawLine(x, y, x + 6, y);
      g.drawLine(x + 1, y + 1, x + 5, y + 1);
      g.drawLine(x + 2, y + 2, x + 4, y + 2);
      g.drawLine(x + 3, y + 3, x + 3, y + 3);
    }
  }

  static class EmptyIcon extends ArrowIcon
  {
    public void paintIcon(Component c, Graphics g, int x, int y)
    { }

  }

}
