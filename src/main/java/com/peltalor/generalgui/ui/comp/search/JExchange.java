/*
 * Lists every exchange name from the session data source, with no filtering. Choosing or typing a
 * name sets the SearchModel exchange and then, later on the event queue, fires
 * EXCHANGE_SELECTION_CHANGE carrying that name. JCommodity and JContractDate handle that event by
 * using the name as an exchange prefix filter.
 */
package com.peltalor.generalgui.ui.comp.search;

import com.peltalor.api.Exchange;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

public class JExchange extends AbstractSearchWidget {

  public JExchange(SearchModel searchModel) {
    super(searchModel);
  }

  @Override
  public void resetItems(String filter) {
    // The filter argument is ignored; only the superclass's blank entry depends on the call.
    DefaultComboBoxModel comboModel = new DefaultComboBoxModel();
    ListModel exchangeModel = session.getDataSource().getExchanges();
    for (int i = 0; i < exchangeModel.getSize(); i++) {
      Exchange comm = (Exchange)exchangeModel.getElementAt(i);
      comboModel.addElement(comm.getName());
    }
    this.getComboBox().setModel(comboModel);
    super.resetItems(filter);
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    final String exchange = (String)getComboBox().getSelectedItem();
    searchModel.setExchange(exchange);

    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        JExchange.this.firePropertyChange2("EXCHANGE_SELECTION_CHANGE", EMPTY_OBJECT, exchange);
      }
    });
  }

  @Override
  public void keyReleased(KeyEvent arg0) {
    // This runs on every key release, so a partial name such as "CM" is pushed out and used as a
    // prefix filter.
    final String exchange = (String)this.getEditorItem();
    searchModel.setExchange(exchange);

    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        JExchange.this.firePropertyChange2("EXCHANGE_SELECTION_CHANGE", EMPTY_OBJECT, exchange);
      }
    });
  }
  
  @Override
  public void propertyChange(final PropertyChangeEvent evt) {
    // The selection update is queued with invokeLater; the reference check skips it when the combo
    // already holds the same String instance.
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        if(SearchModel.EXCHANGE_UPDATED.equalsIgnoreCase(evt.getPropertyName())) {
          String old = (String)JExchange.this.getComboBox().getSelectedItem();
          String newVal = (String)evt.getNewValue();
          if (newVal != old) {
            JExchange.this.getComboBox().setSelectedItem(newVal);
          }
        }
      }
    });
    super.propertyChange(evt);
  }
}
