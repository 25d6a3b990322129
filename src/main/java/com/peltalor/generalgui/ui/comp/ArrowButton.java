/*
 * Draws an arrow control with two pressable regions and turns presses into repeated FAST or SLOW
 * events for registered ArrowButtonListeners. Each paint rebuilds the arrow and split polygons
 * from the current bounds, vertically or horizontally by direction. Whether the split region is
 * shown depends on a per-button override, or else on a static default shared by all buttons;
 * changes to that default reach every registered button through a static PropertyChangeSupport. A
 * mouse press picks FAST or SLOW from the polygon under the pointer and starts a background
 * ArrowRepeater. The repeater posts ArrowEventProducer to the event queue at shrinking intervals
 * until the release stops it. The release also fires one last event if the pointer is still over
 * the same region, and dispose stops repeating and unregisters the button.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.util.Disposable;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;

import javax.swing.JComponent;

/**
* A widget to represent a button with two 'actions' - a 'fast' repeat action, and a slow
* repeat action.
*/

public class ArrowButton extends JComponent implements Disposable, PropertyChangeListener
{
    public static final boolean DEFAULT_SPLIT_FLAG = false;
    /**
     * Read from GUISettings once, at class load; every button whose splitOverride is null follows
     * this value.
     */
    private static Boolean defaultSplitFlag = GUISettings.getGeneralSettings ().isSplitSpinners ();
    /**
     * Shared by all instances: each constructor registers its button here, and only dispose
     * removes it, so undisposed buttons stay reachable from this static field.
     */
    private static PropertyChangeSupport changeSupport = new PropertyChangeSupport (defaultSplitFlag);
    /** can override the global default */
    private Boolean splitOverride;
    /**
     * Property name of the events fired by setDefaultSplitFlag.
     */
    private static String SPLITCHANGE = "SPLITCHANGEEVENT";
    
    private String label;
    /**
     * Filled from label by setLabel and drawn by drawLabel from the last entry upwards.
     */
    private String[] labelLines;
    /**
     * Only touched inside synchronized methods, so adding a listener cannot overlap with
     * fireArrowEvent's iteration.
     */
    private ArrayList<ArrowButtonListener> listeners = new ArrayList<ArrowButtonListener> ();

    private java.awt.Color defaultColour = Color.GRAY;
    private java.awt.Color accentColour = Color.BLACK;
    /**
     * UP or DOWN selects buildVerticalShapes; any other value selects buildHorizontalShapes.
     */
    private int direction;
    /**
     * NONE, FAST or SLOW; it picks the pressed paints and is polled by the repeater thread to
     * decide when to stop.
     */
    private int mode;
    private ArrowRepeater repeater = null;
    /**
     * Fraction of the width used to inset the split region; for example, a width of 100 gives
     * splitSize 20.
     */
    private double splitRatio = 0.2;
    /**
     * Pixel gap between the split triangle and the arrow edge.
     */
    private int arrowSize = 4;
    private Polygon splitPolygon;
    private Polygon arrowPolygon;
    /**
     * FAST belongs to the split region and SLOW to the arrow region; NONE means nothing is
     * pressed.
     */
    public final static int FAST = 1;
    public final static int SLOW = 2;
    public final static int NONE = 0;
    public final static int UP = 1;
    public final static int DOWN = 2;
    public final static int LEFT = 3;
    public final static int RIGHT = 4;
    
    /** stores the colours for painting */
    private Paint arrowPaint;
    private Paint arrowPressedPaint;
    private Paint splitPaint;
    private Paint splitPressedPaint;
 
