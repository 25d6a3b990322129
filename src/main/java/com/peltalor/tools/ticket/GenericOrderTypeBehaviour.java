package com.peltalor.tools.ticket;

import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderPriceType;
import com.peltalor.api.OrderType;

import java.util.ArrayList;
import java.util.List;

/**
 * Behaviour of an order type with no rules of its own: the ticket shows the volume, one price per
 * price the type requires, and a date when the type needs one. The order can be sent once it has
 * lots and every required price. Subclasses build their own lists from the same parts: the core
 * (volume), the model's parameters (prices) and the tail (date).
 */
public class GenericOrderTypeBehaviour implements OrderBehaviour {

    protected final OrderType orderType;

    public GenericOrderTypeBehaviour(OrderType orderType) {
        this.orderType = orderType;
    }

    @Override
    public List<TicketParameter> getParameters(TradeTicketModel model) {
        // Each helper returns a new list, so appending here changes no other list.
        List<TicketParameter> list = getCoreParameters();
        list.addAll(getModelParameters(model));
        list.addAll(getTailParameters());
        return list;
    }

    /**
     * A new list holding the volume parameter.
     */
    protected List<TicketParameter> getCoreParameters() {
        List<TicketParameter> list = new ArrayList<TicketParameter>();
        list.add(new DefaultOrderParameter(TicketUtil.VOLUME, ParameterType.VOLUME_SPINNER));
        return list;
    }

    /**
     * One price spinner per price the order type requires, titled by its price type (stop or
     * limit), and the carry buttons for LME prompts.
     */
    protected List<TicketParameter> getModelParameters(TradeTicketModel model) {
        List<TicketParameter> list = new ArrayList<TicketParameter>();
        for (int i = 0; i < orderType.getNumPricesReqd(); i++) {
            // Index i ties the spinner to model price i. A type needing a stop price and then a
            // limit price gets "Stop" at 0 and "Limit" at 1.
            list.add(new DefaultOrderParameter(getPriceName(i), ParameterType.PRICE_SPINNER, i));
        }
        if (orderType.getNumPricesReqd() > 0
                && model.getSpecialExchangeRequirements() == TradeTicketModel.SpecialExchangeRequirements.LME_PROMPT_SELECTOR) {
            // There is only one carry panel, bound to price 0, however many prices the type needs.
            list.add(new DefaultOrderParameter("", ParameterType.LME_BACKWARDATION_CONTANGO, 0));
        }
        return list;
    }

    /**
     * The good-till date for types that need a date.
     */
    protected List<TicketParameter> getTailParameters() {
        List<TicketParameter> list = new ArrayList<TicketParameter>();
        if (orderType.getNumDatesReqd() > 0) {
            list.add(new DefaultOrderParameter(TicketUtil.GTD, ParameterType.DATE));
        }
        return list;
    }

    private String getPriceName(int index) {
        OrderPriceType priceType = orderType.getPriceType(index);
        if (priceType == OrderPriceType.STOP_PRICE) {
            return TicketUtil.STOP;
        } else if (priceType == OrderPriceType.LIMIT_PRICE && orderType.getNumPricesReqd() > 1) {
            return TicketUtil.LIMIT;
        }
        return TicketUtil.PRICE;
    }

    /**
     * Needs at least one lot and every price the order type requires.
     */
    @Override
    public boolean isAvailable(TradeTicketModel model) {
        // Zero or negative lots make this type unavailable.
        if (model.getLots() <= 0) {
            return false;
        }
        for (int i = 0; i < orderType.getNumPricesReqd(); i++) {
            // Only the first getNumPricesReqd prices are checked, so a type needing no price
            // passes with lots alone.
            if (model.getPrice(i) == null) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isEditable(TradeTicketModel model) {
        // isAvailable is a virtual call, so a subclass override of it also applies to editing.
        return isAvailable(model);
    }

    /**
     * Lots and prices of an existing order are compared by the model itself; this type adds
     * nothing.
     */
    @Override
    public boolean isAvailableFor(OrderInfo orderInfo, TradeTicketModel model) {
        return false;
    }

    /**
     * A parameter that can always be altered.
     */
    public static class DefaultOrderParameter extends TicketParameter {

        public DefaultOrderParameter(String name, ParameterType type) {
            super(name, type);
        }

        public DefaultOrderParameter(String name, ParameterType type, int index) {
            super(name, type, index);
        }

        @Override
        public void update(TradeTicketModel model) {
            // This is set on every update, so the parameter is never locked.
            canBeAltered = true;
        }
    }

    /**
     * The spinner of the order's first price.
     */
    public static class PriceOrderParameter extends DefaultOrderParameter {

        public PriceOrderParameter(String name, ParameterType type) {
            super(name, type, 0);
        }
    }

    /**
     * The spinner of the order's second price.
     */
    public static class Price2OrderParameter extends DefaultOrderParameter {

        public Price2OrderParameter(String name, ParameterType type) {
            super(name, type, 1);
        }
    }
}
