package com.peltalor.generalgui.ui.comp;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;

import javax.swing.JComponent;

/**
 * Static utilities to help manage GUI components.
 * 
 */
public class CompUtils {

    /**
     * Traverse through all the components of the window and their children
     * and set the font of each component. The children of any component that
     * implements the {@link FontManaged} interface and manages its child fonts
     * are skipped; that component is responsible for propagating the font size
     * change to its children.
     *
     * @param baseFont Base size and style to set the font to.
     */
    public static void applyFontRecursively(Container w, Font baseFont) {
        if (w instanceof FontManaged && ((FontManaged) w).managesChildFonts()) {
            return;
        }

        float size = baseFont.getSize();
        // Each child gets the base font, made bold when it was bold at first, then limited to its
        // FontManaged range, and this goes on down the tree.
        for (Component c : w.getComponents()) {
            boolean keepChildFonts = false;
            Font newFont = baseFont;
            boolean wasBold = false;
            if (c instanceof JComponent) {
                // The first-seen boldness is saved on the component so that later passes with a
                // plain base font do not lose the bold style.
                Boolean was = (Boolean) ((JComponent) c).getClientProperty("WasBold");
                if (was == null) {
                    Font f = c.getFont();
                    if (f != null) {
                        wasBold = f.isBold();
                    }
                    ((JComponent) c).putClientProperty("WasBold", wasBold ? Boolean.TRUE : Boolean.FALSE);
                } else {
                    wasBold = was;
                }
            }

            if (wasBold && !newFont.isBold()) {
                int style = Font.BOLD | (newFont.isItalic() ? Font.ITALIC : 0);
                newFont = newFont.deriveFont(style);
            }

            float newSize = size;
            if (c instanceof FontManaged) {
                FontManaged fm = (FontManaged) c;
                keepChildFonts = fm.managesChildFonts();

                int min = fm.getMinimumFontSize();
                int max = fm.getMaximumFontSize();

                // Sizes are compared as whole numbers; with size 9.5 and min 10, 9 < 10, so the
                // font becomes 10.
                if ((int) size < min) {
                    newSize = min;
                }
                // A maximum of 0 or less means there is no upper limit.
                if (max > 0 && (int) size > max) {
                    newSize = max;
                }
                if (newSize != size) {
                    newFont = newFont.deriveFont(newSize);
                }
            }
            c.setFont(newFont);
            if (c instanceof Container) {
                // Children of a component that handles its own children's fonts keep their fonts;
                // it gets only its own font here.
                if (!keepChildFonts) {
                    applyFontRecursively((Container) c, newFont);
                }
            }
        }
    }

}
