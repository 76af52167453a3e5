/*
 * Gives each test an SmcServer on a free port and a Spring client context joined to it under the
 * "rmi" profile, plus files made from the shared example data. startClient creates the server only
 * when none exists yet, so a test can close the context and start the client again against the
 * same server. stopClient closes the context and the server after each test. Every file a test
 * writes goes under the per-test temporary folder.
 */
package ru.garmebex.client.test;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;

import ru.garmebex.remote.api.facade.RmiFacade;
import stub.smc.SmcServer;

/**
 * A stand-in SMC server and a client context joined to it as Main joins them.
 */
abstract class StandInSupport {
    /**
     * The path is relative to the working directory, one level above it.
     */
    static final Path EXAMPLE_DATA = Path.of("..", "stubs", "example-data");
    static final Path HELLO_APPLICATION = EXAMPLE_DATA.resolve(Path.of("applications", "hello.smca"));

    @TempDir
    Path dir;
    SmcServer server;
    /**
     * The callback given to the server sets this field; volatile makes the value visible to the
     * test thread whichever thread sets it.
     */
    volatile Integer stopCode;
    /**
     * This is read only when the server is created, so it must be changed before the first
     * startClient.
     */
    String serverVersion = "1.0.0";
    AnnotationConfigApplicationContext context;
    RmiFacade rmiFacade;

    /**
     * Starts the server too, the first time.
     */
    void startClient(Map<String, Object> properties, Class<?>... configurations) throws IOException {
        if (server == null) {
            // Port 0 lets the server pick a free port, and getPort then gives the one it chose.
            server = new SmcServer(0, serverVersion, code -> stopCode = code);
        }
        // The defaults point the client at this server's port and at a data folder under the
        // temporary folder. The caller's properties are put after them, so they override any
        // default of the same name.
        final Map<String, Object> all = new HashMap<>(Map.of(
                "SERVER_PORT_MANUAL", String.valueOf(server.getPort()),
                "DIRECTORY_DATA_CLIENT_MANUAL", dir.resolve("data").toString(),
                "stopServerOnClose", "false",
                "isClient", "true"));
        all.putAll(properties);
        context = new AnnotationConfigApplicationContext();
        // The map is added last, so it has the lowest precedence, and property sources already in
        // the environment win over its values.
        context.getEnvironment().getPropertySources().addLast(new MapPropertySource("internalConfig", all));
        context.getEnvironment().setActiveProfiles("rmi");
        context.register(configurations);
        // The context must be refreshed after its configurations are registered and before any
        // bean is fetched.
        context.refresh();
        rmiFacade = context.getBean(RmiFacade.class);
    }

    @AfterEach
    void stopClient() {
        if (context != null) {
            context.close();
        }
        // This needs a server to exist, so every test must have called startClient.
        server.close();
    }

    /**
     * A copy of the example data, for a test that changes it.
     */
    Path copyOfExampleData() throws IOException {
        final Path data = dir.resolve("web");
        try (Stream<Path> files = Files.walk(EXAMPLE_DATA)) {
            for (Path f : files.collect(Collectors.toList())) {
                // The relative path is turned into a string and resolved under the target folder,
                // so the same layout is rebuilt there.
                final Path to = data.resolve(EXAMPLE_DATA.relativize(f).toString());
                // Files.walk gives a directory before its contents, so each folder exists before
                // files are copied into it.
                if (Files.isDirectory(f)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(f, to);
                }
            }
        }
        return data;
    }

    /**
     * A module file made of the shipped descriptor of basic.
     */
    Path moduleFile() throws IOException {
        return moduleFile("basic");
    }

    /**
     * A module file made of the shipped descriptor of that name.
     */
    Path moduleFile(String name) throws IOException {
        final Path zip = dir.resolve(name + ".zip");
        // The zip holds one entry, module.properties, with the descriptor's bytes. The archive is
        // finished when the stream closes at the end of the try block, before the path is
        // returned.
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("module.properties"));
            out.write(Files.readAllBytes(EXAMPLE_DATA.resolve(Path.of("modules", name, "module.properties"))));
        }
        return zip;
    }
}
