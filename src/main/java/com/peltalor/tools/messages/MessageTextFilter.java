/*
 * Supplies the Text filter for the messages grid, testing each message against its getText string.
 */
package com.peltalor.tools.messages;

import com.peltalor.swingext.filteredgrid.TextFilterFactory;
import com.peltalor.util.Message;

import org.apache.log4j.Logger;

public class MessageTextFilter extends TextFilterFactory<Message> {

    private final static Logger logger = Logger.getLogger(MessageTextFilter.class);


    public MessageTextFilter() {
        super(MessagesWindow.FILTER_ICON);
    }

    @Override
    protected String getFilterName() {
        return "Text";
    }

    @Override
    protected String getColumnValue(Message message) {
        return message.getText();
    }

}
