/*
 * Builds and maintains the children of a market's options node: an optional overnight, daily and
 * weekly node, plus one collection node for each delivery month that has standard options. The
 * children are built lazily in onLoadChildren from a sorted, filtered view of the market's
 * delivery months, each a Contract. Two listeners then keep the tree in step as months or options
 * come and go. createNodesFor is shared by onLoadChildren's successors (the listeners) and returns
 * the child positions it used, which are sorted and reported to the tree model through
 * SwingUtilities.invokeLater.
 */
package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.Contract;
import com.peltalor.api.ExtendedContract;
import com.peltalor.api.Market;
import com.peltalor.api.Option;
import com.peltalor.api.Tradable;
import com.peltalor.util.FilteredSortedListModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.tree.TreeNode;

public abstract class BaseDeliveryMonthsNode extends BaseOptionsNode {

    /**
     * Each special node is assigned only while it is still null, so each is created at most once;
     * several index calculations below test them for null to find where the collection nodes
     * start.
     */
    protected OvernightOptionsNode overnightNode;
    protected WeeklyOptionsNode weeklyNode;
    protected DailyOptionsNode dailyNode;
    /**
     * Delivery months of the market ordered by DeliveryMonthComparator; onLoadChildren and
     * DeliveryMonthListListener read months from it by index.
     */
    protected FilteredSortedListModel optionsModel;
    /**
     * One instance of each listener is kept so the same object can later be passed to
     * removeListDataListener.
     */
    protected DeliveryMonthListListener deliveryMonthListener;
    protected OptionsListListener optionsListener;


    /**
     * Creates a new <code>BaseDeliveryMonthsNode</code> object.
     * @param parent the parent node of this node
     * @param model the tree model that contains this node
     * @param market the market this delivery month belongs to
     */
    protected BaseDeliveryMonthsNode(PatsTreeNode parent,
                                     SelectorTreeModel model,
                                     Market market) {
        super(parent, model);

        initialize(market);
    }

    protected BaseDeliveryMonthsNode(PatsTreeNode parent,
                                     SelectorTreeModel model,
                                     Market market,
                                     int subType) {
        super(parent, model, subType);

        initialize(market);
    }

    /**
     * commodity is set here because every special node built later is constructed with it.
     */
    private void initialize(Market market) {
        deliveryMonthListener = new DeliveryMonthListListener();
        optionsListener = new OptionsListListener();

        this.commodity = market;
        this.optionsModel = new FilteredSortedListModel(market.getOptionsModel());
        this.optionsModel.setComparator(new DeliveryMonthComparator());
    }

    /**
     * Unboxes positions into the int[] form the tree model's insert and remove calls take; an
     * empty list gives an empty array.
     */
    private int[] toIntArray(List<Integer> indices) {
        int[] result = new int[indices.size()];

        for (int i = 0; i < indices.size(); i++) {
            result[i] = indices.get(i).intValue();
        }

        return result;
    }

