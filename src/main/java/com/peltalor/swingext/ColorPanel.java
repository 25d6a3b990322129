/*
 * Shows a selectable grid of color swatches next to a preview swatch and a button that opens a
 * custom color dialog, and keeps the three in step. Selection flows two ways: a click or arrow key
 * in the nested ColorArray fires a property change that ColorPanel's handler turns into
 * setSelectedColor, and setSelectedColor pushes the color back into the array and the ColorLabel
 * preview. The equality guards in both setSelectedColor methods stop this round trip from looping.
 * Colors not in the palette go into one extra custom slot at the end of the array.
 */
package com.peltalor.swingext;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JPanel;

import com.peltalor.util.font.DisplayScaling;

/**
 * A panel for choosing a color from a palette or from a custom color dialog.
 */
public class ColorPanel extends JPanel {

  private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.swingext.swingext_resources");

  /**
   * Property name fired by ColorPanel whenever the selection changes; the old and new values are
   * Colors and may be null.
   */
  public static final String SELECTED_COLOR_PROPERTY = "selectedColor";

  private static final int DEFAULT_COLUMNS = 5;
  private static final Color[] DEFAULT_COLORS = new Color[] {
                                                  Color.black,
                                                  new Color(130, 0, 0),
                                                  new Color(0, 130, 0),
                                                  new Color(130, 130, 0),
                                                  new Color(0, 0, 130),
                                                  new Color(130, 0, 130),
                                                  new Color(0, 130, 130),
                                                  Color.gray,
                                                  new Color(195, 223, 195),
                                                  new Color(165, 203, 247),
                                                  new Color(165, 162, 165),
                                                  new Color(130, 130, 130),
                                                  Color.red,
                                                  Color.pink,
                                                  Color.green,
                                                  Color.yellow,
                                                  Color.orange,
                                                  Color.blue,
                                                  Color.magenta,
                                                  Color.cyan,
                                                  Color.white,
                                                  new Color(192, 192, 255),
                                                  new Color(255, 192, 192)};

  protected static JColorChooser colorChooser;

  protected ColorArray colorArray;
  protected ColorLabel colorLabel;
  private Color selectedColor;
  protected JButton customButton;
  protected JComponent accessory;

  private int orientation;


  public ColorPanel() {
    this(DEFAULT_COLORS, null, DEFAULT_COLUMNS, 0);
  }

  public ColorPanel(int orientation) {
    this(DEFAULT_COLORS, null, DEFAULT_COLUMNS, orientation);
  }

  public ColorPanel(int columns, int orientation) {
    this(DEFAULT_COLORS, null, columns, orientation);
  }

  public ColorPanel(Color[] colors) {
    this(colors, null, DEFAULT_COLUMNS, 0);
  }

  public ColorPanel(Color[] colors, int orientation) {
    this(colors, null, DEFAULT_COLUMNS, orientation);
  }

  public ColorPanel(Color[] colors, int columns, int orientation) {
    this(colors, null, columns, orientation);
  }

  public ColorPanel(Color[] colors, Color initialColor, int columns) {
    this(colors, initialColor, columns, 0);
  }

  /**
   * Orientation 0 puts the preview and button in a left column with the palette to their right;
   * any other value stacks palette, preview and button vertically.
   */
  public ColorPanel(Color[] colors, Color initialColor, int columns, int orientation) {

    // Initialize member variables
    colorArray = new ColorArray(colors == null ? DEFAULT_COLORS : colors,
                                columns);
    colorArray.setBorder(BorderFactory.createEtchedBorder());
    this.orientation = orientation;
    colorLabel = new ColorLabel();
    colorLabel.setBorder(BorderFactory.createLineBorder(Color.black, 2));

    // Set initial selection, if specified
    if (initialColor != null)
      setSelectedColor(initialColor);

    // Set the event handlers
    colorArray.addPropertyChangeListener(createColorArrayHandler());
    customButton = new JButton(bundle.getString("CustomColor"));
    customButton.addActionListener(createCustomButtonHandler());
    // The preview is sized from the button's preferred size in initLayout, so the margin here also
    // sets the preview swatch size.
    customButton.setMargin(new Insets(2, 2, 2, 2));

    // Set the layout
    initLayout(orientation);
  }


