/*
 * Base of a five-column price ladder table whose subclasses supply the row prices through
 * rebuildRows and getPriceAt. Property changes from the RflrModel only mark dirty columns or
 * request a rebuild; refresh then rebuilds if needed and fires the narrowest table event covering
 * the change. Cells are built on demand from the model, clicks become order cancels, anchor
 * changes or trades, and listeners learn whether the account has orders priced beyond the visible
 * rows.
 */
package com.peltalor.tools.reflector.model;

import com.peltalor.api.Exchange;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderEntryModel;
import com.peltalor.api.Position;
import com.peltalor.api.Price;
import com.peltalor.api.ProtectionOrderSpecification;
import com.peltalor.api.RoundingMode;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.orders.TradeAction;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.shared.PriceUtils;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.tools.reflector.actions.LeftClickDomeBidInitiator;
import com.peltalor.tools.reflector.actions.LeftClickDomeOfferInitiator;
import com.peltalor.tools.reflector.actions.RightClickDomeBidInitiator;
import com.peltalor.tools.reflector.actions.RightClickDomeOfferInitiator;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;

public abstract class OrderLadderModel2 extends AbstractTableModel implements
        PropertyChangeListener 
{
	private static Logger logger = Logger.getLogger(OrderLadderModel2.class);
    /**
     * Column indices from left to right; the dirty range relies on bid order state being lowest
     * and offer order state highest.
     */
    public static final int ORDER_STATE_BID_COLUMN = 0;
    public static final int ORDER_STATE_OFFER_COLUMN = 4;
    public static final int VOLUME_BID_COLUMN = 1;
    public static final int VOLUME_OFFER_COLUMN = 3;
    public static final int PRICE_COLUMN = 2;
    protected RflrModel model;
    /**
     * Order-state prices captured from row 0 when a lock is switched on and null otherwise;
     * getCellPrice offsets from them and raiseOrderPrices and lowerOrderPrices move them.
     */
    private Price bidPrice;
    private Price offerPrice;
    /**
     * Set by setAnchorAtRow or cleared when a rendered price cell carries the clear-anchor flag;
     * subclasses read it in rebuildRows.
     */
    protected Price anchorPrice;
    /**
     * Copy-on-write, so the notify methods iterate a snapshot and a listener added during
     * notification does not disturb the loop.
     */
    private List<OrderPositionListener> listeners = new CopyOnWriteArrayList<OrderPositionListener>();

    public OrderLadderModel2(RflrModel model) {
        this.model = model;
        // From here on every property change of the model reaches propertyChange.
        model.addPropertyChangeListener(this);
    }

    private void fireRowsChanged(int column) {
        // Reports every row as changed, but only in the given column.
        fireTableChanged(new TableModelEvent(this, 0, getRowCount() - 1, column));
    }

    public void raiseOrderPrices() {
        // The bid lock takes priority: with both prices locked only the bid moves, one step via
        // PriceUtils.scaleBy, and only its column repaints; with neither locked nothing happens.
        if (bidPrice != null) {
            bidPrice = PriceUtils.scaleBy(1, bidPrice, model.getTradable());
            fireRowsChanged(ORDER_STATE_BID_COLUMN);
        } else if (this.offerPrice != null) {
            this.offerPrice = PriceUtils.scaleBy(1, offerPrice, model.getTradable());
            fireRowsChanged(ORDER_STATE_OFFER_COLUMN);
        }
    }

    public void lowerOrderPrices() {
        // Mirror of raiseOrderPrices with a step of -1.
        if (bidPrice != null) {
            bidPrice = PriceUtils.scaleBy(-1, bidPrice, model.getTradable());
            fireRowsChanged(ORDER_STATE_BID_COLUMN);
        } else if (this.offerPrice != null) {
            offerPrice = PriceUtils.scaleBy(-1, this.offerPrice, model.getTradable());
            fireRowsChanged(ORDER_STATE_OFFER_COLUMN);
        }
    }

    public Price getCellPrice(int row, int column) {
        // In dome control mode every column uses the row price. Otherwise a locked order-state
        // column is laid out downward from its captured price: row 3 gets scaleBy(-3, bidPrice),
        // so row 0 shows the captured price whatever the rows hold now.
        if (((DefaultOrderHandler) model.getOrderHandler()).isDomeControlSelected()) {
            return getPriceAt(row);
        }
        if (column == ORDER_STATE_BID_COLUMN && model.isOrderPriceLockEnabled() && bidPrice != null) {
            return PriceUtils.scaleBy(-row, bidPrice, model.getTradable());
        }
        if (column == ORDER_STATE_OFFER_COLUMN && model.isOrderPriceLockEnabled() && offerPrice != null) {
            return PriceUtils.scaleBy(-row, offerPrice, model.getTradable());
        }
        return getPriceAt(row);
    }

    public abstract void rebuildRows();

    /**
     * Dirty columns run from dirtyStart to dirtyEnd, an empty range while dirtyStart exceeds
     * dirtyEnd; it starts as offer state down to bid state, and refresh restores that after
     * firing.
     */
    int dirtyStart = ORDER_STATE_OFFER_COLUMN;
    int dirtyEnd;

    private void markRowsDirty(int columnIndex) {
        // Widens the range to include the column: BID_VOLUME_CHANGE (1) then OFFER_VOLUME_CHANGE
        // (3) gives 1 to 3.
        if (columnIndex < dirtyStart) {
            dirtyStart = columnIndex;
        }
        if (dirtyEnd < columnIndex) {
            dirtyEnd = columnIndex;
        }
    }

    private void resetDirty() {
        // Marks every column dirty and requests a rebuild, for changes that may move the row
        // prices themselves.
        dirtyStart = ORDER_STATE_BID_COLUMN;
        dirtyEnd = ORDER_STATE_OFFER_COLUMN;
        this.needsRebuild = true;

    }

    public void refresh() {
        // While disabled, changes keep accumulating in the dirty range and needsRebuild, and
        // enable replays them.
        if (disabled) {
            return;
        }
        if (!needsRebuild) {
            // No rebuild due and no dirty column means nothing to fire.
            if (dirtyStart > dirtyEnd) {
                return;
            }
        } else {
            rebuildRows();
            // Runs after the rebuild so the indicators compare against the new top and bottom
            // prices.
            updateOrderIndicators();
        }
        // One dirty column fires a column event; two or more repaint whole rows. BID_VOLUME_CHANGE
        // alone fires for column 1, while a rebuild, even the first with its empty range, updates
        // all rows.
        if (dirtyStart == dirtyEnd) {
            fireRowsChanged(dirtyStart);
        } else {
            fireTableRowsUpdated(0, getRowCount() - 1);
        }
        synchronized (this) {
            // Back to the empty range, so the next refresh fires nothing unless new events arrive.
            dirtyStart = ORDER_STATE_OFFER_COLUMN;
            dirtyEnd = ORDER_STATE_BID_COLUMN;
            this.needsRebuild = false;
        }
    }

    /**
     * True at construction so the first refresh builds the rows.
     */
    protected boolean needsRebuild = true;

    /** Set by disable(); refresh waits until it is enabled again. */
    private boolean disabled;

    public void disable() {
        disabled = true;
    }

    public void enable() {
        disabled = false;
        // Flushes whatever was marked while disabled.
        refresh();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // The name is dereferenced directly, so events must carry one; unrecognised names are
        // ignored.
        String name = evt.getPropertyName();
        // Start price changes rebuild only when the subclass declares itself sensitive to that
        // side.
        if (name.equals("START_BID_CHANGE") && isBidStartSensitive()) {
            resetDirty();
        } else if (name.equals("START_OFFER_CHANGE") && isOfferStartSensitive()) {
            resetDirty();
        } else if (name.equals("BID_ORDER_STATE_LOCK")) {
            // The new value must be a Boolean: true captures the current top row price as the
            // locked bid price, false releases it.
            bidPrice = ((Boolean) evt.getNewValue()).booleanValue() ? getPriceAt(0) : null;
            markRowsDirty(ORDER_STATE_BID_COLUMN);
        } else if (name.equals("OFFER_ORDER_STATE_LOCK")) {
            offerPrice = ((Boolean) evt.getNewValue()).booleanValue() ? getPriceAt(0) : null;
            markRowsDirty(ORDER_STATE_OFFER_COLUMN);
        } else if (name.equals("OFFER_ORDER_CHANGE")) {
            // Order changes recompute the above/below indicators at once; the repaint waits for
            // refresh.
            updateOrderIndicators();
            markRowsDirty(ORDER_STATE_OFFER_COLUMN);
        } else if (name.equals("BID_ORDER_CHANGE")) {
            updateOrderIndicators();
            markRowsDirty(ORDER_STATE_BID_COLUMN);
        } else if (name.equals("ANCHOR_CHANGE")) {

            // The anchor drives the highlight in both volume columns through isOrderAtCell.
            markRowsDirty(VOLUME_BID_COLUMN);
            markRowsDirty(VOLUME_OFFER_COLUMN);
        } else if (name.equals("LIMIT_ON_STOP_LIMIT_CHANGE")) {
            markRowsDirty(ORDER_STATE_BID_COLUMN);
            markRowsDirty(ORDER_STATE_OFFER_COLUMN);
        } else if (name.equals("BID_VOLUME_CHANGE")) {
            markRowsDirty(VOLUME_BID_COLUMN);
        } else if (name.equals("OFFER_VOLUME_CHANGE")) {
            markRowsDirty(VOLUME_OFFER_COLUMN);
        } else if (name.equals("LAST_CHANGE") || name.equals("LAST_VOLUME")) {
            markRowsDirty(PRICE_COLUMN);
        } else if (name.equals("tickSize")) {
            // A tick size change can move every row price, so it forces a full rebuild.
            resetDirty();
        }
    }

    /**
     * Selection state from selectCell: the cell last chosen while a lock was on, its price, and
     * the text shown in that cell.
     */
    private int lastRow = -1;
    private int lastColumn = -1;
    private String priceText = null;
    private Price lastPrice = null;

    public void selectCell(int row, int column) {
        // Selection is tracked only while some lock is enabled; otherwise the captured price is
        // dropped.
        if (model.isAnyLockEnabled()) {
            // A negative row clears the captured price but still records the position.
            if (row < 0) {
                lastPrice = null;
                lastRow = row;
                lastColumn = column;
                return;
            }

            Price celPrice = getPriceAt(row);
            if (celPrice == null) {
                lastPrice = null;
                // lastRow and lastColumn still hold the previous cell, so it is redrawn without
                // the captured price.
                fireTableCellUpdated(lastRow, lastColumn);
            }
            // Reselecting the same cell keeps the captured price and text.
            if (celPrice != null && (row != lastRow || column != lastColumn)) {
                lastPrice = celPrice;
                priceText = lastPrice.getDisplayString();
                int maxLength = GUISettings.getContractSettings().getShortPriceOrders(model.getTradable(), true);
                // Keeps the last maxLength characters, -1 meaning no limit: "12345.5" with a limit
                // of 4 becomes "45.5".
                if (maxLength != -1 && maxLength < priceText.length()) {
                    priceText = priceText.substring(priceText.length() - maxLength, priceText.length());
                }
                lastRow = row;
                lastColumn = column;
            }
        } else {
            lastPrice = null;
        }
    }

    private boolean isOrderAtCell(int row, int column) {
        Price cellPrice = getPriceAt(row);
        // With a price captured in this column, the cell price is shifted by lastPrice.compareTo2
        // against the price now at the selected row before it is compared with the anchor.
        if (lastPrice != null && lastColumn == column) {
            if (cellPrice != null) {
                Price selectedPrice = getPriceAt(lastRow);
                cellPrice = PriceUtils.scaleBy(lastPrice.compareTo2(selectedPrice), cellPrice, model.getTradable());
            }
        }
        boolean bidCell = column == VOLUME_BID_COLUMN;
        // The bid anchor applies to the bid volume column, the offer anchor to every other column;
        // no anchor or no row price means no highlight.
        return model.getAnchor(bidCell) != null && cellPrice != null
                && cellPrice.compareTo2(model.getAnchor(bidCell)) == 0;
    }

    @Override
    public java.lang.Object getValueAt(int rowIndex, int columnIndex) {
        Price price = getPriceAt(rowIndex);
        Object value = null;
        Tradable tradable = model.getTradable();
        switch (columnIndex) {
            case ORDER_STATE_BID_COLUMN:
            case ORDER_STATE_OFFER_COLUMN:
                // Orders at the cell price, which getCellPrice may offset for a locked order
                // price.
                value = getCellValue(rowIndex, columnIndex);
                break;
            case VOLUME_BID_COLUMN:
                int volume = model.getBidVolume(price);
                // Bid volume is zeroed on TDEXPLUS exchanges when this is a DomeLadderModel; the
                // offer branch below checks PriceLadderModel instead.
                if (((this instanceof DomeLadderModel) && (tradable != null))
                        && (tradable.getExchange().getExchangeBehaviour() == Exchange.ExchangeBehaviour.TDEXPLUS)) {
                    volume = 0;
                }
                LadderCellValue cellValue;
                // Only the cell last chosen through selectCell, and only while the lots price lock
                // is on, carries the captured price and text.
                if (rowIndex == lastRow && model.isLotsPriceLockEnabled() && columnIndex == lastColumn) {
                    cellValue = new LadderCellValue(volume, lastPrice, priceText, model.isBidImplied2(price));
                } else {
                    cellValue = new LadderCellValue(volume, null, null, model.isBidImplied2(price));
                }
                if (isOrderAtCell(rowIndex, columnIndex)) {
                    // Highlighted cells count as enabled only while the model reports its anchor
                    // as dirty.
                    cellValue.setHighlight(true, model.isAnchorDirty());
                }
                // The visibility flags set next are reported only while this is true, since
                // LadderCellValue gates them on active.
                cellValue.setActive(model.isSpecialPricesEnabled());
                cellValue.setBidVisible(model.isOverPrice(price));
                cellValue.setOfferVisible(model.isUnderPrice(price));
                value = cellValue;
                break;
            case VOLUME_OFFER_COLUMN:
                volume = model.getOfferVolume(price);
                if ((this instanceof PriceLadderModel) && (tradable != null)
                        && (tradable.getExchange().getExchangeBehaviour() == Exchange.ExchangeBehaviour.TDEXPLUS)) {
                    volume = 0;
                }
                if (rowIndex == lastRow && model.isLotsPriceLockEnabled() && columnIndex == lastColumn) {
                    cellValue = new LadderCellValue(volume, lastPrice, priceText, model.isOfferImplied2(price));
                } else {
                    cellValue = new LadderCellValue(volume, null, null, model.isOfferImplied2(price));
                }

                if (isOrderAtCell(rowIndex, columnIndex)) {
                    cellValue.setHighlight(true, model.isAnchorDirty());
                }

                cellValue.setActive(model.isSpecialPricesEnabled());
                cellValue.setBidVisible(model.isOverPrice(price));
                cellValue.setOfferVisible(model.isUnderPrice(price));
                value = cellValue;
                break;
            case PRICE_COLUMN:
                value = model.getPriceCellData(price, getRoundingMode());
                // Rendering a price cell flagged to clear the anchor resets anchorPrice as a side
                // effect, so subclasses see null on their next rebuild.
                if (value != null && ((LadderCell) value).isClearAnchor()) {
                    setAnchorPrice(null);
                }
        }
        // Any column outside the five returns null.
        return value;
    }

    @Override
    public java.lang.Class<?> getColumnClass(int columnIndex) {
        switch (columnIndex) {
            case VOLUME_BID_COLUMN:
            case VOLUME_OFFER_COLUMN:
                return LadderCellValue.class;
            case ORDER_STATE_BID_COLUMN:
            case ORDER_STATE_OFFER_COLUMN:
                return com.peltalor.tools.reflector.model.OrderGroup.class;
            case PRICE_COLUMN:
                return com.peltalor.tools.reflector.model.LadderCell.class;
            default:
                return null;
        }
    }

    protected abstract boolean isBidStartSensitive();

    protected abstract boolean isOfferStartSensitive();

    public TradeInitiator getInitiator(int columnIndex, boolean rightClick) {
        switch (columnIndex) {
            case VOLUME_BID_COLUMN:
                // Each side and mouse button has a shared initiator; the price and order-state
                // columns have none.
                return rightClick ? RightClickDomeBidInitiator.INSTANCE : LeftClickDomeBidInitiator.INSTANCE;
            case VOLUME_OFFER_COLUMN:
                return rightClick ? RightClickDomeOfferInitiator.INSTANCE : LeftClickDomeOfferInitiator.INSTANCE;
            case PRICE_COLUMN:
                return null;
            default:
                return null;
        }
    }

    @Override
    public int getColumnCount() {
        return 5;
    }

    public RflrModel getModel() {
        return model;
    }

    public void handleClick(int rowIndex, int columnIndex, boolean rightClick, boolean bracket, Component parentComp) {
        // The row price, which a linked price on the clicked volume cell may replace below.
        Price price = getPriceAt(rowIndex);
        try {
            switch (columnIndex) {
                case ORDER_STATE_BID_COLUMN:
                case ORDER_STATE_OFFER_COLUMN:
                    // A left click cancels the orders grouped at that cell; a right click does
                    // nothing.
                    if (!rightClick) {
                        OrderGroup orderGroup = (OrderGroup) this.getValueAt(rowIndex, columnIndex);
                        if (orderGroup != null) {
                            orderGroup.cancel(parentComp);
                        }
                    }
                    break;
                case PRICE_COLUMN:
                    // Toggles the movement indicator for the row price.
                    model.setPriceMovementIndicator(price, !model.isPriceMovementIndicator(price));
                    break;
                case VOLUME_BID_COLUMN:
                case VOLUME_OFFER_COLUMN:
                    // A bracket click with no anchor on its side only sets that anchor at the row
                    // price and clears the other side's, sending no order; the next bracket click
                    // on that side trades from the anchor to the clicked price.
                    if (columnIndex == VOLUME_BID_COLUMN && bracket && model.getAnchor(true) == null) {
                        model.setAnchorOffer(null);
                        model.setAnchorBid(price);
                        break;
                    }
                    if (columnIndex == VOLUME_OFFER_COLUMN && bracket && model.getAnchor(false) == null) {
                        model.setAnchorBid(null);
                        model.setAnchorOffer(price);
                        break;
                    }

                    // a cell may carry a linked price to trade at instead of the row price
                    LadderCellValue cellValue = (LadderCellValue) getValueAt(rowIndex, columnIndex);
                    // getValueAt fills the linked price only for the cell last selected while the
                    // lots price lock is on.
                    if (cellValue != null && cellValue.getLinkedPrice() != null) {
                        price = cellValue.getLinkedPrice();
                    }
                    TradeInitiator initiator = getInitiator(columnIndex, rightClick);
                    TradeAction action;
                    if (bracket && model.getAnchor(columnIndex == VOLUME_BID_COLUMN) != null) {

                    	// check if we support bracket order, if not, bring up an
						// error and return
                        com.peltalor.api.Tradable tre = model.getTradable();
						// Without order type 10010 on the exchange the bracket trade is refused
						// and both anchors are cleared.
						if (tre.getExchange().getOrderType(10010) == null) {

    						// bring up error here!
    						model.showError(ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources").getString("BRACKET_not_supported"));
    						model.setAnchorBid(null);
    						model.setAnchorOffer(null);
    						break;
                        }

                        action = initiator.executeTrade(model.getOrderHandler(),
                                model.getAnchor(columnIndex == VOLUME_BID_COLUMN), price);
                    } else {
                        // A protection order is built only when both offer and quantity are
                        // visible; createProtectionOrder may throw, and the outer catch reports
                        // it.
                        if (model.isOfferVisible() && model.isQuantityVisible()) {
                            ProtectionOrderSpecification order;
                            order = createProtectionOrder(model, initiator, price);
                            action = initiator.executeWithOrder(model.getOrderHandler(), order);
                        } else {
                            action = initiator.executeAtPrice(model.getOrderHandler(), price);
                        }
                    }
                    try {
                        // An execution error is shown but does not stop the anchors being cleared
                        // below.
                        action.execute(DesktopController.getInstance().getActiveDesktop());
                    } catch (OrderException e1) {
                        model.showError(e1.getLocalizedMessage());
                    }
                    // Both anchors are cleared after every attempted execute; exceptions caught by
                    // the outer handler skip this.
                    model.setAnchorBid(null);
                    model.setAnchorOffer(null);
            }
        } catch (OrderException e1) {
            // Covers exceptions thrown before execute, such as a lot limit refusal from
            // createProtectionOrder, leaving the anchors as they were.
            model.showError(e1.getLocalizedMessage());
        }

    }

    public ProtectionOrderSpecification createProtectionOrder(RflrModel model, TradeInitiator initiator, Price price)
            throws OrderException {
        // Refuses the order when the profit-target lots add up to more than the trade lots.
        if (!isWithinLotLimit()) {
            throw new OrderException(ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources").getString(
                    "protect_oredr_volume_limit"));
        }
        ProtectionSettings protectionSettings = model.getDataCache();
        // Built with the side from the initiator, the selected account, exchange order type 134,
        // the clicked price, the handler's lots and reference, and the cached stop type and loss
        // limit.
        ProtectionOrderSpecification protectionOrder = new ProtectionOrderSpecification(
                initiator.resolveBuySell(model.getOrderHandler()), model.getTradable(), model.getOrderHandler()
                        .getSelectedAccount(), model.getTradable().getExchange().getOrderType(
                        134), price, model.getOrderHandler().getLots(), false, -1, model
                        .getOrderHandler().getReference(), protectionSettings.getStopType(), protectionSettings
                        .getLossLimit());

        // One target sets stop levels from protection 1, two also limit levels from protection 2,
        // three also trailing levels from protection 3; the trailing offset is set in every case.
        if (protectionSettings.getNumbOfProfitTargets() > 0)
            protectionOrder.setStopLevels(protectionSettings.getProtection1());
        if (protectionSettings.getNumbOfProfitTargets() > 1)
            protectionOrder.setLimitLevels(protectionSettings.getProtection2());
        if (protectionSettings.getNumbOfProfitTargets() > 2)
            protectionOrder.setTrailingLevels(protectionSettings.getProtection3());
        protectionOrder.setTrailingOffset(protectionSettings.getFrequency());
        return protectionOrder;
    }

    public OrderGroup getCellValue(int rowIndex, int columnIndex) {
        // getCellPrice makes locked order-state columns look up orders at their offset prices.
        Price price = getCellPrice(rowIndex, columnIndex);
        return model.getOrderHolder(price, columnIndex == ORDER_STATE_BID_COLUMN);
    }

    public abstract Price getPriceAt(int rowIndex);

    public void setAnchorPrice(Price anchorPrice) {
        this.anchorPrice = anchorPrice;
    }

    public Price getAnchorPrice() {
        return anchorPrice;
    }

    public abstract void setAnchorAtRow(int row);

    public abstract boolean isFullLadder();

    public void notifyOrderAbove(boolean hasOrder) {
        // Listeners added during this loop are not called in this round.
        Iterator<OrderPositionListener> i = listeners.iterator();
        while (i.hasNext()) {
            OrderPositionListener l = i.next();
            l.hasOrderAbove(hasOrder, this);
        }
    }

    public void notifyOrderBelow(boolean hasOrder) {
        Iterator<OrderPositionListener> i = listeners.iterator();
        while (i.hasNext()) {
            OrderPositionListener l = i.next();
            l.hasOrderBelow(hasOrder, this);
        }
    }

    public void addOrderListener(OrderPositionListener listener) {
        listeners.add(listener);
    }

    @Override
    public abstract int getRowCount();

    public Price findNearestOrderPrice(boolean above, Price priceInColumnOfInterest) {
        // Needs a tradable; returns null when it has no book view for the selected account.
        Position pos = model.getTradable().getBookView(model.getOrderHandler().getSelectedAccount());
        if (pos == null) {
            return null;
        }
        if (above) {
            return findLowestPriceAbove(pos, priceInColumnOfInterest);
        } else {
            return findHighestPriceBelow(pos, priceInColumnOfInterest);
        }

    }

    private Price findLowestPriceAbove(Position pos, Price priceInColumnOfInterest) {
        Price priceAbove = null;
        Iterator<OrderEntryModel> i = pos.getLegIterator();
        // The 1E-9 margin keeps a leg at the reference price out despite floating point error:
        // reference 100 with legs at 100, 100.5 and 101 gives 100.5.
        final double eps = 1E-9;
        while (i.hasNext()) {
            OrderEntryModel m = i.next();
            if (m.getPrice() != null && m.getPrice().getValue() > priceInColumnOfInterest.getValue() + eps) {
                // A leg counts only when size, minimum, increment and maximum add up to more than
                // zero.
                if (m.getSize() + m.getMinimum() + m.getIncrement() + m.getMaximum() > 0) {
                    if (priceAbove == null) {
                        priceAbove = m.getPrice();
                    } else if (m.getPrice().getValue() < priceAbove.getValue()) {
                        priceAbove = m.getPrice();
                    }
                }
            }
        }
        return priceAbove;
    }

    private Price findHighestPriceBelow(Position pos, Price priceInColumnOfInterest) {
        Price priceBelow = null;
        Iterator<OrderEntryModel> i = pos.getLegIterator();
        final double eps = 1E-9;
        while (i.hasNext()) {
            OrderEntryModel m = i.next();
            // Mirror of the search above: strictly below by more than 1E-9, keeping the highest;
            // legs at 99, 99.5 and 100 against 100 give 99.5.
            if (m.getPrice() != null && m.getPrice().getValue() + eps < priceInColumnOfInterest.getValue()) {
                if (m.getSize() + m.getMinimum() + m.getIncrement() + m.getMaximum() > 0) {
                    if (priceBelow == null) {
                        priceBelow = m.getPrice();
                    } else if (m.getPrice().getValue() > priceBelow.getValue()) {
                        priceBelow = m.getPrice();
                    }
                }
            }
        }
        return priceBelow;
    }

    public void updateOrderIndicators() {
        // Returns without notifying when there are no rows, either end row lacks a price, or no
        // tradable, handler, account or book view is available.
        if (getRowCount() < 1) {
            return;
        }

        Price topPrice = getPriceAt(0), bottomPrice = getPriceAt(getRowCount() - 1);
        if (topPrice == null || bottomPrice == null) {
            return;
        }

        RflrModel model = getModel();
        if (model.getTradable() == null || model.getOrderHandler() == null
                || model.getOrderHandler().getSelectedAccount() == null) {
            return;
        }
        Position pos = model.getTradable().getBookView(model.getOrderHandler().getSelectedAccount());
        if (pos == null) {
            return;
        }
        // Ladders shorter than twice the configured depth check one side: full ladders above the
        // top row, others below the bottom. With a depth of 10, a 15-row ladder checks one side, a
        // 20-row ladder both.
        if (getRowCount() < 2 * visibleDepth) {
            try {
                if (isFullLadder()) {
                    notifyOrderAbove(findLowestPriceAbove(pos, topPrice) != null);
                } else {
                    notifyOrderBelow(findHighestPriceBelow(pos, bottomPrice) != null);
                }
            } catch (ConcurrentModificationException ex) {
                // A change to the book's legs during the scan is logged and that notification
                // skipped.
                logger.error(ex);
            }
        } else {
            notifyOrderAbove(findLowestPriceAbove(pos, topPrice) != null);
            notifyOrderBelow(findHighestPriceBelow(pos, bottomPrice) != null);
        }
    }

    /**
     * Read once while the model is constructed; later settings changes do not reach an existing
     * model.
     */
    private int visibleDepth = GUISettings.getDisplaySettings().getReflectorRowCount();

    /**
     * Empty hook for subclasses to override.
     */
    public void onModelChanged() {
    };

    protected abstract RoundingMode getRoundingMode();

    /*
     * Returns true if the sum of acctive protection orders does not exceed the
     * trade lots volume.
     */
    private boolean isWithinLotLimit() {
        ProtectionSettings protectionSettings = model.getDataCache();
        // Sums index 1 of each active protection array: two targets with 3 and 2 give 5, which
        // exceeds 4 trade lots and fails the check.
        int lotSum = 0;
        if (protectionSettings.getNumbOfProfitTargets() > 0) {
            lotSum = lotSum + protectionSettings.getProtection1()[1];
        }
        if (protectionSettings.getNumbOfProfitTargets() > 1) {
            lotSum = lotSum + protectionSettings.getProtection2()[1];
        }
        if (protectionSettings.getNumbOfProfitTargets() > 2) {
            lotSum = lotSum + protectionSettings.getProtection3()[1];
        }
        return lotSum <= model.getOrderHandler().getLots();
    }
}
