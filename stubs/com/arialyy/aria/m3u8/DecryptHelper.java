package com.arialyy.aria.m3u8;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the segment decryption helper of the Aria build the app used: reads a downloaded
 * key file and decrypts HLS segments with AES-128 (CBC, PKCS#7 padding).
 */
public class DecryptHelper {

    /** The bytes of the key file at path, or null when it cannot be read. */
    public byte[] getKeyByOath(String path) {
        if (path == null) return null;
        File file = new File(path);
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            byte[] key = new byte[(int) file.length()];
            in.readFully(key);
            return key;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Decrypts the first length bytes of data. iv is hex, with or without "0x"; without one the IV
     * is all zeros. Returns null for another method than AES-128 or when decryption fails.
     */
    public static byte[] decrypt(byte[] data, int length, byte[] key, String iv, String method) {
        if (!"AES-128".equalsIgnoreCase(method)) return null;
        try {
            byte[] ivBytes = new byte[16];
            if (iv != null && !iv.isEmpty()) {
                String hex = iv.startsWith("0x") || iv.startsWith("0X") ? iv.substring(2) : iv;
                hex = String.format("%32s", hex).replace(' ', '0');
                for (int i = 0; i < 16; i++) {
                    ivBytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
                }
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(ivBytes));
            return cipher.doFinal(data, 0, length);
        } catch (Exception e) {
            return null;
        }
    }
}
