/*
 * Paints price ladder cells. configureCell derives colours from selection and LadderCell flags and
 * keeps the cell and a selection marker in fields, and setValue turns the cell into the displayed
 * text, a nariyuki symbol or the price. paintComponent then takes one of three paths. A fractional
 * quote from the inherited quote field is drawn as a whole part beside a smaller fraction. A cell
 * with text gets a background and foreground from priority chains, with the last traded quantity
 * on the left for the last price, and an empty cell is filled with the grid colour; fonts shrink
 * step by step until text fits.
 */
package com.peltalor.tools.reflector.render;

import com.peltalor.api.FractionalPrice;
import com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer;
import com.peltalor.generalgui.ui.settings.GUIDisplaySettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.tools.reflector.RflrTool;
import com.peltalor.tools.reflector.model.LadderCell;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.util.ResourceBundle;

import javax.swing.JTable;
import javax.swing.SwingConstants;

@SuppressWarnings({ "serial" })
public class PriceRenderer extends PriceTableCellRenderer
{
    // Source of the nariyuki symbol text used by setValue.
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    // Floor for fitFont; fitFontPair uses its own floor of 4.
    private static final int minimumFontSize = 10;

    // Filled in place by getSize and getBounds on each paint, so no new objects are made.
    private final Dimension sizeCache = new Dimension();
    private final Rectangle boundsCache = new Rectangle();

    private static final int PRICE_MARGIN = 2;
    // Inset of the last quantity from the left edge; it also puts the price baseline 2 pixels
    // below the quantity baseline.
    private static final int LAST_PRICE_OFFSET = 2;

    // Built once and reused until clearGradient, whereas priceGradient is rebuilt on every paint
    // of a tick-marked last price.
    private GradientPaint lastGradient;
    private GradientPaint priceGradient;
    // Font for last-price text; setCustomFont makes it bold, and each paint of a last price
    // replaces it with the fitted font.
    private Font customFont;

    private LadderCell price;

    // Non-null only while the cell is selected; the paint helpers use it as the selection flag.
    private Color selectionColor;

    // Read once per renderer, while drawOrderCounts fetches the display settings again on each
    // call.
    private GUIDisplaySettings displaySettings = GUISettings.getDisplaySettings();

    @Override
    protected void configureCell(JTable j, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
        Color foreground;
        Color background;

        // Selection colours win over all flag-based colours below.
        if (isSelected) {
            foreground = j.getSelectionForeground();
            background = j.getSelectionBackground();
            selectionColor = foreground;
        } else {
            if (value instanceof LadderCell && ((LadderCell) value).isMarked()) {
                foreground = (unselectedForeground != null) ? unselectedForeground : j.getForeground();
                background = RflrTool.MARKED_PRICE_BACKGROUND.getColor();
            } else {
                foreground = (unselectedForeground != null) ? unselectedForeground : j.getForeground();
                background = (unselectedBackground != null) ? unselectedBackground : j.getBackground();
            }
            selectionColor = null;
        }

        // Later checks overwrite earlier ones, so a cell that is both last and best bid gets the
        // best-bid colour, and best offer beats both; non-cell values leave price holding the
        // previous cell.
        if (value instanceof LadderCell) {
            price = (LadderCell) value;
            if (price.isLast() && !isSelected) {
                foreground = RflrTool.PRICE_LAST_FOREGROUND.getColor();
            }

            if (!isSelected && price.isBestBid()) {
                foreground = RflrTool.BEST_BID_FOREGROUND.getColor();
            }

            if (!isSelected && price.isBestOffer()) {
                foreground = RflrTool.BEST_OFFER_FOREGROUND.getColor();
            }
        }

        // Compares references, so each setter runs only when a different Color object is chosen.
        if (foreground != this.getForeground()) {
            setForeground(foreground);
        }
        if (background != this.getBackground()) {
            setBackground(background);
        }
    }

