package com.peltalor.tools.scrollticker;

import com.peltalor.generalgui.ui.ticker.TickerDisplayObject;
import com.peltalor.tools.scrollticker.model.VisibilityModel;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.util.ResourceBundle;

/**
 * Scrolling ticker.
 */
public class ScrollTickerPanel extends Container implements CounterListener {
    /** delay in ms between scroll position animation frames. */
    protected static final long SCROLL_DELAY = 40;

    /** maximum number of trades displayed at any one time. */
    protected static final int MAX_TRADE = 10000;

    /** component border. */
    protected com.peltalor.tools.scrollticker.Border2 border = com.peltalor.tools.scrollticker.Border2.emptyBorder;

    private VisibilityModel model;

    /** play mode. */
    protected static final int PLAY = 1;

    /** rewind mode. */
    protected static final int REWIND = 2;

    /** forward mode. */
    protected static final int FORWARD = 3;

    /** pause mode. */
    protected static final int PAUSE = 4;

    /** start mode. */
    protected static final int START = 5;

    /** end mode. */
    protected static final int END = 6;

    /** scroll area bounds for repainting. */
    private static final Rectangle paintBounds = new Rectangle();

    /** resources for the display labels. */
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    /** display labels. */
    protected static final String[] titles = { bundle.getString("Market"),  bundle.getString("Volume"),
            bundle.getString("Type"),  bundle.getString("Price"),  bundle.getString("Time") };
    
    /** label text colours. */
    protected static final Color[] colours = { Color.red, Color.cyan, Color.green, Color.white, Color.magenta };

    /** width allocated to labels; must be calculated when size is set. */
    protected int labelWidth;

    /** current mode. */
    protected int mode = PLAY;

    /** width allocated to data content; must be calculated when size is set. */
    protected int cellWidth;

    /** scroll position. */
    protected long position = 0;

    /** target scroll position. */
    protected long targetPosition = 0;

    /** start position. */
    protected long startPosition = 0;

    /** end position. */
    protected long endPosition = 0;

    /** last position before calling end/start. */
    protected long lastPosition = 0;

    /** timer counter. */
    protected Timer.Counter timer = null;

    /** font metrics. */
    protected FontMetrics fontMetrics;

    /** dirty flag for repaints. */
    protected boolean dirty = false;

    /**
     * Sets our flag listener.
     *
     * @param listener FlagListener new listener
     */
    public void setListener(final FlagListener listener) {
        this.listener = listener;
    }

    /**
     * Override for preferred size.
     *
     * @return Dimension preferred component size
     */
    @Override
    public Dimension getPreferredSize() {
        // calculate cell width and total height
        fontMetrics = getToolkit().getFontMetrics(getFont());
        // One text line per label; labels take 8 more pixels than the widest title, each cell is
        // 30 'O' widths, with 5 extra pixels on each axis.
        final int height = fontMetrics.getHeight() * titles.length;
        int width = 0;
        for (int i = 0; i < titles.length; i++) {
            width = Math.max(width, fontMetrics.stringWidth(titles[i]));
        }
        labelWidth = width + 8;
        // labelWidth and cellWidth are set only here, so onTick and paint need this to have been
        // called or they divide by zero.
        cellWidth = fontMetrics.charWidth('O') * 30;

        return new Dimension(labelWidth + cellWidth + 5, height + 5);
    }

    /**
     * Override with calculation of font metrics.
     *
     * @param font Font font metrics
     */
    @Override
    public void setFont(final Font font) {
        super.setFont(font);
        fontMetrics = getToolkit().getFontMetrics(getFont());
    }

    /**
     * Utility to get total number of rows in the model.
     *
     * @return int number of rows
     */
    private int getRowCount() {
        return model.getRowCount();
    }

    /**
     * Utility to get a Trade's data from the model.
     *
     * @param offset int
     * @return Trade
     */
    private Trade getTrade(final int offset) {
        // Offset 0 is the last model row; offsets past the start clamp to row 0.
        int row = getRowCount() - offset - 1;
        if (row < 0) {
            row = 0;
        }

        /** Our trade data. */
        String contract = "";
        if (model.getValueAt(row, 0) != null) contract = model.getValueAt(row, 0).toString();

        String volume = "";
        if (model.getValueAt(row, 1) != null) volume = model.getValueAt(row, 1).toString();

        String transactionType = "";
        if (model.getValueAt(row, 2) != null) transactionType = model.getValueAt(row, 2).toString();

        String price = "";
        if (model.getValueAt(row, 3) != null) price = model.getValueAt(row, 3).toString();

        String time = "";
        if (model.getValueAt(row, 4) != null) time = model.getValueAt(row, 4).toString();

        return new Trade(contract, volume, transactionType, price, time);
    }