    private void buildVerticalShapes ()
    {
        // Shapes use component-local coordinates starting at 0, so only the width and height of
        // the bounds matter.
        Rectangle rectangle = getBounds();
        double width = rectangle.getWidth ();
        double height = rectangle.getHeight ();
        int maxX = (int)width;
        int midX = (int) (width / 2.0);
        int maxY = (int)height;
        int midY = (int) (height / 2.0);
        int splitSize = (int) (width * splitRatio);
        
        // Worked example for a 100x100 button: x gives 0,20,24,50,76,80,100 and y gives
        // 0,50,54,100.
        int[] xPoints = new int[]
        {
            0,
            splitSize,
            splitSize+arrowSize,
            midX,
            maxX-splitSize-arrowSize,
            maxX-splitSize,
            maxX
        };
        
        int[] yPoints = new int[]
        {
            0,
            midY,
            midY+arrowSize,
            maxY
        };
        
        /* first reverse coordinates for UP mode */
        if (direction == UP)
        {
            // Shapes are laid out pointing down, with the tip at yPoints[3]; for UP the y values
            // become 100,50,46,0, so the base moves to the bottom and the tip to the top.
            mirrorCoordinates (yPoints, maxY);
        }
        // split shape -triangle
        splitPolygon = new Polygon (new int[]{xPoints[2],xPoints[3],xPoints[4]},new int[]{yPoints[2],yPoints[3],yPoints[2]},3);

        // With split on, the arrow is cut down to a trapezoid, (0,0),(20,50),(80,50),(100,0) in
        // the example, leaving the lower half to the split triangle (24,54),(50,100),(76,54). With
        // split off, the arrow is the full triangle (0,0),(50,100),(100,0).
        if ((splitOverride == null && defaultSplitFlag) || (splitOverride != null && splitOverride))
        {
            // arrow shape - trapezoid
            arrowPolygon = new Polygon (new int[]{xPoints[0],xPoints[1],xPoints[5],xPoints[6]},new int[]{yPoints[0],yPoints[1],yPoints[1],yPoints[0]},4);
        }
        else
        {
            //arrow shape - triangle
            arrowPolygon = new Polygon (new int[]{xPoints[0],xPoints[3],xPoints[6]},new int[]{yPoints[0],yPoints[3],yPoints[0]},3);
        }
    }
    
    private void buildHorizontalShapes ()
    {
        
        Rectangle rectangle = getBounds();
        double width = rectangle.getWidth ();
        double height = rectangle.getHeight ();
        // Slope scaling the horizontal inset by the button's aspect ratio; for a 100x40 button it
        // is 0.8.
        double arrowTan = height * 2.0 / width;
        int maxX = (int)width;
        int maxY = (int)height;
        int midY = (int) (height / 2.0);
        int splitSize = (int) (width * splitRatio);

        int[] yPoints = new int[]
        {
            0,
            midY,
            maxY,
            maxY-splitSize,
            midY,
            splitSize
        };

        int[] yPoints2 = new int[]
        {
            splitSize+arrowSize,

            midY,
            
            maxY-splitSize-arrowSize
        };
        // In the 100x40 example, with splitSize 20, this gives x = 0,84,100,81, and yPoints2 is
        // 24,20,16.
        int[] xPoints = new int[]
        {
            0,
            maxX-(int)(splitSize*arrowTan),
            maxX,
            maxX-(int)((splitSize+arrowSize)*arrowTan)
        };
        
         /* first reverse coordinates for LEFT mode */
        if (direction == LEFT)
        {
            // For LEFT the x values become 100,16,0,19, so the tips point left.
            mirrorCoordinates (xPoints, maxX);
        }

        // split shape
        splitPolygon = new Polygon (new int[]{xPoints[0],xPoints[3],xPoints[0]},yPoints,3);
        // arrow shape - triangle
        arrowPolygon = new Polygon (new int[]{xPoints[0],xPoints[3],xPoints[0]},yPoints2,3);
    }
    
    /**
     * given a list of values, mirror each value within the specified max.
     * this is useful for 'reversing the direction' of a shape.
     * Shapes are built as though they point down or right; for UP and
     * LEFT the long side is mirrored with this method.
     */
    public void mirrorCoordinates (int[] coords, int max)
    {
        // Works in place; with max 100, the values 0,50,54,100 become 100,50,46,0.
        for (int i =0; i < coords.length; i++)
            coords[i] = max - coords[i];
    }
    
    /** Creates a new instance of ArrowButton */
    public ArrowButton()
    {
        // Defaults to UP with a 100x100 minimum and preferred size; the button is transparent and
        // never takes focus.
        direction = UP;
        setOpaque(false);
        setFocusable(false);
        addMouseListener (new ArrowMouseListener (this));
        Dimension dimension = new Dimension (100,100);
        setMinimumSize (dimension);
        setPreferredSize (dimension);
        changeSupport.addPropertyChangeListener (this);
    }
    
