/*
 * Fills this panel with one component per parameter in the model's field list, and keeps each
 * component in a cache keyed by its TicketParameter so that rebuilds reuse it. Each createPanel
 * call clears and refills the same panel instance and returns it. Highlighted parameter types span
 * the row; the others get a flat label with the parameter's name. Lots and price spinners get
 * their tab order set and are registered with the model as focusable every time they are laid out.
 */
package com.peltalor.tools.ticket;

import com.peltalor.api.OrderType;
import com.peltalor.generalgui.ui.comp.SpinnerWithBigButtons;
import com.peltalor.generalgui.ui.orders.OrderHandler;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class OrderParamsPanel extends JPanel implements OrderTypePanelProvider {

    private boolean layoutInitialized = false;

    /**
     * The first call installs a two-column OrderParamLayout; later calls only remove the children,
     * so the layout instance is kept.
     */
    protected void initLayout() {
        if (!layoutInitialized) {
            setLayout(new OrderParamLayout(2));
            layoutInitialized = true;
        } else {
            removeAll();
        }
    }

    @Override
    public JComponent createPanel(OrderType orderType, TradeTicketModel model) {
        initLayout();
        for (TicketParameter parameter : model.getFields()) {
            Component comp = createComponent(parameter, model);
            // A parameter that yields no component takes no space in the layout.
            if (comp == null) {
                continue;
            }
            if (parameter.getType().isHighlighted()) {
                add(comp, "LEFT_TO_RIGHT");
            } else {
                add(comp, new OrderParamLayout.FlatLabelConstraint(parameter.getName()));
            }
        }
        return this;
    }

    /**
     * Entries are never removed; a null result is stored but reads back as null, so creation is
     * tried again on the next rebuild.
     */
    private Map<TicketParameter, Component> componentCache = new HashMap<TicketParameter, Component>();
    /**
     * One carry panel is shared by every backwardation parameter and is built with the index of
     * the first such parameter it sees.
     */
    private Component backwardationComponent;

    protected Component createComponent(TicketParameter parameter, TradeTicketModel model) {
        ParameterType type = parameter.getType();
        Component comp = componentCache.get(parameter);
        if (comp == null) {
            switch (type) {
                case LME_BACKWARDATION_CONTANGO:
                    comp = createBackwardationComponent(parameter, model);
                    break;
                case DATE:
                    comp = TicketUtil.createDateWidget(parameter, model);
                    break;
                case SPINNER_DATE:
                    // These two spinner types need the model to be an OrderHandler; any other
                    // model fails the cast with ClassCastException.
                    comp = TicketUtil.createTriggerDateSpinner((OrderHandler) model);
                    break;
                case SPINNER_TIME:
                    comp = TicketUtil.createTriggerTimeSpinner((OrderHandler) model);
                    break;
                case NUMBER:
                    comp = TicketUtil.createDefaultPrioritySpinner(model);
                    break;
                case CLIP_COUNT:
                    comp = TicketUtil.createClipCountLabel(model);
                    break;
                default:
                    comp = TicketUtil.createFieldComponent(parameter, model);
                    break;
            }
            componentCache.put(parameter, comp);
        }
        // Runs on cache hits too, so tab order and focus registration are applied again on every
        // createPanel.
        if (comp != null) {
            if (comp instanceof TicketLotsSpinner) {
                ((TicketLotsSpinner) comp).setTabOrder(TicketUtil.getVolumeSpinnerMax(model));
                model.registerFocusable((SpinnerWithBigButtons) comp);
            } else if (comp instanceof TicketPriceSpinner) {
                TicketPriceSpinner ps = (TicketPriceSpinner) comp;
                // A price spinner's tab order comes from its own price index plus the static
                // offset, so several price spinners get separate slots.
                ps.setTabOrder(TicketUtil.addStaticOffset(ps.getPriceIndex()));
                model.registerFocusable((SpinnerWithBigButtons) comp);
            }
        }
        return comp;
    }

    private Component createBackwardationComponent(TicketParameter parameter,
            TradeTicketModel model) {
        if (backwardationComponent == null) {
            backwardationComponent = new CarryStructurePanel(model, parameter.getIndex());
        }
        return backwardationComponent;
    }

    public void reset() {
    }
}