    /**
     * Override for component painting.
     *
     * @param g Graphics our graphics context
     */
    @Override
    public void paint(final Graphics g) {
        int rightX;
        Rectangle clip;

        dirty = true;

        // fill in background and border
        g.setColor(SystemColor.control);
        paintBounds.setBounds(0, 0, getWidth(), getHeight());
        border.paint(g, paintBounds);
        border.applyInsets(paintBounds);
        g.setColor(getBackground());
        g.fillRect(paintBounds.x, paintBounds.y, paintBounds.width, paintBounds.height);

        // set base position for the text based on (0,0)
        g.setFont(getFont());
        final int lineHeight = fontMetrics.getHeight();
        final int ascent = fontMetrics.getAscent();
        int y = paintBounds.y + ascent;

        // draw and remember label area
        clip = AWTUtil.clipToBounds(g, paintBounds.x, paintBounds.y, labelWidth, paintBounds.height);

        // draw each label
        for (int i = 0; i < titles.length; i++) {
            g.setColor(colours[i]);
            g.drawString(titles[i], paintBounds.x + 1, y);
            y += lineHeight;
        }

        // return us to our saved clip
        g.setClip(clip);

        // clip to the scroll area
        AWTUtil.clipToBounds(g, paintBounds.x + labelWidth + 10, paintBounds.y, paintBounds.width - labelWidth, paintBounds.height);

        // draw ticker elements
        long currentPosition = position;
        int maxx;

        maxx = paintBounds.x + paintBounds.width;
        // Cells are drawn right to left from position; a position of 1000 with cellWidth 300 gives
        // a 100-pixel partial cell at index 3, then full cells for 2, 1, 0.
        while (currentPosition > 0 && maxx >= (paintBounds.x + labelWidth)) {
            // get left-most column
            int width = (int) (currentPosition % cellWidth);
            // An exact multiple gives a full cell and not a zero-width one, which would loop
            // forever.
            if (width == 0) {
                width = cellWidth;
            }
            int index = (int) ((currentPosition - width) / cellWidth);
            maxx -= width;

            // validate index
            if (index >= 0 && index < getRowCount()) {
                // Each cell is clipped to its own width so long text does not spill into the next
                // cell.
                final Rectangle cellClip = AWTUtil.clipToBounds(g, maxx, paintBounds.y, width, paintBounds.height);
                y = paintBounds.y + ascent;
                final Trade trade = getTrade(index);
                for (int i = 0; i < titles.length; i++) {
                    g.setColor(colours[i]);
                    final String s = trade.fields[i];
                    g.drawString(s, maxx + 10, y);
                    y += lineHeight;
                }
                g.setClip(cellClip);
            }

            // next cell
            currentPosition -= width;
        }

        // restore the original clip
        g.setClip(clip);
    }

    /**
     * Repaints the scroller area, which is all but the title label area.
     */
    protected void repaintScrollArea() {
        // dirty is set in paint, so repaints queued before the last one is painted are dropped.
        if (dirty) {
          int x = labelWidth + 5;
          dirty = false;
          repaint(x, 5, getWidth() - 5 - x, getHeight() - 5);
        }
    }
  
    /**
     * Updates the display.
     *
     * @param td TickerDisplayObject
     */
    public void onTickerUpdate(final TickerDisplayObject td) {
        // if we have reached the size limit of MAX_TRADE rows, then we need
        // to reflect the fact that the oldest row will be displacing an
        // existing in our ticker by reducing position (and hence
        // decreasing the beginning of the ticker)
        if (getRowCount() == MAX_TRADE) {
            // decrement our position by one cell width
            position -= cellWidth;
        }

        // repaint the screen
        refresh();
    }
  
