package com.peltalor.tools.reports;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.PrintJob;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.StringReader;
import java.util.StringTokenizer;

import javax.swing.JFrame;

/**
 * Prints text with a small monospaced font: half-inch side margins and one-inch top and bottom
 * margins, wrapping at spaces and tabs.
 */
public class ReportPrinter
{
    // print items
    private Font font;

    public ReportPrinter(final Component parent, String report)
    {
        font = new Font("Monospaced", Font.PLAIN, 8);
        printReport(parent, report);
    }

    // internal methods
    private void printReport(final Component parent, String report) 
    {
        // Assumes the parent is a JFrame, otherwise the cast throws. A null job means the user
        // cancelled.
        PrintJob pj = Toolkit.getDefaultToolkit().getPrintJob((JFrame)parent, "Reports", null);
        if (pj == null) return;

        // page resolution
        int min_ppi = pj.getPageResolution();
        // Example: at 72 pixels per inch, LB is 36 and TB is 72.
        int LB = min_ppi/2;
        int TB = min_ppi;

        // page dimensions
        Dimension pd = new Dimension(pj.getPageDimension());
        pd.width -= 2*LB;
        pd.height -= 2*TB;

        Graphics pg;

        try
        {
            // initialise g
            pg = pj.getGraphics();
            pg.translate(LB, TB);
            pg.clipRect(0, 0, pd.width, pd.height);

            // set font
            pg.setFont(font);

            // font metrics
            FontMetrics fm = pg.getFontMetrics();
            int lh = fm.getHeight();             // line height
            int a = fm.getAscent();              // maximum ascent
            int y0 = a;                          // first baseline
            int x0 = 0;                          // left margin
            int x = x0;                          // current x position to draw
            int y = y0;                          // current y position to draw
            int threshold = pd.height - lh;      // bottom margin threshold
            int tab_px = 8*fm.stringWidth(" ");  // TAB size - matches StringTokenizer

            // read file
            BufferedReader llr = new BufferedReader(new StringReader(report));
            String line = null;

            while ((line = llr.readLine()) != null) 
            {
                // An empty line becomes a single space, so a blank line still takes up one line.
                if (line.equals("")) { line = " "; }

                // tokenise to fit page width
                StringTokenizer st = new StringTokenizer(line, " \t", true);

                // print string
                while (st.hasMoreElements()) 
                {
                    String s = (String)st.nextElement();

                    // is this token a TAB?
                    boolean tab = s.equals("\t");

                    // determine width
                    int w = (tab) ? (((x + tab_px)/tab_px)*tab_px - x) : fm.stringWidth(s);

                    // is this token too long for this page?
                    if ((x+w) > pd.width) 
                    {
                        // go to next line
                        x = x0; y += lh; w = (tab) ? tab_px : w;

                        // if we are at the bottom of the page, dispose of g, get a new one, etc...
                        if (y > threshold) 
                        {
                            pg.dispose();
                            pg = pj.getGraphics();
                            pg.translate(LB, TB);
                            pg.clipRect(0, 0, pd.width, pd.height);
                            pg.setFont(font);
                            // Moves to a new page by disposing the graphics and taking a new one
                            // set up the same way.
                            y = a; x = x0;
                        }
                    }

                    // print string
                    if (!tab) pg.drawString(s, x, y); x += w;
                }

                // cause new line
                x = pd.width;
            }

            // free up resources for next page
            pg.dispose();

        } 
        catch (Exception ex)
        {
            System.out.println("Exception while printing report"); return;
        } 
        finally
        {
            // end print job
            pj.end();
        }
    }

}
