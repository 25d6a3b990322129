/*
 * Builds a yes/no confirmation dialog that shows a strategy's display name and one line per leg,
 * and reports whether the user picked yes. showConfirmation wraps the panel from buildContentPanel
 * in a DialogPane. buildContentPanel places two single-column grids side by side: titles from
 * buildLegTitles on the left and text from buildLegDetails on the right. Both grids read
 * strategy.getLegs() and add one header row plus one row per leg, so their rows line up. Each
 * detail row comes from describeLeg, which gets the leg's contract from legModel at the same index
 * when a list model was given.
 */
package com.peltalor.tools.strategy;

import com.peltalor.api.Tradable;
import com.peltalor.strategy.LegType2;
import com.peltalor.strategy.Strategy2;
import com.peltalor.strategy.StrategyLeg;
import com.peltalor.strategy.StrategyType;
import com.peltalor.swingext.DialogPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListModel;
import javax.swing.SwingConstants;

/**
 * Class to allow users to confirm proposed strategy
 */
public class StrategyConfirmDialog
{
   /**
    * Parent passed to DialogPane.createDialog when the dialog is built.
    */
   private Container container;
   private Strategy2 strategy;
   /**
    * Elements are cast to Tradable and read by leg index in buildLegDetails.
    */
   private ListModel legModel;
   private Color titleColor = Color.blue;
   private Color legColor = Color.black;

   private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

   public StrategyConfirmDialog(Container parent, Strategy2 strategy, ListModel legModel)
   {
      this.strategy = strategy;
      this.legModel = legModel;
      this.container = parent;
   }

   /**
    * This constructor leaves legModel null, so the leg details name no contract.
    */
   public StrategyConfirmDialog(Container parent, Strategy2 strategy)
   {
      this.strategy = strategy;
      this.container = parent;
   }

   /**
    * @return true if given OK by user, false otherwise.
    */
   public boolean showConfirmation()
   {
      boolean confirmed = false;
      Object panes[] = new Object[]
      { DialogPane.YES_BUTTON, DialogPane.NO_BUTTON };

      JPanel mainPanel = new JPanel(new BorderLayout());
      mainPanel.add(buildContentPanel(), BorderLayout.CENTER);
      DialogPane dialogPane = new DialogPane(mainPanel, -1, -1, null, panes, DialogPane.YES_BUTTON);
      JDialog dialog = dialogPane.createDialog(container, bundle.getString("StrategyManagerCreate"));
      dialog.setVisible(true);
      // The pane's value is read after setVisible returns and before dispose, and is compared by
      // identity below.
      Object result = dialogPane.getValue();
      dialog.dispose();

      // Detaches the content panel from the pane; each call to showConfirmation builds a fresh
      // panel and pane.
      dialogPane.setMessage(null);
      dialogPane = null;

      // Any result other than the YES_BUTTON object itself, for example NO_BUTTON, gives false.
      confirmed = (result == DialogPane.YES_BUTTON);

      return confirmed;
   }

   /**
    * Wraps the two label columns in a bevel-bordered light grey panel; both columns share row 0
    * with weight 1 and a west anchor.
    */
   private Component buildContentPanel()
   {
      JPanel mainPanel = new JPanel(new BorderLayout());
      mainPanel.setBorder(BorderFactory.createRaisedBevelBorder());
      mainPanel.setBackground(Color.lightGray);

      JPanel detailsPanel = new JPanel(new GridBagLayout());
      detailsPanel.setBackground(Color.lightGray);

      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridy = 0;
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridheight = 1;
      gridBagConstraints.gridwidth = 1;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.weighty = 1;
      gridBagConstraints.weightx = 1;
      // Insets of 5 on the outer sides and 2 on the inner side leave a 4-pixel gap between the
      // title column and the detail column.
      gridBagConstraints.insets = new Insets(5, 5, 5, 2);
      detailsPanel.add(buildLegTitles(), gridBagConstraints);
      gridBagConstraints.gridx++;
      gridBagConstraints.insets = new Insets(5, 2, 5, 5);
      detailsPanel.add(buildLegDetails(), gridBagConstraints);
      mainPanel.add(detailsPanel, BorderLayout.CENTER);
      return mainPanel;
   }

