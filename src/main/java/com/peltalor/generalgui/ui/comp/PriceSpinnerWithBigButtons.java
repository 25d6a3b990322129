package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.Tradable;
import com.peltalor.api.RoundingMode;
import com.peltalor.api.Price;
import com.peltalor.api.PriceFormat;
import com.peltalor.generalgui.ui.settings.GUIDisplaySettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.shared.PriceUtils;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

import org.apache.log4j.Logger;

/**
 * Spinner with large buttons for displaying, stepping and entering a price value.
 */
public class PriceSpinnerWithBigButtons extends SpinnerWithBigButtons implements PropertyChangeListener
{
    private static final Logger logger = Logger.getLogger(PriceSpinnerWithBigButtons.class);

    private static final GUIDisplaySettings DISPLAY_SETTINGS = GUISettings.getDisplaySettings();
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    public static final String PRICE_EVENT = "PRICE_EVENT";

    private JTextComponent textComponent;
    private PriceDocumentFilter2 documentFilter;

    private Price price = null;

    public PriceSpinnerWithBigButtons(String hoverTooltip, Font labelFont, boolean hooverSensitive)
    {
        super(hoverTooltip, labelFont, hooverSensitive);
        GUISettings.getSettings().addNamedChangeListener("NumbersGroup", this);
    }

    public PriceSpinnerWithBigButtons(boolean hooverSensitive)
    {
        super(hooverSensitive);
        // The field is still null here, so this clears the text and fires events for the initial
        // empty state.
        setPrice(price);
        GUISettings.getSettings().addNamedChangeListener("NumbersGroup", this);
    }

    @Override
    protected void reset()
    {
        if (getTradable() == null)
        {
            setPrice(null);
        } else
        {
            // With a tradable the reset value is the entry looked up for 0.0, not an empty field.
            setPrice(getTradable().getBookEntryByPrice(0.0));
        }
    }

    protected void updatePrice(Price newPrice)
    {
        // The previous value is copied before storePrice replaces the field, so the event carries
        // the value as it was.
        Price oldPrice = (price == null) ? null : price.copy();

        storePrice(newPrice);

        if (price == null)
        {
            getTextComponent().setText("");
        } else
        {
            String s = price.getStringValue(DISPLAY_SETTINGS.isDisplayFractionalPrices(), DISPLAY_SETTINGS.isDisplayLcdPrices());
            getTextComponent().setText(s);
        }

        // This is a reference comparison, so any new Price object fires PRICE_EVENT and a change
        // event, even one equal in value to the old one; only null to null stays silent.
        if (price != oldPrice)
        {
            firePropertyChangeEvent(PRICE_EVENT, oldPrice, price);
            fireChangeEvent();
        }
    }

    /**
     * Set the value held
     * 
     * @param currentPrice
     *            - the new value
     */
    public void setPrice(Price currentPrice)
    {
        updatePrice(currentPrice);
    }

    /**
     * Figure out the value held.
     */
    public Price getPrice()
    {
        return price;
    }

    /**
     * Refreshes the displayed price when the number display settings change
     */
    public void propertyChange(PropertyChangeEvent evt)
    {
        if (evt.getPropertyName().equals("NumbersGroup"))
        {
            // Trigger the price display to refresh.
            setPrice(getPrice());
        }
    }

    /**
     * Remove listeners etc from this price component
     */
    public void dispose()
    {
        GUISettings.getSettings().removeNamedChangeListener("NumbersGroup", this);
        super.dispose();
    }

    /**
     * Set the tradable whose formatter is used to interpret entered prices
     * 
     * @param tradable
     */
    public void setTradable(Tradable tradable)
    {
        super.setTradable(tradable);
        // A null tradable clears the filter's formatter. The filter must already exist, so
        // getTextComponent or getDocumentFilter has to have run before this call.
        documentFilter.setFormatter((tradable == null) ? null : tradable.getStatus());

        // The price field is always editable
        setEditable(true);
    }

    @Override
    protected void tickUp()
    {
        if (price != null)
        {
            Price base;
            
            base = price.copy();
            
            // With a saved price the current value is first snapped to the nearest tick, so
            // stepping starts from a price on the tick grid.
            if (PriceUtils.hasSavedPrice(getTradable()))
            {
            	base = PriceUtils.adjustToTickSize(base, getTradable(), RoundingMode.ROUND_NEAREST, false);
            }
            
            // Steps one tick up from the snapped base; a null price is left alone, so the buttons
            // do nothing on an empty field.
            setPrice(PriceUtils.scaleBy(1, base, getTradable()));
        }
    }

