/*
 * Checks that SettingServiceImpl keeps settings in its folder across instances. One instance reads
 * a default, changes two settings and is stopped; a new instance over the same folder must read
 * the changed values.
 */
package ru.garmebex.client.test;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.garmebex.client.settings.SettingServiceImpl;

class SettingServiceImplTest {

    @Test
    void settingsSavedAreReadBackAfterARestart(@TempDir Path dir) throws Exception {
        final SettingServiceImpl settings = new SettingServiceImpl(dir.toString(), "1.0.0", null);
        // Before any change, timer_period_main reads its default of 5000.
        assertEquals("5000", settings.findValue("timer_period_main").orElseThrow());
        settings.setValue("timer_period_main", "700");
        settings.setValue("login", "anna");
        // The same key is set twice, so the later value is the one expected after the restart.
        settings.setValue("login", "boris");
        // stop is called before the second instance opens the same folder, so what it reads is
        // what the first instance left there.
        settings.stop();

        final SettingServiceImpl restarted = new SettingServiceImpl(dir.toString(), "1.0.0", null);
        assertEquals("700", restarted.findValue("timer_period_main").orElseThrow());
        assertEquals("boris", restarted.findValue("login").orElseThrow());
        // Changing an existing setting must leave exactly one entry of that name, not add a
        // duplicate.
        assertEquals(1, restarted.getAll().stream().filter(s -> s.getName().equals("timer_period_main")).count());
    }
}
