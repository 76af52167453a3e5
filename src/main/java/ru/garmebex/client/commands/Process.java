/*
 * Shell commands that show the processes currently working and stop them, either all in one
 * container or one by id, through the RmiFacade. Listing and single stopping both rely on
 * executionFacadeGetAllProcessWorks. Stop-all sends the resolved container DTO and prints the
 * processes the facade returns. Every process prints through one toString format.
 */
package ru.garmebex.client.commands;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.shell.core.CommandMarker;
import org.springframework.shell.core.annotation.CliCommand;
import org.springframework.shell.core.annotation.CliOption;
import org.springframework.stereotype.Component;

import ru.garmebex.remote.api.dto.ContainerDTO;
import ru.garmebex.remote.api.dto.execution.ProcessDTO;
import ru.garmebex.remote.api.facade.RmiFacade;

@Component
public class Process implements CommandMarker {

    private final RmiFacade rmiFacade;

    @Autowired
    public Process(RmiFacade rmiFacade) {
        this.rmiFacade = rmiFacade;
    }

    @CliCommand(value = "processesWork", help = "get work processes.")
    public String getInfo() {

        // Entries are joined with ", " plus a newline, so no working processes gives an empty
        // string.
        return StringUtils.join(rmiFacade.executionFacadeGetAllProcessWorks().stream()
                .map(this::toString)
                .collect(Collectors.toList()), ", \n");
    }

    @CliCommand(value = "processStopAll", help = "stop all processes in container.")
    public String stopAll(
            @CliOption(key = {"", "container"}, specifiedDefaultValue = "main", unspecifiedDefaultValue = "main",
                    help = "The container name") String containerName) {

        final ContainerDTO containerDTO = rmiFacade.containerFacadeFind(containerName);
        // The facade returns the affected processes; each is printed followed by an extra newline.
        final List<ProcessDTO> processDTOS = rmiFacade.executionFacadeStopAll(containerDTO);

        final StringBuilder sb = new StringBuilder();
        sb.append("\n");

        processDTOS.forEach(c -> sb.append(toString(c)).append("\n"));
        return sb.toString();
    }

    @CliCommand(value = "processStop", help = "stop process.")
    public String stop(
            @CliOption(key = {"", "id"}, mandatory = true, help = "The process id") final Long id) {

        // The id is matched against the currently working processes with Objects.equals, which
        // compares the Long values. An id with no match leaves null.
        ProcessDTO processDTO = rmiFacade.executionFacadeGetAllProcessWorks().stream()
                .filter(p -> Objects.equals(p.getId(), id)).findAny().orElse(null);

        processDTO = rmiFacade.executionFacadeStop(processDTO);

        final StringBuilder sb = new StringBuilder();
        sb.append("\n");
        // Only a non-null result is printed; otherwise the output is a single newline.
        if (processDTO != null) {
            sb.append(toString(processDTO));
        }
        return sb.toString();
    }

    private String toString(final ProcessDTO p) {
        // Each line shows the id, uuid, configuration id and name joined by a colon, creation time
        // as hours:minutes:seconds, and state. For example, process 12 of configuration 3 "cfg1"
        // prints "12 <uuid> 3:cfg1 10:15:00 <state>".
        return String.format("%d %s %d:%s %tT %s",
                p.getId(), p.getUuid(), p.getConfiguration().getId(), p.getConfiguration().getName(), p.getCreated(), p.getState());
    }
}