    // Priority order: best bid, best offer, last, outside limit, outside, inside, then up tick,
    // down tick and the normal colour.
    private void applyForeground(Graphics2D g2d) {
        if (selectionColor != null) {
            g2d.setPaint(getForeground());
            return;
        }

        if (price != null && price.isBestBid()) {
            g2d.setPaint(RflrTool.BEST_BID_FOREGROUND.getColor());

        } else if (price != null && price.isBestOffer()) {
            g2d.setPaint(RflrTool.BEST_OFFER_FOREGROUND.getColor());

        } else if (price != null && price.isLast()) {
            g2d.setPaint(RflrTool.PRICE_LAST_FOREGROUND.getColor());

        } else if (price != null && (price.isOutsideLimitLow() || price.isOutsideLimitHigh())) {
            g2d.setPaint(RflrTool.PRICE_OUTSIDE_LIMIT_FOREGROUND.getColor());

        } else if (price != null && (price.isOutsideLow() || price.isOutsideHigh())) {
            g2d.setPaint(RflrTool.PRICE_OUTSIDE_FOREGROUND.getColor());

        } else if (price != null && price.isInside()) {
            g2d.setPaint(RflrTool.PRICE_INSIDE_FOREGROUND.getColor());

        } else
        if (price.isUpTick()) {
            g2d.setPaint(displaySettings.getColorScheme(7));
        } else if (price.isDownTick()) {
            g2d.setPaint(displaySettings.getColorScheme(19));
        } else {
            g2d.setPaint(RflrTool.PRICE_NORMAL_FOREGROUND.getColor());
        }
    }

    // Selected cells use the component background, which configureCell set to the table selection
    // colour.
    private void applyBackground(Graphics2D g2d) {
        if (selectionColor != null) {
            g2d.setPaint(getBackground());
        } else if (price != null && price.isMarked()) {
            if (price.isLast()) {
                // Cyclic diagonal gradient between the marked and last colours over 10 pixels,
                // created on first use.
                if (lastGradient == null) {
                    lastGradient = new GradientPaint(0, 0, RflrTool.MARKED_PRICE_BACKGROUND.getColor(), 10, 10,
                                                     RflrTool.PRICE_LAST_BACKGROUND.getColor(), true);
                }
                g2d.setPaint(lastGradient);
            } else {
                g2d.setPaint(RflrTool.MARKED_PRICE_BACKGROUND.getColor());
            }

        } else if (price != null) {
            // The state colour is set first and then overwritten in turn by tick and last-price
            // colours, so the last match decides; a cell with both tick flags gets the down-tick
            // colour.
            applyStateBackground(g2d);

            if (price.isUpTick()) {
                g2d.setPaint(displaySettings.getColorScheme(6));
            }
            if (price.isDownTick()) {
                g2d.setPaint(displaySettings.getColorScheme(18));
            }

            if (price.isLast()) {
                if (!price.isTickMarked()) {
                    g2d.setPaint(RflrTool.PRICE_LAST_BACKGROUND.getColor());
                } else {
                    // The gradient starts from the up-tick colour only when isUpTick is true,
                    // otherwise from the down-tick colour.
                    priceGradient =
                                  new GradientPaint(0, 0, price.isUpTick() ? displaySettings.getColorScheme(6)
                                                          : displaySettings.getColorScheme(18), 10, 10,
                                                    RflrTool.PRICE_LAST_BACKGROUND.getColor(), true);
                    g2d.setPaint(priceGradient);
                }

            }
        } else
        {
            applyStateBackground(g2d);
        }
    }

