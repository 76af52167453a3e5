/*
 * Part of the stand-in for the store, market and update web services, which can't be had: what
 * its data folder holds.
 */
package stub.web;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import com.google.gson.Gson;

/**
 * The data folder's catalog.json: applications and modules with their versions, the server's and
 * the client's releases, and the store's users. A file named there is a path in the data folder;
 * a folder is served as a zip of its content. Descriptions are texts by language. The store's
 * files of an item lie in the folder files/app-ID or files/module-ID; what is published to the
 * store goes to the folder uploads.
 */
final class Catalog {
    static final class Version {
        long id;
        String version;
        String apiVersion;
        String file;
        Map<String, String> description = new LinkedHashMap<>();
    }

    static final class Item {
        long id;
        String name;
        Long parentId;
        String provider;
        String author;
        String contacts;
        String homePage;
        List<String> categories = new ArrayList<>();
        boolean free = true;
        /**
         * The file of its icon; none: it has no icon.
         */
        String icon;
        /**
         * The store user who publishes it.
         */
        Long userId;
        Map<String, String> description = new LinkedHashMap<>();
        List<Version> versions = new ArrayList<>();

        Version last() {
            return versions.isEmpty() ? null : versions.get(versions.size() - 1);
        }
    }

    static final class Release {
        String version;
        String date;
        String file;
        Map<String, String> description = new LinkedHashMap<>();

        long time() {
            return LocalDate.parse(date).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli();
        }
    }

    static final class User {
        long id;
        String login;
        String password;
        String nickName;
        String email;
        /**
         * The two-factor phrase; none: two-factor is off.
         */
        String tfaPhrase;
    }

    List<Item> applications = new ArrayList<>();
    List<Item> modules = new ArrayList<>();
    List<Release> serverVersions = new ArrayList<>();
    List<Release> clientVersions = new ArrayList<>();
    List<User> users = new ArrayList<>();

    private transient Path folder;

    /**
     * What an application file (the SMC server's export, JSON) tells of its application.
     */
    static final class Package {
        static final class Container {
            long id;
            Long parent;
            String name;
        }

        static final class Application {
            String name;
            long container;
        }

        List<Container> containers = new ArrayList<>();
        List<Application> applications = new ArrayList<>();
        List<String> modules = new ArrayList<>();

        /**
         * The application's path once installed at the root, as the SMC server names it: its
         * container's path and its name ("/hello/hello").
         */
        String path() {
            final Application a = applications.get(0);
            String path = "/" + a.name;
            for (Long id = a.container; id != null; ) {
                final long c = id;
                final Container container = containers.stream().filter(x -> x.id == c).findFirst().orElseThrow();
                path = "/" + container.name + path;
                id = container.parent;
            }
            return path;
        }
    }

    static Catalog read(Path folder) throws IOException {
        final Catalog catalog = new Gson().fromJson(Files.readString(folder.resolve("catalog.json")), Catalog.class);
        catalog.folder = folder;
        return catalog;
    }

    /**
     * The bytes of a file of the data folder; a folder comes as a zip of what it holds. Null when
     * there is no such file.
     */
    byte[] file(String name) {
        final Path path = folder.resolve(name).normalize();
        if (!path.startsWith(folder)) {
            throw new IllegalArgumentException(name);
        }
        try {
            if (!Files.exists(path)) {
                return null;
            }
            if (!Files.isDirectory(path)) {
                return Files.readAllBytes(path);
            }
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> files = Files.walk(path)) {
                for (Path f : files.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
                    zip.putNextEntry(new ZipEntry(path.relativize(f).toString().replace('\\', '/')));
                    zip.write(Files.readAllBytes(f));
                }
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    Package applicationFile(String name) {
        return new Gson().fromJson(new String(file(name), StandardCharsets.UTF_8), Package.class);
    }

    /**
     * The module definitions of a module file (a zip whose module.properties names them); without
     * a list, the one named as the module.
     */
    List<String> definitions(String name, String module) {
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(file(name)))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                if (entry.getName().equals("module.properties")) {
                    final Properties descriptor = new Properties();
                    descriptor.load(new InputStreamReader(zip, StandardCharsets.UTF_8));
                    return Arrays.asList(descriptor.getProperty("definitions", module).trim().split("\\s*,\\s*"));
                }
            }
            return List.of();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * When a file of the data folder was made: the time of a version.
     */
    long created(String name) {
        return folder.resolve(name).toFile().lastModified();
    }

    /**
     * Keeps the bytes as a file of the data folder.
     */
    void save(String name, byte[] bytes) throws IOException {
        final Path path = folder.resolve(name);
        Files.createDirectories(path.getParent());
        Files.write(path, bytes);
    }

    /**
     * The folder of an item's files.
     */
    Path files(boolean application, long id) {
        return folder.resolve("files").resolve((application ? "app-" : "module-") + id);
    }
}
