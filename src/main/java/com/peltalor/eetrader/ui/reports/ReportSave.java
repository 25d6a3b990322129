/*
 * Holds a file-chooser filter that lists directories and files whose name ends in a dot followed
 * by a given extension, with a fixed description shown by the chooser.
 */
package com.peltalor.eetrader.ui.reports;

import java.io.File;
import java.util.ResourceBundle;

import javax.swing.filechooser.FileFilter;

import org.apache.log4j.Logger;

public class ReportSave
{
    private static Logger logger = Logger.getLogger(ReportSave.class);
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    protected class ExtensionFilter extends javax.swing.filechooser.FileFilter
    {

	protected String desc;
	protected String extension;

	public ExtensionFilter(String desc, String ext)
	{
	    this.desc = desc;
	    extension = ext;
	}

	public boolean accept(File f)
	{
	    if (f.isDirectory())
		return true;
	    String s = f.getName();
	    int i = s.length();
	    // With extension "csv", "a.csv" passes, while "acsv" fails because the character before
	    // the extension must be a dot.
	    return s.endsWith(extension) && s.charAt(i - extension.length() - 1) == '.';
	}

	public String getDescription()
	{
	    return desc;
	}
    }
}
