/*
 * Lists contract dates, the short display names of tradables, drawn from exchanges matching the
 * last selected exchange prefix. It also filters by commodity name prefix unless told to take all
 * commodities. The list is ordered by the shared TradableComparator. Choosing or typing a date
 * writes it straight to the SearchModel without firing an event of its own. It reacts to
 * COMMODITYCHANGED, EXCHANGE_SELECTION_CHANGE and model contract-date updates.
 */
package com.peltalor.generalgui.ui.comp.search;

import com.peltalor.api.Exchange;
import com.peltalor.api.Market;
import com.peltalor.api.Tradable;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class JContractDate extends AbstractSearchWidget {

  	private StrategyCreationListener strategyCreationListener = new StrategyCreationListener();
  	/**
  	 * Set only by EXCHANGE_SELECTION_CHANGE; while null, matchesPrefix accepts every exchange.
  	 */
  	private String exchangeName;

  	public JContractDate(SearchModel searchModel) {
    super(searchModel);
  }

  @Override
  public void resetItems(String filter) {
    this.loadContractDates(filter, false);
  }

  /**
   * When forAll is true the commodity filter is ignored and every commodity of the matching
   * exchanges is scanned.
   */
  public void loadContractDates(String filter, boolean forAll) {
    ListModel exchangeModel = session.getDataSource().getExchanges();

    // The first tradable found for each short name is kept and later ones are dropped, so that
    // first tradable decides where the name sorts.
    HashMap sortedDates = new HashMap();     // one tradable per short display name
    for (int i = 0; i < exchangeModel.getSize(); i++) {
      Exchange exch = (Exchange)exchangeModel.getElementAt(i);
      if (matchesPrefix(exchangeName, exch.getName())) {
        ListModel commods = exch.getCommodities();
        for (int j = 0; commods != null && j < commods.getSize(); j++) {
          Market commod = (Market)commods.getElementAt(j);
          if(forAll || matchesPrefix(filter, commod.getName())){
            ListModel tradablesModel = commod.getTradablesModel();
            for(int k = 0; tradablesModel != null && k < tradablesModel.getSize(); k++){
              Tradable tradable = (Tradable)tradablesModel.getElementAt(k);
              String name = tradable.getShortDisplayName();
              if (!sortedDates.containsKey(name))sortedDates.put(name, tradable);
            }
          }
        }
      }
    }
    List<Tradable> tradables = new LinkedList<Tradable>(sortedDates.values());
    // The final order comes from the comparator on the kept tradables, so the HashMap's own
    // iteration order does not matter.
    Collections.sort(tradables, comparator);
    String[] contractMem = new String[tradables.size()];
    int i=0;
    for (Tradable tradable:tradables) {
      contractMem[i++]=tradable.getShortDisplayName();
    }
    DefaultComboBoxModel comboModel = new DefaultComboBoxModel(contractMem);
    this.getComboBox().setModel(comboModel);
    super.resetItems(filter);
  }

  private class StrategyCreationListener implements ListDataListener {
    @Override
    public void intervalAdded(ListDataEvent e) {}
    @Override
    public void intervalRemoved(ListDataEvent e) {}
    @Override
    public void contentsChanged(ListDataEvent e) { }
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    String property = evt.getPropertyName();

    if("COMMODITYCHANGED".equalsIgnoreCase(property)) {
      // The commodity filter is applied inside whatever exchange prefix was stored earlier.
      resetItems((String)evt.getNewValue());
    } else if ("EXCHANGE_SELECTION_CHANGE".equalsIgnoreCase(property)){
      exchangeName = (String)evt.getNewValue();
      // The exchange name is passed as the filter, but forAll makes it unused, so every date on
      // that exchange is listed.
      loadContractDates(exchangeName, true);
    } else if (SearchModel.CONTRACT_DATE_UPDATED.equalsIgnoreCase(property)) {
      String old = (String)this.getComboBox().getSelectedItem();
      String newVal = (String)evt.getNewValue();
      if (newVal != old) {
        this.getComboBox().setSelectedItem(newVal);
      }
    }

    super.propertyChange(evt);
  }

  @Override
  public void keyReleased(KeyEvent e) {
    // Unlike the exchange and commodity widgets, this writes the model directly and fires no
    // property event.
    String contractDate = (String)this.getEditorItem();
    searchModel.setContractDate(contractDate);
  }

  @Override
  public void actionPerformed(ActionEvent arg0) {
    String contractDate = (String)this.getComboBox().getSelectedItem();
    searchModel.setContractDate(contractDate);
  }
}
