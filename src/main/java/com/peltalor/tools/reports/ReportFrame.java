/*
 * Window that hosts a ReportPanel, takes its icon and title from the shared UI resource bundle,
 * applies a default size, and reports "Reports" as both its help id and its default name.
 */
package com.peltalor.tools.reports;

import com.peltalor.generalgui.ui.comp.HelpEnabledWindowPane;
import com.peltalor.swingext.ImageLoader;

import java.awt.Dimension;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class ReportFrame extends HelpEnabledWindowPane
{
    public static final String HELP_ID = "Reports";
    /**
     * 1200 by 800 on a 4K display, 600 by 400 otherwise.
     */
    private static final Dimension DEFAULT_WINDOW_SIZE = IS_4K_DISPLAY ? new Dimension(1200,
            800) : new Dimension(600, 400);
    private static Logger logger = Logger.getLogger(ReportFrame.class);

    /**
     * Creates a new instance of ReportFrame
     */
    public ReportFrame()
    {
    }

    @Override
    protected void init()
    {
        // Any failure while building the panel or loading resources is logged and swallowed,
        // leaving the window with whatever was set before the error.
        try
        {
            ReportPanel reportPanel = new ReportPanel();
            add(reportPanel);

            ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor" +
                    ".generalgui.ui.ui_resources");

            setIcon2(ImageLoader.loadImage(ReportFrame.class, bundle.getString
                    ("Reports_image")));
            setTitle(bundle.getString("ReportsTitle"));
            applySize(DEFAULT_WINDOW_SIZE);
        }
        catch (Exception e)
        {
            logger.error("error", e);
        }
    }

    @Override
    public String getHelpId()
    {
        // Same value as HELP_ID.
        return "Reports";
    }

    @Override
    protected String getDefaultName()
    {
        return "Reports";
    }
}
