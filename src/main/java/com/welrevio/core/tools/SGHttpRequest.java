/*
 * Describes one HTTP call for OkHttp and decodes its reply. A caller fills a request through
 * Builder with the URL, query params, headers, a body and a response mode, then calls build(). The
 * sender then reads getUrl(), getHeaders(), getRequestBody() and getTimeout() to issue the call,
 * and passes the returned ResponseBody to getResponse() for decoding. Every request starts with
 * app, SDK, device and app-version headers. A signed Authorization header is added only when the
 * body is JSON and signing was enabled.
 */
package com.welrevio.core.tools;

import com.welrevio.core.executor.SGSettingExecutor;
import com.welrevio.core.executor.SGSystemExecutor;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SGHttpRequest<R> {

    enum BodyEnum {

        None,// form

        JSON,

        Form,

        Bytes

    }

    enum ResponseEnum {

        Text,

        Bytes,

        JSON

    }

    /**
     * Built once per process by getXDeviceDetails() and then shared by every request, so a
     * unique-ID change after the first request is not picked up.
     */
    private static String _xDeviceDetails;

    private Object body;

    /**
     * Milliseconds; the class only stores it, and the sender reads it through getTimeout().
     */
    private int timeout = 20000;

    private BodyEnum bodyType = BodyEnum.None;

    private ResponseEnum responseEnum = ResponseEnum.Text;

    private Type responseType = null;

    /**
     * Set only by the JSON body setters; plain body(String) resets it to false, so the last JSON
     * setter called decides whether getHeaders() signs.
     */
    private Boolean authorization = false;

    private String url = "";

    private final Map<String, String> params = new HashMap<>();

    private final Map<String, String> headers = new HashMap<>();

    private SGHttpRequest() {
        // These defaults are put first, so a later Builder.addHeader with the same name replaces
        // them, and removeHeader can drop them.
        headers.put("X-App-Id", SGSettingExecutor.getAppid());
        headers.put("X-SDK-Version", SGSettingExecutor.getSdkServiceVersion());
        headers.put("X-Device-Details", getXDeviceDetails());
        headers.put("X-App-Version", SGTools.versionName());
    }

    private static String getXDeviceDetails() {
        if (_xDeviceDetails == null) {
            Map<String, String> unique = new HashMap<>();
            unique.put("UniqueID", SGSystemExecutor.getCustomUniqueID());
            // Serialized with Gson, giving a one-field JSON object keyed "UniqueID".
            _xDeviceDetails = SGTools.serializeObject(unique);
        }
        return _xDeviceDetails;
    }

    private String mergeRequestUrl(String url, Map<String, String> params) {
        if (params != null && !params.isEmpty()) {
            List<String> list = new ArrayList<>();
            for (Map.Entry<String, String> item : params.entrySet()) {
                String key = item.getKey() != null ? item.getKey() : "";
                String val = item.getValue() != null ? item.getValue() : "";
                list.add(URLEncoder.encode(key) + "=" + URLEncoder.encode(val));
            }
            url += "?" + String.join("&", list);
        }
        return url;
    }

    public Headers getHeaders() {
        Map<String, String> headers = new HashMap<>();
        for (Map.Entry<String, String> item : this.headers.entrySet()) {
            String key = item.getKey() != null ? item.getKey() : "";
            String val = item.getValue() != null ? item.getValue() : "";
            headers.put(key, val);
        }
        // The signature is computed fresh on each call, so two calls give different timestamps and
        // nonces.
        if (this.authorization && this.bodyType == BodyEnum.JSON) {
            try {
                String json = (String) this.body;
                String appid = SGSettingExecutor.getAppid();
                String appSecret = SGSettingExecutor.getAppSecret();
                // Whole seconds from SGTools.getCurrentTime(); the nonce is drawn from 0 to 100000
                // inclusive.
                String timestamp = "" + SGTools.getCurrentTime();
                String nonce = "" + SGTools.getRandomInt(0, 100000);
                String requestPath = new URI(getUrl()).getPath();
                // Path, timestamp, nonce and the raw JSON are joined with no separators, and the
                // result is HMAC-SHA256 signed with the app secret and Base64-encoded.
                String signatureRaw = requestPath + timestamp + nonce + json;
                String signature = HmacUtils.computeHMACSHA256ToBase64(signatureRaw, appSecret);
                String Authorization = String.format(
                        "organization_id=\"10000000000\",appid=\"%s\",nonce=\"%s\",timestamp=\"%s\",signature=\"%s\"",
                        appid, nonce, timestamp, signature
                );
                headers.put("Authorization", Authorization);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return Headers.of(headers);
    }

    public RequestBody getRequestBody() {
        switch (this.bodyType) {
            // With no body set, an empty form body is sent rather than none.
            case None: {
                return new FormBody.Builder().build();
            }
            case Bytes: {
                byte[] data = (byte[]) this.body;
                MediaType octetStream = MediaType.parse("application/octet-stream");
                return RequestBody.create(octetStream, data);
            }
            case Form: {
                // Unchecked cast; body(String, String) and body(Map) are the only setters that put
                // a map here.
                Map<String, String> params = (Map<String, String>) this.body;
                FormBody.Builder builder = new FormBody.Builder();
                for (Map.Entry<String, String> item : params.entrySet()) {
                    String key = item.getKey() != null ? item.getKey() : "";
                    String val = item.getValue() != null ? item.getValue() : "";
                    builder.add(key, val);
                }
                return builder.build();
            }
            case JSON: {
                String json = (String) this.body;
                MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");
                return RequestBody.create(jsonMediaType, json);
            }
        }
        // Reached only if a new BodyEnum constant gets no case above.
        return null;
    }

    public <R> R getResponse(ResponseBody body) throws IOException {
        // A null body gives null in every mode.
        if (body == null) {
            return null;
        }
        switch (this.responseEnum) {
            case Text: {
                // string() and bytes() read and close the OkHttp body, so getResponse can run only
                // once per response.
                return (R) body.string();
            }
            case Bytes: {
                return (R) body.bytes();
            }
            case JSON: {
                String text = body.string();
                // Gson decodes into the Type given to Builder.response(); a malformed payload
                // throws Gson's exception to the caller.
                return SGTools.deserializeJson(text, this.responseType);
            }
        }
        return null;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getUrl() {
        return mergeRequestUrl(this.url, this.params);
    }

    public static class Builder<R> {

        /**
         * One instance per Builder; build() returns this same object, so setters called after
         * build() still change it.
         */
        private final SGHttpRequest<R> request = new SGHttpRequest<>();

        public Builder<R> addHeader(String key, String val) {
            request.headers.put(key, val);
            return this;
        }

        public Builder<R> addHeaders(Map<String, String> aHeaders) {
            request.headers.putAll(aHeaders);
            return this;
        }

        public Builder<R> addParam(String key, String val) {
            request.params.put(key, val);
            return this;
        }

        public Builder<R> addParams(Map<String, String> aParams) {
            request.params.putAll(aParams);
            return this;
        }

        /**
         * Clears signing, so body(json) after body(json, true) sends the request unsigned.
         */
        public Builder<R> body(String json) {
            request.bodyType = BodyEnum.JSON;
            request.body = json;
            request.authorization = false;
            return this;
        }

        public Builder<R> body(String key, String val) {
            // The first key/value call replaces any JSON or byte body with a new map; later calls
            // add to it. After body(Map) the given map itself is reused and receives the new
            // pairs.
            if (request.bodyType != BodyEnum.Form) {
                request.bodyType = BodyEnum.Form;
                request.body = new HashMap<String, String>();
            }
            Map<String, String> params = (Map<String, String>) request.body;
            params.put(key, val);
            return this;
        }

        public Builder<R> body(String json, boolean enableAuthorization) {
            request.bodyType = BodyEnum.JSON;
            request.body = json;
            request.authorization = enableAuthorization;
            return this;
        }

        public Builder<R> body(Map<String, String> params) {
            request.bodyType = BodyEnum.Form;
            // Stores the caller's map as is, without copying.
            request.body = params;
            return this;
        }

        public Builder<R> body(byte[] data) {
            request.bodyType = BodyEnum.Bytes;
            request.body = data;
            return this;
        }

        public SGHttpRequest<R> build() {
            return this.request;
        }

        public Builder<R> removeHeader(String key) {
            request.headers.remove(key);
            return this;
        }

        public Builder<R> removeParam(String key) {
            request.params.remove(key);
            return this;
        }

        public Builder<R> response(Type type) {
            // Class identity decides the mode: String.class gives Text, byte[].class gives Bytes,
            // and any other Type, including generic ones, is decoded as JSON.
            if (type == String.class) {
                responseText();
            } else if (type == byte[].class) {
                responseBytes();
            } else {
                request.responseEnum = ResponseEnum.JSON;
                request.responseType = type;
            }
            return this;
        }

        public Builder<R> responseBytes() {
            request.responseEnum = ResponseEnum.Bytes;
            return this;
        }

        public Builder<R> responseText() {
            request.responseEnum = ResponseEnum.Text;
            return this;
        }

        public Builder<R> timeout(int milliseconds) {
            request.timeout = milliseconds;
            return this;
        }

        public Builder<R> url(String url) {
            request.url = url;
            return this;
        }

    }

}
