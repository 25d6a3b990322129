/*
 * Describes one configurable algo parameter: a display name, a wire tag, a value type, an optional
 * tooltip and field mapping, and, for enumerations, a list of display and wire option pairs.
 * `createValue` turns a wire string into a typed `AlgoValue` chosen by the type. Adding an option
 * switches the type to `ENUM`. That is the one change this class makes to the type after
 * construction. Two tags are equal by their tag text alone, and `hashCode` follows the same text.
 */
package com.peltalor.api;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class AlgoTag
{
    private static Logger logger = Logger.getLogger(AlgoTag.class);
    public enum PatsField
    {
        LOTS_FIELD,
        PRICE1_FIELD,
        PRICE2_FIELD,
        NONE    // 'display' field
    }

    public Type getType()
    {
        return type;
    }

    /**
     * Picks the value class from the current type. Because `addValueOption` may have switched the
     * type to `ENUM`, the options must be added before values are created. The tradable is only
     * read for `PRICE` tags.
     */
    public AlgoValue createValue(String s, Tradable t)
    {
        switch (type)
        {
            case DATE_AND_TIME:
                try
                {
                    // A date that cannot be parsed is logged and rejected with an
                    // IllegalArgumentException.
                    return new AlgoDateValue(this, AlgoDateValue.format.parse(s));
                }
                catch (ParseException pex)
                {
                    logger.error("Could not interprete date '" + s + "'", pex); //$NON-NLS-1$ //$NON-NLS-2$
                    throw new IllegalArgumentException("Could not interprete date '" + s + "'", pex); //$NON-NLS-1$ //$NON-NLS-2$
                }

            case ENUM:
                // An option matches only on its exact wire value. A string that matches no option
                // still yields a plain string value rather than an error.
                for (AlgoOption opt : possibleValues)
                {
                    if (opt.getWireValue().equals(s))
                    {
                        return new AlgoEnumValue(this, opt);
                    }
                }
                return new AlgoValue<String>(this, s);

            case VOLUME:
            case NUMBER:
                // `VOLUME` and `NUMBER` both become integers. For example, "12" gives 12, and text
                // that is not an integer throws `NumberFormatException` from the `Integer`
                // constructor.
                return new AlgoValue<Integer>(this, new Integer(s));

            case PRICE:
                // The tradable's own price format parses the string, and the `AlgoPrice` keeps
                // that format for rendering the value back out.
                Price p = t.getPriceFormat().getPriceFor(s);
                return new AlgoPrice(this, p, t.getPriceFormat());

            case STRING:
            default:
                return new AlgoValue<String>(this, s);
        }

    }

    public enum Type
    {
        VOLUME,
        NUMBER,
        PRICE,
        DATE_AND_TIME,
        STRING,
        ENUM
    }

    ;
    private String name;

    private String tag;
    protected Type type;

    protected List<AlgoOption> possibleValues;

    protected String toolTip;

    protected PatsField patsField = PatsField.NONE;

    protected AlgoTag(String name, String tag, Type type)
    {
        this.name = name;
        this.tag = tag;
        this.type = type;
    }

    public List<AlgoOption> getPossibleValues()
    {
        return possibleValues;
    }

    public String getTag()
    {
        return tag;
    }

    public static class AlgoOption
    {
        private String displayValue;
        private String wireValue;

        private AlgoOption(String displayValue, String wireValue)
        {
            this.displayValue = displayValue;
            this.wireValue = wireValue;
        }

        public String toString()
        {
            return displayValue;
        }

        public String getWireValue()
        {
            return wireValue;
        }

        public String getDisplayValue()
        {
            return toString();
        }
    }

    /**
     * The list is created on the first option, and options keep the order they were added in.
     * Duplicates are not rejected.
     */
    protected void addValueOption(String displayValue, String wireValue)
    {
        if (possibleValues == null)
        {
            possibleValues = new ArrayList<AlgoOption>();
        }
        possibleValues.add(new AlgoOption(displayValue, wireValue));

        type = Type.ENUM;
    }

    public int hashCode()
    {
        return tag.hashCode();
    }

    /**
     * Compares the tag with `String.valueOf(obj)`. For another `AlgoTag` that is its `toString`,
     * which is its tag, so tags with the same text are equal. A plain `String` holding the same
     * text also counts as equal.
     */
    public boolean equals(Object obj)
    {
        return tag.equals(String.valueOf(obj));
    }

    public String getDisplayName()
    {
        return name;
    }


    public String toString()
    {
        return tag;
    }

    public String getTooltip()
    {
        return toolTip;
    }

    public PatsField getPatsField()
    {
        return patsField;
    }
}
