/*
 * Base for mock objects that belong to a session. Construction registers the object with the
 * session and dispose removes it. Identity in sameProxy rests on the string object id. getKey
 * defaults to getName, which is null here, so list models index a plain object only by its id
 * unless a subclass supplies a name.
 */
package com.peltalor.api.mockup;

import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.common.AbstractExpiryDelegate;

import java.beans.PropertyChangeSupport;
import java.util.HashMap;

abstract class EEFinancialObject extends AbstractExpiryDelegate {

    protected static final String CONTENT = "FinancialObjectContent";
    
    private static HashMap constructorMap = new HashMap();
    private static Class[] classArgs = { Integer.TYPE, EESession.class };
    private static Object[] constructorArgs = new Object[2];
    
    protected String objectId;
    protected EESession session;
    private PropertyChangeSupport changeSupport;
    private boolean needsReload;
    
    protected EEFinancialObject(String objectId, EESession session, ExpiryStatus expiryStatus) {

        super(expiryStatus);
        this.objectId = objectId;
        this.session = session;
        // Registration happens inside the base constructor, so the session receives this object
        // before any subclass fields are set.
        session.addFinancialObject(this);
    }

    protected String getObjectId() {
        return objectId;
    }

    protected EESession getSession() {
        return session;
    }
    
    protected void notifyContentChanged() {
        if (changeSupport != null) {
            changeSupport.firePropertyChange(CONTENT, null, null);
        }
    }
    
    public String getName() {
        return null;
    }

    protected String getKey() {
        // Returns null unless getName is overridden. In that case the list models skip the key
        // entry and store only the object id.
        return getName();
    }
    
    /**
     * True only for another EEFinancialObject with an equal objectId. A null objectId on this
     * object would throw NullPointerException.
     */
    protected boolean sameProxy(Object o) {
        return (o instanceof EEFinancialObject) && objectId.equals(((EEFinancialObject)o).objectId);
    }

    void setNeedsReload(boolean needsReload) {
        this.needsReload = needsReload;
    }

    public void dispose() {
    	session.removeFinancialObject(this);
    }
}
