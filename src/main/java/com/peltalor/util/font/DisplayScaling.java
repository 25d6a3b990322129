/*
 * Reads the default screen's bounds once, when the class loads, and from them decides whether the
 * display counts as 4K and which default font size goes with that. apply4KScaling then acts only
 * on such a display: it widens scroll bars, enlarges colour-chooser swatches and has FontFactory
 * set every look-and-feel font to that size.
 */
package com.peltalor.util.font;

import java.awt.Dimension;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;

import javax.swing.UIManager;

import org.apache.log4j.Logger;

public class DisplayScaling {

    private static final Logger LOGGER = Logger.getLogger(DisplayScaling.class);

    //flag for when resolution is > 2500, just to flag that we should enlarge some things in look and feel
    private static final int FOUR_K_RESULUTION_WIDTH = 2500;
    /**
     * Holds the default screen's size in pixels once the static block below has run.
     */
    private static Dimension CURRENT_DIMENSION = new Dimension();
    private static final boolean IS_4K_DISPLAY;
    private static final int FONT_SIZE;

    static {
        // Only the default screen device is measured, so other monitors play no part in the
        // decision.
        GraphicsDevice de = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
        Rectangle dimension = de.getDefaultConfiguration().getBounds();
        CURRENT_DIMENSION = new Dimension(dimension.width, dimension.height);
        LOGGER.warn("Current resolution from GraphicsConfiguration is: " + CURRENT_DIMENSION);
        // Example: a screen 3840 pixels wide gives true and a font size of 25, while a 1920-wide
        // screen gives false and 12; a width of exactly 2500 is not 4K.
        IS_4K_DISPLAY = CURRENT_DIMENSION.getWidth() > FOUR_K_RESULUTION_WIDTH;
        FONT_SIZE = IS_4K_DISPLAY ? 25 : 12;
    }

    public final static boolean is4KDisplay() {
        return IS_4K_DISPLAY;
    }

    public final static void apply4KScaling() {
        LOGGER.warn("4k display=" + IS_4K_DISPLAY + ", default font size=" + FONT_SIZE);
        if (IS_4K_DISPLAY) {
            //Scale ScrollBar
            UIManager.put("ScrollBar.width", (int) (((Integer) UIManager.get("ScrollBar.width")).intValue() * 1.5));
            //Scale chooser
            UIManager.put("ColorChooser.swatchesRecentSwatchSize", new Dimension(32, 32));
            UIManager.put("ColorChooser.swatchesSwatchSize", new Dimension(32, 32));
            // FontFactory takes this value as the new point size for every font key, not as a
            // multiplier.
            FontFactory.scaleFonts(FONT_SIZE);
            LOGGER.warn("Set font size for 4k monitor completed");
        }
    }

    /**
     * FontFactory reads its DEFAULT_FONT_SIZE from here, so all of its default fonts are 12 or 25
     * points.
     */
    public final static int getFontSize() {
        return FONT_SIZE;
    }

}
