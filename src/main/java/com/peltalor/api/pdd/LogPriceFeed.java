/*
 * A PDDFeed whose ClientPriceFeed comes from a log rather than from servers. It either wraps an
 * existing feed, or connect builds a LogPriceFeedConnection, ignoring the server list, and
 * attaches an MDSListener for link-state updates.
 */
package com.peltalor.api.pdd;

import com.peltalor.api.ConnectionSettings;
import com.peltalor.msghandler.ClientPriceFeed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LogPriceFeed extends PDDFeed {
	private OutputStream logOutput;
	private InputStream logInput;

	public LogPriceFeed(ClientPriceFeed clientFeed) {
		this.feed = clientFeed;
		clientFeed.addListener(new MDSListener());
	}

	public LogPriceFeed(OutputStream logFile, InputStream input) {
		this.logOutput = logFile;
		this.logInput = input;
		try {
			// connect ignores its servers argument, so null is passed; a failure is only printed.
			connect((ConnectionSettings[]) null);
		} catch (IOException ex) {
			ex.printStackTrace();
		}

	}

	@Override
	public void connect(ConnectionSettings[] servers) throws IOException {
		feed = new LogPriceFeedConnection();
		feed.addListener(new MDSListener());
	}

	@Override
	public String[] getSourceNames() {
		return new String[]{"From Log File"};
	}

	@Override
	public int getConnectionCount() {
		return 0;
	}

}
