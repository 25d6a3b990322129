package com.peltalor.generalgui.ui.rendering;

import com.peltalor.api.Price;
import com.peltalor.swingext.tree.BaseTreeCellRenderer;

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
 * Renders the accumulated volume of an array of prices
 * @see BaseTreeCellRenderer
 * 
 */
public class TwoLineAccumVolumeRenderer extends BaseTreeCellRenderer {
	private static final long serialVersionUID = -6357945184635188588L;

    private final Insets emptyInsets = new Insets(0,0,0,0);
    
    private int rowIndex;
    
    @Override
    protected void setValue(Object value) {         
        // Any value that is not a Price array is shown as an empty cell.
        if (!(value instanceof Price[])) {
            super.setValue(null);
            return;
        }
        
        // Odd rows are the second line of a two-line row and stay empty.
        if ((rowIndex&1) != 0) {
            super.setValue(null);
            return;
        }
        
        Price prices[] = (Price[])value;

        // The cell is blank unless the last slot is filled, so partially filled arrays never show
        // a total.
        if (prices[prices.length-1] == null) {
            super.setValue(null);
            return;
        }

        int sum = 0;
        // Stops at the first null slot; e.g. volumes 5, 0 and 7 sum to 12, while a zero total is
        // shown as blank.
        for (int i=0; i<prices.length && prices[i] != null; i++)
            sum += prices[i].getVolume();
        

        super.setValue(sum == 0 ? null : Integer.valueOf(sum));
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
        // Stores the row before super.configureCell, which calls setValue that reads rowIndex.
        rowIndex = row;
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
        
        // Two pixels of slack avoid outlining text that only just touches the cell edge.
        if (totalWidth > getWidth()+2) {            
            GradientPaint paint = new GradientPaint(0,0,Color.YELLOW, getWidth()/10, getHeight()/10, Color.BLACK, true);
            
            Graphics2D g2d = (Graphics2D)g;
            g2d.setPaint(paint);
            g2d.setStroke(new BasicStroke(3));
            g2d.drawRect(0,0,getWidth()-1, getHeight()-1);
        }
    }
}
