/*
 * A Swing table model over an array of Externals legs, with one row per element and seven fixed
 * columns. Reads and edits go straight to the Externals objects. After each edit, the whole array
 * is written back to the parent message if that message is an STASContractDate, and every
 * registered listener gets a row-changed event. addContract grows the array by one row and
 * announces an insert.
 */
package com.peltalor.stas;

import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class ContractTableModel implements TableModel {

  /**
   * These are the backing rows. addContract replaces this with a longer copy, so an array obtained
   * earlier from getContracts does not see rows added afterwards.
   */
  private Externals[] contracts;
  /**
   * This is optional. Only an STASContractDate receives the edited legs; any other value, or null,
   * is ignored.
   */
  private AbstractStasObject parentMessage;
  private boolean editable = true;

  public ContractTableModel(final Externals[] contracts) {
    this.contracts=contracts;
  }

  public ContractTableModel(final Externals stasExternals) {
    contracts = new Externals[]{stasExternals};
  }

  @Override
  public int getRowCount() {
    return contracts.length;
  }

  @Override
  public int getColumnCount() {
    return 7;
  }

  @Override
  public String getColumnName(final int columnIndex) {

    switch (columnIndex) {
      case 0: return "Contract Type";
      case 1: return "Commodity Code";
      case 2: return "Maturity";
      case 3: return "Leg Type";
      case 4: return "Strike";
      case 5: return "Ratio";
      case 6: return "B/S";
      default: return "col" + columnIndex;
    }
  }

  @Override
  public Class<?> getColumnClass(final int columnIndex) {
    switch (columnIndex) {
    case 5:
      return Integer.class;
    case 6:
      return Externals.LegSide.class;
    default:
      return String.class;
    }
  }

  @Override
  public boolean isCellEditable(final int rowIndex, final int columnIndex) {
    return !editable;
  }

  @Override
  public Object getValueAt(final int rowIndex, final int columnIndex) {
    switch ( columnIndex) {
    case 0: return contracts[rowIndex].getMainCode();
    case 1: return contracts[rowIndex].getContractType();
    case 2: return contracts[rowIndex].getContractCode();
    case 3: return contracts[rowIndex].getLegType();
    case 4: return contracts[rowIndex].getInstrumentCode();
    case 5: return contracts[rowIndex].getStrategyRatio();
    case 6: return contracts[rowIndex].getBuySell().toString();

    }
    return null;
  }

  @Override
  public void setValueAt(final Object aValue, final int rowIndex, final int columnIndex) {
    switch ( columnIndex) {
      case 0: contracts[rowIndex].setMainCode((String)aValue); break;
      case 1: contracts[rowIndex].setContractType((String)aValue); break;
      case 2: contracts[rowIndex].setContractCode((String)aValue); break;
      case 3: contracts[rowIndex].setLegType((String)aValue); break;
      case 4: contracts[rowIndex].setInstrument((String)aValue); break;
      // Changing the ratio passes the current buy/sell side back in, because setQuantity sets both
      // together.
      case 5: contracts[rowIndex].setQuantity((Integer)aValue, contracts[rowIndex].getBuySell()); break;
      // The new value is a LegSide, or an Integer index into LegSide.values(); an index out of
      // range throws.
      case 6: contracts[rowIndex].setQuantity(contracts[rowIndex].getStrategyRatio(), aValue instanceof Externals.LegSide ? (Externals.LegSide) aValue : Externals.LegSide.values()[(Integer)aValue ]); break;

    }
    if (parentMessage instanceof STASContractDate) {
      final STASContractDate pm = (STASContractDate) parentMessage;
      pm.setExternals(Arrays.asList(contracts));
    }
    // Synchronizing on this matches the synchronized add and remove methods, so another thread
    // cannot change the list while it is being iterated here.
    synchronized(this)
    {
      for(final TableModelListener listener : listeners) {
        listener.tableChanged(new TableModelEvent(this, rowIndex));
      }
    }


  }
  /**
   * Registered listeners. Every access within this class holds this object's monitor.
   */
  ArrayList<TableModelListener> listeners = new ArrayList<TableModelListener>();

  @Override
  public synchronized void addTableModelListener(final TableModelListener listener) {
    listeners.add(listener);
  }

  @Override
  public synchronized void removeTableModelListener(final TableModelListener listener) {
    listeners.remove(listener);
  }

  public void setEditable(final boolean editable) {
    this.editable = editable;
  }

  public Externals[] getContracts() {
    return contracts;
  }

  public void addContract() {
    // Example: with 2 rows, the new array has 3. The two old references are copied, and index 2
    // gets a new Externals built from 2 and "?". The insert event then names row 2 alone.
    final Externals[] newContracts = new Externals[contracts.length+1];
    System.arraycopy(contracts, 0, newContracts, 0, contracts.length);
    newContracts[contracts.length] = new Externals(contracts.length, "?");
    contracts=newContracts;
    synchronized(this)
    {
      for(final TableModelListener listener : listeners) {
        listener.tableChanged(new TableModelEvent(this,contracts.length-1, contracts.length-1, TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT));
      }
    }

  }

  public void setParentMessage(final AbstractStasObject parentMessage) {
    this.parentMessage = parentMessage;
  }
}
