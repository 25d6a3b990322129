/*
 * Positions a container's children as full-width rows: a top cell at y 0, a bottom cell flush with
 * the lower edge, a vertically centred cell, and four stacks that grow from those cells or from
 * the container's edges. Adding or removing a component updates the slot and the running totals
 * (spans, counts, preferred and minimum heights) that the size queries and fit tests read. Each
 * layoutContainer call first runs layoutCentre, which uses tryFitLayout and placeInSlots to decide
 * which cells are active. The per-region methods then assign bounds, and finally only visible
 * active components receive them.
 */
package com.peltalor.swingext.layoutmanagers.centredroppable.layout;

import com.peltalor.swingext.layoutmanagers.BaseLayoutManager;
import com.peltalor.swingext.layoutmanagers.centredroppable.CentreAndDroppableLayoutConstraints;
import com.peltalor.swingext.layoutmanagers.centredroppable.LayoutCell;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * A centre and droppable layout manager. Be very careful if you are changing
 * this class.
 * 
 */
public class CentreAndDroppableLayoutManager extends BaseLayoutManager {

  static final public String COPYRIGHT = "Copyright (c) Example Layouts Ltd 2000-2005";

  private static Logger logger = Logger.getLogger(CentreAndDroppableLayoutManager.class);

  // The single cells: vertically centred, top and bottom
  private LayoutCell left = null;
  /**
   * Each single cell spans the container width minus twice its margin; adding to the same slot
   * again replaces the earlier cell.
   */
  private LayoutCell top = null;
  private LayoutCell bottom = null;

  // This is the bits in the centre
  private ArrayList<LayoutCell> upperLeftList = new ArrayList<LayoutCell>();
  /**
   * Slot 8 cells stack down beneath the top cell, slot 5 cells stack up from the centred cell,
   * slot 7 cells stack down from below it, and slot 6 cells stack up from the bottom cell.
   */
  private ArrayList<LayoutCell> rightList = new ArrayList<LayoutCell>();
  private ArrayList<LayoutCell> lowerLeftList = new ArrayList<LayoutCell>();
  private ArrayList<LayoutCell> bottomList = new ArrayList<LayoutCell>();

  /**
   * Widest component seen by addToSlot; it is -1 until the first add, so an empty container
   * reports a preferred width of -1.
   */
  private int prefWidth = -1;
  /**
   * Twice the larger of the two half heights from updateHeights; it is reported as the minimum
   * height and also set on the container.
   */
  private int minHeight = 0;
  /**
   * Running sum of added heights minus removed heights, reported as the preferred height.
   */
  private int prefHeight = 0;

  /**
   * These spans are running sums of component height plus spacing per region. Removal subtracts
   * the removed component's share.
   */
  private int rightSpan = 0;
  private int upperLeftSpan = 0;
  private int bottomSpan = 0;
  private int lowerLeftSpan = 0;

  /**
   * Gap the fit tests try between stacked cells; currentGap is copied from it and seeds upperGap
   * or lowerGap when a top or bottom cell is added.
   */
  private int defaultGap = 0;
  private int currentGap = defaultGap;

  /**
   * Read only by fitsWidth, which adds (extraLeft + extraRight + 2) * 2 to its total, so 4 when
   * both are 0.
   */
  private int extraLeft = 0;
  private int extraRight = 0;

  /**
   * lowerGap spaces the right and bottom stacks, and upperGap spaces the upper-left and lower-left
   * stacks. On every pass tryFitLayout zeroes both and the fit tests set each to defaultGap or 0.
   */
  private int lowerGap = 0;
  private int upperGap = 0;

  /**
   * leftCount covers the upper-left and lower-left cells, and rightCount covers the right and
   * bottom-list cells; each fit test allows one more gap than its count.
   */
  private int leftCount = 0;
  private int rightCount = 0;

  /**
   * Selectors for sizeOf; any other value makes it throw.
   */
  private final static int GET_HEIGHT = 1;
  private final static int GET_WIDTH = 2;

  public CentreAndDroppableLayoutManager() {

  }

