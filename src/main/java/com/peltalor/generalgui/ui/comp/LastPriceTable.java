/*
 * Shows a LastPriceTableModel as a two-column table with selection and column reordering turned
 * off. configure installs the renderers and sizes the columns from their rendered contents, and
 * setFont repeats the sizing when the font size changes. setVisibleRows sets the preferred
 * viewport height, and setTradable passes the tradable and capacity on to the model.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.api.model.LastPriceTableModel;
import com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer;
import com.peltalor.util.Disposable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * JTable which shows the contents of a LastPriceTableModel.
 */
public class LastPriceTable extends JTable implements Disposable
{   
    /**
     * Shared by every table and created by the first configure call.
     */
    protected static PriceDescriptionRenderer priceDescriptionRenderer;

    protected LastPriceTableModel model;
    protected int visibleRows;
    
    /**
     * Used only by setTradable(Tradable); the two-argument form passes its own capacity and leaves
     * this unchanged.
     */
    private int capacity = 20;

    public LastPriceTable() {
        // null cannot convert to int, so this resolves to the private Tradable constructor.
        this(null);
    }

    public LastPriceTable(int capacity) {
        this.capacity = capacity;

        model = new LastPriceTableModel(null, capacity);
        setModel(model);
        configure();
    }

    private LastPriceTable(Tradable tradable) {
        model = new LastPriceTableModel(tradable);
        setModel(model);
        configure();
    }

    private void configure() {
        setDefaultRenderer(Price.class, PriceTableCellRenderer.getSingleLineInstance());
        
        if (priceDescriptionRenderer == null) {
            priceDescriptionRenderer = new PriceDescriptionRenderer();
        }
        
        setDefaultRenderer(String.class, priceDescriptionRenderer);
        // Columns already exist from setModel; turning auto-creation off keeps the widths set here
        // from being discarded when the model reports a structure change.
        setAutoCreateColumnsFromModel(false);
        getTableHeader().setReorderingAllowed(false);
        setRowSelectionAllowed(false);
        setColumnSelectionAllowed(false);
        setCellSelectionEnabled(false);
        // Needs columns 0 and 1 to exist in the column model.
        updateColumnWidths();
    }
    
    public void setTradable(Tradable tradable) {
        setTradable(tradable, capacity);
    }
    
    public void setTradable(Tradable tradable, int capacity) {
        model.setTradable(tradable, capacity);
    }
    
    public void setVisibleRows(int count) {
        this.visibleRows = count;
        revalidate();
    }
    
    public void setFont(Font font) {
        Font oldFont = getFont();
        super.setFont(font);
        
        // The font can be set while JTable is still constructing, before model is assigned; that
        // is why updateColumnWidths returns early on a null model. Sizing is redone only when the
        // point size changes.
        if (oldFont == null || font.getSize() != oldFont.getSize()) {
            setRowHeight(getFontMetrics(font).getHeight());
            updateColumnWidths();
        }
    }
    
    public boolean getScrollableTracksViewportWidth() {
        if (getParent() instanceof JViewport) {
            int viewportWidth = ((JViewport)getParent()).getWidth();
            // Fills the viewport only when the content fits; otherwise the table keeps its width
            // and scrolls horizontally.
            return getPreferredSize().width <= viewportWidth;
        }
        
        return false;
    }
    
    public Dimension getPreferredScrollableViewportSize() {
        Dimension d = getPreferredSize();
        
        if (visibleRows != 0) {
            // Zero visibleRows keeps the full preferred height; otherwise e.g. 5 rows with 15 px
            // lines and 1 px spacing give 80 px.
            d.height = visibleRows * (getFontMetrics(getFont()).getHeight() + getIntercellSpacing().height);
        }
        
        return d;
    }

    public void dispose() {
        setTradable(null);
    }
    
    private void updateColumnWidths() {
        if (model == null) {
            return;
        }
        
        int col0Width = computeColumnWidth(0);
        int col1Width = computeColumnWidth(1);
        
        TableColumnModel cm = getColumnModel();
        TableColumn c0 = cm.getColumn(0);
        TableColumn c1 = cm.getColumn(1);
        
        c0.setMaxWidth(col0Width);
        c0.setPreferredWidth(col0Width);
        // Column 0 is pinned to its content width by making that its maximum too.
        c0.setWidth(col0Width);
        
        // Column 1 is never narrower than eight '0' digits.
        int minWidth = 8 * getFontMetrics(getFont()).charWidth('0');
        
        if (col1Width < minWidth) {
            col1Width = minWidth;
        }
        
        c1.setPreferredWidth(col1Width);
        c1.setMinWidth(minWidth);
        c1.setWidth(col1Width);
        
    }
    
    /**
     * Uses the renderer for row 0 for every row, takes the widest prepared cell and adds 10%, e.g.
     * 50 px becomes 55. With no rows the result is 0.
     */
    private int computeColumnWidth(int column) {
        int preferredWidth = 0;
        int rc = model.getRowCount();
        TableCellRenderer r = getCellRenderer(0, column);
        
        for (int i = 0; i < rc; i++) {
            Dimension cellDimension = prepareRenderer(r, i, column).getPreferredSize();
            if (cellDimension.width > preferredWidth) {
                preferredWidth = cellDimension.width;
            }
        }
        
        // we add a 10% buffer
        
        return (int)((double)preferredWidth * 1.1d);   // buffer
        
    }


    /**
     * A subclass to display the last price description.
     */
    private static class PriceDescriptionRenderer extends DefaultTableCellRenderer {

        private final Border border = BorderFactory.createCompoundBorder(
                BorderFactory.createRaisedBevelBorder(), BorderFactory.createEmptyBorder(0,4,0,4));
        
        /**
         * Captured once per renderer from a new panel, so every description cell gets the standard
         * panel background whether or not it is selected.
         */
        private final Color defBG = new JPanel().getBackground();
        
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            JLabel label = (JLabel)super.getTableCellRendererComponent(
                    table, value, isSelected, hasFocus, row, column);
            
            label.setBackground(defBG);
            label.setOpaque(true);
            label.setHorizontalAlignment(JLabel.CENTER);
            label.setBorder(border);
            return label;
        }
        
    }
}
