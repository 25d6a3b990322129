/*
 * Shows a dialog of checkboxes where the user picks which grid columns belong to the grid's
 * scrollable column list. show reuses one cached pane: it fills the pane from the grid, shows it,
 * applies the choices on OK, then stores the pane for the next call. populate puts the checkboxes
 * into vertical sub-panels and links each box to its column through a client property;
 * applySelection reads those boxes back and merges them into the grid's list in grid column order.
 * The up and down arrow keys move focus between enabled boxes across the sub-panels.
 */
package com.peltalor.swingext.grid;

import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.util.font.DisplayScaling;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Paint;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

@SuppressWarnings("unchecked")
public class ColumnDialogPane extends DialogPane
{
  private static final String TABLE_COLUMN_VALUE = "TableColumnValue";
  private static final String FIXED_COLUMN = "FixedColumn";

  private static final ResourceBundle resourceBundle =
      ResourceBundle.getBundle("com.peltalor.swingext.grid.grid_resources");

  private static String title = resourceBundle.getString("ColumnDialogPaneTitle");
  private static String applyLabel = GuiUtils.getResourceBundle().getString("Apply");
  private static String applyMnemonic = GuiUtils.getResourceBundle().getString("ApplyMnemonic");

  private static final KeyStroke upKey = KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0);
  private static final KeyStroke downKey = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,  0);

  private static ColumnDialogPane columnDialogPane;

  private JPanel checkBoxPanel = new JPanel()
  {
    public void paint(Graphics g)
    {
      Paint paint =
        new GradientPaint(0f, 0f, Color.white,
          checkBoxPanel.getWidth(), checkBoxPanel.getHeight(), getBackground(), true);

      Graphics2D g2 = (Graphics2D)g;
      g2.setPaint(paint);
      g.fillRect(0, 0, checkBoxPanel.getWidth(), checkBoxPanel.getHeight());

      super.paintChildren(g);
      super.paintBorder(g);
    }
  };

  private Grid grid;

  public static void show(final Grid grid)
  {
    // While the cached pane is in use it is taken out of the static slot, so a second call made
    // before this one finishes builds its own pane.
    ColumnDialogPane panel = ColumnDialogPane.columnDialogPane;
    ColumnDialogPane.columnDialogPane = null;

    if (panel == null)
      panel = new ColumnDialogPane(grid);

    panel.populate(grid);

    JDialog dialog = panel.createDialog(grid, ColumnDialogPane.title);
    dialog.pack();
    dialog.setResizable(true);
    dialog.setVisible(true);

    // The Apply button may already have applied the selection while the dialog was open; OK
    // applies it once more, and any other close keeps only those earlier Apply effects.
    if (panel.getValue() == DialogPane.OK_BUTTON)   // if OK
      panel.applySelection();

    // Clearing the grid reference stops the cached pane from holding on to the grid between calls.
    panel.grid = null;
    ColumnDialogPane.columnDialogPane = panel;
  }

  private ColumnDialogPane(final Grid grid)
  {
    super(null, -1, -1, null, null, DialogPane.OK_BUTTON);

    checkBoxPanel.setBorder(BorderFactory.createLoweredBevelBorder());
    int cols = grid.getGridDefinition().getSelectDialogColumnCount();
    // One row of cells; populate fills the cells with vertical sub-panels of checkboxes.
    checkBoxPanel.setLayout(new java.awt.GridLayout(1, cols));

    JScrollPane scrollPane = new JScrollPane();
    scrollPane.setViewportView(checkBoxPanel);
    setMessage(scrollPane);

    setOptions(new Object[]{ DialogPane.OK_BUTTON,
                             new ApplyAction(),
                             DialogPane.CANCEL_BUTTON} );

    setDisplayLocation(11);

    // WHEN_IN_FOCUSED_WINDOW lets the arrow keys work while any checkbox in the dialog window has
    // focus.
    checkBoxPanel.registerKeyboardAction(new ForwardAction(), downKey,  JComponent.WHEN_IN_FOCUSED_WINDOW);
    checkBoxPanel.registerKeyboardAction(new BackwardAction(), upKey, JComponent.WHEN_IN_FOCUSED_WINDOW);
  }

  public Dimension getPreferredSize()
  {
    Dimension result = super.getPreferredSize();
    // Width comes from the superclass; height is fixed at 600 on a 4K display and 400 otherwise,
    // and the scroll pane handles any overflow.
    return new Dimension(result.width, DisplayScaling.is4KDisplay() ? 600 : 400);
  }

  /**
   * Populate the checkBoxPanel of this dialog pane with column selection
   * checkboxes based on the current table columns.
   */
  private void populate(final Grid grid)
  {
    this.grid = grid;

    checkBoxPanel.removeAll();

    List columns = grid.getColumns();
    // Slots per sub-panel, by integer division. A new sub-panel starts once idx exceeds width, so
    // each sub-panel takes width + 1 slots: with 10 columns and 3 dialog columns, width is 3 and
    // the panels get 4, 4 and 2 slots.
    int width = columns.size() / grid.getGridDefinition().getSelectDialogColumnCount();

    ArrayList columnSelections = grid.getScrollableColumns();

    Iterator iterator = columns.iterator();
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    checkBoxPanel.add(panel);

    int idx = 0;
    while (iterator.hasNext())
    {
      if (idx > width)
      {
        panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        checkBoxPanel.add(panel);
        idx = 0;
      }

      // idx is counted before the skip and enabled checks, so hidden or disabled columns still use
      // a slot and a sub-panel can hold fewer boxes.
      idx++;

      GridColumn2 next = (GridColumn2)iterator.next();
      if (!next.getDefinition().shouldShowInSelectDialog())
        continue;

      boolean agv = next.getDefinition().isAlwaysVisible();
      boolean scrollable = next.getStyle().isFrozen();
      boolean sel = columnSelections.contains(next);
      // A box starts checked when its column is frozen, always visible, or already in the
      // scrollable list.
      sel = scrollable || agv || sel;

      if (grid.isColumnEnabled(next.getIdentifier()))
      {
        JCheckBox box = createCheckBox(next, sel);
        box.setOpaque(false);
        box.putClientProperty(TABLE_COLUMN_VALUE, next);

        // Frozen columns are marked so that applySelection leaves them out even though their boxes
        // are checked.
        if (scrollable)
          box.putClientProperty(FIXED_COLUMN, Boolean.TRUE);

        // Frozen and always-visible boxes are shown but cannot be toggled, and the arrow-key
        // actions skip over them.
        box.setEnabled(!scrollable && !agv);
        panel.add(box);
      }
    }
  }

  /**
   * Update the grid's scrollable columns
   * based on which checkboxes have been selected.
   */
  private void applySelection()
  {
    //    Iterate components of the checkBoxPanel and collect clicked columns
    Component[] comps = checkBoxPanel.getComponents();
    ArrayList selectedColumns = new ArrayList();
    for (Component c : comps)
    {
      Component[] comps2 = ((JPanel)c).getComponents();

      for (Component component : comps2)
      {
        JCheckBox box = (JCheckBox)component;
        // Checked always-visible boxes are collected here, because only frozen boxes carry the
        // FIXED_COLUMN mark.
        if (box.getClientProperty(FIXED_COLUMN) == null && box.isSelected())
          selectedColumns.add((GridColumn2)box.getClientProperty(TABLE_COLUMN_VALUE));
      }
    }

    // keep the scrollable columns which are still selected or are
    // hidden from the dialog but always visible
    ArrayList oldSelectedColumns = grid.getScrollableColumns();
    List currentColumns = grid.getColumns();
    ArrayList resultList = new ArrayList();

    // Old entries keep their old order. Columns hidden from the dialog but always visible have no
    // checkbox and would be dropped without the second test. Each kept column is removed from
    // selectedColumns, so only newly chosen columns remain there.
    for (GridColumn2 col : (ArrayList<GridColumn2>)oldSelectedColumns)
    {
      if (selectedColumns.contains(col)
          || ((col.getDefinition().shouldShowInSelectDialog() == false)
              && (col.getDefinition().isAlwaysVisible())))
      {
        resultList.add(col);
        selectedColumns.remove(col);
      }
    }

    int currentSelectCount = resultList.size();

    // insert the newly selected columns according to their column order
    for (GridColumn2 col : (ArrayList<GridColumn2>)selectedColumns)
    {
      int pos = currentColumns.indexOf(col);
      int insertPos;
      // Finds the first kept column that comes later in the grid's column order and inserts before
      // it, or appends at the end. Example: the list [A at 1, D at 5] with a new C at 3 gives
      // insertPos 1 and the list [A, C, D].
      for (insertPos = 0; insertPos < currentSelectCount; insertPos++)
      {
        if (pos < currentColumns.indexOf(resultList.get(insertPos)))
          break;
      }

      resultList.add(insertPos, col);
      // The count grows so that later new columns are also placed relative to columns inserted by
      // this loop.
      currentSelectCount++;
    }

    grid.setScrollableColumns(resultList);
  }

  /**
   * Create a checkbox for a table column
   * 
   * @param tc the table column
   * @param selected whether initially selected
   * @return a checkbox for the column
   */
  private JCheckBox createCheckBox(GridColumn2 tc, boolean selected)
  {
    return new JCheckBox(tc.getDefinition().getFullColumnName(), null, selected);
  }

  private Component[] getCheckBoxes()
  {
    ArrayList boxes = new ArrayList();
    // The sub-panels are flattened in order, so the boxes run down the first sub-panel, then down
    // the next.
    for (Component c : checkBoxPanel.getComponents())
      boxes.addAll(Arrays.asList(((JPanel)c).getComponents()));
    return (Component[])boxes.toArray(new Component[0]);
  }

  private class ApplyAction extends BasicAction
  {
    ApplyAction()
    {
      super(ColumnDialogPane.applyLabel, null, ImageLoader.getApplyIcon());
      putValue(Action.MNEMONIC_KEY, ColumnDialogPane.applyMnemonic);
    }

    public void actionPerformed(ActionEvent evt)
    {
      applySelection();
    }
  }

  private class ForwardAction extends BasicAction
  {
    /**
     * Move the focus forward one checkbox
     */
    public void actionPerformed(ActionEvent e)
    {
      // find the focused checkbox;
      Component[] boxes = getCheckBoxes();
      // Collects the checkboxes from the nested column panels. Disabled boxes are skipped,
      // wrapping at the end.
      for (int i = 0, c = boxes.length; i < c; i++)
      {
        // Only the first focused box is handled; if no box has focus, the focus does not move.
        if (((JCheckBox)boxes[i]).hasFocus())
        {
          // advance to the next checkbox
          do
          {
            // Wraps from the last box to the first and keeps stepping past disabled boxes.
            if (++i == c)
              i = 0;
          } while (boxes[i].isEnabled() == false);

          boxes[i].requestFocus();
          break;
        }
      }
    }
  }

  private class BackwardAction extends BasicAction
  {
    /**
     * Move the focus back one checkbox
     */
    public void actionPerformed(ActionEvent e)
    {
      // find the focused checkbox;
      Component[] boxes = getCheckBoxes();
      for (int i = 0, c = boxes.length; i < c; i++)
      {
        if (((JCheckBox)boxes[i]).hasFocus())
        {
          // move back to the previous checkbox
          do
          {
            // Wraps from the first box to the last and keeps stepping past disabled boxes.
            if (--i < 0)
              i = c - 1;
          } while (boxes[i].isEnabled() == false);

          boxes[i].requestFocus();
          break;
        }
      }
    }
  }
}
