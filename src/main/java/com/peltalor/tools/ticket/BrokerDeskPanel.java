/*
 * Edits a TradeTicketModel's broker desk data: two reference fields, the MiFID II
 * investment-decision short code, commodity and ancillary flags, and the extra exchange order
 * fields the model supplies. Each control writes back into the model through its own listener,
 * while the panel listens to five model properties to rebuild the layout, refill the short-code
 * combo or reload the field values. rebuildLayout always adds the extra fields first and the fixed
 * controls after them, and applyVisibility uses the controls list to tell the two groups apart.
 * Controls are disabled only when the selected order is completed with no filled lots. dispose
 * removes the model listeners.
 */
package com.peltalor.tools.ticket;

import com.peltalor.api.ExchangeField;
import com.peltalor.api.Order;
import com.peltalor.generalgui.ui.comp.ExtraOrderFieldSelectionWidget;
import com.peltalor.generalgui.ui.comp.ReferenceField;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.swingext.LabelEditLayout;
import com.peltalor.tools.common.AutoCompleteKeyListener;
import com.peltalor.util.Disposable;
import com.peltalor.util.autocomplete.AutoSource;
import com.peltalor.util.autocomplete.AutoSourceRegistry;
import com.peltalor.util.autocomplete.AutoTextField;
import com.peltalor.util.font.FontFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Panel containing the broker desk reference fields, the MiFID II fields and any extra exchange order fields.
 */
class BrokerDeskPanel extends JPanel implements Disposable, PropertyChangeListener {

	/**
	 * For a field named "Account" the key is "brokerdeskticket.Account".
	 */
	public static final String AUTOSOURCE_PREFIX = "brokerdeskticket.";
	
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	private TradeTicketModel model;
	private LabelEditLayout layout;
	// big reference component, hidden for wholesale orders
	private ReferenceField bigReferenceField;
	private String referenceLabel;
	
	/**
	 * The fixed controls; applyVisibility shows them by order type rather than by its isVisible
	 * argument.
	 */
	private List<Component> controls = new ArrayList<Component>();
	
	// Standard reference component
	private ReferenceField referenceField;

	private final String referenceKey = TicketUtil.REFERENCE;
	
	private JCheckBox ancillaryCheckBox;
	private JCheckBox commodityCheckBox;
	private JComboBox<String> investmentDecisionCombo;
	/**
	 * The same Vector is handed to the autocomplete key listener, so reloadShortCodes refills it
	 * in place rather than replacing it.
	 */
	private Vector<String> shortCodes = new Vector<String>();
	
	private String ancillaryLabel;
	private String commodityLabel;
	private String investmentDecisionLabel;
	
	/**
	 * Placed between the big reference field and the investment-decision combo.
	 */
	private JPanel spacerPanel = new JPanel();
    
    // The height of the extra controls
    private static final int EXTRA_FIELD_TEXT_HEIGHT = FontFactory.getFontHeight() + 10;
    
    /**
     * Kept in a field so propertyChange can detach and reattach this exact instance.
     */
    private InvestmentDecisionComboBoxActionListner investmentDecisionListener = null;
    
