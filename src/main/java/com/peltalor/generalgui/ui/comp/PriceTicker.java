package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.Tradable;
import com.peltalor.api.RoundingMode;
import com.peltalor.api.CashItem;
import com.peltalor.api.Price;
import com.peltalor.generalgui.ui.rendering.PriceTickerListCellRenderer;
import com.peltalor.generalgui.ui.settings.GUIDisplaySettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.shared.PriceUtils;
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
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Popup ticker display for the price related to a specific Tradable
 * 
 * 
 */
public class PriceTicker extends SlidingRangePanel implements MouseInputListener, PopupMenuListener
{

	/**
	 * Fixed number of rows shown for cash items, which ignore the configured count.
	 */
	public static final int SETTLEMENT_SIZE = 5;

	public enum TickerType
	{
		/**
		 * Constants are built when the enum is first used, from the color fields read at that
		 * moment; later settings changes reassign those fields but not the enum's colors.
		 */
		BUY_TICKER(colorTradeBuyForeground, colorTradeBuyBackground), SELL_TICKER(colorTradeSellForeground, colorTradeSellBackground), AMEND_TICKER(colorTradeTickerForeground, colorTickerAmendBackground);

		private Color	foreground;
		private Color	background;

		TickerType(Color foreground, Color background)
		{
			this.foreground = foreground;
			this.background = background;
		}

		public Color getForeground()
		{
			return this.foreground;
		}

		public Color getBackround()
		{
			return this.background;
		}
	}

	public static final String	TICKER_VALUE_SELECTED		= "ValueSelected";
	public static final String	TICKER_RIGHT_VALUE_SELECTED	= "ValueRightSelected";
	public static final String	TICKER_CANCELLED			= "Cancelled";

	/**
	 * One ticker and one popup are shared by every caller; each showTicker call moves them to the
	 * new component.
	 */
	private static PriceTicker	ticker;

	private PriceTickerListCellRenderer	cellRenderer;
	private static JPopupMenu			popupWindow;

	private static int			numberOfPrices				= GUISettings.getGeneralSettings().getPriceTickerBarSize();
	private static boolean		actionOnPress				= GUISettings.getTradingSettings().isActionOnPress();

	public static Color colorTradeBuyForeground = GUISettings.getDisplaySettings().getColorScheme(96);
	public static Color colorTradeBuyBackground = GUISettings.getDisplaySettings().getColorScheme(95);
	public static Color colorTradeSellForeground = GUISettings.getDisplaySettings().getColorScheme(98);
	public static Color colorTradeSellBackground = GUISettings.getDisplaySettings().getColorScheme(97);
	public static Color colorTradeTickerForeground = GUISettings.getDisplaySettings().getColorScheme(131);
	public static Color colorTickerAmendBackground = GUISettings.getDisplaySettings().getColorScheme(130);

	private ActionListener	actionListener;
	private boolean			popupShown;
	private TickerType		tickerType;

	private boolean			suppressEvents;
	private Rectangle		anchorBounds;
	private Rectangle		popupBounds					= new Rectangle();

	private PriceTicker()
	{
		super();
		setSelectionForeground(SystemColor.textHighlightText);
		setSelectionBackground(SystemColor.textHighlight);

		// Every ticker registers a settings listener here, and showTicker adds a second one for
		// the shared instance.
		GUISettings.getSettings().addChangeListener(new SettingsListener());
	}

	/**
	 * Display the Ticker on the screen with the specified details, and return the created ticker
	 * 
	 * @param component
	 * @param componentRect
	 * @param position
	 * @param showCurrent
	 * @param initialPrice
	 * @return the ticker, or null when no prices are to be shown
	 */
	public static PriceTicker showTicker(Component component, Rectangle componentRect, int position, int showCurrent, Price initialPrice, Tradable tradable, TickerType tickerType, ActionListener listener)
	{
		return showTicker(component, componentRect, position, showCurrent, null, null, initialPrice, tradable, tickerType, listener);
	}

