/*
 * Stand-in for the web services the app calls, for tests and hand runs:
 * - the vendor's web API at www.appvendor.example and www.ipservice.example (LocationFetchTask,
 *   PublicIpTask): data_locations.html, the IP lookup and the list of dynamic DNS providers
 *   (read from stubs/providers.txt);
 * - a dynamic DNS provider's update URL, /nic/update?hostname=H&myip=IP with basic auth.
 * stubs/hosts points the vendor's host names at this machine (-Djdk.net.hosts.file).
 * By hand, from the project folder: java stubs/server/standin/StandInServer.java [port [user [password]]]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StandInServer {
    static final String END = "!()()()()!";

    private final HttpServer server;
    private final String user;
    private final String password;
    private final List<String> updates = new ArrayList<String>();
    private final Map<String, String> lastIps = new HashMap<String, String>();

    private StandInServer(int port, String user, String password) throws IOException {
        this.user = user;
        this.password = password;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on the loopback address; port 0 takes any free port. */
    public static StandInServer start(int port, String user, String password) throws IOException {
        return new StandInServer(port, user, password);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** One "hostname ip" entry per accepted dynamic DNS update. */
    public synchronized List<String> updates() {
        return new ArrayList<String>(updates);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        exchange.getRequestBody().readAllBytes();
        if (path.startsWith("/ext_api/android/") && path.endsWith("/data_locations.html")) {
            reply(exchange, 200, base + "/ip" + "@####@" + base + "/providers" + END);
        } else if (path.equals("/ip")) {
            reply(exchange, 200, exchange.getRemoteAddress().getAddress().getHostAddress() + END);
        } else if (path.equals("/providers")) {
            StringBuilder list = new StringBuilder();
            for (String line : Files.readAllLines(Paths.get("stubs/providers.txt"), StandardCharsets.UTF_8)) {
                if (!line.isEmpty() && !line.startsWith("#")) {
                    list.append(line.replace("{port}", "" + port())).append("@####@");
                }
            }
            reply(exchange, 200, list + END);
        } else if (path.equals("/nic/update")) {
            update(exchange);
        } else {
            reply(exchange, 404, "not found");
        }
    }

    private void update(HttpExchange exchange) throws IOException {
        String expected = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            reply(exchange, 401, "badauth");
            return;
        }
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : (raw == null ? "" : raw).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        // The whole hostname value is taken as one name, while the dyndns2 protocol lets a
        // comma-separated list update several hosts, with one answer line for each.
        String hostname = query.get("hostname");
        // Only an empty or absent hostname gives notfqdn here; real dynamic DNS providers also
        // answer notfqdn for a name that is not fully qualified and nohost for a name outside the
        // account, while this stub accepts any name.
        if (hostname == null || hostname.isEmpty()) {
            reply(exchange, 200, "notfqdn");
            return;
        }
        // Like real providers: without myip the caller's own address is taken.
        String ip = query.getOrDefault("myip", "");
        if (ip.isEmpty()) {
            ip = exchange.getRemoteAddress().getAddress().getHostAddress();
        }
        // The answer waits for the server's lock, the one updates() takes: a test holding it delays the answer.
        String answer;
        synchronized (this) {
            answer = (ip.equals(lastIps.put(hostname, ip)) ? "nochg " : "good ") + ip;
            updates.add(hostname + " " + ip);
        }
        reply(exchange, 200, answer);
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        String user = args.length > 1 ? args[1] : "user";
        String password = args.length > 2 ? args[2] : "pass";
        StandInServer server = start(port, user, password);
        System.out.println("Stand-in web server on port " + server.port() + " (dynamic DNS user \"" + user + "\", password \"" + password + "\")");
    }
}
