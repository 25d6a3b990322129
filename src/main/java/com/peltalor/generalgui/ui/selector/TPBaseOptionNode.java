/*
 * Base for the call and put nodes of one market: a delivery-months node whose label is read from
 * the shared UI resource bundle by key and whose subtype is passed to the parent class. Children
 * are loaded once, through the parent's loading, the first time onLoadChildren runs.
 */
package com.peltalor.generalgui.ui.selector;

import com.peltalor.api.Market;

import java.util.ResourceBundle;

public class TPBaseOptionNode extends BaseDeliveryMonthsNode {
    protected PatsTreeNode.Status status;

    private String label;
    private static ResourceBundle bundle = ResourceBundle
            .getBundle("com.peltalor.generalgui.ui.ui_resources");

    public TPBaseOptionNode(Market commodity, PatsTreeNode parent,
            SelectorTreeModel treeModel, String labelKey, int subType) {
        super(parent, treeModel, commodity, subType);
        status = PatsTreeNode.Status.DESELECTED;
        // A key missing from the bundle makes getString throw MissingResourceException, so the
        // node cannot be built.
        this.label = bundle.getString(labelKey);
    }

    @Override
    protected void onLoadChildren() {
        if (!loaded) {
            super.onLoadChildren();
            loaded = true;
        }
    }

    @Override
    public String toString() {
        return label;
    }

    @Override
    public Comparable getSortKey() {
        return label;
    }


}
