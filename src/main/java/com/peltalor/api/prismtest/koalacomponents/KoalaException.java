/*
 * Checked exception thrown by Koala components, with the four standard constructors taking a
 * message, a cause, both or neither.
 */
package com.peltalor.api.prismtest.koalacomponents;

public class KoalaException extends Exception {

    static final long serialVersionUID = 1L;

    public KoalaException() {
        super();
    }

    public KoalaException(String message) {
        super(message);
    }

    public KoalaException(String message, Throwable cause) {
        super(message, cause);
    }

    public KoalaException(Throwable cause) {
        super(cause);
    }
}
