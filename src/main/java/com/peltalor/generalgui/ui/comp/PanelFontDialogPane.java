package com.peltalor.generalgui.ui.comp;

import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.swingext.fontchooser.FontPanel;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JDialog;

public class PanelFontDialogPane extends DialogPane {

	private static final ResourceBundle resourceBundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.comp.component_resources");
	private static String title = resourceBundle.getString("FontDialogPaneTitle");
	private static String applyLabel = GuiUtils.getResourceBundle().getString("Apply");
	private static String applyMnemonic = GuiUtils.getResourceBundle().getString("ApplyMnemonic");
	
	private static PanelFontDialogPane panelFontDialogPane;
	private GUIPanel target;
	private FontPanel fontPanel = new FontPanel();

	/**
	 * The dialog is reused between calls. Clearing the static field while one call is in progress
	 * means a nested call builds its own instance.
	 */
	public static void showFontDialog(GUIPanel target) {
		// use a local variable to make this method reentrant
		PanelFontDialogPane dlg = panelFontDialogPane;
		panelFontDialogPane = null;
		if (dlg == null) {
			dlg = new PanelFontDialogPane();
		}
		dlg.initFromPanel(target);
		JDialog d = dlg.createDialog(target, title);
		d.pack();
		d.setResizable(false);
		d.setVisible(true);
		// Only OK applies the font; Apply applies it immediately through ApplyAction, and Cancel
		// after Apply does not undo it.
		if (dlg.getValue() == DialogPane.OK_BUTTON) {
			dlg.applyFont();
		}
		// Drops the panel reference so the cached dialog does not keep the panel alive.
		dlg.target = null; // eliminate reference
		panelFontDialogPane = dlg; // save for next use
	}

	private PanelFontDialogPane() {
		super(null, -1, -1, null, null, DialogPane.OK_BUTTON);
		setMessage(fontPanel);
		setOptions(new Object[] { DialogPane.OK_BUTTON, new ApplyAction(),
				DialogPane.CANCEL_BUTTON });
		setDisplayLocation(11);
	}

	private void initFromPanel(GUIPanel target) {
		this.target = target;
		fontPanel.setDefaultFont(target.getDefaultFont());
		fontPanel.setSelectedFont(target.getFont(), target.getMinimumFontSize(),
				target.getMaximumFontSize(), target.hasDefaultFont());
	}

	private void applyFont() {
		// Stores the default choice and size on the panel first, then the chosen font, then
		// restyles its direct children.
		target.applyFont(fontPanel.getSelectedFont(), fontPanel
				.getDefaultFontChoice());
		target.applyFontKeepingSize(fontPanel.getSelectedFont());
		applyFontToComponents(target, fontPanel
				.getSelectedFont());
	}

	// Applies the given font to the direct children of the given panel.
	// This method should only be called from applyFont() after target
	// has been setup.
	private void applyFontToComponents(GUIPanel p, Font f) {
		float desiredSize = f.getSize();
		Component[] components = p.getComponents();
		for (int i = 0; i < components.length; i++) {
			// Apply smart font support here so that titled borders and general
			// labels will still be bold or normal according to their attributes.
			Font useFont = f;
			boolean wasBold = false;
			if (components[i] instanceof JComponent) {
				JComponent c = (JComponent)components[i];
				// The original boldness is recorded once per component, so repeated font changes
				// keep a label bold even after a plain font has been set on it.
				Boolean bolded = (Boolean)c.getClientProperty("WasBold");
				if (bolded == null) {
					wasBold = components[i].getFont().isBold();
					c.putClientProperty("WasBold", wasBold ? Boolean.TRUE : Boolean.FALSE);
				}
				else {
					wasBold = bolded.booleanValue();
				}
			}
			if (wasBold && !useFont.isBold()) {
				useFont = useFont.deriveFont(useFont.BOLD | (useFont.isItalic() ? useFont.ITALIC : 0));
			}
			float fontSize = desiredSize;
			// If the panel manages its fonts, clamp the size to its min/max range.
			if (p instanceof FontManaged) {
				FontManaged panel = (FontManaged)p;
				panel.managesChildFonts();
				int minSize = panel.getMinimumFontSize();
				int maxSize = panel.getMaximumFontSize();
				// Sizes are compared as truncated ints; a maximum of 0 or less means there is no
				// upper limit. For example, with min 8 and max 14, a size of 20 is clamped to 14.
				if ((int)desiredSize < minSize) {
					fontSize = minSize;
				}
				if ( maxSize > 0 && (int)desiredSize > maxSize) {
					fontSize = maxSize;
				}
				// If they're the same, doesn't require a new font and it will
				// properly grab the default font size.
				if (fontSize != desiredSize) {
					useFont = useFont.deriveFont(fontSize);
				}
			}
			components[i].setFont(useFont);
		}
	}

	private class ApplyAction extends BasicAction {
		ApplyAction() {
			super(applyLabel, null, ImageLoader
					.getApplyIcon());
			putValue(MNEMONIC_KEY, applyMnemonic);
		}

		public void actionPerformed(ActionEvent evt) {
			applyFont();
		}

	}

}
