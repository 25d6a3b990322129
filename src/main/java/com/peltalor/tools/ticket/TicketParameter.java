package com.peltalor.tools.ticket;

/**
 * A parameter shown on the trade ticket.
 */
public abstract class TicketParameter {

  /**
   * the widget type
   */
  private ParameterType type;
  /**
   * the name of the parameter
   */
  protected String name;
  /**
   * the tab order
   */
  private int tabOrder;
  /**
   * the index for parameters that can be used multiple times
   */
  private int index;
  /**
   * is the parameter to be stopped on when working through tabs
   */
  private boolean tabStop;
  /**
   * can the parameter be altered on the ticket
   */
  protected boolean canBeAltered;

  /** create a TicketParameter with index 0 */
  public TicketParameter(final String name, final ParameterType type) {
    // Index 0 is used for parameters that appear only once.
    this(name, type, 0);
  }

  public TicketParameter(final String name, final ParameterType type, final int index) {
    this.name = name;
    this.type = type;
    this.index = index;
    this.tabStop = false;
  }

  /** set the tab order */
  void setTabOrder(final int tbo) {
    // Any call makes the parameter a tab stop; until then it is skipped during tabbing.
    tabStop = true;
    this.tabOrder = tbo;
  }

  /** @return the type */
  public ParameterType getType() {
    return type;
  }

  /** @return the name */
  public String getName() {
    return name;
  }

  public int getTabOrder() {
    return tabOrder;
  }

  public boolean isTabStop() {
    return tabStop;
  }

  /**
   * can the parameter be altered on the ticket
   */
  public boolean canBeAltered() {
    return this.canBeAltered;
  }

  /** @return the index */
  public int getIndex() {
    return index;
  }

  public abstract void update(final TradeTicketModel model);

  @Override
  public boolean equals(final Object obj) {
    if (obj instanceof TicketParameter) {
      final TicketParameter other = (TicketParameter) obj;
      return (other.type == this.type && other.name.equals(this.name) && other.index == this.index);
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Built from the same three fields as equals, so equal parameters share a hash.
    return this.type.hashCode() + this.name.hashCode() + index;
  }

}
