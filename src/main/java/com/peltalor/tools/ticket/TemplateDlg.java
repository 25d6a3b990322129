/*
 * Shows a modal dialog with two tabs: one embeds a TemplatePanel that turns the current ticket's
 * values into a named template, the other lists existing templates so one can be removed. The
 * constructor builds the components, lays them out and packs, then blocks in setVisible(true)
 * until the dialog is hidden. Global hotkeys are turned off for that time so keys pressed in the
 * dialog are not taken as hotkeys. Save, Cancel and Close each turn them back on before hiding and
 * disposing.
 */
package com.peltalor.tools.ticket;

import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.eetrader.ui.toolbar.TradingToolDescriptor;
import com.peltalor.generalgui.jwt.GlobalHotkeyManager;
import com.peltalor.generalgui.jwt.JWTKeystrokeEntryField;
import com.peltalor.swingext.ImageLoader;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

public class TemplateDlg extends JDialog
{
	private final static ResourceBundle bundle = ResourceBundle.getBundle( "com.peltalor.generalgui.ui.ui_resources" );

	private TemplatePanel templatePanel;
	private JList templateList;
	private JButton removeButton = new JButton( "Remove", ImageLoader.loadImage(getClass(), "/com/peltalor/generalgui/images/remove.gif") );
	private JButton saveButton = new JButton( "Save", ImageLoader.getOkIcon() );
	private JButton cancelButton = new JButton( "Cancel", ImageLoader.getCancelIcon() );
	private JButton closeButton = new JButton( "Close", ImageLoader.getCancelIcon() );
	
	public TemplateDlg(TradeTicketModel ticketModel, Component component)
	{
		// The owner is the window that contains the given component, so the dialog is tied to the
		// ticket that opened it.
		super( SwingUtilities.getWindowAncestor(component), "Ticket Templates" );
		buildComponents( ticketModel );
        layoutContent();

        pack();
        // Modality is set before setVisible, so the call below blocks until a button handler or
        // the window's close control hides the dialog.
        setModal(true);
        
        GlobalHotkeyManager.getInstance().setHotkeysEnabled( false );
		setLocationRelativeTo( component );
		setVisible( true );
        // This runs once the modal call returns, so hotkeys are back on even when the dialog was
        // closed from its frame, where no button handler runs.
        GlobalHotkeyManager.getInstance().setHotkeysEnabled( true );
	}

	private void buildComponents(TradeTicketModel ticketModel)
	{
		templatePanel = new TemplatePanel(ticketModel);
		// The list is filled once, from the templates known when the dialog is built.
		templateList = new JList( OrderTicketTemplate.getTemplates() );
		templateList.setCellRenderer( new TemplateListRenderer() );
		
		saveButton.addActionListener( new ActionListener() 
		{
			public void actionPerformed(ActionEvent e)
			{
				// Only a successful save closes the dialog. On false the panel has either shown an
				// error or the user declined to overwrite, and the dialog stays open.
				if ( templatePanel.validateAndSave() )
				{
			        GlobalHotkeyManager.getInstance().setHotkeysEnabled( true );
					setVisible( false );
					dispose();
				}
			}
		});
		
		cancelButton.addActionListener( new ActionListener() 
		{
			public void actionPerformed(ActionEvent e)
			{
		        GlobalHotkeyManager.getInstance().setHotkeysEnabled( true );
				setVisible( false );
				dispose();
			}
		});
		
		closeButton.addActionListener( new ActionListener() 
		{
			public void actionPerformed(ActionEvent e)
			{
		        GlobalHotkeyManager.getInstance().setHotkeysEnabled( true );
				setVisible( false );
				dispose();
			}
		});

		removeButton.addActionListener( new ActionListener() 
		{
			public void actionPerformed(ActionEvent e)
			{
				// Removal works on the single selected template. With nothing selected,
				// getSelectedValue gives null and the click does nothing.
				OrderTicketTemplate template = (OrderTicketTemplate) templateList.getSelectedValue();
				if ( template != null )
				{
					OrderTicketTemplate.remove( template );
				}
			}
		});
	}

	private void layoutContent()
	{
		Container contentPane = getContentPane();
		contentPane.setLayout( new BorderLayout() );
		contentPane.add( createTabbedPane(), BorderLayout.CENTER );
	}

    private Component createTabbedPane()
	{
    	JTabbedPane tabPanel = new JTabbedPane();
		tabPanel.addTab( "Save Ticket", createSavePanel() );
		tabPanel.addTab( "Existing Tickets", createExistingPanel() );

		return tabPanel;
	}

	private Component createSavePanel()
	{
		JPanel panel = new JPanel( new BorderLayout() );
		panel.add( templatePanel, BorderLayout.CENTER );
		panel.add( createButtonPanel(), BorderLayout.SOUTH );

		return panel;
	}

	private Component createExistingPanel()
	{
		JPanel panel = new JPanel( new BorderLayout() );
		JPanel buttonPanel = new JPanel( new FlowLayout() );
		panel.add( buttonPanel, BorderLayout.SOUTH );
		buttonPanel.add( removeButton );
		buttonPanel.add( closeButton );
		panel.add( new JScrollPane( templateList ), BorderLayout.CENTER );

		return panel;
	}
	
	private Component createButtonPanel()
	{
		JPanel buttonPanel = new JPanel();
		buttonPanel.add( saveButton );
		buttonPanel.add( cancelButton );
		
		return buttonPanel;
	}
	
	/**
	 * Renders a template as the short name and shortcut of the toolbar tool registered under the
	 * template's name. For example, short name "ABC" gives "ABC    (" plus the key text and ")".
	 * If no tool is found, or it has no shortcut, the default renderer shows the template object
	 * unchanged.
	 */
	private class TemplateListRenderer extends DefaultListCellRenderer
	{
		private final JLabel lbl = new JLabel();
		
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			OrderTicketTemplate template = (OrderTicketTemplate) value;
			// The result of findTool is cast to TradingToolDescriptor, so a tool registered under
			// this name must be of that kind.
			TradingToolDescriptor tool = (TradingToolDescriptor) ToolBarModel.getInstance().findTool( template.getName() );
			// show the tool's short name together with its shortcut key
			if ( tool != null && tool.getShortcut() != null )
			{
				value = tool.getShortName() + "    (" + JWTKeystrokeEntryField.getKeyStrokeText( tool.getShortcut() ) + ")";
			}
			return super.getListCellRendererComponent( list, value, index, isSelected, cellHasFocus );
		}
	}
}