  public CentreAndDroppableLayoutManager(int gap) {
    this.defaultGap = gap;
    this.currentGap = this.defaultGap;
  }

  /**
   * Anything other than CentreAndDroppableLayoutConstraints, including null, is logged and
   * rejected with IllegalArgumentException before any state changes.
   */
  public void addLayoutComponent(Component comp, Object constraints) {
    if (!(constraints instanceof CentreAndDroppableLayoutConstraints)) {
      logger.error("trying to use a non CentreAndDroppableLayoutConstraints - must alter!");
      throw new IllegalArgumentException("MUST USE THE CentreAndDroppableLayoutConstraints");
    }
    addToSlot(comp, (CentreAndDroppableLayoutConstraints) constraints);
  }

  /**
   * The height is subtracted from prefHeight first, for any component passed in, while it is still
   * in its slot. After that, the first single slot or list entry holding the component is cleared,
   * and list removals also reduce that list's span and count.
   */
  public void removeLayoutComponent(Component comp) {

    updateHeights(sizeOf(comp, GET_HEIGHT), false);
    // The first matching slot wins and the method returns.
    if (top != null && top.component.equals(comp)) {
      top = null;
      return;
    }
    if (left != null && left.component.equals(comp)) {
      left = null;
      return;
    }
    if (bottom != null && bottom.component.equals(comp)) {
      bottom = null;
      return;
    }

    LayoutCell currentCell = null;

    // Each list is changed only just before return, so the iterator is never advanced after
    // removal.
    Iterator it = upperLeftList.iterator();
    while (it.hasNext()) {
      currentCell = (LayoutCell) it.next();
      if (currentCell.component.equals(comp)) {
        upperLeftSpan = upperLeftSpan - sizeOf(comp, GET_HEIGHT) - currentCell.constraints.spacing;
        leftCount--;
        upperLeftList.remove(currentCell);
        return;
      }
    }

    it = rightList.iterator();

    while (it.hasNext()) {
      currentCell = (LayoutCell) it.next();
      if (currentCell.component.equals(comp)) {
        rightSpan = rightSpan - sizeOf(comp, GET_HEIGHT) - currentCell.constraints.spacing;
        rightCount--;
        rightList.remove(currentCell);
        return;
      }
    }

    it = bottomList.iterator();

    while (it.hasNext()) {
      currentCell = (LayoutCell) it.next();
      if (currentCell.component.equals(comp)) {
        bottomSpan = bottomSpan - sizeOf(comp, GET_HEIGHT) - currentCell.constraints.spacing;
        // Bottom-list cells are counted in rightCount, matching addToSlot case 6.
        rightCount--;
        bottomList.remove(currentCell);
        return;
      }
    }

    it = lowerLeftList.iterator();

    while (it.hasNext()) {
      currentCell = (LayoutCell) it.next();
      if (currentCell.component.equals(comp)) {
        lowerLeftSpan = lowerLeftSpan - sizeOf(comp, GET_HEIGHT) - currentCell.constraints.spacing;
        leftCount--;
        lowerLeftList.remove(currentCell);
        return;
      }
    }
  }

  /**
   * Returns the running totals rather than measuring the children now.
   */
  public Dimension preferredLayoutSize(Container target) {
    return new Dimension(prefWidth, prefHeight);
  }

  public Dimension minimumLayoutSize(Container target) {

    // Besides answering, this sets the container's own minimum size to the same value.
    target.setMinimumSize(new Dimension(prefWidth, minHeight));
    return new Dimension(prefWidth, minHeight);
  }

  public Dimension maximumLayoutSize(Container target) {
    return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
  }

