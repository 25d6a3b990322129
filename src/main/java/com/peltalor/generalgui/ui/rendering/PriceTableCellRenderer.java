/*
 * Renders price cells in a table. setValue normalises the value into either plain text or a stored
 * quote. In two-line mode, odd rows show a volume instead of a price. Plain text gets a "*" suffix
 * for firm prices or a "?" suffix for indicative ones. When fractional display is on and the value
 * is not a PriceQuote, the value is stored in quote, and paintComponent then draws the whole part
 * in the cell font and the fraction and indicator in a font three quarters that size. Both paint
 * paths finish by drawing a gradient border when the content is wider than the cell.
 */
package com.peltalor.generalgui.ui.rendering;

import com.peltalor.api.PriceQuote;
import com.peltalor.api.MarketDepth;
import com.peltalor.api.Price;
import com.peltalor.api.common.QuoteEntry;
import com.peltalor.generalgui.ui.settings.GUIDisplaySettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.tree.BaseTreeCellRenderer;
import com.peltalor.util.Utils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.geom.Rectangle2D;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;

/*
 * Table cell renderer for prices. Fractional prices are drawn with
 * the fraction part in a smaller font.
 */
public class PriceTableCellRenderer extends BaseTreeCellRenderer {

    
    protected static final String IMPLIED_PRICE = "*";
    protected static final String INDICATIVE_PRICE = "?";
    /**
     * Holds the row last passed to configureCell, so setValue can tell the volume rows of a
     * two-line layout.
     */
    protected int rowIndex;
    /**
     * Non-null only when paintComponent should draw the split price itself; setValue resets it for
     * every cell.
     */
    protected MarketDepth quote;
    protected boolean twoLine;
    
    private final Insets emptyInsets = new Insets(0,0,0,0);
    
    /**
     * Lazily created shared instances; the single-line one is built on the first call to
     * getSingleLineInstance.
     */
    private static PriceTableCellRenderer singleLineInstance, twoLineInstance;
    
    
    public static final PriceTableCellRenderer getSingleLineInstance() {
        if (singleLineInstance == null)
            singleLineInstance = new PriceTableCellRenderer();
        return singleLineInstance;
    }
    
    public PriceTableCellRenderer() {
        this(false);
    }
    
    /**
     * When twoLine is true, odd rows render volumes and even rows render prices.
     */
    public PriceTableCellRenderer(boolean twoLine) {
        this.twoLine = twoLine;
    }
    
    @Override
    protected void configureCell(JTable table, Object value, boolean isSelected, boolean isFocused, int row, int col) {
        super.configureCell(table, value, isSelected, isFocused, row, col);
        this.rowIndex = row;
    }
    
    @Override
    protected void setValue(Object value) {
        // The renderer is reused across cells, so the icon and quote from the previous cell are
        // cleared first.
        setIcon((Icon)null);
        quote=null;
        
        if (twoLine && (rowIndex&1) == 1) { 
            if (value instanceof Price) {
                // A Price shows its volume; a QuoteEntry shows its label followed by its size,
                // left-padded to 16 characters.
                super.setValue(Utils.getCachedInteger(((Price)value).getVolume()));
            } else if (value instanceof QuoteEntry) {
                Integer volume = Utils.getCachedInteger(((QuoteEntry)value).getSize());
                super.setValue(((QuoteEntry)value).getLabel()+padToWidth(volume.toString()));
            } else {
                super.setValue(null);
            }
            return;
        } else if (value == null) {
            super.setValue(value);
            return;
        } else if (value instanceof Price || value instanceof QuoteEntry) {
          Price p=null;
    	  if (value instanceof Price) {
    	      p=(Price) value;
    	  } else {
    		  p = ((QuoteEntry)value).getPrice();
    	  }
          GUIDisplaySettings settings = GUISettings.getDisplaySettings(); 
         
          // Quotes, and all prices when fractional display is off, are shown as text, and the firm
          // check wins over the indicative check.
          if ((value instanceof PriceQuote) || !settings.isDisplayFractionalPrices()) {
              String price = p.getDisplayString();
              if (p.isFirm()) {
                  setText(price+IMPLIED_PRICE);
              } else if (p.isIndicative()) {
            	  setText(price+INDICATIVE_PRICE);
              } else {
                  setText(price);
              }
              return;
          } else {
              // Stored for paintComponent, which draws it with mixed fonts; the cast requires the
              // value to be a MarketDepth here.
              quote = (MarketDepth)value;
          }
        }
        super.setValue(value);
    }
    
    @Override
    public void setMargin(Insets insets) {
        super.setMargin(insets);
    }
    
    /**
     * Example for RIGHT: cell width 100, right inset 2, right margin 3 and text width 60 give x =
     * 35. CENTER ignores insets, and any other alignment starts at the left inset plus the left
     * margin.
     */
    private int computeHorizontalOffset(int totalWidth) {
        cachedSize = getSize(cachedSize);
        Insets insets = getInsets(emptyInsets);
        switch (horizontalAlignment) {
        case SwingConstants.CENTER:
            return (cachedSize.width-totalWidth)/2;
        case SwingConstants.RIGHT:
            return cachedSize.width-insets.right-margin.right-totalWidth;
        default:
            // default it to align left
            return insets.left+margin.left;
        }
    }
    
