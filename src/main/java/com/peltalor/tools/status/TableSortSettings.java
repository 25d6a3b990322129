/*
 * Orders status-table rows in one of three modes and saves the chosen mode and sort-field lists to
 * Preferences. The three mode setters keep the modes exclusive whenever one is switched on.
 * compare then sorts by last change, walks the right-hand field list until two orders differ, or
 * ranks orders by their distance from a book price. Both field lists are saved and restored, but
 * only the right list drives compare. loadPreferences restores both lists, then replays the saved
 * mode through the setters.
 */
package com.peltalor.tools.status;

import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.Price;
import com.peltalor.api.Side;
import com.peltalor.api.Tradable;

import java.util.Comparator;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

/**
 * A comparator that sorts values according to the table's current sort order.
 */

public class TableSortSettings implements Comparator
{
	/** Default resource bundle */
	private final static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	
	/** order by priority and the fields and direction in which the columns are to be sorted, overrides by one definable by the user */ 
	private StatusOrder [] rightSortFields;
	/**
	 * Saved and restored along with the right list, but compare never reads it.
	 */
	private StatusOrder [] leftSortFields;
	/**
	 * Built on first call to getDefaultSortFields and reused after that.
	 */
	private StatusOrder [] defaultSortFields;
	
	/** number of default sort fields */
	private static final int TOTAL_SORT_FIELDS = 9;
	
	// constants for sort field comparison in compare method, the keys getDefaultSortFields gives
	private static final int SORT_BUYSELL = StatusOrder.SORT_BUYSELL;
	private static final int SORT_CONTRACT = StatusOrder.SORT_CONTRACT;
	private static final int SORT_LOTS = StatusOrder.SORT_LOTS;
	private static final int SORT_ORDER_ID = StatusOrder.SORT_ORDER_ID;
	private static final int SORT_TYPE = StatusOrder.SORT_TYPE;
	private static final int SORT_PRICE = StatusOrder.SORT_PRICE;
	private static final int SORT_STATUS = StatusOrder.SORT_STATUS;
	private static final int SORT_ACCOUNT = StatusOrder.SORT_ACCOUNT;
	private static final int SORT_USER_ID = StatusOrder.SORT_USER_ID;
		
	/**
	 * Set by the list setters from the array length; compare does not read them.
	 */
	boolean hasLeftSortFields = false;
	boolean hasRightSortFields = false;
	/**
	 * The setters leave at most one of these true; when all three are false, compare returns 0 for
	 * every pair.
	 */
	boolean sortByColumns;
	boolean sortNearest;
	boolean sortLastChanged;
	
	/**
	 * Expects a non-null array; an empty one clears hasRightSortFields.
	 */
	public void setRightSortFields( StatusOrder[] rightSortFields )
	{
		this.rightSortFields = rightSortFields;
		if ( rightSortFields.length != 0 )
			hasRightSortFields = true;
		else
			hasRightSortFields = false;
	}
	
	public StatusOrder[] getRightSortFields()
	{
		return rightSortFields;
	}
	
	public void setLeftSortFields( StatusOrder[] leftSortFields )
	{
		this.leftSortFields = leftSortFields;
		if ( leftSortFields.length != 0 )
			hasLeftSortFields = true;
		else
			hasLeftSortFields = false;
	}
	
	public StatusOrder[] getLeftSortFields()
	{
		return leftSortFields;
	}
	
	public StatusOrder[] getDefaultSortFields()
	{
		// Nine entries labelled from bundle keys Sort_0 to Sort_8, all ascending, each using its
		// position as its sort key.
		if ( defaultSortFields == null )
		{
			defaultSortFields = new StatusOrder[ TOTAL_SORT_FIELDS];
			for (int index = 0; index < defaultSortFields.length; ++index)
			{
				defaultSortFields[index] = new StatusOrder( bundle.getString( "Sort_" + index ) , true, index );
			}
		}
		return defaultSortFields;
	}
	
