package com.peltalor.swingext.desktop;

import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.ImageLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * This class provides an hierarchical view of the DesktopController contents
 * in order to provide access to non active desktop's contents.
 */
public class DesktopView extends JComponent implements DesktopListListener, DesktopStateListener, TreeSelectionListener {

	/** The resources */
	private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.peltalor.swingext.desktop.desktop_resources");

	/** The desktop icon. */
	private static Icon desktopIcon;

	/** The window icon. */
	private static Icon windowIcon;

	/* Set icons */
	static {
		desktopIcon = ImageLoader.loadImageFromBundle(resourceBundle, "Desktop_image");
		windowIcon = ImageLoader.loadImageFromBundle(resourceBundle, "Window_image");
	}

	/** Our custom icon configured renderer. */
	private static ExtendedTreeCellRenderer renderer = new ExtendedTreeCellRenderer();

	/* Set up the custom renderer */
	static {
		renderer.setLeafIcon(windowIcon);
		renderer.setOpenIcon(desktopIcon);
		renderer.setClosedIcon(desktopIcon);
	}

	/** The scroll pane. */
	private JScrollPane scrollPane;

	/** The tree. */
	private JTree tree;

	/** The root node. */
	private DefaultMutableTreeNode rootNode;

	/** The tree model. */
	private DefaultTreeModel treeModel;

	/** The root path. */
	private TreePath rootPath;

	/** The expanded path. */
	private TreePath expandedPath;

	/** The controller. */
	private DesktopController controller;

	/** The selection foreground. */
	private Color selectionForeground;

	/** The selection background. */
	private Color selectionBackground;

	/** The desktop menu. */
	private JPopupMenu desktopMenu;

	/** The window menu. */
	private JPopupMenu windowMenu;

	/** The reordering flag. */
	private boolean reordering;

	/** The instance. */
	private static DesktopView instance;

