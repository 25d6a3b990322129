/*
 * Swing window showing bid and offer at-best panels for one tradable, under a header of underlying
 * name, tradable name, last traded price and volume. setTradable is the central path: the context
 * and handler constructors, drops, the order handler listener, loadContent and release all go
 * through it. It moves the state listener, relabels the header, passes the tradable to both panels
 * and refreshes the last traded values. A state listener on the tradable keeps the last price
 * current, and a window built from an OrderHandler also follows that handler's selected tradable.
 */
package com.peltalor.tools.atbest;

import com.peltalor.api.Price;
import com.peltalor.api.PriceChangeListener;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.jwt.JWTWindowPane;
import com.peltalor.generalgui.ui.comp.PriceLabel;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.selector.TradableListTransferable;
import com.peltalor.generalgui.ui.shared.ComponentWhichCanHaveItsTradablesUpdated;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.swingext.layoutmanagers.ColumnLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

public class AtBestWindow extends JWTWindowPane implements ComponentWhichCanHaveItsTradablesUpdated, DropTargetListener {
	private static final long serialVersionUID = -5210294815978402311L;
	
	/**
	 * The 4K sizes are larger in both directions; sizeWindow picks one of these pairs from the
	 * horizontal flag.
	 */
	public static final Dimension HORIZINAL_WINDOW_SIZE = IS_4K_DISPLAY ? new Dimension(1200, 600) : new Dimension(1200, 160);
	public static final Dimension WINDOW_SIZE = IS_4K_DISPLAY ? new Dimension(600, 600) : new Dimension(160, 300);

	private static final Logger logger = Logger.getLogger(AtBestWindow.class);

    private static final ResourceBundle ui_bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    private static final Color LAST_PRICE_COLOUR = new Color(0,150,0);
	
    private Tradable tradable;
	/**
	 * These initial vertical panels are replaced in createPanels during updateFrame, before any
	 * tradable is set.
	 */
	private AtBestPanel bidPanel = new VerticalAtBestPanel(0);
	private AtBestPanel offerPanel = new VerticalAtBestPanel(1);
	private PriceLabel lastPricePanel = new PriceLabel();
	private JLabel lastVolumeLabel = new JLabel();
	private OrderHandlerListener orderHandlerListener;
	private LastTradedPriceListener lastTradedPriceListener = new LastTradedPriceListener();
	/**
	 * Read once by updateFrame to choose header, panel type and size; nothing here changes it
	 * afterwards.
	 */
	private boolean horizontal = false; // change to true to get horizontal layout
	private JLabel underlyingLabel = new JLabel("");
	private JLabel tradableLabel = new JLabel("");
	private JPanel panelHolder;
	
	public AtBestWindow() {
		updateFrame();
		setModal(true);
	}
	
	/**
	 * A null context opens the window with no tradable.
	 */
	public AtBestWindow(TradingContext context) {
		updateFrame();
		setTradable(context != null ? context.getTradable() : null);
		setModal(true);
	}
	
	/**
	 * Not made modal here; AtBestTool.create sets that after adding the window. The listener below
	 * calls setTradable again with the handler's current selection and then tracks changes.
	 */
	public AtBestWindow(OrderHandler orderHandler) {
		updateFrame();
		setTradable(orderHandler.getSelectedTradable());
		orderHandlerListener = new OrderHandlerListener(orderHandler);
	}

	/**
	 * Builds the whole frame; every constructor calls it first, so tradable is still null and the
	 * new panels start empty.
	 */
	private void updateFrame() {
		final JComponent c;
		setIcon2(ImageLoader.loadImageFromBundle(ui_bundle, "AtBest_image"));
		setTitle(ui_bundle.getString("AtBestTabTitle"));
    	setLayout(new BorderLayout());

        lastPricePanel.setForeground(LAST_PRICE_COLOUR);
        lastPricePanel.setToolTipText(ui_bundle.getString("AtBestLTPToolTip"));
        lastVolumeLabel.setForeground(LAST_PRICE_COLOUR);
        lastVolumeLabel.setToolTipText(ui_bundle.getString("AtBestLTVToolTip"));
		
        if(horizontal) {
        	c = createHorizontalHeader();
        	add(c, BorderLayout.NORTH);
        } else {
        	c = createVerticalHeader();
        	add(c, BorderLayout.NORTH);
        }
        
		add(createPanels(horizontal), BorderLayout.CENTER);
		
        setTitle(ui_bundle.getString("AtBestTabTitle"));
        sizeWindow(horizontal);
		
        // Registers this window as both the drop component and its listener, so drops reach drop
        // below.
        new DropTarget(this, this);
	}