    // First match wins: over, under, reference, nariyuki, last, white, outside low or high,
    // inside, outside limit, else normal.
    private void applyStateBackground(Graphics2D g2d) {

        if (price != null && price.isOverPrice()) {
            g2d.setPaint(RflrTool.OVER_PRICE_BACKGROUND.getColor());

        } else if (price != null && price.isUnderPrice()) {
            g2d.setPaint(RflrTool.UNDER_PRICE_BACKGROUND.getColor());

        } else if (price != null && price.isReferencePrice()) {
            g2d.setPaint(RflrTool.REFERENCE_PRICE_BACKGROUND.getColor());

        } else if (price != null && price.isNariyuki()) {
            g2d.setPaint(RflrTool.NARIYUKI_BACKGROUND.getColor());

        } else if (price != null && price.isLast()) {
            g2d.setPaint(RflrTool.PRICE_LAST_BACKGROUND.getColor());

        } else if (price != null && price.isWhiteBackground()) {
            g2d.setPaint(Color.WHITE);

        } else if (price != null && price.isOutsideLow()) {
            g2d.setPaint(RflrTool.PRICE_OUTSIDE_BACKGROUND.getColor());

        } else if (price != null && price.isOutsideHigh()) {
            g2d.setPaint(RflrTool.PRICE_OUTSIDE_BACKGROUND.getColor());

        } else if (price != null && price.isInside()) {
            g2d.setPaint(RflrTool.PRICE_INSIDE_BACKGROUND.getColor());

        } else if (price != null && (price.isOutsideLimitLow() || price.isOutsideLimitHigh())) {
            g2d.setPaint(RflrTool.PRICE_OUTSIDE_LIMIT_BACKGROUND.getColor());

        } else {
            g2d.setPaint(RflrTool.PRICE_NORMAL_BACKGROUND.getColor());
        }
    }

    @Override
    public void paintComponent(Graphics g) {

        // resolve the direction-dependent alignments against the component orientation
        if (horizontalAlignment == 10) {
            horizontalAlignment = isLeftToRight ? SwingConstants.LEFT : SwingConstants.RIGHT;
        } else if (horizontalAlignment == 11) {
            horizontalAlignment = isLeftToRight ? SwingConstants.RIGHT : SwingConstants.LEFT;
        }

        final Dimension size = getSize(sizeCache);
        final Rectangle bounds = getBounds(boundsCache);
        Graphics2D g2d = (Graphics2D) g;
        int x, y;

        final int originalAlign = horizontalAlignment;

        // A non-null quote takes precedence over any text, and that path paints no background.
        if (quote != null) {
            drawOrderCounts(g2d);

        } else if (getText() != null && getText().length() > 0) {
            String current = getText();
            int xlast = 0, ylast = 0;
            String last = null;

            if (price.isLast()) {
                last = Integer.toString(price.getLastQuantity());

                // Fitting quantity and price together shrinks the price font until both fit on one
                // line.
                final String at = last + " " + current;

                g.setFont(getPriceFont());

                Rectangle2D textBounds = fitFont(getPriceFont(), at, bounds.width, bounds.height, g2d);

                // Keeps the fitted font, so getPriceFont and later paints start from this size
                // until applyFont or setCustomFont resets it.
                customFont = g.getFont();

                xlast = LAST_PRICE_OFFSET;
                // With height 20 and a fitted text height of 10, the quantity baseline is (20 +
                // 10) / 2 + 2 - 2 = 15 and the price baseline below is 17.
                ylast = (int) ((size.getHeight() + textBounds.getHeight()) / 2.0) + PRICE_MARGIN -
                        LAST_PRICE_OFFSET;

                // If both cannot fit even at the minimum size, the quantity is dropped and only
                // the price is drawn.
                if (textBounds.getWidth() > bounds.width) {
                    last = null;
                }

                // Fitted again for the price alone, starting from the kept font, then
                // right-aligned 2 pixels from the edge.
                textBounds = fitFont(getPriceFont(), current, bounds.width, bounds.height, g2d);

                x = (int) (size.getWidth() - PRICE_MARGIN - textBounds.getWidth());
                y = ylast + 2 * LAST_PRICE_OFFSET - PRICE_MARGIN;
            } else {
                // Non-last prices fit from the component font, and the fitted size is stored back
                // as that font.
                Rectangle2D textBounds = fitFont(getFont(), current, bounds.width, bounds.height, g2d);

                super.setFont(g.getFont());

                x = (int) ((size.getWidth() - textBounds.getWidth()) / 2);
                y = (int) ((size.getHeight() + textBounds.getHeight()) / 2) + PRICE_MARGIN;

                // Text that still overflows is right-aligned with a 2-pixel margin, cutting off
                // its start.
                if (textBounds.getWidth() > bounds.width) {
                    x = bounds.width - textBounds.getBounds().width - PRICE_MARGIN;
                }
            }
            // The fill precedes the foreground paint and text, since it would otherwise cover the
            // text.
            applyBackground(g2d);
            g.fillRect(0, 0, size.width, size.height);
            applyForeground(g2d);

            g2d.drawString(current, x, y);

            if (last != null) {
                g2d.drawString(last, xlast, ylast);
            }
        } else {
            g2d.setPaint(RflrTool.GRID_COLOR.getColor());
            g.fillRect(0, 0, size.width, size.height);
        }
        horizontalAlignment = originalAlign;
    }