    /**
     * Creates a new instance of ArrowButton
     * @param direction the main attribute for overall button's look
     */
    public ArrowButton(int direction)
    {
        // This constructor sets no minimum or preferred size; the caller's layout decides the
        // button's size.
        this.direction = direction;
        
        setOpaque(false);
        setFocusable(false);
        addMouseListener (new ArrowMouseListener (this));
        changeSupport.addPropertyChangeListener (this);
    }
    
    public void resetPaints (boolean always)
    {
        // A null arrowPaint makes the next paint call updatePaints to rebuild the paints for the
        // current width.
        arrowPaint = null;
        
        arrowPressedPaint = null;

        repaint();
    }
    
    public void setSize (Dimension d)
    {
        // Goes through the int overload below, so the paints are rebuilt for the new width.
        this.setSize ((int)d.getWidth(), (int)d.getHeight());
    }
    
    public void setBounds(int x, int y, int width, int height)
    {
        super.setBounds(x, y, width, height);
        // The gradients repeat every width/2 pixels, so they are rebuilt whenever the width can
        // change.
        updatePaints(width);
    }
    
    public void setSize(int x, int y)
    {
        super.setSize(x, y);
        updatePaints(x);
    }
    
    private void updatePaints(int width)
    {
        if (isEnabled())
        {
            // A cyclic gradient from black at x=0 to gray at width/2; at width 100 it turns black
            // again at 100. The pressed paints reverse the colours.
            arrowPaint = new GradientPaint(0, 0, Color.BLACK, width / 2, 0, Color.GRAY, true);
            arrowPressedPaint = new GradientPaint(0, 0, Color.GRAY, width / 2, 0, Color.BLACK, true);
            splitPaint = new GradientPaint(0, 0, Color.BLACK, width / 2, 0, Color.GRAY, true);
            splitPressedPaint = new GradientPaint(0, 0, Color.GRAY, width / 2, 0, Color.BLACK, true);
        }
        else
        {
            // When disabled, every paint is plain gray, so a pressed region looks the same as an
            // unpressed one.
            arrowPaint = Color.GRAY;
            arrowPressedPaint = arrowPaint;
            splitPaint = arrowPaint;
            splitPressedPaint = arrowPaint;
        }
    }
    
