/*
 * Static helpers for the selector tree. findInsertionIndex is a binary search for keeping sorted
 * child lists. buildCommodityNodes and createCommodityNode turn markets into commodity nodes,
 * filtered by the model's search text and selector type and then sorted. fireNodesChanged sends
 * change events on the Swing event thread. The remaining predicates sort markets and tradables
 * into futures, cash or options by their tradable types and strategy categories.
 */
package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.Exchange;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Strategy;
import com.peltalor.api.Tradable;
import com.peltalor.api.TradableSearcher;
import com.peltalor.api.Market;
import com.peltalor.generalgui.ui.selector.favourites.FavouritesRootNode;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import org.apache.log4j.Logger;

public class SelectorUtil {

  private static Logger logger = Logger.getLogger(SelectorUtil.class);

  /**
   * Method findInsertionIndex.
   * 
   * @param ai_currents List
   * @param ai_object Comparable
   * @return int
   */
  public static int findInsertionIndex(List ai_currents, Comparable ai_object) {
    // Uses the objects' natural ordering.
    return findInsertionIndex(ai_currents, ai_object, new Comparator<Comparable>() {

      public int compare(Comparable o1, Comparable o2) {
        return o1.compareTo(o2);
      }
    });
  }

  /**
   * Method findInsertionIndex.
   * 
   * @param ai_currents List
   * @param ai_object Object
   * @param ai_comparator Comparator
   * @return int
   */
  public static int findInsertionIndex(List ai_currents, Object ai_object, Comparator ai_comparator) {

    // Binary search over a sorted list that returns where ai_object belongs. Example: for [1,3,5]
    // and 4, middle 1 (3 < 4) sets start to 2, then middle 2 (5 > 4) sets end to 1, and the result
    // is 2.
    int count = ai_currents.size();
    if (count == 0) { // This is a special case
      return 0;
    }

    int start = 0;
    int middle = 0;
    int end = count - 1;
    int compareResult;
    Object compareItem;
    while (start <= end) {
      middle = ((start + end) >> 1);

      compareItem = ai_currents.get(middle);
      try {
        compareResult = ai_comparator.compare(compareItem, ai_object);
      } catch (Exception e) {
        logger.error("compareItem = " + compareItem + ", object = " + ai_object + ", i = " + middle, e);
        compareResult = 0;
      }
      if (compareResult < 0) {
        start = middle + 1;
        continue;
      } else {
        end = middle - 1;
        // For an equal but distinct item, start becomes middle and end is middle - 1, so the loop
        // ends and returns the index of that equal item. If the item is ai_object itself, the
        // search keeps narrowing to the left.
        if (compareResult == 0 && ai_object != compareItem) {
          start = middle;
          continue; // we go one more round...
        }
      }
    }

    return start;
  }

  public static void fireNodesChanged(int ai_start, int ai_end, DefaultTreeModel di_model, TreeNode node) {

    // Fires only when the range start to end, with end excluded, covers at least two indexes.
    // Example: start 3 and end 6 gives [3,4,5], while start 3 and end 4 fires nothing.
    if (ai_start + 1 < ai_end) {

      int[] changedIndexes = new int[ai_end - ai_start];
      int index = 0;
      int value = ai_start;
      for (int i = 0, n = changedIndexes.length; i < n; i++) {
        changedIndexes[index++] = value++;
      }
      ModelChanger modelChanger = new ModelChanger(changedIndexes, di_model, node);
      // Runs immediately on the event dispatch thread; from any other thread it is queued for that
      // thread.
      if (SwingUtilities.isEventDispatchThread()) {
        modelChanger.run();
      } else {
        SwingUtilities.invokeLater(modelChanger);
      }
    }
  }

