package com.peltalor.tools.reflector.panels;

import com.peltalor.api.Price;
import com.peltalor.tools.reflector.RflrTool;
import com.peltalor.tools.reflector.model.RflrModel;
import com.peltalor.util.Disposable;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

/**
 * This component is used to add the vertical split in the dome. On occasion this component will flash to indicate an
 * inside market or a cross market.
 */
public class DomeSplitter
	extends JComponent
	implements Disposable, PropertyChangeListener
{

	/**
	 * An enumeration of what market state we are in. An inside market is when the bests of a book become
	 * more aggressive than the quotes. A cross market is where a bid and an offer levels overlap.
	 */
	private enum Market
	{
		NORMAL,
		INSIDE_MKT,
		CROSS_MKT
	}


	/**
	 * The copyright for the source of this class.
	 */
	public static final String COPYRIGHT = "Copyright (c) Acme Trading Software Inc. 2000-2005";

	/**
	 * A polygon that defines the shape of the dome that is to be drawn.
	 */
	Polygon outline = new Polygon();

	/**
	 * A reference to a model of the application.
	 */
	private RflrModel model;

	/**
	 * The current state in the flash cycle.
	 */
	private int flashState = 0;

	/**
	 * The current market we are in.
	 */
	private Market currentMarket = Market.NORMAL;


	private RflrTool tool;

	GradientPaint yellowGradient;
	GradientPaint reversedYellowGradient;
	GradientPaint redGradient;
	GradientPaint reversedRedGradient;

	int cachedHeight;
	int cachedWidth;

	/**
	 * Create a dome splitter.
	 *
	 * @param tool The tool that supplies the flash settings.
	 * @param model The model of the application.
	 */
	public DomeSplitter(RflrTool tool, RflrModel model)
	{
		this.model = model;
		model.addPropertyChangeListener("START_BID_CHANGE", this);
		model.addPropertyChangeListener("START_OFFER_CHANGE", this);
		model.addPropertyChangeListener("BID_CHANGE", this);
		model.addPropertyChangeListener("OFFER_CHANGE", this);
		this.tool = tool;
		setOpaque(true);
	}

	/**
	 * Recreates the flash gradients when the size of the component has changed.
	 */
	private void updateGradients()
	{
		// Runs on every paint, so the four gradients are rebuilt only when width or height
		// changes. Both cached sizes start at 0, so a component still at 0x0 never builds them and
		// they stay null.
		Rectangle bounds = getBounds();
		if(bounds.width != cachedWidth || bounds.height != cachedHeight)
		{
			cachedWidth = bounds.width;
			cachedHeight = bounds.height;
			yellowGradient = new GradientPaint(0,0, Color.YELLOW, bounds.width, bounds.height, Color.BLACK, true);
			reversedYellowGradient = new GradientPaint(bounds.width, bounds.height, Color.YELLOW, 0,0, Color.BLACK, true);
			redGradient = new GradientPaint(0,0, Color.RED, bounds.width, bounds.height, Color.BLACK, true);
			reversedRedGradient = new GradientPaint(bounds.width, bounds.height, Color.RED, 0,0, Color.BLACK, true);
		}
	}

	/**
	 * Paints the component.
	 *
	 * @param g The graphics object to use to paint.
	 */
	public void paintComponent(Graphics g)
	{
		Rectangle bounds = getBounds();
		updateGradients();

		Graphics2D g2d = (Graphics2D)g;

		// If we are flashing then use a gradient linear paint.
		if(flashState == 0)
		{
			// State 0 is the calm state: a solid fill for the current market, or the background
			// when normal.
			g.setColor(currentMarket == Market.INSIDE_MKT ? Color.YELLOW :
				(currentMarket == Market.CROSS_MKT ? Color.RED : getBackground()));
		}
		else if(flashState == 1)
		{
			// States 1 to 4 are set only by FlasherThread: 1 and 2 alternate for an inside market,
			// 3 and 4 for a cross market.
			g2d.setPaint(yellowGradient);
		}
		else if(flashState == 2)
		{
			g2d.setPaint(reversedYellowGradient);
		}
		else if(flashState == 3)
		{
			g2d.setPaint(redGradient);
		}
		else
		{
			// Any state other than 0 to 3 lands here, so state 4 and any unexpected value both
			// draw the reversed red gradient.
			g2d.setPaint(reversedRedGradient);
		}

		// Fill the rectangle.
		g.fillRect(0, 0, bounds.width, bounds.height);
	}

	/**
	 * Removes this component's listeners from the model.
	 */
	public void dispose()
	{
		model.removePropertyChangeListener("START_BID_CHANGE", this);
		model.removePropertyChangeListener("START_OFFER_CHANGE", this);
		model.removePropertyChangeListener("BID_CHANGE", this);
		model.removePropertyChangeListener("OFFER_CHANGE", this);
	}


	/**
	 * Called when the market is refreshed. The model is re-evaluated to see which market state we are in.
	 * If the state changed to an inside or cross market then a thread is created to create a flashing effect.
	 */
	private void updateMarket()
	{
		Market market = computeMarket();
		if(market != currentMarket)
		{
			currentMarket = market;
			if(currentMarket != Market.NORMAL)
			{
				// A new flasher starts on every change into a non-normal state, and no earlier
				// flasher is stopped, so two can write flashState at once.
				new Thread(new FlasherThread(currentMarket), "Reflector split flasher").start();
			}
			// Repaint so the solid colour for the new state shows even while no flash is running.
			repaint();
		}
	}

	/**
	 * Workout what state we should be in after the last market refresh.
	 */
	private Market computeMarket()
	{
		Price startingBestBid = model.getStartBidPrice();
		Price startingBestOffer = model.getStartOfferPrice();

		// If there is no start bid, start offer then there is no inside market.
		if(startingBestBid == null || startingBestOffer == null)
		{
			// With either start price missing, neither an inside nor a cross market is reported.
			return Market.NORMAL;
		}

		// If the starting best offer is more than one tick above the starting best bid (the spread is wide, as
		// RflrModel.isSpreadWide counts it) then we have an inside market.
		if(startingBestOffer.compareTo2(startingBestBid) > 1)
		{
			return Market.INSIDE_MKT;
		}

		// Check for cross market.
		if(model.getTradable() != null)
		{
			// Index 0 is read as the top bid and index 1 as the top offer of the top of book.
			Price topBid = model.getTradable().getPrice(0);
			Price topOffer = model.getTradable().getPrice(1);

			// The offer at or below the bid counts as crossed only when the offer quantity is
			// non-zero.
			if(topBid != null && topOffer != null && topOffer.getValue() <= topBid.getValue() && topOffer.getVolume() != 0)
			{
				return Market.CROSS_MKT;
			}
		}

		return Market.NORMAL;
	}

	/**
	 * Called whenever a change happens in the application properties.
	 */
	public void propertyChange(PropertyChangeEvent e)
	{
		String property = e.getPropertyName();

		// The bid name is matched exactly and the offer name ignoring case; start price events
		// always fall through to updateMarket.
		if(property.equals("BID_CHANGE") || property.equalsIgnoreCase("OFFER_CHANGE"))
		{
			Price startingBestBid = model.getStartBidPrice();
			Price startingBestOffer = model.getStartOfferPrice();

			// If top book has changed we need more aggressive price. So compare to start bid, start offer to see
			// if still in this state. If we are still then do not do anything.
			if(startingBestBid != null && startingBestOffer != null && startingBestOffer.compareTo2(startingBestBid) > 1)
			{
				return;
			}
		}

		updateMarket();
	}

	/**
	 * This class is creates a thread that flashes the Dome splitter along a gradient.
	 */
	private class FlasherThread
	implements Runnable
	{
		private Market marketState;

		/**
		 * Create a flasher thread that flashes for a certain market state.
		 * @param marketState The market state to flash for.
		 */
		public FlasherThread(Market marketState)
		{
			this.marketState = marketState;
		}

		/**
		 * The method run when the thread is started. This method flashes the dome between yellow
		 * (inside market) or red (cross market) and black the specified number of times.
		 */
		public void run()
		{
			try
			{
				// Flash the panel the specified number of times.
				for(int i = 0; i < tool.getFlashCount(); i++)
				{
					// Each pass shows the first gradient for one interval, then the reversed one
					// for one interval, so a full flash takes two intervals.
					flashState = marketState == Market.INSIDE_MKT ? 1 : 3;
					Thread.sleep(tool.getFlashInterval());
					repaint();
					flashState = marketState == Market.INSIDE_MKT ? 2 : 4;
					Thread.sleep(tool.getFlashInterval());
					repaint();
				}

				// Set the calm state.
				flashState = 0;
				repaint();
			}
			catch(InterruptedException ex)
			{
			}
		}
	}
}
