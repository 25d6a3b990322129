/*
 * Mirrors the head of the MessageCenter's message list into a bounded, filtered list model. Only
 * additions are tracked, and stopListening detaches the model from the source list.
 */
package com.peltalor.eetrader.ui.message;

import com.peltalor.util.MessageCenter;
import com.peltalor.util.Message;
import com.peltalor.util.Filter;

import javax.swing.DefaultListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Keeps the most recent messages of the message center, newest first.
 */
public class RecentMessageModel extends DefaultListModel implements ListDataListener {

    /**
     * Upper bound on kept messages; only source indexes below it are read.
     */
    final int maxSize;
	private final Filter<Message> filter;

    RecentMessageModel(final int maxSize, final Filter<Message> filter) {
    	this.filter = filter;
        this.maxSize = maxSize;
        MessageCenter.getInstance().getMessages().addListDataListener(this);
    }

    /**
     * Implements ListDataListener
     * @param e ListDataEvent
     */
    public void intervalAdded(final ListDataEvent e) {
        // Added indexes are walked from low to high, and each accepted message is inserted at 0.
        // For example, messages added at indexes 0 and 1 end up with the index-1 message first;
        // indexes at or above maxSize are ignored.
        for (int i = e.getIndex0(); i <= e.getIndex1(); i++)
        {
            if (i < maxSize)
            {
                final Message m = (Message)MessageCenter.getInstance().getMessages().getElementAt(i);
                if (filter == null || filter.accepts(m)) {
                	add(0, m);
                }
            }
        }

        // remove any message beyond the maxSize
        while (getSize() > maxSize) {
            remove(getSize() - 1);
        }

        // notify listeners of the changed message list
        final int length = this.getSize();
		// After the per-item events fired by add and remove, listeners get one contents-changed
		// event covering the whole list.
		fireContentsChanged(this, 0, length -1);
    }

    public void intervalRemoved(final ListDataEvent e) {}
    public void contentsChanged(final ListDataEvent e) {}

    public void stopListening() {
        MessageCenter.getInstance().getMessages().removeListDataListener(this);
    }
}
