package com.peltalor.tools.scrollticker;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Map;

/**
 * collection of drawing utilities etc.;
 *
*/
public final class AWTUtil
{
    
	/** navy color. */
	public static final Color navy = new Color(0,0,127);
    /** dark green color. */
	public static final Color darkGreen = new Color(0,127,0);
	/** lighter blue. */
	public static final Color lightBlue = new Color(192, 192, 255);
	/** lighter green. */
	public static final Color lightGreen = new Color(192, 255, 192);
	/** lighter cyan. */
	public static final Color lightCyan = new Color(192, 255, 255);
	/** lighter red. */
	public static final Color lightRed = new Color(255, 192, 192);
	/** lighter purple. */
	public static final Color lightPurple = new Color(255, 192, 255);
	/** lighter yellow. */
	public static final Color lightYellow = new Color(255, 255, 192);
	/** lighter orange. */
	public static final Color lightOrange = new Color(255, 192, 137);
	/** brighter orange. */
	public static final Color lighterOrange = new Color(255, 226, 171);
	
    private static Map windowHandlers = new HashMap();
    
    /**
     * Modifies the clip bounds of a Graphics object to the intersection of
     * the Graphics object's current clip-bounds and the specified clip-rect;
     * @param The Graphics object
     * @param The clip-rect X-coordinate
     * @param The clip-rect Y-coordinate
     * @param The clip-rect width
     * @param The clip-rect height
     * @return The current clip-rect (before modifications)
     */
    public static Rectangle clipToBounds(Graphics graphics,
                                         int      x,
                                         int      y,
                                         int      width,
                                         int      height)
    {
        // Null means no clip is set, so the requested rect is used as is.
        Rectangle rectangle = graphics.getClipBounds();
        if (rectangle == null)
        {
            graphics.setClip(x, y, width, height);
        }
        else
        {
            int limitX = rectangle.x;
            int limitY = rectangle.y;
            int limitW = rectangle.width;
            int limitH = rectangle.height;
            int left = (x >limitX) ? x :limitX;
            // Right and bottom are the lesser of both rects' far edges; e.g. clip x=0,w=100 and
            // request x=80,w=50 give left 80, right 100, width 20.
            int right = (x +width <limitX +limitW) ? x +width :limitX +limitW;
            int top = (y >limitY) ? y :limitY;
            int bottom = (y +height <limitY +limitH) ? y +height :limitY +limitH;
            x = left;
            y = top;
            width = right -left;
            height = bottom -top;
            // Rects that do not overlap give a negative size; this becomes an empty 0,0,0,0 clip
            // so nothing is drawn.
            if ((width <0) || (height <0))
            {
                x = y = width = height = 0;
            }
            graphics.setClip(x, y, width, height);
        }
        // Returns the clip before the change (null if none) so callers can restore it with
        // setClip.
        return rectangle;
    }
    
    /**
     * Draws a raised-bevel or lowered-bevel rect on a Graphics for a particular Rectangle;
     * @param The Graphics object
     * @param Rectangle specifying the bounds for the bevel
     * @param true for raised; false for lowered
     */
    public static void drawBevelRect(Graphics graphics, Rectangle rectangle, boolean type)
    {
        // Width and height drop by one because the bevel lines are drawn on the last pixel row and
        // column, not past them.
        drawBevel(graphics, rectangle.x, rectangle.y, rectangle.width -1, rectangle.height -1, type);
    }

    /**
     * Draws a raised-bevel or lowered-bevel rect on a Graphics at the given position;
     * @param The Graphics object
     * @param The bevel's X-coordinate
     * @param The bevel's Y-coordinate
     * @param The bevel's width
     * @param The bevel's height
     * @param true for raised; false for lowered
     */    
    public static void drawBevel(Graphics graphics, int x, int y, int width, int height, boolean type)
    {
        // prepare to draw
        Color savedColor = graphics.getColor();
        Color highlight, shadow;
        // The system control colour has its own highlight and shadow colours; any other colour is
        // brightened and darkened.
        if (savedColor.equals(SystemColor.control) == true)
        {
            highlight = SystemColor.controlLtHighlight;
            shadow = SystemColor.controlShadow;
        }
        else
        {
            highlight = AWTUtil.brighter(savedColor);
            shadow = savedColor.darker();
        }
        // Raised bevels are light on top and left and dark on bottom and right; lowered bevels
        // swap the two.
        graphics.setColor(type ? highlight : shadow);
        graphics.drawLine(x, y +height, x, y);
        graphics.drawLine(x +1, y, x +width, y);
        graphics.setColor(type ? shadow :highlight);
        graphics.drawLine(x +1, y +height, x +width, y +height);
        graphics.drawLine(x +width, y +1, x +width, y +height -1);
        // The caller's colour is put back after drawing.
        graphics.setColor(savedColor);
    }

    protected static Image buffer = null;
    protected static int iw = 0;
    protected static int ih = 0;

    /**
     * some kind of equivalent of Color.brighter();
     * may return Color.white if color is the same when brighter() is applied;
     */
    public static Color brighter(Color color)
    {
        Color result = color.brighter();
        // brighter() can return the same colour, e.g. for white, so white is used to keep the
        // highlight distinct.
        if (color.equals(result) == true)
        {
            result = Color.white;
        }
        return result;
    }
    
    /** window listener which ignores the window-close (cross) button. */
    private static final class WindowHandler extends WindowAdapter
    {            
        @Override
        public void windowClosing(WindowEvent e)
        {
        }
    }
    
    

    /**
     * gets the total size of all monitors.
     */
    public static Dimension getScreenSize()
    {
        Rectangle bounds = new Rectangle();    
        GraphicsDevice[] devices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
        for (int i = 0; i < devices.length; i++)
        {
            GraphicsDevice device = devices[i];
        	GraphicsConfiguration[] config = device.getConfigurations();  	
        	for (int j = 0; j < config.length; j++)
        	{
                Rectangle bounds2 = config[j].getBounds();
                // Union of all screen bounds; with monitors side by side the width is their sum,
                // and gaps between monitors count too.
                bounds = bounds.union(bounds2);
        	}
        }
        
        return (new Dimension(bounds.width, bounds.height));
    }
    
    /** total screen size in pixels. */
    private static final Dimension screenSize = AWTUtil.getScreenSize();
}
