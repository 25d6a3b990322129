package com.peltalor.api.japi;

/**
 * Deferred removal of a strategy found by name.
 */
class RemoteCommodity$3
        implements Runnable {
    @Override
    public void run() {
        // The model is scanned when run, not when created, so it sees strategies added in the
        // meantime. The name match is case-sensitive, unlike the sort order.
        for (int i = 0; i < remoteCommodity.strategies.getSize(); i++) {
            RemotePrismStrategy p = (RemotePrismStrategy) remoteCommodity.strategies.getItem(i);
            if (p.getName().equals(strategyName)) {
                remoteCommodity.strategies.removeItem(p);
                // Only the first matching strategy is removed. Stopping here also avoids skipping
                // an element after the list shifts.
                break;
            }
        }
    }

    RemoteCommodity$3(RemoteCommodity commodity,
            String name) {
        remoteCommodity = commodity;
        strategyName = name;
    }

    final String strategyName;

    final RemoteCommodity remoteCommodity;
}
