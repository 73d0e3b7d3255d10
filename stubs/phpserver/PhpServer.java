package phpserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import renrenix.com.aboutmypastlife.util.CallPhpServer;
import renrenix.com.aboutmypastlife.util.MCrypt;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's PHP server, which can't be had here: an HTTPS server on localhost that
 * answers the pages CallPhpServer calls under /123supermind/, with the self-signed key store
 * stubs/stub.p12. Users, clicks and shares are kept in memory.
 */
public class PhpServer {

    public final Map<String, String> users = new ConcurrentHashMap<>();
    public final Map<String, Integer> clicks = new ConcurrentHashMap<>();
    public final Map<String, Integer> shares = new ConcurrentHashMap<>();
    private final HttpsServer server;

    /** Starts on the given port; 0 takes a free one. */
    public PhpServer(int port) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/stub.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/123supermind/", this::handle);
        server.start();
    }

    /** The address to save under "serverUrl". */
    public String url() {
        return "https://localhost:" + server.getAddress().getPort() + "/123supermind/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(kv[0], kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        String path = exchange.getRequestURI().getPath();
        String page = path.substring(path.lastIndexOf('/') + 1);
        String uid = q.get("uid");
        String answer;
        if (page.equals("checkUserClicks.php")) {
            answer = String.valueOf(clicks.getOrDefault(uid, 0));
        } else if (page.equals("checkonline.php")) {
            answer = "123".equals(q.get("seccode")) ? "online" : "wrong seccode";
        } else if (decrypt(q.get("code")) == null) {
            answer = "wrong code";
        } else if (page.equals("insertnewuser.php")) {
            users.put(uid, q.get("language") + " " + q.get("app"));
            answer = "ok";
        } else if (page.equals("insertclick.php")) {
            answer = "clicks " + clicks.merge(uid, 1, Integer::sum);
        } else if (page.equals("notifyshared.php")) {
            answer = "shares " + shares.merge(uid, 1, Integer::sum);
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The plain text of a hex code made by MCrypt, or null when it does not decrypt. */
    static String decrypt(String hex) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(CallPhpServer.newCode.getBytes("UTF-8"), "AES"),
                    new IvParameterSpec(MCrypt.iv.getBytes("UTF-8")));
            return new String(cipher.doFinal(HexFormat.of().parseHex(hex)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
