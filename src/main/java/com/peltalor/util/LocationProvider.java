package com.peltalor.util;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;

/**
 * Loads Country and State Codes from property file and exposes them to the view.
 */
public class LocationProvider {
    private static List<CodeItem> countryCodes = new ArrayList<CodeItem>();
    private static Map<String, ArrayList<CodeItem>> countryStateCodes = new HashMap<String, ArrayList<CodeItem>>();
    private static final String countryCodeDefTag = "countrycodeDefault";
    private static final String stateDefTag = "stateDefault";
    /**
     * Values are split on the first comma into code and name, so a code must not contain one.
     */
    private static final String splitTag = ",";    // note: this must be unique inside the propertyfile key/value-pairs, otherwise won't work!!
    private static final String countryCodeKey = "countrycode.";
    private static final String stateCodeKey = ".state";
    private final static String USER_COUNTRY = "user.country";

	/**
	 * Input codes will be generated, according to the following enumeration.
	 */
    public enum ViewType {CODE, NAME, PROPVALUE }

    private static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.util.locations");

    /**
     * Missing bundle keys throw MissingResourceException during class initialisation, making the
     * whole class unusable.
     */
    public final static String defaultCountryCode = bundle.getString(countryCodeDefTag);
    public final static String defaultState = bundle.getString(stateDefTag);

	/**
	 * Creates and returns a List of Countries defined
	 * within the propertyfile. The List-items are generated as CodeItems for the List.
	 * HINT: when generating the list the <code>defaultCountry</code>identifier will be added as first item to the list!
	 * @param selectedView a valid Enumeration value to which the items will be generated
	 * @return returns a list of values, where <code>toString()</code> will return a selected String of the key or value entry.
	 */
    public static List<CodeItem> getCountryCodes(ViewType selectedView) {
        // fills the countryCodes list only if not already done
        if (countryCodes.size() == 0) loadCountryCodes(selectedView);
        if (countryCodes.size() > 0 && countryCodes.get(0).viewType != selectedView) {
            countryCodes.clear();
            loadCountryCodes(selectedView);
        }
        return countryCodes;
    }

    /**
     * reads Country codes from propertyfile
     * @param selectedView
     */
    private static void loadCountryCodes(ViewType selectedView) {
        Enumeration<String> keys = bundle.getKeys();
        TreeMap<String, String> sortedCountryCodes = null;
        String keyName = null;
        String value = null;
        sortedCountryCodes = new TreeMap<String, String>();
        while (keys.hasMoreElements()) {
            keyName = keys.nextElement();
            // Country keys start with "countrycode." and have no ".state" part; the default tags
            // are excluded by name.
            if (keyName.indexOf(countryCodeKey) == 0                        // starts with key indicator for country codes
                    && keyName.indexOf(stateCodeKey) == -1                    // doesn't contain the state Key
                    && !keyName.equals(countryCodeDefTag)                    // doesn't equal any default tag
                    && !keyName.equals(stateDefTag)) {

                value = bundle.getString(keyName);
                // For NAME the map is keyed by the name part after the comma, so items sort by
                // name; otherwise the value is the key and items sort by the whole value.
                // Duplicate keys keep only the last entry.
                if (ViewType.NAME.equals(selectedView)) sortedCountryCodes.put(value.substring(value.indexOf(splitTag) + 1), value);
                else sortedCountryCodes.put(value, keyName);
            }
        }
        // generate and add sorted items to country list.
        buildCountryItems(sortedCountryCodes, selectedView);
    }


    private static void buildCountryItems(TreeMap<String, String> sortedCountryCodes, ViewType viewType) {
        CodeItem item = null;
        Iterator iterator = null;
        Map.Entry entry = null;
        // The default country item is always first, ahead of the sorted entries.
        item = new CodeItem(defaultCountryCode, viewType);
        countryCodes.add(item);
        iterator = sortedCountryCodes.entrySet().iterator();
        // now add all values to the list
        while (iterator.hasNext()) {
            entry = (Map.Entry) iterator.next();
            if (ViewType.NAME.equals(viewType))
                countryCodes.add(newCodeItem((String) entry.getValue(), viewType));
            else countryCodes.add(newCodeItem((String) entry.getKey(), viewType));
        }
    }


    /**
     * returns CodeItem instance with given viewType.
     *
     * @param propValue a propertyfile value reference
     * @param viewType  how to display this list item
     * @return CodeItem instance
     */
    public static CodeItem newCodeItem(String propValue, ViewType viewType) {
        return new CodeItem(propValue, viewType);
    }

