/*
 * Turns text into a hex digest string with the JDK MessageDigest.
 */
package com.evrerix.conferenceconnector.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Message digests used by the sign-in requests.
 */
public class Hash {

    /**
     * Returns the MD5 digest of the UTF-8 bytes of aText as 32 lowercase hex digits.
     */
    public static String md5(String aText) {
        try {
            // A fixed UTF-8 encoding keeps the result independent of the device's default charset.
            byte[] digest = MessageDigest.getInstance("MD5").digest(aText.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0..255, so %02x prints exactly two digits;
                // byte -1 gives ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
