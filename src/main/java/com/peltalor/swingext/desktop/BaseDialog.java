/*
 * Passes each constructor's arguments unchanged to the matching JDialog constructor and adds no
 * state or behaviour of its own.
 */
package com.peltalor.swingext.desktop;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JDialog;

/**
 * The dialog the program's popups, pickers and small windows are built on.
 */
public class BaseDialog extends JDialog {

	public BaseDialog() {
		super();
	}

	public BaseDialog(Frame owner) {
		super(owner);
	}

	public BaseDialog(Dialog owner) {
		super(owner);
	}

	public BaseDialog(Frame owner, boolean modal) {
		super(owner, modal);
	}

	public BaseDialog(Dialog owner, boolean modal) {
		super(owner, modal);
	}

	public BaseDialog(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
	}

	public BaseDialog(Dialog owner, String title, boolean modal) {
		super(owner, title, modal);
	}

	/**
	 * The only constructor that takes any Window as owner, and the only one that sets a modality
	 * type rather than a modal flag.
	 */
	public BaseDialog(Window owner, ModalityType modalityType) {
		super(owner, modalityType);
	}
}
