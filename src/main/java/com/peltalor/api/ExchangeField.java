/*
 * Describes one exchange-specific order field: its name, length, allowed value pairs, current and
 * display value, default, indexes and FIX tag, and whether it takes free text. getFieldFor returns
 * the field for a given value.
 */
package com.peltalor.api;

import java.util.List;

import com.peltalor.util.pair.Pair;

public interface ExchangeField {
    String EXCHANGE_FIELDS = "exchangeFields";
    String BACK_OFFICE_ID = "backOfficeID";
    String BADGE_NUMBER = "badgeNumber";
    String BIG_REF_NUMBER = "bigRefNumber";

    String getName();

    int getLength();

    List<Pair<String, String>> getPossibleValues();

    String getValue();

    ExchangeField getFieldFor(String value);

    String getDisplayValue();

    String getStasField();

    int getFieldIndex();

    int getIndex();

    String getDefault();

    boolean isFreeTextField();

    int getFixTag();
}