    /**
     * operates on countryCodes and tries to return the CodeItem instance stored
     * for country.
     *
     * @param country country to get CodeItem for
     * @return CodeItem of country if contained or null value
     */
    public static CodeItem findCountryByValue(String country) {
        if (countryCodes.size() == 0)
            loadCountryCodes(ViewType.NAME); // method to call for generating a list of countryCodes
        for (CodeItem cd : countryCodes) {
            // Throws NullPointerException for a null country.
            if (country.equals(cd.getPropValue())) {
                return cd;
            }
        }
        return null;
    }


    /**
     * operates on countryStateCodes and tries to return the CodeItem instance stored
     * for state.
     *
     * @param state   state to get CodeItem for
     * @param country country the state belongs to
     * @return CodeItem of state if contained or null value
     */
    public static CodeItem findStateByValue(String state, String country) {
        if (countryStateCodes.size() == 0)
            loadStateCodes(ViewType.NAME); // method to call for generating a list of stateCodes
        if (countryStateCodes.containsKey(country)) {
            for (CodeItem st : countryStateCodes.get(country)) {
                if (state.equals(st.getPropValue())) {
                    return st;
                }
            }
        }
        return null;
    }

    /**
     * method for getting State Codes returns always the list independent of any selected country
     * NOTE: SELECT YOUR COUNTRY FIRST!! The list can response with null values an java.lang.NullPointerException if
     * you try to iterate on the result
     *
     * @param country    the about which the stateCodes are retrieved
     * @param selectView (type, name) depends on which type of sotring items the list shall return
     * @return ArrayList<CodeItem> with states of the country
     */
    public static List<CodeItem> getStateCodes(String country, ViewType selectView) {
        // get the states for the selected country
        if (countryStateCodes.size() == 0)
            loadStateCodes(selectView);
        else if (countryStateCodes.values().iterator().next().get(0).viewType != selectView) {
            countryStateCodes.clear();
            loadStateCodes(selectView);
        }
        // Returns null for a country with no states; state lists are rebuilt when the requested
        // view type changes.
        return countryStateCodes.get(country);
    }

    /**
     * read state codes from property file.
     *
     * @param viewType defines how to generate stateKeys and values
     */
    private static void loadStateCodes(ViewType viewType) {
        Enumeration<String> keys = bundle.getKeys();
        // holds the states in a treemap sorted by its keys
        Map<String, TreeMap<String, String>> sortedStateCodes = new HashMap<String, TreeMap<String, String>>();
        TreeMap<String, String> states = null;
        String keyName = null;
        String value = null;
        while (keys.hasMoreElements()) {
            keyName = keys.nextElement();
            value = bundle.getString(keyName);

            if (keyName.indexOf(countryCodeKey) == 0 // starts with keyIndicator for country
                    && keyName.indexOf(stateCodeKey) > 0) { // contains the state key
                // this gives us the country key
                String countryKey = keyName.substring(0, keyName.indexOf(stateCodeKey));
                // look if we already have got this map
                if (sortedStateCodes.containsKey(countryKey))
                    states = sortedStateCodes.get(countryKey);
                else { // instanciate a new treemap for the states
                    states = new TreeMap<String, String>();
                    sortedStateCodes.put(countryKey, states);
                }
                // now put the state into the treemap sorted for the key
                if (ViewType.NAME.equals(viewType))
                    states.put(value.substring(value.indexOf(splitTag) + 1), value);
                else states.put(value, keyName);
            }
        }
        // now we build the ArrayList<CodeItem> in countryStateCodes with the information from sortedStateCodes
        buildStateItems(sortedStateCodes, viewType);
    }

    /**
     * build state codes with matching international country information by using
     * the provided sorted map.
     * Map contains instances of <key(country), value(state)>
     *
     * @param sortedStateCodes map with sorted state codes information.
     * @param viewType         defining how to stringify the CodeItem instances to return
     */
    private static void buildStateItems(Map<String, TreeMap<String, String>> sortedStateCodes, ViewType viewType) {
        // now we build the ArrayList<CodeItem> in countryStateCodes with the information from sortedStateCodes
        Iterator mapIter = null;
        Map.Entry mapEntry = null;
        // One default item is shared by every country's list, so changing it affects them all.
        CodeItem stateItem = newCodeItem(defaultState, viewType); // sets "default select ..."
        TreeMap<String, String> states = null;
        Iterator cIterator = null;
        Map.Entry cEntry = null;
        String keyName = null;
        ArrayList<CodeItem> newStateList = null;
        // iterate through the states map for each country
        mapIter = sortedStateCodes.entrySet().iterator();
        while (mapIter.hasNext()) { // map with all entry for all countries
            newStateList = new ArrayList<CodeItem>();
            mapEntry = (Map.Entry) mapIter.next();
            states = (TreeMap<String, String>) mapEntry.getValue();
            // add the "default select ..." item as the first in this list
            newStateList.add(stateItem);
            cIterator = states.entrySet().iterator();
            while (cIterator.hasNext()) { // build the statelist for a single country
                cEntry = (Map.Entry) cIterator.next();
                if (ViewType.NAME.equals(viewType))
                    newStateList.add(newCodeItem((String)cEntry.getValue(),viewType)); // returns country-state-string
                else newStateList.add(newCodeItem((String)cEntry.getKey(),viewType)); // returns the state value
            }
            // now put the new created arraylist for this country into the countryStateCodes
            keyName = (String) mapEntry.getKey();
            // Lists are keyed by the bundle value of the country key, not the key itself, so
            // lookups must pass that value.
            countryStateCodes.put(bundle.getString(keyName), newStateList);
        }
    }

