package com.peltalor.generalgui.jwt;

import com.peltalor.generalgui.jwt.chart.Axis;
import com.peltalor.generalgui.jwt.chart.ChartException;
import com.peltalor.generalgui.jwt.chart.Plot;
import com.peltalor.generalgui.jwt.chart.PlotModelEvent;
import com.peltalor.generalgui.jwt.chart.PlotModelListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Chart panel that holds at most MAX_PLOTS plots and repaints whenever a plot's model changes.
 */
public class JWTChart extends JPanel implements PlotModelListener
{
    public final static int MAX_PLOTS = 1;
    
    private Vector plots = new Vector();
    
    private XAxisPanel xAxisPanel = null;
    private YAxisPanel yAxisPanel = null;
    private TitlePanel titlePanel = null;
    private ChartPanel chartPanel = null;
      
    /**
     * Create an empty chart with no plots
     */
    public JWTChart() 
    {
        super();       
        setLayout(new BorderLayout());

        chartPanel = new ChartPanel();
        xAxisPanel = new XAxisPanel();
        yAxisPanel = new YAxisPanel();
        titlePanel = new TitlePanel();

        add(chartPanel, BorderLayout.CENTER);
    }

    /**
     * Add a plot to the chart and add the title and axis panels it needs.
     * @param plot the plot to display
     */
    public void addPlot(Plot plot) throws ChartException
    {
        // The plot is never added once the limit is reached, so that plot's model gets no listener
        // from this chart.
        if (plots.size() >= MAX_PLOTS) {
            throw new ChartException("Maximum number of plots for this chart has been reached (" +
                    MAX_PLOTS + ")");
        }

        plots.addElement(plot); 
   
        // The titles must be refreshed after the plot is added, so the new title is included.
        titlePanel.updateTitles();
        
        if (plot.getTitle().length() > 0) {
            add(titlePanel, BorderLayout.NORTH);
        }
        if (plot.getYAxis().isVisible()) {
            add(yAxisPanel, BorderLayout.WEST);
        }
        // The X axis panel is added only when the axis is not visible; that panel paints nothing.
        if (! plot.getXAxis().isVisible()) {
            add(xAxisPanel, BorderLayout.SOUTH);
        }
        
        // Model events can arrive on any thread, and plotModelChanged only calls repaint.
        if (plot.getPlotModel() != null) {
            plot.getPlotModel().addPlotModelListener(this);
        }
    }
    
    public Vector getPlots()
    {
        return plots;
    }
    
    public void plotModelChanged(PlotModelEvent event)
    {
        repaint();
    }
    
    public abstract class AxisPanel extends JPanel
    {
        protected Vector axis = new Vector();
        protected GridLayout gridLayout = new GridLayout();
    }
    
    /*
     * An axis panel for the XAxis.  It does not paint anything.
     * 
     */
    public class XAxisPanel extends AxisPanel
    {     
        public XAxisPanel()
        {
            super();
        }
        
   
        public void recalculatePaths()
        {
        }
        
        public void paint(Graphics g)
        {           
        }
    }
    
    /**
     * An axis panel for YAxis.  Accepts multiple YAxis.
     * 
     */
    public class YAxisPanel extends AxisPanel
    {
        public Dimension getPreferredSize()
        {
            return new Dimension (50, 50);
        }
        
        public YAxisPanel ()
        {
            super();
        }

        public void addAxis(final Axis newAxis)
        {
            axis.addElement(newAxis);
        }
        
        /**
         * Calls Axis.paint
         * 
         */
        public void paint(Graphics g)
        {                                                                                                           
            // Paints the Y axis of every plot, not the axes added through addAxis.
            for (int i=0; i<plots.size(); i++) {
                ((Plot)plots.elementAt(i)).getYAxis().paint(g, this);
            }
        }
    }
    
    public class TitlePanel extends JPanel
    {
        private JLabel label = new JLabel("", JLabel.CENTER);
        
        public TitlePanel()
        {
            setOpaque(false);
            label.setOpaque(false);
            
            updateTitles();
        }
        
        public void updateTitles()
        {
            // Each call installs a new layout, and the single label is added again, so only the
            // last plot's title shows.
            setLayout(new BorderLayout());
            
            for (int i=0; i<plots.size(); i++) {
                label.setText(((Plot)plots.elementAt(i)).getTitle());
                add(label, BorderLayout.CENTER);
            }
        }
    }
    
    public class ChartPanel extends JPanel
    {    
        public void paint(Graphics g)
        {
            // Drawn off screen first, then copied in one step to avoid flicker. createImage
            // returns null while the panel is not displayable, and the next line would then throw.
            Image img = createImage(getWidth(), getHeight());
            Graphics graphics = img.getGraphics();
            
            graphics.setColor(getBackground());
            graphics.fillRect(0, 0, getWidth(), getHeight());
            
            for (int i=0; i<plots.size(); i++) {
                try {
                    ((Plot)plots.elementAt(i)).paint(graphics, this);
                }
                catch (ChartException e) {
                    System.out.println("JWTChart.ChartPanel.paint: Unable to draw plot: " + e.getMessage());
                    // Removing a plot while looping shifts the one after it into index i, so that
                    // plot is skipped during this paint.
                    plots.remove(i);
                }
            }

            g.drawImage(img, 0, 0, getWidth(), getHeight(), this);
        }
    }
}
