/*
 * Checks the Authorization header of a built request by recomputing the HMAC from values parsed
 * out of that header. The request is only built and its headers read, and no send call is made.
 */
package com.welrevio.core.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welrevio.core.classs.SettingParam;
import com.welrevio.core.executor.SGSettingExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class SGHttpRequestTest {

    @Test
    public void authorizationSignsPathTimestampNonceAndBodyWithTheAppSecret() throws Exception {
        SettingParam param = new SettingParam();
        param.appid = "app-1";
        param.appSecret = "test-secret";
        // Registers the appid and secret that the request builder is expected to sign with.
        SGSettingExecutor.initWithParam(param);
        String body = "{\"order_id\":\"SO100001\"}";

        String authorization = new SGHttpRequest.Builder<Map>()
                .url("http://127.0.0.1:9/iap/user/query")
                .addParam("lang", "en")
                .body(body, true)
                .build()
                .getHeaders()
                .get("Authorization");

        // The nonce and timestamp change with each request, so they are captured as groups 1 and 2
        // instead of being fixed. The signature is captured as group 3.
        Matcher m = Pattern.compile("organization_id=\"10000000000\",appid=\"app-1\",nonce=\"(\\d+)\","
                + "timestamp=\"(\\d+)\",signature=\"([^\"]+)\"").matcher(authorization);
        assertTrue(authorization, m.matches());
        // The rule: HMAC-SHA256 over path (no query) + timestamp + nonce + body, keyed by the secret, Base64.
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("test-secret".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        // The header lists the nonce before the timestamp, but the signed string puts the
        // timestamp (group 2) before the nonce (group 1). The lang query parameter is left out of
        // the path.
        byte[] expected = mac.doFinal(("/iap/user/query" + m.group(2) + m.group(1) + body).getBytes(StandardCharsets.UTF_8));
        assertEquals(Base64.getEncoder().encodeToString(expected), m.group(3));
    }
}
