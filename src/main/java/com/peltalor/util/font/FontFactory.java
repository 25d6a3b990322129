package com.peltalor.util.font;

import java.awt.Font;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.UIManager;

/**
 * Utility class for creating the application's default fonts.
 */
public class FontFactory {
  
  /**
   * Fixed once, when the class loads, from DisplayScaling: 25 on a screen wider than 2500 pixels,
   * otherwise 12.
   */
  public static final int DEFAULT_FONT_SIZE = DisplayScaling.getFontSize();
  private Font currentFont = null;
  
  private FontFactory() {
    
  }
  
  private static FontFactory singleInstance = new FontFactory();
   
  private static final List<String> UNSUPPORTED_LANGUAGES = 
          Collections.unmodifiableList(
                  Arrays.asList(
                        Locale.CHINESE.getLanguage(), Locale.JAPANESE.getLanguage())
                  );
  
  public static boolean isSupportedLanguage() {
      // Only the language is compared, so zh_CN, zh_TW and ja_JP all count as unsupported whatever
      // their country.
      return ! UNSUPPORTED_LANGUAGES.contains(Locale.getDefault().getLanguage());  
  }
  
  public static String getDefaultFamily() {
      // The family follows whichever look and feel is installed at the time of the call, and it
      // needs one that defines Label.font.
      return UIManager.getFont("Label.font").getFamily();
  }
  
  public static int getDefaultFontSize() {
      return DEFAULT_FONT_SIZE;
  }
  
  public static Font createFont(int aStyle, int aSize) {
      return new Font(getDefaultFamily(), aStyle, aSize);
  }

  public static Font createDefaultFont() {
      return new Font(getDefaultFamily(), Font.PLAIN, DEFAULT_FONT_SIZE);
  } 
  
  /**
   * A smaller font (two points below the default size), for compact controls.
   */
  public static Font getSmallFont() {
      return createFont(Font.PLAIN, DEFAULT_FONT_SIZE - 2);
  }

  /**
   * @return the height of a line of text in the default font, e.g. to size table rows
   */
  public static int getFontHeight() {
      return new JLabel().getFontMetrics(getDefaultFont()).getHeight();
  }

  public static FontFactory getInstance() {
      return FontFactory.singleInstance;
  }

  /**
   * The font set on the shared instance, else the default font.
   */
  public static Font getDefaultFont() {
      return getInstance().getFont();
  }
  
  public void setFont(Font aFont) {
      this.currentFont = aFont;
  }
  
  public Font getFont() {
      if (this.currentFont != null) {
          return this.currentFont;
      } else {
          // The fallback is not stored, so each call builds a new Font and picks up later look and
          // feel changes.
          return createDefaultFont();
      }
  }
    /**
     * Set the size of every font in the look and feel to accommodate higher resolutions,
     * for example  the 4k screens.
     * @param aScaleFactor new font size
     */
    public static void scaleFonts(float aScaleFactor) {
        // deriveFont(float) sets the point size, so the argument is an absolute size: 25 makes
        // every font 25 pt.
        if(DisplayScaling.is4KDisplay()) {
            Set keys = UIManager.getLookAndFeelDefaults().keySet();
            // The keys are copied first because UIManager.put changes the defaults while the loop
            // is running.
            for (Object key : keys.toArray(new Object[keys.size()])) {
                if (key != null && key.toString().toLowerCase().contains("font")){
                    Font font = UIManager.getDefaults().getFont(key);
                    if (font != null)
                        UIManager.put(key, font.deriveFont(aScaleFactor));
                }
            }
        }
    }
}
