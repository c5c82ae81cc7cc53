/*
 * Runs one lazily started HttpServer on a free loopback port and holds objects in memory under
 * their decoded paths. GET reads them back without any check. Every other method must carry an
 * Authorization header that sign recomputes over stringToSign, and only PUT is then stored,
 * answered with an uppercase-hex MD5 ETag.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for Aliyun OSS, which can't be had here: takes the OSS SDK's V1-signed PUT uploads at /<bucket>/<key>
 * on 127.0.0.1, keeps the objects in memory and serves them back by GET.
 */
public class OssServer {
    /** The key that this stand-in shares with the app server, which signs for the app (/oss/sign). */
    private static final String ACCESS_KEY_ID = "LTAIstandin";
    private static final String ACCESS_KEY_SECRET = "standin-oss-secret";

    private static OssServer instance;

    public static synchronized OssServer get() {
        if (instance == null) {
            try {
                instance = new OssServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    private final HttpServer http;
    /** Objects by "/<bucket>/<key>". */
    private final Map<String, byte[]> objects = new HashMap<>();

    private OssServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The Authorization value for an OSS V1 string to sign: "OSS <AccessKeyId>:<base64(hmac-sha1)>". */
    static String sign(String content) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(ACCESS_KEY_SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] hmac = mac.doFinal(content.getBytes(StandardCharsets.UTF_8));
            return "OSS " + ACCESS_KEY_ID + ":" + Base64.getEncoder().encodeToString(hmac);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stores an object, as the app server does with task results. */
    synchronized void put(String path, byte[] content) {
        objects.put(path, content);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), StandardCharsets.UTF_8);
        String method = exchange.getRequestMethod();
        byte[] body = exchange.getRequestBody().readAllBytes();
        byte[] reply = null;
        int status = 200;
        synchronized (this) {
            if (method.equals("GET")) {
                reply = objects.get(path);
                status = reply == null ? 404 : 200;
            } else if (!sign(stringToSign(exchange, path)).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                status = 403;
                reply = error("SignatureDoesNotMatch");
            } else if (method.equals("PUT")) {
                objects.put(path, body);
                exchange.getResponseHeaders().set("ETag", etag(body));
            } else {
                status = 405;
                reply = error("MethodNotAllowed");
            }
        }
        exchange.getResponseHeaders().set("x-oss-request-id", UUID.randomUUID().toString());
        exchange.sendResponseHeaders(status, reply == null ? -1 : reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (reply != null) {
                out.write(reply);
            }
        }
    }

    /** The OSS V1 string to sign of an object request: verb, Content-MD5, Content-Type, Date, x-oss- headers, /bucket/key. */
    private static String stringToSign(HttpExchange exchange, String path) {
        StringBuilder s = new StringBuilder(exchange.getRequestMethod()).append('\n');
        for (String name : new String[]{"Content-MD5", "Content-Type", "Date"}) {
            String value = exchange.getRequestHeaders().getFirst(name);
            s.append(value == null ? "" : value.trim()).append('\n');
        }
        Map<String, String> oss = new TreeMap<>();
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            String name = header.getKey().toLowerCase(Locale.US);
            if (name.startsWith("x-oss-")) {
                oss.put(name, header.getValue().get(0).trim());
            }
        }
        oss.forEach((name, value) -> s.append(name).append(':').append(value).append('\n'));
        // Unlike real OSS V1 signing, query subresources such as acl are left out of the resource
        // here, so a signed request for one would not match.
        return s.append(path).toString();
    }

    private static String etag(byte[] content) {
        try {
            return "\"" + String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(content))) + "\"";
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An OSS error reply, which the SDK reads into its ServiceException. */
    private static byte[] error(String code) {
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>" + code
                + "</Message><RequestId>0</RequestId><HostId>127.0.0.1</HostId></Error>").getBytes(StandardCharsets.UTF_8);
    }
}
