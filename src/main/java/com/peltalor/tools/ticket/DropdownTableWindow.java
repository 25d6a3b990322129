package com.peltalor.tools.ticket;

import com.peltalor.swingext.desktop.BaseDialog;
import com.peltalor.swingext.table.ColorfulTableHeaderGenerator;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * Table dropdown. Creates a table window above the passed in
 * <code>anchor</code> component containing a table of the <code>model</code>
 * 
 */
public class DropdownTableWindow extends BaseDialog {
  JComponent anchor = null;
  JComponent scrollPane = null;
  SelectionTable table = null;
  
  /**
   * Default constructor
   * 
   * @param owner
   *          the parent frame
   * @param target
   *          the component to anchor the pop up to
   * @param model
   *          the table model to use
   */
  public DropdownTableWindow(Frame owner, final JComponent target, TicketLegTableModel model) {
    super(owner);
    table = new SelectionTable(model);
    ColorfulTableHeaderGenerator.installHoverHighlight(table.getTableHeader());
    scrollPane = new JScrollPane(table);
    anchor = target;
    setUndecorated(true);
    // Keeps the popup pinned above the anchor as it moves.
    anchor.addAncestorListener(new AncestorListener() {
      public void ancestorAdded(AncestorEvent event) {

      }

      public void ancestorRemoved(AncestorEvent event) {

      }

      public void ancestorMoved(AncestorEvent event) {
        repositionPopup();
      }
    });

    // Owner resizes can move the anchor without an ancestor event, so the popup is repositioned
    // here as well.
    owner.addComponentListener(new ComponentAdapter() {
      @Override
      public void componentResized(ComponentEvent e) {
        repositionPopup();
      }

    });

    add(scrollPane);

    pack();

    repositionPopup();
  }

  /**
   * Reposition the popup based on the location on the target component
   * 
   */
  private void repositionPopup() {
    // Height shows at most 4 rows plus header and insets; e.g. with rows 20 high, header 22 and
    // insets 2+2, 10 rows give 2+2+22+80=106.
    scrollPane.setPreferredSize(new Dimension(anchor.getWidth(), scrollPane.getInsets().top + scrollPane.getInsets().bottom
        + (int) table.getTableHeader().getPreferredSize().getHeight() + Math.min(4, table.getRowCount()) * table.getRowHeight()));

    // getLocationOnScreen throws unless the anchor is showing; when it is hidden only the
    // preferred size changes.
    if (anchor.isShowing()) {
      // Placed directly above the anchor by subtracting the popup height from its y position.
      setLocation((int) anchor.getLocationOnScreen().getX(), (int) (anchor.getLocationOnScreen().getY() - scrollPane.getPreferredSize().getHeight()));
      setSize(new Dimension(anchor.getWidth(), (int) scrollPane.getPreferredSize().getHeight()));
    } 
  }
}
