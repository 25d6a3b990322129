/*
 * Filter that accepts only StatefulMessage objects in the AWAITING_ACKNOWLEDGEMENT state; every
 * other object, null included, fails the instanceof test and is rejected.
 */
package com.peltalor.util;

class AwaitingAcknowledgementFilter implements Filter {

    final MessageCenter messageCenter;

    AwaitingAcknowledgementFilter(MessageCenter messageCenter) {
        this.messageCenter = messageCenter;
    }

    public boolean accepts(final Object o) {
        if (o instanceof StatefulMessage) {
            return ((StatefulMessage) o).getState() == StatefulMessage.MessageState.AWAITING_ACKNOWLEDGEMENT;
        }
        return false;
    }
}
