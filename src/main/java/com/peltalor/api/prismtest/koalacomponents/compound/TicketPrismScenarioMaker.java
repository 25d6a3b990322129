/*
 * Builds, edits, saves and runs an ordered list of test instructions in a Swing panel. A
 * right-click popup inserts, moves, clones, disables or deletes entries; each entry pairs a label
 * with a component that holds its settings, and selecting an entry shows that component beside the
 * list. buildState and loadState turn the list into parallel arrays of labels, class names,
 * component states and enabled flags, and back again, with a sentinel END entry kept last. test
 * starts a TestSession, and runScenario first has every enabled entry validate itself, then
 * executes the enabled entries in list order, branching on each component's type to create prisms
 * and orders, act on orders and check results. Orders are recorded under their reference names in
 * a map that later entries read, so an entry that refers to an order must come after the entry
 * that places it.
 */
package com.peltalor.api.prismtest.koalacomponents.compound;

import com.peltalor.api.LoginParams;
import com.peltalor.api.MiFID2Record;
import com.peltalor.api.Order;
import com.peltalor.api.Price;
import com.peltalor.api.PrismManager;
import com.peltalor.api.PrismSpecification;
import com.peltalor.api.PrismOrder;
import com.peltalor.api.PrismStrategy;
import com.peltalor.api.VirtualStrategyPrincipalOrder;
import com.peltalor.api.VirtualStrategyShadowOrder;
import com.peltalor.api.prism.PrismPrincipalLeg;
import com.peltalor.api.prismtest.TestOrder;
import com.peltalor.api.prismtest.TestOrderManager;
import com.peltalor.api.prismtest.TestPrice;
import com.peltalor.api.prismtest.TestSession;
import com.peltalor.api.prismtest.koalacomponents.KoalaException;
import com.peltalor.api.prismtest.koalacomponents.data.CheckOrderData;
import com.peltalor.api.prismtest.koalacomponents.data.KoalaRecord;
import com.peltalor.api.prismtest.koalacomponents.data.KoalaRowSet;
import com.peltalor.api.prismtest.koalacomponents.data.KoalaStringPair;
import com.peltalor.api.prismtest.koalacomponents.data.KoalaTable;
import com.peltalor.api.prismtest.koalacomponents.bep.TicketBepCheckOrder;
import com.peltalor.api.prismtest.koalacomponents.bep.TicketBepFillOrder;
import com.peltalor.api.prismtest.koalacomponents.bep.TicketBepOrder;
import com.peltalor.api.prismtest.koalacomponents.bep.TicketBepSpecification;
import com.peltalor.api.prismtest.koalacomponents.bep.TicketKeepAmendPendingState;
import com.peltalor.api.prismtest.koalacomponents.bep.TicketSetOrderInfo;
import com.peltalor.api.prismtest.koalacomponents.scenario.ContextKoalaComponent;
import com.peltalor.api.prismtest.koalacomponents.scenario.ScenarioContext;
import com.peltalor.api.prismtest.koalacomponents.single.TicketCancelOrder;
import com.peltalor.api.prismtest.koalacomponents.single.TicketCheckOrder;
import com.peltalor.api.prismtest.koalacomponents.single.TicketCheckOrdersSpread;
import com.peltalor.api.prismtest.koalacomponents.single.TicketCheckPrism;
import com.peltalor.api.prismtest.koalacomponents.single.TicketDelay;
import com.peltalor.api.prismtest.koalacomponents.single.TicketDescription;
import com.peltalor.api.prismtest.koalacomponents.single.TicketDisplayState;
import com.peltalor.api.prismtest.koalacomponents.single.TicketFillOnAmend;
import com.peltalor.api.prismtest.koalacomponents.single.TicketFillOrder;
import com.peltalor.api.prismtest.koalacomponents.single.TicketMarket;
import com.peltalor.api.prismtest.koalacomponents.single.TicketPrismOrder;
import com.peltalor.api.prismtest.koalacomponents.single.TicketPrismOrderAmend;
import com.peltalor.api.prismtest.koalacomponents.single.TicketStopOrder;
import com.peltalor.api.prismtest.koalacomponents.utils.Utils4Tickets;
import com.peltalor.core.bep.BEPOrder;
import com.peltalor.tf.core.KoalaComponent;
import com.peltalor.tf.core.KoalaPlayer;
import com.peltalor.tf.swingstuff.Gui;
import com.peltalor.util.Utils;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.security.ArrayTypePermission;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Acts as its own mouse listener, popup action listener, cell renderer and selection listener for
 * the single scenarioList. As a KoalaComponent, its own state is the whole instruction list,
 * carried as a KoalaRowSet.
 */
