/*
 * Encrypts text to Base64 of a 16-byte random IV followed by the AES-CBC ciphertext, and decrypts
 * that same layout with a key the caller gives. encrypt always uses the built-in key, and getKey
 * hands that key to callers that pass it to decrypt.
 */
package com.app.poemify.cloud;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** AES/CBC/PKCS5Padding with a random IV in front, as Base64 text; the app and its backend share the key. */
public class AndroidAESCipher {
    private static final String KEY = "p0em1fy.app.k3y!";
    private static final String MODE = "AES/CBC/PKCS5Padding";

    public static String getKey() {
        return KEY;
    }

    public static String encrypt(String text) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(MODE);
            cipher.init(Cipher.ENCRYPT_MODE, key(KEY), new IvParameterSpec(iv));
            byte[] data = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            // Layout: bytes 0 to 15 hold the IV and the ciphertext follows. For example, a 5-byte
            // UTF-8 text pads to one 16-byte block, so 32 bytes are encoded.
            byte[] out = Arrays.copyOf(iv, 16 + data.length);
            System.arraycopy(data, 0, out, 16, data.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    //===== NULL WHEN THE TEXT IS NOT A CIPHERTEXT OF THIS KEY
    public static String decrypt(String key, String text) {
        try {
            // Trimmed first so surrounding whitespace, such as a trailing newline, does not break
            // Base64 decoding.
            byte[] in = Base64.getDecoder().decode(text.trim());
            Cipher cipher = Cipher.getInstance(MODE);
            cipher.init(Cipher.DECRYPT_MODE, key(key), new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Bad Base64, input shorter than the 16-byte IV, or bad padding all end here.
            return null;
        }
    }

    private static SecretKeySpec key(String key) {
        // The key's UTF-8 bytes are used as they are, so the key must be 16, 24 or 32 bytes long;
        // other lengths fail in init.
        return new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
    }
}
