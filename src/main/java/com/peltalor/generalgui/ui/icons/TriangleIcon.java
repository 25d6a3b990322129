/*
 * Draws an equilateral triangle pointing in a direction. A unit triangle is built once in the
 * static block; each instance copies it, scales it by its size and rotates it by Direction's
 * angle, then paintIcon fills it, outlines it when a stroke colour is set, and centres it in a box
 * twice the size wide. All constructors funnel into configure, which also multiplies the scale by
 * 1.5 on a 4K display.
 */
package com.peltalor.generalgui.ui.icons;

import com.peltalor.generalgui.ui.Direction;
import com.peltalor.util.font.DisplayScaling;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

import javax.swing.Icon;

public class TriangleIcon implements Icon {
    public static final double SCALE = 3;

    double size = SCALE;

    Color fillColor = Color.black;
    
	Color strokeColor;

    int orientation = 3;

    GeneralPath path;

    static GeneralPath pathTemplate;
    
    static {
        // corners of an equilateral triangle on the unit circle
        final double THIRD_TURN = 2 * java.lang.Math.PI / 3;
        final double TWO_THIRDS_TURN = 2 * THIRD_TURN;
        final double cos1 = java.lang.Math.cos(THIRD_TURN);
        final double sin1 = java.lang.Math.sin(THIRD_TURN);
        final double cos2 = java.lang.Math.cos(TWO_THIRDS_TURN);
        final double sin2 = java.lang.Math.sin(TWO_THIRDS_TURN);

        // Corners lie on the unit circle at 0, 120 and 240 degrees: (1, 0), about (-0.5, 0.866)
        // and (-0.5, -0.866).
        final float x1 = 1f;
        final float y1 = 0f;
        final float x2 = (float) cos1;
        final float y2 = (float) sin1;
        final float x3 = (float) cos2;
        final float y3 = (float) sin2;
        pathTemplate = new GeneralPath();
        pathTemplate.moveTo(x1, y1);
        pathTemplate.lineTo(x2, y2);
        pathTemplate.lineTo(x3, y3);
        pathTemplate.closePath();
    }

    /**
     * trivial display method
     * @see javax.swing.Icon#paintIcon(java.awt.Component, java.awt.Graphics,
     *      int, int)
     */
    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {

        Graphics2D g2 = (Graphics2D) g;

        // The path is centred on the origin, so shifting by size centres it in the 2*size box;
        // fractional sizes truncate, so a 4K default of 4.5 shifts by 4 while the box reports 9.
        final int tx = (int) (x + size);
        final int ty = (int) (y + size);
        g2.translate(tx, ty);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        g2.setColor(fillColor);
        g2.fill(path);
		if (strokeColor != null)
		{
			g2.setColor(strokeColor);
			g2.draw(path);
		}
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_DEFAULT);
        // Reversing the translation returns the Graphics origin to where the caller had it.
        g2.translate(-tx, -ty);
    }

    /**
     * returns the height of icon
     * @see javax.swing.Icon#getIconHeight()
     */
    @Override
    public int getIconHeight() {
        return (int) (2 * size);
    }

    /**
     * returns the width of icon
     * @see javax.swing.Icon#getIconWidth()
     */
    @Override
    public int getIconWidth() {
        return (int) (2 * size);
    }

    /**
     * creates an equilateral triangle of the default scale pointing in the
     * given direction
     */
    public TriangleIcon(int orientation) {
        this(Color.BLACK, SCALE, orientation);
    }

    /**
     * creates an equilateral triangle of the given scale pointing in the given
     * direction
     */
    public TriangleIcon(double scale, int orientation) {
    	this(Color.BLACK, scale, orientation);
    }

    public TriangleIcon(Color c, double scale, int orientation) {
    	this.configure(c, scale, orientation);
	}
    
    private TriangleIcon configure(Color colour, double scale, int direction) {

        fillColor = colour;
        size = DisplayScaling.is4KDisplay()
        		? 1.5D * scale
        		: scale
        	;
        orientation = direction;
        // Copying keeps the shared static template at unit size for later instances.
        path = new GeneralPath(pathTemplate);

        // Both transforms act about the origin, so the triangle stays centred there with each
        // corner size away from it.
        path.transform(AffineTransform.getScaleInstance(size, size));

        path.transform(AffineTransform.getRotateInstance(Direction
                .getAngle(direction)));
        return this;
    }
}
