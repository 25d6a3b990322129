package com.peltalor.util;

import java.util.ResourceBundle;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

/**
 * A list model that allows a wildcard to be added into the item list.
 */
public class WildcardListModel extends DelegatingListModel
{
    /** No wildcard style. */
    public static final int         WILDCARD_NONE                     = 0;

    /** 'Any' wildcard style. */
    public static final int         WILDCARD_ANY                      = 1;

    /** 'Default' wildcard style. */
    public static final int         WILDCARD_DEFAULT                  = 2;

    /** Resource bundle for text resource. */
    private static final ResourceBundle bundle                            = ResourceBundle.getBundle("com.peltalor.util.util_resources");

    /** Wildcard list model for 'any' style. */
    private static DefaultListModel anyWildcardListModel             = new DefaultListModel();

    /** Wildcard list model for 'default' style. */
    private static DefaultListModel defaultWildcardListModel         = new DefaultListModel();

    /** The text for an 'Any' wildcard. */
    private static final String     ANY_WILDCARD_TEXT                 = bundle.getString("AnyText");

    /** The text for a 'Default' wildcard. */
    private static final String     DEFAULT_WILDCARD_TEXT             = bundle.getString("DefaultText");

    /** Wildcard style for this model instance.  This can be set to one of the WILDCARD_* values. */
    private int                     wildcardStyle;

    /** Flag to indicate whether or not this model has a presence of Wildcard. */
    private boolean                 hasWildcard;

    /** The items in this model, excluding the custom wildcard. */
    private ListModel               items;

    /** Custom Wildcard text */
    private String                  customWildcardText;

    /**
     * Static initializer.
     */
    static
    {
        // The shared wildcard models each hold a single entry and are reused by every instance.
        anyWildcardListModel.addElement(ANY_WILDCARD_TEXT);
        defaultWildcardListModel.addElement(DEFAULT_WILDCARD_TEXT);
    }

    /**
     * Constructor.
     * 
     * @param   items               List model of items to which the various wildcard options should be added.
     * @param   wildcardStyle       One of WILDCARD_* values indicating the style of wildcard to create (if any).
     */
    public WildcardListModel(ListModel items, int wildcardStyle)
    {
        // No wildcard is prepended with WILDCARD_NONE or null items; a null model shows as empty.
        super((wildcardStyle == WILDCARD_NONE) || (items == null)
         ?  items
         : new CompositeListModel(new ListModel[]{ getWildcardModel(wildcardStyle), items }));

        this.wildcardStyle = wildcardStyle;
        hasWildcard = (wildcardStyle != WILDCARD_NONE);
        this.items = items;
    }

    /**
     * Constructor.
     * 
     * @param items              List model of items to which the various wildcard options should be added.
     * @param customWildcardText custom wildcard.
     */
    public WildcardListModel(ListModel items, String customWildcardText)
    {
        super((customWildcardText == null) || (items == null)
                ? items
                : new CompositeListModel(new ListModel[] { createSingletonModel(customWildcardText), items }));
       
        this.customWildcardText = customWildcardText;
        // wildcardStyle is still WILDCARD_NONE here, so hasWildcard is always false for this
        // constructor and setModel will not re-add the custom wildcard.
        hasWildcard = (this.wildcardStyle != WILDCARD_NONE);
        this.items = items;
    }

    /**
     * Returns wildcard value as set in the model.
     * 
     * @return Wildcard value.
     */
    public String getWildcardValue()
    {
        // Returns the built-in text for ANY or DEFAULT; otherwise the custom text, which may be
        // null.
        switch (wildcardStyle)
        {
            case WILDCARD_NONE:
                break;
            case WILDCARD_ANY:
                return ANY_WILDCARD_TEXT;
            case WILDCARD_DEFAULT:
                return DEFAULT_WILDCARD_TEXT;
        }
        return customWildcardText;
    }

    /**
     * Sets the delegate list model.
     * <p>
     * This will also add the wildcard item to the list model if a wildcard style was specified in the constructor.
     * 
     * @param   listModel   Model.
     */
    public void setModel(ListModel listModel)
    {
        items = listModel;
        // The wildcard is prepended again for each new model so it stays first in the list.
        super.setModel(hasWildcard && listModel != null
         ? new CompositeListModel(new ListModel[]{ getWildcardModel(wildcardStyle), listModel })
         : listModel);
    }

