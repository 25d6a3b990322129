/*
 * Gathers outright legs, shows the existing strategies built from all of them and offers the
 * registry's strategy types that fit them, then sends a chosen type to the session's strategy
 * manager to be created. Legs arrive through updateTradables (from the selector button, a drop on
 * the leg table or a Strategy2 bus message) and land in legsModel. Every change to legsModel runs
 * StrategyLegListListener.updateList, which refills the type list and has StrategyListUpdater
 * rebuild strategiesModel. Picking a type reorders legsModel to the type's leg order while
 * updatingSelection is set, so that the rebuild does not run again. Expiry listeners on legs and
 * strategies rerun the rebuild when one of them is purged.
 */
package com.peltalor.tools.strategy;

import com.peltalor.api.CommodityTradable;
import com.peltalor.api.Contract;
import com.peltalor.api.Exchange;
import com.peltalor.api.ExchangeList;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.ExtendedContract;
import com.peltalor.api.Market;
import com.peltalor.api.PriceCalculator;
import com.peltalor.api.PricingException;
import com.peltalor.api.Session;
import com.peltalor.api.Strategy;
import com.peltalor.api.StrategyUtils;
import com.peltalor.api.Tradable;
import com.peltalor.api.common.OrderQuery;
import com.peltalor.api.model.AbstractTradableTableModel;
import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.eetrader.ui.message.MessageType;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.listener.TableRowEntrySource;
import com.peltalor.generalgui.ui.comp.ColorButton;
import com.peltalor.generalgui.ui.comp.MagnifyingLotsSpinner;
import com.peltalor.generalgui.ui.comp.PullAllButton;
import com.peltalor.generalgui.ui.comp.button.SelectorButton;
import com.peltalor.generalgui.ui.comp.button.ToolButton;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeAction;
import com.peltalor.generalgui.ui.selector.TradableListTransferable;
import com.peltalor.generalgui.ui.shared.ComponentWhichCanHaveItsTradablesUpdated;
import com.peltalor.generalgui.ui.shared.dock.DockAreaOwner;
import com.peltalor.generalgui.ui.shared.dock.DockType;
import com.peltalor.generalgui.util.EventLogger;
import com.peltalor.strategy.LegContract;
import com.peltalor.strategy.Strategy2;
import com.peltalor.strategy.StrategyLeg;
import com.peltalor.strategy.StrategyRegistry;
import com.peltalor.swingext.TimerPanel;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.swingext.PopupToggleButton;
import com.peltalor.util.ApplicationException;
import com.peltalor.util.Disposable;
import com.peltalor.util.MessageCenter;
import com.peltalor.util.Message;
import com.peltalor.util.PreferencesStateful;
import com.peltalor.util.interconnect.Bus;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;

/**
 * Swing panel that holds the leg table, the existing-strategy table and the strategy-type list,
 * and keeps them in step with each other.
 */
public class StrategyGridPanel extends TimerPanel implements ComponentWhichCanHaveItsTradablesUpdated, PreferencesStateful, Disposable
{
  private static final Logger             logger                          = Logger.getLogger(StrategyGridPanel.class);
  private static final ResourceBundle     BUNDLE                          = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
  private static final String             ORDER_HANDLER_NODE              = "orderHandler";
  private static final String             HORIZONTAL_SPLIT_PANE_LOC_NODE_KEY = "horizontalSplitpaneLocation";
  /**
   * Leg cap checked by exceedsLegLimit: a batch of more than 20, or any batch once the leg table
   * already holds 20 contracts, is refused with a warning dialog.
   */
  private static final int                MAX_CONTRACTS_SIZE               = 20;
  private static final Color              TITLE_PANEL_COLOR               = new Color( 150, 190,150 );
  private static final Color              RIGHT_PANEL_COLOR               = new Color( 225, 255, 225 );
  private final OrderHandler              orderHandler;
  private StrategyGrid                    strategyTable;
  private StrategyLegGrid                 legTable;
  private JList                           strategyTypeList;
  private final JPanel                    topDockPanel = new JPanel(new BorderLayout());
  private final JPanel                    bottomDockPanel = new JPanel(new BorderLayout());
  private com.peltalor.generalgui.ui.comp.ColorButton                   createButton;

  private JButton                         clearButton;
  private JButton                         coverButton;
  private JLabel                          possibleTypesLabel;
  private JLabel                          existingStrategiesLabel;
  private JLabel                          outrightLegsLabel;
  private JSplitPane                      mainSplitPane;
  private StrategyListUpdater             strategyListUpdater;
  private DefaultListModel                strategiesModel;
  private DefaultListModel                legsModel;
  private StrategyLegListListener         legListListener;
  private StrategyCreationListener        creationListener;
  private StrategyRegistry                strategyRegistry;
  /**
   * Set while this panel reorders legsModel itself, so that the list events this causes do not
   * make StrategyLegListListener rebuild the types and strategies part way through.
   */
  private boolean                         updatingSelection;
  /**
   * Shared instance, so the same object can be removed from a tradable later; on a purge it reruns
   * the leg list update.
   */
  private final ExpiryListener expiryListener = new ExpiryListener();
  private com.peltalor.generalgui.ui.comp.PullAllButton pullAllButton;
  private  PopupToggleButton           pullTradesButton;
  private JLabel lotsLabel =null;
  private MagnifyingLotsSpinner lotsSpinner = null;
  private final com.peltalor.generalgui.ui.comp.button.ToolButton toolButton;
  private JButton toolBarButton;
  private com.peltalor.generalgui.ui.comp.button.SelectorButton selectorButton;
  /**
   * Property fired with true→false before applyStrategyType rewrites the legs and false→true after
   * it, so outside listeners can detach and reattach around the change.
   */
  public static final String ADD_REMOVE_LISTENER = "ADD_REMOVE_LISTENER";

  public StrategyGridPanel(DockAreaOwner dockAreaOwner, OrderHandler orderHandler)
  {
    toolButton = new com.peltalor.generalgui.ui.comp.button.ToolButton(dockAreaOwner);
    this.orderHandler = orderHandler;
    // Implied-price and expiry changes reported by the order handler repaint both tables.
    // strategyTable and legTable are only built in init, so the handler must not fire these events
    // before the constructor has finished.
    this.orderHandler.addPropertyChangeListener(new PropertyChangeListener() {

      @Override
      public void propertyChange(PropertyChangeEvent evt)
      {
        String propertyName = evt.getPropertyName();

        if("IMPLIEDS".equals(propertyName) || "ExpiryStatus".equals(propertyName)) {
          strategyTable.getTableModel().fireTableDataChanged();
          legTable.getTableModel().fireTableDataChanged();
        }
      }});

    // init must run first because buildLayout places the components it creates; configureMargins
    // comes after buildLayout because the pull buttons exist only once buildLayout has created
    // them.
    init();
    buildLayout();
    configureMargins();
    // Drags start only from the first model column of either table; see the gesture classes below.
    strategyTable.getDragGestureRecogniser(new DragSource(), DnDConstants.ACTION_COPY_OR_MOVE, new StrategyTableDragGesture());
    legTable.getDragGestureRecogniser(new DragSource(), DnDConstants.ACTION_COPY_OR_MOVE, new StrategyLegTableDragGesture());

    setName("StrategyGridPanel");
    // The leg table is the drop target, so tradables dragged onto it become legs.
    new DropTarget(legTable, new TradableDropTargetListener());

  }

