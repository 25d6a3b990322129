package com.peltalor.tools.prismmonitor;

import com.peltalor.api.PrismOrder;
import com.peltalor.api.PrismStrategy;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.jwt.JWTWindowPane;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.swingext.desktop.WindowException;
import com.peltalor.util.font.FontFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.HierarchyBoundsAdapter;
import java.awt.event.HierarchyEvent;
import java.util.ResourceBundle;

import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class PrismMonitorWindow extends JWTWindowPane {

	private static final long serialVersionUID = -9211960906293692664L;

	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	/**
	 * Our preferred default size.
	 */
	public static final Dimension WINDOW_SIZE = IS_4K_DISPLAY ? new Dimension(1500, 800) : new Dimension(800, 400);

	/**
	 * Standard divider location we set in the split pane. Feel free to modify.
	 */
	public static final int DIVIDER_LOCATION = IS_4K_DISPLAY ? 400 : 200;

	private PrismMonitorOrderList orderTable;
	private PrismMonitorOrderPanel detailPanel;

	/**
	 * Constructor. Constructs and initializes the window.
	 * 
	 * @throws WindowException
	 */
	public PrismMonitorWindow() throws WindowException {

		// Stops building the window when the session lacks the feature; PrismMonitorTool turns
		// this exception into a warning.
		if (!ToolBarModel.getInstance().findTool(PrismMonitorTool.TOOL_NAME).isVisibleByDefault())
			throw new WindowException("PrismMonitor is disabled");

		// The order of these calls matters: updateFrame creates the components that notifyManager
		// places in the split pane, and configureWindow then applies the bounds.
		updateFrame();
		notifyManager();
		addBoundsListener();
		configureWindow();
		setVisible(true);
	}

	@Override
	public String getHelpId() {
		return PrismMonitorTool.TOOL_NAME;
	}

	/**
	 * Returns true for all PrismTradables.
	 */
	@Override
	protected boolean isTradableRelevant2(Tradable tradable) {
		return tradable instanceof PrismStrategy;
	}

	/**
	 * Nothing to do here; the components are built in the constructor.
	 */
	@Override
	protected void init() {
	}

	/**
	 * Creates the viewing components and selects the first order.
	 */
	private void updateFrame() {

		detailPanel = new PrismMonitorOrderPanel();

		orderTable = new PrismMonitorOrderList();
		orderTable.addListSelectionListener(new PrismOrderListSelectionListener());
		// Selecting the first order fires the selection listener, so the detail panel is filled at
		// once.
		if (orderTable.getModel().getSize() > 0)
			orderTable.setSelectedIndex(0);

		orderTable.setFixedCellHeight(FontFactory.getFontHeight() + 5);
	}

	/**
	 * Initializes the actual component.
	 */
	private void notifyManager() {
		JScrollPane scrollPane = new JScrollPane(orderTable, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
		        ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		JSplitPane pane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, scrollPane, detailPanel);
		pane.setOneTouchExpandable(true);
		pane.setDividerLocation(DIVIDER_LOCATION);
		setLayout(new BorderLayout());
		add(pane, BorderLayout.CENTER);
	}

	/**
	 * This method registers a listener with this pane. Whenever the pane position or size changes, we call <code>setLastWindowBounds()</code>
	 */
	private void addBoundsListener() {

		addHierarchyBoundsListener(new HierarchyBoundsAdapter() {

			@Override
			public void ancestorMoved(HierarchyEvent e) {
				setLastWindowBounds();
			}

			@Override
			public void ancestorResized(HierarchyEvent e) {
				setLastWindowBounds();
			}

			/**
			 * Stores the current window bounds in the tool, ie in the tool's preferences. This state is thus saved permanently. As soon as a new
			 * PrismMonitor window is opened, we read the window bounds from the preferences and move the new window to the last known position.
			 */
			private void setLastWindowBounds() {
				((PrismMonitorTool) ToolBarModel.getInstance().findTool(PrismMonitorTool.TOOL_NAME))
				        .setWindowBounds(PrismMonitorWindow.this.getBoundsRect());
			}
		});
	}

	/**
	 * Configures the window: title, image, size. Note that we attempt to use a last known window position and, if possible, instantiate this
	 * window exactly there
	 */
	private void configureWindow() {
		setTitle(bundle.getString("PrismMonitorTitle"));
		setIcon2(ImageLoader.loadImage(PrismMonitorWindow.class, bundle.getString("PrismMonitor_image")));

		Rectangle rectangle = ((PrismMonitorTool) ToolBarModel.getInstance().findTool(PrismMonitorTool.TOOL_NAME)).getWindowBounds();
		if (rectangle == null)
			applySize(WINDOW_SIZE);
		else {

			// Offset the last known position
			rectangle.x += 32;
			rectangle.y += 32;

			setBounds3(rectangle);
		}
	}

	private class PrismOrderListSelectionListener implements ListSelectionListener {

		@Override
		public void valueChanged(ListSelectionEvent e) {

			// Acts only on the final selection event, not on intermediate ones during a drag.
			if (!e.getValueIsAdjusting()) {
				PrismOrder selected = null;
				if (!orderTable.isSelectionEmpty())
					selected = (PrismOrder) orderTable.getSelectedValue();
				detailPanel.setOrder(selected);
			}
		}
	}

	@Override
	protected String getDefaultName() {
		return PrismMonitorTool.TOOL_NAME;
	}
}
