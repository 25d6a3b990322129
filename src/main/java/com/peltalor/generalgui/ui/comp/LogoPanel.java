/*
 * Builds a bordered panel that shows the branding logo in a nested icon panel filling the centre
 * of a border layout.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.generalgui.branding.Branding;
import com.peltalor.swingext.IconPanel;
import com.peltalor.swingext.ResourceIcon;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;

/**
 * Component to display the Company Logo.
 */

public class LogoPanel extends IconPanel {
  public LogoPanel() {
    super();

    setLayout(new BorderLayout());

    ResourceIcon logo = Branding.getLogoImage();
    IconPanel panel = new IconPanel(logo, 1);
    // Transparent so the outer panel's background shows around the logo.
    panel.setOpaque(false);
    add(panel, BorderLayout.CENTER);
    setBorder(BorderFactory.createLoweredBevelBorder());
  }
}
