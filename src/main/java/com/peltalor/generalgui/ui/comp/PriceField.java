/*
 * Edits a Price as text, resolving the typed entry by name against the current Tradable. The value
 * is rendered with the global fractional and LCD display settings, and the field re-renders when a
 * "NumbersGroup" property change arrives. When the ticker is enabled, the mouse entering the field
 * opens a PriceTicker seeded with the current price. The ticker reports back through
 * `actionPerformed`, which copies a selected price into the field and then closes the ticker. The
 * settings listener is added in `addNotify` and removed in `removeNotify`, and the ticker is
 * closed on removal, when the tradable changes and after any ticker action.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.settings.GUIDisplaySettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.FormTextField;

import java.awt.AWTEvent;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;

public class PriceField extends FormTextField implements ActionListener, PropertyChangeListener {

    private Tradable tradable;
    private PriceTicker ticker;
    private int tickerSpread;
    private int tickerDepth;
    private boolean tickerEnabled;
    private boolean buyTicker;

    public PriceField() {
        this(null, 8);
    }

    public PriceField(int columns) {
        this(null, columns);
    }

    public PriceField(Price price, int columns) {
        super(columns);
        // Mouse events must be enabled for `processMouseEvent` to receive the MOUSE_ENTERED event
        // that opens the ticker.
        enableEvents(AWTEvent.MOUSE_EVENT_MASK);
        setAllowsEmptyField(true);
        // The field listens to its own bound properties as well, but `propertyChange` reacts only
        // to "NumbersGroup".
        addPropertyChangeListener(this);
    }

    /**
     * Set the tradable we will be editing.
     *
     * @param tradable the tradable.
     */
    public void setTradable(Tradable tradable) {
        // The comparison is by identity. Resetting the current value re-runs `convertToText`, so
        // the text reflects the new tradable, and becomes empty when the tradable is null.
        if (tradable != this.tradable) {
            this.tradable = tradable;
            setValue(currentValue);
            // Any open ticker was built for the old tradable, so it is closed.
            closeTicker();
        }
    }

    @Override
    public Object getDefaultValue() {
        return null;
    }

    @Override
    public Object validate(String newEntry) throws ParseException {
        Price price = null;

        // With no tradable, every entry validates to a null price. With a tradable, a name that is
        // not in its book throws a ParseException at offset 0.
        if (tradable != null) {
            price = tradable.getBookEntryByName(newEntry);

            if (price == null) {
                throw new ParseException(newEntry, 0);
            }
        }

        return price;
    }

    @Override
    protected String convertToText(Object value) {
        String text = "";

        // The display settings are read on each conversion, so a re-render picks up changed flags.
        // Without a tradable, or for a non-Price value, the text is empty.
        if (tradable != null && value != null && value instanceof Price) {
            Price price = (Price) value;
            GUIDisplaySettings displaySettings = GUISettings.getDisplaySettings();
            text = price.getStringValue(displaySettings.isDisplayFractionalPrices(), displaySettings.isDisplayLcdPrices());
        }

        return text;
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // Registration is paired with removal in `removeNotify`, so only fields that are in a
        // displayable hierarchy receive settings events.
        GUISettings.getSettings().addChangeListener(this);
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        GUISettings.getSettings().removeChangeListener(this);

        // The ticker's listener is detached when the field leaves the hierarchy.
        if (ticker != null) {
            closeTicker();
        }
    }

    protected void closeTicker() {
        // Does nothing when no ticker is open, so callers may invoke it unconditionally.
        if (ticker != null) {
            ticker.detachListener();
            ticker = null;
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        if (event.getPropertyName().equals("NumbersGroup")) {
            setValue(currentValue);
        }
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        if ((ticker != null) && (tradable != null)) {
            // Only the "ValueSelected" command copies the ticker's selected price into the field.
            if (event.getActionCommand() == "ValueSelected") {
                setValue(ticker.getSelectedPrice(), true);
            }
        }

        // Every action from the ticker closes it, whether or not it selected a value.
        closeTicker();
    }

    @Override
    protected void processMouseEvent(MouseEvent event) {
        // The superclass runs first, so ordinary mouse listeners still receive every event.
        super.processMouseEvent(event);

        // If a mouse over has been detected open a ticker.
        if (tickerEnabled && (event.getID() == MouseEvent.MOUSE_ENTERED)) {

            // Re-entering the field while its ticker is showing does not open a second one.
            if ((ticker != null) && (ticker.isShowing())) {
                // Already open, do nothing.
                return;
            }

            if (isEditable() && isEnabled() && tickerEnabled && (tradable != null)) {
                Price currentPrice = null;

                // An unparsable entry is ignored, and the ticker then starts from the book entry
                // for price 0.0.
                try {
                    currentPrice = (Price) getValue();
                } catch (ParseException pe) {
                }

                if (currentPrice == null) {
                    currentPrice = tradable.getBookEntryByPrice(0.0);
                }

                // The bounds are moved to the origin, so the rectangle is in the field's own
                // coordinates rather than its parent's.
                Rectangle rectangle = getBounds();
                rectangle.x = 0;
                rectangle.y = 0;
                PriceTicker.TickerType tickerType;

                if (buyTicker) {
                    tickerType = PriceTicker.TickerType.BUY_TICKER;

                } else {
                    tickerType = PriceTicker.TickerType.SELL_TICKER;
                }

                // The field passes itself as the listener, so the ticker's actions reach
                // `actionPerformed`. The reference is kept so that `closeTicker` can detach it
                // later.
                ticker = PriceTicker.showTicker(this, rectangle, tickerSpread, tickerDepth, currentPrice, tradable, tickerType, this);
            }
        }
    }
}
