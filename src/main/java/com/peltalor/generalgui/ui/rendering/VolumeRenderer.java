package com.peltalor.generalgui.ui.rendering;

import com.peltalor.api.Price;
import com.peltalor.api.common.QuoteEntry;
import com.peltalor.swingext.tree.BaseTreeCellRenderer;
import com.peltalor.util.Utils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.JTable;

/**
 * 
 * Renders the volume of a price or quote entry
 * @see BaseTreeCellRenderer
 * 
 */
public class VolumeRenderer extends BaseTreeCellRenderer {

    private final Insets emptyInsets = new Insets(0,0,0,0);
    
   
    /**
     * Sets the horizontal alignment of the volume in the cell.
     * @param alignment a SwingConstants alignment
     */
    public void setAlignment(int alignment) {
        setHorizontalAlignment(alignment);
    }

    /**
     * Sets the contents of the cell
     * @params value - the value in the cell
     */
    
    @Override
    protected void setValue(Object value) {
    	// Prices show their volume and quote entries their size; any other value is shown as is.
    	if (value instanceof Price) {
            value = Utils.getCachedInteger(((Price)value).getVolume());
    	} else if(value instanceof QuoteEntry) {
    		value = Utils.getCachedInteger(((QuoteEntry)value).getSize());
    	}
        super.setValue(value);
    }
    
    /**
     * Sets the contents of the cell
     * @params table - the JTable object
     * @params value - the value in the cell
     * @params is selected - if the cell is selected or not
     * @params hasFocus - if its focused or not
     * @params the row
     * @params the column
     */
    
    
    @Override
    protected void configureCell(JTable table, Object value, boolean isSelected, boolean isFocused, int row, int col) {
        super.configureCell(table, value, isSelected, isFocused, row, col);
    }
    
    @Override
    public void setHorizontalAlignment(int horizontalAlignment) {
        super.setHorizontalAlignment(horizontalAlignment);
    }
    
    @Override
    public void setMargin(Insets insets){
        super.setMargin(insets);
    }

    /**
     * Override the paint method and draw an overflow indicator if the text is longer than the cell
     */
    @Override
    public void paintComponent(Graphics g) {
    	super.paintComponent(g);
        int stringWidth = 0;
        
        FontMetrics font = super.getFontMetrics(getFont());
        if (getIcon() != null) {
            stringWidth += getIcon().getIconWidth();
        }
        if (getText() != null) {
            stringWidth += font.stringWidth(getText());
        }

        Insets insets = getInsets(emptyInsets);
        Insets margin = getMargin(); 

        int totalWidth = stringWidth+(insets.left+insets.right)+(margin.left+margin.right);
        
        // Two pixels of slack avoid outlining text that only just fits; the yellow-to-black
        // gradient repeats about every tenth of the cell size.
        if (totalWidth > getWidth()+2) {            
            GradientPaint paint = new GradientPaint(0,0,Color.YELLOW, getWidth()/10, getHeight()/10, Color.BLACK, true);
            
            Graphics2D g2d = (Graphics2D)g;
            g2d.setPaint(paint);
            g2d.setStroke(new BasicStroke(3));
            g2d.drawRect(0,0,getWidth()-1, getHeight()-1);
        }
    }
}