    @Override
    protected boolean isTradableRelevant2(final Tradable tradable) {
        boolean isRelevant = false;
        // Relevant only when it is the very same object as the selected tradable of the
        // orderHandler field from the superclass; a null tradable or missing handler is never
        // relevant.
        if (tradable != null && orderHandler != null && tradable == orderHandler.getSelectedTradable()) {
            isRelevant = true;
        }
        return isRelevant;
    }

	private JComponent createPanels(boolean horizontal) {
		// The first call creates the one-row, two-column holder; later calls empty it and dispose
		// the old panels so they stop listening to their tradable before new ones replace them.
		if(panelHolder==null){
			panelHolder = new JPanel(new GridLayout(1, 2));
		} else {
			panelHolder.removeAll();
			if(bidPanel!=null){
				bidPanel.dispose();
			}
			if(offerPanel!=null){
				offerPanel.dispose();
			}
		}
		if(horizontal){
			bidPanel = new HorizontalAtBestPanel(0);
			offerPanel = new HorizontalAtBestPanel(1);
		} else {
			bidPanel = new VerticalAtBestPanel(0);
			offerPanel = new VerticalAtBestPanel(1);
		}
		bidPanel.setTradable(tradable);
		offerPanel.setTradable(tradable);
		// Bid, type 0, fills the left cell and offer, type 1, the right, in add order.
		panelHolder.add(bidPanel);
		panelHolder.add(offerPanel);
		return panelHolder;
	}
	
	private JPanel createHorizontalHeader() {
        final JPanel panel = new JPanel();
		final JPanel panel2 = new JPanel(new ColumnLayout(2));
		panel.add(lastPricePanel);
		panel.add(lastVolumeLabel);
		panel2.add(panel, BorderLayout.CENTER);
		return panel2;
	}
	
	private JPanel createVerticalHeader() {
        GridBagConstraints c;	
		final JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		c = new GridBagConstraints();
        // Starting at row 1, each label gets the next row in one centred column: underlying,
        // tradable, last price, volume.
        c.gridy = 1;
        c.gridx = 1;
        c.anchor = GridBagConstraints.CENTER;
		panel.add(underlyingLabel, c);
        c.gridy++;
        panel.add(tradableLabel, c);
        c.gridy++;
		panel.add(lastPricePanel, c);
        c.gridy++;
        panel.add(lastVolumeLabel, c);
		return panel;
	}
	
	private void sizeWindow(boolean horizontal) {
        if(horizontal){
        	applySize(HORIZINAL_WINDOW_SIZE);
        } else {
        	applySize(WINDOW_SIZE);
        }
	}

	@Override
	protected void init() {
	}
		
	public void setTradable(Tradable tradable) {
		// The state listener is moved from the old tradable to the new one so only the shown
		// tradable can trigger notifyManager.
		if (this.tradable != null) {
			this.tradable.removeStateListener(lastTradedPriceListener);
		}
		this.tradable = tradable;
		
		String title = ui_bundle.getString("AtBestTabTitle");
        if (this.tradable != null) {
        	this.tradable.addStateListener(lastTradedPriceListener);
        	if(this.tradable.getCommodity2()!=null){
        		underlyingLabel.setText(this.tradable.getCommodity2().getShortDisplayName());
        	}
        	tradableLabel.setText(this.tradable.getShortDisplayName());
            // The title becomes the bundle's AtBest title, a hyphen and the tradable's full
            // display name.
            title += "-" + this.tradable.getFullDisplayName();
        } else {
        	underlyingLabel.setText(" ");
        	tradableLabel.setText(" ");
        }

		bidPanel.setTradable(this.tradable);
		offerPanel.setTradable(this.tradable);		
		// Refreshes the last price and volume for the new tradable, or blanks them when it is
		// null.
		notifyManager();
		setTitle(title);
		revalidate();
	}
	
	/**
	 * Shows the last traded price and volume of the current tradable.
	 */
	private void notifyManager() {
		if (tradable != null) {
			// Only the book entry fetched with these arguments is shown; the price is formatted
			// with the tradable's decimals and the volume as plain text.
			Price lastTraded = tradable.getBookEntry(5, false);
			if (lastTraded != null) {
				lastPricePanel.setPrice(lastTraded, tradable.getPriceDecimals());
				lastVolumeLabel.setText("" + lastTraded.getVolume());
			} else {
        		lastPricePanel.setText(" ");
        		lastVolumeLabel.setText(" ");
        	}
			((JPanel) lastPricePanel.getParent()).revalidate();
		} else {
			lastPricePanel.setText(" ");
			lastVolumeLabel.setText(" ");
		}
	}
		
	@Override
	public void release() {
		// The superclass release runs first; clearing the tradable then detaches the state
		// listener and empties the panels, and the order handler listener is removed last if this
		// window was built from a handler.
		super.release();
		setTradable((Tradable)null);
		if (orderHandlerListener != null) {
			orderHandlerListener.dispose();
		}
	}

	/**
	 * D&D interface
	 */
  public void updateTradable(Tradable tradable){
    setTradable(tradable);
  }
  
