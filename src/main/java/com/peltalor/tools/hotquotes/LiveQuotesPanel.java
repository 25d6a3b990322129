/*
 * Shows a live quote table whose toolbar carries a toggle for aggregated versus non-aggregated
 * order display, and keeps that toggle consistent with the contracts listed. The constructor
 * builds the one-line and two-line grids, then the toggle, whose listener switches implied-price
 * visibility on both grids, the lot flag on every click initiator and, when turned off, the firm
 * ID columns of the one-line grid. The toggle is shown only while the contract list holds a
 * contract whose exchange behaves as MATBA, so changes to the list re-run that check. The toggle's
 * state is saved and restored under the preference key "IsAggregate".
 */
package com.peltalor.tools.hotquotes;

import com.peltalor.api.Exchange;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.ButtonUtils;
import com.peltalor.generalgui.ui.contracttable.ContractTablePanel;
import com.peltalor.generalgui.ui.contracttable.ContractTableTool;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.selector.SelectorTreeModel;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.tools.hotquotes.initiators.LeftClickHitInitiator;
import com.peltalor.tools.hotquotes.initiators.LeftClickBidPriceInitiator;
import com.peltalor.tools.hotquotes.initiators.LeftClickBidVolumeInitiator;
import com.peltalor.tools.hotquotes.initiators.LeftClickOfferPriceInitiator;
import com.peltalor.tools.hotquotes.initiators.LeftClickOfferVolumeInitiator;
import com.peltalor.tools.hotquotes.initiators.RightClickBidPriceInitiator;
import com.peltalor.tools.hotquotes.initiators.RightClickBidVolumeInitiator;
import com.peltalor.tools.hotquotes.initiators.RightClickOfferPriceInitiator;
import com.peltalor.tools.hotquotes.initiators.RightClickOfferVolumeInitiator;
import com.peltalor.tools.hotquotes.initiators.LeftClickTakeInitiator;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JToggleButton;
import javax.swing.event.ListDataEvent;
import javax.swing.table.TableColumn;

public class LiveQuotesPanel extends ContractTablePanel {

    /**
     * Created in stopTimer; loadState, saveState and isTradingUser still check it for null.
     */
    private AbstractButton aggregateToggle;

    /**
     * The grids must exist before stopTimer runs, because setting the toggle there can fire its
     * listener, which touches both grids; the toggle can be added to the tool panel only after
     * stopTimer has created it.
     */
    public LiveQuotesPanel(OrderHandler newHandler, ContractTableTool tool) {
        super(newHandler, tool, SelectorTreeModel.SelectorType.ALL);
        oneLineGrid = new HotQuotesGrid(contractsView, tool, this, newHandler);
        twoLineGrid = new TwoLineHotQuotesGrid(contractsView, this, tool);
        initGrids();
        stopTimer();
        toolPanel.add(aggregateToggle);
    }

    /**
     * A missing "IsAggregate" key loads as false, which deselects the toggle.
     */
    @Override
	public void loadState(Preferences state) throws BackingStoreException {
        super.loadState(state);
        if (aggregateToggle != null) {
            aggregateToggle.setSelected(state.getBoolean("IsAggregate", false));
        }
    }

    /**
     * Writes the same key that loadState reads, so the setting persists across sessions.
     */
    @Override
	public void saveState(Preferences store) throws BackingStoreException {
        super.saveState(store);
        if (aggregateToggle != null) {
            store.putBoolean("IsAggregate", aggregateToggle.isSelected());
        }
    }

    /**
     * Returns false only while the toggle exists and is selected; with no toggle the panel counts
     * as trading.
     */
    public boolean isTradingUser() {
        boolean result = true;
        if (aggregateToggle != null && aggregateToggle.isSelected()) {
            result = false;
        }
        return result;
    }

    /**
     * Reacts only to events from the contracts list, then checks again whether the toggle should
     * be visible.
     */
    @Override
	public void intervalAdded(ListDataEvent e) {
        if (e.getSource() == contracts) {
            super.intervalAdded(e);
            applyFilterState();
        }
    }

    @Override
	public void intervalRemoved(ListDataEvent e) {
        if (e.getSource() == contracts) {
            super.intervalRemoved(e);
            applyFilterState();
        }
    }

