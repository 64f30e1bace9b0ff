/*
 * Stand-in for the shop's web site, https://shop.example, which can't be had here. A small HTTPS
 * server on this machine (127.0.0.1) that answers GET requests from a folder of files that the
 * person running it provides: /app/version.json is DIR/app/version.json, and a path without its
 * own file, such as /delivery/push/latest, is DIR/delivery/push/latest.json. The query string is
 * ignored, and anything else is 404. Its key pair is the one stubs/make-keys.sh makes at build
 * time (target/stubs/shop.p12); the app's JVM finds it through stubs/hosts and the trust store.
 *
 * Start (port 443 needs root): java stubs/shop/ShopServer.java DIR [KEYSTORE] [PORT]
 */
package shop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ShopServer {
    static final char[] PASSWORD = "changeit".toCharArray();

    public static void main(String[] args) throws Exception {
        String keystore = args.length > 1 ? args[1] : "target/stubs/shop.p12";
        int port = args.length > 2 ? Integer.parseInt(args[2]) : 443;
        start(Paths.get(args[0]), keystore, port);
        System.out.println("shop.example stand-in on 127.0.0.1:" + port + ", serving " + args[0]);
    }

    public static HttpsServer start(Path dir, String keystore, int port) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(keystore))) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        Path root = dir.toAbsolutePath().normalize();
        server.createContext("/", exchange -> answer(exchange, root));
        server.start();
        return server;
    }

    static void answer(HttpExchange exchange, Path root) throws IOException {
        Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        if (!Files.isRegularFile(file)) file = Paths.get(file + ".json");
        if (!"GET".equals(exchange.getRequestMethod()) || !file.startsWith(root) || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