    /**
     * Inserts, with UI notification, whichever children the month now justifies and returns the
     * positions used; a month with no options gives an empty list. An ExtendedContract can only
     * produce the weekly node, other months can produce the overnight, daily and collection nodes.
     */
    private List<Integer> createNodesFor(Contract month) {
        List<Integer> newIndices = new ArrayList<Integer>();

        if (month.getContractMonths().getSize() > 0) {
            if (month instanceof ExtendedContract) {
                if (weeklyNode == null) {
                    if (hasMatchingOption( ((ExtendedContract)month).getContractMonths() )) {
                        int position = 0;
                        if (dailyNode != null) {
                            // With a daily node present the weekly node is reported at position 1,
                            // otherwise at 0.
                            position++;         // after the daily node
                        }
                        weeklyNode = new WeeklyOptionsNode(this, commodity, treeModel);

                        addChild(weeklyNode, true);
                        newIndices.add(position);
                    }
                }
            } else {
                if (overnightNode == null) {
                    if (hasOptionOfType(Option.OptionType.OVERNIGHT_OPTION, month)) {
                        overnightNode = new OvernightOptionsNode(this, commodity, treeModel, subType);

                        addChild(overnightNode, true);
                        // The overnight node is reported at the front of the children.
                        newIndices.add(0);
                    }
                }

                if (dailyNode == null) {
                    if (hasOptionOfType(Option.OptionType.DAILY_OPTION, month)) {
                        dailyNode = new DailyOptionsNode(this, commodity, treeModel, subType);

                        addChild(dailyNode, true);
                        // The daily node is likewise reported at position 0.
                        newIndices.add(0);
                    }
                }

                // index skips the special nodes at the front: daily and weekly both present gives
                // 2, only one of them gives 1; the overnight node is not counted here.
                if (hasOptionOfType(Option.OptionType.STANDARD_OPTION, month)) {
                    int index = 0;

                    if (dailyNode != null) {
                        index++;

                        if (weeklyNode != null) {
                            index++;
                        }
                    }
                    else if (weeklyNode != null) {
                            index++;
                    }

                    // Walks the collection nodes comparing lot size, then flush(). Zero means a
                    // node for this month already exists and nothing is added. A positive result
                    // means the new node is reported at this index. Reaching the last child gives
                    // index+1. Example: existing lot sizes 5 and 10, new month 7: 5-7 is -2 so the
                    // walk continues, 10-7 is 3 so it is reported at 10's index.
                    if (children.size() > index) {
                        for (; index < children.size(); index++) {
                            // Assumes every child from index onward is an OptionsCollectionNode.
                            Contract m = ((OptionsCollectionNode)children.get(index)).getMonth();

                            int result = m.getLotSize()-month.getLotSize();

                            if (result == 0) {
                                result = m.flush()-month.flush();
                            }

                            if (result == 0) {
                                break;
                            } else if (result > 0) {
                                addChild(createCollectionNode(month), true);

                                newIndices.add(index);
                                break;
                            } else if ((index+1) == children.size()) {
                                addChild(createCollectionNode(month), true);

                                newIndices.add(index+1);
                                break;
                            }
                        }
                    } else {
                        // Add the first child
                        addChild(createCollectionNode(month), true);
                        // Only special nodes, or none, exist yet, so the first collection node is
                        // reported just after them.
                        newIndices.add(index);
                    }
                }
            }
        }

        return newIndices;
    }

    /**
     * Routes an option by kind: options of an ExtendedContract go to the weekly node, overnight
     * and daily types to their own nodes, and everything else to BaseOptionsNode. Each ensure call
     * creates its node if needed before the option is handed on.
     */
    @Override
    public void addOption(Tradable t) {
        Option option = (Option)t;

        if (option.getContract() instanceof ExtendedContract) {
            ensureWeeklyNode();

            weeklyNode.addOption(t);
        } else if (option.getOptionType2() == Option.OptionType.OVERNIGHT_OPTION) {
            ensureOvernightNode();

            overnightNode.addOption(t);
        } else if (option.getOptionType2() == Option.OptionType.DAILY_OPTION) {
            ensureDailyNode();

            dailyNode.addOption(t);
        } else {
            super.addOption(t);
        }
    }

    /**
     * Searches the children in order and stops at the first hit. Special nodes are searched with
     * findNode, which checks only their direct children by identity. Every other child is assumed
     * to be an OptionsCollectionNode and searched through its own getNodeForTradable.
     */
    @Override
    public TreeNode getNodeForTradable(Tradable tradable) {
        TreeNode result = null;

        for (int i = 0; i < children.size(); i++) {
            TreeNode node = children.get(i);

            if (node instanceof DailyOptionsNode) {
                result = ((DailyOptionsNode)node).findNode(tradable);
            } else if (node instanceof OvernightOptionsNode) {
                result = ((OvernightOptionsNode)node).findNode(tradable);
            } else if (node instanceof WeeklyOptionsNode) {
                result = ((WeeklyOptionsNode)node).findNode(tradable);
            } else {
                result = ((OptionsCollectionNode)node).getNodeForTradable(tradable);
            }

            if (result != null) {
                break;
            }
        }

        return result;
    }