   /**
    * One right-aligned title per row: the strategy title, then the StrategyConfirmLegTitle text
    * followed by n and a colon for n from 1; three legs give four rows, the last ending in "3:".
    */
   private Component buildLegTitles()
   {
      JPanel legTitlePanel = new JPanel(new GridLayout(0, 1));
      legTitlePanel.setBackground(Color.lightGray);

      JLabel strategyLabel = new JLabel(bundle.getString("StrategyConfirmStrategyTitle"), SwingConstants.RIGHT);
      strategyLabel.setForeground(titleColor);
      legTitlePanel.add(strategyLabel);

      List<StrategyLeg> legs = strategy.getLegs();

      for (int i = 0; i < legs.size(); i++)
      {
         JLabel legLabel = new JLabel(bundle.getString("StrategyConfirmLegTitle") + " " + (i + 1) + ":", SwingConstants.RIGHT);
         legLabel.setForeground(Color.blue);
         legTitlePanel.add(legLabel);
      }

      return legTitlePanel;
   }

   private Component buildLegDetails()
   {
      JPanel legTitlePanel = new JPanel(new GridLayout(0, 1));
      legTitlePanel.setBackground(Color.lightGray);

      JLabel strategyLabel = new JLabel(strategy.getDisplayName(), SwingConstants.LEFT);
      strategyLabel.setForeground(legColor);
      legTitlePanel.add(strategyLabel);

      // Computed once here and passed to describeLeg for every leg.
      boolean isVolatility = (strategy.getType() == StrategyType.VOLATILITY);

      List<StrategyLeg> legs = strategy.getLegs();
      StringBuffer buffer;
      for (int i = 0; i < legs.size(); i++)
      {
         buffer = new StringBuffer();
         // The leg at index i is paired with list element i, so a list model must be in the same
         // order as the strategy legs and at least as long.
         buffer.append(describeLeg(legs.get(i), legModel == null ? null : (Tradable) legModel.getElementAt(i), isVolatility));
         JLabel legLabel = new JLabel(buffer.toString(), SwingConstants.LEFT);
         legLabel.setForeground(legColor);
         legTitlePanel.add(legLabel);
      }

      return legTitlePanel;
   }

   /**
    * @return String describing the strategy leg.
    */
   private String describeLeg(StrategyLeg leg, Tradable contract, boolean isVolatility)
   {
      StringBuilder buffer = new StringBuilder();
      // Working copy of the quantity; its sign is dropped below, because the side text is appended
      // separately.
      int legQty = leg.getQuantity();

      if (contract != null)
      {
         buffer.append(" ").append(contract.getFullDisplayName());
      }

      // Each part is preceded by a space, so the result starts with a space; contract X, side S
      // and quantity -3 outside volatility mode give " X S 3".
      buffer.append(" ").append(leg.getSide().toString());

      buffer.append(" ");

      // check for 'delta hedge' on futures in volatility mode
      if (!(isVolatility && leg.getLegType() == LegType2.FUTURE) && legQty != 0)
      {
         if (legQty < 0)
         {
            legQty = -legQty;
         }
         // A quantity of zero is left out entirely, leaving only the trailing space after the
         // side.
         buffer.append(legQty);
      }

      // add complete leg description (for futures in volatility mode, only)
      if (isVolatility && leg.getLegType() == LegType2.FUTURE)
      {
         // For a volatility future the quantity is skipped, and this text follows the space
         // already added: offset 25 and description 101.5 give "S  - Delta 25% @ Price 101.5". A
         // null or empty description leaves the text ending at "@ Price ".
         buffer.append(" - Delta ");
         buffer.append(leg.getOffset() + "%");

         buffer.append(" @ Price ");
         String price = leg.getDescription();
         if (price != null && !price.isEmpty())
         {
            buffer.append(price);
         }
      }
      return buffer.toString();
   }

}
