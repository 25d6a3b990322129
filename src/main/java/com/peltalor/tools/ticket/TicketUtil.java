/*
 * Builds and wires the Swing inputs of an order ticket and supplies its localized label strings,
 * which are loaded from the ticket resource bundle during class initialisation. The inputs are
 * price, volume, hidden-volume, clip, priority, date and time spinners, plus a GTD date widget and
 * a clip-count label. Most factories bind two ways: a listener on the component writes into the
 * ticket model or order handler, and a property listener on the model pushes outside changes back.
 * The date and time spinners for one order handler share a single TriggerSpinnerModel. Its
 * setValue merges date-only or time-only input into the current value, and its repeating check
 * re-runs the handler's enable check. Further helpers derive tab-order limits, pick buy/sell
 * captions and check session and exchange support for block and cross trades.
 */
package com.peltalor.tools.ticket;

import com.peltalor.api.AlgoTag;
import com.peltalor.api.AlgoValue;
import com.peltalor.api.Exchange;
import com.peltalor.api.Side;
import com.peltalor.api.Strategy;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.comp.ClipSpinner;
import com.peltalor.generalgui.ui.comp.DateSelectionWidget;
import com.peltalor.generalgui.ui.comp.HiddenVolumeSpinner;
import com.peltalor.generalgui.ui.comp.LotsSpinnerWithBigButtons;
import com.peltalor.generalgui.ui.comp.SpinnerWithBigButtons;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.util.NumberSpinner;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.swingext.ResourceIcon;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.util.Disposable;
import com.peltalor.util.JnlpAwareProperties;
import com.peltalor.util.NamedThreadFactory;
import com.peltalor.util.font.DisplayScaling;
import com.peltalor.util.font.FontFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

import org.apache.log4j.Logger;

public class TicketUtil {

    /**
     * ticketBundle feeds every label constant below through getTicketText; bundle holds the
     * generic UI messages used only by the block and cross validation dialogs.
     */
    private static final ResourceBundle ticketBundle = ResourceBundle.getBundle("com.peltalor.tools.ticket.ticket");
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    
    public static final boolean IS_4K_DISPLAY = DisplayScaling.is4KDisplay();
    public static final Font DEFAULT_FONT = FontFactory.getDefaultFont();
    /**
     * Large bold font for spinner editors, 40 points on a 4K display and 24 otherwise; both
     * spinner styles below apply it.
     */
    public static Font SPINNER_FONT = DEFAULT_FONT.deriveFont(Font.BOLD, IS_4K_DISPLAY ? 40f : 24f);
    /**
     * Bold variant of the default font at its normal size, applied to the time and date spinner
     * text fields outside JTrader sessions.
     */
    private static Font SMALL_SPINNER_FONT = DEFAULT_FONT.deriveFont(Font.BOLD);

    private static Logger logger = Logger.getLogger(TicketUtil.class);

    /**
     * Each label is resolved once during class initialisation, so a key missing from the bundle
     * makes ResourceBundle.getString throw and the class fails to load.
     */
    public final static String BUY = getTicketText("BUY");
    public final static String SELL = getTicketText("SELL");
    public final static String AMEND = getTicketText("AMEND");
    public final static String BORROW = getTicketText("BORROW");
    public final static String LEND = getTicketText("LEND");
    public final static String VOLUME = getTicketText("VOLUME");
    public final static String PRICE = getTicketText("PRICE");
    public final static String PRICES = getTicketText("PRICES");
    public final static String GTD = getTicketText("GTD");
    public final static String STOP = getTicketText("STOP");
    public final static String LIMIT = getTicketText("LIMIT");
    public final static String TICK = getTicketText("TICK");
    public final static String TOTAL = getTicketText("TOTAL");
    public final static String CLIP = getTicketText("CLIP");
    public static final String HIDDEN = getTicketText("HIDDEN");
    public static final String LOTS_THEN_PRICE = getTicketText("LOTS_THEN_PRICE");
    public static final String PRICE_THEN_LOTS = getTicketText("PRICE_THEN_LOTS");
    public static final String PROTECT_ORDER_SETTINGS = getTicketText("PROTECT_ORDER_SETTINGS");
    public static final String TAB_ORDER = getTicketText("TAB_ORDER");
    public static final String CONFIRM_TRADES = getTicketText("CONFIRM_TRADES");
    public static final String SHOW_STRATEGY_DETAIL = getTicketText("SHOW_STRATEGY_DETAIL");
    public static final String CONFIRM_AMENDS = getTicketText("CONFIRM_AMENDS");
    public static final String MIN_CLIP = getTicketText("MIN_CLIP");
    public static final String MAX_CLIP = getTicketText("MAX_CLIP");
    public static final String TRADING_SHORTCUTS = getTicketText("TRADING_SHORTCUTS");
    public static final String ENTER_KEY_PLACES_ORDER = getTicketText("ENTER_KEY_PLACES_ORDER");
    public static final String USE_SINGLE_TICKET = getTicketText("USE_SINGLE_TICKET");
    public static final String TICKET_SHARING = getTicketText("TICKET_SHARING");
    public static final String EMBED_POSITION = getTicketText("EMBED_POSITION");
    public static final String INACTIVE_ORDER_TITLE = getTicketText("INACTIVE_ORDER_TITLE");
    public static final String INACTIVE_ORDER_REMOTE = getTicketText("INACTIVE_ORDER_REMOTE");
    public static final String INACTIVE_ORDER_LOCAL = getTicketText("INACTIVE_ORDER_LOCAL");
    public static final String CLEAR_REMOTE_INACTIVE_TITLE = getTicketText("CLEAR_REMOTE_INACTIVE_TITLE");
    public static final String CLEAR_REMOTE_INACTIVE_CHECKBOX = getTicketText("CLEAR_REMOTE_INACTIVE_CHECKBOX");
    public static final String MULTIPLE_ACCOUNT_CHECKBOX = getTicketText("MULTIPLE_ACCOUNT_CHECKBOX");
    public static final String JT_TICKET_DEFAULTS = getTicketText("JT_TICKET_DEFAULTS");
    public static final String BUY_TICKET_DEFAULTS = getTicketText("BUY_TICKET_DEFAULTS");
    public static final String SELL_TICKET_DEFAULTS = getTicketText("SELL_TICKET_DEFAULTS");
    public static final String DEFAULT_OFFER = getTicketText("DEFAULT_OFFER");
    public static final String DEFAULT_BID = getTicketText("DEFAULT_BID");
    public static final String DEFAULT_LAST = getTicketText("DEFAULT_LAST");
    public static final String CLOSE_AFTER_AMEND = getTicketText("CLOSE_AFTER_AMEND");
    public static final String CLOSE_AFTER_TRADE = getTicketText("CLOSE_AFTER_TRADE");
    public static final String INACTIVE = getTicketText("INACTIVE");
    public static final String ACTIVATE = getTicketText("ACTIVATE");
    public static final String DEACTIVATE = getTicketText("DEACTIVATE");
    public final static String REFERENCE = getTicketText("REFERENCE");
    public final static String ACCOUNT_NAME_TOOLTIP = getTicketText("ACCOUNT_NAME_TOOLTIP");
    public final static String ACCOUNT_SELECTOR_TITLE = getTicketText("ACCOUNT_SELECTOR_TITLE");
    public final static String ACCOUNT_SELECTION_TOOLTIP = getTicketText("ACCOUNT_SELECTION_TOOLTIP");
    public final static String ORDER_TYPE_TOOLTIP = getTicketText("ORDER_TYPE_TOOLTIP");
    public final static String ORDER_TYPE_SELECTOR_TITLE = getTicketText("ORDER_TYPE_SELECTOR_TITLE");
    public final static String ORDER_TYPE_SELECTION_TOOLTIP = getTicketText("ORDER_TYPE_SELECTION_TOOLTIP");
    public final static String ORDER_ROUTE_TITLE = getTicketText("ORDER_ROUTE_TITLE");
    public final static String SPEC_HEDGE_TITLE = getTicketText("SPEC_HEDGE_TITLE");
    public final static String ORDER_ROUTE_TOOLTIP = getTicketText("ORDER_ROUTE_TOOLTIP");
    public final static String ORDER_ROUTE_SELECTION_TOOLTIP = getTicketText("ORDER_ROUTE_SELECTION_TOOLTIP");
    public static final String FIXED = getTicketText("FIXED");
    public static final String DATE = getTicketText("DATE");
    public static final String TIME = getTicketText("TIME");
    public final static String PRIORITY = getTicketText("PRIORITY");
    public final static String CLIP_COUNT = getTicketText("CLIP_COUNT");
    public final static String QUANTITY = getTicketText("QUANTITY");
    public final static String STEPS = getTicketText("STEPS");
    public final static String CLOSE_POSITION_SHORT = getTicketText("CLOSE_POSITION_SHORT");

