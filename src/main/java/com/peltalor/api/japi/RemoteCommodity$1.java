package com.peltalor.api.japi;

import java.util.Comparator;

/**
 * Orders strategies by name, ignoring case.
 */
class RemoteCommodity$1
        implements Comparator<RemotePrismStrategy> {
    @Override
    public int compare(RemotePrismStrategy t1, RemotePrismStrategy t2) {
        return t1.getName().compareToIgnoreCase(t2.getName());
    }
}
