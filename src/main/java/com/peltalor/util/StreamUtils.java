/*
 * Copies every byte from one stream to another in 1024-byte chunks until end of stream, without
 * closing either.
 */
package com.peltalor.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils
{
   public static void copy(InputStream from, OutputStream to) throws IOException
   {
      byte[] buf = new byte[1024];
      int n;

      while ((n = from.read(buf)) >= 0)
         to.write(buf, 0, n);
   }
}
