/*
 * Supplies a Swing tree table of Prism orders with a root labelled PRISM, ParentOrderNode children
 * added through addOrder, and deeper order nodes beneath them. getValueAt answers the root, the
 * pull column and the go-to-market column itself and hands every other column to the node's
 * getColumnValue. Tree edits go through insertNode and removeNode, which change the nodes first
 * and then fire insert or remove events with a path built by getPathToRoot. Column headers,
 * classes and the COL constants share one index order.
 */
package com.peltalor.tools.prism.ordermanager.model;

import com.peltalor.api.OrderInfo;
import com.peltalor.api.PrismOrder;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.swingext.ResourceIcon;
import com.peltalor.swingext.treetableII.AbstractTreeTableModel;
import com.peltalor.swingext.treetableII.TreeTableModel;
import com.peltalor.tools.prism.ordermanager.tree.OrderNode;
import com.peltalor.tools.prism.ordermanager.tree.OrderTreeNode;
import com.peltalor.tools.prism.ordermanager.tree.ParentOrderNode;
import com.peltalor.tools.prism.ordermanager.tree.StrategyOrderNode;

import java.awt.Image;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.event.EventListenerList;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

import org.apache.log4j.Logger;

public class OrderTreeTableModel extends AbstractTreeTableModel {

	public static final String COPYRIGHT = "Copyright (c) Acme Trading Software 2000-2005";

	/**
	 * Supplies the header strings and both image file names; a missing header key falls back to
	 * the key itself, but a missing image key makes the constructor throw
	 * MissingResourceException.
	 */
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	
	private final static Logger logger = Logger.getLogger(OrderTreeTableModel.class);
	
	/**
	 * Built once per model and handed out by getValueAt; disabledPullIcon is a grey copy of
	 * pullIcon, or null when pullIcon failed to load.
	 */
	private final ResourceIcon pullIcon;
	private final Icon disabledPullIcon;
	private final ResourceIcon gotoMarketIcon;
	
    // Strings that are used in determining the column header names
    private static final String[] COL_STRINGS = { 
        "PrismOrderTableColID",
        "PrismOrderTableColPull",
        "PrismOrderTableColStatus",
        "PrismOrderTableColPrincipal",
        "PrismOrderTableColContract",
        "PrismOrderTableColBuySell",
        "PrismOrderTableColLots",
        "PrismOrderTableColReqPrice",
        "PrismOrderTableColLastTraded",
        "PrismOrderTableColFW",
        "PrismOrderTableColAvgPrice",
        "PrismOrderTableColDistance",
        "PrismOrderTableColPosition",
        "PrismOrderTableColMarket"
        };

    // Returns an array of resource strings representing column names
    private static String[] loadColumnNames() {
      // On a missing key the raw key becomes the header and an error is logged, so the array keeps
      // the length and order of COL_STRINGS.
      String colStrs[] = new String[COL_STRINGS.length];
      for (int i = COL_STRINGS.length - 1; i >= 0; --i) {
        try {
          colStrs[i] = bundle.getString(COL_STRINGS[i]);
        } catch (MissingResourceException e) {
          colStrs[i] = COL_STRINGS[i];
          logger.error("Column name string missing for " +
                                       COL_STRINGS[i], e);
        }
      }
      return colStrs;
    }
    private static final String[] COL_NAMES = loadColumnNames();
  
	private static final Class[] COL_CLASSES = new Class[] { 
		TreeTableModel.class, // ID
		Icon.class, // Pull
		String.class, // status
		Boolean.class, // Principal
		String.class, // Contract
		String.class, // Buy/Sell
		Integer.class, // Lots
		String.class,
		String.class, // last traded
		String.class, // FW
		Double.class, // avg price
		String.class,
		String.class,
		Icon.class // market
		};
    
	/**
	 * Indices into COL_NAMES and COL_CLASSES; getValueAt and the nodes' getColumnValue switch on
	 * these numbers.
	 */
	public static final int COLID = 0;	
	public static final int COLPULL = 1;	
	public static final int COLSTATUS = 2;	
	public static final int COLPRINCIPAL = 3;
	
	public static final int COLCONTRACT = 4;
	public static final int COLBUYSELL = 5;
	public static final int COLLOTS = 6;
	public static final int COLREQPRICE = 7;
	public static final int COLLASTTRADED = 8;
	public static final int COLFW = 9;
	public static final int COLAVGPRICE = 10;
	public static final int COLDISTANCE = 11;
	public static final int COLPOSITION = 12;
	public static final int COLMARKET = 13;

	private EventListenerList listeners = new EventListenerList();
	
	public OrderTreeTableModel(Object root) {
		super(root);
		String fileName = bundle.getString("PrismOrderManagerControlPullAllImage");
		pullIcon = ImageLoader.loadImage(OrderTreeTableModel.class, fileName);
		// When loading failed both icons stay null, and getValueAt then returns null for the pull
		// cell.
		Image img = pullIcon != null  ? GrayFilter.createDisabledImage(pullIcon.toImage()) : null;
		disabledPullIcon = img != null ? new ImageIcon(img) : null;
		
		fileName = bundle.getString("GotoMarket_image");
		gotoMarketIcon = ImageLoader.loadImage(OrderTreeTableModel.class, fileName);
	}

	public int getColumnCount() {
		return COL_NAMES.length;
	}
	
