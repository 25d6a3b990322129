package com.peltalor.tools.strategy;

import java.awt.event.ActionEvent;
import java.util.EventListener;

/**
 * Action listener for the strategy toolbar
 */
public interface StrategyToolbarListener extends EventListener
{
    /**
     * An action performed message
     *
     * @param toolbarButtonID the toolbar button that originated the action
     * @param e the action event
     */
    public void toolbarActionPerfomed(int toolbarButtonID, ActionEvent e);
}
