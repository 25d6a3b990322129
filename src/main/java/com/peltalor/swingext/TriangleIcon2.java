package com.peltalor.swingext;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

import javax.swing.Icon;

/**
 * Triangular arrow head icon that is rendered using the rotation value
 * passed in the constructor, converted to an angle by AngleUtils.
 */
public class TriangleIcon2 implements Icon
{

    // -- SIZE CONSTANTS -----

    public static final double SCALE = 3;


    // -- Fields  -----

    /** Scale (x and y) to use. */
    double scale;

    /** Color for which arrow should be rendered. */
    Color color;

	int rotation;

    /** Path for normal icons. */
    GeneralPath path;

    /** Path outline. */
    Color outlineColor;



    // -- Statics  -----

    /** Unit triangle that is scaled and rotated for each icon. */
    static GeneralPath pathTemplate;


    public TriangleIcon2(double scale, int newRotation) {
    	
        this(Color.black,scale,newRotation);
    }
    
    public TriangleIcon2(Color color, double scale, int newRotation) {

        configure(color,scale,newRotation);
    }

    private TriangleIcon2 configure(Color color, double scale, int newRotation) {
        this.color = color;
        this.scale = scale;
        this.rotation = newRotation;
        path = new GeneralPath(pathTemplate);
        path.transform(AffineTransform.getScaleInstance(scale, scale));
        // Scaling is applied before rotation, both around the origin, so the triangle keeps its
        // centre at the origin.
        path.transform(AffineTransform.getRotateInstance(AngleUtils.rotationToRadians(newRotation)));
        return this;
    }


    @Override
	public void paintIcon(Component c, Graphics g, int x, int y)
    {


        Graphics2D g2 = (Graphics2D) g;

        // Moves the origin to the icon centre. The triangle's vertices lie within scale of the
        // centre, so the 2*scale box holds it.
        x += scale;
        y += scale;

        // x and y stay ints (x += scale truncates), so translating by -x, -y afterwards exactly
        // undoes the move.
        g2.translate(x, y);

		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        g2.setColor(color);
        g2.fill(path);
        
        if (outlineColor != null) {
        	
        	g2.setColor(outlineColor);
            g2.draw(path);
        }

		// Resets the hint to its default, not to whatever value the caller had set.
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT);

        g2.translate( -x,  -y);


    }


    @Override
	public int getIconWidth()
    {
    	return (int)(2*scale);
    }


	@Override
	public int getIconHeight() {
    	return (int)(2*scale);
	}


    /**
     * Construct a new black TriangleIcon at the default scale.
     *
     * @param newRotation Value of rotation when rendered.
     */
    public TriangleIcon2(int newRotation)
    {

        this(Color.black,SCALE,newRotation);
    }


   
    


    static
    {

        // The vertices are spaced 120 degrees apart on the unit circle, starting at (1,0). This
        // gives an equilateral triangle whose first vertex is the tip.
        double theta = (Math.PI * 2) / 3;
        double t2 = 2 * theta;
        double sinTheta = Math.sin(theta);
        double cosTheta = Math.cos(theta);
        double sin2Theta = Math.sin(t2);
        double cos2Theta = Math.cos(t2);

        float x0 =  1, y0 = 0,
              x1 = (float) cosTheta, y1 = (float) sinTheta,
              x2 = (float) cos2Theta, y2 = (float) sin2Theta;

        // Built once when the class loads, before any constructor can copy it.
        pathTemplate = new GeneralPath();
        pathTemplate.moveTo(x0, y0);
        pathTemplate.lineTo(x1, y1);
        pathTemplate.lineTo(x2, y2);
        pathTemplate.closePath();
    }
}
