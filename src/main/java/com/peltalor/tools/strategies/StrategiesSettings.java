/*
 * Settings screen for the strategies tool with two panels side by side: a DOM-depth spinner and
 * three ticker checkboxes. Both panels are registered with addPanel so the SettingsScreen can
 * drive their load, commit, abort and reset calls. They read from and write to the tool passed to
 * the constructor. A change reaches the tool only when commit runs; editing a control or resetting
 * defaults alone does not.
 */
package com.peltalor.tools.strategies;

import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.contracttable.ContractTableTool;
import com.peltalor.generalgui.ui.settings.SettingsPanel;
import com.peltalor.generalgui.ui.settings.SettingsScreen;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class StrategiesSettings extends SettingsScreen {

	/**
	 * Shared by both inner panels, which are non-static inner classes and read it directly.
	 */
	private ContractTableTool tool;

	public StrategiesSettings(ContractTableTool tool) {
		super(new BorderLayout());
		setName("General");
		this.tool = tool;
	}

	/**
	 * The panels exist only after init. Each one is both registered for lifecycle calls and placed
	 * in a two-column grid at the top of the screen.
	 */
	public void init() {
		final EmbeddedDomPanel domPanel = new EmbeddedDomPanel();
		final PriceTickersShownPanel priceTickerPanel = new PriceTickersShownPanel();
		addPanel(domPanel);
		addPanel(priceTickerPanel);
		JPanel rows = new JPanel(new GridLayout(0, 2));
		rows.add(domPanel);
		rows.add(priceTickerPanel);
		add(rows, BorderLayout.NORTH);

	}

	class EmbeddedDomPanel extends SettingsPanel {

		private JSpinner domDepth = null;

		public EmbeddedDomPanel() {
			setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), bundle
					.getString("Strategies")));
			initialiseComponents();
			buildGUI();
		}

		private void initialiseComponents() {
			// Allowed range is 1 to 10 in steps of 1, starting at 1 until load copies in the
			// tool's depth.
			domDepth = new JSpinner(new SpinnerNumberModel(1, 1, 10, 1));
		}

		private void buildGUI() {
			JLabel domDepthLabel = new JLabel(bundle.getString("DOMDepth"));

			JPanel panel = new JPanel(new GridLayout(2, 1));

			JPanel domDepthPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

			domDepthPanel.add(domDepthLabel);
			domDepthPanel.add(domDepth);

			panel.add(domDepthPanel);

			this.setLayout(new BorderLayout());
			add(panel, BorderLayout.CENTER);
		}

		public void load() {
			domDepth.setValue(new Integer(tool.getDomDepth()));
		}

		public void commit() {
			// The cast holds because a SpinnerNumberModel built from int arguments produces
			// Integer values.
			tool.setDomDepth(((Integer) domDepth.getValue()).intValue());
		}

		public void abort() {
		}

		public void resetToDefaults(boolean globalReset) {
			// Sets the control to 5 without touching the tool, which changes only on commit.
			this.domDepth.setValue(new Integer(5));
		}
	}

	class PriceTickersShownPanel extends SettingsPanel {

		private JCheckBox showPrice;
		private JCheckBox showVolume;
		private JCheckBox selectedItem;

		PriceTickersShownPanel() {
			super();
			setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), bundle
					.getString("TICKER_TITLE")));
			showPrice = new JCheckBox(bundle.getString("USE_PRICE_TICKERS"));
			showVolume = new JCheckBox(bundle.getString("USE_VOLUME_TICKERS"));
			selectedItem = new JCheckBox(bundle.getString("SettingsDisplaySelectedItem"));
			add(showPrice);
			add(showVolume);
			add(selectedItem);

			// The layout is swapped after the checkboxes are added. BoxLayout stacks them
			// vertically in the order they were added.
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		}

		public void abort() {
		}

		public void commit() {
			tool.setPriceTickerShown(showPrice.isSelected());
			tool.setVolumeTickerShown(showVolume.isSelected());
			tool.setTickerSelectedItem(selectedItem.isSelected());
		}

		public void load() {
			showPrice.setSelected(tool.isPriceTickerShown());
			showVolume.setSelected(tool.isVolumeTickerShown());
			selectedItem.setSelected(tool.isTickerSelectedItem());
		}

		public void resetToDefaults(boolean globalReset) {
			// Price tickers default to off in a JTrader session and on otherwise. Volume tickers
			// and the selected-item option default to off in both cases.
			if (SessionContext.getSessionContext().isJTrader()) {
				showPrice.setSelected(false);
			} else {
				showPrice.setSelected(true);
			}

			showVolume.setSelected(false);

			selectedItem.setSelected(false);

		}

	}

}
