package com.peltalor.tools.reflector;

import com.peltalor.tools.reflector.model.DomeLadderModel;
import com.peltalor.tools.reflector.model.OrderLadderModel2;
import com.peltalor.tools.reflector.model.PriceLadderModel;
import com.peltalor.tools.reflector.model.RflrModel;
import com.peltalor.util.Utils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

/**
 * The PricesPanelLayout is a simple constraints based layout for a prices panel.
 * It takes a predefined set of Components and places them according to their
 * constraints. The height of the center tables is re-computed so that the tables
 * always get about 1/2 of the remaining space.
 */
class PricesPanelLayout implements LayoutManager2
{
    /** The row unit determines the height of a single ladder row */
    private int rowUnit = 10;

    /** The row offset shifts rows between the upper and the lower ladder table */
    private int rowOffset = 0;

    /** The index of the top left component */
    private static final int TOP_LEFT_INDEX = 0;
    /** The index of the top center component */
    private static final int TOP_CENTER_INDEX = 1;
    /** The index of the top right component */
    private static final int TOP_RIGHT_INDEX = 2;

    /** The index of the upper center component */
    private static final int CENTER_UPPER_INDEX = 3;
    /** The index of the center middle component */
    private static final int CENTER_MIDDLE_INDEX = 4;
    /** The index of the lower center component */
    private static final int CENTER_LOWER_INDEX = 5;

    /** The index of the bottom left component */
    private static final int BOTTOM_LEFT_INDEX = 6;
    /** The index of the bottom center component */
    private static final int BOTTOM_CENTER_INDEX = 7;
    /** The index of the bottom right component */
    private static final int BOTTOM_RIGHT_INDEX = 8;

    /** The index of the right side component */
    private static final int RIGHT_SIDE_INDEX = 9;


    /** The number of component slots managed by this layout */
    private static final int COMPONENT_COUNT = 10;

    /** The constant number of table columns per table */
    private static final int TABLE_COLUMN_COUNT = 5;

    /* The layout constraints passed to the addLayoutComponent methods */

    /** the top left component spans 2 OM columns */
    public static final Integer TOP_LEFT_COMPONENT = Utils.getCachedInteger(TOP_LEFT_INDEX);
    /** the top center component spans 1 OM column */
    public static final Integer TOP_CENTER_COMPONENT = Utils.getCachedInteger(TOP_CENTER_INDEX);
    /** the top right component spans 2 OM columns */
    public static final Integer TOP_RIGHT_COMPONENT = Utils.getCachedInteger(TOP_RIGHT_INDEX);
    /** the center middle component spans all 5 OM columns */
    public static final Integer CENTER_MIDDLE_COMPONENT = Utils.getCachedInteger(CENTER_MIDDLE_INDEX);
    /** signifies that prices table used in the center of the layout goes to the upper part */
    public static final Integer CENTER_UPPER_COMPONENT = Utils.getCachedInteger(CENTER_UPPER_INDEX);
    /** signifies that prices table used in the center of the layout goes to the lower part */
    public static final Integer CENTER_LOWER_COMPONENT = Utils.getCachedInteger(CENTER_LOWER_INDEX);
    /** the bottom left component spans 2 OM columns */
    public static final Integer BOTTOM_LEFT_COMPONENT = Utils.getCachedInteger(BOTTOM_LEFT_INDEX);
    /** the bottom center component spans 1 OM column */
    public static final Integer BOTTOM_CENTER_COMPONENT = Utils.getCachedInteger(BOTTOM_CENTER_INDEX);
    /** the bottom right component spans 2 OM columns */
    public static final Integer BOTTOM_RIGHT_COMPONENT = Utils.getCachedInteger(BOTTOM_RIGHT_INDEX);
    /** the right side component is on the right of the center component */
    public static final Integer RIGHT_SIDE_COMPONENT = Utils.getCachedInteger(RIGHT_SIDE_INDEX);


    /** The target Container of this layout */
    private Container container;

    /** The Components managed by this layout */
    private Component[] components;

    /** The number of managed components */
    private int componentCount;


