/*
 * Shows a filtered, sortable grid of orders with a header of sort toggles, a count label and
 * filter buttons, and sends clicks in the grid to the order handler. A source list model feeds a
 * ManagedMappedListModel, which applies the StatusFilter and the active comparator; an
 * ExternallySortedDefaultTableModel wraps that, and the grid built by the factory shows the table
 * model. The sort toggle buttons keep no selected state of their own: each asks the mapped list
 * model which comparator is active. Account changes on the order handler update the filter and
 * refresh the rows, and dispose must be called to detach the listeners.
 */
package com.peltalor.tools.status;

import com.peltalor.api.VirtualStrategyOrder;
import com.peltalor.api.OrderException;
import com.peltalor.api.Order;
import com.peltalor.api.PrismOrder;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.layout.FlowAlignLayout;
import com.peltalor.generalgui.ui.ButtonUtils;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.NonEmptyLabel;
import com.peltalor.swingext.grid.GridEvent;
import com.peltalor.swingext.grid.GridListener;
import com.peltalor.tools.status.model.ExternallySortedDefaultTableModel;
import com.peltalor.tools.status.model.ManagedMappedListModel;
import com.peltalor.util.Disposable;
import com.peltalor.util.Utils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultButtonModel;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.ListModel;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.apache.log4j.Logger;

public class StatusGridPanel extends JPanel implements Disposable
{
	/**
	 * Resource keys for button text, dialogs and the count label are all looked up in this single
	 * bundle.
	 */
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	private AbstractStatusOrderGrid grid;

	private ExternallySortedDefaultTableModel tableModel;
	private ManagedMappedListModel mappedListModel; 
	/**
	 * Unfiltered source, used only to count every order so the label can show how many the filter
	 * hides.
	 */
	private ListModel sourceListModel;
	private OrderHandler orderHandler;
	
	/**
	 * Both toggles get custom button models in createHeaderPanel that report selection from the
	 * current comparator.
	 */
	private JToggleButton lastChangeButton = new JToggleButton(bundle.getString("LastChangeButtonText"));
	private JToggleButton lastEnteredButton = new JToggleButton(bundle.getString("LastEnteredButtonText"));
	private SequenceComparator sequenceComparator = new SequenceComparator();
	private LastEnteredOrderComparator lastEnteredOrderComparator = new LastEnteredOrderComparator();
	private NearOrdersComparator nearOrdersComparator = new NearOrdersComparator();
	private StatusUtilHandler statusUtilHandler;
	private NonEmptyLabel statusLabel = new NonEmptyLabel();
	private OrderHandlerListener orderHandlerListener;
	/**
	 * Order whose row is being edited in the grid, kept so editing can follow it when inserted
	 * rows shift its index.
	 */
	private Order editingOrder;
	
	private static final Logger logger = Logger.getLogger(StatusGridPanel.class);
	/**
	 * Resource key for a MessageFormat pattern taking two numbers: rows shown, then total orders.
	 */
	private String filteredLabelTag;
	/**
	 * Resource key for a MessageFormat pattern taking one number, the order count.
	 */
	private String labelTag;
	private String filterFunnelLabelTag;
	/**
	 * When true, clicks in the grid no longer select and amend an order.
	 */
	private boolean suppressOrderSelection;

	private StatusFilter statusFilter;
	
    public StatusGridPanel(GridFactory factory, OrderHandler orderHandler, 
			StatusUtilHandler statusUtilHandler, StatusFilter filter, 
			ListModel sourceLisModel, String labelTag, 
			String filteredLabelTag, String filterFunnelLabelTag) 
	{
    	 this.filteredLabelTag = filteredLabelTag;
    	 this.labelTag = labelTag;
    	 this.filterFunnelLabelTag = filterFunnelLabelTag;
    	 this.sourceListModel = sourceLisModel;
    	 // The mapped model and table model must exist before the factory call, since the grid is
    	 // built on the table model.
    	 mappedListModel = new ManagedMappedListModel(sourceLisModel);
    	 tableModel = new ExternallySortedDefaultTableModel(mappedListModel, orderHandler);

    	 // The StatusTool from the toolbar singleton becomes the table model's sort source; the
    	 // cast fails if the tool found there is of another type.
    	 StatusTool tool = (StatusTool)ToolBarModel.getInstance().findTool(StatusTool.TOOL_NAME);
    	 tableModel.setSortSource(tool);
    	 this.statusUtilHandler = statusUtilHandler;
    	 this.orderHandler = orderHandler;
    	 grid = factory.createGrid(tableModel);
    	 this.statusFilter = filter;
    	 // Registers with the order handler at once; dispose removes this registration.
    	 orderHandlerListener = new OrderHandlerListener(orderHandler);
                 
         statusUtilHandler.addOrderGrid(grid);
          
		 // Runs last because it uses the grid, both models and the filter set above.
		 initComponents();
    }
    
