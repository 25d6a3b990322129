package com.peltalor.api.prism;

import com.peltalor.api.OrderException;
import com.peltalor.api.LegSpec;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.apache.log4j.Logger;

/**
 * Responsible for tracking the filled lots on the principal leg
 * and propagating that to the shadow order
 */
public class FilledLotsTracker extends LegTracker implements PropertyChangeListener {

	private static final Logger logger = Logger.getLogger(FilledLotsTracker.class);
	
	/**
	 * Create a new FilledLotsTracker
	 * @param strategyOrder
	 * @param algorithm
	 */
	public FilledLotsTracker(PrismStrategyOrder strategyOrder,
			PrismExecutionAlgorithm algorithm) {
		super(strategyOrder, algorithm);
	}

	/* (non-Javadoc)
	 * @see com.peltalor.api.prism.LegTracker#onStart()
	 */
	@Override
	protected void onStart() {
		// Assumes a main order exists; a null main order throws here during construction.
		strategyOrder.getMainOrder().addPropertyChangeListener("filledLots", this);
	}
	
	/* (non-Javadoc)
	 * @see com.peltalor.api.prism.LegTracker#onStop()
	 */
	@Override
	protected void onStop() {
		strategyOrder.getMainOrder().removePropertyChangeListener("filledLots", this);
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Reads the current total from the principal instead of the event value, so the latest
		// state is always used.
		PrismPrincipalLeg move = strategyOrder.getMainOrder();   

		int filledLots = move.getOrderInfo().getFilledLots();
		propagateFilledLots(filledLots); 
	}
	
	/**
	 * Propagates filled volume from the principal leg to the shadow legs
	 * @param filledLots amount of lots filled
	 */
	private void propagateFilledLots(int filledLots) {
	    // Fills arriving after stop are dropped.
	    if (disposed)
	        return;

		//now send fill to all shadow legs
		for (LegSpec shadow : strategyOrder.getLegs()) {
			// Every leg of the strategy order must be a ShadowLeg or this cast throws.
			ShadowLeg sleg = (ShadowLeg) shadow;

			// Each shadow gets the cumulative fill scaled to its own ratio, not the increment.
			int volume = scaleVolume(filledLots, sleg.getLeg());
			try {
				sleg.triggerOrder(volume, null);
			} catch (OrderException e) {
				// A failed trigger is logged and the loop continues with the remaining shadows.
				sleg.logAction("Error     ", e.getLocalizedMessage());
			}
		}

	}

}
