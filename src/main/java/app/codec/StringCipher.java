package app.codec;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password-based decryption of a Base64 cipher text: AES with the SHA-256 of the password as key.
 * Only app.secure.SecretStrings uses it, and nothing calls that; the cipher of its text is not
 * known here.
 */
public class StringCipher {

    /**
     * @return the plain text, or null when the text does not decrypt with this password
     */
    public static String decrypt(String cipherText, String password) {
        if (cipherText == null || password == null) {
            return null;
        }
        try {
            byte[] key = MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8"));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            byte[] plain = cipher.doFinal(Base64.decode(cipherText, Base64.DEFAULT));
            return new String(plain, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
