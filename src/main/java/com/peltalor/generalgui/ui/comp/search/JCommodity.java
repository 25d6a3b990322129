/*
 * Lists commodity names from every exchange whose name starts with the given filter, skipping
 * commodities that have no tradables. Choosing or typing a name stores it in the SearchModel, then
 * fires COMMODITYCHANGED later on the event queue. An EXCHANGE_SELECTION_CHANGE event refills the
 * list for that exchange prefix. A model commodity update reselects the matching item.
 */
package com.peltalor.generalgui.ui.comp.search;

import com.peltalor.api.Exchange;
import com.peltalor.api.Market;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

public class JCommodity extends AbstractSearchWidget {
  public JCommodity(SearchModel searchModel) {
    super(searchModel);
  }

  @Override
  public void resetItems(String filter) {
    ListModel exchangeModel = session.getDataSource().getExchanges();
    // A TreeSet both drops duplicate names across exchanges and sorts them in natural String
    // order.
    Set allCommodities = new TreeSet();
    for (int i = 0; i < exchangeModel.getSize(); i++) {
      Exchange exch = (Exchange)exchangeModel.getElementAt(i);

      if (matchesPrefix(filter, exch.getName())) {
        ListModel commods = exch.getCommodities();
        for (int j = 0; commods != null && j < commods.getSize(); j++) {
          Market commod = (Market)commods.getElementAt(j);

          // Commodities with an empty tradables model are left out of the list.
          if (commod.getTradablesModel().getSize() > 0) {
            allCommodities.add(commod.getName());
          }
        }
      }
    }
    String[] commMem = (String[])allCommodities.toArray(new String[0]);
    DefaultComboBoxModel comboModel = new DefaultComboBoxModel(commMem);
    this.getComboBox().setModel(comboModel);
    super.resetItems(filter);
  }

  @Override
  public void actionPerformed(ActionEvent arg0) {
    final String commodity = (String)this.getComboBox().getSelectedItem();
    searchModel.setCommodity(commodity);

    // Firing is queued with invokeLater, so listeners see COMMODITYCHANGED after the current event
    // has finished.
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        JCommodity.this.firePropertyChange2("COMMODITYCHANGED", EMPTY_OBJECT, commodity);
      }
    });
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
    	String property = evt.getPropertyName();
        if("EXCHANGE_SELECTION_CHANGE".equalsIgnoreCase(property)) {
          JCommodity.this.resetItems((String)evt.getNewValue());
        } else if (SearchModel.COMMODITY_UPDATED.equalsIgnoreCase(property)) {
          String old = (String)JCommodity.this.getComboBox().getSelectedItem();
          String newVal = (String)evt.getNewValue();
          // This is a reference comparison, so it skips only when both are the same String
          // instance; equal text in a different object is selected again.
          if (newVal != old) {
            JCommodity.this.getComboBox().setSelectedItem(newVal);
          }
        }
      }
    });
    super.propertyChange(evt);
  }

  @Override
  public void keyReleased(final KeyEvent e) {
    // Each key release takes the raw editor text, so a partial entry becomes the model commodity
    // and the COMMODITYCHANGED value.
    final String commodity = (String)this.getEditorItem();
    searchModel.setCommodity(commodity);

    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        JCommodity.this.firePropertyChange2("COMMODITYCHANGED", EMPTY_OBJECT, commodity);
      }
    });
  }
}
