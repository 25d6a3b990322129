package com.peltalor.stas;

/**
 * One numbered group ("&lt;SG=n" ... "EG&gt;=n") of a StasMessage: the group's own fields are held in a
 * StasMessage, so groups nest. The type parameter names what the group describes.
 */
public class IndexedConnection<T> {

	private static final String END_GROUP = "EG>";

	private final StasMessage connection;
	private final int index;
	/**
	 * Never cleared once set, so one instance covers exactly one group.
	 */
	private boolean skipped = false;

	public IndexedConnection(StasMessage connection, int index) {
		this.connection = connection;
		this.index = index;
	}

	/**
	 * Adds a field read while this group is open. The end marker closes the group unless it closes
	 * a group nested in this one.
	 */
	public void sendMessage(String tag, String value) {
		if (END_GROUP.equals(tag) && !connection.isGroupOpen()) {
			// The end marker that closes this group is not stored as a field.
			skipped = true;
		} else {
			connection.setField(tag, value);
		}
	}

	/**
	 * @return true once the group's end marker has been read
	 */
	public boolean isSkipped() {
		return skipped;
	}

	public int getIndex() {
		return index;
	}

	public StasMessage getConnection() {
		return connection;
	}
}
