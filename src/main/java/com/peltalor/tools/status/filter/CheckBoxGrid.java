/*
 * Lays a list of checkboxes out in a rows-by-cols array, filling each column top to bottom before
 * moving to the next.
 */
package com.peltalor.tools.status.filter;

import java.util.List;

import javax.swing.JCheckBox;

public class CheckBoxGrid {

  /**
   * Arrange checkboxes in a grid.
   * 
   */
  public static JCheckBox[][] arrangeInGrid(List<JCheckBox> allCheckBoxes, int cols) {
    // Rows round up: 7 boxes in 3 cols give 3 rows, and box 4 lands at [1][1].
    int rows = allCheckBoxes.size() / cols;
    if (allCheckBoxes.size() % cols != 0) {
      rows++;
    }
    JCheckBox[][] boxes = new JCheckBox[rows][cols];
    
    int index = 0;
    for (JCheckBox currentBox: allCheckBoxes) {
      int col = index % rows;
      int rw = index / rows;
      boxes[col][rw] = currentBox;
      index++;
    }
    return boxes;
  }

  
  
}
