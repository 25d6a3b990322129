/*
 * Displays list ticker rows from a ListTickerModel in a grid of six columns, all described by
 * static GridColumn definitions gathered into one shared CellStyle. Both constructors hand that
 * style and the model to the superclass, then register a drag gesture recogniser. The second
 * constructor also keeps a ListTickerWindow, and mouse enter and exit events are passed on to it.
 * When a drag gesture is recognised, the selected rows are turned into tradables through the model
 * and offered as a TradableListTransferable for copy or move.
 */
package com.peltalor.tools.listticker;

import com.peltalor.generalgui.ui.comp.ProMarkGrid;
import com.peltalor.generalgui.ui.selector.TradableListTransferable;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.swingext.grid.CellStyle;
import com.peltalor.swingext.grid.GridColumn;
import com.peltalor.tools.listticker.model.ListTickerModel;

import java.awt.Color;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import org.apache.log4j.Logger;

/**
 * Grid showing the list ticker rows, with drag support for the selected tradables.
 *
 */
public class ListTickerGrid extends ProMarkGrid
{
    /**
     * Constant representing the copyright of this class.
     */
    public static final String COPYRIGHT =
            "Copyright (c) Acme Corp 2000-2005";

    private static final Logger logger = Logger.getLogger(ListTickerGrid.class);

    private final static String WINDOW_ICON = "Window_image";

    /**
     * Loaded once for the class; a missing key makes ResourceBundle.getString throw
     * MissingResourceException during static initialisation.
     */
    protected static ResourceBundle bundle =
            ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    /**
     * Image name is looked up in the bundle; the icon serves as the header of the ticket column.
     */
    protected static ImageIcon icon = new ImageIcon(ImageLoader.loadAwtImage(ListTickerGrid.class,
    							bundle.getString(WINDOW_ICON)));
    /**
     * Column ids are taken from ListTickerModel.COL_NAMES by position, so indexes 0 to 5 here must
     * stay in step with that array.
     */
    protected static GridColumn marketColumnDef
    = new GridColumn(ListTickerModel.COL_NAMES[0],
    		bundle.getString("ListTickerMarket"),
    		bundle.getString("ListTickerMarket"),
    		10,
            JLabel.LEFT,
            JLabel.LEFT,
            null,
            null,
            null,
            null,
            "com.peltalor.generalgui.ui.rendering.TradableNameRenderer",
            null,
            null,
            null,
            true,
            false,
            false,
            true,
            true, true, false);

    protected static GridColumn volumeColumnDef
    = new GridColumn(ListTickerModel.COL_NAMES[1],
    		bundle.getString("ListTickerVolume"),
    		bundle.getString("ListTickerVolume"),
    		10,
            JLabel.LEFT,
            JLabel.LEFT,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            true,
            false,
            false,
            true,
            true, true, false);

    protected static GridColumn priceColumnDef
    = new GridColumn(ListTickerModel.COL_NAMES[2],
    		bundle.getString("ListTickerPrice"),
    		bundle.getString("ListTickerPrice"),
    		10,
            JLabel.LEFT,
            JLabel.LEFT,
            null,
            null,
            null,
            null,
            "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer",
            null,
            null,
            null,
            true,
            false,
            false,
            true,
            true, true, false);

    /**
     * Differs from the market, volume and price columns only in the boolean flags, which are false
     * here where those columns pass true.
     */
    protected static GridColumn underlyingColumnDef
    = new GridColumn(ListTickerModel.COL_NAMES[3],
    		bundle.getString("ListTickerUnderlyingPrice"),
    		bundle.getString("ListTickerUnderlyingPrice"),
    		10,
            JLabel.LEFT,
            JLabel.LEFT,
            null,
            null,
            null,
            null,
            "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer",
            null,
            null,
            null,
            true,
            false,
            false,
            false,
            false, true, false);

    protected static GridColumn timeColumnDef
    = new GridColumn(ListTickerModel.COL_NAMES[4],
    		bundle.getString("ListTickerTime"),
    		bundle.getString("ListTickerTime"),
    		10,
            JLabel.LEFT,
            JLabel.LEFT,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            true,
            false,
            false,
            true,
            false, true, false);

