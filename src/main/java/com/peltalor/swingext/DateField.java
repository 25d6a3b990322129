package com.peltalor.swingext;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.text.Caret;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

/**
 * A simple date entry textfield.<p>
 *
 * Validates user input to ensure that a valid date value exists.<p>
 *
 * Provides up-down arrow controls for stepping forwards/backwards in time if the caret
 * position corresponds to an editable date field.<p>
 *
 * Note: not all date formats can be successfully edited; in these cases, the date can
 * only be updated by direct entry into the entry field.
 */
public class DateField extends FormTextField {

    public static final String INCREMENT_ACTION_NAME = "increment";
    public static final String DECREMENT_ACTION_NAME = "decrement";

    private static final int FIELD_WIDTH = 7; // default width
    /**
     * This is fixed once when the class loads, so in a long-running session the "today" default
     * stays at the load date and does not advance.
     */
    private static final Date TODAY = new Date(); // default date if none is supplied

    private DateFormat dateFormat;
    /**
     * This formatter is static and shared by all fields, so it must only be used from one thread.
     */
    private static final SimpleDateFormat tipFormat = new SimpleDateFormat("dd MMM yyyy");

    // date format pattern decoding
    private String[] patternSeparators;
    private Integer[] fieldCodes;
    private int defaultField;

    /**
     * This array and calendarKeys are read in pairs by index, so an entry added to one must be
     * added at the same index in the other. Both 'h' and 'K' map to HOUR, and 'k' maps to
     * HOUR_OF_DAY.
     */
    private static final char[] patternKeys = { 'G','y','M','d','h','H','m','s','S','E','D','F','w','W','a','k','K' };
    private static final int[] calendarKeys = { Calendar.ERA, Calendar.YEAR, Calendar.MONTH, Calendar.DATE, Calendar.HOUR,
    Calendar.HOUR, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND, Calendar.DAY_OF_WEEK,
    Calendar.DAY_OF_YEAR, Calendar.DAY_OF_WEEK_IN_MONTH, Calendar.WEEK_OF_YEAR, Calendar.WEEK_OF_MONTH,
    Calendar.AM_PM, Calendar.HOUR_OF_DAY, Calendar.HOUR };

    /**
     * This single calendar is shared by every DateField, so stepping is only sound while all calls
     * come from one thread, such as the event dispatch thread.
     */
    private static final GregorianCalendar cal = new GregorianCalendar(); // used to increment/decrement date fields

    private static HashMap keyToCalendarMap = new HashMap(patternKeys.length,1);
    static {
        for (int i = 0; i < patternKeys.length; i++) {
            keyToCalendarMap.put(String.valueOf(patternKeys[i]),new Integer(calendarKeys[i]));
        }
    }

    public DateField() {
        this(FIELD_WIDTH);
    }

    public DateField(int columns) {
        this(columns, TODAY, null);
    }

    public DateField(Date initialDate) {
        this(FIELD_WIDTH, initialDate, null);
    }

    public DateField(int columns, DateFormat format) {
        this(columns, TODAY, format);
    }

    public DateField(Date initialDate, DateFormat format) {
        this(FIELD_WIDTH, initialDate, format);
    }

    /**
     * Main constructor.
     *
     * @param columns number of columns assigned to this field
     * @param initialDate initial date value used to populate this field
     * @param format DateFormat used to turn the initial date (and all future dates) into text
     */
    public DateField(int columns, Date initialDate, DateFormat format) {
        super("", columns);
        if (initialDate == null) {
            initialDate = new Date();
        }
        if (format == null) {
            format = DateFormat.getDateInstance(DateFormat.SHORT);
            if (format instanceof SimpleDateFormat) {
                // replace the locale's short pattern with a four-digit-year equivalent
                String pattern = ((SimpleDateFormat)format).toLocalizedPattern();
                // A short pattern that begins with the month is treated as month-first; any other
                // pattern, such as one that begins with the year, keeps the locale's format.
                if (pattern.startsWith("M")) {
                    format = new SimpleDateFormat("MM/dd/yyyy");
                } else if (pattern.startsWith("d")) {
                    format = new SimpleDateFormat("dd/MM/yyyy");
                }
            }
        }
        setFormat(format);
        setDefaultField(Calendar.DAY_OF_MONTH);
        String initialText = format.format(initialDate);
        this.setText(initialText);
        currentValue = initialDate;
        previousValue = initialText;
        validValue = true;
        setValidator(this);
        onInit();
        registerKeys();
    }