    @Override
    protected void tickDown()
    {
        if (price != null)
        {
            Price base;
            
            base = price.copy();
            
            if (PriceUtils.hasSavedPrice(getTradable()))
            {
            	base = PriceUtils.adjustToTickSize(base, getTradable(), RoundingMode.ROUND_NEAREST, false);
            }
            
            // Mirror of tickUp with a step of minus one tick.
            setPrice(PriceUtils.scaleBy(-1, base, getTradable()));
        }
    }

    /**
     * Set the font to use on the text element of the spinner
     * 
     * @param font
     */
    @Override
    public void setEditFont(Font font)
    {
        // Uses the field directly, so calling this before the text component is created throws a
        // NullPointerException.
        textComponent.setFont(font);
    }

    /**
     * Get the text component for handling the display of the price and entry functions.
     * 
     * @return the text component being used to display the price value
     */
    @Override
    public JTextComponent getTextComponent()
    {
        if (textComponent == null)
        {
            // Created lazily on first use, and the document filter with it.
            setTextComponent(createTextComponent());
        }

        return textComponent;
    }

    /**
     * Store the component being used to display the price value
     * 
     * @param textComponent
     *            - the customised text component for use in display of the price
     */
    private void setTextComponent(JTextComponent textComponent)
    {
        this.textComponent = textComponent;
    }