    /** {@inheritDoc}*/
    public void dispose()
    {
        super.dispose();
        items = null;
    }

    /**
     * {@inheritDoc}
     * <p>
     * Note that dynamically created wildcard items are handled correctly.
     */
    public void setSelectedItem(Object selectedItem)
    {
        // Null or empty selects the wildcard, which may itself be null when none is set.
        if ((selectedItem == null) || selectedItem.equals(""))
        {
            selectedItem = getWildcardValue();
        }
        else if (getWildcardValue() == null || !selectedItem.equals(getWildcardValue()))
        {
            // Strings are matched to the first item by short or full display name; an unmatched
            // string is kept as typed.
            if (selectedItem instanceof String)
            {
                // Check if not part of the list.
                // Match against short name
                int n = getSize();
                for (int i = 0; i < n; i++)
                {
                    Object oldSelected = getElementAt(i);
                    if (oldSelected instanceof DisplayNamed)
                    {
                        DisplayNamed displayNamed = (DisplayNamed) oldSelected;
                        if (selectedItem.equals(displayNamed.getShortDisplayName())
                                || selectedItem.equals(displayNamed.getFullDisplayName()))
                        {
                            selectedItem = displayNamed;
                            // break from loop to set model
                            break;
                        }
                    }
                }
            }
            else if (selectedItem instanceof DisplayNamed)
            {
                // Is it part of the list
                // loop through list to see if we already have this
                // object
                boolean found = false;
                int n = getSize();
                for (int i = 0; i < n; i++)
                {
                    Object oldSelected = getElementAt(i);
                    if (oldSelected != null && oldSelected.equals(selectedItem))
                    {
                        // break from loop to set model
                        found = true;
                        break;
                    }
                }
                if (!found)
                    return;
            }
            else
                return;
        }
        super.setSelectedItem(selectedItem);
    }

    /** {@inheritDoc}*/
    public Object getSelectedItem()
    {
        Object selectedItem = super.getSelectedItem();
        // Compared by reference, which holds because the selection stores the same wildcard String
        // instance.
        if (selectedItem == getWildcardValue())
        {
            // A built-in wildcard reads as no selection; a custom wildcard is returned as is.
            return (customWildcardText == null) ? null : selectedItem;
        }
        // A typed string with no matching item reads as no selection.
        if (selectedItem instanceof String)
        {
            // The selected item may be a display name string.
            // Match it against short or full display names of the items.
            int n = getSize();
            for (int i = 0; i < n; i++)
            {
                Object oldSelected = getElementAt(i);
                if (oldSelected instanceof DisplayNamed)
                {
                    DisplayNamed displayNamed = (DisplayNamed) oldSelected;
                    if (selectedItem.equals(displayNamed.getShortDisplayName())
                            || selectedItem.equals(displayNamed.getFullDisplayName()))
                        return displayNamed;
                }
            }
            return null;
        }
        return selectedItem;
    }

    /**
     * Retrieves wildcard model list for specified style.
     * 
     * @param   style   WILDCARD_ANY or WILDCARD_DEFAULT.
     * 
     * @return ListModel containing the appropriate wildcard item.
     * 
     * @throws IllegalArgumentException For any other style.
     */
    private static ListModel getWildcardModel(int style)
    {
        switch (style)
        {
            case WILDCARD_ANY:
                return anyWildcardListModel;

            case WILDCARD_DEFAULT:
                return defaultWildcardListModel;

            default:
                // WILDCARD_NONE and unknown styles both land here.
                throw new IllegalArgumentException("Incorrect style!");
        }
    }

    /**
     * Creates a model containing only the wildcard value.
     * 
     * @param wildcard wildcard value
     * @return {@link ListModel} contain wildcard
     */
    private static ListModel createSingletonModel(String wildcard)
    {
        DefaultListModel model = new DefaultListModel();
        model.addElement(wildcard);
        return model;
    }
}
