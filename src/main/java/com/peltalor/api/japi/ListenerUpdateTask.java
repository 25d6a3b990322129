package com.peltalor.api.japi;

import com.peltalor.api.Market;
import com.peltalor.api.PriceFeed;
import com.peltalor.api.common.BackgroundTask;

/**
 * The role of this class is to add and remove listeners to a PriceFeed
 * on a background thread.
 *
 */
class ListenerUpdateTask implements BackgroundTask {
    private PriceFeed target;
    private Market listener;
    private boolean adding;

    ListenerUpdateTask(PriceFeed target, Market listener, boolean adding) {
        this.target = target;
        this.listener = listener;
        this.adding = adding;
    }

    @Override
    public void runInBackground() {
        // The direction is fixed when the task is created, so each task either adds or removes the
        // listener, never both.
        if (adding)
            target.addListener(listener);
        else {
            target.removeListener(listener);
        }
    }
}