    /**
     * Creates a prices panel layout for the specified Container.
     * @param container the target container
     */
    public PricesPanelLayout(Container container)
    {
        // The constructor binds the layout to one container for good; every LayoutManager2
        // callback later checks that it receives this same container.
        super();

        // A null target is refused at once, so checkContainer can compare by identity without
        // guarding against null.
        if (container == null) {
            throw new IllegalArgumentException("Illegal target");
        }

        this.container = container;
        // There is one slot per constraint index, 0 to 9. A slot holds null until a component is
        // added under that index.
        this.components = new Component[COMPONENT_COUNT];
    }


    /**
     * Adds the specified component to the layout using the specified constraint.
     * If no component was associated with the specified constraint previously,
     * we increase the component count by one.
     * @param component the component to be added
     * @param constraint the constraint specifying the location
     */
    @Override
    public void addLayoutComponent(Component component, Object constraint)
    {
        if (component == null) {
            throw new IllegalArgumentException("Illegal component");
        }
        if (!(constraint instanceof Integer)) {
            throw new IllegalArgumentException("Illegal constraint");
        }
        // The constraint Integer is used directly as the slot index, so only the public
        // *_COMPONENT constants, 0 to 9, are accepted.
        int index = ((Integer) (constraint)).intValue();

        if (index < TOP_LEFT_INDEX || index > RIGHT_SIDE_INDEX) {
            throw new IllegalArgumentException("Illegal constraint");
        }


        // Both ladder slots must hold a five-column JTable. The preferred-size and layout code
        // read columns 0 to 4 of the upper table's column model without further checks.
        if ((index == CENTER_UPPER_INDEX) || (index == CENTER_LOWER_INDEX)) {
            if (!(component instanceof JTable)) {
                throw new IllegalArgumentException("Center must be a table");
            }

            int columnCount = ((JTable) component).getColumnCount();
            if (columnCount != TABLE_COLUMN_COUNT) {
                throw new IllegalArgumentException("Incorrect table column count: " + columnCount);
            }
        }

        // Replacing the component in an occupied slot keeps componentCount the same, so the count
        // stays equal to the number of non-null slots.
        if (components[index] == null) {
            componentCount++;
        }

        components[index] = component;
    }


    /**
     * Adds the specified component to the layout using the specified constraint.
     * @param name the name of the component
     * @param component the component to be added
     */
    @Override
    public void addLayoutComponent(String name, Component component)
    {
        // The name is handed on as the constraint, so this path passes the same instanceof Integer
        // and range checks as the other overload.
        addLayoutComponent(component, name);
    }


    /**
     * Removes the specified component. If we managed the component, we remove
     * it and decrease the component count by one, if it was previously added to
     * the layout.
     * @param component the component to be removed
     */
    @Override
    public void removeLayoutComponent(Component component)
    {
        // A null component is never stored in a slot, so there is nothing to remove.
        if (component == null) {
            return;
        }

        // The loop does not stop at the first match. A component stored in several slots is
        // cleared from each one, and the count drops once per slot.
        for (int i = TOP_LEFT_INDEX; i < COMPONENT_COUNT; i++) {
            if (component == components[i]) {
                components[i] = null;
                componentCount--;
            }
        }
    }


