/*
 * Tree model for the selector, rooted either at a session node or at a favourites root. It carries
 * the view state read while nodes are built and painted: the selector type that filters
 * commodities, the search terms, a shared set of removed objects, and a highlight flag that the
 * renderer reads on every row. A static cache hands out one model for each pair of session and
 * type.
 */
package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.selector.favourites.FavouritesRootNode;
import com.peltalor.util.pair.Pair;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

public class SelectorTreeModel extends DefaultTreeModel {

  /**
   * When true, the renderer paints unselected rows yellow.
   */
  private boolean highlighted;

  public static enum SelectorType {
    ALL, FAVOURITES, OPTIONS, STRATEGIES, COMMODITIES
  };

  private final TradableListener tradableListener;

  private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

  private static final String ROOT_RESOURCE = "Selector_rootName";

  private Session session;

  private SelectorType type;

  private Set<Object> removedObjects;

  /**
   * Three empty terms. Index 1 is the search text that SelectorUtil checks and matches against
   * market names.
   */
  public static final String[] EMPTY_STRING_ARRAY = new String[] {
    "",
    "",
    "" };

  /**
   * Starts as the shared empty array, so the search-text check sees a blank term until new terms
   * are set.
   */
  private String[] searchTerms = EMPTY_STRING_ARRAY;

  /**
   * Creates a model whose root is a node for the given session.
   * 
   * @param ai_session Session
   */
  public SelectorTreeModel(Set<Object> removedObjects, Session ai_session, SelectorType type) {
    // The listener is created before the root attaches to this model.
    super(new SessionNode(ai_session));
    this.type = type;
    this.removedObjects = removedObjects;
    tradableListener = new TradableListener(this);
    ((SessionNode) getRoot()).attachTo(this);
    session = ai_session;
  }

  /**
   * Favourites models have no session, so session stays null and the type is always FAVOURITES.
   */
  public SelectorTreeModel(Set<Object> removedObjects, FavouritesRootNode rootNode) {
    super(rootNode);
    this.removedObjects = removedObjects;
    this.type = SelectorType.FAVOURITES;
    tradableListener = new TradableListener(this);
  }

  /**
   * @param searchTerms The searchTerms to set.
   */
  public void setSearchTerms(String[] searchTerms) {
    this.searchTerms = searchTerms;
  }

  /**
   * @return Returns the searchTerms.
   */
  public String[] getSearchTerms() {
    return searchTerms;
  }

  /**
   * @return the removedObjects
   */
  public Set<Object> getRemovedObjects() {
    return removedObjects;
  }

  /**
   * @return the type
   */
  public SelectorType getType() {
    return type;
  }

  private static Map<Pair<Session, SelectorType>, SelectorTreeModel> sessionMap = new HashMap<Pair<Session, SelectorType>, SelectorTreeModel>();

  /**
   * Method getModelForSession. Models are cached per session and type.
   * 
   * @param ai_session The session for which model is wanted
   * @return SelectorTreeModel
   */
  public static SelectorTreeModel getModelForSession(Set<Object> removedObjects, Session ai_session,
    SelectorType type) {
    // The lookup relies on Pair equality over session and type. removedObjects is only used when
    // the model is first created, so a later call with a different set gets the cached model with
    // its original set.
    Pair<Session, SelectorType> pair = new Pair<Session, SelectorTreeModel.SelectorType>(ai_session, type);
    SelectorTreeModel model = sessionMap.get(pair);
    if (model == null) {
      model = new SelectorTreeModel(removedObjects, ai_session, type);
      sessionMap.put(pair, model);
    }
    return model;
  }

  /**
   * Method getRootName.
   * 
   * @return String
   */
  public String getRootName() {
    return bundle.getString(ROOT_RESOURCE);
  }

  /**
   * Method getNodeFor.
   * 
   * @param tradable
   * @return TreeNode
   */
  protected TreeNode getNodeFor(Tradable tradable) {
    TreeNode node = null;
    // Casts the root to a session node and delegates the lookup to it.
    node = ((SessionNode) getRoot()).getTradableNode(tradable);
    return node;
  }

  TradableListener getTradableListener() {
    return tradableListener;
  }

  public void refresh() {
    ((SessionNode) getRoot()).refreshCommodityNodes();
  }

  public void setHighlighted(boolean highlighted) {
    this.highlighted = highlighted;
  }

  /**
   * @return the highlighted
   */
  public boolean isHighlighted() {
    return highlighted;
  }

}
