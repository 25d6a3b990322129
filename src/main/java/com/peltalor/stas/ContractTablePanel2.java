/*
 * An editor panel that shows a list of Externals legs in a table, with a "+" button for adding a
 * row. setDisplayValue must be called first, since it creates the model that setLogPlayItem and
 * setDingoAnnotiation then configure. The panel listens to its own model. On every change it asks
 * the log entry to rebuild its message and fires a "dingo" property change.
 */
package com.peltalor.stas;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class ContractTablePanel2 extends JPanel implements com.peltalor.util.dingo.AnnotatedEditor,TableModelListener {

  private ContractTableModel model = null;
  private com.peltalor.util.dingo.LogEntry logPlayItem;
  private JTable table;

  /**
   * The table goes in the centre, with its header added separately at the top because there is no
   * scroll pane to show it. The button's action reads the model field when clicked, not this
   * parameter.
   */
  private void buildTable(final ContractTableModel editableTable){
    this.setLayout(new BorderLayout());
    table = new JTable(editableTable);
    add(table);
    add(table.getTableHeader(),BorderLayout.NORTH);
    JButton button=new JButton("+");
    add(button,BorderLayout.EAST);
    button.addActionListener(new ActionListener(){

      @Override
      public void actionPerformed(final ActionEvent e) {
        model.addContract();
        final Container parent = getParent();
        if (parent!=null)
        {
          parent.invalidate();
          parent.repaint();
        }
      }});

    model=editableTable;
  }

  @Override
  public Object getDisplayValue() {
    return model.getContracts();
  }

  @Override
  public void setDisplayValue(final Object contractObjects) {
    // Any other type leaves the previous model in place, and that model is then registered and
    // rebuilt again.
    if (contractObjects instanceof Externals) {
      model = new ContractTableModel((Externals)contractObjects);
    } else if (contractObjects instanceof Externals[]) {
      model = new ContractTableModel((Externals[])contractObjects);
    } else if (contractObjects == null) {
      model = new ContractTableModel(new Externals[0]);
    }
    model.addTableModelListener(this);
    this.buildTable(model);
  }

  @Override
  public void setLogPlayItem(final com.peltalor.util.dingo.LogEntry logPlayItem, final String propertyName) {
    this.logPlayItem = logPlayItem;
    model.setParentMessage( (AbstractStasObject) logPlayItem.getObject());
    setName(propertyName);

  }

  @Override
  public com.peltalor.util.dingo.LogEntry getLogPlayItem() {
    return logPlayItem;
  }

  @Override
  public void setDingoAnnotiation(final com.peltalor.util.dingo.DingoAnnotation annotation) {
    // A null annotation leaves the model's editable setting unchanged.
    if (annotation != null) {
      model.setEditable(annotation.readOnly());
    }
  }
  @Override
  public void tableChanged(final TableModelEvent e) {
    // This needs setLogPlayItem to have run first. The old and new values are both null, so Swing
    // does not suppress the event as unchanged.
    logPlayItem.reCreateMessage();
    firePropertyChange("dingo", null, null);

  }
}
