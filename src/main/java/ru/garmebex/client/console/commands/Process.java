/*
 * Implements the console "process" command, which lists processes reported by the remote facade,
 * prints one by id, or stops one by id. Each subcommand fetches all processes again with
 * executionFacadeGetAllProcessWorks() and searches them on the client side. Inside this package
 * the simple name Process refers to this class rather than java.lang.Process. Texts are resolved
 * from the MessageSource for the current locale, and execute returns false for absent or unknown
 * subcommands.
 */
package ru.garmebex.client.console.commands;

import java.util.Arrays;
import java.util.List;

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
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Component;

import ru.garmebex.client.console.ICommand;
import ru.garmebex.remote.api.dto.execution.ProcessDTO;
import ru.garmebex.remote.api.facade.RmiFacade;

@Component
public class Process implements ICommand {
    private final RmiFacade rmiFacade;
    private final MessageSource messageSource;

    @Autowired
    public Process(final RmiFacade rmiFacade,
                   final MessageSource messageSource) {
        this.rmiFacade = rmiFacade;
        this.messageSource = messageSource;
    }

    /**
     * Renders id, UUID, configuration id and name joined by a colon, creation time as HH:MM:SS,
     * and state. For example, process 5 of configuration 2 named "main" reads "5 <uuid> 2:main
     * 10:15:30 <state>". getConfiguration() must be non-null because both of its getters are
     * called.
     */
    private String toString(final ProcessDTO p) {
        return String.format(
                "%d %s %d:%s %tT %s",
                p.getId(),
                p.getUuid(),
                p.getConfiguration().getId(),
                p.getConfiguration().getName(),
                p.getCreated(),
                p.getState()
        );
    }

    @Override
    public String getName() {
        return "process";
    }

    @Override
    public String getInfo(final Terminal terminal) {
        return messageSource.getMessage("command.info.process", null, LocaleContextHolder.getLocale());
    }

    @Override
    public String getHelp(final Terminal terminal) {
        // Produces a bold heading and three aligned rows, using tab stops at columns 4 and 30 with
        // green values. The result is rendered as ANSI text for the given terminal.
        return new AttributedStringBuilder().tabs(Arrays.asList(4, 30)).style(AttributedStyle.DEFAULT)
                .style(AttributedStyle.BOLD).append(messageSource.getMessage("command.help.process.1", null, LocaleContextHolder.getLocale())).append("\n").style(AttributedStyle.DEFAULT)
                .append("\t").append(messageSource.getMessage("command.help.process.2", null, LocaleContextHolder.getLocale())).append("\t").style(AttributedStyle.DEFAULT.foreground(AttributedStyle.GREEN)).append(messageSource.getMessage("command.help.process.3", null, LocaleContextHolder.getLocale())).append("\n").style(AttributedStyle.DEFAULT)
                .append("\t").append(messageSource.getMessage("command.help.process.4", null, LocaleContextHolder.getLocale())).append("\t").style(AttributedStyle.DEFAULT.foreground(AttributedStyle.GREEN)).append(messageSource.getMessage("command.help.process.5", null, LocaleContextHolder.getLocale())).append("\n").style(AttributedStyle.DEFAULT)
                .append("\t").append(messageSource.getMessage("command.help.process.6", null, LocaleContextHolder.getLocale())).append("\t").style(AttributedStyle.DEFAULT.foreground(AttributedStyle.GREEN)).append(messageSource.getMessage("command.help.process.7", null, LocaleContextHolder.getLocale())).style(AttributedStyle.DEFAULT)
                .toAnsi(terminal)
                ;
    }

    @Override
    public List<Completer> getCompleterList() {
        // Completion covers only "process" and one following subcommand word. The trailing
        // NullCompleter means an id typed after it gets no suggestions.
        return List.of(new AggregateCompleter(
                	new ArgumentCompleter(
                    		new StringsCompleter("process"),
                    		new StringsCompleter("--help","/?","list","info","stop"),
                    		new NullCompleter()
                    	)
                    ));
    }

    @Override
    public boolean execute(Builtins.CommandInput ci) throws Exception {
        boolean result = true;
        final Terminal terminal = ci.terminal();
        final String[] args = ci.args();
        // Null or zero-length arguments fall through to a false result.
        if (args != null && args.length != 0) {
            if (args[0].equalsIgnoreCase("list")) {
                rmiFacade.executionFacadeGetAllProcessWorks().stream()
                        .map(this::toString)
                        .forEach(s -> terminal.writer().println(s));
            } else if (args[0].equalsIgnoreCase("info") && args.length >= 2) {
                // Throws NumberFormatException out of execute when the id is not a valid long.
                final Long id = Long.valueOf(args[1]);
                // Scans the freshly fetched list for a matching id. NoSuchElementException is
                // thrown when the id is absent, and a null getId() causes a NullPointerException.
                final ProcessDTO processDTO = rmiFacade.executionFacadeGetAllProcessWorks().stream()
                    .filter(p -> p.getId().equals(id))
                    .findAny()
                    .orElseThrow();
                terminal.writer().println(toString(processDTO));
            } else if (args[0].equalsIgnoreCase("stop") && args.length >= 2) {
                final Long id = Long.valueOf(args[1]);
				// Looks the process up again on every call, so stopping an id that is no longer
				// reported throws instead of calling the facade.
				final ProcessDTO processDTO = rmiFacade.executionFacadeGetAllProcessWorks().stream()
                        .filter(p -> p.getId().equals(id))
                        .findAny()
                        .orElseThrow();
				rmiFacade.executionFacadeStop(processDTO);
                // The localized message serves as a String.format pattern filled with the process
                // id.
                terminal.writer().println(String.format(messageSource.getMessage("command.execute.process.stop.1", null, LocaleContextHolder.getLocale()), processDTO.getId()));
            } else {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }
}
