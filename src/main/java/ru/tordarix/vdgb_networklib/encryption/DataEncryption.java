package ru.tordarix.vdgb_networklib.encryption;

import android.util.Base64;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts ticket data: the signature is the ticket's AES key encrypted with the member's RSA
 * private key, the data is a 16-byte IV followed by the AES/CBC ciphertext, both in Base64.
 */
public class DataEncryption {

    private final String mExponent;
    private final String mModulus;
    private final String mSignature;

    public DataEncryption(String exponent, String modulus, String signature) {
        mExponent = exponent;
        mModulus = modulus;
        mSignature = signature;
    }

    /**
     * Returns the decrypted text, or null when the key, the signature or the data don't fit.
     */
    public String decrypt(String data) {
        try {
            // Signum 1 reads the bytes as a positive number even when the top bit is set.
            BigInteger modulus = new BigInteger(1, Base64.decode(mModulus, Base64.DEFAULT));
            BigInteger exponent = new BigInteger(1, Base64.decode(mExponent, Base64.DEFAULT));
            PublicKey publicKey = KeyFactory.getInstance("RSA")
                    .generatePublic(new RSAPublicKeySpec(modulus, exponent));

            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, publicKey);
            // The result is the raw AES key, which must be 16, 24 or 32 bytes long.
            byte[] aesKey = rsa.doFinal(Base64.decode(mSignature, Base64.DEFAULT));

            // The first 16 bytes are the IV and the rest is ciphertext. Input shorter than 16
            // bytes throws and so returns null.
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
            aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"),
                    new IvParameterSpec(Arrays.copyOfRange(bytes, 0, 16)));
            return new String(aes.doFinal(bytes, 16, bytes.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