	BrokerDeskPanel(TradeTicketModel model) {
		this.model = model;
		this.layout = new LabelEditLayout();
		
		this.referenceLabel = bundle.getString("Reference2Text");
		this.bigReferenceField = new ReferenceField(this.model, OrderHandler.Reference.BIG_REFERENCE);
		this.referenceField = new ReferenceField(this.model);
		this.ancillaryCheckBox = new JCheckBox();
		this.commodityCheckBox = new JCheckBox();
		this.investmentDecisionCombo = new JComboBox<>();
		
		// The combo's editor gets autocompletion over shortCodes.
		JTextField editor = (JTextField) investmentDecisionCombo.getEditor().getEditorComponent();
		editor.setText("");
		editor.addKeyListener(new AutoCompleteKeyListener(investmentDecisionCombo, shortCodes, 20));
		
		investmentDecisionCombo.addActionListener(investmentDecisionListener = new InvestmentDecisionComboBoxActionListner());
		// Fills the combo and shortCodes from the model's codes and leaves the combo editable with
		// no selection.
		refreshShortCodeCombo();
		
		this.investmentDecisionLabel = bundle.getString("InvestmentDecisionShortCodeText");
		this.ancillaryLabel = bundle.getString("AncillaryTradingText");
		this.commodityLabel = bundle.getString("CommodityDerivativeIndicatorText");
		this.spacerPanel.setSize(200, 15);
		
		ancillaryCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				model.setAncillaryTrading(ancillaryCheckBox.isSelected());
			}
		});
		commodityCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				model.setCommodityDerivativeIndicator(commodityCheckBox.isSelected());
			}
		});
		this.controls.add(referenceField);
		this.controls.add(bigReferenceField);
		this.controls.add(investmentDecisionCombo);
		this.controls.add(commodityCheckBox);
		this.controls.add(ancillaryCheckBox);
		this.controls.add(spacerPanel);
		
		setLayout(layout);
		
		setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
		
		// The layout is built before the model listeners are registered.
		rebuildLayout();

		addModelListeners();
		
	}
	
	/**
	 * Replacing the combo model drops the previous selection, so callers set the current code
	 * afterwards.
	 */
	private void refreshShortCodeCombo() {
		// toArray allocates an array sized to the code list, so the combo model holds no null
		// entries.
		String[] defaultEmptyStringArray = new String[0];
		investmentDecisionCombo.setModel(new DefaultComboBoxModel<>(model.getInvestmentDecisionCodes().toArray(defaultEmptyStringArray)));
		investmentDecisionCombo.setSelectedIndex(-1);
		investmentDecisionCombo.setEditable(true);
		reloadShortCodes();
	}
	
	private void reloadShortCodes() {
		shortCodes.clear();
		for (String code : model.getInvestmentDecisionCodes()) {
			this.shortCodes.add(code);
		}
	}
	@Override
	public void setEnabled(boolean enabled) {
		// Labels turn black when enabled and gray when disabled.
		layout.setLabelColor(enabled ? Color.BLACK : Color.GRAY);
		super.setEnabled(enabled);
	}
	
	/**
	 * dispose removes exactly these five registrations.
	 */
	private void addModelListeners() {
		this.model.addPropertyChangeListener("extraOrderFields", this);
		this.model.addPropertyChangeListener("selectedOrders", this);
		this.model.addPropertyChangeListener("ticketMode", this);
		this.model.addPropertyChangeListener("mifid2Fields", this);
		this.model.addPropertyChangeListener("order", this);
	}
	
	private void removeModelListeners() {
		this.model.removePropertyChangeListener("extraOrderFields", this);
		this.model.removePropertyChangeListener("selectedOrders", this);
		this.model.removePropertyChangeListener("ticketMode", this);
		this.model.removePropertyChangeListener("mifid2Fields", this);
		this.model.removePropertyChangeListener("order", this);
	}
	
	
	public void dispose() {
		removeModelListeners();
	}

	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("extraOrderFields")) {
			rebuildLayout();
			// PropertyChangeSupport still fires when old and new values are both null, so
			// listeners are told to re-read the focus components.
			firePropertyChange("focusComponents", null, null);
		}
		else if (evt.getPropertyName().equals("ticketMode")) {
			updateEnabledState();
			firePropertyChange("focusComponents", null, null);
		}
		else if (evt.getPropertyName().equals("mifid2Fields")) {
			// The listener is detached while the combo is refilled and reselected, so these
			// programmatic changes are not written back to the model.
			investmentDecisionCombo.removeActionListener(investmentDecisionListener);
			refreshShortCodeCombo();
			investmentDecisionCombo.setSelectedItem(model.getInvestmentDecisionShortCode());
			investmentDecisionCombo.addActionListener(investmentDecisionListener);
		}
		else if (evt.getPropertyName().equals("selectedOrders") || evt.getPropertyName().equals("order")) {
			// Both selectedOrders and order events reload all field values from the model.
			updateReferenceFields();
		}
	}
	
	private void updateReferenceFields() {
		Order selectedOrder = model.getSelectedOrder();
		if (selectedOrder != null && selectedOrder.getOrderInfo() != null) {
			// Example: a completed order with 0 filled lots gives false, and both reference fields
			// are blanked; a completed order with 3 filled lots gives true and shows the model's
			// references.
			boolean enabled = !selectedOrder.getOrderInfo().isCompleted() || selectedOrder.getOrderInfo().getFilledLots() > 0;
			if(enabled) {
				referenceField.setText(model.getReference());
				bigReferenceField.setText(model.getBigReference());				
			} else {
				referenceField.setText("");
				bigReferenceField.setText("");				
			}
			commodityCheckBox.setSelected(model.isCommodityDerivativeIndicator());
			ancillaryCheckBox.setSelected(model.isAncillaryTrading());
			String shortCode = model.getInvestmentDecisionShortCode();
			// For a code missing from the known list, recordInvestmentDecision is called and the
			// combo is refilled from the model before the code is selected.
			if(shortCode != null && !model.getInvestmentDecisionCodes().contains(shortCode)) {
				model.recordInvestmentDecision();
				refreshShortCodeCombo();
			} 
			// Unlike the mifid2Fields path, the action listener stays attached here.
			investmentDecisionCombo.setSelectedItem(shortCode); 
			
			investmentDecisionCombo.setEnabled(enabled);
			commodityCheckBox.setEnabled(enabled);
			ancillaryCheckBox.setEnabled(enabled);
			referenceField.setEnabled(enabled);
			bigReferenceField.setEnabled(enabled);
		}
	}
    
    /** (re)build the layout
     *  remove all visible components managed by the layout 
     *  re-add the controls */
    private void rebuildLayout() {
        // removeAll also drops the fixed controls, which are re-added below.
        this.removeAll();
        List fields = model.getExtraOrderFields();
        // Extra fields appear only when the list is non-empty and the model allows them.
        if (fields != null && fields.size() > 0 && model.isExtraFieldsAllowed()) {
        	// add the fields
        	Iterator i = fields.iterator();
        	
        	while(i.hasNext()) {
        		final ExchangeField f = (ExchangeField)i.next();
        		
        		// Free-text fields become AutoTextFields; all others become selection widgets.
        		if(f.isFreeTextField()) {
        			add(f.getName(), createTextField(f));
        		} else {
        			add(f.getName(), createSelectionWidget(f));            			
        		}
        	}
        	// An empty-labelled blank panel separates the extra fields from the broker desk
        	// controls.
        	add("", new JPanel());

        }
        
        layout.removeLayoutComponent(this.referenceField);
        layout.removeLayoutComponent(this.bigReferenceField);
        layout.removeLayoutComponent(this.investmentDecisionCombo);
        layout.removeLayoutComponent(this.commodityCheckBox);
        layout.removeLayoutComponent(this.ancillaryCheckBox);
        layout.removeLayoutComponent(this.spacerPanel);

        // Broker desk portion
        add(this.referenceKey, this.referenceField);
		add(this.referenceLabel, this.bigReferenceField);
		add("", this.spacerPanel);
        add(this.investmentDecisionLabel, this.investmentDecisionCombo);
        add(this.commodityLabel, this.commodityCheckBox);
        add(this.ancillaryLabel, this.ancillaryCheckBox);
       
        revalidate();

		// Reapplied because the freshly created extra components start enabled.
		updateEnabledState();
    }
    
	/**
	 * A null order type counts as editable; ids 44 and 42 hide every fixed control in
	 * applyVisibility.
	 */
	private boolean isEditableOrderType() {
		return model.getOrderType() == null
				|| (model.getOrderType().getOrderTypeId() != 44 && model
						.getOrderType().getOrderTypeId() != 42);
	}
	
	/**
	 * Used only to hide the big reference field.
	 */
	private boolean isWholesaleOrder() {
		return model.getOrderType() != null && model.getOrderType().isWholeSale();
	}

    /** Returns any components that can be used to update the active ticket */
    public List<Component> getExtraComponents() {
        // Selection widgets contribute their inner content component and AutoTextFields
        // themselves; other children are skipped.
        Component[] comps = getComponents();
        List out = new ArrayList();
        for (Component comp : comps) {
            if (comp instanceof ExtraOrderFieldSelectionWidget) {
                out.add(((ExtraOrderFieldSelectionWidget)comp).getContentComponent());
            } else if (comp instanceof AutoTextField) {
            	out.add(comp);
            }
        }
        return out;
    }
   
    
    
    protected Component createTextField(final ExchangeField field) {
    	String autoSourceKey = getAutoSourceKey(field);
        AutoSource source = AutoSourceRegistry.getInstance().getSource(autoSourceKey);
        final AutoTextField textField = new AutoTextField(source);
        // The field length sets both the character limit and the width: length 10 gives a
        // 70-pixel-wide field.
        textField.setMaxLength(field.getLength());
        textField.setAllowPartialMatch(false);
        textField.setText(field.getValue());
        textField.getDocument().addDocumentListener(new DocumentListener() {
			// Inserts and removals both push the whole text to the model under the field's name;
			// changedUpdate is ignored because plain text documents fire it only for attribute
			// changes.
			public void insertUpdate(DocumentEvent e) {
				model.updateExtraField(field.getName(), textField.getText());
			}
			public void removeUpdate(DocumentEvent e) {
				model.updateExtraField(field.getName(), textField.getText());
			}
			public void changedUpdate(DocumentEvent e) {
			}
        });
        textField.setPreferredSize(new Dimension(field.getLength() * 7, EXTRA_FIELD_TEXT_HEIGHT));
        return textField;
    }
    
    protected Component createSelectionWidget(final ExchangeField field) {
        final ExtraOrderFieldSelectionWidget widget = new ExtraOrderFieldSelectionWidget(field, field.getName());
        widget.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                model.updateExtraField(field.getName(), widget.getSelectedValue());
            }
        });
        return widget;
    }

    
    /**
     * Static so the same registry key can be built without a panel.
     */
    public static String getAutoSourceKey(ExchangeField field) {
    	return AUTOSOURCE_PREFIX + field.getName();
    }
    
    /** Update the enable/disable state of the panel */
	private void updateEnabledState() {
		// Stays true when there is no selected order or it has no order info.
		boolean enabled = true;
		Order selectedOrder = model.getSelectedOrder();
		if (selectedOrder != null && selectedOrder.getOrderInfo() != null) {
			enabled = !selectedOrder.getOrderInfo().isCompleted() ||	selectedOrder.getOrderInfo().getFilledLots() > 0;
		}

		Component[] childComponents = getComponents();
		for (int i = 0; i < childComponents.length; i++) {
			childComponents[i].setEnabled(enabled);
		}
		// Also recolors the layout labels through the override above.
		setEnabled(enabled);
	}

	public void applyVisibility(boolean isVisible, boolean applyLayoutVisiblity) {
		if (applyLayoutVisiblity) {
			rebuildLayout();
		}
		// apply states to all controls
		Component[] comps = getComponents();
		
		for (Component component : comps) {
			// get the label associated with the component in the layout
			Component label = layout.getTarget(component);
			if (!controls.contains(label)) {
				label.setVisible(isVisible);
				layout.setLabelVisible(label, isVisible);
			}

		}
		
		// Fixed controls show unless the order type id is 44 or 42; the big reference field is
		// also hidden for wholesale orders.
		boolean visible = isEditableOrderType();
		
		for (Component component : controls) {
			boolean shown = visible;
			if (component == bigReferenceField) {
				shown = visible && !isWholesaleOrder();
			}
			layout.setLabelVisible(component, shown);
			component.setVisible(shown);
		}
		revalidate();
	}
	
	private class InvestmentDecisionComboBoxActionListner implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			// The item may be null after setSelectedIndex(-1), and it is passed on unchanged.
			JComboBox<String> cbo = (JComboBox<String>) e.getSource();
			String sid = (String) cbo.getSelectedItem();
			model.setInvestmentDecisionShortCode(sid);
		}
	}
	
}
