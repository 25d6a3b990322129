/*
 * Provides a panel where the user enters a test delay in milliseconds, defaulting to 2000, which
 * the framework reads and writes as an Integer. test accepts only whole numbers from 0 to 10000.
 */
package com.peltalor.api.prismtest.koalacomponents.single;

import com.peltalor.tf.core.KoalaComponent;
import com.peltalor.tf.core.KoalaPlayer;
import com.peltalor.tf.swingstuff.Gui;

import java.awt.BorderLayout;

import javax.swing.JTextField;

public class TicketDelay extends KoalaComponent<Integer>{
	private static final long serialVersionUID = 1L;
	private final JTextField delayField= new JTextField("2000");

	public TicketDelay() {
		Gui t = new Gui();
		t.set(t.description("Enter the 'delay' in milliseconds.\nPro Mark is a multi-threading application which has dedicated threads to perform certain tasks.\nUnfortunately this leads to the need of introducing ''sleep'' logic when testing. \nChange this value according to the speed of your machine. \n(Typically a value of a few seconds (e.g.: 2000) should be sufficent.)"), 10, 10, -10, 75);
		t.set("Delay (ms)", 10, 100, 90, 18);
		t.set(delayField, 100, 100, -10, 18);
		setLayout(new BorderLayout());
		add(t.panel);
	}

	public void setDelay(Integer delay) {
		delayField.setText(String.valueOf(delay));
	}

	public Integer getDelay() {
		// Non-numeric text throws NumberFormatException here, whereas test returns that case as a
		// message.
		return new Integer(delayField.getText());
	}

	@Override
	public String test() {
		try{
			int iValue = Integer.parseInt(delayField.getText());
			if(iValue<0){
				return "Delay Value must be positive "+delayField.getText();
			}
			if(iValue>10000){
				return "Delay Value must not be greater than 10 seconds. "+delayField.getText();
			}
		}catch(NumberFormatException ex){
			return "Invalid Delay Value: "+delayField.getText();
		}
		return "SUCCESS";
	}

	@Override
	public String getName() {
		// Appends the unit to the raw text, so the default shows as "2000ms".
		return delayField.getText() + "ms";
	}

	public static void main(String[] args) {
		KoalaPlayer.execute(new TicketDelay());
	}

	@Override
	public Object get() {
		return getDelay();
	}

	@Override
	public void set(Object object) {
		setDelay((Integer)object);
	}
}
