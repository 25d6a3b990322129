/*
 * Shows tradables in a single-selection JTree grouped by exchange, then by commodity with Futures
 * and Options folders under each commodity, and uses the selected node to decide which tradables
 * `accepts` lets through. Each selection change and each change to the unselected rule fires a
 * state change so that listeners can filter again. Tradables are added and removed through
 * `FilterTreeModel`, which records the node each tradable is filed under. It also keeps a count on
 * each exchange and commodity node, and drops a node once its count reaches zero. The constructor
 * builds the model before the tree because `createTree` wraps `treeModel` in the JTree.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.Exchange;
import com.peltalor.api.Market;
import com.peltalor.api.Strategy;
import com.peltalor.api.Tradable;
import com.peltalor.api.model.AbstractTradableTree;
import com.peltalor.generalgui.ui.rendering.TradableSelectorRenderer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.log4j.Logger;

/**
 * Component used for filtering <code>Tradables</code> by selecting exchanges,
 * commodities and futures/options folders in a tree.
 */
public class TreeFilteringComponent extends AbstractFilteringComponent implements TreeSelectionListener
{

    /**
     * The "PositionFutures" and "PositionOptions" keys name the folder nodes that the model
     * creates. `accepts` compares the selected node against the same keys, so both sides must read
     * from this bundle.
     */
    private static final ResourceBundle bundle = ResourceBundle.getBundle( "com.peltalor.generalgui.ui.ui_resources" );
    private static final Logger logger = Logger.getLogger( TreeFilteringComponent.class );

    /**
     * A zero minimum size lets layouts that respect minimum sizes shrink the scroll pane all the
     * way down.
     */
    private static final Dimension ZERO_DIMENSION = new Dimension(0,0);

    private AbstractTradableTree treeModel;
    private JTree tree;

    /**
     * `accepts` returns this value when no node is selected, so by default an empty selection
     * shows every tradable.
     */
    private boolean acceptAllWhenUnselected = true;

