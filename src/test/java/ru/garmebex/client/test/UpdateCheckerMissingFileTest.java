/*
 * Serves a catalog whose client release points at a file that was never written. Answering yes
 * then makes the check fail and leaves the existing updates folder as it was.
 */
package ru.garmebex.client.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * The start-up check when the update service lists a release whose file it does not have.
 */
class UpdateCheckerMissingFileTest extends ConsoleTestSupport {

    @Override
    Path dataFolder() throws IOException {
        final Path data = Files.createDirectories(dir.resolve("web"));
        // The catalog names updates/client-1.1.0, and nothing creates that file in the web folder.
        Files.writeString(data.resolve("catalog.json"), "{\"serverVersions\": [], \"clientVersions\": [{\"version\": \"1.1.0\", "
                + "\"date\": \"2026-12-01\", \"file\": \"updates/client-1.1.0\", \"description\": {\"en\": \"A clearer console.\"}}]}");
        return data;
    }

    @Test
    void theUpdateFailsAndTheUpdatesFolderIsKept() throws IOException {
        // This earlier file must come through the failed update unchanged.
        final Path earlier = Files.writeString(Files.createDirectories(dir.resolve("updates")).resolve("README.txt"), "earlier");
        assertFalse(check("yes\n"));
        assertTrue(OUT.toString(StandardCharsets.UTF_8).endsWith("The update failed.\n"));
        assertEquals("earlier", Files.readString(earlier));
    }
}
