/*
 * Implements the "quit" command. It prints a farewell line, optionally tells the server to stop,
 * closes the Spring application context, and ends the JVM with status 0.
 */
package ru.garmebex.client.console.commands;

import java.util.List;

import org.jline.builtins.Builtins;
import org.jline.reader.Completer;
import org.jline.terminal.Terminal;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Component;

import ru.garmebex.client.configuration.InternalConfiguration;
import ru.garmebex.client.console.ICommand;
import ru.garmebex.remote.api.facade.RmiFacade;

@Component
public class Quit implements ICommand {
    private final RmiFacade rmiFacade;
    private final ConfigurableApplicationContext applicationContext;
    private final MessageSource messageSource;
    /**
     * Injected from the bean qualified by STOP_SERVER_ON_CLOSE. It is unboxed in execute, so a
     * null value would throw there.
     */
    private final Boolean isNeedCallSystemStop;

    @Autowired
    public Quit(
            final RmiFacade rmiFacade,
            final ConfigurableApplicationContext applicationContext,
            final @Qualifier(InternalConfiguration.STOP_SERVER_ON_CLOSE) Boolean isNeedCallSystemStop,
            final MessageSource messageSource
    ) {
        this.rmiFacade = rmiFacade;
        this.applicationContext = applicationContext;
        this.messageSource = messageSource;
        this.isNeedCallSystemStop = isNeedCallSystemStop;
    }

    @Override
    public String getName() {
        return "quit";
    }

    @Override
    public String getInfo(final Terminal terminal) {
        return messageSource.getMessage("command.info.quit", null, LocaleContextHolder.getLocale());
    }

    @Override
    public String getHelp(final Terminal terminal) {
        return messageSource.getMessage("command.help.quit", null, LocaleContextHolder.getLocale());
    }

    @Override
    public List<Completer> getCompleterList() {
        // No completion list is supplied for this command; null is returned instead of an empty
        // list.
        return null;
    }

    @Override
    public boolean execute(final Builtins.CommandInput ci) throws Exception {
        ci.terminal().writer().println(messageSource.getMessage("command.execute.quit.1", null, LocaleContextHolder.getLocale()));
        // The output is flushed before exiting so the farewell line reaches the terminal before
        // System.exit ends the process.
        ci.terminal().flush();
        // The server is stopped only when the injected flag is true; otherwise only the client
        // exits.
        if (isNeedCallSystemStop) {
            rmiFacade.systemFacadeStop(0);
        }
        // Closing the context first lets its beans shut down before System.exit. System.exit does
        // not return, so the final return is never reached.
        applicationContext.close();
        System.exit(0);
        return true;
    }
}
