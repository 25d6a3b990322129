/*
 * Base for report serializers. It holds the output buffer that subclasses append to, and it
 * resolves text keys through the UI resource bundle, falling back to the key itself when the
 * lookup throws.
 */
package com.peltalor.tools.reports;

import java.util.ResourceBundle;

public abstract class BaseReportSerializer implements ReportSerializer {
    private final ResourceBundle bundle = ResourceBundle
            .getBundle("com.peltalor.generalgui.ui.ui_resources");

    protected final StringBuilder buffer = new StringBuilder();

    protected String lookup(String key) {
        String text = key;
        if (bundle != null) {
            try {
                text = bundle.getString(key);
            } catch (Exception e) {
                text = key;
            }
        }
        return text;
    }

}