  /**
   * Acts only when the color really changes: the identity test covers two nulls and the same
   * object, and equals covers distinct but equal Colors. This guard is what ends the round trip,
   * because colorArray.setSelectedColor fires an event that comes back here with the same color
   * and is then ignored.
   */
  public void setSelectedColor(Color color) {
    if (color != selectedColor || (color != null && !color.equals(selectedColor))) {
      Color oldColor = selectedColor;
      selectedColor = color;
      colorArray.setSelectedColor(color);
      colorLabel.setColor(color);
      firePropertyChange(SELECTED_COLOR_PROPERTY, oldColor, selectedColor);
    }
  }

  public Color getSelectedColor() {
    return selectedColor;
  }

  /**
   * Replaces any earlier accessory, then places the new one in the grid row below the button for
   * the chosen orientation: row 2 in the side-by-side layout, row 3 in the stacked one.
   */
  public void setAccessory(JComponent accessory) {
    if (this.accessory != null) {
      remove(this.accessory);
    }
    this.accessory = accessory;
    if (this.accessory != null) {
      // Pinning the minimum to the preferred size keeps GridBagLayout from shrinking the accessory
      // when space is short.
      this.accessory.setMinimumSize(this.accessory.getPreferredSize());
      GridBagConstraints constraints = new GridBagConstraints();
      constraints.insets = new Insets(3, 3, 3, 3);
      if (orientation == 0) {
        constraints.gridx = 0;
        constraints.gridy = 2;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.SOUTH;
      } else {
        constraints.gridx = 0;
        constraints.gridy = 3;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.weightx = 1.0;
        constraints.weighty = 0.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.SOUTH;
      }
      add(this.accessory, constraints);
    }
    revalidate();
  }


  /**
   * Only propagates a real change, passing the new state to the accessory, the button and the
   * palette so that clicks in the palette are ignored while disabled.
   */
  public void setEnabled(boolean cond) {
    if (cond != isEnabled()) {
      super.setEnabled(cond);
      if (accessory != null)
        accessory.setEnabled(cond);
      customButton.setEnabled(cond);
      colorArray.setEnabled(cond);
    }
  }

  protected void initLayout(int orientation) {
    setLayout(new GridBagLayout());
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.gridx = 0;
    constraints.gridy = 0;
    constraints.gridwidth = 1;
    constraints.gridheight = 1;
    constraints.insets = new Insets(3, 3, 3, 3);
    colorLabel.setPreferredSize(customButton.getPreferredSize());
    colorLabel.setMinimumSize(customButton.getPreferredSize());
    if (orientation == 0) {
      constraints.weightx = 0.0;
      constraints.weighty = 0.0;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      add(colorLabel, constraints);
      constraints.gridy += 1;
      // The vertical weight on the button row takes up extra height, and the NORTH anchor keeps
      // the button directly under the preview.
      constraints.weighty = 1.0;
      constraints.anchor = GridBagConstraints.NORTH;
      add(customButton, constraints);
      constraints.gridx = 1;
      constraints.gridy = 0;
      // Spanning three rows lets the palette sit beside the preview, the button and the accessory
      // row added by setAccessory.
      constraints.gridheight = 3;
      constraints.weighty = 0.0;
      add(colorArray, constraints);
    } else {
      constraints.weightx = 0.0;
      constraints.weighty = 0.0;
      constraints.fill = GridBagConstraints.NONE;
      constraints.anchor = GridBagConstraints.CENTER;
      add(colorArray, constraints);
      constraints.gridy += 1;
      add(colorLabel, constraints);
      constraints.weighty = 1.0;
      constraints.gridy += 1;
      constraints.anchor = GridBagConstraints.NORTH;
      add(customButton, constraints);
    }
  }

  protected PropertyChangeListener createColorArrayHandler() {
    return new ColorArrayHandler();
  }

  protected ActionListener createCustomButtonHandler() {
    return new CustomButtonHandler();
  }

  protected class ColorArrayHandler implements PropertyChangeListener {
    public void propertyChange(PropertyChangeEvent evt) {
      // Only selection changes are passed on; other property events from the array, such as those
      // Swing fires for borders or enablement, are ignored.
      if (evt.getPropertyName().equals(ColorArray.SELECTED_COLOR_PROPERTY))
        setSelectedColor((Color)evt.getNewValue());
    }
  }

