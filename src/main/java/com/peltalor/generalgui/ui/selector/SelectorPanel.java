package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.Exchange;
import com.peltalor.api.ExchangeList;
import com.peltalor.api.Market;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.api.TradableComparator;
import com.peltalor.generalgui.jwt.GridBagUtils;
import com.peltalor.generalgui.ui.comp.lme.PromptSelectorPopup;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.selector.favourites.FavouritesTreeModel;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.tabbing.TabComponentHolder;
import com.peltalor.generalgui.ui.tabbing.TabbableComponent;
import com.peltalor.swingext.GradientPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.log4j.Logger;

/**
 * handles the tree/tab
 * uses the model
 */
public class SelectorPanel extends JPanel implements TabComponentHolder, DragGestureListener, DragSourceListener {
	
	protected static Logger logger = Logger.getLogger("com.peltalor.generalgui.ui.selector.TradableSelectorPanel");
	
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	public JTree tree;
	private TreeModel treeModel;
	private AbstractContextMenu tradableMenu = new TradableContextMenu();
	private AbstractContextMenu commodityMenu = new CommodityContextMenu();
	private AbstractContextMenu exchangeMenu = new ExchangeContextMenu();
	private AbstractContextMenu collectionMenu = new CollectionContextMenu();

	private static final String MENU_ACTION = "selectChild";

	private ActionMap actionMap;

	private JScrollPane scrollPane;
	private PromptSelectorPopup promptPopup;

	private boolean popupMode = false;

	private SelectorTreeModel.SelectorType selectorType;
	private String title;

	private DragGestureRecognizer dragRecognizer;
	
	public SelectorPanel(){
		this(false, SelectorTreeModel.SelectorType.ALL);
	}
	
	public SelectorPanel(boolean isPopupSelector, SelectorTreeModel.SelectorType selectorType, boolean... force){		
		this(new HashSet<Object>(), isPopupSelector, selectorType, force);
	}
	/**
	 * @param removedObjects a list of Objects to NOT add into the tree.
	 */
	public SelectorPanel(Set<Object> removedObjects, boolean isPopupSelector, SelectorTreeModel.SelectorType selectorType, boolean... force){
		super();
		// The session is read once here and shared by the tree model and the reference data
		// listener below.
		Session session = SessionContext.getSessionContext().getSession();
		this.popupMode = isPopupSelector;
		this.selectorType = selectorType;
		
		try{
			// Favourites selectors always get their own model. Other types reuse the per-session
			// model unless the first force flag is true, in which case a fresh SelectorTreeModel
			// is built.
			if (selectorType == SelectorTreeModel.SelectorType.FAVOURITES) {
				this.treeModel = new FavouritesTreeModel(removedObjects);
			}
			else {
				if (force != null && force.length > 0 && force[0])
					this.treeModel = new SelectorTreeModel(removedObjects, session, selectorType);
				else
					this.treeModel = SelectorTreeModel.getModelForSession(removedObjects, session, selectorType);
			}
			// init() must run before setupUi(), because setupUi installs actions, listeners and
			// the model on the tree that init creates.
			init();
			setupUi();
		}catch (Exception e) {
			logger.error("Unknown initialisation error: ", e);
		}
		dragRecognizer = (DragSource.getDefaultDragSource()).createDefaultDragGestureRecognizer(tree, DnDConstants.ACTION_COPY_OR_MOVE, this);
		//listen for changes of these settings and make sure the controller and model and UI might need to change as a result
		new RefDataSettingsChangeListener(session.getDataSource());
		title = bundle.getString("SelectorTabName");
	}
	
	private class RefDataSettingsChangeListener implements PropertyChangeListener{
		
		/**
		 * Only the commodity and month naming properties are watched, since those change the text
		 * shown on tree nodes.
		 */
		RefDataSettingsChangeListener(ExchangeList refMgr) {
			refMgr.addPropertyChangeListener("commodityNaming", this);
			refMgr.addPropertyChangeListener("monthNaming", this);
		}

