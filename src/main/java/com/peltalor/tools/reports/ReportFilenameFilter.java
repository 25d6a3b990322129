/*
 * Accepts only names ending in .txt or .csv; neither the directory nor the stored owner panel
 * takes part in the decision.
 */
package com.peltalor.tools.reports;

import java.io.File;
import java.io.FilenameFilter;

class ReportFilenameFilter implements FilenameFilter {
    final ReportPanel owner;

    ReportFilenameFilter(ReportPanel owner) {
        this.owner = owner;
    }

    @Override
    public boolean accept(File dir, String name) {
        return name.endsWith(".txt") || name.endsWith(".csv");
    }
}