    private Rectangle2D fitFont(final Font font, final String text, final int width, final int height,
                                final Graphics2D g2d) {
        int newFontSize = font.getSize();
        Font fitFont = font;
        FontRenderContext frc = g2d.getFontRenderContext();
        Rectangle2D bounds = new TextLayout(text, fitFont, frc).getBounds();
        // Leaves 2 pixels on each side: 16-point text 60 pixels wide in a 60-pixel cell must fit
        // in 56, so sizes 15, 14 and down to 10 are tried.
        while ((bounds.getHeight() > height - 2 * PRICE_MARGIN || bounds.getWidth() > width - 2 * PRICE_MARGIN) &&
               newFontSize > minimumFontSize) {
            --newFontSize;
            fitFont = font.deriveFont(font.getStyle(), newFontSize);
            bounds = new TextLayout(text, fitFont, frc).getBounds();
        }
        if (font != fitFont) {
            g2d.setFont(fitFont);
        }
        return bounds;
    }

    // fits the main text together with a second text drawn at three quarters of the font size
    private Rectangle2D[] fitFontPair(final Font font, final String text, String amp, final int width, final int height,
                                      final Graphics2D g2d) {
        int newFontSize = font.getSize();
        Font fitFont = font;
        // The second text is measured at three quarters of each trial size, for example 12 points
        // beside 16.
        Font ampFont = fitFont.deriveFont(fitFont.getSize() * 3 / 4.0f);

        // TextLayout rejects an empty string, so an empty fraction is measured as a bar; the
        // caller's string stays empty.
        if (amp.length() == 0) {
            amp = "|";
        }

        FontRenderContext frc = g2d.getFontRenderContext();
        TextLayout textLayout = new TextLayout(text, fitFont, frc);
        TextLayout ampLayout = new TextLayout(amp, ampFont, frc);
        Rectangle2D bounds1 = textLayout.getBounds();
        Rectangle2D bounds2 = ampLayout.getBounds();
        // Fits when the main height fits and both widths plus a 4-pixel gap stay within the width
        // less 4; shrinking can go down to 4 points.
        while ((bounds1.getHeight() > height - 2 * PRICE_MARGIN ||
                bounds1.getWidth() + bounds2.getWidth() + 2 * PRICE_MARGIN > width - 2 * PRICE_MARGIN) &&
               newFontSize > 4) {
            --newFontSize;
            fitFont = font.deriveFont(font.getStyle(), newFontSize);
            ampFont = fitFont.deriveFont(newFontSize * 3 / 4.0f);
            textLayout = new TextLayout(text, fitFont, frc);
            ampLayout = new TextLayout(amp, ampFont, frc);
            bounds1 = textLayout.getBounds();
            bounds2 = ampLayout.getBounds();
        }
        // Only the main font is set on g2d; drawOrderCounts derives the three-quarter font from
        // it.
        if (font != fitFont) {
            g2d.setFont(fitFont);
        }
        return new Rectangle2D[] { bounds1, bounds2 };
    }

