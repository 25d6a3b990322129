/*
 * A toggle button that pops up a menu of the links supplied by Branding. The static block reads
 * those links once, when the class loads, and builds a shared LinkHandler only if at least one
 * entry exists. Callers should check areLinksAvailable() before constructing a button, because
 * with no links linkHandler stays null and the constructor uses it.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.generalgui.branding.Branding;
import com.peltalor.swingext.PopupToggleButton;

import java.awt.Color;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.plaf.metal.MetalComboBoxIcon;

public class LinkButton extends PopupToggleButton {
    private final static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.comp.component_resources");

    private static LinkHandler linkHandler;
    private static boolean hasLinks = false;

    private static Color fgColor;

    static {
        try {
            String[] links = Branding.getLinks();
            if (links != null && links.length > 0) {
                hasLinks = true;
                linkHandler = new LinkHandler(links);
            }

            fgColor = new JLabel().getForeground();
            // Rebuilding the colour from its RGB parts gives a plain Color that is not a
            // UIResource, so a look-and-feel update keeps this foreground instead of replacing it.
            fgColor = new Color(fgColor.getRed(), fgColor.getGreen(), fgColor.getBlue());
        } catch (Throwable t) {} // stop static init errors or class init errors
    }

    public static boolean areLinksAvailable() {
        return hasLinks;
    }

    public LinkButton() {
        super();
        setText(bundle.getString("LinksText"));
        setIcon(new MetalComboBoxIcon());
        // createMenu returns null when no entry parsed into a valid URL, so the button can exist
        // with no popup content.
        setContent(linkHandler.createMenu());
        setAlignment(SwingConstants.BOTTOM);
        setForeground(fgColor);
        setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
    }
}
