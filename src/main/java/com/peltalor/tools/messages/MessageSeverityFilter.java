/*
 * Supplies the Severity column filter as a set of options, one per MessageSeverity value, and
 * matches each message by its getSeverity result.
 */
package com.peltalor.tools.messages;

import com.peltalor.swingext.filteredgrid.AbstractSetFilter;
import com.peltalor.swingext.filteredgrid.ColumnFilter;
import com.peltalor.swingext.filteredgrid.ColumnFilterFactoryWithOptions;
import com.peltalor.swingext.filteredgrid.SetFilter;
import com.peltalor.util.Message;

import java.util.Arrays;

import org.apache.log4j.Logger;

public class MessageSeverityFilter extends ColumnFilterFactoryWithOptions<Message.MessageSeverity, Message> {

    private final static Logger logger = Logger.getLogger(MessageSeverityFilter.class);


    public MessageSeverityFilter() {
        super(MessagesWindow.FILTER_ICON);
    }

    @Override
    protected SetFilter<Message.MessageSeverity, Message> createOptionsFilter() {
        // Options come from the enum's values(), so every severity the enum declares is offered.
        return new AbstractSetFilter<Message.MessageSeverity, Message>(Arrays.asList(Message.MessageSeverity.values())) {

            @Override
            public Message.MessageSeverity getColumnObject(Message message) {
                return message.getSeverity();
            }
        };
    }

    @Override
    protected String getColumnTitle() {
        return "Severity";
    }

    /**
     * Delegates to createOptionsFilter, so each call builds a fresh set filter.
     */
    @Override
    protected ColumnFilter createFilter() {
        return createOptionsFilter();
    }

}
