package app.http;

import okhttp3.MediaType;
import okhttp3.internal.Util;
import okio.BufferedSource;

import java.io.Closeable;
import java.nio.charset.Charset;

import javax.annotation.Nullable;

/**
 * Represents a response's body
 *
 */
public abstract class ResponseBody implements Closeable
{
    /**
     * Returns the response's body media type
     *
     * @return The response's body media type
     */
    @Nullable
    public abstract MediaType contentType();

    /**
     * Returns the response's body length
     *
     * @return The response's body length
     */
    public abstract long contentLength();

    /**
     * Returns a buffered source reading from the body
     *
     * @return A buffered source reading from the body
     */
    public abstract BufferedSource source();

    /**
     * Returns the response's body contents as a string, using the body media type charset, or
     * <b>UTF-8</b> if not found or an exception occurs
     *
     * @return The response's body contents as a string
     */
    public final String string() {
        try {
            BufferedSource source = source();
            try {
                Charset charset = Util.bomAwareCharset(source, charset());

                return source.readString(charset);
            }
            finally {
                // The same release step that close() uses, run even when decoding throws.
                Util.closeQuietly(source);
            }
        }
        catch (Throwable throwable) {
            // Checked exceptions from the source propagate unwrapped. The throw keyword only
            // satisfies the compiler, since rethrowUnchecked never returns.
            throw rethrowUnchecked(throwable);
        }
    }

    /**
     * Returns the response's body media type charset or <b>UTF-8</b> if not found or an exception
     * occurs
     *
     * @return The response's body media type charset or <b>UTF-8</b> if not found or an exception
     * occurs
     */
    private Charset charset()
    {
        MediaType mediaType = contentType();
        Charset charset = Util.UTF_8;

        if (mediaType != null)
        {
            // An unknown or malformed charset name is ignored and UTF-8 is kept.
            try
            {
                if (mediaType.charset() != null)
                {
                    charset = mediaType.charset();
                }
            }
            catch (IllegalArgumentException exception) {}
        }

        return charset;
    }

    /**
     * Closes this body by closing its source
     *
     */
    @Override
    public void close()
    {
        Util.closeQuietly(source());
    }

    /**
     * Rethrows the given throwable without declaring it
     *
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T
    {
        // The cast is erased and never checked, so any Throwable, checked or not, is thrown as it
        // is.
        throw (T) throwable;
    }
}
