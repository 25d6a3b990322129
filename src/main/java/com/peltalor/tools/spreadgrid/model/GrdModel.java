/*
 * Serves a Swing table of strategy rows against delivery-month columns: column 0 shows each row's
 * description, and column c shows what the row offers for getColumns()[c-1]. Cell contents are
 * built lazily by createCell and kept in a per-row cache. That cache must be shifted, renumbered
 * or cleared whenever rows are inserted or removed, so that cached cells keep firing updates for
 * the right row. Rolling rows of one commodity form contiguous groups: insertion skips past them,
 * and removal takes the whole group out. Rows and the order handler's settings are persisted
 * through Preferences, and property changes from the tool refresh the table.
 */
package com.peltalor.tools.spreadgrid.model;

import com.peltalor.api.Contract;
import com.peltalor.api.Exchange;
import com.peltalor.api.ExchangeList;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Future;
import com.peltalor.api.Market;
import com.peltalor.api.PriceCalculator;
import com.peltalor.api.PriceChangeListener;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.PricingException;
import com.peltalor.api.Price;
import com.peltalor.api.Strategy;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.swingext.grid.NumericRecord;
import com.peltalor.tools.spreadgrid.GrdTool;
import com.peltalor.util.Disposable;
import com.peltalor.util.Message;
import com.peltalor.util.PreferencesStateful;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Logger;

/**
 * is an extension of DefaultTableModel for use in Spreadsheet tool.
 * 
 *  @see GrdTool
 */
public class GrdModel extends DefaultTableModel implements NumericRecord, PreferencesStateful, PropertyChangeListener{
	private static final Logger logger = Logger.getLogger(GrdModel.class);

    private final OrderHandler orderHandler;

    private final GrdTool tool;

    /**
     * Row definitions in display order; index n here is table row n and also cache entry n.
     */
    private final Vector<StrategyDefinition2> rows;

    /** caches each cell, one object[] per row */
    private final Vector<Object[]> cellCache;
    
    /** set of strategies currently loaded */
    private final Set<String> loadedKeys;
    
    
    /** standard constructor.*/
	public GrdModel(GrdTool t, OrderHandler orderHandler){
        this.orderHandler = orderHandler;
        tool = t;
        rows = new Vector<StrategyDefinition2>();
        cellCache = new Vector<Object[]>();
        loadedKeys = new HashSet<String>();
        strategiesListener = new NewStrategiesListener();
        // Registers with the tool so its property changes reach propertyChange; dispose removes
        // this registration again.
        t.addPropertyChangeListener(this);
	}

