/*
 * Wraps rating messages with id 3670 in StasRating objects through a single handler.
 */
package com.peltalor.stas;

import org.apache.log4j.Logger;

public class StasRating extends AbstractStasObject {

    public static final MessageHandler MESSAGE_HANDLER = new RatingHandler();
    private static Logger logger = Logger.getLogger(StasRating.class);

	public StasRating() {
	    super("3670");
    }

    private static class RatingHandler extends AbstractMessageHandler<StasRating> {        
        @Override
        protected Class<StasRating> getDestinationClass() {
            return StasRating.class;
        }

        @Override
        public String getMessageId() {
            return "3670";
        }

        /**
         * The rating code alone is the destination id, so messages with the same "Rat" value share
         * one destination id.
         */
        @Override
        public String getDestinationId(StasMessage message) {
            return message.getField("Rat");
        }
    }
}
