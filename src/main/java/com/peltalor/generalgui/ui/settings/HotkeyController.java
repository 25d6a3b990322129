/*
 * Keeps keyboard shortcuts in the global hotkey manager. The constructor makes local input and
 * action maps the parents of the manager's maps, so bindings made with bindKey act as fallbacks
 * behind the entries that rebindKey writes directly. refresh clears the manager's own maps and
 * rebuilds them from toolbar tools and registered actions whose hotkeys are stored in the general
 * settings. A tool's shortcut opens a window chosen from the selected window's context and shows
 * it on the active desktop.
 */
package com.peltalor.generalgui.ui.settings;

import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.eetrader.ui.toolbar.TradingToolDescriptor;
import com.peltalor.generalgui.dingostuff.ProMarkDingoLogger;
import com.peltalor.generalgui.jwt.GlobalHotkeyManager;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.desktop.BaseDesktop;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

public class HotkeyController
{
	private static final Logger logger = Logger.getLogger(HotkeyController.class);
	/**
	 * Static fields initialize in textual order, so this runs before the singleton is built and
	 * needs GUISettings.setNode to have been called before this class loads.
	 */
	private static final GUIGeneralSettings generalSettings = GUISettings.getGeneralSettings();

	private GlobalHotkeyManager hotkeyManager = GlobalHotkeyManager.getInstance();
	private DesktopController desktopController = DesktopController.getInstance();

	private static final HotkeyController instance = new HotkeyController();

	private InputMap inputMap = new InputMap();
	private ActionMap actionMap = new ActionMap();

	/**
	 * Maps each ident to its action; the ident is both the hotkey lookup key in the settings and
	 * the action-map key, and registering an ident again replaces its action.
	 */
	private HashMap<String, Action> actions = new HashMap<String, Action>();

	private HotkeyController()
    {
		// Link local maps to the hotkey manager
		hotkeyManager.getInputMap().setParent(inputMap);
		hotkeyManager.getActionMap().setParent(actionMap);
	}

	public static HotkeyController getInstance()
	{
		return instance;
	}

	public void registerAction(String ident, Action action)
	{
		actions.put(ident, action);
	}

	/**
	 * Writes to the parent maps, which clearHotkeys leaves alone, so these bindings survive
	 * refresh; Swing checks the manager's own maps first, so an entry there for the same key wins.
	 */
	public void bindKey(KeyStroke key, String description, Action action)
	{
		inputMap.put(key, description);
		actionMap.put(description, action);
	}

	/**
	 * A null key is ignored. For an empty keystroke (VK_UNDEFINED, no modifiers), the
	 * description's action is removed first, and the two puts below then map the stroke and
	 * description again.
	 */
	public void rebindKey(KeyStroke key, String description, Action action)
	{
		if (key == null)
		{
			return;
		}
		else if (key.getKeyCode() == KeyEvent.VK_UNDEFINED && key.getModifiers() == 0)
        {
			// an empty keystroke: drop the existing action before binding
			hotkeyManager.getActionMap().remove(description);

		}

        hotkeyManager.getInputMap().put(key, description);
        hotkeyManager.getActionMap().put(description, action);
	}

	/**
	 * Clears only the manager's own bindings; the parent maps filled by bindKey are untouched.
	 */
	public void clearHotkeys()
	{
		hotkeyManager.getInputMap().clear();
		hotkeyManager.getActionMap().clear();
	}

	public void bindTool(TradingToolDescriptor tool)
	{
		// Tools without a shortcut are skipped.
		if(tool != null && tool.getShortcut() != null)
			rebindKey(tool.getShortcut(), tool.toString(), new RaiseToolKeyAction(tool));
	}

	public void refresh()
	{
		// Clearing first drops shortcuts that were removed from settings. Tools are bound before
		// actions, so if an action's stored hotkey equals a tool's shortcut, the action's put
		// overwrites the input-map entry.
		clearHotkeys();

		// Toolbar hotkeys
		for(int i = 0; i < ToolBarModel.getInstance().getSize(); i++)
		{
			Object obj = ToolBarModel.getInstance().getElementAt(i);
			if(obj instanceof TradingToolDescriptor)
			{
				TradingToolDescriptor tool = (TradingToolDescriptor)obj;
				// tool.toString() is the action-map key, so two tools with equal strings share one
				// slot and the later one wins.
				rebindKey(tool.getShortcut(), tool.toString(), new RaiseToolKeyAction(tool));
			}
		}

		// Menu items + other custom actions
		for(String ident : actions.keySet())
		{
			// An ident with no stored hotkey returns null and stays unbound.
			KeyStroke key = generalSettings.getHotKey(ident);
			if (key != null)
			{
				rebindKey(key, ident, actions.get(ident));
			}
		}
	}

	public class RaiseToolKeyAction extends AbstractAction
    {
		private TradingToolDescriptor tradingTool;
		RaiseToolKeyAction(TradingToolDescriptor tradingTool)
        {
	        this.tradingTool = tradingTool;
        }

		@Override
		public void actionPerformed(ActionEvent e)
        {
			// Non-contextual tools open a plain window, without the selected window's context.
			ManagedWindow window = resolveWindow(tradingTool);
			// A window that lives on another desktop is moved to the active one; a window with no
			// desktop, or one already on the active desktop, is added to the active desktop.
			if(window != null)
			{
				BaseDesktop activeDesktop = DesktopController.getInstance().getActiveDesktop();
				if(window != null)
				{
					// move the window to the active desktop if it lives on another one
					if(window.getDesktop() != null && !window.getDesktop().equals(activeDesktop))
					{
						desktopController.moveWindowToDesktop(window, activeDesktop);
					}
					else
					{
						activeDesktop.addWindow(window);
					}
				}
			}
        }
	}

	private Object getSelectedContext(boolean pinned)
	{
		final BaseDesktop activeDesktop = DesktopController.getInstance().getActiveDesktop();

		if (activeDesktop == null)
		{
			return null;
		}

		final ManagedWindow mw = activeDesktop.getSelectedWindow();

		// Returns the selected window's attribute for the pinned flag, or null when there is no
		// active desktop or no selected window.
		return mw == null ? null : mw.getAttribute(pinned);
	}

	private ManagedWindow resolveWindow(TradingToolDescriptor tool)
	{
		// Contextual tools try the context types in this order: TradingContext, ArrayList,
		// Tradable. The first match wins, and any other value, including null, falls back to a
		// plain window.
		if(!tool.isContextual())
		{
			return tool.createWindow();
		}

		Object obj = getSelectedContext(tool.isPinned());
		if(obj instanceof TradingContext)
		{
			TradingContext tc = (TradingContext)obj;

			// log the opened screen
			ProMarkDingoLogger.logOpenScreen(tc, tool);

			return tool.createWindowForContext(tc);
		}

		if(obj instanceof ArrayList)
		{
			return tool.createWindowForList((ArrayList<?>)obj);
		}

		if(obj instanceof Tradable)
		{
			return tool.createWindowForTradable((Tradable)obj);
		}

		return tool.createWindow();
	}
}
