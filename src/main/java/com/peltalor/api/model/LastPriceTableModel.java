/*
 * Serves a three-column table of a tradable's recent prices: row number, price and volume. The
 * rows come from a list copied through LastPriceModelCreator, and relevant price events push new
 * prices into that list. A repeating timer asks the table to redraw once a second, instead of once
 * per event. setTradable swaps the listener, the list and the timer together.
 */
package com.peltalor.api.model;

import com.peltalor.api.Price;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.util.LastPriceModelCreator;
import com.peltalor.util.NamedThreadFactory;

import java.util.ResourceBundle;
import java.util.concurrent.ScheduledExecutorService;

import javax.swing.DefaultListModel;
import javax.swing.SwingUtilities;

/** Model for a table of last prices of a tradable. */
public class LastPriceTableModel extends TradableTableModel
{
	public LastPriceTableModel(Tradable tradable)
	{
		super(0, 30);

		this.tradable = tradable;
		if (tradable != null) {
			listModel =
				LastPriceModelCreator.getInstance ().
					copyLastPrices(
				tradable);
			tradable.addStateListener(this);
		}
		// The timer starts even when the tradable is null, and it then redraws an empty table.
		startTimer();
	}

	public LastPriceTableModel(Tradable tradable, int _capacity)
	{
		this(tradable);
		// Runs after the delegated constructor, so the list is copied first and the new capacity
		// applies only to later pushes.
		capacity = _capacity;
	}

	private DefaultListModel listModel;

	ScheduledExecutorService refreshTimer = null;

	private int capacity = 20;

	private static final ResourceBundle bundle=
		ResourceBundle.getBundle("com.peltalor.api.model.model_resources");

	private class UpdateTable extends Object implements Runnable {

	   	public void run ()
        {
            // The timer runs on its own thread, so the table event is posted to the Swing event
            // thread.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run ()
                { LastPriceTableModel.this.fireTableDataChanged(); }
            });
        }
    }

	protected String getRowDescription(int index)
    {
          StringBuffer buffer =
               new StringBuffer(bundle.getString("LastPriceDescription"));
          buffer.append(index);
          return buffer.toString();
    }

	protected boolean isRelevantChange(PriceEvent changes)
	{
	    // Only events whose change mask has the 0x20 bit set count as relevant.
	    return (changes.getChanges() & 0x20L) != 0L;
	}

	/** @return The number of entries held. */
	public int getRowCount()
	{
		if (listModel == null)
			return 0;
		return listModel.getSize();
	}

	/** Returns the contents of the specified field for the specified row. */
	public Object getValueAt(int row, int col)
	{
		switch(col)
		{
			case 0:
			    return "" + row;
			case 1:
				return listModel == null ?
					null : listModel.getElementAt(row);
			case 2:
			    if(listModel == null){
					return null;
				}
				
				Price p = (Price)listModel.getElementAt(row);
				
				if(p==null){
					return null;
				}
			    
				// The volume is boxed so the table gets an object value.
				return new Integer(p.getVolume());
		}
		// Reached for any column outside 0 to 2.
		throw new IllegalArgumentException("Illegal column index: " + col);
	}

	/** Sets the tradable, reloads its last prices and restarts the refresh timer.
	  */
	public void setTradable(Tradable _tradable)
	{
		setTradable(_tradable, capacity);
	}

	public void setTradable(Tradable _tradable, int _capacity)
	{
		capacity = _capacity;
		// Passing the same tradable updates only the capacity, with no reload and no table event.
		if (_tradable != tradable) {
			if (tradable != null)
				tradable.removeStateListener(this);
			tradable = _tradable;
			// The old timer is stopped before a new one can start, which leaves at most one
			// refresh task running.
			stopTimer();
			if (tradable == null)
				listModel = null;
			else {
				listModel =
					LastPriceModelCreator.getInstance ().
						copyLastPrices(
					tradable);
				startTimer();
				tradable.addStateListener(this);
			}
			fireTableDataChanged();
		}
	}

	private void stopTimer()
	{
		if (refreshTimer != null) {
			refreshTimer.shutdownNow ();
			refreshTimer = null;
		}
	}

	private void startTimer()
	{
		// This guard keeps a second call from creating another executor.
		if (refreshTimer == null) {
				refreshTimer = NamedThreadFactory.scheduleRepeating(
				          new UpdateTable (), "Timer - LastPriceTableModel", 0L, 1000L);
		}
	}

	public void priceChange(PriceEvent e)
	{
		if (listModel != null && isRelevantChange(e)) {
		    // The current capacity is passed on with each push into the shared list.
		    LastPriceModelCreator.getInstance().
		    pushLastPrice(listModel, e, capacity);
		}
	}
}
