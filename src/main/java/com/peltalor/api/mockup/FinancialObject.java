/*
 * Base for mock objects tied to an EESession: the constructor registers each instance with its
 * session and dispose unregisters it. notifyContentChanged fires a CONTENT property-change event
 * only when changeSupport is non-null. getKey falls back to getName, which returns null here, and
 * sameProxy matches objects by objectId alone.
 */
package com.peltalor.api.mockup;

import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.common.AbstractExpirable;

import java.beans.PropertyChangeSupport;
import java.util.HashMap;

abstract class FinancialObject extends AbstractExpirable {
    protected static final String CONTENT = "FinancialObjectContent";
    private static HashMap constructorMap = new HashMap();
    private static Class classArgs[] = { Integer.TYPE, EESession.class };
    private static Object constructorArgs[] = new Object[2];
    private boolean needsReload;
    private PropertyChangeSupport changeSupport;

    protected String objectId;
    protected EESession session;

    protected FinancialObject(String objectId, EESession session,
                              ExpiryStatus expiryStatus)
    {
        super(expiryStatus);
        this.objectId = objectId;
        this.session = session;
        // Registration runs inside the base constructor, so the session receives this object
        // before any subclass constructor body has run.
        session.register(this);
    }

    /**
     * Returns the id of the object.
     */
    protected String getObjectId()
    {
        return objectId;
    }

    protected EESession getSession()
    {
        return session;
    }

    protected void notifyContentChanged()
    {
        if (changeSupport != null) {
            // java.beans fires the event even though old and new are both null, because the
            // equality check only applies when both values are non-null.
            changeSupport.firePropertyChange(CONTENT,null,null);
        }
    }

    public String getName()
    {
        return null;
    }

    protected String getKey() {
        return getName();
    }

    protected boolean sameProxy(Object obj) {
        // A null objectId on this object throws NullPointerException; a different subclass with an
        // equal id still counts as the same proxy.
        return (obj instanceof FinancialObject &&
                objectId.equals(((FinancialObject)obj).objectId));
    }

    void setNeedsReload(boolean flag) {
        needsReload = flag;
    }

    public void dispose()
    {
        session.unregister(this);
    }
}
