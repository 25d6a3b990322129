/*
 * Horizontal layout of the at-best panel: each side's orders appear as a row of OrderCell
 * components in a flow panel inside a scroll pane that always shows a horizontal scroll bar.
 * setLevels reuses the OrderCells it has already built, creates more when the list grows and hides
 * the surplus when it shrinks. It also gives each cell its queue place and the volume ahead of it.
 */
package com.peltalor.tools.atbest;

import com.peltalor.api.NamedCode;

import java.awt.ComponentOrientation;
import java.awt.FlowLayout;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

class HorizontalAtBestPanel extends AtBestPanel {
    /**
     * Cells in display order; a cell's place is fixed at its index when it is created, which stays
     * valid because cells are only appended and never removed.
     */
    private List<OrderCell> cells = new LinkedList<OrderCell>();
    private JPanel cellPanel;
    
    public HorizontalAtBestPanel(int priceType) {
        super(priceType);
    }
    
    protected JPanel createSidePanel(int side) {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        // Side 0 flows right to left, so its first order sits at the right edge; its scroll pane
        // is given the same orientation.
        if (side==0) {
            panel.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        }
        return panel;
    }
    
    
    protected AtBestCell createHeader(int side) {
        return new AtBestCell(side, true);
    }

    protected JComponent createContent(int side) {
        cellPanel = createSidePanel(side);
        return wrapInScrollPane(side, cellPanel);
    }


    protected JScrollPane wrapInScrollPane(int side, JComponent panel) {
        JScrollPane scrollPane = new JScrollPane(panel,
                                        JScrollPane.VERTICAL_SCROLLBAR_NEVER,
                                        JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        if (side==0) {
            scrollPane.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        }
        return scrollPane;
    }

    protected void setLevels(List<NamedCode> levels ) {
        Iterator<OrderCell> cellIt = cells.iterator();
        OrderCell cell;
        boolean hasMoreCells = cellIt.hasNext();
        int place = 0;
        // Running total of getCode over the orders already placed: codes 5, 3 and 7 give volumes
        // in front of 0, 5 and 8.
        int vif = 0;
        if (levels!=null) {
            for(NamedCode order : levels) {
                if (hasMoreCells) {
                    cell = cellIt.next();
                    hasMoreCells = cellIt.hasNext();
                    cell.setOrder(order);
                } else {
                    // New cells go into the panel most recently built by createContent; bid
                    // colouring follows priceType==0, and arrows show because isBidSide here
                    // returns true.
                    cell = new OrderCell(order, priceType==0, place, isBidSide());
                    cells.add(cell);
                    cellPanel.add(cell);
                }
                cell.setVisible(true);
                place++;
                cell.setVolumeInFront(vif);
                vif += order.getCode();
            }
        }
        // Cells left over after the last level are hidden, not removed, so a later longer list can
        // reuse them; null levels hide every cell.
        if (hasMoreCells) {
            while(cellIt.hasNext()) {
                cell=cellIt.next();
                cell.setVisible(false);
            }
        }
    }

    @Override
    protected boolean isBidSide() {
        return true;
    }
    
}
