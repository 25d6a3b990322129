package com.peltalor.generalgui.ui.synthtemplates;

/**
 * A strategy template as the template manager window shows and edits it.
 */
public interface StrategyTemplate {

    /**
     * @return the name of the template, or <code>null</code> while it has none
     */
    public String getName();

    /**
     * @return true if the template has changes that are not saved yet
     */
    public boolean isModified();

    /**
     * @return true if the template is in use, so its legs cannot be changed
     */
    public boolean isActive();
}
