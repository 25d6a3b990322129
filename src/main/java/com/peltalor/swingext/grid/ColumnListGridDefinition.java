package com.peltalor.swingext.grid;

import java.awt.Color;
import java.awt.Font;

import javax.swing.DefaultListModel;
import javax.swing.event.ListDataListener;

/**
 * This grid definition uses a DefaultListModel to hold the column specifications for the grid. This allows the columns
 * to be modified through the list model, and listeners can be registered to be told about such changes.
 */
public class ColumnListGridDefinition extends CellStyle {

    /** The column model used to store the List of visible columns for the grid */
    DefaultListModel columns = new DefaultListModel();

    /**
     * Constructs a ColumnListGridDefinition and stores the specified columns in the column model
     * @param tag The tag that identifies the grid
     * @param columnSpecs The columns that are initially defined for the grid
     */
    public ColumnListGridDefinition( String tag, GridColumn[] columnSpecs ) {
        // The superclass receives the original array, and the same columns are then copied in
        // order into the list model, which getColumnSpecs reads from.
        super( tag, columnSpecs );
        // A null columnSpecs array throws here; an empty array leaves the model empty.
        for( int i = 0; i < columnSpecs.length; i++ ) {
            columns.addElement( columnSpecs[i] );
        }
    }

    /**
     * Constructs a ColumnListGridDefinition and stores the specified columns in the column model
     * @param tag The tag that identifies the grid
     * @param columnSpecs The columns that are initially defined for the grid
     */
    public ColumnListGridDefinition( String tag, Color fill, Color alternateFill, GridColumn[] columnSpecs ) {
        // The constructors differ only in which superclass constructor they call; each fills the
        // list model the same way afterwards.
        super( tag, fill, alternateFill, columnSpecs );
        for( int i = 0; i < columnSpecs.length; i++ ) {
            columns.addElement( columnSpecs[i] );
        }
    }

    /**
     * Constructs a ColumnListGridDefinition and stores the specified columns in the column model
     * @param tag The tag that identifies the grid
     * @param columnSpecs The columns that are initially defined for the grid
     */
    public ColumnListGridDefinition( String tag, Color fill, Color alternateFill, Font font, Font headerFont, GridColumn[] columnSpecs ) {
        super( tag, fill, alternateFill, font, headerFont, columnSpecs );
        for( int i = 0; i < columnSpecs.length; i++ ) {
            columns.addElement( columnSpecs[i] );
        }
    }

    /**
     * Constructs a ColumnListGridDefinition and stores the specified columns in the column model
     * @param tag The tag that identifies the grid
     * @param columnSpecs The columns that are initially defined for the grid
     */
    public ColumnListGridDefinition( String tag, Color fill, Color alternateFill, Color foreground, Color alternateForeground, int fontSize, Font font, Font headerFont, boolean editable, boolean sortable, boolean hidden, boolean frozen, boolean locked, boolean resizable, int maxWidth, int minWidth, int preferredWidth, Color slectedFill, Color selectedForeground, String grouping, GridColumn[] columnSpecs ) {
        // The misspelt slectedFill parameter is passed straight on as the selected fill color.
        super( tag, fill, alternateFill, foreground, alternateForeground, fontSize, font, headerFont, editable, sortable, hidden, frozen, locked, resizable, maxWidth, minWidth, preferredWidth, slectedFill, selectedForeground, grouping, columnSpecs );
        for( int i = 0; i < columnSpecs.length; i++ ) {
            columns.addElement( columnSpecs[i] );
        }
    }

    /**
     * Constructs a ColumnListGridDefinition and stores the specified columns in the column model
     * @param tag The tag that identifies the grid
     * @param columnSpecs The columns that are initially defined for the grid
     */
    public ColumnListGridDefinition( String tag, Color fill, Color alternateFill, Color foreground, Color alternateForeground, int fontSize, Font font, Font headerFont, boolean editable, boolean sortable, boolean hidden, boolean frozen, boolean locked, boolean resizable, int maxWidth, int minWidth, int preferredWidth, Color slectedFill, Color selectedForeground, String grouping, GridColumn[] columnSpecs, int backgroundAlpha ) {
        // The backgroundAlpha value is passed straight on to the superclass without any range
        // check here.
        super( tag, fill, alternateFill, foreground, alternateForeground, fontSize, font, headerFont, editable, sortable, hidden, frozen, locked, resizable, maxWidth, minWidth, preferredWidth, slectedFill, selectedForeground, grouping, columnSpecs, backgroundAlpha );
        for( int i = 0; i < columnSpecs.length; i++ ) {
            columns.addElement( columnSpecs[i] );
        }
    }

    /**
     * Over ridden to get the columns from the column model instead of the GridColumn[] that was passed in to the
     * constructor
     * @return The array of columns in the column model.
     */
    @Override
    public GridColumn[] getColumnSpecs() {
        // The copy is built from the list model on every call, so columns added to or removed from
        // the model are seen here and the caller can change the returned array without touching
        // the model.
        GridColumn[] definitions = new GridColumn[columns.getSize()];
        // The order of the returned array follows the model order, which can differ from the array
        // given to the constructor once the model is edited.
        for( int i = 0; i < columns.getSize(); i++ ) {
            definitions[i] = (GridColumn)columns.getElementAt( i );
        }
        return definitions;
    }

    /**
     * Registers an interested ListDataListener with the column model
     * @param listener The ListDataListener to register with the column model
     */
    public void addListChangeListener( ListDataListener listener ) {
        // Listeners hear about additions, removals and changes made through the list model; the
        // array passed to the superclass is never updated by them.
        this.columns.addListDataListener( listener );
    }
}