    private void initComponents() 
	{
		grid.setOrderHandler(orderHandler);
		grid.addGridListener(new OrderGridListener());
		grid.getSelectionModel();
		tableModel.addTableModelListener(new OrderTableModelListener());
		// Gives the mapped model the grid and filter it needs; the property listener repaints the
		// sort toggles when that model changes.
		mappedListModel.setGrid(grid);
		mappedListModel.setFilter(statusFilter);
		mappedListModel.addPropertyChangeListener(new MappedListListener());

		statusLabel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
		// Fills the label before the first table event arrives.
		updateStatusLabel();
		
		setLayout(new BorderLayout());
		add(grid, BorderLayout.CENTER);
		add(createHeaderPanel(), BorderLayout.NORTH);
    }
	
	private JPanel createHeaderPanel()
	{
		lastChangeButton.setMargin(new Insets(1, 2, 1, 2));
		// Replacing the model makes the button's selected look come from the active comparator.
		lastChangeButton.setModel(new LastSortToggle());
		// Each setSelected(true) applies its comparator, so after these two calls the last-entered
		// sort would be active; the call below puts the sequence sort back as the default.
		lastChangeButton.setSelected(true);
		
		lastEnteredButton.setMargin(new Insets(1, 2, 1, 2));
		lastEnteredButton.setModel(new LastEnteredSortToggle());
		lastEnteredButton.setSelected(true);
		
		// default sort is on sequence
		setSortComparator(sequenceComparator);
		mappedListModel.setComparator(sequenceComparator);
		
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.add(lastChangeButton);
		panel.add(Box.createHorizontalStrut(2));
		// The last-entered toggle is added only when the session context reports isJTrader.
		if(SessionContext.getSessionContext().isJTrader())
	        panel.add(lastEnteredButton);
		
		panel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		
		// The filter action gets the table model, the grid and the funnel label text; the clear
		// action works on the mapped list model.
		AbstractButton filterButton = new JButton(statusFilter.createGridAction(tableModel, grid, bundle.getString(filterFunnelLabelTag)));
		ButtonUtils.withToolBarIcon(filterButton, filterButton.getIcon());
		filterButton.setToolTipText(bundle.getString("FilterTitle"));
		AbstractButton clearButton = new JButton(statusFilter.getAction(mappedListModel));
		ButtonUtils.flatten(clearButton);
		clearButton.setToolTipText(bundle.getString("ClearFilter"));

		JPanel wrapper = new JPanel(new BorderLayout());
		wrapper.add(panel, BorderLayout.WEST);
		wrapper.add(statusLabel, BorderLayout.CENTER);
		
		JPanel filterPanel = new JPanel(new FlowAlignLayout(2, 2, 0));
		filterPanel.add(filterButton);
		filterPanel.add(clearButton);
		wrapper.add(filterPanel, BorderLayout.EAST);
		
		return wrapper;
	}

    /**
     * Clears the grid's column sort and the table model's sort first, so the comparator set on the
     * mapped model decides row order.
     */
    public void setSortComparator(Comparator comparator)
	{
		grid.removeSorting();
		tableModel.clearSorting();
		mappedListModel.setComparator(comparator);
	}
	
	@Override
	public void dispose() 
	{	
		// Detaches in order: the mapped list model, then the handler listener, then the table
		// model; the null check skips the listener if dispose runs a second time.
		mappedListModel.dispose();
		if(orderHandlerListener != null)
		{
			orderHandlerListener.dispose();
			orderHandlerListener = null;
		}
		tableModel.dispose();
	}
	
	public BasicAction getAction(String name)
	{
		return grid.getAction(name);
	}

	public AbstractStatusOrderGrid getGrid()
	{
		return grid;
	}

	public void resetSort() {
		setSortComparator(sequenceComparator);
	}

	/**
	 * Asks the mapped model to rebuild its filtered, sorted rows and repaints the grid.
	 */
	public void refresh() 
	{
		mappedListModel.scheduleRefresh();
		grid.repaint();
	}
	