    /**
     * Centres the price font's height plus descent: height 20, font height 14 and descent 3 give
     * 1. Each drawString call then adds the text's bounds height to reach a baseline.
     */
    private int computeVerticalOffset(FontMetrics priceFont, FontMetrics smallFont) {
        cachedSize = getSize(cachedSize);
        return (int)((cachedSize.getHeight()-priceFont.getHeight()-priceFont.getDescent())/2);
    }
    
    /**
     * Override the paint method and draw the text of the cell
     */
    @Override
    public void paintComponent(Graphics g) {
        int stringWidth = 0;
        // Text path: the superclass paints the text, and only its width is measured for the
        // overflow check.
        if (quote == null) {
            super.paintComponent(g);
            
            FontMetrics font = super.getFontMetrics(getFont());
            if (getText() != null) {
                stringWidth += font.stringWidth(getText());
            }
        } else {
            Font font = getFont();
            // Example: a 12 pt cell font gives a 9 pt font for the fraction and the indicator.
            Font smallFont = font.deriveFont(font.getSize()*3/4F);
            
            FontMetrics priceFont = getFontMetrics(font);
            FontMetrics smallFontMetrics = getFontMetrics(smallFont);
            
            boolean flagImplied = quote.isFirm();
            boolean flagIndicative = quote.isIndicative();
            
            boolean flagLcdPrice = GUISettings.getDisplaySettings().isDisplayLcdPrices();
            
            String text = quote.getStringValue(true, flagLcdPrice);
            
            String priceText=null;
            String fractionText=null;
            String indicatorString = null;
            
            // Split the string into price and fraction if this is a
            //  fractional quote
            if (text.contains("/")) {
                String[] parts =text.split(" ");
                // Example: "101 3/8" gives price "101" and fraction "3/8". Earlier tokens are
                // joined without spaces, and a single token containing "/" becomes the fraction
                // alone with no price part.
                if (parts.length >= 2) {
                    priceText=""; 
                    for (int i=0; i<parts.length-1; i++)
                        priceText+=parts[i];
                    fractionText=parts[parts.length-1];
                } else {
                    fractionText=text;
                }
            } else {
                priceText=text;
            }

           
            Rectangle2D priceRect = null, fractionRect = null, indicatorRect = null;
            if (priceText != null) {
                priceRect=priceFont.getStringBounds(priceText, g);
                stringWidth += priceRect.getWidth();
            }
            if (fractionText != null) {
                fractionRect=smallFontMetrics.getStringBounds(fractionText, g);
                stringWidth+=fractionRect.getWidth();
            }
            
            // Indicative is checked before firm, so at most one marker is drawn.
            if (flagIndicative) {
                indicatorString = INDICATIVE_PRICE;
                indicatorRect=smallFontMetrics.getStringBounds(indicatorString, g);
                stringWidth += indicatorRect.getWidth();
            } else if (flagImplied) {
                indicatorString = IMPLIED_PRICE;
                indicatorRect=smallFontMetrics.getStringBounds(indicatorString,g);
                stringWidth += indicatorRect.getWidth();
            } 
           

            // The summed width of price, fraction and indicator drives the alignment and the
            // overflow check.
            int xOffset = computeHorizontalOffset(stringWidth);
            int yOffset = computeVerticalOffset(priceFont, smallFontMetrics);

            g.setColor(getForeground());
            
            if (priceText != null)  {
                g.setFont(font);
                g.drawString(priceText, xOffset, (int) (yOffset+priceRect.getHeight()));
                // The x position moves right after each segment, so the fraction and the indicator
                // follow the price directly.
                xOffset += priceRect.getWidth();
                
            }
            if (fractionText != null) {
                g.setFont(smallFont);
                g.drawString(fractionText, xOffset, (int) (yOffset+fractionRect.getHeight()));
                xOffset += fractionRect.getWidth();
            }
            
            if (indicatorString != null) {
                g.setFont(smallFont);
                g.drawString(indicatorString, xOffset, (int) (yOffset+indicatorRect.getHeight()));
            }
        }
        // Runs for both paths so that text too wide for the cell is flagged.
        drawOverflowBorder(stringWidth, g);
    }
    
    /**
     * Adds the left and right margins to the text width. Above the cell width, it draws a 3-pixel
     * black-to-yellow gradient border that repeats every tenth of the cell size.
     */
    private void drawOverflowBorder(int stringWidth, Graphics g) {
        Insets insets = getMargin();
        int totalWidth = stringWidth+(insets.left+insets.right);
        
        if (totalWidth > getWidth()) {
            GradientPaint paint = new GradientPaint(0,0,Color.BLACK, getWidth()/10, getHeight()/10, Color.YELLOW, true);
            
            Graphics2D g2d = (Graphics2D)g;
            g2d.setPaint(paint);
            g2d.setStroke(new BasicStroke(3));
            g2d.drawRect(0,0,getWidth()-1, getHeight()-1);
        }
    }
    
    /**
     * Adds leading spaces until the text is 16 characters long; longer text comes back unchanged.
     */
    private String padToWidth(String text) {
    	int count=0;
    	while (text.length() < 16) {
    		text  = " "+text;
    		count++;
    	}
    	return text;
    }
}
