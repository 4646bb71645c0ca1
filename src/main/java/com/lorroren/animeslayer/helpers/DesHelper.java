package com.lorroren.animeslayer.helpers;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the encrypted server answers: Base64 text of DES/ECB/PKCS5Padding data under the
 * 8-byte key "AnSlayer". Returns the plain bytes.
 */
public class DesHelper {

    public byte[] des(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("AnSlayer".getBytes("US-ASCII"), "DES"));
        return cipher.doFinal(Base64.decode(text, Base64.DEFAULT));
    }
}
