package com.briverix.reading.util;

/**
 * Password encryption for requests that send version=2: RSA with the server's public key.
 */
public class EncryptUtil {

    public static String encryptPassword(String password) {
        try {
            return RSAUtil.encryptByPublicKey(password.getBytes("UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
