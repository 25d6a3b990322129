/*
 * Builds the selector window: a tab pane that holds the selector tree and a favourites tab, with
 * the favourites tab working from that same tree. The constructor sets the window flags from the
 * general settings and sets the icon and title from the toolbar's "Selector" tool. It then
 * registers the window with its manager and publishes it through SelectorTool. Closing only takes
 * the window off the desktop, so the instance can be shown again. getAttribute returns the
 * selection from whichever tab is showing.
 */
package com.peltalor.generalgui.ui.selector;

import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.eetrader.ui.toolbar.ToolDescriptor;
import com.peltalor.generalgui.ui.comp.HelpEnabledWindowPane;
import com.peltalor.generalgui.ui.comp.OverLayedIcon;
import com.peltalor.generalgui.ui.selector.favourites.FavouritesPanel;
import com.peltalor.generalgui.ui.settings.GUIGeneralSettings;
import com.peltalor.generalgui.ui.settings.GUISettings;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.JTabbedPane;

public class TradableSelectorPanel extends HelpEnabledWindowPane {

	private static final long serialVersionUID = 5014654318140248864L;

	/**
	 * 500x1000 on a 4K display, otherwise 250x550.
	 */
	public static final Dimension WINDOW_SIZE = IS_4K_DISPLAY ? new Dimension(500, 1000) : new Dimension(250, 550);

	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	private static final GUIGeneralSettings generalSettings = GUISettings.getGeneralSettings();

	private SelectorPanel selectorPanel;

	private FavouritesPanel favouritesPanel;

	private JTabbedPane tabbedPane;

	public TradableSelectorPanel() {
		super();

		tabbedPane = new JTabbedPane();

		selectorPanel = new SelectorPanel();

		setLayout(new GridLayout(1, 1));

		tabbedPane.addTab(bundle.getString("SelectorTabName"), selectorPanel);

		// Needs selectorPanel's tree, so it must be built after selectorPanel.
		favouritesPanel = new FavouritesPanel(selectorPanel.tree);

		tabbedPane.addTab(bundle.getString("SelectorFavouritesTabName"), favouritesPanel);

		add(tabbedPane);

		setVisible(true);

		// stop close from disposing
		super.setCloseVetoed(true);

		// The window is frozen only when the named flag "selectorOnTop" is set.
		super.setFrozen(generalSettings.isNamedFlag("selectorOnTop"));

		// The descriptor is used without a null check, so the toolbar model must hold a tool named
		// "Selector" before this panel is built.
		final ToolDescriptor descriptor = ToolBarModel.getInstance().findTool("Selector");
		final OverLayedIcon overlayIcon = descriptor.getOverlayIcon();

		// The icon is set only when the tool has an overlay icon. Otherwise the default icon
		// stays.
		if (overlayIcon != null) {
			setIcon2(overlayIcon.getBaseIcon());
		}

		setTitle(descriptor.toString());

		setModal(true);

		applySize(WINDOW_SIZE);

		// handle the min-max close control
		addListener3(new WindowAdapter() {
			@Override
			public void windowClosing(final WindowEvent e) {
				// Closing the window goes through tryClose, which hides it instead of disposing
				// it.
				tryClose(true);
			}
		});

		addToManager();

		setLocked(true);

		// Published after every other setup step has run.
		SelectorTool.setInstance(this);
	}

	@Override
	protected void init() {

	}

	/**
	 * Ignores byUser and always reports success, because the panel is only removed from the
	 * desktop.
	 */
	@Override
	public boolean tryClose(final boolean byUser) {
		hideWindow();
		return true;
	}

	@Override
	public void pack2() {
		super.pack2();
	}

	public void hideWindow() {
		// Does nothing when the panel is not on a desktop.
		if (getDesktop() != null) {
			getDesktop().removeWindow(this);
		}
	}

	@Override
	public String getHelpId() {
		return "Selector";
	}

	@Override
	protected String getDefaultName() {
		return "Selector";
	}

	@Override
	public Object getAttribute(final boolean option) {
		// Tab 0 is the selector tab. Any other index, including -1 when no tab is selected, reads
		// from the favourites panel.
		if (tabbedPane.getSelectedIndex() == 0) {
			return selectorPanel.getSelectedObject();
		} else {
			return favouritesPanel.getSelectedObject();
		}
	}
}