	/** Add on the ability to turn on / off the grid single click order select
	 * 
	 * @param newState
	 */
	public void setSuppressOrderSelection(boolean newState) {
		suppressOrderSelection = newState;
	}
	
	/**
	 * Returns null when the grid gives a null or empty selection, else the first selected order.
	 */
	public Order getFirstSelectedOrder() {
		List selectedOrders = grid.getSelectedOrders();
		if(selectedOrders != null && selectedOrders.size() > 0)
			return (Order)selectedOrders.get(0);
		else
			return null;
	}
	
	/** Call this to sync this layout with another grid 
	 */
	public void copyGridFrom(StatusGridPanel srcGridPanel) {
		grid.copyLayoutFrom(srcGridPanel.grid);
	}

	/**
	 * Button model for the sequence sort. It is selected when the mapped model's comparator is the
	 * sequence comparator or is null.
	 */
	private class LastSortToggle extends DefaultButtonModel
	{
		public LastSortToggle()
		{
			
		}
		
		public boolean isSelected()
		{
			Comparator comparator = mappedListModel.getComparator();
			return comparator == null || comparator == sequenceComparator;
		}
	
		public void setSelected(boolean newValue)
		{
			// A false value is ignored, so pressing a selected toggle leaves it selected; one of
			// the sort toggles stays on.
			if(newValue)
			{
				setSortComparator(sequenceComparator);	
			}
		}

		/**
		 * A press flips the derived state: pressing an unselected toggle applies its comparator,
		 * and pressing a selected one does nothing.
		 */
		public void setPressed(boolean pressed)
		{
			if(pressed)
				setSelected(!isSelected());
		}
	}
	
	
	/**
	 * Same derived-selection pattern as LastSortToggle, for the last-entered comparator; a null
	 * comparator makes both toggles report selected.
	 */
	private class LastEnteredSortToggle extends DefaultButtonModel
	{
		public LastEnteredSortToggle()
		{
			
		}
		
		public boolean isSelected()
		{
			String command = getActionCommand();
			Comparator comparator = mappedListModel.getComparator();

			return comparator == null || comparator == lastEnteredOrderComparator;
		}
	
		public void setSelected(boolean newValue)
		{
			if(newValue)
			{
				setSortComparator(lastEnteredOrderComparator);	
			}
		}

		public void setPressed(boolean pressed)
		{
			if(pressed)
				setSelected(!isSelected());
		}
	}
	
	/**
	 * Same derived-selection pattern for the near-orders comparator; applying it through
	 * setSelected(true) clears any column sort first.
	 */
	public class NearOrdersSortToggle extends DefaultButtonModel
	{
		public boolean isSelected()
		{
			Comparator comparator = mappedListModel.getComparator();
			return comparator == null || comparator == nearOrdersComparator;
		}
	
		public void setSelected(boolean newValue)
		{
			if(newValue)
			{
				setSortComparator(nearOrdersComparator);	
			}
		}

		public void setPressed(boolean pressed)
		{
			if(pressed)
				setSelected(!isSelected());
		}
	}


	protected void updateStatusLabel()
	{
		if(statusLabel != null)
		{
			// Example: 10 source orders with 4 grid rows gives the filtered text with 4 and 10; 10
			// with 10 gives the plain text with 10; 0 gives the plain text with 0.
			int vopen = sourceListModel.getSize();
			int openOrders = grid.getCompoundModel().getRowCount();
			
			if(vopen == 0)
			{
				String txt = MessageFormat.format(bundle.getString(labelTag), new Object[]{Utils.getCachedInteger(0)});
				statusLabel.setText(txt);
			}
			else if(vopen > openOrders)
			{
				String txt = MessageFormat.format(bundle.getString(filteredLabelTag), new Object[]{Utils.getCachedInteger(openOrders),Utils.getCachedInteger(vopen)	});
				statusLabel.setText(txt);
			}
			else
			{
				String txt = MessageFormat.format(bundle.getString(labelTag), new Object[]{Utils.getCachedInteger(vopen)});
				statusLabel.setText(txt);
			}
		}
	}
	
