/*
 * A single shared popup list of lot volumes, shown beside an anchor component while an order is
 * being entered. The static `show` creates the instance on first use. Each call builds the list
 * from the contract's lots buttons, stores the caller's listener and anchor, and places the shared
 * popup menu. Picking a value sends `TICKER_VALUE_SELECTED` or `TICKER_RIGHT_VALUE_SELECTED` and
 * then hides the popup. Any other close sends `TICKER_CANCELLED`. Mouse tracking hides the popup
 * once the pointer is outside both the anchor rectangle and the list. Static settings values are
 * refreshed by `SettingsListener`.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.rendering.VolumeTickerListCellRenderer;
import com.peltalor.generalgui.ui.settings.GUIContractSettings;
import com.peltalor.generalgui.ui.settings.GUIDisplaySettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.SelectableListModel;
import com.peltalor.swingext.SlidingRangePanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Encoder / Ticker for entering volume / lots quantities.
 */
public class VolumeTicker extends SlidingRangePanel implements MouseInputListener, PopupMenuListener
{
    /**
     * These are the action commands the caller's listener receives.
     */
    public static final String TICKER_VALUE_SELECTED = "ValueSelected";
    public static final String TICKER_RIGHT_VALUE_SELECTED = "ValueRightSelected";
    public static final String TICKER_CANCELLED = "Cancelled";

    /**
     * Only one ticker exists, and each `show` replaces its anchor, listener and type, so a new
     * caller takes the popup over from the previous one.
     */
    private static VolumeTicker ticker;

    private static final GUIContractSettings contractSettings = GUISettings.getContractSettings();

    /**
     * After the last fixed value, each following entry grows by this step. For example, fixed
     * values 1, 5, 10 with six entries give 1, 5, 10, 110, 210, 310.
     */
    private static final int INC_SIZE = 100;

    private VolumeTickerListCellRenderer listCellRenderer;
    private static JPopupMenu popupWindow;

    /**
     * This is also the list length. When it is zero or less, `show` returns null.
     */
    private static int numberOfValues = GUISettings.getGeneralSettings().getPriceTickerBarSize();
    private static boolean actionOnPress = GUISettings.getTradingSettings( ).isActionOnPress();

    /**
     * `TickerType` copies these colours when the enum is first used, so later updates from
     * `SettingsListener` do not reach `getForeground` or `getBackround`.
     */
    public static Color colorTradeBuyForeground = GUISettings.getDisplaySettings().getColorScheme(96);
    public static Color colorTradeBuyBackground = GUISettings.getDisplaySettings().getColorScheme(95);

    public static Color colorTradeSellForeground = GUISettings.getDisplaySettings().getColorScheme(98);
    public static Color colorTradeSellBackground = GUISettings.getDisplaySettings().getColorScheme(97);

    public static Color colorTradeTickerForeground = GUISettings.getDisplaySettings().getColorScheme(131);
    public static Color colorTickerAmendBackground = GUISettings.getDisplaySettings().getColorScheme(130);

    /**
     * The current caller's listener. It is replaced by each `show` and cleared by `release`.
     */
    private ActionListener actionListener;

    public enum TickerType
    {
        BUY_TICKER( colorTradeBuyForeground, colorTradeBuyBackground ),
        SELL_TICKER( colorTradeSellForeground, colorTradeSellBackground );

        private Color foreground;
        private Color background;

        TickerType( Color foreground, Color background )
        {
            this.foreground = foreground;
            this.background = background;
        }

        public Color getForeground()
        {
            return foreground;
        }

        public Color getBackround()
        {
            return background;
        }
    }

    // Popup state ============
    private boolean popupShown;
    private TickerType tickerType;
    /**
     * Set while a selection is dispatched, so that the close triggered by `hidePopup` does not
     * also send a cancel.
     */
    private boolean notifying; // stores whether we are notifying on action performed.

    /**
     * The anchor rectangle in the anchor component's own coordinates. `handleMouse` adds the
     * anchor's screen position to it.
     */
    private Rectangle anchorBounds;

    // Popup component deregistration state ========
    private Rectangle bounds = new Rectangle();


    private VolumeTicker()
    {
        setSelectionForeground( SystemColor.textHighlightText );
        setSelectionBackground( SystemColor.textHighlight );
        // Add Settings Listener
        GUISettings.getSettings().addSettingsListener( new SettingsListener() );
    }

