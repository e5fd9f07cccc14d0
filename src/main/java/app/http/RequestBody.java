package app.http;

import b.g0.c;
import c.f;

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
    public static RequestBody create(@Nullable s type, String string)
    {
        // Used unchanged when type is null, and the type is then sent without a charset.
        Charset charset = c.i;

        if (type != null)
        {
            // Reset so that a type without a usable charset parameter falls through to the
            // fallback below.
            charset = null;

            try
            {
                if (type.c != null)
                {
                    charset = Charset.forName(type.c);
                }
            }
            catch (IllegalArgumentException exception) {}

            // Reached when the type names no charset or an unknown one; both exceptions from
            // Charset.forName extend IllegalArgumentException. The type is rewritten to declare
            // charset=utf-8 and the text is encoded with c.i.
            if (charset == null)
            {
                charset = c.i;
                type = s.b(type + "; charset=utf-8");
            }
        }

        // A null string throws NullPointerException here.
        byte[] bytes = string.getBytes(charset);

        c.a(bytes.length, 0, bytes.length);

        return new y(type, bytes.length, bytes, 0);
    }

    /**
     * Returns the media type of the request body
     *
     * @return The media type of the request body
     */
    @Nullable
    public abstract s contentType();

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
    public abstract void writeTo(f sink);
}
