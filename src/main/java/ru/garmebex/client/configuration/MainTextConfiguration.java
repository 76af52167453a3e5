/*
 * Configures the Spring Shell text front end. It scans its commands together with Spring Shell's
 * built-in commands and converters, and it parses the process arguments into a CommandLine.
 * Messages come from the "text" bundle.
 */
package ru.garmebex.client.configuration;

import java.io.IOException;

import org.springframework.context.MessageSource;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.support.ResourceBundleMessageSource;
import org.springframework.shell.CommandLine;
import org.springframework.shell.SimpleShellCommandLineOptions;
import org.springframework.shell.core.JLineShellComponent;

@Configuration
@ComponentScan({
        "ru.garmebex.client.commands"
        , "org.springframework.shell.commands"
        , "org.springframework.shell.converters"
        , "org.springframework.shell.plugin.support"
})
@Import({
        InternalConfiguration.class
        , RmiConfiguration.class
})
public class MainTextConfiguration {
    // These arguments must be assigned before the context starts, because getCommandLine reads
    // them when that bean is created.
    public static String[] args;

    @Bean
    public CommandLine getCommandLine() throws IOException {
        // Options are parsed by Spring Shell's simple option parser, which is what the shell
        // component consults at startup.
        return SimpleShellCommandLineOptions.parseCommandLine(args);
    }

    // Spring Shell's built-in help looks the shell up by the name "shell".
    @Bean("shell")
    public JLineShellComponent getShell() {
        return new JLineShellComponent();
    }

    @Bean("messageSource")
    public MessageSource getMessageSource() {
        var resourceBundleMessageSource = new ResourceBundleMessageSource();
        resourceBundleMessageSource.setBasename("text");
        return resourceBundleMessageSource;
    }
}
