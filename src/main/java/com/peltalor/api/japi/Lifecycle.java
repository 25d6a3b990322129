/*
 * A two-call contract for objects that are started and later stopped.
 */
package com.peltalor.api.japi;

public interface Lifecycle {

    void start();

    void stop();
}
