/*
 * Kinds of session events, paired with names in EventData routing keys.
 */
package com.peltalor.api;

public enum EventType
{
  LOGON_SUCCESS,
  LOGON_FAIL,

  ORDER_INFO,
  USER_ORDER_INFO,

  POSITION_UPDATE,
  POSITION_DELETE,
  FILL,
  USER_FILL,

  DOWNLOAD_COMPLETE
}