  /**
   * Runs under the AWT tree lock: computes every cell's bounds, then matches each child against
   * the cells and applies them.
   */
  public void layoutContainer(Container parent) {

    /**
     * Critical section
     */
    synchronized (parent.getTreeLock()) {

      Dimension dimensionParent = parent.getSize();

      layoutRegions(dimensionParent); // Sets stuff

      // top, left and bottom may be null here; the match test skips null entries.
      ArrayList allCells = new ArrayList();
      allCells.add(bottom);
      allCells.add(top);
      allCells.add(left);
      allCells.addAll(bottomList);
      allCells.addAll(upperLeftList);
      allCells.addAll(rightList);
      allCells.addAll(lowerLeftList);
      boolean isRemoved = true;

      Component[] componentArray = parent.getComponents();
      for (int comp = 0; comp < componentArray.length; comp++) {

        Component component = componentArray[comp];

        // A child gets the bounds of the first matching cell that is active and whose component is
        // visible. Any matching cell met before that sets the child to zero size, and a child that
        // matches no cell keeps its current bounds.
        isRemoved = true;
        if (component != null) {

          Iterator itAll = allCells.iterator();

          while (itAll.hasNext()) {

            LayoutCell cell = (LayoutCell) itAll.next();

            if ((cell != null && cell.component != null) && cell.component.equals(component)) {
              if (isRemoved) {
                if (cell.component.isVisible() && cell.active) {
                  component.setBounds(cell.x, cell.y, cell.width, cell.height);
                  isRemoved = false;
                } else {
                  component.setBounds(0, 0, 0, 0);
                }
              }
            }
          }
        }
        // Runs once per child, reapplying the container's minimum size each time.
        minimumLayoutSize(parent);
      }
    }

  }

  /** All the work in here! */
  private void layoutRegions(Dimension dim) {

    // Must run first, because it sets the active flags that every method below checks.
    layoutCentre(dim);

    // Single cells are placed before the stacks because the stack methods start from top.height,
    // left.y and bottom.y.
    if (left != null) {
      layoutLeftCell(dim);
    }
    if (top != null) {
      layoutTopCell(dim);
    }
    if (bottom != null) {
      layoutBottomCell(dim);
    }

    if (rightList != null && rightList.size() > 0) {
      layoutRight(dim);
    }
    if (bottomList != null && bottomList.size() > 0) {
      layoutBottom(dim);
    }

    if (upperLeftList != null && upperLeftList.size() > 0) {
      layoutUpperLeft(dim);
    }
    if (lowerLeftList != null && lowerLeftList.size() > 0) {
      layoutLowerLeft(dim);
    }

  }

  /**
   * Stacks active upper-left cells downward under an active top cell, with upperGap before each.
   * Without a top cell, it starts at -upperGap so that the first cell lands at y 0. Example: top
   * 30 high, gap 5, cells 20 and 10 high land at y 35 and 60.
   */
  private void layoutUpperLeft(Dimension dim) {

    int currentY = 0; // left top corner

    if (top != null && top.active) {
      currentY = top.height;
    } else {
      currentY = currentY - upperGap;
    }

    LayoutCell cell = null;
    Iterator it = upperLeftList.iterator();
    while (it.hasNext()) {
      cell = (LayoutCell) it.next();
      if (cell.active) {
        currentY = currentY + upperGap;
        cell.active = true;
        cell.width = dim.width - (2 * cell.constraints.margin);
        cell.height = cellSizeOf(cell, GET_HEIGHT);
        cell.y = currentY;
        cell.x = cell.constraints.margin;
        currentY = currentY + cellSizeOf(cell, GET_HEIGHT);
      }
    }
  }

  /**
   * Stacks active lower-left cells upward from the top of the active left cell, or from
   * mid-height, each cell's height plus upperGap above the previous one. Example: left.y 100, gap
   * 5, two 20-high cells land at y 75 and 50.
   */
  private void layoutLowerLeft(Dimension dim) {
    int currentY = dim.height / 2; // Left mid in the area.
    if (left != null && left.active) {
      currentY = left.y;
    }
    LayoutCell cell = null;
    Iterator lit = lowerLeftList.iterator();
    while (lit.hasNext()) {
      cell = (LayoutCell) lit.next();
      if (cell.active) {
        currentY = currentY - cellSizeOf(cell, GET_HEIGHT) - upperGap;
        cell.active = true;
        cell.width = dim.width - (2 * cell.constraints.margin);
        cell.height = cellSizeOf(cell, GET_HEIGHT);
        cell.y = currentY;
        cell.x = cell.constraints.margin;
      }
    }
  }

