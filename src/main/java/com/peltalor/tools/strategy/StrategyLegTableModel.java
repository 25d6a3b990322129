/*
 * Presents a list of Tradable contracts together with a Strategy2 as a twelve-column table,
 * pairing list element i with strategy leg i in row i. The market columns read prices from the
 * row's tradable, using the order handler's implied-prices setting. The Side, Ratio, Price and
 * Delta columns read and write the matching StrategyLeg. A cached volatilityMode flag, recomputed
 * whenever the strategy changes, makes future legs show a price and delta instead of a ratio. The
 * list model must be a DefaultListModel for clearContracts and loadState, which cast it to rebuild
 * the contract list saved to Preferences by exchange code.
 */
package com.peltalor.tools.strategy;

import com.peltalor.api.Option;
import com.peltalor.api.Tradable;
import com.peltalor.api.ExchangeList;
import com.peltalor.api.PriceCalculator;
import com.peltalor.api.Price;
import com.peltalor.api.model.AbstractTradableTableModel;
import com.peltalor.api.Side;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.strategy.LegContract;
import com.peltalor.strategy.LegType2;
import com.peltalor.strategy.Strategy2;
import com.peltalor.strategy.StrategyLeg;
import com.peltalor.strategy.StrategyType;
import com.peltalor.strategy.TradeSide;
import com.peltalor.util.compound.AbstractCompoundObjectTableModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

import org.apache.log4j.Logger;

public class StrategyLegTableModel extends AbstractTradableTableModel
{
   private static Logger logger = Logger.getLogger(StrategyLegTableModel.class);

   /**
    * Preference keys: the contract in row i is stored under CONTRACT followed by i, such as
    * ContractCode_0, and CONTRACT_COUNT holds how many were written.
    */
   private static final String CONTRACT = "ContractCode_";
   private static final String CONTRACT_COUNT = "ContractCount";

   /**
    * These indices must equal the positions in COLUMN_INFO, because getValueAt, isCellEditable and
    * setValueAt switch on them while column metadata is looked up by position.
    */
   public static final int NAME_COLUMN = 0;
   public static final int BID_VOLUME_COLUMN = 1;
   public static final int BID_PRICE_COLUMN = 2;
   public static final int OFFER_VOLUME_COLUMN = 3;
   public static final int OFFER_PRICE_COLUMN = 4;
   public static final int LAST_PRICE_COLUMN = 5;
   public static final int LAST_VOLUME_COLUMN = 6;
   public static final int STRIKE_COLUMN = 7;
   public static final int SIDE_COLUMN = 8;
   public static final int RATIO_COLUMN = 9;
   public static final int PRICE_COLUMN = 10;
   public static final int DELTA_COLUMN = 11;

   /**
    * Package-visible so StrategyLegGrid can take its column names from it.
    */
   static AbstractCompoundObjectTableModel.ColumnInfo[] COLUMN_INFO = new AbstractCompoundObjectTableModel.ColumnInfo[]
   { new AbstractCompoundObjectTableModel.ColumnInfo<String>("Name", String.class, null, null), // NAME_COLUMN
           new AbstractCompoundObjectTableModel.ColumnInfo<TradeInitiator>("BidVol", Price.class, StrategyClickInitiator.LCLICK_BID_VOL, null), // BID_VOLUME_COLUMN
           new AbstractCompoundObjectTableModel.ColumnInfo<TradeInitiator>("BidPrice", Price.class, StrategyClickInitiator.LCLICK_BID, null), // BID_PRICE_COLUMN
           new AbstractCompoundObjectTableModel.ColumnInfo<TradeInitiator>("OfferVol", Price.class, StrategyClickInitiator.LCLICK_OFFER_VOL, null), // OFFER_VOLUME_COLUMN
           new AbstractCompoundObjectTableModel.ColumnInfo<TradeInitiator>("OfferPrice", Price.class, StrategyClickInitiator.LCLICK_OFFER, null),// OFFER_PRICE_COLUMN
           new AbstractCompoundObjectTableModel.ColumnInfo<Price>("LastVol", Price.class, null, null), // LAST_PRICE_COLUMN
           new AbstractCompoundObjectTableModel.ColumnInfo<Price>("LastPrice", Price.class, null, null), // LAST_VOLUME_COLUMN
           new AbstractCompoundObjectTableModel.ColumnInfo<Price>("Strike", Price.class, null, null), // STRIKE_COLUMN
           new AbstractCompoundObjectTableModel.ColumnInfo<String>("Side", String.class, null, null), // SIDE_COLUMN
           new AbstractCompoundObjectTableModel.ColumnInfo<Integer>("Ratio", Integer.class, null, null), // RATIO_COLUMN
           new AbstractCompoundObjectTableModel.ColumnInfo<String>("Price", String.class, null, null), // PRICE_COLUMN
           new AbstractCompoundObjectTableModel.ColumnInfo<String>("Delta", String.class, null, null), // DELTA_COLUMN
   };

