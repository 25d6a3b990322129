/*
 * Keeps rating exception entries keyed by upper-cased rating name, filled from STAS rating
 * exception messages. The constructor registers two listeners with the session to maintain the
 * map. The first handles create and update messages: it loads a whole entry or adds a sub-entry.
 * The second handles delete messages: it removes the whole entry or a sub-entry. Both fire a
 * property change named after the rating, so observers can read the new state through
 * getRatingException.
 */
package com.peltalor.api.japi;

import com.peltalor.stas.ObjectListener;
import com.peltalor.stas.StasConnection;
import com.peltalor.stas.StasRatingException;
import com.peltalor.util.PropertyNotifier;

import java.util.HashMap;
import java.util.Map;

public class JMarginManager extends PropertyNotifier {
    /**
     * Keys are stored upper-cased; a null rating is also a usable HashMap key.
     */
    private Map<String, RatingEntry> ratingExceptions = new HashMap();

    public JMarginManager(JSession session) {
        session.addEventHandler(new JRatingExceptionUpdater(session));
        session.addEventHandler(new JRatingExceptionDelete(session));

    }

    /**
     * Upper-cases the lookup key to match how entries were stored; null is looked up as it is.
     */
    public RatingEntry getRatingException(String rating) {
        if (rating != null)
            rating = rating.toUpperCase();
        return ratingExceptions.get(rating);
    }

    /**
     * Disposes each entry before clearing, so no entry stays live once the map is emptied.
     */
    void disposeAll() {
        for (RatingEntry entry : ratingExceptions.values()) {
            if (entry != null)
                entry.dispose();
        }
        ratingExceptions.clear();
    }

    /**
     * Listens on both the create and the update message handlers, and treats the two the same way.
     */
    private class JRatingExceptionUpdater implements Lifecycle, ObjectListener<StasRatingException> {
        private JSession session;

        JRatingExceptionUpdater(JSession session) {
            this.session = session;
        }

        public void newObject(StasRatingException newObj, StasConnection con) {
            if (con != session.getConnection2())
                return;

            String rating = newObj.getRating();
            if (rating != null)
                rating = rating.toUpperCase();

            RatingEntry entry = ratingExceptions.get(rating);
            if (entry == null) {
                entry = new RatingEntry(newObj);
                ratingExceptions.put(rating, entry);
            }

            // A message with neither exchange nor trade account describes the rating as a whole
            // and is loaded into the entry. A message scoped to an exchange or account is added as
            // a sub-entry. A new entry is first built from the message and then also loaded or
            // added to.
            if ((newObj.getExchange() == null) && (newObj.getTradeAccount() == null)) {
                entry.load(newObj);
            } else {
                entry.addEntry(newObj);
            }

            // Observers are told only which rating changed, with empty old and new values.
            firePropertyChange(rating, "", "");
        }

        public void start() {
            StasRatingException.MESSAGE_HANDLER.addListener(this);
            StasRatingException.MESSAGE_HANDLER_UPD.addListener(this);
        }

        public void stop() {
            StasRatingException.MESSAGE_HANDLER.removeListener(this);
            StasRatingException.MESSAGE_HANDLER_UPD.removeListener(this);
        }

        public StasConnection getConnection() {
            return session.getConnection2();
        }
    }

    private class JRatingExceptionDelete implements Lifecycle, ObjectListener<StasRatingException> {
        private JSession session;

        JRatingExceptionDelete(JSession session) {
            this.session = session;
        }

        public void newObject(StasRatingException newObj, StasConnection con) {
            if (con != getConnection())
                return;

            String rating = newObj.getRating();
            if (rating != null)
                rating = rating.toUpperCase();

            RatingEntry entry = ratingExceptions.get(rating);
            if (entry != null) {
                // Deleting the record for the whole rating removes the entry from the map;
                // deleting a scoped record removes only that sub-entry.
                if ((newObj.getExchange() == null) && (newObj.getTradeAccount() == null)) {
                    ratingExceptions.remove(rating);
                } else {
                    entry.removeEntry(newObj);
                }
            }
            // Fires with the upper-cased rating name, and fires even when no entry was found.
            firePropertyChange(rating, "", "");
        }

        public void start() {
            StasRatingException.MESSAGE_HANDLER_DEL.addListener(this);
        }

        public void stop() {
            StasRatingException.MESSAGE_HANDLER_DEL.removeListener(this);
        }

        public StasConnection getConnection() {
            return session.getConnection2();
        }
    }

}