    /**
     * Activate the volume ticker.
     * @param anchorPos SwingConstants position of the popup relative to the anchor; LEADING and TRAILING
     * are resolved using the component orientation.
     */
    public static VolumeTicker show( Component component, Rectangle anchorBounds, int anchorPos, Tradable tradable, TickerType tickerType, ActionListener actionListener )
    {
        int index;
        // Created lazily. The renderer is built with the first component, but `show` resets its
        // parent component on every call.
        if( ticker == null )
        {
            ticker = new VolumeTicker();
            ticker.listCellRenderer = new VolumeTickerListCellRenderer( component );
            ticker.setCellRenderer( ticker.listCellRenderer );
            ticker.addPropertyChangeListener(new PropertyChangeListener()
            {
                @Override
                public void propertyChange( PropertyChangeEvent e )
                {
                    // Only `selectedValue` and `selectedRightValue` changes are handled. The
                    // listener is called before the popup is hidden.
                    boolean value = e.getPropertyName().equals("selectedValue");
                    boolean rights = e.getPropertyName().equals("selectedRightValue");
                    if( value || rights )
                    {
                        // notifying stays true until after hidePopup, so onPopupClosed does not
                        // fire a cancel.
                        ticker.notifying = true;
                        if( value && ticker.actionListener != null )
                        {
                            ticker.actionListener.actionPerformed(new ActionEvent(ticker, ActionEvent.ACTION_FIRST, VolumeTicker.TICKER_VALUE_SELECTED, 0));
                        }
                        if (rights && ticker.actionListener != null)
                        {
                            ticker.actionListener.actionPerformed(new ActionEvent(ticker, ActionEvent.ACTION_FIRST, VolumeTicker.TICKER_RIGHT_VALUE_SELECTED, 0));
                        }

                        ticker.hidePopup();
                        ticker.notifying = false;
                    }
                }
            } );
            GUISettings.getSettings().addSettingsListener( new SettingsListener() );
            // Mouse listener to monitor whether the mouse leaves the popup.
            GuiUtils.addMouseListenerRecursive( ticker, ticker );
        }
        if( numberOfValues > 0 ) // No point showing if 0 values.
        {
            // Close a popup being reused before the new caller's details are stored
            if( popupWindow != null && KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow() == SwingUtilities.windowForComponent(component) )
                popupWindow.setVisible( false );
            ticker.anchor = component;
            ticker.anchorBounds = anchorBounds;
            ticker.listCellRenderer.setParentComponent( component );
            // The extra pixel counts the right and bottom edges, which `Rectangle.contains`
            // excludes. For example, an anchor 50 wide gives 51, so the pointer at the anchor's
            // last column stays inside.
            ticker.bounds.width = ticker.anchorBounds.width + 1;
            ticker.bounds.height = ticker.anchorBounds.height + 1;
            ticker.actionListener = actionListener;
            ticker.tickerType = tickerType;
            // Convert the volume buttons to ints, skipping the extra button positions.
            String volumes = contractSettings.getLotsButtons((Object)tradable);
            // Entries are colon separated. Positions listed by `LotsPanel.getExtraButtonsPos` are
            // skipped without parsing, and they must be in ascending order and inside the string's
            // range for the array size to hold. For example, five entries with extra positions {2}
            // give four values, from entries 0, 1, 3 and 4. Any other entry that is not an integer
            // throws `NumberFormatException`.
            String[] strings = volumes.split( ":" );
            int[] fixedValues;
            int[] placeHolders = LotsPanel.getExtraButtonsPos();
            fixedValues = new int[strings.length - placeHolders.length];
            index =0; int placeHolderIndex = 0;
            for( int i=0; i<strings.length; i++ )
            {
                if( placeHolderIndex < placeHolders.length && placeHolders[placeHolderIndex] == i )
                {
                    placeHolderIndex++;
                }
                else
                {
                    fixedValues[index++] = Integer.parseInt(strings[i]);
                }
            }
            // using the fixedValues create the list.
            ticker.setModel( new VolumeSlidingRangeModel(fixedValues, INC_SIZE, numberOfValues) );
            ticker.setPressEnabled( actionOnPress );
            // The model lists values in reverse, so the last row holds the first value. That cell
            // is the one passed for placing the popup.
            index = numberOfValues-1;
            ticker.setForeground( tickerType.getForeground() );
            ticker.setBackground( tickerType.getBackround() );

            switch( anchorPos )
            {
                case SwingConstants.LEADING:
                    anchorPos = ticker.getComponentOrientation().isLeftToRight() ? SwingConstants.LEFT : SwingConstants.RIGHT;
                    break;

                case SwingConstants.TRAILING:
                    anchorPos = ticker.getComponentOrientation().isLeftToRight() ? SwingConstants.RIGHT : SwingConstants.LEFT;
                    break;
                default:
                    break;
            }

            // Add Mouse listener to parent to capture fast mousedPressed();
            GuiUtils.addMouseListenerRecursive( component, ticker );

            // Show popup over here.
            if( KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow() == SwingUtilities.windowForComponent(component) )
            {
                // The popup menu is built once and reused while the anchor's window has focus.
                if( popupWindow == null )
                {
                    popupWindow = new JPopupMenu();
                    popupWindow.setLightWeightPopupEnabled( true );
                    // Add listener to reset the shown flag when the popup closes
                    popupWindow.addPopupMenuListener( ticker );
                    popupWindow.add( ticker );
                }
                Point p = GuiUtils.computePopupLocation( component, popupWindow, anchorBounds, ticker.getCellRect( index ), anchorPos );
                component.getLocationOnScreen();
                popupWindow.show( component, p.x, p.y );
            }
            else
            {
                // Otherwise show a new popup without an invoker
                try
                {
                    if( popupWindow != null )
                    {
                        // The listener is detached before hiding the old popup. Otherwise
                        // `onPopupClosed` would clear the anchor just stored and send a cancel to
                        // the new caller's listener.
                        popupWindow.removePopupMenuListener( ticker );
                        popupWindow.setVisible( false );
                    }
                    popupWindow = new JPopupMenu();
                    popupWindow.setLightWeightPopupEnabled( true );
                    // Add listener to reset the shown flag when the popup closes
                    popupWindow.addPopupMenuListener( ticker );
                    // Adding the ticker to the new menu takes it out of the old one.
                    popupWindow.add( ticker );
                    // Without an invoker the popup location is in screen co-ordinates.
                    Point p = GuiUtils.computePopupLocation( component, popupWindow, anchorBounds, ticker.getCellRect( index ), anchorPos );
                    Point screenPos = component.getLocationOnScreen();
                    p.x += screenPos.x;
                    p.y += screenPos.y;
                    popupWindow.show(null, p.x, p.y );
                    popupWindow.pack();
                    popupWindow.doLayout();
                }
                catch( NullPointerException npe )
                {
                    throw npe;
                }
            }
            // `hidePopup`, `release` and `handleMouse` act only while this flag is set.
            ticker.popupShown = true;
            popupWindow.repaint();
            return ticker;
        }
        // Callers must handle null, which is returned when the list size is zero or less.
        return null;
    }