	/**
	 * adds a new gridrow.
	 */
	public void addGridRow(StrategyDefinition2 g, int row){
		// Rows are keyed by description, so a row whose description is already loaded is ignored
		// silently and no event is fired.
		if (g == null || loadedKeys.contains(g.getDescription())) return;
		// The requested index names the row to insert after; an index past the end is clamped to
		// the last row, which turns the insert into an append.
		if (row >= rows.size()){
			row = rows.size()-1;
		}
		
		StrategyDefinition2 previousRow = null;
		if (row>-1 && row < rows.size()){
			previousRow = rows.get(row);
			
		}
		// A non-rolling predecessor means insert directly after it; a rolling one means walk
		// forward past the whole rolling run so the group is not split. Example: rows [A, R1, R2,
		// B] with R1 and R2 rolling and row 1 visit R1, then R2, stop at B and insert at 3.
		if (previousRow != null){
			boolean rolling = previousRow.isRolling();
			if (!rolling) {
				row++;
			}
			
			while (rolling){
				row++;
				if (row == rows.size()) {
					rolling = false;
				} else { 
					StrategyDefinition2 rowDef = rows.get(row);
					rolling = row > -1 && row<rows.size() && rowDef!= null && rowDef.isRolling();
				}
			}
		} else if (row < 0) {
			// With no predecessor and a negative index the row goes to the top; on an empty grid
			// row -1 ends here and the row is appended at 0.
			row = 0;
		}
		
		if (row >= 0 && row<rows.size()){
			rows.add(row, g);
		} else {
			rows.add(g);
			row = rows.size() - 1;
		}
		
		// Changes to the commodity's strategy list reach NewStrategiesListener, which repaints or
		// clears the cache.
		if (g.getCommodity() != null){
			g.getCommodity().addListDataListener2(strategiesListener);
		}
		// A blank cache entry is inserted only when the cache already reaches this index, so
		// cached cells of later rows shift down with their rows; otherwise storeCell grows the
		// cache on demand.
		synchronized (cellCache) {
			if (row >= 0 && row < cellCache.size()){
				cellCache.add(row, new Object[getColumnCount()]);
			}	
		}
		// Cached cells below the insertion still carry their old row numbers until this renumbers
		// them.
		updateCellIndices();
		loadedKeys.add(g.getDescription());
		fireTableRowsInserted(row,row);    
	}


	
	/**
	 * adds one row for each displayed month that has a future of the commodity.
	 */
    public void addMatrixRows(Market com, int row) {
        // The MATRIX key makes a repeated call for the same commodity a no-op until removeRow
        // drops the key.
        if (!loadedKeys.contains("MATRIX" + com.getName())){
	        DeliveryMonth[] months = getColumns();
	        int n = 0;
	        for (int i = 0; i < months.length; i++) {
	            DeliveryMonth month = months[i];
                Future future = findFuture(com, month);
	            // Months without an unpurged future of the commodity get no row, and n only
	            // advances for added rows, so the requested positions stay consecutive in column
	            // order.
	            if (future==null) continue;

	            StrategyDefinition2 sr = new SpreadEntry(month, future);
	            this.addGridRow(sr, row + n);
	            n++;
	        }   
	        loadedKeys.add("MATRIX" + com.getName());
        }
    }

	/**
	 * stores a value in the cell cache, growing it as needed.
	 */
	private void storeCell(Object value, int row, int col) {
		// Column 0 is the description column and is never cached; setSize pads the cache with null
		// rows up to the target row.
		if (col > 0 && row >= 0) {
			synchronized (cellCache) {
				if (row >= cellCache.size()){ cellCache.setSize(row+1); }
				Object[] cols = cellCache.get(row);
				if (cols == null) {
					cols = new Object[getColumnCount()]; 
					cellCache.set(row, cols);
				}
				cols[col] = value;
			}
		}
	}

	/**
	 * builds the content of a cell and stores it in the cache.
	 */
	private Object createCell(int row, int col) {
        // Column 0 and rows past the end have no cell content and cache nothing.
        if (col < 1) return null;
        if (row>=rows.size()) {
            return null;
        }
        StrategyDefinition2 gridRow = rows.get(row);
        if (gridRow== null){
        	logger.error("gridRow is null.");
        	return null;
        }
        // Data column c shows month getColumns()[c-1].
        DeliveryMonth m = getColumns()[col-1];
        Tradable tradable = gridRow.findTradable(m);
        // Each outcome is cached: a live tradable wrapped in a TradableHolder that listens for its
        // price and expiry changes, an order cell when the row allows selection in this month, or
        // else an Impossible marker. Purged tradables count as absent.
        if (tradable!=null && tradable.getExpiryStatus() != ExpiryStatus.PURGED) {
        	TradableHolder ret = new TradableHolder(tradable, row, col);
        	storeCell(ret, row, col);
        	return ret.tradable;
        } else {
        	if (gridRow.isSelectable(m)){
            	StrategyCell cell = gridRow.createOrder(m, this, row, col);
            	storeCell(cell, row, col);
            	return cell;
        	} else {
            	// Returning null while caching a non-null marker means the first lookup sees null,
            	// and later lookups get the marker without calling createCell again.
            	storeCell(new Impossible(), row, col);
        		return null;
        	}
        }
    }

	/**
	 * @return the cached content of a cell, or null if none is cached.
	 */
	private Object getCachedCell(int row, int col) {
		if (col > 0 && row >= 0) {
			synchronized (cellCache) {
				//do housekeeping
				if (row >= cellCache.size()){ cellCache.setSize(row+1); }
				Object[] cols = cellCache.get(row);
				if (cols == null) {
					cols = new Object[getColumnCount()]; 
					cellCache.set(row, cols); 
				}
				//end housekeeping
				if (cols[col] instanceof TradableHolder){
					return ((TradableHolder)cols[col]).tradable;
				}
				return cols[col];
			}
		}
		return null;
	}
    public Tradable getTradable(int row, int col){
    	// Cache first, then build; a cached StrategyCell or Impossible marker yields null here.
    	Object o = getCachedCell(row, col);
    	if (o == null){
			o = createCell(row, col);
		}
    	if (o instanceof Tradable){
    		return (Tradable)o;
    	}
    	return null;
    }
    
