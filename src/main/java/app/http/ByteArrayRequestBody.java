/*
 * Wraps a slice of a byte array as an OkHttp request body. The media type and length are reported
 * exactly as given, and each write copies byteCount bytes from content, starting at offset.
 */
package app.http;

import okhttp3.MediaType;
import okio.BufferedSink;

import java.io.IOException;

import javax.annotation.Nullable;

/**
 * The request body that RequestBody.create makes: byteCount bytes of content from offset.
 */
public class ByteArrayRequestBody extends RequestBody
{
    public final MediaType mediaType;
    public final int byteCount;
    public final byte[] content;
    public final int offset;

    public ByteArrayRequestBody(@Nullable MediaType mediaType, int byteCount, byte[] content, int offset)
    {
        this.mediaType = mediaType;
        this.byteCount = byteCount;
        this.content = content;
        this.offset = offset;
    }

    @Nullable
    @Override
    public MediaType contentType()
    {
        return mediaType;
    }

    @Override
    public long contentLength()
    {
        return byteCount;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException
    {
        // Nothing is consumed here, so every call writes the same slice again. The slice must fit
        // in content: offset + byteCount must not exceed its length.
        sink.write(content, offset, byteCount);
    }
}
