package app.http;

import c.g;

import javax.annotation.Nullable;

/**
 * A basic response body
 *
 */
public class c0 extends ResponseBody
{
    public final s a;
    public final long b;
    public final g c;

    /**
     * Creates a new basic response body instance
     *
     * @param mediaType The body's media type
     * @param length The body's length
     * @param source A buffered source reading from the body's content
     */
    public c0(s mediaType, long length, g source)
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
    public s j()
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
    public g source()
    {
        // The same source object is returned on every call, so string() and close() in
        // ResponseBody both act on this one instance.
        return c;
    }
}