    /** {@inheritDoc} */
    @Override
    public int getColumnCount(){
        return getColumns().length;
    }
    /** {@inheritDoc} */	
	@Override
	public int getRowCount(){
		// The null check covers calls made before the field is assigned, such as those reaching
		// this override from the superclass constructor.
		if (rows == null) return 0; 
		return rows.size();
	}

    /** Cells are never editable in this model.*/
	@Override
	public boolean isCellEditable(int arg0, int arg1) { return false; }
    
	/** {@inheritDoc} */
	@Override
	public Class getColumnClass(int arg0) {
        // Column 0 holds the row description; every other column holds month content.
        if (arg0 == 0) return String.class;
        else return Tradable.class;
	}
    
	@Override
	public Object getValueAt(int arg0, int arg1) {
		    // Column 0 never touches the cache; other columns are filled lazily on their first
		    // read.
		    StrategyDefinition2 gridRow = rows.get(arg0);
			if (arg1 == 0){
				return gridRow.getDescription();
			} 
			Object o = getCachedCell(arg0, arg1);
			if (o == null){
				o = createCell(arg0, arg1);
			}
			return o;
	}

	/** Cells are never editable in this model.*/
	@Override
	public void setValueAt(Object arg0, int arg1, int arg2) {
	}
    
	/** {@inheritDoc} */
	@Override
	public String getColumnName(int arg0) {
        if (arg0 == 0) return "Name";
        else return this.getColumns()[arg0-1].toString();
	}
  
    /** true if a price calculator is available and the cell holds a strategy cell.
     */
    public boolean isSpreadCell(int row, int col) {
        // Without a strategy manager no cell counts as a spread cell, even when a StrategyCell is
        // cached.
        if (SessionContext.getSessionContext().getSession().getStrategyManager() == null){
            return false;
        }
		if (row>=0 && col>0 ){
			Object c = getCachedCell(row, col);
			if (c == null){
				c = createCell(row, col);
			}
			return c instanceof StrategyCell;
		} 
		
		return false;
	}

