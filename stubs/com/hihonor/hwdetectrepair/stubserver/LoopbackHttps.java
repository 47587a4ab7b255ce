/*
 * Shared part of the stand-in servers in this package (FaultCheckServer, ConfigServer): an HTTPS
 * server bound to 127.0.0.1 only, with a self-signed certificate made by the JDK's keytool at
 * start. Nothing here reaches any other host.
 */
package com.hihonor.hwdetectrepair.stubserver;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Starts an HTTPS server on 127.0.0.1 with a fresh self-signed certificate.
 */
final class LoopbackHttps {
    private static final String PASSWORD = "stand-in";
    private static final int KEYTOOL_TIMEOUT_SECONDS = 60;

    private LoopbackHttps() {
    }

    /**
     * Makes an SSL context whose key and trust store hold one new self-signed certificate for
     * 127.0.0.1.
     *
     * @param alias the key alias, also the temporary folder's prefix
     * @return the context, for the server and for the client side of a run
     * @throws IOException when keytool or the key store fails
     */
    static SSLContext makeSslContext(String alias) throws IOException {
        File dir = Files.createTempDirectory(alias).toFile();
        File store = new File(dir, "server.p12");
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        ProcessBuilder builder = new ProcessBuilder(keytool, "-genkeypair", "-alias", alias, "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
                "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD);
        builder.redirectErrorStream(true);
        builder.redirectOutput(new File(dir, "keytool.log"));
        try {
            Process process = builder.start();
            if (!process.waitFor(KEYTOOL_TIMEOUT_SECONDS, TimeUnit.SECONDS) || process.exitValue() != 0) {
                throw new IOException("keytool failed, see " + dir);
            }
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keyStore.load(in, PASSWORD.toCharArray());
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, PASSWORD.toCharArray());
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(keyStore);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
            return context;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /**
     * Starts an HTTPS server on 127.0.0.1 that hands every path to one handler.
     *
     * @param port the port
     * @param context the SSL context from makeSslContext
     * @param handler the handler
     * @return the started server
     * @throws IOException when the port cannot be had
     */
    static HttpsServer start(int port, SSLContext context, HttpHandler handler) throws IOException {
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", handler);
        server.start();
        return server;
    }
}
