package com.peltalor.swingext.desktop;

import javax.swing.JDesktopPane;

/**
 * The pane in the main frame that holds the internal frames of the windows of the active
 * desktop (when desktops use internal frames).
 */
@SuppressWarnings("serial")
public class DesktopPane extends JDesktopPane {
}
