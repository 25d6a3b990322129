/*
 * Holds what is needed to place an order: side, one or two tradables, order type, account, prices,
 * lots and open/close, plus routing, inactive, held and linked-spec settings. Each constructor
 * passes account, prices, lots and open/close (and sometimes off-market ticks and reference) to
 * the OrderAmendment superclass, then fills its own fields, and the shorter overloads chain to the
 * longer ones with null defaults. isValid checks the stored values against the counts the
 * OrderType says it needs. getOpposingOrderSpecification clones the spec and flips its side.
 */
package com.peltalor.api;

import java.util.Date;

import org.apache.log4j.Logger;

/**
 The OrderSpecification object should contain enough information
 to allow the client to place an order.
 */

public class OrderSpecification extends OrderAmendment implements Cloneable
{
  /**
   * Free-form route string; neither isValid nor toString consults it, so a spec is valid whether
   * or not a route is set.
   */
  private String orderRoute;

  /**
   * Stays null unless setEnforcedOrderId is called; no constructor sets it.
   */
  private String enforcedOrderId = null;
  private static final Logger logger = Logger.getLogger(OrderSpecification.class);

  public String getOrderRoute() {
    return orderRoute;
  }

  public void setOrderRoute(String orderRouteIn) {
    this.orderRoute = orderRouteIn;
  }

  /**
   * Stored separately from the TraderAccount given to the constructors; nothing here keeps the two
   * in step.
   */
  private String accountCode;

  public String getAccountCode() {
    return accountCode;
  }

  public void setAccountCode(String accountCode) {
    this.accountCode = accountCode;
  }

  /** Constructor.
   */
  public OrderSpecification(
    Side buySell,
    Tradable tradable,
    TraderAccount account,
    OrderType orderType,
    Price price1,
    Price price2,
    int lots,
    boolean inactive,
    int openClose,
    Date Gtd,
    String reference,
    Price offMarketTicks) {
    // Reference and off-market ticks go straight to the superclass constructor here, whereas the
    // array and two-tradable constructors set the reference afterwards through setReference.
    super(account, price1, price2, lots, openClose, offMarketTicks, reference);
    this.buySell = buySell;
    this.tradable = tradable;
    this.orderType = orderType;
    this.inactive = inactive;
    this.gtd = Gtd;
  }

  /** Constructor.
   */
  public OrderSpecification(
    Side buySell,
    Tradable tradable,
    TraderAccount account,
    OrderType orderType,
    Price price1,
    Price price2,
    int lots,
    boolean inactive,
    int openClose,
    Date Gtd,
    String reference) {
    // Same as the full constructor with no off-market ticks.
    this(buySell, tradable, account, orderType, price1, price2, lots, inactive, openClose, Gtd, reference, null);
  }

  /** Constructor to use an array of prices e.g. if all prices not set for an order child.
   */
  public OrderSpecification(
    Side buySell,
    Tradable tradable,
    TraderAccount account,
    OrderType orderType,
    Price prices[],
    int lots,
    boolean inactive,
    int openClose,
    Date Gtd,
    String reference) {
    // The prices array may be shorter than three, and missing slots become null. For example, a
    // one-element array gives (p0, null, null), and an empty array gives three nulls. Elements
    // past the third are ignored, and a null array throws on prices.length.
    super(
      account,
      prices.length >= 1 ? prices[0] : null,
      prices.length >= 2 ? prices[1] : null,
      prices.length >= 3 ? prices[2] : null,
      lots,
      openClose);
    this.buySell = buySell;
    this.tradable = tradable;
    this.orderType = orderType;
    this.inactive = inactive;
    this.gtd = Gtd;
    // The superclass overload used above takes no reference, so it is set here once the superclass
    // is built.
    setReference(reference);
  }

  /** Constructor to use an array of prices e.g. if all prices not set for an order child.
   */
  public OrderSpecification(
    Side buySell,
    Tradable tradable,
    TraderAccount account,
    OrderType orderType,
    Price prices[],
    int lots,
    boolean inactive,
    int openClose,
    Date Gtd) {
    // Chains with a null reference.
    this(buySell, tradable, account, orderType, prices, lots, inactive, openClose, Gtd, null);
  }

  /** Constructor.  */
  public OrderSpecification(
    Side buySell,
    Tradable tradable1,
    Tradable tradable2,
    TraderAccount account,
    OrderType orderType,
    Price price1,
    Price price2,
    int lots,
    boolean inactive,
    int openClose,
    String reference)
  {
    // No GTD date is taken by this constructor, so gtd stays null for two-tradable specs built
    // here.
    super(account, price1, price2, lots, openClose);
    this.buySell = buySell;
    this.tradable = tradable1;
    // The second tradable is only demanded by isValid when the order type needs more than one
    // tradable.
    this.additionalTradable = tradable2;
    this.orderType = orderType;
    this.inactive = inactive;
    setReference(reference);
  }

  /** Constructor.  */
  public OrderSpecification(
    Side buySell,
    Tradable tradable1,
    Tradable tradable2,
    TraderAccount account,
    OrderType orderType,
    Price price1,
    Price price2,
    int lots,
    boolean inactive,
    int openClose)
  {
    // Chains with a null reference.
    this(buySell, tradable1, tradable2, account, orderType, price1, price2, lots, inactive, openClose, null);
  }


  /**
   * Returns the BuySell type for the order specification
   */
  public Side getBuySell()
  {
    return buySell;
  }

  /**
   * The same as getBuySell.
   */
  public Side getSide() {
    return getBuySell();
  }

  /**
   * @return returns the order tradable.
   */
  public Tradable getTradable()
  {
    return tradable;
  }

