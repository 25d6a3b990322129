/*
 * Loads extra order field descriptions once from an XML resource into a map keyed by upper-cased
 * exchange value, then serves lookups that try a specific code before the exchange and return
 * copies. The single instance is created on the first getInstance call, and loading runs inside
 * its constructor.
 */
package com.peltalor.api.common;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Retrieves extra order field descriptions from an xml file, keyed by exchange
 * or by a more specific code.
 */
public class ExtraOrderFieldsManager {

    private static ExtraOrderFieldsManager instance;
    private Map<String, ExtraOrderFieldsDescription> descriptions = new HashMap<String, ExtraOrderFieldsDescription>();
    private static final Logger logger = Logger.getLogger(ExtraOrderFieldsManager.class);

    private ExtraOrderFieldsManager() {

        try {
            // Any loading failure is logged and swallowed, leaving an instance whose map is empty
            // or partly filled.
            loadDescriptions();
        }
        catch (Exception e) {
            logger.error("Failed to initialise Extra Order Field Manager ", e);
        }

    }

    public static ExtraOrderFieldsManager getInstance() {
        if (instance == null) {
            instance = new ExtraOrderFieldsManager();
        }
        return instance;
    }

    public ExtraOrderFieldsDescription lookupDescription(String exchange, String uxcode) {
        return lookupDescription(exchange, uxcode, false);
    }

    public ExtraOrderFieldsDescription lookupDescription(String exchange, String uxcode, boolean createIfMissing) {
        ExtraOrderFieldsDescription description = null;
        if (uxcode != null && uxcode.length() > 0) {
            // Keys are stored upper-cased, so both lookups upper-case their argument and match
            // without regard to case.
            description = descriptions.get(uxcode.toUpperCase());
        }
        if (description == null) {
            description = descriptions.get(exchange.toUpperCase());
        }
        // A copy is returned so callers can change it without touching the cached entry; with
        // createIfMissing a new description for the exchange is made instead of returning null.
        return description == null ? (createIfMissing ? new ExtraOrderFieldsDescription(exchange) : null)
            : description.copyDescription();
    }

    private void loadDescriptions() throws Exception {
        ExtraOrderFieldsXMLParser parser = new ExtraOrderFieldsXMLParser();
        InputStream in = getClass().getClassLoader().getResourceAsStream("ExchangeExtraOrderFields.xml");
        if (in == null) {
            Logger.getLogger(this.getClass().getName()).error(
                "No ExchangeExtraOrderFields.xml file present");
        }
        else {
            for (ExtraOrderFieldsDescription description : parser.readDescriptions(in)) {
                description.sortFields();
                // Descriptions are keyed by their own exchange value, so a later one with the same
                // key replaces an earlier one.
                descriptions.put(description.getExchange().toUpperCase(), description);
            }
        }

    }

}