    /**
     * Calculates the minimum layout size from the minimum sizes of the
     * components. We denote by <tt>W</tt> the maximum minimal width among the
     * top left, top right, bottom left and bottom right components. We also
     * denote by <tt>ww</tt> the maximum minimal width among the top center and
     * bottom center components, and by <tt>R</tt> the minimal width of the
     * optional right side component. Then the minimum width of the layout equals:
     * <p>
     * <pre>
     *     width = R + min(CL.w, 2*W + ww)
     * </pre>
     * <p>
     * The height is the sum of the center components' heights and the maximum
     * of minimum heights of the top and bottom section components:
     * <pre>
     *     height = max(TL, TC, TR) + CL.h + CM.h + CU.h + max(BL, BC, BR)
     * </pre>
     * <p>
     * @param container the target container
     * @return the minimum layout size
     */
    @Override
    public Dimension minimumLayoutSize(Container container)
    {
        // Nine slots must be filled before any slot is read. Only the right side slot is optional,
        // and it is null-checked on its own.
        checkContainer(container);
        checkComponentCount();

        Dimension topLeft = components[TOP_LEFT_INDEX].getMinimumSize();
        Dimension topCenter = components[TOP_CENTER_INDEX].getMinimumSize();
        Dimension topRight = components[TOP_RIGHT_INDEX].getMinimumSize();

        Dimension centerLower = components[CENTER_LOWER_INDEX].getMinimumSize();
        Dimension centerMiddle = components[CENTER_MIDDLE_INDEX].getMinimumSize();
        Dimension centerUpper = components[CENTER_UPPER_INDEX].getMinimumSize();

        Dimension bottomLeft = components[BOTTOM_LEFT_INDEX].getMinimumSize();
        Dimension bottomCenter = components[BOTTOM_CENTER_INDEX].getMinimumSize();
        Dimension bottomRight = components[BOTTOM_RIGHT_INDEX].getMinimumSize();

        Dimension rightSide = null;
        if (components[RIGHT_SIDE_INDEX] != null) {
            rightSide = components[RIGHT_SIDE_INDEX].getMinimumSize();
        }


        // calculate the overall width
        int w = Math.max(
            Math.max(topLeft.width, topRight.width),
            Math.max(bottomLeft.width, bottomRight.width));

        // ww is the width claimed by the single middle column, between the two-column left and
        // right blocks.
        int ww = Math.max(bottomCenter.width, topCenter.width);


        // calculate the overall height
        int h1 = Math.max(topLeft.height,
            Math.max(topCenter.height, topRight.height));

        int h2 = Math.max(bottomLeft.height,
            Math.max(bottomCenter.height, bottomRight.height));


        int rightWidth = 0;

        if (rightSide != null) {
            rightWidth = rightSide.width;
        }

        // Example: with R=40, W=100, ww=50 and a lower table minimum width of 180, the width is 40
        // + min(180, 250) = 220.
        int width = rightWidth + Math.min(centerLower.width, 2 * w + ww);
        // All three center components are stacked vertically, so their heights add up.
        int height = h1 + h2 + centerLower.height + centerMiddle.height + centerUpper.height;

        return new Dimension(width, height);
    }


    /**
     * Calculates the maximum size dimensions for the specified container, given
     * the components it contains.
     * @param container the target container
     * @return the maximum layout size
     */
    @Override
    public Dimension maximumLayoutSize(Container container)
    {
        checkContainer(container);
        checkComponentCount();

        // The layout sets no upper bound, so the container may be stretched as far as its parent
        // allows.
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }


    /**
     * Returns the preferred dimensions for this layout given the components in
     * the specified target container. The preferred column widths of the upper
     * ladder table are used to compute the total preferred width of the layout.
     * @param container the target container
     * @return the preferred dimensions
     */
    @Override
    public Dimension preferredLayoutSize(Container container)
    {
        checkContainer(container);
        checkComponentCount();

        // The upper ladder table drives the preferred width. Its columns are taken to match the
        // top and bottom rows: two left, one middle and two right.
        JTable ptable = (JTable) components[CENTER_UPPER_INDEX];


        Dimension topLeft = components[TOP_LEFT_INDEX].getPreferredSize();
        Dimension topCenter = components[TOP_CENTER_INDEX].getPreferredSize();
        Dimension topRight = components[TOP_RIGHT_INDEX].getPreferredSize();

        Dimension bottomLeft = components[BOTTOM_LEFT_INDEX].getPreferredSize();
        Dimension bottomCenter = components[BOTTOM_CENTER_INDEX].getPreferredSize();
        Dimension bottomRight = components[BOTTOM_RIGHT_INDEX].getPreferredSize();

        Dimension rightSide;
        int rightWidth = 0;

        if (components[RIGHT_SIDE_INDEX] != null) {
            rightSide = components[RIGHT_SIDE_INDEX].getPreferredSize();
            rightWidth = rightSide.width;
        }


        TableColumnModel columns = ptable.getColumnModel();

        // ats is the wider of the two side column pairs. Each side block must hold either its own
        // components or its two table columns, whichever is wider.
        int ats = Math.max(
            columns.getColumn(0).getPreferredWidth() + columns.getColumn(1).getPreferredWidth(),
            columns.getColumn(3).getPreferredWidth() + columns.getColumn(4).getPreferredWidth());


        int w = Math.max(Math.max(topLeft.width, topRight.width),
            Math.max(bottomLeft.width, bottomRight.width));

        w = Math.max(w, ats);

        // The middle block gets the widest of the two center components and table column 2.
        int ww = Math.max(Math.max(topCenter.width, bottomCenter.width),
            columns.getColumn(2).getPreferredWidth());


        int h1 = Math.max(topLeft.height,
            Math.max(topCenter.height, topRight.height));

        int h2 = Math.max(bottomLeft.height,
            Math.max(bottomCenter.height, bottomRight.height));


        // Only the upper table's preferred height is counted. The middle and lower center
        // components do not add to the preferred height.
        return new Dimension(rightWidth + 2 * w + ww,
            h1 + h2 + ptable.getPreferredSize().height);
    }


