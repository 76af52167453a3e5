/*
 * Shell commands that start a run of a module configuration and list the execution threads
 * currently working, through the RmiFacade. The execute command resolves the container, the
 * configuration and the execution context in that order. It then asks the facade to run the
 * configuration with CommandType.EXECUTE under the context's name. Both commands describe a thread
 * by its id, creation time and work time.
 */
package ru.garmebex.client.commands;

import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.shell.core.CommandMarker;
import org.springframework.shell.core.annotation.CliCommand;
import org.springframework.shell.core.annotation.CliOption;
import org.springframework.stereotype.Component;

import ru.garmebex.api.enumeration.CommandType;
import ru.garmebex.remote.api.dto.ContainerDTO;
import ru.garmebex.remote.api.dto.cfg.ModuleConfigurationDTO;
import ru.garmebex.remote.api.dto.execution.ExecutionContextDTO;
import ru.garmebex.remote.api.dto.execution.ExecutionThreadDTO;
import ru.garmebex.remote.api.facade.RmiFacade;

@Component
public class ExecutionThread implements CommandMarker {

    private final RmiFacade rmiFacade;

    @Autowired
    public ExecutionThread(RmiFacade rmiFacade) {
        this.rmiFacade = rmiFacade;
    }

    @CliCommand(value = "execute", help = "execute configuration.")
    public String execute(
            @CliOption(key = "container", specifiedDefaultValue = "main", unspecifiedDefaultValue = "main",
                    help = "The container name") String containerName,
            @CliOption(key = {"", "cfg"}, mandatory = true, help = "The configuration name") final String configurationName,
            @CliOption(key = "context", specifiedDefaultValue = "main", unspecifiedDefaultValue = "main",
                    help = "The context execution name") String contextExecutionName ) {

        final ContainerDTO containerDTO = rmiFacade.containerFacadeFind(containerName);
        final ModuleConfigurationDTO moduleConfigurationDTO = rmiFacade.moduleConfigurationFacadeFind(containerDTO, configurationName);
        // The context name defaults to "main"; the looked-up DTO only supplies the name passed on
        // to the execute call.
        final ExecutionContextDTO executionContextDTO =rmiFacade.executionContextFacadeFind(moduleConfigurationDTO, contextExecutionName);
        final ExecutionThreadDTO executionThreadDTO = rmiFacade.executionFacadeExecute(moduleConfigurationDTO, CommandType.EXECUTE, executionContextDTO.getName());

        // %tT shows the creation time as hours:minutes:seconds and %.5f shows the work time to
        // five decimals, for example "7 14:03:21 0.25000".
        return String.format("%d %tT %.5f", executionThreadDTO.getId(), executionThreadDTO.getCreated(), executionThreadDTO.getTimeWork());
    }

    @CliCommand(value = "executionThreadsWork", help = "get work threads.")
    public String getInfo() {

        // Each working thread becomes one line that ends with the size of its command list. Lines
        // are joined with ", " plus a newline, so an empty list gives an empty string.
        return StringUtils.join(rmiFacade.executionFacadeGetAllExecutionThreadWorks().stream()
                .map(et -> String.format("%d %tT %.5f %d", et.getId(), et.getCreated(), et.getTimeWork(), et.getCommands().size()))
                .collect(Collectors.toList()), ", \n");
    }
}
