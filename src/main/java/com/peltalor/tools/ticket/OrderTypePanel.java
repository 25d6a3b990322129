/*
 * Shows the model's order type as a label, next to a popup button listing the model's amendable
 * order types. Choosing a menu item calls model.setOrderType with that type. Each orderType change
 * rebuilds the label and menu. The owner must call updateEnableState to enable or grey out the
 * label and button, using the selected order's amendable-fields mask.
 */
package com.peltalor.tools.ticket;

import com.peltalor.api.Order;
import com.peltalor.generalgui.ui.ButtonUtils;
import com.peltalor.generalgui.ui.icons.TriangleIcon;
import com.peltalor.swingext.PopupToggleButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class OrderTypePanel extends JPanel implements PropertyChangeListener {

  private JPopupMenu popup = new JPopupMenu();
  private PopupToggleButton popupButton = new PopupToggleButton();
  private JLabel orderTypeLabel = new JLabel();
  private TradeTicketModel model;

  public OrderTypePanel(final TradeTicketModel model) {
    this.model = model;
    // setUp does not read the model's current type, so the label stays empty until the first
    // orderType event.
    model.addPropertyChangeListener("orderType", this);
    setUp();
  }

  @Override
  public void propertyChange(final PropertyChangeEvent evt) {
    if (evt.getPropertyName().equals("orderType")) {
      // A null new value takes the clearing branch of setOrderType.
      setOrderType((com.peltalor.api.OrderType) evt.getNewValue());
    }
  }

  public void setOrderType(final com.peltalor.api.OrderType orderType) {

    if (orderType != null) {
      orderTypeLabel.setText(" " + orderType.getFullDisplayName());

      // The raw list's elements are cast to OrderType; the button is hidden when the list is
      // empty, so an empty popup cannot be opened.
      final List orderTypes = model.getAmendableOrderTypes();
      popupButton.setVisible(model.getAmendableOrderTypes().size() > 0);

      // The menu is rebuilt on every change so items from an earlier type list never remain.
      popup.removeAll();

      for (int i = 0; i < orderTypes.size(); i++) {
        final com.peltalor.api.OrderType ot = (com.peltalor.api.OrderType) orderTypes.get(i);
        // Each action captures its own final ot, so the item selects exactly that type.
        final AbstractAction action = new AbstractAction(ot.getFullDisplayName()) {

          public void actionPerformed(final ActionEvent e) {
            model.setOrderType(ot);
          }
        };

        popup.add(new JMenuItem(action));
      }
    }
    else {
      // With no order type, the label is cleared and the popup button hidden.
      orderTypeLabel.setText("");
      popupButton.setVisible(false);
    }
  }

  public void updateEnableState() {
    Order currentOrder = model.getSelectedOrder();
    // With no selected order, the enabled state and icon are left as they were.
    if (currentOrder != null) {
      currentOrder.getOrderInfo().getOrderState();
      // bit 4 of the amendable fields: order type
      boolean amendable = (currentOrder.getOrderInfo().getAmendableFields() & 4) != 0;
      orderTypeLabel.setEnabled(amendable);
      popupButton.setEnabled(amendable);
      // The icon is swapped together with the enabled state: a black triangle when the type is
      // amendable, gray otherwise.
      if (amendable) {
        ButtonUtils.withToolBarIcon(popupButton, enabledIcon);
      }
      else {
        ButtonUtils.withToolBarIcon(popupButton, disabledIcon);
      }
    }

  }

  /**
   * Instance initialisers run before the constructor body, so these icons exist when setUp uses
   * enabledIcon.
   */
  TriangleIcon enabledIcon = new TriangleIcon(Color.black, 5.0, 5);
  TriangleIcon disabledIcon = new TriangleIcon(Color.gray, 5.0, 5);

  private void setUp() {
    setLayout(new BorderLayout());

    add(orderTypeLabel, BorderLayout.CENTER);

    // The button starts with the enabled icon until updateEnableState decides otherwise.
    popupButton.setContent(popup);
    popupButton.setAlignment(3);

    add(popupButton, BorderLayout.EAST);
    ButtonUtils.withToolBarIcon(popupButton, enabledIcon);
    setOpaque(false);
    popupButton.setOpaque(false);
    orderTypeLabel.setOpaque(false);

  }

}
