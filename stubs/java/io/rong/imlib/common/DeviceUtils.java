// Stand-in for the chat SDK's DeviceUtils: the short MD5 key the app uses for per-conversation ids.
package io.rong.imlib.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DeviceUtils {

    private DeviceUtils() {
    }

    /** MD5 of the joined arguments, as 32 lower-case hex digits. */
    public static String ShortMD5(String... args) {
        StringBuilder joined = new StringBuilder();
        for (String a : args) {
            joined.append(a);
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(joined.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return Integer.toHexString(joined.toString().hashCode());
        }
    }
}