    /**
     * Only checks the container; there is no cached layout state to discard.
     * @param container the target container
     */
    @Override
    public void invalidateLayout(Container container)
    {
        // The layout keeps no cached sizes, so invalidation only checks that the container is the
        // bound one.
        checkContainer(container);
    }


    /**
     * Returns 0.5.
     * @param container the target container
     * @return 0.5
     */
    @Override
    public float getLayoutAlignmentX(Container container)
    {
        checkContainer(container);

        return 0.5f;
    }


    /**
     * Returns 0.5.
     * @param container the target container
     * @return 0.5
     */
    @Override
    public float getLayoutAlignmentY(Container container)
    {
        checkContainer(container);

        return 0.5f;
    }


    /**
     * Performs the actual layouting of the components. Basically we compute
     * the position of each component as follows: the 5 column tables in the
     * center get 1/2 of the remaining height each.
     * <p/>
     * After the ladder height is calculated, we layout the new bounds of the
     * ladder tables, then hide or show rows depending on the calculated table
     * height.
     * <p/>
     * @param container the target container
     */
    @Override
    public void layoutContainer(Container container)
    {
        checkContainer(container);
        checkComponentCount();

        // Both ladder slots are cast to RflrTable, so the layout needs that subclass, not just any
        // five-column JTable.
        RflrTable pupperTable = (RflrTable) components[CENTER_UPPER_INDEX];
        RflrTable plowerTable = (RflrTable) components[CENTER_LOWER_INDEX];

        Dimension topLeft = components[TOP_LEFT_INDEX].getPreferredSize();
        Dimension topCenter = components[TOP_CENTER_INDEX].getPreferredSize();
        Dimension topRight = components[TOP_RIGHT_INDEX].getPreferredSize();

        Dimension centerMiddle = components[CENTER_MIDDLE_INDEX].getPreferredSize();

        Dimension bottomLeft = components[BOTTOM_LEFT_INDEX].getPreferredSize();
        Dimension bottomCenter = components[BOTTOM_CENTER_INDEX].getPreferredSize();
        Dimension bottomRight = components[BOTTOM_RIGHT_INDEX].getPreferredSize();

        Dimension rightSide;
        int rightWidth = 0;

        if (components[RIGHT_SIDE_INDEX] != null) {
            rightSide = components[RIGHT_SIDE_INDEX].getPreferredSize();
            rightWidth = rightSide.width;
        }


        TableColumnModel ptcm = pupperTable.getColumnModel();

        Dimension size = container.getSize();
        Insets insets = container.getInsets();

        // The right side strip is taken off the usable width first. Everything else is laid out in
        // the remaining width, and the strip starts at x = size.width.
        size.width -= insets.left + insets.right + rightWidth;
        size.height -= insets.top + insets.bottom;


        // calculate the height of the table
        int topHeight = Math.max(topLeft.height,
            Math.max(topCenter.height, topRight.height));

        int bottomHeight = Math.max(bottomLeft.height,
            Math.max(bottomCenter.height, bottomRight.height));

        // h is the height left for the two ladders once the top row, bottom row and middle strip
        // are taken. Each ladder is given half of it.
        double h = size.height - topHeight - bottomHeight - centerMiddle.height;

        // calculate the closest row size
        int rows1 = fitTableHeight(pupperTable, (int) (h / 2), rowOffset);
        int rows2 = fitTableHeight(plowerTable, (int) (h / 2), -rowOffset);

        DomeLadderModel puml = (DomeLadderModel) pupperTable.getModel();
        PriceLadderModel plml = (PriceLadderModel) plowerTable.getModel();

        // Once the upper model has an anchor after fitting, the lower model is cut to zero rows,
        // so only one ladder shows rows beyond the normal range.
        if (puml.getAnchorPrice() != null) {
            plml.setRowCount(0);
        }

        // In the same way, an anchored lower model clears the rows of the upper model.
        if (plml.getAnchorPrice() != null) {
            puml.setRowCount(0);
        }

        // rest is the spare height left by rounding both tables down to whole rows. For example,
        // h=250 with tables of 120 and 120 gives rest=10.
        int rest = (int) (h - rows1 - rows2);


        pupperTable.setBounds(insets.left, insets.top + topHeight,
            size.width, rows1);

        // Columns are sized to the new width before they are read, because the top and bottom
        // block widths below are copied from the upper table's actual column widths.
        pupperTable.sizeColumnsToFit(-1);

        plowerTable.setBounds(insets.left, insets.top + topHeight + rows1 + centerMiddle.height,
            size.width, rows2);

        plowerTable.sizeColumnsToFit(-1);

        // calculate the width of the left and right tables
        int left = insets.left;
        int top = insets.top;

        // The left block spans table columns 0 and 1, so the top and bottom components line up
        // with the ladder columns beneath them.
        int w1 = ptcm.getColumn(0).getWidth() + ptcm.getColumn(1).getWidth();

        // calculate the width of the center table
        int w2 = ptcm.getColumn(2).getWidth();

        // calculate the width of the right table
        int w3 = ptcm.getColumn(3).getWidth() + ptcm.getColumn(4).getWidth();

        // finally, we layout the individual components

        // layout the top row
        components[TOP_LEFT_INDEX].setBounds(left, top, w1, topHeight);
        left += w1;

        components[TOP_CENTER_INDEX].setBounds(left, top, w2, topHeight);
        left += w2;

        components[TOP_RIGHT_INDEX].setBounds(left, top, w3, topHeight);

        // layout the center tables
        left = insets.left;
        // The middle strip sits directly below the upper table.
        top = top + topHeight + rows1;

        components[CENTER_MIDDLE_INDEX].setBounds(left, top, size.width, centerMiddle.height);
        // The spare height is added above the bottom row, so the bottom left and right components
        // sit flush with the container's bottom edge.
        top += centerMiddle.height + rows2 + rest;

        components[BOTTOM_LEFT_INDEX].setBounds(left, top, w1, bottomHeight);

        left += w1;
        // The bottom center component is placed at top - rest, directly under the lower table, and
        // is given the top row height topHeight.
        components[BOTTOM_CENTER_INDEX].setBounds(left, top - rest, w2, topHeight);
        left += w2;

        components[BOTTOM_RIGHT_INDEX].setBounds(left, top, w3, bottomHeight);

        if (components[RIGHT_SIDE_INDEX] != null) {
            // The right side strip runs from the top of the upper table to the bottom of the lower
            // table, next to both ladders and the middle strip.
            components[RIGHT_SIDE_INDEX].setBounds(size.width, insets.top + topHeight, rightWidth, top - rest - insets.top - topHeight);
        }
    }


