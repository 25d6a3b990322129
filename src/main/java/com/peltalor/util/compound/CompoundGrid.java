/*
 * Shows a compound table model in a grid and lets the user expand or collapse compound rows. The
 * constructor sets selection colours from the system palette and registers a listener:
 * row-selection changes go to an overridable hook, and single or double clicks go to
 * handleCellActivation. A click flips a row's expanded state only when the row is already
 * selected, the cell uses a drilldown renderer, the row is compound, and the click falls inside
 * the toggle icon. Saving and loading store the grid's own state and then the model's state in a
 * child node named "model".
 */
package com.peltalor.util.compound;

import com.peltalor.swingext.grid.CellStyle;
import com.peltalor.swingext.grid.GridEvent;
import com.peltalor.swingext.grid.GridListener;
import com.peltalor.swingext.guigrid.GUIGrid;
import com.peltalor.swingext.tree.DrilldownRenderer;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JLabel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * This is a GUIGrid subclass that specifically assumes that it will be
 * associated with a CompoundObjectTableModel
 * 
 * 
 */

public abstract class CompoundGrid extends GUIGrid {

    public CompoundGrid(CellStyle style, AbstractCompoundObjectTableModel model) {
        super(style, model);
        setSelectionForeground(SystemColor.textHighlightText);
        setSelectionBackground(SystemColor.textHighlight);
        addGridListener(new GridListener() {

            @Override
            public void gridRowSelectionChanged(GridEvent evt) {
                onRowSelectionChanged(evt);
            }

            @Override
            public void gridActiveCellChanged(GridEvent evt) {
            }

            @Override
            public void gridFocusCellChanged(GridEvent evt) {
            }

            @Override
            public void gridCellClicked(GridEvent evt) {
                handleCellActivation(evt);
            }

            @Override
            public void gridCellDoubleClicked(GridEvent evt) {
                handleCellActivation(evt);
            }

        });
    }

    public AbstractCompoundObjectTableModel getCompoundModel() {
        // This calls super.getModel() because getModel is overridden below to call this method,
        // and calling it here would recurse without end.
        return (AbstractCompoundObjectTableModel) super.getModel();
    }

    /**
     * Holds the foreground of a fresh JLabel, read once when the class initialises under the look
     * and feel active at that moment.
     */
    protected static final Color TEXT_COLOR = new JLabel().getForeground();

    /**
     * Does nothing by default; subclasses override it to react to selection changes forwarded by
     * the constructor's listener.
     */
    protected void onRowSelectionChanged(GridEvent evt) {

    }

    protected static final int PRICE_WIDTH = 8;

    protected static final String NAME_RENDERER = "com.peltalor.generalgui.ui.rendering.TradableNameRenderer";

    protected static final String PRICE_RENDERER = "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer";

    /**
     * Starts at -1, which matches no row index, so isSelectedRow is false and no toggle happens
     * until the value is set to a real row.
     */
    protected int selectedRow = -1;

    /**
     * Model lookups use the raw row, while the renderer and cell rectangle use the view row and
     * column, so a sorted or filtered grid still toggles the right entry.
     */
    protected void handleCellActivation(GridEvent evt) {
        int rawRow = evt.getRawRow();
        if (isSelectedRow(evt.getSelectedRow())) {
            int mouseX = evt.getX();
            int mouseY = evt.getY();

            // The entry is looked up with the raw row, as are the compound checks.
            int level = getCompoundModel().getEntry(rawRow).getCompoundEntryLevel();

            TableCellRenderer rend = getCellRenderer(evt.getRow(), evt.getColumn());
            if (rend instanceof DrilldownRenderer) {
                // compound entry?
                if (getCompoundModel().isCompound(rawRow)) {
                    Rectangle tgl;
                    // Passing true includes intercell spacing, so the height handed to the
                    // renderer is the full row height.
                    Rectangle r = getCellRect(evt.getRow(), evt.getColumn(), true);
                    if (r == null) {
                        return;
                    }
                    int rh = r.height;

                    // The toggler elements have to be calculated based on
                    // position
                    tgl = ((DrilldownRenderer) rend).getIconBounds(rh, level);
                    if (tgl != null && tgl.contains(mouseX, mouseY)) {
                        // Inverts the current state, so repeated clicks on the icon alternate
                        // between expanded and collapsed.
                        getCompoundModel().setExpanded(rawRow, !getCompoundModel().isExpanded(rawRow));
                    }
                }
            }
        }

    }

    protected boolean isSelectedRow(int row) {

        return (row == selectedRow);

    }

    private static final String MODEL_NODE = "model";

    @Override
    public void saveState(Preferences p) throws BackingStoreException {
        super.saveState(p);
        getCompoundModel().saveState(p.node(MODEL_NODE));
    }

    @Override
    public void loadState(Preferences p) throws BackingStoreException {
        super.loadState(p);
        // The existence check is needed because Preferences.node creates a missing node, and the
        // model should not load from an empty node that was just created.
        if (p.nodeExists(MODEL_NODE)) {
            getCompoundModel().loadState(p.node(MODEL_NODE));
        }
    }

    @Override
    public TableModel getModel() {
        return getCompoundModel();
    }
}