    /**
     * Sets the the scroll-bar mode.
     *
     * @param mode int scroll mode; one of: PLAY, REWIND, FORWARD, PAUSE, START, END
     */
    protected void setMode(final int mode) {
        if (this.mode != mode) {
            this.mode = mode;

            // apply
            int apply = mode;
            // START and END scroll like REWIND and FORWARD but are snapped to the target at once
            // below.
            if (apply == START) {
                apply = REWIND;
            } else if (apply == END) {
                apply = FORWARD;
            }

            // apply mode, animate only for PLAY, REWIND and FORWARD
            applyMode(apply, this.mode < PAUSE);

            // handle items explicitly
            if ((this.mode == START) || (this.mode == END)) {
                // if start or end pressed, force position
                // effectively, this is instant scroll
                position = targetPosition;
                this.mode = PAUSE;

                // repaint
                repaintScrollArea();
            }

            // notify
            notifyState();
        }
    }

    /**
 * Mode get.
 *
 * @return int this.mode 
 */
    public int getMode() {
        return (this.mode);
    }

    /**
     * Refresh the current mode.
     */
    protected void refresh() {
        applyMode(mode, true);
    }

    /**
     * Applies a scroll mode.
     *
     * @param mode The mode to apply.
     * @param animate Whether or not to animate the scrolling.
     */
    protected void applyMode(final int mode, final boolean animate) {
        // determine end position based on size of data
        endPosition = getRowCount() * cellWidth;

        // apply mode
        switch (mode) {
            case FORWARD:
            case PLAY:
                targetPosition = endPosition;
                break;
      
            case REWIND:
                // The start position is the left edge that fills the visible area, but never past
                // the data end.
                startPosition = targetPosition = Math.min(getRowCount() * cellWidth,
                        Math.max(0, getWidth() - border.getHorizontalInset() - labelWidth));
                break;
      
            case PAUSE:
            default:
                // no change
                targetPosition = position;
                break;
        }

        // move to pause if counter has matched
        if ((targetPosition == position) || (animate == false)) {
      
            // deactivate timer
            if (timer != null) {
                Timer.removeCounter(timer);
                timer = null;
            }
        } else {
            // still seeking; ensure counter is on
            if (timer == null) {
                timer = Timer.addCounter(this, SCROLL_DELAY);
            }
        }

        // notify when animating
        if (animate) {
            notifyState();
        }
    }

    /**
     * Utility to notify our listener of state changes.
     */
    private void notifyState() {
        if (listener != null) {
            listener.onStateChanged((position == startPosition), (position == endPosition));
        }
    }

    /**
     * Gets called for automatic animation.
     *
     * @param timer Counter the counter that received the update
     * @param time long the time in milliseconds
     * @param context Object an object representing custom data provided when the Counter was created
     */
    @Override
    public void onTick(final Timer.Counter timer, final long time, final Object context) {
        // determine scroll amount (at least 8 pixels)
        long delta = Math.min(64, Math.max(8, (Math.abs(targetPosition - position) * 16) / cellWidth));
        if (mode == FORWARD) {
            delta *= 4;
        } else if (mode == REWIND) {
            delta = Math.min(32, delta);
        }

        // move towards the target position without going beyond it
        if (targetPosition < position) {
            position = Math.max(position - delta, targetPosition);
        } else if (targetPosition > position) {
            position = Math.min(position + delta, targetPosition);
        }

        // repaint and re-apply the current mode
        repaintScrollArea();
        refresh();
    }

    /**
     * model - the data to display.
     *
     * @param newModel model
     */
    public void setModel(final VisibilityModel newModel) {
        this.model = newModel;
    }

    /**
     * Sets the border style.
     *
     * @param newBorder Border2 the new border
     */
    public final void setBorder(final com.peltalor.tools.scrollticker.Border2 newBorder) {
        border = (newBorder == null) ? com.peltalor.tools.scrollticker.Border2.emptyBorder : newBorder;
        invalidate();
    }

    /** flag listener. */
    private FlagListener listener;

    /**
     * Defines a trade record.
     */
    private final class Trade {

        /** our fields. */
        private final String[] fields = new String[5];

        /**
         * Defines a trade record.
         *
         * @param contract String
         * @param volume String
         * @param price String
         * @param underlying String
         * @param time String
         */
        public Trade(final String contract, final String volume, final String price, final String underlying, final String time) {
            super();
            fields[0] = contract;
            fields[1] = volume;
            fields[2] = underlying;
            fields[3] = price;
            fields[4] = time;
        }
    }
}
