/*
 * Presents one instrument's order ladder as a five-column JTable: an order-state column and a
 * volume column on each side of a central column, with a left-right order that can be mirrored.
 * Moving the mouse moves a one-cell selection under the pointer, and CellSelectionListener turns
 * each selection change into model updates (selected price, highlighted orders, bracketing) and
 * ReflectorTableListener notifications. Clicks or presses, depending on the action-on-press
 * trading setting, reach the ladder model through dispatchCellAction, while Enter, the arrow keys
 * and the dime actions trade or move the selection through the OrderHandler. The constructor
 * builds renderers before setColumnOrder, which needs them, and dispose detaches listeners,
 * actions and renderers.
 */
package com.peltalor.tools.reflector;

import com.peltalor.api.OrderException;
import com.peltalor.api.Tradable;
import com.peltalor.api.Order;
import com.peltalor.api.Price;
import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeAction;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.selector.TradableListTransferable;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.settings.GUITradingSettings;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.tools.reflector.actions.DimeBidButtonInitiator;
import com.peltalor.tools.reflector.actions.DimeOfferButtonInitiator;
import com.peltalor.tools.reflector.model.LadderCell;
import com.peltalor.tools.reflector.model.OrderGroup;
import com.peltalor.tools.reflector.model.OrderLadderModel;
import com.peltalor.tools.reflector.model.OrderLadderModel2;
import com.peltalor.tools.reflector.render.OrderStateRenderer;
import com.peltalor.tools.reflector.render.PriceCellRenderer;
import com.peltalor.tools.reflector.render.PriceRenderer;
import com.peltalor.util.Disposable;
import com.peltalor.util.Message.MessageSeverity;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Logger;

/**
 * A table showing volume and price data for a single instrument, in a vertical
 * ladder.
 */
public class RflrTable extends JTable implements Disposable, DropTargetListener {
	
	private final static Logger logger = Logger.getLogger(RflrTable.class);
	
	/**
	 * Supplies the localized labels for the dime actions and some of their warning messages.
	 */
	private final static ResourceBundle bundle = 
		ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	
	
	/**
	 * Filled once by the static initializer below, from the display settings, when the class
	 * loads.
	 */
	public static Color LAST_PRICE_BG_COLOR = null;
	
    /**The order of bid column then offer column*/
	public static final int BID_THEN_OFFER = 0;
	
    /**Here the offer column appears first*/
	public static final int OFFER_THEN_BID = 1;
	
	/**
	 * Created lazily by showVolumeAmender on the first meta-click, so it stays null until then;
	 * every other use checks it for null first.
	 */
	private VolumeAmender amender;
	
	public static final String TICK_UP_ACTION = "TickUpAction";
	public static final String TICK_DOWN_ACTION = "TickDownAction";
	
	public static final String BID_DIME_ACTION = "BidDimeAction";
	public static final String OFFER_DIME_ACTION = "OfferDimeAction";
	
	
	
	private static final String TRADE_KEY_ACTION = "TRADE";
	private static final String LEFT_KEY_ACTION = "LEFT_KEY_ACTION";
	private static final String RIGHT_KEY_ACTION = "RIGHT_KEY_ACTION";
	private static final String UP_KEY_ACTION = "UP_KEY_ACTION";
	private static final String DOWN_KEY_ACTION = "DOWN_KEY_ACTION";
	private static final String PLUS_KEY_ACTION = "PLUS_KEY_ACTION";
	private static final String MINUS_KEY_ACTION = "MINUS_KEY_ACTION";
	/**
	 * Read once at class load; its isActionOnPress flag decides whether cell actions run on mouse
	 * press or on mouse click.
	 */
	private static final GUITradingSettings tradingSettings = GUISettings.getTradingSettings();
	
	protected int rowOffset = 0;

	/**
	 * One shared action per arrow direction; each keeps the key name that tells actionPerformed
	 * which way to step.
	 */
	private ArrowKeyAction upKeyAction = new ArrowKeyAction(UP_KEY_ACTION);
	private ArrowKeyAction downKeyAction = new ArrowKeyAction(DOWN_KEY_ACTION);
	private ArrowKeyAction rightKeyAction = new ArrowKeyAction(RIGHT_KEY_ACTION);
	private ArrowKeyAction leftKeyAction = new ArrowKeyAction(LEFT_KEY_ACTION);
	
	
	private static final int MINIMUM_FONT_SIZE = 12;
	
	/**
	 * Model indexes, not view positions: callers first convert view columns with
	 * convertColumnIndexToModel or getModelIndex, because the view order may be reversed.
	 */
	private static final int LEFT_ORDERSTATE_COLUMN = 0;
	private static final int RIGHT_ORDERSTATE_COLUMN = 4;
	
	private JCheckBox checkBox = null;
	
	/**
	 * Indexed by view position and multiplied by the width of the digit '0' in updateColumnWidths;
	 * for example, a '0' that is 7 pixels wide gives widths of 105, 105, 161, 105 and 105.
	 */
	private static final int[] COLUMN_PREFERRED_WIDTHS = new int[] {15,15,23,15,15};
	
	static {
		LAST_PRICE_BG_COLOR = GUISettings.getDisplaySettings().getColor(122);
	}
	
	protected PriceCellRenderer bidVolumeRenderer;
	protected PriceCellRenderer offerVolumeRenderer;
	protected OrderStateRenderer offerPriceRenderer;
	protected OrderStateRenderer bidPriceRenderer;
	protected OrderLadderModel2 ladderModel;
	protected OrderHandler orderHandler;
			
