package com.peltalor.api.japi;

import com.peltalor.stas.ObjectListener;
import com.peltalor.stas.StasConnection;
import com.peltalor.stas.TextMessage;
import com.peltalor.stas.UserStatusMessage;
import com.peltalor.util.Message;

/**
 * A message that is posted as an alert to be acknowledged
 */
public class JUserMessage extends Message {

  /** normal message */

  public static final int TYPE_NORMAL = 0;

  /** user message */

  public static final int TYPE_ALERT = 1;

  /** no popup only in journal */

  public static final int TYPE_ALERT_NO_POPUP = 2;

  /** the type of message */

  private int type;

  /**
   * Constructs a new instance of the message
   * @param userMessageType one of the TYPE_ constants
   * @param messageSubtype text describing the kind of message
   * @param textKey the text of the alert
   */

  public JUserMessage(int userMessageType, String messageSubtype, String textKey) {
    super(messageSeverity(userMessageType), messageSubtype, null, textKey);
    // Journal-only alerts start out acknowledged, so they never wait for the user.
    if (userMessageType == TYPE_ALERT_NO_POPUP) {
      setAcknowledged(true);
    }
    this.type = userMessageType;
  }

  private static Message.MessageSeverity messageSeverity(int userMessageType) {
    // Every type other than the two alert types, unknown values included, maps to INFO.
    if (userMessageType != TYPE_ALERT && userMessageType != TYPE_ALERT_NO_POPUP) {
      return Message.MessageSeverity.INFO;
    }
    return Message.MessageSeverity.ALERT;
  }

  /**
   * Adds an update listener onto the session to wait for user messages
   * @param session the session to add to
   */
  public static void registerListeners(JSession session) {
    session.addEventHandler(new MessageUpdater(session));
  }

  private static class MessageUpdater
    implements Lifecycle, ObjectListener<TextMessage> {

    JSession session;

    public MessageUpdater(JSession session) {
      this.session = session;
    }

    @Override
    public void newObject(TextMessage object, StasConnection connection) {
      if (connection != getConnection()) {
        return;
      }
      // Every text message becomes a popup alert.
      final JUserMessage message =
        new JUserMessage(TYPE_ALERT, "Msg", object.getText());

      session.addMessage(message);
      // Receipt is confirmed to the server right after posting, whether or not the user has seen
      // the message.
      connection.send(new UserStatusMessage(object.getMessageId(),
                                            session.getUserName2()));
    }

    @Override
    public void start() {
      TextMessage.MESSAGE_HANDLER.addListener(this);
    }

    @Override
    public void stop() {
      TextMessage.MESSAGE_HANDLER.removeListener(this);
    }

    public StasConnection getConnection() {
      return session.getConnection2();
    }
  }
}
