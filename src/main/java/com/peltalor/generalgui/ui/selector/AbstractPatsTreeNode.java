package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.Contract;
import com.peltalor.api.Exchange;
import com.peltalor.api.Option;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.api.TradableSearcher;
import com.peltalor.api.exchange.SyntheticExchange;
import com.peltalor.api.Market;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.util.CompositeListModel;

import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

public abstract class AbstractPatsTreeNode implements PatsTreeNode, Comparable {

    /**
     * The session is read from the shared session context when the node is constructed, so a node
     * built before a session exists keeps whatever the context returned at that time.
     */
    private Session session = SessionContext.getSessionContext().getSession();
    private TradableSearcher searcher = TradableSearcher.getInstance(session);

    /**
     * The status of this node.
     */
    protected PatsTreeNode.Status status = PatsTreeNode.Status.DESELECTED;

    /**
     * The parent node of this node.
     */
    protected TreeNode parent;

    /**
     * The tree model that contains this node.
     */
    protected SelectorTreeModel treeModel;

    /**
     * The underlying object that is represented by this node.
     */
    protected Market commodity;

    /**
     * The children of this node.
     */
    protected Vector<TreeNode> children = new Vector<TreeNode>();

    /**
     * True if this node has been populated with children.
     */
    protected volatile boolean loaded = false;

    /**
     * True once requestLoad() has asked for the contents of this node.
     */
    private volatile boolean loadRequested = false;



    public AbstractPatsTreeNode() {
        this(null, null);
    }

    /**
     * Creates a new <code>AbstractPatsTreeNode</code> object.
     * @param parent the parent node of this node
     * @param model the tree model that contains this node
     */
    public AbstractPatsTreeNode(TreeNode parent, SelectorTreeModel model) {
        this.treeModel = model;
        this.parent = parent;
    }

    /**
     * Case-insensitive prefix test of a trimmed value; a null value is treated as empty, so it
     * matches only an empty token, and an empty token matches every value.
     */
    protected boolean matchesPrefix(String token, String value) {

        if (value == null) {
            value = "";
        }

        value = value.trim();

        return value.toLowerCase().startsWith( token.toLowerCase() );
    }

    /**
     * Assumes getSearchTerms() returns at least three non-null entries; a shorter or null-filled
     * array throws here and in the other search helpers.
     */
    protected boolean hasSearchTerms() {

        String[] searchTerms = getSearchTerms();
        return (searchTerms[0].trim().length() > 0) ||
               (searchTerms[1].trim().length() > 0) ||
               (searchTerms[2].trim().length() > 0);
    }

    /**
     * Index 0 holds the exchange term, so only the other two terms count here.
     */
    public boolean hasNonExchangeSearchTerms() {
        String[] searchTerms = getSearchTerms();
        return searchTerms[1].trim().length() > 0  || searchTerms[2].trim().length() > 0;
    }

    protected List<Exchange> getMatchingExchanges() {
        String[] searchTerms = getSearchTerms();
        return searcher.getSearchExchanges(searchTerms[0], searchTerms[1], searchTerms[2]);
    }

    /**
     * Despite the int return, the loop stops at the first match, so the result is only ever 0 or
     * 1.
     */
    protected int hasMatchingTradable(ListModel model) {

        int retVal=0;
        for(int i=0; i < model.getSize(); i++){
            if(isMatchingTradable((Tradable)model.getElementAt(i))){
                retVal++;
                break;
            }
        }
        return retVal;
    }

    protected boolean hasMatchingOption(ListModel model) {
        boolean retVal = false;

        for(int i=0; i < model.getSize(); i++){
            Object obj = model.getElementAt(i);
            if( obj instanceof Option &&
                isMatchingTradable((Option)obj)){
                retVal = true;
                break;
            }
        }
        return retVal;

    }

