package ru.garmebex.client.test;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.shell.core.CommandResult;
import org.springframework.shell.core.JLineShellComponent;

import ru.garmebex.client.configuration.MainTextConfiguration;
import ru.garmebex.client.utils.FileUtils;

/**
 * The text mode's shell joined to the stand-in SMC server as Main joins them, with the shipped
 * module file installed.
 */
abstract class TextTestSupport extends StandInSupport {
    JLineShellComponent shell;

    @BeforeEach
    void startShell() throws IOException {
        MainTextConfiguration.args = new String[0];
        startClient(Map.of("URL_SERVER_SERVICES", "http://127.0.0.1:1/"), MainTextConfiguration.class);
        shell = context.getBean(JLineShellComponent.class);
        final Path zip = moduleFile();
        rmiFacade.moduleDefinitionFacadeLoad(zip.getFileName().toString(), FileUtils.uploadFromFile(rmiFacade, zip.toFile()), false);
    }

    /**
     * What the command answers; a command that fails answers its exception.
     */
    Object run(String line) {
        final CommandResult result = shell.executeCommand(line);
        return result.isSuccess() ? result.getResult() : result.getException();
    }
}
