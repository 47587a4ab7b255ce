/*
 * Stand-in for the fault-check server (the HTTPS backend behind /faultcheck/*, /idap/* and
 * /thirdData/*), which cannot be had. It runs on this machine only (127.0.0.1), over HTTPS with a
 * self-signed certificate made by the JDK's keytool at start. The app reaches it through its own
 * setting: a test_mode.xml file in the app's data directory makes CountryUtils read
 * assets/country_test_server.xml, whose url points here. It records what it receives and answers
 * from that, from the fault descriptions and from the remote session tasks (by verify code) put
 * into it; nothing is forwarded anywhere.
 */
package com.hihonor.hwdetectrepair.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

/**
 * A small fault-check server on 127.0.0.1.
 */
public final class FaultCheckServer {
    /**
     * The port that assets/country_test_server.xml names.
     */
    public static final int DEFAULT_PORT = 18443;

    private static final String ALIAS = "faultcheck";
    private static final String STATUS_SUCC = "Succ";
    private static final String STATUS_FAIL = "Fail";
    private static final String NEW_VERSION = "1";
    private static final String NO_NEW_VERSION = "0";
    private static final String ALL_CODES = "all";

    private final List<Request> mRequests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, List<JSONObject>> mDescriptions = new LinkedHashMap<>();
    private final Map<String, JSONObject> mTasks = new HashMap<>();
    private String mDescriptionVersion = "";
    private HttpsServer mServer;
    private SSLContext mSslContext;

    /**
     * One request as received: the path and its form parameters.
     */
    public static final class Request {
        private final String mPath;
        private final Map<String, String> mParams;

        Request(String path, Map<String, String> params) {
            mPath = path;
            mParams = params;
        }

        public String getPath() {
            return mPath;
        }

        public Map<String, String> getParams() {
            return mParams;
        }
    }

    /**
     * Starts the server on 127.0.0.1.
     *
     * @param port the port (DEFAULT_PORT for the app's test setting)
     * @throws IOException when the port or the certificate cannot be had
     */
    public synchronized void start(int port) throws IOException {
        mSslContext = LoopbackHttps.makeSslContext(ALIAS);
        mServer = LoopbackHttps.start(port, mSslContext, this::handle);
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
     * Adds a fault description that getDetectionByCode hands out.
     *
     * @param version the description set version (yyyyMMdd); newer than the client's means update
     * @param code the fault code
     * @param language the language
     * @param sourceType the asking source type
     * @param detail the text
     */
    public synchronized void putDescription(String version, String code, String language, String sourceType,
            String detail) {
        try {
            JSONObject item = new JSONObject();
            item.put("code", code);
            item.put("detail", detail);
            item.put("language", language);
            item.put("sourceType", sourceType);
            item.put("codeType", "0");
            mDescriptions.computeIfAbsent(language, key -> new ArrayList<>()).add(item);
            mDescriptionVersion = version;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Opens a remote session task as the service desk does: the device that asks getTask with
     * this verify code (sent as the app sends it: the URL-safe Base64 of its SHA-256 Base64 form)
     * gets the task back.
     *
     * @param verifyCode the verify code the service desk gave the user
     * @param task the task: transactionid, type, status, timeout, extra, field_diagnose
     */
    public synchronized void putTask(String verifyCode, JSONObject task) {
        try {
            byte[] sha = MessageDigest.getInstance("SHA-256").digest(verifyCode.getBytes(StandardCharsets.UTF_8));
            String shaBase64 = Base64.getEncoder().encodeToString(sha).replace("/", "$");
            mTasks.put(Base64.getUrlEncoder().withoutPadding()
                    .encodeToString(shaBase64.getBytes(StandardCharsets.UTF_8)), task);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The requests received on a path, oldest first.
     *
     * @param path the path, e.g. /faultcheck/setRemindDetectionResult
     * @return the requests
     */
    public List<Request> getRequests(String path) {
        List<Request> result = new ArrayList<>();
        synchronized (mRequests) {
            for (Request request : mRequests) {
                if (request.getPath().equals(path)) {
                    result.add(request);
                }
            }
        }
        return result;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parseForm(readAll(exchange.getRequestBody()));
        mRequests.add(new Request(path, params));
        String reply;
        int code = 200;
        try {
            if (!params.containsKey("signature") || !params.containsKey("timestamp")) {
                reply = fail("unsigned request");
            } else if (path.equals("/faultcheck/checkURL")) {
                reply = succ(new JSONObject().put("url", ""));
            } else if (path.equals("/faultcheck/getDetectionByCode")
                    || path.equals("/faultcheck/getRemindDetectionByCode")) {
                reply = succ(describe(params));
            } else if (path.equals("/faultcheck/getTask") && params.containsKey("imei")) {
                reply = findTask(params.get("imei"));
            } else if (path.startsWith("/idap/")) {
                // No newer configuration than the one the client holds.
                reply = succ(new JSONObject().put("status", NO_NEW_VERSION)
                        .put("version", params.getOrDefault("version", "")));
            } else if (path.equals("/thirdData/getThirdData")) {
                reply = succ(new JSONArray());
            } else if (path.startsWith("/faultcheck/")) {
                reply = succ(new JSONObject());
            } else {
                code = 404;
                reply = fail("unknown method " + path);
            }
        } catch (JSONException e) {
            code = 500;
            reply = "{\"status\":\"Fail\"}";
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized JSONObject describe(Map<String, String> params) throws JSONException {
        String clientVersion = params.getOrDefault("version", "");
        JSONObject data = new JSONObject().put("version", mDescriptionVersion);
        if (mDescriptionVersion.isEmpty() || mDescriptionVersion.compareTo(clientVersion) <= 0) {
            return data.put("status", NO_NEW_VERSION);
        }
        String codes = params.getOrDefault("code", ALL_CODES);
        String type = params.get("type");
        JSONArray result = new JSONArray();
        for (String language : params.getOrDefault("languages", "").split(",")) {
            for (JSONObject item : mDescriptions.getOrDefault(language.trim(), Collections.emptyList())) {
                boolean isCodeAsked = ALL_CODES.equals(codes) || codes.contains(item.getString("code"));
                if (isCodeAsked && (type == null || type.equals(item.getString("sourceType")))) {
                    result.put(item);
                }
            }
        }
        return data.put("status", NEW_VERSION).put("result", result);
    }

    private synchronized String findTask(String id) throws JSONException {
        JSONObject task = mTasks.get(id);
        return task == null ? fail("no task") : succ(task);
    }

    private static String succ(Object data) throws JSONException {
        return new JSONObject().put("status", STATUS_SUCC).put("data", data).toString();
    }

    private static String fail(String message) {
        try {
            return new JSONObject().put("status", STATUS_FAIL)
                    .put("error", new JSONObject().put("errorCode", "1").put("errorMessage", message)).toString();
        } catch (JSONException e) {
            return "{\"status\":\"Fail\"}";
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            int index = pair.indexOf('=');
            if (index <= 0) {
                continue;
            }
            params.put(URLDecoder.decode(pair.substring(0, index), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(index + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) > 0) {
            out.write(buffer, 0, count);
        }
        return out.toString(StandardCharsets.UTF_8.name());
    }
}
