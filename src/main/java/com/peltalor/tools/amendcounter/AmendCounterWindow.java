/*
 * Window pane that shows the amend counter grid under a small toolbar holding the grid's
 * font-setting button. The constructor sizes the window, sets its icon and title from the resource
 * bundle, and builds a fresh table model and grid. Only then does it lay out the content, because
 * buildContentPanel reads the grid's actions. The window reports no tradable as relevant and uses
 * "AmendCounter" as both its help id and its default name.
 */
package com.peltalor.tools.amendcounter;

import com.peltalor.api.Tradable;
import com.peltalor.generalgui.jwt.JWTWindowPane;
import com.peltalor.generalgui.ui.ButtonUtils;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.tools.amendcounter.ui.AmendCounterTableModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

public class AmendCounterWindow extends JWTWindowPane implements ActionListener {

    private static Logger logger = Logger.getLogger(AmendCounterWindow.class);

    /**
     * Chosen once at class load from the inherited 4K flag: 1400 by 550 on a 4K display, otherwise
     * 700 by 200.
     */
    public static final Dimension WINDOW_SIZE = (IS_4K_DISPLAY) ? new Dimension(1400,550) : new Dimension(700,200);

    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    
    private AmendCounterGrid                        grid                  = null;

    private AmendCounterTableModel        model                 = null;
    
    public AmendCounterWindow(){
    	
    	super();

        applySize(WINDOW_SIZE);

        // The icon path is read from the bundle and loaded relative to this class.
        String windowIcon = bundle.getString("AmendCounter_image");
        setIcon2 (ImageLoader.loadImage(AmendCounterWindow.class,windowIcon));  

        setTitle(bundle.getString("AmendCounterTitle"));

        // create the grid model
        model = new AmendCounterTableModel();
        
        // create the grid
        grid = new AmendCounterGrid(model);
        // Matches the grid's background to the window's background.
        grid.setBackground(getBackground());

        JPanel panel = buildContentPanel();
        new JPanel( new BorderLayout()).putClientProperty( "DisplayActionTextProperty", Boolean.FALSE);
        getContainer().add(panel);

    }
	
    @Override
    	protected boolean isTradableRelevant2(Tradable t) {
    		// Returning false means no tradable is treated as relevant to this window.
    		return false;
    	}



    private JPanel buildContentPanel() {
        JPanel jPanel = new JPanel(new BorderLayout());

        JPanel toolbarPanel = new JPanel( new BorderLayout());

        JPanel buttonPanel = new JPanel ();

        // Needs grid to be set, so this method must run after the constructor creates the grid.
        AbstractButton button = grid.getAction( "SetFontAction").addTo( buttonPanel);

        // Clearing the text leaves an icon-only toolbar button.
        button.setText( "");

        ButtonUtils.withToolBarIcon( button, button.getIcon());

        // The button row sits on the east side of the toolbar strip above the grid, and the grid
        // fills the rest of the pane.
        toolbarPanel.add( buttonPanel, BorderLayout.EAST);
        JPanel gridPanel = new JPanel(new BorderLayout());
        gridPanel.add(grid, BorderLayout.CENTER);

        jPanel.add(toolbarPanel, BorderLayout.NORTH);
        jPanel.add(gridPanel, BorderLayout.CENTER);

        return jPanel;
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
    }

    @Override
    public String getHelpId(){
        return "AmendCounter";
    }

	@Override
	protected String getDefaultName() {
		return "AmendCounter";
	}

}
