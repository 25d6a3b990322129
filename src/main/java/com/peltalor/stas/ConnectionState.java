/*
 * The four states a connection can be in: closed, connecting, connected, or failed with an error.
 */
package com.peltalor.stas;

public enum ConnectionState {
  CLOSED, CONNECTING, CONNECTED, ERROR
}
