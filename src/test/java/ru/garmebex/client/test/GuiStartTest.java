/*
 * Checks the client's start: the comparison of the server's version with the client's 1.0.0, and
 * the offers of newer releases at start and from the menu. startGui is emptied so that each test
 * sets the server version and the web data before calling start. dataFolder gives data without
 * releases, so no offer appears. EXAMPLE_DATA keeps them, and the client then offers server and
 * client 1.1.0.
 */
package ru.garmebex.client.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import javax.swing.JMenuItem;

import org.junit.jupiter.api.Test;

import ru.garmebex.client.configuration.MainGuiConfiguration;
import ru.garmebex.client.settings.SettingService;
import stub.web.WebServer;

/**
 * The GUI's start: the check of the server's version, and the check for new versions of the server
 * and the client, at the start and from the menu.
 */
class GuiStartTest extends GuiTestSupport {

    @Override
    void startGui() {
    }

    void start(String version, Path data) throws IOException {
        // Set before startClient so the version check at start sees it.
        serverVersion = version;
        web = new WebServer(0, data);
        startClient(Map.of("URL_SERVER_SERVICES", "http://127.0.0.1:" + web.getPort() + "/",
                "directory.client.updates", dir.resolve("updates").toString()), MainGuiConfiguration.class);
    }

    @Test
    void aServerOfTheClientsMinorVersionOpensWithoutAsking() throws IOException {
        // 1.0.7 shares 1.0 with the client, so the main window opens and no dialog is showing.
        start("1.0.7", dataFolder());
        window("main");
        assertTrue(dialogs().isEmpty());
    }

    @Test
    void aServerOfAnotherMinorVersionAsksAndNoEndsTheClient() {
        try (ExitTrap exit = new ExitTrap()) {
            // start runs on its own thread so that the test thread can answer the version question
            // while start is still running.
            new Thread(() -> {
                try {
                    start("1.01.0", dataFolder());
                } catch (Exception ignored) {
                    // the context fails when the client ends
                }
            }).start();
            // 1.01.0 differs in the minor part, and No ends the client with code 0.
            click(dialog("The server's version 1.01.0 differs from the client's version 1.0.0."), "No");
            assertEquals(0, await(() -> exit.code));
        }
    }

    @Test
    void newVersionsOfferedAtTheStartAreInstalled() throws IOException {
        start("1.0.0", EXAMPLE_DATA);
        click(dialog("Server version 1.1.0"), "Yes");
        click(dialog("Client version 1.1.0"), "Yes");
        // Cancel declines the restart; the installed update is already in the updates folder.
        click(dialog("The update is installed. Restart the client now?"), "Cancel");
        assertTrue(Files.exists(dir.resolve(Path.of("updates", "README.txt"))));
    }

    @Test
    void theMenuAsksAgainForVersionsPutOff() throws IOException {
        start("1.0.0", EXAMPLE_DATA);
        click(dialog("Server version 1.1.0"), "No");
        click(dialog("Client version 1.1.0"), "No");
        final SettingService settings = context.getBean(SettingService.class);
        // Declining stores 1.1.0 as the client version to leave out of start-up offers, written
        // asynchronously, so it is polled.
        await(() -> settings.getMinClientVersionForNotifyExclude().equals("1.1.0") ? settings : null);

        // The menu offers both versions again despite that exclusion.
        click(find(window("main"), JMenuItem.class, "newVersion"));
        click(dialog("Server version 1.1.0"), "Cancel");
        click(dialog("Client version 1.1.0"), "Cancel");
    }
}
