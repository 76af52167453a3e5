/*
 * Stand-in for the store, market and update web services, which can't be had: serves what a data
 * folder holds (see Catalog) under /market/, /update/ and /store/, in the JSON shapes that the
 * client reads. The store is an app store: it answers unpaid. A licence for an item that is not
 * free is refused, unless a test's own call granted it (grantLicence); the market, where nobody
 * signs in, refuses the file of such an item (403, a text). What is published to the
 * store and the items' files are kept in the data folder.
 */
package stub.web;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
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
import java.util.stream.Stream;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import ru.garmebex.remote.api.enumeration.ProviderType;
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
        private final String method;
        private final String path;
        private final Map<String, String> params = new HashMap<>();
        /**
         * The parts of a multipart form, as bytes.
         */
        private final Map<String, byte[]> parts = new HashMap<>();

        private Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            this.path = exchange.getRequestURI().getPath();
            parse(exchange.getRequestURI().getRawQuery());
            final String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            } else if (type != null && type.startsWith("multipart/form-data")) {
                final Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
                if (boundary.find()) {
                    parts(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1), boundary.group(1));
                }
            }
        }

        /**
         * Each part is its headers, an empty line and its bytes up to the line break before the
         * next boundary; the bytes travel in ISO-8859-1, one character a byte. Text parts are
         * also parameters, read as UTF-8.
         */
        private void parts(String body, String boundary) {
            for (String part : body.split(Pattern.quote("--" + boundary))) {
                final int start = part.indexOf("\r\n\r\n");
                final Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
                if (start >= 0 && name.find() && name.start() < start) {
                    final byte[] bytes = part.substring(start + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                    parts.put(name.group(1), bytes);
                    params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
                }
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
            } else if (answer instanceof String) {
                send(exchange, 403, "text/plain; charset=UTF-8", ((String) answer).getBytes(StandardCharsets.UTF_8));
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
                // The market signs nobody in: the file of an item that is not free is refused.
                return items.stream().flatMap(i -> i.versions.stream().filter(v -> v.id == id)
                        .map(v -> i.free ? (Object) catalog.file(v.file) : "no licence: the item is not free")).findFirst().orElse(null);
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
                return path.startsWith("data/") ? data(request, path) : null;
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

    // ------------------------------------------------------------------ store data

    /**
     * How an item stands to the user: one's own (DEV), licensed (PUBLIC when free, else LIC), or
     * OTHER.
     */
    private String contentType(Catalog.Item i, boolean application, Optional<Catalog.User> user) {
        if (user.isPresent() && Objects.equals(user.get().id, i.userId)) {
            return "DEV";
        }
        return user.filter(u -> licences.contains(licence(u.id, application, i.id))).map(u -> i.free ? "PUBLIC" : "LIC").orElse("OTHER");
    }

    /**
     * An application (JSON_Application) or a module (JSON_Module); every item runs on any OS and
     * architecture (0), and none is private. An application's uuid is its path once installed,
     * as its last version's file tells.
     */
    private Map<String, Object> item(Catalog.Item i, boolean application, Optional<Catalog.User> user) {
        final Map<String, Object> m = map("ID", i.id, "OS", 0, "ARCH", 0, "USER_ID", i.userId, "IS_PRIVATE", "false", "AUTHOR", i.author,
                "CONTACTS", i.contacts, "HOME_PAGE", i.homePage, "contentType", contentType(i, application, user));
        if (application) {
            m.put("NAME", i.name);
            m.put("PARENT_ID", i.parentId);
            m.put("uuid", i.last() != null ? catalog.applicationFile(i.last().file).path() : null);
        } else {
            m.put("UUID", i.name);
            m.put("PROVIDER", i.provider);
        }
        return m;
    }

    /**
     * A version (JSON_ApplicationVersion or JSON_ModuleVersion), made when its file was.
     */
    private Map<String, Object> version(Catalog.Item i, Catalog.Version v, boolean application) {
        final Map<String, Object> m = map("ID", v.id, application ? "APPLICATION_ID" : "MODULE_ID", i.id, "VERS", v.version,
                "CREATOR_ID", i.userId, "CREATED", catalog.created(v.file));
        if (!application) {
            m.put("API_VERSION", v.apiVersion);
            m.put("PROVIDER", ProviderType.parse2(i.provider).ordinal());
            m.put("OS", 0);
            m.put("ARCH", 0);
        }
        return m;
    }

    private static Optional<Catalog.Version> last(Catalog.Item i) {
        return i.versions.stream().max((a, b) -> VersionUtils.versionCompare(a.version, b.version));
    }

    private static List<Long> ids(Request request) {
        return Arrays.stream(Objects.toString(request.param("ids"), "").split(",")).filter(s -> !s.isBlank()).map(Long::valueOf)
                .collect(Collectors.toList());
    }

    private static boolean owns(Optional<Catalog.User> user, Catalog.Item i) {
        return user.map(u -> Objects.equals(u.id, i.userId)).orElse(false);
    }

    /**
     * The store's applications and modules (data/app..., data/module...) and the items' files
     * (data/file...). The file of a version comes only to the item's owner or to a user with its
     * licence; only the owner publishes a version or works the files.
     */
    private synchronized Object data(Request request, String path) {
        final String[] p = path.split("/");
        final boolean application = p[1].equals("app");
        final List<Catalog.Item> items = application ? catalog.applications : catalog.modules;
        final String what = Arrays.stream(p).skip(2).map(s -> s.matches("\\d+") ? "{id}" : s).collect(Collectors.joining("/"));
        final long id = Arrays.stream(p).filter(s -> s.matches("\\d+")).findFirst().map(Long::parseLong).orElse(request.longParam("id", -1));
        final Optional<Catalog.User> user = user(request);
        if (p[1].equals("file")) {
            return file(request, what, user);
        }
        switch (request.method + " " + what) {
            case "GET ":
            case "GET count": {
                final String filter = request.param("filter");
                // The client sends the id of the developer whose applications it asks for as parentId.
                final Long developer = request.param("parentId") != null ? request.longParam("parentId", 0) : null;
                // The client asks for the first sort, by name.
                final List<Catalog.Item> found = items.stream()
                        .filter(i -> filter == null || filter.equals("null") || like(i.name, "%" + filter + "%"))
                        .filter(i -> developer == null || developer.equals(i.userId))
                        .sorted(Comparator.comparing((Catalog.Item i) -> i.name)).collect(Collectors.toList());
                return what.isEmpty() ? ok(found.stream().skip(request.longParam("offset", 0)).limit(request.longParam("limit", Integer.MAX_VALUE))
                        .map(i -> item(i, application, user)).collect(Collectors.toList())) : ok(List.of(map("result", found.size())));
            }
            case "GET all":
                return ok(items.stream().map(i -> item(i, application, user)).collect(Collectors.toList()));
            case "GET find":
                return ok(items.stream().filter(i -> application ? !i.versions.isEmpty() && catalog.applicationFile(i.last().file).path().equals(request.param("path"))
                        : i.name.equals(request.param("name"))).map(i -> item(i, application, user)).collect(Collectors.toList()));
            case "GET {id}":
                return ok(item(items, id).map(i -> List.of(item(i, application, user))).orElse(List.of()));
            case "GET image":
                // Only icons (the image type 0) are in the data.
                return ok(ids(request).stream().flatMap(i -> item(items, i).stream()).filter(i -> i.icon != null && request.longParam("itype", 0) == 0)
                        .map(i -> map(application ? "APPLICATION_ID" : "MODULE_ID", i.id, "ITYPE", 0, "POSITION", 0,
                                "DATA", Base64.getEncoder().encodeToString(catalog.file(i.icon)))).collect(Collectors.toList()));
            case "GET category": {
                final List<String> names = items.stream().flatMap(i -> i.categories.stream()).distinct().sorted().collect(Collectors.toList());
                return ok(ids(request).stream().flatMap(i -> item(items, i).stream()).flatMap(i -> i.categories.stream()
                        .map(c -> map("OBJECT_ID", i.id, "ID", names.indexOf(c) + 1, "NAME", c))).collect(Collectors.toList()));
            }
            case "GET version":
                return ok(item(items, id).map(i -> i.versions.stream().map(v -> version(i, v, application)).collect(Collectors.toList())).orElse(List.of()));
            case "GET version/{id}":
                return ok(items.stream().flatMap(i -> i.versions.stream().filter(v -> v.id == id).map(v -> version(i, v, application)))
                        .collect(Collectors.toList()));
            case "GET version/findlast":
                return ok(ids(request).stream().flatMap(i -> item(items, i).stream())
                        .flatMap(i -> last(i).map(v -> version(i, v, application)).stream()).collect(Collectors.toList()));
            case "GET version/dependency":
                return dependency(id);
            case "GET version/download":
                return items.stream().flatMap(i -> i.versions.stream().filter(v -> v.id == id)
                        .map(v -> owns(user, i) || user.filter(u -> licences.contains(licence(u.id, application, i.id))).isPresent()
                                ? (Object) catalog.file(v.file) : error(403, "no licence")))
                        .findFirst().orElse(error(404, "no such version"));
            case "POST version":
                return publish(request, application, item(items, id).orElse(null), user);
            default:
                return null;
        }
    }

    /**
     * The module versions an application version needs: the last of each module that defines a
     * module definition its file names.
     */
    private Object dependency(long versionId) {
        final List<String> needed = version(catalog.applications, versionId).map(v -> catalog.applicationFile(v.file).modules).orElse(List.of());
        return ok(List.of(map("appVers", List.of(), "moduleVers", catalog.modules.stream()
                .flatMap(m -> last(m).filter(v -> catalog.definitions(v.file, m.name).stream().anyMatch(needed::contains)).stream())
                .map(v -> v.id).collect(Collectors.toList()))));
    }

    /**
     * A new version of the owner's item, kept in the data folder, with the comments by language.
     */
    private Object publish(Request request, boolean application, Catalog.Item i, Optional<Catalog.User> user) {
        if (i == null || !owns(user, i)) {
            return error(403, "not the owner");
        }
        final String ver = request.param("ver");
        if (ver == null || i.versions.stream().anyMatch(v -> v.version.equals(ver))) {
            return error(409, "the version is published already");
        }
        final Catalog.Version v = new Catalog.Version();
        v.id = (application ? catalog.applications : catalog.modules).stream().flatMap(x -> x.versions.stream()).mapToLong(x -> x.id).max().orElse(0) + 1;
        v.version = ver;
        v.apiVersion = last(i).map(x -> x.apiVersion).orElse(null);
        v.file = "uploads/" + (application ? "app-" : "module-") + i.id + "/" + ver;
        for (Map<?, ?> comment : gson.fromJson(Objects.toString(request.param("comments"), "[]"), Map[].class)) {
            v.description.put(String.valueOf(comment.get("LOCALE")), String.valueOf(comment.get("VALUE1")));
        }
        try {
            catalog.save(v.file, request.parts.get("data"));
        } catch (IOException e) {
            return error(500, e.toString());
        }
        i.versions.add(v);
        return ok(List.of(version(i, v, application)));
    }

    /**
     * The files of an item, which only its owner works. The client sends the making and the
     * renaming of a file as DELETE requests, so only plain data/file goes by the method.
     */
    private Object file(Request request, String what, Optional<Catalog.User> user) {
        final boolean application = Boolean.parseBoolean(request.param("isApp"));
        final Catalog.Item i = item(application ? catalog.applications : catalog.modules, request.longParam("id", -1)).orElse(null);
        if (i == null || !owns(user, i)) {
            return error(403, "not the owner");
        }
        final Path root = catalog.files(application, i.id);
        final Path path = root.resolve(Objects.toString(request.param("path"), "").replaceFirst("^/+", "")).normalize();
        final Path to = root.resolve(Objects.toString(request.param("dstPath"), "").replaceFirst("^/+", "")).normalize();
        if (!path.startsWith(root) || !to.startsWith(root)) {
            return error(400, "the path leads out of the item's folder");
        }
        try {
            switch (what.isEmpty() ? request.method : what) {
                case "list":
                    if (!Files.isDirectory(path)) {
                        return ok(List.of());
                    }
                    try (Stream<Path> files = Files.list(path)) {
                        return ok(files.sorted().map(f -> map("name", f.getFileName().toString(), "lastModified", f.toFile().lastModified(),
                                "length", f.toFile().length(), "file", Files.isRegularFile(f))).collect(Collectors.toList()));
                    }
                case "GET":
                    return Files.readAllBytes(path);
                case "POST":
                    Files.createDirectories(path.getParent());
                    Files.write(path, request.parts.get("data"));
                    return ok(List.of(map("result", request.param("path"))));
                case "DELETE":
                    try (Stream<Path> files = Files.walk(path)) {
                        for (Path f : files.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
                            Files.delete(f);
                        }
                    }
                    return ok(List.of(map("result", true)));
                case "create":
                    if (Boolean.parseBoolean(request.param("isFile"))) {
                        Files.createDirectories(path.getParent());
                        Files.createFile(path);
                    } else {
                        Files.createDirectories(path);
                    }
                    return ok(List.of(map("result", true)));
                case "rename":
                    Files.move(path, to);
                    return ok(List.of(map("result", true)));
                default:
                    return null;
            }
        } catch (IOException e) {
            return error(500, e.toString());
        }
    }

    public static void main(String[] args) throws IOException {
        Locale.setDefault(Locale.ENGLISH);
        final int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        final Path data = Path.of(args.length > 1 ? args[1] : "stubs/example-data").toAbsolutePath().normalize();
        final WebServer server = new WebServer(port, data);
        System.out.println("Web services stand-in on http://127.0.0.1:" + server.getPort() + "/ with the data of " + data);
    }
}
