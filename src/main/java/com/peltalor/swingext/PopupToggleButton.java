package com.peltalor.swingext;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import com.peltalor.util.Disposable;

/**
 * Similar to JComboBox, key events not consumed by the button are forwarded
 * to the popup contents while the popup is showing, and Escape hides
 * the popup. But unlike JComboBox, very little else is
 * done for the client, the popup contents are provided in a client
 * JComponent and shown or hidden via a JPopupMenu. A JPopupMenu given
 * as content is shown directly, any other content is placed in a
 * scroll pane inside a lightweight JPopupMenu.
 * 
 * The suggested use in client code is as follows: set the content
 * or popupmenu, then treat this class like any JToggleButton, ie.
 * add it to a container, listen for state changes or action events.
 * 
 */
public class PopupToggleButton extends JToggleButton
								implements Disposable, ActionListener, ComponentListener, PopupMenuListener {
	private static final KeyStroke escapeKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false); 
	
	protected boolean popupShowing;	
	
	protected boolean adjustOnResize;
	protected int alignment;
	
	protected JComponent content;
	protected JPopupMenu popupMenu;
	protected JScrollPane scrollPane;
	
	protected boolean mouseDown;
	
	/**
	 * constructs a PopupToggleButton with no text, no icon, and null content.
	 */
	public PopupToggleButton() {
		this(null, null, null, true, SwingConstants.TOP);
	}
	
	/**
	 * constructs a PopupToggleButton with an icon and content.
	 * @param icon the button icon
	 * @param content the JComponent to placed in the showing popup
	 */
	public PopupToggleButton(Icon icon, JComponent content) {
		this(null, icon, content, true, SwingConstants.TOP);
	}
	
	/**
	 * constructs a PopupToggleButton with text and content.
	 * @param text the button text
	 * @param content the JComponent to placed in the showing popup
	 */
	public PopupToggleButton(String text, JComponent content) {
		this(text, null, content, true, SwingConstants.TOP);
	}

	/**
	 * constructs a PopupToggleButton.
	 * @param text the button text
	 * @param icon the button icon
	 * @param content the JComponent to placed in the showing popup
	 */
	public PopupToggleButton(String text, Icon icon, JComponent content) {
		this(text, icon, content, true, SwingConstants.TOP);
	}
	
	/**
	 * constructs a PopupToggleButton.
	 * @param text the button text
	 * @param icon the button icon
	 * @param content the JComponent to placed in the showing popup
	 * @param adjustOnResize whether the popup is repositioned on resize
	 * @param alignment the popup alignment, values of SwingConstants.TOP/BOTTOM/LEFT/RIGHT/LEADING/TRAILING.
	 */
	public PopupToggleButton(String text, Icon icon, JComponent content, boolean adjustOnResize, int alignment) {
		super(text, icon, false);
		
		setAdjustOnResize(adjustOnResize);
		setAlignment(alignment);
		setContent(content);
		
		enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.KEY_EVENT_MASK);
		addActionListener(this);
	}
	
	/**
	 * sets the popup alignment.
	 */
	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}
	
	/**
	 * sets whether the popup adjusts on component resizing.
	 */
	public void setAdjustOnResize(boolean adjustOnResize) {
		this.adjustOnResize = adjustOnResize;
	}
	
	/**
	 * sets the JComponent placed in the showing popup.
	 */
	public void setContent(JComponent content) {
		// A null content becomes an empty component so later calls on content need no null checks.
		if (content == null)
			content = new JComponent() { };
		this.content = content;
	}
	public JComponent getContent() {
		return content;
	}
	
	/**
	 * shows or hides the main popup window, displaying the content.
	 */
	public void setPopupShowing(boolean popupShowing) {
		if (popupShowing != this.popupShowing) {
			this.popupShowing = popupShowing;

			if (popupShowing) {
				if (popupMenu == null) {
					if (content instanceof JPopupMenu)
						popupMenu = (JPopupMenu)content;
					else {
						// else create a lightweight popup with a scrollpane
						popupMenu = new JPopupMenu();
						popupMenu.setLightWeightPopupEnabled(true);
						
						scrollPane = new JScrollPane();
						popupMenu.add(scrollPane);
					}
				}
				
				// if the content isn't the popup itself, show it in the scrollpane
				if (popupMenu != content)
					scrollPane.setViewportView(content);
				
				// location is relative to button receiver
				Point popupPos = computePopupLocation(false);
				
				popupMenu.addPopupMenuListener(this);
				// Escape is bound on both popup and content so it reaches actionPerformed wherever
				// focus sits; the source then differs from this button, which means hide.
				popupMenu.registerKeyboardAction(this, escapeKeyStroke, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
				
				content.registerKeyboardAction(this, escapeKeyStroke, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
				content.addComponentListener(this);
				
				popupMenu.show(this, popupPos.x, popupPos.y);
			} else {
				// hide the popup, then unhook
				popupMenu.setVisible(false);
				// Setting visible false may already have run hidePopup through the menu listener;
				// the null check in hidePopup makes the second call harmless.
				hidePopup();
			}
		}
	}
	
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		
		// A disabled button cannot be clicked to close its popup, so it is closed here.
		if (!enabled && popupShowing) {
			setPopupShowing(false);
		}
	}
	
	/**
	 * ActionListener interface implementation.. toggles main popup
	 */
	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource() == this)
			setPopupShowing(isSelected());
		else // escape key
			setPopupShowing(false);
	}
	
	/**
	 * ComponentListener interface implementation..
	 */
	public void componentHidden(ComponentEvent evt) { }
	public void componentMoved(ComponentEvent evt) { }

	public void componentResized(ComponentEvent evt) {
		if (adjustOnResize)
			repositionPopup();
	}
	public void componentShown(ComponentEvent evt) { }
	
	// PopupMenuListener interface implementation..
	public void popupMenuWillBecomeInvisible(PopupMenuEvent evt) {
		// A press on the button makes the menu hide itself before the toggle's action fires;
		// skipping the unhook while the mouse is down leaves the state for actionPerformed to
		// change, so the click closes the popup instead of reopening it.
		if (!mouseDown)	// if associated JPopupMenu is dismissed
			hidePopup();
	}
	public void popupMenuCanceled(PopupMenuEvent evt) {
		if (!mouseDown)
			hidePopup();
	}
	public void popupMenuWillBecomeVisible(PopupMenuEvent evt) { }
	
	/**
	 * cleans listeners and nullifies refs to the main popup window.
	 */
	protected void hidePopup() {

		if (popupMenu != null) {
			popupShowing = false;
			setSelected(false);
			
			if (scrollPane != null)
				scrollPane.setViewportView(null);
			
			// unhook listeners
			content.removeComponentListener(this);
			content.unregisterKeyboardAction(escapeKeyStroke);
			
			popupMenu.unregisterKeyboardAction(escapeKeyStroke);
			popupMenu.removePopupMenuListener(this);
			
			// A JPopupMenu given as content is dropped here so it is looked up again on the next
			// show; the built popup and its scroll pane are kept for reuse.
			if (popupMenu == content)
				popupMenu = null;
		}
	}

	/**
	 * computes the location of the popup, given the button's location.
	 * params defines whether to return location relative to screen or button coords.
	 */
	protected Point computePopupLocation(boolean relativeToScreen) {
		// our origin is current location on screen
		Point popupPos = getLocationOnScreen();
		
		// get screen bounds containing this component
		Rectangle screenBounds = GuiUtils.getScreenBounds(this, popupPos);
		// The menu size is read before the menu is shown, so it must already hold its content for
		// LEFT and TOP to place it correctly.
		Dimension prefSize = popupMenu.getPreferredSize();
		
		// adjust to be relative to screen
		popupPos.x -= screenBounds.x;
		popupPos.y -= screenBounds.y;

		Point result = new Point(popupPos);
		
		// translate relative locales to absolute locales for case stmt
		switch (alignment) {
		case SwingConstants.LEADING :
			// This overwrites the alignment field itself, so LEADING and TRAILING are resolved
			// once and later orientation changes have no effect on them.
			alignment = getComponentOrientation().isLeftToRight() ? SwingConstants.LEFT : SwingConstants.RIGHT;
			break;
		case SwingConstants.TRAILING :
			alignment = getComponentOrientation().isLeftToRight() ? SwingConstants.RIGHT : SwingConstants.LEFT;
			break;
		}
		
		switch (alignment) {
			case SwingConstants.BOTTOM :
				result.y += getSize().height;
				break;
			case SwingConstants.RIGHT :
				result.x += getSize().width;
				break;
			case SwingConstants.LEFT :
				result.x -= prefSize.width;	// based on width of menu
				break;
			// TOP and any unknown value put the popup above the button, with its bottom edge on
			// the button's top.
			default :
				result.y -= prefSize.height;
		}

		// if we're off bottom of screen
		if (result.y + prefSize.height > screenBounds.height) {
			result.y = screenBounds.height - prefSize.height;
		}
		
		// Clamping the bottom edge first and the top edge second means a popup taller than the
		// screen keeps its top visible, at y 0, and runs off the bottom.
		if (result.y < 0)	// top sure to always fit
			result.y = 0;
		
		// if we're off right of screen
		if (result.x + prefSize.width > screenBounds.width) {
			result.x = screenBounds.width - prefSize.width;
		}
		
		// As with the vertical case, a popup wider than the screen is pinned to the left edge, so
		// its right side is the part cut off.
		if (result.x < 0)	// left sure to always fit
			result.x = 0;

		if (!relativeToScreen) { // if we want location relative to button
			// The popup is shown with the button as invoker, so the screen-relative result is made
			// relative to the button's own origin.
			result.x -= popupPos.x;
			result.y -= popupPos.y;
		} else { // we want location relative to screen
			result.x += screenBounds.x;
			result.y += screenBounds.y;
		}
		
		return result;
	}

	/**
	 * repositions the popup after a resize.
	 */
	protected void repositionPopup() {
		// force validation and compute screen locales
		popupMenu.pack();
		
		// A screen-relative location is needed here because setLocation on a showing popup takes
		// screen coordinates.
		Point popupLoc = computePopupLocation(true);
		popupMenu.setLocation(popupLoc.x, popupLoc.y);

		popupMenu.revalidate();
	}

	/**
	 * tracks whether a mouse button is held down on the button.
	 */
	protected void processMouseEvent(MouseEvent evt) {
		switch (evt.getID()) {
		case MouseEvent.MOUSE_PRESSED :
			// Recorded before the superclass handles the press, so the flag is already set when
			// the popup reacts to the same press.
			mouseDown = true;
			break;
		case MouseEvent.MOUSE_RELEASED :
			mouseDown = false;
			break;
		}
		
		super.processMouseEvent(evt);
	}
	
	/**
	 * intercepts and potentially forwards KeyEvents if component has focus.
	 */
	protected void processKeyEvent(KeyEvent evt) {
		super.processKeyEvent(evt);
	
		// Key events the button left unconsumed go to the content only while the popup shows;
		// consuming the copy consumes the original too.
		if (!evt.isConsumed() && popupShowing) {
			// recreate event relative to component
			KeyEvent relativeEvt = new KeyEvent(content, evt.getID(), evt.getWhen(), evt.getModifiers(),
										evt.getKeyCode(), evt.getKeyChar());
			
			// and dispatch
			content.dispatchEvent(relativeEvt);
			// if the content consumed it, consume our original event
			if (relativeEvt.isConsumed())
				evt.consume();
		}
	}
	
	// Disposable iface
	/**
	 * releases listeners and references explicitly.
	 */
	public void dispose() {
		// remove listeners
		removeActionListener(this);
		
		// null popup scrollpane
		if (scrollPane != null)
			scrollPane = null;
		
		if (content != null) {
			content.removeComponentListener(this);
			content.unregisterKeyboardAction(escapeKeyStroke);
			
			content = null;
		}
		
		if (popupMenu != null) {
			popupMenu.removeAll();
			
			popupMenu.unregisterKeyboardAction(escapeKeyStroke);
			popupMenu.removePopupMenuListener(this);
			
			popupMenu = null;
		}
	}
}
