package com.peltalor.util;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;

import javax.swing.JTextField;

/**
 * Text field that shrinks its font so the whole text fits inside the component, down to a floor of
 * 8 points.
 */
public class AutoFitTextField extends JTextField
{
   private Font originalFont;
   
   /**
    * Returns the largest size, starting from the given font, at which the text fits the bounds
    * less the insets. Empty or null text keeps the font unchanged.
    */
   private Font fitFont(Font font, String text, Graphics2D g)
   {
      if (text == null || text.length() == 0)
         return font;

      Rectangle bounds = getBounds();
      Insets insets = getInsets();
      int    size = font.getSize();
      Font   fittedFont = font;
      TextLayout layout;
      FontRenderContext frc = g.getFontRenderContext();
 
      layout = new TextLayout(text, fittedFont, frc);
      Rectangle2D textBounds = layout.getBounds();

      double width  = bounds.getWidth();
      double height = bounds.getHeight();

      // Shrink the font one point at a time until the text fits, but not below 8 points
      while (textBounds.getHeight() > height - insets.top - insets.bottom ||
             textBounds.getWidth()  > width - insets.left - insets.right)
      {
         // The 8 point floor means text in a very small field may still overflow.
         if (size <= 8)
            break;
         size--;
         // Each size is derived from the starting font, so the style is kept and the size falls
         // one point per pass.
         fittedFont = font.deriveFont(font.getStyle(), size);
         layout = new TextLayout(text, fittedFont, frc);
         textBounds = layout.getBounds();
      }
 
      if (font != fittedFont)
         g.setFont(fittedFont);
      
      return fittedFont;
   }
   
   @Override
   public void paint(Graphics g)
   {
      Font current = getFont();
      Font orig = current;

      // If this component was very small, the font has been shrunk.
      // When it next gets a large size, we need to start with the
      // original font so the autofit algorithm can pick the right size.
      // Otherwise, it will be stuck with the very small font size created
      // the last time the autofit algorithm was applied.

      if (originalFont != null)
         orig = originalFont;

      // Fitting always starts from the largest font seen before the first shrink, so the size can
      // grow back when the field grows.
      Font newFont = fitFont(orig, getText(), (Graphics2D) g);

      // Font only changes when the fitted size differs, which stops setFont from running on every
      // paint.
      if (!current.equals(newFont))
      {
         originalFont = orig;
         setFont(newFont);
      }

      super.paint(g);
   }
}
