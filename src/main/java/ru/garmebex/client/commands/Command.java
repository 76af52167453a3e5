/*
 * Provides the lastCommands shell command. It resolves a container and a module configuration by
 * name through the RMI facade and prints that configuration's most recent commands. The output is
 * a three-level tree flattened into lines: each command's toString, then each of its process
 * actions, then each action's data items, one per line after a leading blank line.
 */
package ru.garmebex.client.commands;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.shell.core.CommandMarker;
import org.springframework.shell.core.annotation.CliCommand;
import org.springframework.shell.core.annotation.CliOption;
import org.springframework.stereotype.Component;

import ru.garmebex.remote.api.dto.ContainerDTO;
import ru.garmebex.remote.api.dto.cfg.ModuleConfigurationDTO;
import ru.garmebex.remote.api.facade.RmiFacade;

@Component
public class Command implements CommandMarker {

    private final RmiFacade rmiFacade;

    @Autowired
    public Command(RmiFacade rmiFacade) {
        this.rmiFacade = rmiFacade;
    }

    /**
     * Container and count default to "main" and 10 whether the option is left out or given without
     * a value; cfg can be given positionally.
     */
    @CliCommand(value = "lastCommands", help = "print last commands.")
    public String get(
            @CliOption(key = "container", specifiedDefaultValue = "main", unspecifiedDefaultValue = "main", help = "The container name") final String containerName,
            @CliOption(key = {"", "cfg"}, mandatory = true, help = "The configuration name") final String configurationName,
            @CliOption(key = "count", specifiedDefaultValue = "10", unspecifiedDefaultValue = "10", help = "count commands") final Integer count
    ) {
        final ContainerDTO containerDTO = rmiFacade.containerFacadeFind(containerName);
        final ModuleConfigurationDTO moduleConfigurationDTO = rmiFacade.moduleConfigurationFacadeFind(containerDTO, configurationName);
        final StringBuilder sb = new StringBuilder();
        sb.append("\n");
        // count goes straight to the facade as the number of recent commands to fetch.
        rmiFacade.commandFacadeFindLast(moduleConfigurationDTO, count).forEach(c -> {
            sb.append(c.toString());
            sb.append("\n");

            // isNotEmpty is also false for null, so a command with no actions, or an action with
            // no data, prints only its own line.
            if (CollectionUtils.isNotEmpty(c.getProcessActions())) {
                c.getProcessActions().forEach(pa -> {
                    sb.append(pa.toString());
                    sb.append("\n");

                    if (CollectionUtils.isNotEmpty(pa.getDataList())) {
                        pa.getDataList().forEach(m -> {
                            sb.append(m.toString());
                            sb.append("\n");
                        });
                    }

                });
            }
        });

        return sb.toString();
    }

}
