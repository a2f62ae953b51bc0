/*
 * Produces MD5withRSA signatures over a byte array with a private key that CertificateCoder loads
 * from a PKCS12 file or stream, and returns them as Base64 text.
 */
package com.ralbevex.android.encryption;

import android.util.Log;

import java.io.InputStream;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;

public class PluginAlgorithm {

	/**
	 * 签名
	 */
	public static String signBase64(byte[] content, String cerPath, String privatePwd) {
		try {
			// Any failure, such as a non-RSA key failing this cast or a wrong password, is logged
			// and gives null.
			RSAPrivateKey privateKey = (RSAPrivateKey) CertificateCoder.getPrivateKey(cerPath, privatePwd);
			Signature signature = Signature.getInstance("MD5withRSA");
			signature.initSign(privateKey);
			signature.update(content);
			return Base64.encodeLines(signature.sign());
		} catch (Exception e) {
			Log.e("PinBlockUtil", String.valueOf(e.getMessage()));
		}
		return null;
	}
	
	/**
	 * 签名
	 */
	public static String signBase64(byte[] content, InputStream inputStream, String privatePwd) {
		try {
			// This works like the path overload; CertificateCoder closes the stream once the store
			// has loaded.
			RSAPrivateKey privateKey = (RSAPrivateKey) CertificateCoder.getPrivateKey(inputStream, privatePwd);
			Signature signature = Signature.getInstance("MD5withRSA");
			signature.initSign(privateKey);
			signature.update(content);
			return Base64.encodeLines(signature.sign());
		} catch (Exception e) {
			Log.e("PinBlockUtil", String.valueOf(e.getMessage()));
		}
		return null;
	}
	
}
