package com.peltalor.swingext;

import java.util.List;

import javax.swing.ListModel;

import com.peltalor.util.DisplayNamed;

/**
 * Searchable list model extension that allows the search criteria to be specific based on
 * a display name type
 */
public class DisplayNameListModel extends SearchableListModel
{
    private int displayOption;
    
    /**
	 * Constructs a DisplayNameListModel
	 * @param model
	 */
	public DisplayNameListModel(ListModel model, int displayOption)
	{
	    super(model);
	    this.displayOption = displayOption;
	}

	/**
	 * Constructs a DisplayNameListModel
	 * @param data
	 */
	public DisplayNameListModel(List data, int displayOption)
	{
	    super(data);
	    this.displayOption = displayOption;
	}

	/**
	 * Constructs a DisplayNameListModel
	 * @param data - The data being shown 
	 */
	public DisplayNameListModel(Object[] data, int displayOption)
	{
	    super(data);
	    this.displayOption = displayOption;
	}
    
    /**
     * Retrieves the elements text that is used for searching
     *
     * @param index the index of the matching element 
     * @return the elements text that is used for searching
     */
    @Override
    protected String elementText(int index)
    {
        // Searching matches on the same display name that toKey returns, which is null for
        // elements that are not DisplayNamed.
        return toKey(getElement(index));
    }

    /**
     * Returns the display name of the element, full when the display option is 1,
     * short otherwise.
     *
     * @param obj The element for which to return the key.
     * @return The key string or null if the element has no display names.
     */
	@Override
	public String toKey(Object obj)
	{
	    if (!(obj instanceof DisplayNamed))
	        return null;
	    DisplayNamed displayName = (DisplayNamed)obj;
	    // Any option other than 1 gives the short name, unlike the renderer, which rejects values
	    // other than 0 and 1.
	    return displayOption == 1 ? displayName.getFullDisplayName() : displayName.getShortDisplayName();
	}
}
