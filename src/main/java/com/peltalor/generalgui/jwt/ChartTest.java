package com.peltalor.generalgui.jwt;

import com.peltalor.generalgui.jwt.chart.AbstractPlotModel;
import com.peltalor.generalgui.jwt.chart.BarChart;
import com.peltalor.generalgui.jwt.chart.ChartException;
import com.peltalor.generalgui.jwt.chart.XAxis;
import com.peltalor.generalgui.jwt.chart.YAxis;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Small Swing panel that collects bar chart and Y axis settings and opens a live chart window on
 * "Make Graph".
 */
public class ChartTest extends JPanel
{
    private JCheckBox valueVisibleBox = new JCheckBox("Value Visible");
    private JTextField unitSymbolField = new JTextField("%");
    private JTextField barTitleField = new JTextField("Test");
    private JTextField axisHeadingField = new JTextField("Axis Heading");
    private JTextField minField = new JTextField("0");
    private JTextField maxField = new JTextField("100");
    private JTextField majorTickField = new JTextField("10");
    private JTextField minorTickField = new JTextField("20");
    private JCheckBox axisVisibleBox = new JCheckBox("Axis visible");

    /**
     * One listener serves both buttons and tells them apart by action command.
     */
    private ButtonActionListener buttonListener = new ButtonActionListener();
    
    public ChartTest()
    {
        // Two equal columns: bar chart settings on the left, Y axis settings on the right.
        JPanel mainPanel = new JPanel (new GridLayout(1, 2));
        mainPanel.add(buildBarChartPanel());
        mainPanel.add(buildYAxisPanel());

        setLayout (new BorderLayout());
        add(mainPanel, BorderLayout.CENTER);
        add(buildButtonPanel(), BorderLayout.SOUTH);
    }
    
    private JPanel buildButtonPanel()
    {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        
        JButton but = new JButton("Make Graph");
        but.setActionCommand("GRAPH");
        but.addActionListener(buttonListener);
        panel.add(but);
        
        but = new JButton("Exit");
        but.setActionCommand("EXIT");
        but.addActionListener(buttonListener);
        panel.add(but);
        
        return panel;
    }
    
