/*
 * Builds a small centred control with two icon buttons, one to raise and one to lower a price by
 * ticks, above a label showing a tradable's saved price. The buttons only fire the caller's
 * ActionListener with the C_INCREASE_TICKS or C_DECREASE_TICKS command, so the caller decides what
 * a tick change does. setPrice redraws the label from the price that PriceUtils has saved for the
 * tradable.
 */
package com.peltalor.tools.reflector.panels;

import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.comp.PriceLabel;
import com.peltalor.generalgui.ui.shared.PriceUtils;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.swingext.layoutmanagers.CenterLayout;
import com.peltalor.util.font.DisplayScaling;

import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.ResourceBundle;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

public class TickAdjustPanel extends JPanel
{
    private static final long serialVersionUID = -7019419600943354503L;

    private static final ResourceBundle bundle =
        ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    public static final String COPYRIGHT = "Copyright (c) Example Software Ltd 2000-2005";

    private static Logger logger = Logger.getLogger(TickAdjustPanel.class);
    private JLabel priceLabel;
    /**
     * These action commands tell the shared listener which button fired.
     */
    public static final String C_DECREASE_TICKS = "DecreaseTicks";
    public static final String C_INCREASE_TICKS = "IncreaseTicks";
    /**
     * Icons are scaled to 30 pixels square on a 4K display and to 20 otherwise; the value is fixed
     * when the class loads.
     */
    public static final int    IMG_SIDE_LENGTH  = DisplayScaling.is4KDisplay() ? 30 : 20;
    /**
     * Groups thousands and prints up to ten fraction digits without trailing zeros, using the
     * default locale's symbols; for example, 1234.5 becomes "1,234.5" in an English locale.
     */
    private final DecimalFormat decimalFormat = new DecimalFormat("###,###,###.##########");

    public TickAdjustPanel(ActionListener aListener)
    {
        buildLayout(aListener);
    }

    private void buildLayout(ActionListener aListener)
    {
        JButton increaseButton = new JButton();
        JPanel contentPane = new JPanel();
        JPanel butPanel = new JPanel(new GridLayout(1, 2));
        contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
        setLayout(new CenterLayout(CenterLayout.Axis.CENTER_BOTH));
        increaseButton.setMargin(new Insets(0, 0, 0, 0));
        Image img = ImageLoader.loadAwtImageFromBundle(bundle, "IncreaseTick_image");
        Image shrinked = img.getScaledInstance(IMG_SIDE_LENGTH, IMG_SIDE_LENGTH,
                Image.SCALE_AREA_AVERAGING);
        increaseButton.setIcon(new ImageIcon(shrinked));
        // Both buttons share one listener, so the action command is the only thing that separates
        // increase from decrease.
        increaseButton.setActionCommand(C_INCREASE_TICKS);
        increaseButton.addActionListener(aListener);
        butPanel.add(increaseButton);
        JButton decreaseButton = new JButton();
        decreaseButton.setMargin(new Insets(0, 0, 0, 0));
        img = ImageLoader.loadAwtImageFromBundle(bundle, "DecreaseTick_image");
        shrinked = img.getScaledInstance(IMG_SIDE_LENGTH, IMG_SIDE_LENGTH, Image.SCALE_AREA_AVERAGING);
        decreaseButton.setIcon(new ImageIcon(shrinked));
        decreaseButton.addActionListener(aListener);
        decreaseButton.setActionCommand(C_DECREASE_TICKS);
        butPanel.add(decreaseButton);
        contentPane.add(butPanel);
        priceLabel = new PriceLabel();
        // Centres the label horizontally within the vertical BoxLayout column.
        priceLabel.setAlignmentX(0.5f);
        contentPane.add(priceLabel);
        add(contentPane);
    }

    public void setPrice(Tradable aTradable)
    {
        if (aTradable == null)
        {
            // With no tradable the label shows a dash instead of a price.
            priceLabel.setText("-");
            return;
        }
        double price = PriceUtils.getSavedPrice(aTradable);
        priceLabel.setText(decimalFormat.format(price));
    }
}
