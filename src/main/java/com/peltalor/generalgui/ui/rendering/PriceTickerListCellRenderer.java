/*
 * Shows each Price in a list through one shared PriceLabel. The label takes its colors, alignment
 * and border from the default renderer's output and its font from the parent component. Its
 * preferred width is the text width plus 25 pixels, and it is opaque only when selected.
 */
package com.peltalor.generalgui.ui.rendering;

import com.peltalor.api.Price;
import com.peltalor.generalgui.ui.comp.PriceLabel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 *  Shared list cell renderer of Price objects.
 */

public class PriceTickerListCellRenderer extends DefaultListCellRenderer {
    private Component parent;

    public PriceTickerListCellRenderer(Component parent) {
        super();
        this.parent = parent;
    }

    private PriceLabel priceLabel = new PriceLabel();
    /**
     * Passed to PriceLabel.setPrice and stays 0 until setPrecision is called.
     */
    private int precision;
    
    public void setPrecision(int precision) {
        this.precision = precision;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // Every list value must be a Price for this cast.
        priceLabel.setPrice((Price) value, precision);
        priceLabel.setForeground(label.getForeground());
        priceLabel.setBackground(label.getBackground());
        priceLabel.setFont(parent.getFont());
        priceLabel.setHorizontalAlignment(label.getHorizontalAlignment());
        priceLabel.setBorder(label.getBorder());

        FontMetrics fm = super.getFontMetrics(parent.getFont());
        // extra 25 pixels of padding after the text
        int width = (int) priceLabel.getPreferredSize().getWidth(); 
        if (priceLabel.getText() != null) {
            width = fm.stringWidth(priceLabel.getText()) + 25;
        }
        priceLabel.setPreferredSize(new Dimension(width, fm.getHeight())); 

        // Unselected cells stay transparent, so the list background shows through.
        priceLabel.setOpaque(isSelected);

        return priceLabel;
    }

    public void setParent(Component parent) {
        this.parent = parent;
    }
}
