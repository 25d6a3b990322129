/*
 * Table model for the list ticker that shows each display object in six columns: name, volume,
 * price, underlying price, time and a shared icon. Each instance takes a unique session key on
 * first use and uses it to fetch, once, a request list and a block-trade list from the current
 * session. The constructor attaches a listener to the block list. Each block, EFP or EFS trade
 * added to that list for a subscribed market becomes a new ticker row.
 */
package com.peltalor.tools.listticker.model;

import com.peltalor.api.BlockTradeVolume;
import com.peltalor.api.Market;
import com.peltalor.api.Session;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.ticker.SubscriptionItem;
import com.peltalor.generalgui.ui.ticker.TickerDisplayObject;
import com.peltalor.generalgui.ui.ticker.model.TickerModel;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.tools.listticker.ListTickerGrid;

import java.util.Comparator;
import java.util.ResourceBundle;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class ListTickerModel extends TickerModel {

	protected static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	private static final String WINDOW_ICON = "Window_image";
	
	/**
	 * Loaded once when the class initialises and returned for column 5 of every row.
	 */
	protected static  ImageIcon icon =  new ImageIcon(ImageLoader.loadAwtImage(ListTickerGrid.class ,
    		bundle.getString(WINDOW_ICON)));

	private ListTickerModel.BlockTradeListener blockTradeListener = new ListTickerModel.BlockTradeListener();
    /**
     * Both session lists are fetched on first request and then reused, so the list from the
     * session current at that moment is kept.
     */
    private DefaultListModel rfqListModel;
	private DefaultListModel blockListModel;
    
	public ListTickerModel() {
	    super();
		
		// Registers the block-trade listener on the session list obtained via getBlockListModel,
		// which also fixes sessionKey for this instance.
		DefaultListModel blocksListModel = getBlockListModel();
		blocksListModel.addListDataListener(blockTradeListener);
	}
	
	
	@Override
	public Object getValueAt(int row, int col) {
		TickerDisplayObject d = getDisplayObject(row);
		switch (col) {
			case 0:
				return getDisplayName(d);
			case 1:
				// Block-type volumes become text with a suffix; for example, volume 50 on an EFP
				// row shows "50 EFP". Other rows return the raw volume value.
				if (d.type == TickerDisplayObject.EFP_TYPE) {
					return ("" + d.getVolume() + " EFP");
				}
				else if (d.type == TickerDisplayObject.EFS_TYPE) {
					return ("" + d.getVolume() + " EFS");
				}
				else if (d.type == TickerDisplayObject.BLOCK_TYPE) {
					return ("" + d.getVolume() + " BV");
				}				
				else if(d.type == TickerDisplayObject.STRATEGY_CREATED_TYPE) {
				    return "";
				}
				else {
					return d.getVolume();
				}
			case 2:
				// Request rows show an empty price cell.
				if (d.type == TickerDisplayObject.RFQ_TYPE || d.type == TickerDisplayObject.RFQT_TYPE ||
				    d.type == TickerDisplayObject.RFQI_BUY_TYPE || d.type == TickerDisplayObject.RFQI_SELL_TYPE ||    
				 d.type == TickerDisplayObject.RFQI_BOTH_TYPE)	
					return null;
				else 
					return d.price;
			case 3:
				return d.underlyingPrice;
			case 4:
				return timeFormat.format(d.date);
			case 5:
				return icon;		
		}
		
		// Column indexes outside 0 to 5 give null.
		return null;
	}
	
	
	/**
	 * Shared by all instances and advanced once per instance, giving keys "LISTTICKER0",
	 * "LISTTICKER1" and so on.
	 */
	private static int monitorInt = 0;
	protected String sessionKey;
	
	@Override
	public DefaultListModel getRfqListModel() {
		Session session = SessionContext.getSessionContext().getSession();
		
		// Whichever getter runs first creates the key, and both lists are fetched with that same
		// key.
		if (sessionKey==null) {
			sessionKey="LISTTICKER"+ (monitorInt++);
		}
		
		if (rfqListModel == null)
			rfqListModel = session.getFillModel(sessionKey);
		
		return rfqListModel ;
	}
	
	public DefaultListModel getBlockListModel() {
		Session session = SessionContext.getSessionContext().getSession();
		
		if (sessionKey==null) {
			sessionKey="LISTTICKER"+ (monitorInt++);
		}
		
		if (blockListModel == null) {			
		    	blockListModel = session.getPositionModel(sessionKey);
		}
    
		return blockListModel ;
	}
	
	@Override
	public boolean isTradeEnabled() {
		return SessionContext.getSessionContext().getSession().hasFeature(20);
	}
	
/**
 * Orders subscription items by their text with case-sensitive String comparison, so "Zinc" sorts
 * before "corn".
 */
private class CommodityComparator implements Comparator<SubscriptionItem> {
		
		@Override
		public int compare(SubscriptionItem si1,SubscriptionItem si2) {
			return si1.toString().compareTo(si2.toString()); 
		}
	}

/**
 * Only additions create rows; changed or removed entries are ignored.
 */
private class BlockTradeListener implements ListDataListener {
    
    @Override
    public void contentsChanged(ListDataEvent e){	
    }

    @Override
    public void intervalAdded(ListDataEvent e){
      // The event range is inclusive, so indexes 4 to 6 mean three new trades.
      int i1=e.getIndex0();
      int i2=e.getIndex1();

      for(int i=i1; i<=i2; i++){
        // Reads through getBlockListModel, which returns the cached list the listener is registered
        // on.
        BlockTradeVolume trade = (BlockTradeVolume)getBlockListModel().getElementAt(i);
        
       
        // Trades whose tradable has no market, or whose market has no subscription, are dropped
        // without a row.
        Market comm = trade.getTradable().getCommodity2();
        
        if (comm != null) {
        
        SubscriptionItem si = (SubscriptionItem)commoditySubscriptions.get(comm);
        if (si!= null) {
            
        // The row has no price, and its type code comes from the trade kind.
        TickerDisplayObject ob = new TickerDisplayObject(trade.getTradable(), null, 
                Integer.valueOf(trade.getVolume()), trade.getTime(), toTypeCode(trade), si);
        addObject(ob);
        }
        }
      }
    }

    @Override
    public void intervalRemoved(ListDataEvent e){
    }
  }

	/**
	 * EFP and BLOCK_TRADE map to their own codes; every other trade kind, including EFS, becomes
	 * the EFS code.
	 */
	private int toTypeCode(BlockTradeVolume trade) {
	    int typeCode = TickerDisplayObject.EFS_TYPE;
	    if (trade.getType() == BlockTradeVolume.Type.EFP) {
	        typeCode = TickerDisplayObject.EFP_TYPE;
	    }	    
	    else if (trade.getType() == BlockTradeVolume.Type.BLOCK_TRADE) {
	        typeCode = TickerDisplayObject.BLOCK_TYPE;
	    }
	    return typeCode;
	}

	
}