    /**
     * Runs on the first child access, guarded by the loaded flag in AbstractPatsTreeNode. The
     * month listener is registered before the months are read. Children are added without UI
     * notification because the tree is in the middle of asking for them.
     */
    @Override
    protected void onLoadChildren() {
        optionsModel.addListDataListener(deliveryMonthListener);

        for (int i = 0;i < optionsModel.getSize(); i++) {
            Contract month = (Contract)optionsModel.getElementAt(i);

            // A month with no options yet can't justify any node, so it is watched for options
            // arriving later.
            if (month.getContractMonths().getSize() == 0) {
                // Listen for options added later
                month.getContractMonths().addListDataListener(optionsListener);
            } else if (month instanceof ExtendedContract) {
                // This is a weekly node
                if (weeklyNode == null) {

                    if (hasMatchingOption( ((ExtendedContract)month).getContractMonths() )){
                        weeklyNode = new WeeklyOptionsNode(this, commodity, treeModel);
                        addChild(weeklyNode);
                    }
                }
            } else {
                if (overnightNode == null) {
                    if (hasOptionOfType(Option.OptionType.OVERNIGHT_OPTION, month)) {
                        overnightNode = new OvernightOptionsNode(this, commodity, treeModel);
                        addChild(overnightNode);
                    } else {
                        // Listen for options added later
                        month.getContractMonths().addListDataListener(optionsListener);
                    }
                }
                if (dailyNode == null) {
                    if (hasOptionOfType(Option.OptionType.DAILY_OPTION, month)) {
                        dailyNode = new DailyOptionsNode(this, commodity, treeModel);
                        addChild(dailyNode);
                    } else {
                        // Listen for options added later
                        month.getContractMonths().addListDataListener(optionsListener);
                    }
                }
                // One collection node per month with standard options; addChild places it by
                // compareTo and skips it if an equal node is already a child.
                if(hasOptionOfType(Option.OptionType.STANDARD_OPTION, month)){
                    addChild( createCollectionNode(month) );
                }
            }
        }
    }

    /**
     * insertChild skips a node that is already a child, so repeated calls fire no further
     * insertions; the same holds for the other ensure methods.
     */
    protected void ensureWeeklyNode() {
        if (weeklyNode == null) {
            weeklyNode = new WeeklyOptionsNode(this, commodity, treeModel);
        }

        addChild(weeklyNode, true);
    }

    protected void ensureDailyNode() {
        if (dailyNode == null) {
            dailyNode = new DailyOptionsNode(this, commodity, treeModel);
        }

        addChild(dailyNode, true);
    }

    protected void ensureOvernightNode() {
        if (overnightNode == null) {
            overnightNode = new OvernightOptionsNode(this, commodity, treeModel);
        }

        addChild(overnightNode, true);
    }

