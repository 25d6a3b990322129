/*
 * Provides a JTable cell editor that moves an order to another trader account, chosen in an
 * AccountSelectionWidget. getTableCellEditorComponent first records the edited order and its
 * OrderHandler from the table's DefaultOrderTableModel. It then returns the widget only when that
 * order allows the edit. The widget's action events call actionPerformed, which sends an
 * account-only amendment through that handler. On success it ends editing; on an OrderException it
 * shows a dialog, and the order amended is always the one captured by the last
 * getTableCellEditorComponent call.
 */
package com.peltalor.tools.status;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderException;
import com.peltalor.generalgui.ui.comp.AccountSelectionWidget;
import com.peltalor.generalgui.ui.editing.BasicCellEditor;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.table.FilteredSortedTableModel;
import com.peltalor.tools.status.model.DefaultOrderTableModel;
import com.peltalor.util.Disposable;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.util.EventObject;

import javax.swing.JTable;

import org.apache.log4j.Logger;

/**
 * CellEditor for editing account columns.
 *
 */
public class AmendAccountCellEditor extends BasicCellEditor implements Disposable, ActionListener
{
    private static Logger logger = Logger.getLogger(AmendAccountCellEditor.class);
    
    /**
     * Created once in the constructor and reused for every cell; it is both the editor component
     * and the source of the action events handled below.
     */
    private AccountSelectionWidget accountWidget;
    private OrderHandler orderHandler;
    private Order selectedOrder;
    
    public AmendAccountCellEditor()
    {
    	this(null);
    }
	public AmendAccountCellEditor(String initialFilter)
	{
        // This handler is given only to the widget; amendments go through the orderHandler taken
        // from the table model, not through this object.
        DefaultOrderHandler dummyHandler = new DefaultOrderHandler()
        {
        	@Override
        	public Component getParent()
        	{
        		return null;
        	}
        	
        	@Override
        	public void propertyChange(PropertyChangeEvent evt)
        	{
        		// Listens for expiry status changes of this widget's
        		// selected account. If the account is purged it is
        		// no longer shown and the selection is cleared.
        		if (evt.getPropertyName().equals("ExpiryStatus") &&
        				getSelectedTradable() != null &&
        				evt.getSource() == getSelectedTradable() &&
						getSelectedTradable().getExpiryStatus() == ExpiryStatus.PURGED)
        		{
        			setSelectedTradable(null);
        		}
        	}
        };
		
		this.accountWidget = new AccountSelectionWidget("Amend Account:", initialFilter, dummyHandler);
        // Registering this editor as a listener is what routes account choices to actionPerformed.
        this.accountWidget.addActionListener(this);
		this.accountWidget.setEditable2(false);
		setComponent(accountWidget);
	}
	
	@Override
	public Object getCellEditorValue()
	{
        return accountWidget.getSelectedAccount();
	}
	
	@Override
	public AccountSelectionWidget getComponent()
	{
		// The cast holds because the constructor installs accountWidget as the component.
		return (AccountSelectionWidget) super.getComponent();
	}
	
	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
        // Map the view row onto the order being edited.
		if (table.getModel() instanceof FilteredSortedTableModel)
        {
			FilteredSortedTableModel filteredSortedModel = (FilteredSortedTableModel) table.getModel();
            DefaultOrderTableModel model = (DefaultOrderTableModel) filteredSortedModel.getModel();
            // The view row is converted through mappedRowToRealRow so that sorting or filtering
            // does not pick the wrong order.
            selectedOrder = model.getOrder(filteredSortedModel.mappedRowToRealRow(row));
            orderHandler = model.getOrderHandler();
        }
        
        boolean allowCellEditor = true;
        
        if (selectedOrder != null)
        {
			// Only the lowest bit of the amendable-fields mask is tested; when it is clear the
			// method returns null instead of the widget, and with no order known editing is
			// allowed.
			if ((selectedOrder.getOrderInfo().getAmendableFields() & 1) == 0)

            {
                allowCellEditor = false;
            }
        }
        
        if (allowCellEditor)
        {
            // The cell's current account preselects the widget, so choosing the same account again
            // can be detected in actionPerformed.
            accountWidget.setSelectedAccount((AbstractTradable2) value);
        	
        	return accountWidget;
        }
	
        return null;
	}
	
    @Override
    public boolean isCellEditable(EventObject anEvent)
    {
        if (anEvent instanceof MouseEvent)
        {
            MouseEvent e = (MouseEvent) anEvent;
            // The right mouse button never starts editing
            if (e.getButton() == MouseEvent.BUTTON3)
            {
                return false;
            }
        }
        return super.isCellEditable(anEvent);
    }
    
    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Events with any other command, or arriving before an order and handler are known, are
        // ignored.
        if (selectedOrder != null && orderHandler != null && e.getActionCommand().equals("ACCOUNT_SELECTION_ACTION"))
        {
        	AbstractTradable2 selectedAccount = accountWidget.getSelectedAccount();
            if (selectedAccount == null || selectedAccount == selectedOrder.getOrderInfo().getTraderAccount())
            {
        		// nothing selected or account unchanged
        		return;
            }
            // Only the account is set; the other arguments are passed as null or -1.
            OrderAmendment amend = new OrderAmendment(selectedAccount, null, null, -1, -1);
			try
			{
				orderHandler.amendOrder(selectedOrder, amend, accountWidget);
				// Editing stops only after amendOrder returns normally; on an OrderException the
				// editor stays open with the chosen account.
				stopCellEditing();
			}
			catch (OrderException exception)
			{
				logger.error("Exception when amending trader account " + exception.getMessage());
				showError(exception);
			}
        }
    }
    
    /**
     * Gets the current window, then displays the message.
     */
    private void showError(Exception e)
    {
        DialogPane.showMessageDialog(GuiUtils.getWindowAncestor((Component) getComponent()), e.getMessage());
    }
    
    @Override
    public void dispose()
    {
    	if (accountWidget != null)
    	{
    		accountWidget.dispose();
    	}
    }
}