  /**
    Returns an additional tradable, if any, associated
    with this order; if no second tradable is required
    for this order then null is returned.  The null value
    does not indicate an error.
    */
  public Tradable getAdditionalTradable()
  {
    return additionalTradable;
  }

  /**
    Returns the order type of this new order specification.
    @see com.peltalor.api.OrderType
    */
  public OrderType getOrderType()
  {
    return orderType;
  }

  /**
    Will return true if the specification is of a inactive type.
    */
  public boolean isInactive()
  {
    return inactive;
  }

    /**
     * Only flips the flag; inactiveType is kept separately and is not changed here.
     */
    public void setInactive(boolean b) {
        inactive = b;
    }

    public boolean isHeld() {
      return held;
    }
    public void setHeld(boolean held) {
        this.held = held;
    }

    public boolean isSplitVolume() {
      return splitVolume;
    }
    public void setSplitVolume(boolean b) {
    splitVolume = b;
    }

    public InactiveType getInactiveType() {
      return inactiveType;
    }
    public void setInactiveType(InactiveType inactiveType) {
      this.inactiveType = inactiveType;
    }

    public boolean isDirty() {
      return dirty;
    }
    public void setDirty(boolean dirty) {
      this.dirty = dirty;
    }

    public void setAssetAllocationInfo(AssetAllocationInfo info) {
        assetAllocationInfo = info;
    }

    public AssetAllocationInfo getAssetAllocationInfo() {
        return assetAllocationInfo;
}

  public String toString()
  {
    // Needs non-null tradable, buySell and trader account, or building the string throws
    // NullPointerException; only a null order type is handled, shown as "-".
    return "ORDER SPECIFICATION: tradable = " + this.tradable.getFullDisplayName() +
    "\nOrder type = " + (orderType != null ? orderType.getOrderType() : "-") +
    ", " + buySell.toString() + ", inactive = " + inactive + "\nAccount = " +this.getTraderAccount().getFullDisplayName() +
  "\nPrice1 = " + this.getPrice() + ", price2 = " + this.getPrice2() + "\nLots = " + this.getLots();
  }

  public Date getGtd() {
      return gtd;
  }

    /**
     * Checks that the order type, the prices and lots it requires and the tradables are present.
     */
    public boolean isValid()
    {
        // Checked first because every later check reads counts from orderType and would throw on
        // null.
        if (getOrderType() == null)
            return false;

        // Prices are checked against the type's required count. A type needing two prices fails if
        // either is null, while a type needing none passes even with both prices null.
        if (getPrice() == null && orderType.getNumPricesReqd() > 0)
            return false;

        if (getPrice2() == null && orderType.getNumPricesReqd() > 1)
            return false;

        if (tradable == null)
            return false;

        // Zero lots fail only when the type requires a volume; negative lots are not checked here.
        if (getLots() == 0 && orderType.getNumVolumesReqd() > 0)
            return false;

        // For a type needing two tradables, a spec built with a single-tradable constructor leaves
        // additionalTradable null and fails here.
        if (additionalTradable == null && orderType.getNumbOfTradablesReqd() > 1)
            return false;

        return true;
    }

  public OrderSpecification getOpposingOrderSpecification() {
    try {
      // Object.clone is a shallow copy, so the opposing spec shares tradable, account, prices and
      // the linked OCO spec with this one.
      OrderSpecification orderSpec = (OrderSpecification) this.clone();
      // Any side other than BUY, including null, becomes BUY in the copy.
      orderSpec.buySell = getBuySell() == Side.BUY ? Side.SELL : Side.BUY;
      return orderSpec;
    } catch (CloneNotSupportedException ex) {
      // Returns null on failure, so callers must check the result before use.
      logger.error("Error cloning order specification. " + toString(), ex);
      return null;
    }
  }

  public OrderSpecification getOcoOppOrderSpecification() {
    return ocoOppOrderSpecification;
  }

  public void setOcoOppOrderSpecification(
      OrderSpecification ocoOppOrderSpecification) {
    // Only this spec's link is set; the other spec does not get a link back.
    this.ocoOppOrderSpecification = ocoOppOrderSpecification;
  }

  public void setEnforcedOrderId(String enforcedOrderId) {
    this.enforcedOrderId = enforcedOrderId;
  }

  public String getEnforcedOrderId() {
    return enforcedOrderId;
  }

  public void setExternallyPlaced(boolean externallyPlaced) {
    this.externallyPlaced = externallyPlaced;
  }
  public boolean isExternallyPlaced() {
    return externallyPlaced;
  }

  public boolean isPrincipalLegOrder() {
    return principalLegOrder;
  }

  public void setPrincipalLegOrder(boolean arg) {
    principalLegOrder = arg;
  }

    /** The type of instrument allowed to be traded. */
    private Tradable tradable;
    private Tradable additionalTradable;
    private OrderType orderType;
    private boolean inactive;
    private boolean held;
    private boolean splitVolume;
    private boolean dirty;
    /**
     * Defaults to LOCAL_INACTIVE even when inactive is false; the two are set independently.
     */
    private InactiveType inactiveType = InactiveType.LOCAL_INACTIVE;
    private AssetAllocationInfo assetAllocationInfo;
    private Side buySell;
    private OrderSpecification ocoOppOrderSpecification;
    private boolean externallyPlaced;
    private boolean principalLegOrder = false;

    public static final String EXCHANGE_FIELDS = "exchangeFields";
    public static final String BACK_OFFICE_ID = "backOfficeID";
    public static final String BADGE_NUMBER = "badgeNumber";
    public static final String BIG_REF_NUMBER = "bigRefNumber";
}
