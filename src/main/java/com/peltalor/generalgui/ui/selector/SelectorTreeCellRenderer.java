/*
 * Renders each row of a selector JTree. LME commodity rows with daily prompts are drawn as one
 * shared panel that holds the commodity label and a carry button, except in popup selectors. All
 * other rows reuse one text label, and exchange rows also get a connectivity icon. Callers record
 * the rollover and pressed rows through setRollover and setPressed, and the next render of a
 * matching row gives the button the rollover or pressed look. The same label, button and panel are
 * handed out for every row, so each call first resets the state that an earlier row may have left
 * on them.
 */
package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.Exchange;
import com.peltalor.api.Tradable;
import com.peltalor.api.Market;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.swingext.ResourceIcon;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;

public class SelectorTreeCellRenderer extends DefaultTreeCellRenderer {

  /**
   * Bundle that the connectivity link images are loaded from.
   */
  private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.comp.component_resources");
  /**
   * Background for selected rows, and the default background of both labels and the row panel.
   */
  private static final Color BACKGROUND_COL = new Color(200, 200, 255);

  private static final Color ICON_PRESSED_BG_COLOR = new Color(198, 73, 57);
  private static final Color ICON_ROLLOVER_BG_COLOR = new Color(255, 211, 123);

  /**
   * The pressed insets (left 5, right 3) move the icon one pixel right of the rollover and empty
   * insets (4 and 4). Each border's insets add up to 8 pixels across and 2 down, so the button
   * keeps its size whatever its state.
   */
  private static final Border PRESSED_BORDER = new LocalBevelBorder(BevelBorder.LOWERED, ICON_PRESSED_BG_COLOR,
              new Color(0, 64, 64), new Insets(1, 5, 1, 3));

  private static final Border ROLLOVER_BORDER = new LocalBevelBorder(BevelBorder.RAISED, ICON_ROLLOVER_BG_COLOR,
              new Color(0, 64, 64), new Insets(1, 4, 1, 4));

  private static final Border EMPTY_BORDER = BorderFactory.createEmptyBorder(1, 4, 1, 4);

  private JLabel commodityLabel;

  private JButton carryButton;

  private JPanel rowPanel;

  /**
   * Cached on the first getCarryBounds call for a carry node and never recomputed afterwards.
   */
  private Rectangle carryBounds;

  /**
   * Stays null if the gif resource is not found, and the carry button then shows no icon.
   */
  private static Icon carryIcon;

  private static ResourceIcon[] linkImages;
  static {
    // Indexed by exchange connectivity status, so statuses 0 to 6 are in range. Slot 0 is never
    // filled, so status 0 gives a null icon, which means no icon on the label.
    linkImages = new ResourceIcon[7];

    linkImages[1] = ImageLoader.loadImageFromBundle(bundle, "OpenedLinkImage");
    linkImages[2] = ImageLoader.loadImageFromBundle(bundle, "ConnectingLinkImage");
    linkImages[3] = ImageLoader.loadImageFromBundle(bundle, "ConnectedLinkImage");
    linkImages[4] = ImageLoader.loadImageFromBundle(bundle, "ClosedLinkImage");
    linkImages[5] = ImageLoader.loadImageFromBundle(bundle, "FailedLinkImage");
    linkImages[6] = ImageLoader.loadImageFromBundle(bundle, "InvalidLinkImage");

    URL res = SelectorTreeCellRenderer.class.getClassLoader().getResource("com/peltalor/generalgui/images/carry.gif");
    if (res != null) {
      carryIcon = new ImageIcon(res);
    }
  }

  private JLabel textLabel;

  /**
   * A value of -1 matches no row, so by default no row renders as rollover or pressed.
   */
  private int rolloverRow = -1;

  private int pressedRow = -1;

  private boolean rollover;

  private boolean pressed;

  private boolean highlighted;

  private Font defaultFont;

  private boolean popupSelector;

  /**
   * The carry button is always built, but it is only added to the panel outside popup mode. In a
   * popup selector hasCarryButton is always false, so the button is never shown.
   */
  public SelectorTreeCellRenderer(boolean popupSelector) {
    defaultFont = GUISettings.getGeneralSettings().getFont();
    this.popupSelector = popupSelector;
    textLabel = createLabel();
    commodityLabel = createLabel();
    carryButton = new JButton(carryIcon);
    carryButton.setForeground(getTextNonSelectionColor());
    carryButton.setBorder(EMPTY_BORDER);
    carryButton.setOpaque(false);

    rowPanel = new JPanel(new BorderLayout());
    rowPanel.setOpaque(false);
    rowPanel.setBackground(BACKGROUND_COL);
    rowPanel.add(commodityLabel, BorderLayout.WEST);
    if (!this.popupSelector) {
      rowPanel.add(carryButton, BorderLayout.EAST);
    }
    textLabel.setFont(GUISettings.getGeneralSettings().getFont());
    commodityLabel.setFont(GUISettings.getGeneralSettings().getFont());
  }