    /**
     * @param g a graphics object
     */
    public void paint (Graphics g)
    {
        Graphics2D graphics2D = (Graphics2D) g;

        graphics2D.setRenderingHint (RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // paint the actual widget
        if (direction == ArrowButton.UP || direction == ArrowButton.DOWN)
        {
            // The shapes are rebuilt on every paint, so changes to size, direction or the split
            // setting show without extra calls.
            buildVerticalShapes ();
        }
        else
        {
            buildHorizontalShapes ();
        }
        
        Rectangle rectangle = getBounds();
        
        if (arrowPaint == null)
        {
            updatePaints(rectangle.width);
        }

        // The split region is filled first, so the arrow drawn next lies on top of any overlap,
        // and the label goes on top of both.
        if ((splitOverride == null && defaultSplitFlag) || (splitOverride != null && splitOverride ))
        {
            if (mode == ArrowButton.FAST)
            {
                graphics2D.setPaint (splitPressedPaint);
            }
            else
            {
                graphics2D.setPaint (splitPaint);
            }
            g.fillPolygon (splitPolygon);
        }

        if (mode  == ArrowButton.SLOW)
        {
            graphics2D.setPaint (arrowPressedPaint);
        }
        else
        {
            graphics2D.setPaint (arrowPaint);
        }
        g.fillPolygon (arrowPolygon);

        if (label != null && label.length() > 0)
        {
            drawLabel (graphics2D);
        }
    }
    
    /**
     * Draw the button's label
     *
     * @param graphics2D graphics context
     */
    private void drawLabel (Graphics2D graphics2D)
    {
        int y = 0;
        // Lines are laid out from the bottom up, each centred horizontally. With height 100 and a
        // line height of 15, the last line's baseline is at 98 and the line before it at 81.
        for (int i = labelLines.length - 1; i >= 0; i--)
        {
            Rectangle2D rect = graphics2D.getFontMetrics ().getStringBounds (labelLines[i], graphics2D);
            Rectangle bounds = getBounds ();
            int strX = (int) ((bounds.width - rect.getWidth ()) / 2.0);
            int strY = ((int) bounds.getHeight () - 2) - y;
            // The double is narrowed back to int by the compound assignment, so fractional heights
            // are cut off.
            y += rect.getHeight () + 2;
            Rectangle2D.Double textRect =
                    new Rectangle2D.Double (strX - 2, strY - rect.getHeight () + 3, rect.getWidth () + 4, rect.getHeight () - 2);
            // When idle, each line sits on a light gray box with a black outline; while pressed,
            // the text is drawn in white with no box.
            if (mode == ArrowButton.NONE)
            {
                graphics2D.setPaint (Color.LIGHT_GRAY);
                graphics2D.fill (textRect);
                graphics2D.setPaint (Color.BLACK);
                graphics2D.draw (textRect);
            }

            if (mode == ArrowButton.NONE)
            {
                graphics2D.setPaint (Color.BLACK);
            }
            else
            {
                graphics2D.setPaint (Color.WHITE);
            }
            graphics2D.drawString (labelLines[i], strX, strY);

        }
    }
    
    boolean containsSplitPoint (int x, int y)
    {
        // Returns false when split is off, so a press there falls through to the arrow test in the
        // mouse listener.
        if ((splitOverride == null && defaultSplitFlag) || (splitOverride != null && splitOverride))
        {
            return splitPolygon.contains (x,y);
        }
        else
        {
            return false;
        }
    }
    
    boolean containsArrowPoint (int x, int y)
    {
        return arrowPolygon.contains (x,y);
    }
    
    /**
     * Set the look of the button by indicating which part
     * of the button is pressed
     *
     * @param mode the mode, either <code>FAST</code> or <code>SLOW</code>
     * or <code>NONE</code>
     */
    void setMode (int mode)
    {
        // Package-private; the mouse listener and stopAutoRepeat use it, and the repaint shows the
        // pressed or idle paint.
        this.mode = mode;
        repaint ();
    }
    
    /**
     * Adds an ArrowButtonListener to the button.
     *
     * @param listener the ArrowButtonListener
     */
    public synchronized void addArrowButtonListener (ArrowButtonListener listener)
    {
        listeners.add (listener);
    }
    
    /**
     * Notifies all added listeners of an arrow action
     *
     * @param mode the "mode", either <code>FAST</code>
     * or <code>SLOW</code>
     */
    synchronized void fireArrowEvent (int mode)
    {
        // Runs on the event thread via ArrowEventProducer, and from mouseReleased; a NONE mode
        // calls no listener.
        for (ArrowButtonListener listener : listeners)
        {
            if (mode == ArrowButton.FAST)
            {
                listener.onFast ();
            }
            else if (mode == ArrowButton.SLOW)
            {
                listener.onSlow ();
            }

        }

    }
    /**
     * Returns the current mode
     *
     * @return  <code>FAST</code>, <code>SLOW</code> or <code>NONE</code>
     */
    public int getMode()
    {
        return mode;
    }
    
    /**
     * Sets whether arrow buttons should be split or not split
     * and notifies all arrow buttons of the change.
     *
     * @param newValue the new default split flag
     */
    public static void setDefaultSplitFlag (boolean newValue)
    {
        Boolean oldValue = defaultSplitFlag;
        defaultSplitFlag = newValue;
        // PropertyChangeSupport sends no event when the old and new values are equal, so buttons
        // repaint only on a real change.
        changeSupport.firePropertyChange (SPLITCHANGE, oldValue, defaultSplitFlag);
    }
    
    public void propertyChange (final PropertyChangeEvent propertyChangeEvent)
    {
        // Only a repaint is needed, because paint rebuilds the polygons from the new flag.
        invalidate ();
        repaint ();
    }

    /**
     * Stop a repeat in progress
     */
    public void stopAutoRepeat ()
    {
        // mouseReleased clears repeater, so after a release this does nothing.
        if (repeater != null)
        {
            repeater.stopRepeating ();
            setMode (ArrowButton.NONE);
        }
    }
    
    /** Used for auto-repeating  */
    class ArrowRepeater implements Runnable
    {
        /**
         * Its loop also ends as soon as the button's mode returns to NONE, for example after a
         * release.
         */
        ArrowButton btn;
        private boolean stop = false;
        private ArrowEventProducer eventProducer;
	
        ArrowRepeater (ArrowButton btn)
        {
            this.btn = btn;
            eventProducer = new ArrowEventProducer (btn);
        }

        public void run ()
        {
            int sleepTime = 200;
            try
            {
                // The first repeat comes after 500 ms. The intervals then shrink from 195 ms by 5
                // ms per event until they reach 20 ms, about 36 events later, and stay there.
                Thread.sleep (500);
                while (!stop && btn.getMode () != ArrowButton.NONE)
                {
                    if (sleepTime > 20)
                    {
                        sleepTime -= 5; // speed up a little
                    }
                    // fire on AWT event thread
                    EventQueue.invokeLater (eventProducer);
                    Thread.sleep (sleepTime);
                }
            } catch (InterruptedException e)
            {
                return;
            }

        }

        public void stopRepeating ()
        {
            stop = true;
        }
    }// end ArrowRepeater

    /** Used for dispatching events on the AWT Event Dispatch Thread  */
    class ArrowEventProducer implements Runnable
    {
        /**
         * Reads the mode only when run, so an event queued just before a release sees NONE and
         * notifies no one.
         */
        ArrowButton btn;

        ArrowEventProducer  (ArrowButton btn)
        {
            this.btn = btn;
        }
        public void run ()
        {
            btn.fireArrowEvent (btn.getMode ());
        }
        
    }

    public void dispose ()
    {
        // Stops any repeat, then removes the button from the static change support so it no longer
        // gets default-split events.
        stopAutoRepeat ();
        if (changeSupport != null)
        {
             changeSupport.removePropertyChangeListener (this);
        }
    }

    /**
     * Sets the label; each space-separated word is drawn on its own line.
     */
    public void setLabel (String label)
    {
        this.label = label;
        // For example "Buy Now" becomes two lines, with "Now" drawn at the bottom.
        labelLines = label.split (" ");
    }

    class ArrowMouseListener implements MouseListener
    {
        ArrowButton btn;
        /**
         * Remembers which region the press hit, so a release fires only if it is over that same
         * region.
         */
        int mode;
        
        ArrowMouseListener (ArrowButton btn)
        {
            this.btn = btn;
        }

        public void mouseClicked (MouseEvent e)
        {
        }
        
        public void mousePressed (MouseEvent e)
        {
            // isEnabled here refers to the enclosing ArrowButton.
            if (!isEnabled())
            {   // do nothing if the button really is disabled
                 return;
            }
            if (btn.containsSplitPoint (e.getX(), e.getY()))
            {
                btn.setMode (ArrowButton.FAST);
                mode = ArrowButton.FAST;
            }
            else if (btn.containsArrowPoint (e.getX(), e.getY()))
            {
                btn.setMode (ArrowButton.SLOW);
                mode = ArrowButton.SLOW;
            }
            else // outside both shapes
            {
                btn.setMode (ArrowButton.NONE);
            }

            // Any earlier repeater is stopped before a new one starts. A press outside both shapes
            // still starts one, but it ends after its first 500 ms wait because the mode is NONE.
            if (repeater != null)
            {        
                repeater.stopRepeating();
                repeater = null;
            }
            repeater = new ArrowRepeater (btn);
            Thread thread = new Thread (repeater , "Arrow Button");
            thread.start();
        }
        
        public void mouseReleased (MouseEvent e)
        {
            // The repeater is stopped before the enabled check, so a repeat that began before the
            // button was disabled still ends.
            if (repeater != null)
            {
                repeater.stopRepeating ();
                repeater = null;
            }
            if (!isEnabled())
            {   
                // do nothing if the button really is disabled
                return;
            }

            // fire new ArrowEvent
            if (mode == ArrowButton.FAST && btn.containsSplitPoint(e.getX(),e.getY()))
            {
                btn.fireArrowEvent (ArrowButton.FAST);
            }
            else if (mode == ArrowButton.SLOW && btn.containsArrowPoint(e.getX(), e.getY()))
            {
                btn.fireArrowEvent (ArrowButton.SLOW);
            }
            btn.setMode (ArrowButton.NONE);
        }

        public void mouseEntered (MouseEvent e){}

        public void mouseExited (MouseEvent e){}
    }

    public void setEnabled (boolean flag)
    {
        super.setEnabled (flag);
        // Switches between the gradient paints and the flat gray paints as soon as the enabled
        // state changes.
        updatePaints(getBounds().width);
    }

}// end ArrowButton
