package com.peltalor.generalgui.ui.comp.button;

import com.peltalor.generalgui.ui.settings.GUISettings;

import java.awt.Color;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.UIManager;
import javax.swing.event.MouseInputListener;

import org.apache.log4j.Logger;

/**
 * Button whose model fires its action on press or on release, following the trading settings,
 * rather than on click.
 */
public class FastTradeButton extends AbstractButton implements MouseInputListener {

	private static final Logger logger = Logger.getLogger(FastTradeButton.class);
	
	private static final Insets INSETS = new Insets(10,10,10,10);

	private Color baseColor;

	/**
	 * @param action The action fired when the button is pressed or released, depending on the trading settings.
	 * @param actionUp Executed on release after the action has fired. May be null.
	 * @param text The label of the button.
	 * @param color The base color of the button.
	 */
	public FastTradeButton(Action action, final Action actionUp, String text, Color color) {
		super();

		this.baseColor = color;
		// The model must be installed before setAction so the action's listener is registered on
		// the TradeButtonModel.
		setModel(new TradeButtonModel(actionUp));
		setAction(action);
		setText(text);
		addMouseListener(this);
		addMouseMotionListener(this);
		// The UI is looked up under the "TradeButtonUI" class ID from getUIClassID, so the look
		// and feel must map that ID.
		setUI(UIManager.getUI(this));
		
		setBackground(baseColor);
		
		// When any GUI setting changes, the UI is reinstalled and the base color reapplied, so a
		// new look and feel cannot drop the button's color.
		GUISettings.getSettings().addSettingsListener(new PropertyChangeListener() {
			
			@Override
			public void propertyChange(PropertyChangeEvent event) {
				setUI(UIManager.getUI(FastTradeButton.this));
				setBackground(baseColor);
			}
		});
		setDoubleBuffered(false);
	}

	@Override
	public String getUIClassID() {
		return "TradeButtonUI";
	}
	
	/**
	 * Reinstalls the UI from the <code>UIManager</code> before applying the new background.
	 */
	@Override
	public void setBackground(Color bg) {
		// Every background change also reinstalls the UI from the UIManager, so setBackground
		// always works against the current look and feel.
		setUI(UIManager.getUI(this));
		super.setBackground(bg);
	}
	
	@Override
	@Deprecated
	public void resize(int width, int height) {
		setUI(UIManager.getUI(this));
		super.resize(width, height);
	}
	
	@Override
	@Deprecated
	public void reshape(int x, int y, int w, int h) {
		setUI(UIManager.getUI(this));
		super.reshape(x, y, w, h);
	}
	
	@Override
	public void mouseClicked(MouseEvent e) {
		// NOOP Buttons do no listen to clicks
	}

	@Override
	public void mousePressed(MouseEvent e) {
		getModel().setPressed(true);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		// Arming on release means the next press can fire even if the pointer never left and
		// re-entered the button.
		getModel().setPressed(false);
		getModel().setArmed(true);
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		// Arms only when no mouse button is held, so entering mid-drag does not arm the button.
		if (e.getButton() == MouseEvent.NOBUTTON) {
			model.setArmed(true);
		}
	}

	@Override
	public void mouseExited(MouseEvent e) {
		// Disarming on exit means a release outside the button fires nothing.
		model.setArmed(false);
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		// NOOP Drags are silently ignored
		
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		// NOOP
		
	}

}
