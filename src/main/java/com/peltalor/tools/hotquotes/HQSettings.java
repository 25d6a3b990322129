/*
 * Builds the General settings screen for the quotes tool from three bordered panels that edit the
 * shared ContractTableTool's depth-of-market, ticker and order-depth options. init creates the
 * panels, registers each through addPanel and lays them out in a two-column grid at the top of the
 * screen. Each panel follows the same cycle. load copies the tool's current values into its
 * widgets, and commit writes the widget values back to the tool. resetToDefaults only changes the
 * widgets, so the defaults reach the tool only on a later commit, and abort has nothing to undo.
 */
package com.peltalor.tools.hotquotes;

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

public class HQSettings extends SettingsScreen {
	/**
	 * Shared by all three inner panels, which read from and write to it directly, so it must be
	 * set before any load or commit runs.
	 */
	private ContractTableTool contractTableTool;

	public HQSettings(ContractTableTool contractTableTool) {
		super(new BorderLayout());
		setName("General");
		this.contractTableTool = contractTableTool;
	}

	@Override
	public void init() {
		EmbeddedDomPanel depthPanel = new EmbeddedDomPanel(); 
		PriceTickersShownPanel priceTickersPanel = new PriceTickersShownPanel();
		OrderDepthSettingsPanel orderDepthPanel = new OrderDepthSettingsPanel();
		
		addPanel(depthPanel);
		addPanel(priceTickersPanel);
		addPanel(orderDepthPanel);
		
		// Zero rows with two columns lets the grid add rows as needed, so the three panels fill
		// the first row and the left cell of the second.
		JPanel innerPanel = new JPanel(new GridLayout(0,2));
		innerPanel.add(depthPanel);
		innerPanel.add(priceTickersPanel);
		innerPanel.add(orderDepthPanel);
		
		add(innerPanel, BorderLayout.NORTH);
	}
	
	
	class EmbeddedDomPanel extends SettingsPanel  {
		private JSpinner domDepth = null;
		private JCheckBox activeMarketsChk = null;
		
		public EmbeddedDomPanel() {
			String prefix = "HotQuotes";
			// JTrader sessions use a separate resource key for the border title, for example
			// HotQuotesJT.title instead of HotQuotes.title.
			if (SessionContext.getSessionContext().isJTrader()) {
				prefix = "HotQuotesJT"; 
			}
			setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), bundle.getString(prefix + ".title")));
			initialiseComponents();
			buildGUI();
		}

		private void initialiseComponents() {
			// Depth is limited to 1 through 10 in steps of 1. The model built from int arguments
			// holds Integer values, which commit relies on when it casts.
			domDepth = new JSpinner(new SpinnerNumberModel(1,1,10,1));
			activeMarketsChk = new JCheckBox(bundle.getString("EnableActiveMarkets"));
		}

		private void buildGUI() {
			JLabel label = new JLabel(bundle.getString("DOMDepth"));
			JPanel p1 = new JPanel(new GridLayout(2,1));
			JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
			p2.add(label);
			p2.add(domDepth);
			p1.add(p2);
			p1.add(activeMarketsChk);
			
			setLayout(new BorderLayout());
			add(p1, BorderLayout.CENTER);
			
		}

		@Override
		public void load() {
			domDepth.setValue(contractTableTool.getDomDepth());
			activeMarketsChk.setSelected(contractTableTool.isActiveMarkets() );
		}

		@Override
		public void commit() {
			contractTableTool.setDomDepth(((Integer)domDepth.getValue()).intValue());
			contractTableTool.setActiveMarkets(activeMarketsChk.isSelected());
		}

		@Override
		public void abort() {
		}

		@Override
		public void resetToDefaults(boolean includesGlobal) {
			// The default depth of 5 lies inside the spinner's 1 to 10 range, and the
			// active-markets box defaults to unchecked.
			domDepth.setValue(new Integer(5));
			activeMarketsChk.setSelected(false);
		}

		
	}
	
	
	class PriceTickersShownPanel extends SettingsPanel {
		private JCheckBox showPrice;
		private JCheckBox showVolume;
		private JCheckBox selectedItem;
		
		PriceTickersShownPanel() { 
			setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), bundle.getString("TICKER_TITLE")));
			showPrice = new JCheckBox(bundle.getString("USE_PRICE_TICKERS"));
			showVolume = new JCheckBox(bundle.getString("USE_VOLUME_TICKERS"));
			selectedItem = new JCheckBox(bundle.getString("SettingsDisplaySelectedItem"));
			
			add(showPrice);
			add(showVolume);
			add(selectedItem); 
		
			// BoxLayout needs no constraints, so setting it after the three boxes are added still
			// stacks them vertically in the order they were added.
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			
		}

		@Override
		public void abort() {
			
		}

		@Override
		public void commit() {
			contractTableTool.setPriceTickerShown(showPrice.isSelected());
			contractTableTool.setVolumeTickerShown(showVolume.isSelected());
			contractTableTool.setTickerSelectedItem(selectedItem.isSelected());
		}

		@Override
		public void load() {
			showPrice.setSelected(contractTableTool.isPriceTickerShown());
			showVolume.setSelected(contractTableTool.isVolumeTickerShown());
			selectedItem.setSelected(contractTableTool.isTickerSelectedItem());
		}

		@Override
		public void resetToDefaults(boolean includesGlobal) {    
			// Price tickers default to shown except in JTrader sessions, and the other two boxes
			// default to unchecked in every session.
			if (SessionContext.getSessionContext().isJTrader()) { 
				showPrice.setSelected(false);
			} else { 
				showPrice.setSelected(true);
			}
			showVolume.setSelected(false);
			selectedItem.setSelected(false);
		}
	}
	
	private class OrderDepthSettingsPanel extends SettingsPanel {
		private JCheckBox  displayNonAggregatedOrderDepth;
		
		OrderDepthSettingsPanel() { 
			displayNonAggregatedOrderDepth = new JCheckBox(bundle.getString("DOMNonAggregated"));
			setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), bundle.getString("DOMNonAggregatedTitle")));
			setLayout(new BorderLayout());
			add(displayNonAggregatedOrderDepth, BorderLayout.NORTH);
			
		}

		@Override
		public void load() {
			displayNonAggregatedOrderDepth.setSelected(contractTableTool.isNonAggregated());
		}

		@Override
		public void commit() {
			contractTableTool.setNonAggregated(displayNonAggregatedOrderDepth.isSelected());
			
		}

		@Override
		public void abort() {
		}

		@Override
		public void resetToDefaults(boolean globalChanges) {
			// The default comes from the tool class constant rather than a literal, so it stays in
			// step with ContractTableTool.
			displayNonAggregatedOrderDepth.setSelected(ContractTableTool.DEFAULT_NON_AGGREGATED);
		}	    	
	}


}
