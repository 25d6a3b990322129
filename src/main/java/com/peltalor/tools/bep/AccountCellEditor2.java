/*
 * Table cell editor that lets a user pick a trader account from a popup AccountSelectionWidget.
 * Editing starts in getTableCellEditorComponent, which preselects the cell's account and opens the
 * popup under the cell. The widget's selection action then calls stopCellEditing, which closes the
 * popup and commits, and getCellEditorValue hands back the chosen account.
 */
package com.peltalor.tools.bep;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.generalgui.ui.comp.AccountSelectionWidget;
import com.peltalor.generalgui.ui.editing.BasicCellEditor;
import com.peltalor.swingext.desktop.WindowUtils;
import com.peltalor.tools.bep.templatemanager.models.LegTableModel;
import com.peltalor.util.Disposable;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JTable;

public class AccountCellEditor2 extends BasicCellEditor implements Disposable, ActionListener
{
  private static final ResourceBundle bundle = ResourceBundle.getBundle ( "com.peltalor.generalgui.ui.ui_resources" ); // NOI18N

  /**
   * Field initializers run after the super constructor, so this reads back the widget passed to
   * super and is already set when the constructor body adds the listener.
   */
  private AccountSelectionWidget accountWidget = ((AccountSelectionWidget) super.getComponent ());
  private LegTableModel tableModel;
  private int editingRow;


  public AccountCellEditor2()
  {
    super(new AccountSelectionWidget(bundle.getString("StrategyTableLegAccount"), bundle.getString("StrategyTableNoAccount"), null));

    accountWidget.addActionListener(this);
  }


  public Object getCellEditorValue()
  {
    return accountWidget.getSelectedAccount ();
  }


  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
  {
    editingRow = row;
    tableModel = (LegTableModel) table.getModel();
    accountWidget.setSelectedAccount((AbstractTradable2) value);
    Rectangle cellRect = table.getCellRect(row, column, true);
    Point location = table.getLocationOnScreen();
    // Places the popup just below the cell on screen: a table at (100,200) with a cell at x=40,
    // y=16 and height 16 puts the popup at (140,232).
    location.x += cellRect.x;
		location.y += cellRect.y + cellRect.height;
    accountWidget.setPopupVisible2(WindowUtils.getWindowFor(table), location, true);
    return accountWidget;
  }


  public void actionPerformed(ActionEvent e)
  {
    if (e.getActionCommand().equals("ACCOUNT_SELECTION_ACTION"))
      stopCellEditing();
  }


  public void dispose()
  {
    if (accountWidget != null)
      accountWidget.dispose();
  }


  public boolean stopCellEditing()
  {
    accountWidget.setPopupVisible2(null, null, false);
    return super.stopCellEditing();
  }

}