	public String getColumnName(int col) {
		// Out-of-range columns get an empty header, while getColumnClass has no such check and
		// throws ArrayIndexOutOfBoundsException.
		return col >= 0 && col < getColumnCount() ? COL_NAMES[col] : "";
	}
	
	public Class getColumnClass(int col) {
		return COL_CLASSES[col];
	}

	public Object getValueAt(Object node, int column) {
		// Every node must be a DefaultMutableTreeNode, and every non-root node an OrderTreeNode,
		// or the casts below throw ClassCastException.
		DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) node;
		if (treeNode.isRoot()) {
			return column == 0 ? "PRISM" : null;
		}
		if (column == COLPULL) {          
			OrderTreeNode orderTreeNode = (OrderTreeNode)node;
			// An order that can still be cancelled shows the normal pull icon, otherwise the
			// greyed one; non-Prism orders get no icon.
			if (orderTreeNode.getOrder() instanceof PrismOrder) {
				PrismOrder strategy = (PrismOrder)orderTreeNode.getOrder();
				return strategy.getOrderInfo().canCancel() ? (Object) pullIcon : disabledPullIcon;
			} else {
				return null;
			}
		}

		if (column == COLMARKET) {
			if (! (node instanceof OrderNode)) {
				return null;
			}
			// Only orders directly under a StrategyOrderNode can show the go-to-market icon, and
			// only while the order is part filled or working.
			if (((DefaultMutableTreeNode)node).getParent() instanceof StrategyOrderNode) {
				// For example, a working OrderNode whose parent is a StrategyOrderNode gets
				// gotoMarketIcon, while the same order under any other parent gets null.
				int state = ((OrderTreeNode)node).getOrder().getDetails().getOrderState();
				if (state == OrderInfo.ORDER_STATE_PART_FILLED || state == OrderInfo.ORDER_STATE_WORKING) {
					return gotoMarketIcon;
				}
			}
			return null;
		}
		// All remaining columns, including column 0 for non-root nodes, are answered by the node
		// itself.
		return ((OrderTreeNode)node).getColumnValue(column);
	}
	
	public void setValueAt(Object value, Object node, int column) {
		throw new UnsupportedOperationException("PrismStatusTreeTableModel does not support setValueAt(Object aValue, Object node, int column)");
	}

	public Object getChild(Object node, int i) {
		return ((DefaultMutableTreeNode) node).getChildAt(i);
	}

	public int getChildCount(Object parent) {
		return ((DefaultMutableTreeNode)parent).getChildCount();
	}
	
	public void removeOrder(ParentOrderNode order) {
		removeNode(order);
	}

	public void addOrder(ParentOrderNode order) {
		insertNode(order, (DefaultMutableTreeNode)root, ((DefaultMutableTreeNode)root).getChildCount());
		
	}
	
	public void insertNode(MutableTreeNode child, MutableTreeNode parent, int index) {
		// The node is inserted before firing because fireNodesInserted reads the inserted child
		// back from the parent by index.
		parent.insert(child, index);
		fireNodesInserted(parent, new int[]{ index });
	}
	
	public void fireNodesInserted(TreeNode node, int[] childIndices) {
		if ( listeners == null || node == null || childIndices == null || childIndices.length <= 0 ) 
			return;
		int[] indices = childIndices;
		int size = indices.length;
		Object[] nodes = new Object[size];
		for ( int i = 0; i < size; i++ )
			nodes[i] = node.getChildAt(childIndices[i]);                    
		fireTreeNodesInserted(this, getPathToRoot(node), indices, nodes);
	}
	   
	public void removeNode(MutableTreeNode child) {
		MutableTreeNode parent = (MutableTreeNode)child.getParent();
        if (parent == null) {
            throw new IllegalArgumentException("node does not have a parent."); 
        }
        int childIndices[] = new int[1];
        Object removedArray[] = new Object[1];
        // The index is taken before removal because afterwards the child is no longer found in the
        // parent; the event reports that old index.
        childIndices[0] = parent.getIndex(child);
        parent.remove(childIndices[0]);
        removedArray[0] = child;
        fireNodesRemoved(parent, childIndices, removedArray);
	}
	
	public void fireNodesRemoved(TreeNode node, int[] childIndices,
			Object[] removedChildren) {
		if ( node != null && childIndices != null ) 
			fireTreeNodesRemoved(this, getPathToRoot(node), childIndices, removedChildren); 
	}
	
	public TreeNode[] getPathToRoot(TreeNode aNode) {
		return getPathToRoot(aNode, 0);
	}
	
	/**
	 * Builds the array root-first by recursing upward and filling slots on the way back; for root,
	 * A, B, the call for B reaches root with depth 3, creates three slots and stores root at 0, A
	 * at 1, B at 2.
	 */
	protected TreeNode[] getPathToRoot(TreeNode aNode, int depth) {
		TreeNode[] retNodes;
	    if (aNode == null) {        
	    	// If the parent chain ends before root, the array is sized from the nodes walked and
	    	// starts with that top node; a null argument at depth 0 gives null.
	    	if (depth == 0) return null;
	    	retNodes = new TreeNode[depth];}
	    else {
	    	depth++;
	    	if (aNode == root) retNodes = new TreeNode[depth];
	    	else retNodes = getPathToRoot(aNode.getParent(), depth);
	    	retNodes[retNodes.length - depth] = aNode;
	    }
	    return retNodes;
	}
}
