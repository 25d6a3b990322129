/*
 * Edits the price alarm of one tradable: a lower and an upper price limit and a last-volume
 * threshold, each with its own Enable check box. A caller passes the instrument to setTradable,
 * which fills the spinners and boxes from the stored PriceAlarm or, if there is none, from a book
 * entry. OK and Apply both write through saveAlarm, and OK closes only if the save succeeds.
 * Cancel closes without saving. Every instance shares one owner frame, created on first use, which
 * carries the alarm icon.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.settings.PriceAlarm;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.swingext.desktop.BaseDialog;
import com.peltalor.util.font.FontFactory;
import com.peltalor.util.font.DisplayScaling;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PriceAlarmLimitWindow extends BaseDialog implements ActionListener {

	private static final long serialVersionUID = -8634954196349687577L;

	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	
	/**
	 * Bold default font, 40 points on a 4K display and 24 otherwise, used by all three spinner
	 * edit fields.
	 */
	private static final Font BIG_FONT = FontFactory.getDefaultFont().deriveFont(Font.BOLD, (DisplayScaling.is4KDisplay() ? 40f : 24f));
	
	/**
	 * Owner frame shared by every instance; getDialogFrame creates it on first use, so the icon is
	 * loaded only once.
	 */
	private static JFrame dialogFrame = null;
	
	private JPanel buttonPanel = new JPanel(new FlowLayout());
	private JLabel instrumentLabel = new JLabel();
	private JLabel alertLabel = new JLabel();
	private JPanel limitsPanel = new JPanel();
	
	/**
	 * Only used to build volumeSpinner; it must be declared above that field, because fields are
	 * initialized in declaration order.
	 */
	private OrderHandler orderHandler = new DefaultOrderHandler();
	
	private PriceSpinnerWithBigButtons lowerPriceSpinner = new PriceSpinnerWithBigButtons(true);
	private PriceSpinnerWithBigButtons upperPriceSpinner = new PriceSpinnerWithBigButtons(true);
	private LotsSpinnerWithBigButtons volumeSpinner = new LotsSpinnerWithBigButtons(orderHandler, true);
	
	private JCheckBox upperEnabledBox = new JCheckBox("Enable");
	private JCheckBox lowerEnabledBox = new JCheckBox("Enable");
	private JCheckBox volumeEnabledBox = new JCheckBox("Enable");
	
	/**
	 * Each button sets one of these commands, and actionPerformed compares it with equals to
	 * choose its branch.
	 */
	private final String OK_COMMAND = "ok";
	private final String CANCEL_COMMAND = "cancel";
	private final String APPLY_COMMAND = "apply";
	
	private Tradable tradable = null;
	private PriceAlarm priceAlarm;
	
	/**
	 * getDialogFrame runs inside the super call, so the shared owner frame exists before the
	 * dialog is built.
	 */
	public PriceAlarmLimitWindow() {
		
		super(getDialogFrame());
		
		buildLayout();
		
		setTitle(bundle.getString("SetPriceAlarm"));
		
		// Stacks each spinner's parts in one column; this is done before pack so the packed size
		// includes it.
		lowerPriceSpinner.setLayout(new GridLayout(0, 1));
		upperPriceSpinner.setLayout(new GridLayout(0, 1));
		volumeSpinner.setLayout(new GridLayout(0, 1));
		
		pack();
	}
	
	private void buildLayout() {
		
		Container cp = getContentPane();
		cp.setLayout(new BorderLayout());
		
		JPanel instrumentPanel = new JPanel();
		instrumentPanel.add(instrumentLabel);
		instrumentPanel.add(alertLabel);
		alertLabel.setText("Alert when:");
		cp.add(instrumentPanel, BorderLayout.NORTH);
		
		JPanel centerPanel = new JPanel(new BorderLayout());
		
		// One row of three equal cells 5 pixels apart, filled in the order added below: lower
		// limit, upper limit, volume.
		limitsPanel.setLayout(new GridLayout(1, 3, 5, 0));
		limitsPanel.setBorder(BorderFactory.createEtchedBorder());
		
		JPanel lowerPricePanel = new JPanel();
		lowerPricePanel.setLayout(new BorderLayout());
		lowerPricePanel.add(new JLabel("price lower than", JLabel.CENTER), BorderLayout.NORTH);
		lowerPriceSpinner.setEditFont(BIG_FONT);
		lowerPricePanel.add(lowerPriceSpinner, BorderLayout.CENTER);
		limitsPanel.add(lowerPricePanel);
		
		JPanel upperPricePanel = new JPanel();
		upperPricePanel.setLayout(new BorderLayout());
		upperPricePanel.add(new JLabel("price higher than", JLabel.CENTER), BorderLayout.NORTH);
		upperPricePanel.add(upperPriceSpinner, BorderLayout.CENTER);
		upperPriceSpinner.setEditFont(BIG_FONT);
		limitsPanel.add(upperPricePanel);
		
		
		
		volumeSpinner.setEditFont(BIG_FONT);
		JPanel volumePanel = new JPanel();
		volumePanel.setLayout(new BorderLayout());
		volumePanel.add(new JLabel("last volume >=", JLabel.CENTER), BorderLayout.NORTH);
		volumePanel.add(volumeSpinner, BorderLayout.CENTER);
		limitsPanel.add(volumePanel);
		
		// With a nonzero row count, GridLayout works out the columns from the number of
		// components, so the three boxes sit in one row under the matching limit cells.
		JPanel checkBoxPanel = new JPanel(new GridLayout(1, 2));
		checkBoxPanel.add(lowerEnabledBox);
		checkBoxPanel.add(upperEnabledBox);
		checkBoxPanel.add(volumeEnabledBox);
		
		centerPanel.add(checkBoxPanel, BorderLayout.SOUTH);
		centerPanel.add(limitsPanel, BorderLayout.CENTER);
		
		cp.add(centerPanel, BorderLayout.CENTER);
		
		// OK Button
		JButton okButton = new JButton(GuiUtils.getResourceBundle().getString("OK"));
		
		okButton.setActionCommand(OK_COMMAND);
		okButton.addActionListener(this);
		
		// Cancel Button
		JButton cancelButton = new JButton(GuiUtils.getResourceBundle().getString("Cancel"));
		cancelButton.setActionCommand(CANCEL_COMMAND);
		cancelButton.addActionListener(this);

		JButton applyButton = new JButton(GuiUtils.getResourceBundle().getString("Apply"));
		applyButton.setActionCommand(APPLY_COMMAND);
		applyButton.addActionListener(this);
		
		buttonPanel.add(okButton);
		buttonPanel.add(applyButton);
		buttonPanel.add(cancelButton);
		
		// Layout the buttons
		cp.add(buttonPanel, BorderLayout.SOUTH);
		
	}
	
	/**
	 * tradable must not be null, since its display name is read at once. Each price limit uses the
	 * stored alarm value first, then the book entry moved 10 ticks (down for lower, up for upper),
	 * and otherwise resets the spinner.
	 */
	public void setTradable(Tradable tradable) {
		
		this.tradable = tradable;
		instrumentLabel.setText(tradable.getFullDisplayName());
		priceAlarm = PriceAlarm.getAlarm(tradable);
		
		lowerPriceSpinner.setTradable(tradable);
		upperPriceSpinner.setTradable(tradable);
		
		// May be null; it is used only to seed limits that have no stored value.
		Price lastPriceEntry = tradable.getBookEntry(5, false);
		
		if (priceAlarm != null && priceAlarm.getLowLimit() != null) {
			lowerPriceSpinner.setPrice(priceAlarm.getLowLimit());
		} else if (lastPriceEntry != null) {
			lowerPriceSpinner.setPrice(lastPriceEntry.addTicks(-10));
		} else {
			lowerPriceSpinner.reset();
		}
		
		if (priceAlarm != null && priceAlarm.getHighLimit() != null) {
			upperPriceSpinner.setPrice(priceAlarm.getHighLimit());
		} else if (lastPriceEntry != null) {
			upperPriceSpinner.setPrice(lastPriceEntry.addTicks(10));
		} else {
			upperPriceSpinner.reset();
		}
		
		// A threshold of -1 means none is stored, so the spinner falls back to 0 lots.
		if (priceAlarm != null && priceAlarm.getVolumeThreshold() != -1) {
			volumeSpinner.applyLots(priceAlarm.getVolumeThreshold());
		} else {
			volumeSpinner.applyLots(0);
		}
		
		// The boxes are set only when an alarm exists; otherwise they keep their earlier state,
		// which is unchecked right after construction.
		if (priceAlarm != null) {
			lowerEnabledBox.setSelected(priceAlarm.isLowEnabled());
			upperEnabledBox.setSelected(priceAlarm.isHighEnabled());
			volumeEnabledBox.setSelected(priceAlarm.isVolumeEnabled());
		}
		
	}
	
	protected void init() {
	}
	
	/**
	 * Apply stays open even if saveAlarm fails, because the warning has already been shown; OK
	 * closes only on success.
	 */
	public void actionPerformed(ActionEvent ae) {
		
		if (ae.getActionCommand().equals(OK_COMMAND)) {
			
			if (saveAlarm()) {
				// Hide the dialog
				setVisible(false);
				dispose();
			}
			
		} else if (ae.getActionCommand().equals(APPLY_COMMAND)) {
			saveAlarm();
			
		} else if (ae.getActionCommand().equals(CANCEL_COMMAND)) {
			// Hide the dialog
			setVisible(false);
			dispose();
		}
		
	}
	
	/**
	 * Save the changes to the alarm
	 * 
	 * @return true if everything goes well.  false if there was an error and it should NOT close
	 */
	private boolean saveAlarm() {
		
		// With no tradable set, nothing is saved and true is returned, so OK just closes the
		// dialog.
		if (tradable != null) {
			
			// Created only on the first save, because the lookup in setTradable may have returned
			// null.
			if (priceAlarm == null) {
				priceAlarm = PriceAlarm.getOrCreateAlarm(tradable);
			}
			
			// When setLimits rejects the prices and flags, a warning is shown above this dialog
			// and the volume threshold is not saved either.
			boolean result = priceAlarm.setLimits(upperPriceSpinner.getPrice(), upperEnabledBox.isSelected(), lowerPriceSpinner.getPrice(), lowerEnabledBox.isSelected());
			
			if (!result) {
				
				DialogPane dialogPane = new DialogPane(bundle.getString("PriceAlarmWarning"), 1);
				JDialog d = dialogPane.createDialog(this, bundle.getString("SetPriceAlarm"));
				d.setAlwaysOnTop(true);
				d.setVisible(true);
				
				return false;
			}
			
			priceAlarm.setVolumeThreshold(volumeSpinner.getTypedLots(), volumeEnabledBox.isSelected());
			
		}
		
		return true;
		
	}
	
	/**
	 * Static and lazy, because it must run before the instance exists, as the super argument.
	 */
	private static JFrame getDialogFrame() {
		if (dialogFrame == null) {
			dialogFrame = new JFrame();
			dialogFrame.setIconImage(ImageLoader.loadAwtImage(PriceAlarmLimitWindow.class, bundle.getString("PriceAlarm_image")));
		}
		
		return dialogFrame;
	}
	
}
