package app.http;

import okhttp3.MediaType;
import okio.BufferedSource;

import javax.annotation.Nullable;

/**
 * A basic response body
 *
 */
public class RealResponseBody extends ResponseBody
{
    /**
     * Public and final: set once in the constructor and readable without the getters.
     */
    public final MediaType mediaType;
    public final long contentLength;
    public final BufferedSource source;

    /**
     * Creates a new basic response body instance
     *
     * @param mediaType The body's media type
     * @param length The body's length
     * @param source A buffered source reading from the body's content
     */
    public RealResponseBody(MediaType mediaType, long length, BufferedSource source)
    {
        // Values are stored as given. The length is not checked against what the source holds.
        this.mediaType = mediaType;
        this.contentLength = length;
        this.source = source;
    }

    /**
     * Returns the response's body's media type
     *
     * @return The response's body's media type
     */
    @Nullable
    @Override
    public MediaType contentType()
    {
        // May be null: contentType is marked @Nullable and the constructor does not check this
        // value.
        return mediaType;
    }

    /**
     * Returns the response's body's length
     *
     * @return The response's body's length
     */
    @Override
    public long contentLength()
    {
        // Returns the stored value as it is; nothing reads the source to confirm it.
        return contentLength;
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
        return source;
    }
}