	/**
	 * Display the Ticker on the screen with the specified details, and return the created ticker
	 * 
	 * @param component
	 * @param componentRect
	 * @param position
	 * @param showCurrent
	 * @param lowPrice
	 * @param highPrice
	 * @param initialPrice
	 * @return the ticker, or null when no prices are to be shown
	 */
	public static PriceTicker showTicker(Component component, Rectangle componentRect, int position, int showCurrent, Price lowPrice, Price highPrice, Price initialPrice, Tradable tradable,
			TickerType tickerType, ActionListener listener)
	{
		if (ticker == null)
		{
			ticker = new PriceTicker();
			ticker.cellRenderer = new PriceTickerListCellRenderer(component);
			ticker.setCellRenderer(ticker.cellRenderer);
			ticker.addPropertyChangeListener(new PropertyChangeListener()
			{

				public void propertyChange(PropertyChangeEvent evt)
				{
					// The selection may change in the centre or in the right hand column.
					boolean sel = evt.getPropertyName().equals("selectedValue");
					boolean selr = evt.getPropertyName().equals("selectedRightValue");

					if (sel || selr)
					{
						// The flag is held until the popup is hidden, so onPopupHidden does not
						// send TICKER_CANCELLED after the selection event.
						ticker.suppressEvents = true;

						if (sel && ticker.actionListener != null)
						{
							ticker.actionListener.actionPerformed(new ActionEvent(ticker, ActionEvent.ACTION_PERFORMED, TICKER_VALUE_SELECTED));
						}

						if (selr && ticker.actionListener != null)
						{
							ticker.actionListener.actionPerformed(new ActionEvent(ticker, ActionEvent.ACTION_PERFORMED, TICKER_RIGHT_VALUE_SELECTED));
						}

						ticker.hidePopup();
						ticker.suppressEvents = false;
					}
				}
			});

			GUISettings.getSettings().addChangeListener(new SettingsListener());

			GuiUtils.addMouseListenerRecursive(ticker, ticker);
		}

		// A count of zero or less shows nothing and returns null, with the listener not attached.
		if (numberOfPrices > 0)
		{
			int howMany = numberOfPrices;
			
			// Cash items show a short fixed-size range
			if (tradable instanceof CashItem)
			{
				howMany = SETTLEMENT_SIZE;
				showCurrent = 0;
			}

			// Only a single popup panel for this app: close a popup being reused before the new
			// caller's details are stored
			if (popupWindow != null && KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow() == SwingUtilities.windowForComponent(component))
				popupWindow.setVisible(false);

			// Store details of the current overlay control
			ticker.anchor = component;
			ticker.cellRenderer.setParent(component);

			ticker.anchorBounds = componentRect;
			// One pixel wider and taller so a pointer on the anchor's edge still counts as inside.
			ticker.popupBounds.width = ticker.anchorBounds.width + 1;
			ticker.popupBounds.height = ticker.anchorBounds.height + 1;

			ticker.actionListener = listener;
			ticker.tickerType = tickerType;

			// The tradable is used without a null check, so it must be non-null when prices are
			// shown.
			int tickerPrecision = tradable.getPriceDecimals();
			double pricePercentage = tradable.getCommodity();

			if (PriceUtils.hasSavedPrice(tradable))
			{
				// A saved price replaces the commodity value as the centre reference for the
				// range.
				pricePercentage = PriceUtils.getSavedPrice(tradable);
			}

			if (initialPrice != null)
			{
				initialPrice = tradable.getStatus().toPrice(initialPrice.getValue(), RoundingMode.ROUND_NEAREST);
			}

			// Ensure the ticker has the correct precision
			ticker.cellRenderer.setPrecision(tickerPrecision);

			if (initialPrice == null)
			{
				// Without an initial price the range centres on the book entry for 0.0.
				initialPrice = tradable.getStatus().toPrice(0.0D);
			}

			PriceSlidingRangeModel model = new PriceSlidingRangeModel(lowPrice, highPrice, initialPrice, pricePercentage, showCurrent, howMany);

			ticker.setModel(model);
			ticker.setPressEnabled(actionOnPress);

			int index = model.getSelectedIndex();

			ticker.setForeground(tickerType.getForeground());
			ticker.setBackground(tickerType.getBackround());

			// Positions 10 and 11 are resolved to left (2) or right (4) according to the orientation
			switch (position)
			{
				case 10:

					position = ticker.getComponentOrientation().isLeftToRight() ? 2 : 4;
					break;

				case 11:

					position = ticker.getComponentOrientation().isLeftToRight() ? 4 : 2;
					break;

				default:
					break;
			}

			// Listening on the anchor lets movement off both anchor and popup close it;
			// onPopupHidden removes it again.
			GuiUtils.addMouseListenerRecursive(component, ticker);

			// Reuse the popup only when the anchor's window has the focus
			KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
			
			// In the focused window the existing popup is hidden and reused; otherwise it is
			// rebuilt and placed in screen coordinates.
			if ( kfm.getFocusedWindow() == SwingUtilities.windowForComponent(component) )
			{
				// just show the price range on an embedded panel:
				if ( popupWindow == null )
				{
					popupWindow = new JPopupMenu();
	
					popupWindow.setLightWeightPopupEnabled(true);
					popupWindow.addPopupMenuListener(ticker);
	
					popupWindow.add(ticker);
				}
	
				Point loc = GuiUtils.computePopupLocation(component, popupWindow, componentRect, ticker.getCellRect(index), position);
	
				popupWindow.show(component, loc.x, loc.y);
			}
			else
			{
				// Otherwise rebuild the popup and show it at screen coordinates
				try
				{
					if ( popupWindow != null )
					{
						popupWindow.removePopupMenuListener(ticker);
						popupWindow.setVisible(false);
					}
	
					popupWindow = new JPopupMenu();
	
					popupWindow.setLightWeightPopupEnabled(true);
					popupWindow.addPopupMenuListener(ticker);
	
					popupWindow.add(ticker);
	
					Point loc = GuiUtils.computePopupLocation(component, popupWindow, componentRect, ticker.getCellRect(index), position);
	
					// Converts the component-relative location to screen coordinates, since show
					// is called with a null invoker.
					Point offset = component.getLocationOnScreen();
					loc.x += offset.x;
					loc.y += offset.y;
	
					popupWindow.show(null, loc.x, loc.y);
					popupWindow.pack();
					popupWindow.doLayout();
				}
				catch (NullPointerException ne)
				{
					throw ne;
				}
			}

			ticker.popupShown = true;

			popupWindow.repaint();

			return ticker;
		}

		return null;
	}

