/*
 * Paints a decorative frame and places a content area inside the space the frame leaves. The panel
 * uses no layout manager, so updateContentBounds alone positions the inner BorderLayout panel, to
 * the right of and below the corner pieces. The resize/show listener and every paint call
 * recompute those bounds from the current size. paint draws the background shapes, then the
 * buttons, then the children, so the content always appears on top of the frame.
 */
package com.peltalor.generalgui.jwt;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class JWTMarginPanel extends JPanel {
    
    /**
     * Size of each corner ellipse; its halves (75 by 25) size the quarter rectangles, the left
     * strip and the content offsets.
     */
    private static final Dimension CORNER_STATS = new Dimension(150, 50);
    private static final int CORNER_OFFSET = 5;
    
    private static final Color CORNER_COLOR = new Color(200, 200, 255);
    
    private JPanel contentPanel = new JPanel();
    
    private Shape topLeftCorner = null;
    private Shape bottomRightCorner = null;
    private Shape topRightCorner = null;
    private Shape bottomLeftCorner = null;
    
    private Rectangle2D.Float background = null;
    private Rectangle2D.Float gradientRect = null;
    private Rectangle2D.Float leftBottomRect = null;
    
    public JWTMarginPanel() {
        // With null, no content is added and the inner panel stays empty.
        this(null);
    }
    
    public JWTMarginPanel(Container content) {
        initShapes();
        addComponentListener(new WooshComponentListener());
        contentPanel.setLayout(new BorderLayout());
        contentPanel.setOpaque(false);
        setLayout(null);
        // The panel has no size yet, so this first pass gives a width of 0 - 95 = -95 and a height
        // of 0 - 45 = -45; the listener and paint correct it once the panel is sized.
        updateContentBounds();
        add(contentPanel);
        if(content != null) {
            setContent(content);
        }
    }
    
    /**
     * Holds MarginActionButton entries; paintButtons reads them in insertion order.
     */
    private ArrayList actionButtons = new ArrayList();
    public void addButton(String text) {
        // Every call builds the same rectangle: x = 5, y = 20 + 50 = 70, width 75, height 12.
        // Later buttons therefore paint over earlier ones.
        int y = 20 + CORNER_STATS.height;
        Rectangle2D.Float bounds = new Rectangle2D.Float(CORNER_OFFSET, y, CORNER_STATS.width / 2, CORNER_STATS.height / 4);
        actionButtons.add(new MarginActionButton(bounds, text));
    }
    
    /*** Set the 'main' content of the panel (center area) ***/
    public void setContent(Container container) {
        contentPanel.add(container, BorderLayout.CENTER);
        updateContentBounds();
        repaint();
    }
    
    public void updateContentBounds() {
        if(contentPanel == null) {
            return;
        }
        // The offsets are 20 + 75 = 95 and 20 + 25 = 45. For example, a 400 by 400 panel gives
        // content bounds of 95, 45, 305, 355.
        int x = 20 + CORNER_STATS.width / 2;
        int y = 20 + CORNER_STATS.height / 2;
        int width = getWidth() - x;
        int height = getHeight() - y;
        contentPanel.setBounds(x, y, width, height);
    }
    
    private void initShapes() {
        topLeftCorner = new Ellipse2D.Float(CORNER_OFFSET, CORNER_OFFSET, CORNER_STATS.width, CORNER_STATS.height);
        // Second ellipse at (80, 30), offset by half the corner size; painting it black cuts a
        // curved notch out of the top-left ellipse.
        bottomRightCorner = new Ellipse2D.Float(CORNER_OFFSET + (CORNER_STATS.width / 2), 
				CORNER_OFFSET + (CORNER_STATS.height / 2), 
				CORNER_STATS.width, 
				CORNER_STATS.height);
	// Quarter rectangles at (80, 5) and (5, 30), each 75 by 25; they are repainted in the corner
	// colour after the black ellipse to restore those quadrants.
	topRightCorner = new Rectangle2D.Float(CORNER_OFFSET + (CORNER_STATS.width / 2), 
                CORNER_OFFSET, 
                CORNER_STATS.width / 2, 
                CORNER_STATS.height / 2);
	bottomLeftCorner = new Rectangle2D.Float(CORNER_OFFSET, CORNER_OFFSET + (CORNER_STATS.height / 2), 
                (float)(CORNER_STATS.width / 2), 
                CORNER_STATS.height / 2);
        // Size-dependent rectangles start as 10 by 10 placeholders; paintBackground resets them
        // from the current size on every paint.
        background = new Rectangle2D.Float(0, 0, 10, 10);
        gradientRect = new Rectangle2D.Float(0, 0, 10, 10);
        leftBottomRect = new Rectangle2D.Float(0, 0, 10, 10);
    }

    
    @Override
    public void paint(Graphics g) {
        Graphics2D g2 = (Graphics2D)g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        paintBackground(g2);
        paintButtons(g2);
        // Recomputing here keeps the content aligned even if no resize event has arrived yet.
        updateContentBounds();
        // Children are painted last so the transparent content panel sits over the frame.
        super.paintChildren(g);
    }
    
    private void paintButtons(Graphics2D g2) {
        Iterator iterator = actionButtons.iterator();
        g2.setPaint(Color.magenta);
        while(iterator.hasNext()) {
            ((MarginActionButton)iterator.next()).paint(g2);
        }
    }
    
    private void paintBackground(Graphics2D g2) {
        /**
         * Paint the elements of the background
         */
        GradientPaint paint = new GradientPaint(CORNER_OFFSET + CORNER_STATS.width + CORNER_OFFSET, CORNER_OFFSET,
				CORNER_COLOR, 
				getWidth(),
				CORNER_STATS.height / 2,
				Color.black,
				false);
	// The top bar starts at 5 + 150 + 5 = 160 and is getWidth() - 165 wide, so it ends 5 pixels
	// from the right edge. Its gradient runs from the corner colour at x = 160 to black at the far
	// right.
	gradientRect.setRect(CORNER_OFFSET + CORNER_STATS.width + CORNER_OFFSET, CORNER_OFFSET,
                getWidth() - (CORNER_STATS.width + (CORNER_OFFSET * 3)), 
                CORNER_STATS.height / 2);
	// The left strip starts at y = 5 + 50 + 5 = 60 and is getHeight() - 65 tall, ending 5 pixels
	// above the bottom.
	leftBottomRect.setRect(CORNER_OFFSET, CORNER_OFFSET + CORNER_STATS.height + CORNER_OFFSET,
                (float)(CORNER_STATS.width / 2),
                getHeight() - (CORNER_STATS.height + (CORNER_OFFSET * 3)));
        background.setRect(0, 0, getWidth(), getHeight());
	
        /**
         * Apply the elements of the background
         */
        g2.setPaint(Color.black);
        // Fill order matters: the black base first, then the light ellipse, the black notch, the
        // light quarters, and finally the gradient bar.
        g2.fill(background);
	g2.setPaint(CORNER_COLOR);
	g2.fill(topLeftCorner);
	g2.setPaint(Color.black);
	g2.fill(bottomRightCorner);
	g2.setPaint(CORNER_COLOR);
	g2.fill(bottomLeftCorner);
	g2.fill(topRightCorner);
        g2.fill(leftBottomRect);
	g2.setPaint(paint);
        g2.fill(gradientRect);
    }
    
    /**
     * Handle the 'component shown' event since
     * the bounds may not be set correctly
     */
    public class WooshComponentListener extends ComponentAdapter {
        /**
         * Invoked when a component has been resized.
         */
        @Override
        public void componentResized(ComponentEvent e) {
            updateContentBounds();
            repaint();
        }
        /**
         * Invoked when component has been made visible.
         */
        @Override
        public void componentShown(ComponentEvent e) {
            updateContentBounds();
            repaint();
        }
    }
    
    private class MarginActionButton {
        
        private Shape shape = null;
        private String text = null;
        
        public MarginActionButton(Shape shape, String text) {
            this.shape = shape;
            this.text = text;
        }
        
        public String getText() {
            return text;
        }
        
        public void paint(Graphics g) {
            Graphics2D g2 = (Graphics2D)g;
            g2.setPaint(Color.green);
            g2.fill(shape);
            g2.setPaint(Color.white);
            Rectangle bounds = shape.getBounds();
            // The text baseline sits on the shape's bottom edge; for the rectangle from addButton
            // this is (5, 82).
            g2.drawString(text, bounds.x, bounds.y+bounds.height);
        }
    }
    
    public static void main(String[] args) {
        // Demo window showing an empty panel with one painted button.
        JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setSize(400,400);
        JWTMarginPanel panel = new JWTMarginPanel();
        panel.addButton("Close");
        frame.setContentPane(panel);
        frame.setVisible(true);
    }
}
