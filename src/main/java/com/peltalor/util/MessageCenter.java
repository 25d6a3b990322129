/*
 * Process-wide singleton keeping posted messages in a Swing list model, newest first. The static
 * show helpers build a Message of a given severity and post it through the shared instance, which
 * stamps each with a rising number in its flags field. getFilteredView lazily wraps that same list
 * in a FilteredSortedListModel that hides anything not a StatefulMessage or in the NOT_ACTIVE
 * state, and follows later posts through the list's change events.
 */
package com.peltalor.util;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

public class MessageCenter {

    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully
     * constructed instance.
     */
    private static volatile MessageCenter instance;

    private final DefaultListModel messages;
    private int nextId = 1;
    private FilteredSortedListModel filteredView;

    public static MessageCenter getInstance() {
        if (instance == null) {
            synchronized (MessageCenter.class) {
                // Checked again under the lock so threads racing past the first check create only
                // one instance.
                if (instance == null) {
                    instance = new MessageCenter();
                }
            }
        }
        return instance;
    }

    private MessageCenter() {
        messages = new DefaultListModel();
    }

    public void post(final Message message) {
        message.flags = nextId++;
        // Inserting at index 0 keeps the newest message first, and the model's add event reaches
        // listeners such as the filtered view.
        messages.add(0, message);
    }

    public ListModel getMessages() {
        return messages;
    }

    public static void showAlert(final String msg, final String title, int timeout) {
        Message message;
        message = new Message(Message.MessageSeverity.ALERT, title, msg);
        message.setTimeout(timeout);
        MessageCenter.getInstance().post(message);
    }

    public static void showInfo(final String msg, final String title, int timeout) {
        Message message;
        message = new Message(Message.MessageSeverity.INFO, title, msg);
        message.setTimeout(timeout);
        MessageCenter.getInstance().post(message);
    }

    public static void showWarning(final String msg, final String title) {
        Message message;
        message = new Message(Message.MessageSeverity.WARN, title, msg);
        MessageCenter.getInstance().post(message);
    }

    public ListModel getFilteredView() {
        if (filteredView == null) {
            ListModel lm = MessageCenter.getInstance().getMessages();
            filteredView = new FilteredSortedListModel(lm);
            Filter filter = new Filter() {
                @Override
                public boolean accepts(final Object o) {
                    if (o instanceof StatefulMessage) {
                        return ((StatefulMessage) o).getState()
                                != StatefulMessage.MessageState.NOT_ACTIVE;
                    }
                    return false;
                }
            };

            filteredView.setFilter(filter);
        }
        return filteredView;
    }
}
