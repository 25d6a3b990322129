package com.peltalor.swingext.fontchooser;

import com.peltalor.swingext.LabelEditLayout;
import com.peltalor.util.font.FontUtils;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

/**
 * Lets the user choose a font: its family, style and size, or the default font (in the size
 * chosen). A sample shows the font chosen.
 */
public class FontPanel extends JPanel {

	/**
	 * The order matches the Font style values, PLAIN 0, BOLD 1, ITALIC 2 and both 3, so the index
	 * is used as the style.
	 */
	private static final String[] STYLES = { "Plain", "Bold", "Italic", "Bold Italic" };

	private final JCheckBox defaultBox = new JCheckBox("Use default font");
	private final JComboBox familyCombo = new JComboBox(FontUtils.getFontFamilyNames());
	private final JComboBox styleCombo = new JComboBox(STYLES);
	/**
	 * Starts at 12 and runs from 6 to 48 in steps of 1.
	 */
	private final SpinnerNumberModel sizeModel = new SpinnerNumberModel(12, 6, 48, 1);
	private final JLabel sample = new JLabel("AaBbYyZz 0123456789", SwingConstants.CENTER);

	private Font defaultFont;

	public FontPanel() {
		super(new BorderLayout());
		JPanel fields = new JPanel(new LabelEditLayout());
		fields.add(familyCombo, "Font:");
		fields.add(styleCombo, "Style:");
		fields.add(new JSpinner(sizeModel), "Size:");
		add(defaultBox, BorderLayout.NORTH);
		add(fields, BorderLayout.CENTER);
		add(sample, BorderLayout.SOUTH);

		defaultBox.addActionListener(e -> updateState());
		familyCombo.addActionListener(e -> updateSample());
		styleCombo.addActionListener(e -> updateSample());
		sizeModel.addChangeListener(e -> updateSample());
		// Sets the enabled states and the first sample before the panel is shown.
		updateState();
	}

	/**
	 * The font used when the default font is chosen.
	 */
	public void setDefaultFont(Font font) {
		defaultFont = font;
		updateSample();
	}

	/**
	 * The smallest size that can be chosen.
	 */
	public void setMinimumFontSize(int size) {
		sizeModel.setMinimum(size);
		// The model does not move its value on a new minimum, so it is moved here; e.g. minimum 14
		// with value 12 sets 14.
		if (((Integer) sizeModel.getValue()) < size)
			sizeModel.setValue(size);
	}

	/**
	 * The largest size that can be chosen.
	 */
	public void setMaximumFontSize(int size) {
		sizeModel.setMaximum(size);
		// Likewise moved down, e.g. maximum 20 with value 24 sets 20.
		if (((Integer) sizeModel.getValue()) > size)
			sizeModel.setValue(size);
	}

	/**
	 * Shows the font given as the one chosen.
	 *
	 * @param font the font, whose size is shown when no sizes are given
	 * @param minimumSize the smallest size in use, -1 for none
	 * @param maximumSize the largest size in use (the size shown), -1 for none
	 * @param useDefault whether the default font is the one in use
	 */
	public void setSelectedFont(Font font, int minimumSize, int maximumSize, boolean useDefault) {
		if (font != null) {
			familyCombo.setSelectedItem(font.getFamily());
			// Masking keeps only the bold and italic bits, giving 0 to 3, a valid index into
			// STYLES.
			styleCombo.setSelectedIndex(font.getStyle() & (Font.BOLD | Font.ITALIC));
		}
		// A positive maximumSize wins, then the font's size, then the current value.
		int size = maximumSize > 0 ? maximumSize : font != null ? font.getSize() : (Integer) sizeModel.getValue();
		int min = ((Number) sizeModel.getMinimum()).intValue();
		int max = ((Number) sizeModel.getMaximum()).intValue();
		// Clamped to the model's range, e.g. 72 with range 6 to 48 gives 48.
		sizeModel.setValue(Math.max(min, Math.min(max, size)));
		defaultBox.setSelected(useDefault);
		updateState();
	}

	public boolean getDefaultFontChoice() {
		return defaultBox.isSelected();
	}

	public int getSelectedFontSize() {
		return (Integer) sizeModel.getValue();
	}

	public int getMinimumFontSize() {
		return getSelectedFontSize();
	}

	public int getMaximumFontSize() {
		return getSelectedFontSize();
	}

	/**
	 * @return the default font when it is chosen, else the family and style chosen, in the size
	 *         chosen
	 */
	public Font getSelectedFont() {
		float size = getSelectedFontSize();
		// With the box ticked but no default font set, the family and style chosen are used
		// instead.
		if (defaultBox.isSelected() && defaultFont != null)
			return defaultFont.deriveFont(size);
		return new Font((String) familyCombo.getSelectedItem(), styleCombo.getSelectedIndex(), getSelectedFontSize());
	}

	private void updateState() {
		familyCombo.setEnabled(!defaultBox.isSelected());
		styleCombo.setEnabled(!defaultBox.isSelected());
		updateSample();
	}

	private void updateSample() {
		// Called on every change, so the sample always shows what getSelectedFont would return.
		sample.setFont(getSelectedFont());
	}
}