    /** {@inheritDoc} */
    @Override
    public boolean isEditableCell(int row, int col) {
    	// Title rows, the description column and any cell holding a tradable or an order cell are
    	// editable; rows at or past the row count never are.
    	return row < getRowCount() && (isRowSelectable(row) || col <=0 || row<0 || getTradable(row, col) != null || isSpreadCell(row, col));
    }
    @Override
    public boolean isCellHighlighted(int row, int col) {
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isRowSelectable(int row) {
        return row>=0 && row <= rows.size()-1 && rows.get(row) instanceof TitleRow;
    }
    
    /** {@inheritDoc} */
    @Override
    public String getRowLabel(int row) {
        if (row>=0 && row <= rows.size()-1){
            StrategyDefinition2 gridRow = rows.get(row);
            // Only title rows carry a label; other rows return null here, and setRowLabel ignores
            // them.
            if (gridRow instanceof TitleRow){
                return ((TitleRow)gridRow).getTitle();
            }
            
        }
        return null;
    }

    @Override
    public void setRowLabel(int row, String label) {
        if (row>=0 && row <= rows.size()-1){
            StrategyDefinition2 gridRow = rows.get(row);
            if (gridRow instanceof TitleRow){
                ((TitleRow)gridRow).setTitle(label);
            }
            
        }
    }
    
    /** the quarter months.*/    
    public final static int[] quartely = new int[]{Calendar.MARCH, Calendar.JUNE,Calendar.SEPTEMBER,Calendar.DECEMBER};
    public final static int HORIZONTAL = 0;
    public final static int VERTICAL = 1;
    
    private DeliveryMonth[] columns;
    
    /** Method deciding which months to display.
     * Sets the total number of columns to 72, starting with the current month:
     * every quarter month plus the first 32 other months.
     * Lookup in array {@link #quartely}.
     */	
	public DeliveryMonth[] getColumns() {
        // Columns are computed once, on the first call, from the current date and then kept for
        // the model's lifetime. Starting in January, the first four years give 48 columns (16
        // quarter months and 32 others), and only quarter months fill the last 24 columns, six
        // more years.
        if (columns == null){
            Calendar cal = (Calendar) Calendar.getInstance().clone();
            int jump = 0;
            columns = new DeliveryMonth[72];
            for (int i = 0; i < columns.length; ){
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                
                if (month == quartely[0] || month == quartely[1] ||
                    month == quartely[2] || month == quartely[3]) { 
                    columns[i] = new DeliveryMonth(year, month, false);
                    i++;
                         
                } else if (jump < 32){
                    columns[i] = new DeliveryMonth(year, month, true);
                    jump++;
                    i++;
                }
                cal.add(Calendar.MONTH, 1);
            }
        }
        return columns;
	}
    

    /**
     * These four flags are read from the tool's display flags as paired here, not from tool flags
     * of matching names.
     */
    public boolean isShowingMonths(){ return tool.isInstrumentNameShown(); }
    
    public boolean isShowingQuarters(){ return tool.isLastPriceShown(); }
    
    public boolean isShowingYears(){ return tool.isBidPriceShown(); }
    
    public boolean isShowingSpreads(){ return tool.isOfferPriceShown(); }
    
	public int getDisplayMode() { return tool.getPriceLayout(); }

    /**
     * convenience method to find a future of a certain commodity.
     * @return null if no match is found.
     */
    static Future findFuture(Market com, DeliveryMonth curMonth) {
        // The first unpurged future whose contract flush() equals the column month and whose
        // getLotSize() equals its year wins; the result is null when none matches or com is null.
        if (com==null) return null;
        ListModel futures = com.getModelByType(Tradable.Type.FUTURE);
        Future out = null;
        for (int j = 0; out == null && j < futures.getSize(); j++) {
        	Future future = (Future) futures.getElementAt(j);
        	if (future.getExpiryStatus() == ExpiryStatus.PURGED) continue;
	        int mon = future.getContractMonths().flush();
	        int year = future.getContractMonths().getLotSize();
	        if (mon == curMonth.month && year == curMonth.year) {
	            out = future;
	        } 
        }
        return out;
    }

    public int columnIndexOf(Future contract) {
        // Returns the table column, counted from 1 to match getColumns()[c-1] in createCell, or -1
        // when the future's month is outside the displayed months.
        DeliveryMonth[] months = this.getColumns();
        int mon = contract.getContractMonths().flush();
        int year = contract.getContractMonths().getLotSize();

        for (int i = 0; i < months.length; i++) {
            DeliveryMonth month = months[i];
        	if (year == month.year && mon == month.month){
        		return i + 1;
        	}
        }
        return -1;
    }

    /** offset for first column.*/
	int startOffset = 0;

	/**
     * returns the offset for the first column.
     */
	public int getStartOffset() {
		return  startOffset;
	}
	
	/**
	 * sets the start offset. (Not well tested)
	 */
	public void setStartOffset(int val){
		startOffset = val; 
	}

    /** used for color gradiation
     */
	@Override
	public int getRank() {
        // Layout 0 always ranks 2; other layouts rank by how many of the bid, last and offer
        // prices are shown, from 0 to 3.
        if (tool.getPriceLayout() == (0)){ return 2; }
        int rank = 0;
        if (tool.isBidPriceShown()) rank++;
        if (tool.isLastPriceShown()) rank++;
        if (tool.isOfferPriceShown()) rank++;
        return rank;
	}

	/**
	 * @return the column the future belongs to.
	 */
	public DeliveryMonth toMonthColumn(Future d){
		// Year from getLotSize() and month from flush(), the same pairing findFuture compares.
		Contract contractMonths = d.getContractMonths();
		return new DeliveryMonth(contractMonths.getLotSize(), contractMonths.flush());
	}
	
	
	public boolean containsTradable(Tradable tradable){
    	// Checks through each row's matches, not through the cell cache, and stops at the first
    	// match.
    	for (StrategyDefinition2 row : rows) {
			if (row.matches(tradable)){
				return true;
			}
		}
		return false;
	}
	
    /** removes the listeners */
	private class TradableHolder implements PriceChangeListener, Disposable, PropertyChangeListener{
		int row;
		int column;
		Tradable tradable;
		
		TradableHolder(Tradable tradable, int r, int c){
			row = r;
			this.tradable = tradable;
			column = c;
			// Listening starts in the constructor, so each holder built by createCell keeps its
			// listeners until it is disposed with its cache entry.
			tradable.addStateListener(this);
			tradable.addPropertyChangeListener("ExpiryStatus", this);
		}
		@Override
		public void priceChange(PriceEvent evt) { 
			GrdModel.this.fireTableCellUpdated(row, column);	
		}
		public void startPriceListening(){
			if (tradable != null) {
				tradable.addStateListener(this);
			}
		}
		
		public void stopPriceListening(){
			if (tradable != null) {
				tradable.removeStateListener(this);
			}
		}
		
		@Override
		public void dispose(){
			if (tradable != null){
				tradable.removeStateListener(this);
				tradable.removePropertyChangeListener("ExpiryStatus", this);
				
			}
		}
		public void moveUp(){
			row--;
		}
		public void moveDown(){
			row++;
		}
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if (evt.getPropertyName().equals("ExpiryStatus")){
				if (evt.getSource() == this.tradable && this.tradable.getExpiryStatus() == ExpiryStatus.PURGED){
					// A purge removes the whole row this cell sits in, going through removeRow and
					// its rolling-group handling.
					GrdModel.this.removeRow(row);
				}
			}
		}
	}
	
