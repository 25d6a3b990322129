/*
 * Spinner whose text field shows and edits the hidden volume held by an OrderHandler. Ticks,
 * right-clicks and finished edits write the new value to the handler. The spinner also registers
 * as a property-change listener on the handler, so a handler change rewrites the text and updates
 * the down button. Every write keeps the volume at zero or above, except ticking up, which has no
 * upper bound.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.generalgui.ui.orders.OrderHandler;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

public class HiddenVolumeSpinner extends SpinnerWithBigButtons  implements PropertyChangeListener {
	
	/**
	 * Text written back to the field whenever edited input is blank, negative or not a number.
	 */
	private static String MIN_VOLUME_VALUE = "0";

	
	private OrderHandler orderHandler;
	private JTextField volumeField;
	
	
	
	public HiddenVolumeSpinner(OrderHandler orderHandler) {
		super(true);
		setOrderHandler(orderHandler);
		
		getTextComponent().addMouseListener(new MouseAdapter() {

			
			@Override
			public void mouseClicked(MouseEvent arg0) {
				// A right-click on the text resets the handler's hidden volume to zero; other
				// buttons are ignored.
				if(arg0.getButton()==MouseEvent.BUTTON3) {
					if(HiddenVolumeSpinner.this.orderHandler!=null) {
						HiddenVolumeSpinner.this.orderHandler.setHiddenVolume(0);
					}
				}
			}
		});

	}


	

	/**
	 * Detaches from the previous handler first so that it stops rewriting this field, then
	 * attaches to the new one and shows its current volume; passing null only detaches.
	 */
	public void setOrderHandler(OrderHandler orderHandler) {
		if(this.orderHandler!=null) {
			this.orderHandler.removePropertyChangeListener(this);
		}
		this.orderHandler = orderHandler;
		
		if(this.orderHandler!=null) {
			
			this.orderHandler.addPropertyChangeListener(this);
			volumeField.setText("" + this.orderHandler.getHiddenVolume());
			
			this.repaint();
		}
	}




	@Override
	public JTextComponent getTextComponent() {
		if(volumeField==null) {
			volumeField = new JTextField();
			volumeField.setHorizontalAlignment(SwingUtilities.CENTER);
		}
		return volumeField;
	}


	

	@Override
	protected void tickDown() {
		// The tick methods assume a non-null handler; ticking down stops at zero.
		orderHandler.setHiddenVolume(Math.max(0, orderHandler.getHiddenVolume()-1));
		setVolumeText(orderHandler.getHiddenVolume());
	}

	@Override
	protected void tickDownFast() {
		// Fast tick down is clamped too, so a volume of 7 becomes 0, not -3.
		orderHandler.setHiddenVolume(Math.max(0, orderHandler.getHiddenVolume()-10));
		setVolumeText(orderHandler.getHiddenVolume());
	}

	@Override
	protected void tickUp() {
		orderHandler.setHiddenVolume(orderHandler.getHiddenVolume()+1);
		setVolumeText(orderHandler.getHiddenVolume());
	}

	@Override
	protected void tickUpFast() {
		orderHandler.setHiddenVolume(orderHandler.getHiddenVolume()+10);
		setVolumeText(orderHandler.getHiddenVolume());
	}


	/**
	 * Reacts to every event from the handler, whatever its property name, by showing the handler's
	 * volume and re-checking the down button.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		volumeField.setText("" + orderHandler.getHiddenVolume());
		updateDownEnabled();
	}
	
	
	/**
	 * Only resets the displayed text; the handler's volume is left unchanged.
	 */
	protected void reset() {
		if(volumeField!=null) {
			volumeField.setText(MIN_VOLUME_VALUE);
		}
	}
	
	/**
	 * Blank, negative or unparsable text is replaced by "0" and zero is sent to the handler; for
	 * example "-5" and "abc" both end as 0, while " 12 " sends 12 but leaves the untrimmed text in
	 * the field.
	 */
	protected void handleEditingCompleted() {
		String s = volumeField.getText();
		int val = 0;
		try {
			if(s==null || s.trim().length()==0) {
				s = MIN_VOLUME_VALUE;
				val = 0;
			}
			else {
				val = Integer.parseInt(s.trim());
				if(val<0) {
					s = MIN_VOLUME_VALUE;
					val = 0;
				}
			}
		}
		catch(Exception e) {
			s = MIN_VOLUME_VALUE;
			val = 0;
		}
		volumeField.setText(s);
		orderHandler.setHiddenVolume(val);
	}
	
	
	
	// Enables the down button only while the hidden volume is above zero.
	private void updateDownEnabled() {
		setDownEnabled(orderHandler.getHiddenVolume()>0);
	}
	
	
	// Shows the given volume in the text field.
	private void setVolumeText(int value) {
		volumeField.setText(String.valueOf(value));
	}
	

	

}
