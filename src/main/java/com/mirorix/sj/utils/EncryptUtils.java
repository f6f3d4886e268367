/*
 * Hashes bytes with MD5 and renders the 16-byte digest as 32 lowercase hex characters, two per
 * byte.
 */
package com.mirorix.sj.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要工具
 */
public class EncryptUtils {

    /**
     * MD5，返回32位小写十六进制串
     */
    public static String md5(byte[] data) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(data);
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // Masking with 0xff stops a negative byte from sign-extending, so -1 prints as ff.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
