package com.braredex.notifisystem.NotifiSystemUtils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * One-way encryption of runtime data before it is logged, so logcat never holds it in plain text.
 * AES/CBC/PKCS5Padding under a key made once per process and never stored; the result is the
 * Base64 text of IV + cipher text. Never throws and never returns null.
 */
public class EncrypAES {
    private static final SecureRandom random = new SecureRandom();
    private static SecretKey key;

    public static synchronized byte[] Encrytor(String plain) {
        try {
            if (key == null) {
                KeyGenerator generator = KeyGenerator.getInstance("AES");
                generator.init(128, random);
                key = generator.generateKey();
            }
            byte[] iv = new byte[16];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(String.valueOf(plain).getBytes(Charset.forName("UTF-8")));
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return Base64.encode(out, Base64.NO_WRAP);
        } catch (Exception e) {
            return new byte[0];
        }
    }
}
