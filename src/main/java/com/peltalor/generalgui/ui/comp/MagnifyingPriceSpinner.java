/*
 * Shows a formatted price in the read-only field and magnifies it with a
 * PriceSpinnerWithBigButtons. The field is refreshed whenever the spinner's value changes or the
 * "NumbersGroup" settings change, so the fractional and LCD display options take effect at once.
 * dispose unregisters both listeners before the base class disposes the popup.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.Price;
import com.peltalor.generalgui.ui.settings.GUIDisplaySettings;
import com.peltalor.generalgui.ui.settings.GUISettings;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MagnifyingPriceSpinner extends MagnifyingSpinner implements PropertyChangeListener, ChangeListener {

    private static final GUIDisplaySettings displaySettings = GUISettings.getDisplaySettings();

    private PriceSpinnerWithBigButtons priceSpinner;

    public MagnifyingPriceSpinner() {
        buildUi();
        GUISettings.getSettings().addNamedChangeListener("NumbersGroup", this);
    }

    @Override
    protected void refreshText() {
        // buildUi calls refreshText before createSpinner, so the first call finds no spinner and
        // leaves the field as it was created.
        if (priceSpinner != null) {
            Price price = priceSpinner.getPrice();

            // A null price clears the field.
            if (price != null) {
                textField.setText(price.getStringValue(displaySettings.isDisplayFractionalPrices(), displaySettings.isDisplayLcdPrices()));
            }
            else {
                textField.setText("");
            }
        }
    }
    
    /**
     * Nothing is needed here; the change listener is added in createSpinner once the spinner
     * exists.
     */
    @Override
    protected void initListeners() {
       
    }
    
    @Override
    protected void createSpinner() {
        bigButtonSpinner = priceSpinner = new PriceSpinnerWithBigButtons(false);
        priceSpinner.addChangeListener(this);
    }
    
    @Override
    public void dispose() {
        if (priceSpinner != null)
            priceSpinner.removeChangeListener(this);
        GUISettings.getSettings().removeNamedChangeListener("NumbersGroup", this);
        super.dispose();
    }

    @Override
    protected JTextField createTextField() {
        textField = new JTextField();
        textField.setAlignmentX(0.5f);
        textField.setHorizontalAlignment(SwingConstants.CENTER);

        return textField;
    }

    public void stateChanged(ChangeEvent changeEvent) {
        refreshText(); 
    }

    public void propertyChange(PropertyChangeEvent evt) {
        refreshText();
    }
}
