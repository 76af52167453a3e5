/* Stand-in for the maker's library ru.garmebex.remote.api (no registry serves it), written from the client's callers. */
package ru.garmebex.remote.api.dto.execution;

import java.io.Serializable;
import java.util.List;

import ru.garmebex.remote.api.dto.cfg.ModuleConfigurationDTO;

/**
 * A command sent to a configuration, named by the configuration and its position there, with the
 * actions that ran for it (null while it is not yet done).
 */
public class CommandDTO implements Serializable {
    private final ModuleConfigurationDTO configuration;
    private final Long position;
    private final List<ProcessActionDTO> processActions;

    public CommandDTO(ModuleConfigurationDTO configuration, Long position, List<ProcessActionDTO> processActions) {
        this.configuration = configuration;
        this.position = position;
        this.processActions = processActions;
    }

    public ModuleConfigurationDTO getConfiguration() {
        return configuration;
    }

    public Long getPosition() {
        return position;
    }

    public List<ProcessActionDTO> getProcessActions() {
        return processActions;
    }

    @Override
    public String toString() {
        return "command " + position + " of " + (configuration != null ? configuration.getName() : null);
    }
}
