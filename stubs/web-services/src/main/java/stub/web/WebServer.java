/*
 * Stand-in for the store, market and update web services, which can't be had: serves what a data
 * folder holds (see Catalog) under /market/, /update/ and /store/, in the JSON shapes that the
 * client reads. The store is an app store: it answers unpaid. A licence for an item that is not
 * free is refused, unless a test's own call granted it (grantLicence).
 */
package stub.web;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import ru.garmebex.remote.api.tool.VersionUtils;

/**
 * Usage: WebServer [port] [data folder] (default 8080 and stubs/example-data).
 */
public class WebServer implements AutoCloseable {
    private static final Pattern MARKET = Pattern.compile("rest/(app|module)/(info|version)/(list|count|one|description|all|file)/?(\\d*)");
    private static final String SESSION = "SESSION";

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Catalog catalog;
    private final Gson gson = new Gson();
    private final Map<String, Long> sessions = new ConcurrentHashMap<>();
    private final Map<String, CompletableFuture<Boolean>> pendingChecks = new ConcurrentHashMap<>();
    private final Map<String, Catalog.User> pendingUsers = new ConcurrentHashMap<>();
    private final Set<String> licences = ConcurrentHashMap.newKeySet();

    public WebServer(int port, Path dataFolder) throws IOException {
        this.catalog = Catalog.read(dataFolder);
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.server.setExecutor(executor);
        this.server.createContext("/", this::handle);
        this.server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * For tests only: the user gets a licence of a paid application or module.
     */
    public void grantLicence(long userId, boolean application, long id) {
        licences.add(licence(userId, application, id));
    }

    private static String licence(long userId, boolean application, long id) {
        return userId + (application ? ":app:" : ":module:") + id;
    }

    @Override
    public void close() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ------------------------------------------------------------------ requests

    private static final class Request {
        private final HttpExchange exchange;
        private final String path;
        private final Map<String, String> params = new HashMap<>();

        private Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            this.path = exchange.getRequestURI().getPath();
            parse(exchange.getRequestURI().getRawQuery());
            final String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            }
        }

