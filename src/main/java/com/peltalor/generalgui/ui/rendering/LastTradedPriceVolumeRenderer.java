/*
 * Cell renderer that paints a Price as one row: the volume on the left, a blue up or red down
 * arrow in the middle, and the display price on the right, all over a fixed background.
 * configureCell and setValue both store the Price and its direction in fields that paintComponent
 * reads later, so a Price must be supplied before painting shows anything. configureCell also
 * chooses the font and colours. The two texts are drawn as glyph outlines scaled by
 * computeTextScale, which returns 1 while textToMeasure is null.
 */
package com.peltalor.generalgui.ui.rendering;

import com.peltalor.api.Price;
import com.peltalor.generalgui.ui.settings.GUIDisplaySettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.tree.BaseTreeCellRenderer;
import com.peltalor.util.Utils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

import javax.swing.JTable;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

public class LastTradedPriceVolumeRenderer extends BaseTreeCellRenderer
{
    private static final Logger logger = Logger.getLogger(LastTradedPriceVolumeRenderer.class);

    private static final GUIDisplaySettings displaySettings = GUISettings.getDisplaySettings();
    
    /**
     * Colours are read from the display settings' colour scheme once, when the class loads.
     */
    private static final Color BID_COLOR = displaySettings.getColorScheme(119);
    private static final Color OFFER_COLOR = displaySettings.getColorScheme(120);
    private static final Color LAST_COLOR = displaySettings.getColorScheme(121);
    private static final Color LAST_PRICE_BG_COLOR = displaySettings.getColorScheme(122);
    private static final Color LAST_VOLUME_COLOR = displaySettings.getColorScheme(123);
    
	private static final int ARROW_HEIGHT = 18;
	
	private static final int ARROW_WIDTH = 9;
	
	/**
	 * Up-pointing arrow with its tip at (4,0), built once per renderer; drawArrow rotates it for
	 * downward moves.
	 */
	private GeneralPath arrowPath = createArrowPath();
	
	private boolean isUpArrow = true;

	private Price currentPrice;

    /**
     * Holds the selection foreground while the cell is selected and null otherwise; paintComponent
     * uses it for the volume instead of LAST_VOLUME_COLOR.
     */
    private Color selectionColor;

    /**
     * While null, computeTextScale returns 1, so text is drawn at the font's own size.
     */
    private String textToMeasure = null;
    
    @Override
    protected void configureCell(JTable table, Object value, boolean isSelected,
                                 boolean hasFocus, int row, int column)
    {
        // A non-Price value returns early and leaves colours and currentPrice from the previous
        // cell unchanged.
        if (value == null || ! (value instanceof Price)) return;
        
        Color fgColor;
        Color bgColor;
        Font f = table.getFont();
        if (isSelected)
        {
            fgColor = table.getSelectionForeground();
            bgColor = table.getSelectionBackground();
            selectionColor = fgColor;
        }
        else
        {
            fgColor = unselectedForeground != null ? unselectedForeground : table.getForeground();
            bgColor = unselectedBackground != null ? unselectedBackground : table.getBackground();
            selectionColor = null;
        }
        
        currentPrice = (Price) value;
        
        if (Utils.getAllowsBoldFonts())
            f = f.deriveFont(Font.BOLD);
        
        // Unselected cells always use LAST_COLOR, which overrides the foreground chosen above.
        if (!isSelected)
        {
            fgColor = LAST_COLOR;
        }

        // Each setter runs only when the reference differs, which avoids redundant updates on
        // every cell.
        if (f != getFont()) {
            setFont(f);
        }
        if (fgColor != getForeground()) {
            setForeground(fgColor);
        }
        if (bgColor != getBackground()) {
            setBackground(bgColor);
        }
        isUpArrow = currentPrice.getDirection() == Price.UP;
        
    }

    @Override
    protected void setValue(Object value)
    {
        if (! (value instanceof Price)) return;
        currentPrice = (Price) value;
        isUpArrow = currentPrice.getDirection() == Price.UP;
        // invalidate and repaint make the component lay out and draw the new price.
        invalidate();
        repaint();
    }