public final class TicketPrismScenarioMaker extends KoalaComponent<KoalaRowSet>
implements ActionListener, MouseListener, ListCellRenderer, ListSelectionListener
{
  private static final long serialVersionUID = -1L;
  
  /**
   * Holds one ComponentEntry per instruction, followed by the LAST sentinel. Every index loop in
   * this class stops one short of the size so that it skips the sentinel.
   */
  private final DefaultListModel listModel = new DefaultListModel();
  private final JList scenarioList = new JList(listModel);

  /**
   * The sentinel is matched by identity (value == LAST) in the renderer. It is never cast to
   * ComponentEntry, because each caller first excludes the final index.
   */
  private static final Object LAST = new Object();

  /**
   * The renderer reuses this one label for every cell. That is why each branch of
   * getListCellRendererComponent resets background, border, font, colour and text, so that no
   * styling carries over from the previous cell.
   */
  private final JLabel cellLabel = new JLabel();
  
  

  /**
   * This is static, so it is shared by every maker in the JVM. runScenario resets it to false
   * before executing, and a Fill On Amend entry changes it for the rest of that run.
   */
  private static Boolean fillOnAmend = false;
  

  /*
   * Instruction labels shown in the menu and in the instruction list.
   */
  private static final String INST_PRISM = "Create Prism";
  private static final String INST_PRISM_ORDER = "Create Prism Order";
  private static final String INST_AMEND_ORDER = "Amend Order";
  private static final String INST_CHECK_ORDER = "Check Order";
  private static final String INST_CHECK_SPREAD = "Check Orders Spread";
  private static final String INST_MARKET = "Create Market";
  private static final String INST_DELAY = "Create a Delay";
  private static final String INST_CHECK_PRISM_PRICE = "Check Prism Price";
  private static final String INST_FILL_ORDER = "Fill Order";
  private static final String INST_CANCEL_ORDER = "Cancel Order";
  private static final String INST_STOP_ORDER = "Stop Order";
  private static final String INST_FILL_ON_AMEND = "Fill On Amend";
  private static final String INST_DISPLAY_STATE = "Display State";
  private static final String INST_BEP = "Create BEP";
  private static final String INST_BEP_ORDER = "Create BEP Order";
  private static final String INST_FILL_BEP_ORDER = "Fill BEP Order";
  private static final String INST_PRISM_BEP = "Create Prism with BEP";
  private static final String INST_SET_AMEND_PENDING = "Keep pending state after amendment";
  private static final String INST_SET_ORDER_INFO = "Set order information";
  private static final String INST_CHECK_ORDER_EXT = "Check Prism/BEP Order";

  /**
   * Each instruction item is added to the Insert submenu, and each item has this object as its
   * action listener. actionPerformed tells them apart by comparing the event source with these
   * fields.
   */
  private final JMenuItem createPrismItem = new JMenuItem(INST_PRISM);
  private final JMenuItem createPrismOrderItem = new JMenuItem(INST_PRISM_ORDER);
  private final JMenuItem displayStateItem = new JMenuItem(INST_DISPLAY_STATE);
  private final JMenuItem amendOrderItem = new JMenuItem(INST_AMEND_ORDER);
  private final JMenuItem createMarketItem = new JMenuItem(INST_MARKET);
  private final JMenuItem checkPrismPriceItem = new JMenuItem(INST_CHECK_PRISM_PRICE);
  private final JMenuItem createDelayItem = new JMenuItem(INST_DELAY);
  private final JMenuItem checkOrderItem = new JMenuItem(INST_CHECK_ORDER);
  private final JMenuItem checkOrdersSpreadItem = new JMenuItem(INST_CHECK_SPREAD);
  private final JMenuItem fillOrderItem = new JMenuItem(INST_FILL_ORDER);
  private final JMenuItem cancelOrderItem = new JMenuItem(INST_CANCEL_ORDER);
  private final JMenuItem stopOrderItem = new JMenuItem(INST_STOP_ORDER);
  private final JMenuItem fillOnAmendItem = new JMenuItem(INST_FILL_ON_AMEND);
  /**
   * These editing items act on the entry at contextIndex. mousePressed disables them when the END
   * entry is targeted or when no entry is selected.
   */
  private final JMenuItem commentOutItem = new JMenuItem("Comment Out");
  private final JMenuItem deleteItem = new JMenuItem("Delete");
  private final JMenuItem moveUpItem = new JMenuItem("Move UP");
  private final JMenuItem moveDownItem = new JMenuItem("Move Down");
  private final JMenuItem cloneItem = new JMenuItem("Clone");
  private final JMenuItem createBepItem = new JMenuItem(INST_BEP);
  private final JMenuItem createBepOrderItem = new JMenuItem(INST_BEP_ORDER);
  private final JMenuItem fillBepOrderItem = new JMenuItem(INST_FILL_BEP_ORDER);
  private final JMenuItem createPrismWithBepItem = new JMenuItem(INST_PRISM_BEP);
  private final JMenuItem keepPendingItem = new JMenuItem(INST_SET_AMEND_PENDING);
  private final JMenuItem setOrderInfoItem = new JMenuItem(INST_SET_ORDER_INFO);  
  private final JMenuItem checkBepOrderItem = new JMenuItem(INST_CHECK_ORDER_EXT); 
  

  /**
   * Shows the settings component of the selected entry. valueChanged empties it and refills it on
   * every settled selection change.
   */
  private final JPanel detailPanel = new JPanel(new BorderLayout());
  private final TicketDescription descriptionPanel = 
                                                new TicketDescription();

  private final JMenu insertMenu = new JMenu("Insert");

  static {
    try {
      // Sets the Windows look and feel once, when the class loads. If that look and feel is
      // unavailable, the stack trace is printed and the default look and feel stays, so
      // construction still proceeds.
      UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
    } 
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  private final JPopupMenu popupMenu = new JPopupMenu();
  /**
   * The list index captured on the last right-click. actionPerformed turns -1 into the sentinel's
   * index, so insertions then land just before END.
   */
  private int contextIndex;
  /**
   * Read by the repainter thread started in the constructor. dispose sets it so that the thread's
   * loop ends.
   */
  private boolean disposed = false;

  /**
   * PRISM_STRATEGY_MANAGER_KEY and ORDER_MAP_KEY are the keys under which runScenario puts its
   * TradableListeners and its reference-to-order map into the ScenarioContext. Context-aware
   * components read those shared objects through these keys.
   */
  public final static String PRISM_STRATEGY_MANAGER_KEY = "PrismStrategyManager";
  public final static String ORDER_MAP_KEY = "ref2order";

  /**
   * Starts with only the END sentinel, builds the popup menu, and lays out a header, the
   * scrollable list and the detail panel in a split pane on the Sequence tab. The free-text note
   * goes on the Description tab.
   */
  public TicketPrismScenarioMaker ()
  {
    // add the global & invisible entry to the list
    listModel.addElement(LAST);
    scenarioList.addMouseListener(this);
    scenarioList.setCellRenderer(this);
    scenarioList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    // define popup menu
    insertMenu.add(createPrismItem);

    // Menu order here only sets how the items are shown. Which item does what is settled by
    // actionPerformed's source comparisons.
    insertMenu.add(createPrismWithBepItem); 

    insertMenu.add(createBepItem);
    insertMenu.add(displayStateItem);
    insertMenu.add(createPrismOrderItem);
    insertMenu.add(createBepOrderItem);

    insertMenu.add(createMarketItem);
    insertMenu.addSeparator();
    insertMenu.add(fillOrderItem);
    insertMenu.add(fillBepOrderItem);
    insertMenu.add(amendOrderItem);
    insertMenu.add(fillOnAmendItem);
    insertMenu.add(keepPendingItem);
    insertMenu.add(setOrderInfoItem);
    
    insertMenu.addSeparator();
    insertMenu.add(cancelOrderItem);
    insertMenu.add(stopOrderItem);
    insertMenu.addSeparator();
    insertMenu.add(createDelayItem);
    insertMenu.addSeparator();
    insertMenu.add(checkOrderItem);
    insertMenu.add(checkBepOrderItem);
    insertMenu.add(checkOrdersSpreadItem);
    insertMenu.add(checkPrismPriceItem);
    
    

    popupMenu.add(insertMenu);
    popupMenu.addSeparator();
    popupMenu.add(moveUpItem);
    popupMenu.add(moveDownItem);
    popupMenu.add(cloneItem);
    popupMenu.addSeparator();
    popupMenu.add(commentOutItem);
    popupMenu.addSeparator();
    popupMenu.add(deleteItem);

    // listen to context events
    deleteItem.addActionListener(this);
    // The same listener serves all items, so every new menu item must also be registered here, or
    // its clicks will never reach actionPerformed.
    commentOutItem.addActionListener(this);
    createPrismItem.addActionListener(this);
    createPrismOrderItem.addActionListener(this);
    createMarketItem.addActionListener(this);
    createDelayItem.addActionListener(this);
    checkOrderItem.addActionListener(this);
    checkOrdersSpreadItem.addActionListener(this);
    fillOrderItem.addActionListener(this);
    cancelOrderItem.addActionListener(this);
    stopOrderItem.addActionListener(this);
    amendOrderItem.addActionListener(this);
    fillOnAmendItem.addActionListener(this);   
    keepPendingItem.addActionListener(this);
    setOrderInfoItem.addActionListener(this);
    checkPrismPriceItem.addActionListener(this);
    moveUpItem.addActionListener(this);
    moveDownItem.addActionListener(this);
    cloneItem.addActionListener(this);
    displayStateItem.addActionListener(this);
    createBepItem.addActionListener(this);
    createBepOrderItem.addActionListener(this);
    fillBepOrderItem.addActionListener(this);
    createPrismWithBepItem.addActionListener(this);
    checkBepOrderItem.addActionListener(this);

    scenarioList.addListSelectionListener(this);

    // we want a fixed width
    JScrollPane scrollPane = new JScrollPane(scenarioList);
    // A width of 220 with a height of 0 fixes the list's width and lets the split pane and
    // BorderLayout decide its height.
    scrollPane.setPreferredSize(new Dimension(220, 0));

    Gui gui = new Gui();
    gui.set("Instruction List", 3, 3, -2, 20).setForeground(Color.blue.darker());
    gui.set(new JSeparator(), 1, 25, -2, 5);

    Font font = new JLabel().getFont().deriveFont(Font.ITALIC);
    gui.set("right-click with your mouse on the ", 2, 30, -2, 18).setFont(font);
    gui.set("instruction-list to show the available options.", 2, 46, -2, 18).setFont(font);
    // The 70-pixel header height is the same offset that mousePressed adds when placing the popup
    // relative to this panel.
    gui.panel.setPreferredSize(new Dimension(0, 70));

    JPanel topPanel = new JPanel(new BorderLayout());
    topPanel.add(gui.panel, BorderLayout.NORTH);
    topPanel.add(scrollPane, BorderLayout.CENTER);

    JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, topPanel, detailPanel);
    splitPane.setBorder(null);

    JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.BOTTOM);
    tabbedPane.addTab("Sequence", splitPane);
    tabbedPane.addTab("Description", descriptionPanel);

    setLayout(new BorderLayout());
    add(tabbedPane);

    // Repaints the list once per second on the event thread, so that component names, which the
    // renderer shows in braces, stay current while they are edited. The loop ends after dispose;
    // an interrupt during the sleep is rethrown and ends the thread.
    new Thread("TicketBuilder:'JList repainter'") {
      public void run() {
        while (!disposed) {
          try {
            Thread.sleep(1000);
          } 
          catch (InterruptedException e) {
            throw new RuntimeException(e);
          }
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              scenarioList.repaint();
            }
          } );
        }
      }
    } .start();

  }

  public void mouseClicked(MouseEvent e) {

  }

  public void mouseReleased(MouseEvent e) {

  }

  public void mouseEntered(MouseEvent e) {

  }

  public void mouseExited(MouseEvent e) {

  }

  /**
   * Only the right button opens the menu. The list's selection at that moment becomes the target
   * of the chosen action.
   */
  public void mousePressed(MouseEvent e) {
    if (!SwingUtilities.isRightMouseButton(e))
      return;

    contextIndex = scenarioList.getSelectedIndex();
    // if the last item
    boolean insertOnly = (contextIndex == -1) || (contextIndex == listModel.getSize() - 1);

    insertMenu.setText(insertOnly ? "Add Instruction" : "Insert Instruction");

    commentOutItem.setEnabled(!insertOnly);
    deleteItem.setEnabled(!insertOnly);

    // Moving needs at least two real entries (size above 2). Up is blocked on the first entry, and
    // down is blocked on the last real entry (size - 2), so no entry can swap places with END.
    // Example: size 4 means down is disabled at index 2.
    moveUpItem.setEnabled(!insertOnly && listModel.getSize() > 2 && contextIndex != 0);
    moveDownItem.setEnabled(!insertOnly && listModel.getSize() > 2 && contextIndex != (listModel.getSize() - 2));
    cloneItem.setEnabled(!insertOnly);

    // define text
    commentOutItem.setText(!commentOutItem.isEnabled()
            ? "Enable/Disable"
                    : ((ComponentEntry) listModel.get(contextIndex)).enabled
                    ? "Disable"
                            : "Enable");
    // show popup menu here
    popupMenu.show(this, e.getX(), e.getY() + 70);
  }

  /**
   * Clearing the selection first fires valueChanged, which empties the detail panel before the
   * list is modified. Re-selecting sourceIndex afterwards shows a panel again. When the selection
   * is unchanged since the right-click, that index now points at the entry just inserted, because
   * every add method inserts at contextIndex.
   */
  public void actionPerformed(ActionEvent e) {
    Object source = e.getSource();

    int sourceIndex = scenarioList.getSelectedIndex();
    scenarioList.clearSelection();

    // nothing selected: insert before the END entry
    if (contextIndex == -1)
      contextIndex = listModel.getSize() - 1;

    // Each action event has exactly one source, so at most one of these independent checks runs.
    if (source == createPrismItem)
      addPrism();

    if (source == createPrismWithBepItem)
      addPrismWithBep();

    if (source == createBepItem)
      addBep();

    if (source == displayStateItem)
      addDisplayState();

    if (source == createPrismOrderItem)
      addPrismOrder();

    if (source == createBepOrderItem)
      addBepOrder();

    if (source == createMarketItem)
      addMarket();

    if (source == checkPrismPriceItem)
      addCheckPrice();

    if (source == amendOrderItem)
      addAmendOrder();

    if (source == fillOnAmendItem)
      addFillOnAmend();
    
    if (source == keepPendingItem)
      addKeepPendingState();
    
    if (source == setOrderInfoItem)
      addSetOrderInfo();

    if (source == createDelayItem)
      addDelay();

    if (source == checkOrderItem)
      addCheckOrder();

    if (source == checkBepOrderItem)
        addCheckBepOrder();

    if (source == checkOrdersSpreadItem)
      addCheckSpread();

    if (source == fillOrderItem)
      addFillOrder();

    if (source == fillBepOrderItem)
        addFillBepOrder();

    if (source == stopOrderItem)
      addStopOrder();

    if (source == cancelOrderItem)
      addCancelOrder();

    if (source == deleteItem)
      deleteEntry();

    if (source == commentOutItem)
      toggleEnabled();

    if (source == moveUpItem)
      moveUp();

    if (source == moveDownItem)
      moveDown();

    if (source == cloneItem)
      cloneEntry();

    scenarioList.setSelectedIndex(sourceIndex);
  }
  
  /**
   * Each add method inserts a fresh, default-state component at contextIndex, which pushes the
   * targeted entry and everything after it one position down.
   */
  private void addKeepPendingState() 
  {
    listModel.add(contextIndex, new ComponentEntry(INST_SET_AMEND_PENDING, new TicketKeepAmendPendingState()));
  }
  
  private void addSetOrderInfo() 
  {
    listModel.add(contextIndex, new ComponentEntry(INST_SET_ORDER_INFO, new TicketSetOrderInfo()));
  }

  private void addPrism() {
    listModel.add(contextIndex, new ComponentEntry(INST_PRISM, new TicketPrismSpecification()));
  }

  private void addPrismWithBep() {
    listModel.add(contextIndex, new ComponentEntry(INST_PRISM_BEP, new TicketPrismWithBepSpecification()));
  }

  private void addBep() {
    listModel.add(contextIndex, new ComponentEntry(INST_BEP, new TicketBepSpecification()));
  }

  private void addPrismOrder() {
    listModel.add(contextIndex, new ComponentEntry(INST_PRISM_ORDER, new TicketPrismOrder()));
  }

  private void addBepOrder() {
    listModel.add(contextIndex, new ComponentEntry(INST_BEP_ORDER, new TicketBepOrder()));
  }

  private void addMarket() {
    listModel.add(contextIndex, new ComponentEntry(INST_MARKET, new TicketMarket()));
  }

  private void addCheckPrice() {
    TicketCheckPrism checkPrism = new TicketCheckPrism();
    listModel.add(contextIndex, new ComponentEntry(INST_CHECK_PRISM_PRICE, checkPrism));
  }

  private void addDelay() {
    listModel.add(contextIndex, new ComponentEntry(INST_DELAY, new TicketDelay()));
  }

  private void addCheckOrder() {
    listModel.add(contextIndex, new ComponentEntry(INST_CHECK_ORDER, new TicketCheckOrder()));
  }

  private void addCheckBepOrder() {
    listModel.add(contextIndex, new ComponentEntry(INST_CHECK_ORDER_EXT, new TicketBepCheckOrder()));
  }

  private void addCheckSpread() {
    listModel.add(contextIndex, new ComponentEntry(INST_CHECK_SPREAD, new TicketCheckOrdersSpread()));
  }

  private void addFillOrder() {
    listModel.add(contextIndex, new ComponentEntry(INST_FILL_ORDER, new TicketFillOrder()));
  }

  private void addFillBepOrder() {
    listModel.add(contextIndex, new ComponentEntry(INST_FILL_BEP_ORDER, new TicketBepFillOrder()));
  }

  private void addAmendOrder() {
    listModel.add(contextIndex, new ComponentEntry(INST_AMEND_ORDER, new TicketPrismOrderAmend()));
  }

  private void addFillOnAmend() {
    listModel.add(contextIndex, new ComponentEntry(INST_FILL_ON_AMEND, new TicketFillOnAmend()));
  }

  private void addCancelOrder() {
    listModel.add(contextIndex, new ComponentEntry(INST_CANCEL_ORDER, new TicketCancelOrder()));
  }

  private void addStopOrder() {
    listModel.add(contextIndex, new ComponentEntry(INST_STOP_ORDER, new TicketStopOrder()));
  }

  private void addDisplayState() {
    listModel.add(contextIndex, new ComponentEntry(INST_DISPLAY_STATE, new TicketDisplayState()));
  }

  /**
   * Flips only the flag. Disabled entries stay in the list and in saved state, but runScenario
   * skips them in both of its passes.
   */
  private void toggleEnabled() {
    ComponentEntry entry = (ComponentEntry) listModel.get(contextIndex);

    entry.enabled = !entry.enabled;

    // The repaint applies the grey italic "//" styling chosen by the renderer.
    scenarioList.revalidate();
    scenarioList.repaint();
  }

  /**
   * Swaps the entry with its upper neighbour. mousePressed's enabling rules keep contextIndex - 1
   * at or above zero.
   */
  private void moveUp() {
    Object aboveEntry = listModel.get(contextIndex - 1);
    Object currentEntry = listModel.get(contextIndex);
    listModel.set(contextIndex - 1, currentEntry);
    listModel.set(contextIndex, aboveEntry);
  }

  /**
   * Swaps the entry with the one below it. mousePressed's enabling rules keep that neighbour a
   * real entry, not END.
   */
  private void moveDown() {
    Object belowEntry = listModel.get(contextIndex + 1);
    Object currentEntry = listModel.get(contextIndex);
    listModel.set(contextIndex + 1, currentEntry);
    listModel.set(contextIndex, belowEntry);
  }

  /**
   * Copies an entry by creating a new instance of the same component class through its no-argument
   * constructor. It then copies the settings with the component's get/set pair and inserts the
   * copy directly below the original, under the same label.
   */
  private void cloneEntry() {
    try {
      ComponentEntry entry = (ComponentEntry) listModel.get(contextIndex);
      // clone !
      KoalaComponent component = (KoalaComponent) entry.component.getClass().newInstance();
      component.set(entry.component.get());
      listModel.add(contextIndex + 1, new ComponentEntry(entry.label, component));
    } 
    catch (InstantiationException e) {
      // A component class without an accessible no-argument constructor ends up here, wrapped in
      // an unchecked exception.
      throw new RuntimeException(e);
    } 
    catch (IllegalAccessException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Menu rules keep contextIndex on a real entry here, so the END sentinel is never removed.
   */
  private void deleteEntry() {
    listModel.remove(contextIndex);
  }

  /**
   * Builds each cell's text as the 1-based position, the label and the component's name in braces.
   * Example: a disabled third entry labelled Fill Order reads "// 3.   Fill Order {name}".
   */
  public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
    cellLabel.setOpaque(true);

    if (isSelected) {
      cellLabel.setBackground(new Color(0.9f, 0.96f, 0.96f));
      cellLabel.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, Color.darkGray));
    } 
    else {
      cellLabel.setBackground(list.getBackground());
      cellLabel.setBorder(null);
    }

    if (value == LAST) {
      cellLabel.setForeground(Color.blue);
      cellLabel.setText("  END.");
    } 
    else {
      ComponentEntry entry = (ComponentEntry) value;

      if (!entry.enabled) {
        cellLabel.setFont(cellLabel.getFont().deriveFont(Font.ITALIC));
        cellLabel.setForeground(Color.gray);
        cellLabel.setText("// " + (index + 1) + ".   " + entry.label);
      } 
      else {
        cellLabel.setFont(cellLabel.getFont().deriveFont(Font.PLAIN));
        cellLabel.setForeground(Color.black);
        cellLabel.setText((index + 1) + ".   " + entry.label);
      }

      String objName = null;

      try
      {
        // getName is guarded because it runs on every repaint, including the once-per-second ones.
        // A thrown exception is printed and shown as an empty name rather than breaking painting.
        objName = entry.component.getName();
      } catch (Exception exc)
      {
        exc.printStackTrace();
      }

      if (objName == null) objName = "";

      cellLabel.setText(cellLabel.getText() + " {" + objName + "}");
    }

    return cellLabel;
  }

  public void valueChanged(ListSelectionEvent e) {
    // Skips the intermediate events fired while a selection is still being dragged, so that the
    // detail panel is rebuilt only once.
    if (e.getValueIsAdjusting())
      return;

    detailPanel.removeAll();

    int index = scenarioList.getSelectedIndex();

    // Only a real entry has a component to show. With no selection, or with END selected, the
    // panel is left empty.
    if (index != -1 && index != listModel.getSize() - 1) {
      ComponentEntry entry = (ComponentEntry) listModel.get(index);

      detailPanel.add(entry.component);
    }

    detailPanel.revalidate();
    detailPanel.repaint();
  }

  /**
   * Replaces the whole list with the rows of state, where names, values, types and flags are
   * parallel arrays indexed alike. The description note is restored first.
   */
  public void loadState(KoalaRowSet state) {
    descriptionPanel.setNote(state.label);

    try {
      // clear previous
      listModel.clear();

      // add each item
      for (int i = 0; i < state.names.length; i++) {
        // values[i] holds a fully qualified class name, which is loaded without static
        // initialisation through this class's loader. asSubclass rejects any class that is not a
        // KoalaComponent, with a ClassCastException.
        Class<? extends KoalaComponent> componentClass = Class.forName(state.values[i], false,
            TicketPrismScenarioMaker.class.getClassLoader()).asSubclass(KoalaComponent.class);
        KoalaComponent component = componentClass.newInstance();

        // types[i] is the component's own state object, as returned by its get() in buildState.
        component.set(state.types[i]);

        ComponentEntry entry = new ComponentEntry(state.names[i], component);
        entry.enabled = state.flags[i];
        listModel.addElement(entry);
      }

      // add the end always
      listModel.addElement(LAST);
    } 
    catch (InstantiationException e) {
      throw new RuntimeException(e);
    } 
    catch (IllegalAccessException e) {
      throw new RuntimeException(e);
    } 
    catch (ClassNotFoundException e) {
      // Reflection failures are wrapped unchecked, so a saved scenario that names a missing or
      // non-instantiable class stops the load.
      throw new RuntimeException(e);
    }
  }

  /**
   * Inverse of loadState: the END sentinel is left out of the saved arrays. Example: two entries
   * plus END give a size of 3, so each array has length 2.
   */
  public KoalaRowSet buildState() {
    KoalaRowSet state = new KoalaRowSet();
    state.label = descriptionPanel.getNote();
    // initialise arrays, the [-1] because we have the guard-last element
    state.names = new String[listModel.getSize() - 1];
    // Each component's get() is stored as-is, so the saved state holds whatever object the
    // component returns.
    state.types = new Object[listModel.getSize() - 1];
    state.values = new String[listModel.getSize() - 1];
    state.flags = new boolean[listModel.getSize() - 1];

    // get labels and classes
    for (int i = 0; i < listModel.getSize() - 1; i++) {
      ComponentEntry entry = (ComponentEntry) listModel.get(i);
      state.names[i] = entry.label;
      state.values[i] = entry.component.getClass().getName();
      state.types[i] = entry.component.get();
      state.flags[i] = entry.enabled;
    }

    return state;
  }

  /**
   * Sets up a fresh test session with a full download enabled and a default login, then runs the
   * scenario. The finally block stops the session and detaches the listeners whether the run
   * returns a message or throws.
   */
  public String test() throws Exception {

    // create context
    TradableListeners tradableListeners = new TradableListeners();

    // start a test environment
    Utils.setFullDownload(true);
    TestSession session = new TestSession();
    session.sendOrderRequest(new LoginParams(), null);

    try {
      return runScenario(session, tradableListeners);
    } 
    finally {
      session.stopSession();
      tradableListeners.detach();
    }
  }

  private String runScenario(TestSession session, TradableListeners tradableListeners)
  throws Exception
  {
    // access to the prismManager
    PrismManager manager = session.getPrismManager();

    // The context carries the session plus the two shared objects below, so context-aware
    // components see the same listeners and order map that the built-in branches use.
    ScenarioContext context = new ScenarioContext(session); 
    context.setValue(PRISM_STRATEGY_MANAGER_KEY, tradableListeners);

    // tables and mappings for better access
    HashMap name2prism = new HashMap();
    // Maps the reference names given by Create Prism Order entries to the placed orders. A later
    // order placed with the same reference replaces the earlier mapping.
    HashMap ref2order = new HashMap();
    context.setValue(ORDER_MAP_KEY, ref2order);

    // first scan for errors
    for (int i = 0; i < listModel.getSize() - 1; i++) {
      // Validation pass: each enabled entry checks its own inputs before anything is sent. The
      // first result that is not "SUCCESS" ends the run with that entry's 1-based list number.
      ComponentEntry entry = (ComponentEntry) listModel.get(i);

      if (entry.enabled) {
        String status = entry.component.test();

        if (!status.equals("SUCCESS")) {
          return "Instruction \"" + (i + 1) + ". " + entry.label + "\"" + "  Has Failed." + "\n" + status;
        }
      }
    }

    // The static flag and the TestOrderManager setting are reset together at the start of every
    // run, so a Fill On Amend entry from an earlier run does not carry over.
    fillOnAmend = false;//RESET variable
    TestOrderManager om = (TestOrderManager) session.getOrderManager();
    TestOrderManager.setFillOnAmend(fillOnAmend.booleanValue());

    List<Integer> toBeSentIndexes = new ArrayList<Integer>();
    // Records the list positions of enabled entries. The execution loop counts over these, while
    // failure messages report the position in the full list.
    for (int i = 0; i < listModel.getSize() - 1; i++) {
      ComponentEntry entry = (ComponentEntry) listModel.get(i);
      if (entry.enabled) {

        KoalaComponent component = entry.component;

        toBeSentIndexes.add(i);
      }
    }

    // run every enabled instruction according to its type
    for (int i = 0; i < toBeSentIndexes.size(); i++) {
      // The printed number counts only enabled entries, whereas failureMessage uses list
      // positions. Example: with entry 1 disabled and entry 2 enabled, the console shows "Calling
      // Ticket 1" while a failure names instruction "2.".
      System.out.println("================> Calling Ticket "+(i+1));
      ComponentEntry entry = (ComponentEntry) listModel.get(toBeSentIndexes.get(i));

      if (entry.enabled) {

        KoalaComponent component = entry.component;
        // The prism is recorded by name for later Check Prism Price entries and created through
        // the manager. Its tradable is then looked up under "Prism/" plus the name and attached to
        // the shared listeners.
        if (component instanceof TicketPrismSpecification) {
          PrismSpecification spec = Utils4Tickets.createPrismSpecification(((TicketPrismSpecification) component).getSpecification());

          // add to name maps
          name2prism.put(spec.getName(), spec);
          manager.createTradable(spec);

          tradableListeners.attach(manager.getTradableFromCode("Prism/" + spec.getName()));
        }

        if (component instanceof TicketDelay) {
          // Waits are capped at 200 ms. Example: a delay of 500 sleeps 200 ms, while a delay of
          // 150 sleeps 150 ms.
          int delay = ((TicketDelay) component).getDelay();

          if (delay > 200) {
            delay = 200;
          }

          Thread.sleep(delay);
        }

        if (component instanceof TicketMarket) {

          // Feeds the market data held by the entry into the session's ladder through the helper.
          Utils4Tickets.fillTicketLadder(session, ((TicketMarket) component).getData());
        }

        if (component instanceof TicketStopOrder) {
          // A reference that no earlier entry registered ends the run with a failure. A PrismOrder
          // found under the reference is stopped through the session's order manager.
          String refStr = ((TicketStopOrder) component).getRef();
          Order tmpOrder = (Order) ref2order.get(refStr);

          if (tmpOrder == null) {
            return failureMessage(toBeSentIndexes.get(i), entry.label, "refers to an unexisting OrderName.");
          }

          if (tmpOrder instanceof PrismOrder) {
            PrismOrder order = (PrismOrder) tmpOrder;
            session.getOrderManager().stop(order);
          } else if (tmpOrder instanceof BEPOrder) {}
        }

        if (component instanceof TicketCancelOrder) {
          KoalaStringPair pair = ((TicketCancelOrder) component).getDetails();
          // pair.second is the order reference and pair.first the path within it. The cancellation
          // is sent with a fresh MiFID2Record.
          Order tmpOrder = (Order) ref2order.get(pair.second);

          if (tmpOrder == null) {
            return failureMessage(toBeSentIndexes.get(i), entry.label, "refers to an unexisting OrderName.");
          }

          if (tmpOrder instanceof PrismOrder) {
            PrismOrder order = (PrismOrder) tmpOrder;

            // For a PrismOrder, the path in pair.first picks the child order to cancel; other
            // orders are cancelled as found.
            tmpOrder = Utils4Tickets.findPrismOrderByPath(order, pair.first);

            if(tmpOrder==null){
              return failureMessage(toBeSentIndexes.get(i), entry.label, "The Order  " + "at " + pair.first + " is null.");
            }
          }else if (tmpOrder instanceof BEPOrder) {}

          session.getOrderManager().cancelOrderWithReason(tmpOrder, new MiFID2Record());

        }

        if (component instanceof TicketFillOrder) {
          // Each row holds an order reference, a path, a price and a quantity. Rows whose
          // reference is null or empty are skipped, and the price and quantity are parsed as they
          // stand, so a malformed number throws out of the run. Example: the row {"O1", path,
          // "101.5", "3"} fills 3 lots at 101.5.
          String orders[][] = ((TicketFillOrder) component).getOrders();

          for (int k = 0; k < orders.length; k++) {
            if ((null != orders[k][0]) && !"".equals(orders[k][0])) {
              String oName = orders[k][0];
              String oPath = orders[k][1];
              double fPrice = Double.parseDouble(orders[k][2]);
              int fQty = Integer.parseInt(orders[k][3]);

              if (!ref2order.containsKey(oName)) {
                return failureMessage(toBeSentIndexes.get(i), entry.label, "refers to an unexisting OrderName. ");
              }

              Order tmpOrder = (Order) ref2order.get(oName);

              if (tmpOrder instanceof PrismOrder) {

                PrismOrder prismOrder = (PrismOrder) tmpOrder;

                tmpOrder = Utils4Tickets.findPrismOrderByPath(prismOrder, oPath);

                if (tmpOrder == null) {
                  return failureMessage(toBeSentIndexes.get(i), entry.label, "The Order " + " at " + oPath + " is null.");
                }
                // Shadow orders are rejected explicitly with their own message instead of being
                // passed to the fill step.
                if (tmpOrder instanceof VirtualStrategyShadowOrder) {
                  return failureMessage(toBeSentIndexes.get(i), entry.label, "The Order " + " at " + oPath + " is a VirtualStrategyShadowOrder\nand consequently we can't fill it.");
                }
              } 
              else if (tmpOrder instanceof BEPOrder) {}

              // Only TestOrder, PrismPrincipalLeg and a virtual strategy's principal are filled, the
              // latter two through their current principal order; other order types get no fill.
              TestPrice lastPrice = (TestPrice) tmpOrder.getTradable().getPriceFormat().toPrice(fPrice);
              if(tmpOrder instanceof TestOrder){
                ((TestOrder)tmpOrder).fill(fQty, lastPrice);
              }
              else if(tmpOrder instanceof PrismPrincipalLeg){
                (((TestOrder)((PrismPrincipalLeg)tmpOrder).getPrincipalOrder())).fill(fQty, lastPrice);
              }
              else if(tmpOrder instanceof VirtualStrategyPrincipalOrder){
                ((TestOrder)((VirtualStrategyPrincipalOrder)tmpOrder).getCurrentPrincipal()).fill(fQty, lastPrice);
              }
            }
          }
        }

        if (component instanceof TicketCheckOrder) {
          TicketCheckOrder comp = (TicketCheckOrder) component;

          // The reason area and result rows 0 to 7 of column 2 are cleared first, so that no value
          // from an earlier run remains if this step ends early.
          comp.reasonArea.setText("");
          // cleaning the results for troubles
          // ATTENTION: there are hardcoded values for which rows we clean
          comp.resultTable.setValueAt("", 0, 2);
          comp.resultTable.setValueAt("", 5, 2);
          comp.resultTable.setValueAt("", 2, 2);
          comp.resultTable.setValueAt("", 3, 2);
          comp.resultTable.setValueAt("", 1, 2);
          comp.resultTable.setValueAt("", 4, 2);
          comp.resultTable.setValueAt("", 6, 2);
          comp.resultTable.setValueAt("", 7, 2);

          CheckOrderData details = comp.getDetails();

          if (!ref2order.containsKey(details.orderRef)) {
            return failureMessage(toBeSentIndexes.get(i), entry.label, "refers to an unexisting OrderName. ");
          }

          // details.orderRef selects the order and details.orderLevel the path inside a
          // PrismOrder. A null result at that path ends the run.
          Order tmpOrder = (Order) ref2order.get(details.orderRef);
          if (tmpOrder instanceof PrismOrder) {

            PrismOrder order = (PrismOrder) tmpOrder;

            tmpOrder = Utils4Tickets.findPrismOrderByPath(order, details.orderLevel);

            if (tmpOrder == null) {
              return failureMessage(toBeSentIndexes.get(i), entry.label, "The Order " + " at " + details.orderLevel + " is null.");
            }
          } else if (tmpOrder instanceof BEPOrder) {}

          // Column 2 is filled by row: 0 trader account name, 1 short description, 2 lots, 3 price
          // display string, 4 working lots, 5 filled lots, 6 isPrismHung, 7 sub-object count and 8
          // isInHotzone. findMismatch then compares these cells.
          comp.resultTable.setValueAt(tmpOrder.getOrderInfo().getTraderAccount().getName(), 0, 2);
          comp.resultTable.setValueAt("" + tmpOrder.getOrderInfo().getFilledLots(), 5, 2);
          comp.resultTable.setValueAt("" + tmpOrder.getOrderInfo().getLots(), 2, 2);

          String strPrice = "";
          // An order without a price leaves row 3 empty instead of calling getDisplayString on
          // null.
          if (tmpOrder.getOrderInfo().getPrice() != null) {
            strPrice = tmpOrder.getOrderInfo().getPrice().getDisplayString();
          } else {
            System.out.println("");
          }
          comp.resultTable.setValueAt(strPrice, 3, 2);
          comp.resultTable.setValueAt(tmpOrder.getOrderInfo().getShortDescription(), 1, 2);
          comp.resultTable.setValueAt("" + tmpOrder.getOrderInfo().getWorkingLots(), 4, 2);
          comp.resultTable.setValueAt("" + tmpOrder.getSubObjectCount(), 7, 2);

          // Walks up the parent chain, so a child order reports the flags of the PrismOrder
          // that contains it.
          PrismOrder prismOrderCandidate = findPrismStrategy(tmpOrder);

          // Rows 8 and 6 are set in both branches, and left blank when no PrismOrder lies at or
          // above the order.
          if (prismOrderCandidate != null) {
            comp.resultTable.setValueAt("" + prismOrderCandidate.isInHotzone(), 8, 2);// boolean is simulated
            comp.resultTable.setValueAt("" + prismOrderCandidate.isPrismHung(), 6, 2);// boolean is prism enabled
          } else {
            comp.resultTable.setValueAt("", 8, 2);// boolean is simulated
            comp.resultTable.setValueAt("", 6, 2);// boolean is prism enabled
          }

          comp.reasonArea.setText(tmpOrder.getOrderInfo().getReason());

          // Any result other than "SUCCESS" becomes the failure text for this instruction.
          String status = comp.findMismatch();

          if (!"SUCCESS".equals(status)) {
            return failureMessage(toBeSentIndexes.get(i), entry.label, status);
          }
        }

        if (component instanceof TicketCheckOrdersSpread) {
          TicketCheckOrdersSpread comp = (TicketCheckOrdersSpread) component;

          // cleaning the results for troubles
          // ATTENTION: there are hardcoded values for which rows we clean
          comp.resultTable.setValueAt("", 3, 2);
          comp.resultTable.setValueAt("", 0, 2);
          comp.resultTable.setValueAt("", 1, 2);
          comp.resultTable.setValueAt("", 2, 2);

          KoalaRecord details = comp.getDetails();


          // details.part7 is the order reference, and details.part5 and details.part6 are the two
          // paths compared within it.
          if (!ref2order.containsKey(details.part7)) {
            return failureMessage(toBeSentIndexes.get(i), entry.label, "refers to an unexisting OrderName. ");
          }

          Order tmpOrder = (Order) ref2order.get(details.part7);
          if (tmpOrder instanceof PrismOrder) {

            PrismOrder order = (PrismOrder) tmpOrder;

            //Intentional overwriting
            tmpOrder = Utils4Tickets.findPrismOrderByPath(order, details.part5);

            if (tmpOrder == null) {
              return failureMessage(toBeSentIndexes.get(i), entry.label, "The 1st Order " + " at " + details.part5 + " is null.");
            }

            Order tmpOrder2 = Utils4Tickets.findPrismOrderByPath(order, details.part6);

            if (tmpOrder2 == null) {
              return failureMessage(toBeSentIndexes.get(i), entry.label, "The 2nd Order " + " at " + details.part6 + " is null.");
            }
            try{
              // Each row holds the first order's value minus the second's: row 3 filled lots, row
              // 0 lots, row 1 price and row 2 working lots. Example: lots 10 and 4 give "6", and
              // prices "101.5" and "100.25" give "1.25".
              comp.resultTable.setValueAt("" + (new Integer(tmpOrder.getOrderInfo().getFilledLots()).intValue() - new Integer(tmpOrder2.getOrderInfo().getFilledLots()).intValue()), 3, 2);
              comp.resultTable.setValueAt("" + (new Integer(tmpOrder.getOrderInfo().getLots()).intValue() - new Integer(tmpOrder2.getOrderInfo().getLots()).intValue()), 0, 2);
              comp.resultTable.setValueAt("" + (new Double(tmpOrder.getOrderInfo().getPrice().getDisplayString()).doubleValue() - new Double(tmpOrder2.getOrderInfo().getPrice().getDisplayString()).doubleValue()), 1, 2);
              comp.resultTable.setValueAt("" + (new Integer(tmpOrder.getOrderInfo().getWorkingLots()).intValue() - new Integer(tmpOrder2.getOrderInfo().getWorkingLots()).intValue()), 2, 2);
            }catch(NumberFormatException e){
              return failureMessage(toBeSentIndexes.get(i), entry.label, "Not a Number In the Table "+e.getMessage());
            }
          } else if (tmpOrder instanceof BEPOrder) {}

          String status = comp.findMismatch();

          if (!"SUCCESS".equals(status)) {
            return failureMessage(toBeSentIndexes.get(i), entry.label, status);
          }
        }

        if (component instanceof TicketPrismOrder) {
          // Places the order through the helper using the entry's values. It then pauses 100 ms
          // and registers the order under input[1], the reference that later entries use.
          TicketPrismOrder comp = (TicketPrismOrder) component;
          String input[] = comp.getOrderValues();

          Order orderLocal = Utils4Tickets.placePrismOrder(session, manager, input);

          Thread.sleep(100);

          ref2order.put(input[1], orderLocal);
        }

        if (component instanceof TicketPrismOrderAmend) {
          TicketPrismOrderAmend comp = (TicketPrismOrderAmend) component;
          // input[0] names the order to amend. The whole array is handed to the helper, which
          // performs the amendment through the session.
          String input[] = comp.getAmendValues();

          if (!ref2order.containsKey(input[0])) {
            return failureMessage(toBeSentIndexes.get(i), entry.label, "refers to an unexisting Order Ref. ");
          }

          Order orderLocal = (Order) ref2order.get(input[0]);
          Utils4Tickets.amendOrder(session, orderLocal, input);
        }

        if (component instanceof TicketFillOnAmend) {
          TicketFillOnAmend comp = (TicketFillOnAmend) component;
          // Updates both the static field and TestOrderManager's setting, which stay in force for
          // the following entries until another Fill On Amend or the next run's reset.
          fillOnAmend = comp.getFillOnAmend();
          TestOrderManager om2 = (TestOrderManager) session.getOrderManager();
          TestOrderManager.setFillOnAmend(fillOnAmend.booleanValue());
        }

        if (component instanceof TicketCheckPrism) {
          TicketCheckPrism comp = (TicketCheckPrism) component;
          // table.title must name a prism created by an earlier Create Prism entry, and the
          // strategy itself is then fetched from the manager by code.
          KoalaTable table = comp.getValues();

          if (!name2prism.containsKey(table.title)) {
            return failureMessage(toBeSentIndexes.get(i), entry.label, "refers to an unexisting PrismName. ");
          }

          PrismStrategy prism = manager.getTradableFromCode("Prism/" + table.title);

          // clean computed boards
          for (int k = 0; k < 8; k++) {
            // Both 8-row tables are cleared first, so book levels that are now missing show as
            // blank instead of keeping older values.
            comp.computedBidTable.setValueAt("", k, 0);
            comp.computedBidTable.setValueAt("", k, 1);
            comp.computedOfferTable.setValueAt("", k, 0);
            comp.computedOfferTable.setValueAt("", k, 1);
          }

          // get ladders
          // computedBid
          for (int k = 0; k < 8; k++) {          
            // Reads book entries 30 to 37 into the computed bid table, row k taking entry 30 + k.
            // A null entry leaves its row blank.
            Price price = prism.getBookEntry(30 + k, false);

            if (price != null) {
              comp.computedBidTable.setValueAt(String.valueOf(price.getValue()), k, 0);
              comp.computedBidTable.setValueAt(String.valueOf(price.getSize()), k, 1);
            }
          }

          // computedOffer
          for (int k = 0; k < 8; k++) {          
            // Reads book entries 50 to 57 into the computed offer table in the same way.
            Price price = prism.getBookEntry( 50 + k, false);

            if (price != null) {
              comp.computedOfferTable.setValueAt(String.valueOf(price.getValue()), k, 0);
              comp.computedOfferTable.setValueAt(String.valueOf(price.getSize()), k, 1);
            }
          }

          // The comparison of the expected tables against the computed tables decides whether this
          // step passes.
          String status = comp.compareExpectedAndComputed();

          if (!"SUCCESS".equals(status)) {
            return failureMessage(toBeSentIndexes.get(i), entry.label, status);
          }          
        }

        if (component instanceof TicketDisplayState) {
          TicketDisplayState comp = (TicketDisplayState) component;

          // Despite the getter's name, the value is looked up in the order map, so it must be an
          // order reference registered by an earlier entry.
          Order order = (Order) ref2order.get(comp.getPrismName());

          if (order == null) {
            return failureMessage(toBeSentIndexes.get(i), entry.label, "refers to an unexisting OrderName.");
          }

          if (order instanceof PrismOrder) {
            PrismOrder pStrategy = (PrismOrder) order;
            // Writes the order's debug dump into the entry's own text area, where it stays visible
            // after the run.
            comp.stateArea.setText(pStrategy.debugOrderState());
          } else if (order instanceof BEPOrder) {
            BEPOrder bOrder = (BEPOrder) order;
            comp.stateArea.setText(bOrder.debugOrderState());
          }
        }

        // Components that work through the shared context run their own deploy step. A
        // KoalaException from that step becomes the failure message for the entry.
        if (component instanceof ContextKoalaComponent) {
          ContextKoalaComponent hc = (ContextKoalaComponent) component;
          try {
            hc.deploy(context);
          } catch (KoalaException exc) {
            return failureMessage(toBeSentIndexes.get(i), entry.label, exc.getMessage());
          }
        }
      }//activated ticket
    }
    // Reached only when every enabled entry has executed without returning a failure.
    return "SUCCESS";
  }

  /**
   * Returns the order itself or its nearest PrismOrder ancestor, or null when none is found.
   */
  private PrismOrder findPrismStrategy(Order o) {
    if (o == null) {
      return null;
    }

    if (o instanceof PrismOrder) {
      return (PrismOrder) o;
    }

    return findPrismStrategy(o.getParentOrder());
  }

  /**
   * Example: index 4, label "Fill Order" and suffix "refers to an unexisting OrderName." give
   * Instruction "5. Fill Order" refers to an unexisting OrderName.
   */
  private static String failureMessage(int indexInList, String entryLabel, String suffix) {
    return "Instruction \"" + (indexInList + 1) + ". " + entryLabel + "\" " + suffix;
  }

  /**
   * Lets the repainter thread leave its loop after its current one-second sleep.
   */
  public void dispose() {
    disposed = true;
  }

  /**
   * With no arguments, this opens an empty maker. Otherwise the first argument is read as an XML
   * file holding a KoalaRowSet, which is loaded before the player opens.
   */
  public static void main (String[] args) throws Exception
  {
    if (args.length == 0)
      KoalaPlayer.execute(new TicketPrismScenarioMaker());
    else {
      TicketPrismScenarioMaker ticket = new TicketPrismScenarioMaker();

      KoalaRowSet state = null;
      FileReader reader = new FileReader(args[0]);
      XStream xstream = new XStream(new DomDriver());
      // Deserialization starts from no allowed types and then allows only nulls, primitives,
      // arrays, String, numbers, collections, maps and types in the com.peltalor packages.
      xstream.addPermission(NoTypePermission.NONE);
      xstream.addPermission(NullPermission.NULL);
      xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
      xstream.addPermission(ArrayTypePermission.ARRAYS);
      xstream.allowTypes(new Class[] { String.class });
      xstream.allowTypeHierarchy(Number.class);
      xstream.allowTypeHierarchy(Collection.class);
      xstream.allowTypeHierarchy(Map.class);
      xstream.allowTypeHierarchy(Map.Entry.class);
      xstream.allowTypesByWildcard(new String[] { "com.peltalor.**" });

      // The cast requires the XML root to be a KoalaRowSet. loadState then rebuilds the list from
      // its arrays and instantiates each named component class.
      state = (KoalaRowSet) xstream.fromXML(reader);

      ticket.loadState(state);

      KoalaPlayer.execute(ticket);
    }
  }

  /**
   * get and set are the KoalaComponent state contract. cloneEntry and loadState copy other
   * components through the same pair, so this maker's list round-trips in the same way.
   */
  public Object get() {
    return buildState();
  }

  public void set(Object o) {
    loadState((KoalaRowSet) o);
  }
  
  


}
