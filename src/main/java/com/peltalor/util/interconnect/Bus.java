/*
 * Carries messages within the process through two static routers that share one Listener
 * interface. The key accessor delivers a post to listeners registered under an equal key. The
 * typed accessor delivers it to listeners registered under a Class that the key's class can be
 * assigned to. The Bus singleton registers a listener with one router or the other, depending on
 * whether the key is a Class, but it posts to both and removes from both. Listeners run
 * synchronously on the thread that posts.
 */
package com.peltalor.util.interconnect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Simple in-process messaging mechanism.
 */
public class Bus {

    /**
     * These are shared command keys for editing lists; because they are Strings, they travel
     * through the key accessor.
     */
    public static final String STD_MOVE_UP = "standard.move.selection.up";
    public static final String STD_MOVE_DOWN = "standard.move.selection.down";
    public static final String STD_DELETE = "standard.delete.selection";
    public static final String STD_DELETE_ALL = "standard.delete.all";

    private static Accessor createKeyAccessor() {
        return new Accessor() {
            Map<Object, List<Listener>> keyMap = new HashMap<Object, List<Listener>>();

            // A post with one argument uses the message as its own key.
            public void post(Object msg) {
                post(msg, msg);
            }

            public void post(Object msgKey, Object msgValue) {
                // The listener list is copied under the lock and delivered outside it. A listener
                // can therefore add or remove listeners inside grab without a
                // ConcurrentModificationException and without holding the lock.
                Listener[] copyOf = null;
                synchronized (keyMap) {
                    if (keyMap.get(msgKey) != null) {
                        copyOf = keyMap.get(msgKey).toArray(new Listener[]{});
                    }
                }
                if (copyOf == null) {
                    return;
                }
                for (Listener l : copyOf) {
                    l.grab(msgKey, msgValue);
                }
            }

            public void addListener(Object msgKey, Listener l) {
                synchronized (keyMap) {
                    List<Listener> listeners = keyMap.get(msgKey);
                    if (listeners == null) {
                        listeners = new ArrayList<Listener>();
                        keyMap.put(msgKey, listeners);
                    }
                    // Duplicates are ignored for each key, judged by equals on the listener, but
                    // the same listener may still sit under several keys.
                    if (!listeners.contains(l)) {
                        listeners.add(l);
                    }
                }
            }

            // Removes the listener from every key, and lists left empty stay in the map.
            public void removeListener(Listener l) {
                synchronized (keyMap) {
                    for (List<Listener> listeners : keyMap.values()) {
                        listeners.remove(l);
                    }
                }
            }
        };
    }

    private static Accessor createTypedAccessor() {
        return new Accessor() {
            Map<Class, List<Listener>> classMap = new HashMap<Class, List<Listener>>();

            public void post(Object msg) {
                post(msg, msg);
            }

            public void post(Object msgKey, Object msgValue) {
                // A Class key is matched as itself and any other key by its runtime class, so a
                // null key throws NullPointerException here.
                Class msgClass = (msgKey instanceof Class) ? ((Class) msgKey) : msgKey.getClass();
                for (Class mappedClass : classMap.keySet()) {
                    // isAssignableFrom walks up the hierarchy: posting a Double reaches listeners
                    // under Double and Number, but not those under Float. The order in which
                    // matching classes are visited follows the HashMap and is not fixed.
                    if (mappedClass.isAssignableFrom(msgClass)) {
                        for (Listener l : classMap.get(mappedClass)) {
                            l.grab(msgKey, msgValue);
                        }
                    }
                }
            }

            public void addListener(Object msgKey, Listener l) {
                // A key that isn't a Class is dropped silently, and the Bus instance never routes
                // such keys here.
                if (!(msgKey instanceof Class)) {
                    return;
                }
                List<Listener> listeners = classMap.get(msgKey);
                if (listeners == null) {
                    listeners = new ArrayList<Listener>();
                    classMap.put((Class) msgKey, listeners);
                }
                // There is no duplicate check here: adding the same listener twice under one class
                // delivers each matching post to it twice.
                listeners.add(l);
            }

            public void removeListener(Listener l) {
                for (List<Listener> list : classMap.values()) {
                    list.remove(l);
                }
            }
        };
    }

    /**
     * Both routers are static, so every caller of the Bus and of the accessors shares them.
     */
    private static Accessor accessor = createKeyAccessor();
    private static Accessor typedAccessor = createTypedAccessor();

    public static interface Listener {

        /**
         * key is whatever was posted as the key; after a post with one argument, key and msg are
         * the same object.
         */
        void grab(Object key, Object msg);
    }

    public static interface Accessor {

        void post(Object messageKey, Object message);

        void post(Object message);

        void addListener(Object messageKey, Listener l);

        void removeListener(Listener l);
    }

    private static final Bus instance = new Bus();

    private Bus() {
    }

    /**
     * The bus both ways in one: a listener added under a Class gets what is posted for that type
     * (as by the typed accessor), one added under any other key gets what is posted under an
     * equal key (as by the key accessor). A post goes to both.
     */
    public static Bus getInstance() {
        return instance;
    }

    /**
     * Example: post("Hello", x) reaches key listeners under "Hello" and typed listeners under
     * String.class or its supertypes.
     */
    public void post(Object messageKey, Object message) {
        accessor.post(messageKey, message);
        typedAccessor.post(messageKey, message);
    }

    public void post(Object message) {
        post(message, message);
    }

    public void addListener(Object messageKey, Listener l) {
        if (messageKey instanceof Class) {
            typedAccessor.addListener(messageKey, l);
        } else {
            accessor.addListener(messageKey, l);
        }
    }

    public void removeListener(Listener l) {
        accessor.removeListener(l);
        typedAccessor.removeListener(l);
    }

    public static Accessor getAccessor() {
        return accessor;
    }

    public static Accessor getTypedAccessor() {
        return typedAccessor;
    }

    public static void main(String[] args) {
        Bus.getAccessor().addListener("Hello", new Listener() {
            public void grab(Object key, Object msg) {
                System.out.println(msg);
            }
        });
        getTypedAccessor().addListener(Double.class, new Listener() {
            public void grab(Object key, Object msg) {
                System.out.println("Here's a Double key with value " + key.toString() + " for: " + msg);
            }
        });
        getTypedAccessor().addListener(String.class, new Listener() {
            public void grab(Object key, Object msg) {
                System.out.println("Here's a String key for: " + msg);
            }
        });
        getTypedAccessor().addListener(Float.class, new Listener() {
            public void grab(Object key, Object msg) {
                System.out.println("Here's a Float key for: " + msg);
            }
        });
        getTypedAccessor().addListener(Number.class, new Listener() {
            public void grab(Object key, Object msg) {
                System.out.println("Here's a Number key (" + key + ") for: " + msg);
            }
        });

        // No key listener is registered under this Float, so this post reaches no one.
        getAccessor().post(new Float(Math.E), "e");
        getAccessor().post("Hello", new Double(Math.PI));
        // The Double key reaches the Double and Number listeners, but not the Float listener.
        getTypedAccessor().post(new Double(Math.PI), "Hello");
        getTypedAccessor().post(new Double(Math.E), "World");
        getTypedAccessor().post(new Float(Math.E), Math.E);
        // Only the String.class listener matches this post.
        getTypedAccessor().post("String key!", 23);
        // 17 is autoboxed to an Integer, which only the Number listener matches, with key and
        // message both 17.
        getTypedAccessor().post(17);
    }
}