  /**
   * Stacks active bottom-list cells upward from the top of the active bottom cell. Without one, it
   * starts at height plus lowerGap so that the first cell sits flush with the lower edge. Example:
   * height 400, gap 5, 30-high cells land at y 370 then 335.
   */
  private void layoutBottom(Dimension dim) {
    int pHeight = dim.height;
    int currentY = pHeight;
    if (bottom != null && bottom.active) {
      currentY = bottom.y;
    } else {
      currentY = pHeight + lowerGap;
    }
    LayoutCell cell = null;
    Iterator lit = bottomList.iterator();
    while (lit.hasNext()) {
      cell = (LayoutCell) lit.next();
      if (cell.active) {
        currentY = currentY - cellSizeOf(cell, GET_HEIGHT) - lowerGap;
        cell.width = dim.width - (2 * cell.constraints.margin);
        cell.height = cellSizeOf(cell, GET_HEIGHT);
        cell.y = currentY;
        cell.x = cell.constraints.margin;
      }
    }
  }

  /**
   * Stacks active right cells downward from the lower edge of the active left cell, or from
   * mid-height, with lowerGap above each. Example: left at y 175 and 50 high, gap 5, 20-high cells
   * land at y 230 then 255.
   */
  private void layoutRight(Dimension dim) {
    int currentY = dim.height / 2; // Left mid in the area.
    if (left != null && left.active) {
      currentY = left.height + left.y;
    }
    LayoutCell cell = null;
    Iterator lit = rightList.iterator();
    while (lit.hasNext()) {
      cell = (LayoutCell) lit.next();
      if (cell.active) {
        cell.width = dim.width - (2 * cell.constraints.margin);
        cell.height = cellSizeOf(cell, GET_HEIGHT);
        cell.x = cell.constraints.margin;
        cell.y = currentY + lowerGap;
        currentY = currentY + cellSizeOf(cell, GET_HEIGHT) + lowerGap;
      }
    }
  }

  /**
   * Does nothing unless layoutCentre left the cell active.
   */
  private void layoutBottomCell(Dimension dim) {
    if (false == bottom.active) {
      return;
    }
    bottom.width = dim.width - (2 * bottom.constraints.margin);
    bottom.height = cellSizeOf(bottom, GET_HEIGHT);

    bottom.x = bottom.constraints.margin;
    bottom.y = dim.height - cellSizeOf(bottom, GET_HEIGHT);
    bottom.active = true;
  }

  private void layoutTopCell(Dimension dim) {
    if (false == top.active) {
      return;
    }
    top.width = dim.width - (2 * top.constraints.margin);
    top.height = cellSizeOf(top, GET_HEIGHT);

    top.x = top.constraints.margin;
    top.y = 0;
    top.active = true;
  }

  private void layoutLeftCell(Dimension dim) {

    if (false == left.active) {
      return;
    }
    left.width = dim.width - (2 * left.constraints.margin);
    left.height = cellSizeOf(left, GET_HEIGHT);

    left.x = left.constraints.margin;
    // Example: a 50-high cell in a 400-high container gets y 175.
    left.y = (dim.height - cellSizeOf(left, GET_HEIGHT)) / 2;
    left.active = true;
  }

