/*
 * Contract for tradables managed on the client side: it reports whether a tradable may be removed
 * or modified and loads or stores the managed set through byte streams.
 */
package com.peltalor.api.exchange;

import com.peltalor.api.Tradable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface ClientSideExchangeManager<T extends Tradable>
{
	boolean isRemovable(T t);
	boolean isModifiable(T t);
	void load(InputStream inputStream, boolean partial) throws IOException;
	void store(OutputStream outputStream) throws IOException;
}
