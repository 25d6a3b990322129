package com.peltalor.generalgui.ui.comp;

import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.ImageLoader;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JPanel;

/**
 * JPanel that automatically manages it's fonts.
 * Font sizes are kept within a minimum and maximum size, which default to
 * those of the display settings.
 *
 */
public class GUIPanel extends JPanel implements FontManaged {

  public final static String FONT_SIZES_PROPERTY = "fontSizes";
  
  /**
   * Keys to the internationalized set font action
   */
  public static final String SET_FONT_ACTION = "SetFontAction";
  
  private final static String FONT_KEY = "font";
  private final static String MAX_FONT_SIZE_KEY = "maxFontSize";
  private final static String MIN_FONT_SIZE_KEY = "minFontSize";

  private final static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.comp.component_resources");
  private final static Icon fontActionIcon = ImageLoader.loadImageFromBundle(bundle,"SetFontActionIcon");
  /**
   * The value -1 on the size bounds means "use the display settings' bound".
   */
  private static final HashMap gridDefMap = new HashMap();
  
  private int minFontSize = -1, maxFontSize = -1;

  // For use in registering actions contained in this component:
  private final HashMap actions = new HashMap();
  private SetFontAction setFontAction;
  
  public GUIPanel(Font f) {
    super();
    // The font is set directly first so that getFont is defined before applyFont runs; a null font
    // is replaced by the default.
    super.setFont(f);
    if ( f == null ) {
      applyFont(GUISettings.getDisplaySettings().getDefaultFont(), true);
    }
    setFontAction = new SetFontAction();
    actions.put(SET_FONT_ACTION, setFontAction);
  }

  /**
   * Does not manage any child fonts.
   */
  public boolean managesChildFonts() {
    return false;
  }
  
  public int getMinimumFontSize() {
    return (minFontSize == -1) ? GUISettings.getDisplaySettings().getMinimumFontSize() : minFontSize;
  }
  
  public int getMaximumFontSize() {
    return (maxFontSize == -1) ? GUISettings.getDisplaySettings().getMaximumFontSize() : maxFontSize;
  }
  
  public void setFontSizeRange(int minimum, int maximum) {
    // Thrown before any field changes, so an invalid range leaves the old bounds in place.
    if ( maximum < minimum ) {
      throw(new IllegalArgumentException("Max size must not be < min size"));
    }
    boolean firePropertyChange = false;
    if ( maximum != maxFontSize || minimum != minFontSize ) {
      firePropertyChange = true;
    }
    maxFontSize = maximum;
    minFontSize = minimum;
    if ( firePropertyChange ) {
      // Null old and new values still fire the event, because firePropertyChange only drops it
      // when both sides are equal and non-null.
      firePropertyChange(FONT_SIZES_PROPERTY, null, null);
    }
    
    // Update font size to reflect change, if it has changed:
    
    int fontSize = getFont().getSize();
    boolean changed = false;
    // Example: range 8..12 with a 14pt font clamps it to 12.
    if ( fontSize < minimum ) {
      changed = true;
      fontSize = minimum;
    }
    if ( fontSize > maximum ) {
      changed = true;
      fontSize = maximum;
    }
    if ( changed ) {
      setFontSize(fontSize);
    }
    
  }
  
  /**
   * We consider a font to be "default" if is has the same style and name as the default display font.
   */
  public boolean hasDefaultFont() {
    Font f = getFont();
    Font def = getDefaultFont();
    if ( f != null && def != null ) {
      if ( f.getStyle() == def.getStyle() && f.getName().equals(def.getName()) ) {
        return true;
      }
    }
    return false;
  }
  
  public Font getDefaultFont() {
    return GUISettings.getDisplaySettings().getDefaultFont();
  }
  
  /**
   * Influences only the size of the current font, maintaining other styles.
   * Sizes falling outside range bounds are truncated to the bound.
   */
  public void setFontSize(float newSize) {
    Font f = getFont();
    applyFont(f.deriveFont(newSize), true);
  }
  
  /**
   * Method that centralizes logic for processing font attribute changes.
   * Unless forced, a panel whose font is not the default font only takes the new size.
   */
  public void applyFont(Font f, boolean returnToDefaultOnChange) {
    int fontSize = f.getSize();
    // returnToDefaultOnChange=true always takes this branch; a non-default font otherwise falls to
    // setFontSize, which calls back in here with true, so there is no loop.
    if ( returnToDefaultOnChange || getFont() == null || hasDefaultFont() ) {
      int maxFontSize = getMaximumFontSize(), minFontSize = getMinimumFontSize();
      // A maximum of 0 or less turns off clamping altogether.
      if ( maxFontSize > 0 ) {
        if ( fontSize > maxFontSize ) {
          f = f.deriveFont((float)maxFontSize);
        }
        else if ( fontSize < minFontSize ) {
          f = f.deriveFont((float)minFontSize);
        }
      }
      super.setFont(f);
    }
    else {
      // A font other than the require default:
      setFontSize(fontSize);
    }
  }
  
  /**
   * Centralized logic, keeps all size fields the same.
   * Use setFontSize[Range] to change the size.
   */
  public void applyFontKeepingSize(Font f) {
    Font currentFont = getFont();
    if ( currentFont != null ) {
      f = f.deriveFont((float)currentFont.getSize());
      // An equal font is skipped to avoid a needless setFont and the revalidation it triggers.
      if ( f.equals(currentFont) ) {
        return;
      }
    }
    super.setFont(f);
  }
  
  // inner classes:
  
  class SetFontAction extends BasicAction {
    SetFontAction() {
      super(bundle.getString(SET_FONT_ACTION), null);
      putValue(Action.SMALL_ICON, fontActionIcon);
      putValue(Action.SHORT_DESCRIPTION, bundle.getString(SET_FONT_ACTION + "ToolTip"));
    }
    public void actionPerformed(ActionEvent evt) {
      PanelFontDialogPane.showFontDialog(GUIPanel.this);
    }
  }
}
