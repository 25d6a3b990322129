package com.peltalor.api.prismtest.koalacomponents.scenario;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu action that inserts a new entry for its component before the row selected when the popup
 * opened.
 */
class ScenarioMaker$1 implements ActionListener {
    
        final ContextKoalaComponent component;
        
        final ScenarioMaker maker;
        
        ScenarioMaker$1(ScenarioMaker scenariomaker, ContextKoalaComponent contextkoalacomponent)
        {
            this.maker = scenariomaker;
            component = contextkoalacomponent;
        }
        
        @Override
        public void actionPerformed(ActionEvent evt) {
            int idx;
            idx = maker.list.getSelectedIndex();
                // With no selection the entry goes just before the sentinel, that is, it is added
                // at the end.
                if (maker.selectedIndex == -1) {
                    maker.selectedIndex = maker.listModel.getSize() - 1;
                }
                maker.listModel.add(maker.selectedIndex, new ScenarioEntry(component.getLabel(), component));
            // Inserting shifts the rows, so the earlier index is selected again and the detail
            // panel is refreshed.
            if(idx>=0){
                maker.list.clearSelection();
                maker.list.setSelectedIndex(idx);
            }
        }

    }
