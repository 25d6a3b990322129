/*
 * Combo box model seeded with a single entry, the exchange that the shared session context's
 * session returns from getTradableCache when the model is built.
 */
package com.peltalor.generalgui.ui.orders;

import com.peltalor.api.Exchange;
import com.peltalor.api.Session;
import com.peltalor.generalgui.ui.context.SessionContext;

import javax.swing.DefaultComboBoxModel;

/**
 * Combo box model holding the session's exchange.
 *
 */

class MelExchangeComboModel extends DefaultComboBoxModel
{
	Exchange exchange;
    
	public MelExchangeComboModel()
    {
    	Session session = SessionContext.getSessionContext().getSession();
    	
    	this.exchange = session.getTradableCache();
        
         addElement( exchange ); 
 		session.getDataSource().getExchanges() ;
    }

}
