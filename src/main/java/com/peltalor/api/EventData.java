package com.peltalor.api;

/**
 * Type safe key class for mapping event values to listeners
 */
public final class EventData
{
  private static final String EMPTY = "";
  private String name;
  private EventType type;

  /**
   *
   * @param subType The name or delimited details of this event, case is ignored when comparing; null becomes empty
   * @param type The type of event
   */
  public EventData(final String subType, final EventType type)
  {
    // A null subtype becomes empty, so equals and hashCode never see a null name. The type must be
    // non-null, because both call methods on it.
    this.name = subType == null ? EMPTY : subType;
    this.type = type;
  }

  public EventType getType()
  {
    return type;
  }

  public String getName()
  {
    return name;
  }

  /** Equals is true if the type is the same and the name matches ignoring case. */
  public boolean equals(Object obj)
  {
    if (obj instanceof EventData)
    {
      EventData other = (EventData)obj;
      // Names are compared without regard to case, so "Fill" and "fill" match.
      return name.equalsIgnoreCase(other.name) && type.equals(other.type);
    }
    return false;
  }

  public int hashCode()
  {
    int prime = 31;
    return prime * ObjectKey.foldedHash(name) * (prime * type.hashCode());
  }
}
