/*
 * Basic button delegate that shades opaque buttons through PatUtils, installs PatButtonModel, and
 * binds only key releases for space and enter. One instance is shared by every button, and so are
 * the static layout rectangles reused on each paint. Under sealed action-on-press settings, its
 * listener clears pressed and armed when focus is lost, so a button does not stay pressed or armed
 * after focus moves away.
 */
package com.peltalor.generalgui.plaf.pats;

import com.peltalor.generalgui.ui.settings.GUISettings;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicButtonListener;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.text.View;

public class PatButtonUI extends BasicButtonUI
{

    /**
     * createUI returns this instance for every button, so it keeps no per-button state.
     * scratchInsets is overwritten on each paint.
     */
    private final static PatButtonUI buttonUI = new PatButtonUI();
    private final Insets scratchInsets = new Insets(0, 0, 0, 0);
    private final static String propertyPrefix = "Button.";

    public static ComponentUI createUI(JComponent c)
    {
	return buttonUI;
    }

    protected String getPropertyPrefix()
    {
	return propertyPrefix;
    }

    public void installUI(JComponent c)
    {
	// Does not call super.installUI. It performs the install steps itself: it clears the
	// background first and replaces the model last.
	JButton b = (JButton) c;
	b.setBackground(null);
	installDefaults((AbstractButton) c);
	installListeners((AbstractButton) c);
	installKeyboardActions((AbstractButton) c);

	BasicHTML.updateRenderer(c, ((AbstractButton) c).getText());

	// The focused input map holds only release bindings for space and enter, both mapped to the
	// released action.
	SwingUtilities.replaceUIInputMap(c, JComponent.WHEN_FOCUSED, LookAndFeel.makeInputMap(new Object[] { "released SPACE",
			"released", "released ENTER", "released" }));

	c.getInputMap().remove(KeyStroke.getKeyStroke('\040', 401));
	// Installed last, replacing the button's existing model, so press handling follows
	// PatButtonModel.
	b.setModel(new PatButtonModel());
    }

    /**
     * These are static and shared by all buttons. paint resets the text and icon rectangles and
     * recomputes the view rectangle on each call.
     */
    private static Rectangle viewRect = new Rectangle();
    private static Rectangle textRect = new Rectangle();
    private static Rectangle iconRect = new Rectangle();

    public void paint(Graphics g, JComponent c)
    {
	AbstractButton b = (AbstractButton) c;
	ButtonModel model = b.getModel();
	FontMetrics fm = g.getFontMetrics();

	Insets i = c.getInsets(scratchInsets);

	// The view rectangle is the area inside the insets. For an 80 by 24 button with 4-pixel insets
	// all round, it is 72 by 16 at (4, 4).
	viewRect.x = i.left;
	viewRect.y = i.top;
	viewRect.width = b.getWidth() - (i.right + viewRect.x);
	viewRect.height = b.getHeight() - (i.bottom + viewRect.y);

	textRect.x = textRect.y = textRect.width = textRect.height = 0;
	iconRect.x = iconRect.y = iconRect.width = iconRect.height = 0;

	g.setFont(c.getFont());
	// Fills iconRect and textRect and returns the text, possibly clipped to fit. The gap is zero
	// when there is no text.
	String text = SwingUtilities.layoutCompoundLabel(c, fm, b.getText(), b.getIcon(), b.getVerticalAlignment(),
			b.getHorizontalAlignment(), b.getVerticalTextPosition(), b.getHorizontalTextPosition(), viewRect, iconRect,
			textRect, b.getText() == null ? 0 : b.getIconTextGap());

	// No offset is applied, so the text does not shift when the button is pressed.
	clearTextShiftOffset();

	if (c.isOpaque())
	{
	    // The shade is drawn with false only while the model is both armed and pressed. A
	    // non-opaque button gets no shade.
	    if (model.isArmed() && model.isPressed())
		PatUtils.paintShade(g, c, false);
	    else
		PatUtils.paintShade(g, c, true);
	}

	if (b.getIcon() != null)
	    paintIcon(g, c, iconRect);
	if (text != null && !text.equals(""))
	{
	    // BasicHTML.updateRenderer stores a View for HTML text, and that View paints itself.
	    // Otherwise plain text is drawn.
	    View v = (View) c.getClientProperty(BasicHTML.propertyKey);
	    if (v != null)
		v.paint(g, textRect);
	    else
		super.paintText(g, b, textRect, text);
	}

	if (b.isFocusPainted() && b.hasFocus())
	    paintFocus(g, b, viewRect, textRect, iconRect);
    }

    protected BasicButtonListener createButtonListener(AbstractButton b)
    {
	return new PatsButtonListener(b);
    }

    private static final class PatsButtonListener extends BasicButtonListener
    {
	public PatsButtonListener(AbstractButton b)
	{
	    super(b);
	}

	public void focusLost(FocusEvent e)
	{
	    super.focusLost(e);
	    // This applies only under action-on-press. Other settings keep the basic focus-loss
	    // handling.
	    if (GUISettings.isSealed() && GUISettings.getTradingSettings().isActionOnPress())
	    {
		ButtonModel model = ((AbstractButton) e.getSource()).getModel();
		model.setPressed(false);
		model.setArmed(false);
	    }
	}
    }
}
