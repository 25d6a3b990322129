/*
 * Builds a Grid with fifteen columns under one CellStyle, shows it in a frame, and keeps its state
 * in the user Preferences tree between runs. Saved state is read at startup from a fixed node,
 * applied with loadState, and the node is then removed. Closing the window disposes the frame;
 * once it is closed the state is written back with saveState and flushed before the process exits.
 */
package com.peltalor.swingext.grid;

import com.peltalor.swingext.ImageLoader;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.prefs.Preferences;

import javax.swing.JFrame;
import javax.swing.JLabel;

public class Test
{

	public static void main(String[] args)
	{		
		// Columns use a short constructor form and a longer one; the third column differs from the
		// second only by a class name string in one slot, and the last passes an image loaded from
		// a class-path resource as its second argument.
		GridColumn[] columns = {
				new GridColumn("Contract", "Contract", null, 15, JLabel.LEFT, Font.PLAIN, null, null, true),
				new GridColumn("Bid", "Bid", null, 10, JLabel.LEFT, Font.PLAIN, null, Color.red, null, null, null, null, null, null, false, false, false, true, false, true, false),
				new GridColumn("Crap", "Crap", null, 10, JLabel.LEFT, Font.PLAIN, null, Color.red, null, null, "com.peltalor.swingext.table.ColorCellRenderer", null, null, null, false, false, false, true, false, true, false),
				new GridColumn("Bid Vol", "Bid Vol", null, 10, JLabel.LEFT, Font.PLAIN, null, Color.red, true),
				new GridColumn("Offer", "Offer", null, 10, JLabel.LEFT, Font.PLAIN, null, Color.blue, null, null, null, null, null, null, false, false, false, true, false, true, false),
				new GridColumn("Offer Vol", "Offer Vol", null, 10, JLabel.LEFT, Font.PLAIN, null, Color.blue, true),
				new GridColumn("Last", "Last", null, 10, JLabel.LEFT, Font.PLAIN, null, null, true),
				new GridColumn("Open", "Open", null, 10, JLabel.LEFT, Font.PLAIN, null, null, true),
				new GridColumn("High", "High", null, 10, JLabel.LEFT, Font.PLAIN, null, null, true),
				new GridColumn("Low", "Low", null, 10, JLabel.LEFT, Font.PLAIN, null, null, false),
				new GridColumn("Settle", "Settle", null, 10, JLabel.LEFT, Font.PLAIN, null, null, false),
				new GridColumn("Close", "Close", null, 10, JLabel.LEFT, Font.PLAIN, null, null, false),
				new GridColumn("Prev Close", "Prev Close", null, 10, JLabel.LEFT, Font.PLAIN, null, null, false),
				new GridColumn("Open Interest", "Open Interest", null, 10, JLabel.LEFT, Font.PLAIN, null, null, false),
				new GridColumn("Theoretical", ImageLoader.loadImageFromUrl(Test.class.getResource("/com/peltalor/swingext/images/apply.gif")), null, 10, JLabel.LEFT, 11, null, null, false),			
		};		

		// The style takes the column array as its last argument, so the grid gets its columns
		// through setGridDefinition.
		CellStyle ContractView = new CellStyle("ContractView", 
				Color.white, 
				Color.black, 
				new Color(254,252,175), 
				Color.black,
				1, 
				null, 
				null,
				false,  
				false,  
				false,  
				false,  
				true, 
				true,  
				1,  
				0, 
				1,
				null, 
				Color.lightGray,
				null, 
				columns);
		
		ListTableModel cellRules = new ListTableModel();
		final Grid grid = new Grid();
		grid.setModel(cellRules);
		grid.setGridDefinition(ContractView);
		grid.setBackground(new Color(240, 240, 240));
		// Cell selection is switched off first and row selection switched back on after it, so the
		// order of these two calls matters.
		grid.setCellSelectionEnabled(false);
		grid.setRowSelectionAllowed(true);
		System.out.println("Grid pref size is " + grid.getPreferredSize());
		
		//folder key
		// Config is not set up in this stand-alone demo; the key below is absolute, so the user
		// root reaches the same node.
		final Preferences userPrefs = Preferences.userRoot();
		// Preferences path where the grid state is kept.
		final String NODE_KEY = "/com/peltalor/jtrader/grid";
		
		//load state
		try
		{
			// Any failure while reading state is printed and the demo opens with the grid's
			// default state.
			if(userPrefs.nodeExists(NODE_KEY))
			{
				Preferences userNode = userPrefs.node(NODE_KEY);
				grid.loadState(userNode);
				// Removing the node after loading means saved state is applied once; the close
				// handler creates the node again through node().
				userNode.removeNode();
			}
		}
		catch(Throwable e)
		{
			e.printStackTrace(System.out);
		}		
		
		final JFrame testFrame = new JFrame("Test");
		testFrame.getContentPane().add(grid);
		testFrame.pack();
		testFrame.setVisible(true);
		
		testFrame.addWindowListener(new WindowAdapter() 
		{
		    @Override
		    public void windowClosing(final WindowEvent e) 
		    {
		        // dispose fires windowClosed, where the state is saved.
		        testFrame.dispose();
		    }

		    @Override
		    public void windowClosed(WindowEvent e) 
		    {
		        try{
		        	Preferences userNode = userPrefs.node(NODE_KEY);
		        	grid.saveState(userNode);
		        	// The state is flushed to the backing store before System.exit; if saving or
		        	// flushing throws, the trace is printed and exit is not called here.
		        	userPrefs.flush();
		        	System.exit(0);
		        }
		        catch(Throwable err)
		        {
		        	err.printStackTrace(System.out);
		        }
		    }
		});
	}
}
