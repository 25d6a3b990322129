package com.peltalor.util;

public interface Refreshable {
    String COPYRIGHT = "Copyright (c) Sample Vendor Co 2000-2006";
    void refresh();
}
