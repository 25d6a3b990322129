/*
 * Acts as a factory for three toolbar buttons, each opening a managed window for a tool looked up
 * in the shared ToolBarModel; the ToolButton itself gets no label, icon or listener here. The
 * reflector and trade buttons get a TradingContext from the dock area passed to the constructor,
 * while the charts button opens its window without one. Each window is shown through
 * ShowManagedWindow.
 */
package com.peltalor.generalgui.ui.comp.button;

import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.eetrader.ui.toolbar.TradingToolDescriptor;
import com.peltalor.eetrader.ui.toolbar.WindowFontUpdater;
import com.peltalor.generalgui.ui.comp.HelpEnabledWindowPane;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.generalgui.ui.shared.dock.DockAreaOwner;
import com.peltalor.generalgui.util.ShowManagedWindow;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.swingext.desktop.ManagedWindow;

import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;

public class ToolButton extends JButton {
	private static final ResourceBundle bundle = ResourceBundle
			.getBundle("com.peltalor.generalgui.ui.ui_resources");
	private static final Insets BUTTON_INSETS = new Insets(0, 5, 0, 5);
	private Tradable selectedTradable;
	/**
	 * Size in pixels to which the reflector and charts icons are scaled.
	 */
	private static final int imageWidth = 13;
	private static final int imageHeight = 13;

	private ToolBarModel toolBarModel = ToolBarModel.getInstance();

	private DockAreaOwner dockArea;
	
	public ToolButton(DockAreaOwner dockOwner) {
		this.dockArea = dockOwner;
	}
	
	public JButton createReflectorButton() {
		JButton button = new JButton(bundle.getString("ReflectorTabTitle"));
		button.setIcon(ImageLoader.loadScaledImage(
				bundle.getString("Reflector_image"), imageWidth, imageHeight));
		button.setMargin(BUTTON_INSETS);
		button.addActionListener(new ActionListener() {
			// Looked up once, when the listener is made together with the button, so every click
			// uses the same descriptor.
			TradingToolDescriptor tool = (TradingToolDescriptor)toolBarModel.findTool("Reflector");

			@Override
			public void actionPerformed(ActionEvent ae) {
				// The tool's pinned flag is read at click time and decides which context the dock
				// area hands back.
				TradingContext context = dockArea.getTradingContext(null, tool.isPinned());
				ManagedWindow window = tool.createWindowForContext(context);
				// The created window is cast to HelpEnabledWindowPane, so the reflector tool must
				// return that type, and its fonts are refreshed before it is shown.
				WindowFontUpdater.refreshWindow((HelpEnabledWindowPane) window);
				ShowManagedWindow.getInstance().show(window);
			}
		});
		
		return button;
	}

	public JButton createChartsButton() {
		JButton button = new JButton(bundle.getString("ChartsTitle"));
		button.setIcon(ImageLoader.loadScaledImage(
				bundle.getString("Charts_image"), imageWidth, imageHeight));
		button.setMargin(BUTTON_INSETS);
		button.addActionListener(new ActionListener() {

			TradingToolDescriptor tool = (TradingToolDescriptor)ToolButton.this.toolBarModel.findTool("Charts");
				
			@Override
			public void actionPerformed(ActionEvent e) {
				ShowManagedWindow.getInstance().show(tool.createWindow());
			}
		});
		
		return button;
	}
	
	public JButton createTradeButton() {
		JButton button = new JButton(bundle.getString("TradeButton"));
		button.setMargin(BUTTON_INSETS);
		button.setBackground(Color.GREEN);
		// Visibility is fixed when the button is made, from the current session's feature check; a
		// later change in the session does not update it.
		button.setVisible(SessionContext.getSessionContext().getSession().hasFeature(0));
		button.addActionListener(new ActionListener() {
			
			TradingToolDescriptor tool = (TradingToolDescriptor)ToolButton.this.toolBarModel.findTool("TradeTicket");
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				TradingContext context = dockArea.getTradingContext(null, tool.isPinned());
				// Clears the order handler's selected orders, so the ticket is made without any
				// orders carried over from earlier use of the context.
				context.getOrderHandler().setSelectedOrders(null);
				ShowManagedWindow.getInstance().show(tool.createWindowForContext(context));
			}
		});

		return button;
	}
	
	public void setSelectedTradable(Tradable selectedTradable) {
		this.selectedTradable = selectedTradable;
	}
}
