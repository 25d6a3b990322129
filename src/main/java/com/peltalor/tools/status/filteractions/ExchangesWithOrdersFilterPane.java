/*
 * A filter options pane whose list of actions is rebuilt from the column filter factory whenever
 * the status tool reports a change to its "showExchangesWithOrders" property. The constructor
 * seeds the pane with the factory's actions and current action for the grid's model, then
 * registers with the status tool. dispose unregisters before the base pane is torn down.
 */
package com.peltalor.tools.status.filteractions;

import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.filter.FilterOptionsPane;
import com.peltalor.swingext.grid.ColActionFilterFactory;
import com.peltalor.swingext.grid.Grid;
import com.peltalor.tools.status.StatusTool;

import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

public class ExchangesWithOrdersFilterPane extends FilterOptionsPane implements
        PropertyChangeListener {
    private ColActionFilterFactory filterFactory;

    private Grid grid;

    /**
     * Looked up once per pane from the toolbar model singleton; the cast requires the tool
     * registered under that name to be a StatusTool.
     */
    private StatusTool statusTool = (StatusTool) ToolBarModel.getInstance()
            .findTool(StatusTool.TOOL_NAME);

    public ExchangesWithOrdersFilterPane(Grid grid, Frame parent,
                                         String windowTitle, JComponent owner,
                                         ColActionFilterFactory filterFactory) {
        super(grid, parent, filterFactory.getActions(grid.getModel()),
                filterFactory.getAction(grid.getModel()), windowTitle, owner);
        this.filterFactory = filterFactory;

        this.grid = grid;
        statusTool.addPropertyChangeListener(
                "showExchangesWithOrders", this);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // The name check ignores case.
        if ("showExchangesWithOrders"
                .equalsIgnoreCase(evt.getPropertyName())) {
            // Asks the factory again so the pane reflects the actions for the current state of the
            // grid's model.
            rebuild(filterFactory.getActions(grid.getModel()));
        }
    }

    @Override
    public void dispose() {
        // Without this, the status tool keeps a reference to the disposed pane and keeps
        // rebuilding it.
        statusTool.removePropertyChangeListener(
                "showExchangesWithOrders", this);

        super.dispose();
    }
}
