/*
 * Shows orders as a tree table, paints hung prism rows orange through FilledOrderRenderer, and
 * turns mouse presses on certain model columns into order actions: column 1 cancels the row's
 * order, column 13 resets a leg order, and columns 6 and 7 open lots and price tickers. A ticker
 * reports back through the single TickerListener, which on "ValueSelected" calls commitLots or
 * commitPrice. Each commit amends the order through a DefaultOrderHandler and then dismisses the
 * ticker. The show*Ticker call must therefore come first, since it sets selectedTradable and the
 * ticker field that the commit reads. showNode collapses the whole tree, then expands one parent
 * node and scrolls it into view.
 */
package com.peltalor.tools.prism.ordermanager;

import com.peltalor.api.OrderException;
import com.peltalor.api.OrderManager;
import com.peltalor.api.Tradable;
import com.peltalor.api.PrismOrder;
import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.Price;
import com.peltalor.api.CompositeSpec;
import com.peltalor.api.LegSpec;
import com.peltalor.generalgui.ui.comp.LotsTicker;
import com.peltalor.generalgui.ui.comp.PriceTicker;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.grid.NumberCellRenderer;
import com.peltalor.swingext.treetableII.JTreeTable;
import com.peltalor.tools.prism.ordermanager.model.OrderTreeTableModel;
import com.peltalor.tools.prism.ordermanager.tree.OrderNode;
import com.peltalor.tools.prism.ordermanager.tree.ParentOrderNode;
import com.peltalor.tools.prism.ordermanager.tree.OrderTreeNode;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;

public class PrismStatusTable extends JTreeTable
{
  public static final String COPYRIGHT = "Copyright (c) Example Vendor Corp 2000-2005";

  private static final long serialVersionUID = -1L;

  /**
   * Supplies the heading and title strings for the order error dialogs.
   */
  private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
  private static final Logger logger = Logger.getLogger(PrismStatusTable.class);
  /**
   * The tickers are static fields, so they are shared by every instance of this table. Each is set
   * when its popup opens and set back to null by its commit.
   */
  private static PriceTicker priceTicker;
  private static LotsTicker lotsTicker;
  private TickerListener tickerListener;
  /**
   * Tradable of the order being amended. When it is null, the commit skips the amendment and only
   * dismisses the ticker.
   */
  private Tradable selectedTradable;

  public PrismStatusTable(OrderTreeTableModel prismStatusTreeTableModel)
  {
    super(prismStatusTreeTableModel, new FilledOrderRenderer());
    setAutoResizeMode(AUTO_RESIZE_ALL_COLUMNS);
    tree.setRootVisible(false);
    tree.setShowsRootHandles(true);
    configureColumnRenderers();
    addMouseListener(new TickerDisplayListener());
    tickerListener = new TickerListener();
    // Double cells are rendered with the "0.####" pattern, which allows at most four fraction
    // digits.
    setDefaultRenderer(Double.class, new NumberCellRenderer("0.####"));
  }

  private void configureColumnRenderers()
  {
    // Column 3 of the column model gets the single-line price renderer.
    getColumnModel().getColumn(3).setCellRenderer(PriceTableCellRenderer.getSingleLineInstance());
  }

  /**
   * Works depth first from the last child to the first, collapsing each child's descendants before
   * the child itself; the node passed in is never collapsed.
   */
  private void collapseNodes(DefaultMutableTreeNode node)
  {
    int count = node.getChildCount();
    while (--count >= 0)
    {
      DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(count);
      if (!child.isLeaf())
        collapseNodes(child);
      TreePath path = new TreePath(child.getPath());
      tree.collapsePath(path);
    }
  }

  /**
   * Collapsing everything first means the hidden root's direct children are the only visible rows.
   * The row of the node to show therefore equals its index among the root's children.
   */
  public void showNode(ParentOrderNode node)
  {
    // kill whole selection by collapsing all nodes
    DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
    collapseNodes(root);
    if (node == null)
    {
      // nothing to show
      TreePath path = new TreePath(root.getPath());
      // With no node to show, only the hidden root path is selected, and nothing is expanded or
      // scrolled.
      tree.setSelectionPath(path);
      return;
    }

    // show it
    expandNodes(node);
    DefaultMutableTreeNode rowNode = (DefaultMutableTreeNode) tree.getModel().getRoot();
    // Worked example: for the third child of the root, row is 2, and with a row height of 16 the
    // rectangle starts at y = 32. A node that is not a direct child of the root gives -1 here.
    int row = rowNode.getIndex(node);
    int rowHeight = getRowHeight();
    int height = (int) getVisibleRect().getHeight();
    // The y value and height are replaced, and the height is set to the visible height. This
    // scrolls the node's row toward the top, with its expanded children showing below it.
    Rectangle rowRect = getBounds();
    rowRect.y = rowHeight * row;
    rowRect.height = height;
    scrollRectToVisible(rowRect);
    getSelectionModel().setSelectionInterval(row, row);
  }

