/*
 * Builds the strategies tab on the shared contract table panel: the STRATEGIES selector type goes
 * to the base, then a one-line and a two-line grid are created over the same contractsView before
 * initGrids runs.
 */
package com.peltalor.tools.strategies;

import com.peltalor.generalgui.ui.contracttable.ContractTablePanel;
import com.peltalor.generalgui.ui.contracttable.ContractTableTool;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.selector.SelectorTreeModel;
import com.peltalor.generalgui.ui.selector.TradableListTransferable;

import java.awt.datatransfer.DataFlavor;

public class StrategiesPanel extends ContractTablePanel {
	
	public StrategiesPanel(OrderHandler orderHandler, ContractTableTool tool) {
		super(orderHandler, tool, SelectorTreeModel.SelectorType.STRATEGIES);

		// The one-line grid also receives the action of a newly created filter button.
		oneLineGrid = new StrategiesGrid(contractsView, tool, this, orderHandler, createFilterButton().getAction());
		twoLineGrid = new StrategiesGrid2(contractsView, this, tool);
		initGrids();
	}
	
	@Override
	public String getHelpId() {
		return "Strategies";					
	}

	@Override
	protected DataFlavor getTradableFlavor() {
		return TradableListTransferable.PATS_STRATEGIES_FLAVOUR;
	}

	/**
	 * Strategies are not accepted as dropped tradables, although getTradableFlavor still names the
	 * strategies flavour.
	 */
	@Override
	public boolean canAcceptTradables() {
		return false;
	}
	
	@Override
	protected SelectorTreeModel.SelectorType getSelectorType() {
		return SelectorTreeModel.SelectorType.STRATEGIES;
	}


	/**
	 * Adds nothing to the base disposal.
	 */
	@Override
	public void dispose() {
		super.dispose();
	}
}