    /** @return a Date object if the entry field contains recognizable date information; null otherwise */
    public Date getDate() throws ParseException {
        return (Date)getValue();
    }

    /** @param date the date to assign to the entry field (may be null) */
    public void setDate(Date date) {
        // The date is cloned so that later changes to the caller's Date object do not change this
        // field's value.
        setValue(date == null ? date : (Date)date.clone());
    }

    /**
     * Verify that the contents of this textfield represent a valid date; a ParseException is thrown if not.
     *
     * @return a Date object if the supplied input is valid
     */
    public Object validate(String input) throws ParseException {
        try {
            Date date = GuiUtils.parseDate(input);
            // Blank input is accepted as a null date; only non-blank text that does not parse is
            // rejected.
            if (date == null && !input.trim().equals("")) {
                throw new ParseException("Invalid date", 0);
            }
            return date;
        } catch (Throwable ex) {
            throw new ParseException("Invalid date", 0);
        }
    }

    public Object getDefaultValue() {
        // A copy is returned so that callers cannot alter the shared TODAY instance.
        return TODAY.clone();
    }

    /** @return a tooltip description containing the spelt out date */
    public String getToolTipText() {
        try {
            Object obj = getValue();
            return obj == null ? null : tipFormat.format((Date)obj);
        } catch (ParseException ex) {
            return null;
        }
    }

    /**
     * Assign the date field that will be edited if the caret is located outside of the range of the
     * date fields (e.g. if there is a suffix)
     *
     * @param field Calendar field constant (e.g. Calendar.DAY_OF_MONTH)
     */
    public void setDefaultField(int field) {
        defaultField = field;
    }

    /**
     * Respond to up/down keys by (possibly) advancing or retarding the date
     * if the cursor is currently located on a date field; the selection range
     * remains unchanged.
     *
     * @param forward if true, move the date forward in time; otherwise move it backwards
     */
    public void step(boolean forward) {
        if (isEnabled() && isEditable()) {
            int start = getSelectionStart();
            int end = getSelectionEnd();

            // When the whole text is selected no single field is under the caret, so the default
            // field is stepped instead.
            int field = (start == 0 && end >= getDocument().getLength()) ? defaultField : getCaretField();

            try {
                // getDate throws on unparseable text, and a null date makes setTime throw, so both
                // end in the empty catch and the date stays unchanged.
                cal.setTime(getDate());
                cal.add(field, forward ? 1 : -1);
                setDate(cal.getTime());
                // setDate rewrites the text, which would lose the selection, so the original range
                // is restored.
                select(start, end);
            } catch (Throwable ex) {
                // e.g. invalid date: can't handle stepping in this case
            }
        }
    }

    /**
     * Return the Calendar field constant associated with the position of the caret,
     * or the default field if the caret is positioned outside of the edit range of the date.
     */
    public int getCaretField() {
        Caret caret = this.getCaret();
        int position = Math.min(caret.getMark(), caret.getDot());
        return getFieldAt(position);
    }

    /**
     * Return the Calendar field associated with the given position, or the default
     * field if the position is after the last date field.
     */
    public int getFieldAt(int position) {
        // The text is matched against the separators found in the pattern. For "dd/MM/yyyy" and
        // the text "05/11/2024", position 4 passes one "/" and resolves to MONTH.
        String text = getText(false);
        int textSize = text.length();
        if (position >= textSize) {
            return defaultField;
        }

        int field = 0;

        // positions at or before the start of the text belong to the first field
        if (position > 0) {
            char[] chars = text.toCharArray();
            int start = 0;

            // Each pass skips past one separator and any whitespace after it, and counts a field
            // if non-space text starts at or before the position.
            while (start <= position && field < patternSeparators.length) {
                String separator = patternSeparators[field];
                // A null separator means whitespace only, so the current word is skipped up to the
                // next space instead.
                if (separator != null) {
                    start = text.indexOf(separator,start);
                    if (start == -1) {
                        break;
                    }
                    start += separator.length();
                } else {
                    while (start <= position && !Character.isWhitespace(chars[start])) {
                        start++;
                    }
                }
                while (start <= position && Character.isWhitespace(chars[start])) {
                    start++;
                }
                if (start <= position && !Character.isWhitespace(chars[start])) {
                    field++;
                }
            }
        }

        // The first entry of fieldCodes is null when the pattern begins with literal text, so the
        // next entry is used instead.
        Integer fieldObj = fieldCodes[field];
        if (fieldObj == null) {
            fieldObj = fieldCodes[field + 1];
        }
        return fieldObj == null ? defaultField : fieldObj.intValue();
    }