	/**
	 * Reacts to the strategy lists of loaded rows' commodities. Only additions clear the cache,
	 * disposing every cell so that new strategies can show up in cells built before them; changes
	 * and removals just repaint.
	 */
	class NewStrategiesListener implements ListDataListener{
		
		@Override
		public void contentsChanged(ListDataEvent e) {
			GrdModel.this.fireTableDataChanged();
			
		}

		@Override
		public void intervalAdded(ListDataEvent e) {
			disposeAllCells();
			GrdModel.this.fireTableDataChanged();

		}

		@Override
		public void intervalRemoved(ListDataEvent e) {
			GrdModel.this.fireTableDataChanged();
		}
	}
	
	public GrdTool getTool(){
		return tool;
	}
    private Component parentComponent;

	public OrderHandler getOrderHandler() {
		return orderHandler;
	}

    /** removes the rolling rows of one commodity, starting at the given row. */
	private void removeRowGroup(int row) {
		// Clearing the whole cache first releases every listener and avoids shifting cache
		// indices; cells are rebuilt lazily after the data-changed event.
		StrategyDefinition2 rowDef = rows.get(row);
		this.disposeAllCells();
		rows.remove(row);
		loadedKeys.remove(rowDef.getDescription());
		Market com = rowDef.getCommodity();
		rowDef = row < rows.size() ? rows.get(row) : null;
		// After each removal the next row slides into index row, so the loop keeps reading the
		// same index while rows are rolling and of the same commodity, compared by identity.
		while (rowDef != null && rowDef.isRolling() && rows.size() > 0  && rowDef.getCommodity() == com) {
			StrategyDefinition2 remove = rowDef;
			loadedKeys.remove(remove.getDescription());
			rows.remove(row);
			
			if (row >= rows.size()) break;
			  rowDef = rows.get(row);
			
		}  
		fireTableDataChanged();		
	}

