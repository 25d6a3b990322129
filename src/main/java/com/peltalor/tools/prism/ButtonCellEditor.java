/*
 * Table cell editor that edits a leg's account through an AccountSelectionWidget shown as a popup
 * under the edited cell. getTableCellEditorComponent records the row and the table's
 * LegTableModel, preselects the cell's current account and opens the popup. Choosing an account
 * fires an action that ends editing, and stopCellEditing closes the popup before the selected
 * account is returned through getCellEditorValue.
 */
package com.peltalor.tools.prism;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.generalgui.ui.comp.AccountSelectionWidget;
import com.peltalor.generalgui.ui.editing.BasicCellEditor;
import com.peltalor.swingext.desktop.WindowUtils;
import com.peltalor.tools.prism.templatemanager.models.LegTableModel;
import com.peltalor.util.Disposable;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JTable;

import org.apache.log4j.Logger;

public class ButtonCellEditor extends BasicCellEditor implements Disposable, ActionListener
{

    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    private static Logger logger = Logger.getLogger(ButtonCellEditor.class);

    /**
     * Field initialisers run after the superclass constructor, so this is the same widget that was
     * created in ButtonCellEditor().
     */
    private AccountSelectionWidget accountWidget = (AccountSelectionWidget) super.getComponent();
    private LegTableModel templateModel;

    private int editRow;

    public ButtonCellEditor()
    {
        super(new AccountSelectionWidget(bundle.getString("StrategyTableLegAccount"), bundle.getString("StrategyTableNoAccount"), null));
        accountWidget.addActionListener(this);
    }

    @Override
    public Object getCellEditorValue()
    {
        return accountWidget.getSelectedAccount();
    }

    @Override
    public Component getTableCellEditorComponent(JTable jTable, Object object, boolean b, int row, int column)
    {
        editRow = row;
        templateModel = (LegTableModel) jTable.getModel();
        accountWidget.setSelectedAccount((AbstractTradable2) object);
        // Show the popup directly below the edited cell
        Rectangle amendLabelRect = jTable.getCellRect(row, column, true);
        // Screen position is the table origin plus the cell's x, with y at the cell's bottom edge;
        // e.g. a table at (100,200) and a cell at (30,48) with height 16 gives (130,264).
        Point buttonLocation = jTable.getLocationOnScreen();
        buttonLocation.x += amendLabelRect.x;
        buttonLocation.y = buttonLocation.y + amendLabelRect.y + amendLabelRect.height;
        accountWidget.setPopupVisible2(WindowUtils.getManagedWindow(jTable), buttonLocation, true);

        return accountWidget;
    }

    @Override
    public void actionPerformed(ActionEvent ev)
    {
        // Only the account-selection command ends editing; any other action from the widget is
        // ignored.
        if (ev.getActionCommand().equals("ACCOUNT_SELECTION_ACTION"))
            super.stopCellEditing();
    }


    @Override
    public void dispose()
    {
        if (accountWidget != null)
            accountWidget.dispose();
    }

    @Override
    public boolean stopCellEditing()
    {
        accountWidget.setPopupVisible2(null, null, false);
        return super.stopCellEditing();
    }
}
