/*
 * Pushes a font change to the open windows whose runtime simple class name appears on a fixed
 * list. updateAllFonts walks every desktop from the DesktopController and every window on each
 * desktop. It gives each tracked window the current general-settings font as the old font and the
 * given font as the new one, then prints the elapsed time. refreshWindow applies the current
 * general-settings font as both old and new to one tracked window. Both go through
 * isTrackedWindow, so adding a window type means adding its simple class name to windowList.
 */
package com.peltalor.eetrader.ui.toolbar;

import com.peltalor.generalgui.ui.comp.HelpEnabledWindowPane;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.desktop.BaseDesktop;
import com.peltalor.swingext.desktop.DesktopController;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Utility class used for updating the fonts of open windows on the fly.
 */
public class WindowFontUpdater {

    static List<String> windowList = new ArrayList<String>();  //simple class names of the windows whose fonts are updated

    static {
        // Matching is by exact simple name, so a subclass with a different name is not updated,
        // while any same-named class in another package is.
        windowList.add("RflrWindow");
        windowList.add("HotQuotesFrame");
        windowList.add("ProMarkTabbedWindow");
        windowList.add("StatusFrame");
        windowList.add("StrategyWindow");
        windowList.add("StrategiesFrame");
        windowList.add("PositionFrame");
        windowList.add("OptionsFrame");
        windowList.add("GrdWindow");
        windowList.add("TradableSelectorPanel");
    }

    public static boolean isTrackedWindow(HelpEnabledWindowPane window) {
        if (windowList.contains(window.getClass().getSimpleName())) {
            return true;
        }
        return false;
    }

    public static void refreshWindow(HelpEnabledWindowPane window) {
        if (isTrackedWindow(window)) {
            // Old and new fonts are the same here, so the window is brought in line with the
            // current setting rather than switched to a different font.
            window.applyFontChange(GUISettings.getGeneralSettings().getFont(), GUISettings.getGeneralSettings().getFont());
        }
    }

    public static void updateAllFonts(Font newFont) {
        long t1 = System.currentTimeMillis();
        // The iterators are raw and each element is cast, so every desktop must be a BaseDesktop
        // and every window a HelpEnabledWindowPane, or a ClassCastException ends the walk.
        Iterator it = DesktopController.getInstance().desktopIterator();
        while (it.hasNext()) {
            BaseDesktop desktop = (BaseDesktop) it.next();
            Iterator itInner = desktop.windowIterator();
            while (itInner.hasNext()) {
                HelpEnabledWindowPane window = (HelpEnabledWindowPane) itInner.next();
                if (isTrackedWindow(window)) {
                    // The old font is read from the general settings at this moment, so the result
                    // depends on whether the caller stores newFont in the settings before or after
                    // this call.
                    window.applyFontChange(GUISettings.getGeneralSettings().getFont(), newFont);
                }
            }
        }
        long t2 = System.currentTimeMillis();
        System.out.println(new Date() + ":update font for existing windows take " + (t2 - t1) + " milliseconds");
    }
}