    public int compare( Object o1, Object o2 )
    {
        int compare = 0;
		
		StatusOrder field = null;
		
        Order order1 = (Order)o1;
        Order order2 = (Order)o2;
        
        OrderInfo orderInfo1 = order1.getOrderInfo();
        OrderInfo orderInfo2 = order2.getOrderInfo();
        
        // Newest change first: sequences 10 for order1 and 12 for order2 give 12 − 10 = 2, so
        // order1 sorts after order2.
        if ( sortLastChanged )
        {
			compare = (int)(orderInfo2.getSequence() - orderInfo1.getSequence());
        }
        
        if ( sortByColumns )
        {
        	if ( rightSortFields != null )
			{
				int numFields = rightSortFields.length;
				// Stops at the first field that tells the two orders apart. Null entries are
				// skipped, and a key with no case here, such as SORT_USER_ID, leaves compare at 0
				// so the next field is tried.
				for ( int index = 0; index < numFields && compare == 0; ++index )
				{
					field = rightSortFields[index];
					if ( field == null )
						continue;
					switch ( field.getSortKey() )
					{

						case SORT_BUYSELL:
						{
							// Buy sorts before sell, and two orders on the same side tie.
							if ( order1.getSide() == order2.getSide() )
							{
								compare = 0;
							}
							else if ( order1.getSide() == Side.BUY )
							{
								compare = -1;
							}
							else
							{
								compare = 1;
							}
							break;
						}
							
						case SORT_CONTRACT:
							compare = order1.getTradable().getSymbol2().compareTo( order2.getTradable().getSymbol2() );
							break;

						case SORT_LOTS:
							// A plain difference: 3 and 5 lots give −2, so fewer lots come first.
							compare = orderInfo1.getLots() - orderInfo2.getLots();
							break;
    
						case SORT_ORDER_ID:
							compare = orderInfo1.getPATSId().compareTo( orderInfo2.getPATSId() );
							break;
    
						case SORT_TYPE:
							compare = order1.getOrderType().getOrderType().compareTo( order2.getOrderType().getOrderType() );
							break;
    
						case SORT_PRICE:
							// Compares the numeric values through Double, so prices sort by
							// amount.
							compare = (new Double(orderInfo1.getPrice().getValue())).compareTo( new Double(orderInfo2.getPrice().getValue()) );
							break;
    
						case SORT_STATUS:
							compare = orderInfo1.getStateDescription().compareTo( orderInfo2.getStateDescription() );
							break;
    
						case SORT_ACCOUNT:
							compare = orderInfo1.getTraderAccount().getName().compareTo( orderInfo2.getTraderAccount().getName() );
							break;
    
					}
    
				}
			}
			// The direction comes from the field where the loop stopped: the deciding field, or
			// the last one visited when all fields tie. A null there keeps the ascending result.
			if ( field != null )
			{
				if ( !field.isAscending() )
					compare = -compare;
			}
		}
		else
        if ( sortNearest ) 
        {
			boolean useField1;
			boolean useField2;
	
			int numPricesReqd1 = order1.getOrderType().getNumPricesReqd();
			int numPricesReqd2 = order2.getOrderType().getNumPricesReqd();
			
			// Orders whose type needs no price sort after those that need one, and two such orders
			// tie.
			if ( numPricesReqd1 == 0 )
				compare = ( numPricesReqd2 == 0 ) ? 0 : 1;
			else if ( numPricesReqd2 == 0 )
				compare = -1;
			else
			{
				
				Tradable tradable1 = order1.getTradable();
				Tradable tradable2 = order2.getTradable();
				
				// If either tradable is null, compare stays 0 and the two orders tie.
				if ( tradable1 == null || tradable2 == null)
				{
					// something is very wrong with what we are trying to sort,
					// it isnt even a tradable!
				}
				else
				{
					// A missing book, and then a missing book entry 5, each push that order after
					// the other in the same way.
					if ( tradable1.getBookEntries() == null )
						compare = ( tradable2.getBookEntries() == null ) ? 0 : 1;
					else if ( tradable2.getBookEntries() == null )
						compare = -1;
					else
					{
						if ( tradable1.getBookEntry( 5, false ) == null )
							compare = ( tradable2.getBookEntry( 5, false ) == null ) ? 0 : 1;
						else if ( tradable2.getBookEntry( 5, false ) == null )
							compare = -1;
						else
						{

							Price modelPrice1 = tradable1.getBookEntry( 5, false );
							Price modelPrice2 = tradable2.getBookEntry( 5, false );

							// use Price2 unless the order type needs only one price
							useField1 = ( numPricesReqd1 != 1 );
							useField2 = ( numPricesReqd2 != 1 );
							
							// Each order's price is taken as a difference from its own tradable's
							// book entry 5, and the absolute values are compared. An order 2 away
							// therefore ranks before one 3 away, whether it sits above or below.
							Price orderPrice1 = useField1 ? orderInfo1.getPrice2().getPriceDifference( modelPrice1 ) : orderInfo1.getPrice().getPriceDifference( modelPrice1 );
							Price orderPrice2 = useField2 ? orderInfo2.getPrice2().getPriceDifference( modelPrice2 ) : orderInfo2.getPrice().getPriceDifference( modelPrice2 );
							
							compare = 
							(new Double(Math.abs(orderPrice1.getValue())))
							.compareTo( 
								new Double(Math.abs(orderPrice2.getValue())) 
							);
							
							// if need be sort on PATSId
							if ( compare == 0 )
							{
								compare = orderInfo1.getPATSId().compareTo( orderInfo2.getPATSId() );
							}
						}
					}
				}
			}
		}
        return compare;
    }
    
