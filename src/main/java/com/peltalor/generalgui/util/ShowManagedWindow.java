package com.peltalor.generalgui.util;

import com.peltalor.generalgui.ui.orders.TradeAction;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.swingext.desktop.BaseDesktop;

import org.apache.log4j.Logger;

/**
 * Utility class that opens managed windows in the active desktop.
 * 
 * @see BaseDesktop
 * @see ManagedWindow
 */
public class ShowManagedWindow {

    private static final Logger logger = Logger
            .getLogger(ShowManagedWindow.class);

    private static final ShowManagedWindow instance = new ShowManagedWindow();

    private ShowManagedWindow() { }

    /**
     * Get instance
     * @return   The single instance of the class
     */
    public static ShowManagedWindow getInstance() {
        return instance;
    }

    public void show(ManagedWindow window) {

        if (window == null) {
            return;
        }

        // make sure there is an active desktop
        DesktopController desktopController = DesktopController.getInstance();
        BaseDesktop activeDesktop = desktopController.getActiveDesktop();
        if (activeDesktop == null) {
            activeDesktop = desktopController.createDefaultDesktop();
            desktopController.setActiveDesktop(activeDesktop);
        }

        // handle TradeAction specific behaviour
        if (window instanceof TradeAction) {
            // A failing TradeAction is only logged, and the window is still added to the desktop
            // afterwards.
            try {
                ((TradeAction)window).execute(activeDesktop);
            }
            catch (Exception e) {
                logger.error(
                        "ToolButton: Unexpected error when activating "
                      + "tool window "
                      + e);
            }
        }

        // show selected window in the desktop
        activeDesktop.setActive(true);
        activeDesktop.addWindow(window);

    }
}
