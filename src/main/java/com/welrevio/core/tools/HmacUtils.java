/*
 * Computes a keyed SHA-256 signature of a text and returns it as Base64.
 */
package com.welrevio.core.tools;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacUtils {

    /**
     * HMAC-SHA256 of the UTF-8 bytes of data, keyed by the UTF-8 bytes of key, as Base64 on one
     * line (no wrap), so it can stand in a header. A null key throws.
     */
    public static String computeHMACSHA256ToBase64(String data, String key) throws GeneralSecurityException {
        // A new Mac per call, so concurrent callers share no state; a null data also throws. The
        // 32-byte digest always encodes to 44 Base64 characters.
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        byte[] digest = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(digest, Base64.NO_WRAP);
    }
}
