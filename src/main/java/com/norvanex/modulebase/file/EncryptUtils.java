package com.norvanex.modulebase.file;

public class EncryptUtils {

    /**
     * Same cipher and output as CryptoUtils: Base64 of IV and AES-GCM ciphertext, keyed by the
     * SHA-256 digest of key.
     */
    public static String encrypt(String text, String key) {
        return new CryptoUtils(key).encrypt(text);
    }
}
