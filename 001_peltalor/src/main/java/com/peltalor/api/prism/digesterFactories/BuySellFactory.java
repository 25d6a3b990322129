/*
 * Turns the side attribute of an XML element into a BuySell value when Commons Digester calls
 * createObject. The text is matched against each side's display name, in the root locale and then
 * in the default locale. If neither matches, it is parsed as an integer and compared with each
 * side's id. A missing attribute, or a value that matches nothing, raises an Exception.
 */
package com.peltalor.api.prism.digesterFactories;

import com.peltalor.api.BuySell;

import java.util.Locale;

import org.apache.commons.digester.AbstractObjectCreationFactory;
import org.xml.sax.Attributes;

public class BuySellFactory extends AbstractObjectCreationFactory {

    @Override
    public Object createObject( Attributes attributes ) throws Exception {

        String sideString = attributes.getValue("side");
        if ( sideString == null ) {
            throw new Exception("Mandatory attribute side is missing");
        }

        BuySell bs = null;
        // Both the root-locale and the default-locale names are accepted, so one file reads the
        // same under any default locale.
        if ( sideString.equals(BuySell.BUY.getDisplayName(Locale.ROOT)) || sideString.equals(BuySell.BUY.getDisplayName()) ) {
            bs = BuySell.BUY;
        } else if ( sideString.equals(BuySell.SELL.getDisplayName(Locale.ROOT)) || sideString.equals(BuySell.SELL.getDisplayName()) ) {
            bs = BuySell.SELL;
        }
        if ( bs == null ) {
            try {
                // Text that is not a number throws NumberFormatException, which is ignored here,
                // so bs stays null and the error below is raised.
                final int bsId = Integer.parseInt(sideString);
                if ( bsId == BuySell.BUY.getId() ) {
                    bs = BuySell.BUY;
                } else if ( bsId == BuySell.SELL.getId() ) {
                    bs = BuySell.SELL;
                }
            } catch ( NumberFormatException ignored ) {
            }
        }

        if ( bs == null ) {
            throw new Exception("Invalid value for tag side" + (sideString != null ? sideString : ""));
        }
        
        return bs;
    }
    
}
