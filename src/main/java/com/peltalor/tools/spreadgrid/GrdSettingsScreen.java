/*
 * Builds the General settings page for the grid tool. Four SettingsPanel subclasses each copy one
 * group of GrdTool values into Swing controls on load, write them back on commit and set fixed
 * defaults on resetToDefaults, while abort does nothing. Every panel reads and writes the same
 * GrdTool through the enclosing screen's tool field. init builds and registers the panels and lays
 * them out in a two by two grid. The launch-tool choices come from the toolbar model, which leaves
 * out a fixed set of trading tools when one session feature is set.
 */
package com.peltalor.tools.spreadgrid;

import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.eetrader.ui.toolbar.ToolDescriptor;
import com.peltalor.eetrader.ui.toolbar.TradingToolDescriptor;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.settings.SettingsPanel;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.swingext.LabelEditLayout;
import com.peltalor.util.DelegatingListModel;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class GrdSettingsScreen extends SettingsScreen {
	private GrdTool tool;

	public GrdSettingsScreen(GrdTool tool) {
		setName("General");
		this.tool = tool;
	}

	/**
	 * Each panel is both registered with addPanel and placed with add, because registering a panel
	 * does not position it. The top-left cell is a three-row column holding the launch-tool,
	 * price-ticker and instrument-name panels. The price selection panel fills the top-right cell.
	 * The two empty panels fill the bottom row so the two by two grid keeps its shape.
	 */
	public void init() {
		setLayout(new GridLayout(2, 2));
		ToolSettingsPanel t1 = new ToolSettingsPanel();
		JPanel p2 = new JPanel(new GridLayout(3, 1));
		ToolPriceSelectionPanel t2 = new ToolPriceSelectionPanel();
		JPanel p3 = new JPanel();
		JPanel p4 = new JPanel();
		PriceTickersShownPanel tshow = new PriceTickersShownPanel();
		InstrumentNameShownPanel insshow = new InstrumentNameShownPanel();

		addPanel(t1);
		addPanel(t2);
		addPanel(tshow);
		addPanel(insshow);

		p2.add(t1);
		p2.add(tshow);
		p2.add(insshow);
		add(p2);
		add(t2);
		add(p3);
		add(p4);
	}

	/**
	 * Lets the user pick which toolbar tool is launched by a left click and by a right click. load
	 * and commit move the choice between the combos and GrdTool's two descriptor fields.
	 */
	class ToolSettingsPanel extends SettingsPanel {
		DelegatingListModel leftModel;
		DelegatingListModel rightModel;
		JComboBox leftCombo;
		JComboBox rightCombo;

		ToolSettingsPanel() {
			DefaultListModel base = new DefaultListModel();
			List toolsToExcludeForTrade = getToolsToExcludeForTrade();
			ToolBarModel model = ToolBarModel.getInstance();
			// Only tools that report isAvailable and are not on the exclusion list are offered, so
			// both combos show the same filtered toolbar entries in toolbar order.
			for (int i = 0; i < model.getSize(); i++) {
				ToolDescriptor t = (ToolDescriptor) model.get(i);
				if (t.isAvailable() && !toolsToExcludeForTrade.contains(t)) {
					base.addElement(t);
				}
			}
			// Both models wrap the same filtered list, but the code selects and reads each one on
			// its own, so the two combos can hold different tools.
			leftModel = new DelegatingListModel(base);
			rightModel = new DelegatingListModel(base);
			toolsToExcludeForTrade.clear();
			setLayout(new LabelEditLayout());
			setBorder(BorderFactory.createTitledBorder(
					BorderFactory.createEtchedBorder(), bundle
							.getString("SettingsLastVolume")));
			leftCombo = new JComboBox(leftModel);
			rightCombo = new JComboBox(rightModel);
			add(leftCombo, bundle.getString("SettingsLaunchLeftClick"));
			add(rightCombo, bundle.getString("SettingsLaunchRightClick"));
		}

		@Override
		public void abort() {
		}

		@Override
		public void commit() {
			// The selection is cast to TradingToolDescriptor, the type GrdTool stores and writes
			// out by window title in saveState.
			tool.setLeftClickTool((TradingToolDescriptor) leftModel
					.getSelectedItem());

			tool.setRightClickTool((TradingToolDescriptor) rightModel
					.getSelectedItem());

		}

		@Override
		public void load() {
			// A stored tool that is missing (no such tool on the toolbar) or no longer available is
			// not selected, so the combo keeps its current choice.
			TradingToolDescriptor left = tool.getLeftClickTool();
			if (left != null && left.isAvailable())
				leftModel.setSelectedItem(left);
			TradingToolDescriptor right = tool.getRightClickTool();
			if (right != null && right.isAvailable())
				rightModel.setSelectedItem(right);
		}

		@Override
		public void resetToDefaults(boolean globals) {
			ToolBarModel model = ToolBarModel.getInstance();

			// The defaults are looked up by name in the toolbar model at reset time. On a
			// non-JTrader session, for example, the right combo is set to whatever findTool
			// returns for "Status".
			TradingToolDescriptor td = (TradingToolDescriptor) model
					.findTool(GrdTool.DEFAULT_LEFT_CLICK_TOOL);
			leftModel.setSelectedItem(td);

			td = (TradingToolDescriptor) model
					.findTool(GrdTool.DEFAULT_RIGHT_CLICK_TOOL);
			rightModel.setSelectedItem(td);

		}

		/**
		 * Builds a new list on each call. It stays empty unless the session has the feature, and
		 * then holds one findTool result for each of the thirteen fixed names.
		 */
		private List<ToolDescriptor> getToolsToExcludeForTrade() {
			List<ToolDescriptor> list = new ArrayList<ToolDescriptor>();
			// Trading tools are not offered when session option 26 is set
			if (SessionContext.getSessionContext().getSession().hasFeature(26)) {
				list.add(ToolBarModel.getInstance().findTool(
						"TradeTicket"));
				list.add(ToolBarModel.getInstance().findTool(
						"BEPTemplateManager"));
				list.add(ToolBarModel.getInstance().findTool(
						"AssetAllocation"));
				list.add(ToolBarModel.getInstance().findTool(
						"Basis"));
				list.add(ToolBarModel.getInstance().findTool(
						"Block"));
				list.add(ToolBarModel.getInstance().findTool(
						"Cross"));
				list.add(ToolBarModel.getInstance().findTool(
						"AA"));
				list.add(ToolBarModel.getInstance().findTool(
						"BuyTrade"));
				list.add(ToolBarModel.getInstance().findTool(
						"SellTrade"));
				list.add(ToolBarModel.getInstance().findTool(
						"WebServer"));
				list.add(ToolBarModel.getInstance().findTool(
						"StrategyManager"));
				list.add(ToolBarModel.getInstance().findTool(
						"PrismTemplateManager"));
				list.add(ToolBarModel.getInstance().findTool(
						"BuySell"));
			}
			return list;
		}

	}

	/**
	 * Edits which price rows the grid shows, their layout and the row height. The panel listens to
	 * its own three checkboxes so at least one stays ticked.
	 */
	class ToolPriceSelectionPanel extends SettingsPanel implements
			ItemListener {

		JCheckBox bid;
		JCheckBox offer;
		JCheckBox last;
		JComboBox layoutCombo;
		JSpinner rowScalingFactor;
		String settingsGridLayout="SettingsGridLayout";
		
		ToolPriceSelectionPanel() {
			// A JTrader session gives the panel a different title key, and the controls stay the
			// same.
			if(SessionContext.getSessionContext().isJTrader())
				settingsGridLayout="SettingsJTGridLayout";
			
			setBorder(BorderFactory.createTitledBorder(BorderFactory
					.createEtchedBorder(),bundle.getString(settingsGridLayout)));
			

			bid = new JCheckBox(bundle
					.getString("BidPriceGroup"));
			offer = new JCheckBox(bundle
					.getString("OfferPriceGroup"));
			last = new JCheckBox(bundle
					.getString("LastPriceGroup"));
			// The row height is edited as a whole percentage from 100 to 500 in steps of 1. The
			// initial 150 matches DEFAULT_ROW_SCALING_FACTOR of 1.5.
			rowScalingFactor = new JSpinner(new SpinnerNumberModel(150, 100,
					500, 1));
			setLayout(new LabelEditLayout());
			JPanel pr = new JPanel(new GridLayout(3, 1));
			// The combo index is the layout value stored in GrdTool, so Horizontal is 0, which
			// equals DEFAULT_PRICE_LAYOUT, and Vertical is 1.
			layoutCombo = new JComboBox(new Object[] {
					bundle.getString("SettingsHorizontal"),
					bundle.getString("SettingsVertical") });
			add(layoutCombo, bundle
					.getString("SettingsPriceLayout"));
			pr.add(bid);
			pr.add(offer);
			pr.add(last);

			add(pr, bundle.getString("SettingsDisplay"));
			add(rowScalingFactor, bundle.getString("SettingsRowSize"));
			bid.addItemListener(this);
			offer.addItemListener(this);
			last.addItemListener(this);
		}

		public void abort() {

		}

		public void commit() {
			tool.setBidPriceShown(bid.isSelected());
			tool.setOfferPriceShown(offer.isSelected());
			tool.setLastPriceShown(last.isSelected());
			tool.setPriceLayout(layoutCombo.getSelectedIndex());
			// Converts the spinner percentage back to a factor, so 175 becomes 1.75.
			double rowFactor = ((Integer) rowScalingFactor.getValue())
					.intValue() / 100.0;
			tool.setRowScalingFactor(rowFactor);

		}

		public void load() {
			bid.setSelected(tool.isBidPriceShown());
			offer.setSelected(tool.isOfferPriceShown());
			last.setSelected(tool.isLastPriceShown());
			layoutCombo.setSelectedIndex(tool.getPriceLayout());
			// Rounded to the nearest whole percentage: a stored 1.25 shows as 125, and a value
			// outside 100 to 500 is rejected by the spinner model.
			Integer i = new Integer((int) Math.round(tool.getRowScalingFactor() * 100));
			rowScalingFactor.setValue(i);
		}

		public void resetToDefaults(boolean globals) {
			bid.setSelected(true);
			offer.setSelected(true);
			last.setSelected(true);
			// The three checkboxes are set to true directly, which matches the
			// DEFAULT_*_PRICE_SHOWN constants.
			layoutCombo.setSelectedIndex(GrdTool.DEFAULT_PRICE_LAYOUT);
			// 1.5 * 100 gives 150, which lies inside the spinner range.
			Integer i = new Integer(
					(int) (GrdTool.DEFAULT_ROW_SCALING_FACTOR * 100));
			rowScalingFactor.setValue(i);
		}

		public void itemStateChanged(ItemEvent e) {
			// If a click would leave all three boxes unticked, the box that sent the event is
			// ticked again. That new event finds one box selected, so it does nothing further.
			if (!bid.isSelected() && !offer.isSelected() && !last.isSelected()) {
				JCheckBox box = (JCheckBox) e.getItemSelectable();
				box.setSelected(true);
			}
		}

	}
	
	class PriceTickersShownPanel extends SettingsPanel {

		JCheckBox show;
		
		PriceTickersShownPanel() {
			setBorder(BorderFactory.createTitledBorder(BorderFactory
					.createEtchedBorder(), bundle
					.getString("PRICE_TICKER_TITLE")));
			setLayout(new FlowLayout(FlowLayout.LEFT,2,2));
			show = new JCheckBox(bundle.getString("USE_PRICE_TICKERS"));
			add(show);
		}

		public void abort() {

		}

		public void commit() {
			tool.setPriceTickersShown(show.isSelected());
		}

		public void load() {
			show.setSelected(tool.isPriceTickersShown());
		}

		/**
		 * On a JTrader session the default is unticked, which matches loadState inverting the
		 * stored default there.
		 */
		public void resetToDefaults(boolean globals) {
			if(SessionContext.getSessionContext().isJTrader())
				show.setSelected(false);
			else
				show.setSelected(true);
		}

	}
	
	class InstrumentNameShownPanel extends SettingsPanel{

		JCheckBox show;
		
		InstrumentNameShownPanel() {
			setBorder(BorderFactory.createTitledBorder(BorderFactory
					.createEtchedBorder(), bundle.getString("DISPLAY_INSTRUMENT_NAME_TITLE")));
			setLayout(new FlowLayout(FlowLayout.LEFT, 2,2));
			show = new JCheckBox(bundle.getString("DISPLAY_INSTRUMENT_NAME"));
			add(show);
		}

		public void abort() {
			
		}

		public void commit() {
			tool.setInstrumentNameShown(show.isSelected());
		}

		public void load() {
			show.setSelected(tool.isInstrumentNameShown());
		}

		public void resetToDefaults(boolean globals) {
			show.setSelected(true);
		}
		
	}
	
}
