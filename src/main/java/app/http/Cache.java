/*
 * Cache whose close and flush have empty bodies, so both calls do nothing.
 */
package app.http;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;

public final class Cache implements Closeable, Flushable
{
    @Override
    public void close() throws IOException
    {

    }

    @Override
    public void flush() throws IOException
    {

    }
}