	/**
	 *	Compares two orders according to their highest sequence number, latest first
	 */
	private class SequenceComparator implements Comparator
	{
		public int compare(Object o1, Object o2)
		{
			try
			{
				Order order1 = (Order)o1;
				Order order2 = (Order)o2;
				long seq1 = order1.getDetails().getSequence();
				long seq2 = order2.getDetails().getSequence();

				if(order1 instanceof PrismOrder)
				{
					List subLegs = ((PrismOrder)order1).getVirtualStrategyOrders();
					for(Iterator it = subLegs.iterator();it.hasNext();)
					{
						VirtualStrategyOrder spec = (VirtualStrategyOrder)it.next();
						if(spec != null)
						{
							if(spec.getPrincipalOrder() != null)
							{
								long seq3 = spec.getPrincipalOrder().getDetails().getSequence();
								if( seq1 < seq3)
									seq1 = seq3;
							}
						}
					}
				}

				if(order2 instanceof PrismOrder)
				{
					List subLegs = ((PrismOrder)order2).getVirtualStrategyOrders();
					for(Iterator it = subLegs.iterator();it.hasNext();)
					{
						VirtualStrategyOrder spec = (VirtualStrategyOrder)it.next();
						if(spec != null)
						{
							if(spec.getPrincipalOrder() != null)
							{
								long seq3 = spec.getPrincipalOrder().getDetails().getSequence();
								if( seq2 < seq3)
									seq2 = seq3;
							}
						}
					}
				}

				// Higher sequences sort first: seq1 5 against seq2 9 returns 1, placing order2
				// ahead.
				if( seq1 == seq2)
					return 0;
				else if( seq1 <= seq2)
					return 1;
				else
					return -1;
			}
			catch(NullPointerException e) 
			{
				logger.warn("Unable to sort due to null pointer - logging for the time being", e);
				return 0;
			}
		}
	}

	/**
	 *	Compares two orders according to their entered date
	 */
	private class LastEnteredOrderComparator implements Comparator
	{
		public int compare(Object o1, Object o2)
		{
			try
			{
				Order order1 = (Order)o1;
				Order order2 = (Order)o2;
				// A null entry date becomes 0 millis, so such orders sort after all dated ones.
				long time1 = dateToMillis(order1.getTimeEntered());
				long time2 = dateToMillis(order2.getTimeEntered());

				if(order1 instanceof PrismOrder)
				{
					List legs = ((PrismOrder)order1).getVirtualStrategyOrders();
					for(Iterator it = legs.iterator();it.hasNext();)
					{
						VirtualStrategyOrder spec = (VirtualStrategyOrder)it.next();
						if(spec != null)
						{
							if(spec.getPrincipalOrder() != null)
							{
								long legTime = dateToMillis(spec.getPrincipalOrder().getTimeEntered());
								if( time1 < legTime)
									time1 = legTime;
							}
						}
					}
				}

				if(order2 instanceof PrismOrder)
				{
					List legs = ((PrismOrder)order2).getVirtualStrategyOrders();
					for(Iterator it = legs.iterator();it.hasNext();)
					{
						VirtualStrategyOrder spec = (VirtualStrategyOrder)it.next();
						if(spec != null)
						{
							if(spec.getPrincipalOrder() != null)
							{
								long legTime = dateToMillis(spec.getPrincipalOrder().getTimeEntered());
								if( time2 < legTime)
									time2 = legTime;
							}
						}
					}
				}

				if( time1 == time2)
					return 0;
				else if( time1 <= time2)
					return 1;
				else
					return -1;
			}
			catch(NullPointerException e) 
			{
				logger.warn("Unable to sort due to null pointer - logging for the time being", e);
				return 0;
			}
		}
	}

