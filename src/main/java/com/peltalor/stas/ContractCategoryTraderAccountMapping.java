/*
 * Holds one contract category and its trader accounts, rebuilt from each message with id 4721, and
 * passes those mappings to Permissions. MESSAGE_HANDLER converts incoming messages into instances,
 * and handle collects the TA field of every sub-message. The updater from createUpdater listens on
 * that handler between start and stop. It forwards a mapping only when it arrives on the session's
 * current connection.
 */
package com.peltalor.stas;

import com.peltalor.api.japi.JSession;
import com.peltalor.api.japi.Lifecycle;
import com.peltalor.api.japi.server.Permissions;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class ContractCategoryTraderAccountMapping extends AbstractStasObject {
  private static final Logger LOGGER = Logger.getLogger(ContractCategoryTraderAccountMapping.class);

  /**
   * Cleared and refilled by handle; getAccounts hands out this list itself, so callers see later
   * refills.
   */
  private final List<String> traderAccounts = new ArrayList<String>();

  public static final MessageType<ContractCategoryTraderAccountMapping> MESSAGE_HANDLER =
      new TradingAccountGroupUserPairHandler("4721");

  public ContractCategoryTraderAccountMapping() {
    super("4721");
  }

  public static Lifecycle createUpdater(final JSession session) {
    return new TradingAccountContractCategoryPairUpdater(session);
  }

  public String getContractCategory() {
    return getField("CCat");
  }

  public List<String> getAccounts() {
    return traderAccounts;
  }

  @Override
  public void handle(StasMessage message, MessageType type) {
    super.handle(message, type);
    // Clearing first means a repeat handle call replaces the accounts rather than appending
    // duplicates.
    traderAccounts.clear();
    for (IndexedConnection subMessage : message.getSubMessages()) {
      // Sub-messages without a TA field add whatever getField returns for a missing key.
      traderAccounts.add(subMessage.getConnection().getField("TA"));
    }
  }

  private static class TradingAccountGroupUserPairHandler extends
      AbstractMessageHandler<ContractCategoryTraderAccountMapping> {

    private String messageID;

    public TradingAccountGroupUserPairHandler(String messageID) {
      this.messageID = messageID;
    }

    @Override
    protected Class<ContractCategoryTraderAccountMapping> getDestinationClass() {
      return ContractCategoryTraderAccountMapping.class;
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

  private static class TradingAccountContractCategoryPairUpdater implements Lifecycle,
      ObjectListener<ContractCategoryTraderAccountMapping> {

    private JSession session;

    public TradingAccountContractCategoryPairUpdater(JSession session) {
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
      return session.getConnection2();
    }

    @Override
    public void newObject(ContractCategoryTraderAccountMapping object,
                          StasConnection connection) {
      // Identity check against the session's current connection; mappings from any other
      // connection instance are ignored.
      if (connection != getConnection()) {
        return;
      }
      Permissions.getInstance().addCategoryTraderAccountMapping(object);
    }
  }
}
