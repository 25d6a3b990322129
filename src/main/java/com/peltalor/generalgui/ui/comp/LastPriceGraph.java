/*
 * Keeps a list of recent prices for one tradable, plots them as a line with a grid, and shows the
 * lower and upper bounds in side labels. Price events add entries to the list through
 * LastPriceModelCreator. A repeating timer then hands each redraw to the Swing event thread.
 * recalculate fills shared fields (validPriceCount, minPrice, maxPrice, priceRange,
 * tickDifference) that GraphPanel.buildGraph reads, so refresh must call them in that order. A
 * resize rebuilds the paths from the last computed values without recalculating. setTradable swaps
 * listeners and the timer, and dispose detaches everything.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.Price;
import com.peltalor.api.PriceChangeListener;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.util.LastPriceModelCreator;
import com.peltalor.util.Disposable;
import com.peltalor.util.NamedThreadFactory;
import com.peltalor.util.Utils;

import java.awt.AWTEvent;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.concurrent.ScheduledExecutorService;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

/**
 * JPanel which shows a graph representing the last N prices.
 */
public class LastPriceGraph
    extends JPanel
    implements PriceChangeListener, Disposable, PropertyChangeListener
{
    private static final ResourceBundle bundle =
            ResourceBundle.getBundle(
                    "com.peltalor.generalgui.ui.comp.component_resources");

    private static final Color TEXT_COLOR = GUISettings.getDisplaySettings().getColor(114);
    private static final Color BG_COLOR = GUISettings.getDisplaySettings().getColor(111);
    private static final Color FG_COLOR = GUISettings.getDisplaySettings().getColor(112);
    private static final Color GRID_COLOR = GUISettings.getDisplaySettings().getColor(113);
    
    private static final int DEFAULT_ROW_COUNT = 4;

    /**
     * Preferred width of this rather small display.
     */
    private static final int DEFAULT_PREFERRED_WIDTH = 64;

    /**
     * Passed to getSize in buildGraph so the same Dimension is refilled on every rebuild instead
     * of allocating a new one.
     */
    private java.awt.Dimension sizeBuffer = new Dimension();
    
    private Tradable tradable;
    /**
     * Copy obtained from LastPriceModelCreator when a non-null tradable is set. Entries may be
     * null or non-number prices, and those are skipped everywhere. The last element is plotted
     * leftmost.
     */
    private DefaultListModel priceModel;

    /**
     * Count of non-null numeric entries found by the last recalculate, which equals the number of
     * plotted points and the size of GraphPanel.points.
     */
    private int validPriceCount;
    
    /**
     * Null when no valid price exists; otherwise widened with addTicks after the observed extremes
     * or the tradable's limits were chosen.
     */
    private Price minPrice;
    private Price maxPrice;
    /**
     * Difference between the bounds' values; buildGraph draws nothing unless this is positive.
     */
    private float priceRange;
    /**
     * Result of maxPrice.compareTo2(minPrice), used by buildGraph to decide how many horizontal
     * grid lines to draw.
     */
    private int tickDifference;

    private PriceLabel highLabel;
    private PriceLabel lowLabel;
    
    private GraphPanel graphPanel;

    private JLabel titleLabel;

    /**
     * Multiplied by the font height in getPreferredSize.
     */
    private int rowCount;

    /**
     * Non-null only while a non-null tradable is set, because startUpdates is called only from
     * that branch of setTradable.
     */
    private ScheduledExecutorService updateTimer = null;
    
    private static final int MAX_DISPLAY_PRICES = 20;
    /**
     * Passed to pushLastPrice on every recorded event; setTradable(t, capacity) updates it even
     * when the tradable does not change.
     */
    private int capacity = MAX_DISPLAY_PRICES;

    public LastPriceGraph() {
        this(null, MAX_DISPLAY_PRICES);
    }

    public LastPriceGraph(int capacity) {
        this(null, capacity);
    }

    /**
     * Lays out title on top, high/low labels on the left and the bordered graph in the centre.
     * setTradable runs only after titleLabel exists because it writes to it. enableEvents lets
     * processComponentEvent see resize events.
     */
    public LastPriceGraph(Tradable tradable, int capacity) {
        super(new BorderLayout());
        this.capacity = capacity;
        rowCount = DEFAULT_ROW_COUNT;

        graphPanel = new GraphPanel();
        graphPanel.setBackground(BG_COLOR);
        
        highLabel = new PriceLabel();
        lowLabel = new PriceLabel();
        highLabel.setForeground(TEXT_COLOR);
        lowLabel.setForeground(TEXT_COLOR);

        JPanel titlePanel = new JPanel();
        titleLabel = new JLabel();
        titlePanel.add(titleLabel);

        JPanel labelPanel = new JPanel(new BorderLayout());
        labelPanel.add(highLabel, BorderLayout.NORTH);
        labelPanel.add(lowLabel, BorderLayout.SOUTH);

        JPanel graphBorderPanel = new JPanel(new BorderLayout());
        graphBorderPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2),
                BorderFactory.createEtchedBorder()));

        graphBorderPanel.add(graphPanel, BorderLayout.CENTER);

        add(titlePanel, BorderLayout.NORTH);
        add(labelPanel, BorderLayout.WEST);
        add(graphBorderPanel, BorderLayout.CENTER);

        // to allow us to change colors without restarting
        GUISettings.getSettings().addSettingsListener(this);

        setTradable(tradable);
        enableEvents(AWTEvent.COMPONENT_EVENT_MASK);
    }

    /**
     * Only the capacity changes when the same tradable is passed again. Switching to null stops
     * the timer and leaves the old priceModel in place, but refresh and recalculate both check
     * tradable first.
     */
    public void setTradable(Tradable tradable, int capacity) {
        this.capacity = capacity;
        if (tradable != this.tradable) {
            if (this.tradable != null) {
                this.tradable.removeStateListener(this);
            }
            this.tradable = tradable;

            titleLabel.setText("");  // blank until we set the real title
            // Stops the previous tradable's timer before a new one can start, so at most one
            // UpdateGraph task runs.
            stopUpdates();
            if (tradable != null) {
                priceModel = LastPriceModelCreator.getInstance().copyLastPrices(tradable);
                startUpdates();
                tradable.addStateListener(this);
                titleLabel.setText(tradable.getFullDisplayName());
            }
        }
    }
    
    public void setTradable(Tradable tradable) {
        setTradable(tradable, capacity);
    }

    /**
     * Set the number of text rows (4 by default) this component will
     * use to calculate the component's preferred height.
     *
     * @param rowCount Number of rows to use.
     */
    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
        revalidate();
    }

    /**
     * The preferred size is to fit the required number of rows
     * (defaults to 4) and to be of convenient dimensions (based on
     * the font).
     *
     * @return {@inheritDoc}
     */
    public Dimension getPreferredSize() {
        // The preferred width is a magic value
        FontMetrics fm = getFontMetrics(getFont());
        // Width is fixed; height is rows times line height, e.g. 4 rows at a 16 px font give 64
        // px.
        return new Dimension(DEFAULT_PREFERRED_WIDTH, rowCount * fm.getHeight());
    }

    @Override
    public void dispose() {
        // setTradable(null) removes the price listener and stops the timer before the tooltip
        // registration and settings listener are released.
        setTradable(null);
        graphPanel.dispose();
        GUISettings.getSettings().removeSettingsListener(this);
    }
    
    @Override
    public void priceChange(PriceEvent evt) {
        // Only events whose change bits overlap the 0xa0 mask are recorded, and nothing is
        // recorded before a tradable has supplied a model. No repaint happens here: the new entry
        // appears at the next timer refresh.
        if ((evt.getChanges() & 0xa0L) != 0L && priceModel != null) {
          LastPriceModelCreator.getInstance().pushLastPrice(priceModel, evt, capacity);
        }
    }
    
    /**
     * @param e {@inheritDoc}
     */
    @Override
    public void propertyChange(PropertyChangeEvent e) {
        // Only the named colour group triggers a repaint; other settings changes are ignored.
        if (e.getPropertyName().equals("ColorsGroup")) {
            repaint();
        }
    }
    
    private void stopUpdates() {
        if (updateTimer != null) {
            // shutdownNow cancels the repeating task. Clearing the field lets startUpdates create
            // a fresh executor later.
            updateTimer.shutdownNow();
            updateTimer = null;
        }
    }

    private void startUpdates() {
        if (updateTimer == null) {
            // Creates the repeating task only when none exists, so repeated calls never stack
            // timers.
            updateTimer = NamedThreadFactory.scheduleRepeating(new UpdateGraph(), "Timer - LastPriceGraph", 0, 1000); 
        }
    }

    @Override
    protected void processComponentEvent(ComponentEvent evt) {
        // Rebuilds the paths for the new size from the bounds already computed; no recalculation
        // is needed because the prices did not change.
        super.processComponentEvent(evt);    // because events were enabled
        switch (evt.getID()) {
        case ComponentEvent.COMPONENT_RESIZED:
            Dimension cursize = getSize();
            if (cursize.width > 0 && cursize.width > 0) {
                graphPanel.buildGraph();
                repaint();
            }
            break;
        }
    }

    /**
     * Periodically recalculates and redraws the graph.
     */
    private class UpdateGraph implements Runnable {

        @Override
        public void run() {
            // The timer thread must not touch Swing components or the fields painting reads, so
            // the work moves to the event thread. tradable is rechecked there because it may have
            // been cleared in between.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    if (tradable != null) {
                        refresh();
                    }
                }
            });
        }
    }

    /**
     * Resets every derived field first, so with no valid prices both labels receive null and
     * buildGraph sees a zero range and draws nothing.
     */
    private void recalculate() {
        validPriceCount = 0;
        priceRange = 0f;
        minPrice = null;
        maxPrice = null;
        tickDifference = 0;
        
        if (tradable != null && priceModel != null && priceModel.getSize() > 0) {
            int size = priceModel.getSize();
            Price price;
            
            for (int i = 0; i < size; i++) {
                price = (Price)priceModel.getElementAt(i);
                
                // Null entries and entries without a price are skipped here and in buildGraph, so
                // validPriceCount matches the number of plotted points.
                if (price != null && !price.isNonNumberPrice()) {
                    validPriceCount++;
                    double pval = price.getValue();
                    if (minPrice == null || pval < minPrice.getValue()) {
                        minPrice = price;
                    }
                    if (maxPrice == null || pval > maxPrice.getValue()) {
                        maxPrice = price;
                    }
                }
            }
            
            if (validPriceCount > 0) {
                // try to use actual high/low limits if they exist
                Price lowLimit = tradable.getBookEntry(27, false);
                // A limit replaces the observed extreme only when it holds a price. The
                // limits are consulted only once at least one valid price exists.
                if (lowLimit != null && !lowLimit.isNonNumberPrice()) {
                    minPrice = lowLimit;
                }
                
                Price highLimit = tradable.getBookEntry(26, false);
                if (highLimit != null && !highLimit.isNonNumberPrice()) {
                    maxPrice = highLimit;
                }
                
                // Widening both bounds keeps the extreme points off the top and bottom edges of
                // the plot.
                minPrice = minPrice.addTicks(-1);
                maxPrice = maxPrice.addTicks(1);
                
                priceRange = (float)(maxPrice.getValue() - minPrice.getValue());
                tickDifference = maxPrice.compareTo2(minPrice);
            }
        }

        // Precision falls back to 0 when no tradable is set; the prices passed are then null.
        int precision = tradable == null ? 0 : tradable.getPriceDecimals();
        lowLabel.setPrice(minPrice, precision);
        highLabel.setPrice(maxPrice, precision);
    }

    private void refresh() {
        // recalculate must come first because buildGraph reads the bounds and counts it produces.
        recalculate();
        graphPanel.buildGraph();
        repaint();

    }

    /**
     * Its paths and point list are created on the first build with a positive range and reset on
     * each later build, so they are never reallocated.
     */
    private class GraphPanel extends JPanel {
        private GeneralPath shape;
        private BasicStroke stroke = new BasicStroke(2.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND);
        private GeneralPath gridLines;
        /**
         * Screen positions of the plotted prices; index k belongs to the k-th valid entry of
         * priceModel, matching getValidPrice(k).
         */
        private ArrayList points;
        /**
         * Spacing from the last build, reused by getToolTipText to size the hover box.
         */
        private float verticalStep;
        private float horizontalStep;
        
        GraphPanel() {
            ToolTipManager.sharedInstance().registerComponent(this);
            // The delay is set on the shared manager, so it applies to every tooltip in the
            // application, not only this panel.
            ToolTipManager.sharedInstance().setInitialDelay(100);    // hover for 1/10 th second tell me it's there
        }

        /**
         * Finds the first plotted point inside a hover box centred on the mouse, e.g. steps of 8
         * px across and 30 px down give a box 8 wide and 24 high. That point's price is compared
         * with the next valid entry, which is plotted one step to its left. The last point is
         * compared with itself, so it shows only its price. Otherwise a bundle message gets the
         * price and the absolute comparison result.
         */
        public String getToolTipText(MouseEvent event) {
            if (points != null && tradable != null) {
                int pointCount = points.size();
                
                if (pointCount > 0) {
                    // we define a 'bounding box' around the event which cannot be bigger than 24x24
                    float boxHeight = Math.min(24.0f, verticalStep);
                    float boxWidth = Math.min(24.0f, horizontalStep);
                    
                    Rectangle2D.Float boundingBox = new Rectangle2D.Float(
                            (event.getX() - boxWidth / 2),
                            (event.getY() - boxHeight / 2),
                            boxWidth,
                            boxHeight);
                    
                    // locate the first point in this bounding box
                    
                    for (int i = 0; i < pointCount; i++) {
                        Point2D pt = (Point2D)points.get(i);

                        if (boundingBox.contains(pt)) {
                            Price currentPrice = getValidPrice(i);
                            
                            // we compare with the one just after it
                            
                            int compareResult = 
                            	currentPrice.compareTo2(i == pointCount - 1 ? 
                            			currentPrice : getValidPrice(i + 1));
                            
                            if (compareResult == 0) {   // unchanged
                                return currentPrice.getDisplayString();
                            } else {
                                String resourceKey = compareResult > 0 ? "GraphUp" : "GraphDown";
                                return MessageFormat.format(bundle.getString(resourceKey),
                                        currentPrice.getDisplayString(),
                                        Utils.getCachedInteger(Math.abs(compareResult)));
                            }
                            
                        }
                    }
                }
            }
            
            return null;
        }

        /**
         * Returns the index-th valid entry, counting from 0. Invalid entries short-circuit before
         * index-- and do not use up the counter. For [null, A, B] and index 1: A lowers index to
         * 0, and B matches.
         */
        private Price getValidPrice(int index) {
            for (int j = 0; j < priceModel.getSize(); j++) {
                Price p = (Price)priceModel.getElementAt(j);
                if (p != null && !p.isNonNumberPrice() && index-- == 0) {
                    return p;
                }
            }
            return null;
        }
        
        /**
         * The method which actually does the drawing.  It should never be
         * called directly except by the Swing system.
         */
        @Override
        public void paintComponent(Graphics g) {
            super.paintComponent(g);

            // Nothing is drawn until a build with a positive range has created the paths; later
            // empty builds leave empty paths.
            if (tradable != null) {

                Insets insets = getInsets();

                if (shape != null) {

                    Graphics2D g2d = (Graphics2D) g;
                    
                    // first the grid lines - the "background"
                    
                    g2d.setColor(GRID_COLOR);
                    // Grid lines are drawn first so the price line covers them.
                    g2d.draw(gridLines);
                    
                    // now the chart itself
                    
                    g2d.setColor(FG_COLOR);
                    g2d.setStroke(stroke);
                    g2d.draw(shape);
                }
            }
        }

        /**
         * Existing paths are emptied first, so a build with no positive range leaves a blank chart
         * instead of stale lines.
         */
        void buildGraph() {
            if (shape != null) {
                shape.reset();
                gridLines.reset();
                points.clear();
            }
            
            boolean first = true;
            
            if (priceRange > 0) {
                sizeBuffer = graphPanel.getSize(sizeBuffer);
                Insets insets = graphPanel.getInsets();
                
                int height = sizeBuffer.height - insets.top - insets.bottom;
                // One pixel is subtracted so the rightmost point and line end stay inside the
                // inner area.
                int width = sizeBuffer.width - insets.left - insets.right - 1;

                int rightEndPosition = width + insets.left;
                int bottomPosition = height + insets.top;
                
                if (shape == null) {
                    shape = new GeneralPath();
                    this.gridLines = new GeneralPath();
                    this.points = new ArrayList();
                }
                
                float xPos = insets.left;
                float yPos;
                
                // the width between ticks is given by the probable number of prices
                // displayed
                
                float horizontalStep = 
                    validPriceCount > 1 ? (float)width / (float)(validPriceCount - 1) : (float)width;
                // For example, a width of 99 and 10 valid prices give 11 px between points; a
                // single price uses the whole width.
                this.horizontalStep = horizontalStep;
                
                // compute vertical divisions
                
                float gridCount = 10f * tickDifference;
                float verticalStep = 0f;
                
                // Divides the grid count by 10 until lines are at least 10 px apart. For
                // tickDifference 5 and height 100: 50, then 5 with a step of 20, giving lines at
                // 20, 40, 60, 80, 100. For tickDifference 7 and height 60 the count ends at 0.7,
                // so no horizontal lines are drawn.
                while (verticalStep < 10 && gridCount > 0.0001) {
                    gridCount /= 10;
                    verticalStep = (float)height / gridCount;
                }
                    
                this.verticalStep = verticalStep;
                
                yPos = verticalStep;
                
                float gridXStart = xPos;
                int steps = (int)gridCount;
                
                for (int i = 0; i < steps; i++) {
                    gridLines.moveTo(gridXStart, yPos);
                    gridLines.lineTo(rightEndPosition, yPos);
                    yPos += verticalStep;
                }
                
                float lineXPos = xPos + horizontalStep;

                // One vertical line per point except the leftmost, the last falling on the right
                // edge.
                for (int i = 0; i < validPriceCount - 1; i++) {
                    gridLines.moveTo(lineXPos, insets.top);
                    gridLines.lineTo(lineXPos, bottomPosition);
                    lineXPos += horizontalStep;
                }
                
                xPos = insets.left;
                Price p;
                
                // Walks the model from its end to its start while x grows, so the last entry
                // appears at the left edge.
                for (int i = priceModel.getSize() - 1; i >= 0; i--) {
                    p = (Price)priceModel.getElementAt(i);
                    if (p == null || p.isNonNumberPrice()) {
                        continue;
                    }                    
                    
                    // time to build the actual graph
                    
                    yPos = insets.top + (float)(maxPrice.getValue() - p.getValue()) / priceRange * height;
                    
                    // The first valid price starts the path, and every later one extends it.
                    if (first) {
                        shape.moveTo(xPos, yPos);
                        first = false;
                    } else {
                        shape.lineTo(xPos, yPos);
                    }
                    
                    // Inserting at the front while walking backwards leaves points in model order,
                    // which getToolTipText relies on.
                    points.add(0, new Point2D.Float(xPos, yPos));
                    
                    if (validPriceCount == 1) {  // special case - single price - line spans graph
                        shape.lineTo(rightEndPosition, yPos);
                        break;
                    }
                    
                    xPos += horizontalStep;
                }
            }
        }
        
        void dispose() {
            // After this, points is null and getToolTipText returns null.
            ToolTipManager.sharedInstance().unregisterComponent(this); 
            
            if (points != null) {
                points.clear();
                points = null;
           }
        }
    }
}
