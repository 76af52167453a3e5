/*
 * Runs the built client as a separate Java process on the module path, writes its standard input,
 * and captures its combined output and exit code. A server created in the test process records any
 * stop request through a callback, so tests can check whether the client stopped it. The temporary
 * directory serves as the client's working and data directory, and stopServer closes the server
 * after each test.
 */
package ru.garmebex.client.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stub.smc.SmcServer;

/**
 * The client as a user starts it, for the jobs that end the program.
 */
class ClientProcessTest {
    @TempDir
    Path dir;
    SmcServer server;
    /**
     * Volatile because the server's callback sets it on another thread; it stays null when no stop
     * request arrives.
     */
    volatile Integer stopCode;
    int exitCode;

    @AfterEach
    void stopServer() {
        if (server != null) {
            server.close();
        }
    }

    /**
     * Starts the client with the arguments, types the input, and answers what it printed.
     */
    String client(String input, String... args) throws IOException, InterruptedException {
        // The web services at a loopback port where none listens: the start-up check finds them out of reach.
        final List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-DURL_SERVER_SERVICES=http://127.0.0.1:1/", "-p", Path.of("target", "lib").toAbsolutePath() + File.pathSeparator + Path.of("target", "classes").toAbsolutePath(), "--add-modules", "ALL-MODULE-PATH",
                "-m", "ru.garmebex.client/ru.garmebex.client.Main"));
        command.addAll(List.of(args));
        // Merging standard error into the output makes messages from either stream visible to the
        // assertions.
        final Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
        // Closing the input after writing gives the client end of input, so it does not wait for
        // more lines.
        try (OutputStream in = process.getOutputStream()) {
            in.write(input.getBytes(StandardCharsets.UTF_8));
        }
        // Reads until the client closes its output; waitFor then bounds the end to 60 seconds and
        // fails the test if it is not reached.
        final String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        exitCode = process.exitValue();
        return out;
    }

    String console(String version, String input, String... args) throws IOException, InterruptedException {
        return start("console", version, input, args);
    }

    String start(String type, String version, String input, String... args) throws IOException, InterruptedException {
        // Port 0 is passed and the real port is read back with getPort; the version is what the
        // server reports to the client.
        server = new SmcServer(0, version, code -> stopCode = code);
        final List<String> all = new ArrayList<>(List.of("--type=" + type, "--port=" + server.getPort(), "--dirDataClient=" + dir.resolve("data")));
        all.addAll(List.of(args));
        return client(input, all.toArray(new String[0]));
    }

    @Test
    void helpArgumentPrintsTheOptions() throws Exception {
        final String out = client("", "help");
        assertTrue(out.contains("--port\t\tserver port. default is 40002."), out);
        assertEquals(0, exitCode);
    }

    @Test
    void anOptionsValueKeepsItsEqualsSigns() throws Exception {
        server = new SmcServer(0, "1.0.0", code -> stopCode = code);
        final Path data = dir.resolve("a=b");
        // The directory name contains "=", so this passes only if the option value keeps
        // everything after the first "=".
        assertTrue(client("quit\n", "--type=console", "--port=" + server.getPort(), "--dirDataClient=" + data).contains("Bye."));
        assertTrue(Files.isDirectory(data));
    }

    @Test
    void quitLeavesTheServerRunning() throws Exception {
        final String out = console("1.0.0", "quit\n");
        assertTrue(out.contains("Bye."), out);
        assertEquals(0, exitCode);
        // Still null, so quit sent no stop to the server.
        assertNull(stopCode);
    }

    @Test
    void quitWithStopServerOnExitStopsTheServer() throws Exception {
        assertTrue(console("1.0.0", "quit\n", "--stopServerOnExit=true").contains("Bye."));
        assertEquals(0, stopCode);
    }

    @Test
    void systemStopStopsTheServerAndTheConsole() throws Exception {
        final String out = console("1.0.0", "system stop\n");
        assertTrue(out.contains("The server is stopped."), out);
        assertEquals(0, exitCode);
        assertEquals(0, stopCode);
    }

    @Test
    void aServerOfAnotherVersionEndsTheConsole() throws Exception {
        final String out = console("1.1.0", "help\n");
        // The server's 1.1.0 differs from the client's 1.0.0, so the client ends before it ever
        // prints the "smc>" prompt.
        assertTrue(out.contains("The server's version 1.1.0 does not match the client's version 1.0.0."), out);
        assertTrue(!out.contains("smc>"), out);
    }

    @Test
    void theTextModesOwnHelpAndExit() throws Exception {
        final String out = start("text", "1.0.0", "help\nexit\n");
        // In text mode, help lists that mode's own commands and exit, not the console's.
        assertTrue(out.contains("* containerCreate - create container."), out);
        assertTrue(out.contains("* exit - Exits the shell"), out);
        assertEquals(0, exitCode);
    }
}
