package com.peltalor.generalgui.ui.comp;

import com.peltalor.swingext.ImageLoader;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Swing panel displaying a wait image and the given message
 * while a calculation/process is being performed.
 * <br><br>
 */
public class ProgressPanel
        extends JPanel {

    public static final String COPYRIGHT = "Copyright (c) Example Software Inc 2000-2005";

    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    /**
     * Loaded once per class from the shared resource bundle and reused by every panel.
     */
    private static Image WAIT_IMAGE = ImageLoader.loadAwtImageFromBundle(bundle, "Wait_image");

	private JLabel label;
	private JProgressBar m_Bar = new JProgressBar();


    /**
     * Constructor using default font.
     *
     * @param message the <code>String</code> message which informs the
     *        user what the dialog is for
     */
    public ProgressPanel(String message) {
        this(message, null);
    }

    /**
     * Constructor using specified font.
     *
     * @param message the <code>String</code> message which informs the
     *        user what the dialog is for
     * @param font    the <code>Font</code> to use, null is allowed and defaults to the
     *                GUI's default.
     */
    public ProgressPanel(String message, Font font) {
    	// The icon sits to the left of the message text.
    	label = new JLabel(message, new ImageIcon(WAIT_IMAGE), JLabel.LEFT);
        // A null font keeps the label's look-and-feel default.
        if (font != null) {
            label.setFont(font);
        }

        this.setLayout(new BorderLayout());

        this.add(label, BorderLayout.CENTER);

        // the progress bar is added but kept hidden
        m_Bar.setVisible(false);
        this.add(m_Bar, BorderLayout.SOUTH);
    }

}
