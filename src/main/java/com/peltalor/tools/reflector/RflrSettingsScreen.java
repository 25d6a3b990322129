/*
 * Builds the reflector tool's "General" settings tab out of nine titled SettingsPanel subclasses.
 * Each panel copies values from the tool or from displaySettings into its widgets in load and
 * writes them back in commit. resetToDefaults puts preset values into the widgets only, so nothing
 * is stored until commit. The outer screen holds the tool that every inner panel reads and writes,
 * registers all nine panels with addPanel, and nests them in grid and proportional layouts. Two
 * panel constructors call load themselves, so the tool must be set before the layout is built.
 */
package com.peltalor.tools.reflector;

import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.generalgui.jwt.JWTWindowPane;
import com.peltalor.generalgui.ui.settings.SettingsPanel;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.swingext.LabelEditLayout;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.swingext.layoutmanagers.ProportionalLayout;
import com.peltalor.tools.reflector.RflrTool.TradeAction;
import com.peltalor.util.Message;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;

class RflrSettingsScreen extends SettingsScreen {

	/**
	 * Shared by every inner panel. It must be assigned before layoutPanels runs, because the
	 * reverse/flatten and inside-market-style panels call load from their constructors, and load
	 * reads this field.
	 */
	private RflrTool tool;

	public RflrSettingsScreen(RflrTool tool) {
		this.tool = tool;
		// Every widget is built here in the constructor, which is why init below has nothing to
		// do.
		layoutPanels();
	}

	/**
	 * Spinner starting at 0 with minimum 0, used for width, height, flash count and flash
	 * interval.
	 */
	private JSpinner createSpinner() {
		return createSpinner(0, 0);
	}

