/*
 * Lays out the algo widgets for order types 506 and 502 in a custom grid and keeps the threshold
 * and slice rows in step with the ticket model. createPanel lets the base class build the panel,
 * then takes four row components out of its nested grid by position and re-adds them to this
 * panel; other order types get the base panel unchanged. A model listener and two update methods
 * enable or disable each row's value spinner from its type tag and reset the value to 0 when the
 * row is off.
 */
package com.peltalor.tools.ticket.algo;

import com.peltalor.api.AlgoTag;
import com.peltalor.api.AlgoValue;
import com.peltalor.api.FixAlgoUtil;
import com.peltalor.api.FixAlgoUtil.FixTagID;
import com.peltalor.api.OrderType;
import com.peltalor.tools.ticket.TicketParameter;
import com.peltalor.tools.ticket.TradeTicketModel;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

/**
 * Grouping panel for fix algo widgets  
 *  
 */
public class FixAlgoPanel extends AlgoParamPanel {

	private static Logger logger = Logger.getLogger(FixAlgoPanel.class);
	private TradeTicketModel model;
	private OrderType orderParams;

	@Override
	public JComponent createPanel(OrderType orderParams, TradeTicketModel model) {
		JComponent mainPanel = super.createPanel(orderParams, model);
		JPanel centerSliceUI = new JPanel();
		JPanel peg_threshold = new JPanel(new GridLayout(1, 0));
		List children = collectChildren(mainPanel);
		GridBagConstraints constraints = new GridBagConstraints();
		// Kept because the listener and both update methods read them later.
		this.model = model;
		this.orderParams = orderParams;
		
		// The positions assume the base grid lists the client-approved label, its value, the
		// threshold row and the slice row in that order; with fewer than four children the base
		// panel is returned as built.
		if (children.size() >= 4 && (orderParams.getOrderTypeId() == 506 || orderParams.getOrderTypeId() == 502)){
			JComponent clientApprovedLabel = (JComponent) children.get(0);
			JComponent clientApprovedValue = (JComponent) children.get(1);
			JComponent thresholdPanel = (JComponent) children.get(2);
			thresholdPanel.setBorder(BorderFactory.createTitledBorder(""));
			JComponent slicePanel = (JComponent) children.get(3);
			slicePanel.setBorder(BorderFactory.createTitledBorder(""));
			
			// Clean
			removeAll();
			setLayout( new GridBagLayout() );
			
			peg_threshold.add(thresholdPanel);
			peg_threshold.add(slicePanel);
			
			centerSliceUI.setLayout(new BoxLayout(centerSliceUI, BoxLayout.Y_AXIS));
			centerSliceUI.add(peg_threshold);
			
			// Column 0 holds the label and column 1 its value; the threshold and slice rows sit
			// side by side in column 2 without stretching, since fill is NONE there.
			constraints.gridx = 0;
			constraints.gridy = 0;
			constraints.fill = GridBagConstraints.BOTH;
			constraints.weightx = .7;
			add(clientApprovedLabel, constraints);
			
			constraints.gridx = 1;
			constraints.weightx = .25;
			add(clientApprovedValue, constraints);
			
			constraints.weightx = .85;
			constraints.gridx = 2;
			constraints.fill = GridBagConstraints.NONE;
			add(centerSliceUI, constraints);
			
			model.addPropertyChangeListener(new PropertyChangeListener(){
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					if (FixTagID.THRESHOLD_TYPE.tagID().equals(evt.getPropertyName())){
						AlgoOptionalSpinner valueSpinner = (AlgoOptionalSpinner)getValueSpinner(thresholdPanel); 
						updateThresholdState(thresholdPanel);
						// Switching to MAX_QTY lifts the cap to Integer.MAX_VALUE, and switching
						// from MAX_QTY to any other type restores the cap of 100 used for
						// THRESHOLD_VALUE in createComponent.
						if("MAX_QTY".equals(evt.getNewValue().toString())) {
							valueSpinner.setMaximum(Integer.MAX_VALUE);
						}
						else if("MAX_QTY".equals(evt.getOldValue().toString())) {
							valueSpinner.setMaximum(100);
						}
					}
					else if (FixTagID.CONVERT_SLICE_TIME_TO_MARKET_OPTION.tagID().equals(evt.getPropertyName())){
						updateSliceState(slicePanel);
					}
				}
			});
			// Run once so both rows match the model's current values before any change event
			// arrives.
			updateSliceState(slicePanel);
			updateThresholdState(thresholdPanel);
			
			return this;
		}
		else {
			return mainPanel;
		}

	}

	@Override
	protected Component createComponent(TicketParameter tp, TradeTicketModel model) {
		if (tp instanceof AlgoTicketItem) {
			AlgoTicketItem item = (AlgoTicketItem) tp;
			// Caps are 300 for slice time, 20 for peg offset and 100 for threshold value; the
			// first two match the ranges FixAlgoValidator accepts for those tags.
			if (item.getTag().equals(FixTagID.SLICE_TIME_TO_MARKET.tagID())) {
				return new AlgoIntegerSpinner(item.getTag(), model, 300);
			}
			else if (item.getTag().equals(FixTagID.PEG_OFFSET_OVERRIDE.tagID())) {
				return new AlgoOptionalIntSpinner(item.getTag(), model, 20);
			}
			else if (item.getTag().equals(FixTagID.THRESHOLD_VALUE.tagID())) {
				return new AlgoOptionalIntSpinner(item.getTag(), model, 100);
			}
		}
		
		return super.createComponent(tp, model);
	}
	
	private void updateThresholdState(JComponent thresholdPanel) {
		try {
			AlgoTag tagType = FixAlgoUtil.findTag(orderParams.getAlgoTags(), FixTagID.THRESHOLD_TYPE.tagID());
			AlgoValue typeValue = model.getAlgoValue(tagType);
			
			JComponent spinnerComp = getEnableComponent(thresholdPanel);
			JComponent valueSpinner = getValueSpinner(thresholdPanel);
			String typeNow = typeValue.getValue().toString();
			// A non-empty threshold type enables the row; otherwise THRESHOLD_VALUE is written
			// back as 0 and both controls are disabled.
			if (FixAlgoUtil.isNonEmpty(typeNow)){
				spinnerComp.setEnabled(true);
				((AlgoOptionalIntSpinner)valueSpinner).setEnabled(true);
			}
			else {
				AlgoTag tagValue = FixAlgoUtil.findTag(orderParams.getAlgoTags(), FixTagID.THRESHOLD_VALUE.tagID());
				model.setAlgoValue(new AlgoValue(tagValue, Integer.valueOf(0)));
				spinnerComp.setEnabled(false);
				((AlgoOptionalIntSpinner)valueSpinner).setEnabled(false);
			}
		} catch (Exception e) {
			// Any failure, such as a null value, a row with fewer than four children or a
			// component of another type, is logged and the remaining steps are skipped.
			logger.error("Error at validating Fix Algo fields");
		}
	}
	
	private void updateSliceState(JComponent sliceOptionsPanel) {
		try {
			AlgoTag tagType = FixAlgoUtil.findTag(orderParams.getAlgoTags(), FixTagID.CONVERT_SLICE_TIME_TO_MARKET_OPTION.tagID());
			AlgoValue typeValue = model.getAlgoValue(tagType);
			
			JComponent spinnerComp = getEnableComponent(sliceOptionsPanel);
			JComponent valueSpinner = getValueSpinner(sliceOptionsPanel);
			String typeNow = typeValue.getValue().toString();
			// Only an override option enables the slice spinner; otherwise SLICE_TIME_TO_MARKET is
			// reset to 0 and both controls are disabled.
			if (FixAlgoUtil.isSliceOverride(typeNow)){
				spinnerComp.setEnabled(true);
				((AlgoIntegerSpinner)valueSpinner).setEnabled(true);
			}
			else {
				AlgoTag tagValue = FixAlgoUtil.findTag(orderParams.getAlgoTags(), FixTagID.SLICE_TIME_TO_MARKET.tagID());
				model.setAlgoValue(new AlgoValue(tagValue, Integer.valueOf(0)));
				spinnerComp.setEnabled(false);
				((AlgoIntegerSpinner)valueSpinner).setEnabled(false);
			}
		} catch (Exception e) {
			logger.error("Error at validating Fix Algo fields");
		}
	}

	private List<Component> collectChildren(JComponent parent) {
		List<Component> childList = new ArrayList<Component>();
		// Descends through the first child twice, so the base panel must hold its grid two levels
		// down; an empty container makes getComponent(0) throw.
		JComponent grid = getChildPanel(getChildPanel(parent));
		if (grid != null) {
			Component[] children = grid.getComponents();
			for (Component child : children) {
				childList.add(child);
			}
		}
		return childList;
	}

	private JComponent getChildPanel(JComponent parent) {
		JComponent child = null;
		// The instanceof test also acts as a null check, so a null parent yields null.
		if (parent instanceof JComponent) {
			child = (JComponent) parent.getComponent(0);
		}
		return child;
	}
	
	private JComponent getValueSpinner(JComponent parent) {
		JComponent child = null;
		if (parent instanceof JComponent) {
			// Inside a row, index 3 holds the value spinner and index 2 the control that enables
			// it; rows with fewer children yield null.
			if (parent.getComponentCount() > 3 && parent.getComponent(3) instanceof JComponent) {
				child = (JComponent) parent.getComponent(3);
			}
		}
		return child;
	}
	
	private JComponent getEnableComponent(JComponent parent) {
		JComponent child = null;
		if (parent instanceof JComponent) {
			if (parent.getComponentCount() > 2 && parent.getComponent(2) instanceof JComponent) {
				child = (JComponent) parent.getComponent(2);
			}
		}
		return child;
	}

}