    public final static int STANDARD_GAP = 2;
    public static final ResourceIcon CARRY_ICON = ImageLoader.loadImage(TicketUtil.class, "/com/peltalor/generalgui/images/carry.gif");
    public static final String PROFIT_TARGETS = getTicketText("PROFIT_TARGETS");
    public static final String FREQUENCY = getTicketText("FREQUENCY");
    public static final String SELECT_INSTRUMENT = getTicketText("SELECT_INSTRUMENT");
    public static final String SELECT_TYPE = getTicketText("SELECT_TYPE");
    public static final String ERROR_DETAIL = getTicketText("ERROR_DETAIL");
    public static final String FILENAME = getTicketText("FILENAME");
    public static final String LOCATION = getTicketText("LOCATION");
    public static final String TEMPLATE_ENABLED_TOOLTIP = getTicketText("TEMPLATE_ENABLED_TOOLTIP");
    public static final String TEMPLATE_DISABLED_TOOLTIP = getTicketText("TEMPLATE_DISABLED_TOOLTIP");

    public static Component createDateWidget(TicketParameter tp, final TradeTicketModel model) {
        try {
            Date initialDate;
            // When the model has no GTD date yet, the current moment becomes both the widget's
            // start value and the model's GTD, so the model holds a date once the widget exists.
            if (model.getGtd() == null) {
            	initialDate = new Date();
            	model.setGtd(initialDate);
            } else {
            	initialDate = model.getGtd();
            }
        	final DateSelectionWidget dateWidget = new DateSelectionWidget(tp.getName(), initialDate);
            dateWidget.setDate(initialDate);
            // Widget-to-model direction: any property change fired by the widget copies its date
            // into the model.
            dateWidget.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    model.setGtd(dateWidget.getDate());
                }
            });
            // Model-to-widget direction: only the model's PARAM_CHANGE event reloads the GTD into
            // the widget.
            model.addPropertyChangeListener("PARAM_CHANGE", new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    dateWidget.setDate(model.getGtd());
                }
            });
            return dateWidget;
        } catch (Exception e1) {
            logger.error("Could not create a date selection widget", e1);
        }
        // Reached only when construction throws; the error is logged and the caller receives null.
        return null;
    }

    /**
     * Chooses the editor by parameter type, and any other type leaves comp null so null is
     * returned. The clip spinner is styled only when its type is highlighted, while the other
     * three are styled inside their factory methods.
     */
    public static Component createFieldComponent(TicketParameter tp, TradeTicketModel model) {
        SpinnerWithBigButtons comp = null;
        if(tp.getType() == ParameterType.PRICE_SPINNER) {
            comp = createPriceSpinner(tp.getIndex(), model);
        } else if(tp.getType() == ParameterType.VOLUME_SPINNER) {
            comp = createVolumeSpinner(model);
        } else if(tp.getType() == ParameterType.HIDDEN_VOLUME_SPINNER) {
            comp = createHiddenVolumeSpinner(model);
        } else if(tp.getType() == ParameterType.CLIP_SPINNER) {
            comp = new ClipSpinner(model, false);
            if(tp.getType().isHighlighted()) {
                applySmallSpinnerStyle(comp);
            }
        }

        // A title is set only for named parameters; an unnamed one keeps the spinner's default
        // title.
        if (comp != null && tp.getName() != null) {
            comp.setTitle(tp.getName());
        }
        return comp;
    }

    /**
     * The spinner gets both the raw index and the index shifted by the static price tab order; for
     * index 1 and a price tab order of 2 the second argument is 3.
     */
    public static SpinnerWithBigButtons createPriceSpinner(int tabOrder, TradeTicketModel model) {
        TicketPriceSpinner pricePanel = new TicketPriceSpinner(tabOrder, TicketUtil.addStaticOffset(tabOrder), model);
        applySmallSpinnerStyle(pricePanel);
        return pricePanel;
    }

    public static LotsSpinnerWithBigButtons createVolumeSpinner(TradeTicketModel model) {
        // The maximum comes from getVolumeSpinnerMax, which moves the lots position past any extra
        // price spinners.
        TicketLotsSpinner volPanel = new TicketLotsSpinner(model, true, TicketUtil.getVolumeSpinnerMax(model));
        applySmallSpinnerStyle(volPanel);
        return volPanel;
    }

    public static HiddenVolumeSpinner createHiddenVolumeSpinner(TradeTicketModel model) {
        HiddenVolumeSpinner spinner = new HiddenVolumeSpinner(model);
        applySmallSpinnerStyle(spinner);
        return spinner;
    }

    /**
     * A missing or blank property keeps the default; otherwise only "true" in any case gives true,
     * so "TRUE" yields true while "yes" or "1" yield false.
     */
    public static boolean parseBoolean(String key, boolean defaultValue) {
        boolean result = defaultValue;
        String value = JnlpAwareProperties.getProperty(key);
        if (value != null && value.trim().length() > 0) {
            result = value.equalsIgnoreCase("true");
        }
        return result;
    }

    public static JSpinner createPrioritySpinner(final OrderHandler model, int defaultPriority) {
        // The range runs from defaultPriority up to 9 in steps of 1, so the default is also the
        // lowest selectable priority; a default above 9 makes the SpinnerNumberModel constructor
        // throw IllegalArgumentException.
        final SpinnerNumberModel prioritySpinnerModel = new SpinnerNumberModel(defaultPriority, defaultPriority, 9, 1);

        // The listener is attached before the initial value is set, so setting the amend priority
        // below also writes it back to the handler through this listener.
        prioritySpinnerModel.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                model.setPriority((Integer)prioritySpinnerModel.getNumber());
            }
        });
        // Amend tickets show the handler's existing priority; new tickets hand the default to the
        // handler so both start equal.
        if(model.getTicketMode() == OrderHandler.TicketMode.AMEND) {
            prioritySpinnerModel.setValue(model.getPriority());
        } else { 
            model.setPriority(prioritySpinnerModel.getNumber().intValue());
        }

        // Keeps the spinner in step when the handler's priority changes elsewhere;
        // SpinnerNumberModel fires no change event for an equal value, which ends the round trip
        // at the spinner.
        model.addPropertyChangeListener("syomsPriority", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                Integer newValue = (Integer)evt.getNewValue();
                prioritySpinnerModel.setValue(newValue);
            }
        });

        return NumberSpinner.create(prioritySpinnerModel, true);
    }

    public static JSpinner createDefaultPrioritySpinner(final TradeTicketModel model) {
        // Lowest priority 1, giving a selectable range of 1 to 9.
        return createPrioritySpinner(model, 1);
    }

    public static JSpinner createTriggerTimeSpinner(final OrderHandler model) {

        // getInstance returns the handler's shared model, the same one createTriggerDateSpinner
        // uses, so the time and date spinners of one handler edit one trigger value.
        final TriggerSpinnerModel triggerSpinnerModel = TriggerSpinnerModel.getInstance(model);

        // Each call adds another listener to the shared model; every stored value is copied into
        // the handler's trigger time.
        triggerSpinnerModel.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                model.setTriggerTime((triggerSpinnerModel.getDate()));
            }
        });

        JSpinner timeSpinner = createTimeSpinner(triggerSpinnerModel);
        // Handler-side trigger changes are written through setAbsoluteValue, skipping the
        // date/time merge in setValue; a null time leaves the spinner unchanged.
        model.addPropertyChangeListener("syomsTriggerTime", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName() == "syomsTriggerTime") {
                    Date newTriggerTime = ((Date) evt.getNewValue());

                    if (newTriggerTime != null) {
                        triggerSpinnerModel.setAbsoluteValue((newTriggerTime));
                    }
                }
            }
        });

        // New tickets start at the current time and amend tickets at the existing trigger time;
        // JSpinner.setValue passes through the model's setValue, so the merge rules apply to this
        // initial value.
        if (model.getTicketMode() != OrderHandler.TicketMode.AMEND) {
            timeSpinner.setValue(new Date());
        } else {
            timeSpinner.setValue(model.getTriggerTime());
        }

        return timeSpinner;
    }

    public static JSpinner createTimeSpinner(final AbstractSpinnerDateModel dateModel) {
        final JSpinner spinner = new JSpinner(dateModel);
	final String hoursMinutesSeconds = "HH:mm:ss";
        // The editor formats with HH:mm:ss, and the same pattern drives a separate
        // SimpleDateFormat that rewrites the text after a failed commit.
        JSpinner.DateEditor editor = new JSpinner.DateEditor(spinner, hoursMinutesSeconds);
	final SimpleDateFormat timeFormat = new SimpleDateFormat(hoursMinutesSeconds);
        spinner.setEditor(editor);
        final JFormattedTextField textField = editor.getTextField();
	// On focus loss a partial entry such as "9" or "12:3" is padded by normalizeTimeText to full
	// HH:mm:ss text the formatter can parse.
	textField.addFocusListener(new FocusAdapter() {
        public void focusLost(FocusEvent fe)
        {
            textField.setText(normalizeTimeText(textField.getText()));
        }
	});
        textField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent ke)
            {
                // Enter normalizes and then commits; if the text still cannot be parsed, the field
                // is reset to the model's current value.
                if (ke.getKeyChar() == '\n')
                {
		    textField.setText(normalizeTimeText(textField.getText()));
                    try
                    {
                        spinner.commitEdit();
                    } catch (ParseException ex)
                    {
                        textField.setText(timeFormat.format(dateModel.getValue()));
                    }
                }

                char ch = ke.getKeyChar();
                // A typed '.' is turned into ':' so it can serve as the separator.
                if (ch == '.')
                {
                    ke.setKeyChar(ch = ':');
                    ke.setKeyCode(KeyEvent.VK_COLON);
                }
                String s = textField.getText();
                // Counts separators already present, capped at two: none gives 0, one gives 1, two
                // or more give 2. For "12:3" both lookups return 2, so one more colon may be
                // typed; for "12:30:" a further colon is refused.
                int index = s.indexOf(":");
                int numColons = (index == -1 ? 0 : 1) + ((s.lastIndexOf(":") == index) ? 0 : 1);
                boolean validKey = Character.isDigit(ch) || ((ch == ':') && (numColons < 2));

                // Only digits and permitted colons pass; every other typed character, including
                // the Enter character itself, is consumed after the handling above.
                if (!validKey) {
                    ke.consume();
		return;
		}

            }
        });

        spinner.addMouseWheelListener(new MouseWheelListener()
        {

            public void mouseWheelMoved(MouseWheelEvent e)
            {
                textField.requestFocus();
                // The text offset under the pointer picks the unit: in HH:mm:ss, offsets 0 to 2
                // are hours, 3 to 5 minutes, and the rest seconds.
                int caretPos = textField.viewToModel(e.getPoint());
                int calendarField;
                if (caretPos < 3) {
                    calendarField = Calendar.HOUR_OF_DAY;
                } else if (caretPos < 6) {
                    calendarField = Calendar.MINUTE;
                } else {
                    calendarField = Calendar.SECOND;
                }
		dateModel.setCalendarField(calendarField);

                try {
                    // A negative rotation steps forward and a positive one back; setAbsoluteValue
                    // stores the stepped value as is, without the date/time merge.
                    if (e.getWheelRotation() < 0) {
                        dateModel.setAbsoluteValue(dateModel.getNextValue());
                    } else {
                        dateModel.setAbsoluteValue(dateModel.getPreviousValue());
                    }
                } catch (IllegalArgumentException iae) {
                    // no next or previous value within the bounds
                }

                // Selecting the unit's digits afterwards shows which field the wheel is changing.
                selectDateField(spinner, calendarField);
            }
        });

        // Only non-JTrader sessions switch the field to the smaller bold font.
        if (!SessionContext.getSessionContext().isJTrader())
        {
            textField.setFont(SMALL_SPINNER_FONT);
        }

        return spinner;
    }

    private static class MinuteDocumentFilter extends DocumentFilter
    {

        public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {
            if (isMinute(string))
            {
                super.insertString(fb, offset, string, attr);
            }
        }

        public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException
        {
            if (isMinute(text))
            {
                super.replace(fb, offset, length, text, attrs);
            }
        }

        private boolean isMinute(String text)
        {
            boolean filter = true;
            try {
                if (text.indexOf(":") < 0) {
                    Integer.valueOf(text);
                }
            } catch (Exception e) {
                filter = false;
            }
            return filter;
        }
    }

    private static class MinuteFormatEditor extends JTextField implements FocusListener, MouseMotionListener, PropertyChangeListener, ChangeListener {

        private final JSpinner spinner;
        private final AlgoTag tag;
        private final TradeTicketModel ticketModel;

        public MinuteFormatEditor(JSpinner spinner, AlgoTag tag, TradeTicketModel ticketModel) {
            this.spinner = spinner;
            this.tag = tag;
            this.ticketModel = ticketModel;
            ((AbstractDocument) this.getDocument()).setDocumentFilter(new MinuteDocumentFilter());
            setBackground(Color.WHITE);
            addFocusListener(this);
            addMouseMotionListener(this);
            ticketModel.addPropertyChangeListener(tag.getTag(), this);
            spinner.getModel().addChangeListener(this);
            setText(formatMinuteText((Integer) spinner.getModel().getValue()));
        }

        public void mouseMoved(MouseEvent e) {
            updateValues();
        }
        public void mouseDragged(MouseEvent e) {}

        public void focusLost(FocusEvent focusEvent) {
            updateValues();
        }
        public void focusGained(FocusEvent e) {}

        public void propertyChange(PropertyChangeEvent evt)
        {
            AlgoValue value = ticketModel.getAlgoValue(tag);
            int newValue = 0;
            if (value != null) {
                newValue = (Integer) value.getValue();
            }
            spinner.getModel().setValue(newValue);
        }

        public void stateChanged(ChangeEvent e)
        {
            int value = (Integer) spinner.getModel().getValue();
            setText(formatMinuteText(value));
            ticketModel.setAlgoValue(new AlgoValue(tag, Integer.valueOf(value)));
        }

        private void updateValues()
        {
            int value = parseMinuteText(getText());
            spinner.getModel().setValue(value);
            setText(formatMinuteText(value));
        }
    }

    private static int parseMinuteText(String text)
    {
        int minutes = 0;
        String[] time = text.split(":");
        if (time != null && time.length > 0)
        {
            int hrs = 0;
            try {
                hrs = Integer.valueOf(time[0]);
                if (hrs > 5) {
                    hrs = 5;
                } else if (hrs < 0) {
                    hrs = 0;
                }
            } catch (Exception e) {
                hrs = 0;
            }

            int min = 0;
            try {
                min = Integer.valueOf(time[1]);
                if (min > 59) {
                    min = 59;
                } else if (min < 0) {
                    min = 0;
                }
            } catch (Exception e) {
                min = 0;
            }

            minutes = (hrs * 60) + min;
            if (minutes > 300) {
                minutes = 300;
            }
        }
        return minutes;
    }

    private static String formatMinuteText(int minutes)
    {
        int h = 0;
        int m = 0;
        if (minutes < 0) {
            minutes = 0;
        } else if (minutes > 300) {
            minutes = 300;
        }
        h = minutes / 60;
        m = minutes % 60;
        String mString = "";
        if (m < 10) {
            mString = "0";
        }
        return "0" + h + ":" + mString + m;
    }

    private static String normalizeTimeText(String s)
    {
        // Pads a partly typed time to HH:mm:ss, and text of 8 or more characters is returned
        // unchanged. Traced through the steps below, "9" becomes "09:00:00", "9:5" becomes
        // "09:05:00", "12:3" becomes "12:03:00", "12:30:5" becomes "12:30:05" and "12:30:" becomes
        // "12:30:00".
        if (s.length() < 8)
        {
            int fs = s.indexOf(":");
            int ls = s.lastIndexOf(":");
            // A one-character entry or a one-digit hour gets a leading zero; fs and ls still hold
            // the positions from before this insert, which the next checks use.
            if (s.length() == 1 || fs == 1)
            {
                s = "0" + s;
            }
	    // No colon means only hours were typed, so minutes and seconds are set to zero. With one
	    // colon seconds are appended, and a two-digit hour followed by one minute digit, as in
	    // "12:3", first has its minute padded to "12:03".
	    if (fs == -1)
	    {
		s = s + ":00:00";
	    }
	    else if (ls == fs)
	    {
		if (s.length() == 4 && fs == 2)
		{
		    s = s.substring(0, 3) + "0" + s.substring(3);
		}
		s = s + ":00";
	    }

	    // Positions are recomputed after the edits above. A gap under three between the colons
	    // means the minutes have fewer than two digits, so "0" or "00" is inserted after the first
	    // colon and ls is moved by the same amount.
	    fs = s.indexOf(":");
	    ls = s.lastIndexOf(":");
	    if (ls - fs < 3)
	    {
                String startString = s.substring(0, fs + 1);
                String endString = s.substring(fs + 1);
                s = startString + ((ls - fs == 1) ? "00" : "0") + endString;
		ls += (3 - (ls - fs));
	    }
	    // With the second colon at offset 5, a length of 7 means one seconds digit, which gets a
	    // leading zero, and a length of 6 means no seconds, so "00" is appended.
	    if (s.length() == 7 && ls == 5)
	    {
		s = s.substring(0, 6) + "0" + s.substring(6);
	    }
	    if (s.length() == 6 && ls == 5)
	    {
		s = s + "00";
	    }
        }
	return s;
    }

    public static JSpinner createDateSpinner(final AbstractSpinnerDateModel spinnerDateModel)
    {
        // Field order follows the default locale's pattern: one starting with M gives MM/dd/yyyy,
        // and anything else gives dd/MM/yyyy. fieldMap records which calendar field sits in text
        // slot 0 and slot 1 for the mouse-wheel handler.
        Map<Integer, Integer> fieldMap = new HashMap<Integer, Integer>();
        SimpleDateFormat defFormat = new SimpleDateFormat();
        String defaultPattern = defFormat.toLocalizedPattern();
        String dateFmt = "dd/MM/yyyy";
        if (defaultPattern.startsWith("M"))
        {
            fieldMap.put(0, Calendar.MONTH);
            fieldMap.put(1, Calendar.DAY_OF_MONTH);
            dateFmt = "MM/dd/yyyy";
        }
        else
        {
            fieldMap.put(1, Calendar.MONTH);
            fieldMap.put(0, Calendar.DAY_OF_MONTH);
        }
        final SimpleDateFormat dateFormat = new SimpleDateFormat(dateFmt);

        // The upper bound is ten years from now and no lower bound is set here; the wheel steps by
        // day unless the pointer picks another field.
        Calendar futureDate = Calendar.getInstance();
        futureDate.setTimeInMillis(System.currentTimeMillis());
        futureDate.add(Calendar.YEAR, 10);
        spinnerDateModel.setEnd(futureDate.getTime());
        spinnerDateModel.setCalendarField(Calendar.DAY_OF_MONTH);

        final JSpinner spinner = new JSpinner(spinnerDateModel);
        JSpinner.DateEditor editor = new JSpinner.DateEditor(spinner, dateFmt);
        spinner.setEditor(editor);
        final JFormattedTextField textField = editor.getTextField();
        textField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent ke)
            {
                // Enter commits the typed date; if it cannot be parsed, the field is rewritten
                // from the model value in the chosen pattern.
                if (ke.getKeyChar() == '\n')
                {
                    try
                    {
                        spinner.commitEdit();
                    }
                    catch (ParseException ex)
                    {
                        textField.setText(dateFormat.format(spinnerDateModel.getValue()));
                    }
                }

                char ch = ke.getKeyChar();
                // A '.' becomes '/', and a '/' is accepted only while fewer than two separators
                // are present, counted as in the time spinner; any other non-digit is consumed.
                if (ch == '.')
                {
                    ke.setKeyChar(ch = '/');
                    ke.setKeyCode(KeyEvent.VK_SLASH);
                }
                
                String s = textField.getText();
		int index = s.indexOf("/");
		int numSeps = (index == -1 ? 0 : 1) + ((s.lastIndexOf("/") == index) ? 0 : 1);
		boolean validKey = Character.isDigit(ch) || ((ch == '/') && (numSeps < 2));

		if (!validKey) {
                    ke.consume();
		return;
		}
            }
        });


        spinner.addMouseWheelListener(new MouseWheelListener()
        {

            public void mouseWheelMoved(MouseWheelEvent e)
            {
                textField.requestFocusInWindow();
                // The pointer's text offset selects the field: 0 to 2 is the first slot and 3 to 5
                // the second, both taken from fieldMap, and anything further right is the year.
                int caretPos = textField.viewToModel(e.getPoint());
                textField.setCaretPosition(caretPos);
                JSpinner.DateEditor currentEditor = (JSpinner.DateEditor) spinner.getEditor();
                Integer calendarField = Calendar.YEAR;
                if (caretPos < 3)
                {
                    calendarField = fieldMap.get(0);
                    spinnerDateModel.setCalendarField(calendarField);
                }
                else if (caretPos < 6)
                {
                    calendarField = fieldMap.get(1);
                    spinnerDateModel.setCalendarField(calendarField);
                }
                else
                {
                    spinnerDateModel.setCalendarField(Calendar.YEAR);
                }

                try
                {
                    // Stepping past a bound throws IllegalArgumentException, which is caught so
                    // the value stays where it was.
                    if (e.getWheelRotation() < 0)
                    {
                        spinnerDateModel.setAbsoluteValue(spinnerDateModel.getNextValue());
                    } else
                    {
                        spinnerDateModel.setAbsoluteValue(spinnerDateModel.getPreviousValue());
                    }
                } catch (IllegalArgumentException iae)
                {
                    // no next or previous value within the bounds
                }

                // Setting the value reformats the text, so the caret is put back before the field
                // selection is made.
                textField.setCaretPosition(caretPos);
                selectDateField(spinner, calendarField);
            }
        });

        // Same font rule as the time spinner.
        if (!SessionContext.getSessionContext().isJTrader())
        {
            textField.setFont(SMALL_SPINNER_FONT);
        }

        return spinner;
    }

    private static void selectDateField(JSpinner spinner, int calendarField)
    {
        // Maps the calendar field to its pattern letter, year by default, finds the first run of
        // that letter in the editor pattern and selects the same span in the text. With dd/MM/yyyy
        // and MONTH, 'M' starts at 3 and runs 2 characters, so offsets 3 to 5 are selected. Text
        // offsets match pattern offsets only for fixed-width numeric patterns like those built
        // here. A non-date editor, or a field absent from the pattern, selects nothing.
        if (!(spinner.getEditor() instanceof JSpinner.DateEditor)) return;
        JSpinner.DateEditor editor = (JSpinner.DateEditor) spinner.getEditor();
        String pattern = editor.getFormat().toLocalizedPattern();

        JFormattedTextField textField = editor.getTextField();
        int ch = 'y';
        if (calendarField == Calendar.MONTH) ch = 'M';
        if (calendarField == Calendar.DAY_OF_MONTH) ch = 'd';
        if (calendarField == Calendar.HOUR_OF_DAY) ch = 'H';
        if (calendarField == Calendar.MINUTE) ch = 'm';
        if (calendarField == Calendar.SECOND) ch = 's';
        int fs = pattern.indexOf(ch);
        if (fs < 0) return;
        int l = 0;
        for (int i = fs; i < pattern.length() && pattern.charAt(i) == ch; ++i) l++;
        textField.setSelectionStart(fs);
        textField.setSelectionEnd(fs + l);
    }

    public static JSpinner createTriggerDateSpinner(final OrderHandler model) {

        // Shares the handler's model with createTriggerTimeSpinner. The change listener is
        // attached before the initial value so that setting now, or the amend trigger time, also
        // reaches the handler.
        final TriggerSpinnerModel spinnerDateModel = TriggerSpinnerModel.getInstance(model);
        spinnerDateModel.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                model.setTriggerTime((spinnerDateModel.getDate()));
            }
        });

        spinnerDateModel.setCalendarField(Calendar.DAY_OF_MONTH);
        JSpinner spinner = createDateSpinner(spinnerDateModel);

        if (model.getTicketMode() != OrderHandler.TicketMode.AMEND) {
            spinner.setValue(new Date());
        } else {
            spinner.setValue(model.getTriggerTime());
        }

        // Same handler-to-model sync as the time spinner, bypassing the date/time merge.
        model.addPropertyChangeListener("syomsTriggerTime", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName() == "syomsTriggerTime") {
                    Date newTriggerTime = ((Date) evt.getNewValue());

                    if (newTriggerTime != null) {
                        spinnerDateModel.setAbsoluteValue((newTriggerTime));
                    }
                }
            }
        });

        return spinner;
    }

    /**
     * Date spinner model that keeps the existing time of day when only a date is set, and the existing date
     * when only a time is set. The value is rechecked every second.
     */
    public static abstract class AbstractSpinnerDateModel extends SpinnerDateModel {
        boolean lastValid = true;

        static Map<TradeTicketModel, TriggerSpinnerModel> triggerSpinnerModels = new HashMap<TradeTicketModel, TriggerSpinnerModel>();

        protected AbstractSpinnerDateModel() {
            // Each instance schedules checkValue as a repeating task through NamedThreadFactory
            // with the 1000 ms values given, so the subclass's enable check is re-run periodically
            // as well as after every stored value.
            NamedThreadFactory.scheduleRepeating(new Runnable() {
                public void run() {
                    checkValue();
                }
            }, "Timer - SpinnerDateModel", 1000L, 1000L);
        }

        /**
         * Subclass hooks: updateValueFromModel reloads from the owner, ignoreUpdates returning
         * true makes setValue drop every value, and checkEnabled runs after each stored value and
         * on each timer tick.
         */
        public abstract void updateValueFromModel();

        public abstract boolean ignoreUpdates();

        protected abstract void checkEnabled();

        public void setValue(Object date) {

            // Non-Date values, including null, are dropped, as is every value while ignoreUpdates
            // returns true.
            if (date == null || !(date instanceof Date)) {
                return;
            }

            if (ignoreUpdates()) {
                return;
            }

            Calendar newCal = Calendar.getInstance();
            Calendar oldCal = Calendar.getInstance();
            // The current value must be a Date here; oldCal supplies whichever part the new value
            // lacks.
            oldCal.setTime((Date) getValue());
            newCal.setTime((Date)date);


            // A value at exactly midnight on any day other than day 1, month 0, year 1970 counts
            // as date-only input, so the current time of day is copied in; a newly picked day
            // therefore keeps an existing 14:30:05 trigger time.
            if (newCal.get(Calendar.HOUR_OF_DAY) == 0 && newCal.get(Calendar.MINUTE) == 0 && newCal.get(Calendar.SECOND) == 0 && newCal.get(Calendar.MILLISECOND) == 0 &&
                !(newCal.get(Calendar.DAY_OF_MONTH) == 1 && newCal.get(Calendar.YEAR) == 1970 && newCal.get(Calendar.MONTH) == 0)) {
                newCal.set(Calendar.HOUR_OF_DAY, oldCal.get(Calendar.HOUR_OF_DAY));
                newCal.set(Calendar.MINUTE, oldCal.get(Calendar.MINUTE));
                newCal.set(Calendar.SECOND, oldCal.get(Calendar.SECOND));
                newCal.set(Calendar.MILLISECOND, oldCal.get(Calendar.MILLISECOND));
                date = newCal.getTime();
            } else if (newCal.get(Calendar.DAY_OF_MONTH) == 1 && newCal.get(Calendar.YEAR) == 1970 && newCal.get(Calendar.MONTH) == 0) {
                newCal.set(Calendar.DAY_OF_MONTH, oldCal.get(Calendar.DAY_OF_MONTH));
                newCal.set(Calendar.MONTH, oldCal.get(Calendar.MONTH));
                newCal.set(Calendar.YEAR, oldCal.get(Calendar.YEAR));
                date = newCal.getTime();
            }

            setAbsoluteValue(date);
        }

        /**
         * Stores the date with no merging and then runs checkValue, so wheel steps and handler
         * syncs still trigger the enable check.
         */
        protected void setAbsoluteValue(Object date) {
            super.setValue(date);
            checkValue();
        }

        protected void checkValue() {
            checkEnabled();
        }
    }

    /**
     * Trigger time spinner model, one shared instance per order handler.
     */
    private static class TriggerSpinnerModel extends AbstractSpinnerDateModel {
        /**
         * The order handler whose trigger time this model edits and whose enable check it runs.
         */
        OrderHandler model;

        /**
         * Holds one model per handler; getInstance creates it on the first request and returns the
         * same instance afterwards, which lets the date and time spinners share one value.
         */
        static Map<OrderHandler, TriggerSpinnerModel> triggerSpinnerModels = new HashMap<OrderHandler, TriggerSpinnerModel>();

        public static TriggerSpinnerModel getInstance(final OrderHandler newModel) {

            TriggerSpinnerModel tsm = triggerSpinnerModels.get(newModel);
            if (tsm == null) {
                tsm = new TriggerSpinnerModel(newModel);
                triggerSpinnerModels.put(newModel, tsm);
            }
            return tsm;
        }

        private TriggerSpinnerModel(OrderHandler newModel) {
            model = newModel;
            NamedThreadFactory.scheduleRepeating(new Runnable() {
                public void run() {
                    checkValue();
                }
            }, "Timer - TriggerSpinnerModel", 1000L, 1000L);
        }

        /**
         * Takes the trigger time from the order handler unless it is already shown.
         */
        public void updateValueFromModel() {
            // Only a trigger time that differs from the shown value is applied, and it goes
            // through AbstractSpinnerDateModel.setValue, so it is merged like user input and a
            // null time is dropped there.
            if (getValue() == null || !getValue().equals(model.getTriggerTime()))
                super.setValue(model.getTriggerTime());
        }

        public boolean ignoreUpdates() {
            // Trigger models accept every Date, so setValue is never short-circuited.
            return false;
        }

        protected void checkEnabled() {
            // Delegates to the handler, so the timer and every stored value re-run the handler's
            // enable check.
            model.checkEnabled();
        }
    }

    public static String confirmationModeKey(TicketTool.ConfirmationMode confirmationMode) {
        // The enum constant's name is the bundle key, so each ConfirmationMode constant needs a
        // matching entry or getString throws MissingResourceException; embeddedPositionKey below
        // follows the same rule.
        return getTicketText(confirmationMode.name());
    }

    public static String embeddedPositionKey(TicketTool.EmbeddedTicketPosition embeddedTicketPosition) {
        return getTicketText(embeddedTicketPosition.name());
    }

    public static void applyLargeSpinnerStyle(SpinnerWithBigButtons spin) {
        // Large and small styles differ only in width, 200 versus 90 pixels; both use a 70-pixel
        // height, a one-column grid and SPINNER_FONT.
        spin.setPreferredSize(new Dimension(200, 70));
        spin.setMinimumSize(new Dimension(200, 70));
        spin.setLayout(new GridLayout(0, 1));
        spin.setEditFont(SPINNER_FONT);
    }

    public static void applySmallSpinnerStyle(SpinnerWithBigButtons spin) {
        spin.setPreferredSize(new Dimension(90, 70));
        spin.setMinimumSize(new Dimension(90, 70));
        spin.setLayout(new GridLayout(0, 1));
        spin.setEditFont(SPINNER_FONT);
    }

    public static String getBuyActionName(TradeTicketModel model) {
        // Tradables that pass isLmeStrategy use the BORROW and LEND captions; all others use the
        // Side enum's text.
        if (isLmeStrategy(model.getSelectedTradable())) {
            return BORROW;
        } else {
            return Side.BUY.toString();
        }
    }

    public static String getSellActionName(TradeTicketModel model) {
        if (isLmeStrategy(model.getSelectedTradable())) {
            return LEND;
        } else {
            return Side.SELL.toString();
        }
    }

    public static boolean isLmeStrategy(Tradable tradable) {
        // The checks run in order so the Strategy cast happens only once the tradable type is
        // STRATEGY; the last test compares against a fixed strategy type id, and a null tradable
        // returns false.
        if (tradable == null) return false;

        // check that its on LME
        if (tradable.getExchange().getExchangeBehaviour() != Exchange.ExchangeBehaviour.LME) return false;

        // check that it is a strategy
        if (tradable.getTradableType() != Tradable.Type.STRATEGY) return false;

        // finally check its the right type
        return ((Strategy) tradable).getTypeId() == 107;
    }

    private static String getTicketText(String key)
    {
        return ticketBundle.getString(key);
    }

    /**
     * Figures out the value for the volume spinner with respect to dialog configuration as regards price spinners.
     */
    public static int getVolumeSpinnerMax(TradeTicketModel model)
    {
        // Starts from the lots tab order. When lots comes after the prices and the order type
        // needs several prices, one slot per extra price is added: lots 3, price 2 and two
        // required prices give 4. When lots comes before price, the result stays at the lots
        // order.
        int result = StaticTicketModel.getInstance().getLotsTabOrder();
        int pricesReqd = getPricesRequired(model);
        if (result > StaticTicketModel.getInstance().getPriceTabOrder() && pricesReqd > 1)
        {
            result += pricesReqd - 1;
        }

        return result;
    }

    private static int getPricesRequired(TradeTicketModel model)
    {
        // With no model or no order type, one price is assumed, so no shift happens.
        int pricesReqd = 1;
        if (model != null && model.getOrderType() != null) {
            pricesReqd = model.getOrderType().getNumPricesReqd();
        }
        return pricesReqd;
    }

    /**
     * Figures out the value for the hidden volume spinner with respect to dialog configuration as regards price spinners.
     */
    public static int getHiddenVolumeMax(TradeTicketModel model)
    {
        // Same rule anchored at the account tab order: account 5, price 2 and three required
        // prices give 7.
        int result = StaticTicketModel.getInstance().getAccountTabOrder();
        int pricesReqd = getPricesRequired(model);
        if (result > StaticTicketModel.getInstance().getPriceTabOrder() && pricesReqd > 1)
        {
            result += pricesReqd - 1;
        }

        return result;
    }

    /**
     * Adds the static tab order offset to the given index.
     */
    public static int addStaticOffset(int tab)
    {
        return tab + StaticTicketModel.getInstance().getPriceTabOrder();
    }

    public static Component createClipCountLabel(TradeTicketModel model)
    {
        return new ClipCountLabel(model);
    }

    /**
     * Shows the clip count, refreshed on every "lots" or "clipsize" event; the owner must call
     * dispose to detach both listeners from the model.
     */
    private static class ClipCountLabel extends JLabel implements Disposable, PropertyChangeListener
    {
        TradeTicketModel model;

        ClipCountLabel(TradeTicketModel m)
        {
            model = m;
            model.addPropertyChangeListener("lots", this);
            model.addPropertyChangeListener("clipsize", this);
            updateFromModel();
        }

        private void updateFromModel()
        {
            double lots = model.getLots();
            double clip = model.getClipSize();
            // The count is lots divided by clip size, rounded up: 25 lots in clips of 10 gives 3.
            // By Java's double rules, a zero clip size with positive lots gives infinity, cast to
            // Integer.MAX_VALUE, and zero lots over zero gives NaN, cast to 0.
            setText(CLIP_COUNT + " " + (int)Math.ceil(lots / clip));
            // The minimum size tracks the preferred size so a longer text is not squeezed by the
            // layout.
            setMinimumSize(getPreferredSize());
        }

        public void propertyChange(PropertyChangeEvent evt)
        {
            updateFromModel();
            repaint();
        }

        public void dispose()
        {
            model.removePropertyChangeListener("lots", this);
            model.removePropertyChangeListener("clipsize", this);
        }

    }

    public static boolean validateBlockTradeSupport(Tradable selectedTradable) {

        // The checks run in order. The session feature comes first, with a dialog on failure. A
        // null tradable then returns false with no dialog. Finally, the exchange must offer order
        // type 44, or a dialog naming the exchange is shown. The result is true only when all
        // three checks pass.
        if (!SessionContext.getSessionContext().getSession().hasFeature(11)) {
            DialogPane.showMessageDialog((java.awt.Component) DesktopController.getInstance().getActiveDesktop().getFrame(),
                    bundle.getString("BlockUnsupportedFeature"),
                    bundle.getString("BlockUnsupportedFeatureTitle"),
                    1);
            return false;
        }

        if (selectedTradable == null) return false;

        if (selectedTradable.getExchange().getOrderType(44) == null) {
            DialogPane.showMessageDialog((java.awt.Component) DesktopController.getInstance().getActiveDesktop().getFrame(),
                    MessageFormat.format(bundle.getString("BlockUnsupportedExchange"), selectedTradable.getExchange().getName()),
                    bundle.getString("BlockUnsupportedExchangeTitle"),
                    1);
            return false;
        }

        return true;
    }

    public static boolean validateCrossSupport(Tradable selectedTradable) {

        // Mirrors the block-trade check with session feature 10, order type 42 and the Cross
        // message keys, in the same order and with the same silent false for a null tradable.
        if (!SessionContext.getSessionContext().getSession().hasFeature(10)) {
            DialogPane.showMessageDialog((java.awt.Component) DesktopController.getInstance().getActiveDesktop().getFrame(),
                    bundle.getString("CrossUnsupportedFeature"),
                    bundle.getString("CrossUnsupportedFeatureTitle"),
                    1);
            return false;
        }

        if (selectedTradable == null) return false;

        if (selectedTradable.getExchange().getOrderType(42) == null) {
            DialogPane.showMessageDialog((java.awt.Component) DesktopController.getInstance().getActiveDesktop().getFrame(),
                    MessageFormat.format(bundle.getString("CrossUnsupportedExchange"), selectedTradable.getExchange().getName()),
                    bundle.getString("CrossUnsupportedExchangeTitle"),
                    1);
            return false;
        }

        return true;
    }

}
