package com.peltalor.generalgui.ui.comp;

import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.SelectableListModel;
import com.peltalor.swingext.SlidingRangePanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * A SlidingRangePanel for choosing lots, shown in a JPopupMenu. A single instance is created and reused for every
 * request.
 */
public class LotsTicker extends SlidingRangePanel implements 
	MouseInputListener, PopupMenuListener {

	/**
	 * Colour-scheme entries are read once, when the class loads, so later changes to the display
	 * settings do not reach the ticker types built from them.
	 */
	public static Color colorTradeBuyForeground = GUISettings.getDisplaySettings().getColorScheme(96);
	public static Color colorTradeBuyBackground = GUISettings.getDisplaySettings().getColorScheme(95);
	public static Color colorTradeSellForeground = GUISettings.getDisplaySettings().getColorScheme(98);
	public static Color colorTradeSellBackground = GUISettings.getDisplaySettings().getColorScheme(97);
	public static Color colorTradeTickerForeground = GUISettings.getDisplaySettings().getColorScheme(131);
    public static Color colorTickerAmendBackground = GUISettings.getDisplaySettings().getColorScheme(130);

	/**
	 * Indicates the current value of the ticker when the ticker has been cancelled due to selection. 
	 */
	public static final String TICKER_VALUE_SELECTED = "ValueSelected"; 

	/**
	 * Indicates the current value of the right ticker when the ticker has been cancelled due to selection. 
	 */
	public static final String TICKER_RIGHT_VALUE_SELECTED = "RightValueSelected";

	/**
	 * The ticker was cancelled.
	 */
	public static final String TICKER_CANCELLED = "Cancelled";

    /**
     * A type of ticker, indicates the colors effectively.
     */
	public enum TickerType {
	    /**
	     * Enum constants capture the static colours at enum initialisation; the static fields
	     * above must already be set by then.
	     */
	    BUY_TICKER(colorTradeBuyForeground, colorTradeBuyBackground), 
	    SELL_TICKER(colorTradeSellForeground, colorTradeSellBackground),
	    AMEND_TICKER(colorTradeTickerForeground, colorTickerAmendBackground);
	    
	    private Color foreground;
	    private Color background;
	    
	    private TickerType(Color foreground, Color background) {
	        this.foreground = foreground;
	        this.background = background;
	    }
	    
	    public Color getForeground() {
	        return foreground;
	    }
	    
	    public Color getBackround() {
	        return background;
	    }
	}
	
	/** 	 
	 * The single LotsTicker instance. 
	 */
	private static LotsTicker ticker;

	/**
	 * The cell renderer that displays the lots.
	 */
	private DefaultListCellRenderer cellRenderer;

	/** 
	 * The actual popup window that shows the ticker. 
	 */
	private static JPopupMenu popupWindow;

	/**
	 * The ActionListener that listens for ticker events. Only one ActionListener can be set at one time.
	 */
	private ActionListener selectionListener;

	/**
	 * Indicates if the popup window is currently showing. 
	 */
	private boolean popupShowing;

	/**
	 * The type of the ticker, which decides its colors. 
	 */
	private TickerType tickerType;
	
	/**
	 * Set while the popup is hidden after a value was selected, so that no cancel event is sent.
	 */
	private boolean updating;

	/**
	 * These bounds represent the area of the anchor component that should be covered  
	 */
	private Rectangle anchorBounds;
	
	/**
	 * Constructs a LotsTicker.
	 */
	private LotsTicker() {
		super();
		setSelectionForeground(SystemColor.textHighlightText);
		setSelectionBackground(SystemColor.textHighlight);
	}

	/**
	 * Returns the singleton LotsTicker instance with the parameters that have been specified.
	 * 
	 * @param topVal the top value of the ticker.
	 * @param bottomVal the bottom value of the ticker.
	 * @param tickerType indicates the type of ticker to show, which determines the background and foreground colors. 
	 * @param valueHasChangedListener the listener to which ticker events are dispatched.
	 * @return the LotsTicker instance configured with the requested parameters, or null if the lots step is not
	 *         positive.
	 */
	public static LotsTicker showTicker(Component anchor, Rectangle anchorBounds, int orientation, int topVal,
	        int bottomVal, TickerType tickerType, boolean oneClick, ActionListener valueHasChangedListener) {
		
		// The panel, popup and listeners are built only on the first call; later calls reconfigure
		// the same instance.
		if (ticker == null) {
			ticker = new LotsTicker();
	        ticker.cellRenderer = new DefaultListCellRenderer();
			ticker.setCellRenderer(ticker.cellRenderer);
	        popupWindow = new JPopupMenu();
	        popupWindow.setLightWeightPopupEnabled(true);
	        popupWindow.addPopupMenuListener(ticker);
	        popupWindow.add(ticker);
			// A selection hides the popup with updating set, so dismiss() does not also send a
			// cancel; the listener is then notified once and cleared.
			ticker.addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt){
					boolean selectedValue = evt.getPropertyName().equals("selectedValue"); 
					boolean selectedRightValue = evt.getPropertyName().equals("selectedRightValue");
					if (selectedValue || selectedRightValue) {
						// Must stay true across hidePopup(), since hiding fires
						// popupMenuWillBecomeInvisible and so dismiss() synchronously.
						ticker.updating = true;
						ticker.hidePopup();
						ticker.updating = false;
					}
					if (selectedValue) {
						if (ticker.selectionListener != null) {
							ticker.selectionListener.actionPerformed(new ActionEvent(
										ticker, ActionEvent.ACTION_PERFORMED, TICKER_VALUE_SELECTED, 0));
							ticker.selectionListener = null;
						}
					}
					if (selectedRightValue) {
						if (ticker.selectionListener != null) {
							ticker.selectionListener.actionPerformed(new ActionEvent(
									ticker, ActionEvent.ACTION_PERFORMED, TICKER_RIGHT_VALUE_SELECTED, 0));
							ticker.selectionListener = null;
						}
					}
				}
			});
			// Registered once on the ticker and its children, so moving within the ticker reaches
			// checkMouseOutside.
			GuiUtils.addMouseListenerRecursive(ticker, ticker);
		}
		// A popup still showing is hidden first, so its cancel goes to the earlier listener and
		// the earlier anchor, not to the new ones.
		if (ticker.popupShowing)
			popupWindow.setVisible(false);
		ticker.anchor = anchor;
		ticker.anchorBounds = anchorBounds;
		// One pixel larger than the anchor area, so a point on the right or bottom edge still
		// counts as inside.
		ticker.popupBounds.width = ticker.anchorBounds.width + 1;
		ticker.popupBounds.height = ticker.anchorBounds.height + 1;
		// Replaces any earlier listener.
		ticker.selectionListener = valueHasChangedListener;
		ticker.tickerType = tickerType;
		int lotsStep = GUISettings.getGeneralSettings().getLotsStep();
		// A non-positive step returns null after the listener and anchor have already been
		// replaced.
		if (lotsStep <= 0) {
		    return null;
		} else {
		    LotsSlidingRangeModel model = new LotsSlidingRangeModel(1, 50000, bottomVal, topVal, lotsStep);
		    ticker.setModel(model);
		    
		    ticker.setTickerSpacing(GUISettings.getTradingSettings().getTickerSpacing());
		    // Width is the digit count of bottomVal plus 4; for bottomVal 250, log10 gives 2, so 6
		    // character widths. bottomVal must be positive, since log10 of 0 or less does not give
		    // a usable count.
		    int digits = (int) Math.log10(bottomVal) + 4; // add some extra width
		    FontMetrics font = ticker.getFontMetrics(ticker.getFont());
		    ticker.setCellWidth(font.charWidth('8') * digits);		    
		    
	        int tickerLastSelectedIndex = model.getSelectedIndex();
	        ticker.setForeground(tickerType.getForeground());
	        ticker.setBackground(tickerType.getBackround());
	        popupWindow.pack();
	        popupWindow.doLayout();
	        Point position;
	        int compOrient = orientation;
	        // Orientations 10 and 11 are resolved against the component's left-to-right setting
	        // into 2 or 4 before placement.
	        switch (orientation) {
	        case 10:
	            compOrient = ticker.getComponentOrientation().isLeftToRight() ? 2 : 4;
	            break;
	        case 11:
                compOrient = ticker.getComponentOrientation().isLeftToRight() ? 4 : 2;
	        }
	        // The popup is positioned from the bounds of the selected entry, which getTickerBounds
	        // returns in popup coordinates.
	        position = GuiUtils.computePopupLocation(anchor, popupWindow, anchorBounds, 
	                ticker.getCellRect(tickerLastSelectedIndex), compOrient);
	        // listen to mouse events on the anchor and its children, so the ticker can be hidden
	        // when the mouse leaves both the anchor and the ticker
	        GuiUtils.addMouseListenerRecursive(anchor, ticker);
	        popupWindow.show(anchor, position.x, position.y);
	        ticker.popupShowing = true;
	        
		    return ticker;
		} 
	}
	
	/**
	 * Sets the space, in pixels, between the values of the ticker.
	 */
	public void setTickerSpacing(int spacing) {
		list.setFixedCellHeight(list.getFontMetrics(list.getFont()).getHeight() + spacing);
	}

	/**
	 * Returns the current selected integer value of the ticker. 
	 * @return the current selected value of the ticker.
	 */
	public int getIntValue() {
		return ((Integer) getSelectedValue()).intValue();
	}
	
	public void hidePopup() {
		if (popupWindow != null) {
			if (popupShowing) {
				popupShowing = false;
				popupWindow.setVisible(false);
			}
		}
	}
	
    /**
     * Sets the model for this ticker.
     */
    @Override
    public void setModel(SelectableListModel model) {
        SelectableListModel oldModel = getModel();
        super.setModel(model);
        // Only a PriceSlidingRangeModel is released; the lots model set by showTicker is not.
        if (oldModel instanceof PriceSlidingRangeModel) {
            ((PriceSlidingRangeModel) oldModel).release();
        }
    }
    
	@Override
	public Rectangle getCellRect(int index) {
	    // Converts to popupWindow coordinates so computePopupLocation can align the selected entry
	    // with the anchor.
	    return SwingUtilities.convertRectangle(this, super.getCellRect(index), popupWindow);
	}

    private Rectangle popupBounds = new Rectangle();

	/**
	 * A popup menu listener dismisses the ticker when the popup menu is canceled or no longer visible.
	 */
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
		dismiss();
	}

	public void popupMenuCanceled(PopupMenuEvent e) {
		dismiss();
	}

	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
	}

    public void mouseDragged(MouseEvent e) {
        checkMouseOutside(e);
    }

    public void mouseMoved(MouseEvent e) {
        checkMouseOutside(e);
    }

    public void mouseEntered(MouseEvent e) {
    }
    
	public void mouseExited(MouseEvent e) {
        checkMouseOutside(e);
	}

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }
    
    public void mouseClicked(MouseEvent e) {
    }
    
    /**
     * Hides the popup only when the pointer is outside both the anchor area and the ticker; both
     * tests use screen coordinates.
     */
    private void checkMouseOutside(MouseEvent e) {
        if (popupShowing && anchor != null) {
            Point tickerPos = new Point(e.getX(), e.getY());
            // convert the point from the component which generated the event to screen coordinates
            SwingUtilities.convertPointToScreen(tickerPos, (Component) e.getSource());
            // calculate the absolute anchor bounds
            Point anchorLoc = anchor.getLocationOnScreen();
            popupBounds.x = anchorBounds.x + anchorLoc.x;
            popupBounds.y = anchorBounds.y + anchorLoc.y;
            boolean outside = !popupBounds.contains(tickerPos.getX(), tickerPos.getY());
            if (!outside) 
                return;
    
            // if outside the anchor but inside the ticker we should also not dismiss
            Point tickerLoc = getLocationOnScreen();
            // Reuses popupBounds for the ticker test, so the anchor-area width and height set in
            // showTicker are replaced here and later checks use the ticker's size.
            popupBounds = getBounds(popupBounds);
            popupBounds.width++;
            popupBounds.height++;
            popupBounds.x = tickerLoc.x;
            popupBounds.y = tickerLoc.y;
            outside = !popupBounds.contains(tickerPos.getX(), tickerPos.getY());
            
            if (outside) {
                hidePopup();
            }
        }
    }	
    
	/**
	 * Runs whenever the popup becomes invisible or is cancelled; sends TICKER_CANCELLED unless a
	 * selection is being handled.
	 */
	private void dismiss() {
		popupShowing = false;
		if (anchor != null) {
			// remove the mouse listeners on the anchor component, and also recursively on its content
			GuiUtils.removeMouseListenerRecursive(anchor, this);
			anchor = null;
		}
		if (!updating && ticker.selectionListener != null) {
			ticker.selectionListener.actionPerformed(new ActionEvent(
						ticker, ActionEvent.ACTION_PERFORMED, TICKER_CANCELLED, 0));
			ticker.selectionListener = null;
		}
	}
}
