/*
 * Runs one conditional order as two child orders placed through the session's order manager: a
 * limit child at the spec's price and a stop child at its second price, both for the full lots.
 * After submit, each orderInfo change on either child goes through ChildOrderStateListener. That
 * listener calls rebalance to resize or cancel the children against the unfilled lots, then
 * updateState to derive and record the bracket's own state. Amendments, whether to the bracket or
 * to one child, are merged in amend into one amendment per child. The child fields stay null until
 * submit succeeds, and most methods read them unchecked.
 */
package com.peltalor.tools.conditional.bracket;

import com.peltalor.api.AmendableOrder;
import com.peltalor.api.Exchange;
import com.peltalor.api.MiFID2Record;
import com.peltalor.api.Order;
import com.peltalor.api.OrderType;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderAmender;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderManager;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Price;
import com.peltalor.api.TraderAccount;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.tools.conditional.OrderAudit;
import com.peltalor.tools.conditional.orderManager.ConditionalOrder;
import com.peltalor.tools.conditional.orderManager.ConditionalOrderInfo;
import com.peltalor.tools.conditional.orderManager.ConditionalOrderManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.AbstractList;
import java.util.ArrayList;

import javax.swing.ListModel;

import org.apache.log4j.Logger;

public class BracketOrder extends ConditionalOrder
    implements OrderAmender, PropertyChangeListener
{
	private static Logger logger = Logger.getLogger(BracketOrder.class);

    /**
     * Set by submit and null before it; amend(Order, OrderAmendment) and the child listener
     * compare against these references to tell which child an amendment or event came from.
     */
    protected Order          limitOrder;
    protected Order          stopOrder;
    /**
     * QUEUED once cancelStop or cancelLimit has requested a cancel lock, SENT while the child
     * reports state 9, and NOT_PENDING otherwise. A cancel is only requested from NOT_PENDING, so
     * it is not re-issued until the listener resets the state.
     */
    private ActionState      stopActionState  = ActionState.NOT_PENDING;
    private ActionState      limitActionState = ActionState.NOT_PENDING;
    /**
     * One listener instance is shared by both children; detachListeners removes it from each once
     * a completed info is recorded.
     */
    private ChildOrderStateListener childListener;
    /**
     * Filled by submit in the order limit, then stop; getSubOrders and getSubObjects return this
     * list itself.
     */
    private ArrayList<Order> subOrders = new ArrayList<>();

    /**
     * Returns the exchange's order type 27, falls back to 191, and returns null when it has
     * neither. The constructor uses it for the stop child, and StandardBracketType uses it to
     * decide whether an exchange can host brackets.
     */
    public static final OrderType findOrderType(Exchange ex) {
        OrderType ot = ex.getOrderType(27);
        if (ot == null)
            ot = ex.getOrderType(191);

        return ot;
    }


    /**
     * Static and shared by every instance; each construction takes the current value for its label
     * and then increments it, so the first bracket is labelled "BR 1".
     */
    private static int counter = 1;

    // amendable-field flags for the stop child order
	protected int getStopFlags()
	{
	      return 41;
	    }

    // amendable-field flags for the limit child order
	protected int getLimitFlags()
	{
      return 45;
    }


    /**
     * Lots waiting to be recorded as a new bracket order info, with -1 meaning nothing is waiting.
     * Submit sets it to the spec's lots and a lot-changing amend sets it to the new lots;
     * updateState resets it to -1 once recorded.
     */
    private int pendingLots = -1;
    /**
     * The lot counts last requested for each child. updateState records pendingLots only when the
     * children report exactly these lots, so a lot amendment must take effect on both first.
     */
    private int limitLots   = -1;
    private int stopLots    = -1;


    BracketOrder(OrderSpecification order, ConditionalOrderManager orderManager)
    {
        super(order, "BR " + counter++, orderManager, -1);
        childListener = new ChildOrderStateListener();
         // The stop type chosen here is final, and isStopTypeChanged later compares the stop
         // child's current type against it.
         stopOrderType = findOrderType(order.getTradable().getExchange());
    }

    @Override
	public void submit() throws OrderException
    {
        // Children are placed through the session's order manager, while locking and amending them
        // later go through the orderManager field.
        OrderManager orderMgr = SessionContext.getSessionContext().getSession().getOrderManager();

        // The limit is placed before the stop; if placing the stop throws, the limit is cancelled
        // before the exception is passed on, even while it is still pending.
        limitOrder = orderMgr.placeOrder(buildLimitSpec());
        try {
            stopOrder = orderMgr.placeOrder(buildStopSpec());
        }
        catch (OrderException ex) {
            try {
                orderManager.setOrderLockedWithReason(limitOrder, true, new MiFID2Record(limitOrder));
            }
            catch (OrderException cancelEx) {
                logger.error("bracket limit cancel failed", cancelEx);
            }
            // A failure to lock the limit is only logged, so the caller receives the stop
            // placement exception rather than the lock failure.
            throw ex;
        }

        // Listeners are attached only after both children exist, so the child listener never runs
        // with one child missing.
        limitOrder.addPropertyChangeListener(childListener);
        stopOrder.addPropertyChangeListener(childListener);
        // property interest of expiry status of order
        limitOrder.addPropertyChangeListener("ExpiryStatus", this);
        // Copies the limit's current expiry once; propertyChange keeps it in step afterwards.
        setExpiryStatus(limitOrder.getExpiryStatus());

        listenTo(limitOrder);
        listenTo(stopOrder);

        subOrders.add(limitOrder);
        subOrders.add(stopOrder);

        // All three lot trackers start at the full lots, so the first non-completed updateState
        // that finds both children at these lots records an info for them.
        int lots = orderSpec.getLots();
        stopLots = lots;
        limitLots = lots;
        pendingLots = lots;
    }

    /**
     * Builds the stop child with the type fixed in the constructor, priced at the spec's second
     * price and sized at the full lots. The spec's inactive settings, extra fields and reference
     * are copied across.
     */
    private OrderSpecification buildStopSpec()
    {
        OrderType stopType = stopOrderType;
        AmendableOrder spec = new AmendableOrder(this, orderSpec.getBuySell(), orderSpec.getTradable(), orderSpec.getTraderAccount(), stopType, orderSpec.getPrice2(), null, orderSpec.getLots(), orderSpec.getOpenClose(), null,
            orderSpec.getReference());

        spec.setAmendable(true);
        spec.setAmendableFields(getStopFlags());
        spec.setInactive(orderSpec.isInactive());
        spec.setExtraOrderFields(orderSpec.getExtraOrderFields());
        spec.setInactiveType(orderSpec.getInactiveType());

        return spec;
    }

    /**
     * Builds the limit child with exchange order type 2, priced at the spec's first price. It is
     * otherwise built like the stop spec, but uses getLimitFlags for its amendable fields.
     */
    private OrderSpecification buildLimitSpec()
    {
        OrderType limitType = orderSpec.getTradable().getExchange().getOrderType(2);
        AmendableOrder spec = new AmendableOrder(this, orderSpec.getBuySell(), orderSpec.getTradable(), orderSpec.getTraderAccount(), limitType, orderSpec.getPrice(), null, orderSpec.getLots(), orderSpec.getOpenClose(), null, orderSpec.getReference());

        spec.setInactive(orderSpec.isInactive());
        spec.setAmendable(true);
        spec.setAmendableFields(getLimitFlags()); spec.setExtraOrderFields(orderSpec.getExtraOrderFields());
        spec.setInactiveType(orderSpec.getInactiveType());

        return spec;
    }

    /**
     * @param orderAmendment
     * @throws OrderException
     */
    @Override
	public void amend(OrderAmendment orderAmendment) throws OrderException
    {
        // integrated amend to take account of lot changes
        OrderInfo stopInfo = stopOrder.getOrderInfo();
        OrderInfo limitInfo = limitOrder.getOrderInfo();
        // Unless the lots change, each child is re-sent its current lots.
        int stopOrderLots = stopInfo.getLots();
        int limitOrderLots = limitInfo.getLots();

        OrderInfo currentConditionalInfo = getOrderInfo();
        boolean lotsChanged = orderAmendment.getLots() != currentConditionalInfo.getLots() && orderAmendment.getLots() != -1;
        boolean anyChanged = differs(orderAmendment, currentConditionalInfo);
        if (lotsChanged)
        {
            // The stop covers the new total less what the limit has already filled. For example, a
            // 10-lot bracket amended to 12 with 3 limit lots filled gives the stop 9 and the limit
            // 12.
            stopOrderLots = orderAmendment.getLots() -  limitInfo.getFilledLots();
            // When the stop child's type no longer matches the one chosen at construction, the
            // limit keeps its current lots.
            if (!isStopTypeChanged()) {
                limitOrderLots = orderAmendment.getLots();
            }
            // updateState adds these lots to the bracket's history only once both children report
            // limitLots and stopLots.
            pendingLots = orderAmendment.getLots();
            limitLots = limitOrderLots;
            stopLots = stopOrderLots;
        }

        OrderAmendment stopAmendment = new OrderAmendment(
            orderAmendment.getTraderAccount(),
            orderAmendment.getPrice2(),
            null, stopOrderLots, orderAmendment.getOpenClose(), null,
            orderAmendment.getReference());
        // The stop is always amended, and it takes the amendment's second price as its price.
        orderManager.amendOrderChecked(stopOrder, stopAmendment, true);

        OrderAmendment limitAmendment = null;
        // The limit is amended only when the stop type is unchanged or a field other than lots
        // differs. Otherwise limitAmendment stays null, and logAmend reports only the stop.
        if (!isStopTypeChanged() || anyChanged) {
            limitAmendment = new OrderAmendment(orderAmendment.getTraderAccount(), orderAmendment.getPrice(), null, limitOrderLots,
                                            orderAmendment.getOpenClose(), null, orderAmendment.getReference());
            orderManager.amendOrderChecked(limitOrder, limitAmendment, true);
        }

        logAmend(limitAmendment, stopAmendment);
    }

    /**
     * Returns true when any field the amendment sets (non-null, or open/close other than -1)
     * differs from the bracket's current info. Only price, trader account, open/close and
     * reference are compared, so a change of lots or second price alone returns false.
     */
    private static boolean differs(OrderAmendment orderAmendment,
        OrderInfo currentConditionalInfo)
    {
        Price price = orderAmendment.getPrice();

        if(price != null && price.equals(currentConditionalInfo.getPrice()) == false)
        {
            return true;
        }

        TraderAccount traderAccount = orderAmendment.getTraderAccount();

        if(traderAccount != null && traderAccount.equals(currentConditionalInfo.getTraderAccount()) == false)
        {
            return true;
        }

        int openClose = orderAmendment.getOpenClose();
        if(openClose != -1 && openClose != currentConditionalInfo.getOpenClose())
        {
            return true;
        }

        String reference = orderAmendment.getReference();

        if(reference != null && reference.equals(currentConditionalInfo.getReference()) == false)
        {
            return true;
        }

        return false;
    }

    /**
     * @param limitAmendment
     * @param stopAmendment
     */
    private void logAmend(OrderAmendment limitAmendment, OrderAmendment stopAmendment)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("     ").append(OrderAudit.getSeparator()).append(OrderAudit.getSeparator());
        sb.append("Stop order being amened");
        sb.append("   Stop is currently: ").append(OrderAudit.describeOrderStatus(stopOrder)).append(" <   Amending with ");
        sb.append(OrderAudit.describeParameters(stopAmendment));
        if (limitAmendment != null) {
	        sb.append("Limit order being amened") ;
            sb.append("   Limit is currently ").append(OrderAudit.describeOrderStatus(limitOrder)).append(" <   Amending with ");
            sb.append(OrderAudit.describeParameters(limitAmendment));
        }
        sb.append(OrderAudit.getSeparator());
        OrderAudit.auditAmend(this, sb.toString());
    }

    /**
     * Removes only the shared child listener; the ExpiryStatus listener added in submit stays
     * attached.
     */
    private void detachListeners()
    {
        if (stopOrder != null) {
            stopOrder.removePropertyChangeListener(childListener);
        }

        if (limitOrder != null) {
            limitOrder.removePropertyChangeListener(childListener);
        }
    }

    /**
     * Requests a cancel by locking the stop with a MiFID2 record. This happens only when no action
     * is pending, the stop exists, its info allows cancelling and isLive reports false. Returns
     * whether the request was made.
     */
    protected boolean cancelStop() throws OrderException
    {
        if (stopActionState == ActionState.NOT_PENDING && stopOrder != null && stopOrder.getOrderInfo().canCancel() && !isLive(stopOrder))
        {
            MiFID2Record miFIDRecord = new MiFID2Record(stopOrder);
            orderManager.setOrderLockedWithReason(stopOrder, true, miFIDRecord);
            stopActionState = ActionState.QUEUED;
            return true;
        }

        return false;
    }

    /**
     * Uses the same guard as cancelStop but without the isLive check. It also writes a cancel
     * audit entry and returns nothing.
     */
    protected void cancelLimit() throws OrderException
    {
        if (limitActionState == ActionState.NOT_PENDING && limitOrder != null &&  limitOrder.getOrderInfo().canCancel())
        {
            MiFID2Record miFIDRecord = new MiFID2Record(limitOrder);
            orderManager.setOrderLockedWithReason(limitOrder, true, miFIDRecord);
            limitActionState  = ActionState.QUEUED;

            OrderAudit.auditCancel(this);
        }
    }

    /**
     * Called only from rebalance; it is skipped when the stop type has changed or the limit's info
     * does not allow amending.
     */
    private void amendLimit(OrderAmendment orderAmendment) throws OrderException
    {
        if (limitOrder != null
         && !isStopTypeChanged()
         && limitOrder.getOrderInfo().canAmend()) {
            orderManager.amendOrderChecked(limitOrder, orderAmendment, true);
            OrderAudit.auditAmend(this, "amendingLimit " + getDescription());
        }
    }

    private void amendStop(OrderAmendment orderAmendment) throws OrderException {
        // The stop is amended only when its amendable-field flags share a bit with mask 0x1c.
        if (stopOrder != null && ((stopOrder.getOrderInfo().getAmendableFields() & 0x1c) != 0)) {
            orderManager.amendOrderChecked(stopOrder, orderAmendment, true);
            OrderAudit.auditAmend(this, "amendingStop " + getDescription());
        }
   	 }

    @Override
	public boolean isCompound()
    {
        return true;
    }

    @Override
	public int getSubObjectCount()
    {
        // Returns 0 before submit and 2 after one successful submit.
        return subOrders.size();
    }

    public ArrayList getSubOrders()
    {
        return subOrders;
    }

    // derives the bracket's order state from the states of its stop and limit orders
    private int computeState()
    {
        // A live child makes the bracket state 2 without reading either child's state.
        if (this.isLive(stopOrder) || this.isLive(limitOrder)) {
            return 2;
        }

        int stopState = stopOrder.getOrderInfo().getOrderState();
        int limitState = limitOrder.getOrderInfo().getOrderState();
        // State 10 on either child takes precedence over every rule below.
        if (limitState == 10 || stopState == 10) {
            return 10;
        }
        else if (
            (stopState == 3 || stopState == 13)
            && (limitState == 3 || limitState == 7)
            ) {
                // For example, stop 3 and limit 7 give 7 if the bracket's own info shows fills,
                // and 3 if it does not.
                return
                (getOrderInfo().getFilledLots() > 0 ?  7 : 3);
        }

        // When both children are completed, state 4 on either wins. If both are cancelled, the
        // result is 5 or 6 depending on whether the bracket has fills. Otherwise the result is 8
        // only when the children's combined fills equal the bracket's lots, e.g. 10 lots with 4 +
        // 6 filled.
        if (stopOrder.getOrderInfo().isCompleted() && limitOrder.getOrderInfo().isCompleted()) {
            int filledLots = stopOrder.getOrderInfo().getFilledLots() + limitOrder.getOrderInfo().getFilledLots();
            if (stopState == 4 || limitState == 4) {
                return 4;
            }
            else if (stopOrder.getOrderInfo().isCancelled() && limitOrder.getOrderInfo().isCancelled()) {
                return getOrderInfo().getFilledLots() == 0 ? 5 : 6;
            }
            else {
                return getOrderInfo().getLots() == filledLots ? 8 : 6;
            }
        }
        else {
            // When the children are not both completed, a higher child state below 3 is used as it
            // is. A higher state of 3 or more maps to 7 or 3 depending on the bracket's fills, so
            // states 1 and 5 with no fills give 3.
            int max = Math.max(stopOrder.getOrderInfo().getOrderState(),limitOrder.getOrderInfo().getOrderState());

            if (max >= 3) {
                return getOrderInfo().getFilledLots() > 0 ? 7 : 3;
            }
            else
                return max;
        }
    }

   /**
    * Does nothing while either child is live. Otherwise it pushes a changed state, cancels the
    * other child when one child reaches 8 or 4, and then either finishes the bracket or records
    * the pending lots.
    */
   private void updateState() throws OrderException
    {
        if (this.isLive(stopOrder) || this.isLive(limitOrder)) {
            return;
        }

        int prevState = getOrderInfo().getOrderState();
        int newState = computeState();
        if (prevState != newState) {
            // Fills are counted from the children through getFilledLots4, not from the bracket's
            // last recorded info.
            updateStateFills(newState, getTotalLots(), getFilledLots4());
        }

        // The limit is checked first, so when both children are at 8 or 4, only the stop is
        // cancelled here.
        if (limitOrder.getOrderInfo().getOrderState() == 8 ||
            limitOrder.getOrderInfo().getOrderState() == 4)
        {
                cancelStop();
        }
        else if (stopOrder.getOrderInfo().getOrderState() == 8  ||
            stopOrder.getOrderInfo().getOrderState() == 4) {
            cancelLimit();
        }

        if (getOrderInfo().isCompleted()) {
           finishState();
        }
        else {
            // Records the waiting lots only when both children show the lots last requested, so an
            // amend still in flight on either child delays it. For example, after an amend to 12
            // with limitLots 12 and stopLots 9, a limit at 12 and a stop still at 10 record
            // nothing yet.
            if (pendingLots > 0 &&
                stopOrder.getOrderInfo().getLots() == stopLots &&
                limitOrder.getOrderInfo().getLots() == limitLots
                )
            {
                ConditionalOrderInfo nextInfo = ((ConditionalOrderInfo) getOrderInfo()).copy();
                nextInfo.setLots(pendingLots);
                nextInfo.setReference(limitOrder.getOrderInfo().getReference());
                addOrderInfo(nextInfo);
                pendingLots = -1;
            }
        }
    }

    /**
     * Picks the final outcome from the children in this order: fills equal to the bracket's lots,
     * then state 4 on either child, then both children cancelled, and otherwise a partly filled
     * result carrying both children's prices. Each branch except the state-4 one fires a "state"
     * change from the previous state.
     */
    protected void finishState() {
        int  stopState = stopOrder.getOrderInfo().getOrderState();
        int  limitState = limitOrder.getOrderInfo().getOrderState();
        int filledLots = stopOrder.getOrderInfo().getFilledLots() + limitOrder.getOrderInfo().getFilledLots();
        if (getOrderInfo().getLots() == filledLots) {
            ConditionalOrderInfo lastInfo = (ConditionalOrderInfo) getOrderInfo();
            int prev = lastInfo.getOrderState();

            ConditionalOrderInfo info = lastInfo.copy();
            // addOrderInfo replaces this state with computeState's result, and the event below
            // reports the state actually recorded.
            info.setOrderState(8);
            info.setFilledLots(filledLots);
            addOrderInfo(info);
            getPropertyChangeSupport().firePropertyChange("state", prev,
                info.getOrderState());
        }
        else if (stopState == 4 || limitState == 4) {
            // Calls the inherited updateState(int) overload, not the no-argument updateState of
            // this class.
            updateState(4);
        }
        else if (stopOrder.getOrderInfo().isCancelled() && limitOrder.getOrderInfo().isCancelled()) {
            ConditionalOrderInfo lastInfo = (ConditionalOrderInfo)getOrderInfo();
            int prev = lastInfo.getOrderState();

            if (getOrderInfo().getFilledLots() == 0) {
                updateState(5);
                getPropertyChangeSupport().firePropertyChange("state", prev,
                        lastInfo.getOrderState());
            } else {
                ConditionalOrderInfo info = lastInfo.copy();

                info.setOrderState(6);
                info.setFilledLots(filledLots);
                addOrderInfo(info);
                getPropertyChangeSupport().firePropertyChange("state", prev,
                info.getOrderState());
            }
        }
        else {
                ConditionalOrderInfo lastInfo = (ConditionalOrderInfo) getOrderInfo();
                int prev = lastInfo.getOrderState();
                ConditionalOrderInfo info = lastInfo.copy();
                info.setOrderState(6);
                info.setFilledLots(filledLots);
                if (limitOrder != null) {
                    info.setPrice(limitOrder.getOrderInfo().getPrice());
                }
                if (stopOrder != null) {
                    info.setPrice2(stopOrder.getOrderInfo().getPrice());
                }
               addOrderInfo(info);
               getPropertyChangeSupport().firePropertyChange("state", prev,
                info.getOrderState());
        }
    }

    /**
     * Each recorded info takes its price and reference from the limit and its second price from
     * the stop; before submit, the reference comes from the spec instead. Its state always comes
     * from computeState, whatever the caller set.
     */
    @Override
    protected void addOrderInfo(ConditionalOrderInfo info) {
        // be sure to pick up the right prices from internal orders

        if (limitOrder != null) {
            info.setPrice(limitOrder.getOrderInfo().getPrice());
            info.setReference(limitOrder.getOrderInfo().getReference());
        }
        else
	      info.setReference(orderSpec.getReference());
        if (stopOrder != null) {
            info.setPrice2(stopOrder.getOrderInfo().getPrice());
        }
        info.setOrderState(computeState());

        super.addOrderInfo(info);

        // A completed record removes the shared child listener, so child events no longer trigger
        // rebalance or updateState.
        if (info.isCompleted()) {
            detachListeners();
        }
    }

    /**
     * Resizes both children to the bracket's lots minus the children's combined fills, and cancels
     * both when nothing remains. For example, a 10-lot bracket whose info shows no fills, with the
     * limit filled 4, gives 6. The stop is amended to 6 total lots, the limit already working 6 is
     * left alone, and a new info records 4 filled.
     */
    private void rebalance() throws OrderException {
        int filledLots = stopOrder.getOrderInfo().getFilledLots() + limitOrder.getOrderInfo().getFilledLots();
        int lots = getOrderInfo().getLots() - filledLots;
        // Acts only when the remainder differs from what the bracket's own info implies, so fills
        // already recorded are not rebalanced again. A negative remainder does nothing.
        if (lots != getOrderInfo().getLots() - getOrderInfo().getFilledLots()
        && lots != 0
        && lots > 0) {
            ConditionalOrderInfo previous = (ConditionalOrderInfo) getOrderInfo();
            ConditionalOrderInfo info = previous.copy();
            info.setFilledLots(stopOrder.getOrderInfo().getFilledLots() + limitOrder.getOrderInfo().getFilledLots());
            if (limitOrder != null) {
                info.setPrice(limitOrder.getOrderInfo().getPrice());
            }
            if (stopOrder != null) {
                info.setPrice2(stopOrder.getOrderInfo().getPrice());
            }

            if (stopOrder.getOrderInfo().getWorkingLots() != lots) {
                // Amendments carry a child's total lots, so the child's own fills are added back
                // to the remaining lots.
                amendStop(new OrderAmendment(lots + stopOrder.getOrderInfo().getFilledLots()) );
            }

            if (limitOrder.getOrderInfo().getWorkingLots() != lots) {
                amendLimit(new OrderAmendment(lots + limitOrder.getOrderInfo().getFilledLots()) );
            }

            addOrderInfo(info);
        }
        else if (lots == 0) {
            cancelLimit();
            cancelStop();
        }

    }

    private boolean isStopTypeChanged() {
         // Compares by reference the stop child's current type with the one fixed at construction.
         return stopOrder.getOrderInfo().getOrderType() != stopOrderType;
      }

    @Override
	public String getDescription()
    {
        // Starts from the conditional order summary and adds one line for each child that is
        // filled, cancelled, or has a queued cancel. It adds a "still working" line when none of
        // these apply, then appends each child's status.
        StringBuffer sb = new StringBuffer(OrderAudit.describeConditionalOrder(this));
        boolean issueFound = false;

        if (limitOrder.getOrderInfo().getWorkingLots() == 0 && !limitOrder.getOrderInfo().isCancelled())
        {
            sb.append(OrderAudit.getTabs()).append("Limit has been filled").append(OrderAudit.getSeparator());
            issueFound = true;
        }

        if (stopOrder.getOrderInfo().getWorkingLots() == 0 && !stopOrder.getOrderInfo().isCancelled())
        {
            sb.append(OrderAudit.getTabs()).append("Stop has been filled").append(OrderAudit.getSeparator());
            issueFound = true;
        }

        if (limitOrder.getOrderInfo().isCancelled())
        {
            issueFound = true;
            sb.append(OrderAudit.getTabs()).append("Limit has been pulled/cancelled").append(OrderAudit.getSeparator());
        }

        if (stopOrder.getOrderInfo().isCancelled())
        {
            issueFound = true;
            sb.append(OrderAudit.getTabs()).append("Stop has been pulled/cancelled").append(OrderAudit.getSeparator());
        }

        if (limitActionState == ActionState.QUEUED) {
            issueFound = true;
            sb.append(OrderAudit.getTabs()).append("Limit has been pulled - this request has been queued").append(OrderAudit.getSeparator());
        }

        if (stopActionState == ActionState.QUEUED) {
            issueFound = true;
            sb.append(OrderAudit.getTabs()).append("Stop has been pulled - this requests has been queued").append(OrderAudit.getSeparator());
        }

        if (!issueFound)
        {
            sb.append(OrderAudit.getTabs()).append("Bracket is still working - amend occurring").append(OrderAudit.getSeparator());
        }

        sb.append(OrderAudit.getSeparator()).append("Limit order is: ").append(OrderAudit.describeOrderStatus(limitOrder)).append(OrderAudit.getSeparator());
        sb.append(OrderAudit.getSeparator()).append("Stop order is: ").append(OrderAudit.describeOrderStatus(stopOrder)).append(OrderAudit.getSeparator());
        return sb.toString();
    }

    @Override
	public void cancel() throws OrderException
    {
        // Requests the limit cancel before the stop's; each step has its own guard, so calling
        // this again while a cancel is queued does nothing.
        cancelLimit();
        cancelStop();
    }

    @Override
	public void amend(Order masterOrder, OrderAmendment orderAmendment) throws OrderException
    {
        // Turns an amendment of one child into a bracket amendment. For the stop, the price moves
        // to the second-price slot and the lots gain the limit's fills: a stop amended to 5 with 2
        // limit lots filled becomes 7, which amend turns back into 5 for the stop. Any other order
        // is ignored.
        OrderAmendment newAmendment = null;

        int lots = orderAmendment.getLots();

        if (masterOrder == stopOrder)
        {
            // A value of -1 means the lots are not being changed, so it is passed on unchanged.
            if (lots != -1) {
                lots += limitOrder.getOrderInfo().getFilledLots();
            }
            newAmendment = new OrderAmendment(orderAmendment.getTraderAccount(), null, orderAmendment.getPrice(), lots,
                                         orderAmendment.getOpenClose(), null, orderAmendment.getReference());
        }
        else if (masterOrder == limitOrder)
        {
            newAmendment = new OrderAmendment(orderAmendment.getTraderAccount(),orderAmendment.getPrice(), null, lots,
                                         orderAmendment.getOpenClose(), null, orderAmendment.getReference());
        }

        if (newAmendment != null)
        {
            amend(newAmendment);
        }
    }

    @Override
	public void handleEvent(Order order, MiFID2Record miFIDRecord) throws OrderException
    {
        // Any event cancels both children, whatever order and record are passed.
        cancel();
    }

    @Override
	public void cancel(Order order) throws OrderException
    {
        // Ignores the given order and resets the whole bracket through the order manager.
        orderManager.resetOrder(this);
    }

    @Override
	public boolean isReadOnly()
    {
        return false;
    }

    @Override
	public ListModel getSubObjectListModel()
    {
        return getListModel();
    }

    @Override
	public boolean isModifiable()
    {
        return false;
    }

    @Override
	protected long[] getSequences() {
        // Reads both children, so this is only valid after submit; the stop's sequence comes
        // first.
        long[] list = new long[2];
        list[0] = stopOrder.getOrderInfo().getSequence();
        list[1] = limitOrder.getOrderInfo().getSequence();
        return list;
    }

    /**
     * Reacts only to "orderInfo" changes, and to none while either child is live. It then updates
     * the source child's action state, cancels the limit if the stop's type has changed, and runs
     * rebalance before updateState.
     */
    private class ChildOrderStateListener implements PropertyChangeListener
    {

        @Override
		public void propertyChange(PropertyChangeEvent event)
        {
            try
            {
                if (event.getPropertyName().equals("orderInfo") == false) {
                    return;
                }

                if (isLive(stopOrder) || isLive(limitOrder)) {
                    return;
                }

                if (event.getSource() == stopOrder) {
                      // State 9 marks the child's request as sent. Any other state clears the
                      // pending action, which lets cancelStop and cancelLimit act again.
                      if (stopOrder.getOrderInfo().getOrderState() == 9) {
                          stopActionState = ActionState.SENT;
                      }
                      else {
                          stopActionState = ActionState.NOT_PENDING;
                      }

                      if (isStopTypeChanged()) {
                          cancelLimit();
                      }
                }

                if (event.getSource() == limitOrder) {
                    if (limitOrder.getOrderInfo().getOrderState() == 9) {
                        limitActionState = ActionState.SENT;
                    }
                    else {
                        limitActionState = ActionState.NOT_PENDING;
                    }
                }

                rebalance();

                   updateState();
            }
            catch (OrderException ex)
            {
                // Exceptions are only logged, so one failing event does not stop later child
                // events from being handled.
                logger.error("bracket order state change failed",ex);
            }
        }
    }

    /**
     * Fixed in the constructor from findOrderType; it is null when the exchange has neither of
     * those types.
     */
    private final OrderType stopOrderType;

    public int getFilledLots4() {
        // Returns the combined fills of both children, or 0 before submit.
        return (stopOrder != null && limitOrder != null)  ? stopOrder.getOrderInfo().getFilledLots() + limitOrder.getOrderInfo().getFilledLots() : 0;
    }

    public int getTotalLots() {
        // After a stop type change, the total is the stop's lots plus the limit's fills, e.g. 6 +
        // 4 = 10; otherwise it is the limit's lots.
        return isStopTypeChanged() ? stopOrder.getOrderInfo().getLots() + limitOrder.getOrderInfo().getFilledLots() :
            limitOrder.getOrderInfo().getLots();
    }

    /**
     * If the order has an expiry we must expose it if the inner has one
     * therefore we must subscribe to it.
     *
     * @param event
     */
    @Override
	public void propertyChange(PropertyChangeEvent event)
    {
        // Registered in submit only for the limit's ExpiryStatus, so the bracket's expiry mirrors
        // the limit's.
        if (limitOrder != null) {
            setExpiryStatus(limitOrder.getExpiryStatus());
        }
    }

    @Override
	public AbstractList getSubObjects()
    {
        // Returns the same list as getSubOrders.
        return getSubOrders();
    }
}
