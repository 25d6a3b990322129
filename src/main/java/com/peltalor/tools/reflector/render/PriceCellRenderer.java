/*
 * Paints one price-ladder cell from a LadderCellValue: either the volume alone, or the cell split
 * in half with the price beside the volume. A marker is added when the level is highlighted.
 * setValue stores the value that paint and getBackground then read. paint draws each part through
 * drawCell, which shrinks the font via fitTextBounds; if the text still overflows, it falls back
 * to right alignment or a striped fill. The half the prices take comes from the constructor or
 * setLastX.
 */
package com.peltalor.tools.reflector.render;

import com.peltalor.swingext.grid.StyledCellRenderer;
import com.peltalor.tools.reflector.RflrTool;
import com.peltalor.tools.reflector.model.LadderCellValue;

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

import javax.swing.JTable;

public class PriceCellRenderer extends StyledCellRenderer
{
    public static final String COPYRIGHT = "Copyright (c) Acme Trading Co 2000-2005";
    /**
     * This is the renderer's only per-cell state. A null value paints a blank cell in the
     * unselected background.
     */
    private LadderCellValue price;
    private int pricesSide;

    public static final int PRICES_ON_THE_LEFT = 0;
    public static final int PRICES_ON_THE_RIGHT = 1;
    private static final int VOLUME_MARGIN = 1;

    /**
     * fitTextBounds never shrinks below this point size. Text that still does not fit is handled
     * by drawCell's overflow branch.
     */
    private int minFontSize = 10;

    public PriceCellRenderer(int pricesSide)
    {
        this.pricesSide = pricesSide;
    }

    @Override
    public void paint(Graphics graphics)
    {
        Graphics2D g2 = (Graphics2D) graphics;
        g2.setFont(getFont());
        // Passing the cached Dimension lets Component.getSize fill that object instead of
        // allocating a new one for each cell.
        this.cachedSize = getSize(cachedSize);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        String priceText = null;
        Rectangle volumeRect = new Rectangle(0, 0, cachedSize.width, cachedSize.height);
        Rectangle priceRect = null;
        if (this.price == null)
        {
            graphics.setColor(this.unselectedBackground);
            graphics.fillRect(0, 0, cachedSize.width, cachedSize.height);
            return;
        }
        String volumeText = Integer.toString(this.price.getVolume());
        if (this.price.getLinkedPrice() != null)
        {
            // A price appears only when the level has a linked price. Otherwise volumeRect keeps
            // the full cell width.
            priceText = this.price.getPriceText();
        }
        if (priceText != null)
        {
            if (this.pricesSide == PriceCellRenderer.PRICES_ON_THE_RIGHT)
            {
                volumeRect.width = cachedSize.width / 2;
                priceRect = new Rectangle(cachedSize.width / 2, 0, cachedSize.width / 2, cachedSize.height);
            }
            else
            {
                // With prices on the left, volume takes the right half. For a width of 80,
                // volumeRect becomes x=40, width=40, and priceRect covers x=0..39.
                volumeRect.width = volumeRect.x = cachedSize.width / 2;
                priceRect = new Rectangle(0, 0, cachedSize.width / 2, cachedSize.height);
            }
        }
        if (this.price.getVolume() == 0)
        {
            // A zero volume becomes null, so drawCell fills the background and draws no text.
            volumeText = null;
        }
        if (this.price.isFlagged() && (volumeText != null))
        {
            // A flagged level with zero volume keeps its blank volume text.
            volumeText += "*";
        }
        if (priceRect == null)
        {
            drawCell(g2, volumeRect, volumeText, getBackground(), getForeground(), false);
            // Stores the font left on g2, which may be shrunk by fitTextBounds, as the renderer's
            // own font.
            super.setFont(g2.getFont());
        }
        else
        {
            Font font = g2.getFont();
            if (priceText.length() == 0)
            {
                // TextLayout rejects an empty string, so an empty price becomes null. Its white
                // background is still filled.
                priceText = null;
            }
            drawCell(g2, priceRect, priceText, Color.WHITE, Color.BLACK, false);
            // Restores the unshrunk font so the volume is not drawn in a size chosen for the
            // price.
            g2.setFont(font);
            // Only the volume gets the striped overflow fill. The price instead right-aligns when
            // it cannot fit.
            drawCell(g2, volumeRect, volumeText, getBackground(), getForeground(), true);
        }
        if (this.price.isHighlighted())
        {
            if (this.price.isEnabled())
            {
                g2.setColor(Color.yellow);
                g2.fillArc((cachedSize.width / 2) - 4, (cachedSize.height / 2) - 4, 8, 8, 0, 360);
                g2.setColor(Color.black);
                g2.drawArc((cachedSize.width / 2) - 4, (cachedSize.height / 2) - 4, 8, 8, 0, 360);
            }
            else
            {
                g2.setColor(Color.white);
                g2.setStroke(new BasicStroke(5));
                // The white 5-pixel cross is drawn first, so the 3-pixel red cross on top keeps a
                // white border. The stroke is not reset afterwards.
                g2.drawLine((cachedSize.width / 2) - 4, (cachedSize.height / 2) - 4, (cachedSize.width / 2) + 4, (cachedSize.height / 2) + 4);
                g2.drawLine((cachedSize.width / 2) + 4, (cachedSize.height / 2) - 4, (cachedSize.width / 2) - 4, (cachedSize.height / 2) + 4);
                g2.setColor(Color.red);
                g2.setStroke(new BasicStroke(3));
                g2.drawLine((cachedSize.width / 2) - 4, (cachedSize.height / 2) - 4, (cachedSize.width / 2) + 4, (cachedSize.height / 2) + 4);
                g2.drawLine((cachedSize.width / 2) + 4, (cachedSize.height / 2) - 4, (cachedSize.width / 2) - 4, (cachedSize.height / 2) + 4);
            }
        }

    }

