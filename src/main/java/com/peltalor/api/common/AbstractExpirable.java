package com.peltalor.api.common;

import com.peltalor.api.ExpiryStatus;
import com.peltalor.util.PropertyNotifier;

import java.util.ArrayList;

/**
 * Base class for objects that can expire. Expired objects are marked with the
 * status EXPIRED (rather than VALID) and stay available until the next purge,
 * where they are dropped via doPurge() and marked as PURGED.
 * The children returned by getExpiredObjects() are purged along with this object.
 */
public abstract class AbstractExpirable extends PropertyNotifier implements ExpiryDelegate {

    
    /**
     * New objects are VALID unless a subclass passes another status to the constructor.
     */
    private ExpiryStatus expiryStatus = ExpiryStatus.VALID;
    
    protected AbstractExpirable(ExpiryStatus status) {
        expiryStatus = status;
    }
    
    /**
     * If this object is marked as expired, this method will remove the object from
     * all collections via the doPurge() method. We fire a status change so that any
     * listeners will know that this object is of no more use.
     */
    @Override
    public void removeExpired() {
        
        //first - just remove expired objects, NOT the children of this object.
        boolean result = true;
        // Only an EXPIRED object drops its own data; a VALID one still has its children purged, so
        // a whole tree is swept from any root.
        if(expiryStatus == ExpiryStatus.EXPIRED) {
            result = doPurge();
        }
        // Children are purged even when this object's own purge fails, but PURGED is only set when
        // both succeed; a VALID or INACTIVE object keeps its status after its children are purged.
        if(doPurgeChildren() && result && (expiryStatus == ExpiryStatus.EXPIRED || expiryStatus == ExpiryStatus.PURGED)) {
            setExpiryStatus(ExpiryStatus.PURGED);
            // Listeners are removed after the PURGED change is fired, so they still hear the final
            // status.
            removeAllPropertyChangeListeners();
        }
    }

    
    /**
     * Gets the Expiry Status for this object
     * @return Returns the expiryStatus.
     */
    @Override
    public ExpiryStatus getExpiryStatus() {
        return expiryStatus;
    }


    /**
     * Sets the Expiry Status for this object and fires a property change
     * if it differs from the current one.
     * @param expiryStatus The expiryStatus to set.
     */
    @Override
    public void setExpiryStatus(ExpiryStatus expiryStatus) {
        // No event fires when the status is unchanged, so repeated purges do not notify twice.
        if(this.expiryStatus != expiryStatus) {
            ExpiryStatus old = this.expiryStatus;
            this.expiryStatus = expiryStatus;
            firePropertyChange("ExpiryStatus", old, expiryStatus);
        }
    }

    /**
     * Remove infrequently referenced information in this instance:
     * this may cause children of this instance to be purged.
     * @return boolean Whether the purge was successful.
     */
    protected abstract boolean doPurge();
    
    /**
     * This method calls the remove expired method on all subdelegates, which will
     * have an effect of removing all descendants which are no longer used.
     * @return boolean Whether all children were successful.
     */
    protected boolean doPurgeChildren() {
        // Each child handles its own status, so a VALID child only purges its descendants.
        ArrayList<ExpiryDelegate> subObjects = getExpiredObjects();
        for(ExpiryDelegate dele : subObjects) {
            dele.removeExpired();
        }
        // Always true; subclasses that can fail on a child must override this.
        return true;
    }
    
    
    
    protected abstract ArrayList<ExpiryDelegate> getExpiredObjects();

   
}
