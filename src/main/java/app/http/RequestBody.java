package app.http;

import okhttp3.MediaType;
import okhttp3.internal.Util;
import okio.BufferedSink;

import java.io.IOException;
import java.nio.charset.Charset;

import javax.annotation.Nullable;

/**
 * Represents a request's body
 *
 */
public abstract class RequestBody
{
    // Request body factories
    /**
     * Returns a <code>RequestBody</code> that uses the specified <code>type</code> and the provided
     * <code>string</code> as its content
     *
     * @param type	The request body type
     * @param string The request body string content
     * @return A <code>RequestBody</code> based on the specified parameters
     */
    public static RequestBody create(@Nullable MediaType type, String string)
    {
        // Used unchanged when type is null, and the type is then sent without a charset.
        Charset charset = Util.UTF_8;

        if (type != null)
        {
            // Reset so that a type without a usable charset parameter falls through to the
            // fallback below.
            charset = null;

            try
            {
                if (type.charset() != null)
                {
                    charset = type.charset();
                }
            }
            catch (IllegalArgumentException exception) {}

            // Reached when the type names no charset or an unknown one; MediaType.charset() gives
            // null for both. The type is rewritten to declare charset=utf-8 and the text is
            // encoded with UTF-8.
            if (charset == null)
            {
                charset = Util.UTF_8;
                type = MediaType.parse(type + "; charset=utf-8");
            }
        }

        // A null string throws NullPointerException here.
        byte[] bytes = string.getBytes(charset);

        Util.checkOffsetAndCount(bytes.length, 0, bytes.length);

        return new ByteArrayRequestBody(type, bytes.length, bytes, 0);
    }

    /**
     * Returns the media type of the request body
     *
     * @return The media type of the request body
     */
    @Nullable
    public abstract MediaType contentType();

    /**
     * Returns the length, in bytes, of the body content
     *
     * @return The length of the body content, in bytes
     */
    public abstract long contentLength();

    /**
     * Allows writing the body's content to the given sink
     *
     * @param sink The sink where the body's content will be written to
     */
    public abstract void writeTo(BufferedSink sink) throws IOException;
}