    /**
     * Reacts to delivery months being added to or removed from optionsModel.
     */
    private class DeliveryMonthListListener implements ListDataListener {
        @Override
        public void intervalAdded(ListDataEvent e) {
            // Get the added delivery month
            List<Integer> newChildren = new ArrayList<Integer>();

            // The event range is inclusive at both ends, hence index1 + 1.
            for (int i = e.getIndex0(); i < e.getIndex1()+1; i++) {
                final Contract m = (Contract)optionsModel.getElementAt(i);

                // createNodesFor inserts any nodes this month justifies immediately, through
                // addChild with notification.
                final List<Integer> result = createNodesFor(m);

                if (!newChildren.isEmpty() && (dailyNode != null)) {
                    if (!newChildren.isEmpty()) {
                        newChildren.addAll(result);
                    }
                } else {
                    // Listen for new options if we cannot yet create a node
                    m.getContractMonths().addListDataListener(optionsListener);
                }
            }

            if ((newChildren != null) && !newChildren.isEmpty()) {
                // Fire insert event
                Collections.sort(newChildren);

                final int[] newIndices = toIntArray(newChildren);

                // The insertion event is delivered on the event dispatch thread, as list events
                // may arrive on another thread.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        treeModel.nodesWereInserted(BaseDeliveryMonthsNode.this,
                                                newIndices);
                    }
                });
            }
        }

        /**
         * The event's range is not used. Every collection child is checked against all months
         * still in optionsModel. Example: a collection with lot size 10 is kept if some remaining
         * month also has lot size 10 and an equal flush().
         */
        @Override
        public void intervalRemoved(ListDataEvent e) {
            ArrayList<Integer> result = new ArrayList<Integer>();
            ArrayList<Object> nodes = new ArrayList<Object>();

            for (int i = 0; i < children.size(); i++) {
                TreeNode node = children.get(i);


                if (node instanceof OptionsCollectionNode) {
                    OptionsCollectionNode collection = (OptionsCollectionNode)node;
                    Contract m = collection.getMonth();

                    boolean needsRemoving = true;
                    // A collection is flagged unless a remaining month matches it by lot size and
                    // flush().
                    for (int j = 0; j < optionsModel.getSize(); j++) {
                        Contract m2 = (Contract)optionsModel.getElementAt(j);

                        int compareResult = m.getLotSize()-m2.getLotSize();
                        if (compareResult == 0) {
                            compareResult = m.flush()-m2.flush();
                        }

                        if (compareResult == 0) {
                            needsRemoving = false;
                            break;
                        }
                    }

                    // A flagged collection is dropped from children and stops listening to its
                    // month's options. Its node and old index are recorded for the removal event.
                    if (needsRemoving) {
                        nodes.add(node);
                        result.add(i);

                        ((OptionsCollectionNode)node).getMonth().getContractMonths().
                            removeListDataListener(optionsListener);
                        children.remove(i);
                    }

                }
            }

            // Indices are sorted ascending before being sent to the tree model with the removed
            // nodes.
            if (!result.isEmpty()) {
                Collections.sort(result);

                final int[] indices = toIntArray(result);
                final Object[] values = nodes.toArray(new Object[nodes.size()]);


                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        treeModel.nodesWereRemoved(BaseDeliveryMonthsNode.this,
                                               indices,
                                               values);
                    }
                });
            }
        }

        @Override
        public void contentsChanged(ListDataEvent e) {
        }
    }

    /**
     * Attached to a month's option list so that the first options of a month, or of a type, can
     * create the nodes onLoadChildren could not.
     */
    private class OptionsListListener implements ListDataListener {

        @Override
        public void intervalAdded(ListDataEvent e) {
            // Only the first element of the added range is examined, and its own contract is used
            // as the month.
            Option option = (Option)((ListModel)e.getSource()).getElementAt(e.getIndex0());

            String name = option.getShortDisplayName();

            // Case-insensitive prefix test on the trimmed option name; an empty search term
            // matches every name, and a term "ab" matches "ABC 100".
            if (!matchesPrefix(getSearchTerms()[2], name)) {
                // The option does not match the filter text
                return;
            }

            // A new option has been added; create any nodes its delivery
            // month now needs
            Contract month = option.getContract();

            final List<Integer> result = createNodesFor(month);

            if (!result.isEmpty()) {
                // The listener is detached only once the month has options and a daily node
                // exists; otherwise it keeps listening for later options.
                if ((month.getContractMonths().getSize() > 0) && (dailyNode != null)) {
                    // A node has been created, so we no longer need to listen
                    // for changes
                    month.getContractMonths().removeListDataListener(this);
                }

                Collections.sort(result);

                final int[] indices = toIntArray(result);
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        treeModel.nodesWereInserted(BaseDeliveryMonthsNode.this, indices);
                    }
                });
            }
        }

        @Override
        public void intervalRemoved(ListDataEvent e) {
            // Ignore option removals, we clean up when delivery months are removed
        }

        @Override
        public void contentsChanged(ListDataEvent e) {
        }
    }

}