    /**
     * Create the text field, with its customised document and DocumentFilter, used to display and enter the price
     * 
     * @return a new text component that can be used to display and enter the price value
     */
    protected JTextComponent createTextComponent()
    {
        JTextField ftf = new JTextField();

        AbstractDocument document = new PriceDocument();
        document.addDocumentListener(new LocalDocumentListener());
        document.setDocumentFilter(getDocumentFilter());

        ftf.setDocument(document);

        ftf.setHorizontalAlignment(JTextField.CENTER);

        // Disable drag and drop and clipboard transfers into the price editor.
        ftf.setTransferHandler(null);

        ftf.addFocusListener(new FocusListener()
        {

            @Override
            public void focusGained(FocusEvent e)
            {
            }

            @Override
            public void focusLost(FocusEvent e)
            {
                // Rewrite price in the case of losing focus
                if (price != null)
                {
                    String s = price.getStringValue(DISPLAY_SETTINGS.isDisplayFractionalPrices(), DISPLAY_SETTINGS.isDisplayLcdPrices());
                    getTextComponent().setText(s);
                }
            }
        });

        ftf.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseExited(MouseEvent ev)
            {
                // Rewrite price in case we have been dragging things around
                if (price != null)
                {
                    String s = price.getStringValue(DISPLAY_SETTINGS.isDisplayFractionalPrices(), DISPLAY_SETTINGS.isDisplayLcdPrices());
                    getTextComponent().setText(s);
                }
            }
        });

        return ftf;
    }

    protected DocumentFilter getDocumentFilter()
    {
        if (documentFilter == null)
        {
            documentFilter = new PriceDocumentFilter2();
        }

        return documentFilter;
    }

    @Override
    protected void tickUpFast()
    {
        if (price != null)
        {
            // Fast steps move ten ticks and, unlike single steps, skip the snap to the tick grid.
            setPrice(PriceUtils.scaleBy(10, price, getTradable()));
        }
    }

    @Override
    protected void tickDownFast()
    {
        if (price != null)
        {
            setPrice(PriceUtils.scaleBy(-10, price, getTradable()));
        }
    }

    @Override
    protected void handleEditingCompleted()
    {
        if (price == null)
        {
            // Uses the field directly and fires no event, unlike setPrice(null).
            textComponent.setText("");
        } else
        {
            // Calling setPrice with the current value reformats the text and fires events.
            setPrice(price);
        }
    }

    /**
     * Maps "Level" to zero, a trailing 'c' to a negative value and strips a trailing 'b'
     */
    protected String normalizeInput(String text)
    {

        if (text != null)
        {
            if (text.length() > 0)
            {
                // Only the exact text "Level" is mapped; a trailing "c" turns "12c" into "-12" and
                // "12b" becomes "12". Null and empty text come back unchanged.
                if (text.equals("Level"))
                {
                    text = "0";
                } else
                {
                    char c = text.charAt(text.length() - 1);

                    if (c == 'c')
                    {
                        text = "-" + text.substring(0, text.length() - 1);
                    } else if (c == 'b')
                    {
                        text = text.substring(0, text.length() - 1);
                    }
                }
            }
        }

        return text;
    }

    public void applyTypedPrice()
    {
        // Throws when no tradable is set; a null formatter leaves the price unchanged.
        PriceFormat vf = getTradable().getStatus();

        if (vf != null)
        {
            setPrice(vf.parsePrice(getTextComponent().getText()));
        }
    }

    /**
     * Document class for handling the editing of cells
     */
    public class PriceDocument extends PlainDocument
    {
        public void insertString(int offs, java.lang.String str, AttributeSet a) throws BadLocationException
        {
            // The text is inserted first, so the whole new content is parsed, not just the
            // inserted fragment.
            super.insertString(offs, str, a);

            Price oldPrice = price;

            try
            {
                if (getTradable() != null)
                {
                    String value = normalizeInput(getText(0, super.getLength()));
                    Price fp = getTradable().getBookEntryByName(value);

                    if (fp != null && getTradable().getStatus() != null)
                    {
                        // A match is rounded to the nearest valid price; no match keeps the
                        // previous price while the typed text stays.
                        storePrice(getTradable().getStatus().toPrice(fp.getValue(), RoundingMode.ROUND_NEAREST));
                    }
                }

                // Fired with a null old value, so listeners get an event on every edit.
                firePropertyChangeEvent(PRICE_EVENT, null, price);
                fireChangeEvent();

            } catch (NumberFormatException ee)
            {
                // We have been asked to insert some non numeric value. Ignore and get out
                storePrice(oldPrice);
                return;
            }
        }

        public void replace(int offset, int length, java.lang.String text, AttributeSet a) throws BadLocationException
        {
            Price oldPrice = price;
            super.replace(offset, length, text, a);

            try
            {
                if (getTradable() != null)
                {
                    String value = normalizeInput(getText(0, super.getLength()));

                    // Empty text after a replace is skipped here; clearing is handled by the
                    // removal listener.
                    if (value.length() > 0)
                    {
                        Price fp = getTradable().getBookEntryByName(value);

                        if (fp != null && getTradable().getStatus() != null)
                        {
                            storePrice(getTradable().getStatus().toPrice(fp.getValue(), RoundingMode.ROUND_NEAREST));
                        }
                    }
                }

                firePropertyChangeEvent(PRICE_EVENT, null, price);
                fireChangeEvent();

            } catch (NumberFormatException ee)
            {
                // We have been asked to insert some non numeric value. Ignore and get out
                storePrice(oldPrice);
            }
        }
    }

    public class ResetAction extends AbstractAction
    {
        public ResetAction()
        {
            super();
            putValue(Action.NAME, BUNDLE.getString("ResetText"));
        }

        public void actionPerformed(ActionEvent ev)
        {
            reset();
        }
    }

    public class LocalDocumentListener implements DocumentListener
    {
        public void insertUpdate(DocumentEvent e)
        {
        }

        public void removeUpdate(DocumentEvent e)
        {
            String value = normalizeInput(textComponent.getText());

            try
            {
                if (getTradable() == null)
                {
                    // With no tradable, removing text always clears the stored price.
                    if (price != null)
                    {
                        // Clear the stored price.
                        storePrice(null);
                    }
                } else if (value.equals("") && price != null)
                {
                    // Clear the stored price.
                    storePrice(null);
                } else
                {
                    Price fp = getTradable().getBookEntryByName(value);

                    // A lookup only replaces a non-null price that differs in value, so an empty
                    // field is never filled from a deletion.
                    if (fp != null && price != null)
                    {
                        if (fp.compareTo2(price) != 0)
                        {
                            storePrice(fp);
                        }
                    }
                }
            } catch (NumberFormatException ee)
            {
                // Invalid text edit
                logger.debug("Non numeric value entered in lots spinner", ee);
            }

            // Fires even when the parse failed and nothing was stored.
            firePropertyChangeEvent(PRICE_EVENT, null, price);
        }

        public void changedUpdate(DocumentEvent e)
        {
        }
    }

    protected void storePrice(Price price)
    {
        // Only the field is set; no event fires and the text is untouched, so callers must refresh
        // display and listeners themselves.
        Price old = this.price;
        this.price = price;
    }
}
