/*
 * Builds the Prices settings screen from four SettingsPanel subclasses, each registered with the
 * screen through addPanel. Three small panels share one row at the top, and the colour panel fills
 * the space below them. Each panel's load copies stored values into its controls, and commit
 * writes the controls back to the general or display settings. resetToDefaults changes only the
 * controls, so nothing is stored until commit runs.
 */
package com.peltalor.tools.settings;

import com.peltalor.generalgui.ui.settings.GUIDisplaySettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.settings.SettingsPanel;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.util.Utils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

/**
 * A settings screen for "Prices". 
 */
class PricesSettingsScreen extends SettingsScreen {
    
    
    /** Creates a new instance of PricesSettingsScreen */
    public PricesSettingsScreen() {
        // init replaces the FlowLayout given here with a BorderLayout.
        super(new FlowLayout(FlowLayout.LEFT,0,0));
    }
    
    /**
     * Initialise the config items
     */
    @Override
    public void init() {
        this.setLayout (new BorderLayout());
        // Each panel is both registered with addPanel and placed in the layout; registering it and
        // placing it are separate steps.
        SettingsPanel implied = new ImpliedSettings();
        SettingsPanel fractionalPrices = new FractionalPricesPanel();
        SettingsPanel tickerBarSettings = new PriceTickerBarPanel();
        SettingsPanel colorPanel = new PriceColorsPanel();
        this.addPanel(implied);
        this.addPanel(fractionalPrices);
        this.addPanel(tickerBarSettings);
        this.addPanel(colorPanel);
        
        // A GridLayout built with no arguments puts its components in one row, so the three top
        // panels get equal widths.
        JPanel topSettings = new JPanel(new GridLayout());
        topSettings.add(implied);
        topSettings.add(fractionalPrices);
        topSettings.add(tickerBarSettings);
        
        this.add(topSettings, BorderLayout.NORTH);
        // CENTER gives the colour panel all the space left below the top row.
        this.add(colorPanel, BorderLayout.CENTER);
    }
    
    
    
    // implied settings panel
    private class ImpliedSettings extends SettingsPanel {
        private JCheckBox impliedPrices = null;
        
        ImpliedSettings(){
            setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), PricesSettingsScreen.bundle.getString("SettingsImpliedPricesBorder")), BorderFactory.createEmptyBorder(0, 0, 0, 0)));
            impliedPrices = new JCheckBox(PricesSettingsScreen.bundle.getString("SettingsImpliedPrices"));
            setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
            add(impliedPrices);
        }
        
        @Override
        public void load() {
            // The implieds flag is read from and written to the general settings, not the display
            // settings.
            impliedPrices.setSelected(GUISettings.getGeneralSettings().isImplieds());
        }
        
        @Override
        public void commit() {
            GUISettings.getGeneralSettings().setImplieds(impliedPrices.isSelected());
        }
        
        @Override
        public void abort() {}
        
        @Override
        public void resetToDefaults(boolean globalReset) {
            // Only the check box shows the default; it is stored when commit runs.
            impliedPrices.setSelected(GUISettings.getGeneralSettings().getDefaultImplieds());            
        }
    }
    
    private class FractionalPricesPanel extends SettingsPanel {
        private JCheckBox fractionalPrices;
        private JCheckBox lcdPrices;
        FractionalPricesPanel(){
            // Stacks the two check boxes vertically.
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            fractionalPrices = new JCheckBox(PricesSettingsScreen.bundle.getString("FractionalPrices")); 
            lcdPrices = new JCheckBox(PricesSettingsScreen.bundle.getString("LCDPrices")); 
            add(fractionalPrices);
            add(lcdPrices);
            setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), PricesSettingsScreen.bundle.getString("PricesBorderTitle")));
        }
        
        @Override
        public void load() {
            fractionalPrices.setSelected(GUISettings.getDisplaySettings().isDisplayFractionalPrices());
            lcdPrices.setSelected(GUISettings.getDisplaySettings().isDisplayLcdPrices());
        }
        
        @Override
        public void commit() {
            GUISettings.getDisplaySettings().setDisplayFractionalPrices(fractionalPrices.isSelected());
            GUISettings.getDisplaySettings().setDisplayLcdPrices(lcdPrices.isSelected());
        }
        
        @Override
        public void abort() {}
        
        @Override
        public void resetToDefaults(boolean globalReset) {
            GUIDisplaySettings disp = GUISettings.getDisplaySettings();
            // Here the defaults are taken from the display settings' stored values.
            fractionalPrices.setSelected(disp.isStoredDisplayFractionalPrices());
            lcdPrices.setSelected(disp.isStoredDisplayLcdPrices());
        }
    }
    
    /**
     * SettingsPanel for the "Number of price columns in tickerbar"
     */
    class PriceTickerBarPanel extends SettingsPanel {
        private JSpinner pricesSpinner;
        
        PriceTickerBarPanel(){
            setBorder(BorderFactory.createCompoundBorder
                (BorderFactory.createTitledBorder
                (BorderFactory.createEtchedBorder(), 
                PricesSettingsScreen.bundle.getString("PriceTickerBorderTitle")), 
                BorderFactory.createEmptyBorder(0, 0, 0, 0)));
            JLabel priceNumber=new JLabel(PricesSettingsScreen.bundle.getString("NumberOfTickerPrices"));
            
            
            		
            //just add a spinner the model is filled by the load method 
            pricesSpinner = new JSpinner(new SpinnerNumberModel (1,1,Integer.MAX_VALUE,1));
            
            //size the textfield for 3 digits
            JFormattedTextField jftf = ((JSpinner.NumberEditor)pricesSpinner.getEditor()).getTextField();
            // Three columns set only the field's preferred width; larger numbers are still
            // accepted.
            jftf.setColumns(3); 
            jftf.setHorizontalAlignment(SwingConstants.LEFT);
            
            JPanel panePrices=new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
            panePrices.add(priceNumber);
            panePrices.add(pricesSpinner);
            
            add(panePrices);
            
            // The layout is set after the child is added, which works because FlowLayout places
            // components when layout runs, not when they are added.
            setLayout(new FlowLayout(FlowLayout.LEFT,2,0));
            
        }
        
        @Override
        public void load() {
            // The stored int goes through Utils.getCachedInteger to become the Integer value the
            // spinner takes.
            pricesSpinner.setValue(Utils.getCachedInteger(generalSettings.getPriceTickerBarSize()));
        }
        
        @Override
        public void commit() {
            // getValue returns an Integer because the model was built with int arguments.
            generalSettings.setPriceTickerBarSize(((Integer)pricesSpinner.getValue()).intValue());
        }
        
        @Override
        public void abort() {
        }
        
        @Override
        public void resetToDefaults(boolean globalReset) {
            pricesSpinner.setValue(Utils.getCachedInteger(generalSettings.getDefaultPriceTickerBarSize()));
        }
        
    } 
}
