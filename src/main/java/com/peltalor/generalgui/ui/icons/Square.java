package com.peltalor.generalgui.ui.icons;

import com.peltalor.generalgui.ui.Direction;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

import javax.swing.Icon;

public class Square implements Icon {
    private final static float DIVISOR = 3f;

    private final static float X1 = -2f / DIVISOR;

    private final static float Y1 = 2f / DIVISOR;

    private final static float X2 = 2f / DIVISOR;

    private final static float Y2 = 2f / DIVISOR;

    private final static float X3 = 2f / DIVISOR;

    private final static float Y3 = -2f / DIVISOR;

    private final static float X4 = -2f / DIVISOR;

	double size = SCALE;

	Color fillColor = Color.black;

	int orientation = 3;

	GeneralPath path;

	Color strokeColor;
    
    static GeneralPath pathTemplate;

	
	static {

        pathTemplate = new GeneralPath();
		pathTemplate.moveTo(X1, Y1);
		pathTemplate.lineTo(X2, Y2);
		pathTemplate.lineTo(X3, Y3);
		// The fourth vertex uses X1 for its y value, which equals Y3 (-2/3), so the shape still
		// closes as a square of side 4/3 centred on the origin.
		pathTemplate.lineTo(X4, X1);
		pathTemplate.lineTo(X1, Y1);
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

		// The path is centred on the origin, so painting shifts by size to put the centre in the
		// middle of the 2*size box; with size 3 the centre lands at (x+3, y+3).
		final int tx = (int) (x + size);
		final int ty = (int) (y + size);
		g2.translate(tx, ty);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);

		// The three-argument constructor sets fillColor to null, so by default only the outline is
		// drawn.
		if (fillColor != null) {
			g2.setColor(fillColor);
			g2.fill(path);
		}
		if (strokeColor != null) {
			g2.setColor(strokeColor);
			g2.draw(path);
		}
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_DEFAULT);
		// Undoing the translation and resetting the hint leaves the shared Graphics as it was for
		// the next painter.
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
	 * creates a square of the default scale rotated to the given direction
	 * 
	 * @param orientation
	 *            the direction to point in
	 */
	public Square(int orientation ) {
		this(Color.BLACK, SCALE, orientation);
	}

	
	/**
	 * creates a square of the given scale rotated to the given direction
	 * @param scale scale of the box
	 * @param orientation direction to point in
	 */
	public Square(double scale, int orientation) {
		this(Color.BLACK, scale, orientation);
	}

    
    /**
     * creates an outlined square of the given colour and scale rotated to the given direction
     * @param color outline colour
     * @param scale scale of the box
     * @param d direction to point in
     */
    public Square(Color color, double scale, int d) {

        // Scaling happens before rotation so the square is enlarged about its centre and then
        // turned about the same point.
        strokeColor = color;
        fillColor = null;
        size = scale;
        orientation = d;
        path = new GeneralPath(pathTemplate);
        /* stretch to viewing scale */
        path.transform(AffineTransform.getScaleInstance(scale, scale));

        /* rotate into direction */
        path.transform(AffineTransform.getRotateInstance(Direction.getAngle(d)));
    }

    public static final double SCALE = 3;

}
