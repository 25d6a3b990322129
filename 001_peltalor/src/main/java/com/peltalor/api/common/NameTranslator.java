/*
 * Keeps, for each code, an optional full name and an optional short name, plus three display
 * settings, and saves or restores all of them through java.util.prefs. The add methods build the
 * map one name at a time, so a code's full and short names are set on their own and stay in one
 * record. saveState writes one child node per record under NameTranslations and the settings under
 * DisplayStyle. loadState reads that same layout back through the same add methods. The getters
 * return null both for an unknown code and for a name that was never set.
 */
package com.peltalor.api.common;

import com.peltalor.api.CommodityDisplay;
import com.peltalor.util.PreferenceConfigurable;

import java.util.HashMap;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.apache.log4j.Logger;

public class NameTranslator implements PreferenceConfigurable {

    private static Logger logger = Logger.getLogger(NameTranslator.class);
    private boolean showExchangeNames = true;
    private boolean shortFutureNames = false;

    /**
     * Keyed by code. A record may hold just one of its two names, with the other left null.
     */
    private HashMap<String, TranslationRecord> nameTranslations = new HashMap<>();

    private static final String TRANSLATION_NODE = "NameTranslations";
    private static final String DISPLAYSTYLE_NODE = "DisplayStyle";
    private static final String EXCHANGE_NAMES_SHOWN_NODE = "ShowExchangeNames";
    private static final String SHORT_FUTURE_NAMES_NODE = "ShortFutureNames";
    private static final String COMMODITY_DISPLAY_STYLE_NODE = "CommodityDisplayStyle";

    private CommodityDisplay commodityDisplay = CommodityDisplay.NAME;

    @Override
    public void saveState(Preferences node) {
        try {
            Preferences translationNode = node.node(TRANSLATION_NODE);

            for (TranslationRecord translationRecord : nameTranslations.values()) {
                // Preferences treats "/" as a path separator, so a code such as "A/B" would make
                // nested nodes. It is stored as "A@B" here, and loadState turns the "@" back into
                // "/".
                Preferences trNode = translationNode.node(translationRecord.code.replaceAll("/", "@"));
                if (translationRecord.fullName != null) {
                    trNode.put("FullName", translationRecord.fullName);
                }
                if (translationRecord.shortName != null) {
                    trNode.put("ShortName", translationRecord.shortName);
                }
                // node() above creates the child even when there is nothing to write, so a record
                // with both names null has its new node removed again and leaves no trace.
                if (translationRecord.fullName == null && translationRecord.shortName == null) {
                    trNode.removeNode();
                }
            }
            Preferences displayStyleNode = node.node(DISPLAYSTYLE_NODE);
            // Flags are stored as the text "true" or "false", which is the form loadState compares
            // against.
            Boolean b = Boolean.valueOf(showExchangeNames);
            displayStyleNode.put(EXCHANGE_NAMES_SHOWN_NODE, b.toString());

            b = Boolean.valueOf(shortFutureNames);
            displayStyleNode.put(SHORT_FUTURE_NAMES_NODE, b.toString());

            CommodityDisplay cmd = getCommodityDisplay();
            String cmdName = null;
            if (cmd != null) {
                cmdName = cmd.name();
            }
            displayStyleNode.put(COMMODITY_DISPLAY_STYLE_NODE, cmdName);

        } catch (BackingStoreException e) {
            logger.error("Error while saving preferences", e);
        }
    }

    @Override
    public void loadState(Preferences node) {
        try {
            Preferences translationNode = node.node(TRANSLATION_NODE);

            String[] children = translationNode.childrenNames();
            for (String aChildren : children) {
                Preferences child = translationNode.node(aChildren);
                String fullName = child.get("FullName", null);
                // The "@" is turned back into "/" so the code matches the key that saveState
                // started from.
                String code = aChildren.replaceAll("@", "/");
                // Both adders run for every child, so a missing FullName or ShortName key stores
                // null for that name in the record.
                addFullTranslation(code, fullName);
                String shortName = child.get("ShortName", null);
                addShortTranslation(code, shortName);
            }

            Preferences displayStyleNode = node.node(DISPLAYSTYLE_NODE);
            String value = displayStyleNode.get(EXCHANGE_NAMES_SHOWN_NODE, "true");
            // The default is "true" when the key is absent. Any stored text other than exactly
            // "true" reads as false.
            showExchangeNames = value.equals("true");

            value = displayStyleNode.get(SHORT_FUTURE_NAMES_NODE, "false");
            shortFutureNames = value.equals("true");

            value = displayStyleNode.get(COMMODITY_DISPLAY_STYLE_NODE, CommodityDisplay.NAME.name());
            if (value != null) {
                // valueOf needs the stored text to match a constant name exactly.
                setCommodityDisplay(CommodityDisplay.valueOf(value));
            }
        } catch (BackingStoreException ex) {
            logger.error("Error while loading preferences", ex);
        }
    }

    public void addShortTranslation(String code, String shortName) {
        // An existing record is reused, so the full name it already holds survives. For example,
        // addFullTranslation("X","Foo") followed by addShortTranslation("X","F") leaves one record
        // with both names.
        TranslationRecord tr = nameTranslations.get(code);
        if (tr == null) {
            tr = new TranslationRecord();
            tr.code = code;
            tr.fullName = null;
        } else {
            // Removing and then putting the same object back under the same key leaves the map as
            // if the record had been updated in place.
            nameTranslations.remove(code);
        }
        tr.shortName = shortName;
        nameTranslations.put(tr.code, tr);
    }

    public void addFullTranslation(String code, String fullName) {
        TranslationRecord tr = nameTranslations.get(code);

        if (tr == null) {
            tr = new TranslationRecord();
            tr.code = code;
            tr.shortName = null;
        } else {
            nameTranslations.remove(code);
        }

        tr.fullName = fullName;
        nameTranslations.put(tr.code, tr);
    }

    public String getFullName(String name) {
        TranslationRecord tr = nameTranslations.get(name);
        if (tr != null) {
            return tr.fullName;
        }
        return null;
    }

    public String getShortName(String name) {
        TranslationRecord tr = nameTranslations.get(name);
        if (tr != null) {
            return tr.shortName;
        }
        return null;
    }

    public boolean getShortMonths() {
        // This reads the flag that is persisted under ShortFutureNames.
        return shortFutureNames;
    }

    public void setShortMonths(boolean v) {
        shortFutureNames = v;
    }

    public class TranslationRecord {
        public String fullName;
        public String shortName;
        public String code;
    }

    public void showExchangeNames(boolean show) {
        showExchangeNames = show;
    }

    public boolean exchangeNamesShown() {
        return showExchangeNames;
    }

    public void setCommodityDisplay(CommodityDisplay disp) {
        commodityDisplay = disp;
    }

    public CommodityDisplay getCommodityDisplay() {
        return commodityDisplay;

    }

}