  protected class CustomButtonHandler implements ActionListener {
    public void actionPerformed(ActionEvent evt) {

      Color newColor = JColorChooser.showDialog(
                          ColorPanel.this, bundle.getString("SelectCustom"), getSelectedColor());
      // The dialog returns null when cancelled, in which case the current selection is kept.
      if (newColor != null)
        setSelectedColor(newColor);
    }
  }


  /**
   * Draws the colors as a centered grid of sunken squares laid out row by row, and handles mouse
   * clicks and arrow keys to change the selected index. The selection is an index into colors,
   * with -1 meaning none.
   */
  public static class ColorArray extends JPanel {

    public static final String SELECTED_COLOR_PROPERTY = "selectedColor";

    private static final int SHADOW_SIZE = 2;
    private static final int SELECTION_SIZE = 1;
    /**
     * Squares are 32 pixels when DisplayScaling reports a 4K display, otherwise 16.
     */
    private static final int DEFAULT_SQUARE_SIZE = DisplayScaling.is4KDisplay()?32:16;

    private Color[] colors;
    private int rows;
    private int columns;
    private int squareSize;
    private int selectedColorIndex;
    private int totalSquareSize;
    private Color lightShadowColor;
    private Color darkShadowColor;



    public ColorArray(Color[] colors, int columns) {
      this(colors, columns, DEFAULT_SQUARE_SIZE);
    }

    public ColorArray(Color[] colors,
                      int columns,
                      int squareSize) {
      // Initialize fields
      int length = colors.length;
      // Make sure we have a spot to show a custom color
      this.colors = new Color[length + 1];

      System.arraycopy(colors, 0, this.colors, 0, length);
      this.columns = columns;
      // Ceiling division, so a partly filled last row still counts; for example 23 colors in 5
      // columns gives (23 + 4) / 5 = 5 rows.
      this.rows = (length + columns - 1) / columns;
      setSquareSize(squareSize);
      this.selectedColorIndex = -1;

      // Set the shadow colors
      setShadowColors();

      // Enabling these events lets processMouseEvent and processKeyEvent run even though no mouse
      // or key listeners are registered.
      enableEvents(AWTEvent.MOUSE_EVENT_MASK |
                   AWTEvent.KEY_EVENT_MASK);
    }


    public void setSquareSize(int size) {
      squareSize = size;
      // Each cell adds a 2-pixel shadow and a 1-pixel selection outline on every side; a 16-pixel
      // square gives a 16 + 4 + 2 = 22-pixel cell.
      totalSquareSize = size + 2 * SHADOW_SIZE + 2 * SELECTION_SIZE;
    }


    public int getSquareSize() {
      return squareSize;
    }


    public void setSelectedIndex(int index) {

      // Out-of-range indexes are turned into -1, so callers such as the mouse handler can pass any
      // computed index and end up clearing the selection.
      if (index < 0 || index >= colors.length)
        index = -1;
      if (index != selectedColorIndex) {

        // Fire PropertyChangeEvent
        Color oldColor = selectedColorIndex == -1 ?
                         null : colors[selectedColorIndex];
        Color newColor = index == -1 ? null : colors[index];
        selectedColorIndex = index;
        firePropertyChange(SELECTED_COLOR_PROPERTY, oldColor, newColor);
        repaint();
      }
    }


    public int getSelectedIndex() {
      return selectedColorIndex;
    }


    /**
     * The search also covers the custom slot, so reselecting the current custom color keeps it. A
     * color not found, including null, is written into the custom slot, which is then selected.
     */
    public void setSelectedColor(Color color) {

      // Try to select proper existing color
      int length = colors.length;
      if (color != null) {
        for (int i=0; i<length; i++)
          if (color.equals(colors[i])) {
            setSelectedIndex(i);
            return;
          }
      }

      // Else set custom color and select
      colors[length - 1] = color;
      setSelectedIndex(length - 1);
    }


    public Color getSelectedColor() {
      return selectedColorIndex == -1 ? null : colors[selectedColorIndex];
    }


    public void setBackground(Color color) {
      super.setBackground(color);
      setShadowColors();
    }


    public Dimension getMinimumSize() {
      // The grid cannot be squeezed, so layouts never give it less than a full cell per color.
      return getPreferredSize();
    }


