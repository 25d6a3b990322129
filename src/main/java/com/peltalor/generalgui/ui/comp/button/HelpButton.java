/*
 * Shows an icon that is loaded once from a classpath resource and shared by all instances, drawn
 * with no margin and no opaque background.
 */
package com.peltalor.generalgui.ui.comp.button;

import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.ImageLoader;

import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JButton;

public class HelpButton extends JButton {
	
	private static final long serialVersionUID = 6362195919979310601L;

	private static final String ICON_URL = "/com/peltalor/generalgui/images/question.png";
	private static final Icon ICON = ImageLoader.loadImageFromUrl(GuiUtils.findResource(ICON_URL));
	
	public HelpButton() {
		setIcon(ICON);
		// The same icon is used when disabled, so a disabled button looks unchanged.
		setDisabledIcon(ICON);
		setMargin(new Insets(0,0,0,0));
		setOpaque(false);
	}
}