  /**
   * Override of setFont. The node labels only get their font set in the constructor; this passes later font
   * changes on to them.
   * 
   * @see javax.swing.JComponent#setFont(java.awt.Font)
   */
  public void setFont(Font di_font) {
    // The label fields are null until this class's constructor assigns them, so a setFont call
    // made earlier, during superclass construction, only reaches super.
    super.setFont(di_font);
    if (textLabel != null) {
      textLabel.setFont(di_font);
    }
    if (commodityLabel != null) {
      commodityLabel.setFont(di_font);
    }
  }

  /**
   * Returns null for nodes without a carry button. Otherwise x is the row panel's preferred width
   * and y is its y position, both as they were at the first call, and the size is the button's
   * preferred size.
   */
  public Rectangle getCarryBounds(BaseParentTreeNode node) {
    Rectangle carryBounds = null;
    if (hasCarryButton(node)) {
      if (this.carryBounds == null) {
        this.carryBounds = new Rectangle(new Point(rowPanel.getPreferredSize().width, rowPanel.getY()),
            carryButton.getPreferredSize());
      }
      carryBounds = this.carryBounds;
    }
    return carryBounds;
  }

  public boolean isRollover() {
    return rollover;
  }

  /**
   * Only one rollover row is tracked. The row and flag are stored together, and rendering needs
   * both to match.
   */
  public void setRollover(int row, boolean rolloverFlag) {
    rolloverRow = row;
    rollover = rolloverFlag;
  }

  public boolean isPressed() {
    return pressed;
  }

  /**
   * True only when the row equals the last one passed to setPressed and that call set the flag.
   */
  public boolean isPressedRow(int row) {
    if (row == pressedRow) {
      return pressed;
    }
    return false;
  }

  public void setPressed(int row, boolean pressedFlag) {
    pressedRow = row;
    pressed = pressedFlag;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * javax.swing.tree.TreeCellRenderer#getTreeCellRendererComponent(javax.swing.JTree,
   * java.lang.Object, boolean, boolean, boolean, int, boolean)
   */
  public Component getTreeCellRendererComponent(JTree di_tree, Object ai_data, boolean ai_selected, boolean ai_expanded,
              boolean ai_leaf, int ai_row, boolean ai_hasFocus) {
    // Read on every call. With any other model type, the value left by the last SelectorTreeModel
    // render is kept.
    TreeModel model = di_tree.getModel();
    if (model instanceof SelectorTreeModel) {
      highlighted = ((SelectorTreeModel) model).isHighlighted();
    }
    // Commodity nodes without a carry button fall through to the plain text label below.
    if ((ai_data instanceof CommodityNode)) {
      CommodityNode node = (CommodityNode) ai_data;
      if (hasCarryButton(node)) {
        return getCommodityRendererComponent(di_tree, node, ai_selected, ai_expanded, ai_leaf, ai_row, ai_hasFocus);
      }
    } else
      if (ai_data instanceof TPCommodityNode) {
        TPCommodityNode node = (TPCommodityNode) ai_data;
        if (hasCarryButton(node)) {
          return getCommodityRendererComponent(di_tree, node, ai_selected, ai_expanded, ai_leaf, ai_row, ai_hasFocus);
        }
      }

    String tempString = di_tree.convertValueToText(ai_data, ai_selected, ai_expanded, ai_leaf, ai_row, ai_hasFocus);

    hasFocus = ai_hasFocus;
    // A space is appended after the node text.
    textLabel.setText(tempString + " ");
    if (ai_selected) {
      textLabel.setOpaque(true);
      textLabel.setForeground(getTextSelectionColor());
      textLabel.setBackground(BACKGROUND_COL);
    } else {
      textLabel.setOpaque(false);
      textLabel.setForeground(getTextNonSelectionColor());
      if (highlighted) {
        textLabel.setOpaque(true);
        textLabel.setBackground(Color.yellow);
      } else {
        textLabel.setBackground(BACKGROUND_COL);
      }
    }

    // Rows that are not exchange rows clear the icon so that the reused label does not keep the
    // previous row's link icon.
    if (ai_data instanceof ExchangeNode) {
      textLabel.setIcon(getExchangeLinkIcon((ExchangeNode) ai_data));
    } else
      if (ai_data instanceof TPExchangeNode) {
        textLabel.setIcon(getTPExchangeLinkIcon((TPExchangeNode) ai_data));
      } else {
        textLabel.setIcon((Icon) null);
      }
    setComponentOrientation(di_tree.getComponentOrientation());
    // The inherited selected and hasFocus fields are kept up to date even though the label, not
    // this renderer, is returned.
    selected = ai_selected;

    return textLabel;
  }

