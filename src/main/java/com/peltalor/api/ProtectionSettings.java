/*
 * Holds order protection settings: profit and loss lock-in amounts with enable flags, an order
 * type id and a stop-limit delta. A static default instance seeds each new object through
 * copyFrom, and values are saved to and loaded from a Preferences node under the property-name
 * constants. Setters fire PropertyChangeEvents through a lazily created PropertyChangeSupport,
 * which dispose drops along with its listeners. getOrderTypes keeps, in a fixed order, those of a
 * fixed list of order type ids that an Exchange can resolve.
 */
package com.peltalor.api;

import com.peltalor.util.Disposable;
import com.peltalor.util.PreferencesStateful;
import com.peltalor.util.PropertyChangeSource;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class ProtectionSettings implements PreferencesStateful, PropertyChangeSource, Disposable
{
  public static final String COPYRIGHT = "Copyright (c) Example Software Corp 2000-2005";

  /**
   * Created on first use by getChangeSupport and set back to null by dispose, so a listener added
   * after dispose lands in a new support.
   */
  private PropertyChangeSupport changeSupport;

  private int profitLockin;
  private int lossLockin;

  private boolean lossLockinEnabled;
  private boolean profitLockinEnabled;

  private int stopLimitDelta;
  /**
   * Has no setter; only setDefaults, copyFrom and loadState change it.
   */
  private int orderType;

  public static final String PROFIT_LOCKIN_PROPERTY = "profit_lockin";
  public static final String LOSS_LOCKIN_PROPERTY = "loss_lockin";

  public static final String PROFIT_LOCKIN_ENABLED_PROPERTY = "profit_lockin_enabled";
  public static final String LOSS_LOCKIN_ENABLED_PROPERTY = "loss_lockin_enabled";

  public static final String STOP_LIMIT_DELTA_PROPERTY = "stop_limit_delta";
  public static final String ORDER_TYPE_PROPERTY = "orderType";

  /**
   * Built during class initialisation, while this field is still null, so its constructor falls
   * through to setDefaults; later no-arg constructions copy it. Since getDefault returns this same
   * instance, setter changes to it reach every object made afterwards.
   */
  private static ProtectionSettings defaultProtectionSpecification = new ProtectionSettings();


  /**
   * Constructor for ProtectionSettings
   */
  public ProtectionSettings()
  {
		if (defaultProtectionSpecification != null)
			this.copyFrom(defaultProtectionSpecification);
		else
    	setDefaults();
  }

  /**
   * Copy constructor. Will create a standalone object based on the param given
   * @param other the protection settings we wish to copy
   */
  public ProtectionSettings(ProtectionSettings other)
  {
    // Copies field values only; the new object starts without change support, so no listeners
    // carry over.
    this.copyFrom(other);
  }

  /**
   * Assigns fields directly, so no change events fire.
   */
  public void setDefaults()
  {
    profitLockin = 5;
    lossLockin = 5;


    orderType = 27;
    profitLockinEnabled = true;
    lossLockinEnabled = true;

    stopLimitDelta = 0;
  }

  /**
   * Copies every stored field directly without firing events, so this object's listeners are not
   * told of the change.
   */
  public void copyFrom(ProtectionSettings other)
  {
    profitLockin = other.profitLockin;
    lossLockin = other.lossLockin;

    orderType = other.orderType;
    profitLockinEnabled = other.profitLockinEnabled;
    lossLockinEnabled = other.lossLockinEnabled;

    this.stopLimitDelta = other.stopLimitDelta;
  }

  public int getProfitLockin()
  {
    return profitLockin;
  }

  public int getLossLockin()
  {
    return lossLockin;
  }

  public boolean isLossLockinEnabled()
  {
    return lossLockinEnabled;
  }

  public boolean isProfitLockinEnabled()
  {
    return profitLockinEnabled;
  }

  public int getStopLimitDelta()
  {
    return stopLimitDelta;
  }

  public int getOrderType()
  {
    return orderType;
  }

  public void setProfitLockin(int profitLockin)
  {
    int oldProfitLockin = this.profitLockin;
    this.profitLockin = profitLockin;

    // PropertyChangeSupport skips notification when old and new values are equal, so setting the
    // same value is silent.
    this.getChangeSupport().firePropertyChange(PROFIT_LOCKIN_PROPERTY, oldProfitLockin, profitLockin);
  }

  public void setLossLockin(int lossLockin)
  {
    int oldLossLockin = this.lossLockin;
    this.lossLockin = lossLockin;

    this.getChangeSupport().firePropertyChange(LOSS_LOCKIN_PROPERTY, oldLossLockin, lossLockin);
  }

  public void setLossLockinEnabled(boolean lossLockinEnabled)
  {
    boolean oldLossLockinEnabled = this.lossLockinEnabled;
    this.lossLockinEnabled = lossLockinEnabled;

    this.getChangeSupport().firePropertyChange(LOSS_LOCKIN_ENABLED_PROPERTY, oldLossLockinEnabled, this.lossLockinEnabled);
  }

  public void setProfitLockinEnabled(boolean profitLockinEnabled)
  {
    boolean oldProfitLockinEnabled = this.profitLockinEnabled;
    this.profitLockinEnabled = profitLockinEnabled;

    this.getChangeSupport().firePropertyChange(PROFIT_LOCKIN_ENABLED_PROPERTY, oldProfitLockinEnabled, this.profitLockinEnabled);
  }

  public void setStopLimitDelta(int stopLimitDelta)
  {
    int oldStopLimitDelta = this.stopLimitDelta;
    this.stopLimitDelta = stopLimitDelta;

    this.getChangeSupport().firePropertyChange(STOP_LIMIT_DELTA_PROPERTY, oldStopLimitDelta, stopLimitDelta);
  }

  public void saveState(Preferences node) throws BackingStoreException
  {
    node.putInt(PROFIT_LOCKIN_PROPERTY, profitLockin);
    node.putInt(LOSS_LOCKIN_PROPERTY, lossLockin);

    node.putInt(ORDER_TYPE_PROPERTY, orderType);
    node.putBoolean(PROFIT_LOCKIN_ENABLED_PROPERTY, profitLockinEnabled);
    node.putBoolean(LOSS_LOCKIN_ENABLED_PROPERTY, lossLockinEnabled);

    node.putInt(STOP_LIMIT_DELTA_PROPERTY, stopLimitDelta);
  }

  /**
   * Reads each key back, falling back to the values setDefaults uses when a key is missing; fields
   * are assigned directly, so no change events fire.
   */
  public void loadState(Preferences node) throws BackingStoreException
  {
    this.profitLockin = node.getInt(PROFIT_LOCKIN_PROPERTY, 5);
    this.lossLockin = node.getInt(LOSS_LOCKIN_PROPERTY, 5);

    this.orderType = node.getInt(ORDER_TYPE_PROPERTY, 27);
    this.profitLockinEnabled = node.getBoolean(PROFIT_LOCKIN_ENABLED_PROPERTY, true);
    this.lossLockinEnabled = node.getBoolean(LOSS_LOCKIN_ENABLED_PROPERTY, true);

    this.stopLimitDelta = node.getInt(STOP_LIMIT_DELTA_PROPERTY, 0);
  }

  // Property listeners.

  public void addPropertyChangeListener(PropertyChangeListener l)
  {
    this.getChangeSupport().addPropertyChangeListener(l);
  }

  public void addPropertyChangeListener(String propertyName, PropertyChangeListener l)
  {
    this.getChangeSupport().addPropertyChangeListener(propertyName, l);
  }

  public void removePropertyChangeListener(PropertyChangeListener l)
  {
    this.getChangeSupport().removePropertyChangeListener(l);
  }

  public void removePropertyChangeListener(String propertyName, PropertyChangeListener l)
  {
    this.getChangeSupport().removePropertyChangeListener(propertyName, l);
  }

  /**
   * Adds the exchange's OrderType for the id only when the exchange returns one, so unresolved ids
   * are skipped.
   */
  private static void addOrderType(int orderType, Exchange exchange, ArrayList<OrderType> orderTypes)
  {
    OrderType type = exchange.getOrderType(orderType);
    if (type != null)
      orderTypes.add(type);
  }

  /**
   * The result keeps the order of the calls below; for example an exchange that resolves only ids
   * 7 and 28 yields those two, in that order.
   */
  public static List<OrderType> getOrderTypes(Exchange exchange)
  {
    ArrayList<OrderType> orderTypes = new ArrayList<OrderType>();

    // Order type ids offered for protection, if the exchange supports them
    addOrderType(27, exchange, orderTypes);
    addOrderType(10006, exchange, orderTypes);
    addOrderType(7, exchange, orderTypes);
    addOrderType(28, exchange, orderTypes);

    return orderTypes;
  }

  private PropertyChangeSupport getChangeSupport()
  {
    if (changeSupport == null)
      changeSupport = new PropertyChangeSupport(this);
    return changeSupport;
  }

  public void dispose()
  {
    if (changeSupport != null)
    {
      // Works on a copied listener array, so removing listeners does not disturb the loop.
      PropertyChangeListener[] listeners = changeSupport.getPropertyChangeListeners();
      for (PropertyChangeListener thisListener: listeners)
        removePropertyChangeListener(thisListener);
      changeSupport = null;
    }
  }

  public ProtectionSettings copy()
  {
    return new ProtectionSettings(this);
  }

  /**
   * Returns a new object from the copy constructor instead of calling Object.clone.
   */
  public Object clone() throws CloneNotSupportedException
  {
    return this.copy();
  }


  /**
   * Always compares both flags and the order type, but each lock-in amount only when its flag is
   * enabled, and the delta only for order type ids 16, 7 and 28. For example, two objects with
   * profit lock-in disabled and amounts 5 and 9 compare equal.
   */
  public boolean equals(Object anOtherOne)
  {
    if (anOtherOne instanceof ProtectionSettings)
    {
      ProtectionSettings that = (ProtectionSettings)anOtherOne;
      if (this.lossLockinEnabled != that.lossLockinEnabled)
      {
        return false;
      }
      if (this.profitLockinEnabled != that.profitLockinEnabled)
      {
        return false;
      }
      if (this.profitLockinEnabled)
      {
        if (this.profitLockin != that.profitLockin)
        {
          return false;
        }
      }
      if (this.lossLockinEnabled)
      {
      if (this.lossLockin != that.lossLockin)
      {
        return false;
      }
      }
      if (this.orderType != that.orderType)
      {
        return false;
      }
      // The stop limit delta only matters for these order types
      if (this.orderType == 16 || this.orderType == 7 || this.orderType == 28)
      {
        if (this.stopLimitDelta != that.stopLimitDelta)
        {
          return false;
        }
      }

      return true;
    }
    return false;
  }

	/**
	 * Returns the shared instance itself, not a copy.
	 */
	public static ProtectionSettings getDefault()
	{
		return defaultProtectionSpecification;
	}
}
