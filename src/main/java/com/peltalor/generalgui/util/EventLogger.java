package com.peltalor.generalgui.util;

import com.peltalor.api.Order;
import com.peltalor.generalgui.dingostuff.ProMarkDingoLogger;
import com.peltalor.generalgui.jwt.JWTWindowPane;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.swingext.PopupToggleButton;
import com.peltalor.util.JnlpAwareProperties;

import java.awt.Component;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * This class keeps track of certain registered components and their
 * parent windows as well as any orders or tradables associated with that window.
 * When any of these components perform an action it is logged.
 */
public class EventLogger implements KeyEventDispatcher, ActionListener
{
  /**
   * Built eagerly at class load, so the "logEvents" property is read once and later changes are
   * ignored.
   */
  private static EventLogger eventLogger = new EventLogger();
  private static final Logger logger = Logger.getLogger( EventLogger.class );

  private Set<Component> loggedComponents;
  private boolean logEvents;

  /**
   * Private constructor for singleton pattern.
   */
    private EventLogger()
    {
        // Buttons passed to register are added to this set, which findLoggedName searches; it
        // holds them weakly, so closed windows can go.
        loggedComponents = Collections.newSetFromMap(new WeakHashMap<Component, Boolean>());
        logEvents = false;

        String logging = JnlpAwareProperties.getProperty("logEvents");

        // Any value other than "true" in any case, or a missing property, leaves logging off.
        if ((logging != null) && logging.equalsIgnoreCase("True"))
        {
          logEvents = true;
          // Key events reach dispatchKeyEvent only through the focus manager.
          KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(this);
        }
    }

    /**
     * Retrieve the package single instance of EventLogger.
     * @return EventLogger instance
     */
    public static EventLogger getInstance()
    {
      return eventLogger;
    }

    /**
     * To register a component for logging.
     * @param button to register
     */
    public void register(AbstractButton button)
    {
      // With logging off, buttons are left untouched and no listener is attached.
      if (logEvents)
      {
        if (button instanceof PopupToggleButton)
        {
          // Menu items are renamed and hooked before the button itself, so their names carry the
          // button's name as a prefix.
          addMenuItemLoggers((PopupToggleButton)button);
        }

        button.addActionListener(this);
        loggedComponents.add(button);
      }
    }

  /**
   * Invoked when an action occurs.
   *
   * @param e event
   */
  @Override
  public void actionPerformed(ActionEvent e)
  {
    // Only button sources are logged; other sources are ignored.
    if (e.getSource() instanceof AbstractButton)
    {
      AbstractButton button = (AbstractButton)e.getSource();
      OrderHandler orderHandler = findHandler(button);
      StringBuilder message = new StringBuilder();

      message.append(button.getName());

      if (orderHandler != null)
      {
        // add any orders and tradable selected in the button's window
        if ((orderHandler.getSelectedOrders() != null) && (orderHandler.getSelectedOrders().length > 0))
        {
          // Sections of the message are separated by the \001 control character.
          message.append("\001");
          message.append("Selected Orders: ");

          Order[] orders = orderHandler.getSelectedOrders();

          for (Order o : orders)
          {
            message.append(o.getOrderInfo().getPATSId());
            message.append(" ");
          }
        }

        if (orderHandler.getSelectedTradable() != null)
        {
          message.append("\001");
          message.append("Selected Tradable: " + orderHandler.getSelectedTradable().getFullDisplayName());
        }
      }

      logMessage(message.toString());
    }
  }

  /**
   * This method gets called when a keyboard action occurs which belongs to
   * a registered component or one of its children.
   * The change event describes the source of the action, the key-stroke
   * and the type of action. Returns whether the event has been fully
   * processed.
   * If this method returns true, no other components in the current focused
   * window will receive the event and no additional KeyEventDispatchers will
   * be notified. If an implementation returns false, the event is dispatched
   * to a component and all KeyEventDispatchers.
   *
   * @param e event
   * @return true if the event should not be dispatched to other
   *         components.
   */
  @Override
  public boolean dispatchKeyEvent(KeyEvent e)
  {
    // The event source is cast to Component, so a key event from a non-component source would
    // throw here.
    String name = findLoggedName((Component)e.getSource());

    if (name != null)
    {
      KeyStroke key = KeyStroke.getKeyStrokeForEvent(e);

      logMessage(name + " " + key);
    }

    // Make sure we don't consume the event.
    return false;
  }

  private OrderHandler findHandler(Component button)
  {
    OrderHandler orderHandler = null;
    Component component = button;

    // Loop up the parent hierarchy until we find the window pane.
    while ((component != null) &&
           !(component instanceof JWTWindowPane))
    {
      component = component.getParent();
    }

    if (component instanceof JWTWindowPane)
    {
      orderHandler = ((JWTWindowPane)component).getOrderHandler();
    }

    return orderHandler;
  }

  private void logMessage(String message)
  {
    try
    {
      ProMarkDingoLogger.logInfoMessage(message);
    }
    catch (Exception e)
    {
      // A failure to log is recorded here and never reaches the caller's event handling.
      logger.error("Failed to log message : " + message);
    }
  }

  private String findLoggedName(Component component)
  {
    String name = null;

    for (Component button : loggedComponents)
    {
      // The first registered ancestor found wins; in a hashed set the order among several matches
      // is not fixed.
      if (SwingUtilities.isDescendingFrom(component, button))
      {
        name = button.getName();
        break;
      }
    }

    return name;
  }

  private void addMenuItemLoggers(PopupToggleButton button)
  {
    if (button.getContent() instanceof JPopupMenu)
    {
      JPopupMenu menu = (JPopupMenu)button.getContent();
      int count = 1;

      for (Component comp : menu.getComponents())
      {
        if (comp instanceof JMenuItem)
        {
          // Names become e.g. "Orders.Item1: Cancel" for the first item of a button named
          // "Orders"; count only rises for JMenuItems.
          comp.setName(button.getName() + ".Item" + count++ + ": " + comp.getName());
          ((JMenuItem)comp).addActionListener(this);
        }
      }
    }
  }
}