    /**
     * Computes a location relative to the specified cell of one of the ladder
     * tables. For the lower table the point lies at the table's top edge, for
     * the upper table at its bottom edge.
     * @param balloon the balloon component for which to calculate the location
     * @param bid if true, the lower table is used, otherwise the upper table
     * @param cellID the column of the cell for which to calculate the location
     * @return the point indicating the balloon location
     */
    Point getCellLocation(JComponent balloon, boolean bid, int cellID)
    {
        // bid selects the lower table and ask selects the upper one, so the point lies on the edge
        // next to the middle strip.
        RflrTable ptable1 = (RflrTable) components[CENTER_UPPER_INDEX];
        RflrTable ptable2 = (RflrTable) components[CENTER_LOWER_INDEX];

        RflrTable table = (bid ? ptable2 : ptable1);

        // fetch the location of the cell
        Point point = table.getCellRect(0, 2, true).getLocation();

        // and now shift if appropriate
        if (bid) {
            point.y += table.getLocation().y;
        } else {
            point.y += table.getLocation().y + table.getSize().height;
        }

        // fetch required measures
        double bx = table.getCellRect(0, cellID, true).getX();
        // bw is the width of column 0. A cell that starts inside the first column is moved 30
        // pixels to the right.
        double bw = table.getCellRect(0, 0, false).getWidth();

        if (bx < bw) {
            bx += 30;
        } else if (bx > (table.getWidth() - bw - 30)) {
        }

        // x is turned from table coordinates into coordinates of the layout's container.
        point.x = (int) (table.getLocation().x + bx);

        return point;
    }


