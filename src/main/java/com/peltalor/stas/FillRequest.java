/*
 * Message "3310", which stamps its "CTX" field with the current time when sent. writeBody puts the
 * payload given at construction into an order-entry message as its booking id, sets a batch count
 * of two, and appends this object to it with that count. addFill appends this object to a fill
 * with a count of zero.
 */
package com.peltalor.stas;

import java.io.IOException;

public class FillRequest extends AbstractStasObject {

  static public MessageType<FillRequest> MESSAGE_HANDLER = new ClassMessageHandler2<FillRequest>(FillRequest.class, null, "3310");
  private String payload;

  private static final int BATCHCOUNT = 2;

  public FillRequest() {
    super("3310");
  }

  public FillRequest(final String payload) {
    super("3310");
    this.payload = payload;
  }

  public void writeBody(final OrderEntryMessage in){
    in.setBookingId(payload);
    in.setBatchCount(BATCHCOUNT);
    appendTo(in,BATCHCOUNT);
  }

  public void addFill(final StasFill stasFill) {
    appendTo(stasFill, 0);
  }

  @Override
  public void sendTo(final MessageChannel messageChannel) throws IOException {
    setDateTimeStamp("CTX", new java.util.Date());
    super.sendTo(messageChannel);
  }

}