  /**
   * Fills the shared row panel for a carry-button commodity row and returns it with a width of at
   * least 100.
   */
  private Component getCommodityRendererComponent(JTree di_tree, BaseParentTreeNode node, boolean ai_selected,
              boolean ai_expanded, boolean ai_leaf, int ai_row, boolean ai_hasFocus) {
    String tempString =
      di_tree.convertValueToText(node, ai_selected, ai_expanded, ai_leaf, ai_row, ai_hasFocus);

    hasFocus = ai_hasFocus;
    selected = ai_selected;

    // Clearing the fixed preferred sizes lets the panel measure the new text; otherwise the size
    // set for the previous row would stick.
    rowPanel.setPreferredSize(null);
    commodityLabel.setPreferredSize(null);

    setComponentOrientation(di_tree.getComponentOrientation());

    commodityLabel.setText(tempString);
    commodityLabel.setForeground(getTextNonSelectionColor());
    commodityLabel.setOpaque(false);
    commodityLabel.invalidate();

    // The button goes back to its idle look first, so a pressed or rollover look from another row
    // does not carry over.
    carryButton.setBorder(EMPTY_BORDER);
    carryButton.setOpaque(false);
    carryButton.setContentAreaFilled(false);

    if (ai_selected) {
      commodityLabel.setForeground(getTextSelectionColor());
      commodityLabel.setOpaque(true);
      carryButton.setContentAreaFilled(true);
      commodityLabel.setBackground(BACKGROUND_COL);
    } else {
      if (highlighted) {
        commodityLabel.setOpaque(true);
        commodityLabel.setBackground(Color.yellow);
      } else {
        commodityLabel.setBackground(BACKGROUND_COL);
      }
    }

    // When the same row is both pressed and rolled over, the pressed look wins.
    if (pressed && pressedRow == ai_row) {
      carryButton.setBorder(PRESSED_BORDER);
      carryButton.setBackground(ICON_PRESSED_BG_COLOR);
      carryButton.setOpaque(true);
      carryButton.setContentAreaFilled(true);
    } else
      if (rollover && rolloverRow == ai_row) {
        carryButton.setBorder(ROLLOVER_BORDER);
        carryButton.setBackground(ICON_ROLLOVER_BG_COLOR);
        carryButton.setOpaque(true);
        carryButton.setContentAreaFilled(true);
      }

    int height = rowPanel.getPreferredSize().height;
    int width = rowPanel.getPreferredSize().width;
    // Example: a preferred width of 80 becomes 100, while a width of 140 is kept. The height is
    // always the panel's own preferred height.
    if (width < 100) {
      width = 100;
    }
    rowPanel.setPreferredSize(new Dimension(width, height));
    rowPanel.setOpaque(false);
    return rowPanel;
  }

  /**
   * The carry button is shown outside popup selectors for LME commodities that have daily prompts.
   */
  private boolean hasCarryButton(BaseParentTreeNode node) {
    // True only outside popup selectors, for a node whose commodity is on an LME-behaviour
    // exchange and has daily-prompt tradables.
    boolean has = false;
    if (!popupSelector && node != null && node.getCommodity() != null) {

      if (node.getCommodity().getExchange().getExchangeBehaviour() == Exchange.ExchangeBehaviour.LME) {
        if (hasDailyPrompts(node.getCommodity())) {
          has = true;
        }
      }
    }
    return has;

  }

  private boolean hasDailyPrompts(Market commodity) {
    return commodity.getModelByType(Tradable.Type.DAILY_PROMPTS).getSize() > 0;
  }

  private JLabel createLabel() {
    JLabel label = new JLabel();
    label.setOpaque(false);
    label.setBackground(BACKGROUND_COL);
    return label;
  }

  private Icon getExchangeLinkIcon(ExchangeNode node) {
    int connectivityStatus = node.getExchange().getConnectivityStatus();

    // Any status outside 0 to 6 falls back to slot 4, the closed-link image. For example, -1 or 9
    // both give slot 4.
    return linkImages[connectivityStatus >= 0 && connectivityStatus < linkImages.length ? connectivityStatus : 4];
  }

  private Icon getTPExchangeLinkIcon(TPExchangeNode node) {
    int connectivityStatus = node.getExchange().getConnectivityStatus();

    return linkImages[connectivityStatus >= 0 && connectivityStatus < linkImages.length ? connectivityStatus : 4];
  }

  /**
   * Bevel border that reports fixed insets of its own instead of the bevel's default insets.
   */
  private static class LocalBevelBorder extends BevelBorder {
    private Insets insets;

    public LocalBevelBorder(int bevelType, Insets insets) {
      super(bevelType);
      this.insets = insets;
    }

    public LocalBevelBorder(int bevelType, Color highlight, Color shadow, Insets insets) {
      // The given highlight colour becomes the inner highlight and a brighter version of it the
      // outer highlight; the shadow colour becomes the outer shadow and a brighter version the
      // inner shadow.
      super(bevelType, highlight.brighter(), highlight, shadow, shadow.brighter());
      this.insets = insets;
    }

    public LocalBevelBorder(int bevelType, Color highlightOuterColor, Color highlightInnerColor,
                            Color shadowOuterColor, Color shadowInnerColor, Insets insets) {
      super(bevelType, highlightOuterColor, highlightInnerColor, shadowOuterColor, shadowInnerColor);
      this.insets = insets;
    }

    public Insets getBorderInsets(Component c) {
      return insets;
    }

    /**
     * Copies the fixed insets into the caller's Insets object and returns that object.
     */
    public Insets getBorderInsets(Component c, Insets newInsets) {
      newInsets.left = insets.left;
      newInsets.right = insets.right;
      newInsets.top = insets.top;
      newInsets.bottom = insets.bottom;
      return newInsets;
    }
  }
}