  /**
   * If tryFitLayout finds that everything fits, every cell stays active. Otherwise the single
   * cells are already chosen. The left column (upper-left then lower-left cells) is then filled
   * from topHeight down to the centred cell's top, and the right column (bottom-list then right
   * cells) from the centred cell's bottom to bottomHeight.
   */
  private void layoutCentre(Dimension dim) {
    int pHeight = dim.height;

    // topHeight and bottomHeight read the active flags left from the previous pass, because
    // tryFitLayout reassigns them only after this.
    int topHeight = 0;
    if (top != null && top.active) {
      topHeight = cellSizeOf(top, GET_HEIGHT);
    }
    int bottomHeight = pHeight;
    if (bottom != null && bottom.active) {
      bottomHeight = pHeight - cellSizeOf(bottom, GET_HEIGHT);
    }

    // Left mid in the area, no weight, uses up gaps as possible
    int currentY = pHeight / 2; // Left mid in the area.

    // Lets do a check to see if all will fit?
    if (tryFitLayout(dim.height)) {
      return;
    }

    // Put the left, if present, in the centre if it fits.
    if (left != null && left.active) {
      // Example: a 400-high container with a 50-high left cell gives 175, so the left column gets
      // 175 minus topHeight.
      currentY = pHeight / 2 - (cellSizeOf(left, GET_HEIGHT) / 2);
    }
    layoutLeftColumn(topHeight, currentY - topHeight);
    if (left != null && left.active) {
      currentY = currentY + cellSizeOf(left, GET_HEIGHT);
    }
    layoutRightColumn(currentY, bottomHeight - currentY);
  }

  /**
   * Returns true, with every cell active, only when all three tests pass. They run in order and
   * stop at the first failure, so only a test that ran sets its gap. On failure, every cell is
   * deactivated, then top, left and bottom are offered to placeInSlots over the full height, and
   * the stacks stay inactive for layoutCentre to place.
   */
  private boolean tryFitLayout(int totalHeight) {
    // The default for this test is to have both up and down spaces.
    currentGap = defaultGap;
    lowerGap = 0;
    upperGap = 0;
    if (fitsWidth(totalHeight) && fitsLeftColumn(totalHeight) && fitsRightColumn(totalHeight)) {

      setAllActive(true);
      return true;
    }

    setAllActive(false); // Scrap old stuff that are active.
    ArrayList allItems = new ArrayList();

    if (top != null) {
      allItems.add(top);
    }

    if (left != null) {
      allItems.add(left);
    }
    if (bottom != null) {
      allItems.add(bottom);
    }

    placeInSlots(allItems, 0, totalHeight);

    setListsActive(false);
    return false;
  }

  /**
   * Sums heights: the single cells, all four spans and (extraLeft + extraRight + 2) * 2 must total
   * strictly less than the container height. Example: singles of 30, 30 and 40 plus spans of 200
   * give 304, so the height must be at least 305.
   */
  private boolean fitsWidth(int totalHeight) {

    int totalWidth = 0;
    if (bottom != null) {
      totalWidth = totalWidth + cellSizeOf(bottom, GET_HEIGHT);
    }
    if (top != null) {
      totalWidth = totalWidth + cellSizeOf(top, GET_HEIGHT);
    }
    if (left != null) {
      totalWidth = totalWidth + cellSizeOf(left, GET_HEIGHT);
    }

    totalWidth = totalWidth + bottomSpan + rightSpan + lowerLeftSpan + upperLeftSpan;

    totalWidth = totalWidth + (extraLeft + extraRight + 2) * 2;

    if (totalWidth < totalHeight) {
      return true;
    }
    return false;

  }

  /**
   * The room is half the height, less half the top cell's height when top and left both exist,
   * less the top cell's height. The spans plus one defaultGap more than leftCount are tried first,
   * with upperGap set to defaultGap; failing that, upperGap is 0 and only the spans must fit.
   * Example: height 400 and a 40-high top give 200 - 20 - 40 = 140, enough for spans of 100 with 3
   * cells and gap 10.
   */
  private boolean fitsLeftColumn(int totalHeight) {
    int middle = totalHeight / 2;

    int topHeight = 0;
    int midHeight = middle;
    if (top != null) {
      topHeight = cellSizeOf(top, GET_HEIGHT);
    }
    if (left != null && top != null) {
      midHeight = midHeight - (cellSizeOf(top, GET_HEIGHT) / 2);
    }
    upperGap = defaultGap;
    int leftColumn = (midHeight - topHeight);

    if (leftColumn >= (lowerLeftSpan + upperLeftSpan + (leftCount + 1) * defaultGap)) {
      return true;
    }

    upperGap = 0;
    leftColumn = (midHeight - topHeight);

    if (leftColumn < (lowerLeftSpan + upperLeftSpan)) {
      return false;
    }
    return true;
  }

