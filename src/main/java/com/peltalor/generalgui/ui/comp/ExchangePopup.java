/*
 * Shows one toggle button per exchange in a list model, gathered in a button group so only one can
 * be selected, each firing the supplied listener with the exchange's short display name as its
 * action command. Every constructor stores the current exchange, the list and the listener before
 * calling createExchangeButtons, which reads all three. The exchangeButtons map, keyed by short
 * display name, is rebuilt on each build and shared with setSelectedExchange and deselectAll.
 * updateExchanges clears the content pane and builds the buttons again for a new list.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.Exchange;
import com.peltalor.swingext.desktop.BaseDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.DefaultButtonModel;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.ListModel;

public class ExchangePopup extends BaseDialog
{

   /**
    * Exchange whose button starts selected; matched to list entries with equals.
    */
   private Exchange exchange;

   private ListModel exchangeList;

   /**
    * The action listener that should be executed when an exhange button is pressed.
    */
   private ActionListener actionListener;

   /**
    * A map of the Exchanges for which there are buttons that allow selection. The map's key object identifies the
    * Exchange and is a String. The map's value object is the button used to select that exchange and is of type
    * AbstractButton.
    */
   private Map exchangeButtons;

   /**
    * Constructor.
    */
   public ExchangePopup(Exchange exchange, ListModel exchangeList, ActionListener actionListener)
   {
      super();
      this.exchange = exchange;
      this.exchangeList = exchangeList;
      this.actionListener = actionListener;
      createExchangeButtons();
   }

   /**
    * Constructor.
    */
   public ExchangePopup(JDialog owner, Exchange exchange, ListModel exchangeList, ActionListener actionListener)
   {
      super(owner);
      this.exchange = exchange;
      this.exchangeList = exchangeList;
      this.actionListener = actionListener;
      createExchangeButtons();
   }

   /**
    * Constructor.
    */
   public ExchangePopup(JFrame owner, Exchange exchange, ListModel exchangeList, ActionListener actionListener)
   {
      super(owner);
      this.exchange = exchange;
      this.exchangeList = exchangeList;
      this.actionListener = actionListener;
      createExchangeButtons();
   }

   public void setSelectedExchange(Exchange exchange)
   {
      // The map is null until a non-null list has been turned into buttons.
      if (exchangeButtons == null)
      {
         return;
      }
      // Buttons are found by short display name, so an exchange whose name has no button leaves
      // the selection unchanged.
      JToggleButton button = (JToggleButton) exchangeButtons.get(exchange.getShortDisplayName());
      if (button != null)
      {
         button.setSelected(true);
      }
   }

   public void updateExchanges(ListModel exchangeList, Exchange exchange)
   {
      if (exchangeList == null)
      {
         return;
      }
      // Content is removed only when an old list existed, since a null list leaves nothing added.
      if (this.exchangeList != null)
      {
         getContentPane().removeAll();
      }
      this.exchangeList = exchangeList;
      this.exchange = exchange;
      createExchangeButtons();
   }

   /**
    * Builds one toggle button per exchange in the list and adds them, in a scroll pane, to this popup.
    */
   protected void createExchangeButtons()
   {
      if (exchangeList == null)
      {
         return;
      }
      // An even count gives 2 columns and an odd count 3; for example 6 exchanges fill 3 rows of 2
      // and 7 fill 3 rows of 3, since rows are 0 and grow as needed.
      int columns = exchangeList.getSize() % 2 == 0 ? 2 : 3;
      JPanel buttonPanel = new JPanel(new GridLayout(0, columns));
      ButtonGroup buttonGroup = new ButtonGroup();
      Exchange ex = null;
      JToggleButton button = null;
      String exchangeName = null;
      if (exchangeButtons != null)
      {
         exchangeButtons.clear();
      }
      exchangeButtons = new HashMap();
      for (int i = 0; i < exchangeList.getSize(); i++)
      {
         ex = (Exchange) exchangeList.getElementAt(i);
         exchangeName = ex.getShortDisplayName();
         button = new JToggleButton(exchangeName);
         buttonGroup.add(button);
         exchangeButtons.put(exchangeName, button);
         if (ex.equals(exchange))
         {
            button.setSelected(true);
         }
         // The listener tells exchanges apart by this command, which is the same short name used
         // as the map key.
         button.setActionCommand(exchangeName);
         button.addActionListener(actionListener);
         button.setFocusable(false);
         buttonPanel.add(button);
      }
      JScrollPane scrollPane = new JScrollPane();
      scrollPane.setViewportView(buttonPanel);
      // The parent's preferred height caps the popup's height.
      int height = (int) getParent().getPreferredSize().getHeight();
      int panelHeight = (int) scrollPane.getViewport().getPreferredSize().getHeight();
      int panelWidth = (int) scrollPane.getViewport().getPreferredSize().getWidth();

      // For example a 400x500 button panel under a parent 300 high gets a 418x300 scroll pane,
      // with the extra 18 pixels of width for the vertical scroll bar.
      if (panelHeight > height)
      {
         scrollPane.setPreferredSize(new Dimension(panelWidth + 18, height));
      }
      add(scrollPane, BorderLayout.CENTER);
   }

   public void deselectAll()
   {
      if (exchangeButtons != null)
      {
         Iterator i = exchangeButtons.keySet().iterator();
         Object obj = null;
         while (i.hasNext())
         {
            obj = exchangeButtons.get(i.next());
            if (obj instanceof AbstractButton)
            {
               AbstractButton button = (AbstractButton) obj;
               // Clearing the group first is needed because setSelected(false) on a grouped toggle
               // button does not deselect it.
               if (button.getModel() instanceof DefaultButtonModel
                     && ((DefaultButtonModel) button.getModel()).getGroup() != null)
               {
                  ((DefaultButtonModel) button.getModel()).getGroup().clearSelection();
               }
               button.setSelected(false);
            }
         }
      }
   }

   /**
    * Does nothing; the buttons are built by createExchangeButtons.
    */
   protected void init()
   {
   }
}
