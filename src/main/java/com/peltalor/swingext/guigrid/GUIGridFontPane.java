package com.peltalor.swingext.guigrid;

import com.peltalor.swingext.FontDialogPane;
import com.peltalor.util.font.FontFactory;

import java.awt.Component;

/**
 * Font dialog pane that edits the font of a {@link GUIGrid}.
 */
public class GUIGridFontPane extends FontDialogPane {

    /** Grid we are working with */
    private GUIGrid grid = null;

    /**
     * Initialise pane with a grid
     *
     * @param grid Grid we are changing the font of
     */
    protected void initFromGrid(GUIGrid grid) {

        // The grid is kept for applyChanges, so this must run before it does.
        this.grid = grid;

        // Seed the panel with the font factory's font
        fontPanel.setDefaultFont(FontFactory.getInstance().getFont());

        // Set default sizes
        fontPanel.setMinimumFontSize(grid.getDefaultMinimumFontSize());
        // Defaults come from the grid's constants, 3 and 48.
        fontPanel.setMaximumFontSize(grid.getDefaultMaximumFontSize());

        // Set current settings
        fontPanel.setSelectedFont(grid.getFont(),
                         grid.getFont().getSize(),
                         grid.getFont().getSize(),
                         grid.isUsingDefaultFont());

    }

    /**
     * Apply changes in tab.
     */
    @Override
    protected void applyChanges() {

        // Adjusting fonts
        grid.setFontSizes(fontPanel.getMinimumFontSize(), fontPanel.getMaximumFontSize());
        // Sizes are applied first, so the new name and style take the size already clamped into
        // the new range.
        grid.setFontNameAndStyle(fontPanel.getSelectedFont());

    }

    /**
     * Init from component.
     *
     * @param component the component to use to initialise the dialog
     * @throws ClassCastException if component is not a <code>GUIGrid</code>.
     */
    @Override
    protected void applyFont(Component component) {
        // Throws ClassCastException for any component that is not a GUIGrid.
        initFromGrid((GUIGrid) component);
    }
}