    /**
     * Transform the supplied data object into text
     *
     * @param value a Date object representing the new date to display (may be null)
     */
    protected String convertToText(Object value) {
        if (value == null) return "";
        else if (value instanceof Date) return dateFormat.format((Date)value);
        else return String.valueOf(value);
    }

    /**
     * Called after construction is complete; you should override this method
     * if you want to perform any field initialization
     */
    protected void onInit() {
    }

    /**
     * Register key actions on the Up and Down keys.
     * This method can be overridden to allow the reassignment of keys.
     */
    protected void registerKeys() {
        registerKeyboardAction(incrementAction, KeyStroke.getKeyStroke(KeyEvent.VK_UP,0), JComponent.WHEN_FOCUSED);
        registerKeyboardAction(decrementAction, KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,0), JComponent.WHEN_FOCUSED);
    }

    private void setFormat(DateFormat format) {
        dateFormat = format;
        buildPatternTables();
        try {
            // The text is reformatted with the new format. A value that does not parse leaves the
            // text unchanged.
            super.setText(convertToText(this.getValue()));
        } catch (ParseException ex) {}
    }

    // set up the various tables that map data fields to components in the
    // date format pattern
    private void buildPatternTables() {
        // Both tables stay null for a format that is not a SimpleDateFormat. Such formats can only
        // be edited by typing.
        patternSeparators = null;
        fieldCodes = null;

        if (dateFormat instanceof SimpleDateFormat) {
            String pattern = ((SimpleDateFormat)dateFormat).toLocalizedPattern();

            char[] chars = pattern.toCharArray();
            ArrayList separators = new ArrayList();
            ArrayList fields = new ArrayList();
            Integer field = null;
            StringBuffer currentSep = null;
            String key;
            Integer value;
            // A pattern run such as "dd" repeats the same letter. The field is only recorded when
            // a separator ends the run, so each run adds one entry. For "dd/MM/yyyy" this gives
            // the separators ["/","/"] and the fields [DATE, MONTH, YEAR].
            for (int i = 0; i < chars.length; i++) {
                key = String.valueOf(chars[i]);
                if ((value = (Integer)keyToCalendarMap.get(key)) != null) {
                    if (currentSep != null) {
                        // Whitespace is not kept in a separator, so a separator made only of
                        // spaces is stored as null.
                        separators.add(currentSep.length() == 0 ? null : currentSep.toString());
                        currentSep = null;
                        fields.add(field);
                    }
                    field = value;
                } else {
                    if (currentSep == null) {
                        currentSep = new StringBuffer();
                    }
                    // Any non-pattern character, including a quote, counts as separator text.
                    if (!Character.isWhitespace(chars[i])) {
                        currentSep.append(chars[i]);
                    }
                }
            }
            if (currentSep != null) {
                separators.add(currentSep.length() == 0 ? null : currentSep.toString());
            }
            patternSeparators = new String[separators.size()];
            separators.toArray(patternSeparators);

            // The last field has no separator after it, so it is added here.
            if (field != null) {
                fields.add(field);
            }
            fieldCodes = new Integer[fields.size()];
            fields.toArray(fieldCodes);

        }
    }

    public static class IncrementAction extends TextAction {

        public IncrementAction() {
            super("Increment");
        }

        public void actionPerformed(ActionEvent evt) {
            JTextComponent comp = getTextComponent(evt);
            if (comp instanceof DateField) {
                ((DateField)comp).step(true);
            }
        }

    }

    public static class DecrementAction extends TextAction {

        public DecrementAction() {
            super("Decrement");
        }

        public void actionPerformed(ActionEvent evt) {
            JTextComponent comp = getTextComponent(evt);
            if (comp instanceof DateField) {
                ((DateField)comp).step(false);
            }
        }

    }

    /**
     * A single action instance serves all fields; the target field is taken from each event, not
     * stored in the action.
     */
    private static final Action incrementAction = new IncrementAction();
    private static final Action decrementAction = new DecrementAction();

}