		@Override
		public void propertyChange(PropertyChangeEvent event) {
			((SelectorTreeModel) treeModel).refresh();
			tree.setUI(new BasicTreeUI());
		}
		
	}
	
	
	/**
	 * Takes over the select-child and scroll-right actions on the tree so that a contract node can
	 * put up its context menu.
	 */
	void installRightButtonAction() {
		actionMap = tree.getActionMap();
		
		Action selectChildAction = actionMap.get(MENU_ACTION);
		Action newSelectChildAction = new RightButtonAction(selectChildAction);
		actionMap.put(MENU_ACTION, newSelectChildAction);
		actionMap.put("scrollRight", newSelectChildAction);
	}

	@Override
	public void loadState(Preferences selectionNode) throws BackingStoreException {
		//there is currently no state to load for the selector
	}

	@Override
	public void saveState(Preferences selectionNode) throws BackingStoreException {
		//nothing to save. see load state
	}
	


	/**
	 * sets up the components and their listeners and assigns to self. set in
	 * borderlayout locations.
	 */
	void buildComponents() {
		// A single click selects a row; a double click expands or collapses it.
		tree.setToggleClickCount(2);
		tree.addMouseMotionListener(new TradableSelectorMouseMotionListener());
		tree.addMouseListener(new TradableSelectorMouseListener());

		tree.setCellRenderer(new SelectorTreeCellRenderer(popupMode));
		
		//tree components
		scrollPane = new JScrollPane(tree);
		scrollPane.setOpaque(false);
		scrollPane.setViewportBorder(BorderFactory.createEmptyBorder(5, 5, 0, 0));
		scrollPane.getViewport().setOpaque(false);
		tree.setOpaque(false);
		GradientPanel treePane = new GradientPanel(new BorderLayout());
		treePane.setDirection(3);
		treePane.setCycles(1);
		treePane.add(scrollPane, BorderLayout.CENTER);

		//feedback components
		JLabel statusBar = new JLabel(" ");
		statusBar.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(0, 5, 5, 5), BorderFactory.createMatteBorder(1, 1, 1, 1, Color.gray)));
		JPanel bottomPanel = new JPanel(new BorderLayout());
		//search components (only in tabbed mode)
		if (!popupMode && selectorType == SelectorTreeModel.SelectorType.ALL) {
			SelectorSearchPanel searchPanel = new SelectorSearchPanel(popupMode, selectorType);
			searchPanel.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createEmptyBorder(2, 3, 2, 3),
					BorderFactory.createTitledBorder(
							BorderFactory.createLineBorder(Color.gray), bundle
									.getString("Search"))));
			bottomPanel.add(searchPanel,BorderLayout.CENTER);
			//listens to the search panel for events
			searchPanel.addPropertyChangeListener(new SearchPropertyChangeListener());
		}
		bottomPanel.add(statusBar,BorderLayout.SOUTH);
		add(bottomPanel, BorderLayout.SOUTH);
		//now actual tree. attach listener first (uses status bar)
		tree.addTreeSelectionListener(new TreeSelectionController(statusBar));
		JPanel treePaneBox = new JPanel(new GridBagLayout());
		treePaneBox.add(treePane,GridBagUtils.createConstraints(new Insets(5,5,5,5)));
		add(treePaneBox, BorderLayout.CENTER);
	}
	/**
	 * tells the tree (UI) to use the model
	 */
	void refreshTreeModel(){
		tree.setModel(treeModel);
	}
	/**
	 * completely reloads the model for the current session. searchTerms are used to filter into the model.
	 */
	private void reloadModel(String[] searchTerms){
		SelectorTreeModel model = (SelectorTreeModel) treeModel;
		//clean up
		SessionNode rootnode = (SessionNode) model.getRoot();
		rootnode.removeListeners();
		//tell model about search terms
		model.setSearchTerms(searchTerms);
		//make new root node with new terms in mind
		SessionNode newRoot = new SessionNode(SessionContext.getSessionContext().getSession());
		newRoot.attachTo(model);
		model.setRoot(newRoot);
		//expand the nodes which contain search terms
		expandInitialPaths(searchTerms);
		//done after expand
		model.setHighlighted(newRoot.isHighlighted());
	}
	/**
	 * expands the nodes matching the search terms.
	 * when filtered by tradable, all descendants are initialised and expanded;
	 * when filtered by commodity only, the root's children are expanded.
	 */
	private void expandInitialPaths(String[] searchTerms){
		final TreeNode root = (TreeNode) tree.getModel().getRoot();
		if (searchTerms[2].trim().length() > 0) {
			//filtered by tradable - init the child nodes, then expand them
			initChildNodes((AbstractPatsTreeNode) root);
			expandChildNodes((AbstractPatsTreeNode) root);
		}
		else if (searchTerms[1].trim().length() > 0) {
			//filtered by commodity - expand our immediate children
			Enumeration children = root.children();
			while (children.hasMoreElements()){
				AbstractPatsTreeNode child = (AbstractPatsTreeNode) children.nextElement();
				tree.expandPath(new TreePath(child.getPath()));
			}
		}
	}
	/**
	 * attempts to init all children and their chidren etc
	 */
	private void initChildNodes(AbstractPatsTreeNode root){
		Enumeration children = root.children();
		if (children == null)
			return;
		while (children.hasMoreElements()){
			AbstractPatsTreeNode child = (AbstractPatsTreeNode) children.nextElement();
			//need to init depending on the type of node
			if (child instanceof CollectionNode){//init() not load()
				((CollectionNode) child).init();
			}
			else if (child instanceof BaseParentTreeNode){
				((BaseParentTreeNode) child).onLoadChildren();
			}
			initChildNodes(child);
		}
	}
	/**
	 * attempts to expand all children and their chidren etc
	 */
	private void expandChildNodes(AbstractPatsTreeNode root){
		Enumeration children = root.children();
		if (children == null)
			return;
		while (children.hasMoreElements()){
			final AbstractPatsTreeNode child = (AbstractPatsTreeNode) children.nextElement();
	        SwingUtilities.invokeLater(new Runnable() {
	            @Override
	            public void run() {
	            	tree.expandPath(new TreePath(child.getPath()));
	            }
	        });
			expandChildNodes(child);
		}
	}
	
	void setupUi() throws Exception {
		this.setLayout(new BorderLayout());
		installRightButtonAction();
		buildComponents();
		tree.addTreeWillExpandListener(new TradableSelectorTreeWillExpandListener());
		refreshTreeModel();
		addComponentListener(new ComponentAdapter() {
            @Override
            public void componentHidden(ComponentEvent e) {
    			clearPromptPopup(true);
		    }
		});

	}
	
	@Override
	public void setFont(Font font){
		super.setFont(font);
		// The renderer always takes the configured default font, not the font passed in. The null
		// checks cover calls made before buildComponents has installed a renderer.
		if (tree != null && tree.getCellRenderer() != null)
			((SelectorTreeCellRenderer) tree.getCellRenderer()).setFont(GUISettings.getGeneralSettings().getFont());
	}

	/**
	 * initialise the tree and its drag gesture recogniser. must be
	 * called by any constructor
	 */
	protected void init(){
		try{
			tree = new JTree();
			tree.setRootVisible(false);
			//put a gesture recogniser on the tree for when to start a drag (for transferable data)
			dragRecognizer = (DragSource.getDefaultDragSource()).createDefaultDragGestureRecognizer(tree, DnDConstants.ACTION_COPY_OR_MOVE, this);
		} catch (Exception e) {
			logger.error("Unknown error: ",e);
		}
	}

	
	/**
	 * The menu's x position is clamped to the viewport width, so a wide row does not push the menu
	 * off screen. For example, a row at x 40 with width 300 in a 250-wide viewport puts the menu
	 * at x 250.
	 */
	private void showMenu(TreePath path, AbstractContextMenu contextMenu, List selected){
		Rectangle bounds = tree.getPathBounds(path);
		//show the menu over the row
		tree.invalidate();
		tree.revalidate();
		tree.repaint();
		contextMenu.setSelectionPath(path, selected);
		contextMenu.show(
				tree,
				Math.min((int) (bounds.getX() + bounds.getWidth()),scrollPane.getViewport().getWidth()),
				(int) bounds.getY());
	}
	
	private void showContextMenu(TreePath path) {
		// Context menus are suppressed entirely in popup mode.
		if (!popupMode) {
			TreeNode node = (TreeNode) path.getLastPathComponent();
			// Any leaf gets the tradable menu, whatever its node type. Branch nodes choose a menu
			// by type, and types not listed get no menu.
			if (node.isLeaf()) {
				Rectangle bounds = tree.getPathBounds(path);
				//show the menu over the row
				tree.invalidate();
				tree.revalidate();
				tree.repaint();
				tradableMenu.setSelection(getSelectedTradables());
				tradableMenu.show(
					tree,
					Math.min((int) (bounds.getX() + bounds.getWidth()),scrollPane.getViewport().getWidth()),
					(int) bounds.getY());
			}
			else if (node instanceof CommodityNode || node instanceof TPCommodityNode){
				showMenu(path, commodityMenu, getSelectedCommodities());
			}
			else if (node instanceof ExchangeNode || node instanceof TPExchangeNode){
				showMenu(path, exchangeMenu, getSelectedExchanges());
			}
			else if (node instanceof FuturesCollectionNode || node instanceof StrategiesNode || node instanceof DeliveryMonthsNode || node instanceof DailyPromptsNode
					|| node instanceof TPFuturesNode || node instanceof TPOptionsNode){
				showMenu(path, collectionMenu, getSelectedCollections());
			}
		}
	}
	
	/*
	 * On a right click, selects the clicked path (adding to the selection when
	 * shift or control is held) and shows the context menu for it.
	 */
	public void handleMouseClick(MouseEvent e) {
		if (e.getButton() == MouseEvent.BUTTON3) {
			Point point = new Point(e.getX(), e.getY());
			TreePath path = tree.getPathForLocation(point.x, point.y);
			if (path != null) {
				TreeSelectionModel model = tree.getSelectionModel();
				// With shift or control held, the clicked path is added to the current selection.
				// Otherwise it replaces the current selection.
				if (e.isShiftDown() || e.isControlDown()) {
					//leave selection alone
				}
				else {
					model.clearSelection();
				}
				model.addSelectionPath(path);
				showContextMenu(path);
			}
		}
	}
	
	/**
	 * Only a left press on or right of a node's carry month area marks that row as pressed. Any
	 * other left press clears an earlier pressed state.
	 */
	public void handleMousePressed(MouseEvent e) {
		
		if (e.getButton() != MouseEvent.BUTTON1) {
			return;
		}
		Point paintStartMousePos = new Point(e.getX(), e.getY());
		TreePath recentPath = tree.getPathForLocation(paintStartMousePos.x, paintStartMousePos.y);
		TreeCellRenderer renderer = tree.getCellRenderer();
		if (!(renderer instanceof SelectorTreeCellRenderer)) {
			return;
		}
		SelectorTreeCellRenderer tctr = (SelectorTreeCellRenderer) renderer;
		if (recentPath != null) {
			Object comp = recentPath.getLastPathComponent();
			if (comp instanceof BaseParentTreeNode) {
				BaseParentTreeNode node = (BaseParentTreeNode) comp;
				//see if we clicked on a carry month rectangle
				Rectangle carryRect = tctr.getCarryBounds(node);
				if (carryRect != null) {
					if (e.getX() >= carryRect.x) {
						int xTreeRow = tree.getRowForPath(recentPath);
						tctr.setPressed(xTreeRow, true);
						tree.repaint();
						return;
					}
				}
			}
		}
		if (tctr.isPressed()) {
			tctr.setPressed(-1, false);
			tree.repaint();
		}
	}
	
	public void handleMouseExited(MouseEvent e) {
		TreeCellRenderer renderer = tree.getCellRenderer();
		if (!(renderer instanceof SelectorTreeCellRenderer)) {
			return;
		}
		
		SelectorTreeCellRenderer tctr = (SelectorTreeCellRenderer) renderer;
		if (tctr.isRollover()) {
			tctr.setRollover(-1, false);
			tree.repaint();
		}
	}
	
	/**
	 * Rollover is shown only while the pointer is within the carry area's horizontal span. It is
	 * not shown on a row that is already pressed.
	 */
	public void handleMouseMoved(MouseEvent e) {
		Point paintStartMousePos = new Point(e.getX(), e.getY());
		TreePath recentPath = tree.getPathForLocation(paintStartMousePos.x, paintStartMousePos.y);
		TreeCellRenderer renderer = tree.getCellRenderer();
		if (!(renderer instanceof SelectorTreeCellRenderer)) {
			return;
		}
		
		SelectorTreeCellRenderer tctr = (SelectorTreeCellRenderer) renderer;
		if (recentPath != null) {
			Object comp = recentPath.getLastPathComponent();
			if (comp instanceof BaseParentTreeNode) {
				BaseParentTreeNode node = (BaseParentTreeNode) comp;
				//see if we are over a carry month rectangle
				Rectangle carryRect = tctr.getCarryBounds(node);
				if (carryRect != null) {
					if (e.getX() >= carryRect.x && e.getX() <= (carryRect.x + carryRect.width)) {
						int xTreeRow = tree.getRowForPath(recentPath);
						if (!tctr.isPressedRow(xTreeRow)) {
							tctr.setRollover(xTreeRow, true);
							tree.repaint();
						}
						return;
					}
				}
			}
		}
		if (tctr.isRollover()) {
			tctr.setRollover(-1, false);
			tree.repaint();
		}
	}
	
	/**
	 * The prompt popup opens only if a press on the carry area is followed by a release on it. Any
	 * earlier popup is hidden first, so that only one is open at a time.
	 */
	public void handleMouseReleased(MouseEvent e) {
		
		if (e.getButton() != MouseEvent.BUTTON1) {
			return;
		}
	
		Point paintStartMousePos = new Point(e.getX(), e.getY());
		TreePath recentPath = tree.getPathForLocation(paintStartMousePos.x, paintStartMousePos.y);
		TreeCellRenderer renderer = tree.getCellRenderer();
		if (!(renderer instanceof SelectorTreeCellRenderer)) {
			return;
		}
		SelectorTreeCellRenderer tctr = (SelectorTreeCellRenderer) renderer;
		if (recentPath != null) {
			Object comp = recentPath.getLastPathComponent();
			if (comp instanceof BaseParentTreeNode) {
				BaseParentTreeNode node = (BaseParentTreeNode) comp;
				//see if we clicked on a carry month rectangle
				Rectangle carryRect = tctr.getCarryBounds(node);
				if (carryRect != null) {
					if (tctr.isPressed() && e.getX() >= carryRect.x) {
						Rectangle treeBounds = tree.getPathBounds(recentPath);
						PromptSelectorPopup eomSel = new PromptSelectorPopup(scrollPane, node.getCommodity());
						if (promptPopup != null) {
							promptPopup.hidePopup();
						}
						promptPopup = eomSel;
						Point treePoint = tree.getLocation();
						Point viewPortPoint = scrollPane.getParent().getLocation();
						// The popup is positioned just right of the carry area and level with the
						// row. The tree's location and the viewport parent's location are added to
						// the row position, so the point is in the coordinates the popup is shown
						// in.
						eomSel.show(new Point(carryRect.x + carryRect.width + viewPortPoint.x, (int) treeBounds.getY() + treePoint.y + viewPortPoint.y), PromptSelectorPopup.Position.BELOW);
					}
				}
			}
		}
		if (tctr.isPressed() || promptPopup != null) {
			tctr.setPressed(-1, false);
			tree.repaint();
		}
	}
	
	
	/**
	 * When a node has no children yet, it is loaded and this expansion is vetoed. A node with
	 * exactly one child is never expanded by the user.
	 */
	public void handleTreeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {
		Object ob = event.getPath().getLastPathComponent();
		if (ob instanceof PatsTreeNode) {
			PatsTreeNode node = (PatsTreeNode) ob;
			if (node.count() == 0) {
				node.load();
				throw new ExpandVetoException(event);
			}
			else if (node.count() == 1) {
				throw new ExpandVetoException(event);
			}
		}
		
	}
	
	class TradableSelectorTreeWillExpandListener implements TreeWillExpandListener {
		
		@Override
		public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {
			handleTreeWillExpand(event);
		}
		
		@Override
		public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
			//we want to allow collapsing
		}
	}
	
	class TradableSelectorMouseListener extends MouseAdapter {
		
		@Override
		public void mouseClicked(MouseEvent e) {
			handleMouseClick(e);
		}
		
		@Override
		public void mousePressed(MouseEvent e) {
			handleMousePressed(e);
		}
		
		@Override
		public void mouseExited(MouseEvent e) {
			handleMouseExited(e);
		}
		
		@Override
		public void mouseReleased(MouseEvent e) {
			handleMouseReleased(e);
		}
	}
	

	
	class TradableSelectorMouseMotionListener extends MouseMotionAdapter {
		@Override
		public void mouseMoved(MouseEvent e) {
			handleMouseMoved(e);
		}
	}
	

	
	public JTree getTree() {
		return tree;
	}
	
	public DragGestureRecognizer getDragGestureRecognizer() {
		return dragRecognizer;
	}
	
	/**
	 * Returns null rather than an empty list when no tradable nodes are selected. Non-tradable
	 * selected nodes are ignored.
	 */
	public ArrayList<Tradable> getSelectedTradables() {
		TreePath[] paths = tree.getSelectionPaths();
		if (paths == null) {
			return null;
		}
		ArrayList<Tradable> tradables = new ArrayList<Tradable>();
		for (int i = 0; i < paths.length; i++) {
			Object comp = paths[i].getLastPathComponent();
			if (comp instanceof TradableTreeNode) {
				TradableTreeNode node = (TradableTreeNode) comp;
				tradables.add(node.getTradable());
			}
		}
		// Callers must check for null. An empty selection never yields an empty list.
		return tradables.size() > 0 ? tradables : null;
	}
	
	public List<Market> getSelectedCommodities() {
		TreePath[] paths = tree.getSelectionPaths();
		if (paths == null) {
			return null;
		}
		ArrayList<Market> marketList = new ArrayList<Market>();
		for (int i = 0; i < paths.length; i++) {
			Object comp = paths[i].getLastPathComponent();
			if (comp instanceof CommodityNode) {
				CommodityNode node = (CommodityNode) comp;
				marketList.add(node.getCommodity());
			}
			else if (comp instanceof TPCommodityNode){
				TPCommodityNode node = (TPCommodityNode) comp;
				marketList.add(node.getCommodity());
			}
		}
		return marketList.size() > 0 ? marketList : null;
	}
	
	private List<Exchange> getSelectedExchanges() {
		TreePath[] paths = tree.getSelectionPaths();
		if (paths == null) {
			return null;
		}
		ArrayList<Exchange> exchangeList = new ArrayList<Exchange>();
		for (int i = 0; i < paths.length; i++) {
			Object comp = paths[i].getLastPathComponent();
			if (comp instanceof ExchangeNode) {
				ExchangeNode node = (ExchangeNode) comp;
				exchangeList.add(node.getExchange());
			}
			else if (comp instanceof TPExchangeNode){
				TPExchangeNode node = (TPExchangeNode) comp;
				exchangeList.add(node.getExchange());
			}
		}
		return exchangeList.size() > 0 ? exchangeList : null;
	}
	
	/**
	 * called when the context menu is shown on a collection node type.
	 * @return the commodities of the selected collection nodes, or null if there are none
	 */
	private List<Market> getSelectedCollections() {
		TreePath[] paths = tree.getSelectionPaths();
		if (paths == null) {
			return null;
		}
		ArrayList<Market> marketList = new ArrayList<Market>();
		for (int i = 0; i < paths.length; i++) {
			Object comp = paths[i].getLastPathComponent();
			if (comp instanceof CollectionNode) {
				CollectionNode node = (CollectionNode) comp;
				marketList.add(node.getCommodity());
			}
			else if (comp instanceof StrategiesNode) {
				StrategiesNode node = (StrategiesNode) comp;
				marketList.add(node.getCommodity());
			}
			else if (comp instanceof DeliveryMonthsNode) {
				DeliveryMonthsNode node = (DeliveryMonthsNode) comp;
				marketList.add(node.getCommodity());
			}
			else if (comp instanceof DailyPromptsNode) {
				DailyPromptsNode node = (DailyPromptsNode) comp;
				marketList.add(node.getCommodity());
			}
		}
		return marketList.size() > 0 ? marketList : null;
	}
	
	public boolean clearPromptPopup(boolean promtHidePopup) {
		promptPopup = null;
		return true;
	}
	
	
	/**
	 * 
	 * This overrides the select-child and scroll-right actions on the tree so that
	 * on a contract node the context menu is shown instead
	 *
	 */
	private class RightButtonAction extends AbstractAction {
		/*
		 * This is the replaced tree action
		 */
		private Action originalAction = null;
		/**
		 * oAction may be null, in which case keystrokes that do not reach a contract do nothing.
		 */
		public RightButtonAction(Action oAction) {
			originalAction = oAction;
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			TreePath[] paths = tree.getSelectionPaths();
			/*
			 * This checks whether a contract node is selected.
			 */
			if (paths != null && paths.length > 0 && paths[0].getLastPathComponent() instanceof TradableTreeNode) {
				showContextMenu(paths[0]);
			}
			else {
				/*
				 * The original stuff is carried out
				 */
				if(originalAction != null) {
					originalAction.actionPerformed(e);
				}
			}
		}
	}
	/**
	 * listens to changes to the status of the tree and updates the status bar (number selected leaves)
	 */
	private class TreeSelectionController implements TreeSelectionListener {
		
		private final JLabel lblStatusBar;
		
		/**
		 * @param lblStatusBar a label on which to report status messages about the tree (eg number selected)
		 */
		TreeSelectionController(JLabel lblStatusBar){
			this.lblStatusBar = lblStatusBar;
		}
		@Override
		public void valueChanged(TreeSelectionEvent tse) {
			JTree tree = (JTree) tse.getSource();
			int selected = 0;
			TreePath[] paths = tree.getSelectionPaths();
			if (paths == null){
				paths = new TreePath[0];
			}
			// Remove items from the paths that are descendants of other paths to avoid overcounting
			for (int i=0; i < paths.length; i++) {
				if (paths[i] != null) {
					for (int j=0; j < paths.length; j++) {
						if (i != j) {
							if (paths[i].isDescendant(paths[j])) {
								paths[j] = null;			// Null out the descendant!
							}
						}
					}
				}
			}
			// Now go through the list summing as accurate a figure as is possible.
			for (int i=0; i < paths.length; i++) {
				if (paths[i] != null) {
					TreeNode node = (TreeNode) paths[i].getLastPathComponent();
					// Special case for Exchanges
					if (node instanceof AbstractExchangeNode) {
						AbstractExchangeNode exchNode = (AbstractExchangeNode) node;
						selected = selected + exchNode.getTradableCount(exchNode.getExchange(), selectorType);
					}
					else {
						selected = selected + countLeaves(node);
					}
				}
			}
			// Now report to the user the entry result.
			lblStatusBar.setText(" " + MessageFormat.format(bundle.getString("SelectorSelectedText"),
					Integer.valueOf(selected)));
		}
		
		/**
		 * Counts only nodes that are currently in the model. For example, a parent whose two
		 * children hold 3 and 4 leaves gives 7, and an unloaded parent with no children counts as
		 * one leaf.
		 */
		private int countLeaves(TreeNode parentNode) {
			if (parentNode.isLeaf()) {
				return 1;
			}
			int sum = 0;
			final int nChild = parentNode.getChildCount();
			for (int i=0; i < nChild; i++) {
				sum = sum + countLeaves(parentNode.getChildAt(i));
			}
			return sum;
		}
	}

	/**
	 * listens to the search panel for messages to update the model/tree
	 */
	private class SearchPropertyChangeListener implements PropertyChangeListener{
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
	        String propertyName = evt.getPropertyName();
	        // Both a search and a clear rebuild the model. The new value must be the terms array
	        // that reloadModel expects.
	        if ("searchContents".equalsIgnoreCase(propertyName)
	            || "clearContents".equalsIgnoreCase(propertyName)) {
	            String[] terms = (String[]) evt.getNewValue();
	            //refilter the whole model (tree)
	            reloadModel(terms);
	        }
		}
	}

	//DragSourceListener implementation of tree (selector)
	@Override
	public void dragEnter(DragSourceDragEvent dragSourceDragEvent) {
		
	}
	
	@Override
	public void dragOver(DragSourceDragEvent dragSourceDragEvent) {
	}
	
	@Override
	public void dropActionChanged(DragSourceDragEvent dragSourceDragEvent) {
	}
	
	@Override
	public void dragExit(DragSourceEvent dragSourceEvent) {
	}
	
	@Override
	public void dragDropEnd(DragSourceDropEvent dragSourceDropEvent) {
		TreeCellRenderer renderer = tree.getCellRenderer();
		if (!(renderer instanceof SelectorTreeCellRenderer)) {
			return;
		}
		SelectorTreeCellRenderer tctr = (SelectorTreeCellRenderer) renderer;
		if (tctr.isPressed()) {
			tctr.setPressed(-1, false);
			tree.repaint();
		}
		if (tctr.isRollover()) {
			tctr.setRollover(-1, false);
			tree.repaint();
		}
	}
	
	@Override
	public void dragGestureRecognized(DragGestureEvent dge) {
		TreePath[] paths = tree.getSelectionPaths();
		if (paths == null || paths.length == 0) {
			return;
		}
		boolean commok = false;
		boolean tradok = false;
		TradableListTransferable trans = new TradableListTransferable();
		// Group nodes add their tradables first; the selected tradable
		// nodes are sorted and added at the end
		List<TradableTreeNode> nodes = new ArrayList<TradableTreeNode>();
		for (int i=0; i < paths.length; i++) {
			Object comp = paths[i].getLastPathComponent();
			if (comp instanceof TradableTreeNode) {
				nodes.add((TradableTreeNode) comp);
				commok = true;
			}
			else if (comp instanceof PatsTreeNode) {
				PatsTreeNode pn = (PatsTreeNode) comp;
				pn.importTradables(trans);
				tradok = true;
			}
		}
		if (commok){
			sortNodes(nodes);
			for (TradableTreeNode node : nodes){
				node.importTradables(trans);
				tradok = true;
			}
		}
		
		try {
			// A drag starts only if at least one selected node contributed tradables. Otherwise it
			// is logged and dropped.
			if (tradok) {
				dge.startDrag(null, trans, this);
			}
			else {
				logger.info("drag without transferable");
			}
		} catch (InvalidDnDOperationException idoe) {
			logger.info("Couldn't instantiate drag action");
		}
	}
	/**
	 * puts the tradableTreeNodes in order, comparing their tradables
	 */
	private void sortNodes(List<TradableTreeNode> nodes) {
		final TradableComparator tradableComparator = new TradableComparator();
		Collections.sort(nodes, new Comparator<TradableTreeNode>(){
			@Override
			public int compare(TradableTreeNode o1, TradableTreeNode o2) {
				Tradable t1 = o1.getTradable();
				Tradable t2 = o2.getTradable();
				return tradableComparator.compare2(t1, t2);
			}
		});
	}
	
	/**
	 * This is the object currently selected inside the tree, This will be a
	 * contract or a list of contracts
	 * 
	 * @return the single selected tradable, a list of them, or null if none is selected
	 */
	public Object getSelectedObject() {
		ArrayList<Tradable> selected = getSelectedTradables();
		if (selected == null) {
			return null;
		}
		return selected.size() == 1 ? selected.get(0) : selected;
	}
	/**
	 * required by the TabComponentHolder interface so the mainframe can manage jobs related to this panel.
	 * do nothing for now
	 */
	@Override
	public void dispose() {
		
	}
	@Override
	public JComponent getContentComponent() {
		return this;
	}

	@Override
	public String getName() {
		return title;
	}

	@Override
	public TabbableComponent.TabEventListener getTabEventListener(){
		return null;
	}

	@Override
	public void setActions(Action[] actions) {
		//not supported
		
	}
	@Override
	public void setName(String name) {
		super.setName(name);
		
	}
}
