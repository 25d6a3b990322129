package com.peltalor.generalgui.jwt;

import com.peltalor.util.JnlpAwareProperties;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

/**
 * Replaces the system event queue, so every AWT event goes through dispatchEvent: first it is
 * logged, then it is matched against the hotkeys.
 */
public class GlobalHotkeyManager extends EventQueue {

	private static final Logger logger = Logger.getLogger(GlobalHotkeyManager.class);

    private static final boolean DEBUG = false;

    private static final Set<KeyStroke> RESERVED_KEYS = new HashSet<KeyStroke>();
    private static final Set<KeyStroke> ALLOWED_SINGLE_KEYS;
    /**
     * Keys listed here can never be hotkeys, even when they have modifiers.
     */
    static 
    {
        RESERVED_KEYS.add(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
        
        RESERVED_KEYS.add(KeyStroke.getKeyStroke(KeyEvent.VK_F4, KeyEvent.ALT_DOWN_MASK));

        RESERVED_KEYS.add(KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.CTRL_DOWN_MASK));
        RESERVED_KEYS.add(KeyStroke.getKeyStroke(KeyEvent.VK_H, KeyEvent.CTRL_DOWN_MASK));
        RESERVED_KEYS.add(KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.CTRL_DOWN_MASK));
        RESERVED_KEYS.add(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_DOWN_MASK));
        RESERVED_KEYS.add(KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_DOWN_MASK));

        // If a key is a single key it is invalid.  With the exception of the keys below.
        ALLOWED_SINGLE_KEYS = new HashSet<KeyStroke>();
        ALLOWED_SINGLE_KEYS.add(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0));
        ALLOWED_SINGLE_KEYS.add(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0));
        ALLOWED_SINGLE_KEYS.add(KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0));
        ALLOWED_SINGLE_KEYS.add(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
        ALLOWED_SINGLE_KEYS.add(KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0));
        ALLOWED_SINGLE_KEYS.add(KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0));
        ALLOWED_SINGLE_KEYS.add(KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0));
        ALLOWED_SINGLE_KEYS.add(KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0));
        ALLOWED_SINGLE_KEYS.add(KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0));
        ALLOWED_SINGLE_KEYS.add(KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0));
        ALLOWED_SINGLE_KEYS.add(KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0));
        ALLOWED_SINGLE_KEYS.add(KeyStroke.getKeyStroke(KeyEvent.VK_PLUS, 0));
        ALLOWED_SINGLE_KEYS.add(KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, 0));
        ALLOWED_SINGLE_KEYS.add(KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, 0));
        ALLOWED_SINGLE_KEYS.add(KeyStroke.getKeyStroke(KeyEvent.VK_ADD, 0));
        ALLOWED_SINGLE_KEYS.add(KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT, 0));
    }

    private static final GlobalHotkeyManager instance;
    static {
        instance = new GlobalHotkeyManager();
        Toolkit.getDefaultToolkit().getSystemEventQueue().push(instance);
    }

	private final GlobalEventsLogger eventLogger;

    private final InputMap inputMap;
    private final ActionMap actionMap;
	private boolean hotkeysEnabled;

    private GlobalHotkeyManager() 
    {    
    	this.eventLogger = GlobalEventsLogger.getInstance();

    	this.inputMap = new InputMap();
    	this.actionMap = new ActionMap();
    	this.hotkeysEnabled = true;
        boolean flexibleF1 = false;
        // When flexibleF1 is "true" (any case), bare F1 becomes allowed; otherwise it is reserved.
        // Either way the change goes into the shared static sets.
        String flex = JnlpAwareProperties.getProperty("flexibleF1");
        if (flex != null && flex.equalsIgnoreCase("True")) {
        	flexibleF1 = true;
        }
        if (flexibleF1) {
            ALLOWED_SINGLE_KEYS.add(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
        }
        else {
            RESERVED_KEYS.add(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
        }
    }

    public static GlobalHotkeyManager getInstance() {

        return instance;
    }

    public InputMap getInputMap() {

        return inputMap;
    }

    public ActionMap getActionMap() {

        return actionMap;
    }

    /**
     * A matching enabled action consumes the key event, and normal dispatch never sees it. Matches
     * are made on exact KeyStroke, so press and release are distinct.
     */
    protected void dispatchEvent(final AWTEvent event)
    {
    	try
    	{
    		eventLogger.logEvent(event);

    		if (event instanceof KeyEvent && hotkeysEnabled)
    		{
    			final KeyStroke newKey = KeyStroke.getKeyStrokeForEvent((KeyEvent) event);

    			// Bindings must map to String names; any other value type causes a
    			// ClassCastException here.
    			final String text = (String) inputMap.get(newKey);
    			if (text != null)
    			{
    				final Action action = actionMap.get(text);
    				if (action != null && action.isEnabled())
    				{
    					action.actionPerformed(new ActionEvent(event.getSource(), event.getID(), text, ((KeyEvent) event).getModifiers()));
    					return;
    				}
    			}
    		}
    		super.dispatchEvent(event);
    	}
    	catch (Throwable e)
    	{
    		logger.error("Error on event thread.", e);
    	}
    }

    public boolean isHotkey(final KeyStroke key) {

        // check if key is reserved
        if (isReservedKey(key)) {
            return true;
        }

        if (inputMap.get(key) != null) {
            return true;
        }
        return false;
    }

    /**
     * Reserved means that the key is in the reserved set, or has no modifiers and is not one of
     * the allowed single keys.
     */
    public boolean isReservedKey(final KeyStroke key) {

        if (RESERVED_KEYS.contains(key)) {
            return true;
        }

        if (ALLOWED_SINGLE_KEYS.contains(key)) {
            return false;
        }

        if (key.getModifiers() == 0) {
            return true;
        }

        return false;
    }

    /**
     * Sets whether or not hotkeys should process, i.e. invoke the action
     * associated with a hotkey.
     */
    public void setHotkeysEnabled(final boolean hotkeysEnabled) {

        this.hotkeysEnabled = hotkeysEnabled;
    }
    
    /**
     * Removes the action by the name it had before this call; with an unbound key, remove(null) is
     * passed to the ActionMap.
     */
    public void removeHotkey(final KeyStroke key)
    {
    	final Object name = inputMap.get(key);
        inputMap.remove(key);
        actionMap.remove(name);	
    }
    
}
