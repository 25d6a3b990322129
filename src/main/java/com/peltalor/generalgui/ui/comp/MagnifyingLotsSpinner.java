/*
 * Shows the order handler's lot count in a read-only field whose magnifier popup holds a
 * LotsSpinnerWithBigButtons. The order handler must be assigned before buildUi, because the text
 * refresh, spinner creation and listener setup that buildUi calls all read it. The listeners then
 * keep the text and border in step with the handler's lots, auto-lots flag and lots multiple.
 * dispose unregisters both listeners before the base class tears down the popup.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeActionEvent;
import com.peltalor.generalgui.ui.orders.TradeActionListener;
import com.peltalor.generalgui.ui.settings.GUISettings;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.text.NumberFormatter;

public class MagnifyingLotsSpinner extends MagnifyingSpinner {
    
    private OrderHandler orderHandler;
    private JTextField lotsField;

    public Font font = GUISettings.getGeneralSettings().getFont();

    private PropertyChangeListener orderListener;
    private TradeActionListener tradeListener;
    
    /**
     * Border the text field had before the first updateBorder call; it is restored whenever the
     * auto-lots highlighting does not apply.
     */
    Border defaultBorder;

    public MagnifyingLotsSpinner(OrderHandler orderHandler) {
        this.orderHandler = orderHandler;
        buildUi();
        updateBorder();
    }

    public MagnifyingLotsSpinner(OrderHandler orderHandler, Font font) {
        // Assigned before buildUi so that createTextField applies this font instead of the one
        // from the field initializer.
        this.font = font;
        this.orderHandler = orderHandler;
        buildUi();
        updateBorder();
    }

    @Override
    public void dispose() {
        if (orderListener != null)
            orderHandler.removePropertyChangeListener(orderListener);
        if (tradeListener != null)
            orderHandler.removeTradeActionListener(tradeListener);
        super.dispose();
    }
    
    @Override
    protected void refreshText() {
        if (orderHandler == null)
            return;
        
        int lots = orderHandler.getLots();
        OrderHandler.LotsMultiple multiple = orderHandler.getLotsMultiple();
        // With a lots multiple, the lots are divided by its multiplier and formatted with its
        // decimal format; otherwise the raw integer is shown.
        if (multiple != null) {
            String str = multiple.getDecimalFormat().format(lots / multiple.getMultiplier());
            lotsField.setText(str);
        }
        else {
            lotsField.setText("" + lots);
        }
    }
    
    @Override
    protected void initListeners() {
        orderListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // A "lots" change refreshes both the text and the border, "autoLots" refreshes
                // only the border, and "lotsMultipler" refreshes only the text.
                if (evt.getPropertyName() == "lots") {
                    refreshText();
                    updateBorder();
                } else if(evt.getPropertyName() == "autoLots") {
                    updateBorder();
                } else if (evt.getPropertyName() == "lotsMultipler") {
                    refreshText();
                }
            }
        };
        orderHandler.addPropertyChangeListener(orderListener);
        tradeListener = new TradeActionListener() {
            // After each trade action the lots go back to the handler's default, so the text and
            // border are redrawn to match.
            public void tradeActionPerformed(TradeActionEvent event) {
                orderHandler.resetLotsToDefault();
                refreshText();
                updateBorder();
            }
        };
        orderHandler.addTradeActionListener(tradeListener);
        updateBorder();
    }
    
    @Override
    protected void createSpinner() {
        // Only the first call creates the spinner; later calls keep the existing one.
        if (bigButtonSpinner == null) 
            bigButtonSpinner = new LotsSpinnerWithBigButtons(orderHandler, false); 
    }
    
    @Override
    protected JTextField createTextField() {
        NumberFormatter fmt = new NumberFormatter(NumberFormat.getIntegerInstance());
        fmt.setAllowsInvalid(false);
        fmt.setMinimum(Integer.valueOf(0));
        fmt.setMaximum(Integer.valueOf(Integer.MAX_VALUE));
        textField = lotsField = new JTextField();
        textField.setFont(font);
        textField.setAlignmentX(0.5f);
        textField.setHorizontalAlignment(SwingConstants.CENTER);

        return textField;
    }

    public boolean isPopupShowing() {
        return popupMenu.isVisible();
    }
    
    private void updateBorder() {
        if (defaultBorder == null)
            defaultBorder = textField.getBorder();
        
        // Highlighting needs auto lots switched on and a default lots value set for the tradable:
        // yellow when the lots were edited, blue when they were not.
        if (orderHandler != null && orderHandler.getAutoLots() && orderHandler.isDefaultLotsSetForTradable()) {
            if (orderHandler.isLotsEdited()) {
                textField.setBorder(BorderFactory.createEtchedBorder(Color.YELLOW, Color.BLACK));
            } else {
                textField.setBorder(BorderFactory.createEtchedBorder(Color.BLUE, Color.BLACK));
            }
        } 
        else {
            textField.setBorder(defaultBorder);
        }
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        updateSizes();
    }

    private void updateSizes() {
        // Sizing is skipped until buildUi has created the text field.
        if (textField != null) {
            // Always applies the general settings font, whatever font was passed to setFont.
            textField.setFont(GUISettings.getGeneralSettings().getFont());
            
            setMaximumSize(new Dimension(80, 20));
            setMinimumSize(new Dimension(40, 20));
            int height = textField.getFontMetrics(textField.getFont()).getHeight();
            // The preferred height follows the font's line height, while the width stays at 80
            // pixels.
            setPreferredSize(new Dimension(80, height));
        }
    }
}