    /**
     * Every element of the month's contract list is cast to Option, so a non-option entry throws
     * ClassCastException.
     */
    protected boolean hasOptionOfType(Option.OptionType type, Contract month) {

        boolean retVal = false;
        ListModel model = month.getContractMonths();

        for(int i=0; i < model.getSize(); i++){

            Option option = (Option)model.getElementAt(i);
            boolean _matches = isMatchingTradable(option);

            if(option.getOptionType2() == type &&
               _matches){
                retVal = true;
                break;
            }
        }

        return retVal;
    }

    /**
     * Returns the number of tradables at the specified Exchange. Tradables
     * of that exchange that are in the model's list of removed objects are
     * not included in the returned value.
     * @param exchange the exchange
     * @param selectorType the type of selector
     * @return the number of tradables
     */
    public int getTradableCount(Exchange exchange, SelectorTreeModel.SelectorType selectorType) {
        // Without search terms the count comes from the exchange itself, filtered by selector
        // type; with terms it comes from a fresh search by exchange name, and selectorType is then
        // ignored.
        int count = 0;

        String[] searchTerms = getSearchTerms();
        if( searchTerms[1].length() == 0 &&
            searchTerms[2].length() == 0){
            // No search terms, so count the exchange's tradables directly
            count = countForType(exchange, selectorType) - countOwnedTradables(exchange, selectorType);
        }
        else{
            List<?> found = searcher.getTradables(exchange.getName(), searchTerms[1], searchTerms[2]);
            count = found.size();
            for (Object o : treeModel.getRemovedObjects()) {
                if (found.contains(o)) {
                    count--;
                }
            }
        }


        // Removed tradables are subtracted only when they would otherwise have been counted.
        return count;
    }

    private int countForType(Exchange exchange,
                             SelectorTreeModel.SelectorType selectorType) {
        if (selectorType == SelectorTreeModel.SelectorType.STRATEGIES) {
            return getTradablesOfType(exchange, Tradable.Type.STRATEGY).getSize();
        } else if (selectorType == SelectorTreeModel.SelectorType.OPTIONS) {
            return getTradablesOfType(exchange, Tradable.Type.OPTION).getSize();
        }

        return exchange.getTradables().getSize();
    }

    /**
     * Builds a composite view over every commodity's list of the given type; the count is the sum
     * of those lists' sizes.
     */
    private ListModel getTradablesOfType(Exchange exchange,
                                         Tradable.Type tradableType) {
        CompositeListModel model = new CompositeListModel();

        ListModel commodities = exchange.getCommodities();
        for (int i = 0; i < commodities.getSize(); i++) {
            Market market = (Market) commodities.getElementAt(i);

            model.addModel(market.getModelByType(tradableType));
        }

        return model;
    }

    private int countOwnedTradables(Exchange exchange,
                                    SelectorTreeModel.SelectorType selectorType) {
        int count = 0;

        // Exchange identity is compared with ==, so only removed tradables whose exchange is this
        // same instance are counted, and only of the type countForType counts.
        for (Object o :  treeModel.getRemovedObjects()) {
            if (o instanceof Tradable) {
                Tradable t = (Tradable) o;

                if (t.getExchange() == exchange
                        && (selectorType != SelectorTreeModel.SelectorType.STRATEGIES || t.getTradableType() == Tradable.Type.STRATEGY)
                        && (selectorType != SelectorTreeModel.SelectorType.OPTIONS || t.getTradableType() == Tradable.Type.OPTION)) {
                    count++;
                }
            }
        }

        return count;
    }

    /**
     * Generates the path of this node as an array starting with the root and
     * ending at this node.
     * @return the path
     */
    public TreeNode[] getPath() {
        return buildPath(this, 0);
    }

    /**
     * Recurses up to the root, counting depth in offset, then fills the array on the way back
     * down. For a node two levels below the root, offset reaches 3 at null, a length 3 array is
     * made, and the root lands at index 0 and this node at index 2.
     */
    private TreeNode[] buildPath(TreeNode node, int offset) {
        TreeNode[] path;

        if (node == null) {
            if (offset == 0) {
                // Only reached when the starting node is null, which getPath() never passes.
                return null;
            } else {
                path = new TreeNode[offset];
            }
        } else {
            path = buildPath(node.getParent(), ++offset);
            path[path.length - offset] = node;
        }

        return path;
    }