    // Falls back to the component font until a custom font is set or a last price has been
    // painted.
    public Font getPriceFont() {
        if (customFont == null) {
            customFont = getFont();
        }
        return customFont;
    }

    private void drawOrderCounts(Graphics2D g2d) {
        cachedSize = getSize(cachedSize);

        final Font originalFont = getFont();
        Font amperFont;

        final boolean negative = quote.isNegative();
        final boolean lcd = GUISettings.getDisplaySettings().isDisplayLcdPrices();

        // The quote must be a FractionalPrice for this cast.
        final FractionalPrice fraction = (FractionalPrice) quote;
        String one = String.valueOf(fraction.getWholeNumber());

        final StringBuffer buffer = new StringBuffer();

        if(negative) buffer.append("-");
        buffer.append(one);
        one = buffer.toString();

        buffer.setLength(0);
        // A zero numerator gives an empty fraction, so only the whole number shows; with LCD
        // display on, the LCD numerator and denominator are used.
        if (fraction.getNumerator() != 0) {
            String two = String.valueOf(lcd ? fraction.getLCDNumerator() : fraction.getNumerator());
            String three = String.valueOf(lcd ? fraction.getLCDDenominator() : fraction.getDenominator());
            buffer.append(two);
            buffer.append("/");
            buffer.append(three);
        }
        String amp = buffer.toString();

        Rectangle2D[] twinBounds = fitFontPair(originalFont, one, amp, cachedSize.width, cachedSize.height, g2d);
        Rectangle2D bounds1 = twinBounds[0];
        Rectangle2D bounds2 = twinBounds[1];

        // The pair is centred as a unit: whole-part width, a 4-pixel gap, then fraction width.
        int len = (int) bounds1.getWidth() + (int) bounds2.getWidth() + PRICE_MARGIN * 2;
        int x = (cachedSize.width - len) / 2;
        int y1 = (int) ((cachedSize.height + bounds1.getHeight()) / 2.0) + PRICE_MARGIN;

        g2d.setColor(getForeground());
        g2d.drawString(one, x, y1);

        // The fitted main font becomes the component font, so the next call starts fitting from
        // it.
        super.setFont(g2d.getFont());

        // The fraction baseline sits half the main height above the main one, but never above the
        // fraction height plus margin; a 20-pixel cell and 12-pixel main height give y1 18 and y2
        // 12 unless the fraction is taller than 10.
        int y2 = Math.max((int) bounds2.getHeight() + PRICE_MARGIN, y1 - (int) (bounds1.getHeight() / 2));

        amperFont = g2d.getFont();
        g2d.setFont(amperFont.deriveFont(amperFont.getSize() * 3 / 4.0f));

        g2d.drawString(amp, x + (int) bounds1.getWidth() + PRICE_MARGIN * 2, y2);
    }

    @Override
    protected int getDefaultAlignment() {
        // Returns 11, which paintComponent resolves to RIGHT for left-to-right orientation and
        // LEFT otherwise.
        return 11;
    }

    @Override
    protected void setValue(Object value) {
        if (value instanceof LadderCell) {
            LadderCell cell = (LadderCell) value;
            // The symbol replaces the price only when the cell is nariyuki and asks for the
            // symbol; other values pass null to the superclass.
            if (cell.showNariyukiSymbol() && cell.isNariyuki()) {
                super.setValue(bundle.getString("ReflectorNariyukiSymbol"));
            } else {
                super.setValue(cell.getPrice());
            }
        } else {
            super.setValue(null);
        }
    }

    public void setCustomFont(Font font) {
        // The derived font is bold, whatever the style of the given font.
        customFont = font.deriveFont(Font.BOLD);
    }

    // The bold variant serves last-price text, while the font as given serves other prices and
    // quotes.
    public void applyFont(Font font) {
        setCustomFont(font);
        super.setFont(font);
    }

    // Makes the next paint rebuild the marked last-price gradient from the current colours.
    public void clearGradient() {
        lastGradient = null;
    }

}
