/*
 * Supplies the date filter for the Time column, testing each message by its getCreatedAt date, the
 * same value MessageTableModel shows in column 0.
 */
package com.peltalor.tools.messages;

import com.peltalor.swingext.filteredgrid.DateFilterFactory;
import com.peltalor.util.Message;

import java.util.Date;

import org.apache.log4j.Logger;

public class MessageTimeFilter extends DateFilterFactory<Message> {

    private final static Logger logger = Logger.getLogger(MessageTimeFilter.class);

    public MessageTimeFilter() {
        super(MessagesWindow.FILTER_ICON);
    }

    @Override
    protected String getColumnTitle() {
        return "Time";
    }

    @Override
    protected Date getColumnValue(Message message) {
        return message.getCreatedAt();
    }
}
