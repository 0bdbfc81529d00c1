/*
 * Encrypts a byte array with an RSA public key built from a hex modulus and exponent held in the
 * code, and returns the ciphertext as lowercase hex text. The key is rebuilt on every call and
 * stored in a static field that the cipher then reads.
 */
package com.briverix.reading.util;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

import org.apache.commons.codec.binary.Hex;

public class RSAUtil {

    private static String ALGORITHM = "RSA";

    public static final String TRANSFORMATION = "RSA/None/PKCS1Padding";

    public static String encryptByPublicKey(byte[] src) throws Exception {

        KeyFactory keyFactory;
        String modulus = "9d6d701918e9336ddbcc93057ec1445cf36616985c2ae553f0dc6edf0e96118c39a057f3150c25f6e51bfc2e0a79c4891a8d6df1ee330d48a01bb014081b2c9615c6e77c600f26314ccb2eae35ef41d454fd8ac67cf80c8c80eedfea941dae9e2ea4743b0871a73ccb32ba36377bd396587c6fa8d053955ea3f5f110f22263b1";
        String exponent = "010001";
        // Both strings are read as base-16 digits into positive big integers.
        BigInteger b1 = new BigInteger(modulus, 16);
        BigInteger b2 = new BigInteger(exponent, 16);
        RSAPublicKeySpec spec = new RSAPublicKeySpec(b1, b2);
        try {
            keyFactory = KeyFactory.getInstance("RSA");
            // If key generation fails the exception is only printed and publicKey keeps whatever
            // it held before.
            publicKey = keyFactory.generatePublic(spec);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        byte[] dataReturn = cipher.doFinal(src);
        // Each ciphertext byte becomes two hex characters, so the text is twice the ciphertext
        // length.
        return new String(Hex.encodeHex(dataReturn));
    }

    private static PublicKey publicKey;
    private static String publicKey1 = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCdbXAZGOkzbdvMkwV+wURc82YWmFwq5VPw3G7fDpYRjDmgV/MVDCX25Rv8Lgp5xIkajW3x7jMNSKAbsBQIGyyWFcbnfGAPJjFMyy6uNe9B1FT9isZ8+AyMgO7f6pQdrp4upHQ7CHGnPMsyujY3e9OWWHxvqNBTlV6j9fEQ8iJjsQIDAQAB";

}