    /**
     * Checks that the right container is passed to the method. This is used to
     * prevent the same PricesPanelLayout instance to be associated with more than
     * one container.
     * @param container the container being passed to the layout manager
     */
    private void checkContainer(Container container)
    {
        // The comparison is by identity, so an equal but different container is still rejected.
        if (container != this.container) {
            throw new IllegalArgumentException("DOMPricesPanelLayout cannot be shared");
        }
    }


    /**
     * Calculates the closest number of rows to the specified max height given
     * the current unit value and, based on this calculation, sets the anchor
     * and row offset of the table.
     * @param table the component on which we perform the calculation
     * @param maxHeight the maximum height of the component
     * @param offset the number of rows added to the base number of rows
     * @return the calculated best height of the table
     */
    private int fitTableHeight(RflrTable table, int maxHeight, int offset)
    {
        OrderLadderModel2 lm = (OrderLadderModel2) table.getModel();

        // calculate the optimal number of rows and the closest row size
        int rheight = maxHeight / rowUnit;
        // rheight is the pixel height of each row and rem is the remainder. For maxHeight=125 and
        // rowUnit=10: rheight=12 and rem=5.
        int rem = maxHeight - (rheight * rowUnit);

        // calculate the ideal number of rows to display
        int rows;

        if (rheight > 0) {
            // The base number of rows is rowUnit itself. rem/rheight adds rows only when the
            // remainder holds whole rows. For 125: 10 + 5/12 + offset = 10 + offset.
            rows = rowUnit + rem / rheight + offset;
        } else {
            // When maxHeight is below rowUnit, rows are not scaled, and the row height is raised
            // to 1 further down.
            rows = rowUnit + offset;
        }

        // Fewer than 2*rowUnit rows show without an anchor. At or beyond that limit the model is
        // anchored and the surplus becomes a table row offset.
        int maxRowNum = rowUnit * 2;

        // The normal range clears any earlier anchor, so the ladder returns to its default
        // position.
        if (rows > 0 && rows < maxRowNum) {
            lm.setAnchorPrice(null);
            table.setRowOffset(0);
        } else if (rows <= 0) {
            // With special prices enabled, a dome ladder keeps at least one visible row. Otherwise
            // the table gets zero height.
            if (hasData(lm) && (lm instanceof DomeLadderModel)) {
                rows = 1;
                lm.setAnchorPrice(null);
                table.setRowOffset(0);
            } else {
                lm.setAnchorPrice(null);
                return 0;
            }
        } else if ((rows >= maxRowNum) && hasData(lm) && (lm instanceof PriceLadderModel)) {
            // For a price ladder with data, rows are capped at maxRowNum-1 and the surplus plus
            // one becomes the offset. For rowUnit=10 and rows=23: offset 4, rows 19.
            int newOffset = rows - maxRowNum + 1;
            lm.setAnchorAtRow(newOffset);
            table.setRowOffset(newOffset);
            rows = maxRowNum - 1;
        } else if (rows > maxRowNum) {
            // Other ladders are capped at maxRowNum and shifted by the exact surplus. For rows=23:
            // offset 3, rows 20.
            lm.setAnchorAtRow(rows - maxRowNum);
            table.setRowOffset(rows - maxRowNum);
            rows = maxRowNum;
        } else {
            lm.setAnchorPrice(null);
            table.setRowOffset(0);
        }

        // The row height is raised to at least 1 only after rows are decided, so a zero-height
        // case still gets a valid setRowHeight.
        if (rheight < 1) {
            rheight = 1;
        }

        if (lm instanceof DomeLadderModel) {
            ((DomeLadderModel) lm).setRowCount(rows);            
        }

        if (lm instanceof PriceLadderModel) {
            ((PriceLadderModel) lm).setRowCount(rows);            
        }

        // Order indicators are refreshed after the row count changes, so they match the new rows.
        lm.updateOrderIndicators();

        table.setRowHeight(rheight);
        
        // The returned height is always a whole number of rows and is never more than maxHeight
        // when rows is not above rowUnit.
        return rheight * rows;        
    }  
    

