/*
 * Implements the console "thread" command, which lists execution threads reported by the remote
 * facade, prints one by id, or asks the facade to stop one by id. Every subcommand fetches the
 * full list again through executionFacadeGetAllExecutionThreadWorks() and filters it locally, so
 * what is shown reflects the server at call time. Help and info texts come from the MessageSource
 * in the current locale. The completer suggests subcommands after "thread", and execute returns
 * false when the arguments are missing or match no subcommand.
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
import ru.garmebex.remote.api.dto.execution.ExecutionThreadDTO;
import ru.garmebex.remote.api.facade.RmiFacade;

@Component
public class ExecutionThread implements ICommand {
    private final RmiFacade rmiFacade;
    private final MessageSource messageSource;

    @Autowired
    public ExecutionThread(
            final RmiFacade rmiFacade,
            final MessageSource messageSource
    ) {
        this.rmiFacade = rmiFacade;
        this.messageSource = messageSource;
    }

    /**
     * Produces one line per thread: id, creation time as HH:MM:SS via %tT, work time with five
     * decimals, then the number of commands. For example, id 7, work time 1.5 and three commands
     * give "7 10:15:30 1.50000 3". getCommands() must be non-null because size() is called on it.
     */
    private String toString(final ExecutionThreadDTO et) {
        return String.format(
                "%d %tT %.5f %d",
                et.getId(),
                et.getCreated(),
                et.getTimeWork(),
                et.getCommands().size()
        );
    }

    @Override
    public String getName() {
        return "thread";
    }

    @Override
    public String getInfo(final Terminal terminal) {
        return messageSource.getMessage("command.info.thread", null, LocaleContextHolder.getLocale());
    }

    @Override
    public String getHelp(final Terminal terminal) {
        // Builds a bold header line followed by three rows. Tab stops at columns 4 and 30 align
        // the second column, which is drawn in green, and the style is reset after each value.
        // toAnsi turns the styles into escape codes for the given terminal.
        return new AttributedStringBuilder().tabs(Arrays.asList(4, 30)).style(AttributedStyle.DEFAULT)
                .style(AttributedStyle.BOLD).append(messageSource.getMessage("command.help.thread.1", null, LocaleContextHolder.getLocale())).append("\n").style(AttributedStyle.DEFAULT)
                .append("\t").append(messageSource.getMessage("command.help.thread.2", null, LocaleContextHolder.getLocale())).append("\t").style(AttributedStyle.DEFAULT.foreground(AttributedStyle.GREEN)).append(messageSource.getMessage("command.help.thread.3", null, LocaleContextHolder.getLocale())).append("\n").style(AttributedStyle.DEFAULT)
                .append("\t").append(messageSource.getMessage("command.help.thread.4", null, LocaleContextHolder.getLocale())).append("\t").style(AttributedStyle.DEFAULT.foreground(AttributedStyle.GREEN)).append(messageSource.getMessage("command.help.thread.5", null, LocaleContextHolder.getLocale())).append("\n").style(AttributedStyle.DEFAULT)
                .append("\t").append(messageSource.getMessage("command.help.thread.6", null, LocaleContextHolder.getLocale())).append("\t").style(AttributedStyle.DEFAULT.foreground(AttributedStyle.GREEN)).append(messageSource.getMessage("command.help.thread.7", null, LocaleContextHolder.getLocale())).style(AttributedStyle.DEFAULT)
                .toAnsi(terminal)
                ;
    }

    @Override
    public List<Completer> getCompleterList() {
        // The first word must be "thread" and the second is one of the listed words. NullCompleter
        // ends completion there, so the id argument gets no suggestions. execute has no branch for
        // "--help" or "/?", so it treats them like any unknown word.
        return List.of(new AggregateCompleter(
                	new ArgumentCompleter(
                    		new StringsCompleter("thread"),
                    		new StringsCompleter("--help","/?","list","info","stop"),
                    		new NullCompleter()
                    	)
                    ));
    }

    @Override
    public boolean execute(Builtins.CommandInput ci) throws Exception {
        // Stays true only when a subcommand branch ran; every other path sets it to false.
        boolean result = true;
        final Terminal terminal = ci.terminal();
        final String[] args = ci.args();
        // A null or empty argument array skips all branches and yields false.
        if (args != null && args.length != 0) {
            // Matching ignores case, so "LIST" and "list" behave the same.
            if (args[0].equalsIgnoreCase("list")) {
                rmiFacade.executionFacadeGetAllExecutionThreadWorks().stream()
                        .map(this::toString)
                        .forEach(s -> terminal.writer().println(s));
            } else if (args[0].equalsIgnoreCase("info") && args.length >= 2) {
                // A non-numeric id makes Long.valueOf throw NumberFormatException, which leaves
                // execute uncaught.
                final Long id = Long.valueOf(args[1]);
                // orElseThrow throws NoSuchElementException when no listed thread has this id. The
                // comparison calls equals on getId(), so that value must be non-null.
                final ExecutionThreadDTO executionThreadDTO = rmiFacade.executionFacadeGetAllExecutionThreadWorks().stream()
                    .filter(p -> p.getId().equals(id))
                    .findAny()
                    .orElseThrow();
                terminal.writer().println(toString(executionThreadDTO));
            } else if (args[0].equalsIgnoreCase("stop") && args.length >= 2) {
                final Long id = Long.valueOf(args[1]);
                // The thread is looked up in a fresh list, so the object handed to the stop call
                // is the one the server just reported.
                final ExecutionThreadDTO executionThreadDTO = rmiFacade.executionFacadeGetAllExecutionThreadWorks().stream()
                        .filter(p -> p.getId().equals(id))
                        .findAny()
                        .orElseThrow();
                rmiFacade.executionFacadeStop(executionThreadDTO);
                // The message text is used as a format pattern whose placeholder receives the
                // stopped thread's id.
                terminal.writer().println(String.format(messageSource.getMessage("command.execute.thread.stop.1", null, LocaleContextHolder.getLocale()), executionThreadDTO.getId()));
            } else {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }
}
