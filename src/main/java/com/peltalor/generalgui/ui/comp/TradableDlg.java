/*
 * Dialog for picking a tradable, showing one toggle button per entry in the market's tradables
 * model. Both constructors pass their arguments to initialise, which stores them and builds the
 * buttons at once, so the market must be non-null at construction. The buttons share one group, so
 * one at most is selected, and each click goes to the caller's ActionListener.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.Market;
import com.peltalor.api.Tradable;
import com.peltalor.swingext.desktop.BaseDialog;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.ListModel;

public class TradableDlg extends BaseDialog {

    private ActionListener actionListener;
    private Market commodity;
    private Tradable selectedTradable;

    public TradableDlg(JDialog parent, Market commodity, Tradable selectedTradable, ActionListener al) {
        super(parent);
        initialise(commodity, selectedTradable, al);
    }

    public TradableDlg(JFrame parent, Market commodity, Tradable selectedTradable, ActionListener al) {
        super(parent);
        initialise(commodity, selectedTradable, al);
    }

    private void initialise(Market commodity, Tradable selectedTradable, ActionListener al) {
        this.commodity = commodity;
        this.selectedTradable = selectedTradable;
        actionListener = al;
        buildButtons();
    }

    public void dispose() {
        super.dispose();
    }

    protected void buildButtons() {
        Container cp = getContentPane();
        ListModel mdl = commodity.getTradablesModel();
        // Without a tradables model the dialog gets no content at all.
        if (mdl == null) {
            return;
        }

        // if it had a odd lenght then try make it a factor of 3 to work nice
        // with the aspect ratio, else make it x2
        int numColumns = (mdl.getSize() % 2) == 0 ? 2 : 3;
        // Example: 7 tradables give 3 columns and 3 rows, 8 give 2 columns and 4 rows; an empty
        // model gets 2 columns and no buttons.
        JPanel p = new JPanel(new GridLayout(0, numColumns));
         ButtonGroup bg = new ButtonGroup();
        JToggleButton button = null;
        String longName = "";
        for (int i = 0; i < mdl.getSize(); i++) {
            Tradable future = (Tradable) mdl.getElementAt(i);
            Tradable gi = future;
            longName = gi.getShortDisplayName();
            button = new JToggleButton(longName);
            bg.add(button);
            // Pre-selects the button equal to the passed tradable; with null or no match, none
            // starts selected.
            if (gi.equals(selectedTradable)) {
                button.setSelected(true);
            }
            // The caller's listener identifies the chosen tradable by the exchange code in the
            // action command.
            button.setActionCommand(gi.getExchangeCode());
            button.addActionListener(actionListener);
            button.setFocusable(false);
            p.add(button);
        }
        // see how big the view port would want to be, and limit it to the
        // height of the parent so that it scrolls
        JScrollPane sp = new JScrollPane();
        sp.setViewportView(p);

        // Example: 600 pixels of buttons under a parent whose preferred height is 400 give a
        // scroll pane 400 high and 18 pixels wider than the buttons; shorter content keeps its
        // natural size.
        int maxOfferBidHeight = (int) getParent().getPreferredSize().getHeight();

        int buttonsHeight = (int) sp.getViewport().getPreferredSize().getHeight();
        int buttonsWidth = (int) sp.getViewport().getPreferredSize().getWidth();

        if (buttonsHeight > maxOfferBidHeight) {
            // widen to leave room for the vertical scroll bar
            sp.setPreferredSize(new Dimension(buttonsWidth + 18, maxOfferBidHeight));
        }

        cp.add(sp, BorderLayout.CENTER);
    }

    protected void init() {
    }

}
