/*
 * Builds signature strings by passing concatenated inputs through ConfigLookup.hash, mixing in a
 * process-wide salt held in a mutable static field.
 */
package com.dalnelor.maingame.utilnet;

import java.security.SecureRandom;

public class SignUtil {
    public static final int SEED = 10000;
    public static int signSalt = 0;
    public static int nonce = 0;

    public static void setSalt(int value) {
        // Non-positive values are ignored and the previous salt is kept, whereas refreshSalt may
        // store any int, zero and negatives included.
        if (value > 0) signSalt = value;
    }

    public static void refreshSalt() {
        signSalt = new SecureRandom().nextInt();
    }

    public static String sign(String md5Str, long timestamp, String salt) {
        // Only the local calendar date of timestamp enters the hash, via formatDateMillis, so
        // timestamps on the same day give the same signature; signSalt is appended as decimal
        // digits.
        return ConfigLookup.hash(md5Str +DateFormatter.getInstance().formatDateMillis( timestamp) + signSalt + salt);
    }

    public static String signWithSalt(String md5Str, String salt) {
        return ConfigLookup.hash(ConfigLookup.hash(md5Str) +  salt);
    }

}