  @Override
  public void updateTradables(ArrayList<Tradable> tradables) {
    // Null entries, more than one strategy, or a strategy mixed with other tradables end the call
    // here; validateSelection posts the messages for the last two cases.
    if((tradables == null) || (tradables.isEmpty()) || (!validateSelection(tradables)))
      return;

    if(exceedsLegLimit(tradables)){
      DialogPane.showMessageDialog(null, BUNDLE.getString("StrategyLegCountValidationMsg"), "Warning", JOptionPane.WARNING_MESSAGE);
      return;
    }

    // Copied so that the caller's list stays unchanged when a strategy is swapped for its legs.
    ArrayList<Tradable> legList = new ArrayList<Tradable>(tradables);
    Tradable tradable = legList.get(0);
    // After validation a strategy can only come alone, so it is replaced by its sub-objects. If it
    // has none, Error_6 is posted. Otherwise stopTimer clears the leg table model's contracts
    // first, so the strategy's legs are not merged with the legs already there.
    if(tradable instanceof Strategy) {
      legList.clear();
      for(Tradable leg : tradable.getSubObjects())
        legList.add(leg);
      if(legList.isEmpty()) {
        MessagePoster.postComponentMessage(BUNDLE.getString("StrategyCreationError_6"), Message.MessageSeverity.WARN, this);
        return;
        }
      else
        stopTimer();
    }

    // updateTradable skips strategies and duplicates, but each leg gets the expiry listener so
    // that a later purge rebuilds the lists.
    for(Tradable trdble: legList) {
      updateTradable(trdble);
      trdble.addPropertyChangeListener("ExpiryStatus", expiryListener);
    }

    if(!legList.isEmpty()) {
      // Select the first leg.
      selectTradable(legList.get(0));
    }
  }

  @Override
  public void dispose() {
    // Detaches the selector button from the row sources set in init.
    selectorButton.detachSources();
  }

  /**
   * Registers every row of both table models; clearTables undoes this with deregisterAll.
   */
  public void registerTables() {
    AbstractTradableTableModel atm = legTable.getTableModel();
      atm.registerAll();
    AbstractTradableTableModel atm2 = strategyTable.getTableModel();
    atm2.registerAll();
  }

  public void clearTables() {
    AbstractTradableTableModel atm = legTable.getTableModel();
        atm.deregisterAll();
    AbstractTradableTableModel atm2 = strategyTable.getTableModel();
    atm2.deregisterAll();
  }

  /**
   * Reports false for every tradable.
   */
  public boolean canAcceptTradable(Tradable tradable){
    return false;
  }

  @Override
  public void loadState(Preferences node) throws BackingStoreException
  {
    // -1 marks a missing key, and the divider keeps the position the layout gave it.
    int splitPaneLoc = node.getInt(HORIZONTAL_SPLIT_PANE_LOC_NODE_KEY, -1);
    if(splitPaneLoc >= 0)
      mainSplitPane.setDividerLocation(splitPaneLoc);

    orderHandler.loadState(node.node(ORDER_HANDLER_NODE));
  }

  @Override
  public void saveState(Preferences node) throws BackingStoreException
  {
    node.putInt(HORIZONTAL_SPLIT_PANE_LOC_NODE_KEY, mainSplitPane.getDividerLocation());
    // The order handler's state sits in its own child node, next to the divider position.
    orderHandler.saveState(node.node(ORDER_HANDLER_NODE));
  }

  /**
   * Called by the clear button and before a strategy's legs are loaded, to empty the leg table
   * model's contracts.
   */
  public void stopTimer() {
    ((StrategyLegTableModel)legTable.getTableModel()).clearContracts();
  }

  public void destroyTimer() {
  }

  /**
   * Sends the type selected in the type list to the strategy manager for creation, unless a
   * strategy of that type already exists among the shown strategies.
   */
  public void createStrategy()
  {
    Strategy2 type = (Strategy2) strategyTypeList.getSelectedValue();
    if(type == null)
      return;

    // An existing strategy counts as a duplicate when the session's definition for it equals the
    // selected type. The warning is posted, that row is selected and nothing is sent.
    for(int i = 0; i < strategiesModel.getSize(); i++)
    {
      Strategy s = (Strategy) strategiesModel.getElementAt(i);
      if(type.equals(StrategyUtils.findStrategyDefinition(SessionContext.getSessionContext().getSession(), s, true))) {
         MessagePoster.postWarningMessage(BUNDLE.getString("StrategyCreationError_5"), MessageType.API, 3);
         strategyTable.setSelectedRow(i);
         return;
      }
    }

    try {
        // Whether to ask first comes from the StrategyManager tool's confirm setting; when it is
        // off, the dialog is never built and the || short-circuits past it.
        boolean confirm = ((StrategyTool) ToolBarModel.getInstance().findTool("StrategyManager")).getConfirmDialog();
        StrategyConfirmDialog confirmDialog = null;
        if(confirm)
          confirmDialog = new StrategyConfirmDialog(this, type, legsModel);
        if(!confirm || confirmDialog.showConfirmation()) {
          PriceCalculator creator = SessionContext.getSessionContext().getSession().getStrategyManager();
          // The listener is built before validate is called, so it is already attached to the
          // session and to strategiesModel when any reply arrives, and it starts the timeout.
          creationListener = new StrategyCreationListener(creator, type);
          creator.validate(type);
          MessagePoster.postWarningMessage(BUNDLE.getString("StrategyCreationSendSuccess"), MessageType.API, 3);
        }
    }
    catch(PricingException e) {
      // A PricingException from validate is both shown to the user and logged with its message.
      MessagePoster.postAlertMessage(BUNDLE.getString("StrategyCreationSendFailure"), MessageType.INTERNAL_ERROR, 3);
      logger.error(BUNDLE.getString("StrategyCreationSendFailure") + e.getMessage(), e);
      }
  }

  public Action getCreateAction()
  {
    return createButton == null ? null : createButton.getAction();
  }

  public void moveLegUp()
  {
    moveSelectedLeg(true);
  }

  public void moveLegDown()
  {
    moveSelectedLeg(false);
  }

