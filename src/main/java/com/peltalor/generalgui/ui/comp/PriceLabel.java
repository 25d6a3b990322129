/*
 * Displays a Price in a JLabel, either as plain text or split at the first space of the formatted
 * string. In the split form, the part before the space is drawn in the label font and the rest in
 * a font three quarters that size. The formatting flags are static and shared by every label. Each
 * instance registers a "NumbersGroup" listener when it is constructed, which refreshes the flags
 * and re-formats its stored price; `dispose` removes that listener. `paintPrice` lets a caller
 * draw the label into given bounds on any Graphics. Firm prices get "*" appended.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.Price;
import com.peltalor.generalgui.plaf.pats.PatPriceLabelUI;
import com.peltalor.generalgui.ui.settings.GUIDisplaySettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.util.Disposable;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.JLabel;

public class PriceLabel extends JLabel implements Disposable, PropertyChangeListener {

    protected static final String IMPLIED_PRICE = "*";
    /**
     * Computed once from the default locale, not from the component's own orientation. It maps
     * LEADING and TRAILING to LEFT or RIGHT when the label paints itself.
     */
    protected static final boolean isLeftToRight = ComponentOrientation.getOrientation(Locale.getDefault()).isLeftToRight();
    private static final GUIDisplaySettings displaySettings = GUISettings.getDisplaySettings();
    private static final Insets NO_INSETS = new Insets(0, 0, 0, 0);

    /**
     * These flags are shared by all labels. Any label's listener updates them for every instance,
     * and each label re-formats through its own listener.
     */
    private static boolean fractionalPricesRqd = displaySettings.isDisplayFractionalPrices();
    private static boolean lcdFractionPricesRqd = displaySettings.isDisplayLcdPrices();

    private String wholeNumberPart;
    private String fractionalPart;
    private String formattedPrice;
    private Price price;
    private int ticksPerPoint;
    /**
     * Null until `paintPrice` runs. From then on, `paintComponent` uses these insets in place of
     * `getInsets()`.
     */
    private Insets paintInsets;
    /**
     * Reused by `getSize(Dimension)` on every paint, so no new Dimension is allocated.
     */
    private Dimension size = new Dimension();

    public PriceLabel() {
        this("", null, JLabel.LEADING);
    }

    public PriceLabel(Icon image) {
        this(null, image, JLabel.CENTER);
    }

    public PriceLabel(Icon image, int horizontalAlignment) {
        this(null, image, horizontalAlignment);
    }

    public PriceLabel(String text) {
        this(text, null, JLabel.LEADING);
    }

    public PriceLabel(String text, int horizontalAlignment) {
        this(text, null, horizontalAlignment);
    }

    public PriceLabel(String text, Icon icon, int horizontalAlignment) {
        super(text, icon, horizontalAlignment);
        // The listener stays registered until `dispose` is called.
        GUISettings.getSettings().addNamedChangeListener("NumbersGroup", this);
        setUI(PatPriceLabelUI.INSTANCE);
    }

    public void setPrice(Price price, int ticksPerPoint) {
        setPrice(price, ticksPerPoint, "");
    }

    public void setPrice(String formattedPrice) {
        setPrice(null, 0, formattedPrice);
    }

    private void setPrice(Price price, int ticksPerPoint, String formattedPrice) {
        this.price = price;
        this.ticksPerPoint = ticksPerPoint;

        // With no price, the caller's text is shown as it is, with "" for null. The fractional
        // part is cleared, so normal JLabel painting is used.
        if (price == null) {
            fractionalPart = null;
            this.formattedPrice = formattedPrice;

            if (this.formattedPrice == null) {
                setText("");
            } else {
                setText(this.formattedPrice);
            }

        } else {
            String priceString = price.getStringValue(fractionalPricesRqd, lcdFractionPricesRqd);

            if (price.isFirm()) {
                priceString += IMPLIED_PRICE;
            }

            // Splitting at the first space gives "101" and " 3/8" for "101 3/8"; the fractional
            // part keeps its leading space. With no space, only the fractional part is cleared, so
            // split painting is skipped.
            int spaceIndex = priceString.indexOf(" ");

            if (spaceIndex != -1) {
                wholeNumberPart = priceString.substring(0, spaceIndex);
                fractionalPart = priceString.substring(spaceIndex);

            } else {
                fractionalPart = null;
            }

            setText(priceString);
        }
    }

    public Price getPrice() {
        return price;
    }

    @Override
    public void paintComponent(Graphics g) {
        // Unsplit text is painted by the installed UI.
        if (fractionalPart == null) {
            super.paintComponent(g);

        } else {
            Dimension size = getSize(this.size);

            if (isOpaque()) {
                g.setColor(getBackground());
                g.fillRect(0, 0, size.width, size.height);
            }

            Font font = getFont();
            FontMetrics metrics = g.getFontMetrics(font);
            // The fraction font is three quarters of the label font: a 12-point font gives 9.0.
            Font fractionFont = font.deriveFont((float) (font.getSize() * 3) / 4);
            FontMetrics fractionMetrics = g.getFontMetrics(fractionFont);
            int alignment = getHorizontalAlignment();

            // LEADING and TRAILING are resolved here so that the switch below needs only the RIGHT
            // and CENTER cases.
            if (alignment == LEADING) {
                alignment = isLeftToRight ? LEFT : RIGHT;

            } else if (alignment == TRAILING) {
                alignment = isLeftToRight ? RIGHT : LEFT;
            }

            int wholeNumberLength = metrics.stringWidth(wholeNumberPart);
            int spaceLength = fractionMetrics.stringWidth(" ");
            int fractionalPartLength = fractionMetrics.stringWidth(fractionalPart);
            int totalLength = wholeNumberLength + spaceLength + fractionalPartLength;
            Insets insets = paintInsets == null ? getInsets() : paintInsets;
            int wholeNumberX;

            switch (alignment) {
            case RIGHT:
                // Right alignment honours the right inset. Centering ignores insets, and the
                // default case covers LEFT.
                wholeNumberX = size.width - insets.right - totalLength;
                break;

            case CENTER:
                wholeNumberX = (size.width - totalLength) / 2;
                break;

            default:
                wholeNumberX = insets.left;
                break;
            }

            // The main line is centred vertically. For a height of 20, a font height of 14 and an
            // ascent of 11, the baseline is 3 + 11 = 14.
            int y = (size.height - metrics.getHeight()) / 2 + metrics.getAscent();

            // When the text is wider than the label, it is right-aligned with 3 extra pixels, so
            // any clipping happens on the left. For a width of 50, a right inset of 2 and a text
            // length of 60, x is -15.
            if (totalLength > size.width) {
                wholeNumberX = size.width - insets.right - totalLength - 3;
            }

            Color color = getForeground();

            if (color != g.getColor()) {
                g.setColor(color);
            }

            if (font != g.getFont()) {
                g.setFont(font);
            }

            g.drawString(wholeNumberPart, wholeNumberX, y);
            int fractionalPartX = wholeNumberX + wholeNumberLength;
            // Lines up the tops of the two fonts, then moves the smaller text down by 1 pixel.
            int fractionalPartY = y - metrics.getAscent() + fractionMetrics.getAscent() + 1;
            g.setFont(fractionFont);
            g.drawString(" ", fractionalPartX, fractionalPartY);
            g.drawString(fractionalPart, fractionalPartX + spaceLength, fractionalPartY);

            // When the text overflows, a 3-pixel cyclic black-to-yellow gradient border is drawn
            // around the label.
            if (totalLength > getWidth()) {
                GradientPaint paint = new GradientPaint(0.0F, 0.0F, Color.BLACK, getWidth() / 10, getHeight() / 10, Color.YELLOW, true);
                Graphics2D g2D = (Graphics2D) g;
                g2D.setPaint(paint);
                g2D.setStroke(new BasicStroke(3.0F));
                g2D.drawRect(0,0,getWidth()-1,getHeight()-1);
            }
        }
    }

    /**
     * This call changes the label's own alignment, insets, font, foreground and opacity, and those
     * changes persist. Layout still uses the label's current size; `bounds` only sets the clip and
     * the offset.
     */
    public void paintPrice(Graphics g, Rectangle bounds, Insets margin, int halign) {
        setHorizontalAlignment(halign);
        paintInsets = margin == null ? NO_INSETS : margin;
        // Replaces any clip already set on the Graphics.
        g.setClip(bounds);
        Font font = g.getFont();

        if (font != null) {
            setFont(font);
        }

        Color color = g.getColor();

        if (color != null) {
            setForeground(color);
        }

        setOpaque(false);
        // Translating makes `paintComponent` draw at the bounds' origin; the second translate
        // restores the Graphics.
        g.translate(bounds.x, bounds.y);
        paintComponent(g);
        g.translate(-bounds.x, -bounds.y);
    }

    @Override
    public void dispose() {
        // Removes the listener added in the constructor.
        GUISettings.getSettings().removeNamedChangeListener("NumbersGroup", this);
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        if (event.getPropertyName().equals("NumbersGroup")) {
            fractionalPricesRqd = displaySettings.isDisplayFractionalPrices();
            lcdFractionPricesRqd = displaySettings.isDisplayLcdPrices();
            // Re-formats from the stored price, tick count and formatted text using the refreshed
            // flags.
            setPrice(price, ticksPerPoint, formattedPrice);
            repaint();
        }
    }

    public boolean isTooSmall(int width) {
        // Measures with `getGraphics()`, so the label must be displayable when this is called.
        return isTooSmall(getGraphics(), width);
    }

    private boolean isTooSmall(Graphics g, int width) {
        Font font = getFont();
        FontMetrics metrics = g.getFontMetrics(font);
        FontMetrics fractionMetrics = g.getFontMetrics(font.deriveFont((float) (font.getSize() * 3) / 4));
        int labelWidth = 1000000;

        // The split width excludes insets, while the plain-text width includes the left and right
        // insets.
        if (fractionalPart != null) {
            labelWidth = metrics.stringWidth(wholeNumberPart) + fractionMetrics.stringWidth(" ") + fractionMetrics.stringWidth(fractionalPart);

        } else {
            labelWidth = metrics.stringWidth(getText()) + getInsets().left + getInsets().right;
        }

        return labelWidth > width;
    }
}
