/*
 * Carries either a session status update, holding state, link states, message, error code and
 * event kind, or a typed value with its key. The constructor used decides which group of fields is
 * filled, and the other group keeps default values.
 */
package com.peltalor.api;

import java.util.EventObject;

/**
 * Indicates the 'state'-change of a session, or carries a value the session received, keyed by
 * the kind of data it is.
 */

public class SessionEvent<T> extends EventObject {
    //possible values to be assigned to 'type'
    public static final int SESSION_STATE_CHANGED = 0; //default
    public static final int BACKGROUND_THREAD_CHANGED = 1;
    public static final int SESSION_PROGRESS_MESSAGE = 2;
    public static final int SESSION_WARNING_MESSAGE = 3;
    public static final int SESSION_LOGIN_FAILED = 4;

    /**
     * Stays 0, which equals SESSION_STATE_CHANGED, for events built through the value
     * constructors.
     */
    private int type;
    private int sessionState;
    private int linkStates[];
    private String message;
    private int errorCode;

    private T value;
    private EventData key;


    public SessionEvent(Session source, int sessionState, int linkStates[], String message, int error) {
        this(source, sessionState, linkStates, message, error, SESSION_STATE_CHANGED);
    }

    public SessionEvent(Session source, int sessionState, int linkStates[], String message, int error, int type) {
        super(source);
        this.type = type;
        this.sessionState = sessionState;
        // The array is cloned so later changes by the caller do not alter the event; a null array
        // throws NullPointerException here.
        this.linkStates = linkStates.clone();
        this.message = message;
        this.errorCode = error;
    }


    /**
     * Builds an event whose value and key are both null.
     */
    public SessionEvent(Object source) {
        this(null, null, source);
    }

    public SessionEvent(T value, EventData key, Object source) {
        super(source);
        this.key = key;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public int getSessionState() {
        return sessionState;
    }

    /**
     * Hands out the stored clone itself, so callers that modify it change what other listeners
     * see.
     */
    public int[] getLinkStates() {
        return linkStates;
    }

    public String getMessage() {
        return message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public T getValue() {
        return value;
    }

    public EventData getKey() {
        return key;
    }
}
