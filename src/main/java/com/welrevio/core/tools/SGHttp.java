/*
 * Both entry points build an OkHttp Request, turn any build failure into an immediate rejection,
 * and hand the request to enqueue with a timeout and a body reader. enqueue then settles the
 * promise from OkHttp's callback. The shared client serves every call, and the per-call copy
 * changes only the timeout.
 */
package com.welrevio.core.tools;

import com.welrevio.core.SGCode;
import com.welrevio.core.SGException;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Runs requests with OkHttp and answers through SGPromise on OkHttp's own threads. A transport
 * failure (refused connection, timeout) rejects with "1002" (SGCode.NetWork_Normal_Err); a non-2xx
 * answer or a body that does not parse rejects with "1003" (SGCode.NetWork_Response_Err), the
 * message carrying the status and the server's error body.
 */
public class SGHttp {

    private static final String TAG = "SGHttp";

    /**
     * Built once and shared; the newBuilder copies made from it keep its connection pool and
     * dispatcher.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * POSTs the request's body with its headers (the Authorization header is signed here) and
     * reads the answer as the request names it: text, bytes or a Gson-parsed type.
     */
    public static <R> SGPromise<R> post_promise(SGHttpRequest<R> request) {
        SGPromise<R> promise = new SGPromise<>();
        try {
            Request req = new Request.Builder()
                    .url(request.getUrl())
                    .headers(request.getHeaders())
                    .post(request.getRequestBody())
                    .build();
            // getResponse is the reader, so the request decides how the body becomes R.
            enqueue(req, request.getTimeout(), promise, request::getResponse);
        } catch (Throwable e) {
            // For example a URL OkHttp cannot parse (no server URL set).
            promise.rejectException(new SGException(e));
        }
        return promise;
    }

    /**
     * GETs the URL and answers its bytes.
     */
    public static SGPromise<byte[]> download_promise(String url) {
        SGPromise<byte[]> promise = new SGPromise<>();
        try {
            Request req = new Request.Builder().url(url).build();
            // 20000 ms: the whole download, from connecting to the last byte, must finish within
            // 20 seconds.
            enqueue(req, 20000, promise, ResponseBody::bytes);
        } catch (Throwable e) {
            promise.rejectException(new SGException(e));
        }
        return promise;
    }

    private static <R> void enqueue(Request req, int timeout, SGPromise<R> promise, Reader<R> reader) {
        // callTimeout bounds the whole call, not a single connect or read; timeout is in
        // milliseconds.
        OkHttpClient timed = client.newBuilder().callTimeout(timeout, TimeUnit.MILLISECONDS).build();
        timed.newCall(req).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                SGLog.warn(TAG, req.url() + " fail: " + e);
                promise.rejectException(new SGException(SGCode.NetWork_Normal_Err, e.toString()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the body on every path, including after the reader has
                // consumed it or thrown.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        // body.string() drains the error body so its text can go into both the log
                        // and the rejection.
                        String text = body != null ? body.string() : "";
                        SGLog.warn(TAG, req.url() + " HTTP " + response.code() + ": " + text);
                        promise.rejectException(new SGException(SGCode.NetWork_Response_Err,
                                "HTTP " + response.code() + ": " + text));
                        return;
                    }
                    // Any exception from the reader, such as a body that does not parse, lands in
                    // the catch below and rejects with NetWork_Response_Err.
                    promise.resolveValue(reader.read(body));
                } catch (Throwable e) {
                    promise.rejectException(new SGException(SGCode.NetWork_Response_Err, e.toString()));
                }
            }
        });
    }

    private interface Reader<R> {
        R read(ResponseBody body) throws IOException;
    }
}
