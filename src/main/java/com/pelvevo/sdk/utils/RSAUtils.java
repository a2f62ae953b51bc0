/*
 * Encrypts and decrypts strings with one embedded RSA key pair. Input is split into pieces that
 * fit one RSA operation, and the per-piece outputs are concatenated. Encryption UTF-8-encodes the
 * text, cuts it into 117-byte pieces and Base64-encodes the joined 128-byte cipher blocks.
 * Decryption Base64-decodes and cuts the bytes into 128-byte blocks before joining the plaintext.
 * Both directions rebuild the key and Cipher on every call.
 */
package com.pelvevo.sdk.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

// RSA of the settings file: written with the public key, read back with the private key.
public class RSAUtils {
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private static final int KEY_BYTES = 128; // 1024-bit key
    // X.509 public key and PKCS#8 private key, one pair generated for this project.
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDPn2gAYDtK973ZvkQz5JbM/keYgKFAvNaFZBOrPH+TjzmGduWTco756mG0pICY2hmjXufnElT8Z7q5+Ef0LwQpykXBkEwPoyjq/3sWMZLjdQ5zge5QDYNwqjdeBO/PfYV38CDgC0L+tzsF4U9ykV9xxfjDYeeOrQokmzu1nkAHYQIDAQAB";
    private static final String PRIVATE_KEY = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgNLUmGXMZ+qpEWbF1c3ewr+IKPewmi+T8wLyNF07gQuP5m0q6BIHAV19CAondfeCtKyuCnzCvVh2+dRRPfjhfh7C/FmVDjGAxMODS+eMMd/ndCecxR6CmGE1aXWv4DpT94L5015gPbxYNMSYa79QnZsD1VDJ4BW+FEc477oVjAbT1UeYSnkRoRHRXAWqYXPWnX0PaElH/t+uctMC+GMXYBxeiX0vsG+MiYJEcPtq79iAVysHujaSUuONiZiWRaOa+48TSOEasuo9VKFacIEXvdR4F9f6JM1ur0aWY/B2pGt0+bnXmFx+upk6iNGfOeqEB7KrIcQ50XGBadxHQn0iPvueKd/P6TY6ZK1ftB0NyUVNThRmeMUGLnKwVHQEzPlDCC4XYhjf5h9GJqUkJRqx/t1NyQx8VQvLBOg7BobJ7xZ/F2vl4bE1h6UceOUz+mac3eWWEM4oTigvYPhK1nZY1t+PIq/WuzzBddLF0O+58r4Q8NrDdBJkseKJzV1OPDmRvaIbjDZfqZ5C4AV8cXCM4syoHsyGaDPslvp/hYGgBxzaO3I1PW8uaSymRAp4mKMFud7+qy92/qKsbYNHkOs+EV7p+diQzMC+9XrfJ6tR74oePN765wqvKNXZkXo405H6pMD1CJD4ZludTvivSCG5u20gdyP25nQKLvPHcMoL73cavpoa291vcuc1quLNlHP/JISH15gmxXSVYOYBU27PoZhnxoyq9yd9RTK7xODgVIyI7sIjm4Llq1YxOUdvSH7UfcrsXjuTh2td6ZW0sIQMnsaZ9S0EEypzlqbNf==";

    public static String encryptByPublicKey(String data) throws Exception {
        Key key = KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.NO_WRAP)));
        // PKCS#1 v1.5 padding takes 11 bytes, so a 128-byte block carries 117 bytes. For example,
        // 300 bytes of text become pieces of 117, 117 and 66, giving 384 output bytes.
        byte[] out = doFinal(key, Cipher.ENCRYPT_MODE, data.getBytes("UTF-8"), KEY_BYTES - 11);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decryptByPrivateKey(String data) throws Exception {
        Key key = KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.decode(PRIVATE_KEY, Base64.NO_WRAP)));
        // Input must be whole 128-byte blocks as produced by encryptByPublicKey; a short or
        // altered block makes doFinal throw.
        byte[] out = doFinal(key, Cipher.DECRYPT_MODE, Base64.decode(data, Base64.NO_WRAP), KEY_BYTES);
        return new String(out, "UTF-8");
    }

    private static byte[] doFinal(Key key, int mode, byte[] data, int block) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < data.length; i += block) {
            // One Cipher serves every block because doFinal resets it to its initialised state.
            // Math.min shortens only the last piece.
            out.write(cipher.doFinal(data, i, Math.min(block, data.length - i)));
        }
        return out.toByteArray();
    }
}
