package com.peltalor.tools.strategies;

import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.contracttable.ContractTableFrame;
import com.peltalor.generalgui.ui.contracttable.ContractTableTool;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.settings.GUIGeneralSettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.tabbing.TabComponentHolder;
import com.peltalor.generalgui.ui.tabbing.TabbableComponent;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * The <strong>StrategiesFrame </strong> class represents the window component of
 * the Strategies Tool. It holds tabs of StrategiesPanel components which contain
 * the main data and logic associated with this tool.
 */
public class StrategiesFrame extends ContractTableFrame {
	public static final String HELP_ID = "Strategies";

	private static final Logger logger = Logger.getLogger(StrategiesFrame.class);

	private static final GUIGeneralSettings generalSettings = GUISettings.getGeneralSettings();
	/**
	 * The 4K size is exactly double the normal one in each direction, 1500x1200 against 750x550.
	 */
	private static final Dimension DEFAULT_WINDOW_SIZE = (IS_4K_DISPLAY) ? new Dimension(1500, 1200)
			: new Dimension(750, 550);

	/**
	 * Create a new StrategiesFrame instance with no contracts set. This will
	 * therefore populate the frame with a table that contains no contracts.
	 */
	public StrategiesFrame() {
		// A null list means the frame starts with an empty table, because the other constructor
		// skips updateTradables on null.
		this(null);
	}

	/**
	 * Create a new StrategiesFrame with the contracts provided.
	 *
	 * @param commodities The tradables to show, or null for none
	 */
	public StrategiesFrame(final ArrayList<Tradable> commodities) {
		// This fixes the frame to strategy tradables before any contracts are added.
		super(Tradable.Type.STRATEGY);

		if (commodities != null) {
			updateTradables(commodities);
		}
	}

	public String getHelpId() {
		return HELP_ID;
	}

	protected boolean initComponents() {
		try {
			// The order handler is set before the tabs are built, because each tab's panel is
			// created against the frame's account selector.
			final OrderHandler h = new DefaultOrderHandler();
			setOrderHandler(h);
			final List<TabbableComponent.TabCreator> tabCreators = new ArrayList<TabbableComponent.TabCreator>();

			tabCreators.add(createTabCreator("Default"));

			// The tabbable field is still null while the first tab is created here, so that tab
			// copies nothing from an existing panel.
			tabbable = new TabbableComponent(tabCreators, "Default", this);
			tabbable.registerShortcuts();
			add(tabbable);
			this.applySize(DEFAULT_WINDOW_SIZE);

			setDocked(true);
			// The "hotQuotesOnTop" general setting decides whether the frame is frozen on top.
			setFrozen(generalSettings.isNamedFlag("hotQuotesOnTop"));

			// This cast assumes the tool registered as "Strategies" is a StrategiesTool. Any other
			// type, or a missing tool, throws, and the catch below turns that into a false return.
			ContractTableTool tool = (StrategiesTool) ToolBarModel.getInstance()
					.findTool("Strategies");
			setIcon2(tool.getOverlayIcon().getBaseIcon());
			setTitle(tool.toString());

			// Returning false tells the caller the GUI could not be built. The failure is logged
			// and not rethrown.
			return true;
		} catch (final Exception exc) {
			logger.error("Failed to build GUI", exc);
			return false;
		}
	}

	/**
	 * Refreshes the current contents with any up-to-date information.
	 */

	public void refreshContent() {
		updateFrame();
	}

	/**
	 * this method creates a TabCreator that can create StrategiesPanel's
	 */
	private TabbableComponent.TabCreator createTabCreator(final String forName) {
		// Builds a creator that makes tabs holding StrategiesPanel instances. Each new tab starts
		// as a copy of the tab selected at the time.
		return new TabbableComponent.TabCreator() {

			String name = forName;

			public String getName() {
				return name;
			}

			public TabComponentHolder createTab(String name) {

				StrategiesPanel newPanel = new StrategiesPanel(getOrderHandler(),
						(StrategiesTool) ToolBarModel.getInstance().findTool(
								StrategiesTool.NAME));
				newPanel.setName(name);

				if (tabbable != null) {
					TabComponentHolder currentHolder = tabbable.getSelectedHolder();
					// Copying is skipped when no tab is selected or the selected holder is not a
					// StrategiesPanel.
					if (currentHolder != null && currentHolder instanceof StrategiesPanel) {
						newPanel.copyFrom((StrategiesPanel) currentHolder);
					}
				}

				// The general font is passed as both arguments, so the new panel is re-fonted only
				// where its font matches the current setting.
				applyFontTreeIfMatching(newPanel, GUISettings.getGeneralSettings()
						.getFont(), GUISettings.getGeneralSettings().getFont());

				return newPanel;
			}
		};
	}

	protected String getDefaultName() {
		return "Strategies";
	}
}
