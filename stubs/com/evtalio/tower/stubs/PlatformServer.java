/*
 * Serves three JSON-over-HTTP endpoints on loopback from shared state. The token endpoint gives a
 * random hex token for the configured account and password and keeps it in an in-memory set. The
 * update endpoint accepts only those kept tokens and answers with the MD5 of folder/name.zip and a
 * URL built from the Host header. The download endpoint returns the raw bytes of a file in the
 * folder. A token must come from this same running instance before update succeeds.
 */
package com.evtalio.tower.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the maker's platform/update server, which is not available here. It runs on the
 * JDK's HTTP server on 127.0.0.1 and serves the three URLs that AppConsts builds:
 * - POST /platform/token {account, password}: a new random token for the pair it was given,
 *   else code 1 with a message;
 * - POST /platform/update {token, type, name, version}: for a token it issued and an existing
 *   folder/name.zip, code 0 with that zip's MD5 as version and its download URL, else code 1;
 * - GET /download/FILE: the bytes of folder/FILE, 404 when missing.
 * Alone: java stubs/com/evtalio/tower/stubs/PlatformServer.java PORT FOLDER ACCOUNT PASSWORD
 */
public class PlatformServer {
    /**
     * Matches only quoted string values, so a numeric value or one holding an escaped quote makes
     * field return null.
     */
    private static final Pattern FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"([^\"]*)\"");

    private final HttpServer server;
    private final File folder;
    private final String account;
    private final String password;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    public PlatformServer(int port, File folder, String account, String password) throws IOException {
        this.folder = folder;
        this.account = account;
        this.password = password;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/platform/token", this::token);
        server.createContext("/platform/update", this::update);
        server.createContext("/download/", this::download);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        new PlatformServer(Integer.parseInt(args[0]), new File(args[1]), args[2], args[3]);
        System.out.println("Platform stand-in on http://127.0.0.1:" + args[0] + " serving " + args[1]);
    }

    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void token(HttpExchange exchange) throws IOException {
        String body = read(exchange);
        if (!account.equals(field(body, "account")) || !password.equals(field(body, "password"))) {
            answer(exchange, error("wrong account or password"));
            return;
        }
        String token = new BigInteger(128, new SecureRandom()).toString(16);
        tokens.add(token);
        answer(exchange, "{\"code\":0,\"data\":{\"token\":\"" + token + "\"}}");
    }

    private void update(HttpExchange exchange) throws IOException {
        String body = read(exchange);
        String name = field(body, "name");
        File zip = new File(folder, name + ".zip");
        if (!tokens.contains(field(body, "token"))) {
            answer(exchange, error("invalid token"));
        } else if (!zip.isFile()) {
            answer(exchange, error("no package " + name));
        } else {
            String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/download/" + zip.getName();
            answer(exchange, "{\"code\":0,\"data\":{\"version\":\"" + md5(zip) + "\",\"url\":\"" + url + "\"}}");
        }
    }

    private void download(HttpExchange exchange) throws IOException {
        File file = new File(folder, exchange.getRequestURI().getPath().substring("/download/".length()));
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        send(exchange, Files.readAllBytes(file.toPath()));
    }

    private static String read(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static String field(String json, String key) {
        Matcher matcher = FIELD.matcher(json);
        while (matcher.find()) {
            if (matcher.group(1).equals(key)) {
                return matcher.group(2);
            }
        }
        return null;
    }

    private static String error(String msg) {
        return "{\"code\":1,\"msg\":\"" + msg + "\"}";
    }

    private static String md5(File file) throws IOException {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        send(exchange, json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