  /**
   * Mirror of fitsLeftColumn below the centre: the room is the height less the bottom cell, minus
   * a mid point that moves down by half the bottom cell's height when left and bottom exist.
   * Example: height 400 and a 40-high bottom give 360 - 220 = 140; lowerGap is set the same way.
   */
  private boolean fitsRightColumn(int totalHeight) {

    int middle = totalHeight / 2;
    int bottomHeight = totalHeight;
    int midHeight = middle;
    if (bottom != null) {
      bottomHeight = bottomHeight - cellSizeOf(bottom, GET_HEIGHT);
    }
    if (left != null && bottom != null) {
      midHeight = midHeight + (cellSizeOf(bottom, GET_HEIGHT) / 2);
    }
    lowerGap = defaultGap;
    int rightColumn = (bottomHeight - midHeight);

    if (rightColumn >= (rightSpan + bottomSpan + (rightCount + 1) * defaultGap)) {
      return true;
    }
    lowerGap = 0;
    rightColumn = (bottomHeight - midHeight);
    if (rightColumn < (rightSpan + bottomSpan)) {
      return false;
    }
    return true;
  }

  /**
   * Fills the range from currentY to currentY + totalAvailable with axis groups in the order 0, 3,
   * 2, 1, stopping after the first group that reports overflow. Only the first group is placed
   * whole.
   */
  private void placeInSlots(ArrayList lits, int currentY, int totalAvailable) {

    int[] upperLeft = indicesOfSide(lits, 0);
    int[] lowerLeft = indicesOfSide(lits, 1);
    int[] lowerRight = indicesOfSide(lits, 2);
    int[] upperRight = indicesOfSide(lits, 3);

    int finalY = totalAvailable + currentY;
    int[] status = placeItems(lits, finalY, currentY, upperLeft, true);
    if (status[0] == 1) {
      return;
    }
    ;
    status = placeItems(lits, finalY, status[1], upperRight, false);
    if (status[0] == 1) {
      return;
    }
    ;
    status = placeItems(lits, finalY, status[1], lowerRight, false);
    if (status[0] == 1) {
      return;
    }
    ;
    status = placeItems(lits, finalY, status[1], lowerLeft, false);
  }

  /**
   * With all set, every cell is activated and y grows past finalY, which only sets the overflow
   * flag. Otherwise a cell is activated only if it ends strictly above finalY, and a misfit sets
   * the flag but leaves y unchanged, so a smaller later cell can still fit. Example: y 0, limit
   * 100, heights 60, 50, 30: 60 and 30 become active. No flag is ever cleared here; callers
   * deactivate cells beforehand.
   */
  private int[] placeItems(ArrayList lits, int finalY, int currentY, int[] inArray, boolean all) {
    int nextY = 0;
    int[] result = new int[2]; // First value will be 1 so can exit, second is y.
    result[0] = 0;
    LayoutCell currentCell = null;
    for (int index: inArray) {
      currentCell = (LayoutCell) lits.get(index);
      nextY = currentY + cellSizeOf(currentCell, GET_HEIGHT);
      if (all) {
        if (nextY > finalY) {
          currentY = nextY;
          result[0] = 1;
        } else {
          currentY = nextY;
        }
        currentCell.active = true;
      } else {
        if (nextY < finalY) {
          currentCell.active = true;
          currentY = nextY;
        } else {
          result[0] = 1;
        }
      }
    }
    result[1] = currentY;
    return result;
  }

  /**
   * Returns, in list order, the positions in lits of cells whose axis equals sideType, trimmed to
   * the number found. Example: axes 3, 0, 3 give {0, 2} for side 3 and an empty array for side 1.
   */
  private int[] indicesOfSide(ArrayList lits, int sideType) {

    int[] result = new int[lits.size()];
    Iterator it = lits.iterator();
    LayoutCell currentCell = null;

    int currentIndex = 0;
    int arrayIndex = 0;
    while (it.hasNext()) {
      currentCell = (LayoutCell) it.next();
      if (currentCell.constraints.axis == sideType) {
        result[arrayIndex] = currentIndex;
        arrayIndex++;
      }
      currentIndex++;
    }
    int[] toReturn = new int[arrayIndex];
    System.arraycopy(result, 0, toReturn, 0, arrayIndex);
    return toReturn;
  }

