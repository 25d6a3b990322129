/*
 * Widget kinds for ticket parameters, each with a fixed highlighted flag: the volume, price, clip
 * and LME spinner kinds and ERROR are highlighted, the rest are not.
 */
package com.peltalor.tools.ticket;

/**
 * Dictates the type of widget displayed on the ticket
 */
public enum ParameterType {
  VOLUME_SPINNER(true),
  HIDDEN_VOLUME_SPINNER(true),
  PRICE_SPINNER(true),
  CLIP_SPINNER(true),
  MAX_CLIP_SPINNER(true),
  MIN_CLIP_SPINNER(true),
  LME_BACKWARDATION_CONTANGO(true),

  DATE(false),
  SPINNER_TIME(false),
  SPINNER_DATE(false),
  NUMBER(false),
  CLIP_COUNT(false),
  FREE_TEXT(false),
  SELECTION_WIDGET(false),
  ERROR(true);

  private boolean highlighted;

  private ParameterType(final boolean highlighted) {
    this.highlighted = highlighted;
  }

  public boolean isHighlighted() {
    return highlighted;
  }
}
