package ru.garmebex.client.test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.jline.builtins.CommandRegistry;
import org.jline.reader.LineReaderBuilder;
import org.jline.terminal.Terminal;
import org.jline.terminal.impl.DumbTerminal;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.core.env.MapPropertySource;

import ru.garmebex.client.configuration.MainConsoleConfiguration;
import ru.garmebex.client.console.CustomCommandRegistry;
import ru.garmebex.client.console.UpdateChecker;
import ru.garmebex.remote.api.facade.RmiFacade;
import stub.smc.SmcServer;
import stub.web.WebServer;

/**
 * The stand-ins of the SMC server and of the web services, and the console's context joined to
 * them as Main joins them, with the terminal writing into a buffer.
 */
abstract class ConsoleTestSupport {
    static final Path MODULE_DESCRIPTOR = Path.of("..", "stubs", "example-data", "modules", "basic", "module.properties");
    static final Path EXAMPLE_DATA = Path.of("..", "stubs", "example-data");
    static final Path HELLO_APPLICATION = EXAMPLE_DATA.resolve(Path.of("applications", "hello.smca"));
    static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();

    @TempDir
    Path dir;
    SmcServer server;
    WebServer web;
    Integer stopCode;
    AnnotationConfigApplicationContext context;
    CustomCommandRegistry registry;
    CommandRegistry.CommandSession session;
    RmiFacade rmiFacade;

    /**
     * Replaces the system terminal of MainConsoleConfiguration.
     */
    static class TestTerminal {
        @Bean
        public Terminal getTerminal() throws IOException {
            return new DumbTerminal("test", "dumb", new ByteArrayInputStream(new byte[0]), OUT, StandardCharsets.UTF_8);
        }
    }

    @BeforeEach
    void startConsole() throws IOException {
        server = new SmcServer(0, "1.0.0", code -> stopCode = code);
        web = new WebServer(0, dataFolder());
        context = new AnnotationConfigApplicationContext();
        context.getEnvironment().getPropertySources().addLast(new MapPropertySource("internalConfig", Map.of(
                "SERVER_PORT_MANUAL", String.valueOf(server.getPort()),
                "DIRECTORY_DATA_CLIENT_MANUAL", dir.resolve("data").toString(),
                "URL_SERVER_SERVICES", "http://127.0.0.1:" + web.getPort() + "/",
                "directory.client.updates", dir.resolve("updates").toString(),
                "stopServerOnClose", "false",
                "isClient", "true")));
        context.getEnvironment().setActiveProfiles("rmi");
        context.register(MainConsoleConfiguration.class, TestTerminal.class);
        context.refresh();
        registry = context.getBean(CustomCommandRegistry.class);
        session = new CommandRegistry.CommandSession(context.getBean(Terminal.class));
        rmiFacade = context.getBean(RmiFacade.class);
        OUT.reset();
    }

    @AfterEach
    void stopConsole() {
        context.close();
        server.close();
        web.close();
    }

    /**
     * The web stand-in's data.
     */
    Path dataFolder() throws IOException {
        return EXAMPLE_DATA;
    }

    /**
     * Runs one line as Main does and answers what it printed.
     */
    String run(String line) {
        final String[] words = line.trim().split("\\s+");
        registry.execute(session, words[0], Arrays.copyOfRange(words, 1, words.length));
        final String printed = OUT.toString(StandardCharsets.UTF_8);
        OUT.reset();
        return printed;
    }

    /**
     * Runs the start-up update check as Main does, with the answers typed.
     */
    boolean check(String answers) throws IOException {
        final Terminal terminal = new DumbTerminal("test", "dumb", new ByteArrayInputStream(answers.getBytes(StandardCharsets.UTF_8)), OUT, StandardCharsets.UTF_8);
        return context.getBean(UpdateChecker.class).check(terminal, LineReaderBuilder.builder().terminal(terminal).build());
    }

    /**
     * A module file made of the shipped descriptor.
     */
    Path moduleFile() throws IOException {
        final Path zip = dir.resolve("basic.zip");
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("module.properties"));
            out.write(Files.readAllBytes(MODULE_DESCRIPTOR));
        }
        return zip;
    }

    Long installHello() throws IOException {
        run("module install " + moduleFile());
        run("application install " + HELLO_APPLICATION);
        return rmiFacade.applicationFacadeFindByName("hello").getId();
    }
}
