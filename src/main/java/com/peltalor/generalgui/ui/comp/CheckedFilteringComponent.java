/*
 * Shows tradables in a tree whose rows carry check boxes, and accepts a tradable only while its
 * node is checked. The constructor builds a CheckedFilterTreeModel from the source model and the
 * user's filter, then a JTree inside a scroll pane that draws rows with a
 * CheckedTradableSelectorRenderer. A left click on a row's check box toggles that node, pushes the
 * new state down to every descendant, recomputes each ancestor up to the root, and then fires a
 * state change. Each node keeps two flags, visible and subNodesVisible, which the renderer reads
 * to draw a full or partial check.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.Tradable;
import com.peltalor.api.model.AbstractTradableTree;
import com.peltalor.api.model.TradableTreeModel;
import com.peltalor.api.model.GroupedTradableTree;
import com.peltalor.api.model.TradableFilter;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

public class CheckedFilteringComponent extends AbstractFilteringComponent {

	/** The model used to create the tradable tree for this filter. */
	private AbstractTradableTree treeModel;
	/** The tree. */
	private JTree tree;
	/** Tree cell renderer. */
	private CheckedTradableSelectorRenderer renderer;

	/**
     * Create new the filter component.
     * @param sourceModel Tree source model
     * @param userSelected The user selections
     */
	public CheckedFilteringComponent(TradableTreeModel sourceModel, TradableFilter userSelected) {
		// createModel must run first because createTree hands treeModel to the new JTree.
		createModel(sourceModel, userSelected);
		this.tree = createTree();
	}

	@Override
	public void addTradable(Tradable tradable) {
		// do nothing

	}

	@Override
	public void removeTradable(Tradable tradable) {
		// do nothing

	}

	@Override
	public boolean accepts(Object o) {
		// Non-tradables are always rejected, and a tradable whose found node is not a
		// CheckedTreeModelNode, including a null result, is always accepted.
		if(o instanceof Tradable) {
			Tradable tradable = (Tradable) o;
			AbstractTradableTree.TradableTreeModelNode node = treeModel.findTradable(tradable);
			if(node instanceof CheckedFilterTreeModel.CheckedTreeModelNode) {
				return ((CheckedFilterTreeModel.CheckedTreeModelNode)node).isVisible();
			}
			else {
				return true;
			}
		}
		else {
			return false;
		}
	}
	
	
	/**
     * Creates this component's source model.
     * @param sourceModel Tree source model
     * @param userSelected The user selections
     */
	protected void createModel(TradableTreeModel sourceModel, TradableFilter userSelected) {
		this.treeModel = new CheckedFilterTreeModel(sourceModel, userSelected);
	}

	/**
	 * Creates and adds this component's tree.
	 * @return the tree
	 */
	protected JTree createTree() {
		setLayout(new BorderLayout());
		JTree filterTree = new JTree(treeModel);
		filterTree.setShowsRootHandles(true);
		// JTree treats a null selection model as an empty one, so rows can never be selected and
		// clicks act only through the listener below.
		filterTree.setSelectionModel(null);
		filterTree.setCellRenderer(createRenderer());
		filterTree.putClientProperty("JTree.lineStyle", "Angled");
		filterTree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// a left click on the check box toggles the node
				if (SwingUtilities.isLeftMouseButton(e)) {
					TreePath path = filterTree.getPathForLocation(e.getX(), e.getY());
					if (path != null) {
						Rectangle rect = filterTree.getPathBounds(path);

						if (renderer != null) {
							// A click counts only if its x lies within one icon width of the row's
							// left edge. For a row starting at x=40 with a 16-pixel icon, clicks
							// at x<=56 toggle the node.
							int checkSize = renderer.getIcon().getIconWidth();
							if (e.getX() <= rect.x + checkSize
									&& treeModel instanceof CheckedFilterTreeModel) {
								((CheckedFilterTreeModel) treeModel).toggleState(path);
								// Listeners are told that the filter's accepted set may have
								// changed.
								fireStateChanged();
							}
						}
					}
				}
			}
		});
		JScrollPane scroller = new JScrollPane(filterTree);
		add(scroller, BorderLayout.CENTER);

		return(filterTree);
		
	}

	/**
	 * Creates the tree renderer.
	 * @return the renderer
	 */
	protected TreeCellRenderer createRenderer() {
		renderer = new CheckedTradableSelectorRenderer();
		return renderer;
	}



	// Inner class to create a tree model whose nodes can be checked and unchecked
	protected static class CheckedFilterTreeModel extends GroupedTradableTree {

		/**
		 * The superclass builds the tree under its own root. Moving the children to a
		 * CheckedTreeModelNode root lets toggleState and setAncestorState cast every parent,
		 * including the root. Index 0 is taken on each pass because removing a child shifts the
		 * rest down, and nbKids is read before the loop starts.
		 */
		protected CheckedFilterTreeModel(TradableTreeModel model, TradableFilter selectedFilter) {
			super(model, selectedFilter, false);

			// create a new root
			CheckedTreeModelNode newRoot = new CheckedTreeModelNode("ROOT", "ROOT", false);

			DefaultMutableTreeNode oldRoot = (DefaultMutableTreeNode) getRoot();
			int nbKids = oldRoot.getChildCount();
			for (int i = 0; i < nbKids; i++) {
				DefaultMutableTreeNode kid = (DefaultMutableTreeNode) oldRoot.getChildAt(0);
				oldRoot.remove(0);
				newRoot.add(kid);
			}
			setRoot(newRoot);

		}

		@Override
		protected TradableTreeModelNode createNode(String displayName, Object nodeInfo, boolean selectable) {
			return new CheckedTreeModelNode(displayName, nodeInfo, selectable);
		}
	
		/**
		 * The new state is the inverse of visible, so a partially checked node (visible, but with
		 * some sub-nodes hidden) becomes fully unchecked.
		 */
		protected void toggleState(TreePath path) {
			CheckedTreeModelNode node = (CheckedTreeModelNode) path.getLastPathComponent();
			boolean state = !node.isVisible();
			setDescendentState(node, state);
			CheckedTreeModelNode parent = (CheckedTreeModelNode) node.getParent();
			if (parent != null) {
				setAncestorState(parent);
			}	
		}

		/**
		 * Sets the node and its whole subtree to one state, calling nodeChanged on each node so
		 * the tree repaints it.
		 */
		private void setDescendentState(CheckedTreeModelNode node, boolean state) {
			node.setVisible(state);
			node.setSubNodesVisible(state);
			nodeChanged(node);
			int nbKids = node.getChildCount();
			for (int i = 0; i < nbKids; i++) {
				CheckedTreeModelNode kid = (CheckedTreeModelNode) node.getChildAt(i);
				setDescendentState(kid, state);
			}
		}

		/**
		 * A parent is visible if any child is visible, and subNodesVisible only if every child is
		 * both visible and fully visible. With children A fully checked and B unchecked, the
		 * result is visible=true and subNodesVisible=false, which is a partial check. The loop
		 * stops early once neither flag can change.
		 */
		private void setAncestorState(CheckedTreeModelNode node) {
			int nbKids = node.getChildCount();
			boolean visible = false;
			boolean subNodesVisible = true; 
			for (int i = 0; i < nbKids; i++) {
				CheckedTreeModelNode kid = (CheckedTreeModelNode) node.getChildAt(i);
				if(kid.isVisible()) {
					visible = true;
					subNodesVisible = subNodesVisible && kid.areSubNodesVisible();
				}
				else {
					subNodesVisible = false;
				}
				if(visible && !subNodesVisible) {
					break;
				}
			}
			node.setVisible(visible);
			node.setSubNodesVisible(subNodesVisible);
			nodeChanged(node);
			CheckedTreeModelNode parent = (CheckedTreeModelNode) node.getParent();
			if (parent != null) {
				setAncestorState(parent);
			}
		}
		
		protected static class CheckedTreeModelNode extends TradableTreeModelNode {

			/**
			 * Both flags start true, so every node begins checked and every tradable is accepted.
			 */
			private boolean isVisible = true;
			private boolean subNodesVisible = true;
			
			CheckedTreeModelNode(String title, Object nodeInfo, boolean selectable) {
				super(title, nodeInfo, selectable);
			}

			void setVisible(boolean b) {
				isVisible = b;
			}

			public boolean isVisible() {
				return isVisible;
			}

			void setSubNodesVisible(boolean b) {
				subNodesVisible = b;
			}

			public boolean areSubNodesVisible() {
				return subNodesVisible;
			}

			
		}

	}

}
