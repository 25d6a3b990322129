package com.peltalor.stas;

import java.util.Collections;
import java.util.List;

/**
 * 3701: a change of global trader status for a set of exchanges, orders or fills (the repeated
 * OID values).
 */
public class StasGTStatusUpdate extends AbstractStasObject {

	public static final MessageType<StasGTStatusUpdate> MESSAGE_HANDLER = new ClassMessageHandler2<StasGTStatusUpdate>(
			StasGTStatusUpdate.class, null, StasMessage.MSG_STAS_GT_STATUS_UPDATE);

	/** What the values name; the code is sent in "GTR". */
	public enum GTRelation {
		EXCHANGE("E"), ORDER("O"), FILL("F");

		private final String code;

		GTRelation(String code) {
			this.code = code;
		}
	}

	/** The new status; the code is sent in "GTS". */
	public enum GTStatus {
		ACTIVE("A"), INACTIVE("I"), EXPIRED("E"), RETAINED_FILL("R");

		private final String code;

		GTStatus(String code) {
			this.code = code;
		}
	}

	public StasGTStatusUpdate() {
		super(StasMessage.MSG_STAS_GT_STATUS_UPDATE);
	}

	/**
	 * @return the relation, null when the code is missing or unknown
	 */
	public GTRelation getRelation() {
		String code = getField("GTR");
		for (GTRelation relation : GTRelation.values()) {
			// The constant is on the left, so a missing field (null code) never matches and the
			// lookup falls through to null instead of throwing.
			if (relation.code.equals(code)) {
				return relation;
			}
		}
		return null;
	}

	/**
	 * @return the status, null when the code is missing or unknown
	 */
	public GTStatus getStatus() {
		String code = getField("GTS");
		for (GTStatus status : GTStatus.values()) {
			if (status.code.equals(code)) {
				return status;
			}
		}
		return null;
	}

	/**
	 * @return the exchange names, order ids or fill ids, never null
	 */
	public List<String> getValues() {
		List<String> values = getList("OID");
		// An absent list becomes the shared immutable empty list, so callers can iterate it but
		// must not add to the result.
		return values == null ? Collections.<String>emptyList() : values;
	}
}
