/*
 * Mock strategy tradable backed by a MEL specification. Names and legs are read from the
 * specification on each call, so later edits to it show through. It reports the MelExchange passed
 * in as its exchange, and reports itself inactive and compound.
 */
package com.peltalor.api.mockup;

import com.peltalor.api.Exchange;
import com.peltalor.api.MelLeg;
import com.peltalor.api.MelSpecification;
import com.peltalor.api.Tradable;

import java.util.ArrayList;

import javax.swing.ListModel;

public class MelStrategy extends EEStrategy
{
  MelSpecification spec;
  MelExchange exchange;

  public MelStrategy(MelSpecification spec,MelExchange exchange,EESession session)
  {
    super(spec.getName(),session);
    this.spec = spec;
    this.exchange = exchange;
  }

  @Override
  public String getShortDisplayName()
  {
    return spec.getName();
  }

  @Override
  public String getFullDisplayName()
  {
    // Prefixes the specification name, so a specification named X displays as MEL/X.
    return "MEL/" + spec.getName();
  }

  @Override
  public boolean isActive()
  {
    return false;
  }

  @Override
  public Exchange getExchange()
  {
    return exchange;
  }

  public MelSpecification getSpecification()
  {
    return spec;
  }

  @Override
  public int getStrategyType()
  {
    return 45;
  }

  @Override
  public int getSubObjectCount()
  {
    return spec.getNumberOfLegs();
  }

  @Override
  public ArrayList<Tradable> getSubObjects()
  {
    ListModel lm = spec.getLegs();
    // A new list is built on every call, in leg order, so callers may change it freely.
    ArrayList<Tradable> al = new ArrayList<Tradable>(lm.getSize());
    for (int t = 0; t < lm.getSize(); t++)
      al.add(((MelLeg) lm.getElementAt(t)).getTradable());
    return al;
  }

  @Override
  public boolean isCompound() {
    return true;
  }
}
