package com.peltalor.api.common;

import com.peltalor.api.ExpiryStatus;
import com.peltalor.util.PropertyChangeSupportEx;

import java.util.ArrayList;

/**
 * <p>Classes can extend this and then register themselves as child objects in their parent's 
 * <code>doPurgeChildren(...)</code> method. Their own <code>doPurge(...)</code> method will then be called. This ensures that things
 * are purged in order.
 */
public abstract class AbstractExpiryDelegate  extends PropertyChangeSupportEx implements ExpiryDelegate {
	private ExpiryStatus expiryStatus = ExpiryStatus.VALID;
	
	protected AbstractExpiryDelegate(ExpiryStatus expiryStatus) {
		this.expiryStatus = expiryStatus;
	}

	/**
	 * <p>Purges this object if it has expired, then calls removeExpired() on its expired children.
	 * If all purges succeed, the status becomes PURGED and all property change listeners are removed.
	 */
	public void removeExpired() {
		boolean purgeSucceeded = expiryStatus == ExpiryStatus.EXPIRED || expiryStatus == ExpiryStatus.PURGED;
		
		// Only an EXPIRED object purges itself; an EXPIRED or PURGED one can end up PURGED, and a
		// VALID one still purges its children.
		if (expiryStatus == ExpiryStatus.EXPIRED) {
			purgeSucceeded = doPurge();
		}
		
		// doPurgeChildren() is called first so children are purged even when this object's own
		// purge failed; both results must hold for PURGED.
		purgeSucceeded = doPurgeChildren() && purgeSucceeded;
		
		if (purgeSucceeded) {
			setExpiryStatus(ExpiryStatus.PURGED);
			// Once PURGED, listeners are dropped so observers no longer hold this object; later
			// status changes reach nobody.
			removeAllPropertyChangeListeners();
		}
	}

	/**
	 * @see com.peltalor.api.common.ExpiryDelegate#getExpiryStatus()
	 */
	public ExpiryStatus getExpiryStatus() {
		return expiryStatus;
	}
	
	/**
	 * @see com.peltalor.api.common.ExpiryDelegate#setExpiryStatus(ExpiryStatus)
	 * Only fires property change event if previous status is not same as new one
	 */
	public void setExpiryStatus(ExpiryStatus expiryStatus) {
		// Identity comparison is enough for enum values and suppresses duplicate events when the
		// status is set again.
		if (this.expiryStatus != expiryStatus) {
			ExpiryStatus oldExpiryStatus = this.expiryStatus;
			this.expiryStatus = expiryStatus;
			
			firePropertyChange("ExpiryStatus", oldExpiryStatus, expiryStatus);
		}
	}
	
	/**
	 * 
	 * @return true if everything is purged. If it is false the AbstractExpiryDelegate will not change its status to PURGED.
	 */
	protected abstract boolean doPurge();
	
	/**
	 * Default implementation calls removeExpired on all expired child objects retrieved by getExpiredObjects(). 
	 * @return true if all purges successful. This object will not set itself as PURGED if it returns false.
	 */
	protected boolean doPurgeChildren() {
		ArrayList<ExpiryDelegate> children = getExpiredObjects();
		for (ExpiryDelegate eac : children) {
			eac.removeExpired();
		}
		// Always true, so a child's failed purge never blocks this object; subclasses overriding
		// it can veto PURGED by returning false.
		return true;
	}

	/**
	 * @return ArrayList containing the expired child objects. These will have removeExpired(...) called on them. 
	 */
	protected abstract ArrayList<ExpiryDelegate> getExpiredObjects();
}
