/*
 * Shows the best price and its volume for one side of a tradable's book inside a raised grey panel
 * with a side caption. setTradable moves this cell's listener registration from the old tradable
 * to the new one. Each priceChange event then calls refresh, which reads the book entry for the
 * side, colours the price label through PriceColorRuleHelper and writes the volume into the size
 * label. dispose detaches the listener by setting the tradable to null.
 */
package com.peltalor.tools.atbest;

import com.peltalor.api.PriceChangeListener;
import com.peltalor.api.Price;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.comp.PriceLabel;
import com.peltalor.generalgui.ui.rendering.PriceColorRuleHelper;
import com.peltalor.util.Disposable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

/**
 * Defines a cell for Bid, Offer or LastTraded ( Size )
 */


class AtBestCell extends JPanel implements PriceChangeListener, Disposable {
    /**
     * Book side passed to getBookEntry and labelText; 0, 1 and 5 get captions from the resource
     * bundle, and any other value shows "Price".
     */
    private int side;
    private Tradable tradable;
    private PriceLabel priceLabel = new PriceLabel();
    private JLabel sizeLabel = new JLabel();
    private PriceColorRuleHelper colorHelper = new PriceColorRuleHelper();
    /**
     * One of these replaces the inner panel's layout at the end of the constructor: the one-row
     * grid puts price and size side by side, and the two-row grid stacks them.
     */
    private final GridLayout horizontalLayout = new GridLayout(1,2,2,2);
    private final GridLayout verticalLayout = new GridLayout(2,1,2,2);
    private static final ResourceBundle ui_bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    /**
     * Constructs an AtBestCell for one price side
     *
     * @param side the price side shown by this cell
     * @param horizontal whether the cell is laid out horizontally
     */
    AtBestCell(int side, boolean horizontal) {
        setOpaque(true);
        this.side = side;
        setBackground(Color.GRAY);
        setForeground(Color.WHITE);
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));

        // The grid given here is replaced by horizontalLayout or verticalLayout at the end of the
        // constructor, so here only the order in which the labels are added matters.
        JPanel cellpanel = new JPanel(new GridLayout(1,2,2,2));
        priceLabel.setHorizontalAlignment(SwingConstants.CENTER);
        sizeLabel.setHorizontalAlignment(SwingConstants.CENTER);

        // Mirrored for horizontal side 0: size comes before price and the caption sits west, so
        // the price ends at the cell's east edge; every other case puts the price first.
        if(horizontal && side == 0) {
            cellpanel.add(sizeLabel);
            cellpanel.add(priceLabel);
        } else {
            cellpanel.add(priceLabel);
            cellpanel.add(sizeLabel);
        }
        cellpanel.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
        cellpanel.setOpaque(false);

        // The labels are opaque so that the background colour set in refresh is actually painted.
        sizeLabel.setOpaque(true);
        priceLabel.setOpaque(true);

        sizeLabel.setPreferredSize(new Dimension(80,25));
        priceLabel.setPreferredSize(new Dimension(80,25));

        JLabel sideLabel = new JLabel(labelText(side));

        sideLabel.setForeground(Color.WHITE);
        if(horizontal && side==0){
            add(cellpanel, BorderLayout.EAST);
            add(sideLabel, BorderLayout.WEST);
        }
        else if(horizontal){
            add(cellpanel, BorderLayout.WEST);
            add(sideLabel, BorderLayout.EAST);
        }
        else {
            add(sideLabel, BorderLayout.NORTH);
            add(cellpanel, BorderLayout.CENTER);
        }
        if (horizontal) {
            cellpanel.setLayout(horizontalLayout);
        } else {
            cellpanel.setLayout(verticalLayout);
        }
    }

    /**
     * Maps the side code to a caption from the ui_resources bundle; getString throws
     * MissingResourceException if a key is absent.
     */
    private String labelText( int side )
    {
        switch( side )
        {
            case 0:    return ui_bundle.getString("BidLabelText");
            case 1:    return ui_bundle.getString("OfferLabelText");
            case 5:    return ui_bundle.getString("LastLabelText");
            default:      return "Price";
        }
    }

    /**
     * Called when price changes for the asset this cell is displaying.
     * It updates the label with new price and text.
     *
     * @param evt The price change event
     */
    public void priceChange(PriceEvent evt) {
        refresh();
    }

    /**
     * Refreshes the look of the price label and the sizelabel.
     */
    private void refresh() {
        // Without a tradable, or when the book has no entry for this side, control falls through
        // to the clearing of both labels below.
        if (tradable!=null) {
            // chooseColors fills this array; index 0 becomes the price foreground and index 1 its
            // background.
            Color colors[] = new Color[2];
            Price price = tradable.getBookEntry(side,false);
            if( price != null ) {
                colorHelper.chooseColors(price, tradable, colors);
                priceLabel.setPrice(price,tradable.getPriceDecimals());

                priceLabel.setBackground( colors[1] );
                priceLabel.setForeground( colors[0] );
                sizeLabel.setText(price.getVolume() + "");
                // Returning here skips the clearing below, which is only reached in the no-data
                // cases.
                return;
            }
        }
        priceLabel.setText("");
        sizeLabel.setText("");
    }

    /**
     * Disposes the object.
     */
    public void dispose() {
        setTradable(null);
    }

    /**
     * Sets the tradable this cell is representing
     *
     * @param tradable the tradable to listen to, or null
     */
    public void setTradable( Tradable tradable ) {
        // Unregister from the previous tradable first so it stops calling priceChange on this
        // cell; a null argument leaves the cell registered nowhere.
        if (this.tradable!=null) {
            this.tradable.removeStateListener( this );
        }
        this.tradable = tradable;
        if (this.tradable!=null ) {
            this.tradable.addStateListener( this );
        }
    }
}
