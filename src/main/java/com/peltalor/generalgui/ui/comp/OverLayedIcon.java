/*
 * Wraps another icon and paints it in one of three layouts chosen at paint time. With text on, the
 * icon is centred above a bold caption. On a 4K display without text, it is centred with padding.
 * Otherwise it is drawn as is, with an optional translucent caption strip along its bottom edge.
 * The reported width and height add fixed margins to the base icon's size, and the paint methods
 * centre the icon using those reported sizes, so the margin constants and paint offsets must stay
 * in step. Whether the display counts as 4K is fixed once at class load and picks every margin,
 * gap and font.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.swingext.ImageLoader;
import com.peltalor.swingext.ResourceIcon;
import com.peltalor.util.font.DisplayScaling;
import com.peltalor.util.font.FontFactory;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import javax.swing.Icon;

import org.apache.log4j.Logger;

public class OverLayedIcon implements Icon {
	
	private static final Logger logger = Logger.getLogger(OverLayedIcon.class);
	
	/**
	 * Never null after construction: a null icon passed in is replaced by the cancel icon.
	 */
	private Icon baseIcon;
	private String label;
	/**
	 * Base icon size, read once in the constructor; the reported size is this plus the margins
	 * below.
	 */
	private int baseHeight;
	private int baseWidth;
	/**
	 * False until setWithText is called; it picks both the layout and which margins apply.
	 */
	private boolean withText;
	/**
	 * Only the overlay layout reads this, and without it that layout draws neither the strip nor
	 * the text.
	 */
	private boolean boxed = false;
	
	public static final boolean IS_4K_DISPLAY = DisplayScaling.is4KDisplay();
	public static final Font SMALL_MENU_FONT = FontFactory.getDefaultFont().deriveFont(11.0f);
	/**
	 * On a 4K display the default font keeps its own size; otherwise the 11-point derived font is
	 * used.
	 */
	public static final Font DEFAULT_FONT = IS_4K_DISPLAY ?
				FontFactory.getDefaultFont() : SMALL_MENU_FONT;

	/**
	 * Margins added to the base icon size: a 32 by 32 icon with text on a non-4K display reports
	 * 48 wide and 50 high.
	 */
	public static final int EXTENDED_HEIGHT_WITH_TXT = IS_4K_DISPLAY ? 55 : 18;
	public static final int EXTENDED_WIDTH_WITH_TXT = IS_4K_DISPLAY ? 85 :16;
	public static final int EXTENDED_HEIGHT_NO_TXT = IS_4K_DISPLAY ? 40 : 0;
	public static final int EXTENDED_WIDTH_NO_TXT = IS_4K_DISPLAY ? 70 : 0;
	
	/**
	 * Baseline of the caption measured from the y passed to paintIcon.
	 */
	public static final int TXT_TO_TOP_GAP = IS_4K_DISPLAY ? 90 : 50;
	/**
	 * How far below y the base icon is drawn in the caption and icon-only layouts.
	 */
	public static final int ICON_TO_TOP_GAP_WITH_TXT = IS_4K_DISPLAY ? 10 : 0;
	public static final int ICON_TO_TOP_GAP_NO_TXT = IS_4K_DISPLAY ? 20 : 0;
	
	/**
	 * The size is read here only, so later size changes of the base icon do not reach getIconWidth
	 * or getIconHeight.
	 */
	public OverLayedIcon(ResourceIcon icon, String name) {
		baseIcon = icon;
    	if (baseIcon == null) {
    		baseIcon = ImageLoader.getCancelIcon();
    	}
    	baseHeight = baseIcon.getIconHeight();
    	baseWidth = baseIcon.getIconWidth();
		label = name;
	}
	
    public void paintIcon(Component c, Graphics g, int x, int y) {
    	if (withText) {
    		paintWithText(c, g, x, y);
    	}
    	else {
    		if (IS_4K_DISPLAY) {
				paintIconOnly(c, g, x, y);
        	}
        	else {
        		paintOverlay(c, g, x, y);
        	}
    	}
    }
    
    public void paintWithText(Component c, Graphics g, int x, int y) {
    	// Centring uses the extended width: on 4K with text, a 32-pixel icon reports 117, so it is
    	// drawn at x + (117 - 32) / 2 = x + 42.
    	baseIcon.paintIcon(c, g, (x + (this.getIconWidth() - baseWidth) / 2), (y + ICON_TO_TOP_GAP_WITH_TXT));
        // The label must be non-null here; trimming keeps padding spaces from shifting the centred
        // caption.
        String text = label.trim();
        // The bold font is left set on g after this method returns.
        g.setFont(DEFAULT_FONT.deriveFont(Font.BOLD));
        FontMetrics fm = g.getFontMetrics();
        // The caption is centred on the extended width using this measured width, with its
        // baseline TXT_TO_TOP_GAP below y.
        Rectangle2D stringBounds = fm.getStringBounds(text, g);
        // Draw the text.
        g.drawString(text, x + (int)((this.getIconWidth() - stringBounds.getWidth()) / 2), y + TXT_TO_TOP_GAP);
    }
    
    public void paintOverlay(Component c, Graphics g, int x, int y) {
        baseIcon.paintIcon(c, g, x, y);
		// These metrics come from the font g holds on entry, before the bold font is set, so the
		// strip size follows the caller's font.
		FontMetrics fm = g.getFontMetrics();
		String text = label;
		// Labels longer than eight characters keep only their first eight, so "Positions" becomes
		// "Position".
		if (text.length() > 8) {
			text = text.substring(0, 8);
		}
		Rectangle2D stringBounds = fm.getStringBounds(text, g);
		// Font, composite, paint and transform are saved and restored at the end; the antialiasing
		// hint and colour are left as set here.
		Font oldFont = g.getFont();
		g.setFont(DEFAULT_FONT.deriveFont(Font.BOLD));
		Graphics2D g2 = (Graphics2D)g;
		Composite oldComposite = g2.getComposite();
		Paint oldPaint = g2.getPaint();
		AffineTransform oldTransform = g2.getTransform();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
        		RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(Color.WHITE);
		AlphaComposite alphaComposite =
			AlphaComposite.getInstance(AlphaComposite.SRC_OVER);
		AffineTransform trans = new AffineTransform();
		// Moves the origin so the label strip sits on the bottom edge of the icon. The previous
		// transform is restored before this method returns.
		trans.translate(x, y + this.getIconHeight() - stringBounds.getHeight());
		g2.transform(trans);
		// The cyclic gradient runs white to light gray over half the strip height and back, so a
		// 14-pixel strip shades white, gray at 7, white at 14.
		Paint paint = new GradientPaint(
				  0.0f, 0.0f, Color.WHITE,
				  0.0f, (float)(stringBounds.getHeight()/2), Color.LIGHT_GRAY,
				  true);
		g2.setPaint(paint);
		// Drawn at 60% opacity with source-over, so the base icon shows through the strip.
		g2.setComposite(alphaComposite.derive(0.6f));
		if (boxed) {
		    // The strip is 4 pixels wider than the text, leaving a 2-pixel margin on each side.
		    g2.fillRect(0, 0, (int)stringBounds.getWidth() + 4, (int)stringBounds.getHeight());
		    g2.setColor(Color.BLACK);
		    // The composite is restored first so the black text is drawn fully opaque.
		    g2.setComposite(oldComposite);
	        // The baseline sits one descent above the strip bottom, so descenders stay inside the
	        // strip.
	        g.drawString(text, 2, (int)stringBounds.getHeight() - fm.getDescent());
		}
		g2.setTransform(oldTransform);
		g2.setComposite(oldComposite);
		g2.setPaint(oldPaint);
		g.setFont(oldFont);
    }
    
    /**
     * Reached only on 4K without text: the icon is centred in the 70-pixel wider area and moved 20
     * pixels down.
     */
    public void paintIconOnly(Component c, Graphics g, int x, int y) {
        baseIcon.paintIcon(c, g, (x + (this.getIconWidth() - baseWidth) / 2), (y + ICON_TO_TOP_GAP_NO_TXT));
    }
 
    public int getIconWidth() {
    	if (withText) {
    		return baseWidth + EXTENDED_WIDTH_WITH_TXT;
    	}
    	else {
    		return baseWidth + EXTENDED_WIDTH_NO_TXT;
    	}
     }

    public int getIconHeight() {
    	if (withText) {
    		return baseHeight + EXTENDED_HEIGHT_WITH_TXT;
    	}
    	else {
    		return baseHeight + EXTENDED_HEIGHT_NO_TXT;
    	}
    }
    
    public boolean getWithText() {
    	return withText;
    }
    
    /**
     * Switching this changes both the layout and the size reported by getIconWidth and
     * getIconHeight.
     */
    public void setWithText(boolean with) {
    	withText = with;
    }

    public void setBoxed(boolean boxed) {
    	this.boxed = boxed;
    }

    public Icon getBaseIcon() {
    	return baseIcon;
    }
}
