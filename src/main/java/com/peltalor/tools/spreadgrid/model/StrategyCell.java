/*
 * Holds one grid cell's strategy legs and caches its implied prices. A price event from any leg
 * only marks the cell dirty, and the getters recompute all three prices lazily. A one-second timer
 * shared by every cell asks the GrdModel to redraw dirty cells while implied prices are on. When a
 * leg's expiry status becomes PURGED, the cell's row is removed from the grid; dispose drops the
 * leg and timer listeners.
 */
package com.peltalor.tools.spreadgrid.model;

import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.PriceCalculator;
import com.peltalor.api.PriceChangeListener;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.Price;
import com.peltalor.api.PricingException;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.util.Disposable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.Timer;

import org.apache.log4j.Logger;

public class StrategyCell implements PriceChangeListener, Disposable, ActionListener, PropertyChangeListener {
	Tradable[] legs;
	int kind;
	String name;
	
	Price price = null;
	Price secondaryPrice = null;
	Price tertiaryPrice = null;
	boolean dirty = true;
	private static final Logger logger = Logger.getLogger(StrategyCell.class);
	
	PriceCalculator calculator;
	
	GrdModel gridModel;
	int row;
	int column;
	
	/**
	 * The field is static, so all cells share one Swing timer; it fires on the event dispatch
	 * thread and is started by the first cell built while it is stopped.
	 */
	private static Timer timer = new Timer(1000, null);
	
	private AbstractTradable2 listener;
	private int listenerIndex;
	
	public StrategyCell(int kind, Tradable[] legs, String name, GrdModel owner, int row, int column) {
		gridModel = owner;
		this.row = row;
		this.column = column;
		this.legs = legs;
		this.kind = kind;
		this.name = name;
		
		this.calculator = SessionContext.getSessionContext().getSession().getStrategyManager();
		
		for (int k = 0; k < legs.length; ++k) {
			legs[k].addStateListener(this);
			legs[k].addPropertyChangeListener("ExpiryStatus", this);
		}

		timer.addActionListener(this);
		if (!timer.isRunning())
			timer.start();
	}
	
	public int getKind() {
		return kind;
	}
	
	public Tradable[] getLegs() {
		return legs;
	}
	
	public String getName() {
		return name;
	}
	
	public void setListener(AbstractTradable2 tradable, int i) {
		listener = tradable;
		listenerIndex = i;
	}
	
	private void recalculate() {
		if (!dirty) return;
		
		ArrayList<Tradable> legAL = new ArrayList<Tradable>(Arrays.asList(legs));
		
		// dirty is cleared even when pricing fails, with all three prices left null, so a failed
		// calculation is not retried until the next price event.
		try {
			price =          calculator.calculatePrice(legAL, 0, kind);
			secondaryPrice = calculator.calculatePrice(legAL, 1, kind);
			tertiaryPrice =  calculator.calculatePrice(legAL, 5, kind);
		} catch (PricingException p) {
			logger.warn("Cannot calculate price", p);
			secondaryPrice = null;
			tertiaryPrice = null;
			price = null;
		}
		
		dirty = false;
	}
	
	@Override
	public void priceChange(PriceEvent evt) {
		dirty = true;
	}
	
	public Price getPrice() {
		// With implied prices off, nothing is recalculated and dirty stays set, so the first call
		// after they are turned on recomputes.
		if (!gridModel.isImpliedPrices()) return null;
		
		recalculate();
		return price;
	}

	public Price getSecondaryPrice() {
		if (!gridModel.isImpliedPrices()) return null;
		
		recalculate();
		return secondaryPrice;
	}

	public Price getTertiaryPrice() {
		if (!gridModel.isImpliedPrices()) return null;
		
		recalculate();
		return tertiaryPrice;
	}
	
	/**
	 * Only state listeners change here; the ExpiryStatus listener added by the constructor stays
	 * in place.
	 */
	public void attachListeners() {
		for (Tradable t : legs)
			t.addStateListener(this);
	}
	
	public void detachListeners() {
		for (Tradable t : legs)
			t.removeStateListener(this);
	}

	@Override
	public void dispose() {
		for (int k = 0; k < legs.length; ++k) {
			legs[k].removeStateListener(this);
			legs[k].removePropertyChangeListener("ExpiryStatus", this);
		}
		
		timer.removeActionListener(this);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// A dirty cell is reported on every tick until one of the price getters recalculates it.
		if (dirty && gridModel.isImpliedPrices())
			gridModel.fireTableCellUpdated(row, column);
	}

	@Override
	public void propertyChange(PropertyChangeEvent arg0) {
		if (arg0.getPropertyName().equals("ExpiryStatus")) {
			Tradable t = (Tradable)arg0.getSource();
			// The row index fixed at construction is what the grid removes.
			if (t.getExpiryStatus() == ExpiryStatus.PURGED)
				gridModel.removeRow(row);
		}		
	}
}
