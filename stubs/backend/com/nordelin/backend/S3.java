/*
 * Part of the backend replacement for this machine (see Backend): the S3 store that the app uploads its photos
 * to, and the identity service (Cognito Identity) that gives the app the short-lived keys it signs uploads with.
 */
package com.nordelin.backend;

import com.amazonaws.regions.RegionUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Replacement of the S3 store the app uploads article, dealer and shop photos to through the AWS Android SDK
 * (TransferUtility). It answers S3 over TLS on 127.0.0.1 (the SDK keeps https): a path-style PUT stores an object
 * (the SDK's aws-chunked payload decoded) and a GET serves it back by the URL the SDK reports
 * (https://127.0.0.1:PORT/BUCKET/KEY), so Glide loads it. A PUT must be signed with keys this store's identity
 * service handed out (GetId, then GetCredentialsForIdentity, as Cognito Identity answers them); others are refused.
 *
 * The SDK reads its region endpoints once per class loader, so one store runs per class loader and is shared by
 * the tests; {@link #start()} points eu-central-1's s3 and cognito-identity endpoints at it (the regions file the
 * system property com.amazonaws.regions.RegionUtils.fileOverride names) and makes this JVM trust its certificate
 * for 127.0.0.1, generated with the JDK's keytool under target/s3.
 */
public class S3 {

    private static final char[] PASSWORD = "changeit".toCharArray();
    private static S3 running;

    private final HttpsServer server;
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final Map<String, String> types = new ConcurrentHashMap<>();
    /** Access key id to session token, for the keys the identity service handed out. */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** While true, uploads are refused (a test's failing store). */
    public volatile boolean refusing;

    private S3(SSLContext tls) throws IOException {
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.setExecutor(Executors.newFixedThreadPool(4, task -> {
            Thread thread = new Thread(task, "s3");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", this::serve);
        server.start();
    }

    /** The running store, started on the first call: the SDK's endpoint and this JVM's trust point at it. */
    public static synchronized S3 start() throws IOException {
        if (running == null) {
            try {
                Path dir = Paths.get("target", "s3").toAbsolutePath();
                KeyStore keys = keyStore(dir);
                KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keyManagers.init(keys, PASSWORD);
                SSLContext serverTls = SSLContext.getInstance("TLS");
                serverTls.init(keyManagers.getKeyManagers(), null, null);
                running = new S3(serverTls);
                trust(dir, keys.getCertificate("s3"));
                Path regions = dir.resolve("regions-" + running.port() + ".xml");
                Files.write(regions, ("<XmlFile><Regions><Region><Name>eu-central-1</Name><Domain>amazonaws.com</Domain>"
                        + "<Endpoint><ServiceName>s3</ServiceName><Http>false</Http><Https>true</Https>"
                        + "<Hostname>" + running.endpoint() + "</Hostname></Endpoint>"
                        + "<Endpoint><ServiceName>cognito-identity</ServiceName><Http>false</Http><Https>true</Https>"
                        + "<Hostname>" + running.endpoint() + "</Hostname></Endpoint></Region></Regions></XmlFile>")
                        .getBytes(StandardCharsets.UTF_8));
                System.setProperty("com.amazonaws.regions.RegionUtils.fileOverride", regions.toString());
                try {
                    RegionUtils.init();
                } catch (NoClassDefFoundError outsideAndroid) {
                    // run alone (no Android classes): there is no SDK in this JVM to point
                }
                Backend.log("S3 on https://" + running.endpoint() + "/");
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
        }
        return running;
    }

    /** The key pair for 127.0.0.1, made once by keytool (a PKCS12 store under dir). */
    private static KeyStore keyStore(Path dir) throws IOException, GeneralSecurityException {
        File file = dir.resolve("s3.p12").toFile();
        if (!file.isFile()) {
            Files.createDirectories(dir);
            String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
            Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "s3", "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "3650", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-storetype", "PKCS12",
                    "-keystore", file.toString(), "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                    .redirectErrorStream(true).start();
            String output = new String(Backend.readAll(process.getInputStream()), StandardCharsets.UTF_8);
            try {
                if (process.waitFor() != 0) {
                    throw new IOException("keytool failed: " + output);
                }
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            keys.load(in, PASSWORD);
        }
        return keys;
    }

    /**
     * This JVM trusts the certificate: as javax.net.ssl.trustStore (read by what builds its trust later) and as the
     * default TLS context of HttpsURLConnection (which the SDK and Glide use), in case it was built already.
     */
    private static void trust(Path dir, Certificate certificate) throws IOException, GeneralSecurityException {
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("s3", certificate);
        File file = dir.resolve("trust.p12").toFile();
        try (OutputStream out = new FileOutputStream(file)) {
            trusted.store(out, PASSWORD);
        }
        System.setProperty("javax.net.ssl.trustStore", file.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(trusted);
        SSLContext clientTls = SSLContext.getInstance("TLS");
        clientTls.init(null, trustManagers.getTrustManagers(), null);
        SSLContext.setDefault(clientTls);
        HttpsURLConnection.setDefaultSSLSocketFactory(clientTls.getSocketFactory());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The endpoint as the SDK's regions file gives it (host and port; the SDK adds https). */
    public String endpoint() {
        return "127.0.0.1:" + port();
    }

    /** Seeding: stores an object as an upload would; returns the URL the SDK would report for it. */
    public String put(String bucket, String key, byte[] data, String type) {
        objects.put(bucket + "/" + key, data);
        types.put(bucket + "/" + key, type);
        return "https://" + endpoint() + "/" + bucket + "/" + key;
    }

    /** The stored objects, as "bucket/key". */
    public List<String> keys() {
        return new ArrayList<>(objects.keySet());
    }

    /** The object a URL the SDK reported names, or null. */
    public byte[] objectAt(String url) {
        String prefix = "https://" + endpoint() + "/";
        return url != null && url.startsWith(prefix) ? objects.get(url.substring(prefix.length())) : null;
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String name = URLDecoder.decode(exchange.getRequestURI().getRawPath().replaceFirst("^/+", ""), "UTF-8");
            String method = exchange.getRequestMethod();
            byte[] body = Backend.readAll(exchange.getRequestBody());
            String target = exchange.getRequestHeaders().getFirst("X-Amz-Target");
            if (method.equals("POST") && target != null && target.startsWith("AWSCognitoIdentityService.")) {
                identity(exchange, target.substring(target.indexOf('.') + 1), body);
            } else if (method.equals("PUT") && !signedByIssuedKeys(exchange)) {
                byte[] error = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>InvalidAccessKeyId</Code>"
                        + "<Message>The AWS Access Key Id you provided does not exist.</Message></Error>")
                        .getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/xml");
                exchange.sendResponseHeaders(403, error.length);
                exchange.getResponseBody().write(error);
                Backend.log("S3 refused " + name + ": not signed with keys the identity service handed out");
            } else if (method.equals("PUT") && name.contains("/") && !refusing) {
                String encoding = exchange.getRequestHeaders().getFirst("Content-Encoding");
                String sha = exchange.getRequestHeaders().getFirst("x-amz-content-sha256");
                if ((encoding != null && encoding.contains("aws-chunked")) || (sha != null && sha.startsWith("STREAMING-"))) {
                    body = decodeChunks(body);
                }
                objects.put(name, body);
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                types.put(name, type == null ? "application/octet-stream" : type);
                exchange.getResponseHeaders().set("ETag", "\"" + md5(body) + "\"");
                exchange.sendResponseHeaders(200, -1);
                Backend.log("S3 stored " + name + " (" + body.length + " bytes)");
            } else if (method.equals("GET") && objects.containsKey(name)) {
                byte[] object = objects.get(name);
                exchange.getResponseHeaders().set("Content-Type", types.get(name));
                exchange.getResponseHeaders().set("ETag", "\"" + md5(object) + "\"");
                exchange.sendResponseHeaders(200, object.length);
                exchange.getResponseBody().write(object);
            } else {
                byte[] error = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>NoSuchKey</Code>"
                        + "<Message>The specified key does not exist.</Message><Key>" + name + "</Key></Error>")
                        .getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/xml");
                exchange.sendResponseHeaders(404, error.length);
                exchange.getResponseBody().write(error);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    /** Cognito Identity's two calls the SDK makes for a guest: a new identity (GetId), then short-lived keys for it. */
    private void identity(HttpExchange exchange, String action, byte[] body) throws IOException {
        JsonObject request = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject answer = new JsonObject();
        if (action.equals("GetId")) {
            answer.addProperty("IdentityId", "eu-central-1:" + UUID.randomUUID());
        } else {
            String keyId = "ASIA" + UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase();
            String token = UUID.randomUUID().toString();
            sessions.put(keyId, token);
            JsonObject credentials = new JsonObject();
            credentials.addProperty("AccessKeyId", keyId);
            credentials.addProperty("SecretKey", UUID.randomUUID().toString());
            credentials.addProperty("SessionToken", token);
            credentials.addProperty("Expiration", System.currentTimeMillis() / 1000 + 3600);
            answer.addProperty("IdentityId", request.get("IdentityId").getAsString());
            answer.add("Credentials", credentials);
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/x-amz-json-1.1");
        exchange.sendResponseHeaders(200, out.length);
        exchange.getResponseBody().write(out);
    }

    /** Whether the request's signature names a key id the identity service handed out, with its session token. */
    private boolean signedByIssuedKeys(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        int at = authorization == null ? -1 : authorization.indexOf("Credential=");
        if (at < 0) {
            return false;
        }
        String keyId = authorization.substring(at + "Credential=".length()).split("/", 2)[0];
        String token = sessions.get(keyId);
        return token != null && token.equals(exchange.getRequestHeaders().getFirst("x-amz-security-token"));
    }

    /** The payload of an aws-chunked body: chunks of "HEXSIZE;chunk-signature=...\r\nDATA\r\n", ending with size 0. */
    static byte[] decodeChunks(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int at = 0;
        while (at < body.length) {
            int lineEnd = at;
            while (lineEnd + 1 < body.length && !(body[lineEnd] == '\r' && body[lineEnd + 1] == '\n')) {
                lineEnd++;
            }
            String header = new String(body, at, lineEnd - at, StandardCharsets.US_ASCII);
            int size = Integer.parseInt(header.split(";", 2)[0].trim(), 16);
            if (size == 0) {
                break;
            }
            out.write(body, lineEnd + 2, size);
            at = lineEnd + 2 + size + 2;
        }
        return out.toByteArray();
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
