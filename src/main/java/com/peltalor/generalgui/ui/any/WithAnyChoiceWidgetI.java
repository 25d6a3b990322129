/*
 * Choice selects empty or wildcard placeholders in AnyChoiceUtil's helpers.
 */
package com.peltalor.generalgui.ui.any;

public interface WithAnyChoiceWidgetI {
    public enum Choice {EMPTY, ANY}
}