    /**
     * Returns the market that is associated with this node.
     * @return the market, or <code>null</code> if there is no associated
     *         market
     */
    @Override
    public Market getCommodity() {
        return commodity;
    }

    public String[] getSearchTerms() {
        return treeModel.getSearchTerms();
    }

    public Vector<TreeNode> getChildren() {
        return children;
    }

    /**
     * Removes this node from its parent. If there are no more child nodes,
     * the parent is also removed.
     */
    @Override
    public void removeFromParent() {
        // Only the parent's own children vector is edited; a parent of another TreeNode type is
        // left untouched.
        if (parent instanceof AbstractPatsTreeNode) {
            final AbstractPatsTreeNode parentNode = (AbstractPatsTreeNode)parent;

            parentNode.children.remove(this);
            // Tree model events are fired on the Swing event thread; from any other thread the
            // refresh is queued there.
            if (SwingUtilities.isEventDispatchThread()) {
                refreshParent(parentNode);
            } else {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        refreshParent(parentNode);
                    }
                });
            }
        }
    }

    @Override
    public void insert(MutableTreeNode child, int index) {
        // We do not support this operation
    }

    @Override
    public void remove(int index) {
        // We do not support this operation
    }

    @Override
    public void remove(MutableTreeNode node) {
        // We do not support this operation
    }

    @Override
    public void setUserObject(Object object) {
        // We do not support this operation
    }

    @Override
    public void setParent(MutableTreeNode newParent) {
        // We do not support this operation
    }

    /**
     * Performs cleanup on this node's parent. This means that the parent is
     * removed if it itself has no children. Notifications are fired off to
     * indicate that a change has occurred.
     * @param node the parent node
     */
    private void refreshParent(AbstractPatsTreeNode node) {
        // Removing an emptied parent recurses upward, so a chain of single-child ancestors is
        // pruned in one call.
        if (node.children.size() == 0) {
            node.removeFromParent();
        }

        treeModel.nodeStructureChanged(node);
    }

    public int count() {
        return 2;
    }

    @Override
    public boolean isLeaf() {
        return false;
    }

    @Override
    public boolean getAllowsChildren() {
        return true;
    }

    protected abstract void onLoadChildren();

    @Override
    public int getIndex(TreeNode node) {
        // Children are loaded lazily on first access by any child query; the volatile flag is set
        // only after loading, so two threads arriving together can both run onLoadChildren().
        if (!loaded) {
            onLoadChildren();
            loaded = true;
        }

        return children.indexOf(node);
    }

    @Override
    public TreeNode getParent() {
        return parent;
    }

    @Override
    public Enumeration children() {
        if (!loaded) {
            onLoadChildren();
            loaded = true;
        }

        return children.elements();
    }

    @Override
    public TreeNode getChildAt(int childIndex) {
        if (!loaded) {
            onLoadChildren();
            loaded = true;
        }

        // An index past the end returns null rather than throwing; a negative index still throws.
        return (childIndex >= children.size()
                ? null
                : children.elementAt(childIndex));
    }

    @Override
    public int getChildCount() {
        if (!loaded) {
            onLoadChildren();
            loaded = true;
        }

        return children.size();
    }

    @Override
    public void load() {
        // We do not support this operation
    }

    /**
     * Determines if two items are representing the same thing based on their
     * sort key.
     * @param o an object that should also be a pats tree node
     * @return true if the two nodes are representing the same thing
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        // Tradable keys never equal String or Contract keys, which keeps equals() consistent with
        // the ordering in compareNodes(); any other key pairing falls through to compareTo and may
        // throw ClassCastException if the types differ.
        if (o instanceof AbstractPatsTreeNode) {
            Comparable key = getSortKey();
            Comparable key2 = ((AbstractPatsTreeNode)o).getSortKey();

            if ((key instanceof Tradable) &&
                    ((key2 instanceof String) || (key2 instanceof Contract))) {
                return false;
            } else if (((key instanceof String) || (key instanceof Contract))
                    && (key2 instanceof Tradable)) {
                return false;
            } else {
                return key.compareTo(key2) == 0;
            }
        } else {
            return false;
        }
    }

    @Override
    public void setStatus(PatsTreeNode.Status status) {
        this.status = status;
    }

    @Override
    public PatsTreeNode.Status getStatus() {
        return status;
    }

    protected TreeNode getOrCreateNode(Tradable tradable) {
        TreeNode node = getNodeForTradable(tradable);

        if (node == null) {
            // getNodeForTradable() returns null unless a subclass overrides it, so by default
            // every call creates a new node.
            node = new TradableTreeNode(this, tradable, treeModel);
        }

        return node;
    }

    protected TreeNode getNodeForTradable(Tradable tradable) {
        return null;
    }

    /**
     * Creates the leaf node that shows the given tradable below this node.
     * @param tradable the tradable
     * @return the new node
     */
    protected TreeNode createTradableNode(Tradable tradable) {
        return new TradableTreeNode(this, tradable, treeModel);
    }

    /**
     * Finds the node showing the given tradable below this node. This implementation looks at the
     * direct children only and matches by identity; nodes with deeper children override it.
     * @param tradable the tradable
     * @return the node, or <code>null</code> if there is none
     */
    protected TreeNode findNode(Tradable tradable) {
        getChildCount(); // the children are built on first access
        for (TreeNode child : children) {
            if ((child instanceof TradableTreeNode) && ((TradableTreeNode) child).getTradable() == tradable) {
                return child;
            }
        }
        return null;
    }

    /**
     * Asks once for the contents of this node to be loaded, through load().
     */
    protected void requestLoad() {
        if (!loadRequested) {
            loadRequested = true;
            load();
        }
    }

    /**
     * A tradable in the model's removed set never matches; otherwise only its short display name
     * is tested against the third search term.
     */
    protected boolean isMatchingTradable(Tradable tradable) {

        Set removedList = treeModel.getRemovedObjects();

        if(removedList.contains(tradable)){
            return false;
        }

        String[] searchTerms = getSearchTerms();
        return matchesPrefix(searchTerms[2], tradable.getShortDisplayName());
    }

    /**
     * Taking the market's options out of the removed set makes them eligible to show again;
     * addOptions() does the reverse.
     */
    protected void removeOptions(Market market) {
        ListModel model = market.getModelByType(Tradable.Type.OPTION);
        Set objs = this.treeModel.getRemovedObjects();

        for(int i=0; i < model.getSize(); i++){
            objs.remove(model.getElementAt(i));
        }
    }

    protected void addOptions(Market market) {
        ListModel model = market.getModelByType(Tradable.Type.OPTION);
        Set objs = this.treeModel.getRemovedObjects();

        for(int i=0; i < model.getSize(); i++){
            objs.add(model.getElementAt(i));
        }
    }

    /**
     * The ModelUpdater is queued for the event thread, but the per-index change notices below run
     * on the calling thread.
     */
    protected void fireChanges(int[] indices, int result) {
        SwingUtilities.invokeLater(new ModelUpdater(indices,
                                                            treeModel,
                                                            this));

        for (int index : indices) {
            SelectorUtil.fireNodesChanged(index, result, treeModel, this);
        }
    }

    protected void addTradableNode(Tradable tradable) {
        addChild( getOrCreateNode(tradable) );
    }

    protected void addTradable(Tradable tradable, boolean updateUI) {
        TreeNode node = getOrCreateNode(tradable);
        insertChild(children, node, updateUI);
    }

    protected void addChild(TreeNode node) {
        addChild(node, false);
    }

    protected void addChild(TreeNode node, boolean updateUI) {
        insertChild(children, node, updateUI);
    }

    protected void insertChild(Vector<TreeNode> children, TreeNode node, boolean updateUI) {
        // Duplicates are detected with equals(), which compares sort keys, so a second node with
        // the same key is silently dropped.
        if (!children.contains(node)) {
            int index = SelectorUtil.findInsertionIndex(children,
                                                        (Comparable)node);

            // A return of -1 means no sibling sorts after the node, so it goes at the end.
            if (index == -1) {
                // Add the node at the end
                index = children.size();
            }

            children.add(index, node);
            if (updateUI) {
                final int[] insertedIndices = new int[] {index};
                if (SwingUtilities.isEventDispatchThread()) {
                    fireNodesInserted(insertedIndices);
                } else {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            fireNodesInserted(insertedIndices);
                        }
                    });
                }
            }
        }
    }

    /**
     * Go through each child and tell it to import the tradables from the
     * transferable.
     *
     * @param tradables the transferable holding the tradables to import
     */
    @Override
    public void importTradables(TradableListTransferable tradables) {
        int nodeCount = getChildCount();

        for (int i = 0; i < nodeCount; i++) {
            if (getChildAt(i) instanceof PatsTreeNode) {
                PatsTreeNode node = (PatsTreeNode)getChildAt(i);

                node.importTradables(tradables);
            }
        }
    }

    protected void fireNodesInserted(int[] indices) {

        // The updater is built but never run; the listeners only get a whole-node structure
        // change.
        ModelUpdater updater  = new ModelUpdater(indices, treeModel, this);

        treeModel.nodeChanged(this);
        treeModel.nodeStructureChanged(this);
    }

    /**
     * Returns the item that should be used to sort this node in relation to
     * sibling nodes. The default implementation returns the full display
     * name of the market this node represents.
     * @return the sort key
     */
    public Comparable getSortKey() {
        return commodity.getFullDisplayName();
    }

    /**
     * Compares this node with another node for sorting purposes. The
     * implementation performed by this class assumes that the other node is
     * also an abstract tree node. Otherwise, a <code>ClassCastException</code>
     * is thrown.
     *
     * The sort key for each node is computed using getSortKey(). Tradable
     * keys are placed before contract and string keys, and string keys
     * before contract keys. Two exchanges are ordered by name, with
     * synthetic exchanges placed last. Otherwise the keys' own compareTo()
     * method is used.
     *
     * @param node the node to compare this node to
     * @return a negative value if this object is less than the other object,
     *         0 if they are equal, and a positive value if this object is
     *         greater than the other object
     * @see #getSortKey()
     */
    public int compareNodes(AbstractPatsTreeNode node) {
        // Order: Tradable before String before Contract. Exchanges sort by name with synthetic
        // ones last. Other pairs use the key's own compareTo and can throw if the types differ.
        Comparable key = getSortKey();
        Comparable key2 = node.getSortKey();

        if ((key instanceof Tradable) && (key2 instanceof Contract)) {
            return -1;
        } else if ((key instanceof Contract) && (key2 instanceof Tradable)) {
            return 1;
        } else if ((key instanceof String) && (key2 instanceof Contract)) {
            return -1;
        } else if ((key instanceof Contract) && (key2 instanceof String)) {
            return 1;
        } else if ((key instanceof Exchange) && (key2 instanceof Exchange)) {
            return compareExchanges((Exchange)key, (Exchange)key2);
        } else if ((key instanceof String) && (key2 instanceof Tradable)) {
            return 1;
        } else if ((key instanceof Tradable) && (key2 instanceof String)) {
            return -1;
        } else {
            return key.compareTo(key2);
        }
    }

    private int compareExchanges(Exchange a, Exchange b) {
        if ((a instanceof SyntheticExchange) && !(b instanceof SyntheticExchange)) {
            return 1;
        } else if ((b instanceof SyntheticExchange) && !(a instanceof SyntheticExchange)) {
            return -1;
        } else {
            return a.getName().compareTo(b.getName());
        }
    }

    /**
     * Compares this tree node with another tree node for sorting purposes.
     * This implementation uses the compareNodes() method to do the work.
     *
     * @param o the object to compare this node to
     * @return the result of compareNodes()
     */
    @Override
    public int compareTo(Object o) {
        return compareNodes((AbstractPatsTreeNode)o);
    }


}
