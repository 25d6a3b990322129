package com.peltalor.eetrader.ui.toolbar;

import com.peltalor.eetrader.ui.message.MessageType;
import com.peltalor.generalgui.ui.selector.TradableListTransferable;
import com.peltalor.swingext.desktop.BaseDesktop;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.DesktopException;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.util.MessageCenter;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * A button to display a trading tool icon.
 * This button also creates an instance of the tool when it is pressed.
 * If there are currently no open windows a new Desktop will be opened first and the tool will be added to that.
 */
@SuppressWarnings("unchecked")
public class DesktopTradingToolButton extends JButton implements DropTargetListener 
{
    private static final Logger logger = Logger.getLogger(DesktopTradingToolButton.class);
	private ToolDescriptor tradingTool;
	private ResourceBundle resourceBundle;
	
	// The DesktopController to which to pass new tools
	private DesktopController desktopController;
	
	/**
	 * Create the button
	 * @param tool The tool to create with the button
	 * @param rs The resource bundle for the button
	 * @param dc DesktopController to add the tools created by this button
	 */
	public DesktopTradingToolButton(ToolDescriptor tool, ResourceBundle rs, DesktopController dc) 
	{
		super();
		tradingTool = tool;
		resourceBundle = rs;
		desktopController = dc;
		
        // The listener captures the constructor arguments, not the fields, so later changes to
        // tradingTool or desktopController do not affect button presses.
        this.addActionListener(new ButtonAdapter(tool, desktopController));
        try {
        	this.setIcon(tool.getOverlayIcon());
            setToolTipText(tool.getTooltip());
            setRolloverEnabled(true);
            setFocusPainted(false);
            // Registering this button as its own drop target lets tradables be dropped on it; if
            // icon loading throws first, the button is never registered for drops.
            new DropTarget(this, this);
        } catch (Exception e) {
        	logger.error("TradingToolButton: Error loading toolbar image: \n" + e);
        	JOptionPane.showMessageDialog(null, "TradingToolButton: Error loading toolbar image: \n" + e, "ERROR", JOptionPane.ERROR_MESSAGE);
        }
	}	

	/**
	 * Action for the Trading Tool button
	 */
	class ButtonAdapter implements ActionListener {
		ToolDescriptor tool;
		DesktopController desktopController;

		ButtonAdapter(ToolDescriptor tool, DesktopController desktopController) {
			this.tool = tool;
			this.desktopController = desktopController;
			
		}
		public void actionPerformed(ActionEvent e) {
			
			// Only TradingTool descriptors open a window, and only when supportsMultiple() is
			// false; any other press does nothing.
			if (tool instanceof TradingTool) {
				TradingTool tradingTool = (TradingTool) tool;
				
				// The new tool that's been created
				ManagedWindow window;
				
				if ( !tradingTool.supportsMultiple() ) {
					
					// Build the tool
					Object[] args = tradingTool.getPayloads();
					// A null payload means the tool has nothing to build, so no desktop is created
					// or shown.
					if ( args != null ) {
						// Find the current desktop or create one
						BaseDesktop desktop = desktopController.getActiveDesktop();
						// Fallback order is the active desktop, then the first existing desktop,
						// and a new desktop only when none exist.
						if ( desktop == null ) {
							BaseDesktop[] desktops = desktopController.getDesktops();
							if ( desktops.length == 0 )
								desktop = desktopController.createDefaultDesktop();
							else
								desktop = desktops[0];
						}
						
						// Bring the chosen desktop to the front
						desktopController.setActiveDesktop(desktop);

						desktop.setActive(true);
						
						try {
							// The payload is read as a pair: element 0 holds the constructor
							// parameter types and element 1 the matching argument values.
							window = desktop.addWindow(((TradingTool)tool).getKey(), (Class[]) args[0], (Object[]) args[1]);
						} catch (DesktopException de) {
							logger.error("Error adding the defined window",de );
							MessageCenter.showAlert( de.getMessage(), MessageType.INTERNAL_ERROR.toString(), 5 );
							return;
						}
						// Move the window if it belongs to another desktop, otherwise show it here
						if(window.getDesktop()!=null && !window.getDesktop().equals(desktop)){
							desktopController.moveWindowToDesktop(window,desktop);
						}
						else{
							desktop.setSelectedWindow(window);
						}
					}
				}
			}				
		}

		
		
	}

	/**
	 * Called by the DropTarget set up in the constructor; every drop is accepted as a copy and the
	 * dropped tradables become the new window's arguments.
	 */
	public void drop(DropTargetDropEvent dtde) {
		if ( !isDropAccepted(dtde) ) {
			dtde.rejectDrop();
			return;
		}
		
		dtde.acceptDrop(DnDConstants.ACTION_COPY);
		Transferable transferable = dtde.getTransferable();
		DataFlavor flavour = TradableListTransferable.PATS_TRADABLE_FLAVOUR;
   		// Any failure is reported through the message center, and the drop is still marked
   		// complete afterwards.
   		try {
 			// Read the dropped tradables
    		ArrayList infos = (ArrayList) transferable.getTransferData(flavour);

    		// Build the tool arguments from the dropped tradables
			Object args[] = ((TradingTool)tradingTool).buildItems(infos);
			
			if ( args != null ) {
				// Unlike a button press, a drop with no active desktop always creates a new
				// desktop, even when other desktops exist.
				BaseDesktop desktop = desktopController.getActiveDesktop();
				if (desktop == null) {
					desktop = desktopController.createDefaultDesktop();
					desktopController.setActiveDesktop(desktop);
				}
				desktop.setActive(true);
				// The created window is added without the move-or-show step that actionPerformed
				// performs.
				desktop.addWindow(((TradingTool)tradingTool).getKey(), (Class[]) args[0], (Object[]) args[1]);
			}    		
       	} catch (DesktopException e) {
            MessageCenter.showAlert(e.getMessage(), MessageType.INTERNAL_ERROR.toString(), 5);
       	} catch (Exception e) {
            MessageCenter.showAlert(e.getMessage(), MessageType.INTERNAL_ERROR.toString(), 5);
       	}
		dtde.dropComplete(true);
	}

	public void dragEnter(DropTargetDragEvent dtde) {
	}

	public void dragOver(DropTargetDragEvent dtde) {
	}	

	public void dropActionChanged(DropTargetDragEvent dtde) {		
	}

	public void dragExit(DropTargetEvent dte) {
	}
	
	private boolean isDropAccepted(DropTargetDropEvent dtde) {
		// Every dropped object is currently accepted
		return true;
	}
	
}