    public Integer getSelectedValue( )
    {
        return (Integer)super.getSelectedValue();
    }

    /**
     * The listener is cleared first, so the close that follows sends no cancel. Dropping
     * `popupWindow` makes the next `show` build a new menu.
     */
    public void release( )
    {
        if( ticker != null )
            ticker.actionListener = null;

        if( popupWindow != null && popupShown )
        {
            popupShown = false;
            popupWindow.setVisible( false );
            popupWindow = null;
        }
    }

    /**
     * Hide the volume popup
     */
    public void hidePopup()
    {
        if( popupWindow != null && popupShown )
        {
            popupShown = false;
            popupWindow.setVisible( false );
        }
    }

    @Override
    public void setModel( SelectableListModel model )
    {
        // The old model is kept so that it can be released after the new one is installed.
        SelectableListModel listModel = getModel( );

        super.setModel( model );

        if( listModel instanceof PriceSlidingRangeModel )
        {
            ((PriceSlidingRangeModel)listModel).release();
        }
    }

    @Override
    public Rectangle getCellRect( int index )
    {
        // Returns the cell in the popup menu's coordinates, which is what `show` passes to
        // `computePopupLocation`.
        Rectangle r = super.getCellRect( index );
        return SwingUtilities.convertRectangle( this, r, popupWindow);
    }

