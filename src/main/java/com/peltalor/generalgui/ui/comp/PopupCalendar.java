/*
 * Small dialog holding a date chooser with OK and Cancel buttons. The constructor builds the
 * widgets, sets the title, packs, limits selection to dates from now on, and sets the initial
 * date. Both buttons report to the caller's listener with OK_COMMAND or CANCEL_COMMAND. An OK
 * press first records okPressed and the chosen date, so the caller can read selectedDate while
 * handling that event. Errors after init are logged, not thrown.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.swingext.ImageLoader;
import com.peltalor.swingext.desktop.BaseDialog;
import com.toedter.calendar.JDateChooser;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

public class PopupCalendar extends BaseDialog {
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	private static final Logger logger = Logger.getLogger(PopupCalendar.class);

	private static final Icon OK_ICON =
		ImageLoader.loadImageFromBundle(bundle, "OK_image");
	private static final Icon CANCEL_ICON =
		ImageLoader.loadImageFromBundle(bundle, "Cancel_image");
	public static final String OK_COMMAND = "OK_DATE_SELECTION";
	public static final String CANCEL_COMMAND = "CANCEL_DATE_SELECTION";

	JDateChooser dateChooser;
	JPanel buttonPanel;
	JButton okButton;
	JButton cancelButton;
	/**
	 * These stay false and null until OK is pressed; Cancel leaves them unchanged.
	 */
	boolean okPressed;
	Date selectedDate;
	
	private ActionListener callerListener;
	
	public PopupCalendar(Date pInitialDate, ActionListener pLstr, Dialog pDlg) {
		super(pDlg);
		callerListener = pLstr;
		this.setInitialDate(pInitialDate);
	}
	
	public PopupCalendar(Date pInitialDate, ActionListener pLstr, Frame pFrm) {
		super(pFrm);
		callerListener = pLstr;
		this.setInitialDate(pInitialDate);
	}
	
	private void setInitialDate(Date pInitialDate) {
		// Must run before the try block, which uses dateChooser.
		init();
		try {
			this.setTitle(bundle.getString("DATE_SELECT"));
			// pack runs after init's fixed size, so the packed preferred size replaces 223 by 210.
			pack();
			//dates before the current moment cannot be selected
			dateChooser.setMinSelectableDate(new Date());
			// The lower bound is taken once, at construction, and is not renewed later.
			dateChooser.setDate(pInitialDate);
		} catch (Exception e) {
			logger.error("Error creating the popup calendar.",e);
		}

	}
	
	protected void init() {
		// The editor is made read-only so dates are picked from the calendar only; the cast
		// expects a formatted text field editor.
		this.dateChooser = new JDateChooser();
		((JFormattedTextField) this.dateChooser.getDateEditor()).setEditable(false);
		
		this.buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		this.okButton = new JButton();
		this.cancelButton = new JButton();
		// Reset here so each new dialog starts with no selection.
		this.okPressed = false;
		this.selectedDate = null;
		
		this.okButton.setText(bundle.getString("OK"));
		this.okButton.setActionCommand(PopupCalendar.OK_COMMAND);
		this.okButton.setIcon(PopupCalendar.OK_ICON);
		
		this.cancelButton.setText(bundle.getString("Cancel"));
		this.cancelButton.setActionCommand(PopupCalendar.CANCEL_COMMAND);
		this.cancelButton.setIcon(PopupCalendar.CANCEL_ICON);
		
		this.add(this.dateChooser, BorderLayout.CENTER);
		this.add(this.buttonPanel, BorderLayout.SOUTH);
		
		JPanel p = new JPanel(new GridLayout(1, 0));
		p.add(this.okButton);
		p.add(this.cancelButton);
		this.buttonPanel.add(p);
		
		setSize(223,210);

		// One listener serves both buttons and tells them apart by action command.
		CalActListener lstr = new CalActListener();
		this.okButton.addActionListener(lstr);
		this.cancelButton.addActionListener(lstr);
	}
	
	class CalActListener implements ActionListener {
		public void actionPerformed(ActionEvent evt) {
			if (evt.getActionCommand().equals(OK_COMMAND)) {
				okPressed = true;
				// Read at OK time, so it is null if the chooser holds no date.
				selectedDate = dateChooser.getDate();
			}
			// Forwarded for both buttons; this dialog never hides itself, so the caller's listener
			// decides what happens next.
			callerListener.actionPerformed(evt);
		}
		
	}

}