  /**
   * Only the first non-null tradable in the list is used; a null or empty list, or one holding
   * only nulls, leaves the window unchanged.
   */
  public void updateTradables(ArrayList<Tradable> tradables){
    if(tradables!=null&&!tradables.isEmpty()){
      for(final Tradable tradable : tradables){
        if(tradable!=null){
          setTradable(tradable);
          break;
        }
      }
    }
  }
  
  /**
   * Called while a drag operation is ongoing, when the mouse pointer
   * enters the operable part of the drop site for the
   * <code>DropTarget</code>.
   *
   * @param dtde
   *            the <code>DropTargetDragEvent</code>
   */
  public void dragEnter(DropTargetDragEvent dtde){
  }
  
  /**
   * Called when a drag operation is ongoing, while the mouse pointer
   * is still over the operable part of the drop site for the
   * <code>DropTarget</code>.
   *
   * @param dtde
   *            the <code>DropTargetDragEvent</code>
   */
  public void dragOver(DropTargetDragEvent dtde){
  }
  
  /**
   * Called if the user has modified the current drop gesture.
   *
   * @param dtde
   *            the <code>DropTargetDragEvent</code>
   */
  public void dropActionChanged(DropTargetDragEvent dtde){
    
  }
  
  /**
   * Called while a drag operation is ongoing, when the mouse pointer
   * has exited the operable part of the drop site for the
   * <code>DropTarget</code> without dropping.
   *
   * @param dte
   *            the <code>DropTargetEvent</code>
   */
  public void dragExit(DropTargetEvent dte){
  }
  
  /**
   * Called when the drag operation has terminated with a drop on the
   * operable part of the drop site for the <code>DropTarget</code>.
   *
   * @param dtde
   *            the <code>DropTargetDropEvent</code>
   */
  @SuppressWarnings("unchecked")
  public void drop(DropTargetDropEvent dtde){
    // The drop is accepted as a copy before the data is read; dropComplete(true) is only sent when
    // the list is read without exception.
    dtde.acceptDrop(DnDConstants.ACTION_COPY);
    final Transferable trans = dtde.getTransferable();
    final DataFlavor df = TradableListTransferable.PATS_TRADABLE_FLAVOUR;
    try{
      final ArrayList<Tradable> list = (ArrayList<Tradable>)trans.getTransferData(df);
      updateTradables(list);
      dtde.dropComplete(true);
      
    }catch(final UnsupportedFlavorException e){
      // Data without the tradable-list flavour is logged at debug level and otherwise ignored.
      logger.debug("This ain't the drop target! It doesn't belong here.");
    }catch(final IOException e){
      logger.error("Error getting transfer data",e);
    }
        
  }
  
	/**
	 * Listens to the current selection in the order tab order book.
	 */
	private class OrderHandlerListener implements PropertyChangeListener {
		private OrderHandler orderHandler;
		
		OrderHandlerListener(OrderHandler orderHandler) {
			this.orderHandler = orderHandler;
			// Listens only to the "selectedTradable" property and syncs immediately, so the window
			// shows the current selection without waiting for a change.
			this.orderHandler.addPropertyChangeListener("selectedTradable", this);
			update();
		}
		
		private void update() {
			setTradable(orderHandler.getSelectedTradable());
		}
		
		public void propertyChange(PropertyChangeEvent evt) {
			update();
		}
		
		/**
		 * Must be called to detach from the handler; release does this.
		 */
		public void dispose() {
			orderHandler.removePropertyChangeListener("selectedTradable", this);
		}
	}
	
	private class LastTradedPriceListener implements PriceChangeListener {
		/**
		 * Any price event on the current tradable refreshes the last price and volume labels.
		 */
		public void priceChange(PriceEvent evt) {
			notifyManager();
		}
	}

    @Override
    protected void loadContent(Preferences preferences) throws BackingStoreException {
        super.loadContent(preferences);
        Session session = SessionContext.getSessionContext().getSession();
        // The stored value is the exchange code written by saveContent, resolved back to a
        // tradable through the session's data source; with no saved value the current tradable is
        // kept.
        final String tradableString = preferences.get("tradable", null);
        if (tradableString != null) {
            setTradable(session.getDataSource().getTradable(tradableString));
        }
    }

    @Override
    protected void saveContent(Preferences preferences) throws BackingStoreException {
        super.saveContent(preferences);
        // The tradable is only saved for windows without a parent that have a tradable, under the
        // "tradable" key read by loadContent.
        if (!hasParent() && this.tradable != null) {
            preferences.put("tradable", tradable.getExchangeCode());
        }
    }
    
    public String getHelpId() {
        return "AtBestWindow";
    }

    @Override
    protected String getDefaultName () {
        return AtBestTool.TOOL_NAME;
    }
  
}