	/**
	* Use sort by columns.
	 * @param sortByColumns The sortByColumns to set.
	 */
	public void setSortByColumns( boolean sortByColumns )
	{
		// Switching a mode on clears the other two. Switching it off clears only this one, which
		// can leave all three modes off.
		this.sortByColumns = sortByColumns;
		if ( sortByColumns )
		{
			sortNearest = !sortByColumns;
			sortLastChanged = !sortByColumns;
		}
	}
	
	/**
	 * @return Returns the sortByColumns.
	 */
	public boolean isSortByColumns()
	{
		return sortByColumns;
	}  
	
	/**
	 * @param sortNearest The sortNearest to set.
	 */
	public void setSortNearest( boolean sortNearest )
	{
		// Follows the same exclusivity rule as setSortByColumns.
		this.sortNearest = sortNearest;
		if ( sortNearest )
		{
			sortLastChanged = !sortNearest;
			sortByColumns = !sortNearest;
		}
	}
	
	/**
	 * @return Returns the sortNearest.
	 */
	public boolean isSortNearest()
	{
		return sortNearest;
	}
	
	/**
	 * @param sortLastChanged The sortLastChanged to set.
	 */
	public void setSortLastChanged( boolean sortLastChanged )
	{
		this.sortLastChanged = sortLastChanged;
		if ( sortLastChanged )
		{
			sortNearest = !sortLastChanged;
			sortByColumns = !sortLastChanged;
		}
	}
	
	/**
	 * @return Returns the sortLastChanged.
	 */
	public boolean isSortLastChanged()
	{
		return sortLastChanged;
	}
	
	/** preference key */
	public static final String LEFT_LIST_KEY = "leftList";
	/** preference key */
	public static final String RIGHT_LIST_KEY = "rightList";
	/** preference key */
	public static final String LEFT_COUNT_KEY = "leftCount";
	/** preference key */
	public static final String RIGHT_COUNT_KEY = "rightCount";
	/** preference key */	
	public static final String LEFT_ASC_DESC_KEY = "leftAscDesc";
	/** preference key */
	public static final String RIGHT_ASC_DESC_KEY = "rightAscDesc";
	/** preference key */
	public static final String LEFT_INDEX_KEY = "leftIndex";
	/** preference key */
	public static final String RIGHT_INDEX_KEY = "rightIndex";
	/** preference key */
	public static final String RADIO_SELECTED_KEY = "radioSelected";
	