  /**
   * Method buildCommodityNodes.
   * @param ai_models
   * @param ai_parent
   * @return Vector
   */
  public static Vector<TPCommodityNode> buildCommodityNodes(List<Market> ai_models, AbstractPatsTreeNode ai_parent,
      SelectorTreeModel treeModel) {
    Vector<TPCommodityNode> markets = new Vector<TPCommodityNode>();
    TPCommodityNode node = null;
    String[] searchTerms = treeModel.getSearchTerms();
    boolean hasSearchText = hasSearchText(searchTerms);
    for (Market market : ai_models) {
      node = null;
        // Markets with no tradables are skipped. With search text present, only markets whose
        // short display name matches the second search term are kept, and createCommodityNode can
        // still drop a market by type.
        if (market.getTradablesModel().getSize() > 0) {
        if (hasSearchText) {
          if (TradableSearcher.matches(market.getShortDisplayName(), searchTerms[1])) {
            node = createCommodityNode(ai_parent, treeModel, market);
          }
        }else{
          node = createCommodityNode(ai_parent, treeModel, market);
        }        
      }
      if (node != null) {
        markets.addElement(node);
      }
    }

    //Sort the markets 
    Collections.sort(markets, BaseParentTreeNode.COMPARATOR);
    
    return markets;

  }

  /**
   * Creates a commodity node unless the model type filters the market out.
   */
  static TPCommodityNode createCommodityNode(AbstractPatsTreeNode ai_parent, SelectorTreeModel treeModel,
      Market market) {
    // STRATEGIES keeps only markets that have strategies, OPTIONS keeps only markets that have
    // none, and every other type keeps all markets.
    if (treeModel.getType() == SelectorTreeModel.SelectorType.STRATEGIES) {
      if (hasStrategies(market)) {
        return new TPCommodityNode(ai_parent, market, treeModel);
      }
    } else
      if (treeModel.getType() == SelectorTreeModel.SelectorType.OPTIONS) {
        if (!hasStrategies(market)) {
          return new TPCommodityNode(ai_parent, market, treeModel);
        }
      } else {
          return new TPCommodityNode(ai_parent, market, treeModel);
      }
    return null;
  }

  /**
   * Returns true if market has a non-empty Strategy list.
   */
  private static boolean hasStrategies(Market market) {
    ListModel model = market.getModelByType(Tradable.Type.STRATEGY);
    if (model == null || model.getSize() == 0) {
      return false;
    }
    return true;
  }

  /**
   * Returns true if the second search term is not blank.
   */
  private static boolean hasSearchText(String[] searchTerms) {
    // Needs at least two terms and a non-null second term, otherwise it throws.
    return searchTerms[1].trim().length() > 0;
  }

  public static TPCommodityNode createSettlementNode(Market market, AbstractPatsTreeNode ai_parent,
    SelectorTreeModel treeModel) {
    TPCommodityNode node = null;
    // Returns null unless the market has settlement tradables.
    if (hasTradableType(Tradable.Type.SETTLEMENT, market)) {
      node = new TPCommodityNode(ai_parent, market, treeModel);
    }
    return node;
  }

  /**
   * Duplicates are removed through a HashSet, so the returned vector does not keep the exchange's
   * order. Returns null when the exchange has no tradables model.
   */
  public static Vector<Tradable> getUniqueTradables(Exchange exchange) {
    ListModel tradables = exchange.getTradables();
    Set<Tradable> uniqueTradables = new HashSet<Tradable>();
    if (tradables == null) {
      return null;
    }
    for (int index = 0; index < tradables.getSize(); index++) {
      uniqueTradables.add((Tradable) tradables.getElementAt(index));
    }
    return new Vector<Tradable>(uniqueTradables);
  }

  /**
   * Method isLmeCashOrFuture. @param market @return boolean
   */
  private static boolean isLmeCashOrFuture(Market market, AbstractPatsTreeNode treeNode) {
    // Only LME-behaviour markets can qualify here, through daily prompts, cash, future or
    // futures-type strategies.
    if(market.getExchange().getExchangeBehaviour() == Exchange.ExchangeBehaviour.LME) {
      return hasTradableType(Tradable.Type.DAILY_PROMPTS, market) ||
          hasTradableType(Tradable.Type.CASH, market) ||
          hasTradableType(Tradable.Type.FUTURE, market) ||
              hasFuturesStrategy(market);
    }
    
    return false;
  }

  private static boolean hasTradableType(Tradable.Type tType,
      Market market) {
    return market.getModelByType(tType).getSize() > 0;
  }