    public Dimension getPreferredSize() {
      Insets insets = getInsets();
      return new Dimension(
               insets.left + insets.right + columns * totalSquareSize,
               insets.top + insets.bottom + rows * totalSquareSize);
    }


    public void paintComponent(Graphics g) {
      // Clear the border panel
      super.paintComponent(g);
      Dimension size = getSize();
      Dimension tsize = getPreferredSize();
      Insets insets = getInsets();
      int k = 0;

      // Draw a colored rectangle for every color
      Rectangle rect;
      rect = new Rectangle(0, 0, totalSquareSize, totalSquareSize);
      Rectangle clip = g.getClipBounds();
      // The grid is centered when the panel is larger than its preferred size; this value is the
      // left edge of the first column, and the same offsets are used for mouse hit testing.
      int y0 = (size.width - tsize.width) / 2 + insets.left;
      int y = (size.height - tsize.height) / 2 + insets.top;
      for (int i=0; i<rows; i++) {
        int x = y0;
        for (int j=0; j<columns; j++) {
          // Stops once every color, including the custom slot, has a cell; null entries get a cell
          // but drawColoredSquare leaves it empty.
          if (k >= colors.length)
            return;
          rect.x = x;
          rect.y = y;
          // Squares outside the clip are skipped, so a repaint of part of the grid redraws only
          // the cells it touches.
          if (clip.intersects(rect)) {
            boolean isSelected = (k == selectedColorIndex);
            drawColoredSquare(g, colors[k], x, y, isSelected);
          }
          x += totalSquareSize;
          k += 1;
        }
        y += totalSquareSize;
      }
    }



    /**
     * The shadows are a brighter and a darker form of the background, so they are recomputed
     * whenever the background changes.
     */
    protected void setShadowColors() {
      Color background = getBackground();
      lightShadowColor = background.brighter();
      darkShadowColor = background.darker();
    }


    protected void processMouseEvent(MouseEvent evt) {
      super.processMouseEvent(evt);
      if (!evt.isConsumed() && isEnabled() &&
          evt.getID() == MouseEvent.MOUSE_RELEASED) {
        Dimension size = getSize();
        Dimension tsize = getPreferredSize();
        Insets insets = getInsets();
        int y0 = (size.width - tsize.width) / 2 + insets.left;
        int y = (size.height - tsize.height) / 2 + insets.top;
        Point loc = evt.getPoint();
        // Converts the release point to a column and row from the centered origin; the index is
        // row * columns + column, and setSelectedIndex clears the selection for any index past the
        // end of the array.
        int x = (loc.x - y0) / totalSquareSize;
        y = (loc.y - y) / totalSquareSize;
        if (x >= 0 && y >= 0) {
          setSelectedIndex(y * columns + x);
          // Taking focus on click lets the arrow keys work next.
          requestFocus();
        }
      }
    }


    protected void processKeyEvent(KeyEvent evt) {
      // Arrow keys only move an existing selection; with nothing selected the keys are passed
      // straight to the superclass.
      if (selectedColorIndex != -1 &&
          evt.getID() == KeyEvent.KEY_PRESSED) {
        int newIndex = -1;
        int lastIndex = rows * columns;
        // The index of the first cell in the current row, for example 7 / 5 * 5 = 5 with five
        // columns.
        int row = selectedColorIndex / columns * columns;
        switch (evt.getKeyCode()) {
          case KeyEvent.VK_LEFT:
            newIndex = selectedColorIndex - 1;
            // Moving left past the start of the row wraps to the row's last occupied cell,
            // scanning back over cells beyond the array or holding null.
            if (newIndex < row) {
              for (newIndex=row+columns-1; newIndex>= colors.length || colors[newIndex] == null; newIndex--)
                ;
            }
            break;
          case KeyEvent.VK_RIGHT:
            newIndex = selectedColorIndex + 1;
            // Moving right past the end of the row, the end of the array or onto an empty slot
            // wraps back to the start of the same row.
            if (newIndex >= colors.length)
              newIndex = row;
            else if (newIndex > row + columns - 1 ||
                     colors[newIndex] == null)
              newIndex = row;
            break;
          case KeyEvent.VK_UP:
            newIndex = selectedColorIndex - columns;
            // Moving up from the top row wraps to the same column in the bottom row, then steps up
            // a row at a time until the cell exists and holds a color.
            if (newIndex < 0) {
              newIndex += lastIndex;
              for (; newIndex>colors.length - 1 || colors[newIndex] == null; newIndex-=columns)
                ;
            }
            break;
          case KeyEvent.VK_DOWN:
            newIndex = selectedColorIndex + columns;
            // Moving down from the bottom row wraps to the same column in the top row; reaching
            // the last slot or beyond moves to the same column one row further down, wrapped,
            // stepping up past empty cells.
            if (newIndex >= lastIndex)
              newIndex -= lastIndex;
            else if (newIndex >= colors.length - 1) {
              for (newIndex = newIndex + columns - lastIndex; colors[newIndex] == null; newIndex-=columns)
                ;
            }
            break;
          default:
            break;
        }
        if (newIndex != -1)
          setSelectedIndex(newIndex);
      }
      super.processKeyEvent(evt);
    }



