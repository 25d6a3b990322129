/*
 * Keeps three grouped radio buttons in step with the sign of one indexed ticket price in the
 * TradeTicketModel. Model changes to that price arrive through propertyChange and go to
 * updateSelection, which selects the button that matches the price's sign. Button clicks arrive
 * through actionPerformed and go to applyPrice, which writes back either a zero price or the same
 * price with its sign flipped. Both paths do nothing until a tradable is selected, because the
 * selected tradable's status format builds the zero and the new prices. Call dispose to drop the
 * model listener that the constructor registers.
 */
package com.peltalor.tools.ticket;

import com.peltalor.api.Price;
import com.peltalor.api.PriceFormat;
import com.peltalor.swingext.layoutmanagers.CenterLayout;
import com.peltalor.util.Disposable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/** The CarryStructurePanel lets the user switch a ticket price
* between contango (negative), backwardation (positive)
* and a level (zero) structure.
*/
public class CarryStructurePanel extends JPanel implements Disposable, ActionListener, PropertyChangeListener  {
   /**
    * Shared with the owner of the panel; it is the source and target of the controlled price.
    */
   private TradeTicketModel model;
   private int priceIndex;
   private JRadioButton backwardButton;
   private JRadioButton levelButton;
   private JRadioButton contangoButton;

	/**
	 * @param priceIndex
	 *            index of the ticket price the buttons control.
	 */
   public CarryStructurePanel(TradeTicketModel theModel, int priceIndex) {
      model = theModel;
      this.priceIndex = priceIndex;
      // The group allows only one of the three buttons to be selected at a time, so selecting one
      // in code clears the others.
      ButtonGroup group = new ButtonGroup();
      backwardButton = new JRadioButton("backward");
      contangoButton = new JRadioButton("contango");
      levelButton = new JRadioButton("level");

      setLayout(new CenterLayout(CenterLayout.Axis.CENTER_Y_AXIS));
      JPanel buttonPanel = new JPanel();
      buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
      buttonPanel.add(backwardButton);
      buttonPanel.add(levelButton);
      buttonPanel.add(contangoButton);
      group.add(backwardButton);
      group.add(levelButton);
      group.add(contangoButton);
      add(buttonPanel);

      // The model listener is added before the action listeners, and dispose removes only the
      // model listener.
      registerListener();
      contangoButton.addActionListener(this);
      backwardButton.addActionListener(this);
      levelButton.addActionListener(this);
   }

   private void registerListener() {
      // Listens only to the property named "price" plus the index, for example "price0" for index
      // 0, so changes to other ticket prices never reach this panel.
      model.addPropertyChangeListener("price" + priceIndex, this);
   }

   private void unregisterListener() {
      model.removePropertyChangeListener("price" + priceIndex, this);
   }

   @Override
   public void dispose() {
      unregisterListener();
   }

   @Override
   public void propertyChange(PropertyChangeEvent e) {
      updateSelection();
   }

   private void updateSelection() {
      Price price = model.getPrice(priceIndex);
      // Without a selected tradable there is no format to build the zero price, so the current
      // selection is left as it is.
      if (model.getSelectedTradable() == null) {
         return;
      }
      Price zero = model.getSelectedTradable().getStatus().toPrice(0.0);
      // A null price, or one equal to the format's zero, shows as level; otherwise the sign
      // decides, so -0.5 selects contango and 1.25 selects backward.
      if (price == null || price.equals(zero)) {
         levelButton.setSelected(true);
      } else if (price.getValue() < 0) {
         contangoButton.setSelected(true);
      } else {
         backwardButton.setSelected(true);
      }
   }

   private void applyPrice() {
      Price price = model.getPrice(priceIndex);
      if (model.getSelectedTradable() == null) {
         return;
      }
      PriceFormat format = model.getSelectedTradable().getStatus();
      Price zero = format.toPrice(0.0);
      // At zero there is no sign to flip, so a click on contango or backward only forces level
      // back on and the price does not change.
      if (price == null || price.equals(zero)) {
         if (!levelButton.isSelected()) {
            levelButton.setSelected(true);
         }
      } else {
         // Choosing level on a non-zero price writes the format's zero; the flip branches below
         // still read the old value, but they write nothing because level is now the selected
         // button.
         if (levelButton.isSelected()) {
            model.setPrice(priceIndex, zero);
         }
         if (price.getValue() > 0) {
            // Flips a positive price only when contango is chosen, so 2.5 becomes -2.5; a click on
            // backward while the price is already positive writes nothing.
            Price newPrice = format.toPrice(-price.getValue());
            if (contangoButton.isSelected()) {
               model.setPrice(priceIndex, newPrice);
            }
         } else if (price.getValue() < 0) {
            // Flips a negative price only when backward is chosen, so -3 becomes 3.
            Price newPrice = format.toPrice(-price.getValue());
            if (backwardButton.isSelected()) {
               model.setPrice(priceIndex, newPrice);
            }
         }                            
      }            
   }

   @Override
   public void actionPerformed(ActionEvent arg0) {
      applyPrice();
   }
}
