package com.peltalor.generalgui.ui.comp.button;

import com.peltalor.api.Market;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.listener.TableRowEntrySource;
import com.peltalor.generalgui.ui.ButtonUtils;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.selector.SelectorPanel;
import com.peltalor.generalgui.ui.selector.SelectorTreeModel;
import com.peltalor.generalgui.ui.selector.SessionNode;
import com.peltalor.generalgui.ui.shared.ComponentWhichCanHaveItsCommodityUpdated;
import com.peltalor.generalgui.ui.shared.ComponentWhichCanHaveItsTradablesUpdated;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.swingext.PopupToggleButton;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;

/**
 * <p>
 *   Button to trigger the selection of a tradable, commodity, and so on.
 * </p>
 * <p>
 *   When clicked it shows a panel with the alternatives to select. After doing so the selection is sent to the registered listeners.
 * </p>
 */
public class SelectorButton extends PopupToggleButton {
	
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.comp.component_resources");

	/** List of classes that want to be updated when the user does a selection of a new tradable. */
	private ArrayList<ComponentWhichCanHaveItsTradablesUpdated> tradablesListeners;

	/** List of classes that want to be updated when the user does a selection of a new commodity. */
	private ArrayList<ComponentWhichCanHaveItsCommodityUpdated> commodityListeners;

	/** Type of selector panel to show. */
	private SelectorTreeModel.SelectorType selectorType;
	
	private JTree tree;
	
	private TableRowEntrySource[] rowEntrySources;
	
	private SelectorButton[] linkedButtons;
	
	private SelectorPanel selectorPanel;

	
	/**
	 * @param showText 
	 * Indicates whether to show the text in the button or not.
	 */
	public SelectorButton(boolean showText) {
		this(SelectorTreeModel.SelectorType.ALL, showText);
	}

	/**
	 * @param selectorType 
	 * Type of selector.
	 * @param showText 
	 * Indicates whether to show the text in the button or not.
	 */
	public SelectorButton(SelectorTreeModel.SelectorType selectorType, boolean showText) {
		super(ImageLoader.loadImage(SelectorButton.class, bundle.getString("Add_image")), null);
		if (showText) {
			setText(bundle.getString("AddSelectorButton"));
		} else {
			ButtonUtils.withToolBarIcon(this, this.getIcon());
		}
		setToolTipText(bundle.getString("AddSelectorTooltip"));
		this.selectorType = selectorType;
		setMargin(new Insets(0, 5, 0, 5));

		tradablesListeners = new ArrayList<ComponentWhichCanHaveItsTradablesUpdated> ();
		commodityListeners = new ArrayList<ComponentWhichCanHaveItsCommodityUpdated>();
	}

	/**
	 * Sets the type of selector panel to show, given as its index in
	 * SelectorTreeModel.SelectorType; it applies to a panel made after this call.
	 */
	public void setSelectorType(int selectorType) {
		this.selectorType = SelectorTreeModel.SelectorType.values()[selectorType];
	}

	/**
	 * Linked buttons share this button's popup panel and tree once they are created.
	 */
	public void setLinkedButtons(SelectorButton... linkedButtons) {
		this.linkedButtons = linkedButtons;
	}

	private void propagateToLinked(JComponent selectorPanel) {
		if (linkedButtons != null) {
			for (SelectorButton sb : linkedButtons) {
				sb.setContent(selectorPanel);
				// Linked buttons also take the tree so their attach and detach calls act on the
				// shared root.
				sb.tree = tree;
			}
		}
	}

	/**
	 * Add a new listener {@link ComponentWhichCanHaveItsTradablesUpdated} to receive the tradable selection messages.
	 * @param listener A new entry to distribute tradables to be updated.
	 */
	public void addTradablesListener(ComponentWhichCanHaveItsTradablesUpdated listener) {
		tradablesListeners.add(listener);
	}

	/**
	 * Add a new listener {@link ComponentWhichCanHaveItsCommodityUpdated} to receive the commodity selection messages.
	 * @param listener A new entry to distribute commodities to be updated.
	 */
	public void addCommodityListener(ComponentWhichCanHaveItsCommodityUpdated listener) {
		commodityListeners.add(listener);
	}

	/**
	 * Sets the sources whose row entries are passed to the <code>SelectorPanel</code> and which are
	 * attached to the root <code>SessionNode</code> of its tree.
	 */
	public void setRowEntrySources(TableRowEntrySource... entries) {
		this.rowEntrySources = entries;
	}

	/**
	 * Does nothing until the panel has been built, because tree is null before the first
	 * actionPerformed.
	 */
	public void attachSources() {
		if (rowEntrySources != null && tree != null) {
			SessionContext sessionCtx = SessionContext.getSessionContext();
			// Sources are attached only in the JTrader session; detachSources has no such check,
			// so a detach without a prior attach may still call removeListener2.
			if (sessionCtx.isJTrader()) {
				// The tree root must be a SessionNode, otherwise the cast throws
				// ClassCastException.
				SessionNode sessionNode = (SessionNode)tree.getModel().getRoot();
				for (TableRowEntrySource tres : rowEntrySources) {
					tres.addListener2(sessionNode);
				}
			}
		}
	}
	
