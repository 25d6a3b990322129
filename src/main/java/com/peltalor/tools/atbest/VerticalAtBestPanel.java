/*
 * Vertical layout of the at-best panel: each side's orders are listed top to bottom in a JList
 * backed by a DefaultListModel and drawn through OrderCellRenderer. setLevels replaces the whole
 * model contents on every call. A ColorSettingsListener registered on the eight AtBestTool colour
 * settings repaints the panel when any of them changes. dispose removes those registrations after
 * the superclass has disposed.
 */
package com.peltalor.tools.atbest;

import com.peltalor.api.NamedCode;

import java.awt.GridLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Implementation of at best panel that shows the orders in the queue vertically rather
 * than horizontally
 */

public class VerticalAtBestPanel extends AtBestPanel {
    /**
     * Assigned by createContent; setLevels writes to whichever model was created last.
     */
    private DefaultListModel<NamedCode> listModel;
    /**
     * A field initialiser, so registration happens only after the AtBestPanel constructor has
     * returned, and it lasts until dispose.
     */
    private ColorSettingsListener colorListener = new ColorSettingsListener();
    
    /**
     * Constructor
     * 
     * @param priceType price type: LAST, BID or OFFER
     */
    public VerticalAtBestPanel(int priceType) {
        super(priceType);
    }

    @Override
    protected JPanel createSidePanel(int side) {
        JPanel panel = new JPanel();
        // Zero rows means a single column with as many rows as there are components.
        panel.setLayout(new GridLayout(0, 1, 2, 5));
        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
        return panel;
    }

    @Override
    protected AtBestCell createHeader(int side) {
        return new AtBestCell(side, false);
    }

    @Override
    protected JComponent createContent(int side) {
        listModel = new DefaultListModel<>();
        JList<NamedCode> list = new JList<NamedCode>(listModel);
        // Only vertical scrolling; the list never scrolls sideways.
        JScrollPane scrollPane = new JScrollPane(list, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        list.setCellRenderer(new OrderCellRenderer(side));
        return scrollPane;
    }

    @Override
    protected void setLevels(List<NamedCode> levels) {
        // Clearing first means null or empty levels leave an empty list.
        listModel.removeAllElements();
        if (levels != null) {
            for(NamedCode order : levels) {
                listModel.addElement(order);
            }
        }
    }
    
    

    private class ColorSettingsListener implements PropertyChangeListener {
        
        ColorSettingsListener() {
            AtBestTool.NORMAL_BID_BACKGROUND.addPropertyChangeListener(this);
            AtBestTool.IMPLIED_BID_BACKGROUND.addPropertyChangeListener(this);
            AtBestTool.NORMAL_OFFER_BACKGROUND.addPropertyChangeListener(this);
            AtBestTool.IMPLIED_OFFER_BACKGROUND.addPropertyChangeListener(this);
            AtBestTool.NORMAL_BID_FOREGROUND.addPropertyChangeListener(this);
            AtBestTool.IMPLIED_BID_FOREGROUND.addPropertyChangeListener(this);
            AtBestTool.NORMAL_OFFER_FOREGROUND.addPropertyChangeListener(this);
            AtBestTool.IMPLIED_OFFER_FOREGROUND.addPropertyChangeListener(this);
        }

        public void dispose() {
            AtBestTool.NORMAL_BID_BACKGROUND.removePropertyChangeListener(this);
            AtBestTool.IMPLIED_BID_BACKGROUND.removePropertyChangeListener(this);
            AtBestTool.NORMAL_OFFER_BACKGROUND.removePropertyChangeListener(this);
            AtBestTool.IMPLIED_OFFER_BACKGROUND.removePropertyChangeListener(this);
            AtBestTool.NORMAL_BID_FOREGROUND.removePropertyChangeListener(this);
            AtBestTool.IMPLIED_BID_FOREGROUND.removePropertyChangeListener(this);
            AtBestTool.NORMAL_OFFER_FOREGROUND.removePropertyChangeListener(this);
            AtBestTool.IMPLIED_OFFER_FOREGROUND.removePropertyChangeListener(this);
        }
        
        /**
         * A repaint is enough, because the renderer's OrderCell reads the colour settings each
         * time setOrder runs while painting.
         */
        public void propertyChange(PropertyChangeEvent evt) {
            VerticalAtBestPanel.this.repaint();
        }
    }


    @Override
    protected boolean isBidSide() {
        return false;
    }

    @Override
    public void dispose() {
        super.dispose();
        // Removes the eight registrations made when colorListener was created.
        colorListener.dispose();
    }
    
    
}
