/*
 * Test HTTP server that serves byte arrays from an in-memory map by request path and counts every
 * request, so tests can check what the library downloaded. The constructor starts it on a free
 * port and points the library at it through a system property; stop undoes both, so each test must
 * call stop. config encrypts the config lines with the same key CipherUtil decrypts with, and
 * await drives the Robolectric main looper while background loaders finish.
 */
package com.quarivel.promo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** A config server on 127.0.0.1 that the library is pointed at through promo.baseUrl. */
final class ConfigServer {

    /** the placeholder icon, served as the promoted package's icon */
    static final byte[] ICON = read("src/main/res/drawable/promo_app_icon.png");

    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    final Map<String, Integer> hits = new ConcurrentHashMap<>();
    private final HttpServer server;

    ConfigServer() throws Exception {
        // Port 0 lets the system pick a free port, which baseUrl reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Counted before the lookup, so requests that end in 404 are counted too.
            hits.merge(path, 1, Integer::sum);
            byte[] body = files.get(path);
            // A length of -1 sends no response body with the 404.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        System.setProperty("promo.baseUrl", baseUrl());
    }

    String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** serves the three encrypted lines at folder/cfg.txt */
    void config(String header, String pushInfo, String desc) throws Exception {
        // Each line is encrypted on its own, so the header "2;0;0;0;0;x" becomes one hex line
        // followed by a newline.
        String text = encrypt(header) + "\n" + encrypt(pushInfo) + "\n" + encrypt(desc) + "\n";
        files.put("/folder/cfg.txt", text.getBytes(StandardCharsets.UTF_8));
    }

    void stop() {
        server.stop(0);
        System.clearProperty("promo.baseUrl");
    }

    private static byte[] read(String path) {
        try {
            return Files.readAllBytes(Paths.get(path));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static String encrypt(String plain) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(CipherUtil.KEY, "DES"));
        StringBuilder hex = new StringBuilder();
        for (byte b : cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8))) {
            // Lowercase two-digit hex, which CipherUtil.decrypt parses two characters at a time.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** idles the main looper until the condition holds, for at most ten seconds */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            // Runs the callbacks that loader threads posted to the main thread, so listeners,
            // dialogs and activity starts can happen.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        throw new AssertionError("timed out");
    }
}
