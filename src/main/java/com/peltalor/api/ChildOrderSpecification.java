package com.peltalor.api;

import java.util.Date;

import org.apache.log4j.Logger;

/**
 * This class is used to endow an OrderSpecification with additional functionality: as an
 * AmendableOrder it hands its parent order on to the order placed from it.
 * 
 */
public class ChildOrderSpecification extends AmendableOrder {
	
  private static final Logger logger = Logger.getLogger(ChildOrderSpecification.class);
  
  /**
   * Constructor for ChildOrderSpecification
   * @param parentOrder the order this child order belongs to
   */
  public ChildOrderSpecification(Order parentOrder, Side side, Tradable tradable, 
      TraderAccount account, OrderType orderType, Price orderPrice, 
      Price ticksOffMarket, int lots, int openClose, Date gtd, String reference) {
    // A child order is always created with the false flag passed to the parent constructor,
    // whatever its parent holds.
    super(parentOrder, side, tradable, account, orderType, orderPrice, ticksOffMarket, lots, openClose, gtd, reference);
  }

  /**
   * set inactive this OrderSpecification.<br>
   * If null is passed as parameter then the order is set active<br>
   * Otherwise the order is set inactive with inactiveType=type<br>
   * @param type
   */
  public void setInactive(InactiveType type) {
  	// A null type marks the order active again and leaves the inactive type it had before
  	// unchanged.
  	if(type==null) {
  		setInactive(false);
  	} else {
  		setInactive(true);
  		setInactiveType(type);
  	}
  }
  /**
   * This method indicates if the order is managed or not
   * @return true if the order is managed
   */
  public boolean isManaged() {
  	return isManaged;
  }

  /**
   * This method sets whether the order is managed or not.
   * @param isManaged
   */
  public void setManaged(boolean isManaged) {
  	this.isManaged = isManaged;
  }

  /**
   * This method returns the parent order of this child order
   * @return
   */
  public Order getParentOrder() {
    return (getOrder());
  }

  // Managed Order Status
  private boolean isManaged = false;
}
