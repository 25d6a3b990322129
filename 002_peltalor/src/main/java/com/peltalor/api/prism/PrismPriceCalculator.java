package com.peltalor.api.prism;

import java.util.Arrays;
import java.util.HashSet;

import org.apache.log4j.Logger;

/**
 * A class which calculates the price of the prism itself.
 *
 */
public class PrismPriceCalculator {

	private PrismPriceHolder myHolder;
	private PrismPriceHolder spareHolder;
	private final PrismPriceHolder[] legHolders;
	private int domDepth;
    private PriceHolderListener owner;
    /**
     * Static so one price thread serves every calculator; starts true and the thread runs only
     * while it is false.
     */
    private static boolean stop = true;

    /**
     * Shared queue of all calculators; being a set, a task object is queued at most once until the
     * thread drains it.
     */
    private final static HashSet<PriceCalculationTask> tasks = new HashSet<PriceCalculationTask>();

    /**
     * @param strategyDomDepth The depth of the DOM the prism gets
     * @param legDomDepth	   The depth of the DOM the legs in the prism get
     * @param ratios	       the raio between the legs in the prism
     * @param priceRatios      theprice ratio of the legs, normally just 1 for all except negative which will be -1
     */
	public PrismPriceCalculator(int strategyDomDepth, int legDomDepth, int[] ratios, double[] priceRatios, PriceHolderListener owner) throws IllegalArgumentException {
	        // Check if legRatios[] and priceRatios have the same length
	        if (ratios == null) {
	            throw new IllegalArgumentException("ratio array is null");
	        }
	        if (priceRatios == null) {
	            throw new IllegalArgumentException("priceRatio array is null");
	        }
	        if (ratios.length != priceRatios.length) {
	            throw new IllegalArgumentException("the arrays mismatch in lenght [" + ratios.length + ":" + priceRatios.length + "]");
	        }
	        // Check if float and int array element pairs has the same signs
	        for (int i = 0; i < ratios.length; i++) {
	            if ((ratios[i] > 0) && (priceRatios[i] < 0)) {
	                throw new IllegalArgumentException("the pair [" + ratios[i] + "," + priceRatios[i] + "] has different signs.");
	            }
	            if ((ratios[i] < 0) && (priceRatios[i] > 0)) {
	                throw new IllegalArgumentException("the pair [" + ratios[i] + "," + priceRatios[i] + "] has different signs.");
	            }
	        }
	        this.owner = owner;
			domDepth = strategyDomDepth;
			// Two holders for the prism's own DOM: results are built in the spare one and then
			// swapped in, so readers of myHolder never see a half built DOM.
			myHolder = new PrismPriceHolder(domDepth, 1, 1.0);
			spareHolder = new PrismPriceHolder(domDepth, 1, 1.0);
	        legHolders = new PrismPriceHolder[ratios.length];
	        for (int i=0;i<ratios.length;i++) {
	            legHolders[i] = new PrismPriceHolder(legDomDepth, ratios[i], priceRatios[i]);
	        }
	}
	public void addTask(DataFetcher task) {
		synchronized(tasks) {
			tasks.add(new PriceCalculationTask(task));
			tasks.notify();
		}
    }

	/**
	 * Starts at most one thread while stop is false; nothing shown here sets stop back to true.
	 */
	public static synchronized void startCalculatorThread() {
	    if (stop) {
	        stop = false;
	        new PriceCalculatorThread();
	    }
    }

	public void setLegPrice(int legIndex, int volumeToSet, double price) {
		legHolders[legIndex].setBestItem(volumeToSet, price);
	}

    public void setLegSecondaryItem(int legIndex, int itemIndex, int volumeToSet, double price) {
        legHolders[legIndex].setDownItem(itemIndex, volumeToSet, price);
    }

    public void setLegPrimaryItem(int legIndex, int itemIndex, int volumeToSet, double price) {
        legHolders[legIndex].setUpItem(itemIndex, volumeToSet, price);
    }

    /**
     * Volumes used are cleared first because each leg's rows are consumed as the levels are
     * computed.
     */
    public synchronized void recalculate() {
        resetVolumesUsed();
        // The order of recalculation is essential. The first
        // two compute invocations only compute the UP and DOWN items
        computeLegItems(true);
        computeLegItems(false);
        // Runs after the DOM passes and writes only the best item, from each leg's own best item.
        computeCombinedPrice();
        swapHolders();
        owner.onPricesChanged(legHolders, myHolder);
    }

    private void swapHolders() {
		PrismPriceHolder temp = myHolder;
		myHolder = spareHolder;
		spareHolder = temp;
		spareHolder.clearItems();
		resetVolumesUsed();
	}

    /**
     * Computes the best price for the PrismPriceHolder using the minimal
     * available volume, which is influenced by the various leg ratios
     * 
     */
    private void computeCombinedPrice() {
        double currentPrice = 0.0;
        boolean priceValid = true;
        int minFilledVolume = Integer.MAX_VALUE;
        for (int i = 0; i < legHolders.length; i++) {
            PrismPriceHolder ph = legHolders[i];
            if (ph.getBestItem() == null) {
                minFilledVolume = 0;// meaning the the price is unknown
                break;
            }
            // Whole strategy units the leg's best level supports, e.g. 7 lots at ratio -2 gives 3.
            int legMultiple = (int) ((double) ph.getBestItem().volume / Math.abs(ph.getRatio()));
            if ((ph.getBestItem().volume == 0)
                    || (legMultiple == 0)) {
                priceValid =false;
            }
            else {
                minFilledVolume = Math.min(legMultiple, minFilledVolume);
                currentPrice += ph.getPriceRatio() * ph.getBestItem().price;
            }
        }
        
        // If any leg cannot supply one unit, the last published best price and volume are kept
        // instead of a new one.
        if(!priceValid){
            if (myHolder.getBestItem() == null){
                minFilledVolume = 0;// meaning the the price is unknown
            }
            else{
                currentPrice = myHolder.getBestItem().price;
                minFilledVolume = myHolder.getBestItem().volume;
            }
        }
        
        // A zero volume best item means the price is unknown.
        if (minFilledVolume == 0) {
            spareHolder.setBestItem(0, 0.0);
        } else {
            spareHolder.setBestItem(minFilledVolume, currentPrice);
        }
    }

