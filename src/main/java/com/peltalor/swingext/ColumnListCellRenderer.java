package com.peltalor.swingext;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListModel;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * A cell renderer class for use with JList components that
 * allows users to control the placement of multiple column
 * data in a list cell view.
 * <p>
 * @see JList
*/
public abstract class ColumnListCellRenderer extends JPanel
implements CellSizeRenderer {

    protected static Border noFocusBorder = BorderFactory.createEmptyBorder(1, 1, 1, 1);
    protected static Border focusBorder = UIManager.getBorder("List.focusCellHighlightBorder");
    protected static final int COLUMN_GAP = 12;

    protected Font lastFont;
    protected FontMetrics cachedMetrics;
    protected Object currentValue;
    protected int[] columnWidths;
    protected Dimension cellSize = new Dimension();
    protected Dimension preferredSize;
    /** Optional cell colors; when null the list's own colors are used */
    protected Color unselectedForeground, unselectedBackground;
    protected Color selectedForeground, selectedBackground;


    /**
     * Creates a <b>ColumnListCellRenderer</b>. The renderer is made opaque.
     */
    public ColumnListCellRenderer() {
        super();
        setOpaque(true);
        setBorder(noFocusBorder);
    }





    /**
     * Measures every row of the model and caches both the per-column widths and the result as the
     * preferred size. Each getColumnTexts array must hold at least getColumnCount() entries. Width
     * is one gap per column plus one: with two columns of 40 and 60 pixels and a gap of 12, the
     * width is 3*12 + 100 = 136.
     */
    public Dimension getCellSize(ListModel listModel, Component parent) {
        int listSize = listModel.getSize();

        FontMetrics fm = parent.getFontMetrics(parent.getFont());
        Insets i = getInsets();

        // Height is one line of the parent's font plus the border insets; the width is filled in
        // below.
        Dimension result = new Dimension(0, fm.getHeight() + i.top + i.bottom);

        int columnCount = getColumnCount();

        // scan each row. For all the columns, find the
        // max width of each column

        columnWidths = new int[columnCount];

        for (int j=0; j<listSize; j++) {

            String[] columnTexts = getColumnTexts(listModel.getElementAt(j));

            for (int k=0; k<columnCount; k++) {
                int newWidth = fm.stringWidth(columnTexts[k]);

                if ( newWidth > columnWidths[k] )
                    columnWidths[k] = newWidth;
            }
        }

        // With zero columns the width is still a single gap of 12.
        int totalWidth = (columnCount + 1) * COLUMN_GAP;

        for (int l=0; l<columnCount; l++) {
            totalWidth += columnWidths[l];
        }

        result.width = totalWidth;

        // From here on getPreferredSize returns this cached size rather than the 100-pixel
        // default.
        preferredSize = result;

        return result;
    }


    public Dimension getPreferredSize() {
        // Before getCellSize has been called, a fixed width of 100 and one text line of height are
        // used.
        if ( preferredSize != null ) return preferredSize;

        FontMetrics fm = getFontMetrics(getFont());
        Insets i = getInsets();
        return new Dimension(100, fm.getHeight() + i.top + i.bottom);
    }




    public abstract String[] getColumnTexts(Object value);
    public abstract int getColumnCount();

    /** This method is an implementation of the
     * <b>ListCellRenderer</b> interface.
    */
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        setBackground(getCellBackground(list, isSelected));
        setForeground(getCellForeground(list, isSelected));

        boolean enabled = list.isEnabled();

        // The setter is only called on a change, because each setter call on a shared renderer
        // costs work for every painted cell.
        if (enabled != isEnabled()) {
            setEnabled(enabled);
        }

        Font newFont = list.getFont();

        // Fonts are compared by reference, so setFont runs only when the list hands over a
        // different Font object.
        if (newFont != getFont()) {
            setFont(newFont);
        }

        setBorder( (cellHasFocus) ? focusBorder : noFocusBorder);

        // The value is stored here and turned into column texts in paintComponent.
        this.currentValue = value;

        return this;
    }

    public Color getCellForeground(JList list, boolean isSelected) {
        if (isSelected) {
            return (selectedForeground == null) ? list.getSelectionForeground() : selectedForeground;
        }

        return ( unselectedForeground == null ) ? list.getForeground() : unselectedForeground;
    }

    public Color getCellBackground(JList list, boolean isSelected) {
        if (isSelected) {
            return (selectedBackground == null) ? list.getSelectionBackground() : selectedBackground;
        }

        return ( unselectedBackground == null ) ? list.getBackground() : unselectedBackground;
    }

    /* The following methods are overridden as no-ops. */
    public void validate() {}
    public void revalidate() {}
    public void repaint(long tm, int x, int y, int width, int height) {}
    public void repaint(Rectangle r) {}

    /** Overridden as a no-op. */
    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {}

    /** Overridden as a no-op. */
    public void firePropertyChange(String propertyName, byte oldValue, byte newValue) {}

    /** Overridden as a no-op. */
    public void firePropertyChange(String propertyName, char oldValue, char newValue) {}

    /** Overridden as a no-op. */
    public void firePropertyChange(String propertyName, short oldValue, short newValue) {}

    /** Overridden as a no-op. */
    public void firePropertyChange(String propertyName, int oldValue, int newValue) {}

    /** Overridden as a no-op. */
    public void firePropertyChange(String propertyName, long oldValue, long newValue) {}

    /** Overridden as a no-op. */
    public void firePropertyChange(String propertyName, float oldValue, float newValue) {}

    /** Overridden as a no-op. */
    public void firePropertyChange(String propertyName, double oldValue, double newValue) {}

    /** Overridden as a no-op. */
    public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {}

    public void paintComponent(Graphics g) {
        super.paintComponent(g);

        g.setColor( getForeground() );

        Font currentFont = getFont();
        g.setFont(getFont());
        // lastFont is never assigned, so once a font is set this test is always true and the
        // metrics are fetched again on every paint.
        if ( (currentFont != lastFont) || (cachedMetrics == null) ) {
            cachedMetrics =getFontMetrics(currentFont);
        }

        String[] columnTexts = getColumnTexts(currentValue);
        cellSize = getSize(cellSize);
        Insets i = getInsets();

        int nextXPos = i.left;
        // Baseline of the text: the empty vertical space is split evenly, then the top inset and
        // the font ascent are added. With a height of 20, insets of 1 and 1, a font height of 14
        // and an ascent of 11, this gives 1 + (18-14)/2 + 11 = 14.
        int yPos = i.top + ((cellSize.height  - i.top - i.bottom) - cachedMetrics.getHeight()) / 2 + cachedMetrics.getAscent();

        for (int j=0, n = columnTexts.length; j<n; j++) {

            g.drawString(columnTexts[j], nextXPos, yPos);

            // Measured widths keep the columns aligned across rows. Without them, each text is
            // spaced by its own width, so the columns can drift from row to row.
            if ( columnWidths != null ) {
                nextXPos += (columnWidths[j] + COLUMN_GAP);
            } else {
                nextXPos += (cachedMetrics.stringWidth(columnTexts[j]) + COLUMN_GAP);
            }
        }

    }

}
