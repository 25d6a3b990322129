/*
 * Report format contract: serialize consumes the order rows, and getContent then returns the text
 * produced.
 */
package com.peltalor.tools.reports;

import com.peltalor.stas.StasOrderInfo;

import java.util.List;

public interface ReportSerializer {
    void serialize(List<StasOrderInfo> rows);
    String getContent();
}
