/*
 * Factory for received log entries that also reports the type tag it builds.
 */
package com.peltalor.generalgui.dingostuff;

import com.peltalor.util.dingo.ReceivedFactory;

public interface ProMarkLogItemCreator extends ReceivedFactory {
	public String getType();
}