	/**
	 * Holds BID_THEN_OFFER or OFFER_THEN_BID; setColumnOrder updates it and getPopupStyle returns
	 * it.
	 */
	private int columnOrder = 0;
	/**
	 * Filled by bindKeys and read through getAction; it holds only the two dime actions.
	 */
	private HashMap<String, BasicAction> actionsByName;
	private FontMetrics baseFontMetrics;
	private Font smallFont;
	private FontMetrics smallFontMetrics;
	/**
	 * A value of -1 means no pending column; releaseCell resets it, and the selection listener
	 * reads it when enabling the reverse and tick-size controls.
	 */
	private int pendingColumn = -1;
	protected PriceRenderer cellRenderer = new PriceRenderer();
	private CellSelectionListener cellSelectionListener = new CellSelectionListener();
	/**
	 * Set by a right-button press on an order-state column. While set, it suppresses the
	 * meta-click amender and the clearing of highlights on mouse exit, until releaseCell clears it
	 * on the next mouse release.
	 */
	boolean popupPending;
	
	/**
	 * Makes a new RflrTable
	 * @param columnOrder - BID_THEN_OFFER or OFFER_THEN_BID
	 * @param model - the table model
	 * @param orderHandler - the order handler to use to place trades
	 */
	RflrTable(int columnOrder, OrderLadderModel2 model,
			OrderHandler orderHandler){
		// super(model) creates one column per model column; the rest of the constructor assumes
		// exactly five, in model order.
		super(model);
		
		ladderModel = model;
		this.orderHandler = orderHandler;		
		this.columnOrder = columnOrder;
		
	    //enables component, mouse and mouse motion events to be used by table 
		initRenderers();
		// Renderers must exist before setColumnOrder runs below, because it calls setLastX on the
		// volume renderers.
		bindKeys();
		// Enabling these masks delivers mouse and motion events to the processMouseEvent and
		// processMouseMotionEvent overrides even when no listener is registered.
		enableEvents(AWTEvent.COMPONENT_EVENT_MASK 
				| AWTEvent.MOUSE_EVENT_MASK
				| AWTEvent.MOUSE_MOTION_EVENT_MASK);
		
		TableColumnModel columnModel = getColumnModel();
		
		// At this point the view order still matches the model order, so view positions 0 to 4 are
		// also the model columns 0 to 4.
		TableColumn leftOrderState = columnModel.getColumn(0);
		TableColumn bidVolume = columnModel.getColumn(1);
		TableColumn offerVolume = columnModel.getColumn(3);
		TableColumn rightOrderState = columnModel.getColumn(4);
		
		bidVolume.setCellRenderer(bidVolumeRenderer);
		offerVolume.setCellRenderer(offerVolumeRenderer);
		// Cells of class LadderCell in columns without their own renderer, such as the central
		// column, are drawn by cellRenderer.
		setDefaultRenderer(LadderCell.class, cellRenderer);
		rightOrderState.setCellRenderer(offerPriceRenderer);
		leftOrderState.setCellRenderer(bidPriceRenderer);		
		setSelectionBackground(Color.black);
		setSelectionForeground(Color.white); 
		setCellSelectionEnabled(true);
		// May reverse the columns; renderers are attached to the TableColumn objects, so they move
		// with them.
		setColumnOrder(columnOrder);

		// Relies on baseFontMetrics having been set by the setFont override, which runs when the
		// look and feel installs the font during super(model).
		updateColumnWidths();
		// Keeps a model structure change from rebuilding the columns, which would drop the
		// reversal and the per-column renderers.
		setAutoCreateColumnsFromModel(false);
		
		// Registers this table as its own drop listener, so drop receives dragged tradable lists.
		new DropTarget(this,this);
		
		
		//setup listeners
		getSelectionModel().addListSelectionListener(cellSelectionListener);
		// Also listening on the column selection model means a move that changes only the column
		// still reaches the listener.
		getColumnModel().getSelectionModel().addListSelectionListener(cellSelectionListener);
		
		getColumnModel().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		addKeyListener(new ControlKeyListener());
	}

	/**
	 * Reads the current colors from RflrTool on every call and drops cellRenderer's gradient, so
	 * it is built again from the new colors.
	 */
	public void refreshColors() {
		
		setGridColor(RflrTool.GRID_COLOR.getColor());
		
		bidVolumeRenderer.setUnselectedBackground(RflrTool.VOLUME_BID_BACKGROUND.getColor());
		bidVolumeRenderer.setUnselectedForeground(RflrTool.VOLUME_BID_FOREGROUND.getColor());
		
		offerVolumeRenderer.setUnselectedBackground(RflrTool.VOLUME_OFFER_BACKGROUND.getColor());
		offerVolumeRenderer.setUnselectedForeground(RflrTool.VOLUME_OFFER_FOREGROUND.getColor());
		
		cellRenderer.clearGradient();
	}
	
	
	
	/**
	 * Whichever side is shown first gets renderers built with argument 1 and the other side gets
	 * 0; setColumnOrder keeps the volume renderers' lastX in step with this.
	 */
	private void initRenderers() {
		if(columnOrder == OFFER_THEN_BID){
			offerVolumeRenderer = new PriceCellRenderer(1);			
			offerPriceRenderer = new OrderStateRenderer(1);
			bidVolumeRenderer = new PriceCellRenderer(0);	
			bidPriceRenderer = new OrderStateRenderer(0);
		} else {
			bidVolumeRenderer = new PriceCellRenderer(1);
			bidPriceRenderer = new OrderStateRenderer(1);
			offerVolumeRenderer = new PriceCellRenderer(0);
			offerPriceRenderer = new OrderStateRenderer(0);
		}
		refreshColors();
	}
	
