package com.peltalor.api.common;

/**
 * An expired object that is purged on its own, as soon as it is removed, rather than in the
 * session's next purge of the registered expired objects.
 */
public interface Purgeable extends ExpiryDelegate {
}
