/*
 * Abstract HTTP request body with static factories that wrap a string or a byte range into an okio
 * BufferedSink writer. The string factory picks a charset from the media type and then passes the
 * encoded bytes to the range factory.
 */
package com.vivo.network.okhttp3;

import java.io.IOException;
import java.nio.charset.Charset;

import javax.annotation.Nullable;

import httputil.HttpUtils;
import okio.BufferedSink;

public abstract class RequestBody {
    @Nullable public abstract MediaType contentType();

    public abstract long contentLength();

    public abstract void writeTo(BufferedSink bufferedSink) throws IOException;

    /**
     * Without a media type the text is encoded as UTF-8. If the type has no charset, it gets ";
     * charset=utf-8" appended, so "text/plain" becomes "text/plain; charset=utf-8".
     */
    public static RequestBody create(@Nullable MediaType contentType, final String content) {
        Charset charset = HttpUtils.UTF_8;
        if (contentType != null) {
            charset = contentType.charset();
            if (charset == null) {
                charset = HttpUtils.UTF_8;
                contentType = MediaType.parse(contentType + "; charset=utf-8");
            }
        }
        return create(contentType, content.getBytes(charset));
    }

    public static RequestBody create(@Nullable MediaType contentType, byte[] content) {
        return create(contentType, content, 0, content.length);
    }

    /**
     * The anonymous body keeps a reference to the array, so changes made to it before writeTo runs
     * change what is written. contentLength reports byteCount, not the full array length.
     */
    public static RequestBody create(@Nullable final MediaType contentType, final byte[] content, final int offset,
            final int byteCount) {
        if (content == null) {
            throw new NullPointerException("content == null");
        }
        HttpUtils.checkOffsetAndCount(content.length, offset, byteCount);
        return new RequestBody() {
            public long contentLength() {
                return (long) byteCount;
            }

            @Nullable
            public MediaType contentType() {
                return contentType;
            }

            public void writeTo(BufferedSink bufferedSink) throws IOException {
                bufferedSink.write(content, offset, byteCount);
            }
        };
    }
}
