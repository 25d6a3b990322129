package com.peltalor.api.common;

/**
 * This is an interface for tasks that run in background.
 * 
 */
public interface BackgroundTask {

    /**
     * Does the task's work off the calling thread's main flow.
     */
    public void runInBackground();

    
}