	/**
	 * Mirrors the view when the current layout does not match orderType. It then records the order
	 * and sets each volume renderer's lastX to 1 on the side shown first.
	 */
	void setColumnOrder(int orderType){
		TableColumnModel columnModel = getColumnModel();
		
		TableColumn leftOrderState = columnModel.getColumn(0);
		TableColumn bidVolume = columnModel.getColumn(1);
		TableColumn centralColumn = columnModel.getColumn(2);
		TableColumn offerVolume = columnModel.getColumn(3);
		TableColumn rightOrderState = columnModel.getColumn(4);
		
		// The fifth view column shows the current layout: model index 4 there means bid-then-offer
		// and 0 means reversed. The columns are flipped only when that layout differs from the one
		// requested.
		if((orderType == OFFER_THEN_BID && rightOrderState.getModelIndex() == RIGHT_ORDERSTATE_COLUMN) 
				|| (orderType == BID_THEN_OFFER && rightOrderState.getModelIndex() == LEFT_ORDERSTATE_COLUMN)){
			
			int cc = columnModel.getColumnCount();
			// Removing view column 0 once per column empties the model, whatever the current
			// order.
			for(int i=0; i < cc; i++){//remove all the columns
				columnModel.removeColumn(columnModel.getColumn(0));
			}
			//add them back in the right order
			columnModel.addColumn(rightOrderState);
			columnModel.addColumn(offerVolume);
			columnModel.addColumn(centralColumn);
			columnModel.addColumn(bidVolume);
			columnModel.addColumn(leftOrderState);			
		}
		
		this.columnOrder = orderType;
		
		if(orderType == OFFER_THEN_BID){
			bidVolumeRenderer.setLastX(0);
			offerVolumeRenderer.setLastX(1);
		} else {
			bidVolumeRenderer.setLastX(1);
			offerVolumeRenderer.setLastX(0);
		};
		
		
		refreshColors();
	}

	/**
	 * Returns null for any name other than BID_DIME_ACTION or OFFER_DIME_ACTION, since bindKeys
	 * registers only those two.
	 */
	BasicAction getAction(String actionName){
		return actionsByName.get(actionName);
	}	
	
	/**
	 * Notified in the order they were added by the fire methods below.
	 */
	LinkedList<ReflectorTableListener> listeners = new LinkedList<ReflectorTableListener>();
	
	public void addCellListener(ReflectorTableListener rtl){
		listeners.add(rtl);
	}
	
	/**
	 * Called by the up-arrow action when it moves off the top row; passes the current view column
	 * and the given row to onRowsChanged.
	 */
	private void fireCellPressed(int row){
		for(ReflectorTableListener rtl: listeners){
			rtl.onRowsChanged(RflrTable.this, getSelectedColumn(), row);
		}
	}
	
	/**
	 * Called by the down-arrow action when it moves off the bottom row; passes the data to
	 * onRowsRemoved.
	 */
	private void fireCellReleased(int row){
		for(ReflectorTableListener rtl: listeners){
			rtl.onRowsRemoved(RflrTable.this, getSelectedColumn(), row);
		}
	}
	
	/**
	 * Called on every selection change with a model column, including -1 when nothing is selected.
	 */
	protected void fireCellMoved(int row, int col){
		for(ReflectorTableListener rtl: listeners){
			rtl.onCellClicked(row,col, this);
		}
	}
	
	/**
	 * Called during a drag; screenX and screenY are the pointer's table point plus the table's
	 * screen location.
	 */
	protected void fireCellDragged(int row, int col , int screenX, int screenY){
		for(ReflectorTableListener rtl: listeners){
			rtl.onTableLoaded(this, row,col, screenX, screenY);
		}
	}
	
	
	/**
	 * Passes the cell's top-left corner in screen coordinates (screenX, screenY) and the pointer's
	 * offset inside the cell (cellX, cellY); openAmenderAt supplies these.
	 */
	protected void fireCellChangedDetailed(int row, int col , int screenX, int screenY, int cellX, int cellY){
		for(ReflectorTableListener rtl: listeners){
			rtl.onColumnsResized(this,row,col, screenX, screenY, cellX, cellY);
		}
	}
	
	/**
	 * Runs on every mouse release, even outside any cell (row or column -1). It clears the pending
	 * popup state before notifying onRowSelected.
	 */
	protected void releaseCell(int row, int col){
		pendingColumn = -1;
		popupPending = false;
		for(ReflectorTableListener rtl: listeners){
			rtl.onRowSelected(RflrTable.this, row, col);
		}
	}
	
	
	
