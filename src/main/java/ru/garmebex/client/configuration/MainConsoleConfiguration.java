/*
 * Wires a JLine-based interactive console. The terminal is built first, then a command registry is
 * filled from every ICommand bean, and then a line reader takes its tab completion from that
 * registry. Shared and RMI configuration are imported, and messages come from the "console"
 * bundle.
 */
package ru.garmebex.client.configuration;

import java.io.IOException;

import org.jline.builtins.Completers;
import org.jline.reader.LineReader;
import org.jline.reader.LineReaderBuilder;
import org.jline.reader.impl.DefaultParser;
import org.jline.terminal.Terminal;
import org.jline.terminal.TerminalBuilder;
import org.springframework.beans.factory.ListableBeanFactory;
import org.springframework.context.MessageSource;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.support.ResourceBundleMessageSource;

import ru.garmebex.client.console.CustomCommandRegistry;
import ru.garmebex.client.console.ICommand;

@Configuration
@ComponentScan({
        "ru.garmebex.client.console"
})
@Import({
        InternalConfiguration.class,
        RmiConfiguration.class
})
public class MainConsoleConfiguration {
    public static String[] args;

    @Bean
    public Terminal getTerminal() throws IOException {
        // system(true) binds to the process's real terminal instead of a virtual stream.
        return TerminalBuilder.builder().system(true).build();
    }

    @Bean
    public CustomCommandRegistry getCustomCommandRegistry(ListableBeanFactory beanFactory, Terminal terminal) {
        var customCommandRegistry = new CustomCommandRegistry();
        // Each ICommand bean becomes one registry entry keyed by its name, so two beans with the
        // same name would collide in the registry.
        beanFactory.getBeansOfType(ICommand.class).values()
                .forEach(command -> customCommandRegistry.add(command.getName(), commandInput -> {
                    try {
                        var res = command.execute(commandInput);
                        // A false result means the arguments were rejected; the command's own help
                        // flag is suggested.
                        if (!res) {
                            terminal.writer().println(String.format("wrong args. try get help: %s /?", command.getName()));
                        }
                        terminal.flush();
                    } catch (Exception e) {
                        // Checked exceptions from execute are wrapped unchecked so that the
                        // handler lambda can throw them.
                        throw new RuntimeException(e);
                    }
                }, command.getInfo(terminal), command.getHelp(terminal), command.getCompleterList()));
        return customCommandRegistry;
    }

    @Bean
    public LineReader getLineReader(Terminal terminal, CustomCommandRegistry customCommandRegistry) {
        // The completers must be compiled before they are handed to the reader, or completion
        // would have no entries.
        final Completers.SystemCompleter finalCompleter = customCommandRegistry.compileCompleters();
        finalCompleter.compile();
        DefaultParser parser = new DefaultParser();
        // Escape characters are disabled so that backslashes, for example in Windows paths, reach
        // commands unchanged.
        parser.setEscapeChars(null);
        return LineReaderBuilder.builder()
                .terminal(terminal)
                .completer(finalCompleter)
                .parser(parser)
                .build();
    }

    @Bean("messageSource")
    public MessageSource getMessageSource() {
        var resourceBundleMessageSource = new ResourceBundleMessageSource();
        // The basename resolves to console.properties and its locale variants on the classpath.
        resourceBundleMessageSource.setBasename("console");
        return resourceBundleMessageSource;
    }

}
