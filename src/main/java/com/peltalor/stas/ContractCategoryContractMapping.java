/*
 * Holds one contract category and its contracts, rebuilt from each message with id 4731, and
 * passes those mappings to Permissions. The static MESSAGE_HANDLER turns incoming messages into
 * instances, and handle fills the contract list from sub-messages as exchange|contract strings.
 * The updater from createUpdater registers with that handler on start and removes itself on stop.
 * Between those calls it forwards only mappings that arrive on its session's current connection.
 */
package com.peltalor.stas;

import com.peltalor.api.japi.JSession;
import com.peltalor.api.japi.Lifecycle;
import com.peltalor.api.japi.server.Permissions;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class ContractCategoryContractMapping extends AbstractStasObject {

  private static final Logger LOGGER =
      Logger.getLogger(ContractCategoryContractMapping.class);
  private static final String DELIMITER = "|";

  public static final MessageType<ContractCategoryContractMapping>
      MESSAGE_HANDLER =
      new ContractCategoryContractPairHandler("4731");

  /**
   * Cleared and refilled by handle; getContracts returns this list itself, not a copy, so callers
   * see later refills and can change it.
   */
  private final List<String> contracts = new ArrayList<String>();

  public ContractCategoryContractMapping() {
    super("4731");
  }

  public static Lifecycle createUpdater(final JSession session) {
    return new ContractCategoryContractPairUpdater(session);
  }

  public String getContractCategory() {
    return getField("CCat");
  }

  public List<String> getContracts() {
    return contracts;
  }

  @Override
  public void handle(StasMessage message, MessageType type) {
    super.handle(message, type);
    // Clearing first means a second handle call on the same object replaces the list instead of
    // appending to it.
    contracts.clear();
    for (IndexedConnection subMessage : message.getSubMessages()) {
      // Example: a sub-message with Ex=X1 and C=C9 adds "X1|C9". A missing field is joined as the
      // text "null" by string concatenation. The literal "|" here holds the same value as
      // DELIMITER.
      contracts
          .add(subMessage.getConnection().getField("Ex") + "|" + subMessage
              .getConnection().getField("C"));
    }
  }

  private static class ContractCategoryContractPairHandler
      extends AbstractMessageHandler<ContractCategoryContractMapping> {

    private String messageID;

    public ContractCategoryContractPairHandler(String messageID) {
      this.messageID = messageID;
    }

    @Override
    protected Class<ContractCategoryContractMapping> getDestinationClass() {
      return ContractCategoryContractMapping.class;
    }

    @Override
    public String getMessageId() {
      return messageID;
    }

    @Override
    public String getDestinationId(StasMessage message) {
      return null;
    }
  }

  private static class ContractCategoryContractPairUpdater
      implements Lifecycle, ObjectListener<ContractCategoryContractMapping> {

    private JSession session;

    public ContractCategoryContractPairUpdater(JSession session) {
      this.session = session;
    }

    @Override
    public void start() {
      MESSAGE_HANDLER.addListener(this);
    }

    @Override
    public void stop() {
      MESSAGE_HANDLER.removeListener(this);
    }

    public StasConnection getConnection() {
      // Fetched anew on each call, so the check in newObject follows whatever connection the
      // session holds at that moment.
      return session.getConnection2();
    }

    @Override
    public void newObject(ContractCategoryContractMapping object,
                          StasConnection connection) {
      // Compares by identity, so a mapping that arrives on any other StasConnection instance is
      // dropped without being logged.
      if (connection != getConnection()) {
        return;
      }
      Permissions.getInstance().addCategoryContractMapping(object);
    }
  }
}
