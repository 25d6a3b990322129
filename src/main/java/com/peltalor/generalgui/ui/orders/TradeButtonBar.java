/*
 * A small panel holding a lots label and a MagnifyingLotsSpinner bound to a given OrderHandler.
 * The panel owns that handler: it passes preference saving and loading to it and disposes it. Both
 * controls are made in the constructor, so getLotsSpinner and setVisible work as soon as
 * construction returns.
 */
package com.peltalor.generalgui.ui.orders;

import com.peltalor.generalgui.ui.comp.MagnifyingLotsSpinner;
import com.peltalor.util.Disposable;
import com.peltalor.util.PreferencesStateful;

import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A common set of controls for handling trades.
 *
 * @see OrderHandler
 */
public class TradeButtonBar extends JPanel implements PreferencesStateful, Disposable {

    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    protected OrderHandler orderHandler;
    protected com.peltalor.generalgui.ui.comp.MagnifyingLotsSpinner lotsSpinner;
    protected JLabel lotsLabel;

    /**
     * The handler is stored before buildControls runs, because the spinner built there is given
     * this handler.
     */
    public TradeButtonBar(OrderHandler orderHandler) {
        this.orderHandler = orderHandler;

        buildControls();
        setOpaque(false);
        setName("TradeButtonBar");
    }

    /**
     * Only the lots label and spinner are shown or hidden here.
     */
    public void setVisible(boolean vis) {
        lotsSpinner.setVisible(vis);
        lotsLabel.setVisible(vis);
    }

    public com.peltalor.generalgui.ui.comp.MagnifyingLotsSpinner getLotsSpinner() {
        return lotsSpinner;
    }

    /**
     * After this, orderHandler is null, so saveState and loadState have to be called before
     * dispose.
     */
    public void dispose() {
        orderHandler.dispose();
        orderHandler = null;
    }

    public void saveState(Preferences node) throws BackingStoreException {
        orderHandler.saveState(node);
    }

    public void loadState(Preferences node) throws BackingStoreException {
        orderHandler.loadState(node);
    }

    private void buildControls() {
        lotsLabel = new JLabel(bundle.getString("Lots"));
        add(lotsLabel);
        lotsSpinner = new com.peltalor.generalgui.ui.comp.MagnifyingLotsSpinner(orderHandler);
        add(lotsSpinner);
    }
}
