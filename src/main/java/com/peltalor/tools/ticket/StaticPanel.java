/*
 * Builds the fixed upper part of a trade ticket: a live price strip on top and, below it, one
 * column holding the inactive controls, the open/close selector and, for exchanges where
 * isCtpExchange is true, the speculative/hedge selector. Which of these controls appear is decided
 * once, from the model's order type, selected order and exchange at construction time. The panel
 * registers on its TradeTicketModel and keeps the widgets in step with it in propertyChange. The
 * widgets' own listeners, in turn, write the user's choices back to the model. dispose detaches
 * the panel from the model and releases the price panel.
 */
package com.peltalor.tools.ticket;

import com.peltalor.api.InactiveType;
import com.peltalor.api.OrderType;
import com.peltalor.api.SpeculativeHedgeType;
import com.peltalor.generalgui.ui.comp.AmendableComponent;
import com.peltalor.generalgui.ui.comp.InactiveTypeSelectionWidget;
import com.peltalor.generalgui.ui.comp.LivePricePanel;
import com.peltalor.generalgui.ui.comp.SpeculativeHedgeSelectionWidget;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.util.Disposable;
import com.peltalor.util.font.DisplayScaling;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class StaticPanel extends JComponent implements Disposable, PropertyChangeListener {

    private static final long serialVersionUID = 4054105821840212782L;

    private LivePricePanel pricePanel;
    private TradeTicketModel ticketModel;

    private InactiveTypeSelectionWidget inactiveTypeWidget;
    /**
     * Null unless the model reported a CTP exchange during construction, hence the null checks
     * wherever it is used.
     */
    private SpeculativeHedgeSelectionWidget speculativeHedgeWidget;

    /**
     * Always assigned by createInactivePanel, which the constructor calls even when that panel is
     * not added, so propertyChange can use it without a null check.
     */
    private JCheckBox inactiveCheckBox;
	private OpenCloseSelectorPanel openCloseWidget;

    StaticPanel(TradeTicketModel model) {

    	ticketModel = model;
        pricePanel = new TicketLivePricePanel(false, true, model);
        pricePanel.setOrderHandler(ticketModel);
        // The panel starts listening before its widgets exist; propertyChange relies on the
        // constructor finishing first.
        model.addPropertyChangeListener(this);

        setLayout(new BorderLayout());
        
        // The price strip keeps its natural width but gets a fixed height of 80 pixels, or 100 on
        // 4K displays.
        int h = DisplayScaling.is4KDisplay() ? 100 : 80 ; // pricePanelHeight
        
        pricePanel.setBorder(BorderFactory.createEtchedBorder());
        pricePanel.setPreferredSize(new Dimension((int) pricePanel.getPreferredSize().getWidth(), h));
        add(pricePanel, BorderLayout.NORTH);

        JPanel mainPanel = new JPanel(new BorderLayout());

        JPanel orderPanel = new JPanel(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.VERTICAL;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(1, 0, 1, 1);
        c.gridx = 0;
        c.gridy = 0;
        
        c.ipadx = 0;
        c.gridx = 0;
        // The session feature flag picks the layout variant: a checkbox plus an inactive type
        // selector, or a labelled checkbox alone.
        JPanel inactiveButtonPanel = createInactivePanel(SessionContext.getSessionContext().getSession().hasFeature(16));
        // A null order type counts as not wholesale, so the inactive row is shown; each added row
        // bumps gridy so the next control goes underneath it.
        if (model.getOrderType() == null || !model.getOrderType().isWholeSale()) {
        	orderPanel.add(inactiveButtonPanel, c);
        	c.gridy++;
        }
        
        openCloseWidget = OpenCloseSelectorPanel.createEmbedded(model);
        // block and crossing orders have no open/close selector
        if (model.getOrderType() == null || (model.getOrderType().getOrderTypeId() != OrderType.ORDER_TYPE_BLOCK && model.getOrderType().getOrderTypeId() != OrderType.ORDER_TYPE_CROSSING)) {
        	orderPanel.add(openCloseWidget, c);      
        	c.gridy++;
        }
        
        // When the ticket was opened on an existing order, the open/close choice is shown but
        // cannot be changed.
        if (model.getSelectedOrder() != null){ 
            openCloseWidget.setEnabled(false);        	
        }
        
        // No gridy increment follows, because this is always the last row.
        if (model.isCtpExchange()) {
        	orderPanel.add(createSpeculativeHedgePanel(), c);
        }
        
        mainPanel.add(orderPanel, BorderLayout.LINE_START);

        add(mainPanel, BorderLayout.CENTER);
        // The whole panel is fixed at 170 pixels high, or 260 on 4K displays, whatever its rows
        // need.
        int ph = DisplayScaling.is4KDisplay() ? 260 : 170 ; // ticketHeight
        
        setPreferredSize(new Dimension((int) getPreferredSize().getWidth(), ph));
        // Sets the initial enabled state of the price strip; afterwards it is refreshed only on
        // "selectedOrders" events.
        refreshPriceEnabled();
    }

    
	public Component getOpenCloseComponent() {
		return openCloseWidget ;
	}

    private JPanel createSpeculativeHedgePanel() {
        final JPanel specHedgePanel = new JPanel(new BorderLayout());
        // The selector starts from the model's current spec value, passed as its string form.
        speculativeHedgeWidget = new SpeculativeHedgeSelectionWidget(ticketModel, ticketModel.getSpec().toString(), TicketUtil.SPEC_HEDGE_TITLE);
        speculativeHedgeWidget.setEnabled(true);
        specHedgePanel.add(speculativeHedgeWidget, BorderLayout.CENTER);

        // A model-side clear request writes the event's new value straight back into the model's
        // spec.
        ticketModel.addPropertyChangeListener("CLEAR_SPECULATIVE_HEDGE", new PropertyChangeListener() {
           @Override
            public void propertyChange(PropertyChangeEvent evt) {
        	   ticketModel.setSpec((SpeculativeHedgeType) evt.getNewValue());
            }
        });
        speculativeHedgeWidget.addPropertyChangeListener("SPECULATIVE_HEDGE_CHANGE", new PropertyChangeListener() { 
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
            	// User choices in the selector go to the model through setSpecWithFlag with the
            	// flag false, not through setSpec.
            	ticketModel.setSpecWithFlag((SpeculativeHedgeType) evt.getNewValue(), false);
            }
        });
        
		return specHedgePanel; 
    }
    
    /**
     * Builds the inactive row and always assigns inactiveCheckBox; inactiveTypeWidget is created
     * only when hasInactiveType is true.
     */
    private JPanel createInactivePanel(boolean hasInactiveType){
        
    	JPanel inactivePanel = new JPanel(new BorderLayout());

        if (hasInactiveType) {
            inactiveCheckBox = new JCheckBox();
            inactiveCheckBox.setEnabled(isInactiveSupported());
            inactiveCheckBox.setSelected(ticketModel.isInactiveNow());
            // The initial inactive type comes from the shared ticket settings: REMOTE_INACTIVE
            // when isRemoteInactive is true, otherwise LOCAL_INACTIVE.
            InactiveType remoteInactive =  StaticTicketModel.getInstance().isRemoteInactive() ? InactiveType.REMOTE_INACTIVE : InactiveType.LOCAL_INACTIVE ;
            inactiveTypeWidget = new InactiveTypeSelectionWidget(ticketModel, remoteInactive.toString(), "Inactive Type");
            // The type selector is usable only while the order is marked inactive.
            inactiveTypeWidget.setEnabled(ticketModel.isInactiveNow());

            inactiveCheckBox.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    // The model is written only when it disagrees with the checkbox, and the type
                    // selector's enabled state follows the new selection.
                    if (ticketModel.isInactiveNow() != inactiveCheckBox.isSelected()) {
                       ticketModel.setInactive(inactiveCheckBox.isSelected());
                       inactiveTypeWidget.setEnabled(inactiveCheckBox.isSelected());                       
                    }
                }
            });
            // Fires for every property of the checkbox, including "enabled" changes made by the
            // orderType branch of propertyChange, and copies the checkbox's enabled state into the
            // model's inactiveEnabled flag.
            inactiveCheckBox.addPropertyChangeListener(new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    if (inactiveCheckBox.isEnabled() != ticketModel.isInactiveEnabled()) {
                    	ticketModel.setInactiveEnabled(inactiveCheckBox.isEnabled());
                    }
                }
            });
            inactiveCheckBox.setMargin(new Insets(0, 0, 0, 0));
            inactivePanel.add(inactiveCheckBox,BorderLayout.WEST);
 
            inactivePanel.add(inactiveTypeWidget,BorderLayout.CENTER);
            
        } else {
        	// Without a type selector, the checkbox carries the text label itself and fills the
        	// row.
        	inactiveCheckBox = new JCheckBox(TicketUtil.INACTIVE);
            inactiveCheckBox.setEnabled(isInactiveSupported());
            inactiveCheckBox.setSelected(ticketModel.isInactiveNow());
            inactiveCheckBox.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    if (ticketModel.isInactiveNow() != inactiveCheckBox.isSelected()) {
                        ticketModel.setInactive(inactiveCheckBox.isSelected());
                    }
                }
            });
            inactiveCheckBox.addPropertyChangeListener(new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    if (inactiveCheckBox.isEnabled() != ticketModel.isInactiveEnabled()) {
                    	ticketModel.setInactiveEnabled(inactiveCheckBox.isEnabled());
                    }
                }
            });
            inactiveCheckBox.setMargin(new Insets(0, 0, 0, 0));
            inactivePanel.add(inactiveCheckBox,BorderLayout.CENTER);
        }
        
        // A clear request unconditionally unticks the box and resets the model to active,
        // whichever layout was built.
        ticketModel.addPropertyChangeListener("CLEAR_INACTIVE", new PropertyChangeListener()
        {
        	@Override
        	public void propertyChange(PropertyChangeEvent e)
        	{	
        			inactiveCheckBox.setSelected(false);
        			ticketModel.setInactive(false);
        	}
        	
        });
        
        // Amend tickets hide the inactive controls from the start; later ticketMode events toggle
        // them the same way.
        if (ticketModel.getTicketMode() == OrderHandler.TicketMode.AMEND) {
        	inactiveCheckBox.setVisible(false);
        	if (inactiveTypeWidget != null) {
        		inactiveTypeWidget.setVisible(false);
        	}
        }
        
        return inactivePanel;
    }

    @Override
    public void dispose() {
    	// Only the panel itself is unregistered here; the price panel's resources are released by
    	// its own dispose.
    	ticketModel.removePropertyChangeListener(this);
        if (pricePanel != null) {
            pricePanel.dispose();
        }
    }

    /**
     * A right-aligned label that reports a tab order of -1 to the ticket's tab-order handling;
     * being an inner class, each instance is tied to a StaticPanel.
     */
    public class ReferenceLabel extends JLabel implements AmendableComponent {

        public ReferenceLabel(String txt) {
            super(txt);
            setAlignmentX(Component.RIGHT_ALIGNMENT);
        }

        @Override
        public int getTabOrder() {
            return -1;
        }
    }

    @Override
    public void propertyChange(java.beans.PropertyChangeEvent p) {
        // Dispatches on the property name; names not matched here are ignored.
        String propName = p.getPropertyName();

        if (propName.equals("inactive")) {
            // setSelected does not fire the checkbox's ActionListener, so syncing from the model
            // here does not write back into the model.
            if (inactiveCheckBox.isSelected() != ticketModel.isInactiveNow()) {
                inactiveCheckBox.setSelected(ticketModel.isInactiveNow());
                if (inactiveTypeWidget != null) {
                    inactiveTypeWidget.setEnabled(inactiveCheckBox.isSelected());
                }
            }
        } else if (propName.equals("inactiveType")) {
            if (inactiveTypeWidget != null) {
                // The type selector is updated from the model's inactive type, passed by its
                // string form.
                inactiveTypeWidget.applyInactiveType(ticketModel.getInactiveType().toString());
            }
        } else if (propName.equals("speculativeHedgeType")) {
            if (speculativeHedgeWidget != null) {
                speculativeHedgeWidget.applyHedgeType(ticketModel.getSpec().toString());
            }         
        } else if (propName.equals("ticketMode")) {   	
            // Mirrors the constructor's rule: controls are hidden in AMEND mode and shown again in
            // every other mode.
            if (ticketModel.getTicketMode() == OrderHandler.TicketMode.AMEND) {
                inactiveCheckBox.setVisible(false);
                if (inactiveTypeWidget != null) {
                	inactiveTypeWidget.setVisible(false);
                }
            } else {
                inactiveCheckBox.setVisible(true);
                if (inactiveTypeWidget != null) {
                	inactiveTypeWidget.setVisible(true);
                }
            }           
        } else if (propName.equals("OPEN_CLOSE_CHANGED")) {
        		// The event's new value must be an Integer; it is unboxed directly.
        		openCloseWidget.setOpenClose( ((Integer) p.getNewValue()).intValue());
        }  else if (propName.equals("selectedOrders")) {
            refreshPriceEnabled();
        } else if (propName.equals("IMPLIEDS")) {
            // The event's new value must be a Boolean.
            pricePanel.setImpliedPricesSelected(((Boolean) p.getNewValue()).booleanValue());
        } else if (propName.equals("orderType")) {
            // In amend mode the order type does not change the inactive controls; otherwise they
            // react only when support actually flips.
            if (ticketModel.getTicketMode() != OrderHandler.TicketMode.AMEND) {
                boolean inactiveSupported = isInactiveSupported();
                if (inactiveSupported != inactiveCheckBox.isEnabled()) {
                    inactiveCheckBox.setEnabled(inactiveSupported);
                    if (inactiveTypeWidget != null) {
                        // The type selector stays enabled only if the new type supports inactive
                        // orders and the box is already ticked.
                        inactiveTypeWidget.setEnabled(inactiveSupported && inactiveCheckBox.isSelected());
                    }
                }                
            }
        } else if (propName.equals("DeactivatedSelectedOrders")) {
            // Closes any open popups of the selectors when the selected orders are deactivated.
            if (speculativeHedgeWidget != null) {
            	speculativeHedgeWidget.setPopupVisible(false);
            }
            if (inactiveTypeWidget != null) {
            	inactiveTypeWidget.hidePopupComponents(false);
            }
        }
    }

    private void refreshPriceEnabled() {
        if (pricePanel != null) {
            // The price strip is enabled only when the model has a price spinner field, that field
            // can be altered, and the first selected order is not completed.
            pricePanel.setEnabled(ticketModel.getPriceSpinnerField() != null && ticketModel.getPriceSpinnerField().canBeAltered() && !isSelectedOrderCompleted());
        }
    }
    
    private boolean isSelectedOrderCompleted(){
        // Only the first selected order is inspected; a null or empty selection counts as not
        // completed, so an order list of [completed, open] yields true.
        if (ticketModel.getSelectedOrders() != null && ticketModel.getSelectedOrders().length > 0
                && ticketModel.getSelectedOrders()[0].getOrderInfo().isCompleted()){
        	
            return true;
        }
        return false;
        
    }
    
    private boolean isInactiveSupported() {
        // A missing order type is treated as not supporting inactive orders.
        boolean isSupported = false;
        OrderType o = ticketModel.getOrderType();
        if (o != null) {
            isSupported = o.isInactiveSupported();
        }
        return isSupported;
    }

    public void refreshPricePanel() {
        pricePanel.clearTrackingSelection();
    }
    
    @Override
    public String getName() {
        // Returns a fixed component name, so every instance answers "StaticPanel".
        return "StaticPanel";
    }
}
