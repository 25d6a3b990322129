/*
 * Paints one table cell for an order group. configureCell records whether the row is selected and
 * setValue stores the OrderGroup; paint, called later, draws from those two fields. When the order
 * has a label and can be cancelled, the cell is split in half between that label and the state
 * area. The state area gets a coloured frame, then the longest leading run of W, F and S labels
 * that fits, with the font shrunk as needed. Inactive orders get a red cross and submittable ones
 * a yellow dot drawn last, and setFont is disabled in favour of applyBaseFont.
 */
package com.peltalor.tools.reflector.render;

import com.peltalor.swingext.grid.StyledCellRenderer;
import com.peltalor.tools.reflector.RflrTool;
import com.peltalor.tools.reflector.model.OrderGroup;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.ListIterator;

import javax.swing.JTable;

import org.apache.log4j.Logger;

@SuppressWarnings("serial")
public class OrderStateRenderer extends StyledCellRenderer {
    /**
     * Pixel gap on each side of the text; fitTextBounds subtracts twice this from both the width
     * and the height.
     */
    private static final int ORDERSTATE_MARGIN = 1;
    /**
     * Shrinking stops at this point size, so a font that starts at or below it is not shrunk at
     * all.
     */
    private int minFontSize = 10;
    Logger logger = Logger.getLogger("com.peltalor.tools.dome.OrderStateRenderer");
    private OrderGroup order;
    /**
     * Selection state from the last configureCell call, read by the colour helpers during paint.
     */
    private boolean selected;
    public static final int PRICES_ON_THE_LEFT = 0;
    public static final int PRICES_ON_THE_RIGHT = 1;
    /**
     * Only PRICES_ON_THE_RIGHT is tested, so any other value puts the cancel label on the left
     * half and the state on the right.
     */
    private int pricePosition;
    private boolean active = true;

    public OrderStateRenderer(int _pricePosition) {
        pricePosition = _pricePosition;
    }

    @Override
    protected void configureCell(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
        super.configureCell(table, value, isSelected, hasFocus, row, col);
        // Paint runs after configuration, so the flag is kept for stateBackground and
        // stateForeground.
        selected = isSelected;
    }

    @Override
    public void setValue(Object _order) {
        // A non-null value that is not an OrderGroup fails this cast; null makes paint draw the
        // empty background.
        order = (OrderGroup) _order;
    }

    public void setActive(boolean isActive) {
        active = isActive;
    }

    @Override
    public void paint(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        g2d.setFont(this.getFont());
        cachedSize = this.getSize(cachedSize);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Rectangle stateRectangle = new Rectangle(0, 0, cachedSize.width, cachedSize.height);
        Rectangle cancelRectangle;

        // A zero sum of quantity and lots is painted like no order, even when the order object
        // exists.
        if (this.order != null && this.order.getSideQuantity() + this.order.getSideLots() != 0) {

            if (this.order.getLabel() != null && this.order.canCancel()) {
                // For a width of 80 both halves are 40 wide: state at x 0 and cancel at x 40 here,
                // swapped in the else branch.
                if (this.pricePosition == PRICES_ON_THE_RIGHT) {
                    stateRectangle.width = this.cachedSize.width / 2;
                    cancelRectangle = new Rectangle(this.cachedSize.width / 2, 0, this.cachedSize.width / 2,
                                                    this.cachedSize.height);
                } else {
                    stateRectangle.width = stateRectangle.x = this.cachedSize.width / 2;
                    cancelRectangle = new Rectangle(0, 0, this.cachedSize.width / 2, this.cachedSize.height);
                }
                // Drawn without overflow, so a label too wide even at the minimum font is
                // right-aligned rather than striped.
                drawText(g2d, cancelRectangle, order.getLabel(), Color.WHITE, Color.BLACK, false);
            }

            drawLabels(g2d, stateRectangle, buildLabels(this.order), stateBackground(this.order),
                       stateForeground(this.order));

            if (!this.active) {
                // inactive orders are crossed out
                g2d.setPaint(Color.RED);
                int weight = 8;
                int size = 10;
                // Cells under 28 pixels tall get a 10-pixel cross with 3-pixel strokes instead of
                // a 20-pixel cross with 8-pixel strokes.
                if (this.cachedSize.height < 28) {
                    weight = 3;
                    size = 5;
                }
                g2d.setStroke(new BasicStroke(weight, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));

                int x = this.cachedSize.width / 2;
                int y = this.cachedSize.height / 2;

                g2d.drawLine(x - size, y - size, x + size, y + size);
                g2d.drawLine(x - size, y + size, x + size, y - size);
            }
            // Without a cancel half, the font fitted for the state text becomes the component
            // font, so the next paint starts fitting from that size.
            if (this.order.getLabel() == null || !this.order.canCancel()) {
                super.setFont(g2d.getFont());
            }
        } else {
            // Empty cells take ORDER_STATE_EMPTY, or the component background when selected.
            g.setColor(stateBackground(null));
            g.fillRect(0, 0, this.cachedSize.width, this.cachedSize.height);
        }

        // Checked outside the order branch, so the 8-pixel yellow dot is drawn even over an empty
        // cell.
        if (this.order != null && this.order.canSubmit()) {
            g2d.setColor(Color.yellow);
            g2d.fillArc(this.cachedSize.width / 2 - 4, this.cachedSize.height / 2 - 4, 8, 8, 0, 360);
            g2d.setColor(Color.black);
            g2d.drawArc(this.cachedSize.width / 2 - 4, this.cachedSize.height / 2 - 4, 8, 8, 0, 360);
        }

    }

