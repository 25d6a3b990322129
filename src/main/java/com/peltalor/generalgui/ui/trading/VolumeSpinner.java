/*
 * A spinner panel whose field is a VolumeField: the slow and fast step actions move the volume by
 * 1 and 10, never below 0, and focus given to the panel is passed on to the field.
 */
package com.peltalor.generalgui.ui.trading;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;

import org.apache.log4j.Logger;

/**
 * A specialization of the <code>EESpinnerPanel</code> class that is used to
 * represent a volume.
 *
 */

public class VolumeSpinner extends EESpinnerPanel
{
    Logger logger = Logger.getLogger(VolumeSpinner.class);

    private static String VOLUME_UPDATE = "volume";

    private VolumeField volumeField;


    public VolumeSpinner(int initialVolume)
    {
        // Created before init() so createSpinnerField has this field to hand back.
        volumeField = new VolumeField(initialVolume);
        try
        {
            init();
        }
        catch (Exception e)
        {
            // An init failure is only logged; construction still completes.
            logger.error("Failed to create volume panel", e);
        }
        addFocusListener(new FieldFocusListener());
    }

    protected SpinnerField createSpinnerField()
    {
        return volumeField;
    }

    public void decreaseSlow()
    {
        adjustVolume(-1);
    }

    public void increaseSlow()
    {
        adjustVolume(1);
    }

    public void decreaseFast()
    {
        adjustVolume(-10);
    }

    public void increaseFast()
    {
        adjustVolume(10);
    }

    private void adjustVolume(int change)
    {
        int newVolume = volumeField.getVolume() + change;
        // E.g. volume 5 stepped by -10 is floored to 0.
        if (newVolume < 0)
        {
            newVolume = 0;
        }
        volumeField.setVolume(newVolume);
        // setVolume has already fired the field's own VOLUME_FIELD_UPDATE; this is a second event,
        // named "volume", from the panel.
        changeSupport.firePropertyChange(new PropertyChangeEvent(this, VOLUME_UPDATE, null, new Integer(newVolume)));
    }

    private class FieldFocusListener implements FocusListener {

        public void focusGained(FocusEvent evt) {
            volumeField.requestFocus();
        }

        public void focusLost(FocusEvent evt) {
        }
    }


}
