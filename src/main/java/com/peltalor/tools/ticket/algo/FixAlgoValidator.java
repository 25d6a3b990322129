/*
 * Checks the ticket model's algo values against per-tag rules for the current order type and
 * reports whether all of them hold. Tags without a value are skipped, the first failing rule
 * returns false, and any exception during the checks is logged and also yields false.
 */
package com.peltalor.tools.ticket.algo;

import com.peltalor.api.AlgoTag;
import com.peltalor.api.AlgoValue;
import com.peltalor.api.FixAlgoUtil;
import com.peltalor.api.FixAlgoUtil.FixTagID;
import com.peltalor.api.OrderType;
import com.peltalor.tools.ticket.TradeTicketModel;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Validator for FIX algo fields.
 * 
 */
public class FixAlgoValidator extends AlgoFieldSource {
	/** logger for this class */
	private static Logger logger = Logger.getLogger(FixAlgoValidator.class);

	public FixAlgoValidator(OrderType orderParams) {
		super(orderParams);
	}

	/**
	 * A synchronized method that checks the state of the model and determines
	 * if required fields are valid.
	 */
	@Override
	protected synchronized boolean validate(TradeTicketModel model) {
		try {
			List<AlgoTag> tags = algoDefinition.getAlgoTags();
			for (AlgoTag algoTag : tags) {
				AlgoValue value = model.getAlgoValue(algoTag);
				if (value == null) {
					continue;
				}
				
				// VOLUME must be at least 1, and START_TIME and END_TIME must carry a value,
				// whatever the order type.
				if (algoTag.getTag().equals(FixTagID.VOLUME.tagID())) {
					if ((Integer) value.getValue() < 1)
						return false;
				}else if (algoTag.getTag().equals(FixTagID.START_TIME.tagID()) 
						|| algoTag.getTag().equals(FixTagID.END_TIME.tagID())){
					if (value.getValue() == null){
						return false;
					}
				}
				
				// Order types 507 and 503 allow a slice time of 0 to 300, and 505 and 501 a peg
				// offset of 0 to 20; a value that is not an Integer throws ClassCastException and
				// fails through the catch.
				if (algoDefinition.getOrderTypeId() == 507 || algoDefinition.getOrderTypeId() == 503) {
					if (algoTag.getTag().equals(FixTagID.SLICE_TIME_TO_MARKET.tagID())) {
						int sliceValue = (Integer) value.getValue();
						if (sliceValue < 0 || sliceValue > 300) return false;
					}
				} else if (algoDefinition.getOrderTypeId() == 505 || algoDefinition.getOrderTypeId() == 501) {
					if (algoTag.getTag().equals(FixTagID.PEG_OFFSET_OVERRIDE.tagID())) {
						int pegOffset = (Integer) value.getValue();
						if (pegOffset < 0 || pegOffset > 20) return false;
					}
				} else if (algoDefinition.getOrderTypeId() == 506 || algoDefinition.getOrderTypeId() == 502) {
					// For 506 and 502 the type tags govern their value tags: a non-empty threshold
					// type needs a threshold value above 0, and a slice override needs a slice
					// time of 1 to 300, so 0 passes on 507 but fails here.
					if (algoTag.getTag().equals(FixTagID.THRESHOLD_TYPE.tagID())) {
						AlgoTag thresholdValueTag = FixAlgoUtil.findTag(tags, FixTagID.THRESHOLD_VALUE.tagID());
						AlgoValue thresholdValue = model.getAlgoValue(thresholdValueTag);
						String thresholdType = value.getValue().toString();
						if (thresholdValueTag != null && FixAlgoUtil.isNonEmpty(thresholdType) && thresholdValue != null
								&& (Integer)thresholdValue.getValue() <= 0) {
							return false;
						}
					}
					else if (algoTag.getTag().equals(FixTagID.CONVERT_SLICE_TIME_TO_MARKET_OPTION.tagID())) {
						AlgoTag sliceTag = FixAlgoUtil.findTag(tags, FixTagID.SLICE_TIME_TO_MARKET.tagID());
						AlgoValue sliceValue = model.getAlgoValue(sliceTag);
						String sliceType = value.getValue().toString();
						if (sliceTag != null && FixAlgoUtil.isSliceOverride(sliceType) && sliceValue != null) {
							int sliceValueInt = (Integer)sliceValue.getValue();
							if (sliceValueInt < 1 || sliceValueInt > 300) return false;
						}
					}
				}
			}
			// All tags OK
			return true;
		} catch (Exception e) {
			logger.error("Error validating Fix Algo fields");
			e.printStackTrace();
		}
		return false;
	}
}