    /**
     * Passes one flag to ten initiator singletons; the toggle listener passes true when the toggle
     * is off and false when it is on.
     */
    protected void setOneLineMode(boolean isSet) {
        LeftClickOfferPriceInitiator.INSTANCE.setUseHandlerLots(isSet);
        LeftClickOfferVolumeInitiator.INSTANCE.setUseHandlerLots(isSet);
        RightClickOfferPriceInitiator.INSTANCE.setUseHandlerLots(isSet);
        RightClickOfferVolumeInitiator.INSTANCE.setUseHandlerLots(isSet);
        LeftClickBidPriceInitiator.INSTANCE.setUseHandlerLots(isSet);
        LeftClickBidVolumeInitiator.INSTANCE.setUseHandlerLots(isSet);
        RightClickBidPriceInitiator.INSTANCE.setUseHandlerLots(isSet);
        RightClickBidVolumeInitiator.INSTANCE.setUseHandlerLots(isSet);
        LeftClickTakeInitiator.INSTANCE.setUseHandlerLots(isSet);
        LeftClickHitInitiator.INSTANCE.setUseHandlerLots(isSet);
    }

    private void setImpliedPricesEnabled(boolean enable) {
        oneLineGrid.setImpliedPricesVisible(enable);
        twoLineGrid.setImpliedPricesVisible(enable);
    }

    /**
     * Creates the aggregate toggle button and initialises its state.
     */
    private void stopTimer() {
        aggregateToggle = new JToggleButton();
        aggregateToggle.setToolTipText(compBundle.getString("tt_nonaggregated_orders"));
        aggregateToggle.addItemListener(new ItemListener() {

            @Override
			public void itemStateChanged(ItemEvent arg0) {
                // Implied prices are shown only while the toggle is off.
                setImpliedPricesEnabled(!aggregateToggle.isSelected());
                if (aggregateToggle.isSelected()) {
                    aggregateToggle.setToolTipText(compBundle.getString("tt_aggregated_orders"));
                    setOneLineMode(false);
                } else {
                    aggregateToggle.setToolTipText(compBundle.getString("tt_nonaggregated_orders"));
                    setOneLineMode(true);
                    // Turning the toggle off also strips the firm ID columns from the one-line
                    // grid.
                    destroyTimer();
                }
            }
        });
        ButtonUtils.withToolBarIcon(aggregateToggle, ImageLoader.loadImageFromBundle(compBundle, "OrderDepth_image"));
        // Swing fires an ItemEvent only when the value changes, so on a new, unselected button the
        // listener runs here only when tool.isNonAggregated() is false.
        aggregateToggle.setSelected(!tool.isNonAggregated());
        applyFilterState();
    }

    /**
     * Removes the firm ID columns from the one-line grid.
     */
    private void destroyTimer() {
        ArrayList columns = oneLineGrid.getScrollableColumns();
        // Walks from the end so that removing an index does not shift columns that have not yet
        // been checked.
        for (int i = columns.size() - 1; i >= 0; i--) {
            TableColumn column = (TableColumn) columns.get(i);
            if ("BidFirmID".equals(column.getIdentifier()) || "OfferFirmID".equals(column.getIdentifier())) {
                columns.remove(i);
            }
        }
        // The trimmed list is passed back to the grid.
        oneLineGrid.setScrollableColumns(columns);
    }

    /**
     * Ensures that the buttons are in the correct state.
     */
    private void applyFilterState() {
        boolean matchingExchangeAvailable = false;
        // An empty list leaves the flag false, so the toggle is hidden.
        for (int i = 0; i < contracts.getSize(); i++) {
            Tradable contract = (Tradable) contracts.getElementAt(i);
            // Null contracts and contracts without an exchange are skipped; the first MATBA match
            // ends the scan.
            if (contract != null && contract.getExchange() != null && contract.getExchange().getExchangeBehaviour() == Exchange.ExchangeBehaviour.MATBA) {
                matchingExchangeAvailable = true;
                break;
            }
        }
        aggregateToggle.setVisible(matchingExchangeAvailable);
    }

    @Override
    public String getHelpId() {
        return "LiveQuotes";
    }

    /* (non-Javadoc)
     * @see com.peltalor.generalgui.ui.contracttable.ContractTablePanel#dispose()
     */
    @Override
    public void dispose() {
        // Adds nothing to the superclass cleanup.
        super.dispose();
    }
}
