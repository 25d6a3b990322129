/*
 * Table cell editor that edits an account with an AccountSelectionWidget. It shows the widget's
 * popup just below the edited cell and ends the edit when the widget reports an account selection.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.generalgui.ui.editing.BasicCellEditor;
import com.peltalor.swingext.desktop.WindowUtils;
import com.peltalor.util.Disposable;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JTable;

public class AccountCellEditor extends BasicCellEditor implements Disposable, ActionListener{
  private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
  private AccountSelectionWidget selectionWidget;
  public AccountCellEditor(){
    super(new AccountSelectionWidget(bundle.getString("StrategyTableLegAccount"),bundle.getString("StrategyTableNoAccount"),null));
    // The widget is kept in a field so that the listener and the value lookups below can reach it.
    selectionWidget = (AccountSelectionWidget)super.getComponent();
    selectionWidget.addActionListener(this);
  }

  @Override
  public Object getCellEditorValue() {
    return selectionWidget.getSelectedAccount();
  }

  @Override
  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
    selectionWidget.setSelectedAccount((AbstractTradable2)value);
    Rectangle rect = table.getCellRect(row,column,true);
    Point screenPoint = table.getLocationOnScreen();
    // The popup point is the table's screen location plus the cell's offset, moved down by the
    // cell height; a table at (100,200) with a cell at x 30, y 40 and height 20 gives (130,260).
    screenPoint.x += rect.x;
    screenPoint.y += rect.y + rect.height;
    selectionWidget.setPopupVisible2(WindowUtils.getManagedWindow(table),screenPoint,true);
    return selectionWidget;
  }

  public void actionPerformed(ActionEvent e) {
    if(e.getActionCommand().equals("ACCOUNT_SELECTION_ACTION"))
      super.stopCellEditing();
  }

  public void dispose() {
    if(selectionWidget != null){
      selectionWidget.dispose();
    }
  }

  @Override
  public boolean stopCellEditing() {
    // The popup is hidden before the edit is committed.
    selectionWidget.setPopupVisible2(null,null,false);
    return super.stopCellEditing();
  }
}
