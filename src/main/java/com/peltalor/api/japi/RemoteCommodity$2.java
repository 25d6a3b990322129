package com.peltalor.api.japi;

/**
 * Deferred removal of one strategy object from the commodity's model.
 */
class RemoteCommodity$2
        implements Runnable {
    @Override
    public void run() {
        // Removes by object identity or equality of the captured strategy. If it is no longer
        // present, nothing is removed.
        commodity.strategies.removeItem(strategy);
    }

    RemoteCommodity$2(RemoteCommodity commodity, RemotePrismStrategy strategy) {
        super();
        this.commodity = commodity;
        this.strategy = strategy;
    }

    final RemotePrismStrategy strategy;

    final RemoteCommodity commodity;
}
