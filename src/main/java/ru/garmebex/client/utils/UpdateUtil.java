/*
 * Checks for newer versions, builds localized release notes and applies updates, either by
 * uploading each archive through the remote facade or by unpacking it into a local updates
 * directory. On the client path, update saves each download to a temp file and passes it to
 * updateClient. updateClient unzips it, prunes older jar versions if the directory already
 * existed, and then calls createDeleteFile twice to record jar name prefixes as wildcard and regex
 * patterns.
 */
package ru.garmebex.client.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;

import ru.garmebex.client.update.JSON_VersionInfo;
import ru.garmebex.client.update.UpdateService;
import ru.garmebex.remote.api.facade.RmiFacade;
import ru.garmebex.remote.api.tool.VersionUtils;

public class UpdateUtil {
    private static final Logger logger = LoggerFactory.getLogger(UpdateUtil.class);

    public static final String UPDATE_FILE_FOR_DELETE = "delete.txt";
    public static final String UPDATE_FILE_FOR_DELETE2 = "delete2.txt";

    /**
     * Returns true only when the offered version compares greater than ver under
     * VersionUtils.versionCompare; a null version counts as no update.
     */
    public static boolean check(JSON_VersionInfo version, String ver) {
        if (version == null) {
            return false;
        }
        return VersionUtils.versionCompare(version.getVersion(), ver) > 0;
    }
    private static final SimpleDateFormat sdfDay = new SimpleDateFormat("dd/MM/yyyy");
    /**
     * Emits two localized lines per version: a heading whose message key depends on isClient, then
     * the instruction text with the description for the current locale's language and the release
     * date. An empty list yields an empty string.
     */
    public static String buildInfo(MessageSource messageSource, List<JSON_VersionInfo> versions, boolean isClient) {
        StringBuilder sb = new StringBuilder();
        versions.forEach(version -> {
            sb.append(messageSource.getMessage(isClient ? "info.new.version.client.text" : "info.new.version.text", new Object[]{version.getVersion()}, LocaleContextHolder.getLocale()));
            sb.append('\n');
            // getDATE is passed to new Date(long), so it is read as epoch milliseconds and printed
            // as dd/MM/yyyy.
            sb.append(messageSource.getMessage("info.new.version.instruction", new Object[]{version.findDescription(LocaleContextHolder.getLocale().getLanguage()), sdfDay.format(new Date(version.getDATE()))}, LocaleContextHolder.getLocale()));
            sb.append('\n');
        });
        return sb.toString();
    }
    public static boolean update(RmiFacade rmiFacade, UpdateService updateService, List<JSON_VersionInfo> lastVersions, boolean forClient, String directoryUpdates) throws IOException, URISyntaxException {
        // allMatch handles versions in list order and stops at the first one returning false, so
        // later versions are skipped; an empty list returns true.
        return lastVersions.stream().allMatch(v -> {
            byte[] data = null;
            try {
                data = updateService.getData(v.getFILE_NAME());
                if ( forClient) {
                    // With a null suffix, createTempFile uses ".tmp".
                    File tempFile = File.createTempFile("tmp", null);
                    try ( FileOutputStream fos = new FileOutputStream(tempFile)) {
                        fos.write(data);
                    }
                    return updateClient(tempFile, directoryUpdates);
                } else
                    return rmiFacade.systemFacadeUpdate(FileUtils.uploadFromBytes(rmiFacade, data));

            } catch (Exception e) {
                // Any failure while fetching or applying a version is logged and counted as false,
                // which ends the whole update.
                logger.warn("error", e);
                return false;
            }
        });
    }
    private static Boolean updateClient(File tmpFile, String dirUpdates) throws IOException {
        File dirUpdatesFile = new File(dirUpdates);
        // Existence is read before unzip, because unzip may create the directory; only a directory
        // that existed beforehand is pruned.
        boolean needUpdateDir = dirUpdatesFile.exists();
        FileUtils.unzip(tmpFile.getAbsolutePath(), dirUpdates, true);
        org.apache.commons.io.FileUtils.deleteQuietly(tmpFile);
        // Group 1 keeps the path up to the hyphen before the version digits, e.g.
        // "updates/lib/core-1.2.3.jar" gives "updates/lib/core-".
        Pattern pattern = Pattern.compile("(.*?-)[.\\d]*\\.jar");
        if ( needUpdateDir) {//the directory already existed: remove older versions of artifacts
            logger.debug("update need sync dir");
            HashMap<String, List<Path>> paths = new HashMap<>();
            try (Stream<Path> stream = Files.walk(dirUpdatesFile.toPath())){
                stream.filter(path -> !Files.isDirectory(path)).forEach(path -> {
                    Matcher matcher = pattern.matcher(path.toString());
                    if ( matcher.find()) {
                        paths.computeIfAbsent(matcher.group(1), k -> new ArrayList<>()).add(path);
                    }
                });
            }
            // Only prefixes with two or more jars are pruned: the list is sorted by version
            // ascending and every entry but the last, the newest, is deleted. A failed delete is
            // logged and the loop goes on.
            paths.values().stream().filter(l -> l.size() > 1).forEach(l -> {
                // The sort key is the version part of the file name, e.g. "core-1.10.0.jar" gives
                // "1.10.0", compared with versionCompare rather than as text.
                l.sort(Comparator.comparing(p -> p.getFileName().toString().replaceAll(".*-([.\\d]*)\\.jar$", "$1"), VersionUtils::versionCompare));
                for (int i = 0; i < l.size() - 1; i++) {
                    try {
                        Path path = l.get(i);
                        logger.debug("delete oldest file {}", path.toString());
                        Files.delete(path);
                    } catch (Exception e) {
                        logger.warn("error", e);
                    }
                }
            });
        }
        //записываем списки шаблонов старых файлов для удаления
        File file = new File(dirUpdatesFile, UPDATE_FILE_FOR_DELETE);
        // Cutting the parent path plus one separator makes entries relative, e.g.
        // "updates/lib/core-" becomes "lib\core-*.jar".
        String parentPathString = file.getParentFile().toPath().toString();
        createDeleteFile(file, pattern, path -> {
            path = path.substring(parentPathString.length() + 1);
            return path.replace(File.separator, "\\") + "*.jar";
        });
        file = new File(dirUpdatesFile, UPDATE_FILE_FOR_DELETE2);
        String parentPathString2 = file.getParentFile().toPath().toString();
        // The second list holds regex-style entries with forward slashes, e.g. "lib/core-.*.jar".
        createDeleteFile(file, pattern, path -> {
            path = path.substring(parentPathString2.length() + 1);
            return path.replace(File.separator, "/") + ".*.jar";
        });
        return true;
    }

    /**
     * Merges the file's earlier lines with a transformed prefix for each jar now under its parent
     * directory, then rewrites the file.
     */
    private static void createDeleteFile(File file, Pattern pattern, Function<String, String> transformer) throws IOException {
        List<String> paths = new LinkedList<>();
        if ( file.exists()) {
            paths.addAll(Files.readAllLines(file.toPath()));
            org.apache.commons.io.FileUtils.deleteQuietly(file);
        }
        try (Stream<Path> walk = Files.walk(file.getParentFile().toPath())) {
            walk.filter(p -> !Files.isDirectory(p)).map(p -> {
                Matcher matcher = pattern.matcher(p.toString());
                if ( matcher.find()) {
                    return matcher.group(1);
                } else
                    return null;
            }).filter(Objects::nonNull).map(transformer).forEach(paths::add);
        }
        // distinct keeps the first occurrence, so entries from earlier runs stay ahead of new
        // ones; lines use the platform separator and end with "\n".
        Files.writeString(file.toPath(), paths.stream().distinct().collect(Collectors.joining(System.lineSeparator())) + "\n");
    }
}
