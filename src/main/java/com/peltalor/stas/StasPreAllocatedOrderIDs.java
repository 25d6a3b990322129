package com.peltalor.stas;

import java.util.List;

/**
 * Batch of order ids handed out in advance, carried as a list under "OID".
 */
public class StasPreAllocatedOrderIDs extends AbstractStasObject {
	public static MessageType<StasPreAllocatedOrderIDs>  MESSAGE_HANDLER = new StasPreAllocatedMH();
	
	public StasPreAllocatedOrderIDs() {
		super("3622");
	}

	public List<String> getOrderIds() {
		return getList("OID");
	}
	
	public void setOrderIds(List<String> orderIds) {
		setList("OID", orderIds);
	}
	
	private static class StasPreAllocatedMH extends AbstractMessageHandler<StasPreAllocatedOrderIDs> {

		@Override
		protected Class<StasPreAllocatedOrderIDs> getDestinationClass() {
			return StasPreAllocatedOrderIDs.class;
		}

		/**
		 * A missing "Sts" yields a null destination id.
		 */
		@Override
		public String getDestinationId(StasMessage message) {
			// the value of the status field is the destination id
			return message.getField("Sts");
		}

		@Override
		public String getMessageId() {
			return "3622";
		}
		
	}

}
