/*
 * Shows a localized notice that there is no underlying as a centered label on an opaque yellow
 * background, placed after an empty transparent spacer in a proportional row; the constructor
 * stores its three arguments and then builds this layout.
 */
package com.peltalor.tools.options;

import com.peltalor.api.Contract;
import com.peltalor.swingext.layoutmanagers.ProportionalLayout;

import java.awt.Color;
import java.awt.event.MouseListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel showing a notice that there is no underlying.
 */
public class NoUnderlyingPanel extends JPanel {
     
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    
    private Contract tradable; 
    private OptionsGridPanel gridPanel; 
    
    private MouseListener eventDelegator;
    
    /**
     * Must stay below bundle because static fields initialize in textual order; a missing key
     * makes class loading fail.
     */
    private static final String NO_UNDERLYING_TEXT = bundle.getString("OptionsNoUnderlying");
    
    public NoUnderlyingPanel(OptionsGridPanel gridPanel, Contract tradable, 
                              MouseListener eventDelegator) {
        this.gridPanel = gridPanel;
        this.tradable = tradable;
        this.eventDelegator = eventDelegator;
        buildLayout();
    }

    private void buildLayout() {
        setLayout(new ProportionalLayout(new int[]{6, 94}, 5, 0));
        setOpaque(false);
        setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 0));
             
        JPanel dummyPne = new JPanel();
        dummyPne.setOpaque(false);
        add(dummyPne);
        
        final JLabel label = new JLabel(NO_UNDERLYING_TEXT, JLabel.CENTER);
        label.setBackground(Color.YELLOW);
        // JLabel is transparent by default, so the yellow background would not paint without this.
        label.setOpaque(true);
               
        add(label);
    }
    
}
