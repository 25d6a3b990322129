package com.peltalor.tools.ws.services.dataobjects;

/**
 * The name and simple type name of one field of a data object.
 */
public class MetaData
{
  public String name;
  public String type;

  /**
   * Both values are stored as given, with no null checks.
   */
  public MetaData(String name, String type)
  {
    this.name = name;
    this.type = type;
  }
}
