/*
 * Table model that shows one row per credential, with user, session state, last message and
 * timing. Each Row listens to its session, and a state event only queues that row in a shared
 * pending set. A Swing timer drains the set every 100 ms on the event thread and fires row-updated
 * events. As a result, many events for one row collapse into a single repaint.
 */
package com.peltalor.api.japi.loadtest;

import com.peltalor.api.Session;
import com.peltalor.api.ConnectionStateEvent;
import com.peltalor.api.SessionListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Timer;
import javax.swing.table.AbstractTableModel;

public class TestTableModel extends AbstractTableModel {

	private class Row implements SessionListener {

		private int rowNumber;
		private String lastMessage;
		private Session session;
		private Credentials userCredentials;
		private long startTimeStamp;
		private long endTimeStamp;
		private int charNumb;

		public Row(int rowNumb, Credentials credentials) {
			this.rowNumber = rowNumb;
			this.userCredentials = credentials;
		}

		@Override
		public void stateChanged(ConnectionStateEvent event) {

			if (event.getMessage() != null) {
				lastMessage = event.getMessage();
			}

			// Records the end time only once, at the first event of type 3, so later events of
			// that type keep the first elapsed time.
			if (event.getEventType() == 3 && endTimeStamp == 0) {
				endTimeStamp = System.currentTimeMillis();
			}
			updateRow();

		}

		private void updateRow() {
			synchronized (pendingRows) {
				pendingRows.add(Row.this);
			}
		}

		@Override
		public void forcedLogout(String message) {
			// Only updates the message and does not queue the row, so the change shows at that
			// row's next redraw.
			lastMessage = "Forced Logout " + message;
		}

		public Object getValueForRow(int columnIndex) {

			switch (columnIndex) {
			case USER_COLUMN:
				return userCredentials.getUsername();
			case STATE_COLUMN:
				if (session == null) {
					return "Not Started";
				}
				switch (session.getState()) {
				case 1:
					return "OPENED";
				case 2:
					return "CONNECTING";
				case 3:
					return "CONNECTED";
				case 4:
					return "CLOSED";
				default:
					return "" + session.getState();
				}
			case LAST_UPDATE:
				return lastMessage;
			case TIME:
				if (session == null) {
					return "";
				}
				// For example, a start at 1000 ms and an end at 1250 ms shows "tm 250ms". Any
				// other state shows a wait glyph that advances on every read of the cell, so it
				// moves as the table repaints.
				if (session.getState() == 3) {
					return "tm " + (endTimeStamp - startTimeStamp) + "ms";
				} else {
					return getWaitChar(charNumb++);
				}
			default:
				return "?";
			}

		}

		private String getWaitChar(int numb) {
			// Cycles through five glyphs; for example, charNumb 7 gives 7 % 5 = 2, which is the
			// third glyph.
			switch (numb % 5) {
			case 0:
				return "_";
			case 1:
				return "  \\  ";
			case 2:
				return "   |";
			case 3:
				return "      /";
			case 4:
				return "        _";
			default:
				return ".";
			}
		}

		public void setSession(Session session) {
			this.session = session;
			// The start time is taken after the listener is added. The row is queued so that "Not
			// Started" is replaced on the next timer tick.
			session.addOrderListener(this);
			this.startTimeStamp = System.currentTimeMillis();
			updateRow();
		}

		public int getRowNumber() {
			return rowNumber;
		}

	}

	private TestRunner runner;
	private List<Row> rows = new ArrayList<Row>();
	private final Set<Row> pendingRows = new HashSet<TestTableModel.Row>();

	private javax.swing.Timer refreshTimer = new javax.swing.Timer(100,
			new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent arg0) {
					Set<Row> rowsToUpdate;
					// Copies and clears the set under the lock, so listeners can keep queuing
					// while the events fire outside it.
					synchronized (pendingRows) {
						rowsToUpdate = new HashSet<Row>(pendingRows);
						pendingRows.clear();
					}

					for (Row row : rowsToUpdate) {
						fireTableRowsUpdated(row.getRowNumber(),
								row.getRowNumber());
					}

				}
			});

	public TestTableModel(TestRunner runner) {
		this.runner = runner;
		refreshTimer.start();

		int row = 0;
		for (Credentials credentials : runner.getCredentials()) {
			rows.add(new Row(row++, credentials));
		}
	}

	@Override
	public int getRowCount() {
		// Uses the runner's credential list, the same list the constructor built the rows from.
		return runner.getCredentials().size();
	}

	public int getColumnCount() {
		return COLUMN_COUNT;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {

		Row row = rows.get(rowIndex);

		if (row != null) {
			return row.getValueForRow(columnIndex);
		}

		return "?";

	}

	public static final int USER_COLUMN = 0;
	public static final int STATE_COLUMN = 1;
	public static final int LAST_UPDATE = 2;
	public static final int TIME = 3;

	private static final int COLUMN_COUNT = 4;

	@Override
	public String getColumnName(int column) {
		switch (column) {
		case USER_COLUMN:
			return "User";
		case STATE_COLUMN:
			return "State";
		case LAST_UPDATE:
			return "msg";
		case TIME:
			return "Time";
		default:
			return "--";
		}
	}

	public void assignSession(Session session, int sessionNumb) {

		Row row = rows.get(sessionNumb);
		row.setSession(session);

	}

}