	/**
	* Save the users display preferences.
	*/
	public void savePreferences( Preferences preferences )
	{
		int i;

		// Each list is written as a count plus indexed label, direction and sort-key entries: two
		// right fields give rightCount 2, then rightList0, rightList1 and so on.
		if (getLeftSortFields() != null)
		{
			preferences.putInt( LEFT_COUNT_KEY, getLeftSortFields().length );
			// Every element must be non-null here, because toString and isAscending are called on
			// each one; compare, by contrast, skips nulls.
			for ( i = 0; i < getLeftSortFields().length; ++i )
			{
				preferences.put( LEFT_LIST_KEY + i, getLeftSortFields()[i].toString() );
				preferences.putBoolean( LEFT_ASC_DESC_KEY + i, getLeftSortFields()[i].isAscending() );
				preferences.putInt( LEFT_INDEX_KEY + i, getLeftSortFields()[i].getSortKey() );
			}
		}
		if (getRightSortFields() != null)
		{
			preferences.putInt( RIGHT_COUNT_KEY, getRightSortFields().length );
			for ( i = 0; i < getRightSortFields().length; ++i )
			{
				preferences.put( RIGHT_LIST_KEY + i, getRightSortFields()[i].toString() );
				preferences.putBoolean( RIGHT_ASC_DESC_KEY + i, getRightSortFields()[i].isAscending() );
				preferences.putInt( RIGHT_INDEX_KEY + i, getRightSortFields()[i].getSortKey() );
			}
		}

		// The mode is stored as bundle text rather than a code, so loadPreferences recognises it
		// only when the bundle returns the same text. In custom mode, both lists are written again
		// under the same keys.
		if (isSortByColumns())
		{
			preferences.put(RADIO_SELECTED_KEY, bundle.getString("CustomText"));
	
			if (getLeftSortFields() != null)
			{
				preferences.putInt( LEFT_COUNT_KEY, getLeftSortFields().length );
				for ( i = 0; i < getLeftSortFields().length; ++i )
				{
					preferences.put( LEFT_LIST_KEY + i, getLeftSortFields()[i].toString() );
					preferences.putBoolean( LEFT_ASC_DESC_KEY + i, getLeftSortFields()[i].isAscending() );
					preferences.putInt( LEFT_INDEX_KEY + i, getLeftSortFields()[i].getSortKey() );
				}
			}
			if (getRightSortFields() != null)
			{
				preferences.putInt( RIGHT_COUNT_KEY, getRightSortFields().length );
				for ( i = 0; i < getRightSortFields().length; ++i )
				{
					preferences.put( RIGHT_LIST_KEY + i, getRightSortFields()[i].toString() );
					preferences.putBoolean( RIGHT_ASC_DESC_KEY + i, getRightSortFields()[i].isAscending() );
					preferences.putInt( RIGHT_INDEX_KEY + i, getRightSortFields()[i].getSortKey() );
				}
			}
		}
		else if (isSortLastChanged())
		{
			preferences.put(RADIO_SELECTED_KEY, bundle.getString("LastChangedText"));
		}
		else if (isSortNearest())
		{
			preferences.put(RADIO_SELECTED_KEY, bundle.getString("NearestText"));
		}
	}
	
	/**
	* Load the users preferences.
	*/
	public void loadPreferences( Preferences preferences )
	{
		int i;

		// A missing or zero count leaves the current list as it was rather than clearing it.
		int count = preferences.getInt( LEFT_COUNT_KEY, 0);
		if (count != 0)
		{
			leftSortFields = new StatusOrder[count];
			for (i = 0; i < count; ++i)
			{
				// A missing sort key reads as 0, the last-change key, and a missing direction as
				// ascending.
				leftSortFields[i] = new StatusOrder(
							preferences.get(LEFT_LIST_KEY + i, null),
							preferences.getBoolean(LEFT_ASC_DESC_KEY + i, true),
							preferences.getInt(LEFT_INDEX_KEY + i, 0));
			}
		}

		count = preferences.getInt(RIGHT_COUNT_KEY, 0);
		if (count != 0)
		{
			rightSortFields = new StatusOrder[count];
			for (i = 0; i < count; ++i)
			{
				// Read with the same defaults as the left list.
				rightSortFields[i] = new StatusOrder( 	preferences.get(RIGHT_LIST_KEY + i, null),
					preferences.getBoolean(RIGHT_ASC_DESC_KEY + i, true),
					preferences.getInt(RIGHT_INDEX_KEY + i, 0));
			}
		}
			
		String radioSelected = preferences.get( RADIO_SELECTED_KEY, null);
		// If no mode is stored, or the text matches none of the three bundle strings, the mode
		// flags stay unchanged.
		if (radioSelected != null)
		{
			if (radioSelected.equals(bundle.getString("CustomText")))
			{
				// Goes through the setter so the other two modes are switched off.
				setSortByColumns( true );
			}
			else if (radioSelected.equals(bundle.getString("NearestText")))
			{
				setSortNearest( true );
			}
			else if (radioSelected.equals(bundle.getString("LastChangedText")))
			{
				setSortLastChanged( true );
			}
		}
	}
}
