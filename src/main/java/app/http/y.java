package app.http;

import okhttp3.MediaType;
import okio.BufferedSink;

import java.io.IOException;

import javax.annotation.Nullable;

/**
 * The request body that RequestBody.create makes: byteCount bytes of content from offset.
 */
public class y extends RequestBody
{
    public final MediaType a;
    public final int b;
    public final byte[] c;
    public final int d;

    public y(@Nullable MediaType mediaType, int byteCount, byte[] content, int offset)
    {
        this.a = mediaType;
        this.b = byteCount;
        this.c = content;
        this.d = offset;
    }

    @Nullable
    @Override
    public MediaType contentType()
    {
        return a;
    }

    @Override
    public long contentLength()
    {
        return b;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException
    {
        sink.write(c, d, b);
    }
}
