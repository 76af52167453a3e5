/*
 * Serves a catalog with empty server and client lists, so the start-up check has nothing to offer.
 */
package ru.garmebex.client.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * The start-up check when the update service has nothing newer.
 */
class UpdateCheckerNothingNewerTest extends ConsoleTestSupport {

    @Override
    Path dataFolder() throws IOException {
        final Path data = Files.createDirectories(dir.resolve("web"));
        Files.writeString(data.resolve("catalog.json"), "{\"serverVersions\": [], \"clientVersions\": []}");
        return data;
    }

    @Test
    void nothingIsSaidAndTheConsoleStarts() throws IOException {
        // No input is given, and the check must print nothing at all.
        assertFalse(check(""));
        assertEquals("", OUT.toString(StandardCharsets.UTF_8));
    }
}
