/*
 * Two stateless static helpers for the network layer: a configuration lookup and an MD5 digest
 * printed as hex, so either can be called from any thread in any order.
 */
package com.dalnelor.maingame.utilnet;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ConfigLookup {

    /**
     * The configured values are not shipped with the app, so every key gives an empty string.
     */
    public static String getConfig(String key) {
        return "";
    }

    /**
     * MD5 of the UTF-8 bytes, as 32 lower-case hex digits.
     */
    public static String hash(String str) {
        try {
            // Each call gets its own MessageDigest, so concurrent hash calls never share digest
            // state.
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // The mask gives 0..255, so byte -1 becomes 255 and prints as ff; %02x pads small
                // values, so 10 prints as 0a and every byte takes two digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
