package com.peltalor.generalgui.ui.trading;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeSupport;
import java.util.LinkedList;
import java.util.List;

import javax.swing.FocusManager;
import javax.swing.JComponent;

/**
 * Abstract base class for the different input fields with + and - buttons around it.
 * It handles the java/swing specific part as painting, focus handling and fires
 * action for general interaction.
 *
 * The only difference between different spinner fields are those functions which will
 * allow to modify the value by cursor left, right, backspace, 0-9 keys or pressing '.'
 */
public abstract class SpinnerField extends JComponent
{
	/** See {@link #addPropertyChangeListener(PropertyChangeListener)}. */
	protected PropertyChangeSupport changeSupport;


	public SpinnerField()
	{
		addMouseListener(new PriceFieldMouseListener(this));
        addKeyListener(new PriceFieldKeyListener(this));
        addFocusListener(new SpinnerFocusListener(this));

        // Focus is needed to receive key events.
        setFocusable(true);

		Dimension numDim = new Dimension(100, 25);
		setMinimumSize(numDim);
		setPreferredSize(numDim);

		changeSupport = new PropertyChangeSupport(this);
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		// Skips the call when the state is unchanged.
		if (enabled == super.isEnabled())
		{
			return;
		}
		super.setEnabled(enabled);
	}

	/**
	 * Paint the frame and the background gradient.
	 *
	 * @param graphics
	 */
	public void paintFrame(Graphics graphics)
	{
		// A disabled field gets no frame or background.
		if (!isEnabled())
		{
			return;
		}

		final Color gradientColor;
		if (hasFocus())
		{
			gradientColor = Color.YELLOW;
		}
		else if (this.frameColor != null)
		{
			gradientColor = this.frameColor;
		}
		else
		{
			gradientColor = getBackground();
		}

		Rectangle r = getBounds();
		Graphics2D g2 = (Graphics2D) graphics;
		// The gradient starts white at half height and runs to the focus or frame colour at the
		// bottom edge.
		g2.setPaint(new GradientPaint(0, r.height / 2, Color.white, 0, r.height, gradientColor, false));
		graphics.fillRect(0, 0, r.width, r.height);
		graphics.setColor(Color.BLACK);
		// Width and height minus 1 keep the border inside the bounds.
		g2.drawRect(0, 0, r.width - 1, r.height - 1);
	}


    private Color frameColor;

    class SpinnerFocusListener implements FocusListener
    {
        private SpinnerField priceField;

        SpinnerFocusListener(SpinnerField f)
        {
            priceField = f;
        }

        @Override
        public void focusGained(FocusEvent focusevent)
        {
            // Repainting shows or hides the focus colour and the cursor box.
            if(!priceField.isEnabled())
            {
                return;
            }
            priceField.repaint();
        }

        @Override
        public void focusLost(FocusEvent focusevent)
        {
            if(!priceField.isEnabled())
            {
                return;
            }
            priceField.repaint();
        }
    }


    class PriceFieldMouseListener extends MouseAdapter
    {
        SpinnerField priceField;

        PriceFieldMouseListener(SpinnerField f)
        {
            priceField = f;
        }

        @Override
        public void mouseClicked(MouseEvent mouseevent)
        {
            if(!priceField.isEnabled())
            {
                return;
            }
            priceField.requestFocus();
            priceField.repaint();
        }
    }


    class PriceFieldKeyListener extends KeyAdapter
    {
        SpinnerField priceField;

        PriceFieldKeyListener(SpinnerField f)
        {
            priceField = f;
        }

        @Override
        public void keyPressed(KeyEvent keyevent)
        {

        	if (!priceField.isEnabled())
            {
        		return;
            }

        	switch (keyevent.getKeyCode())
        	{
        		case KeyEvent.VK_LEFT:
        		case KeyEvent.VK_KP_LEFT:
        		{
        			priceField.moveLeft();
        			break;
        		}
        		case KeyEvent.VK_RIGHT:
        		case KeyEvent.VK_KP_RIGHT:
        		{
        			priceField.moveRight();
        			break;
        		}
        		case KeyEvent.VK_TAB:
        		{
        	        // Tab is handled by hand so the field can pass focus on to the next component.
        	        FocusManager.getCurrentKeyboardFocusManager().focusNextComponent();
        			break;
        		}
        		case KeyEvent.VK_BACK_SPACE:
        		{
        			priceField.backspace();
        			break;
        		}
                case KeyEvent.VK_ENTER:
                {
                    // Enter is announced to action listeners as "KeyEvent.VK_ENTER".
                    fireAction("KeyEvent.VK_ENTER");
                    break;
                }
                default:
                {
                	// Only digits and '.' are handled; other characters are ignored.
                	switch (keyevent.getKeyChar())
                	{
                		case '0':
                		case '1':
                		case '2':
                		case '3':
                		case '4':
                		case '5':
                		case '6':
                		case '7':
                		case '8':
                		case '9':
                		{
                			priceField.typeDigit(keyevent.getKeyChar());
                			break;
                		}
                		case '.':
                		{
                			priceField.moveToDecimal();
                			break;
                		}
                	}
                	break;
                }
        	}
        }
    }

    /**
     * No method in this class adds to this list, so fireAction only reaches listeners added to it
     * some other way.
     */
    private List<ActionListener> actionListeners = new LinkedList<ActionListener>();

    protected synchronized void fireAction(String command)
    {
        ActionEvent actionEvent = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command);
        for (ActionListener listener : actionListeners)
        {
            listener.actionPerformed(actionEvent);
        }
    }


	// Functions for digits specific for each spinner input field

	/**
	 * Move the cursor to the prev digit position
	 */
	public abstract void moveLeft();

	/**
	 * Move the cursor to the next digit position
	 */
	public abstract void moveRight();

	/**
	 * Delete the digit under the cursor
	 */
	public abstract void backspace();

	/**
	 * Place the digit under the cursor. Move the
	 * cursor to the next digit position
	 */
	public abstract void typeDigit(char digit);

	/**
	 * Move the cursor to the decimal point position
	 */
	public abstract void moveToDecimal();
}
