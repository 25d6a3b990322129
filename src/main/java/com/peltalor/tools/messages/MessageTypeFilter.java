/*
 * Supplies the Type column filter, which takes each message's getSubtype value, the same value
 * MessageTableModel shows in its Type column.
 */
package com.peltalor.tools.messages;

import com.peltalor.swingext.filteredgrid.ObjectColumnFilterFactory;
import com.peltalor.util.Message;

public class MessageTypeFilter extends ObjectColumnFilterFactory<String, Message> {

    public MessageTypeFilter() {
        super(MessagesWindow.FILTER_ICON);
    }

    @Override
    protected String getColumnTitle() {
        return "Type";
    }

    @Override
    protected String getColumnValue(Message message) {
        return message.getSubtype();
    }

}
