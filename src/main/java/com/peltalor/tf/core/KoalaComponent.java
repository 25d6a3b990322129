package com.peltalor.tf.core;

import javax.swing.JPanel;

/**
 * One step of a test scenario: a panel where the step's data is entered, a test that runs the step and answers
 * "SUCCESS" or the reason it failed, and its state as an object that can be stored and set again.
 */
public abstract class KoalaComponent<ElementType> extends JPanel {

	private static final long serialVersionUID = 1L;

	public abstract String test() throws Exception;

	public abstract Object get();

	public abstract void set(Object object);
}
