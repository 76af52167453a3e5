/*
 * Implements the "system" command, which prints server status and versions or shuts down both the
 * server and this client. The constructor compares the server's system version with the client
 * version as soon as the bean is created, and exits the JVM when they differ. "info" queries the
 * facade for each value at print time. "stop" stops the server, closes the context and exits,
 * whatever the quit flag says. Any argument count other than exactly one makes execute return
 * false.
 */
package ru.garmebex.client.console.commands;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.jline.builtins.Builtins;
import org.jline.reader.Completer;
import org.jline.reader.impl.completer.AggregateCompleter;
import org.jline.reader.impl.completer.ArgumentCompleter;
import org.jline.reader.impl.completer.NullCompleter;
import org.jline.reader.impl.completer.StringsCompleter;
import org.jline.terminal.Terminal;
import org.jline.utils.AttributedStringBuilder;
import org.jline.utils.AttributedStyle;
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
public class ServerSystem implements ICommand {
    private final RmiFacade rmiFacade;
    private final ConfigurableApplicationContext applicationContext;
    private final MessageSource messageSource;
    /**
     * Injected from the bean qualified by CLIENT_VERSION. It is used both for the startup check
     * and for the "info" output.
     */
    private final String clientVersion;

    @Autowired
    public ServerSystem(
            final RmiFacade rmiFacade,
            final ConfigurableApplicationContext applicationContext,
            final MessageSource messageSource,
            final @Qualifier(InternalConfiguration.CLIENT_VERSION) String clientVersion
    ) {
        this.rmiFacade = rmiFacade;
        this.applicationContext = applicationContext;
        this.messageSource = messageSource;
        this.clientVersion = clientVersion;
        // This remote call runs during bean construction, so the server must answer when the
        // context builds this bean, or construction fails with the propagated exception.
        final String systemVersion = rmiFacade.systemFacadeGetSystemVersion();
        // StringUtils.equals is null-safe and case-sensitive: two nulls count as equal, while
        // "1.2" and "1.2.0" do not.
        if (!StringUtils.equals(systemVersion, clientVersion)) {
            // The server version fills argument {0} and the client version fills {1}. Output goes
            // to System.out because no terminal is available yet.
            System.out.println(messageSource.getMessage("error.system.not.compatible", new Object[]{systemVersion, clientVersion}, LocaleContextHolder.getLocale()));
            // On a mismatch the JVM exits with status 0.
            System.exit(0);
        }
    }

    @Override
    public String getName() {
        return "system";
    }

    @Override
    public String getInfo(final Terminal terminal) {
        return messageSource.getMessage("command.info.system", null, LocaleContextHolder.getLocale());
    }

    @Override
    public String getHelp(final Terminal terminal) {
        // Builds a bold heading followed by two green-valued rows aligned on tab stops 4 and 30,
        // rendered as ANSI for the terminal.
        return new AttributedStringBuilder().tabs(Arrays.asList(4, 30)).style(AttributedStyle.DEFAULT)
                .style(AttributedStyle.BOLD).append(messageSource.getMessage("command.help.system.1", null, LocaleContextHolder.getLocale())).append("\n").style(AttributedStyle.DEFAULT)
                .append("\t").append(messageSource.getMessage("command.help.system.2", null, LocaleContextHolder.getLocale())).append("\t").style(AttributedStyle.DEFAULT.foreground(AttributedStyle.GREEN)).append(messageSource.getMessage("command.help.system.3", null, LocaleContextHolder.getLocale())).append("\n").style(AttributedStyle.DEFAULT)
                .append("\t").append(messageSource.getMessage("command.help.system.4", null, LocaleContextHolder.getLocale())).append("\t").style(AttributedStyle.DEFAULT.foreground(AttributedStyle.GREEN)).append(messageSource.getMessage("command.help.system.5", null, LocaleContextHolder.getLocale())).style(AttributedStyle.DEFAULT)
                .toAnsi(terminal)
                ;
    }