	@Override
	public void removeRow(int row) {
		StrategyDefinition2 rowDef = rows.get(row);
		// Rolling rows are removed as a whole group, and dropping the MATRIX key lets
		// addMatrixRows load the commodity again.
		if (rowDef.isRolling()){
			 // so this is a roll, it means we look for the first row of the group and delete the group from there.
			Market com = rowDef.getCommodity();
			loadedKeys.remove("MATRIX" + com.getName());
			int i = row;
			// Walks up to the first rolling row of this commodity. Example: rows [A, R1, R2, R3]
			// with removeRow(2) step i from 2 down to 0, where A ends the walk, and the group is
			// removed from index 1.
			while (i >= 0 && rowDef != null && rowDef.isRolling() && rowDef.getCommodity() == com) {
				i--;
				rowDef = i>=0?rows.get(i):null;
			}
			removeRowGroup(i+1);
		} else {
			//we are a single row;
			loadedKeys.remove(rowDef.getDescription());
			// Cells are disposed and their cache entry removed before the row itself, so cache and
			// row indices stay aligned.
			disposeRowCells(row);
			rows.remove(row);
			fireTableRowsDeleted(row, row);
		}
		
	}

	/**
	 * disposes the cached cells of a row and removes the row from the cache.
	 */
	private void disposeRowCells(int row) {
		synchronized (cellCache) {
			// Rows that were never cached have nothing to dispose and nothing to remove.
			if (row < 0 || row>cellCache.size()-1){
				return;
			}
			Object[] oo = cellCache.get(row);
			if (oo != null){
				for (int i = 0; i < oo.length; i++) {
					if (oo[i] instanceof Disposable){
						((Disposable)oo[i]).dispose();
					}
				}
			}
			// Removing the entry shifts later cache rows up; updateCellIndices then gives their
			// cells the new row numbers.
			cellCache.remove(row);
		}
		updateCellIndices();
	}

	/**
	 * sets the row index of every cached cell to its current position.
	 */
	private void updateCellIndices() {
		synchronized (cellCache) {
			// Cache entry n belongs to table row n, so each cached cell's row field is set to its
			// cache index.
			for (int n=0; n<cellCache.size(); n++){
				Object[] oo = cellCache.get(n);
				for (int i = 0; oo != null && i < oo.length; i++) {
					if (oo[i] instanceof StrategyCell){
						((StrategyCell)oo[i]).row = n;
					}
					if (oo[i] instanceof TradableHolder){
						((TradableHolder)oo[i]).row = n;
					}
				}
			}
		}
	}

	/**
	 * @return the price of the tradable in the given cell.
	 */
	public Price getPriceAt(int row, int col, int bookEntryIndex){
		return getPrice(getTradable(row, col), bookEntryIndex);
		
	}
	public Price getPrice(Tradable tradable, int bookEntryIndex){
		Price price = null;
		if (tradable != null){
			// The book entry is read with the handler's implied-prices flag.
			price = tradable.getBookEntry(bookEntryIndex, orderHandler.getImpliedPrices());
			if (tradable instanceof Strategy){
				if (orderHandler.getImpliedPrices()){
					PriceCalculator calculator = SessionContext.getSessionContext().getSession().getStrategyManager();
					// For a strategy with implied prices on, an empty or zero-size book entry is
					// replaced by a price calculated from the strategy's sub-objects. On
					// PricingException a warning is shown, and the book value, possibly null, is
					// returned.
					if ((price == null || price.getSize() == 0) && calculator != null){
						try {
							price = calculator.calculatePrice(tradable.getSubObjects(), bookEntryIndex, tradable.getSubtype());
						} catch (PricingException ex){
							showMessage(ex.getLocalizedMessage());
							logger.error("error", ex);
						}
					} 
				} 
			}
		}
		return price;
	}
	public void showMessage(String message){
		// The message is posted against parentComponent, which stays null until setParentComponent
		// is called.
		MessagePoster.postComponentMessage(message, Message.MessageSeverity.WARN, parentComponent);
	}

	/**
	 * moves a non-rolling row.
	 * @param sourceRow
	 * @param targetRow
	 */
	public void moveRow(int sourceRow, int targetRow) {
		StrategyDefinition2 row = rows.get(sourceRow);
		// Rolling rows belong to a group and are not moved on their own.
		if (row.isRolling()) return;
		
		// removeRow runs first, so targetRow is read against the shortened row list.
		removeRow(sourceRow);
		if (targetRow<sourceRow){
			boolean moved = false;
			// Moving up onto a rolling run steps back past the run, then forward by one when it
			// moved. Example: [X, A, R1, R2, B, C] moving C (5) to 3 steps 3, 2, 1, bumps back to
			// 2, and the insert after A puts C at 2, ahead of R1.
			while (targetRow>0 && (rows.get(targetRow)).isRolling()){
				--targetRow;
				moved = true;
			}
			if (targetRow>0 && moved ) ++targetRow;
		}
		// addGridRow inserts after the row at the given index, so the target becomes the index of
		// the row to follow.
		--targetRow;

 		addGridRow(row, targetRow);
	}




