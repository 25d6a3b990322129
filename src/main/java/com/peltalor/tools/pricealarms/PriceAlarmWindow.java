/*
 * Shows the price alarms in a grid inside one desktop window, with a checkbox that brings the
 * window forward when an alarm fires. getInstance builds the window on first use and hooks a close
 * listener that clears the static reference, so the next call builds a new window, model and grid.
 * Each construction registers the window with PriceAlarmMonitor, whose alarmOn callback moves the
 * window onto the active desktop and restores it when the checkbox is ticked. The checkbox state
 * is kept in the window preferences under the key "popup".
 */
package com.peltalor.tools.pricealarms;

import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.jwt.JWTWindowPane;
import com.peltalor.generalgui.ui.ButtonUtils;
import com.peltalor.generalgui.ui.settings.PriceAlarm;
import com.peltalor.generalgui.ui.settings.PriceAlarmMonitor;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.swingext.desktop.BaseDesktop;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.tools.pricealarms.model.PriceAlarmTableModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class PriceAlarmWindow extends JWTWindowPane implements PriceAlarmMonitor.PriceAlarmListener {

	/** Provides resource-specific values for this application. */
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	/** The initial size of the window */
	public static final Dimension WINDOW_SIZE = (IS_4K_DISPLAY) ? new Dimension(1400, 500) : new Dimension(550, 200);

	/** The grid showing the price alarms */
	private PriceAlarmGrid grid;

	/** The model containing the price alarms */
	private PriceAlarmTableModel model;

	/** Pop the Price Alarm window when one alarm is fired? */
	private JCheckBox popupCheckBox = new JCheckBox(bundle.getString("PopupWhenAlertFired"));

	private static PriceAlarmWindow priceAlarmWindow;
	private static WindowAdapter windowAdapter = null;

	private PriceAlarmWindow() {
		model = new PriceAlarmTableModel();
		// Registering this early is possible because alarmOn only reads the checkbox, which the
		// field initialiser has already created.
		PriceAlarmMonitor.getInstance().addListener(this);

		notifyManager();

		setVisible(true);
		setTitle(bundle.getString("PriceAlarmTitle"));
		applySize(WINDOW_SIZE);

		String imgLoc = bundle.getString("PriceAlarm_image");
		setIcon2(ImageLoader.loadImage(PriceAlarmWindow.class, imgLoc));

	}

	public static PriceAlarmWindow getInstance() {

		if (priceAlarmWindow == null) {
			priceAlarmWindow = new PriceAlarmWindow();

			windowAdapter = new WindowAdapter() {
				@Override
				public void windowClosed(WindowEvent e) {
					// Closing the window releases the singleton through updateFrame.
					updateFrame();
				}
			};

			priceAlarmWindow.addListener3(windowAdapter);
		}
		return priceAlarmWindow;
	}

	public static void updateFrame() {
		// Release the instance so that a new one is built next time
		priceAlarmWindow.show();
		// The next getInstance call then constructs a new window.
		priceAlarmWindow = null;
	}

	private void notifyManager() {

		// The grid must exist before buildToolbar runs, because the toolbar's font button is taken
		// from the grid's SetFontAction.
		grid = new PriceAlarmGrid(model);

		// build grid
		getContainer().add(buildToolbar(), BorderLayout.NORTH);
		getContainer().add(grid, BorderLayout.CENTER);
	}

	@Override
	protected boolean isTradableRelevant2(Tradable tradable) {
		// Returns false for every tradable.
		return false;
	}

	private JPanel buildToolbar() {
		JPanel panel = new JPanel(new BorderLayout());
		JPanel settingsPanel = new JPanel();
		JPanel queryPanel = new JPanel();
		panel.add(settingsPanel, BorderLayout.EAST);
		panel.add(queryPanel, BorderLayout.WEST);

		queryPanel.add(popupCheckBox);

		// add buttons.
		//
		AbstractButton btn;

		btn = grid.getAction("SetFontAction").addTo(settingsPanel);
		btn.setText("");
		ButtonUtils.withToolBarIcon(btn, btn.getIcon()); // for toolbar icon

		return panel;
	}

	@Override
	protected void init() {}

	@Override
	public void alarmOn(PriceAlarm alarm, int type, Price price) {
		if (popupCheckBox.isSelected()) {
			BaseDesktop desktop = DesktopController.getInstance().getActiveDesktop();
			// A null active desktop leaves the window where it is, and nothing is moved when it
			// already sits on the active desktop.
			if (desktop != null && desktop != getDesktop()) {
				desktop.addWindow(this);
			}
			setVisible(true);
			setLocked(false);
			restore();
		}
	}

	@Override
	public void alarmOff(PriceAlarm alarm) {
		// not required
	}

	@Override
	public void alarmChanged(PriceAlarm alarm) {
		// not required
	}

	@Override
	public void loadContent(Preferences prefs) throws BackingStoreException {
		super.loadContent(prefs);
		// Defaults to no popup when the preference has never been saved.
		popupCheckBox.setSelected(prefs.getBoolean("popup", false));
	}

	@Override
	public void saveContent(Preferences prefs) throws BackingStoreException {
		super.saveContent(prefs);
		prefs.putBoolean("popup", popupCheckBox.isSelected());

	}

	@Override
	public String getHelpId() {
		return "PriceAlarm";
	}

	/**
	 * Returns the default name of this component.
	 *
	 * @return name
	 */
	@Override
	protected String getDefaultName() {
		// Same name the tool uses as its window title.
		return PriceAlarmTool.TOOLNAME;
	}

}
