/*
 * Compresses outgoing request bodies with gzip and decompresses responses marked by the
 * x-amz-meta-content-encoding header. Requests that already declare a Content-Encoding, or have no
 * body, pass through without compression. Either way the response check runs the same, so a
 * request that was not compressed can still get a gunzipped response.
 */
package io.presage.download;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.http.RealResponseBody;

import okio.BufferedSink;
import okio.GzipSink;
import okio.GzipSource;
import okio.Okio;

import io.presage.util.Logger;

import java.io.IOException;

/**
 * Gzips outgoing request bodies and gunzips responses flagged with x-amz-meta-content-encoding: gzip.
 */
final class GzipInterceptor implements Interceptor {
    public static final String TAG = GzipInterceptor.class.getSimpleName();

    @Override public Response intercept(Chain chain) throws IOException {
        Response response;
        Request request = chain.request();
        // Requests that already have Content-Encoding are not compressed again. GET requests have
        // no body, so they skip this branch.
        if (request.body() != null && request.header("Content-Encoding") == null) {
            request = request.newBuilder()
                    .header("Content-Encoding", "gzip")
                    .method(request.method(), gzipBody(request.body()))
                    .build();

            Logger.debug(TAG, "" + request);
            response = chain.proceed(request);
            // The check ignores case, so "GZIP" and "gzip" both trigger decompression; the
            // standard Content-Encoding header is not what is checked here.
            if (response.header("x-amz-meta-content-encoding") != null &&
                    response.header("x-amz-meta-content-encoding").equalsIgnoreCase("gzip")) {
                    response = gunzipResponse(response);
            }

        } else {
            response = chain.proceed(request);
            if (response.header("x-amz-meta-content-encoding") != null &&
                    response.header("x-amz-meta-content-encoding").equalsIgnoreCase("gzip")) {
                response = gunzipResponse(response);
            }
        }

        return response;
    }

    private RequestBody gzipBody(final RequestBody body) {
        return new RequestBody() {
            @Override public MediaType contentType() {
                return body.contentType();
            }
            @Override public long contentLength() {
                // An unknown length of -1 makes OkHttp send the body with chunked transfer
                // encoding.
                return -1; // We don't know the compressed length in advance!
            }
            @Override public void writeTo(BufferedSink sink) throws IOException {
                sink = Okio.buffer(new GzipSink(sink));
                body.writeTo(sink);
                // Closing the gzip sink flushes the remaining compressed data and writes the gzip
                // trailer; without it the server would receive a truncated stream.
                sink.close();
            }
        };
    }

    private Response gunzipResponse(Response  response) {
        Response result = response;
        if (response.body() != null) {
            GzipSource source = new GzipSource(response.body().source());
            // The length and encoding headers are removed because they describe the compressed
            // bytes, not the decompressed stream the new body yields.
            Headers headers = response.headers().newBuilder()
                            .removeAll("Content-Encoding")
                            .removeAll("Content-Length")
                            .removeAll("x-amz-meta-content-encoding")
                            .build();
            result = response.newBuilder()
                            .headers(headers)
                            .body(new RealResponseBody(headers, Okio.buffer(source)))
                            .build();
        }

        return result;
    }
}