    /**
     * Computes the lots and price of each row in the DOM for the PrismPriceHolder
     * 
     * @param upward
     *            if UP or DOWN
     */
    private void computeLegItems(boolean upward) {
        boolean priceFound = true;
        for (int i = 0; i < domDepth; i++) {
            int minFilledVolume = Integer.MAX_VALUE;
            // Once a leg runs out, priceFound stays false, so no deeper levels are set on either
            // side for this pass.
            for (int j = 0; (priceFound) && (j < legHolders.length); j++) {
                // Determine the minimum common available volume
                PrismPriceHolder ph = legHolders[j];
                int availableLots = ph.getAvailableLots(upward);
                if (availableLots <= 0) {
                    priceFound = false;
                } else {
                    minFilledVolume = Math.min(availableLots, minFilledVolume);
                }
            }
            double price = 0.0;
            if (priceFound) {
                for (int j = 0; j < legHolders.length; j++) {
                    // Calculate the price at a specified volume
                    PrismPriceHolder ph = legHolders[j];
                    // Each leg contributes its price times its price ratio and marks the used
                    // volume, so the next level starts deeper.
                    price += ph.takeVolume(upward, minFilledVolume);
                }
                if (upward) {
                    spareHolder.setUpItem(i, minFilledVolume, price);
                } else {
                    spareHolder.setDownItem(i, minFilledVolume, price);
                }
            }
        }
    }

    public void setDomDepth(int newDomDepth) {
        // Replaces both holders with empty ones of the new depth; legHolders keep their own depth.
        myHolder = new PrismPriceHolder(newDomDepth, 1, 1.0);
        spareHolder = new PrismPriceHolder(newDomDepth, 1, 1.0);
        domDepth = newDomDepth;
    }

    public boolean equals(Object obj) {
        return (obj == this);
    }

    public int hashCode() {
        return super.hashCode();
    }
    
    public String toString() {
		return "PrismPriceCalculator:\n" + //
				"is running:" + !stop +"\n"+//
				"domDepth:  " + domDepth + "\n" + //
				"myPrice:   " +myHolder + "\n"+//
				"legPrices: " + Arrays.asList(legHolders)+"\n";
	}

    public void clearLegHolder(int index) {
        legHolders[index].clearItems();
    }

    private void resetVolumesUsed() {
        for (int i = 0; i < legHolders.length; i++) {
            legHolders[i].resetVolumeUsed();
        }
    }

    public synchronized PrismPriceHolder[] getLegHolders() {
        PrismPriceHolder[] holders = new PrismPriceHolder[legHolders.length];
        for (int i = 0; i < holders.length; i++) {
            if (legHolders[i] != null) {
                holders[i] = legHolders[i].copyHolder();
            }
        }
        return holders;
    }

    public synchronized PrismPriceHolder getPriceHolder() {
        return myHolder.copyHolder();
    }
	
    /**
     * Background thread that takes the queued PriceCalculationTasks, lets each
     * fetch its data and then recalculates every affected PrismPriceCalculator once.
     *
     */
	private static class PriceCalculatorThread extends Thread {
        private static Logger logger = Logger.getLogger(PriceCalculatorThread.class);
	    PriceCalculatorThread() {
	        setName("Prism Price Thread");
	        start();
	    }

        public void run() {
            // A set, so several tasks for one calculator cause a single recalculation.
            final HashSet<PrismPriceCalculator> tmpUpdatePrism = new HashSet<PrismPriceCalculator>();
            while (!stop) {
                try {
                	PriceCalculationTask[] tmpTasks;
                	synchronized(tasks) {
                		try {
                			while(tasks.isEmpty()) {
                				// Timed wait so the thread still wakes if a notify is missed.
                				tasks.wait(500);
                			}
                		} catch (InterruptedException e) {
                			logger.error("The Price calculation thread was interrupted ", e); 
                		}

                		final PriceCalculationTask[] tmpX = new PriceCalculationTask[tasks.size()];
                		tmpTasks = tasks.toArray(tmpX);
	                	tasks.clear();
                	}
                	tmpUpdatePrism.clear();
                    for (PriceCalculationTask updateTask : tmpTasks) {
                        tmpUpdatePrism.add(updateTask.fetchData()); // so we don't recalc more than once
                    }
                    for (PrismPriceCalculator pricer : tmpUpdatePrism) {
                        pricer.recalculate();
                    }
                } catch (Exception e) {
                    logger.error("An error has occurred while calculating the price of the prism", e);
                }
            }
        }
    }

	/**
	 * A queued task that fetches data and returns the calculator to recalculate
	 *
	 */
	private class PriceCalculationTask {
		DataFetcher fetcher;
		PriceCalculationTask(DataFetcher fetcher) {
			this.fetcher = fetcher;
		}
		
		private PrismPriceCalculator fetchData() {
			fetcher.fetchData();
			return PrismPriceCalculator.this;
		}
	}
}