    @Override
    public Color getBackground()
    {
        // Only active levels get a special colour. The checks run in order bid, offer, last, so a
        // level with both bid and offer visible gets the bid colour.
        if ((this.price != null) && this.price.isActive())
        {
            if (this.price.isBidVisible())
            {
                return RflrTool.OVER_PRICE_BACKGROUND.getColor();
            }
            else if (this.price.isOfferVisible())
            {
                return RflrTool.UNDER_PRICE_BACKGROUND.getColor();
            }
            else if (this.price.isLastVisible())
            {
                return RflrTool.NARIYUKI_BACKGROUND.getColor();
            }
        }
        return super.getBackground();
    }

    private void drawCell(Graphics2D g2, Rectangle rect, String text, Color background, Color foreground,
                          boolean gradient)
    {
        Rectangle2D textBounds;
        int x;
        int y;
        g2.setPaint(background);
        g2.fillRect(rect.x, rect.y, rect.width, rect.height);
        g2.setPaint(foreground);
        if (text != null)
        {
            textBounds = fitTextBounds(this.getFont(), text, rect.width, rect.height, g2);
            // Centres the text. For a 40x20 rect with text bounds of 30x10, x = rect.x+5 and the
            // baseline is y = rect.y+15.
            x = rect.x + ((rect.width - textBounds.getBounds().width) / 2);
            y = rect.y + ((rect.height + textBounds.getBounds().height) / 2);
            // Reached only when even the minimum font is wider than the rect. The fit test uses
            // width-2 but this check uses the full width.
            if (textBounds.getWidth() > rect.getWidth())
            {
                if (gradient)
                {
                    // A cyclic gradient from y=0 to y=3 gives thin yellow/black stripes in place
                    // of unreadable digits.
                    g2.setPaint(new GradientPaint(0, 0, Color.YELLOW, 0, 3, Color.BLACK, true));
                    g2.fillRect(rect.x, rect.y, rect.width, rect.height);
                    return;
                }
                else
                {
                    // Right-aligns so the trailing characters stay visible. For a width of 40 and
                    // text 50 wide, x = rect.x-10.
                    x = rect.x + rect.width - textBounds.getBounds().width;
                }
            }
            g2.drawString(text, x, y);
        }
    }

    @Override
    protected void configureCell(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                 int row, int column)
    {
        super.configureCell(table, value, isSelected, hasFocus, row, column);
    }

    /**
     * paint and getBackground both read the value stored here.
     */
    @Override
    protected void setValue(Object value)
    {
        if (value instanceof LadderCellValue)
        {
            // A value of any other type clears the previous value.
            this.price = (LadderCellValue) value;
        }
        else
        {
            this.price = null;
        }
    }

    /**
     * Shrinks the font until the text fits the given area, but not below the minimum size.
     * The graphics font is switched to the shrunk font when one was needed.
     */
    private Rectangle2D fitTextBounds(Font font, String text, int width, int height, Graphics2D g2)
    {
        FontRenderContext frc;
        int style;
        int size;
        Font derived;
        Rectangle2D bounds;

        // Starts from the size of the passed font. drawCell passes the renderer's font, not the
        // font currently on g2.
        size = font.getSize();
        derived = font;
        frc = g2.getFontRenderContext();
        TextLayout layout = new TextLayout(text, derived, frc);
        bounds = layout.getBounds();
        // Shrinks one point at a time while the text exceeds the area less 2 pixels. For a 14pt
        // font that first fits at 12pt, the loop runs twice. A font already at or below
        // minFontSize is never shrunk.
        while (((bounds.getHeight() > height - 2) || (bounds.getWidth() > width - 2)) && (size > this.minFontSize))
        {
            style = font.getStyle();
            derived = font.deriveFont(style, --size);
            layout = new TextLayout(text, derived, frc);
            bounds = layout.getBounds();
        }
        // g2 is changed only when a smaller font was derived, and the caller is responsible for
        // restoring it.
        if (font != derived)
        {
            g2.setFont(derived);
        }
        // These may still exceed the area when minFontSize stopped the loop.
        return bounds;
    }

    /**
     * Sets the font that fitTextBounds shrinks from for later cells.
     */
    public void applyFont(Font font)
    {
        super.setFont(font);
    }

    /**
     * Accepts the PRICES_ON_THE_* constants. Any value other than PRICES_ON_THE_RIGHT puts prices
     * on the left half.
     */
    public void setLastX(int pricesSide)
    {
        this.pricesSide = pricesSide;
    }
}
