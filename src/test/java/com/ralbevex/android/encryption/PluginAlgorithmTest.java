/*
 * Generates a real RSA PKCS12 keystore with the JDK's keytool. It then checks private-key loading
 * by path and by stream, Base64 certificate text, and MD5withRSA signatures that the platform
 * Signature class verifies.
 */
package com.ralbevex.android.encryption;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.Certificate;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PluginAlgorithmTest {
    @Test
    public void keysCertificateAndVerifiableSignature() throws Exception {
        String p12 = new File(Files.createTempDirectory("ks").toFile(), "k.p12").getPath();
        // keytool must exit with status 0, or there is no keystore to test with.
        assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "k",
                "-keyalg", "RSA", "-dname", "CN=t", "-storetype", "PKCS12", "-keystore", p12, "-storepass", "secret",
                "-keypass", "secret").inheritIO().start().waitFor());
        // The path and stream overloads must yield the same encoded private key.
        assertArrayEquals(CertificateCoder.getPrivateKey(p12, "secret").getEncoded(),
                CertificateCoder.getPrivateKey(new FileInputStream(p12), "secret").getEncoded());
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(new FileInputStream(p12), "secret".toCharArray());
        Certificate cert = store.getCertificate("k");
        String lines = CertificateCoder.getCertificate(new ByteArrayInputStream(cert.getEncoded()));
        // The certificate text breaks with CRLF after 76 characters, MIME-style.
        assertEquals(76, lines.indexOf("\r\n"));
        // The MIME decoder ignores the line breaks, so decoding gives back the certificate's exact
        // DER bytes.
        assertArrayEquals(cert.getEncoded(), Base64.getMimeDecoder().decode(lines));
        String sign = PluginAlgorithm.signBase64("data".getBytes(), p12, "secret");
        Signature verify = Signature.getInstance("MD5withRSA");
        verify.initVerify(cert);
        verify.update("data".getBytes());
        assertTrue(verify.verify(Base64.getMimeDecoder().decode(sign)));
        // RSA PKCS#1 v1.5 signing is deterministic, so the stream overload must produce the
        // identical Base64 signature.
        assertEquals(sign, PluginAlgorithm.signBase64("data".getBytes(), new FileInputStream(p12), "secret"));
    }
}