	/**
	 *	Compares two orders according to the distance value the table model calculates for them
	 */
	public class NearOrdersComparator implements Comparator
	{
		public int compare(Object o1, Object o2)
		{
			try
			{
				Order distanceOrder1 = null;
				Order distanceOrder2 = null;

				Order order1 = (Order)o1;
				Order order2 = (Order)o2;
				// For a PrismOrder the distance is taken from the last leg with a non-null
				// principal order, as each match overwrites the one before.
				if(order1 instanceof PrismOrder)
				{
					List legs = ((PrismOrder)o1).getVirtualStrategyOrders();
					for(Iterator it = legs.iterator();it.hasNext();)
					{
						VirtualStrategyOrder spec = (VirtualStrategyOrder)it.next();
						if(spec != null)	
						{
							if(spec.getPrincipalOrder() != null)
								distanceOrder1 = spec.getPrincipalOrder();
						}

					}
				}
				else
					distanceOrder1 = order1;

				if(o2 instanceof PrismOrder)
				{
					List legs = ((PrismOrder)o2).getVirtualStrategyOrders();
					for(Iterator it = legs.iterator();it.hasNext();)
					{
						VirtualStrategyOrder spec = (VirtualStrategyOrder)it.next();
						if(spec != null)	
						{
							if(spec.getPrincipalOrder() != null)
								distanceOrder2 = spec.getPrincipalOrder();
						}

					}
				}
				else
					distanceOrder2 = order2;

				Object near1 = tableModel.calculateDistance(distanceOrder1);
				Object near2 = tableModel.calculateDistance(distanceOrder2);

				// The distance is turned into a Double through its string form, so any Number or
				// numeric text is accepted.
				Double near1Val = near1 == null? null: new Double(String.valueOf(near1));
				Double near2Val = near2 == null? null: new Double(String.valueOf(near2));

				if(near1Val != null )
				{
					if(near2Val == null)
						return -1;
					else
					{
						// Example: 0.5 against 1.2 returns -1, putting the nearer order first;
						// equal values return 0.
						if(near1Val.doubleValue() == near2Val.doubleValue())
							return 0;
						else if( !(near1Val.doubleValue() < near2Val.doubleValue()))
							return 1;
						else
							return -1;
					}
				}
				else if(near2Val != null)
					return 1;
				else 
					return 0;
			}
			catch(NullPointerException e) 
			{
				logger.warn("Unable to sort due to null pointer - logging for the time being", e);
				return 0;
			}
		}
	}

	/**
	 * Returns 0 for a null date, and otherwise the date read back through toCalendar, so
	 * milliseconds are dropped.
	 */
	public long dateToMillis(java.util.Date date)
	{
		if(date == null)
			return 0;

		GregorianCalendar gc = toCalendar(date);
		return gc.getTimeInMillis();
	}

	/**
	 * Rebuilds the date field by field in the default time zone, with seconds as the finest unit;
	 * a null date gives the current time.
	 */
	public static GregorianCalendar toCalendar(java.util.Date date)
	{
		if(date == null)
			return new GregorianCalendar();
			
		GregorianCalendar cal = null;
		int year = date.getYear() + 1900;
		int month = date.getMonth();
		int day = date.getDate();
		int hour = date.getHours();
		int minutes = date.getMinutes();
		int seconds = date.getSeconds();
		cal = new GregorianCalendar(year, month, day, hour, minutes, seconds);
		return cal;
	} 
	
	/**
	 * The toggle models read the comparator from the mapped model, so repainting them on its
	 * changes shows the right sort as selected.
	 */
	private class MappedListListener implements PropertyChangeListener
	{
		public void propertyChange(PropertyChangeEvent evt)
		{
			lastChangeButton.repaint();
			lastEnteredButton.repaint();
		}
	}
	
	private class OrderTableModelListener implements TableModelListener
	{
        public void tableChanged(TableModelEvent evt)
        {
            // An insert can shift rows, so the edited order's row is looked up again and editing
            // moves to it; a row of -1 means it is no longer shown.
            if (editingOrder != null && evt.getType() == TableModelEvent.INSERT)
            {
                int row = tableModel.indexOfOrder(editingOrder);
                if (row >= 0)
                	grid.setEditingRow(row);
            }
            // Every table change updates the counts in the label.
            updateStatusLabel();
        }
	}
	
	private class OrderGridListener implements GridListener
	{
        public void gridRowSelectionChanged(GridEvent evt)
        {
        }
        
        public void gridFocusCellChanged(GridEvent evt)
        {
        }

        public void gridActiveCellChanged(GridEvent evt)
        {
        }

        public void gridCellDoubleClicked(GridEvent evt)
        {
            // Clicks in columns 29, 30 and 17 never open the detail action, and other columns open
            // it only when the event's button value is 3.
            if (evt.getColumn() != 29 &&
                 evt.getColumn() != 30 &&
                 evt.getColumn() != 17 && evt.getButton() == 3)
            {
                GuiUtils.fireActionIfEnabled(statusUtilHandler.getAction("Detail"), (Component)evt.getSource());
            }
        }