  private static boolean hasFuturesStrategy(Market market) {
    ListModel model = market.getModelByType(Tradable.Type.STRATEGY);
    
    // A strategy counts when it has the futures or the inter-commodity category. A null model
    // counts as having none.
    for (int i = 0; model != null && i < model.getSize(); i++) {
      Strategy strategy = (Strategy) model.getElementAt(i);
      if (strategy.hasCategory(Strategy.StrategyCategory.FUTURES) || 
          strategy.hasCategory(Strategy.StrategyCategory.INTER_COMMODITY)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Method isFuturesTradable. @param market @return boolean
   */
  public static boolean isFuturesTradable(Market market, AbstractPatsTreeNode treeNode) {
    // A non-LME market still counts when it has future tradables or a futures or inter-commodity
    // strategy.
    return isLmeCashOrFuture(market, treeNode) || hasTradableType(Tradable.Type.FUTURE, market) || hasFuturesStrategy(market);
  }

  private static boolean hasOptionsStrategy(Market market) {
    ListModel model = market.getModelByType(Tradable.Type.STRATEGY);

    for (int i = 0; model != null && i < model.getSize(); i++) {
      Strategy strategy = (Strategy) model.getElementAt(i);
      if (strategy.hasCategory(Strategy.StrategyCategory.OPTIONS) || 
          strategy.hasCategory(Strategy.StrategyCategory.VOLATILITY) ||
            strategy.getTypeId() == 71){
        return true;
      }
    }
    return false;
  }

  /**
   * Method isOptionNode. @param market @return boolean
   */
  public static boolean isOptionNode(Market market, AbstractPatsTreeNode treeNode) {
    // In a STRATEGIES model, plain option tradables do not count and only option-type strategies
    // qualify. In all other models either one qualifies.
    return (treeNode.treeModel.getType() == SelectorTreeModel.SelectorType.STRATEGIES ? false : hasTradableType(Tradable.Type.OPTION, market)) || hasOptionsStrategy(market);
  }

  /**
   * Returns true if the node's path starts at a favourites root.
   */
  public static boolean isFavouritesNode(PatsTreeNode node) {
    boolean favouritesNode = false;
    if (node instanceof AbstractPatsTreeNode) {
      TreeNode[] parents = ((AbstractPatsTreeNode) node).getPath();
      // Element 0 of the path is the tree root.
      if (parents[0] instanceof FavouritesRootNode) {
        favouritesNode = true;
      }
    }
    return favouritesNode;
  }
    
  public static boolean isFuturesOrCash(Tradable tradable) {
    // Futures, cash and daily prompts qualify directly. Strategies qualify by the futures or
    // inter-commodity category.
    if (tradable.getTradableType() == Tradable.Type.FUTURE ||
      tradable.getTradableType() == Tradable.Type.CASH || tradable.getTradableType() == Tradable.Type.DAILY_PROMPTS) {
      return true;
    }
    
    if (tradable instanceof Strategy) {
      Strategy strategy = (Strategy) tradable;
      return strategy.hasCategory(Strategy.StrategyCategory.FUTURES) || 
          strategy.hasCategory(Strategy.StrategyCategory.INTER_COMMODITY);
    }
    return false;
  }

  public static boolean isOptionTradable(Tradable tradable) {
    if (tradable.getTradableType() == Tradable.Type.OPTION) {
      return true;
    }
    if (tradable instanceof Strategy) {
      Strategy strategy = (Strategy) tradable;
      // Strategies qualify by type id 71 or by the options or volatility category.
      return strategy.getTypeId() == 71 || 
          strategy.hasCategory(Strategy.StrategyCategory.OPTIONS) || 
            strategy.hasCategory(Strategy.StrategyCategory.VOLATILITY);
    }
    return false;
  }

  public static boolean isExpired(Object value) {
    if (value instanceof Tradable) {
      return ((Tradable) value).getExpiryStatus() == ExpiryStatus.EXPIRED;
    }else if(value instanceof TradableTreeNode) {
      return isExpired((Object) ((TradableTreeNode)value).getTradable());
    }
    // Any value that is neither a tradable nor a tradable node, including null, counts as expired.
    return true;
  }

}
