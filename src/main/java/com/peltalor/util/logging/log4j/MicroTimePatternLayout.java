package com.peltalor.util.logging.log4j;

import com.peltalor.util.logging.LogTimestampFormatter;

import org.apache.log4j.PatternLayout;
import org.apache.log4j.helpers.PatternConverter;
import org.apache.log4j.helpers.PatternParser;
import org.apache.log4j.spi.LoggingEvent;

/**
 * An extension to the log4j.PatternLayout that will know how to format the output to include microtimes
 */
public final class MicroTimePatternLayout extends PatternLayout {
	@Override
	protected PatternParser createPatternParser(String pattern) {
		return new MicroTimePatternParser(pattern);
	}
	
	/**
	 * An extension to the PatternParser class to format microtimes
	 */
    public class MicroTimePatternParser extends PatternParser {
    	/** the character to use to denote microtime format on the log message format mask */
    	private final static char MICRO_SECOND_CHAR = 'u';
		/**
		 * Constructs an instance of the PatternParser used to construct the patterns.
		 * @param pattern string for the mask used to construct the records in the log
		 */
		public MicroTimePatternParser(String pattern) {
			super(pattern);
		}

		/**
		 * Helper method to build the converter for the MICRO_SECOND_CHAR or forwarding back to the PatternParser
		 * @param pChar The character given in the mask to identify this portion of the output
		 * @see org.apache.log4j.helpers.PatternParser#finalizeConverter(char)
		 */
		@Override
		protected void finalizeConverter(char pChar) {
      switch (pChar) {
      case MICRO_SECOND_CHAR:
        // Clear the pending literal text before adding the converter, otherwise the parser would
        // emit it a second time after the microtime value.
        currentLiteral.setLength(0);
        // The microtime converter is added with no minimum width or alignment options, so it is
        // written exactly as the formatter returns it.
        addConverter(new MicroTimePatternConverter());
        break;
      default:
        // Every other conversion character keeps the standard log4j behaviour.
        super.finalizeConverter(pChar);
      }
		}
    }

    /**
     * This class is used for converting the microtime into a string for the logging messages.
     */
	public class MicroTimePatternConverter extends PatternConverter {
		/**
		 * Handler for building the String to be added to the log output.
		 * @param evt object containing all the information for the event appending at this moment
		 * @see org.apache.log4j.helpers.PatternConverter#convert(org.apache.log4j.spi.LoggingEvent)
		 */
		@Override
    protected String convert(LoggingEvent evt) {
			// The value comes from the shared formatter at the moment of formatting, not from the
			// event, so the timestamp shown is when the line is laid out.
			return LogTimestampFormatter.getInstance().formatMicroTime();
		}
	}

}
