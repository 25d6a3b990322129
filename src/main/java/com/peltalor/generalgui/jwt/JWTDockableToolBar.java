package com.peltalor.generalgui.jwt;

import com.peltalor.eetrader.ui.toolbar.DesktopSelectorButton;
import com.peltalor.eetrader.ui.toolbar.TradingToolButton;
import com.peltalor.generalgui.branding.Branding;
import com.peltalor.generalgui.ui.comp.OverLayedIcon;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.swingext.PopupToggleButton;
import com.peltalor.util.PreferencesStateful;
import com.peltalor.util.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.apache.log4j.Logger;

/**
 * An undecorated toolbar window that can be dragged around and docks to the
 * edges of the screen
 */
@SuppressWarnings( { "serial" })
public class JWTDockableToolBar extends JFrame implements PreferencesStateful {
	/**
	 * Logger for this class.
	 */
	private static final Logger logger = Logger
			.getLogger(JWTDockableToolBar.class);

	/** Bundle used to get icons. */
	private static final ResourceBundle bundle = ResourceBundle
			.getBundle("com.peltalor.generalgui.ui.ui_resources");

	private static final String TOOL_BAR_BOUNDS = "bounds";

	private static final Icon POP_RIGHT = ImageLoader
			.loadImageFromBundle(bundle, "Popright_image");

	private static final Icon POP_LEFT = ImageLoader.loadImageFromBundle(bundle,
			"Popleft_image");

	private static final Icon POP_UP = ImageLoader.loadImageFromBundle(bundle,
			"Popup_image");

	private static final Icon POP_DOWN = ImageLoader.loadImageFromBundle(bundle,
			"Popdown_image");

	private Border verticalBorder;

	private Border horizontalBorder;

	private Border verticalPanelBorder;

	private Border horizontalPanelBorder;

	private int initialSize = 100;

	private JToolBar toolBar = null;

	private int dragOffsetX = 0;

	private int dragOffsetY = 0;

	private List<Component> overflowComponents = new ArrayList<Component>();

	private PopupToggleButton moreToolsButton;

	private JPanel overflowPanel;

	private boolean iconTextVisible = false;

	private int lastX;

	private int lastY;

	public JWTDockableToolBar() {
		this(SwingConstants.HORIZONTAL);
	}

