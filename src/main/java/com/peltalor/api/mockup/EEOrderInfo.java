/*
 * Builds a simulated market order from an order specification, and lets the mock market change
 * that order afterwards. The constructor copies lots, account, price, good-till date, reference
 * and user from the spec, sets every timestamp to one current time, and numbers the order from a
 * shared counter. Iceberg specs are wrapped in an inner adapter that reads clip sizes from the
 * spec whenever asked. The setters overwrite fields without validation.
 */
package com.peltalor.api.mockup;

import com.peltalor.api.IcebergAttributes;
import com.peltalor.api.IcebergOrderSpecification;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Price;

import java.util.Calendar;
import java.util.Date;

/**
 * EEOrderInfo represents an Order in the market.
 */
class EEOrderInfo extends OrderInfo {
  /**
   * Shared by every instance and incremented before use, so the first order built gets sequence 1.
   */
  static int maxIndex = 0;
  private IcebergAttributes icebergAttributes;

  private class EEIcebergAttributes implements IcebergAttributes {
    IcebergOrderSpecification orderSpec;
    
    EEIcebergAttributes(IcebergOrderSpecification orderSpec) {
      this.orderSpec = orderSpec;
    }
    
    public boolean getIsFixedClipSize() {
      if (orderSpec.isRandom()) {
        return false;
      } else {
        return true;
      }
    }

    public int getFixedClipSize() {
      return orderSpec.getClipSize();
    }

    public int getMinimumRandomClipSize() {
      return orderSpec.getMinimumClipSize();
    }

    /**
     * Returns the spec's clip size, the same value the fixed clip size reports.
     */
    public int getMaximumRandomClipSize() {
      return orderSpec.getClipSize();
    }

    public boolean isLimitFAS() {
      return false;
    }
  }

  public EEOrderInfo(OrderSpecification spec) {
    this.filledLots = 0;
    this.lots = spec.getLots();
    this.traderAccount = spec.getTraderAccount();
    this.sequence = ++maxIndex;
    this.orderState = 3;
    this.price = spec.getPrice();
    // An enforced id from the spec wins; otherwise the id is "O" plus the sequence, so sequence 7
    // gives "O7".
    if (spec.getEnforcedOrderId() != null) {
      this.patsId = spec.getEnforcedOrderId();
    } else {
      this.patsId = "O" + this.sequence;
    }
    this.gtd = spec.getGtd();
    // The same Date object is stored in all four timestamp fields, so they always start equal.
    Date d = Calendar.getInstance().getTime();
    this.timeExchangeAck = d;
    this.timeExchangeReceived = d;
    this.timeHostReceived = d;
    this.timeSent = d;
    this.reference = spec.getReference();
    this.reason = "";
    this.user = spec.getUser();
    // For any other spec the iceberg attributes stay null, and the getter returns null.
    if (spec instanceof IcebergOrderSpecification) {
      this.setIcebergAttributes(new EEIcebergAttributes((IcebergOrderSpecification) spec));
    }

  }

  public void setState(int state) {
    this.orderState = state;
  }

  public void setPrice(Price price) {
    this.price = price;
  }

  public void setPrice2(Price price2) {
    this.price2 = price2;
  }

  public void setLots(int lots) {
    this.lots = lots;
  }

  public void setFilledLots(int filledLots) {
    this.filledLots = filledLots;
  }

  public void setReference(String reference) {
    this.reference = reference;
  }

  @Override
  public IcebergAttributes getIcebergAttributes() {
    return this.icebergAttributes;
  }

  public void setReason(String reason) {
    this.reason = reason;
  }

  public void setIcebergAttributes(IcebergAttributes icebergAttributes) {
    this.icebergAttributes = icebergAttributes;
  }
}
