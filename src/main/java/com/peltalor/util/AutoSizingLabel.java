package com.peltalor.util;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * A label that automatically adjusts its font size to fit the current bounds of the label.
 */
public class AutoSizingLabel extends JLabel
{
    /**
     * The font in use before auto-sizing replaced it, or null.
     * 
     * <p>This is so we still have a record of the font even after the paint has set
     * a different font.
     */
    private Font savedFont;

    /**
     * @see javax.swing.JLabel#JLabel(java.lang.String, javax.swing.Icon, int)
     *  
     */
    public AutoSizingLabel(String text, Icon icon, int horizontalAlignment)
    {
        super(text, icon, horizontalAlignment);
    }

    /**
     * @see javax.swing.JLabel#JLabel(java.lang.String, int)
     *  
     */
    public AutoSizingLabel(String text, int horizontalAlignment)
    {
        super(text, horizontalAlignment);
    }

    /**
     * @see javax.swing.JLabel#JLabel(java.lang.String)
     *  
     */
    public AutoSizingLabel(String text)
    {
        super(text);
    }

    /**
     * @see javax.swing.JLabel#JLabel(javax.swing.Icon, int)
     *  
     */
    public AutoSizingLabel(Icon image, int horizontalAlignment)
    {
        super(image, horizontalAlignment);
    }

    /**
     * @see javax.swing.JLabel#JLabel(javax.swing.Icon)
     *  
     */
    public AutoSizingLabel(Icon image)
    {
        super(image);
    }

    /**
     * @see javax.swing.JLabel#JLabel()
     *  
     */
    public AutoSizingLabel()
    {
        super();
    }

    /**
     * Returns the largest font, smaller than or equal to the specified font, that will fit the label.
     * <p>
     * See paint javadoc for usage note.
     *  
     * @param   currentFont     The starting font, will not be changed.
     * @param   text            Text used in font measuring.
     * @param   g2d             Graphics used in font measuring.
     * 
     * @return  The callers 'currentFont' argument if no adjustment is required,
     *          or a new font if a smaller font was required.
     */
    private Font fitFont(Font currentFont, String text, Graphics2D g2d)
    {
        // Empty text needs no fitting.
        if (text == null || text.length() == 0)
            return currentFont;

        // Get the component's bounds/geometry
        Rectangle rect = getBounds();
        Insets insets = getInsets();

        int fontSize = currentFont.getSize();

        // Derive the smallest size we want to use.
        final int MIN_FONT_SIZE = 8;

        // Start off with the font passed in.
        // Later we may derive (and assign) a new font if this one is too large.
        Font candidateFont = currentFont;

        // We must use a layout to measure the text, which needs a FontRenderContext.
        FontRenderContext frc = g2d.getFontRenderContext();
        TextLayout fullView = new TextLayout(text, candidateFont, frc);
        Rectangle2D textBounds = fullView.getBounds();

        double boundingBoxW = rect.getWidth();
        double boundingBoxH = rect.getHeight();

        // Shrinks one point at a time until the text fits inside the bounds minus insets; e.g. a
        // 14-point font can take up to six remeasures.
        while ((textBounds.getHeight() > boundingBoxH - insets.top - insets.bottom || 
                textBounds.getWidth() > boundingBoxW - insets.left - insets.right))
        {
            // Stop at the minimum size.
            if (fontSize <= MIN_FONT_SIZE)
                break;

            // Derive and measure a smaller font, keeping the current font style.
            int seedStyle = currentFont.getStyle();

            // Always derives from the starting font, keeping its style and family.
            candidateFont = currentFont.deriveFont(seedStyle, --fontSize);
            fullView = new TextLayout(text, candidateFont, frc);
            textBounds = fullView.getBounds();
        }

        // Now set the actual font on the graphics if we have one (which is when we had to resize).
        if (currentFont != candidateFont)
            g2d.setFont(candidateFont);

        return candidateFont;
    }

    /**
     * @see javax.swing.JComponent#paint(java.awt.Graphics)
     *  
     */
    public void paint(Graphics g)
    {
        Font currentFont = getFont();
        Font actualCurrent = currentFont;

        // If a font was previously saved, use it instead of the getFont as
        // getFont may now return a reduced font only applicable to this paint.
        if (savedFont != null) {
            currentFont = savedFont;
        }

        getSize();

        Font usedFont = fitFont(currentFont, getText(), (Graphics2D)g);

        // If our size fit call modified the font then it will have updated the Graphics to use
        // the new size - but that will not be permanent.
        // Update the label's font, so this information is "retained", but don't do it for every 
        // paint.  If we reset the font then repaint will be called again.
        if (!actualCurrent.equals(usedFont)) {
            // Save the current font so we can update the label font.
            savedFont = currentFont;
            setFont(usedFont);
        }

        super.paint(g);
    }
}