    /**
     * Precedence is selection, no order, filled, stop lots, positive total, then the component
     * background; a non-zero but negative total falls through to the last case.
     */
    private Color stateBackground(OrderGroup order) {
        if (selected)
            return getBackground();
        if (order == null)
            return RflrTool.ORDER_STATE_EMPTY.getColor();
        if (order.getFilled())
            return RflrTool.HUNG_PRISM_BACKGROUND.getColor();
        if (order.getSideLots() > 0)
            return RflrTool.ORDER_STATE_BACKGROUND_STOP.getColor();
        if (order.getSideQuantity() + order.getSideLots() > 0)
            return RflrTool.ORDER_STATE_BACKGROUND.getColor();
        return super.getBackground();
    }

    private Color borderColor(OrderGroup order) {
        return order.getColor();
    }

    /**
     * Unlike the background, the filled state does not change the text colour, and stop lots take
     * precedence over plain quantity.
     */
    private Color stateForeground(OrderGroup order) {
        if (selected)
            return getForeground();
        if (order == null)
            return getForeground();
        if (order.getSideLots() > 0)
            return RflrTool.ORDER_STATE_FOREGROUND_STOP.getColor();
        if (order.getSideQuantity() > 0)
            return RflrTool.ORDER_STATE_FOREGROUND.getColor();
        return super.getForeground();
    }

    /**
     * Zero or negative counts are left out, so quantity 5, working 0 and lots 3 give W5 and S3.
     */
    private ArrayList<String> buildLabels(OrderGroup order) {
        ArrayList<String> labels = new ArrayList<String>();
        if (order.getSideQuantity() > 0)
            labels.add("W" + order.getSideQuantity());
        if (order.getSideWorking() > 0)
            labels.add("F" + order.getSideWorking());
        if (order.getSideLots() > 0)
            labels.add("S" + order.getSideLots());
        return labels;
    }