    private JPanel buildYAxisPanel()
    {
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        JPanel panel = new JPanel (gridbag);
        panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "YAxis"));
        
        // The constraints built above are replaced here, so everything below starts from what
        // GridBagUtils returns.
        c = GridBagUtils.createConstraints();
        
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        
        panel.add(new JLabel("Axis heading"), c);
        c.gridy = c.gridy + 1;
        panel.add(new JLabel("Min"), c);
        c.gridy = c.gridy + 1;
        panel.add(new JLabel("Max"), c);
        c.gridy = c.gridy + 1;
        panel.add(new JLabel("Major Tick"), c);
        c.gridy = c.gridy + 1;
        panel.add(new JLabel("Minor Tick"), c);
        c.gridy = c.gridy + 1;
        // Weight on the last row of the label column takes the spare height, which keeps the rows
        // above packed at the top.
        c.weighty = 1.0f;
        panel.add(axisVisibleBox, c);
        c.weighty = 0.0f;
        
        // Second column holds the input fields and takes all spare width.
        c.gridx = c.gridx + 1;
        c.gridy = 0;
        c.weightx = 1.0f;
        panel.add(axisHeadingField, c);
        c.gridy = c.gridy + 1;
        panel.add(minField, c); 
        c.gridy = c.gridy + 1;
        panel.add(maxField, c);
        c.gridy = c.gridy + 1;
        panel.add(majorTickField, c);
        c.gridy = c.gridy + 1;
        panel.add(minorTickField, c);
        
        return panel;
    }
    
    private JPanel buildBarChartPanel()
    {
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        JPanel panel = new JPanel (gridbag);
        panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Bar Chart"));
        
        c = GridBagUtils.createConstraints();
        
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        
        panel.add(new JLabel("Bar chart title"), c);
        c.gridy = c.gridy + 1;
        panel.add(new JLabel("Unit symbol"), c);
        c.gridy = c.gridy + 1;
        // Spare height goes to the checkbox row so the title and unit rows stay at the top.
        c.weighty = 1.0f;
        panel.add(valueVisibleBox, c);
        c.weighty = 0.0f;
        
        c.gridx = c.gridx + 1;
        c.gridy = 0;
        c.weightx = 1.0f;
        // Fill stays on only for the field column, so labels keep their natural width.
        c.fill = GridBagConstraints.HORIZONTAL;
        panel.add(barTitleField, c);
        c.gridy = c.gridy + 1;
        panel.add(unitSymbolField, c);
        
        return panel;
    }
    
    private void exit()
    {
        // Ends the whole JVM, not just this window.
        System.exit(0);
    }
    
    /**
     * Builds a new chart from the current field values and shows it in its own frame; every click
     * opens another frame with its own updating model.
     */
    private void makeGraph()
    {
        // The model starts its update thread as soon as it is constructed, before any field is
        // parsed, so the thread keeps running even when parsing fails below.
        JWTChart chart = new JWTChart();
        TestPlotModel model = new TestPlotModel();
        
        try {
            // Float.valueOf throws NumberFormatException on text that isn't a number; the general
            // catch below reports it and no frame is shown.
            YAxis yAxis = new YAxis(Float.valueOf(minField.getText()).floatValue(),
                    Float.valueOf(maxField.getText()).floatValue());

            yAxis.setTickIntervals(Float.valueOf(majorTickField.getText()).floatValue(),
                    Float.valueOf(minorTickField.getText()).floatValue()); 
            yAxis.setLabel(axisHeadingField.getText());
            yAxis.setVisible(axisVisibleBox.isSelected());
           
            // The X axis range is fixed at 0 to 100 and does not follow any field.
            BarChart bar = new BarChart(model,
                    new XAxis(0f, 100f),
                    yAxis);
            bar.setBarPaint(Color.cyan);
            bar.setTitle(barTitleField.getText());
            bar.setValueSuffix(unitSymbolField.getText());
            bar.setShowValues(valueVisibleBox.isSelected());
                        
            chart.addPlot(bar);
        }
        catch (ChartException x) {
            System.out.println("Unable to create plot: " + x.getMessage());
            return;
        }
        catch (Exception e) {
            System.out.println("Error: " + e.getMessage());
            return;
        }
        
        JFrame frame = new JFrame();
        // A narrow 50 x 400 frame suits the single bar this model supplies.
        frame.setSize(50, 400);
        
        JPanel mainpanel = new JPanel(new BorderLayout());
        mainpanel.add(chart, BorderLayout.CENTER);
        
        frame.getContentPane().setLayout(new BorderLayout());
        frame.getContentPane().add(mainpanel, BorderLayout.CENTER);
        frame.setVisible(true);
        
    }
    /**
     * Plot model with one point that changes to a random value from 0 to 99 once a second.
     */
    public class TestPlotModel extends AbstractPlotModel
    {
        private Integer value = new Integer(80);
        
        public TestPlotModel()
        {   
            // The thread is never stopped or made a daemon, because running is never set to false;
            // each model keeps the JVM alive until exit.
            new Thread(new Runnable() {
                
                public void run()
                {
                    boolean running = true;
                    while (running) {
                        try {
                            Thread.sleep(1000);
                        }
                        catch (Exception e) {
                            // An interrupted sleep is only reported; the loop carries on and
                            // updates straight away.
                            System.out.println ("Insomnia alert");
                        }
                        int i = (int)(Math.random()*100);
                        // Written from the update thread and read by getPoint from the painting
                        // thread without synchronisation.
                        value = new Integer(i);
                        // Listeners are notified on this thread, not the event dispatch thread.
                        firePlotModelEvent();
                    }
                }
            }).start();
        }
        
        /**
         * Always exactly one point, so the index passed to getPoint is ignored.
         */
        public int getPointCount()
        {
            return 1;
        }
        
        public Object getPoint(int index)
        {
            return value;
        }
    }
    
    public class ButtonActionListener implements ActionListener
    {
        public void actionPerformed (ActionEvent event)
        {
            String action = event.getActionCommand();
            
            // Commands not listed here are ignored.
            if (action.equals("GRAPH")) {
                makeGraph();
            }
            else if (action.equals("EXIT")) {
                exit();
            }
        }
    }

    public static void main (String[] args)
    {
        JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setSize(400, 400);
        frame.getContentPane().setLayout(new BorderLayout());
        ChartTest test = new ChartTest();
        frame.getContentPane().add(test, BorderLayout.CENTER);
        frame.setVisible(true);
    }
    
}