	/**
	 * Builds an integer spinner with step 1 and no practical upper bound (Integer.MAX_VALUE). A
	 * start value below the minimum is rejected with IllegalArgumentException before any widget is
	 * made.
	 */
	private JSpinner createSpinner(int n, int min) {
		if (min > n) {
			throw new IllegalArgumentException("The minimum value is greater than the current value");
		}
		// Integer arguments make the model hold Integer values, so the commit methods can cast
		// getValue to Integer. Example: createSpinner(1, 1) starts at 1 and refuses 0.
		SpinnerModel sm = new SpinnerNumberModel(n, min, Integer.MAX_VALUE, 1);
		final JSpinner spin = new JSpinner(sm);
		// The cast relies on the default editor for a number model being a JSpinner.NumberEditor.
		// Its text field is left-aligned and sized to five columns.
		JFormattedTextField textField = ((JSpinner.NumberEditor) (spin.getEditor())).getTextField();
		textField.setHorizontalAlignment(JFormattedTextField.LEFT);
		textField.setColumns(5);
		// On the first loss of focus, this re-sets the model to its current value and then
		// detaches itself, so later focus losses run nothing here.
		spin.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				spin.removeFocusListener(this);
				spin.getModel().setValue(spin.getModel().getValue());
			}
		});
		return spin;
	}

	@Override
	public void init() {
	}

	public void layoutPanels() {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		// Each panel is created once. The same instance is registered through addPanel and then
		// placed in a container below.
		RflrColumnOrderPanel columnOrder = new RflrColumnOrderPanel();
		RflrMouseWheelSettingsPanel mouseWheel = new RflrMouseWheelSettingsPanel();
		RflrDOMPanel dom = new RflrDOMPanel();
		RflrEnableComponentsPanel enableComponents = new RflrEnableComponentsPanel();
		RflrReverseFlattenPanel reverseFlattenPanel = new RflrReverseFlattenPanel();
		RflrInsideMarketPanel insideMarketPanel = new RflrInsideMarketPanel();
		RflrAmendmentPanel amendmentPanel = new RflrAmendmentPanel();
		RflrSizePanel sizePanel = new RflrSizePanel();
		RflrInsideMarketStylePanel insideMarketStylePanel = new RflrInsideMarketStylePanel();

		// All nine panels go through addPanel before any of them is placed in the nested layout.
		addPanel(columnOrder);
		addPanel(mouseWheel);
		addPanel(dom);
		addPanel(enableComponents);
		addPanel(reverseFlattenPanel);
		addPanel(insideMarketPanel);
		addPanel(amendmentPanel);
		addPanel(sizePanel);
		addPanel(insideMarketStylePanel);

		// Top band: one row holding the left group and the right group. Middle band: the
		// inside-market panel beside a single-column stack.
		JPanel left_topbundle = new JPanel(new GridLayout(1, 3));
		JPanel middle = new JPanel(new GridLayout(1, 2));
		// Column order, DOM and enable-components share the left group at 30/30/40 percent, with a
		// 7-pixel gap.
		JPanel left_row1 = new JPanel(
				new ProportionalLayout(new int[] { 30, 30, 40 }, 7, 0));

		// Size panel and the reverse/flatten plus mouse-wheel pair split this group 50/50.
		JPanel right_row1 = new JPanel(
				new ProportionalLayout(new int[] { 50, 50 }, 7, 0));
		JPanel right_row2 = new JPanel(new GridLayout(0, 1));
		left_topbundle.add(left_row1);
		left_topbundle.add(right_row1);

		middle.add(insideMarketPanel);
		middle.add(right_row2);

		left_row1.add(columnOrder);
		left_row1.add(dom);
		left_row1.add(enableComponents);

		right_row1.add(sizePanel);
		// Inside the right half, reverse/flatten takes 60 percent and the mouse-wheel panel 40
		// percent.
		JPanel reverseFlattenWheelPanel = new JPanel(new ProportionalLayout(new int[] { 60, 40 },
				7, 0));
		reverseFlattenWheelPanel.add(reverseFlattenPanel);
		reverseFlattenWheelPanel.add(mouseWheel);
		right_row1.add(reverseFlattenWheelPanel);

		right_row2.add(insideMarketStylePanel);
		right_row2.add(amendmentPanel);

		// Only the two bands are added to the screen, stacked vertically by the BoxLayout set at
		// the top.
		add(left_topbundle);
		add(middle);

		setName("General");
	}

	/**
	 * Edits the large window size and the reflector row count. Width and height are stored on the
	 * tool, while the row count goes to displaySettings.
	 */
	class RflrSizePanel extends SettingsPanel {

		private JSpinner widthSpinner;
		private JSpinner heightSpinner;
		private JSpinner rowCountSpinner;

		RflrSizePanel() {
			TitledBorder tb = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
					bundle.getString("ReflectorSizeSettings"));
			setBorder(tb);
			widthSpinner = createSpinner();
			heightSpinner = createSpinner();
			// The row count starts at 1 and cannot go below 1; width and height may be 0.
			rowCountSpinner = createSpinner(1, 1);
			final JLabel description = new JLabel(bundle.getString("Reflector_settings_defaults_t"));
			final JButton b = new JButton(bundle.getString("Reflector_settings_defaults_b"));
			b.setMargin(new Insets(2, 0, 2, 0));

			b.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Reads whichever window is selected on the active desktop. A reflector window
					// has its preferred size and row count copied into the spinners, and they are
					// stored only on a later commit.
					ManagedWindow w = DesktopController.getInstance().getActiveDesktop().getSelectedWindow();
					if (w instanceof RflrWindow) {
						widthSpinner.setValue(w.getPreferredSize2().width);
						heightSpinner.setValue(w.getPreferredSize2().height);
						int rowCount = ((RflrWindow) w).getRowCount2();
						rowCountSpinner.setValue(rowCount);
					} else {
						// Any other selected window gets an informational message posted to it
						// instead. The selection is read again and cast to JWTWindowPane.
						ManagedWindow defaultWindow = DesktopController.getInstance().getActiveDesktop()
								.getSelectedWindow();

						String msg = bundle.getString("Reflector_settings_defaults_e");
						MessagePoster.postComponentMessage(msg, Message.MessageSeverity.INFO,
								(JWTWindowPane) defaultWindow);
					}
				}
			});

			final JLabel note = new JLabel(bundle.getString("Reflector_settings_notes"), JLabel.CENTER);
			note.setForeground(Color.RED);
			// Three grid columns: labels in column 0 and spinners in column 1. The description
			// spans columns 0–1, with the button in column 2 beside it.
			setLayout(new GridBagLayout());
			GridBagConstraints c = new GridBagConstraints();
			c.gridy = 0;
			c.gridx = 0;
			c.gridwidth = 2;
			c.insets = new Insets(0, 0, 5, 0);
			c.anchor = GridBagConstraints.WEST;
			add(description, c);
			c.gridx = 2;
			c.gridwidth = 1;
			c.insets = new Insets(0, 5, 5, 0);
			add(b, c);
			c.gridx = 0;
			c.gridy++;
			c.insets = new Insets(0, 0, 0, 0);
			add(new JLabel(bundle.getString("Reflector_settings_width")), c);
			c.gridx++;
			c.insets = new Insets(0, 5, 0, 0);
			add(widthSpinner, c);
			c.gridx = 0;
			c.gridy++;
			c.insets = new Insets(0, 0, 0, 0);
			add(new JLabel(bundle.getString("Reflector_settings_height")), c);
			c.gridx++;
			c.insets = new Insets(0, 5, 0, 0);
			add(heightSpinner, c);
			c.gridx = 0;
			c.gridy++;
			c.insets = new Insets(0, 0, 0, 0);
			add(new JLabel(bundle.getString("Reflector_settings_rows")), c);
			c.gridx++;
			c.insets = new Insets(0, 5, 0, 0);
			add(rowCountSpinner, c);
			c.gridx = 0;
			c.gridy++;
			c.gridwidth = 2;
			c.insets = new Insets(10, 0, 0, 0);
			add(note, c);
			c.gridx = 0;
			c.gridy++;
			c.gridwidth = 3;
			c.weighty = 1;
			c.weightx = 1;
			c.fill = GridBagConstraints.BOTH;
			// The last cell takes all extra space (weights 1, fill BOTH), which pushes the real
			// rows to the top-left.
			add(Box.createGlue(), c);
		}

		@Override
		public void abort() {
		};

		@Override
		public void commit() {
			// These casts hold because createSpinner builds integer-valued models.
			int w = (Integer) widthSpinner.getValue();
			int h = (Integer) heightSpinner.getValue();
			displaySettings.setReflectorRowCount((Integer) rowCountSpinner.getValue());
			tool.setLargeSize(new Dimension(w, h));
		}

		private void loadSize() {
			// Only width and height come from the tool here; load fills the row count from
			// displaySettings.
			Dimension d = tool.getLargeSize();
			widthSpinner.setValue(d.width);
			heightSpinner.setValue(d.height);
		}

		@Override
		public void load() {
			rowCountSpinner.setValue(displaySettings.getReflectorRowCount());
			loadSize();
		}

		@Override
		public void resetToDefaults(boolean factory) {
			// Width and height take the tool's constants and the row count becomes 10. None of
			// these reach the tool or displaySettings until commit.
			widthSpinner.setValue(RflrTool.DEFAULT_LARGE_WIDTH);
			heightSpinner.setValue(RflrTool.DEFAULT_LARGE_HEIGHT);
			rowCountSpinner.setValue(10);
		}
	}

	class RflrReverseFlattenPanel extends SettingsPanel {

		private JComboBox reverseCombo;
		private JComboBox flattenCombo;

		RflrReverseFlattenPanel() {
			TitledBorder tb = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
					bundle.getString("Reflector_settings_reverse_flatten"));
			setBorder(tb);

			reverseCombo = new JComboBox();
			// Each combo gets its own model built from every TradeAction value, so the flatten and
			// reverse selections change independently.
			reverseCombo.setModel(new DefaultComboBoxModel(TradeAction.values()));

			flattenCombo = new JComboBox();
			flattenCombo.setModel(new DefaultComboBoxModel(TradeAction.values()));

			setLayout(new GridBagLayout());
			GridBagConstraints c = new GridBagConstraints();
			c.gridy = 0;
			c.gridx = 0;
			c.anchor = GridBagConstraints.WEST;
			add(new JLabel(bundle.getString("Flatten")), c);
			c.gridx++;
			c.insets = new Insets(0, 5, 0, 0);
			add(flattenCombo, c);
			c.gridx = 0;
			c.gridy++;
			c.insets = new Insets(5, 0, 0, 0);
			add(new JLabel(bundle.getString("Reverse")), c);
			c.gridx++;
			c.insets = new Insets(5, 5, 0, 0);
			add(reverseCombo, c);

			c.gridy++;
			c.weighty = 1;
			c.weightx = 1;
			c.fill = GridBagConstraints.BOTH;
			add(Box.createGlue(), c);

			// Fills the combos straight away from the tool, which the outer constructor has
			// already set.
			load();
		}

		@Override
		public void load() {
			reverseCombo.setSelectedItem(tool.getReverseAction());
			flattenCombo.setSelectedItem(tool.getFlattenAction());
		}

		@Override
		public void commit() {
			// The casts hold because both models contain only TradeAction values.
			tool.setReverseAction((TradeAction) reverseCombo.getSelectedItem());
			tool.setFlattenAction((TradeAction) flattenCombo.getSelectedItem());
		}

		@Override
		public void abort() {
		}

		@Override
		public void resetToDefaults(boolean factory) {
			// Both actions reset to NO_ACTION.
			reverseCombo.setSelectedItem(TradeAction.NO_ACTION);
			flattenCombo.setSelectedItem(TradeAction.NO_ACTION);
		}
	}

	/**
	 * Maps the widgets to the tool's integer amend codes. Price: 1 when enabled, 2 otherwise.
	 * Volume: 1 for queue-based, 3 for pro-rata.
	 */
	class RflrAmendmentPanel extends SettingsPanel {

		private JCheckBox fixPrice;
		private JRadioButton splitAmend, fifoAmend;

		RflrAmendmentPanel() {
			setLayout(new LabelEditLayout());
			TitledBorder tb = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
					bundle.getString("ReflectorAmendmentSettings"));
			setBorder(tb);

			fixPrice = new JCheckBox(bundle.getString("SettingsEnable"));
			splitAmend = new JRadioButton(bundle.getString("SettingsProRata"));
			fifoAmend = new JRadioButton(bundle.getString("SettingsQueueBased"));

			ButtonGroup group = new ButtonGroup();
			group.add(splitAmend);
			group.add(fifoAmend);
			JPanel amend = new JPanel();
			amend.setLayout(new BoxLayout(amend, BoxLayout.Y_AXIS));
			amend.add(splitAmend);
			amend.add(fifoAmend);

			add(fixPrice, bundle.getString("SettingsPriceAmend"));
			add(amend, bundle.getString("SettingsVolumeAmend"));
		}

		@Override
		public void abort() {
		}

		@Override
		public void commit() {
			// Price amend is always written, as either 1 or 2.
			if (fixPrice.isSelected())
				tool.setPriceAmend(1);
			else
				tool.setPriceAmend(2);

			// Volume amend is written only for the button that is selected. With neither selected,
			// the tool keeps its previous value.
			if (fifoAmend.isSelected())
				tool.setVolumeAmend(1);

			if (splitAmend.isSelected())
				tool.setVolumeAmend(3);
		}

		@Override
		public void load() {
			// Any price code other than 1 shows as unchecked. For example, code 2 from commit
			// clears the box.
			fixPrice.setSelected(tool.getPriceAmend() == 1);
			// In a ButtonGroup, the setSelected(true) call decides the selection, and selecting
			// one button clears the other.
			splitAmend.setSelected(tool.getVolumeAmend() == 3);
			fifoAmend.setSelected(tool.getVolumeAmend() == 1);
		}

		@Override
		public void resetToDefaults(boolean factory) {
			// Queue-based wins because fifoAmend is set to true. Inside the group, the false call
			// on splitAmend has no effect of its own.
			fixPrice.setSelected(true);
			splitAmend.setSelected(false);
			fifoAmend.setSelected(true);
		}
	}

	/**
	 * Chooses whether inside-market information shows in a side panel or in popups, through two
	 * grouped radio buttons.
	 */
	private class RflrInsideMarketStylePanel extends SettingsPanel {

		private JRadioButton onSide, popUps;

		RflrInsideMarketStylePanel() {
			TitledBorder tb = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
					bundle.getString("SettingsMarketStyle"));
			setBorder(tb);

			onSide = new JRadioButton(bundle.getString("SettingsSidePanel"));
			popUps = new JRadioButton(bundle.getString("SettingsPopups"));

			ButtonGroup group = new ButtonGroup();
			group.add(onSide);
			group.add(popUps);
			JPanel amend = new JPanel();
			amend.setLayout(new BoxLayout(amend, BoxLayout.Y_AXIS));
			amend.add(onSide);
			amend.add(popUps);
			setLayout(new LabelEditLayout());
			add(amend, bundle.getString("SettingsMarketPosition"));

			// Reads the tool immediately, like the reverse/flatten panel.
			load();
		}

		@Override
		public void load() {
			onSide.setSelected(tool.getInsideMarketStyle() == InsideMarketStyle.IN_SIDE_PANEL);
			popUps.setSelected(tool.getInsideMarketStyle() == InsideMarketStyle.IN_POPUPS);
		}

		@Override
		public void commit() {
			// Anything other than the side-panel button, including no selection at all, is stored
			// as popups.
			if (onSide.isSelected())
				tool.setInsideMarketStyle(InsideMarketStyle.IN_SIDE_PANEL);
			else
				tool.setInsideMarketStyle(InsideMarketStyle.IN_POPUPS);
		}

		@Override
		public void abort() {
			// Abort restores the buttons from the tool, discarding unsaved clicks; this is the
			// same logic as load.
			onSide.setSelected(tool.getInsideMarketStyle() == InsideMarketStyle.IN_SIDE_PANEL);
			popUps.setSelected(tool.getInsideMarketStyle() == InsideMarketStyle.IN_POPUPS);
		}

		@Override
		public void resetToDefaults(boolean factory) {
			// Popups is the default.
			onSide.setSelected(false);
			popUps.setSelected(true);
		}
	}

	/**
	 * Edits flash count and interval, the ticker row limit, the market-indicator bar size and
	 * whether the indicator is enabled.
	 */
	class RflrInsideMarketPanel extends SettingsPanel {

		private JSpinner numberOfFlashSpinner, flashIntervalSpinner, maxRowsInsideMarketTicker;
		/**
		 * Bar size code: 1 small, 2 medium, 3 large. It is changed by the radio buttons' action
		 * listeners and by load, and commit reads this field rather than the buttons.
		 */
		private int barSize;
		private JRadioButton largeBtn, mediumBtn, smallBtn;
		private JCheckBox marketIndicatorChk;

		RflrInsideMarketPanel() {
			setLayout(new LabelEditLayout());
			TitledBorder tb = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
					bundle.getString("InsideMarketIndicatorSettings"));
			setBorder(tb);

			numberOfFlashSpinner = createSpinner();
			flashIntervalSpinner = createSpinner();
			// The ticker row limit starts at 6 with minimum 0. The "SettingsZeroRows" label placed
			// under it explains what 0 means.
			maxRowsInsideMarketTicker = createSpinner(6, 0);

			JPanel barSizePnl = new JPanel();
			barSizePnl.setLayout(new BoxLayout(barSizePnl, BoxLayout.Y_AXIS));

			ButtonGroup bg = new ButtonGroup();

			largeBtn = new JRadioButton(bundle.getString("BarSizeLarge"));
			largeBtn.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					barSize = 3;
				}
			});

			bg.add(largeBtn);
			barSizePnl.add(largeBtn);

			mediumBtn = new JRadioButton(bundle.getString("BarSizeMedium"));
			mediumBtn.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					barSize = 2;
				}
			});
			bg.add(mediumBtn);
			barSizePnl.add(mediumBtn);

			smallBtn = new JRadioButton(bundle.getString("BarSizeSmall"));
			smallBtn.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					barSize = 1;
				}
			});
			// barSize is still 0 here, so this leaves small unselected until load runs.
			smallBtn.setSelected(barSize == 2);

			marketIndicatorChk = new JCheckBox(bundle.getString("SettingsEnable"));

			bg.add(smallBtn);
			barSizePnl.add(smallBtn);

			// This GridBagLayout replaces the LabelEditLayout set at the start of the constructor,
			// so the layout is grid-based.
			setLayout(new GridBagLayout());
			GridBagConstraints c = new GridBagConstraints();
			c.gridy = 0;
			c.gridx = 0;
			c.anchor = GridBagConstraints.WEST;
			// The "BarSize" label spans the three rows taken by the large, medium and small
			// buttons.
			c.gridheight = 3;
			add(new JLabel(bundle.getString("BarSize")), c);
			c.gridx++;
			c.gridheight = 1;
			add(largeBtn, c);
			c.gridy++;
			add(mediumBtn, c);
			c.gridy++;
			add(smallBtn, c);

			c.gridx = 0;
			c.gridy++;
			add(new JLabel(bundle.getString("SettingsNumFlashed")), c);

			c.gridx++;
			c.insets = new Insets(0, 5, 0, 0);
			add(numberOfFlashSpinner, c);
			c.gridx = 0;
			c.gridy++;
			c.insets = new Insets(0, 0, 0, 0);
			add(new JLabel(bundle.getString("SettingsFlashInterval")), c);
			c.gridx++;
			c.insets = new Insets(0, 5, 0, 0);
			add(flashIntervalSpinner, c);
			c.gridx = 0;
			c.gridy++;
			c.insets = new Insets(0, 0, 0, 0);
			add(new JLabel(bundle.getString("SettingsPopupRows")), c);
			c.gridx++;
			c.insets = new Insets(0, 5, 0, 0);
			// NONE keeps the ticker spinner at its preferred size.
			c.fill = GridBagConstraints.NONE;
			add(maxRowsInsideMarketTicker, c);
			c.gridy++;
			c.insets = new Insets(0, 5, 0, 0);
			add(new JLabel(bundle.getString("SettingsZeroRows")), c);

			c.gridx = 0;
			c.gridy++;
			c.insets = new Insets(0, 0, 0, 0);
			add(new JLabel(bundle.getString("MarketIndicatorEnabled")), c);
			c.gridx++;
			add(marketIndicatorChk, c);
			c.gridy++;
			c.fill = GridBagConstraints.BOTH;
			c.weighty = 1;
			c.weightx = 1;
			add(Box.createGlue(), c);

		}

		@Override
		public void abort() {
		}

		@Override
		public void commit() {
			// Spinner values are Integer because createSpinner uses integer models.
			tool.setFlashCount((Integer) numberOfFlashSpinner.getValue());
			tool.setFlashInterval((Integer) flashIntervalSpinner.getValue());
			tool.setMaxRowsInTicker((Integer) maxRowsInsideMarketTicker.getValue());
			tool.setMarketIndicatorSize(barSize);
			tool.setMarketIndicatorEnabled(marketIndicatorChk.isSelected());
		}

		@Override
		public void load() {
			numberOfFlashSpinner.setValue(tool.getFlashCount());
			flashIntervalSpinner.setValue(tool.getFlashInterval());

			maxRowsInsideMarketTicker.setValue(tool.getMaxRowsInTicker());
			// barSize is copied before the switch, so commit stores the loaded value even if the
			// user never clicks a button. Codes outside 1–3 select no button here.
			barSize = tool.getMarketIndicatorSize();
			switch (barSize) {
			case 1:
				smallBtn.setSelected(true);
				break;
			case 2:
				mediumBtn.setSelected(true);
				break;
			case 3:
				largeBtn.setSelected(true);
				break;
			}
			marketIndicatorChk.setSelected(tool.isMarketIndicatorEnabled());
		}

		@Override
		public void resetToDefaults(boolean factory) {
			// Setting buttons from code does not fire their action listeners, so barSize is set to
			// 2 explicitly to match medium.
			numberOfFlashSpinner.setValue(3);
			flashIntervalSpinner.setValue(100);
			largeBtn.setSelected(false);
			mediumBtn.setSelected(true);
			smallBtn.setSelected(false);
			barSize = 2;
			marketIndicatorChk.setSelected(true);
			maxRowsInsideMarketTicker.setValue(0);
		}
	}

	/**
	 * Chooses whether the bid or the offer column comes first, stored in displaySettings as 0 or
	 * 1.
	 */
	class RflrColumnOrderPanel extends SettingsPanel implements ActionListener {

		private JRadioButton bidThenOffer = new JRadioButton(bundle.getString("DOMEBidOffer"));
		private JRadioButton offerThenBid = new JRadioButton(bundle.getString("DOMEOfferBid"));

		RflrColumnOrderPanel() {
			ButtonGroup bg = new ButtonGroup();
			bg.add(bidThenOffer);
			bg.add(offerThenBid);

			add(bidThenOffer);
			add(offerThenBid);

			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

			TitledBorder tb = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
					bundle.getString("DOMEBorderTitle"));
			setBorder(tb);
		}

		@Override
		public void load() {
			int order = displaySettings.getDomeBidOfferLocation();
			// Only 0 means bid first; any other stored value shows as offer first.
			boolean bidFirst = (order == 0);
			bidThenOffer.setSelected(bidFirst);
			offerThenBid.setSelected(!bidFirst);
			updateComponentStates();
		}

		@Override
		public void commit() {
			// 0 = bid column first, 1 = offer column first
			displaySettings.setDomeBidOfferLocation(bidThenOffer.isSelected() ? 0 : 1);
		}

		@Override
		public void abort() {
		}

		@Override
		public void resetToDefaults(boolean factory) {
			// Defaults come from displaySettings rather than a constant, with the same rule that
			// only 0 means bid first.
			int order = displaySettings.getDefaultDomeBidOfferLocation();
			bidThenOffer.setSelected(order == 0);
			offerThenBid.setSelected(order != 0);
			updateComponentStates();
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			updateComponentStates();
		}

		private void updateComponentStates() {

		}
	}

	/**
	 * A single checkbox for reversing the scroll direction, stored on the tool.
	 */
	class RflrMouseWheelSettingsPanel extends SettingsPanel {

		private JCheckBox reverseScrollCheckBox = new JCheckBox(bundle.getString("RevereScrollDirection"));

		public RflrMouseWheelSettingsPanel() {
			add(reverseScrollCheckBox);
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			TitledBorder tb = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
					bundle.getString("MouseWheelSettings"));
			setBorder(tb);
		}

		@Override
		public void load() {
			// The checkbox mirrors the tool's current flag each time the panel loads.
			reverseScrollCheckBox.setSelected(tool.isReverseScrollDirectionEnabled());
		}

		@Override
		public void commit() {
			tool.setReverseScrollDirectionEnabled(reverseScrollCheckBox.isSelected());
		}

		@Override
		public void abort() {
		}

		@Override
		public void resetToDefaults(boolean factory) {
			// This writes the default to the checkbox; commit stores it on the tool.
			reverseScrollCheckBox.setSelected(true);
		}
	}

	/**
	 * One checkbox that maps to the tool's DOME control flag.
	 */
	class RflrDOMPanel extends SettingsPanel {

		private JCheckBox displayDOM = new JCheckBox(bundle.getString("DisplayActiveDOM"));

		RflrDOMPanel() {
			add(displayDOM);
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			TitledBorder tb = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
					bundle.getString("ReflectorDOMBorderTitle"));
			setBorder(tb);
		}

		@Override
		public void load() {
			displayDOM.setSelected(tool.isDomeControlEnabled());
		}

		@Override
		public void commit() {
			tool.setDomeControlEnabled(displayDOM.isSelected());
		}

		@Override
		public void abort() {
		}

		@Override
		public void resetToDefaults(boolean factory) {
			// The default comes from RflrTool's constant, not a literal.
			displayDOM.setSelected(RflrTool.DEFAULT_DOME_CONFIG_ENABLED);
		}
	}

	/**
	 * Eleven checkboxes, each toggling one reflector control or behaviour on the tool.
	 */
	class RflrEnableComponentsPanel extends SettingsPanel {

		private JCheckBox enableHold = new JCheckBox(bundle.getString("EnableHold"));
		private JCheckBox enableChange = new JCheckBox(bundle.getString("EnableChange"));
		private JCheckBox enableLotsKeypad = new JCheckBox(bundle.getString("EnableLotsKeypad"));
		private JCheckBox enableFlatten = new JCheckBox(bundle.getString("EnableFlatten"));
		private JCheckBox enableReverse = new JCheckBox(bundle.getString("EnableReverse"));
		private JCheckBox enableReset = new JCheckBox(bundle.getString("EnableReset"));
		private JCheckBox enableTickSize = new JCheckBox(bundle.getString("EnableTickSize"));
		private JCheckBox enableGoto = new JCheckBox(bundle.getString("EnableGoto"));
		private JCheckBox enableReference = new JCheckBox(bundle.getString("EnableReference"));
		private JCheckBox enableIOPCentering = new JCheckBox(bundle.getString("EnableIOPCentering"));
		private JCheckBox enableIndicateOutsideOrders = new JCheckBox(bundle.getString("IndicateOutsideOrders"));

		RflrEnableComponentsPanel() {
			TitledBorder tb = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
					bundle.getString("ReflectorEnableComponentsSettings"));
			setBorder(tb);
			setupPanel();
		}

		private void setupPanel() {
			// Two columns with as many rows as needed: eleven boxes fill six rows, leaving the
			// last cell empty.
			JPanel compPanel = new JPanel(new GridLayout(0, 2));
			compPanel.add(enableHold);
			compPanel.add(enableChange);
			compPanel.add(enableLotsKeypad);
			compPanel.add(enableFlatten);
			compPanel.add(enableReverse);
			compPanel.add(enableReset);
			compPanel.add(enableTickSize);
			compPanel.add(enableGoto);
			compPanel.add(enableReference);
			compPanel.add(enableIOPCentering);
			compPanel.add(enableIndicateOutsideOrders);
			setLayout(new BorderLayout());
			// WEST keeps the grid at its preferred width against the left edge instead of
			// stretching it.
			this.add(compPanel, BorderLayout.WEST);
		}

		@Override
		public void load() {
			enableHold.setSelected(tool.isHoldControlEnabled());
			enableChange.setSelected(tool.isChangeControlEnabled());
			enableLotsKeypad.setSelected(tool.isLotsKeypadEnabled());
			enableFlatten.setSelected(tool.isFlattenControlEnabled());
			enableReverse.setSelected(tool.isReverseControlEnabled());
			enableReset.setSelected(tool.isResetControlEnabled());
			enableTickSize.setSelected(tool.isTickSizeControlEnabled());
			enableGoto.setSelected(tool.isGotoControlEnabled());
			enableReference.setSelected(tool.isReferenceControlEnabled());
			enableIOPCentering.setSelected(tool.isIopCenteringEnabled());
			enableIndicateOutsideOrders.setSelected(tool.isIndicateOutsideOrdersEnabled());
		}

		@Override
		public void commit() {
			tool.setHoldControlEnabled(enableHold.isSelected());
			tool.setChangeControlEnabled(enableChange.isSelected());
			tool.setLotsKeypadEnabled(enableLotsKeypad.isSelected());
			tool.setFlattenControlEnabled(enableFlatten.isSelected());
			tool.setReverseControlEnabled(enableReverse.isSelected());
			tool.setResetControlEnabled(enableReset.isSelected());
			tool.setTickSizeControlEnabled(enableTickSize.isSelected());
			tool.setGotoControlEnabled(enableGoto.isSelected());
			tool.setReferenceControlEnabled(enableReference.isSelected());
			tool.setIopCenteringEnabled(enableIOPCentering.isSelected());
			tool.setIndicateOutsideOrdersEnabled(enableIndicateOutsideOrders.isSelected());
			// Fired once, after all eleven setters, so listeners see the complete new set of
			// flags.
			tool.fireControlPropertyChange();
		}

		@Override
		public void abort() {
		}

		@Override
		public void resetToDefaults(boolean factory) {
			// Each checkbox takes its value from a RflrTool DEFAULT constant. These values stay in
			// the widgets until commit.
			enableHold.setSelected(RflrTool.DEFAULT_HOLD_CONTROL_ENABLED);
			enableChange.setSelected(RflrTool.DEFAULT_CHANGE_CONTROL_ENABLED);
			enableLotsKeypad.setSelected(RflrTool.DEFAULT_FLATTEN_CONTROL_ENABLED);
			enableFlatten.setSelected(RflrTool.DEFAULT_FLATTEN_CONTROL_ENABLED);
			enableReverse.setSelected(RflrTool.DEFAULT_REVERSE_CONTROL_ENABLED);
			enableReset.setSelected(RflrTool.DEFAULT_RESET_CONTROL_ENABLED);
			enableTickSize.setSelected(RflrTool.DEFAULT_TICK_SIZE_CONTROL_ENABLED);
			enableGoto.setSelected(RflrTool.DEFAULT_GOTO_CONTROL_ENABLED);
			enableReference.setSelected(RflrTool.DEFAULT_REFERENCE_CONTROL_ENABLED);
			enableIOPCentering.setSelected(RflrTool.DEFAULT_IOP_CENTERING_ENABLED);
			enableIndicateOutsideOrders.setSelected(RflrTool.DEFAULT_INDICATE_OUTSIDE_ORDERS_ENABLED);
		}
	}
}
