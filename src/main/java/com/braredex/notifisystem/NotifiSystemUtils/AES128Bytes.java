package com.braredex.notifisystem.NotifiSystemUtils;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cipher of the device set-up link: AES/ECB/NoPadding. encrypt pads the plain bytes with zeros to a
 * multiple of 16; decrypt returns every decrypted byte, padding included (the frame parser is
 * length-driven). StartCommunication goes out under ZeroKey; its reply's 16 parameter bytes are the
 * session key for the rest of the session.
 */
public class AES128Bytes {
    public static final byte[] ZeroKey = new byte[16];

    public static byte[] encrypt(byte[] plain, byte[] key) throws IOException {
        return doFinal(Cipher.ENCRYPT_MODE, Arrays.copyOf(plain, (plain.length + 15) / 16 * 16), key);
    }

    public static byte[] decrypt(byte[] cipher, byte[] key) throws IOException {
        return doFinal(Cipher.DECRYPT_MODE, cipher, key);
    }

    private static byte[] doFinal(int mode, byte[] data, byte[] key) throws IOException {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new IOException("AES128 " + (mode == Cipher.ENCRYPT_MODE ? "encrypt" : "decrypt") + " failed", e);
        }
    }
}