        private void parse(String text) {
            if (text == null || text.isEmpty()) {
                return;
            }
            for (String pair : text.split("&")) {
                final String[] p = pair.split("=", 2);
                params.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8), p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : null);
            }
        }

        private String param(String name) {
            return params.get(name);
        }

        private long longParam(String name, long otherwise) {
            final String v = params.get(name);
            return v == null || v.isBlank() ? otherwise : Long.parseLong(v.trim());
        }

        private String cookie(String name) {
            return Optional.ofNullable(exchange.getRequestHeaders().get("Cookie")).stream().flatMap(List::stream)
                    .flatMap(h -> Pattern.compile(";\\s*").splitAsStream(h))
                    .filter(c -> c.startsWith(name + "=")).map(c -> c.substring(name.length() + 1)).findFirst().orElse(null);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            final Request request = new Request(exchange);
            Object answer = null;
            if (request.path.startsWith("/market/")) {
                answer = market(request, request.path.substring("/market/".length()));
            } else if (request.path.startsWith("/update/")) {
                answer = update(request, request.path.substring("/update/".length()));
            } else if (request.path.startsWith("/store/")) {
                answer = store(request, request.path.substring("/store/".length()));
            }
            if (answer == null) {
                send(exchange, 404, "text/plain", new byte[0]);
            } else if (answer instanceof byte[]) {
                send(exchange, 200, "application/octet-stream", (byte[]) answer);
            } else {
                send(exchange, 200, "application/json; charset=UTF-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        final Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    /**
     * A SQL LIKE pattern ("%" any text, "_" one character), ignoring case.
     */
    private static boolean like(String text, String pattern) {
        final StringBuilder regex = new StringBuilder();
        for (char c : (pattern == null ? "%" : pattern).toCharArray()) {
            regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return text != null && Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(text).matches();
    }

    private static List<Map<String, Object>> descriptions(Map<String, String> texts) {
        return texts.entrySet().stream().map(e -> map("LOCALE", e.getKey(), "VALUE1", e.getValue())).collect(Collectors.toList());
    }

    // ------------------------------------------------------------------ market

    private Object market(Request request, String path) {
        final Matcher m = MARKET.matcher(path);
        if (!m.matches()) {
            return null;
        }
        final boolean app = m.group(1).equals("app");
        final List<Catalog.Item> items = app ? catalog.applications : catalog.modules;
        final String what = m.group(2) + "/" + m.group(3);
        final long id = m.group(4).isEmpty() ? -1 : Long.parseLong(m.group(4));
        switch (what) {
            case "info/list":
            case "info/count": {
                final Long parent = request.param("parentid") != null ? request.longParam("parentid", 0) : null;
                final List<Catalog.Item> found = items.stream()
                        .filter(i -> like(i.name, request.param("filter")) && (parent == null || parent.equals(i.parentId)))
                        .collect(Collectors.toList());
                if (what.equals("info/count")) {
                    return List.of(map("COUNT", found.size()));
                }
                final long offset = request.longParam("offset", 0);
                return found.stream().skip(offset).limit(request.longParam("limit", Integer.MAX_VALUE))
                        .map(i -> info(i, app)).collect(Collectors.toList());
            }
            case "info/one":
                return item(items, id).map(i -> List.of(info(i, app))).orElse(List.of());
            case "info/description":
                return item(items, id).map(i -> descriptions(i.description)).orElse(List.of());
            case "version/all":
                return item(items, id).map(i -> i.versions.stream().map(v -> versionInfo(v, app)).collect(Collectors.toList())).orElse(List.of());
            case "version/one":
                return version(items, id).map(v -> List.of(versionInfo(v, app))).orElse(List.of());
            case "version/description":
                return version(items, id).map(v -> descriptions(v.description)).orElse(List.of());
            case "version/file":
                return version(items, id).map(v -> catalog.file(v.file)).orElse(null);
            default:
                return null;
        }
    }

    private static Optional<Catalog.Item> item(List<Catalog.Item> items, long id) {
        return items.stream().filter(i -> i.id == id).findFirst();
    }

    private static Optional<Catalog.Version> version(List<Catalog.Item> items, long versionId) {
        return items.stream().flatMap(i -> i.versions.stream()).filter(v -> v.id == versionId).findFirst();
    }

    private Map<String, Object> info(Catalog.Item i, boolean app) {
        final Map<String, Object> m = map("ID", i.id, "UUID", i.name, "VER", i.last() != null ? i.last().version : null,
                "AUTHOR", i.author, "CONTACTS", i.contacts, "HOMEPAGE", i.homePage, "CATEGORIES", String.join(",", i.categories));
        if (app) {
            m.put("NAME", i.name);
            m.put("appId", i.id);
            m.put("PARENT_ID", i.parentId);
            m.put("PARENT_NAME", item(catalog.applications, i.parentId != null ? i.parentId : -1).map(p -> p.name).orElse(null));
        } else {
            m.put("PROVIDER", i.provider);
        }
        return m;
    }

    private static Map<String, Object> versionInfo(Catalog.Version v, boolean app) {
        final Map<String, Object> m = map("ID", v.id, "VERSION", v.version, "URL", "rest/" + (app ? "app" : "module") + "/version/file/" + v.id);
        if (!app) {
            m.put("API_VERSION", v.apiVersion);
        }
        return m;
    }

    // ------------------------------------------------------------------ update

    /**
     * The releases newer than the version the client runs, and their files.
     */
    private Object update(Request request, String path) {
        final boolean client = path.equals("versionsClient.json");
        if (client || path.equals("versions.json")) {
            final String running = request.param(client ? "clientVersion" : "serverVersion");
            return (client ? catalog.clientVersions : catalog.serverVersions).stream()
                    .filter(r -> VersionUtils.versionCompare(r.version, running) > 0)
                    .map(r -> map(client ? "CLIENT_VER" : "SERVER_VER", r.version, "COMMENT", r.description.getOrDefault("en", ""),
                            "DESC", descriptions(r.description), "FILE_NAME", "files/" + (client ? "client/" : "server/") + r.version,
                            "DATE", r.time()))
                    .collect(Collectors.toList());
        }
        final Matcher m = Pattern.compile("files/(client|server)/(.+)").matcher(path);
        if (!m.matches()) {
            return null;
        }
        return (m.group(1).equals("client") ? catalog.clientVersions : catalog.serverVersions).stream()
                .filter(r -> r.version.equals(m.group(2))).findFirst().map(r -> catalog.file(r.file)).orElse(null);
    }

    // ------------------------------------------------------------------ store

    private static List<Map<String, Object>> ok(Object data) {
        return List.of(map("errorCode", 0, "data", data));
    }

    private static List<Map<String, Object>> error(long code, String text) {
        return List.of(map("errorCode", code, "errorText", text));
    }

    private Optional<Catalog.User> user(Request request) {
        final Long id = Optional.ofNullable(request.cookie(SESSION)).map(sessions::get).orElse(null);
        return catalog.users.stream().filter(u -> Objects.equals(u.id, id)).findFirst();
    }

    private static Map<String, Object> profile(Catalog.User u) {
        return map("USER_ID", u.id, "NICK_NAME", u.nickName);
    }

    /**
     * A pending two-factor check is one of the client's host.
     */
    private static String host(Request request) {
        return request.exchange.getRemoteAddress().getAddress().getHostAddress();
    }

    private Object store(Request request, String path) {
        switch (path) {
            case "sec/login":
                return login(request);
            case "sec/isauth":
                return ok(List.of(map("result", user(request).map(u -> u.id).orElse(0L))));
            case "sec/logout":
                Optional.ofNullable(request.cookie(SESSION)).ifPresent(sessions::remove);
                return ok(List.of(map("result", 1)));
            case "sec/user/own":
                return user(request).<Object>map(u -> ok(List.of(map("ID", u.id, "LOGIN", u.login, "EMAIL", u.email)))).orElse(error(401, "not logged in"));
            case "profile/own":
                return user(request).<Object>map(u -> ok(List.of(profile(u)))).orElse(error(401, "not logged in"));
            case "profile/get":
                if (request.param("id") != null) {
                    final long id = request.longParam("id", -1);
                    return ok(catalog.users.stream().filter(u -> u.id == id).map(WebServer::profile).collect(Collectors.toList()));
                }
                return ok(catalog.users.stream().filter(u -> like(u.nickName, "%" + Objects.toString(request.param("filter"), "") + "%"))
                        .skip(request.longParam("offset", 0)).limit(request.longParam("limit", Integer.MAX_VALUE))
                        .map(WebServer::profile).collect(Collectors.toList()));
            case "profile/count":
                return ok(catalog.users.stream().filter(u -> like(u.nickName, "%" + Objects.toString(request.param("filter"), "") + "%")).count());
            case "sec/tfa/state":
                return ok(List.of(map("status", pendingChecks.containsKey(host(request)))));
            case "sec/tfa/check": {
                final Catalog.User u = pendingUsers.get(host(request));
                final boolean right = u != null && u.tfaPhrase.equals(request.param("phrase"));
                if (right) {
                    pendingChecks.get(host(request)).complete(true);
                }
                return ok(List.of(map("result", right)));
            }
            case "sec/tfa/cancel":
                Optional.ofNullable(pendingChecks.get(host(request))).ifPresent(f -> f.complete(false));
                return ok(List.of(map("result", 1)));
            case "data/app/lic":
            case "data/module/lic":
                return licence(request, path.startsWith("data/app"));
            default:
                return null;
        }
    }

    /**
     * A user with two-factor on is logged in only once the right phrase comes (sec/tfa/check);
     * the login waits for it, or for sec/tfa/cancel.
     */
    private Object login(Request request) {
        final Catalog.User u = catalog.users.stream()
                .filter(x -> x.login.equals(request.param("login")) && x.password.equals(request.param("password"))).findFirst().orElse(null);
        if (u == null) {
            return error(1, "wrong login or password");
        }
        if (u.tfaPhrase != null) {
            final String host = host(request);
            final CompletableFuture<Boolean> check = new CompletableFuture<>();
            pendingUsers.put(host, u);
            pendingChecks.put(host, check);
            try {
                if (!check.get(5, TimeUnit.MINUTES)) {
                    return error(2, "the two-factor check was cancelled");
                }
            } catch (Exception e) {
                return error(2, "the two-factor check was not done");
            } finally {
                pendingChecks.remove(host);
                pendingUsers.remove(host);
            }
        }
        final String session = UUID.randomUUID().toString();
        sessions.put(session, u.id);
        request.exchange.getResponseHeaders().add("Set-Cookie", SESSION + "=" + session + "; Path=/");
        return ok(List.of(map("userId", u.id)));
    }

    /**
     * A free item's licence is given to whoever asks; one of an item that is not free only to
     * whom a test granted it.
     */
    private Object licence(Request request, boolean application) {
        final long userId = request.longParam("userId", -1);
        final long id = request.longParam("id", -1);
        if (user(request).map(u -> u.id != userId).orElse(true)) {
            return error(401, "not logged in");
        }
        final Optional<Catalog.Item> item = item(application ? catalog.applications : catalog.modules, id);
        if (item.isEmpty()) {
            return error(404, "no such item");
        }
        final boolean given = item.get().free || licences.contains(licence(userId, application, id));
        if (given) {
            licences.add(licence(userId, application, id));
        }
        return ok(List.of(map("result", given)));
    }

    public static void main(String[] args) throws IOException {
        Locale.setDefault(Locale.ENGLISH);
        final int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        final Path data = Path.of(args.length > 1 ? args[1] : "stubs/example-data").toAbsolutePath().normalize();
        final WebServer server = new WebServer(port, data);
        System.out.println("Web services stand-in on http://127.0.0.1:" + server.getPort() + "/ with the data of " + data);
    }
}