	/**
	 * Constructor.
	 *
	 * @param controller The controller.
	 */
	public DesktopView(
			DesktopController controller) {

		this.controller = controller;

		// Create the basic tree
		rootNode = new DefaultMutableTreeNode();
		// With asksAllowsChildren set to true, a desktop with no windows still shows as a folder,
		// because only window nodes turn off allowsChildren.
		treeModel = new DefaultTreeModel(rootNode, true);
		tree = new JTree(treeModel);
		tree.setRootVisible(false);
		tree.setShowsRootHandles(false);
		// This is a cached path to the hidden root. Desktop selection paths are built by adding a
		// child to it.
		rootPath = new TreePath(rootNode);

		tree.setCellRenderer(renderer);

		scrollPane = new JScrollPane(tree);
		setLayout(new BorderLayout());
		add(scrollPane, "Center");

		// Put any pre-existing desktops and associated windows in the tree
		Iterator desktopIterator = controller.desktopIterator();
		while (desktopIterator.hasNext()) {
            BaseDesktop desktop = (BaseDesktop) desktopIterator.next();
			addDesktop(desktop);
		}

		// Add a listener so we can display the required contents
		TreeSelectionModel selectionModel = tree.getSelectionModel();
		selectionModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		selectionModel.addTreeSelectionListener(this);

		// Automatically scroll the tree
		tree.setScrollsOnExpand(true);

		// Add a state listener
		controller.addStateListener(this);

		// Now the active item
		selectDesktop(controller.getActiveDesktop());

		// Put in the popups
		if (controller.isAlwaysOnTop()) {
			buildCompactPopup();
		} else {
			buildDesktopPopup();
			buildWindowPopup();
		}

		// Finally do the listeners; popups depend on the picked entity
		tree.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent evt) {
				// Every press, including a popup trigger, restores and unlocks the window under
				// the pointer before any popup is shown.
				activateWindowAt(evt.getPoint());
				// The popup trigger is checked on press, release and click because platforms
				// report it on different events.
				if (evt.isPopupTrigger()) {
					showPopupAt(evt.getPoint());
				}
			}
			@Override
			public void mouseReleased(MouseEvent evt) {
				if (evt.isPopupTrigger()) {
					showPopupAt(evt.getPoint());
				}
			}
			@Override
			public void mouseClicked(MouseEvent evt) {
				if (evt.isPopupTrigger()) {
					showPopupAt(evt.getPoint());
				}
			}
		});

		// Allow the window order to be changed
		tree.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {

				// Up and down are flags (1 or 0), and both need Ctrl held. The handler runs on key
				// release, so it acts after the tree's own Ctrl+arrow handling has already moved
				// the lead selection.
				int upKey = (e.getKeyCode() == KeyEvent.VK_UP && e.isControlDown() ? 1 : 0);
				int downKey = (e.getKeyCode() == KeyEvent.VK_DOWN && e.isControlDown() ? 1 : 0);

				// Get the corresponding nodes
				JTree tree = (JTree) e.getSource();
				TreePath path = tree.getSelectionPath();
				if (path == null) {
					return;
				}
				DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) path.getLastPathComponent();
				// A selection always has a parent path because the root is hidden and only desktop
				// or window nodes can be selected. A desktop's parent is the root, whose user
				// object is null.
				DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) path.getParentPath().getLastPathComponent();

				DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
				int index = model.getIndexOfChild(parentNode, selectedNode);
				// The index is looked up in the model and then read back from the parent, so
				// activeNode is the selected node itself and index is its position among its
				// siblings.
				DefaultMutableTreeNode activeNode = (DefaultMutableTreeNode) parentNode.getChildAt(index);

				// Get the ManagedWindow being moved and handle the move
				if (activeNode.getUserObject() instanceof ManagedWindow) {

					int iconCount = parentNode.getChildCount();
					// This cast is reached only for window nodes, whose parent always holds a
					// BaseDesktop. The null check keeps the list reorder skipped if the parent has
					// no user object.
					BaseDesktop desktop = (BaseDesktop) parentNode.getUserObject();
					ArrayList windows = (desktop != null ? desktop.getWindowList() : null);
					DefaultMutableTreeNode newNode = null;
					ManagedWindow window = null;

					// Any move that does not start from the last sibling clears the reordering
					// flag, so the block at the end of the list is lifted once the selection
					// leaves the end.
					if (index + 1 != iconCount) {
						setReordering(false);
					}

					if (index >= 0 && upKey == 1) {
						// Ctrl+Up takes the next sibling and Ctrl+Down the previous one. The
						// sibling is reinserted at the moved node's old index, so the two nodes
						// swap places.
						newNode = activeNode.getNextSibling();
					}
					if (index >= 0 && downKey == 1) {
						newNode = activeNode.getPreviousSibling();
					}
					// When the selected node is the last one and a move was just made, the
					// reordering flag blocks further moves until the selection leaves the end.
					// This stops the node from cycling around.
					if (newNode != null &&
							newNode != activeNode &&
							!isReordering() && (upKey == 1 || downKey == 1)) {

						window = (ManagedWindow) newNode.getUserObject();
						// insertNodeInto first detaches newNode from the same parent and then
						// inserts it at the index. If newNode was before index, this shifts
						// positions by one.
						model.insertNodeInto(newNode, parentNode, index);

						// Reload the tree as the paths have changed
						model.reload();
						tree.setSelectionPath(new TreePath(model.getPathToRoot(newNode)));

						// Mark reordering when the move reached the end of the list
						if (index + 1 == iconCount) {
							// Example: with 3 windows, index 2 gives index + 1 == iconCount, so
							// the move out of the last slot sets the flag.
							setReordering(true);
						}

						// The desktop's window list is kept in the same order as the tree nodes.
						// The window is added back only if it was really in the list, so a window
						// missing from the list is never inserted.
						if (index >= 0 && windows != null && windows.remove(window)) {
							windows.add(index, window);
						}
					}
				}
			}
		});
	}

	/* (non-javadoc)
	 * Getter for  the reordering flag.
	 *
	 * @return The reordering flag.
	 */
	public boolean isReordering() {
		return reordering;
	}

	/* (non-javadoc)
	 * Setter for  the reordering flag.
	 *
	 * @param reordering The reordering flag.
	 */
	public void setReordering(boolean reordering) {
		this.reordering = reordering;
	}

	/**
	 * Creates a new view and stores it as the instance.
	 *
	 * @param controller The controller.
	 * @return The new view.
	 */
	public static synchronized DesktopView create(DesktopController controller) {
		// Each call replaces the stored instance with a new view. Earlier views stay registered as
		// listeners on the controller and desktops.
		instance = new DesktopView(controller);
		return instance;
	}

	/**
	 * Set the opaque flag.
	 *
	 * @param cond The opaque flag.
	 */
	@Override
	public void setOpaque(boolean cond) {
		super.setOpaque(cond);
		tree.setOpaque(cond);
		scrollPane.setOpaque(cond);
		scrollPane.getViewport().setOpaque(cond);
		// The border is removed whenever this is called, whatever the flag, so a transparent view
		// shows no frame.
		scrollPane.setBorder(BorderFactory.createEmptyBorder());
	}

	/**
	 * Set the foreground.
	 *
	 * @param color The color.
	 */
	@Override
	public void setForeground(Color color) {
		tree.setForeground(color);
	}

	/**
	 * Get the foreground.
	 *
	 * @return The foreground color.
	 */
	@Override
	public Color getForeground() {
		return tree.getForeground();
	}

	/**
	 * Set the background.
	 *
	 * @param color The color.
	 */
	@Override
	public void setBackground(Color color) {
		tree.setBackground(color);
	}

	/**
	 * Get the background.
	 *
	 * @return The background color.
	 */
	@Override
	public Color getBackground() {
		return tree.getBackground();
	}

	/**
	 * Setter for  the selectionForeground.
	 *
	 * @param selectionForeground The selectionForeground.
	 */
	public void setSelectionForeground(Color selectionForeground) {
		this.selectionForeground = selectionForeground;
	}

	/**
	 * Getter for  the selectionForeground.
	 *
	 * @return The selectionForeground.
	 */
	public Color getSelectionForeground() {
		return selectionForeground;
	}

	/**
	 * Setter for  the selectionBackground.
	 *
	 * @param selectionBackground The selectionBackground.
	 */
	public void setSelectionBackground(Color selectionBackground) {
		this.selectionBackground = selectionBackground;
	}

	/**
	 * Getter for  the selectionBackground.
	 *
	 * @return The selectionBackground.
	 */
	public Color getSelectionBackground() {
		return selectionBackground;
	}

	/**
	 * Set the font.
	 *
	 * @param font The font.
	 */
	@Override
	public void setFont(Font font) {
		tree.setFont(font);
	}

	/**
	 * Get the font.
	 *
	 * @return The font.
	 */
	@Override
	public Font getFont() {
		return tree.getFont();
	}

	/**
	 * Handle the addition of a desktop to the tree.
	 *
	 * @param desktop The desktop.
	 */
	private void addDesktop(
			BaseDesktop desktop) {

		DefaultMutableTreeNode desktopNode = new DefaultMutableTreeNode(desktop);
		// Desktops are added in iteration or event order, always at the end of the root's
		// children.
		treeModel.insertNodeInto(desktopNode, rootNode, rootNode.getChildCount());

		Iterator iterator = desktop.windowIterator();
		while (iterator.hasNext()) {
			addWindow((ManagedWindow) iterator.next(), desktop);
		}
		// The listener is added after the existing windows are inserted, so each window gets a
		// node only once.
		desktop.addDesktopListener(this);
	}

	/**
	 * Handle the removal of a desktop from the tree.
	 *
	 * @param desktop The desktop.
	 */
	private void removeDesktop(
			BaseDesktop desktop) {

		DefaultMutableTreeNode desktopNode = findDesktopNode(desktop);
		if (desktopNode != null) {
			treeModel.removeNodeFromParent(desktopNode);
		}
		// The listener is removed even when no node was found, so a desktop that was never shown
		// is still detached.
		desktop.removeDesktopListener(this);
	}

	/**
	 * Handle the activation of a desktop in the tree.
	 *
	 * @param desktop The desktop.
	 */
	private void selectDesktop(
			BaseDesktop desktop) {
		DefaultMutableTreeNode desktopNode = findDesktopNode(desktop);
		if (desktopNode != null) {
			TreePath path = rootPath.pathByAddingChild(desktopNode);
			tree.setSelectionPath(path);
			tree.expandPath(path);
		}
	}

	/**
	 * Handle the addition of a top-level window to the tree.
	 *
	 * @param window The managed window.
	 * @param desktop The desktop.
	 */
	private void addWindow(
			ManagedWindow window,
			BaseDesktop desktop) {

		// Only windows that are focusable get a node. removeWindow applies the same test so
		// that adds and removes stay paired.
		if (window.isFocusable()) {
			DefaultMutableTreeNode desktopNode = findDesktopNode(desktop);
			if (desktopNode != null) {
				DefaultMutableTreeNode windowNode = new DefaultMutableTreeNode(window);
				// Window nodes are leaves, so the renderer shows the leaf icon for them.
				windowNode.setAllowsChildren(false);
				treeModel.insertNodeInto(windowNode, desktopNode, desktopNode.getChildCount());
			}
		}
	}

	/**
	 * Handle the removal of a top-level window to the tree.
	 *
	 * @param window The managed window.
	 * @param desktop The desktop.
	 */
	private void removeWindow(
			ManagedWindow window,
			BaseDesktop desktop) {

		if (window.isFocusable()) {
			DefaultMutableTreeNode windowNode = findWindowNode(window, desktop);
			if (windowNode != null) {
				treeModel.removeNodeFromParent(windowNode);
			}
		}
	}

	/**
	 * Handle the DesktopListEvents.
	 *
	 * @param evt The event.
	 */
	@Override
	public void stateChanged(DesktopListEvent evt) {
		BaseDesktop desktop = evt.getDesktop();
		switch (evt.getType()) {
		case DesktopListEvent.DESKTOP_ACTIVATED: // desktop activated
			selectDesktop(desktop);
			break;
		case DesktopListEvent.DESKTOP_ADDED: // desktop added
			addDesktop(desktop);
			break;
		case DesktopListEvent.DESKTOP_REMOVED: // desktop removed
			removeDesktop(desktop);
			break;
		}
	}

	/**
	 * Handle DesktopStateEvents.
	 *
	 * @param event The event.
	 */
	@Override
	public void stateChanged(DesktopStateEvent event) {

		BaseDesktop source = (BaseDesktop) event.getSource();
		DefaultMutableTreeNode node = null;

		switch (event.getType()) {
		case DesktopStateEvent.DESKTOP_NAME_CHANGED: // desktop changed
			node = findDesktopNode(source);
			if (node != null) {
				treeModel.nodeChanged(node);
			}
			break;
		case DesktopStateEvent.WINDOW_ADDED: // window added
			addWindow((ManagedWindow) event.getValue(), source);
			break;
		case DesktopStateEvent.WINDOW_REMOVED: // window removed
			removeWindow((ManagedWindow) event.getValue(), source);
			break;
		case DesktopStateEvent.WINDOW_NAME_CHANGED: // window changed
			node = findWindowNode((ManagedWindow) event.getValue(), source);
			if (node != null) {
				treeModel.nodeChanged(node);
			}
			break;
		case DesktopStateEvent.WINDOW_SELECTED: // window activated
			// Window activation on an inactive desktop is ignored, so the selection never jumps to
			// a desktop that is not shown.
			if (source == controller.getActiveDesktop()) {
				node = findWindowNode((ManagedWindow) event.getValue(), source);
				if (node != null) {
					// The path is built by hand as root, desktop, window. This is valid only
					// because windows sit exactly two levels below the root.
					Object[] path = { rootNode, node.getParent(), node };
					tree.setSelectionPath(new TreePath(path));
				}
			}
			break;
		}
	}

	/**
	 * Handle TreeSelectionEvents.
	 *
	 * @param evt The event.
	 */
	@Override
	public void valueChanged(TreeSelectionEvent evt) {
		TreePath path = tree.getSelectionPath();
		if (path != null) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
			Object object = node.getUserObject();
			if (object instanceof BaseDesktop) {
				// Only one desktop stays expanded. The previously expanded desktop is collapsed
				// before the new one opens.
				if (expandedPath != null) {
					tree.collapsePath(expandedPath);
				}
				tree.expandPath(path);
				// Selecting a desktop sets it as active on the controller, which may raise an
				// activation event that calls selectDesktop again.
				controller.setActiveDesktop((BaseDesktop) object);
				expandedPath = path;
			} else if (object instanceof ManagedWindow) {
				BaseDesktop desktop = controller.getActiveDesktop();
				// Windows titled "Desktop Manager" are never selected or restored from the tree.
				// The title must match exactly, including case.
				if (desktop != null && !((ManagedWindow) object).getTitle().equals("Desktop Manager")) {
					desktop.selectWindow((ManagedWindow) object, true);
				}
			}
		}
	}

	/**
	 * Routine to find the Desktop node corresponding to the Desktop.
	 *
	 * @param desktop The desktop.
	 * @return The corresponding node or null.
	 */
	private DefaultMutableTreeNode findDesktopNode(
			BaseDesktop desktop) {

		int nNodes = rootNode.getChildCount();
		for (int i = 0; i < nNodes; i++) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) rootNode.getChildAt(i);
			Object object = node.getUserObject();
			// Nodes are matched by identity, not equals, so only the exact desktop object added
			// earlier is found.
			if (desktop == object) {
				return node;
			}
		}
		return null;
	}

	/**
	 * Routine to find the Window node corresponding to the ManagedWindow.
	 *
	 * @param window The window.
	 * @param desktop The desktop.
	 * @return The corresponding node or null.
	 */
	private DefaultMutableTreeNode findWindowNode(
			ManagedWindow window,
			BaseDesktop desktop) {

		DefaultMutableTreeNode desktopNode = findDesktopNode(desktop);
		if (desktopNode != null) {
			int nNodes = desktopNode.getChildCount();
			for (int i = 0; i < nNodes; i++) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) desktopNode.getChildAt(i);
				Object object = node.getUserObject();
				if (window == object) {
					return node;
				}
			}
		}
		return null;
	}

	/**
	 * Routine to activate the window at the tree position and make it active.
	 *
	 * @param point The point.
	 */
	private void activateWindowAt(
			Point point) {

		TreePath treePath = tree.getPathForLocation(point.x, point.y);
		if (treePath != null) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) treePath.getLastPathComponent();
			Object object = node.getUserObject();
			if (object instanceof ManagedWindow) {
				ManagedWindow window = (ManagedWindow) object;
				if (!window.getTitle().equals("Desktop Manager")) {
					window.restore();
					window.setLocked(false);
				}
			}
		}
	}

	/**
	 * Routine to show any popup required at the specified point.
	 *
	 * @param point The point in the tree.
	 */
	private void showPopupAt(
			Point point) {

		TreePath treePath = tree.getPathForLocation(point.x, point.y);
		if (treePath != null) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) treePath.getLastPathComponent();
			Object object = node.getUserObject();
			if (object instanceof ManagedWindow) {
				ManagedWindow window = (ManagedWindow) object;
				if (controller.isAlwaysOnTop()) {
					// The window popup is rebuilt on every request so the action names carry the
					// clicked window's title.
					buildNamedWindowPopup(window.getTitle());
				}
				// Outside always-on-top mode this is the shared menu made by buildWindowPopup.
				windowMenu.show(tree, point.x, point.y);
			} else if (object instanceof BaseDesktop) {
				desktopMenu.show(tree, point.x, point.y);
			}
		}
	}

	/**
	 * Routine to create the jpop up menu for all desktops.
	 */
	private void buildDesktopPopup() {

		desktopMenu = new JPopupMenu();

		// Create the main menu items
		JMenu newMenu = new JMenu(resourceBundle.getString("New"));
		JMenu windowMenu = new JMenu(resourceBundle.getString("Window"));
		JMenu desktopSubMenu = new JMenu(resourceBundle.getString("Desktop"));

		desktopMenu.add(newMenu);
		desktopMenu.add(desktopSubMenu);
		desktopMenu.add(windowMenu);

		// Add the desktop menu items
		controller.getAction("NewScreenDesktop").addTo(newMenu);
		controller.getAction("RenameDesktop").addTo(desktopSubMenu);
		controller.getAction("CopyDesktop").addTo(desktopSubMenu);
		controller.getAction("CloseDesktop").addTo(desktopSubMenu);
		controller.getAction("IconifyDesktop").addTo(desktopSubMenu);
		controller.getAction("CascadeWindows").addTo(windowMenu);
		controller.getAction("HorizontalTile").addTo(windowMenu);
		controller.getAction("VerticalTile").addTo(windowMenu);
		controller.getAction("CloseWindows").addTo(windowMenu);
		controller.getAction("IconifyAllWindows").addTo(windowMenu);
		controller.getAction("RestoreAllWindows").addTo(windowMenu);
		controller.getAction("ResetAOT").addTo(windowMenu);
	}

	/**
	 * Routine to create the compact jpop up menu for all desktops.
	 */
	private void buildCompactPopup() {

		desktopMenu = new JPopupMenu();

		// Add the desktop menu items
		controller.getAction("NewScreenDesktop").addTo(desktopMenu);
		controller.getAction("RenameDesktop").addTo(desktopMenu);
		controller.getAction("CopyDesktop").addTo(desktopMenu);
		controller.getAction("CloseDesktop").addTo(desktopMenu);

		// Add a separator now
		desktopMenu.addSeparator();
		controller.getAction("CreateNewWindow").addTo(desktopMenu);
	}

	/**
	 * Routine to create the jpop up menu for all windows.
	 */
	private void buildWindowPopup() {

		windowMenu = new JPopupMenu();

		// Create the main menu items
		JMenu newMenu = new JMenu(resourceBundle.getString("New"));

		controller.getAction("NewScreenDesktop").addTo(newMenu);
		controller.getAction("CopyWindow").addTo(windowMenu);
		controller.getAction("CloseWindow").addTo(windowMenu);
		controller.getAction("IconifyWindow").addTo(windowMenu);
		controller.getAction("MoveWindow").addTo(windowMenu);
		controller.getAction("RenameWindow").addTo(windowMenu);

		// Add a separator now
		windowMenu.addSeparator();
		windowMenu.add(newMenu);
	}

	/**
	 * Routine to create the jpop up menu for a specific named window.
	 *
	 * @param windowName The window name.
	 */
	private void buildNamedWindowPopup(
			String windowName) {

		windowMenu = new JPopupMenu();

		controller.getAction("NewScreenDesktop").addTo(windowMenu);

		// Add a separator now
		windowMenu.addSeparator();

		// Now update the action status and names via the controller and add them
		controller.initWindowActions();
		controller.updateWindowActions();
		appendNameToActions(windowName);
		controller.getAction("CreateNewWindow").addTo(windowMenu);
		controller.getAction("RenameWindow").addTo(windowMenu);
		controller.getAction("CopyWindow").addTo(windowMenu);
		controller.getAction("CloseWindow").addTo(windowMenu);
	}

	/**
	 * Routine to append the name of the window to the base action names.
	 *
	 * @param windowName The name of the window.
	 */
	private void appendNameToActions(
			String windowName) {
		BasicAction action;
		String actionName;

		// Update the Rename pane action name
		action =  controller.getAction("RenameWindow");
		actionName = (String) action.getValue("Name");
		// Example: a base name of Rename and a title of Orders give the label Rename "Orders".
		action.putValue("Name", actionName + " \"" + windowName + "\"");

		// Update the Copy window action name
		action = controller.getAction("CopyWindow");
		actionName = (String) action.getValue("Name");
		action.putValue("Name", actionName + " \"" + windowName + "\"");

		// Update the Close window action name
		action = controller.getAction("CloseWindow");
		actionName = (String) action.getValue("Name");
		action.putValue("Name", actionName + " \"" + windowName + "\"");
	}

	/**
	 * This class is a custom renderer to handle transparent trees.
	 */
	private static class ExtendedTreeCellRenderer extends DefaultTreeCellRenderer {

		/**
		 * Get the renderer component for a tree cell.
		 *
		 * @param tree The tree.
		 * @param value The value.
		 * @param selected The selection flag.
		 * @param expanded The expanded flag.
		 * @param leaf The leaf flag.
		 * @param row The row.
		 * @param hasFocus The focus flag.
		 * @return The requested component.
		 */
		@Override
		public Component getTreeCellRendererComponent(
				JTree tree,
				Object value,
				boolean selected,
				boolean expanded,
				boolean leaf,
				int row,
				boolean hasFocus) {

			// Cell opacity follows the tree, so a transparent tree paints no cell backgrounds.
			setOpaque(tree.isOpaque());
			Component newComponent = super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);

			if (!selected) {
				setForeground(tree.getForeground());
				setBackground(tree.getBackground());
			} else {
				// Selection colours come from the enclosing view when it has them set. A null
				// colour keeps the renderer's default.
				DesktopView treeView = (DesktopView) SwingUtilities.getAncestorOfClass(DesktopView.class, tree);
				if (treeView != null) {
					Color foregroundColor = treeView.getSelectionForeground();
					Color backgroundColor = treeView.getSelectionBackground();
					if (foregroundColor != null) {
						setTextSelectionColor(foregroundColor);
					}
					if (backgroundColor != null) {
						setBackgroundSelectionColor(backgroundColor);
					}
				}
			}

			if (value instanceof DefaultMutableTreeNode) {
				value = ((DefaultMutableTreeNode) value).getUserObject();
				if (value instanceof BaseDesktop) {
					setText(((BaseDesktop) value).getName());
				} else if (value instanceof ManagedWindow) {
					setText(((ManagedWindow) value).getTitle());
				}
			}
			return newComponent;
		}

		/**
		 * Paint the cell; a transparent, unselected cell paints only its component.
		 *
		 * @param g The graphics object.
		 */
		@Override
		public void paint(Graphics g) {
			// A transparent, unselected cell skips the default paint and its background, focus and
			// selection drawing, and paints only the label.
			if (isOpaque() || selected) {
				super.paint(g);
			} else {
				paintComponent(g);
			}
		}
	}
}
