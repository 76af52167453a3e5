/* Stand-in for the maker's library ru.garmebex.remote.api (no registry serves it), written from the client's callers. */
package ru.garmebex.remote.api.dto.execution;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A thread of the server that runs execution contexts, with the seconds it has worked and the
 * commands it ran.
 */
public class ExecutionThreadDTO implements Serializable {
    private final Long id;
    private final Date created;
    private final Double timeWork;
    private final List<CommandDTO> commands;

    public ExecutionThreadDTO(Long id, Date created, Double timeWork, List<CommandDTO> commands) {
        this.id = id;
        this.created = created;
        this.timeWork = timeWork;
        this.commands = commands;
    }

    public Long getId() {
        return id;
    }

    public Date getCreated() {
        return created;
    }

    public Double getTimeWork() {
        return timeWork;
    }

    public List<CommandDTO> getCommands() {
        return commands;
    }

    @Override
    public String toString() {
        return id + " " + timeWork;
    }
}
