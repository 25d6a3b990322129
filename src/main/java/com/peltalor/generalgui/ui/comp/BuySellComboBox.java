/*
 * A combo box that offers exactly two choices, buy and sell, with display text taken from a
 * resource bundle. The two value objects and their list model are static, so every instance shares
 * the same model. Both constructors hand that model, an editor width and the remaining int
 * argument unchanged to DisplayableObjectComboBox.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.swingext.DisplayableObjectComboBox;
import com.peltalor.util.DisplayNamed;

import java.util.ResourceBundle;

import javax.swing.DefaultListModel;

public class BuySellComboBox extends DisplayableObjectComboBox
{
    /**
     * Static initializers run in textual order, so the bundle must be declared before the two
     * values that read from it. If the bundle is missing, getBundle throws and the class fails to
     * initialize.
     */
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.comp.component_resources");
    public static final Object BUY_VALUE = new BuySellObject(bundle.getString("BuyText"));
    public static final Object SELL_VALUE = new BuySellObject(bundle.getString("SellText"));
    /**
     * One model shared by all instances; anything that changes it changes every combo box.
     */
    private static DefaultListModel values = new DefaultListModel();
    static
    {
        values.addElement(BUY_VALUE);
        values.addElement(SELL_VALUE);
    }
    private static final int DEFAULT_EDITOR_WIDTH = 6;

    public BuySellComboBox(int doNotShowSortedWildcardQuantityNull)
    {
        // Uses an editor width of 6 when the caller gives none.
        this (DEFAULT_EDITOR_WIDTH, doNotShowSortedWildcardQuantityNull);
    }

    public BuySellComboBox(int editWidth, int doNotShowSortedWildcardQuantityNull)
    {
        super(values, editWidth, doNotShowSortedWildcardQuantityNull);
    }

    /**
     * Returns the same bundle text for the short name, the full name and toString, so every
     * display path shows the same label.
     */
    private static class BuySellObject implements DisplayNamed
    {
        private String name;

        BuySellObject(String name)
        {
            this.name = name;
        }

        public String getShortDisplayName()
        {
            return name;
        }

        public String getFullDisplayName()
        {
            return name;
        }

        public String toString()
        {
            return name;
        }

    }// end class BuySellObject
}
