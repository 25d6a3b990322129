/*
 * Builds a base window pane split into an inner content container in the centre and a message bar
 * along the bottom. The add and setLayout overloads here send components and layouts to that inner
 * container, so subclasses lay out only their own content. The message bar filters messages
 * through the subclass's isTradableRelevant2 test and shows the pane's help id. An order handler
 * set on the pane is shared with the message bar and passed to floating child windows, which are
 * rebuilt by reflection through a constructor that takes that handler.
 */
package com.peltalor.generalgui.jwt;

import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.message.MessageBar;
import com.peltalor.eetrader.ui.message.MessageFilter;
import com.peltalor.eetrader.ui.message.MessageType;
import com.peltalor.generalgui.ui.comp.HelpEnabledWindowPane;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.util.MessageCenter;
import com.peltalor.util.Message;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.LayoutManager;
import java.lang.reflect.Constructor;

import org.apache.log4j.Logger;

@SuppressWarnings("serial")
public abstract class JWTWindowPane extends HelpEnabledWindowPane {
	private Logger logger = Logger.getLogger(JWTWindowPane.class);

    private Container container = null;
    private MessageBar tradablePanel = null;
    protected OrderHandler orderHandler;

    public JWTWindowPane() 
    {
        this(new BorderLayout()); 
    }

    public JWTWindowPane(LayoutManager layout) 
    {
        super();
        // updateFrame must run before setLayout: it installs the outer BorderLayout through super,
        // and the overridden setLayout then sends the requested layout to the inner container
        // instead of the pane.
        updateFrame();
        setLayout(layout);
    }

    /**
     * Lays out the content container in the centre and the message bar at the bottom.
     */
    private void updateFrame() 
    {
    	// Calls go through super so the outer layout and the two children land on the pane itself,
    	// because the overridden add and setLayout would put them into the inner container.
    	super.setLayout(new BorderLayout());
    	super.add(getContainer(), BorderLayout.CENTER);
    	super.add(getTradablePanel(), BorderLayout.SOUTH);
    }
    
    public Component add(Component comp) 
    {
        return getContainer().add(comp);
    }

    public Component add(String name, Component comp) 
    {
        return getContainer().add(name, comp);
    }

    public Component add(Component comp, int index) 
    {
        return getContainer().add(comp, index);
    }

    public void add(Component comp, Object constraints) 
    {
        getContainer().add(comp, constraints);
    }

    public void add(Component comp, Object constraints, int index) 
    {
        getContainer().add(comp, constraints, index);
    }

    /**
     * Only the pane's own BorderLayout is set through super, in updateFrame; any later layout
     * applies to the inner container.
     */
    public void setLayout(LayoutManager mgr) 
    {
        getContainer().setLayout(mgr);
    }

    public void postUserInputMessage(String message, int messageType) 
    {
        // Posts through the shared MessageCenter instance with INFO severity and the USER_INPUT
        // type name.
        MessageCenter.getInstance().post(new Message(Message.MessageSeverity.INFO, MessageType.USER_INPUT.toString(), message));
    }

    public Container getContainer() 
    {
        // Created on first use, which is the constructor's call to updateFrame.
        if (container == null) 
        {
            container = new Container();
        }
        return container;
    }

    public MessageBar getTradablePanel() {
        if (tradablePanel == null) 
        {
            // The anonymous filter passes each relevance check on to the subclass's
            // isTradableRelevant2.
            tradablePanel = new MessageBar(new MessageFilter(this) {
                @Override
                public boolean isTradableRelevant(Tradable tradable) 
                {
                    return isTradableRelevant2(tradable);
                }
            });
            tradablePanel.showHelp(getHelpId());
        }
        return tradablePanel;
    }

    /**
     * Called to determine if messages on a tradable should be shown on this pane
     */
    protected abstract boolean isTradableRelevant2(Tradable tradable);

    protected void init() 
    {
        
    }

    public void setOrderHandler(OrderHandler handler) 
    {
        // tradablePanel is used directly because the constructor has already created it through
        // updateFrame. The handler must not be null, since setShortKeys is called on it with this
        // pane.
        tradablePanel.setOrderHandler(handler);
        this.orderHandler = handler;
        handler.setShortKeys(this);
    }

    /**
     * Returns the one stored handler whichever keySet is asked for; createChild calls this with
     * the window type.
     */
    public OrderHandler getOrderHandler(int keySet) 
    {
        return orderHandler;
    }
    
    public OrderHandler getOrderHandler() 
    {
        return orderHandler;
    }

    @Override
    protected ManagedWindow createChild(int type, Class clz) 
    {
        try 
        {
            // The child class needs a public constructor that takes exactly one OrderHandler. The
            // handler gets addRef before it is handed to the new window. Any exception, such as a
            // missing constructor or a failed instantiation, is logged and null is returned.
            Constructor ctor = clz.getConstructor(new Class[]{OrderHandler.class});
            OrderHandler oh = getOrderHandler(type);
            oh.addRef();
            return (ManagedWindow) ctor.newInstance(new Object[]{oh});
        } 
        catch(Exception ex) 
        {
        	logger.warn("could not find ctor when recreating floating child",ex);
        }
        return null;
    }

	@Override
	public void pack2() {
		// Disposes the message bar before the superclass pack2 runs.
		getTradablePanel().dispose();
		super.pack2();
	}
}