    /**
     * Null colors, such as an unused custom slot, are left blank. The outer one-pixel ring is the
     * black selection outline; inside it, dark lines along the top and left and light lines along
     * the bottom and right give a sunken look, and the color fills the remaining squareSize area.
     */
    private void drawColoredSquare(Graphics g, Color color, int x, int y, boolean isSelected) {
      if (color == null)
        return;

      // Draw selected square, if necessary
      if (isSelected) {
        g.setColor(Color.black);
        g.drawRect(x, y, totalSquareSize - SELECTION_SIZE,
                   totalSquareSize - SELECTION_SIZE);
      }

      // Draw dark shadow
      g.setColor(darkShadowColor);
      for (int i=0; i<SHADOW_SIZE; i++) {
        g.drawLine(x + SELECTION_SIZE + i, y + SELECTION_SIZE + i,
                   x + totalSquareSize - SELECTION_SIZE - i - 1,
                   y + SELECTION_SIZE + i);
        g.drawLine(x + SELECTION_SIZE + i, y + SELECTION_SIZE + i,
                   x + SELECTION_SIZE + i,
                   y + totalSquareSize - SELECTION_SIZE - i - 1);
      }

      // Draw light shadow
      g.setColor(lightShadowColor);
      for (int i=0; i<SHADOW_SIZE; i++) {
        g.drawLine(x + SELECTION_SIZE + i,
                   y + totalSquareSize - SELECTION_SIZE - i - 1,
                   x + totalSquareSize - SELECTION_SIZE - i - 1,
                   y + totalSquareSize - SELECTION_SIZE - i - 1);
        g.drawLine(x + totalSquareSize - SELECTION_SIZE - i - 1,
                   y + SELECTION_SIZE + i,
                   x + totalSquareSize - SELECTION_SIZE - i - 1,
                   y + totalSquareSize - SELECTION_SIZE - i - 1);
      }

      // Fill the color
      g.setColor(color);
      g.fillRect(x + SHADOW_SIZE + SELECTION_SIZE,
                 y + SHADOW_SIZE + SELECTION_SIZE,
                 squareSize, squareSize);
    }

  }


  /**
   * A non-opaque component that fills the area inside its insets with a single color, used as the
   * selected-color preview.
   */
  public static class ColorLabel extends JComponent {

    Color color;
    private Dimension size = new Dimension();
    Rectangle rect = new Rectangle();


    public ColorLabel() {
      setOpaque(false);
    }


    public ColorLabel(Color color) {
      setOpaque(false);
      setColor(color);
    }


    /**
     * Repaints only when the color actually changes, using the same null-aware test as
     * ColorPanel.setSelectedColor.
     */
    public void setColor(Color color) {
      if (color != this.color ||
          (color != null && !color.equals(this.color))) {
        this.color = color;
        repaint();
      }
    }


    public Color getColor() {
      return color;
    }


    public void paintComponent(Graphics g) {
      // The size and rect fields are reused on every paint so that painting creates no new
      // objects.
      size = getSize(size);
      Insets insets = getInsets();
      rect.x = insets.left;
      rect.y = insets.top;
      rect.width = size.width - insets.left - insets.right;
      rect.height = size.height - insets.top - insets.bottom;
      g.getClipBounds().intersection(rect);
      g.setColor(color);
      g.fillRect(rect.x, rect.y, rect.width, rect.height);
    }

  }
}
