package com.peltalor.generalgui.ui.comp;

import com.peltalor.generalgui.ui.settings.GUIDisplaySettings;
import com.peltalor.generalgui.ui.settings.GUISettings;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Base class for windows whose content fonts should change sizes in proportion to the size of the
 * window the user makes.
 */
public abstract class FontAdjustingWindow extends HelpEnabledWindowPane {
  private float currentFontSize;
  private PropertyChangeListener settingsListener;
  
  @Override
  protected void init() {
    // Needed so processComponentEvent receives resize events even with no ComponentListener
    // registered.
    enableEvents(AWTEvent.COMPONENT_EVENT_MASK);
    GUISettings s = GUISettings.getSettings();
    settingsListener = new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent evt) {
        String property = evt.getPropertyName();
        // The return value is unused; this call has no visible effect here.
        GUISettings.getSettings();
        if ( property.equals("FontGroup") ) {
          // Force a font adjustment only. But cause the font change to
          // actually take.
          adjustFontSize(getSize(), true);
        }
        else if ( property.equals("ColorsGroup") ) { 
          repaint();
        }
      }
    };
    s.addSettingsListener(settingsListener);
    setFont(GUISettings.getDisplaySettings().getDefaultFont());
    
    if ( needsPreferredSizeAdjust() ) {
      updateFrame();
    }
  }
  
  /**
   * Returns true if the font size should be adjusted to the preferred size of the window
   * during initialisation.
   */
  abstract protected boolean needsPreferredSizeAdjust();
  
  /**
   * Adjust the font sizes according to the preferred size of the window.
   */
  protected void updateFrame() {
    adjustFontSize(getPreferredSize(), false);
  }
    
  /**
   * Intended for use after setting a larger size that may have grown the font size.
   * The font is derived from the default display font, within the display settings' size range.
   */
  protected void adjustFontSize(Dimension size, boolean forceReset) {
    // Integer division before widening. Example: a 400x300 window gives min(200,300)/20 = 10.
    float fontSize = Math.min(size.width/2,size.height)/20;

    GUIDisplaySettings s = GUISettings.getDisplaySettings();
    if ( fontSize < s.getMinimumFontSize() ) {
      fontSize = s.getMinimumFontSize();
    }
    else if ( fontSize > s.getMaximumFontSize() ) {
      fontSize = s.getMaximumFontSize();
    }
    
    // Skipping an unchanged size avoids walking the whole component tree on every small resize.
    if ( forceReset || fontSize != currentFontSize ) {
      currentFontSize = fontSize;
      // Get the font it inherits from the theme:
      Font f = s.getDefaultFont();
      
      // And derive the variation this window wants:
      f = f.deriveFont(currentFontSize);
      
      super.setFont(f);
      CompUtils.applyFontRecursively(this,f);
    }
  }
  
  protected void processComponentEvent(ComponentEvent evt) {
    super.processComponentEvent(evt);
    switch (evt.getID()) {
    case ComponentEvent.COMPONENT_RESIZED: {
      Dimension size = getSize();
      // Resizes to zero width or height are ignored, since they would clamp the font to the
      // minimum.
      if ( size.width > 0 && size.height > 0 ) {
        adjustFontSize(size, false);
      }
      break;
    }
    }
  }
  
  @Override
  public void pack2() {
    super.pack2();
    GUISettings s = GUISettings.getSettings();
    // The listener is removed on pack2 so the settings object does not keep a reference to a
    // closed window.
    s.removeSettingsListener(settingsListener);
  }
}
