/*
 * Picks a text and background colour pair for a message, with element 0 for text and element 1 for
 * background. selectColors tries its rules in a fixed order and keeps the first non-null result.
 * The order is the state of a StatefulMessage, then a flash pair for messages under three seconds
 * old, then severity colours when requested, then plain even or odd row colours. getColors is the
 * message bar's entry point and asks for severity colours on an odd row.
 */
package com.peltalor.eetrader.ui.message;

import com.peltalor.generalgui.ui.settings.GUIColors;
import com.peltalor.util.Message;
import com.peltalor.util.StatefulMessage;

import java.awt.Color;

public class MessageColors {
	private static final Color[] SELECTED_COLOR = new Color[]{ Color.WHITE, Color.DARK_GRAY};
	private static final Color[] EVEN_COLOR = new Color[] {Color.BLACK, GUIColors.COLOR_LIGHT_YELLOW};
	private static final Color[] ODD_COLOR = new Color[]{ Color.BLACK, Color.WHITE};
	private static final Color[] EVEN_ALERT_COLOR = new Color[] { Color.RED, GUIColors.COLOR_LIGHT_YELLOW };
	private static final Color[] ODD_ALERT_COLOR = new Color[]{ Color.RED, Color.WHITE};
	private static final Color[] FLASH_ALERT_COLOR = new Color[]{ Color.BLACK, Color.RED };
	private static final Color[] FLASH_COLOR = new Color[]{ Color.BLACK, Color.YELLOW };
	private static final Color[] AWAITING_ACKNOWLEDGEMENT_COLOR = new Color[]{ Color.BLACK, Color.ORANGE };
	private static final Color[] ACTIVE_ALERT_COLOR = new Color[]{ Color.BLACK, Color.RED };
	private static final Color[] SUCCESS_COLOR = new Color[]{ Color.BLACK, GUIColors.COLOR_LIGHT_GREEN };
		
	public static Color[] getColors(final Message message) {
		return selectColors(message, true, false);
	}

	/**
	 * ALERT picks a pair by row parity, SUCCESS and FAILURE have one pair each, and any other
	 * severity returns null so the caller falls through to the row colours.
	 */
	private static Color[] getSeverityColors(final Message message, final boolean even) {
		Color[] colors = null;
		switch (message.getSeverity()) {
		case ALERT:
			if (even) return EVEN_ALERT_COLOR; else return ODD_ALERT_COLOR; 
		case SUCCESS:
			return SUCCESS_COLOR;
		case FAILURE:
			return FLASH_ALERT_COLOR;
		default:
		}
		return colors;
	}

	public static Color[] selectColors(final Message message, final boolean withSeverity, final boolean isEven) {
		Color[] colors = null;
		if (message instanceof StatefulMessage) {
			// this is a StatefulMessage - its color is dependent on its state
			colors = getStatefulColors((StatefulMessage) message);
		} 
		
		// Reached when the message is not stateful or its state has no colour. For example, an
		// INFO message created 1 s ago flashes black on yellow; at 5 s with withSeverity set it
		// falls through to the odd row pair, black on white.
		if (colors == null) {
			// check if the message is recent enough to flash
			final boolean within3seconds = (System.currentTimeMillis() - message.getCreatedAt().getTime() < 3000);
			if (within3seconds) {
				colors = getSeverityFlashColors(message);
			}
		}
		if (colors == null && withSeverity) {
			colors = getSeverityColors(message, isEven);
		}
		if (colors == null) {
			if (isEven)
				colors = EVEN_COLOR; 
			else 
				colors = ODD_COLOR;
		}
		return colors;
	}

	private static Color[] getStatefulColors(final StatefulMessage statefulMessage) {
		final StatefulMessage.MessageState messageState = statefulMessage.getState();
		// Only AWAITING_ACKNOWLEDGEMENT and ACTIVE have colours; returning null for any other
		// state lets age and severity decide.
		switch (messageState) {
		case AWAITING_ACKNOWLEDGEMENT: 
			return AWAITING_ACKNOWLEDGEMENT_COLOR;
		case ACTIVE:  
			return ACTIVE_ALERT_COLOR;			
		default:
		}
		return null;
	}

	private static Color[] getSeverityFlashColors(final Message message) {
		final Color[] colors;
		if (message.getSeverity() == Message.MessageSeverity.ALERT) {
			colors = FLASH_ALERT_COLOR;
		} else if (message.getSeverity() == Message.MessageSeverity.SUCCESS) {
			colors = SUCCESS_COLOR;
		} else if (message.getSeverity() == Message.MessageSeverity.FAILURE) {
			colors = FLASH_ALERT_COLOR;
		} else {
			colors = FLASH_COLOR;
		}
		return colors;
	}
}
