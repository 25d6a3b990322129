package com.peltalor.generalgui.ui.comp;

import com.peltalor.swingext.desktop.BaseDialog;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.HeadlessException;

import javax.swing.BorderFactory;

/**
 * Subclass of <code>BaseDialog</code> which builds a modal dialog box that
 * displays a wait image with the given message while a task is running.
 */
public class ProgressDialog
        extends BaseDialog {

    public static final String COPYRIGHT = "Copyright (c) Example Software Inc 2000-2005";

    private ProgressPanel progressPanel;


    /**
     * Builds an instance of a progress dialog with the specified owner, title,
     * starting message and font.  It is automatically sized after the init.
     * <br><br>
     *
     * @param owner   Frame that is the owner of the progress dialog
     * @param title   the <code>String</code> title of the dialog
     * @param message the <code>String</code> message which informs the
     *                user what the dialog is for
     * @param font    the <code>Font</code> to use, null is allowed and defaults to the
     *                GUI's default.
     * @throws HeadlessException If Java is running in a headless environment.
     */
    public ProgressDialog(Frame owner, String title, String message, Font font)
            throws java.awt.HeadlessException {
        // Always modal, so showing it blocks input to the owner frame until hidden.
        super(owner, title, true);
        buildLayout(message, font);
    }


    /**
     * Builds an instance of a progress dialog with the specified owner, title,
     * starting message and font.  It is automatically sized after the init.
     * <br><br>
     *
     * @param owner   Dialog that is the owner of the progress dialog
     * @param title   the <code>String</code> title of the dialog
     * @param message the <code>String</code> message which informs the
     *                user what the dialog is for
     * @param font    the <code>Font</code> to use, null is allowed and defaults to the
     *                GUI's standard default.
     * @throws HeadlessException If Java is running in a headless environment.
     */
    public ProgressDialog(Dialog owner, String title, String message, Font font)
            throws java.awt.HeadlessException {
        // Same as the frame-owned form, but owned by a dialog so it can sit above another modal
        // dialog.
        super(owner, title, true);
        buildLayout(message, font);
    }


    /**
     * Builds user interface.
     * <br><br>
     */
    private void buildLayout(String message, Font font) {
        // Panel with progress message displayed
        progressPanel = new ProgressPanel(message, font);
        // A 3 pixel empty border on every side keeps the message off the dialog edge.
        progressPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));

        this.setLayout(new BorderLayout());
        this.add(progressPanel, BorderLayout.CENTER);

        // The wait cursor is set on the dialog only, so it shows just while the pointer is over
        // the dialog.
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // Size the dialog.
        this.pack();
    }
}