    /**
     * Unlike the other columns, the header is the icon, with the bundle text passed as the second
     * value.
     */
    protected static GridColumn ticketColumnDef
    = new GridColumn(ListTickerModel.COL_NAMES[5],
    		icon,
    		bundle.getString("Ticket.title"),
    		10,
            JLabel.LEFT,
            JLabel.LEFT,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            true,
            false,
            false,
            true,
            false, true, false);

	/**
	 * Handed to the CellStyle in this order, which follows COL_NAMES indexes 0 to 5.
	 */
	private static final GridColumn[] COL_DEFS = {
    	marketColumnDef,
    	volumeColumnDef,
    	priceColumnDef,
    	underlyingColumnDef,
    	timeColumnDef,
    	ticketColumnDef
    };

	/**
	 * The colour rule is given as a class name string, not an instance.
	 */
	private static final CellStyle GRID_DEFINITION =
		new CellStyle("ListTicker",
		        Color.WHITE,
		        Color.BLACK,
		        null,
		        null,
		        0,
		        null,
		        null,
		        false,
		        false,
		        false,
		        false,
		        true,
		        false,
		        0, 0, 1,
		        Color.BLACK,
		        null,
		        "com.peltalor.tools.listticker.TickerColorRule",
		        COL_DEFS);

    /**
     * Standard constructor.
     * Make sure that it is called with a proper data model for the type
     * of grid you want.
     * @param model the underlying data model
     */
    public ListTickerGrid(ListTickerModel model) {
        super(GRID_DEFINITION, model);
        setName("ListTickerGrid");
        // dragStarter is already set here, because instance initialisers run after super() and
        // before the rest of the constructor body.
        setupDragSource();
    }
 
    public ListTickerGrid(ListTickerModel model, ListTickerWindow ltw) {
        super(GRID_DEFINITION, model);
        setName("ListTickerGrid");
        // The window field initialiser runs before this line, so its null does not overwrite the
        // window assigned here.
        this.window = ltw;
        setupDragSource();
    }

    private ListTickerWindow window=null;

    /**
     * Support MouseListener class.
     */
    public void mouseEntered(MouseEvent evt) {
    	// Null when the one-argument constructor was used, so the window is only notified when one
    	// was supplied.
    	if (window != null) {
    		window.mouseEntered(evt);
    	}
    	// The window is notified first, then the superclass handles the event.
    	super.mouseEntered(evt);
    }

    /**
     * Support MouseListener class.
     */
    public void mouseExited(MouseEvent evt) {
    	if (window != null) {
    		window.mouseExited(evt);
    	}
    	super.mouseExited(evt);
    }

	private void setupDragSource() {
    	 // Each grid gets its own DragSource rather than the shared default one.
    	 DragSource dragSource = new DragSource(); // default instance

    	 // The returned recogniser is not kept; gestures on this grid reach dragStarter.
    	 getDragGestureRecogniser
    	          (dragSource,
    	          DnDConstants.ACTION_COPY_OR_MOVE, // actions
    	          dragStarter); // drag gesture listener
    }

	  private LetsStartADrag dragStarter;

	  {
	    dragStarter = new LetsStartADrag();
	  }

	  /** This class is the listener for the drag gesture, and will
	      automatically initiate a drag when a drag is appropriate.
	  */
	  public class LetsStartADrag
	                             implements DragGestureListener {


		/** This method is invoked by the DragGestureRecognizer
		      when it detects a platform-dependent drag initiating
		      gesture has occured.
		  */
		public void dragGestureRecognized(DragGestureEvent event) {

			TradableListTransferable viTT;

			// Row indexes from the grid are passed to the model unchanged.
			int [] rows = getSelectedRows();

			viTT = new TradableListTransferable();

			// With nothing selected the transferable stays empty, and the drag still starts with
			// it.
			if ((rows != null) && (rows.length > 0)) {
				ListTickerModel ltm = (ListTickerModel) getModel();

				for (int row : rows) {
					viTT.addTradable((ltm.getDisplayObject(row)).tradable);
				}
			}

	    	// If startDrag throws InvalidDnDOperationException, for example when a drag is already
	    	// under way, it is only logged at debug level and no drag begins.
	    	try {

		        // start the drag!
	    		// "null" uses the default drag cursor.
		        event.startDrag(null, viTT);

	    	} catch (InvalidDnDOperationException idoe) {
	    		ListTickerGrid.logger.debug
	    				("Invalid drag action", idoe);
	    	}
	    }
	  };
}
