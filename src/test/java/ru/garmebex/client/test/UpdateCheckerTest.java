/*
 * Runs the start-up check against the catalog of ConsoleTestSupport, which offers server and
 * client 1.1.0, once refusing both offers and once accepting both.
 */
package ru.garmebex.client.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import ru.garmebex.client.settings.SettingService;

/**
 * The console's start-up check for newer versions, as Main runs it.
 */
class UpdateCheckerTest extends ConsoleTestSupport {

    @Test
    void newerVersionsAreShownAndNoIsRemembered() throws Exception {
        // The two no answers go to the server offer and then the client offer.
        assertFalse(check("no\nno\n"));
        final String out = OUT.toString(StandardCharsets.UTF_8);
        assertTrue(out.contains("A new server version\nServer version 1.1.0\nFaster start. (01/12/2026)"), out);
        assertTrue(out.contains("A new client version\nClient version 1.1.0\nA clearer console. (01/12/2026)"), out);
        final SettingService settings = context.getBean(SettingService.class);
        // Each refusal stores the refused version, 1.1.0, as the threshold below which no more
        // notices are given.
        assertEquals("1.1.0", settings.getMinClientVersionForNotifyExclude());
        assertEquals("1.1.0", settings.getMinServerVersionForNotifyExclude());
    }

    @Test
    void yesInstallsTheServerAndTheClientUpdate() throws Exception {
        // Two yes answers install both updates, and check returns true.
        assertTrue(check("yes\nyes\n"));
        assertTrue(OUT.toString(StandardCharsets.UTF_8).endsWith("The update is installed. Start the client again.\n"));
        // The README in updates comes from the client release that was installed.
        assertEquals("The SMC client 1.1.0: the files of this folder replace those of the client.\n",
                Files.readString(dir.resolve(Path.of("updates", "README.txt"))));
    }
}
