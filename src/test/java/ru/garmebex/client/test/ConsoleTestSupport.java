package ru.garmebex.client.test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;

import org.jline.builtins.CommandRegistry;
import org.jline.reader.LineReaderBuilder;
import org.jline.terminal.Terminal;
import org.jline.terminal.impl.DumbTerminal;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.context.annotation.Bean;

import ru.garmebex.client.configuration.MainConsoleConfiguration;
import ru.garmebex.client.console.CustomCommandRegistry;
import ru.garmebex.client.console.UpdateChecker;
import stub.web.WebServer;

/**
 * The stand-ins of the SMC server and of the web services, and the console's context joined to
 * them as Main joins them, with the terminal writing into a buffer.
 */
abstract class ConsoleTestSupport extends StandInSupport {
    static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();

    WebServer web;
    CustomCommandRegistry registry;
    CommandRegistry.CommandSession session;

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
        web = new WebServer(0, dataFolder());
        startClient(Map.of("URL_SERVER_SERVICES", "http://127.0.0.1:" + web.getPort() + "/",
                "directory.client.updates", dir.resolve("updates").toString()), MainConsoleConfiguration.class, TestTerminal.class);
        registry = context.getBean(CustomCommandRegistry.class);
        session = new CommandRegistry.CommandSession(context.getBean(Terminal.class));
        OUT.reset();
    }

    @AfterEach
    void stopWeb() {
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

    Long installHello() throws IOException {
        run("module install " + moduleFile());
        run("application install " + HELLO_APPLICATION);
        return rmiFacade.applicationFacadeFindByName("hello").getId();
    }
}