  /**
   * Swaps the single selected leg with a neighbour while updatingSelection blocks the rebuild, and
   * clears the type selection first. With up and legs [A,B,C] with row 0 selected, B is removed
   * and inserted at 0, giving [B,A,C], and the selection follows A to row 1. With down and row 1
   * selected, B is moved to 0, giving [B,A,C], and row 0 is selected. At either end of the list
   * nothing moves.
   */
  private void moveSelectedLeg(boolean up)
  {
    if(!strategyTypeList.isSelectionEmpty())
      strategyTypeList.clearSelection();

    updatingSelection = true;

    if(legTable.getSelectedRowCount() == 1)
    {
      StrategyLegTableModel model = (StrategyLegTableModel) legTable.getTableModel();
      int row = legTable.getSelectedRows()[0];
      DefaultListModel legsModel = (DefaultListModel) model.getListModel();

      if(up)
      {
        if(row + 1 < legsModel.size())
        {
          legsModel.add(row, legsModel.remove(row + 1));
          legTable.setSelectedRow(row + 1);
        }
      }
      else
      {
        if(row - 1 >= 0)
        {
          legsModel.add(row - 1, legsModel.remove(row));
          legTable.setSelectedRow(row - 1);
        }
      }

      ((StrategyListModel) strategyTypeList.getModel()).setStrategies(model.getContracts());
      strategyTypeList.repaint();
    }

    updatingSelection = false;
  }

  public void removeSelectedLeg()
  {
    if(legTable.getSelectionModel().isSelectionEmpty())
      return;

    // The indices are read before the removal, because afterwards the selection no longer points
    // at the removed row.
    int[] selectedIndices = legTable.getSelectedRows();
    DefaultListModel model = (DefaultListModel)legTable.getTableModel().getListModel();
    Tradable removedTradable = legTable.getSelectedTradable2();
    // The expiry listener is detached so that the removed leg no longer triggers rebuilds.
    removedTradable.removePropertyChangeListener("ExpiryStatus", expiryListener);
    model.removeElement(legTable.getSelectedTradable2());

    // Select a neighbouring leg after the removal
    if(model.size()>0)
    {
      // The same index is reselected, clamped to the new end. With three legs and index 2 removed,
      // the size drops to 2 and index 1 is selected; if the list is now empty, nothing is
      // selected.
      int indexToSelect = 0;
      if(selectedIndices != null && selectedIndices.length > 0){
        indexToSelect = selectedIndices[0];
      }
      if(indexToSelect>=model.size())
        indexToSelect = model.size() -1;
      selectTradable((Tradable)legTable.getTableModel().getListModel().getElementAt(indexToSelect));
    }
  }



  @Override
  public void setFont(Font font)
  {
    // The labels and the type list keep their own style but take the new family and size; both
    // tables get the font unchanged. The null checks cover calls from the superclass constructor,
    // before init has run.
    super.setFont(font);

    if(possibleTypesLabel != null)
      possibleTypesLabel.setFont(font.deriveFont(possibleTypesLabel.getFont().getStyle(), font.getSize()));

    if(existingStrategiesLabel != null)
      existingStrategiesLabel.setFont(font.deriveFont(existingStrategiesLabel.getFont().getStyle(), font.getSize()));

    if(outrightLegsLabel != null)
      outrightLegsLabel.setFont(font.deriveFont(outrightLegsLabel.getFont().getStyle(), font.getSize()));

    if(strategyTypeList != null)
      strategyTypeList.setFont(font.deriveFont(strategyTypeList.getFont().getStyle(), font.getSize()));

    if(strategyTable != null)
      strategyTable.setFont(font);

    if(legTable != null)
      legTable.setFont(font);
  }

  /**
   * Docking adds to the top or bottom holder according to pos, while undocking removes from both,
   * since the side is not passed back.
   */
  public void dockComponent(boolean isDocking, Component component, DockType pos) {
    if(isDocking) {
      if(pos == DockType.TOP) {
        topDockPanel.add(component);
      } else if (pos == DockType.BOTTOM) {
        bottomDockPanel.add(component);
      }
    } else {
      topDockPanel.remove(component);
      bottomDockPanel.remove(component);
    }
  }

  public void setTradeAction(TradeAction action)
  {
    strategyTable.setTradeAction(action);
    legTable.setTradeAction(action);

    // The lots label and spinner are shown only while no trade action is set, and only in the
    // isJTrader layout, where they exist.
    if(SessionContext.getSessionContext().isJTrader()){
      lotsLabel.setVisible(action == null);
      lotsSpinner.setVisible(action == null);
    }
  }

  public Tradable getSelectedTradable()
  {
    // A selection in the strategy table wins. The two tables' selection listeners keep at most one
    // of them selected once the change is finished.
    Tradable selectedTradable = strategyTable.getSelectedTradable2();
    if(selectedTradable == null)
      selectedTradable = legTable.getSelectedTradable2();

    return selectedTradable;
  }

  public void selectTradable(Tradable tradable)
  {
    // Null clears both tables, then also reaches the else branch, which searches legsModel for
    // null and clears the leg table again if none is found.
    if(tradable == null) {
      strategyTable.setSelectedTradable2((Tradable) null);
      strategyTable.getSelectionModel().clearSelection();
      legTable.setSelectedTradable2((Tradable) null);
      legTable.getSelectionModel().clearSelection();
    }
    // Strategies are looked up in the strategy table and anything else in the leg table. A
    // tradable not in the model clears that table's selection instead of being selected.
    if(tradable instanceof Strategy)
    {
      DefaultListModel model = (DefaultListModel) strategyTable.getTableModel().getListModel();
      int idx = model.indexOf(tradable);

      if(idx >= 0)
      {
        strategyTable.setSelectedTradable2(tradable);
        strategyTable.getSelectionModel().setSelectionInterval(idx, idx);
      }
      else
      {
        strategyTable.setSelectedTradable2((Tradable) null);
        strategyTable.getSelectionModel().clearSelection();
      }
    }
    else
    {
      DefaultListModel model = (DefaultListModel) legTable.getTableModel().getListModel();
      int idx = model.indexOf(tradable);
      if(idx >= 0)
      {
        legTable.setSelectedTradable2(tradable);
        legTable.getSelectionModel().setSelectionInterval(idx, idx);
      }
      else
      {
        legTable.setSelectedTradable2((Tradable) null);
        legTable.getSelectionModel().clearSelection();
      }
    }
  }

  @Override
  public void updateTradable(Tradable tradable)
  {
    DefaultListModel model = (DefaultListModel)legTable.getTableModel().getListModel();
    // Strategies are never added as legs, and a tradable already present is ignored, so each leg
    // appears once.
    if(!(tradable instanceof Strategy) && (!model.contains(tradable))){
      model.addElement(tradable);
    }
  }