	/**
	 * An overlay that contains the pointer gets the converted event first; the event is then
	 * consumed and the table does no hover or drag handling of its own.
	 */
	protected void processMouseMotionEvent(MouseEvent e){
		switch (e.getID()){
		case MouseEvent.MOUSE_MOVED:
			if(overlay != null){
				MouseEvent menuEvent = SwingUtilities.convertMouseEvent(this, e, overlay);
				if(overlay.contains(menuEvent.getX(),menuEvent.getY())){
					overlay.processMouseMotionEvent(menuEvent);
					e.consume();
					return;
				}
			}
			
			// Hover selection: each move selects the single cell under the pointer, which runs
			// CellSelectionListener, so highlights follow the mouse without any click.
			Point p = e.getPoint();
			
			int row = rowAtPoint(p);
			int column = columnAtPoint(p);
			
			if ((row >= 0) && (column >= 0)) {
	        	setRowSelectionInterval(row, row);
	        	setColumnSelectionInterval(column, column);
			}
			super.processMouseMotionEvent(e);
			break;
		// Drags do not reach super.processMouseMotionEvent. For example, a point of (30,40) in a
		// table whose screen origin is (200,100) is reported to listeners as screen (230,140).
		case MouseEvent.MOUSE_DRAGGED:
			Point pDrag = e.getPoint();
			if(overlay != null){
				MouseEvent menuEvent = SwingUtilities.convertMouseEvent(this, e, overlay);
				if(overlay.contains(menuEvent.getX(),menuEvent.getY())){
					overlay.processMouseMotionEvent(menuEvent);
					e.consume();
					return;
				}
			}
			fireCellDragged(rowAtPoint(pDrag), columnAtPoint(pDrag), e.getPoint().x + getLocationOnScreen().x, 
					e.getPoint().y + getLocationOnScreen().y);
			
			break;
		}		
		
	}
	
	/**
	 * Called when the mouse leaves the table; it clears the selection and the control flags, and
	 * removes bracketing if the model supports it.
	 */
	private void clearHighlights(){		
		clearSelection();
        ladderModel.getModel().setReverseControlEnabled(false);
        ladderModel.getModel().setTickSizeControlEnabled(false);
        if(ladderModel instanceof OrderLadderModel){
        	((OrderLadderModel)ladderModel).setBracketed(false);
        	repaint();
        }
	}
	
	
	/**
	 * The meta flag is passed in dispatchCellAction's shiftDown argument.
	 */
	protected void processMouseEvent(MouseEvent e){
		
		boolean metaDown = false;
		boolean ctrlDown = false;
		
		if((e.getModifiers() & InputEvent.META_MASK) != 0){
			//this is a meta click
			metaDown = true;
		} 
		
		if((e.getModifiers() & InputEvent.CTRL_MASK) != 0){
			//this is a control click
			ctrlDown = true;
		} 
		
		
		switch (e.getID()){
		// Cell actions run here only when action-on-press is off. A meta-click also opens the
		// volume amender, unless a right-button popup is pending.
		case MouseEvent.MOUSE_CLICKED:			
			Point p = e.getPoint();
			int row = rowAtPoint(p);
			int col = columnAtPoint(p);
			int dataCol = convertColumnIndexToModel(col);
			if (row == -1 || col == -1) {
				break;
			}
			if(!tradingSettings.isActionOnPress()){
				dispatchCellAction(row,col,metaDown,ctrlDown);
			}			
			if(metaDown && !popupPending){
				showVolumeAmender(col,row,getCellRect(row, col, true), dataCol);
			}
			break;
		// Any press hides a visible amender first. A right-button press on an order-state model
		// column marks a popup as pending and may notify listeners through openAmenderAt.
		case MouseEvent.MOUSE_PRESSED:
			if(amender != null && amender.isVisible()){
				amender.setVisible(false);
			}
			p = e.getPoint();
			col = columnAtPoint(p);
			dataCol = convertColumnIndexToModel(col);			
			if(e.getButton() == MouseEvent.BUTTON3
					&&  (dataCol == LEFT_ORDERSTATE_COLUMN|| dataCol == RIGHT_ORDERSTATE_COLUMN)) {
				popupPending = true;
				openAmenderAt(e);
			}
			// With action-on-press, the action runs here, and the event is consumed before
			// super.processMouseEvent passes it on to the UI's listeners.
			if(tradingSettings.isActionOnPress()){
				row = rowAtPoint(p);				
				if (row == -1 || col == -1) {
					break;
				}
				dispatchCellAction(row,col,metaDown,ctrlDown);				
				e.consume();
			}		
			break;
		case MouseEvent.MOUSE_RELEASED:
			p = e.getPoint();
			releaseCell(rowAtPoint(p), columnAtPoint(p));			
			
			break;
		// Highlights stay while a popup is pending or the amender is showing, so moving into
		// either does not clear them.
		case MouseEvent.MOUSE_EXITED:
			if(!popupPending && (amender == null || !amender.isVisible())){
				clearHighlights();
			}							
			break;
		case MouseEvent.MOUSE_ENTERED:			
			break;
		}
		// Every event, including those the switch breaks out of early, still goes to
		// super.processMouseEvent.
		super.processMouseEvent(e);
	}
	
