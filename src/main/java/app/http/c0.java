package app.http;

import okhttp3.MediaType;
import okio.BufferedSource;

import javax.annotation.Nullable;

/**
 * A basic response body
 *
 */
public class c0 extends ResponseBody
{
    public final MediaType a;
    public final long b;
    public final BufferedSource c;

    /**
     * Creates a new basic response body instance
     *
     * @param mediaType The body's media type
     * @param length The body's length
     * @param source A buffered source reading from the body's content
     */
    public c0(MediaType mediaType, long length, BufferedSource source)
    {
        // Values are stored as given. The length is not checked against what the source holds.
        this.a = mediaType;
        this.b = length;
        this.c = source;
    }

    /**
     * Returns the response's body's media type
     *
     * @return The response's body's media type
     */
    @Nullable
    @Override
    public MediaType j()
    {
        return a;
    }

    /**
     * Returns the response's body's length
     *
     * @return The response's body's length
     */
    @Override
    public long contentLength()
    {
        return b;
    }

    /**
     * Returns a buffered source reading from the body
     *
     * @return A buffered source reading from the body
     */
    @Override
    public BufferedSource source()
    {
        // The same source object is returned on every call, so string() and close() in
        // ResponseBody both act on this one instance.
        return c;
    }
}
