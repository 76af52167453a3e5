/*
 * Shell commands that report the remote system's tact counter and ask the remote system to stop,
 * both through the RmiFacade.
 */
package ru.garmebex.client.commands;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.shell.core.CommandMarker;
import org.springframework.shell.core.annotation.CliCommand;
import org.springframework.stereotype.Component;

import ru.garmebex.remote.api.facade.RmiFacade;

/**
 * Within this package the simple name System refers to this class, not java.lang.System.
 */
@Component
public class System implements CommandMarker {

    private final RmiFacade rmiFacade;

    @Autowired
    public System(RmiFacade rmiFacade) {
        this.rmiFacade = rmiFacade;
    }

    @CliCommand(value = "systemInfo", help = "get system info.")
    public String systemInfo() {
        return String.format("system works \n tact counter: %d", rmiFacade.systemFacadeCurrentTactCounter());
    }

    @CliCommand(value = "systemStop", help = "stop system.")
    public String systemStop() {

        // The command answers "ok" once this call returns without throwing.
        rmiFacade.systemFacadeStop(0);
        return "ok";
    }
}