        public void gridCellClicked(GridEvent evt)
        {
        	// The cell value and order are read by model row from the event before any action
        	// runs.
        	Object cellValue = tableModel.getValueAt(evt.getRow(), evt.getColumn());
        	Order order = tableModel.getOrder(evt.getRow());
        	
            // Syncs editingOrder with the grid: cleared when nothing is edited, else set to the
            // order in the current editing row.
            if (grid.getEditingRow() < 0)
                editingOrder = null;
            else
            {
	            Order editor = tableModel.getOrder(grid.getEditingRow());
	            if (editingOrder != editor)
	                editingOrder = editor;
            }
            // Boolean cells act as buttons: a true value in column 17 cancels, column 2 toggles
            // the check flag, and column 3 may unmark the order for export.
            if (cellValue instanceof Boolean)
            {
                if (((Boolean)cellValue).booleanValue() && evt.getColumn() == 17)
                {
                	cancelOrder(order);
                }
                else if (evt.getColumn() == 2)
                {
                	checkOrder(order);
                }
                else if (evt.getColumn() == 3)
                {
                    confirmUnmarkExport(order);
                }
            }
            else if (evt.getColumn() == 23)
            {
                 try
                 {
                	 orderHandler.gotoMarket(order, StatusGridPanel.this);
                 }
                 catch (OrderException x)
                 {
                     logger.error("failed to send order to market", x);
                 }
            }
            // This local grid hides the field; the row is selected by view row, the selection goes
            // to the order handler, and then the amend starts.
            if (evt.getColumn() == 25 && evt.getButton() == 5 && !suppressOrderSelection)
            {
                //order can now be amended, do it!
            	AbstractStatusOrderGrid grid = (AbstractStatusOrderGrid)evt.getSource();

                grid.setSelectedRow(evt.getViewRow());
                List selectedOrders = grid.getSelectedOrders();
                orderHandler.setSelectedOrders((Order[])selectedOrders.toArray(new Order[selectedOrders.size()]));
                StatusUtilHandler.amendOrder(orderHandler, StatusGridPanel.this);
            }
        }
	}

	
    /**
     * Does nothing unless the order is in the export context; it is removed only when the user
     * answers yes.
     */
    private void confirmUnmarkExport(Order order)
    {
        if (SessionContext.getSessionContext().getOrderExportContext().containsOrder(order))
        {
			int res = DialogPane.showConfirmDialog(
				this, bundle.getString("ExportUnmarkOrderConfirmation"),
				bundle.getString("ExportUnmarkOrderTitle"), JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE);

			if (res == JOptionPane.YES_OPTION)
			{
                SessionContext.getSessionContext().getOrderExportContext().removeOrder(order);
			}
        }
    }
    
    /**
     * Flips the order's current checked flag through the handler; a failure is only logged.
     */
    private void checkOrder(Order order)
    {
        try
        {
        	orderHandler.checkOrder(order, !order.isChecked());
        }
        catch (OrderException e)
        {
            logger.error("Error checking order.", e);
        }
    }
    
    /**
     * A failed cancel is shown to the user in an error dialog holding the exception's localized
     * message.
     */
    private void cancelOrder(Order order)
	{    	
    	try
    	{
    		orderHandler.cancelOrder(order, this);
    	}
    	catch (OrderException e)
    	{
			DialogPane.showMessageDialog(this, 
				new String[]{bundle.getString("CancelErrorMessage"), e.getLocalizedMessage()},
				bundle.getString("ErrorTitle"), JOptionPane.ERROR_MESSAGE);
    	}
	}
    
    /**
     * Listens for both selectedAccount and selectedOrders but acts only on account changes, which
     * pass the account to the filter and refresh the rows.
     */
    private class OrderHandlerListener implements PropertyChangeListener
    {
    	private OrderHandler orderHandler;

        public OrderHandlerListener(OrderHandler orderHandler)
        {
            this.orderHandler = orderHandler;
            orderHandler.addPropertyChangeListener("selectedAccount", this);
            orderHandler.addPropertyChangeListener("selectedOrders", this);
        }

        public void propertyChange(PropertyChangeEvent evt)
        {
            if (evt.getPropertyName().equals("selectedAccount"))
            {
            	statusFilter.setTraderAccount(orderHandler.getSelectedAccount());
            	refresh();
            }
        }

        /**
         * Removes both registrations made in the constructor.
         */
        public void dispose()
        {
        	orderHandler.removePropertyChangeListener("selectedAccount", this);
        	orderHandler.removePropertyChangeListener("selectedOrders", this);
        }
    }



	/**
	 * Clears the filter's tradables, sets the new list, then refreshes the rows so the filter
	 * takes effect.
	 */
	public void applyTradableFilter(List<Tradable> tradables) {
		statusFilter.setTradables(null);
		statusFilter.setTradables(tradables);
		refresh();
		
	}
}
