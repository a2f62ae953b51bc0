/*
 * Encrypts and decrypts UTF-8 strings with a fixed 16-byte key and IV. Each call therefore uses
 * AES-128, and the same plaintext always yields the same Base64 text.
 */
package demo;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app-client API's request encoding: AES/CBC/PKCS5Padding, Base64 text.
 */
public class AESUtils {
    private static final String KEY = "k7Qm2Vx9Lp4Rt8Zw";
    private static final String IV = "3fHs6Jd1Nc5Ye0Ua";

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // A new Cipher is built per call, so concurrent callers share no cipher state.
        cipher.init(mode, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"), new IvParameterSpec(IV.getBytes("UTF-8")));
        return cipher;
    }

    public static String encryptParam(String param) throws Exception {
        return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(param.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    public static String decryptParam(String data) throws Exception {
        // Input that is not whole 16-byte blocks, or whose padding does not check out, makes
        // doFinal throw.
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(data, Base64.NO_WRAP)), "UTF-8");
    }
}