  private void setAllActive(boolean isActive) {

    if (left != null) {
      left.active = isActive;
    }
    if (top != null) {
      top.active = isActive;
    }
    if (bottom != null) {
      bottom.active = isActive;
    }

    setListsActive(isActive);
  }

  private void setListsActive(boolean isActive) {

    LayoutCell currentCell = null;
    Iterator it = upperLeftList.iterator();

    while (it.hasNext()) {
      currentCell = (LayoutCell) it.next();
      currentCell.active = isActive;
    }
    it = bottomList.iterator();

    currentCell = null;

    while (it.hasNext()) {
      currentCell = (LayoutCell) it.next();
      currentCell.active = isActive;
    }

    it = lowerLeftList.iterator();

    currentCell = null;

    while (it.hasNext()) {
      currentCell = (LayoutCell) it.next();
      currentCell.active = isActive;
    }
    it = rightList.iterator();

    currentCell = null;

    while (it.hasNext()) {
      currentCell = (LayoutCell) it.next();
      currentCell.active = isActive;
    }

  }

  /**
   * placeInSlots indexes this combined list, so within each axis group upper-left cells come
   * before lower-left ones.
   */
  private void layoutLeftColumn(int currentY, int totalAvailable) {
    ArrayList leftColumn = new ArrayList();
    leftColumn.addAll(upperLeftList);
    leftColumn.addAll(lowerLeftList);
    placeInSlots(leftColumn, currentY, totalAvailable);
  }

  /**
   * Within each axis group, bottom-list cells come before right cells.
   */
  private void layoutRightColumn(int currentY, int totalAvailable) {
    ArrayList rightColumn = new ArrayList();
    rightColumn.addAll(bottomList);
    rightColumn.addAll(rightList);
    placeInSlots(rightColumn, currentY, totalAvailable);
  }

  /**
   * Set the width
   */

  private void updatePrefWidth(int prWidth) {
    // Only grows; removal does not call this, so the preferred width stays at the widest component
    // ever added.
    if (prWidth > prefWidth) {
      prefWidth = prWidth;
    }
  }

  /**
   * Set the heights
   */

  private void updateHeights(int wHeight, boolean isAdding) {
    // minHeight counts only cells with axis 0. The top side sums top, upper-left and lower-left
    // cells, the bottom side sums bottom, right and bottom-list cells, and each side adds half the
    // left cell; minHeight is twice the larger side. Example: top 40, upper-left 60 and left 50
    // give 125 against 25, so minHeight is 250.
    if (isAdding) {
      prefHeight = prefHeight + wHeight;
    } else {
      prefHeight = prefHeight - wHeight;
    }
    /* Do divisions by 2 for up/down */

    int tHeight = 0;
    if (top != null && top.constraints.axis == 0) {
      tHeight = cellSizeOf(top, GET_HEIGHT);
    }
    LayoutCell currentCell = null;
    Iterator it = upperLeftList.iterator();

    while (it.hasNext()) {
      currentCell = (LayoutCell) it.next();

      if (currentCell.constraints.axis == 0) {
        tHeight = tHeight + cellSizeOf(currentCell, GET_HEIGHT);
      }
    }
    it = lowerLeftList.iterator();
    currentCell = null;
    while (it.hasNext()) {
      currentCell = (LayoutCell) it.next();

      if (currentCell.constraints.axis == 0) {
        tHeight = tHeight + cellSizeOf(currentCell, GET_HEIGHT);
      }
    }

    if (left != null && left.constraints.axis == 0) {
      tHeight = tHeight + (cellSizeOf(left, GET_HEIGHT) / 2);
    }

    int bHeight = 0;

    if (bottom != null && bottom.constraints.axis == 0) {
      bHeight = bHeight + cellSizeOf(bottom, GET_HEIGHT);
    }
    it = rightList.iterator();
    currentCell = null;
    while (it.hasNext()) {
      currentCell = (LayoutCell) it.next();

      if (currentCell.constraints.axis == 0) {
        bHeight = bHeight + cellSizeOf(currentCell, GET_HEIGHT);
      }
    }
    it = bottomList.iterator();
    currentCell = null;
    while (it.hasNext()) {
      currentCell = (LayoutCell) it.next();
      if (currentCell.constraints.axis == 0) {
        bHeight = bHeight + cellSizeOf(currentCell, GET_HEIGHT);
      }
    }

    if (left != null && left.constraints.axis == 0) {
      bHeight = bHeight + (cellSizeOf(left, GET_HEIGHT) / 2);
    }

    if (bHeight > tHeight) {
      minHeight = 2 * bHeight;
    } else {
      minHeight = 2 * tHeight;
    }
  }

