/*
 * A generic message handler configured entirely by its constructor arguments: the object class to
 * build, the message id, and an optional field name whose value identifies the destination object.
 * Message classes such as LogonMessage each declare one of these as their static MESSAGE_HANDLER.
 * They pass it the same id that they give their own super constructor.
 */
package com.peltalor.stas;

public class ClassMessageHandler2<DEST extends StasObject> extends AbstractMessageHandler<DEST> {

  private Class<DEST> destinationClass;
  private String destinationIdTag;
  private String messageId;

  public ClassMessageHandler2(final Class<DEST> destinationClass, final String destinationIdTag, final String messageId){
    this.destinationClass=destinationClass;
    this.destinationIdTag=destinationIdTag;
    this.messageId=messageId;
  }



  @Override
  protected Class<DEST> getDestinationClass() {
    return destinationClass;
  }

  @Override
  public String getDestinationId(final StasMessage stasMessage) {
    // With no tag configured, as for BareMessage, the result is null and the message is not read.
    // Otherwise it is the value of that field, for example "Usr" for LogonMessage.
    if (destinationIdTag==null){
      return null;
    }
    return stasMessage.getField(destinationIdTag);
  }


  @Override
  public String getMessageId() {
    return messageId;
  }

}
