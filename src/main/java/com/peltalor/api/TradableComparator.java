/*
 * Orders tradables for sorting: optionally by exchange name and then commodity name, then by
 * tradable type, ranking futures, options and strategies ahead of all others, then within a type
 * by expiry, symbol or a delegated comparator, with full display name breaking remaining ties.
 * compare casts both arguments to Tradable and forwards them to compare2. The sortByName flag is
 * fixed at construction and is also handed to the option and strategy comparators.
 */
package com.peltalor.api;

import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;

/**
 * compares two tradables.
 */
public class TradableComparator implements Comparator {

    /**
     * Built once in the constructor with the same sortByName flag, and consulted only for
     * option-option and strategy-strategy pairs.
     */
    private final OptionComparator optionComparator;
    private final StrategyComparator strategyComparator;
    private boolean sortByName = true;

    /** constructor */
    public TradableComparator(){
        // Defaults to sorting by exchange and commodity name first.
        this(true);
    }

    /** constructor */
    public TradableComparator(boolean sortByName){
        this.sortByName = sortByName;
        strategyComparator = new StrategyComparator(sortByName);
        optionComparator = new OptionComparator(sortByName);
    }

    /** compare two tradables */
    public int compare2(Tradable item1, Tradable item2) {

        // if they are the same item, return 0
        if (item1 == item2) {
            // Identity shortcut: comparing an item with itself, or null with null, gives 0 without
            // calling any getter.
            return 0;
        }

        // Stays 0 when sortByName is false, so the two name checks are skipped and the type
        // ordering decides first.
        int compareValue = 0;

        // compare exchanges by name
        if (sortByName) {
            compareValue = item1.getExchange().getName()
                                .compareTo(item2.getExchange().getName());
        }

        if (compareValue == 0) {

            // sort by commodity
            if (sortByName) {
                compareValue = item1.getCommodity2().getName()
                                    .compareTo(item2.getCommodity2().getName());
            }

            if (compareValue == 0) {

                // sort futures then options then strategies.
                Tradable.Type type1 = item1.getTradableType();
                Tradable.Type type2 = item2.getTradableType();

                // Futures rank first: a future against any non-future gives -1.
                if (type1 == Tradable.Type.FUTURE) {

                    if (type2 == Tradable.Type.FUTURE) {

                        // compare maturity for futures
                        if (item1.getExpiryDate() == null) {
                            // A future with a null maturity sorts first. Two null maturities
                            // compare as equal.
                            compareValue = (item2.getExpiryDate() == null) ? 0 : -1;

                        } else if (item2.getExpiryDate() == null) {
                            // A dated future sorts after one whose expiry date is null.
                            compareValue = 1;

                        } else {
                            // Both are dated, so the earlier expiry sorts first.
                            compareValue = item1.getExpiryDate()
                                              .compareTo(item2.getExpiryDate());
                        }

                    } else {
                        compareValue = -1;
                    }

                } else if (type1 == Tradable.Type.OPTION) {

                    if (type2 == Tradable.Type.OPTION) {

                        // Option pairs go to the option comparator; an option ranks after futures
                        // and before every other type.
                        compareValue = optionComparator.compareOptions((Option)item1, (Option)item2);

                    } else if (type2 == Tradable.Type.FUTURE) {
                        compareValue = 1;

                    } else {
                        compareValue = -1;
                    }

                } else if (type1 == Tradable.Type.STRATEGY) {

                    if (type2 == Tradable.Type.STRATEGY) {
                        // Strategy pairs go to the strategy comparator; a strategy ranks after
                        // futures and options and before all other types.
                        compareValue = strategyComparator.compare((Strategy)item1, (Strategy)item2);

                    } else if ((type2 == Tradable.Type.FUTURE)
                            || (type2 == Tradable.Type.OPTION)) {

                        compareValue = 1;
                    } else {
                        compareValue = -1;
                    }

                    // other types sort after futures, options and strategies
                } else if ((type2 == Tradable.Type.FUTURE)
                            || (type2 == Tradable.Type.OPTION)
                            || (type2 == Tradable.Type.STRATEGY)) {

                    // Reached only when item1 is none of the three leading types but item2 is one,
                    // so item1 sorts after it.
                    compareValue = 1;

                } else if (type1 == Tradable.Type.CASH
                            && type2 == Tradable.Type.CASH) {

                    // Two cash tradables compare by symbol.
                    compareValue = item1.getSymbol2().compareTo(item2.getSymbol2());

                } else if (type1 == Tradable.Type.DAILY_PROMPTS
                        && type2 == Tradable.Type.DAILY_PROMPTS) {

                    // Two daily prompts compare by prompt date, which for some prompts is derived
                    // from the symbol.
                    compareValue = comparePromptDates((PromptContract) item1,
                            (PromptContract) item2);

                }else if ((item1.getExpiryDate() != null)
                            && (item2.getExpiryDate() != null)){

                    // Mixed pairs of other types, for example cash against a daily prompt, compare
                    // by expiry date when both have one.
                    compareValue = item1.getExpiryDate().compareTo(item2.getExpiryDate());

                } else if ((item1.getSymbol2() != null)
                            && (item2.getSymbol2() != null)){

                    // Otherwise they compare by symbol when both have one; if neither pair is
                    // complete the value stays 0 for the tie-breaker.
                    compareValue = item1.getSymbol2().compareTo(item2.getSymbol2());
                }

                if (compareValue == 0) {
                    // Tie-breaker for any comparison still at 0, e.g. two futures with the same
                    // expiry; it gives 0 only when the display names match.
                    compareValue = item1.getFullDisplayName()
                                        .compareTo(item2.getFullDisplayName());
                }
            }
        }

        return compareValue;
    }

    private int comparePromptDates(PromptContract prompt1, PromptContract prompt2) {
        // A null prompt sorts first, and because prompt1 is checked first, two nulls give -1.
        if(prompt1 == null) {
            return -1;
        } else if (prompt2 == null) {
            return 1;
        }
        Date date1 = prompt1.getExpiryDate();
        Date date2 = prompt2.getExpiryDate();

        // prompts of type 1 use a date derived from their symbol
        if (prompt1.getSubtype() == 1) {
            // A subtype 1 prompt replaces its expiry date with a date computed from its symbol by
            // adjustedPromptDate.
            date1 = adjustedPromptDate(prompt1);
        }
        if (prompt2.getSubtype() == 1) {
            date2 = adjustedPromptDate(prompt2);
        }
        // Throws NullPointerException if date1 is null, which can happen for a prompt of another
        // subtype that has no expiry date.
        return date1.compareTo(date2);
    }

    private Date adjustedPromptDate(PromptContract prompt) {
        // Starts from the current date and time, so results depend on when the comparison runs;
        // for example, CASH gives today plus two days, TOM plus one, 3m plus three months, and any
        // other symbol today.
        Calendar cal = Calendar.getInstance();

        if (prompt.getSymbol2().equalsIgnoreCase("TOM")) {
            cal.add(Calendar.DATE, 1);
        } else if (prompt.getSymbol2().equalsIgnoreCase("CASH")) {
            cal.add(Calendar.DATE, 2);
        } else if (prompt.getSymbol2().equalsIgnoreCase("3m")) {
            cal.add(Calendar.MONTH, 3);
        }

        return cal.getTime();
    }

    /** compare two objects as Tradables */
    public int compare(Object arg0, Object arg1) {
        // Casts both arguments, so a non-Tradable argument throws ClassCastException.
        return compare2((Tradable)arg0, (Tradable)arg1);
    }
}