  /**
   * The spacing given is unused for Top/Bottom. Adds the area size to the slots
   * and sets up the current stuff.
   */
  private void addToSlot(Component cComp, CentreAndDroppableLayoutConstraints cCons) {

    // Sizes are recorded before the cell is stored, so updateHeights does not yet find the new
    // cell in a slot.
    updatePrefWidth(sizeOf(cComp, GET_WIDTH));
    updateHeights(sizeOf(cComp, GET_HEIGHT), true);

    // Slots 0, 1 and 2 replace any earlier single cell, and 5 to 8 append to a stack, growing its
    // span by height plus spacing. Any other slot, including 3 and 4, throws.
    switch (cCons.slot) {
    case 0: {
      left = new LayoutCell(cComp, cCons);
      break;
    }
    case 1: {
      top = new LayoutCell(cComp, cCons);
      // This seeds the gap only until the next layout, where tryFitLayout overwrites it.
      upperGap = currentGap;
      break;
    }
    case 2: {
      bottom = new LayoutCell(cComp, cCons);
      lowerGap = currentGap;
      break;
    }
    case 5: {
      lowerLeftSpan = lowerLeftSpan + sizeOf(cComp, GET_HEIGHT) + cCons.spacing;
      leftCount++;
      lowerLeftList.add(new LayoutCell(cComp, cCons));
      break;
    }
    case 6: {
      bottomSpan = bottomSpan + sizeOf(cComp, GET_HEIGHT) + cCons.spacing;
      rightCount++;
      bottomList.add(new LayoutCell(cComp, cCons));
      break;
    }
    case 7: {
      rightSpan = rightSpan + sizeOf(cComp, GET_HEIGHT) + cCons.spacing;
      rightCount++;
      rightList.add(new LayoutCell(cComp, cCons));
      break;
    }
    case 8: {
      upperLeftSpan = upperLeftSpan + sizeOf(cComp, GET_HEIGHT) + cCons.spacing;
      leftCount++;
      upperLeftList.add(new LayoutCell(cComp, cCons));
      break;
    }
    default: {
      throw new IllegalArgumentException("Cannot place this component");
    }
    }
  }

  /**
   * Returns the preferred height or width of the component, but never less
   * than its minimum.
   */
  static private int sizeOf(Component component, int heightOrWidth) {

    // Example: preferred 20 and minimum 30 return 30.
    if (heightOrWidth == GET_HEIGHT) {
      if (component.getPreferredSize().height < component.getMinimumSize().height) {
        return component.getMinimumSize().height;
      }
      return component.getPreferredSize().height;
    } else if (heightOrWidth == GET_WIDTH) {
      if (component.getPreferredSize().width < component.getMinimumSize().width) {
        return component.getMinimumSize().width;
      }
      return component.getPreferredSize().width;
    } else {
      throw new IllegalArgumentException("Must be GET_HEIGHT or GET_WIDTH");
    }
  }

  /**
   * Size of the component held by the cell.
   */
  static private int cellSizeOf(LayoutCell cell, int heightOrWidth) {

    return sizeOf(cell.component, heightOrWidth);
  }
}