	public void detachSources() {
		if (rowEntrySources != null && tree != null) {
			SessionNode sessionNode = (SessionNode)tree.getModel().getRoot();
			for (TableRowEntrySource tres : rowEntrySources) {
				tres.removeListener2(sessionNode);
			}
		}
	}
	
	/**
	 * Returns an empty set when there are no sources or the session is not JTrader; the set also
	 * merges duplicate row entries.
	 */
	private Set<Object> collectSourceObjects() {
		Set<Object> objects = new HashSet<Object>();
		
		if (rowEntrySources != null) {
			SessionContext sessionCtx = SessionContext.getSessionContext();
			if (sessionCtx.isJTrader()) {
				for (TableRowEntrySource tres : rowEntrySources) {
					objects.addAll(tres.getRowEntries());
				}
			}
		}
		
		return objects;
	}
	
	/**
	 * Fonts go to the popup panel and all its descendants; before the panel exists the call has no
	 * effect, and the button keeps its own font.
	 */
	@Override
	public void setFont(Font effectiveFont) {
		if (selectorPanel != null) {
		  selectorPanel.setFont(effectiveFont);
		  applyFontRecursively(selectorPanel, effectiveFont);
		}
	}
	
	private void applyFontRecursively(Component toLook, Font effectiveFont) {
		if (toLook != null) {
			toLook.setFont(effectiveFont);
			
			if (toLook instanceof Container) {
				Component [] childs = ((Container)toLook).getComponents();
				if (childs != null) {
					for (Component kid : childs) {
						applyFontRecursively(kid, effectiveFont);
					}
				}
			}
		}
	}
	
	/**
	 * Creates the contents where the user will select the tradable or commodity.
	 * Overrides parent.
	 */
	@Override
	public void actionPerformed(ActionEvent ae) {
		// The panel is built only once; later clicks reuse it, and linked buttons that already
		// received it skip this block.
		if (!(getContent() instanceof SelectorPanel)) {
			final SelectorPanel panel = new SelectorPanel(collectSourceObjects(), true, selectorType, new boolean[] {true});
			selectorPanel = panel;
			tree = panel.getTree();

			attachSources();
			
			if (tree != null) {
				tree.addTreeExpansionListener(new TreeExpansionListener() {
					@Override
					public void treeExpanded(TreeExpansionEvent event) {
						// Expanding or collapsing the tree changes its size, so the popup is laid
						// out again.
						componentResized(null);
					}
					@Override
					public void treeCollapsed(TreeExpansionEvent event) {
						componentResized(null);
					}
				});

				// 250 by 550 pixels.
				panel.setPreferredSize(new Dimension(250, 550));
				setContent(panel);

				propagateToLinked(panel);
				
				tree.addKeyListener(new KeyAdapter() {
					@Override
					public void keyReleased(KeyEvent evt) {
						if (evt.getKeyCode() == KeyEvent.VK_SPACE) {
							// Space or a left double-click sends the current selection to the
							// listeners.
							notifySelection(panel);
						}
					}
				});
				tree.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseClicked(MouseEvent evt) {
						if (SwingUtilities.isLeftMouseButton(evt) && evt.getClickCount() == 2) {
							notifySelection(panel);
						}
					}
				});
			}
		}
		// If no tree could be built, the popup is never opened.
		if (tree != null) {
			// Focus is requested later so it lands after the popup is shown.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					tree.requestFocus();
				}
			});
			
			super.actionPerformed(ae);
		}
	}
	
	/*
	 * Retrieves the tradables/commodity selected and distributes it to the listeners.
	 */
	protected void notifySelection(SelectorPanel selectPanel) {
		notifyTradablesSelected(selectPanel.getSelectedTradables());
		notifyCommoditiesSelected(selectPanel.getSelectedCommodities());
	}

	/**
	 * Send the tradables selected from the <code>SelectorPanel</code> to the listeners.
	 * @param tradables A list of selected tradables.
	 */
	private void notifyTradablesSelected(ArrayList<Tradable> tradables) {
		// A null selection list is ignored, but an empty list is still passed on.
		if (tradables != null) {
			for (ComponentWhichCanHaveItsTradablesUpdated listener : tradablesListeners) {
				listener.updateTradables(tradables);
			}
		}
	}

	/**
	 * Send the commodities selected from the <code>SelectorPanel</code> to the listeners.
	 * @param commodity A list of selected commodities.
	 */
	private void notifyCommoditiesSelected(List<Market> commodity) {
		if (commodity != null) {
			for (ComponentWhichCanHaveItsCommodityUpdated listener : commodityListeners) {
				listener.updateCommodities(commodity);
			}
		}
	}
}
