/*
 * A popup menu titled "Hold" that is tied to an OrderHandler. The constructor subscribes it to the
 * handler's property changes, and dispose unsubscribes it. setEnabled passes the enabled state on
 * to whichever of its actions are non-null.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.swingext.BasicAction;
import com.peltalor.util.Disposable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPopupMenu;

public class BasicRightMouseClickMenu extends JPopupMenu implements Disposable, PropertyChangeListener
{
     public static final String COPYRIGHT = "Copyright (c) Example Software 2000-2005";

    private OrderHandler orderHandler;

    private int menuType               = 0;

    private BasicAction mainAction     = null;

    private void initMenuItems()
    {
    }

    public BasicRightMouseClickMenu (final OrderHandler orderHandler, final int menuType)
    {
        super("Hold");

        this.menuType = menuType;
        this.orderHandler = orderHandler;

        // This registration keeps the menu reachable from the handler until dispose is called.
        orderHandler.addPropertyChangeListener (this);

        // All field initializers, including those declared below, have already run at this point,
        // so actions assigned here are not reset to null afterwards.
        initMenuItems();
    }

    private BasicAction firstAction = null;

    private BasicAction secondAction = null;

    public void dispose()
    {
        orderHandler.removePropertyChangeListener (this);
    }

    public void propertyChange (final PropertyChangeEvent pce)
    {

    }

    public void setEnabled(final boolean value)
    {
        super.setEnabled(value);

        // Each action is checked for null separately, so the menu can be enabled or disabled with
        // any of them unset.
        if(null != mainAction)
        {
            mainAction.setEnabled(value);
        }

        if(null != firstAction)
        {
            firstAction.setEnabled(value);
        }

        if(null != secondAction)
        {
            secondAction.setEnabled(value);
        }
    }
}