    private void drawLabels(Graphics2D g2d, Rectangle stateRectangle, ArrayList<String> labels, Color background,
                            Color foreground) {
        // Starts at the end so that previousIndex marks the last label included in the current
        // attempt.
        ListIterator<String> it = labels.listIterator(labels.size());
        boolean done = false;
        Color color2 = borderColor(order);
        // A non-null order colour paints a frame, dashed for crossed orders and filled otherwise;
        // the rectangle then shrinks by 2 pixels per side so drawText leaves that frame visible.
        if (color2 != null) {
            if (order.getCrossed()) {
                g2d.setStroke(new BasicStroke(8, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0,
                                              new float[] { 3, 3 }, 0));
                g2d.setPaint(RflrTool.BOTH_PRISM_AND_NON_PRISM_BORDER.getColor());
                g2d.drawRect(stateRectangle.x, stateRectangle.y, stateRectangle.width, stateRectangle.height);
            } else {
                g2d.setStroke(new BasicStroke(8, BasicStroke.CAP_ROUND, BasicStroke.JOIN_BEVEL));
                g2d.setPaint(color2);
                g2d.fillRect(stateRectangle.x, stateRectangle.y, stateRectangle.width, stateRectangle.height);
            }
            stateRectangle.x += 2;
            stateRectangle.y += 2;
            stateRectangle.width -= 4;
            stateRectangle.height -= 4;
        }
        // drop labels from the end until the joined text fits
        while (!done && it.hasPrevious()) {

            g2d.setFont(this.getFont());
            StringBuilder msg = new StringBuilder();
            ListIterator<String> it2 = labels.listIterator();
            // Joins labels up to the current end index with no separator; for W5, F2, S3 the
            // attempts are W5F2S3, then W5F2, then W5.
            while (it2.hasNext() && it2.nextIndex() <= it.previousIndex()) {
                msg.append(it2.next());
            }
            // A failed attempt leaves the striped overflow fill, which the next attempt covers
            // with the background.
            done = drawText(g2d, stateRectangle, msg.toString(), background, foreground, true);
            it.previous();
        }

        // Reached when no prefix fits or the list is empty; the total of quantity and lots is
        // drawn instead, and it too may end up striped.
        if (!done) {
            drawText(g2d, stateRectangle, "" + (this.order.getSideQuantity() + this.order.getSideLots()), background,
                     foreground, true);
        }
    }

    private boolean drawText(Graphics2D g2d, Rectangle stateRectangle, String text, Color background, Color foreground,
                             boolean overFlow) {

        // The fill comes before fitting, so a null text leaves only the background and still
        // counts as drawn.
        g2d.setPaint(background);
        g2d.fillRect(stateRectangle.x, stateRectangle.y, stateRectangle.width, stateRectangle.height);
        g2d.setPaint(foreground);

        if (text != null) {
            // This may set a smaller font on g2d, which drawString below then uses.
            Rectangle2D textBounds = this.fitTextBounds(this.getFont(), text, stateRectangle.width,
                                                        stateRectangle.height, g2d);
            int x = stateRectangle.x + (stateRectangle.width - textBounds.getBounds().width) / 2;
            // Baseline at the vertical centre plus half the text height, which centres the glyph
            // box.
            int y = stateRectangle.y + (stateRectangle.height + textBounds.getBounds().height) / 2;
            if (textBounds.getWidth() > stateRectangle.getWidth()) {
                // Overflow callers get a yellow and black gradient repeating every 3 pixels down
                // and a false result; others get the text right-aligned, so its start is cut off
                // on the left.
                if (overFlow) {
                    g2d.setPaint(new GradientPaint(0, 0, Color.YELLOW, 0, 3, Color.BLACK, true));
                    g2d.fillRect(stateRectangle.x, stateRectangle.y, stateRectangle.width, stateRectangle.height);
                    return false;
                } else {
                    x = stateRectangle.x + stateRectangle.width - textBounds.getBounds().width;
                }
            }
            g2d.drawString(text, x, y);
        }
        return true;
    }

    // shrinks the font until the text fits or the minimum size is reached
    private Rectangle2D fitTextBounds(Font originalFont, String text, int editorWidth, int editorHeight, Graphics2D g2d) {
        int newFontSize = originalFont.getSize();
        Font fitFont = originalFont;
        FontRenderContext frc = g2d.getFontRenderContext();

        Rectangle2D bounds = new TextLayout(text, fitFont, frc).getBounds();
        // Example: a 14-point label 45 pixels wide in a 40-pixel cell exceeds the 38-pixel limit,
        // so sizes 13, 12 and so on are tried until it fits or 10 is reached.
        while ((bounds.getHeight() > editorHeight - 2 * ORDERSTATE_MARGIN || bounds.getWidth() > editorWidth
                                                                                         - 2 * ORDERSTATE_MARGIN)
               && newFontSize > minFontSize) {
            int styleCode = originalFont.getStyle();
            --newFontSize;
            fitFont = originalFont.deriveFont(styleCode, newFontSize);
            bounds = new TextLayout(text, fitFont, frc).getBounds();
        }
        if (originalFont != fitFont) {
            g2d.setFont(fitFont);
        }
        return bounds;
    }

    @Override
    public void setFont(Font font) {
    }

    public void applyBaseFont(Font font) {
        // Goes past the disabled setFont to set the font that paint starts fitting from.
        super.setFont(font);
    }
}
