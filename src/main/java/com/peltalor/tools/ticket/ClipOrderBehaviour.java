package com.peltalor.tools.ticket;

import com.peltalor.api.PrismStrategy;

import java.util.List;

/**
 * An order behaviour for general clip orders
 * 
 */
public class ClipOrderBehaviour extends GenericOrderTypeBehaviour {

  public ClipOrderBehaviour(final com.peltalor.api.OrderType type) {
    super(type);
  }

  @Override
  public List<TicketParameter> getParameters(final TradeTicketModel model) {
    final List<TicketParameter> list = getCoreParameters();

    list.addAll(getModelParameters(model));

    list.add(new DefaultOrderParameter(TicketUtil.CLIP, ParameterType.CLIP_SPINNER));
    list.add(new DefaultOrderParameter("", ParameterType.CLIP_COUNT));

    list.addAll(getTailParameters());

    return list;
  }

  @Override
  public boolean isAvailable(final TradeTicketModel model) {
    // Clip orders need a clip size smaller than total lots; they are unavailable if the tradable is not
    // a PrismStrategy.
    return super.isAvailable(model) && model.getClipSize() < model.getLots() && model.getSelectedTradable() instanceof PrismStrategy && !hasSubQuote((PrismStrategy)model.getSelectedTradable());
  }

  @Override
  public boolean isEditable(final TradeTicketModel model) {
    return super.isEditable(model) && model.getClipSize() < model.getLots() && model.getSelectedTradable() instanceof PrismStrategy && !hasSubQuote((PrismStrategy)model.getSelectedTradable());
  }

  // true if any sub-object of the tradable is a configurable strategy
  public static boolean hasSubQuote(final com.peltalor.api.PrismStrategy i) {
    // Null sub-objects cause an exception; an empty list gives false.
    for (com.peltalor.api.Tradable strat : i.getSubObjects()) {
      if (strat instanceof com.peltalor.api.ConfigurableStrategy) {
        return true;
      }
    }
    return false;
  }
}
