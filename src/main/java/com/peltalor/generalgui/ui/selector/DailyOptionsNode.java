package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.Contract;
import com.peltalor.api.Market;
import com.peltalor.api.Option;
import com.peltalor.api.Tradable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.TreeSet;

import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.tree.TreeNode;

public class DailyOptionsNode
    extends BaseOptionsNode
    implements ListDataListener {
  private static ResourceBundle bundle = ResourceBundle.getBundle(
      "com.peltalor.generalgui.ui.ui_resources");

  private String displayName = bundle.getString("SelectorDailyOptions");

  public DailyOptionsNode( PatsTreeNode parent, Market commodity, SelectorTreeModel model) {
      super( parent, model);
    this.commodity = commodity;
  }

  public DailyOptionsNode( PatsTreeNode parent, Market commodity, SelectorTreeModel model, int subType) {
      super( parent, model, subType);
      this.commodity = commodity;
  }

  @Override
  protected void onLoadChildren() {
    // Children are built at most once; the listener is added after the null check on the options
    // model.
    if(!this.loaded) {
        ListModel options = getSourceModel();

        if(options != null) {
        options.addListDataListener(this);
        // The TreeSet removes duplicate contracts and puts them in their natural order, so month
        // nodes are added in sorted order.
        TreeSet dates = new TreeSet();
        Contract next;

        for(int i = 0; i < options.getSize();
              ) {
          next = (Contract)options.getElementAt(i);
          i = i + 1;
          dates.add( next);
        }

        for(Iterator iter = dates.iterator();
                                                                           iter.hasNext(); ) {
            next = (Contract) iter.next();
          if(hasOptionOfType(Option.OptionType.DAILY_OPTION,
                                next)) {
            // A negative subType means no subtype filter, so the constructor without a subtype is
            // used.
            TreeNode  optionsNode = subType < 0 ? new OptionsCollectionNode( this, commodity,
                                                               next, treeModel,
                                                               Option.OptionType.DAILY_OPTION) :
                new OptionsCollectionNode( this, commodity,
                                                               next, treeModel,
                                                               Option.OptionType.DAILY_OPTION, subType);
            addChild(optionsNode);
          }

        }
      }
      this.loaded = true;
    }
  }

    @Override
    public boolean equals(Object other) {
        if(this == other) {
            return true;
        }

        if(other instanceof DailyOptionsNode) {
            DailyOptionsNode node = (DailyOptionsNode)other;
            // Equality depends on commodity and subType, so two daily option nodes for the same
            // commodity and subtype are treated as the same node.
            return node.commodity.equals(commodity) && node.subType == subType;
        }
        return false;
    }

    @Override
    public void load() {
        commodity.reload();
    }

    @Override
    public int count() {
        return commodity.getHiddenCount();
    }

    /**
   * Find a tradable node.
   *
   * @param tradable Tradable
   * @return TreeNode
   */
  @Override
  public TreeNode findNode(Tradable tradable) {
    TreeNode tradableNode = null;

    for(int i = 0; i < children.size(); i++) {
      tradableNode = ((OptionsCollectionNode)children.get(i)).findNode(tradable);
      if(tradableNode != null) {
        break;
      }
    }
    return tradableNode;
  }

  @Override
  protected Option.OptionType getOptionType() {
    return Option.OptionType.DAILY_OPTION;
  }

  @Override
  public String toString() {
    return displayName;
  }

  protected ListModel getSourceModel() {
    return commodity.getOptionsModel();
  }

  /**
   * Sends node inserted events to the selector tree model.
   *
   * @param e ListDataEvent
   */
  @Override
  public void intervalAdded(ListDataEvent e) {
    ArrayList indexes = new ArrayList();
    Contract next, prev;

    // For each added contract, the scan finds the first child whose month sorts after it, by lot
    // size and then by flush, and inserts a new month node at that position; an existing equal
    // month is skipped.
    for(int i = e.getIndex0(); i < e.getIndex1() + 1; i++) {
      next = (Contract)getSourceModel().getElementAt(i);
      if(hasOptionOfType(Option.OptionType.DAILY_OPTION, next)) {
        // When there are no children yet, the new month node is added as the first child.
        if(children.isEmpty()) {
          addChild(createCollectionNode(next), true);
          indexes.add(0);
        }
        for(int j = 0; j < children.size(); j++) {
          prev = ((OptionsCollectionNode)children.get(j)).getMonth();
          int compare = prev.getLotSize() - next.getLotSize();

          if(compare == 0) {
            compare = prev.flush() - next.flush();
          }

          if(compare == 0) {
            break;
          }

          if(compare > 0) {
            addChild(createCollectionNode(next), true);
            // The value of the list entry is j, so the indexes list holds
            // the insertion positions that are sent to the tree model.
            indexes.add(j);
            break;
          } else if(j + 1 == children.size()) {
            addChild(createCollectionNode(next), true);
            indexes.add(j + 1);
            break;
          }
        }
      }

    }

    if(!indexes.isEmpty()) {
      SwingUtilities.invokeLater(new Runnable() {
        @Override
        public void run() {
          // The tree model is notified on the Swing event thread, after all the inserts are done.
          treeModel.nodesWereInserted(DailyOptionsNode.this, toIntArray(indexes));
        }});
    }
  }

  /**
   * Sends node removed events to the selector tree model.
   *
   * @param e ListDataEvent
   */
  @Override
  public void intervalRemoved(ListDataEvent e) {
    final ArrayList         indexes = new ArrayList();
    final ArrayList         removed = new ArrayList();
    ListModel               source = getSourceModel();
      OptionsCollectionNode node;
      Contract             prev, next;

    for(int i = 0; i < children.size();
          ) {
      node = (OptionsCollectionNode)children.get(i);
      prev = node.getMonth();
      boolean shouldRemove = true;

      for(int j = 0; j < source.getSize();
            ) {
        next = (Contract)source.getElementAt(j);

        // A child is marked for removal when its month matches none of the source contracts;
        // months are compared by lot size and then by flush, as in intervalAdded.
        int compare = prev.getLotSize() - next.getLotSize();

        if(compare == 0) {
          compare = prev.flush() - next.flush();
        }

        if(compare == 0) {
          shouldRemove = false;
          break;
        }
        j = j + 1;
      }

      if(shouldRemove) {
        indexes.add(i + removed.size());
        removed.add(node);
        // The index i is not advanced after a removal, so the child that moves into slot i is
        // checked next; recorded indexes refer to the list before any removal.
        children.remove(node);

      } else {
        i = i + 1;
      }
    }

    // The removal event is posted even when no indexes were collected.
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        treeModel.nodesWereRemoved(DailyOptionsNode.this, toIntArray(indexes),
                               removed.toArray(new Object[removed.size()]));
      }
    });


  }


  @Override
  public void contentsChanged(ListDataEvent e) {
  }

  /**
   * The list must contain only Integer values; any other element causes a ClassCastException.
   */
  private int[] toIntArray(ArrayList list) {
    int[] array = new int[list.size()];

    for(int i = 0; i < list.size(); i++) {
      array[i] = ((Integer)list.get(i)).intValue();
    }
    return array;
  }

  @Override
  public Comparable getSortKey() {
    return displayName;
  }
}
