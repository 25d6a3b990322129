package com.peltalor.util;

/**
 * Interface for an object that can be disposed.
 */
public interface Disposable
{
    /**
     * Disposes of this object (releases resources used for this object).
     * <p>
     * After disposal, the object is no longer usable.  Typical cleanup includes
     * <ul>
     *  <li>freeing any OS specific resources (such as handles, or locks)
     *  <li>remove any listeners
     *  <li>clearing member variables
     *  <li>marking this object as disposed, so that any access throws an exception
     * </ul>
     * <p>
     * It is often useful that the object owning this one will dispose of this one.
     * <p>
     * It is recommended practise to include the dispose as part of a finally statement.
     * <p>
     * Note that it is advised that objects should <strong>not</strong> provide a finaliser/destructor.
     */
    public void dispose();
}
