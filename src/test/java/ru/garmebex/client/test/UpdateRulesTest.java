/*
 * Checks the version comparison of UpdateUtil and how SettingServiceImpl keeps the client version
 * not to notify of.
 */
package ru.garmebex.client.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.garmebex.client.settings.SettingServiceImpl;
import ru.garmebex.client.update.JSON_VersionInfo;
import ru.garmebex.client.utils.UpdateUtil;

/**
 * What decides whether a version is offered.
 */
class UpdateRulesTest {

    @Test
    void onlyAHigherVersionIsNewer() {
        // Version parts compare as numbers, so 10 beats 9 even though "1.10.0" sorts lower as
        // text; an equal version or a null info is never newer.
        assertTrue(UpdateUtil.check(new JSON_VersionInfo("1.10.0"), "1.9.3"));
        assertFalse(UpdateUtil.check(new JSON_VersionInfo("1.9.3"), "1.9.3"));
        assertFalse(UpdateUtil.check(new JSON_VersionInfo("1.2"), "1.10"));
        assertFalse(UpdateUtil.check(null, "1.0.0"));
    }

    @Test
    void aClientVersionNotToNotifyOfOutlivesARestartAndAnOlderOneIsIgnored(@TempDir Path dir) throws Exception {
        // The constructor takes the folder and the current version, and the threshold starts at
        // that version, 1.0.0.
        final SettingServiceImpl settings = new SettingServiceImpl(dir.toString(), "1.0.0", null);
        assertEquals("1.0.0", settings.getMinClientVersionForNotifyExclude());
        settings.setMinClientVersionForNotifyExclude("1.1.0");
        // stop() writes the settings out, so a new instance on the same folder reads 1.1.0.
        settings.stop();
        assertEquals("1.1.0", new SettingServiceImpl(dir.toString(), "1.0.0", null).getMinClientVersionForNotifyExclude());
        // A current version of 1.2.0, above the stored 1.1.0, replaces it.
        assertEquals("1.2.0", new SettingServiceImpl(dir.toString(), "1.2.0", null).getMinClientVersionForNotifyExclude());
    }
}