	/**
	 * The amender window is built and packed once, then reused. Its order group comes from the
	 * model for the cell's price, with the bid side asked for when dataCol is the left order-state
	 * column.
	 */
	private void showVolumeAmender(int col, int row, Rectangle bounds, int dataCol){
		if(amender == null){
			amender = new VolumeAmender(ladderModel.getModel(), this);
			amender.pack();
		}		
		Price p = ladderModel.getCellPrice(row, dataCol);
		OrderGroup og = ladderModel.getModel().getOrderHolder(p, dataCol == LEFT_ORDERSTATE_COLUMN);
		if(og != null){
			if(dataCol == LEFT_ORDERSTATE_COLUMN){						
				amender.setBackground(Color.BLUE);
				amender.setForeground(Color.WHITE);
				amender.valueLabel.setForeground(Color.WHITE);
			} else if (dataCol == RIGHT_ORDERSTATE_COLUMN){						
				amender.setBackground(Color.RED);					
				amender.setForeground(Color.BLACK);
				amender.valueLabel.setForeground(Color.BLACK);
			} else {
				// For columns other than the two order-state columns, og is set to null, so the
				// amender is hidden below.
				og = null;
			}				
		}
		//place the amender to the left or right of this cell as appropriate
		if (col == LEFT_ORDERSTATE_COLUMN) {
			amender.setLocation(
					bounds.x + getLocationOnScreen().x - amender.getWidth(), 
					bounds.y + getLocationOnScreen().y);
		}
		if (col == RIGHT_ORDERSTATE_COLUMN) {
			amender.setLocation(
					bounds.x + (getLocationOnScreen().x + bounds.width),
					bounds.y + getLocationOnScreen().y);
		}
		// Shown if the group has a positive quantity or, failing that, positive total lots;
		// otherwise hidden.
		if(og != null && og.getQuantity()> 0){
			amender.setOrderGroup(og);
			amender.setVisible(true);					
		} else if(og != null && og.getTotalLots()> 0){
			amender.setOrderGroup(og);
			amender.setVisible(true);	
		} else {					
			amender.setVisible(false);	
		}
	}
	
	/**
	 * Trades each selected row from the lowest to the highest selected index and skips unselected
	 * rows in between. Row prices step down one tick per row from the first selected row's price:
	 * with rows 5 to 7 selected, row 7 trades at startPrice.addTicks(-2). A failing row posts a
	 * warning and is logged, and the loop goes on to the next row.
	 */
	public void executeTrades(TradeInitiator initiator){		
		int minSelectedRow = getSelectionModel().getMinSelectionIndex();
		int maxSelectedRow = getSelectionModel().getMaxSelectionIndex();
		Price startPrice = ladderModel.getPriceAt(minSelectedRow);
		for(int row = minSelectedRow; row <= maxSelectedRow; row++){
			if(getSelectionModel().isSelectedIndex(row)){
				TradeAction action = initiator.executeAtPrice(orderHandler,startPrice.addTicks(minSelectedRow - row));					
				try {
					action.execute(DesktopController.getInstance().getActiveDesktop());
				} catch (OrderException e1) {
					MessagePoster.postComponentMessage(e1.getMessage(),MessageSeverity.WARN,RflrTable.this);
					logger.error("Error activating trade action.",e1);	
				}					
			}
		}
	}
	
