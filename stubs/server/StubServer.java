/*
 * Stand-in for the app's backend: the maker's API server (the hosts in app/session/ApiUrls.kt and
 * app/util2/EnvConfig.kt), which can't be had. A small HTTP server on 127.0.0.1 that answers each
 * method + path the app calls from a JSON data file, and keeps a journal of the requests it got.
 *
 * Data file: one JSON object. Each key is "METHOD /path" (no host, no query), e.g.
 *   "POST /user/common/user/checkVersion". A path segment written {x} (any name in braces) matches any
 *   one segment, e.g. "GET /goods/api/goods/{id}/goodsSels". An exact key wins over a pattern; among
 *   patterns the one with the most literal segments wins, then the first in the file. The query
 *   string plays no part in matching.
 * Value: the JSON answered with status 200, as written. An object whose only keys are "$status" and
 *   "$body" answers that status with that body (no body when "$body" is absent), e.g.
 *   {"$status": 401} or {"$status": 500, "$body": {"code": "B0001", "msg": "..."}}.
 * A method + path with no entry answers 404.
 *
 * Default data file: stubs/server/data.json, relative to the working directory (the project root
 * when run by Maven). JSON is read by the small reader at the bottom of this file, so the server
 * needs nothing but the JDK (com.sun.net.httpserver) and runs the same in the Robolectric test JVM
 * and alone:
 *   java stubs/server/StubServer.java [dataFile] [port]
 * which prints its base URL, then one line per request.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StubServer {

    /** One request as received: path and query percent-decoded, query null when absent, body as UTF-8 text. */
    public record Request(String method, String path, String query, String body) {}

    public static final Path DEFAULT_DATA = Path.of("stubs/server/data.json");

    private final Map<String, String> data = new LinkedHashMap<>();
    private final List<Request> journal = new ArrayList<>();
    private HttpServer http;
    private boolean echo;

    /** Answers from stubs/server/data.json. */
    public StubServer() throws IOException {
        this(DEFAULT_DATA);
    }

    /** Answers from the given data file. */
    public StubServer(Path dataFile) throws IOException {
        load(dataFile);
    }

    private StubServer(String json) {
        data.putAll(Json.members(json));
    }

    /** Answers from a data object given as JSON text, e.g. ofJson("{\"GET /class\": []}"). */
    public static StubServer ofJson(String json) {
        return new StubServer(json);
    }

    /** Adds the file's entries, replacing those with the same key. */
    public synchronized void load(Path dataFile) throws IOException {
        data.putAll(Json.members(Files.readString(dataFile, StandardCharsets.UTF_8)));
    }

    /** Sets the answer for a key such as "GET /user/common/payment-type" to the given JSON text. */
    public synchronized void put(String key, String json) {
        data.put(key, json.trim());
    }

    /** Binds 127.0.0.1 on a free port. */
    public StubServer start() throws IOException {
        return start(0);
    }

    /** Binds 127.0.0.1 on the given port (0: a free one). */
    public StubServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** "http://127.0.0.1:<port>", no trailing slash: the value for the app's key_base_url. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The requests received so far, oldest first (a copy). */
    public synchronized List<Request> journal() {
        return new ArrayList<>(journal);
    }

    public synchronized void clearJournal() {
        journal.clear();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                exchange.getRequestURI().getQuery(), body);
        String value;
        synchronized (this) {
            journal.add(request);
            value = find(request.method() + " " + request.path());
        }
        if (echo) {
            System.out.println(request);
        }
        int status = 200;
        String answer = value;
        if (value == null) {
            status = 404;
            answer = "{\"code\":\"404\",\"msg\":\"no stub entry for " + request.method() + " "
                    + request.path().replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
        } else if (value.startsWith("{")) {
            Map<String, String> members = Json.members(value);
            if (members.containsKey("$status") && members.keySet().stream().allMatch(k -> k.equals("$status") || k.equals("$body"))) {
                status = Integer.parseInt(members.get("$status"));
                answer = members.getOrDefault("$body", "");
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The value for "METHOD /path": the exact key, else the pattern with the most literal segments. */
    private String find(String key) {
        String exact = data.get(key);
        if (exact != null) {
            return exact;
        }
        String[] wanted = key.split("/", -1);
        String best = null;
        int bestLiterals = -1;
        for (Map.Entry<String, String> entry : data.entrySet()) {
            String[] pattern = entry.getKey().split("/", -1);
            if (pattern.length != wanted.length) {
                continue;
            }
            int literals = 0;
            boolean matches = true;
            for (int i = 0; i < pattern.length && matches; i++) {
                if (pattern[i].startsWith("{") && pattern[i].endsWith("}")) {
                    continue;
                }
                matches = pattern[i].equals(wanted[i]);
                literals++;
            }
            if (matches && literals > bestLiterals) {
                best = entry.getValue();
                bestLiterals = literals;
            }
        }
        return best;
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(args.length > 0 ? Path.of(args[0]) : DEFAULT_DATA);
        server.echo = true;
        server.start(args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println(server.baseUrl());
    }

    /** Just enough JSON reading: an object's members, each value kept as its JSON text. */
    private static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Map<String, String> members(String json) {
            Json p = new Json(json);
            Map<String, String> out = new LinkedHashMap<>();
            p.expect('{');
            if (p.peek() == '}') {
                p.i++;
                return out;
            }
            while (true) {
                String name = p.string();
                p.expect(':');
                p.space();
                int start = p.i;
                p.value();
                out.put(name, json.substring(start, p.i));
                char c = p.next();
                if (c == '}') {
                    return out;
                }
                if (c != ',') {
                    throw p.error("',' or '}'");
                }
            }
        }

        private void space() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private char peek() {
            space();
            if (i >= s.length()) {
                throw error("more JSON");
            }
            return s.charAt(i);
        }

        private char next() {
            char c = peek();
            i++;
            return c;
        }

        private void expect(char c) {
            if (next() != c) {
                throw error("'" + c + "'");
            }
        }

        private IllegalArgumentException error(String wanted) {
            return new IllegalArgumentException("JSON: expected " + wanted + " at offset " + i);
        }

        /** Reads a string, returning its text with escapes resolved. */
        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            while (true) {
                if (i >= s.length()) {
                    throw error("'\"'");
                }
                char c = s.charAt(i++);
                if (c == '"') {
                    return b.toString();
                }
                if (c != '\\') {
                    b.append(c);
                    continue;
                }
                char e = s.charAt(i++);
                switch (e) {
                    case 'b' -> b.append('\b');
                    case 'f' -> b.append('\f');
                    case 'n' -> b.append('\n');
                    case 'r' -> b.append('\r');
                    case 't' -> b.append('\t');
                    case 'u' -> {
                        b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        i += 4;
                    }
                    default -> b.append(e);
                }
            }
        }

        /** Steps over one value of any kind. */
        private void value() {
            char c = peek();
            if (c == '"') {
                string();
            } else if (c == '{' || c == '[') {
                char close = c == '{' ? '}' : ']';
                i++;
                if (peek() == close) {
                    i++;
                    return;
                }
                while (true) {
                    if (c == '{') {
                        string();
                        expect(':');
                    }
                    value();
                    char d = next();
                    if (d == close) {
                        return;
                    }
                    if (d != ',') {
                        throw error("',' or '" + close + "'");
                    }
                }
            } else {
                int start = i;
                while (i < s.length() && "{}[],:\" \t\r\n".indexOf(s.charAt(i)) < 0) {
                    i++;
                }
                if (i == start) {
                    throw error("a value");
                }
            }
        }
    }
}
