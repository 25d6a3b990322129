/*
 * Order status grid that lets the user amend an order's prices and lots in place through pop-up
 * tickers, run actions from cells and filter rows by column values. Left clicks go through
 * handleCellAction, which opens a price or lots ticker over the cell; the ticker's "ValueSelected"
 * action reaches amendPrice or amendLots, which build an OrderAmendment for the first selected row
 * and pass it to the order handler. Ticker references are static, so all grid instances share one
 * open ticker of each kind. Right double clicks filter rows, either at once or, with Ctrl held, by
 * collecting orders until Ctrl is released.
 */
package com.peltalor.tools.status;

import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderManager2;
import com.peltalor.api.Price;
import com.peltalor.api.Side;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.generalgui.externallysortedgrid.AbstractExternallySortedGrid;
import com.peltalor.generalgui.ui.comp.DefaultTradableSelector;
import com.peltalor.generalgui.ui.comp.LotsTicker;
import com.peltalor.generalgui.ui.comp.PriceTicker;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.OrderConfirmation;
import com.peltalor.generalgui.ui.shared.PriceUtils;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.grid.CellStyle;
import com.peltalor.swingext.grid.ColActionFilterFactory;
import com.peltalor.swingext.grid.GridColumn;
import com.peltalor.swingext.grid.GridColumn2;
import com.peltalor.swingext.grid.GridEvent;
import com.peltalor.swingext.grid.GridListener;
import com.peltalor.tools.status.model.DefaultOrderTableModel;
import com.peltalor.tools.status.model.ExternallySortedDefaultTableModel;
import com.peltalor.util.Disposable;
import com.peltalor.util.Message;
import com.peltalor.util.compound.AbstractCompoundObjectTableModel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JLabel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

public abstract class AbstractStatusOrderGrid extends AbstractExternallySortedGrid implements Disposable {

	private final static ResourceBundle bundle = ResourceBundle.getBundle(
			"com.peltalor.generalgui.ui.ui_resources");

	/**
	 * Static and not final, so every grid shares this one column definition, which
	 * getTypeColumnDefinition returns.
	 */
	protected static GridColumn TYPE_COLUMN_DEFINITION = OrderTableColumns.typeColumnDef;

	/**
	 * Text colour of the order grids: the foreground of a plain label.
	 */
	protected static final Color TEXT_COLOR = new JLabel().getForeground();

	/**
	 * Static: at most one ticker of each kind is open across all grids. computeVisibleRows closes
	 * and clears them, and the listener matches action sources against them by identity.
	 */
	private static PriceTicker priceOneTicker;
	private static PriceTicker priceTwoTicker;
	private static LotsTicker lotsTicker;

	private DefaultTradableSelector tradableSelector;
	
	/**
	 * Set when a ticker opens or a step-price action runs. amendPrice and amendLots do nothing
	 * unless it is non-null, and both clear it afterwards.
	 */
	private Tradable activeTradable;

	private AbstractOrderGridListener gridListener;

	// Ctrl-click collects orders of one column; the filter is applied when Ctrl is released
	private boolean filterModeActive;
	/**
	 * View column of the first order collected in filter mode, or -1 when none is collected yet;
	 * only clicks in this column add orders.
	 */
	private int filterColumn;
	private Set<Order> filterOrders;

	// Position of the divider the grid subclasses set on construction
	private int dividerPosition;