	@Override
	public void loadState(Preferences pathPrefs) throws BackingStoreException {
		String[] names = pathPrefs.childrenNames();
		final Preferences parentPrefs = pathPrefs;
		// Children are sorted by their saved index so rows come back in saved order; nodes without
		// an index count as 0.
		Arrays.sort(names, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				return parentPrefs.node(a).getInt("index", 0) - parentPrefs.node(b).getInt("index", 0);
			}
		});
		Preferences orderhandlerPrefs = pathPrefs.node("orderhandler");
		// The order handler's state is restored before any row is built.
		this.orderHandler.loadState(orderhandlerPrefs);
		List<String> rowsLoaded = new ArrayList<String>();
		for (String child : names){
			Preferences prefs = pathPrefs.node(child);
			ExchangeList eList = SessionContext.getSessionContext().getSession().getDataSource();
			String commodityName = prefs.get("Commodity", "");
			Exchange exchangeName = eList.getExchange(prefs.get("Exchange", ""));
			Market com = exchangeName == null?null:exchangeName.getCommodity(commodityName);
			// Row classes are rebuilt by name through a public (Market, Preferences) constructor;
			// rows other than title rows are skipped when their commodity is not found.
			Class[] creatorSig = new Class[]{Market.class,Preferences.class};
			String className = prefs.get("className", "");
			// A MATRIX node rebuilds a whole commodity matrix through addMatrixRows at the saved
			// index.
			if (className.equals("MATRIX")){
				if (com != null) this.addMatrixRows(com, prefs.getInt("index", 0));
			} else if (com != null || className.equals(TitleRow.class.getName())){ 
				try {
					StrategyDefinition2 row = (StrategyDefinition2) Class.forName(className).getConstructor(creatorSig).newInstance(com, prefs);
					if (row instanceof TitleRow){
						((TitleRow)row).loadTitle(prefs);
					}
					DeliveryMonth m = row.getAnchorMonth();
					// Rows whose anchor month no longer has an unpurged future are dropped.
					if (m != null && findFuture(com, m)==null){
						logger.debug("Throwing away contract");
					} else {						
						// Children are visited in saved index order, so appending keeps the
						// saved row order.
						rows.add(row);
						// Rows are appended directly here, without addGridRow's placement or its
						// commodity listener registration.
						this.loadedKeys.add(row.getDescription());
					}
 				} catch (Exception e){
					// A failure while building one row is logged and that row is skipped, so the
					// remaining rows still load.
					logger.error("Loading grid ", e);
				}
			}
		}
		for ( Iterator it = rows.iterator(); it.hasNext(); ){
			Object o = it.next();
			if (o == null) it.remove();
		}
		fireTableDataChanged();
		
	}


	@Override
	public void saveState(Preferences pathPrefs) throws BackingStoreException {
		// Each row gets a child node row<index> holding its index. A run of SpreadEntry rows of
		// one commodity is stored once, as a MATRIX node at its first row. Example: [S(x), S(x),
		// T] writes row0 as MATRIX for x, row1 with only index 1, and row2 with T's own
		// preferences.
		Iterator it = rows.iterator();
		int index = 0;
		Preferences orderhandlerPrefs = pathPrefs.node("orderhandler");
		this.orderHandler.saveState(orderhandlerPrefs);
		Market commodity = null;
		while (it.hasNext()) {
			StrategyDefinition2 row = (StrategyDefinition2) it.next();
			if (row == null){
				// Null rows still use up an index, so saved indices match row positions.
				index++;
				continue;
			}
			Preferences rowPrefs = pathPrefs.node("row" + index);
			rowPrefs.putInt("index", index);
			if (row instanceof SpreadEntry){
				Market c = row.getCommodity();
				if (commodity != c){
					rowPrefs.put("Commodity", c.getName());
					rowPrefs.put("Exchange", c.getExchange().getName());
					rowPrefs.put("className", "MATRIX");
					commodity = row.getCommodity();
				}
			} else {
				// Any other row resets the remembered commodity, so a later run of the same
				// commodity starts a new MATRIX node.
				commodity = null;
				row.savePreferences(rowPrefs);
			}
			index++;
		}
	}
	
	
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Layout and display-flag changes can change what columns show, so the structure is
		// refreshed as well; any other tool property only refreshes data.
		if (evt.getPropertyName().equals("layout")
				| evt.getPropertyName().equals("bidDisplay")
				| evt.getPropertyName().equals("offerDisplay")
				| evt.getPropertyName().equals("lastDisplayChange")) {
			fireTableDataChanged();
			fireTableStructureChanged();
		} else {
			fireTableDataChanged();
		}
		
	}

	/**
	 * switches implied prices on or off and refreshes the rows.
	 */
	public void setImpliedPrices(boolean b) {
		// Only a real change updates the handler and repaints the rows.
		if (b != orderHandler.getImpliedPrices()){
			orderHandler.setImpliedPrices(b);
			fireTableRowsUpdated(0, getRowCount());
		}
		
	}
	public String describeCell(int bookEntry, int row, int col, OrderHandler orderHandler){
		return "";
	}

	public boolean isImpliedPrices() {
		return orderHandler.getImpliedPrices();
	}

	/**
	 * sets the parent component used for messages.
	 */
	public void setParentComponent(Component parentComponent) {
		this.parentComponent = parentComponent;
	}

	public StrategyDefinition2 getRow(int row) {
		return rows.get(row);
	}

	private final NewStrategiesListener strategiesListener;
	/**
	 * Marker cached for cells that have neither a tradable nor a selectable order, showing that
	 * the cell was already evaluated.
	 */
	private class Impossible {
		public Impossible() {}	
	}

	@Override
	public double getWeight() {
		return tool.getRowScalingFactor();
	}
	
	public void startPriceListening(){
		// Only cells already in the cache are affected; cells built later by createCell start with
		// their own listeners.
		synchronized (cellCache) {
			for (Object[] element : cellCache) {
				if (element != null) {
					for (int c = 0; c < element.length; c++) {
						if (element[c] instanceof StrategyCell){
							((StrategyCell)element[c]).attachListeners();
						}
						if (element[c] instanceof TradableHolder){
							((TradableHolder)element[c]).startPriceListening();
						}
					}
				}
			}
		}
	}

	public void stopPriceListening(){
		// Counterpart of startPriceListening; cells stay cached and can be reattached later.
		synchronized (cellCache) {
			for (Object[] element1 : cellCache) {
				if (element1 != null) {
					for (int c = 0; c < element1.length; c++) {
						if (element1[c] instanceof StrategyCell){
							((StrategyCell)element1[c]).detachListeners();
						}
						
						if (element1[c] instanceof TradableHolder){
							((TradableHolder)element1[c]).stopPriceListening();
						}					
					}
				}
			}
		}
	}
	private void disposeAllCells(){
		// Disposes every cached cell and empties the cache; later reads rebuild cells through
		// createCell.
		synchronized (cellCache) {
			for (Object[] element : cellCache) {
				if (element != null) {
					for (int c = 0; c < element.length; c++) {
						if (element[c] instanceof StrategyCell){
							((StrategyCell)element[c]).dispose();
						}
						if (element[c] instanceof TradableHolder){
							((TradableHolder)element[c]).dispose();
						}

					}
				}
			}
			cellCache.clear();
		}
	}
	public void dispose(){
		// Unregisters from the tool, releases the cell listeners and detaches the strategy
		// listener from each row's commodity before clearing the rows.
		tool.removePropertyChangeListener(this);
		disposeAllCells();
		if (strategiesListener != null){
			for(int i = 0; i < rows.size(); i++) {
				StrategyDefinition2 row = rows.elementAt(i);
				if (row.getCommodity() != null){
					row.getCommodity().removeListDataListener2(strategiesListener);
				}
			}
		}
		rows.clear();
		
	}
	
}
