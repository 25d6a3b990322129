package com.peltalor.eetrader.ui.toolbar;

import com.peltalor.generalgui.ui.shared.dock.DockAreaOwner;

import javax.swing.Action;

/**
 * A tool that can be docked.
 */
public interface DockableTool extends TradingToolDescriptor
{
    /**
     * Create and return an Action for docking this tool with the given DockAreaOwner.
     * @param owner the owner of the dock area
     * @return An Action for docking this ToolDescriptor
     */
    javax.swing.Action createDockAction(DockAreaOwner owner);

    /**
     *
     * @return Whether or not this ToolDescriptor is dockable
     */
    boolean isDockable();
}