	/**
	 * Filter state starts inactive and empty. One listener object serves grid events, ticker
	 * actions and tradable selection, so ticker actions are matched against the static ticker
	 * fields.
	 */
	public AbstractStatusOrderGrid(CellStyle gridDefinition, DefaultOrderTableModel model) {
		super(gridDefinition, model);
		setName("OrderGrid");

		filterModeActive = false;
		filterColumn = -1;
		filterOrders = new HashSet<Order>();
		
		gridListener = new AbstractOrderGridListener();
		addGridListener(gridListener);

		setFocusable(true);
		setEnabled(true);
		
		// Applying the filter on Ctrl release lets several Ctrl right double clicks collect orders
		// first. If no order was collected (filterColumn still -1), the release is ignored and the
		// mode stays on.
		addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				if(filterModeActive) {
					if(e.getKeyCode() == KeyEvent.VK_CONTROL && filterColumn != -1) {
						AbstractCompoundObjectTableModel model = getCompoundModel();
						GridColumn2 gridColumn2 = (GridColumn2) getTableColumn(filterColumn);
		        		ColActionFilterFactory colActionFilterFactory = gridColumn2.getDefinition().getColActionFilterFactory();
						colActionFilterFactory.applyFilters(model, filterOrders);
			    		filterModeActive = false;
			    		filterColumn = -1;
						repaint();
					}
					
				}
			}
		});

		// Losing focus cancels filter mode without applying it; the collected set is cleared when
		// the next Ctrl double click starts a new mode.
		addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				filterModeActive = false;
				filterColumn = -1;
	        }
		});
		
		orderHandler = model.getOrderHandler();
	}

	@Override
	protected void onRowSelectionChanged(GridEvent gridEvent) {
		// Keeps the tradable selector in step with the grid: the first selected row's list index
		// is selected, and an empty selection clears the selector. The listener's valueChanged
		// does the reverse.
		int[] selectedRows = getSelectedRows();
		if (tradableSelector != null) {
			if ((selectedRows != null) && (selectedRows.length != 0)) {
				tradableSelector.setSelectedIndex(getCompoundModel().getListIndexAt(selectedRows[0]));
			}
			else {
				tradableSelector.selectTradable(null);
			}
		}
	}

	/**
	 * Rows whose model returns no order are skipped, so the list can be shorter than the
	 * selection.
	 */
	public List<Order> getSelectedOrders() {
		List<Order> list = new ArrayList<Order>();
		int[] selectedRows = this.getSelectedRows();
		ExternallySortedDefaultTableModel cTblModel = ((ExternallySortedDefaultTableModel) getCompoundModel());
		for (int row : selectedRows) {
			Order order = cTblModel.getOrder(row);
			if (order != null) {
				list.add(order);
			}
		}

		return list;
	}

	/**
	 * Runs whenever the active cell changes. It detaches both price tickers, hides the lots ticker
	 * and clears the fields, so a later ticker action cannot amend an order under a moved cursor.
	 */
	protected void computeVisibleRows() {
		activeTradable = null;

		if (priceOneTicker != null) {
			priceOneTicker.detachListener();
			priceOneTicker = null;
		}

		if (priceTwoTicker != null) {
			priceTwoTicker.detachListener();
			priceTwoTicker = null;
		}

		if (lotsTicker != null) {
			lotsTicker.hidePopup();
			lotsTicker = null;
		}
	}

	/**
	 * x and y are the view row and column, used only to place the ticker beside the cell, 4 pixels
	 * across. The grid listener receives the ticker's action events.
	 */
	protected PriceTicker createPriceTicker(int x, int y, Tradable tradable, Price priceOne, Price priceTwo,
			Price currentPrice, PriceTicker.TickerType tickerType) {
		int deltaX = 4;
		int deltaY = 0;
		Rectangle r = getCellRect(x, y, false);

		activeTradable = tradable;
		return PriceTicker.showTicker(this, r, deltaX, deltaY, priceOne, priceTwo, currentPrice, tradable, tickerType, gridListener);
	}

	protected LotsTicker createLotsTicker(int x, int y, Tradable tradable, int lots, LotsTicker.TickerType tickerType) {
		int deltaX = 4;
		int deltaY = 0;
		Rectangle r = getCellRect(x, y, false);

		activeTradable = tradable;
		return LotsTicker.showTicker(this, r, deltaX, deltaY, lots, tickerType, true, gridListener);
	}

	/**
	 * isPrice1 picks the amended field. An amendment is built only when the order has no such
	 * price yet or the new one differs by at least 1e-08. For example, an original of 100.5 and a
	 * selected 100.5 differ by 0, so nothing is sent. The second-price amendment also carries the
	 * handler's selected account.
	 */
	protected void amendPrice(Price amendedPrice, boolean isPrice1) {

		if ((activeTradable != null) && (orderHandler != null)) {
			try {
				if (getSelectedRowCount() > 0) {
					int row = getSelectedRows()[0];
					Order order = ((DefaultOrderTableModel) getCompoundModel()).getOrder(row);

					OrderAmendment orderAmendment = null;
					if (isPrice1) {
						Price origPrice = order.getOrderInfo().getPrice();
						if ((origPrice == null) || (Math.abs(origPrice.getValue() - amendedPrice.getValue()) >= 1e-08)) {
							orderAmendment = new OrderAmendment(amendedPrice);
						}
					} else {
						Price origPrice2 = order.getOrderInfo().getPrice2();
						if ((origPrice2 == null) || (Math.abs(origPrice2.getValue() - amendedPrice.getValue()) >= 1e-08)) {
							orderAmendment = new OrderAmendment( orderHandler.getSelectedAccount(), null, amendedPrice, -1, -1);
						}
					}

					if (orderAmendment != null) {
						orderAmendment.populateMiFID2Data(order.getOrderInfo());
						orderHandler.amendOrder(order, orderAmendment, this);
					}

				}
			} catch (OrderException e) {
				// Amendment failures open a modal dialog, while accept-as-is failures in
				// handleCellAction are posted as warning messages instead.
				DialogPane.showMessageDialog( this, new String[]{bundle.getString("PlaceOrderError"), e.getLocalizedMessage()}, bundle.getString("OrderErrorTitle"), 0);
			}
		}

		activeTradable = null;
	}

	/**
	 * Compares the lots ticker's value with the order's current lots and sends nothing when they
	 * are equal.
	 */
	protected void amendLots() {

		if ((activeTradable != null) && (orderHandler != null)) {
			try {
				if (getSelectedRowCount() > 0) {
					int row = getSelectedRows()[0];
					DefaultOrderTableModel orderTableModel = (DefaultOrderTableModel) getCompoundModel();
					Order order = orderTableModel.getOrder(row);

					if (order.getOrderInfo().getLots() != lotsTicker.getIntValue()) {

						OrderAmendment orderAmendment = null;

						if (order.getOrderType().getTicketTypeId() == 5) {
							// For ticket type id 5 the maximum random clip size is shifted by the
							// change in lots. For example, with a clip of 10 and 50 lots, a new
							// value of 60 gives 20, while a new value of 40 gives 0, and no
							// amendment is sent.
							int n = order.getOrderInfo().getIcebergAttributes().getMaximumRandomClipSize() + lotsTicker.getIntValue() - order.getOrderInfo().getLots();
							if (n > 0) {
								orderAmendment = new OrderAmendment(lotsTicker.getIntValue(), n);
							}
						} else {
							orderAmendment = new OrderAmendment(lotsTicker.getIntValue());
						}

						if (orderAmendment != null) {

							// For OCO orders the same lot count is also set on the second order's
							// amendment.
							if (order.getOrderType().isOCO()) {
								orderAmendment.setOcoOrder2Amendment(new OrderAmendment(lotsTicker.getIntValue()));
							}

							orderAmendment.populateMiFID2Data(order.getOrderInfo());
							orderHandler.amendOrder(order, orderAmendment, this);
						}
					}
				}
			} catch (OrderException e) {
				DialogPane.showMessageDialog( this, new String[]{bundle.getString("PlaceOrderError"), e.getLocalizedMessage()}, bundle.getString("OrderErrorTitle"), 0);
			}
		}
		activeTradable = null;
	}

	protected abstract PriceTicker.TickerType getPriceTickerType(int row, int column);

	protected abstract LotsTicker.TickerType getLotsTickerType(int row, int column);

	public abstract GridColumn getColumnDefinition();

	/**
	 * row and column are model indices and pick the order and value; cellx and celly are the view
	 * row and column, used to place tickers. The masks 8, 0x10 and 4 of getAmendableFields gate
	 * the first price, second price and lots respectively.
	 */
	protected void handleCellAction(int row, int column, int cellx, int celly) {

		PriceTicker.TickerType priceTickerType = null;
		if ((row != -1) && (column != -1)) {
			priceTickerType = getPriceTickerType(row, column);
		}

		Order order = ((DefaultOrderTableModel) getCompoundModel()).getOrder(row);
		Object val = getCompoundModel().getValueAt(row, column);
		Tradable tradable = (order == null) ? null : order.getTradable();
		OrderInfo orderInfo = (order == null) ? null : order.getOrderInfo();

		if (isTradingEnabled() && (priceTickerType == PriceTicker.TickerType.AMEND_TICKER)
				&& (tradable != null) && (val instanceof Price)) {

			// For two-price order types the ticker is also given the order's other price, placed
			// as its first or second price by side. A BUY passes price2 as priceTwo, while a SELL
			// passes it as priceOne.
			if (column == 10) {
				if ((orderInfo.getAmendableFields() & 8)==0) return;
				if (order.getOrderType().isOCO()) return;

				Price priceOne = null;
				Price priceTwo = null;

				if (orderInfo.getOrderType().getNumPricesReqd() > 1) {
					if (order.getSide() == Side.BUY) {
						priceTwo = orderInfo.getPrice2();
					} else if (order.getSide() == Side.SELL) {
						priceOne = orderInfo.getPrice2();
					}
				}

				priceOneTicker = createPriceTicker(cellx, celly, tradable, priceOne, priceTwo, (Price) val, priceTickerType);

			} else if (column == 11) {
				if ((orderInfo.getAmendableFields() & 0x10)==0) return;
				if (order.getOrderType().isOCO()) return;

				// The second price is not amendable when the order's parent is OCO.
				if ((order != null) && (order.getParentOrder()!=null)) {
					if (order.getParentOrder().getOrderType().isOCO()) return;
				}

				Price priceOne = null;
				Price priceTwo = null;

				if (orderInfo.getOrderType().getNumPricesReqd() > 1) {
					if (order.getSide() == Side.BUY) {
						priceOne = orderInfo.getPrice();
					} else if (order.getSide() == Side.SELL) {
						priceTwo = orderInfo.getPrice();
					}
				}

				priceTwoTicker = createPriceTicker(cellx, celly, tradable, priceOne, priceTwo, (Price) val, priceTickerType);

			} else if (column == 29 || column == 30) { // step the price up (29) or down (30)
				if ((orderInfo.getAmendableFields() & 8)==0) return;
				activeTradable = tradable;
				double incrementPrice = PriceUtils.getSavedPrice(tradable);
				int incrCol = (column == 29) ? 1 : -1;
				amendPrice( ((Price) val).copy().addTicks( incrCol, incrementPrice), true);
			}
		}

		// This column runs whether or not trading is enabled. When its value is TRUE, the order is
		// submitted through the session's settings, but only after the accept-as-is confirmation
		// returns true.
		if (column == 42) {
			if (((DefaultOrderTableModel)getCompoundModel()).getValueAt(row, column) == Boolean.TRUE) {
				OrderManager2 orderManager =
						SessionContext.getSessionContext().getSession().getSettings();
				try {
					if (OrderConfirmation.confirmAcceptAsIs(order, this, true)) {
						orderManager.submitOrder(order);
					}
				}
				catch (OrderException orderException) {
					showError(orderException);
				}
		    	
		    }
		}

		if (column == 43) {
			DefaultOrderTableModel orderTableModel = (DefaultOrderTableModel)getCompoundModel();
			Boolean aBoolean = (Boolean) orderTableModel.getValueAt(row, column);

			if ((aBoolean != null) && aBoolean) {
				Order o = orderTableModel.getOrder(cellx);
				handleBrokerIntervention(o);
		    }
		}

		// The lots ticker check runs after the price branches, so a cell can open both kinds if
		// both ticker types are AMEND_TICKER. Unlike the price path, a null order passes these
		// guards.
		LotsTicker.TickerType lotsTickerType = getLotsTickerType(row, column);

		if (isTradingEnabled() && (lotsTickerType == LotsTicker.TickerType.AMEND_TICKER)) {
			if ((order != null) && ((orderInfo.getAmendableFields() & 4)==0)) return;
			if ((order != null) && (order.getParentOrder()!=null) && (order.getParentOrder().getOrderType().isOCO())) return;

			val = getCompoundModel().getValueAt(row, column);
			if ((val != null) && (val instanceof Integer)) {
				lotsTicker = createLotsTicker(cellx, celly, tradable, ((Integer) val).intValue(), lotsTickerType);
			}
		}
	}
	
	/**
	 * Orders whose type is not broker intervention are ignored. Otherwise the amendment goes
	 * through StatusUtilHandler with this grid's order handler.
	 */
	private void handleBrokerIntervention(Order order) {
		if (!order.getOrderType().isBrokerIntervention()) {
			return;
		}
			
		StatusUtilHandler.amendOrder(orderHandler,this);
	}

	@Override
	public void loadState(Preferences prefs) throws BackingStoreException {
		int[] selectedRows = this.getSelectedRows();
		super.loadState(prefs);
		if ((selectedRows != null) && (selectedRows.length > 0)) {
			setSelectedRows(selectedRows[0], selectedRows[0]);
		}
	}

	private class AbstractOrderGridListener implements GridListener, ActionListener, ListSelectionListener {

		@Override
		public void actionPerformed(ActionEvent actionEvent) {
			// Ticker events are told apart by comparing the event source with the static ticker
			// fields by identity; only the "ValueSelected" command amends.
			if ((actionEvent.getSource() == priceOneTicker) && actionEvent.getActionCommand().equals("ValueSelected")) {
				amendPrice(priceOneTicker.getSelectedPrice(), true);
			} else if ((actionEvent.getSource() == priceTwoTicker) && actionEvent.getActionCommand().equals("ValueSelected")) {
				amendPrice(priceTwoTicker.getSelectedPrice(), false);
			} else if ((actionEvent.getSource() == lotsTicker) && actionEvent.getActionCommand().equals("ValueSelected")) {
				amendLots();
			}
		}

		@Override
		public void valueChanged(ListSelectionEvent listSelectionEvent) {
			// Intermediate selection events are skipped. The grid row changes only when it differs
			// from the selector's row, so this and onRowSelectionChanged do not trigger each other
			// endlessly.
			if (listSelectionEvent.getValueIsAdjusting()) {
				return;
			}
			int selectedTradableId = tradableSelector.getSelectedIndex();
			if (selectedTradableId == -1) {
				clearRowSelection();
			} else {
				int rowIndex = getCompoundModel().findRowIndex(selectedTradableId);
				int[] selectedRows = getSelectedRows();
				if ((selectedRows == null) || (selectedRows.length == 0) || (selectedRows[0] != rowIndex)) {
					setSelectedRows(rowIndex, rowIndex);
				}
			}
		}

        public void gridRowSelectionChanged(GridEvent gridEvent) {}
        public void gridFocusCellChanged(GridEvent gridEvent) {}

        public void gridActiveCellChanged(GridEvent gridEvent) {
            computeVisibleRows();
        }

        /**
         * Both single and double left clicks pass the model row and column, followed by the view
         * row and column, to handleCellAction.
         */
        public void gridCellClicked(GridEvent gridEvent) {

            // Left single clicks open tickers or run cell actions.
            if (gridEvent.getEventType() == GridEvent.LEFT_CLICK) {
                handleCellAction(gridEvent.getModelRow(), gridEvent.getModelColumn(), gridEvent.getViewRow(), gridEvent.getViewColumn());
            }
        }

        public void gridCellDoubleClicked(GridEvent gridEvent) {

            // Right double clicks drive column filtering: a plain double click filters on the clicked
            // order's column value at once, while a Ctrl double click starts collecting orders.
            if (gridEvent.getEventType() == GridEvent.RIGHT_DOUBLE_CLICK) {

                // Clicks outside any row or column are ignored, and filtering works only on
                // DefaultOrderTableModel and on columns that define a filter factory.
                if (gridEvent.getViewRow() < 0) return;
                int col = gridEvent.getViewColumn();
                if (col < 0) return;

                AbstractCompoundObjectTableModel cModel = getCompoundModel();

                if (cModel instanceof DefaultOrderTableModel) {

                    GridColumn2 gridColumn2 = (GridColumn2) getTableColumn(col);
                    ColActionFilterFactory colActionFilterFactory = gridColumn2.getDefinition().
                            getColActionFilterFactory();

                    if (colActionFilterFactory != null) {
                        int row = gridEvent.getModelRow();
                        Order order = ((DefaultOrderTableModel) cModel).getOrder(row);

                        // Ctrl held down?
                        if (gridEvent.getInputEvent() instanceof MouseEvent) {
                            if ((((MouseEvent) gridEvent.getInputEvent()).getModifiersEx()
                                    & MouseEvent.CTRL_DOWN_MASK) != 0) {
                                if (!filterModeActive) {
                                    filterModeActive = true;
                                    filterOrders.clear();
                                }

                                // Focus is requested so that the Ctrl release reaches the grid's
                                // key listener, which applies the collected filter.
                                requestFocusInWindow();
                            }
                        }

                        // In filter mode, clicks in any other column are dropped. Without Ctrl,
                        // the filter for the clicked order is applied at once.
                        if (filterModeActive) {
                            if (filterColumn == -1) {
                                filterColumn = col;
                            }

                            if (filterColumn == col) {
                                filterOrders.add(order);
                            }
                        }
                        else {
                            colActionFilterFactory.applyFilter(cModel, order);
                            repaint();
                        }
                    }
                }
            }

            else if (gridEvent.getEventType() == GridEvent.LEFT_DOUBLE_CLICK) {
                handleCellAction(gridEvent.getModelRow(), gridEvent.getModelColumn(), gridEvent.getViewRow(), gridEvent.getViewColumn());
            }
        }
    }

	@Override
	public void beforeGridChange() {

	}

	@Override
	public void afterRowsUpdated() {
		
	}

	/**
	 * Only cell editors that implement Disposable are released.
	 */
	@Override
	public void dispose() {
		for(TableColumn column: getColumns()) {
			TableCellEditor tableCellEditor = column.getCellEditor();
			if ((tableCellEditor != null) && (tableCellEditor instanceof Disposable)) {
                    ((Disposable)tableCellEditor).dispose();
            }
		}

	}
	
	/**
	 * Posted as a warning message attached to this grid, not as a dialog.
	 */
	protected void showError(OrderException orderException) {
		MessagePoster.postComponentMessage(
				orderException.getLocalizedMessage(), Message.MessageSeverity.WARN, this);
	}
	
	public GridColumn getTypeColumnDefinition() {
		return TYPE_COLUMN_DEFINITION;
	}
	
	/**
	 * Amendment tickers and step-price actions require this to be true.
	 */
	public boolean isTradingEnabled() {
		if (SessionContext.getSessionContext().getSession().hasFeature(0)) {
			return true;
		}
		else {
			return false;
		}
	}
	
	@Override
	public Font getDefaultFont() {
		return super.getGridFont();
	}
	

	/**
	 * The value is only stored here and is not read anywhere else in this class.
	 */
	public void setDividerPosition(int dividerPosition) {
		this.dividerPosition = dividerPosition;
	}
}