  /**
   * Rebuilds strategiesModel from a set of strategy list models: it keeps each non-purged strategy
   * whose legs include every current leg, and rebuilds again whenever one of those models gains or
   * loses entries.
   */
  private class StrategyListUpdater implements ListDataListener
  {
    private final DefaultListModel strategiesGridModel;
    private List<ListModel> listOfStrategies;
    private List<Tradable> tradables;

    public StrategyListUpdater(DefaultListModel strategiesModel)
    {
      this.strategiesGridModel = strategiesModel;
    }

    /**
     * Detaches from the previous models before attaching to the new ones. Without that, lists left
     * behind would keep triggering rebuilds for legs that are gone.
     */
    public void updateStrategies(List<ListModel> listOfStrategies, List<Tradable> tradables)
    {
      if(this.listOfStrategies != null && !this.listOfStrategies.isEmpty())
      {
        for(ListModel model : this.listOfStrategies)
          model.removeListDataListener(StrategyListUpdater.this);
      }

     this.listOfStrategies = listOfStrategies;
     this.tradables = tradables;

      if(this.listOfStrategies != null && !this.listOfStrategies.isEmpty())
      {
        for(ListModel model : this.listOfStrategies)
          model.addListDataListener(StrategyListUpdater.this);
      }

      updateGrid();
    }

    private void updateGrid()
    {
      // Retain selected tradable (if grid has been cleared and reselected)
      Tradable tradable = getSelectedTradable();

      // Remove all strategies. They will be added again if tradable legs still matches.
      clearStrategyList();

      if(listOfStrategies != null && tradables != null)
      {
        // Check legs match tradable strategy legs
        for(ListModel model : listOfStrategies)
        {
          for(int i = 0; i < model.getSize(); i++)
          {
            Strategy strategy = (Strategy) model.getElementAt(i);
            // The contains check stops the same strategy coming from two list models from being
            // added twice, and the listener lets a purge trigger a rebuild.
            if(strategy.getExpiryStatus() != ExpiryStatus.PURGED && !strategiesGridModel.contains(strategy) && containsMatchingLegs(strategy)){
              strategiesGridModel.addElement(strategy);
              strategy.addPropertyChangeListener("ExpiryStatus", expiryListener);
            }
          }
        }
      }

      selectTradable(tradable);
    }

    private void clearStrategyList(){
      // Listeners are removed before the clear, so dropped strategies stop calling back.
      for(int i = 0; i < strategiesGridModel.getSize(); i++){
        Object last = strategiesGridModel.getElementAt(i);
        if(last instanceof Strategy){
          Strategy strategy = (Strategy)last;
          strategy.removePropertyChangeListener("ExpiryStatus", expiryListener);
        }
      }
      strategiesGridModel.clear();
    }

    /**
     * True when the strategy's legs form a superset of the current legs. With legs [A,B], a
     * strategy with legs [A,B,C] matches and one with [A] does not.
     */
    private boolean containsMatchingLegs(Strategy strategy)
    {
      List<Tradable> legs = new ArrayList<Tradable>();
      for(int i = 0; i < strategy.getLegCount(); i++)
        legs.add(strategy.getLeg(i).getTradable());

      return legs.containsAll(tradables);
    }

