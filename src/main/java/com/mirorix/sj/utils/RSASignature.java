/*
 * Signs a string with SHA-256 over RSA, using a Base64 PKCS#8 private key, and returns the
 * signature as Base64. Any exception is printed and turned into null.
 */
package com.mirorix.sj.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * RSA签名
 */
public class RSASignature {
    private static final String SIGN_ALGORITHM = "SHA256WithRSA";

    /**
     * 用PKCS#8格式（Base64）的私钥签名，返回Base64签名；失败返回null
     */
    public static String sign(String content, String privateKey, String charset) {
        try {
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
            Signature signature = Signature.getInstance(SIGN_ALGORITHM);
            signature.initSign(key);
            // The charset names the encoding of the signed bytes; an unknown name throws and ends
            // in null.
            signature.update(content.getBytes(charset));
            // NO_WRAP gives one line of Base64 with no newlines.
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