    /**
     * Checks the dom panel on the component count basis. The layout cannot
     * be performed if we don't manage the right amount of components.
     */
    private void checkComponentCount()
    {
        // Either 9 or 10 components are accepted, because only the right side component is
        // optional. Which nine slots are filled is not checked here.
        if (componentCount > COMPONENT_COUNT || componentCount < (COMPONENT_COUNT - 1)) {
            throw new IllegalArgumentException("Required components are missing");
        }
    }

     /**
      * Sets the unit height of one row.
      * @param unit the unit height
      */
     void setRowUnit(int unit)
     {
         // Values outside 1 to 29 are ignored without notice, which keeps the division in
         // fitTableHeight away from a zero unit.
         if (unit > 0 && unit < 30) {
             this.rowUnit = unit;
         }
     }

     /**
      * Returns the unit height of the table row.
      * @return the current unit height of one row.
      */
     int getRowUnit()
     {
         return rowUnit;
     }

     /**
      * Scrolls the rows in the direction of the ask ladder. This means that
      * the bid rows become smaller and the ask rows grow.
      */
     void decrementRowOffset()
     {
         // The offset is not bounded. fitTableHeight folds extreme values into anchors and row
         // offsets at the next layout.
         rowOffset --;
     }


     /**
      * Scrolls the rows in the direction of the bid ladder. This means that
      * the ask rows become smaller and the bid rows grow.
      */
     void incrementRowOffset()
     {
         rowOffset ++;
     }


     /**
      * Subtracts the specified value from the current row offset.
      * @param offset the offset to subtract.
      */
     void subtractRowOffset(int offset)
     {
         rowOffset -= offset;
     }


     /**
      * Adds the specified value to the current row offset.
      * @param offset the offset to add.
      */
     void addRowOffset(int offset)
     {
         rowOffset += offset;
     }


     /**
      * Resets the row offset to the default 0 value and clears the anchors of
      * both ladder models.
      */
     void resetRowOffset()
     {
         RflrTable plowerTable = (RflrTable) components[CENTER_LOWER_INDEX];
         RflrTable pupperTable = (RflrTable) components[CENTER_UPPER_INDEX];

         // Anchors are cleared along with the offset. Otherwise the next layout could keep a
         // scrolled ladder position.
         rowOffset = 0;

         ((OrderLadderModel2) (plowerTable.getModel())).setAnchorPrice(null);
         ((OrderLadderModel2) (pupperTable.getModel())).setAnchorPrice(null);
     }


     /**
      * Sets the row offset for the layout.
      * @param rowOffset the row offset
      */
     void setRowOffset(int rowOffset) {
         this.rowOffset = rowOffset;
     }


     /**
      * Gets the row offset for the layout.
      * @return the row offset
      */
     int getRowOffset() {
         return rowOffset;
     }


    /**
     * Checks whether the reflector model behind the provided ladder model
     * exists and has special prices enabled.
     * @param ml the ladder model for the calculation
     * @return true if the check passes, false otherwise
     */
    private boolean hasData(OrderLadderModel2 ml)
    {
        RflrModel ctx = ml.getModel();

        // A model without a reflector model counts as having no data, which stops the anchor and
        // minimum-row branches in fitTableHeight.
        return (ctx != null) && ctx.isSpecialPricesEnabled();
    }
}
