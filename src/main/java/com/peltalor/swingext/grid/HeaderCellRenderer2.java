package com.peltalor.swingext.grid;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * The renderer for grid row headers that paints the row number and ignores the value passed to it.
 */
public class HeaderCellRenderer2 extends IconTextCellRenderer {

    /** The background color of row headers */
    public final static Color BACK_COLOR = new Color( 198, 198, 198 );

    /** The foreground text color of row headers */
    public final static Color FORE_COLOR = UIManager.getColor( "Table.foreground" );

    /** The selection background color of row headers */
    private final static Color SEL_BACK_COLOR = UIManager.getColor( "Table.selectionBackground" );

    /** The selection foreground text color of row headers */
    private final static Color SEL_FORE_COLOR = UIManager.getColor( "Table.selectionForeground" );

    /** The singleton instance of the renderer */
    private static HeaderCellRenderer2 instance;

    /**
     * Returns the HeaderCellRenderer2 instance
     * @return An instance of the HeaderCellRenderer2 class
     */
    public static HeaderCellRenderer2 getInstance() {
        // The instance is created lazily without synchronization, so this is meant to be called on
        // the event dispatch thread only.
        if( instance == null ) {
            instance = new HeaderCellRenderer2();
        }
        return instance;
    }

    /**
     * This default constructor is made private to keep anyone from creating an instance of this renderer
     */
    private HeaderCellRenderer2() {
    }

    /**
     * Over ridden to paint the correct row number, the correct background color, and the correct foreground color
     * @param table The table that the row header belongs to
     * @param value The value of the cell
     * @param selected Indicates that this is selected
     * @param focus Indicates that this has the focus
     * @param row The row of the cell being painted
     * @param column The column of the cell being painted
     */
    @Override
    protected void configureCell( JTable table, Object value, boolean selected, boolean focus, int row, int column ) {
        setHorizontalAlignment( SwingConstants.CENTER );
        // Rows are shown counting from 1, so row 0 is labelled "1".
        setText( String.valueOf( row + 1 ) );
        setBackground( ( selected == true ) ? SEL_BACK_COLOR : BACK_COLOR );
        setForeground( ( selected == true ) ? SEL_FORE_COLOR : FORE_COLOR );
    }

    /**
     * Over ridden because this renderer is not going to use the border set on the super class. Instead it asks the
     * UIManager for the correct border to use
     * @param focus Indicates that this has the focus
     */
    @Override
    protected void setFocusBorder( boolean focus ) {
        // The focus flag is ignored, so a focused header cell looks the same as any other.
        setBorder( UIManager.getBorder( "TableHeader.cellBorder" ) );
    }

    /**
     * Over ridden to not save the value because this renderer is going to display the row number instead of the given
     * value.
     * @param value The value passed to us by the JTable.
     */
    @Override
    protected void setValue( Object value ) {
    }

    @Override
    public void paintComponent( Graphics g ) {

        getInsets();
        cachedSize = getSize( cachedSize );

        g.setFont( getFont() );
        g.setColor( getForeground() );

        // The font metrics are looked up only once and then reused, so a later change of font does
        // not change them.
        if( fontMetrics == null ) {
            if( font == null ) {
                font = getFont(); // fall back to the component's font
            }
            fontMetrics = getFontMetrics( font );
        }

        // The text is centred horizontally: for a width of 40 and a string 10 pixels wide, drawing
        // starts at x = 15.
        int middle = ( ( cachedSize.width - fontMetrics.stringWidth( text ) ) / 2 );
        // The baseline is placed at half of height plus ascent, so the glyphs sit roughly centred
        // vertically; with height 20 and ascent 12 it is 16.
        int baseLine = ( cachedSize.height + fontMetrics.getAscent() ) / 2;
        g.drawString( text, middle, baseLine );
    }

}