  private void convertToMarket(int row)
  {
    // The row must hold an OrderNode. Only orders whose parent is a LegSpec are reset; any other
    // order is ignored without notice, and failures are only logged.
    OrderNode node = (OrderNode) getTreeNodeAt(row);
    Order order = node.getOrder();
    if (order.getParentOrder() instanceof LegSpec)
    {
      try
      {
        SessionContext.getSessionContext().getSession().getOrderManager().resetOrder(order);
      } catch(OrderException e)
      {
        logger.error("Unable to convert to market", e);
      }
    }
  }

  private void pullOrder(int selectedRow)
  {
    OrderManager orderManager;
    orderManager = SessionContext.getSessionContext().getSession().getOrderManager();

    // A failed cancel is only logged and never shown to the user.
    OrderTreeNode node = (OrderTreeNode)getTreeNodeAt(selectedRow);
    try
    {
      orderManager.cancelOrder(node.getOrder());
    } catch(OrderException e)
    {
      logger.error("unable to pull order", e);
    }
  }

  /**
   * Expands in post-order, so every child path is expanded before the node itself, leaving the
   * whole subtree open.
   */
  private void expandNodes(DefaultMutableTreeNode node)
  {
    for(int i = 0; i < node.getChildCount(); i++)
    {
      DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) node.getChildAt(i);
      expandNodes(childNode);
    }
    TreePath path = new TreePath(node.getPath());
    tree.expandPath(path);
  }

  /**
   * Recording the tradable here is what lets commitLots go ahead once a value is chosen.
   */
  protected LotsTicker showLotsTicker(int row, int column, Tradable tradable, int initialLots, LotsTicker.TickerType type)
  {
    final int xOffset = 4;
    final int yOffset = 0;
    final boolean includeZero = true;
    selectedTradable = tradable;
    return LotsTicker.showTicker(this, getCellRect(row, column, false), xOffset, yOffset, initialLots, type, includeZero, tickerListener);
  }

  private class TickerDisplayListener extends MouseAdapter
  {
    public static final String COPYRIGHT = "Copyright (c) Example Vendor Corp 2000-2005";

    @Override
    public void mousePressed(MouseEvent event)
    {
      // The row and column come from the table's current selection, not from the point where the
      // mouse was pressed.
      int selected = getSelectedRow();
      int selectedColumn = getSelectedColumn();
      // Converting to the model index keeps these column checks right after the user reorders
      // columns.
      int col = convertColumnIndexToModel(selectedColumn);

      // A press on column 1 cancels the order only when the cell has a value.
      if(col == 1)
      {
        //we have hit the pull button in the cell with something in it
        if(getValueAt(selected, selectedColumn) != null)
        {
          pullOrder(selected);
        }
      }

      // A press on column 13 resets the order only when the cell has a value.
      if(col == 13)
      {
        //we have hit the return to market order
        if(getValueAt(selected, selectedColumn) != null)
        {
          convertToMarket(selected);   
        }
      }
      
    	
      // Lots can be amended on parent nodes and on non-principal order nodes whose amendable mask
      // has bit 4 set. For example, a mask of 12 passes, while a mask of 2 returns.
      if (col == 6)
      {
        OrderTreeNode node = (OrderTreeNode) getTreeNodeAt(getSelectedRow());
        Order order = null;
        
        // 4 is the lots amendable flag
        if (node instanceof ParentOrderNode)
        {
           order = node.getOrder();
           if ((order.getDetails().getAmendableFields() & 4) == 0)
             return;
        }
        else if (node instanceof OrderNode)
        {
          if(!((OrderNode) node).isPrincipal())
          {
            order = node.getOrder();
            if ((order.getDetails().getAmendableFields() & 4) == 0)
              return;
          }
          else return; //lots of principal nodes are not amended
        }
        else return;
      
        //let the user amend the lots
        int lots = order.getDetails().getLots();
        // Opens the lots ticker with the order's current lots; its choice comes back through
        // TickerListener to commitLots.
        lotsTicker = showLotsTicker(getSelectedRow(), getSelectedColumn(), order.getTradable(), lots, LotsTicker.TickerType.AMEND_TICKER);
        return;
      }
      
      // This follows the same rules as the lots column but tests bit 8. For example, a mask of 12
      // passes, while a mask of 4 returns.
      if (col == 7)
      {
        OrderTreeNode node = (OrderTreeNode) getTreeNodeAt(getSelectedRow());
        Order order = null;
        
        // 8 is the price amendable flag
        if (node instanceof ParentOrderNode)
        {
           order = node.getOrder();
           if ((order.getDetails().getAmendableFields() & 8) == 0)
             return;
        }
        else if (node instanceof OrderNode)
        {
          if(!((OrderNode) node).isPrincipal())
          {
            order = node.getOrder();
            if ((order.getDetails().getAmendableFields() & 8) == 0)
              return;
          }
          else return; //price of principal nodes is not amended
        } 
        else return;
    
        //let the user amend the price
        Price price = order.getDetails().getPrice();
        // The price ticker's choice comes back through TickerListener to commitPrice.
        priceTicker = showPriceTicker(getSelectedRow(), getSelectedColumn(), order.getTradable(), price, PriceTicker.TickerType.AMEND_TICKER);
      }
    }
  }

  /**
   * The order is read from the row that is selected at commit time.
   */
  private void commitLots()
  {
    if(selectedTradable != null)
    {
      try
      {
        Order order;
        order = ((OrderTreeNode) getTreeNodeAt(getSelectedRow())).getOrder();

        OrderHandler orderHandler = new DefaultOrderHandler();
        // If the lots are unchanged, nothing is amended.
        if (order.getDetails().getLots() != lotsTicker.getIntValue())
        {
         
          if (order instanceof PrismOrder)
          {
            PrismOrder prismOrder = (PrismOrder) order;
            // For a prism order, the new lots must exceed the filled lots of the first virtual
            // strategy order's parent spec. For example, with 5 filled lots, entering 5 returns
            // and entering 6 amends. Returning here also skips the cleanup at the end, so the
            // ticker and selectedTradable stay as they are.
            CompositeSpec spec = (CompositeSpec) prismOrder.getVirtualStrategyOrders().get(0); 
            if(lotsTicker.getIntValue() <= spec.getParentSpec().getDetails().getFilledLots())
            {
                return; //the amended lots are not more than the current filled lots
            }
          }
          else
          {
            // Any other order needs a positive lot count. Zero or fewer returns early, which
            // likewise skips the cleanup.
            if(lotsTicker.getIntValue() <= 0)
            {
              return;
            }
          }
          orderHandler.amendOrder(order, new OrderAmendment(lotsTicker.getIntValue()), this);
        }
        
      }
      catch(OrderException oe)
      {
        // Amendment errors are shown in a dialog with the exception's localized message.
        String heading = bundle.getString("PlaceOrderError");
        DialogPane.showMessageDialog(this, new String[]
        {heading, oe.getLocalizedMessage()}
        , bundle.getString("OrderErrorTitle"), JOptionPane.ERROR_MESSAGE);
      }
    }
    // This cleanup also runs when selectedTradable is null, so lotsTicker must be non-null
    // whenever this method is reached.
    lotsTicker.hidePopup();
    lotsTicker = null;
    selectedTradable = null;
  }

  protected PriceTicker showPriceTicker(int row, int column, Tradable tradable, Price initialValue, PriceTicker.TickerType type)
  {
    final int xOffset = 4;
    final int yOffset = 0;

    Rectangle rec = getCellRect(row, column, false);
    selectedTradable = tradable;
    return PriceTicker.showTicker(this, rec, xOffset, yOffset, initialValue, selectedTradable, type, tickerListener);
  }

  private void commitPrice()
  {
    if(selectedTradable != null)
    {
      try
      {
        Order order;
        order = ((OrderTreeNode) getTreeNodeAt(getSelectedRow())).getOrder();

        OrderHandler orderHandler = new DefaultOrderHandler();
        Price currentPrice = order.getDetails().getPrice();
        Price selectedPrice = priceTicker.getSelectedPrice();

        // Prices are compared with a 1e-05 tolerance. For example, 100.0 against 100.000004
        // differs by 4e-6 and is left alone, while 100.5 is amended. A null current price always
        // leads to an amendment.
        if (currentPrice == null || Math.abs(currentPrice.getValue() - selectedPrice.getValue()) >= 1e-05)
        {
          orderHandler.amendOrder(order, new OrderAmendment(priceTicker.getSelectedPrice()), this);
        }
        
      }
      catch(OrderException oe)
      {
        String heading = bundle.getString("PlaceOrderError");
        DialogPane.showMessageDialog(this, new String[]
        {heading, oe.getLocalizedMessage()}
        , bundle.getString("OrderErrorTitle"), JOptionPane.ERROR_MESSAGE);
      }
    }
    // The price ticker is released by detaching its listener, whereas the lots ticker is released
    // with hidePopup.
    priceTicker.detachListener();
    priceTicker = null;
    selectedTradable = null;
  }

  /**
   * The event source is compared by identity with the static ticker fields. An event from a ticker
   * that is no longer stored there therefore commits nothing.
   */
  private class TickerListener implements ActionListener
  {
    public static final String COPYRIGHT = "Copyright (c) Example Vendor Corp 2000-2005";

    @Override
    public void actionPerformed(ActionEvent event)
    {
      if (event.getSource() == lotsTicker && event.getActionCommand().equals("ValueSelected"))
        commitLots();
      else if (event.getSource() == priceTicker && event.getActionCommand().equals("ValueSelected"))
          commitPrice();
    }
  }

}
