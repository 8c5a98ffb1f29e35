/*
 * Encrypts text for submission with DES in CBC mode and PKCS5 padding under a fixed built-in key,
 * returning the ciphertext as single-line Base64.
 */
package org.elnetra.utils.common;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES 加密: 密码以 DES/CBC 加密后 Base64 编码再提交
 */
public class DES {

    private static final String KEY = "qtj@2015";

    public static String encryptDES(String encryptString) {
        try {
            byte[] key = KEY.getBytes(StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE,
                    SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)),
                    new IvParameterSpec(key));
            byte[] data = cipher.doFinal(encryptString.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps the Base64 output on one line with no line breaks.
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (Exception e) {
            // Any crypto failure becomes an unchecked exception, so callers never get null.
            throw new IllegalStateException(e);
        }
    }
}
