/*
 * Builds a settings screen for order-failure notification timing, backed by the shared trading
 * settings object. MiscPanel holds a checkbox and four spinners. load and resetToDefaults copy
 * stored values into the controls, and commit writes them back. The checkbox listener also writes
 * its flag straight to the settings and shows or hides the per-state spinners. SpinnerValidator
 * keeps three spinners in strict low < medium < high order, and FatFingerLimitPanel lays out such
 * a trio beside explanatory text. PATShadedPanel paints a diagonal gradient behind its children.
 */
package com.peltalor.tools.settings;

import com.peltalor.generalgui.ui.settings.GUIColors;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.settings.GUITradingSettings;
import com.peltalor.generalgui.ui.settings.SettingsPanel;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.util.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Paint;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class NotificationsLevelSettiingsScreen extends SettingsScreen {
	/**
	 * Static, so every instance reads its labels and tooltips from the same resource bundle.
	 */
	final private static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	/**
	 * One settings object is shared by every panel here, and all reads and writes below go through
	 * it.
	 */
	final private static GUITradingSettings tradingSettings = GUISettings.getTradingSettings();

	NotificationsLevelSettiingsScreen() {
		super(new BorderLayout());
	}

	/**
	 * Only MiscPanel is built and registered here; addPanel lets the screen drive its load, commit
	 * and reset calls.
	 */
	public void init() {
		MiscPanel miscPanel = new MiscPanel();
		JPanel p = new JPanel(new GridLayout(2, 1));
		p.add(miscPanel, BorderLayout.NORTH);
		add(p, BorderLayout.NORTH);

		addPanel(miscPanel);
	}

	class MiscPanel extends SettingsPanel {
		private JSpinner timeSpinner;
		private JSpinner cancelledTimeSpinner;
		private JSpinner queuedTimeSpinner;
		private JSpinner sentTimeSpinner;
		/**
		 * Controls whether separate times per order state are used instead of the single time in
		 * timeSpinner.
		 */
		JCheckBox chkBox = new JCheckBox(NotificationsLevelSettiingsScreen.bundle.getString("FailureBorderTitle"));
		JPanel cancelPendingPanel;

		MiscPanel() {
			super();
			setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
			createTimerSpinners();
			cancelPendingPanel = new JPanel(new GridBagLayout());
			cancelPendingPanel.setVisible(false);

			// setSelected in load and resetToDefaults also fires this listener, so those calls
			// update visibility and the stored flag too.
			chkBox.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					displayComponents(cancelPendingPanel);
					// While per-state times are active, the single time is greyed out because it
					// no longer applies.
					timeSpinner.setEnabled(!chkBox.isSelected());
				}
			});

			JPanel lp = new JPanel(new GridBagLayout());
			GridBagConstraints c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = 0;
			c.weighty = 1;
			c.weightx = 1;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(0, 0, 0, 2);
			lp.add(chkBox, c);
			c.gridx++;
			lp.add(timeSpinner, c);
			c.gridx++;
			lp.add(new JLabel(bundle.getString("OrderSecondsText")), c);

			// Fresh constraints for a 3x3 grid: column 1 holds the state labels, column 2 the
			// matching spinners and column 3 the seconds labels, with rows 0 to 2 for
			// cancel-pending, queued and sent.
			c = new GridBagConstraints();
			c.gridx = 1;
			c.gridy = 0;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(2, 2, 2, 2);
			cancelPendingPanel.add(new JLabel(bundle.getString("FailureNotificationCP")), c);
			c.gridy++;
			cancelPendingPanel.add(new JLabel(bundle.getString("FailureNotificationQueud")), c);
			c.gridy++;
			cancelPendingPanel.add(new JLabel(bundle.getString("FailureNotificationSent")), c);
			c.gridx = 2;
			c.gridy = 0;
			cancelPendingPanel.add(cancelledTimeSpinner, c);
			c.gridy++;
			cancelPendingPanel.add(queuedTimeSpinner, c);
			c.gridy++;
			cancelPendingPanel.add(sentTimeSpinner, c);
			c.gridx = 3;
			c.gridy = 0;
			c.fill = GridBagConstraints.NONE;
			cancelPendingPanel.add(new JLabel(bundle.getString("OrderSecondsText")), c);
			c.gridy++;
			cancelPendingPanel.add(new JLabel(bundle.getString("OrderSecondsText")), c);
			c.gridy++;
			cancelPendingPanel.add(new JLabel(bundle.getString("OrderSecondsText")), c);
			
			JPanel miscPanel = new JPanel(new GridBagLayout());
			miscPanel.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
							bundle.getString("TradingMiscBorderTitle")), BorderFactory.createEmptyBorder(0, 0, 0, 0)));

			c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = 0;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(0, 2, 0, 2);
			// The checkbox row sits left-aligned above the per-state block, which is anchored
			// east.
			miscPanel.add(lp, c);
			c.anchor = GridBagConstraints.EAST;
			c.gridy++;
			miscPanel.add(cancelPendingPanel, c);

			add(miscPanel);

		}

		/**
		 * Stores the checkbox state in the settings at once, before any commit, then re-lays out
		 * so the shown or hidden block takes or frees its space.
		 */
		private void displayComponents(JPanel cancelPendingPanel) {
			tradingSettings.setFailureNotificationSelected(chkBox.isSelected());
			cancelPendingPanel.setVisible(chkBox.isSelected());
			doLayout();
		}

		private void createTimerSpinners() {
			// Each time spinner starts at 1, allows 1 to Integer.MAX_VALUE and steps by 1, so zero
			// and negative times cannot be entered.
			timeSpinner = new JSpinner(new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1));
			timeSpinner.setToolTipText(bundle.getString("OrderFailureText"));

			setSpinnerColumnsAndSize(timeSpinner);
			
			cancelledTimeSpinner = new JSpinner(new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1));
			cancelledTimeSpinner.setToolTipText(bundle.getString("OrderFailureText"));
			setSpinnerColumnsAndSize(cancelledTimeSpinner);
			
			queuedTimeSpinner = new JSpinner(new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1));
			queuedTimeSpinner.setToolTipText(bundle.getString("OrderQueuedFailureText"));
			setSpinnerColumnsAndSize(queuedTimeSpinner);
			
			sentTimeSpinner = new JSpinner(new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1));
			sentTimeSpinner.setToolTipText(bundle.getString("OrderSentFailureText"));
			setSpinnerColumnsAndSize(sentTimeSpinner);
		}

		private void setSpinnerColumnsAndSize(JSpinner spinner) {
			// The cast holds because a JSpinner built on a SpinnerNumberModel gets a NumberEditor.
			final JFormattedTextField tf = ((JSpinner.NumberEditor) spinner.getEditor()).getTextField();	
			tf.setColumns(3);
			tf.setHorizontalAlignment(SwingConstants.LEFT);
			// Pinning the maximum to the preferred size stops layouts from stretching the
			// three-column field.
			spinner.setMaximumSize(spinner.getPreferredSize());			
		}
		
		public void load() {
			chkBox.setSelected(tradingSettings.isFailureNotificationSelected());
			timeSpinner.setValue(Utils.getCachedInteger(tradingSettings.getFailureNotification()));
			cancelledTimeSpinner.setValue(Utils.getCachedInteger(tradingSettings.getFailureNotificationCp()));
			queuedTimeSpinner.setValue(Utils.getCachedInteger(tradingSettings.getFailureNotificationQueued()));
			sentTimeSpinner.setValue(Utils.getCachedInteger(tradingSettings.getFailureNotificationSent()));
		}

		public void commit() {
			// The cast is valid because the model was built from int arguments and so holds
			// Integer values.
			Integer time = (Integer) timeSpinner.getValue();
			tradingSettings.setFailureNotification(time);
			// With the checkbox cleared, the stored per-state times are left as they were, not
			// overwritten with the spinner values.
			if (chkBox.isSelected()){
				tradingSettings.setFailureNotificationCp((Integer) cancelledTimeSpinner.getValue());
				tradingSettings.setFailureNotificationQueued((Integer) queuedTimeSpinner.getValue());
				tradingSettings.setFailureNotificationSent((Integer) sentTimeSpinner.getValue());
			}
		}

		public void abort() {
		}

		/**
		 * Pulls values from the settings' load methods instead of the current getters; globalReset
		 * is not used.
		 */
		public void resetToDefaults(boolean globalReset) {
			chkBox.setSelected(tradingSettings.loadFailureNotificationSelected());
			timeSpinner.setValue(Utils.getCachedInteger(tradingSettings.loadFailureNotification()));
			cancelledTimeSpinner.setValue(Utils.getCachedInteger(tradingSettings.loadFailureNotificationCp()));
			queuedTimeSpinner.setValue(Utils.getCachedInteger(tradingSettings.loadFailureNotificationQueued()));
			sentTimeSpinner.setValue(Utils.getCachedInteger(tradingSettings.loadFailureNotificationSent()));
		}
	}

	/**
	 * Listens on the models of all three spinners, so each setValue below re-enters stateChanged
	 * with the changed model as source. A zero value on either side exempts that pair from the
	 * ordering checks.
	 */
	class SpinnerValidator implements ChangeListener {
		private JSpinner high;
		private JSpinner medium;
		private JSpinner low;

		SpinnerValidator(JSpinner thelow, JSpinner themedium, JSpinner thehigh) {
			this.high = thehigh;
			this.medium = themedium;
			this.low = thelow;
			high.getModel().addChangeListener(this);
			medium.getModel().addChangeListener(this);
			low.getModel().addChangeListener(this);
		}

		public void stateChanged(ChangeEvent e) {
			int lowval = ((Integer) low.getValue()).intValue();
			int medval = ((Integer) medium.getValue()).intValue();
			int highval = ((Integer) high.getValue()).intValue();
			Object source = e.getSource();

			// Low must stay below medium. Example: low 5, medium 5, high 10, with low changed: 5 >
			// 4, so medium becomes 6, and the nested call sees 5 < 6 < 10 and does nothing.
			if (lowval > medval - 1 && medval != 0 && lowval != 0) {
				// low is greater than the allowed level, so...
				if (source == low.getModel()) {// disallow low to get
												// above current
												// medium, so raise
												// medium
					medval = (lowval + 1) < 0 ? 0 : lowval + 1;
					medium.setValue(new Integer(medval));
				} else {
					// otherwise medium must have dropped to or
					// below low, so lower low to be
					// 1 below medium
					lowval = (medval - 1) < 0 ? 0 : medval - 1;
					low.setValue(new Integer(lowval));
				}
			}

			if (highval < medval + 1 && medval != 0 && highval != 0) {
				// high is less than the allowed level, so...
				if (source == high.getModel()) {// disallow high from
												// getting below
												// medium, reduce
												// medium to 1 below
												// high to fix
					medval = (highval - 1) < 0 ? 0 : highval - 1;
					medium.setValue(new Integer(medval));
					// Lowering medium may push it to or below low, so low is pulled down again to
					// keep the order.
					if (medval < lowval + 1 && lowval != 0) { // after lowering medium, we have to check for low
						lowval = (medval - 1) < 0 ? 0 : medval - 1;
						low.setValue(new Integer(lowval));
					}
				} else {
					// otherwise medium must have risen to or
					// above high, so raise high to be
					// 1 above medium
					highval = medval + 1 < 0 ? 0 : medval + 1;
					high.setValue(new Integer(highval));
				}
			}
			// With medium at zero, low and high are compared directly. Example: low 8, high 5,
			// with low changed: high becomes 9.
			if (medval == 0 && lowval > highval - 1 && lowval != 0 && highval != 0) {
				if (source != high.getModel()) {// disallow low
												// from getting
												// above high, raise
												// high to fix
					highval = lowval + 1 < 0 ? 0 : lowval + 1;
					high.setValue(new Integer(highval));
				} else {
					// otherwise high must have changed to be
					// less than low, so lower low to be
					// 1 below high
					lowval = highval - 1 < 0 ? 0 : highval - 1;
					low.setValue(new Integer(lowval));
				}
			}
		}
	}

	class FatFingerLimitPanel extends SettingsPanel {
		private JSpinner lowSpinner;
		private JSpinner mediumSpinner;
		private JSpinner highSpinner;

		FatFingerLimitPanel() {
			super();

			setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
							bundle.getString("FatFingerBorderTitle")), BorderFactory.createEmptyBorder(3, 3, 3, 3)));

			lowSpinner = createSpinner();
			mediumSpinner = createSpinner();
			highSpinner = createSpinner();
			// The validator is reachable only through the listeners it registers on the three
			// models, so no reference needs to be kept.
			new SpinnerValidator(lowSpinner, mediumSpinner, highSpinner);
			JTextArea text = new JTextArea();
			text.setEditable(false);
			text.setOpaque(false);
			text.setForeground(GUIColors.COLOR_DARK_RED);
			text.setText(bundle.getString("FatFingerText"));

			setLayout(new GridBagLayout());
			GridBagConstraints c = new GridBagConstraints();

			// Column 0 holds right-aligned labels and column 1 the spinners, one row each for low,
			// medium and high.
			c.gridx = 0;
			c.gridy = 0;
			c.gridwidth = 1;
			c.gridheight = 1;
			c.weightx = 0;
			c.weighty = 0;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.EAST;
			c.insets = new Insets(2, 4, 2, 8);
			add(new JLabel(bundle.getString("FatFingerLow"), SwingConstants.RIGHT), c);
			c.gridy++;
			add(new JLabel(bundle.getString("FatFingerMedium"), SwingConstants.RIGHT), c);
			c.gridy++;
			add(new JLabel(bundle.getString("FatFingerHigh"), SwingConstants.RIGHT), c);

			c.gridy = 0;
			c.gridx = 1;
			c.anchor = GridBagConstraints.WEST;
			add(lowSpinner, c);
			c.gridy++;
			add(mediumSpinner, c);
			c.gridy++;
			add(highSpinner, c);

			// The text area spans all three rows in column 2 and takes all extra width, since
			// weightx is 1 only here.
			c.fill = GridBagConstraints.BOTH;
			c.anchor = GridBagConstraints.EAST;
			c.weightx = 1;
			c.gridheight = 3;
			c.gridy = 0;
			c.gridx = 2;
			add(text, c);
		}

		public void load() {
		}

		public void commit() {
		}

		public void abort() {
		}

		public void resetToDefaults(boolean globalReset) {
		}

		private JSpinner createSpinner() {
			// Unlike the time spinners, these start at 0 and allow 0, which is the value the
			// validator exempts from ordering.
			JSpinner spinner = new JSpinner(new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1));
			((JSpinner.NumberEditor) spinner.getEditor()).getTextField().setHorizontalAlignment(SwingConstants.LEFT);
			return spinner;
		}
	}

	class PATShadedPanel extends JPanel {

		private Color startCol = Color.white, endCol;

		{
			// The gradient end colour is set in an instance initializer, so both constructors get
			// it.
			endCol = new Color(200, 200, 255);
		}

		public PATShadedPanel() {
		}

		public PATShadedPanel(LayoutManager lm) {
			super(lm);
		}

		/**
		 * Fills the whole bounds with a gradient from white at the top-left corner to pale blue at
		 * the bottom-right, then draws the children on top. The component's own paintComponent and
		 * border painting are skipped.
		 */
		public void paint(Graphics g) {
			Graphics2D g2d = (Graphics2D) g;
			Paint paint = new GradientPaint(0.0f, 0.0f, startCol, getWidth(), getHeight(), endCol, false);
			g2d.setPaint(paint);
			g2d.fillRect(0, 0, getWidth(), getHeight());

			super.paintChildren(g);
		}
	}
}
