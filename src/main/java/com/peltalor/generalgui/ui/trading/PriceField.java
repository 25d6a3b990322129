package com.peltalor.generalgui.ui.trading;

import com.peltalor.api.Price;
import com.peltalor.api.Tradable;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.beans.PropertyChangeEvent;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * This component displays a price and paints a round rectangle around the character under the
 * cursor while it has the focus. Using the keyboard, you may change the price inside the field.
 */
public class PriceField extends SpinnerField {
  /** See {@link #addPropertyChangeListener(PropertyChangeListener)}. */
  public static final String PRICE_FIELD_UPDATE = "PRICE_FIELD_UPDATE";

  // The price that is shown inside the component.
  Price price;

  // Which character within the price is really switched
  int cursor;

  Tradable tradable;

  public PriceField(Price theValue, Tradable theTradeable) {
    super();
    price = theValue;
    tradable = theTradeable;
  }

  @Override
  public boolean isFocusable() {
    return true;
  }


  @Override
  public void paintComponent(Graphics g) {
    // With no price but a tradable, the tradable's entry for price 0 becomes the shown price.
    if (price == null) {
      if (tradable == null) {
        return;
      } else {
        price = tradable.getBookEntryByPrice(0.0);
      }
    }

    getBounds();
    paintFrame(g);
    FontMetrics fontmetrics = g.getFontMetrics();

    String priceValue = price.toString();
    int stringwidth = fontmetrics.stringWidth(priceValue);
    int fontheight = fontmetrics.getHeight();
    Dimension size = getSize();
    // Centres the text; for example width 100 and text width 40 give x 30.
    int priceX = (size.width - stringwidth) / 2;
    int priceY = (size.height - fontheight) / 2 + fontmetrics.getAscent();
    g.drawString(price.toString(), priceX, priceY);

    if (hasFocus()) {
      // The cursor must lie within the string; a shorter price after an update can leave it past
      // the end, so it is pulled back to the last character.
      cursor = Math.max(0, Math.min(cursor, priceValue.length() - 1));
      int firstX = fontmetrics.stringWidth(priceValue.substring(0, cursor)) + priceX;
      int cursorwidth = fontmetrics.charWidth(priceValue.charAt(cursor));
      g.drawRoundRect(firstX, (size.height - fontheight) / 2, cursorwidth, fontheight, 20, 20);
    }
  }


  /**
   * Fire a property change event. Used to notify property change listeners that the value has
   * changed.
   * <p>
   * {@link #addPropertyChangeListener(PropertyChangeListener)}
   */
  protected void firePriceUpdate(Price cur) {
    changeSupport.firePropertyChange(new PropertyChangeEvent(this, PRICE_FIELD_UPDATE, null, cur));
  }


  public void setPrice(Price value) {
    if (value == null && tradable != null) {
      value = tradable.getBookEntryByPrice(0.0);
    }
    // Throws NullPointerException when both value and tradable are null.
    price = value.copy();
    repaint();
    // Listeners get the argument, not the stored copy.
    firePriceUpdate(value);
  }

  @Override
  public void moveRight() {
    if (price == null) {
      return;
    }
    if (cursor < price.toString().length() - 1) {
      cursor++;
      repaint();
    }
  }

  @Override
  public void moveLeft() {
    if (price == null) {
      return;
    }
    if (cursor > 0) {
      cursor--;
      repaint();
    }
  }

  private static DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());

  @Override
  public void typeDigit(char digit) {
    if (price == null) {
      return;
    }
    // we have a price. Build up the correct price string.
    String priceValue = price.toString();
    // On the separator the digit is placed before it, then the next step overwrites the character
    // at cursor once more.
    if (priceValue.charAt(cursor) == symbols.getDecimalSeparator()) {
      priceValue =
          priceValue.substring(0, cursor) + digit + symbols.getDecimalSeparator()
              + priceValue.substring(cursor + 1, priceValue.length());
    }

    priceValue =
        priceValue.substring(0, cursor) + digit
            + priceValue.substring(cursor + 1, priceValue.length());
    final boolean isValid = isValidPrice(priceValue);

    // If we have a valid price, update cursor, update price and update the ui.
    if (isValid) {
      // The price is only replaced when it is a multiple of the commodity step; otherwise the key
      // press is ignored.
      price = tradable.getBookEntryByName(priceValue);
      moveRight();
      repaint();
      firePriceUpdate(price);
    }
  }

  /**
   * In case the user presses the decimal key, the digits between the cursor and the decimal
   * separator are dropped; on the separator itself the cursor moves one to the right.
   */
  @Override
  public void moveToDecimal() {
    if (price == null) {
      return;
    }

    String priceValue = price.toString();
    // Searches for '.', while typeDigit uses the locale decimal separator.
    int decimal = priceValue.indexOf(".");
    if (decimal > cursor) {
      // Crossing the decimal separator
      String decimals = priceValue.substring(decimal, priceValue.length());

      String priceStr = priceValue.substring(0, cursor) + decimals;
      if (isValidPrice(priceStr)) {
        price = tradable.getBookEntryByName(priceStr);
        moveRight();
        repaint();
      }
    } else if (decimal == cursor) {
      cursor++;
      repaint();
    }
  }

  @Override
  public void backspace() {
    // Digits after the decimal separator are set to 0, digits before it are removed.
    if (price != null) {
      String priceStr = price.toString();
      int decimal = priceStr.indexOf(".");

      // With no '.' in the string decimal is -1, so every position is treated as after the
      // separator.
      if (cursor > decimal) {
        priceStr =
            priceStr.substring(0, cursor) + '0' + priceStr.substring(cursor + 1, priceStr.length());
      } else if (cursor != decimal) {
        priceStr =
            priceStr.substring(0, cursor) + priceStr.substring(cursor + 1, priceStr.length());
      }

      if (cursor > 0) {
        cursor--;
      }

      // An unknown text leaves the price unchanged; the cursor has still moved left.
      Price newPrice = tradable.getBookEntryByName(priceStr);
      if (newPrice != null) {
        price = newPrice;
      }
    }
    repaint();
    // Fires even when price is null or unchanged.
    firePriceUpdate(price);
  }

  /**
   * If the given price is a valid compared to the tradeable.
   */
  boolean isValidPrice(String price) {
    boolean isValid = false;
    // Longer strings are rejected before parsing.
    if (price.length() > 18) {
      return isValid;
    }
    try {
      double d = Double.parseDouble(price);
      // Valid when the scaled value is a whole multiple of the scaled commodity step; a step that
      // scales to 0 throws ArithmeticException.
      if (((long) (d * tradable.getPriceDecimals()) % (long) (tradable.getCommodity() * tradable
          .getPriceDecimals())) == 0) {
        isValid = true;
      }
    } catch (NumberFormatException ex) {
      // Not a number. Do nothing.
    }
    return isValid;
  }

  public Price getPrice() {
    return price;
  }
}
