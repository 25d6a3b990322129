/*
 * Shows one queued order as a raised, centred label of its code, coloured from the AtBestTool
 * colour settings for its side, with an optional arrow beside it. Orders whose description is
 * non-empty are drawn with the implied colours and a trailing "*". setOrder can be called
 * repeatedly to reuse the same component. setVolumeInFront sets a tooltip built from the cell's
 * queue place.
 */
package com.peltalor.tools.atbest;

import com.peltalor.api.NamedCode;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.swingext.ResourceIcon;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

/**
 * Component for showing one order in the queue.  It can show an arrow
 * beside the order.
 */

class OrderCell extends JComponent {
    private JLabel priceLabel = new JLabel();
    
    /**
     * Settings picked once by updateColors from isBid; getColor is read on every setOrder call, so
     * changed settings show up on the next call.
     */
    private GUIColor normalBackground;
    private GUIColor impliedBackground;
    private GUIColor normalForeground;
    private GUIColor impliedForeground;

    /**
     * Used only for sizing: the label's minimum and preferred size are those of a label showing
     * five digits, so cells keep one width.
     */
    private static final JLabel SZ_LABEL = new JLabel("88888");

    private static final ResourceIcon RIGHT_ARROW = ImageLoader.loadImage(NamedCode.class, "/com/peltalor/generalgui/images/right.gif");
    private static final ResourceIcon LEFT_ARROW = ImageLoader.loadImage(NamedCode.class, "/com/peltalor/generalgui/images/left.gif");
    private static final ResourceIcon UP_ARROW = ImageLoader.loadImage(NamedCode.class, "/com/peltalor/generalgui/images/up.gif");

    /**
     * A label for each cell, because a Swing component can belong to only one container; the icons
     * themselves are shared statics.
     */
    private JLabel upArrowLabel = new JLabel(UP_ARROW);
    private int place;
    private boolean isBid;
    
    OrderCell(NamedCode order, boolean bid, int place, boolean showArrow) {
        setLayout(new BorderLayout(2,0));
        this.place = place;
        this.isBid = bid;
        // Colours must be chosen before setOrder, which reads them.
        updateColors();
        setOrder(order);
        priceLabel.setOpaque(true);

        priceLabel.setMinimumSize(SZ_LABEL.getPreferredSize());
        priceLabel.setPreferredSize(SZ_LABEL.getPreferredSize());

        priceLabel.setHorizontalTextPosition(SwingConstants.CENTER);
        priceLabel.setHorizontalAlignment(SwingConstants.CENTER);
        add(priceLabel);
        if (showArrow) {
            String direction;
            JLabel arrowLabel;
            // Bid cells put a right arrow on the east side; offer cells put a left arrow on the
            // west side, with left-to-right orientation fixed.
            if (bid) {
                direction = BorderLayout.EAST;
                arrowLabel = new JLabel(RIGHT_ARROW);
            } else {
                direction = BorderLayout.WEST;
                setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
                arrowLabel = new JLabel(LEFT_ARROW);
            }
            // The cell at place 0 shows the up arrow instead of the side arrow.
            if (place == 0) {
                add(upArrowLabel, direction);
            } else {
                add(arrowLabel, direction);
            }
        }
    }

    private void updateColors() {
        normalBackground = isBid ? AtBestTool.NORMAL_BID_BACKGROUND : AtBestTool.NORMAL_OFFER_BACKGROUND;
        impliedBackground = isBid ? AtBestTool.IMPLIED_BID_BACKGROUND : AtBestTool.IMPLIED_OFFER_BACKGROUND;
        normalForeground = isBid ? AtBestTool.NORMAL_BID_FOREGROUND : AtBestTool.NORMAL_OFFER_FOREGROUND;
        impliedForeground = isBid ? AtBestTool.IMPLIED_BID_FOREGROUND : AtBestTool.IMPLIED_OFFER_FOREGROUND;
    }
    
    public void setOrder(NamedCode order) {
        // A null order leaves the label's text, colours and border as they were.
        if (order!=null) {
            if (order.getDescription()!=null && !order.getDescription().isEmpty()) {
                priceLabel.setText("" + order.getCode()+"*");
                priceLabel.setBackground(impliedBackground.getColor());
                priceLabel.setForeground(impliedForeground.getColor());
            } else {
                priceLabel.setText("" + order.getCode());
                priceLabel.setBackground(normalBackground.getColor());
                priceLabel.setForeground(normalForeground.getColor());
            }
            priceLabel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        }
    }

    public void setVolumeInFront(int vif) {
        // place is zero-based but shown one-based: place 2 with vif 8 gives "Place:3 Volume In
        // Front: 8"; vif is ignored at place 0.
        if (place==0) {
            setToolTipText("First In Queue");
        } else {
            setToolTipText("Place:" + (place+1) + " Volume In Front: " + vif);
        }
    }
    
}
