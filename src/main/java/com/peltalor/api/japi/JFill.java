/*
 * Wraps a fill message from the STAS connection as an API fill. Each message is resolved against
 * the session's reference data for its tradable and trader account, mapped field by field onto the
 * AbstractFill state, and priced through a tradable's price book. A nested listener receives fill
 * messages for its session's connection and defers them while the exchange has an active session.
 * Otherwise it updates a known fill in place, or creates and registers a new one, and then
 * notifies the session. Fills also take part in expiry: status only moves forward toward PURGED,
 * and removal detaches the fill from its order.
 */
package com.peltalor.api.japi;

import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Fill;
import com.peltalor.api.Fill2;
import com.peltalor.api.FillType;
import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.Position;
import com.peltalor.api.Side;
import com.peltalor.api.common.AbstractFill;
import com.peltalor.api.common.AbstractTraderPosition;
import com.peltalor.api.common.ExpiryDelegate;
import com.peltalor.api.common.Purgeable;
import com.peltalor.stas.OrderSide;
import com.peltalor.stas.StasConnection;
import com.peltalor.stas.StasFill;
import com.peltalor.stas.ObjectListener;
import com.peltalor.util.Guid;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class JFill extends AbstractFill implements Purgeable {
    private static Logger logger = Logger.getLogger(JFill.class);

    private JTraderAccount account;
    private Guid source;

    private ExpiryStatus expiryStatus;
    private Zombie zombie;

    private String accountCode;
    private String exchangeCode;
    private String clearingCode;
    private String counterParty;
    private int lotDecimals;
    private int priceDecimals;

    private long sequence;
    private long orderHistorySequence;

    /**
     * The id is set before update so that update's id check passes. Registration with the data
     * source happens only after update succeeds, so an IllegalArgumentException from update leaves
     * the fill unregistered.
     */
    private JFill(JSession session, StasFill stasFill) {
        this.fillId = stasFill.getFillId();
        update(session, stasFill);
        session.getDataSource().register(fillId, this);
    }

    /**
     * Overwrites every mapped field from the message. The id must match, and the contract and
     * trade account must resolve in the session's reference data. Otherwise an
     * IllegalArgumentException is thrown partway through, and fields assigned before the failing
     * check, such as tradable, keep their new values.
     */
    public void update(JSession session, StasFill stasFill) {
        if (!fillId.equals(stasFill.getFillId())) {
            throw new IllegalArgumentException("Fill update failed. ID does not match: " + fillId + " - " + stasFill.getFillId());
        }

        String productName = stasFill.getContractCode();
        JRefDataManager refData = session.getDataSource();
        this.tradable = refData.getTradable(stasFill.getContractCode());
        if (tradable == null) {
            throw new IllegalArgumentException("Fill discarded. Contract " + productName + " not found");
        }

        String acctId = stasFill.getTradeAccount();
        this.account = refData.getAccount(stasFill.getTradeAccount());
        if (account == null) {
            throw new IllegalArgumentException("Fill discarded. Account " + acctId + " not found");
        }

        // Each update resets expiry to VALID directly, bypassing the transition rules in
        // setExpiryStatus and firing no property change.
        this.expiryStatus = ExpiryStatus.VALID;
        // getSession depends on the account resolved just above, so this lookup must come after
        // the account check. The order is null when no order matches the message's order id.
        this.order = getSession().getOrderManager().findOrderByReference(stasFill.getOrderId());
        this.source = stasFill.getGUID();
        this.lots = stasFill.getFillSequence();
        this.fillType = toFillType(stasFill.getFillType());
        this.timeFilled = stasFill.getDate();
        this.timeHostReceived = stasFill.getHrxTime();
        this.userName = stasFill.getUser();
        this.accountCode = stasFill.getExecFillId();
        this.exchangeCode = stasFill.getExchangePrice();
        this.clearingCode = stasFill.getExecutionId();
        this.priceDecimals = stasFill.getFillSourceType();
        this.lotDecimals = stasFill.getLeg();
        this.counterParty = stasFill.getCounterpartyType();
        this.openClose = stasFill.getOpenClose();

        // Any side other than BUY, SELL and TWO_SIDED, including null, maps to CROSS.
        if (stasFill.getSide() == OrderSide.BUY) {
            this.buySell = Side.BUY;
        } else if (stasFill.getSide() == OrderSide.SELL) {
            this.buySell = Side.SELL;
        } else if (stasFill.getSide() == OrderSide.TWO_SIDED) {
            this.buySell = Side.TWO_SIDED;
        } else {
            this.buySell = Side.CROSS;
        }

        String prid = stasFill.getPrice();
        // When the fill belongs to a strategy order on a different tradable whose price format has
        // more decimals, the price is resolved through the strategy's price book. In every other
        // case the fill's own contract is used.
        if (order != null && order.getTradable() instanceof JStrategy && order.getTradable() != this.tradable && order.getTradable().getStatus().getDecimals() > this.tradable.getStatus().getDecimals()) {
            this.price = ((JTradable)order.getTradable()).getPriceBook().getAPIPrice(prid);
        } else {
            this.price = ((JTradable)tradable).getPriceBook().getAPIPrice(prid);
        }

        this.tradeDate = stasFill.getTradeDate();
        this.sequence = stasFill.getStartTime();
        this.orderHistorySequence = stasFill.getOrderHistorySequence();
        // set extended fields
        updateExtendedFields(stasFill);
    }

    /**
     * Returns null while no account is set. During construction, update assigns the account before
     * its first call here.
     */
    private JSession getSession() {
        if (account != null) {
            return account.getSession();
        }
        return null;
    }

    /**
     * Adds the fill to the session's order manager; the updater calls this only for a fill it has
     * just created.
     */
    private void registerWithSession() {
        getSession().getOrderManager().addFill(this);
    }

    public JTraderAccount getAccount() {
        return account;
    }

    @Override
    public boolean isDrillable() {
        return false;
    }

    @Override
    public int getSubObjectCount() {
        return 0;
    }

    @Override
    public boolean isCompound() {
        return false;
    }

    @Override
    public ArrayList getSubObjects() {
        return null;
    }

    @Override
    public ExpiryStatus getExpiryStatus() {
        return expiryStatus;
    }

    /**
     * Transitions go one way. A null or unchanged status is ignored, nothing changes once PURGED,
     * and from EXPIRED only PURGED is accepted. For example, VALID to EXPIRED fires a change,
     * EXPIRED to VALID is then dropped, and EXPIRED to PURGED fires again.
     */
    @Override
    public void setExpiryStatus(ExpiryStatus status) {
        if (status == null || status == expiryStatus || expiryStatus == ExpiryStatus.PURGED)
            return;
        if (expiryStatus == ExpiryStatus.EXPIRED && status != ExpiryStatus.PURGED)
            return;
        ExpiryStatus oldStatus = expiryStatus;
        expiryStatus = status;
        firePropertyChange("ExpiryStatus", oldStatus, expiryStatus);
    }

    /**
     * Detaches the fill from its order through the order manager, then drops every property change
     * listener so none is told of later changes.
     */
    @Override
    public void removeExpired() {
        getSession().getOrderManager().removeFillFromOrder(this);
        removeAllPropertyChangeListeners();
    }

    @Override
    public void setZombie(Zombie zombie) {
        this.zombie = zombie;
    }

    /**
     * A null account is ignored and the current one is kept.
     */
    public void setAccount(JTraderAccount acct) {
        if (acct != null)
            this.account = acct;
    }

    /**
     * Installs the listener that turns incoming fill messages into JFill objects for this session.
     */
    public static void addFillUpdater(JSession session) {
        session.addEventHandler(new FillUpdater(session));

    }

    /**
     * Started and stopped through the session's event handler lifecycle. While started it hears
     * every fill message on the shared handler, so it filters by connection itself.
     */
    private static class FillUpdater implements Lifecycle, ObjectListener<StasFill> {
        private JSession session;

        public FillUpdater(JSession s) {
            this.session = s;
        }

        public void newObject(StasFill newObj, StasConnection con) {
            try {
                // Messages from any connection other than this session's are ignored.
                if (session.getConnection2() != con) return;

                String exchangeCode = newObj.getExchange();
                // While the exchange has an active session, the message is queued as an event
                // together with this listener instead of being applied now.
                if (session.hasActiveSession(exchangeCode)) {
                    session.addEosEvent(exchangeCode, this, newObj);
                } else {
                    JFill f = session.getOrderManager().getFill(newObj.getFillId());
                    // A known fill with a non-negative fill sequence is updated in place.
                    // Otherwise a new JFill is built and registered, so a known id arriving with a
                    // negative sequence also gets a fresh object.
                    if (f != null && newObj.getFillSequence() >= 0) {
                        f.update(session, newObj);
                        FillType type = f.getFillType();
                        // When the updated fill is RETAINED, it is removed as an adjustment from
                        // the account's book view of the contract, but only if that position holds
                        // it.
                        if (type == FillType.RETAINED) {
                            JRefDataManager refData = session.getDataSource();
                            JTraderAccount acct = refData.getAccount(newObj.getTradeAccount());
                            String tradeCode = newObj.getContractCode();
                            Position position = refData.getTradable(tradeCode).getBookView(acct);
                            if (position instanceof AbstractTraderPosition) {
                                AbstractTraderPosition traderPosition = (AbstractTraderPosition) position;
                                if (traderPosition.containsFill(f)) traderPosition.removeAdjustment((Fill2) f);
                            }
                        }
                    } else {
                        f = new JFill(session, newObj);
                        f.registerWithSession();
                    }
                    // Runs for both updated and newly created fills.
                    session.onFillUpdate(f);
                }
            } catch (IllegalArgumentException e) {
                // An id mismatch or an unresolved contract or account drops the message; the only
                // trace is this log entry.
                logger.error("Could not create fill object ", e);
            }
        }

        public void start() {
            StasFill.MESSAGE_HANDLER.addListener(this);
        }

        public void stop() {
            StasFill.MESSAGE_HANDLER.removeListener(this);
        }

        public StasConnection getConnection() {
            return session.getConnection2();
        }

    }

    /**
     * Maps the message's numeric type: 1 to NORMAL, 2 to EXTERNAL and 5 to RETAINED. Every other
     * value falls back to NORMAL.
     */
    public static FillType toFillType(int rbType) {
        FillType type = FillType.NORMAL;
        switch (rbType) {
            case 1:
                type = FillType.NORMAL;
                break;
            case 2:
                type = FillType.EXTERNAL;
                break;
            case 5:
                type = FillType.RETAINED;
                break;
        }

        return type;
    }

    /**
     * Two fills are equal when both id and lot count match, so an update that changes lots also
     * changes equality.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof Fill))
            return false;
        Fill f = (Fill) obj;
        return (fillId.equals(f.getId()) && lots == f.getLots());
    }

    /**
     * Falls back to a form without price when price is null, and to fixed text when no tradable is
     * set.
     */
    public String toString() {
        String fillIdStr = getId();
        if (tradable != null && price != null)
            return fillIdStr + " " + lots + "@" + price.getValue() + " on " + tradable.getFullDisplayName();
        else if (tradable != null)
            return fillIdStr + " without price on " + tradable.getFullDisplayName();
        else
            return "Invalid Fill";
    }

    public void setFillType(FillType type) {
        fillType = type;
    }

    public String getCounterParty() {
        // A null or whitespace-only counterparty comes back as an empty string; any other value is
        // returned untrimmed.
        return ((counterParty != null) && (counterParty.trim().length() != 0)) ? counterParty : "";
    }

    public long getSequence() {
        return sequence;
    }

    public long getOrderHistorySequence() {
        return orderHistorySequence;
    }

    /**
     * Copies the extended reporting fields through AbstractFill setters; a null message leaves
     * them unchanged.
     */
    public void updateExtendedFields(StasFill fill) {
        if (fill != null) {
            setAggressorIndicator(fill.getAggregation());
            setClientIdShortCode(fill.getClearingId());
            setClientIdType(fill.getClearingIdType());
            setCommodityDerInd(fill.getCdIndicator());
            setDEA(fill.getDea());
            setExecutionDecision(fill.getExecDate());
            setExecutionDecisionType(fill.getExecType());
            setInvestmentDecision(fill.getInvDate());
            setInvestmentDecisionType(fill.getInvType());
            setLiquidityProvider(fill.getLiquidityIndicator());
            setShortSelling(fill.getShortSell());
            setTradingCapacity(fill.getTradeCapacity());
            setWaiverFlag(fill.getWorkflowFlag());
            setAncillaryTrading(fill.getAncillaryType());
            setFillTimestamp(fill.getFillTimestamp());
        }
    }

    @Override
    public AbstractTradable2 getTraderAccount() {
        return getAccount();
    }

}
