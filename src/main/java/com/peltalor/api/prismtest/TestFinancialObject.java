package com.peltalor.api.prismtest;

import com.peltalor.util.PropertyNotifier;

/**
 * Registers itself with the session on construction, so the session must not be null.
 */
abstract class TestFinancialObject extends PropertyNotifier {
    protected static final String CONTENT = "FinancialObjectContent";
    protected String name;
    protected TestSession session;

    protected TestFinancialObject(String rawName, TestSession session) {
        this.name = rawName;
        this.session = session;
        session.addProxy(this);
    }

    /**
     * Gets the raw name for the object.
     *
     * @return The name of the object as it was given.
     */
    protected String getRawName() {
        return this.name;
    }

    /**
     * Gets the name of this object.
     *
     * @return null
     *
     * @see #getDisplayName
     */
    public String getName() {
        // Returns null by default. Subclasses supply the real name, and getDisplayName relies on
        // it.
        return null;
    }

    /**
     * Get the name of this object that is to be presented to the user.
     *
     * @see #getName()
     */
    protected String getDisplayName() {
        return this.getName();
    }

}