	/**
	 * Callers pass view columns; this converts to the model index before handing the click to the
	 * ladder model, with this table as the source.
	 */
	protected void dispatchCellAction(int row, int column, boolean shiftDown,
			boolean ctrlDown) {
		column = convertColumnIndexToModel(column);		
		ladderModel.handleClick(row, column, shiftDown, ctrlDown, this);	
	}	
	
	
	
	
	/**
	 * Enter is bound on key release under all three focus conditions, so it can fire anywhere in
	 * the window; processKeyBinding passes the release through only after a press. The dime
	 * actions are not bound to keys and are reached only through getAction.
	 */
	private void bindKeys(){
		//register reflector onto the base class
		actionsByName = new HashMap<String, BasicAction>();
		
		
		actionsByName.put(BID_DIME_ACTION, new BidDimeAction());
		actionsByName.put(OFFER_DIME_ACTION, new OfferDimeAction());
		
		getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true), TRADE_KEY_ACTION);
		getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true), TRADE_KEY_ACTION);
		getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true), TRADE_KEY_ACTION);
		getActionMap().put(TRADE_KEY_ACTION, new EnterKeyAction());
		
		getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), LEFT_KEY_ACTION);
		getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), LEFT_KEY_ACTION);
		getActionMap().put(LEFT_KEY_ACTION, leftKeyAction);
		
		getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), RIGHT_KEY_ACTION);
		getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), RIGHT_KEY_ACTION);
		getActionMap().put(RIGHT_KEY_ACTION, rightKeyAction);
		
		getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), UP_KEY_ACTION);
		getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), UP_KEY_ACTION);
		getActionMap().put(UP_KEY_ACTION, upKeyAction);
		
		getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), DOWN_KEY_ACTION);
		getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), DOWN_KEY_ACTION);
		getActionMap().put(DOWN_KEY_ACTION, downKeyAction);
		
		getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ADD, 0), PLUS_KEY_ACTION);
		getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT, 0, false), MINUS_KEY_ACTION);
		
		
	}
	
	private class BidDimeAction extends BasicAction {
		
		public BidDimeAction(){
			super(bundle.getString("DOMEDime"));
		}

		public void actionPerformed(ActionEvent arg0) {
			doTrade();
		}

		/**
		 * Stops silently when there is no tradable, and with a warning for zero lots, no selected
		 * account or no book entry 0. Otherwise it trades one tick above that price, stepping with
		 * the tradable's commodity.
		 */
		private void doTrade() {
            Tradable t = ladderModel.getModel().getTradable(); 
            if(t == null){
            	return;
            }
            if(orderHandler.getLots() == 0){
        		MessagePoster.postComponentMessage(
        				"Cannot trade ZERO lots", MessageSeverity.WARN, RflrTable.this);
            	return;
            }
            if(orderHandler.getSelectedAccount() == null){
        		MessagePoster.postComponentMessage(
        				"An account must be selected", MessageSeverity.WARN, RflrTable.this);
            	return;
            }
            Price bidPrice = t.getBookEntry(0, orderHandler.getImpliedPrices());
            if(bidPrice == null){
        		MessagePoster.postComponentMessage(
        				"No bid price to DIME with", MessageSeverity.WARN, RflrTable.this);
            	return;
            }
            
            Price newBidPrice = bidPrice.addTicks(1, t.getCommodity());
            TradeAction action = DimeBidButtonInitiator.INSTANCE.executeAtPrice(orderHandler, newBidPrice);					
			try {
				action.execute(DesktopController.getInstance().getActiveDesktop());
			} catch (OrderException e1) {
				MessagePoster.postComponentMessage(e1.getMessage(), MessageSeverity.WARN, RflrTable.this);
				logger.error("Error activating trade action.",e1);	
			}				
			
		}	
		
	}
	
	private class OfferDimeAction extends BasicAction {
		
		public OfferDimeAction(){
			super(bundle.getString("DOMEDime"));
		}

		public void actionPerformed(ActionEvent arg0) {
			doTrade();
		}

		/**
		 * Same checks as the bid action, but it reads book entry 1 and trades one tick below it
		 * through the offer dime initiator.
		 */
		private void doTrade() {
            Tradable t = ladderModel.getModel().getTradable(); 
            if(t == null){
            	return;
            }
            if(orderHandler.getLots() == 0){
        		MessagePoster.postComponentMessage(
        				bundle.getString("SBNoLots"), MessageSeverity.WARN, RflrTable.this);
            	return;
            }
            if(orderHandler.getSelectedAccount() == null){
        		MessagePoster.postComponentMessage(
        				"An account must be selected", MessageSeverity.WARN, RflrTable.this);
            	return;
            }
            Price offerPrice = t.getBookEntry(1, orderHandler.getImpliedPrices());
            if(offerPrice == null){
        		MessagePoster.postComponentMessage(
        				bundle.getString("SBNoBidToDime"), MessageSeverity.WARN, RflrTable.this);
            	return;
            }
            
            Price newBidPrice = offerPrice.addTicks(-1, t.getCommodity());
            TradeAction action = DimeOfferButtonInitiator.INSTANCE.executeAtPrice(orderHandler, newBidPrice);
			try {
				action.execute(DesktopController.getInstance().getActiveDesktop());
			} catch (OrderException e1) {
				MessagePoster.postComponentMessage(e1.getLocalizedMessage(), MessageSeverity.WARN, RflrTable.this);
				logger.error("Error activating trade action.",e1);	
			}				
			
		}	
		
	}
	
	
	
	
	
	/**
	 * Works from view columns. Positions 1 and 3 hold the volume columns in either order, so those
	 * trade every selected row through executeTrades. Any other column dispatches every row
	 * between the lowest and highest selected index, without skipping unselected rows.
	 */
	private class EnterKeyAction extends AbstractAction {

		public void actionPerformed(ActionEvent arg0) {
			int col = getSelectedColumn();
			if(col < 0){
				return;
			}
			int dataCol = getColumnModel().getColumn(col).getModelIndex();
			if(col == 1 || col == 3){
				executeTrades(ladderModel.getInitiator(dataCol, false));
			} else {
				int minSelectedRow = getSelectionModel().getMinSelectionIndex();
				int maxSelectedRow = getSelectionModel().getMaxSelectionIndex();				
				for(int row = minSelectedRow; row <= maxSelectedRow; row++){
					// With no selection, both indexes are -1, so the loop runs once with row -1
					// and this check skips it.
					if (row > -1 && col > -1) {
						dispatchCellAction(row, col, false, false);
					}
				}
			}
		}
	}
	
	private class ArrowKeyAction extends AbstractAction {

		String k;
		
		public ArrowKeyAction(String k){
			this.k = k;
		}
		
		/**
		 * Moves the selection one cell; setting the selection intervals runs CellSelectionListener
		 * as for a mouse move.
		 */
		public void actionPerformed(ActionEvent e) {
			int col = getSelectedColumn();
			int row = getSelectedRow();
			
			int colCount = getColumnCount();
			int rowCount = getRowCount();
			
			int newCol = col;
			int newRow = row;
			
			if(k.equals(LEFT_KEY_ACTION)){
				newCol = col - 1;
			} else if (k.equals(RIGHT_KEY_ACTION)){
				newCol = col + 1;
			} else if (k.equals(UP_KEY_ACTION)){
				newRow = row - 1;				
			} else if (k.equals(DOWN_KEY_ACTION)){
				newRow = row + 1;				
			}
			
			// A horizontal move onto the central column steps one more column in the same
			// direction. For example, left from view column 3 lands on 1. A vertical move keeps
			// the current column, even the central one.
			if(-1 < newRow && newRow < rowCount && -1 < newCol && newCol < colCount){
				
				int dataCol = getColumnModel().getColumn(newCol).getModelIndex();				
								
				//if we are heading on to the central column, step over it
				if(dataCol == 2){
					if(newCol > col){
						newCol = newCol + 1;
					} else if (newCol < col){
						newCol = newCol - 1;
					}
				}
				
				getSelectionModel().setSelectionInterval(newRow, newRow);
						
				getColumnModel().getSelectionModel().setSelectionInterval(newCol, newCol);
			
			} else if (row == 0 && newRow == -1){
				fireCellPressed(1);	
				((OrderLadderModel2)getModel()).selectCell(-1, -1);
			} else if (row == rowCount - 1 && newRow == rowCount){
				fireCellReleased(1);	
				((OrderLadderModel2)getModel()).selectCell(-1, -1);
			}
			
			
		}
		
	}
	
	private class CellSelectionListener implements ListSelectionListener{

		/**
		 * Runs for each change on either selection model, so a move that changes both the row and
		 * the column runs it twice. Listeners and the model's control property are notified before
		 * the validity check, even when nothing is selected.
		 */
		public void valueChanged(ListSelectionEvent arg0) {
			int row = getSelectedRow();
			int col = getSelectedColumn();
			
			fireCellMoved(row, convertColumnIndexToModel(col));				
			ladderModel.getModel().fireControlPropertyChange();
			
			
			
			if(col > -1 && row > -1){
				
				int dataColumn = getColumnModel().getColumn(col).getModelIndex();
				requestFocusInWindow();
								 
				// The reverse control follows the left order-state column and the tick-size
				// control follows the right one; either also turns on when pendingColumn names
				// that column.
				ladderModel.getModel().setReverseControlEnabled(dataColumn == LEFT_ORDERSTATE_COLUMN 
						|| pendingColumn == LEFT_ORDERSTATE_COLUMN);
				ladderModel.getModel().setTickSizeControlEnabled(dataColumn == RIGHT_ORDERSTATE_COLUMN 
						|| pendingColumn == RIGHT_ORDERSTATE_COLUMN);
				
				if(ladderModel instanceof OrderLadderModel){
		        	((OrderLadderModel)ladderModel).setBracketed(true);
		        	repaint();
		        }
				
				if(dataColumn != LEFT_ORDERSTATE_COLUMN && dataColumn != RIGHT_ORDERSTATE_COLUMN && amender != null){
					amender.setVisible(false);
				}
			    // On an order-state column, each open order in the cell's group whose order type
			    // id is 16, 7 or 28 is highlighted on that column's side.
			    if (dataColumn == LEFT_ORDERSTATE_COLUMN || dataColumn == RIGHT_ORDERSTATE_COLUMN) {
			    	OrderGroup og = ladderModel.getCellValue(row, dataColumn);
			    	if(og != null && og.getOpenOrders()!=null){
			    		for(Order o: og.getOpenOrders()){
			    			int type = o.getOrderType().getOrderTypeId();
			    			if(type == 16
			    					|| type == 7
			    					|| type == 28){
			    				ladderModel.getModel().highlightOrder(o,dataColumn == LEFT_ORDERSTATE_COLUMN);
			    			}
			    		}
			    	}
			    }
				
				// Only the volume columns select a model cell; any other column clears it.
				if (dataColumn == 1 || dataColumn == 3) {
					ladderModel.selectCell(row, dataColumn);
				} else {
					ladderModel.selectCell(-1, -1);
				}
				
				// The selected price's side is bid for model column 1. On the central column of an
				// OrderLadderModel, the model's getSide() value of 0 decides it instead.
				boolean bid = dataColumn == 1;				
				if(RflrTable.this.getModel() instanceof OrderLadderModel){
					if(dataColumn == 2){
						bid = ((OrderLadderModel)RflrTable.this.getModel()).getSide() == 0;
					}
				}
				ladderModel.getModel().setSelectedPrice(ladderModel.getPriceAt(row), bid);				
			} else {
				ladderModel.selectCell(-1, -1);
			}
		}
	}
	
	
	
	private void updateRowHeight(){
		// Four pixels of padding over the font height; for example, a 15-pixel font height gives
		// 19-pixel rows. The row height is set only when it changes.
		int desiredHeight = baseFontMetrics.getHeight() + 4;			
		if(desiredHeight != getRowHeight()){
			setRowHeight(desiredHeight);
		}
	}
	
	private void updateColumnWidths(){
		// Despite its name, fontSize holds the pixel width of '0', the unit for
		// COLUMN_PREFERRED_WIDTHS.
		int fontSize = baseFontMetrics.charWidth('0');		
		TableColumnModel columns = getColumnModel();
		int cc = columns.getColumnCount();
		for(int i=0; i<cc; i++){
			columns.getColumn(i).setPreferredWidth(fontSize * COLUMN_PREFERRED_WIDTHS[i]);
		}		
	}
	
	@Override
	public void setFont(Font font){
		
		
		// Does nothing for an equal font. Sizes below 12 are raised to 12, and the small font is
		// two thirds of the size: 18 gives 12f and 12 gives 8f.
		Font oldFont = getFont();
		if(!font.equals(oldFont)){
			int oldSize = oldFont == null ? 0 : oldFont.getSize();
			int newSize = font.getSize();
			if(newSize < MINIMUM_FONT_SIZE){
				newSize = MINIMUM_FONT_SIZE;
				font = font.deriveFont(12f);
			}
			super.setFont(font);
			baseFontMetrics = getFontMetrics(font);
			smallFont = font.deriveFont(2f * newSize/3);
			smallFontMetrics = getFontMetrics(smallFont);
			// Row height and column widths are recomputed only when the size changes. A null
			// previous font counts as size 0, so the first call always recomputes them.
			if(newSize != oldSize){
				updateRowHeight();
				updateColumnWidths();		
			}
		}
	}
	
	/**
	 * Null until setFont has run.
	 */
	public Font getSmallFont(){
		return smallFont;
	}
	
		
	private class ControlKeyListener extends KeyAdapter {

		@Override
		public void keyReleased(KeyEvent e) {
			// Releasing Ctrl clears both the bid and offer selections in the model.
			if(e.getKeyCode() == KeyEvent.VK_CONTROL){
				ladderModel.getModel().setBidSelection(null);
				ladderModel.getModel().setOfferSelection(null);
			}
		}
	}

	public void dragEnter(DropTargetDragEvent dtde) {}
	public void dragOver(DropTargetDragEvent dtde) {}
	public void dropActionChanged(DropTargetDragEvent dtde) {}

	/**
	 * Takes the first tradable of a dropped tradable list and makes it the order handler's
	 * selected tradable; any further entries are ignored and read errors are only logged.
	 */
	public void drop(DropTargetDropEvent dtde) {
		Transferable transferable = dtde.getTransferable();
		if(transferable != null){
			try {
				ArrayList<Tradable> trans = null;
				try {
					trans = (ArrayList<Tradable>)transferable.getTransferData(TradableListTransferable.PATS_TRADABLE_FLAVOUR);
				} catch (IOException e) {
					logger.error(e);					
				}
				if(trans != null && trans.size() > 0){
					Tradable t = trans.get(0);
					orderHandler.setSelectedTradable(t);	
				}				
			} catch (UnsupportedFlavorException e) {
				logger.error(e);
			}
		}
		
	}

	public void dragExit(DropTargetEvent dte) {}
	
	/**
	 * Left empty so JTable does not put its header into an enclosing scroll pane.
	 */
	@Override
	protected void configureEnclosingScrollPane(){}
	
	
	/**
	 * Acts only on order-state model columns whose group has an open order with the 8 bit set in
	 * getAmendableFields(). It then reports the cell's screen origin and the pointer's offset
	 * inside the cell; for example, a pointer at (50,60) in a cell at (40,54) gives an offset of
	 * (10,6).
	 */
	public void openAmenderAt(MouseEvent e) {		
		Point p = e.getPoint();
		int displayCol = columnAtPoint(p);
		int col = getColumnModel().getColumn(displayCol).getModelIndex();
		int row = rowAtPoint(p);
		
		if(col != LEFT_ORDERSTATE_COLUMN && col != RIGHT_ORDERSTATE_COLUMN){
			return;
		}
		OrderGroup og = (OrderGroup)getModel().getValueAt(row,col);
		if(og != null){
			ArrayList<Order> orders = og.getOpenOrders();
			boolean found = false;
			for(int i=0; orders != null && i < orders.size();i++){				
				if((orders.get(i).getOrderInfo().getAmendableFields() & 8) != 0){
					found = true;
					break;
				}
			}
			if(!found){
				return;
			}
			Rectangle bounds = getCellRect(row, convertColumnIndexToView(col), false);
			fireCellChangedDetailed(row, col, bounds.x + getLocationOnScreen().x, bounds.y + getLocationOnScreen().y
					,p.x - bounds.x, p.y - bounds.y);
		}
	}
	
	/**
	 * Applies the general settings font to all five renderers: value cells through applyFont and
	 * order-state cells through applyBaseFont.
	 */
	public void refreshFonts(){
		Font f = GUISettings.getGeneralSettings().getFont();
		cellRenderer.applyFont(f);
		offerVolumeRenderer.applyFont(f);
		bidVolumeRenderer.applyFont(f);
		offerPriceRenderer.applyBaseFont(f);
		bidPriceRenderer.applyBaseFont(f);
	}
		
	@Override
	public void clearSelection(){
		super.clearSelection();
	}

	public void setRowOffset(int rowOffset) {
		this.rowOffset = rowOffset;
	}
	
	/**
	 * Releases the amender, listeners, actions and renderers of this table
	 */
	@Override
	public void dispose(){
		if(amender != null){
			amender.dispose();
		}
		if(ladderModel != null){
			ladderModel.onModelChanged();
		}
		getSelectionModel().removeListSelectionListener(cellSelectionListener);
		getColumnModel().getSelectionModel().removeListSelectionListener(cellSelectionListener);
		actionsByName.clear();
		getActionMap().clear();
		
		bidPriceRenderer = null;
		bidVolumeRenderer = null;
		offerPriceRenderer = null;
		offerPriceRenderer = null;
		cellRenderer = null;
	}

	/**
	 * A popup that gets mouse motion first whenever the pointer is inside it; null means there is
	 * none.
	 */
	private OrderPopup overlay;
	
	public void setOverlay(OrderPopup popup){
		overlay = popup;
	}

	/**
	 * The popups of this table follow its column order.
	 */
	int getPopupStyle(){
		return columnOrder;
	}
	
	private boolean enterPressed;
	
	@Override
	protected boolean processKeyBinding(KeyStroke	ks,	KeyEvent	e,	int	condition,	boolean	pressed) {
			//only fire the enter binding on a release that follows a press seen by this table
			if(ks.getKeyCode() == KeyEvent.VK_ENTER){
				// The Enter press has no binding of its own; this only records that the press
				// reached this table.
				if(ks.getKeyEventType() == KeyEvent.KEY_PRESSED){
					enterPressed = true;
				} else if(ks.getKeyEventType() == KeyEvent.KEY_RELEASED){
					if(enterPressed){
						enterPressed = false;
						return super.processKeyBinding(ks,	e,	condition,	pressed);
					} else {
						return false;
					}
				}
			} else {
				return super.processKeyBinding(ks,	e,	condition,	pressed);
			}
			return false;
	}
}