    public void intervalAdded(ListDataEvent e)
    {
      // Deferred to the event queue, so the rebuild runs after the model that fired has finished
      // its change.
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          updateGrid();
        }
      });
    }

    /**
     * Changes in place are ignored; only additions and removals can change which strategies match.
     */
    public void contentsChanged(ListDataEvent e)
    {
    }

    public void intervalRemoved(ListDataEvent e)
    {
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          updateGrid();
        }
      });
    }
  }

  /**
   * Rebuilds everything that depends on the legs (existing strategies and possible types) whenever
   * legsModel changes. It is also called directly by ExpiryListener.
   */
  private class StrategyLegListListener implements ListDataListener
  {
    public void contentsChanged(ListDataEvent e)
    {
      updateList();
    }

    public void intervalAdded(ListDataEvent e)
    {
      updateList();
    }

    public void intervalRemoved(ListDataEvent e)
    {
      updateList();
    }

    private void updateList()
    {
      if(updatingSelection)
        return;

      // Cleared when no leg row is selected, so the order handler is not left pointing at a leg
      // that is gone.
      DefaultListModel legsModel = (DefaultListModel)legTable.getTableModel().getListModel();

      if(legTable.getSelectionModel().isSelectionEmpty()) {
          orderHandler.setSelectedTradable(null);
       }

      // Make sure the tradables aren't purged
      List<Tradable> tradables = new ArrayList<Tradable>();
      for(int i = 0; i < legsModel.size(); i++)
      {
        // Get tradable
        Tradable tradable = (Tradable) legsModel.get(i);

        // Purged legs stay in the table but take no part in matching strategies or types.
        if(tradable.getExpiryStatus() != ExpiryStatus.PURGED)
          tradables.add(tradable);
      }

      // Update strategy listModels
      updateAvailableStrategies(tradables);

      // Determine what type of strategies are possible
      StrategyListModel typeModel = (StrategyListModel) strategyTypeList.getModel();
      typeModel.clear();

      // The size check counts every row, purged ones included. One leg offers no types, and the
      // type list stays empty.
      if(legsModel.size() > 1)
      {
        // Retrieve the strategy manager for this session
        PriceCalculator strategyCreator = SessionContext.getSessionContext().getSession().getStrategyManager();

        // Create a list of the leg contracts from the non-purged legs
        List<LegContract> contractList = new ArrayList<LegContract>();
        for(Tradable tradable : tradables)
        {
          // Each non-purged leg is turned into the manager's LegContract, which is what the
          // registry matches against.
          contractList.add(strategyCreator.getLegContract(tradable));
        }

        if(!contractList.isEmpty())
        {
          typeModel.setStrategies(contractList);

          List<Strategy2> matchingList = new ArrayList<Strategy2>(strategyRegistry.matchStrategies(contractList));

          // Only supported registry matches are offered as strategy types.
          for(Strategy2 strategy : matchingList)
          {
            if(strategy.isSupported())
              typeModel.add(strategy);
          }

          // If any strategies are relevant
          if(!typeModel.isEmpty())
          {
            // Select the first type that exactly matches the supplied contracts.
            for(int i = 0; i < typeModel.getSize(); i++)
              if(((Strategy2) typeModel.getItem(i)).matchesExactly(typeModel.getStrategies()))
              {
                // setSelectedIndex makes StrategyTypeListSelectionListener reorder the legs
                // through applyStrategyType. Only the first type that matches the contracts
                // exactly is chosen automatically; without an exact match nothing is selected.
                strategyTypeList.setSelectedIndex(i);
                restoreLegsFor((Strategy2) strategyTypeList.getSelectedValue(), getSelectedTradable());
                break;
              }
          }
        }
      }
    }
  }

  private class ExpiryListener implements PropertyChangeListener
  {
    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
      // Only a move to PURGED matters. contentsChanged ignores its event, so passing null is
      // enough to rerun the rebuild.
      if(evt.getPropertyName().equals("ExpiryStatus") && evt.getSource() instanceof Tradable)
      {
        Tradable tradable = (Tradable) evt.getSource();

        if(tradable.getExpiryStatus() == ExpiryStatus.PURGED)
          legListListener.contentsChanged(null);
      }
    }
  }

  private class StrategyTypeListSelectionListener implements ListSelectionListener
  {
    public void valueChanged(ListSelectionEvent e)
    {
      // Runs only once the selection has settled, so a drag across the list applies just the final
      // type.
      if(e.getValueIsAdjusting())
        return;

      if(strategyTypeList.isSelectionEmpty())
      {
        createButton.setEnabled(false);
        // With no type chosen, creation is disabled and the leg table model's strategy is set to
        // null.
        restoreLegsFor(null, getSelectedTradable());
      }
      else
      {
        createButton.setEnabled(true);
        Strategy2 strategy = (Strategy2) strategyTypeList.getSelectedValue();
        // The legs are reordered to the type's order first, so the contracts handed to the list
        // renderer afterwards are in that order.
        applyStrategyType(strategy);
        ((StrategyListModel) strategyTypeList.getModel()).setStrategies(((StrategyLegTableModel) legTable.getTableModel()).getContracts());
        strategyTypeList.repaint();
      }
    }
  }

  /**
   * Rewrites legsModel in the order of the strategy's legs. Each leg takes the first unused
   * tradable whose LegContract equals the leg's contract, and taking it nulls the slot so it
   * cannot be used twice. With rows [Dec,Mar] and a type with legs [Mar,Dec] the result is
   * [Mar,Dec]; a third row that matches no leg is left out of the model.
   */
  private void applyStrategyType(Strategy2 strategy)
  {
    updatingSelection = true;
    firePropertyChange(ADD_REMOVE_LISTENER, true, false);
    Tradable selectedTradable = getSelectedTradable();
    DefaultListModel model = (DefaultListModel) ((StrategyLegTableModel) legTable.getTableModel()).getListModel();
    Tradable[] tradables = new Tradable[model.size()];
    // The rows are copied out before the clear, because the model is refilled from this copy.
    model.copyInto(tradables);
    model.clear();
    PriceCalculator strategyCreator = SessionContext.getSessionContext().getSession().getStrategyManager();
    List legs = strategy.getLegs();

    for(int i = 0; i < legs.size(); i++)
    {
      LegContract legContract = ((StrategyLeg) legs.get(i)).getContract();
      for(int j = 0; j < tradables.length; j++)
      {
        Tradable tradable = tradables[j];
        if(tradable != null)
        {
          LegContract tradableLegContract = strategyCreator.getLegContract(tradable);

          if(legContract.equals(strategyCreator.getLegContract(tradable)))
          {
            model.addElement(tradable);
            tradables[j] = null;
            break;
          }
        }
      }
    }

    // The leg table model gets the type and the earlier selection is restored, since clearing the
    // model dropped it.
    restoreLegsFor(strategy, selectedTradable);

    firePropertyChange(ADD_REMOVE_LISTENER, false, true);
    // Cleared only after the rewrite is done, so the clear and addElement events above do not
    // trigger updateList.
    updatingSelection = false;
  }

  private void restoreLegsFor(Strategy2 strategy, Tradable selectedTradable)
  {
    StrategyLegTableModel legTableModel = (StrategyLegTableModel) legTable.getTableModel();
    legTableModel.setStrategy(strategy);

    selectTradable(selectedTradable);
  }

  /**
   * Starts a drag of the strategy row under the pointer, carrying that one tradable in a
   * TradableListTransferable.
   */
  private class StrategyTableDragGesture implements DragGestureListener
  {
    public void dragGestureRecognized(DragGestureEvent dge)
    {
      // The view column is mapped to the model column, so the drag handle stays on the first model
      // column even when columns are reordered.
      int column = strategyTable.columnAtPoint(dge.getDragOrigin());
      int modelColumn = strategyTable.viewColumnToModelColumn(column);

      if(modelColumn != 0) // Drag on the first model column only
        return;

      int row = strategyTable.rowAtPoint(dge.getDragOrigin());

      TradableListTransferable t = new TradableListTransferable();
      t.addTradable(strategyTable.getTableModel().getTradableAt(row));

      try
      {
        // A null cursor lets the drag source choose its default cursor.
        dge.startDrag(null, t);

      }
      catch(InvalidDnDOperationException ex)
      {
        logger.error("Invalid drag action", ex);
      }
    }
  }

  /**
   * Same as the strategy-table gesture, applied to the leg table.
   */
  private class StrategyLegTableDragGesture implements DragGestureListener
  {
    public void dragGestureRecognized(DragGestureEvent dge)
    {
      int column = legTable.columnAtPoint(dge.getDragOrigin());
      int modelColumn = legTable.viewColumnToModelColumn(column);

      if(modelColumn != 0) // Drag on the first model column only
        return;

      int row = legTable.rowAtPoint(dge.getDragOrigin());

      TradableListTransferable t = new TradableListTransferable();
      t.addTradable(legTable.getTableModel().getTradableAt(row));

      try
      {
        dge.startDrag(null, t);

      }
      catch(InvalidDnDOperationException ex)
      {
        logger.error("Invalid drag action", ex);
      }
    }
  }

  private JPanel createTitledPanel(JLabel title)
  {
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(title, BorderLayout.CENTER);
    panel.setBackground(TITLE_PANEL_COLOR);
    panel.setBorder(BorderFactory.createEtchedBorder());

    return panel;
  }

  private void buildLayout()
  {
    // Despite its name this panel holds the existing strategies, and it is added second to the
    // two-row grid, so it is shown below the legs.
    JPanel leftTopPanel = new JPanel(new BorderLayout());
    leftTopPanel.add(createTitledPanel(existingStrategiesLabel), BorderLayout.NORTH);
    leftTopPanel.add(strategyTable, BorderLayout.CENTER);

    JPanel leftBottomPanel = new JPanel(new BorderLayout());
    leftBottomPanel.add(createTitledPanel(outrightLegsLabel), BorderLayout.NORTH);
    leftBottomPanel.add(legTable, BorderLayout.CENTER);

    JPanel userActionsPanel = new JPanel();
    userActionsPanel.setLayout(new BorderLayout());


    // The pull, lots and trade controls are built only when the session context reports isJTrader;
    // otherwise userActionsPanel stays empty, and lotsSpinner, pullAllButton and pullTradesButton
    // stay null.
    if(SessionContext.getSessionContext().isJTrader()) {
      initPullTradesButton(createPullMenu());
      EventLogger.getInstance().register(pullTradesButton);
      initPullAllButton();
      EventLogger.getInstance().register(pullAllButton);
      JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER,1,1));
      buttonsPanel.add(selectorButton);
      buttonsPanel.add(pullTradesButton);
      buttonsPanel.add(pullAllButton);

      JPanel lotsPanel = createLotsPanel();

      JPanel toolPanel = new JPanel(new FlowLayout(FlowLayout.CENTER,1,1));
      toolBarButton = toolButton.createTradeButton();
      // init's selection listeners turn this button on and off as rows are selected in either
      // table.
      toolBarButton.setEnabled(false);  // Button is enabled only while a row is selected.
      toolPanel.add(toolBarButton);

      userActionsPanel.add(lotsPanel, BorderLayout.CENTER);
      userActionsPanel.add(toolPanel, BorderLayout.EAST);
      userActionsPanel.add(buttonsPanel,BorderLayout.WEST);

    }

    leftTopPanel.add(userActionsPanel,BorderLayout.SOUTH);

    // Two rows of equal height: outright legs on top, existing strategies below.
    JPanel leftPanel = new JPanel(new GridLayout(2, 1));
    leftPanel.add(leftBottomPanel);
    leftPanel.add(leftTopPanel);

    JPanel leftMainPanel = new JPanel(new BorderLayout());
    leftMainPanel.add(topDockPanel, BorderLayout.NORTH);
    leftMainPanel.add(leftPanel, BorderLayout.CENTER);
    leftMainPanel.add(bottomDockPanel, BorderLayout.SOUTH);

    mainSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftMainPanel, createRightPanel());
    // A resize weight of 1 gives all extra width to the left side, so the type list keeps its
    // width.
    mainSplitPane.setResizeWeight(1);

    setLayout(new BorderLayout());
    add(mainSplitPane, BorderLayout.CENTER);

    // Tradables published on the bus under the strategy type key are added as legs.
    final Bus bus = Bus.getInstance();
    // Values published under the Strategy2 key go straight to updateTradable, skipping the
    // validation and leg-limit checks of updateTradables.
    bus.addListener(Strategy2.class, new Bus.Listener() {
      public void grab(Object key, Object value) {
        if(value instanceof Tradable)
          updateTradable((Tradable)value);
      }
    });
  }

  public MagnifyingLotsSpinner getLotsSpinner() {
    return lotsSpinner;
  }

  private JPopupMenu createPullMenu() {
    JPopupMenu menu = new JPopupMenu();

    // The menu has one entry for each pull action the order handler supplies.
    BasicAction[] actions = orderHandler.getPullActions();
    for(BasicAction action : actions)
      action.addTo(menu);
    return menu;
  }

  private void initPullAllButton() {

    pullAllButton = new PullAllButton(orderHandler.getAction("PullAllAccountOrders"));
    pullAllButton.setText(BUNDLE.getString("PullAllAccountOrders"));
    pullAllButton.setName("Strategy.PullAll");
  }

  private JPanel createLotsPanel() {
    lotsLabel = new JLabel(BUNDLE.getString("Lots"));
    lotsSpinner = new MagnifyingLotsSpinner(orderHandler);

    JPanel lotsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER,1,1));
    lotsPanel.add(lotsLabel);
    lotsPanel.add(lotsSpinner);
    return lotsPanel;
  }

  private void initPullTradesButton(JPopupMenu popupMenu) {
    pullTradesButton = new PopupToggleButton( BUNDLE.getString("PullTrades"),null, popupMenu);
    pullTradesButton.setAlignment(SwingConstants.TOP);
    pullTradesButton.setAdjustOnResize(true);
    pullTradesButton.setIcon(ImageLoader.loadImageFromBundle(BUNDLE, "Popup_image"));
    pullTradesButton.setName("Strategy.Pull");

  }


  /**
   * Returns false when the list has a null entry, more than one strategy, or one strategy together
   * with anything else. Only the two strategy cases post a message: for example, [strategy, leg]
   * gives a size of 2 with one strategy, and so posts Error_4.
   */
  private boolean validateSelection(List<Tradable> tradables) {

    int numOfStrategies = 0;
    boolean mustPostFailureMessage = false;
    for(Tradable tradable : tradables) {
      if(!(tradable instanceof Strategy)) {
        if(tradable == null)
          mustPostFailureMessage = true;
      }
      else {
        numOfStrategies++;
        // Counting can stop at two, since any count above one already fails.
        if(numOfStrategies > 1)
          break;
      }
    }
    if(numOfStrategies>1) {
      MessagePoster.postComponentMessage(BUNDLE.getString("StrategyCreationError_3"), Message.MessageSeverity.WARN, this);
      mustPostFailureMessage = true;
    }
    else if(numOfStrategies>0 && tradables.size()>1) {
      MessagePoster.postComponentMessage(BUNDLE.getString("StrategyCreationError_4"), Message.MessageSeverity.WARN, this);
      mustPostFailureMessage = true;
    }
    return !mustPostFailureMessage;
  }

  private JPanel createButtonPanel()
  {
    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 1, 1));
    buttonPanel.setBackground(RIGHT_PANEL_COLOR);
    buttonPanel.add(clearButton);
    buttonPanel.add(createButton);

    return buttonPanel;
  }

  private JPanel createRightPanel()
  {
    JScrollPane listScrollPane = new JScrollPane(strategyTypeList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    // Width is fixed at 175 and height is left to the list's preferred size. Horizontal scrolling
    // is off, so long names are cut off rather than scrolled.
    listScrollPane.setPreferredSize(new Dimension(175, listScrollPane.getPreferredSize().height));

    JPanel listPanel = new JPanel(new GridBagLayout());
    listPanel.setBackground(RIGHT_PANEL_COLOR);
    listPanel.setBorder(BorderFactory.createTitledBorder(BUNDLE.getString("StrategyCoveredLegTitle")));

    JPanel greyPanel = new JPanel(new BorderLayout());
    greyPanel.add(createButtonPanel(), BorderLayout.SOUTH);

    JPanel rightPanel = new JPanel(new BorderLayout());
    rightPanel.add(createTitledPanel(possibleTypesLabel), BorderLayout.NORTH);
    rightPanel.add(listScrollPane, BorderLayout.CENTER);
    rightPanel.add(greyPanel, BorderLayout.SOUTH);
    rightPanel.setBackground(RIGHT_PANEL_COLOR);

    return rightPanel;
  }

  private void init()
  {
    possibleTypesLabel = new JLabel(BUNDLE.getString("StrategyHeaderPossibleStrategyTypes"), SwingConstants.CENTER);
    existingStrategiesLabel = new JLabel(BUNDLE.getString("StrategyHeaderExistingStrategies"), SwingConstants.CENTER);
    outrightLegsLabel = new JLabel(BUNDLE.getString("StrategyHeaderOutrightLegs"), SwingConstants.CENTER);

    strategiesModel = new DefaultListModel();
    strategyListUpdater = new StrategyListUpdater(strategiesModel);
    strategyTable = new StrategyGrid(new StrategyTableModel(strategiesModel, orderHandler), orderHandler);
    strategyTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e){
        // Selecting a strategy row clears any leg row. The leg table's listener does the reverse,
        // so the two tables keep at most one selection between them.
        if(!e.getValueIsAdjusting() && !strategyTable.getSelectionModel().isSelectionEmpty() && !legTable.getSelectionModel().isSelectionEmpty()){
          legTable.clearRowSelection();
        }

        // The button is null until buildLayout creates it in the isJTrader layout.
        if (toolBarButton != null) {
          toolBarButton.setEnabled(strategyTable.getSelectedRowCount() > 0);
        }
      }
    });

    legListListener = new StrategyLegListListener();
    legsModel = new DefaultListModel();
    // Attached before the model is handed to the leg table, so every change to the legs runs the
    // rebuild.
    legsModel.addListDataListener(legListListener);

    legTable = new StrategyLegGrid(new StrategyLegTableModel(legsModel, null, orderHandler), orderHandler);
    legTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e){
        if(!e.getValueIsAdjusting() && !legTable.getSelectionModel().isSelectionEmpty() && !strategyTable.getSelectionModel().isSelectionEmpty()){
          strategyTable.clearRowSelection();
        }

        if (toolBarButton != null) {
          toolBarButton.setEnabled(legTable.getSelectedRowCount()>0);
        }
      }
    });

    // Returns a tooltip only when the pointer is over a cell. locationToIndex gives the nearest
    // index even below the last row, so the cell-bounds check rules out empty space.
    strategyTypeList = new JList(new StrategyListModel()){
      public String getToolTipText(MouseEvent e){
        Point point = e.getPoint();
        int index = locationToIndex(point);
        ListModel model = getModel();
        if(index < 0 || index >= model.getSize()){
          return null;
        }
        if(getCellBounds(index, model.getSize()-1).contains(point)) {
          Strategy2 strategy = (com.peltalor.strategy.Strategy2)getModel().getElementAt(index);
          return strategy.getDisplayName();
        }
        return null;
      }
    };
    strategyTypeList.setCellRenderer(new StrategyListCellRenderer());
    strategyTypeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    strategyTypeList.addListSelectionListener(new StrategyTypeListSelectionListener());
    strategyTypeList.setBackground(RIGHT_PANEL_COLOR);

    // Filling the content area only while enabled makes the disabled state visibly flat.
    createButton = new ColorButton(BUNDLE.getString("CreateButtonText")){

      public void setEnabled(boolean enabled){
        setContentAreaFilled(enabled);
        super.setEnabled(enabled);
      }
    };
    createButton.setBackground(new Color(225, 125, 125));
    createButton.setForeground(Color.WHITE);
    // Creation starts disabled and is enabled only while a type is selected.
    createButton.setEnabled(false);
    createButton.setFocusPainted(false);
    createButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        createStrategy();
      }
    });

    clearButton = new JButton(BUNDLE.getString("ClearButtonText"));
    clearButton.setFocusPainted(false);
    clearButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        stopTimer();
      }
    });

    coverButton = new JButton(BUNDLE.getString("CoverButtonText"));
    coverButton.setFocusPainted(false);
    coverButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        destroyTimer();
      }
    });

    // The registry is fetched once, so later type matching uses this session's registry.
    strategyRegistry =  SessionContext.getSessionContext().getSession().getStrategyRegistry();

    selectorButton = new com.peltalor.generalgui.ui.comp.button.SelectorButton(true);
    selectorButton.setRowEntrySources(new TableRowEntrySource[]{legTable.getTableModel()});
    // This panel receives the tradables picked through the selector button, whose row sources are
    // the leg table model.
    selectorButton.addTradablesListener(this);
  }

  public AbstractTradableTableModel getLegTableModel(){
    return legTable.getTableModel();
  }

  private void configureMargins(){

    // The clear button's margin with top and bottom set to zero is given to all three buttons, so
    // they share a compact height.
    Insets margin = clearButton.getMargin();
    margin.set(0, margin.left, 0, margin.right);
    clearButton.setMargin(margin);
    createButton.setMargin(margin);
    coverButton.setMargin(margin);

    if(SessionContext.getSessionContext().isJTrader()) {
      Insets usersMargin = new Insets(0, 5, 0, 5);
      pullAllButton.setMargin(usersMargin);
      pullTradesButton.setMargin(usersMargin);
    }
  }

  public com.peltalor.generalgui.ui.comp.button.SelectorButton getSelectorButton() { return selectorButton; }

  /**
   * For each leg with contract months, collects the strategy list models that may hold strategies
   * using it. When the leg's commodity has a label, it takes the expiries of the matching entry in
   * every market with that code; otherwise it takes the contract's own expiries. Legs without
   * contract months add nothing.
   */
  private void updateAvailableStrategies(List<Tradable> tradables)
  {
    List<ListModel> list = new ArrayList<ListModel>();
    if(tradables != null && !tradables.isEmpty()) {
      for(Tradable t : tradables) {
        Contract legContract = ((CommodityTradable)t).getContractMonths();
        if(legContract!=null) {
          if(t.getCommodity2().getLabel()!=null) {
            List<Market> markets = t.getExchange().getCommoditiesForCode(t.getCommodity2().getLabel());
            if (markets!=null) {
              for (Market m : markets) {
                // The entry is looked up by lot size, the flushed contract and a leg index (the
                // strike count, or -1 for a plain contract).
                Contract ct = m.findEntry(legContract.getLotSize(),legContract.flush(),getLegIndex(legContract));
                if(ct!=null && ct.getExpiries()!=null) {
                  list.add(ct.getExpiries());
                }
              }
            }
          }
          else {
            if(legContract.getExpiries()!=null) {
              list.add(legContract.getExpiries());
            }
          }
        }
      }
    }

    // Called even when the list is empty, so the updater drops its old models and clears the grid.
    strategyListUpdater.updateStrategies(list, tradables);
  }

  private int getLegIndex(Contract ct) {
    return ct instanceof ExtendedContract?((ExtendedContract)ct).getStrikeCount():-1;
  }

  private class TradableDropTargetListener extends DropTargetAdapter
  {
    @SuppressWarnings("unchecked")
    public void drop(DropTargetDropEvent dtde)
    {
      try
      {
        // The drop is accepted as a copy before the data is read, so the dragged source keeps its
        // tradables.
        dtde.acceptDrop(DnDConstants.ACTION_COPY);

        Transferable transferable = dtde.getTransferable();
        ArrayList<Tradable> tradables = (ArrayList<Tradable>) transferable.getTransferData(TradableListTransferable.PATS_TRADABLE_FLAVOUR);

        // Checked here and again inside updateTradables; a rejected batch returns before
        // dropComplete is called.
        if(exceedsLegLimit(tradables)){
          DialogPane.showMessageDialog(null, BUNDLE.getString("StrategyLegCountValidationMsg"), "Warning", JOptionPane.WARNING_MESSAGE);
          return;
        }
        updateTradables(tradables);

        dtde.dropComplete(true);
      }
      catch(UnsupportedFlavorException e)
      {
        // Data without the tradable flavour, and failed reads, post a warning and are logged;
        // neither ends the drop with dropComplete.
        MessagePoster.postComponentMessage(BUNDLE.getString("StrategyCreationError_1"), Message.MessageSeverity.WARN, StrategyGridPanel.this);
        logger.error(BUNDLE.getString("StrategyCreationDropFailure_1"), e);
      }
      catch(IOException e)
      {
        MessagePoster.postComponentMessage(BUNDLE.getString("StrategyCreationDropFailure_2"), Message.MessageSeverity.WARN, StrategyGridPanel.this);
        logger.error(BUNDLE.getString("StrategyCreationError_2"), e);
      }
    }
  }

  private boolean exceedsLegLimit(ArrayList<Tradable> tradables) {
    StrategyLegTableModel model = (StrategyLegTableModel)legTable.getTableModel();

    // Example: with 20 contracts already in the leg table, a one-leg drop is refused; with an
    // empty table, a batch of 21 is refused.
    return (tradables.size() > MAX_CONTRACTS_SIZE) ||
        ((legTable != null) && (model.getContracts().size() >= MAX_CONTRACTS_SIZE));
  }

  /**
   * Follows a single creation request. It marks the request answered when a strategy-type tradable
   * appears in strategiesModel or a disabled OrderQuery arrives as a stasStrategyMessage, and it
   * is detached by the one-shot timeout.
   */
  private class StrategyCreationListener implements PropertyChangeListener, ListDataListener
  {
    private final Market commodity;
    private boolean stasStrategyMsgReceived = false;
    private  PriceCalculator strategyCreator;
    private Strategy2 strategyTemplate;
    private final int STRATEGY_CREATION_TIMEOUT = 5;
    final Session session = SessionContext.getSessionContext().getSession();
    String strategyName = null;

    public StrategyCreationListener(PriceCalculator strategyCreator, Strategy2 strategyTemplate) {
      // Registered first so that no session message is missed. It stays registered if the
      // constructor then throws because no market is found.
      session.addPropertyListener("stasStrategyMessage", this);
      commodity = getCommodity(strategyTemplate);
      if(commodity==null) {
        throw new ApplicationException("commodity is null : Unable to create StrategyCreationListener Object");
      }
      this.strategyCreator = strategyCreator;
      this.strategyTemplate = strategyTemplate;
      strategiesModel.addListDataListener(this);
      strategyName = getStrategyName(strategyTemplate);
      // No creation timeout is tracked for LME exchanges
      if(commodity.getExchange().getExchangeBehaviour()!= Exchange.ExchangeBehaviour.LME){
        startTimer();
      }
    }

    /**
     * Builds symbol/contractCode from the first leg and appends the date codes of the type list's
     * contracts in order.
     */
    private String getStrategyName(Strategy2 strategyTemplate){
      List<LegContract> contracts  = ((StrategyListModel)strategyTypeList.getModel()).getStrategies();
      StringBuilder dates = new StringBuilder();
      for(LegContract contract : contracts){
        dates.append(contract.getDateCode());
      }
      LegContract contract = strategyTemplate.getLegs().get(0).getContract();
      return contract.getSymbol()+"/"+contract.getContractCode()+"/"+dates;
    }

    /**
     * Finds the market on the first leg's exchange whose name matches the leg's venue, ignoring
     * case; returns null when the exchange or any match is missing.
     */
    private Market getCommodity(Strategy2 strategy){
      ExchangeList exchanges = SessionContext.getSessionContext().getSession().getDataSource();
      LegContract leg = strategy.getLegs().get(0).getContract();
      Exchange exchange = exchanges.getExchange(leg.getSymbol());
      if(exchange!=null) {
        ListModel commodities = exchange.getCommodities();
        if (commodities != null) {
          for (int i = 0; i < commodities.getSize(); i++) {
            Market m = (Market) commodities.getElementAt(i);
            if (leg.getVenue().equalsIgnoreCase(m.getName())) {
              return m;
            }
          }
        }
      }
      return null;
    }

    private void startTimer() {
      // 5 × 1000 gives a 5000 ms delay. setRepeats(false) makes it fire once: it alerts only if no
      // answer has come, then detaches from both sources in either case.
      Timer timer = new Timer(STRATEGY_CREATION_TIMEOUT*1000, new ActionListener(){
        public void actionPerformed(ActionEvent e)
        {
          if(!stasStrategyMsgReceived) {
            MessageCenter.showAlert(MessageFormat.format(BUNDLE.getString("StrategyCreationPending"),STRATEGY_CREATION_TIMEOUT), MessageType.STRATEGY.toString(), JOptionPane.ERROR_MESSAGE);
          }
          strategiesModel.removeListDataListener(StrategyCreationListener.this);
          session.removePropertyListener("stasStrategyMessage", StrategyCreationListener.this);
        }
      });
      timer.setRepeats(false);
      timer.start();
    }

    @SuppressWarnings("unchecked")
    public void intervalAdded(ListDataEvent e) {
      Object src = e.getSource();
      if(src == strategiesModel) {
        ListModel list = (ListModel)src;
        // The indices are inclusive, so the loop runs from index0 through index1.
        for(int idx=e.getIndex0();idx<=e.getIndex1();idx++) {
          Tradable t = (Tradable)list.getElementAt(idx);
          if(Tradable.Type.STRATEGY.equals(t.getTradableType())) {
            stasStrategyMsgReceived = true;
          }
        }
      }
    }

    @SuppressWarnings("unchecked")
    public void intervalRemoved(ListDataEvent e)
    {}
    @SuppressWarnings("unchecked")
    public void contentsChanged(ListDataEvent e)
    {}

    public void propertyChange(PropertyChangeEvent evt) {
      OrderQuery query = (OrderQuery) evt.getNewValue();
      // A null new value is ignored; only a query that reports itself disabled counts as an
      // answer.
      if(query != null && !query.isEnabled()) {
        stasStrategyMsgReceived = true;
      }
    }
  }
}
