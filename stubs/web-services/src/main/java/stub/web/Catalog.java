/*
 * Part of the stand-in for the store, market and update web services, which can't be had: what
 * its data folder holds.
 */
package stub.web;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.google.gson.Gson;

/**
 * The data folder's catalog.json: applications and modules with their versions, the server's and
 * the client's releases, and the store's users. A file named there is a path in the data folder;
 * a folder is served as a zip of its content. Descriptions are texts by language.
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

    static Catalog read(Path folder) throws IOException {
        final Catalog catalog = new Gson().fromJson(Files.readString(folder.resolve("catalog.json")), Catalog.class);
        catalog.folder = folder;
        return catalog;
    }

    /**
     * The bytes of a file of the data folder; a folder comes as a zip of what it holds.
     */
    byte[] file(String name) {
        final Path path = folder.resolve(name).normalize();
        if (!path.startsWith(folder)) {
            throw new IllegalArgumentException(name);
        }
        try {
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
}