    @Override
    public void paintComponent(Graphics g)
    {
        // Resolve leading/trailing alignment to left/right for the component orientation
        if (horizontalAlignment == SwingConstants.LEADING)
        {
            // Writes the resolved value back into the field, so later paints skip this step; for
            // example, TRAILING in a left-to-right cell becomes RIGHT.
            horizontalAlignment = isLeftToRight?SwingConstants.LEFT:SwingConstants.RIGHT;
        }
        else if (horizontalAlignment == SwingConstants.TRAILING)
        {
            horizontalAlignment = isLeftToRight?SwingConstants.RIGHT:SwingConstants.LEFT;
        }
    	
        Dimension size = getSize();
        
        Insets insets = getInsets();
        
        Graphics2D g2d = (Graphics2D)g;
        
        // One scale is computed up front so that the volume and the price are drawn at the same
        // size.
        double scale = computeTextScale(size.width, size.height, g2d);
        
        // Until a Price has been supplied, nothing is painted, not even the background.
        if (currentPrice != null)
        {
            // Fill the background
            g.setColor(LAST_PRICE_BG_COLOR);
            g.fillRect(0, 0, size.width, size.height);

            // Draw the volume
            g.setColor(selectionColor != null? selectionColor : LAST_VOLUME_COLOR);
            // The saved transform undoes the translation and rotation that drawArrow applies to g,
            // so the price is placed in cell coordinates.
            AffineTransform oldTransform = ((Graphics2D)g).getTransform();
            String text = String.valueOf(currentPrice.getVolume());
            drawTextAligned(size.width, size.height, g2d, text, scale);
            
            // Draw the direction arrow
            g2d.setTransform(oldTransform);
            drawArrow(size.width, insets, g, isUpArrow);
            g2d.setTransform(oldTransform);
            
            // Draw the price
            drawTextAlignedRight(size.width, size.height, g2d, currentPrice.getDisplayString(), scale);
        }
    }

	private void drawTextAligned(int width, int height, Graphics2D g2d,
			String text, double scale)
	{
		if( text.equals("") )
		{
			return;
		}

    	g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    	
    	FontRenderContext frc = g2d.getFontRenderContext();

        TextLayout tl = new TextLayout(text, this.getFont(), frc);
        // The outline is scaled before its bounds are measured, so positioning uses the drawn
        // size.
        Shape glyphs = tl.getOutline(AffineTransform.getScaleInstance(scale,scale));

        double textWidth, textHeight;
        
        textWidth = glyphs.getBounds().getWidth();
        textHeight = glyphs.getBounds().getHeight();
        
        Insets ourInsets = this.getInsets();
        
        int x;
        
        // RIGHT puts the volume a quarter of the width in; with width 100 and zero insets and
        // margin, x is 25. LEFT and the default use the left inset plus the left margin.
        switch(horizontalAlignment)
        {
        case SwingConstants.CENTER:
            // Center
        	x = (int)(width - textWidth)/2;
        	break;
        
        case SwingConstants.RIGHT:
            // Right justify
        	x = width/4 + ourInsets.right + margin.right;
            break;              

        case SwingConstants.LEADING: /* intentional fall through */
        default:
            // Left justify
        	x = ourInsets.left + margin.left;
        	break;
        }
        
        // The baseline sits at half the height plus half the text height; with height 20 and text
        // height 10, y is 15.
        AffineTransform tranform = AffineTransform.getTranslateInstance(x, height/2+textHeight/2.0);
        Shape theShape = tranform.createTransformedShape(glyphs); 
        g2d.setPaint(this.getForeground());
        g2d.fill(theShape);
	}

