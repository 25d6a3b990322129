/*
 * Runnable that writes new sold lots, bought lots and average price into one TestTraderPosition's
 * fields and then fires that owner's change event.
 */
package com.peltalor.api.prismtest;

class TestTraderPositionUpdate implements Runnable {
    // instance data
    final TestTraderPosition owner;
    final int newSoldLots;
    final int newBoughtLots;
    final double newAvgPrice;


    TestTraderPositionUpdate(TestTraderPosition owner, int soldLots, 
            int boughtLots, double avgPrice) {
        this.owner = owner;
        this.newSoldLots = soldLots;
        this.newBoughtLots = boughtLots;
        this.newAvgPrice = avgPrice;
    }
    


    /**
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        this.owner.soldLots = this.newSoldLots;
        this.owner.boughtLots = this.newBoughtLots;
        this.owner.avgPrice = this.newAvgPrice;
        // Fired last, so listeners reading the owner see all three new values together.
        this.owner.fireChanged();
    }

}
