package app.network;

import android.util.Base64;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

public class RsaEncryptor {

    /**
     * Encrypts the UTF-8 text with the RSA public key (PKCS#1 v1.5 padding) and returns it in
     * Base64 on one line.
     */
    public static String encrypt(String plainText, BigInteger modulus, BigInteger exponent) {
        try {
            // The key is built from the raw modulus and exponent, not parsed from an encoded key.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(modulus, exponent));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // PKCS#1 v1.5 caps the input at the modulus byte length minus 11. A 2048-bit key gives
            // 256 − 11 = 245 UTF-8 bytes, and longer input throws.
            return Base64.encodeToString(cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Checked crypto failures, including oversized input, become unchecked.
            throw new IllegalStateException(e);
        }
    }
}
