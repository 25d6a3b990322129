package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.CashItem;
import com.peltalor.api.Market;
import com.peltalor.api.Tradable;
import com.peltalor.api.TradableProduct;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.tree.TreeNode;

/**
 * A CommodityNode represents a commodity in the tree.  It has a child node collection for
 * each tradable type found in the commodity.
 */

public class CommodityNode
    extends BaseParentTreeNode {
  private static ResourceBundle bundle = ResourceBundle.getBundle(
      "com.peltalor.generalgui.ui.ui_resources");

  /**
   * Collection nodes stay null until the commodity has a tradable of that type; findNode and
   * getCollectionNode return null for a type whose node has not been created.
   */
  private DeliveryMonthsNode optionMonths;
  private DailyPromptsNode dailyPrompts;
  private FuturesCollectionNode futures;
  private StrategiesNode strategies;
  private SettlementMarketCollectionNode settlementMarkets;
  private MinuteMarketCollectionNode minuteMarkets;
    /**
     * These flags are set once the settlement or minute node exists, so intervalAdded on the
     * settlement model adds each node at most once and can tell when its listener is no longer
     * needed.
     */
    private boolean settlementAdded = false;
    private boolean minuteAdded = false;

  /**
   * The listener is registered only for "shortDisplayName", so the tree repaints this node when
   * the text returned by toString changes.
   */
  public CommodityNode(PatsTreeNode parent, Market commodity, SelectorTreeModel model) {
    super(parent, model);
    this.commodity = commodity;
    commodity.addPropertyChangeListener("shortDisplayName", new CommodityListener());
  }

  /**
   * A commodity is a leaf when the tree only shows commodities.
   *
   * @return boolean
   */
  @Override
  public boolean isLeaf() {
    if(treeModel.getType() == SelectorTreeModel.SelectorType.COMMODITIES) {
      return true;
    }
    return false;
  }

  @Override
  protected void onLoadChildren() {
    // Runs at most once per node; ensureLoaded can call this repeatedly without adding duplicate
    // children or listeners.
    if(loaded) {
      return;
    }

    // In commodity-only mode the node is a leaf, so no children are built and no list listeners
    // are attached.
    if(treeModel.getType() == SelectorTreeModel.SelectorType.COMMODITIES) {
      return;
    }

    // One listener instance serves every type model, and intervalAdded tells the types apart by
    // comparing the event source with each model.
    NewTradablesListener listener = new NewTradablesListener();
    commodity.getTradablesModel().addListDataListener(listener);

    // For each type, the node is built now only when indexOfType returns 2 and the model has
    // entries; otherwise the listener waits on that model and builds the node when items arrive.
    if(treeModel.getType() == SelectorTreeModel.SelectorType.ALL ||
       treeModel.getType() == SelectorTreeModel.SelectorType.FAVOURITES) {
      // add daily prompts
      if(commodity.indexOfType(Tradable.Type.DAILY_PROMPTS) == 2 &&
         commodity.getModelByType(Tradable.Type.DAILY_PROMPTS).getSize() > 0) {
        addDailyPromptsNode(false);
      } else {
        commodity.getModelByType(Tradable.Type.DAILY_PROMPTS).addListDataListener(listener);
      }

      // add futures
      if(commodity.indexOfType(Tradable.Type.FUTURE) == 2 &&
         commodity.getFutureCount() > 0) {
        addFuturesNode(false);
      } else {
        commodity.getModelByType(Tradable.Type.FUTURE).addListDataListener(listener);
      }

      // add cash
      if(commodity.indexOfType(Tradable.Type.CASH) == 2 &&
         commodity.getModelByType(Tradable.Type.CASH).getSize() > 0) {
        ListModel model = commodity.getModelByType(Tradable.Type.CASH);
        addCashNodes(model, 0, model.getSize(), false);
      }
      // The cash listener is always attached, even after nodes were added, because cash items are
      // direct children of this node and must follow later inserts and removals.
      commodity.getModelByType(Tradable.Type.CASH).addListDataListener(listener);

      // add prism strategies
      if(commodity.indexOfType(Tradable.Type.PRISM_STRATEGY) == 2) {
        ListModel model = commodity.getModelByType(Tradable.Type.PRISM_STRATEGY);
        if(model != null && model.getSize() > 0) {
          addPrismNodes(model, 0, model.getSize(), false);
        }
      }
      // The prism model may be null, so both the build and the listener are guarded; cash is not
      // guarded in the same way.
      ListModel prismModel = commodity.getModelByType(Tradable.Type.PRISM_STRATEGY);
      if(prismModel != null) {
        prismModel.addListDataListener(listener);
      }

      //add settlement
      if(commodity.indexOfType(Tradable.Type.SETTLEMENT) == 2) {
        ListModel settlementModel = commodity.getModelByType(Tradable.Type.SETTLEMENT);
        // first assume that the settlement market is there and test for it
        if(hasMatchingItem(settlementModel, 1)) {
            addSettlementNode(false);
            settlementAdded = true;
        } else {
          // The same listener may be added to the settlement model more than once when neither
          // subtype is found yet.
          commodity.getModelByType(Tradable.Type.SETTLEMENT).addListDataListener(listener);
        }
        if(hasMatchingItem(settlementModel, 0)) {
            addMinuteNode(false);
            minuteAdded = true;
        } else {
          commodity.getModelByType(Tradable.Type.SETTLEMENT).addListDataListener(listener);
        }
        }
      else {
        commodity.getModelByType(Tradable.Type.SETTLEMENT).addListDataListener(listener);
      }

    }

    // Strategies appear in ALL, FAVOURITES and STRATEGIES modes, and options in ALL, FAVOURITES
    // and OPTIONS modes; the blocks above are limited to ALL and FAVOURITES.
    if(treeModel.getType() == SelectorTreeModel.SelectorType.ALL ||
       treeModel.getType() == SelectorTreeModel.SelectorType.FAVOURITES ||
       treeModel.getType() == SelectorTreeModel.SelectorType.STRATEGIES) {
      if(commodity.indexOfType(Tradable.Type.STRATEGY) == 2 &&
         commodity.getStockCount() > 0) {
        addStrategiesNode(false);
      } else {
        commodity.getModelByType(Tradable.Type.STRATEGY).addListDataListener(listener);
      }
    }

    if(treeModel.getType() == SelectorTreeModel.SelectorType.ALL ||
       treeModel.getType() == SelectorTreeModel.SelectorType.FAVOURITES ||
       treeModel.getType() == SelectorTreeModel.SelectorType.OPTIONS) {
      // add options
      if(commodity.indexOfType(Tradable.Type.OPTION) == 2 &&
         commodity.getOptionCount() > 0) {
        addOptionsNode(false);
      } else {
        commodity.getModelByType(Tradable.Type.OPTION).addListDataListener(listener);
      }
    }

    loaded = true;
  }

  /*
  * Determine whether this list of items contains an item that is both acceptable and matches a filter
  *
  * @param items the list model of items
  * @param subType the data to filter by. 1 = settlement, 0 = minute
  * @return boolean
  */
  private boolean hasMatchingItem(ListModel items, int subType) {
   // Returns true only for a CashItem with the requested subtype that acceptsTradable admits;
   // other element types are skipped, and an empty model gives false.
   for(int i = 0; i < items.getSize(); i++) {
     Object item = items.getElementAt(i);

     if(item instanceof CashItem) {
       CashItem ci = (CashItem)item;
       if(ci.getSubtype() == subType && isMatchingTradable(ci)) {
         return true;
       }
     }
   }
   return false;
 }

 /**
  * Orders cash children by getSymbol2; tree nodes whose tradable is null come first, and tree
  * nodes sort ahead of other objects.
  */
 private Comparator cashComparator =  new Comparator() {
   @Override
   public int compare(Object a, Object b) {
     // nulls sort before anything else
     if(a == null || b == null) {
       if(a != null) {
         return 1;
       }
       return 0;
     }

     // products are compared by symbol
     if(a instanceof TradableProduct && b instanceof TradableProduct) {
       Tradable aOpt = (Tradable)a;
       Tradable bOpt = (Tradable) b;
       return aOpt.getSymbol2().compareTo(bOpt.getSymbol2());
     }

     // tree nodes are compared by the symbol of their tradables
     if(a instanceof TradableTreeNode && b instanceof TradableTreeNode) {
       Tradable aOpt = ((TradableTreeNode)a).getTradable();
       Tradable bOpt = ((TradableTreeNode)b).getTradable();
       // nulls sort before anything else
       if(aOpt == null || bOpt == null) {
         if(aOpt == null) {
           return -1;
         } else {
           return 1;
         }
       } else {
         return aOpt.getSymbol2().compareTo(bOpt.getSymbol2());
       }
     }

     // tree nodes sort before anything else
     if(a instanceof TradableTreeNode) {
       return -1;
     }

     // tree nodes sort before anything else
     if(b instanceof TradableTreeNode) {
       return 1;
     }
     return 0;
   }
 };

 /**
  * Same ordering rules as cashComparator, but by getName; used for prism strategy children.
  */
 private Comparator nameComparator =  new Comparator() {
   @Override
   public int compare(Object a, Object b) {
     // nulls sort before anything else
     if(a == null || b == null) {
       if(a != null) {
         return 1;
       }
       return 0;
     }

     // tradables are compared by name
     if(a instanceof Tradable && b instanceof Tradable) {
       Tradable aOpt = (Tradable)a;
       Tradable bOpt = (Tradable) b;
       return aOpt.getName().compareTo(bOpt.getName());
     }

     // tree nodes are compared by the name of their tradables
     if(a instanceof TradableTreeNode && b instanceof TradableTreeNode) {
       Tradable aOpt = ((TradableTreeNode)a).getTradable();
       Tradable bOpt = ((TradableTreeNode)b).getTradable();
       // nulls sort before anything else
       if(aOpt == null || bOpt == null) {
         if(aOpt == null) {
           return -1;
         } else {
           return 1;
         }
       } else {
         return aOpt.getName().compareTo(bOpt.getName());
       }
     }

     // tree nodes sort before anything else
     if(a instanceof TradableTreeNode) {
       return -1;
     }

     // tree nodes sort before anything else
     if(b instanceof TradableTreeNode) {
       return 1;
     }
     return 0;
   }
 };

    /**
     * Returns the commodity's short display name.
     *
     * @return String
     */
    @Override
    public String toString() {
      return commodity.getShortDisplayName();
    }



  /**
   * When the tree only shows commodities, a drop on this node carries only the commodity.
   */
  @Override
  public void importTradables(TradableListTransferable data) {
    // In commodity-only mode a drop carries the commodity and clears any individual tradables from
    // the transfer.
    if(treeModel.getType() == SelectorTreeModel.SelectorType.COMMODITIES) {
      data.getTradables().clear();
      data.getCommodities().add(commodity);
    } else {
      super.importTradables(data);
    }
  }

  public void ensureLoaded() {
    onLoadChildren();
  }

  /**
   * Find a TreeNode that corresponds to the given Tradable object. If the Tradable
   * object is not in this Commodity, then null is returned.
   */
  @Override
  public TreeNode findNode(Tradable tradable) {
    switch (tradable.getTradableType()) {
      case FUTURE:
        if (futures != null) {
          return futures.findNode(tradable);
        }
        return null;
      case OPTION:
        if (optionMonths != null) {
          return optionMonths.findNode( tradable);
        }
        return null;
      case STRATEGY:
        if (strategies != null) {
          return strategies.findNode(tradable);
        }
        return null;
      case DAILY_PROMPTS:
        if (dailyPrompts != null) {
          return dailyPrompts.findNode(tradable);
        }
        return null;
      // Cash and prism tradables are direct children, matched by identity rather than equals.
      case CASH:
      case PRISM_STRATEGY:
          TradableTreeNode               tradeNode;
        for(Iterator iter = children.iterator(); iter.hasNext(); ) {
          tradeNode = (TradableTreeNode) iter.next();
          if(tradeNode.getTradable() == tradable) {
            return tradeNode;
          }
        }
        // Falls through to the null return after the switch when no child matches.
        break;
        // settlement and minute markets are told apart by their subtype
        case SETTLEMENT:
        if (settlementMarkets != null && tradable.getSubtype() == 1) {
          return settlementMarkets.findNode( tradable);
        }
        if (minuteMarkets != null && tradable.getSubtype() == 0) {
          return minuteMarkets.findNode( tradable);
        }
        return null;
      default:
        return null;
    }
    return null;
  }

  public PatsTreeNode getCollectionNode(Tradable.Type tradableType) {
    switch (tradableType) {
      case FUTURE:
        return futures;
      case OPTION:
        return optionMonths;
      case STRATEGY:
        return strategies;
      case DAILY_PROMPTS:
        return dailyPrompts;
      default:
        return null;
    }
  }


  
  /**
   * Returns -1 when the node already has children or the model holds no tradables; otherwise
   * returns the new node's index, taken as the last child.
   */
  private int addStrategiesNode( boolean fireUpdates) {
    if(strategies != null && strategies.getChildren().size() > 0) {
      return -1;
    }

    if(hasMatchingTradable(commodity.getModelByType(Tradable.Type.STRATEGY)) == 0) {
      return -1;
    }
    strategies = new StrategiesNode( this, treeModel, commodity);
    addChild(strategies, fireUpdates);


    return children.size() - 1;
  }
  
  private void addCashNodes( ListModel items, int startIndex, int endIndex, boolean fireUpdates) {
    TreeNode node;
    Tradable         tradable;

    for(int i = startIndex; i < endIndex; i++) {
      tradable = (Tradable)items.getElementAt(i);
      if(isMatchingTradable(tradable)) {
        node = createTradableNode( tradable);
        addChild(node, fireUpdates);
      }
    }

    // Sorting after the adds keeps cash children in symbol order, but the indexes reported by
    // addChildNode were taken before the sort.
    java.util.Collections.sort(children, cashComparator);

  }

  private void addPrismNodes( ListModel items, int startIndex, int endIndex, boolean fireUpdates) {
    TreeNode node;
    Tradable tradable;

    for(int i = startIndex; i < endIndex; i++) {
      tradable = (Tradable)items.getElementAt(i);
      if(isMatchingTradable(tradable)) {
        node = createTradableNode( tradable);
        addChild(node, fireUpdates);
      }
    }

    java.util.Collections.sort(children, nameComparator);
  }

  /*
  * Add the options node if necessary. If fireUpdates is true, then send a node added message
  * to the tree model
  *
  * @return the index of the node that was added or -1 if none was added.
  */
  private int addOptionsNode( boolean fireUpdates) {
    if(optionMonths != null && optionMonths.getChildren().size() > 0) {
      return -1;
    }

    if(hasMatchingTradable(commodity.getModelByType(Tradable.Type.OPTION)) == 0) {
      return -1;
    }

    optionMonths = new DeliveryMonthsNode(this, commodity, bundle.getString("SelectorOptions"), treeModel);



    addChild(optionMonths, fireUpdates);

    // Options may sit after futures and other nodes, so the index is looked up instead of assumed.
    return children.indexOf(optionMonths);
  }

  /*
  * Add the futures node if necessary. If fireUpdates is true, then send a node added message
  * to the tree model
  *
  * @return the index of the node that was added or -1 if none was added.
  */
  private int addFuturesNode( boolean fireUpdates) {
    if(futures != null && futures.getChildren().size() > 0) {
      return -1;
    }

    if(hasMatchingTradable(commodity.getModelByType(Tradable.Type.FUTURE)) == 0) {
      return -1;
    }

    futures = new FuturesCollectionNode( this, commodity, bundle.getString("SelectorFutures"), treeModel);

    // Futures are reported at index 0, or at 1 when a daily prompts node exists; for example, with
    // prompts present the returned index is 1.
    int index = 0;

    if(dailyPrompts != null) {
      index++;
    }
    addChild(futures, fireUpdates);

    return index;
  }

  /*
  * Add the daily prompts node if necessary. If fireUpdates is true, then send a node added message
  * to the tree model
  *
  * @return the index of the node that was added or -1 if none was added.
  */
  private int addDailyPromptsNode( boolean fireUpdates) {
    if(dailyPrompts != null && dailyPrompts.getChildren().size() > 0) {
      return -1;
    }

    if(hasMatchingTradable(commodity.
                       getModelByType(Tradable.Type.DAILY_PROMPTS)) == 0) {
      return -1;
    }

    dailyPrompts = new DailyPromptsNode(this, commodity, bundle.getString("SelectorDailyPrompts"), treeModel);

    addChild(dailyPrompts, fireUpdates);

    // Daily prompts are reported at index 0.
    return 0;
  }

    /**
    * Add the settlement node if necessary. If fireUpdates is true, then send a node added message
    * to the tree model
    *
    * @return the index of the node that was added or -1 if none was added.
    */
    private int addSettlementNode( boolean fireUpdates) {
      // Unlike the other add methods, settlement and minute nodes are created without first
      // counting tradables; callers check hasMatchingItem beforehand.
      if(settlementMarkets != null && settlementMarkets.getChildren().size() > 0) {
        return -1;
      }

      settlementMarkets = new SettlementMarketCollectionNode(this, commodity, bundle.getString(
          "SelectorSettlement"), treeModel);

      addChild(settlementMarkets, fireUpdates);

      return children.indexOf(settlementMarkets);
    }

    private int addMinuteNode( boolean fireUpdates) {
      if(minuteMarkets != null && minuteMarkets.getChildren().size() > 0) {
        return -1;
      }

      minuteMarkets = new MinuteMarketCollectionNode(this, commodity, bundle.getString(
          "SelectorMinute"), treeModel);

      addChild(minuteMarkets, fireUpdates);

      return children.indexOf(minuteMarkets);
    }

  private void removeCashNodes(ListModel items, int startIndex, int endIndex) {
      AbstractPatsTreeNode next;

    // Each pass looks at children.get(startIndex), so removals shift the next child into that
    // slot; the loop covers endIndex - startIndex + 1 passes.
    for(int i = startIndex, j = 0; i < endIndex + 1; i++, j++) {
        next = (AbstractPatsTreeNode)children.get(startIndex);
        if (SelectorUtil.isExpired(next)) {
            next.removeFromParent();
        }
    }
  }

  private void removePrismNodes(ListModel items, int startIndex, int endIndex) {
    // Inclusive range: for the range 2..4 the array has 3 slots, and each pass removes one prism
    // child whose tradable is no longer in the model.
    Object[] removed = new Object[endIndex - startIndex + 1];

    for(int i = startIndex, j = 0; i < endIndex + 1; i++, j++) {
      int childIndex = indexOfRemovedPrism(items);
      if(childIndex < 0) {
        break;
      }
      removed[j] = children.get(childIndex);

      Object                      node = children.remove(childIndex);
      ModelRemover                remover = new ModelRemover( new int[] {
                              childIndex}, treeModel, this, new Object[] {
                              node});

      // The tree model is told about each removal later on the Swing event thread, one child per
      // notification.
      SwingUtilities.invokeLater(remover);
    }
  }

  private int indexOfRemovedPrism(ListModel items) {
    for(int c = 0; c < children.size(); c++) {
      Object child = children.get(c);
      if(child instanceof TradableTreeNode) {
        Tradable t = ((TradableTreeNode)child).getTradable();
        if(t != null && t.getTradableType() == Tradable.Type.PRISM_STRATEGY) {
          boolean present = false;
          for(int k = 0; k < items.getSize() && !present; k++) {
            present = items.getElementAt(k) == t;
          }
          if(!present) {
            return c;
          }
        }
      }
    }
    return -1;
  }

  /**
   * Listens for property change events from the Commodity it represents.  When the
   * commodity's name changes the tree model is notified of the change.
   */
  private class CommodityListener
      implements PropertyChangeListener {
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
      if("shortDisplayName".equals(evt.getPropertyName())) {
        // Tree model updates are posted to the Swing event thread, because the property change may
        // come from another thread.
        SwingUtilities.invokeLater(new Runnable() {
          @Override
          public void run() {
            treeModel.nodeChanged(CommodityNode.this);
          }
        });
      }
    }
  }

  protected void addTradable( Tradable tradable) {
    Tradable.Type type = tradable.getTradableType();

    if(type == Tradable.Type.DAILY_PROMPTS) {
      addDailyPromptsNode(true);
      dailyPrompts.addTradable(tradable);
    } else if(type == Tradable.Type.FUTURE) {
      addFuturesNode(true);
      futures.addTradable( tradable, true);
    } else if(type == Tradable.Type.OPTION) {
      addOptionsNode(true);
      optionMonths.addOption( tradable);
    } else if(type == Tradable.Type.STRATEGY) {
      addStrategiesNode(true);
      strategies.addTradable(tradable);
    } else if(type == Tradable.Type.CASH || type == Tradable.Type.PRISM_STRATEGY) {
      TreeNode node = createTradableNode( tradable);

      // Duplicate detection relies on the equals of the node created by createTradableNode; when a
      // node is added, insertion is reported at its position after sorting.
      if(!children.contains(node)) {
        children.add(node);
        java.util.Collections.sort(children, type == Tradable.Type.CASH ? cashComparator : nameComparator);
        fireNodesInserted( new int[] {
                          children.indexOf(node)});
      }
        // settlement and minute markets are told apart by their subtype
      } else if(type == Tradable.Type.SETTLEMENT) {
      // Settlement tradables with a subtype other than 0 or 1 are ignored.
      if(tradable.getSubtype() == 1) {
        addSettlementNode(true);
        settlementMarkets.addTradable( tradable, true);
      } else if(tradable.getSubtype() == 0) {
        addMinuteNode(true);
        minuteMarkets.addTradable( tradable, true);
      }}
  }

  private class NewTradablesListener
      implements ListDataListener {
    @Override
    public void intervalAdded(ListDataEvent event) {
      ListModel source = (ListModel)event.getSource();
      // The index is held in an array so the settlement branch can replace it with two indexes
      // when both nodes are added in one event.
      int[] index = new int[] {-1};

      if(source == commodity.getModelByType(Tradable.Type.DAILY_PROMPTS)) {
        index[0] = addDailyPromptsNode(true);
      } else if(source == commodity.getModelByType(Tradable.Type.FUTURE)) {
        index[0] = addFuturesNode(true);
      } else if(source == commodity.getModelByType(Tradable.Type.OPTION)) {
        index[0] = addOptionsNode(true);
      } else if(source == commodity.getModelByType(Tradable.Type.STRATEGY)) {
        index[0] = addStrategiesNode(true);
      } else if(source == commodity.getModelByType(Tradable.Type.CASH)) {
        // ListDataEvent's index1 is inclusive, so one is added to give an exclusive end for the
        // add loop.
        addCashNodes( source, event.getIndex0(), event.getIndex1() + 1, true);
        index[0] = 0;
      } else if(source == commodity.getModelByType(Tradable.Type.PRISM_STRATEGY)) {
        addPrismNodes( source, event.getIndex0(), event.getIndex1() + 1, true);
        index[0] = 0;
      } else if (source == commodity.getModelByType(Tradable.Type.SETTLEMENT)) {
          int idx1 = -1;
          int idx2 = -1;
          if (!(settlementAdded)) {
              if (hasMatchingItem(source, 1)) {
                  idx1 = addSettlementNode(true);
                  settlementAdded = true;
              }
          }
          if (!(minuteAdded)) {
              if (hasMatchingItem(source, 0)) {
                  idx2 = addMinuteNode(true);
                  minuteAdded = true;
              }
          }
          if ((idx1 != -1) && (idx2 != -1)) {
              index = new int[] {idx1, idx2};
          }
          else {
              index[0] = (idx1 != -1) ? idx1 : idx2;
          }

      }
      // make sure that there are no listeners that have yet to be used
      if(source == commodity.getModelByType(Tradable.Type.SETTLEMENT)) {
          if (settlementAdded && minuteAdded) {
              source.removeListDataListener(this);
          }
      }
      else if(source != commodity.getModelByType(Tradable.Type.PRISM_STRATEGY) &&
         source != commodity.getModelByType(Tradable.Type.CASH)) {
          // only those listeners that listen to empty nodes should be removed
        source.removeListDataListener(this);
      }
      }

    @Override
    public void intervalRemoved(ListDataEvent event) {
      ListModel source = (ListModel)event.getSource();

      if(source == commodity.getModelByType(Tradable.Type.CASH)) {
        removeCashNodes(source, event.getIndex0(), event.getIndex1());
      } else if(source == commodity.getModelByType(Tradable.Type.PRISM_STRATEGY)) {
        removePrismNodes(source, event.getIndex0(), event.getIndex1());
      }
    }

    @Override
    public void contentsChanged(ListDataEvent event) {
      System.out.println("Contents changed");
      return;
    }

  }
}
