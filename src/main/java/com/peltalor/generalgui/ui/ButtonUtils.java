/*
 * Styles Swing buttons for a flat tool-bar look. Each with* helper sets one property and returns
 * the same button, so calls can be chained. styleToolBarButton derives normal, rollover and
 * pressed ToolBarIcon variants from one base icon, then strips borders and painted backgrounds.
 * The create methods build plain or toggle buttons from an Action and style them with the Action's
 * icon. NewButton swaps in a greyed icon while it is disabled.
 */
package com.peltalor.generalgui.ui;

import com.peltalor.generalgui.ui.icons.ToolBarIcon;
import com.peltalor.swingext.ImageLoader;

import java.awt.Dimension;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JToggleButton;

public class ButtonUtils {

	/**
	 * Turns off border, focus and content-area painting, and clears the colours and the
	 * rollover-selected, disabled and disabled-selected icons, so Swing falls back to its defaults
	 * for those icons.
	 */
	public static AbstractButton flatten(AbstractButton button) {
		button.setBorderPainted(false);
		button.setOpaque(false);
		button.setFocusPainted(false);
		button.setContentAreaFilled(false); button.setBackground(null);
		button.setForeground (null);
		button.setBorder(null);
		button.setRolloverSelectedIcon(null);
		button.setDisabledIcon(null);
		button.setDisabledSelectedIcon(null);
		return button;
	}

	public static AbstractButton withPressedIcon(final AbstractButton button, final Icon icon) {
		button.setPressedIcon(icon);
		return button;
	}

	public static AbstractButton withRolloverIcon(final AbstractButton button, final Icon icon) {
		button.setRolloverIcon(icon);
		return button;
	}

	public static AbstractButton withIcon(final AbstractButton button, final Icon icon) {
		button.setIcon(icon);
		return button;
	}

	public static AbstractButton withToolBarIcon(final AbstractButton button, final Icon icon) {
		return styleToolBarButton(button, icon, 24, null);
	}

	public static AbstractButton styleToolBarButton(final AbstractButton button, final Icon icon, final int prefHeight, final Dimension minHeight) {
		// With a null icon, the button keeps its current icons and is only flattened.
		if (icon != null) {
			ToolBarIcon pressedIcon = new ToolBarIcon(icon, false, true);
	        ToolBarIcon rolloverIcon = new ToolBarIcon(icon, true, false);
	        withIcon(button, new ToolBarIcon(icon, false, false));
	        withRolloverIcon(button, rolloverIcon);
	        withPressedIcon(button, pressedIcon);
	        // The selected state reuses the pressed icon, so a toggle button that is switched on
	        // looks held down.
	        button.setSelectedIcon(pressedIcon);
		}
		flatten(button);
		button.setBorder(null);
		if (prefHeight != 0 || minHeight != null) {
			int height = prefHeight > 0 ? prefHeight : 22;
			
		}
		return button;
	}

	public static AbstractButton createToolBarButton(final Action action) {
		AbstractButton button = new NewButton(action);
		button.setAlignmentY(0.5f);
		return withToolBarIcon(button, button.getIcon());
	}
	
	public static class NewButton extends JButton {
		private Icon iconEnabled;
		private Icon iconDisabled;

		public NewButton(Action a) {
			super(a);
			setOpaque(false);
		}

		@Override
		public void setEnabled(boolean enabled) {
			super.setEnabled(enabled);
			// The icons are captured on the first call where the button has an icon: that icon
			// becomes the enabled icon, and the disabled icon is derived from it once.
			if (iconEnabled == null)
				iconEnabled = getIcon();

			if (iconDisabled == null && iconEnabled != null)
				iconDisabled = ImageLoader.createDisabledIcon(iconEnabled);

			if (enabled) {        // enabling?
				if (iconEnabled != null) {    // we have an 'enabled' icon?
					setIcon(iconEnabled);
					// Wraps iconEnabled rather than the current icon, so enabling the button again
					// and again does not nest ToolBarIcon layers any deeper.
					withToolBarIcon(this, iconEnabled);
				}
			} else {
				if (iconDisabled != null) {
					setIcon(iconDisabled);
				}
			}
		}
	}

	public static AbstractButton createToggleToolBarButton(final Action action) {
		AbstractButton button = new JToggleButton(action);
		button.setAlignmentY(0.5f);
		return withToolBarIcon(button, button.getIcon());
	}
}
