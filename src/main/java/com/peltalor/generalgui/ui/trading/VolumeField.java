/*
 * A spinner field that paints an integer volume centred, with a rounded box marking the caret when
 * focused, and edits it through caret calls: move left or right, type a digit over or after the
 * caret, and delete at the caret. Each accepted change is fired as VOLUME_FIELD_UPDATE with the
 * new Integer.
 */
package com.peltalor.generalgui.ui.trading;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class VolumeField extends SpinnerField
{

    public final static String VOLUME_FIELD_UPDATE = "VOLUME_FIELD_UPDATE";

    int volume = 1;
    int caretPosition;              //Used to keep track of where the user is typing.

    public VolumeField(int initalVolume)
    {
        setVolume(initalVolume);
    }

    public boolean isFocusable()
    {
        return true;
    }

    public void paintComponent(Graphics g)
    {
        paintFrame(g);
        FontMetrics fm = g.getFontMetrics();
        String volumeString = "" + volume;
        int width = fm.stringWidth(volumeString);
        int height = fm.getHeight();
        Dimension dim = getSize();

        int startX = (dim.width - width) / 2;

        // Baseline is the vertical centre offset plus the ascent: a 30-pixel field with a 16-pixel
        // line and ascent 12 draws at y = 7 + 12 = 19.
        g.drawString(volumeString, startX, (dim.height - height) / 2 + fm.getAscent());

        if (hasFocus())
        {
            // The box spans the character under the caret, or the last character when the caret is
            // past the end.
            int caretX = startX + fm.stringWidth(volumeString.substring(0, caretPosition));
            int caretWidth;

            if (caretPosition < volumeString.length())
            {
                caretWidth = fm.charWidth(volumeString.charAt(caretPosition));
            }
            else
            {
                caretWidth = fm.charWidth(volumeString.charAt(caretPosition - 1));
            }
            g.drawRoundRect(caretX, ((dim.height - height) / 2), caretWidth, height, 20, 20);
        }
    }

    protected void fireVolumeChanged(int newValue)
    {
        // The old value is null, so PropertyChangeSupport fires even when the number did not
        // change.
        changeSupport.firePropertyChange(new PropertyChangeEvent(this, VOLUME_FIELD_UPDATE, null, new Integer(newValue)));
    }

//==========================================================================
    //Bean methods
//==========================================================================

    public void setVolume(int newVolume)
    {
        volume = newVolume;
        // Keep the caret inside the (possibly shorter) new text
        if (caretPosition > getVolumeText().length())
        {
            // E.g. caret 3 after "100", then setVolume(5) leaves it at 1.
            caretPosition = getVolumeText().length();
        }
        repaint();
        fireVolumeChanged(newVolume);
    }

    private String getVolumeText()
    {
        return "" + volume;
    }

//=========================================================
    // KeyListener privileged methods
//=========================================================

    public void moveRight()
    {
        if (caretPosition < getVolumeText().length())
        {
            caretPosition++;
            repaint();
        }
    }

    public void moveLeft()
    {
        if (caretPosition > 0)
        {
            caretPosition--;
            repaint();
        }
    }

    public void typeDigit(char number)
    {
        String volumeText = getVolumeText();
        String newText;

        if (caretPosition < volumeText.length()) //Caret is in the middle
        {
            // Overwrites the digit under the caret: "123" with caret 1 and '9' gives 193, caret 2.
            // The result is reparsed, so "5" with caret 0 and '0' becomes 0.
            newText = volumeText.substring(0, caretPosition) + number + volumeText.substring(caretPosition + 1, volumeText.length());
        }
        else
        {
            newText = volumeText + number; // Caret is at the end
        }

        if (isValidNumber(newText))
        {
            // Set directly rather than through setVolume, so one event is fired here.
            volume = Integer.parseInt(newText);
            moveRight();
            repaint();
            fireVolumeChanged(volume);
        }
    }

    public void moveToDecimal()
    {

    }

    public void backspace()
    {
        String volumeText = getVolumeText();

        // Deletes the character at the caret, not before it, then moves left: "123" with caret 1
        // gives 13, caret 0. With the caret past the end nothing is removed, yet the value is
        // fired and the caret moves left; a lone digit leaves empty text, which fails parsing, so
        // nothing changes.
        if (caretPosition < volumeText.length() - 1)
        {
            volumeText = volumeText.substring(0, caretPosition) + volumeText.substring(caretPosition + 1, volumeText.length());
        }
        else if (caretPosition == volumeText.length() - 1)
        {
            volumeText = volumeText.substring(0, caretPosition);
        }

        if (isValidNumber(volumeText))
        {
            volume = Integer.parseInt(volumeText);
            moveLeft();
            repaint();
            fireVolumeChanged(volume);
        }
    }

    /**
     * Accepts at most 18 characters that Integer.parseInt accepts; anything it rejects, such as
     * values beyond int range, is refused.
     */
    boolean isValidNumber(String value)
    {
        final int VOLUME_LENGTH_LIMIT = 18;

        if (value.length() > VOLUME_LENGTH_LIMIT)
        {
            return false;
        }

        try
        {
            Integer.parseInt(value);
        }
        catch (NumberFormatException nfe)
        {
            return false;
        }

        return true;
    }


    public int getVolume()
    {
        return volume;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        // Null listeners are ignored rather than passed on.
        if (listener != null)
        {
            changeSupport.addPropertyChangeListener(listener);
        }
    }

    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
        if (listener!=null) {
        changeSupport.removePropertyChangeListener(listener);
        }
    }
}