    //PopupMenuListener ================================================
    @Override
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
    {
        onPopupClosed();
    }

    @Override
    public void popupMenuCanceled(PopupMenuEvent e)
    {
        onPopupClosed();
    }

    @Override
    public void popupMenuWillBecomeVisible(PopupMenuEvent e)
    {
    }

    // MouseMotionListener ===========================================================

    @Override
    public void mouseDragged(MouseEvent e)
    {
        handleMouse( e );
    }

    @Override
    public void mouseMoved(MouseEvent e)
    {
        handleMouse( e );
    }

    // MouseListener
    @Override
    public void mouseClicked(MouseEvent e)
    {
    }

    @Override
    public void mouseEntered(MouseEvent e){}

    @Override
    public void mouseExited(MouseEvent e)
    {
        handleMouse( e );
    }

    @Override
    public void mousePressed(MouseEvent e)
    {
        // Any press on a component carrying this listener repacks the shared popup.
        popupWindow.pack();
    }

    @Override
    public void mouseReleased(MouseEvent e){}

    private void handleMouse( MouseEvent e )
    {
        // Events that arrive after the popup has closed, or with no anchor, are ignored.
        if( !popupShown || anchor == null )
            return;

        Point pt = new Point(e.getX(), e.getY());
        // The source may be the list or part of the anchor, so the point is converted to screen
        // coordinates before any comparison.
        SwingUtilities.convertPointToScreen(pt, (Component) e.getSource());

        Point p = anchor.getLocationOnScreen();  // Need to somehow put in listener to track this, so we don't have to do it each time
                                                    // and then catch them on mouseMoved & mouseExited;
        this.bounds.x = anchorBounds.x + p.x;
        // The stored width and height are reused, with the anchor rectangle moved to screen
        // coordinates.
        this.bounds.y = anchorBounds.y + p.y;
        if (bounds.contains(pt.getX(), pt.getY()))
        {
            return; // don't close our popup
        }

        p = getLocationOnScreen();
        // Only the size is taken from `getBounds`. The position is replaced by the list's screen
        // location, with one pixel added on the right and bottom edges.
        bounds = getBounds(bounds);
        bounds.width = bounds.width + 1;
        bounds.height = bounds.height + 1;
        bounds.x = p.x;
        bounds.y = p.y;
        if (bounds.contains(pt.getX(), pt.getY()))
        {
            return; // don't close our popup
        }
        // The pointer is outside both rectangles, so hiding leads to `onPopupClosed` and a cancel
        // to the caller.
        hidePopup();
    }

    private void onPopupClosed()
    {
        // Removes the mouse listeners that `show` put on the anchor, and clears the anchor so that
        // `handleMouse` stops acting. The cancel is skipped while a selection is being dispatched.
        popupShown = false;
        if( anchor != null )
        {
            GuiUtils.removeMouseListenerRecursive( anchor, this );
            anchor = null;
        }
        if( !notifying && ticker.actionListener != null )
        {
            ticker.actionListener.actionPerformed( new ActionEvent(ticker, ActionEvent.ACTION_FIRST, TICKER_CANCELLED, 0 ));
        }
    }

    /**
     * A "General" change alters the list size and a "Trading" change alters press behaviour, and
     * both apply from the next `show`. A "Display" change replaces the static colours only.
     */
    private static final class SettingsListener implements PropertyChangeListener
    {
        @Override
        public void propertyChange(PropertyChangeEvent event)
        {
            String command = event.getPropertyName();
            if ("General".equals(command))
            {
                numberOfValues = GUISettings.getGeneralSettings().getPriceTickerBarSize();
            }
            else if ("Display".equals(command))
            {
                GUIDisplaySettings disp = GUISettings.getDisplaySettings();
                colorTradeBuyForeground = disp.getColorScheme(96);
                colorTradeBuyBackground = disp.getColorScheme(95);
                colorTradeSellForeground = disp.getColorScheme(98);
                colorTradeSellBackground = disp.getColorScheme(97);
                colorTradeTickerForeground = disp.getColorScheme(131);
                colorTickerAmendBackground = disp.getColorScheme(130);
            }
            else if ("Trading".equals(command))
            {
                actionOnPress = GUISettings.getTradingSettings( ).isActionOnPress();
            }
        }
    }
}
