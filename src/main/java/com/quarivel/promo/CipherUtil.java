/*
 * Turns one hex line of the config into text: pairs of hex digits become bytes, which are
 * DES-decrypted with the shared key and read as UTF-8.
 */
package com.quarivel.promo;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decoder of the config file's lines: hex text of DES (ECB, PKCS5 padding)
 * encrypted UTF-8 text.
 */
final class CipherUtil {

    /** DES key shared with the config server */
    static final byte[] KEY = "qvPromo8".getBytes(StandardCharsets.US_ASCII);

    static String decrypt(String hexText) throws BadPaddingException, IllegalBlockSizeException {
        // Two hex digits make one byte; integer division drops an odd trailing digit, so "0a1"
        // gives one byte.
        byte[] data = new byte[hexText.length() / 2];
        for (int i = 0; i < data.length; i++) {
            // A non-hex digit throws NumberFormatException; "ff" parses to 255, which the cast
            // stores as -1.
            data[i] = (byte)Integer.parseInt(hexText.substring(2 * i, 2 * i + 2), 16);
        }
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "DES"));
            return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException e) {
            // Missing algorithm or padding support is rethrown unchecked, while padding and
            // block-size errors from doFinal still reach the caller as declared.
            throw new IllegalStateException(e);
        }
    }
}
