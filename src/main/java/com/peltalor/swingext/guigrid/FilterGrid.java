/*
 * Adds column filter controls to a GUIGrid header. When filters are shown, every column header
 * uses a DoubleHeaderRenderer. Header mouse moves, entries and exits record in filterMark which
 * view column's filter area is under the pointer, and repaint the header when that changes. A
 * left-button release on a filter area installs that column's filter action and raises the filter
 * popup in place of the inherited release handling. A Show Filters toggle in the header menu
 * switches between that renderer and the plain header renderer.
 */
package com.peltalor.swingext.guigrid;

import com.peltalor.swingext.ToggleAction;
import com.peltalor.swingext.filteredgrid.DoubleHeaderRenderer;
import com.peltalor.swingext.grid.CellStyle;
import com.peltalor.swingext.grid.Grid;
import com.peltalor.swingext.grid.GridColumn2;
import com.peltalor.swingext.grid.HeaderCellRenderer;
import com.peltalor.swingext.grid.StyledCellRenderer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class FilterGrid extends GUIGrid {
    /**
     * Created during field initialisation, which runs after GUIGrid's constructor, so its update()
     * reads the header renderer state that the super constructor left.
     */
    private ShowFiltersAction SHOW_FILTER_ACTION = new ShowFiltersAction();

    /**
     * View column index whose filter area is under the pointer, or -1 when there is none; exposed
     * through getFilterMark.
     */
    private int filterMark = -1;

    public FilterGrid(CellStyle gridDefinition, TableModel tableModel) {
        super(gridDefinition, tableModel);
    }

    @Override
    public String getDefaultGridDefinitionsSettions(String nameTag) {
        return null;
    }

    @Override
    protected int getMinimumFontSizeFromSettings() {
        return 5;
    }

    @Override
    protected int getMaximumFontSizeFromSettings() {
        return 20;
    }

    public void setHeaderRenderer(StyledCellRenderer renderer) {
        // Every column gets the same renderer instance, which isFilterVisible relies on when it
        // inspects only column 0.
        for (GridColumn2 col : getColumns()) {
            col.setHeaderRenderer(renderer);
        }
    }

    @Override
    public void mouseReleased(MouseEvent event) {
        Component component = event.getComponent();
        if (event.getButton() == MouseEvent.BUTTON1 && component instanceof JTableHeader) {
            JTableHeader header = (JTableHeader) component;
            int mvc = header.columnAtPoint(event.getPoint());
            if (mvc != -1) {
                TableColumn tc = header.getColumnModel().getColumn(mvc);
                if (tc instanceof GridColumn2) {
                    GridColumn2 gridColumn = (GridColumn2) tc;
                    TableCellRenderer headerRenderer = gridColumn.getHeaderRenderer();
                    if (headerRenderer instanceof DoubleHeaderRenderer) {
                        // A filter-area hit is consumed here: the column definition's filter
                        // factory is installed on this grid, the popup event fires, and
                        // super.mouseReleased is skipped.
                        if (((DoubleHeaderRenderer) headerRenderer).isFilterHit(event.getPoint(), header, mvc)) {
                            gridColumn.getDefinition().getColActionFilterFactory().install(this, null);
                            filterPopupEvent();
                            return;
                        }
                    }
                }
            }
        }
        super.mouseReleased(event);
    }

    @Override
    public void mouseMoved(MouseEvent event) {
        checkSelectedFilterColumnt(event);
        super.mouseMoved(event);
    }

    @Override
    public void mouseEntered(MouseEvent event) {
        checkSelectedFilterColumnt(event);
        super.mouseEntered(event);
    }

    @Override
    public void mouseExited(MouseEvent event) {
        checkSelectedFilterColumnt(event);
        super.mouseExited(event);
    }

    private void checkSelectedFilterColumnt(MouseEvent event) {
        Component component = event.getComponent();
        int prevFilterMark = filterMark;
        // The mark is cleared first, so any pointer position not over a filter area, the table
        // body included, ends with -1.
        filterMark = -1;
        JTableHeader header = null;
        if (component instanceof JTableHeader) {
            header = (JTableHeader) component;
            int mvc = header.columnAtPoint(event.getPoint());
            if (mvc == -1) {
                return;
            }
            TableColumn tc = header.getColumnModel().getColumn(mvc);
            if (tc instanceof GridColumn2) {
                GridColumn2 gridColumn = (GridColumn2) tc;
                TableCellRenderer headerRenderer = gridColumn.getHeaderRenderer();
                if (headerRenderer instanceof DoubleHeaderRenderer) {
                    // The mark is set only when getGrid finds a Grid ancestor of the header's
                    // table.
                    if (((DoubleHeaderRenderer) headerRenderer).isColumnFilterHit(event.getPoint(), header, gridColumn) && getGrid(header.getTable()) != null) {
                        filterMark = mvc;
                    }
                }
            }
        } else if (component instanceof JTable) {
            // Over the table body the header is still fetched, so a mark left over from the header
            // can be repainted away.
            header = ((JTable) component).getTableHeader();
        }
        // Repainting only on a change spares a header repaint for every mouse move within the same
        // area.
        if (prevFilterMark != filterMark && header != null) {
            header.repaint();
        }
    }

    public static FilterGrid getGrid(JTable table) {
        return (FilterGrid) SwingUtilities.getAncestorOfClass(Grid.class, table);
    }

    @Override
    protected void addAdditionalActions(Container menu) {
        SHOW_FILTER_ACTION.addTo(menu);
    }

    @Override
    protected void displayHeaderPopupMenu(MouseEvent event) {
        super.displayHeaderPopupMenu(event);
    }

    private class ShowFiltersAction extends ToggleAction {
        ShowFiltersAction() {
            putValue(Action.NAME, "Show Filters");
            update();
        }

        @Override
        public void update() {
            // Keeps the toggle's checked state in step with whether filters are shown at the
            // moment.
            setBooleanValue(isFilterVisible());
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            setFilterVisible(getBooleanValue());
        }
    }

    public int getFilterMark() {
        return filterMark;
    }

    public boolean isFilterVisible() {
        return getTableColumn(0).getHeaderRenderer() instanceof DoubleHeaderRenderer;
    }

    public void setFilterVisible(boolean selected) {
        if (selected) {
            // Showing filters creates a new DoubleHeaderRenderer each time, while hiding them
            // reuses the shared HeaderCellRenderer instance.
            setHeaderRenderer(new DoubleHeaderRenderer());
        } else {
            setHeaderRenderer(HeaderCellRenderer.getInstance());
        }
        // Widening column 0 by one pixel, then revalidating and repainting the parent and the
        // window, carries the renderer swap through to layout and screen.
        getTableColumn(0).setWidth(getTableColumn(0).getWidth() + 1);
        revalidate();
        getParent().repaint();
        Window w = SwingUtilities.getWindowAncestor(this);
        if (w != null) {
            w.invalidate();
            w.repaint();
        }
    }
}
