/*
 * Loads PKCS12 key stores from a file path or a stream to get a private key, and reads an X.509
 * certificate from a stream as Base64 text. Each getPrivateKey overload opens the store through
 * the matching getKeyStore with the given password, then reads the key under one alias using that
 * same password.
 */
package com.ralbevex.android.encryption;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Enumeration;

public class CertificateCoder {

	/**
	 * 密钥库类型 PKCS12
	 */
	public static final String KEY_STORE = "PKCS12";

	public static final String X509 = "X.509";


	/**
	 * 从文件加载私钥
	 * 
	 * @return Private Key
	 * @throws Exception
	 */
	public static PrivateKey getPrivateKey(String filePath, String privateKeyPassword) throws Exception {
		KeyStore ks = getKeyStore(filePath, privateKeyPassword);
		Enumeration<String> aliases = ks.aliases();
		String keyAlias = null;
		// Only the last alias the enumeration yields is kept, so when the store has several
		// entries, only that entry's key is returned.
		while (aliases.hasMoreElements()) {
			keyAlias = aliases.nextElement();
		}
		// The one password opens both the store and the key entry; the cast throws
		// ClassCastException if the entry's key is not a private key.
		PrivateKey privateKey = (PrivateKey) ks.getKey(keyAlias, privateKeyPassword.toCharArray());
		return privateKey;
	}
	
	/**
	 * 从输入流加载私钥
	 * 
	 * @return Private Key
	 * @throws Exception
	 */
	public static PrivateKey getPrivateKey(InputStream inputStream,String privateKeyPassword) throws Exception {
		KeyStore ks = getKeyStore(inputStream, privateKeyPassword);
		Enumeration<String> aliases = ks.aliases();
		String keyAlias = null;
		while (aliases.hasMoreElements()) {
			keyAlias = aliases.nextElement();
		}
		PrivateKey privateKey = (PrivateKey) ks.getKey(keyAlias, privateKeyPassword.toCharArray());
		return privateKey;
	}
	
	/**
	 * 从输入流加载证书
	 * 
	 * @return Certificate Key
	 * @throws Exception
	 */
	public static String getCertificate(InputStream inputStream) throws Exception {
		CertificateFactory factory = CertificateFactory.getInstance(X509);
		try {
			Certificate cert = factory.generateCertificate(inputStream);
			// getEncoded yields the certificate's DER bytes, and the stream is closed in finally
			// even when parsing fails.
			return Base64.encodeLines(cert.getEncoded());
		} finally {
			inputStream.close();
		}
	}

	/**
	 * 从文件加载密钥库
	 * 
	 * @return KeyStore
	 * @throws Exception
	 */
	private static KeyStore getKeyStore(String filePath, String publicKeyPassword) throws Exception {
		KeyStore ks = KeyStore.getInstance(KEY_STORE);
		// try-with-resources closes the file whether or not load succeeds.
		try (FileInputStream in = new FileInputStream(filePath)) {
			ks.load(in, publicKeyPassword.toCharArray());
		}
		return ks;
	}

	/**
	 * 从输入流加载密钥库
	 * 
	 * @return KeyStore
	 * @throws Exception
	 */
	private static KeyStore getKeyStore(InputStream inputStream, String publicKeyPassword) throws Exception {
		KeyStore ks = KeyStore.getInstance(KEY_STORE);
		ks.load(inputStream, publicKeyPassword.toCharArray());
		inputStream.close();
		return ks;
	}

}
