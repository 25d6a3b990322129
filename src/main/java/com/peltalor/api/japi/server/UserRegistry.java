/*
 * Singleton whose register and unregister are synchronized. A second register for the same name
 * from getUser replaces the first, and unregistering an unknown name has no effect.
 */
package com.peltalor.api.japi.server;

import com.peltalor.stas.PatsUser;

import java.util.HashMap;
import java.util.Map;

// In-memory store of users, keyed by user name
public final class UserRegistry {

    private static UserRegistry INSTANCE = new UserRegistry();
    private final Map<String, PatsUser> users = new HashMap<String, PatsUser>();

    private UserRegistry() {
    }

    public static UserRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void register(PatsUser user) {
        users.put(user.getUser(), user);
    }

    public synchronized void unregister(String username) {
        users.remove(username);
    }
}