   /**
    * Asked for its implied-prices setting on every market price lookup.
    */
   private OrderHandler orderHandler;
   private Strategy2 strategy;
   /**
    * Cached from the strategy type, so every assignment to strategy must be followed by
    * updateVolatilityMode, as the constructor, clearContracts and setStrategy do.
    */
   private boolean volatilityMode;

   public StrategyLegTableModel(ListModel model, Strategy2 strategy, OrderHandler orderHandler)
   {
      super(model, COLUMN_INFO, false);
      this.strategy = strategy;
      this.orderHandler = orderHandler;
      updateVolatilityMode();
   }

   /**
    * Remove all the Contracts from the model
    */
   public void clearContracts()
   {
      ((DefaultListModel) getListModel()).removeAllElements();
      // The strategy is dropped with the contracts, which also turns volatility mode off.
      this.strategy = null;
      updateVolatilityMode();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public TradeInitiator getInitiatorAt(int row, int col)
   {
      // The column's left-click initiator, the same for every row; in COLUMN_INFO only the bid and
      // offer volume and price columns have one.
      return getColumnInfo(col).leftClick;
   }

   @Override
   public TradeInitiator getInitiatorAtPosition(int row, int col)
   {
      // Every COLUMN_INFO entry has a null right-click initiator, so this returns null for all
      // columns.
      return getColumnInfo(col).rightClick;
   }

   @Override
   protected int drillDown(int action)
   {
      return 0;
   }

   @Override
   public Object getValueAt(int row, int col)
   {
      // The tradable is read for every column, so each row needs a list element; the leg stays
      // null when there is no strategy or the row is past the last leg.
      Tradable tr = getTradableAt(row);
      StrategyLeg strategyLeg = null;

      if (strategy != null)
      {
         List<StrategyLeg> legs = strategy.getLegs();
         if (!legs.isEmpty() && row < legs.size())
         {
            strategyLeg = legs.get(row);
         }
      }

      switch (col)
      {
         case NAME_COLUMN:
            return tr.getFullDisplayName();
         case BID_VOLUME_COLUMN:
         // The volume and price columns of one side share a single getPrice call and return the
         // same value; the grid gives them different renderers.
         case BID_PRICE_COLUMN:
         {
            return tr.getPrice(0, orderHandler.getImpliedPrices());
         }
         case OFFER_VOLUME_COLUMN:
         case OFFER_PRICE_COLUMN:
         {
            return tr.getPrice(1, orderHandler.getImpliedPrices());
         }
         case LAST_VOLUME_COLUMN:
         case LAST_PRICE_COLUMN:
         {
            return tr.getPrice(5, orderHandler.getImpliedPrices());
         }
         case STRIKE_COLUMN:
         {
            // Only options have a strike here, taken as their settlement price.
            if (!(tr instanceof Option))
            {
               return "-";
            }

            return ((Option) tr).getSettlementPrice();
         }

         case SIDE_COLUMN:
         {
            // Stays null when the row has no leg or the leg has no side.
            String side = null;
            if (strategyLeg != null)
            {
               if (strategyLeg.getSide() != null)
               {
                  side = strategyLeg.getSide().toString();
               }
            }
            return side;
         }
         case RATIO_COLUMN:
         {
            if (strategyLeg != null)
            {
               // check for 'delta hedge' on futures in volatility mode
               if (isFutureLegInVolatility(strategyLeg))
               {
                  // Future legs in volatility mode show no ratio; their Price and Delta columns
                  // are used instead.
                  return "-";
               }

               return strategyLeg.getQuantity();
            }
            return "-";
         }
         case PRICE_COLUMN:
         {
            if (isFutureLegInVolatility(strategyLeg))
            {
               // The stored description text is parsed into a Price using the tradable's status,
               // the reverse of the English-locale formatting in setValueAt.
               return getTradableAt(row).getStatus().parsePrice(strategyLeg.getDescription());
            }
            return "-";
         }
         case DELTA_COLUMN:
         {
            if (isFutureLegInVolatility(strategyLeg))
            {
               // A negative offset returns null; an offset of 25 returns 25.
               return (strategyLeg.getOffset() >= 0) ? strategyLeg.getOffset() : null;
            }
            return "-";
         }
      }
      return null;
   }

   @Override
   public boolean isEditableCell(int row, int col)
   {
      // Reports every cell as editable; the per-leg decision is made in isCellEditable.
      return true;
   }

   /**
    * A cell is editable only where the row has a leg. Side is editable when the leg allows either
    * side, and Ratio when the leg is enabled. Price and Delta are editable only for future legs in
    * volatility mode, and the market-data columns never are.
    */
   @Override
   public boolean isCellEditable(int rowIndex, int columnIndex)
   {
      StrategyLeg strategyLeg = null;
      boolean cellEditable = false;

      if (strategy != null)
      {
         List<StrategyLeg> legs = strategy.getLegs();
         if (legs != null && !legs.isEmpty() && rowIndex < legs.size())
         {
            strategyLeg = legs.get(rowIndex);
         }
      }

      if (strategyLeg != null)
      {
         switch (columnIndex)
         {
            case SIDE_COLUMN:
            {
               cellEditable = strategyLeg.isEitherSide();
               break;
            }
            case RATIO_COLUMN:
            {
               cellEditable = strategyLeg.isEnabled();
               break;
            }
            case PRICE_COLUMN:
            case DELTA_COLUMN:
            {
               cellEditable = isFutureLegInVolatility(strategyLeg);
               break;
            }
         }
      }

      return cellEditable;
   }

   @Override
   public void loadState(Preferences prefs) throws BackingStoreException
   {
      super.loadState(prefs);
      // Restored contracts are appended to whatever the list already holds.
      DefaultListModel listModel = (DefaultListModel) getListModel();

      if (listModel != null)
      {
         Tradable tradable;
         String exchangeCode;
         ExchangeList exchangeList = SessionContext.getSessionContext().getSession().getDataSource();

         // Reads exactly CONTRACT_COUNT keys starting at 0, so keys left above that count by an
         // earlier, longer save are ignored. Empty codes, and codes the session's data source
         // cannot resolve, are skipped. A count of 3 with one unknown code therefore restores 2
         // rows.
         for (int i = 0; i < prefs.getInt(CONTRACT_COUNT, 0); i++)
         {
            exchangeCode = prefs.get(CONTRACT + i, "");
            if (exchangeCode != null && !exchangeCode.isEmpty())
            {
               tradable = exchangeList.getTradable(exchangeCode);

               if (tradable != null)
               {
                  listModel.addElement(tradable);
               }
            }
         }
      }
   }

   @Override
   public void saveState(Preferences prefs) throws BackingStoreException
   {
      super.saveState(prefs);

      // The count is written with the codes: two rows give ContractCount=2, ContractCode_0 and
      // ContractCode_1, and keys from an earlier save with more rows stay in place.
      prefs.putInt(CONTRACT_COUNT, getRowCount());

      for (int i = 0; i < getRowCount(); i++)
      {
         prefs.put(CONTRACT + i, getTradableAt(i).getExchangeCode());
      }
   }

   /**
    * Use this to populate Strategy into Table Model.
    * 
    * @param strategy
    */
   public void setStrategy(Strategy2 strategy)
   {
      // Volatility mode is recomputed before listeners are told to refresh, so repainted cells
      // already use the new mode.
      this.strategy = strategy;
      updateVolatilityMode();

      fireTableDataChanged();
   }

   @Override
   public void setValueAt(Object aValue, int rowIndex, int columnIndex)
   {
      // Edits are dropped when there is no strategy or it has no legs; the row index is used
      // directly as the leg index.
      if (strategy != null)
      {
         List<StrategyLeg> legs = strategy.getLegs();
         if (legs != null && !legs.isEmpty())
         {
            StrategyLeg strategyLeg = legs.get(rowIndex);

            if (strategyLeg != null)
            {
               if (columnIndex == SIDE_COLUMN)
               {
                  // Anything other than Side.SELL, including null, is stored as BUY.
                  Side value = (Side) aValue;
                  if (value != null && value == Side.SELL)
                  {
                     strategyLeg.setSide(TradeSide.SELL);
                  }
                  else
                  {
                     strategyLeg.setSide(TradeSide.BUY);
                  }
               }
               else if (columnIndex == RATIO_COLUMN)
               {
                  // The cast requires an Integer value and fails with ClassCastException for any
                  // other type.
                  strategyLeg.setQuantity((Integer) aValue);
               }
               else if (columnIndex == PRICE_COLUMN)
               {
                  if (aValue == null)
                  {
                     strategyLeg.setDescription((String) null);
                  }
                  else
                  {
                     // Stored as text formatted in Locale.ENGLISH, which getValueAt parses back
                     // for display; a null value clears it.
                     strategyLeg.setDescription((((Price) aValue).format(Locale.ENGLISH)));
                  }
               }
               else if (columnIndex == DELTA_COLUMN)
               {
                  // Non-Integer values, including null, leave the offset unchanged.
                  if (aValue instanceof Integer)
                  {
                     strategyLeg.setOffset((Integer) aValue);
                  }
               }
            }
         }
      }
   }

   /**
    * @return list of contracts in table order
    */
   public List<LegContract> getContracts()
   {
      // The session's strategy manager acts as the PriceCalculator; each list element becomes a
      // LegContract in row order, and an empty list gives an empty result.
      ListModel contracts = getListModel();
      PriceCalculator priceCalculator = SessionContext.getSessionContext().getSession().getStrategyManager();
      List<LegContract> legs = new ArrayList<LegContract>();

      for (int i = 0; i < contracts.getSize(); i++)
      {
         legs.add(priceCalculator.getLegContract((Tradable) contracts.getElementAt(i)));
      }
      return legs;
   }

   private void updateVolatilityMode()
   {
      // False when there is no strategy.
      volatilityMode = strategy != null ? strategy.getType() == StrategyType.VOLATILITY : false;
   }

   private boolean isVolatilityMode()
   {
      return volatilityMode;
   }

   /**
    * @return true if the leg is a future leg in volatility mode
    */
   private boolean isFutureLegInVolatility(StrategyLeg strategyLeg)
   {
      boolean isVolFuture = false;
      // A null leg, or any leg outside volatility mode, gives false.
      if (strategyLeg != null && isVolatilityMode())
      {
         isVolFuture = strategyLeg.getLegType() == LegType2.FUTURE;
      }
      return isVolFuture;
   }

}