    private double computeTextScale(int width, int height, Graphics2D g2d)
	{
	    
	    if (textToMeasure == null) return 1;
        FontRenderContext frc = g2d.getFontRenderContext();

        TextLayout tl = new TextLayout(textToMeasure, this.getFont(), frc);
        double textWidth = tl.getBounds().getWidth();
        double textHeight = tl.getBounds().getHeight();

        // Fits the reference text into half the width left after the arrow, or into the full
        // height, with 10% to spare. For width 109, height 20 and text 40x10: min((50/40)*0.9,
        // 2*0.9) = 1.125. The halving uses integer division.
        return Math.min((((width - ARROW_WIDTH) / 2) / textWidth) * 0.9, (height / textHeight) * 0.9);
    }
    
	private void drawTextAlignedRight(int width, int height, Graphics2D g2d,
			String text, double scale)
	{
		if( text.equals("") )
			return;

    	g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    	
    	FontRenderContext frc = g2d.getFontRenderContext();

        TextLayout tl = new TextLayout(text, this.getFont(), frc);
        Shape glyphs = tl.getOutline(AffineTransform.getScaleInstance(scale,scale));

        double textWidth, textHeight;
        
        textWidth = glyphs.getBounds().getWidth();
        textHeight = glyphs.getBounds().getHeight();
        
        Insets ourInsets = this.getInsets();
        
        int x;
        
        switch(horizontalAlignment)
        {
        case SwingConstants.CENTER:
            // Center
        	x = (int)(width - textWidth)/2;
        	break;
        	
        case SwingConstants.RIGHT:
            // Right justify
        	x = (int) (width - ourInsets.right - margin.right - textWidth);
        	break;
        	
        case SwingConstants.LEADING: /* intentional fall through */        	
        default:
            // Left justify: centred in the right hand half of the cell
        	x = (int) (Math.abs((width/4) - (textWidth/2.0)) + ourInsets.left + margin.left);
        	break;
        }
        
        AffineTransform tranform = AffineTransform.getTranslateInstance(x, height/2+textHeight/2.0);
        Shape theShape = tranform.createTransformedShape(glyphs); 
        g2d.setPaint(this.getForeground());
        g2d.fill(theShape);
	}

    private void drawArrow(int width, Insets insets, Graphics g, boolean isUpArrow)
    {
        Graphics2D g2d = (Graphics2D)g;
        
        AffineTransform arrowTransform = new AffineTransform();
        // Starts the arrow at (width - left inset + left margin + ARROW_WIDTH) / 2 in integer
        // arithmetic, 2 pixels from the top; width 100 with zero insets and margin gives 54.
        arrowTransform.translate((width - insets.left + margin.left + ARROW_WIDTH) / 2, 2.0);

        if (isUpArrow)
        {
        	g2d.setPaint(Color.blue);
        }
        else
        {
            // Shifts down by the path height, then rotates 180 degrees, so the flipped arrow fills
            // the same rows but is mirrored to the left of the start x.
            arrowTransform.translate(0, arrowPath.getBounds().height);
            arrowTransform.rotate(Math.PI);
            g2d.setPaint(Color.red);
        }
        
        // The transform is applied to g itself, which is why paintComponent restores the saved
        // transform afterwards.
        g2d.transform(arrowTransform);

        g2d.fill(arrowPath);
    }

    /**
     * Builds an arrow 9 wide and 18 high: a head with its tip at (4,0) and barbs at y 9, and a
     * 2-pixel shaft centred on x 4 that reaches the bottom.
     */
    private GeneralPath createArrowPath()
    {
        int halfStrokeWidth = 1;
        
        GeneralPath gp = new GeneralPath();
        gp.moveTo(4, 0);
        gp.lineTo(9, 9);
        gp.lineTo(4 + halfStrokeWidth, 6f);
        gp.lineTo(4 + halfStrokeWidth, ARROW_HEIGHT);
        gp.lineTo(4 - halfStrokeWidth, ARROW_HEIGHT);
        gp.lineTo(4 - halfStrokeWidth, 6f);
        gp.lineTo(0, 9);
        gp.lineTo(4, 0);
        return gp;
    }
	
    /**
     * paintComponent resolves TRAILING to LEFT or RIGHT before any text is placed.
     */
    @Override
    protected int getDefaultAlignment()
    {
        // Default justification for this component
    	return SwingConstants.TRAILING;
    }
}
