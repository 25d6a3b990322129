package com.peltalor.eetrader.ui.message;

import com.peltalor.util.Message;

import java.awt.Component;

import org.apache.log4j.Logger;

/**
 * User Input Messages are displayed as a pop-up to the user indicating an input problem. The
 * UserInputMessage has a component field on it makes only those message filters that have the same
 * parent window as the component receive the message.
 */
public class UserInputMessage extends Message {
    // logger
    private static final Logger logger = Logger.getLogger(UserInputMessage.class);
    /** component that the user message is related to */
    private Component component;

    /**
     * Instantiates a new user input message.
     * 
     * @param severity Message Severity for this message.
     * @param text Message text
     * @param component component that the user message is related to (determines what message panel
     *        the message is posted to)
     */
    public UserInputMessage(MessageSeverity severity, String text, Component component) {
        // The type is always USER_INPUT, which is how a filter routes this message to its window
        // check.
        super(severity, MessageType.USER_INPUT.toString(), text);
        this.component = component;
    }

    /**
     * Gets the component.
     * 
     * @return the component
     */
    public Component getComponent() {
        // May be null, in which case filters never post this message.
        return component;
    }
}
