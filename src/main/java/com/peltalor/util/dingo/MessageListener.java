/*
 * Callback that receives the index of a message added to a message list.
 */
package com.peltalor.util.dingo;

public interface MessageListener {
    public void messageAdded(int index);

}
