package com.peltalor.api;

import com.peltalor.api.exchange.translator.IMaturityTranslator;
import com.peltalor.util.DisplayableObject;
import com.peltalor.util.PropertyChangeSource;

import java.util.List;

import javax.swing.ListModel;

/**
 * An interface that represents an exchange in a 'business sense'.
 * 
 */
public interface Exchange extends Comparable, DisplayableObject, Activable, PropertyChangeSource {

    /**
     * This is the static public string key that is used as a property in
     * the property change for the connectivity state of the exchange.
     */    
    public static final String CONNECTIVITY_STATE_PROPERTY = "connectivityStatus";
  
    //Wholesale order types
    public static final int WHOLESALE_LIFFE_BLOCK_TRADE = 1;
    /**
     * Wholesale order type codes, which run from 1 to 5.
     */
    public static final int WHOLESALE_LIFFE_BASIS_TRADE = 2;
    public static final int WHOLESALE_LIFFE_AGAINST_ACTUALS_TRADE = 3;
    public static final int WHOLESALE_CROSS_TRADE = 4;
    public static final int WHOLESALE_EFS_TRADE = 5;

    public static final String EXCHANGE_TSE = "TSE";

    public static final String EXCHANGE_PRISM = "PRISM";


    public enum ExchangeBehaviour {
      /**
       * Each behaviour carries its MIC or null; several share one MIC, such as CBOTA and ECBOT.
       */
      NORMAL(null), FX(null), IFX(null), LME("XLME"), CME("XCME"), TGE("XTKO"), TSE("XTKS"), ARCA("ARCX"), BTEC("BTEC"), CBOE(
                                                                                    "CBSF"), CBOT("FCBT"), CBOTA("XCBT"), EUREX(
                                                                                    "XEUR"), LIFFE("XLIF"), ME("XMOD"), MATIF(
                                                                                    "XMAT"), MEFF("XMEF"), MONEP("XMON"), NYBOT(
                                                                                    "XNYF"), NYMEX("XNYM"), SFE("XSFE"), SGX(
                                                                                    "XSES"), XETRA("XETR"), NQLX("XNQL"), IPE(
                                                                                    "XIPE"), ECBOT("XCBT"), TOCOM("XTKT"), AEX("XAEX"), OSE(
                                                                                    "XOSE"), MATBA("XMTB"), TIFFE("XTFF"), TOCOM1(
                                                                                    "XTKT"), HKFE("XHKF"), OMX("XCSE"), MEXDER(
                                                                                    "XEMD"), DGCX("DGCX"), EEX("XEEE"), CCX(
                                                                                    "XCCX"), CCFE("CCFE"), DME("DUMX"), USFE(
                                                                                    "XEUS"), ICE_WCE("XWCE"), BSE("XBOM"), NSE(
                                                                                    "NMCE"), ENXT_PAR("XMAT"),ENXT_BRU("XBRD"), ENXT_PAREQ("XMON"), PRISM(null),
                                                                                    TDEXPLUS("XTKS"), CTP("CTP");

        // The mic code for the exchange.
        private final String mic;
        
        private ExchangeBehaviour(String mic) {
          this.mic = mic;
        }
        
        public String getMIC() {
            return (mic);
        }
        
        /**
         * Returns the first constant in declaration order with this MIC, so for a shared MIC the
         * later constants are never found; null, an empty string or an unknown code give null.
         */
        public static ExchangeBehaviour getExchangeBehaviour(final String mic) 
        {
            ExchangeBehaviour result = null;
            if ((mic != null) && (mic.length() != 0)) {
              for (ExchangeBehaviour ex : values()) {
                  if ((ex.mic != null) && ex.mic.equals(mic)) {
                      result = ex;
                      break;
                  }
              }
            }
            return (result);
        }

  }

    public enum WholesaleOrderType {
        BLOCK, BASIS, AGAINST_ACTUAL, CROSSING, EFS, ASSET_ALLOCATION;
    }

  /**
   * @return the name of this exchange. This name is used to identify
   *         exchanges.
   */
  String getName();

  /** @return whether this exchange classifies its tradable w.r.t. commodities */
  boolean usesCommodities();

  /** @return a ListModel with the active commodities for this exchange */
  ListModel getCommodities();

  /**
   * Returns the commodities for this exchange. If includeInactive is false the
   * inactive commodities are filtered out.
   */
  ListModel getCommodities(final boolean includeInactive);

  /**
   * Returns a list of commodities for the given code.
   */
  List<Commodity> getCommoditiesForCode(final String code);

  /** @return a Commodity of given name */
  Commodity getCommodity(final String name);

  /**
   * @return the number of commodities for this exchange, when this exchange
   *         does not use commodities this number will be zero.
   */
  int getCommoditiesCount();

  /** @return a ListModel with the *unsorted* tradables added to this exchange */
  ListModel getTradables();

  /**
   * @return a List model with the ordertypes for this exchange sorted by the
   *         OrderType ids.
   */
  ListModel getOrderTypes();

  /** @return the OrderType with the given id */
  OrderType getOrderType(final int id);
  
  /**
   * Looks up an order type by its code rather than its id.
   */
  OrderType getOrderType(final String code);

  /** @return the number of orderTypes for this exchange */
  int getOrderTypesCount();

  /** @return the (actual) connectivity state of the exchange. */
  int getConnectivityStatus();

  /**
   * This adds a synthetic orderType that is only present on the client side.
   * The id used here is implicit.
   */
  void addSyntheticOrderType(final OrderType orderType);

  /**
   * This method returns what kind of behaviour is associated with this exchange
   * */
  ExchangeBehaviour getExchangeBehaviour();

  /**
   * @param category the strategy category
   * @param includeVariable whether variable strategies are included
   * @return IDs of the matching strategy types
   */
  int[] getStrategyByCategory(final Strategy.StrategyCategory category, boolean includeVariable);
  
  /**
   * Strategy type ids that can be built from the given tradables.
   */
  int[] getPossibleStrategies(List<Tradable> tradables);

  /**
   * Ids of the strategy types whose legs are variable.
   */
  int[] getStrategyVariableLegs(); 
  
    /**
     * ISO code of the exchange.
     */
    String getISOCode();
    /**
     * Extra fields that orders on this exchange may carry.
     */
    List<ExtraOrderField> getExtraOrderFields();

    /**
     * Fewest decimals to show for an average price.
     */
    int getMinimumNumberOfDecimalsForAveragePrice();
    
    /**
     * true subscribes to this exchange, false ends the subscription.
     */
    void subscribe(final boolean subscribe);

  /**
   * This method will return the maturity translator for the exchange, to 
   * translate maturities between client- and server-side.
   * 
   * @return IMaturityTranslator
   */
  IMaturityTranslator getMaturityTranslator();
}