	public JWTDockableToolBar(int orientation) {
		this.setIconImage(Branding.getIconImage().getImage());

		initToolBar(orientation);
		initLayout();

		// The listener removes itself after the first open, so it runs only once.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				removeWindowListener(this);
			}
		});

		GuiUtils.addRepaintListener(this);

		setIgnoreRepaint(true);
	}

	private void initToolBar(int orientation) {
		// Undecorated
		this.setUndecorated(true);

		// Create the toolbar
		this.toolBar = new JToolBar(orientation);
		toolBar.setFloatable(false);

		// Mouse listener for dragging
		ToolbarMouseListener listener = new ToolbarMouseListener();
		ToolbarMouseMotionListener mml = new ToolbarMouseMotionListener();
		toolBar.addMouseListener(listener);
		toolBar.addMouseMotionListener(mml);

		// The listeners are also added to the frame, so a drag that starts on the frame border
		// moves the window as well.
		addMouseListener(listener);
		addMouseMotionListener(mml);

	}

	private void initLayout() {
		Color matte = toolBar.getBackground();

		if (matte != null) {
			matte = matte.darker();
		}

		// Border for separting toolbar from "more tools" panel
		verticalBorder = BorderFactory
				.createMatteBorder(2, 5, 1, 5, matte);
		horizontalBorder = BorderFactory
				.createMatteBorder(2, 2, 1, 2, matte);

		verticalPanelBorder = BorderFactory.createMatteBorder(1, 0, 0, 0,
				matte);
		horizontalPanelBorder = BorderFactory.createMatteBorder(0, 1, 0, 0,
				matte);

		toolBar.setBorder(BorderFactory.createEmptyBorder());

		JPopupMenu pm = new JPopupMenu();
		pm.addPopupMenuListener(new MoreToolsPopupListener(pm));
		moreToolsButton = new PopupToggleButton(POP_RIGHT, pm);
		moreToolsButton.setAlignment(SwingConstants.BOTTOM);
		moreToolsButton.setMargin(new Insets(0, 0, 0, 0));
		moreToolsButton.setFocusPainted(false);
		moreToolsButton.setBorderPainted(false);

		// We want to figure out when a drag enters the overflow button
		new DropTarget(moreToolsButton, new DropTargetAdapter() {
			@Override
			public void dragEnter(final DropTargetDragEvent dtde) {
				moreToolsButton.doClick();
			}

			@Override
			public void drop(final DropTargetDropEvent dtde) {
				dtde.rejectDrop();
			}
		});

		// panel for more tools popup
		overflowPanel = new JPanel(new GridLayout(1, 1));
		overflowPanel.add(moreToolsButton);
		overflowPanel.setVisible(false);
		overflowPanel.setBorder(horizontalPanelBorder);

		toolBar.setBorder(horizontalBorder);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(toolBar, BorderLayout.CENTER);
	}

	public void setRolloverEnabled(boolean b) {
		toolBar.setRollover(b);
	}

	// A component is removed from both the toolbar and the overflow list, whichever one holds it.
	@Override
	public void remove(Component comp) {
		toolBar.remove(comp);
		overflowComponents.remove(comp);
	}

	@Override
	public Component[] getComponents() {
		Component[] toolbarComponents = toolBar.getComponents();

		Component[] total = new Component[toolbarComponents.length
				+ overflowComponents.size()];

		for (int i = 0; i < toolbarComponents.length; i++) {
			total[i] = toolbarComponents[i];
		}

		for (int i = toolbarComponents.length, j = 0; i < total.length; i++) {
			total[i] = overflowComponents.get(j++);
		}

		return total;
	}

	// Indexing covers only the toolbar's own children and never the overflow tools.
	@Override
	public Component getComponent(int t) {
		return toolBar.getComponent(t);
	}

	public void setOrientation(int orientation) {
		if (toolBar.getOrientation() != orientation) {
			if (orientation == JToolBar.VERTICAL) {
				// Change icon popper icon for vertical orientation
				toolBar.setBorder(verticalBorder);
				overflowPanel.setBorder(verticalPanelBorder);
				moreToolsButton.setIcon(POP_RIGHT);
				moreToolsButton.setAlignment(SwingConstants.RIGHT);
			} else {
				toolBar.setBorder(horizontalBorder);
				overflowPanel.setBorder(horizontalPanelBorder);
				moreToolsButton.setIcon(POP_DOWN);
				moreToolsButton.setAlignment(SwingConstants.BOTTOM);
			}

			// Update the new orientation
			toolBar.setOrientation(orientation);
			// Refresh the new orientation
			toolBar.validate();

			focusButtons();
		}
	}

	/**
	 * Requests focus for every button so they are displayed properly. This
	 * needs to be called any time the toolbar becomes dirty
	 */
	public void focusButtons() {
		// Force refocus
		Component comps[] = getComponents();

		for (int i = 0; i < comps.length; i++) {
			if (comps[i] instanceof AbstractButton) {
				comps[i].requestFocusInWindow();
			}
		}
	}

	public int getOrientation() {
		return toolBar.getOrientation();
	}

	// The new tool is given the current icon-text setting before it is shown.
	public void addTool(JComponent _j) {
		if (_j instanceof TradingToolButton) {
			((TradingToolButton) _j).setIconActive(iconTextVisible);
		} else if (_j instanceof AbstractButton) {
			Icon icon = ((AbstractButton) _j).getIcon();
			if (icon instanceof OverLayedIcon) {
				((OverLayedIcon) icon).setWithText(iconTextVisible);
			}
		}
		toolBar.add(_j);
	}

	/**
	 * Clears tool bar and more tools panel of all tool buttons
	 */
	public void clearTools() {
		toolBar.removeAll();
		overflowComponents.clear();
		overflowPanel.setVisible(false);
	}

	public JToolBar getToolBar() {
		return toolBar;
	}

	@Override
	public void saveState(Preferences prefs) throws BackingStoreException {

		prefs.put(TOOL_BAR_BOUNDS, Utils.rectangleToString(this.getBounds()));
		prefs.putBoolean("icontext", iconTextVisible);

	}

	/**
	 * Sets whether to show the text for the icon
	 * 
	 * @param visible
	 */
	public void setIconTextVisible(boolean visible) {
		if (iconTextVisible != visible) {
			iconTextVisible = visible;
			refreshIconText();
		}
	}

	/**
	 * @return true if icon text is visible
	 */
	public boolean isIconTextVisible() {
		return iconTextVisible;
	}

	/**
	 * Loops thru components and sets icon overlay text
	 */
	private void refreshIconText() {

		for (int i = 0; i < toolBar.getComponentCount(); i++) {
			Component component = getComponent(i);

			if (component instanceof AbstractButton) {
				AbstractButton button = (AbstractButton) component;

				Icon icon = button.getIcon();

				if (icon instanceof OverLayedIcon) {
					((OverLayedIcon) icon).setWithText(iconTextVisible);
				} else if (component instanceof DesktopSelectorButton) {
					DesktopSelectorButton toggleButton = (DesktopSelectorButton) component;
					toggleButton.setText(iconTextVisible ? toggleButton
							.getToolTipText()
							: "");
				}

				button.revalidate();
			}
		}

		for (int i = 0; i < overflowComponents.size(); i++) {
			Component component = overflowComponents.get(i);

			if (component instanceof AbstractButton) {
				AbstractButton button = (AbstractButton) component;

				Icon icon = button.getIcon();

				if (icon instanceof OverLayedIcon) {
					((OverLayedIcon) icon).setWithText(iconTextVisible);
				} else if (component instanceof DesktopSelectorButton) {
					DesktopSelectorButton toggleButton = (DesktopSelectorButton) component;
					toggleButton.setText(iconTextVisible ? toggleButton
							.getToolTipText()
							: "");
				}

				button.revalidate();
			}
		}

		pack();
	}

	@Override
	public void loadState(Preferences prefs) throws BackingStoreException {
		String bounds = prefs.get(TOOL_BAR_BOUNDS, null);

		if (bounds != null) {
			Rectangle rectangle = Utils.parseRectangle(bounds);

			// A saved rectangle that is taller than it is wide restores the bar as vertical. Only
			// the position is restored, not the size.
			if (rectangle.height > rectangle.width) {
				setOrientation(JToolBar.VERTICAL);
			}

			setLocation(rectangle.x, rectangle.y);
		} else {
			// With no saved bounds, the bar is centred at the top of the screen.
			setLocation((Toolkit.getDefaultToolkit().getScreenSize().width / 2)
					- getWidth() / 2, 0);
		}

		// When no setting is saved, icon text defaults to shown. The field is set directly, so no
		// refresh happens here.
		iconTextVisible = prefs.getBoolean("icontext", true);
	}

	// Each pack is followed by an overflow re-layout, so a size change always redistributes the
	// tools.
	@Override
	public void pack() {
		// Every pack also re-lays out the overflow components
		super.pack();
		layoutOverflow();
	}

	// Iconifying and then restoring the window forces the undecorated frame to redraw after a
	// move.
	private void refreshWindow() {
		pack();
		this.setState(Frame.ICONIFIED);
		this.setState(Frame.NORMAL);
	}

	/**
	 * Moves tools between the toolbar and the more tools popup so that the
	 * toolbar fits on screen, then keeps the window within the screen bounds
	 */
	public void layoutOverflow() {
		Rectangle screenSize = GuiUtils.getComponentScreenBounds(this);

		if (!fitsWithin(screenSize)) {
			overflowPanel.setVisible(true);
			Component comps[] = toolBar.getComponents();

			// remove components, keeping the first two
			for (int i = comps.length - 1; i > 1; i--) {
				Component comp = comps[i];
				if (comp == overflowPanel) {
					continue;
				}
				toolBar.remove(comp);
				if (comp instanceof DesktopSelectorButton) {
					overflowComponents.add(0, comp);
				} else {
					// Reverse the order to maintain correct ordering
					overflowComponents.add(comp);
				}
				// The base pack is used here because this class's pack calls layoutOverflow again.
				super.pack();

				// shrunk enough?
				if (fitsWithin(screenSize)) {
					break;
				}
			}

			// The panel is added back after the loop, so it always sits last on the toolbar.
			toolBar.add(overflowPanel);
		} else {
			// put components back into the tool and attempt to fill it up
			if (overflowComponents.size() > 0) {
				// Tools are restored from the end of the list, which undoes the reversed order
				// used when they were removed.
				for (int i = overflowComponents.size() - 1; i >= 0; i--) {
					Component comp = overflowComponents.get(i);
					toolBar.add(comp);

					// if this is the last one -- get rid of the
					// moretools so the size is correct
					if (i == 0) {
						overflowPanel.setVisible(false);
						toolBar.remove(overflowPanel);
					}

					super.pack();

					// If the restored tool makes the window too big, it goes back into the
					// toolbar's overflow state and the loop stops. The tool is still in the list,
					// because the list entry is removed only after a successful fit.
					if (!fitsWithin(screenSize)) {
						// we cant fit the last one

						toolBar.remove(comp);
						toolBar.add(overflowPanel);
						overflowPanel.setVisible(true);

						super.pack();

						// Done
						break;
					}

					// Now maintain the state of the overflow components
					overflowComponents.remove(i);
				}
			}
		}

		// Ok. now we've got all the components in place -- just have to make
		// sure the bounds of the window is inline as well

		Rectangle bounds = getBounds();

		// Only one edge is corrected per call. A horizontal overflow is handled before any
		// vertical one, so a window off both axes is moved on one axis only.
		if (!screenSize.contains(bounds)) {

			int x = bounds.x;
			int y = bounds.y;

			if (x + bounds.width > screenSize.x + screenSize.width) {
				x = screenSize.x + screenSize.width - bounds.width;
			} else if (x < screenSize.x) {
				x = screenSize.x;
			} else if (y < screenSize.y) {
				y = screenSize.y;
			} else if (y + bounds.height > screenSize.y + screenSize.height) {
				y = screenSize.y + screenSize.height - bounds.height;
			}

			setLocation(x, y);
		}

		// Now set the popup icon depending on where the toolbar sits
		Rectangle newBounds = getBounds(bounds);

		switch (getOrientation()) {
		case SwingConstants.HORIZONTAL:
			// With a screen height of 1000 and a bar 40 high, bars with y at 920 or more open
			// their popup upwards.
			if (newBounds.y >= screenSize.y + screenSize.height
					- (newBounds.height * 2)) {
				moreToolsButton.setIcon(POP_UP);
				moreToolsButton.setAlignment(SwingConstants.TOP);
			} else {
				moreToolsButton.setIcon(POP_DOWN);
				moreToolsButton.setAlignment(SwingConstants.BOTTOM);
			}
			break;
		case SwingConstants.VERTICAL:
			// Vertical bars within twice their own width of the right edge open their popup to the
			// left.
			if (newBounds.x >= screenSize.x + screenSize.width
					- (newBounds.width * 2)) {
				moreToolsButton.setIcon(POP_LEFT);
				moreToolsButton.setAlignment(SwingConstants.LEFT);
			} else {
				moreToolsButton.setIcon(POP_RIGHT);
				moreToolsButton.setAlignment(SwingConstants.RIGHT);
			}
			break;
		}

		super.pack();

		// do a little more to make sure we've got it
		invalidate();
		repaint();
	}

	// Only the long axis is checked: width for a horizontal bar and height for a vertical one.
	private boolean fitsWithin(final Rectangle screenSize) {
		int orientation = toolBar.getOrientation();

		if (orientation == SwingConstants.VERTICAL
				&& getHeight() > screenSize.height) {
			return false;
		} else if (orientation == SwingConstants.HORIZONTAL
				&& getWidth() > screenSize.width) {
			return false;
		}

		return true;
	}

	/**
	 * Records the drag offset and snaps the toolbar to a screen edge when the
	 * drag ends.
	 */
	public class ToolbarMouseListener extends MouseAdapter {
		@Override
		public void mousePressed(MouseEvent e) {
			JWTDockableToolBar.this.dragOffsetX = e.getX();
			JWTDockableToolBar.this.dragOffsetY = e.getY();
		}

		@Override
		public void mouseReleased(MouseEvent e) {

			// Snap to one of the four sides
			Point p = e.getPoint();

			// covert to screen
			SwingUtilities.convertPointToScreen(p, (Component) e.getSource());

			Rectangle screen = GuiUtils.getScreenBounds(e.getComponent(), p);
			int x = p.x - JWTDockableToolBar.this.dragOffsetX;
			int y = p.y - JWTDockableToolBar.this.dragOffsetY;

			// The snap direction is decided from where the window already is, not from the release
			// point. Top is checked first, then left, right and bottom.
			Rectangle bounds = JWTDockableToolBar.this.getBounds();

			if (bounds.y < screen.y) {
				// top of screen
				JWTDockableToolBar.this.setOrientation(JToolBar.HORIZONTAL);
				bounds = JWTDockableToolBar.this.getBounds();

				y = screen.y;

				if (x < screen.x) {
					x = screen.x;
				}
				else if (x + bounds.width > screen.x + screen.width) {
					x = screen.x + screen.width - bounds.width;
				}
			}
			// left
			else if (bounds.x < screen.x) {
				JWTDockableToolBar.this.setOrientation(JToolBar.VERTICAL);

				x = screen.x;

				if (y + JWTDockableToolBar.this.getHeight() > (screen.y + screen.height)) {
					y = (screen.y + screen.height)
							- JWTDockableToolBar.this.getHeight();
				}

				// when vertical it goes to the top of the screen
				y = y > 5 ? 5 : y;
			}
			// right
			else if (bounds.x + bounds.width > screen.x + screen.width) {
				JWTDockableToolBar.this.setOrientation(JToolBar.VERTICAL);
				JWTDockableToolBar.this.pack();
				bounds = JWTDockableToolBar.this.getBounds();

				x = screen.x + screen.width - bounds.width;

				// use the bounds after the orientation change
				if (y + bounds.height > (screen.y + screen.height)) {
					y = (screen.y + screen.height) - bounds.height;
				}

				// when vertical it goes to the top of the screen
				y = y > 5 ? 5 : y;
			}
			// bottom
			else if (bounds.y + bounds.height > (screen.y + screen.height)) {
				JWTDockableToolBar.this.setOrientation(JToolBar.HORIZONTAL);
				JWTDockableToolBar.this.pack();
				bounds = JWTDockableToolBar.this.getBounds();

				y = (screen.y + screen.height) - bounds.height;

				if (x < screen.x) {
					x = screen.x;
				} else if (x + bounds.width > screen.x + screen.width) {
					x = screen.x + screen.width - bounds.width;
				}
			}

			// The window is refreshed only when the target differs from the last snapped position,
			// which skips repeated refreshes.
			JWTDockableToolBar.this.setLocation(x, y);
			if (updateLocation(x, y)) {
				refreshWindow();
			}
		}

		public ToolbarMouseListener() {
			super();
		}
	}

	private boolean updateLocation(int x, int y) {
		if ((lastX != x) || (lastY != y)) {
			lastX = x;
			lastY = y;
			return true;
		}
		return false;
	}

	/**
	 * This listener handles moving the toolbar
	 * 
	 * @see ToolbarMouseListener to see how the toolbar is "docked"
	 */
	public class ToolbarMouseMotionListener extends MouseMotionAdapter {

		@Override
		public void mouseDragged(MouseEvent e) {

			// Move the toolbar
			Point p = e.getPoint();

			// covert to screen
			SwingUtilities.convertPointToScreen(p,
					(Component) e.getSource());
			int x = p.x - JWTDockableToolBar.this.dragOffsetX;
			int y = p.y - JWTDockableToolBar.this.dragOffsetY;

			JWTDockableToolBar.this.setLocation(x, y);
		}

		public ToolbarMouseMotionListener() {
			super();
		}
	}

	/**
	 * The popup listener for the more tools popup
	 */
	private final class MoreToolsPopupListener implements PopupMenuListener {
		private JPopupMenu pm;

		public MoreToolsPopupListener(JPopupMenu pm) {
			this.pm = pm;
		}

		@Override
		public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
			// Remove all the current buttons
			pm.removeAll();

			// Walking the list backwards lists the menu items in toolbar order. Buttons with no
			// action are logged and left out.
			for (int i = overflowComponents.size() - 1; i >= 0; i--) {
				Component c = overflowComponents.get(i);

				if (c instanceof AbstractButton) {
					Action action = ((AbstractButton) c).getAction();

					// we don't want to place null buttons
					if (action != null) {
						JMenuItem mi = pm.add(action);

						if (c instanceof TradingToolButton) {
							// Each menu item becomes a drop target that delegates to its button,
							// so drags still reach the tool.
							new DropTarget(mi, (TradingToolButton) c);
						}

						if (c instanceof DesktopSelectorButton) {
							DesktopSelectorButton selectorButton = (DesktopSelectorButton) c;

							// Set icon overflow text
							mi.setVerticalTextPosition(SwingConstants.BOTTOM);
							mi.setHorizontalTextPosition(SwingConstants.CENTER);
							mi.setText(iconTextVisible ? selectorButton.getToolTipText()
									: "");
						}
					} else {
						logger
								.error("Error cannot create menu item. getAction() for "
										+ c.getClass() + " is null.");
					}
				}
			}
		}

		@Override
		public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
		}

		@Override
		public void popupMenuCanceled(PopupMenuEvent e) {
		}
	}
}