    @Override
    public List<Completer> getCompleterList() {
        // Suggests "system" and then one subcommand. Nothing is suggested after that, which
        // matches execute accepting exactly one argument.
        return List.of(new AggregateCompleter(
                	new ArgumentCompleter(
                    		new StringsCompleter("system"),
                    		new StringsCompleter("--help","/?","info","stop"),
                    		new NullCompleter()
                    	)
                    ));
    }

    @Override
    public boolean execute(final Builtins.CommandInput ci) throws Exception {
        boolean result = true;
        final Terminal terminal = ci.terminal();
        final String[] args = ci.args();
        // Exactly one argument is required, so "system info extra" returns false, unlike the
        // thread and process commands, which ignore extra words.
        if (args != null && args.length == 1) {
            if (args[0].equalsIgnoreCase("info")) {
                // Makes five remote calls while building the output: tact counter, system version,
                // API version and two thread counts. Only the client version is local. toString()
                // is called on the counter and count results, so those must be non-null.
                terminal.writer().println(new AttributedStringBuilder().tabs(Arrays.asList(4, 30)).style(AttributedStyle.DEFAULT)
                        .style(AttributedStyle.BOLD).append(messageSource.getMessage("command.execute.system.info.1", null, LocaleContextHolder.getLocale())).append("\n").style(AttributedStyle.DEFAULT)
                        .append("\t").append(messageSource.getMessage("field.current.tact", null, LocaleContextHolder.getLocale())).append("\t").style(AttributedStyle.DEFAULT.foreground(AttributedStyle.GREEN)).append(rmiFacade.systemFacadeCurrentTactCounter().toString()).append("\n").style(AttributedStyle.DEFAULT)
                        .append("\t").append(messageSource.getMessage("field.system.version", null, LocaleContextHolder.getLocale())).append("\t").style(AttributedStyle.DEFAULT.foreground(AttributedStyle.GREEN)).append(rmiFacade.systemFacadeGetSystemVersion()).append("\n").style(AttributedStyle.DEFAULT)
                        .append("\t").append(messageSource.getMessage("field.api.version", null, LocaleContextHolder.getLocale())).append("\t").style(AttributedStyle.DEFAULT.foreground(AttributedStyle.GREEN)).append(rmiFacade.systemFacadeGetApiVersion()).append("\n").style(AttributedStyle.DEFAULT)
                        .append("\t").append(messageSource.getMessage("field.client.version", null, LocaleContextHolder.getLocale())).append("\t").style(AttributedStyle.DEFAULT.foreground(AttributedStyle.GREEN)).append(clientVersion).append("\n").style(AttributedStyle.DEFAULT)
                        .append("\t").append(messageSource.getMessage("field.thread.active.count", null, LocaleContextHolder.getLocale())).append("\t").style(AttributedStyle.DEFAULT.foreground(AttributedStyle.GREEN)).append(rmiFacade.systemFacadeCountActiveThreads().toString()).append("\n").style(AttributedStyle.DEFAULT)
                        .append("\t").append(messageSource.getMessage("field.thread.service.active.count", null, LocaleContextHolder.getLocale())).append("\t").style(AttributedStyle.DEFAULT.foreground(AttributedStyle.GREEN)).append(rmiFacade.systemFacadeCountOtherActiveThreads().toString())
                        .toAnsi(terminal));
            } else if (args[0].equalsIgnoreCase("stop")) {
                    // Unlike quit, this always stops the server. The message is flushed so it
                    // appears before System.exit, and System.exit means this branch never reaches
                    // the return.
                    rmiFacade.systemFacadeStop(0);
                    terminal.writer().println(messageSource.getMessage("command.execute.system.stop.1", null, LocaleContextHolder.getLocale()));
                    terminal.flush();
                    applicationContext.close();
                    System.exit(0);
            } else {
                // An unrecognized single word such as "list" gives false.
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }
}