    public TreeFilteringComponent()
    {
        // By default the tree scrolls vertically as needed and never scrolls horizontally.
        this(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    }

    public TreeFilteringComponent(int scrollPolicy1, int scrollPolicy2)
    {
        // Must run first: `createTree` passes `treeModel` to the JTree, so an overriding
        // `createTreeModel` has to assign it. It runs from the constructor, before any subclass
        // field initializers.
        createTreeModel();
        tree = createTree(scrollPolicy1, scrollPolicy2);
    }

    public void setAcceptAllWhenUnselected( boolean accept )
    {
        // Listeners are notified only on a real change, so setting the current value again fires
        // nothing.
        if( accept != acceptAllWhenUnselected )
        {
            acceptAllWhenUnselected = accept;
            fireStateChanged();
        }
    }

    public void setRootName( String name )
    {
        treeModel.setRootName( name );
    }

    /**
     * Non-tradables are always rejected. With no selection the flag decides. A Futures or Options
     * folder accepts tradables of that type filed under its parent commodity. Any other node
     * accepts tradables filed at or below it. For example, selecting Root>Exch>Comm>Futures
     * accepts a FUTURE filed at Comm, because Root>Exch>Comm is a prefix of its path. A strategy
     * filed at Exch is accepted when Exch is selected but not when Comm is.
     */
    @Override
    public boolean accepts( Object tradable )
    {
        if( tradable instanceof Tradable )
        {
            Tradable thisTradable = (Tradable) tradable;
            TreePath selectedPath = tree.getSelectionPath();
            if( selectedPath != null )
            {
                // This is the node the tradable was filed under (commodity, exchange or root), not
                // a leaf of its own.
                AbstractTradableTree.TradableTreeModelNode thisNode = treeModel.findTradable( thisTradable );
                // get the treepath for this tradable.
                TreePath thisPath = new TreePath(treeModel.getPathToRoot(thisNode));
                String selectedPathElement = selectedPath.getLastPathComponent().toString();
                // If futures options require the parent to match. NB: selectedPath has to be > 1.
                if( bundle.getString("PositionFutures").equalsIgnoreCase(selectedPathElement) )
                {
                    // Tradables are filed at the commodity node rather than inside the folder, so
                    // the match runs against the folder's parent path.
                    return( selectedPath.getParentPath().isDescendant(thisPath) &&
                            thisTradable.getTradableType() == Tradable.Type.FUTURE );
                }
                else if( bundle.getString("PositionOptions").equalsIgnoreCase(selectedPathElement) )
                {
                    return( selectedPath.getParentPath().isDescendant( thisPath ) &&
                            thisTradable.getTradableType() == Tradable.Type.OPTION );
                }
                else
                {
                    // `isDescendant` also holds when the two paths are equal, so selecting a
                    // tradable's own filing node accepts it.
                    return( selectedPath.isDescendant( thisPath ) );
                }
            }
            else
            {
                return acceptAllWhenUnselected;
            }
        }
        else
        {
            return false;
        }
    }

    /**
     * Clear anything selected in this filter.
     */
    public void clearSelection()
    {
        // Clearing the selection triggers `valueChanged` through the selection listener, which
        // fires a state change, and `accepts` falls back to `acceptAllWhenUnselected`.
        tree.setSelectionPath( null );
    }

    @Override
    public void addTradable( Tradable tradable )
    {
        treeModel.addTradable( tradable, true );
    }

    @Override
    public void removeTradable( Tradable tradable )
    {
        treeModel.removeTradable( tradable, true );
    }

    /**
     * Remove all children.
     */
    public void clear()
    {
        // Goes through `FilterTreeModel.clear`, which empties the tradable map along with the
        // nodes.
        treeModel.clear();
    }

    // TreeSelectionListener ==============

    @Override
    public void valueChanged(TreeSelectionEvent e)
    {
        // Every selection change notifies filter listeners so they can run `accepts` again against
        // the new path.
        fireStateChanged();
    }

    // Factory methods ==============

    /**
     * Override to produce custom TreeModel.
     */
    protected void createTreeModel()
    {
        // Each node the model creates is a `FilterTreeModelNode`, which the count casts in the add
        // and remove methods rely on.
        treeModel = new FilterTreeModel();
    }

    /**
     * Override to produce custom creation of the JTree.
     */
    protected JTree createTree( int scrollPolicy1, int scrollPolicy2 )
    {
        setLayout( new BorderLayout() );
        JTree tree = new JTree( treeModel );
        tree.setShowsRootHandles( true );
        // Single selection matches `accepts`, which reads only `getSelectionPath()`.
        tree.getSelectionModel().setSelectionMode( TreeSelectionModel.SINGLE_TREE_SELECTION );
        tree.setCellRenderer( createCellRenderer() );
        tree.putClientProperty("JTree.lineStyle", "Angled");
        // Registers this component so that selection changes reach `valueChanged`.
        tree.addTreeSelectionListener( this );
        JScrollPane scrollPane = new JScrollPane( tree, scrollPolicy1, scrollPolicy2 );
        add( scrollPane, BorderLayout.CENTER );
        scrollPane.setMinimumSize( ZERO_DIMENSION );
        return tree;
    }

    protected TreeCellRenderer createCellRenderer()
    {
        return new TradableSelectorRenderer();
    }


    /**
     * Tree model that files each tradable under one node and keeps per-node counts so that empty
     * exchange and commodity branches can be pruned.
     */
    protected static class FilterTreeModel extends AbstractTradableTree
    {

        /**
         * The keys are tradables and the values are their filing nodes. The same map serves as the
         * duplicate check on add, the lookup for `findTradableImpl` and the search space for
         * `getTradable`.
         */
        private HashMap tradableMap = new HashMap(); // maps tradable to TradableTreeModelNodes

        // Clear Methods =======================================================================================

        @Override
        public void clear()
        {
            // The map is emptied together with the nodes so that stale entries cannot block
            // re-adding a tradable as a duplicate.
            tradableMap.clear();
            super.clear();
        }

        /**
         * Linear scan of the added tradables that returns the first one whose exchange code equals
         * `code`, or null if none does. HashMap iteration order is unspecified, so when codes
         * repeat, the match returned is not fixed.
         */
        public Tradable getTradable(String code)
        {
            for (Iterator iterator = tradableMap.keySet().iterator(); iterator.hasNext();)
            {
                Tradable nextTradable = (Tradable) iterator.next();
                if (nextTradable.getExchangeCode().equals(code))
                {
                    return nextTradable;
                }
            }
            // Tradable NOT FOUND
            return null;
        }

        // Abstract Method Implementation ===================================================================

        @Override
        protected void addTradableImpl( Tradable tradable, boolean eventRequired )
        {
            // Every tradable increments its exchange node's count. Only active tradables also get
            // a commodity node, with its two folder nodes, and increment that count. For example,
            // two active tradables on one exchange and commodity leave both counts at 2. An
            // inactive non-strategy tradable still counts on its exchange but is filed at the
            // root.
            TradableTreeModelNode node = (TradableTreeModelNode) getRoot();
            if( tradableMap.get( tradable ) == null )
            {
                // do nothing if tradable already added.
                TradableTreeModelNode treeNode = node;

                Market commodity = tradable.getCommodity2();
                Exchange comp = tradable.getExchange();
                // The exchange node is created for every tradable, including strategies and
                // inactive ones, so its count covers all of them.
                TradableTreeModelNode compNode = findOrAddNode( treeNode, comp, false, comp.getShortDisplayName(), eventRequired );

                FilterTreeModelNode filterNode;

                // increment the tdble count in the compNode
                filterNode = (FilterTreeModelNode) compNode;
                filterNode.incrementTradableCount();

                TradableTreeModelNode instrNode;
                if( tradable.isActive() )
                {
                    instrNode = findOrAddNode( compNode, commodity, false, commodity.getShortDisplayName(), eventRequired );
                    // `findOrAddNode` is used for the folders too, so each commodity ends up with
                    // one Futures node and one Options node however many tradables it holds.
                    findOrAddNode( instrNode, bundle.getString("PositionFutures"), true, bundle.getString("PositionFutures"), eventRequired );
                    findOrAddNode( instrNode, bundle.getString("PositionOptions"), true, bundle.getString("PositionOptions"), eventRequired );

                    // increment the tdble count in the instrNode
                    filterNode = (FilterTreeModelNode) instrNode;
                    filterNode.incrementTradableCount();
                }
                else if( tradable instanceof Strategy )
                {
                    // Strategies show up under the specific exchange
                    instrNode = compNode;
                }
                else
                {
                    // other tradables are mapped to the root node
                    instrNode = treeNode;
                }

                tradableMap.put( tradable, instrNode );
            }
            else
            {
                // For a duplicate, the counts and the map are left unchanged and only an error is
                // logged.
                logger.error( "TreeFilteringComponent.FilterTreeModel.addTradableImpl: " + tradable.getFullDisplayName() + " already exists." );
            }
        }

        /**
         * Ignores the passed node and rebuilds the path from the tradable. It then walks upward
         * from that node, decrementing each count and detaching any node that reaches zero, until
         * it reaches the root. The counts stay balanced only if `isActive()` returns the same
         * answer now as when the tradable was added.
         */
        @Override
        protected void removeTradableImpl( Tradable tradable, TradableTreeModelNode node, boolean eventRequired )
        {
            // The map entry is dropped first, so the tradable counts as gone even if its node is
            // not found below.
            tradableMap.remove( tradable );

            Object[] nodePath = null;

            if( tradable.isActive() )
            {
                nodePath = new Object[] { tradable.getExchange(), tradable.getCommodity2( ), };
            }
            else
            {
                nodePath = new Object[] { tradable.getExchange(), };
            }

            if( nodePath != null )
            {
                // Active tradables resolve to their commodity node and the others to their
                // exchange node, matching the nodes counted in `addTradableImpl`.
                node = findNodeWithPath( nodePath );

                if( node != null )
                {
                    TradableTreeModelNode parent;
                    FilterTreeModelNode filterNode;

                    while( true )
                    {
                        parent = (TradableTreeModelNode)node.getParent();

                        if( parent != null )
                        {
                            // update the tradable count in node
                            filterNode = (FilterTreeModelNode) node;
                            if( filterNode.decrementTradableCount() == 0 )
                            {
                                // The index is taken before detaching, because `nodesWereRemoved`
                                // needs the child's former position.
                                int index = parent.getIndex( node );
                                node.removeFromParent();
                                if( eventRequired )
                                {
                                    nodesWereRemoved( parent, new int[] { index }, new Object[] { node } );
                                }
                            }
                        }
                        else
                        {
                            // Only the root has no parent, so the walk stops there and the root is
                            // never removed.
                            break;
                        }
                        node = parent;
                    }
                }
            }
        }

        @Override
        public TradableTreeModelNode findTradableImpl( Tradable tradable )
        {
            // Returns null for a tradable that was never added or has already been removed.
            return (TradableTreeModelNode) tradableMap.get( tradable );
        }

        // Override for custom node impl.
        @Override
        protected TradableTreeModelNode createNode( String name, Object data, boolean isLeaf )
        {
            return new FilterTreeModelNode( name, data, isLeaf );
        }

        // Custom Node to track how many tradables are stored beneath a particular node without having to walk the tree.
        protected static class FilterTreeModelNode extends TradableTreeModelNode
        {
            /**
             * The number of tradables counted at this node. Only exchange and commodity nodes are
             * ever incremented.
             */
            private int tradableCount;

            protected FilterTreeModelNode( String name, Object data, boolean isLeaf )
            {
                super( name, data, isLeaf );
            }

            @Override
            public void removeDescendents()
            {
                super.removeDescendents();
                // The count is reset after the children go, so a cleared node starts again from
                // zero.
                tradableCount = 0;
            }

            public int incrementTradableCount()
            {
                tradableCount++;
                return tradableCount;
            }

            public int decrementTradableCount()
            {
                tradableCount--;
                return tradableCount;
            }
        }
    }
}