	/**
	 * @return the currently selected price
	 */
	public Price getSelectedPrice()
	{
		return (Price) getSelectedValue();
	}

	/**
	 * Remove the action listener and discard the popup if it is visible
	 */
	public void detachListener()
	{
		// Clears the shared ticker's listener but compares this instance's popupShown flag.
		if (ticker != null)
			ticker.actionListener = null;
		if (popupWindow != null && popupShown)
		{
			popupShown = false;
			popupWindow.setVisible(false);
			// Dropping the popup forces the next showTicker to build a new one.
			popupWindow = null;
		}
	}

	/**
	 * Hide the popoup if it is visible
	 * 
	 */
	public void hidePopup()
	{
		if (popupWindow != null && popupShown)
		{
			popupShown = false;
			popupWindow.setVisible(false);
		}
	}

	@Override
	public void setModel(SelectableListModel newModel)
	{
		SelectableListModel oldModel = null;

		oldModel = getModel();

		super.setModel(newModel);

		// The previous model is released only after the new one is installed.
		if (oldModel instanceof PriceSlidingRangeModel)
		{
			((PriceSlidingRangeModel) oldModel).release();
		}
	}

	@Override
	public Rectangle getCellRect(int index)
	{
		Rectangle bounds = super.getCellRect(index);

		// Bounds are given relative to the popup so computePopupLocation can line the selected row
		// up with the anchor.
		return SwingUtilities.convertRectangle(this, bounds, popupWindow);
	}

