/*
 * Order behaviour for time-triggered orders. The ticket model's trigger time decides whether the
 * behaviour is available and editable, and an order matches when its trigger time differs from the
 * model's. It supplies date, time and priority parameters, each marked alterable on update.
 */
package com.peltalor.tools.ticket;

import com.peltalor.api.OrderInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimeTriggeredOrderBehaviour implements OrderBehaviour
{
    /**
     * Parameter whose update marks it alterable only for the date, time or priority names.
     */
    protected class TimeTriggerParameter extends TicketParameter
    {
        private String name;

        public TimeTriggerParameter(String name, ParameterType type)
        {
            super(name, type);
            this.name = name;
        }

        @Override
        public void update(TradeTicketModel model)
        {
            // Reference comparison: true when name is the very TicketUtil constant instance, as
            // getParameters passes for all three.
            canBeAltered = (name == TicketUtil.DATE || name == TicketUtil.TIME
                    || name == TicketUtil.PRIORITY);
        }
    }

    @Override
    public boolean isAvailable(TradeTicketModel model)
    {
        Date triggerTime = model.getTriggerTime();
        // A trigger time equal to the current millisecond still counts; a null time gives false.
        return triggerTime != null && !triggerTime.before(new Date());
    }

    @Override
    public boolean isEditable(TradeTicketModel model)
    {
        return isAvailable(model);
    }

    @Override
    public boolean isAvailableFor(OrderInfo orderInfo, TradeTicketModel model)
    {
        // The && operators bind before the ||. Model 10:00 with no order time gives true; an order
        // time of 10:00 against a null or 11:00 model time gives true; both at 10:00 give false.
        return model.getTriggerTime() != null && orderInfo.getSyomsTriggerTime() == null
                || orderInfo.getSyomsTriggerTime() != null
                        && !orderInfo.getSyomsTriggerTime().equals(model.getTriggerTime());
    }

    @Override
    public List<TicketParameter> getParameters(TradeTicketModel model)
    {
        List<TicketParameter> list = new ArrayList<TicketParameter>();
        // A new list on each call, in date, time, priority order.
        list.add(new TimeTriggerParameter(TicketUtil.DATE, ParameterType.SPINNER_DATE));
        list.add(new TimeTriggerParameter(TicketUtil.TIME, ParameterType.SPINNER_TIME));
        list.add(new TimeTriggerParameter(TicketUtil.PRIORITY, ParameterType.NUMBER));

        return list;
    }
}
