/*
 * Stand-in for the config server (the HTTPS update server behind
 * /servicesupport/updateserver/data/...), which cannot be had. It runs on this machine only
 * (127.0.0.1), over HTTPS with a self-signed certificate made by the JDK's keytool at start. The
 * app finds it through the GRS stand-in (com.hihonor.framework.network.grs.GrsApi), which names it
 * only in the app's test mode (a test_mode.xml file in the app's data directory). It packs the
 * config files put into it into one zip, answers the version query with that package's version,
 * ETag, download address and SHA-256 digest (of the package followed by its version), and serves
 * the package for download; nothing is forwarded anywhere.
 */
package com.hihonor.hwdetectrepair.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.SSLContext;

/**
 * A small config server on 127.0.0.1.
 */
public final class ConfigServer {
    /**
     * The port that the GRS stand-in names for the config server in test mode.
     */
    public static final int DEFAULT_PORT = 18444;

    private static final String DATA_PATH = "/servicesupport/updateserver/data/";
    private static final String DOWNLOAD_PATH = "/download/";
    private static final String PACKAGE_NAME = "config.zip";
    private static final String ALIAS = "configserver";

    private HttpsServer mServer;
    private SSLContext mSslContext;
    private int mPort;
    private int mFailureCode = 0;
    private String mVersion;
    private byte[] mPackage;

    /**
     * Starts the server on 127.0.0.1.
     *
     * @param port the port (DEFAULT_PORT for the app's test setting)
     * @throws IOException when the port or the certificate cannot be had
     */
    public synchronized void start(int port) throws IOException {
        mSslContext = LoopbackHttps.makeSslContext(ALIAS);
        mServer = LoopbackHttps.start(port, mSslContext, this::handle);
        mPort = mServer.getAddress().getPort();
    }

    /**
     * Stops the server.
     */
    public synchronized void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mServer = null;
        }
    }

    /**
     * An SSL context that trusts this server's certificate, for the client side of a run.
     *
     * @return the context
     */
    public SSLContext getSslContext() {
        return mSslContext;
    }

    /**
     * Publishes a config version: the files are packed into one zip under their own names.
     *
     * @param version the version the server reports
     * @param files the config files (NotifyRules.xml, 631.xml ...)
     * @throws IOException when a file cannot be read
     */
    public synchronized void putConfig(String version, File... files) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File file : files) {
                zip.putNextEntry(new ZipEntry(file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
        mPackage = bytes.toByteArray();
        mVersion = version;
    }

    /**
     * Makes the server answer every version query with this HTTP status (0: answer normally).
     *
     * @param code the status, e.g. 500 for a busy server
     */
    public synchronized void setFailureCode(int code) {
        mFailureCode = code;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        readAll(exchange.getRequestBody());
        int code = HttpURLConnection.HTTP_OK;
        byte[] body = new byte[0];
        try {
            if (path.startsWith(DATA_PATH)) {
                String etag = etag();
                if (mFailureCode != 0) {
                    code = mFailureCode;
                } else if (mPackage == null) {
                    code = HttpURLConnection.HTTP_NOT_FOUND;
                } else if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
                    code = HttpURLConnection.HTTP_NOT_MODIFIED;
                } else {
                    JSONObject item = new JSONObject().put("ver", mVersion)
                            .put("downloadUrl", "https://127.0.0.1:" + mPort + DOWNLOAD_PATH + PACKAGE_NAME)
                            .put("signature", digest(mPackage, mVersion));
                    body = new JSONArray().put(item).toString().getBytes(StandardCharsets.UTF_8);
                    exchange.getResponseHeaders().add("ETag", etag);
                    exchange.getResponseHeaders().add("Content-Type", "application/json;charset=UTF-8");
                }
            } else if (path.equals(DOWNLOAD_PATH + PACKAGE_NAME) && mPackage != null) {
                body = mPackage;
                exchange.getResponseHeaders().add("Content-Type", "application/zip");
            } else {
                code = HttpURLConnection.HTTP_NOT_FOUND;
            }
        } catch (JSONException | GeneralSecurityException e) {
            code = HttpURLConnection.HTTP_INTERNAL_ERROR;
            body = new byte[0];
        }
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String etag() {
        return mVersion == null ? "" : "\"" + mVersion + "\"";
    }

    /**
     * The package digest the client checks: SHA-256 of the package bytes followed by the version,
     * in lower-case hex.
     */
    private static String digest(byte[] data, String version) throws GeneralSecurityException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(data);
        digest.update(version.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static void readAll(InputStream in) throws IOException {
        byte[] buffer = new byte[4096];
        while (in.read(buffer) > 0) {
            // The queries carry no body the server needs.
        }
    }
}