    /**
     * returns the current country item for the current country or null value
     *
     * @return
     */
    public static CodeItem getCurrentCountry() {
        String currentCountry = System.getProperty(USER_COUNTRY);
        for (CodeItem cd : countryCodes) {
            // Matches items whose value starts with the user.country property; the default item is
            // checked too. Returns null if the list has not been loaded; a missing property throws
            // NullPointerException.
            if (cd.getPropValue().indexOf(currentCountry) == 0) return cd;
        }
        return null;
    }


    /**
     * joins the <code>code</code> parameter and the <code>state</code> parameter
     * according to the countrycode state splitTag.
     *
     * @param code
     * @param state
     * @return joined code,state
     */
    public static String joinCodeAndName(String code, String state) {
        String result = null;
        // A blank code gives null even when a state is given; the state is appended only when
        // non-empty.
        if (code != null && !"".equals((result = code.trim()))) {
            if (state != null && !"".equals(state))
                result += (splitTag + state.trim());
        } else result = null;
        return result;
    }

    /**
     * returns positional 0 countrycode item and positional 1 with the statecode item, if
     * present within <code>loc</code>. Returned items match with the country and state list items
     *
     * @param loc string value containing countrycode,statecode, counrycode
     * @return
     */
    public static String[] resolveLocation(String loc) {
        String[] locations = new String[2];
        // "US,CA" splits into country "US" and state "CA"; extra parts are ignored.
        String[] split = loc.split(splitTag);
        String country = split[0];
        String state = null;
        if (split.length > 1) state = split[1];
        // find items to these codes
        for (CodeItem cd : countryCodes) {
            // check if propValue contains at index 0 the assigned country-string
            if (cd.getPropValue().indexOf(country) == 0) {
                country = cd.getPropValue();
            }
        }
        if (state != null && !"".equals(state)) {
            // If no state list exists for the resolved country this throws NullPointerException.
            for (CodeItem st : countryStateCodes.get(country)) {
                if (st.getPropValue().indexOf(state) == 0) {
                    state = st.getPropValue();
                }
            }
        }
        locations[0] = country;
        locations[1] = state;
        return locations;
    }

	/**
	 * helper class representing a country code item from the propertyfile
	 */
    public static class CodeItem {

        private String propValue;
        private ViewType viewType;

        /**
         * inits CodeItem with the given value and viewType.
         *
         * @param propValue value to gert codeitem for
         * @param viewType  - how to display item
         */
        public CodeItem(String propValue, ViewType viewType) {
            this.propValue = propValue;
            this.viewType = viewType;
        }

        /**
         * returns the code part of the value
         *
         * @return code
         */
        public String getCode() {
            if (propValue.indexOf(splitTag) == -1)
                return propValue;
            else return propValue.substring(0, propValue.indexOf(splitTag));
        }

        /**
         * returns the name part of the value
         *
         * @return name
         */
        public String getName() {
            // Without a comma indexOf gives -1, so the whole value is returned.
            return propValue.substring(propValue.indexOf(splitTag) + 1);
        }

        public String getPropValue() {
            return propValue;
        }

        public void setPropValue(String propValue) {
            this.propValue = propValue;
        }

        public ViewType getViewType() {
            return viewType;
        }

        public void setViewType(ViewType viewType) {
            this.viewType = viewType;
        }

        public String toString() {
            // PROPVALUE shows the raw value; CODE and NAME show the parts before and after the
            // comma.
            if (viewType.equals(ViewType.CODE)) return getCode();
            else if (viewType.equals(ViewType.NAME)) return getName();
            else return propValue;
        }

        /**
         * This overloads rather than overrides Object.equals, so collections and hashing do not
         * use it.
         */
        public boolean equals(CodeItem item) {
            if (propValue.equals(item.getPropValue())
                    && viewType.equals(item.getViewType())) return true;
            else return false;
        }

    } // end of CodeItem

}