	public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
	{
		onPopupHidden();
	}

	public void popupMenuCanceled(PopupMenuEvent e)
	{
		onPopupHidden();
	}

	public void popupMenuWillBecomeVisible(PopupMenuEvent e)
	{
	}

	public void mouseDragged(MouseEvent e)
	{
		checkMouseExit(e);
	}

	public void mouseMoved(MouseEvent e)
	{
		checkMouseExit(e);
	}

	public void mouseEntered(MouseEvent e)
	{
	}

	public void mouseExited(MouseEvent e)
	{
		checkMouseExit(e);
	}

	public void mousePressed(MouseEvent e)
	{
	}

	public void mouseReleased(MouseEvent e)
	{
	}

	public void mouseClicked(MouseEvent e)
	{
	}

	/**
	 * Verify that the mouse has not exited the ticker window. If it has then hide the popup ticker
	 * 
	 * @param me
	 */
	private void checkMouseExit(MouseEvent me)
	{
		// The popup stays open while the pointer is over either the anchor rectangle or the ticker
		// itself.
		if (popupShown && anchor != null)
		{
			Point pt = new Point(me.getX(), me.getY());
			SwingUtilities.convertPointToScreen(pt, (Component) me.getSource());

			Point loc = anchor.getLocationOnScreen();
			popupBounds.x = anchorBounds.x + loc.x;
			popupBounds.y = anchorBounds.y + loc.y;

			if (popupBounds.contains(pt.getX(), pt.getY()))
			{
				return;
			}

			loc = getLocationOnScreen();
			// Reuses popupBounds for the ticker's own area, widened by one pixel as for the
			// anchor.
			popupBounds = getBounds(popupBounds);
			popupBounds.width += 1;
			popupBounds.height += 1;
			popupBounds.x = loc.x;
			popupBounds.y = loc.y;

			if (popupBounds.contains(pt.getX(), pt.getY()))
			{
				return;
			}

			hidePopup();
		}
	}

	/**
	 * Invoked when the popup is hidden to clean up all listeners and resources being hel by this class
	 */
	private void onPopupHidden()
	{
		popupShown = false;

		if (anchor != null)
		{
			GuiUtils.removeMouseListenerRecursive(anchor, this);
			anchor = null;
		}

		// The cancel event goes through the shared ticker's listener, whichever instance is
		// hidden.
		if (!suppressEvents && ticker.actionListener != null)
		{
			ticker.actionListener.actionPerformed(new ActionEvent(ticker, ActionEvent.ACTION_PERFORMED, TICKER_CANCELLED));
		}
	}

	/**
	 * Listen for settings changes that affect the number of prices, the colors and the action on press.
	 */
	private static final class SettingsListener implements PropertyChangeListener
	{
		public void propertyChange(PropertyChangeEvent evt)
		{
			String s = evt.getPropertyName();

			if ("General".equals(s))
			{
				// Read at the next showTicker; an open popup is not resized.
				numberOfPrices = GUISettings.getGeneralSettings().getPriceTickerBarSize();
			}
			else if ("Display".equals(s))
			{
				// The color scheme has been changed, so grab up the appropriate colors to use

				GUIDisplaySettings settings = GUISettings.getDisplaySettings();

				colorTradeBuyForeground = settings.getColorScheme(96);
				colorTradeBuyBackground = settings.getColorScheme(95);
				colorTradeSellForeground = settings.getColorScheme(98);
				colorTradeSellBackground = settings.getColorScheme(97);
				colorTradeTickerForeground = settings.getColorScheme(131);
				colorTickerAmendBackground = settings.getColorScheme(130);
			}
			else if ("Trading".equals(s))
			{
				actionOnPress = GUISettings.getTradingSettings().isActionOnPress();
			}
		}
	}
}
